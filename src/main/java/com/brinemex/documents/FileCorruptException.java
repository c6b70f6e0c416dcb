package com.brinemex.documents;

import com.brinemex.core.DocumentStudioException;

/**
 * FileCorruptException is thrown to indicate an error in a file format being read.
 */
public class FileCorruptException extends DocumentStudioException {
    
    private static final long serialVersionUID = 1L;


    /**
     * Instantiates the FileCorruptException class with an error message and a
     * nested throwable object.
     * 
     *  @param message
     *  	Error message.
     *  @param cause
     *  	Nested throwable error object.
     */
    
    public FileCorruptException(String message, Throwable cause) {
        super(message, cause);
    }
    
    
    /**
     * Instantiates the FileCorruptException class with an error message.
     * 
     *  @param message
     *  	Error message.
     */
    public FileCorruptException(String message) {
        super(message); 
    }
    
    
    /**
     * Instantiates the FileCorruptException class with no error message.
     *
     */
    public FileCorruptException(){
    	super();
    }
}
