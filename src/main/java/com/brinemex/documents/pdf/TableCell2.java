package com.brinemex.documents.pdf;

import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFPen;
import java.awt.Color;

/**
 * A cell of a table laid out on PDF pages: its content (text, image or form field), the
 * columns and rows it spans, its margins, border pen and background, and where it was placed.
 */
class TableCell2 {

	String text;
	PDFImage image;
	PDFFormField formfield;
	PDFFont font;
	int alignment = CellTextOptions.ALIGN_LEFT;
	int colSpan = 1;
	int rowSpan = 1;
	double cellLeftMargin;
	double cellTopMargin;
	double cellRightMargin;
	double cellBottomMargin;
	PDFPen pen;
	Color backgroundColor;
	double x;
	double y;
	double width;
	double height;
}
