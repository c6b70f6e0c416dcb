package com.brinemex.documents.pdf;

/**
 * The class <b>PDFSearchElementBookmarkAction</b> represents the information about
 * all the bookmark actions found in a PDF document.
 * PDFActionType value denote the bookmark action element that is found.
 */
public class PDFSearchElementBookmarkAction extends PDFSearchElement
{
	/**	
	 * Gets the type of the bookmark action where the search string is found.
	 * @return bookmark action type
	 * 
	 */
	public PDFActionType getBookmarkActionType()
	{
		return this.bookmarkActionType;
	}
	private PDFActionType bookmarkActionType;

	void setBookmarkActionType(PDFActionType actionType)
	{
		this.bookmarkActionType = actionType;
	}

	/**	
	 * Gets the bookmark action value where the search string is found.
	 * @return bookmark action value
	 * 
	 */

	public String getBookmarkActionValue()
	{
		return this.bookmarkActionValue;
	}
	private String bookmarkActionValue;
	
	void setBookmarkActionValue(String actionValue)
	{
		this.bookmarkActionValue = actionValue;
	}

	/**	
	 * Gets the bookmark where the search string is found.
	 * @return bookmark object
	 * 
	 */
	public PDFBookmark getBookmark()
	{
		return this.bookmark;
	}
	private PDFBookmark bookmark;

	void setBookmark(PDFBookmark bookmark)
	{
		this.bookmark = bookmark;
	}

	/**
	 * returns the bookmark action
	 * @return the PDFAction object
	 */
	public PDFAction getBookmarkAction()
        {
		return this.bookmarkAction;
	}
	void setBookmarkAction(PDFAction action){
		this.bookmarkAction = action;
	}
	private PDFAction bookmarkAction;
}
