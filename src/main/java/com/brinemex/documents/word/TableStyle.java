package com.brinemex.documents.word;

import com.brinemex.core.dom.Style;
import com.brinemex.core.enums.StyleType;
import com.brinemex.documents.dom.ConditionalTableStyle;
import com.brinemex.documents.dom.TableCellProperties;
import com.brinemex.documents.dom.TableProperties;
import com.brinemex.documents.dom.TableRowProperties;
import com.brinemex.documents.enums.TableRegion;

import java.util.HashMap;

/**
 * Contains methods for setting and retrieving the properties that can be part
 * of a table style.
 */
public class TableStyle extends WordStyle {

    private TableProperties tableProperties = null;
    private TableRowProperties tableRowProperties = null;
    private TableCellProperties cellProperties;
    private HashMap<TableRegion, ConditionalTableStyle> conditionalStyles;

    @Override
    public void assign(Style source, Style dest) {
        super.assign(source, dest);
        TableStyle ts = (TableStyle) source;
        TableStyle ds = (TableStyle) dest;
        if (ts == null || ds == null) {
            return;
        }
        if (ts.getTableCellProperties() != null) {
            ds.setTableCellProperties(ts.getTableCellProperties().clone());
        }
        if (ts.getTableProperties() != null) {
            ds.setTableProperties(ts.getTableProperties().clone());
        }
        if (ts.getTableRowProperties() != null) {
            ds.setTableRowProperties(ts.getTableRowProperties().clone());
        }
    }

    public final TableRowProperties getTableRowProperties() {
        return tableRowProperties;
    }

    @Override
    public Style clone() {
        TableStyle newStyle = new TableStyle(getStyleID());
        assign(this, newStyle);
        return newStyle;

    }

    /**
     * Sets cell specific properties for this TableStyle.
     */
    public final void setTableCellProperties(TableCellProperties value) {
        cellProperties = value;
    }

    /**
     * Gets table specific properties for this TableStyle.
     */
    public final TableProperties getTableProperties() {
        return tableProperties;
    }

    /**
     * Initializes an instance of the TableStyle class with the specified id.
     */
    public TableStyle(String styleId) {
        super(styleId);
        cellProperties = new TableCellProperties();
        conditionalStyles = new HashMap<TableRegion, ConditionalTableStyle>();
        setStyleType(StyleType.TABLE);
    }

    /**
     * Sets conditional styles for this table style.
     */
    public final void setConditionalStyles(
            HashMap<TableRegion, ConditionalTableStyle> value) {
        conditionalStyles = value;
    }

    /**
     * Gets a TableCellProperties object representing the cell specific properties
     * for this TableStyle.
     */
    public final TableCellProperties getTableCellProperties() {
        return cellProperties;
    }

    /**
     * Sets table specific properties for this TableStyle.
     */
    public final void setTableProperties(TableProperties value) {
        tableProperties = value;
    }

    public final HashMap<TableRegion, ConditionalTableStyle> getConditionalStyles() {
        return conditionalStyles;
    }

    public final void setTableRowProperties(TableRowProperties value) {
        tableRowProperties = value;
    }
}
