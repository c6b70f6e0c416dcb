package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.IDigitizedSegment;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.DocumentListener;
import com.brinemex.documents.EncoderSettings;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.FormatNotSupportedException;
import com.brinemex.documents.IDocument;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.PageLayout;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.Preferences;
import com.brinemex.documents.enums.Operation;
import com.brinemex.documents.pdf.filters.PDFFilter;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

class PDFStdDocument implements IDocument, Usable, Serializable {

	private PDFNeedFileNameHandler needFileNameHandler;
	protected HashMap fontMap;
	protected ArrayList pageIndRefNos;
	protected ArrayList transparentObjs;
	protected static final int READING_MODE = 2;
	protected PDFBookmarkTree bookmarkTree;
	protected long bytesWritten;
	protected ArrayList unknownObjOffset;
	protected Hashtable writtenObjs;
	protected long[] offset;
	protected Hashtable unknownObjMaps;
	private boolean readOnly;
	protected PDFWriter writer;
	HashMap<String, PDFFormFieldFontInfo> formFieldFonts;
	static final int SIGNATURE_PLACEMENT_MASK = 0x001F;
	protected ArrayList<DocumentListener> documentListeners;
	static final String trialProductName = "Examplesoft Document Studio Java Trial";
	boolean encrypted;
	private EncoderSettings encoderSettings;
	public static final String VERSION_1_6 = "1.6";
	private Preferences preferences;
	protected int compressionLevel;
	private static final long SERIAL_VERSION = 1L;
	protected PDFCrossRefStream crossRefStream;
	protected PDFPen pen;
	protected static final int WRITING_MODE = 1;
	volatile boolean fullPermissionGranted;
	private CurrentPageCountSetter loadState;
	static final int COPY_DOCUMENT_MASK = 0x0008;
	boolean emptyUserPassword;
	static final int DELETE_PAGE_MASK = 0x0004;
	volatile boolean closing;
	boolean ownerAccess;
	String fileName;
	protected PDFPageMode pageModeValue;
	protected PageReadCallback onPageReadHandler;
	public static final String VERSION_1_7 = "1.7";
	protected PDFArray fileID;
	private static final String versionString = "Examplesoft Document Studio Java 2021 R1";
	protected int mode;
	BookmarkSettings bookmarkSettings;
	protected ArrayList docsToDispose;
	protected String version;
	protected int objectRun;
	ArrayList pendingPages;
	private boolean openAfterSave;
	protected PDFDict encryptDict;
	PDFFormFieldFontInfo formFieldFontInfo;
	public static final String VERSION_1_5 = "1.5";
	static final String starDocsTrialName = "Examplesoft StarDocs Trial";
	protected List actionList;
	protected boolean isNamesTreeRead;
	protected PDFFont defaultFont;
	private boolean initialized;
	protected PDFCrossRefTable crossRefTable;
	static final int INSERT_PAGE_MASK = 0x0001;
	private PDFDocumentInfo documentInfo;
	protected int mergeFlags;
	protected PDFDict addnDict;
	public static final String VERSION_1_4 = "1.4";
	protected Hashtable objMaps;
	protected ArrayList<PDFNeedSplitFileNameListener> needSplitFileNameListeners;
	protected boolean isBookmarksRead;
	protected PDFBrush brush;
	protected int versionId;
	protected PDFDict infoDict;
	private int pageRenderingMode;
	protected List additionalList;
	protected PDFObjectStream outlineStream;
	private boolean encryptionPending;
	private PDFFont fallbackFont;
	static final int REMOVE_CONTENT_MASK = 0x0010;
	protected HashMap baseFontNamesMap;
	private boolean linearized;
	protected PDFReader reader;
	protected Hashtable objStreamPos;
	protected PDFPageLayout pageLayoutValue;
	static final int COPY_PAGE_MASK = 0x0002;
	private HashMap<String, Object> attributes;
	protected MeasurementUnit measurementUnit;
	protected int currentPage;
	protected PageTree pageTree;
	protected BookmarkMergeListener pbmh;
	protected boolean encryptDocument;
	private boolean dirty;
	protected Hashtable objStreamId;
	private ReaderSupport readerSupport;
	RenameFieldListener metadata;
	protected HashMap xObjMap;
	volatile boolean disposed;
	protected boolean writingUnknownObjs;
	protected PDFObjectStream fontStream;
	protected boolean isWritten;
	protected PDFAcroForm catalog;
	protected ArrayList acroFormsToMerge;
	protected List newOpenActionList;
	String trialNotice = "Examplesoft Document Studio Java Trial";
	protected PDFArray procSet;
	protected ArrayList modifiedBookmarkDocs;
	protected Hashtable namedDestinations;
	private ArrayList<PDF> docsToClose;
	protected List pdfDocumentChangeHandlerList;
	private boolean hasEncryptionInfo;
	protected PDFEncryption encrypto;

