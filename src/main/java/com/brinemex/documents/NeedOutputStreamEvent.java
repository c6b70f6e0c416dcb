package com.brinemex.documents;

import java.io.OutputStream;

/**
 * An event which is generated when an output stream, in which to output data,
 * is required. This is an opportunity to the programmer to specify the stream
 * to use.
 * 
 */
public class NeedOutputStreamEvent extends DocumentEvent 
{
	
	private static final long serialVersionUID = 1L;

	
	public OutputStream getOutputStream() 
	{
		return outputStream;
	}

	
	public String getFileMIMEType() 
	{
		return fileMIMEType;
	}

	
	public NeedOutputStreamEvent(IDocument document, OutputStream outputStream, String fileMIMEType) 
	{
		super(document);
		this.outputStream = outputStream;
		this.fileMIMEType = fileMIMEType;
	}

	
	public void setOutputStream(OutputStream outputStream) 
	{
		this.outputStream = outputStream;
	}

	private OutputStream outputStream;
	
	private String fileMIMEType;
}
