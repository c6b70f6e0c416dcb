package com.brinemex.documents.controls.swing.printer;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.Margin;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.core.enums.Orientation;
import com.brinemex.core.enums.PaperSize;
import com.brinemex.core.graphics.Dimension;
import com.brinemex.documents.DocUtils;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.PageAlignment;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.pdf.FillTextSettings;

import java.awt.print.PrinterJob;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.Size2DSyntax;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.Finishings;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.MediaTray;
import javax.print.attribute.standard.SheetCollate;
import javax.print.attribute.standard.Sides;

/**
 * A storehouse of print settings to be used during printing operations. One such
 * <code>DocumentPrintSettings</code> object can be associated with a <code>PrinterJob</code> and
 * the object provides a broad set of properties. Actual print settings are constructed based on a
 * <code>DocumentPrintSettings</code> object acted upon by a specified printer device.
 * 
 */
public class DocumentPrintSettings
{
	private int docPageCount, copies, fromPage, toPage;
	private String[] printerNames;
	private PageRangeSettings pageRange;
	private String selectedPrinter;
	private MediaTray mediaTray;
	private Chromaticity chromaticity;
	private Sides sides;
	private SheetCollate sheetCollate;
	private Finishings finishings;
	private PageScaling pageScaling;
	private String fileName;
	private String jobName;
	private PaperSize paperSize;
	private Orientation pageOrientation;
	private boolean printToFile;
	private boolean autoPageRotate;
	double paperWidth, paperHeight, customPaperWidth, customPaperHeight;
	MeasurementUnit customPageUnit;
	double margins[];
	double marginBuffer[];
	MeasurementUnit marginUnit;
	private PageAlignment pagePositioning;

	/*
	 * Returns the current customPaperWidth.
	 */
	double getCustomPaperWidth()
    {
	    return customPaperWidth;
    }

	/**
	 * Returns the <code>PageRangeSettings</code> of the current document that this object is
	 * associated with.
	 * 
	 * @see #setPageRangeSettings(PageRangeSettings)
	 */
	public PageRangeSettings getPageRangeSettings()
	{
		return pageRange;
	}

	/**
	 * Sets the top margin of the page.
	 */
	void setTopMargin(double topMargin, MeasurementUnit marginUnit) throws DocumentStudioException
	{
		topMargin = CoreUtils.convertToPoints(marginUnit, topMargin);
		if (paperSize != PaperSize.CUSTOM)
		{
			double marginConstraintValue = paperHeight;
			if (pageOrientation == Orientation.LANDSCAPE) marginConstraintValue = paperWidth;
			if (topMargin >= marginConstraintValue
			        || topMargin + margins[3] >= marginConstraintValue)
				
				throw new DocumentStudioException(ExceptionMessages.getString(DocumentPrintSettings
				        .decodeText("")));
			margins[1] = topMargin;
		}
		else
		{
			double marginConstraintValue = customPaperHeight;
			if (pageOrientation == Orientation.LANDSCAPE) marginConstraintValue = customPaperWidth;
			if (topMargin >= marginConstraintValue
			        || topMargin + margins[3] >= marginConstraintValue)				
				throw new DocumentStudioException(ExceptionMessages.getString(FillTextSettings
				        .decodeString("")));
			margins[1] = topMargin;
		}
	}

	protected int getDocPageCount()
	{
		return docPageCount;
	}

	/**
	 * Sets the bottom margin of the page.
	 */
	void setBottomMargin(double bottomMargin, MeasurementUnit marginUnit)
	        throws DocumentStudioException
	{
		bottomMargin = CoreUtils.convertToPoints(marginUnit, bottomMargin);
		if (paperSize != PaperSize.CUSTOM)
		{
			double marginConstraintValue = paperHeight;
			if (pageOrientation == Orientation.LANDSCAPE) marginConstraintValue = paperWidth;
			if (bottomMargin >= marginConstraintValue
			        || bottomMargin + margins[1] >= marginConstraintValue)				
				throw new DocumentStudioException(ExceptionMessages.getString(DocumentPrintSettings
				        .decodeText("")));
			margins[3] = bottomMargin;
		}
		else
		{
			double marginConstraintValue = customPaperHeight;
			if (pageOrientation == Orientation.LANDSCAPE) marginConstraintValue = customPaperWidth;
			if (bottomMargin >= marginConstraintValue
			        || bottomMargin + margins[1] >= marginConstraintValue)				
				throw new DocumentStudioException(ExceptionMessages.getString(FillTextSettings
				        .decodeString("")));
			margins[3] = bottomMargin;
		}
	}

