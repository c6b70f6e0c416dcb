/*
 * Rebuilds a PDF cross-reference table by scanning the whole stream for "number generation obj"
 * lines and recording where each one starts. readByte counts consumed bytes in position.
 * rewindToMark steps back a byte by returning to the constructor's mark and skipping forward.
 * constructXRefTable fills the caller's vectors, then resets the stream even when it fails.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.word.parser.NumberParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

class XRefTableReconstructor
{

	private long[] byteOffset = new long[4];
	private long[] generation = new long[4];
	private int position;
	private int streamLength;
	
	private int parseObjectNumber(String number)
	{
		try
		{
			int objectNumber = Integer.parseInt(number);
			// Unparseable numbers and numbers at or beyond the stream length give -1, so the
			// arrays never grow past streamLength entries.
			return objectNumber < streamLength ? objectNumber : -1;
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}
	private long[] resizeArray(long[] arr, int size)
	{
		long [] newarr = new long[size];
		// Old entries are copied over; the new slots start at zero.
		System.arraycopy(arr,0,newarr,0,arr.length);
		return newarr;
	}
	
	private void skipLine() throws IOException
	{
		
		while((char)currentchar != '\r' && (char)currentchar != '\n')
		{
			currentchar = readByte();
			if(currentchar == -1)
			{
			
				return;
			}
		}
		if((char)currentchar != '\n')
			rewindToMark();
		currentchar = readByte();
		if(currentchar == -1)
		{
			
			return;
		}
		if((char)currentchar != '\n')
			rewindToMark();
	}
	
	/**
	 * Steps back one byte. Because the stream cannot unread, this returns to the mark, re-marks
	 * it, and skips the reduced position. It loops because skip may skip fewer bytes than asked.
	 */
	private void rewindToMark() throws IOException
	{
		stream.reset ();
		stream.mark (stream.available ());
		position--;
		
		long bytesToSkip = position;
		long skippedBytes = stream.skip (bytesToSkip);
		while (skippedBytes < bytesToSkip)
		{
			bytesToSkip -= skippedBytes;
			skippedBytes = stream.skip (bytesToSkip);
		}
	}
	private int currentchar;
	private InputStream stream;
	private int readByte() throws IOException
	{
		
		int number = -1;
			// A read happens only when available reports a byte. position advances only for real
			// bytes, so it always equals the index of the next byte.
			if (stream.available () >= 1)
			{	
				number = stream.read();
			}
			if (number != -1)
			{
				position++;
			}
			return number;
	}
	private void skipWhitespace() throws IOException
	{
		
		while (Character.isWhitespace ((char) currentchar))
		{
			currentchar = readByte ();
			if (currentchar == -1)
				return;
		}
	}
	
	public volatile boolean  isXRefTableReConstructed;
	public void constructXRefTable(Vector byteOffset1, Vector generation1) throws IOException
	{	
		try
		{
			this.position = 0;
			// Holds the characters allowed to follow the token for a match to count.
			String charSet=NumberParser.xorDecode("");
			do
			{
				long byteOffset = 0;
				boolean eofReached = false;
				boolean checkNumber = false;
				String number = "";
				String token = "";
				String numberRead = "";
				currentchar = readByte ();
				if(currentchar == -1)
					break;
				skipWhitespace ();
				// Check for byte Offset
				while (Character.isDigit ((char) currentchar))
				{
					number += (String.valueOf ((char) currentchar));
					if (!checkNumber)
					{
						checkNumber = true;
						// position has already moved past this digit, so position-1 is the offset
						// of the line's first digit. For example, a digit read at byte 120 leaves
						// position at 121, giving offset 120.
						byteOffset = this.position-1;
					}
					currentchar = readByte ();
					if (currentchar == -1)
					{
						eofReached = true;
						break;
					}
				}
				// Break while if end of stream has reached.
				if (eofReached)
				{
					eofReached = false;
					break;
				}
				boolean  isByteOffsetChecked = Character.isWhitespace ((char) currentchar);

				if (!isByteOffsetChecked)
				{
					skipLine ();
					number = "";
					continue;
				}
				skipWhitespace ();

				// Check for generation Number
				if (isByteOffsetChecked)
				{
					do 
					{
						if (!Character.isDigit ((char) currentchar))
							break;
						numberRead += (String.valueOf ((char) currentchar));
						currentchar = readByte ();
					} while (currentchar != -1);
				}
		
				boolean  isGenerationChecked = Character.isWhitespace ((char) currentchar);
				if (!isGenerationChecked)
				{
					skipLine ();
					numberRead = "";
					continue;
				}
				skipWhitespace ();

				// Check for token Read
				if (isByteOffsetChecked && isGenerationChecked)
				{
					while (Character.isLetter ((char) currentchar))
					{
						token += (String.valueOf ((char) currentchar));
						currentchar = readByte ();
					
						if (currentchar == -1)
						{
							eofReached = true;
							break;
						}
					}
					if (eofReached)
					{
						eofReached = false;
						break;
					}
				}
				if (charSet.indexOf(new Character((char)currentchar).toString()) != -1)
				{
					// Only the token "obj" records an entry. For example, "12 0 obj" at byte 500
					// stores byteOffset[12]=500 and generation[12]=0, first growing both arrays to
					// 13. A later match for the same number overwrites an earlier one.
					int objectNumber = token.equals ("obj") ? parseObjectNumber (number) : -1;
					if (objectNumber >= 0)
					{
						if(objectNumber >= this.byteOffset.length){
							
							this.byteOffset = resizeArray(this.byteOffset,objectNumber + 1);

							this.generation = resizeArray(this.generation,objectNumber + 1);
						}
						this.byteOffset[objectNumber]= byteOffset;
						this.generation[objectNumber] = Long.parseLong (numberRead);
					}
				}
				skipLine ();
				if (currentchar == -1)
					break;
			}while (true);
			// Entry 0 is always written as offset 0 with generation 65535, and the scanned slot 0
			// is ignored. Numbers never seen stay 0 with generation 0. The output has at least
			// four entries.
			byteOffset1.add(new Long(0L));
			generation1.add(new Long(65535L));
			for(int i = 1; i < this.byteOffset.length; i++){
				byteOffset1.add(new Long(this.byteOffset[i]));
				generation1.add(new Long(this.generation[i]));
			}
			this.isXRefTableReConstructed = true;
		}
		finally{
			try {
				stream.reset();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Creates an instance of the XRefTableReconstructor.
	 * 
	 * @param  fromInputStream InputStream from which the cross-reference table
	 * has to be reconstructed.
	 */
	public XRefTableReconstructor (InputStream fromInputStream) throws IOException
	{
		stream = fromInputStream;
		// Marks the start with the whole available length as the read limit, so that reset and
		// rewindToMark still work after the full stream has been read.
		streamLength = stream.available ();
		stream.mark (streamLength);
	}
}
