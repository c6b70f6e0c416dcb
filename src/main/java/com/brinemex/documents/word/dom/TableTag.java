/*
 * Works out column and cell widths for a table that has no explicit cell widths, and keeps
 * per-table layout flags. calculateTableAndCellWidths measures each cell's content through
 * measureCellWidth, adds table and cell margins and borders, and keeps the widest value seen in
 * each grid column via setMaxColumnWidth. It then shrinks the columns to fit the region, writes
 * each cell's width as the sum of its spanned columns, and sets the table width. Nested tables are
 * sized by calling the same method on their own TableTag.
 */
package com.brinemex.documents.word.dom;

import com.brinemex.core.dom.Border;
import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.Paragraph;
import com.brinemex.core.graphics.IGraphicsSurface;
import com.brinemex.core.graphics.Size;
import com.brinemex.documents.dom.Table;
import com.brinemex.documents.dom.TableCell;
import com.brinemex.documents.dom.TableCellProperties;
import com.brinemex.documents.dom.TableProperties;
import com.brinemex.documents.dom.TableRow;
import com.brinemex.documents.enums.BorderType;
import com.brinemex.documents.enums.WidthType;

import java.util.ArrayList;
import java.util.Iterator;

public class TableTag extends DocItem{
	
	/**
	 * Layout state carried with the table; assign copies it into a clone.
	 */
	private boolean processed=false;
	private ArrayList<Integer> headerRowIndices;
	private boolean renderHeaderRows;
	
	/**
	 * Stores the given list by reference, so later changes by the caller show through here.
	 */
	public final void setHeaderRowIndices(ArrayList<Integer> value){
		headerRowIndices=value;
	}
	
	public TableTag(Table table) {
		super();
		headerRowIndices=new ArrayList<Integer>();
		renderHeaderRows=true;
		this.setAssociatedItem(table);
	}
	
	public final ArrayList<Integer> getHeaderRowIndices(){
		return headerRowIndices;
	}
	
	public final boolean getProcessed(){
		return processed;
	}
	public final void setProcessed(boolean value){
		processed=value;
	}
	
	public final void setRenderHeaderRows(boolean value){
		renderHeaderRows=value;
	}
	
	public final boolean getRenderHeaderRows(){
		return renderHeaderRows;
	}
	
	@Override
	public void assign(DocItem source, DocItem dest) {
		super.assign(source, dest);
		TableTag tTagDest=(TableTag)dest;
		TableTag tTagSrc=(TableTag)source;
		tTagDest.setProcessed(tTagSrc.getProcessed());
		tTagDest.setRenderHeaderRows(tTagSrc.getRenderHeaderRows());
		tTagDest.getHeaderRowIndices().clear();
		// Copies the indices element by element, so source and destination keep separate lists.
		for(int index:tTagSrc.getHeaderRowIndices()){
			tTagDest.getHeaderRowIndices().add(index);
		}
	}
	
	@Override
	public TableTag clone() {
		
		// The clone points at the same Table; only the tag state is copied.
		TableTag tTag=new TableTag(this.getAssociatedItem());
		assign(this,tTag);
		return tTag;
	}

	@Override
	public Table getAssociatedItem() {
		return (Table)super.getAssociatedItem();
	}
	
	@Override
	public void setAssociatedItem(DocItem value) {
		
		super.setAssociatedItem(value);
	}
	
	

