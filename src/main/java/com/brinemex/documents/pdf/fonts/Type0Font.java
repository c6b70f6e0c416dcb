/*
 * Builds a composite PDF font, with a CIDFontType2 descendant, from a TrueType font, recording
 * each glyph it uses in a map from glyph code to an int triple {code, width, Unicode value}.
 * updateGlyphList(String) fills that map while turning text into hex glyph codes. getData then
 * writes the font dictionary, the descendant font with its width array, an optional embedded font
 * stream and a ToUnicode CMap, all built from those same entries. If a stream and dictionary were
 * handed in earlier through updateGlyphList(PDFStream, PDFDict), getData first parses that CMap
 * text and width array and restores their glyphs into the map. getDescendantDict must run before
 * getToUnicodeCMAP and prepareWidths, because it builds the sorted snapshot those two read.
 */
package com.brinemex.documents.pdf.fonts;

import com.brinemex.documents.DocumentEvent;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.PageLayoutPropertyEditor;
import com.brinemex.documents.pdf.PDF;
import com.brinemex.documents.pdf.PDFArray;
import com.brinemex.documents.pdf.PDFDict;
import com.brinemex.documents.pdf.PDFException;
import com.brinemex.documents.pdf.PDFInteger;
import com.brinemex.documents.pdf.PDFName;
import com.brinemex.documents.pdf.PDFNull;
import com.brinemex.documents.pdf.PDFStream;
import com.brinemex.documents.pdf.PDFString;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;

final class Type0Font extends PDFTrueTypeFont
{
	/**
	 * Character codes that updateGlyphList tries in order when a character has no metrics of its
	 * own; a character for which none of them yields metrics is left out of the output.
	 */
	static final int fallbackCodes[] = {};

	/**
	 * Sorted snapshot of the values of initialGlyphMap, rebuilt on each getDescendantDict call;
	 * until the first such call it is null.
	 */
	private Object[] glyphEntries;
	/**
	 * Maps a PDFInteger glyph code to int[]{glyph code, width, Unicode value}; the first entry
	 * stored for a code is kept, and later ones are ignored.
	 */
	private Hashtable initialGlyphMap;
	/**
	 * ToUnicode stream from earlier output, stored by updateGlyphList(PDFStream, PDFDict); getData
	 * uses it only when descendantDict is also set.
	 */
	private PDFStream toUnicodeStream;
	private PDFDict descendantDict;

	Type0Font( String path_, int fontIndex_, int subType_, byte fontAttributes_, boolean isSubSetEmbedded_ ) throws IOException, PDFException
	{
		super( path_, fontIndex_, subType_, fontAttributes_, isSubSetEmbedded_ );
		// Every constructor sets the same type and a fresh, empty glyph map, so later calls can
		// put entries without a null check.
		type = 4;
		initialGlyphMap = new Hashtable();
	}

	@Override
	public Object clone()
	{
		// Hashtable.clone is shallow, so the copy gets its own key table, but the int[] entries
		// are still shared with this font.
		Type0Font clone = (Type0Font)super.clone();
		clone.initialGlyphMap = (Hashtable)initialGlyphMap.clone();
		return clone;
	}

	Type0Font( String path_, int fontIndex_, int subType_, int fontAttributes_, byte embeddedType_, boolean removeImageIfNotEmbedded_ ) throws IOException, PDFException
	{
		super( path_, fontIndex_, subType_, fontAttributes_, embeddedType_, removeImageIfNotEmbedded_ );
		type = 4;
		initialGlyphMap = new Hashtable();
	}

	Type0Font( String path_, int fontIndex_, int subType_, int fontAttributes_, byte embeddedType_, long objNum_, boolean isSubSetEmbedded_ ) throws IOException, PDFException
	{
		super( path_, fontIndex_, subType_, fontAttributes_, embeddedType_, objNum_, isSubSetEmbedded_ );
		type = 4;
		initialGlyphMap = new Hashtable();
	}

	Type0Font( String path_, int fontIndex_, int subType_, long objNum_ ) throws IOException, PDFException
	{
		super( path_, fontIndex_, subType_, objNum_ );
		type = 4;
		initialGlyphMap = new Hashtable();
	}

	Type0Font( String path_, int fontIndex_, int subType_, int fontAttributes_, long objNum_ ) throws IOException, PDFException
	{
		super( path_, fontIndex_, subType_, fontAttributes_, objNum_ );
		type = 4;
		initialGlyphMap = new Hashtable();
	}