	/**
	 * Returns all margins as a single <code>Margin</code> object for the page.
	 */
	public Margin getPageMargins()
	{
		return new Margin((float) margins[0], (float) margins[1], (float) margins[2],
		        (float) margins[3]);
	}

	/**
	 * Sets the color or monochrome print option.
	 * 
	 */
	public void setChromaticity(Chromaticity colorOrMonochrome)
	{
		chromaticity = colorOrMonochrome;
	}

	/**
	 * Returns the scaling option set for the current printing operation. This value determines
	 * scaling operations done on the document emplaced for printing.
	 * 
	 * @see #setPageScaling(PageScaling)
	 */
	public PageScaling getPageScaling()
	{
		return pageScaling;
	}

	/**
	 * Sets the positioning option set for the current printing operation. This positioning
	 * information is used to determine where on the output page the emplaced document is to be
	 * placed.
	 * 
	 * @see #getPagePositioning()
	 */
	public void setPagePositioning(PageAlignment pagePositioning)
	{
		this.pagePositioning = pagePositioning;
	}

	protected int getToPage()
	{
		return toPage;
	}

	/**
	 * Sets the right margin of the page.
	 */
	void setRightMargin(double rightMargin, MeasurementUnit marginUnit)
	        throws DocumentStudioException
	{
		rightMargin = CoreUtils.convertToPoints(marginUnit, rightMargin);
		if (paperSize != PaperSize.CUSTOM)
		{
			double marginConstraintValue = paperWidth;
			if (pageOrientation == Orientation.LANDSCAPE) marginConstraintValue = paperHeight;
			if (rightMargin >= marginConstraintValue
			        || rightMargin + margins[0] >= marginConstraintValue)
			{
				throw new DocumentStudioException(ExceptionMessages.getString(DocumentPrintSettings
				        .decodeText("")));
			}
			margins[2] = rightMargin;
		}
		else
		{
			double marginConstraintValue = customPaperWidth;
			if (pageOrientation == Orientation.LANDSCAPE) marginConstraintValue = customPaperHeight;
			if (rightMargin >= marginConstraintValue
			        || rightMargin + margins[0] >= marginConstraintValue)				
				throw new DocumentStudioException(ExceptionMessages.getString(FillTextSettings
				        .decodeString("")));
			margins[2] = rightMargin;
		}
	}

	/**
	 * Returns if the current page is rotated to match the paper type.
	 * 
	 * @see #setAutoPageRotate(boolean)
	 */
	public boolean isAutoPageRotate()
	{
		return autoPageRotate;
	}

	/**
	 * Sets the orientation of the page in the printed output. Only landscape and portrait are
	 * accepted; other values are ignored.
	 * 
	 */
	public void setPageOrientation(Orientation pageOrientation)
	{
		if (pageOrientation == Orientation.LANDSCAPE || pageOrientation == Orientation.PORTRAIT)
			this.pageOrientation = pageOrientation;
	}

	/**
	 * Returns the available printers names.
	 */
	protected String[] getAllPrinterNames()
	{
		PrintService[] printServices = PrinterJob.lookupPrintServices();
		if (printServices != null)
		{
			printerNames = new String[printServices.length];
			for (int i = 0; i < printServices.length; i++)
			{
				PrintService printService = printServices[i];
				printerNames[i] = printService.getName();
			}
		}
		else
		{
			printerNames = new String[0]; // assign a 0 length array, if
			// there are no printers available
		}

		return printerNames;
	}

	protected double getPaperHeight()
	{
		return paperHeight;
	}

	/**
	 * @return The page orientation.
	 */
	public Orientation getPageOrientation()
	{
		return pageOrientation;
	}

	/**
	 * Returns the chromaticity setting (e.g. color or monochrome) set for the current
	 * <code>PrinterJob</code>
	 * 
	 */
	public Chromaticity getChromaticity()
	{
		return chromaticity;
	}

