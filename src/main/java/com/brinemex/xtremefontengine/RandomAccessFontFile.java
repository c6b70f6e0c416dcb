/*
 * Wraps a java.io.RandomAccessFile so font data can be read from disk: position, read and write
 * calls go straight to the wrapped file and share its one file pointer, so each read advances the
 * position the next call starts from. On top of these delegates it adds big-endian helpers:
 * unsigned 32-bit ints, multi-byte offsets, Card8/Card16/SID/OffSize reads, byte arrays and a
 * printable-string reader. Callers seek to a table's offset before reading it; nothing here tracks
 * table bounds.
 */
package com.brinemex.xtremefontengine;

import java.io.EOFException;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

class RandomAccessFontFile extends FontReader
{

    public RandomAccessFontFile(String name, String mode)
        throws FileNotFoundException
    {
        this(new File(name), mode);
        // The delegated constructor stored file.getAbsolutePath(). This line stores the same
        // absolute form of the name as passed.
        absolutePath = new File(name).getAbsolutePath();
    }

    public RandomAccessFontFile(File file, String mode)
        throws FileNotFoundException
    {
        absolutePath = file.getAbsolutePath();
        // RandomAccessFile throws FileNotFoundException when the file can't be opened in this
        // mode, and IllegalArgumentException for a mode other than r, rw, rws or rwd.
        this.file = new RandomAccessFile(file, mode);
    }

    @Override
    public void seek(long newPosition)
        throws IOException
    {
        file.seek(newPosition);
    }

    @Override
    public void setFilePointer(long newPosition)
        throws IOException
    {
        // Same as seek; the position may pass the end of file, where reads report end of file and
        // a write extends the file.
        seek(newPosition);
    }

    public long getFilePointer()
        throws IOException
    {
        return file.getFilePointer();
    }

    public void setLength(long newLength)
        throws IOException
    {
        file.setLength(newLength);
    }

    public void close()
        throws IOException
    {
        file.close();
    }

    /**
     * May return fewer than len bytes, and -1 at end of file; readFully is the call to use when
     * the whole range is required.
     */
    @Override
    public int read(byte buf[], int off, int len)
        throws IOException
    {
        return file.read(buf, off, len);
    }

    public int read(byte buf[])
        throws IOException
    {
        return file.read(buf);
    }

    @Override
    public int read()
        throws IOException
    {
        return file.read();
    }

    public void write(byte buf[])
        throws IOException
    {
        file.write(buf);
    }

    public void write(byte buf[], int off, int len)
        throws IOException
    {
        file.write(buf, off, len);
    }

    @Override
    public void write(int i)
        throws IOException
    {
        file.write(i);
    }

    /**
     * Unlike read(), which returns -1 at end of file, readByte and the typed readers below throw
     * EOFException.
     */
    @Override
    public byte readByte()
        throws IOException
    {
        return file.readByte();
    }

    @Override
    public final int readUnsignedByte()
        throws IOException
    {
        return file.readUnsignedByte();
    }

    @Override
    public final void readFully(byte b[])
        throws IOException
    {
        // Reads from the current position, like the three-argument form.
        file.readFully(b);
    }

    @Override
    public final void readFully(byte b[], int off, int len)
        throws IOException
    {
        file.readFully(b, off, len);
    }

    @Override
    public int skipBytes(int n)
        throws IOException
    {
        return file.skipBytes(n);
    }

    @Override
    public boolean readBoolean()
        throws IOException
    {
        return file.readBoolean();
    }

    @Override
    public final char readChar()
        throws IOException
    {
        return file.readChar();
    }

    /**
     * RandomAccessFile reads these types big-endian, the byte order of font tables.
     */
    public final int readInt()
        throws IOException
    {
        return file.readInt();
    }

    public final long readLong()
        throws IOException
    {
        return file.readLong();
    }

    public final short readShort()
        throws IOException
    {
        return file.readShort();
    }

    public final float readFloat()
        throws IOException
    {
        return file.readFloat();
    }

    public final double readDouble()
        throws IOException
    {
        return file.readDouble();
    }

    public final String readUTF()
        throws IOException
    {
        return file.readUTF();
    }

    public final int readUnsignedShort()
        throws IOException
    {
        return file.readUnsignedShort();
    }

    public final void writeUTF(String str)
        throws IOException
    {
        file.writeUTF(str);
    }

    public final void writeChar(int v)
        throws IOException
    {
        file.writeChar(v);
    }

    public final void writeInt(int v)
        throws IOException
    {
        file.writeInt(v);
    }

