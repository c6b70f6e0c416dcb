package com.brinemex.documents;

/**
 * An event which is generated when an output file name is required. This is
 * an opportunity to the programmer to specify the file name to be used.
 * 
 */
public class NeedFileNameEvent extends DocumentEvent 
{
	
	private static final long serialVersionUID = -561253409150997925L;

	
	public String getFileName()
	{
		return fileName;
	}

	
	public void setFileName(String fileName) 
	{
		this.fileName = fileName;
	}

	
	public String getFileMIMEType() 
	{
		return fileMIMEType;
	}

	
	public NeedFileNameEvent(IDocument document, String fileName, String fileMIMEType) 
	{
		super(document);
		this.fileName = fileName;
		this.fileMIMEType = fileMIMEType;
	}

	private String fileName;
	
	private String fileMIMEType;
}
