/*
 * Lays out a table onto the current page. processTable computes column widths and the table's
 * start position, then calls layoutRow for each row. layoutRow calls layoutCellContent for each
 * cell, which places paragraphs and nested tables through the shared PageLayoutEngine, and then
 * calls buildCellDecorations to add shading and border shapes. When a row does not fit, the cells'
 * resume indices and the row index are kept in the shared PageStatus, so a later call with
 * leftOutTable true continues from there and repeats header rows. After the rows are placed, cells
 * are aligned vertically and horizontally, and their shading, borders and text are moved into the
 * page or into a caller's list.
 */
package com.brinemex.documents.word.layoutengine;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.dom.Border;
import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.Line;
import com.brinemex.core.dom.Margin;
import com.brinemex.core.dom.Paragraph;
import com.brinemex.core.dom.Rect;
import com.brinemex.core.dom.Section;
import com.brinemex.core.enums.HAlignment;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.core.enums.SpacingRule;
import com.brinemex.core.enums.VAlignment;
import com.brinemex.core.graphics.Color;
import com.brinemex.core.graphics.Point;
import com.brinemex.core.graphics.Rectangle;
import com.brinemex.core.graphics.SolidBrush;
import com.brinemex.documents.OutParameters;
import com.brinemex.documents.dom.NumPagesField;
import com.brinemex.documents.dom.Table;
import com.brinemex.documents.dom.TableCell;
import com.brinemex.documents.dom.TableCellProperties;
import com.brinemex.documents.dom.TableProperties;
import com.brinemex.documents.dom.TableRow;
import com.brinemex.documents.dom.TextLine;
import com.brinemex.documents.enums.BorderType;
import com.brinemex.documents.enums.MergeCellsOption;
import com.brinemex.documents.word.dom.HeaderFooterElementTag;
import com.brinemex.documents.word.dom.TableTag;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each instance is tied to one page engine and one page status. processTable is its entry point,
 * and it calls itself for tables nested inside cells.
 */
public class TableLayoutEngine
{
	/**
	 * Rightmost absolute x reached by laid-out cells; processTable resets it to the table's start
	 * x.
	 */
	private float maxContentRight;
	/**
	 * Whether the current processTable call continues a table carried over from an earlier page;
	 * tables nested in a cell are laid out with the same value.
	 */
	private boolean leftOutTable;
	/**
	 * Display region captured when a table starts. Its bottom is the limit rows must fit above,
	 * and its right edge is the reference for table alignment.
	 */
	private Rectangle tableRegion;

	/**
	 * Top of the page region, used to cap an ATLEAST or EXACT row height at the space between it
	 * and the region bottom.
	 */
	private float pageTop;

	/**
	 * Page number stamped on cells as they are laid out and compared in resolveVerticalMerge;
	 * processTable sets it from its pageNum argument.
	 */
	private int pageNumber;
	
	/**
	 * Shared engine that places paragraphs and holds the current X, Y and display region; this
	 * class points its display region at each cell and restores it afterwards.
	 */
	private PageLayoutEngine pageLayout;
	/**
	 * Shared record of the table, row and paragraph/run indices left over when a page fills. It is
	 * read when a table resumes and cleared when a table completes.
	 */
	private PageStatus pageStatus;

	/**
	 * Sets the pen of a row's top edge from table-level borders and returns whether any border
	 * applied. The result depends only on the borders map and rowNumber.
	 */
	private boolean applyRowTopBorder(Line line, TableProperties tableProperties, boolean firstOnPage, int rowNumber)
	{
		boolean draw = false;
		if (tableProperties.getBorders().containsKey(BorderType.TOP)
				&& tableProperties.getBorders().get(BorderType.TOP) != null)
		{
			draw = true;
			line.getPen().setPenWidth(tableProperties.getBorders().get(BorderType.TOP).getBorderWidth());
			line.getPen().setColor(tableProperties.getBorders().get(BorderType.TOP).getColor());
		}
		
		// Row 0 keeps the TOP pen, while later rows take INSIDE_H when present. Example: row 3
		// with a TOP width of 1 and an INSIDE_H width of 0.5 ends with width 0.5.
		if ((rowNumber > 0)
				&& tableProperties.getBorders().containsKey(BorderType.INSIDE_H))
		{
			draw = true;
			line.getPen().setPenWidth(tableProperties.getBorders().get(BorderType.INSIDE_H).getBorderWidth());
			line.getPen().setColor(tableProperties.getBorders().get(BorderType.INSIDE_H).getColor());
		}
		
		return draw;
	}