    public final void writeBoolean(boolean v)
        throws IOException
    {
        file.writeBoolean(v);
    }

    public final void writeShort(int v)
        throws IOException
    {
        file.writeShort(v);
    }

    public final void writeFloat(float v)
        throws IOException
    {
        file.writeFloat(v);
    }

    public final void writeLong(long v)
        throws IOException
    {
        file.writeLong(v);
    }

    public final void writeByte(int v)
        throws IOException
    {
        file.writeByte(v);
    }

    public final void writeDouble(double v)
        throws IOException
    {
        file.writeDouble(v);
    }

    public final void writeChars(String s)
        throws IOException
    {
        file.writeChars(s);
    }

    public final void writeBytes(String s)
        throws IOException
    {
        file.writeBytes(s);
    }

    public final FileDescriptor getFD()
        throws IOException
    {
        return file.getFD();
    }

    public long readUnsignedInt()
        throws IOException
    {
        int ch1 = read();
        int ch2 = read();
        int ch3 = read();
        int ch4 = read();
        // read() returns -1 at end of file and -1 has every bit set, so one OR of the four values
        // is negative exactly when any read hit the end; bytes 0..255 never set the sign bit.
        if((ch1 | ch2 | ch3 | ch4) < 0)
            throw new EOFException();
        // The shifted int goes negative when the first byte is 0x80 or more, and the mask restores
        // the unsigned value: bytes 80 00 00 01 give int -2147483647, then long 2147483649.
        return (long)(ch1 << 24 | ch2 << 16 | ch3 << 8 | ch4) & 0xffffffffL;
    }

    public final String readLine()
        throws IOException
    {
        return file.readLine();
    }

    public long length()
        throws IOException
    {
        return file.length();
    }

    public String getAbsoluteFilePath()
    {
        return absolutePath;
    }

    public boolean hasRemaining()
        throws IOException
    {
        // True only while the pointer is strictly before the end, so after a seek past the end it
        // is false.
        return getFilePointer() < length();
    }

    private void writeBlock(byte fontByteArr[], int offset, int numberOfBytes)
        throws IOException
    {
        file.write(fontByteArr, offset, numberOfBytes);
    }

    public int[] readUnsignedBytes(int length)
        throws IOException
    {
        int bytes[] = new int[length];
        for(int i = 0; i < length; i++)
            bytes[i] = read() & 255;

        return bytes;
    }

    public byte[] readBytes(int length)
        throws IOException
    {
        // Stops with EOFException if the file ends before length bytes, leaving the bytes already
        // read consumed.
        byte bytes[] = new byte[length];
        for(int i = 0; i < length; i++)
            bytes[i] = readByte();

        return bytes;
    }

    public int readOffset(int offSize)
        throws IOException
    {
        // Combines offSize bytes big-endian: 00 01 00 with offSize 3 give 256; with offSize 4, a
        // first byte of 0x80 or more makes the int negative.
        int offset = 0;
        for(int i = 0; i < offSize; i++)
        {
            offset <<= 8;
            offset |= readUnsignedByte();
        }

        return offset;
    }

    /**
     * readSID, readOffSize, readCard16 and readCard8 are aliases: the first and third read an
     * unsigned 16-bit value, the other two an unsigned byte.
     */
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

    public int readCard16()
        throws IOException
    {
        return readUnsignedShort();
    }

    public int readCard8()
        throws IOException
    {
        return readUnsignedByte();
    }

    public final FileChannel getChannel()
    {
        // The channel shares this file's position, so moving one moves the other.
        return file.getChannel();
    }

    /**
     * Reads single-byte characters until the first byte at or below 31, consuming that terminator;
     * for bytes 05 41 42 00 it returns AB.
     */
    public String readString()
        throws IOException
    {
        StringBuffer strBuf = new StringBuffer();
        int ch = -1;
        ch = readByte();
        // Only one leading byte at or below 31 is skipped; a second one ends the loop at once and
        // returns an empty string.
        if(ch <= 31)
            ch = readByte();
        // readByte is signed, so bytes 0x80 and above are negative and also end the string.
        while(ch > 31)
        {
            strBuf.append((char)ch);
            try
            {
                ch = readByte();
            }
            catch(EOFException e)
            {
                // Running out of data inside the loop returns what was read so far, whereas end of
                // file on either of the first two reads throws.
                break;
            }
        }

        return strBuf.toString();
    }

    RandomAccessFile file;
    String absolutePath;
}
