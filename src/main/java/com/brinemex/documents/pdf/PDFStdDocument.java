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
import com.brinemex.documents.pdf.filters.PDFCCITT4DecodeFilter;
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
import com.brinemex.documents.IncorrectPasswordException;
import java.awt.Color;
import java.awt.Rectangle;
import com.brinemex.documents.FileCorruptException;
import com.brinemex.documents.FileInfo;
import java.io.InputStream;
import java.util.Map;
import com.brinemex.core.digitizationengine.DigitizationMode;
import com.brinemex.documents.DigitizerSettings;
import com.brinemex.core.dom.IPage;
import com.brinemex.core.dom.ImageItem;
import com.brinemex.core.graphics.Dimension;
import com.brinemex.documents.BeginDigitizePageEvent;
import com.brinemex.documents.ConverterDigitizerSettings;
import com.brinemex.documents.DocUtils;
import com.brinemex.documents.EndDigitizePageEvent;
import com.brinemex.documents.image.ImagePage;
import com.brinemex.documents.word.WordPage;
import com.brinemex.documentstudio.Framework;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import com.brinemex.documents.DocumentInfo;
import com.brinemex.documents.word.DOMBuilder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.brinemex.documents.LoadDocumentFutureTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.awt.Point;
import java.awt.color.ColorSpace;
import java.text.ParseException;
import java.util.Date;
import java.util.UUID;
import com.brinemex.core.ManualResetEvent;
import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.Paragraph;
import com.brinemex.core.dom.Run;
import com.brinemex.core.dom.RunProperties;
import com.brinemex.core.dom.TextItem;
import com.brinemex.documents.enums.PageOrdering;
import com.brinemex.documents.enums.PageRange;
import java.awt.geom.AffineTransform;
import java.nio.charset.Charset;
import java.util.Collections;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.HashSet;
import java.util.Set;
import com.brinemex.core.digitizationengine.IDigitizationEngine;
import com.brinemex.core.digitizationengine.IDigitizationEnginePreferences;
import com.brinemex.core.digitizationengine.ImageEnhancementMode;
import com.brinemex.documents.OCRSettings;
import com.brinemex.core.digitizationengine.RecognizeElementTypes;
import com.brinemex.core.dom.IDocItem;
import com.brinemex.documents.NeedFileNameEvent;
import com.brinemex.documents.NeedOutputStreamEvent;
import com.brinemex.documents.enums.FormatKind;
import java.io.OutputStream;
import com.brinemex.documents.CurrentPageCount;
import java.io.FileInputStream;

class PDFStdDocument implements IDocument, Usable, Serializable {

	private PDFNeedFileNameHandler needFileNameHandler;
	protected HashMap fontMap;
	protected ArrayList pageIndRefNos;
	protected ArrayList transparentObjs;
	protected static final int READING_MODE = 2;
	protected OutlineWriter bookmarkTree;
	protected long bytesWritten;
	protected ArrayList unknownObjOffset;
	protected Hashtable writtenObjs;
	protected long[] offset;
	protected Hashtable unknownObjMaps;
	private boolean readOnly = false;
	protected PDFWriter writer;
	HashMap<String, PDFFormFieldFontInfo> formFieldFonts;
	static final int SIGNATURE_PLACEMENT_MASK = 0x001F;
	protected ArrayList<DocumentListener> documentListeners;
    private static final String trialProductName = "Examplesoft Document Studio Java Trial";
	private boolean encrypted = false;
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
	CustomPlaceHolderListener bookmarkSettings;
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
	private boolean initialized = false;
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
	private boolean linearized = false;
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

	private boolean dirty = false;
	protected Hashtable objStreamId;
    private RenameFieldListener metadata;
	protected HashMap xObjMap;
	volatile boolean disposed;
	protected boolean writingUnknownObjs;
	protected PDFObjectStream fontStream;
	protected boolean isWritten;
	protected PDFCatalog catalog;
	protected ArrayList acroFormsToMerge;
	protected List newOpenActionList;
    String trialNotice = trialProductName;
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
					throw new PDFException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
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
				CellTextOptions nodeFormat = (CellTextOptions)((page.getTextFormat().clone()));
				nodeFormat.setWrap(isMultiline);
				nodeFormat.setAlignment(alignment);

				PDFPen oldPen = page.pen;
				page.pen = (pen != null) ? (PDFPen)pen.clone() : new PDFPen();

				oldBrush = page.brush;
				page.brush = (brush != null)? (PDFBrush)brush.clone(): new PDFBrush();

				if (isWrapping()) {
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
			parent = (PDFBookmark) bookmarkTree.root;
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

			default : throw new PDFException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));

		}

		bookmark.addToActionList(new PDFDict(actionDict));

		// add it to tree
		parent.addChild(bookmark);
		return bookmark;
	}

	void drawImageFile(String fileName, double x, double y, PageRangeSettings pages)
			throws IOException, PDFException, InsufficientPermissionsException {
		if(fileName!=null && !fileName.equals("")) {
			PDFImage image = PDFImage.create(fileName);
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
			PDFImage image = PDFImage.create(fileName);
			drawImage(image, x, y, width, height, pageRange, image.rotation);
		} else {
			throw new PDFException(
					ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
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

    void drawCircle(double centerX, double centerY, double radius, boolean drawInside, boolean drawBorder, PageRangeSettings pageRangeSettings) throws IOException, PDFException, InsufficientPermissionsException {
        double left = centerX - radius;
        double bottom = centerY - radius;
        double right = centerX + radius;
        double top = centerY + radius;
        drawShapeOnPages(left, bottom, right, top, drawInside, drawBorder, pageRangeSettings);
    }

	@Override
	public synchronized PDFPage getPage(int pageIndex) throws PDFException, IOException {
		return getPageAt(pageIndex + 1);
	}

	void drawImage(PDFImage image, PDFPoint point, PageRangeSettings pageRange)
			throws IOException, PDFException, InsufficientPermissionsException {
		drawImageAt(image, point.x, point.y, pageRange);
	}

	protected void processNamesTreeNode(PDFObject node, boolean isKids) throws IOException, PDFException {
		if(!(node instanceof PDFArray)) {
			throw new PDFBadFileException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
		}
		ArrayList entries = (ArrayList) ((PDFArray) node).getList();
		try {
			if(isKids) {
				Iterator iterator = entries.iterator();
				while(iterator.hasNext()) {
					PDFObject kid = (PDFObject) iterator.next();
					kid = reader.resolveReference(kid);
					PDFObject kids = ((PDFDict) kid).getValue(new PDFName("Kids"));
					if(kids != null) {
						kids = reader.resolveReference(kids);
						processNamesTreeNode(kids, true);
					}
					PDFObject names = ((PDFDict) kid).getValue(new PDFName("Names"));
					if(names != null) {
						names = reader.resolveReference(names);
						processNamesTreeNode(names, false);
					}
				}
			} else {
				// the Names array alternates keys and values
				Iterator iterator = entries.iterator();
				while(iterator.hasNext()) {
					PDFObject key = (PDFObject) iterator.next();
					PDFObject value = (PDFObject) iterator.next();
					key = reader.resolveReference(key);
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
					ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString(""))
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
				PDFPage page = getPageAt(((Integer) iterator.next()).intValue());

				//save page attributes
				MeasurementUnit oldUnit = page.measurementUnit;
				page.measurementUnit = measurementUnit;
				PDFPen oldPen = page.pen;
				PDFBrush oldBrush = page.brush;
				page.pen = pen;
				page.brush = brush;

				page.queueText(text, font, rect, alignment, verticalAlignment, direction, rotation, wrap);

				//restore page attributes
				page.measurementUnit = oldUnit;
				page.pen = oldPen;
				page.brush = oldBrush;
			}
		}
	}

	void drawImage(PDFImage image, PDFRect rect, double rotation)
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
		writeTextWithWrap(text, point.x, point.y, new PageRangeSettings(Integer.toString(currentPage)));
	}

	private void writeDigitizedSegments(DigitizedPageImpl content)
			throws PDFException, IOException, InsufficientPermissionsException {
		List segments = content.getDigitizedSegments();
		List images = content.getSegmentBounds();
		IDigitizedSegment segment = null;
		ImageDrawInfo image = null;
		for(int i = 0; i < segments.size(); i++) {
			segment = (IDigitizedSegment) segments.get(i);
			image = (ImageDrawInfo) images.get(i);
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
				content.append(PDFCCITT4DecodeFilter.decodeString(""));
				content.append(page.drawInternalBezier(control1X, control1Y, control2X, control2Y, endX, endY));
				if(stroke && !fill) {
					content.append(PageLayout.decodeString(""));
				} else if(!stroke && fill) {
					content.append(PDFCCITT4DecodeFilter.decodeString(""));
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

	void drawImage(PDFImage image, double x, double y)
			throws IOException, PDFException, InsufficientPermissionsException {
		if(pageTree == null) {
			insertPage(getNewPdfPage());
		}
		drawImageAt(image, x, y, new PageRangeSettings(Integer.toString(currentPage)));
	}

	PageCreationListener pageCreationListener;

	static final int defaultCapacity = 16;
	static final int READ_MODE = 2;
    private PDFFont font;

    static final String defaultTrialNotice = "Acme PDF Kit Trial";

    @Override
    public String getMIMEType() {
        return "application/pdf";
    }

	/**
     * Builds the file ID and sets up the trailer entries of the cross-reference table.
	 */
	protected void setTrailerDict(int objNum) {

		int encryptNum = -1;
		if (encryptDict != null)
			encryptNum = encryptDict.getObjectNumber();

		ArrayList ids = new ArrayList();
		if (mode == READ_MODE) {
			if (encrypto != null) {
				fileID = new PDFArray(encrypto.getFileID());
			}
			else {
				String docId = PDFString.fromBytes(PDFEncryption.createDocumentId());
				ids.add(reader.fileId != null ? new PDFString(reader.fileId, true):new PDFString(docId, true));
				ids.add(new PDFString(docId, true));
				fileID = new PDFArray(ids);
			}
		}
		else if (mode == 1) {
			if (!encryptDocument) {
				String docId = PDFString.fromBytes(PDFEncryption.createDocumentId());
				ids.add(new PDFString(docId, true));
				ids.add(new PDFString(docId, true));
				fileID = new PDFArray(ids);
			}
			else {
				fileID = new PDFArray(encrypto.getFileID());
			}
		}

		if (objNum != -1)
			crossRefTable.set(objectRun, catalog.getObjectNumber(), infoDict.getObjectNumber(), encryptNum, fileID);
		else
			crossRefTable.set(objectRun, objNum, infoDict.getObjectNumber(),encryptNum,fileID);
	}

	void writeAlignedText(String text, int alignment, PageRangeSettings pages) throws PDFException, IOException, InsufficientPermissionsException {
	    Vector v = getPages(pages);
	    if (v == null || v.isEmpty()) {
	    	return;
	    }
		int size = v.size();
		int[] pageIndex =new int[size];
		double x = 0.0;

		int i = 0, j = 1;
		Iterator it1 = v.iterator();
		while (it1.hasNext()) {
			int p = ((Integer)it1.next()).intValue();
			pageIndex[i] = p;
			i++;
		}

		it1 = null;

		int p;
        PDFBrush savedBrush = null;
		for (int k = 0; k < size; k++) {
			p = pageIndex[k];
			PDFPage page = pageTree.getPage(p);

			PDFFont font = defaultFont;
			if (font == null) {
				defaultFont = PDFFont.create("Arial", 10, 0);
                font = defaultFont;
			}

			double ypos = CoreUtils.convertFromPoints(measurementUnit, page.cursorPosY);
			x = CoreUtils.convertFromPoints(measurementUnit, page.cursorPosX);

			CellTextOptions tFormat = (CellTextOptions)page.getTextFormat().clone();

			while (ypos + CoreUtils.convertFromPoints(measurementUnit, font.getHeight()) >= CoreUtils.convertFromPoints(measurementUnit, page.pageHeight - (page.pageBottomMargin + page.pageFooterHeight + page.pageCropBottom))) {
				for (int l = k; l < size; l ++)
					pageIndex[l]++;

				page = getNewPdfPage(page);

				ypos = CoreUtils.convertFromPoints(measurementUnit, page.cursorPosY);
				x = CoreUtils.convertFromPoints(measurementUnit, page.cursorPosX);
				pageTree.insert(p+1, page);
				currentPage = p+1;
				p++;
				tFormat.setFirstLinePosition(x);
			}

			PDFRect extents = new PDFRect(0.0, ypos, page.pageWidth, page.pageHeight);
            extents = page.updatePageSettings(extents, measurementUnit);

			tFormat.setFirstLinePosition(x);
			tFormat.setAlignment(alignment);

			PDFPen savedPen = page.pen;
			page.pen = (pen != null) ? (PDFPen)pen.clone() : new PDFPen();
			savedBrush = page.brush;
			page.brush = (brush != null) ? (PDFBrush)brush.clone(): new PDFBrush();

			if (isWrapping()) {
				String textLeft = text;
                int numLines = 1;
				boolean getNewExtents = true;
				while (textLeft != "") {
					page.moveCursor = true;
					page.writeText(textLeft, extents, font, tFormat, measurementUnit, true);
                    page.moveCursor = false;
					double xpos = CoreUtils.convertToPoints(measurementUnit, x);
					textLeft = page.wrapText(textLeft, extents, xpos, font, measurementUnit, tFormat);
					if (getNewExtents) {
						extents = new PDFRect(0.0, 0.0, page.pageWidth, page.pageHeight);
						extents = page.updatePageSettings(extents, measurementUnit);
					}
					getNewExtents = false;
					if (textLeft != "") {
						for (int l = k; l < size; l ++)
							pageIndex[l]++;
						numLines ++;
						page = getNewPdfPage(page);

						pageTree.insert(p+1, page);
						currentPage = p+1;
						p++;

						x = CoreUtils.convertFromPoints(measurementUnit, page.cursorPosX);
						tFormat.setFirstLinePosition(0.0);
					}
				}
			}
			else {
				page.moveCursor = true;
				page.writeText(text, extents, font, tFormat, measurementUnit, true);
                page.moveCursor = false;
			}
            page.brush = savedBrush;
            page.pen = savedPen;
		}
		return;
	}

	protected void readNames() throws IOException, PDFException {
        if (mode != READ_MODE)
        	return;

        PDFObject obj = catalog.getDict().getValue(new PDFName("Names"));

        if (obj != null && !(obj instanceof PDFNull)) {
        	obj = reader.resolveReference(obj);
	        if (obj instanceof PDFDict) {
	            obj = ((PDFDict) obj).getValue(new PDFName("Dests"));
	            if (obj != null) {
	                readNamedDestinations(obj);
	            }
	        }
	        else
	            throw new PDFBadFileException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
        }
    }

    protected synchronized void setObjects() throws IOException, PDFException, InsufficientPermissionsException {

		versionId = Integer.parseInt(version.substring(version.indexOf(PageLayout.decodeString("")) + 1, version.length()));

		if (pageTree != null) {
			setPageTree();
			setProcSet();
		}
		setObjMaps();

		PDFBookmark rootBookmark = null;
		if (bookmarkTree != null)
			rootBookmark = (PDFBookmark)bookmarkTree.getRoot();

		if (rootBookmark != null && rootBookmark.getChildList().size() == 0)
			bookmarkTree = null;

		if (bookmarkTree != null)
			setBookmarks();
		else if (mode == READ_MODE && !isBookmarksRead) {
			PDFName name = new PDFName("Outlines");
			PDFObject obj = catalog.getDict().getValue(name);
			updateIndirectRefs(this, obj, true);
		}

		if (addnDict != null)
			setAddnAction();

		setCatalog();
		setMode();
		setLayout();
		setDocInfo();
		if (encryptDict != null)
			setEncryptDict();

		if (versionId > 4)
			crossRefStream = new PDFCrossRefStream();
    }

	synchronized void refreshPages(PageRangeSettings pages) throws PDFException {
		Vector v = getPageObjects(pages);
    	int size = v.size();
    	for (int i = 0; i < size; i++) {
			PDFPage node = (PDFPage)v.get(i);
			node.refresh();
		}
    }

	/**
	 * Adds a bookmark in the specified rectangle.
	 */
	synchronized PDFBookmark addBookmarkInRectangle(String bookmarkTitle,
			PDFBookmark targetBookmark, int targetPage, Rectangle bounds) 
			throws PDFException, IOException, InsufficientPermissionsException {
		return addBookmark(bookmarkTitle, targetBookmark, targetPage, bounds.x, bounds.height, bounds.width, bounds.y);
	}

	protected void writeProcSet() throws IOException, PDFException {
		int objnum = procSet.getObjectNumber();
		offset[objnum] = bytesWritten;
		bytesWritten += writer.writeIndirectObject(procSet);
	}

	public synchronized boolean isOpenAfterSave() {
		return openAfterSave;
	}

	/**
	 * Writes a piece of text at the specified point over a range of pages.
	 * @param text - The text to be written.
	 * @param point - The position in the page to write the text.
	 * @param width - The width of the bounding rectangle.
	 * @param height - The height of the bounding rectangle.
	 * @param pages - The range of pages to be considered.
	 */
	void writeTextAtPoint(String text, PDFPoint point, double width, double height, PageRangeSettings pages)
			throws IOException, PDFException, InsufficientPermissionsException {
		writeTextToPages(text, new PDFRect(point.x, point.y, width, height), pages);
	}

	protected PDFObject processNextBookmark(PDFDict outlineNode, 
			PDFBookmark parentBookmark) throws IOException, PDFException {
    	if (mode != READ_MODE)
    		return null;

		try {
			PDFString title = (PDFString)reader.resolveReference(outlineNode.getValue(PDFBookmark.TITLE_KEY));

			PDFObject actionDict = outlineNode.getValue(PDFBookmark.ACTION_KEY);
			PDFObject destDict = outlineNode.getValue(PDFBookmark.DEST_KEY);
			PDFObject next = outlineNode.getValue(PDFBookmark.NEXT_KEY);
			PDFObject firstChild = outlineNode.getValue(OutlineWriter.FIRST_KEY);
			PDFBookmark bookmark = new PDFBookmark(title);
			bookmark.originDoc = this;

			if (actionDict == null) {
				destDict = getDestArray(reader.resolveReference(destDict));

				if (destDict != null) {
					PDFDict tgtDestDict = processDestinationForDestEntry((PDFArray)destDict);
					PDFAction action = PDFAction.createActionObject(this, tgtDestDict);
					if (action != null) {
						if (action.getActionType() == PDFActionType.GOTO) {
							bookmark.removeAllActions(PDFActionType.GOTO);
							bookmark.pageNo = ((PDFGotoAction)action).getPageNo();
						}
						bookmark.addToActionList(action);
					}
					else
						bookmark.addToActionList(tgtDestDict);

				}
			}
			else {
			    do {
					actionDict = (PDFObject)reader.resolveReference(actionDict);
					destDict = ((PDFDict)actionDict).getValue(new PDFName(""));
					destDict = getDestArray(reader.resolveReference(destDict));

					if (destDict != null)
						((PDFDict)actionDict).setValue(new PDFName(""), destDict);

					PDFAction action = PDFAction.createActionObject(this, (PDFDict)actionDict);
					if (action != null) {
						if (action.getActionType() == PDFActionType.GOTO) {
							bookmark.removeAllActions(PDFActionType.GOTO);
							bookmark.pageNo = ((PDFGotoAction)action).getPageNo();
						}
						bookmark.addToActionList(action);
					}
					else
						bookmark.addToActionList((PDFDict)actionDict);

					actionDict = ((PDFDict)actionDict).getValue(PDFBookmark.NEXT_KEY);
				} while (actionDict != null);
			}

			PDFObject obj1 = outlineNode.getValue(OutlineWriter.EMPTY_NAME);
			if (obj1 != null) {
				obj1 = reader.resolveReference(obj1);
				bookmark.setStyle(((PDFInteger)obj1).getInt());
			}
			obj1 = outlineNode.getValue(OutlineWriter.EMPTY_NAME_2);
			if (obj1 != null) {
				obj1 = reader.resolveReference(obj1);
				PDFArray col = (PDFArray)obj1;
				List colour = col.getList();
				double r = 0.0, g = 0.0, b = 0.0;
				PDFObject redVal = (PDFObject)colour.get(0);
				if (redVal instanceof PDFNumber)
					r = ((PDFNumber)redVal).getVal();
				redVal = (PDFObject)colour.get(1);
				if (redVal instanceof PDFNumber)
					g = ((PDFNumber)redVal).getVal();
				redVal = (PDFObject)colour.get(2);
				if (redVal instanceof PDFNumber)
					b = ((PDFNumber)redVal).getVal();

				bookmark.setColor(new Color((float)r, (float)g, (float)b));
			}

			PDFBookmark rootBookmark = null;
			if (bookmarkTree != null)
				rootBookmark = (PDFBookmark)bookmarkTree.getRoot();
    		attachBookmark(bookmark, parentBookmark == null ? rootBookmark : parentBookmark);

			if (!PDFNull.isNull(next))
				next = reader.resolveReference(next);

			if (firstChild != null) {
				firstChild = reader.resolveReference(firstChild);
				buildBookmarkTree((PDFDict)firstChild, bookmark);
			}
			return next;
		}
		catch (ClassCastException e) {
			throw new PDFBadFileException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
		}
	}

	/**
	 * Used to write a piece of text symbolized by a String object on to a page at the specified offsets.
	 * @param text - The text to be written on to the page.
	 * @param pt - The point at which the text is to be written.
	 * @param boundingRectWidth - The bounding rectangle width when text has to wrap around.
	 */
	void writeTextAtPointOnCurrentPage(String text, PDFPoint pt, double boundingRectWidth) 
	throws IOException, PDFException, InsufficientPermissionsException {
		if (pageTree == null)
			addPage(getNewPdfPage());
		writeTextToPages(text, pt.x, pt.y, boundingRectWidth, new PageRangeSettings(Integer.toString(currentPage)));
	}

	/**
	 * Used to write the text at a given position on over a range of pages.
	 * @param text - The text to be written.
	 * @param wrapFlag - If this is set the text will wrap around.
	 * @param pages - The range of pages to be considered.
	 */
	void writeTextWrapFlag(String text, boolean wrapFlag, PageRangeSettings pages) 
	throws PDFException, IOException, InsufficientPermissionsException {
	    Vector v = getPages(pages);
	    if (v == null || v.isEmpty()) {
	    	return;
	    }
		int size = v.size();
		int[] pageIndex =new int[size];
		double x = 0.0;

		int i = 0, j = 1;
		Iterator it1 = v.iterator();
		while (it1.hasNext()) {
			int p = ((Integer)it1.next()).intValue();
			pageIndex[i] = p;
			i++;
		}

		it1 = null;
		int p;
        PDFBrush savedBrush = null;
		for (int k = 0; k < size; k++) {
			p = pageIndex[k];
			PDFPage page = pageTree.getPage(p);

			PDFFont font = defaultFont;
			if (font == null) {
				defaultFont = PDFFont.create("Arial", 10, 0);
                font = defaultFont;
			}

			double ypos = CoreUtils.convertFromPoints(measurementUnit, page.cursorPosY);
			x = CoreUtils.convertFromPoints(measurementUnit, page.cursorPosX);

			CellTextOptions tFormat = (CellTextOptions)page.getTextFormat().clone();
			while (ypos + CoreUtils.convertFromPoints(measurementUnit, font.getHeight()) >= CoreUtils.convertFromPoints(measurementUnit, page.pageHeight - (page.pageBottomMargin + page.pageFooterHeight + page.pageCropBottom))) {
				for (int l = k; l < size; l ++)
					pageIndex[l]++;

				page = getNewPdfPage(page);

				ypos = CoreUtils.convertFromPoints(measurementUnit, page.cursorPosY);
				x = CoreUtils.convertFromPoints(measurementUnit, page.cursorPosX);
				pageTree.insert(p+1, page);
				currentPage = p+1;
				p++;
				tFormat.setFirstLinePosition(x);

			}
			PDFRect extents = new PDFRect(0.0, ypos, page.pageWidth, page.pageHeight);
            extents = page.updatePageSettings(extents, measurementUnit);
			tFormat.setFirstLinePosition(x);
			tFormat.setWrap(wrapFlag);

			PDFPen savedPen = page.pen;
			page.pen = (pen != null) ? (PDFPen)pen.clone() : new PDFPen();
            savedBrush = page.brush;
			page.brush = (brush != null) ? (PDFBrush)brush.clone(): new PDFBrush();

			if (isWrapping()) {
				String textLeft = text;
                int numLines = 1;
				boolean getNewExtents = true;
				while (textLeft != "") {
					page.moveCursor = true;
					page.writeText(textLeft, extents, font, tFormat, measurementUnit, true);
                    page.moveCursor = false;
					double xpos = CoreUtils.convertToPoints(measurementUnit, x);
					textLeft = page.wrapText(textLeft, extents, xpos, font, measurementUnit, tFormat);
					if (getNewExtents) {
						extents = new PDFRect(0.0, 0.0, page.pageWidth, page.pageHeight);
						extents = page.updatePageSettings(extents, measurementUnit);
					}
					getNewExtents = false;

					if (textLeft != "") {
						for (int l = k; l < size; l ++)
							pageIndex[l]++;
						numLines ++;
						page = getNewPdfPage(page);

						pageTree.insert(p+1, page);
						currentPage = p+1;
						p++;

						x = CoreUtils.convertFromPoints(measurementUnit, page.cursorPosX);
						tFormat.setFirstLinePosition(0.0);
					}

				}
			}
			else {
				page.moveCursor = true;
				page.writeText(text, extents, font, tFormat, measurementUnit, true);
                page.moveCursor = false;
			}
            page.brush = savedBrush;
            page.pen = savedPen;
		}
		return;
	}

	/**
	 * Draws an image at the specified position.
	 * @param image - The PDFImage to be rendered
	 * @param x - The x coordinate of the image
	 * @param y - The y coordinate of the image
	 * @param roleOfImage - Whether the image should be placed over the existing page content or behind it.
	 * @param pages - The range of pages to be considered.
	 */
	void drawImageAtPosition(PDFImage image, double x, double y, double roleOfImage, PageRangeSettings pages) 
			throws IOException, PDFException, InsufficientPermissionsException {
		if (image == null)
			throw new PDFException(ExceptionMessages.getString(PageLayout.decodeString("")));

		double scaledWidth = (image.scaledWidth <= 0) ? CoreUtils.convertFromPoints(measurementUnit, image.width) : image.scaledWidth;
		double scaledHeight = (image.scaledHeight <= 0) ? CoreUtils.convertFromPoints(measurementUnit, image.height) : image.scaledHeight;

		drawImage(image, x, y, scaledWidth, scaledHeight, pages, roleOfImage);
	}

	void setEncryptionPending(boolean encryptionPending) {
		this.encryptionPending = encryptionPending;
	}

	private boolean wordPageMode;

	void setWordPageMode(boolean wordPageMode) {
		this.wordPageMode = wordPageMode;
	}

	/**
	 * Draws an image on each page of the range, using the document's measurement unit.
	 */
	synchronized void drawImage(PDFImage image, int alignment, boolean stretch, double rotation, boolean overlay,
			PageRangeSettings pages) throws IOException, PDFException, InsufficientPermissionsException {
		Vector v = getPages(pages);
		if (v == null || v.isEmpty()) {
			return;
		}
		Iterator it = v.iterator();
		while (it.hasNext()) {
			PDFPage page = getPageAt(((Integer)it.next()).intValue());
			MeasurementUnit savedUnit = page.measurementUnit;
			page.measurementUnit = measurementUnit;
			page.drawImageAligned(image, alignment, stretch, rotation, overlay);
			page.measurementUnit = savedUnit;
		}
	}

	/**
	 * Draws the image read from the given file.
	 */
	void drawImageFromFile(String imagePath, double x, double y, double width, double height, double roleOfImage,
			PageRangeSettings pages) throws IOException, PDFException, InsufficientPermissionsException {
		if (imagePath == null || imagePath.equals(""))
			throw new PDFException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));

		PDFImage image = PDFImage.create(imagePath);
		drawImage(image, x, y, width, height, pages, roleOfImage);
	}

	/**
     * Call this method to verify the validity of current product license.
	 */
	private void verifyLicense() throws PDFException,
			InsufficientPermissionsException, IOException {
		boolean starDocs = false;
		StackTraceElement[] stack;
    	stack = (new Throwable()).getStackTrace();

        for (int r = 0; r < stack.length; r++)
        {
            String result = stack[r].getClassName() + PageLayout.decodeString("") + stack[r].getMethodName();

            if (result.startsWith(PDFCCITT4DecodeFilter.decodeString("")))
            {
                starDocs = true;
                trialNotice = trialProductName;
                break;
            }
        }

		if (!LicenseCheck.isValid(starDocs) || LicenseCheck.isTrial(starDocs)) {
			recolorPages();
		}
	}

	/**
	 * Writes a piece of text at the specified offsets.
	 * @param text - The text to be written.
	 * @param point - The position in the page to write the text.
	 * @param boundingRectWidth - The width of the bounding rectangle when Wrap is true.
	 * @param wrap - Should the text wrap around
	 */
	void writeTextAtPointOnPage(String text, PDFPoint point, int boundingRectWidth, boolean wrap) 
			throws IOException, PDFException, InsufficientPermissionsException {
		if (pageTree == null)
			addPage(getNewPdfPage());
		writeText(text, point.x, point.y, boundingRectWidth, wrap, new PageRangeSettings(Integer.toString(currentPage)));
	}

	synchronized int insertDocumentPages(PDF sourceDoc, int flags) throws IOException, PDFException, InsufficientPermissionsException, IncorrectPasswordException {
		try {
			checkPermission(Operation.INSERT_PAGES);
		}
		catch (DocumentStudioException e) {
			throw new InsufficientPermissionsException(ExceptionMessages.getString(PageLayout.decodeString("")) +
					ExceptionMessages.getString(Operation.INSERT_PAGES.toString()), e);
		}

		if (flags < 1 || flags > 31)
			throw new PDFException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")) + 31);

		mergeFlags = flags;
		return(mergeDocument(sourceDoc));
	}
	static final String serviceTrialName = "Example Cloud Suite Trial";
	private PDFFont currentFont;
	private boolean embedFonts;
	private RenameFieldListener renameFieldListener;
	private boolean incrementalUpdate;

	void writeTextAlignedText(String text, PDFFont font, int alignment) throws PDFException,
			IOException, InsufficientPermissionsException
	{
		if (this.pageTree == null)
		{
			PDFPage newPage = this.getNewPdfPage();
			this.insertPage(newPage);
		}
		String pageNumber = Integer.toString(this.currentPage);
		PageRangeSettings pageRange = new PageRangeSettings(pageNumber);
		this.writeAlignedText(text, font, alignment, pageRange);
	}

	private FileInfo loadFile(PDFReader pdfReader, String password, boolean ownsStream, String fileName, InputStream inputStream) throws FileCorruptException,
			DocumentStudioException, IOException
	{
		FileInfo fileInfo = null;
		this.reader = pdfReader;
		this.mode = 2;
		this.objMaps = new Hashtable();
		this.bytesWritten = 0L;
		this.objectRun = 1;
		this.catalog = null;
		this.crossRefTable = null;
		this.procSet = null;
		this.fontMap = null;
		this.xObjMap = null;
		this.pageTree = null;
		this.pageIndRefNos = new ArrayList();
		this.bookmarkTree = null;
		this.actionList = null;
		this.additionalList = null;
		this.namedDestinations = null;
		this.outlineStream = null;
		this.fontStream = null;
		this.pageModeValue = PDFPageMode.USENONE;
		this.pageLayoutValue = PDFPageLayout.ONE_COLUMN;
		this.hasEncryptionInfo = false;
		this.dirty = false;
		this.encryptDocument = false;
		this.encryptionPending = false;
		this.encrypto = null;
		this.measurementUnit = MeasurementUnit.POINTS;
		this.compressionLevel = 9;
		this.version = "1.5";
		this.initialized = true;
		this.currentPage = 1;
		this.fullPermissionGranted = true;
		this.documentInfo = new PDFDocumentInfo((PDF)this);
		long fileSize = pdfReader.getFileSize();
		int pageCount = -1;
		String mimeType = this.getMIMEType();
		boolean encrypted = false;
		boolean hasOpenPassword = false;
		boolean passwordAccepted = false;
		try
		{
			pdfReader.detectHeaderOffset();
			// the encryption dictionary itself is read without decryption
			pdfReader.strictParsing = true;
			pdfReader.followXRefChain(pdfReader.findStartXRef());
			pdfReader.buildXRefIndex();
			pdfReader.validateXRefEntries();
			this.readEncryptDict();
			pdfReader.strictParsing = false;
			this.authenticate(password);
			this.documentInfo.setEncrypted(this.encryptDocument);
			encrypted = this.encryptDocument;
			if (this.documentInfo.getEncryptionInfo() != null)
			{
				PDFDocumentInfo.PdfEncryptionInfo encryptionInfo = this.documentInfo.getEncryptionInfo();
				if (encryptionInfo.getPasswordEncryptionInfo() != null)
				{
					hasOpenPassword = encryptionInfo.getPasswordEncryptionInfo().hasOpenPassword();
					passwordAccepted = hasOpenPassword && (encryptionInfo.getPasswordEncryptionInfo().isUser() || encryptionInfo.getPasswordEncryptionInfo().isOwner());
				}
			}
			this.readCatalog();
			pageCount = this.getPageCount2();
			fileInfo = new FileInfo(fileName, inputStream, fileSize, mimeType, pageCount, encrypted, hasOpenPassword, passwordAccepted, ownsStream);
			return fileInfo;
		}
		catch (PDFBadFileException badFile)
		{
			throw new FileCorruptException(ExceptionMessages.getString(PageLayout.decodeString("")), badFile);
		}
		catch (IncorrectPasswordException wrongPassword)
		{
			encrypted = true;
			hasOpenPassword = true;
			passwordAccepted = false;
			fileInfo = new FileInfo(fileName, inputStream, fileSize, mimeType, pageCount, encrypted, hasOpenPassword, passwordAccepted, ownsStream);
			return fileInfo;
		}
		finally
		{
			this.closeDocument();
		}
	}

	private void appendFilterText(StringBuffer buffer)
	{
		buffer.append(PDFCCITT4DecodeFilter.decodeString(""));
	}

	void drawImageAt(PDFImage image, double x, double y, PageRangeSettings pageRange) throws IOException, PDFException, InsufficientPermissionsException
	{
		if (image == null)
		{
			throw new PDFException(ExceptionMessages.getString(PageLayout.decodeString("")));
		}
		double width;
		if (image.scaledWidth <= 0.0F)
		{
			width = CoreUtils.convertFromPoints(this.measurementUnit, image.width);
		}
		else
		{
			width = image.scaledWidth;
		}

		double height;
		if (image.scaledHeight <= 0.0F)
		{
			height = CoreUtils.convertFromPoints(this.measurementUnit, image.height);
		}
		else
		{
			height = image.scaledHeight;
		}

		this.drawImage(image, x, y, width, height, pageRange, image.rotation);
	}

	protected void readNamedDestinations(PDFObject namesNode) throws IOException, PDFException
	{
		if (namesNode == null)
		{
			return;
		}

		namesNode = this.reader.resolveReference(namesNode);
		if (!(namesNode instanceof PDFDict))
		{
			throw new PDFBadFileException(ExceptionMessages.getString(PageLayout.decodeString("")));
		}
		else
		{
			if (this.namedDestinations == null)
			{
				this.namedDestinations = new Hashtable();
			}

			PDFObject kids = ((PDFDict)namesNode).getValue(new PDFName("Kids"));
			if (kids != null)
			{
				kids = this.reader.resolveReference(kids);
				this.processNamesTreeNode(kids, true);
			}

			PDFObject names = ((PDFDict)namesNode).getValue(new PDFName("Names"));
			if (names != null)
			{
				names = this.reader.resolveReference(names);
				this.processNamesTreeNode(names, false);
			}

		}
	}

	protected void setLayout()
	{
		switch (this.pageLayoutValue)
		{
			case SINGLE_PAGE:
			{
				this.catalog.getDict().getMap().put(new PDFName("PageLayout"), new PDFName("SinglePage"));
				break;
			}
			case ONE_COLUMN:
			{
				this.catalog.getDict().getMap().put(new PDFName("PageLayout"), new PDFName("OneColumn"));
				break;
			}
			case TWO_COLUMN_LEFT:
			{
				this.catalog.getDict().getMap().put(new PDFName("PageLayout"), new PDFName("TwoColumnLeft"));
				break;
			}
			case TWO_COLUMN_RIGHT:
			{
				this.catalog.getDict().getMap().put(new PDFName("PageLayout"), new PDFName("TwoColumnRight"));
				break;
			}
			case TWO_PAGE_LEFT:
			{
				this.catalog.getDict().getMap().put(new PDFName("PageLayout"), new PDFName("TwoPageLeft"));
				break;
			}
			case TWO_PAGE_RIGHT:
			{
				this.catalog.getDict().getMap().put(new PDFName("PageLayout"), new PDFName("TwoPageRight"));
				break;
			}
			default:
			{
				this.catalog.getDict().getMap().put(new PDFName("PageLayout"), new PDFName("OneColumn"));
			}
		}

	}

	protected PDFPage getNewPdfPage(PDFPage previousPage) throws PDFException
	{
		if (this.pageCreationListener != null)
		{
			Object[] pageSettings = this.pageCreationListener.onAutoPageCreation((PDF)this, this.currentPage + 1);
			if (pageSettings != null)
			{
				if (pageSettings == null || !(pageSettings[0] instanceof double[]) || !(pageSettings[1] instanceof MeasurementUnit))
				{
					throw new PDFException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
				}

				double[] values = (double[])pageSettings[0];
				MeasurementUnit unit = (MeasurementUnit)pageSettings[1];
				if (values.length != 10)
				{
					throw new PDFException(ExceptionMessages.getString(PageLayout.decodeString("")));
				}

				int pageSize = (int)values[0];
				// 8 means a custom size given by width and height
				if (pageSize == 8)
				{
					if (values[1] <= 0.0D || values[2] <= 0.0D)
					{
						throw new PDFException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
					}

					return new PDFPage(values[1], values[2], values[3], values[4], values[5], values[6], values[7], values[8], unit);
				}

				return new PDFPage(pageSize, values[3], values[4], values[5], values[6], values[7], values[8], unit);
			}
		}

		return new PDFPage(previousPage.pageWidth, previousPage.pageHeight, previousPage.pageHeaderHeight, previousPage.pageFooterHeight, previousPage.pageLeftMargin, previousPage.pageTopMargin, previousPage.pageRightMargin, previousPage.pageBottomMargin, MeasurementUnit.POINTS);
	}

	void writeTextAtPoint(String text, PDFPoint point, double width, double height) throws IOException, PDFException, InsufficientPermissionsException
	{
		if (this.pageTree == null)
		{
			PDFPage newPage = this.getNewPdfPage();
			this.insertPage(newPage);
		}

		String pageNumber = Integer.toString(this.currentPage);
		PageRangeSettings pageRange = new PageRangeSettings(pageNumber);
		this.drawImageFile(text, point.x, point.y, width, height, pageRange);
	}

	public synchronized PDFBookmark getFirstBookmark() throws IOException, PDFException
	{
		this.loadBookmarks();
		if (this.bookmarkTree == null)
		{
			return null;
		}
		else
		{
			return (PDFBookmark)this.bookmarkTree.getRoot().getChild(0);
		}
	}

	void drawImageInRange(PDFImage image, double x, double y, double width, double height, PageRangeSettings pageRange) throws IOException, PDFException, InsufficientPermissionsException
	{
		this.drawImage(image, x, y, width, height, pageRange, image.rotation);
	}

	synchronized void applyPageStyle(int left, int top, int right, int bottom, double scaleX, double scaleY, boolean keepAspectRatio, boolean center) throws IOException, PDFException, InsufficientPermissionsException
	{
		if (this.pageTree == null)
		{
			PDFPage newPage = this.getNewPdfPage();
			this.insertPage(newPage);
		}

		String pageNumber = Integer.toString(this.currentPage);
		PageRangeSettings pageRange = new PageRangeSettings(pageNumber);
		this.setPageStyle(left, top, right, bottom, scaleX, scaleY, keepAspectRatio, center, pageRange);
	}

	void writeTextInRect(String text, PDFFont font, PDFRect rect, PageRangeSettings pageRange) throws PDFException, IOException, InsufficientPermissionsException
	{
		int pageNumber = 1;
		Vector pages = this.getPages(pageRange);
		if (pages != null && !pages.isEmpty())
		{
			if (font == null)
			{
				throw new PDFException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
			}

			int pageCount = pages.size();
			int[] pageNumbers = new int[pageCount];
			int index = 0;
			Iterator iterator = pages.iterator();

			while (iterator.hasNext())
			{
				pageNumbers[index] = ((Integer)iterator.next()).intValue();
				++index;
			}

			PDFPen savedPen = null;
			PDFBrush savedBrush = null;
			double startY = rect.y;

			for (int i = 0; i < pageCount; ++i)
			{
				pageNumber = pageNumbers[i];
				PDFPage page = this.pageTree.getPage(pageNumber);
				rect.y = startY;
				if (rect.y + CoreUtils.convertFromPoints(this.measurementUnit, font.getHeight()) >= CoreUtils.convertFromPoints(this.measurementUnit, page.pageHeight - (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight + page.pageBottomMargin + page.pageFooterHeight + page.pageCropBottom)))
				{
					// an inserted page shifts the remaining target pages down by one
					for (int j = i; j < pageCount; ++j)
					{
						++pageNumbers[j];
					}

					page = this.getNewPdfPage(page);
					rect.y = 0.0D;
					this.pageTree.insert(pageNumber + 1, page);
					this.currentPage = pageNumber + 1;
					++pageNumber;
				}

				PDFRect textRect = new PDFRect(rect.x, rect.y, rect.width, rect.height);
				textRect = page.updatePageSettings(textRect, this.measurementUnit);
				CellTextOptions format = (CellTextOptions)page.getTextFormat().clone();
				savedPen = page.pen;
				if (this.pen != null)
				{
					page.pen = (PDFPen)this.pen.clone();
				}
				else
				{
					page.pen = new PDFPen();
				}

				savedBrush = page.brush;
				if (this.brush != null)
				{
					page.brush = (PDFBrush)this.brush.clone();
				}
				else
				{
					page.brush = new PDFBrush();
				}

				if (this.isWrapping())
				{
					String remaining = text;
					int pagesUsed = 1;

					while (remaining != "")
					{
						boolean firstPass = true;
						page.writeText(remaining, textRect, font, format, this.measurementUnit, true);
						remaining = page.wrapText(remaining, textRect, format.getFirstLinePosition(), font, this.measurementUnit, format);
						if (firstPass)
						{
							format.setFirstLinePosition(0.0D);
						}

						firstPass = false;
						if (remaining != "")
						{
							for (int j = i; j < pageCount; ++j)
							{
								++pageNumbers[j];
							}

							++pagesUsed;
							page = this.getNewPdfPage(page);
							this.pageTree.insert(pageNumber + 1, page);
							this.currentPage = pageNumber + 1;
							++pageNumber;
						}
					}
				}
				else
				{
					page.writeText(text, textRect, font, format, this.measurementUnit, true);
				}

				page.brush = savedBrush;
				page.pen = savedPen;
			}

		}
	}

	void drawTextAt(String text, PDFPoint point, double width, PageRangeSettings pageRange) throws IOException, PDFException, InsufficientPermissionsException
	{
		this.drawImageFile(text, point.x, point.y, width, pageRange);
	}

    void writeTextAt(String text, PDFPoint location, PageRangeSettings pageRange) throws PDFException, IOException, InsufficientPermissionsException {
        if (this.pageTree == null) {
            this.addPage(this.getNewPdfPage());
        }
        this.writeTextWithWrap(text, location.x, location.y, pageRange);
    }

	synchronized void addDocumentAction(PDFActionType actionType, String value) throws IOException, PDFException, InsufficientPermissionsException
	{
		try
		{
			this.checkPermission(Operation.MODIFY_CONTENTS);
		}
		catch (IncorrectPasswordException wrongPassword)
		{
			throw new InsufficientPermissionsException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString(""))
					+ ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), wrongPassword);
		}

		if (actionType == PDFActionType.URI)
		{
			Map action = new HashMap();
			action.put(new PDFName("Type"), new PDFName("Action"));
			action.put(new PDFName(""), new PDFName("URI"));
			action.put(new PDFName("URI"), new PDFString(value, true));
			if (this.actionList == null)
			{
				this.actionList = new ArrayList();
			}

			this.actionList.add(new PDFDict(action));
			return;
		}

		if (actionType == PDFActionType.JAVASCRIPT)
		{
			Map action = new HashMap();
			action.put(new PDFName("Type"), new PDFName("Action"));
			action.put(new PDFName(""), new PDFName("JavaScript"));
			action.put(new PDFName(""), new PDFString(value, true));
			if (this.actionList == null)
			{
				this.actionList = new ArrayList();
			}

			this.actionList.add(new PDFDict(action));
			return;
		}

		throw new PDFException(ExceptionMessages.getString(PageLayout.decodeString("")));
	}

	protected void loadNamesTree() throws IOException, PDFException
	{
		if (!this.isNamesTreeRead)
		{
			this.readNames();
			this.isNamesTreeRead = true;
		}

	}

	void writeTextByLine(String text, int lineCount, boolean wrap) throws PDFException, IOException, InsufficientPermissionsException
	{
		if (this.pageTree == null)
		{
			PDFPage newPage = this.getNewPdfPage();
			this.insertPage(newPage);
		}

		String pageNumber = Integer.toString(this.currentPage);
		PageRangeSettings pageRange = new PageRangeSettings(pageNumber);
		this.writeTextToPages(text, lineCount, wrap, pageRange);
	}

	void writeTextWithFlag(String text, boolean flag) throws PDFException, IOException, InsufficientPermissionsException
	{
		if (this.pageTree == null)
		{
			PDFPage newPage = this.getNewPdfPage();
			this.insertPage(newPage);
		}

		String pageNumber = Integer.toString(this.currentPage);
		PageRangeSettings pageRange = new PageRangeSettings(pageNumber);
		this.writeTextWrapFlag(text, flag, pageRange);
	}

	synchronized void drawRectangle(PDFRect rect, double cornerWidth, double cornerHeight, PageRangeSettings pageRange) throws IOException, PDFException, InsufficientPermissionsException
	{
		PDFPen savedPen = null;
		PDFBrush savedBrush = null;
		if (this.pageTree == null)
		{
			PDFPage newPage = this.getNewPdfPage();
			this.insertPage(newPage);
		}

		Vector pages = this.getPages(pageRange);
		if (pages != null && !pages.isEmpty())
		{
			Iterator iterator = pages.iterator();

			while (iterator.hasNext())
			{
				int pageNumber = ((Integer)iterator.next()).intValue();
				PDFPage page = this.pageTree.getPage(pageNumber);
				MeasurementUnit savedUnit = page.measurementUnit;
				page.measurementUnit = this.measurementUnit;
				savedPen = page.pen;
				if (this.pen != null)
				{
					page.pen = (PDFPen)this.pen.clone();
				}
				else
				{
					page.pen = new PDFPen();
				}

				savedBrush = page.brush;
				if (this.brush != null)
				{
					page.brush = (PDFBrush)this.brush.clone();
				}
				else
				{
					page.brush = new PDFBrush();
				}

				PDFRect pageRect = new PDFRect(rect.x, rect.y, rect.width, rect.height);
				page.drawRectangle(pageRect, cornerWidth, cornerHeight, false, true);
				page.measurementUnit = savedUnit;
				page.brush = savedBrush;
				page.pen = savedPen;
			}

		}
	}

	void drawImageAtPoint(PDFImage image, PDFPoint point, double width, double height, PageRangeSettings pageRange) throws IOException, PDFException, InsufficientPermissionsException
	{
		this.drawImage(image, point.x, point.y, width, height, pageRange, image.rotation);
	}

	synchronized PDFBookmark addBookmark(String title, PDFBookmark parent, int pageNumber) throws PDFException, IOException, InsufficientPermissionsException
	{
		try
		{
			this.checkPermission(Operation.ADD_BOOKMARK);
		}
		catch (DocumentStudioException denied)
		{
			throw new InsufficientPermissionsException(ExceptionMessages.getString(PageLayout.decodeString(""))
					+ ExceptionMessages.getString(Operation.ADD_BOOKMARK.toString()), denied);
		}

		if (this.pageTree == null || pageNumber > this.pageTree.getPageCount() || pageNumber <= 0)
		{
			return null;
		}
		else
		{
			if (this.bookmarkTree == null)
			{
				this.initBookmarkTree();
			}

			if (parent == null)
			{
				parent = (PDFBookmark)this.bookmarkTree.root;
			}

			PDFBookmark bookmark = new PDFBookmark(title, pageNumber);
			ArrayList destination = new ArrayList();
			destination.add(new PDFName(""));
			HashMap action = new HashMap();
			action.put(new PDFName("Type"), new PDFName("Action"));
			action.put(new PDFName(""), new PDFName(""));
			action.put(new PDFName(""), new PDFArray(destination));
			bookmark.addToActionList(new PDFDict(action));
			parent.addChild(bookmark);
			return bookmark;
		}
	}

	void writeWrappedText(String text, PDFRect rect, double indent, double firstLinePosition, PageRangeSettings pageRange) throws IOException, PDFException, InsufficientPermissionsException
	{
		int pageNumber = 1;
		PDFBrush savedBrush = null;
		PDFPen savedPen = null;
		Vector pages = this.getPages(pageRange);
		if (pages != null && !pages.isEmpty())
		{
			int pageCount = pages.size();
			int[] pageNumbers = new int[pageCount];
			int index = 0;
			Iterator iterator = pages.iterator();

			while (iterator.hasNext())
			{
				pageNumbers[index] = ((Integer)iterator.next()).intValue();
				++index;
			}

			iterator = null;
			double startY = rect.y;

			for (int i = 0; i < pageCount; ++i)
			{
				pageNumber = pageNumbers[i];
				PDFPage page = this.pageTree.getPage(pageNumber);
				PDFFont font = this.defaultFont;
				if (font == null)
				{
					this.defaultFont = PDFFont.create("Arial", 10, 0);
					font = this.defaultFont;
				}

				rect.y = startY;
				if (rect.y + CoreUtils.convertFromPoints(this.measurementUnit, font.getHeight()) >= CoreUtils.convertFromPoints(this.measurementUnit, page.pageHeight - (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight + page.pageBottomMargin + page.pageFooterHeight + page.pageCropBottom)))
				{
					for (int j = i; j < pageCount; ++j)
					{
						++pageNumbers[j];
					}

					page = this.getNewPdfPage(page);
					rect.y = 0.0D;
					this.pageTree.insert(pageNumber + 1, page);
					this.currentPage = pageNumber + 1;
					++pageNumber;
				}

				PDFRect textRect = new PDFRect(rect.x, rect.y, rect.width, rect.height);
				textRect = page.updatePageSettings(textRect, this.measurementUnit);
				CellTextOptions format = (CellTextOptions)page.getTextFormat().clone();
				format.setIndent(indent);
				format.setFirstLinePosition(firstLinePosition);
				savedPen = page.pen;
				if (this.pen != null)
				{
					page.pen = (PDFPen)this.pen.clone();
				}
				else
				{
					page.pen = new PDFPen();
				}

				savedBrush = page.brush;
				if (this.brush != null)
				{
					page.brush = (PDFBrush)this.brush.clone();
				}
				else
				{
					page.brush = new PDFBrush();
				}

				page.writeText(text, textRect, font, format, this.measurementUnit, true);
				page.brush = savedBrush;
				page.pen = savedPen;
			}

		}
	}

	synchronized void setDirty(boolean value)
	{
		this.dirty = value;
	}

	synchronized void setDashGap(double dashGap)
	{
		if (this.pen == null)
		{
			this.pen = new PDFPen();
		}

		this.pen.dashGap = dashGap;
	}

	void drawImageWithFlags(PDFImage image, double x, double y, boolean preserveAspectRatio, boolean centerOnPage) throws IOException, PDFException, InsufficientPermissionsException
	{
		if (this.pageTree == null)
		{
			PDFPage newPage = this.getNewPdfPage();
			this.insertPage(newPage);
		}

		double width = CoreUtils.convertFromPoints(this.measurementUnit, image.width);
		double height = CoreUtils.convertFromPoints(this.measurementUnit, image.height);
		this.drawImage(image, x, y, width, height, new PageRangeSettings(Integer.toString(this.currentPage)), 0.0D, preserveAspectRatio, centerOnPage);
	}

	boolean compressed = false;
    volatile boolean cancelRequested;

    void writeTextInRectPages(String sText, PDFFont pdfFont, PDFRect bounds,
                              int alignment, double indent, double firstLineIndent, PageRangeSettings pages)
            throws IOException, PDFException, InsufficientPermissionsException {

        int startPageRef = 1; // starting page number


        Vector collPages = getPages(pages);
        if (collPages == null || collPages.isEmpty())
            return;

        if (pdfFont == null) {
            throw new PDFException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
        }

        Iterator itr = collPages.iterator();
        int pageCount = collPages.size();
        int pageArray[] = new int[pageCount];

        int count = 0;
        while (itr.hasNext()) {
            pageArray[count++] = ((Integer) itr.next()).intValue();
        }

        PDFPage page;
        // to save the page's own pen and brush
        PDFPen pdfPen = null;
        PDFBrush pdfBrush = null;

        double startTop = bounds.y;
        for (int p = 0; p < pageCount; p++) {
            startPageRef = pageArray[p];
            page = pageTree.getPage(startPageRef);

            // each time a new page is taken, start writing from the same top position
            bounds.y = startTop;

            // if writable space is not enough in the page which is fetched, create a new page
            if (bounds.y + CoreUtils.convertFromPoints(measurementUnit, pdfFont.getHeight()) >=
                    CoreUtils.convertFromPoints(measurementUnit, page.pageHeight -
                            (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight +
                                    page.pageBottomMargin + page.pageFooterHeight + page.pageCropBottom))) {
                // Update the array with the new page number
                for (int j = p; j < pageCount; j++)
                    pageArray[j] = pageArray[j] + 1;

                page = getNewPdfPage(page);

                // Always write at the top of the page
                bounds.y = 0;

                // insert the new page after the current one
                pageTree.insert(startPageRef + 1, page);
                // To set the currently edited page
                currentPage = startPageRef + 1;
                startPageRef = startPageRef + 1;
            }

            PDFRect tmpBounds = new PDFRect(bounds.x, bounds.y, bounds.width, bounds.height);
            tmpBounds = page.updatePageSettings(tmpBounds, measurementUnit);

            // set to desired textSettings
            CellTextOptions txtFormat = (CellTextOptions) page.getTextFormat().clone();
            txtFormat.setFirstLinePosition(firstLineIndent);
            txtFormat.setIndent(indent);
            txtFormat.setAlignment(alignment);

            //save "pdfPen" and set the document's pen for the graphic object
            pdfPen = page.pen;
            page.pen = (pen != null) ? (PDFPen) pen.clone() : new PDFPen();

            //save "pdfBrush" and set the document's brush for the graphic object
            pdfBrush = page.brush;
            page.brush = (brush != null) ? (PDFBrush) brush.clone() : new PDFBrush();

            page.writeText(sText, tmpBounds, pdfFont, txtFormat, measurementUnit, true);

            //Revert the old pen and brush.
            page.brush = pdfBrush;
            page.pen = pdfPen;
        } // outer-for
    }

    void writeWrappedTextOnCurrentPage(String text, double x, double y, int alignment, boolean autoNewPage)
            throws IOException, PDFException, InsufficientPermissionsException {
        // check whether any page exists
        if (pageTree == null)
            insertPage(getNewPdfPage());

        writeText(text, x, y, alignment, autoNewPage, new PageRangeSettings(Integer.toString(currentPage)));
    }

    public synchronized void removeBookmarkRoot()
            throws PDFException, InsufficientPermissionsException, IOException {
        try {
            checkPermission(Operation.ADD_BOOKMARK);
        } catch (DocumentStudioException e) {
            throw new InsufficientPermissionsException(ExceptionMessages.getString(PageLayout.decodeString("")) + ExceptionMessages.getString(Operation.ADD_BOOKMARK.toString()), e);
        }

        isNamesTreeRead = true; // this avoids loading bookmarks later
        isBookmarksRead = true; // this avoids loading bookmarks later
        bookmarkTree = null;

        if (this.pageModeValue == PDFPageMode.USEOUTLINES)
            this.pageModeValue = PDFPageMode.USENONE;
    }

    public void addNeedSplitFileNameListener(PDFNeedSplitFileNameListener listener) {
        if (listener == null)
            return;
        synchronized (needSplitFileNameListeners) {
            needSplitFileNameListeners.add(listener);
        }
    }

    protected void addToUnknownObjPool(PDFStdDocument refDoc, int objNo) {
        if (unknownObjMaps == null)
            unknownObjMaps = new Hashtable();
        if (refDoc == null)
            refDoc = this;
        if (unknownObjMaps.get(refDoc) == null)
            unknownObjMaps.put(refDoc, new Hashtable());
        Hashtable m = (Hashtable) unknownObjMaps.get(refDoc);
        m.put(new PDFInteger(objNo), PDFInteger.DUMMY);
    }

    private void resetAfterWrite()
            throws PDFException {
        objectRun = 1;
        bytesWritten = 0;
        isWritten = true;
        // now clean up memory - no need for traversal information
        fontMap = null;
        xObjMap = null;
        objMaps = new Hashtable();

        unknownObjOffset = null;
        unknownObjMaps = null;
        writtenObjs = null;
        compressed = true;
        pageTree.reset(pageTree.root);
        if (PDFPageContent.sharedTable != null) {
            PDFPageContent.sharedTable.clear();
        }
        if (writer != null)
            writer.writtenObjs = null;
    }

    synchronized void drawPointsOnPages(double[] xPos, double[] yPos, int noPoints, PageRangeSettings pages)
            throws IOException, PDFException, InsufficientPermissionsException {
        // to save the page's own pen and brush
        PDFPen pdfPen = null;
        PDFBrush pdfBrush = null;

        Vector collPages = getPages(pages);
        if (collPages == null || collPages.isEmpty())
            return;

        Iterator itr = collPages.iterator();

        double[] x, y;

        while (itr.hasNext()) {
            int pageRef = ((Integer) itr.next()).intValue();

            x = new double[xPos.length];
            y = new double[yPos.length];

            for (int a = 0; a < xPos.length; a++)
                x[a] = xPos[a];
            for (int b = 0; b < yPos.length; b++)
                y[b] = yPos[b];

            PDFPage page = pageTree.getPage(pageRef);
            MeasurementUnit tmpMeasurementUnit = page.measurementUnit;
            page.measurementUnit = measurementUnit;

            // save the pen and brush of the page
            pdfPen = page.pen;
            page.pen = (pen != null) ? (PDFPen) pen.clone() : new PDFPen();

            pdfBrush = page.brush;
            page.brush = (brush != null) ? (PDFBrush) brush.clone() : new PDFBrush();

            page.drawPolyline(x, y, noPoints);

            page.measurementUnit = tmpMeasurementUnit;
            // revert pen/brush info of the page
            page.brush = pdfBrush;
            page.pen = pdfPen;

        }

    }

    void writeTextBlockOnPages(String strText, PDFFont font, int alignment,
                               double left, double newStartTop, boolean autoNewPage, PageRangeSettings pages)
            throws IOException, PDFException, InsufficientPermissionsException {
        int startPageRef = 1; // starting from page #1

        Vector collPages = getPages(pages);
        if (collPages == null || collPages.isEmpty())
            return;
        if (font == null)
            throw new PDFException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));

        Iterator itr = collPages.iterator();
        int top = 0;
        int pageCount = collPages.size();
        int pageArray[] = new int[pageCount];

        int count = 0;
        while (itr.hasNext()) {
            pageArray[count++] = ((Integer) itr.next()).intValue();
        }

        PDFPage page;

        // to save the page's own pen and brush
        PDFPen pdfPen = null;
        PDFBrush pdfBrush = null;
        for (int p = 0; p < pageCount; p++) {
            startPageRef = pageArray[p];
            if (pageTree == null)
                throw new PDFException(ExceptionMessages.getString(PageLayout.decodeString("")));
            page = pageTree.getPage(startPageRef);
            double startTop = newStartTop;

            // Create a new page if no space is available in current page
            if (startTop + CoreUtils.convertFromPoints(measurementUnit, font.getHeight()) >=
                    CoreUtils.convertFromPoints(measurementUnit, page.pageHeight -
                            (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight +
                                    page.pageBottomMargin + page.pageFooterHeight + page.pageCropBottom))) {
                // Update the array with the new page number
                for (int j = p; j < pageCount; j++)
                    pageArray[j] = pageArray[j] + 1;

                page = getNewPdfPage(page);
                startTop = top; // Always write at the top of the page

                pageTree.insert(startPageRef + 1, page);
                currentPage = startPageRef + 1;
                startPageRef = startPageRef + 1;
            }

            // as it is a text-block, the text can stretch throughout the page in width and height
            PDFRect tmpBounds = new PDFRect(left, startTop, page.pageWidth, page.pageHeight);
            tmpBounds = page.updatePageSettings(tmpBounds, measurementUnit);

            // set text format to passed values for alignment and wrap
            CellTextOptions txtFormat = (CellTextOptions) page.getTextFormat().clone();
            txtFormat.setWrap(autoNewPage);
            txtFormat.setAlignment(alignment);

            //save "pdfPen" and set the document's pen for the graphic object
            pdfPen = page.pen;
            page.pen = (pen != null) ? (PDFPen) pen.clone() : new PDFPen();

            //save "pdfBrush" and set the document's brush for the graphic object
            pdfBrush = page.brush;
            page.brush = (brush != null) ? (PDFBrush) brush.clone() : new PDFBrush();

            // Behave differently when enabling wrap
            if (isWrapping()) {
                // Create a new page if text exceed the bottom of page (indicated by unwritten-text)
                // The loop will continue creating pages until all text is written
                String unwrittenText = strText;

                boolean firstPage = true;
                int pageNumber = 1;

                while (unwrittenText != "") {
                    page.writeText(unwrittenText, tmpBounds, font, txtFormat, measurementUnit, true);
                    unwrittenText = page.wrapText(unwrittenText, tmpBounds, 0, font, measurementUnit, txtFormat);

                    // After the first page, continue at the top of each new page
                    if (firstPage) {
                        tmpBounds = new PDFRect(left, top, page.pageWidth, page.pageHeight);
                        tmpBounds = page.updatePageSettings(tmpBounds, measurementUnit);
                    }
                    firstPage = false;
                    if (unwrittenText == "") // No more pending text left to write
                        continue;

                    // Update the array with the new page number
                    for (int j = p; j < pageCount; j++)
                        pageArray[j] = pageArray[j] + 1;

                    pageNumber++;
                    page = getNewPdfPage(page);

                    pageTree.insert(startPageRef + 1, page);
                    currentPage = startPageRef + 1;
                    startPageRef = startPageRef + 1;
                }
            } else {
                page.writeText(strText, tmpBounds, font, txtFormat, measurementUnit, true);
            }

            //Revert the old Brush and Pen.
            page.brush = pdfBrush;
            page.pen = pdfPen;
        } //outer-for
    }

    protected void setEncryptDict() {
        encryptDict.setObjectNumber(objectRun++);
    }

    @Override
    public void copyFrom(IDocument document, PageRangeSettings pageRangeSettings, DigitizerSettings digitizerSettings) throws DocumentStudioException, IOException {
        Vector itr = DocUtils.getPageNumbers(pageRangeSettings, document.getCurrentPageCount().getPageCount(), true);
        if (itr.isEmpty()) return;
        DigitizationMode digitizationMode;
        for (int pageNumber = 0; pageNumber < itr.size(); pageNumber++) {
            int actualPageNumber = (((Integer) itr.get(pageNumber)).intValue() - 1);
            Class digitizationEngine = Framework.getDigitizationEngineClass();
            digitizationMode = DigitizationMode.OFF;

            if (digitizerSettings instanceof ConverterDigitizerSettings)
                digitizationMode = ((ConverterDigitizerSettings) digitizerSettings).getDigitizationMode();

            if (document.getPage(actualPageNumber) instanceof PDFPage) {
                appendPagesFrom((PDF) document, new PageRangeSettings(String.valueOf(itr.get(pageNumber))));
                if (digitizerSettings != null && digitizationMode != DigitizationMode.OFF && digitizationEngine != null) {

                    getPage(getPageCount() - 1);
                    PDFPage page = (PDFPage) document.getPage(actualPageNumber);
                    currentPage = getPageCount();
                    BeginDigitizePageEvent beginDigitizePageEvent = new BeginDigitizePageEvent(this, page);
                    for (Iterator it = documentListeners.iterator(); it.hasNext(); ) {
                        DocumentListener documentListener = (DocumentListener) it.next();
                        if (documentListener == null) continue;
                        documentListener.beginDigitizePage(beginDigitizePageEvent);
                    }
                    DigitizedPageImpl digitizedTextLayer = new DigitizedPageImpl();
                    switch (digitizationMode) {
                        case ALL_IMAGES: {
                            List<PDFPageImageElement> imageElements = collectImageElements(page);
                            if (imageElements.size() > 0) {
                                for (int i = 0; i < imageElements.size(); i++) {
                                    PDFPageImageElement imageElement = (PDFPageImageElement) imageElements.get(i);
                                    Rectangle2D rectangle = imageElement.getBoundingRect();
                                    int width = imageElement.getImageWidth();
                                    int height = imageElement.getImageHeight();
                                    java.awt.image.BufferedImage image = imageElement.getImage();
                                    java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(image.getWidth(), image.getHeight(), java.awt.image.BufferedImage.TYPE_3BYTE_BGR);
                                    java.awt.Graphics g = img.getGraphics();
                                    g.setColor(Color.WHITE);
                                    g.fillRect(0, 0, image.getWidth(), image.getHeight());
                                    g.drawImage(image, 0, 0, null);
                                    g.dispose();
                                    try {
                                        ImageItem imageItem = new ImageItem(img);
                                        List segments = recognizeImage(imageItem, digitizerSettings);
                                        if (!segments.isEmpty()) {
                                            IDigitizedSegment segment =
                                                    (IDigitizedSegment) segments.get(0);
                                            digitizedTextLayer.addSegment(segment, rectangle, width, height);
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            }
                            break;
                        }
                    }
                    writeDigitizedSegments(digitizedTextLayer);
                    EndDigitizePageEvent endDigitizePageEvent = new EndDigitizePageEvent(this, page, digitizedTextLayer);
                    for (Iterator it = documentListeners.iterator(); it.hasNext(); ) {
                        DocumentListener documentListener = (DocumentListener) it.next();
                        if (documentListener == null) continue;
                        documentListener.endDigitizePage(endDigitizePageEvent);
                    }
                    addDigitizedImages(digitizedTextLayer);
                }


            } else {
                IPage page = document.getPage(actualPageNumber);
                Dimension dimension = page.getPageSize().getPageDimension();
                int width = (int) dimension.getWidth();
                int height = (int) dimension.getHeight();
                if (page instanceof ImagePage) {
                    ImagePage imgpage = (ImagePage) page;
                    float appliedWidth = (float) width / imgpage.getAppliedDpi().getDpiX();
                    width = (int) (72f * appliedWidth);
                    float appliedHeight = (float) height / imgpage.getAppliedDpi().getDpiY();
                    height = (int) (72f * appliedHeight);
                } else if (page instanceof WordPage) {
                    setWordPageMode(false);
                }
                PDFPage pdfPage = new PDFPage(width, height);
                insertPage(pdfPage);
                currentPage = getPageCount();
                if (digitizerSettings != null && digitizationMode != DigitizationMode.OFF && digitizationEngine != null) {
                    BeginDigitizePageEvent beginDigitizePageEvent = new BeginDigitizePageEvent(this, page);
                    for (Iterator it = documentListeners.iterator(); it.hasNext(); ) {
                        DocumentListener documentListener = (DocumentListener) it.next();
                        if (documentListener == null) continue;
                        documentListener.beginDigitizePage(beginDigitizePageEvent);
                    }
                }
                DigitizedPageImpl digitizedTextLayer = new DigitizedPageImpl();
                PdfGraphicsSurface surface = new PdfGraphicsSurface((PDF) this, page,
                        pdfPage, digitizationEngine, digitizedTextLayer);
                surface.setDigitizerSettings(digitizerSettings);
                surface.setEncoderSettings(getEncoderSettings());
                if (page instanceof ImagePage)
                    page.draw(surface, new com.brinemex.core.graphics.Rectangle(0.0F, 0.0F, (float) pdfPage.getWidthInPoints(), (float) pdfPage.getHeightInPoints()));
                else page.draw(surface);
                if (digitizerSettings != null && digitizationMode != DigitizationMode.OFF && digitizationEngine != null) {
                    //DO THE DIGITIZATION WORK
                    writeDigitizedSegments(digitizedTextLayer);
                    EndDigitizePageEvent endDigitizePageEvent = new EndDigitizePageEvent(this, page, digitizedTextLayer);
                    for (Iterator it = documentListeners.iterator(); it.hasNext(); ) {
                        DocumentListener documentListener = (DocumentListener) it.next();
                        if (documentListener == null) continue;
                        documentListener.endDigitizePage(endDigitizePageEvent);
                    }
                    addDigitizedImages(digitizedTextLayer);
                }
            }
        }
    }

    void checkPermission(Operation operation)
            throws PDFException, IncorrectPasswordException, IOException {
        if (fullPermissionGranted) // fast path
            return;

        boolean permissionAvailable = hasPermission(operation);
        if (!permissionAvailable)
            requestPermission(operation);
    }

    private void initBookmarkTree()
            throws IOException, PDFException {
        loadBookmarks();
        if (bookmarkTree == null)
            bookmarkTree = new OutlineWriter(this);
    }

    void writeFontTextAtPointOnPages(String strText, PDFFont newFont,
                                     int align, PDFPoint drawAt, PageRangeSettings collPageToWriteText)
            throws IOException, PDFException, InsufficientPermissionsException {
        writeWrappedText(strText, newFont, align, drawAt.x, drawAt.y, collPageToWriteText);
    }

    @Override
    public void addDocumentListener(DocumentListener listener) {
        if (listener == null)
            return;
        synchronized (documentListeners) {
            documentListeners.add(listener);
        }
    }

    protected synchronized void addImage(PDFInteger imgName, PDFImage imgsrc) {
        if (xObjMap == null)
            xObjMap = new HashMap();
        xObjMap.put(imgName, imgsrc);
    }

    public PDFNeedSplitFileNameListener removeNeedSplitFileNameListener(PDFNeedSplitFileNameListener listener) {
        synchronized (needSplitFileNameListeners) {
            boolean removed = needSplitFileNameListeners.remove(listener);
            return (removed) ? listener : null;
        }
    }

    protected void buildBookmarkTree(PDFDict rootBookmark, PDFBookmark parent)
            throws IOException, PDFException {
        if (mode != READ_MODE) return;

        try {
            PDFString title = (PDFString) reader.resolveReference(rootBookmark.getValue(PDFBookmark.TITLE_KEY));
            PDFObject action = rootBookmark.getValue(PDFBookmark.ACTION_KEY);
            PDFObject dest = rootBookmark.getValue(PDFBookmark.DEST_KEY);
            PDFObject next = rootBookmark.getValue(PDFBookmark.NEXT_KEY);
            PDFObject first = rootBookmark.getValue(OutlineWriter.FIRST_KEY);
            PDFBookmark firstLevel = new PDFBookmark(title);
            firstLevel.originDoc = this;

            if (action == null) {
                dest = getDestArray(reader.resolveReference(dest));
                if (dest != null) {
                    PDFDict destDict = processDestinationForDestEntry((PDFArray) dest);
                    PDFAction atomicAction = PDFAction.createActionObject(this, destDict);
                    if (atomicAction != null) {
                       if(atomicAction.getActionType()==PDFActionType.GOTO) {
                                firstLevel.removeAllActions(PDFActionType.GOTO);
                                firstLevel.pageNo = ((PDFGotoAction) atomicAction).getPageNo();
                       }
                       firstLevel.addToActionList(atomicAction);
                    } else {
                        firstLevel.addToActionList(destDict);
                    }
                }
            } else {
                do {
                    action = reader.resolveReference(action);
                    dest = ((PDFDict) action).getValue(new PDFName(""));
                    dest = getDestArray(reader.resolveReference(dest));
                    if (dest != null)
                        ((PDFDict) action).setValue(new PDFName(""), dest);
                    PDFAction atomicAction = PDFAction.createActionObject(this, (PDFDict) action);
                    if (atomicAction != null) {
                       if(atomicAction.getActionType()==PDFActionType.GOTO) {
                                firstLevel.removeAllActions(PDFActionType.GOTO);
                                firstLevel.pageNo = ((PDFGotoAction) atomicAction).getPageNo();
                       }
                       firstLevel.addToActionList(atomicAction);
                    } else {
                        firstLevel.addToActionList((PDFDict) action);
                    }
                    action = ((PDFDict) action).getValue(PDFBookmark.NEXT_KEY);
                } while (action != null);
            }

            action = rootBookmark.getValue(OutlineWriter.EMPTY_NAME);
            if (action != null) {
                action = reader.resolveReference(action);
                int style = ((PDFInteger) action).getInt();
                firstLevel.setStyle(style);
            }

            action = rootBookmark.getValue(OutlineWriter.EMPTY_NAME_2);
            if (action != null) {
                action = reader.resolveReference(action);
                PDFArray cols = (PDFArray) action;
                List ar = cols.getList();
                double r = 0, g = 0, b = 0;
                PDFObject obj = (PDFObject) ar.get(0);

                if (obj instanceof PDFNumber)
                    r = ((PDFNumber) obj).getVal();
                obj = (PDFObject) ar.get(1);
                if (obj instanceof PDFNumber)
                    g = ((PDFNumber) obj).getVal();
                obj = (PDFObject) ar.get(2);
                if (obj instanceof PDFNumber)
                    b = ((PDFNumber) obj).getVal();

                firstLevel.setColor(new Color((float) r, (float) g, (float) b));
            }

            // attach to the bookmark tree
            PDFBookmark root = null;
            if (bookmarkTree != null)
                root = (PDFBookmark) bookmarkTree.getRoot();

            attachBookmark(firstLevel, parent == null ? root : parent);

            while (!PDFNull.isNull(next)) {
                next = reader.resolveReference(next);
                next = processNextBookmark((PDFDict) next, parent);
            }

            if (first != null) {
                first = reader.resolveReference(first);
                buildBookmarkTree((PDFDict) first, firstLevel);
            }
        } catch (ClassCastException e) {
            throw new PDFBadFileException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
        }
    }

    synchronized long setOutputFile(File outfile)
            throws IOException, PDFException, InsufficientPermissionsException {
        if (reader != null) {
            reader.setOutFile(outfile);
        } else {
            writer = PDFWriter.fileWriter(outfile);
        }
        return saveDocument();
    }

    public synchronized void setEncryptor(PDFEncryption encryption) throws PDFException, IOException, InsufficientPermissionsException {

        if (!fullPermissionGranted) {
            try {
                this.checkPermission(Operation.MODIFY_ENCRYPTION);
            } catch (IncorrectPasswordException ex) {
                throw new InsufficientPermissionsException(ExceptionMessages.getString(PageLayout.decodeString("")) + ExceptionMessages.getString(Operation.MODIFY_ENCRYPTION.toString()), ex);
            }
        }

        if (encryption == null) {
            if (mode == READ_MODE && !fullPermissionGranted) {
                try {
                    this.checkPermission(Operation.REMOVE_ENCRYPTION);
                } catch (IncorrectPasswordException ex) {
                    throw new InsufficientPermissionsException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")) + ExceptionMessages.getString(Operation.REMOVE_ENCRYPTION.toString()), ex);
                }
            }
            encrypto = null;
            encryptDict = null;
            encrypted = false;
        } else {
            encrypto = encryption;
            float vFloat = (float) 1.5;
            try {
                vFloat = Float.parseFloat(version);
            } catch (NumberFormatException ex) {
                // keep the default version
            }
            if (encrypto.getLevel() == PDFEncryptionLevel.AES_128BIT) {
                if (vFloat < 1.6) {
                    version = "1.6";
                }
            } else if (encrypto.getLevel() == PDFEncryptionLevel.AES_256BIT) {
                if (vFloat < 1.7) {
                    version = "1.7";
                }
            }
            try {
                setEncrypt(encrypto, true);
            } catch (IncorrectPasswordException ex) {
                throw new InsufficientPermissionsException(ExceptionMessages.getString(PageLayout.decodeString("")) + ExceptionMessages.getString(Operation.MODIFY_ENCRYPTION.toString()), ex);
            }
            encrypted = true;
        }
    }

    void writeTextOnPages(String text, double x, double y, boolean justify, PageRangeSettings pageRangeSettings) throws PDFException, IOException, InsufficientPermissionsException {
        int i = 1;
        PDFPage pdfPage;
        PDFBrush savedBrush;
        Vector pages = getPages(pageRangeSettings);
        if (pages == null || pages.isEmpty()) {
            return;
        }
        int npages = pages.size();
        int[] pageNums = new int[npages];
        Iterator pagesIt = pages.iterator();
        int k = 0;
        while (pagesIt.hasNext()) {
            pageNums[k] = (Integer) pagesIt.next();
            k++;
        }
        PDFPen savedPen = null;
        savedBrush = null;
        for (int pageIndex = 0; pageIndex < npages; pageIndex++) {
            i = pageNums[pageIndex];
            if (pageTree != null) {
                pdfPage = pageTree.getPage(i);
            } else {
                throw new PDFException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
            }
            PDFFont font = defaultFont;
            if (font == null) {
                defaultFont = PDFFont.create("Arial", 10, 0);
                font = defaultFont;
            }
            double lY = y;
            if (lY + CoreUtils.convertFromPoints(measurementUnit, font.getHeight()) >= CoreUtils.convertFromPoints(measurementUnit, (pdfPage.pageHeight - (pdfPage.pageTopMargin + pdfPage.pageCropTop + pdfPage.pageHeaderHeight + pdfPage.pageBottomMargin + pdfPage.pageFooterHeight + pdfPage.pageCropBottom)))) {
                for (int i1 = pageIndex; i1 < npages; i1++) {
                    pageNums[i1]++;   // 'insert' with the page tree renumbers pages, so we have to increment remaining pages
                }
                pdfPage = getNewPdfPage(pdfPage);
                lY = 0;
                pageTree.insert(i + 1, pdfPage);
                currentPage = i + 1;
                i++;
            }
            PDFRect r = new PDFRect(x, lY, pdfPage.pageWidth, pdfPage.pageHeight);
            r = pdfPage.updatePageSettings(r, measurementUnit);
            CellTextOptions fmt = (CellTextOptions) pdfPage.getTextFormat().clone();
            fmt.setWrap(justify);
            savedPen = pdfPage.pen;
            pdfPage.pen = (pen != null) ? (PDFPen) pen.clone() : new PDFPen();
            savedBrush = pdfPage.brush;
            pdfPage.brush = (brush != null) ? (PDFBrush) brush.clone() : new PDFBrush();
            if (isWrapping()) {
                String strToDraw = text;
                int pagesWritten = 1;
                boolean firstPage = true;
                while (strToDraw != "") {
                    pdfPage.writeText(strToDraw, r, font, fmt, measurementUnit, true);
                    strToDraw = pdfPage.wrapText(strToDraw, r, 0, font, measurementUnit, fmt);
                    if (firstPage) {
                        r = new PDFRect(x, 0, pdfPage.pageWidth, pdfPage.pageHeight);
                        r = pdfPage.updatePageSettings(r, measurementUnit);
                    }
                    firstPage = false;
                    if (strToDraw != "") {
                        // if we're here then we've wrapped to a new page
                        // for 'insert', pageNums and subsequent pages need to be updated
                        for (int i2 = pageIndex; i2 < npages; i2++) {
                            pageNums[i2]++;
                        }
                        pagesWritten++;
                        pdfPage = getNewPdfPage(pdfPage);
                        pageTree.insert(i + 1, pdfPage);
                        currentPage = i + 1;
                        i++;
                    }
                }
            } else {
                pdfPage.writeText(text, r, font, fmt, measurementUnit, true);
            }
            pdfPage.brush = savedBrush;
            pdfPage.pen = savedPen;
        }
    }

    protected void setDocInfo() {
        writeDocumentInfo();
        Map dic = infoDict.getMap();
        if (mode == 1) {
            if (!documentInfo.isCreationDateSet()) {
                dic.put(new PDFName("CreationDate"), new PDFString(PDFDateFormatter.currentDateStamp()));
            }
        }
        if (!documentInfo.isModifiedDateSet()) {
            dic.put(new PDFName("ModDate"), new PDFString(PDFDateFormatter.currentDateStamp()));
        }
        dic.put(new PDFName("Producer"), new PDFString(versionString));
        infoDict.setObjectNumber(objectRun++);
    }

    synchronized void drawPolygon(double[] xPoints, double[] yPoints, int count) throws IOException, PDFException, InsufficientPermissionsException {
        if (pageTree == null) {
            addPage(getNewPdfPage());
        }
        drawPathOnPages(xPoints, yPoints, count, true, true, new PageRangeSettings(Integer.toString(currentPage)));
    }

    private static boolean startsWithBytes(byte[] byteArray, byte[] subArray, int lenOfSubArray) {
        for (int ii = 0; ii < lenOfSubArray; ii++) {
            if (byteArray[ii] != subArray[ii]) {
                return false;
            }
        }

        return true;
    }

    private void loadDocumentInfo() throws DocumentStudioException, IOException {

        Object v = null;

        v = infoDict.getMap().get(new PDFName("Author"));
        if (v != null) {
            String s = "";
            if (v instanceof PDFTextString) {
                s = ((PDFTextString) v).getString();
            } else {
                s = ((PDFString) v).getString();
            }
            this.documentInfo.setAuthor(s);
        }
        v = infoDict.getMap().get(new PDFName("Subject"));
        if (v != null) {
            String s = "";
            if (v instanceof PDFTextString) {
                s = ((PDFTextString) v).getString();
            } else {
                s = ((PDFString) v).getString();
            }
            this.documentInfo.setSubject(s);
        }
        v = infoDict.getMap().get(new PDFName("Keywords"));
        if (v != null) {
            String s = "";
            if (v instanceof PDFTextString) {
                s = ((PDFTextString) v).getString();
            } else {
                s = ((PDFString) v).getString();
            }
            this.documentInfo.setKeywords(s);
        }
        v = infoDict.getMap().get(new PDFName("Title"));
        if (v != null) {
            String s = "";
            if (v instanceof PDFTextString) {
                s = ((PDFTextString) v).getString();
            } else {
                s = ((PDFString) v).getString();
            }
            this.documentInfo.setTitle(s);
        }
        v = infoDict.getMap().get(new PDFName("Creator"));
        if (v != null) {
            String s = "";
            if (v instanceof PDFTextString) {
                s = ((PDFTextString) v).getString();
            } else {
                s = ((PDFString) v).getString();
            }
            this.documentInfo.setCreator(s);
        }
        v = infoDict.getMap().get(new PDFName("Producer"));
        if (v != null) {
            String s = "";
            if (v instanceof PDFTextString) {
                s = ((PDFTextString) v).getString();
            } else {
                s = ((PDFString) v).getString();
            }
            this.documentInfo.setProducer(s);
        }
        v = infoDict.getMap().get(new PDFName("CreationDate"));
        if (v != null) {
            String s = ((PDFString) v).getString();
            this.documentInfo.creationDate = parseDate(s);
        }
        v = infoDict.getMap().get(new PDFName("ModDate"));
        if (v != null) {
            String s = null;
            if (v instanceof PDFTextString) {
                s = ((PDFTextString) v).getString();
            } else {
                s = ((PDFString) v).getString();
            }
            this.documentInfo.modifiedDate2 = parseDate(s);
        }
    }

    synchronized PDFBookmark addBookmark(String title, PDFBookmark parent, int pageNumber, double left, double top, double zoom, double depth) throws PDFException, IOException, InsufficientPermissionsException {
        try {
            checkPermission(Operation.ADD_BOOKMARK);
        } catch (DocumentStudioException ex) {
            throw new InsufficientPermissionsException(ExceptionMessages.getString(PageLayout.decodeString("")) + ExceptionMessages.getString(Operation.ADD_BOOKMARK.toString()), ex);
        }
        if (pageTree == null
                || pageNumber > pageTree.getPageCount() || pageNumber <= 0) {
            return null;
        }
        if (this.bookmarkTree == null) {
            initBookmarkTree();
        }
        if (parent == null) {
            parent = (PDFBookmark) bookmarkTree.root;
        }
        PDFBookmark dest = new PDFBookmark(title, pageNumber);

        ArrayList valuesList = new ArrayList();
        valuesList.add(new PDFName(""));
        valuesList.add(new PDFFloat((float) left));
        valuesList.add(new PDFFloat((float) depth));
        valuesList.add(new PDFFloat((float) zoom));
        valuesList.add(new PDFFloat((float) top));

        HashMap keyValueMap = new HashMap();
        keyValueMap.put(new PDFName("Type"), new PDFName("Action"));
        keyValueMap.put(new PDFName(""), new PDFName(""));
        keyValueMap.put(new PDFName(""), new PDFArray(valuesList));

        dest.addToActionList(new PDFDict(keyValueMap));

        parent.addChild(dest);
        return dest;
    }

    protected void set(Hashtable allRefs) {
        if (allRefs == null) {
            return;
        }
        ArrayList toBeSet = new ArrayList();
        Iterator keys = allRefs.keySet().iterator();
        PDFInteger ref;
        while (keys.hasNext()) {
            ref = (PDFInteger) keys.next();
            int iref = ((PDFInteger) allRefs.get(ref)).getInt();
            if (iref == 0) {
                toBeSet.add(ref);
            }
        }
        ref = null;
        int toBeSetSize = toBeSet.size();
        for (int i = 0; i < toBeSetSize; i++) {
            ref = (PDFInteger) toBeSet.get(i);
            allRefs.put(ref, new PDFInteger(objectRun++));
        }
    }

    void addDigitizedImages(DigitizedPageImpl objectToCopy) throws PDFException, InsufficientPermissionsException, IOException {
        List digSegList = objectToCopy.getDigitizedSegments(); // digitized original objects
        List drawInfo = objectToCopy.getSegmentBounds(); // draw info required to draw these objects
        IDigitizedSegment iDigSeg = null;
        ImageDrawInfo src = null;

        int numSegs = digSegList.size();
        for (int i = 0; i < numSegs; i++) {
            iDigSeg = (IDigitizedSegment) digSegList.get(i);
            src = (ImageDrawInfo) drawInfo.get(i);
            PDFPage pdfPage = getPage(currentPage - 1);

            PDFByteOutputStream tmpContentStream = pdfPage.contentStream;
            pdfPage.contentStream = new PDFByteOutputStream();

            String s1 = PDFCCITT4DecodeFilter.decodeString("");
            pdfPage.contentStream.write(s1.getBytes());

            Rectangle2D rect = src.getDrawnImageBoundingRect();
            int w = src.getActualImageWidth();
            int h = src.getActualImageHeight();

            pdfPage.writeRectangle(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());

            float scX1 = (float) rect.getWidth() / w;
            float scY1 = (float) rect.getHeight() / h;
            float xx = (float) rect.getX(), yy = (float) rect.getY();

            writeSegmentText(pdfPage, iDigSeg, xx, yy, scX1, scY1, false, true);

            String s = PageLayout.decodeString("");
            pdfPage.contentStream.write(s.getBytes());

            if (pdfPage.contentList == null) {
                pdfPage.contentList = new ArrayList();
            }
            ByteBuffer buf = (ByteBuffer) ByteBuffer.wrap(pdfPage.contentStream.getBuffer()).limit(pdfPage.contentStream.size());
            pdfPage.contentList.add(new PDFStream(new PDFDict(new HashMap()), buf.slice()));
            pdfPage.contentStream = tmpContentStream;
        }
    }

    synchronized void setDashPhase(double dashPhase) {
        if (pen == null) {
            pen = new PDFPen();
        }
        pen.dashPhase = dashPhase;
    }

    void drawTextAt(String text, PDFPoint point, double xMargin, double yMargin, double indent) throws IOException, PDFException, InsufficientPermissionsException {
        if (pageTree == null) {
            addPage(getNewPdfPage());
        }
        drawImageFromFile(text, point.x, point.y, xMargin, yMargin, indent, new PageRangeSettings(Integer.toString(currentPage)));
    }

    void drawArea(double x, double y, double width, double height) throws IOException, PDFException, InsufficientPermissionsException {
        if (pageTree == null) {
            addPage(getNewPdfPage());
        }
        drawAt(x, y, width, height, new PageRangeSettings(Integer.toString(currentPage)));
    }

    void writeTextWithFont(String text, PDFFont font, boolean justify, PageRangeSettings pageRangeSettings) throws PDFException, IOException, InsufficientPermissionsException {
        int i = 1;
        double pageXOffset = 0;
        PDFPage pdfPage;
        PDFBrush br;
        Vector pages = getPages(pageRangeSettings);
        if (pages == null || pages.isEmpty()) {
            return;
        }
        if (font == null) {
            throw new PDFException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
        }
        int npages = pages.size();
        int[] pageNums = new int[npages];
        Iterator pagesIt = pages.iterator();
        int k = 0;
        while (pagesIt.hasNext()) {
            pageNums[k] = (Integer) pagesIt.next();
            k++;
        }
        PDFPen savedPen = null;
        br = null;
        for (int pageIndex = 0; pageIndex < npages; pageIndex++) {
            i = pageNums[pageIndex];
            pdfPage = pageTree.getPage(i);
            // ensure that the existing text in the line fits into the page
            double lY = CoreUtils.convertFromPoints(measurementUnit, pdfPage.cursorPosY);
            pageXOffset = CoreUtils.convertFromPoints(measurementUnit, pdfPage.cursorPosX);
            CellTextOptions fmt = (CellTextOptions) pdfPage.getTextFormat().clone();
            while (lY + CoreUtils.convertFromPoints(measurementUnit, font.getHeight()) >= CoreUtils.convertFromPoints(measurementUnit, (pdfPage.pageHeight - (pdfPage.pageBottomMargin + pdfPage.pageFooterHeight + pdfPage.pageCropBottom)))) {
                for (int i1 = pageIndex; i1 < npages; i1++) {
                    pageNums[i1]++;   // 'insert' with the page tree renumbers pages, so we have to increment remaining pages
                }
                pdfPage = getNewPdfPage(pdfPage);
                lY = CoreUtils.convertFromPoints(measurementUnit, pdfPage.cursorPosY);
                pageXOffset = CoreUtils.convertFromPoints(measurementUnit, pdfPage.cursorPosX);
                pageTree.insert(i + 1, pdfPage);
                currentPage = i + 1;
                i++;
                fmt.setFirstLinePosition(pageXOffset);
            }
            PDFRect r = new PDFRect(0, lY, pdfPage.pageWidth, pdfPage.pageHeight);
            r = pdfPage.updatePageSettings(r, measurementUnit);
            // in below statement fmt will override the setting set when writing text initially to a page
            fmt.setFirstLinePosition(pageXOffset);
            fmt.setWrap(justify);
            savedPen = pdfPage.pen;
            pdfPage.pen = (pen != null) ? (PDFPen) pen.clone() : new PDFPen();
            br = pdfPage.brush;
            pdfPage.brush = (brush != null) ? (PDFBrush) brush.clone() : new PDFBrush();
            if (isWrapping()) {
                String strToDraw = text;
                int pagesWritten = 1;
                boolean firstPage = true;
                while (strToDraw != "") {
                    pdfPage.moveCursor = true;
                    pdfPage.writeText(strToDraw, r, font, fmt, measurementUnit, true);
                    pdfPage.moveCursor = false;
                    double fixedX = CoreUtils.convertToPoints(measurementUnit, pageXOffset);
                    strToDraw = pdfPage.wrapText(strToDraw, r, fixedX, font, measurementUnit, fmt);
                    if (firstPage) {
                        r = new PDFRect(0, 0, pdfPage.pageWidth, pdfPage.pageHeight);
                        r = pdfPage.updatePageSettings(r, measurementUnit);
                    }
                    firstPage = false;
                    if (strToDraw != "") {
                        // if we're here then we've wrapped to a new page
                        // for 'insert', pageNums and subsequent pages need to be updated
                        for (int i2 = pageIndex; i2 < npages; i2++) {
                            pageNums[i2]++;
                        }
                        pagesWritten++;
                        pdfPage = getNewPdfPage(pdfPage);
                        pageTree.insert(i + 1, pdfPage);
                        currentPage = i + 1;
                        i++;
                        pageXOffset = CoreUtils.convertFromPoints(measurementUnit, pdfPage.cursorPosX);
                        fmt.setFirstLinePosition(0);
                    }
                }
            } else {
                pdfPage.moveCursor = true;
                pdfPage.writeText(text, r, font, fmt, measurementUnit, true);
                pdfPage.moveCursor = false;
            }
            pdfPage.brush = br;
            pdfPage.pen = savedPen;
        }
    }

    synchronized void drawShapeOnCurrentPage(double x, double y, double width, double height, boolean stroke, boolean fill) throws IOException, PDFException, InsufficientPermissionsException {
        if (pageTree == null) {
            addPage(getNewPdfPage());
        }

        drawShapeOnPages(x, y, width, height, stroke, fill, new PageRangeSettings(Integer.toString(currentPage)));
    }

    void drawTextInRect(String text, PDFRect bounds, int indent) throws PDFException, IOException, InsufficientPermissionsException {
        if (pageTree == null) {
            addPage(getNewPdfPage());
        }
        writeTextInRect(text, bounds, indent, new PageRangeSettings(Integer.toString(currentPage)));
    }

    synchronized void setPageLayout(PDFPageLayout pageLayout) throws PDFException, InsufficientPermissionsException, IOException {
        try {
            checkPermission(Operation.MODIFY_CONTENTS);
        } catch (IncorrectPasswordException ex) {
            throw new InsufficientPermissionsException(ExceptionMessages.getString(PageLayout.decodeString("")) + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), ex);
        }
        pageLayoutValue = pageLayout;
    }

    void drawInRect(PDFRect bounds) throws IOException, PDFException, InsufficientPermissionsException {
        if (pageTree == null) {
            addPage(getNewPdfPage());
        }
        drawRectOnPages(bounds, new PageRangeSettings(Integer.toString(currentPage)));
    }

    @Override
    public String getFileName() {
        if (reader != null) {
            return reader.getInputFilepath();
        }
        return null;
    }

    void drawTextInArea(String text, PDFFont font, PDFRect bounds, double x, double y) throws IOException, PDFException, InsufficientPermissionsException {
        if (pageTree == null) {
            addPage(getNewPdfPage());
        }
        writeTextBlock(text, font, bounds, x, y, new PageRangeSettings(Integer.toString(currentPage)));
    }

    void drawTextAtPoint(String text, PDFFont font, PDFPoint point, PageRangeSettings pageRangeSettings) throws PDFException, IOException, InsufficientPermissionsException {
        writeTextOnPages(text, font, point.x, point.y, pageRangeSettings);
    }

    synchronized void drawRectangle(double x, double y, double width, double height) throws IOException, PDFException, InsufficientPermissionsException {
        if (pageTree == null) {
            addPage(getNewPdfPage());
        }

        drawAt(x, y, width, height, new PageRangeSettings(Integer.toString(currentPage)));
    }

    protected void readPageDicts() throws IOException, PDFException {

        if (mode != READ_MODE) {
            return;
        }
        PDFDict pages = catalog.getDict();
        PDFObject pageTreeRoot = pages.getValue(new PDFName("Pages"));
        if (pageTreeRoot == null) {
            return;
        }
        pageTreeRoot = reader.resolveReference(pageTreeRoot);
        if (!(pageTreeRoot instanceof PDFDict)) {
            // a broken cross-reference table is rebuilt once before giving up
            if (reader.xRefInfo != null && reader.xRefInfo.isXRefTableReConstructed) {
                throw new PDFBadFileException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
            } else {
                reader.rebuildXRefTable();
            }
            readPageDicts();
        }

        synchronized (this) {
            if (pageTree == null) {
                pageTree = new PageTree(this);
                pageTree.root = new PageTreeNode();
                pageTree.root.dict = (PDFDict) pageTreeRoot;
            }
        }

        buildPageTree(pageTree.root);
        pageTree.finishBuild();
    }

    synchronized void addPage(PDFPage pdfPageParam, boolean select) throws PDFException, InsufficientPermissionsException, IOException {
        if (pdfPageParam != null) { // don't add null page objects to the page tree
            addPage(pdfPageParam);
            if (select) {
                currentPage = pageTree.getPageCount();
            }
        }
    }

    private void registerDocToDispose(PDF doc) {
        if (docsToDispose == null) {
            docsToDispose = new ArrayList();
        }
        docsToDispose.add(doc);
    }

    void drawLine(double x1, double y1, double x2, double y2) throws IOException, PDFException, InsufficientPermissionsException {
        if (pageTree == null) {
            addPage(getNewPdfPage());
        }

        drawLineOnPages(x1, y1, x2, y2, new PageRangeSettings(Integer.toString(currentPage)));
    }
	
	/* 	 status variables used in encryption handler */
	volatile boolean userPasswordUsed;

	private static final String productBuildName = "Examplesoft Document Studio Java 2021 R1";

	/**
	 * @internal
	 */
	synchronized void addDocumentAction(int actionEventType,
			PDFActionType actionType, String openAction)
			throws IOException, PDFException, InsufficientPermissionsException {

		try {
			checkPermission(Operation.MODIFY_CONTENTS);
		} catch (IncorrectPasswordException e) {
			throw new InsufficientPermissionsException(ExceptionMessages
					.getString(PageLayout
							.decodeString("")
							)
					+ ExceptionMessages.getString(Operation.MODIFY_CONTENTS
							.toString()), e);
		}

		Map map = new HashMap();

		if (actionType == PDFActionType.JAVASCRIPT) {

			map.put(new PDFName("Type"), new PDFName("Action"));
			map.put(new PDFName(""), new PDFName("JavaScript"));
			map.put(new PDFName(""), new PDFString(
					openAction, true));

			if (additionalList == null) {
				additionalList = new ArrayList();
			}

			additionalList.add(new PDFDict(map));

			if (addnDict == null)
				addnDict = new PDFDict(new HashMap());

			switch (actionEventType) {
			case 1:
				addnDict.getMap().put(
						new PDFName(PDFCCITT4DecodeFilter
								.decodeString("")),
						new PDFDict(map));
				break;
			case 2:
				addnDict.getMap().put(
						new PDFName(PDFCCITT4DecodeFilter
								.decodeString("")),
						new PDFDict(map));
				break;
			case 3:
				addnDict.getMap().put(
						new PDFName(""),
						new PDFDict(map));
				break;
			case 4:
				addnDict.getMap().put(
						new PDFName(PageLayout
								.decodeString("")),
						new PDFDict(map));
				break;
			case 5:
				addnDict.getMap().put(
						new PDFName(""),
						new PDFDict(map));
				break;
			default:
				throw new PDFException(ExceptionMessages.getString(
						PageLayout
								.decodeString("")));
			}
		} else {
			throw new PDFException(
					ExceptionMessages
							.getString(PDFCCITT4DecodeFilter
									.decodeString("")));
		}
	}

	/**
	 * @internal
	 */
	void addImageWithOptions(	
			String filePath, int imageType, boolean remote,
			double resolution, boolean servervar, PageRangeSettings pageRangeSettings) throws IOException,
			PDFException, InsufficientPermissionsException {

		Vector<Integer> pageList = getPages(pageRangeSettings);

		if (pageList == null || pageList.isEmpty())
			return;

		Iterator<Integer>  i = pageList.iterator();

		PDFPage pg;
		MeasurementUnit tempUnit;
		while (i.hasNext()) {
			pg = getPageAt(i.next());
			tempUnit = pg.measurementUnit;
			pg.measurementUnit = measurementUnit;
			pg.drawImageAligned(PDFImage.create(filePath), imageType,
					remote, resolution, servervar);
			pg.measurementUnit = tempUnit;
		}
	}

	/**
	 * @internal
	 */
	void writeTextAtPoint(String pString, 
			PDFFont pdfFont, int pSrc, PDFPoint location) throws IOException,
			PDFException, InsufficientPermissionsException {
				if(pageTree == null)
				{
					insertPage(getNewPdfPage());
				}
				writeWrappedText(pString, pdfFont, pSrc, location.x, location.y, 
						new PageRangeSettings(Integer.toString(currentPage)));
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

			buffer.append(' '+PDFWriter.format(startX)+' '+PDFWriter.format(startY));

			buffer.append(PDFCCITT4DecodeFilter.decodeString(""));
			buffer.append(' '+PDFWriter.format(midX)+' '+PDFWriter.format(midY));
			buffer.append(' '+PDFWriter.format(endX)+' '+PDFWriter.format(endY));
			buffer.append(PageLayout.decodeString(""));

			if(strokePath && !fillPath)
			{
				buffer.append(PDFCCITT4DecodeFilter.decodeString(""));
			}
			else if(!strokePath && fillPath)
			{
				buffer.append(PageLayout.decodeString(""));
			}
			else if(strokePath && fillPath)
			{
				buffer.append(PDFCCITT4DecodeFilter.decodeString(""));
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

	/**
	 * @internal
	 */
	void writeWrappedTextOnPages(String pString, 
			PDFFont pdfFont, double dx, double dy, boolean show, PageRangeSettings pageRangeSettings)
			throws IOException, PDFException, InsufficientPermissionsException {
		
		Vector<Integer> pageList = getPages(pageRangeSettings);
		if (pageList == null || pageList.isEmpty())
			return;
		if (pdfFont == null) {
			throw new PDFException(ExceptionMessages.getString(PageLayout
					.decodeString("")));
		}
		int count = pageList.size();
		int pages[] = new int[count];
		int pageNumber=0;
		int j = 0;
		Iterator<Integer> it = pageList.iterator();
		while(it.hasNext()) {
			pages[j] = it.next();	
			j++;
		}	
	
		PDFRect rect;
		PDFPage currentPage = null;
		PDFPen savedPen = null;
		PDFBrush savedBrush = null;
		CellTextOptions savedFormat;
		
		double cy = 0;
		
		for (int i=0; i<count; i++){
			
			pageNumber = pages[i];
			if(pageTree == null){ 
				return;
			}
			currentPage = pageTree.getPage(pageNumber);
			cy = dy;

			// start on a new page when the line does not fit between the page's margins
			if (cy + 
					CoreUtils.convertFromPoints(measurementUnit, pdfFont.
							getHeight())
							>= CoreUtils.convertFromPoints(measurementUnit, 
									currentPage.pageHeight-(currentPage.pageTopMargin+
											currentPage.pageCropTop+currentPage.pageHeaderHeight+currentPage.pageBottomMargin+currentPage.pageFooterHeight+currentPage.pageCropBottom)) ) {
				for (int j1=i; j1<count; j1++){
					pages[j1]++;
				}
				//create a new page just like this one
				currentPage = getNewPdfPage(currentPage);
				cy = 0;
				pageTree.insert(pageNumber+1, currentPage);
				this.currentPage = pageNumber+1;
				pageNumber++;
			} 
			rect = new PDFRect(dx, cy,
					currentPage.pageWidth, currentPage.pageHeight);
			
			
			//regular margins
			rect = currentPage.updatePageSettings(rect, measurementUnit); 
			savedFormat = (CellTextOptions)currentPage.getTextFormat().clone();
			savedFormat.setWrap(show);
			
			savedPen = currentPage.pen;
		
			if (pen != null) {
				currentPage.pen = (PDFPen) pen.clone();
			} else {
				currentPage.pen = new PDFPen();
			}
		
			savedBrush = currentPage.brush;
		
			if (brush != null) {
				currentPage.brush = (PDFBrush) brush.clone();
			} else {
				currentPage.brush = new PDFBrush();
			}
			
			if (isWrapping()) {
				String text2 = pString;
				int j2 =0;

				boolean firstWrap = true;		
				while (text2 != "") {
					currentPage.writeText(text2, rect, pdfFont, savedFormat,
						measurementUnit, true);
				
					//delete the part that could fit into the previous page
					text2 = currentPage.wrapText(text2, rect, 
					0, //y
						pdfFont, measurementUnit, savedFormat);
					// after the first chunk the text continues at the top of the page
					if(firstWrap){
						rect = new PDFRect(dx, 0, currentPage.pageWidth,
								currentPage.pageHeight);
						rect = currentPage.updatePageSettings(rect, measurementUnit);
					}
					firstWrap = false;
					
					if (text2 != ""){
						for (int j1=i; j1<count; j1++){
							pages[j1]++;
						}	
						j2++;
						currentPage = getNewPdfPage(currentPage);
							
						pageTree.insert(pageNumber+1,  currentPage);
						this.currentPage = pageNumber+1;
						pageNumber++;
					}	
				}
			} else {
				currentPage.writeText(pString,
				rect, pdfFont, savedFormat, 
				measurementUnit, true);
			}
		
			currentPage.brush = savedBrush;
			currentPage.pen = savedPen;
		}
		
	}

	/**
	 * @internal
	 */
	void drawImageInRect(String imagePath, 
			PDFRect rect, PageRangeSettings pageRangeSettings) throws IOException, PDFException,
			InsufficientPermissionsException {
		if (imagePath == null || imagePath.equals("")) {
			throw new PDFException(ExceptionMessages.getString(PDFCCITT4DecodeFilter
					.decodeString("")));
		}
		PDFImage image = PDFImage.create(imagePath);
		
		drawImage(image, rect.x, rect.y, rect.width, rect.height, pageRangeSettings, image.rotation);
	}

	/**
	 * Internal method to populate the catalog information of a PDF document.
	 */
	protected void parseCatalog() throws IOException, PDFException {

		if (mode != READ_MODE || catalog == null) {
			return;
		}
		
		Map map = catalog.getDict().getMap();
		PDFObject key=null, rawValue=null, value=null;
		PDFName tempName;
		int keyCode = -1;
		Iterator i=map.keySet().iterator();
		String pdfKeyValue="";
		while(i.hasNext()) {
			key = (PDFObject)(i.next());
			rawValue = (PDFObject)(map.get(key));
			
			try {
				value = reader.resolveReference(rawValue);
			} catch (PDFException ex) {
				if (ex.getMessage().indexOf(
						PageLayout.decodeString(""))!=-1
						&& ((PDFName)key).getString().equals("Metadata")) {					
					PDFObject savedRef = reader.encryptRef;
					reader.encryptRef = null;
					value = reader.resolveReference(rawValue);
					reader.encryptRef = savedRef;
				} 
				else
					throw ex;
			}
			
			if (value instanceof PDFNull) {
				continue;
			}
			
			pdfKeyValue = ((PDFName)key).getString();
			keyCode = PdfKeyTable.codeOf(pdfKeyValue);

			switch(keyCode) {
			case 46:
				value=reader.resolveReference(value);
				tempName = (PDFName)value;
				String version2 = tempName.getString();
				int ver = PdfKeyTable.codeOf(version2);
				
				switch (ver) {
				case 50:
				case 51:
				case 52:
				case 53:
					version = "";
					break;
					
				case 54:
					version = "";
					break;
					
				case 55:
					version = "";
					break;
					
				case 168:
					version = "";
					break;
					
				default:
					version = ""; 
					break;
				}
				break;

			case 47:			
				value=reader.resolveReference(value);
				tempName = (PDFName)value;
				version2 = tempName.getString();
				ver = PdfKeyTable.codeOf(version2);
				
				switch (ver) {
				case 56:
					this.pageModeValue = PDFPageMode.USEOUTLINES;
					break;
					
				case 57:
					this.pageModeValue = PDFPageMode.USETHUMBS;
					break;
					
				case 58:
					this.pageModeValue = PDFPageMode.FULLSCREEN;
					break;
					
				case 59:
					this.pageModeValue = PDFPageMode.USEOC;
					break;	
					
				case 60:
					this.pageModeValue = PDFPageMode.USEATTACHMENTS;
					break;
					
				default:
					this.pageModeValue = PDFPageMode.USENONE; 
					break;
				}
				break;
			
			case 48:			
				value=reader.resolveReference(value);
				tempName = (PDFName)value;
				version2 = tempName.getString();
				ver = PdfKeyTable.codeOf(version2);
				
				switch (ver) {
				case 61:	
					this.pageLayoutValue = PDFPageLayout.SINGLE_PAGE;
					break;
					
				case 62:
					this.pageLayoutValue = PDFPageLayout.TWO_PAGE_RIGHT;
					break;
					
				case 63:
					this.pageLayoutValue = PDFPageLayout.TWO_COLUMN_LEFT;
					break;
					
				case 64:
					this.pageLayoutValue = PDFPageLayout.TWO_COLUMN_RIGHT;
					break;
					
				case 65:
					this.pageLayoutValue = PDFPageLayout.TWO_PAGE_LEFT;
					break;	
				default:
					this.pageLayoutValue = PDFPageLayout.ONE_COLUMN; 
					break;
				}
				break;
			case 49:
				if(value instanceof PDFDict)
				catalog.outlines = (PDFDict)value;
				break;
				
			default:
				if (!PDFCatalog.reservedKeys.containsKey(pdfKeyValue)) {
					
					catalog.pendingRefs.put(key, (value.objNumber ==0) ? value : rawValue);
					
				}
				break;			
			}
		}
	}

	/**
	 * @internal
	 */
	synchronized void applyFontOnPages(String pString, PDFFont pFont, 
			int pSrc, boolean show, PageRangeSettings pageRangeSettings) throws IOException, PDFException,
			InsufficientPermissionsException {
		
				Vector pageList = getPages(pageRangeSettings);
						
				if (pageList == null || pageList.isEmpty())
					return;

				Iterator i = pageList.iterator();
				PDFPage currentPage;
				MeasurementUnit tempUnit;
				PDFPen savedPen ;
				PDFBrush savedBrush ;

				while (i.hasNext()) {
					currentPage = getPageAt(((Integer) i
						.next()).intValue());
			
					tempUnit = currentPage.measurementUnit;
					savedPen = currentPage.pen;
					savedBrush = currentPage.brush;
					currentPage.pen  = pen;
					currentPage.brush = brush;
					if(currentPage.pageHeaderHeight!=0){
						currentPage.queueTextLine(pString,pFont,pSrc, show);
					}
					currentPage.measurementUnit = tempUnit;
					currentPage.pen  = savedPen;
					currentPage.brush = savedBrush;
				}		
	}

	/**
	 * @internal
	 */
	void writeTextAtCurrentPage(String pString,  double dx, 
			double dy) throws PDFException, IOException, InsufficientPermissionsException {
		
		if(pageTree == null){
			insertPage(getNewPdfPage());
		}
		writeTextWithWrap(pString,dx,dy,new PageRangeSettings(Integer.toString(currentPage)));
	}

	/**
	 * @internal
	 */
	void addImageAtPosition(String filePath, int imageType, double x,
			boolean fullDoc, PageRangeSettings pageRangeSettings) throws IOException, PDFException,
			InsufficientPermissionsException {
	
		Vector<Integer> pageList = getPages(pageRangeSettings);
			
		if (pageList == null || pageList.isEmpty())
			return;
	
		Iterator i = pageList.iterator();
		PDFPage currentPage;
		MeasurementUnit tempUnit;
	
		while (i.hasNext()) {
			currentPage = getPageAt(((Integer) i.next()).intValue());
			tempUnit = currentPage.measurementUnit;
			currentPage.measurementUnit = measurementUnit;
			currentPage.placeImage(PDFImage.create(filePath),
					imageType, x, fullDoc);
			currentPage.measurementUnit = tempUnit;
		}		

	}

	/**
	 * @internal
	 */
	synchronized void setStrokeColor(Color colorValue) {
		if (pen == null) {
			pen = new PDFPen();
		}
		pen.strokeColor = colorValue;
	}

	/**
	 * Checks the given password against the encryption dictionary and
	 * sets up the decryption used by the reader.
	 */
	protected void verifyPassword(String password) throws IOException,
			IncorrectPasswordException, PDFException {
		if (password == null) {			
				throw new IncorrectPasswordException(ExceptionMessages
						.getString(
								PDFCCITT4DecodeFilter.decodeString("")),
						getMIMEType());			
		}

		PDFObject objectTemp;
		byte[] userKey, ownerKey, fileId;

		if (reader.fileId == null)
			reader.fileId = "";

		userPasswordUsed = false;
		fullPermissionGranted = false;
		emptyUserPassword = true;
		ownerAccess = true;

		try {
			
			objectTemp = reader.resolveReference(encryptDict
					.getValue(new PDFName(""))); 
			
			int v = ((PDFInteger) objectTemp).getInt();
			if (v == 4 || v == 5) {
			objectTemp = reader.resolveReference(encryptDict
					.getValue(new PDFName("")));			
			
			if (!PDFNull.isNull(objectTemp) && objectTemp instanceof PDFDict) {
				PDFDict cfPDFDict = (PDFDict) objectTemp;
				objectTemp = reader.resolveReference(cfPDFDict.getValue(
						new PDFName("")));

				if (PDFNull.isNull(objectTemp)) {
					objectTemp = reader.resolveReference(cfPDFDict.getValue(
							new PDFName(PageLayout.decodeString(""))));
					if (!PDFNull.isNull(objectTemp)
							&& objectTemp instanceof PDFDict) {
						PDFDict stdCfDict = (PDFDict) objectTemp;
						objectTemp = reader.resolveReference(stdCfDict
								.getValue(new PDFName("")));
					}
				}
				if (!PDFNull.isNull(objectTemp) && objectTemp instanceof PDFName) {
					PDFName name = (PDFName) objectTemp;
					String value = name.getString();
					
					if (value.equals(PDFCCITT4DecodeFilter.decodeString(""))) {
						PDFEncryption enc = new PDFEncryption();
						enc.verifyPasswordUsingAES128Bit(this, password);
						return;
					} else if (value.equals(PageLayout.decodeString(""))) {
						PDFEncryption enc = new PDFEncryption();
						enc.verifyPasswordUsingAES256Bit(this, password);
						return;
					}
				}
			}
			} 
			PDFString ownerString = (PDFString) reader.resolveReference(encryptDict
					.getValue(new PDFName("")));

			ownerKey = PDFString.toBytes(ownerString.getString());

			PDFString userString = (PDFString) reader.resolveReference(encryptDict
					.getValue(new PDFName("")));

			userKey = PDFString.toBytes(userString.getString());

			objectTemp = reader.resolveReference(encryptDict
					.getValue(new PDFName(""))); 

			PDFNumber permission = (PDFNumber) objectTemp;

			objectTemp = reader.resolveReference(encryptDict
					.getValue(new PDFName("")));

			PDFInteger revision2 = (PDFInteger) objectTemp;

			int revision = revision2.getInt();
			int version = v; 
			PDFBoolean metadata = (PDFBoolean) reader.resolveReference(encryptDict
					.getValue(new PDFName("EncryptMetadata")));
			boolean encryptMetadata = true;

			if (!PDFNull.isNull(metadata)) {
				encryptMetadata = metadata.getBooleanValue();
			}
			objectTemp = reader.resolveReference(encryptDict
					.getValue(new PDFName("Length")));

			if (objectTemp == null)
				objectTemp = new PDFInteger(40);

			fileId = PDFString.toBytes(reader.fileId);

			byte[] password_bytes = PDFString.toBytes(password);
			// try owner access
			PDFEncryption preE = new PDFEncryption();
			preE.encryptMetadata = encryptMetadata;
			preE.version = version;
			preE.revision = revision;
			int permission2 = permission.getInt();
			preE.setupByOwnerPassword(fileId, password_bytes, userKey, ownerKey,
					permission2, revision2.getInt() >= 3);

			if (!Arrays.equals(userKey, preE.userKey)) {
				preE.setupByUserPassword(fileId, password_bytes, ownerKey,
						permission2, revision2.getInt() >= 3);

				if (startsWithBytes(userKey, preE.userKey, (revision2.getInt() >= 3 ? 16
						: 32))) {
					// user access
					fullPermissionGranted = false;
					ownerAccess = true;

					userPasswordUsed = true;
					emptyUserPassword = !password.equals("");

				} else
					throw new IncorrectPasswordException(ExceptionMessages
							.getString(
									PDFCCITT4DecodeFilter.decodeString("")),
							getMIMEType());
			} else {
				// owner access
				fullPermissionGranted = true;

				password_bytes = PDFString.toBytes("");
				preE.setupByUserPassword(fileId, password_bytes, ownerKey,
						permission2, revision2.getInt() >= 3);

				boolean access = startsWithBytes(userKey, preE.userKey, (revision2
						.getInt() >= 3 ? 16 : 32));
				if (access) {// empty password
					userPasswordUsed = false;
					emptyUserPassword = false;
					ownerAccess = true;
				} else {
					password_bytes = PDFString.toBytes(password);
					preE.setupByUserPassword(fileId, password_bytes, ownerKey,
							permission2, revision2.getInt() >= 3);

					access = startsWithBytes(userKey, preE.userKey,
							(revision2.getInt() >= 3 ? 16 : 32));
					if (access) {// user password
						userPasswordUsed = true;
						emptyUserPassword = true;
						ownerAccess = false;
					} else {
						userPasswordUsed = false;
						emptyUserPassword = true;
						ownerAccess = true;
					}
				}

				// verify using owner
				preE.setupByOwnerPassword(fileId, password_bytes, userKey, ownerKey,
						permission2, revision2.getInt() >= 3);
			}
			ownerKey = PDFString.toBytes(userString.getString());
			userKey = PDFString.toBytes(ownerString.getString());

			int keyLength = ((PDFInteger) objectTemp).getInt();

			preE
					.setLevel((keyLength > 40) ? PDFEncryptionLevel.RC4_128BIT
							: PDFEncryptionLevel.RC4_40BIT);
			reader.encryption = preE;

		} catch (ClassCastException e) {
			throw new PDFBadFileException(ExceptionMessages
					.getString(
							PageLayout.decodeString("")));
		}
	}

	protected synchronized void decompress() {
		pendingPages = null;	
		compressed = false;
		switch(mode) {
		case 1:
			writer.decompressed = true;
		break;
		}
	}
	
	/**
	 * @internal
	 */
	synchronized void drawRectangle(double dx, double dy, double dWidth, 
			double dHeight, boolean show, boolean fill, PageRangeSettings pageRangeSettings)
			throws IOException, PDFException {
		
		PDFPen savedPen = null;
		PDFBrush savedBrush = null;
		Vector<Integer> pageList = getPages(pageRangeSettings);

		if (pageList == null || pageList.isEmpty())
			return;

		Iterator i = pageList.iterator();
		int pageIndex;
		PDFPage currentPage;

		while (i.hasNext()) {
			pageIndex =  ((Integer)i
					.next()).intValue();
			
				currentPage = pageTree.getPage(pageIndex);

			MeasurementUnit tempUnit = currentPage.measurementUnit;
		
			currentPage.measurementUnit = measurementUnit;

			savedPen = currentPage.pen;
	
			if (pen != null) {
				currentPage.pen = (PDFPen) pen.clone();
			} else {
				currentPage.pen = new PDFPen();
			}

			savedBrush = currentPage.brush;
	
			if (brush != null) {
				currentPage.brush = (PDFBrush) brush.clone();
			} else {
				currentPage.brush = new PDFBrush();
			}
			double  dx_1 = dx, dy_1 = dy, 
			dwidth_1 = dWidth, dheight_1 = dHeight;

			PDFRect shape = new PDFRect(dx_1, dy_1, dwidth_1, dheight_1);

			shape = currentPage.updatePageSettings(shape);
			
			dx_1 = shape.x;
			dy_1 = shape.y;
			dwidth_1 = shape.width;
			dheight_1 = shape.height;
		
			dx_1 = CoreUtils.convertToPoints(
					measurementUnit, dx_1);
			dy_1 = CoreUtils.convertToPoints(
					measurementUnit, dy_1);
			dwidth_1 = CoreUtils.convertToPoints(
					measurementUnit, dwidth_1);
			dheight_1 = CoreUtils.convertToPoints(
					measurementUnit, dheight_1);
	
			// convert the top-left based y to the page's bottom-left origin
			dy_1 = currentPage.pageHeight - dy_1-dheight_1+currentPage.negOffsetY;
	
			StringBuffer buffer = new StringBuffer();
			
			appendFilterText(buffer);
	
			buffer.append(currentPage.setPenBrush(show, fill));
	
			if(currentPage.prevBrush != currentPage.brush
					   && show)
							currentPage.setPattern();
		
			if (show && currentPage.brush.brushPattern != 7
					) {
			
				buffer.append(currentPage.setFillPattern());
				buffer.append(PDFWriter.formatNumber(dx_1)
						+ ' ' + PDFWriter.formatNumber(dy_1)
						+ ' ' + PDFWriter.formatNumber(dwidth_1)
						+ ' ' + PDFWriter.formatNumber(dheight_1)
						+ PDFCCITT4DecodeFilter.decodeString(""));
				show= false;
				
			}
			//draw the rectangle.
			
			buffer.append(PDFWriter
					.formatNumber(dx_1)
					+ ' ' + PDFWriter.formatNumber(dy_1)
					+ ' ' + PDFWriter
							.formatNumber(dwidth_1)
					+ ' ' + PDFWriter
							.formatNumber(dheight_1)
					+ PageLayout.decodeString(""));
	
			if (show && !fill) {
				buffer.append(PDFCCITT4DecodeFilter.decodeString(""));
			} else if (!show && fill) {
				buffer.append(PageLayout.decodeString(""));
			} else if (show && fill) {
				buffer.append(PDFCCITT4DecodeFilter.decodeString(""));	
			} else {
				buffer.append(PageLayout.decodeString(""));
			}
			appendFilterText(buffer);
	
			if (currentPage.contentStream == null) {
				currentPage.contentStream = new PDFByteOutputStream();
			}
    
			currentPage.contentStream.write(buffer.toString().getBytes());
			
			currentPage.brush = savedBrush;
			currentPage.pen = savedPen;
	
			currentPage.measurementUnit = tempUnit;
		}
	}
	static final String starDocsTrialText = "Examplesoft StarDocs Trial";
	String trialText = "Examplesoft Document Studio Java Trial";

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
		this.preferences = new Preferences();
		this.encoderSettings = new PDFEncoderSettings();
		formFieldFonts = new HashMap<>();
		resetDocument();
	}

	int insertPagesFromFile(String filePath) throws IOException, FormatNotSupportedException,
			InsufficientPermissionsException, DocumentStudioException {
		try {
			checkPermission(Operation.INSERT_PAGES);
		} catch (DocumentStudioException exception) {
			throw new InsufficientPermissionsException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString(""))
					+ ExceptionMessages.getString(Operation.INSERT_PAGES.toString()), exception);
		}
		if (filePath != null && !filePath.equals("")) {
			PDF source = new PDF();
			source.documentListeners = documentListeners;
			source.loadDocument(filePath, "");
			registerDocToDispose(source);
			return mergeDocument(source);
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
		if (!initialized && catalog.dict.map.containsKey(new PDFName("OpenAction")) && actionList != null) {
			PDFObject openAction = (PDFObject) catalog.dict.map.get(new PDFName("OpenAction"));
			if (openAction instanceof PDFIndirectReference) {
				actionList.addAll(collectOpenActions(this));
			} else if (openAction instanceof PDFArray) {
				PDFArray destination = (PDFArray) openAction;
				PDFDict actionDict = new PDFDict(new HashMap<>());
				actionDict.map.put(new PDFName("Type"), new PDFName("Action"));
				actionDict.map.put(new PDFName(""), new PDFName(""));
				actionDict.map.put(new PDFName(""), new PDFArray(destination.getList()));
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
			catalog.pendingRefs.remove(openActionName);
		}
		if (!this.readOnly && catalog.dict.map.containsKey(new PDFName("AA")) && addnDict != null) {
			PDFDict existingActions = (PDFDict) reader.resolveReference(
					(PDFObject) catalog.dict.getMap().get(new PDFName("AA")));
			copyMissingEntries(existingActions, addnDict);
		}
		if (addnDict != null) {
			PDFName additionalActionsName = new PDFName("AA");
			catalogMap.put(additionalActionsName, new PDFIndirectReference(addnDict.getObjectNumber(), 0));
			catalog.pendingRefs.remove(additionalActionsName);
		}
		if (bookmarkTree != null) {
			catalogMap.put(new PDFName("Outlines"),
					new PDFIndirectReference(bookmarkTree.getRoot().getDict().getObjectNumber(), 0));
		}
		catalog.flushReferences(this);
		PDFDict catalogDict = new PDFDict(catalogMap);
		catalogDict.setObjectNumber(objectRun++);
		catalog = new PDFCatalog(catalogDict);
	}

	protected void invokeRenameField(PDFObject field) throws PDFException {
		try {
			if (field instanceof PDFDict) {
				PDFDict fieldDict = (PDFDict) field;
				if (fieldDict.map.containsKey(new PDFName(""))) {
					PDFString nameString = (PDFString) fieldDict.getValue(new PDFName(""));
					if (nameString != null && metadata != null) {
						String oldName = nameString.getString();
						boolean[] renamed = {false};
						StringBuffer newName = new StringBuffer();
						metadata.onRenameField((PDF) this, oldName, newName, renamed);
						if (renamed[0]) {
							fieldDict.map.put(new PDFName(""), new PDFString(newName.toString()));
						}
					}
				}
			}
		} catch (ArrayIndexOutOfBoundsException exception) {
			throw new PDFException(ExceptionMessages.getString(PageLayout.decodeString("")));
		}
	}

	synchronized void addHeaderImage(PDFImage image, int alignment, boolean stretch, PageRangeSettings pageRange)
			throws IOException, PDFException, InsufficientPermissionsException {
		Vector pageNumbers = getPages(pageRange);
		if (pageNumbers != null && !pageNumbers.isEmpty()) {
			Iterator iterator = pageNumbers.iterator();
			while (iterator.hasNext()) {
				PDFPage page = getPageAt(((Integer) iterator.next()).intValue());
				MeasurementUnit savedUnit = page.measurementUnit;
				page.measurementUnit = measurementUnit;
				if (page.pageHeaderHeight != 0.0) {
					page.drawImage2(image, alignment, stretch);
				}
				page.measurementUnit = savedUnit;
			}
		}
	}

	synchronized void addFooterText(String text, PDFFont font, PDFRect rect, int alignment, int verticalAlignment,
			int angle, boolean wrap, PageRangeSettings pageRange)
			throws IOException, PDFException, InsufficientPermissionsException {
		if (rect == null) {
			throw new PDFException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
		}
		Vector pageNumbers = getPages(pageRange);
		if (pageNumbers != null && !pageNumbers.isEmpty()) {
			Iterator iterator = pageNumbers.iterator();
			while (iterator.hasNext()) {
				PDFPage page = getPageAt(((Integer) iterator.next()).intValue());
				MeasurementUnit savedUnit = page.measurementUnit;
				page.measurementUnit = measurementUnit;
				PDFPen savedPen = page.pen;
				PDFBrush savedBrush = page.brush;
				page.pen = pen;
				page.brush = brush;
				if (page.pageFooterHeight != 0.0) {
					page.writeTextInRect(text, font, rect, alignment, verticalAlignment, angle, wrap);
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
			throw new PDFException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
		}
		Vector pageNumbers = getPages(pageRange);
		if (pageNumbers != null && !pageNumbers.isEmpty()) {
			Iterator iterator = pageNumbers.iterator();
			while (iterator.hasNext()) {
				PDFPage page = getPageAt(((Integer) iterator.next()).intValue());
				MeasurementUnit savedUnit = page.measurementUnit;
				page.measurementUnit = measurementUnit;
				PDFPen savedPen = page.pen;
				PDFBrush savedBrush = page.brush;
				page.pen = pen;
				page.brush = brush;
				if (page.pageHeaderHeight != 0.0) {
					page.queueText(text, font, rect, alignment, verticalAlignment, angle, wrap);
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
		writeTextOnPages(text, point.x, point.y, wrap, pageRange);
	}

	void drawShape(double x, double y, double size, boolean fill, boolean stroke)
			throws IOException, PDFException, InsufficientPermissionsException {
		if (pageTree == null){
			insertPage(getNewPdfPage());
		}
		drawCircle(x, y, size, fill, stroke, new PageRangeSettings(Integer.toString(currentPage)));
	}

	synchronized void writeText(String text, PDFFont font, int alignment, boolean wrap, double position,
			boolean overlay, PageRangeSettings pageRange)
			throws IOException, PDFException, InsufficientPermissionsException {
		Vector pageNumbers = getPages(pageRange);
		if (pageNumbers != null && !pageNumbers.isEmpty()) {
			Iterator iterator = pageNumbers.iterator();
			while (iterator.hasNext()) {
				PDFPage page = getPageAt(((Integer) iterator.next()).intValue());
				MeasurementUnit savedUnit = page.measurementUnit;
				page.measurementUnit = measurementUnit;
				PDFPen savedPen = page.pen;
				PDFBrush savedBrush = page.brush;
				page.pen = pen;
				page.brush = brush;
				page.queueText(text, font, alignment, position, overlay);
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

	void drawImageAtPoint(PDFImage image, PDFPoint point, double angle)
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
		writeTextInRectPages(text, font, rect, alignment, offsetX, offsetY,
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
		writeAlignedText(text, alignment, new PageRangeSettings(Integer.toString(currentPage)));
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
							ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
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
		long written = saveDocument();
		return written;
	}

	void drawLine(PDFPoint start, PDFPoint end, PageRangeSettings pageRange) throws IOException, PDFException,
			InsufficientPermissionsException {
		drawLineOnPages(start.getX(), start.getY(), end.getX(), end.getY(), pageRange);
	}

	synchronized void addGotoAction(PDFActionType actionType, int pageNumber, float left, float top, float zoom)
		throws IOException, PDFException, InsufficientPermissionsException {
		try {
			checkPermission(Operation.MODIFY_CONTENTS);
		} catch (IncorrectPasswordException exception) {
			throw new InsufficientPermissionsException(
					ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")) +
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
    volatile boolean processing;

synchronized void drawRectangleOnPages(double x, double y, double width,
        double height, boolean stroke, boolean fill, PageRangeSettings prs)
        throws IOException, PDFException, InsufficientPermissionsException {
    PDFPen oldPen = null;
    PDFBrush oldBrush = null;

    if (pageTree == null)
        insertPage(getNewPdfPage());

    Vector pageList = getPages(prs);

    if ((pageList == null) || (pageList.isEmpty()))
        return;

    for (Iterator iter = pageList.iterator(); iter.hasNext();) {
        int pageIndex = ((Integer) iter.next()).intValue();
        PDFPage page = (PDFPage) pageTree.getPage(pageIndex);
        MeasurementUnit mu = page.measurementUnit;
        page.measurementUnit = measurementUnit;
        // do a shallow copy of the pen and brush and set it
        oldPen = page.pen;
        page.pen = pen != null ? (PDFPen) pen.clone() : new PDFPen();
        oldBrush = page.brush;
        page.brush = brush != null ? (PDFBrush) brush.clone()
                : new PDFBrush();
        page.drawRectangle(x, y, width, height, stroke, fill);
        page.measurementUnit = mu;
        page.brush = oldBrush;
        page.pen = oldPen;
    }
}

/*
 * Draws the ellipse inside the corners (x1, y1) and (x2, y2) on each page of the range
 */
synchronized void drawShapeOnPages(double x1, double y1, double x2,
        double y2, boolean fill, boolean stroke, PageRangeSettings prs)
        throws IOException, PDFException, InsufficientPermissionsException {
    if (pageTree == null)
        insertPage(getNewPdfPage());
    Vector pageList = getPages(prs);
    if ((pageList == null) || (pageList.isEmpty()))
        return;
    for (Iterator iter = pageList.iterator(); iter.hasNext();) {
        PDFPage page = (PDFPage) pageTree.getPage(((Integer) iter.next()).intValue());
        MeasurementUnit mu = page.measurementUnit;
        page.measurementUnit = measurementUnit;
        PDFPen oldPen = page.pen;
        page.pen = pen != null ? (PDFPen) pen.clone() : new PDFPen();
        PDFBrush oldBrush = page.brush;
        page.brush = brush != null ? (PDFBrush) brush.clone() : new PDFBrush();
        page.drawEllipse(x1, y1, x2, y2, fill, stroke);
        page.measurementUnit = mu;
        page.brush = oldBrush;
        page.pen = oldPen;
    }
}

void writeTextOnPages(String text, PDFFont font,
        double x, double y, double spacing, PageRangeSettings prs)
        throws IOException, PDFException,
        InsufficientPermissionsException {
    int pageIndex = 1;
    Vector pageList = getPages(prs);

    if ((pageList == null) || (pageList.isEmpty()))
        return;
    if (font == null)
        throw new PDFException(ExceptionMessages
                .getString(PDFCCITT4DecodeFilter.decodeString("")));

    int pageCount = pageList.size();
    int[] pages = new int[pageCount];
    int j = 0;
    for (Iterator iter = pageList.iterator(); iter.hasNext();) {
        Object element = iter.next();
        pages[j] = ((Integer) element).intValue();
        j++;
    }
    pageList = null;

    PDFBrush oldBrush = null;

    for (int i = 0; i < pageCount; i++) {
        pageIndex = pages[i];
        if (pageTree == null) {
            throw new PDFException(ExceptionMessages
                    .getString(PageLayout.decodeString("")));
        } else {
            PDFPage page = (PDFPage) pageTree.getPage(pageIndex);
            double modx = x;
            double mody = y;

            if ((mody
                    + CoreUtils.convertFromPoints(measurementUnit, font
                            .getHeight())) >= CoreUtils.convertFromPoints(
                    measurementUnit, page.pageHeight
                            - (page.pageTopMargin + page.pageCropTop
                                    + page.pageHeaderHeight + page.pageBottomMargin
                                    + page.pageFooterHeight + page.pageCropBottom))) {
                for (int k = i; k < pageCount; k++)
                    pages[k]++;

                pageIndex++;
                page = getNewPdfPage(page);
                mody = 0.0;
                pageTree.insert(pageIndex, page);
                currentPage = pageIndex;
            }

            double textWidth = font.getWidth(text, MeasurementUnit.POINTS);

            double textHeight = font.getHeight();
            PDFRect pr = new PDFRect(modx, mody, textWidth, textHeight);
            pr = page.updatePageSettings(pr, measurementUnit);
            // do a shallow copy of the text format and set the spacing
            CellTextOptions tf = (CellTextOptions) page.getTextFormat().clone();
            tf.setLineSpacing(spacing);
            PDFPen oldPen = page.pen;
            page.pen = pen != null ? (PDFPen) pen.clone() : new PDFPen();
            oldBrush = page.brush;
            page.brush = brush != null ? (PDFBrush) brush.clone()
                    : new PDFBrush();
            page.writeText(text, pr, font, tf, measurementUnit, true);
            page.brush = oldBrush;
            page.pen = oldPen;
        }
    }
}

void writeTextOnCurrentPage(String text, double x, double y,
        double width, double height, double spacing) throws IOException,
        PDFException, InsufficientPermissionsException {
    if (pageTree == null)
        insertPage(getNewPdfPage());

    writeTextOnPagesAt(text, x, y, width, height, spacing,
            new PageRangeSettings(Integer.toString(currentPage)));
}

/**
 * Writes the text in the rectangle (x, y, width, height), with the given line
 * spacing, on each page of the range in the document's default font.
 */
void writeTextOnPagesAt(String text, double x, double y, double width,
        double height, double lineSpacing, PageRangeSettings pages)
        throws IOException, PDFException, InsufficientPermissionsException {
    if (defaultFont == null)
        defaultFont = PDFFont.create("Arial", 10, 0);
    writeTextBlock(text, defaultFont, new PDFRect(x, y, width, height), lineSpacing, 0, pages);
}

protected PDFPage getNewPdfPage() throws PDFException {
    if (pageCreationListener != null) {
        Object params[] = null;
        if (pageTree == null || pageTree.getPageCount() == 0) {
            params = pageCreationListener.onAutoPageCreation(
                    (PDF) this, currentPage);
        } else {
            params = pageCreationListener.onAutoPageCreation(
                    (PDF) this, currentPage + 1);
        }

        if (params != null) {
            if (params == null || !(params[0] instanceof double[])
                    || !(params[1] instanceof MeasurementUnit)) {
                throw new PDFException(ExceptionMessages
                        .getString(PDFCCITT4DecodeFilter.decodeString("")));
            }

            double[] pageData = (double[]) params[0];
            MeasurementUnit mu = (MeasurementUnit) params[1];
            if (pageData.length != 10)
                throw new PDFException(ExceptionMessages
                        .getString(PageLayout.decodeString("")));

            int pageType = (int) pageData[0];
            PDFPage newPage = null;
            // page type 8 takes its width and height from the supplied data
            if (pageType == 8) {
                if (pageData[1] <= 0 || pageData[2] <= 0)
                    throw new PDFException(ExceptionMessages
                            .getString(PDFCCITT4DecodeFilter.decodeString("")));
                newPage = new PDFPage(pageData[1], pageData[2],
                        pageData[3], pageData[4], pageData[5],
                        pageData[6], pageData[7], pageData[8], mu);
            } else {
                newPage = new PDFPage(pageType, pageData[3],
                        pageData[4], pageData[5], pageData[6],
                        pageData[7], pageData[8], mu);
            }
            return newPage;
        } else {
            PDFPage newPage = new PDFPage();
            return newPage;
        }
    } else {
        PDFPage newPage = new PDFPage();
        return newPage;
    }
}

// Writes the document encryption dictionary.
protected void writeEncryt() throws IOException, PDFException {
    writer.encryptDocument = false;
    PDFName encryptDictKey = new PDFName("");
    PDFObject encVersion = encryptDict.getValue(encryptDictKey);
    if (encVersion instanceof PDFLong) {
        PDFInteger newVersion = new PDFInteger(
                ((PDFLong) encVersion).getInt());
        encryptDict.setValue(encryptDictKey, newVersion);
    }
    int dictNum = encryptDict.getObjectNumber();
    offset[dictNum] = bytesWritten;
    bytesWritten += writer.writeIndirectObject(encryptDict);
    writer.encryptDocument = true;
}

@Override
public LoadDocumentFutureTask loadDocumentAsync(InputStream is, String password)
		throws FormatNotSupportedException,
		IncorrectPasswordException, DocumentStudioException,
		IOException {
	loadDocument(is, password);

	LoadDocumentFutureTask futureTask = new LoadDocumentFutureTask(this,
			new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					return null;
				}
			});
	ExecutorService executorService = Executors.newSingleThreadExecutor();
	executorService.execute(futureTask);
	try {
		futureTask.get();
	} catch (Exception dex) {
	}
	executorService.shutdownNow();
	return futureTask;
}

synchronized void drawPathOnPages(double[] x, double[] y,
        int numPoints, boolean closed, boolean filled,
        PageRangeSettings prs) throws IOException, PDFException,
        InsufficientPermissionsException {
    PDFPen oldPen = null;
    PDFBrush oldBrush = null;

    if (pageTree == null)
        insertPage(getNewPdfPage());

    Vector pageList = getPages(prs);

    if ((pageList == null) || (pageList.isEmpty()))
        return;

    int pageIndex = 1;
    for (Iterator iter = pageList.iterator(); iter.hasNext();) {
        Object element = iter.next();
        pageIndex = ((Integer) element).intValue();

        double xcp[] = new double[x.length];
        double ycp[] = new double[y.length];
        // create copy of x and y coords for drawing on each page
        for (int i = 0; i < x.length; i++)
            xcp[i] = x[i];
        for (int j = 0; j < y.length; j++)
            ycp[j] = y[j];
        PDFPage page = (PDFPage) pageTree.getPage(pageIndex);
        MeasurementUnit mu = page.measurementUnit;
        page.measurementUnit = measurementUnit;
        // do a shallow copy of the pen and brush and set it
        oldPen = page.pen;
        page.pen = pen != null ? (PDFPen) pen.clone() : new PDFPen();
        oldBrush = page.brush;
        page.brush = brush != null ? (PDFBrush) brush.clone()
                : new PDFBrush();
        page.drawPolyline(xcp, ycp, numPoints, closed, filled);
        page.measurementUnit = mu;
        page.brush = oldBrush;
        page.pen = oldPen;
    }
}

void drawImageAtPoint(PDFImage image, PDFPoint placementPt, double pixelImageWidth,
        double pixelImageHeight, double PIXELS_PER_POINT)
        throws IOException, PDFException, InsufficientPermissionsException {
    if (pageTree == null)
        insertPage(getNewPdfPage());
    drawImage(image, placementPt.x, placementPt.y, pixelImageWidth, pixelImageHeight,
            new PageRangeSettings(Integer.toString(currentPage)),
            (double) PIXELS_PER_POINT);
}

protected void writeCrossRefTable(int rootNum) throws IOException,
        PDFException {
    if (unknownObjOffset != null) {
        long tmpLong[] = new long[objectRun];
        System.arraycopy(offset, 0, tmpLong, 0, offset.length);
        int j = offset.length;
        int k = unknownObjOffset.size();
        for (int l = 0; l < k; l++, j++) {
            PDFLong lobj = (PDFLong) unknownObjOffset.get(l);
            long n = lobj.getLong();
            tmpLong[j] = n;
        }

        offset = tmpLong;
    }
    crossRefTable = new PDFCrossRefTable(offset);
    setTrailerDict(rootNum);

    bytesWritten += writer.writeCrossRef(crossRefTable, bytesWritten,
            mode == READ_MODE);
}

@Override
public synchronized void loadDocument(String fileName, String password)
		throws FormatNotSupportedException,
		IncorrectPasswordException, DocumentStudioException,
		IOException {
	if (reader != null)
		closeDocument();
	PDFReader iReader = null;
	try {
		iReader = PDFReader.fileReader(fileName);
		initFromReader(iReader, password);
		notifyLoaded();
	} catch (DocumentStudioException e) {
		closeDocument();
		throw e;
	} catch (IOException e) {
		closeDocument();
		throw e;
	}
}

List<PDFPageImageElement> collectImageElements(PDFPage page) throws PDFException, InsufficientPermissionsException, IOException {
	List<PDFPageImageElement> collectedImageElems = new ArrayList<PDFPageImageElement>();
	List elements = page.getPageElements(31);
	for (int i = 0; i < elements.size(); i++) {
		PDFPageElement pageElement = (PDFPageElement) elements.get(i);
		if (pageElement.getElementType() == 2 || pageElement.getElementType() == 8) {
			collectedImageElems.add((PDFPageImageElement) pageElement);
		} else if (pageElement.getElementType() == 16) {
			collectImageElements((PDFPageCompositeElement) pageElement, collectedImageElems);
		}
	}
	return collectedImageElems;
}

void writeTextInRect(String text, PDFRect pr, int artifact,
        PageRangeSettings prs) throws PDFException, IOException,
        InsufficientPermissionsException {
    int pageIndex = 1;
    Vector pageList = getPages(prs);

    if ((pageList == null) || (pageList.isEmpty()))
        return;

    int pageCount = pageList.size();
    int[] pages = new int[pageCount];
    int j = 0;
    for (Iterator iter = pageList.iterator(); iter.hasNext();) {
        Object element = iter.next();
        pages[j] = ((Integer) element).intValue();
        j++;
    }

    PDFPen oldPen = null;
    PDFBrush oldBrush = null;
    double modyv = pr.y;
    for (int i = 0; i < pageCount; i++) {
        pageIndex = pages[i];

        PDFPage page = (PDFPage) pageTree.getPage(pageIndex);
        PDFFont defFont = defaultFont;
        if (defFont == null) {
            defaultFont = PDFFont.create("", 10, 0);
            defFont = defaultFont;
        }
        pr.y = modyv;
        if ((pr.y + CoreUtils.convertFromPoints(measurementUnit, defFont
                .getHeight())) >= CoreUtils.convertFromPoints(measurementUnit,
                page.pageHeight
                        - (page.pageTopMargin + page.pageCropTop
                                + page.pageHeaderHeight + page.pageBottomMargin
                                + page.pageFooterHeight + page.pageCropBottom))) {
            for (int k = i; k < pageCount; k++)
                pages[k]++;
            pageIndex++;
            page = getNewPdfPage(page);
            pr.y = 0.0;
            pageTree.insert(pageIndex, page);
            currentPage = pageIndex;
        }

        PDFRect pr1 = new PDFRect(pr.x, pr.y, pr.width, pr.height);

        pr1 = page.updatePageSettings(pr1, measurementUnit);

        // do a shallow copy of the text format and set the artifact of the
        // text
        CellTextOptions tf = (CellTextOptions) page.getTextFormat().clone();
        tf.setAlignment(artifact);
        // do a shallow copy of the pen and brush and set it
        oldPen = page.pen;
        page.pen = pen != null ? (PDFPen) pen.clone() : new PDFPen();
        oldBrush = page.brush;
        page.brush = brush != null ? (PDFBrush) brush.clone()
                : new PDFBrush();

        if (isWrapping()) {
            String nt = text;
            boolean wrapped = false;
            int linesOfText = 1;
            while (nt != "") {
                wrapped = true;
                page.writeText(nt, pr1, defFont, tf, measurementUnit,
                        true);
                nt = page.wrapText(nt, pr1, tf.getFirstLinePosition(),
                        defFont, measurementUnit, tf);
                if (wrapped)
                    tf.setFirstLinePosition(0.0);
                wrapped = false;
                if (nt != "") {
                    for (int a = i; a < pageCount; a++)
                        pages[a]++;

                    linesOfText++;
                    page = getNewPdfPage(page);
                    pageTree.insert(pageIndex + 1, page);
                    currentPage = pageIndex + 1;
                    pageIndex++;
                }
            }
        } else
            page.writeText(text, pr1, defFont, tf, measurementUnit,
                    true);

        page.brush = oldBrush;
        page.pen = oldPen;
    }
}

void writeFontTextOnCurrentPage(String text, PDFFont font, int artifact,
        boolean wrapped) throws PDFException, IOException,
        InsufficientPermissionsException {
    if (pageTree == null)
        insertPage(getNewPdfPage());

    writeTextToPages(text, font, artifact, wrapped, new PageRangeSettings(
            Integer.toString(currentPage)));
}

protected void prepareForDigitalSigning() {
}

void setPageBoundsOnPages(Rectangle rect, PageRangeSettings prs)
        throws IOException, PDFException, InsufficientPermissionsException {
    drawRectangleOnPages(rect.getX(), rect.getY(), rect.getWidth(),
            rect.getHeight(), false, true, prs);
}

private synchronized long saveDocument() throws IOException,
        PDFException, InsufficientPermissionsException {
    if (isWritten)
        return 0;
    if (this.mode == READ_MODE) {
        if (this.reader.getOutFilePath() == null
                || this.reader.getOutFilePath().trim().equals("")) {
            if (this.reader.getOutputStream() == null) {
                throw new PDFException(ExceptionMessages
                        .getString(PageLayout.decodeString("")));
            }
            this.writer = PDFWriter.streamWriter(this.reader
                    .getOutputStream());
        } else {
            this.writer = PDFWriter.fileWriter(new File(this.reader
                    .getOutFilePath()));
        }
        this.writer.compressStreams = !this.compressed;
        if (this.reader.encryption != null) {
            if (this.encrypted) {
                if (this.encrypto == null) {
                    this.writer.encryptDocument = true;
                    this.writer.encryptor = this.reader.encryption;
                } else {
                    this.writer.encryptDocument = true;
                    this.writer.encryptor = this.encrypto;
                }
            } else {
                this.writer.encryptDocument = false;
                this.writer.encryptor = null;
            }
        } else if (this.encrypto != null) {
            this.writer.encryptor = this.encrypto;
            this.writer.encryptDocument = true;
        }
    } else if (this.encrypted) {
        this.writer.encryptor = this.encrypto;
        this.writer.encryptDocument = true;
    }

    writtenObjs = new Hashtable();
    this.writer.writtenObjs = writtenObjs;

    if (mode == 1 && (pageTree == null || pageTree.getPageCount() == 0)) {
        PDFPage toInsert = getNewPdfPage();
        insertPage(toInsert);
    }

    boolean forceFullPermission = preferences.getPasswordSettings().isForceFullPermission();

    preferences.getPasswordSettings().setForceFullPermission(true);
    verifyLicense();
    setObjects();

    offset = new long[objectRun];
    offset[0] = 0L;

    if (versionId > 4) {
        objStreamId = new Hashtable();
        objStreamPos = new Hashtable();
    }
    prepareForDigitalSigning();
    writeObjects();
    writeUnknownObjs();
    writeDigitalSignature();
    if (versionId > 4) {
        this.writer.encryptDocument = false;
        this.writer.compressStreams = false;
        writeCrossReferenceStream(catalog.getObjectNumber());
    } else
        writeCrossRefTable(catalog.getObjectNumber());
    finalizeDigitalSigning();

    writer.dataOpStream.flush();
    if (writer != null && mode == READ_MODE)
        writer.dispose();

    if (hasEncryptionInfo) {
        File f = writer.getOutputFile();
        if (f != null) {
            String os = System.getProperty(PDFCCITT4DecodeFilter.decodeString(""));
            if ((os.equals(PageLayout.decodeString("")))
                    || (os.equals(PDFCCITT4DecodeFilter.decodeString("")))) {
                Runtime rt = Runtime.getRuntime();
                String[] exec = {
                        PageLayout.decodeString(""),
                        PDFCCITT4DecodeFilter.decodeString(""),
                        PageLayout.decodeString("")
                                + f.getAbsolutePath() };
                rt.exec(exec);
            } else if (os.startsWith(PDFCCITT4DecodeFilter.decodeString(""))) {
                Runtime rt = Runtime.getRuntime();
                String[] exec = {
                        PageLayout.decodeString(""),
                        PDFCCITT4DecodeFilter.decodeString(""),
                        PageLayout.decodeString("")
                                + f.getAbsolutePath() };
                rt.exec(exec);
            }
        }
    }

    if (this.dirty) {
        File f = writer.getOutputFile();
        if (f != null) {
            String os = System.getProperty(PDFCCITT4DecodeFilter.decodeString(""));
            if ((os.equals(PageLayout.decodeString("")))
                    || (os.equals(PDFCCITT4DecodeFilter.decodeString("")))) {
                Runtime rt = Runtime.getRuntime();
                rt.exec(PageLayout.decodeString("")
                        + f.getAbsolutePath());
            } else if (os.startsWith(PDFCCITT4DecodeFilter.decodeString(""))) {
                Runtime rt = Runtime.getRuntime();
                rt.exec(PageLayout.decodeString("")
                        + f.getAbsolutePath());
            }
        }
    }

    if (modifiedBookmarkDocs != null) {
        int modBmSize = modifiedBookmarkDocs.size();
        PDF iDoc = null;
        for (int i = 0; i < modBmSize; i++) {
            iDoc = (PDF) modifiedBookmarkDocs.get(i);
            if (iDoc.reader != null)
                iDoc.loadBookmarks();
        }
        modifiedBookmarkDocs.clear();
        modifiedBookmarkDocs = null;
    }
    // Dispose documents
    if (docsToDispose != null) {
        int size = docsToDispose.size();
        PDF iDoc = null;
        for (int i = 0; i < size; i++) {
            iDoc = (PDF) docsToDispose.get(i);
            if (iDoc != null)
                iDoc.closeDocument();
            iDoc = null;
        }
        docsToDispose.clear();
        docsToDispose = null;
    }

    if (docsToClose != null) {
        int size = docsToClose.size();
        PDF iDoc = null;
        for (int i = 0; i < size; i++) {
            iDoc = (PDF) docsToClose.get(i);
            if (iDoc != null)
                iDoc.closeDocument();
            iDoc = null;
        }
        docsToClose.clear();
        docsToClose = null;
    }

    long totalBytesWritten = bytesWritten;
    this.resetAfterWrite();
    this.initialized = false;
    this.readOnly = false;
    preferences.getPasswordSettings().setForceFullPermission(forceFullPermission);
    if (Framework.logger.isInfoEnabled()) {
        Framework.logger.info(
                PDFCCITT4DecodeFilter.decodeString("") + this.fileName);
    }
    return totalBytesWritten;
}

synchronized PDFPage getPageAt(int pageNum) throws PDFException, IOException {
    return (PDFPage) pageTree.getPage(pageNum);
}
    private int pageNumber;

    void writeFontObject(PDFStdDocument doc, Map fontRefs, PDFObject key, PDFFont font) throws IOException, PDFException {
        HashMap resources = new HashMap();
        resources.put(new PDFName("Type"), new PDFName("Font"));
        font.getData(resources);
        PDFName embedKey;
        PDFDict fontDescriptor;
        PDFName name;
        PDFDict descriptor;
        // Give object numbers to the font's descriptor and embedded font data
        switch (font.getType()) {
            case 1: {
                embedKey = new PDFName("FontDescriptor");
                fontDescriptor = null;
                if (resources.containsKey(embedKey)) {
                    fontDescriptor = (PDFDict)resources.get(embedKey);
                    fontDescriptor.setObjectNumber(doc.objectRun++);
                }
                embedKey = new PDFName("Rubicon_Embedded");
                if (!resources.containsKey(embedKey)) break;
                PDFStream fontFile = (PDFStream)resources.get(embedKey);
                fontFile.setObjectNumber(doc.objectRun++);
                fontDescriptor.getMap().put(new PDFName("FontFile"), new PDFIndirectReference(fontFile.objNumber, 0));
                break;
            }
            case 2: {
                name = new PDFName("FontDescriptor");
                descriptor = null;
                if (resources.containsKey(name)) {
                    descriptor = (PDFDict)resources.get(name);
                    descriptor.setObjectNumber(doc.objectRun++);
                }
                name = new PDFName("Rubicon_Embedded");
                if (!resources.containsKey(name)) break;
                PDFStream fontFile2 = (PDFStream)resources.get(name);
                fontFile2.setObjectNumber(doc.objectRun++);
                descriptor.getMap().put(new PDFName("FontFile2"), new PDFIndirectReference(fontFile2.objNumber, 0));
                break;
            }
            case 4: {
                embedKey = new PDFName("DescendantFonts");
                PDFDict descendantArray = null;
                descriptor = null;
                if (resources.containsKey(embedKey)) {
                    descendantArray = (PDFDict)resources.get(embedKey);
                    descendantArray.setObjectNumber(doc.objectRun++);
                    Map descendantMap = descendantArray.map;
                    embedKey = new PDFName("FontDescriptor");
                    if (descendantMap.containsKey(embedKey)) {
                        descriptor = (PDFDict)descendantMap.get(embedKey);
                        descriptor.setObjectNumber(doc.objectRun++);
                    }
                    embedKey = new PDFName("Rubicon_Embedded");
                    if (descendantMap.containsKey(embedKey)) {
                        PDFStream fontFile2 = (PDFStream)descendantMap.get(embedKey);
                        fontFile2.setObjectNumber(doc.objectRun++);
                        descriptor.getMap().put(new PDFName("FontFile2"), new PDFIndirectReference(fontFile2.objNumber, 0));
                    }
                }
                embedKey = new PDFName("ToUnicode");
                if (resources.containsKey(embedKey)) {
                    PDFStream toUnicode = (PDFStream)resources.get(embedKey);
                    toUnicode.setObjectNumber(doc.objectRun++);
                }
                break;
            }
        }
        resources.put(new PDFName("Name"), new PDFName(((PDFName)key).getString()));
        PDFDict fontDict = new PDFDict(resources);
        fontDict.setObjectNumber(doc.objectRun++);
        doc.addFont(((PDFName)key).getString(), fontDict);
        int objNumber = fontDict.getObjectNumber();
        PDFIndirectReference reference = new PDFIndirectReference(objNumber, 0);
        fontRefs.put(key, reference);
        if (doc.baseFontNamesMap == null) {
            doc.baseFontNamesMap = new HashMap();
        }
        doc.baseFontNamesMap.put(font, reference);
    }

    void writeTextAtPoint(String text, PDFFont font, PDFPoint location, boolean isForFormFill, PageRangeSettings pageRange) throws IOException, PDFException, InsufficientPermissionsException {
        if (this.pageTree == null) {
            this.addPage(this.getNewPdfPage());
        }
        this.writeWrappedTextOnPages(text, font, location.x, location.y, isForFormFill, pageRange);
    }

    synchronized int[] insertPages(List pageList, int condition) throws IOException, FormatNotSupportedException, IncorrectPasswordException, InsufficientPermissionsException, DocumentStudioException {
        try {
            this.checkPermission(Operation.INSERT_PAGES);
        }
        catch (DocumentStudioException dse) {
            throw new InsufficientPermissionsException(ExceptionMessages.getString(PageLayout.decodeString("")) + ExceptionMessages.getString(Operation.INSERT_PAGES.toString()), dse);
        }
        if (condition < 1 || condition > 31) {
            throw new PDFException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")) + 31);
        }
        this.mergeFlags = condition;
        return this.mergeDocuments(pageList);
    }

    PDFFont getDefaultFontInternal() {
        return this.defaultFont;
    }

    protected synchronized void drawImage(PDFImage image, double left, double top, double imgWidth, double imgHeight, PageRangeSettings pageRange, double rotationAngle, boolean fScale, boolean isResize) throws IOException, PDFException, InsufficientPermissionsException {
        image.store();
        image.setRotation(rotationAngle);
        int tmpCurrentPage = 1;
        Vector pageList = this.getPages(pageRange);
        if (this.pageTree == null) {
            PDFPage newPage = this.getNewPdfPage();
            this.addPage(newPage);
        }
        if (pageList == null || pageList.size() == 0) return;
        int numPages = pageList.size();
        int[] pages = new int[numPages];
        Iterator iter = pageList.iterator();
        int j = 0;
        while (iter.hasNext()) {
            pages[j] = (Integer)iter.next();
            ++j;
        }
        if (image == null) {
            throw new PDFException(ExceptionMessages.getString(PageLayout.decodeString("")));
        }
        image.scaledWidth = (float)imgWidth;
        image.scaledHeight = (float)imgHeight;
        boolean currentContentHandling = this.isWrapping();
        if (image.rotation != 0.0f) {
            this.setEncryptionPending(false);
        }
        int i = 0;
        while (i < numPages) {
            tmpCurrentPage = pages[i];
            PDFPage page = this.pageTree.getPage(tmpCurrentPage);
            MeasurementUnit beforeWorkingWithPage = page.measurementUnit;
            page.measurementUnit = this.measurementUnit;
            double startXInInches = left + CoreUtils.convertFromPoints(this.measurementUnit, page.pageLeftMargin + page.pageCropLeft);
            double startYInInches = top + CoreUtils.convertFromPoints(this.measurementUnit, page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight);
            // Move the start position down past the usable height of whole pages
            while (startYInInches > CoreUtils.convertFromPoints(this.measurementUnit, page.pageHeight - (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight + page.pageBottomMargin + page.pageCropBottom + page.pageFooterHeight))) {
                page = new PDFPage(page.pageWidth, page.pageHeight, page.pageHeaderHeight, page.pageFooterHeight, page.pageLeftMargin, page.pageTopMargin, page.pageRightMargin, page.pageBottomMargin, MeasurementUnit.POINTS);
                startYInInches -= page.pageHeight - (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight + page.pageBottomMargin + page.pageCropBottom + page.pageFooterHeight);
            }
            PDFRect imgRect = new PDFRect(startXInInches, startYInInches, image.scaledWidth, image.scaledHeight);
            double tempWidth = 0.0;
            double tempHeight = 0.0;
            if (image.scaledWidth > CoreUtils.convertFromPoints(this.measurementUnit, page.pageWidth - (page.pageLeftMargin + page.pageCropLeft + page.pageRightMargin + page.pageCropRight)) - left) {
                tempWidth = CoreUtils.convertFromPoints(this.measurementUnit, page.pageWidth - (page.pageLeftMargin + page.pageCropLeft + page.pageRightMargin + page.pageCropRight)) - left;
                imgRect.width = tempWidth;
            } else {
                tempWidth = image.scaledWidth;
                imgRect.width = tempWidth;
            }
            tempHeight = CoreUtils.convertFromPoints(this.measurementUnit, page.pageHeight - (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight + page.pageBottomMargin + page.pageCropBottom + page.pageFooterHeight)) - top;
            imgRect.height = tempHeight;
            double heightLeftToDraw = image.scaledHeight;
            if (this.isWrapping() && !fScale) {
                page.drawImage(image, new PDFRect(startXInInches, startYInInches, image.scaledWidth, image.scaledHeight), new PDFRect(imgRect.x, imgRect.y, imgRect.width, imgRect.height), this.measurementUnit);
                heightLeftToDraw -= imgRect.height;
                imgRect.y = CoreUtils.convertFromPoints(this.measurementUnit, page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight);
                startYInInches = imgRect.y - imgRect.height;
                while (heightLeftToDraw > 0.0) {
                    page.measurementUnit = beforeWorkingWithPage;
                    if (tmpCurrentPage < this.pageTree.getPageCount()) {
                        page = this.pageTree.getPage(tmpCurrentPage + 1);
                    } else {
                        for (int i2 = i; i2 < numPages; ++i2) {
                            int n = i2;
                            pages[n] = pages[n] + 1;
                        }
                        page = new PDFPage(page.pageWidth, page.pageHeight, page.pageHeaderHeight, page.pageFooterHeight, page.pageLeftMargin, page.pageTopMargin, page.pageRightMargin, page.pageBottomMargin, MeasurementUnit.POINTS);
                        this.pageTree.insert(tmpCurrentPage + 1, page);
                        ++tmpCurrentPage;
                    }
                    beforeWorkingWithPage = page.measurementUnit;
                    page.measurementUnit = this.measurementUnit;
                    imgRect.height = heightLeftToDraw;
                    if (imgRect.height > CoreUtils.convertFromPoints(this.measurementUnit, page.pageHeight - (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight + page.pageBottomMargin + page.pageCropBottom + page.pageFooterHeight))) {
                        imgRect.height = CoreUtils.convertFromPoints(this.measurementUnit, page.pageHeight - (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight + page.pageBottomMargin + page.pageCropBottom + page.pageFooterHeight));
                    }
                    page.drawImage(image, new PDFRect(startXInInches, startYInInches, image.scaledWidth, image.scaledHeight), new PDFRect(imgRect.x, imgRect.y, imgRect.width, imgRect.height), this.measurementUnit);
                    heightLeftToDraw -= imgRect.height;
                    startYInInches -= imgRect.height;
                }
            } else if (image.rotation != 0.0f) {
                page.drawImage(image, new PDFRect(startXInInches, startYInInches, image.scaledWidth, image.scaledHeight), null, this.measurementUnit);
            } else {
                MeasurementUnit dunit = page.measurementUnit;
                page.measurementUnit = this.measurementUnit;
                page.drawImageAtXY(image, left, top, fScale, isResize);
                page.measurementUnit = dunit;
            }
            page.measurementUnit = beforeWorkingWithPage;
            ++i;
        }
        this.currentPage = pages[pages.length - 1];
        this.setEncryptionPending(currentContentHandling);
        image.reStore();
    }

    void writeTextOnPage(String text, PDFFont font, PDFPoint location, boolean isForFormFill) throws IOException, PDFException, InsufficientPermissionsException {
        if (this.pageTree == null) {
            this.addPage(this.getNewPdfPage());
        }
        this.writeWrappedTextOnPages(text, font, location.x, location.y, isForFormFill, new PageRangeSettings(Integer.toString(this.currentPage)));
    }

    void drawAt(double top, double left, double width, double height, PageRangeSettings pageRange) throws IOException, PDFException, InsufficientPermissionsException {
        this.drawRectangleOnPages(top, left, width, height, false, true, pageRange);
    }

    private void resetDocument() {
        this.mode = 1;
        this.linearized = false;
        this.objMaps = new Hashtable();
        this.bytesWritten = 0L;
        this.objectRun = 1;
        this.catalog = null;
        this.crossRefTable = null;
        this.procSet = null;
        this.fontMap = null;
        this.xObjMap = null;
        this.pageTree = null;
        this.bookmarkTree = null;
        this.actionList = null;
        this.additionalList = null;
        this.namedDestinations = null;
        this.outlineStream = null;
        this.fontStream = null;
        this.pageModeValue = PDFPageMode.USENONE;
        this.pageLayoutValue = PDFPageLayout.ONE_COLUMN;
        this.hasEncryptionInfo = false;
        this.dirty = false;
        this.encryptDocument = false;
        this.encrypted = false;
        this.encrypto = null;
        this.measurementUnit = MeasurementUnit.POINTS;
        this.compressionLevel = 9;
        this.version = "1.5";
        this.infoDict = new PDFDict(new HashMap());
        this.setEncryptionPending(true);
        this.currentPage = 1;
        this.fullPermissionGranted = true;
        this.documentInfo = new PDFDocumentInfo((PDF)this);
        this.loadState = new CurrentPageCountSetter();
        this.loadState.setFullyLoaded(true);
        try {
            this.defaultFont = PDFFont.create("Arial", 10, 0);
        }
        catch (Exception e) {
            this.defaultFont = null;
        }
    }

    synchronized boolean isDirty() {
        return this.dirty;
    }

    public synchronized PDFEncryption getEncryptor() {
        if (this.encrypto == null) {
            this.encrypto = new PDFEncryption();
        }
        return this.encrypto;
    }

    protected PDFDict processDestinationForDestEntry(PDFArray arraiedAction) {
        HashMap actionDict = new HashMap();
        actionDict.put(new PDFName("Type"), new PDFName("Action"));
        actionDict.put(new PDFName(""), new PDFName(""));
        actionDict.put(new PDFName(""), arraiedAction);
        return new PDFDict(actionDict);
    }

    synchronized void advancePage() throws PDFException, IOException, InsufficientPermissionsException {
        if (this.pageTree != null && this.pageTree.getPageCount() != 0) {
            if (this.currentPage + 1 <= this.pageTree.getPageCount()) {
                ++this.currentPage;
            } else if (this.currentPage <= this.pageTree.getPageCount()) {
                PDFPage pLastPage = this.pageTree.getPage(this.currentPage);
                if (pLastPage != null) {
                    PDFPage newPage = this.getNewPdfPage(pLastPage);
                    this.addPage(newPage, true);
                } else {
                    PDFPage newPage = this.getNewPdfPage();
                    this.addPage(newPage, true);
                }
            } else {
                PDFPage newPage = this.getNewPdfPage();
                this.addPage(newPage, true);
            }
        } else {
            PDFPage newPage = this.getNewPdfPage();
            this.addPage(newPage, true);
            newPage = this.getNewPdfPage();
            this.addPage(newPage, true);
        }
    }

    void setContentHandler(CustomPlaceHolderListener pageBoxSettings) throws PDFException {
        this.bookmarkSettings = pageBoxSettings;
        int totalPagesInDoc = this.getPageCount();
        if (totalPagesInDoc == 0) {
            return;
        }
        for (int i = 1; i <= totalPagesInDoc; ++i) {
            PDFPage page = this.pageTree.getPageWithoutPageRead(i);
            if (page == null || page.cph != null) continue;
            page.cph = pageBoxSettings;
        }
    }

    void requestPassword(String password, Operation operation) throws PDFException, IOException, IncorrectPasswordException {
        if (this.documentListeners.isEmpty()) {
            throw new IncorrectPasswordException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")), this.getMIMEType());
        }
        PasswordRetryEvent ds = null;
        Iterator it = this.documentListeners.iterator();
        nextListener:
        while (it.hasNext()) {
            DocumentListener listener = (DocumentListener)it.next();
            if (listener == null) continue;
            ds = new PasswordRetryEvent(this, operation);
            while (true) {
                listener.needPassword(ds);
                try {
                    this.verifyPassword(ds.getPassword());
                    this.encryptDocument = true;
                    if (ds.isForceFullPermission()) {
                        this.fullPermissionGranted = true;
                    }
                    break;
                }
                catch (IncorrectPasswordException ipe) {
                    ds.incrementAttemptCount();
                    if (ds.isCallAgainIfUnsuccessful()) {
                        ds.setCallAgainIfUnsuccessful(false);
                        continue;
                    }
                    continue nextListener;
                }
            }
            break;
        }
        if (!this.encryptDocument) {
            throw new IncorrectPasswordException(ExceptionMessages.getString(PageLayout.decodeString("")), this.getMIMEType());
        }
    }

    void setPageBoxHandler(BookmarkMergeListener handler) {
        this.pbmh = handler;
    }

    void writeWrappedText(String text, PageRangeSettings pageRange) throws PDFException, IOException, InsufficientPermissionsException {
        int tmpCurrentPage = 1;
        double firstLineLeftMargin = 0.0;
        Vector pageList = this.getPages(pageRange);
        if (pageList == null || pageList.isEmpty()) {
            return;
        }
        int numPages = pageList.size();
        int[] pages = new int[numPages];
        Iterator iter = pageList.iterator();
        int j = 0;
        while (iter.hasNext()) {
            pages[j] = (Integer)iter.next();
            ++j;
        }
        iter = null;
        int i = 0;
        while (i < numPages) {
            tmpCurrentPage = pages[i];
            PDFPage page = this.pageTree.getPage(tmpCurrentPage);
            PDFFont fnt = this.defaultFont;
            if (fnt == null) {
                this.defaultFont = fnt = PDFFont.create("Arial", 10, 0);
            }
            double leftMargin = CoreUtils.convertFromPoints(this.measurementUnit, page.cursorPosY);
            firstLineLeftMargin = CoreUtils.convertFromPoints(this.measurementUnit, page.cursorPosX);
            CellTextOptions textSettings = (CellTextOptions)page.getTextFormat().clone();
            while (leftMargin + CoreUtils.convertFromPoints(this.measurementUnit, fnt.getHeight()) >= CoreUtils.convertFromPoints(this.measurementUnit, page.pageHeight - (page.pageBottomMargin + page.pageFooterHeight + page.pageCropBottom))) {
                for (int v = i; v < numPages; ++v) {
                    int n = v;
                    pages[n] = pages[n] + 1;
                }
                page = this.getNewPdfPage(page);
                leftMargin = CoreUtils.convertFromPoints(this.measurementUnit, page.cursorPosY);
                firstLineLeftMargin = CoreUtils.convertFromPoints(this.measurementUnit, page.cursorPosX);
                this.pageTree.insert(tmpCurrentPage + 1, page);
                this.currentPage = tmpCurrentPage + 1;
                ++tmpCurrentPage;
                textSettings.setFirstLinePosition(firstLineLeftMargin);
            }
            PDFRect textRect = new PDFRect(0.0, leftMargin, page.pageWidth, page.pageHeight);
            textRect = page.updatePageSettings(textRect, this.measurementUnit);
            textSettings.setFirstLinePosition(firstLineLeftMargin);
            PDFPen tmpPen = page.pen;
            page.pen = this.pen != null ? (PDFPen)this.pen.clone() : new PDFPen();
            PDFBrush tmpBrush = page.brush;
            page.brush = this.brush != null ? (PDFBrush)this.brush.clone() : new PDFBrush();
            if (this.isWrapping()) {
                String balStr = text;
                boolean isFirst = true;
                int noOfPgsTxnContWith = 1;
                while (balStr != "") {
                    page.moveCursor = true;
                    page.writeText(balStr, textRect, fnt, textSettings, this.measurementUnit, true);
                    page.moveCursor = false;
                    double firstLinePosInPoints = CoreUtils.convertToPoints(this.measurementUnit, firstLineLeftMargin);
                    balStr = page.wrapText(balStr, textRect, firstLinePosInPoints, fnt, this.measurementUnit, textSettings);
                    if (isFirst) {
                        textRect = new PDFRect(0.0, 0.0, page.pageWidth, page.pageHeight);
                        textRect = page.updatePageSettings(textRect, this.measurementUnit);
                    }
                    isFirst = false;
                    if (balStr == "") continue;
                    // Remaining text continues on a newly inserted page
                    for (int v = i; v < numPages; ++v) {
                        int n = v;
                        pages[n] = pages[n] + 1;
                    }
                    ++noOfPgsTxnContWith;
                    page = this.getNewPdfPage(page);
                    this.pageTree.insert(tmpCurrentPage + 1, page);
                    this.currentPage = tmpCurrentPage + 1;
                    ++tmpCurrentPage;
                    firstLineLeftMargin = CoreUtils.convertFromPoints(this.measurementUnit, page.cursorPosX);
                    textSettings.setFirstLinePosition(0.0);
                }
            } else {
                page.moveCursor = true;
                page.writeText(text, textRect, fnt, textSettings, this.measurementUnit, true);
                page.moveCursor = false;
            }
            page.brush = tmpBrush;
            page.pen = tmpPen;
            ++i;
        }
    }

	private void recolorPages() throws IOException,PDFException, InsufficientPermissionsException {
		Vector intPages = null;

		if((intPages = getPages(new PageRangeSettings())) == null)
			return;

		ColorSpace colorSpace = ColorSpace.getInstance(ColorSpace.CS_sRGB);
		float colorComponents[] = new float [] { 0f, 0f, 0f, 1.0f };
		Color color1 = new Color(colorSpace, colorComponents, 1.0f);

		PDFFont font = PDFFont.create("Arial",2,35,0);
		font.setColor(Color.RED);

		PDFPage pdfPage;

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
				throw new PDFException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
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
			CellTextOptions format = (CellTextOptions) pdfPage.getTextFormat().clone();
			format.setFirstLinePosition(width);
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
			if(!(buffer.indexOf(PDFCCITT4DecodeFilter.decodeString("")) != -1 ||
					buffer.indexOf(PageLayout.decodeString("")) != -1))
			{
				buffer.append(PDFCCITT4DecodeFilter.decodeString(""));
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
					throw new PDFBadFileException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
				else
					throw new PDFBadFileException(ExceptionMessages.getString(PageLayout.decodeString("")));
			}
			reader.followXRefChain(startXRef);
		}
		reader.buildXRefIndex();
		reader.validateXRefEntries();
		readEncryptDict();
		reader.strictParsing = false;
        authenticate(fileName);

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
			Framework.logger.info(PDFCCITT4DecodeFilter.decodeString("") + this.fileName + PageLayout.decodeString("") +
				PDFCCITT4DecodeFilter.decodeString("") + actualIpFile);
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
			pageTree = new PageTree(this);
		}
		PDF doc = new PDF();
		doc.documentListeners = documentListeners;
		doc.loadDocument(fileName,"");
		registerDocToDispose(doc);
		return insertPagesFrom(doc,pages, pageTree.getPageCount());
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
		writeText(text, xy.x, xy.y, alignment, wordWrap, pages);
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
			throw new PDFException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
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
			CellTextOptions format = (CellTextOptions) pdfPage.getTextFormat().clone();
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
			throw new InsufficientPermissionsException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString(""))	+ ExceptionMessages.getString((Operation.EXTRACT_PAGES).toString()), dse);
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

    static final String cloudTrialName = "Examplesoft CloudPages Trial";

    boolean removeChangeHandler(LifecycleListener handler){
        if(pdfDocumentChangeHandlerList != null){
            return pdfDocumentChangeHandlerList.remove(handler);
        }
        else
            return false;
    }

    synchronized PDFBookmark addLaunchBookmark(String title, PDFBookmark parentBookmark,
                                               String fileName, boolean isNewWindow)
            throws PDFException, IOException, InsufficientPermissionsException {
        
        try {
            final Operation operation = Operation.ADD_BOOKMARK;
            checkPermission( operation );
        } catch( DocumentStudioException ex ) {
            throw new InsufficientPermissionsException( ExceptionMessages.getString(
                PageLayout.decodeString("") ) + ExceptionMessages.getString(
                Operation.ADD_BOOKMARK.toString() ), ex );
        }
        
        if (bookmarkTree == null) {
            initBookmarkTree();
        }

        if (parentBookmark == null) {
            parentBookmark = (PDFBookmark) bookmarkTree.root;
        }

        PDFBookmark newBookmark = new PDFBookmark(title);
        HashMap actionMap = new HashMap();
        actionMap.put(new PDFName("Type"), new PDFName("Action"));
        actionMap.put(new PDFName(""), new PDFName("Launch"));
        actionMap.put(new PDFName(""), new PDFString(fileName, true));

        Map map = new HashMap();
        map.put(new PDFName(""), new PDFString(fileName, true));
        
        if (isNewWindow) {
            map.put(new PDFName(""),
                new PDFString(PDFCCITT4DecodeFilter.decodeString(""), false));
        } else {
        
            map.put(new PDFName(""),
                new PDFString(PageLayout.decodeString(""), false));

        }
        actionMap.put(new PDFName(PDFCCITT4DecodeFilter.decodeString("")), new PDFDict(map));

        newBookmark.addToActionList(new PDFDict(actionMap));

        parentBookmark.addChild(newBookmark);
        return newBookmark;
    }


    void writeTextAtPoint(String text, PDFFont font, int alignment, PDFPoint point, boolean advancePage)
            throws IOException, PDFException, InsufficientPermissionsException {
        if (pageTree == null) {
            insertPage(getNewPdfPage());
        }
        writeTextBlockOnPages(text, font, alignment, point.x, point.y,
            advancePage, new PageRangeSettings(Integer.toString(currentPage)));
    }
    
    @Override
    public void setEncoderSettings(EncoderSettings settings) {
        this.encoderSettings = settings;
    }

    
    void writeTextToPages(String text, PDFFont font, int alignment, boolean advancePage,
                          PageRangeSettings pageRange)
            throws PDFException, IOException, InsufficientPermissionsException {
        int copyCount = 1;
        int pageNo = 0;
        double currentY = 0;
        double currentX = currentY;
        Vector pageNumbers = getPages(pageRange);

        if (pageNumbers != null && !pageNumbers.isEmpty()) {
            if (font == null) {
                throw new PDFException(ExceptionMessages.getString(PageLayout.decodeString("")));
            }

            int size = pageNumbers.size();
            int[] pages = new int[size];
            int index = 0;
            for (Iterator i = pageNumbers.iterator(); i.hasNext();) {
                pageNo = (Integer) i.next();
                pages[index] = pageNo;
                index++;
            }

            PDFPen oldPen = null;
            PDFBrush oldBrush = null;
            for (int i = 0; i < size; i++) {
                pageNo = pages[i];
                PDFPage currentPage = pageTree.getPage(pageNo);

                currentY = CoreUtils.convertFromPoints(measurementUnit,
                    currentPage.cursorPosY);
                currentX = CoreUtils.convertFromPoints(measurementUnit,
                    currentPage.cursorPosX);

                CellTextOptions oldTextFormat = (CellTextOptions)currentPage.getTextFormat().clone();

                // Move to a new page while the text would not fit above the bottom margin
                while (currentY + CoreUtils.convertFromPoints(measurementUnit,
                                                       font.getHeight()) >=
                       CoreUtils.convertFromPoints(measurementUnit,
                                            currentPage.pageHeight -
                                            (currentPage.pageBottomMargin +
                                             currentPage.pageFooterHeight +
                                             currentPage.pageCropBottom))) {
                    for (int j = i; j < size; j++) {
                        pages[j]++;
                    }
                    currentPage = getNewPdfPage(currentPage);

                    currentY = CoreUtils.convertFromPoints(measurementUnit,
                        currentPage.cursorPosY);
                    currentX = CoreUtils.convertFromPoints(measurementUnit,
                        currentPage.cursorPosX);

                    pageTree.insert(pageNo + 1, currentPage);
                    this.currentPage = pageNo + 1;
                    pageNo++;
                    oldTextFormat.setFirstLinePosition(currentX);
                }

                PDFRect rect = new PDFRect(0.0, currentY, currentPage.pageWidth,
                                           currentPage.pageHeight);
                rect = currentPage.updatePageSettings(rect,
                    measurementUnit);
                oldTextFormat.setFirstLinePosition(currentX);
                oldTextFormat.setWrap(advancePage);
                oldTextFormat.setAlignment(alignment);
                oldPen = currentPage.pen;
                currentPage.pen = (pen != null) ? (PDFPen)pen.clone() : new PDFPen();
                oldBrush = currentPage.brush;
                currentPage.brush = (brush != null) ? (PDFBrush)brush.clone() : new PDFBrush();
                if (isWrapping()) {
                    String leftoverText = text;
                    boolean isFirst = true;
                    while (leftoverText != "") {
                        currentPage.moveCursor = true;
                        currentPage.writeText(leftoverText, rect, font,
                                              oldTextFormat, measurementUnit,
                                              true);
                        currentPage.moveCursor = false;
                        double firstXPos = CoreUtils.convertToPoints(measurementUnit,
                            currentX);

                        leftoverText = currentPage.wrapText(leftoverText, rect,
                            firstXPos, font,
                            measurementUnit,
                            oldTextFormat);
                        if (isFirst) {
                            rect = new PDFRect(0, 0, currentPage.pageWidth,
                                               currentPage.pageHeight);
                            rect = currentPage.updatePageSettings(rect,
                                measurementUnit);
                        }

                        isFirst = false;

                        if (leftoverText != "") {
                            for (int j = i; j < size; j++) {
                                pages[j]++;
                            }
                            copyCount++;

                            currentPage = getNewPdfPage(currentPage);

                            pageTree.insert(pageNo + 1, currentPage);
                            this.currentPage = pageNo + 1;
                            pageNo++;
                            currentX = CoreUtils.convertFromPoints(measurementUnit,
                                currentPage.cursorPosX);
                            oldTextFormat.setFirstLinePosition(0.0);
                        }
                    }
                } else {
                    currentPage.moveCursor = true;
                    currentPage.writeText(text, rect, font,
                                          oldTextFormat, measurementUnit,
                                          true);
                    currentPage.moveCursor = false;
                }
                currentPage.brush = oldBrush;
                currentPage.pen = oldPen;
            }
        }
    }

    synchronized void drawShape(double x, double y, double width, double height,
                                double rotation, double angle, boolean fill, boolean border)
            throws IOException, PDFException, InsufficientPermissionsException {
        if (pageTree == null) {
            insertPage(getNewPdfPage());
        }
        drawShape(x, y, width, height, rotation, angle, fill, border,
                  new PageRangeSettings(Integer.toString(currentPage)));

    }

    /**
     * Draws the arc or pie of the ellipse in the rectangle (x, y, width, height) from
     * startAngle over sweepAngle degrees on each page of the range.
     */
    synchronized void drawShape(double x, double y, double width, double height, double startAngle,
            double sweepAngle, boolean fill, boolean stroke, PageRangeSettings pages)
            throws IOException, PDFException, InsufficientPermissionsException {
        Vector pageList = getPages(pages);
        if (pageList == null || pageList.isEmpty())
            return;
        for (Iterator iter = pageList.iterator(); iter.hasNext();) {
            PDFPage page = pageTree.getPage(((Integer) iter.next()).intValue());
            MeasurementUnit unit = page.measurementUnit;
            page.measurementUnit = measurementUnit;
            PDFPen oldPen = page.pen;
            page.pen = pen != null ? (PDFPen) pen.clone() : new PDFPen();
            PDFBrush oldBrush = page.brush;
            page.brush = brush != null ? (PDFBrush) brush.clone() : new PDFBrush();
            page.drawEllipse(x, y, width, height, startAngle, sweepAngle, stroke, fill);
            page.measurementUnit = unit;
            page.brush = oldBrush;
            page.pen = oldPen;
        }
    }

    void writeTextInRect(String text, PDFRect rect)
        throws IOException, PDFException, InsufficientPermissionsException {
        if (pageTree == null) {
            insertPage(getNewPdfPage());
        }
        drawImageInRect(text, rect, new PageRangeSettings(Integer.toString(currentPage)));
    }

    @Override
    public String[] getSupportedMIMETypes() {
        return PDF.MIME_TYPES;
    }

    @Override
    public boolean check(String path) throws IOException {
        PDFReader pdfReader = null;
        try{
            pdfReader = PDFReader.fileReader(path);
            pdfReader.verify();
            return true;
        }
        catch(PDFException ex){
            return false;
        }finally{
            if(pdfReader != null)
                pdfReader.dispose();
        }
    }

    synchronized PDFBookmark addNamedActionBookmark(PDFNamedActionType typeOfNamedAction,
                                                    String title, PDFBookmark parentBookmark)
            throws IOException, PDFException, InsufficientPermissionsException {

        try {
             final Operation operation = com.brinemex.documents.enums.Operation.ADD_BOOKMARK;
             checkPermission( operation );
        } catch( DocumentStudioException ex ) {
             throw new InsufficientPermissionsException( ExceptionMessages.getString(
                 PDFCCITT4DecodeFilter.decodeString("")) +
                 ExceptionMessages.getString(Operation.ADD_BOOKMARK.toString()), ex );
        }


        if (bookmarkTree == null) {
            initBookmarkTree();
        }

        if (parentBookmark == null) {
            parentBookmark = (PDFBookmark) bookmarkTree.root;
        }

        PDFBookmark newBookmark = new PDFBookmark(title);
        HashMap actionMap = new HashMap();
        actionMap.put(new PDFName(""), new PDFName("Named"));

        switch (typeOfNamedAction) {

        case NAMED_FIRSTPAGE:
            actionMap.put(new PDFName(""), new PDFName("FirstPage"));
            break;

        case NAMED_LASTPAGE:
            actionMap.put(new PDFName(""), new PDFName("LastPage"));
            break;

        case NAMED_NEXTPAGE:
            actionMap.put(new PDFName(""), new PDFName("NextPage"));
            break;

        case NAMED_PREVPAGE:
            actionMap.put(new PDFName(""), new PDFName("PrevPage"));
            break;

        case NAMED_OPEN:
            actionMap.put(new PDFName(""), new PDFName("Open"));
            break;

        case NAMED_PRINT:
            actionMap.put(new PDFName(""), new PDFName("Print"));
            break;

        case NAMED_FIND:
            actionMap.put(new PDFName(""), new PDFName("Find"));
            break;

        case NAMED_SEARCH:
            actionMap.put(new PDFName(""), new PDFName("AcroSrch:Query"));
            break;

        default:
            break;
        }
        newBookmark.addToActionList(new PDFDict(actionMap));

        parentBookmark.addChild(newBookmark);
        return newBookmark;
    }


    void drawImageAtPoint(PDFImage imageSource, PDFPoint point, double scale,
                          double rotation, double imageQuality, PageRangeSettings pageRange)
        throws IOException, PDFException, InsufficientPermissionsException {
        drawImage(imageSource, point.x, point.y, scale, rotation, pageRange, imageQuality);

    }



    void drawHeaderText(String text, int pageAlignment, boolean overlay,
                        PageRangeSettings pageRange)
            throws IOException, PDFException, InsufficientPermissionsException {
        Vector pageNumbers = getPages(pageRange);
        if (pageNumbers != null && !pageNumbers.isEmpty()) {
            for (Iterator it = pageNumbers.iterator(); it.hasNext();) {
                int pageNo = (Integer) it.next();
                PDFPage pdfPage = getPageAt(pageNo);
                MeasurementUnit old = pdfPage.measurementUnit;
                pdfPage.measurementUnit = measurementUnit;
                if (pdfPage.pageHeaderHeight != 0) {
                    pdfPage.drawImage2(PDFImage.create(text),
                                            pageAlignment, overlay);
                }
                pdfPage.measurementUnit = old;
            }
        }

    }


    // Writes the trial notice rotated along the left and right sides of the page.
    private void drawWatermark(PDFPage page, PDFFont font)
            throws IOException, PDFException, InsufficientPermissionsException {

        String text = trialNotice;
        font.setSize(30);
        font.setColor(Color.RED);
        MeasurementUnit oldUnit = page.measurementUnit;
        page.setMeasurementUnit(measurementUnit);
        double baseWidth = (page.pageWidth -
            page.pageCropLeft -
            page.pageCropRight) *
            0.25;
        double baseHeight = page.pageHeight -
            page.pageCropTop -
            page.pageCropBottom;
        double textWidth = font.getWidth(text, MeasurementUnit.POINTS);

        while (textWidth < baseHeight * 0.5) {
            font.setSize(font.getSize() + 2);
            textWidth = font.getWidth(text, MeasurementUnit.POINTS);
        }
        while (textWidth > baseHeight * 0.5) {
            font.setSize(font.getSize() - 2);
            textWidth = font.getWidth(text, MeasurementUnit.POINTS);
        }

        double textHeight = font.getHeight();

        CellTextOptions textFormat = new CellTextOptions();
        double x = CoreUtils.convertFromPoints(measurementUnit,
            -textWidth / 2.0 + baseWidth /
            8.0 +
            page.pageCropLeft);
        double y = CoreUtils.convertFromPoints(measurementUnit,
            (baseHeight - textHeight) /
            2.0 +
            page.pageCropTop);
        PDFRect rect = new PDFRect(x, y,
                                   CoreUtils.convertFromPoints(measurementUnit,
            textWidth),
                                   CoreUtils.convertFromPoints(measurementUnit,
            textHeight));
        textFormat.setRotation(90.0);
        page.writeText(text, rect, font, textFormat,
                       measurementUnit, true);

        x = CoreUtils.convertFromPoints(measurementUnit,
                                        page.pageWidth - page.pageCropRight -
                                        textWidth /
                                        2.0 -
                                        baseWidth /
                                        8.0);
        rect = new PDFRect(x, y,
                           CoreUtils.convertFromPoints(measurementUnit,
            textWidth),
                           CoreUtils.convertFromPoints(measurementUnit,
            textHeight));
        textFormat.setRotation(-90.0);
        page.writeText(text, rect, font, textFormat,
                       measurementUnit, true);

        page.measurementUnit = oldUnit;
    }

    void setChangeListener(PageCreationListener listener){
        this.pageCreationListener = listener;
    }

    synchronized PDFBookmark addPageBookmark(String title, PDFBookmark parentBookmark,
                                             int pageNumber, int pageViewType )
            throws PDFException, IOException, InsufficientPermissionsException {

        try {
             final Operation operation = com.brinemex.documents.enums.Operation.ADD_BOOKMARK;
             checkPermission( operation );
         } catch( DocumentStudioException ex ) {
             throw new InsufficientPermissionsException( ExceptionMessages.getString(
                 PageLayout.decodeString("")) +
                 ExceptionMessages.getString(Operation.ADD_BOOKMARK.toString()), ex );
         }

        if (pageTree == null || pageNumber > pageTree.getPageCount() || pageNumber<=0) {
            return null;
        }

        if (bookmarkTree == null) {
            initBookmarkTree();
        }

        if (parentBookmark == null) {
            parentBookmark = (PDFBookmark) bookmarkTree.root;
        }

        PDFBookmark newBookmark = new PDFBookmark(title, pageNumber);
        ArrayList list = new ArrayList();
        switch (pageViewType) {

        case 4:
            list.add(new PDFName(""));

            HashMap actionMap = new HashMap();
            actionMap.put(new PDFName("Type"), new PDFName("Action"));
            actionMap.put(new PDFName(""), new PDFName(""));
            actionMap.put(new PDFName(""), new PDFArray(list));
            newBookmark.addToActionList(new PDFDict(actionMap));
            parentBookmark.addChild(newBookmark);
            return newBookmark;

        default:
            throw new PDFException(
                ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));

        }
    }

    @Override
    public ManualResetEvent getPagesReadNotifier(){
        return null;
    }

        
    protected void updateIndirectRefs(final PDFStdDocument sourceDoc, PDFObject object)
            throws PDFException, IOException {
        updateIndirectRefs(sourceDoc, object, false);
    }



    void writeTextAt(String text, PDFFont font, PDFPoint point, double width,
                     PageRangeSettings pageRange)
            throws IOException, PDFException, InsufficientPermissionsException {
        writeTextOnPages(text, font, point.x, point.y, width, pageRange);
    }

    @Override
    public LoadDocumentFutureTask loadDocumentAsync(String filePath, String password) 
                    throws FormatNotSupportedException, IncorrectPasswordException,
                    DocumentStudioException, IOException{
        loadDocument(filePath, password);
        LoadDocumentFutureTask loadDocumentTask = 
                new LoadDocumentFutureTask( this, new Callable<Void>(){
                    @Override
                    public Void call() throws Exception {
                        return null;
                    }
                 });
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(loadDocumentTask);
        try{
            loadDocumentTask.get();
        }catch( Exception ex ) {
            //ignore any exceptions
        }
        executor.shutdownNow();
        return loadDocumentTask;
        
    }
    
    PDFFont getDefaultFont() throws PDFException, IOException{
        /*Get default font*/
        if (currentFont == null) {
            String tmp = DocUtils.getFontFilePath("Arial Unicode MS", 0);
            if (tmp != null) {
                currentFont = PDFFont.create(tmp, 10, 1, (byte)0x02, true);
            } else {
                currentFont = PDFFont.create("Helvetica", 10, 0);
            }
        }
        return currentFont;
    }



    void setPageCrop(double x, double y, double width, double height,
                     PageRangeSettings pageRange)
            throws PDFException, IOException, InsufficientPermissionsException {

        try {
             final Operation operation = com.brinemex.documents.enums.Operation.MODIFY_CONTENTS;
             checkPermission( operation );
         } catch( IncorrectPasswordException ex ) {
             throw new InsufficientPermissionsException( ExceptionMessages.getString(
                        PageLayout.decodeString("")) +
                 ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), ex );
         }

        Vector pageNumbers = getPages(pageRange);


        if (pageNumbers != null && !pageNumbers.isEmpty()) {

            for (Iterator it = pageNumbers.iterator(); it.hasNext();) {
                int pageNo = (Integer) it.next();
                PDFPage pdfPage = getPageAt(pageNo);
                pdfPage.setCropBox(x, y, width, height);
            }
        }
    }

    synchronized PDFBookmark addActionBookmark(String title, PDFBookmark parentBookmark,
                                            int pageNumber, double zoomFactor,
                                            int pageViewType)
            throws PDFException, IOException, InsufficientPermissionsException {
        try {
             final Operation operation = com.brinemex.documents.enums.Operation.ADD_BOOKMARK;
             checkPermission( operation );
         } catch( DocumentStudioException ex ) {
             throw new InsufficientPermissionsException( ExceptionMessages.getString(
                 PDFCCITT4DecodeFilter.decodeString("")) +
                 ExceptionMessages.getString(Operation.ADD_BOOKMARK.toString()), ex );
         }


        if (pageTree == null || pageNumber > pageTree.getPageCount() || pageNumber<=0) {
            return null;
        }

        if (bookmarkTree == null) {
            initBookmarkTree();
        }

        if (parentBookmark == null) {
            parentBookmark = (PDFBookmark) bookmarkTree.root;
        }

        PDFBookmark newBookmark = new PDFBookmark(title, pageNumber);
        ArrayList list = new ArrayList();
        switch (pageViewType) {

        case 0:
            list.add(new PDFName(""));
            break;

        case 1:
            list.add(new PDFName(""));
            break;

        case 2:
            list.add(new PDFName(""));
            break;

        case 3:
            list.add(new PDFName(""));
            break;

        default:
            throw new PDFException(
                ExceptionMessages.getString(PageLayout.decodeString("")));

        }

        list.add(new PDFFloat((float)zoomFactor));

        HashMap actionMap = new HashMap();
        actionMap.put(new PDFName("Type"), new PDFName("Action"));
        actionMap.put(new PDFName(""), new PDFName(""));
        actionMap.put(new PDFName(""), new PDFArray(list));
        newBookmark.addToActionList(new PDFDict(actionMap));

        parentBookmark.addChild(newBookmark);

        return newBookmark;
    }

    void writeTextInRectOfPages(String text, PDFRect rect)
            throws PDFException, IOException, InsufficientPermissionsException {

        if (pageTree == null) {
            insertPage(getNewPdfPage());
        }

        writeTextToPages(text, rect, new PageRangeSettings(Integer.toString(currentPage)));
    }

    synchronized void writeTextWithSize(String text, PDFFont font, int alignment,
                                        double pageWidth, boolean advancePage, PageRangeSettings pageRange)
            throws IOException, PDFException, InsufficientPermissionsException {
        Vector pageNumbers = getPages(pageRange);
        if (pageNumbers == null || pageNumbers.isEmpty()) {
            return;
        }

        for (Iterator it = pageNumbers.iterator(); it.hasNext();) {
            int pageNo = (Integer) it.next();
            PDFPage pdfPage = getPageAt(pageNo);

            MeasurementUnit old = pdfPage.measurementUnit;
            pdfPage.measurementUnit = measurementUnit;
            PDFPen oldPen = pdfPage.pen;
            PDFBrush oldBrush = pdfPage.brush;
            pdfPage.pen = pen;
            pdfPage.brush = brush;

            pdfPage.queueText(text, font, alignment,
                                      pageWidth, advancePage);

            pdfPage.measurementUnit = old;
            pdfPage.pen = oldPen;
            pdfPage.brush = oldBrush;
        }

    }

    void setPageDimensions(double x, double y, double width, double height,
                           MeasurementUnit unit, PageRangeSettings pageRange)
            throws PDFException, IOException, InsufficientPermissionsException {

        try {
             final Operation operation = com.brinemex.documents.enums.Operation.MODIFY_CONTENTS;
             checkPermission( operation );
         } catch( IncorrectPasswordException ex ) {
             throw new InsufficientPermissionsException( ExceptionMessages.getString(
                        PDFCCITT4DecodeFilter.decodeString("")) +
                 ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), ex );
         }


        Vector pageNumbers = getPages(pageRange);


        if (pageNumbers != null && !pageNumbers.isEmpty()) {

            for (Iterator it = pageNumbers.iterator(); it.hasNext();) {
                int pageNo = (Integer) it.next();
                PDFPage pdfPage = getPageAt(pageNo);
                pdfPage.setMediaBox(x, y, width, height, unit);
            }
        }
    }   

    synchronized File getFile() {
        return writer.file;
    }


    void setPageBox(PDFRect dimensions, MeasurementUnit unit,
                    PageRangeSettings pageRange)
            throws PDFException, IOException, InsufficientPermissionsException {

        try {
             final Operation operation = com.brinemex.documents.enums.Operation.MODIFY_CONTENTS;
             checkPermission( operation );
         } catch( IncorrectPasswordException ex ) {
             throw new InsufficientPermissionsException( ExceptionMessages.getString(
                        PageLayout.decodeString("")) +
                 ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), ex );
         }


        if (dimensions == null) {
            throw new PDFException(
                ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
        }

        Vector pageNumbers = getPages(pageRange);


        if (pageNumbers != null && !pageNumbers.isEmpty()) {

            for (Iterator it = pageNumbers.iterator(); it.hasNext();) {
                int pageNo = (Integer) it.next();
                PDFPage pdfPage = getPageAt(pageNo);
                pdfPage.setCropBox2(dimensions, unit);
            }
        }
    }



    synchronized void drawPathSegments(double x, double y, double width, double height,
                                       double angle, double startAngle,
                                       boolean segmentWidthPercentage,
                                       boolean segmentHeightPercentage)
            throws IOException, PDFException, InsufficientPermissionsException {
        if (pageTree == null) {
            insertPage(getNewPdfPage());
        }
        drawShape(x, y, width, height, angle, startAngle,
                         segmentWidthPercentage, segmentHeightPercentage,
                         new PageRangeSettings(Integer.toString(currentPage)));

    }


    void drawRule(double length, double angle, double thickness,
                  PageRangeSettings pageRange)
            throws IOException, PDFException, InsufficientPermissionsException {
        drawShapeOnPages(length, angle, thickness, thickness, false, true, pageRange);
    }

    /** Set once the open action of this document has been merged */
    private boolean openActionMerged;

    /** Set once the additional actions of this document have been merged */
    private boolean additionalActionsMerged;

    private PDFFont textFont;
        
    /**
     * Writes this PDF document including all objects to the output stream:
     * header, document catalog, document info, actions, page tree with its
     * procedure sets, fonts and images, bookmark tree (if any), object streams
     * (for later versions) and the encryption dictionary (if any).
     * 
     * @throws IOException
     *             Thrown when there is a problem with writing to the output
     *             stream
     */
    protected synchronized void writeObjects() throws IOException, PDFException {
        // write header with version information in the output stream.
        writeHeader();
        writeCatalog();
        writeDocInfo();

        writeAction();
        writeTransparentObjects();

        if (pageTree != null) {
            // write the page objects of the page tree to the PDF stream.
            writePages();
            // write the proc set dictionary.
            writeProcSet();

            // write the font dictionaries present in the document, if any.
            if (fontMap != null) {
                writeFonts();
            }

            if (xObjMap != null) {
                // write the image dictionaries present in the document, if any.
                writeImages();
            }
        }

        // write the bookmarks to the PDF stream if any
        if (bookmarkTree != null) {
            writeBookmarks();
        }
        
        if (versionId > 4) {
            writeObjectStreams();
        }

        if (encryptDict != null) {
            writeEncryt();
        }
    }
    

	protected void readInfoDict () throws IOException,
		DocumentStudioException
	{
		if (mode != READ_MODE)
			return;
		try
		{
			infoDict = ((PDFDict)reader.resolveReference
					(reader.infoRef));
			if(infoDict!=null)
			{
			// resolve objects of dictionary
				Iterator setItr = infoDict.map.keySet().iterator();
				while(setItr.hasNext())
				{
					PDFName key = (PDFName)setItr.next();
					PDFObject val = infoDict.getValue(key);
					val = reader.resolveReference(val);
					infoDict.map.put(key,val);
				}
				// marked the current context as full permission supported
				// only to load meta data.
				boolean pexist = fullPermissionGranted;
				fullPermissionGranted = true;
				try {
					loadDocumentInfo();
				} finally {
					fullPermissionGranted = pexist;
				}
			}
		}
		catch (ClassCastException c)
		{
		}
	}
	    

	    /**
     * Adds an action to this PDF document for invoking an application or opening
     * a document.
     * 
     * @param type
     *            Type of action to perform
     * @param fileName
     *            The application or document to be launched
     * @param newWindow
     *            true to open the new application or document in a new window
     * @param parameters
     *            Any additional parameters which may be required by the action.
     *            May be null
     * @throws PDFException
     *             Thrown when the type of the action is not a launch action
     */
    synchronized void addLaunchAction(PDFActionType type, String fileName,
			boolean newWindow, String parameters) throws IOException,
			PDFException, InsufficientPermissionsException {
		try {
			checkPermission(Operation.MODIFY_CONTENTS);
		} catch (IncorrectPasswordException e) {
			throw new InsufficientPermissionsException(
					ExceptionMessages
							.getString(PageLayout
									.decodeString(""))
							+ ExceptionMessages
									.getString(Operation.MODIFY_CONTENTS
											.toString()), e);
		}
		if (type == PDFActionType.LAUNCH) {
			Map retMap = new HashMap();
			// set dictionary type as action
			retMap.put(new PDFName("Type"), new PDFName("Action"));

			// set action type
			retMap.put(new PDFName(""), new PDFName(
					"Launch"));

			// set the application or document to be launched or opened
			retMap.put(new PDFName(""),
					new PDFString(fileName, true));

			// set file details for the application or document to be launched
			Map fileMap = new HashMap();
			fileMap.put(new PDFName(""),
					new PDFString(fileName, true));

			// set the new window property
			if (newWindow) {
				fileMap.put(new PDFName(
						""), new PDFString(
						PDFCCITT4DecodeFilter
								.decodeString(""),
						false));
			}

			// set the parameters if any
			if (parameters != null) {
				fileMap.put(new PDFName(""),
						new PDFString(parameters, false));
			}
			retMap.put(new PDFName(PageLayout
					.decodeString("")),
					new PDFDict(fileMap));

			if (actionList == null) {
				actionList = new ArrayList();
			}
			actionList.add(new PDFDict(retMap));
		} else {
			// PDFException will be thrown when the PDFActionType is not launch
			throw new PDFException(ExceptionMessages
					.getString(PDFCCITT4DecodeFilter
							.decodeString("")));
		}
	}

    private void writeSegmentText(PDFPage page, IDigitizedSegment segment,
    			float tx, float ty, float sx, float sy, boolean isScale, boolean modifyPageContent)    			
    						throws PDFException, IOException, InsufficientPermissionsException
	{
		PDFFont myPdfFont = getDefaultFont();

		AffineTransform at = AffineTransform.getScaleInstance(sx, sy);
	
		double rotateAt = segment.getSkewAngle();
		rotateAt = -rotateAt;
		Paragraph para = null;
		List theList = segment.getElements();
		for (int paraPos = 0; paraPos < theList.size(); paraPos++)
		{
			para = (Paragraph)theList.get(paraPos);			
			Iterator runItr = para.iterator();
			while(runItr.hasNext())
			{
				DocItem docItem = (DocItem)runItr.next();
				if(docItem instanceof Run){
				Run theRun = (Run)docItem ;
				
				RunProperties theFmt = theRun.getRunProperties();
				theFmt.getFont().getFamilyName();
				float numFntSize = theFmt.getFont().getSize();
				theFmt.getFont().getFontStyle();

				myPdfFont.setSize((int) numFntSize);
				Iterator itemItr = theRun.iterator();
				while(itemItr.hasNext()){
					DocItem dItem = (DocItem)itemItr.next();
					if(dItem instanceof TextItem){
						TextItem theItem = (TextItem)dItem;
						String textItm = theItem.getText();
						com.brinemex.core.graphics.Rectangle textSpan =  theItem.getBoundingRect();
						if ( isScale)
						{	Rectangle2D preScaledRect = CoreUtils.getRectangle2D(textSpan);
							
							Rectangle2D rect = at.createTransformedShape(preScaledRect).getBounds2D();
							float x = (float) rect.getX() + tx;
							float y = (float) rect.getY() + ty;
							float width = (float) rect.getWidth();
							float height = (float) rect.getHeight();
							
							textSpan.setX(x);
							textSpan.setY(y);
							textSpan.setWidth(width);
							textSpan.setHeight(height);
							
							theItem.setBoundingRect(textSpan );
						}
						if ( modifyPageContent)
						{
							PDFRect pdfTextSpan = new PDFRect (textSpan.getX(),textSpan.getY(),textSpan.getWidth(), textSpan.getHeight());
							
							myPdfFont.setSize((int) textSpan.getHeight());
							fitFontToWidth(textItm, myPdfFont, textSpan.getWidth(), textSpan.getHeight());
							try{
								page.writeText(textItm, myPdfFont,pdfTextSpan, rotateAt, true, true);
							}catch(PDFException pe ){
							}
						}
					}
                }
			  }
		  }
		}
	}


	String getSourceFileName(PDF pdf) {
		File inputFile = pdf.reader.inputFile;
		return inputFile.getName();
	}

	
	/**
     * Writes the given text at the given location of the current page.
     * 
     * @param text
     *            The string to be written
     * @param location
     *            The upper left corner of the bounding rectangle in which the text
     *            has to be written
     * @param wrapping
     *            true when text should be wrapped else the text will be written in
     *            single row
     */
    void drawTextAtPoint(String text, PDFPoint location, boolean wrapping)
        throws PDFException, IOException, InsufficientPermissionsException {

        // Create a new PDF page and insert it to the page tree if no page exists currently
        if(pageTree == null) {
            insertPage(getNewPdfPage());
        }

        this.writeTextOnPages(text, location.x, location.y, wrapping, new PageRangeSettings(Integer.toString(currentPage)));
    }
    
    

    /***********************************************************************
     * Functions to manipulate additional actions on document events
     **********************************************************************/

    protected void setAddnAction() {
        addnDict.setObjectNumber(objectRun++);
    }

    /**
     * Draws the given item on the current page within the given bounds,
     * creating a page first if the document has none.
     */
    void drawTextInRect(String text, double x, double y, double width, double height)
        throws IOException, PDFException, InsufficientPermissionsException {

        // Create a new page and insert it to the page tree if no pages exist currently
        if(pageTree == null) {
            insertPage(getNewPdfPage());
        }

        this.drawImageFile(text, x, y, width, height, new PageRangeSettings(Integer.toString(currentPage)));
    }

    /**
     * Builds a go-to action dictionary for the given destination array.
     */
    protected PDFDict processDestination(PDFArray destination) {
        HashMap actionMap = new HashMap<>();
        actionMap.put(new PDFName("Type"), new PDFName("Action"));
        actionMap.put(new PDFName(""), destination);
        ArrayList destList = (ArrayList) destination.getList();
        Iterator destItr = destList.iterator();
        PDFObject firstEntry = (PDFObject) destItr.next();
        // the first entry tells whether the destination page is given by number or by reference
        if (firstEntry instanceof PDFInteger) {
            actionMap.put(new PDFName(""), new PDFName(""));
        } else if (firstEntry instanceof PDFIndirectReference) {
            actionMap.put(new PDFName(""), new PDFName(""));
        }
        return new PDFDict(actionMap);
    }

    private void appendText(StringBuffer buffer) {
        buffer.append(PageLayout.decodeString(""));
    }

    /**
     * Merges the open action and the additional actions of the given document
     * into the actions of this document.
     */
    private void mergeActions(PDF source) throws IOException, PDFException {
        if (source.catalog == null) {
            return;
        }
        Map ownCatalogMap = null;
        if (catalog != null) {
            ownCatalogMap = catalog.dict.getMap();
        }
        Map sourceCatalogMap = source.catalog.dict.getMap();
        PDFName openActionKey = new PDFName("OpenAction");
        PDFName additionalActionsKey = new PDFName("AA");
        if (sourceCatalogMap.containsKey(openActionKey)) {
            if (actionList == null) {
                actionList = new ArrayList<>();
            }
            if (!openActionMerged && ownCatalogMap != null && ownCatalogMap.containsKey(openActionKey)) {
                if (ownCatalogMap.get(openActionKey) instanceof PDFIndirectReference) {
                    ArrayList ownActions = collectOpenActions(this);
                    actionList.addAll(ownActions);
                } else if (ownCatalogMap.get(openActionKey) instanceof PDFArray) {
                    PDFArray ownDestination = (PDFArray) ownCatalogMap.get(openActionKey);
                    PDFDict ownAction = new PDFDict(new HashMap<>());
                    ownAction.map.put(new PDFName("Type"), new PDFName("Action"));
                    ownAction.map.put(new PDFName(""), new PDFName(""));
                    ownAction.map.put(new PDFName(""), new PDFArray(ownDestination.getList()));
                    updateIndirectRefs(null, ownAction, true);
                    actionList.add(ownAction);
                }
                openActionMerged = true;
            }
            if (sourceCatalogMap.get(openActionKey) instanceof PDFIndirectReference) {
                ArrayList sourceActions = collectOpenActions((PDFStdDocument) source);
                actionList.addAll(sourceActions);
            } else if (sourceCatalogMap.get(openActionKey) instanceof PDFArray) {
                PDFArray sourceDestination = (PDFArray) sourceCatalogMap.get(openActionKey);
                PDFDict sourceAction = new PDFDict(new HashMap<>());
                sourceAction.map.put(new PDFName("Type"), new PDFName("Action"));
                sourceAction.map.put(new PDFName(""), new PDFName(""));
                sourceAction.map.put(new PDFName(""), new PDFArray(sourceDestination.getList()));
                updateIndirectRefs(source, sourceAction, true);
                actionList.add(sourceAction);
            }
        }
        if (sourceCatalogMap.containsKey(additionalActionsKey)) {
            PDFDict sourceAdditional = (PDFDict) source.reader.resolveReference(
                    (PDFObject) sourceCatalogMap.get(additionalActionsKey));
            if (!this.additionalActionsMerged && ownCatalogMap != null
                    && ownCatalogMap.containsKey(additionalActionsKey)) {
                PDFDict ownAdditional = (PDFDict) reader.resolveReference(
                        (PDFObject) ownCatalogMap.get(additionalActionsKey));
                if (addnDict != null) {
                    copyMissingEntries(ownAdditional, addnDict);
                } else {
                    addnDict = new PDFDict(new HashMap<>(ownAdditional.getMap()));
                }
                this.additionalActionsMerged = true;
            }
            if (addnDict == null) {
                addnDict = new PDFDict(new HashMap<>(sourceAdditional.getMap()));
            } else {
                copyMissingEntries(sourceAdditional, addnDict);
            }
        }
    }

    @Override
    public boolean check(InputStream input) throws IOException {
        PDFReader checkReader = null;
        try {
            checkReader = PDFReader.fileStreamReader(input);
            checkReader.verify();
            return true;
        } catch (PDFException e) {
            return false;
        } finally {
            if (checkReader != null) {
                checkReader.dispose();
            }
        }
    }

    /**
     * Writes an image to the current page. The image is written at the given
     * location with the given width and height.
     * 
     * @param image
     * @param location
     * @param width
     * @param height
     * @throws IOException
     * @throws PDFException
     */
    void drawImageAtPoint(PDFImage image, PDFPoint location, double width, double height)
        throws IOException, PDFException, InsufficientPermissionsException {

        // Create a new page and insert it to the page tree if no pages exist currently
        if(pageTree == null) {
            insertPage(getNewPdfPage());
        }

        this.drawImage(image, location.x, location.y, width, height, new PageRangeSettings(Integer.toString(currentPage)), image.rotation);
    }

    /**
     * Adds a bookmark with an action to the document.
     * 
     * @param title
     *            name of the bookmark
     * @param parent
     *            parent bookmark; the root of the bookmark tree if null
     * @param URL
     *            target of the action
     * @param destPage
     *            destination page number
     * @param newWindow
     *            value of the action's NewWindow entry
     * @return The bookmark that was added
     * @throws PDFException
     * @throws IOException
     */
    synchronized PDFBookmark addBookmarkWithAction(String title, PDFBookmark parent,
			String URL, int destPage, boolean newWindow)
			throws PDFException, IOException, 
			InsufficientPermissionsException {
		try { // permission check
			checkPermission(Operation.ADD_BOOKMARK);
		} catch (DocumentStudioException e) {
			throw new InsufficientPermissionsException(ExceptionMessages
					.getString(PDFCCITT4DecodeFilter.decodeString(""))
					+ ExceptionMessages.getString(Operation.ADD_BOOKMARK
							.toString()), e);
		}

		// initialize the bookmark tree if it does not exist yet
		if (bookmarkTree == null)
			initBookmarkTree();

		if (parent == null)
			parent = (PDFBookmark) bookmarkTree.root;
		PDFBookmark bookmark = new PDFBookmark(title);

		HashMap actMap = new HashMap();
		ArrayList destArray = new ArrayList();
		destArray.add(new PDFInteger(destPage - 1));
		destArray.add(new PDFName(""));

		actMap.put(new PDFName("Type"), new PDFName("Action"));

		actMap
				.put(new PDFName(""),
						new PDFName(
								""));

		actMap.put(new PDFName(""), new PDFString(URL,
				true));
		actMap.put(new PDFName(""),
				new PDFArray(destArray));

		actMap.put(new PDFName("NewWindow"), new PDFBoolean(newWindow));

		bookmark.addToActionList(new PDFDict(actMap));

		parent.addChild(bookmark);

		return bookmark;
	}


    /**
     * Applies the given rectangle to each page of the given range.
     * 
     * @param rect 
     * @param rangeSettings 
     * @throws IOException 
     * @throws InsufficientPermissionsException 
     * @throws PDFException 
     */
    void applyRectToPages(PDFRect rect, PageRangeSettings rangeSettings) throws PDFException,
			IOException, InsufficientPermissionsException {
		// start of permission checks

		try {
			checkPermission(Operation.MODIFY_CONTENTS);
		} catch (IncorrectPasswordException e) {
			throw new InsufficientPermissionsException(
					ExceptionMessages
							.getString(PageLayout
									.decodeString(""))
							+ ExceptionMessages
									.getString(Operation.MODIFY_CONTENTS
											.toString()), e);
		}
		if (rect == null)
			throw new PDFException(ExceptionMessages
					.getString(PDFCCITT4DecodeFilter
							.decodeString("")));
		// get the pages which are to be processed from the range of pages given
		Vector vPages = getPages(rangeSettings);

		if (vPages == null || vPages.isEmpty())
			return;// Nothing to apply
		Iterator itr = vPages.iterator();// Vector with page numbers
		while (itr.hasNext()) {
			PDFPage mPage = getPageAt (((Integer) itr.next()).intValue());
			mPage.setCropRegion(rect);
		}
	}

    void drawImageInRange(PDFImage image, double rectX, double rectY,
            double rectWidth, double rectHeight, double rotation,
            PageRangeSettings rangeSettings) throws IOException, PDFException, InsufficientPermissionsException {

        // Create a new page and insert it to the page tree if no pages exist currently
        if(pageTree == null) {
            insertPage(getNewPdfPage());
        }

        this.drawImage(image, rectX, rectY, rectWidth, rectHeight, rangeSettings, rotation);
    }

    /**
     * Returns the {@link Preferences} of this document.
     * 
     * @return Preferences of the document
     */
    @Override
    public Preferences getPreferences() {
        return preferences;
    }

	/**
     * Writes text at the position given by the point on the current page.
     * 
     * @param val
     *            the text to be added
     * @param point
     *            position of the text
     */
    void drawTextAtPointInt(String val, Point point, int fontSize)
        throws PDFException, IOException, InsufficientPermissionsException {

        // Create a new page and insert it to the page tree if no pages exist currently
        if(pageTree == null) {
            insertPage(getNewPdfPage());
        }

        this.writeTextToPages(val, point.x, point.y, fontSize, new PageRangeSettings(Integer.toString(currentPage)));
    }
    

    /**
     * Set the version of this PDF document.
     * 
     * @param inVersion
     *            The version to be set for this pdf doc
     */
    public synchronized void setVersion(String inVersion) {
        version = inVersion;
    }

    
    /**
     * Reads the contents of the page represented by the pageNumber given and
     * returns the page streams as array of stream
     * 
     * @param pageNumber
     *            Page number to be read
     * @return Array of streams which represents the page content, or null if
     *         the document was not read from a file
     * @throws IOException
     *             Thrown when there is a problem in reading the stream
     */
    protected synchronized ArrayList readPageStream(int pageNumber) throws IOException,PDFException
    {
        if(pageTree != null && mode == READ_MODE){
            return readPageStream(getPageAt (pageNumber));
        }
        return null;
    }
    
    /**
     * For each linked PDFStdDocument in the unknownObjMaps, writes its unknown
     * objects.
     * 
     * @throws IOException
     * @throws PDFException
     */
    protected void writeUnknownObjs() throws IOException, PDFException {

        if (unknownObjMaps == null)
            return;

        Iterator docIter = unknownObjMaps.keySet().iterator();
        PDFStdDocument doc;

        while (docIter.hasNext()) {
            writingUnknownObjs = true;
            doc = (PDFStdDocument) docIter.next();
            Hashtable objMap = (Hashtable) unknownObjMaps.get(doc);
            write(doc, objMap);
            writingUnknownObjs = false;
        }

    }

	
	  /**
     * Adds an image as header to a single page or range of pages in the
     * document. Only pages that have a header area get the image.
     * 
     * @param headerImage
     *            image for the header
     * @param fitMode
     *            Specifies the alignment of image in the header
     * @param fitToWindow
     *            Specifies whether the image is fitted to the window size
     * @param rangeSettings
     *            Specifies the required range of pages.
     */
    void addHeaderToPages(String headerImage, int fitMode,boolean fitToWindow, PageRangeSettings rangeSettings)
            throws IOException, PDFException, InsufficientPermissionsException {

        Vector vPages = getPages(rangeSettings);

        if (vPages == null || vPages.isEmpty()) {
            return; // There are no pages to add header to nothing to process
        }

        Iterator itr = vPages.iterator();

        while (itr.hasNext()) {
            PDFPage page = this.getPageAt(((Integer) itr.next()).intValue());
            MeasurementUnit saveUnit = page.measurementUnit;
            page.measurementUnit = measurementUnit;
            if (page.pageHeaderHeight != 0) {
                // if pageHeaderHeight is not 0 then there is a header on
                // this page else no header
                page.drawImage2(PDFImage.create(headerImage), fitMode, fitToWindow);
            }
            page.measurementUnit = saveUnit;
        }
        return;
    }
	
	
	/**
     * Writes text to a single page or range of pages of the document, adding
     * new pages where the text overflows.
     * 
     * @param align
     *            - Specifies the alignment of text to be added
     * @param fitToWindow
     *            - Specifies whether the text should be wrapped
     * @param rangeSettings
     *            Specifies which set of pages the text should be added to.
     */
    void writeTextToPages(String text, int align,
            boolean fitToWindow, PageRangeSettings rangeSettings)
            throws PDFException, IOException, InsufficientPermissionsException {

        int pageNumber = 1;
        double initX = 0;

        Vector pageVector = getPages(rangeSettings);
        if (pageVector == null || pageVector.isEmpty()) {
            return; // There are no pages, no processing required
        }

        // write the string to all specified pages
        int pNo = 0;
        int[] pageNoArr = new int[pageVector.size()];
        Iterator itr = pageVector.iterator();
        // convert to an array of integers
        while (itr.hasNext()) {
            pageNoArr[pNo] = ((Integer) itr.next()).intValue();
            pNo++;
        }
        itr = null;

        int numPages = pageNoArr.length;
        PDFPage page;
        PDFPen tpen;
        PDFBrush tbrush = null;
      
        for (int ndx = 0; ndx < numPages; ndx++) {
            pageNumber = pageNoArr[ndx];
            page = pageTree.getPage(pageNumber);
            
            PDFFont currentFont = this.defaultFont;
            if(this.defaultFont == null){
            	this.defaultFont = PDFFont.create("Arial", 10, 0);
            	currentFont = defaultFont;
            }
            
            double cursorPosY = CoreUtils.convertFromPoints(measurementUnit,
                    page.cursorPosY);
            initX = CoreUtils.convertFromPoints(measurementUnit,
                    page.cursorPosX);

            // check if the text overflows the page, then create a new page
            // and maintain the text properties
            CellTextOptions fmt = (CellTextOptions) page.getTextFormat().clone();
            while ((cursorPosY + (CoreUtils.convertFromPoints(measurementUnit,
                    currentFont.getHeight())) >= CoreUtils
                    .convertFromPoints(
                            measurementUnit,
                            page.pageHeight
                                    - (page.pageBottomMargin
                                            + page.pageFooterHeight + page.pageCropBottom)))) {
                for (int i = ndx; i < numPages; i++) {
                    pageNoArr[i]++;
                }

                // add a new page and then write further text into it
                page = getNewPdfPage(page);
                cursorPosY = CoreUtils.convertFromPoints(measurementUnit,
                        page.cursorPosY);
                initX = CoreUtils.convertFromPoints(measurementUnit,
                        page.cursorPosX);
                pageTree.insert(pageNumber + 1, page);
                currentPage = pageNumber + 1;
                pageNumber++;
                // resetting the cursor position to initial position
                fmt.setFirstLinePosition(initX);
            }

            PDFRect pdfRect = new PDFRect(0d, cursorPosY, page.pageWidth,
                    page.pageHeight);

            pdfRect = page.updatePageSettings(pdfRect, measurementUnit);
            fmt.setFirstLinePosition(initX);
            fmt.setWrap(fitToWindow);
            fmt.setAlignment(align);
            // apply the document's pen and brush to the page while writing,
            // restoring the page's own afterwards
            tpen = page.pen;
            page.pen = this.pen != null ? (PDFPen) this.pen.clone()
                    : new PDFPen();
            tbrush = page.brush;
            page.brush = this.brush != null ? (PDFBrush) this.brush.clone()
                    : new PDFBrush();
            if (this.isWrapping()) {
                String remainder = text;
                int startHeight = 1;
                boolean first = true;
                while (remainder != "") {
                    page.moveCursor = true;
                    page.writeText(remainder, pdfRect, currentFont, fmt,
                            measurementUnit, true);
                    page.moveCursor = false;
                    double numInitX = CoreUtils.convertToPoints(measurementUnit,
                            initX);
                    remainder = page.wrapText(remainder, pdfRect, numInitX, currentFont,
                            measurementUnit, fmt);
                    if (first) {
                        // set the working rectangle to the resized page
                        // margins
                        pdfRect = new PDFRect(0d, 0d, page.pageWidth,
                                page.pageHeight);
                        pdfRect = page.updatePageSettings(pdfRect,
                                measurementUnit);
                    }
                    first = false;
                    if (remainder != "") {

                        for (int i = ndx; i < numPages; i++) {
                            pageNoArr[i]++;
                        }
                        startHeight += 1;
                        page = getNewPdfPage(page);
                        pageTree.insert(pageNumber + 1, page);
                        currentPage = pageNumber + 1;
                        pageNumber++;
                        initX = CoreUtils.convertFromPoints(measurementUnit,
                                page.cursorPosX);
                        fmt.setFirstLinePosition(0);
                        
                    }
                }

            } else {
                page.moveCursor = true;
                page.writeText(text, pdfRect, currentFont, fmt, measurementUnit,
                        true);
                page.moveCursor = false;
            }

            page.brush = tbrush;
            page.pen = tpen;
        }

        return;
    }


    /**
     * Closes this document. The writer and reader of the document are
     * disposed and the document state is reset.
     * 
     * @throws IOException
     *             Thrown when there is a problem with writing to the output
     *             stream
     */
    @Override
    public void closeDocument() throws IOException {
        
        if(writer != null)
            writer.dispose();
        if(reader != null)
            reader.dispose();
        if (Framework.logger.isInfoEnabled())
            Framework.logger.info(PageLayout
                    .decodeString("") + fileName);
        
        this.resetOnClose();
    }

  
    /**
     * Gets the XML metadata of the PDF document. The catalog's "Metadata"
     * entry refers to a stream whose content is decoded and returned as a
     * string.
     * 
     * @return XML metadata for the document as a string, or an empty string if
     *         there is no catalog
     * @throws IOException 
     * @throws PDFException 
     */
	public String getXMLMetadata() throws IOException, PDFException {
		// Return empty string if there is no catalog
		if(catalog == null)
			return "";
		
		// Get XML metadata reference from catalog dictionary
		PDFObject metadataObject = catalog.dict.getValue(new PDFName("Metadata"));
		// Resolve the reference and get the stream
		metadataObject = reader.resolveReference(metadataObject);
		ByteBuffer buffer;
		String xmlMetadata = null;
		try {
			// Get the byte buffer from the stream object
			buffer = ((PDFStream) metadataObject).streamBuffer;
			// Convert the Byte buffer to the String
			Charset cs =  Charset.forName(PDFCCITT4DecodeFilter.decodeString(""));
			xmlMetadata = cs.decode(buffer).toString();
		} catch (ClassCastException e) {
			throw new PDFBadFileException(ExceptionMessages.getString
					(PageLayout.decodeString("")));
		}
		return xmlMetadata;
	}
	
	
	/**
     * Returns a Vector of Integers of the pages in the given range or
     * all the pages if the pages are not defined
     * 
     * @param pageSettings
     *            RangeSetting object with the values for page sub range mode,
     *            range of pages and pages ordering
     * @param inOrder
     *            passed on when the page numbers are parsed from the range
     * @return Vector of page numbers
     */
    protected Vector<Integer> getPages(PageRangeSettings pageSettings, boolean inOrder) {
        
        int sz = getPageCount();
        Vector pages = new Vector();
        PageRange pageSubRangeMode = pageSettings.getPageSubRangeMode();
        String pageRange = pageSettings.getPageRange();
        
        if (pageRange.trim().isEmpty()) {
            // add all pages
            for (int j = 1; j <= sz; j++)
                pages.add(j);
        } else {
            // add pages based on range
            pages.addAll(getPageNumbers(pageRange,inOrder));

        }
        
        switch (pageSubRangeMode) {
        case EVEN:
            for (Iterator it = pages.iterator(); it.hasNext();) {
                int pageNo = (Integer) it.next();
                if (pageNo % 2 != 0)
                    it.remove();
            }
            break;
        case ODD:
            for (Iterator it = pages.iterator(); it.hasNext();) {
                int pageNo = (Integer) it.next();
                if (pageNo % 2 == 0)
                    it.remove();
            }
            break;
        default:
            break;
        }
        // reverse the order
        if (pageSettings.getPageOrdering().equals(PageOrdering.REVERSE)) {
            Collections.reverse(pages);
        }
        return pages;
    }

	/**
     * Sets the fill color to be used while filling a shape.
     * 
     * @param color
     *            The color to be used for filling the shape
     */
    synchronized void setFillColor(Color color) {
        if (brush == null) {
            brush = new PDFBrush();
        }
        brush.fillColor = color;
    }

 
    /**
     * Draws the given image in the current page at the specified point with
     * its scaled width and height, or its natural size if it is not scaled.
     * 
     * @param image
     *            image to be written in a page
     * @param x
     *            upper left corner x-coordinate where the image should be placed
     * @param y
     *            upper left corner y-coordinate where the image should be placed
     * @param rotation
     *            rotation of the image
     * @throws PDFException
     * @throws IOException
     */
	void drawScaledImage(PDFImage image, double x, double y,
			double rotation) throws IOException, PDFException,
			InsufficientPermissionsException {

		// Create a new page and insert it to the page tree if no pages exist
		// currently
		if (pageTree == null) {
			insertPage(getNewPdfPage());
		}

		double width;
		double height;
		if (image.scaledWidth <= 0)
			width = CoreUtils.convertFromPoints(measurementUnit, image.width);
		else
			width = image.scaledWidth;
		if (image.scaledHeight <= 0)
			height = CoreUtils.convertFromPoints(measurementUnit, image.height);
		else
			height = image.scaledHeight;
		
		this.drawImage(image, x, y, width, height, new PageRangeSettings(Integer
				.toString(currentPage)), rotation);
	}
	
	
	  /**
     * Returns the compression level set for the document
     * @return Specifies the compression used in the document
     */
	synchronized int getCompressionLevel()
    {
        return compressionLevel;
    }

    String productName = "Acme PdfKit Trial";

    @Override
    public FileInfo getFileInfo(InputStream inputStream, String fileName) throws FileCorruptException, DocumentStudioException, IOException {
        FileInfo fileInfo = null;
        if (inputStream == null) return null;
        PDFReader reader = PDFReader.fileStreamReader(inputStream);
        PDF document = new PDF();
        fileInfo = ((PDFStdDocument) document).loadFile(reader, fileName, true, null, inputStream);
        return fileInfo;
    }

    synchronized void setMiterLimit(int miterLimit) {
        if(pen != null)
        {
            pen.miterLimit = miterLimit;
        }
        else
        {
            pen = new PDFPen();
            pen.miterLimit = miterLimit;
        }
    }

    void writeWrappedText(String text) throws PDFException, IOException, InsufficientPermissionsException {
        if (pageTree == null)     //inexistent page
            insertPage(getNewPdfPage());

        writeWrappedText(text, new PageRangeSettings(Integer.toString(currentPage)));
    }

    protected void writeCrossReferenceStream(int trailerPresent) throws IOException, PDFException
    {
        crossRefTable = (mode == READ_MODE) ? reader.xRefTable : new PDFCrossRefTable(offset);
        crossRefStream.setObjectNumber(objectRun);
        objectRun++;

        if (unknownObjOffset != null)
        {
            long tempOffsets[] = new long[objectRun];
            System.arraycopy(offset, 0, tempOffsets, 0, offset.length);

            // set untracked object offsets in OffsetTable
            for (int i = 0, objNum = offset.length; i < unknownObjOffset.size(); i++, objNum++)
            {
                long unknownObjOffValue = ((PDFLong) unknownObjOffset.get(i)).getLong();
                tempOffsets[objNum] = unknownObjOffValue;
            }

            offset = tempOffsets;
        }
        else
        {
            // copy the existing offsets
            long tempOffsets[] = new long[objectRun];
            System.arraycopy(offset, 0, tempOffsets, 0, offset.length);
            offset = tempOffsets;
        }

        offset[objectRun - 1] = bytesWritten;

        int type2FieldSize = 2,
                type3FieldSize = 0;

        long offsets[] = new long[objectRun];
        System.arraycopy(offset, 0, offsets, 0, offset.length);

        Arrays.sort(offsets);
        long max = offsets[offsets.length - 1];
        type3FieldSize = (max < Math.pow(2, 8)) ? 1 : (max < Math.pow(2, 16)) ? 2 : (max < Math.pow(2, 32)) ? 4 : 8;

        // setting indexRanges
        crossRefStream.indexRanges = new int[]{1, type3FieldSize, type2FieldSize};

        // writing type 0 object
        ByteArrayOutputStream bo = crossRefStream.outputBuffer;
        DataOutputStream dao = new DataOutputStream(bo);
        dao.writeByte(0);
        switch (type3FieldSize) {
            case 1:
                dao.writeByte(0);
                break;
            case 2:
                dao.writeShort(0);
                break;
            case 4:
                dao.writeInt(0);
                break;
            case 8:
                dao.writeLong(0);
                break;
        }
        dao.writeShort(65535);

        switch (type3FieldSize) {
            case 1: {
                for (int i = 1; i < objectRun; i++) {
                    PDFInteger index = new PDFInteger(i);
                    int type = objStreamId.containsKey(index) ? 2 : 1;
                    dao.writeByte(type);
                    if (type == 2) {
                        dao.writeByte(((PDFInteger) objStreamId.get(index)).getInt());
                        dao.writeShort(0x0000FFFF & ((PDFInteger) objStreamPos.get(index)).getInt());
                    } else {
                        dao.writeByte(0xFF & (int)offset[i]);
                        dao.writeShort(0);
                    }
                }
                break;
            }
            case 2: {
                for (int i = 1; i < objectRun; i++) {
                    PDFInteger index = new PDFInteger(i);
                    int type = objStreamId.containsKey(index) ? 2 : 1;
                    dao.writeByte(type);
                    if (type == 2) {
                        dao.writeShort(0x0000FFFF & ((PDFInteger) objStreamId.get(index)).getInt());
                        dao.writeShort(0x0000FFFF & ((PDFInteger) objStreamPos.get(index)).getInt());
                    } else {
                        dao.writeShort(0x0000FFFF & (int)offset[i]);
                        dao.writeShort(0);
                    }
                }
                break;
            }
            case 4: {
                for (int i = 1; i < objectRun; i++) {
                    PDFInteger index = new PDFInteger(i);
                    int type = objStreamId.containsKey(index) ? 2 : 1;
                    dao.writeByte(type);
                    if (type == 2) {
                        dao.writeInt(0xFFFFFFFF & ((PDFInteger) objStreamId.get(index)).getInt());
                        dao.writeShort(0x0000FFFF & ((PDFInteger) objStreamPos.get(index)).getInt());
                    } else {
                        dao.writeInt(0xFFFFFFFF & (int)offset[i]);
                        dao.writeShort(0);
                    }
                }
                break;
            }
            case 8: {
                for (int i = 1; i < objectRun; i++) {
                    PDFInteger index = new PDFInteger(i);
                    int type = objStreamId.containsKey(index) ? 2 : 1;
                    dao.writeByte(type);
                    if (type == 2) {
                        dao.writeLong(0xFFFFFFFFFFFFFFFFL & ((PDFInteger) objStreamId.get(index)).getInt());
                        dao.writeShort(0x0000FFFF & ((PDFInteger) objStreamPos.get(index)).getInt());
                    } else {
                        dao.writeLong(0xFFFFFFFFFFFFFFFFL & (int)offset[i]);
                        dao.writeShort(0);
                    }
                }
                break;
            }
            default:
                break;
        }

        // finalize
        setTrailerDict(trailerPresent);
        crossRefStream.streamDict = crossRefTable.trailer;
        crossRefStream.finalizeStream();
        bytesWritten += writer.write(crossRefStream, bytesWritten);
        dao.flush();
        dao.close();
    }

    synchronized void drawPath(double[] x, double[] y, int vertexCount, boolean drawInside, boolean drawBorder) throws IOException, PDFException, InsufficientPermissionsException {
        if (pageTree == null)     //inexistent page
            insertPage(getNewPdfPage());

        drawPathOnPages(x, y, vertexCount, drawInside, drawBorder, new PageRangeSettings(Integer.toString(currentPage)));
    }

    void drawImageInRect(PDFImage imageSource, PDFRect rect) throws IOException, PDFException, InsufficientPermissionsException {
        if (pageTree == null)     //inexistent page
            insertPage(getNewPdfPage());
        drawImageInRect(imageSource, rect, new PageRangeSettings(Integer.toString(currentPage)));
    }


    void drawImageScaled(PDFImage imageSource, double x, double y, double width, double height, double rotation1) throws IOException, PDFException, InsufficientPermissionsException {
        if (pageTree == null)     //inexistent page
            insertPage(getNewPdfPage());

        drawImage(imageSource, x, y, width, height, new PageRangeSettings(Integer.toString(currentPage)), rotation1);
    }

    void drawRectOnPages(PDFRect rect, PageRangeSettings rangeSettings) throws IOException, PDFException, InsufficientPermissionsException {
        drawRectangleOnPages(rect.getX(), rect.getY(), rect.width, rect.height, false, true, rangeSettings);
    }

    synchronized void drawBox(double x, double y, double width, double height, boolean drawInside, boolean drawBorder) throws IOException, PDFException, InsufficientPermissionsException {
        if (pageTree == null)     //inexistent page
            insertPage(getNewPdfPage());

        drawRectangleOnPages(x, y, width, height, drawInside, drawBorder, new PageRangeSettings(Integer.toString(currentPage)));
    }

    void requestPermission(Operation operation) throws PDFException, IOException, IncorrectPasswordException {
        if (preferences.getPasswordSettings().isForceFullPermission()) //granted not requested
        {
            fullPermissionGranted = true;
            return;
        } else if (documentListeners.isEmpty()) {
            throw new IncorrectPasswordException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")), getMIMEType());
        }

        PasswordAttemptEvent passwordEvent = null;
        Iterator it = documentListeners.iterator();
        boolean successfulTry = false;
        while (it.hasNext() && !successfulTry) {
            DocumentListener docListener = (DocumentListener) it.next();
            if (docListener == null)
                continue;

            passwordEvent = new PasswordAttemptEvent(this, operation);

            do {
                docListener.needPassword(passwordEvent);

                try {
                    verifyPassword(passwordEvent.getPassword());
                    encryptDocument = true;

                    if (fullPermissionGranted) { // full permission already granted
                        successfulTry = true;
                        break;
                    } else if (passwordEvent.isForceFullPermission()) {
                        fullPermissionGranted = true;
                        successfulTry = true;
                        break;
                    }

                    passwordEvent.incrementAttemptCount();
                } catch (IncorrectPasswordException ipe) {
                    if (passwordEvent.isForceFullPermission()) {
                        fullPermissionGranted = true;
                        successfulTry = true;
                        break; // successful try
                    }

                    passwordEvent.incrementAttemptCount();
                }

                if (passwordEvent.isCallAgainIfUnsuccessful())
                    passwordEvent.setCallAgainIfUnsuccessful(false); // reset
                else
                    break; // unsuccessful try
            } while (true);
        }

        if (!fullPermissionGranted)
            throw new IncorrectPasswordException(ExceptionMessages.getString(PageLayout.decodeString("")), getMIMEType());
    }

    protected void finalizeDigitalSigning() throws IOException, PDFException {
    }

    private void authenticate(String password) throws PDFException, IncorrectPasswordException, IOException {
        if (!documentListeners.isEmpty() && reader.encryptRef != null) {
            try {
                verifyPassword(password);
                encryptDocument = true;
            } catch (IncorrectPasswordException ipe) {
                try {
                    requestPassword(password, Operation.LOAD_DOCUMENT);
                } catch (IncorrectPasswordException ipeRequest) // Cant obtain permission from listeners, try with empty password.
                {
                    boolean passwordIsEmpty = password != null && password.equals("");
                    if (passwordIsEmpty)
                        throw new IncorrectPasswordException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")), getMIMEType());
                    else {
                        verifyPassword("");
                        encryptDocument = true;
                    }
                }
            }

        } else if (reader.encryptRef != null) {
            try {
                verifyPassword(password);
                encryptDocument = true;
            } catch (IncorrectPasswordException ipe) {
                boolean passwordIsEmpty = password != null && password.equals("");
                if (passwordIsEmpty)
                    throw new IncorrectPasswordException(ExceptionMessages.getString(PageLayout.decodeString("")), getMIMEType());
                else {
                    verifyPassword("");
                    encryptDocument = true;
                }
            }
        }
    }

    void writeAlignedTextInRect(String text, PDFRect rect, int paragraphAlignment, double firstLineIndent, double restLineIndent, PageRangeSettings pageRangeSettings) throws IOException, PDFException, InsufficientPermissionsException {
        int pageIndex = 1;
        Vector pages = getPages(pageRangeSettings);
        if (pages == null || pages.isEmpty()) return;
        int pageCount = pages.size();
        int[] p = new int[pageCount];
        int i = 0;
        for (Iterator it = pages.iterator(); it.hasNext(); i++) {
            Integer pageIndex1 = (Integer)it.next();
            p[i] = pageIndex1.intValue();
        }

        PDFPage page = null;
        PDFBrush oldBrush = null;

        double y = rect.y;
        for (int cnt = 0; cnt < pageCount; cnt++)
        {
            pageIndex = p[cnt];
            page = pageTree.getPage(pageIndex);

            PDFFont pdfFont = defaultFont;
            if (pdfFont == null)
                pdfFont = defaultFont = PDFFont.create("Arial", 10, 0);

            rect.y = y;
            double rectYInUnit = CoreUtils.convertFromPoints(measurementUnit, pdfFont.getHeight());
            double rectTop = rect.y + rectYInUnit;
            double pageBottom = CoreUtils.convertFromPoints(measurementUnit, page.pageHeight - (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight + page.pageBottomMargin + page.pageFooterHeight + page.pageCropBottom));
            if (rectTop >= pageBottom) {
                // No place in current page, continue in the next page
                for (int j = cnt; j < pageCount; j++) {
                    p[j] = p[j] + 1;
                }
                page = getNewPdfPage(page);
                rect.y = 0;
                pageTree.insert(pageIndex + 1, page);
                currentPage = pageIndex + 1;
                pageIndex = pageIndex + 1;
            }

            PDFRect rect1 = new PDFRect(rect.x, rect.y, rect.width, rect.height);
            rect1 = page.updatePageSettings(rect1, measurementUnit);

            CellTextOptions textFormat = (CellTextOptions)page.getTextFormat().clone();

            textFormat.setIndent(firstLineIndent);
            textFormat.setFirstLinePosition(restLineIndent);
            textFormat.setAlignment(paragraphAlignment);

            PDFPen oldPen = page.pen;
            page.pen = pen != null ? (PDFPen) pen.clone() : new PDFPen();
            oldBrush = page.brush;
            page.brush = brush != null ? (PDFBrush) brush.clone() : new PDFBrush();
            page.writeText(text, rect1, pdfFont, textFormat, measurementUnit, true);
            page.brush = oldBrush;
            page.pen = oldPen;
        }
    }

    protected void resetOnClose() throws IOException {
        writer = null;
        reader = null;
        mode = 1;
        linearized = false;
        objMaps = new Hashtable();
        bytesWritten = 0;
        isWritten = false;

        objectRun = 1;

        catalog = null;
        crossRefTable = null;
        procSet = null;

        fontMap = null;
        xObjMap = null;
        pageTree = null;
        pageIndRefNos = new ArrayList();

        bookmarkTree = null;
        isBookmarksRead = false;
        isNamesTreeRead = false;
        actionList = null;
        newOpenActionList = null;
        additionalList = null;
        namedDestinations = null;

        outlineStream = null;
        fontStream = null;

        pageModeValue = PDFPageMode.USENONE;
        pageLayoutValue = PDFPageLayout.ONE_COLUMN;
        hasEncryptionInfo = false;
        dirty = false;

        encryptDocument = false;
        encrypted = false;
        encrypto = null;

        measurementUnit = MeasurementUnit.POINTS;
        compressionLevel = 9;
        version = "1.5";
        initialized = true;
        currentPage = 1;
        fullPermissionGranted = true;
        documentInfo = new PDFDocumentInfo((PDF) this);
        attributes.clear();
        fileName = "";
        try {
            defaultFont = PDFFont.create("Arial", 10, 0);
        } catch (Exception e) {
        }
        if (baseFontNamesMap != null) {
            Iterator it = baseFontNamesMap.keySet().iterator();
            while (it.hasNext()) {
                Object key = it.next();
                if (key instanceof PDFFont)
                    ((PDFFont) key).dispose();
            }
            baseFontNamesMap.clear();
            baseFontNamesMap = null;
        }
    }

    void writeTextOnPages(String string, PDFFont pdfFont, PageRangeSettings pageRangeSettings1) throws PDFException, IOException, InsufficientPermissionsException {
        int pageIndex = 1;
        double x = 0;
        Vector pages = getPages(pageRangeSettings1);
        if(pages == null || pages.isEmpty()) return;
        if(pdfFont == null) throw new PDFException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
        
        int pageCount = pages.size();
        int[] p = new int[pageCount];
        int i = 0;
        for (Iterator it = pages.iterator(); it.hasNext(); i++) {
            Integer pageIndex1 = (Integer)it.next();
            p[i] = pageIndex1.intValue();
        }

        PDFPage page = null;
        PDFBrush oldBrush = null;
        for (int cnt = 0; cnt < pageCount; cnt++)
        {
            pageIndex = p[cnt];
            page = pageTree.getPage(pageIndex);
            
            double rectY = CoreUtils.convertFromPoints(measurementUnit, page.cursorPosY);
            x = CoreUtils.convertFromPoints(measurementUnit, page.cursorPosX);

            CellTextOptions textFormat = (CellTextOptions)page.getTextFormat().clone();
            while(rectY + CoreUtils.convertFromPoints(measurementUnit, pdfFont.getHeight()) >= 
                    CoreUtils.convertFromPoints(measurementUnit, page.pageHeight - 
                            (page.pageBottomMargin + page.pageFooterHeight + page.pageCropBottom))) {
                for(int j = cnt; j < pageCount; j++) {
                     p[j] = p[j] + 1;
                }
                page = getNewPdfPage(page);
                rectY = CoreUtils.convertFromPoints(measurementUnit, page.cursorPosY);
                x = CoreUtils.convertFromPoints(measurementUnit, page.cursorPosX);
                pageTree.insert(pageIndex + 1, page);
                currentPage = pageIndex + 1;
                pageIndex = pageIndex + 1;
                textFormat.setFirstLinePosition(x);
            }

            PDFRect rect = new PDFRect(0, rectY, page.pageWidth, page.pageHeight);
            rect = page.updatePageSettings(rect, measurementUnit);
            textFormat.setFirstLinePosition(x);
            PDFPen oldPen = page.pen;
            page.pen = pen != null ? (PDFPen) pen.clone() : new PDFPen();
            oldBrush = page.brush;
            page.brush = brush != null ? (PDFBrush) brush.clone() : new PDFBrush();
            if(isWrapping())  {
                String remainingString = string;
                int totalLines = 1;
                boolean firstLine = true;
                while(remainingString != "") {
                    page.moveCursor = true;
                    page.writeText(remainingString, rect, pdfFont, textFormat, measurementUnit, true);
                    page.moveCursor = false;
                    double xVal = CoreUtils.convertToPoints(measurementUnit, x);
                    remainingString = page.wrapText(remainingString, rect, xVal, pdfFont, measurementUnit, textFormat);
                    
                    if(firstLine) {
                        rect = new PDFRect(0, 0, page.pageWidth, page.pageHeight);
                        rect = page.updatePageSettings(rect, measurementUnit);
                    }
                    firstLine = false;
                    
                    if(remainingString != "") {
                        for(int j = cnt; j < pageCount; j++) {
                            p[j] = p[j] + 1;
                        }
                        
                        totalLines += 1;
                        page = getNewPdfPage(page);
                        pageTree.insert(pageIndex + 1, page);
                        currentPage = pageIndex + 1;
                        pageIndex = pageIndex + 1;
                        x = CoreUtils.convertFromPoints(measurementUnit, page.cursorPosX);
                        textFormat.setFirstLinePosition(0);
                    }
                }
            } else {
                page.moveCursor = true;
                page.writeText(string, rect, pdfFont, textFormat, measurementUnit, true);
                page.moveCursor = false;
            }
            page.brush = oldBrush;
            page.pen = oldPen;
        }   
    }

    synchronized void setCompressionLevel(int level) {
        this.compressionLevel = level;
    }

    synchronized void addPage(PDFPage page) throws PDFException, InsufficientPermissionsException, IOException {
        insertPage(page);
    }

    protected void setBookmarks() throws IOException, PDFException {
        // assign object numbers
        bookmarkTree.assignObjectNumbers(bookmarkTree.root);

        if (versionId > 4) { // create object stream and assign object number
            outlineStream = new PDFObjectStream();
            outlineStream.stream.setObjectNumber(objectRun++);
        }
    }

    void drawAlignedTextInRect(String text, PDFRect rect, int paragraphAlignment, double firstLineIndent, double restLineIndent) throws IOException, PDFException, InsufficientPermissionsException {
    	if (pageTree == null)
    		insertPage(getNewPdfPage());
    
    	writeAlignedTextInRect(text, rect, paragraphAlignment, firstLineIndent, restLineIndent, new PageRangeSettings(Integer.toString(currentPage)));
    }

    private void writeDocumentInfo() {
        String str = "";

        //Author
        str = documentInfo.getAuthor();
        if (PDFString.isEmpty(str)) str = "";
        infoDict.getMap().put(new PDFName("Author"), new PDFTextString(str, true));

        //Creator
        str = documentInfo.getCreator();
        if (str == null) str = "";
        infoDict.getMap().put(new PDFName("Creator"), new PDFTextString(str, true));

        //Keywords
        str = documentInfo.getKeywords();
        if (str == null) str = "";
        infoDict.getMap().put(new PDFName("Keywords"), new PDFTextString(str, true));

        //Subject
        str = documentInfo.getSubject();
        if (str == null) str = "";
        infoDict.getMap().put(new PDFName("Subject"), new PDFTextString(str, true));

        //Title
        str = documentInfo.getTitle();
        if (str == null) str = "";
        infoDict.getMap().put(new PDFName("Title"), new PDFTextString(str, true));

        //Creation date
        Date date = documentInfo.getCreationDate();
        if (date == null) {
            infoDict.getMap().remove(new PDFName("CreationDate"));
        } else {
            str = PDFDateFormatter.formatDate(date);
            infoDict.getMap().put(new PDFName("CreationDate"), new PDFString(str));
        }

        //Modified date
        date = documentInfo.getModifiedDate();
        if (date == null) {
            infoDict.getMap().remove(new PDFName("ModDate"));
        } else {
            str = PDFDateFormatter.formatDate(date);
            infoDict.getMap().put(new PDFName("ModDate"), new PDFString(str));
        }
    }

    synchronized void addOpenAction(PDFActionType actionType, int currentPage) throws IOException, PDFException, InsufficientPermissionsException {
        try{
            checkPermission(Operation.MODIFY_CONTENTS);
        }catch(IncorrectPasswordException ipe){
            throw new InsufficientPermissionsException(ExceptionMessages.getString(PageLayout.decodeString(""))+ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()),ipe);
        }
        if (actionType != PDFActionType.GOTO) {
            throw new PDFException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
        }
            
        PDFGotoAction actionObject = new PDFGotoAction(currentPage);
        if (newOpenActionList == null) {
            newOpenActionList = new ArrayList();
        }            
        newOpenActionList.add(actionObject);            
    }
	ArrayList pageList;
	private boolean loaded;
	
	synchronized Color getFillColor() {
		if(brush == null) {
			brush = new PDFBrush();
		}
		return brush.fillColor;
	}
	
	void writeTextWithWrap(String text, double x, double y, PageRangeSettings pageRange) throws PDFException, IOException, InsufficientPermissionsException {		
		
		Iterator it;
		int currPage = 1;
		Vector pages = getPages(pageRange);
		if(pages == null || pages.isEmpty()) {
			return;
		}
		int sizePages = pages.size();
		int[] pagesAr = new int[sizePages];
		int pos = 0;
		it = pages.iterator();
		while(it.hasNext()) {
			pagesAr[pos] = ((Integer)it.next()).intValue();
			pos++;
		}
		it = null;
		PDFRect currentRect;
		CellTextOptions pdfTextFormat;
		double pageTop;
		PDFPen tempPen = null;
		PDFBrush tempBrush = null;
		for(int cnt = 0; cnt < sizePages ; cnt++) {
			currPage = pagesAr[cnt];
			if(pageTree == null) {
				throw new PDFException(ExceptionMessages.getString(PageLayout.decodeString("")));
			}
			
			
			PDFPage currPageObj = pageTree.getPage(currPage);
			PDFFont tempFont = this.defaultFont;
			if(tempFont == null) {
				this.defaultFont = PDFFont.create("Arial", 10, 0);
				tempFont = this.defaultFont;	
			}
			pageTop = y;					
			
			if((pageTop + CoreUtils.convertFromPoints(measurementUnit, tempFont.getHeight())) >= (CoreUtils.convertFromPoints(measurementUnit, currPageObj.pageHeight - (currPageObj.pageTopMargin + currPageObj.pageCropTop + currPageObj.pageHeaderHeight + currPageObj.pageBottomMargin + currPageObj.pageFooterHeight + currPageObj.pageCropBottom)))) { //update pages count and move to next page without adding text
				for(int newCnt = cnt; newCnt < sizePages; newCnt++) { //Update Pages count
					pagesAr[newCnt] = pagesAr[newCnt] + 1;
				}
				currPageObj = this.getNewPdfPage(currPageObj);
				pageTop = 0;
				pageTree.insert(currPage + 1, currPageObj);				
				currentPage = currPage + 1;
				currPage = currPage + 1;
			}
			
			
			currentRect = new PDFRect(x,pageTop,currPageObj.pageWidth,currPageObj.pageHeight);
			currentRect = currPageObj.updatePageSettings(currentRect,measurementUnit);
			pdfTextFormat = currPageObj.getTextFormat();
			tempPen = currPageObj.pen;
			currPageObj.pen = (pen != null) ? (PDFPen)pen.clone() : new PDFPen();
			tempBrush = currPageObj.brush;
			currPageObj.brush = (brush != null) ? (PDFBrush)brush.clone() : new PDFBrush();
			
			if(this.isWrapping()) {
				String remainingText = text;
				int pageno = 1;
				boolean firstLine = true;
				while(remainingText !="") {
					currPageObj.writeText(remainingText, currentRect, tempFont, pdfTextFormat,measurementUnit ,true);
					remainingText = currPageObj.wrapText(remainingText,currentRect,0,tempFont,measurementUnit,pdfTextFormat);
					if(firstLine) { // Change the rectangle so that the wrapped text will always start from left or indent margin
						currentRect = new PDFRect(x,0,currPageObj.pageWidth,currPageObj.pageHeight);
						currentRect = currPageObj.updatePageSettings(currentRect, measurementUnit);
					}
					firstLine = false;
					if(remainingText !="") { //continue the remaining text on a new page
						for(int newCnt = cnt; newCnt < sizePages; newCnt++) { //Update Pages count
							pagesAr[newCnt] = pagesAr[newCnt] + 1;
						}
						pageno = pageno + 1;
						currPageObj = this.getNewPdfPage(currPageObj);
						pageTree.insert(currPage + 1, currPageObj);
						currentPage = currPage + 1;
						currPage = currPage + 1;
					}
				}
			} else {
				currPageObj.writeText(text, currentRect, tempFont, pdfTextFormat,measurementUnit ,true); 
			}
	
			currPageObj.brush = tempBrush;
			currPageObj.pen = tempPen;
		}
	}

	public synchronized void setOnNeedFileName(PDFNeedFileNameHandler oNeedFileName) {
		this.needFileNameHandler = oNeedFileName;
	}	

	void writeTextAtPointSized(String text, PDFPoint location, double pageHeight) throws IOException, PDFException, InsufficientPermissionsException {
		if(this.pageTree == null){
			PDFPage newpage = this.getNewPdfPage();
			addPage(newpage);
		}
		this.writeTextToPages(text, location.x, location.y, pageHeight, new PageRangeSettings(Integer.toString(this.currentPage)));
	}	


	protected void writeBookmarks() throws IOException, PDFException {	
		if(this.versionId > 4) {
			bookmarkTree.writeToStream(outlineStream);
		} else {
			bookmarkTree.writeObjects();
		}
	}

	protected void setEncrypt(PDFEncryption encryptVal, boolean checkPermissions) throws PDFException, IncorrectPasswordException, IOException {
		if(this.mode == READ_MODE) {
			if(checkPermissions && !fullPermissionGranted) {
				checkPermission(Operation.MODIFY_ENCRYPTION);
			}
			this.encrypto = encryptVal;
		}
		String localUserPwd = encryptVal.getUserPwd();
		String localOwnerPwd = encryptVal.getOwnerPwd();
		PDFEncryptionLevel localCryptType = encryptVal.getLevel();
		int localPermission = encryptVal.getPermissions();
		this.encryptDocument = true;
		
		
		Hashtable encryptHashtable = new Hashtable();
		
		PDFName FilterN = new PDFName("Filter");
		PDFName FilterVal = new PDFName(PDFCCITT4DecodeFilter.decodeString(""));
		PDFName VN = new PDFName("");
		PDFName RN = new PDFName("");
		PDFName LengthN = new PDFName("Length");
		PDFName ON = new PDFName(""); 
		PDFName UN = new PDFName("");
		encryptHashtable.put(FilterN, FilterVal);
		if (localOwnerPwd == null || localOwnerPwd.trim().equals(""))
		{
			localOwnerPwd = localUserPwd;
			localPermission = -1028; //User password will be used as owner password, so full permission is granted to the owner
			encryptVal.setPermissions(localPermission);
		}
		String UVal = localUserPwd;
		String OVal = localOwnerPwd;
		
		byte[] userPwBytes = PDFString.toBytes(UVal);
		byte[] ownerPwBytes = PDFString.toBytes(OVal);
		
		Hashtable cfDict;
		Hashtable outerCFDict;
		switch(localCryptType) {
		case RC4_40BIT:
			encryptHashtable.put(VN, new PDFInteger(1));
			encryptHashtable.put(RN, new PDFInteger(2));
			encryptHashtable.put(LengthN, new PDFInteger(40));
			encryptVal.setupAllKeys(userPwBytes, ownerPwBytes, localPermission, false);
			OVal = PDFString.fromBytes(encryptVal.ownerKey);
			UVal = PDFString.fromBytes(encryptVal.userKey);
			break;
		case RC4_128BIT:
			encryptHashtable.put(VN, new PDFInteger(2));
			encryptHashtable.put(RN, new PDFInteger(3));
			encryptHashtable.put(LengthN, new PDFInteger(128));
			encryptVal.setupAllKeys(userPwBytes, ownerPwBytes, localPermission, true);
			OVal = PDFString.fromBytes(encryptVal.ownerKey);
			UVal = PDFString.fromBytes(encryptVal.userKey);
			break;
		case AES_128BIT:
			cfDict = new Hashtable();
			cfDict.put(new PDFName("Length"), new PDFInteger(16));
			cfDict.put(new PDFName("AuthEvent"), new PDFName(PageLayout.decodeString("")));
			cfDict.put(new PDFName(""), new PDFName(PDFCCITT4DecodeFilter.decodeString("")));
			outerCFDict = new Hashtable();
			outerCFDict.put(new PDFName(PageLayout.decodeString("")), new PDFDict(cfDict));
			encryptHashtable.put(VN, new PDFInteger(4));
			encryptHashtable.put(RN, new PDFInteger(4));
			encryptHashtable.put(LengthN, new PDFInteger(128));
			PDFDict finalCFDict = new PDFDict(outerCFDict);
			encryptHashtable.put(new PDFName(""), finalCFDict);
			encryptHashtable.put(new PDFName("StrF"), new PDFName(PDFCCITT4DecodeFilter.decodeString("")));
			encryptHashtable.put(new PDFName(""), new PDFName(PageLayout.decodeString("")));
			encryptVal.setupAllKeysForAES128Bit(userPwBytes, ownerPwBytes, localPermission, true);
			OVal = PDFString.fromBytes(encryptVal.ownerKey);
			UVal = PDFString.fromBytes(encryptVal.userKey);
			break;
		case AES_256BIT:
			cfDict= new Hashtable();
			cfDict.put(new PDFName("Length"), new PDFInteger(32));
			cfDict.put(new PDFName("AuthEvent"), new PDFName(PDFCCITT4DecodeFilter.decodeString("")));
			cfDict.put(new PDFName(""), new PDFName(PageLayout.decodeString("")));
			outerCFDict = new Hashtable();
			outerCFDict.put(new PDFName(PDFCCITT4DecodeFilter.decodeString("")), new PDFDict(cfDict));
			encryptHashtable.put(VN, new PDFInteger(5));
			if(this.writer == null)
			{
				encryptHashtable.put(RN, new PDFInteger(5));
			}
			else
			{
				encryptHashtable.put(RN, new PDFInteger(((AesSecurityHandler)writer.encryptor.aesCrypto).encryptDictInfo.r));
			}
			encryptHashtable.put(LengthN, new PDFInteger(256));
			PDFDict finalCFDict256 = new PDFDict(outerCFDict);
			encryptHashtable.put(new PDFName(""), finalCFDict256);
			encryptHashtable.put(new PDFName("StrF"), new PDFName(PageLayout.decodeString("")));
			encryptHashtable.put(new PDFName(""), new PDFName(PDFCCITT4DecodeFilter.decodeString("")));
			encryptVal.setupAllKeysForAES256Bit(localUserPwd, localOwnerPwd, localPermission);
			String oeHexString = PDFString.fromBytes(encryptVal.oeBytes);
			String ueHexString = PDFString.fromBytes(encryptVal.ueBytes);
			String permsHexString = PDFString.fromBytes(encryptVal.permsBytes);
			encryptHashtable.put(new PDFName(""), new PDFString(oeHexString,true));
			encryptHashtable.put(new PDFName(""), new PDFString(ueHexString,true));
			encryptHashtable.put(new PDFName("Perms"), new PDFString(permsHexString,true));
			OVal = PDFString.fromBytes(encryptVal.ownerKey);
			UVal = PDFString.fromBytes(encryptVal.userKey);
			break;
		default:
			break;
		}
		encryptHashtable.put(ON, new PDFString(OVal,true));
		encryptHashtable.put(UN, new PDFString(UVal,true));
		encryptHashtable.put(new PDFName(""), new PDFInteger(localPermission));
		this.encryptDict = new PDFDict(encryptHashtable);	
	}

	void drawImageOnPage(PDFImage image, double x, double y, double width, double height) throws IOException, PDFException, InsufficientPermissionsException {
		if(this.pageTree == null){
			PDFPage newpage = this.getNewPdfPage();
			addPage(newpage);
		}
		this.drawImage(image, x, y, width, height, new PageRangeSettings(Integer.toString(this.currentPage)), image.rotation);
	}

	private void initFromReader(PDFReader currentReader, String pwd) throws IOException, PDFException, DocumentStudioException, IncorrectPasswordException {
		reader = currentReader;
		this.mode = READ_MODE;
		this.closing = false;
		this.objMaps = new Hashtable();
		bytesWritten = 0;
		objectRun = 1;
		catalog = null;
		crossRefTable = null;
		procSet = null;
		fontMap = null;
		xObjMap = null;
		pageTree = null;
		pageIndRefNos = new ArrayList();
		bookmarkTree = null;
		actionList = null;
		additionalList = null;
		namedDestinations = null;
		outlineStream = null;
		fontStream = null;
		pageModeValue = PDFPageMode.USENONE;
		pageLayoutValue = PDFPageLayout.ONE_COLUMN;
		hasEncryptionInfo = false;
		dirty = false;
		encryptDocument = false;
		encrypted = false;
		encrypto = null;
		measurementUnit = MeasurementUnit.POINTS;
		compressionLevel = 9;
		version = "1.5";
		setDirty(true);
		this.currentPage = 1;
		fullPermissionGranted = true;
		this.documentInfo = new PDFDocumentInfo((PDF) this);
		loadState = new CurrentPageCountSetter();
		loadState.setFullyLoaded(false);
		this.defaultFont = PDFFont.create("Arial", 10, 0);
		
		read(pwd);
	}
	
	synchronized void drawImageToPages(PDFImage image, int alignment, double alignVal, boolean rotate, PageRangeSettings pageRange) throws IOException, PDFException, InsufficientPermissionsException {		
		Vector pages = getPages(pageRange);		
		if(pages == null || pages.isEmpty()) {
			return;
		}
		Iterator itr = pages.iterator();
		while(itr.hasNext()) {
			PDFPage newPage = this.getPageAt(((Integer)itr.next()).intValue());
			MeasurementUnit tempUnit = newPage.measurementUnit;
			newPage.measurementUnit = this.measurementUnit;
			newPage.placeImage(image, alignment, alignVal, rotate);
			newPage.measurementUnit = tempUnit;
		}
	}
	
	
	void writeTextAtPoint(String text, PDFPoint location) throws IOException, PDFException, InsufficientPermissionsException {
		if(this.pageTree == null){
			PDFPage newpage = this.getNewPdfPage();
			addPage(newpage);
		}
		
		this.writeTextWithWrap(text, location.x, location.y, new PageRangeSettings(Integer.toString(this.currentPage)));
	}

	synchronized void setPenWidth(double width)  {
		if(pen == null){
			pen = new PDFPen();
		}
		this.pen.width = (width);
	}
		
	
	void writeTextAtPosition(String text, double fixedCoord, double varyingCoord, boolean horizontal) throws PDFException, IOException, InsufficientPermissionsException {
		if(this.pageTree == null){
			PDFPage newpage = this.getNewPdfPage();
			addPage(newpage);
		}
		this.writeTextOnPages(text, fixedCoord, varyingCoord, horizontal, new PageRangeSettings(Integer.toString(this.currentPage)));
		
	}

	void writeFontTextAtPoint(String text, PDFFont fontDetails, int size, PDFPoint point, boolean printBackground, PageRangeSettings pageRange) throws IOException, PDFException, InsufficientPermissionsException {
		this.writeTextBlockOnPages(text, fontDetails, size, point.x, point.y, printBackground, pageRange);
	}

	private void shiftBookmarkPages(int offset, PDFBookmark node) throws PDFException {
		if(node == null){
			return;
		}
		
		List list = node.getAllActions(PDFActionType.GOTO);
		int size = list.size();
		for(int actionCount = 0; actionCount < size;actionCount++) {	
			PDFGotoAction action = (PDFGotoAction) list.get(actionCount);
			action.setPageNo(action.getPageNo() + offset);
		}
		shiftBookmarkPages(offset, node.getFirstChild());			
		PDFBookmark nextNode = node.getNext();
		if(node != nextNode) {
			shiftBookmarkPages(offset, nextNode);
		}		
	}

	// Returns the page objects in the range, or null if there are none
	protected Vector getPageObjects(PageRangeSettings pageRange) throws PDFException {

		Vector pagesVector = getPages(pageRange);
		PDFPage currPageObj;
		Vector dummyVector = new Vector();
		Iterator itr = pagesVector.iterator();
		while(itr.hasNext()) {
			currPageObj = this.pageTree.getPageWithoutPageRead(((Integer)itr.next()).intValue());
			dummyVector.add(currPageObj);
		}

		if(dummyVector.size() != 0) {
			return dummyVector;
		}
		return null;
	}

	protected void setPageTree() throws PDFException, IOException, InsufficientPermissionsException {
		this.pageTree.set();
	}

	synchronized int mergeDocument(PDF doc) throws IOException, PDFException, IncorrectPasswordException, InsufficientPermissionsException {
		try {
			checkPermission(Operation.INSERT_PAGES);
		} catch (DocumentStudioException ex) {
			throw new InsufficientPermissionsException(ExceptionMessages.getString(PageLayout.decodeString("")) + ExceptionMessages.getString(Operation.INSERT_PAGES.toString()), ex);
		}
		if(doc == null){
			return 0;
		}
		
		if(mergeFlags == 0) {
			mergeFlags = 31;
		}
		
		if(this.mode == 1) {
			if(pageTree == null) { //If no pages are inserted
				pageTree = new PageTree(this);
			} 
		}
		int originalPageCount = this.getPageCount();
		int startoffset = this.insertPagesFrom(doc, new PageRangeSettings(), getPageCount());
		
		if((mergeFlags & 2) == 2) {
			this.loadBookmarks();
			doc.loadBookmarks();
			if(this.bookmarkTree == null) {		
				this.bookmarkTree = doc.bookmarkTree;
				if(this.bookmarkTree != null) {
					this.bookmarkTree.document = this;
					shiftBookmarkPages(originalPageCount, (PDFBookmark)doc.bookmarkTree.getRoot().getChild(0));
					if(pbmh != null && bookmarkTree != null) {
						DocumentMergeEvent bookmarkEvent = new DocumentMergeEvent(this, doc);
						String docTitle = doc.reader.getInputFileName();
						if(!PDFString.isNullOrEmpty(docTitle)) {
							bookmarkEvent.setGroupingNodeTitle(docTitle);
						}
						pbmh.onBookmarkMerge(bookmarkEvent);
						if(bookmarkEvent.isGroupUnderNewNode()) {
							PDFBookmark newRootNode = new PDFBookmark();
							newRootNode.setTitle(bookmarkEvent.getGroupingNodeTitle());
							newRootNode.setColor(bookmarkEvent.getGroupingNodeColor());
							newRootNode.setStyle(bookmarkEvent.getGroupingNodeFontStyle());
							int noChilds = this.bookmarkTree.root.childList.size();
							for(int noChildCount = 0; noChildCount < noChilds; noChildCount++) {
								newRootNode.addChild((PDFPageBase)bookmarkTree.root.childList.get(noChildCount));
							}
							this.bookmarkTree.root.childList = new ArrayList();
							bookmarkTree.root.addChild(newRootNode);
						}						
					}	
				}	
			} else {
				if(doc.bookmarkTree != null) {				
					shiftBookmarkPages(originalPageCount, (PDFBookmark)doc.bookmarkTree.getRoot().getChild(0));
					if(modifiedBookmarkDocs == null) {
						modifiedBookmarkDocs = new ArrayList();
					}
					modifiedBookmarkDocs.add(doc);
					if(pbmh != null) {
						bookmarkTree.mergeDocumentBookmarks(doc);
					} else {
						bookmarkTree.attachTo(doc.bookmarkTree);
					}			
				}
			}
		}
		if((mergeFlags & 4) == 4) {
			mergeActions(doc);
		}
		if((mergeFlags & 16) == 16) {
			if(doc.catalog != null && doc.catalog.acroForm != null) {
				if(this.acroFormsToMerge == null) {
					this.acroFormsToMerge = new ArrayList();
				}
				this.acroFormsToMerge.add(doc);
			}
		}
		mergeFlags = 0;
		return startoffset;
	}	

	void writeAlignedText(String text, PDFFont fontDetails, int alignment, PageRangeSettings pageRange) throws PDFException, IOException, InsufficientPermissionsException {		
		Iterator it;
		int currPage = 1;
		double currentY;
		double currentX = 0;
		Vector pages = getPages(pageRange);
		if(pages == null || pages.isEmpty()) {
			return;
		}	
		if(fontDetails == null) {
			throw new PDFException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
		}		
		int sizePages = pages.size();
		int[] pagesAr = new int[sizePages];
		int pos = 0;
		it = pages.iterator();
		while(it.hasNext()) {
			pagesAr[pos] = ((Integer)it.next()).intValue();
			pos++;
		}
		PDFRect currentRect;
		CellTextOptions pdfTextFormat;
		PDFPen tempPen = null;
		PDFBrush tempBrush = null;
		for(int cnt = 0; cnt < sizePages ; cnt++) {			
			currPage = pagesAr[cnt];
			PDFPage currPageObj = pageTree.getPage(currPage);
			currentY = CoreUtils.convertFromPoints(measurementUnit, currPageObj.cursorPosY);
			currentX = CoreUtils.convertFromPoints(measurementUnit, currPageObj.cursorPosX);
			pdfTextFormat = (CellTextOptions)currPageObj.getTextFormat().clone();
			while((currentY + CoreUtils.convertFromPoints(measurementUnit, fontDetails.getHeight())) >= (CoreUtils.convertFromPoints(measurementUnit, currPageObj.pageHeight - (currPageObj.pageBottomMargin + currPageObj.pageFooterHeight + currPageObj.pageCropBottom)))) { //update pages count and move to next page without adding text
				for(int newCnt = cnt; newCnt < sizePages; newCnt++) { //Update Pages count
					pagesAr[newCnt] = pagesAr[newCnt] + 1;
				}
				currPageObj = this.getNewPdfPage(currPageObj);
				currentY = CoreUtils.convertFromPoints(measurementUnit, currPageObj.cursorPosY);
				currentX = CoreUtils.convertFromPoints(measurementUnit, currPageObj.cursorPosX);	
				pageTree.insert(currPage + 1, currPageObj);
				currentPage = currPage + 1;
				currPage = currPage + 1;
				pdfTextFormat.setFirstLinePosition(currentX);
			}			
			currentRect = new PDFRect(0,currentY, currPageObj.pageWidth, currPageObj.pageHeight);
			currentRect = currPageObj.updatePageSettings(currentRect,measurementUnit);
			pdfTextFormat.setFirstLinePosition(currentX);
			pdfTextFormat.setAlignment(alignment);
			tempPen = currPageObj.pen;
			currPageObj.pen = (pen != null) ? (PDFPen)pen.clone() : new PDFPen();
			tempBrush = currPageObj.brush;
			currPageObj.brush = (brush != null) ? (PDFBrush)brush.clone() : new PDFBrush();
			if(this.isWrapping()) {
				String remainingText = text;
				int pageno = 1;
				boolean firstLine = true;
				while(remainingText !="") {
					currPageObj.moveCursor = true;
					currPageObj.writeText(remainingText, currentRect, fontDetails, pdfTextFormat,measurementUnit ,true);
					currPageObj.moveCursor = false;
					double indentX = CoreUtils.convertToPoints(measurementUnit, currentX);
					remainingText = currPageObj.wrapText(remainingText,currentRect,indentX,fontDetails,measurementUnit,pdfTextFormat);
					if(firstLine) { // Change the rectangle so that the wrapped text will always start from left or indent margin
						currentRect = new PDFRect(0,0,currPageObj.pageWidth,currPageObj.pageHeight);
						currentRect = currPageObj.updatePageSettings(currentRect, measurementUnit);
					}
					firstLine = false;
					if(remainingText !="") { //continue the remaining text on a new page
						for(int newCnt = cnt; newCnt < sizePages; newCnt++) { //Update Pages count
							pagesAr[newCnt] = pagesAr[newCnt] + 1;
						}
						pageno = pageno + 1;
						currPageObj = this.getNewPdfPage(currPageObj);
						pageTree.insert(currPage + 1, currPageObj);
						currentPage = currPage + 1;
						currPage = currPage + 1;
						currentX = CoreUtils.convertFromPoints(measurementUnit, currPageObj.cursorPosX);
						pdfTextFormat.setFirstLinePosition(0);
					}
				}
			} else {
				currPageObj.moveCursor = true;
				currPageObj.writeText(text, currentRect, fontDetails, pdfTextFormat,measurementUnit ,true);
				currPageObj.moveCursor = false;
			}
			currPageObj.brush = tempBrush;
			currPageObj.pen = tempPen;
		}
	}
	
	private ArrayList collectOpenActions(PDFStdDocument doc) throws IOException, PDFException {
		Map docMap = doc.catalog.dict.getMap();
		ArrayList openActions = new ArrayList();
		PDFName N = new PDFName("Next");
		PDFObject actionObj = null;
		PDFObject openActionRef = (PDFObject)docMap.get(new PDFName("OpenAction"));
		PDFObject openActionObj = doc.reader.resolveReference(openActionRef);
		if(openActionObj instanceof PDFDict) { // An action dictionary, possibly chained through Next
			Set visitedActions = new HashSet();
			if(openActionRef != null) {
				visitedActions.add(openActionRef);
			}
			Map openActionDict2 = new HashMap(((PDFDict)openActionObj).getMap()); 
			while(true) {
				actionObj = (PDFObject)openActionDict2.remove(N);
				openActions.add((new PDFDict(openActionDict2)));
				if(actionObj == null || !visitedActions.add(actionObj)) {
					return openActions;
				}
				openActionDict2 = new HashMap(((PDFDict)doc.reader.resolveReference(actionObj)).getMap());
			}
		}
		if(openActionObj instanceof PDFArray) { //If there is a Destination
			PDFArray openActionArr = (PDFArray)openActionObj;
			HashMap gotoActionHt = new HashMap();
			gotoActionHt.put(new PDFName("Type"), new PDFName("Action"));
			gotoActionHt.put(new PDFName(""), new PDFName(""));
			gotoActionHt.put(new PDFName(""), openActionArr); 
			PDFDict gotoActionDict = new PDFDict(gotoActionHt);
			updateIndirectRefs(doc, gotoActionDict, true);
			openActions.add(gotoActionDict);				
		}
		return openActions;
	}

	static final String TRIAL_NAME = "Acme PDF Toolkit Java Trial";
	private static final String PRODUCT_NAME = "Acme PDF Toolkit Java 2021 R1";
	static final String STARDOCS_TRIAL_NAME = "Acme CloudDocs Trial";
	String trialName = "Acme PDF Toolkit Java Trial";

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
					.getString(PageLayout.decodeString(""))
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
			throw new PDFException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString(""))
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
		if (reader.rootRef == null) {
			throw new PDFBadFileException(ExceptionMessages.getString(PageLayout.decodeString("")));
		}
		if (reader.rootRef instanceof PDFIndirectReference) {
			int objNumber = ((PDFIndirectReference) reader.rootRef).objNumber;
			reader.rootRef = reader.getObject(objNumber);
		}
		if (reader.rootRef instanceof PDFDict) {
			catalog = new PDFCatalog((PDFDict) reader.rootRef);
		} else {
			if (reader.xRefInfo != null && reader.xRefInfo.isXRefTableReConstructed) {
				throw new PDFBadFileException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
			}
			reader.rebuildXRefTable();
			reader.rootRef = reader.recoveredRoot;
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
					.getString(PageLayout.decodeString("")));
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
					.getString(PDFCCITT4DecodeFilter.decodeString(""))
					+ ExceptionMessages
							.getString(Operation.INSERT_PAGES.toString()), ex);
		}
		try {
			doc.checkPermission(Operation.EXTRACT_PAGES);
		} catch (DocumentStudioException ex) {
			throw new InsufficientPermissionsException(ExceptionMessages
					.getString(PageLayout.decodeString(""))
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

		int pageCount = pageTree.getPageCount();

		if (insertAt > pageCount || insertAt < 0) {
			throw new PDFException(
					ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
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
			PDFPageContent tempPageObject = (PDFPageContent) doc
					.getPageAt(((Integer) pages.next()).intValue()).clone();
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
				throw new PDFException(ExceptionMessages.getString(PageLayout.decodeString("")));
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
			CellTextOptions format = (CellTextOptions) page.getTextFormat().clone();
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

	void drawImageInRect(PDFImage img, PDFRect destRect,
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
		drawBezier(x1, y1, x2, y2, x3, y3, x4, y4, isFill, isStrike,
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
 				.getString(PDFCCITT4DecodeFilter.decodeString(""))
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
			PDFImage img = PDFImage.create(imgPath);
			drawImage(img, destRect.x, destRect.y, destRect.width,
					destRect.height, range, borderWidth);
		} else
			throw new PDFException(ExceptionMessages.getString(PageLayout.decodeString("")));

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
			throw new PDFException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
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
			CellTextOptions format = (CellTextOptions) page.getTextFormat().clone();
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
			((PDFPage) pageObjects.get(i)).release();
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
    
    protected void writeObjectStreams()
        throws IOException, PDFException
    {
        if(outlineStream != null)
        {
            pendingPages = PDFFilter.encode(outlineStream.stream, pendingPages, compressed, compressionLevel);
            int objNo = outlineStream.stream.getObjectNumber();
            offset[objNo] = bytesWritten;
            bytesWritten += writer.writeIndirectObject(outlineStream.stream);
        }
        if(fontStream != null)
        {
            pendingPages = PDFFilter.encode(fontStream.stream, pendingPages, compressed, compressionLevel);
            int objNo = fontStream.stream.getObjectNumber();
            offset[objNo] = bytesWritten;
            bytesWritten += writer.writeIndirectObject(fontStream.stream);
        }
    }
    
    private void copyDocumentInfo(PDF  source, PDF target) throws DocumentStudioException, IOException{
        target.getDocumentInfo().setAuthor(source.getDocumentInfo().getAuthor());
        target.getDocumentInfo().setComments(source.getDocumentInfo().getComments());
        target.getDocumentInfo().setCreator(source.getDocumentInfo().getCreator());
        target.getDocumentInfo().setKeywords(source.getDocumentInfo().getKeywords());
        target.getDocumentInfo().setSubject(source.getDocumentInfo().getSubject());
        target.getDocumentInfo().setTitle(source.getDocumentInfo().getTitle());
    }
    
    List<IDocItem> recognizeImage(ImageItem image, DigitizerSettings digitizerSettings) throws DocumentStudioException, PDFException, IOException
    {
        
        Class digitizationEngineCls = Framework.getDigitizationEngineClass();

        if (digitizationEngineCls == null)
            return new ArrayList<>();
        
        IDigitizationEngine digitizationEngine = null;
        
        try
        {
            digitizationEngine = 
                    (IDigitizationEngine) digitizationEngineCls.newInstance();
        }
        catch (Exception e)
        {
            throw new DocumentStudioException(ExceptionMessages.getString(PageLayout.decodeString("")), e);
        }
        if (digitizationEngine != null)
        {
            RecognizeElementTypes recognizeElementTypes =
                    digitizerSettings.getRecognizeElementTypes();
            OCRSettings ocrSettings = digitizerSettings.getOCRSettings();
            ImageEnhancementMode enhancementMode = 
                    digitizerSettings.getImageEnhancementSettings().getImageEnhancementMode();
            List imageEnhancementTechniques = 
                    digitizerSettings.getImageEnhancementSettings().getImageEnhancementTechniques();
            boolean skewCorrection = digitizerSettings.isSkewCorrectionEnabled();

            IDigitizationEnginePreferences preferences = 
                    digitizationEngine.getPreferences();
            preferences.getDigitizerSettings().setRecognizeElementTypes(recognizeElementTypes);
            preferences.getDigitizerSettings().getOCRSettings().setDocumentLanguage(
                    ocrSettings.getDocumentLanguage());
            preferences.getDigitizerSettings().getImageEnhancementSettings().setImageEnhancementMode(enhancementMode);
            preferences.getDigitizerSettings().getImageEnhancementSettings().setImageEnhancementTechniques(imageEnhancementTechniques);
            preferences.getDigitizerSettings().setSkewCorrectionEnabled(skewCorrection);

            List docItemList = digitizationEngine.recognizeElements(
                    image,
                    recognizeElementTypes,
                    ocrSettings.getDocumentLanguage());
            return docItemList;
        }
        return new ArrayList<>();
    }

    public synchronized MeasurementUnit getMeasurementUnit()
    {
        return measurementUnit;
    }
    
    void writeTextAtPoint(String str, PDFPoint point, double r, double angle,
        double lineSpacing, PageRangeSettings range)
        throws IOException, PDFException, InsufficientPermissionsException
    {
    	writeTextOnPagesAt(str, point.x, point.y, r, angle, lineSpacing, range);
    }
  
    public synchronized boolean isEncrypted()
    {
        return encryptDict != null;
    }

    void writeTextOnCurrentPage(String insertText, double leftMargin, double topMargin)
            throws IOException, PDFException, InsufficientPermissionsException
    {
        if (pageTree == null) {
            insertPage(getNewPdfPage());
        }
        writeTextWithWrap(insertText, leftMargin, topMargin,
            new PageRangeSettings(Integer.toString(currentPage)));
    }
    
    synchronized int exportPages(String fileName, PageRangeSettings pageRange,
        String pdfVersion, boolean openAfterSave)
        throws IOException, DocumentStudioException, InsufficientPermissionsException {
        try {
            checkPermission(Operation.EXTRACT_PAGES);
        } catch (DocumentStudioException e) {
            throw new InsufficientPermissionsException(
                    ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString(""))
                    + ExceptionMessages.getString(Operation.EXTRACT_PAGES.toString()), e);
        }
        
        if (fileName == null || fileName.equals(""))
        {
            throw new PDFException(
                    ExceptionMessages.getString(PageLayout.decodeString("")));
        }
        
        Vector tempVector = getPages(pageRange, true);
        if (tempVector != null && !tempVector.isEmpty())
        {
            PDF pdfDocument = new PDF();
            PDFPage selectedPage;
            PDFName fEmbedded = new PDFName("AA");
            PDFName fAnnot = new PDFName("");
            PDFDict annot;
            int keyVal;
            int indexKey;
            
            Iterator intIterator = tempVector.iterator();
            while (intIterator.hasNext())
            {
                selectedPage = (PDFPage)getPageAt(((Integer)intIterator.next()).intValue()).clone();
                selectedPage.destineDoc = pdfDocument;
                selectedPage.dict.map.remove(fEmbedded);
                if(selectedPage.rAnnotList != null)
                {
                     if(selectedPage.importedAnnotList == null)
                    {
                        selectedPage.importedAnnotList = new ArrayList();
                    }
                    
                    indexKey = selectedPage.rAnnotList.size();
                    for(keyVal=0; keyVal<indexKey; keyVal++)
                    {
                        annot = (PDFDict)selectedPage.originDoc.reader.resolveReference((PDFObject)selectedPage.rAnnotList.get(keyVal));
                        annot.map.remove(fAnnot);
                        annot.map.remove(fEmbedded);
                        selectedPage.importedAnnotList.add(annot);
                    }
                    
                    selectedPage.rAnnotList.clear();
                }
                pdfDocument.insertPage(selectedPage);
            }
            
            if(!pdfDocument.objMaps.containsKey(this)) {
                pdfDocument.objMaps.put(this, new Hashtable());
            }
            
            copyDocumentInfo((PDF) this, pdfDocument);
            pdfDocument.setVersion(pdfVersion);
            pdfDocument.setOpenAfterSave(openAfterSave);
            pdfDocument.save(fileName);
            pdfDocument.closeDocument();

            return tempVector.size();
        }
        else
        {
            return 0;
        }
    }

    synchronized PDFBookmark attachBookmark(PDFBookmark mark, PDFBookmark mark1)
        throws PDFException
    {
        if(bookmarkTree == null) {
            bookmarkTree = new OutlineWriter(this);
        }

        if(mark1 == null) {
            mark1 = (PDFBookmark) bookmarkTree.root;
        }

        mark1.addChild(mark);

        return mark;
    }

    synchronized PDFBookmark createBookmark(String bookmarkLabel, PDFBookmark parent, int pageNo, double x, double y, double zoom) 
        throws PDFException, IOException, InsufficientPermissionsException {
        
        try {
            checkPermission(Operation.ADD_BOOKMARK);
        } catch (DocumentStudioException e) {
            throw new InsufficientPermissionsException(
                    ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString(""))
                    + ExceptionMessages.getString(Operation.ADD_BOOKMARK.toString()), e);
        }
        
        if((pageTree == null) || ((pageNo > pageTree.getPageCount()) || (pageNo <= 0)))
            return null;
        
        if (bookmarkTree == null) {
            initBookmarkTree();
        }
        
        PDFBookmark result_bookmark = null;
        
        if(parent == null) {
            parent = (PDFBookmark) bookmarkTree.root;
        }
        
        result_bookmark = new PDFBookmark(bookmarkLabel, pageNo);
        ArrayList destArray = new ArrayList();
        
        destArray.add(new PDFName(""));
        
        //position
        destArray.add(new PDFFloat((float) x));
        destArray.add(new PDFFloat((float) y));
        
        if(zoom <= 0) {
            destArray.add(new PDFNull());
        }
        else {
            destArray.add(new PDFFloat((float) (zoom/100)));
        }
        
        HashMap actHMap = new HashMap();
        actHMap.put(new PDFName("Type"), new PDFName("Action"));
        actHMap.put(new PDFName(""), new PDFName(""));
        actHMap.put(new PDFName(""), new PDFArray(destArray));
        
        result_bookmark.addToActionList(new PDFDict(actHMap));
        
        parent.addChild(result_bookmark);
        
        return result_bookmark;
    }

    protected void writePages()
        throws IOException, PDFException
    {
        pageTree.write(pageTree.root);
    }
    
    @Override
    public synchronized void loadDocument(InputStream input, String password) throws FormatNotSupportedException, IncorrectPasswordException, DocumentStudioException, IOException {
        PDFReader reader = PDFReader.fileStreamReader(input);
        initFromReader(reader, password);
        notifyLoaded();
    }

    @Override
    public HashMap<String, Object> getFontCache()
    {
        return attributes;
    }
    
    protected void setProcSet()
    {
        if(procSet == null)
        {
            ArrayList aList = new ArrayList();
            aList.add(new PDFName("PDF"));
            aList.add(new PDFName("Text"));
            aList.add(new PDFName("ImageC"));
            aList.add(new PDFName("ImageI"));
            aList.add(new PDFName("ImageB"));

            procSet = new PDFArray(aList);
        }
        procSet.setObjectNumber(objectRun++);

    }

    protected void readBookmarks()
        throws IOException, PDFException
    {
        if(mode != 2) {
            return;
        }
        PDFName pdfname = new PDFName("Outlines");
        PDFObject pdfobject = catalog.getDict().getValue(pdfname);
        if(pdfobject == null) {
            return;
        }
        try {
            pdfobject = reader.resolveReference(pdfobject);
            if(pdfobject instanceof PDFNull) {
                PDFObject pdfobject1 = pdfobject;
                catalog.getDict().map.put(pdfname, pdfobject1);
            } else
            {
                PDFObject pdfobject2 = ((PDFDict)pdfobject).getValue(new PDFName("First"));
                if(pdfobject2 == null) {
                    return;
                }
                pdfobject2 = reader.resolveReference(pdfobject2);
                buildBookmarkTree((PDFDict)pdfobject2, null);
            }
        } catch(ClassCastException ce) {
            return;
        }
    }
    
    void writeTextBlock(String text, PDFFont font, PDFRect rect, double lineSpacing, double firstLinePosition,  PageRangeSettings pageRange)
		throws IOException, PDFException, InsufficientPermissionsException{
    	int pageNo = 1;
    	
        Vector pageList = null;
        pageList = getPages(pageRange);
        if (pageList == null || pageList.isEmpty()) {
            return;
        }
        
        PDFPage pdfPage = null;

        if(font == null) {
            throw (new PDFException(ExceptionMessages.getString(PageLayout.decodeString(""))));
        }
        
        PDFBrush oldBrush;
        PDFPen oldPen;
        int i = 0;
        
        Iterator pageIterator = pageList.iterator();
        int[] pageListArray = new int[pageList.size()];
        while (pageIterator.hasNext())
        {
            pageListArray[i] = ((Integer) pageIterator.next()).intValue();
            i++;
        }

        oldPen = null;
        oldBrush = null;
        double originalYPosition = rect.y;
        for (i = 0; i < pageListArray.length; i++) {
        	pageNo = pageListArray[i];
            pdfPage = pageTree.getPage(pageNo);
            rect.y=originalYPosition;
            
            // Text does not fit on this page: insert a new page after it and shift the remaining page numbers
            if (rect.y + CoreUtils.convertFromPoints(measurementUnit, font.getHeight()) >= 
            		CoreUtils.convertFromPoints(measurementUnit, pdfPage.pageHeight - ( pdfPage.pageTopMargin + 
                    pdfPage.pageCropTop + pdfPage.pageHeaderHeight + 
                    pdfPage.pageBottomMargin + pdfPage.pageFooterHeight + 
                    pdfPage.pageCropBottom)) )
            {
                for (int index = i; index < pageListArray.length; index++) {
                    pageListArray[index]++;
                }
                pdfPage = getNewPdfPage(pdfPage);
                rect.y=0;
                pageTree.insert(pageNo + 1, pdfPage);
                currentPage = pageNo + 1;
                pageNo++;
            }
            
            PDFRect coords = new PDFRect(rect.x, rect.y, rect.width, rect.height);
            coords = pdfPage.updatePageSettings(coords, measurementUnit);
            CellTextOptions txtFormat = (CellTextOptions)pdfPage.getTextFormat().clone();
            
            txtFormat.setFirstLinePosition(firstLinePosition);
            txtFormat.setLineSpacing(lineSpacing); 
            
            oldPen = pdfPage.pen;
            pdfPage.pen = pen != null ? (PDFPen) pen.clone() : new PDFPen();

            oldBrush = pdfPage.brush;
            pdfPage.brush = brush != null ? (PDFBrush) brush.clone() : new PDFBrush();

            pdfPage.writeText(text, coords, font, txtFormat, measurementUnit, true);
            
            pdfPage.brush = oldBrush;
            pdfPage.pen = oldPen;
        }
    }
    
    synchronized void addNamedAction(PDFNamedActionType namedActionType)
        throws PDFException, InsufficientPermissionsException, IOException
    {
        try {
            checkPermission(Operation.MODIFY_CONTENTS);
        } catch (IncorrectPasswordException e) {
            throw new InsufficientPermissionsException(
                    ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString(""))
                    + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
        }
        
        PDFNamedActionType actionType = namedActionType;

        HashMap actionMap = new HashMap();
        actionMap.put(new PDFName(""), new PDFName("Named"));
        switch (actionType)
        {
            case NAMED_FIRSTPAGE:
                actionMap.put(new PDFName(""), new PDFName("FirstPage"));
            break;

            case NAMED_LASTPAGE:
                actionMap.put(new PDFName(""), new PDFName("LastPage"));
            break;

            case NAMED_NEXTPAGE:
                actionMap.put(new PDFName(""), new PDFName("NextPage"));
            break;

            case NAMED_PREVPAGE:
                actionMap.put(new PDFName(""), new PDFName("PrevPage"));
            break;

            case NAMED_OPEN:
                actionMap.put(new PDFName(""), new PDFName("Open"));
            break;

            case NAMED_PRINT:
                actionMap.put(new PDFName(""), new PDFName("Print"));
            break;

            case NAMED_FIND:
                actionMap.put(new PDFName(""), new PDFName("Find"));
            break;

            case NAMED_SEARCH:
                actionMap.put(new PDFName(""), new PDFName("AcroSrch:Query"));
            break;

            default:
            return;
        }

        if(actionList == null) {
            actionList = new ArrayList();
        }

        actionList.add(new PDFDict(actionMap));
    }

    synchronized void setDashLength(double value)
    {
        if(pen == null) {
            pen = new PDFPen();
        }

        pen.dashLength = value;
    }

    synchronized void drawImageOnPages(PDFImage imageSource, int margin,
       boolean imageOnBottom, PageRangeSettings pageRange)
        throws IOException, PDFException, InsufficientPermissionsException {
    	Vector pages = getPages(pageRange);
    	if (pages == null || pages.isEmpty()) {
    		return;
    	}
    	
        PDFPage page = null;
        MeasurementUnit unit;
        Iterator iterator = pages.iterator();
        while (iterator.hasNext()) {
        	page = getPageAt(((Integer) iterator.next())
        		.intValue());
        	unit = page.measurementUnit;
        	page.measurementUnit = measurementUnit;
            if(page.pageHeaderHeight != 0) {
                page.drawImage2(imageSource, margin, imageOnBottom);
            }
            page.measurementUnit = unit;
        }

    }

     protected void updateIndirectRefs(PDFStdDocument pdf, PDFObject obj, boolean updateUnknownPool)
        throws PDFException, IOException
    {
        if(obj == null)
            return;

        int i = obj.type;
        switch(i)
        {
        case 5:
            if(updateUnknownPool) {
                addToUnknownObjPool(pdf, obj.originalObjNo);
            }
            
            if(obj.originalObjNo == 0 ) {
                break;
            }
            obj.objNumber = getNewObjNo(pdf, obj.originalObjNo);
            break;

        case 10:
            PDFDict selectedObject = ((PDFStream)obj).streamDict;
            selectedObject.map.remove(new PDFName("Length"));
            updateIndirectRefs(pdf, selectedObject, updateUnknownPool);
            break;

        case 1:
        	{
	            List objList = ((PDFArray)obj).getList();
	            int siz = objList.size();
	            for(int x = 0; x < siz; x++) {
	            	PDFObject tobj = (PDFObject)objList.get(x);
	                
	            	if(tobj == null)
	                    continue;
	                
	            	i = tobj.type;
	                if(i == 1 || i == 3 || i == 5 || i == 10)
	                    updateIndirectRefs(pdf, (PDFObject)objList.get(x), updateUnknownPool);
	            }
        	}
            break;

        case 3:
        	{
	            Map objMap = ((PDFDict)obj).getMap();
	            Iterator iter = objMap.keySet().iterator();
	            while (iter.hasNext()) {
	            	PDFObject retobj = (PDFObject)iter.next();
	                PDFObject retVal = (PDFObject)objMap.get(retobj);
	                if(retVal == null)
	                    continue;
	                
	                i = retVal.type;
	                if(i == 1 || i == 3 || i == 5 || i == 10)
	                    updateIndirectRefs(pdf, retVal, updateUnknownPool);
	            }
        	}
            break;

        default:
            break;
        }
    }

    void writeFontText(String paragraph, PDFFont pdffont, int align, double indentValue,
        double spaceLineNo, boolean fRightToLeft)
    	throws IOException, PDFException, InsufficientPermissionsException{
    	
    	if (pageTree == null) {
    		PDFPage pdfPage = getNewPdfPage();
    		insertPage(pdfPage);
    	}
    	writeTextBlockOnPages(paragraph, pdffont, align, indentValue,
    			 spaceLineNo, fRightToLeft, new PageRangeSettings(Integer.toString(currentPage)));
    }

    @Override
    public synchronized int getPageCount()
    {
    	if(pageTree == null){
    		return 0;
    	}
        return pageTree.getPageCount();
    }
    
    protected void readEncryptDict()
        throws IOException, PDFException
    {
        if(mode != 2) {
            return;
        }
        if(reader.encryptRef == null) {
            return;
        }
        encryptDict = (PDFDict)reader.resolveReference(reader.encryptRef);
        if(!(encryptDict instanceof PDFDict)) {
            throw (new PDFBadFileException(ExceptionMessages.getString(PageLayout.decodeString(""))));
        } else {
            reader.encryptRef = encryptDict;
            encrypted = true;
            return;
        }
    }
    
    protected void writeFonts()
        throws IOException, PDFException
    {
        PDFName fDescendant = new PDFName("DescendantFonts");
        Iterator iter = fontMap.keySet().iterator();
        while (iter.hasNext())
        {
            PDFObject pdfobject1 = (PDFObject)iter.next();
            PDFDict fontDict = (PDFDict)fontMap.get(pdfobject1);
            PDFDict fDict = (PDFDict)fontDict.getValue(fDescendant);
            if(fDict != null) {
                ArrayList aList = new ArrayList();
                aList.add(new PDFIndirectReference(fDict.objNumber,0));
                fontDict.getMap().put(fDescendant, new PDFArray(aList));
                PDFName fEmbedded = new PDFName("Rubicon_Embedded");
                PDFObject embeddedFont = fDict.getValue(fEmbedded);
                if(embeddedFont != null) {
                    pendingPages = PDFFilter.encode((PDFStream)embeddedFont, pendingPages, compressed, compressionLevel);
                    offset[embeddedFont.objNumber] = bytesWritten;
                    bytesWritten += writer.writeIndirectObject(embeddedFont);
                    fDict.map.remove(fEmbedded);
                }
                PDFObject fontDescriptor = fDict.getValue(PDFFont.FONT_DESCRIPTOR);
                if(fontDescriptor != null) {
                    fDict.getMap().put(PDFFont.FONT_DESCRIPTOR, new PDFIndirectReference(fontDescriptor.objNumber, fontDescriptor.genNumber));
                    offset[fontDescriptor.objNumber] = bytesWritten;
                    bytesWritten += writer.writeIndirectObject(fontDescriptor);
                }
                offset[fDict.objNumber] = bytesWritten;
                bytesWritten += writer.writeIndirectObject(fDict);
                PDFName fToUnicode = new PDFName("ToUnicode");
                PDFObject toUnicode = fontDict.getValue(fToUnicode);
                if(toUnicode != null) {
                    pendingPages = PDFFilter.encode((PDFStream)toUnicode, pendingPages, compressed, compressionLevel);
                    offset[toUnicode.objNumber] = bytesWritten;
                    bytesWritten += writer.writeIndirectObject(toUnicode);
                    fontDict.map.put(fToUnicode, new PDFIndirectReference(toUnicode.objNumber,0));
                }
            } else {
                PDFObject fontDescriptor = fontDict.getValue(PDFFont.FONT_DESCRIPTOR);
                if(fontDescriptor != null) {
                    fontDict.getMap().put(PDFFont.FONT_DESCRIPTOR, new PDFIndirectReference(fontDescriptor.objNumber, fontDescriptor.genNumber));
                    offset[fontDescriptor.objNumber] = bytesWritten;
                    bytesWritten += writer.writeIndirectObject(fontDescriptor);
                }
                PDFName fEmbedded = new PDFName("Rubicon_Embedded");
                PDFObject embeddedFont = fontDict.getValue(fEmbedded);
                if(embeddedFont != null) {
                    pendingPages = PDFFilter.encode((PDFStream)embeddedFont, pendingPages, compressed, compressionLevel);
                    offset[embeddedFont.objNumber] = bytesWritten;
                    bytesWritten += writer.writeIndirectObject(embeddedFont);
                    fontDict.map.remove(fEmbedded);
                }
            }
            
            offset[fontDict.getObjectNumber()] = bytesWritten;
            bytesWritten += writer.writeIndirectObject(fontDict);
        }
    }

    void drawImageFile(String path, double x, double y, double angle,
        PageRangeSettings pageRange)
        throws IOException, PDFException, InsufficientPermissionsException
    {
        if(path == null || path.equals("")) {
            throw (new PDFException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString(""))));
        } else {
            PDFImage is = PDFImage.create(path);
            double width = CoreUtils.convertFromPoints(measurementUnit, is.width);
            double height = CoreUtils.convertFromPoints(measurementUnit, is.height);
            drawImage(is, x, y, width, height, pageRange, angle);
            return;
        }
    }

	private static final String productVersionName = "Examplesoft Document Studio Java 2021 R1";

	String documentName;

	private boolean written;
	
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
				appendFilterText(result);
				result.append(page.setPenBrush(false, true));
				result.append(PDFWriter.formatNumber(x) + ' ' + PDFWriter.formatNumber(y) + PDFCCITT4DecodeFilter.decodeString(""));
				result.append(page.drawInternalLine(endX, endY));
				result.append(PageLayout.decodeString(""));
				appendText(result);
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
	
	protected void invokePageReadHandler(PDFPageContent ffv) {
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
			throw new InsufficientPermissionsException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")) + 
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
			String fileNameToSaveAs = fileName + PDFCCITT4DecodeFilter.decodeString("") + (i + 1) + PageLayout.decodeString("") + pageRange +".pdf";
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
	protected ArrayList readPageStream(PDFPageContent ffv) throws IOException, PDFException {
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
					throw new PDFException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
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
	protected void buildPageTree(PDFPageBase node) throws IOException, PDFException {
		PDFPageBase tempNode = null;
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
							tempNode = new PageTreeNode();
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
							tempNode = new PageTreeNode();
							tempNode.dict = (PDFDict) kid;
							tempNode.originDoc = this;
							node.addChild(tempNode);
						}
					}
					if (tempNode instanceof PDFPageContent) {
						((PDFPageContent) tempNode).mode = READ_MODE;
						((PDFPageContent) tempNode).originDoc = this;
					}
					buildPageTree(tempNode);
				}
			}
		} catch (ClassCastException e) {
			throw new PDFBadFileException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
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
	
	void setFileNameHandler(RenameFieldListener fileNameHandler) {
		metadata = fileNameHandler;
	}
	
	void drawImageOnPages(PDFImage imageSource, double x, double y, boolean doResizeX, boolean doResizeY, PageRangeSettings pageRange) throws IOException, PDFException, InsufficientPermissionsException {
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
		drawCircle(x, y, radius, fillShape, closeShape, pageRange);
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
			throw new InsufficientPermissionsException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")) + 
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
			throw new PDFException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
		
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
			CellTextOptions tempFormat = tempPage.getTextFormat();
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
		String fileName = saveAsCopyOfFile + File.separatorChar + contractName + PDFCCITT4DecodeFilter.decodeString("") + "pdf";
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
		writeTextToPages(text, x, y, width, pageRange);
	}
	
	synchronized PDFBookmark addBookmarkForRect(String title, PDFBookmark parentBookmark,
			int intPageNo, PDFRect rect) 
			throws PDFException, IOException, InsufficientPermissionsException {
		return addBookmark(title, parentBookmark, intPageNo, rect.x, rect.height, rect.width, rect.y);
	}

	static final String otherTrialProductName = "Acme CloudPages Trial";

	protected synchronized void drawImage(PDFImage image, double x, double y,
			double width, double height,
			PageRangeSettings rangeSettings, double angle) throws IOException,
			PDFException, InsufficientPermissionsException {
		image.store();
		image.setRotation(angle);
		Vector pageNos = getPages(rangeSettings);
		if(pageTree == null) {
			insertPage(getNewPdfPage());
		}
		if (pageNos == null || pageNos.size() == 0) {
			return;
		}
		int pageCount = pageNos.size();
		int[] nos = new int[pageCount];
		int l = 0;
		int pageNo = 1;
		for (Iterator iter = pageNos.iterator(); iter.hasNext(); l++) {
			nos[l] = ((Integer) iter.next()).intValue();
		}

		if (image == null) {
			throw new PDFException(ExceptionMessages
					.getString(PageLayout.decodeString("")));
		}

		// Image size scaling done
		image.scaledWidth = (float) width;
		image.scaledHeight = (float) height;

		boolean state = isWrapping();
		if(image.rotation != 0) {
			setEncryptionPending(false);
		}

		for (int index = 0; index < pageCount; index++) {
			pageNo = nos[index];
			PDFPage tempPage;
			// should move to new page if left, top values are greate than page
			// dim
			tempPage = pageTree.getPage(pageNo);
			MeasurementUnit tunit = tempPage.measurementUnit;
			tempPage.measurementUnit = measurementUnit;

			double tempX = x
					+ CoreUtils.convertFromPoints(measurementUnit,
							tempPage.pageLeftMargin + tempPage.pageCropLeft);
			double tempY = y
					+ CoreUtils.convertFromPoints(measurementUnit,
							tempPage.pageTopMargin + tempPage.pageCropTop
									+ tempPage.pageHeaderHeight);

			while ((tempY > CoreUtils.convertFromPoints(measurementUnit,
					tempPage.pageHeight
							- (tempPage.pageTopMargin + tempPage.pageCropTop
									+ tempPage.pageHeaderHeight
									+ tempPage.pageBottomMargin
									+ tempPage.pageCropBottom + tempPage.pageFooterHeight)))) {
				tempPage = getNewPdfPage(tempPage);
				tempY -= (tempPage.pageHeight - (tempPage.pageTopMargin
						+ tempPage.pageCropTop + tempPage.pageHeaderHeight
						+ tempPage.pageBottomMargin + tempPage.pageCropBottom + tempPage.pageFooterHeight));
			}

			PDFRect nr = new PDFRect(tempX, tempY, image.scaledWidth,
					image.scaledHeight);

			double dWidth = 0, dHeight = 0;

			if (image.scaledWidth > CoreUtils.convertFromPoints(measurementUnit,
					tempPage.pageWidth
							- (tempPage.pageLeftMargin + tempPage.pageCropLeft + tempPage.pageRightMargin + tempPage.pageCropRight))
					- x) {
				dWidth = CoreUtils.convertFromPoints(measurementUnit,
						tempPage.pageWidth
								- (tempPage.pageLeftMargin + tempPage.pageCropLeft + tempPage.pageRightMargin + tempPage.pageCropRight)) - x;
				nr.width = dWidth;
			} else {
				dWidth = image.scaledWidth;
				nr.width = dWidth;
			}

			dHeight = CoreUtils.convertFromPoints(measurementUnit,
					tempPage.pageHeight
							- (tempPage.pageTopMargin + tempPage.pageCropTop
									+ tempPage.pageHeaderHeight
									+ tempPage.pageBottomMargin
									+ tempPage.pageCropBottom + tempPage.pageFooterHeight)) - y;
			nr.height = dHeight;
			double runningHeight = image.scaledHeight;

			if (isWrapping()) {
				tempPage.drawImage(image, new PDFRect(tempX, tempY,
						image.scaledWidth, image.scaledHeight),
						new PDFRect(nr.x, nr.y, nr.width, nr.height),
						measurementUnit);
				int tempPageNo = pageNo;
				runningHeight -= nr.height;

				nr.y = CoreUtils.convertFromPoints(measurementUnit,
						tempPage.pageTopMargin + tempPage.pageCropTop
								+ tempPage.pageHeaderHeight);
				tempY = nr.y - nr.height;

				while (runningHeight > 0) {
					tempPage.measurementUnit = tunit;
					// move to the next page, inserting one if there is none
					if (tempPageNo < pageTree.getPageCount()) {
						tempPage = pageTree.getPage(tempPageNo + 1);
					} else {
						for (int a = index; a < pageCount; a++) {
							nos[a]++;
						}
						tempPage = getNewPdfPage(tempPage);
						pageTree.insert(tempPageNo + 1, tempPage);
						tempPageNo++;
					}
					tunit = tempPage.measurementUnit;
					tempPage.measurementUnit = measurementUnit;

					nr.height = runningHeight;
					if (nr.height > CoreUtils
							.convertFromPoints(
									measurementUnit,
									(tempPage.pageHeight - (tempPage.pageTopMargin
											+ tempPage.pageCropTop
											+ tempPage.pageHeaderHeight
											+ tempPage.pageBottomMargin
											+ tempPage.pageCropBottom + tempPage.pageFooterHeight)))) {
						nr.height = CoreUtils.convertFromPoints(measurementUnit,
								(tempPage.pageHeight - (tempPage.pageTopMargin
										+ tempPage.pageCropTop
										+ tempPage.pageHeaderHeight
										+ tempPage.pageBottomMargin
										+ tempPage.pageCropBottom + tempPage.pageFooterHeight)));
					}
					tempPage.drawImage(image, new PDFRect(tempX, tempY,
							image.scaledWidth, image.scaledHeight),
							new PDFRect(nr.x, nr.y, nr.width, nr.height),
							measurementUnit);
					runningHeight -= nr.height;
					tempY -= nr.height;
				}
			} else if(image.rotation != 0){
				tempPage.drawImage(image, new PDFRect(tempX, tempY, image.scaledWidth, image.scaledHeight), null, measurementUnit);
			}
			else {
				tempPage.drawImage(image, new PDFRect(tempX, tempY,
						image.scaledWidth, image.scaledHeight), nr, measurementUnit);
			}
			tempPage.measurementUnit = tunit;
		}
		currentPage = nos[(nos.length - 1)];
		setEncryptionPending(state);
		image.reStore();
	}

	void drawTextInRect(String imageFile, PDFRect rect, double angle)
	throws IOException, PDFException, InsufficientPermissionsException {
		if (pageTree == null) {
			insertPage(getNewPdfPage());
		}
		drawImageFromFile(imageFile, rect, angle, new PageRangeSettings(Integer
				.toString(currentPage)));
	}

	protected void setObjMaps() {
		if (objMaps.isEmpty()) {
			return;
		}
		Iterator i = objMaps.keySet().iterator();
		while (i.hasNext()) {
			Hashtable t = (Hashtable) objMaps.get(i.next());
			set(t);
		}
	}

	protected void writeImages() throws IOException, PDFException {
		Iterator i = xObjMap.keySet().iterator();
	
		int objNo;
		while (i.hasNext()) {
			PDFObject pref = (PDFObject) i.next();
			PDFObject obj = (PDFObject) xObjMap.get(pref);
			if (obj instanceof PDFImage) {
				PDFImage img = (PDFImage) obj;
				if (img.smask != null) { // write smask if any.
					PDFStream s = img.smask;
					objNo = s.getObjectNumber();
					PDFIndirectReference ir = new PDFIndirectReference(objNo, 0);
					img.streamDict.map.put(new PDFName(PDFCCITT4DecodeFilter
							.decodeString("")), ir);
					offset[objNo] = bytesWritten;
					pendingPages = PDFFilter.encode(s, pendingPages, compressed, compressionLevel);
					bytesWritten += writer.writeIndirectObject(s);
				}
				PDFObject indObj = img.colorSpace;
				if (indObj instanceof PDFArray) {
					List ls = ((PDFArray) indObj).getList();
					// write stream & replace with indirect reference.
					PDFStream s = (PDFStream) ls.get(3);
					objNo = s.getObjectNumber();
					PDFIndirectReference ir = new PDFIndirectReference(objNo,
							0);
					ls.set(3, ir);
					offset[objNo] = bytesWritten;
					pendingPages = PDFFilter.encode(s, pendingPages, compressed, compressionLevel);
					bytesWritten += writer.writeIndirectObject(s);
				}

				objNo = obj.getObjectNumber();
				offset[objNo] = bytesWritten;
				if (!(obj instanceof DctImageStream))
					pendingPages = PDFFilter.encode((PDFImage) obj, pendingPages, compressed,
							compressionLevel);
				bytesWritten += writer.writeIndirectObject(obj);
			}
		}
	}

	@Override
	public CurrentPageCount getCurrentPageCount() {
		int pages = 0;
		if (pageTree == null) {
			pages = 0;
		}else{
			pages = pageTree.getPageCount();	
		}
		loadState.setPageCount(pages);
		loadState.setFullyLoaded(true);
		return loadState;
	}

	void writeTextToPages(String text, PDFRect rect, PageRangeSettings settings) throws PDFException,
	IOException, InsufficientPermissionsException{
	int pageNo = 1;
	boolean firstPage;
	Vector pageNos = getPages(settings);
	if(pageNos == null || pageNos.isEmpty()){
		return;
	}
	int pageCount = pageNos.size();
	int[] nos = new int[pageCount];
	int l = 0;
	for (Iterator iter = pageNos.iterator(); iter.hasNext(); l++) {
		nos[l] = ((Integer) iter.next()).intValue();
	}
	
	PDFPen oldPen = null;				//to keep original pen
	PDFBrush oldBrush = null;			//to keep original brush
	double oldYVal = rect.y;
	for(int i=0; i<pageCount; i++){
		pageNo = nos[i];
		PDFPage page = pageTree.getPage(pageNo);
		
		PDFFont pdfFont = defaultFont;
		if(pdfFont==null){
			pdfFont = PDFFont.create("Arial", 10, 0);
			defaultFont = pdfFont;
		}
		rect.y = oldYVal;
		if(rect.y+CoreUtils.convertFromPoints(measurementUnit, pdfFont.getHeight()) >= 
				CoreUtils.convertFromPoints(measurementUnit, page.pageHeight
				- (page.pageTopMargin + page.pageCropTop
						+ page.pageHeaderHeight
						+ page.pageBottomMargin + page.pageFooterHeight + page.pageCropBottom)) ){
		//if next page is to be inserted,then all pages starting from i must be incremented
			for (int a = i; a < pageCount; a++) {
				 nos[a]++;
			}
			//add a new page after the current one with the same dimensions
			page = getNewPdfPage(page);
			rect.y = 0;
			pageTree.insert(pageNo + 1, page);		//pageNo+1 as the insertion happens next to current page
			currentPage = pageNo+1;	
			pageNo++;
		}	
			
		PDFRect pr = new PDFRect(rect.x, rect.y, rect.width, rect.height);
		pr = page.updatePageSettings(pr, measurementUnit);

		CellTextOptions tf = (CellTextOptions)page.getTextFormat().clone();
		oldPen = page.pen;
		page.pen = (pen!=null)? (PDFPen)pen.clone():new PDFPen();
		oldBrush = page.brush;
		page.brush = (brush!=null)? (PDFBrush)brush.clone():new PDFBrush();
		
		if(isWrapping()){
			String s = text;
			int firstPageNo = 1;
				while(s!=""){
					firstPage = true;
					page.writeText(s, pr, pdfFont, tf, measurementUnit, true);
					s = page.wrapText(s, pr, tf.getFirstLinePosition(), pdfFont, measurementUnit, tf);
					if(firstPage){
						tf.setFirstLinePosition(0.0);
					}
					if(s!= ""){
						//shift the remaining target pages past the inserted page
						for (int a = i; a < pageCount; a++) {
							nos[a]++;
						}
						firstPageNo++;
						page = getNewPdfPage(page);
						pageTree.insert(pageNo + 1, page);
						currentPage = pageNo+1;	
										
						pageNo++;
					}
					firstPage = false;
				}	
		}else{
			page.writeText(text, pr, pdfFont, tf, measurementUnit, true);
		}
		page.brush = oldBrush;
		page.pen = oldPen;
	}
	
}

	void writeTextWithFontAt(String text, PDFFont font, double x, double y)
			throws PDFException, IOException, InsufficientPermissionsException {
		if(pageTree == null) {
			insertPage(getNewPdfPage());
		}
		writeTextOnPages(text, font, x, y, new PageRangeSettings(Integer
				.toString(currentPage)));
	}

	/**
	 * Merges the given documents (file paths, files, input streams or PDF
	 * objects) into this document and returns, for each of them, the value
	 * returned by the page insertion.
	 */

	synchronized int[] mergeDocuments(List aList) throws IOException,
			FormatNotSupportedException, IncorrectPasswordException,
			InsufficientPermissionsException, DocumentStudioException {
		try{
			checkPermission(Operation.INSERT_PAGES);
		} catch(DocumentStudioException e){
			throw new InsufficientPermissionsException(ExceptionMessages.getString(
					PageLayout.decodeString("")) + ExceptionMessages.getString(Operation.INSERT_PAGES.toString()), e);
		}
		if ((aList == null) || (aList.isEmpty())) {
			int[] retArray = new int[0];
			return retArray;
		}

		if (mergeFlags == 0) {
			mergeFlags = 31;
		}

		int[] pgCounts;
		pgCounts = new int[aList.size()];

		PDF doc = null;
		try {
			boolean mergeBookmarks = (mergeFlags & 2) == 2;
			boolean mergeActions = (mergeFlags & 4) == 4;
			boolean mergeAcroForms = (mergeFlags & 0x10) == 16;

			loadBookmarks(); // document's own bookmarks

			if (mergeBookmarks && pbmh != null
					&& bookmarkTree != null) {
				DocumentMergeEvent e = new DocumentMergeEvent(this, this);
				String inpFileName = reader.getInputFileName();

				if (!PDFString.isNullOrEmpty(inpFileName)) {
					e.setGroupingNodeTitle(inpFileName);
				}
				pbmh.onBookmarkMerge(e);

				if (e.isGroupUnderNewNode()) {
					PDFBookmark root = new PDFBookmark();
					root.setTitle(e.getGroupingNodeTitle());
					root.setColor(e.getGroupingNodeColor());
					root.setStyle(e.getGroupingNodeFontStyle());
					int noOfNodes = bookmarkTree.root.childList.size();

					for (int i = 0; i < noOfNodes; i++) {
						root.addChild((PDFPageBase) bookmarkTree.root.childList
								.get(i));
					}

					bookmarkTree.root.childList = new ArrayList();
					bookmarkTree.root.addChild(root);
				}
			}

			if (mode == 1 && pageTree == null) {
				pageTree = new PageTree(this);
			}

			Object c;
			int totPageBfMerge;

			for (int i = 0; i < aList.size(); i++) {
				c = aList.get(i);
				try {
					if (c instanceof String) {
						doc = new PDF();
						doc.loadDocument((String) c, "");
						registerDocToDispose(doc);
					} else if (c instanceof File) {
						doc = new PDF();
						doc.loadDocument(((File) c).getAbsolutePath(),
								"");
						registerDocToDispose(doc);
					} else if (c instanceof FileInputStream) {
						doc = new PDF();
						doc.loadDocument((InputStream) c, "");
					} else if (c instanceof PDF) {
						doc = (PDF) c;
					} else {
						throw new PDFException(ExceptionMessages
								.getString(PDFCCITT4DecodeFilter.decodeString("")));
					}
				} catch (IncorrectPasswordException ie) { 
					throw new IncorrectPasswordException(ie.getMessage(),
							ie.getDocumentMIMEType(), i);
				}
				totPageBfMerge = getPageCount();
				try{
					pgCounts[i] = insertPagesFrom(doc,
							new PageRangeSettings(), getPageCount());
				}catch(InsufficientPermissionsException ie){
					throw new InsufficientPermissionsException(ie.getMessage(), ie.getCause(), i);
				}

				if (mergeBookmarks) {
					doc.loadBookmarks();

					if (bookmarkTree == null) {
						if (doc.bookmarkTree != null && totPageBfMerge > 0) {
							shiftBookmarkPages(totPageBfMerge,
									(PDFBookmark) doc.bookmarkTree.getRoot()
											.getChild(0));
							if (modifiedBookmarkDocs == null) {
								modifiedBookmarkDocs = new ArrayList();
							}
							modifiedBookmarkDocs.add(doc);
						}

						bookmarkTree = doc.bookmarkTree;
						if (bookmarkTree != null) {
							bookmarkTree.document = this;
							if (pbmh != null
									&& bookmarkTree != null) {
								DocumentMergeEvent e = new DocumentMergeEvent(
										this, doc);
								String inpFileName = doc.reader
										.getInputFileName();
								if (!PDFString.isNullOrEmpty(inpFileName)) {
									int j = inpFileName.lastIndexOf('.');
									if (j != -1) {
										e.setGroupingNodeTitle(inpFileName
												.substring(0, j));
									} else {
										e
												.setGroupingNodeTitle(inpFileName);
									}
								}
								pbmh.onBookmarkMerge(e);

								if (e.isGroupUnderNewNode()) {
									PDFBookmark root = new PDFBookmark();
									root.setTitle(e.getGroupingNodeTitle());
									root.setColor(e.getGroupingNodeColor());
									root
											.setStyle(e.getGroupingNodeFontStyle());
									int noOfNodes = bookmarkTree.root.childList
											.size();

									for (int n = 0; n < noOfNodes; n++) {
										root
												.addChild((PDFPageBase) bookmarkTree.root.childList
														.get(n));
									}

									bookmarkTree.root.childList = new ArrayList();
									bookmarkTree.root.addChild(root);
								}
							}
						}
					} else if (doc.bookmarkTree != null) {
						shiftBookmarkPages(totPageBfMerge, (PDFBookmark) doc.bookmarkTree
								.getRoot().getChild(0));
						if (modifiedBookmarkDocs == null) {
							modifiedBookmarkDocs = new ArrayList();
						}
						modifiedBookmarkDocs.add(doc);
						if (pbmh != null) {
							bookmarkTree.mergeDocumentBookmarks(doc);
						} else {
							bookmarkTree.attachTo(doc.bookmarkTree);
						}
					}
				}
				if (mergeActions) {
					mergeActions(doc);
				}
				if (mergeAcroForms) {
					if (doc.catalog != null && doc.catalog.acroForm != null) {
						if (acroFormsToMerge == null) {
							acroFormsToMerge = new ArrayList();
						}
						acroFormsToMerge.add(doc);
					}
				}
			}
		} catch (ClassCastException cce) {
			throw new PDFException(ExceptionMessages
					.getString(PageLayout.decodeString("")));
		}
		mergeFlags = 0;
		return pgCounts;
	}

	public synchronized PDFPageLayout getPageLayout() {
		return pageLayoutValue;
	}

	void drawLine(PDFPoint start, PDFPoint end) throws IOException,
	PDFException, InsufficientPermissionsException {
		if(pageTree == null) {
			insertPage(getNewPdfPage());
		}
		drawLine(start, end, new PageRangeSettings(Integer
				.toString(currentPage)));
	}

	protected synchronized void addFont(String dictName, PDFDict fontObj) {
		if (fontMap == null) {
			fontMap = new HashMap();
		}
		fontMap.put(new PDFName(dictName), fontObj);
	}

	void writeTextWithFont(String s, PDFFont font) throws PDFException, IOException, InsufficientPermissionsException {
		if (pageTree == null) {
			insertPage(getNewPdfPage());
		}
		writeTextOnPages(s, font, new PageRangeSettings(Integer.toString(currentPage)));
	}
}
