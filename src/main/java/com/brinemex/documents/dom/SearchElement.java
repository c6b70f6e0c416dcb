package com.brinemex.documents.dom;

import com.brinemex.core.graphics.Rectangle;

import java.util.ArrayList;

public class SearchElement
{
    
    /** <p>Specifies the page number of the search element.</p> 
    *  
    */

    public final int getPageNumber()
    {
            return PageNumber;
    }

    public final void setPageNumber(int value)
    {
            PageNumber = value;
    }
    private int PageNumber;
    /** <p>Specifies the bounding rectangles of the search element.</p> 
    *  
    */

    public final void setRectangles(ArrayList<Rectangle> value)
    {
            rectangles = value;
    }

    public final ArrayList<Rectangle> getRectangles()
    {
            return rectangles;
    }
    private ArrayList<Rectangle> rectangles = new ArrayList<Rectangle>();

    /**
     * Decodes a string whose characters were XOR-ed, from the end, alternately with two keys.
     */
    public static String decodeString(String s)
    {
        
        int i = 0;
        
        int length = s.length();        
        char[] chars = new char[length];

        int leftShift    = 5 << 4 ^ (3 << 2 ^ 3);
        int rightShift   = (2 ^ 5) << 3; 


        for (int j = length - 1; j >= 0; --j)
        {

            // last character of each pair:
            if (j >= 0)
            {
                i = j;
                chars[i] = (char)(s.charAt(i--) ^ leftShift);
            }           
            if (i < 0)
                break;
            else
                j = i;
            // the character before it:            
            chars[j] = (char)(s.charAt(j) ^ rightShift);
        }

        return new String(chars);
    }

}
