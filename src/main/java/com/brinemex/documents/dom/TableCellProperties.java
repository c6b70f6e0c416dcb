/*
 * Holds one table cell's formatting: span, width, wrapping, vertical alignment, fill colour,
 * margins, vertical merge, text direction, borders and the cnfstyles region flags. The constructor
 * fills in defaults. clone builds a fresh default instance and hands it to assign, which
 * overwrites the scalar settings, deep-copies the margins and refills the destination's own maps.
 * setFillColor also raises the shade flag, so assign must copy shadeApplied after the colour.
 */
package com.brinemex.documents.dom;

import com.brinemex.core.dom.Border;
import com.brinemex.core.dom.Margin;
import com.brinemex.core.enums.VAlignment;
import com.brinemex.core.graphics.Color;
import com.brinemex.documents.enums.BorderType;
import com.brinemex.documents.enums.MergeCellsOption;
import com.brinemex.documents.enums.TableRegion;
import com.brinemex.documents.enums.TextDirection;
import com.brinemex.documents.enums.WidthType;

import java.util.HashMap;
import java.util.Map;

/**
 * Table cell formatting properties that can be used to format a TableCell.
 * 
 */
public class TableCellProperties {
    /**
     * Number of grid columns this cell covers; a new instance starts at 1.
     */
    private int gridSpan;
    private float width;
    private boolean fitWidth;
    private boolean noWrap;
    private VAlignment cellVerticalAlignment;
    private Color fillColor;
    private Margin cellMargins;
    private WidthType widthType;
    private MergeCellsOption vMergeCells;
    private TextDirection textDirection;
    private HashMap<BorderType, Border> borders;
    private HashMap<TableRegion, Boolean> cnfstyles;

    /**
     * Turned on by setFillColor; the constructor leaves it false.
     */
    private boolean shadeApplied;
    /**
     * Only set from outside or copied by assign; nothing in this class changes it on its own.
     */
    private boolean propertyUpdated;

    /**
     * 
     * @return the textDirection
     */
    public TextDirection getTextDirection() {
        return textDirection;
    }

    /**
     * 
     * @return gridSpan
     */
    public int getGridSpan() {
        return gridSpan;
    }

    /**
     * 
     * @return width
     */
    public float getWidth() {
        return width;
    }

    /**
     * 
     * @return vMergeCells
     */
    public MergeCellsOption getvMergeCells() {
        return vMergeCells;
    }

    /**
     * 
     * @return noWrap
     */
    public boolean isNoWrap() {
        return noWrap;
    }

    /**
     * 
     * @return cnfstyles
     */
    public HashMap<TableRegion, Boolean> getCnfstyles() {
        // Returns the stored map itself, not a copy, so callers and assign edit it in place.
        return cnfstyles;
    }

    /**
     * 
     * @return the widthType
     */
    public WidthType getWidthType() {
        return widthType;
    }

    /**
     * 
     * @return cellMargins
     */
    public Margin getCellMargins() {
        return cellMargins;
    }

    /**
     * 
     * @return cellVerticalAlignment
     */
    public VAlignment getCellVerticalAlignment() {
        return cellVerticalAlignment;
    }

    /**
     * 
     * @return fillColor
     */
    public Color getFillColor() {
        return this.fillColor;
    }

    public void setWidth(float value) {
        width = value;
    }

    public void setNoWrap(boolean noWrap) {
        this.noWrap = noWrap;
    }

    public void setShadeApplied(boolean shadeApplied) {
        this.shadeApplied = shadeApplied;
    }

    public void setvMergeCells(MergeCellsOption vMerge) {
        this.vMergeCells = vMerge;
    }

    /**
     * Replaces the map object; passing null makes a later assign from or into this instance fail
     * when it reads or clears the map.
     */
    public void setCnfstyles(HashMap<TableRegion, Boolean> value) {
        this.cnfstyles = value;
    }

    public void setTextDirection(TextDirection value) {
        this.textDirection = value;
    }

    public void setBorders(HashMap<BorderType, Border> value) {
        this.borders = value;
    }

    public void setCellMargins(Margin value) {
        this.cellMargins = value;
    }

