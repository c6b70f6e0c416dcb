/*
 * Extends the Word document mediator with RTF state: a settings object filled during parsing, a
 * color table addressed by position, and font lookup by id in the inherited font pool. The RTF
 * document passes it to its parser and later reads numbering and styles from it.
 * getDefaultFontName picks a family through a chain of fallbacks.
 */
package com.brinemex.documents.rtf;

import com.brinemex.core.graphics.Color;
import com.brinemex.core.graphics.Font;
import com.brinemex.documents.IDocument;
import com.brinemex.documents.rtf.parser.RTFDocumentSettings;
import com.brinemex.documents.word.WordDocumentMediator;

import java.util.ArrayList;
import java.util.Iterator;

public class RTFDocumentMediator extends WordDocumentMediator {

   private RTFDocumentSettings settings;
   private ArrayList<Color> colorTable;
   
    @Override
    public float getDefaultFontSize()
    { 
        return settings.getDefaultFontSize();
    }
   
    public Font getFont (String fontId)
    {
        return (Font)fontPool.get(fontId);
    }
    
    public RTFDocumentMediator(IDocument document) {
        super(document);
        settings = new RTFDocumentSettings();
        colorTable = new ArrayList<Color>();
    }

    public RTFDocumentSettings getDocumentSettings() {
        return settings;
    }

    public ArrayList<Color> getColorTable() {
        return colorTable;
    }

    public Color getColorAt (int index)
    {
        // Any index at or past the end returns null; for a three-color table, index 3 gives null.
        if (index < colorTable.size())
            return colorTable.get(index);
        else
            return null;
    }

    /**
     * Order: the family of the font named by the settings' default id, if the pool has it;
     * otherwise the family of the first font the pool iterates; otherwise the name stored in
     * settings. With a default id missing from a non-empty pool, the second case applies.
     */
    @Override
    public String getDefaultFontName() { 
        String fontId = settings.getDefaultFontId();
        
        if (fontId != null)
        {
            Font defaultFont = getFont(fontId);
            
            if (defaultFont != null)
                return defaultFont.getFamilyName();
        }
        
        if (fontPool.size() > 0)
        {
            Iterator itFontPoolValues = fontPool.values().iterator();
            if (itFontPoolValues.hasNext())
                return ((Font)itFontPoolValues.next()).getFamilyName();
        }
        
        return settings.getDefaultFontName();
   }
}
