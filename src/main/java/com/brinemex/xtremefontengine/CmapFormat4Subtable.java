/*
 * Holds the decoded fields of a character-map subtable: header integers, four per-segment arrays
 * and a trailing glyph ID array, each reached through one getter and one setter. Nothing here
 * reads bytes, derives one field from another or performs a lookup; other code fills the object
 * and later reads it back.
 */
package com.brinemex.xtremefontengine;

final class CmapFormat4Subtable
{
    int format;
    int length;
    int version;

    /**
     * segCount, searchRange, entrySelector and rangeShift are stored exactly as given; none is
     * computed from or checked against another, so a caller building a table must set all four
     * consistently itself.
     */
    int segCount;
    int searchRange;
    int entrySelector;
    int rangeShift;
    int reservePad;

    /**
     * endCount, startCount, idDelta and idRangeOffset are read at the same segment index, yet no
     * setter checks their lengths against each other or against segCount, and each setter keeps
     * the caller's array itself, so later edits to it show up here.
     */
    int[] endCount;
    int[] startCount;
    int[] idDelta;
    int[] idRangeOffset;

    int[] glyphIdArray;

    public int getVersion()
    {
        return version;
    }

    public void setVersion(int version)
    {
        this.version = version;
    }

    public void setEndCount(int[] endCount)
    {
        this.endCount = endCount;
    }

    public int getSearchRange()
    {
        return searchRange;
    }

    public void setIdDelta(int[] idDelta)
    {
        this.idDelta = idDelta;
    }

    public int[] getGlyphIdArray()
    {
        return glyphIdArray;
    }

    public int[] getStartCount()
    {
        return startCount;
    }

    public void setStartCount(int[] startCount)
    {
        this.startCount = startCount;
    }

    public void setSegCount(int segCount)
    {
        this.segCount = segCount;
    }

    public void setEntrySelector(int entrySelector)
    {
        this.entrySelector = entrySelector;
    }

    public int getSegCount()
    {
        return segCount;
    }

    public int getFormat()
    {
        return format;
    }

    public void setLength(int length)
    {
        this.length = length;
    }

    public void setRangeShift(int rangeShift)
    {
        this.rangeShift = rangeShift;
    }

    public int[] getIdDelta()
    {
        return idDelta;
    }

    public void setSearchRange(int searchRange)
    {
        this.searchRange = searchRange;
    }

    public int getReservePad()
    {
        return reservePad;
    }

    public int getLength()
    {
        return length;
    }

    public int getEntrySelector()
    {
        return entrySelector;
    }

    public int[] getEndCount()
    {
        return endCount;
    }

    public int getRangeShift()
    {
        return rangeShift;
    }

    public void setReservePad(int reservePad)
    {
        this.reservePad = reservePad;
    }

    public void setIdRangeOffset(int[] idRangeOffset)
    {
        this.idRangeOffset = idRangeOffset;
    }

    public void setFormat(int format)
    {
        this.format = format;
    }

    public int[] getIdRangeOffset()
    {
        return idRangeOffset;
    }

    public void setGlyphIdArray(int[] glyphIdArray)
    {
        this.glyphIdArray = glyphIdArray;
    }
}
