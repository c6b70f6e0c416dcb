package com.brinemex.documents.dom;

import com.brinemex.core.graphics.Color;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A table row consisting of an ArrayList of TableCells along with TableRowProperties 
 *
 */
public class TableRow implements Iterable<TableCell> {

    private int pageNumber;
    private float startY;
    private float actRowHeight;
    /**
     * This stays null until set; no constructor fills it in.
     */
    private TableProperties tablePropertiesException;
    private TableRowProperties tableRowProperties;
    private ArrayList<TableCell> cells;

  
    /**
     * Gets a TableCell at the specified index
     * 
     * @param idx Specifies the location in the ArrayList to retrieve the cell.
     *                 
     * @return TableCell at the idx
     */
    public final TableCell getItem(int idx) {
        // Any out-of-range index, negative included, returns null instead of throwing.
        if (idx >= 0 && idx < this.cells.size())
            return cells.get(idx);
        return null;
    }

    /**
     * 
     * @return cells of this TableRow.
     */
    public final ArrayList<TableCell> getCells() {
        return cells;
    }

    /*
     * ++++++++++++++++++ Clone +++++++++++++++++
     */

    @Override
    public final TableRow clone() {
        TableRow tableRow = new TableRow();
        // Row properties and the properties exception are shared with the copy, not cloned, so
        // changing them through one row affects the other. Only the cells are cloned, one at a
        // time.
        tableRow.setTableRowProperties(this.getTableRowProperties());
        tableRow.setTablePropertiesException(this
                .getTablePropertiesException());
        tableRow.setStartY(this.getStartY());
        tableRow.setActRowHeight(this.getActRowHeight());
        tableRow.setPageNumber(this.getPageNumber());

        for (int i = 0; i < cells.size(); i++) {
            TableCell tableCell = this.cells.get(i).clone();
            tableRow.cells.add(tableCell);
        }
        return tableRow;
    }

    /*
     * ++++++++++++++++++ Constructors +++++++++++++++++
     */

    /**
     * Initializes a new instance of the TableRow class with zero cells and no customization.
     */
    public TableRow() {
        tablePropertiesException = null;
        cells = new ArrayList<TableCell>();
        tableRowProperties = new TableRowProperties();
    }

    /**
     * Initializes a new instance of the TableRow class with the specified cell height and number of
     * cells.
     * 
     * @param rowHeight initial height of each cell.
     * @param numCells Number of cells to initially create in this TableRow.
     *                 
     */
    public TableRow(float rowHeight, int numCells) {
        tablePropertiesException = null;
        cells = new ArrayList<TableCell>();
        tableRowProperties = new TableRowProperties();

        tableRowProperties.setHeight(rowHeight);

        TableCell tableCell;
        // A zero or negative count leaves the row empty. Each cell starts at the row height, read
        // back from the row properties.
        for (int i = 0; i < numCells; i++) {
            tableCell = new TableCell();
            tableCell.setHeight(tableRowProperties.getHeight());

            cells.add(tableCell);
        }
    }

    /**
     * Initializes a new instance of the TableRow class with the specified cell height, number of
     * cells, border color and backgroud color.
     * 
     * @param rowHeight initial height of each cell.
     * @param numCells Number of cells to initially add to this TableRow.
     * @param borderColor Border color for each cell.
     * @param backgroundColor Background color for each cell.
     *  
     */
    public TableRow(float rowHeight, int numCells, Color borderColor,
            Color backgroundColor) {
        tablePropertiesException = null;
        cells = new ArrayList<TableCell>();
        tableRowProperties = new TableRowProperties();

        tableRowProperties.setHeight(rowHeight);

        TableCell tableCell;
        for (int i = 0; i < numCells; i++) {
            tableCell = new TableCell();
            tableCell.setHeight(tableRowProperties.getHeight());
            // The border colour goes to each cell's pen and the background colour to its brush.
            tableCell.getPen().setColor(borderColor);
            tableCell.getBrush().setColor(backgroundColor);
            cells.add(tableCell);
        }
    }

    /**
     * Appends a TableCell to this TableRow.
     * 
     * @param tableCell TableCell to append.
     * 
     *  
     */
    public final void insertCell(TableCell tableCell) {
        // A null cell is ignored, and the caller gets no signal that nothing was added.
        if (tableCell == null) // validate
            return;

        // Any height the cell already had is overwritten.
        tableCell.setHeight(tableRowProperties.getHeight()); // initial height
                                                             // same as
                                                             // TableRow's
                                                             // height
        cells.add(tableCell);
    }

    public final float getActRowHeight() {
        return actRowHeight;
    }

    public final void setActRowHeight(float value) {
        actRowHeight = value;
    }

    public final float getStartY() {
        return startY;
    }

    public final void setStartY(float value) {
        startY = value;
    }

    public final int getPageNumber() {
        return pageNumber;
    }

    public final void setPageNumber(int value) {
        pageNumber = value;
    }

    public final TableProperties getTablePropertiesException() {
        return tablePropertiesException;
    }

    public final void setTablePropertiesException(TableProperties value) {
        tablePropertiesException = value;
    }

    public final TableRowProperties getTableRowProperties() {
        return tableRowProperties;
    }

    public final void setTableRowProperties(TableRowProperties value) {
        tableRowProperties = value;
    }

    @Override
    public Iterator<TableCell> iterator() {
        // This returns the list's own iterator. Adding cells while iterating throws
        // ConcurrentModificationException, and remove() takes the cell out of this row.
        return cells.iterator();
    }

}
