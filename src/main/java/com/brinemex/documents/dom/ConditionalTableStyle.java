/*
 * Holds one set of run, paragraph, table, row and cell formatting as plain mutable slots, and also
 * carries a static character-level string decoder that other classes in this package call, for
 * example when CheckBoxField builds its font name.
 */
package com.brinemex.documents.dom;

import com.brinemex.core.dom.ParagraphProperties;
import com.brinemex.core.dom.RunProperties;

public class ConditionalTableStyle
{
    public ConditionalTableStyle()
    {
        super();
    }
    
    public RunProperties getRunProperties()
    {
        return runProperties;
    }
    
    public void setRunProperties(RunProperties value)
    {
        runProperties = value;
    }
    
    public TableRowProperties getTableRowProperties()
    {
        return tableRowProperties;
    }
    
    public void setTableRowProperties(TableRowProperties value)
    {
        tableRowProperties = value;
    }
    
    public TableCellProperties getTableCellProperties()
    {
        return tableCellProperties;
    }
    
    public void setTableCellProperties(TableCellProperties value)
    {
        tableCellProperties = value;
    }
    
    public TableProperties getTableProperties()
    {
        return tableProperties;
    }
    
    public void setTableProperties(TableProperties value)
    {
        tableProperties = value;
    }
    
    public ParagraphProperties getParagraphProperties()
    {
        return paragraphProperties;
    }
    
    public void setParagraphProperties(ParagraphProperties value)
    {
        paragraphProperties = value;
    }

    /**
     * All five property slots start null and their getters return null until the matching setter
     * is called.
     */
    private RunProperties runProperties;

    private TableRowProperties tableRowProperties;
    
    private TableCellProperties tableCellProperties;
    
    private TableProperties tableProperties;
    
    private ParagraphProperties paragraphProperties;
    
    
    /**
     * Decodes a string by XOR-ing its characters with two alternating keys,
     * starting from the last character
     */
    public static String decodeString(String cryptString)
    {
        int unusedKey = ((3 ^ 5) << 4) ^ ((2 << 2) ^ 1);
        int length = cryptString.length();
        char[] characters = new char[length];
        int key = (5 << 4) ^ (3 << 1);
        int key2 = (5 << 4) ^ ((2 ^ 5) << 1);
        // Walks backwards two characters per pass: the last character is XORed with key2, the one
        // before it with key, and so on, so for a length of 3 indices 2 and 0 use key2 and index 1
        // uses key.
        for(int i = length-1; i >= 0; )
        {
            characters[i] = (char) (cryptString.charAt(i) ^  key2);
            i--;
            // Stops after the front character when the length is odd, so charAt is never called
            // with -1; a null argument throws NullPointerException at length().
            if (i < 0)
                break;
            characters[i] = (char) (cryptString.charAt(i) ^ key);
            i--;
        }
        
        return new String(characters);
    }
    

}
