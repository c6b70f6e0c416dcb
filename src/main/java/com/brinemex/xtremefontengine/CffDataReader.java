/*
 * Reads CFF primitive values from an in-memory font byte array via the inherited FontDataReader;
 * every call consumes bytes at the shared read position, so call order must match the data.
 */
package com.brinemex.xtremefontengine;

import java.io.IOException;

class CffDataReader extends FontDataReader
{

    public CffDataReader(byte fontByteArray[])
    {
        super(fontByteArray);
    }

    public int readSID()
        throws IOException
    {
        return readUnsignedShort();
    }

    public int readOffSize()
        throws IOException
    {
        return readUnsignedByte();
    }

    public int readCard8()
        throws IOException
    {
        return readUnsignedByte();
    }

    public int readCard16()
        throws IOException
    {
        return readUnsignedShort();
    }

    /**
     * Assembles offSize bytes big-endian: bytes 01 02 03 with offSize 3 give 66051; offSize 0
     * returns 0 without reading anything.
     */
    public int readOffset(int offSize)
        throws IOException
    {
        int offset = 0;
        for(int i = 0; i < offSize; i++)
        {
            offset <<= 8;
            offset |= readUnsignedByte();
        }

        return offset;
    }
}
