/*
 * Tracks one table while it is being built: the Table object, the current row and column, whether
 * the current row and cell are closed, and a parent value. The constructor attaches a TableTag to
 * the new table and starts with both close flags true and row, column and parent at zero.
 */
package com.brinemex.documents.doc;

import com.brinemex.documents.dom.Table;
import com.brinemex.documents.word.dom.TableTag;

class TableState {
    private Table table = new Table();
    private int row = 0;
    private int column = 0;
    private boolean columnClose;
    private boolean rowClose;
    private int parent = 0;

    public final void setColumn(int value) {
        column = value;
    }

    public final int getColumn() {
        return column;
    }

    public TableState() {
        row = 0;
        columnClose = true;
        rowClose = true;
        parent = 0;
        table.setTag(new TableTag(table));
    }

    public final int getParent() {
        return parent;
    }

    public final int getRow() {
        return row;
    }

    public final boolean getRowClose() {
        return rowClose;
    }

    public final void setRowClose(boolean value) {
        rowClose = value;
    }

    public final void setColumnClose(boolean value) {
        columnClose = value;
    }

    public final void setRow(int value) {
        row = value;
    }

    public final void setParent(int value) {
        parent = value;
    }

    public final Table getTable() {
        return table;
    }

    /**
     * A table set here gets no TableTag attached, because only the constructor's table is tagged
     * in this class.
     */
    public final void setTable(Table value) {
        table = value;
    }

    public final boolean getColumnClose() {
        return columnClose;
    }
}