    public void setCellVerticalAlignment(VAlignment value) {
        this.cellVerticalAlignment = value;
    }

    public void setGridSpan(int value) {
        this.gridSpan = value;
    }

    /**
     * Check whether shade is applied to this TableCellProperties
     * 
     * @return shadeApplied
     */
    public boolean isShadeApplied() {
        return shadeApplied;
    }

    /**
     * 
     * @return the borders
     */
    public HashMap<BorderType, Border> getBorders() {
        // Returns the live map, as getCnfstyles does, so puts through it change this instance.
        return borders;
    }

    /**
     * 
     * @return isFitWidth
     */
    public boolean isFitWidth() {
        return fitWidth;
    }

    public void setFillColor(Color value) {
        this.fillColor = value;
        // Any colour, including null, marks the cell as shaded.
        setShadeApplied(true);
    }

    public void setFitWidth(boolean isFitWidth) {
        fitWidth = isFitWidth;
    }

    public void setWidthType(WidthType width) {
        this.widthType = width;
    }

    /**
     * 
     * @param propertyUpdated
     */
    public void setPropertyUpdated(boolean propertyUpdated) {
        this.propertyUpdated = propertyUpdated;
    }

    /**
     * 
     * @return propertyUpdated
     */
    public boolean isPropertyUpdated() {
        return propertyUpdated;
    }

    /*
     * ++++++++++++++++++ Clone and Assign +++++++++++++++++
     */

    @Override
    public TableCellProperties clone() {
        // The constructor gives the copy its own maps and Margin, so assign can clear and refill
        // them without touching this instance.
        TableCellProperties obj = new TableCellProperties();
        assign(this, obj);
        return obj;
    }

    public void assign(TableCellProperties s, TableCellProperties d) {
        // When the source has no margins, the destination keeps the margins it already had; for
        // clone that is a fresh default Margin.
        if (s.getCellMargins() != null)
            d.setCellMargins(s.getCellMargins().clone());
        d.setCellVerticalAlignment(s.getCellVerticalAlignment());
        // The Color reference is shared, not cloned. This call also forces the destination's shade
        // flag to true for the moment.
        d.setFillColor(s.getFillColor());
        d.setFitWidth(s.isFitWidth());
        d.setGridSpan(s.getGridSpan());
        d.setPropertyUpdated(s.isPropertyUpdated());
        d.setNoWrap(s.isNoWrap());
        // Must run after setFillColor: it puts back the source's flag, which setFillColor had just
        // overwritten with true.
        d.setShadeApplied(s.isShadeApplied());
        d.setTextDirection(s.getTextDirection());
        d.setvMergeCells(s.getvMergeCells());
        d.setWidth(s.getWidth());
        d.setWidthType(s.getWidthType());
        // Clearing first drops entries the source lacks. If s and d are the same object, this also
        // empties the source before the loop reads it.
        d.getCnfstyles().clear();
        for (Map.Entry<TableRegion, Boolean> cnfstyle : s.getCnfstyles()
                .entrySet())
            d.getCnfstyles().put(cnfstyle.getKey(), cnfstyle.getValue());
        // Keys are copied into d's own map, but each Border value is shared with the source.
        d.getBorders().clear();
        for (Map.Entry<BorderType, Border> border : s.getBorders().entrySet())
            d.getBorders().put(border.getKey(), border.getValue());
    }

    /**
     * 
     * Initializes a new instance of TableCellProperties
     */
    public TableCellProperties() {
        widthType = WidthType.AUTO;

        cnfstyles = new HashMap<TableRegion, Boolean>();
        // White is assigned directly rather than through setFillColor, so a new cell reports no
        // shade.
        fillColor = new Color(255, 255, 255);
        gridSpan = 1;
        borders = new HashMap<BorderType, Border>();

        // A non-null default, so clone always gets margins to keep when the source's are null.
        cellMargins = new Margin();

        noWrap = false;
        propertyUpdated = false;
        textDirection = TextDirection.LEFT_TO_RIGHT;

        cellVerticalAlignment = VAlignment.TOP;

        vMergeCells = MergeCellsOption.NONE;

    }

}
