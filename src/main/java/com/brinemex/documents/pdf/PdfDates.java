/*
 * Converts Date values to and from date strings with SimpleDateFormat, wrapping the last two
 * formatted characters of each produced string in single quotes; a separate method formats the
 * current time with a decoded pattern.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.ooxml.OOXMLPackagePartRelationship;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

final class PdfDates {
    static String toPdfDate(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat("");
		String date_str = formatter.format(date);
		StringBuffer buffer = new StringBuffer("" + date_str);
		// The quote is inserted before the closing one is appended, so the offset counts only the
		// formatted text.
		buffer.insert(buffer.length() - 2, '\'');// quote the last two characters
		buffer.append('\'');
		return buffer.toString();
    }

    /**
     * Repeats the toPdfDate steps for the current moment.
     */
    static String currentPdfDate() {
    	Calendar rightNow = Calendar.getInstance();
    	Date date = rightNow.getTime();
    	SimpleDateFormat formatter = new SimpleDateFormat("");
    	String date_str = formatter.format(date);
    	StringBuffer buffer = new StringBuffer("" + date_str);
    	buffer.insert(buffer.length() - 2, '\'');// quote the last two characters
    	buffer.append('\'');
    	return buffer.toString();
    }

    static Date parsePdfDate(String date_string) throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat("");
		// Throws ParseException when the text does not fit the pattern.
		return formatter.parse(date_string);
    }

    static String currentFormattedDate() {
    	Calendar calendar = Calendar.getInstance();
    	Date date = calendar.getTime();
    	SimpleDateFormat formatter = new SimpleDateFormat(OOXMLPackagePartRelationship.decodeString(""));
    	String date_str = formatter.format(date);
        // Drops the first formatted character.
        return date_str.substring(1);
    }
}