	Type0Font( String path_, int fontIndex_, int subType_, byte fontAttributes_, long objNum_, boolean isSubSetEmbedded_ ) throws IOException, PDFException
	{
		super( path_, fontIndex_, subType_, fontAttributes_, objNum_, isSubSetEmbedded_ );
		type = 4;
		initialGlyphMap = new Hashtable();
	}

	Type0Font( String path_, int fontIndex_, int subType_ ) throws IOException, PDFException
	{
		super( path_, fontIndex_, subType_ );
		type = 4;
		initialGlyphMap = new Hashtable();
	}

	Type0Font( String path_, int fontIndex_, int subType_, int fontAttributes_ ) throws IOException, PDFException
	{
		super( path_, fontIndex_, subType_, fontAttributes_ );
		type = 4;
		initialGlyphMap = new Hashtable();
	}

	@Override
	public void dispose() throws IOException
	{
		super.dispose();
	}

	/**
	 * Orders entries by glyph code so that prepareWidths can detect runs of consecutive codes and
	 * the ToUnicode CMap can take its first and last codes from the ends of the array. For
	 * example, codes 7, 3, 5 become 3, 5, 7.
	 */
	private void sortGlyphEntries()
	{
		glyphEntries = initialGlyphMap.values().toArray();

		Arrays.sort( glyphEntries, new Comparator()
		{
			@Override
			public int compare( Object obj1_, Object obj2_ )
			{
				int arr1Elt = ((int[])obj1_)[0];
				int arr2Elt = ((int[])obj2_)[0];
				return (arr1Elt < arr2Elt) ? -1 : (arr1Elt == arr2Elt) ? 0 : 1;
			}
		} );

	}
	/**
	 * An embedding type of 0 means nothing is embedded; any other type is passed to the reader
	 * together with the glyph map, so the stream is built from the glyphs recorded so far.
	 */
	@Override
	public PDFStream createStream( byte embeddingType_ ) throws IOException, PDFException
	{
		if( embeddingType_ == 0 )
		{
			return null;
		}
		PDFStream stream = null;
		stream = reader.createStream( embeddingType_, initialGlyphMap );
		return stream;
	}

	private void parseCMapBuffer( HashMap map_, ByteBuffer buffer_ ) throws PDFException
	{
		byte[] arr = null;
		// Only a writable, array-backed buffer has its array used directly; any other buffer is
		// copied byte by byte with absolute gets, which leaves its position untouched.
		if((buffer_.hasArray()) && (!buffer_.isReadOnly()))
		{
			arr = buffer_.array();
		}
		else
		{
			// Bytes are read from index 0 up to capacity, regardless of the buffer's position or
			// limit.
			arr = new byte[buffer_.capacity()];
			for(int i = 0; i < buffer_.capacity(); i++)
			{
				arr[i] = buffer_.get( i );
			}
		}
		
		ByteArrayInputStream bais = new ByteArrayInputStream( arr );
		parseCMapStream( bais, map_ );
	}
	/**
	 * Calls sortGlyphEntries first, so it refreshes the snapshot used by prepareWidths here and by
	 * a later getToUnicodeCMAP call. The width array is added only when at least one glyph has a
	 * width other than 1000.
	 */
	public synchronized PDFDict getDescendantDict()
	{
		sortGlyphEntries();

		HashMap dict = new HashMap();
		dict.put( new PDFName( "Type" ), new PDFName( "Font" ) );
		dict.put( new PDFName( "Subtype" ), new PDFName( "CIDFontType2" ) );
		dict.put( new PDFName( "BaseFont" ), new PDFName( getBaseFontName() ) );

		dict.put( new PDFName( "" ), new PDFName( DocumentEvent.decodeString("") ) );

		HashMap dict2 = new HashMap();
		dict2.put( new PDFName( PageLayoutPropertyEditor.decodeString("") ), PDFInteger.DUMMY );
		dict2.put( new PDFName( DocumentEvent.decodeString("") ), new PDFString( PageLayoutPropertyEditor.decodeString("") ) );
		dict2.put( new PDFName( DocumentEvent.decodeString("") ), new PDFString( PageLayoutPropertyEditor.decodeString("") ) );
		dict.put( new PDFName( "CIDSystemInfo" ), new PDFDict( dict2 ) );

		dict.put( new PDFName( "" ), new PDFInteger( 1000 ) );

		ArrayList widths = prepareWidths();
		if( widths.size() != 0 )
		{
			PDFArray array = new PDFArray( widths );
			dict.put( new PDFName( "" ), array );
		}

		PDFDict desc_dict = new PDFDict( dict );
		return desc_dict;
	}

