package com.brinemex.documents.pdf;

import com.brinemex.documents.pdf.fonts.PDFFont;
import java.util.ArrayList;

/**
 * A table to lay out on PDF pages: its cells row by row, the widths of its columns and the
 * position reached while it is drawn.
 */
class TableLayout {

	private ArrayList cellList = new ArrayList();
	int totalColumns;
	double[] colWidthArray;
	// the bottom reached so far in each column
	double[] colHeightArray;
	double rowHeight;
	boolean autoAdjRowHeight;
	PDFFont font;
	double currentX;
	double currentY;

	ArrayList getCellList() {
		return cellList;
	}
}
