package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.DocumentListener;
import com.brinemex.documents.EncoderSettings;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.FormatNotSupportedException;
import com.brinemex.documents.IDocument;
import com.brinemex.documents.IncorrectPasswordException;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.PageLayout;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.enums.Operation;
import com.brinemex.documents.pdf.filters.PDFFilter;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;
import com.brinemex.documentstudio.Framework;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.UUID;
import java.util.Vector;

class PDFStdDocument implements IDocument, Usable, Serializable
{
	private static final String versionString = "Acme Document Studio Java 2021 R1";
	static final String trialProductName = "Acme Document Studio Java Trial";
	static final String starDocsTrialName = "Acme StarDocs Trial";
	String trialNotice = trialProductName;
	static final int defaultCapacity = 16;
	protected String version;
	volatile boolean fullPermissionGranted;
	protected int mode;
	private boolean encrypted, readOnly;
	protected boolean encryptDocument;

	private boolean linearized;
	protected PDFPen pen;
	protected PDFBrush brush;
	protected PDFFont defaultFont;
	ArrayList pendingPages;
	private PDFFont currentFont;
	protected PDFReader reader;
	protected PDFPageTree pageTree;
	protected PDFDict infoDict;
	protected MeasurementUnit measurementUnit; 
	protected int currentPage;
	protected Hashtable objMaps;

	private PDFSecurityHandler metadata;

	PDFFormFieldFontInfo formFieldFontInfo;
	private PDFDocumentInfo documentInfo;
	String fileName;
	PDFFormHandler pageCreationListener;
	volatile boolean closing;
	
	protected ArrayList<DocumentListener> documentListeners;
	protected ArrayList<PDFNeedSplitFileNameListener> needSplitFileNameListeners;

	
	private EncoderSettings encoderSettings;
	
	private boolean encryptionPending;
	private boolean dirty;
	private boolean initialized;

	static final int READ_MODE = 2;

	private void recolorPages() throws IOException,PDFException, InsufficientPermissionsException {
		Vector intPages = null;

		if((intPages = getPages(new PageRangeSettings())) == null)
			return;

		ColorSpace colorSpace = ColorSpace.getInstance(ColorSpace.CS_sRGB);
		float colorComponents[] = new float [] { 0f, 0f, 0f, 1.0f };
		Color color1 = new Color(colorSpace, colorComponents, 1.0f);

		PDFFont font = PDFFont.create("Arial",2,35,0);
		font.setColor(Color.RED);

		PDFCanvas pdfPage;

		Iterator iter = intPages.iterator();

		while (iter.hasNext()) {
			pdfPage = getPageAt(((Integer)iter.next()).intValue());
			Color savedStrokeColor = null;
			Color savedFillColor = null;
			if(pdfPage.pen != null && pdfPage.pen.strokeColor != null)
			{
				savedStrokeColor = pdfPage.pen.strokeColor;
				pdfPage.setStrokeColor(color1);
			}
			if(pdfPage.brush != null && pdfPage.brush.fillColor != null)
			{
				savedFillColor = pdfPage.brush.fillColor;
				pdfPage.setFillColor(color1);
			}
			drawWatermark(pdfPage,font);
			if(savedStrokeColor != null)
				pdfPage.setStrokeColor(savedStrokeColor);
			if(savedFillColor != null)
				pdfPage.setFillColor(savedFillColor);

		}
	}

