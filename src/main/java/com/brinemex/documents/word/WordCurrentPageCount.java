/*
 * Adds public setters for the page count and fully-loaded flag held by CurrentPageCount.
 */
package com.brinemex.documents.word;

import com.brinemex.documents.CurrentPageCount;

public class WordCurrentPageCount extends CurrentPageCount {
    public WordCurrentPageCount() {
    }
    
    /**
     * Stores the value unchecked, so zero or negative counts pass through.
     */
    public void setPageCount(int value) {
    	pageCount = value;
    }
    
    public void setFullyLoaded(boolean value) {
        isFullyLoaded = value;
    }

}
