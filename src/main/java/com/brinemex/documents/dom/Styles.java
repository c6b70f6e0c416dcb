package com.brinemex.documents.dom;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.Style;

import java.util.HashMap;
import java.util.Iterator;

/** 
 * Represents a collection of named styles.
*/
public class Styles implements Iterable<Style>
{
    protected  HashMap<String, Style> styles;

    /** 
    * Creates an instance of <see cref="Styles"/> class.
    */
    public Styles()
    {
        styles = new HashMap<String, Style>();
    }// of Styles 

    /** 
    * Adds a style to the collection.
    * @param style specifies the style to be added in the collection.
    */
    public void add(Style style) throws DocumentStudioException {
        if (style == null)
            return;
        if (styles.containsKey(style.getStyleID()))
            throw new DocumentStudioException(decodeString("") + style.getStyleID());
        styles.put(style.getStyleID(), style);
    }

    /** 
    * Gets a style with specified style ID.
    * @param StyleID Style Id of the style to be retrieved.
    * @return Returns the retrieved style.
    */
    public Style getItem(String StyleID)
    {
        Style style = null;
        if (!styles.containsKey(StyleID))
            return style;
        return (Style)styles.get(StyleID);
    }// of GetItem
            
    /** 
    * Removes a style with specified style ID.
    * @param styleID Style Id of the style you want to removed.
    * @return Returns the removed style.
    */
    public Style remove(String styleID)
    {
        Style removedStyle = null;
        removedStyle = styles.get(styleID);
        styles.remove(styleID);
        return removedStyle;
    }// of Remove

    /** 
    * Gets the number of styles in the collection.
    * @return Returns the number of styles in the collection.
    */
    public int getCount()
    {
        return styles.size();
    }

    /** 
    * Updates a style.
    * @param styleID specifies the Id of the style to be updated.
    * @param style specifies the style which updates the original style.
    */
    public void update(String styleID, Style style) 
    {
        styles.remove(styleID);
        styles.put(styleID, style);
    }

    /** 
    * Returns an iterator over the styles in the collection.
    * @return Returns an iterator object that supports a simple iteration over the collection. 
    */
    @Override
    public Iterator<Style> iterator() {
        return styles.values().iterator();
    }
    
    /**
     * Decodes a string whose characters were XOR-ed, from the end, alternately with two keys
     * @param s encoded string
     * @return decoded string
     */
    
    public static String decodeString(String s) {
        int length, i = 0;
        length = s.length();
        char[] chars = new char[length]; 
       
        //left Shift is xOR with 4
        int lftShft = (2 ^ 5) << 3;
        lftShft = lftShft ^ 4;
        // key for the last character of each pair
        int rightShft = 3 ^ 5;

        for (int j = length - 1; j >= 0; --j) {

            // last character of each pair:
            if (j >= 0) {
                i = j;
                chars[i] = (char) (s.charAt(i--) ^ rightShft);
            }
            if (i < 0) {
                break;
            } else {
                j = i;
            }
            // the character before it:            
            chars[j] = (char) (s.charAt(j) ^ lftShft);
        }
        return new String(chars);
    }

}
