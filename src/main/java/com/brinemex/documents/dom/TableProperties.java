package com.brinemex.documents.dom;

import com.brinemex.core.dom.Border;
import com.brinemex.core.dom.Margin;
import com.brinemex.core.dom.Style;
import com.brinemex.core.enums.HAlignment;
import com.brinemex.core.graphics.Color;
import com.brinemex.documents.enums.BorderType;
import com.brinemex.documents.enums.TableAnchor;
import com.brinemex.documents.enums.TableLayoutType;
import com.brinemex.documents.enums.TableRegion;
import com.brinemex.documents.enums.WidthType;

import java.util.HashMap;
import java.util.Map;

/**
 * Table formatting properties that can be used format a Table
 * 
 */
public class TableProperties {
    private Style tableStyle;
    private String styleID;
    private String styleName;
    private HAlignment tableAlignment;
    private float indent;
    private WidthType widthType;
    private float tableWidth;
    private String tableCaption;
    private TableLayoutType tableLayoutType;
    /**
     * Unlike TableCellProperties, setFillColor here does not touch this flag. It changes only
     * through setShadeApplied.
     */
    private boolean shadeApplied;

    private Color fillColor;
    private Margin margins;
    private TableAnchor horizontalAnchor;
    private TableAnchor verticalAnchor;
    private float xPos;
    private float yPos;
    private boolean floatingTable;

    /**
     * The constructor creates both maps, and assign() refills them in place. If setLook or
     * setBorders stores null, assign() throws whenever this object is the source or the
     * destination.
     */
    private HashMap<BorderType, Border> borders;
    private HashMap<TableRegion, Boolean> look;

    /**
     * Gets the table caption.
     * 
     * @return The table caption
     */
    public final String getTableCaption() {
        return tableCaption;
    }
    
    /**
     * Sets the table caption.
     * 
     * @param value A string specifying the caption
     */
    public final void setTableCaption(String value) {
        tableCaption = value;
    }

    /**
     * 
     * @return tableAlignment
     */
    public final HAlignment getTableAlignment() {
        return tableAlignment;
    }

    /**
     * Sets the horizontal alignment for the table.
     * 
     * @param value Horizontal alignment
     */
    public final void setTableAlignment(HAlignment value) {
        tableAlignment = value;
    }


    /**
     * Gets the style of the table.
     * 
     * @return Style of table
     */
    public Style getTableStyle() {
        return tableStyle;
    }

    /**
     * Gets the table style ID.
     * 
     * @return Style ID of table
     */
    public String getStyleID() {
        return styleID;
    }

    /**
     * Gets the table style name.
     * 
     * @return Style name of table
     */
    public String getStyleName() {
        return styleName;
    }

    /**
     * 
     * @return indent
     */
    public final float getIndent() {
        return indent;
    }

    /**
     * Get the table layout type.
     * 
     * @return The table layout type
     */
    public TableLayoutType getTableLayoutType() {
        return tableLayoutType;
    }

    /**
     * Sets the layout type for the table.
     * 
     * @param tblLayoutType Layout type to be set for the table.
     */
    public void setTableLayoutType(TableLayoutType tblLayoutType) {
        tableLayoutType = tblLayoutType;
    }

    /**
     * Gets the type of width set for the table.
     * 
     * @return The width type
     */
    public WidthType getWidthType() {
        return widthType;
    }

    /**
     * Gets the width of the table.
     * 
     * @return The table width
     */
    public float getTableWidth() {
        return tableWidth;
    }

    /**
     * 
     * @return isShadeApplied
     */
    public boolean isShadeApplied() {
        return shadeApplied;
    }

    /**
     * 
     * @return bordersList
     */
    public HashMap<BorderType, Border> getBorders() {
        return borders;
    }

    /**
     * 
     * @return margins
     */
    public Margin getMargins() {
        return margins;
    }

    /**
     * 
     * @return fillColor
     */
    public Color getFillColor() {
        return fillColor;
    }

    /**
     * 
     * @return verticalAnchor
     */
    public TableAnchor getVerticalAnchor() {
        return verticalAnchor;
    }

    /**
     * 
     * @return floatingTable
     */
    public boolean isFloatingTable() {
        return floatingTable;
    }

    /**
     * 
     * @return horizontalAnchor
     */
    public TableAnchor getHorizontalAnchor() {
        return horizontalAnchor;
    }

    /**
     * 
     * @return yPos
     */
    public float getyPos() {
        return yPos;
    }

