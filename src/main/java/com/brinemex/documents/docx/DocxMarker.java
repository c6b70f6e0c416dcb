/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.brinemex.documents.docx;

class DocxMarker 
{
}
