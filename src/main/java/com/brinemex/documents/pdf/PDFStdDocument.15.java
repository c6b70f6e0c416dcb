package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.DocumentListener;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.FileCorruptException;
import com.brinemex.documents.FileInfo;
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
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

class PDFStdDocument implements IDocument, Usable, Serializable {

	static final String TRIAL_NAME = "Acme PDF Toolkit Java Trial";
	private static final String PRODUCT_NAME = "Acme PDF Toolkit Java 2021 R1";
	static final String STARDOCS_TRIAL_NAME = "Acme CloudDocs Trial";

	protected PDFCatalog catalog;
	protected PageTree pageTree;

	protected int mode;
	protected int currentPage;
	protected List actionList;
	protected Hashtable objMaps; 
	protected long bytesWritten;
	protected PDFReader reader;
	protected PDFWriter writer;
	private boolean initialized;
	protected PDFDict addnDict;
	protected ArrayList unknownObjOffset;
	protected List newOpenActionList;
	private PDFDocumentInfo documentInfo;
	protected long[] offset;
	private boolean dirty;
	private boolean readOnly;
	private boolean encryptionPending;
	private boolean encrypted;
	private PDFFont currentFont;
	protected PDFFont defaultFont;
	protected PDFPen pen;
	protected PDFBrush brush;
	ArrayList pendingPages;
	protected PDFDict infoDict;
	protected int mergeFlags;
	protected ArrayList transparentObjs;
	protected List pdfDocumentChangeHandlerList;
	protected MeasurementUnit measurementUnit;
	PDFFormFieldFontInfo formFieldFontInfo;
	protected ArrayList<DocumentListener> documentListeners;
	static final int READ_MODE = 2;
	PageCreationListener pageCreationListener;

	String fileName;
	String trialName = "Acme PDF Toolkit Java Trial";
	private boolean linearized;
	private DocumentEventHandler metadata;
	PDFDocumentLicense pdfDocumentLicense;
	protected ArrayList<PDFNeedSplitFileNameListener> needSplitFileNameListeners;
	volatile boolean closing;

	/**
	 * Loads the document at the given path and merges its pages into this
	 * document using the given merge flags (1 to 31).
	 * 
	 * @return number of merged pages, 0 if the path is null or empty
	 */
	int insertDocument(String path, int flags) throws IOException,
			FormatNotSupportedException, InsufficientPermissionsException,
			DocumentStudioException {
		try {
			checkPermission(Operation.INSERT_PAGES);
		} catch (DocumentStudioException ex) {
			throw new InsufficientPermissionsException(ExceptionMessages
					.getString(PageLayout.decode(""))
					+ ExceptionMessages
							.getString(Operation.INSERT_PAGES.toString()), ex);
		}
		if (path != null && !path.equals("")) {
			if (flags >= 1 && flags <= 31) {
				mergeFlags = flags;
				PDF doc = new PDF();
				doc.documentListeners = documentListeners;
				doc.loadDocument(path, "");
				registerDocToDispose(doc);
				return mergeDocument(doc);
			}
			throw new PDFException(ExceptionMessages.getString(PDFFilter.decode(""))
					+ 31);
		}
		return 0;
	}

	/**
	 * Reads the catalog dictionary of a loaded document. When the root is not
	 * a dictionary the cross reference table is rebuilt once and the read is
	 * retried.
	 */
	protected void readCatalog() throws IOException, PDFException {
		if (mode != 2) {
			return;
		}
		if (reader.rootObject == null) {
			throw new PDFBadFileException(ExceptionMessages.getString(PageLayout.decode("")));
		}
		if (reader.rootObject instanceof PDFIndirectReference) {
			int objNumber = ((PDFIndirectReference) reader.rootObject).objNumber;
			reader.rootObject = reader.readObject(objNumber);
		}
		if (reader.rootObject instanceof PDFDict) {
			catalog = new PDFCatalog((PDFDict) reader.rootObject);
		} else {
			if (reader.xrefTable != null && reader.xrefTable.isXRefTableReConstructed) {
				throw new PDFBadFileException(ExceptionMessages.getString(PDFFilter.decode("")));
			}
			reader.reconstructXRefTable();
			reader.rootObject = reader.recoveredRoot;
			readCatalog();
		}
	}

