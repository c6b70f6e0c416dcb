package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.DocumentListener;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.IDocument;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.NeedFileNameEvent;
import com.brinemex.documents.NeedOutputStreamEvent;
import com.brinemex.documents.PageLayout;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.enums.FormatKind;
import com.brinemex.documents.enums.Operation;
import com.brinemex.documents.pdf.filters.PDFFilter;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Base class for PDF documents such as PDF.
 */

class PDFStdDocument implements IDocument, Usable, Serializable {
	
	static final String trialProductName = "Examplesoft Document Studio Java Trial";

	private static final String productVersionName = "Examplesoft Document Studio Java 2021 R1";

	static final String starDocsTrialName = "Examplesoft StarDocs Trial";

	String trialText = "Examplesoft Document Studio Java Trial";

	String documentName;

	protected PageTree pageTree;
	private DocumentEventHandler metadata;
	
	protected ArrayList pageIndRefNos;
	
	/** To handle shared entities; keyed by document */
	protected Hashtable objMaps;

	/** Next object number to be assigned when writing */
	protected int objectRun;

	protected long bytesWritten;

	protected PDFWriter writer;

	/** Used to set the default font */
	protected PDFFont defaultFont;
	private PDFFont currentFont;
	protected boolean writingUnknownObjs;
	PDFFormFieldFontInfo formFieldFontInfo;

	protected PageReadCallback onPageReadHandler;
	PageCreationListener pageCreationListener;
	protected Hashtable writtenObjs;

	protected ArrayList<DocumentListener> documentListeners;
	
	protected ArrayList<PDFNeedSplitFileNameListener> needSplitFileNameListeners;
	
	protected MeasurementUnit measurementUnit;

	protected int currentPage;

	protected PDFPen pen;

	protected PDFBrush brush;
	
	private PDFDocumentInfo documentInfo;
	
	protected PDFPageMode pageModeValue;
	
	/*
	 * The mode this type of document is in
	 * See constants
	 */
	protected int mode;

	ArrayList pendingPages;
	
	static final int READ_MODE = 2;
	
	private boolean dirty;

	/** Counts the pages passed to the page read handler */
	private int pageNumber;
	protected PDFReader reader;
	
	private boolean readOnly;

	private boolean written;

	private boolean linearized;

	private boolean encrypted;
	
	CustomPlaceHolderHandler bookmarkSettings; 
	
	private boolean encryptionPending;
	
	volatile boolean closing;
	
	void writeText(String text, PDFFont font, boolean embedSubset) throws PDFException, IOException, InsufficientPermissionsException {
		if(pageTree==null) {
			insertPage(getNewPdfPage());
		}
		// Since the user is not passing in a location set the default pagerange - set current page
		PageRangeSettings pgRange = new PageRangeSettings(Integer.toString(currentPage));
		writeTextWithFont(text, font, embedSubset, pgRange);
	}
	
	void drawTextAtPoint(String str, PDFFont font, PDFPoint point) throws PDFException, IOException, InsufficientPermissionsException {
		if(pageTree==null) {
			insertPage(getNewPdfPage());
		}
		// Since the user is not passing in a location set the default pagerange - set current page
		PageRangeSettings pgRange = new PageRangeSettings(Integer.toString(currentPage));
		drawTextAtPoint(str, font, point, pgRange);
	}
	