	/**Add cell borders and shading graphics elements.
	 */
	private OutParameters buildCellDecorations(Table table, int rowIndex, TableRow row, int columnIndex, TableCell cell, float startX, 
			float rowTop, float usedWidth, float usedHeight, boolean hasTextLeftOver,
			boolean leftOver, boolean newPage, float topInset, float bottomInset)
	{
		// Both lists are rebuilt on every call, so a row laid out again does not keep shapes from
		// an earlier attempt.
		cell.getShadingElements().clear();
		cell.getBorderElements().clear();
		TableProperties tableProperties = table.getTableProperties();
		// When a row's property exception has any border, it replaces the table's borders on every
		// edge below; the two sets are not merged.
		TableProperties tableException = row.getTablePropertiesException();
		TableCellProperties cellProperties = cell.getTableCellProperties();
		
		//Shading rect covering the whole cell
		Rect r = new Rect(startX, rowTop, usedWidth, usedHeight); 
					
		// The shading rect is only filled, never stroked. It is added even when neither the cell
		// nor the table applies shading, and cell shading is checked first, so it wins over table
		// shading.
		r.setIsStroke(false);
		if (cellProperties.isShadeApplied())
			r.setBrush(new SolidBrush(cellProperties.getFillColor()));
		else if (tableProperties.isShadeApplied())
			r.setBrush(new SolidBrush(tableProperties.getFillColor()));
					
		cell.getShadingElements().add(r);

		// Cell-level borders are applied last on each edge, so a cell border overrides both the
		// table and exception borders.
		HashMap<BorderType, Border> borders = cellProperties.getBorders();
		boolean draw = false;
		// A cell that continues or ends a vertical merge gets a top edge only when newPage is
		// true, which layoutRow passes as firstRowOnPage. Elsewhere no line is added between it
		// and the row above.
		if (cellProperties.getvMergeCells() == MergeCellsOption.CONTINUE
				|| cellProperties.getvMergeCells() == MergeCellsOption.END)
		{
			if (newPage == false)
			{
			}
			else
			{
				Line line = new Line(new Point(startX, rowTop), new Point(startX + usedWidth, rowTop));
				if (tableException != null && tableException.getBorders().size() > 0)
					draw = applyRowTopBorder(line, tableException, hasTextLeftOver, rowIndex);
				else
					draw = applyRowTopBorder(line, tableProperties, hasTextLeftOver, rowIndex);
				
				if (borders.containsKey(BorderType.TOP)
						&& borders.get(BorderType.TOP) != null)
				{
					draw = true;
					line.getPen().setPenWidth(borders.get(BorderType.TOP).getBorderWidth());
					line.getPen().setColor(borders.get(BorderType.TOP).getColor());
				}
				// A line is kept only if some border applied and its pen width is positive, so a
				// zero-width border suppresses the edge.
				if(draw && line.getPen().getPenWidth() > 0)
					cell.getBorderElements().add(line);
			}
		}
		else
		{
			Line line = new Line(new Point(startX, rowTop), new Point(startX + usedWidth, rowTop));
			if (tableException != null && tableException.getBorders().size() > 0)
				draw = applyRowTopBorder(line, tableException, hasTextLeftOver, rowIndex);
			else
				draw = applyRowTopBorder(line, tableProperties, hasTextLeftOver, rowIndex);
			
			if (borders.containsKey(BorderType.TOP)
					&& borders.get(BorderType.TOP) != null)
			{
				draw = true;
				line.getPen().setPenWidth(borders.get(BorderType.TOP).getBorderWidth());
				line.getPen().setColor(borders.get(BorderType.TOP).getColor());
			}
			if(draw && line.getPen().getPenWidth() > 0)
				cell.getBorderElements().add(line);
		}

		// Same rule for the bottom edge: cells that start or continue a merge get a bottom line
		// only when leftOver is true, meaning the row reported content left over. NONE and END
		// cells get one whenever a border applies.
		if (cellProperties.getvMergeCells() == MergeCellsOption.RESTART
				|| cellProperties.getvMergeCells() == MergeCellsOption.CONTINUE)
		{
			if (leftOver == false)
			{
			}
			else
			{
				Line line = new Line(new Point(startX, rowTop + usedHeight), new Point(startX + usedWidth, rowTop
						+ usedHeight));
				// The table's row count is passed so that INSIDE_H is used for every row except
				// the last.
				if (tableException != null && tableException.getBorders().size() > 0)
					draw = applyRowBottomBorder(line, tableException, table.getRows().size(), rowIndex);
				else
					draw = applyRowBottomBorder(line, tableProperties, table.getRows().size(), rowIndex);

				if (borders.containsKey(BorderType.BOTTOM)
						&& borders.get(BorderType.BOTTOM) != null)
				{
					draw = true;
					line.getPen().setPenWidth(borders.get(BorderType.BOTTOM).getBorderWidth());
					line.getPen().setColor(borders.get(BorderType.BOTTOM).getColor());
				}
				if(draw && line.getPen().getPenWidth() > 0)
					cell.getBorderElements().add(line);
			}
		}
		else
		{
			Line line = new Line(new Point(startX, rowTop + usedHeight), new Point(startX + usedWidth, rowTop
					+ usedHeight));
			if (tableException != null && tableException.getBorders().size() > 0)
				draw = applyRowBottomBorder(line, tableException, table.getRows().size(), rowIndex);
			else
				draw = applyRowBottomBorder(line, tableProperties, table.getRows().size(), rowIndex);

			if (borders.containsKey(BorderType.BOTTOM)
					&& borders.get(BorderType.BOTTOM) != null)
			{
				draw = true;
				line.getPen().setPenWidth(borders.get(BorderType.BOTTOM).getBorderWidth());
				line.getPen().setColor(borders.get(BorderType.BOTTOM).getColor());
			}
			if(draw && line.getPen().getPenWidth() > 0)
				cell.getBorderElements().add(line);
		}

		// The left edge uses the table LEFT border only in column 0 and INSIDE_V in other columns,
		// and then any cell LEFT border.
		Line line = new Line(new Point(startX, rowTop), new Point(startX, rowTop + usedHeight));
		if (tableException != null && tableException.getBorders().size() > 0)
			draw = applyCellLeftBorder(line, tableException, columnIndex);
		else
			draw = applyCellLeftBorder(line, tableProperties, columnIndex);
		
		
		if (borders.containsKey(BorderType.LEFT)
				&& borders.get(BorderType.LEFT) != null)
		{
			draw = true;
			line.getPen().setPenWidth(borders.get(BorderType.LEFT).getBorderWidth());
			line.getPen().setColor(borders.get(BorderType.LEFT).getColor());
		}
		if(draw && line.getPen().getPenWidth() > 0)
			cell.getBorderElements().add(line);

		// The right edge uses the table RIGHT border only for the row's last cell and INSIDE_V for
		// the others, and then any cell RIGHT border.
		line = new Line(new Point(startX + usedWidth, rowTop), new Point(startX + usedWidth, rowTop + usedHeight));
		if (tableException != null && tableException.getBorders().size() > 0)
			draw = applyCellRightBorder(line, tableException, columnIndex, row);
		else
			draw = applyCellRightBorder(line, tableProperties, columnIndex, row);
		
		if (borders.containsKey(BorderType.RIGHT)
				&& borders.get(BorderType.RIGHT) != null)
		{
			draw = true;
			line.getPen().setPenWidth(borders.get(BorderType.RIGHT).getBorderWidth());
			line.getPen().setColor(borders.get(BorderType.RIGHT).getColor());
		}
		if(draw && line.getPen().getPenWidth() > 0)
			cell.getBorderElements().add(line);
		
		// Height and insets are returned unchanged, and layoutRow reads them back in this order:
		// height, top inset, bottom inset.
		OutParameters out = new OutParameters();
		out.params.add(usedHeight);
		out.params.add(topInset);
		out.params.add(bottomInset);
		return out;
	}