	private void writeTransparentObjects() throws PDFException, IOException {
		if (transparentObjs != null) {
			for (int i = 0; i < transparentObjs.size(); i++) {
				TransparencyState alpha = (TransparencyState) transparentObjs
						.get(i);
				alpha.write(this);
			}
		}
	}

	/** Writes the text on the current page, creating a page if there is none. */
	void drawText(String text, PDFFont font, double x, double y, double size)
			throws IOException, PDFException,
			InsufficientPermissionsException {
		if (pageTree == null) {
			insertPage(getNewPdfPage());
		}
		writeTextOnPages(text, font, x, y, size, new PageRangeSettings(
				Integer.toString(currentPage)));
	}

	/**
	 * This method checks reads page count value from Catalog level. If valid
	 * values exist, it will returns the same. If not it will returns -1, which
	 * means this methods fails. Or ever we found malformed pdf file, we will
	 * thrown PDFBadFileException.
	 * 
	 * @return page count value from catalog level, -1 if not valid.
	 * @throws PDFException
	 * @throws IOException
	 */
	private int getPageCount2() throws PDFException, IOException {
		int results = -1;
		PDFObject tempObj = catalog.getDict().getValue(
				new PDFName("Pages"));
		if (tempObj == null) {
			return results;
		}
		tempObj = reader.resolveReference(tempObj);
		if (tempObj instanceof PDFDict) {
			PDFDict pagesDict = (PDFDict) tempObj;
			tempObj = pagesDict.getValue(new PDFName("Count"));
			if (tempObj != null && tempObj instanceof PDFNumber) {
				results = ((PDFNumber) tempObj).getInt();
			}
		} else {
			throw new PDFBadFileException(ExceptionMessages
					.getString(PageLayout.decode("")));
		}
		return results;
	}