	void writeTextToPages(String text, double x, double y, double width,
			PageRangeSettings pages) throws IOException,PDFException,
			InsufficientPermissionsException {
		int pageNo = 1;
		Vector intPages = null;
		int[] pageNos;

		if((intPages = getPages(pages)) == null || intPages.isEmpty())
			return;

		pageNos = new int[intPages.size()];

		Iterator iter = intPages.iterator();
		int index = 0;
		while(iter.hasNext())
		{
			pageNos[index] = ((Integer)iter.next()).intValue();
			index++;
		}

		PDFFont font;
		PDFPen savedPen = null;
		PDFBrush savedBrush = null;

		for(int idx = 0;idx < pageNos.length ;idx++)
		{
			pageNo = pageNos[idx];
			PDFPage pdfPage;

			if (pageTree == null)
			{
				throw new PDFException(ExceptionMessages.getString(PDFFilter.decodeString("")));
			}

			pdfPage = (PDFPage)pageTree.getPage(pageNo);

			font = defaultFont;
			if(font == null)
			{
				defaultFont = PDFFont.create("Arial",10,0);
				font = defaultFont;
			}

			double tempY = y;
			if((tempY + CoreUtils.convertFromPoints(measurementUnit, font.getHeight())) >= CoreUtils.convertFromPoints(measurementUnit, pdfPage.pageHeight - (pdfPage.pageTopMargin + pdfPage.pageCropTop + pdfPage.pageHeaderHeight + pdfPage.pageBottomMargin + pdfPage.pageFooterHeight + pdfPage.pageCropBottom)))
			{
				// a page is inserted, so the remaining page numbers move up by one
				for (int i=idx; i < pageNos.length; i++) pageNos[i]++;
				pdfPage = getNewPdfPage(pdfPage);
				tempY = 0; //	To write at top of page
				pageTree.insert(pageNo+1,pdfPage);
				pageNo++;
				currentPage = pageNo;
			}

			double textWidth = font.getWidth(text,MeasurementUnit.POINTS);
			double height = font.getHeight();
			PDFRect rect = new PDFRect(x,tempY,textWidth,height);
			rect = pdfPage.updatePageSettings(rect, measurementUnit);
			PDFTextFormat format = (PDFTextFormat) pdfPage.getTextFormat().clone();
			format.setWidth(width);
			savedPen = pdfPage.pen;
			pdfPage.pen = pen != null ? (PDFPen)pen.clone() : new PDFPen();

			savedBrush = pdfPage.brush;
			pdfPage.brush = brush != null ? (PDFBrush)brush.clone() : new PDFBrush();
			pdfPage.writeText(text,rect,font,format,measurementUnit,true);
			pdfPage.brush = savedBrush;
			pdfPage.pen = savedPen;

		}
	}

	private java.util.Date parseDate(String dateString)
	{
		if(dateString == null || dateString.length() == 0)
			return null;
		
		dateString = dateString.substring(2);
		StringBuffer buffer = new StringBuffer();
		int pos = -1;

		if(dateString.indexOf("") != -1)
		{
			int start = 0;

			while((pos = dateString.indexOf("",start)) != -1)
			{
				buffer.append(dateString.substring(start,pos));
				start = pos + 1;
			}

		}
		else
		{
			buffer = buffer.append(dateString.toString());
		}

		if(buffer.indexOf(PageLayout.decodeString("")) != -1)
		{
			String str = buffer.toString();
			str = str.replace('Z','+');
			buffer.delete(0,buffer.length());
			buffer.append(str.toString());
		}
		else
		{
			if(!(buffer.indexOf(PDFFilter.decodeString("")) != -1 ||
					buffer.indexOf(PageLayout.decodeString("")) != -1))
			{
				buffer.append(PDFFilter.decodeString(""));
			}
		}

		if(buffer.toString().endsWith(PageLayout.decodeString("")))
		{
			buffer.append(PDFDateFormatter.currentDateText());
		}

		Date date = null;
		try
		{
			date = PDFDateFormatter.parseDate(buffer.toString());
		}
		catch (ParseException pe)
		{
			date = null;
		}

		return date;
	}

	void placeImageInRect(PDFImage image, PDFRect rect,
			double rotationAngle, PageRangeSettings pages) throws IOException, PDFException, InsufficientPermissionsException {
		drawImage(image, rect.x, rect.y, rect.width, rect.height,
				pages, rotationAngle);
	}