	/**Layout cell content 
	 */
	private OutParameters layoutCellContent(TableCell cell, int columnIndex, int rowIndex, TableRow row, Table table, float startX, float rowTop,
			float usedWidth, float startHeight, float availableHeight,
			ArrayList<NumPagesField> numPagesFields, HeaderFooterElementTag tag)
	{
		// The content box starts as the full cell and is narrowed by margins. startHeight is the
		// height already used, and it only grows below.
		float x = startX;
		float y = rowTop;
		float width = usedWidth;
		float height = startHeight;
		
		boolean leftOver = false;
		cell.setStartY(rowTop);
		cell.setPageNum(pageNumber);
		cell.setCompletelyRendered(true);
		
		TableProperties tableProperties = table.getTableProperties();
		
		// Table-wide cell margins apply first; a side whose value equals the compared constant is
		// not applied. Example: startX 100, usedWidth 200, left 5 and right 5 give x 105 and width
		// 190.
		if (tableProperties != null && tableProperties.getMargins() != null)
		{
			Margin margin = tableProperties.getMargins();
			if (margin.getLeft() != -2.1474836E09F)
			{
				x += margin.getLeft();
				width -= margin.getLeft();
			}
			if (margin.getRight() != -2.1474836E09F)
				width -= margin.getRight();

			if (margin.getTop() != -2.1474836E09F)
				y += margin.getTop();
		}
		
		TableCellProperties tableCellProperties = cell.getTableCellProperties();
		// A positive cell margin restarts that side from the bare cell box, so it replaces the
		// table margin instead of adding to it. A cell left margin of 8 and right margin of 4 give
		// x 108 and width 188, whatever the table margins are.
		if (tableCellProperties != null && tableCellProperties.getCellMargins() != null)
		{
			Margin margin = tableCellProperties.getCellMargins();
			boolean cellLeftMarginApplied = false;
			if (margin.getLeft() > 0)
			{
				cellLeftMarginApplied = true;
				x = startX;
				width = usedWidth;
				x += margin.getLeft();
				width -= margin.getLeft();
			}
			if (margin.getRight() > 0)
			{
				if (!cellLeftMarginApplied)
				{
					 width = usedWidth;
				}
				width -= margin.getRight();
			}

			// Same rule for the top: a positive cell top margin replaces the table top margin.
			if (margin.getTop() > 0)
			{
				y = rowTop;
				y += margin.getTop();
				
			}
		}
		// Paragraph layout is confined to the cell box. Its height is the space left above the
		// table region bottom, or the exact row height.
		pageLayout.setDisplayRegion(new Rectangle(x, y, width, availableHeight));
		
		// Resume point from an earlier page: the item where layout stopped, plus the paragraph and
		// run indices within it.
		int itemIndex = cell.getCellItemIndex();
		int paraItemIndex = cell.getParaItemIndex();
		int runItemIndex = cell.getRunItemIndex();
		
		float curSpaceAfter = 0;
		
		for(int index = itemIndex; index < cell.getDocItems().size() ; index++)
		{
			// The saved paragraph and run indices belong only to the first resumed item; every
			// later item starts from its beginning.
			if(index > itemIndex)
			{
				paraItemIndex = 0;
				runItemIndex = 0;
			}
			
			DocItem item = cell.getDocItems().get(index);
			
			if(item instanceof Paragraph)
			{
				Paragraph paragraph = ((Paragraph)item);
				// A page break before a paragraph is switched off inside a cell.
				paragraph.getFinalParagraphProperties().setPageBreakBefore(false);
				// The result flag tells whether the paragraph did not fit. Its space after is
				// remembered so it can be added once after the last item.
				OutParameters out = pageLayout.processParagraph(paragraph, numPagesFields, tag, paraItemIndex, -1, runItemIndex, cell.getInternalElements());
				leftOver = (Boolean)out.result;
				curSpaceAfter = paragraph.getFinalParagraphProperties().getSpaceAfter();
			}
			else if (item instanceof Table)
			{
				// A nested table without its own shading takes the outer fill. The cell's fill is
				// checked second, so it wins over the outer table's fill.
				Table nestedTable = ((Table)item);
				Color cellShade = new Color();
				boolean applyShade = false;
				if (!nestedTable.getTableProperties().isShadeApplied() 
						&& table.getTableProperties().isShadeApplied())
				{
					applyShade = true;
					cellShade = table.getTableProperties().getFillColor() ;
				}

				if (!nestedTable.getTableProperties().isShadeApplied() 
						&& cell.getTableCellProperties().isShadeApplied())
				{
					applyShade = true;
					cellShade = cell.getTableCellProperties().getFillColor();
				}
				if (applyShade == true)
				{
					nestedTable.getTableProperties().setFillColor(cellShade);
				}
				// processTable overwrites tableRegion and the leftover row index, so both are
				// saved here and restored after the nested call. The nested table's own leftover
				// row is kept on the cell instead.
				Rectangle prevRegion = new Rectangle(tableRegion.getLeft(), tableRegion.getTop(), tableRegion.getWidth(), tableRegion.getHeight());
				int prevRowIndex = this.pageStatus.getLeftOverRowIndex();
				// When resuming, the nested table continues from the row stored on the cell.
				if (leftOutTable)
					pageStatus.setLeftOverRowIndex(cell.getRowIndex());
				leftOver = processTable(nestedTable, leftOutTable, pageNumber, numPagesFields, tag, false, cell.getInternalElements());
				cell.setRowIndex(pageStatus.getLeftOverRowIndex());
				pageStatus.setLeftOverRowIndex(prevRowIndex);
				tableRegion = prevRegion;
				// A nested table clears any pending space after, so none is added at the end of
				// the cell.
				curSpaceAfter = 0;
			}
			
			
			// The cell height is the distance from the row top to the engine's current Y, and it
			// never drops below what earlier items reached.
			if (height < pageLayout.getY() - rowTop)
			{
				height = pageLayout.getY() - rowTop;
			}
			cell.setEndY(pageLayout.getY());
			
			if(leftOver == true)
			{
				//A page break after the last item of the cell leaves no cell content over.
				if(pageLayout.getPageBreakEncountered() && index == cell.getDocItems().size() - 1)
				{
					// The cell is marked complete, yet the true flag is still returned, so the row
					// still counts as left over.
					cell.setCompletelyRendered(true);
					OutParameters out = new OutParameters();
					out.params.add(height);
					out.result = leftOver;
					return out;
				}
					
				// From here the cell counts as unfinished, unless an EXACT row clips it below.
				cell.setCompletelyRendered(false);
				//If row cannot be split
				if(row.getTableRowProperties().getCantSplit()== true)
				{
					//If row height is set to EXACTLY, then allow content to be clipped
					if(row.getTableRowProperties().getHeightSpacingRule() == SpacingRule.EXACT)
					{
						cell.setCompletelyRendered(true);
						OutParameters out = new OutParameters();
						out.params.add(height);
						out.result = false;
						return out;
					}
					else
					{
						//If row height is not set to EXACTLY, then move entire row to next page.
						//Caller of this function is responsible for resetting cell content
						OutParameters out = new OutParameters();
						// The cell stays marked unfinished and its resume indices are untouched;
						// layoutRow puts the cells back using the snapshots it took before laying
						// them out.
						out.params.add(height);
						out.result = true;
						return out;
					}
				}
				//If row can be split
				else
				{
					//If row height is set to EXACTLY, then allow content to be clipped
					if(row.getTableRowProperties().getHeightSpacingRule() == SpacingRule.EXACT)
					{
						cell.setCompletelyRendered(true);
						OutParameters out = new OutParameters();
						out.params.add(height);
						out.result = false;
						return out;
					}
					//row height is not set to EXACTLY, then move as much content as possible to this page,
					//and the rest to new page.
					
					cell.setParaItemIndex(pageStatus.getLeftOverParaItemIndex());
					cell.setRunItemIndex(pageStatus.getLeftOverRunItemIndex());
					cell.setCellItemIndex(index);
					
					//If no row is marked yet, then mark this one as first row to be left out
					if(pageStatus.getLeftOverRowIndex() == -1)
						pageStatus.setLeftOverRowIndex(rowIndex);
					
					//Only cells without an unfinished vertical merge report content left over
					leftOver = (cell.getTableCellProperties().getvMergeCells() == MergeCellsOption.NONE ) ||
							(cell.getTableCellProperties().getvMergeCells() == MergeCellsOption.END);
						
					OutParameters out = new OutParameters();
					out.params.add(height);
					out.result = leftOver;
					return out;
				}
			}
		}
		
		// Reached only when no item was left over. The last item's space after is added once to
		// both the height and the engine's Y; for example, height 40 and space after 6 give 46.
		pageLayout.finalizeLayout(cell.getInternalElements());
		height += curSpaceAfter;
		pageLayout.resetPrevParaSpaceAfter();
		pageLayout.setY(pageLayout.getY() + curSpaceAfter);
		OutParameters out = new OutParameters();
		out.params.add(height);
		out.result = leftOver;
		return out;
	}
	
