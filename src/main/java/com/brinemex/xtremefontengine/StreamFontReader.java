/*
 * Adapts a forward-only InputStream to FontReader, adding a position count and random seeking. The
 * stream is wrapped in a BufferedInputStream, which is marked at construction, and then in a
 * DataInputStream. Seeking resets to that mark and reads forward byte by byte. The position is
 * advanced only by read(), both read(byte[]...) forms, readFully(byte[]) and seek. Typed reads
 * such as readByte, readInt, readUnsignedShort, readBytes and readFully(b, off, len) consume bytes
 * without changing it, so getFilePointer counts only bytes taken through those tracking paths.
 */
package com.brinemex.xtremefontengine;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

class StreamFontReader extends FontReader
{
	DataInputStream dataInput;
	BufferedInputStream bufferedInput;
	/**
	 * This is the reader's own byte count; getFilePointer returns it, and hasRemaining compares it
	 * against length.
	 */
	long position;

	public void close() throws IOException
	{
		dataInput.close();
	}

	public long length() throws IOException 
	{
		// This returns the bytes still readable without blocking, not the total size. For a
		// byte-array source of 100 bytes it drops to 90 after 10 bytes are read.
		return dataInput.available();
	}
	
	public boolean hasRemaining() 
	{
		// An IOException is printed and reported as false rather than thrown.
		try {
			return getFilePointer() < length();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
    public int read( byte[] b ) throws IOException
    {
    	int count = 0;
    	count = dataInput.read( b );
    	position += count;
        return count;
    }
    
    public StreamFontReader( InputStream is ) throws IOException
    {
    	bufferedInput = new BufferedInputStream( is );
    	dataInput = new DataInputStream( bufferedInput );
    	position = 0;
    	// The readlimit is the number of bytes available at construction. seek depends on reset
    	// returning to this mark, and reset may throw IOException once reading has gone further
    	// than that limit past the mark.
    	bufferedInput.mark(bufferedInput.available());
    }
    
    public int readOffset( int offSize ) throws IOException
    {
        int value = 0;
        for ( int i = 0; i < offSize; i++ )
        {
            // Reads big-endian: with offSize 3 and bytes 01 02 03 the value grows 0x01, 0x0102,
            // 0x010203 = 66051. An offSize of 0 returns 0.
            value = ( value << 8 ) | readUnsignedByte();
        }
        return value;
    }
    
    public boolean readBoolean() throws IOException
    {
    	return dataInput.readBoolean();
        
    }

    public final String readUTF() throws IOException
    {
		return dataInput.readUTF();
    }
    
    public int readSID() throws IOException
    {
        return readUnsignedShort();
    }
    
    public int read() throws IOException
    {
    	// Incremented before the read, so position also advances when read returns -1 at end of
    	// stream.
    	position += 1;
    	return dataInput.read();
        
    }

    public int read( byte[] b, int off, int len ) throws IOException
    {
    	int count = 0;
    	count = dataInput.read( b, off, len );
    	position += count;
        return count;    	
    }

    public final float readFloat() throws IOException
    {
		return dataInput.readFloat();
    }

    public void setFilePointer( long newPosition ) throws IOException
	{
		seek( newPosition );
	}

    public int readCard16() throws IOException
    {
        return readUnsignedShort();
    }

    public final char readChar() throws IOException
    {
        return dataInput.readChar();
    }

    public final short readShort() throws IOException
    {
        return dataInput.readShort();
    }

    public byte[] readBytes( int length ) throws IOException
    {
        byte[] byteData = new byte[ length ];
        for ( int i = 0; i < length; i++ )
        {
            byteData[ i ] = readByte();
        }
        return byteData;
    }

    public String readString() throws IOException
	{
		int ch = -1;
		StringBuffer sb = new StringBuffer();
		
		// skip one leading control or space character
		ch = readByte();
		// Values 0 to 31 end the string, and because readByte is signed, bytes 0x80 to 0xFF do
		// too. One such byte is skipped only at the start, so bytes 0A 41 42 00 give "AB". An EOF
		// on either of the first reads propagates instead of returning.
		if( ch <= 31 )
		{
			ch = readByte();
		}
		while( ch > 31 )
		{
			sb.append( (char) ch );
			try
			{
				ch = readByte();
			}
			/* EOF is possible at the end of the data; return the string read so far. */
			catch ( EOFException e )
			{
				// End of stream after at least one appended character returns the text gathered so
				// far.
				return sb.toString();
			}
		}
		return sb.toString();
	}
    
    public long getFilePointer() throws IOException
    {
        return position;
    }

    public final long readLong() throws IOException
    {
        return dataInput.readLong();
    }

    public int readCard8() throws IOException
    {
        return readUnsignedByte();
    }

    public final void readFully( byte[] b ) throws IOException
	{
		dataInput.readFully( b );
		position += b.length;
	}
    private String readLineFrom( StreamFontReader input ) throws IOException 
    {
        StringBuffer buffer = new StringBuffer();
        int c = -1;
        boolean eol = false;

        while ( !eol ) 
        {
            switch ( c = input.read() ) 
            {
                case -1:
                case  10:
                    eol = true;
                    break;
                case  13:
                    eol = true;
                    long cur = getFilePointer();
                    if ( input.read() != 10 ) 
                    {
                        input.seek( cur );
                    }
                    break;
                default:
                    buffer.append( ( char ) c );
                    break;
            }
        }

        if ( ( c == -1 ) && ( buffer.length() == 0 ) ) 
        {
            return null;
        }
        return buffer.toString();
    }
    public final int readInt() throws IOException
    	{
    		return dataInput.readInt();
    	}

    public int skipBytes( int n ) throws IOException
    {
        return dataInput.skipBytes( n );
    }
    
    public void seek( long pos ) throws IOException
	{
    	// This restarts from the construction mark, so the cost grows with pos; seek(1000) resets
    	// and then reads 1000 single bytes. Reads past the end return -1 but are still counted.
    	bufferedInput.reset();
    	position = 0;
    	for ( int i = 0; i < pos; i++ )
    	{
    		dataInput.read();
    		position += 1;
    	}
	}

    public final int readUnsignedShort() throws IOException
	{
		return dataInput.readUnsignedShort();
	}
    public final void readFully( byte[] b, int off, int len ) throws IOException
	{
		dataInput.readFully( b, off, len );
	}
    public final String readLine() throws IOException
    {
    	StringBuffer buffer = new StringBuffer();
        int c = -1;
        boolean eol = false;

        while ( !eol ) 
        {
            switch ( c = read() ) 
            {
                case -1:
                case  10:
                    eol = true;
                    break;
                case  13:
                    eol = true;
                    // After a CR one more byte is read to absorb an LF; if it is something else,
                    // seek returns to just after the CR by rereading from the mark. Both "a\r\nb"
                    // and "a\rb" yield "a" then "b".
                    long cur = getFilePointer();
                    if ( read() != 10 ) 
                    {
                        seek( cur );
                    }
                    break;
                default:
                    buffer.append( ( char ) c );
                    break;
            }
        }

        // Null is returned only when end of stream comes before any character. Each byte becomes
        // one char with no charset decoding.
        if ( ( c == -1 ) && ( buffer.length() == 0 ) ) 
        {
            return null;
        }
        return buffer.toString();
    }

    public byte readByte() throws IOException
    {
        return dataInput.readByte();
    }
    
    public final double readDouble() throws IOException
	{
		return dataInput.readDouble();
	}

	public int readOffSize() throws IOException
    {
        return readUnsignedByte();
    }

	public int[] readUnsignedBytes( int length ) throws IOException
    {
        int byteData[] = new int[ length ];
        for ( int i = 0; i < byteData.length; i++ )
        {
            // Reading through read() makes these bytes advance position, unlike readBytes.
            byteData[ i ] = ( read() & 0xff );
        }
        return byteData;
    }

    public long readUnsignedInt() throws IOException
    {
        int ch1 = read();
        int ch2 = read();
        int ch3 = read();
        int ch4 = read();
        // OR-ing the four bytes turns any -1 from end of stream into a negative result.
        if ( ( ch1 | ch2 | ch3 | ch4 ) < 0 )
            throw new EOFException();
        // The long mask keeps the top bit unsigned: bytes FF FF FF FF give 4294967295, and 00 01
        // 00 00 give 65536.
        return ( ch1 << 24 | ch2 << 16 | ch3 << 8 | ch4 ) & 0xffffffffL;
    }

    public final int readUnsignedByte() throws IOException
	{
		return dataInput.readUnsignedByte();
	}
}
