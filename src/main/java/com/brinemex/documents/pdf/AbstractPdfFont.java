/*
 * Holds per-font state for PDF text and turns the character codes of a content string into Unicode
 * text. A code is first looked up in the font's Differences map. A glyph name found there is
 * resolved through a shared glyph-name table, which loadGlyphMap reads once from a class-path
 * resource. Otherwise the code is matched against per-font-type code tables or, for font types 6
 * and 7 with useCharMap set, against charCodeToUnicodeMap. Subclasses supply the embedded-font
 * path through getEncodedTexForEmbFont. loadGlyphMap must succeed before any path reaches
 * getAdoebGlypeMappedText, which calls get on adobeGlyphMap without a null check.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.OCRSettings;

import java.awt.Font;
import java.awt.Graphics2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Abstract base for PDF font objects; its render method draws nothing, and its text-mapping
 * helpers are meant for subclasses and callers in the same package.
 */
abstract class AbstractPdfFont extends PDFRenderable {
	protected Font font = null;
	protected String javaFontFamilyName = "";
	boolean embedded;
	int fontType;
	int flags;
	float leading;
	int firstChar;
	int lastChar;
	float[] widths;
	float[] fontBBox;
	Integer defaultWidth;
	HashMap widthMap;
	/**
	 * Maps Integer character codes to glyph entries; only PDFName values are used by
	 * getGlyphNameFromDifferences, and any other value type is ignored.
	 */
	HashMap differences;
	boolean hasDifferences;
	boolean symbolic;
	boolean initialized;
	int encodingIndex;
	boolean noEncoding;
	String encodingName;
	String fontAlias;
	/**
	 * Keys are Integer character codes; each value is either one Integer code point or an int[] of
	 * code points, and both forms are handled when text is built.
	 */
	protected HashMap charCodeToUnicodeMap;
	int decodedCount;
	protected ByteBuffer ToUnicodeStream;
	boolean hasToUnicodeStream;
	double fontSize;
	float ascent;
	int descriptorFlags;
	/**
	 * Released by dispose only while isFontProcessorFont is true.
	 */
	protected FontProxy fontProcessorFont;
	protected boolean isFontProcessorFont;
	final static int ENCODING_NONE = 0;
	protected String fontResourceName;
	boolean useCharMap;
	boolean forceUnicode;
	boolean missingWidth_unused;
	/**
	 * Cleared only after a full, successful parse in loadGlyphMap, so a failed load leaves it set
	 * and a later call tries again.
	 */
	static volatile boolean mapLoadNeeded = true;

	AbstractPdfFont()
	{
		fontProcessorFont = null;
	}

	double getFontSize()
	{
		return fontSize;
	}
	
	void setSymbolic(boolean val)
	{
		symbolic = val;
	}
	
	boolean isSymbolic()
	{
		return symbolic;
	}
	
	/**
	 * Returns null when there is no Differences map, when the code has no entry, or when the entry
	 * is not a PDFName.
	 */
	protected String getGlyphNameFromDifferences(int charCode)
	{
		if (differences != null)
		{
			Object obj = differences.get(new Integer(charCode));
			if (obj != null && obj instanceof PDFName)
			{
				PDFName name = (PDFName) obj;
				return name.getString();
			}
		}
		
		return null;
	}

	void setFontSize(double size)
	{
		fontSize = size;
	}

	static final int SERIF = 1;
	static final int SANS_SERIF = 2;
	static final int MONOSPACED = 4;
	
	static final int TYPE2_FONT = 2;
	
	/**
	 * Returns an int whose decimal digits spell the octal form of the input, e.g. 65 gives the
	 * string "101" and the int 101; any char value fits, since 65535 becomes 177777.
	 */
	protected int decToOctal(int decValue)
	{
		String tempStr = Integer.toOctalString(decValue);
		int octValue = Integer.parseInt(tempStr);
		return octValue;
	}
	
	/**
	 * Inverse of decToOctal: 101 is read as base 8 and gives 65; a digit 8 or 9 makes parseInt
	 * throw NumberFormatException.
	 */
	protected int octToDec(int octValue)
	{
		int decValue = Integer.parseInt(String.valueOf(octValue),8);
		return decValue;
	}
	
	final static int CODE_1 = 1;
	final static int CODE_2 = 2;
	final static int CODE_3 = 3;
	final static int CODE_4 = 4;
	final static int CODE_5 = 5;
	final static int CODE_6 = 6;
	final static int CODE_7 = 7;
	final static int CODE_3_ALT = 3;
	final static int CODE_5_ALT = 5;
	final static int CODE_4_ALT = 4;
	final static int CODE_32 = 32;
	