	boolean hasPermission(Operation operation) {
		if(fullPermissionGranted)
			return true;
		boolean isPermitted = false;
		if(reader == null || reader.encryption == null)
			return false;
		
		
		switch(operation)
		{
		case MODIFY_CONTENTS:
			if((reader.encryption.getPermissions() & 8) == 8)
				isPermitted = true;
			break;

		case EXTRACT_PAGES:
			if((reader.encryption.getPermissions() & 8) == 8 ||
					(reader.encryption.getPermissions() & 0x10) == 16 )
				isPermitted = true;
			break;

		case REDACTION:
			if((reader.encryption.getPermissions() & 8) == 8 )
				isPermitted = true;
			break;

		case COPY_CONTENTS :
			if((reader.encryption.getPermissions() & 0x10) == 16)
				isPermitted = true;
			break;

		case MODIFY_ANNOTATIONS :
			if((reader.encryption.getPermissions() & 0x20) == 32)
				isPermitted = true;
			break;

		case FORM_FILLING :
			if((reader.encryption.getPermissions() & 0x100) == 256 ||
			(reader.encryption.getPermissions() & 0x20) == 32 ||
			(reader.encryption.getPermissions() & 8) == 8)
				isPermitted = true;
			break;

		case DIGITAL_SIGNING :

			if((reader.encryption.getPermissions() & 0x100) == 256 ||
			(reader.encryption.getPermissions() & 0x20) == 32 ||
			(reader.encryption.getPermissions() & 8) == 8)
				isPermitted = true;

			break;

		case INSERT_PAGES :
		case DELETE_PAGES :
		case ROTATE_PAGE :
		case ADD_BOOKMARK :
		case ADD_THUMBNAIL :
			if((reader.encryption.getPermissions() & 0x400) == 1024 ||
			(reader.encryption.getPermissions() & 8) == 8)
				isPermitted = true;
			break;

		case PRINTING :
			if((reader.encryption.getPermissions() & 4) == 4)
				isPermitted = true;
			break;
		case HIGH_RESOLUTION_PRINTING :
			if((reader.encryption.getPermissions() & 0x804) == 2052)
				isPermitted = true;
			break;
		default : isPermitted = false;
		break;
		}

		return isPermitted;
		
	}
	protected void read(String fileName) throws IOException,
			DocumentStudioException, IncorrectPasswordException {
		if (mode != READ_MODE)
	        return;
		reader.detectHeaderOffset();
		reader.strictParsing = true;
		try {
			reader.followXRefChain(reader.findStartXRef());
		} catch(PDFBadFileException pdfbfe) {
			long startXRef = reader.findStartXRefOffset();
			if (startXRef <= 0) {
				if (startXRef == -2)
					throw new PDFBadFileException(ExceptionMessages.getString(PDFFilter.decodeString("")));
				else
					throw new PDFBadFileException(ExceptionMessages.getString(PageLayout.decodeString("")));
			}
			reader.followXRefChain(startXRef);
		}
		reader.buildXRefIndex();
		reader.validateXRefEntries();
		readEncryptDict();
		reader.strictParsing = false;
        setupSecurity(fileName);

		documentInfo.setEncrypted(encryptDocument);
		readCatalog();
		readInfoDict();
		readPageDicts();
		version = reader.readPDFVersion();

		parseCatalog();

		if((reader.loaded))
		{
			float versionValue = Float.parseFloat(version);
			if(versionValue < 1.5f)
				version = "";
		}

		if(infoDict == null)
		{
			infoDict = new PDFDict(new HashMap());
		}

		linearized =  true;
		this.fileName = UUID.randomUUID().toString();
		if(Framework.logger.isInfoEnabled()) {
			String actualIpFile = reader.getInputFileName();
			if (actualIpFile == null) {
				actualIpFile = "stream";
			}
			Framework.logger.info(PDFFilter.decodeString("") + this.fileName + PageLayout.decodeString("") +
				PDFFilter.decodeString("") + actualIpFile);
		}

	}

	void placeImageAt(PDFImage image, PDFPoint xy) throws IOException,
			PDFException, InsufficientPermissionsException {
		if (pageTree == null)
		{
			insertPage(getNewPdfPage());
		}
		drawImageAt(image, xy.x, xy.y, new PageRangeSettings(Integer.toString(currentPage)));
	}

	void writeTextAtPoint(String text, PDFFont font, PDFPoint xy, double width)
			throws IOException, PDFException, InsufficientPermissionsException {
		if(pageTree == null)
		{
			insertPage(getNewPdfPage());
		}
		writeTextOnPages(text,font,xy.x,xy.y,width,new PageRangeSettings(Integer.toString(currentPage)));
	}

