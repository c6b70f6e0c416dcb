package com.brinemex.documents;

import com.brinemex.core.DocumentStudioException;

/**
 * Thrown when the password supplied for an encrypted document is incorrect.
 *
 */
public class IncorrectPasswordException extends DocumentStudioException {
	private int inputDocumentIndex = -1;
	private String documentMIMEType;
	private static final long serialVersionUID = 1L;
	
	public IncorrectPasswordException(String message, String documentMIMEType, int inputDocumentIndex) {
		super(message);
		this.documentMIMEType = documentMIMEType;
		this.inputDocumentIndex = inputDocumentIndex;
	}
	
	/**
     * Get the inputDocumentIndex.
     * 
     * @return   Index of the input document, or -1 if none was given
     */
	public int getInputDocumentIndex() {
		return this.inputDocumentIndex;
	}
	
	/**
     * Get the documentMIMEType.
     * 
     * @return   MIME type of the document
     */
	public String getDocumentMIMEType() {
		return this.documentMIMEType;
	}

	public IncorrectPasswordException(String message, String documentMIMEType) {
		super(message);
		this.documentMIMEType = documentMIMEType;
	}	
}
