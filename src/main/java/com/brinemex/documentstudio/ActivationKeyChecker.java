/*
 * Checks an activation key against a decoded second key by removing colons from the first, cutting
 * trailing 'S' characters from the decoded second, then requiring an exact match.
 */
package com.brinemex.documentstudio;

class ActivationKeyChecker {

	static boolean checkKey(String key1, String key2) {
		String stripped = "";
		for (int i = 0; i < key1.length(); i++) {
			char ch = key1.charAt(i);
			if (ch != ':')
				stripped += ch;
		}

		String decoded = ProductKeyDecoder.transform(key2);

		// drop trailing 'S' padding
		int i;
		for (i = decoded.length() - 1; i >= 0; i--) {
			char ch = decoded.charAt(i);
			if (ch != 'S')
				break;
		}

		// If every decoded character is 'S', i ends at -1 and the comparison uses an empty string.
		decoded = decoded.substring(0, i + 1);

		return decoded.equals(stripped);
	}

	private ActivationKeyChecker() {
	}

}