	/**
	 * Code tables run parallel to glyphNames, so index j in a table pairs with glyphNames[j];
	 * entries are in the octal-digit form that decToOctal produces, and Integer.MIN_VALUE marks an
	 * index with no code.
	 */
	final static int[] standardCodes =
	{};
	final static int[] zapfCodes =
	{};
	final static int[] expertCodes =
	{};
	final static int[] defaultCodes =
	{};

    /**
     * Glyph names indexed in step with standardCodes, expertCodes and defaultCodes; both lookup
     * directions depend on keeping the positions aligned.
     */
    final static String[] glyphNames = {"", PDFTextState.decode(""), OCRSettings.decodeString(""), PDFTextState.decode(""),
	OCRSettings.decodeString(""), PDFTextState.decode(""), OCRSettings.decodeString(""),
	PDFTextState.decode(""), "", "", OCRSettings.decodeString(""), "", "",
	PDFTextState.decode(""), OCRSettings.decodeString(""), PDFTextState.decode(""),
	OCRSettings.decodeString(""), PDFTextState.decode(""), OCRSettings.decodeString(""), "", "", "",
	"", PDFTextState.decode(""), OCRSettings.decodeString(""),
	PDFTextState.decode(""), OCRSettings.decodeString(""), "", "", "",
	PDFTextState.decode(""), "", "", OCRSettings.decodeString(""), "", "",
	PDFTextState.decode(""), OCRSettings.decodeString(""),
	PDFTextState.decode(""), OCRSettings.decodeString(""), PDFTextState.decode(""),
	OCRSettings.decodeString(""), "", "", "", "", PDFTextState.decode(""), "",
	OCRSettings.decodeString(""), "", PDFTextState.decode(""),
	OCRSettings.decodeString(""), PDFTextState.decode(""),
	OCRSettings.decodeString(""), "", "", "", PDFTextState.decode(""), OCRSettings.decodeString(""),
	PDFTextState.decode(""), OCRSettings.decodeString(""), PDFTextState.decode(""), OCRSettings.decodeString(""),
	PDFTextState.decode(""), OCRSettings.decodeString(""), PDFTextState.decode(""),
	OCRSettings.decodeString(""), PDFTextState.decode(""), OCRSettings.decodeString(""),
	PDFTextState.decode(""), OCRSettings.decodeString(""), PDFTextState.decode(""),
	OCRSettings.decodeString(""), PDFTextState.decode(""), OCRSettings.decodeString(""),
	PDFTextState.decode(""), "", OCRSettings.decodeString(""), "",
	PDFTextState.decode(""), OCRSettings.decodeString(""),
	PDFTextState.decode(""), OCRSettings.decodeString(""),
	PDFTextState.decode(""), OCRSettings.decodeString(""), "", "",
	PDFTextState.decode(""), OCRSettings.decodeString(""), PDFTextState.decode(""),
	OCRSettings.decodeString(""), PDFTextState.decode(""), OCRSettings.decodeString(""),
	PDFTextState.decode(""), OCRSettings.decodeString(""), PDFTextState.decode(""),
	"", OCRSettings.decodeString(""), PDFTextState.decode(""), OCRSettings.decodeString(""),
	PDFTextState.decode(""), OCRSettings.decodeString(""), PDFTextState.decode(""),
	OCRSettings.decodeString(""), PDFTextState.decode(""), OCRSettings.decodeString(""),
	PDFTextState.decode(""), OCRSettings.decodeString(""), PDFTextState.decode(""),
	OCRSettings.decodeString(""), PDFTextState.decode(""), OCRSettings.decodeString(""),
	PDFTextState.decode(""), OCRSettings.decodeString(""), PDFTextState.decode(""),
	OCRSettings.decodeString(""), PDFTextState.decode(""),
	OCRSettings.decodeString(""), "", PDFTextState.decode(""),
	OCRSettings.decodeString(""), PDFTextState.decode(""), OCRSettings.decodeString(""),
	PDFTextState.decode(""), OCRSettings.decodeString(""), "", PDFTextState.decode(""),
	OCRSettings.decodeString(""), PDFTextState.decode(""),
	OCRSettings.decodeString(""), PDFTextState.decode(""),
	OCRSettings.decodeString(""), PDFTextState.decode(""), "",
	OCRSettings.decodeString(""), "", "", PDFTextState.decode(""),
	OCRSettings.decodeString(""), PDFTextState.decode(""),
	OCRSettings.decodeString(""), "", "", "", PDFTextState.decode(""),
	OCRSettings.decodeString(""), PDFTextState.decode(""), "",
	OCRSettings.decodeString(""), PDFTextState.decode(""), OCRSettings.decodeString(""),
	PDFTextState.decode(""), "", OCRSettings.decodeString(""), PDFTextState.decode(""),
	OCRSettings.decodeString(""), PDFTextState.decode(""),
	OCRSettings.decodeString(""), PDFTextState.decode(""),
	OCRSettings.decodeString(""), PDFTextState.decode(""),
	OCRSettings.decodeString(""), PDFTextState.decode(""), OCRSettings.decodeString(""),
	PDFTextState.decode(""), OCRSettings.decodeString(""),
	PDFTextState.decode(""), OCRSettings.decodeString(""),
	PDFTextState.decode(""), OCRSettings.decodeString(""), PDFTextState.decode(""), "",
	"", OCRSettings.decodeString(""), PDFTextState.decode(""), "",
	OCRSettings.decodeString(""), PDFTextState.decode(""),
	OCRSettings.decodeString(""), PDFTextState.decode(""),
	OCRSettings.decodeString(""), "", PDFTextState.decode(""),
	OCRSettings.decodeString(""), PDFTextState.decode(""),
	OCRSettings.decodeString(""), PDFTextState.decode(""),
	OCRSettings.decodeString(""), PDFTextState.decode(""),
	OCRSettings.decodeString(""), PDFTextState.decode(""),
	OCRSettings.decodeString(""), "", PDFTextState.decode(""),
	OCRSettings.decodeString(""), "", PDFTextState.decode(""), OCRSettings.decodeString(""),
	PDFTextState.decode(""), OCRSettings.decodeString(""), PDFTextState.decode(""),
	OCRSettings.decodeString(""), "", PDFTextState.decode(""), "",
	OCRSettings.decodeString(""), PDFTextState.decode(""),
	OCRSettings.decodeString(""), PDFTextState.decode(""),
	OCRSettings.decodeString(""), PDFTextState.decode(""), OCRSettings.decodeString(""),
	PDFTextState.decode(""), "", OCRSettings.decodeString(""), PDFTextState.decode(""),
	OCRSettings.decodeString(""), PDFTextState.decode(""), "", "", "", "",
	"", OCRSettings.decodeString(""), PDFTextState.decode(""), OCRSettings.decodeString(""),
	PDFTextState.decode(""), OCRSettings.decodeString(""), PDFTextState.decode("")};
	