	/**
	 * Chooses the pen for a cell's right edge: the table RIGHT border for the last cell of the
	 * row, and INSIDE_V for the others. Position is counted by cells in the row, not by grid
	 * columns, and the method returns whether a border applied.
	 */
	private boolean applyCellRightBorder(Line line, TableProperties tableProperties, int colIndex, TableRow row)
	{
		boolean isLast = false;
		isLast = colIndex == row.getCells().size() - 1;
		boolean draw = false;
		if (isLast && tableProperties.getBorders().containsKey(BorderType.RIGHT)
				&& tableProperties.getBorders().get(BorderType.RIGHT) != null)
		{
			draw = true;
			line.getPen().setPenWidth(tableProperties.getBorders().get(BorderType.RIGHT).getBorderWidth());
			line.getPen().setColor(tableProperties.getBorders().get(BorderType.RIGHT).getColor());
		}
		
		if (colIndex < row.getCells().size() - 1
				&& tableProperties.getBorders().containsKey(BorderType.INSIDE_V))
		{
			draw = true;
			line.getPen().setPenWidth(tableProperties.getBorders().get(BorderType.INSIDE_V).getBorderWidth());
			line.getPen().setColor(tableProperties.getBorders().get(BorderType.INSIDE_V).getColor());
		}
		
		return draw;
	}

	/**
	 * Chooses the pen for a row's bottom edge: BOTTOM applies to any row when present, then
	 * INSIDE_H overrides it for every row except the last. Example: with 5 rows, row 4 keeps
	 * BOTTOM and rows 0 to 3 take INSIDE_H.
	 */
	private boolean applyRowBottomBorder(Line line, TableProperties tableProperties, int rowsCount, int rowNumber)
	{
		boolean draw = false;
		if (tableProperties.getBorders().containsKey(BorderType.BOTTOM)
				&& tableProperties.getBorders().get(BorderType.BOTTOM) != null)
		{
			draw = true;
			line.getPen().setPenWidth(tableProperties.getBorders().get(BorderType.BOTTOM).getBorderWidth());
			line.getPen().setColor(tableProperties.getBorders().get(BorderType.BOTTOM).getColor());
		}

		if (rowNumber < rowsCount - 1 && tableProperties.getBorders().containsKey(BorderType.INSIDE_H))
		{
			draw = true;
			line.getPen().setPenWidth(tableProperties.getBorders().get(BorderType.INSIDE_H).getBorderWidth());
			line.getPen().setColor(tableProperties.getBorders().get(BorderType.INSIDE_H).getColor());
		}
		
		return draw;
	}
	
	/**
	 * For a cell that continues or ends a vertical merge, walks up the same column, down to index
	 * firstRowProcessed, to the nearest RESTART cell. params[0] carries leftOver, which is set
	 * true when that first cell is unfinished. The result is the first cell's end Y, or 0 if that
	 * cell was finished on another page, if no RESTART is found, or if the cell is not in a merge.
	 */
	private OutParameters resolveVerticalMerge(Table table, int rowNumber, int columnIndex, boolean leftOver, int firstRowProcessed)
	{
		
		TableRow row = table.getRows().get(rowNumber);
		TableCell cell = (row.getCells().get(columnIndex));
		if (cell.getTableCellProperties().getvMergeCells() == MergeCellsOption.CONTINUE  ||
				cell.getTableCellProperties().getvMergeCells() == MergeCellsOption.END  )
		{
			for (int i=rowNumber - 1; i >= firstRowProcessed; i--)
			{
				row = table.getItem(i);
				
				TableCell mergedCell = row.getItem(columnIndex);
				if (mergedCell.getTableCellProperties().getvMergeCells() == MergeCellsOption.RESTART)
				{
					if (mergedCell.isCompletelyRendered() == false)
					{
						leftOver = true;
					}
					// A merge already finished on an earlier page adds nothing to this row's
					// height.
					if (mergedCell.getPageNum() != pageNumber
							&& mergedCell.isCompletelyRendered())
					{
						OutParameters out = new OutParameters();
						out.params.add(leftOver);
						out.result = 0f;
						return out;
					}
					OutParameters out = new OutParameters();
					out.params.add(leftOver);
					out.result = mergedCell.getEndY();
					return out;
					
				}
			}
		}

		OutParameters out = new OutParameters();
		out.params.add(leftOver);
		out.result = 0f;
		return out;
	}

