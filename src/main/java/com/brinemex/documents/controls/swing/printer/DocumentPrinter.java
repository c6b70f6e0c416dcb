package com.brinemex.documents.controls.swing.printer;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.IPage;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.core.enums.Orientation;
import com.brinemex.core.enums.PaperSize;
import com.brinemex.core.enums.ResolutionMode;
import com.brinemex.core.graphics.Dimension;
import com.brinemex.core.graphics.Rectangle;
import com.brinemex.documents.DocUtils;
import com.brinemex.documents.DocumentListener;
import com.brinemex.documents.DocumentManager;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.FormatNotSupportedException;
import com.brinemex.documents.IDocument;
import com.brinemex.documents.IncorrectPasswordException;
import com.brinemex.documents.JavaAWTGraphicsSurface;
import com.brinemex.documents.PageAlignment;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.Preferences;
import com.brinemex.documents.RenderingSettings;
import com.brinemex.documents.controls.swing.viewer.ViewerPreferencesPropertyEditor;
import com.brinemex.documents.enums.Horizontal;
import com.brinemex.documents.enums.Operation;
import com.brinemex.documents.enums.Vertical;
import com.brinemex.documents.image.ImagePage;
import com.brinemex.documents.olessroot.DirectoryEntry;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Destination;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.swing.JFrame;

/**
 * Provides methods and properties for printing documents.
 */
