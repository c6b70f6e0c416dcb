/*
 * Maps character codes from PDF text strings to Unicode text or glyph names for one font. It
 * combines a per-font differences table (code to PDF name), a glyph-name map loaded once per class
 * from a classpath resource, fixed code tables indexed in step with glyphNames, and an optional
 * code-to-Unicode map. The lookups read fontType, encodingName, differences, unicodeMapEnabled and
 * charCodeToUnicodeMap, which no method here assigns. loadAdobeGlyphList must succeed before any
 * path reaches getAdoebGlypeMappedText, since that method reads the shared map without a null
 * check. Codes move between decimal and an octal-digit form through decToOctal and octToDec.
 */
package com.brinemex.documents.pdf;


import java.awt.Font;
import java.awt.Graphics2D;
import java.nio.ByteBuffer;
import java.util.HashMap;

abstract class FontEncodingBase extends PDFRenderable
{
	boolean pendingFlag = false;

	/**
	 * Returns the argument unchanged when the differences table has no name for it. Otherwise the
	 * name, minus its first character, is looked up in a glyph-name list, and the code at the same
	 * index is converted from octal-digit form by octToDec. A missing name, an unhandled fontType
	 * or a table value of Integer.MIN_VALUE also returns the argument as given.
	 */
	protected int getResolvedCharCode( int octCode ) throws PDFException
	{
		int decCode = 0;
		decCode = octCode;
		// The argument itself is the differences key; no octal conversion happens before this
		// lookup.
		String decoded = getGlyphNameFromDifferences(decCode);
		
		if ( decoded != null )
		{
			// Drops the first character of the PDFName string before matching against the
			// glyph-name lists.
			String rpDecoded = decoded.substring(1);
			
			// Two named encodings use their own paired name and code arrays in EncodingTables.
			// indexOf returns the first equal name, so a name listed twice resolves to its first
			// position.
			if ( encodingName.equalsIgnoreCase(PDFTextFontInfo.decode("") ) )
			{				
				int temp = java.util.Arrays.asList(EncodingTables.glyphNamesA).indexOf(rpDecoded);
				if ( temp == -1 )
					return octCode;
				
				decCode = EncodingTables.codesA[temp];
			}
			else if ( encodingName.equalsIgnoreCase("") )
			{
				int temp = java.util.Arrays.asList(EncodingTables.glyphNamesB).indexOf(rpDecoded);
				if ( temp == -1 )
					return octCode;
				
				decCode = EncodingTables.codesB[temp];
			}
			else
			{
				// Other encodings search the shared glyphNames list and read the code at the same
				// index from a table chosen by fontType. Each of those tables must therefore line
				// up with glyphNames position for position.
				int cod = java.util.Arrays.asList(glyphNames).indexOf(rpDecoded);
				if ( cod == -1 )
					return octCode;
				
				switch ( fontType )
				{
				   case FLAG_TYPE_ZERO:
				   {
					   decCode = standardEncodingCodes[cod];
				   }
				   break;
				   
				   // Both constants are 2, so the OR is 2 and this label matches the same fontType
				   // value as FLAG_TYPE_TWO.
				   case (FLAG_TYPE_ONE | FLAG_TYPE_TWO ):
				   {
					   decCode = symbolicCodes[cod];
				   }
				   break;
				   // For fontType 7 or 6, the font code table is used without a Unicode map and
				   // the symbolic table with one.
				   case FLAG_EXTRA:
	       		   case FLAG_SIX:
	       		   {
	       			   if ( !unicodeMapEnabled )
	       			   {
	       				   decCode = fontCodes[cod];
	       			   }
	       			   else
	       			   {
	       				   decCode = symbolicCodes[cod];
	       			   }
	       		   }
	       		   break;
				   
				   default:
				   {
					   return octCode;
				   }
				}
			}

			// Integer.MIN_VALUE in a table marks a name with no code, so the input code is kept.
			if ( decCode == Integer.MIN_VALUE )
				return octCode;

			// Table entries are octal digits read as decimal, e.g. 101 becomes 65. A stored digit
			// 8 or 9 makes Integer.parseInt throw NumberFormatException.
			decCode = octToDec(decCode);
		}
		
		return decCode;
	}
	
		
	/**
	 * dispose releases this handle only when isFontProcessorFont is true.
	 */
	protected FontFacade fontProcessorFont = null;
	protected boolean isFontProcessorFont = false;


