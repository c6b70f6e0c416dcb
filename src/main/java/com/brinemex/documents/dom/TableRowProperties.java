package com.brinemex.documents.dom;

import com.brinemex.core.enums.HAlignment;
import com.brinemex.core.enums.SpacingRule;
import com.brinemex.documents.enums.TableRegion;
import com.brinemex.documents.enums.WidthType;

import java.util.HashMap;
import java.util.Map;

/**
 * Table row formatting properties that can be used format a TableRow
 *
 */
public class TableRowProperties {
    private float height;
    private HAlignment tableRowAlignment;
    private float cellSpacing;
    private WidthType cellSpacingRule;
    private int gridAfter;
    private int gridBefore;
    private boolean cantSplit;
    private boolean header;
    private HashMap<TableRegion, Boolean> cnfstyles;
    private SpacingRule heightSpacingRule;

    /**
     * 
     * @return the height
     */
    public final float getHeight() {
        return height;
    }

    public final void setHeight(float value) {
        height = value;
    }

    /**
     * Sets the alignment of this TableRow.
     * 
     * @param value
     *  
     */
    public final void setTableRowAlignment(HAlignment value) {
        tableRowAlignment = value;
    }

    /**
     * 
     * @return cellSpacing
     */
    public final float getCellSpacing() {
        return cellSpacing;
    }

    /**
     * 
     * @param value
     */
    public final void setCellSpacing(float value) {
        cellSpacing = value;
    }

    /**
     * 
     * @param value
     */
    public final void setCellSpacingRule(WidthType value) {
        cellSpacingRule = value;
    }

    /**
     * Gets the number of columns to leave after this TableRow.
     * 
     * @return Number of columns to leave
     */
    public final int getGridAfter() {
        return gridAfter;
    }

    /**
     * Sets the number of columns to leave after this TableRows.
     * 
     * @param value No. of columns to leave
     */
    public final void setGridAfter(int value) {
        gridAfter = value;
    }

    /**
     * 
     * @param value
     */
    public final void setGridBefore(int value) {
        gridBefore = value;
    }

    public final boolean getCantSplit() {
        return cantSplit;
    }

    /**
     * Sets the indication of whether rows are allowed to break across pages.
     * 
     * @param value
     *  
     */
    public final void setCantSplit(boolean value) {
        cantSplit = value;
    }

    /**
     * 
     * @param value
     */
    public void setHeader(boolean value) {
        header = value;
    }

    public void setCnfstyles(HashMap<TableRegion, Boolean> value) {
        cnfstyles = value;
    }

    /**
     * 
     * @param value
     */
    public final void setHeightSpacingRule(SpacingRule value) {
        heightSpacingRule = value;
    }

    /**
     * 
     * @return tableRowAlignment
     */
    public final HAlignment getTableRowAlignment() {
        return tableRowAlignment;
    }

    /**
     * 
     * @return cellSpacingRule
     */
    public final WidthType getCellSpacingRule() {
        return cellSpacingRule;
    }

    /**
     * 
     * @return gridBefore
     */
    public final int getGridBefore() {
        return gridBefore;
    }

    /**
     * 
     * @return header
     */
    public boolean isHeader() {
        return header;
    }

    /**
     * 
     * @return cnfstyles
     */
    public HashMap<TableRegion, Boolean> getCnfstyles() {
        return cnfstyles;
    }

    /**
     * 
     * @return heightSpacingRule
     */
    public final SpacingRule getHeightSpacingRule() {
        return heightSpacingRule;
    }

    /**
     * Initializes a new instance of TableRowProperties
     */
    public TableRowProperties() {
        // 00 is an octal literal equal to 0. Row alignment, cell spacing rule and height spacing
        // rule stay null until set.
        height = 00;
        header = false;
        cnfstyles = new HashMap<TableRegion, Boolean>();
        cantSplit = false;
    }

    // Decodes a string by XOR-ing its characters, walking from the end,
    // alternately with two fixed keys.
    public static String decryptString(String secret) {
        // A null argument throws NullPointerException. An empty string returns an empty string
        // because the loop never runs.
        int secretLength = secret.length();
        char[] array = new char[secretLength];
        int xorChar = 3 << 3 ^ 1;
        int mid = 1 << 3;
        int localCharIdx = secretLength - 1;

        // Characters are handled in pairs from the end: the last uses mid, the one before it uses
        // xorChar, and so on. With length 3, index 2 uses mid, index 1 uses xorChar and index 0
        // uses mid again. Which key the first character gets therefore depends on whether the
        // length is odd or even.
        while (localCharIdx >= 0) {
            array[localCharIdx] = (char) (secret.charAt(localCharIdx) ^ mid);
            localCharIdx--;
            // On an odd length, this stops the loop before it reads index -1.
            if (localCharIdx < 0)
                break;
            array[localCharIdx] = (char) (secret.charAt(localCharIdx) ^ xorChar);
            localCharIdx--;
        }
        return new String(array);
    }

    /**
     * Copies the values of one TableRowProperties instance to another
     * 
     * @param source Source TableRowProperties instance
     * @param destination Destination TableRowProperties instance
     */
    public void assign(TableRowProperties source,
            TableRowProperties destination) {
        destination.setCantSplit(source.getCantSplit());
        destination.setCellSpacing(source.getCellSpacing());
        destination.setCellSpacingRule(source.getCellSpacingRule());
        // The destination keeps its own map object. Entries that exist only in the destination are
        // dropped before the source entries are copied in.
        destination.getCnfstyles().clear();

        for (Map.Entry<TableRegion, Boolean> cnfstyle : source.getCnfstyles()
                .entrySet())
            destination.getCnfstyles().put(cnfstyle.getKey(), cnfstyle.getValue());

        destination.setGridAfter(source.getGridAfter());
        destination.setGridBefore(source.getGridBefore());
        destination.setHeight(source.getHeight());
        destination.setHeightSpacingRule(source.getHeightSpacingRule());
        destination.setHeader(source.isHeader());
    
        destination.setTableRowAlignment(source.getTableRowAlignment());
    }

    /**
     * Returns the clone of this TableRowProperties
     * @return TableRowProperties object
     */
    @Override
    public TableRowProperties clone() {
        // The clone gets its own cnfstyles map holding the same entries. TableRow.clone does not
        // call this method; it shares the row properties instead.
        TableRowProperties obj = new TableRowProperties();
        assign(this, obj);
        return obj;
    }

}
