package com.brinemex.documents.pdf;

/**
 * This Exception class carries a message string.
 *
 */
class PDFMessageException extends AbstractPDFException
{
	private static final long serialVersionUID17 = 1L;
	
	/**
	 * The exception message string.
	 */
	private String message;

	/**
	 * Constructs a PDF message exception with a custom message.
	 * @param errMessage the message describing the specific exception
	 */
	public PDFMessageException( String errMessage )
	{	
		this.message = errMessage;
	}

	/**
	 * This getter returns the message.
	 * 
	 * @return  message pertaining to the exception thrown.
	 */	
	@Override
	public String	getMessage()
	{
		return message;
	}

	/**
	 * This method gets the exception details as a string.
	 * 
	 * @return  the exception details as a string
	 */
	@Override
	public String	toString()
	{
		return message;
	}
}