	/**
	 * Sets a custom page size.
	 * <p>
	 * This method sets a custom page size. Use this to set the paper size to a non-standard size.
	 * 
	 * @param width The width of the page in the specified units. This value must be greater than
	 *            zero.
	 * @param height The height of the page in the specified units. This value must be greater than
	 *            zero.
	 * @param unit The units in which width and height are specified. This can be any one of the
	 *            following constant values - MeasurementUnit.MILLIMETERS, MeasurementUnit.INCHES
	 *            or MeasurementUnit.POINTS.
	 * @exception DocumentStudioException Thrown if one or more parameters in the call is invalid.
	 * @see #setPageSize(PaperSize)
	 */
	public void setCustomPaperSize(double width, double height, MeasurementUnit unit)
	        throws DocumentStudioException
	{
		// First check the unit type
		if (unit != MeasurementUnit.INCHES && unit != MeasurementUnit.MILLIMETERS
		        && unit != MeasurementUnit.POINTS)
			throw new DocumentStudioException(ExceptionMessages.getString(DocumentPrintSettings
			        .decodeText("")
			        + unit));
		// Check the page size
		if (getPaperSize() != PaperSize.CUSTOM)
			throw new DocumentStudioException(ExceptionMessages.getString(FillTextSettings
			        .decodeString("")));
		if (width <= 0 || height <= 0)			
			throw new DocumentStudioException(ExceptionMessages.getString(DocumentPrintSettings
			        .decodeText("")));
		customPaperWidth = CoreUtils.convertToPoints(unit, width);
		customPaperHeight = CoreUtils.convertToPoints(unit, height);
		customPageUnit = unit;
	}

	/**
	 * Returns the single or double-sided printing option set for the current <code>PrinterJob</code>
	 * 
	 */
	public Sides getSides()
	{
		return sides;
	}

	/**
	 * Sets single or double-sided options for the page. This value determines whether you print on
	 * one or both sides of the page.
	 * 
	 * @see #getSides()
	 */
	public void setSides(Sides sides)
	{
		if (sides != null)
		{
			if (sides == Sides.DUPLEX || sides == Sides.TWO_SIDED_LONG_EDGE)
				this.sides = Sides.TWO_SIDED_LONG_EDGE;
			else if (sides == Sides.TUMBLE || sides == Sides.TWO_SIDED_SHORT_EDGE)
				this.sides = Sides.TWO_SIDED_SHORT_EDGE;
			else
				this.sides = sides;
		}
	}

	/**
	 * Returns the paper size.
	 * 
	 * @see #setPageSize(PaperSize)
	 */
	public PaperSize getPaperSize()
	{
		return paperSize;
	}

	protected int getFromPage()
	{
		return fromPage;
	}

	/**
	 * Sets <i>pageRangeSettings</i> as the <code>PageRangeSettings</code> for the current document
	 * that this object is associated with.
	 * 
	 * @see #getPageRangeSettings()
	 */
	void setPageRangeSettings(PageRangeSettings pageRangeSettings)
	{
		pageRange = pageRangeSettings;
	}

	protected double[] getPageDimension(MeasurementUnit unit) throws DocumentStudioException
	{
		// First check the unit type
		if (unit != MeasurementUnit.INCHES && unit != MeasurementUnit.MILLIMETERS
		        && unit != MeasurementUnit.POINTS)
			throw new DocumentStudioException(ExceptionMessages.getString(FillTextSettings
			        .decodeString("")
			        + unit));
		if (paperSize != PaperSize.CUSTOM)
		{
			double width = CoreUtils.convertValue(paperWidth, MeasurementUnit.POINTS, unit);
			double height = CoreUtils.convertValue(paperHeight, MeasurementUnit.POINTS, unit);
			return new double[]
			        { width, height };
		}
		else
		{
			double width = CoreUtils.convertValue(customPaperWidth, MeasurementUnit.POINTS, unit);
			double height = CoreUtils.convertValue(customPaperHeight, MeasurementUnit.POINTS, unit);
			return new double[]
			        { width, height };
		}
	}

