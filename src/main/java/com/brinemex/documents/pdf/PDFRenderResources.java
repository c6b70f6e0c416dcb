/*
 * Caches decoded rendering resources keyed by PDF object: images and tiling patterns by indirect
 * reference, fonts by PDF object. Getters return null for an unknown key, so the has and contains
 * methods are what tell a missing entry apart. dispose calls dispose on every cached
 * AbstractPdfFont, then empties all three tables. removeImageResources empties only the image
 * table.
 */
package com.brinemex.documents.pdf;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;

class PDFRenderResources
{

  private Hashtable fonts = new Hashtable();

  private Hashtable images;
  private Hashtable patterns;

  public PDFRenderResources() {
    images = new Hashtable();
    patterns = new Hashtable();
  }

  /**
   * Hashtable rejects null keys and values with NullPointerException; adding an existing key
   * replaces its value.
   */
  public void addImage(PDFIndirectReference iRefObj, BufferedImage img){

    images.put(iRefObj, img);
  }

  public void addPattern(PDFIndirectReference iRefObj, PDFTilingPattern content){
    patterns.put(iRefObj, content);
  }

  public void addFont(PDFObject pdfObj, AbstractPdfFont font){
    fonts.put(pdfObj, font);
  }

  public BufferedImage getImage(PDFIndirectReference iRefObj)
  {
    BufferedImage img = (BufferedImage) images.get(iRefObj);
    return img;
  }

  public PDFTilingPattern getPattern(PDFIndirectReference iRefObj){
    PDFTilingPattern patternCell = (PDFTilingPattern) patterns.get(iRefObj);
    return patternCell;
  }

  public AbstractPdfFont getFont(PDFObject pdfObj)
  {
    AbstractPdfFont font =  (AbstractPdfFont) fonts.get(pdfObj);
    return font;
  }

  public void dispose() throws IOException
  {
    disposeFonts();
    clearImages();
    clearPatterns();
  }

  public boolean containsFont(PDFObject object){
    return fonts.containsKey(object);
  }

  boolean hasImage(PDFIndirectReference object){
    return images.containsKey(object);
  }

  boolean hasPattern(PDFIndirectReference object){
    return patterns.containsKey(object);
  }

  protected void removeImageResources()
  {
    clearImages();
  }

  /**
   * <p>Disposes all cached fonts and clears the font cache.</p>
   * @throws IOException
   */
  private void disposeFonts() throws IOException
  {
    // Fonts are disposed before the table is cleared, because clearing drops the only references
    // through which they could be disposed.
    if(fonts != null && !fonts.isEmpty()){
      if(fonts != null)
      {
        Iterator it = fonts.keySet().iterator();
        while(it.hasNext())
        {
          Object key = it.next();
          Object value = fonts.get(key);

          if(value instanceof AbstractPdfFont)
          {
            AbstractPdfFont fontDestroy = (AbstractPdfFont) value;
            fontDestroy.dispose();
          }
        }

        fonts.clear();
      }
    }
  }

  private void clearImages(){
    if(images != null && !images.isEmpty()){
      images.clear();
    }
  }

  private void clearPatterns(){
    if(patterns != null && !patterns.isEmpty()){
      patterns.clear();
    }
  }

}
