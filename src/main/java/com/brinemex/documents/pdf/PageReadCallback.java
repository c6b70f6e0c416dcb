/*
 * Callback given each read page's document, number and actual size, returning objects.
 */
package com.brinemex.documents.pdf;

interface PageReadCallback
{
    public Object[] onPageRead(PDF document, int pageNo, double actualPageWidth, double actualPageHeight);

}