	/**
	 * Returns null when no glyphs are recorded. It reads glyphEntries, so getDescendantDict must
	 * have run beforehand.
	 */
	public synchronized PDFStream getToUnicodeCMAP()
	{
		StringBuffer stream = null;

		if( glyphEntries.length != 0 )
		{
				stream = new StringBuffer( DocumentEvent.decodeString("") );
				// The header carries the lowest and highest glyph codes, taken from the ends of
				// the sorted snapshot.
				stream.append( formatHexCode( ((int[])glyphEntries[0])[0] ) )
							.append( formatHexCode( ((int[])glyphEntries[glyphEntries.length -1])[0] ) )
							.append( PageLayoutPropertyEditor.decodeString("") ).append( DocumentEvent.decodeString("") );

				// Entries are written in blocks of at most 100, each block preceded by its own
				// count. For example, 250 entries give blocks of 100, 100 and 50, and a separator
				// is written before each block after the first.
				int charsLeft = 0, totalChars = glyphEntries.length;
				for( int j = 0; j < totalChars; j++ )
				{
					if( charsLeft == 0 )
					{
						if( j != 0 )
						{
							stream.append( PageLayoutPropertyEditor.decodeString("") );
						}
						charsLeft = Math.min( 100, totalChars -j );
						stream = stream.append( charsLeft ).append( DocumentEvent.decodeString("") );
					}
					--charsLeft;

					int[] glyphInfo = (int[])glyphEntries[j];

					String code = formatHexCode( glyphInfo[0] );	//glyphCode
					// Each entry writes the glyph code twice and then its Unicode value, forming a
					// range that starts and ends on the same code.
					stream = stream.append( code ).append( code ).append( formatHexCode( glyphInfo[2] ) ).append( PageLayoutPropertyEditor.decodeString("") );
				}
				stream.append( DocumentEvent.decodeString("") );

			// String.getBytes with no argument uses the platform default charset, which is enough
			// here because the CMap text is built from hex digits and fixed keywords.
			byte[] data = stream.toString().getBytes();
			PDFDict dict = new PDFDict( new HashMap() );

			return new PDFStream( dict, ByteBuffer.wrap( data ) );
		}
		return null;
	}

