package com.brinemex.documents.dom;

import com.brinemex.core.dom.TextItem;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class SymbolText extends TextItem
{ 
    String fontName = ""; // Font name for the text

    // Nothing if font name is not set

    /** Gives or sets the name of the font for the text item
    *  
    */

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }


    /** 
    * Draws the text with the specified font
    * 
    * @param g Graphics object used to draw the text
    * @param font font object used to draw the text
    *  
    */

    public void draw(Graphics g, Font font)
    {
        
        if (!fontName.equals("")) {
           Font editedFont=new Font(fontName, font.getStyle(), font.getSize());
           g.setFont(editedFont);
        }
        else
            g.setFont(font);
        
        Graphics2D g2 = (Graphics2D) g;
        
        g2.drawString(this.getText(), this.getX(), this.getY());
        
    }// of Draw

  
   public String getFontName() {
        return fontName;
    }

}// of SymbolText
