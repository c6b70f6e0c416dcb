/*
 * Extends the Word mediator for HTML with a color table and HTMLDocumentSettings, and answers
 * default font name and size from the settings and the inherited font pool.
 */
package com.brinemex.documents.html;

import com.brinemex.core.graphics.Color;
import com.brinemex.core.graphics.Font;
import com.brinemex.documents.IDocument;
import com.brinemex.documents.html.parser.HTMLDocumentSettings;
import com.brinemex.documents.word.WordDocumentMediator;

import java.util.ArrayList;
import java.util.Iterator;

public class HTMLDocumentMediator extends WordDocumentMediator
{
    private ArrayList<Color> colorTable = new ArrayList<Color>();
    private HTMLDocumentSettings documentSettings = new HTMLDocumentSettings();

    public Color getColorAt(int index)
    {
        // Indexes past the table's end return null; a negative index reaches ArrayList.get, which
        // throws IndexOutOfBoundsException.
        if (index < colorTable.size())
            return colorTable.get(index);
        else
            return null;
    }

    public int getNumberedParagraphNumberingId()
    {
        // Fixed numbering ids: 2 for numbered paragraphs, 1 for bulleted ones in
        // getBulletedParagraphNumberingId.
        return 2;
    }

    @Override
    public String getDefaultFontName()
    {
        // Fallback order: the settings' default font id looked up in the pool, then the first font
        // in the pool's iteration order, then the settings' plain default name.
        String fontId = documentSettings.getDefaultFontId();
        if (fontId != null)
        {
            Font font = getFont(fontId);
            if (font != null)
                return font.getFamilyName();
        }
        if (fontPool.size() > 0)
        {
            Iterator<Font> iter = fontPool.values().iterator();
            if (iter.hasNext())
                return iter.next().getFamilyName();
        }
        return documentSettings.getDefaultFontName();
    }

    @Override
    public float getDefaultFontSize()
    {
        return documentSettings.getDefaultFontSize();
    }

    public int getBulletedParagraphNumberingId()
    {
        return 1;
    }

    public ArrayList<Color> getColorTable()
    {
        return colorTable;
    }

    public Font getFont(String id)
    {
        return fontPool.get(id);
    }

    public HTMLDocumentMediator(IDocument document)
    {
        super(document);
    }

    public HTMLDocumentSettings getDocumentSettings()
    {
        return documentSettings;
    }
}
