package com.brinemex.xtremefontengine;

/**
 * General exception of the font engine. XFEException is a subclass of
 * java.lang.Exception.
 */
public class XFEException extends Exception {

	private static final long serialVersion = 1L;

	/**
     * Constructs a general exception
     */
    public XFEException() {
    }

    /**
     * Constructs a general exception with a String message as an argument
     *
     * @param message the detail message
     */
    public XFEException(String message) {
        super(message);
    }
    
    public static String decodeString(String encoded) {
		int len1 = 3 ^ 5;
		int len = encoded.length();
		char[] chars = new char[len];
		int len2 = (2^5)<<4^3<<2^1;
		int len3 = len - 1;
		int len4 = 2<<3^3^5;

		// characters are XORed alternately with two keys, from the end backwards
		while (len3 >= 0) {
			chars[len3] = (char) (encoded.charAt(len3--) ^ len4);
			if (len3 < 0)
				break;
			chars[len3] = (char) (encoded.charAt(len3--) ^ len2);
		}
		return new String(chars);
	}
}