	/**
	 * Inserts pages of another document into this document.
	 * 
	 * @param doc
	 *            Source PDF document
	 * @param range
	 *            pages of the source document to insert
	 * @param insertAt
	 *            position where this page should be inserted. Should between 0
	 *            and total page count of this doc.
	 * @return number of inserted pages
	 * @throws IOException
	 * @throws PDFException
	 * @throws InsufficientPermissionsException
	 */
	synchronized int insertPagesFrom(PDF doc, PageRangeSettings range,
			int insertAt) throws IOException, PDFException,
			InsufficientPermissionsException {
		try {
			checkPermission(Operation.INSERT_PAGES);
		} catch (DocumentStudioException ex) {
			throw new InsufficientPermissionsException(ExceptionMessages
					.getString(PDFFilter.decode(""))
					+ ExceptionMessages
							.getString(Operation.INSERT_PAGES.toString()), ex);
		}
		try {
			doc.checkPermission(Operation.EXTRACT_PAGES);
		} catch (DocumentStudioException ex) {
			throw new InsufficientPermissionsException(ExceptionMessages
					.getString(PageLayout.decode(""))
					+ ExceptionMessages.getString(Operation.EXTRACT_PAGES
							.toString()), ex);
		}
		Vector pagesToInsert = doc.getPages(range, true);
		if (pagesToInsert == null || pagesToInsert.isEmpty()) {
			return 0;
		}
		if (mode == 1) {
			if (pageTree == null) {
				pageTree = new PageTree(this);
			}
		}

		int pageCount = pageTree.getCount();

		if (insertAt > pageCount || insertAt < 0) {
			throw new PDFException(
					ExceptionMessages.getString(PDFFilter.decode("")));
		}
		if (doc.documentListeners != null && doc.documentListeners.isEmpty()) {
			doc.documentListeners = documentListeners;
		}
		boolean withAnnots = (mergeFlags & 8) == 8;
		boolean withoutWidgets = (mergeFlags & 0x10) == 16;
		boolean withOnlyWidgets = (mergeFlags & 1) == 1;
		PDFName subtype = new PDFName("Widget");

		PDFName nullIndRef = new PDFName("");
		PDFName actMember = new PDFName("");
		for (Iterator pages = pagesToInsert.iterator(); pages.hasNext();) {
			FormFieldValue tempPageObject = (FormFieldValue) doc
					.getPageObject(((Integer) pages.next()).intValue()).clone();
			tempPageObject.destineDoc = this;
			
			if (!withAnnots) {
				tempPageObject.dict.map.remove(nullIndRef);
			}
			
			int annotsSize;
			if ( (tempPageObject.rAnnotList!=null)
					&& (tempPageObject.rAnnotList.size()!=0) 
					&& ( (!withoutWidgets) || (!withOnlyWidgets) ) ){
				// move the annotations selected by the merge flags into importedAnnotList

				PDFObject annotWrkCanvas = null;
				PDFDict annotWrkCanvas2 = null;
				
				annotsSize = tempPageObject.rAnnotList.size();
				for(int i=0; i<annotsSize; i++){
					if(tempPageObject.importedAnnotList == null) {
						tempPageObject.importedAnnotList = new ArrayList<>();
					}
					annotWrkCanvas = tempPageObject.originDoc.reader.resolveReference(
							(PDFObject)tempPageObject.rAnnotList.get(i));
					
					if (annotWrkCanvas instanceof PDFDict) {
						annotWrkCanvas2 = (PDFDict) annotWrkCanvas;
	
						if (annotWrkCanvas2.map.containsValue(subtype)) {
							if(withoutWidgets) {
								// widget annotations are skipped
							} else {
								annotWrkCanvas2.map.remove(nullIndRef);
								tempPageObject.importedAnnotList.add(annotWrkCanvas2);
								tempPageObject.rAnnotList.remove(i);
								i--;
								annotsSize--;
							}
										
						} 
						else {
							if (withOnlyWidgets) {
								// other annotations are skipped
							} else {
								annotWrkCanvas2.map.remove(actMember);
								tempPageObject.importedAnnotList.add(annotWrkCanvas2);
								tempPageObject.rAnnotList.remove(i);
								i--;
								annotsSize--;
							}
						}
					} else { 
						// ignore objects
					}	
					
				}
			}

			if (tempPageObject.originDoc == null) {
				tempPageObject.originDoc = doc;
			}
			if (objMaps.containsKey(doc) == false) {
				objMaps.put(doc, new Hashtable());
			}
			if (mode == 1) {
				pageTree.insert(tempPageObject);
			} else if (mode == 2) {
				pageTree.insert(++insertAt, tempPageObject);
			}
		}
		return pagesToInsert.size();
	}