	/**
	 * Maps a code through its Differences glyph name to a code from an encoding table, and
	 * otherwise returns the input unchanged. When a Differences name exists, encodingName must be
	 * non-null, because equalsIgnoreCase is called on it. Example: if the name sits at index i of
	 * glyphNamesA and codesA[i] is 101, octToDec turns that into 65, which is returned.
	 */
	protected int getResolvedCharCode(int code) throws PDFException
	{
		String tempStr;
		int index = 0;
		int value = 0;
		value = code;
		
		String glyphName = getGlyphNameFromDifferences(value);
		if(glyphName != null)
		{
			// Drops the first character of the stored name before it is searched in the name
			// tables.
			tempStr = glyphName.substring(1);
			if(encodingName.equalsIgnoreCase(OCRSettings.decodeString("")))
			{
				index = Arrays.asList(EncodingTables.glyphNamesA).indexOf(tempStr);
				if(index == -1)
					return code;
				value = EncodingTables.codesA[index];
			}
			else if(encodingName.equalsIgnoreCase(""))
			{
				index = Arrays.asList(EncodingTables.glyphNamesB).indexOf(tempStr);
				if (index == -1)
					return code;
				value = EncodingTables.codesB[index];
			}
			else
			{
				index = Arrays.asList(glyphNames).indexOf(tempStr);
				if (index == -1)
					return code;
				// Only font types 1, 2, 6 and 7 pick a table; any other type keeps the original
				// code.
				switch(fontType)
				{
					case 1:
						value = standardCodes[index];
						break;
					case 2:
						value = expertCodes[index];
						break;
					case 6:
					case 7:
							if(!useCharMap)
								value = defaultCodes[index];
						else
							value = expertCodes[index];
						break;
					default:
						return code;
				}
			}
			// A table entry of Integer.MIN_VALUE means the name has no code there, so the caller's
			// code is kept.
			if(value == Integer.MIN_VALUE)
				return code;
			value = octToDec(value);
			return value;
		}
		return code;
	}

