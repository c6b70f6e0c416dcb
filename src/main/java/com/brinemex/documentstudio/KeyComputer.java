/*
 * Turns a key string into another string in a fixed order of steps. It strips colons, then cuts
 * off the trailing decimal digits, whose value sets the row count. Next it remaps every digit and
 * uppercase letter through the static tables, distributes the characters round-robin into padded
 * rows at the positions given by indexMap, and finally joins the rows. The instance carries
 * rowCount and the rows between steps, so computeKey must call splitTrailingDigits before
 * fillColumns and fillColumns before joinColumns.
 */
package com.brinemex.documentstudio;

class KeyComputer {

    /**
     * Half of the trailing number when it is even and 0 when it is odd, e.g. "12" gives 6 rows.
     */
    private int rowCount;
    private static int[] indexMap = {};
    private static char[] digits = {};
    private static char[] upperLetters = {};
    /**
     * Every row is padded with this many spaces before characters are placed.
     */
    private static int indexLength = indexMap.length;
    private StringBuffer[] columns;

    /**
     * Returns the index of the first non-zero character after a run of zeros that begins at index
     * 1 or later, or 0 when the key has no '0'; character 0 is never inspected. For example,
     * "0012": i=1 is '0', i=2 is '1', so the result is 2.
     */
    private static int leadingZeroEnd(String key) {
        int leadingZeroEnd = 0;

        if (key.indexOf('0') == -1) {
            return leadingZeroEnd;
        }

        boolean zeroEncountered = false;

        for (int i = 1; i < key.length(); i++) {
            if (key.charAt(i) == '0') {
                zeroEncountered = true;
            } else {
                if (zeroEncountered) {
                    leadingZeroEnd = i;
                    break;
                }
            }
        }

        return leadingZeroEnd;
    }

    /**
     * Character i goes to row i % rowCount at position indexMap[i / rowCount]. With 2 rows and
     * "ABCD", A and C land in row 0 and B and D in row 1. A rowCount of 0 makes the % throw
     * ArithmeticException for any non-empty key.
     */
    private void fillColumns(String sKey) {

        columns = new StringBuffer[rowCount];

        String blankString = "";
        for (int i = 0; i < indexLength; i++) {
            blankString += ' ';
        }

        for (int i = 0; i < rowCount; i++) {
            columns[i] = new StringBuffer(blankString);
        }

        int column = -1;
        int row = -1;

        for (int i = 0; i < sKey.length(); i++) {
            row = (row + 1) % rowCount;
            if (row == 0) {
                column++;
            }

            columns[row].setCharAt(indexMap[column], sKey.charAt(i));
        }
    }

    /**
     * A digit is replaced by '0' plus its position in digits, and an uppercase letter by 'A' plus
     * its position in upperLetters. A character missing from its table gives position -1, i.e. the
     * character just before '0' or 'A'. All other characters pass through unchanged.
     */
    private static String substituteChars(String sKey) {
        String s = "";
        int strLength = sKey.length();

        for (int i = 0; i < strLength; i++) {
            char c = sKey.charAt(i);
            if (c >= '0' && c <= '9') {
                s += (char) (indexOfChar(c, digits) + '0');
            } else if (c >= 'A' && c <= 'Z') {
                s += (char) (indexOfChar(c, upperLetters) + 'A');
            } else {
                s += c;
            }
        }
        return s;
    }

    /**
     * Rows are appended in order, row 0 first.
     */
    private String joinColumns() {
        String key = "";
        for (int i = 0; i < columns.length; i++) {
            key += columns[i] + "";
        }
        return key;
    }

    private static int indexOfChar(char c, char[] characterList) {
        int index = -1;

        for (int i = 0; i < characterList.length; i++) {
            if (c == characterList[i]) {
                index = i;
                break;
            }
        }

        return index;
    }

    static String computeKey(String key) {
        key = stripColons(key);
        KeyComputer keyComputer = new KeyComputer();
        key = keyComputer.splitTrailingDigits(key);
        key = substituteChars(key);
        keyComputer.fillColumns(key);
        return keyComputer.joinColumns();
    }

    /**
     * Example "ABC0012": the backward scan stops at 'C' (pos 2), so str is "0012" and oldPos is 3.
     * leadingZeroEnd returns 2, pos becomes 3, str becomes "12", rowCount is 6, and "ABC0" is
     * returned. A key made only of digits runs charAt(-1) and throws; a key with no trailing digit
     * leaves str empty and parseInt throws.
     */
    private String splitTrailingDigits(String key) {
        int pos = key.length();
        int oldPos = pos;
        char c;

        do {
            c = key.charAt(--pos);
        } while (c >= '0' && c <= '9');

        String str = key.substring(pos + 1, oldPos);

        oldPos = pos + 1;
        if (str.length() > 1) {
            int endOfZeros = leadingZeroEnd(str);
            if (endOfZeros == 0) {
                pos = oldPos - 1;
            } else {
                pos = oldPos - 2 + endOfZeros;
            }
            str = str.substring(endOfZeros);
        }

        int count = Integer.parseInt(str);

        if ((count & 1) == 1) {
            rowCount = 0;
        } else {
            rowCount = count / 2;
        }

        return key.substring(0, pos + 1);
    }

    private KeyComputer() {
        super();
    }

    /**
     * Removes every ':' and keeps all other characters in order.
     */
    private static String stripColons(String rsKey) {
        String sKey = "";

        int strLength = rsKey.length();

        for (int i = 0; i < strLength; i++) {
            char c = rsKey.charAt(i);
            switch (c) {
                case ':':
                    break;
                default:
                    sKey += c;
            }
        }

        return sKey;
    }
}
