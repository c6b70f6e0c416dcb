/*
 * Declares the reading and writing operations that font parsing performs on a source of font
 * bytes, and every body here does nothing and returns zero, false or null. StreamFontReader
 * overrides the read side over an InputStream. FontFactory.detectFont works only through this
 * type: it calls length, then seek(0) before each format check, and close when no format accepts
 * the data. A subclass that leaves a method unoverridden gets these defaults instead of an
 * exception, so a missing override shows up as zero or null data.
 */
package com.brinemex.xtremefontengine;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * The class is concrete, so it can be instantiated directly; a bare instance reports an empty
 * source for every call.
 */
class FontReader
{
    public void writeBytes( String str ) throws IOException
    {    		
    }
    
    public void writeChars( String str ) throws IOException
    {    		
    }
    
	public void close() throws IOException
	{
		
	}
	
    private void writeBlock( byte[] byteArray, int off, int len ) throws IOException
	{
		
	}
		
	public FileChannel getChannel()
	{
		return null;
	}
	
	public FileDescriptor getFD() throws IOException
	{
		return null;
	}
	
	public void writeByte( int value ) throws IOException
	{
		
	}
	
	/**
	 * The default of 0 still passes the length() >= 0 test in FontFactory.detectFont, so that test
	 * alone does not reject a reader that lacks this override.
	 */
	public long length() throws IOException
	{
		return 0;
	}
	
    public int read() throws IOException
    {
		return 0;
    	
    }

    public void writeChar( int value ) throws IOException
	{
		
	}

    public void write( int b ) throws IOException
	{
		
	}

	public void writeBoolean( boolean value ) throws IOException
	{
		
	}

    public char readChar() throws IOException
    {
        return 0;
    }

    public String readString() throws IOException
	{
        return null;
	}
    
    public int readInt() throws IOException
    {
        return 0;
    }

    public short readShort() throws IOException
    {
        return 0;
    }

    /**
     * StreamFontReader reads offSize bytes big-endian into an int here.
     */
    public int readOffset( int offSize ) throws IOException
    {
        return 0;
    }

    public int readUnsignedShort() throws IOException
    {
        return 0;
    }

    public long readUnsignedInt() throws IOException
    {
        return 0;
    }

    /**
     * The default of false stops any loop conditioned on this method at once when a subclass does
     * not override it.
     */
    public boolean hasRemaining() throws IOException
    {
        return false;
    }
    public String readLine() throws IOException
    {
    	return null;
    }

    public int readCard16() throws IOException
    {
        return 0;
    }

    public void writeFloat( float value ) throws IOException
	{
		
	}

    public int readCard8() throws IOException
    {
        return 0;
    }

    public void writeLong( long value ) throws IOException
	{
		
	}

    public int read( byte[] b, int off, int len ) throws IOException
    {
    	return 0;
    }

    public void writeShort( int value ) throws IOException
	{
		
	}

    public byte[] readBytes( int numberOfBytes ) throws IOException
    {
        return null;
    }

    public void writeInt( int value ) throws IOException
	{
		
	}
	
    public String getAbsoluteFilePath()
	{
		return null;
	}
    
    public float readFloat() throws IOException
    {
    	return 0;
    }

    public long getFilePointer() throws IOException
    {
        return 0;
    }

    public void write( byte[] byteArray ) throws IOException
	{
		
	}

    public void writeUTF( String str ) throws IOException
	{
		
	}

    public int read( byte[] b ) throws IOException
    {
        return 0;
    }
    public boolean readBoolean() throws IOException
    {
    	return false;
        
    }
    
    public int skipBytes( int n ) throws IOException
    {
        return 0;
    }

    public double readDouble() throws IOException
    {
        return 0;
    }

    /**
     * The default ignores the position. detectFont calls seek(0) before every format check, so a
     * subclass must override this for each check to start at the first byte.
     */
    public void seek( long position ) throws IOException
	{
		
	}

    public int readUnsignedByte() throws IOException
    {
        return 0;
    }

    public void readFully( byte[] b ) throws IOException
	{
		
	}

	public void setLength( long newLength ) throws IOException
	{
		
	}
	
    /**
     * StreamFontReader reads this and readCard16 as unsigned 2-byte big-endian values, and
     * readCard8 as one unsigned byte.
     */
    public int readSID() throws IOException
    {
        return 0;
    }
	
    public void readFully( byte[] b, int off, int len ) throws IOException
	{
		
	}

    public void writeDouble( double value ) throws IOException
	{
		
	}
    
    public String readUTF() throws IOException
    {
		return null;
    }

	public void setFilePointer( long newPosition ) throws IOException
	{
		
	}
	
    public int readOffSize() throws IOException
    {
        return 0;
    }

    public void write( byte[] byteArray, int off, int len ) throws IOException
	{
		
	}

    public int[] readUnsignedBytes( int numberOfBytes ) throws IOException
    {
        return null;
    }
    
    public long readLong() throws IOException
	{
		return 0;
	}

    public byte readByte() throws IOException
    {
        return 0;
    }	
}