	/**
	 * Looks the name up in the shared glyph map. An Integer value yields a one-character string
	 * and an int[] yields the characters joined in order; the result is null when the name is
	 * absent.
	 */
	protected String getAdoebGlypeMappedText(String glyphName)
	{
		String text = null;
		Object obj = adobeGlyphMap.get(glyphName);
		if (obj != null)
		{
			if (obj instanceof Integer)
				text = String.valueOf((char) ((Integer) obj).intValue());
			else
			{
				int[] codes = (int[]) obj;
				text = "";
				for (int j = 0; j < codes.length; j++)
					text += (char) codes[j];
			}
		}
		return text;
	}
	
	/**
	 * Builds Unicode text for a non-embedded font one input character at a time. A Differences
	 * glyph name takes priority over the font-type tables. Types 1, 2, 6 and 7 search their code
	 * tables by octal-digit code, and every other type copies the character through.
	 */
	protected String getEncodedTextForNonEmbFont(String inputText) throws PDFException
	{
		
		StringBuffer strBuf = new StringBuffer();
		int charCode = 0;
		String glyphName = "";
		String text = "";
		for(int i = 0; i < inputText.length(); i++)
		{
			charCode = inputText.charAt(i);
			// Octal-digit form of the character, compared against table entries and case labels;
			// 'A' (65) becomes 101.
			int tempCode = decToOctal(charCode);
			
			glyphName = getGlyphNameFromDifferences(charCode);
			if(glyphName != null)
			{
				// A name that the glyph map does not know falls back to the raw input character.
				glyphName = glyphName.substring(1);
				String tmp = getAdoebGlypeMappedText(glyphName);
				if(tmp != null)
				{
					text = tmp;
				}
				else
				{
					text = String.valueOf(inputText.charAt(i));
				}
			}
			else
			{
				switch(fontType)
				{
					case 1:
					{
						switch(tempCode)
						{
							// Case labels are octal-digit codes: 255 is decimal 173 and 240 is
							// decimal 160.
							case 255:
							{
								glyphName = "";
								text = getAdoebGlypeMappedText(glyphName);
							}
							break;
							case 240:
							{
								glyphName = "";
								text = getAdoebGlypeMappedText(glyphName);
							}
							break;
							default:
							{
								int j;
								// Linear search; when j reaches the table length, the code has no
								// entry.
								for(j = 0; j < standardCodes.length; j++)
								{
									if(standardCodes[j] == tempCode)
										break;
								}
								if(j < standardCodes.length)
								{
									glyphName = glyphNames[j];
									text = getAdoebGlypeMappedText(glyphName);
								}
								else if(charCode > 32 && charCode <= 255)
								{
									glyphName = "";
									text = getAdoebGlypeMappedText(glyphName);
								}
								else
									text = String.valueOf(inputText.charAt(i));
							}
						}
					}
					break;
					case 2:
					{
						switch(tempCode)
						{
							// 312 in octal-digit form is decimal 202.
							case 312:
							{
								glyphName = "";
								text = getAdoebGlypeMappedText(glyphName);
							}
							break;
							default:
							{
								int j;
								for(j = 0; j < expertCodes.length; j++)
								{
									if(expertCodes[j] == tempCode)
										break;
								}
								if(j < expertCodes.length)
								{
									glyphName = glyphNames[j];
									text = getAdoebGlypeMappedText(glyphName);
								}
								else
								{
									text = String.valueOf(inputText.charAt(i));
								}
							}
						}
					}
					break;
					case 6:
					case 7:
					{
						// Without useCharMap these types search defaultCodes; with it they use
						// charCodeToUnicodeMap when that map is set, and otherwise copy the
						// character through.
						if(!useCharMap)
						{
							int j;	
							for(j = 0; j < defaultCodes.length; j++)
							{
								if(defaultCodes[j] == tempCode)
									break;
							}
							if(j < defaultCodes.length)
							{
								glyphName = glyphNames[j];
								text = getAdoebGlypeMappedText(glyphName);
							}
							else
							{
								text = String.valueOf(inputText.charAt(i));
							}
						}
						else if(charCodeToUnicodeMap != null)
						{
							int code = 0;
							int unicodeChar = 0;
							Object obj = null;
							StringBuffer sb = new StringBuffer();
							code = inputText.charAt(i);
							// Null characters produce no output
							if(code == 0)
								continue;
							// A code missing from the map keeps its original character.
							obj = charCodeToUnicodeMap.get(new Integer(code));
							if(obj != null)	
							{
								if (obj instanceof Integer)
								{
									unicodeChar = ((Integer) obj).intValue();
									sb.append((char) unicodeChar);
								}
								else
								{
									int[] codes = (int[]) obj;
									for (int k = 0; k < codes.length; k++)
										sb.append((char) codes[k]);
								}
							}
							else
								sb.append(inputText.charAt(i));
							text = sb.toString();
						}
						else
							text = String.valueOf(inputText.charAt(i));
					}
					break;
					default:
					text = String.valueOf(inputText.charAt(i));
				}
			}
			strBuf.append(text);
		}	
		return strBuf.toString();
	}
	

