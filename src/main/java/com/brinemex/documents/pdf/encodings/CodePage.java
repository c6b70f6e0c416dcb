/*
 * Translates between bytes and chars through two parallel static tables, where byteTable[i] and
 * charTable[i] form one pair, so both tables must be assigned before either conversion runs. Each
 * lookup is a linear scan that takes the first match.
 */
package com.brinemex.documents.pdf.encodings;

class CodePage {
    static byte[] byteTable;
    static char[] charTable;

    public static char[] getChars(byte[] b) {
       char[] chars = new char[b.length];
        for (int i = 0; i < b.length; i++) {
            int idx = indexOfByte((short)b[i]);
            // A byte with no pair in byteTable becomes (char)-1, which is U+FFFF.
            chars[i] = (char)(idx != -1 ? charTable[idx] : -1);
        }
        return chars;
    }

    public static byte[] getBytes(String str) {
        int len = str.length();
        byte[] bytes = new byte[len];
        int idx;
        for (int i = 0; i < len; i++) {
            idx = indexOfChar(str.charAt(i));
            // A char with no pair in charTable becomes the byte -1, that is 0xFF.
            bytes[i] = idx != -1 ? byteTable[idx] : (byte)-1;
        }
        return bytes;
    }

    private static int indexOfByte(short value) {
        int i;
        for (i = 0; i < byteTable.length; i++) {
            if (byteTable[i] == value)
                break;
        }
        return i == byteTable.length ? -1 : i;
    }
    
    private static int indexOfChar(char value) {
        int i;
        for (i = 0; i < charTable.length; i++) {
            if (charTable[i] == value)
                break;
        }
        return i == charTable.length ? -1 : i;
    }
}