	public void calculateTableAndCellWidths(float regionWidth, IGraphicsSurface graphicsSurface){
		
		// First pass: any cell with a positive width turns off automatic sizing. For example, two
		// cells of 100 and 150 give a total of 250.
		boolean cellHasWidth=false;
		float definedCellWidthTotal=0;
		
		Table table=this.getAssociatedItem();
		
		for(TableRow row:table){
			
			for(TableCell cell:row){
				
				if(cell.getWidth() > 0){
					 cellHasWidth = true;
					 definedCellWidthTotal += cell.getWidth();
				}
			}
		}
		
		TableProperties tableProperties=table.getTableProperties();
		
		// The table is widened to at least the sum of the defined cell widths, but it is never
		// narrowed here.
		if(tableProperties.getTableWidth() < definedCellWidthTotal)
			tableProperties.setTableWidth(definedCellWidthTotal);
		
		// Explicit widths win, so measured widths are only used when no cell has a width.
		if(cellHasWidth)return;
		
		
		ArrayList<ArrayList<Float>> tableCellWidths=new ArrayList<ArrayList<Float>>();
		ArrayList<Float> tableColumnWidths=new ArrayList<Float>();
		float tableWidth=0;
		
		
		for(TableRow row:table){
			
			ArrayList<Float> rowCellWidths=new ArrayList<Float>();
			ArrayList<TableCell> cells=row.getCells();
			int columnIndex=0;
			int cellCount=cells.size();
			
			for(int i=0;i<cellCount;i++){
				
				TableCell cell=cells.get(i);
				
				float cellWidth=measureCellWidth(cell,regionWidth,graphicsSurface);
				
				// The table's left margin and left border count only toward the first cell of a
				// row, and the right ones only toward the last. A single-cell row gets both.
				if(i==0){
				
					cellWidth+=tableProperties.getMargins().getLeft();
					Border bl=tableProperties.getBorders().get(BorderType.LEFT);
					
					if(bl!=null)
						cellWidth+=bl.getBorderWidth();
				}	
				
				if(i==cellCount-1){
					
					cellWidth+=tableProperties.getMargins().getRight();
					Border br=tableProperties.getBorders().get(BorderType.RIGHT);
					
					if(br!=null)
						cellWidth+=br.getBorderWidth();
				}
				
				TableCellProperties tcp=cell.getTableCellProperties();
				cellWidth+=tcp.getCellMargins().getLeft();
				cellWidth+=tcp.getCellMargins().getRight();
				
				Border cbl=tcp.getBorders().get(BorderType.LEFT);
				
				if(cbl!=null)
					cellWidth+=cbl.getBorderWidth();

				Border cbr=tcp.getBorders().get(BorderType.RIGHT);
				if(cbr!=null)
					cellWidth+=cbr.getBorderWidth();
				
				// A spanning cell offers its full measured width as a candidate for each grid
				// column it covers, and the column index advances once per spanned column.
				int gridSpan= cell.getTableCellProperties().getGridSpan();
				if(gridSpan > 1){
					float avgWidth = cellWidth/gridSpan;
					for(int j = 0; j< gridSpan;j++){
						rowCellWidths.add(avgWidth);
						setMaxColumnWidth(tableColumnWidths, columnIndex, cellWidth);
						++columnIndex;
					}
				}else{
					rowCellWidths.add(cellWidth);
					setMaxColumnWidth(tableColumnWidths, columnIndex, cellWidth);
					++columnIndex;
				}
			}
			
			tableCellWidths.add(rowCellWidths);
		}
		
		float columnWidthTotal=0;
		
		Iterator<Float> i=tableColumnWidths.iterator();
		while(i.hasNext()){
			float cw=i.next();
			columnWidthTotal+=cw;
		}
		// shrink all columns proportionally when the table is wider than the region
		float factor=0;
		if(columnWidthTotal>regionWidth)
			factor=columnWidthTotal-regionWidth+1;
		float totalWidth=0;
		for(int j=0;j<tableColumnWidths.size();j++){
			
			float cw=tableColumnWidths.get(j);
			float f=cw/columnWidthTotal*factor;
			cw=cw-f;
			
			tableColumnWidths.set(j, cw);
			totalWidth+=cw;
		}
		
		
		// Second pass: each cell becomes the sum of the column widths it spans, stored as an
		// absolute width.
		for(TableRow row:table){
			
			int colIndex=0;
			for(TableCell cell:row){
				
				int gridSpan = cell.getTableCellProperties().getGridSpan();
				
				float cellWidth = 0;

				for (int j = 0; j < gridSpan; j++) {
					
					float w = tableColumnWidths.get(colIndex);
					cellWidth += w;
					colIndex++;

				}
				cell.setWidth(cellWidth);
				cell.setWidthType(WidthType.UNITS);

			}
		}
		
		// tableWidth is still 0 here, so the table width ends up as the shrunk column total.
		if(tableWidth<totalWidth)
			tableWidth=totalWidth;
		table.setWidth(tableWidth);
	}
	/**
	 * Returns the widest item in the cell, with a floor of 1. A paragraph is measured through its
	 * ParagraphTag. A nested table without an absolute width of at least 1 is sized first using
	 * the same region width.
	 */
	private float measureCellWidth(TableCell cell, float width, IGraphicsSurface graphicsSurface){
		
		float maxWidth=1;
		
		
		for(DocItem item:cell){
			
			float itemWidth=1;
			
			if(item instanceof Paragraph){
				
				Paragraph p=(Paragraph)item;
				ParagraphTag pTag=(ParagraphTag)p.getTag();
				
				Size itemSize=pTag.calculateLayoutedSize(graphicsSurface);
				itemWidth=itemSize.getWidth();
			}
			else if(item instanceof Table){
				
				Table t=(Table)item;
				
				
				TableProperties tProperties=t.getTableProperties();
				
				if(tProperties.getWidthType() != WidthType.UNITS || tProperties.getTableWidth()<1){
					
					
					TableTag tTag=(TableTag)t.getTag();
					//TODO: check if we can find a way to calculate with layout to improve accuracy
					tTag.calculateTableAndCellWidths(width,graphicsSurface);
				}
				
				itemWidth=tProperties.getTableWidth();
			}
			
			if(maxWidth < itemWidth)
				maxWidth=itemWidth;
			
		}
		
		
		return maxWidth;
	}
	
	private void setMaxColumnWidth(ArrayList<Float> columnWidths,int colIndex,float cellWidth){
		
		// Column indices arrive in increasing order, so an index past the end starts a new column.
		// Otherwise the larger width is kept.
		if(colIndex>=columnWidths.size()){
			columnWidths.add(cellWidth);
			return;
		}
		
		float width=columnWidths.get(colIndex);
		if (width < cellWidth)
			columnWidths.set(colIndex, cellWidth);

	}

}
