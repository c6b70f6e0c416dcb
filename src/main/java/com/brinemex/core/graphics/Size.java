/*
 * Mutable width and height pair returned by the measure calls of IGraphicsSurface, kept next to a
 * static string decoder.
 */
package com.brinemex.core.graphics;

public class Size
{
    float width;
    float height;

    public void setHeight(float height)
    {
        this.height = height;
    }

    public float getHeight()
    {
        return height;
    }

    public float getWidth()
    {
        return width;
    }

    public void setWidth(float width)
    {
        this.width = width;
    }

    public Size(float width, float height)
    {
        this.width = width;
        this.height = height;
    }

    // XORs the characters from the end, alternating between two keys
    public static String decodeString(String s)
    {
        int spareKey = (3 ^ 5) << 4 ^ 1 << 1;
        int length = s.length();
        char[] chars = new char[length];
        int secondKey = 3;
        int firstKey = (3 ^ 5) << 4 ^ (2 ^ 5);
        int index = length - 1;
        // Starting from the last character, which takes firstKey, the keys alternate, so a
        // 4-character string uses firstKey at indices 3 and 1 and secondKey at 2 and 0; empty
        // input gives an empty string.
        while (index >= 0)
        {
            chars[index] = (char) (s.charAt(index) ^ firstKey);
            index--;
            if (index < 0)
                break;
            chars[index] = (char) (s.charAt(index) ^ secondKey);
            index--;
        }
        return new String(chars);
    }
}