	/**
	 * Lays out the table from its first row, or from the row in PageStatus when leftOutTable is
	 * true, and returns true if the page filled before the last row. Elements go to destList when
	 * it is given, otherwise to the page's element list.
	 */
	public boolean processTable(Table table, boolean leftOutTable, int pageNum, ArrayList<NumPagesField> numPagesFieldList,
			HeaderFooterElementTag headerFooterElementTag, boolean newSection, ArrayList<DocItem> destList)
	{
		// Only a fresh table is stamped here and resets the previous paragraph's space after.
		if(leftOutTable == false)
		{
			table.setPageNumber(this.pageNumber);
			pageLayout.resetPrevParaSpaceAfter();
		}
		
		// Stored so that tables nested in cells are laid out in the same resume mode.
		this.leftOutTable = leftOutTable;
		float x = pageLayout.getDisplayRegion().getLeft();
		float y = pageLayout.getY();
		
		//Compute table grid widths
		TableTag tableTag = (TableTag) table.getTag();
		// The region is captured before any cell changes the display region, and it is restored at
		// the end.
		tableRegion = pageLayout.getDisplayRegion();
		tableTag.calculateTableAndCellWidths(tableRegion.getWidth(), pageLayout.getGraphicSurface());
		
		//Add table start offset
		TableProperties tableProperties = table.getTableProperties();
		// PAGE uses xPos as an absolute x, MARGIN adds it to the region's left edge, and any other
		// anchor keeps the region's left edge; the indent is added on top.
		switch(tableProperties.getHorizontalAnchor())
		{
		case PAGE:
			x = tableProperties.getxPos();
			break;
		case MARGIN:
			x = pageLayout.getDisplayRegion().getLeft() + tableProperties.getxPos();
			break;
		default:
			break;
		}

		if (tableProperties.getIndent() != 0)
			x = x + tableProperties.getIndent();

		

		// A TEXT anchor offsets y by yPos only for a fresh table; a resumed table starts at the
		// current Y.
		switch(tableProperties.getVerticalAnchor())
		{
		case TEXT:
			if (leftOutTable == false)
				y = pageLayout.getY() + tableProperties.getyPos();
			break;
		default:
			break;
		} 
		
		
		//Copy of the table, used when a header row does not fit on the page
		Table topPageHeader = null;
		// The copy is taken before this call lays out any row.
		if (tableTag.getHeaderRowIndices().size() > 0)
			topPageHeader = table.clone();
		
		this.pageNumber = pageNum;
		// Merge ends and header flags are fixed up once per table, before any row is laid out.
		this.normalizeVerticalMerges(table);

		// Decides what carries over when a header row does not fit; see the page-full branch
		// below.
		boolean sectionCheck = false;
		if (newSection == true)
		{
			sectionCheck = true;
		}
		
		maxContentRight = x;
		int firstRowProcessed = 0;
		
		if(leftOutTable == true)
		{
			// A resumed table restarts at the first header row when headers are repeated, so they
			// are drawn again above the remaining rows. A stored index of -1 is not above any
			// header index and falls back to row 0.
			firstRowProcessed = this.pageStatus.getLeftOverRowIndex();
			if (tableTag.getRenderHeaderRows() 
					&&tableTag.getHeaderRowIndices().size() > 0)
			{
				if (firstRowProcessed > tableTag.getHeaderRowIndices().get(0))
					firstRowProcessed = tableTag.getHeaderRowIndices().get(0);
				
			}
			if(firstRowProcessed == -1)
				firstRowProcessed = 0;
		}
		
		boolean pageFull = false;
		boolean firstRowOnPage = true;
		// The row the table stopped at, used below to skip rows already rendered once the repeated
		// headers are done.
		int prevLastRenderedRow = pageStatus.getLeftOverRowIndex();
		for(int i = firstRowProcessed ; i < table.getRows().size(); i++)
		{
			// Row 0 of a resumed table keeps the page number it was first given.
			if(i >0|| this.leftOutTable == false)
				table.getRows().get(i).setPageNumber(pageNum);
			float rowHeight = 0f;
			// Each row starts with no height; layoutRow returns the row height in params[0] and
			// whether the page is full in result.
			OutParameters out = layoutRow( table, firstRowProcessed, i, x,  y,  rowHeight, 
					firstRowOnPage, numPagesFieldList,  headerFooterElementTag);
			rowHeight = (Float)out.params.get(0);
			pageFull = (Boolean)out.result;
			
			// Once a row takes space, later rows are no longer first on the page, and that decides
			// the top borders of continued merges.
			if(rowHeight > 0)
				firstRowOnPage = false;
			
			y = y + rowHeight;
			
			// A row that reported no overflow still fills the page when its bottom passes the
			// region bottom.
			if (y > this.tableRegion.getBottom())
				pageFull = true;
			
			if (pageFull == false)
			{
				if(leftOutTable == true && tableTag.getHeaderRowIndices().size() > 0 && tableTag.getHeaderRowIndices().get(0) < prevLastRenderedRow &&
						i < prevLastRenderedRow)
				{
					//After the header rows, jump to the first row not yet rendered;
					//the loop increment moves on by one row
					TableRow nextRow = table.getItem(i + 1);
					// Example: header rows 0 and 1, resumed at row 7. At i 0 the next row is a
					// header; at i 1 it is not, so i becomes 6 and the loop continues at 7.
					if(nextRow.getTableRowProperties().isHeader() == false)
						i =  prevLastRenderedRow - 1;
					continue;
				}
				
				
				continue;
			}

			if (table.getItem(i).getTableRowProperties().isHeader())
			{
				//On a new section, carry the table over from the first row that is not a header
				if (sectionCheck
						)
				{
					// If every remaining row is a header, no table is carried over.
					pageStatus.setLeftOverTable(null);
					for (int j = i; j < table.getRows().size(); j++)
					{
						if (table.getItem(j).getTableRowProperties().isHeader())
							continue;
						else
						{
							
							pageStatus.setLeftOverTable(table);
							pageStatus.setLeftOverRowIndex(j);
							// Headers are not repeated when the table continues from that row.
							tableTag.setRenderHeaderRows(false);
							break;
						}
					}
				}
				else
				{
					
					// Otherwise the whole table restarts on the next page from the copy, and the
					// passes below work on that copy.
					table = topPageHeader;
					pageStatus.setLeftOverTable(table);
					pageStatus.setLeftOverRowIndex(0);
				}
				
				break;
			}
			else
			{
				// A body row that did not fit carries the table over, resuming at whatever row
				// index PageStatus already holds.
				pageStatus.setLeftOverTable(table);
			}
			
			{
				break;
			}
		}
		// Stamped again here because the first stamp used the page number from before this call.
		if(leftOutTable == false)
			table.setPageNumber(this.pageNumber);
		
		// Vertical alignment needs every row's final height, so it runs only after all rows are
		// placed.
		for (int i=firstRowProcessed; i < table.getRows().size(); i++)
		{
			TableRow row = table.getRows().get(i);
			alignCellsVertically(row, i, table);
		}

		
		// table.getWidth() holds the rightmost absolute x reached by any cell, so diff is the gap
		// between it and the region's right edge. Example: region right 500 and table right 440
		// give a shift of 60 for right alignment and 30 for centre.
		if (tableProperties.getTableAlignment() != HAlignment.LEFT)
		{
			float diff = this.tableRegion.getRight() - table.getWidth();
			
			if(tableProperties.getTableAlignment() == HAlignment.CENTER)
				diff = diff / 2;
			
			for(int j =firstRowProcessed; j < table.getRows().size(); j++)
			{
				TableRow row = table.getRows().get(j);
				
				for (TableCell c : row.getCells())
				{
					for (DocItem item : c.getBorderElements())
					{
						if (item instanceof Line)
						{
							Line line = (Line)item;
							line.setStartX(line.getStartX() + diff);
							line.setEndX(line.getEndX()  + diff);
						}
						else if (item instanceof Rect)
						{
							Rect r = (Rect)item;
							r.setX(r.getX()  + diff);
						}
					}
					
					for (DocItem item : c.getShadingElements())
					{
						if (item instanceof Line)
						{
							Line line = (Line)item;
							line.setStartX(line.getStartX() + diff);
							line.setEndX(line.getEndX()  + diff);
						}
						if (item instanceof Rect)
						{
							Rect r = (Rect)item;
							r.setX(r.getX()  + diff);
						}
					}
					
					// Among a cell's content, only TextLine items are moved.
					for (DocItem item : c.getInternalElements())
					{
						if (item instanceof TextLine)
						{
							TextLine tl = (TextLine) item;
							tl.shiftTextItems(diff, 0);
						}
					}
				}
				
			}
			
		}

		
		
		
		// Shading is inserted at index 0, so it lies under everything already in the list; borders
		// and then text are appended, so text is drawn over borders. Header rows contribute clones
		// and other rows their own elements, and every cell list is cleared after the transfer.
		for (int i = firstRowProcessed; i < table.getRows().size(); i++)
		{
			TableRow row = table.getRows().get(i);
			
			for (TableCell cell : row.getCells())
			{
				if (row.getTableRowProperties().isHeader())
				{
					for (DocItem item : cell.getShadingElements())
					{
						if (destList != null)
							destList.add(0,item.clone());
						else
							this.pageLayout.getPageElements().add(0, item.clone());
					}
				}
				else
				{
					if (destList != null)
						destList.addAll(0, cell.getShadingElements());
					else
						this.pageLayout.getPageElements().addAll(0, cell.getShadingElements());
				}
				
				cell.getShadingElements().clear();
			}
		}

		for (int i = firstRowProcessed; i < table.getRows().size(); i++)
		{
			TableRow row = table.getRows().get(i);
			
			for (TableCell cell : row.getCells())
			{
				if (row.getTableRowProperties().isHeader())
				{
					for (DocItem item : cell.getBorderElements())
					{
						if (destList != null)
							destList.add(item.clone());
						else
							this.pageLayout.getPageElements().add(item.clone());
					}
				}
				else
				{
					if (destList != null)
						destList.addAll(cell.getBorderElements());
					else
						this.pageLayout.getPageElements().addAll(cell.getBorderElements());
				}
				
				cell.getBorderElements().clear();
			}
		}
		

		for (int i = firstRowProcessed; i < table.getRows().size(); i++)
		{
			TableRow row = table.getRows().get(i);
			
			for (TableCell cell : row.getCells())
			{
				if (row.getTableRowProperties().isHeader())
				{
					for (DocItem item : cell.getInternalElements())
					{
						if (destList != null)
							destList.add(item.clone());
						else
							this.pageLayout.getPageElements().add(item.clone());
					}
				}
				else
				{
					if (destList != null)
						destList.addAll(cell.getInternalElements());
					else
						this.pageLayout.getPageElements().addAll(cell.getInternalElements());
				}
				
				cell.getInternalElements().clear();
			}
		}

		
		// The page engine gets back the table's region and continues below the last row placed.
		pageLayout.setDisplayRegion(tableRegion);
		pageLayout.setY(y);
		
		// A completed table leaves no carry-over state.
		if(pageFull == false)
		{
			pageStatus.setLeftOverTable(null);
			pageStatus.setLeftOverRowIndex(-1);
		}
		
		return pageFull;
	}