	@Override
	public void getData( HashMap map_ ) throws IOException, PDFException
	{
		map_.put( new PDFName( "Subtype" ), new PDFName( "Type0" ) );
		map_.put( new PDFName( "BaseFont" ), new PDFName( getBaseFontName() ) );
		map_.put( new PDFName( "Encoding" ), new PDFName( DocumentEvent.decodeString("") ) );

		// Restoring runs only when both the earlier stream and the earlier dictionary were
		// supplied. Glyphs already in the map keep their own widths and Unicode values.
		if( toUnicodeStream != null && descendantDict != null )
		{
			//build HashMap from toUnicode stream
			HashMap tableMap = new HashMap();
			// tableMap maps an Integer glyph code to either an Integer Unicode value or an int[]
			// of several values; only the first element of an array is used below.
			parseCMapBuffer( tableMap, toUnicodeStream.getBuffer() );

			PDFArray widths = (PDFArray)(descendantDict.getMap()).get( new PDFName( "" ) );
			PDFArray subArray;
			PDFInteger intValue, intObj;
			int startCode, width;
			if( widths != null )
			{
				// The width array alternates a start code and a sub-array of widths for
				// consecutive codes. The index j is advanced once to reach the sub-array and once
				// more at the end of the loop to reach the next start code. For example, 10 [500
				// 600] restores code 10 with width 500 and code 11 with width 600.
				for( int j = 0; j < widths.getList().size(); )
				{
					intObj = (PDFInteger)widths.getList().get( j );
					startCode = intObj.getInt();
					subArray = (PDFArray)widths.getList().get( ++j );

					int[] widthArr = new int[subArray.getList().size()];
					for( int i = 0; i < widthArr.length; i++ )
					{
						intValue = (PDFInteger)subArray.getList().get( i );
						widthArr[i] = intValue.getInt();

						PDFInteger glyphCode = new PDFInteger( startCode );
						int[] arr = (int[])initialGlyphMap.get( glyphCode );
						if( arr == null )
						{
							Object unicode = tableMap.get( new Integer( startCode ) );
							// A code that has a width but no ToUnicode entry gets the Unicode
							// value 0.
							int[] uniArr = new int[]{startCode, widthArr[i], unicode instanceof int[] ? ((int[])unicode)[0] : unicode == null ? 0 : ((Integer)unicode).intValue() };

							initialGlyphMap.put( glyphCode, uniArr );
						}
						++startCode;
					}
					++j;
				}
			}
			// the glyphs of the default width 1000 are only in the ToUnicode map
			for( Object code : tableMap.keySet() )
			{
				PDFInteger glyphCode = new PDFInteger( ((Integer)code).intValue() );
				Object unicode = tableMap.get( code );
				if( initialGlyphMap.get( glyphCode ) == null )
				{
					initialGlyphMap.put( glyphCode, new int[]{glyphCode.getInt(), 1000, unicode instanceof int[] ? ((int[])unicode)[0] : ((Integer)unicode).intValue() } );
				}
			}
		}

		// This local holds the newly built descendant dictionary, which includes the restored
		// glyphs; the field of the same name is used only for the restore step above.
		PDFDict descendantDict = getDescendantDict();
		if( descendantDict != null )
		{
			map_.put( new PDFName( "DescendantFonts" ), descendantDict );
			// When the font is embedded, the descendant dictionary gets both the font stream and
			// the descriptor; otherwise it gets only the descriptor. In both cases the
			// descriptor's FontName is set to the base font name.
			PDFStream fontDesc = createStream( getEmbedType() );
			if( fontDesc != null )
			{
				PDFDict fontDict = getFontDescriptor();
				(fontDict.getMap()).put( new PDFName( "FontName" ), new PDFName( getBaseFontName() ) );

				(descendantDict.getMap()).put( new PDFName( "Rubicon_Embedded" ), fontDesc );
				(descendantDict.getMap()).put( new PDFName( "FontDescriptor" ), fontDict );
			}
			else
			{
				PDFDict fontDict = getFontDescriptor();
				(fontDict.getMap()).put( new PDFName( "FontName" ), new PDFName( getBaseFontName() ) );

				(descendantDict.getMap()).put( new PDFName( "FontDescriptor" ), fontDict );
			}
		}

		// This must come after getDescendantDict, which rebuilt the sorted snapshot this method
		// reads.
		PDFStream toUnicodeStream = getToUnicodeCMAP();
		if( toUnicodeStream != null )
		{
			map_.put( new PDFName( "ToUnicode" ), toUnicodeStream );
		}
	}

	/**
	 * Parses one entry line of the form "source destination". Hex tokens have their first and last
	 * characters stripped and are parsed in base 16; other tokens are parsed as decimal. Any parse
	 * or tokenizer error becomes a PDFException.
	 */
	private void parseBfChar( String token_, HashMap map_ ) throws PDFException
	{
		try
		{
			StringTokenizer tok = new StringTokenizer( token_ );
			int glyphCode = 0, unicode = 0;
	
			String tokenStr = tok.nextToken();
			if( tokenStr.startsWith( PageLayoutPropertyEditor.decodeString("") ) )
			{
				tokenStr = tokenStr.substring( 1, tokenStr.length() -1 );
	
				glyphCode = Integer.parseInt( tokenStr, 16 );
			}
			else
			{
				glyphCode = Integer.parseInt( tokenStr );
			}
	
			tokenStr = tok.nextToken();
			if( tokenStr.startsWith( DocumentEvent.decodeString("") ) )
			{
				tokenStr = tokenStr.substring( 1, tokenStr.length() -1 );
				// A destination with more than four hex digits is split into four-digit chunks and
				// stored as an int[]. For example, 00660069 becomes [0x66, 0x69].
				if( tokenStr.length() > 4 )
				{
					ArrayList hexList = splitHexChunks( tokenStr );

					int[] arr = new int[hexList.size()];
					for( int j = 0; j < hexList.size(); j++ )
					{
						tokenStr = (String)hexList.get( j );
						arr[j] = Integer.parseInt( tokenStr, 16 );
					}
					map_.put( new Integer( glyphCode ), arr );
				}
				else
				{
					unicode = Integer.parseInt( tokenStr, 16 );
					map_.put( new Integer( glyphCode ), new Integer( unicode ) );
				}
			}
			else
			{
				unicode = Integer.parseInt( tokenStr );
				map_.put( new Integer( glyphCode ), new Integer( unicode ) );
			}
		}
		catch( Exception e )
		{
			throw new PDFException( ExceptionMessages.getString( PageLayoutPropertyEditor.decodeString("") ) );
		}
	}

