/*
 * Carries the text settings that IGraphicsSurface takes for drawing and measuring: family name, em
 * size, style flags, unit and underline metrics. Every field is mutable through setters, and clone
 * builds a new Font through those same setters so all six fields carry over. Size defaults to 12
 * and style to FontStyle.PLAIN, and the constructors that take no unit leave it null.
 */
package com.brinemex.core.graphics;

import com.brinemex.documents.enums.FontStyle;
import com.brinemex.core.enums.MeasurementUnit;

public class Font
{
    /**
     * Em size in the units named by unit; the float is not range-checked, so zero or negative
     * sizes are stored as given.
     */
    private float emSize = 12;
    private MeasurementUnit unit;
    private String familyName;
    /**
     * Style is an int of FontStyle flags rather than an enum, so combined values pass straight
     * through.
     */
    private int fontStyle = FontStyle.PLAIN;
    // not read from the font yet
    private float underlinedPosition = Integer.MAX_VALUE;
    private float underlineThickness;

    // XORs the characters from the end, alternating between two keys
    public static String decodeString(String s)
    {
        int spareKey = (3 ^ 5) << 3 ^ 2;
        int length = s.length();
        char[] chars = new char[length];
        int secondKey = 2 << 3;
        int firstKey = 3 << 3 ^ (3 ^ 5);
        // The walk starts at the last character, which always takes firstKey, and the keys
        // alternate toward the front: for a 3-character string indices 2 and 0 use firstKey and
        // index 1 uses secondKey. XOR is its own inverse, so running the result through again
        // restores the input; an empty string returns an empty string.
        int index = length - 1;
        while (index >= 0)
        {
            chars[index] = (char) (s.charAt(index) ^ firstKey);
            index--;
            if (index < 0)
                break;
            chars[index] = (char) (s.charAt(index) ^ secondKey);
            index--;
        }
        return new String(chars);
    }

    public float getSize()
    {
        return emSize;
    }

    public void setFontStyle(int fontStyle)
    {
        this.fontStyle = fontStyle;
    }

    /**
     * The two- and three-argument constructors below set no unit, so getUnit returns null for
     * fonts made with them.
     */
    public Font(String familyName, float emSize, int fontStyle, MeasurementUnit unit)
    {
        this.familyName = familyName;
        this.emSize = emSize;
        this.fontStyle = fontStyle;
        this.unit = unit;
    }

    public Font()
    {

    }

    public void setSize(float emSize)
    {
        this.emSize = emSize;
    }

    public void setFamilyName(String familyName)
    {
        this.familyName = familyName;
    }

    public Font(String familyName, float emSize)
    {
        this.familyName = familyName;
        this.emSize = emSize;
    }

    public String getFamilyName()
    {
        return familyName;
    }

    public int getFontStyle()
    {
        return fontStyle;
    }

    /**
     * Overrides Object.clone without calling super.clone, so no CloneNotSupportedException can
     * arise; the unit and family name are passed by reference and the numeric fields are copied.
     */
    @Override
    public Font clone()
    {
        Font font = new Font();
        font.setSize(emSize);
        font.setFamilyName(familyName);
        font.setFontStyle(fontStyle);
        font.setUnit(unit);
        font.setUnderlinedPosition(underlinedPosition);
        font.setUnderlineThickness(underlineThickness);
        return font;
    }

    public MeasurementUnit getUnit()
    {
        return unit;
    }

    public void setUnit(MeasurementUnit unit)
    {
        this.unit = unit;
    }

    public Font(String familyName, float emSize, int fontStyle)
    {
        this.familyName = familyName;
        this.emSize = emSize;
        this.fontStyle = fontStyle;
    }

    public float getUnderlinedPosition()
    {
        return underlinedPosition;
    }

    public void setUnderlinedPosition(float underlinedPosition)
    {
        this.underlinedPosition = underlinedPosition;
    }

    public float getUnderlineThickness()
    {
        return underlineThickness;
    }

    public void setUnderlineThickness(float underlineThickness)
    {
        this.underlineThickness = underlineThickness;
    }
}