	public synchronized PDFBookmark getBookmarkRoot()
			throws IOException, PDFException {

		loadBookmarks();
		if (bookmarkTree == null) {
			return null;
		} else {
			return (PDFBookmark) bookmarkTree.getRoot();
		}
	}

	synchronized void setPageStyle(double leftMargin, double topMargin, double rightMargin, double bottomMargin,
			double headerHeight, double footerHeight, boolean headerOnFirstPage, boolean footerOnFirstPage,
			PageRangeSettings pageRange) throws IOException, PDFException,
			InsufficientPermissionsException {
		PDFPen oldPen = null;
		PDFBrush oldBrush = null;
		if(pageTree == null) {
			insertPage(getNewPdfPage());
		}
		Vector pages = getPages(pageRange);

		if(pages != null && !pages.isEmpty()) {
			Iterator iterator = pages.iterator();
			while(iterator.hasNext()) {
				int pageNumber = ((Integer)iterator.next()).intValue();
				PDFPage page = pageTree.getPage(pageNumber);

				//save page attributes
				MeasurementUnit measurementUnit = page.measurementUnit;
				page.measurementUnit = this.measurementUnit;

				//set fill-stroke values
				oldPen = page.pen;
				page.pen = (pen != null) ? (PDFPen)pen.clone() : new PDFPen();

				oldBrush = page.brush;
				page.brush = (brush != null)? (PDFBrush)brush.clone(): new PDFBrush();

				page.setPageStyle(leftMargin, topMargin, rightMargin, bottomMargin,
				  headerHeight, footerHeight, headerOnFirstPage, footerOnFirstPage);

				//restore page attributes
				page.measurementUnit = measurementUnit;
				page.brush = oldBrush;
				page.pen = oldPen;
			}
		}
	}

	public synchronized void setOpenAfterSave(boolean openAfterSave) {
		this.openAfterSave = openAfterSave;
	}

	boolean hasPermission(int permission) {
		return (this.reader.encryption.getPermissions() & permission) == permission;
	}