	public synchronized int appendPagesFrom(String fileName,
			PageRangeSettings pages) throws IOException, FormatNotSupportedException, InsufficientPermissionsException, DocumentStudioException {

		try {
			checkPermission(Operation.INSERT_PAGES);
		} catch(DocumentStudioException dse) {
			throw new InsufficientPermissionsException(ExceptionMessages.getString(PageLayout.decodeString(""))+ ExceptionMessages.getString((Operation.INSERT_PAGES).toString()),dse);
		}
		if(mode == 1 && pageTree == null)
		{
			pageTree = new PDFPageTree(this);
		}
		PDF doc = new PDF();
		doc.documentListeners = documentListeners;
		doc.loadDocument(fileName,"");
		registerDocToDispose(doc);
		return insertPagesFrom(doc,pages, pageTree.getCount());
	}

	@Override
	public EncoderSettings getEncoderSettings()
	{
		return encoderSettings;
	}
	
	void writeTextAtLocation(String text, double x, double y, double width)
			throws IOException, PDFException, InsufficientPermissionsException {
		if(pageTree == null)
		{
			insertPage(getNewPdfPage());
		}
		drawImageFile(text, x, y, width, new PageRangeSettings(Integer.toString(currentPage)));
	}

	void writeTextAtPointWithMode(String text, PDFPoint xy, int alignment,
			boolean wordWrap, PageRangeSettings pages) throws IOException,
			PDFException, InsufficientPermissionsException {
		writeAlignedText(text, xy.x, xy.y, alignment, wordWrap, pages);
	}

	@Override
	public DocumentListener[] getDocumentListeners()
	{
		if(this.documentListeners == null)
			return null;

		DocumentListener[] temp = new DocumentListener[documentListeners.size()];
		DocumentListener[] listeners = documentListeners.toArray(temp);

		return listeners;
	}
	public synchronized String getVersion() {
		return this.version;
	}

	void writeWrappedText(String text, PDFFont font, int option, double width,
			double height, PageRangeSettings pages) throws IOException,
			PDFException, InsufficientPermissionsException {
		int pageNo = 1;
		Vector intPages = null;
		int[] pageNos;

		if((intPages = getPages(pages)) == null || intPages.isEmpty())
			return;

		if(font == null)
		{
			throw new PDFException(ExceptionMessages.getString(PDFFilter.decodeString("")));
		}

		pageNos = new int[intPages.size()];

		Iterator iter = intPages.iterator();
		int index = 0;
		while(iter.hasNext())
		{
			pageNos[index] = ((Integer)iter.next()).intValue();
			index++;
		}

		PDFPen savedPen = null;
		PDFBrush savedBrush = null;

		for(int idx = 0;idx < pageNos.length ;idx++)
		{
			pageNo = pageNos[idx];
			PDFPage pdfPage;

			if (pageTree == null)
			{
				throw new PDFException(ExceptionMessages.getString(PageLayout.decodeString("")));
			}

			pdfPage = (PDFPage)pageTree.getPage(pageNo);

			double tempY = height;
			if((tempY + CoreUtils.convertFromPoints(measurementUnit, font.getHeight()) >= CoreUtils.convertFromPoints(measurementUnit, pdfPage.pageHeight - (pdfPage.pageTopMargin + pdfPage.pageCropTop + pdfPage.pageHeaderHeight + pdfPage.pageBottomMargin + pdfPage.pageFooterHeight + pdfPage.pageCropBottom))))
			{
				// a page is inserted, so the remaining page numbers move up by one
				for (int i=idx; i < pageNos.length; i++) pageNos[i]++;
				pdfPage = getNewPdfPage(pdfPage);
				tempY = 0; //To write at top of page
				pageTree.insert(pageNo+1,pdfPage);
				pageNo++;
				currentPage = pageNo;
			}

			PDFRect rect = new PDFRect(0,tempY,pdfPage.pageWidth,pdfPage.pageHeight);
			rect = pdfPage.updatePageSettings(rect, measurementUnit);
			PDFTextFormat format = (PDFTextFormat) pdfPage.getTextFormat().clone();
			format.setAlignment(option);
			format.setFirstLinePosition(width);
			savedPen = pdfPage.pen;
			pdfPage.pen = pen != null ? (PDFPen)pen.clone() : new PDFPen();
			savedBrush = pdfPage.brush;
			pdfPage.brush = brush != null ? (PDFBrush)brush.clone() : new PDFBrush();

            if(isWrapping())
			{
				String remainText = text;
				int count = 1;
				boolean firstFlag = true;

				while(remainText != "")
				{
					pdfPage.writeText(remainText,rect,font,format,measurementUnit,true);
					remainText = pdfPage.wrapText(remainText, rect, 0.0, font, measurementUnit, format);

					if(firstFlag)
					{
						rect = new PDFRect(width,0,pdfPage.pageWidth,pdfPage.pageHeight);
						rect = pdfPage.updatePageSettings(rect, measurementUnit);
					}

					firstFlag = false;
					if(remainText != "")
					{
						for (int i=idx; i < pageNos.length; i++) pageNos[i]++;
						pdfPage = getNewPdfPage(pdfPage);
						pageTree.insert(pageNo+1,pdfPage);
						pageNo++;
						currentPage = pageNo;
						count++;
					}
				}
			}
			else
			{
				pdfPage.writeText(text,rect,font,format,measurementUnit,true);
			}
			pdfPage.brush = savedBrush;
			pdfPage.pen = savedPen;
		}
		return;
	}
	protected void addToObjMaps(PDFStdDocument doc, int objNum, int genNo) {
		if(objNum == 0 ) return; //safety check
		if (doc == null) doc = this;
		if(objMaps.get(doc) == null)
		{
			objMaps.put(doc,new Hashtable());
        }
        Hashtable targetTable = (Hashtable) objMaps.get(doc);
		targetTable.put(new PDFInteger(objNum),new PDFInteger(genNo));		
	}
	