	public Dimension getPageDimension()
	{
		if (paperSize != PaperSize.CUSTOM)
		{
			return new Dimension(paperWidth, paperHeight);
		}
		else
		{
			return new Dimension(customPaperWidth, customPaperHeight);
		}
	}

	/**
	 * Sets the name of the file to which the document output will be printed to, when printing to a
	 * file.
	 */
	public void setFileName(String printToFile)
	{
		fileName = printToFile;
	}

	protected MeasurementUnit getCustomPageMeasurementUnit()
	{
		return customPageUnit;
	}

	protected void setDocPageCount(int docPageCount) throws DocumentStudioException
	{
		this.docPageCount = docPageCount;
		setFromPage();
		setToPage();
	}

	/**
	 * Sets an object describing the margins for the page.
	 * 
	 * <p>
	 * This method sets the margins for the page.
	 * 
	 * @param pageMargins The margins in the specified units of measure.
	 * @param inUnits A constant value that describes the measurement units for the
	 *            <code>pageMargins</code> parameter. This can be any one of the following
	 *            constant values - MeasurementUnit.MILLIMETERS, MeasurementUnit.INCHES or
	 *            MeasurementUnit.POINTS.
	 * @exception DocumentStudioException Thrown if the margins form an invalid paper area with
	 *                the page size or if the units of measure specified is invalid.
	 */
	public void setPageMargins(Margin pageMargins, MeasurementUnit inUnits)
	        throws DocumentStudioException
	{
		double[] margins = new double[4];
		margins[0] = pageMargins.getLeft();
		margins[1] = pageMargins.getTop();
		margins[2] = pageMargins.getRight();
		margins[3] = pageMargins.getBottom();
		if (inUnits != MeasurementUnit.INCHES && inUnits != MeasurementUnit.MILLIMETERS			        
		        && inUnits != MeasurementUnit.POINTS)
			throw new DocumentStudioException(ExceptionMessages.getString(DocumentPrintSettings
			        .decodeText("")
			        + inUnits));
		if (margins.length < 4 || margins.length > 4)			
			throw new DocumentStudioException(ExceptionMessages.getString(FillTextSettings
			        .decodeString("")));
		double left = CoreUtils.convertToPoints(inUnits, margins[0]);
		double top = CoreUtils.convertToPoints(inUnits, margins[1]);
		double right = CoreUtils.convertToPoints(inUnits, margins[2]);
		double bottom = CoreUtils.convertToPoints(inUnits, margins[3]);
		// Now check the validity of the values
		if (paperSize != PaperSize.CUSTOM)
		{
			if (left >= paperWidth || right >= paperWidth || top >= paperHeight
			        || bottom >= paperHeight || left + right >= paperWidth
			        || top + bottom >= paperHeight)
				
				throw new DocumentStudioException(ExceptionMessages.getString(DocumentPrintSettings
				        .decodeText("")));
		}
		else
		{
			if ((left >= customPaperWidth) || (right >= customPaperWidth)
			        || (top >= customPaperHeight) || (bottom >= customPaperHeight)
			        || (left + right >= customPaperWidth)
			        || (top + bottom >= customPaperHeight))
				
				throw new DocumentStudioException(ExceptionMessages.getString(FillTextSettings
				        .decodeString("")));
		}
		this.margins[0] = left;
		this.margins[1] = top;
		this.margins[2] = right;
		this.margins[3] = bottom;
		marginUnit = inUnits;
	}

	/**
	 * Sets the sheet collation option for the page. This value determines, how the pages are
	 * arranged on each sheet of paper.
	 * 
	 * @see #getSheetCollate()
	 */
	public void setSheetCollate(SheetCollate sheetCollate)
	{
		this.sheetCollate = sheetCollate;
	}

	/**
	 * Returns the name of the printer that is currently selected.
	 */
	public String getSelectedPrinter()
	{
		return selectedPrinter;
	}

	/**
	 * Returns the sheet collation option set for this printing operation.
	 */
	public SheetCollate getSheetCollate()
	{
		return sheetCollate;
	}

	/**
	 * Returns the name of the current file (if print to file option is selected).
	 */
	public String getFileName()
	{
		return fileName;
	}

