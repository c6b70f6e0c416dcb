/*
 * Callback taking an AWT font, family and face style, returning a font.
 */
package com.brinemex.documents.pdf;

interface FontNotFoundListener
{
  public abstract java.awt.Font onFontNotFound(java.awt.Font awtFont,
      String family, int faceStyle);
}
