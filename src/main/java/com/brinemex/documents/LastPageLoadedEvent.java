package com.brinemex.documents;

/**
 * An event which is generated when the last page of the document being loaded
 * is loaded.
 */
public class LastPageLoadedEvent 
{
	public LastPageLoadedEvent(int pageCount) 
	{
		super();
		this.pageCount = pageCount;
	}

	public int getPageCount() 
	{
		return pageCount;
	}

	private int pageCount = 0;
}