	/**
	 * Parses one range line made of a start code, an end code and either a single destination or a
	 * list of destinations. Any parse or tokenizer error becomes a PDFException.
	 */
	private void parseBfRange( String token_, HashMap map_ ) throws PDFException
	{
		try
		{
			StringTokenizer tok = new StringTokenizer( token_ );
			int startCode = 0, endCode = 0, unicode = 0;
			String tokenStr;
	
			tokenStr = tok.nextToken();//start code
			if( tokenStr.startsWith( PageLayoutPropertyEditor.decodeString("") ) )
			{
				tokenStr = tokenStr.substring( 1, tokenStr.length() -1 );
				startCode = Integer.parseInt( tokenStr, 16 );
			}
			else
			{
				startCode = Integer.parseInt( tokenStr );
			}
	
			tokenStr = tok.nextToken();//end code
			if( tokenStr.startsWith( DocumentEvent.decodeString("") ) )
			{
				tokenStr = tokenStr.substring( 1, tokenStr.length() -1 );
				endCode = Integer.parseInt( tokenStr, 16 );
			}
			else
			{
				endCode = Integer.parseInt( tokenStr );
			}
	
			tokenStr = tok.nextToken();//start unicode
			ArrayList intArr = null;
			String tokenStr2 = null; 
			if( tokenStr.startsWith( "" ) )
			{
				tokenStr2 = tok.nextToken();//next unicode
				intArr = new ArrayList();
				// Collects list items until the closing token; each item is stored as an Integer,
				// or as an int[] when it has more than four hex digits.
				while( !tokenStr2.startsWith( "" ) )
				{
					if( tokenStr2.startsWith( PageLayoutPropertyEditor.decodeString("") ) )
					{
						tokenStr2 = tokenStr2.substring( 1, tokenStr2.length() -1 );
						if( tokenStr2.length() > 4 )
						{
							ArrayList hexList = splitHexChunks( tokenStr2 );

							int[] arr = new int[hexList.size()];
							for( int j = 0; j < hexList.size(); j++ )
							{
								tokenStr2 = (String)hexList.get( j );
								arr[j] = Integer.parseInt( tokenStr2, 16 );
							}
							intArr.add( arr );
						}
						else
						{
							unicode = Integer.parseInt( tokenStr2, 16 );
							intArr.add( new Integer( unicode ) );
						}
					}
					else
					{
						unicode = Integer.parseInt( tokenStr2 );
						intArr.add( new Integer( unicode ) );
					}
					tokenStr2 = tok.nextToken();
				}
			}
			else
			{
				tokenStr2 = tokenStr;
			}

			if( intArr == null )
			{
				if( tokenStr2.startsWith( DocumentEvent.decodeString("") ) )
				{
					tokenStr2 = tokenStr2.substring( 1, tokenStr2.length() -1 );
					unicode = Integer.parseInt( tokenStr2, 16 );
				}
				else
				{
					unicode = Integer.parseInt( tokenStr2 );
				}
	
				// With a single destination, codes from start to end get consecutive Unicode
				// values. For example, start 0x20, end 0x22 and destination 0x41 give 0x20→0x41,
				// 0x21→0x42 and 0x22→0x43.
				if( startCode == endCode )
				{
					map_.put( new Integer( startCode ), new Integer( unicode ) );
				}
				else
				{
					// The span is computed in long arithmetic so that extreme codes cannot
					// overflow, and ranges wider than 0xFFFF are rejected before the map is
					// filled.
					if( (long)endCode - (long)startCode > 0xFFFF )
					{
						throw new PDFException( ExceptionMessages.getString( PageLayoutPropertyEditor.decodeString("") ) );
					}
					int tempCode = unicode;
					// The loop variable is a long, so an end code of Integer.MAX_VALUE still lets
					// the loop stop.
					for( long i = startCode; i <= endCode; )
					{
						map_.put( new Integer( (int)i++ ), new Integer( tempCode++ ) );
					}
				}
			}
			else
			{
				// With a list, consecutive codes from startCode take the list items in order; the
				// end code is not consulted.
				int code = startCode;
				for( int i = 0; i < intArr.size(); )
				{
					map_.put( new Integer( code++ ), intArr.get( i++ ) );
				}
			}
		}
		catch( Exception e )
		{
			throw new PDFException( ExceptionMessages.getString( PageLayoutPropertyEditor.decodeString("") ) );
		}
	}

