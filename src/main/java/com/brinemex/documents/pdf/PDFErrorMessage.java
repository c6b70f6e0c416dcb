/*
 * Exception whose message and string form are both exactly the reason passed to the constructor,
 * without the usual class-name prefix.
 */
package com.brinemex.documents.pdf;

class PDFErrorMessage extends FontException {

	private static final long serialVersionUID = 1L;
	private String errorDescription;

  @Override
  public String getMessage()
  {
    return errorDescription;
  }

  public PDFErrorMessage(String reason)
  {
    errorDescription = reason;
  }

  @Override
  public String toString()
  {
    return errorDescription;
  }
}
