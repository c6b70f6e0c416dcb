/*
 * Looks up display labels in one fixed resource bundle, which is loaded once when the class
 * initializes. A key missing from the bundle yields a marked placeholder instead of an exception.
 */
package com.brinemex.documents.controls.swing.printer;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

class PrinterLabels {
    /**
     * The fully qualified base name of the label resource bundle.
     */
    private static final String BUNDLE_NAME = 
        "com.brinemex.documents.controls.swing.printer.DocumentPrintDialogLabelResources"; //$NON-NLS-1$

    private static final ResourceBundle resourceBundle = 
        ResourceBundle.getBundle(BUNDLE_NAME);

    private PrinterLabels() {
    }
    
    /**
     * For a key "title" that is absent from the bundle, this returns "!title!", so a missing label
     * shows up in the dialog rather than failing.
     */
    protected static String getString(String keyName) {
        String labelString = null;
        
        try {
        	labelString = resourceBundle.getString(keyName);
        } catch (MissingResourceException missingResourceException) {
            labelString = '!' + keyName + '!';
        }
        
        return labelString;
    }
}