	/**
	 * Chooses the pen for a cell's left edge: the table LEFT border in column 0 and INSIDE_V in
	 * any later column. Returns whether a border applied.
	 */
	private boolean applyCellLeftBorder(Line line, TableProperties tableProperties, int colIndex)
	{
		boolean isFirst = colIndex == 0;
		boolean draw = false;
		
		if (isFirst && tableProperties.getBorders().containsKey(BorderType.LEFT)
				&& tableProperties.getBorders().get(BorderType.LEFT) != null)
		{
			draw = true;
			line.getPen().setPenWidth(tableProperties.getBorders().get(BorderType.LEFT).getBorderWidth());
			line.getPen().setColor(tableProperties.getBorders().get(BorderType.LEFT).getColor());
		}
		
		if (colIndex > 0 && tableProperties.getBorders().containsKey(BorderType.INSIDE_V))
		{
			draw = true;
			line.getPen().setPenWidth(tableProperties.getBorders().get(BorderType.INSIDE_V).getBorderWidth());
			line.getPen().setColor(tableProperties.getBorders().get(BorderType.INSIDE_V).getColor());
		}
		
		return draw;
	}
	
	/**
	 * Runs once per table, guarded by the processed flag. It turns the last CONTINUE cell below
	 * each RESTART cell into END, or turns the RESTART cell itself into END when it sits in the
	 * last row, so later steps can find where each merge stops.
	 */
	private void normalizeVerticalMerges(Table table)
	{
		if (table.isProcessed())
			return;
		
		boolean hasAllHeaderRows = true;
		TableTag tableTag = (TableTag) table.getTag();
		// A table whose rows are all headers gets no header repetition: its header list is emptied
		// and each row's header flag is cleared in the loop below. hasAllHeaderRows is false in
		// exactly that case.
		if(tableTag.getHeaderRowIndices().size() == table.getRows().size())
		{
			hasAllHeaderRows = false;
			tableTag.getHeaderRowIndices().clear();
			tableTag.setRenderHeaderRows(false);
		}
		
		for (int i=0; i < table.getRows().size(); i++)
		{
			TableRow row = table.getItem(i);
			
			//If all rows of table are marked as "Header", then ignore
			//"Header" marking for purposes of rendering and pagination.
			if(hasAllHeaderRows == false)
				row.getTableRowProperties().setHeader(false);
			for (int j=0; j < row.getCells().size(); j++)
			{
				TableCell cell = row.getItem(j);
				if ((cell.getTableCellProperties().getvMergeCells() == MergeCellsOption.RESTART))
				{
					if (i != table.getRows().size() - 1)
					{
						TableRow lastRow = row;
						// Rows with too few cells do not stop the scan and become lastRow.
						// Example: RESTART in row 2, CONTINUE in rows 3 and 4 and NONE in row 5
						// mark row 4 as END.
						for (int k = i + 1; k < table.getRows().size(); k++)
						{
							TableRow nextRow = table.getRows().get(k);
							if (nextRow.getCells().size() > j)
							{
								TableCell continueCell = nextRow.getItem(j);
								if ((continueCell.getTableCellProperties().getvMergeCells() != MergeCellsOption.CONTINUE))
									break;
							}

							lastRow = nextRow;
						}

						// If the cell right below the RESTART is not CONTINUE, lastRow is the
						// RESTART row itself and nothing changes.
						if (lastRow != null 
								&& lastRow.getCells().size() > j)
						{
							TableCell scanCell = lastRow.getItem(j);
							if (scanCell.getTableCellProperties().getvMergeCells() == MergeCellsOption.CONTINUE)
							{
								scanCell.getTableCellProperties().setvMergeCells(MergeCellsOption.END);
							}
						}
					}
					else
					{
						cell.getTableCellProperties().setvMergeCells(MergeCellsOption.END);
					}
				}
			}
		}

		table.setProcessed(true);
	}

