/*
 * Describes one table in a font file's directory: its tag plus checksum, offset and length, held
 * for later seeking and reading.
 */
package com.brinemex.xtremefontengine;

final class TableDirectoryEntry
{
    public TableDirectoryEntry()
    {
    }

    public void setCheckSum(long checkSum1)
    {
        checkSum = checkSum1;
    }

    public long getCheckSum()
    {
        return checkSum;
    }

    public void setLength(long length1)
    {
        length = length1;
    }

    public void setOffset(long offset1)
    {
        offset = offset1;
    }

    public long getOffset()
    {
        return offset;
    }

    public void setTag(String tag1)
    {
        tag = tag1;
    }

    public long getLength()
    {
        return length;
    }

    public String getTag()
    {
        return tag;
    }

    String tag;
    /**
     * Kept as long so unsigned 32-bit values above Integer.MAX_VALUE stay positive.
     */
    long checkSum;
    long offset;
    long length;
}
