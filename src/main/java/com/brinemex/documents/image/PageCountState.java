/*
 * Subclasses CurrentPageCount to add public setters that write its inherited page count and
 * fully-loaded flag directly.
 */
package com.brinemex.documents.image;

import com.brinemex.documents.CurrentPageCount;

class PageCountState extends CurrentPageCount
{
    public void setFullyLoaded(boolean isFullyLoaded)
    {
        this.isFullyLoaded = isFullyLoaded;
    }
    
    /**
     * Stores any int as given, including zero or negative values, without checking its range.
     */
    public void setPageCount(int pageCount)
    {
        this.pageCount = pageCount;
    }
}
