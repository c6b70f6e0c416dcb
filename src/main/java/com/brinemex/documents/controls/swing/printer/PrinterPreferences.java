package com.brinemex.documents.controls.swing.printer;

import com.brinemex.documents.Preferences;

/**
 * Printer specific preferences
 */ 
public class PrinterPreferences extends Preferences {
	
}