    /**
     * Subclasses return the mapped text for an embedded font, one array entry per input character,
     * as getEncodedTextForEmbSymbolicFont does for symbolic fonts.
     */
    abstract String[] getEncodedTexForEmbFont(String inputText);

	static HashMap adobeGlyphMap;

	/**
	 * The result has exactly one entry per input character. A Differences glyph name is returned
	 * with its first character intact, unlike the other paths, which strip it; a character with no
	 * name is returned as itself.
	 */
	protected String[] getEncodedTextForEmbSymbolicFont(String inputText)
	{
		String[] result = new String[inputText.length()];
		int charCode = 0;
		String glyphName = "";
		String text = "";
		for(int i = 0; i < inputText.length(); i++)
		{
			charCode = inputText.charAt(i);
			glyphName = getGlyphNameFromDifferences(charCode);
			if(glyphName != null)
			{
				text = new String(glyphName);
			}
			else
			{
				text = String.valueOf(inputText.charAt(i));
			}
			result[i] = new String(text);
		}	
		
		return result;
	}
	
	// Each mapping line holds a glyph name and one or more hexadecimal Unicode values
	static synchronized void loadGlyphMap() throws PDFException
	{
		if(mapLoadNeeded && adobeGlyphMap == null)
		{
			BufferedReader bufferedReader = null;
			try
			{	
				String messageDetail = PDFTextState.decode("");
				String resourcePath = OCRSettings.decodeString("");
				// If the resource is missing, getResourceAsStream returns null and the
				// InputStreamReader constructor throws NullPointerException, which the catch below
				// turns into a PDFException.
				bufferedReader = new BufferedReader(new InputStreamReader(AbstractPdfFont.class.getClassLoader().getResourceAsStream(resourcePath)));
				if(bufferedReader != null)
				{
					adobeGlyphMap = new HashMap();
					String line = "";
					StringTokenizer st = null;
					String key = "", value = "";
					line = bufferedReader.readLine();
					while( line != null)
					{
						if(line.startsWith(PDFTextState.decode("")) || line.indexOf(';') == -1)
						{
							line = bufferedReader.readLine();
							continue;
						}
						st = new StringTokenizer(line, OCRSettings.decodeString(""));
						key = st.nextToken().trim();
						value = st.nextToken().trim();
						if(value.indexOf(' ') != -1)
						{
							StringTokenizer st2 = new StringTokenizer(value);
							int[] codes = new int[st2.countTokens()];
							for(int i = 0; i < codes.length; i++)
							{
								value = st2.nextToken();
								codes[i] = Integer.parseInt(value, 16);
							}
							adobeGlyphMap.put(key, codes);
						}
						else
						{
							int codeValue = Integer.parseInt(value, 16);
							adobeGlyphMap.put(key, new Integer(codeValue));
						}
						line = bufferedReader.readLine();
					}
					// Set only after every line has parsed, so readers never see the flag cleared
					// over a partial table.
					mapLoadNeeded = false;
				}
				else
				{
					throw new IOException(PDFTextState.decode("") + messageDetail + OCRSettings.decodeString(""));
				}
			}	
        	catch(Exception e)
        	{
				// Any read or parse failure, including a malformed hex value, discards the partly
				// filled map, so the next call starts a fresh load.
				adobeGlyphMap = null;
				throw new PDFException(PDFTextState.decode(""));
			}
			finally
			{
				// Closes the reader whether parsing succeeded or failed; an error from close is
				// ignored so it cannot hide the PDFException.
				if(bufferedReader != null)
				{
					try
					{
						bufferedReader.close();
					}
					catch(IOException ioe){}
				}
			}
		}
	}
	
	void setToUnicodeStream(ByteBuffer byteBuffer)
	{
		this.ToUnicodeStream = byteBuffer;
	}
	
	FontProxy getFontProcessorFont()
	{
		return fontProcessorFont;
	}
	
	/**
	 * Releases the processor font only when this object is flagged as owning one and the font has
	 * been set.
	 */
	protected void dispose() throws IOException
	{
		if (isFontProcessorFont && fontProcessorFont != null)
		{
			fontProcessorFont.dispose();
		}
	}
	boolean isProcessed()
	{
		return isFontProcessorFont;
	}
	/**
	 * Fonts draw nothing themselves; the body is empty and only satisfies the PDFRenderable
	 * contract.
	 */
	@Override
	public void render(Graphics2D g2d, PageRenderer renderer)
	{
	}
}
