package com.brinemex.documents.dom;

import com.brinemex.core.dom.DocItem;
import com.brinemex.core.graphics.Color;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Table extends DocItem implements Iterable<TableRow>{
    private List<TableRow> rows;
    private boolean cantSplit;
    private List<Float> gridColumnWidths;     
    private boolean processed;   
    private TableProperties tableProperties;     




    /** 
        * Initializes a new instance of the <see cref="Table"/> class,
        *  
        */
    public Table(){
        rows = new ArrayList<TableRow>();
        gridColumnWidths = new ArrayList<Float>();
        cantSplit = false;
        processed = false;
        tableProperties = new TableProperties();  
    } 

        /**
         * Initializes a new instance of the <see cref="Table"/> class.
         * @param rows number of rows in table
         * @param cols number of columns in table
         * @param height height of each row
         * @param borderColor border color for each cell
         * @param backgroundColor background color for each cell
         */
    public Table(int rows, int cols, int height, Color borderColor, Color backgroundColor) {
        this();
        TableRow row;
        for (int i = 0; i < rows; i++) {
            row = new TableRow(height, cols, borderColor, backgroundColor);
            this.rows.add(row);
        }
    }


        /**
         * Initializes a new instance of the <see cref="Table"/> class with the specified width
         * @param tableWidth the specified width of the table
         */
    public Table(int tableWidth){
        this();
        tableProperties.setTableWidth(tableWidth);
    }

    /**
     * Initializes a new instance of the <see cref="Table"/> class with the specified number of rows and columns
     * @param rows number of rows in the table
     * @param cols number of columns in each row
     * @param height height of each row
     */
    public Table(int rows, int cols, int height) {
        this();
        TableRow row;
        for (int i = 0; i < rows; i++) {
             row = new TableRow(height, cols);
            this.rows.add(row);
        }
    }
   

    /** Gives or sets the properties of the table as a <see cref="TableProperties"/> object
    * 
    */
    public void setTableProperties(TableProperties tableProperties) {
        this.tableProperties = tableProperties;
    }
    
    
    /**
     * Gives or sets the properties of the table as a <see cref="TableProperties"/> object
     * @return A <see cref="TableProperties"/> object specifying the table properties
     */
    public TableProperties getTableProperties() {
        return tableProperties;
    }

    /** 
    *  Gives or sets a flag indicating that a table must not be split across page
    * 
    */
    public void setCantSplit(boolean cantSplit) {
        this.cantSplit = cantSplit;
    }
    
    
    
    /**
     * Returns a flag indicating whether a table must not be split across page
     */
    public boolean isCantSplit() {
        return cantSplit;
    }

    /** 
    * Gives or sets the flag indicating whther table is processed or not
    * 
    */
    public void setProcessed(boolean processed) {
        this.processed = processed;
    }


    /**
     * Returns a flag indicating whether table is processed or not
     */
    public boolean isProcessed() {
        return processed;
    }

    /** 
    * Gives a collection of <see cref="TableRow"/> objects contained in the table.
    *  
    */

    public List<TableRow> getRows() {
        return rows;
    }
    

    /**
     * Inserts a row in the table after the last row. 
     * @param r <see cref="TableRow"/> object to be inserted
     */
    public void insertRow(TableRow r) {
        rows.add(r);
    }


    /** 
    * Gets the <see cref="TableRow"/> object specified by Index at the given location
    * 
    */
    public final TableRow getItem(int i) {
        if ((i < 0) || (i >= rows.size())) {
            return null;
        }
        return rows.get(i);
    }// of GetItem


    /** 
    * Returns an iterator starts at the beginning of the table
    * @return iterator over the <see cref="TableRow"/> objects of the table
    *  
    */
    @Override
    public Iterator<TableRow> iterator() {
        return rows.iterator();
    }// of GetEnumerator
    
    
    /** 
    * Assigns the parameters of the source <see cref="Table"/> object to a destination <see cref="Table"/> object
    * 
    * @param source <see cref="DocItem"/> object to be assigned to destination
    * @param dest <see cref="DocItem"/> object to which source is to be assigned
    *  
    */
    @Override
    public void assign(DocItem source, DocItem dest) {
        // Invoke method in super class
        super.assign(source, dest);

        Table tableDest = (Table) dest;
        Table tableSource = (Table) source;

        //	TableItem related properties
        tableDest.setCantSplit(tableSource.isCantSplit());
        tableDest.setProcessed(tableSource.isProcessed());
        tableDest.setTableProperties(tableSource.getTableProperties().clone());

        // Assign params of Rows
        tableDest.getRows().clear();
        
       // Assign tag
       if(tableSource.getTag()!=null)
       {
	       tableDest.setTag(tableSource.getTag().clone());
	       tableDest.getTag().setAssociatedItem(tableDest);
       }
        
        for (TableRow trSource : tableSource.getRows()) {
            tableDest.getRows().add(trSource.clone());
        }

        // Assign params of Column Widths
        tableDest.getGridColumnWidths().clear();
        for (Float fwidth : tableSource.getGridColumnWidths()) {
            tableDest.getGridColumnWidths().add(fwidth);
        }
    }// of Assign
    
    
    /** 
    * Creates a copy of the current <see cref="Table"/> object
    * 
    * @return The clone <see cref="Table"/> object
    *  
    */
    @Override
    public Table clone() {
        Table TblClone = new Table();
        this.assign(this, TblClone);
        return TblClone;
    }// of Clone

    public List<Float> getGridColumnWidths() {
        return gridColumnWidths;
    }

    public void setGridColumnWidths(List<Float> gridColumnWidths) {
        this.gridColumnWidths = gridColumnWidths;
    }



	public Table(int rows, int rowHeight) {
		this(rows, 0, rowHeight);
	}	
	
	    
}
