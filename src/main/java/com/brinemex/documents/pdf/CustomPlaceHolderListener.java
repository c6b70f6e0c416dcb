/*
 * Callback that gets a placeholder string, the source PDF and a page number, and returns a String.
 */
package com.brinemex.documents.pdf;

interface CustomPlaceHolderListener {
	
	String onCustomPlaceHolder(String placeHolder, PDF pdfSrc, int pageNum);
	
}
