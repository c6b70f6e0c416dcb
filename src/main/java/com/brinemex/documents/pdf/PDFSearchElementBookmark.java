package com.brinemex.documents.pdf;

/**
 * The class <b>PDFSearchElementBookmark</b> represents the information about
 * all the bookmarks found in a PDF document.
 */
public class PDFSearchElementBookmark extends PDFSearchElement
{
	/**	
	 * Gets the bookmark where the search string is found.
	 * @return bookmark object
	 * 
	 */
	public PDFBookmark getBookmark()
	{
		return this.bookmark;
	}
	PDFBookmark bookmark;

	void setBookmark(PDFBookmark bookmark)
	{
		this.bookmark = bookmark;
	}

	/**	
	 * Gets the bookmark title where the search string is found.
	 * @return bookmark title
	 * 
	 */
	public String getBookmarkTitle()
	{
		return this.bookmarkTitle;
	}
	String bookmarkTitle;
	
	void setBookmarkTitle(String bookmarkTitle)
	{
		this.bookmarkTitle = bookmarkTitle;
	}

}