	/**
	 * Writes the listed objects of the given document that have not been written yet.
	 *
	 */
	protected void write(PDFStdDocument docToWrite, Hashtable objs)
			throws IOException, PDFException {
		if ( (objs != null) && (docToWrite.mode == READ_MODE)) {
			PDFInteger lineID = null;
			int thisid = 0;
			Iterator it = objs.keySet().iterator();
			while (it.hasNext()) {
				lineID = (PDFInteger) it.next();
				thisid = lineID.getInt();
				if (thisid != 0) {
					if (writtenObjs.get(new PDFInteger(this.getNewObjNo(docToWrite, thisid))) == null) {
						PDFObject obj = docToWrite.reader.getObject(lineID.getInt());
						this.updateIndirectRefs(docToWrite, obj);
						addToObjMaps(docToWrite, obj.originalObjNo,  this.getNewObjNo(docToWrite, obj.originalObjNo));
						obj.objNumber = this.getNewObjNo(docToWrite, obj.originalObjNo);
						if(obj.objNumber > 0) {
							invokeRenameField(obj);
							markObjectOffset(obj.objNumber); 
							bytesWritten += writer.writeIndirectObject(obj);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Saves the document to the specified output stream. To save the document 
	 * to a file instead, use the <b>save(String fileName)</b> method.
	 * <p>
	 * The document listeners are asked for an output stream through a NeedOutputStream
	 * event; the first stream supplied by a listener is used instead of the specified one.
	 *
	 * @param stream The output stream to which the document is to be saved.
	 *
	 * @exception IOException 
	 *                   If there is an i/o error when writing the document.
	 * @exception PDFException
	 *                   If no output stream is available or an internal error occurs.
	 * @exception InsufficientPermissionsException 
	 *                   If the document has security restrictions that prevent this operation.  
	 */
	@Override
	public synchronized void save(OutputStream stream)
			throws IOException, PDFException , InsufficientPermissionsException {
		if(!documentListeners.isEmpty()) {
			Iterator it = documentListeners.iterator();
			DocumentListener listener = null;
			while(it.hasNext()) {
				listener = (DocumentListener) it.next();
				if(listener!=null) {
					NeedOutputStreamEvent evt = new NeedOutputStreamEvent(this, stream, getMIMEType());
					listener.needOutputStream(evt);
					stream = (evt.getOutputStream() == null) ? stream : evt.getOutputStream();
					if(evt.getOutputStream()!=null)
						break;
				}
			}
		}
		// Neither the caller nor any listener supplied a stream
		if(stream==null)
			throw new PDFException(ExceptionMessages.getString(PageLayout.decodeString("")));
		if (reader != null) {
			reader.setOutputStream(stream);
		} else {
			writer = PDFWriter.fileStreamWriter(stream);
		}
		saveDocument();
	}
	
	
	/**
	 * Draws a line over multiple pages. Use the PageRangeSettings to specify pages to which
	 * the line should be drawn.
	 *
	 * @param startX The starting x-coordinate position of the line.
	 * @param startY The starting y-coordinate position of the line.
	 * @param endX The ending x-coordinate position of the line.
	 * @param endY The ending y-coordinate position of the line.
	 * @param pageRange Specifies the pages to which the line has to be drawn.
	 *
	 * @exception InsufficientPermissionsException 
	 *                   If the document has security restrictions that prevent this operation.
	 * @exception IOException 
	 *                   If there is an i/o error when writing the document.
	 * @exception PDFException
	 *                   For any other exceptions. 
	 *
	 */
	synchronized void drawLineOnPages(double startX, double startY, double endX, double endY, PageRangeSettings pageRange) throws IOException, PDFException, InsufficientPermissionsException 
	{
		int pageNumber = 1;
		Vector pages = getPages(pageRange);
		if (pages != null && !pages.isEmpty()) {
			Iterator iterator = pages.iterator();
			while (iterator.hasNext()) {
				pageNumber = ((Integer) iterator.next()).intValue();
				PDFPage page = pageTree.getPage(pageNumber);
				MeasurementUnit pageMeasurementUnit = page.measurementUnit;
				page.measurementUnit = measurementUnit;
				PDFPen pagePen = null;
				PDFBrush pageBrush = null;
				pagePen = page.pen;
				page.pen = pen != null ? (PDFPen)pen.clone() : null;
				pageBrush = page.brush;
				page.brush = brush != null ? (PDFBrush)brush.clone() : null;
				PDFPoint point = page.updatePageSettings(new PDFPoint(startX, startY));
				double x = CoreUtils.convertToPoints(measurementUnit, point.x) + page.negOffsetX;
				double y = CoreUtils.convertToPoints(measurementUnit, point.y);
				y = page.pageHeight - y + page.negOffsetY;
				StringBuffer result = new StringBuffer();
				appendProductName(result);
				result.append(page.setPenBrush(false, true));
				result.append(PDFWriter.formatNumber(x) + ' ' + PDFWriter.formatNumber(y) + PDFFilter.decodeString(""));
				result.append(page.drawInternalLine(endX, endY));
				result.append(PageLayout.decodeString(""));
				finishContent(result);
				if (page.contentStream == null)
					page.contentStream = new PDFByteOutputStream();
				page.contentStream.write(result.toString().getBytes());
				page.measurementUnit = pageMeasurementUnit;
				page.brush = pageBrush;
				page.pen = pagePen;
			}
		}
	}
	
	private void collectImageElements(PDFPageCompositeElement compositeElement, List<PDFPageImageElement> imageList) {
		List pageElements = compositeElement.getElements();
		for (int index = 0; index < pageElements.size(); index++) {
			PDFPageElement pageElement = (PDFPageElement) pageElements.get(index);
			// element types 2 and 8 are images, 16 is a composite element
			if(pageElement.getElementType() == 2 
					|| pageElement.getElementType() == 8)
				imageList.add((PDFPageImageElement) pageElement);
			else if(pageElement.getElementType() == 16) {
				collectImageElements((PDFPageCompositeElement) pageElement, imageList);
			}
		}
	}
	
	protected void invokePageReadHandler(FormFieldValue ffv) {
		Object[] returnFromHandler = onPageReadHandler.onPageRead((PDF) this, pageNumber += 1, ffv.pageWidth, ffv.pageHeight);
		if ((returnFromHandler != null) &&
				(returnFromHandler[0] instanceof double[]) &&
				(((double[]) returnFromHandler[0]).length == 6) && 
				(returnFromHandler[1] instanceof MeasurementUnit)) {
			double[] margins = (double[]) returnFromHandler[0];
			MeasurementUnit unit = (MeasurementUnit) returnFromHandler[1]; 
			ffv.pageHeaderHeight = CoreUtils.convertToPoints(unit, margins[0]);
			ffv.pageFooterHeight = CoreUtils.convertToPoints(unit, margins[1]);
			ffv.pageLeftMargin   = CoreUtils.convertToPoints(unit, margins[2]);
			ffv.pageTopMargin    = CoreUtils.convertToPoints(unit, margins[3]);
			ffv.pageRightMargin  = CoreUtils.convertToPoints(unit, margins[4]);
			ffv.pageBottomMargin = CoreUtils.convertToPoints(unit, margins[5]);
		}
	}
	
	
	/**
	 * Splits the current document's content into different files based on the specified 
	 * page ranges. The file names are built from the input file name, the position of the
	 * page range and the page range itself.
	 * <p>
	 * Each PDFNeedSplitFileNameListener may supply another file name or cancel the split.
	 *
	 * @param pageRanges Array of <b>PageRangeSettings</b> objects defining the 
	 * 				   				  page content of each file.
	 *
	 * @return An integer array with the result for each page range; 0 where a range selects no pages.
	 *
	 * @exception IOException 
	 *                   If there is an i/o error when writing the document.
	 * @exception DocumentStudioException
	 *                   If an internal error occurs.
	 * @exception InsufficientPermissionsException 
	 *                   If the document has security restrictions that prevent this operation.  
	 */
	public int[] split(PageRangeSettings[] pageRanges) throws IOException,
			DocumentStudioException, InsufficientPermissionsException {
		try {
			checkPermission(Operation.EXTRACT_PAGES);
		} catch (DocumentStudioException e) {
			throw new InsufficientPermissionsException(ExceptionMessages.getString(PDFFilter.decodeString("")) + 
					ExceptionMessages.getString(Operation.EXTRACT_PAGES.toString()), e);
		}
		if (reader == null)
			return new int[] {};
		String fileName = null;
		String inputFileName = reader.getInputFileName();
		if (CoreUtils.isEmptyString(inputFileName)) {
			fileName = PageLayout.decodeString("");
		} else {
			int extPos = inputFileName.toLowerCase().lastIndexOf(".pdf");
			if (extPos != -1)
				fileName = inputFileName.substring(0, extPos);
			else
				fileName = inputFileName;
		}
		boolean cancel = false;
		
		int pageCounts[]=new int[pageRanges.length];
		
		for( int i = 0; i < pageRanges.length;i++) {
			Vector pages = getPages(pageRanges[i], true);
			if (pages == null || pages.isEmpty()) {
				pageCounts[i] = 0;
				continue;				
			}
			
			String pageRange = pageRanges[i].getPageRange();
			String fileNameToSaveAs = fileName + PDFFilter.decodeString("") + (i + 1) + PageLayout.decodeString("") + pageRange +".pdf";
			Iterator it = needSplitFileNameListeners.iterator();
			PDFNeedSplitFileNameListener listener = null;
			
			while(it.hasNext()) {
				listener = (PDFNeedSplitFileNameListener) it.next();
				if(listener!=null) {
					PDFNeedSplitFileNameEvent evt = new PDFNeedSplitFileNameEvent((PDF) this, fileNameToSaveAs);
					listener.needSplitFileName(evt);
					cancel = evt.isCancel();
					if( cancel)
						break;
					String name = evt.getFileName();
					if (CoreUtils.isEmptyString(name)) 
						continue;
					fileNameToSaveAs = name;
					break;
				}
			}
			if( cancel)	
				return pageCounts;
			pageCounts[i] = appendDocument(fileNameToSaveAs, pageRanges[i]);
		}
		return pageCounts;
	}
	

	@Override
	public String[] getFileExtensionsForMIMEType(String mimeType) {
		if (mimeType.toLowerCase().equals("application/pdf")) {
			return PDF.FILE_EXTENSIONS;
		}
		return null;
	}

	@Override
	public DocumentListener removeDocumentListener(DocumentListener listener) {
		synchronized (documentListeners) {
			boolean success = documentListeners.remove(listener);
			if (success) {
				return listener;
			}
			return null;
		}
	}
	
	/**
	 * Given the old object no, returns the new object no to be written out
	 *
	 */
	protected synchronized int getNewObjNo(PDFStdDocument docToWrite, int obj)
	throws PDFException, IOException {
		if (docToWrite == null) {
			docToWrite = this;
			if ( (objMaps != null) && (objMaps.get(docToWrite) == null)) {
				objMaps.put(docToWrite, new Hashtable());
			}
		}		
		int result = 0;
		if (objMaps.get(docToWrite) == null) {
			objMaps.put(docToWrite, new Hashtable());
		}
		Hashtable objMap = (Hashtable) objMaps.get(docToWrite);
		PDFInteger o = new PDFInteger(obj);
		 if(objMap.get(o) != null)
			 result = ((PDFInteger)objMap.get(o)).getInt();
		if (result == 0) {
			result = objectRun++;
			addToObjMaps(docToWrite, obj, result);
			if (writingUnknownObjs) {
				int rn = 0;
				if (obj != rn)
					rn = getNewObjNo(docToWrite, obj);
				if ( (!writtenObjs.containsKey(new PDFInteger(rn))) && (rn != 0)) {
					PDFObject load = docToWrite.reader.getObject(obj);
					updateIndirectRefs(docToWrite, load, false);
					load.objNumber = rn;
					markObjectOffset(load.objNumber); 				
					bytesWritten += writer.writeIndirectObject(load);
				}
			}
		}
		return result;
	}

	/**
	 * Returns indirect references to the content streams of the given page.
	 */
	protected ArrayList readPageStream(FormFieldValue ffv) throws IOException, PDFException {
		PDFObject contents = null;
		if ((pageTree != null) && (mode == READ_MODE)) {
			// Read the contents directly
			ArrayList result = null;
			PDFDict dict = ffv.dict;
			contents = dict.getValue(new PDFName("Contents"));
			// See if PDFObject is a reference and thus must be retrieved
			contents = reader.resolveReference(contents);
			// no page contents
			try {
				if (contents == null || contents instanceof PDFNull)
					return null;
				result = new ArrayList();
				PDFIndirectReference oref = null;
				if (contents instanceof PDFArray) {  // Array of Streams
					ArrayList contentArray = (ArrayList) ((PDFArray) contents).getList();
					Iterator arrayContentsIterator = contentArray.iterator();
					PDFObject contentsEntry = null;
					while (arrayContentsIterator.hasNext()) {
						contentsEntry = (PDFObject) arrayContentsIterator.next();
						contentsEntry = reader.resolveReference(contentsEntry);
						oref = new PDFIndirectReference(contentsEntry.objNumber, 0);
						oref.originalObjNo = contentsEntry.objNumber;
						result.add(oref);
					}
				} else if (contents instanceof PDFStream) {
					oref = new PDFIndirectReference(contents.objNumber, 0);
					oref.originalObjNo = contents.objNumber;
					result.add(oref);
				} else
					throw new PDFException(ExceptionMessages.getString(PDFFilter.decodeString("")));
			} catch (ClassCastException e) {
				throw new PDFException(ExceptionMessages.getString(PageLayout.decodeString("")));
			}
			return result;
		}
		return null;
	}

	/**
	 * Called when reading an existing Document
	 *
	 */
	protected void buildPageTree(BookmarkNode node) throws IOException, PDFException {
		BookmarkNode tempNode = null;
		PDFObject kid = null;
		PDFDict dict = node.dict;
		PDFObject kids = dict.getValue(new PDFName("Kids"));
		PDFIndirectReference indRef;
		try {
			if (kids != null) {
				kids = reader.resolveReference(kids);
				ArrayList kidsList = (ArrayList) ((PDFArray) kids).getList();
				Iterator it = kidsList.iterator();
				while (it.hasNext()) {
					kid = (PDFObject) it.next();
					indRef = (kid instanceof PDFIndirectReference) ? (PDFIndirectReference) kid : null;
					kid = reader.resolveReference(kid);
					if (PDFNull.isNull(kid))
						continue;
					PDFObject typeObj = ((PDFDict) kid).getValue(PDFBookmark.TYPE);
					typeObj = reader.resolveReference(typeObj);
					if (typeObj != null) {
						if ( ((PDFName) typeObj).getString().equalsIgnoreCase("Pages")) {
							tempNode = new PagesTreeNode();
						} else if ( ((PDFName) typeObj).getString().equalsIgnoreCase("Page")) {
							tempNode = new PDFPage();
							if (pageIndRefNos == null) {
								pageIndRefNos = new ArrayList();
							}
							if (indRef != null) {
								pageIndRefNos.add(indRef);
							}
						}
						tempNode.dict = (PDFDict) kid;
						node.addChild(tempNode);
					} else {
						PDFObject parent = ((PDFDict) kid).getValue(new PDFName("Kids"));
						if (!PDFNull.isNull(parent)) {
							tempNode = new PagesTreeNode();
							tempNode.dict = (PDFDict) kid;
							tempNode.originDoc = this;
							node.addChild(tempNode);
						}
					}
					if (tempNode instanceof FormFieldValue) {
						((FormFieldValue) tempNode).mode = READ_MODE;
						((FormFieldValue) tempNode).originDoc = this;
					}
					buildPageTree(tempNode);
				}
			}
		} catch (ClassCastException e) {
			throw new PDFBadFileException(ExceptionMessages.getString(PDFFilter.decodeString("")));
		}
	}
	
	/**
	 * Copies the pages in the specified range of the source PDF object to the end
	 * of this PDF document.
	 *  
	 * @param sourcePDF The PDF object from which the content is to be copied.
	 * @param sourcePageRange The pages of the source document to be copied.
	 * @return The result of inserting the pages.
	 * 
	 * @exception IOException
	 *                   If there is an I/O error when writing the document.
	 * @exception PDFException
	 *                   If an internal error occurs.
	 * @exception InsufficientPermissionsException
	 *                   If the document has security restrictions that prevent this operation.
	 */
	public synchronized int appendPagesFrom(PDF sourcePDF, PageRangeSettings sourcePageRange) throws IOException, PDFException,
			InsufficientPermissionsException {
		// mode 1: a new document is being created
		if (mode == 1 && pageTree == null)
			pageTree = new PageTree(this);
		int index = pageTree.getPageCount();
		// add all the pages at the end
		return insertPagesFrom(sourcePDF, sourcePageRange, index);
	}
	
	void setDefaultFont(PDFFont font) throws PDFException {
		if (font == null) {
			throw new PDFException(ExceptionMessages.getString(PageLayout.decodeString("")));
		}
		defaultFont = font;
	}
	
	public synchronized PDFPageMode getPageMode() {
		return pageModeValue;
	}
	
	void setFileNameHandler(DocumentEventHandler fileNameHandler) {
		metadata = fileNameHandler;
	}
	
	void drawImageOnPages(ImageSource imageSource, double x, double y, boolean doResizeX, boolean doResizeY, PageRangeSettings pageRange) throws IOException, PDFException, InsufficientPermissionsException {
		if (pageTree == null) {
			insertPage(getNewPdfPage()); 
		}
		double width = CoreUtils.convertFromPoints(measurementUnit, imageSource.width);
		double height = CoreUtils.convertFromPoints(measurementUnit, imageSource.height);
		drawImage(imageSource, x, y, width, height, pageRange, 0.0, doResizeX, doResizeY);
	}
	
	void drawShapeOnPage(double x, double y, double radius, boolean fillShape, boolean closeShape) throws IOException, PDFException, InsufficientPermissionsException {
		if (pageTree == null) {
			insertPage(getNewPdfPage());
		}
		// Set pageRange to the current page
		PageRangeSettings pageRange = new PageRangeSettings(Integer.toString(currentPage));
		drawShapeOnPages(x, y, radius, fillShape, closeShape, pageRange);
	}
	
	@Override
	public FormatKind getFormatKind() {
		return FormatKind.WYSIWYG;
	}
	
	void setPageReadHandler(PageReadCallback callback) {
		onPageReadHandler = callback;
	}
	
	/**
	 * Adds the page to the end of the page tree after checking the permissions
	 * of this document and of the page's source document.
	 */
	synchronized void insertPage(PDFPage pdfPage) throws PDFException, InsufficientPermissionsException, IOException {
		try {
			checkPermission(Operation.INSERT_PAGES);
		} catch (DocumentStudioException e) {
			throw new InsufficientPermissionsException(ExceptionMessages.getString(PDFFilter.decodeString("")) + 
					ExceptionMessages.getString(Operation.INSERT_PAGES.toString()), e);
		}
		if (pdfPage.originDoc != null && pdfPage.originDoc != this) {
			try {
				pdfPage.originDoc.checkPermission(Operation.EXTRACT_PAGES);
				pdfPage.destineDoc = this;
			} catch (DocumentStudioException e) {
				throw new InsufficientPermissionsException(ExceptionMessages.getString(PageLayout.decodeString("")) +
						ExceptionMessages.getString(Operation.EXTRACT_PAGES.toString()), e);
			}
		}
		if(pdfPage == null)
			return;
		// If needed instantiate a pageTree
		if(pageTree == null)
			pageTree = new PageTree(this);
		// mode 1: a new document is being created
		if(mode == 1) {
			// just add this page right away
			pageTree.insert(pdfPage);
		} else if (mode == READ_MODE) { 
			if( pageTree.getPageCount() == 0) {
				pageTree = new PageTree(this);
				pageTree.insert(pdfPage);
			} else // add to end
				pageTree.insert(pageTree.getPageCount()+1, pdfPage);
		}
		if (bookmarkSettings != null && pdfPage.cph == null) {
			pdfPage.cph = bookmarkSettings;
		}
	}
	
	void writeTextOnPages(String text, PDFFont font, double xCoor, double yCoor, PageRangeSettings pageRange) throws PDFException, IOException, InsufficientPermissionsException  {
		int pageNumber = 1;
		Vector pages = getPages(pageRange);
		if (pages == null || pages.isEmpty())
			return;
		if (font == null)
			throw new PDFException(ExceptionMessages.getString(PDFFilter.decodeString("")));
		
		int pageCount = pages.size();					
		Iterator iterator = pages.iterator();
		int temIndex = 0;
		int [] pageNumbers = new int[pageCount];
		while(iterator.hasNext()) {
			pageNumbers[temIndex] =  ((Integer) iterator.next()).intValue();
			temIndex++;
		}
		
		iterator = null;
		int indices = 0;
		double tempYCoor;
		PDFPage tempPage;
		PDFBrush pageBrush = null;

		while(indices < pageCount) {
			pageNumber = pageNumbers[indices];
			if (pageTree == null)
				throw new PDFException(ExceptionMessages.getString(PageLayout.decodeString("")));
			tempPage = pageTree.getPage(pageNumber);
			tempYCoor = yCoor;
			double textBottom = tempYCoor + CoreUtils.convertFromPoints(measurementUnit, font.getHeight());
			// Text would start below the usable page area: continue on a new page
			if ( textBottom >= CoreUtils.convertFromPoints(measurementUnit, tempPage.pageHeight - (tempPage.pageTopMargin + 
					tempPage.pageCropTop + tempPage.pageHeaderHeight + tempPage.pageBottomMargin + tempPage.pageFooterHeight + tempPage.pageCropBottom))) {
				for (int k=indices; k<pageCount; k++) {
					pageNumbers[k] = pageNumbers[k] + 1;
				}
				tempPage = getNewPdfPage(tempPage);	
				tempYCoor = 0;
				pageTree.insert(pageNumber+1, tempPage);
				currentPage = pageNumber + 1;
				pageNumber++;
			}	
			PDFRect rect = new PDFRect(xCoor, tempYCoor, tempPage.pageWidth, tempPage.pageHeight);
			rect = tempPage.updatePageSettings(rect, measurementUnit);
			TextFormat tempFormat = tempPage.getTextFormat();
			PDFPen pagePen = tempPage.pen;
			tempPage.pen = pen != null ? (PDFPen)pen.clone() : new PDFPen();
			pageBrush = tempPage.brush;
			tempPage.brush = brush != null ? (PDFBrush)brush.clone() : new PDFBrush();	

			if (isWrapping()) {
				double blockQuoteStartY = 0;
				String temstr = text;
				int pagesUsed = 1;
				boolean firstPass = true;
				while (temstr != "") {
					tempPage.writeText(temstr, rect, font, tempFormat, measurementUnit, true);
					temstr = tempPage.wrapText(temstr, rect, blockQuoteStartY, font, measurementUnit, tempFormat);
					if (firstPass) {
						// only the first part is written at the given location;
						// continued text starts from the top of the page
						rect = new PDFRect(xCoor, 0, tempPage.pageWidth, tempPage.pageHeight);
						rect = tempPage.updatePageSettings(rect, measurementUnit);
					}
					firstPass = false;
					if (temstr != "") {
						for (int k=indices; k<pageCount; k++) {
							pageNumbers[k] = pageNumbers[k] + 1;
						}
						pagesUsed++;
						tempPage = getNewPdfPage(tempPage);
						pageTree.insert(pageNumber+1, tempPage);
						currentPage = pageNumber + 1;
						pageNumber++;
					}
				}
			} else {
				tempPage.writeText(text, rect, font, tempFormat, measurementUnit, true);
			}
			tempPage.brush = pageBrush;
			tempPage.pen = pagePen;
			indices++;
		}
	}
	
	
	@Override
	public void save(String saveAsCopyOfFile, String contractName)
			throws DocumentStudioException, IOException {
		String fileName = saveAsCopyOfFile + File.separatorChar + contractName + PDFFilter.decodeString("") + "pdf";
		if (!documentListeners.isEmpty()) {
			Iterator it = documentListeners.iterator();
			DocumentListener listener = null;
			while (it.hasNext()) {
				listener = (DocumentListener) it.next();
				if (listener != null) {
					NeedFileNameEvent evt = new NeedFileNameEvent(this,
							fileName, getMIMEType());
					listener.needFileName(evt);
					String name = evt.getFileName();
					if (CoreUtils.isEmptyString(name)) {
						continue;
					}
					fileName = name;
					break;
				}
			}
		}
		save(fileName);
	}
	
	void drawTextBox(String text, double x, double y, double width) throws IOException, PDFException, InsufficientPermissionsException {
		if (pageTree == null) {
			insertPage(getNewPdfPage());
		}
		// Set pageRange to the current page
		PageRangeSettings pageRange = new PageRangeSettings(Integer.toString(currentPage));
		drawTextBoxOnPages(text, x, y, width, pageRange);
	}
	
	synchronized PDFBookmark addBookmarkForRect(String title, PDFBookmark parentBookmark,
			int intPageNo, PDFRect rect) 
			throws PDFException, IOException, InsufficientPermissionsException {
		return addBookmark(title, parentBookmark, intPageNo, rect.x, rect.height, rect.width, rect.y);
	}
	
}