	/**
	 * Reads CMap text line by line. A section header's first token is the number of entry lines
	 * that follow, and each of those lines is cleaned and handed to parseBfRange or parseBfChar. A
	 * null stream leaves the map unchanged.
	 */
	private void parseCMapStream( InputStream stream_, HashMap map_ ) throws PDFException
	{
		if( stream_ == null )
		{
			return;
		}

		BufferedReader reader = new BufferedReader( new InputStreamReader( stream_ ) );
		try
		{
			String token = reader.readLine();
			StringTokenizer tok = null;
			int tokIndex = 0;
			while( token != null )
			{
				if( ! token.startsWith( PageLayoutPropertyEditor.decodeString("") ) )
				{
					if( ( token.indexOf( DocumentEvent.decodeString("") ) != -1 ) || ( token.indexOf( PageLayoutPropertyEditor.decodeString("") ) != -1 ) || ( token.indexOf( DocumentEvent.decodeString("") ) != -1 ) )
					{
						tok = new StringTokenizer( token );
						// A line that starts with the excluded prefix does not count as an entry:
						// raising the limit makes the loop read one more line for it.
						int charRangeListLength = Integer.parseInt( tok.nextToken() );
						for( int j = 0; j < charRangeListLength; j++ )
						{
							token = reader.readLine();
							if( token == null )
							{
								throw new PDFException( ExceptionMessages.getString( PageLayoutPropertyEditor.decodeString("") ) );
							}

							if( ! token.startsWith( DocumentEvent.decodeString("") ) )
							{
								// Anything from the comment marker onward is cut off before
								// tokenizing.
								tokIndex = token.indexOf( PageLayoutPropertyEditor.decodeString("") );
								if( tokIndex != -1 )
								{
									token = token.substring( 0, tokIndex );
								}

								// Entries written without spaces between delimited tokens are
								// split so that the tokenizer finds the 3 parts a range needs, or
								// 2 for a single mapping.
								token = insertDelimiterSpaces( token, 3 );

								parseBfRange( token, map_ );
							}
							else
							{
								++charRangeListLength;
							}
						}
					}
					else if( ( token.indexOf( DocumentEvent.decodeString("") ) != -1 ) || ( token.indexOf( PageLayoutPropertyEditor.decodeString("") ) != -1 ) || ( token.indexOf( DocumentEvent.decodeString("") ) != -1 ) )
					{
						tok = new StringTokenizer( token );
						int charMapListLength = Integer.parseInt( tok.nextToken() );
						for( int j = 0; j < charMapListLength; j++ )
						{
							token = reader.readLine();
							if( token == null )
							{
								throw new PDFException( ExceptionMessages.getString( PageLayoutPropertyEditor.decodeString("") ) );
							}

							if( ! token.startsWith( DocumentEvent.decodeString("") ) )
							{
								tokIndex = token.indexOf( PageLayoutPropertyEditor.decodeString("") );
								if( tokIndex != -1 )
								{
									token = token.substring( 0, tokIndex );
								}

								token = insertDelimiterSpaces( token, 2 );

								parseBfChar( token, map_ );
							}
							else
							{
								++charMapListLength;
							}
						}
					}
					else if( token.indexOf( DocumentEvent.decodeString("") ) != -1 )
					{
						// nothing is read from this line
					}
				}
				else if( ( token.indexOf( PageLayoutPropertyEditor.decodeString("") ) != -1 ) && ( token.indexOf( DocumentEvent.decodeString("") ) != -1 ) )
				{
					//map used cmaps for predefined fonts
					tok = new StringTokenizer( token );
					// Only a line with exactly three tokens names a referenced CMap; that CMap is
					// loaded from the classpath and its mappings go into the same map, so this
					// parser can recurse through loadCMapResource.
					if( tok.countTokens() == 3 )
					{
						tok.nextToken();
						tok.nextToken();
						String cMapName = tok.nextToken();

						if( cMapName.startsWith( PageLayoutPropertyEditor.decodeString("") ) )
						{
							cMapName = cMapName.substring( 1, cMapName.length() -1 );
						}
						loadCMapResource( cMapName, map_ );
					}
				}

				token = reader.readLine();
			}

		}
		catch( Exception e )
		{
			// On any failure the map is cleared, including mappings merged from referenced CMaps,
			// so callers never see a partial table.
			map_.clear();
			throw new PDFException( ExceptionMessages.getString( DocumentEvent.decodeString("") ) );
		}
	}




/**
 * Loads a named CMap resource through the class loader of PDF and parses it into map_. A missing
 * resource raises a PDFException with the name appended; PDFExceptions pass through unchanged and
 * other errors are wrapped. The stream is closed in every case.
 */
private void loadCMapResource( String cMapName_, HashMap map_ ) throws PDFException
{
	InputStream stream = null;
	try
	{
		String resourceName = "com/brinemex/documents/pdf/cmaps/" + cMapName_;

		ClassLoader cl = PDF.class.getClassLoader();
		stream = cl.getResourceAsStream( resourceName );

		if( stream == null )
		{
			throw new PDFException( ExceptionMessages.getString( PageLayoutPropertyEditor.decodeString("") ) + DocumentEvent.decodeString("") + cMapName_ );
		}

		parseCMapStream( stream, map_ );
	}
	catch( PDFException e )
	{
		throw e;
	}
	catch( Exception e )
	{
		throw new PDFException( ExceptionMessages.getString( PageLayoutPropertyEditor.decodeString("") ) );
	}
	finally
	{
		try
		{
			if( stream != null )
			{
				stream.close();
			}
		}
		catch( IOException e ){}
	}
}