	/**
	 * Writes the text on each page of the range with the default font. When
	 * the text does not fit, a new page is inserted after the page and the
	 * rest is written there.
	 */
	void writeTextWrapped(String text, double x, double y, int width,
			PageRangeSettings range) throws PDFException, IOException,
			InsufficientPermissionsException {

		int i = 1;
		PDFFont font;
		Vector selectedPages = getPages(range);
		if (selectedPages == null || selectedPages.isEmpty()) {
			return;
		}

		PDFPen refPen = null;
		PDFBrush refBrush = null;
		int index, size = selectedPages.size();

		int[] pages = new int[size];

		index = 0;
		for (Iterator pageIterator = selectedPages.iterator(); pageIterator
				.hasNext();) {
			pages[index] = ((Integer) pageIterator.next()).intValue();
			index++;
		}

		for (index = 0; index < size; index++) {
			i = pages[index]; // Setting page number/index
			if (pageTree == null) {
				throw new PDFException(ExceptionMessages.getString(PageLayout.decode("")));
			}
			PDFPage page = pageTree.getPage(i);

			font = defaultFont;
			if (font == null) {
				font = defaultFont = PDFFont.create("Arial",
						10, 0);
			}
			double top = y;
			
			double temp2 = CoreUtils.convertFromPoints(measurementUnit,
					font.getHeight());
			double pageHeight = page.pageHeight;
			double pageTopMargin = page.pageTopMargin;
			double pageBottomMargin = page.pageBottomMargin;
			double pageHeaderHeight = page.pageHeaderHeight;
			double pageFooterHeight = page.pageFooterHeight;
			double pageCropBottom = page.pageCropBottom;
			double pageCropTop = page.pageCropTop;

			double temp3 = CoreUtils.convertFromPoints(measurementUnit,
					pageHeight - (pageTopMargin + pageCropTop
							+ pageHeaderHeight + pageBottomMargin
							+ pageFooterHeight + pageCropBottom));
			if (top + temp2 >= temp3) {

				for (int j = index; j < size; j++) {
					pages[j]++;
				}
				page = getNewPdfPage(page);
				top = 0;
				pageTree.insert(i + 1, page);
				currentPage = ++i;
			}

			PDFRect bounds = new PDFRect(x, top, page.pageWidth, page.pageHeight);
			bounds = page.updatePageSettings(bounds, measurementUnit);
			TextFormat format = (TextFormat) page.getTextFormat().clone();
			format.setAlignment(width);

			refPen = page.pen;
			page.pen = pen != null ? (PDFPen) pen.clone()
					: new PDFPen();
			refBrush = page.brush;
			page.brush = brush != null ? (PDFBrush) brush.clone()
					: new PDFBrush();

			if (!isWrapping()) {
				page.writeText(text, bounds, font, format, measurementUnit,
						true);
			} else {

				String output = text;
				boolean isAppend = true;
				int pageCount = 1;
				boolean isFirst = true;

				while (output != "") {
					page.writeText(output, bounds, font, format,
							measurementUnit, isAppend);
					output = page.wrapText(output, bounds, 0, font,
							measurementUnit, format);
					
					// after the first write the text continues from the top
					if (isFirst) {
						bounds = new PDFRect(x, 0, page.pageWidth,
								page.pageHeight);
						bounds = page.updatePageSettings(bounds,
								measurementUnit);
					}
					isFirst = false;
					if (output != "") {
						for (int j = index; j < size; j++) {
							pages[j]++;
						}
						pageCount++;
						page = getNewPdfPage(page);
						pageTree.insert(i + 1, page);
						currentPage = ++i;
					}
				}
			}
			page.brush = refBrush;
			page.pen = refPen;
		}
	}

	void drawImageInRect(ImageSource img, PDFRect destRect,
			PageRangeSettings range) throws IOException,
			PDFException, InsufficientPermissionsException {
		drawImage(img, destRect.x, destRect.y, destRect.width, destRect.height,
				range, img.rotation);

	}

	/** Draws on the current page, creating a page if there is none. */
	synchronized void drawShape(double x1, double y1, double x2, double y2,
			double x3, double y3, double x4, double y4, boolean isFill,
			boolean isStrike) throws IOException, PDFException,
			InsufficientPermissionsException {
		if (pageTree == null) {
			insertPage(getNewPdfPage());
		}
		drawBezierCurves(x1, y1, x2, y2, x3, y3, x4, y4, isFill, isStrike,
				new PageRangeSettings(Integer.toString(currentPage)));

	}

	/**
	 * Writes the queued action dictionaries and addnDict.
	 * 
	 * @throws IOException
	 * @throws PDFException
	 */
	protected void writeAction() throws IOException, PDFException {
		int objNum;
		PDFDict action;

		if (actionList != null) {
			for (int i = 0, size = actionList.size(); i < size; i++) {
				action = (PDFDict) actionList.get(i);
				objNum = action.getObjectNumber();
				offset[objNum] = bytesWritten;
				bytesWritten += writer.writeIndirectObject(action);
			}
		}
		if (addnDict != null) {
			objNum = addnDict.getObjectNumber();
			offset[objNum] = bytesWritten;
			bytesWritten += writer.writeIndirectObject(addnDict);
		}
	}

	private void notifyLoaded() throws PDFException, IOException {
		if (pdfDocumentChangeHandlerList != null) {
			for (int i = 0, size = pdfDocumentChangeHandlerList.size(); i < size; i++) {
				LifecycleListener lf = (LifecycleListener) pdfDocumentChangeHandlerList
						.get(i);
				if (lf != null) {
					lf.onLoad();
				}
			}
		}
	}
	
	
	protected void writeDocInfo() throws IOException, PDFException {
		int objNum = infoDict.getObjectNumber();
		offset[objNum] = bytesWritten;
		bytesWritten += writer.writeIndirectObject(infoDict);
	}

