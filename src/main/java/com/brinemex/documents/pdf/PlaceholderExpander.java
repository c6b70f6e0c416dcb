/*
 * Expands placeholders in text and splits inline style markup into styled segments.
 * expandPlaceholders scans matches of one regex and resolves each name through formatDate, through
 * resolveValue or, when those give an empty string, through a caller-supplied listener. It then
 * rebuilds the string with Matcher.appendReplacement. parseFormattedText scans a second regex,
 * updates static font fields from each match's name/value pairs and emits alternating plain and
 * styled segments. pageNumberOverride and the font fields are static, so every caller shares them,
 * and the font fields keep their values from one call to the next.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.readers.TtcReader;
import com.brinemex.documents.txt.TXTReaderFormatterSettings;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PlaceholderExpander {

	/**
	 * Group 1 is a prefix that suppresses expansion, group 2 the placeholder name and group 5 an
	 * optional date pattern, as read by expandPlaceholders.
	 */
	private final static Pattern placeholderPattern =
	      Pattern.compile(TXTReaderFormatterSettings.decodeText(""), Pattern.CASE_INSENSITIVE);
	/**
	 * Groups 3/6, 9/12, 15/18 and 21/24 are up to four style name/value pairs and group 26 the
	 * styled text, as read by parseFormattedText.
	 */
	private final static Pattern markupPattern = Pattern.compile(TtcReader.decodeString(""), Pattern.CASE_INSENSITIVE);

	/**
	 * Current style used by parseFormattedText; setField changes these, and they keep their values
	 * across matches and calls. fontColor must hold six hex digits, RRGGBB.
	 */
	private static String fontName = ("");
	private static String fontColor = ("000000");
	private static String fontSize = ("");
	private static String fontStyle = ("");
	/**
	 * Page number that resolveValue uses instead of the page tree's count; 0 means no override.
	 */
	private static int pageNumberOverride = 0;

	/**
	 * True when the pattern matches anywhere in s, not only when the whole string matches.
	 */
	static boolean containsPlaceholder(String s) {
		Matcher matcher = placeholderPattern.matcher(s);
		if (matcher.find()) return true;
		else return false;
	}

	/**
	 * Sets the override only for the inner expansion, then restores 0 so later calls use the page
	 * tree's count again.
	 */
	static String expandPlaceholders(String s, PDFStdDocument doc, int pageNumberOv, CustomPlaceHolderListener customPlaceHolderListener) throws IOException, PDFException {
		pageNumberOverride = pageNumberOv;
		String replacedStr = expandPlaceholders(s, doc, customPlaceHolderListener);
		pageNumberOverride = 0;
		return replacedStr;
	}

	/**
	 * True when markup occurs anywhere in s.
	 */
	static boolean containsMarkup(String s) {
		Matcher matcher = markupPattern.matcher(s);

		if (matcher.find()) return true;
		else return false;
	}

	/**
	 * True only for a zero-length string: length 1 gives 0 >= 0, so false.
	 */
	private static boolean isEmpty(String str) {
		if (str.length()-1 >= 0) return false;
		else return true;
	}

	/**
	 * Copies characters from index i to the end; an i at or past the length yields an empty string
	 * rather than an exception.
	 */
	private static String substringFrom(String str, int i) {
		StringBuffer sbuf = new StringBuffer();

		for (int ii=i; ii < str.length(); ii++) {
			sbuf = sbuf.append(str.charAt(ii));
		}
		return sbuf.toString();
	}
	
	/**
	 * Formats the current time, not a date taken from the document. A null or empty pattern falls
	 * back to SimpleDateFormat's default locale pattern, and an invalid pattern makes
	 * SimpleDateFormat throw IllegalArgumentException.
	 */
	private static String formatDate(String ph_name, String ph_formatter, PDFStdDocument doc) {
		Calendar date = Calendar.getInstance();
		SimpleDateFormat formatter = null;
		if (ph_formatter!=null && !ph_formatter.equals("")) {
			formatter = new SimpleDateFormat(ph_formatter);
		} else {
			formatter = new SimpleDateFormat();
		}
		return formatter.format(date.getTime());
		
	}
	
	/**
	 * appendReplacement copies the text between matches and replaces each match with its resolved
	 * value, and appendTail adds whatever follows the last match.
	 */
	static String expandPlaceholders(String s, PDFStdDocument doc, CustomPlaceHolderListener customPlaceHolderListener) throws IOException, PDFException {
		StringBuffer ssbuf = new StringBuffer();
		String ph_name = "";
		String substitute_string = "";
		Matcher matcher = placeholderPattern.matcher(s);

		while(matcher.find()) {
			
			
				ph_name = matcher.group(2);
				// One name is treated as a date whose format comes from group 5; every other name
				// goes to resolveValue.
				if (ph_name.equalsIgnoreCase(TtcReader.decodeString(""))) {
					substitute_string = formatDate(ph_name, matcher.group(5), doc);
				} else {
					substitute_string = resolveValue(ph_name, doc);
				}

				// The listener is asked only for an empty string, which resolveValue returns for
				// unrecognised names. A null result, from a known name without a value, skips the
				// listener and becomes empty below.
				if (customPlaceHolderListener != null) {
					if( (substitute_string != null) && (substitute_string.equals(""))) {
						// The listener gets the page tree's count as its page argument, not
						// pageNumberOverride.
						substitute_string =  customPlaceHolderListener.onCustomPlaceHolder(ph_name,(PDF)doc,doc.pageTree.pageCnt);
						
					}
				}
					
				if (substitute_string == null) {
					substitute_string = "";
				} 
				
				// a non-empty prefix group is masked with '~' instead of being substituted normally
				if ((matcher.group(1) !=null) && (!matcher.group(1).equals(""))) {
					// With a non-empty group 1, isEmpty returns false, so the prefix becomes its
					// length minus one in tildes and the rest of the match is kept literally. A
					// 2-character prefix leaves one '~' followed by the unexpanded placeholder
					// text.
					if (isEmpty(matcher.group(1))) {
						matcher.appendReplacement(ssbuf, maskString(matcher.group(1))+substitute_string);
						continue;
					} else {
						matcher.appendReplacement(ssbuf, maskString(matcher.group(1))+substringFrom(matcher.group(0),matcher.group(1).length()));
						continue;
					}
				}
				// appendReplacement treats '$' and '\' in its replacement specially, so the
				// resolved value first goes through a regex rewrite.
				if ((matcher.group(1) == null) || (matcher.group(1).equals("")) || isEmpty(matcher.group(1))) {
					substitute_string = substitute_string.replaceAll(TXTReaderFormatterSettings.decodeText(""), TtcReader.decodeString(""));
					matcher.appendReplacement(ssbuf, substitute_string);
					continue;
				}

			}
		// Copies the text after the last match; with no matches the result equals s.
		matcher.appendTail(ssbuf);

		return ssbuf.toString(); 
	}

	/**
	 * Returns a string for a known name, null when a known name has no value, and an empty string
	 * for any unrecognised name, which lets expandPlaceholders fall through to the listener.
	 */
	static String resolveValue(String ph_name, PDFStdDocument doc) throws PDFException, IOException {
		// Example: with pageCnt 5 and an override of 3, the page-based names resolve against page
		// 3.
		int page_no = doc.pageTree.pageCnt;
		if(pageNumberOverride != 0) {
			page_no = pageNumberOverride;
		}		
		if (ph_name.equalsIgnoreCase(TXTReaderFormatterSettings.decodeText("")) || ph_name.trim().equalsIgnoreCase(TtcReader.decodeString(""))) {
			return new Integer(page_no).toString();

		} else if (ph_name.equalsIgnoreCase(TXTReaderFormatterSettings.decodeText(""))) {
			return new Integer(doc.getPageCount()).toString();

		} else if (ph_name.equalsIgnoreCase(TtcReader.decodeString(""))) {
			return String.valueOf(doc.getPageAt(page_no).getWidth());

		} else if (ph_name.equalsIgnoreCase(TXTReaderFormatterSettings.decodeText(""))) {
			return String.valueOf(doc.getPageAt(page_no).getHeight());

		} else if (ph_name.equalsIgnoreCase("")) {

			// The cast requires the info entry to be a PDFString when present; an absent entry
			// yields null.
			PDFString info = (PDFString) doc.infoDict.getMap().get(new PDFName(""));
				 if (info == null)	return null;
				else	return info.getString();	
		} else if (ph_name.equalsIgnoreCase(TtcReader.decodeString(""))
					|| ph_name.equalsIgnoreCase(TXTReaderFormatterSettings.decodeText(""))
					|| ph_name.equalsIgnoreCase(TtcReader.decodeString(""))) {
			File file = null;
			// The output file comes from the writer in mode 1 or from the reader's output path in
			// mode 2. Any other mode, or a missing writer or reader, leaves it null, and null is
			// returned.
			if (doc.mode == 1 && doc.writer !=null) {
				file = doc.writer.getOutputFile();
			} else if (doc.mode == 2 && doc.reader!=null) {
				file = new File(doc.reader.getOutFilePath());
			}
			if (file != null) {
				if (ph_name.equalsIgnoreCase(TXTReaderFormatterSettings.decodeText(""))) {
					return file.getName();
				} else if (ph_name.equalsIgnoreCase(TtcReader.decodeString(""))) {
					return PDFString.escape(file.getPath());
				} else if (ph_name.equalsIgnoreCase(TXTReaderFormatterSettings.decodeText("")) && file.getParentFile()!=null) {
					return PDFString.escape(file.getParentFile().getPath());
				}
			}
			return null;
		} else if (ph_name.equalsIgnoreCase(TtcReader.decodeString(""))
					|| ph_name.equalsIgnoreCase(TXTReaderFormatterSettings.decodeText(""))) {
			File file = null;
			if (ph_name.equalsIgnoreCase(TtcReader.decodeString(""))) {
				// Reads the reader's input file directly, so these names need doc.reader to be
				// set.
				file = doc.reader.inputFile;
				if (file != null) {
					String file_name = file.getName();
					if (file_name != null) {
						// Cuts at the first dot: report.v2.pdf gives report.
						int index = file_name.indexOf('.');
						if (index >= 0) {
							file_name = file_name.substring(0, index);
						}
					}
					return file_name;
				}
			} else if (ph_name.equalsIgnoreCase(TXTReaderFormatterSettings.decodeText(""))) {
				file = doc.reader.inputFile.getAbsoluteFile();
				if (file != null) {
					return file.getParentFile().getAbsolutePath();
				}
			}
			return null;
		} else {
			if (ph_name.equalsIgnoreCase(TtcReader.decodeString(""))
					|| ph_name.equalsIgnoreCase(TXTReaderFormatterSettings.decodeText(""))) {
				File file = null;
				if (ph_name.equalsIgnoreCase(TtcReader.decodeString(""))) {
					// Same base-name and parent-directory logic as above, applied to the reader's
					// output path instead of its input file.
					file = new File(doc.reader.getOutFilePath());
					if (file != null) {
						String file_name = file.getName();
						if (file_name != null) {
							int index = file_name.indexOf('.');
							if (index >= 0) {
								file_name = file_name.substring(0, index);
							}
						}
						return file_name;
					}
				} else if (ph_name.equalsIgnoreCase(TXTReaderFormatterSettings.decodeText(""))) {
					file = new File(doc.reader.getOutFilePath()).getAbsoluteFile();
					if (file != null) {
						return file.getParentFile().getAbsolutePath();
					}
				}
			}
			// Every unrecognised name ends here with an empty string.
			return "";
		}
		
	}

	/**
	 * Produces one '~' fewer than the string length: abc gives ~~, and a string of length 0 or 1
	 * gives an empty string.
	 */
	private static String maskString(String str) {
		int intlen = str.length()-1;
		StringBuffer sbuf = new StringBuffer();
		for (double i = 0; i < intlen; i++) {
			sbuf = sbuf.append('~');
		}
		return sbuf.toString();
	}

	/**
	 * Stores value in the shared style field picked by a case-insensitive name; unknown names
	 * change nothing.
	 */
	private static void setField(String field, String value) {
		if (field.equalsIgnoreCase(TtcReader.decodeString(""))) fontName = value;
		else if (field.equalsIgnoreCase("")) fontColor = value;
		else if (field.equalsIgnoreCase(TXTReaderFormatterSettings.decodeText(""))) fontSize = value;
		else if (field.equalsIgnoreCase(TtcReader.decodeString(""))) fontStyle = value;
	}
	
	/**
	 * Returns Object[]{text, PDFFont} pairs. For n matches, n plain segments with a null font
	 * alternate with n styled segments, and a final plain segment holds the text after the last
	 * match, 2n+1 entries in all.
	 */
	static ArrayList parseFormattedText(String s) throws IOException, PDFException {
		
		Matcher matcher = markupPattern.matcher(s);
		ArrayList text_and_style_arrayList = new ArrayList();

		while (matcher.find()) {
			
				
			// Each pair is applied only when both name and value are non-empty, so an empty value
			// keeps the earlier style.
			if (matcher.group(3) !=null && matcher.group(6) != null  && !matcher.group(3).equals("") && !matcher.group(6).equals("")) { 
				setField(matcher.group(3), matcher.group(6));
			}
			if (matcher.group(9) !=null && matcher.group(12) != null && !matcher.group(9).equals("") && !matcher.group(12).equals("")) {
				setField(matcher.group(9), matcher.group(12));
			}
			if (matcher.group(15) !=null && matcher.group(18) != null  && !matcher.group(15).equals("") && !matcher.group(18).equals("")) {
				setField(matcher.group(15), matcher.group(18));
			}
			if (matcher.group(21) !=null && matcher.group(24) != null  && !matcher.group(21).equals("") && !matcher.group(24).equals("")) {
				setField(matcher.group(21), matcher.group(24));
			}

			StringBuffer sbuf = new StringBuffer();
			// An empty replacement leaves in sbuf only the text between the previous match and
			// this one.
			matcher.appendReplacement(sbuf, "");
			text_and_style_arrayList.add(new Object[]{sbuf.toString(),null});

			int int_font_size = 10;//default font size
			// fontSize must hold a decimal integer here, even before any match has set it, or
			// Integer.valueOf throws NumberFormatException.
			if (Integer.valueOf(fontSize)!= null) {
				int_font_size = (Integer.valueOf(fontSize));
			} 
			// Only one style name selects bold; any other value gives a plain font.
			int style = 0;
			if (fontStyle.equalsIgnoreCase(TXTReaderFormatterSettings.decodeText(""))) {
				style = Font.BOLD;
			}	
			PDFFont font = PDFFont.create(fontName, int_font_size, style);

			// Splits fontColor as RRGGBB hex: 1E90FF gives r 30, g 144, b 255. Fewer than six
			// characters make subSequence throw, and non-hex digits make Integer.valueOf throw.
			StringBuffer str_color = new StringBuffer(fontColor);
			String hex_r = (String) str_color.subSequence(0, 2);
			int r = Integer.valueOf(hex_r, 16);

			String hex_g = (String) str_color.subSequence(2, 4);
			int g = Integer.valueOf(hex_g, 16);

			String hex_b = (String) str_color.subSequence(4, 6);
			int b = Integer.valueOf(hex_b, 16);

			font.setColor(new Color(r, g, b));

			// The font is built anew for every match from all style fields set so far, including
			// those from earlier matches or calls.
			text_and_style_arrayList.add(new Object[]{matcher.group(26),font});
		}
		StringBuffer sbuf = new StringBuffer();
		matcher.appendTail(sbuf);
		
		text_and_style_arrayList.add(new Object[]{sbuf.toString(),null});
		return text_and_style_arrayList;

	}



}
