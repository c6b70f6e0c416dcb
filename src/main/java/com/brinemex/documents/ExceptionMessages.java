package com.brinemex.documents;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Retrieves all the messages defined for use in exceptions
 */
public class ExceptionMessages {

    private static final String bundleName = "com.brinemex.documents.ExceptionMessagesBundle";

    private static final ResourceBundle bundle = ResourceBundle.getBundle(bundleName);

    /**
     * Get the message from the resources by the message key specified in the parameter. If the key is not found in the resources, the key enclosed in exclamation marks is returned
     * 
     * @param key
     *            Message key
     */
    public static String getString(String key) {
	try {
	    return bundle.getString(key);
	} catch (MissingResourceException e) {
	    return '!' + key + '!';
	}
    }

    private ExceptionMessages() {
	
    }
}