	int splitDocument(int pageCount) throws IOException,
			DocumentStudioException, InsufficientPermissionsException {

		try {
			checkPermission(Operation.EXTRACT_PAGES);
		} catch(DocumentStudioException dse) {
			throw new InsufficientPermissionsException(ExceptionMessages.getString(PDFFilter.decodeString(""))	+ ExceptionMessages.getString((Operation.EXTRACT_PAGES).toString()), dse);
		}

		int totalPages = getPageCount();
		if (totalPages <= 0 || pageCount <= 0) return 0; //safety check

		int docCount = 0;
		int startPageNo = 0;
		String pageRange, fileName;

		int rem = totalPages - startPageNo;
		boolean cancelFlag = false;
		for (int i = 1; i <= totalPages;)
		{
			pageRange = String.valueOf(i) + PageLayout.decodeString("");
			if (rem <  pageCount)
				i = i + rem-1;
			else
				i = i +pageCount-1;
			startPageNo = i;
			rem = totalPages - startPageNo;
			pageRange += String.valueOf(i);
			i++;
			fileName = pageRange + ".pdf";
			Iterator iter = needSplitFileNameListeners.iterator();
			while (iter.hasNext())
			{
				PDFNeedSplitFileNameListener listener = (PDFNeedSplitFileNameListener) iter.next();
				if (listener == null) continue;
				PDFNeedSplitFileNameEvent evtNeedSplitFileName = new PDFNeedSplitFileNameEvent((PDF) this, fileName);
				listener.needSplitFileName(evtNeedSplitFileName);
				cancelFlag = evtNeedSplitFileName.isCancel();
				if (cancelFlag)
					break;
				String newFileName = evtNeedSplitFileName.getFileName();
				if(!CoreUtils.isEmptyString(newFileName))
				{
					fileName = newFileName;
					break;
				}
			}
			if (cancelFlag) break;
			docCount +=  appendDocument(fileName, new PageRangeSettings(pageRange));
		}

		return docCount;
	}
	
	/**
	 * Whether text that does not fit on a page is continued on newly inserted pages.
	 */
	boolean isWrapping()
	{
		return encryptionPending;
	}

