package com.brinemex.documents.pdf;

import com.brinemex.documents.Preferences;

/**
 * The preferences of a PDF document: those of every document and the settings of the
 * digitizer that reads the text of page images.
 */
public class PDFPreferences extends Preferences {

	private PDFDigitizerSettings digitizerSettings = new PDFDigitizerSettings();

	public PDFDigitizerSettings getDigitizerSettings() {
		return digitizerSettings;
	}
}
