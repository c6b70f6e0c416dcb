/*
 * Paper whose size comes from a PaperSize, with its dimensions taken from the given printer's
 * settings.
 */
package com.brinemex.documents.controls.swing.printer;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.enums.PaperSize;

import java.awt.print.Paper;

class PrinterPaper extends Paper {

	/**
	 * Stays LETTER until the constructor or setPaperIndex replaces it.
	 */
	private PaperSize paperSize = PaperSize.LETTER;
	
	protected PaperSize getPaperIndex() {
	    return paperSize;
	}
	
	protected void setPaperIndex(PaperSize paperIndex) {
		this.paperSize = paperIndex;
	}
	
	PrinterPaper(PaperSize paperIndex, DocumentPrinter printer) throws DocumentStudioException {
		this.paperSize = paperIndex;
		// The width and height are read from printer.printSettings only after applyPaperSize has
		// run with the same size.
		printer.applyPaperSize(paperIndex);
		this.setSize(printer.printSettings.paperWidth, printer.printSettings.paperHeight);
	}
}
