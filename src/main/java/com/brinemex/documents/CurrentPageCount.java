package com.brinemex.documents;

import com.brinemex.documents.dom.ConditionalTableStyle;
import com.brinemex.documents.pdf.PDFPageElement;

/**
 * CurrentPageCount class is designed to hold the current page count information of the
 * document in progress of parsing/loading.
 * @event_level Basic
 */
public class CurrentPageCount {
    protected volatile int pageCount;
    protected volatile boolean isFullyLoaded;

    /**
     * 
     * @return page count of the document in progress of loading
     */
    public int getPageCount() {
        return pageCount;
    }

    @Override
    public String toString() {
        String result = ConditionalTableStyle.decodeString("") + String.valueOf(pageCount)
                + PDFPageElement.decodeString("") + String.valueOf(isFullyLoaded)
                + ConditionalTableStyle.decodeString("");
        return result;
    }

    /**
     * 
     * @return document loading status. Document is completely parsed when
     *         isFullyLoaded() returns true.
     */
    public boolean isFullyLoaded() {
        return isFullyLoaded;
    }
}