    /**
     * 
     * @return look
     */
    public HashMap<TableRegion, Boolean> getLook() {
        return look;
    }

    /**
     * 
     * @return xPos
     */
    public float getxPos() {
        return xPos;
    }

    /**
     * Sets the table style.
     * 
     * @param tableStyle Style to be set
     */
    public void setTableStyle(Style tableStyle) {
        this.tableStyle = tableStyle;
    }

    public final void setIndent(float value) {
        indent = value;
    }

    public void setHorizontalAnchor(TableAnchor value) {
        horizontalAnchor = value;
    }

    public void setFloatingTable(boolean isFloatTable) {
        floatingTable = isFloatTable;
    }

    /**
     * 
     * @param value
     */
    public void setLook(HashMap<TableRegion, Boolean> value) {
        look = value;
    }

    public void setyPos(float value) {
        yPos = value;
    }

    /**
     * 
     * @param fillColor
     */
    public void setFillColor(Color fillColor) {
        this.fillColor = fillColor;
    }

    public void setStyleID(String value) {
        styleID = value;
    }

    public void setTableWidth(float tableWidth) {
        this.tableWidth = tableWidth;
    }

    public void setxPos(float value) {
        xPos = value;
    }

    /**
     * 
     * @param widthType
     */
    public void setWidthType(WidthType widthType) {
        this.widthType = widthType;
    }

    public void setBorders(HashMap<BorderType, Border> value) {
        borders = value;
    }

    public void setMargins(Margin value) {
        margins = value;
    }

    public void setVerticalAnchor(TableAnchor value) {
        verticalAnchor = value;
    }

    public void setShadeApplied(boolean shadeApplied) {
        this.shadeApplied = shadeApplied;
    }

    public void setStyleName(String value) {
        styleName = value;
    }

    /*
     * ++++++++++++++++++ Clone and Assign +++++++++++++++++
     */

    @Override
    public TableProperties clone() {
        // The new instance keeps the look and border maps from its own constructor; assign() fills
        // them instead of swapping in the source's maps.
        TableProperties copy = new TableProperties();
        assign(this, copy);
        return copy;
    }

    /**
     * 
     * @param s
     * @param d
     */
    public void assign(TableProperties s, TableProperties d) {
        // Fill colour and anchors are copied by reference; of the object-valued fields, only the
        // margins are cloned.
        d.setFillColor(s.getFillColor());
        d.setHorizontalAnchor(s.getHorizontalAnchor());
        d.setIndent(s.getIndent());
        d.setFloatingTable(s.isFloatingTable());
        // The source margins must be non-null here, because clone() is called on them without a
        // check.
        d.setMargins(s.getMargins().clone());
        d.setShadeApplied(s.isShadeApplied());
        d.setStyleID(s.getStyleID());
        d.setStyleName(s.getStyleName());
        d.setTableStyle(s.getTableStyle());
        d.setTableLayoutType(s.getTableLayoutType());

        d.setTableAlignment(s.getTableAlignment());
        d.setTableCaption(s.getTableCaption());
        d.setTableWidth(s.getTableWidth());
        d.setVerticalAnchor(s.getVerticalAnchor());
        d.setWidthType(s.getWidthType());
        d.setxPos(s.getxPos());
        d.setyPos(s.getyPos());

        // Clearing before copying ensures that regions or border types set only on the destination
        // do not survive. Border values are shared between source and destination.
        d.getLook().clear();
        for (Map.Entry<TableRegion, Boolean> entry : s.getLook().entrySet())
            d.getLook().put(entry.getKey(), entry.getValue());

        d.getBorders().clear();
        for (Map.Entry<BorderType, Border> entry : s.getBorders().entrySet())
            d.getBorders().put(entry.getKey(), entry.getValue());

    }

    /**
     * 
     * Initializes a new instance of TableProperties
     */
    public TableProperties() {
        // The style ID, style name and caption start as empty strings rather than null. Width
        // type, table style, layout type and fill colour start as null, and the numeric fields
        // start at 0.
        styleID = "";
        look = new HashMap<TableRegion, Boolean>();
        borders = new HashMap<BorderType, Border>();
        margins = new Margin();
        shadeApplied = false;
        horizontalAnchor = TableAnchor.MARGIN;
        verticalAnchor = TableAnchor.MARGIN;
        floatingTable = false;
        styleName = "";

        tableAlignment = HAlignment.LEFT;

        tableCaption = "";
    }

}