	// Layout individual row. The render state of each cell is saved before its
	// content is laid out and restored when the row has to move to the next page.
	private OutParameters layoutRow(Table table, int firstRowProcessed, int i, float x, float y, float height, boolean firstRowOnPage,
			ArrayList<NumPagesField> numPagesFields, HeaderFooterElementTag tag)
	{
		TableRow row = table.getRows().get(i);
		float cellX = x;
		float cellWidth = 0;
		float cellHeight = 0f;
		float columnX = 0f;
		
		//Grid columns skipped before the first cell
		int columnIndex = 0;
		// gridColIndex walks the table grid: it starts after the columns skipped before the row
		// and advances by each cell's span.
		int gridColIndex = row.getTableRowProperties().getGridBefore();
		boolean leftOver = false;
		boolean leftOverCell = false;
		float tallestCellHeight = 0;
		boolean addDecorations = false;
		row.setStartY(y);
		boolean considerActualHeight = false;
		// Snapshots of each cell's completion flag and resume indices, taken before layout, so the
		// row can be put back as it was when it moves to the next page.
		ArrayList<Boolean> prevCellStati = new ArrayList<>();
		ArrayList<Integer> prevCellItemIndices = new ArrayList<>();
		ArrayList<Integer> prevParaItemIndices = new ArrayList<>();
		ArrayList<Integer> prevRunItemIndices = new ArrayList<>();
		
		for(columnIndex = 0; columnIndex < row.getCells().size() ; columnIndex++)
		{
			TableCell cell = row.getItem(columnIndex);
			cellWidth = cell.getWidth();
			cell.getInternalElements().clear();
			
			prevCellStati.add(cell.isCompletelyRendered());
			prevRunItemIndices.add(cell.getRunItemIndex());
			prevCellItemIndices.add(cell.getCellItemIndex());
			prevParaItemIndices.add(cell.getParaItemIndex());
			
			
			// When the grid has a column at this index, the width comes from the grid; otherwise
			// the cell's own width is kept. Example: grid widths 100, 80 and 60 with a cell
			// spanning 2 from column 0 give width 180, and the next cell starts at grid column 2.
			if(table.getGridColumnWidths().size() > gridColIndex)
			{
				pageLayout.setX(x + columnX);
				pageLayout.setY(y);
				cellWidth = table.getGridColumnWidths().get(gridColIndex);
				
				//If current cell spans multiple columns
				int gridSpan = 1;
				if(cell.getTableCellProperties() != null)
				{
					gridSpan = cell.getTableCellProperties().getGridSpan();
				}
				// A span reaching past the end of the grid keeps the single column's width.
				if (gridSpan > 1 && table.getGridColumnWidths().size() >= gridColIndex + gridSpan )
				{
					cellWidth = 0;
					for(int j = gridColIndex ; j < gridColIndex + gridSpan; j++ )
					{
						float gridColWidth = table.getGridColumnWidths().get(j);
						cellWidth += gridColWidth;
					}
				}
				
				gridColIndex = gridColIndex + gridSpan;
			}
			cell.setActCellWidth(cellWidth);
			
			boolean layoutCellContent = true;

			cell.getInternalElements().clear();
			cell.getBorderElements().clear();
			
			// Only cells with unfinished content, and every cell of a header row, are laid out;
			// the others are skipped and only advance x.
			if (cell.isCompletelyRendered() == false || row.getTableRowProperties().isHeader() == true)
			{
				if (cell.getTableCellProperties().getvMergeCells().equals(MergeCellsOption.NONE)
						|| cell.getTableCellProperties().getvMergeCells().equals(MergeCellsOption.END))
				{
					// Only cells outside a merge, or ending one, make the row use its actual
					// height; every laid-out cell turns on decorations.
					considerActualHeight = true;
				}
				addDecorations = true;
			}
			else
			{
				if (cell.isCompletelyRendered() == false || row.getTableRowProperties().isHeader() == true)
				{
				}
				else
				{
					layoutCellContent = false;
				}
			}

			
			//Cells already laid out only advance the column position
			if(layoutCellContent == false)
			{
				columnX += cellWidth;
				if(maxContentRight < x + columnX)
					maxContentRight = x + columnX;
				
				continue;
			}
			
				
				cellHeight = 0;
				float usedWidth = cellWidth;
				// By default a cell may grow down to the region bottom. An EXACT row instead gets
				// its fixed height, converted from twips to points at 20 twips per point, so 400
				// twips is 20 points.
				float availableHeight = this.tableRegion.getBottom() - y;
				if(row.getTableRowProperties().getHeightSpacingRule() == SpacingRule.EXACT)
				{
					availableHeight = (float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS, row.getTableRowProperties().getHeight());
					// An EXACT row that cannot fit below the engine's Y moves whole: every cell so
					// far is put back to its snapshot and true is returned.
					if (pageLayout.getY() + availableHeight > this.tableRegion.getBottom())
					{
						for(int j = 0; j <= columnIndex; j++)
						{
							TableCell prevCell = row.getItem(j);
							prevCell.getInternalElements().clear();
							prevCell.getBorderElements().clear();
							
							prevCell.setParaItemIndex(prevParaItemIndices.get(j));
							prevCell.setCellItemIndex(prevCellItemIndices.get(j));
							prevCell.setRunItemIndex(prevRunItemIndices.get(j));
							prevCell.setCompletelyRendered(prevCellStati.get(j));
						}
						OutParameters out = new OutParameters();
						out.params.add(height);
						out.result = true;
						return out;
					}
				}
				OutParameters out = layoutCellContent(cell, columnIndex, i, row, table, x+ columnX, y, usedWidth, cellHeight, availableHeight, numPagesFields, tag);
				cellHeight = (Float)out.params.get(0);
				leftOverCell = (Boolean)out.result;

			cell.setStartX(x + columnX);
			// Table width is tracked as the rightmost absolute x of any cell, which the alignment
			// step in processTable relies on.
			if (table.getWidth() < x + columnX + usedWidth)
				table.setWidth(x + columnX + usedWidth);
			
			// Cells that start or continue a merge do not set the row height; the merge's END row
			// accounts for it.
			if (cell.getTableCellProperties().getvMergeCells() == MergeCellsOption.NONE
					|| cell.getTableCellProperties().getvMergeCells() == MergeCellsOption.END)
			{
				if (tallestCellHeight < cellHeight)
					tallestCellHeight = cellHeight;
			}
			
			if (leftOverCell == true)
			{
				pageStatus.setLeftOverTable(table);
				leftOver = true;
				
			}
			// A row that must not split moves whole as soon as one cell overflows. Cells after
			// this one have not been touched yet, so only cells up to here are restored.
			if (leftOverCell == true && row.getTableRowProperties().getCantSplit() == true)
			{
				for (int j = 0; j <= columnIndex; j++)
				{
					TableCell prevCell = row.getItem(j);
					prevCell.getInternalElements().clear();
					prevCell.getBorderElements().clear();
					
					prevCell.setParaItemIndex(prevParaItemIndices.get(j));
					prevCell.setCellItemIndex(prevCellItemIndices.get(j));
					prevCell.setRunItemIndex(prevRunItemIndices.get(j));
					prevCell.setCompletelyRendered(prevCellStati.get(j));
				}
				
					
					OutParameters deferred = new OutParameters();
					deferred.params.add(height);
					deferred.result = true;
					return deferred;
				
			}
			else
			{
				columnX += cellWidth;
				if (maxContentRight < x + columnX)
					maxContentRight = x + columnX;
			}
		
		}
		

		// Row height is the tallest non-merged cell, plus the table bottom margin when one is set.
		cellHeight = tallestCellHeight;
		
		if (height < cellHeight)
		{
			height = cellHeight;
		}
		//Add table bottom margin to row height
		if (table.getTableProperties() != null
				&& table.getTableProperties().getMargins() != null 
				&& table.getTableProperties().getMargins().getBottom() != -2.1474836E09F)
			height += table.getTableProperties().getMargins().getBottom();

		float mergeEndY = 0;
		// For END cells the row may have to reach down to where the merge's first cell ended, and
		// an unfinished first cell also marks the row left over.
		for (int j=0; j < row.getCells().size(); j++)
		{
			TableCell cell = row.getCells().get(j);
			
			//For cells ending a vertical merge, get the end of the merge's first cell
			if (cell.getTableCellProperties().getvMergeCells() == MergeCellsOption.END)
			{
				OutParameters out = resolveVerticalMerge(table, i, j, leftOver, firstRowProcessed);
				leftOver = (Boolean)out.params.get(0);
				mergeEndY = Math.max((Float)out.result, mergeEndY);
				if (mergeEndY > 0)
				{
					considerActualHeight = true;
					addDecorations = true;
				}
				
			}
		}
		
		// mergeEndY is an absolute Y. The row grows so it ends at the merge's end.
		// Example: y 200, height 20, end Y 260 gives height 60.
		if (y + height < mergeEndY)
		{
			height += mergeEndY - height - y;
		}
		
		
		//If row height spacing rule is set to exactly or atleast,
		//modify row height using actual used height
		if((row.getTableRowProperties().getHeightSpacingRule() == SpacingRule.ATLEAST || row.getTableRowProperties().getHeightSpacingRule() == SpacingRule.EXACT) 
				&& considerActualHeight)
		{
			// The set height is only a minimum, for both ATLEAST and EXACT, so an EXACT row still
			// grows when its content is taller.
			float minHeight = (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, row.getTableRowProperties().getHeight()); 

			if (minHeight > height)
			{
				height = minHeight;
			}
			
			//If the row overflows the region when measured from the page top,
			//clamp its height
			if(pageTop + height > tableRegion.getBottom())
			{
				height = tableRegion.getBottom() - pageTop;
			}
			// A row that still overflows moves to the next page: its index is recorded if none is
			// recorded yet, and every cell is put back to its snapshot.
			if(y + height > tableRegion.getBottom())
			{
				leftOver = true;
				
				//Mark this row as first one to be left out of page
				if(pageStatus.getLeftOverRowIndex() == -1)
					pageStatus.setLeftOverRowIndex(i);
				
				//Reset all cell state before returning
				for(int k = 0; k < row.getCells().size(); k++)
				{
					row.getItem(k).getInternalElements().clear();
					row.getItem(k).setCompletelyRendered(prevCellStati.get(k));
					row.getItem(k).setCellItemIndex(prevCellItemIndices.get(k));
					row.getItem(k).setParaItemIndex(prevParaItemIndices.get(k));
					row.getItem(k).setRunItemIndex(prevRunItemIndices.get(k));
				}
				
				OutParameters out = new OutParameters();
				out.params.add(height);
				out.result = true;
				return out;
			}
			
		}
		
		//Set page layout pointer to y + height
		pageLayout.setY(y + height);
		row.setActRowHeight(height);
		
		boolean resetRow = false;
		boolean textFound = false;
		
		// textFound tells whether any cell produced content, and resetRow whether any cell is
		// unfinished.
		for(int j = 0 ; j < row.getCells().size(); j++)
		{
			if(row.getItem(j).getInternalElements().size() > 0)
				textFound = true;
			
			if(row.getItem(j).isCompletelyRendered() == false)
				resetRow = true;
		}
		
		
		
		if (addDecorations)
		{
			//Cell is not rendered completely, but nothing is printed in it
			//so reset whole row.
			if(leftOver == true && resetRow == true && textFound == false)
			{
				OutParameters out = new OutParameters();
				out.params.add(height);
				out.result = true;
				return out;
			}
			
			float topInset =0;
			float bottomInset = 0;
			for (int j=0; j < row.getCells().size(); j++)
			{
				TableCell cell = row.getCells().get(j);
				// Shapes are built only when some cell made the row use its actual height. x
				// advances from the table start by each cell's actual width, and text moves down
				// by a positive top inset.
				if (considerActualHeight)
				{
					OutParameters decorations = buildCellDecorations(table, i, row, j, cell, cellX, y, cell.getActCellWidth(), height, addDecorations,
							leftOver, firstRowOnPage, topInset, bottomInset);
					height = (Float)decorations.params.get(0);
					topInset = (Float)decorations.params.get(1);
					bottomInset = (Float)decorations.params.get(2);
					cellX += cell.getActCellWidth();
					
					if(topInset > 0)
					{
						for(DocItem it: cell.getInternalElements())
						{
							if(it instanceof TextLine)
							{
								TextLine li = (TextLine)it;
								li.shiftTextItems(0, topInset);
							}
						}
					}
				}
				
			}
		}

		OutParameters out = new OutParameters();
		out.params.add(height);
		out.result = leftOver;
		return out;
	}
	
