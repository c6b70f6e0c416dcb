/*
 * Looks up display strings by key in one resource bundle for the default locale, loaded once when
 * the class initializes.
 */
package com.brinemex.xtremefontengine;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Class for getting all the XFE properties
 */
class PropertyNames {

	private static final String bundleName = "com.brinemex.xtremefontengine.PropertyNamesBundle";

	private PropertyNames() {
	}

	public static String getString(String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back marked instead of throwing, so "title" yields "!title!".
			return '!' + key + '!';
		}
	}

	/**
	 * If the bundle itself cannot be found, getBundle throws during class initialization, so even
	 * the first getString call fails.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle(
			bundleName, Locale.getDefault());
}
