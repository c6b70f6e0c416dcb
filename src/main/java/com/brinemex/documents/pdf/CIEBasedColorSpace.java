/*
 * Builds a color space from a CIE-based array: after the superclass constructor runs, it sets type
 * to 16 and passes the array to processCIEbasedColorspace with false.
 */
package com.brinemex.documents.pdf;

import java.io.IOException;

/**
 * Color space created from a CIE-based color space array.
 */
class CIEBasedColorSpace extends ColorSpace2
{
  private void parseCIEArray(PDFArray cieArray) throws IOException, PDFException
  {
				processCIEbasedColorspace(cieArray, false);
  }

  CIEBasedColorSpace(Object cieArray, ContentStreamRenderer csRenderer) throws IOException, PDFException
  {
    super(cieArray, csRenderer);
    type = 16;
    // The cast requires cieArray to be a PDFArray, so any other argument throws
    // ClassCastException.
    parseCIEArray((PDFArray)cieArray);
  }



}
