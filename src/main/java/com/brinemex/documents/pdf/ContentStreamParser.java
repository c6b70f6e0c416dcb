/*
 * Turns one or more content streams into a single run of characters and splits it into tokens. The
 * streams come from a raw byte array or from a page's content entry; PDFStream entries are
 * decompressed with PDFFilter.decompress only when readChar first reaches them. The read methods
 * all share buffer, position, contentIndex and decodedCount: readChar serves bytes from buffer and
 * calls loadContentStream at each buffer end, so tokens can run on from one stream into the next.
 * readToken returns decoded literal strings, hex strings with white space removed, whole arrays
 * and runs of ordinary characters, and it splits off a known operator that is glued to the text
 * after it. Streams that fail to decompress are reported to the handler and skipped. Two helpers
 * read or skip the raw bytes of an inline image by scanning for marker byte pairs.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.pdf.filters.PDFCCITT4DecodeFilter;
import com.brinemex.documents.pdf.filters.PDFFilter;
import com.brinemex.documents.txt.TXTReaderFormatterSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class ContentStreamParser
{
	public static final char LF = '\n';
	public static final char NUL = '\0';
	public static final char SP = ' ';
	public static final char CR = '\r';

	/**
	 * Bytes of the stream being read; null before the first load and after the last stream has
	 * been used.
	 */
	byte buffer[];
	/**
	 * Index of the next byte in buffer; several methods step it back by one to push a character
	 * back.
	 */
	int position = 0;
	/**
	 * Index in streams of the next entry loadContentStream will load.
	 */
	int contentIndex = 0;
	String systemProperty = null;
	/**
	 * Holds byte[] or PDFStream entries in reading order; it stays null when a constructor returns
	 * early, and isContentsEmpty treats that as empty.
	 */
	ArrayList streams = null;
	ContentStreamHandler exportDevice = null;
	/**
	 * Number of streams already passed to decompress; loadContentStream decompresses only entries
	 * at or beyond this count.
	 */
	int decodedCount = 0;
	
	/**
	 * Clears the read state so that the next readChar loads the first stream again; the streams
	 * list itself is kept.
	 */
	protected void reset()
	{
		contentIndex = 0;
		decodedCount = 0;
		position = 0;
		buffer = null;
	}

	public boolean isContentsEmpty()
	{
		if(streams != null && !streams.isEmpty())
			return false;
		else
			return true;
	}
	
	/**
	 * Returns the next character, turning a CR or LF into one space so that the entries of an
	 * array stay apart. NUL bytes are skipped, and on reaching the end of the buffer the method
	 * starts over with a fresh read.
	 */
	protected char skipWhiteSpacesPreserveBlankSpace() throws IOException, PDFException
	{
		char ch;
		ch = readChar();
		if(ch == CR || ch == LF)
			return SP;
		while(ch == NUL && position <= buffer.length)
		{
			ch = readChar();
			if(buffer == null || position == buffer.length)
				return skipWhiteSpacesPreserveBlankSpace();
		}
		return ch;
	}
	
	protected char skipComments() throws IOException, PDFException
	{
		char ch;
		do
		{
			ch = readChar();
			while(ch != CR && ch != LF && ch != '\uFFFF')
				ch = readChar();
			ch = skipWhiteSpaces();
			for(; ch == CR || ch == LF; ch = readChar());
		} while(ch == '%');
		return ch;
	}	

	/**
	 * Returns the first character that is not a space, CR, LF or NUL; at the end of a buffer it
	 * starts over so the search goes on in the next stream.
	 */
	protected char skipWhiteSpaces() throws IOException, PDFException
	{
		char ch;
		ch = readChar();
		while((ch == SP || ch == CR || ch == LF || ch == NUL) && position <= buffer.length)
		{
			ch = readChar();
			while(buffer != null && position == buffer.length)
			{
				if(ch == SP || ch == CR || ch == LF || ch == NUL)
					return skipWhiteSpaces();
				else
					return ch;
			}
		}
		return ch;
	}	
    
	public ContentStreamParser(byte byteArray[], ContentStreamHandler exportDevice) throws IOException, PDFException
	{
		this.exportDevice = exportDevice;
		systemProperty = System.getProperty(PDFCCITT4DecodeFilter.decodeString(""));
		if(byteArray == null)
			return;
		contentIndex = 0;
		streams = new ArrayList();
		streams.add(byteArray);
	}

	/**
	 * Resolves the page's content entry: for an array it keeps, in order, only the items that
	 * resolve to a PDFStream; for a single stream it keeps that stream; for any other value it
	 * leaves an empty list.
	 */
	public ContentStreamParser(PDFPage page, ContentStreamHandler exportDevice) throws IOException, PDFException
	{
		this.exportDevice = exportDevice;
		systemProperty = System.getProperty(TXTReaderFormatterSettings.decodeText(""));
		if(page == null)
			return;
		contentIndex = 0;

		PDFObject contentsValue = page.dict.getValue(new PDFName(""));
		contentsValue = page.originDoc.reader.resolveReference(contentsValue);
		
		if(contentsValue == null)
			return;
		streams = new ArrayList();
		if(contentsValue instanceof PDFArray)
		{
			PDFArray contentsArray = (PDFArray)contentsValue;
			if(contentsArray != null)
			{
				List list = contentsArray.getList();
				int pos;

				for(pos=0; pos < list.size(); pos++)
				{
					PDFObject item = (PDFObject)list.get(pos);
					item = page.originDoc.reader.resolveReference(item);
					// Null references and objects that are not streams are dropped, so a broken
					// entry does not stop the rest of the page from being read.
					if(item == null || !(item instanceof PDFStream))
						continue;
					streams.add(item);
				}
			}
		}
		else if(contentsValue instanceof PDFStream)
		{
			PDFStream stream = (PDFStream)contentsValue;
			if(stream != null)
				streams.add(stream);
		}
	}

	/**
	 * The page is used only for its reader, which resolves the references in the given array.
	 */
	public ContentStreamParser(PDFArray contentsArray, PDFPage page, ContentStreamHandler exportDevice) throws IOException, PDFException
	{
		this.exportDevice = exportDevice;
		systemProperty = System.getProperty(PDFCCITT4DecodeFilter.decodeString(""));
		if(page == null)
			return;
		if(contentsArray == null || !(contentsArray instanceof PDFArray))
			return;
		contentIndex = 0;
		streams = new ArrayList();
		if(contentsArray != null)
		{
			List list = contentsArray.getList();
			int pos;

			for(pos=0; pos < list.size(); pos++)
			{
				PDFObject item = (PDFObject)list.get(pos);
				item = page.originDoc.reader.resolveReference(item);
				if(item == null || !(item instanceof PDFStream))
					continue;
				streams.add(item);
			}
		}
	}

	public String readToken() throws IOException, PDFException
	{
		StringBuffer token = new StringBuffer();
		boolean bKnown = false;
		char ch = skipWhiteSpaces();
		// Counts bytes that escape and line-break handling read beyond the characters appended;
		// the operator split adds it to the distance it rewinds.
		int cnt = 0;
		while(isCharValid(ch) && position <= buffer.length && !bKnown)
		{
			switch(ch)
			{
			case '%':
				// The character after the comment is checked again by the loop without being
				// appended.
				ch = skipComments();
				continue;

			case '(':
			{
				token.append(ch);
				// nesting depth of parentheses inside the literal string
				int path = 1;
				do
				{
					ch = readChar();
					// An unterminated literal string at the end of the data gives an empty token.
					if(ch == '\uFFFF')
						return "";
					switch(ch)
					{
					case LF:
					case CR:
						// Appends one '\n' for each line-break byte: a CR LF pair reads LF and
						// then the next byte, so it adds two. The byte after the breaks is then
						// pushed back.
						do
						{
							ch = readChar();
							token.append('\n');
						}
						while(ch == CR || ch == LF);
						position--;
						cnt++;
						break;

					case '(':
						path++;
						token.append('(');
						break;

					// The closing parenthesis is appended even at depth zero, so the token keeps
					// both of its delimiters.
					case ')':
						path--;
						token.append(')');
						break;

					// A continue inside this switch jumps to the depth test of the do-while, so
					// escaped parentheses do not change the depth.
					case '\\':
						ch = readChar();
						cnt++;
						switch(ch)
						{
						// An escaped line break continues the line: the breaks are dropped and
						// nothing is appended.
						case LF:
						case CR:
							do
								ch = readChar();
							while(ch == CR || ch == LF);
							position--;
							cnt++;
							continue;

						case '(':
							token.append('(');
							continue;

						case ')':
							token.append(')');
							continue;

						// Reads up to three octal digits: "\101" gives 65, which is 'A'; in "\53)"
						// the non-digit ')' stops the read, 43 gives '+', and ')' is pushed back
						// to be read again.
						case '0': // '0'
						case '1': // '1'
						case '2': // '2'
						case '3': // '3'
						case '4': // '4'
						case '5': // '5'
						case '6': // '6'
						case '7': // '7'
						{
							String num = "";
							do
							{
								num = (new StringBuilder()).append(num).append(ch).toString();
								ch = readChar();
								cnt++;
							}
							while(num.length() < 3 && ch >= '0' && ch <= '7');

							if(num.length() < 3)
								num = (new StringBuilder()).append(num).toString();
							try
							{
								int ascii = Integer.parseInt(num, 8);
								String c = String.valueOf((char)ascii);
								token.append(c);
							}
							catch(NumberFormatException e) 
							{
								throw new PDFException((new StringBuilder()).append(TXTReaderFormatterSettings.decodeText("")).append(e.getMessage()).toString());
							}
							position--;
							cnt--;
							continue;
						}

						case '\\':
							token.append('\\');
							continue;

						case 'b':
							token.append('\b');
							continue;

						case 'f':
							token.append('\f');
							continue;

						case 'n':
							token.append('\n');
							continue;

						case 'r':
							token.append('\r');
							continue;

						case 't':
							token.append('\t');
							continue;

						// For any other escaped character the backslash is dropped and the
						// character itself is kept.
						default:
							token.append(ch);
							continue;
						}

					default:
						token.append(ch);
						break;
					}
				}
				while(path > 0);
				bKnown = true;
				break;
			}

			// Copies up to and including the first '>', dropping white space, so "<48 65>" becomes
			// "<4865>".
			case '<':
				for(; ch != '>' && ch != '\uFFFF'; ch = readChar())
				{
					if(ch != SP && ch != CR && ch != LF && ch != NUL)
						token.append(ch);
				}
				token.append(ch);
				bKnown = true;
				break;
				
			// If characters were already collected, '[' is pushed back and they are returned
			// first; otherwise the whole array up to ']' becomes one token.
			case '[':
				if(token.length() > 0)
				{
					position--;
					return token.toString();
				}
				token.append(ch);
				while(ch != ']' && ch != '\uFFFF')
				{
					ch = skipWhiteSpacesPreserveBlankSpace();
					// Outside a string, only an escaped backslash, n, r, b or t keeps its letter,
					// without the backslash; other escaped characters are dropped.
					if(ch == '\\')
					{
						ch = readChar();
						switch(ch)
						{
						case '\\':
						case 'n':
						case 'r':
						case 'b':
						case 't':
							token.append(ch);
							break;
						}
						continue;
					}
					if(ch == '(')
					{
						token.append(ch);
						for(ch = readChar(); ch != ')' && ch != '\uFFFF'; ch = readChar())
						{
							// Inside a string in an array, escaped parentheses, an escaped
							// backslash and unknown escapes are replaced with text from the decode
							// calls. Escaped line breaks are dropped, and unescaped CR or LF bytes
							// are not copied.
							if(ch == '\\')
							{
								ch = readChar();
								switch(ch)
								{
								case '(':
									token.append(TXTReaderFormatterSettings.decodeText(""));
									break;

								case ')':
									token.append(PDFCCITT4DecodeFilter.decodeString(""));
									break;

								case CR: // '\r'
								case LF: // '\n'
									break;

								case 'n':
									token.append('\n');
									break;

								case 'r':
									token.append('\r');
									break;

								case 't':
									token.append('\t');
									break;

								case 'b':
									token.append('\b');
									break;

								case 'f':
									token.append('\f');
									break;

								case '\\':
									token.append(PDFCCITT4DecodeFilter.decodeString(""));
									break;
								
								default:
									token.append(TXTReaderFormatterSettings.decodeText("") + ch);
									break;
								}
							} else
							if(ch != CR && ch != LF)
								token.append(ch);
						}

						token.append(ch);
						continue;
					}
					if(ch != ']')
						token.append(ch);
				}

				token.append(ch);
				bKnown = true;
				break;

			default:
				token.append(ch);
				break;
			}

			// A completed string, hex string or array, or the end of the data, goes back to the
			// loop test, which then ends the loop.
			if(bKnown || ch == '\uFFFF')
				continue;
			// The end of the current buffer also ends the token, so a stream boundary separates
			// tokens.
			if(position == buffer.length) 
				return token.toString();
			ch = readChar();
			// A comment right after a token character is skipped to its line break, and the byte
			// after the break is taken instead.
			if(ch == '%')
			{
				for(; ch != CR && ch != LF && ch != '\uFFFF'; ch = readChar());
				ch = readChar();
			}
			// A '/' starts a name, so it ends the current token and is pushed back: "/F1/F2" gives
			// "/F1" and then "/F2".
			if(ch == '/' && token.length() > 0)
			{
				position--;
				break;
			}
		}

		// An operator may be glued to the following characters; split off the longest known operator prefix
		if(token.length() > 1 && Character.isLetter(token.charAt(0)))
		{
			String stringBuffer = token.toString();
			if(ContentStreamOperators.getOperatorVal(stringBuffer) != -1)
				return stringBuffer;
			String str3 = null;
			String str2 = null;
			String str1 = null;
			// Tries the three-, two- and one-character prefixes in that order and rewinds position
			// by the leftover length plus cnt. For "Tjabc", if only the two-character prefix is
			// known, position moves back 3 and "abc" is read by the next call.
			if(stringBuffer.length() > 3)
			{
				str3 = stringBuffer.substring(0, 3);
				str2 = stringBuffer.substring(0, 2);
				str1 = String.valueOf(stringBuffer.charAt(0));
				if(ContentStreamOperators.getOperatorVal(str3) != -1)
				{
					int difference = stringBuffer.length() - 3;
					difference += cnt;
					position -= difference;
					cnt = 0;
					return str3;
				}
				if(ContentStreamOperators.getOperatorVal(str2) != -1)
				{
					int difference = stringBuffer.length() - 2;
					difference += cnt;
					position -= difference;
					cnt = 0;
					return str2;
				}
				if(ContentStreamOperators.getOperatorVal(str1) != -1)
				{
					int difference = stringBuffer.length() - 1;
					difference += cnt;
					position -= difference;
					cnt = 0;
					return str1;
				}
			}
			else if(stringBuffer.length() > 2)
			{
				str2 = stringBuffer.substring(0, 2);
				str1 = String.valueOf(stringBuffer.charAt(0));
				if(ContentStreamOperators.getOperatorVal(str2) != -1)
				{
					int difference = stringBuffer.length() - 2;
					difference += cnt;
					position -= difference;
					cnt = 0;
					return str2;
				}
				if(ContentStreamOperators.getOperatorVal(str1) != -1)
				{
					int difference = stringBuffer.length() - 1;
					difference += cnt;
					position -= difference;
					cnt = 0;
					return str1;
				}
			}
			else
			{
				str1 = String.valueOf(stringBuffer.charAt(0));
				if(ContentStreamOperators.getOperatorVal(str1) != -1)
				{
					int difference = stringBuffer.length() - 1;
					difference += cnt;
					position -= difference;
					cnt = 0;
					return str1;
				}
			}
		}
		return token.toString();
	}

	protected char readChar() throws IOException, PDFException
	{
		if(buffer == null || position >= buffer.length)
		{
			loadContentStream();
			if(buffer == null)
				return '\uFFFF';
		}
		char ch;
		if(position != buffer.length)
		{
			byte b = buffer[position];
			ch = (char)(b & 255);
			position++;
			return ch;
		} else
		{
			return SP;
		}
	}
    
	/**
	 * Loads streams[contentIndex] into buffer and then advances contentIndex and resets position.
	 * PDFStream entries are decompressed, and those that turn out empty or throw
	 * PDFBadFileException are skipped; byte[] entries are used as they are.
	 */
	protected void loadContentStream() throws IOException, PDFException
	{
		if (streams == null || streams.size() == 0 || streams.size() <= contentIndex)
		{
			buffer = null;
			return;
		}
		
		Object obj = streams.get(contentIndex);
		PDFStream stream = null;
		
		if (obj instanceof PDFStream)
		{
			stream = (PDFStream)streams.get(contentIndex);
			if(stream != null)
			{
				while(contentIndex < streams.size()) 
				{
					if(contentIndex >= decodedCount)
					{
						try
						{
							PDFFilter.decompress(stream);
							decodedCount++;
							// Only a non-empty result ends the search; an empty stream moves on to
							// the next entry.
							if(stream.streamBuffer.limit() != 0)
								break;
							contentIndex++;
							if(contentIndex < streams.size())
							{
								stream = (PDFStream)streams.get(contentIndex);
								continue;
							}
							buffer = null;
							return;
						}
						catch(PDFBadFileException pe)
						{
							// The handler is told of the bad stream, and both counters move past
							// it so that it is not decoded again.
							exportDevice.sendRenderError(pe);
							contentIndex++;
							decodedCount++;
							if(contentIndex < streams.size())
							{
								stream = (PDFStream)streams.get(contentIndex);
								continue;
							}
							buffer = null;
							return;
						}
					}
				}
				// Copies the decompressed bytes from offset 0 up to the limit into a new array.
				buffer = new byte[stream.streamBuffer.limit()];
				stream.streamBuffer.position(0);
				stream.streamBuffer.get(buffer, 0, stream.streamBuffer.limit());
			}
		}
		else if (obj instanceof byte[]) 
		{
			// Raw byte arrays are used as they are, without being decompressed or copied.
			buffer = (byte[])obj;
		}
		
		contentIndex++;
		position = 0;
	}

	protected boolean isCharValid(char ch)
	{
		if(ch == NUL || ch == LF || ch == CR || ch == SP || ch == '\uFFFF')
			return false;
		return true;
	}

	/**
	 * Collects raw image bytes after a prefix. A first scan looks for a byte pair that starts with
	 * 'I', and a second looks for a pair that starts with 'E' and is followed by white space. The
	 * bytes between them, with trailing white space removed, are written after a length header and
	 * a separator. Returns null when the end marker is not matched.
	 */
	protected byte[] getInlineImageBytes()throws IOException, PDFException
	{
		ByteArrayOutputStream destStream = new ByteArrayOutputStream();
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		byte[] inlineImageBytes = null;
		byte[] inlineImagePrefix = PDFCCITT4DecodeFilter.decodeString("").getBytes();
		byte[] inlineImage = TXTReaderFormatterSettings.decodeText("").getBytes();
		byte[] inlineImageSuffix = "".getBytes();

		byteBuffer.write(inlineImagePrefix, 0, inlineImagePrefix.length);
		char ch = '0';
		ch = readChar();
		// Copies the raw byte just read rather than the converted character.
		byteBuffer.write(buffer[position-1]);
		char ch2 = '0';
		String endToken = "";
		int start = 0;
		int end = 0;
		searchStart:
		for(; !endToken.equals("") || end - 1 != start; endToken = (new StringBuilder()).append(ch).append(ch2).toString())
		{
			ch = '0';
			while(ch != 'I') 
			{
				ch = readChar();
				byteBuffer.write(buffer[position-1]);
				start = position - 1;
				if(ch == '\uFFFF' || position == buffer.length)
				{
					break searchStart;
				}
			}

			ch2 = readChar();
			byteBuffer.write(buffer[position-1]);
			end = position - 1;
			if(ch2 == '\uFFFF' || position == buffer.length)
			{
				break;
			}
		}
		if(endToken.equals(""))
		{
			inlineImageBytes = byteBuffer.toByteArray();
			destStream.write(inlineImageBytes, 0, inlineImageBytes.length - 2);
			byteBuffer.reset();
		}
		
		ch = readChar();
		// A single space after the start marker is not treated as image data.
		if(buffer[position - 1] != SP)
		{
			byteBuffer.write(buffer[position-1]);
		}

		ch2 = '0';
		endToken = "";
		start = 0;
		end = 0;
		searchEnd:
		while(!endToken.equals("") || end - 1 != start || buffer[position] != SP && buffer[position] != LF && buffer[position] != CR)
		{
			ch = '0';
			while(ch != 'E') 
			{
				ch = readChar();
				byteBuffer.write(buffer[position-1]);
				start = position - 1;
				if(ch == '\uFFFF' || position == buffer.length)
				{
					break searchEnd;
				}
			}

			ch2 = readChar();
			byteBuffer.write(buffer[position-1]);
			end = position - 1;
			if(ch2 == '\uFFFF' || position == buffer.length)
			{
				endToken = (new StringBuilder()).append(ch).append(ch2).toString();
				break;
			} 
			endToken = (new StringBuilder()).append(ch).append(ch2).toString();
			if(endToken.equals(""))
			{
				char preToken;
				byte b = buffer[start - 1];
				preToken = (char)(b & 255);
				char postToken;
				b = buffer[end + 1];
				postToken = (char)(b & 255);
				// the end marker only counts when it is followed by white space
				if(postToken != SP && postToken != LF && postToken != CR)
				{
					endToken = "";
				}
			}
		}
		// Drops the two marker bytes and one space, LF or CR before them, or a CR LF or LF CR
		// pair: with 10 collected bytes ending in CR, LF and the two marker bytes, size is 6.
		if(endToken.equals(""))
		{
			byte[] imageBytes = byteBuffer.toByteArray();
			int size = imageBytes.length - 2;
			if(imageBytes[imageBytes.length - 3] == SP)
				size = imageBytes.length - 3;
			else
			if(imageBytes[imageBytes.length - 3] == LF)
			{
				size = imageBytes.length - 3;
				if(imageBytes[imageBytes.length - 4] == CR)
					size = imageBytes.length - 4;
			}
			else
			if(imageBytes[imageBytes.length - 3] == CR)
			{
				size = imageBytes.length - 3;
				if(imageBytes[imageBytes.length - 4] == LF)
						size = imageBytes.length - 4;
			}
			// The header is the decoded text followed by size written in decimal.
			String lenString = (new StringBuilder()).append(PDFCCITT4DecodeFilter.decodeString("")).append(String.valueOf(size)).toString();
			byte[] imageLength = lenString.getBytes();
			destStream.write(imageLength, 0, imageLength.length);
			destStream.write(inlineImage, 0, inlineImage.length);
			destStream.write(imageBytes, 0, size);
			destStream.write(inlineImageSuffix, 0, inlineImageSuffix.length);
			inlineImageBytes = destStream.toByteArray();
			byteBuffer.close();
			return inlineImageBytes;
		}
		else
		{
			byteBuffer.close();
			return null;
		}
	}

	/**
	 * Moves position past inline image data by reading until an 'E' and the byte after it,
	 * recording their indices in start and end. It returns once the data or the current buffer
	 * ends.
	 */
	public void skipInlineImageBytes()throws IOException, PDFException
	{
		char firstCh = '0';
		firstCh = readChar();
		char ch2 = '0';
		int start = 0;
		int end = 0;
		for(String endToken = ""; !endToken.equals("") || end - 1 != start; endToken = (new StringBuilder()).append(firstCh).append(ch2).toString())
		{
			firstCh = '0';
			while(firstCh != 'E') 
			{
				firstCh = readChar();
				start = position - 1;
				if(firstCh == '\uFFFF' || position == buffer.length)
				{
					return;
				}
			}

			ch2 = readChar();
			end = position - 1;
			if(ch2 == '\uFFFF' || position == buffer.length)
			{
				break;
			}
		}
	}
}