	//flags for font type
	static final int FLAG_TYPE_TWO = 0x0002;
	static final int FLAG_TYPE_ONE = 0x0002;
	static final int FLAG_TYPE_ZERO = 0x0001;

	/**
	 * Several constants share values: FLAG_ONE and FLAG_TYPE_ZERO are 1, and FLAG_FOUR, FLAG_BOLD
	 * and FLAG_NONSYMBOLIC are 4. A switch cannot use two of them as separate labels.
	 */
	static final int FLAG_ONE = 0x0001;
	static final int FLAG_TWO = 0x0002;
	static final int FLAG_THREE = 0x0003;
	static final int FLAG_FOUR = 0x0004;
	static final int FLAG_FIVE = 0x0005;
	static final int FLAG_SIX = 0x0006;
	static final int FLAG_EXTRA = 0x0007;
	static final int FLAG_SPACE = 0x0020;

	static final int FLAG_NONSYMBOLIC = 0x0004;//4

	static final int FLAG_ITALIC = 0x0003;
	static final int FLAG_SYMBOLIC_A = 0x0005;
	static final int FLAG_BOLD = 0x0004;
	static final int FLAG_NONE = 0x0000;

	/**
	 * These tables are read at the same index as glyphNames in getResolvedCharCode and in the
	 * search loops of getEncodedTextForNonEmbFont.
	 */
	static final int[] fontCodes = { };
	static final int[] symbolicCodes = { };
	static final int[] standardEncodingCodes = { };
	static final int[] symbolCodes = { };

