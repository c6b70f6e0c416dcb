package com.brinemex.documents.dom;

import com.brinemex.core.dom.Border;
import com.brinemex.core.dom.DocItem;
import com.brinemex.core.enums.HAlignment;
import com.brinemex.core.enums.VAlignment;
import com.brinemex.core.graphics.Color;
import com.brinemex.core.graphics.Pen;
import com.brinemex.core.graphics.SolidBrush;
import com.brinemex.documents.enums.WidthType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TableCell implements Iterable<DocItem>{
    private ArrayList<DocItem> internalElements;
    private List<DocItem> borderElements;
    private float height, width, actCellWidth, startY, startX, endY;
    private Pen pen;
    private SolidBrush brush;
    private List<DocItem> docItems;
    private boolean completelyRendered;
    private Border frame;
    private int cellItemIndex;
    private int paraItemIndex;
    private int runItemIndex;
    private HAlignment hAlignment;
    private VAlignment vAlignment;
    private List<DocItem> shadingElements; 
    private int pageNum;
    private int rowIndex;
    private WidthType widthType;
    private TableCellProperties tableCellProperties;



    /**
        * Initializes a new instance of the <see cref="TableCell"/> class.
        * 
     */  
    public TableCell() {
        width = 0;
      pen = new Pen(new Color(0,0,0));
      brush = new SolidBrush(new Color(255,255,255));
        docItems = new ArrayList<DocItem>();
        frame = new Border();
        completelyRendered = false;
        cellItemIndex = 0;
        paraItemIndex = 0;
        shadingElements = new ArrayList<DocItem>();
        borderElements = new ArrayList<DocItem>();
        internalElements = new ArrayList<DocItem>();
        }   
   
    /**
     * Initializes a new instance of the <see cref="TableCell"/> class
     * 
     * @param cellWidth Specifies the width of the cell in the table.
     *  
     */
    public TableCell(float cellWidth) {
        this();
        this.setWidth(cellWidth);
    }

        //<summary>
        //  Assigns properties of source TableCell object to destination TableCell object
        //</summary>
        //<param name="Source">source object</param>
        //<param name="Dest">destination object</param>
        public void assign(TableCell source, TableCell dest) {
            //  Assigns properties one by one
        dest.setActCellWidth(source.getActCellWidth());
        dest.setBrush(source.getBrush().clone());
        dest.setCompletelyRendered(source.isCompletelyRendered());
        dest.setEndY(source.getEndY());
        dest.setFrame(source.getFrame().clone());
        dest.sethAlignment(source.gethAlignment());
        dest.setHeight(source.getHeight());
        dest.setCellItemIndex(source.getCellItemIndex());
        dest.setPageNum(source.getPageNum());
        dest.setPen(source.getPen().Clone());
        dest.setRowIndex(source.getRowIndex());        
        dest.setParaItemIndex(source.getParaItemIndex());
        dest.setRunItemIndex(source.getRunItemIndex());
        dest.setStartX(source.getStartX());
        dest.setStartY(source.getStartY());
        dest.setTableCellProperties(source.getTableCellProperties() == null ? null : source.getTableCellProperties().clone());           
        dest.setvAlignment(source.getvAlignment());
        dest.setWidth(source.getWidth());
        dest.setWidthType(source.getWidthType());
        
        // Copy borderElements
        dest.getBorderElements().clear();
        for (DocItem diSource : source.getBorderElements())
        {
            dest.getBorderElements().add(diSource.clone());
        }
        
            //Clone shading elements                
            dest.getShadingElements().clear();
            for (DocItem diSource : source.getShadingElements()) {
                dest.getShadingElements().add(diSource.clone());
            }
            
            //Clone docItems
            dest.getDocItems().clear();
            for (DocItem diSource : source.getDocItems()) {
                dest.getDocItems().add(diSource.clone());
            }

        }// of Assign
   


        //
        // Returns a TableCell object which is a clone of the one whose Clone 
        // method is called
        ///
    @Override
    public TableCell clone() {
        TableCell TblCellClone = new TableCell();
        this.assign(this, TblCellClone);
        return TblCellClone;
    }// of Clone

        /**
        * Returns an iterator object to iterate through the doc items of the cell
     * @return The iterator object which enumerates through the collection
        *  
        */
    @Override
    public Iterator<DocItem> iterator()
    {
         return docItems.iterator();
    }//of GetEnumerator
        

    /**
     * Gets an element from the collection of elements at the given position
     * @param i Element position in the collection
     * @return The <see cref="DocItem"/> object at the given position i.e., index
     *  
     */   
    
    public final DocItem getItem(int i)
    {
        if ((i < 0) || (i >= docItems.size()))
        {
            return null;
        }
        else
        {
            return docItems.get(i);
        }
    }//of GetItem
    
        
       //Section used for internal purposes
    
    /** Gets a collection of <see cref="DocItem"/> objects within a cell. */
    public List<DocItem>getDocItems() { return docItems; }

    /** <summary>
        ///  Gives the border elements to be drawn as a List of <see cref="DocItem"/> objects
        ///  </summary>
        ///  internal purpose
         */
    public void setBorderElements(List<DocItem> borderElements) {
        this.borderElements = borderElements;
    }

    public List<DocItem> getBorderElements() {
        return borderElements;
    }

    //<summary>
    //		///  Gives the internal content elements as an ArrayList of <see cref="DocItem"/> objects.
    //		///  </summary>
    //		///  internal purpose
    //		///  </summary>
    public void setInternalElements(ArrayList<DocItem> internalelements) {
        this.internalElements = internalelements;
    }

    public ArrayList<DocItem> getInternalElements() {
        return internalElements;
    }

    //<summary>
    //		///  Gives the shading elements as a List of <see cref="DocItem"/> objects to be drawn 
    //		///  behind the text in a table cell.
    //		///  </summary> 
    // internal purpose
    //		///  </summary>
    public void setShadingElements(List<DocItem> shadingElements) {
        this.shadingElements = shadingElements;
    }

    public List<DocItem> getShadingElements() {
        return shadingElements;
    }

    //<summary>
    //		///  Gives the page number to which this cell belongs to
    //		///  </summary> 
    // internal purpose
    //		///  </summary>
    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageNum() {
        return pageNum;
    }

    //  internal purpose
    public void setCellItemIndex(int cellItemIndex) {
        this.cellItemIndex = cellItemIndex;
    }

    public int getCellItemIndex() {
        return cellItemIndex;
    }

    //<summary> 
    //		/// Gives or sets the object item that's index is to be rendered next
    //		///  </summary> 
    // </summary>
    //		///  internal purpose
    //		///  </summary>
    public void setParaItemIndex(int paraItemIndex) {
        this.paraItemIndex = paraItemIndex;
    }

    public int getParaItemIndex() {
        return paraItemIndex;
    }

    //<summary> 
    //		/// Gives or sets the run object item that's index is to be rendered next
    //		///  </summary> 
    // </summary>
    //		///  internal purpose
    //		///  </summary>
    public void setRunItemIndex(int runItemIndex) {
        this.runItemIndex = runItemIndex;
    }

    public int getRunItemIndex() {
        return runItemIndex;
    }

    //<summary> 
    //		/// Gives the row index of the cell
    //		///  </summary> 
    // </summary>
    //		///  internal purpose
    //		///  </summary>
    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    /**
     * Gives or sets a value that indicates whether the cell is rendered completely
     *  
     */
    public void setCompletelyRendered(boolean completelyRendered) {
        this.completelyRendered = completelyRendered;
    }

    public boolean isCompletelyRendered() {
        return completelyRendered;
    }

    //<summary> 
    //		/// Gives or sets the shading to be applied to the fill the cell
    //		///  </summary> 
    // </summary>
    //		///  internal purpose
    //		///  </summary>
    public void setBrush(SolidBrush brush) {
        this.brush = brush;
    }

    public SolidBrush getBrush() {
        return brush;
    }

    //<summary> 
    //		/// Gives or sets the pen style thats used to draw the cell border
    //		///  </summary> 
    // </summary>
    //		///  internal purpose
    //		///  </summary>
    public void setPen(Pen pen) {
        this.pen = pen;
    }

    public Pen getPen() {
        return pen;
    }

    /**
        * Gets or sets the horizontal alignment used for this <see cref="TableCell"/>
        *  
        */
    public void sethAlignment(HAlignment hAlignment) {
        this.hAlignment = hAlignment;
    }

    public HAlignment gethAlignment() {
        return hAlignment;
    }

    /**
     * Gives or sets the vertical alignment used for this <see cref="TableCell"/>
     *
     */
    public void setvAlignment(VAlignment vAlignment) {
        this.vAlignment = vAlignment;
    }

    public VAlignment getvAlignment() {
        return vAlignment;
    }

    //<summary> 
    //		/// Gives or sets the position on the page to which the cell has been rendered
    //		///  </summary> 
    // internal purpose
    //		///  </summary>
    public void setStartX(float startX) {
        this.startX = startX;
    }

    public float getStartX() {
        return startX;
    }

    //<summary> 
    //		/// Gives or sets the position on the page to which the cell has been rendered
    //		///  </summary> 
    // internal purpose
    //		///  </summary>
    public void setStartY(float startY) {
        this.startY = startY;
    }

    public float getStartY() {
        return startY;
    }

    //<summary> 
    //		/// Gives or sets the position on the page to which the cell has been rendered
    //		///  </summary> 
    // internal purpose
    //		///  </summary>
    public void setEndY(float endY) {
        this.endY = endY;
    }

    public float getEndY() {
        return endY;
    }

    //<summary> 
    //		/// Gives the height of the table cell
    //		///  </summary> 
    // internal purpose
    //		///  </summary>
    public void setHeight(float height) {
        this.height = height;
    }

    public float getHeight() {
        return height;
    }

    /**
        * Gets or sets the width type of the cell.
        *  
        */
    public void setWidthType(WidthType widthType) {
        this.widthType = widthType;
    }

    public WidthType getWidthType() {
        return widthType;
    }

    /**
        * Specifies the width of the cell
        *  
        */
    public void setWidth(float width) {
        this.width = width;
    }

    public float getWidth() {
        return width;
    }

    //<summary>
    //		/// Gives or sets the actual width of the cell for internal purpose
    //		///  </summary>
    public void setActCellWidth(float actCellWidth) {
        this.actCellWidth = actCellWidth;
    }

    public float getActCellWidth() {
        return actCellWidth;
    }

    //<summary> 
    //		/// Inserts a <see cref="DocItem"/> object into the cell
    //		///  </summary>
    // <param name="item">The <see cref="DocItem"/> object to be inserted</param>
    public void insertItem(DocItem item) {
        docItems.add(item);
    }

    //<summary>
    //		/// Gives or sets a border to be drawn around the cell
    public Border getFrame() {
        return frame;
    }

    public void setFrame(Border frame) {
        this.frame = frame;
    }

    /**
     *  Gets or sets the <see cref="TableCellProperties"/> for this <see cref="TableCell"/>
     *  
     */
    public void setTableCellProperties(TableCellProperties tblCellProp) {
        tableCellProperties = tblCellProp;
    }

    public TableCellProperties getTableCellProperties() {
        return tableCellProperties;
    }      
    
    /**
     * Decodes a string whose characters were XOR-ed, from the end, alternately with two keys.
     */
    public static String decodeString(String s)
    {
        int length, i = 0;
        int rightShift =  4 << 4  ^ (3 ^ 5) << 1;         
        int leftShift = (3 ^ 5) << 3; 
        char[] chars;
        length = s.length();
        chars = new char[length];

		for( int j=length-1; j>=0; --j ) {
            // last character of each pair:
            if( j>=0 ) {
                i=j;
                chars[ i ]=(char)( s.charAt( i-- ) ^ leftShift );
            }
            if( i<0 ) {
                break;
            } else {
                j=i;
            }
            
            // the character before it:
            chars[ j ]=(char)( s.charAt( j ) ^ rightShift );
        }
		return new String( chars );
    }


}// of TableCell
