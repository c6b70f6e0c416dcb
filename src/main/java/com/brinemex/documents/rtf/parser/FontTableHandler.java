/*
 * Builds a map from RTF font numbers to Font objects. processCommand records the current font
 * number and the kind of name text that follows. processString splits text on semicolons, keeps
 * the last DEFAULT-kind name, and stores a Font when a semicolon closes an entry. The caller
 * supplies the map, which is filled in place.
 */
package com.brinemex.documents.rtf.parser;

import com.brinemex.core.graphics.Font;
import com.rtfparserkit.rtf.Command;

import java.util.HashMap;

class FontTableHandler extends ParserContext {

    private String fontFamilyName = "";
    private int fontNumber = 0;
    /**
     * Keyed by the decimal string of the font number, so font 2 lands under "2". A repeated number
     * replaces the earlier Font.
     */
    protected HashMap<String, Font> fontTable;

    /**
     * Stays set across entries until another name command changes it.
     */
    private FontStringKind fontNameType = FontStringKind.DEFAULT;

    @Override
    public void processString(String s) {

        int start = 0;
        while (start < s.length()) {
            int semiColonIndex = s.indexOf(';', start);
            // For "Arial;", the first pass records "Arial" and sets start to 5. The second pass
            // finds ';' at start, stores the Font, and moves to 6.
            if (semiColonIndex == start) {
                Font font = new Font();
                font.setFamilyName(fontFamilyName);
                fontTable.put(Integer.toString(fontNumber), font);
                start = semiColonIndex + 1;
                continue;
            }

            // Text without a closing semicolon still sets the name, which is stored when a later
            // string starts with ';'.
            if (semiColonIndex < 0) {
                semiColonIndex = s.length();
            }

            String parseStr = s.substring(start, semiColonIndex);

            switch (fontNameType) {
                case DEFAULT:
                    fontFamilyName = parseStr;
            }
            start = semiColonIndex;
        }
    }

    @Override
    public void processGroupStart(ContextStack contextStack) {
        contextStack.push(new IgnoreContext());
    }

    @Override
    public void processGroupEnd(ContextStack contextStack) {
        super.processGroupEnd(contextStack);
    }

    FontTableHandler(RTFParser rtf, HashMap<String, Font> fontTable) {
        super(rtf);
        this.fontTable = fontTable;
    }

    @Override
    public void processGroupStart(ContextStack contextStack, Command command, int parameter, boolean hasParameter,
            boolean optional) {
        contextStack.push(new IgnoreContext());
    }

    @Override
    public void processCommand(ContextStack contextStack, Command command, int parameterValue, boolean hasParameter,
            boolean optional) {

        switch (command) {
            case f:
                fontNumber = parameterValue;
                break;
            case fname:
                fontNameType = FontStringKind.DEFAULT;
                break;
            case falt:
                fontNameType = FontStringKind.ALTERNATIVE;
                break;
            case fontfile:
                fontNameType = FontStringKind.FILE;
                break;
        }

    }
}
