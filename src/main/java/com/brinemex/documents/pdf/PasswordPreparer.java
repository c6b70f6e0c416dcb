package com.brinemex.documents.pdf;

import java.text.Normalizer;

/**
 * Prepares a password of AES-256 encryption (revision 6) with the SASLprep profile: spaces
 * are mapped to the ASCII space, characters mapped to nothing are removed, and the result is
 * normalized with NFKC.
 */
final class PasswordPreparer {

	private PasswordPreparer() {
	}

	/**
	 * Prepares a password; allowUnassigned lets code points unassigned in Unicode 3.2 through.
	 */
	static String prepare(String password, boolean allowUnassigned) {
		if (password == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(password.length());
		for (int i = 0; i < password.length(); i++) {
			char c = password.charAt(i);
			if (isMappedToNothing(c)) {
				continue;
			}
			if (c != ' ' && Character.isSpaceChar(c)) {
				c = ' ';
			}
			if (!allowUnassigned && !Character.isDefined(c)) {
				continue;
			}
			sb.append(c);
		}
		return Normalizer.normalize(sb, Normalizer.Form.NFKC);
	}

	// the characters of RFC 3454 table B.1
	private static boolean isMappedToNothing(char c) {
		return c == '\u00AD' || c == '\u034F' || c == '\u1806' || (c >= '\u180B' && c <= '\u180D')
				|| (c >= '\u200B' && c <= '\u200D') || c == '\u2060' || (c >= '\uFE00' && c <= '\uFE0F')
				|| c == '\uFEFF';
	}
}
