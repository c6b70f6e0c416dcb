package com.brinemex.core.dom;

import com.brinemex.core.enums.TextAlignment;
import com.brinemex.core.graphics.Color;
import com.brinemex.core.graphics.Font;
import com.brinemex.core.graphics.SolidBrush;

/**
 * The formatting of a run: font names for each script, size, style bits (bold 1, italic 2,
 * underline 4, strikeout 8, highlight 0x10), colour, spacing and caps. The explicitly set values
 * record which of them were given: bold 1, italic 2, underline 4, colour 8, size 0x10,
 * strikeout 0x20. A font size of 2.1474836E09F is unset.
 */
public class RunProperties
{
    private Font font;
    private SolidBrush brush = new SolidBrush();
    private String fontName = "";
    private String ascii = "";
    private String ansi = "";
    private String cs = "";
    private String eastAsia = "";
    private float fontSize = 2.1474836E09F;
    private int fontStyle;
    private int explicitlySetValues;
    private TextAlignment textAlignment = TextAlignment.BASELINE;
    private float interCharSpace;
    private float wordSpace;
    private boolean caps;
    private boolean smallCaps;
    private boolean hidden;
    private Color highLightColor;
    private boolean highLight;
    private Border runBorder;
    private boolean tab;
    private String styleID = "";
    private String styleName = "";
    private Style style;
    private Object additionalInfo;

    public Font getFont()
    {
        return font;
    }

    public void setFont(Font value)
    {
        font = value;
    }

    public SolidBrush getBrush()
    {
        return brush;
    }

    public void setBrush(SolidBrush value)
    {
        brush = value;
    }

    public String getFontName()
    {
        return fontName;
    }

    public void setFontName(String value)
    {
        fontName = value;
    }

    public String getAscii()
    {
        return ascii;
    }

    public void setAscii(String value)
    {
        ascii = value;
    }

    public String getAnsi()
    {
        return ansi;
    }

    public void setAnsi(String value)
    {
        ansi = value;
    }

    public String getCs()
    {
        return cs;
    }

    public void setCs(String value)
    {
        cs = value;
    }

    public String getEastAsia()
    {
        return eastAsia;
    }

    public void setEastAsia(String value)
    {
        eastAsia = value;
    }

    public float getFontSize()
    {
        return fontSize;
    }

    public int getFontStyle()
    {
        return fontStyle;
    }

    public void setFontStyle(int value)
    {
        fontStyle = value;
    }

    public int getExplicitlySetValues()
    {
        return explicitlySetValues;
    }

    public void setExplicitlySetValues(int value)
    {
        explicitlySetValues = value;
    }

    public TextAlignment getTextAlignment()
    {
        return textAlignment;
    }

    public void setTextAlignment(TextAlignment value)
    {
        textAlignment = value;
    }

    public float getInterCharSpace()
    {
        return interCharSpace;
    }

    public void setInterCharSpace(float value)
    {
        interCharSpace = value;
    }

    public float getWordSpace()
    {
        return wordSpace;
    }

    public void setWordSpace(float value)
    {
        wordSpace = value;
    }

    public boolean isCaps()
    {
        return caps;
    }

    public void setCaps(boolean value)
    {
        caps = value;
    }

    public boolean isSmallCaps()
    {
        return smallCaps;
    }

    public void setSmallCaps(boolean value)
    {
        smallCaps = value;
    }

    public boolean isHidden()
    {
        return hidden;
    }

    public void setHidden(boolean value)
    {
        hidden = value;
    }

    public Color getHighLightColor()
    {
        return highLightColor;
    }

    public void setHighLightColor(Color value)
    {
        highLightColor = value;
    }

    public boolean isHighLightColor()
    {
        return highLight;
    }

    public void setHighLightColor(boolean value)
    {
        highLight = value;
    }

    public Border getRunBorder()
    {
        return runBorder;
    }

    public void setRunBorder(Border value)
    {
        runBorder = value;
    }

    public void setTab(boolean value)
    {
        tab = value;
    }

    public String getStyleID()
    {
        return styleID;
    }

    public void setStyleID(String value)
    {
        styleID = value;
    }

    public String getStyleName()
    {
        return styleName;
    }

    public void setStyleName(String value)
    {
        styleName = value;
    }

    public Style getStyle()
    {
        return style;
    }

    public void setStyle(Style value)
    {
        style = value;
    }

    public Object getAdditionalInfo()
    {
        return additionalInfo;
    }

    public void setAdditionalInfo(Object value)
    {
        additionalInfo = value;
    }

    /**
     * Sets the font size and marks it as set (bit 0x10 of the explicitly set values).
     */
    public void setFontSize(float value)
    {
        fontSize = value;
        explicitlySetValues |= 0x10;
    }

    /**
     * Sets the colour of the text and marks it as set (bit 8 of the explicitly set values).
     */
    public void setTextColor(Color value)
    {
        brush.setColor(value);
        explicitlySetValues |= 8;
    }

    /**
     * Turns bold (font style bit 1) on or off and marks it as set (explicit bit 1).
     */
    public void setFontStyleBold(boolean value)
    {
        setFontStyleBit(1, value);
        explicitlySetValues |= 1;
    }

    /**
     * Turns italic (font style bit 2) on or off and marks it as set (explicit bit 2).
     */
    public void setFontStyleItalic(boolean value)
    {
        setFontStyleBit(2, value);
        explicitlySetValues |= 2;
    }

    /**
     * Turns underline (font style bit 4) on or off and marks it as set (explicit bit 4).
     */
    public void setFontStyleUnderline(boolean value)
    {
        setFontStyleBit(4, value);
        explicitlySetValues |= 4;
    }

    /**
     * Turns strikeout (font style bit 8) on or off and marks it as set (explicit bit 0x20).
     */
    public void setFontStyleStrikeout(boolean value)
    {
        setFontStyleBit(8, value);
        explicitlySetValues |= 0x20;
    }

    /**
     * A plain font clears bold, italic, underline and strikeout.
     */
    public void setFontStylePlain(boolean value)
    {
        if (value)
            fontStyle &= ~(1 | 2 | 4 | 8);
    }

    private void setFontStyleBit(int bit, boolean value)
    {
        if (value)
            fontStyle |= bit;
        else
            fontStyle &= ~bit;
    }

    /**
     * Creates a copy of these properties.
     */
    @Override
    public RunProperties clone()
    {
        RunProperties c = new RunProperties();
        c.font = font == null ? null : font.clone();
        c.brush = brush == null ? null : brush.clone();
        c.fontName = fontName;
        c.ascii = ascii;
        c.ansi = ansi;
        c.cs = cs;
        c.eastAsia = eastAsia;
        c.fontSize = fontSize;
        c.fontStyle = fontStyle;
        c.explicitlySetValues = explicitlySetValues;
        c.textAlignment = textAlignment;
        c.interCharSpace = interCharSpace;
        c.wordSpace = wordSpace;
        c.caps = caps;
        c.smallCaps = smallCaps;
        c.hidden = hidden;
        c.highLightColor = highLightColor;
        c.highLight = highLight;
        c.runBorder = runBorder;
        c.tab = tab;
        c.styleID = styleID;
        c.styleName = styleName;
        c.style = style;
        c.additionalInfo = additionalInfo;
        return c;
    }
}