	/**
	 * Sets the scaling option of the current printing operation. This value determines scaling
	 * operations done on the document emplaced for printing.
	 * 
	 * @see #getPageScaling()
	 */
	public void setPageScaling(PageScaling pageScaling)
	{
		this.pageScaling = pageScaling;
	}

	protected void setToPage() throws DocumentStudioException
	{
		Vector pageNumbers = DocUtils.getPageNumbers(getPageRangeSettings(), docPageCount, true);
		if (pageNumbers == null || pageNumbers.isEmpty()
		        || pageNumbers.size() - 1 > docPageCount)			
			throw new DocumentStudioException(ExceptionMessages.getString(DocumentPrintSettings
			        .decodeText("")));
		toPage = ((Integer) pageNumbers.get(pageNumbers.size() - 1)).intValue();
	}

	/**
	 * Returns the positioning option set for the current printing operation. This positioning
	 * information is used to determine where on the output page the emplaced document is to be
	 * placed.
	 */
	public PageAlignment getPagePositioning()
	{
		return pagePositioning;
	}

	void setCustomPaperWidth(double customPaperWidth)
	{
		if(customPageUnit != MeasurementUnit.POINTS)
			this.customPaperWidth = CoreUtils.convertToPoints(customPageUnit, customPaperWidth);
		else
			this.customPaperWidth = customPaperWidth;
	}

	/**
	 * Returns the print service that is currently selected.
	 */
	protected PrintService getSelectedPrintService()
	{
		PrintService printService = PrinterJob.getPrinterJob().getPrintService();
		PrintService[] printServices = PrinterJob.lookupPrintServices();
		for (int i = 0; i < printServices.length; i++)
		{
			if (printServices[i].getName().equals(selectedPrinter))
			{
				printService = printServices[i];
			}
		}

		return printService;
	}

	/**
	 * Sets a printer as the currently selected printer.
	 * 
	 * @param printerName The name of the printer that you want to select.
	 */
	public void setSelectedPrinter(String printerName) throws DocumentStudioException
	{
		if (PrinterJob.lookupPrintServices() != null
		        && PrinterJob.lookupPrintServices().length != 0)
		{
			this.selectedPrinter = printerName;
			loadPrinterMargins();
		}
		else
			throw new DocumentStudioException(ExceptionMessages.getString(FillTextSettings
			        .decodeString("")));
	}

	protected void setPaperWidth(double paperWidth)
	{
		this.paperWidth = paperWidth;
	}

	/**
	 * Sets whether the output is printed to a file instead of to a printer.
	 * 
	 */
	public void printToFile(boolean printToFile)
	{
		this.printToFile = printToFile;
	}

	/**
	 * Returns the name of the current job to be sent to the printer.
	 */
	public String getJobName()
	{
		return jobName;
	}

	protected double[] getPageMargins(MeasurementUnit unit) throws DocumentStudioException
	{
		if (unit != MeasurementUnit.INCHES && unit != MeasurementUnit.MILLIMETERS
		        && unit != MeasurementUnit.POINTS)
			throw new DocumentStudioException(ExceptionMessages.getString(DocumentPrintSettings
			        .decodeText("")
			        + unit));
		double left = CoreUtils.convertValue(margins[0], MeasurementUnit.POINTS, unit);
		double top = CoreUtils.convertValue(margins[1], MeasurementUnit.POINTS, unit);
		double right = CoreUtils.convertValue(margins[2], MeasurementUnit.POINTS, unit);
		double bottom = CoreUtils.convertValue(margins[3], MeasurementUnit.POINTS, unit);
		return new double[]
		        { left, top, right, bottom };
	}

	/**
	 * Determines if the output will be printed to a file instead of to a physical printer.
	 * 
	 */
	public boolean isPrintToFile()
	{
		return printToFile;
	}

	protected void setPaperHeight(double paperHeight)
	{
		this.paperHeight = paperHeight;
	}