	void writeText(String text, double x, double y, int alignment, boolean isMultiline,
			PageRangeSettings pageRange) throws IOException, PDFException,
			InsufficientPermissionsException {
		int pagesToDraw = 1;
		Vector pages = getPages(pageRange);

		if(pages != null && !pages.isEmpty()) {
			int pagesToDrawLen = pages.size();
			int [] pagesToDrawArr = new int[pagesToDrawLen];

			Iterator iterator = pages.iterator();
			int arrIndex = 0;
			while(iterator.hasNext()) {
				pagesToDrawArr[arrIndex] = ((Integer)iterator.next()).intValue();
				arrIndex++;
			}

			iterator = null;
			PDFBrush oldBrush = null;
			for(int k = 0; k < pagesToDrawLen; k++) {
				pagesToDraw = pagesToDrawArr[k];
				if(pageTree == null) {
					throw new PDFException(ExceptionMessages.getString(PDFFilter.decodeString("")));
				}

				PDFPage page = pageTree.getPage(pagesToDraw);
				PDFFont usingFont = defaultFont;
				if(usingFont == null) {
					defaultFont = PDFFont.create("Arial", 10, 0);
					usingFont = defaultFont;
				}

				double y_pos = y;
				// start on a new page when the first line does not fit in the printable area
				if(y_pos + CoreUtils.convertFromPoints(measurementUnit, usingFont.getHeight()) >=
				CoreUtils.convertFromPoints(measurementUnit, (page.pageHeight -
				(page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight +
				page.pageBottomMargin +	page.pageFooterHeight +	page.pageCropBottom)))){
					for (int i = k; i < pagesToDrawLen; i++) {
						pagesToDrawArr[i]++;
					}
					page = getNewPdfPage(page);
					y_pos = 0;
					pageTree.insert(pagesToDraw + 1, page);
					currentPage = pagesToDraw + 1;
					pagesToDraw++;
				}
				PDFRect rect = new PDFRect(x, y_pos, page.pageWidth, page.pageHeight);
				rect = page.updatePageSettings(rect, measurementUnit);
				TextLayoutFormat nodeFormat = (TextLayoutFormat)((page.getTextFormat().clone()));
				nodeFormat.setWrap(isMultiline);
				nodeFormat.setAlignment(alignment);

				PDFPen oldPen = page.pen;
				page.pen = (pen != null) ? (PDFPen)pen.clone() : new PDFPen();

				oldBrush = page.brush;
				page.brush = (brush != null)? (PDFBrush)brush.clone(): new PDFBrush();

				if (isTextFlowEnabled()) {
                    String remainingText = text;
                    int linesCount = 1;
                    boolean firstTime = true;
                    // keep writing on new pages while text remains
                    while(remainingText != ""){
                        page.writeText(remainingText, rect, usingFont, nodeFormat, measurementUnit, true);
                        remainingText = page.wrapText(remainingText, rect, 0, usingFont, measurementUnit, nodeFormat);
                        if(firstTime){
                            rect = new PDFRect(x, 0, page.pageWidth, page.pageHeight);
                            rect = page.updatePageSettings(rect, measurementUnit);
                        }

                        firstTime = false;
                        if(remainingText != ""){
                            for (int i = k; i < pagesToDrawLen; i++) {
                                pagesToDrawArr[i]++;
                            }
                            linesCount++;
                            page=getNewPdfPage(page);
                            pageTree.insert(pagesToDraw+1, page);
                            currentPage = pagesToDraw + 1;
                            pagesToDraw++;
                        }
                    }
                } else {
                    page.writeText(text, rect, usingFont, nodeFormat, measurementUnit, true);
                }
				page.brush = oldBrush;
				page.pen = oldPen;
			}
		}
	}

	void writeWrappedText(String text, PDFFont font, int alignment, double xCoord, double yCoord)
			throws IOException, PDFException, InsufficientPermissionsException {
		if(pageTree == null) {
			insertPage(getNewPdfPage());
		}
		writeWrappedText(
				text, font, alignment, xCoord, yCoord,
				new PageRangeSettings(Integer.toString(currentPage)));
	}

	@Override
	public void copyFrom(IDocument document, PageRangeSettings pageRange)
			throws DocumentStudioException, IOException {
		copyFrom(document, pageRange, null);
	}

	synchronized PDFBookmark addActionBookmark(String title, PDFBookmark parent, String actionValue, PDFActionType actiontype)
			throws PDFException, IOException, InsufficientPermissionsException {
		try {
			checkPermission(Operation.ADD_BOOKMARK);
		} catch(DocumentStudioException e) {
			throw new InsufficientPermissionsException(
					ExceptionMessages.getString(PageLayout.decodeString(""))
					+ ExceptionMessages.getString(Operation.ADD_BOOKMARK.toString()), e);
		}

		if (bookmarkTree == null) {
			initBookmarkTree();
		}

		if (parent == null) {
			parent = (PDFBookmark) bookmarkTree.rootNode;
		}

		// create bookmark with title
		PDFBookmark bookmark = new PDFBookmark(title);

		HashMap actionDict = new HashMap();

		switch(actiontype){

			case URI: 	actionDict.put(new PDFName("Type"), new PDFName("Action"));
		    			actionDict.put(new PDFName(""), new PDFName("URI"));
					    actionDict.put(new PDFName("URI"), new PDFString(actionValue, true));
					    break;

			case JAVASCRIPT : actionDict.put(new PDFName("Type"), new PDFName("Action"));
		                     actionDict.put(new PDFName(""), new PDFName("JavaScript"));
		                     actionDict.put(new PDFName(""), new PDFString(actionValue, true));
		                     break;

			default : throw new PDFException(ExceptionMessages.getString(PDFFilter.decodeString("")));

		}

		bookmark.addToActionList(new PDFDict(actionDict));

		// add it to tree
		parent.addChild(bookmark);
		return bookmark;
	}

