/*
 * Static helpers that read or rewrite a field's content stream using regular expressions built
 * from decoded pattern text. One helper reports whether a capture group in the stream parses to
 * zero. The other splices a new value between a start match and an end match. If the first pattern
 * pair fails, it tries a second pair.
 */
package com.brinemex.documents.pdf.readers;

import com.brinemex.documents.enums.FontStyle;
import com.brinemex.core.graphics.Size;
import com.brinemex.documents.pdf.PDFException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class containing methods to process field content streams of PDF.
 */
public class PDFCharSequenceReader {
	
	/**
	 * fieldPattern copies this value once, at class initialization, so reassigning it later leaves
	 * fieldPattern unchanged.
	 */
	static String fieldMarker = "";
	
	/**
	 * Built once, at class initialization; the search pattern in isAutoAdjustTextHeightForField
	 * uses it twice.
	 */
	static String fieldPattern = 
	Size.decodeString("")
	+ fieldMarker
	+ FontStyle.decodeString("");
		
	/**
	 * Parse field content stream for info relating to dynamic text-height auto-adjustment.
	 * 
	 * @param cs field content stream.
	 * @return {@code true} if the parsed value is {@code 0}, otherwise {@code false}.
	 */
	public static boolean isAutoAdjustTextHeightForField(CharSequence cs) {
		// Defaults to 1, so a null stream or a stream with no match returns false.
		int autoAdjustTextHeight = 1;
		if(cs != null) {
			String fieldOptionsStreamPattern = fieldPattern + FontStyle.decodeString("") + fieldPattern + "";
			Pattern regex = Pattern.compile(fieldOptionsStreamPattern);
			Matcher matcher = regex.matcher(cs);
			if(matcher.find()) {
				// Text that is not a plain integer, or a group that took no part in the match
				// (null), makes parseInt throw NumberFormatException.
				String pdfFontSize = matcher.group(3);
				autoAdjustTextHeight = Integer.parseInt(pdfFontSize);
			}
		}
		// Only exactly 0 gives true: group text "0" returns true, while "1" or "12" returns false.
		boolean adjustTextHeight = (autoAdjustTextHeight == 0);
		return adjustTextHeight;
	}

	/**
	 * Returns the head of charBuffer up to the start match's end, then value plus a suffix, then
	 * the tail after the end match. Returns null when neither pattern pair matches.
	 */
	public static ByteBuffer changeTextFieldValueTo(CharSequence value, CharSequence charBuffer) 
	throws IOException, PDFException {
		ByteBuffer buffer = null;
		String fieldOptionsStart = 
			Size.decodeString("");
		Pattern regexStart = Pattern.compile(fieldOptionsStart);
		Pattern regexEnd = Pattern.compile(FontStyle.decodeString(""));
		Matcher matcherStart = regexStart.matcher(charBuffer);
		Matcher matcherEnd = regexEnd.matcher(charBuffer);
		// The two matchers search independently, each taking its first match; the end pattern is
		// searched only if the start pattern matched.
		boolean buffersMatched = matcherStart.find() && 
				matcherEnd.find();
		if(buffersMatched) {
			// The cast means any CharSequence other than a CharBuffer throws ClassCastException.
			CharBuffer streamBuffer = (CharBuffer) charBuffer;
			ByteBuffer firstBuffer = Charset.forName(
				Size.decodeString(""))
				.encode(CharBuffer.wrap(streamBuffer, 0, matcherStart.end()));
			ByteBuffer secondBuffer = Charset.forName(
				FontStyle.decodeString(""))
				.encode(CharBuffer.wrap(streamBuffer, matcherEnd.end(), streamBuffer.length()));
			ByteBuffer thirdBuffer = Charset.forName(Size.decodeString(""))
				.encode(CharBuffer.wrap(value + FontStyle.decodeString("")));
			
			buffer = ByteBuffer.allocate(firstBuffer.capacity() + secondBuffer.capacity() + thirdBuffer.capacity());
			buffer.put(firstBuffer);
			// Each put copies its source from position to limit, so the order of the puts yields
			// head, new value, tail.
			buffer.put(thirdBuffer);
			buffer.put(secondBuffer);
			buffer.position(0);
		}
		else {
			// This fallback pair is tried only when the first pair did not both match.
			fieldOptionsStart = "";
			String fieldOptionsEnd = "";
			regexStart = Pattern.compile(fieldOptionsStart);
			regexEnd = Pattern.compile(fieldOptionsEnd);
			matcherStart = regexStart.matcher(charBuffer);
			matcherEnd = regexEnd.matcher(charBuffer);
			boolean buffersMatchedForProtected = matcherStart.find() &&
					matcherEnd.find();
			if(buffersMatchedForProtected) {
				CharBuffer streamBuffer = (CharBuffer) charBuffer;
				ByteBuffer firstBuffer = Charset.forName(
					Size.decodeString(""))
					.encode(CharBuffer.wrap(streamBuffer, 0, matcherStart.end()));
				ByteBuffer secondBuffer = Charset.forName(
					FontStyle.decodeString(""))
					.encode(CharBuffer.wrap(streamBuffer, matcherEnd.end(), streamBuffer.length()));
				ByteBuffer thirdBuffer = Charset.forName(Size.decodeString(""))
					.encode(CharBuffer.wrap(value + FontStyle.decodeString("")));
				
				buffer = ByteBuffer.allocate(firstBuffer.capacity() + secondBuffer.capacity() + thirdBuffer.capacity());
				buffer.put(firstBuffer);
				buffer.put(thirdBuffer);
				buffer.put(secondBuffer);
				buffer.position(0);
			}
		}
		return buffer;
	}
	

}