	/**
	 * This is a default constructor of DocumentPrintSettings which assigns default values to
	 * different settings.
	 * 
	 */
	DocumentPrintSettings()
	{
		selectedPrinter = null;
		pageRange = null;
		mediaTray = null;
		chromaticity = null;
		sides = null;
		sheetCollate = null;
		finishings = null;
		pageScaling = PageScaling.NONE;
		pageOrientation = Orientation.PORTRAIT;
		fileName = "";
		printToFile = false;
		paperSize = PaperSize.LETTER;
		copies = 1;
		paperWidth = 612.0;
		paperHeight = 792.0;
		customPaperWidth = 612.0;
		customPaperHeight = 792.0;
		customPageUnit = MeasurementUnit.POINTS;
		margins = new double[4];
		margins[0] = 0;
		margins[1] = 0;
		margins[2] = 0;
		margins[3] = 0;
		marginBuffer = new double[4];
		marginBuffer[0] = 0;
		marginBuffer[1] = 0;
		marginBuffer[2] = 0;
		marginBuffer[3] = 0;
		marginUnit = MeasurementUnit.POINTS;
		pageRange = new PageRangeSettings();
		pagePositioning = new PageAlignment();
		autoPageRotate = true;
	}

	protected void setFromPage() throws DocumentStudioException
	{
		Vector pageNumbers = DocUtils.getPageNumbers(pageRange, docPageCount, true);
		if (pageNumbers == null || pageNumbers.isEmpty())	
			throw new DocumentStudioException(ExceptionMessages.getString(FillTextSettings
			        .decodeString("")));
		fromPage = ((Integer) pageNumbers.get(0)).intValue();
	}

	/*
	 * Sets customPaperHeight
	 */
	void setCustomPaperHeight(double customPaperHeight)
    {
	    this.customPaperHeight = CoreUtils.convertToPoints(customPageUnit, customPaperHeight);
    }

	void setCustomPageMeasurementUnit(MeasurementUnit customPageMeasurementUnit)
	{
		customPageUnit = customPageMeasurementUnit;
	}

	/**
	 * Returns the media tray currently selected in the printer settings.
	 */
	public MediaTray getMediaTray()
	{
		return mediaTray;
	}

	/**
	 * Sets the media tray type (input tray).
	 * 
	 */
	public void setMediaTray(MediaTray mediaTray)
	{
		this.mediaTray = mediaTray;
	}

	/**
	 * Returns the set paper-finishing options (i.e. stapled, punched etc.) set for the current
	 * <code>PrinterJob</code>.
	 * 
	 */
	public Finishings getFinishings()
	{
		return finishings;
	}

	/**
	 * Sets the name to be associated with the current printing operation.
	 * 
	 */
	public void setJobName(String printJobName)
	{
		this.jobName = printJobName;
	}

	/**
	 * Returns the name of the default printer.
	 */
	public String getDefaultPrinterName()
	{
		PrintService printService = PrinterJob.getPrinterJob().getPrintService();
		return printService.getName();
	}