	/**
	 * Pads hex forms of one to three digits with a prefix chosen by their length; forms with four
	 * or more digits are returned as they are.
	 */
	private String toHexCode( int charCode_ )
	{
		String str = Integer.toHexString( charCode_ );
		switch(str.length())
		{
			case 0:str = "";
				break;
			case 1:str = DocumentEvent.decodeString("") + str;
				break;
			case 2:str = PageLayoutPropertyEditor.decodeString("") + str;
				break;
			case 3:str = "" + str;
		}
		return str;
	}

	/**
	 * When the token count differs from tokenLength_, a separator is inserted before each '<' not
	 * at index 0 and after each '>' not at the end of the string. For example, <0003><0041>
	 * expecting 2 tokens becomes <0003>, a separator, then <0041>.
	 */
	private static String insertDelimiterSpaces( String token_, int tokenLength_ )
	{
		StringTokenizer bfTok = new StringTokenizer( token_ );
		if( bfTok.countTokens() != tokenLength_ )
		{
			StringBuffer tempStr = new StringBuffer();

			int prevIndex = 0;
			int stringIndex = token_.indexOf( '<' );

			while( stringIndex != -1 )
			{
				if( stringIndex != 0 )
				{
					tempStr.append( token_.substring( prevIndex, stringIndex ) ).append( DocumentEvent.decodeString("") );
					prevIndex = stringIndex;
				}
				stringIndex = token_.indexOf( '<', ++stringIndex );
			}

			tempStr.append( token_.substring( prevIndex ) );
			token_ = tempStr.toString();
			prevIndex = 0;
			// StringBuffer.delete clamps the end index to the current length, so passing the
			// capacity empties the buffer.
			tempStr.delete( 0, tempStr.capacity() );

			stringIndex = token_.indexOf( '>' );

			while( stringIndex != -1 )
			{
				// A '>' in the last position closes the string, so the rest is copied without a
				// trailing separator.
				if( stringIndex == (token_.length() -1) )
				{
					tempStr.append( token_.substring( prevIndex ) );
					prevIndex = stringIndex +1;
					break;
				}
				tempStr.append( token_.substring( prevIndex, stringIndex +1 ) ).append( PageLayoutPropertyEditor.decodeString("") );
				prevIndex = stringIndex +1;

				stringIndex = token_.indexOf( '>', stringIndex +1 );
			}

			if( prevIndex < token_.length() )
			{
				tempStr.append( token_.substring( prevIndex ) );
			}

			token_ = tempStr.toString();
		}
		return token_;
	}

	// splits a hex string into chunks of four digits, padding the last one
	private static ArrayList splitHexChunks( String hex_ )
	{
		// Callers pass only strings longer than four digits; a string shorter than four would make
		// the first substring call throw. For example, 00410042 gives 0041 and 0042.
		ArrayList chunks = new ArrayList();
		int start = 0;
		int end = 4;
		String chunk = "";
		do
		{
			chunk = hex_.substring( start, end );
			chunks.add( chunk );
			start += 4;
			end += 4;
		}
		while( start < hex_.length() && end <= hex_.length() );

		// A remainder of fewer than four digits is padded and added as the last chunk.
		if( start < hex_.length() )
		{
			chunk = hex_.substring( start );
			if( chunk.length() < 4 )
			{
				int padCount = 4 - chunk.length();
				for( int i = 0; i < padCount; i++ )
				{
					chunk = chunk + "";
				}
			}
			chunks.add( chunk );
		}
		return chunks;
	}