	void drawImageFile(String fileName, double x, double y, PageRangeSettings pages)
			throws IOException, PDFException, InsufficientPermissionsException {
		if(fileName!=null && !fileName.equals("")) {
			ImageSource image = ImageSource.create(fileName);
			double imageWidth = CoreUtils.convertFromPoints(measurementUnit, image.width);
			double imageHeight = CoreUtils.convertFromPoints(measurementUnit, image.height);
			drawImage(image, x, y, imageWidth, imageHeight, pages, image.rotation);
		} else {
			throw new PDFException(
					ExceptionMessages.getString(PageLayout.decodeString("")));
		}
	}

	void drawImageFile(String fileName, double x, double y, double width,
			double height, PageRangeSettings pageRange) throws IOException,
			PDFException, InsufficientPermissionsException {
		if(fileName!=null && !fileName.equals("")) {
			ImageSource image = ImageSource.create(fileName);
			drawImage(image, x, y, width, height, pageRange, image.rotation);
		} else {
			throw new PDFException(
					ExceptionMessages.getString(PDFFilter.decodeString("")));
		}
	}

	void writeText(String text, PDFFont font, double xCoord, double yCoord,
			boolean writeDown) throws IOException, PDFException,
			InsufficientPermissionsException {
		if(pageTree == null) {
			insertPage(getNewPdfPage());
		}
		writeWrappedTextOnPages(
				text, font, xCoord, yCoord, writeDown,
				new PageRangeSettings(Integer.toString(currentPage)));
	}

	 protected void writeHeader() throws IOException {
		if(this.versionId <= 4){
			 bytesWritten += writer.writeVersionHeader(VERSION_1_4);
		}else{
			 bytesWritten += writer.writeVersionHeader(version);
		}
	}

	void writeText(String text, PDFRect rect, double xScale, double yScale)
		throws IOException, PDFException, InsufficientPermissionsException {
		if(pageTree == null) {
			insertPage(getNewPdfPage());
		}
		writeWrappedText(
				text, rect, xScale, yScale,
				new PageRangeSettings(Integer.toString(currentPage)));
	}

	protected void setMode(){
		switch (this.pageModeValue) {
		case USENONE:
			catalog.getDict().getMap().put(new PDFName("PageMode"),new PDFName("UseNone"));
			break;
        case USEOUTLINES:
        	catalog.getDict().getMap().put(new PDFName("PageMode"),new PDFName("UseOutlines"));
            break;
        case USETHUMBS:
        	catalog.getDict().getMap().put(new PDFName("PageMode"),new PDFName("UseThumbs"));
            break;
        case FULLSCREEN:
        	catalog.getDict().getMap().put(new PDFName("PageMode"),new PDFName("FullScreen"));
            break;
        case USEOC:
        	catalog.getDict().getMap().put(new PDFName("PageMode"),new PDFName("UseOC"));
            break;
        case USEATTACHMENTS:
        	catalog.getDict().getMap().put(new PDFName("PageMode"),new PDFName("UseAttachments"));
            break;
        default:
        	catalog.getDict().getMap().put(new PDFName("PageMode"),new PDFName("UseNone"));
            break;
	}
   }

	synchronized int insertPages(String fileName, PageRangeSettings pageRange, int insertAt)
			throws IOException, FormatNotSupportedException, InsufficientPermissionsException,
			DocumentStudioException {
		try {
			checkPermission(Operation.INSERT_PAGES);
		} catch(DocumentStudioException e) {
			throw new InsufficientPermissionsException(
					ExceptionMessages.getString(PageLayout.decodeString(""))
					+ ExceptionMessages.getString(Operation.INSERT_PAGES.toString()), e);
		}
		PDF sourceDoc = new PDF();
		sourceDoc.documentListeners = documentListeners;
		sourceDoc.loadDocument(fileName, "");
		registerDocToDispose(sourceDoc);
		return insertPagesFrom(sourceDoc, pageRange, insertAt);
	}

