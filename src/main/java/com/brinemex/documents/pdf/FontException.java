/*
 * Abstract checked exception for font errors; subclasses must supply toString and getMessage.
 */
package com.brinemex.documents.pdf;

abstract class FontException extends Exception {
    private static final long serialVersionUID = 1L;
    public abstract String toString();
    public abstract String getMessage();
    
}
