/*
 * Callback that receives a page element, its x and y, and a boolean array.
 */
package com.brinemex.documents.pdf;

interface PDFPageElementVisitor {
  public void onEnumPageElements(int x, int y, PDFPageElement element, boolean[] stop);
}