public class DocumentPrinter implements Serializable,
		Printable, PropertyChangeListener {
	PrinterPreferences printerPreferences;

	private static final long serialVersionUID = 1L;

	private ArrayList<DocumentPrintListener> printListeners;

	PrinterJob printerJob;

	Vector<Paper> papers;

	PrintDialog dialog;

	DocumentPrintSettings printSettings;

	Vector<Integer> pageNumbers = null;

	IDocument document = null;

	private ArrayList<DocumentListener> documentListeners;

	protected String internalPassword;

	private double[] computeAlignmentOffsets(PageAlignment alignment,
			double imgWidth, double imgHeight, double widthToPrint,
			double heightToPrint, double pLeft, double pRight, double pTop,
			double pBottom) {
		double[] offsets = new double[2];
		if (alignment.getHAlignment() == Horizontal.LEFT) {
			offsets[0] = 0;
		} else if (alignment.getHAlignment() == Horizontal.CENTER) {
			offsets[0] = (imgWidth + pLeft + pRight - widthToPrint) / 2;
		} else if (alignment.getHAlignment() == Horizontal.RIGHT) {
			offsets[0] = imgWidth + pLeft + pRight - widthToPrint;
		}

		if (alignment.getVAlignment() == Vertical.TOP) {
			offsets[1] = 0;
		} else if (alignment.getVAlignment() == Vertical.CENTER) {
			offsets[1] = (imgHeight + pTop + pBottom - heightToPrint) / 2;
		} else if (alignment.getVAlignment() == Vertical.BOTTOM) {
			offsets[1] = imgHeight + pTop + pBottom - heightToPrint;
		}

		return offsets;

	}

	double offsetX = 0, offsetY = 0;

	double printedWidth;

	double printedHeight;

	/**
	 * Constructs a new <code>DocumentPrinter</code> object.
	 * 
	 */
	@SuppressWarnings("restriction")
	public DocumentPrinter() throws DocumentStudioException {
		printerPreferences = new PrinterPreferences();
		printSettings = new DocumentPrintSettings();
		printSettings
				.setJobName(ViewerPreferencesPropertyEditor.decryptString(""));
		printListeners = new ArrayList<DocumentPrintListener>();
		documentListeners = new ArrayList<DocumentListener>();

		if (PrinterJob.lookupPrintServices() != null
				&& PrinterJob.lookupPrintServices().length > 0) {
			printerJob = PrinterJob.getPrinterJob();
			PrintService printService = printerJob.getPrintService();

			if (printService != null) {
				printSettings
						.setSelectedPrinter(printService.getName());
			}
		}
	}

	private void ensurePrinterJob() throws DocumentStudioException {
		if (this.printerJob != null) {
			// printer job already available
		} else if (PrinterJob.lookupPrintServices() != null
				&& PrinterJob.lookupPrintServices().length != 0) {
			printerJob = PrinterJob.getPrinterJob();
		} else {
			throw new DocumentStudioException(
					ExceptionMessages
							.getString(DirectoryEntry.decodeString("")));
		}
	}

	/**
	 * Adds a <code>DocumentPrintListener</code> to the printer.
	 * 
	 * @param printListener
	 *            The <code>DocumentPrintListener</code> to be added.
	 * 
	 */

	public void addPrintListener(DocumentPrintListener printListener) {

		if (printListener != null) {
			printListeners.add(printListener);
		}
	}

	/**
	 * Prints the given page range specifications to the specified printer.
	 * 
	 * @param printerName
	 *            The name of the printer to print to.
	 * @param pageRangeSettings
	 *            The <code>PageRangeSettings</code> object specifying the page
	 *            range to print.
	 * @param numOfCopies
	 *            Specifies the number of copies to be printed.
	 * 
	 * @throws PrinterException
	 *             If the print job is unable to complete printing for any
	 *             reason.
	 * @throws DocumentStudioException
	 *             A general exception.
	 * @throws IOException
	 *             if an I/O error occurs.
	 * 
	 */

	public void print(String printerName, PageRangeSettings pageRangeSettings,
			int numOfCopies) throws DocumentStudioException, PrinterException,
			IOException {
		if (document == null) {
			throw new DocumentStudioException(
					ExceptionMessages
							.getString(DirectoryEntry.decodeString("")));
		}
		ensurePrinterJob();
		this.printSettings.setDocPageCount(document.getCurrentPageCount()
				.getPageCount());
		this.printSettings.setSelectedPrinter(printerName);
		this.printSettings.setPageRangeSettings(pageRangeSettings);
		this.printSettings.setCopies(numOfCopies);

		runPrintJob(false, false);
	}

	private PageFormat createPageFormat(int pageNumberToPrint)
			throws IOException, IllegalArgumentException, DocumentStudioException {

		// Page numbers are one-based, document pages are zero-based
    	pageNumberToPrint--;
		PrinterPaper prp = null;
		boolean isPageRotated = false;
		prp = new PrinterPaper(this.printSettings.getPaperSize(), this);
		PageFormat pf = printerJob.defaultPage();

		Orientation orientation = printSettings.getPageOrientation();
		double paperWidth = prp.getWidth();
		double paperHeight = prp.getHeight();
		if (printSettings.isAutoPageRotate()) {
			IPage page = document.getPage(pageNumberToPrint);
			int pageRotation = page.getRotation();
			if (pageRotation != 0 && pageRotation % 180 != 0) {
				isPageRotated = true;
			}

			if (isPageRotated) {
				Dimension pageDimension = page.getPageSize().getPageDimension();
				double pageWidth = pageDimension.getWidth();
				double pageHeight = pageDimension.getHeight();
				if (pageWidth > pageHeight && paperWidth < paperHeight) {
					if ((System.getProperty(ViewerPreferencesPropertyEditor.decryptString("")))
							.toLowerCase().startsWith(
									DirectoryEntry.decodeString(""))) {
						pf.setOrientation(java.awt.print.PageFormat.REVERSE_LANDSCAPE);

					} else {
						pf.setOrientation(java.awt.print.PageFormat.LANDSCAPE);
					}
				}
			} else {
				pf.setOrientation(java.awt.print.PageFormat.PORTRAIT);
			}
		} else {
			if (orientation == Orientation.LANDSCAPE) {
				if ((System.getProperty(ViewerPreferencesPropertyEditor.decryptString("")))
						.toLowerCase().startsWith(DirectoryEntry.decodeString(""))) {
					pf.setOrientation(java.awt.print.PageFormat.REVERSE_LANDSCAPE);

				} else {
					pf.setOrientation(java.awt.print.PageFormat.LANDSCAPE);
				}
			} else {
				pf.setOrientation(java.awt.print.PageFormat.PORTRAIT);
			}
		}

		double left =
				printSettings.getPageMargins().getLeft();
		double top =
				printSettings.getPageMargins().getTop();
		double right =
				printSettings.getPageMargins().getRight();
		double bottom =
				printSettings.getPageMargins().getBottom();

		/*
		 * Make sure Page Format settings are accurate according to the new
		 * orientation
		 */
		if (pf.getOrientation() == java.awt.print.PageFormat.LANDSCAPE) {
			prp.setImageableArea(top, right, paperWidth - bottom - top,
					paperHeight - right - left);
		} else {
			prp.setImageableArea(left, top, paperWidth - right - left,
					paperHeight - bottom - top);
		}
		pf.setPaper(prp);
		return pf;

	}

	private void applyPageScaling(PageFormat pageFormat, IPage page) {
		Dimension docPageSize = page.getPageSize().getPageDimension();

		java.awt.Dimension pageSize = new java.awt.Dimension();
		pageSize.setSize(docPageSize.getWidth(), docPageSize.getHeight());

		double paperWidth = pageFormat.getImageableWidth();
		double paperHeight = pageFormat.getImageableHeight();

		double pageWidth = pageSize.getWidth();
		double pageHeight = pageSize.getHeight();

		PageScaling pageScaling = printSettings.getPageScaling();
		double scaleFactor = 1;

		double pLeft =
				printSettings.getPageMargins().getLeft();
		double pTop =
				printSettings.getPageMargins().getTop();
		double pRight =
				printSettings.getPageMargins().getRight();
		double pBottom =
				printSettings.getPageMargins().getBottom();

		// Use the page size scaled to the resolution
		Dimension2D scaledSize = scaleToDpi(page, pageSize);
		pageWidth = scaledSize.getWidth();
		pageHeight = scaledSize.getHeight();

		// Honor the printer's margins
		if (pageFormat.getImageableX() > 0) {
			pLeft = pageFormat.getImageableX();
		}
		if (pageFormat.getImageableY() > 0) {
			pTop = pageFormat.getImageableY();
		}

		double t_pageFormatRightMargin = pageFormat.getWidth()
				- (pageFormat.getImageableX() + pageFormat.getImageableWidth());
		if (pRight != t_pageFormatRightMargin) {
			pRight = t_pageFormatRightMargin;
		}

		double t_pageFormatBottomMargin = pageFormat.getHeight()
				- (pageFormat.getImageableY() + pageFormat.getImageableHeight());

		if (pBottom != t_pageFormatBottomMargin) {
			pBottom = t_pageFormatBottomMargin;
		}

		PageAlignment pagePositioning = printSettings
				.getPagePositioning();

		if (pageScaling == PageScaling.NONE) {
			double[] offsets = computeAlignmentOffsets(pagePositioning,
					paperWidth, paperHeight, pageWidth, pageHeight, pLeft,
					pRight, pTop, pBottom);
			this.offsetX = offsets[0];
			this.offsetY = offsets[1];

			printedWidth = pageWidth;
			printedHeight = pageHeight;

		} else if (pageScaling == PageScaling.FIT_TO_PRINTER_MARGINS) {
			double xScale = paperWidth / pageWidth;
			double yScale = paperHeight / pageHeight;

			// Keep the aspect ratio. Use the smallest (and most limiting) scale
			// factor
			scaleFactor = xScale;
			if (yScale < xScale) {
				scaleFactor = yScale;
			}

			pageWidth = pageWidth * scaleFactor;
			pageHeight = pageHeight * scaleFactor;

			double[] offsets = computeAlignmentOffsets(pagePositioning,
					paperWidth, paperHeight, pageWidth, pageHeight, pLeft,
					pRight, pTop, pBottom);
			this.offsetX = offsets[0];
			this.offsetY = offsets[1];

			printedWidth = pageWidth;
			printedHeight = pageHeight;

		} else if (pageScaling == PageScaling.REDUCE_TO_PRINTER_MARGINS) {
			// Only pages that do not fit into the imageable area are scaled
			if (pageWidth > paperWidth || pageHeight > paperHeight) {

				double xScale = paperWidth / pageWidth;
				double yScale = paperHeight / pageHeight;

				// Keep the aspect ratio. Use the smallest (and most limiting)
				// scale factor
				scaleFactor = xScale;
				if (yScale < xScale) {
					scaleFactor = yScale;
				}
			}

			double scaledWidth = pageWidth * scaleFactor;
			double scaledHeight = pageHeight * scaleFactor;

			// Pages exceeding the imageable area in both dimensions are
			// centered within the printer's margins
			if (pageWidth > paperWidth && pageHeight > paperHeight) {
				this.offsetX = pLeft + (paperWidth - scaledWidth) / 2;
				this.offsetY = pTop + (paperHeight - scaledHeight) / 2;
			} else {
				double[] offsets = computeAlignmentOffsets(pagePositioning,
						paperWidth, paperHeight, scaledWidth, scaledHeight, pLeft,
						pRight, pTop, pBottom);
				this.offsetX = offsets[0];
				this.offsetY = offsets[1];
			}

			printedWidth = scaledWidth;
			printedHeight = scaledHeight;

		}
	}

	void runPrintJob(boolean showPrintDialog, boolean isNativePrintDialog)
			throws DocumentStudioException, PrinterException, IOException {
		ensurePrinterJob();

		this.pageNumbers = DocUtils.getPageNumbers(printSettings
				.getPageRangeSettings(), document.getCurrentPageCount()
				.getPageCount(), true);

		// notify start of job to listeners
		Iterator<DocumentPrintListener> itr = printListeners.iterator();
		while (itr.hasNext()) {
			DocumentPrintListener listener = itr.next();
			PrinterJobInfoEvent jobInfo = createJobInfoEvent();
			PrinterBeginJobEvent beginEvent = new PrinterBeginJobEvent(this,
					jobInfo);
			beginEvent.setJobInfo(jobInfo);
			beginEvent.setPageRange(this.printSettings.getPageRangeSettings());
			beginEvent.setPrintJobPageCount(pageNumbers.size());
			listener.beginJob(beginEvent);
			if (beginEvent.isCancel())
				return;
		}
		if (!printerJob.getPrintService().getName().equals(
				printSettings.getSelectedPrinter())) {
			PrintService[] services = PrinterJob.lookupPrintServices();
			for (int i = 0; i < services.length; i++) {
				if (services[i]
						.getName()
						.equals(printSettings.getSelectedPrinter())) {
					printerJob.setPrintService(services[i]);
					break;
				}
			}
		}

		if (printSettings.getJobName() != null) {
			printerJob.setJobName(printSettings.getJobName());
		}
		if (!isNativePrintDialog) {
			// Create a book to print (to honour different page sizes)
			Book book = new Book();
			int documentPageNumber = 0;

			for (int i = 0; i < pageNumbers.size(); i++) {

				// Print a range of pages
				documentPageNumber = pageNumbers.get(i).intValue();
				PageFormat pf = createPageFormat(documentPageNumber);

				book.append(this, pf);
			}

			printerJob.setCopies(printSettings.getCopies());
			printerJob.setPageable(book);
		}
		if (printSettings.isPrintToFile()) {
			String path = printSettings.getFileName();
			if (path == null || path.equals("")) {
				throw new DocumentStudioException(ExceptionMessages
						.getString(ViewerPreferencesPropertyEditor.decryptString("")));
			}
			File outputFile = new File(path).getAbsoluteFile();
			if (outputFile.getParentFile() == null
					|| !outputFile.getParentFile().exists()
					|| !outputFile.getParentFile().isDirectory()) {
				throw new DocumentStudioException(
						ExceptionMessages
								.getString(DirectoryEntry.decodeString("")));
			} else {
				path = outputFile.getAbsolutePath();
			}
			try{
				if (printerJob.getPrintService()
						.isAttributeCategorySupported(Destination.class)) {
					File file = new File(path);
	
					URI uri = file.toURI();
					PrintRequestAttributeSet attrSet = null;
					Destination dest = new Destination(uri);
					attrSet = new HashPrintRequestAttributeSet();
					attrSet.add(dest);
	
					if (printSettings.getMediaTray() != null) {
						attrSet.add(printSettings.getMediaTray());
					}
	
					if (printSettings.getChromaticity() != null) {
						attrSet.add(printSettings.getChromaticity());
					}
					if (printSettings.getSides() != null) {
						attrSet.add(printSettings.getSides());
					}
					if (printSettings.getSheetCollate() != null) {
						attrSet.add(printSettings.getSheetCollate());
					}
					if (printSettings.getFinishings() != null) {
						attrSet.add(printSettings.getFinishings());
					}
	
					if (showPrintDialog) {
						boolean doPrint = false;
						if (isNativePrintDialog) {
							printerJob.setPrintable(this);
							doPrint = printerJob.printDialog();
							if (doPrint) {
								printerJob.print();
							} 
	
						} else {
							doPrint = printerJob.printDialog(attrSet);
							if (doPrint) {
								printerJob.print(attrSet);
							}
						}
					} else {
						printerJob.print(attrSet);
					}
				}
			}catch (Exception e) {
				throw new DocumentStudioException(ViewerPreferencesPropertyEditor.decryptString("") +e.getMessage());
			}
		} else {
			PrintRequestAttributeSet attrSet = new HashPrintRequestAttributeSet();

			if (printSettings.getMediaTray() != null) {
				attrSet.add(printSettings.getMediaTray());
			}
			if (printSettings.getChromaticity() != null) {
				attrSet.add(printSettings.getChromaticity());
			}
			if (printSettings.getSides() != null) {
				attrSet.add(printSettings.getSides());
			}
			if (printSettings.getSheetCollate() != null) {
				attrSet.add(printSettings.getSheetCollate());
			}
			if (printSettings.getFinishings() != null) {
				attrSet.add(printSettings.getFinishings());
			}
			if (System.getProperty(DirectoryEntry.decodeString("")).toLowerCase()
					.startsWith(ViewerPreferencesPropertyEditor.decryptString(""))
					&& System.getProperty(DirectoryEntry.decodeString(""))
							.startsWith(ViewerPreferencesPropertyEditor.decryptString(""))) {
				// Limit the print to the imageable area of the page format
				PageFormat pf = createPageFormat(0);
				double xMargin = pf.getImageableX();
				double yMargin = pf.getImageableY();
				double width = pf.getImageableWidth();
				double height = pf.getImageableHeight();
				// Convert all measures from points (1/72 inch) to millimeters
				xMargin = CoreUtils.convertFromPoints(MeasurementUnit.MILLIMETERS, xMargin);
				yMargin = CoreUtils.convertFromPoints(MeasurementUnit.MILLIMETERS, yMargin);
				width = CoreUtils.convertFromPoints(MeasurementUnit.MILLIMETERS, width);
				height = CoreUtils.convertFromPoints(MeasurementUnit.MILLIMETERS, height);
				MediaPrintableArea mediaPrintableArea =
						new MediaPrintableArea((int)xMargin, (int)yMargin,
								(int)width, (int)height, MediaPrintableArea.MM);
				attrSet.add(mediaPrintableArea);
			}
			if (showPrintDialog) {
				boolean doPrint = false;
				if (isNativePrintDialog) {
					printerJob.setPrintable(this);
					doPrint = printerJob.printDialog();
					if (doPrint) {
						printerJob.print();
					}

				} else {
					doPrint = printerJob.printDialog(attrSet);
					if (doPrint) {
						printerJob.print(attrSet);
					}
				}
			} else {
				printerJob.print(attrSet);
			}
		}
		// Notify end of job to listeners
		itr = printListeners.iterator();
		while (itr.hasNext()) {
			DocumentPrintListener listener = itr.next();
			PrinterJobInfoEvent jobInfo = createJobInfoEvent();
			PrinterEndJobEvent endEvent = new PrinterEndJobEvent(this,
					jobInfo);
			endEvent.setJobInfo(jobInfo);
			endEvent.setPageRange(printSettings.getPageRangeSettings());
			endEvent.setPrintJobPageCount(pageNumbers.size());
			listener.endJob(endEvent);
			if (endEvent.isCancel())
				return;
		}

	}

	/**
	 * Indicates whether a document is loaded or not.
	 * 
	 */
	public boolean isDocumentLoaded() {
		if (document == null) {
			return false;
		} else if (document.isLoaded()) {
			return true;
		} else {
			return false;
		}
	}

	public void showCrossPlatformPrintDialog() throws DocumentStudioException,
			IOException, PrinterException {
		if (document == null) {
			throw new DocumentStudioException(
					ExceptionMessages
							.getString(DirectoryEntry.decodeString("")));

		} else if (!document.isLoaded()) {
			throw new DocumentStudioException(
					ExceptionMessages
							.getString(ViewerPreferencesPropertyEditor.decryptString("")));
		}
		ensurePrinterJob();
		runPrintJob(true, false);

	}

	public DocumentPrintListener[] getPrintListeners() {
		DocumentPrintListener[] printListenersTemp = null;
		printListenersTemp = printListeners.toArray(new DocumentPrintListener[0]);
		return printListenersTemp;
	}

	/**
	 * Gets the default printer's name.
	 * 
	 * @return The default printer name.
	 * 
	 */
	public String getDefaultPrinterName() {
		return printSettings.getDefaultPrinterName();
	}

	/*
	 * Convenience method to return the page dimension after scaling to correct
	 * resolution
	 */

	private Dimension2D scaleToDpi(IPage page, Dimension2D pageSize) {
		int docDpiX, docDpiY;
		if (page instanceof ImagePage) {
			ImagePage imgPage = (ImagePage) page;
			docDpiX = imgPage.getAppliedDpi().getDpiX();
			docDpiY = imgPage.getAppliedDpi().getDpiY();
		} else {
			// Non-image pages use 72 DPI.
			docDpiX = 72;
			docDpiY = 72;
		}
		int userDpiX =
				getPreferences().getRenderingSettings().getResolution()
						.getDpiX();
		int userDpiY =
				getPreferences().getRenderingSettings().getResolution()
						.getDpiY();
		ResolutionMode resMode =
				getPreferences().getRenderingSettings().getResolution()
						.getResolutionMode();
		if ((resMode == ResolutionMode.USE_SOURCE)
				|| (resMode == ResolutionMode.USE_DEVICE)) {
			userDpiX = docDpiX;
			userDpiY = docDpiY;
		}
		double w = pageSize.getWidth() * userDpiX / docDpiX;
		double h = pageSize.getHeight() * userDpiY / docDpiY;
		pageSize.setSize(w, h);
		return pageSize;
	}

	/**
	 * Returns all installed printers.
	 * 
	 * @return An array of printer names.
	 * 
	 */

	public String[] getAvailablePrinterNames() {
		return printSettings.getAllPrinterNames();

	}

	void applyPaperSize(PaperSize selectedPaperSize)
			throws DocumentStudioException {

		if (selectedPaperSize == PaperSize.CUSTOM) {
			if (printSettings.getCustomPaperWidth() <= 0
					|| printSettings.getCustomPaperHeight() <= 0) {
				throw new DocumentStudioException(
						ExceptionMessages
								.getString(ViewerPreferencesPropertyEditor.decryptString("")));
			} else {
				printSettings.setPaperWidth(printSettings
						.getCustomPaperWidth());
				printSettings.setPaperHeight(printSettings
						.getCustomPaperHeight());
			}
		} else {
			Dimension pageSize = printSettings.getPageDimension();
			printSettings.setPaperWidth(pageSize.getWidth());
			printSettings.setPaperHeight(pageSize.getHeight());

		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent arg0) {

	}

	/**
	 * Returns the print settings, set for printing the document.
	 * 
	 */

	public DocumentPrintSettings getPrintSettings() {
		return printSettings;
	}

	/**
	 * Removes a <code>DocumentPrintListener</code> from the printer.
	 * 
	 * @param printListener
	 *            The document print listener to be removed.
	 * 
	 */

	public void removePrintListener(DocumentPrintListener printListener) {
		if (printListener != null) {
			printListeners.remove(printListener);
		}
	}

	/**
	 * Closes a loaded document.
	 * 
	 * @throws IOException
	 *             if an I/O error occurs.
	 * 
	 */

	public void closeDocument() throws IOException {
		if (this.document != null) {
			document.closeDocument();
		}
	}

	/**
	 * Loads the specified document.
	 * 
	 * @param fileName
	 *            the name of the document file.
	 * @param password
	 *            the password of the document.
	 * @throws DocumentStudioException
	 *             general exception.
	 * @throws IncorrectPasswordException
	 *             If supplied password is wrong.
	 * @throws FormatNotSupportedException
	 *             if the specified document format is not supported.
	 * @throws IOException
	 *             if an I/O error occurs.
	 * 
	 */

	public void loadDocument(String fileName, String password)
			throws FormatNotSupportedException, IncorrectPasswordException,
			IOException, DocumentStudioException {
		notifyDocumentLoading();
		DocumentManager documentManager = new DocumentManager();

		document = documentManager.loadDocument(fileName, password, documentListeners);
		// Assign value to the from and to page settings
		setDefaultPageRange();
	}

	/**
	 * Loads the document from the specified stream.
	 * <p>
	 * A <code>FormatNotSupportedException</code> will be thrown if the format
	 * of the document is not supported.
	 * </p>
	 * 
	 * @param inputStream
	 *            The InputStream object of the document.
	 * @param password
	 *            The password; the stream is loaded with an empty password.
	 * @throws DocumentStudioException
	 *             General exception.
	 * @throws IncorrectPasswordException
	 *             If supplied password is wrong.
	 * @throws FormatNotSupportedException
	 *             If the specified document format is not supported.
	 * @throws IOException
	 *             If an I/O error occurs.
	 * 
	 */

	public void loadDocument(InputStream inputStream, String password)
			throws FormatNotSupportedException, IncorrectPasswordException,
			DocumentStudioException, IOException {
		notifyDocumentLoading();
		DocumentManager documentManager = new DocumentManager();

		document = documentManager.loadDocument(inputStream, "", documentListeners);

		// Assign value to the from and to page settings
		setDefaultPageRange();
	}

	/**
	 * Shows a Swing dialog for setting printing details.
	 * 
	 * @throws DocumentStudioException
	 *             if no document is loaded, or a general exception.
	 * 
	 */

	public void showPrintDialog() throws DocumentStudioException {
		showPrintDialog((JFrame) null, true);
	}

	/**
	 * Shows a Swing dialog for setting printing details.
	 * 
	 * @param owner
	 *            The parent of the Swing dialog.
	 * @param modal
	 *            Specifies whether or not the Swing dialog should be modal.
	 * @throws DocumentStudioException
	 *             if no document is loaded, or a general exception.
	 * 
	 */

	public void showPrintDialog(Frame owner, boolean modal)
			throws DocumentStudioException {
		if (document == null) {
			throw new DocumentStudioException(
					ExceptionMessages
							.getString(ViewerPreferencesPropertyEditor.decryptString("")));
		} else if (!document.isLoaded()) {
			throw new DocumentStudioException(
					ExceptionMessages
							.getString(DirectoryEntry.decodeString("")));
		}
		printSettings.setDocPageCount(document.getCurrentPageCount()
				.getPageCount());
		if (dialog == null) {
			dialog = new PrintDialog(owner, modal, this);
		} else {
			dialog.initializeComponentsValues();
			dialog.setVisible(true);
		}

	}

	/**
	 * Shows a Swing dialog for setting printing details.
	 * 
	 * @param owner
	 *            The parent of the Swing dialog.
	 * @param modal
	 *            Specifies whether or not the Swing dialog should be modal.
	 * @throws DocumentStudioException
	 *             if no document is loaded, or a general exception.
	 * 
	 */
	public void showPrintDialog(Dialog owner, boolean modal)
			throws DocumentStudioException {
		if (document == null) {
			throw new DocumentStudioException(
					ExceptionMessages
							.getString(DirectoryEntry.decodeString("")));
		} else if (!document.isLoaded()) {
			throw new DocumentStudioException(
					ExceptionMessages
							.getString(ViewerPreferencesPropertyEditor.decryptString("")));
		}

		printSettings.setDocPageCount(document.getCurrentPageCount()
				.getPageCount());
		if (dialog == null) {
			dialog = new PrintDialog(owner, modal, this);
		} else {
			dialog.initializeComponentsValues();
			dialog.setVisible(true);
		}
	}

	public void showNativePrintDialog() throws DocumentStudioException,
			IOException, PrinterException {
		if (document == null) {
			throw new DocumentStudioException(
					ExceptionMessages
							.getString(DirectoryEntry.decodeString("")));

		} else if (!document.isLoaded()) {
			throw new DocumentStudioException(
					ExceptionMessages
							.getString(ViewerPreferencesPropertyEditor.decryptString("")));
		}
		ensurePrinterJob();
		runPrintJob(true, true);

	}

	/**
	 * Prints the given page range specifications to the selected printer, or
	 * to the default printer if none is selected.
	 * 
	 * @param pageRangeSettings
	 *            The <code>PageRangeSettings</code> object specifying the pages
	 *            to print.
	 * @param numOfCopies
	 *            Will be set to print the given number of copies.
	 * 
	 * @throws PrinterException
	 *             If the print job is unable to complete printing for any
	 *             reason.
	 * @throws DocumentStudioException
	 *             general exception.
	 * @throws IOException
	 *             If an I/O error occurs.
	 * 
	 */

	public void print(PageRangeSettings pageRangeSettings, int numOfCopies)
			throws DocumentStudioException, PrinterException, IOException {
		if (document == null) {
			throw new DocumentStudioException(
					ExceptionMessages
							.getString(DirectoryEntry.decodeString("")));
		}
		ensurePrinterJob();
		printSettings.setDocPageCount(document.getCurrentPageCount()
				.getPageCount());
		printSettings.setPageRangeSettings(pageRangeSettings);
		printSettings.setCopies(numOfCopies);

		if (this.printSettings.getSelectedPrinter() != null) {
			String selectedPrinter = this.printSettings.getSelectedPrinter();
			print(selectedPrinter, pageRangeSettings, numOfCopies);
		} else {
			String defaultPrinterName = printerJob.getPrintService().getName();
			print(defaultPrinterName, pageRangeSettings, numOfCopies);
		}

	}

	/**
	 * Prints the document using the current print settings.
	 * 
	 * @throws PrinterException
	 *             If the print job is unable to complete printing for any
	 *             reason.
	 * @throws DocumentStudioException
	 *             if no document is loaded, or a general exception.
	 * @throws IOException
	 *             If an I/O error occurs.
	 */

	public void print() throws DocumentStudioException, IOException,
			PrinterException {

		if (document == null) {
			throw new DocumentStudioException(
					ExceptionMessages
							.getString(DirectoryEntry.decodeString("")));

		}
		ensurePrinterJob();
		printSettings.setDocPageCount(document.getCurrentPageCount()
				.getPageCount());

		if (this.printSettings.getSelectedPrinter() != null) {
			String selectedPrinter = this.printSettings.getSelectedPrinter();
			PageRangeSettings pageRangeSettings = printSettings
					.getPageRangeSettings();
			print(selectedPrinter, pageRangeSettings, printSettings.getCopies());
		} else {
			String defaultPrinterName = printerJob.getPrintService().getName();
			PageRangeSettings pageRangeSettings = printSettings
					.getPageRangeSettings();
			print(defaultPrinterName, pageRangeSettings, printSettings
					.getCopies());
		}

	}

	private void setDefaultPageRange() {
		if (document.getCurrentPageCount().getPageCount() > 1) {
			printSettings.getPageRangeSettings().setPageRange(
					ViewerPreferencesPropertyEditor.decryptString("")
							+ document.getCurrentPageCount().getPageCount());
		}
	}

	@Override
	public int print(Graphics graphic, PageFormat pageFormat, int pageIndex)
			throws PrinterException {
		if (pageIndex >= pageNumbers.size()) {
			return NO_SUCH_PAGE;
		}
		int pageNumberToPrint = pageNumbers.get(pageIndex).intValue();
		// notify start of page to listeners
		Iterator<DocumentPrintListener> itr = printListeners.iterator();

		while (itr.hasNext()) {
			DocumentPrintListener listener = itr.next();
			PrinterJobInfoEvent jobInfo = createJobInfoEvent();
			PrinterBeginPageEvent beginEvent = new PrinterBeginPageEvent(this,
					jobInfo);
			beginEvent.setDocumentPageNumber(pageNumberToPrint);
			beginEvent.setPrintJobPageNumber(pageIndex);
			listener.beginPage(beginEvent);
			if (beginEvent.isCancel()) {
				return PAGE_EXISTS;
			}
		}
		Graphics2D g2d = (Graphics2D) graphic;
		try {
			IPage page = document.getPage(pageNumberToPrint - 1);
			applyPageScaling(pageFormat, page);

			AffineTransform oldTransform = g2d.getTransform();
			Shape oldClip = g2d.getClip();
			Font oldFont = g2d.getFont();
			Composite oldComposite = g2d.getComposite();
			Color oldColor = g2d.getColor();

			g2d.translate(this.offsetX, this.offsetY);

			JavaAWTGraphicsSurface graphicsSurface = new JavaAWTGraphicsSurface(
					graphic, document);
			Preferences preferences = getPreferences();
			if (preferences != null) {
				RenderingSettings renderingSetings = preferences
						.getRenderingSettings();
				if (renderingSetings != null) {
					graphicsSurface.setRenderingSettings(renderingSetings);
				}
			}

			page.draw(graphicsSurface, new com.brinemex.core.graphics.Rectangle(0,
					0, (int) printedWidth, (int) printedHeight));

			// Restore previous state
			g2d.setTransform(oldTransform);
			g2d.setClip(oldClip);
			g2d.setFont(oldFont);
			g2d.setColor(oldColor);
			g2d.setComposite(oldComposite);

		} catch (DocumentStudioException e) {
			e.printStackTrace();
		} catch (IOException e1) {

			e1.printStackTrace();
		}

		// Notify end of page to listeners
		itr = printListeners.iterator();
		while (itr.hasNext()) {
			DocumentPrintListener listener = itr.next();
			PrinterJobInfoEvent jobInfo = createJobInfoEvent();
			PrinterEndPageEvent endEvent = new PrinterEndPageEvent(this, jobInfo);
			endEvent.setDocumentPageNumber(pageNumberToPrint);
			endEvent.setPrintJobPageNumber(pageIndex);
			listener.endPage(endEvent);
			if (endEvent.isCancel())
				return PAGE_EXISTS;
		}

		return PAGE_EXISTS;
	}

	private PrinterJobInfoEvent createJobInfoEvent() {
		PrinterJobInfoEvent jobInfo = new PrinterJobInfoEvent(this,
				getPrintSettings().getJobName(), document, document
						.getCurrentPageCount().getPageCount(),
				printSettings.getSelectedPrinter());
		return jobInfo;
	}

	/**
	 * Returns the <code>PrinterPreferences</code> object of the printer.
	 * <p>
	 * The <code>PrinterPreferences</code> class is used to configure rendering
	 * settings of the printer.
	 * </p>
	 * 
	 */

	public PrinterPreferences getPreferences() {
		return printerPreferences;
	}

	/**
	 * Notify listeners that document is about to load
	 * 
	 */

	private void notifyDocumentLoading() {
		Iterator<DocumentPrintListener> itr = printListeners.iterator();
		while (itr.hasNext()) {
			DocumentPrintListener listener = itr.next();
			DocumentPrintForwarder dpf = new DocumentPrintForwarder(this,
					Operation.LOAD_DOCUMENT, listener);
			documentListeners.add(dpf);
		}
	}

}