	void drawCircle(double x, double y, double radius, boolean stroke, boolean fill,
			PageRangeSettings pageRange) throws IOException, PDFException {
		drawEllipse(x, y, radius, radius, stroke, fill, pageRange);
	}

	@Override
	public synchronized PDFPage getPage(int pageIndex) throws PDFException, IOException {
		return getPageAt(pageIndex + 1);
	}

	void drawImage(ImageSource image, PDFPoint point, PageRangeSettings pageRange)
			throws IOException, PDFException, InsufficientPermissionsException {
		drawImage(image, point.x, point.y, pageRange);
	}

	protected void processNamesTreeNode(PDFObject node, boolean isKids) throws IOException, PDFException {
		if(!(node instanceof PDFArray)) {
			throw new PDFBadFileException(ExceptionMessages.getString(PDFFilter.decodeString("")));
		}
		ArrayList entries = (ArrayList) ((PDFArray) node).getList();
		try {
			if(isKids) {
				Iterator iterator = entries.iterator();
				while(iterator.hasNext()) {
					PDFObject kid = (PDFObject) iterator.next();
					kid = reader.resolveObject(kid);
					PDFObject kids = ((PDFDict) kid).getValue(new PDFName("Kids"));
					if(kids != null) {
						kids = reader.resolveObject(kids);
						processNamesTreeNode(kids, true);
					}
					PDFObject names = ((PDFDict) kid).getValue(new PDFName("Names"));
					if(names != null) {
						names = reader.resolveObject(names);
						processNamesTreeNode(names, false);
					}
				}
			} else {
				// the Names array alternates keys and values
				Iterator iterator = entries.iterator();
				while(iterator.hasNext()) {
					PDFObject key = (PDFObject) iterator.next();
					PDFObject value = (PDFObject) iterator.next();
					key = reader.resolveObject(key);
					if(key != null && value != null) {
						namedDestinations.put(key, value);
					}
				}
			}
		} catch(ClassCastException e) {
			throw new PDFBadFileException(ExceptionMessages.getString(PageLayout.decodeString("")));
		}
	}

	public int split(PageRangeSettings pageRange)
			throws IOException, DocumentStudioException, InsufficientPermissionsException {
		try {
			checkPermission(Operation.EXTRACT_PAGES);
		} catch(DocumentStudioException e) {
			throw new InsufficientPermissionsException(
					ExceptionMessages.getString(PDFFilter.decodeString(""))
					+ ExceptionMessages.getString(Operation.EXTRACT_PAGES.toString()), e);
		}
		int[] results = split(new PageRangeSettings[]{pageRange});
		if(results.length > 0) {
			return results[0];
		}
		return 0;
	}

	synchronized void writeTextInRect(String text, PDFFont font, PDFRect rect, int alignment,
			int verticalAlignment, int direction, double rotation, boolean wrap, PageRangeSettings pageRange)
			throws IOException, PDFException, InsufficientPermissionsException {
		if(rect == null) {
			throw new PDFException(ExceptionMessages.getString(PageLayout.decodeString("")));
		}
		Vector pages = getPages(pageRange);
		if(pages != null && !pages.isEmpty()) {
			Iterator iterator = pages.iterator();
			while(iterator.hasNext()) {
				BasePage page = getPageAt(((Integer) iterator.next()).intValue());

				//save page attributes
				MeasurementUnit oldUnit = page.measurementUnit;
				page.measurementUnit = measurementUnit;
				PDFPen oldPen = page.pen;
				PDFBrush oldBrush = page.brush;
				page.pen = pen;
				page.brush = brush;

				page.writeTextInRect(text, font, rect, alignment, verticalAlignment, direction, rotation, wrap);

				//restore page attributes
				page.measurementUnit = oldUnit;
				page.pen = oldPen;
				page.brush = oldBrush;
			}
		}
	}

	void drawImage(ImageSource image, PDFRect rect, double rotation)
			throws IOException, PDFException, InsufficientPermissionsException {
		if(pageTree == null) {
			insertPage(getNewPdfPage());
		}
		drawImage(image, rect.x, rect.y, rect.width, rect.height,
				new PageRangeSettings(Integer.toString(currentPage)), rotation);
	}

