/*
 * Decides whether a user key fits a licence key: colons are dropped from the user key, the
 * expected key is computed from the licence key, trailing 'S' characters are trimmed from it, and
 * the two strings must be exactly equal.
 */
package com.brinemex.documentstudio;

class KeyMatcher {

    private KeyMatcher() {
    }

    static boolean keyMatches(String userProvidedKey, String licenseKey) {
        String userKey = "";
        for (int i = 0; i < userProvidedKey.length(); i++) {
            char c = userProvidedKey.charAt(i);

            if (c != ':') {
                userKey += c;
            }
        }

        String key = KeyComputer.computeKey(licenseKey);

        // Trims trailing 'S' characters only, e.g. "AB1SS" gives "AB1". Exceptions from computeKey
        // reach the caller.
        int i = key.length() - 1;
        for (; i >= 0; i--) {
            char c = key.charAt(i);
            if (c != 'S') {
                break;
            }
        }
        String matchKey = key.substring(0, i + 1);

        if (matchKey.equals(userKey)) {
            return true;
        } else {
            return false;
        }
    }
}