	/**
	 * Stays true until a load finishes, so a failed load is retried on the next call.
	 */
	static volatile boolean adobeListPending = true;
	/**
	 * Positions in this list line up with the code tables above. Entries come from the decode
	 * helpers when the class initializes.
	 */
	static final String[] glyphNames = new String [] { "", PDFTextState.decode(""), PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), PDFTextFontInfo.decode(""), PDFTextState.decode(""), "", "",
		PDFTextFontInfo.decode(""), "", "", PDFTextState.decode(""), PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), PDFTextFontInfo.decode(""), PDFTextState.decode(""),
		PDFTextFontInfo.decode(""), "", "", "", "", PDFTextState.decode(""), PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), PDFTextFontInfo.decode(""), "", "", "",
		PDFTextState.decode(""), "", "", PDFTextFontInfo.decode(""), "", "",
		PDFTextState.decode(""), PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), PDFTextFontInfo.decode(""), "", "", "", "",
		PDFTextState.decode(""), "", PDFTextFontInfo.decode(""), "", PDFTextState.decode(""),
		PDFTextFontInfo.decode(""), PDFTextState.decode(""), PDFTextFontInfo.decode(""),
		"", "", "", PDFTextState.decode(""), PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), PDFTextFontInfo.decode(""), PDFTextState.decode(""),
		PDFTextFontInfo.decode(""), PDFTextState.decode(""), PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), PDFTextFontInfo.decode(""), PDFTextState.decode(""),
		PDFTextFontInfo.decode(""), PDFTextState.decode(""), PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), PDFTextFontInfo.decode(""), PDFTextState.decode(""), "",
		PDFTextFontInfo.decode(""), "", PDFTextState.decode(""), PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), PDFTextFontInfo.decode(""), "", "", PDFTextState.decode(""),
		PDFTextFontInfo.decode(""), PDFTextState.decode(""), PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), PDFTextFontInfo.decode(""), PDFTextState.decode(""),
		PDFTextFontInfo.decode(""), PDFTextState.decode(""), "", PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), PDFTextFontInfo.decode(""), PDFTextState.decode(""),
		PDFTextFontInfo.decode(""), PDFTextState.decode(""), PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), PDFTextFontInfo.decode(""), PDFTextState.decode(""),
		PDFTextFontInfo.decode(""), PDFTextState.decode(""), PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), PDFTextFontInfo.decode(""), "", PDFTextState.decode(""),
		PDFTextFontInfo.decode(""), PDFTextState.decode(""), PDFTextFontInfo.decode(""), PDFTextState.decode(""),
		PDFTextFontInfo.decode(""), "", PDFTextState.decode(""), PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), "", PDFTextFontInfo.decode(""),
		"", "", PDFTextState.decode(""), PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), PDFTextFontInfo.decode(""), "", "", "",
		PDFTextState.decode(""), PDFTextFontInfo.decode(""), PDFTextState.decode(""),
		"", PDFTextFontInfo.decode(""), PDFTextState.decode(""), PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), "", PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), PDFTextFontInfo.decode(""), PDFTextState.decode(""),
		PDFTextFontInfo.decode(""), PDFTextState.decode(""), PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), PDFTextFontInfo.decode(""), PDFTextState.decode(""), PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), "", "", PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), "", PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), PDFTextFontInfo.decode(""), "", PDFTextState.decode(""),
		PDFTextFontInfo.decode(""), PDFTextState.decode(""), PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), PDFTextFontInfo.decode(""), "",
		PDFTextState.decode(""), PDFTextFontInfo.decode(""), "",
		PDFTextState.decode(""), PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), PDFTextFontInfo.decode(""), PDFTextState.decode(""),
		PDFTextFontInfo.decode(""), "", PDFTextState.decode(""), "", PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), "", PDFTextFontInfo.decode(""),
		PDFTextState.decode(""), PDFTextFontInfo.decode(""), PDFTextState.decode(""),
		"", "", "", "", "", PDFTextFontInfo.decode(""), PDFTextState.decode(""),
		PDFTextFontInfo.decode(""), PDFTextState.decode(""), PDFTextFontInfo.decode(""), PDFTextState.decode("")
	};

	/**
	 * Maps a glyph name to an Integer code, or to an int[] for a name that stands for several
	 * characters. It is null until loadAdobeGlyphList succeeds, and is reset to null if a load
	 * fails.
	 */
	static HashMap adobeGlyphList;
	/**
	 * Maps an Integer character code to an Integer or an int[] of Unicode values. It is read only
	 * when fontType is 6 or 7 and unicodeMapEnabled is true.
	 */
	protected HashMap charCodeToUnicodeMap;
	/**
	 * Keys are Integer character codes; only values that are PDFName instances count as glyph
	 * names.
	 */
	HashMap differences;
	boolean unicodeMapEnabled;
	/**
	 * Compared case-insensitively in getResolvedCharCode to choose between the EncodingTables
	 * arrays and glyphNames.
	 */
	String encodingName;

	protected String javaFontFamilyName = "";

	boolean widthsLoaded = false;	
	boolean glyphsLoaded = false;		
	boolean hasWidths;
	
	int fontIndex;
	/**
	 * Selects the lookup branch in both mapping methods; values 1, 2, 6 and 7 have branches and
	 * any other value passes codes through.
	 */
	int fontType;

	protected String fontResourceName;
	
	HashMap glyphCache;
	
	float missingWidth;
	boolean embedded;

	boolean pendingMapping;
	protected ByteBuffer ToUnicodeStream;

	protected Font font = null;
	float[] fontMatrix;
	
	String baseFontName;
	
	boolean descriptorLoaded = false;
	int flags;
	float[] glyphWidths;
	int ascent;
	int descent;
	int capHeight;
	int leading;
	double fontSize;
	float spacing;
	Integer fontWeight; 
	boolean fontSubstituted;
	String systemFontName;
	boolean symbolicFlag;
	int fontFlags;

	FontEncodingBase()
	{
		fontProcessorFont = null;
	}


	
	void setFontSize( double size )
	{
		fontSize = size;
	}

	double getFontSize()
	{
		return fontSize;
	}

	/**
	 * Draws nothing; an encoding object has no visible output of its own.
	 */
	@Override
	public void render( Graphics2D g , PageRenderer s )
	{
		
	}

	/**
	 * Reads the glyph resource line by line. Lines starting with the skip prefix, or lacking ';',
	 * are ignored; each other line gives a glyph name and one or more hexadecimal codes. The lock
	 * and the opening check make any call after a successful load return at once.
	 */
	static synchronized void loadAdobeGlyphList() throws PDFException
	{
		if ( !adobeListPending || adobeGlyphList != null )
		{
			return;
		}
		java.io.BufferedReader reader = null;
		try
		{
			String errMessage = PDFTextFontInfo.decode("");
			String fileName = PDFTextState.decode("");
			// A missing resource or a read failure surfaces as an exception handled by the catch
			// below.
			reader = new java.io.BufferedReader( new java.io.InputStreamReader( FontEncodingBase.class.getClassLoader().getResourceAsStream(fileName)) );
			if ( reader == null )
				throw new java.io.IOException(PDFTextFontInfo.decode("") + errMessage + PDFTextState.decode(""));
			
			adobeGlyphList = new HashMap();
			String strLine = null;
			
			java.util.StringTokenizer stz = null; 
			
			String glyphName ;
			String code = null; 
			
			strLine = reader.readLine();
				
			while ( strLine != null )
			{
				if ( !strLine.startsWith(PDFTextFontInfo.decode("")) )
				{
					if ( strLine.indexOf(';') == -1 )
					{
						// readLine must run before continue, or the loop would test the same line
						// forever.
						strLine = reader.readLine();
						continue;
					}
						
					// The first token is the glyph name and the second the code field. A line with
					// fewer than two tokens throws NoSuchElementException, which the catch turns
					// into PDFException.
					stz = new java.util.StringTokenizer( strLine, PDFTextState.decode("") );
					glyphName = stz.nextToken().trim();
					code = stz.nextToken().trim();
					// A code field containing spaces holds several hex values: "0041 0042" stores
					// int[]{65, 66}, while "0041" alone stores Integer 65.
					if ( code.indexOf(' ') != -1 )
					{
						java.util.StringTokenizer stz1 = new java.util.StringTokenizer(code);
						int [] codes = new int  [ stz1.countTokens() ];
						for ( int K = 0 ; K < codes.length ; K++ )
						{
							code = stz1.nextToken();
							codes [ K ] = Integer.parseInt(code , 16 );
						}
						adobeGlyphList.put(glyphName, codes );
					}
					else
					{
						int temp = Integer.parseInt(code, 16);
						adobeGlyphList.put(glyphName, new Integer(temp) );
					}
				}
				strLine = reader.readLine();	
			}
			// Cleared only after the whole resource has been parsed without error.
			adobeListPending = false;
		}
		catch ( Exception e )
		{
			// A partly filled map is discarded; because adobeListPending stays true, the next call
			// loads again from the start.
			adobeGlyphList = null;
			throw new PDFException(PDFTextFontInfo.decode(""));
		}
		finally
		{
			// Close errors are ignored, since the map's state is already settled by this point.
			if ( reader != null )
			{
				try
				{
					reader.close();
				}catch(java.io.IOException e){}
			}
		}
	}

	/**
	 * Returns null when there is no table, no entry for the code, or an entry that is not a
	 * PDFName.
	 */
	protected String getGlyphNameFromDifferences( int charCode )
	{
		if ( differences != null )
		{
			Object name = differences.get(new Integer(charCode));

			if ( name instanceof PDFName )
			{
				PDFName pdfGlyphName = (PDFName)name;
				String strGlyphName = pdfGlyphName.getString();
				return strGlyphName;
			}		
		}
		return null;
	}

	/**
	 * An Integer mapping gives one char, and an int[] gives its codes in order, so {65, 66}
	 * becomes "AB". An unknown name gives null. A null adobeGlyphList throws NullPointerException
	 * here, so the list must be loaded first.
	 */
	protected String getAdoebGlypeMappedText( String glyphName )
	{
		String glypeMappedText = null;
		Object glyphMapping = adobeGlyphList.get(glyphName);

		if ( glyphMapping != null )
		{
			if ( glyphMapping instanceof Integer )
			{
				// The cast keeps the low 16 bits, so a code above 0xFFFF does not become a
				// surrogate pair.
				glypeMappedText = String.valueOf((char)((Integer)glyphMapping).intValue() );
			}
			else 
			{
				int [] temp = (int [])(int []) glyphMapping;

				glypeMappedText = "";
				
				for ( int K = 0 ; K < temp.length ; K++ )
				{
					(glypeMappedText) += (char)temp[K];
				}
			}
		}
		return glypeMappedText;
	}
	
	/**
	 * Writes the value's octal digits as a decimal number, e.g. 65 gives "101" and then 101. This
	 * is the form that the code tables and the case labels below use.
	 */
	protected int decToOctal( int decimal )
	{
		String temp = Integer.toOctalString(decimal);
		int octCode = Integer.parseInt(temp);
		return octCode;
	}
	
	// octToDec
	// this function takes int value parameter as octal to obtain corresponding decimal value
	protected int octToDec( int octCode )
	{
		// For example, 101 gives 65; a negative argument or a digit 8 or 9 throws
		// NumberFormatException.
		int decCode = Integer.parseInt(String.valueOf(octCode), 8 );
		return decCode;
	}
	
