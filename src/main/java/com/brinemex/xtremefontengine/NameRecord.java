/*
 * Carries one naming entry: identifying integers, an offset and a length, the text as a String and
 * an encoding value, each behind one getter and one setter. Nothing ties length to data, so a
 * 5-character string may sit beside a length of 10, and data stays null until set.
 */
package com.brinemex.xtremefontengine;

final class NameRecord
{
    int platformID;
    int languageID;
    int specificEncodingID;
    int nameID;
    int offset;
    int length;
    String data;
    /**
     * encoding has no default, so getEncoding returns null until setEncoding runs.
     */
    EncodingType encoding;

    public String getData()
    {
        return data;
    }

    public void setSpecificEncodingID(int specificEncodingID)
    {
        this.specificEncodingID = specificEncodingID;
    }

    public void setEncoding(EncodingType encoding)
    {
        this.encoding = encoding;
    }

    public int getSpecificEncodingID()
    {
        return specificEncodingID;
    }

    public void setData(String data)
    {
        this.data = data;
    }

    public int getNameID()
    {
        return nameID;
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    public void setLength(int length)
    {
        this.length = length;
    }

    public void setLanguageID(int languageID)
    {
        this.languageID = languageID;
    }

    public void setNameID(int nameID)
    {
        this.nameID = nameID;
    }

    public void setPlatformID(int platformID)
    {
        this.platformID = platformID;
    }

    public EncodingType getEncoding()
    {
        return encoding;
    }

    public int getLength()
    {
        return length;
    }

    public int getPlatformID()
    {
        return platformID;
    }

    public int getLanguageID()
    {
        return languageID;
    }

    public int getOffset()
    {
        return offset;
    }
}
