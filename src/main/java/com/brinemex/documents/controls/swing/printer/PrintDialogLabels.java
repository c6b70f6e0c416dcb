/*
 * Looks up print dialog label text in a resource bundle loaded once when the class initializes,
 * and falls back to a marked key when a label is missing.
 */
package com.brinemex.documents.controls.swing.printer;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/*
 * Internal class to look up the Print Dialog labels
 */
class PrintDialogLabels 
{
	private static final ResourceBundle bundle;
	private static final String bundleName = "com.brinemex.documents.controls.swing.printer.DocumentPrintDialogLabelResources";
	
	protected static String getString(String key)
	{
		try
		{
			return bundle.getString(key);
		}
		catch (MissingResourceException e) 
		{
			// A missing key such as "title" comes back as "!title!", so the gap shows in the
			// dialog instead of throwing.
			return '!' + key + '!';
		}
	}
	
	static
	{
		// If the bundle itself cannot be found, getBundle throws here and class initialization
		// fails.
		bundle = ResourceBundle.getBundle(bundleName);
	}	
	
	private PrintDialogLabels()
	{
		
	}
}
