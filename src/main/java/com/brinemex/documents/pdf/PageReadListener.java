/*
 * One callback receiving a document, page number and x and y resolution, returning objects.
 */
package com.brinemex.documents.pdf;

interface PageReadListener {
	public Object[] onPageRead(PDF source, int pageNo, double xRes, double yRes); 
}