	/**
	 * Moves the text lines of BOTTOM or CENTER cells down within their final row, or within the
	 * span of rows for a merge's first cell. Empty cells, top-aligned cells and cells that
	 * continue or end a merge are not moved.
	 */
	private void alignCellsVertically(TableRow row, int i, Table table)
	{
		for (int j = 0; j < row.getCells().size(); j++)
		{
			TableCell cell = row.getItem(j);
			
			if (cell.getTableCellProperties().getCellVerticalAlignment() == VAlignment.BOTTOM ||
					cell.getTableCellProperties().getCellVerticalAlignment() == VAlignment.CENTER )
			{
				if(cell.getInternalElements().size() <= 0 )
					continue;
			}
			else
			{
				//No need to align cell vertically
				continue;
			}
			
			if (cell.getTableCellProperties().getvMergeCells() 
					== MergeCellsOption.NONE)
			{
				// Example: a row starting at 100 with height 50 and content ending at 130 gives 20
				// for bottom alignment and 10 for centre.
				float diff = row.getStartY() +row.getActRowHeight()  - cell.getEndY();
				if (cell.getTableCellProperties().getCellVerticalAlignment() == VAlignment.CENTER)
					diff = diff / 2;

				for (DocItem item : cell.getInternalElements())
				{
					if (item instanceof TextLine)
					{
						TextLine tl = (TextLine) item;
						
						tl.shiftTextItems(0, diff);
				
					}
			
				}
				
				
			}
			else if ((cell.getTableCellProperties().getvMergeCells() 
					== MergeCellsOption.RESTART))
			{
				// The span height sums this row and each following CONTINUE row through the END
				// row, then the content height is subtracted. Example: three rows of 30 and
				// content of 40 give 50, or 25 when centred.
				float diff = row.getActRowHeight();
				for (int k= i + 1; k < table.getRows().size(); k++)
				{
					if (table.getRows().get(k).getCells().size() > j)
					{
						TableCell nextCell = table.getRows().get(k).getCells().get(j);
						if (nextCell.getTableCellProperties().getvMergeCells() == MergeCellsOption.CONTINUE ||
								nextCell.getTableCellProperties().getvMergeCells() == MergeCellsOption.END   )
						{
							diff += table.getRows().get(k).getActRowHeight();
							if (nextCell.getTableCellProperties().getvMergeCells() == MergeCellsOption.END)
							{
								break;
							} 
						}
						else
							break;
					}
					else
						break;
				}
				
				float cellHeight = (cell.getEndY() - cell.getStartY()) ;
				
				diff = diff - cellHeight;
				
				if (cell.getTableCellProperties().getCellVerticalAlignment() == VAlignment.CENTER)
					diff = diff / 2;
				
				for (DocItem item : cell.getInternalElements())
				{
					if (item instanceof TextLine)
					{
						TextLine tl = (TextLine) item;
						
						tl.shiftTextItems(0, diff);
						
						
					}
					
				}
				
				
			}
		}
	}
	
	/**
	 * Same as resolveVerticalMerge, with the upward scan allowed to reach row 0; the result is a Y
	 * value.
	 */
	protected OutParameters getVMergedCellsEndX(Table table, int i, int j, boolean leftOver)
	{
		return resolveVerticalMerge(table, i, j, leftOver, 0);
	}

	public TableLayoutEngine(Section currentSection, PageLayoutEngine pl,
			PageStatus pageState, float pageTop)
	{
		
		// The page engine, page status and page top are shared with the caller for the life of
		// this engine.
		this.pageLayout = pl;
		this.pageStatus = pageState;
		this.pageTop = pageTop;
	}
}
