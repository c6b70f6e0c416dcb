/*
 * Wraps either a font-processor font or an AWT Font as a PDF font, and isFontProcessorFont records
 * which constructor was used.
 */
package com.brinemex.documents.pdf;

import java.awt.Font;
import java.awt.Graphics2D;

class TextFontRun extends AbstractPdfFont {

    public TextFontRun(FontProxy pdfFont) {
        this.fontProcessorFont = pdfFont;
        isFontProcessorFont = true;
        firstChar = 0;
    }

    public TextFontRun(Font f) {
        this.font = f;
        isFontProcessorFont = false;
        firstChar = 0;
    }

    @Override
    public void render(Graphics2D msg, PageRenderer viewerPageRenderer) {
        // Only the AWT variant changes the Graphics2D; a font-processor run leaves it as it is.
        if (!isFontProcessorFont && font != null) {
            msg.setFont(font);
        }
    }

    @Override
    protected String[] getEncodedTexForEmbFont(String text) {
        // Splits text into one-character strings, e.g. "ab" becomes ["a", "b"].
        String str2[] = new String[text.length()];
        for (int i = 0; i < text.length(); i++) {
            str2[i] = String.valueOf(text.charAt(i));
        }
        return str2;
    }

}
