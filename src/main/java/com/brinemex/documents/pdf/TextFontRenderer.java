/*
 * Holds either an AWT Font or a FontFacade, with isFontProcessorFont telling which one, and resets
 * descent to zero. render sets the AWT font on the Graphics2D and does nothing when the renderer
 * holds a FontFacade.
 */
package com.brinemex.documents.pdf;

import java.awt.Font;
import java.awt.Graphics2D;

class TextFontRenderer extends FontEncodingBase {
    @Override
    public void render(Graphics2D g2D, PageRenderer pageRenderer) {
        if (!isFontProcessorFont && font != null) {
            g2D.setFont(font);
        }
    }

    public TextFontRenderer(Font font) {
        super();
        this.font = font;
        isFontProcessorFont = false;
        descent = 0;
    }

    public TextFontRenderer(FontFacade font) {
        super();
        fontProcessorFont = font;
        isFontProcessorFont = true;
        descent = 0;
    }

    @Override
    protected String[] getEncodedTexForEmbFont(String text) {
        String[] encodedText;

        // One entry per char, so "ab" becomes ["a", "b"] and a surrogate pair splits into two
        // entries.
        encodedText = new String[text.length()];
        for (int i = 0; i < text.length(); i++) {
            encodedText[i] = String.valueOf(text.charAt(i));
        }

        return encodedText;
    }
}
