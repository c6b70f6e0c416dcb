package com.brinemex.documents.pdf;

interface CustomPlaceHolderHandler {
    /**
     * Returns the text that replaces the given custom placeholder.
     */
    public String onCustomPlaceHolder(String id, PDF destination, int totalPages);
}