	synchronized void drawLinePath(double x1, double y1, double x2, double y2,
			double x3, double y3, boolean strokePath, boolean fillPath,
			PageRangeSettings pages) throws IOException, PDFException, InsufficientPermissionsException {

		PDFPage pdfPage;
		MeasurementUnit unit;
		PDFPen savedPen = null;
		PDFBrush savedBrush = null;
		if(pageTree == null)
			insertPage(getNewPdfPage());

		Vector intPages = null;

		if((intPages = getPages(pages)) == null || intPages.isEmpty())
			return;

		Iterator iter = intPages.iterator();
		int pageNo;
		while (iter.hasNext())
		{
			pageNo = ((Integer)iter.next()).intValue();
			pdfPage = (PDFPage)pageTree.getPage(pageNo);
			unit = pdfPage.measurementUnit;
			pdfPage.measurementUnit = measurementUnit;
			savedPen = pdfPage.pen;
			pdfPage.pen = pen != null ? (PDFPen)pen.clone() : new PDFPen();
			savedBrush = pdfPage.brush;
			pdfPage.brush = brush != null ? (PDFBrush)brush.clone() : new PDFBrush();

			PDFPoint startPoint,point1,point2;

			startPoint = pdfPage.updatePageSettings(new PDFPoint(x1,y1));
			point1 = pdfPage.updatePageSettings(new PDFPoint(x2,y2));
			point2 = pdfPage.updatePageSettings(new PDFPoint(x3,y3));

			double startX = CoreUtils.convertToPoints(measurementUnit,(float)startPoint.x);
			double startY = CoreUtils.convertToPoints(measurementUnit,(float)startPoint.y);

			double midX = CoreUtils.convertToPoints(measurementUnit,(float)point1.x);
			double midY = CoreUtils.convertToPoints(measurementUnit,(float)point1.y);

			double endX = CoreUtils.convertToPoints(measurementUnit,(float)point2.x);
			double endY = CoreUtils.convertToPoints(measurementUnit,(float)point2.y);

			startY = pdfPage.pageHeight - startY;
			midY = pdfPage.pageHeight - midY;
			endY = pdfPage.pageHeight - endY;

			StringBuffer buffer = new StringBuffer();

			buffer.append(pdfPage.setPenBrush(strokePath,fillPath));

			buffer.append(' '+ColorFormatter.format(startX)+' '+ColorFormatter.format(startY));

			buffer.append(PDFFilter.decodeString(""));
			buffer.append(' '+ColorFormatter.format(midX)+' '+ColorFormatter.format(midY));
			buffer.append(' '+ColorFormatter.format(endX)+' '+ColorFormatter.format(endY));
			buffer.append(PageLayout.decodeString(""));

			if(strokePath && !fillPath)
			{
				buffer.append(PDFFilter.decodeString(""));
			}
			else if(!strokePath && fillPath)
			{
				buffer.append(PageLayout.decodeString(""));
			}
			else if(strokePath && fillPath)
			{
				buffer.append(PDFFilter.decodeString(""));
			}
			if (pdfPage.contentStream == null)
			{
				pdfPage.contentStream = new PDFByteOutputStream();
			}
			pdfPage.contentStream.write(buffer.toString().getBytes());

			pdfPage.currentX = endX;
			pdfPage.currentY = endY;
			pdfPage.measurementUnit = unit;
			pdfPage.brush = savedBrush;
			pdfPage.pen = savedPen;
		}
	}

	void placeImageScaled(PDFImage image, PDFPoint xy, double rotationAngle, PageRangeSettings pages) throws IOException, PDFException, InsufficientPermissionsException {
		double width = image.scaledWidth <= 0 ? CoreUtils.convertFromPoints(measurementUnit, image.width) : image.scaledWidth;
		double height = image.scaledHeight <= 0 ? CoreUtils.convertFromPoints(measurementUnit, image.height) : image.scaledHeight;

		drawImage(image, xy.x, xy.y, width, height, pages, rotationAngle);
	}

	void placeRectangle(Rectangle pageBounds) throws IOException, PDFException, InsufficientPermissionsException {
		if(pageTree == null)
		{
			insertPage(getNewPdfPage());
		}
		setPageBoundsOnPages(pageBounds, new PageRangeSettings(Integer.toString(currentPage)));
	}

	void writeTextAtPixel(String text, Point xy, int alignment, PageRangeSettings pages) throws PDFException, IOException, InsufficientPermissionsException {

		writeTextWrapped(text, xy.x, xy.y, alignment, pages);
	}

}
