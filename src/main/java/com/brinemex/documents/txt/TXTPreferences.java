package com.brinemex.documents.txt;

import com.brinemex.documents.Preferences;

/**
 * This class enables the developer to set up the TXT File format specific
 * preferences for the application.
 * 
 * @see com.brinemex.documents.Preferences
 */
public class TXTPreferences extends Preferences {

	/**
	 * The formatter settings, defaults read by Readers.
	 */

	private TXTReaderFormatterSettings readerFormatterSettings = new TXTReaderFormatterSettings();

	public final TXTReaderFormatterSettings getReaderFormatterSettings() {
		return readerFormatterSettings;
	}

	/**
	 * Sets the formatter settings, defaults read by Readers.
	 * 
	 * @param value
	 *            ReaderFormatterSettings
	 */

	public final void setReaderFormatterSettings(TXTReaderFormatterSettings value) {
		readerFormatterSettings = value;
	}

}