//	 getEncodedTextForNonEmbFont
	// this function returns String data before char encoding for the non embedded font
	protected String getEncodedTextForNonEmbFont( String str ) throws PDFException
	{
		// Each char maps in turn. A differences name resolves through the glyph list; otherwise
		// the fontType branch searches a code table for the octal-digit form and resolves the
		// glyph name at the matching index. Codes with no match are appended unchanged.
		StringBuffer strBuf = new StringBuffer();
		
		int decimalCode = 0;
		int octCode = 0;

		String encdWord = "";
		
		String gName = "";
		String adobeMapping = "";
		
		//loop to access every char in the data string
		for ( int K = 0 ; K < str.length() ; K++ )
		{
			//access char code
			decimalCode = str.charAt(K);
			// The octal-digit form is used for the table searches and case labels, while
			// differences stays keyed by the raw decimal code.
			octCode = decToOctal(decimalCode);

			// look into the differences table if there is any mapping	
			String tempStr = getGlyphNameFromDifferences(decimalCode);
			
			// if found, map character code to glyph name
			if ( tempStr != null )
			{
				gName = tempStr.substring(1);


				// look into adobe glyph list for the corresponding char code
				adobeMapping = getAdoebGlypeMappedText(gName);
				
				// if found, map glyph name to character code
				if ( (adobeMapping) != null )
				{
					encdWord = adobeMapping;
				}
				else
				{
					encdWord = String.valueOf( str.charAt(K) );
				}
			}
			
			// if above mapping does not hold good, take appropriate steps for different font types
			else
			{
				switch (fontType)
				{
					// type 0 
					case FLAG_TYPE_ZERO:
					{
						// find the corresponding glyph name w.r.t. character code and map glyph name to the
						// character code from adobe glyph list
						switch (octCode)
						{
							// Labels compare the octal-digit form, so 0xf0 (240) matches char code
							// 160 and 0xff (255) matches char code 173.
							case 0xf0:
							{
								gName = "";
								
								adobeMapping = getAdoebGlypeMappedText(gName);
								
								encdWord = adobeMapping;
							}
							break;
							
							case 0xff:
							{
								gName = "";
								
								adobeMapping = getAdoebGlypeMappedText(gName);
								
								encdWord = adobeMapping;
							}
							break;
							
							default:
							{
								int index = 0;
								boolean found = false;

								// A linear search; on a match, index is left at the matching
								// position and used to read glyphNames.
								for ( index = 0 ; index < standardEncodingCodes.length ; index++ )
								{
									if ( standardEncodingCodes[index] == octCode )
									{
										found = true;
										break;
									}
								}

								if ( found )
								{
									gName = glyphNames[index];
									
									adobeMapping = getAdoebGlypeMappedText(gName);
									
									encdWord = adobeMapping;
								}
								else if ( decimalCode > 32 && decimalCode <= 255 )
								{
									gName = "";
									
									adobeMapping = getAdoebGlypeMappedText(gName);
									
									encdWord = adobeMapping;
								}
								
								else
								{
									encdWord = String.valueOf( str.charAt(K) );
								}
							}
						}
					}
					break;
					
					// type 1
					case FLAG_TYPE_TWO:
					{
						switch (octCode)
						{
							// 312 is the octal-digit form of char code 202.
							case 312:
							{
								gName = "";
								
								adobeMapping = getAdoebGlypeMappedText(gName);
								
								encdWord = adobeMapping;
							}
							break;
							
							default:
							{
								int index = 0;
								boolean found = false;

								for ( index = 0 ; index < symbolicCodes.length ; index++ )
								{
									if ( symbolicCodes[index] == octCode )
									{
										found = true;
										break;
									}
								}

								if ( found )
								{
									gName = glyphNames[index];
									
									adobeMapping = getAdoebGlypeMappedText(gName);
									
									encdWord = adobeMapping;
								}
								
								else
								{
									encdWord = String.valueOf( str.charAt(K) );
								}
							}
						}
					}
					break;
					
					case FLAG_EXTRA:
					case FLAG_SIX:
					{
						// The font code table is searched only when the Unicode map is off; with
						// it on, charCodeToUnicodeMap decides instead.
						if ( !unicodeMapEnabled )
						{
							int index = 0;
							boolean found = false;

							for ( index = 0 ; index < fontCodes.length ; index++ )
							{
								if ( fontCodes[index] == octCode )
								{
									found = true;
									break;
								}
							}

							if ( found )
							{
								gName = glyphNames[index];
								
								adobeMapping = getAdoebGlypeMappedText(gName);
								
								encdWord = adobeMapping;
							}
							
							else
							{
								encdWord = String.valueOf( str.charAt(K) );
							}
						}
						else if (charCodeToUnicodeMap != null)
				        {
				      	  int decshortCode = 0;
				      	  int unicodeVal = 0;
				      	  Object curUnivCode = null;
				            StringBuffer encdWord1 = new StringBuffer();
				      	  decshortCode = str.charAt(K);
				      	  // null characters produce no output
				      	  if (decshortCode == 0)
				      		  continue;
				      	  // Map values may be an Integer or an int[], and each value is cast to
				      	  // char. Codes absent from the map pass through as the original char.
				      	  curUnivCode = charCodeToUnicodeMap.get(new Integer(decshortCode));
				      	  if (curUnivCode != null)
				      	  {
				      		  if (curUnivCode instanceof Integer)
				      		  {
				      			  unicodeVal = ((Integer) curUnivCode).intValue();
				      			encdWord1.append((char) unicodeVal);
				      		  }
				      		  else
				      		  {
				      			int[] unicodeList = (int[]) curUnivCode;
				      			for (int count = 0; count < unicodeList.length; ++count)
				      			{
				      				encdWord1.append((char) unicodeList[count]);
				      			}
				      		  }
				      		encdWord = encdWord1.toString();
				      	  }
				      	  else
				      	  {
				      		encdWord1.append((char) ((int) str.charAt(K)));
				      		encdWord = encdWord1.toString();
				      	  }
				        }
						
						else
						{
							encdWord = String.valueOf( str.charAt(K) );
						}
					}
					break;
					
					default:
					{
						encdWord = String.valueOf( str.charAt(K) );
					}
				}
			}

			// Every char adds its mapped text here, except null chars skipped by the Unicode-map
			// branch.
			strBuf.append(encdWord);
		}
		
		encdWord = strBuf.toString();
		
		return encdWord;
	}
	
	// getEncodedTextForEmbSymbolicFont
	// this function returns String data before char encoding for symbolic, embedded font
	protected String[] getEncodedTextForEmbSymbolicFont( String str )
	{
		String[] glyphNameID = new String[str.length()];

		int decCode = 0;
		String encWord = "";

		// loop to access each char
		for ( int K = 0 ; K < str.length() ; K++ )
		{
			decCode = str.charAt(K);
		
			// take direct mapping from differences table if available
			String gName = getGlyphNameFromDifferences(decCode);

			if ( gName != null )
			{
				encWord =  new String(gName);
			}

			// if not found, take character code as it is
			else
			{
				encWord = String.valueOf( str.charAt(K) );
			}

			glyphNameID[K] =  new String(encWord);
		}

		return glyphNameID;
	}

	/**
	 * Abstract; each concrete subclass supplies the per-string mapping for its embedded font.
	 */
	abstract String[] getEncodedTexForEmbFont( String str );

	void setFontSubstituted( boolean flag )
	{
		fontSubstituted = flag;
	}
	boolean isFontSubstituted()
	{
		return fontSubstituted;
	}
	
	FontFacade getFontProcessorFont()
	{
	   return fontProcessorFont;
	}
	
	boolean isFontProcessorFont()
	{
		return isFontProcessorFont;
	}
	
	void setToUnicodeStream( ByteBuffer toUnicodeStream )
	{		
	    // Stores the buffer reference as passed, so later changes to that buffer are visible
	    // through this field.
	    this.ToUnicodeStream = toUnicodeStream; 
	}

	 /**
	  * Frees only the font processor handle, and only when the flag is set and the handle is
	  * present.
	  */
	 protected void dispose( ) throws java.io.IOException
	  {
	   if ( isFontProcessorFont )
	   {
	    if(fontProcessorFont!= null)
	     fontProcessorFont.dispose();
	   }
	  }
}
