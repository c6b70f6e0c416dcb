/*
 * Gives package code setters for the page count and the fully-loaded flag inherited from
 * CurrentPageCount.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.CurrentPageCount;

class MutablePageCount extends CurrentPageCount
{
    public void setPageCount(int newCount)
    {
        pageCount = newCount;
    }
    
    public void setFullyLoaded(boolean flag)
    {
        isFullyLoaded = flag;
    }
}