	/**
	 * Adds the page number to the pending pages list.
	 * 
	 * @param pageNumber
	 */

	synchronized void addInteger(int pageNumber) {
		if (pendingPages == null) {
			pendingPages = new ArrayList();
		}
		pendingPages.add(new PDFInteger(pageNumber));
	}

	/*
	 * Queues an action to be performed when the document is opened.
	 */
	synchronized void addOpenAction(PDFGotoAction action) throws IOException,
			PDFException, InsufficientPermissionsException {
		try{
			checkPermission(Operation.MODIFY_CONTENTS);
		}catch (IncorrectPasswordException ex) {
			throw new InsufficientPermissionsException(ExceptionMessages
 				.getString(PDFFilter.decode(""))
 				+ ExceptionMessages
 						.getString(Operation.MODIFY_CONTENTS.toString()), ex);
		}
		if (newOpenActionList == null)
			newOpenActionList = new ArrayList();
		newOpenActionList.add(action);

	}

	void writeTextAt(String text, PDFPoint location, double width,
			PageRangeSettings range) throws IOException, PDFException,
			InsufficientPermissionsException {
		writeTextToPages(text, location.x, location.y, width, range);

	}

	/** Writes the text on the current page, creating a page if there is none. */
	void drawTextLines(String text, double x, double y, int numLines)
			throws PDFException, IOException,
			InsufficientPermissionsException {
		if (pageTree == null) {
			insertPage(getNewPdfPage());
		}
		writeTextWrapped(text, x, y, numLines, new PageRangeSettings(
				Integer.toString(currentPage)));
	}

	void drawImageFromFile(String imgPath, PDFRect destRect, double borderWidth,
			PageRangeSettings range) throws IOException,
			PDFException, InsufficientPermissionsException {
		if (imgPath != null && !imgPath.equals("")) {
			ImageSource img = ImageSource.create(imgPath);
			drawImage(img, destRect.x, destRect.y, destRect.width,
					destRect.height, range, borderWidth);
		} else
			throw new PDFException(ExceptionMessages.getString(PageLayout.decode("")));

	}

	/**
	 * Copies the resource entries of the source dictionary that the
	 * destination dictionary lacks, skipping ProcSet.
	 * 
	 * @throws PDFException
	 * @throws IOException
	 */

	protected void mergeResources(PDFDict srcContent, PDFDict destContent,
			PDF src) throws IOException, PDFException {
		Map srcContentMap = srcContent.getMap();
		Map destContentMap = destContent.getMap();
		PDFName name, key;
		PDFDict content1, content2;

		for (Iterator i = srcContentMap.keySet().iterator(); i.hasNext();) {
			key = (PDFName) i.next();
			if (key.getString().equals("ProcSet")) {
				continue;
			}
			content1 = (PDFDict) src.reader
					.resolveReference((PDFObject) srcContentMap.get(key));
			if (destContentMap.containsKey(key)) {
				content2 = (PDFDict) (reader
						.resolveReference((PDFObject) destContentMap.get(key)));
				for (Iterator j = (content1.getMap()).keySet().iterator(); j
						.hasNext();) {
					name = (PDFName) j.next();
					if (!(content2.getMap()).containsKey(name)) {
						(content2.getMap()).put(name, (content1.getMap())
								.get(name));
					}
				}
			} else {
				destContentMap.put(key, content1);
			}
		}
	}
	
	/**
	 * Reads the file information of the given file.
	 * @return fileInformation, null if the path is null
	 */
	@Override
	public FileInfo getFileInfo(String sourceFilePath, String password)
			throws FileCorruptException, DocumentStudioException, IOException { 
		if(sourceFilePath == null) {
			return null;
		}
		
		PDFReader reader = PDFReader.fileReader(sourceFilePath);
		FileInfo info = null;
		PDF instance = new PDF();
		info = ((PDFStdDocument) instance).loadFile(reader, password, false, sourceFilePath, null);
		return info;
	}
	