	/**
	 * Converts text into glyph codes and records any new glyph with its width and the character it
	 * came from. Each code is written as hex text, and those bytes are returned in a named
	 * encoding.
	 */
	@Override
	public synchronized byte[] updateGlyphList( String string_ ) throws IOException, PDFException
	{
		int strLength = string_.length();
		int[] glyphData = null;
		char[] charcodeArr = new char[strLength];//original charcode array

		byte[] byteArr = null;
		StringBuffer stringBuff = new StringBuffer();
		int index = 0;
		char tempChar = '\0';
		int charCode = 0;

		try
		{
			for( int i = 0; i < strLength; i++ )
			{
				tempChar = string_.charAt( i );
				glyphData = reader.getMacOrWinCharMetrics( tempChar );

				// A character with no metrics tries the fallback codes; if none of them has
				// metrics, the character is skipped and writes no bytes.
				if( PDFNull.isNull( glyphData ) == true )
				{
					boolean success = false;
					for( int j = 0; j < fallbackCodes.length; j++ )
					{
						charCode = fallbackCodes[j];
						glyphData = reader.getMacOrWinCharMetrics( charCode );
						if( !PDFNull.isNull( glyphData ) )
						{
							success = true;
							break;
						}
					}
					if( !success )
						continue;
				}

				charCode = glyphData[0];

				PDFInteger intObj = new PDFInteger( charCode );

				// When several characters map to the same glyph, the first one stays as that
				// glyph's Unicode value in the ToUnicode CMap.
				if( !initialGlyphMap.containsKey( intObj ) )
				{
					initialGlyphMap.put( intObj, new int[]{ charCode, glyphData[1], tempChar } );
				}
				charcodeArr[index++] = (char)charCode;

				stringBuff.append( toHexCode( charCode ) );
			}
			String charCodes = stringBuff.toString();
			byteArr = charCodes.getBytes( PageLayoutPropertyEditor.decodeString("") );
		}
		catch( UnsupportedEncodingException e )
		{
			throw new PDFException( ExceptionMessages.getString( DocumentEvent.decodeString("") ) );
		}

		return byteArr;
	}

	/**
	 * Stores an earlier ToUnicode stream and descendant dictionary for getData, which restores
	 * their glyphs on its next call.
	 */
	@Override
	public synchronized void updateGlyphList( PDFStream stream_, PDFDict dict_ )
	{
		toUnicodeStream = stream_;
		descendantDict = dict_;
	}

	/**
	 * Pads on the left by taking 5 minus the digit count characters from a fixed string, then
	 * appends a suffix. A hex form longer than five digits would give a negative end index and
	 * throw.
	 */
	private static String formatHexCode( int code_ )
	{
		String code = Integer.toHexString( code_ );
		return PageLayoutPropertyEditor.decodeString("").substring( 0, 5 -code.length() ) + code + DocumentEvent.decodeString("");
	}

	/**
	 * Builds the width array from the sorted snapshot: each run of consecutive codes becomes a
	 * start code followed by an array of their widths. For example, (3,500), (4,600), (7,700)
	 * gives 3 [500 600] 7 [700].
	 */
	public ArrayList prepareWidths()
	{
		ArrayList widthsArr = new ArrayList();

		ArrayList eltList = new ArrayList();

		int prevCode = -1;
		int[] glGlInfo = null;

		for( int j = 0; j < glyphEntries.length; j++ )
		{
			if( PDFNull.isNull( glyphEntries[j] ) == true )
			{
				continue;
			}

			glGlInfo = (int[])glyphEntries[j];

			// Glyphs of width 1000 are left out and do not update prevCode, so they break a run.
			// For example, (3,500), (4,1000), (5,600) gives 3 [500] 5 [600].
			if( glGlInfo[1] == 1000 )
			{
				continue;
			}

			int currCode = glGlInfo[0];
			if( currCode == prevCode +1 )
			{
				eltList.add( new PDFInteger( glGlInfo[1] ) );//add width
			}
			else
			{
				if( eltList.size() != 0 )
				{
					PDFArray pdfArr = new PDFArray( eltList );
					widthsArr.add( pdfArr );
					eltList = new ArrayList();
				}
				widthsArr.add( new PDFInteger( currCode ) );
				eltList.add( new PDFInteger( glGlInfo[1] ) );
			}
			prevCode = currCode;
		}

		// The last open run is flushed here, because the loop only closes a run when a gap is
		// found.
		if( eltList.size() != 0 )
		{
			PDFArray pdfArr = new PDFArray( eltList );
			widthsArr.add( pdfArr );
		}
		return widthsArr;
	}

}