	protected void writeDigitalSignature() throws IOException, PDFException {}

	void writeText(String text, PDFPoint point) throws PDFException, IOException, InsufficientPermissionsException {
		if(pageTree == null) {
			insertPage(getNewPdfPage());
		}
		writeText(text, point.x, point.y, new PageRangeSettings(Integer.toString(currentPage)));
	}

	private void writeDigitizedSegments(DigitizedContent content)
			throws PDFException, IOException, InsufficientPermissionsException {
		List segments = content.getDigitizedSegments();
		List images = content.getDigitizedImages();
		IDigitizedSegment segment = null;
		DigitizedImage image = null;
		for(int i = 0; i < segments.size(); i++) {
			segment = (IDigitizedSegment) segments.get(i);
			image = (DigitizedImage) images.get(i);
			PDFPage page = getPage(currentPage - 1);
			Rectangle2D drawnRect = image.getDrawnImageBoundingRect();
			int actualWidth = image.getActualImageWidth();
			int actualHeight = image.getActualImageHeight();
			// scale from the image's pixel size to its drawn size
			float scaleX = (float) drawnRect.getWidth() / actualWidth;
			float scaleY = (float) drawnRect.getHeight() / actualHeight;
			float x = (float) drawnRect.getX();
			float y = (float) drawnRect.getY();
			boolean fill = true;
			boolean stroke = false;
			writeSegmentText(page, segment, x, y, scaleX, scaleY, fill, stroke);
		}
	}

	synchronized void drawBezier(double startX, double startY, double control1X, double control1Y,
			double control2X, double control2Y, double endX, double endY, boolean stroke, boolean fill,
			PageRangeSettings pageRange) throws IOException, PDFException, InsufficientPermissionsException {
		PDFPen oldPen = null;
		PDFBrush oldBrush = null;
		if(pageTree == null) {
			insertPage(getNewPdfPage());
		}
		Vector pages = getPages(pageRange);
		if(pages != null && !pages.isEmpty()) {
			Iterator iterator = pages.iterator();
			while(iterator.hasNext()) {
				int pageNumber = (Integer) iterator.next();
				PDFPage page = pageTree.getPage(pageNumber);

				//save page attributes
				MeasurementUnit oldUnit = page.measurementUnit;
				page.measurementUnit = measurementUnit;

				//set fill-stroke values
				oldPen = page.pen;
				page.pen = (pen != null) ? (PDFPen)pen.clone() : new PDFPen();
				oldBrush = page.brush;
				page.brush = (brush != null)? (PDFBrush)brush.clone(): new PDFBrush();

				PDFPoint start = page.updatePageSettings(new PDFPoint(startX, startY));
				double startXPoints = CoreUtils.convertToPoints(measurementUnit, (float) start.x);
				double startYPoints = CoreUtils.convertToPoints(measurementUnit, (float) start.y);

				// build the path operators: move to the start point, then the curve
				StringBuffer content = new StringBuffer();
				content.append(page.setPenBrush(stroke, fill));
				content.append(PDFWriter.formatNumber(startXPoints) + ' '
						+ PDFWriter.formatNumber(page.pageHeight - startYPoints));
				content.append(PDFFilter.decodeString(""));
				content.append(page.drawInternalBezier(control1X, control1Y, control2X, control2Y, endX, endY));
				if(stroke && !fill) {
					content.append(PageLayout.decodeString(""));
				} else if(!stroke && fill) {
					content.append(PDFFilter.decodeString(""));
				} else if(stroke && fill) {
					content.append(PageLayout.decodeString(""));
				}
				if(page.contentStream == null) {
					page.contentStream = new PDFByteOutputStream();
				}
				page.contentStream.write(content.toString().getBytes());
				page.currentX = endX;
				page.currentY = endY;

				//restore page attributes
				page.measurementUnit = oldUnit;
				page.brush = oldBrush;
				page.pen = oldPen;
			}
		}
	}

	void drawImage(ImageSource image, double x, double y)
			throws IOException, PDFException, InsufficientPermissionsException {
		if(pageTree == null) {
			insertPage(getNewPdfPage());
		}
		drawImage(image, x, y, new PageRangeSettings(Integer.toString(currentPage)));
	}
}
