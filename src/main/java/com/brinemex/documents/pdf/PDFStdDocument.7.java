package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.IPage;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.DocumentInfo;
import com.brinemex.documents.DocumentListener;
import com.brinemex.documents.EncoderSettings;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.FormatNotSupportedException;
import com.brinemex.documents.IDocument;
import com.brinemex.documents.IncorrectPasswordException;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.PageLayout;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.Preferences;
import com.brinemex.documents.enums.Operation;
import com.brinemex.documents.pdf.filters.PDFFilter;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;
import com.brinemex.documents.word.DOMBuilder;

import java.awt.Color;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PDFStdDocument implements IDocument, Usable, Serializable {
	protected List actionList;
	protected PDFBrush brush;
	protected PDFBookmarkTree bookmarkTree;
	protected PDFCatalog catalog;
	private HashMap<String, Object> attributes;
	private PDFFont currentFont;
	protected int currentPage;
	protected long[] offset;
	protected PDFDict addnDict;
	protected ArrayList acroFormsToMerge;
	private PDFDocumentInfo documentInfo;
	protected int objectRun;
	protected int mergeFlags;
	ArrayList pendingPages;
	protected PageTree pageTree;
	HashMap<String,PDFFormFieldFontInfo> formFieldFonts;
	protected PDFPen pen;
	private Preferences preferences;
	private EncoderSettings encoderSettings;
	protected boolean isBookmarksRead;
	protected boolean isNamesTreeRead;
	protected Hashtable namedDestinations;
	PDFFormFieldFontInfo formFieldFontInfo;
	private boolean initialized;
	private boolean dirty;
	private boolean encryptionPending;
	private boolean readOnly;
	private boolean encrypted;
	private RenameFieldListener metadata;
	boolean compressed;
	PageCreationListener pageCreationListener;
	private boolean linearized;
	protected long bytesWritten;
	protected PDFWriter writer;
	protected ArrayList<DocumentListener> documentListeners;
	protected ArrayList<PDFNeedSplitFileNameListener> needSplitFileNameListeners;

	protected PDFReader reader;
	protected int mode;
	protected PDFPageMode pageModeValue;
	protected MeasurementUnit measurementUnit;
	protected List newOpenActionList;
	protected List pdfDocumentChangeHandlerList;
	volatile boolean closing;
	String fileName;
	private static final String versionString = "Examplesoft Document Studio Java 2021 R1";
	static final String starDocsTrialText = "Examplesoft StarDocs Trial";
	String trialText = "Examplesoft Document Studio Java Trial";
	CustomPlaceHolderHandler bookmarkSettings;
	volatile boolean fullPermissionGranted;

	public PDFStdDocument() {
		mergeFlags = 0;
		acroFormsToMerge = null;
		initialized = false;
		readOnly = false;
		compressed = true;
		writer = null;
		reader = null;
		mode = 0;
		documentListeners = new ArrayList<>();
		needSplitFileNameListeners = new ArrayList<>();
		formFieldFontInfo = null;
		this.attributes = new HashMap<>();
		this.fileName = "";
		this.preferences = new PDFPreferences();
		this.encoderSettings = new PDFEncoderSettings();
		formFieldFonts = new HashMap<>();
		resetDocument();
	}

	int insertPagesFromFile(String filePath) throws IOException, FormatNotSupportedException,
			InsufficientPermissionsException, DocumentStudioException {
		try {
			checkPermission(Operation.INSERT_PAGES);
		} catch (DocumentStudioException exception) {
			throw new InsufficientPermissionsException(ExceptionMessages.getString(PDFFilter.decodeString(""))
					+ ExceptionMessages.getString(Operation.INSERT_PAGES.toString()), exception);
		}
		if (filePath != null && !filePath.equals("")) {
			PDF source = new PDF();
			source.documentListeners = documentListeners;
			source.loadDocument(filePath, "");
			prepareSourceDocument(source);
			return appendDocument(source);
		}
		return 0;
	}

	/**
	 * Builds the catalog dictionary, chaining the open actions and linking the
	 * page tree, additional actions and outlines.
	 */
	protected void setCatalog() throws IOException, PDFException {
		if (catalog == null) {
			catalog = new PDFCatalog(new PDFDict(new HashMap<>()));
		}
		Map catalogMap = catalog.dict.getMap();
		catalogMap.put(new PDFName("Type"), new PDFName("Catalog"));
		if (pageTree != null) {
			catalogMap.put(new PDFName("Pages"),
					new PDFIndirectReference(pageTree.getRoot().getDict().getObjectNumber(), 0));
		}
		if (!initialized && catalog.dict.entries.containsKey(new PDFName("OpenAction")) && actionList != null) {
			PDFObject openAction = (PDFObject) catalog.dict.entries.get(new PDFName("OpenAction"));
			if (openAction instanceof PDFIndirectReference) {
				actionList.addAll(getOpenActions(this));
			} else if (openAction instanceof PDFArray) {
				PDFArray destination = (PDFArray) openAction;
				PDFDict actionDict = new PDFDict(new HashMap<>());
				actionDict.entries.put(new PDFName("Type"), new PDFName("Action"));
				actionDict.entries.put(new PDFName(""), new PDFName(""));
				actionDict.entries.put(new PDFName(""), new PDFArray(destination.getList()));
				updateIndirectRefs(null, actionDict, true);
				actionList.add(actionDict);
			}
		}
		if (newOpenActionList != null) {
			if (actionList == null) {
				actionList = new ArrayList<>();
			}
			PDFDict openActionDict = null;
			for (int index = 0; index < newOpenActionList.size(); index++) {
				Object action = newOpenActionList.get(index);
				if (action instanceof PDFGotoAction) {
					PDFGotoAction gotoAction = (PDFGotoAction) action;
					PDFPage page = pageTree.getPage(gotoAction.getPageNo());
					int pageObjectNumber = page.getDict().getObjectNumber();
					gotoAction.prepareActionDict();
					List destination = ((PDFArray) gotoAction.actionDict.getValue(new PDFName(""))).getList();
					List newDestination = gotoAction.convertDestination(destination, page);
					newDestination.add(0, new PDFIndirectReference(pageObjectNumber, 0));
					gotoAction.actionDict.setValue(new PDFName(""), new PDFArray(newDestination));
					openActionDict = gotoAction.actionDict;
				}
				actionList.add(openActionDict);
			}
		}
		if (actionList != null) {
			int actionCount = actionList.size();
			// Each action points to the one written before it through its Next entry
			for (int index = actionCount - 1; index >= 0; index--) {
				PDFDict actionDict = (PDFDict) actionList.get(index);
				if (index != actionCount - 1) {
					actionDict.getMap().put(new PDFName("Next"), new PDFIndirectReference(objectRun - 1, 0));
				}
				actionDict.setObjectNumber(objectRun++);
			}
			PDFName openActionName = new PDFName("OpenAction");
			catalogMap.put(openActionName, new PDFIndirectReference(objectRun - 1, 0));
			catalog.extraEntries.remove(openActionName);
		}
		if (!this.readOnly && catalog.dict.entries.containsKey(new PDFName("AA")) && addnDict != null) {
			PDFDict existingActions = (PDFDict) reader.resolveReference(
					(PDFObject) catalog.dict.getMap().get(new PDFName("AA")));
			copyMissingEntries(existingActions, addnDict);
		}
		if (addnDict != null) {
			PDFName additionalActionsName = new PDFName("AA");
			catalogMap.put(additionalActionsName, new PDFIndirectReference(addnDict.getObjectNumber(), 0));
			catalog.extraEntries.remove(additionalActionsName);
		}
		if (bookmarkTree != null) {
			catalogMap.put(new PDFName("Outlines"),
					new PDFIndirectReference(bookmarkTree.getRoot().getDict().getObjectNumber(), 0));
		}
		catalog.mergeEntries(this);
		PDFDict catalogDict = new PDFDict(catalogMap);
		catalogDict.setObjectNumber(objectRun++);
		catalog = new PDFCatalog(catalogDict);
	}

	protected void invokeRenameField(PDFObject field) throws PDFException {
		try {
			if (field instanceof PDFDict) {
				PDFDict fieldDict = (PDFDict) field;
				if (fieldDict.entries.containsKey(new PDFName(""))) {
					PDFString nameString = (PDFString) fieldDict.getValue(new PDFName(""));
					if (nameString != null && metadata != null) {
						String oldName = nameString.getString();
						boolean[] renamed = {false};
						StringBuffer newName = new StringBuffer();
						metadata.onRenameField((PDF) this, oldName, newName, renamed);
						if (renamed[0]) {
							fieldDict.entries.put(new PDFName(""), new PDFString(newName.toString()));
						}
					}
				}
			}
		} catch (ArrayIndexOutOfBoundsException exception) {
			throw new PDFException(ExceptionMessages.getString(PageLayout.decodeString("")));
		}
	}

	synchronized void addHeaderImage(ImageSource image, int alignment, boolean stretch, PageRangeSettings pageRange)
			throws IOException, PDFException, InsufficientPermissionsException {
		Vector pageNumbers = getPages(pageRange);
		if (pageNumbers != null && !pageNumbers.isEmpty()) {
			Iterator iterator = pageNumbers.iterator();
			while (iterator.hasNext()) {
				PDFPageBase page = getPdfPage(((Integer) iterator.next()).intValue());
				MeasurementUnit savedUnit = page.measurementUnit;
				page.measurementUnit = measurementUnit;
				if (page.pageHeaderHeight != 0.0) {
					page.addHeaderImage(image, alignment, stretch);
				}
				page.measurementUnit = savedUnit;
			}
		}
	}

	synchronized void addFooterText(String text, PDFFont font, PDFRect rect, int alignment, int verticalAlignment,
			int angle, boolean wrap, PageRangeSettings pageRange)
			throws IOException, PDFException, InsufficientPermissionsException {
		if (rect == null) {
			throw new PDFException(ExceptionMessages.getString(PDFFilter.decodeString("")));
		}
		Vector pageNumbers = getPages(pageRange);
		if (pageNumbers != null && !pageNumbers.isEmpty()) {
			Iterator iterator = pageNumbers.iterator();
			while (iterator.hasNext()) {
				PDFPageBase page = getPdfPage(((Integer) iterator.next()).intValue());
				MeasurementUnit savedUnit = page.measurementUnit;
				page.measurementUnit = measurementUnit;
				PDFPen savedPen = page.pen;
				PDFBrush savedBrush = page.brush;
				page.pen = pen;
				page.brush = brush;
				if (page.pageFooterHeight != 0.0) {
					page.addFooterText(text, font, rect, alignment, verticalAlignment, angle, wrap);
				}
				page.measurementUnit = savedUnit;
				page.pen = savedPen;
				page.brush = savedBrush;
			}
		}
	}

	synchronized void setPageMode(PDFPageMode pageMode) throws PDFException, InsufficientPermissionsException,
			IOException {
		try {
			checkPermission(Operation.MODIFY_CONTENTS);
		} catch (DocumentStudioException exception) {
			throw new InsufficientPermissionsException(ExceptionMessages.getString(PageLayout.decodeString(""))
					+ ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), exception);
		}
		pageModeValue = pageMode;
	}

	synchronized void addHeaderText(String text, PDFFont font, PDFRect rect, int alignment, int verticalAlignment,
			int angle, boolean wrap, PageRangeSettings pageRange)
			throws IOException, PDFException, InsufficientPermissionsException {
		if (rect == null) {
			throw new PDFException(ExceptionMessages.getString(PDFFilter.decodeString("")));
		}
		Vector pageNumbers = getPages(pageRange);
		if (pageNumbers != null && !pageNumbers.isEmpty()) {
			Iterator iterator = pageNumbers.iterator();
			while (iterator.hasNext()) {
				PDFPageBase page = getPdfPage(((Integer) iterator.next()).intValue());
				MeasurementUnit savedUnit = page.measurementUnit;
				page.measurementUnit = measurementUnit;
				PDFPen savedPen = page.pen;
				PDFBrush savedBrush = page.brush;
				page.pen = pen;
				page.brush = brush;
				if (page.pageHeaderHeight != 0.0) {
					page.addHeaderText(text, font, rect, alignment, verticalAlignment, angle, wrap);
				}
				page.measurementUnit = savedUnit;
				page.pen = savedPen;
				page.brush = savedBrush;
			}
		}
	}

	HashMap getFormFieldFontMap() throws PDFException, IOException {
		return null;
	}

	@Override
	public DOMBuilder getBuilder() {
		return null;
	}

	void writeTextInRect(String text, PDFFont font, PDFRect rect)
			throws PDFException, IOException, InsufficientPermissionsException {
		if (pageTree == null){
			insertPage(getNewPdfPage());
		}
		writeTextInRect(text, font, rect, new PageRangeSettings(Integer.toString(currentPage)));
	}

	protected void loadBookmarks() throws IOException, PDFException {
		if (!isNamesTreeRead) {
			loadNamesTree();
		}
		if (!isBookmarksRead) {
			readBookmarks();
			isBookmarksRead = true;
		}
	}

	void writeTextAt(String text, PDFPoint point, boolean wrap,
		PageRangeSettings pageRange) throws PDFException, IOException, InsufficientPermissionsException {
		if (pageTree == null){
			insertPage(getNewPdfPage());
		}
		writeTextAt(text, point.x, point.y, wrap, pageRange);
	}

	void drawShape(double x, double y, double size, boolean fill, boolean stroke)
			throws IOException, PDFException, InsufficientPermissionsException {
		if (pageTree == null){
			insertPage(getNewPdfPage());
		}
		drawShape(x, y, size, fill, stroke, new PageRangeSettings(Integer.toString(currentPage)));
	}

	synchronized void writeText(String text, PDFFont font, int alignment, boolean wrap, double position,
			boolean overlay, PageRangeSettings pageRange)
			throws IOException, PDFException, InsufficientPermissionsException {
		Vector pageNumbers = getPages(pageRange);
		if (pageNumbers != null && !pageNumbers.isEmpty()) {
			Iterator iterator = pageNumbers.iterator();
			while (iterator.hasNext()) {
				PDFPageBase page = getPdfPage(((Integer) iterator.next()).intValue());
				MeasurementUnit savedUnit = page.measurementUnit;
				page.measurementUnit = measurementUnit;
				PDFPen savedPen = page.pen;
				PDFBrush savedBrush = page.brush;
				page.pen = pen;
				page.brush = brush;
				page.writeText(text, font, alignment, position, overlay);
				page.measurementUnit = savedUnit;
				page.pen = savedPen;
				page.brush = savedBrush;
			}
		}
	}

	protected void writeCatalog() throws IOException, PDFException {
		int objectNumber = catalog.getObjectNumber();
		offset[objectNumber] = bytesWritten;
		bytesWritten += (long) writer.writeIndirectObject(catalog);
	}

	@Override
	public IPage getPage(int pageNumber, long timeout) throws InterruptedException, DocumentStudioException, IOException {
		return getPage(pageNumber);
	}

	void addDocumentChangeHandler(LifecycleListener handler) {
		if (pdfDocumentChangeHandlerList == null)
			pdfDocumentChangeHandlerList = new ArrayList<>();
		pdfDocumentChangeHandlerList.add(handler);
	}

	public synchronized void setMeasurementUnit(MeasurementUnit unit) {
		measurementUnit = unit;
	}

	void drawImageAtPoint(ImageSource image, PDFPoint point, double angle)
			throws IOException, PDFException, InsufficientPermissionsException {
		if (pageTree == null){
			insertPage(getNewPdfPage());
		}

		double width = image.scaledWidth <= 0F ? CoreUtils.convertFromPoints(measurementUnit, image.width)
				: image.scaledWidth;
		double height = image.scaledHeight <= 0F ? CoreUtils.convertFromPoints(measurementUnit, image.height)
				: image.scaledHeight;
		drawImage(image, point.x, point.y, width, height, new PageRangeSettings(Integer.toString(currentPage)), angle);
	}

	@Override
	public String[] getSupportedFileExtensions() {
		return PDF.FILE_EXTENSIONS;
	}

	void writeTextInRect(String text, PDFFont font, PDFRect rect, int alignment, double offsetX, double offsetY)
			throws IOException, PDFException, InsufficientPermissionsException {
		if (pageTree == null){
			insertPage(getNewPdfPage());
		}
		writeTextInRect(text, font, rect, alignment, offsetX, offsetY,
				new PageRangeSettings(Integer.toString(currentPage)));
	}

	private void copyMissingEntries(PDFDict source, PDFDict target)
			throws IOException, PDFException {
		Map sourceMap = source.getMap();
		Map targetMap = target.getMap();
		Iterator iterator = sourceMap.keySet().iterator();
		while (iterator.hasNext()) {
			PDFName name = (PDFName) iterator.next();
			PDFDict value = (PDFDict) sourceMap.get(name);
			if (!targetMap.containsKey(name))
				targetMap.put(name, value);
		}
	}

	synchronized void setPenCapStyle(int capStyle) {
		if (pen == null)
			pen = new PDFPen();
		pen.capStyle = capStyle;
	}

	void writeText(String text, int alignment)
			throws PDFException, IOException, InsufficientPermissionsException {
		if (pageTree == null){
			insertPage(getNewPdfPage());
		}
		writeText(text, alignment, new PageRangeSettings(Integer.toString(currentPage)));
	}

	public DocumentInfo getDocumentInfo() {
		return documentInfo;
	}

	void deletePages(PageRangeSettings pageRange)
			throws PDFException, InsufficientPermissionsException, IOException {
		try {
			checkPermission(Operation.DELETE_PAGES);
		} catch (DocumentStudioException exception) {
			throw new InsufficientPermissionsException(ExceptionMessages.getString(PageLayout.decodeString(""))
					+ ExceptionMessages.getString(Operation.DELETE_PAGES.toString()), exception);
		}
		Vector pages = getPageObjects(pageRange);
		if (pages == null)
			return;
		int pageCount = pages.size();
		for (int index = 0; index < pageCount; index++) {
			PDFPage page = (PDFPage) pages.get(index);
			page.deleted = true;
			pageTree.onPageDeleted();
			addToObjMaps(this, page.dict.objNumber, -1);
		}

	}

	protected PDFArray getDestArray(PDFObject destination)
			throws IOException, PDFException {
		PDFArray destArray = null;
		if (destination instanceof PDFArray)
			destArray = (PDFArray) destination;
		else
		if (destination instanceof PDFString) {
			if (namedDestinations == null) {
				loadNamesTree();
				if (namedDestinations == null) {
					ArrayList emptyList = new ArrayList();
					emptyList.add(null);
					emptyList.add(null);
					PDFArray emptyArray = new PDFArray(emptyList);
					return emptyArray;
				}
			}
			if (!namedDestinations.containsKey(destination)) {
				ArrayList missingList = new ArrayList();
				missingList.add(null);
				missingList.add(null);
				PDFArray missingArray = new PDFArray(missingList);
				return missingArray;
			}
			PDFObject target = (PDFObject) namedDestinations.get(destination);
			target = reader.resolveReference(target);
			if (target instanceof PDFDict) {
				PDFObject firstValue = ((PDFDict) target).getValue(new PDFName(""));
				PDFObject destValue = ((PDFDict) target).getValue(new PDFName("Dest"));
				target = firstValue == null ? reader.resolveReference(destValue)
					: reader.resolveReference(firstValue);
			}
			if (!(target instanceof PDFNull)) {
				if (!(target instanceof PDFArray))
					throw new PDFBadFileException(
							ExceptionMessages.getString(PDFFilter.decodeString("")));
				destArray = (PDFArray) target;
			}
		}
		return destArray;
	}

	public synchronized long save(String filePath) throws IOException, PDFException, InsufficientPermissionsException {
		if (reader != null) {
			reader.setOutFilePath(filePath);
		} else {
			writer = PDFWriter.fileWriter(filePath);
		}
		long written = writeDocument();
		return written;
	}

	void drawLine(PDFPoint start, PDFPoint end, PageRangeSettings pageRange) throws IOException, PDFException,
			InsufficientPermissionsException {
		drawLine(start.getX(), start.getY(), end.getX(), end.getY(), pageRange);
	}

	synchronized void addGotoAction(PDFActionType actionType, int pageNumber, float left, float top, float zoom)
		throws IOException, PDFException, InsufficientPermissionsException {
		try {
			checkPermission(Operation.MODIFY_CONTENTS);
		} catch (IncorrectPasswordException exception) {
			throw new InsufficientPermissionsException(
					ExceptionMessages.getString(PDFFilter.decodeString("")) +
							ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), exception);
		}
		if (actionType == PDFActionType.GOTO) {
			PDFGotoAction gotoAction = new PDFGotoAction(pageNumber, left, top, zoom);
			if (newOpenActionList == null)
				newOpenActionList = new ArrayList();
			newOpenActionList.add(gotoAction);

		} else {
			throw new PDFException(ExceptionMessages.getString(PageLayout.decodeString("")));
		}
	}

	protected Vector getPages(PageRangeSettings pageRange) throws PDFException {
		return getPages(pageRange, false);
	}

	/**
	 * Parses a page range string into page numbers, leaving out pages beyond the
	 * page count. When keepOrder is set, descending ranges stay descending and
	 * repeated pages are kept.
	 */
	protected Vector<Integer> getPageNumbers(String pageRange, boolean keepOrder) {
		int pageCount = getPageCount();
		if (pageRange == null || pageRange == "") {
			return null;
		} else {
			pageRange = pageRange.trim();
			Vector pageNumbers = new Vector();
			Pattern pattern = Pattern.compile(PageLayout.decodeString(""));
			Matcher matcher = pattern.matcher(pageRange.subSequence(0, pageRange.length()));
			Integer pageNumber = null;
			Integer lastPageNumber = null;
			while (matcher.find()) {
				pageNumber = matcher.group(1) != null ? new Integer(1)
					: matcher.group(3) != null ? new Integer(Integer.parseInt(matcher.group(4)))
							: matcher.group(6) != null ? new Integer(Integer.parseInt(matcher.group(7)))
									: matcher.group(8) != null ? new Integer(Integer.parseInt(matcher.group(8)))
											: matcher.group(9) != null ? new Integer(1)
													: null;
				lastPageNumber = matcher.group(1) != null ? new Integer(Integer.parseInt(matcher.group(2)))
					: matcher.group(3) != null ? new Integer(Integer.parseInt(matcher.group(5)))
							: matcher.group(6) != null ? new Integer(pageCount)
									: matcher.group(9) != null ? new Integer(pageCount) : null;
				int start = pageNumber != null ? Math.abs(pageNumber.intValue()) : 0;
				int end = lastPageNumber != null ? Math.abs(lastPageNumber.intValue()) : 0;
				boolean descending = false;
				if (end < start && end != 0) {
					descending = true;
					if (!keepOrder) {
						start = start ^ end;
						end = start ^ end;
						start = start ^ end;
					}
				}
				if (descending && keepOrder) {
					do {
						if (start != 0) {
							pageNumber = new Integer(start);
							if (pageNumber.intValue() <= pageCount)
								pageNumbers.add(pageNumber);
						}
					} while (--start >= end);
				} else {
					do {
						if (start != 0) {
							pageNumber = new Integer(start);
							if (pageNumber.intValue() <= pageCount)
								if (!pageNumbers.contains(pageNumber)) {
									pageNumbers.add(pageNumber);
								} else if (keepOrder) {
									pageNumbers.add(pageNumber);
								}
						}
					} while (++start <= end);
				}
			}
			return pageNumbers;
		}
	}

	synchronized Color getStrokeColor() {
		if (pen == null)
			pen = new PDFPen();
		return pen.strokeColor;
	}
}
