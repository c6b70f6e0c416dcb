package com.brinemex.documents.pdf;

import com.brinemex.documents.enums.SearchScope;

import java.util.ArrayList;

/**
 * This class depicts search results for search string in page image
 */
public class PDFSearchElementPageImage
    extends PDFSearchElement
{
  PDFPageImageElement imageElement;
  ArrayList<BoundingRect> boundingRectsRelativeToImage;

  /**
  * @hidden
  */
  public PDFSearchElementPageImage(String matchString, String lineContainingMatchString,
                                   int beginIndex, SearchScope foundInElementType,
                                   PDFPageImageElement imageElement)
  {
    super(matchString, lineContainingMatchString,
          beginIndex, foundInElementType);
    this.imageElement = imageElement;
  }

  /**
  * @hidden
  */
  void setBoundingRectsRelativeToImage(ArrayList<BoundingRect> boundingRectsRelativeToImage)
  {
    this.boundingRectsRelativeToImage = boundingRectsRelativeToImage;
  }

  /**
   * Returns bounding rectangles of the match relative to the page image
   * @return bounding rectangles of the match relative to the page image
   */
  public ArrayList<BoundingRect> getBoundingRectsRelativeToImage()
  {
    return boundingRectsRelativeToImage;
  }

  /**
  * @hidden
  */
  void setImageElement(PDFPageImageElement imageElement)
  {
    this.imageElement = imageElement;
  }
  
  /**
   * Returns page image object which contains search string
   * @return page image object which contains search string
   */
  public PDFPageImageElement getImageElement()
  {
    return imageElement;
  }
  
}
