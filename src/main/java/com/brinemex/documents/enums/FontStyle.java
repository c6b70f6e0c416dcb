/*
 * Defines font-style constants as single-bit flags, combinable with bitwise OR, and a static
 * routine that XORs a string into one of equal length.
 */
package com.brinemex.documents.enums;

public class FontStyle
{
    /**
     * Defines normal text.
     */
    public static final int PLAIN = 0;
    /**
     * Defines bold text.
     */
    public static final int BOLD = 1;
    /**
     * Defines italic text.
     */
    public static final int ITALIC = 2;
    /**
     * Flags keep doubling, so BOLD | UNDERLINE gives 5 and each style stays testable on its own
     * bit.
     */
    public static final int UNDERLINE = 4;
    public static final int STRIKEOUT = 8;
    public static final int HIGHLIGHT = 16;

    // XORs the characters from the end, alternating between two keys
    public static String decodeString(String s)
    {
        int spareKey = 5 << 4 ^ 3 << 1;
        int length = s.length();
        char[] chars = new char[length];
        int secondKey = (2 ^ 5) << 3 ^ 4;
        int firstKey = (3 ^ 5) << 4 ^ 1 << 1;
        int index = length - 1;
        while (index >= 0)
        {
            chars[index] = (char) (s.charAt(index) ^ firstKey);
            index--;
            // With an odd length the loop ends here, so the first character also takes firstKey.
            if (index < 0)
                break;
            chars[index] = (char) (s.charAt(index) ^ secondKey);
            index--;
        }
        return new String(chars);
    }
}