	public PDFNeedSplitFileNameListener[] getNeedSplitFileNameListeners() {
		if(needSplitFileNameListeners == null)
			return null;
		PDFNeedSplitFileNameListener[] ans = new PDFNeedSplitFileNameListener[needSplitFileNameListeners
				.size()];
		return needSplitFileNameListeners.toArray(ans);
	}

	synchronized void setLineJoin(int lineJoin) {
		if (pen == null)
			pen = new PDFPen();
		pen.joinStyle = lineJoin;
	}

	// Shrinks the font until the text fits the width; the size never drops below 4.
	private void fitFontToWidth(String text, PDFFont font, double fieldWidth,
			double initialFontSize) throws IOException, PDFException {
		double fontSize = initialFontSize;
		font.setSize((int) fontSize);
		double textWidth = font.getWidth(text, MeasurementUnit.POINTS);
		while (textWidth > fieldWidth) {
			fontSize -= 1.0;
			font.setSize((int) fontSize);
			textWidth = font.getWidth(text, MeasurementUnit.POINTS);
		}
		while (font.getSize() > initialFontSize) {
			fontSize -= 1.0;
			font.setSize((int) fontSize);
		}
		if (fontSize < 4.0) {
			fontSize = 4.0;
		}
		font.setSize((int) fontSize);
	}

	/**
	 * Writes the text inside the rectangle on each page of the range. When
	 * wrapping is on and the text goes beyond the page, a new page is
	 * inserted after that page and the remaining text is written there.
	 * 
	 * @param text
	 *            text to be added to the page
	 * @param font
	 *            font settings applied for writing text
	 * @param destRect
	 *            rectangle within which the text is written
	 * @param alignment
	 *            text alignment
	 * @param range
	 *            list of pages to which the text should be written
	 * @throws IOException
	 *             underlying stream's error
	 * @throws PDFException
	 *             font is null or bad document
	 * @throws InsufficientPermissionsException
	 */
	void drawTextInRect(String text, PDFFont font, PDFRect destRect,
			int alignment, PageRangeSettings range) throws IOException,
			PDFException, InsufficientPermissionsException {

		int i = 1; // Page index
		Vector selectedPages = getPages(range);

		if (selectedPages == null || selectedPages.isEmpty()) {
			return;
		}
		if (font == null) {
			throw new PDFException(ExceptionMessages.getString(PDFFilter.decode("")));
		}
		PDFPen refPen = null;
		PDFBrush refBrush = null;
		int index, size = selectedPages.size();
		/*
		 * As page number should not disturb while appending page we need to
		 * save page numbers in integer array
		 */
		int[] pages = new int[size];

		index = 0;
		for (Iterator pageIterator = selectedPages.iterator(); pageIterator
				.hasNext();) {
			pages[index] = ((Integer) pageIterator.next()).intValue();
			index++;
		}
		double yValue = destRect.y;

		for (index = 0; index < size; index++) {
			i = pages[index];
			PDFPage page = pageTree.getPage(i);
			destRect.y = yValue;

			double destRectHeight = CoreUtils.convertFromPoints(
					measurementUnit, font.getHeight());
			double pageHeight = page.pageHeight;
			double pageTopMargin = page.pageTopMargin;
			double pageBottomMargin = page.pageBottomMargin;
			double pageHeaderHeight = page.pageHeaderHeight;
			double pageFooterHeight = page.pageFooterHeight;
			double pageCropBottom = page.pageCropBottom;
			double pageCropTop = page.pageCropTop;

			double temp3 = CoreUtils.convertFromPoints(measurementUnit,
					pageHeight - (pageTopMargin + pageCropTop
							+ pageHeaderHeight + pageBottomMargin
							+ pageFooterHeight + pageCropBottom));
			// Appending page if text exceeds page
			if ((destRect.y + destRectHeight) >= temp3) {
				for (int j = index; j < size; j++) {
					pages[j]++;
				}
				page = getNewPdfPage(page);
				destRect.y = 0;
				pageTree.insert(i + 1, page);
				currentPage = ++i;
			}

			PDFRect bounds = new PDFRect(destRect.x, destRect.y,
					destRect.width, destRect.height);
			bounds = page.updatePageSettings(bounds, measurementUnit);
			TextFormat format = (TextFormat) page.getTextFormat().clone();
			format.setAlignment(alignment);

			refPen = page.pen;
			page.pen = (pen != null) ? (PDFPen) pen.clone() : new PDFPen();
			refBrush = page.brush;
			page.brush = (brush != null) ? (PDFBrush) brush.clone()
					: new PDFBrush();

			if (!isWrapping()) {
				page.writeText(text, bounds, font, format, measurementUnit, true);
			} else {
				String output = text;
				boolean isAppend = true;
				int line =1;
				while (output != "") {
					boolean isTrue = true;
					page.writeText(output, bounds, font, format,
							measurementUnit, isAppend);
					output = page.wrapText(output, bounds, format
							.getFirstLinePosition(), font, measurementUnit, format);
					if (isTrue) {
						format.setFirstLinePosition(0);
					}
					isTrue = false;
					// Appending page if unwritten text exists
					if (output != "") {
						for (int j = index; j < size; j++) {
							pages[j]++;
						}
						page = getNewPdfPage(page);
						pageTree.insert(i + 1, page);
						currentPage = ++i;
						line++;
					}
				}

			}
			page.brush = refBrush;
			page.pen = refPen;
		}
	}

