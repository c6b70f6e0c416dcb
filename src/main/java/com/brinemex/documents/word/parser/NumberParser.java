/*
 * Abstract source of a document's numbering definitions as Number values. It also holds a static
 * helper that XORs each character of a string with one of two fixed keys.
 */
package com.brinemex.documents.word.parser;

import java.util.Iterator;

public abstract class NumberParser implements Iterable<com.brinemex.documents.word.Number>
{
    @Override
    public abstract Iterator<com.brinemex.documents.word.Number> iterator();

    public static String xorDecode(String codedString)
    {
        int x = (3 ^ 5) << 4 ^ (2 << 2 ^ 1);
        int j = codedString.length();
        int f = 5 << 4 ^ 3 << 1;
        char[] arr = new char[j];
        int i = j - 1;
        x = (3 ^ 5) << 3 ^ 5;
        // characters are decoded from the end, alternating between the two keys
        for(int k=i; k>=0; i = k)
        {
            arr[k] = (char)(codedString.charAt(k) ^ x);
            k--;
            if(k < 0)
                break;
            // Keys alternate backward from the last character, so each character's key depends on
            // its distance from the end of the string. An empty string returns empty.
            arr[k] = (char)(codedString.charAt(k) ^ f);
            k--;
        }

        return new String(arr);
    }
}
