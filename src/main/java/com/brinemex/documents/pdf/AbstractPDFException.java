package com.brinemex.documents.pdf;

abstract class AbstractPDFException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Returns Exception message in detail
	 * 
	 * @return Message in string
	 */
	@Override
	public abstract String getMessage();

	@Override
	public abstract String toString();
}
