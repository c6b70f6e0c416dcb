/*
 * Stores a group of classification and metric values as plain fields, each with one getter and one
 * setter and no checks. typeFace is sized to 16 chars by its field initializer, which runs before
 * the constructor body sizes characterComplement to 8 and fileName to 6, so all three arrays
 * exist, zero-filled, on a new object.
 */
package com.brinemex.xtremefontengine;

final class Os2Table
{
    float version;
    int typeFamily;
    int serifStyle;
    int symbolSet;

    /**
     * strokeWeight and widthType are Java chars, which are unsigned 16-bit, so a negative value
     * stored through a cast wraps: (char) -2 holds 65534, and a signed reading must cast back to
     * short or byte.
     */
    char strokeWeight;
    char widthType;
    int reserved;
    int style;
    char[] typeFace = new char[16];
    /**
     * fontNumber is long, so a full unsigned 32-bit value such as 4294967295 stays positive.
     */
    long fontNumber;
    int pitch;
    int xHeight;
    int capHeight;
    char[] characterComplement; 
    char[] fileName;

    public int getSerifStyle()
    {
        return serifStyle;
    }

    public void setCapHeight(int capHeight)
    {
        this.capHeight = capHeight;
    }

    public void setStyle(int style)
    {
        this.style = style;
    }

    public char getWidthType()
    {
        return widthType;
    }

    public void setReserved(int reserved)
    {
        this.reserved = reserved;
    }

    public void setxHeight(int xHeight)
    {
        this.xHeight = xHeight;
    }

    public void setVersion(float version)
    {
        this.version = version;
    }

    public int getReserved()
    {
        return reserved;
    }

    public int getTypeFamily()
    {
        return typeFamily;
    }

    /**
     * The array setters replace the preallocated arrays by reference and do not enforce the 16, 8
     * or 6 lengths, so a shorter array or null passed in is what the getters then return.
     */
    public void setTypeFace(char[] typeFace)
    {
        this.typeFace = typeFace;
    }

    public void setSerifStyle(int serifStyle)
    {
        this.serifStyle = serifStyle;
    }

    public int getStyle()
    {
        return style;
    }

    public Os2Table()
    {
        characterComplement = new char[8];
        fileName = new char[6];
    }

    public int getPitch()
    {
        return pitch;
    }

    public int getxHeight()
    {
        return xHeight;
    }

    public int getCapHeight()
    {
        return capHeight;
    }

    public float getVersion()
    {
        return version;
    }

    public void setSymbolSet(int symbolSet)
    {
        this.symbolSet = symbolSet;
    }

    public int getSymbolSet()
    {
        return symbolSet;
    }

    public void setTypeFamily(int typeFamily)
    {
        this.typeFamily = typeFamily;
    }

    public char[] getFileName()
    {
        return fileName;
    }

    public void setWidthType(char widthType)
    {
        this.widthType = widthType;
    }

    public long getFontNumber()
    {
        return fontNumber;
    }

    public void setPitch(int pitch)
    {
        this.pitch = pitch;
    }

    public void setFontNumber(long fontNumber)
    {
        this.fontNumber = fontNumber;
    }

    public char getStrokeWeight()
    {
        return strokeWeight;
    }

    public void setStrokeWeight(char strokeWeight)
    {
        this.strokeWeight = strokeWeight;
    }

    public char[] getCharacterComplement()
    {
        return characterComplement;
    }

    public char[] getTypeFace()
    {
        return typeFace;
    }

    public void setCharacterComplement(char[] characterComplement)
    {
        this.characterComplement = characterComplement;
    }

    public void setFileName(char[] fileName)
    {
        this.fileName = fileName;
    }
}