	/**
	 * Sets the <code>paperSize</code> as the paper size for the print job.
	 * 
	 * @see #getPaperSize()
	 */
	public void setPageSize(PaperSize paperSize)
	{
		this.paperSize = paperSize;
		this.paperHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, this.paperSize
		        .getPageDimension().getHeight());
		this.paperWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, this.paperSize
		        .getPageDimension().getWidth());
	}

	/**
	 * Returns the paper width. However it is better to get paper size using Dimension property.
	 * 
	 */
	protected double getPaperWidth()
	{
		return paperWidth;
	}

	/**
	 * Sets the left margin of the page.
	 * 
	 */
	void setLeftMargin(double leftMargin, MeasurementUnit marginUnit) throws DocumentStudioException
	{
		leftMargin = CoreUtils.convertToPoints(marginUnit, leftMargin);
		if (paperSize != PaperSize.CUSTOM)
		{
			double marginConstraintValue = paperWidth;
			if (pageOrientation == Orientation.LANDSCAPE) marginConstraintValue = paperHeight;
			if (leftMargin >= marginConstraintValue
			        || leftMargin + margins[2] >= marginConstraintValue)				
				throw new DocumentStudioException(ExceptionMessages.getString(DocumentPrintSettings
				        .decodeText("")));
			margins[0] = leftMargin;
		}
		else
		{
			double marginConstraintValue = customPaperWidth;
			if (pageOrientation == Orientation.LANDSCAPE) marginConstraintValue = customPaperHeight;
			if (leftMargin >= marginConstraintValue
			        || leftMargin + margins[2] >= marginConstraintValue)				
				throw new DocumentStudioException(ExceptionMessages.getString(FillTextSettings
				        .decodeString("")));
			margins[0] = leftMargin;
		}
	}

	/**
	 * Sets the number of copies to be printed.
	 */
	public void setCopies(int copies)
	{
		this.copies = copies;
	}

	/*
	 * Decodes encoded strings present in this class and returns the original strings.
	 */
	public static String decodeText(String input)
	{
		int z = (5 << 4) ^ (2 << 1);
		int length = input.length();
		char cbuff[] = new char[length];
		int key = (5 << 4) ^ (2 ^ 5) << 1;
		int x, pos = x = length - 1;
		int lastKey = (2 << 3) ^ 2;
		for (; pos >= 0; pos = x)
		{
			cbuff[x] = (char) (input.charAt(x) ^ lastKey);
			x--;
			if (x < 0) break;
			cbuff[x] = (char) (input.charAt(x) ^ key);
			x--;
		}
		return new String(cbuff);
	}

	/*
	 * Returns the current customPaperHeight.
	 */
	double getCustomPaperHeight()
    {
	    return customPaperHeight;
    }

	/**
	 * Sets the set of paper-finishing options (i.e. stapled, punched etc.) for the current
	 * <code>PrinterJob</code>.
	 * 
	 */
	public void setFinishings(Finishings finishings)
	{
		this.finishings = finishings;
	}

	/**
	 * Loads printer margins to the object
	 */
	private void loadPrinterMargins()
	{
		PrintService[] printServices = PrinterJob.lookupPrintServices();
		PrintService selectedService = null;
		if (selectedPrinter != null)
		{
			for (int i = 0; i < printServices.length; i++)
			{
				if (printServices[i].getName().equalsIgnoreCase(selectedPrinter))
				{
					selectedService = printServices[i];
					break;
				}
			}
		}
		else
		{
			selectedService = PrintServiceLookup.lookupDefaultPrintService();
			selectedPrinter = PrintServiceLookup.lookupDefaultPrintService().getName();
		}
		// get supported media size for the printer
		if (selectedService != null
		        && selectedService.isAttributeCategorySupported(Media.class))
		{
			Object mediaObj = selectedService.getDefaultAttributeValue(Media.class);
			if (mediaObj instanceof MediaSizeName)
			{
				MediaSize ms = MediaSize.getMediaSizeForName((MediaSizeName) mediaObj);
				if (ms != null)
				{
					// Dimentions are in inches
					float paperWidth = 72.0f * ms.getX(Size2DSyntax.INCH);
					float paperHeight = 72.0f * ms.getY(Size2DSyntax.INCH);
					// get supported printable area for the printer
					if (selectedService
					        .isAttributeCategorySupported(MediaPrintableArea.class))
					{
						MediaPrintableArea printableArea = (MediaPrintableArea) selectedService
						        .getDefaultAttributeValue(MediaPrintableArea.class);
						if (printableArea != null)
						{
							// Dimentions are in inches
							float x = 72.0f * printableArea.getX(Size2DSyntax.INCH);
							float y = 72.0f * printableArea.getY(Size2DSyntax.INCH);
							float w = 72.0f * printableArea.getWidth(Size2DSyntax.INCH);
							float h = 72.0f * printableArea.getHeight(Size2DSyntax.INCH);
							// left margin
							if (x > margins[0]) margins[0] = x;
							// top margin
							if (y > margins[1]) margins[1] = y;
							// right margin
							if (paperWidth - w - x > margins[2]) margins[2] = paperWidth
							        - w - x;
							// bottom margin
							if (paperHeight - h - y > margins[3]) margins[3] = paperHeight
							        - h - y;
						}
					}
				}
			}
		}
	}

	/**
	 * Sets whether to turn on/off the automatic rotating of pages to match paper orientation.
	 * 
	 */
	public void setAutoPageRotate(boolean autoPageRotate)
	{
		this.autoPageRotate = autoPageRotate;
	}

	/**
	 * Returns the number of copies to be printed.
	 */
	public int getCopies()
	{
		return copies;
	}


}
