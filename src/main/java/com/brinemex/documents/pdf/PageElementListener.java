/*
 * Callback that receives a page element together with two integer positions and a boolean array it
 * can write into.
 */
package com.brinemex.documents.pdf;

interface PageElementListener {

	void onEnumPageElements(int seq, int idx, PDFPageElement element, boolean[] moveNext);

}
