/*
 * Static date helpers, each building a new SimpleDateFormat per call. currentDateStamp and
 * formatDate format a date and then put single quotes around its last two characters.
 * currentDateText formats the current time with a pattern returned by decryptString and drops the
 * first character.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.controls.swing.viewer.ViewerPreferencesPropertyEditor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

final class PDFDateFormatter {

	/**
	 * Throws ParseException when the text does not match the formatter's pattern.
	 */
	static Date parseDate(String dateStamp) throws ParseException {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("");
		Date localDate = simpleDateFormat.parse(dateStamp);
		return localDate;
	}

	static String currentDateStamp() {
		Calendar date = Calendar.getInstance();
		Date currentDate = date.getTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat("");
		String dateStamp = dateFormat.format(currentDate);
		StringBuffer parsedDataStamp = new StringBuffer("" + dateStamp);
		// Quote the time zone offset minutes
		parsedDataStamp.insert(parsedDataStamp.length() - 2, '\'');
		// With formatted text ending in 0500, the insert above yields 05'00 and this append yields
		// 05'00'; text shorter than two characters makes the insert throw
		// StringIndexOutOfBoundsException.
		parsedDataStamp.append('\'');
		return parsedDataStamp.toString();
	}

	static String formatDate(Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("");
		String dateStamp = dateFormat.format(date);
		StringBuffer parsedDataStamp = new StringBuffer("" + dateStamp);
		// Same quoting as currentDateStamp, applied to the given date instead of the current time.
		parsedDataStamp.insert(parsedDataStamp.length() - 2, '\'');
		parsedDataStamp.append('\'');
		return parsedDataStamp.toString();
	}

	static String currentDateText() {
		Calendar date = Calendar.getInstance();
		Date currentDate = date.getTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat(ViewerPreferencesPropertyEditor.decryptString(""));
		String dateStamp = dateFormat.format(currentDate);
		// An empty formatted string makes substring(1) throw.
		return dateStamp.substring(1);
	}
}
