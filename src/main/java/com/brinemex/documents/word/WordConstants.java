/*
 * Names Word field codes and related text-format words as string constants, and also groups the
 * date and time field codes in the DateTimeFields list.
 */
package com.brinemex.documents.word;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WordConstants {

	// Field Codes list
	public static final String FORMCHECKBOX = "FORMCHECKBOX";
	public static final String MERGEFORMAT = "MERGEFORMAT";
	public static final String NUMPAGES = "NUMPAGES";
	/**
	 * FirstCap, Lower, Upper and Caps keep mixed-case spelling, unlike the upper-case field codes
	 * around them. Comparing them with field text therefore depends on how the caller handles
	 * case.
	 */
	public static final String FirstCap = "FirstCap";
	public static final String Author = "Author";
	// DateTimeFields
	public static final List<String> DateTimeFields = new ArrayList<String>(
			Arrays.asList("CREATEDATE", "DATE", "EDITTIME", "PRINTDATE",
					"SAVEDATE", "TIME"));
	public static final String SECTION = "SECTION";
	/**
	 * PRINTDATE, CREATEDATE, DATE, EDITTIME, TIME and SAVEDATE each also appear in DateTimeFields.
	 * A new date or time field code has to be added in both places to be treated consistently.
	 */
	public static final String PRINTDATE = "PRINTDATE";
	public static final String CREATEDATE = "CREATEDATE";

	public static final String DOCPROPERTY = "DOCPROPERTY";
	public static final String MERGEREC = "MERGEREC";
	public static final String DATE = "DATE";
	public static final String FORMTEXT = "FORMTEXT";
	public static final String FORMDROPDOWN = "FORMDROPDOWN";
	public static final String MERGESEQ = "MERGESEQ";
	public static final String Keywords = "Keywords";
	public static final String MERGEFIELD = "MERGEFIELD";
	public static final String EDITTIME = "EDITTIME";
	public static final String Lower = "Lower";
	public static final String TIME = "TIME";
	public static final String Subject = "Subject";
	public static final String PAGE = "PAGE";
	public static final String CHARFORMAT = "CHARFORMAT";
	public static final String Upper = "Upper";
	public static final String Caps = "Caps";
	public static final String Title = "Title";
	public static final String SAVEDATE = "SAVEDATE";
}