	synchronized void releasePageObjects(PageRangeSettings range)
			throws PDFException {
		Vector pageObjects = getPageObjects(range);
		for (int i = 0, size = pageObjects.size(); i < size; i++) {
			((FormFieldValue) pageObjects.get(i)).release();
		}
	}
	
	/**
	 * Appends the pages of the specified file to this document.
	 * 
	 * @param fileName
	 *            file path of the document to be appended
	 * @throws IOException
	 *             if underlying stream gives problem
	 * @throws DocumentStudioException
	 * @throws InsufficientPermissionsException
	 */
	synchronized int appendDocument(String fileName, PageRangeSettings range)
			throws IOException, DocumentStudioException,
			InsufficientPermissionsException {
		return exportPages(fileName, range, "", false);
	}

	synchronized void removePageLabels() {
		if (catalog != null && catalog.dict != null) {
			catalog.dict.map.remove(new PDFName(
					"PageLabels"));
		}
	}

	/** Writes the text on the current page, creating a page if there is none. */
	void drawTextBlock(String text, PDFFont font, PDFRect destRect, int alignment)
			throws IOException, PDFException,
			InsufficientPermissionsException {
		if (pageTree == null) {
			insertPage(getNewPdfPage());
		}
		drawTextInRect(text, font, destRect, alignment, new PageRangeSettings(
				Integer.toString(currentPage)));
	}

	synchronized void drawRectText(PDFRect r, double padding, double border)
			throws IOException, PDFException,
			InsufficientPermissionsException {
		if (pageTree == null) {
			insertPage(getNewPdfPage());
		}
		drawRectangle(r, padding, border, new PageRangeSettings(Integer
				.toString(currentPage)));

	}

	@Override
	public boolean isLoaded() {
		return linearized;
	}

	/**
	 * Records the current write position as the offset of the given object.
	 * Object numbers beyond the offset array are kept in unknownObjOffset.
	 * 
	 * @param objNum
	 * @throws IOException
	 */
	void markObjectOffset(int objNum) throws IOException {
		if (objNum < offset.length) {
			offset[objNum] = bytesWritten;
		} else {
			if (unknownObjOffset == null) {
				unknownObjOffset = new ArrayList();
			}
			int gap = objNum - offset.length + 1;
			while (unknownObjOffset.size() < gap) {
				unknownObjOffset.add(new PDFLong(0L));
			}
			unknownObjOffset.set(objNum - offset.length, new PDFLong(
					bytesWritten));
		}
	}
	
	/**
	 * Returns the MIME types for the given file extension, or null if the
	 * extension is not "pdf".
	 */
	@Override
	public String[] getMIMETypesForFileExtension(String fileExtension) {

		if (fileExtension.toLowerCase().equals("pdf")) {
			return PDF.MIME_TYPES;
		}
		return null;
	}

}
