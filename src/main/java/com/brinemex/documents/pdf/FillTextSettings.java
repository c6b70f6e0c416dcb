/*
 * Carries a replacement string together with its font, colour and sizing mode, all plain fields
 * read and written through getters and setters. Fields the chosen constructor does not set stay
 * null, except the sizing mode, which starts as AUTO_FIT. The class also offers decodeString, a
 * static character transform.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.pdf.fonts.PDFFont;

import java.awt.Color;

public class FillTextSettings {
    PDFFont font;
    String replaceText;
    FontSizingMode fontSizingMode = FontSizingMode.AUTO_FIT;
    Color replaceTextColor;

    public Color getReplaceTextColor() {
        return replaceTextColor;
    }

    public void setReplaceText(String replaceText) {
        this.replaceText = replaceText;
    }

    public PDFFont getFont() {
        return font;
    }

    public FillTextSettings() {}

    public void setReplaceTextColor(Color replaceTextColor) {
        this.replaceTextColor = replaceTextColor;
    }

    public String getReplaceText() {
        return replaceText;
    }

    public void setFontSizingMode(FontSizingMode fontSizingMode) {
        this.fontSizingMode = fontSizingMode;
    }

    public FontSizingMode getFontSizingMode() {
        return fontSizingMode;
    }

    public void setFont(PDFFont font) {
        this.font = font;
    }

    public FillTextSettings(String replaceText, PDFFont font, FontSizingMode fontSizingMode, Color replaceTextColor) {
        this.replaceText = replaceText;
        this.font = font;
        this.fontSizingMode = fontSizingMode;
        this.replaceTextColor = replaceTextColor;
    }

    /**
     * XORs each character with one of two keys built from small constants, choosing by position
     * counted from the end. The last character uses key2, the one before it key1, and so on
     * alternately. For length 5, indexes 4, 2 and 0 use key2 and indexes 3 and 1 use key1. The
     * output has the same length as the input.
     */
    public static String decodeString(String str) {
        String decodedString = "";
        int x4 = 4;
        int x5 = 5;
        int x2 = 2;
        int x3 = 3;
        int key1 = x2 ^ x5;
        int key2 = (x2 ^ x5) << x3 ^ x5;
        int size = str.length();
        char[] chars = new char[size];
        for (int i = size - 1; i >= 0; i--) {
            char currentChar = str.charAt(i);
            chars[i] = (char) (currentChar ^ key2);
            // Second decrement inside the body; together with the loop's own i-- each pass handles
            // two characters.
            i--;
            if (i < 0) {
                break;
            }
            currentChar = str.charAt(i);
            chars[i] = (char) (currentChar ^ key1);
        }
        decodedString = new String(chars);
        return decodedString;
    }

    /**
     * Unlike the one-argument constructor, this one replaces the AUTO_FIT default with whatever
     * mode is passed, null included.
     */
    public FillTextSettings(String replaceText, PDFFont font, FontSizingMode fontSizingMode) {
        this.replaceText = replaceText;
        this.font = font;
        this.fontSizingMode = fontSizingMode;
    }

    public FillTextSettings(String replaceText) {
        this.replaceText = replaceText;
    }
}
