package com.brinemex.documents.pdf;

import java.util.List;

/**
 * <code>SearchResultListener</code> interface defines the callback method necessary 
 * for a search result listener to listen to search events.  
 *
 */
interface SearchResultListener {
	/**
	 *  This method is notified everytime a search element is found while searching through many pages of the file 
	 * @param pageIndex Index of the page having the search element.
	 * @param complete Holder of the search status flag.
	 * @param results  The search result consists of the searched element and its corresponding rendered x,y coordinates. 
	 */
	void onSearchElement(int pageIndex, boolean[] complete, List results);
}
