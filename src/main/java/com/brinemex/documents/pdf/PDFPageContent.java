package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.FileInfo;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.OCRSettings;
import com.brinemex.documents.enums.Operation;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.awt.geom.AffineTransform;
import java.util.Random;
import java.awt.Rectangle;
import java.awt.Color;
import com.brinemex.documents.pdf.filters.PDFFilter;
import java.io.ByteArrayOutputStream;
import com.brinemex.documents.OutParameters;
import com.brinemex.documents.olessroot.OLESSRootPackagePart;

class PDFPageContent extends PDFPageBase implements Usable, Cloneable {
    protected static final PDFName PAGE;
    protected static int imageCount;
    protected static final PDFName PROCSET;
    protected static final PDFName FONT;
    protected static final PDFName CROP;
    protected static final PDFName CONTENTS = new PDFName("Contents");
    protected static final PDFName MEDIA;
    protected static final PDFName ANNOTS;
    protected static final PDFName XOBJ;
    protected static final PDFName RESOURCES;
    private static Object lock;
    static HashMap fontMap;
    static ArrayList inheritableKeys;
    static Hashtable sharedTable;
    static final boolean FLAG_ON = true;
    static final boolean FLAG_OFF = false;
    static final int MODE_NONE = 0;
    static final int MODE_ACTIVE = 1;
    // Horizontal alignment flags (low nibble)
    static final int ALIGN_LEFT = 1;

	static final int ALIGN_CENTER = 0x0002;

	static final int ALIGN_RIGHT = 0x0004;
    static final int ALIGN_TOP = 0x10;

	static final int ALIGN_MIDDLE = 0x0020;

	static final int ALIGN_BOTTOM = 0x0040;
	private PDFStream overlayStream = null;
    private PDFStream auxiliaryStream;
	protected double               pageHeaderHeight          = 0;
	protected double               pageFooterHeight          = 0;
	protected double               pageLeftMargin            = 0;
	protected double               pageRightMargin           = 0;
	protected double               pageTopMargin             = 0;
	protected double               pageBottomMargin          = 0;
    protected double pagePrevBottomMargin;
    protected double pagePrevLeftMargin;
    protected double pagePrevRightMargin;
    protected double pagePrevTopMargin;
    protected double pagePrevHeaderHeight;
    protected double pagePrevFooterHeight;
    protected double pageHeight;
    protected double pageWidth;
    protected double cropBoxHeight;
    protected double cropBoxWidth;
    protected ArrayList cmContents;
    protected ArrayList patternList;

	protected double               pageCropLeft              = 0.0f;
	protected double               pageCropBottom            = 0.0f;
	protected double               pageCropRight             = 0.0f;
	protected double               pageCropTop               = 0.0f;
    protected PDFByteOutputStream pageRotationStartStream;
    protected PDFByteOutputStream pageRotationEndStream;
    protected PDFByteOutputStream contentStream;
    protected PDFFont font;
    protected CellTextOptions tf;
    protected PDFPen pen;
    protected PDFPen prevPen;
    protected PDFBrush brush;
    protected PDFBrush prevBrush;
    protected double cursorPosX;
    protected double cursorPosY;
    protected boolean isPageRead;
    protected ArrayList rContentList;
	protected int                  underlayStreamCount       = 0;
    protected double currentX;
    protected double currentY;
    protected ArrayList fieldsAnnot;
    protected boolean isLastItemShape;
    protected int colorspace = 0;
	private double carriedWidth = 0;
  private boolean closeActionsAdded = false;
    protected double readPageHeight;
    protected boolean moveCursor;
    PDFArray mediaBox;
    PDFArray cropBox;
    boolean embedAllGlyphs;

	private boolean wrapEnabled = false;

	private boolean clipEnabled = false;
    private boolean autoEnabled = true;
    int mode;
    HashMap localMap;
    protected ArrayList contentList;
    protected CustomPlaceHolderListener cph;
    protected PDFDict xObjIndRefDict;
    protected HashMap transparentObjs;
    // text written by a form canvas that draws a transparency group
    boolean transparentText;
    protected PDFDict fontIndRefDict;
    protected PDFDict xObjDict;
    protected HashMap rResourcesForRedaction;
	protected double               negOffsetY                = 0.0;
	protected double               negOffsetX                = 0.0;
    protected MeasurementUnit measurementUnit;
    protected ArrayList textParamList;
    protected List openActionList;
    protected List closeActionList;
    protected ArrayList rAnnotList;
    protected HashMap rGraphicStates;
    protected PDFDict actionDict;
    protected ArrayList importedAnnotList;
    protected int rotation;
    protected ArrayList writeTextParamList;
    protected PDFDict fontDict;
    protected HashMap rResources;
    protected ArrayList annotList;
    
    double getPageBottomMargin() {
        return pageBottomMargin;
    }
    
    double getCropBoxWidth() {
        return cropBoxWidth;
    }
    
    static {
        FONT = new PDFName("Font");
        XOBJ = new PDFName("XObject");
        PROCSET = new PDFName("ProcSet");
        ANNOTS = new PDFName("Annots");
        CROP = new PDFName("CropBox");
        RESOURCES = new PDFName("Resources");
        MEDIA = new PDFName("MediaBox");
        PAGE = new PDFName("Page");
        imageCount = 1;
        PDFPageContent.lock = new Object();
        fontMap = new HashMap();
        fontMap.put("Contents", PDFNull.DUMMY);
        fontMap.put("Annots", PDFNull.DUMMY);
        fontMap.put("Parent", PDFNull.DUMMY);
        fontMap.put("Type", PDFNull.DUMMY);
        PDFPageContent.inheritableKeys = new ArrayList();
        PDFPageContent.inheritableKeys.add(new PDFName("Resources"));
        PDFPageContent.inheritableKeys.add(new PDFName("MediaBox"));
        PDFPageContent.inheritableKeys.add(new PDFName("CropBox"));
        PDFPageContent.inheritableKeys.add(new PDFName("BleedBox"));
        PDFPageContent.inheritableKeys.add(new PDFName("TrimBox"));
        PDFPageContent.inheritableKeys.add(new PDFName(""));
        PDFPageContent.inheritableKeys.add(new PDFName("Rotate"));
    }
    
    synchronized void addAction(final int trigger, final PDFActionType actionType, final String value) throws PDFException, InsufficientPermissionsException, IOException {
        if (destineDoc != null) {
            try {
                destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
            }
            catch (DocumentStudioException ex) {
                throw new InsufficientPermissionsException(ExceptionMessages.getString(FileInfo.decodeString("")) + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), ex);
            }
        }
        if (actionDict == null) {
            actionDict = new PDFDict(new HashMap());
        }
        final Map actionMap = new HashMap();
        switch (actionType) {
            case URI: {
                actionMap.put(new PDFName("Type"), new PDFName("Action"));
                actionMap.put(new PDFName(""), new PDFName("URI"));
                actionMap.put(new PDFName("URI"), new PDFString(value, true));
                break;
            }
            case JAVASCRIPT: {
                actionMap.put(new PDFName("Type"), new PDFName("Action"));
                actionMap.put(new PDFName(""), new PDFName("JavaScript"));
                actionMap.put(new PDFName(""), new PDFString(value, true));
                break;
            }
            default: {
                throw new PDFException(ExceptionMessages.getString(OCRSettings.decodeString("")));
            }
        }
        switch (trigger) {
            case 6: {
                if (openActionList == null) {
                    openActionList = new ArrayList();
                }
                openActionList.add(new PDFDict(actionMap));
                break;
            }
            case 7: {
                if (closeActionList == null) {
                    closeActionList = new ArrayList();
                }
                closeActionList.add(new PDFDict(actionMap));
                break;
            }
            default: {
                break;
            }
        }
    }
    
    // Writes text made of several segments one after the other, or queues it in writeTextParamList
    // when a segment needs deferred layout. Returns true if the text was handled here.
    private boolean writeWrappedText(final String str, final PDFRect rect, PDFFont font, CellTextOptions format, final MeasurementUnit measurementUnit) throws IOException, PDFException, InsufficientPermissionsException {
        boolean deferred = false;
        boolean handled = false;
        if (PlaceholderExpander.containsMarkup(str)) {
            handled = true;
            double lineWidth = 0.0;
            PDFRect pdfRect = (PDFRect)rect.clone();
            format = (CellTextOptions)format.clone();
            final ArrayList segments = PlaceholderExpander.parseFormattedText(str);
            double firstLinePosition = format.getFirstLinePosition();
            int plainCount = 0;
            final PDFPen pen = this.pen;
            final PDFBrush brush = this.brush;
            for (int i = 0; i < segments.size(); ++i) {
                if (PlaceholderExpander.containsPlaceholder(String.valueOf(((Object[])segments.get(i))[0]))) {
                    deferred = true;
                    break;
                }
                ++plainCount;
            }
            if (deferred) {
                if (this.writeTextParamList == null) {
                    this.writeTextParamList = new ArrayList();
                }
                PDFPen penCopy = null;
                if (this.pen != null) {
                    penCopy = (PDFPen)this.pen.clone();
                }
                PDFBrush brushCopy = null;
                if (this.brush != null) {
                    brushCopy = (PDFBrush)this.brush.clone();
                }
                this.writeTextParamList.add(new Object[] { str, rect.clone(), font.clone(), format.clone(), measurementUnit, penCopy, brushCopy });
                return true;
            }
            if (plainCount != segments.size()) {
                return true;
            }
            for (int j = 0; j < segments.size(); ++j) {
                PDFFont segmentFont = null;
                final Object[] segment = (Object[])segments.get(j);
                final String segmentText = (String)segment[0];
                if (segment[1] == null) {
                    segmentFont = (PDFFont)font.clone();
                }
                else {
                    segmentFont = (PDFFont)segment[1];
                }
                this.closeActionsAdded = true;
                this.writeText(segmentText, pdfRect, segmentFont, format, measurementUnit, false);
                if (this.wrapEnabled) {
                    lineWidth = this.carriedWidth + segmentFont.getWidth(segmentText, MeasurementUnit.POINTS, false);
                }
                else {
                    lineWidth = this.carriedWidth + segmentFont.getWidth(segmentText, MeasurementUnit.POINTS, false) + firstLinePosition;
                }
                this.wrapEnabled = false;
                this.carriedWidth = 0.0;
                // Move the rectangle down by the number of full lines used so far
                final int lineCount = (int)(lineWidth / CoreUtils.convertToPoints(measurementUnit, pdfRect.width()));
                firstLinePosition = lineWidth % CoreUtils.convertToPoints(measurementUnit, pdfRect.width());
                final PDFRect movedRect = pdfRect;
                movedRect.y += lineCount * segmentFont.getSize();
                final PDFRect shrunkRect = pdfRect;
                shrunkRect.height -= lineCount * segmentFont.getSize();
                format = (CellTextOptions)format.clone();
                format.setFirstLinePosition(firstLinePosition);
                this.pen = pen;
                this.brush = brush;
            }
        }
        else {
            if (!this.clipEnabled && PlaceholderExpander.containsPlaceholder(str)) {
                handled = true;
                if (this.writeTextParamList == null) {
                    this.writeTextParamList = new ArrayList();
                }
                PDFPen penCopy = null;
                if (this.pen != null) {
                    penCopy = (PDFPen)this.pen.clone();
                }
                PDFBrush brushCopy = null;
                if (this.brush != null) {
                    brushCopy = (PDFBrush)this.brush.clone();
                }
                CellTextOptions formatCopy = null;
                if (format != null) {
                    formatCopy = (CellTextOptions)format.clone();
                }
                this.writeTextParamList.add(new Object[] { str, rect.clone(), (PDFFont)font.clone(), formatCopy, measurementUnit, penCopy, brushCopy });
            }
        }
        return handled;
    }
    
    void writeTextAtCursor(final String text, final PDFFont pdfFont, final int alignment) throws IOException, PDFException, InsufficientPermissionsException {
        final PDFRect rect = new PDFRect(0.0, this.cursorPosY, CoreUtils.convertFromPoints(this.measurementUnit, this.pageWidth), CoreUtils.convertFromPoints(this.measurementUnit, this.pageHeight - CoreUtils.convertToPoints(this.measurementUnit, this.cursorPosY)));
        PDFRect pdfRect = this.updatePageSettings(rect);
        if (pdfRect == null) {
            return;
        }
        CellTextOptions textFormat = (CellTextOptions)this.getTextFormat().clone();
        textFormat.setAlignment(alignment);
        textFormat.setFirstLinePosition(CoreUtils.convertFromPoints(this.measurementUnit, this.cursorPosX));
        this.moveCursor = true;
        this.writeText(text, pdfRect, pdfFont, textFormat, this.measurementUnit, true);
        this.moveCursor = false;
    }
    
    double getPageFooterHeight() {
        return this.pageFooterHeight;
    }

    List getCropBox() {
        final List list = new ArrayList();
        switch (this.rotation) {
            case 90: {
                list.add(new PDFFloat(this.pageCropTop));
                list.add(new PDFFloat(this.pageCropLeft));
                list.add(new PDFFloat(this.pageHeight - this.pageCropBottom));
                list.add(new PDFFloat(this.pageWidth - this.pageCropRight));
                break;
            }
            case 180: {
                list.add(new PDFFloat(this.pageCropRight));
                list.add(new PDFFloat(this.pageCropTop));
                list.add(new PDFFloat(this.pageWidth - this.pageCropLeft));
                list.add(new PDFFloat(this.pageHeight - this.pageCropBottom));
                break;
            }
            case 270: {
                list.add(new PDFFloat(this.pageCropBottom));
                list.add(new PDFFloat(this.pageCropRight));
                list.add(new PDFFloat(this.pageHeight - this.pageCropTop));
                list.add(new PDFFloat(this.pageWidth - this.pageCropLeft));
                break;
            }
            default: {
                list.add(new PDFFloat(this.pageCropLeft));
                list.add(new PDFFloat(this.pageCropBottom));
                list.add(new PDFFloat(this.pageWidth - this.pageCropRight));
                list.add(new PDFFloat(this.pageHeight - this.pageCropTop));
                break;
            }
        }
        return list;
    }
    
    void drawAtPoint(final PDFPoint pdfPoint, final double radius, final boolean fill, final boolean stroke) throws IOException, PDFException, InsufficientPermissionsException {
        this.drawAtPoint(pdfPoint, radius, radius, fill, stroke);
    }
    
    synchronized void drawImageAligned(PDFImage pdfImage, final int alignment, final boolean separateStream, final double rotation, final boolean underlay) throws IOException, PDFException, InsufficientPermissionsException {
        if (separateStream) {
            if (pdfImage == null) {
                return;
            }
            if (underlay) {
                ++this.underlayStreamCount;
            }
            final double width = (pdfImage.scaledWidth <= 0.0f) ? pdfImage.width : CoreUtils.convertToPoints(this.measurementUnit, pdfImage.scaledWidth);
            final double height = (pdfImage.scaledHeight <= 0.0f) ? pdfImage.height : CoreUtils.convertToPoints(this.measurementUnit, pdfImage.scaledHeight);
            double x = 0.0;
            double y = 0.0;
            switch (alignment & 0xF) {
                case 1: {
                    x += this.pageCropLeft + this.pageLeftMargin;
                    break;
                }
                case 2: {
                    final double availableWidth = this.pageWidth - this.pageCropLeft - this.pageCropRight - this.pageLeftMargin - this.pageRightMargin;
                    x = (availableWidth - width) / 2.0 + this.pageCropLeft + this.pageLeftMargin;
                    break;
                }
                case 4: {
                    x = this.pageWidth - this.pageCropRight - this.pageRightMargin - width;
                    break;
                }
                default: {
                    throw new PDFException(ExceptionMessages.getString(FileInfo.decodeString("")));
                }
            }
            switch (alignment & 0xF0) {
                case 16: {
                    y += this.pageCropTop + this.pageTopMargin;
                    break;
                }
                case 32: {
                    final double availableHeight = this.pageHeight - this.pageCropTop - this.pageCropBottom - this.pageTopMargin - this.pageBottomMargin;
                    y = (availableHeight - height) / 2.0 + this.pageCropTop + this.pageTopMargin;
                    break;
                }
                case 64: {
                    y = this.pageHeight - this.pageCropBottom - this.pageBottomMargin - height;
                    break;
                }
                default: {
                    throw new PDFException(ExceptionMessages.getString(OCRSettings.decodeString("")));
                }
            }
            final double left = CoreUtils.convertFromPoints(this.measurementUnit, x);
            final double top = CoreUtils.convertFromPoints(this.measurementUnit, y);
            // Draw into a fresh stream, then store it as its own content stream
            final PDFByteOutputStream contentStream = this.contentStream;
            this.contentStream = null;
            pdfImage.setRotation(rotation);
            try {
                this.drawImage(pdfImage, new PDFRect(left, top, (pdfImage.scaledWidth <= 0.0f) ? CoreUtils.convertFromPoints(this.measurementUnit, pdfImage.width) : pdfImage.scaledWidth, (pdfImage.scaledHeight <= 0.0f) ? CoreUtils.convertFromPoints(this.measurementUnit, pdfImage.height) : pdfImage.scaledHeight), null, this.measurementUnit);
                if (this.contentList == null) {
                    this.contentList = new ArrayList();
                }
                ByteBuffer byteBuffer = ByteBuffer.wrap(this.contentStream.getBuffer());
                byteBuffer = ((ByteBuffer)byteBuffer.limit(this.contentStream.size())).slice();
                this.contentList.add(underlay ? 0 : this.contentList.size(), new PDFStream(new PDFDict(new HashMap()), byteBuffer));
            } finally {
                this.contentStream = contentStream;
            }
        }
        else {
            this.placeImage(pdfImage, alignment, rotation, underlay);
        }
    }
    
    synchronized void setDashGap(final double gap) {
        if (this.pen == null) {
            this.pen = new PDFPen();
        }
        this.pen.dashGap = gap;
    }
    
    void writeTextAt(final String text, final PDFFont pdfFont, final double x, final double y) throws IOException, PDFException, InsufficientPermissionsException {
        final PDFRect rect = new PDFRect(0.0, y, CoreUtils.convertFromPoints(this.measurementUnit, this.pageWidth), CoreUtils.convertFromPoints(this.measurementUnit, this.pageHeight - CoreUtils.convertToPoints(this.measurementUnit, y)));
        PDFRect pdfRect = this.updatePageSettings(rect);
        if (pdfRect == null) {
            return;
        }
        final CellTextOptions textFormat = (CellTextOptions)this.getTextFormat().clone();
        textFormat.setFirstLinePosition(x);
        this.writeText(text, pdfRect, pdfFont, textFormat, this.measurementUnit, true);
    }
    
    void drawImageInRect(PDFImage image, PDFRect rect) throws IOException, PDFException, InsufficientPermissionsException {
        if (image == null) {
            throw new PDFException(ExceptionMessages.getString(FileInfo.decodeString("")));
        }
        if (rect == null) {
            throw new PDFException(ExceptionMessages.getString(OCRSettings.decodeString("")));
        }
        rect = this.updatePageSettings(rect);
        if (rect == null) {
            return;
        }
        image.store();
        this.drawImage(image, rect, null, this.measurementUnit);
        image.reStore();
    }
    
    void setPen(final PDFPen pen) {
        if (pen != null) {
            this.pen = pen;
        }
    }
    
    void drawImageData(final String path, final double x, final double y) throws IOException, PDFException, InsufficientPermissionsException {
        if (path == null || path.equals("")) {
            throw new PDFException(ExceptionMessages.getString(FileInfo.decodeString("")));
        }
        final PDFImage image = PDFImage.create(path);
        final PDFRect rect = this.updatePageSettings(new PDFRect(x, y, CoreUtils.convertFromPoints(this.measurementUnit, image.width()), CoreUtils.convertFromPoints(this.measurementUnit, image.height())));
        if (rect == null) {
            return;
        }
        this.drawImage(image, rect, null, this.measurementUnit);
    }
    
    void setBrush(final PDFBrush brush) {
        if (brush != null) {
            this.brush = brush;
        }
    }

	HashMap resourceMap = new HashMap();
	int pageNumber;

	static final int ALIGN_LEFT2 = 0x0001;

	synchronized void drawRect(PDFRect rect, boolean clip, 
			PDFPen pen, PDFBrush brush) throws IOException, PDFException, InsufficientPermissionsException {
		boolean isFilled = brush != null;
		boolean isStroked = pen != null;
		if (clip) {
			PDFRect boundsRect = updatePageSettings(rect);
			if (boundsRect == null) return;
			double x = CoreUtils.convertToPoints(measurementUnit, boundsRect.x)+negOffsetX;
			double y = CoreUtils.convertToPoints(measurementUnit, boundsRect.y);
			double w = CoreUtils.convertToPoints(measurementUnit, boundsRect.width);
			double h = CoreUtils.convertToPoints(measurementUnit, boundsRect.height);
			y = pageHeight - y - h+negOffsetY; 

			PDFByteOutputStream tempStream = contentStream;
			contentStream = new PDFByteOutputStream();
			StringBuffer sb = new StringBuffer();
			appendOperator(sb);
			sb.append(PDFWriter.format(x) + ' '
					+ PDFWriter.format(y) + ' '
					+ PDFWriter.format(w) + ' '
					+ PDFWriter.format(h)
					+ OCRSettings.decodeString(""));
			PDFPen tempPen = this.pen;
			this.pen = pen;
			PDFBrush tempBrush = this.brush;
			this.brush = brush;
			this.fillRect(rect.x, rect.y, rect.width, rect.height, isFilled, isStroked);
			this.pen = tempPen;
			this.brush = tempBrush;

			appendTerminator(sb);
			contentStream.write(sb.toString().getBytes());
			if (contentList == null) contentList = new ArrayList();
			ByteBuffer buffer = ByteBuffer.wrap(contentStream.getBuffer());
			buffer.limit(contentStream.size());
			buffer = buffer.slice();
			contentList.add(contentList.size(), new PDFStream(new PDFDict(new HashMap()), buffer));
			contentStream = tempStream;
		} else {
			PDFByteOutputStream tempStream = contentStream;
			contentStream = new PDFByteOutputStream();
			PDFPen tempPen = this.pen;
			this.pen = pen;
			PDFBrush tempBrush = this.brush;
			this.brush = brush;
			this.fillRect(rect.x, rect.y, rect.width, rect.height, isFilled, isStroked);
			this.pen = tempPen;
			this.brush = tempBrush;
			if (contentList == null) contentList = new ArrayList();
			ByteBuffer buffer = ByteBuffer.wrap(contentStream.getBuffer());
			buffer.limit(contentStream.size());
			buffer = buffer.slice();
			contentList.add(contentList.size(), new PDFStream(new PDFDict(new HashMap()), buffer));
			contentStream = tempStream;
		}
	}

	void writeTextAt(String text, PDFFont useFont, PDFPoint point, double rotation2) throws IOException, 
	PDFException, InsufficientPermissionsException {
		if (useFont == null) return;
		double width = useFont.getWidth(text, 
				MeasurementUnit.POINTS);
		double height = useFont.getHeight();
		PDFRect rect = new PDFRect(point.x, point.y, 
				CoreUtils.convertFromPoints(measurementUnit, width), 
				CoreUtils.convertFromPoints(measurementUnit, height));
		rect = updatePageSettings(rect);
		if (rect == null) return;
		CellTextOptions format = (CellTextOptions)getTextFormat().clone(); 
		format.setRotation(rotation2);
		this.writeText(text, rect, useFont, format, measurementUnit, true);
	}

	void drawImageFile(String fileName, int width, boolean keepAspectRatio, 
			double yOffset, boolean keepImageSizeInMeasurementUnit) throws IOException, 
	PDFException, InsufficientPermissionsException {
		PDFImage placeHolder = PDFImage.create(fileName);
		drawImageAligned(placeHolder, width, keepAspectRatio, yOffset, keepImageSizeInMeasurementUnit);	
	}

	void writeWrappedText(String text, double lineWidth, double y, int format, 
			boolean wrap) throws IOException, PDFException, InsufficientPermissionsException {
		PDFRect rect = new PDFRect(0, y, 
				CoreUtils.convertFromPoints(this.measurementUnit, pageWidth), 
				CoreUtils.convertFromPoints(this.measurementUnit, 
						pageHeight -CoreUtils.convertToPoints(this.measurementUnit, y)));
		rect = updatePageSettings(rect);
		if (rect == null) return;
		CellTextOptions textFormat = (CellTextOptions)getTextFormat().clone();
		textFormat.setWrap(wrap);
		textFormat.setFirstLinePosition(lineWidth);
		textFormat.setAlignment(format);
		PDFFont tempFont = this.font;
		if (tempFont == null) {
			font = PDFFont.create("", 10, 0);
			tempFont = font;
		}
		writeText(text, rect, tempFont , textFormat, measurementUnit, true);
	}

	synchronized void drawImageSimple(PDFImage image, int width, 
			boolean keepAspectRatio) throws IOException, PDFException, InsufficientPermissionsException {
		placeImage2(image, width, keepAspectRatio, true, true);
	}

	synchronized void drawPolyline(double[] x, double[] y, int noOfPoints,
			boolean isFilled, boolean isStroked) throws IOException, PDFException, 
	InsufficientPermissionsException {

		if (destineDoc != null)
			try {
				destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
			} catch(DocumentStudioException dse) {
				throw new InsufficientPermissionsException(ExceptionMessages.getString(
						FileInfo.decodeString("")) + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), dse);
			}
		if(noOfPoints > x.length || noOfPoints > y.length)
			throw new PDFException(ExceptionMessages.getString(OCRSettings.decodeString("")));
		PDFPoint point;
		for(int i = 0; i < noOfPoints; i++) {
			point = updatePageSettings(new PDFPoint(x[i], y[i]));
			x[i] = CoreUtils.convertToPoints(
					measurementUnit, point.x)+negOffsetX;
			y[i] = CoreUtils.convertToPoints(
					measurementUnit, point.y);
		}
		StringBuffer sb = new StringBuffer();
		appendOperator(sb);
		sb.append(setPenBrush(isFilled, isStroked));
		if(brush == null) brush = new PDFBrush();
		if(prevBrush != brush && isFilled && brush.brushPattern != 7)
			setPattern();
		if (brush.brushPattern != 0 && isFilled) {
			sb.append(setFillPattern());
			sb.append(PDFWriter.format(x[0]) + ' '
					+ PDFWriter.format(pageHeight-y[0]+negOffsetY));
			sb.append(FileInfo.decodeString(""));
			for(int i=1; i<noOfPoints; i++)
				sb.append(' ' + PDFWriter.format(x[i]) + ' '
						+ PDFWriter.format(pageHeight-y[i]+negOffsetY) +OCRSettings.decodeString(""));
			sb.append(FileInfo.decodeString(""));
			isFilled = false;
		}
		sb.append(PDFWriter.format(x[0]) + ' '
				+ PDFWriter.format(pageHeight-y[0]));
		sb.append(OCRSettings.decodeString(""));
		for(int i=1; i<noOfPoints; i++)
			sb.append(' ' + PDFWriter.format(x[i]) + ' '
					+ PDFWriter.format(pageHeight-y[i]) + FileInfo.decodeString(""));

		currentX = x[noOfPoints-1]; currentY = y[noOfPoints-1]; // set the current point to end
		if (isFilled && !isStroked) sb.append(OCRSettings.decodeString(""));
		else if(!isFilled && isStroked) sb.append(FileInfo.decodeString(""));
		else if(isFilled && isStroked) sb.append(OCRSettings.decodeString(""));
		appendTerminator(sb);
		if (contentStream == null) contentStream = new PDFByteOutputStream();
		contentStream.write(sb.toString().getBytes());
	}

	protected void read(PDFStdDocument doc) throws IOException, PDFException {
		if (originDoc == null) {
			originDoc = doc;
			pageNumber = 2;
		}
		destineDoc = doc;
		Object key;
		String strValue = null;
		PDFObject value;
		Map map = dict.getMap();
		map.remove(PARENT);
		Iterator iter = null;
		int val0 = -1;
		double[] mediaRect = null;
		double[] cropRect = null;
		inheritDictEntries();
		iter = map.keySet().iterator();
		while (iter.hasNext()) {
			key = (PDFObject) iter.next();
			value = originDoc.reader.resolveReference((PDFObject) map.get(key));
			if (value instanceof PDFNull) continue; // key present but with NULL as value ignore entry else may raise NullPointerException
			strValue = ((PDFName) key).getString();
			val0 = PdfNameCodes.codeOf(strValue);
			switch (val0) {
			case 1:
				PDFArray mediaArray = (PDFArray) value;
				this.mediaBox = (PDFArray) mediaArray.clone(); 
				mediaRect = readRegionBox((PDFArray) value);
				resourceMap.put(key, value);
				break;
			case 2:
				PDFArray cropArray = (PDFArray) value;
				cropBox = (PDFArray)cropArray.clone();
				cropRect = readRegionBox((PDFArray) value);
				resourceMap.put(key, value);
				break;
			case 3:
				rResources = (HashMap)((PDFDict) value).getMap();
				if (rResources != null) {
					PDFObject val1 = (PDFObject) rResources.get(new PDFName(""));
					if (val1 != null) {
						val1 = originDoc.reader.resolveReference(val1);
						PDFDict dict1 = (PDFDict) val1;
						if (dict1 != null) {
							rGraphicStates = (HashMap) dict1.getMap();
						}
					}
					Iterator it = rResources.keySet().iterator();
					rResourcesForRedaction = new HashMap();
					while (it.hasNext()) {
						Object next = it.next();
						Object val = rResources.get(next);
						rResourcesForRedaction.put(((PDFObject)next).clone(), ((PDFObject)val).clone());
					}
				}
				break;
			case 4:
				try {
					this.rotation = (int)((PDFNumber)value).getVal();
				} catch(ClassCastException cce) { this.rotation = 0;}
				rotation = (360 + rotation) %360;  //converting negative rotation to positive
				dict.setValue(new PDFName(""), new PDFInteger(rotation));
				break;
			case 5:
				rAnnotList = (ArrayList)((PDFArray) value).getList();
				break;
			default:
				if(!fontMap.containsKey(strValue)) {
					resourceMap.put(key, value);
				}
				break;
			}
		}
		if(mediaRect == null) {
			mediaRect = new double[4];
			mediaRect[0] = 0.0;
			mediaRect[1] =0.0;
			mediaRect[2] = 612.0;
			mediaRect[3] = 792.0;
		}
		if(cropRect == null) { cropRect = mediaRect; }
		Rectangle2D.Double mediaBoxRect = new Rectangle2D.Double(mediaRect[0],
				mediaRect[1], mediaRect[2]-mediaRect[0],
				mediaRect[3]-mediaRect[1]);
		Rectangle2D.Double cropBoxRect = new Rectangle2D.Double(cropRect[0],
				cropRect[1], cropRect[2]-cropRect[0],
				cropRect[3]-cropRect[1]);				
		Rectangle2D.Double visibleRect = 
			(Rectangle2D.Double)mediaBoxRect.createIntersection(cropBoxRect); // new visible rect created from intersection
		cropRect[0] = visibleRect.getX();
		cropRect[1] = visibleRect.getY();
		cropRect[2] = visibleRect.getX() + visibleRect.width;
		cropRect[3] = visibleRect.getY() + visibleRect.height;
		pageWidth = visibleRect.width;
		pageHeight = visibleRect.height;
		readPageHeight = pageHeight;
		//calculate the actual mediaBox and cropBox width and height and offsets
		//when the rect values are negative
		if(mediaRect != null && cropRect != null) {
			//if the arrays for mediaBox and cropBox match
			//set page size to mediaBox values, and the cropBox to it too
			if(isArraysEqual(mediaRect, cropRect)) {
				pageWidth = Math.abs(mediaRect[2]-mediaRect[0]);
				pageHeight = Math.abs(mediaRect[3]-mediaRect[1]);
				readPageHeight = pageHeight;
				cropBoxWidth = pageWidth;
				cropBoxHeight = pageHeight;
				negOffsetX = Math.min(mediaRect[0],mediaRect[2]);
				negOffsetY = Math.min(mediaRect[1],mediaRect[3]);
			}
			else {
				negOffsetX = Math.min(mediaRect[0],mediaRect[2]);
				negOffsetY = Math.min(mediaRect[1],mediaRect[3]);
				if(negOffsetX == 0 || negOffsetY == 0) {
					pageCropLeft = cropRect[0];
					pageCropRight = mediaRect[2] - cropRect[2];
					pageCropBottom = cropRect[1];
					pageCropTop = mediaRect[3] - cropRect[3];
				}
				pageWidth = Math.abs(mediaRect[2]-mediaRect[0]);
				pageHeight = Math.abs(mediaRect[3]-mediaRect[1]);
				readPageHeight = pageHeight;
				cropBoxWidth = Math.abs(cropRect[2]-cropRect[0]);
				cropBoxHeight = Math.abs(cropRect[3]-cropRect[1]);
			}
		} else if(cropRect != null && mediaRect == null) {
			pageWidth = cropRect[2]-cropRect[0];
			pageHeight = cropRect[3]-cropRect[1];
			readPageHeight = pageHeight;
			cropBoxWidth = Math.abs(cropRect[2]-cropRect[0]);
			cropBoxHeight = Math.abs(cropRect[3]-cropRect[1]);
		} else {
			pageWidth = 612.0;
			pageHeight = 792.0;
			readPageHeight = pageHeight;
			cropBoxWidth = Math.abs(612.0);
			cropBoxHeight = Math.abs(792.0);
		}
		this.rContentList = doc.readPageStream(this);
		//adjusting in case the rotation is 90 or 270 
		//adjusting the rotation of height and width
		if(this.rotation != 0 && rotation%180 != 0) {
			double tempVal = pageWidth;
			pageWidth = pageHeight;
			pageHeight = tempVal;
			readPageHeight = pageHeight;
			//making the cropBoxWidth and height proper too
			tempVal = cropBoxWidth;
			cropBoxWidth = cropBoxHeight;
			cropBoxHeight = tempVal;
		}
		//rotating the crop margins along with the page
		switch(rotation) {
		//making the change for 90 degree rotation for pageCropRect
		case 90:
			double temp = pageCropTop;
			pageCropTop = pageCropLeft;
			pageCropLeft = pageCropBottom;
			pageCropBottom = pageCropRight;
			pageCropRight = temp;
			break;
			//making the change for 180 degree for pagecropRect
		case 180:
			temp = pageCropLeft;
			pageCropLeft = pageCropRight;
			pageCropRight = temp;
			temp = pageCropBottom;
			pageCropBottom = pageCropTop;
			pageCropTop = temp;
			break;
			//making the change for 270 degree for pagecropRect
		case 270:
			temp = pageCropTop;
			pageCropTop = pageCropRight;
			pageCropRight = pageCropBottom;
			pageCropBottom = pageCropLeft;
			pageCropLeft = temp;
			break;
		default:
			break;
		}
	}

	void drawRotatedImage(PDFImage image, PDFRect rect, double angle) throws IOException, 
	PDFException, InsufficientPermissionsException {
		if(image == null) {
			throw new PDFException(ExceptionMessages.getString(FileInfo.decodeString("")));

		}
		if(rect == null) {
			throw new PDFException(ExceptionMessages.getString(OCRSettings.decodeString("")));
		}
		image.store();
		image.setRotation(angle);
		rect = updatePageSettings(rect);
		if (rect == null) return;
		drawImage(image, rect, null, measurementUnit);

		image.reStore();
	}

	void setCropRight(double cropRight, MeasurementUnit unit) 
	throws PDFException, InsufficientPermissionsException, IOException {
		pageCropRight = CoreUtils.convertToPoints(unit, cropRight);
		List newCropRect = getCropBox();
		dict.getMap().put(new PDFName(""), new PDFArray(newCropRect));
		updateCropBox();
	}

	private void appendOperator(StringBuffer sb) {
		sb.append(FileInfo.decodeString(""));
	}

	void writeTextAtCursor(String text, PDFFont useFont) throws IOException,
	PDFException, InsufficientPermissionsException {
		PDFRect rect = new PDFRect(0, cursorPosY, 
				CoreUtils.convertFromPoints(this.measurementUnit, pageWidth), 
				CoreUtils.convertFromPoints(this.measurementUnit, 
						pageHeight -CoreUtils.convertToPoints(this.measurementUnit, cursorPosY)));
		rect = updatePageSettings(rect);
		if (rect == null) return;
		CellTextOptions format = (CellTextOptions)getTextFormat().clone(); 
		format.setFirstLinePosition(
				CoreUtils.convertFromPoints(this.measurementUnit, cursorPosX));
		moveCursor = true;
		writeText(text, rect, useFont, format, this.measurementUnit, true);
		moveCursor = false;	
	}

	protected synchronized void writeText(String text, PDFFont useFont, PDFRect rect, double rotation,
			boolean wrap, boolean flipPage) throws IOException, PDFException, InsufficientPermissionsException {
		if (useFont == null) return;
		double width = useFont.getWidth(text, 
				MeasurementUnit.POINTS);
		double height = useFont.getHeight();
		PDFRect newRect = new PDFRect(rect.x, rect.y, 
				CoreUtils.convertFromPoints(measurementUnit, width), 
				CoreUtils.convertFromPoints(measurementUnit, height));
		newRect = updatePageSettings(newRect);
		if (newRect == null) return;
		CellTextOptions format = (CellTextOptions)getTextFormat().clone(); 
		format.setRotation(rotation);
		this.writeText(text, newRect, useFont, format, measurementUnit, true, rect, wrap, flipPage);
	}

	void writeAlignedText(String text, PDFRect rect, int format) throws IOException,
	PDFException, InsufficientPermissionsException {
		rect = updatePageSettings(rect);
		if (rect == null) return;
		CellTextOptions textFormat = (CellTextOptions)getTextFormat().clone();
		textFormat.setAlignment(format);
		PDFFont tempFont = this.font;
		if (tempFont == null) {
			font = PDFFont.create("", 10, 0);
			tempFont = font;
		}
		writeText(text, rect, tempFont , textFormat, measurementUnit, true);
	}

	void drawRotatedImageFile(String fileName, PDFRect rect, double angle) throws IOException, 
	PDFException, InsufficientPermissionsException {
		if(fileName == null || fileName.equals("")) {
			throw new PDFException(ExceptionMessages.getString(OCRSettings.decodeString("")));
		}
		if(rect == null) {
			throw new PDFException(ExceptionMessages.getString(FileInfo.decodeString("")));
		}
		PDFImage image = PDFImage.create(fileName);
		image.setRotation(angle);
		rect = updatePageSettings(rect);
		if (rect == null) return;
		drawImage(image, rect, null, measurementUnit);
	}
    private PDFStream contentRefStream;
    final static boolean ALLOW_OVERFLOW = false;

    protected synchronized void set(PDFStdDocument doc) throws IOException, PDFException, InsufficientPermissionsException {
        if (deleted)
            return;

        if (originDoc == null) {
            originDoc = doc;
        }
        if (pageNumber == 2 && !isPageRead) { // load the original page content once
            read(originDoc);
            isPageRead = true;
        }

        if (writeTextParamList != null) {
            hasWriteTextParams = true;
            for (int i = 0; i < writeTextParamList.size(); i++) {
                PDFPen pen2 = pen;
                PDFBrush brush2 = brush;
                Object[] params = (Object[]) writeTextParamList.get(i);
                String text = (String) params[0];
                PDFRect TextBorder2 = (PDFRect) params[1];
                PDFFont font2 = (PDFFont) params[2];
                CellTextOptions format2 = (CellTextOptions) params[3];
                MeasurementUnit mu2 = (MeasurementUnit) params[4];
                PDFPen pen3 = (PDFPen) params[5];
                PDFBrush brush3 = (PDFBrush) params[6];
                pen = pen3;
                brush = brush3;
                if (PlaceholderExpander.containsMarkup(text)) {
                    CellTextOptions contextTextfmt = (CellTextOptions) format2.clone();
                    PDFRect textbox = (PDFRect) TextBorder2.clone();
                    List breakedTextLines = PlaceholderExpander.parseFormattedText(text);
                    double linePosition = 0;
                    double firstLineWidth = contextTextfmt.getFirstLinePosition();
                    int yTextborderConst = 0;
                    for (int ii = 0; ii < breakedTextLines.size(); ii++) {
                        Object[] textAndItsProperties = (Object[]) breakedTextLines.get(ii);
                        String textb4operation = (String) textAndItsProperties[0];
                        PDFFont font3;
                        if (textAndItsProperties[1] == null) {
                            font3 = font2;
                            textbox.y = textbox.y + (yTextborderConst * font3.getSize());
                            textbox.height = textbox.height - (yTextborderConst * font3.getSize());
                        } else {
                            font3 = (PDFFont) textAndItsProperties[1];
                            textbox.y = textbox.y + (yTextborderConst * font3.getSize());
                            textbox.height = textbox.height - (yTextborderConst * font3.getSize());
                        }
                        if (PlaceholderExpander.containsPlaceholder(textb4operation)) {
                            textb4operation = PlaceholderExpander.expandPlaceholders(textb4operation, doc, cph);
                        }
                        isDirty = true;
                        writeText(textb4operation, textbox, font3, contextTextfmt, mu2, false);
                        if (annotsWritten) {
                            linePosition = accumulatedWidth + font3.getWidth(textb4operation, MeasurementUnit.POINTS, false);
                        } else {
                            linePosition = accumulatedWidth + font3.getWidth(textb4operation, MeasurementUnit.POINTS, false) + firstLineWidth;
                        }
                        annotsWritten = false;
                        accumulatedWidth = 0.0;
                        yTextborderConst = (int) (linePosition / CoreUtils.convertToPoints(mu2, textbox.width()));
                        double remainingwidth = CoreUtils.convertToPoints(mu2, textbox.width());
                        firstLineWidth = linePosition % remainingwidth;
                        contextTextfmt = (CellTextOptions) contextTextfmt.clone();
                        contextTextfmt.setFirstLinePosition(firstLineWidth);
                        pen = pen2;
                        brush = brush2;

                    }
                } else {
                    text = PlaceholderExpander.expandPlaceholders(text, doc, cph);
                    writeText(text, TextBorder2, font2, format2, mu2, false);
                    pen = pen2;
                    brush = brush2;
                }

            }
        }

        if (textParamList != null) {
            for (int i = 0; i < textParamList.size(); i++) {
                Object[] params = (Object[]) textParamList.get(i);
                String text = String.valueOf(params[0]);
                PDFFont font2 = (PDFFont) params[1];
                PDFRect bounds = (PDFRect) params[2];
                int hAlign = ((Integer) params[3]);
                int linePosition = (Integer) params[4];
                int align = -1;
                if (params[5] != null)
                    align = ((Integer) params[5]);
                double lineSpacing = (Double) params[6];
                boolean isPageTemplate = (Boolean) params[7];
                boolean isUnderlay = (Boolean) params[8];
                PDFPen pen2 = (PDFPen) params[9];
                PDFBrush brush2 = (PDFBrush) params[10];
                String type = String.valueOf(params[11]);

                PDFPen pen3 = pen;
                PDFBrush brush3 = brush;
                CellTextOptions format = new CellTextOptions();
                format.setAlignment(hAlign);
                format.setLineSpacing(lineSpacing);
                format.setFirstLinePosition(linePosition);

                PDFByteOutputStream contentStreamTemp2 = contentStream;
                contentStream = new PDFByteOutputStream();

                pen = pen2;
                brush = brush2;
                if (PlaceholderExpander.containsMarkup(text)) {
                    PDFRect textbox = (PDFRect) bounds.clone();
                    CellTextOptions contextTextfmt = (CellTextOptions) format.clone();
                    PDFFont font4 = (PDFFont) font2.clone();
                    List breakedTextLines = PlaceholderExpander.parseFormattedText(text);
                    for (int ii = 0; ii < breakedTextLines.size(); ii++) {
                        Object[] textAndItsProperties = (Object[]) breakedTextLines.get(ii);
                        String textb4operation = (String) textAndItsProperties[0];
                        PDFFont font3;
                        if (textAndItsProperties[1] == null) {
                            font3 = (PDFFont) font4.clone();
                        } else {
                            font3 = (PDFFont) textAndItsProperties[1];
                        }

                        if (PlaceholderExpander.containsPlaceholder(textb4operation)) {
                            textb4operation = PlaceholderExpander.expandPlaceholders(textb4operation, doc, cph);

                        }
                        if (align != -1) {
                            // low nibble holds the horizontal, next nibble the vertical alignment
                            int hAlignz = align & 0x000F;
                            int vAlignz = align & 0x00F0;
                            double width;
                            double height;
                            if (bounds == null) {
                                width = font3.getWidth(textb4operation, MeasurementUnit.POINTS);
                                height = font3.getHeight();
                                bounds = computeAlignedRect(hAlignz, vAlignz, width, height, true);
                                textbox = (PDFRect) bounds.clone();
                            } else {
                                width = bounds.width();
                                height = bounds.height();
                            }
                            if (type.equalsIgnoreCase(OutParameters.decodeString(""))) {
                                textbox = computeAlignedRect(hAlignz, vAlignz, width, height, isPageTemplate);
                            } else if (type.equalsIgnoreCase(OLESSRootPackagePart.decodeString(""))) {
                                textbox = computeAlignedRect(hAlignz, vAlignz, width, height);
                            } else if (type.equalsIgnoreCase(OutParameters.decodeString(""))) {
                                textbox = computeMarginAlignedRect(hAlignz, vAlignz, width, height);
                            }
                        }

                        writeText(textb4operation, textbox, font4, contextTextfmt, measurementUnit, false);
                        double linePositionTemp = font3.getWidth(textb4operation, MeasurementUnit.POINTS, false) + contextTextfmt.getFirstLinePosition();
                        int yTextborderConst = (int) (linePositionTemp / CoreUtils.convertToPoints(measurementUnit, textbox.width()));
                        double remainingwidth = CoreUtils.convertToPoints(measurementUnit, textbox.width());
                        linePositionTemp = linePositionTemp % remainingwidth;
                        textbox.y = textbox.y + (yTextborderConst * font3.getSize());
                        textbox.height = textbox.height - (yTextborderConst * font3.getSize());
                        contextTextfmt.setFirstLinePosition(linePositionTemp);
                        pen = pen3;
                        brush = brush3;
                    }
                }//end of if
                else {
                    text = PlaceholderExpander.expandPlaceholders(text, doc, cph);
                    if (align != -1) {
                        int vAlignz = align & 0x00F0;
                        int hAlignz = align & 0x000F;
                        double width;
                        double height;
                        if (bounds == null) {
                            width = font2.getWidth(text, MeasurementUnit.POINTS);
                            height = font2.getHeight();
                            if (width > pageWidth) {
                                double dim = width / pageWidth;
                                width = pageWidth;
                                height = height + (dim * font2.getHeight());
                                format.setWrap(true);
                            }
                            bounds = computeAlignedRect(hAlignz, vAlignz, width, height, true);
                        } else {
                            width = bounds.width();
                            height = bounds.height();
                        }
                        if (type.equalsIgnoreCase(OLESSRootPackagePart.decodeString(""))) {
                            bounds = computeAlignedRect(hAlignz, vAlignz, width, height, isPageTemplate);
                        } else if (type.equalsIgnoreCase(OutParameters.decodeString(""))) {
                            bounds = computeAlignedRect(hAlignz, vAlignz, width, height);
                        } else if (type.equalsIgnoreCase(OLESSRootPackagePart.decodeString(""))) {
                            bounds = computeMarginAlignedRect(hAlignz, vAlignz, width, height);
                        }

                    }
                    writeText(text, bounds, font2, format, measurementUnit, false);
                    pen = pen3;
                    brush = brush3;
                }

                if (contentList == null) {
                    contentList = new ArrayList();
                }
                ByteBuffer buf = (ByteBuffer) ByteBuffer.wrap(contentStream.getBuffer()).limit(contentStream.size());
                buf = buf.slice();
                contentList.add(isUnderlay ? 0 : contentList.size(), new PDFStream(new PDFDict(new HashMap()), buf));
                contentStream = contentStreamTemp2;

            }
        }

        if (rAnnotList != null) {
            int count = rAnnotList.size();
            for (int i = 0; i < count; i++) {
                PDFObject annotObj = (PDFObject) rAnnotList.get(i);
                doc.updateIndirectRefs(originDoc, annotObj, true);
            }
        }
        if (rotation != 0) {
            StringBuffer stringBuf = new StringBuffer();
            pageRotationStartStream = new PDFByteOutputStream();
            pageRotationEndStream = new PDFByteOutputStream();
            int goodRotation = rotation % 360;
            AffineTransform transform = new AffineTransform(1f, 0f, 0f, 1f, 0f, 0f);

            if ((goodRotation % 270) == 0) {
                transform.rotate((Math.toRadians(goodRotation)), (pageWidth / 2) + negOffsetX, (pageWidth / 2) + negOffsetY);
            } else if ((goodRotation % 180) == 0) {
                transform.rotate((Math.toRadians(goodRotation)), (pageWidth / 2) + negOffsetX, (pageHeight / 2) + negOffsetY);
            } else {
                transform.rotate((Math.toRadians(goodRotation)), (pageHeight / 2) + negOffsetX, (pageHeight / 2) + negOffsetY);
            }

            stringBuf.append(OutParameters.decodeString(""));
            double[] matArr = new double[6];
            transform.getMatrix(matArr);
            for (int j = 0; j < matArr.length; j++) {
                stringBuf.append((matArr[j]) + OLESSRootPackagePart.decodeString(""));
            }
            stringBuf.append(OutParameters.decodeString(""));
            pageRotationStartStream.write(stringBuf.toString().getBytes());
            pageRotationEndStream.write(OLESSRootPackagePart.decodeString("").getBytes());

        }
        // use underlayStreamCount
        if (contentStream != null) {
            if (contentList == null) {
                contentList = new ArrayList();
            }
            ByteBuffer buf = (ByteBuffer) ByteBuffer.wrap(contentStream.getBuffer()).limit(contentStream.size());
            buf = buf.slice();
            contentList.add(underlayStreamCount, new PDFStream(new PDFDict(new HashMap()), buf));
        }

        assignOpenActionObjects(doc);
        assignCloseActionObjects(doc);
        writeAnnotations2(doc);

        if (importedAnnotList != null) {
            assignImportedAnnotObjects(doc);
        }

        if (patternList != null) {
            for (int j = 0; j < patternList.size(); j++) {
                PDFStream stream = (PDFStream) patternList.get(j);
                stream.setObjectNumber(doc.objectRun++);
            }
        }

        if (actionDict != null) {
            actionDict.setObjectNumber(doc.objectRun++);
        }

        if (contentList != null) {
            Iterator itr = contentList.iterator();
            while (itr.hasNext()) {
                PDFStream stream = (PDFStream) itr.next();
                stream.setObjectNumber(doc.objectRun++);
            }
        }

        if (cmContents != null) {
            Iterator itr = cmContents.iterator();
            while (itr.hasNext()) {
                PDFStream stream = (PDFStream) itr.next();
                stream.setObjectNumber(doc.objectRun++);
            }
        }

        if (rContentList != null && contentList != null) {
            pendingStream = createEmptyStream(doc);
            formStream = createEmptyStream2(doc);
        }

        setTransparentObjs(doc);

        if (fontDict != null) {
            setFontDict(doc);
        }
        if (xObjDict != null) {
            setXObjDict(doc);
        }

        updateReferences(doc);
    }

    PDFPen getPen() {
        if (pen == null)
            pen = new PDFPen();
        return pen;
    }

    synchronized void setDashLength(double dashLength) {
        if (pen == null)
            pen = new PDFPen();
        pen.dashLength = dashLength;
    }

    protected synchronized void drawImage(PDFImage aPdfImage,
            PDFRect aPdfRect, PDFRect aPdfRect1,
            MeasurementUnit aMesu) throws IOException, PDFException,
            InsufficientPermissionsException {
        if (destineDoc != null) {
            try {
                destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
            } catch (DocumentStudioException dse) {
                throw new InsufficientPermissionsException(
                        ExceptionMessages.getString(OCRSettings.decodeString("")) +
                                ExceptionMessages.getString(
                                        Operation.MODIFY_CONTENTS.toString()),
                        dse);
            }
        }
        if (aPdfImage == null) {
            throw new PDFException(
                    ExceptionMessages.getString(FileInfo.decodeString("")));
        }

        if (xObjDict == null) {
            xObjDict = new PDFDict(new HashMap());
        }
        if (xObjIndRefDict == null) {
            xObjIndRefDict = new PDFDict(new HashMap());
        }
        if (contentStream == null) {
            contentStream = new PDFByteOutputStream();
        }

        Random aRandom = new Random();

        if(aPdfImage instanceof BmpImageReader && colorspace == 1) {
            PDFImage bmpImageClone = (PDFImage) aPdfImage.clone();
            bmpImageClone.setWidth(aPdfRect.width);
            bmpImageClone.setHeight(aPdfRect.height);

            double xPos = CoreUtils.convertToPoints(aMesu, aPdfRect.x);
            double yPos = CoreUtils.convertToPoints(aMesu, aPdfRect.y);
            yPos = pageHeight - yPos + negOffsetY;
            String name = null;
            xPos  += negOffsetX;
            bmpImageClone.streamDict.getMap().put(new PDFName(
                                                  "Width"),
                                                  new PDFInteger((int)bmpImageClone.width));
            bmpImageClone.streamDict.getMap().put(new PDFName(
                                                  "Height"),
                                                  new PDFInteger((int)bmpImageClone.height));
            bmpImageClone.streamDict.getMap().put(new PDFName(
                                                  "BitsPerComponent"),
                                                  new PDFInteger(bmpImageClone.bitsPerComp));


            if(((BmpImageReader)bmpImageClone).cmykBuffer == null) {
                ((BmpImageReader)bmpImageClone).createStreamBufferForCMYK(
                        ((BmpImageReader)bmpImageClone).imageStream);
                bmpImageClone.streamBuffer = ((BmpImageReader)bmpImageClone).cmykBuffer;
            } else {
                bmpImageClone.streamBuffer =
                ((BmpImageReader)bmpImageClone).cmykBuffer;
            }
            bmpImageClone.colorSpace = PDFImage.CS_DEVICE_CMYK;
            bmpImageClone.streamDict.getMap().put(
                           new PDFName("ColorSpace"),
                           bmpImageClone.colorSpace);

            bmpImageClone.streamBuffer.position(0);

            PDFInteger pdfInt = new PDFInteger(bmpImageClone.hashCode());
            PDFImage existingImage = xObjDict.getValueAsImage(pdfInt);

            if (existingImage == null) {
                name = OCRSettings.decodeString("") + Integer.toString(imageCount++) +
                        FileInfo.decodeString("") + aRandom.nextInt(999999);
                // Append numeric suffixes until hasXObject accepts the name.
                if (rResources != null) {
                    int i = 0;
                    while (!hasXObject(name)) {
                        name = name + (95 + i);
                        i++;
                    }
                }

                xObjDict.getMap().put(pdfInt, bmpImageClone);
                xObjIndRefDict.getMap().put(pdfInt, new PDFName(name));
            } else {
                name = ((PDFName) xObjIndRefDict.getValue(pdfInt)).getString();
            }

            StringBuffer buffer = new StringBuffer();

            buffer.append(OCRSettings.decodeString(""));

            if (pen == null) {
                pen = new PDFPen();
            }
            if (brush == null) {
                brush = new PDFBrush();
            }
            if (pen.strokeColor.getAlpha() < 255.
                    || brush.fillColor.getAlpha() < 255.) {
                buffer.append(' ').append(findOrAddTransparency(
                        pen.strokeColor.getAlpha(), brush.fillColor.getAlpha()))
                        .append(' ').append("").append(' ');
            }

            if (aPdfRect1 != null) {
                aPdfRect1.x = CoreUtils.convertToPoints(aMesu, aPdfRect1.x);
                aPdfRect1.y = CoreUtils.convertToPoints(aMesu, aPdfRect1.y);
                aPdfRect1.y = pageHeight - aPdfRect1.y;
                aPdfRect1.x += negOffsetX;
                aPdfRect1.y += negOffsetY;
                aPdfRect1.height = CoreUtils.convertToPoints(aMesu, aPdfRect1.height);
                aPdfRect1.width = CoreUtils.convertToPoints(aMesu, aPdfRect1.width);
                aPdfRect1.y -= aPdfRect1.height;
                buffer.append(PDFWriter.formatNumber(aPdfRect1.x))
                        .append(' ')
                        .append(PDFWriter.formatNumber(aPdfRect1.y))
                        .append(' ')
                        .append(PDFWriter.formatNumber(aPdfRect1.width))
                        .append(' ')
                        .append(PDFWriter.formatNumber(aPdfRect1.height))
                        .append(' ')
                        .append("")
                        .append(' ')
                        .append("")
                        .append(' ')
                        .append("")
                        .append(' ');
            }

            double scaledHeight = bmpImageClone.scaledHeight <= 0 ? bmpImageClone.height
                    : CoreUtils.convertToPoints(aMesu, bmpImageClone.scaledHeight);

            AffineTransform imageTransform = new AffineTransform(
                                                     new float[]{1, 0, 0, 1, 0, 0});
            imageTransform.translate(xPos, (yPos - scaledHeight));


            if (bmpImageClone.isRotated) {
                bmpImageClone.rotation = bmpImageClone.rotation % 360;
                if (bmpImageClone.rotation < 0) {
                    bmpImageClone.rotation += 360;
                }
                if (bmpImageClone.rotation != 0) {
                    PDFPoint anchorPoint = computeAnchor(bmpImageClone.getWidth(),
                                                         bmpImageClone.getHeight(),
                                                         bmpImageClone.getPositionOfRotation(),
                                                         aMesu);
                    double rMinX = anchorPoint.getX();
                    double rMinY = anchorPoint.getY();
                    imageTransform.rotate(Math.toRadians(bmpImageClone.rotation), rMinX, rMinY);
                }
            }

            float scalingWidth = bmpImageClone.scaledWidth <= 0 ? (float) bmpImageClone.width :
                    (float) CoreUtils.convertToPoints(aMesu, bmpImageClone.scaledWidth);
            float scalingHeight = bmpImageClone.scaledHeight <= 0 ? (float) bmpImageClone.height :
                    (float) CoreUtils.convertToPoints(aMesu, bmpImageClone.scaledHeight);
            imageTransform.scale(scalingWidth, scalingHeight);


            double[] transformationMatrix = new double[6];

            imageTransform.getMatrix(transformationMatrix);

            for (int i = 0; i < transformationMatrix.length; i++) {
                buffer.append(PDFWriter.formatNumber(transformationMatrix[i]) + FileInfo.decodeString(""));
            }

            buffer.append(OCRSettings.decodeString(""));

            buffer.append('/').append(name).append(' ').append("")
                    .append(' ');

            buffer.append(FileInfo.decodeString(""));
            contentStream.write(buffer.toString().getBytes());
        } else {
            aPdfImage.setWidth(aPdfRect.width);
            aPdfImage.setHeight(aPdfRect.height);

            double xPos = CoreUtils.convertToPoints(aMesu, aPdfRect.x);
            double yPos = CoreUtils.convertToPoints(aMesu, aPdfRect.y);
            yPos = pageHeight - yPos + negOffsetY;
            String name = null;
            xPos  += negOffsetX;
            aPdfImage.streamDict.getMap().put(new PDFName(
                                                  "Width"),
                                                  new PDFInteger((int)aPdfImage.width));
            aPdfImage.streamDict.getMap().put(new PDFName(
                                                  "Height"),
                                                  new PDFInteger((int)aPdfImage.height));
            aPdfImage.streamDict.getMap().put(new PDFName(
                                                  "BitsPerComponent"),
                                                  new PDFInteger(aPdfImage.bitsPerComp));
            if((aPdfImage.bitsPerComp == 1)) {
                aPdfImage.streamDict.getMap().put(
                                               new PDFName("ColorSpace"),
                                               new PDFName("DeviceGray"));
            } else {
                aPdfImage.streamDict.getMap().put(
                                            new PDFName("ColorSpace"),
                                            aPdfImage.colorSpace);
            }
            if(aPdfImage.smask != null) {
                aPdfImage.streamDict.getMap().put(new PDFName(
                                                      OCRSettings.decodeString("")),
                                                  aPdfImage.smask);
            }
            if(aPdfImage.mask != null) {
                aPdfImage.streamDict.getMap().put(new PDFName(
                                                      FileInfo.decodeString("")),
                                                  aPdfImage.mask);
            }
            aPdfImage.streamBuffer.position(0);

            PDFInteger pdfInt = new PDFInteger(aPdfImage.hashCode());
            PDFImage existingImage = xObjDict.getValueAsImage(pdfInt);

            if (existingImage == null) {
                name = OCRSettings.decodeString("") + Integer.toString(imageCount++) +
                        FileInfo.decodeString("") + aRandom.nextInt(999999);
                // Append numeric suffixes until hasXObject accepts the name.
                if (rResources != null) {
                    int i = 0;
                    while (!hasXObject(name)) {
                        name = name + (95 + i);
                        i++;
                    }
                }

                xObjDict.getMap().put(pdfInt, aPdfImage);
                xObjIndRefDict.getMap().put(pdfInt, new PDFName(name));
            } else {
                name = ((PDFName) xObjIndRefDict.getValue(pdfInt)).getString();
            }

            StringBuffer buffer = new StringBuffer();

            buffer.append(OCRSettings.decodeString(""));

            if (pen == null) {
                pen = new PDFPen();
            }
            if (brush == null) {
                brush = new PDFBrush();
            }
            if (pen.strokeColor.getAlpha() < 255.
                    || brush.fillColor.getAlpha() < 255.) {
                buffer.append(' ').append(findOrAddTransparency(
                        pen.strokeColor.getAlpha(), brush.fillColor.getAlpha()))
                        .append(' ').append("").append(' ');
            }

            if (aPdfRect1 != null) {
                aPdfRect1.x = CoreUtils.convertToPoints(aMesu, aPdfRect1.x);
                aPdfRect1.y = CoreUtils.convertToPoints(aMesu, aPdfRect1.y);
                aPdfRect1.y = pageHeight - aPdfRect1.y;
                aPdfRect1.x += negOffsetX;
                aPdfRect1.y += negOffsetY;
                aPdfRect1.height = CoreUtils.convertToPoints(aMesu, aPdfRect1.height);
                aPdfRect1.width = CoreUtils.convertToPoints(aMesu, aPdfRect1.width);
                aPdfRect1.y -= aPdfRect1.height;
                buffer.append(PDFWriter.formatNumber(aPdfRect1.x))
                        .append(' ')
                        .append(PDFWriter.formatNumber(aPdfRect1.y))
                        .append(' ')
                        .append(PDFWriter.formatNumber(aPdfRect1.width))
                        .append(' ')
                        .append(PDFWriter.formatNumber(aPdfRect1.height))
                        .append(' ')
                        .append("")
                        .append(' ')
                        .append("")
                        .append(' ')
                        .append("")
                        .append(' ');
            }

            double scaledHeight = aPdfImage.scaledHeight <= 0 ? aPdfImage.height
                    : CoreUtils.convertToPoints(aMesu, aPdfImage.scaledHeight);

            AffineTransform imageTransform = new AffineTransform(
                                                      new float[]{1, 0, 0, 1, 0, 0});
            imageTransform.translate(xPos, (yPos - scaledHeight));

            if (aPdfImage.isRotated) {
                aPdfImage.rotation = aPdfImage.rotation % 360;
                if (aPdfImage.rotation < 0) {
                    aPdfImage.rotation += 360;
                }
                if (aPdfImage.rotation != 0) {
                    double width = CoreUtils.convertToPoints(aMesu, aPdfImage.getWidth());
                    double height = CoreUtils.convertToPoints(aMesu, aPdfImage.getHeight());
                    imageTransform.rotate(Math.toRadians(aPdfImage.rotation), (width/2), (height/2));
                }
            }

            float scalingWidth = aPdfImage.scaledWidth <= 0 ? (float) aPdfImage.width
                    : (float) CoreUtils.convertToPoints(aMesu, aPdfImage.scaledWidth);
            float scalingHeight = aPdfImage.scaledHeight <= 0 ? (float) aPdfImage.height
                    : (float) CoreUtils.convertToPoints(aMesu, aPdfImage.scaledHeight);
            imageTransform.scale(scalingWidth, scalingHeight);

            double[] transformationMatrix = new double[6];

            imageTransform.getMatrix(transformationMatrix);

            for (int i = 0; i < transformationMatrix.length; i++) {
                buffer.append(PDFWriter.formatNumber(transformationMatrix[i]) + FileInfo.decodeString(""));
            }

            buffer.append(OCRSettings.decodeString(""));

            buffer.append('/').append(name).append(' ').append("")
                    .append(' ');

            buffer.append(FileInfo.decodeString(""));
            contentStream.write(buffer.toString().getBytes());
        }
    }


    synchronized void saveAndResetMargins() {
        if (!autoEnabled) {
            return;
        }
        pagePrevLeftMargin = pageLeftMargin;
        pagePrevTopMargin = pageTopMargin;
        pagePrevRightMargin = pageRightMargin;
        pagePrevBottomMargin = pageBottomMargin;
        pagePrevHeaderHeight = pageHeaderHeight;
        pagePrevFooterHeight = pageFooterHeight;

        pageLeftMargin = 0;
        pageTopMargin = 0;
        pageRightMargin = 0;
        pageBottomMargin = 0;
        pageHeaderHeight = 0;
        pageFooterHeight = 0;

        autoEnabled = false;
    }

    static void registerFont(PDFStdDocument registeringDoc, Map fontIndRefDict,
                             PDFObject fontName, PDFFont aFont) throws IOException,
            PDFException {
        HashMap fontDictMap = new HashMap();
        fontDictMap.put(new PDFName("Type"), new PDFName(
                "Font"));
        PDFIndirectReference indRef;


        aFont.getData(fontDictMap);
        PDFName key;
        PDFDict fontDescriptor;
        PDFStream fontFile;

        switch (aFont.getType()) {
            case 1:
                key = new PDFName("FontDescriptor");
                fontDescriptor = null;
                if ((fontDictMap).containsKey(key)) {
                    fontDescriptor = (PDFDict)(fontDictMap).get(key);
                    fontDescriptor.setObjectNumber(registeringDoc.objectRun++);
                }
                key = new PDFName("Rubicon_Embedded");
                if ((fontDictMap).containsKey(key)) {
                    fontFile = (PDFStream)(fontDictMap).get(key);
                    fontFile.setObjectNumber(registeringDoc.objectRun++);
                    fontDescriptor.getMap().put(new PDFName("FontFile"),
                                                new PDFIndirectReference(
                                                        fontFile.objNumber, 0));
                }
                break;
            case 2:
                key = new PDFName("FontDescriptor");
                fontDescriptor = null;
                if ((fontDictMap).containsKey(key)) {
                    fontDescriptor = (PDFDict)(fontDictMap).get(key);
                    fontDescriptor.setObjectNumber(registeringDoc.objectRun++);
                }
                key = new PDFName("Rubicon_Embedded");
                if ((fontDictMap).containsKey(key)) {
                    fontFile = (PDFStream)(fontDictMap).get(key);
                    fontFile.setObjectNumber(registeringDoc.objectRun++);
                    fontDescriptor.getMap().put(new PDFName("FontFile2"),
                                                new PDFIndirectReference(
                                                        fontFile.objNumber, 0));
                }
                break;
            case 4:
                key = new PDFName("DescendantFonts");
                PDFDict desFonts = null;
                fontDescriptor = null;
                if ((fontDictMap).containsKey(key)) {
                    desFonts = (PDFDict)(fontDictMap).get(key);
                    desFonts.setObjectNumber(registeringDoc.objectRun++);
                    Map dFonMap = desFonts.map;
                    key = new PDFName("FontDescriptor");
                    if (dFonMap.containsKey(key)) {
                        fontDescriptor = (PDFDict)dFonMap.get(key);
                        fontDescriptor.setObjectNumber(registeringDoc.objectRun++);
                    }
                    key = new PDFName("Rubicon_Embedded");
                    if (dFonMap.containsKey(key)) {
                        fontFile = (PDFStream)dFonMap.get(key);
                        fontFile.setObjectNumber(registeringDoc.objectRun++);
                        fontDescriptor.getMap().put(new PDFName("FontFile2"),
                                                    new PDFIndirectReference(
                                                            fontFile.objNumber, 0));
                    }
                }
                key = new PDFName("ToUnicode");
                if ((fontDictMap).containsKey(key)) {
                    fontFile = (PDFStream)(fontDictMap).get(key);
                    fontFile.setObjectNumber(registeringDoc.objectRun++);
                }
                break;
            default:
                break;
        }
        fontDictMap.put(new PDFName("Name"), new PDFName(((PDFName)
                                                         fontName).getString()));
        PDFDict fontDictionary = new PDFDict(fontDictMap);
        fontDictionary.setObjectNumber(registeringDoc.objectRun++);
        registeringDoc.addFont(((PDFName)fontName).getString(), fontDictionary);
        int objNumber = fontDictionary.getObjectNumber();
        indRef = new PDFIndirectReference(objNumber, 0);
        fontIndRefDict.put(fontName, indRef);
        if(registeringDoc.baseFontNamesMap == null) {
            registeringDoc.baseFontNamesMap = new HashMap();
        }
        registeringDoc.baseFontNamesMap.put(aFont, indRef);
    }


    void drawImageAt(PDFImage aImage, PDFPoint aPos, double rotation) throws IOException, PDFException, InsufficientPermissionsException {
        if (aImage == null) {
            throw new PDFException(ExceptionMessages.getString(OCRSettings.decodeString("")));
        }
        aImage.store();
        aImage.setRotation(rotation);
        double width = aImage.scaledWidth >= 0 ? aImage.getWidth() : CoreUtils.convertFromPoints(measurementUnit, aImage.width());
        double height = aImage.scaledHeight >= 0 ? aImage.getHeight() : CoreUtils.convertFromPoints(measurementUnit, aImage.height());
        PDFRect rect = new PDFRect(aPos.x, aPos.y, width, height);
        rect = updatePageSettings(rect);
        if (rect == null) {
            return;
        }
        drawImage(aImage, rect, null, measurementUnit);
        aImage.reStore();
    }

    protected void setFontDict(PDFStdDocument aPDFdoc) throws IOException,
            PDFException {
        Map dict = fontDict.getMap();
        Map fontIndDict = fontIndRefDict.getMap();
        Map existingDict = aPDFdoc.fontMap;
        PDFObject existingObj = null;
        if (aPDFdoc.baseFontNamesMap == null) {
            aPDFdoc.baseFontNamesMap = new HashMap();
        }


        Iterator it = dict.keySet().iterator();
        while (it.hasNext()) {
            PDFObject obj = (PDFObject)it.next();
            PDFFont bObj = (PDFFont) dict.get(obj);

            if (existingDict != null) {
                existingObj = (PDFObject)existingDict.get(obj);
            }

            if (existingObj != null) {
                int objNumber = ((PDFDict)existingObj).getObjectNumber();
                fontIndDict.put((PDFName) obj, new PDFIndirectReference(objNumber, 0));
                continue;
            }
            if (aPDFdoc.baseFontNamesMap.size() > 0 && aPDFdoc.baseFontNamesMap.containsKey(bObj)) {
                fontIndDict.put((PDFName) obj, aPDFdoc.baseFontNamesMap.get(bObj));
                continue;
            }
            if (originDoc != null) {
                registerFont(aPDFdoc, fontIndDict,
                        obj, bObj);
                continue;
            }
            registerFont(aPDFdoc, fontIndDict, obj,
                    bObj);
        }
    }

    protected synchronized MeasurementUnit getMeasurementUnit() {
        return measurementUnit;
    }


    void writeWrappedText(String alignedText, PDFPoint aPos, boolean toWrap) throws IOException,
            PDFException, InsufficientPermissionsException {
        PDFRect rect = new PDFRect(0, aPos.y, CoreUtils.convertFromPoints(measurementUnit, pageWidth),
                CoreUtils.convertFromPoints(measurementUnit, pageHeight - (CoreUtils.convertToPoints(measurementUnit, aPos.y))));
        rect = updatePageSettings(rect);
        if (rect == null) {
            return;
        }
        CellTextOptions textFor = (CellTextOptions)getTextFormat().clone();
        textFor.setWrap(toWrap);
        textFor.setFirstLinePosition(aPos.x);
        PDFFont ownFontPDFFont = font;
        if (ownFontPDFFont == null) {
            font = PDFFont.create("Arial", 10, 0);
            ownFontPDFFont = font;
        }
        writeText(alignedText, rect, ownFontPDFFont, textFor, measurementUnit, true);
    }

    synchronized void setCapStyle(int aCapStyle) {
        if (pen == null) {
            pen = new PDFPen();
        }
        pen.capStyle = aCapStyle;
    }

    int flags;

    private String makeUniqueName(String fontname) {
        String retname;
        
      synchronized(lock) {
        if (sharedTable == null) {
            sharedTable = new Hashtable();
        }
        retname = (String)sharedTable.get(fontname);
        if(retname == null) // does not contain
        {
            Random rnd = new Random();
            int rnd1 = rnd.nextInt(500);
            int rnd2 = rnd.nextInt(999);
            retname = fontname + com.brinemex.documents.FileInfo.decodeString("") + String.valueOf(rnd1) +
                      com.brinemex.documents.OCRSettings.decodeString("") + String.valueOf(rnd2);
            sharedTable.put(fontname,retname);
        }
      } // synchronized
        return retname;
    }    

    synchronized void placeImage(PDFImage image,  
        int alignment,
        boolean underlay,
        boolean bShrink,
        boolean bOriginalSize) throws IOException, PDFException, InsufficientPermissionsException {
        
        if( image == null ) return;        
        if(underlay) underlayStreamCount++;
        double drawingWidth = pageWidth - pageLeftMargin - 
                               pageRightMargin-pageCropLeft-pageCropRight;
        double drawingRNHeight = pageHeaderHeight;
        // use the image's scaled size, if set, converted to points
        double drawingWidth2 = 
            (image.scaledWidth<=0) ? image.width : CoreUtils.convertToPoints(measurementUnit, image.scaledWidth);
        double drawingHeight2 = 
            (image.scaledHeight<=0) ? image.height : CoreUtils.convertToPoints(measurementUnit, image.scaledHeight);
        double holdwidth = image.width;
        double holdHeight = image.height;
        double holdscaledWidth = image.scaledWidth;
        double holdscaledHeight = image.scaledHeight;                

        image.scaledWidth = (float) Math.min(drawingWidth2, drawingWidth);
        drawingWidth2 = image.getWidth();
        image.scaledHeight = (float)Math.min(drawingHeight2, drawingRNHeight);     
        drawingHeight2 = image.getHeight();

        double drawX = 0.0f;
        double drawY = 0.0f;
        int alignH = alignment & 0x0F;
        int alignV = alignment & 0xF0;
        switch(alignH)
        {
         case ALIGN_LEFT2:
             drawX = pageLeftMargin+pageCropLeft;
            break;
         case 2:
            drawX = ((drawingWidth - drawingWidth2)/2 )+pageCropLeft+pageLeftMargin;
            break;
         case 4:
            drawX = pageWidth-pageRightMargin-pageCropRight-drawingWidth2;
            break;
         default:
            throw new PDFException(ExceptionMessages.getString(com.brinemex.documents.FileInfo.decodeString("")));
        }
        
        switch(alignV)
        {
         case 16:
            drawY = pageTopMargin + pageCropTop;
            break;
         case ALIGN_MIDDLE:
            drawY = pageTopMargin + pageCropTop+ (pageHeaderHeight - drawingHeight2)/2;
            break;
         case ALIGN_BOTTOM:
             drawY = pageTopMargin + pageHeaderHeight + pageCropTop  - drawingHeight2;
            break;
         default:
            throw new PDFException(ExceptionMessages.getString(com.brinemex.documents.OCRSettings.decodeString("")));
        }

        PDFByteOutputStream oldStream = contentStream;
        contentStream = null;
        PDFRect clipRect = null;

        if( bShrink ) {
            // shrink the image to fit the header area
            if(bOriginalSize) {
                drawingWidth2 = image.scaledWidth;
                drawingHeight2 = image.scaledHeight;
            } else {
                // fit to page
                double hidelta, widelta;
                hidelta = drawingWidth / image.width;
                widelta = drawingRNHeight/ image.height;
                // use the smaller factor for both sides
                if( hidelta < widelta ) {
                    widelta = hidelta;
                } else {
                    hidelta = widelta;
                }
                drawingWidth2  = image.width * hidelta;
                drawingHeight2 = image.height * widelta;
                switch(alignH)
                {
                 case ALIGN_LEFT2:
                     drawX = pageLeftMargin+pageCropLeft;
                    break;
                 case 2:
                    drawX = ((drawingWidth - drawingWidth2)/2 )+pageCropLeft+pageLeftMargin;
                    break;
                 case 4:
                    drawX = pageWidth-pageRightMargin-pageCropRight-drawingWidth2;
                    break;
                 default:
                    throw new PDFException(ExceptionMessages.getString(com.brinemex.documents.FileInfo.decodeString("")));
                }
                       
                switch(alignV)
                {
                 case 16:
                     drawY = pageTopMargin + pageCropTop;         
                    break;
                 case ALIGN_MIDDLE:
                    drawY = pageTopMargin + pageCropTop + (pageHeaderHeight - drawingHeight2)/2;
                    break;
                 case ALIGN_BOTTOM:
                     drawY = pageTopMargin + pageHeaderHeight+pageCropTop - drawingHeight2;
                    break;
                 default:
                    throw new PDFException(ExceptionMessages.getString(com.brinemex.documents.OCRSettings.decodeString("")));
                }
            }
        } else {
            // draw at original size, clipped to the scaled size
            drawingWidth2 = image.width;
            drawingHeight2 = image.height;
            clipRect = new PDFRect(drawX, drawY, image.scaledWidth, image.scaledHeight);
        }
        try {
            drawImage(image, new PDFRect(drawX, drawY,drawingWidth2, drawingHeight2), clipRect, MeasurementUnit.POINTS);
        
            if(contentList==null) contentList = new ArrayList();

            ByteBuffer contdata = ByteBuffer.wrap(contentStream.getBuffer());
            contdata.limit(contentStream.size());
            contdata = contdata.slice();        
            contentList.add(underlay ? 0 : contentList.size(), new PDFStream(new PDFDict(new HashMap()),contdata));
        } finally {
            contentStream = oldStream;
        }

        image.width = (float)holdwidth;
        image.height = (float)holdHeight;
        image.scaledHeight = (float)holdscaledHeight;
        image.scaledWidth = (float)holdscaledWidth;
    }

    void writeTextLine(String s, double xpos, double ypos, boolean wrapText)
     throws IOException, PDFException, InsufficientPermissionsException
    {
        // region spanning the page width from ypos down to the bottom of the page
        PDFRect myrect = new PDFRect(0,
                                     ypos,
                                     CoreUtils.convertFromPoints(measurementUnit, pageWidth),
                                     CoreUtils.convertFromPoints(measurementUnit, (double)(pageHeight - CoreUtils.convertToPoints(measurementUnit,ypos))));
        myrect = updatePageSettings(myrect);

        if(myrect == null) return; //no space it gets clipped

        CellTextOptions pt = (CellTextOptions) this.getTextFormat().clone();
        pt.setWrap(wrapText);
        pt.setFirstLinePosition(xpos);
        PDFFont fontToUse = font;
        if( font == null) {
            //set the default
            this.font = PDFFont.create("Arial", 10, 0); 
            fontToUse =    this.font;
        }
        // add the text
        writeText(s,  myrect,  fontToUse, pt, measurementUnit, true);
    }

    void writeTextAtPoint(String s, PDFPoint point, double angle)
     throws IOException, PDFException, InsufficientPermissionsException
    {
        PDFFont fontToUse = font;
        if( font == null) {
            //set the default
            font =  PDFFont.create("Arial", 10, 0); 
            fontToUse =    font;
        }
        double currentWidth = fontToUse.getWidth(s, MeasurementUnit.POINTS);
        double currentHeight = fontToUse.getHeight();
        PDFRect myrect = new PDFRect(point.x,
                                     point.y,
                                     CoreUtils.convertFromPoints(measurementUnit, currentWidth),
                                     CoreUtils.convertFromPoints(measurementUnit, currentHeight));
        myrect = updatePageSettings(myrect);
        if(myrect == null) return; //no space it gets clipped
        CellTextOptions pt = (CellTextOptions) this.getTextFormat().clone();
        pt.setRotation(angle);
        // add the text
        writeText(s,  myrect, fontToUse, pt, measurementUnit,true);
    }
    

    // queues the text parameters in textParamList instead of writing them now
    synchronized void queueText(String s,  PDFFont fontToUse,   PDFRect rect,
                           int leftTop,int alignText, int alignment, boolean underlay)
       throws IOException,
                          PDFException, InsufficientPermissionsException {
        if(destineDoc!=null) {
            try {
                destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
            } catch (DocumentStudioException e) {
                throw new InsufficientPermissionsException(ExceptionMessages.getString(com.brinemex.documents.FileInfo.decodeString("")) + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
            }
        }
        if(s==null || s.equals("")) 
            return;
        if( rect == null ) {
            throw new PDFException(ExceptionMessages.getString(com.brinemex.documents.OCRSettings.decodeString("")));
        }
        // add the text
        if( fontToUse == null) {
            fontToUse =  PDFFont.create("Arial", 10, 0); 
        }
        if(underlay) {
            underlayStreamCount++;
        }
        double w1 = rect.width;
        double h1 = rect.height;
        if( w1 > pageWidth) {
            w1 = pageWidth;
        }
        if( h1 > pageHeaderHeight) {
            h1 = pageHeaderHeight;
        }
        int hPos = (alignment & 0x00F);
        int vPos = (alignment & 0x0F0);
        rect = alignedRect2(hPos,vPos,w1,h1);


       double textProp=0;
       boolean textLeading=true;
       PDFPen user = null; 
       if(pen!=null) {
         user = (PDFPen)pen.clone();
       }
       PDFBrush user2 = null;
       if(brush!=null) {
           user2 = (PDFBrush)brush.clone();
       }        
                                  
        Object[] params = {
            s,
            fontToUse.clone(),
            rect.clone(),
            Integer.valueOf(leftTop),
            Integer.valueOf(alignText),
            Integer.valueOf(alignment),
            Double.valueOf(textProp),
            Boolean.valueOf(textLeading),
            Boolean.valueOf(underlay),
            user,
            user2,
            new String(com.brinemex.documents.FileInfo.decodeString(""))           
        };

        if (textParamList == null) textParamList = new ArrayList();
        textParamList.add(params);              
    }

    void writeTextBox(String s, PDFFont fontToUse,  double xpos, double ypos, double width,  double height,boolean wrapText)
                     throws IOException, PDFException, InsufficientPermissionsException
    {
        PDFRect myrect = new PDFRect(0,
                                     ypos,
                                     CoreUtils.convertFromPoints(measurementUnit, width),
                                     CoreUtils.convertFromPoints(measurementUnit, CoreUtils.convertToPoints(measurementUnit, height)));
        myrect = updatePageSettings(myrect);

        if(myrect == null) return; //no space it gets clipped

        CellTextOptions pt = (CellTextOptions) this.getTextFormat().clone();
        pt.setWrap(wrapText);
        pt.setFirstLinePosition(xpos);

        // add the text
        writeText(s,  myrect,  fontToUse, pt, measurementUnit,true);
    }    

    synchronized void writeClippedText(String str, PDFRect pdfRectangle, double currentHeight, PDFFont currentFont, boolean wrapText) 
        throws IOException, PDFException, InsufficientPermissionsException
    {
        PDFRect clipRect = updatePageSettings(pdfRectangle);
        if(clipRect == null) return; //no space it gets clipped
        double clipX = CoreUtils.convertToPoints(measurementUnit, clipRect.x) + negOffsetX;
        double clipY = CoreUtils.convertToPoints(measurementUnit, clipRect.y);
        double clipWidth = CoreUtils.convertToPoints(measurementUnit, clipRect.width);
        double clipHeight = CoreUtils.convertToPoints(measurementUnit, clipRect.height);
        double clipStartY = pageHeight - clipY - clipHeight + negOffsetY;
        double height = CoreUtils.convertToPoints(measurementUnit, currentHeight) + negOffsetY;
        
        PDFByteOutputStream oldStream = contentStream;        
        
        contentStream = new PDFByteOutputStream();
        StringBuffer sbuf = new StringBuffer();
        
        // add the path clipping the element's bbox
        appendOperator(sbuf);
        sbuf.append(PDFWriter.format(clipX) + ' ' +PDFWriter.format(clipStartY) + ' ' +
                    PDFWriter.format(clipWidth) + ' ' +PDFWriter.format(clipHeight) + com.brinemex.documents.OCRSettings.decodeString(""));        
        contentStream.write(sbuf.toString().getBytes());
        sbuf.delete(0,(sbuf.length()));

        // write the text
        if(wrapText)
        {
            fitFontToRect(str, currentFont,  pdfRectangle);
            writeTextAt(str, currentFont, pdfRectangle.x, height - currentFont.getSize());
        }
        else
        {
            // write the text into the clipped area with a new wrapping format
            double textX = clipX;
            double textY = height - currentFont.getSize();
            double textWidth = clipWidth;
            double textHeight = clipHeight - (textY - clipY);
            PDFRect rect = new PDFRect(textX, textY, textWidth, textHeight);
            CellTextOptions format = new CellTextOptions();
            format.setWrap(true);
            writeText(str, rect, currentFont, format, MeasurementUnit.POINTS, true);            
        }

        appendTerminator(sbuf);
        contentStream.write(sbuf.toString().getBytes());
        
        // now modify content
        if(contentList==null) contentList = new ArrayList();
        ByteBuffer contdata = ByteBuffer.wrap(contentStream.getBuffer());
        contdata.limit(contentStream.size());
        contdata = contdata.slice();        
        contentList.add(contentList.size(), new PDFStream(new PDFDict(new HashMap()),contdata));
        contentStream = oldStream;

    }     
   
    
    void writeTextAtXY(String s, double pdfX, double pdfY, double angle) throws IOException, PDFException, InsufficientPermissionsException {
        PDFFont fontToUse = font;
        if( font == null) {
            //set the default
            font =  PDFFont.create("Arial", 10, 0); 
            fontToUse =    font;
        }
        double w1 = fontToUse.getWidth(s, MeasurementUnit.POINTS);
        double h1 = fontToUse.getHeight();
        PDFRect myrect = new PDFRect(pdfX,
                                     pdfY,
                                     CoreUtils.convertFromPoints(measurementUnit, w1),
                                     CoreUtils.convertFromPoints(measurementUnit, h1));
        myrect = updatePageSettings(myrect);
        if(myrect == null) return; //no space it gets clipped
        CellTextOptions pt = (CellTextOptions) this.getTextFormat().clone();
        pt.setRotation(angle);
        // add the text
        writeText(s,  myrect, fontToUse, pt, measurementUnit,true);
    }
    
    synchronized void setTextFormat(CellTextOptions format) {
        tf = format;
    }
 
     ArrayList getAnnotReferences(PDFStdDocument doc) throws PDFException, IOException {
         // add the generic annotations
         ArrayList list = new ArrayList();
         int size;
         PDFIndirectReference gen;        
         if (annotList != null) {
             size = annotList.size();
            for(int i=0; i < size; i++) {
                PDFAnnot annot = ( PDFAnnot) annotList.get(i);
                gen = new PDFIndirectReference(annot.annotDict.objNumber, 0);
                list.add(gen);
            }
         }
         // add the rich text
         if (rAnnotList != null) list.addAll(rAnnotList);
         // add the cloned imported dicts
         if (importedAnnotList != null) {
            size = importedAnnotList.size();
            for(int i=0; i < size; i++) {
                PDFDict annot = ( PDFDict) importedAnnotList.get(i);
                gen = new PDFIndirectReference(annot.objNumber, 0);
                list.add(gen);
            }
        }
        return list;
    }
     
    /**
     * Draws the given rectangle.
     * @param rect rectangle dimensions.
     * @throws IOException
     * @throws PDFException
     * @throws InsufficientPermissionsException 
     */
    void drawRectangle(Rectangle rect) throws IOException, PDFException, InsufficientPermissionsException {
        
        drawRectangle(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight(), false, true);
    }    

    void setPageCropTop(double pageCropTop) throws PDFException, InsufficientPermissionsException,IOException
    {
        this.pageCropTop = pageCropTop;
                
        List rectVals =getCropBox();
        
        dict.getMap().put(new PDFName("CropBox"), new PDFArray(rectVals));
        updateCropBox(); 
    }
    
    synchronized void addNamedAction(int openclose, PDFNamedActionType act) throws PDFException,
       InsufficientPermissionsException, IOException {
        if(destineDoc!=null) {
            try {
                destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
            } catch (DocumentStudioException e) {
                throw new InsufficientPermissionsException(ExceptionMessages.getString(com.brinemex.documents.FileInfo.decodeString("")) + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
            }
        }
        if(actionDict==null)
        {
            //create the dict
            actionDict = new PDFDict(new HashMap());
        }

        PDFName str = null;
        PDFDict actDict = null;
        Map map = new HashMap();
        PDFName str2 = new PDFName("Type");
        PDFName str3 = new PDFName("Action");
        map.put(str2, str3);
        str2 = new PDFName("");
        str3 = new PDFName("Named");
        map.put(str2, str3);        
        
         switch (act) {
         case NAMED_FIRSTPAGE:
             str = new PDFName("");
             str2 = new PDFName("FirstPage");
             map.put(str, str2);               
             break;
         case NAMED_LASTPAGE:
             str = new PDFName("");
             str2 = new PDFName("LastPage");
             map.put(str, str2);
             break;
         case NAMED_NEXTPAGE:
             str = new PDFName("");
             str2 = new PDFName("NextPage");
             map.put(str, str2);
             break;
         case NAMED_PREVPAGE:
             str = new PDFName("");
             str2 = new PDFName("PrevPage");
             map.put(str, str2);
             break;
         case NAMED_OPEN:
             str = new PDFName("");
             str2 = new PDFName("Open");
             map.put(str, str2);
             break;
         case NAMED_PRINT:
             str = new PDFName("");
             str2 = new PDFName("Print");
             map.put(str, str2);
             break;                           
         case NAMED_FIND:
             str = new PDFName("");
             str2 = new PDFName("Find");
             map.put(str, str2);
             break;          
         case NAMED_SEARCH:
             str = new PDFName("");
             str2 = new PDFName("AcroSrch:Query");
             map.put(str, str2);
             break;         
         default:
             throw new PDFException(ExceptionMessages.getString(com.brinemex.documents.OCRSettings.decodeString("")));
         }             
         actDict = new PDFDict(map);
         switch(openclose){         
                case 6:
                    if (openActionList==null) openActionList = new ArrayList();
                    openActionList.add(actDict);
                    break;
         
                case 7:
                    if (closeActionList==null) closeActionList = new ArrayList();
                    closeActionList.add(actDict);
                    break;
          default:
                    break;
         }
    }
    
    
    synchronized void queueTextLine(String s,  PDFFont fontToUse,   int alignText, boolean underlay)
           throws IOException,
                          PDFException, InsufficientPermissionsException{
        if(destineDoc!=null) {
            try {
                destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
            } catch (DocumentStudioException e) {
                throw new InsufficientPermissionsException(ExceptionMessages.getString(com.brinemex.documents.FileInfo.decodeString("")) + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
            }
        }
        if(s==null || s.equals("")) 
            return;        
        // add the text
        if( fontToUse == null) {
            fontToUse =  PDFFont.create("Arial", 10, 0); 
        }
        if(underlay) {
            underlayStreamCount++;
        }
        
        PDFRect rect = null;
       double textProp=0;
       boolean textLeading=true;
       PDFPen user = null; 
       if(pen!=null) {
         user = (PDFPen)pen.clone();
       }
       PDFBrush user2 = null;
       if(brush!=null) {
           user2 = (PDFBrush)brush.clone();
       }
       int leftTop = 0;
       int alignment = 1;                        
        Object[] params = {
            s,
            fontToUse.clone(),
            rect,
            Integer.valueOf(alignment),
            Integer.valueOf(leftTop),
            Integer.valueOf(alignText),
            Double.valueOf(textProp),
            Boolean.valueOf(textLeading),
            Boolean.valueOf(underlay),
            user,
            user2,
            new String(com.brinemex.documents.OCRSettings.decodeString(""))           
        };

        if (textParamList == null) textParamList = new ArrayList();
        textParamList.add(params);              
    }

	static final int               ALIGN_NONE                = 0;

  private int readModeFromDict(PDFDict propertiesDict) {
    int mode = -1;
    if (propertiesDict != null)
    {
      PDFObject value =
          (PDFObject) propertiesDict.map.get(new PDFName(""));

      PDFName nameObj = null;
      if (value instanceof PDFName)
        nameObj =  (PDFName) value;
      else
        if (value instanceof PDFDict)
          nameObj = (PDFName)((PDFDict) value).map.get(FileInfo.decodeString(""));

      if (nameObj != null)
      {
        if (nameObj.getString().equals(""))
          mode = 0;
        else
          if (nameObj.getString().equals(OCRSettings.decodeString("")))
            mode = 1;
      }
    }
    return mode;
  }

	void drawImageNamed(String imageName, double x, double y, double width, double height)
	throws IOException, PDFException, InsufficientPermissionsException
	{
		if (imageName == null || imageName.equals(""))
			throw new PDFException(ExceptionMessages.getString(FileInfo.decodeString("")));
		PDFImage imgStream = PDFImage.create(imageName);
		PDFRect rect = new PDFRect(x, y, width, height);
		rect = updatePageSettings(rect);
		if (rect == null)// if filter(clipEnabled) is set & no intersection
			return;
		this.drawImage(imgStream, rect, null, measurementUnit);

	}

	private PDFRect alignedRect2(int horAlignType, int vertAlignType, double rectWidth, double rectHeight)
	throws IOException, PDFException
	{
		double yPos = 0, xPos = 0;

		switch (horAlignType)
		{
		case ALIGN_LEFT2:
			xPos = pageLeftMargin + pageCropLeft;
			break;
		case 2:
			double canvasWidth = pageWidth - pageLeftMargin - pageRightMargin - pageCropLeft - pageCropRight;
			xPos = (canvasWidth - rectWidth) / 2 + pageCropLeft + pageLeftMargin;
			break;
		case 4:
			xPos = pageWidth - pageRightMargin - pageCropRight - rectWidth;
			break;
		default:
			throw new PDFException(ExceptionMessages.getString(OCRSettings.decodeString("")));

		}
		switch (vertAlignType)
		{
		case 16:
			yPos = pageHeight - pageBottomMargin - pageFooterHeight - pageCropBottom;
			break;
		case 32:
			yPos = pageHeight - pageBottomMargin - pageCropBottom - pageFooterHeight / 2;
			break;
		case ALIGN_BOTTOM:
			yPos = pageHeight - pageBottomMargin - pageCropBottom - rectHeight;
			break;
		default:
			throw new PDFException(ExceptionMessages.getString(FileInfo.decodeString("")));
		}

		xPos = CoreUtils.convertFromPoints(measurementUnit, xPos);
		yPos = CoreUtils.convertFromPoints(measurementUnit, yPos);
		rectWidth = CoreUtils.convertFromPoints(measurementUnit, rectWidth);
		rectHeight = CoreUtils.convertFromPoints(measurementUnit, rectHeight);
		PDFRect dimensions = new PDFRect(xPos, yPos, rectWidth, rectHeight);
		return dimensions;
	}


	/**
	 * Places text starting at specified point on the page 
	 * @param text is the text to be written on the page
	 * @param point is the position where the text is to be written
	 * @throws IOException if I/O problem occurs
	 * @throws PDFException if a PDF error occurs
	 * @throws InsufficientPermissionsException if content modification is not allowed by the permissions
	 * available of the underlying document
	 */
	void writeTextAt(String text, PDFPoint point)
	throws IOException, PDFException, InsufficientPermissionsException
	{
		PDFRect rect = new PDFRect( 0, point.y, CoreUtils.convertFromPoints(this
				.measurementUnit, pageWidth),CoreUtils.convertFromPoints(this
						.measurementUnit, (this.pageHeight-CoreUtils.convertToPoints(measurementUnit, point.y))));
		rect = updatePageSettings(rect);
		if (rect == null)// if filter(clipEnabled) is set & no intersection
			return;
		CellTextOptions format = (CellTextOptions) this.getTextFormat().clone();
		format.setFirstLinePosition(point.x);
		if (font == null)
		{
			font = PDFFont.create("", 10, 0);
		}
		writeText(text, rect, font, format, measurementUnit, true);
	}

	/**
	 * Draws at a specified point in the page with the given box size.
	 * @param position is the location on the page
	 * @param BoxWidth width of the box
	 * @param BoxHeight height of the box
	 * @param horAlign whether to align horizontally
	 * @param vertAlign whether to align vertically
	 * @throws IOException if I/O problem occurs
	 * @throws PDFException could occur
	 * @throws InsufficientPermissionsException if content modification is not allowed by the permissions
	 * available of the underlying document
	 */
	void drawAtPoint(PDFPoint position,
			double BoxWidth,
			double BoxHeight,
			boolean horAlign,
			boolean vertAlign)
	throws IOException, PDFException, InsufficientPermissionsException
	{
		double xPos = position.x;
		double yPos = position.y;
		drawEllipse(xPos - BoxWidth, yPos - BoxHeight, xPos + BoxWidth, yPos + BoxHeight, horAlign, vertAlign);
	}

	protected PDFPoint updatePageSettings(PDFPoint point, MeasurementUnit unit)
	{
		double xPos = CoreUtils.convertToPoints(unit, point.x);
		double yPos = CoreUtils.convertToPoints(unit, point.y);
		double pageXLimit = pageWidth - pageRightMargin - pageCropRight;
		double pageYLimit = pageHeight - pageCropBottom - pageBottomMargin - pageFooterHeight;
		xPos += pageLeftMargin + pageCropLeft;
		yPos += pageTopMargin + pageHeaderHeight + pageCropTop;
		return new PDFPoint(CoreUtils.convertFromPoints(unit, xPos), CoreUtils.convertFromPoints(unit, yPos));
	}

	/**
	 * Adds cubic Bezier curves to the page, where the three parameters specify the points of the curve.
	 * @param curveSource the first point
	 * @param second the second point
	 * @param end the end point
	 * @param close whether to close the path
	 * @param fill whether to fill the path
	 * @throws IOException if I/O error occurs
	 * @throws PDFException if a PDF error occurs
	 * @throws InsufficientPermissionsException if content modification is not allowed by the permissions
	 * available of the underlying document
	 */
	synchronized void drawCurve(
			PDFPoint curveSource,
			PDFPoint second,
			PDFPoint end,
			boolean  close,
			boolean  fill)
	throws IOException, PDFException, 
	InsufficientPermissionsException

	{
		drawBezier(curveSource.x, curveSource.y, second.x, second.y, end.x, end.y, close, fill);

	}

	/**
	 * Places an image at the given alignment and angle, as a separate content stream.
	 * @param image the image to place
	 * @param position horizontal alignment in the low four bits, vertical alignment in the next four
	 * @param angle Angle of the image; 0 is horizontal, 90 is vertical
	 * @param inBackground whether the image goes beneath the existing content
	 * @throws IOException if I/O problem occurs
	 * @throws PDFException if the alignment is not valid
	 * @throws InsufficientPermissionsException if content modification is not allowed by the permissions
	 * available of the underlying document
	 */
	synchronized void placeImage(PDFImage image, int position, double angle, boolean inBackground)
	throws IOException, PDFException, InsufficientPermissionsException
	{
		if (image == null)
			return;
		if (inBackground)
			underlayStreamCount++;
		double width, height, xStart = 0, yStart = 0;
		width = image.scaledWidth <= 0 ? image.width : CoreUtils.convertToPoints(measurementUnit,
				image.scaledWidth);

		height = image.scaledHeight <= 0 ? image.height : CoreUtils.convertToPoints(measurementUnit,
				image.scaledHeight);
		double canvasWidth;
		double canvasHeight;
		int g;
		g = (position & 0x0f);
		switch (g)
		{
		case ALIGN_LEFT2:
			xStart = 0;
			xStart += pageCropLeft;
			break;
		case 2:
			canvasWidth = pageWidth - pageCropLeft - pageCropRight;
			xStart = (canvasWidth - width) / 2 + pageCropLeft;
			break;
		case 4:
			xStart = pageWidth - pageCropRight - width;
			break;
		default:
			throw new PDFException(ExceptionMessages.getString(OCRSettings.decodeString("")));
		}

		g = (position & 0xf0);
		switch (g)
		{
		case 16:
			yStart = 0;
			yStart += pageCropTop;
			break;
		case 32:
			canvasHeight = pageHeight - pageCropTop - pageCropBottom;
			yStart = (canvasHeight - height) / 2 + pageCropTop;
			break;
		case ALIGN_BOTTOM:
			yStart = pageHeight - pageCropBottom - height;
			break;
		default:
			throw new PDFException(ExceptionMessages.getString(FileInfo.decodeString("")));
		}
		xStart = CoreUtils.convertFromPoints(measurementUnit, xStart);
		yStart = CoreUtils.convertFromPoints(measurementUnit, yStart);
		PDFByteOutputStream copyContentStrm = contentStream;
		contentStream = null;
		image.setRotation(angle);
		double scaledWidth = image.scaledWidth <= 0 ? CoreUtils.convertFromPoints(measurementUnit,
				image.width) : image.scaledWidth;

		double scaledHeight = image.scaledHeight <= 0 ? CoreUtils.convertFromPoints(measurementUnit,
				image.height) : image.scaledHeight;
		PDFRect rect = new PDFRect(xStart, yStart, scaledWidth, scaledHeight);

		try {
			this.drawImage(image, rect, null, measurementUnit);
			if (contentList == null)
				contentList = new ArrayList();
			ByteBuffer bf = (ByteBuffer) ByteBuffer.wrap(contentStream.getBuffer()).limit(contentStream.size());
			bf = bf.slice();
			PDFStream ps = new PDFStream(new PDFDict(new HashMap()), bf);
			contentList.add(inBackground ? 0 : contentList.size(), ps);
		} finally {
			contentStream = copyContentStrm;
		}
	}

	PDFBrush getBrush() {
	  if (brush == null) 
	    brush = new PDFBrush();
	  return brush;
	}

	/**
	 * Sets the crop limit for the top of the page using custom units.
	 * @param top the amount to be cropped from the top of the page
	 * @param unit the unit for measuring the distance
	 * @throws PDFException could occur
     * @throws InsufficientPermissionsException if content modification is not allowed by the permissions
     * available of the underlying document
	 * @throws IOException if I/O problem occurs
	 */
	void setPageCropTop( double top, MeasurementUnit unit)
	throws PDFException, InsufficientPermissionsException, IOException
	{

		pageCropTop = CoreUtils.convertToPoints(unit, top);
		List lst = getCropBox();
		dict.getMap().put(new PDFName(""), new PDFArray(lst));
		updateCropBox();
	}

	/**
	 * Draws the image in the given rectangle at a specified angle of rotation.
	 * @param image Image which is to be drawn
	 * @param xPos x-coordinate
	 * @param yPos y-coordinate 
	 * @param scaledWidth width of the image
	 * @param scaledHeight height of the image
	 * @param angle of rotation
	 * @throws PDFException if the image is null
     * @throws InsufficientPermissionsException if content modification is not allowed by the permissions
     * available of the underlying document
	 * @throws IOException if I/O problem occurs
	 */
	void drawImageRotated(PDFImage image, double xPos, double yPos, double scaledWidth,
			double scaledHeight, double angle)
	throws IOException, PDFException, InsufficientPermissionsException
	{

		if (image == null)
			throw new PDFException(ExceptionMessages.getString(OCRSettings.decodeString("")));
		image.store();
		image.setRotation(angle);
		PDFRect rect = updatePageSettings(new PDFRect(xPos, yPos, scaledWidth, scaledHeight));

		if (rect == null)// if filter(clipEnabled) is set & no intersection
			return;
		this.drawImage(image, rect, null, measurementUnit);
		image.reStore();
	}


	/**
	 * Draws the image at the given position, adjusted by the page settings and the alignment flags.
	 * @param image Image which is to be drawn
	 * @param xPos x-coordinate
	 * @param yPos y-coordinate
	 * @param angle of rotation
	 * @param alignLeft to align the image to left of the page
	 * @param alignTop to align the image to top of the page
	 * @throws PDFException if the image is null
     * @throws InsufficientPermissionsException if content modification is not allowed by the permissions
     * available of the underlying document
	 * @throws IOException if I/O problem occurs
	 */
	void drawImageFitted(PDFImage image, double xPos, double yPos, double angle,
			boolean alignLeft, boolean alignTop)
	throws IOException, PDFException, InsufficientPermissionsException
	{

		if (image == null)
			throw new PDFException(ExceptionMessages.getString(FileInfo.decodeString("")));
		image.store();
		image.setRotation(angle);
		double xPos2 = (image.scaledWidth >= 0) ? image.getWidth() : CoreUtils.convertFromPoints(
				measurementUnit, image.width());
		double yPos2 = (image.scaledHeight >= 0) ? image.getHeight() : CoreUtils.convertFromPoints(measurementUnit,
				image.height());

		PDFRect rect = updatePageSettings(new PDFRect(xPos, yPos, xPos2, yPos2), measurementUnit,
				alignLeft, alignTop);
		if (rect == null)// if filter(clipEnabled) is set & no intersection
			return;
		this.drawImage(image, rect, null, measurementUnit);
		image.reStore();
	}

	/**
	 * Adds a rectangle into the page as a separate content stream, using custom units.
	 * @param xPos the x-coordinate of the rectangle
	 * @param yPos the y-coordinate of the rectangle
	 * @param width of the rectangle
	 * @param height of the rectangle
	 * @throws PDFException if a PDF error occurs
	 * @throws IOException if I/O problem occurs
	 */
	synchronized void drawRect2(double xPos, double yPos, double width, double height)
	throws IOException, PDFException
	{

		PDFByteOutputStream copyContentStrm = contentStream;
		contentStream = new PDFByteOutputStream();
		PDFRect rect = updatePageSettings(new PDFRect(xPos, yPos, width, height));
		if (rect == null)// if filter(clipEnabled) is set & no intersection
		{
			contentStream = copyContentStrm;
			return;
		}
		xPos = CoreUtils.convertToPoints(measurementUnit, rect.x);
		yPos = CoreUtils.convertToPoints(measurementUnit, rect.y);
		width = CoreUtils.convertToPoints(measurementUnit, rect.width);
		height = CoreUtils.convertToPoints(measurementUnit, rect.height);
		xPos += negOffsetX;
		yPos = pageHeight - yPos - height + negOffsetY;
		StringBuffer rectCmdBuffer = new StringBuffer();
		appendOperator(rectCmdBuffer);
		rectCmdBuffer.append(
				PDFWriter.format(xPos) + ' ' + PDFWriter.format(yPos) + ' '
				+ PDFWriter.format(width) + ' ' + PDFWriter.format(height)
				+ OCRSettings.decodeString("")
		);
		appendTerminator(rectCmdBuffer);
		contentStream.write(rectCmdBuffer.toString().getBytes());
		if (contentList == null)
			contentList = new ArrayList();
		ByteBuffer bf = (ByteBuffer) ByteBuffer.wrap(contentStream.getBuffer()).limit(contentStream.size());
		bf = bf.slice();
		PDFStream ps = new PDFStream(new PDFDict(new HashMap()), bf);
		contentList.add(contentList.size(), ps);
		contentStream = copyContentStrm;
	}

	/**
	 * Adds text wrapped in the rectangle specified by coordinates using custom units.
	 * @param text the text to be added
	 * @param font the font details to be used for wrapping text
	 * @param rect the PDFRect holding the coordinates of the corners of the rectangle
	 * @throws IOException if I/O problem occurs
	 * @throws PDFException if a PDF error occurs
	 * @throws InsufficientPermissionsException if content modification is not allowed by the permissions
     * available of the underlying document
	 */
	void writeTextInRect(String text, PDFFont font, PDFRect rect)
	throws IOException, PDFException, InsufficientPermissionsException
	{
		rect = updatePageSettings(rect);

		if (rect == null)// if filter(clipEnabled) is set & no intersection
			return;
		writeText(text, rect, font, tf, measurementUnit, true);
	}

	/**
	 * Crops the page by the given distances from its edges, using custom units.
	 * @param left the amount to be cropped from the left of the page
	 * @param top the amount to be cropped from the top of the page
	 * @param right the amount to be cropped from the right of the page
	 * @param bottom the amount to be cropped from the bottom of the page
	 * @param unit the unit for measuring the distances
	 * @throws PDFException could occur
	 * @throws InsufficientPermissionsException if content modification is not allowed by the permissions
     * available of the underlying document
	 * @throws IOException if I/O problem occurs
	 */
	void setPageCrop(double left, double top, double right, double bottom, MeasurementUnit unit)
	throws PDFException, InsufficientPermissionsException, IOException
	{

		pageCropLeft = CoreUtils.convertToPoints(unit, left);
		pageCropBottom = CoreUtils.convertToPoints(unit, bottom);
		pageCropRight = CoreUtils.convertToPoints(unit, right);
		pageCropTop = CoreUtils.convertToPoints(unit, top);
		List lst = getCropBox();
		dict.getMap().put(new PDFName(""), new PDFArray(lst));
		updateCropBox();

	}

	/**
	 * Returns the page height. 
	 * @return double Page height
	 */
	double getHeightInPoints()
	{
		return pageHeight;
	}

	/**
	 * Sets the measurement unit for measuring the distance
	 * @param unit can be cm , mm, inch or points
	 */
	synchronized void setMeasurementUnit(MeasurementUnit unit)
	{
		measurementUnit = unit;
	}

	/**
	 *  Adds lines specified by the x-coordinates and y-coordinates.
	 * @param xAxis x-coordinates of the line.
	 * @param yAxis y-coordinates of the line.
	 * @param nPoints Number of points 
	 * @throws PDFException if nPoints exceeds the length of either array
	 * @throws InsufficientPermissionsException if content modification is not allowed by the permissions
     * available of the underlying document
	 * @throws IOException if I/O problem occurs
	 */
	synchronized void drawPolyline(double[] xAxis, double[] yAxis, int nPoints)
	throws IOException, PDFException, InsufficientPermissionsException
	{
		if(destineDoc != null)
		try
		{
			destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
		}
		catch (DocumentStudioException gEx)
		{
			throw new InsufficientPermissionsException(ExceptionMessages.getString(FileInfo.decodeString(""))
					+ ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), gEx);
		}
		if (nPoints > xAxis.length || nPoints > yAxis.length)
			throw new PDFException(ExceptionMessages.getString(OCRSettings.decodeString("")));
		PDFPoint point;
		for (int i = 0; i < nPoints; i++)
		{
			point = updatePageSettings(new PDFPoint(xAxis[i], yAxis[i]));
			xAxis[i] = CoreUtils.convertToPoints(measurementUnit, point.x) + negOffsetX;
			yAxis[i] = CoreUtils.convertToPoints(measurementUnit, point.y);
		}
		StringBuffer psBuffer = new StringBuffer();
		appendOperator(psBuffer);
		psBuffer.append(setPenBrush(false, true));
		psBuffer.append(PDFWriter.format(xAxis[0]) + ' '
				+ PDFWriter.format(pageHeight - (yAxis[0]) + negOffsetY));
		psBuffer.append(FileInfo.decodeString(""));
		for (int i = 1; i < nPoints; i++)
		{
			psBuffer.append(PDFWriter.format(xAxis[i]) + ' ' +
					PDFWriter.format(pageHeight - (yAxis[i]) + negOffsetY) + OCRSettings.decodeString(""));

		}
		psBuffer.append(FileInfo.decodeString(""));
		currentX = xAxis[nPoints - 1];
		currentY = yAxis[nPoints - 1];
		appendTerminator(psBuffer);
		if (contentStream == null)
			contentStream = new PDFByteOutputStream();
		contentStream.write(psBuffer.toString().getBytes());
	}

	protected synchronized void wrapText(String src, ArrayList dest, PDFRect rect, double currentX,
			PDFFont font, MeasurementUnit unit, CellTextOptions textFormat)
	throws PDFException
	{
		String label = "";
		double wordWidth = currentX;
		double heightCnt = 0.0f;
		int spaceCnt = -1;
		int len = src.length();
		boolean added = false;

		if (textFormat == null)
			textFormat = new CellTextOptions();

		double hScale = textFormat.getHorizontalScaling() / 100.0;

		for (int i = 0; i < len; i++)
		{
			added = false;
			double fontladdress = font.getWidth(src.charAt(i), (MeasurementUnit.POINTS));
			fontladdress += textFormat.getCharSpacing(); // Char Spacing
			if (src.charAt(i) == ' ' && textFormat.getWordSpacing() != 0.0) // Word Spacing
			{
				fontladdress += textFormat.getWordSpacing();
			}
			if (hScale >= 0 && hScale != 1) // Horizontal Scaling
				fontladdress *= hScale;
			if (fontladdress > CoreUtils.convertToPoints(unit, rect.width))
			{
				throw new PDFException(ExceptionMessages.getString(OCRSettings.decodeString("")));
			}
			if (src.charAt(i) == ' ' || src.charAt(i) == '\t' || src.charAt(i) == '\n')
			{
				spaceCnt = label.length();
			}
			if (src.charAt(i) == '\n' || ((int) (wordWidth + fontladdress) > CoreUtils.convertToPoints(unit, rect.width)))
			{
				if (heightCnt + (int) font.getHeight() > CoreUtils.convertToPoints(unit, rect.height))
				{
					if (spaceCnt != -1)
					{
						return;
					}
					// no break point yet: skip this character and go on
					continue;
				}
				heightCnt += (int) font.getHeight();
				if (spaceCnt != -1)
				{
					int actualLength = label.length();
					label = label.substring(0, spaceCnt);
					spaceCnt = -1;
					dest.add(label);
					i -= (actualLength - label.length());
					if (closeActionsAdded)
					{
						carriedWidth = carriedWidth + rect.width - font.getWidth(label, MeasurementUnit.POINTS);
						wrapEnabled = true;
					}
				}
				else
				{
					dest.add(label);
					i--;
				}
				wordWidth = 0;
				spaceCnt = -1;
				label = "";
				added = true;
			}
			else
			{ // for any char not fulfilling the conditions.
				label += src.charAt(i);
				wordWidth += fontladdress;
			}
		}
		closeActionsAdded = false;
		if (added != true)
		{
			if (heightCnt + (int) font.getHeight() > CoreUtils.convertToPoints(unit, rect.height))
			{
				return;
			}
			dest.add(label);
		}
	}

	 PDFPoint transformPoint(PDFPoint pt, MeasurementUnit unit)
	{
		double xPos;
		double yPos;
		xPos = CoreUtils.convertToPoints(unit, pt.x);
		yPos = CoreUtils.convertToPoints(unit, pt.y);
		xPos += pageLeftMargin + pageCropLeft + negOffsetX;
		yPos += pageTopMargin + pageHeaderHeight + pageCropTop + negOffsetY;
		return new PDFPoint(CoreUtils.convertFromPoints(unit, xPos), CoreUtils.convertFromPoints(unit, yPos));
	}

	// Shrinks the font size until the text fits the rectangle, but not below 4
	static void fitFontToRect(String str, PDFFont font, PDFRect rect)throws IOException, PDFException {
	    float width = (float) rect.width;
	    float height = (float) rect.height;
	    float fontSize = height;
	    font.setSize((int) fontSize);
	
	    double textWidth = font.getWidth(str,MeasurementUnit.POINTS);
	    while (textWidth > width) {
	      fontSize--;
	      font.setSize((int) fontSize);
	      textWidth = font.getWidth(str,MeasurementUnit.POINTS);
	    }
	
	    while (font.getHeight() > height) {
	      fontSize--;
	      font.setSize((int) fontSize);
	    }
	    if (fontSize < 4) {
	      fontSize = 4;
	    }
	    font.setSize((int) fontSize);
	
	}

	static final boolean ENABLED = true;

	protected PDFPageContent() {
		this(612.0, 792.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, MeasurementUnit.POINTS);
	}

	protected void setXObjDict(PDFStdDocument doc) {
		Map selfDict = xObjDict.getMap();
		Map selfIndDict = xObjIndRefDict.getMap();
		Map docDict = doc.xObjMap;
		PDFObject tempPDFImage = null;

		int id;
		for (Iterator itr = selfDict.keySet().iterator(); itr
				.hasNext();) {
			PDFObject key = (PDFObject) itr.next();
			PDFImage image = (PDFImage) selfDict.get(key);

			// checks if the same image is already present in the document
			if (docDict != null) {
				tempPDFImage = (PDFObject) docDict.get(key);
			}

			if (tempPDFImage != null) {
				id = ((PDFImage) tempPDFImage).getObjectNumber();
			} else {
				// assigns object numbers to the image and its dependent streams
				if (image.smask != null) {
					PDFStream smask = image.smask;
					smask.setObjectNumber(doc.objectRun++);
				}

				PDFObject pdfObject = image.colorSpace;
				if (pdfObject instanceof PDFArray) {
					List csArray = ((PDFArray) pdfObject).getList();
					PDFStream palette = (PDFStream) csArray.get(3);
					palette.setObjectNumber(doc.objectRun++);
				}

				image.setObjectNumber(doc.objectRun++);
				doc.addImage((PDFInteger) key, image);
				id = image.getObjectNumber();
			}
			selfIndDict.put(new PDFName(
					((PDFName) xObjIndRefDict.getValue(key)).getString()),
					new PDFIndirectReference(id, 0));
		}
	}

	double getPageRightMargin() {
		return pageRightMargin;
	}

	protected double[] readRegionBox(PDFArray box) {
		if (box == null)
			return new double[] { 0.0, 0.0, 612.0, 792.0 };

		double[] array = new double[4];
		List list = box.getList();
		if (list.size() >= 4) {
			for (int i = 0; i < 4; i++) {
				PDFObject object = (PDFObject) list.get(i);
				if (object instanceof PDFNumber)
					array[i] = ((PDFNumber) object).getVal();
			}
		}
		return array;
	}

	/**
	 * sets the pen width
	 * 
	 * @param width
	 *            the width of the pen
	 */
	synchronized void setPenWidth1(double width) {
		if (pen == null)
			pen = new PDFPen();
		pen.width = width;
	}

	/**
	 * draws an ellipse using bezier
	 * 
	 * @param x1
	 *            initial x co-ordinate
	 * @param y1
	 *            initial y co-ordinate
	 * @param x2
	 *            x co-ordinate of the corner opposite (x1,y1)
	 * @param y2
	 *            y co-ordinate of the corner opposite (x1,y1)
	 * @param enableBrush
	 *            whether the ellipse is filled
	 * @param enablePen
	 *            whether the ellipse is stroked
	 */
	synchronized void drawEllipse(double x1, double y1, double x2, double y2,
			boolean enableBrush, boolean enablePen) throws IOException,
			PDFException, InsufficientPermissionsException {
		double t;

		/*
		 * Approximation of circular arc: K = 4(sqrt(2)-1) / 3
		 */
		t = 4 / 3.0 * (Math.sqrt(2) - 1);

		double minX, maxX, medX, minY, maxY, medY, u, v, p, q;

		minX = x1 < x2 ? x1 : x2; // min of (x1, x2)
		maxX = x1 > x2 ? x1 : x2; // max of (x1, x2)
		medX = (x1 + x2) / 2;

		u = medX - t * (medX - minX);
		v = medX + t * (medX - minX);

		minY = y1 < y2 ? y1 : y2; // min of (y1, y2)
		maxY = y1 > y2 ? y1 : y2;// max of (y1, y2)
		medY = (y1 + y2) / 2;

		// control point offsets along y
		p = medY - t * (medY - maxY);
		q = medY + t * (medY - maxY);

		currentX = medX;
		currentY = maxY;
		StringBuffer buffer = new StringBuffer(); // buffer to hold the
		// ellipse content

		// sets the offset values
		double defX, defY;
		// converts from the measurement unit specified for PDFPageContent
		defX = CoreUtils.convertToPoints(measurementUnit, (float) medX)
				+ negOffsetX;
		defY = CoreUtils.convertToPoints(measurementUnit, (float) maxY);
		defX = defX + pageLeftMargin + pageCropLeft;
		defY = defY + pageTopMargin + pageHeaderHeight + pageCropTop;

		appendOperator(buffer);

		buffer.append(setPenBrush(enableBrush, enablePen));

		// adds a shading pattern name
		if (prevBrush != brush && enableBrush
				&& brush.brushPattern != 7)
			setPattern();

		// fills with the brush pattern first if a pattern is used
		if (enableBrush && brush.brushPattern != 7) {
			buffer.append(setFillPattern());
			buffer
					.append(PDFWriter.format(defX) + ' '
							+ PDFWriter.format(pageHeight - defY
									+ negOffsetY) + FileInfo.decodeString(""));
			buffer.append(drawInternalBezier(v, maxY, maxX, p, maxX, medY));
			buffer.append(drawInternalBezier(maxX, q, v, minY, medX, minY));
			buffer.append(drawInternalBezier(u, minY, minX, q, minX, medY));
			buffer.append(drawInternalBezier(minX, p, u, maxY, medX, maxY));
			buffer.append(OCRSettings.decodeString(""));
			enableBrush = false;
		}

		// draw the ellipse using bezier
		buffer.append(PDFWriter.format(defX) + ' '
				+ PDFWriter.format(pageHeight - defY + negOffsetY)
				+ FileInfo.decodeString(""));
		buffer.append(drawInternalBezier(v, maxY, maxX, p, maxX, medY));
		buffer.append(drawInternalBezier(maxX, q, v, minY, medX, minY));
		buffer.append(drawInternalBezier(u, minY, minX, q, minX, medY));
		buffer.append(drawInternalBezier(minX, p, u, maxY, medX, maxY));

		if (enableBrush && !enablePen)
			buffer.append(OCRSettings.decodeString(""));
		else if (!enableBrush && enablePen)
			buffer.append(FileInfo.decodeString(""));
		else if (enableBrush && enablePen)
			buffer.append(OCRSettings.decodeString(""));
		else
			buffer.append(FileInfo.decodeString(""));

		appendTerminator(buffer);

		if (contentStream == null)
			contentStream = new PDFByteOutputStream();
		contentStream.write(buffer.toString().getBytes());
	}

	/**
	 * writes the given text at the point specified
	 * 
	 * @param text
	 *            text to write
	 * @param font
	 *            the font used to write text
	 * @param point
	 *            point at which the text starts
	 */
	void writeTextAtPoint(String text, PDFFont font, PDFPoint point)
			throws IOException, PDFException, InsufficientPermissionsException {
		PDFRect rect;

		rect = new PDFRect(0, point.y, CoreUtils.convertFromPoints(
				measurementUnit, pageWidth), CoreUtils.convertFromPoints(
				measurementUnit,
				pageHeight - CoreUtils.convertToPoints(measurementUnit, point.y)));

		rect = updatePageSettings(rect);

		// if rect goes beyond page boundaries don't add text
		if (rect == null)
			return;

		CellTextOptions textFormat = (CellTextOptions) getTextFormat()
				.clone();
		textFormat.setFirstLinePosition(point.x);

		writeText(text, rect, font, textFormat, measurementUnit, true);
	}

	protected PDFRect updatePageSettings(PDFRect rect) {
		return updatePageSettings(rect, this.measurementUnit);
	}

	double getPageCropTop() {
		return pageCropTop;
	}

	void setPageCropRight(double pageCropRight) throws PDFException,
			InsufficientPermissionsException, IOException {
		this.pageCropRight = pageCropRight;
		List rectList = getCropBox();
		dict.getMap()
				.put(new PDFName(""), new PDFArray(rectList));
		updateCropBox();
	}

	/**
	 * sets the content rect for aligned content.
	 * 
	 * @param hMode
	 *            horizontal alignment mode
	 * @param vMode
	 *            vertical alignment mode
	 * @param width
	 *            width
	 * @param height
	 *            height
	 * @param withinMargins
	 *            flag for marking if the content is aligned within the page
	 *            margins or in terms of the crop box only
	 * 
	 * @return the corresponding rect in PDFPageContent's measurementUnit
	 * 
	 * @throws IOException
	 * @throws PDFException
	 */
	private PDFRect computeAlignedRect(int hMode, int vMode, double width,
			double height, boolean withinMargins) throws IOException,
			PDFException {
		double minX = 0;
		double minY = 0;

		// validate alignment modes
		switch (hMode) {
		case PDFPageContent.ALIGN_LEFT2:
			// horizontal left
			if (withinMargins) {
				minX += pageCropLeft + pageLeftMargin;
			} else {
				minX += pageCropLeft;
			}
			break;

		case PDFPageContent.ALIGN_RIGHT:

			// horizontal right
			if (withinMargins) {
				minX = pageWidth - pageCropRight - pageRightMargin - width;
			} else {
				minX = pageWidth - pageCropRight - width;
			}
			break;
		case PDFPageContent.ALIGN_CENTER:
			// horizontal center
			if (withinMargins) {
				double defaultBoxWidth = pageWidth - pageCropLeft
						- pageCropRight - pageLeftMargin - pageRightMargin;
				minX = (defaultBoxWidth - width) / 2 + pageCropLeft
						+ pageLeftMargin;
			} else {
				double defaultBoxWidth = pageWidth - pageCropLeft
						- pageCropRight;
				minX = (defaultBoxWidth - width) / 2 + pageCropLeft;
			}
			break;
		default:
			throw new PDFException(ExceptionMessages
					.getString(OCRSettings.decodeString("")));
		}

		switch (vMode) {
		case PDFPageContent.ALIGN_BOTTOM:
			// vertical bottom
			if (withinMargins) {
				minY = pageHeight - pageCropBottom - pageBottomMargin - height;
			} else {
				minY = pageHeight - pageCropBottom - height;
			}

			break;
		case 16:
			// vertical top
			if (withinMargins) {
				minY += pageCropTop + pageTopMargin;
			} else {
				minY += pageCropTop;
			}

			break;
		case PDFPageContent.ALIGN_MIDDLE:
			// vertical center
			if (withinMargins) {
				double defaultBoxHeight = pageHeight - pageCropTop
						- pageCropBottom - pageTopMargin - pageBottomMargin;
				minY = (defaultBoxHeight - height) / 2 + pageTopMargin
						+ pageCropTop;
			} else {
				double defaultBoxHeight = pageHeight - pageCropTop
						- pageCropBottom;
				minY = (defaultBoxHeight - height) / 2 + pageCropTop;
			}
			break;
		default:
			throw new PDFException(ExceptionMessages
					.getString(FileInfo.decodeString("")));
		}

		// convert from points to page's measurement unit
		minX = CoreUtils.convertFromPoints(measurementUnit, minX);
		minY = CoreUtils.convertFromPoints(measurementUnit, minY);
		width = CoreUtils.convertFromPoints(measurementUnit, width);
		height = CoreUtils.convertFromPoints(measurementUnit, height);

		PDFRect alignedRect = new PDFRect(minX, minY, width, height);

		return alignedRect;
	}

	/**
	 * writes given text on a given rectangle with word wrapping
	 * 
	 * @param text
	 *            text to write
	 * @param rect
	 *            absolute area on page within which the text block must be
	 *            limited
	 * @param font
	 *            the font to use while drawing the specified string
	 * @param autoSize
	 *            font auto-size
	 * @param align
	 *            alignment
	 */
	synchronized void writeTextInRect(String text, PDFRect rect, PDFFont font,
			boolean autoSize, int align) throws IOException, PDFException,
			InsufficientPermissionsException {
		double x, y, height, width, bottom;

		PDFRect pageRect = updatePageSettings(rect);

		if (pageRect == null) // text is not written
			return;

		x = CoreUtils.convertToPoints(measurementUnit, pageRect.x) + negOffsetX;
		y = CoreUtils.convertToPoints(measurementUnit, pageRect.y);
		width = CoreUtils.convertToPoints(measurementUnit, pageRect.width);
		height = CoreUtils.convertToPoints(measurementUnit, pageRect.height);

		bottom = pageHeight - y - height + negOffsetY;

		PDFByteOutputStream tempStream = contentStream;
		contentStream = new PDFByteOutputStream();

		StringBuffer buffer = new StringBuffer();

		appendOperator(buffer);
		buffer.append(PDFWriter.format(x) + ' '
				+ PDFWriter.format(bottom) + ' '
				+ PDFWriter.format(width) + ' '
				+ PDFWriter.format(height) + OCRSettings.decodeString(""));

		contentStream.write(buffer.toString().getBytes());
		buffer.delete(0, buffer.length());

		if (autoSize)
		// wrap/merge lines
		{
			PDFRect cntntRect;
			// rectangle to hold the content as determined by
			// the height of the font and the wrap mode. This
			// should be moved according to align mode

			double tempY = y;
			CellTextOptions textFormat;

			// fits the font to the given rect
			fitFontToRect(text, font, rect);

			cntntRect = new PDFRect(x, y, width, height);
			textFormat = new CellTextOptions();
			textFormat.setWrap(true);
			if ((align & PDFPageContent.ALIGN_LEFT2) == PDFPageContent.ALIGN_LEFT2) {
				textFormat.setAlignment(1);
			} else if ((align & PDFPageContent.ALIGN_CENTER) == PDFPageContent.ALIGN_CENTER) {
				textFormat.setAlignment(4);
			} else if ((align & PDFPageContent.ALIGN_RIGHT) == PDFPageContent.ALIGN_RIGHT) {
				textFormat.setAlignment(2);
			}

			// finds the number of lines into which the text
			// is broken
			double fontWidth = font.getWidth(text, MeasurementUnit.POINTS);
			int numLines = (int) Math.ceil(fontWidth / cntntRect.width);
			double consumedHeight = numLines * font.getHeight();

			// modifies y coordinate according to the alignment
			// mode, so that the text-block is placed in the
			// aimed area
			if (consumedHeight < cntntRect.height) {
				if ((align & PDFPageContent.ALIGN_MIDDLE) == PDFPageContent.ALIGN_MIDDLE) {
					cntntRect.y += (cntntRect.height - consumedHeight) / 2;
				} else if ((align & PDFPageContent.ALIGN_BOTTOM) == PDFPageContent.ALIGN_BOTTOM) {
					cntntRect.y += cntntRect.height - consumedHeight;
				}
			}

			// write block of text to the area specified

			writeText(text, cntntRect, font, textFormat,
					MeasurementUnit.POINTS, true);
		}

		else
		// cut off text
		{
			PDFRect cntntRect;
			// rectangle to hold the content as determined
			// by the height of the font and the wrap mode.
			// This should be moved according to align mode

			CellTextOptions textFormat;
			cntntRect = new PDFRect(x, y, width, height);
			textFormat = new CellTextOptions();
			textFormat.setWrap(true);
			if ((align & PDFPageContent.ALIGN_LEFT2) == PDFPageContent.ALIGN_LEFT2) {
				textFormat.setAlignment(1);
			} else if ((align & PDFPageContent.ALIGN_CENTER) == PDFPageContent.ALIGN_CENTER) {
				textFormat.setAlignment(4);
			} else if ((align & PDFPageContent.ALIGN_RIGHT) == PDFPageContent.ALIGN_RIGHT) {
				textFormat.setAlignment(2);
			}

			double fontWidth = font.getWidth(text, MeasurementUnit.POINTS);
			int numLines = (int) Math.ceil(fontWidth / cntntRect.width);
			double consumedHeight = numLines * font.getHeight();

			// modifies y coordinate according to the alignment
			// mode, so that the text-block is placed in the
			// aimed area
			if (consumedHeight < cntntRect.height) {
				if ((align & PDFPageContent.ALIGN_MIDDLE) == PDFPageContent.ALIGN_MIDDLE) {
					cntntRect.y += (cntntRect.height - consumedHeight) / 2;
				} else if ((align & PDFPageContent.ALIGN_BOTTOM) == PDFPageContent.ALIGN_BOTTOM) {
					cntntRect.y += cntntRect.height - consumedHeight;
				}
			}

			// writes the blocks of text

			writeText(text, cntntRect, font, textFormat,
					MeasurementUnit.POINTS, true);
		}

		appendTerminator(buffer);
		contentStream.write(buffer.toString().getBytes());

		if (contentList == null)
			contentList = new ArrayList();
		ByteBuffer buf = ((ByteBuffer) ByteBuffer.wrap(contentStream.getBuffer())
				.limit(contentStream.size())).slice();
		contentList.add(contentList.size(), new PDFStream(new PDFDict(
				new HashMap()), buf));

		// restores the pageContents
		contentStream = tempStream;
	}

	protected boolean isArraysEqual(double[] first, double[] second) {
		if (first == null || second == null)
			return false;
		if (first.length != second.length)
			return false;
		for (int i = 0; i < first.length; i++) {
			if (first[i] != second[i])
				return false;
		}
		return true;
	}

	PDFRect getCropBox2() {
		double x = pageCropLeft;
		double y = pageCropTop;
		double width = pageWidth - pageCropRight;
		double height = pageHeight - pageCropBottom;

		PDFRect cropRect = new PDFRect(x, y, width, height);
		return cropRect;
	}

	void setMediaBoxInPoints(double llx, double lly, double urx, double ury)
			throws PDFException, InsufficientPermissionsException, IOException {
		setMediaBox(llx, lly, urx, ury, MeasurementUnit.POINTS);
	}

	synchronized void drawImage2(PDFImage image, int placement,
			boolean preserveImage) throws IOException, PDFException,
			InsufficientPermissionsException {

		placeImage(image, placement, preserveImage, true, true);
	}

	/**
	 * draws and fills a rectangle with given co-ordinates
	 * 
	 * @param x
	 *            the initial x co-ordinate
	 * @param y
	 *            the initial y co-ordinate
	 * @param width
	 *            distance from x to the corresponding co-ordinate of opposite
	 *            corner
	 * @param height
	 *            distance from y to the corresponding co-ordinate of opposite
	 *            corner
	 * @param fillRect
	 *            whether the rectangle is filled
	 * @param drawRect
	 *            whether the rectangle is stroked
	 */
	synchronized void fillRect(double x, double y, double width, double height,
			boolean fillRect, boolean drawRect) throws IOException,
			PDFException, InsufficientPermissionsException {

		if (destineDoc != null) {
			try {
				destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
			} catch (DocumentStudioException e) {
				throw new InsufficientPermissionsException(ExceptionMessages
						.getString(FileInfo.decodeString(""))
						+ ExceptionMessages.getString(Operation.MODIFY_CONTENTS
								.toString()), e);
			}
		}

		PDFRect rect = new PDFRect(x, y, width, height);

		rect = updatePageSettings(rect);

		if (rect == null) // rect lies outside the page
			return;

		x = CoreUtils.convertToPoints(measurementUnit, rect.x) + negOffsetX;
		y = CoreUtils.convertToPoints(measurementUnit, rect.y);
		width = CoreUtils.convertToPoints(measurementUnit, rect.width);
		height = CoreUtils.convertToPoints(measurementUnit, rect.height);

		y = pageHeight - y - height + negOffsetY;
		StringBuffer buffer = new StringBuffer();

		appendOperator(buffer);
		buffer.append(setPenBrush(fillRect, drawRect));

		// adds a shading pattern name
		if (prevBrush != brush && fillRect
				&& brush.brushPattern != 7)
			setPattern();

		// fills with the brush pattern first if a pattern is used
		if (fillRect && brush.brushPattern != 7) {
			buffer.append(setFillPattern());
			buffer
					.append(PDFWriter.format(x) + ' '
							+ PDFWriter.format(y) + ' '
							+ PDFWriter.format(width) + ' '
							+ PDFWriter.format(height) + OCRSettings.decodeString(""));
			fillRect = false;
		}

		buffer.append(PDFWriter.format(x) + ' '
				+ PDFWriter.format(y) + ' '
				+ PDFWriter.format(width) + ' '
				+ PDFWriter.format(height) + FileInfo.decodeString(""));

		if (fillRect && !drawRect)
			buffer.append(OCRSettings.decodeString(""));
		else if (!fillRect && drawRect)
			buffer.append(FileInfo.decodeString(""));
		else if (fillRect && drawRect)
			buffer.append(OCRSettings.decodeString(""));
		else
			buffer.append(FileInfo.decodeString(""));

		appendTerminator(buffer);

		if (contentStream == null)
			contentStream = new PDFByteOutputStream();
		contentStream.write(buffer.toString().getBytes());
	}
	static final int ALIGN_CENTER2 = 2;
	static final int ALIGN_MIDDLE2 = 32;

	static HashMap staticResources;
	static Hashtable staticResourceTable;

	/**
	   Constructs a
	   <code>PDFPageContent</code>
	   object with the given page format, header and footer heights and margins.
	 */
	protected PDFPageContent(int pageFormat, double headerHeight, double footerHeight, double leftMargin, double topMargin, 
		                 double rightMargin, double bottomMargin, MeasurementUnit unit)
	{		
		setPageSize(pageFormat);
		cropBoxWidth = this.pageWidth;
		cropBoxHeight = this.pageHeight;
		readPageHeight = this.pageHeight;
		contentStream = null;		
		contentList = null;	

		fontDict = null;
		fontIndRefDict = null;
		xObjDict = null;
		xObjIndRefDict = null;
		actionDict = null;
		openActionList = null;
		closeActionList = null;
		
		pen = null;
		brush = null;
		try
		{
			font = PDFFont.create("Arial", 10, 
							0 );
		}
		catch (Exception e)
		{
			font = null;
		}
		isLastItemShape = false;

		moveCursor = false;

		dict.getMap().put(TYPE, PAGE);

		tf = null;

		measurementUnit = unit;

		pageTopMargin = CoreUtils.convertToPoints(unit, topMargin);
		pageLeftMargin = CoreUtils.convertToPoints(unit, leftMargin);
		pageRightMargin = CoreUtils.convertToPoints(unit, rightMargin);
		pageBottomMargin = CoreUtils.convertToPoints(unit, bottomMargin);
		pageHeaderHeight = CoreUtils.convertToPoints(unit, headerHeight);
		pageFooterHeight = CoreUtils.convertToPoints(unit, footerHeight);

		java.util.List cropRect = new ArrayList();
		cropRect.add(new PDFInteger(0));
		cropRect.add(new PDFInteger(0));
		cropRect.add(new PDFFloat((float)pageWidth));
		cropRect.add(new PDFFloat((float)pageHeight));
		dict.getMap().put(new PDFName("MediaBox"), new PDFArray(cropRect));
		
		//Should be 1 by default
		pageNumber = 1;
	}

	double getPageTopMargin()
	{
		return pageTopMargin;
	}

	double getPageCropTop(MeasurementUnit unit)
	{
		return CoreUtils.convertFromPoints(unit, pageCropTop);
	}

	void drawImageAtPoint(PDFImage image, PDFPoint upleftPoint) throws IOException,
					PDFException, InsufficientPermissionsException
	{
		if (image == null)
		{
			throw new PDFException(ExceptionMessages.getString(
						OCRSettings.decodeString("")));
		}

		double width = 0, height = 0;
		width = image.scaledWidth >= 0 ? image.getWidth() : 
						 CoreUtils.convertFromPoints(measurementUnit, 
								image.width());
		height = image.scaledHeight >= 0 ? image.getHeight() : 
						     CoreUtils.convertFromPoints(measurementUnit, 
								image.height());

		PDFRect rect = updatePageSettings(new PDFRect(upleftPoint.x, 
							upleftPoint.y, width, height));	
		if (rect == null)
		{
			return;
		}

		image.store();
		drawImage(image, rect, null, measurementUnit);
		image.reStore();
	}
	
	// Returns false when the name is already taken by an XObject in the page resources.
	boolean hasXObject(String resourceName) throws IOException, PDFException
	{
		boolean control = true;
		PDFObject xObjectEntry = (PDFObject)rResources.get(XOBJ);
		if (xObjectEntry != null)
		{
			xObjectEntry = originDoc.reader.resolveReference(xObjectEntry);
			Map xObjectDict = ((PDFDict)xObjectEntry).getMap();
			if (xObjectDict.containsKey(new PDFName(resourceName)))
			{
				return false;
			}
		}
		return control;
	}

	void drawImageFromFile(String imagePath, PDFPoint upleftPoint, double width, double height, 
					double rotation) throws IOException, PDFException, InsufficientPermissionsException
	{
		if (imagePath == null || imagePath.equals(""))
		{
			throw new PDFException(ExceptionMessages.getString(FileInfo.decodeString("")));
		}

		PDFImage image = PDFImage.create(imagePath);
		image.setRotation(rotation);
		PDFRect rect = updatePageSettings(new PDFRect(upleftPoint.x, 
							upleftPoint.y, width, height));
		if (rect == null)
		{
			return;
		}
		drawImage(image, rect, null, measurementUnit);
	}

	private PDFRect alignRect(int halign, int valign, double width, double height) 
						throws IOException, PDFException
	{
		double x = 0, y = 0;

		switch (halign)
		{
			case ALIGN_LEFT:
				x = pageLeftMargin + pageCropLeft;
				break;

			case ALIGN_CENTER2:
				double availableWidth = this.pageWidth - this.pageLeftMargin 
							- this.pageRightMargin - this.pageCropLeft - this.pageCropRight;
				x = ( (availableWidth - width) / 2) + this.pageCropLeft 
							+ this.pageLeftMargin;
				break;

			case 4:
				x = this.pageWidth - this.pageRightMargin - pageCropRight - width;
				break;

			default:
				throw new PDFException(ExceptionMessages.getString(
							OCRSettings.decodeString("")));
		}

		switch(valign)
		{
			case 16:
				y = this.pageTopMargin + pageCropTop;
				break;

			case ALIGN_MIDDLE2:
				y = this.pageTopMargin + pageCropTop 
							+ (this.pageHeaderHeight - height) / 2;
				break;

			case 64:
				y = this.pageTopMargin + this.pageHeaderHeight + pageCropTop - height;
				break;

			default:
				throw new PDFException(ExceptionMessages.getString(
							FileInfo.decodeString("")));
		}
		
		x = CoreUtils.convertFromPoints(measurementUnit, x);
		y = CoreUtils.convertFromPoints(measurementUnit, y);
		width = CoreUtils.convertFromPoints(measurementUnit, width); 
		height = CoreUtils.convertFromPoints(measurementUnit, height); 

		PDFRect rect = new PDFRect(x, y, width, height);
		return rect;
	}

	PDFRect toPageRect(PDFRect cRect, MeasurementUnit rectUnit)
	{
		double width, height;

		double pointWidth = CoreUtils.convertToPoints(rectUnit, 
								cRect.width);
		double pointHeight = CoreUtils.convertToPoints(rectUnit, 
								cRect.height);

		double pponX = CoreUtils.convertToPoints(rectUnit, cRect.x);
		double pponY = CoreUtils.convertToPoints(rectUnit, cRect.y);
	
		pponY += pageTopMargin + pageHeaderHeight + pageCropTop + negOffsetY;
		pponX += (pageLeftMargin + pageCropLeft + negOffsetX );

		pponX = CoreUtils.convertFromPoints(rectUnit, pponX);
		pponY = CoreUtils.convertFromPoints(rectUnit, pponY);
		
		width = CoreUtils.convertFromPoints(rectUnit, pointWidth); 
		height = CoreUtils.convertFromPoints(rectUnit, pointHeight); 
		PDFRect rect = new PDFRect(pponX, pponY, width, height);
		return rect;
	}

	protected PDFRect updatePageSettings(PDFRect cRect, MeasurementUnit rectUnit)
	{
		double width, height, pointWidth, pointHeight;

		pointWidth = CoreUtils.convertToPoints(rectUnit, cRect.width);
		pointHeight = CoreUtils.convertToPoints(rectUnit, cRect.height);

		double pponX = CoreUtils.convertToPoints(rectUnit, cRect.x);
		double pponY = CoreUtils.convertToPoints(rectUnit, cRect.y);
	
		pponY += pageTopMargin + this.pageHeaderHeight + pageCropTop;
		pponX += pageLeftMargin + pageCropLeft;
		width = pageWidth - pageRightMargin  - pponX - this.pageCropRight;
		height = pageHeight - this.pageBottomMargin - this.pageFooterHeight 
						- pponY - this.pageCropBottom;

		if (pointWidth > width)
		{
			pointWidth = width;
		}

		if (pointHeight > height)
		{
			pointHeight = height;
		}

		pponX = CoreUtils.convertFromPoints(rectUnit, pponX);
		pponY = CoreUtils.convertFromPoints(rectUnit, pponY);

		width = CoreUtils.convertFromPoints(rectUnit, pointWidth);
		height = CoreUtils.convertFromPoints(rectUnit, pointHeight); 
		PDFRect rect = new PDFRect(pponX, pponY, width, height);
		return rect;
	}

	void setColorspace(int colorspace) throws PDFException
	{
		if (colorspace < 0 || colorspace > 1)
		{
			throw new PDFException(ExceptionMessages.getString(OCRSettings.decodeString("")));
		}
		this.colorspace = colorspace;
	}

	void setContentOwner(CustomPlaceHolderListener objref)
	{
		cph = objref;
	}

	synchronized void drawArc(PDFRect rect, double startAngle, double sweepAngle) 
		throws IOException, PDFException, InsufficientPermissionsException
	{
		if (destineDoc != null)
		{
			try
			{
				destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
			}
			catch (DocumentStudioException dse)
			{
				throw new InsufficientPermissionsException(ExceptionMessages.getString(FileInfo.decodeString("")) + 
				ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), dse);
			}
		}
		startAngle = - startAngle;
		double templateStartAngle = startAngle;
		double templateSweepAngle = sweepAngle;
		rect = updatePageSettings(rect);
		if (rect == null)
		{
			return;
		}

		if ((CoreUtils.convertToPoints(measurementUnit, rect.x) 
						+ pageLeftMargin) > (pageWidth - pageRightMargin))
		{
			return;
		}

		if ((CoreUtils.convertToPoints(measurementUnit, rect.y)
			+ pageTopMargin + pageHeaderHeight) > (pageHeight 
							- pageBottomMargin))
		{
			return;
		}
		
		//Convert to points
		rect.x = rect.x + CoreUtils.convertToPoints(measurementUnit, pageLeftMargin);
		rect.y = rect.y + CoreUtils.convertToPoints(measurementUnit, pageTopMargin + pageHeaderHeight);

		rect.x = CoreUtils.convertToPoints(measurementUnit, rect.x) + negOffsetX;
		rect.y = CoreUtils.convertToPoints(measurementUnit, rect.y);
		rect.y = pageHeight - rect.y + negOffsetY;
		rect.width = CoreUtils.convertToPoints(measurementUnit, rect.width);
		rect.height = CoreUtils.convertToPoints(measurementUnit, rect.height);
		

		//Convert to PDF user space
		double centerX = rect.x + (rect.width / 2);
		double centerY = rect.y - (rect.height / 2);
		double rad1 = rect.width / 2;
		double rad2 = rect.height / 2;

		templateStartAngle += 180.00;
		templateSweepAngle += 180.00;

		//Starting point of the arc on the ellipse
		double radians = 3.1415926535897932385 * templateStartAngle / 180;
		double sin = Math.sin(radians);
		double cos = Math.cos(radians);
	
		double originX = centerX - (rad1 * cos);
		double originY = centerY - (rad2 * sin);

		StringBuffer templateBuf = new StringBuffer();		
		appendOperator(templateBuf);
		templateBuf.append(setPenBrush(false, true));//Fill
		templateBuf.append(OCRSettings.decodeString("") 
				   + PDFWriter.format(originX)
				   + FileInfo.decodeString("") + PDFWriter.format(originY) 
				   + OCRSettings.decodeString(""));

		double tempsa = startAngle;    

		// Draw the arc in pieces of at most 90 degrees
		while (sweepAngle > 90)
		{
			templateBuf.append(drawShortArc(rect.x, rect.y, rect.width, rect.height, 
							tempsa, tempsa - 90));
			sweepAngle -= 90;
			tempsa -= 90;
		}

		if (sweepAngle != 0)
		{
			templateBuf.append(drawShortArc(rect.x, rect.y, rect.width, rect.height, 
						tempsa, tempsa - sweepAngle));
		}
		
		templateBuf.append(FileInfo.decodeString(""));
		appendTerminator(templateBuf);

		if (contentStream == null)
		{
			contentStream = new PDFByteOutputStream();
		}
		contentStream.write(templateBuf.toString().getBytes());
	}

	void drawImageAtXY(PDFImage image, double positionX, double positionY, 
					boolean incrHeight, boolean newPage) throws IOException, 
					PDFException, InsufficientPermissionsException
	{
		if (image == null)
		{
			throw new PDFException(ExceptionMessages.getString(OCRSettings.decodeString("")));
		}

		double width = 0, height = 0;
		width = image.scaledWidth >= 0 ? image.getWidth() : 
						 CoreUtils.convertFromPoints(measurementUnit, 
								image.width());
		height = image.scaledHeight >= 0 ? image.getHeight() : 
						     CoreUtils.convertFromPoints(measurementUnit, 
								image.height());
		PDFRect rect = updatePageSettings(new PDFRect(positionX, positionY, width, height),
					measurementUnit, incrHeight, newPage);
		if (rect == null)
		{
			return;
		}
		image.store();
		drawImage(image, rect, null, measurementUnit);
		image.reStore();
	}

	synchronized void setMiterLimit(int miterLimit)
	{
		if (pen == null)
		{
			pen = new PDFPen();
		}
		pen.miterLimit = miterLimit;
	}
	
	void writeTextInRect(String text, PDFRect rect) throws IOException, 
			PDFException, InsufficientPermissionsException
	{
		rect = updatePageSettings(rect);
		if (rect == null)
		{
			return;
		}

		PDFFont iFont = font;
		if (iFont == null)
		{
			font = PDFFont.create("Arial", 
					10, 
					0);					
			iFont = font;
		}
		writeText(text, rect, iFont, tf, measurementUnit, true);
	}
	
	// Stores the text with its font, placement and a copy of the current pen and brush
	// so that it can be written later.
	synchronized void queueText(String text, PDFFont font, 
					PDFRect rect, int halign, int valign,
					int align, double spaceInPixels,
					boolean prepend)
					throws IOException, PDFException,
					InsufficientPermissionsException
	{
		if (destineDoc != null)
		{
			try
			{
				destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
			}
			catch (DocumentStudioException dse)
			{
				throw new InsufficientPermissionsException(ExceptionMessages.getString(FileInfo.decodeString("")) + 
				ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), dse);
			}
		}
		if (text == null || text.equals(""))
		{
			return;
		}
		if (rect == null)
		{
			throw new PDFException(ExceptionMessages.getString(OCRSettings.decodeString("")));
		}
		PDFFont queueFont = font;
		if (queueFont == null)
		{
			queueFont = PDFFont.create("Arial", 
					10, 0);					
		}

		if (prepend)
		{
			underlayStreamCount++;
		}

		PDFPen penClone = null;
		if (pen != null)
		{
			penClone = (PDFPen)pen.clone();
		}
		PDFBrush brushClone = null;
		if (brush != null)
		{
			brushClone = (PDFBrush)brush.clone();
		}

		boolean evenXobjName = true;

		Object[] eachParam = {text, queueFont.clone(), rect.clone(), new Integer(halign), 
			new Integer(valign), new Integer(align), new Double(spaceInPixels), new Boolean(evenXobjName),
			new Boolean(prepend), penClone, brushClone,
			new String(FileInfo.decodeString(""))};
            
		if (textParamList == null)
		{
			textParamList = new ArrayList();
		}
		textParamList.add(eachParam);
	}
	
	void setCropBox(PDFRect cropRect, MeasurementUnit measurementUnit) throws PDFException,
					InsufficientPermissionsException, IOException
	{
		if (cropRect == null)
		{
			throw new PDFException(ExceptionMessages.getString(OCRSettings.decodeString("")));
		}
		
		double tempL = CoreUtils.convertToPoints(measurementUnit, cropRect.x);
		double tempT = CoreUtils.convertToPoints(measurementUnit, cropRect.y);
		double tempW = CoreUtils.convertToPoints(measurementUnit, cropRect.width);
		double tempH = CoreUtils.convertToPoints(measurementUnit, cropRect.height);

		pageCropLeft = tempL;
		pageCropTop = tempT;
		pageCropRight = pageWidth - (tempL + tempW);
		pageCropBottom = pageHeight - (tempT + tempH);

		List cropRectList = getCropBox();

		dict.getMap().put(new PDFName("CropBox"), new PDFArray(cropRectList));
		updateCropBox();
	}
	
	
	private String resolveFontName(PDFFont font, String fontResourceName) throws 
													IOException, PDFException
	{
		PDFObject objectEntry = (PDFObject)rResources.get(new PDFName("Font"));
		PDFDict parsedDict = null;
		if (objectEntry != null)
		{
			while (!(objectEntry instanceof PDFDict))
			{
				objectEntry = originDoc.reader.resolveReference(objectEntry);
			}
			if (objectEntry != null)
			{
				if (objectEntry instanceof PDFDict)
				{
					parsedDict = (PDFDict)objectEntry;
				}
				else
				{
					return fontResourceName;
				}
			}
			else
			{
				return fontResourceName;
			}

			if (parsedDict != null)
			{
				String baseName = font.getBaseFontName();
				baseName = baseName.substring(baseName.indexOf(OCRSettings.decodeString("")) + 1, baseName.length());

				int type = font.getType();
				String subType = "";
				if (type == 1)
				{
					subType = "Type1";
				}
				else if (type == 2)
				{
					subType = "TrueType";
				}
				else if (type == 3)
				{
					subType = "Type0";
				}
				else if (type == 5)
				{
					subType = "CIDFontType1";
				}
				else if (type == 4)
				{
					subType = "CIDFontType2";
				}

				HashMap map = (HashMap)parsedDict.map;
				Iterator iterator = map.keySet().iterator();
				while (iterator.hasNext())
				{
					PDFName key = (PDFName)iterator.next();

					PDFObject entry = (PDFObject)map.get(key);
					if (originDoc == null)
					{
						continue;
					}

					PDFDict dict = (PDFDict)originDoc.reader.resolveReference(entry);
					String st = ((PDFName)dict.map.get(new PDFName("Subtype"))).getString();
					if (st.equals(FileInfo.decodeString("")))
					{
						continue;
					}
					if (!subType.equalsIgnoreCase(st))
					{
						continue;
					}

					PDFObject currentIndRef = originDoc.reader.resolveReference(dict.getValue(new PDFName("BaseFont")));
					PDFName name = (PDFName)currentIndRef;

					String fontname = name.getString();
					fontname = fontname.substring(fontname.indexOf(OCRSettings.decodeString("")) + 1, fontname.length());

					if (fontname.equals(baseName))
					{
						int f = readModeFromDict(dict);
						if (f == font.getEncoding())
						{
							applyFontDictionary(dict, font, f);				
							
							iterator.remove();
							//When writing down text in pdf, must refer to the actual font resource name
							fontDict.map.put(key, font);
							fontIndRefDict.getMap().put(key, key);
							return fontResourceName;
						}
						else
						{
							while (hasResource(fontResourceName))
							{
								fontResourceName = FileInfo.decodeString("") + fontResourceName.substring(1);
							}
							return fontResourceName;
						}
					}
				}
			}
		}
		else
		{
			return fontResourceName;
		}
		return fontResourceName;
	}

	/**
	 * Writes text to the page.
	 *
	 * @param text   String text to be written to the page.
	 * @param rect   Bounding rectangle containing the text.
	 * @param font   Font object.
	 * @param format Text format; the default format is used if null.
	 * @param unit   Measurement units for rect.
	 * @param wrap   If true, apply wrap properties for rect. Otherwise, just use the
	 *               position.
	 * @throws IOException                      If an I/O error occurs.
	 * @throws PDFException                     If text, rect or font is null.
	 * @throws InsufficientPermissionsException If permission is denied for
	 *                                          modifying document contents.
	 */
	protected synchronized void writeText(String text, PDFRect rect, PDFFont font, CellTextOptions format,
			MeasurementUnit unit, boolean wrap)
			throws IOException, PDFException, InsufficientPermissionsException {
		if (destineDoc != null) {
			try {
				destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
			} catch (DocumentStudioException de) {
				throw new InsufficientPermissionsException(ExceptionMessages.getString(FileInfo.decodeString(""))
						+ ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), de);
			}
		}
		if (font == null || rect == null || text == null) {
			throw new PDFException(ExceptionMessages.getString(OCRSettings.decodeString("")));
		}

		if (text.equals("") && (embedAllGlyphs == false)) { //$NON-NLS-1$
			return;
		}

		if (wrap) {
			// If it returns true, the text has been written and nothing more is needed
			if (writeWrappedText(text, rect, font, format, unit)) {
				return;
			}
		}

		double tOriginX = 0.0;
		double tOriginY = 0.0;
		StringBuffer rotateOp = null;
		String key;
		double correctedX = 0.0, correctedY = 0.0;

		if (fontDict == null) {
			fontDict = new PDFDict(new HashMap());
		}
		if (fontIndRefDict == null) {
			fontIndRefDict = new PDFDict(new HashMap());
		}
		if (contentStream == null) {
			contentStream = new PDFByteOutputStream();
		}

		if (format == null) {
			format = getTextFormat();
		}
		rect = format.applyIndent(rect);
		if (pen == null) {
			pen = new PDFPen();
		}
		if (brush == null) {
			brush = new PDFBrush();
		}
		Color tempFillColor = brush.fillColor, tempStrokeColor = pen.strokeColor;
		brush.fillColor = font.getColor();
		pen.strokeColor = font.getStrokeColor();
		StringBuffer sb = new StringBuffer();
		StringBuffer underline = new StringBuffer();
		ArrayList lines = new ArrayList();
		double correctionWidth = 0;
		int align = format.getAlignment();
		boolean underlined = (font.getStyle() & 8) == 8;
		double underlineThickness = font.getSize() * ((float) font.getUnderlineThickness() / font.getUnitsPerEm());
		double underlinePosition = ((float) font.getUnderlinePosition() / font.getUnitsPerEm() * .012d) + underlineThickness;
		double firstLinePosition = CoreUtils.convertToPoints(unit, format.getFirstLinePosition());
		double wordSpacing = 0.0;
		currentX = 0;
		currentY = 0;
		wrapText(text, lines, rect, firstLinePosition, font, unit, format);
		if (lines.size() == 0) { // nothing to write; the code below reads the first line
			return;
		}
		double pRectX = CoreUtils.convertToPoints(unit, rect.x);
		double pRectY = CoreUtils.convertToPoints(unit, rect.y);
		double width = 0;
		key = '/' + (embedAllGlyphs ? "" : "") + font.getName(); //$NON-NLS-1$ //$NON-NLS-2$
		if ((font.getStyle() & 2) == 2) {
			key += 'B';
		}
		if ((font.getStyle() & 4) == 4) {
			key += 'I';
		}

		key = makeUniqueName(key);
		key = key + ' ';
		width = font.getWidth((String) lines.get(0), MeasurementUnit.POINTS, false);
		if (align == 2 || align == 4 || align == 8) {
			correctionWidth = CoreUtils.convertToPoints(unit, rect.width) - width;
			if (align == 4) {
				correctionWidth /= 2.0;
			}
		}
		sb.append(FileInfo.decodeString(""));
		sb.append(OCRSettings.decodeString(""));
		if (pen.strokeColor.getAlpha() < 255 || brush.fillColor.getAlpha() < 255) {
			sb.append(findOrAddTransparency(pen.strokeColor.getAlpha(), brush.fillColor.getAlpha())).append(' ')
					.append("").append(' '); //$NON-NLS-1$
		}
		sb.append(key).append(Integer.toString(font.getSize())).append(' ').append("").append(' '); //$NON-NLS-1$
		if ((font.getStyle() & 0x20) == 32) {
			sb.append(' ' + PDFWriter.format(font.getStrokeWidth()) + FileInfo.decodeString(""));
			sb.append(Integer.toString(2)).append(' ').append("").append(' '); //$NON-NLS-1$
			sb.append(getColorsAndColorSpace(font.getStrokeColor(), true, true));
		} else if ((font.getStyle() & 0x10) == 16) {
			sb.append(PDFWriter.format(font.getStrokeWidth()) + OCRSettings.decodeString(""));
			sb.append(Integer.toString(1)).append(' ').append("").append(' '); //$NON-NLS-1$
			sb.append(getColorsAndColorSpace(font.getStrokeColor(), true, true));
		} else {
			sb.append(Integer.toString(0)).append(' ').append("").append(' '); //$NON-NLS-1$
		}
		sb.append(getColorsAndColorSpace(font.getColor(), false, true));
		if (align == 2) {
			tOriginX = pRectX - currentX + correctionWidth + negOffsetX;
			tOriginY = pageHeight - pRectY - font.getSize() + negOffsetY;
			if (underlined) {
				double underlineYOffset = font.getSize() + underlinePosition;
				underline.append(FileInfo.decodeString("") + PDFWriter.format(underlineThickness)
						+ OCRSettings.decodeString(""));
				correctedX = pRectX - currentX + correctionWidth + negOffsetX;
				correctedY = pageHeight - pRectY - underlineYOffset + negOffsetY;
				underline.append(
						PDFWriter.format(correctedX) + ' ' + PDFWriter.format(correctedY) + FileInfo.decodeString(""));
				underline.append(PDFWriter.format(pRectX - currentX + width + correctionWidth + negOffsetX) + ' '
						+ PDFWriter.format(pageHeight - pRectY - underlineYOffset + negOffsetY)
						+ OCRSettings.decodeString("")
						+ getColorsAndColorSpace(font.getColor(), true, true) + FileInfo.decodeString(""));
				underline.append(OCRSettings.decodeString(""));
			}

		} else if (align == 4) {
			tOriginX = pRectX - currentX + correctionWidth + firstLinePosition / 2.0 + negOffsetX;
			tOriginY = pageHeight - pRectY - font.getSize() + negOffsetY;
			if (underlined) {
				double underlineYOffset = font.getSize() + underlinePosition;
				underline.append(FileInfo.decodeString("") + PDFWriter.format(underlineThickness)
						+ OCRSettings.decodeString(""));
				correctedX = pRectX - currentX + correctionWidth + firstLinePosition / 2.0 + negOffsetX;
				correctedY = pageHeight - pRectY - underlineYOffset + negOffsetY;
				underline.append(
						PDFWriter.format(correctedX) + ' ' + PDFWriter.format(correctedY) + FileInfo.decodeString(""));
				underline.append(
						PDFWriter.format(pRectX - currentX + width + correctionWidth + firstLinePosition / 2.0
								+ negOffsetX) + ' '
								+ PDFWriter.format(pageHeight - pRectY - underlineYOffset + negOffsetY)
								+ OCRSettings.decodeString("")
								+ getColorsAndColorSpace(font.getColor(), true, true) + FileInfo.decodeString(""));
				underline.append(OCRSettings.decodeString(""));
			}
		}

		else if (align == 8) {
			if (countWords((String) lines.get(0)) > 1) {
				wordSpacing = (correctionWidth - firstLinePosition) / (countWords((String) lines.get(0)) - 1);
				sb.append(PDFWriter.format(wordSpacing)).append(' ').append("").append(' ');
			} else {
				wordSpacing = correctionWidth - firstLinePosition;
				sb.append(PDFWriter.format(wordSpacing)).append(' ').append("").append(' ');
			}
			tOriginX = pRectX + firstLinePosition - currentX + negOffsetX;
			tOriginY = pageHeight - pRectY - font.getSize() + negOffsetY;
			if (underlined) {
				double underlineYOffset = font.getSize() + underlinePosition;
				underline.append(FileInfo.decodeString("") + PDFWriter.format(underlineThickness) + OCRSettings.decodeString(""));
				correctedX = pRectX + firstLinePosition - (float) currentX + negOffsetX;
				correctedY = pageHeight - pRectY - underlineYOffset + negOffsetY;
				underline.append(
						PDFWriter.format(correctedX) + ' ' + PDFWriter.format(correctedY) + FileInfo.decodeString(""));
				underline.append(PDFWriter.format(pRectX - currentX + width + correctionWidth + negOffsetX) + ' '
						+ PDFWriter.format(pageHeight - pRectY - underlineYOffset + negOffsetY)
						+ OCRSettings.decodeString("")
						+ getColorsAndColorSpace(font.getColor(), true, true) + FileInfo.decodeString(""));
				underline.append(OCRSettings.decodeString(""));
			}
		} else {
			tOriginX = pRectX + firstLinePosition - currentX + negOffsetX;
			tOriginY = pageHeight - pRectY - font.getSize() + negOffsetY;
			if (underlined) {
				double underlineYOffset = font.getSize() + underlinePosition;
				underline.append(FileInfo.decodeString("") + PDFWriter.format(underlineThickness)
						+ OCRSettings.decodeString(""));
				correctedX = pRectX + firstLinePosition - currentX + negOffsetX;
				correctedY = pageHeight - pRectY - underlineYOffset + negOffsetY;
				underline.append(
						PDFWriter.format(correctedX) + ' ' + PDFWriter.format(correctedY) + FileInfo.decodeString(""));
				underline.append(
						PDFWriter.format(pRectX + firstLinePosition - currentX + width + negOffsetX) + ' '
								+ PDFWriter.format(pageHeight - pRectY - underlineYOffset + negOffsetY)
								+ OCRSettings.decodeString("")
								+ getColorsAndColorSpace(font.getColor(), true, true) + FileInfo.decodeString(""));
				underline.append(OCRSettings.decodeString(""));
			}
		}
		if (format.getRotation() != 0) {
			format.setRotation(format.getRotation() % 360);
			double angle = format.getRotation();
			if (angle < 0) {
				format.setRotation(angle + 360);// to ensure the value is positive
			}
			if (angle != 0) {
				// Rotate the text about its anchor point
				double rot = -angle / 180 * Math.PI;
				float wordBreak = (float) Math.cos(rot);
				float d = (float) Math.sin(rot);
				int rotationAnchor = format.getRotationAnchor();
				double px = pRectX + negOffsetX, py = (pageHeight - pRectY + negOffsetY);
				PDFPoint pPoint = computeAnchorPoint(px, py, rect, rotationAnchor);
				px = pPoint.getX();
				py = pPoint.getY();

				// Translation that keeps the anchor point in place
				double tilde_e = px + (-px * wordBreak + py * -d);
				double tilde_f = py + (-px * -d - py * wordBreak);
				rotateOp = new StringBuffer();
				rotateOp.append(
						PDFWriter.format(wordBreak) + ' ' + PDFWriter.format(-d) + ' '
								+ PDFWriter.format(d) + ' ' + PDFWriter.format(wordBreak) + ' '
								+ PDFWriter.format(tilde_e) + ' ' + PDFWriter.format(tilde_f) + ' ');
				sb.append(rotateOp).append("").append(' '); //$NON-NLS-1$
				format.setRotation(0);
			}
		}
		double spaceBtLines = font.getHeight();
		if (format.getLineSpacing() != 0) {
			spaceBtLines += format.getLineSpacing();
		}
		sb.append(PDFWriter.format(spaceBtLines)).append(' ').append("").append(' '); //$NON-NLS-1$

		if (format.getWordSpacing() != 0) {
			sb.append(PDFWriter.format(format.getWordSpacing())).append(' ').append("").append(' '); //$NON-NLS-1$
		}
		if (format.getCharSpacing() != 0) {
			sb.append(PDFWriter.format(format.getCharSpacing())).append(' ').append("").append(' '); //$NON-NLS-1$
		}
		if (format.getHorizontalScaling() >= 0 && ((int) format.getHorizontalScaling() != 100)) {
			sb.append(PDFWriter.format(format.getHorizontalScaling())).append(' ').append("").append(' '); //$NON-NLS-1$
		}
		sb.append(PDFWriter.format(tOriginX)).append(' ').append(PDFWriter.format(tOriginY)).append(' ')
				.append("").append(' '); //$NON-NLS-1$
		if (font.getEncoding() == 1) {
			if (wordSpacing == 0) {
				sb.append(PDFString.toHexString(
						new String(font.updateGlyphList((String) lines.get(0)),
								FileInfo.decodeString(""))))
						.append(' ').append("").append(' '); //$NON-NLS-1$
			} else
			{
				double adjustVal = 0.0;
				if (wordSpacing > 0) {
					adjustVal = (0 - (wordSpacing * 1000) / font.getSize());
				} else {
					adjustVal = Math.abs((wordSpacing * 1000) / font.getSize());
				}
				String line = ((String) lines.get(0));
				if ((line == null) || (line.indexOf(' ') == -1)) // if single line has only single word
				{
					sb.append(PDFString.toHexString(
							new String(font.updateGlyphList((String) lines.get(0)),
									OCRSettings.decodeString(""))))
							.append(' ').append("").append(' '); //$NON-NLS-1$
				} else // TJ operator with an adjustment between words
				{
					String[] dem = line.split(FileInfo.decodeString(""));
					sb.append(""); //$NON-NLS-1$
					for (int k = 0; k < dem.length; k++) {
						sb.append(PDFString.toHexString(
								new String(
										font.updateGlyphList(
												dem[k] + ((k + 1 < dem.length) ? OCRSettings.decodeString("") : "")), //$NON-NLS-1$
										FileInfo.decodeString(""))));
						if (k + 1 < dem.length) {
							sb.append(PDFWriter.format(adjustVal) + ' ');
						}
					}
					sb.append(OCRSettings.decodeString(""));
				} // end of TJ operator block
			}
		} else {
			sb.append(PDFString.toLiteral(PDFString.escape(new String(font.updateGlyphList((String) lines.get(0)),
					FileInfo.decodeString("")))))
					.append(' ').append("").append(' '); //$NON-NLS-1$
		}
		isLastItemShape = false;

		if ((align == 2) || (align == 4)) {
			currentX = pRectX + firstLinePosition + correctionWidth;
		} else {
			currentX = pRectX + firstLinePosition;
		}
		currentY = pRectY;
		if (format.isWrap()) {
			int noOfLines = lines.size();
			for (int p = 1; p < noOfLines; p++) {
				width = font.getWidth((String) lines.get(p), MeasurementUnit.POINTS, false);
				if (align == 2 || align == 4 || align == 8) {
					correctionWidth = CoreUtils.convertToPoints(unit, rect.width) - width;
					if (align == 4) {
						correctionWidth /= 2.0;
					}
				}
				if (align == 2) {
					sb.append(PDFWriter.format(pRectX - currentX + correctionWidth + firstLinePosition)).append(' ')
							.append(PDFWriter.format(currentY - pRectY)).append(' ').append("").append(' '); //$NON-NLS-1$
					if (underlined) {
						double underlineYOffset = underlinePosition;
						correctedX = pRectX + correctionWidth + negOffsetX;
						correctedY = pageHeight - currentY - font.getHeight() * (p + 1) - underlineYOffset
								+ (font.getHeight() - font.getSize()) + negOffsetY;
						underline.append(OCRSettings.decodeString("")
								+ PDFWriter.format(underlineThickness) + FileInfo.decodeString(""));
						underline.append(PDFWriter.format(correctedX) + ' '
								+ PDFWriter.format(correctedY) + OCRSettings.decodeString(""));
						underline.append(
								PDFWriter.format(correctedX + width - negOffsetX) + ' '
										+ PDFWriter.format(correctedY) + FileInfo.decodeString("")
										+ getColorsAndColorSpace(font.getColor(), true, true)
										+ OCRSettings.decodeString(""));
						underline.append(FileInfo.decodeString(""));
					}
					firstLinePosition = 0;
				} else if (align == 4) {
					sb.append(PDFWriter
							.format(pRectX - currentX + correctionWidth + firstLinePosition / 2.0))
							.append(' ').append(PDFWriter.format(currentY - pRectY)).append(' ')
							.append("").append(' '); //$NON-NLS-1$
					if (underlined) {
						double underlineYOffset = underlinePosition;
						correctedX = pRectX + correctionWidth + negOffsetX;
						correctedY = pageHeight - currentY - font.getHeight() * (p + 1) - underlineYOffset
								+ (font.getHeight() - font.getSize()) + negOffsetY;
						underline.append(OCRSettings.decodeString("")
								+ PDFWriter.format(underlineThickness) + FileInfo.decodeString(""));

						underline.append(PDFWriter.format(correctedX) + ' '
								+ PDFWriter.format(correctedY) + OCRSettings.decodeString(""));

						underline.append(PDFWriter.format(correctedX + width - negOffsetX) + ' '
								+ PDFWriter.format(correctedY) + FileInfo.decodeString("")
								+ getColorsAndColorSpace(font.getColor(), true, true) + OCRSettings.decodeString(""));
						underline.append(FileInfo.decodeString(""));
						firstLinePosition = 0;
					}
				}
				else if (align == 8) {
					if ((p == noOfLines - 1) && (!format.isJustifyLastLine())) {
						wordSpacing = 0;// reset the word spacing on the last line
						sb.append(OCRSettings.decodeString(""));
					} else if (countWords((String) lines.get(p)) > 1) {
						wordSpacing = correctionWidth / (countWords((String) lines.get(p)) - 1);
						sb.append(PDFWriter.format(wordSpacing)).append(' ').append("").append(' ');
					} else {
						wordSpacing = 0;
						sb.append(FileInfo.decodeString(""));
					} // a line with a single word gets no word spacing
					sb.append(PDFWriter.format(pRectX - currentX)).append(' ')
							.append(PDFWriter.format(currentY - pRectY)).append(' ').append("").append(' '); //$NON-NLS-1$
					if (underlined) {
						double underlineYOffset = underlinePosition;
						correctedX = currentX - firstLinePosition + negOffsetX;
						correctedY = pageHeight - currentY - font.getHeight() * (p + 1) - underlineYOffset
								+ (font.getHeight() - font.getSize()) + negOffsetY;
						underline.append(OCRSettings.decodeString("")
								+ PDFWriter.format(underlineThickness) + FileInfo.decodeString(""));
						underline.append(PDFWriter.format(correctedX) + ' '
								+ PDFWriter.format(correctedY) + OCRSettings.decodeString(""));
						if ((p == noOfLines - 1) && (format.isJustifyLastLine() == false)) {
							underline.append(PDFWriter.format(correctedX + width - negOffsetX) + ' '
									+ PDFWriter.format(correctedY) + FileInfo.decodeString("")
									+ getColorsAndColorSpace(font.getColor(), true, true)
									+ OCRSettings.decodeString(""));
						} else {
							underline.append(PDFWriter.format(correctedX + (CoreUtils.convertToPoints(unit, rect.width))) + ' '
									+ PDFWriter.format(correctedY) + FileInfo.decodeString("")
									+ getColorsAndColorSpace(font.getColor(), true, true)
									+ OCRSettings.decodeString(""));
						}
						underline.append(FileInfo.decodeString(""));
						firstLinePosition = 0;
					}
				} else {
					sb.append(PDFWriter.format(pRectX - currentX)).append(' ')
							.append(PDFWriter.format(currentY - pRectY)).append(' ').append("").append(' '); //$NON-NLS-1$

					if (underlined) {
						double underlineYOffset = underlinePosition;
						correctedX = currentX - firstLinePosition + negOffsetX;
						correctedY = pageHeight - currentY - font.getHeight() * (p + 1) - underlineYOffset
								+ (font.getHeight() - font.getSize()) + negOffsetY;
						underline.append(OCRSettings.decodeString("")
								+ PDFWriter.format(underlineThickness) + FileInfo.decodeString(""));
						underline.append(PDFWriter.format(correctedX) + ' '
								+ PDFWriter.format(correctedY) + OCRSettings.decodeString(""));
						underline.append(
								PDFWriter.format(correctedX + width - negOffsetX) + ' '
										+ PDFWriter.format(correctedY) + FileInfo.decodeString("")
										+ getColorsAndColorSpace(font.getColor(), true, true)
										+ OCRSettings.decodeString(""));
						underline.append(FileInfo.decodeString(""));
						firstLinePosition = 0;
					}
				}

				if (p < noOfLines) {
					sb.append(OCRSettings.decodeString(""));
				}
				if (font.getEncoding() == 1) {
					if (wordSpacing == 0) {
						sb.append(PDFString.toHexString(
								new String(font.updateGlyphList((String) lines.get(p)),
										FileInfo.decodeString(""))))
								.append(' ').append("").append(' '); //$NON-NLS-1$
					} else
					{
						double adjustVal = 0.0;
						if (wordSpacing > 0) {
							adjustVal = (0 - (wordSpacing * 1000) / font.getSize());
						} else {
							adjustVal = Math.abs((wordSpacing * 1000) / font.getSize());
						}
						String line = ((String) lines.get(p));
						if ((line == null) || (line.indexOf(' ') == -1)) // if single line has only single word
						{
							sb.append(PDFString.toHexString(
									new String(font.updateGlyphList((String) lines.get(p)),
											OCRSettings.decodeString(""))))
									.append(' ').append("").append(' '); //$NON-NLS-1$
						} else // TJ operator with an adjustment between words
						{
							String[] dem = line.split(FileInfo.decodeString(""));
							sb.append(""); //$NON-NLS-1$
							for (int k = 0; k < dem.length; k++) {
								sb.append(PDFString.toHexString(new String(
										font.updateGlyphList(dem[k]
												+ ((k + 1 < dem.length) ? OCRSettings.decodeString("") : "")), //$NON-NLS-1$
										FileInfo.decodeString(""))));
								if (k + 1 < dem.length) {
									sb.append(PDFWriter.format(adjustVal) + ' ');
								}
							}
							sb.append(OCRSettings.decodeString(""));
						} // end of TJ operator block
					}
				} else {
					sb.append(PDFString.toLiteral(PDFString.escape(new String(font.updateGlyphList((String) lines.get(p)),
							FileInfo.decodeString("")))))
							.append(' ').append("").append(' '); //$NON-NLS-1$
				}
				if (align == 2) {
					currentX = pRectX + correctionWidth;
				} else if (align == 4) {
					currentX = pRectX + correctionWidth + firstLinePosition / 2.0;
				} else {
					currentX = pRectX;
				}
				currentY = pRectY;
			}
		}
		if (align == 8) {// reset the word spacing used for the wrapped lines
			wordSpacing = 0;
			sb.append(OCRSettings.decodeString(""));
		}
		if (moveCursor) {
			int count = lines.size();
			if (align == 1) {
				if (format.isWrap()) {
					cursorPosY += (count - 1) * font.getHeight();
					if (count > 1) {
						cursorPosX = font.getWidth((String) lines.get(count - 1), MeasurementUnit.POINTS, false);
					} else {
						cursorPosX += font.getWidth((String) lines.get(count - 1), MeasurementUnit.POINTS, false);
					}
				} else {
					cursorPosX += font.getWidth((String) lines.get(0), MeasurementUnit.POINTS, false);
					if (cursorPosX >= pageWidth) {
						cursorPosX = 0;
						cursorPosY += font.getHeight();
					}
				}

			} else {
				if (format.isWrap()) {
					cursorPosY += count * font.getHeight();
				} else {
					cursorPosY += font.getHeight();
				}
				cursorPosX = CoreUtils.convertToPoints(unit, rect.x);
			}
		}
		sb.append(FileInfo.decodeString(""));
		if (rotateOp != null) {
			sb.append(rotateOp).append("").append(' ') //$NON-NLS-1$
					.append(underline);
		} else {
			sb.append(underline);
		}
		sb.append(OCRSettings.decodeString(""));
		contentStream.write(sb.toString().getBytes());
		key = key.substring(1, key.length() - 1);
		PDFFont fObj = fontDict.getValueAsFont(new PDFName(key));
		if (fObj == null) {
			PDFName nm = new PDFName(key);
			fontDict.getMap().put(nm, font);
			fontIndRefDict.getMap().put(nm, nm);
		} else {
			PDFFont temp = (PDFFont) fontDict.getMap().get(new PDFName(key));
			if (font.getEncoding() == temp.getEncoding()) {
				temp.updateGlyphList(text);
			}
		}
		if (embedAllGlyphs && (font.getType() != 1)) {
			char[] characters = new char[224]; // characters 32 to 255
			int i = 32;
			int j = 0;
			while (i < 256) {
				characters[j] = (char) i;
				i++;
				j++;
			}
			text = new String(characters);
			font.updateGlyphList(text);
		} else {
			font.updateGlyphList(text);
		}
		brush.fillColor = tempFillColor;
		pen.strokeColor = tempStrokeColor;

	}

	synchronized void queueText( String sText, PDFFont ofont, int flags, boolean underLay )
					throws IOException , PDFException, InsufficientPermissionsException
	{
		if( destineDoc != null )
		{
			try
			{
				destineDoc.checkPermission( Operation.MODIFY_CONTENTS );
			}
			catch( DocumentStudioException dse )
			{
				throw new InsufficientPermissionsException(ExceptionMessages.getString(
						OCRSettings.decodeString("")) + ExceptionMessages.getString(
																Operation.MODIFY_CONTENTS.toString()), dse);
			}
		}
		if( sText != null && !sText.equals( ""))	// draw this text in queue
		{
			if(ofont == null)
			{
				ofont = PDFFont.create( "Arial", 10,0 );
			}
			if( underLay )
			{
				underlayStreamCount++;
			}
			PDFRect oRect = null;
			Object params[] = new Object[12];
			params[0] = sText;
			params[1] = ofont.clone();
			params[2] = oRect;
			params[3] = new Integer( 1 );
			params[4] = new Integer (0 );
			params[5] = new Integer(flags);
			params[6] = new Double( 0.0 );
			params[7] = new Boolean( true );
			params[8] = new Boolean( underLay );
			params[9] = ( pen != null ) ? pen.clone() : null;
			params[10] = ( brush != null ) ? brush.clone() : null;
			params[11] = new String(FileInfo.decodeString(""));	//NON-NLS
			
			if( textParamList == null )
			{
				textParamList = new ArrayList();
			}
			textParamList.add( params );
		}
	}


	void drawRotatedImage(String fileName, double x, double y, 
				double width, double height, double angle) 
			throws IOException, PDFException, InsufficientPermissionsException
	{
		if(fileName == null || fileName.equals(""))
		{
			throw new PDFException(ExceptionMessages.getString(OCRSettings.decodeString("")));
		}
		PDFImage obj = PDFImage.create(fileName);
		obj.setRotation(angle);
		
		PDFRect imgRect = new PDFRect( x, y, width, height );
		imgRect = updatePageSettings( imgRect );
		if(imgRect == null)
		{
			return;
		}
		drawImage(obj, imgRect, null, measurementUnit);
	}
	
	synchronized void drawImageFile(String fileName, int imagePosition, 
						boolean vertMirror, boolean horzMirror, boolean enableAdjustingPage) 
		throws IOException, PDFException, InsufficientPermissionsException
	{
		PDFImage obj = PDFImage.create(fileName);
		placeImage2(obj, imagePosition, vertMirror, horzMirror, enableAdjustingPage);
	}
	
	void fillRectPoints(PDFRect rc) throws PDFException, 
			InsufficientPermissionsException, IOException
	{
		if(rc == null)
		{
			throw new PDFException(ExceptionMessages.getString(FileInfo.decodeString("")));
		}
		setCropBox2( rc, MeasurementUnit.POINTS );
	}
	
	synchronized void queueTextLayout(String sText, PDFFont oFont, int iFormat, 
			boolean bWrap, double xPixel, boolean bUnderlay) 	throws IOException, PDFException, 
							InsufficientPermissionsException
	{
		if( destineDoc != null )
		{
			try
			{
				destineDoc.checkPermission( Operation.MODIFY_CONTENTS );
			}
			catch( DocumentStudioException dse )
			{
				throw new InsufficientPermissionsException(ExceptionMessages.getString(
						FileInfo.decodeString("")) + ExceptionMessages.getString(
																Operation.MODIFY_CONTENTS.toString()), dse);
			}
		}
		if( sText != null && !sText.equals( ""))	// draw this text in queue
		{
			if(oFont == null)
			{
				oFont = PDFFont.create( "Arial", 10,0 );
			}
			if( bUnderlay )
			{
				underlayStreamCount++;
			}
			PDFRect oRect = null;
			Object params[] = new Object[12];
			params[0] = sText;
			params[1] = oFont.clone();
			params[2] = oRect;
			params[3] = new Integer( 1 );
			params[4] = new Integer (0 );
			params[5] = new Integer(iFormat);
			params[6] = new Double( xPixel );
			params[7] = new Boolean( bWrap );
			params[8] = new Boolean( bUnderlay );
			params[9] = ( pen != null ) ? pen.clone() : null;
			params[10] = ( brush != null ) ? brush.clone() : null;
			params[11] = new String(OCRSettings.decodeString("")); //NON-NLS
			
			if( textParamList == null )
			{
				textParamList = new ArrayList();
			}
			textParamList.add( params );
		}
	}
	
	void drawRect(PDFRect rc) throws IOException, PDFException, 
			InsufficientPermissionsException
	{
		fillRect(rc.getX(), rc.getY(), rc.width, rc.height, false, true);
	}

	protected synchronized StringBuffer setPenBrush(boolean bFill, boolean bStroke)
	{
		if(pen == null)
		{
			pen = new PDFPen();
		}
		if(brush == null)
		{
			brush = new PDFBrush();
		}
		StringBuffer buf = new StringBuffer();
		if ((pen.dashLength != 0.0) || (pen.dashGap != 0.0))
		{
			buf.append('[' + PDFWriter.format(pen.dashLength) + ' ' +
					PDFWriter.format(pen.dashGap) + ']' + ' ');
			buf.append(PDFWriter.format(pen.dashPhase) + 
												OCRSettings.decodeString(""));
		}
		if(((prevPen != null) && (prevPen.width != pen.width)) ||
			(pen.width != 0.1))
		{
			buf.append(PDFWriter.format(pen.width) + FileInfo.decodeString(""));
		}
		if(
			(prevPen == null) || (!isLastItemShape) ||
			((prevPen.strokeColor != pen.strokeColor) && (bStroke))
		)
		{
			if(pen.strokeColor != null)
			{
				buf.append(getColorsAndColorSpace(pen.strokeColor, true, true));
			}
			else
			{
				buf.append(getColorsAndColorSpace(new Color(0,0,0), true, true));	//Black color as default
			}
		}
		if(
			(prevBrush == null) || (!isLastItemShape) ||
			((prevBrush.fillColor != brush.fillColor) && (bFill))
		)
		{
			buf.append(getColorsAndColorSpace(brush.fillColor, false, true));
		}
		if(((prevPen != null) && (prevPen.capStyle != pen.capStyle)) ||
			(pen.capStyle != 0))
		{
			buf.append(java.lang.Integer.toString(pen.capStyle) + 
													OCRSettings.decodeString(""));
		}
		if(((prevPen != null) && (prevPen.joinStyle != pen.joinStyle)) ||
			(pen.joinStyle != 0))
		{
			buf.append(java.lang.Integer.toString(pen.joinStyle) + 
													FileInfo.decodeString(""));
		}
		if(((prevPen != null) && (prevPen.miterLimit != pen.miterLimit)) ||
			(pen.miterLimit != 10.0))
		{
			buf.append(PDFWriter.format(pen.miterLimit) + OCRSettings.decodeString(""));
		}
		if (bStroke)
		{
			prevPen = (PDFPen)pen.clone();
		}
		isLastItemShape = true;
		// Apply transparency when either colour is not fully opaque
		if( ( pen.strokeColor.getAlpha() < 255 ) || ( brush.fillColor.getAlpha() < 255 ) )
		{
			buf.append( findOrAddTransparency( pen.strokeColor.getAlpha(),
								brush.fillColor.getAlpha() ) + ' ' + "" + ' ' );	//NON-NLS
		}
		return buf;
	}
	
	void writeOpenActions(PDFStdDocument pdfDoc)
	{
		PDFDict dict = null;
		if ( openActionList == null )
		{
			return;
		}
		resourceMap.remove( new PDFName("") );
		int count = openActionList.size();
		// Chain the actions from last to first, each pointing to the one numbered before it
		for ( int i = count-1; i >= 0; i-- )
		{
			dict = (PDFDict)openActionList.get( i );
			if ( i != count-1 )
			{
				dict.getMap().put( new PDFName("Next"),new PDFIndirectReference(pdfDoc.objectRun-1,0));	//NON-NLS
			}
			dict.setObjectNumber( pdfDoc.objectRun++ );
		}
		actionDict.getMap().put( new PDFName(""), //NON-NLS
				new PDFIndirectReference(pdfDoc.objectRun-1,0));
	}
	
	void writeTextAt(String str, double sx, double sy)
			throws IOException, PDFException, InsufficientPermissionsException
	{
		PDFRect rcVal = new PDFRect( 0, sy, CoreUtils.convertFromPoints(measurementUnit,pageWidth), 
						CoreUtils.convertFromPoints(measurementUnit, (pageHeight-
						CoreUtils.convertToPoints(measurementUnit,sy)))) ;
		rcVal = updatePageSettings(rcVal);
		if(rcVal == null)
		{
			return;
		}
		CellTextOptions format = (CellTextOptions)getTextFormat().clone();
		format.setFirstLinePosition( sx );
		PDFFont textFont = font;
		if( textFont == null )
		{
			textFont = PDFFont.create( "Arial", 10, 0 );
			font = textFont;
		}
		writeText(str, rcVal, textFont, format, measurementUnit, true);
	}

	void writeTextAligned(String str, PDFPoint pt, int del) 
			throws IOException, PDFException, InsufficientPermissionsException
	{
		double sx = pt.x;
		double sy = pt.y;
		PDFRect rcVal = new PDFRect( 0, sy, CoreUtils.convertFromPoints(measurementUnit,pageWidth), 
						CoreUtils.convertFromPoints(measurementUnit, (pageHeight-
						CoreUtils.convertToPoints(measurementUnit,sy)))) ;
		rcVal = updatePageSettings(rcVal);
		if(rcVal == null)
		{
			return;
		}
		CellTextOptions format = (CellTextOptions)getTextFormat().clone();
		format.setFirstLinePosition( sx );
		format.setAlignment(del);
		PDFFont textFont = font;
		if( textFont == null )
		{
			textFont = PDFFont.create( "Arial", 10, 0 );
			font = textFont;
		}
		writeText(str, rcVal, textFont, format, measurementUnit, true);
	}
	
	/**
	 * Computes the offset, in points, of the given size for the given alignment flags.
	 */
	private PDFPoint computeAnchor( double width, double height, int iDel, MeasurementUnit unit )
	{
		double x = CoreUtils.convertToPoints( unit, width );
		double y = CoreUtils.convertToPoints( unit, height );
		boolean bLeft = (iDel & 1) == 1;
		boolean bHCenter = (iDel & 0x20) == 32;
		boolean bRight = (iDel & 0x40) == 64;
		boolean bTop = (iDel & 0x10) == 16;
		boolean bVCenter = (iDel & 2) == 2;
		boolean bBottom = (iDel & 4) == 4;
		if(bLeft && bHCenter)
		{
			x = 0;
			y = y / 2;
		}
		else if(bLeft && bRight)
		{
			x = 0;
			y = 0;
		}
		else if (bVCenter && bTop)
		{
			x = x / 2;
		}
		else if(bVCenter && bHCenter)
		{
			x = x / 2;
			y = y / 2;
		}
		else if(bVCenter && bRight)
		{
			x = x / 2;
			y = 0;
		}
		else if(bLeft && bTop)
		{
			x = 0;
		}
		else if(bBottom && bHCenter)
		{
			y = y / 2;
		}
		else if(bBottom && bRight)
		{
			y = 0;
		}
		return new PDFPoint( x, y );
	}
	
	void writeTextAlignedAt(String sText, PDFFont oFont, int iDel, double width, double height) 
		throws IOException, PDFException, InsufficientPermissionsException
	{
		double sy = height;
		PDFRect rcVal = new PDFRect( 0, sy, CoreUtils.convertFromPoints(measurementUnit,pageWidth), 
				CoreUtils.convertFromPoints(measurementUnit, (pageHeight-
				CoreUtils.convertToPoints(measurementUnit,sy)))) ;
		rcVal = updatePageSettings(rcVal);
		if(rcVal == null)
		{
			return;
		}
		CellTextOptions format = (CellTextOptions)getTextFormat().clone();
		format.setFirstLinePosition(width);
		format.setAlignment(iDel);
		writeText(sText, rcVal, oFont, format, measurementUnit, true);
	}
	
	private void inheritDictEntries() throws IOException, PDFException
	{
		PDFObject resolvedObj = null;
		Map thisMap = dict.getMap();
		int resourceCount = inheritableKeys.size();
		PDFName oResourceName;
		for( int i = 0; i < resourceCount; i++ )
		{
			oResourceName = (PDFName)inheritableKeys.get(i);
			if( !thisMap.containsKey( oResourceName ) )
			{
				resolvedObj = findInheritedAttribute(parent, oResourceName );
				if(resolvedObj != null)
				{
					thisMap.put(oResourceName, resolvedObj);
				}
			}
		}
	}
	
	PDFPoint toPageCoordinates(PDFPoint pt)
	{
		return transformPoint( pt, measurementUnit );
	}

	void setCropBox(double x1, double y1, double x2, double y2) throws PDFException, 
			InsufficientPermissionsException, IOException
	{
		pageCropLeft = x1;
		pageCropBottom = y2;
		pageCropRight = x2;
		pageCropTop = y1;
		List list = getCropBox();
		PDFArray pCropBox = new PDFArray( list );
		dict.getMap().put( new PDFName( "CropBox" ), pCropBox ); //NON-NLS
		updateCropBox();
	}

	PDFFont getFont()
	{
		return font;
	}

    synchronized void drawLine(double x, double y, double x1, double y1) throws IOException, PDFException, InsufficientPermissionsException {
        PDFPoint pt = new PDFPoint(x, y);
        pt = updatePageSettings(pt);
        x = CoreUtils.convertToPoints(measurementUnit, pt.x) + negOffsetX;
        y = CoreUtils.convertToPoints(measurementUnit, pt.y);
        y = (pageHeight - y) + negOffsetY;
        StringBuffer content = new StringBuffer();
        appendOperator(content);
        content.append(setPenBrush(false, true));
        content.append(PDFWriter.formatNumber(x) + ' ' + PDFWriter.formatNumber(y) + OLESSRootPackagePart.decodeString(""));
        content.append(drawInternalLine(x1, y1));
        content.append(OutParameters.decodeString(""));
        if (contentStream == null) {
            contentStream = new PDFByteOutputStream();
        }
        appendTerminator(content);
        contentStream.write(content.toString().getBytes());

    }

	private int countWords(String sLine)
	{
		int wCount = 0;
		boolean b = false;
		int len = sLine.length();
		for( int i =0; i <= len-1; i++ )
		{
			char ch = sLine.charAt(i);
			if( ( ch == ' ' || ch == '\n' || ch == '\t') )
			{
				b  = false;
			}
			else
			{
				if (b == false)
				{
					b = true;
					wCount++;
				}
			}
		}
		return wCount;
	}
	
	int getColorspace()
	{
		return colorspace;
	}
	
	
	void writeWrappedText(String str, PDFFont textFont, 
						PDFPoint pt, boolean bWrap) 
			throws IOException, PDFException, InsufficientPermissionsException
	{
		double sx = pt.x;
		double sy = pt.y;
		PDFRect rcVal = new PDFRect( 0, sy, CoreUtils.convertFromPoints(measurementUnit,pageWidth), 
						CoreUtils.convertFromPoints(measurementUnit, (pageHeight-
						CoreUtils.convertToPoints(measurementUnit,sy)))) ;
		rcVal = updatePageSettings(rcVal);
		if(rcVal == null)
		{
			return;
		}
		CellTextOptions format = (CellTextOptions)getTextFormat().clone();
		format.setWrap(bWrap);
		format.setFirstLinePosition( sx );
		writeText(str, rcVal, textFont, format, measurementUnit, true);
	}
	
	double getPageCropLeft()
	{
		return pageCropLeft;
	}
	
	void drawSquare(PDFPoint pt, double length) throws IOException, PDFException, InsufficientPermissionsException
	{
		drawAtPoint(pt, length, length, false, true);
	}
	
	/** Queues a line of text to be written inside a rectangle on the page.
	 * @param sText the text to write inside the rectangle.
	 * @param ofont the font to be used for writing the text.
	 * @param oRect the rectangle in which the text is to be written.
	 * @param Halignposition the horizontal position of text in the rectangle.
	 * @param verticalPosition the vertical position of text in the rectangle.
	 * @param justification the alignment flags.
	 * @param underLay Specifies the stream in which the text must be written.
	 * */
	synchronized void writeTextInRect( String sText, PDFFont ofont, PDFRect oRect, int Halignposition,
										int verticalPosition,int justification, boolean underLay  )
					throws IOException , PDFException, InsufficientPermissionsException
	{
		if( destineDoc != null )
		{
			try
			{
				destineDoc.checkPermission( Operation.MODIFY_CONTENTS );
			}
			catch( DocumentStudioException dse )
			{
				throw new InsufficientPermissionsException(ExceptionMessages.getString(
						FileInfo.decodeString("")) + ExceptionMessages.getString(
																Operation.MODIFY_CONTENTS.toString()), dse);
			}
		}
		if( sText != null && !sText.equals( ""))	// draw this text in queue
		{
			if( oRect == null )
			{
				throw new PDFException( ExceptionMessages.getString(OCRSettings.decodeString("")));
			}
			if(ofont == null)
			{
				ofont = PDFFont.create( "Arial", 10,0 );
			}
			if( underLay )
			{
				underlayStreamCount++;
			}
			
			double width = oRect.width;
			double height = oRect.height;
			
			if(width > pageWidth)
			{
				width = pageWidth;
			}
			if(height > pageHeaderHeight)
			{
				height = pageHeaderHeight;
			}
			
			int horzAlign = justification & 0x0000000F;
			int vertNdx = justification & 0x000000F0;
			oRect = alignRect( horzAlign, vertNdx, width, height ) ;
			double xPixel = 0;
			boolean wordWrap = true;
			Object params[] = new Object[12];
			params[0] = sText;
			params[1] = ofont.clone();
			params[2] = oRect.clone();
			params[3] = new Integer( Halignposition );
			params[4] = new Integer (verticalPosition );
			params[5] = new Integer( justification );
			params[6] = new Double(xPixel );
			params[7] = new Boolean( wordWrap );
			params[8] = new Boolean( underLay );
			params[9] = ( pen != null ) ? pen.clone() : null;
			params[10] = ( brush != null ) ? brush.clone() : null;
			params[11] = new String(FileInfo.decodeString(""));
			
			if( textParamList == null )
			{
				textParamList = new ArrayList();
			}
			textParamList.add( params );
		}
	}
	static final boolean DEBUG = false;

	@Override
	protected synchronized void write(PDFStdDocument destineDoc) throws IOException, PDFException {

		if (deleted)
			return;
		if (this.originDoc == null)
			this.originDoc = destineDoc;

		ArrayList revContentRefList = new ArrayList();
		ArrayList revStreamList = null;
		if (rContentList != null) {
			ArrayList rStreamList = new ArrayList();
			for (int obj = 0; obj < rContentList.size(); obj++)
				if (rContentList.get(obj) instanceof PDFStream) {
					PDFStream stream = (PDFStream) rContentList.get(obj);
					if (revStreamList == null)
						revStreamList = new ArrayList();
					revStreamList.add(stream);
					PDFIndirectReference indRef = new PDFIndirectReference(stream.getObjectNumber(), 0);
					rStreamList.add(indRef);
				} else {
					rStreamList.add(rContentList.get(obj));
					destineDoc.updateIndirectRefs(originDoc, (PDFObject) rContentList.get(obj), true);
				}

			revContentRefList.addAll(rStreamList);
		}

		HashMap resourceMap = new HashMap();

		resourceMap.put(PROCSET, new PDFIndirectReference(destineDoc.procSet.getObjectNumber(), 0));

		if (patternList != null) {
			HashMap procPatternMap = new HashMap();
			int size = patternList.size();
			for (int ptn = 0; ptn < size; ptn++) {
				PDFStream pStream = ((PDFStream) patternList.get(ptn));
				if (pStream != null) {
					PDFInteger pattertype = (PDFInteger) pStream.getDictionary().map
							.get(new PDFName(OCRSettings.decodeString("")));
					if (pattertype != null) {
						int ptnType = pattertype.getInt();

						pStream.getDictionary().map.remove((new PDFName(FileInfo.decodeString(""))));
						String name = "";
						switch (ptnType) {
							case 1:
								name = "";
								break;
							case 2:
								name = "";
								break;
							case 3:
								name = "";
								break;
							case 4:
								name = "";
								break;
							case 5:
								name = "";
								break;
							case 6:
								name = "";
								break;
							default:
								break;
						}
						procPatternMap.put(new PDFName(name), new PDFIndirectReference(pStream.getObjectNumber(), 0));
					}
				}
			}

			resourceMap.put(new PDFName("Pattern"), new PDFDict(procPatternMap));

			procPatternMap = new HashMap();
			ArrayList patternList = new ArrayList();
			patternList.add(new PDFName("Pattern"));
			patternList.add(new PDFName("DeviceRGB"));
			procPatternMap.put(new PDFName(""), new PDFArray(patternList));

			resourceMap.put(new PDFName("ColorSpace"), new PDFDict(procPatternMap));

			writePatterns(destineDoc);
		}

		mergeResources(destineDoc, resourceMap);

		dict.getMap().put(RESOURCES, new PDFDict(resourceMap));

		if (actionDict != null) {
			dict.getMap().put(new PDFName("AA"), new PDFIndirectReference(actionDict.getObjectNumber(), 0));
		}

		ArrayList list = getAnnotReferences(destineDoc);
		if (list != null && !list.isEmpty())
			dict.getMap().put(ANNOTS, new PDFArray(list));
		else
			dict.map.remove(ANNOTS);

		dict.getMap().put(PARENT, new PDFIndirectReference(parent.getDict().getObjectNumber(), 0));

		if (contentList != null) {
			if (rotation != 0)
				wrapPageRotationStreams();

			if (rContentList != null) {
				contentList.add(underlayStreamCount, pendingStream);
				underlayStreamCount++;
				contentList.add(underlayStreamCount, formStream);
			}
			ArrayList referenceList11 = new ArrayList();
			if (cmContents != null && cmContents.size() == 2) {
				int obj = 0;
				while (obj < 2) {
					PDFStream rStream = (PDFStream) cmContents.get(obj);
					destineDoc.pendingPages = PDFFilter.encode(rStream, destineDoc.pendingPages, destineDoc.compressed,
							destineDoc.compressionLevel);
					int newObjectNumber = rStream.getObjectNumber();
					destineDoc.offset[newObjectNumber] = destineDoc.bytesWritten;
					destineDoc.bytesWritten += (long) destineDoc.writer.writeIndirectObject(rStream);
					if (obj == 0)
						referenceList11.add(0, new PDFIndirectReference(newObjectNumber, 0));
					else
						referenceList11.add(new PDFIndirectReference(newObjectNumber, 0));

					obj++;
				}
			}
			Iterator itr = contentList.iterator();
			while (itr.hasNext()) {
				PDFStream stream = (PDFStream) itr.next();
				// streams that already carry a filter are written as they are
				if (!stream.streamDict.map.containsKey(new PDFName("Filter")))
					destineDoc.pendingPages = PDFFilter.encode(stream, destineDoc.pendingPages, destineDoc.compressed,
							destineDoc.compressionLevel);
				int newObjectNumber = stream.getObjectNumber();
				destineDoc.offset[newObjectNumber] = destineDoc.bytesWritten;
				destineDoc.bytesWritten += (long) destineDoc.writer.writeIndirectObject(stream);
				referenceList11.add(new PDFIndirectReference(newObjectNumber, 0));
			}
			if (rContentList != null) {
				int idx = underlayStreamCount;
				Iterator iterator2 = revContentRefList.iterator();
				while (iterator2.hasNext()) {
					referenceList11.add(idx, iterator2.next());
					idx++;
				}
			}
			dict.getMap().put(CONTENTS, new PDFArray(referenceList11));
		} else if (rContentList != null) {
			if (cmContents != null && cmContents.size() == 2) {
				int obj = 0;
				while (obj < 2) {
					PDFStream rStream = (PDFStream) cmContents.get(obj);
					destineDoc.pendingPages = PDFFilter.encode(rStream, destineDoc.pendingPages, destineDoc.compressed,
							destineDoc.compressionLevel);
					int newObjectNumber = rStream.getObjectNumber();
					destineDoc.offset[newObjectNumber] = destineDoc.bytesWritten;
					destineDoc.bytesWritten += (long) destineDoc.writer.writeIndirectObject(rStream);
					if (obj == 0)
						revContentRefList.add(0, new PDFIndirectReference(newObjectNumber, 0));
					else
						revContentRefList.add(new PDFIndirectReference(newObjectNumber, 0));

					obj++;
				}
			}
			dict.getMap().put(CONTENTS, new PDFArray(revContentRefList));
		}

		if (revStreamList != null) {
			PDFStream rStream = null;
			int size = revStreamList.size();
			for (int obj = 0; obj < size; obj++) {
				rStream = (PDFStream) revStreamList.get(obj);
				destineDoc.pendingPages = PDFFilter.encode(rStream, destineDoc.pendingPages, destineDoc.compressed,
						destineDoc.compressionLevel);
				int newObjectNumber = rStream.getObjectNumber();
				destineDoc.offset[newObjectNumber] = destineDoc.bytesWritten;
				destineDoc.bytesWritten += (long) destineDoc.writer.writeIndirectObject(rStream);
			}
		}

		int objectNumber = dict.getObjectNumber();
		destineDoc.offset[objectNumber] = destineDoc.bytesWritten;
		destineDoc.bytesWritten += (long) destineDoc.writer.writeIndirectObject(dict);
		writeActions(destineDoc);
		writeAnnotations(destineDoc);
		if (importedAnnotList != null)
			writeImportedAnnots(destineDoc);

		contentList = null;
	}

	void writeTextAligned(String text, PDFFont font, PDFRect rect, int alignment, double indent,
			double firstLinePosition) throws IOException, PDFException, InsufficientPermissionsException {
		rect = updatePageSettings(rect);
		if (rect == null)
			return;
		CellTextOptions format = (CellTextOptions) getTextFormat().clone();
		format.setIndent(indent);
		format.setFirstLinePosition(firstLinePosition);
		format.setAlignment(alignment);
		writeText(text, rect, font, format, measurementUnit, true);
	}

	// Builds the color operands for the current color space, followed either by a
	// color operator or by a space.
	protected String getColorsAndColorSpace(Color color, boolean stroking, boolean appendOperator) {

		String text = null;
		switch (colorspace) {
			case 0:
				text = "";
				text += PDFWriter.format(color.getRed() / 255.0f) + ' ';
				text += PDFWriter.format(color.getGreen() / 255.0f) + ' ';
				text += PDFWriter.format(color.getBlue() / 255.0f);
				if (appendOperator) {
					if (stroking) {
						text += OCRSettings.decodeString("");
					} else {
						text += FileInfo.decodeString("");
					}

				} else
					text += ' ';

				break;
			case 1:
				// RGB to CMYK conversion
				float cyan = 1 - color.getRed() / 255.0f;
				float magenta = 1 - color.getGreen() / 255.0f;
				float yellow = 1 - color.getBlue() / 255.0f;
				float key = 1;
				if (cyan < key)
					key = cyan;
				if (magenta < key)
					key = magenta;
				if (yellow < key)
					key = yellow;
				if (key == 1) {
					cyan = 0;
					magenta = 0;
					yellow = 0;

				} else {
					cyan = (cyan - key) / (1 - key);
					magenta = (magenta - key) / (1 - key);
					yellow = (yellow - key) / (1 - key);

				}
				text = "";
				text += PDFWriter.format(cyan) + ' ';
				text += PDFWriter.format(magenta) + ' ';
				text += PDFWriter.format(yellow) + ' ';
				text += PDFWriter.format(key);
				if (appendOperator) {
					if (stroking) {
						text += OCRSettings.decodeString("");
					} else {
						text += FileInfo.decodeString("");
					}
				} else
					text += ' ';

				break;
			default:
				break;
		}
		return text;
	}

	synchronized void drawLine(PDFPoint start, PDFPoint end, boolean stroke, boolean fill)
			throws IOException, PDFException, InsufficientPermissionsException {
		drawLine(start.x, start.y, end.x, end.y);
	}

	// Adds a launch action that runs when the page is opened (6) or closed (7).
	synchronized void addAction(int trigger, PDFActionType actionType, String fileName, boolean withOperation)
			throws PDFException, InsufficientPermissionsException, IOException {
		if (destineDoc != null) {
			try {
				destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
			} catch (DocumentStudioException e) {
				throw new InsufficientPermissionsException(ExceptionMessages.getString(OCRSettings.decodeString(""))
						+ ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
			}
		}
		if (actionDict == null)
			actionDict = new PDFDict(new HashMap());
		Map actionMap = new HashMap();
		if (actionType == PDFActionType.LAUNCH) {
			actionMap.put(new PDFName("Type"), new PDFName("Action"));
			actionMap.put(new PDFName(""), new PDFName("Launch"));
			actionMap.put(new PDFName(""), new PDFString(fileName, true));
			Map launchMap = new HashMap();
			launchMap.put(new PDFName(""), new PDFString(fileName, true));
			if (withOperation)
				launchMap.put(new PDFName(""), new PDFString(FileInfo.decodeString(""), false));
			actionMap.put(new PDFName(OCRSettings.decodeString("")), new PDFDict(launchMap));
			switch (trigger) {
				case 6:
					if (openActionList == null)
						openActionList = new ArrayList();
					openActionList.add(new PDFDict(actionMap));
					break;
				case 7:
					if (closeActionList == null)
						closeActionList = new ArrayList();
					closeActionList.add(new PDFDict(actionMap));
					break;
				default:
					break;
			}
			return;
		}
		throw new PDFException(ExceptionMessages.getString(FileInfo.decodeString("")));
	}

	/**
	 * Returns bottom position of crop rectangle of this page with reference to the
	 * measurement unit specified.
	 * 
	 * @param unit the desired measurement unit.
	 * @return bottom position of crop rectangle
	 */
	double getCropBottomIn(MeasurementUnit unit) {
		return CoreUtils.convertFromPoints(unit, pageCropBottom);
	}

	void writeTextAligned(String text, PDFRect rect, int alignment, double indent, double firstLinePosition)
			throws IOException, PDFException, InsufficientPermissionsException {
		rect = updatePageSettings(rect);
		if (rect == null)
			return;
		PDFFont textFont = font;
		if (textFont == null) {
			font = PDFFont.create("Arial", 10, 0);
			textFont = font;
		}
		CellTextOptions format = (CellTextOptions) getTextFormat().clone();
		format.setIndent(indent);
		format.setFirstLinePosition(firstLinePosition);
		format.setAlignment(alignment);
		writeText(text, rect, textFont, format, measurementUnit, true);
	}

	protected PDFPoint updatePageSettings(PDFPoint point) {
		return updatePageSettings(point, measurementUnit);
	}

	/**
	 * Converts the specified rectangle using the page's measurement unit.
	 * 
	 * @param cropRect the rectangle.
	 * @return the converted rectangle
	 */
	PDFRect getCropRectInUnits(PDFRect cropRect) {
		return toPageRect(cropRect, measurementUnit);
	}

	/**
	 * Returns left position of crop rectangle of this page with reference to the
	 * measurement unit specified.
	 * 
	 * @param unit the desired measurement unit.
	 * @return left position of crop rectangle
	 */
	double getCropLeftIn(MeasurementUnit unit) {
		return CoreUtils.convertFromPoints(unit, pageCropLeft);
	}

	synchronized void addAnnotation(PDFAnnot annot) throws PDFException, InsufficientPermissionsException, IOException {
		if (destineDoc != null) {
			try {
				destineDoc.checkPermission(Operation.MODIFY_ANNOTATIONS);
			} catch (DocumentStudioException e) {
				throw new InsufficientPermissionsException(ExceptionMessages.getString(OCRSettings.decodeString(""))
						+ ExceptionMessages.getString(Operation.MODIFY_ANNOTATIONS.toString()), e);
			}
		}
		if (annotList == null)
			annotList = new ArrayList();
		annotList.add(annot.encode(this));
	}

	// Draws the image rotated by the given angle; the image's previous state is restored afterwards.
	void drawImageAt(PDFImage image, PDFPoint point, double width, double height, double angle)
			throws IOException, PDFException, InsufficientPermissionsException {
		if (image == null)
			throw new PDFException(ExceptionMessages.getString(FileInfo.decodeString("")));
		image.store();
		image.setRotation(angle);
		PDFRect rect = updatePageSettings(new PDFRect(point.x, point.y, width, height));
		if (rect == null)
			return;
		drawImage(image, rect, null, measurementUnit);
		image.reStore();
	}

	/**
	 * Returns the crop rectangle of this page with reference to the measurement
	 * unit specified.
	 * 
	 * @param unit the desired measurement unit.
	 * @return crop rectangle of the page
	 */
	PDFRect getCropRectIn(MeasurementUnit unit) {
		double left = CoreUtils.convertFromPoints(unit, pageCropLeft);
		double top = CoreUtils.convertFromPoints(unit, pageCropTop);
		double right = CoreUtils.convertFromPoints(unit, pageWidth - pageCropRight);
		double bottom = CoreUtils.convertFromPoints(unit, pageHeight - pageCropBottom);
		PDFRect cropRect = new PDFRect(left, top, right, bottom);
		return cropRect;
	}

    protected PDFRect updatePageSettings(PDFRect rect, MeasurementUnit m, boolean permitRestrictions, boolean permitResize) {
        // convert to points
        double width = CoreUtils.convertToPoints(m, rect.width);
        double height = CoreUtils.convertToPoints(m, rect.height);

        double x = CoreUtils.convertToPoints(m, rect.x);
        double y = CoreUtils.convertToPoints(m, rect.y);

        y += (pageTopMargin + pageHeaderHeight + pageCropTop);
        x += (pageLeftMargin + pageCropLeft);

        double clippedWidth = pageWidth - pageRightMargin - x - pageCropRight;
        double clippedHeight = pageHeight - pageBottomMargin - pageFooterHeight - y - pageCropBottom;

        // resize if necessary
        if (permitRestrictions) {
            if (permitResize) {
                if (width > clippedWidth) {
                    width = clippedWidth;
                }
                if (height > clippedHeight) {
                    height = clippedHeight;
                }
            } else {
                if (width > clippedWidth || height > clippedHeight) {
                    double scalex = (clippedWidth / width);
                    double scaley = (clippedHeight / height);
                    if (scalex < scaley) {
                        scaley = scalex;
                    } else {
                        scalex = scaley;
                    }
                    width *= scalex;
                    height *= scaley;
                }
            }
        }

        x = CoreUtils.convertFromPoints(m, x);
        y = CoreUtils.convertFromPoints(m, y);

        width = CoreUtils.convertFromPoints(m, width);
        height = CoreUtils.convertFromPoints(m, height);

        return new PDFRect(x, y, width, height);
    }

	private PDFStream createEmptyStream(PDFStdDocument destineDoc) throws PDFException, IOException {
		String empty = "";
		byte[] byteArray = empty.getBytes();
		ByteBuffer byteBuffer = ByteBuffer.wrap(byteArray);
		PDFStream stream = new PDFStream(new PDFDict(new HashMap()), byteBuffer);
		stream.setObjectNumber(destineDoc.objectRun++);
		return stream;
	}

	/**
	 * Sets the left position of crop rectangle of this page.
	 * 
	 * @param left left position of the crop rectangle.
	 * @param unit measurement unit
	 */
	void setCropLeft(double left, MeasurementUnit unit) throws PDFException, InsufficientPermissionsException, IOException {
		pageCropLeft = CoreUtils.convertToPoints(unit, left);
		List list = getCropBox();
		dict.getMap().put(new PDFName("CropBox"), new PDFArray(list));
		updateCropBox();
	}

	private PDFStream createPlaceholderStream(PDFStdDocument destineDoc) throws PDFException, IOException {
		String empty = OCRSettings.decodeString("");
		byte[] byteArray = empty.getBytes();
		ByteBuffer byteBuffer = ByteBuffer.wrap(byteArray);
		PDFStream stream = new PDFStream(new PDFDict(new HashMap()), byteBuffer);
		stream.setObjectNumber(destineDoc.objectRun++);
		return stream;
	}

	void writeTextIndented(String text, PDFRect rect, double indent, double firstLinePosition)
			throws IOException, PDFException, InsufficientPermissionsException {
		rect = updatePageSettings(rect);
		if (rect == null)
			return;
		PDFFont textFont = font;
		if (textFont == null) {
			font = PDFFont.create("Arial", 10, 0);
			textFont = font;
		}
		CellTextOptions format = (CellTextOptions) getTextFormat().clone();
		format.setIndent(indent);
		format.setFirstLinePosition(firstLinePosition);
		writeText(text, rect, textFont, format, measurementUnit, true);
	}
	
	void mergeResources(PDFStdDocument doc, HashMap resources) throws IOException, PDFException
	{
		Map xObjDict = new HashMap();
		if (xObjIndRefDict != null)
		{
			Iterator iter = this.xObjDict.getMap().keySet().iterator();
			while (iter.hasNext())
			{
				PDFObject key = (PDFObject)iter.next();
				PDFName xName = (PDFName)xObjIndRefDict.getValue(key);
				PDFIndirectReference xRef = (PDFIndirectReference)xObjIndRefDict.getValue(xName);
				xObjDict.put(xName, xRef);
			}
			resources.put(XOBJ, new PDFDict(xObjDict));
		}
		
		if (fontIndRefDict != null)
			resources.put(FONT, fontIndRefDict.clone());
		//update the resources 
		if (rResources != null)
		{
			Iterator iter = rResources.keySet().iterator();
			while (iter.hasNext())
			{								
				PDFObject value;
				PDFName key = (PDFName)iter.next();
				if (key.equals(PROCSET))
					continue;
					
				value = (PDFObject)rResources.get(key);
				value = (PDFObject)originDoc.reader.resolveReference(value).clone();
				if (value.type == 10 || value instanceof PDFStream)
				{
					value = (PDFObject)rResources.get(key);
				}
				if (key.equals(FONT))
				{
					if (value instanceof PDFDict)
					{
						for(Iterator e = ((PDFDict)value).map.keySet().iterator();
							e.hasNext();)
						{
							PDFObject k = (PDFObject)e.next();
							PDFObject v = (PDFObject)((PDFDict)value).map.get(k);
							doc.updateIndirectRefs(originDoc, v, true);
						}
					}
				}
				else if (key.equals(XOBJ))
				{
					doc.updateIndirectRefs(originDoc, value, true);
				}
				else
				{
					doc.updateIndirectRefs(originDoc, value, true);
				}

				if (key.equals(XOBJ))
				{
					Iterator kIter = xObjDict.keySet().iterator();
					Map xObjMap = ((PDFDict)value).getMap();
					for (;kIter.hasNext();)
					{
						Object xKey = kIter.next();
						Object xVal = xObjDict.get(xKey);
						xObjMap.put(xKey, xVal);
					}
				}
				else if (key.equals(FONT) && fontDict != null)
				{
					Iterator fIter = fontIndRefDict.map.keySet().iterator();
					Map fontMap = ((PDFDict)value).getMap();
					
					for (;fIter.hasNext();)
					{
						Object xKey = fIter.next();
						Object xVal = fontIndRefDict.map.get(xKey);
						fontMap.put(xKey, xVal);
					}					
				}
				resources.put(key, value);
			}
			
		}
		
		if (transparentObjs != null)
		{
			Map egsMap;
			PDFObject egs = (PDFObject)resources.get(new PDFName(""));
			if (egs != null)
				egsMap = (HashMap)((PDFDict)egs).getMap();
			else
			{
				egsMap = new HashMap();
				resources.put(new PDFName(""), new PDFDict(egsMap));
			}
			
			Iterator transEntriesIter = transparentObjs.keySet().iterator();
			while (transEntriesIter.hasNext())
			{
				PDFName egsName = (PDFName)transEntriesIter.next();				
				AlphaState as = (AlphaState)transparentObjs.get(egsName);
				egsMap.put(egsName, new PDFIndirectReference(as.dict.objNumber, 0));
			}
				
		}
	}
    
    private PDFRect alignedRect(int halign, int valign, double width, double height)
    	throws IOException, PDFException
    {
    	double rectX = 0.0, rectY = 0.0;
    	
    	switch (halign)
    	{
	    	case 1: // left
	    		rectX = 0 + pageCropLeft + pageLeftMargin;
	    		break;
	    	case 2: // center
	    		double tempWidth = pageWidth  - pageCropLeft - pageCropRight - pageLeftMargin - pageRightMargin;
	    		rectX = ((tempWidth - width) / 2) + pageCropLeft + pageLeftMargin;
	    		break;
	    	case 4: // right
	    		rectX =  pageWidth - pageCropRight - pageRightMargin - width;
	    		break;
	    	default:
	    		throw new PDFException(ExceptionMessages.getString(FileInfo.decodeString("")));
    	}
    	
    	switch (valign)
    	{
    		case 16: // top
    			rectY = 0 + pageCropTop + pageTopMargin;
    			break;
	    	case 32: // middle
	    		double tempHeight = pageHeight  - pageCropTop - pageCropBottom - pageTopMargin - pageBottomMargin;
	    		rectY = ((tempHeight - height) / 2) + pageTopMargin + pageCropTop;
	    		break;
	    	case 64: // bottom
	    		rectY =  pageHeight - pageCropBottom - pageBottomMargin - height;
	    		break;
	    	default:
	    		throw new PDFException(ExceptionMessages.getString(OCRSettings.decodeString("")));        		
    	}
    	 	    	    	
    	rectX = CoreUtils.convertFromPoints(measurementUnit, rectX);
    	rectY = CoreUtils.convertFromPoints(measurementUnit, rectY);
    	width = CoreUtils.convertFromPoints(measurementUnit, width);
    	height = CoreUtils.convertFromPoints(measurementUnit, height);
    	
        PDFRect rect = new PDFRect(rectX, rectY, width, height);        
    	return rect;
    }
    
    void drawRotatedImage(String imagePath, double x, double y, double angle)
		throws IOException, PDFException, InsufficientPermissionsException
	{
    	if (imagePath == null || imagePath.equals(""))
            throw new PDFException(ExceptionMessages.getString(FileInfo.decodeString("")));

        PDFImage image = PDFImage.create(imagePath);
        image.setRotation(angle);
        PDFRect rect;
        
        rect = new PDFRect(x, y, CoreUtils.convertFromPoints(measurementUnit, image.width()), CoreUtils.convertFromPoints(measurementUnit, image.height()));
        rect = updatePageSettings(rect);
        if (rect == null)
            return;
        drawImage(image, rect, null, measurementUnit);
	}
    
    void writePatterns(PDFStdDocument doc) throws IOException, PDFException
    {
        int i;
        for (i = 0; i < patternList.size(); ++i)
        {
            PDFStream pattern = (PDFStream)patternList.get(i);
            int objNumber = pattern.getObjectNumber();
            doc.offset[objNumber] = doc.bytesWritten;
            doc.bytesWritten += doc.writer.writeIndirectObject(pattern);
        }
    }
    
    protected StringBuffer drawInternalLine(double x, double y) throws IOException, PDFException, InsufficientPermissionsException
    {
    	if (destineDoc != null) {
            try {
                destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
            }
            catch (DocumentStudioException sse) {
                throw new InsufficientPermissionsException(ExceptionMessages.getString(OCRSettings.decodeString("")) +
                        ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), sse);
            }
        }
        
        PDFPoint point = updatePageSettings(new PDFPoint(x, y));
        x = CoreUtils.convertToPoints(measurementUnit, point.x) + negOffsetX;
        y = CoreUtils.convertToPoints(measurementUnit, point.y);
        y = pageHeight - y + negOffsetY;
        
        StringBuffer temp = new StringBuffer();
        
        temp.append(PDFWriter.format(x) + ' ' + PDFWriter.format(y) + FileInfo.decodeString(""));                
                                    
    	this.currentX = x;
    	this.currentY = y;
    	
    	return temp;        
    }
    
    void setRotation(int angle) throws PDFException,InsufficientPermissionsException, IOException
    {
        if (destineDoc != null) {
            try {
                destineDoc.checkPermission(Operation.ROTATE_PAGE);
            }
            catch (DocumentStudioException sse) {
                throw new InsufficientPermissionsException(ExceptionMessages.getString(OCRSettings.decodeString("")) +
                        ExceptionMessages.getString(Operation.ROTATE_PAGE.toString()), sse);
            }
        }
        
        boolean widthHeightChange = false;
        
        angle = (360 + angle) % 360;
        switch(angle)
        {
            case 0:     // Portrait, normal orientation
            case 180:   // Portrait, upside-down
                //update the page size only if the orientations changed from landscape to portrait and vice-versa
                if (rotation == 90 || rotation == 270)
                    widthHeightChange = true;
                break;
                
            case 90:    // Landscape
            case 270:   // Landscape
                //update page size only if the orientation changes from portrait to landscape mode and vice-versa
                if (rotation == 0 || rotation == 180)
                    widthHeightChange = true;
                break;
                
            default:
                throw new PDFException(ExceptionMessages.getString(FileInfo.decodeString("")));
        }
        
        if (widthHeightChange)
        {
            double temp = pageWidth;
            pageWidth = pageHeight;
            pageHeight = temp;
            
            temp = cropBoxWidth ;
            cropBoxWidth = cropBoxHeight;
            cropBoxHeight = temp;
        }
        rotation = angle;
        dict.setValue(new PDFName(""), new PDFInteger(rotation));
    }
    
    void drawRectangle(PDFRect rect, double cornerRadiusX, double cornerRadiusY, boolean fill, boolean border)
        throws IOException, PDFException, InsufficientPermissionsException
    {
        drawRoundedRect(rect.x, rect.y, rect.width, rect.height, cornerRadiusX, cornerRadiusY, fill, border);
    }    

    private boolean hasResource(String key) throws PDFException, IOException
    {
        boolean retVal = false;
        PDFName resourceName;
        PDFObject resIndRefence;
        PDFDict resourcesDict = null;
        
        key = key.substring(1, key.length());
        
        resourceName = new PDFName(key);
        key = "";
        
        resIndRefence = (PDFObject)rResources.get(new PDFName(key));

        if (resIndRefence != null)
        {
            while(!(resIndRefence instanceof PDFDict))
            {                                    
                resIndRefence = originDoc.reader.resolveReference(resIndRefence);
            }
            
            if ((resIndRefence != null) && (resIndRefence instanceof PDFDict))
            {
                resourcesDict = (PDFDict)resIndRefence;
                retVal = resourcesDict.map.containsKey(resourceName);
            }
        }
        
        return retVal;
    }
    
    /**
     *The color used to fill in paths.
     *
     *@param color The color in which objects are filled in.
     */
    synchronized void setFillColor(Color color)
    {

        if (brush == null) 
        {
            brush = new PDFBrush();
        }
        
        brush.fillColor = color;
        
    }
    
    /**
     * Iterate over each character and split to multiple lines whenever
     * it reaches the end of the text frame, and return the part of the
     * text that does not fit in the frame (an empty string when all of it fits)
     * 
     * @param text
     * @param rect
     * @param margin width already used on the first line
     * @param font
     * @param measurementUnit
     * @param format
     */
    protected synchronized String wrapText(String text,PDFRect rect, double margin, PDFFont font, MeasurementUnit measurementUnit,CellTextOptions format) throws PDFException
    {
    	String wrappedText = "";
    	String outText = null;
    	int breakedIndex = -1;
    	double outWidth = CoreUtils.convertToPoints(measurementUnit, margin);
    	 double nextWidth = 0f;
        double usedHeight = 0f;
        boolean isBreakedOut = false;
        int length = text.length();
         double horizontalScaling;
         
         if(format == null)
        	 format = new CellTextOptions();
         rect = format.applyIndent(rect);
         
         horizontalScaling = format.getHorizontalScaling()/100.0 ;
         
         for(int i = 0; i < length; i++){
        	 
        	 nextWidth = font.getWidth(text.charAt(i),MeasurementUnit.POINTS);
        	 nextWidth += format.getCharSpacing();
        	 if(text.charAt(i) == ' ') 

        		 if(format.getWordSpacing() != 0 )
        		 {
        			 nextWidth += format.getWordSpacing();
        		 }

        	 if(horizontalScaling >= 0 && !(horizontalScaling == 1f))
        	 	 {
    		 nextWidth *= (horizontalScaling);
        	  	 }
        	  	 
           isBreakedOut = false;
        	  			     
           if(nextWidth > CoreUtils.convertToPoints(measurementUnit, rect.width))
           {
        	   throw new PDFException(ExceptionMessages.getString(OCRSettings.decodeString("")));
           }
           
           if(text.charAt(i) == ' ' || text.charAt(i) == '\t' || text.charAt(i) == '\n')
           {
               breakedIndex = wrappedText.length();
           }
           
        	  if(text.charAt(i) == '\n' || nextWidth + outWidth > CoreUtils.convertToPoints(measurementUnit, rect.width))
        	  {
        		  //Start a new line only if it still fits in the frame height
        		  if(usedHeight + font.getHeight() <= CoreUtils.convertToPoints(measurementUnit, rect.height))
        		  {
        			  usedHeight += font.getHeight();
        			  if(breakedIndex != -1)
        			  {
        				  outText = wrappedText.substring(0,breakedIndex);
        				  i = i - (wrappedText.length() - outText.length());
        			  	}
        			  else
        			  {
        				 i--; 
        			  } 
        			  outWidth = 0;
        			  breakedIndex = -1;
        			  wrappedText = "";
        			  isBreakedOut = false;
        		  }else{
        			  
        			  if(breakedIndex != -1)
        			  {
        				  i = i - wrappedText.length();
        				  return text.substring(i);
        			  }
        			  
        			  return text.substring(i);
        			  
        		  	}
        		  
        	  }else{
        		  wrappedText += text.charAt(i);
            outWidth += nextWidth;
        	  }
		}//for loop
         if(!isBreakedOut && usedHeight + font.getHeight() <= CoreUtils.convertToPoints(measurementUnit, rect.height))
         {
         	
         	return "";
         }
         else
         {

         	return wrappedText;
         	
         }

    }
    
    void drawImageAtPoint(String imagePath, PDFPoint point) throws IOException, PDFException, InsufficientPermissionsException
    {
        if (imagePath == null || imagePath.equals(""))
            throw new PDFException(ExceptionMessages.getString(FileInfo.decodeString("")));

        PDFImage image = PDFImage.create(imagePath);        
        PDFRect rect = new PDFRect(point.x, point.y, CoreUtils.convertFromPoints(measurementUnit, image.width()), 
        						CoreUtils.convertFromPoints(measurementUnit, image.height()));
        
        rect = updatePageSettings(rect);
        if (rect == null)
            return;
        
        drawImage(image, rect, null, measurementUnit);
    }
    
    
    /*
     * Updates crop box size of a page according to page cropping boundaries.
     */
    void updateCropBox() throws PDFException, InsufficientPermissionsException, IOException
    {
        if (destineDoc != null) {
            try {
                destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
            }
            catch (DocumentStudioException sse) {
                throw new InsufficientPermissionsException(ExceptionMessages.getString(OCRSettings.decodeString("")) +
                        ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), sse);
            }
        }        
        
        this.cropBoxWidth = pageWidth - (pageCropLeft + pageCropRight);
        this.cropBoxHeight = pageHeight - (pageCropTop + pageCropBottom);
    }
    
    private ByteBuffer concatBuffers(ByteBuffer b1, ByteBuffer b2, boolean b1First)
    {
        ByteBuffer buf = null;
        
        b2.position(0);
        b1.position(0);
        buf = ByteBuffer.allocate(b2.capacity() + b1.capacity());
        if (b1First)
            buf.put(b1).put(b2);        
        else
            buf.put(b2).put(b1);
        
        return buf;
    }

    synchronized void drawBezier(double x, double y, double controlX, double controlY, double endX, double endY, boolean fill
                                        ,boolean border)
        throws IOException, PDFException, InsufficientPermissionsException
    {
    	if (destineDoc != null) {
            try {
                destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
            }
            catch (DocumentStudioException sse) {
                throw new InsufficientPermissionsException(ExceptionMessages.getString(FileInfo.decodeString("")) +
                        ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), sse);
            }
        }

        PDFPoint point1 = updatePageSettings(new PDFPoint(x, y));
        PDFPoint endPoint = updatePageSettings(new PDFPoint(endX, endY));
        PDFPoint controlPoint = updatePageSettings(new PDFPoint(controlX, controlY));
        

        x = CoreUtils.convertToPoints(measurementUnit, (float) point1.x) + negOffsetX;
        y = CoreUtils.convertToPoints(measurementUnit, (float) point1.y);
        endX = CoreUtils.convertToPoints(measurementUnit, (float) endPoint.x) + negOffsetX;
        endY = CoreUtils.convertToPoints(measurementUnit, (float) endPoint.y);
        controlX = CoreUtils.convertToPoints(measurementUnit, (float) controlPoint.x) + negOffsetX;
        controlY = CoreUtils.convertToPoints(measurementUnit, (float) controlPoint.y);
        y = pageHeight - y + negOffsetY;
        endY = pageHeight - endY + negOffsetY;
        controlY = pageHeight - controlY + negOffsetY;
                

        StringBuffer temp = new StringBuffer();

        appendOperator(temp);
        temp.append(setPenBrush(fill, border));
        temp.append(' ' + PDFWriter.format(x) + ' ' + PDFWriter.format(y));        
        temp.append(OCRSettings.decodeString(""));
        temp.append(' ' + PDFWriter.format(controlX) + ' ' + PDFWriter.format(controlY));        
        temp.append(' ' + PDFWriter.format(endX) + ' ' + PDFWriter.format(endY));
        temp.append(FileInfo.decodeString(""));
        
        if (fill && !border)            
            temp.append(OCRSettings.decodeString(""));
	    else if (!fill && border)        	    
	        temp.append(FileInfo.decodeString(""));
	    else if (fill && border)            
            temp.append(OCRSettings.decodeString(""));

        
        appendTerminator(temp);
        
        if(contentStream == null)
        	contentStream = new PDFByteOutputStream();
        
        contentStream.write(temp.toString().getBytes());
        currentX = endX;
    	currentY = endY;
    }
	static final int OPTION_16 = 16;
	static final int OPTION_1 = 1;

	private void applyFontDictionary(PDFDict fontDict, PDFFont newFont, int page) throws PDFException, IOException {
		if (page == 0) {
			if (fontDict.map.get(new PDFName("FirstChar")) != null) {
				int firstChar = ((PDFNumber) fontDict.map.get(new PDFName("FirstChar"))).getInt();
				int fontChar = newFont.getFirstChar();
				if (firstChar < fontChar) {
					fontChar = firstChar;
				}
				newFont.setFirstChar(fontChar);
			}
			if (fontDict.map.get(new PDFName("LastChar")) != null) {
				int lastChar = ((PDFNumber) fontDict.map.get(new PDFName("LastChar"))).getInt();
				int fontChar = newFont.getLastChar();
				if (lastChar > fontChar) {
					fontChar = lastChar;
				}
				newFont.setLastChar(fontChar);
			}
			PDFArray widths = (PDFArray) fontDict.map.get(new PDFName("Widths"));
			if (widths != null) {
				int[] fontWidths = new int[widths.getList().size()];
				for (int i = 0; i < widths.getList().size(); i++) {
					fontWidths[i] = ((PDFNumber) widths.getList().get(i)).getInt();
				}
				newFont.updateGlyphList();
			}
		} else if (page == 1) {
			PDFObject mstream = (PDFObject) fontDict.map.get(new PDFName("ToUnicode"));
			PDFStream toUnicodeStream = null;
			if (mstream != null) {
				while (mstream instanceof PDFIndirectReference) {
					mstream = originDoc.reader.resolveReference(mstream);
				}
				if (mstream != null && mstream instanceof PDFStream) {
					toUnicodeStream = (PDFStream) mstream;
				}
				if (toUnicodeStream != null && toUnicodeStream.streamDict.map.containsKey(new PDFName("Filter"))) {
					PDFFilter.decompress(toUnicodeStream);
				}
			}
			PDFObject obj = (PDFObject) fontDict.map.get(new PDFName("DescendantFonts"));
			PDFDict descendantFontDict = null;
			if (obj != null && obj instanceof PDFArray) {
				PDFArray descendantFontsList = (PDFArray) obj;
				for (int i = 0; i < descendantFontsList.getList().size(); i++) {
					PDFObject descendantFont = (PDFObject) descendantFontsList.getList().get(i);
					while (descendantFont instanceof PDFIndirectReference) {
						descendantFont = originDoc.reader.resolveReference(descendantFont);
					}
					if (descendantFont != null && descendantFont instanceof PDFDict) {
						descendantFontDict = (PDFDict) descendantFont;
					}
				}
			}
			if (toUnicodeStream != null && descendantFontDict != null) {
				newFont.updateGlyphList(toUnicodeStream, descendantFontDict);
			}
		}
	}

	double getPageCropBottom() {
		return pageCropBottom;
	}

	void drawImageAt(PDFImage image, double x, double y, double angle) throws IOException, PDFException, InsufficientPermissionsException {
		if (image == null) {
			throw new PDFException(ExceptionMessages.getString(FileInfo.decodeString("")));
		}
		image.store();
		image.setRotation(angle);
		double width = image.scaledWidth >= 0 ? image.getWidth() : CoreUtils.convertFromPoints(measurementUnit, image.width());
		double height = image.scaledHeight >= 0 ? image.getHeight() : CoreUtils.convertFromPoints(measurementUnit, image.height());
		PDFRect imageBounds = new PDFRect(x, y, width, height);
		imageBounds = updatePageSettings(imageBounds);
		if (imageBounds == null) {
			return;
		}
		drawImage(image, imageBounds, null, measurementUnit);
		image.reStore();
	}

	void writeRotatedText(String str, PDFFont fontA, PDFRect drawArea, double angle, double offset) throws IOException,
		PDFException, InsufficientPermissionsException {
		drawArea = updatePageSettings(drawArea);
		if (drawArea == null) {
			return;
		}
		CellTextOptions textFormat = (CellTextOptions) getTextFormat().clone();
		textFormat.setRotation(angle);
		textFormat.setFirstLinePosition(offset);
		writeText(str, drawArea, fontA, textFormat, measurementUnit, true);
	}

	void drawEllipse(double px1, double py1, double px2, double py2, double fromAngle, double sweepAngle, boolean stroke, boolean fill)
		throws IOException, PDFException, InsufficientPermissionsException {
		if (destineDoc != null) {
			try {
				destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
			} catch (DocumentStudioException ex) {
				throw new InsufficientPermissionsException(
					ExceptionMessages.getString(OCRSettings.decodeString("")) +
					ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), ex);
			}
		}
		double x, y, width, height;
		PDFRect afterCropRectangle = updatePageSettings(new PDFRect(px1, py1, px2, py2));
		if (afterCropRectangle == null) {
			return;
		}
		px1 = afterCropRectangle.x;
		py1 = afterCropRectangle.y;
		px2 = afterCropRectangle.width;
		py2 = afterCropRectangle.height;
		StringBuffer builder = new StringBuffer();
		x = px1;
		y = py1;
		width = px2;
		height = py2;
		double ellipseCenterX = x + width / 2;
		double ellipseCenterY = y + height / 2;
		double semiMajorAxis = width / 2;
		double semiMinorAxis = height / 2;
		appendOperator(builder);
		builder.append(setPenBrush(stroke, fill));
		double xs = fromAngle + 180.0;
		xs = -xs;
		fromAngle = -fromAngle;
		double delta = sweepAngle;
		ellipseCenterX -= semiMajorAxis * Math.cos((360 - xs) * (Math.PI / 180));
		ellipseCenterY -= semiMinorAxis * Math.sin((360 - xs) * (Math.PI / 180));
		ellipseCenterX = CoreUtils.convertToPoints(measurementUnit, ellipseCenterX) + negOffsetX;
		ellipseCenterY = CoreUtils.convertToPoints(measurementUnit, CoreUtils.convertFromPoints(measurementUnit, pageHeight) - ellipseCenterY)
			+ negOffsetY;
		builder.append(' ' + PDFWriter.format(ellipseCenterX) + ' ' + PDFWriter.format(ellipseCenterY));
		builder.append(FileInfo.decodeString(""));
		double s = fromAngle;
		// Arcs are emitted in segments of at most 90 degrees
		while (delta > 90.0) {
			builder.append(drawShortArc(CoreUtils.convertToPoints(measurementUnit, x) + negOffsetX,
				CoreUtils.convertToPoints(measurementUnit, CoreUtils.convertFromPoints(measurementUnit, pageHeight) - y) + this.negOffsetY,
				CoreUtils.convertToPoints(measurementUnit, width), CoreUtils.convertToPoints(measurementUnit, height), s, s - 90.0));
			delta -= 90.0;
			s -= 90.0;
		}
		if (delta != 0.0) {
			builder.append(drawShortArc(CoreUtils.convertToPoints(measurementUnit, x) + negOffsetX,
				CoreUtils.convertToPoints(measurementUnit, CoreUtils.convertFromPoints(measurementUnit, pageHeight) - y) + this.negOffsetY,
				CoreUtils.convertToPoints(measurementUnit, width), CoreUtils.convertToPoints(measurementUnit, height), s, s - delta));
		}
		ellipseCenterX = x + width / 2;
		ellipseCenterX = CoreUtils.convertToPoints(measurementUnit, ellipseCenterX) + this.negOffsetX;
		ellipseCenterY = CoreUtils.convertToPoints(measurementUnit,
			CoreUtils.convertFromPoints(measurementUnit, pageHeight) - (y + height / 2)) + this.negOffsetY;
		builder.append(' ' + PDFWriter.format(ellipseCenterX));
		builder.append(' ' + PDFWriter.format(ellipseCenterY));
		builder.append(OCRSettings.decodeString(""));
		if ((stroke) && (!fill)) {
			builder.append(FileInfo.decodeString(""));
		} else if ((!stroke) && (fill)) {
			builder.append(OCRSettings.decodeString(""));
		} else if ((stroke) && (fill)) {
			builder.append(FileInfo.decodeString(""));
		}
		builder.append(' ');
		appendTerminator(builder);
		if (contentStream == null) {
			contentStream = new PDFByteOutputStream();
		}
		contentStream.write(builder.toString().getBytes());
	}

	void drawCircle(double xc, double yc, double r, boolean outline, boolean fill) throws IOException, PDFException,
		InsufficientPermissionsException {
		drawEllipse(xc - r, yc - r, xc + r, yc + r, fill, outline);
	}

	synchronized void setDashPhase(double dashPhase) {
		if (pen == null) {
			pen = new PDFPen();
		}
		pen.dashPhase = dashPhase;
	}

	void writeTextAtCursor(String str, PDFFont fontA, int justification, boolean autoWrap) throws IOException,
		PDFException, InsufficientPermissionsException {
		PDFRect drawArea = new PDFRect(0, cursorPosY, CoreUtils.convertFromPoints(measurementUnit, pageWidth),
			CoreUtils.convertFromPoints(measurementUnit,
				pageHeight - CoreUtils.convertToPoints(measurementUnit, cursorPosY)));
		drawArea = updatePageSettings(drawArea);
		if (drawArea == null) {
			return;
		}
		CellTextOptions textFormat = (CellTextOptions) getTextFormat().clone();
		textFormat.setWrap(autoWrap);
		textFormat.setAlignment(justification);
		textFormat.setFirstLinePosition(CoreUtils.convertFromPoints(measurementUnit, cursorPosX));
		moveCursor = true;
		writeText(str, drawArea, fontA, textFormat, measurementUnit, true);
		moveCursor = false;
	}

	PDFRect getMediaBox() {
		if (dict == null) {
			return null;
		}
		PDFObject mediaObj = dict.getValue(new PDFName("MediaBox"));
		if (mediaObj != null) {
			PDFArray mediaBox = (PDFArray) mediaObj;
			double[] mediaBoxRegion;
			mediaBoxRegion = readRegionBox(mediaBox);
			if ((mediaBoxRegion != null) && (mediaBoxRegion.length == 4)) {
				PDFRect mediaRect = new PDFRect(mediaBoxRegion[0], mediaBoxRegion[1], mediaBoxRegion[2], mediaBoxRegion[3]);
				return mediaRect;
			}
		}
		return null;
	}

	void writeTextAtPoint(String str, PDFPoint startPoint, int justification, boolean autoWrap) throws IOException,
		PDFException, InsufficientPermissionsException {

		PDFRect drawArea = new PDFRect(0, startPoint.y, CoreUtils.convertFromPoints(measurementUnit, pageWidth),
			CoreUtils.convertFromPoints(measurementUnit,
				pageHeight - CoreUtils.convertToPoints(measurementUnit, startPoint.y)));
		drawArea = updatePageSettings(drawArea);
		if (drawArea == null) {
			return;
		}
		CellTextOptions textFormat = (CellTextOptions) getTextFormat().clone();
		textFormat.setWrap(autoWrap);
		textFormat.setFirstLinePosition(startPoint.x);
		textFormat.setAlignment(justification);
		PDFFont deviceFont = font;
		if (deviceFont == null) {
			font = PDFFont.create("Arial", 10, 0);
			deviceFont = font;
		}
		writeText(str, drawArea, deviceFont, textFormat, measurementUnit, true);
	}

	void setCropBottom(double cropArea) throws PDFException, InsufficientPermissionsException, IOException {
		this.pageCropBottom = cropArea;
		List c = getCropBox();
		dict.getMap().put(new PDFName("CropBox"), new PDFArray(c));
		updateCropBox();
	}

	synchronized void drawBezier(double startX, double startY, double cX1, double cY1, double cX2, double cY2, double endX, double endY,
		boolean stroke, boolean fill) throws IOException, PDFException, InsufficientPermissionsException {
		PDFPoint mappedStart = new PDFPoint(startX, startY);
		mappedStart = updatePageSettings(mappedStart);
		startX = CoreUtils.convertToPoints(measurementUnit, (float) mappedStart.x) + negOffsetX;
		startY = CoreUtils.convertToPoints(measurementUnit, (float) mappedStart.y);
		StringBuffer content = new StringBuffer();
		appendOperator(content);
		content.append(setPenBrush(stroke, fill));
		content.append(PDFWriter.format(startX) + ' ' + PDFWriter.format(pageHeight - startY + negOffsetY));
		content.append(OCRSettings.decodeString(""));
		content.append(drawInternalBezier(cX1, cY1, cX2, cY2, endX, endY));
		if ((stroke) && (!fill)) {
			content.append(FileInfo.decodeString(""));
		} else if (!(stroke) && (fill)) {
			content.append(OCRSettings.decodeString(""));
		} else if ((stroke) && (fill)) {
			content.append(FileInfo.decodeString(""));
		}
		appendTerminator(content);
		if (contentStream == null) {
			contentStream = new PDFByteOutputStream();
		}
		contentStream.write(content.toString().getBytes());
		currentX = endX;
		currentY = endY;
	}

	protected StringBuffer setFillPattern()
		throws IOException {
		if (brush.brushPattern == 7)
			return new StringBuffer("");
		StringBuffer buffer = new StringBuffer();
		buffer.append(FileInfo.decodeString(""));
		buffer.append(
			getColorsAndColorSpace(brush.fillColor, false, false));
		switch (brush.brushPattern) {
			case 1:
				buffer.append(OCRSettings.decodeString(""));
				break;

			case 2:
				buffer.append(FileInfo.decodeString(""));
				break;

			case 3:
				buffer.append(OCRSettings.decodeString(""));
				break;

			case 4:
				buffer.append(FileInfo.decodeString(""));
				break;

			case 5:
				buffer.append(OCRSettings.decodeString(""));
				break;

			case 6:
				buffer.append(FileInfo.decodeString(""));
				break;
		}

		buffer.append(OCRSettings.decodeString(""));
		return buffer;
	}

	void writeAlignedText(String str, PDFFont font, PDFRect region, int align)
		throws IOException, PDFException, InsufficientPermissionsException {
		region = updatePageSettings(region);
		if (region == null)
			return;
		CellTextOptions format = (CellTextOptions)getTextFormat().clone();

		format.setAlignment(align);
		writeText(str, region, font, format, measurementUnit, true);
	}

	void drawRect(PDFPoint tLeft , PDFPoint bRight)
		throws IOException, PDFException, InsufficientPermissionsException {
		drawLine(tLeft.getX(), tLeft.getY(), bRight.getX(), bRight.getY());
	}

	void setCropLeft(double cropLeft)
		throws PDFException, InsufficientPermissionsException, IOException {
		pageCropLeft = cropLeft;
		List cropBox = this.getCropBox();
		dict.getMap().put(new PDFName(""), new PDFArray(cropBox));
		updateCropBox();
	}

	PDFRect getCropBox(MeasurementUnit unit) {
		if (dict == null)
			return null;
		PDFObject cropObj = dict.getValue(new PDFName(""));
		if (cropObj != null) {
			PDFArray cropArray = (PDFArray)cropObj;
			double coords[] = readRegionBox(cropArray);
			if (coords != null && coords.length == 4) {
				return new PDFRect(
					CoreUtils.convertFromPoints(unit, coords[0]),
					CoreUtils.convertFromPoints(unit, coords[1]),
					CoreUtils.convertFromPoints(unit, coords[2]),
					CoreUtils.convertFromPoints(unit, coords[3])
					);
			}
		}
		return null;
	}

	void writeTextAtCursor(String str, int align)
		throws IOException, PDFException, InsufficientPermissionsException {
		PDFRect region = new PDFRect(0.0, cursorPosY,
			CoreUtils.convertFromPoints(measurementUnit, pageWidth),
			CoreUtils.convertFromPoints(measurementUnit,
				pageHeight - CoreUtils.convertToPoints(measurementUnit, cursorPosY)));
		region = updatePageSettings(region);
		if (region == null)
			return;
		CellTextOptions format = (CellTextOptions)getTextFormat().clone();
		format.setAlignment(align);
		format.setFirstLinePosition(
			CoreUtils.convertFromPoints(measurementUnit, cursorPosX));
		PDFFont textFont = font;
		if (textFont == null) {
			font = PDFFont.create("", 10, 0);
			textFont = font;
		}
		moveCursor = true;
		writeText(str, region, textFont, format, measurementUnit, true);
		moveCursor = false;
	}

	void writeTextAt(String str, PDFFont font, double x, double y, boolean wrap)
		throws IOException, PDFException, InsufficientPermissionsException {
		PDFRect region = new PDFRect(0.0, y,
			CoreUtils.convertFromPoints(measurementUnit, pageWidth),
			CoreUtils.convertFromPoints(measurementUnit,
				pageHeight - CoreUtils.convertToPoints(measurementUnit, y)));
		region = updatePageSettings(region);
		if (region == null)
			return;
		CellTextOptions format = (CellTextOptions)getTextFormat().clone();
		format.setWrap(wrap);
		format.setFirstLinePosition(x);
		writeText(str, region, font, format, measurementUnit, true);
	}

	void writeAlignedTextAt(String str, PDFFont font, int align, PDFPoint point)
		throws IOException, PDFException, InsufficientPermissionsException {
		PDFRect region = new PDFRect(0.0, point.y,
			CoreUtils.convertFromPoints(measurementUnit, pageWidth),
			CoreUtils.convertFromPoints(measurementUnit,
				pageHeight - CoreUtils.convertToPoints(measurementUnit, point.y)));
		region = updatePageSettings(region);
		if (region == null)
			return;
		CellTextOptions format = (CellTextOptions)getTextFormat().clone();
		format.setFirstLinePosition(point.x);
		format.setAlignment(align);
		writeText(str, region, font, format, measurementUnit, true);
	}

	private String generateStateName(AlphaState alpha) {
		String stateName = FileInfo.decodeString("") +
			transparentObjs.size();
		if (rGraphicStates != null) {
			//ensure that the name is unique
			while (rGraphicStates.containsKey(new PDFName(stateName)))
				stateName += transparentObjs.size();
		}
		return stateName;
	}

	private void appendTerminator(StringBuffer buffer) {
		buffer.append(
			OCRSettings.decodeString(""));
	}

	void linkCloseActions(PDFStdDocument destineDoc) {
		PDFDict action = null;
		if (closeActionList == null)
			return;
		resourceMap.remove(new PDFName(""));
		int actionCount = closeActionList.size();
		for (int count = actionCount - 1; count >= 0; count--) {
			action = (PDFDict)closeActionList.get(count);
			if (count != actionCount - 1)
				action.getMap().put(new PDFName(""),
					new PDFIndirectReference(destineDoc.objectRun - 1, 0));
			action.setObjectNumber(destineDoc.objectRun++);  //generate object numbers
		}

		actionDict.getMap().put(new PDFName(""),
			new PDFIndirectReference(destineDoc.objectRun - 1, 0));
	}

	void drawImageInRect(String imageSrc, PDFRect imgRegion)
		throws IOException, PDFException, InsufficientPermissionsException {
		if (imageSrc == null || imageSrc.equals(""))
			throw new PDFException(ExceptionMessages.getString(OCRSettings.decodeString("")));
		if (imgRegion == null)
			throw new PDFException(ExceptionMessages.getString(FileInfo.decodeString("")));

		PDFImage image = PDFImage.create(imageSrc);
		imgRegion = updatePageSettings(imgRegion);
		if (imgRegion == null)
			return;
		drawImage(image, imgRegion, null, measurementUnit);
	}

	void updateImportedAnnots(PDFStdDocument destineDoc)
		throws IOException, PDFException {
		int count = importedAnnotList.size();
		for (int cnt = count - 1; cnt >= 0; cnt--) {
			PDFDict annotDict = (PDFDict)importedAnnotList.get(cnt);
			destineDoc.updateIndirectRefs(
				originDoc, annotDict, true);
			annotDict.setObjectNumber(destineDoc.objectRun++);
		}
	}

	void drawCircle(PDFPoint center , double radius,
		boolean fill, boolean outline)
		throws IOException, PDFException, InsufficientPermissionsException {
		drawEllipse(center.x - radius, center.y - radius,
			center.x + radius, center.y + radius, fill, outline);
	}

	int getRotation() {
		return rotation;
	}

	double getCropBoxHeight() {
		return cropBoxHeight;
	}

	double getPageCropRight() {
		return pageCropRight;
	}

	void setCropBox2(PDFRect region, MeasurementUnit unit)
		throws PDFException, InsufficientPermissionsException, IOException {
		if (region == null)
			throw new PDFException(ExceptionMessages.getString(OCRSettings.decodeString("")));
		setMediaBox(region.x, region.y, region.width, region.height, unit);
	}

	synchronized void queueText(String str, PDFFont font, int align, double lineSpacing,
		boolean underlay)
		throws IOException, PDFException, InsufficientPermissionsException {
		if (destineDoc != null) {
			try {
				destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
			} catch (DocumentStudioException e) {
				throw new InsufficientPermissionsException(ExceptionMessages.getString(
					FileInfo.decodeString("")) + ExceptionMessages.getString(
					Operation.MODIFY_CONTENTS.toString()), e);
			}
		}
		if (str == null || str.equals(""))
			return;
		if (font == null)
			font = PDFFont.create("", 10, 0);
		if (underlay == true)
			underlayStreamCount++;

		PDFRect round = null;
		PDFPen pen2 = null;
		if (pen != null)
			pen2 = (PDFPen)pen.clone();
		PDFBrush brush2 = null;
		if (brush != null)
			brush2 = (PDFBrush)brush.clone();
		int cursor1 = 1;
		int cursor2 = 0;
		boolean useMargins = true;
		Object data[] = {
			str,
			font.clone(),
			round,
			new Integer(cursor1),
			new Integer(cursor2),
			new Integer(align),
			new Double(lineSpacing),
			new Boolean(useMargins),
			new Boolean(underlay),
			pen2,
			brush2,
			new String(OCRSettings.decodeString(""))
		};
		if (textParamList == null)
			textParamList = new ArrayList();
		textParamList.add(data);
	}

	void setMediaBox(
		double left, double top, double right, double bottom,
		MeasurementUnit unit)
		throws PDFException, InsufficientPermissionsException, IOException {
		if (destineDoc != null) {
			try {
				destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
			} catch (DocumentStudioException e) {
				throw new InsufficientPermissionsException(ExceptionMessages.getString(
					FileInfo.decodeString("")) + ExceptionMessages.getString(
					Operation.MODIFY_CONTENTS.toString()), e);
			}
		}
		left = CoreUtils.convertToPoints(unit, left);
		top = CoreUtils.convertToPoints(unit, top);
		right = CoreUtils.convertToPoints(unit, right);
		bottom = CoreUtils.convertToPoints(unit, bottom);
		List mediaBox = new ArrayList();
		mediaBox.add(new PDFFloat(left));
		mediaBox.add(new PDFFloat(top));
		if (rotation == 0 || rotation % 180 == 0) {
			mediaBox.add(new PDFFloat(right));
			mediaBox.add(new PDFFloat(bottom));
		} else {
			mediaBox.add(new PDFFloat(bottom));
			mediaBox.add(new PDFFloat(right));
		}
		dict.getMap().put(new PDFName(""), new PDFArray(mediaBox));

		pageWidth = right - left;
		pageHeight = bottom - top;
	}

	void setCropRegion(PDFRect region)
		throws PDFException, InsufficientPermissionsException, IOException {
		if (region == null)
			throw new PDFException(ExceptionMessages.getString(OCRSettings.decodeString("")));
		pageCropLeft = region.x;
		pageCropTop = region.y;
		pageCropRight = pageWidth - (region.x + region.width);
		pageCropBottom = pageHeight - (region.y + region.height);
		List cropBox = this.getCropBox();
		dict.getMap().put(new PDFName(""), new PDFArray(cropBox));
		updateCropBox();
	}

	protected PDFPageContent(double width, double height,
		double headerHeight, double footerHeight,
		double margin_left, double margin_top,
		double margin_right, double margin_bottom, MeasurementUnit unit) {
		contentStream = null;
		contentList = null;
		fontDict = null;
		fontIndRefDict = null;
		xObjDict = null;
		xObjIndRefDict = null;
		actionDict = null;
		openActionList = null;
		closeActionList = null;
		pen = null;
		brush = null;
		isLastItemShape = false;
		moveCursor = false;
		dict.getMap().put(TYPE, PAGE);
		tf = null;
		measurementUnit = unit;
		pageHeight = CoreUtils.convertToPoints(unit, height);
		pageWidth = CoreUtils.convertToPoints(unit, width);
		readPageHeight = pageHeight;
		cropBoxWidth = pageWidth;
		cropBoxHeight = pageHeight;

		pageTopMargin = CoreUtils.convertToPoints(unit, margin_top);
		pageLeftMargin = CoreUtils.convertToPoints(unit, margin_left);
		pageRightMargin = CoreUtils.convertToPoints(unit, margin_right);
		pageBottomMargin = CoreUtils.convertToPoints(unit, margin_bottom);
		pageHeaderHeight = CoreUtils.convertToPoints(unit, headerHeight);
		pageFooterHeight = CoreUtils.convertToPoints(unit, footerHeight);

		List mediaBox = new ArrayList();
		mediaBox.add(new PDFInteger(0));
		mediaBox.add(new PDFInteger(0));
		mediaBox.add(new PDFFloat((float)pageWidth));
		mediaBox.add(new PDFFloat((float)pageHeight));
		dict.getMap().put(new PDFName(""),
			new PDFArray(mediaBox));
		pageNumber = 1;
		// try to load a standard font
		try {
			font = PDFFont.create("", 10, 0);
		} catch (Exception e) { //no default font
			font = null;
		}
	}

	void writeImportedAnnots(PDFStdDocument destineDoc)
		throws IOException, PDFException {
		int count = (importedAnnotList == null) ? 0 :
			importedAnnotList.size();
		for (int cnt = 0; cnt < count; cnt++) {
			PDFDict annotDict = (PDFDict)importedAnnotList.get(cnt);
			int objNum = annotDict.getObjectNumber();
			destineDoc.offset[objNum] =
				destineDoc.bytesWritten;
			destineDoc.bytesWritten +=
				destineDoc.writer.writeIndirectObject(annotDict);
		}
	}

	synchronized void setJoinStyle(int joinStyle) {
		if (pen == null)
			pen = new PDFPen();
		pen.joinStyle = joinStyle;
	}

	synchronized CellTextOptions getTextFormat() {
		if (tf == null)
			tf = new CellTextOptions();
		return tf;
	}

	void drawImageAt(String imageSrc, PDFPoint point,
		double imageWidth, double imageHeight)
		throws IOException, PDFException, InsufficientPermissionsException {
		if (imageSrc == null || imageSrc.equals(""))
			throw new PDFException(ExceptionMessages.getString(FileInfo.decodeString("")));

		PDFImage image = PDFImage.create(imageSrc);
		PDFRect imgRegion = new PDFRect(point.x, point.y,
			imageWidth, imageHeight);
		imgRegion = updatePageSettings(imgRegion);
		if (imgRegion == null)
			return;
		drawImage(image, imgRegion, null, measurementUnit);

	}

	void drawImageObjectAt(PDFImage image, PDFPoint point,
		double imageWidth, double imageHeight)
		throws IOException, PDFException, InsufficientPermissionsException {
		if (image == null)
			throw new PDFException(ExceptionMessages.getString(FileInfo.decodeString("")));
		PDFRect imgRegion = new PDFRect(point.x, point.y, imageWidth, imageHeight);
		imgRegion = updatePageSettings(imgRegion);
		if (imgRegion == null)
			return;
		image.store();
		drawImage(image, imgRegion, null, measurementUnit);
		image.reStore();
	}

	double getWidthInPoints() {
		return pageWidth;
	}

	void assignAnnotNumbers(PDFStdDocument destineDoc)
		throws IOException, PDFException, InsufficientPermissionsException {
		if (annotList == null)
			return;
		int count = annotList.size();
		for (int cnt = count - 1; cnt >= 0; cnt--) {
			PDFAnnot annot = (PDFAnnot)annotList.get(cnt);
			PDFDict annotDict = annot.annotDict;
			if (annotDict.objNumber == 0) {
				annotDict.setObjectNumber(destineDoc.objectRun++);
				annot.set(originDoc, destineDoc);
			}
		}
	}

	void drawOval(PDFPoint center , double width, double height)
		throws IOException, PDFException, InsufficientPermissionsException {
		drawAtPoint(center, width, height, false, true);
	}

	protected StringBuffer drawInternalArc(double x, double y, double width, double height,
		double stAng, double sweepAng)
		throws PDFException, InsufficientPermissionsException, IOException {
		if (destineDoc != null) {
			try {
				destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
			} catch (DocumentStudioException e) {
				throw new InsufficientPermissionsException(ExceptionMessages.getString(
					OCRSettings.decodeString("")) + ExceptionMessages.getString(
					Operation.MODIFY_CONTENTS.toString()), e);
			}
		}

		double endAng = stAng + sweepAng;
		double xOrigin = x + width / 2;
		double yOrigin = y + height / 2;
		double xSemiMajAxis = width / 2;
		double ySemiMajAxis = height / 2;
		double srtAng,
			endng,
			segEnd;
		StringBuffer buffer = new StringBuffer();

		stAng += 180;
		srtAng = stAng;
		endAng += 180;
		endng = endAng;

		while (endng < srtAng)  //keep the end angle after the start angle
			endng += 360;

		// divide arc into segments of at most 90 deg, & draw those segments using bezier curves
		while (endng - srtAng > 90) {
			segEnd = srtAng + 90;
			buffer.append(drawArcBezier(xOrigin, yOrigin,
				xSemiMajAxis, ySemiMajAxis, srtAng, segEnd));
			srtAng = segEnd;
		}
		if (srtAng != endng)
			buffer.append(drawArcBezier(xOrigin, yOrigin, xSemiMajAxis,
				ySemiMajAxis, srtAng, endng));
		return buffer;
	}

	void drawCircleBox(double x, double y, double radius,
		boolean fill, boolean outline)
		throws IOException, PDFException, InsufficientPermissionsException {
		fillRect(x, y, radius, radius, fill, outline);
	}
	static final int DEFAULT_OPTION = 1;
	HashMap refKeyMap;
	int index;

	// Writes the text from the current cursor position down to the bottom of the page
	void writeTextAtCursor(String text, PDFFont textFont, boolean wrap) throws IOException, PDFException, InsufficientPermissionsException
	{
		PDFRect rect = new PDFRect(0.0, cursorPosY, CoreUtils.convertFromPoints(measurementUnit, pageWidth),
				CoreUtils.convertFromPoints(measurementUnit,
						pageHeight - CoreUtils.convertToPoints(measurementUnit, cursorPosY)));
		rect = updatePageSettings(rect);
		if (rect == null)
			return;
		CellTextOptions format = (CellTextOptions) getTextFormat().clone();
		format.setWrap(wrap);
		format.setFirstLinePosition(CoreUtils.convertFromPoints(measurementUnit, cursorPosX));
		moveCursor = true;
		writeText(text, rect, textFont, format, measurementUnit, true);
		moveCursor = false;
	}

	void updateReferencedObjects(PDFStdDocument doc) throws IOException, PDFException
	{
		if (!refKeyMap.isEmpty())
		{
			Iterator keys = refKeyMap.keySet().iterator();
			while (keys.hasNext())
			{
				PDFObject key = (PDFObject) keys.next();
				PDFObject value = dict.getValue(key);
				if (value != null)
					doc.updateIndirectRefs(originDoc, value, true);
			}
		}
	}

	// Writes the open and close action objects and the action dictionary,
	// recording the byte offset of each written object
	void writeActions(PDFStdDocument doc) throws IOException, PDFException
	{
		if (actionDict == null)
			return;
		if (openActionList != null)
		{
			int count = openActionList.size();
			for (int i = 0; i < count; i++)
			{
				PDFDict action = (PDFDict) openActionList.get(i);
				int objectNumber = action.getObjectNumber();
				doc.offset[objectNumber] = doc.bytesWritten;
				doc.bytesWritten += (long) doc.writer.writeIndirectObject(action);
			}
		}
		if (closeActionList != null)
		{
			int count = closeActionList.size();
			for (int i = 0; i < count; i++)
			{
				PDFDict action = (PDFDict) closeActionList.get(i);
				int objectNumber = action.getObjectNumber();
				doc.offset[objectNumber] = doc.bytesWritten;
				doc.bytesWritten += (long) doc.writer.writeIndirectObject(action);
			}
		}
		int objectNumber = actionDict.getObjectNumber();
		doc.offset[objectNumber] = doc.bytesWritten;
		doc.bytesWritten += (long) doc.writer.writeIndirectObject(actionDict);
	}
	
	void setFont(PDFFont font) throws PDFException
	{
		if (font == null)
			throw new PDFException(ExceptionMessages.getString(
					FileInfo.decodeString(""))); //$NON-NLS-1$
		else
			this.font = font;
	}

	private void setPageSize (int pageSize)
	{
		switch (pageSize)
		{
			case 0:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.5);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.0);
				break;
			case 1:
				pageWidth = 841.8888;
				pageHeight = 1190.5488;
				break;
			case 2:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.27);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.69);
				break;
			case 3:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.27);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 5.83);
				break;
			case 4:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.5);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 4.12);
				break;
			case 5:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.66);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 4.33);
				break;
			case 6:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.02);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 6.38);
				break;
			case 7:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.5);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 14.0);
				break;
			case 9:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 16.5354);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 23.3858);
				break;
			case 10:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 12.6771);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 17.5196);
				break;
			case 11:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 322.0);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 445.0);
				break;
			case 12:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 420.0);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 297.0);
				break;
			case 13:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 297.0);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 420.0);
				break;
			case 14:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 236.0);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 322.0);
				break;
			case 15:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 210.0);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 330.0);
				break;
			case 16:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 297.0);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 210.0);
				break;
			case 17:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.2677);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.6929);
				break;
			case 18:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 210.0);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 297.0);
				break;
			case 19:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 174.0);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 235.0);
				break;
			case 20:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 210.0);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 148.0);
				break;
			case 21:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 148.0);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 210.0);
				break;
			case 22:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 105.0);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 148.0);
				break;
			case 23:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 148.0);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 105.0);
				break;
			case 24:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 227.0);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 356.0);
				break;
			case 25:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.8425);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 13.8976);
				break;
			case 26:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.8425);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 13.8976);
				break;
			case 27:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 364.0);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 257.0);
				break;
			case 28:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 6.9291);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.8425);
				break;
			case 29:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 6.9291);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.8425);
				break;
			case 30:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 201.0);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 276.0);
				break;
			case 31:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 257.0);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 182.0);
				break;
			case 32:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 182.0);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 257.0);
				break;
			case 33:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 6.9291);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 4.9212);
				break;
			case 34:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 128.0);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 182.0);
				break;
			case 35:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 182.0);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 128.0);
				break;
			case 36:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 305.0);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 487.0);
				break;
			case 37:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 12.7559);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 18.0314);
				break;
			case 38:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.0157);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 12.7559);
				break;
			case 40:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 4.4881);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.0157);
				break;
			case 41:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 4.4881);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 6.3779);
				break;
			case 42:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 17.0);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 22.0);
				break;
			case 43:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 22.0);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 34.0);
				break;
			case 44:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 34.0);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 44.0);
				break;
			case 45:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 7.25);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 10.5);
				break;
			case 46:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.5);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 13.0);
				break;
			case 47:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.5);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 13.0);
				break;
			case 48:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.5);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 12.0);
				break;
			case 49:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 220.0);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, 220.0);
				break;
			case 50:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.8425);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 13.8976);
				break;
			case 51:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 4.3307);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.0551);
				break;
			case 52:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 17.0);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.0);
				break;
			case 53:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.275);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 15.0);
				break;
			case 54:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.275);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 12.0);
				break;
			case 55:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.275);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 12.0);
				break;
			case 56:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.5);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 12.69);
				break;
			case 57:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.0);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.5);
				break;
			case 58:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.5);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.0);
				break;
			case 59:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.275);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.0);
				break;
			case 60:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 3.875);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 7.5);
				break;
			case 61:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.5);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.0);
				break;
			case 62:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 4.125);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 9.5);
				break;
			case 63:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 4.5);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 10.375);
				break;
			case 64:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 4.75);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.0);
				break;
			case 65:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 5.0);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.5);
				break;
			case 66:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 3.875);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.875);
				break;
			case 67:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 3.625);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 6.5);
				break;
			case 68:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.4645);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 10.8267);
				break;
			case 69:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 5.5);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 8.5);
				break;
			case 70:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.0);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 17.0);
				break;
			case 71:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.69);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 18.0);
				break;
			case 72:
				pageWidth = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 14.875);
				pageHeight = CoreUtils.convertToPoints(MeasurementUnit.INCHES, 11.0);
				break;
			default:
				break;
		}
	}

	protected StringBuffer drawInternalBezier(double x1, double y1, double x2, double y2, double x3, double y3) throws PDFException, InsufficientPermissionsException, IOException
	{			
		// check for permission
		if(destineDoc != null)
			try
			{
				destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
			}
			catch(DocumentStudioException e)
			{
				throw new InsufficientPermissionsException(ExceptionMessages.getString(OCRSettings.decodeString("")) + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
			}
						
		PDFPoint tp1 = updatePageSettings(new PDFPoint(x3, y3));
		PDFPoint tp2 = updatePageSettings(new PDFPoint(x1, y1));
		PDFPoint tp3 = updatePageSettings(new PDFPoint(x2, y2));

		double newx1 = CoreUtils.convertToPoints(measurementUnit, (float)tp1.x) + negOffsetX; // end point
		double newy1 = CoreUtils.convertToPoints(measurementUnit, (float)tp1.y); // end point

		double newx2 = CoreUtils.convertToPoints(measurementUnit, (float)tp2.x) + negOffsetX; // first control point
		double newy2 = CoreUtils.convertToPoints(measurementUnit, (float)tp2.y); // first control point

		double newx3 = CoreUtils.convertToPoints(measurementUnit, (float)tp3.x) + negOffsetX; // second control point
		double newy3 = CoreUtils.convertToPoints(measurementUnit, (float)tp3.y); // second control point

				
		newy1 = this.pageHeight - newy1 + negOffsetY;
		newy2 = this.pageHeight - newy2 + negOffsetY;
		newy3 = this.pageHeight - newy3 + negOffsetY;


		StringBuffer sb = new StringBuffer();
		if(pen == null)
			pen = new PDFPen();
		if(brush == null)
			brush = new PDFBrush();
		if(contentStream == null)
			contentStream = new PDFByteOutputStream();
		else
			sb.append('\n');

		sb.append(PDFWriter.format(newx2) + ' ' + PDFWriter.format(newy2) + ' ');
		sb.append(PDFWriter.format(newx3) + ' ' + PDFWriter.format(newy3) + ' ');
		sb.append(PDFWriter.format(newx1) + ' ' + PDFWriter.format(newy1) + ' ');
			
		sb.append(FileInfo.decodeString(""));
		currentX = newx1;
		currentY = newy1;

		return sb;
	}
	
	synchronized void writeTextWithFlags(String text, int alignment, boolean updateCursor, boolean wordWrap, boolean respectFirstLineIndent) throws IOException, PDFException, InsufficientPermissionsException
	{
		PDFImage imgStrm = PDFImage.create(text);
		placeImage(imgStrm, alignment, updateCursor, wordWrap, respectFirstLineIndent);
	}

	void writeTextLine(String text, int textAlign, boolean respectFirstLineIndent) throws IOException, PDFException, InsufficientPermissionsException
	{
		PDFImage imgStrm = PDFImage.create(text);
		drawImageSimple(imgStrm, textAlign, respectFirstLineIndent);
	}

	void writeTextRaw(String text, int textAlign, boolean respectFirstLineIndent) throws IOException, PDFException, InsufficientPermissionsException
	{
		PDFImage imgStrm = PDFImage.create(text);
		drawImage2(imgStrm, textAlign, respectFirstLineIndent);
	}
	
	private String findOrAddTransparency(int fillOpacity, int strokeOpacity)
	{
		if(this.transparentObjs == null)
			this.transparentObjs = new HashMap();
		
		// creates current AlphaState
		AlphaState aState = new AlphaState(fillOpacity, strokeOpacity);
		
		// find the name registered for an equal AlphaState
		String stateName = "";
		Iterator it = this.transparentObjs.keySet().iterator();
		boolean createNewName = true;
		while(it.hasNext())
		{
			PDFName key = (PDFName)it.next();
			AlphaState tempState = (AlphaState)this.transparentObjs.get(key);
			if(tempState.equals(aState))
			{
				// object found, so use it
				stateName = key.getString();
				createNewName = false;
				break;
			}
		}
		
		// if object not found, then create a new one
		if(createNewName)
		{
			stateName = generateStateName(aState);
			this.transparentObjs.put(new PDFName(stateName), aState);
		}
		
		return OCRSettings.decodeString("") + stateName; 
	}
	
	void setCropBox(double bottom, MeasurementUnit measurementUnit) throws PDFException, InsufficientPermissionsException, IOException
	{		
		this.pageCropBottom = CoreUtils.convertToPoints(measurementUnit, bottom);
		
		List al = getCropBox();
		this.dict.getMap().put(new PDFName("CropBox"), new PDFArray(al));
		
		updateCropBox();
	}
	
	protected void reset()
	{
		int annotCount = this.annotList == null?0:this.annotList.size();
		for(int i=0; i<annotCount; i++)
		{
			PDFAnnot annot = (PDFAnnot)this.annotList.get(i);
			if(annot.written)
			{
				annot.written = false;
				annot.annotDict.objNumber = 0;
			}
		}
	}
		
	void writeAnnotations(PDFStdDocument doc) throws IOException, PDFException
	{
		int annotCount = this.annotList == null?0:this.annotList.size();
		
		for(int i=0; i<annotCount; i++)
		{
			PDFAnnot annot = (PDFAnnot)this.annotList.get(i);
			if(!annot.written)
			{
				PDFDict annotDict = annot.annotDict;
				annot.write(doc);
				int objNum = annotDict.getObjectNumber();
				doc.offset[objNum] = doc.bytesWritten;
				doc.bytesWritten += doc.writer.writeIndirectObject(annotDict);
			}
		}
	}
	
	synchronized void drawRoundedRect(double x, double y, double cx, double cy, double cornerx, double cornery, boolean fillRect, boolean drawRect)throws IOException, PDFException, InsufficientPermissionsException
	{
		PDFRect tmpr = new PDFRect(x, y, cx, cy);
		PDFRect newRect = updatePageSettings(tmpr);
		if(newRect == null)		
			return;			

		double newx = CoreUtils.convertToPoints(measurementUnit, newRect.x) + negOffsetX; // from
		double newy = CoreUtils.convertToPoints(measurementUnit, newRect.y + cornery); // from


		StringBuffer sb = new StringBuffer();
		appendOperator(sb);
		
		sb.append(setPenBrush(fillRect, drawRect));
		if(prevBrush != brush && fillRect)
			if(brush.brushPattern != 7) // pattern 7 is not filled separately
				setPattern();

		if(fillRect  && 
			brush.brushPattern != 7)
		{
			sb.append(setFillPattern());
		
			sb.append(PDFWriter.format(newx) + ' ' + PDFWriter.format(this.pageHeight - newy + negOffsetY));
			sb.append(FileInfo.decodeString(""));

			sb.append(drawInternalLine(x, y + cy - cornery));

			sb.append(drawInternalArc(x, y + cy - (cornery*2), cornerx*2, cornery*2, 180, 90));
			
			sb.append(drawInternalLine(x+cx - cornerx, y + cy));

			sb.append(drawInternalArc(x + cx - (cornerx*2), y + cy - (cornery*2), cornerx*2, cornery*2, 270, 90));

			sb.append(drawInternalLine(x+cx, y + cornery));

			sb.append(drawInternalArc(x + cx - (cornerx*2), y, cornerx*2, cornery*2, 0, 90));

			sb.append(drawInternalLine(x+cornerx, y));

			sb.append(drawInternalArc(x, y, cornerx*2, cornery*2, 90, 90));

			// do not fill, as already filled above
			sb.append(OCRSettings.decodeString(""));
			fillRect = false;
		}
			
		sb.append(PDFWriter.format(newx) + ' ' + PDFWriter.format(this.pageHeight - newy + negOffsetY));
		sb.append(FileInfo.decodeString(""));

		sb.append(drawInternalLine(x, y + cy - cornery));

		sb.append(drawInternalArc(x, y + cy - (cornery*2), cornerx*2, cornery*2, 180, 90));
		
		sb.append(drawInternalLine(x+cx - cornerx, y + cy));

		sb.append(drawInternalArc(x + cx - (cornerx*2), y + cy - (cornery*2), cornerx*2, cornery*2, 270, 90));

		sb.append(drawInternalLine(x+cx, y + cornery));

		sb.append(drawInternalArc(x + cx - (cornerx*2), y, cornerx*2, cornery*2, 0, 90));

		sb.append(drawInternalLine(x+cornerx, y));

		sb.append(drawInternalArc(x, y, cornerx*2, cornery*2, 90, 90));
				
		if(fillRect && !drawRect)
			sb.append(OCRSettings.decodeString(""));
		else if(!fillRect && drawRect)
			sb.append(FileInfo.decodeString(""));
		else if(fillRect && drawRect)
			sb.append(OCRSettings.decodeString(""));
		else
			sb.append(FileInfo.decodeString(""));

		appendTerminator(sb);

		if(contentStream == null)
			contentStream = new PDFByteOutputStream();
		contentStream.write(sb.toString().getBytes());
	}

	private void wrapPageRotationStreams()
	{
		ByteBuffer startPRBuf = ((ByteBuffer)ByteBuffer.wrap(this.pageRotationStartStream.getBuffer()).limit(this.pageRotationStartStream.size())).slice();
		ByteBuffer endPRBuf = ((ByteBuffer)ByteBuffer.wrap(this.pageRotationEndStream.getBuffer()).limit(this.pageRotationEndStream.size())).slice();
		PDFStream strm = null;
		if(underlayStreamCount > 0)
		{
			if(underlayStreamCount == 1)
			{
				strm = (PDFStream)this.contentList.get(0);
				strm.setBuffer(concatBuffers(strm.streamBuffer, endPRBuf, true));
				strm = (PDFStream)this.contentList.get(0);
				strm.setBuffer(concatBuffers(strm.streamBuffer, startPRBuf, false));
			}
			else
			{
				strm = (PDFStream)this.contentList.get(0);
				strm.setBuffer(concatBuffers(strm.streamBuffer, startPRBuf, false));
				
				strm = (PDFStream)this.contentList.get(underlayStreamCount - 1);
				strm.setBuffer(concatBuffers(strm.streamBuffer, endPRBuf, true));
			}
		}
			
		if(underlayStreamCount < this.contentList.size())
		{
			strm = (PDFStream)this.contentList.get(underlayStreamCount);
			strm.setBuffer(concatBuffers(strm.streamBuffer, startPRBuf, false));
				
			strm = (PDFStream)this.contentList.get(this.contentList.size()-1);
			strm.setBuffer(concatBuffers(strm.streamBuffer, endPRBuf, true));
		}
	}
	
	/* package */ void writeWrappedText(String text, boolean firstLineIndent) throws IOException, PDFException, InsufficientPermissionsException
	{
		PDFRect privateRect = null;
		privateRect = new PDFRect(0, cursorPosY, CoreUtils.convertFromPoints(measurementUnit, pageWidth), CoreUtils.convertFromPoints(measurementUnit, pageHeight - CoreUtils.convertToPoints(measurementUnit, cursorPosY)));
		PDFRect newRect = updatePageSettings(privateRect);
		if(newRect == null)
			return;

		CellTextOptions tmpFormat = (CellTextOptions)getTextFormat().clone();
		tmpFormat.setWrap(firstLineIndent);
		tmpFormat.setFirstLinePosition(CoreUtils.convertFromPoints(measurementUnit, cursorPosX));

		PDFFont tmpFont = font;
		if(tmpFont == null)
		{
			font = PDFFont.create("Arial", 10, 0);
			tmpFont = font;
		}
		
		moveCursor = true;
		writeText
			(text, newRect, tmpFont, tmpFormat, measurementUnit, true);

		moveCursor = false;		
	}

	void writeLine(String line) throws IOException, PDFException, InsufficientPermissionsException
	{	
		PDFRect privateRect = null;
		privateRect = new PDFRect(0, CoreUtils.convertFromPoints(measurementUnit, cursorPosY), CoreUtils.convertFromPoints(measurementUnit, pageWidth), CoreUtils.convertFromPoints(measurementUnit, pageHeight - CoreUtils.convertToPoints(measurementUnit, cursorPosY)));
		PDFRect newRect = updatePageSettings(privateRect);
		if(newRect == null)
			return;

		CellTextOptions tmpFormat = (CellTextOptions)getTextFormat().clone();
		tmpFormat.setFirstLinePosition(CoreUtils.convertFromPoints(measurementUnit, cursorPosX));

		PDFFont tmpFont = font;
		if(tmpFont == null)
		{
			font = PDFFont.create("Arial", 10, 0);
			tmpFont = font;
		}
		
		moveCursor = true;
		writeText
			(line, newRect, tmpFont, tmpFormat, measurementUnit, true);
		moveCursor = false;
	}
	
	void writeTextWithSpacing(String text,int align,double spacingBetweenLines, boolean respectFirstLineIndent) throws IOException, PDFException, InsufficientPermissionsException
	{
		PDFImage imgStrm = PDFImage.create(text);
		placeImage(imgStrm, align, spacingBetweenLines, respectFirstLineIndent);
	}
	
	protected String drawShortArc(double x, double y, double cx, double cy, double startAngle, double sweepAngle)
	{
		String str = "";
		double xE=0, yE=0, xF=0, yF=0, xT=0, yT=0;

		double x1 = x + cx/2;
		double y1 = y - cy/2;

		cx = cx/2;
		cy = cy/2;
		
		// to place the start angle to the topmost position of the arc
		startAngle += 180;
		sweepAngle += 180;
		
		startAngle = Math.PI * startAngle/180;
		sweepAngle = Math.PI * sweepAngle/180;

		// k is the distance factor of the Bezier control points, calculated by the following formula:
		// k = 4/3 * [1-cos{(sweepAngle-startAngle)/2}]/[sin{(sweepAngle-startAngle)/2}]
		double k = (1.3333333333333333 * (1-Math.cos((sweepAngle-startAngle)/2))/(Math.sin((sweepAngle-startAngle)/2)));

		// sin and cos of the start and end points
		double sSIN = Math.sin(startAngle);
		double sCOS = Math.cos(startAngle);
		double eSIN = Math.sin(sweepAngle);
		double eCOS = Math.cos(sweepAngle);

		// set (xT, yT), (xE, yE) and (xF, yF) as per the parametric equation of a ellipse
		xT = x1 - (cx*(sCOS - k*sSIN));
		yT = y1 - (cy*(sSIN + k*sCOS));

		xE = x1 - (cx * (eCOS + k*eSIN));
		yE = y1 - (cy * (eSIN - k*eCOS));
		
		xF = x1 - (cx * eCOS);
		yF = y1 - (cy * eSIN);

		str += PDFWriter.format(xT) + OCRSettings.decodeString("") + PDFWriter.format(yT) + FileInfo.decodeString("") + PDFWriter.format(xE) + OCRSettings.decodeString("") + PDFWriter.format(yE) + FileInfo.decodeString("") + PDFWriter.format(xF) + OCRSettings.decodeString("") + PDFWriter.format(yF) + FileInfo.decodeString("");
		return str;
	}

	private StringBuffer drawArcBezier(double left, double top, double arcWidth, double arcHeight, double startAngle, double endAngle) throws PDFException, InsufficientPermissionsException, IOException
	{
		// convert to radians, measuring the angles in the opposite direction
		startAngle = Math.toRadians(360 - startAngle);
		endAngle = Math.toRadians(360 - endAngle);

		// k is the distance factor of the Bezier control points, calculated by the following formula:
		// k = 4/3 * [1-cos{(endAngle-startAngle)/2}]/[sin{(endAngle-startAngle)/2}]
		double k = (1.3333333333333333 * (1-Math.cos((endAngle-startAngle)/2))/(Math.sin((endAngle-startAngle)/2)));

		// sin and cos of the start and end points
		double sSIN = Math.sin(startAngle);
		double sCOS = Math.cos(startAngle);
		double eSIN = Math.sin(endAngle);
		double eCOS = Math.cos(endAngle);

		// compute the points as per the parametric equation of a ellipse and pass them to drawInternalBezier()
		return drawInternalBezier(left - (arcWidth*(sCOS - k*sSIN)), top - (arcHeight*(sSIN + k*sCOS)), left - (arcWidth * (eCOS + k*eSIN)), top - (arcHeight * (eSIN - k*eCOS)), left - (arcWidth * eCOS), top - (arcHeight * eSIN));
	}

	protected void setTransparentObjs(PDFStdDocument doc) throws PDFException, IOException
	{
		if(this.transparentObjs == null)
			return;
		
		if(doc.transparentObjs == null)
			doc.transparentObjs = new ArrayList();
		
		Iterator it = this.transparentObjs.keySet().iterator();
		while(it.hasNext())
		{
			PDFName key = (PDFName)it.next();
			AlphaState vb = (AlphaState)this.transparentObjs.get(key);
			
			if(doc.transparentObjs.contains(vb))
			{
				// object exists so use it
				int index = doc.transparentObjs.indexOf(vb);
				AlphaState resVb = (AlphaState)doc.transparentObjs.get(index);
				vb.dict.objNumber = resVb.dict.objNumber;
			}
			else
			{
				vb.set(doc);
				doc.transparentObjs.add(vb);
			}
		}
	}
	
	double getPageLeftMargin()
	{
		return pageLeftMargin;
	}
	
	@Override
	protected Object clone()
	{
		PDFPageContent tmpObj = null;
		
		try
		{	
			ObjectListCopier copier = new ObjectListCopier();
			tmpObj = (PDFPageContent)super.clone();
			
			tmpObj.annotList = annotList==null?null:(ArrayList)copier.copyObjects(annotList);
			tmpObj.contentList = contentList==null?null:(ArrayList)copier.copyObjects(contentList);
			tmpObj.fieldsAnnot = fieldsAnnot==null?null:(ArrayList)copier.copyObjects(fieldsAnnot);
			tmpObj.patternList = patternList==null?null:(ArrayList)copier.copyObjects(patternList);
			
			tmpObj.actionDict = (PDFDict)(actionDict==null?null:actionDict.clone());
			
			HashMap fontDictMap = new HashMap();
			if(this.fontDict != null)
			{
				Map srcMap = this.fontDict.map;
				Iterator it = srcMap.keySet().iterator();
				while(it.hasNext())
				{
					PDFObject pdfKey = (PDFObject)it.next();
					Object val = srcMap.get(pdfKey);
					
					PDFObject tmpKey = (PDFObject)pdfKey.clone();
					PDFFont fnt = (PDFFont)((PDFFont)val).clone();
					
					fontDictMap.put(tmpKey, fnt);
				}
				tmpObj.fontDict = new PDFDict(fontDictMap);
			}

			tmpObj.resourceMap = (HashMap)this.resourceMap.clone();
			tmpObj.fontIndRefDict = (PDFDict)(this.fontIndRefDict==null?null:this.fontIndRefDict.clone());
			tmpObj.xObjDict = (PDFDict)(this.xObjDict==null?null:this.xObjDict.clone());
			tmpObj.xObjIndRefDict = (PDFDict)(this.xObjIndRefDict==null?null:this.xObjIndRefDict.clone());
			
			tmpObj.brush = this.brush==null?null:(PDFBrush)this.brush.clone();
			tmpObj.tf = this.tf==null?null:(CellTextOptions)this.tf.clone();
			tmpObj.pen = this.pen==null?null:(PDFPen)this.pen.clone();
			tmpObj.font = this.font==null?null:(PDFFont)this.font.clone();
			tmpObj.prevBrush = this.prevBrush==null?null:(PDFBrush)this.prevBrush.clone();
			tmpObj.prevPen = this.prevPen==null?null:(PDFPen)this.prevPen.clone();
						
			if(this.openActionList != null)
			{
				tmpObj.openActionList = new ArrayList();
				Iterator it = this.openActionList.iterator();
				while(it.hasNext())
				{
					PDFObject pdfObj = (PDFObject)it.next();
					tmpObj.openActionList.add(pdfObj.clone());
				}
			}
			
			if(this.closeActionList != null)
			{
				tmpObj.closeActionList = new ArrayList();
				Iterator it = this.closeActionList.iterator();
				while(it.hasNext())
				{
					PDFObject pdfObj = (PDFObject)it.next();
					tmpObj.closeActionList.add(pdfObj.clone());
				}
			}
			
			if(this.contentStream != null)
			{
				tmpObj.contentStream = new PDFByteOutputStream();
				try
				{
					this.contentStream.writeTo(tmpObj.contentStream);
				} catch(IOException ioe) {tmpObj.contentStream = null;}
			}
			
			if(this.pageRotationEndStream != null)
			{
				tmpObj.pageRotationEndStream = new PDFByteOutputStream();
				try
				{
					this.pageRotationEndStream.writeTo(tmpObj.pageRotationEndStream);
				} catch(IOException ioe) {tmpObj.pageRotationEndStream = null;}
			}
			
			if(this.pageRotationStartStream != null)
			{
				tmpObj.pageRotationStartStream = new PDFByteOutputStream();
				try
				{
					this.pageRotationStartStream.writeTo(tmpObj.pageRotationStartStream);
				} catch(IOException ioe) {tmpObj.pageRotationStartStream = null;}
			}

			if(this.rAnnotList != null)
				tmpObj.rAnnotList = (ArrayList)copier.copyObjects(this.rAnnotList);
			
			if(this.rContentList != null)
				tmpObj.rContentList = (ArrayList)copier.copyObjects(this.rContentList);
			
			if(this.rResources != null)
				tmpObj.rResources = (HashMap)this.rResources.clone();
			
			tmpObj.dict = (PDFDict)this.dict.clone();
		}
		catch(CloneNotSupportedException cnse)
		{
		}
		return tmpObj;
	}
	static final int DEFAULT_FLAG = 1;
	private boolean layoutFlag;
	int layoutState;

	void drawImageFile(String aFileName, PDFPoint aPoint, double aDegree) throws IOException, PDFException, InsufficientPermissionsException
	{
		if( aFileName == null || aFileName.equals(""))
		{
			throw new PDFException(ExceptionMessages.getString(OCRSettings.decodeString("")));
		}
		PDFImage lImage = PDFImage.create(aFileName);
		lImage.setRotation(aDegree);
		PDFRect lRect = new PDFRect(aPoint.x, aPoint.y, CoreUtils.convertFromPoints(measurementUnit, lImage.width()), CoreUtils.convertFromPoints(measurementUnit, lImage.height()));
		lRect = updatePageSettings(lRect);
		if (lRect == null)
		{
			return;
		}
		drawImage(lImage, lRect, null, measurementUnit);
	}

	synchronized void drawQuad(PDFPoint aPt_1, PDFPoint aPt_2, PDFPoint aPt_3, PDFPoint aPt_4, boolean aFillFlag, boolean aStrokeFlag) throws IOException, PDFException, InsufficientPermissionsException
	{
		drawBezier(aPt_1.x, aPt_1.y, aPt_2.x, aPt_2.y, aPt_3.x, aPt_3.y, aPt_4.x, aPt_4.y, aFillFlag, aStrokeFlag);
	}

	/* package */ double getPageCropRight(MeasurementUnit aMeasurementUnit)
	{
		return(CoreUtils.convertFromPoints(aMeasurementUnit, pageCropRight));
	}

	/*
	 * Write pattern settings -
	 * This function is to write pattern properties in page's stream
	 */
	protected void setPattern() throws IOException
	{
		//if user sets same brush, then pattern already in stream so continue
		if(prevBrush != null && brush.brushPattern == prevBrush.brushPattern)
			return;

		HashMap lHashMap = new HashMap();
		ArrayList listBBox, listProcset;
		StringBuffer lStrBuffer;
		PDFDict lResourceDictionary;
		String lOutString;
		PDFName lPDFName;
		PDFInteger lInt;

		lPDFName = new PDFName("Type");
		lHashMap.put(lPDFName, new PDFName("Pattern"));

		lPDFName = new PDFName("PatternType");
		lInt = new PDFInteger(1);
		lHashMap.put(lPDFName, lInt);

		lPDFName = new PDFName("PaintType");
		lInt = new PDFInteger(2);
		lHashMap.put(lPDFName,lInt);

		lPDFName = new PDFName("TilingType");
		lInt = new PDFInteger(1);
		lHashMap.put(lPDFName,lInt);

		lPDFName = new PDFName("XStep");
		lInt = new PDFInteger(5);
		lHashMap.put(lPDFName,lInt);

		lPDFName = new PDFName("YStep");
		lInt = new PDFInteger(5);
		lHashMap.put(lPDFName,lInt);

		//Create BBox
		lPDFName = new PDFName("BBox");
		listBBox = new ArrayList();
		listBBox.add(new PDFInteger(0));
		listBBox.add(new PDFInteger(0));
		listBBox.add(new PDFInteger(5));
		listBBox.add(new PDFInteger(5));
		PDFArray lPdfArrayBBox = new PDFArray(listBBox);
		lHashMap.put(lPDFName, lPdfArrayBBox);

		//Create Resources
		lPDFName = new PDFName("Resources");
		listProcset = new ArrayList();
		listProcset.add(new PDFName("PDF"));

		PDFArray lPdfArrayProcset = new PDFArray(listProcset);

		HashMap lDictionary = new HashMap();
		lDictionary.put(new PDFName("ProcSet"),lPdfArrayProcset);

		lResourceDictionary = new PDFDict (lDictionary);

		lHashMap.put(lPDFName, lResourceDictionary); //Resource dict added

		lStrBuffer = new StringBuffer();
		switch (brush.brushPattern)
		{
			case 1 :
				lOutString = FileInfo.decodeString("");
				break;
			case 2 :
				lOutString = OCRSettings.decodeString("");
				break;
			case 3 :
				lOutString = FileInfo.decodeString("");
				break;
			case 4 :
				lOutString = OCRSettings.decodeString("");
				break;
			case 5 :
				lOutString = FileInfo.decodeString("");
				break;
			case 6 :
				lOutString = OCRSettings.decodeString("");
				break;
			default:
				lOutString = null;
				break;
		}

		lStrBuffer.append(lOutString);

		//Add Length key
			lPDFName = new PDFName("Length");
			lInt = new PDFInteger(lStrBuffer.length());
		lHashMap.put(lPDFName, lInt); //Length key added

		// Store the brush pattern in the pattern dictionary
		lPDFName = new PDFName(FileInfo.decodeString(""));
			lInt = new PDFInteger(brush.brushPattern);
		lHashMap.put(lPDFName, lInt);

		ByteArrayOutputStream lPatMemoryStream=new ByteArrayOutputStream();
		lPatMemoryStream.write(lStrBuffer.toString().getBytes());
		PDFStream lciStream = new PDFStream( new PDFDict(lHashMap),ByteBuffer.wrap(lPatMemoryStream.toByteArray()));

		if(patternList == null)
			patternList = new ArrayList();
		patternList.add(lciStream);

		prevBrush = (PDFBrush)brush.clone(); //set the brush
	}

	/*
	 * Draws an image with its top left corner at the given coordinates.
	 */
	void drawImageAt(PDFImage anImage, double x, double y) throws IOException, PDFException, InsufficientPermissionsException
	{
		if (anImage == null)
		{
			throw new PDFException(ExceptionMessages.getString(OCRSettings.decodeString("")));
		}
		double width, height;
		if (anImage.scaledWidth >= 0)
			//If scaledWidth given, use it
			width = (anImage.getWidth());
		else
			width = CoreUtils.convertFromPoints(measurementUnit, anImage.width());

		if(anImage.scaledHeight >= 0)
			height = (anImage.getHeight());
		else
			height = CoreUtils.convertFromPoints(measurementUnit, anImage.height());
		PDFRect rect = new PDFRect((double)x, (double)y, width, height);
		rect = updatePageSettings(rect);
		if (rect == null)
		{
			return;
		}
		anImage.store();
		drawImage( anImage, rect, null, measurementUnit );
		anImage.reStore();
	}

	synchronized void placeImage2(PDFImage anImage,
	                         int aVAlign, boolean drawOnTop, boolean shrinkFit, boolean aGuiPage) throws IOException, PDFException,
					InsufficientPermissionsException
	{
		if (anImage == null) //nothing to do here
			return;
		if (drawOnTop)
			underlayStreamCount = underlayStreamCount + 1;
		double availWidth = pageWidth - pageLeftMargin - pageRightMargin -
			pageCropLeft - pageCropRight; // drawing avail to right of page
		double availHeight = pageFooterHeight;//drawing space available

		// setting image height,width
		//Store the orig height,width values for later retrieval
		double width = anImage.scaledWidth>0 ?
								CoreUtils.convertToPoints(measurementUnit, anImage.scaledWidth) :
								anImage.width,
			height= anImage.scaledHeight>0 ?
								CoreUtils.convertToPoints(measurementUnit, anImage.scaledHeight) :
								anImage.height,
			origWidth = anImage.width,
			origHeight = anImage.height,
			origScaledWidth =anImage.scaledWidth,
			origScaledHeight = anImage.scaledHeight;

		anImage.scaledWidth = (float)Math.min(width, availWidth);
		width = anImage.getWidth();
		anImage.scaledHeight = (float)Math.min(height, availHeight);
		height = anImage.getHeight();

		//X,Y coordinates calculation
		double xCoord = 0,
			   yCoord = 0;
		int horAlign = (aVAlign & 0x0F),
			verAlign = (aVAlign & 0xF0);

		//checks the values passed for horizontal and vertical alignment
		switch (horAlign)
		{
			case 1:
				xCoord = pageLeftMargin+pageCropLeft;
				break;
			case 2:
				xCoord = (availWidth - width) / 2 + pageCropLeft + pageLeftMargin ;
				break;
			case 4:
				xCoord = pageWidth-pageRightMargin -pageCropRight - width;
				break;

			default:
				throw new PDFException(ExceptionMessages.getString( FileInfo.decodeString("")));
		}

		switch (verAlign)
		{
			case 16:
				yCoord = pageHeight-pageCropBottom-pageBottomMargin-pageFooterHeight;
				break;
			case 32:
				yCoord = pageHeight-pageCropBottom-pageBottomMargin-(pageFooterHeight+height)/2;
				break;
			case 64:
				yCoord = pageHeight- pageCropBottom - pageBottomMargin -height ;
				break;

			default:
				throw new PDFException(ExceptionMessages.getString(OCRSettings.decodeString("")));
		}

		double shrink, fit;
		PDFRect imageRect; //frame to call drawImage from
		PDFRect boundsRect = null;
		double scaledWidth;
		double scaledHeight;
		PDFByteOutputStream contentStreamCache;
		contentStreamCache = contentStream;
		//reset contentStream; contents will be written to new Content in drawImage()
		contentStream = null;
		if (shrinkFit == true)
		{
			if(aGuiPage == true)
			{
				scaledWidth = anImage.scaledWidth;
				scaledHeight = anImage.scaledHeight;
			}
			else
			{
				// scale uniformly to fit the available area
				shrink = availWidth / anImage.width;
				fit = availHeight / anImage.height;
				if (shrink < fit)
				{
					fit = shrink;
				}
				else
				{
					shrink = fit;
				}
				scaledWidth = anImage.width * shrink;
				scaledHeight = anImage.height * fit;

				switch (horAlign)
				{
					case 1:
						xCoord = pageLeftMargin+pageCropLeft;
						break;
					case 2:
						xCoord = (availWidth - scaledWidth) / 2 + pageCropLeft + pageLeftMargin ;
						break;
					case 4:
						xCoord = pageWidth-pageRightMargin -pageCropRight - scaledWidth;
						break;

					default:
						throw new PDFException(ExceptionMessages.getString(FileInfo.decodeString("")));
				}

				switch (verAlign)
				{
					case 16:
						yCoord = pageHeight-pageCropBottom-pageBottomMargin-pageFooterHeight;
						break;
					case 32:
						yCoord = pageHeight-pageCropBottom-pageBottomMargin-(pageFooterHeight+scaledHeight)/2;
						break;
					case 64:
						yCoord = pageHeight- pageCropBottom - pageBottomMargin -scaledHeight ;
						break;
					default:
						throw new PDFException(ExceptionMessages.getString(OCRSettings.decodeString("")));
				}
			}
		}
		else
		{
			scaledWidth = anImage.width;
			scaledHeight = anImage.height;
			boundsRect = new PDFRect(xCoord, yCoord, anImage.scaledWidth, anImage.scaledHeight);
		}
		//start by setting imageRect dimensions
		imageRect = new PDFRect(xCoord,yCoord, scaledWidth, scaledHeight);
		drawImage( anImage, imageRect, boundsRect, MeasurementUnit.POINTS );

		// After drawing image to a page, add stream to contentList
		if(contentList == null)
			contentList = new ArrayList();
		ByteBuffer lBuffer = ByteBuffer.wrap(contentStream.getBuffer());
		//set limit correctly
		lBuffer = (ByteBuffer)lBuffer.limit( contentStream.size() );
		lBuffer = lBuffer.slice();
		// Underlay streams are inserted first so that later content paints over them
		if (drawOnTop)
			contentList.add(0, new PDFStream(new PDFDict(new HashMap()), lBuffer));
		else
			contentList.add(contentList.size(), new PDFStream(new PDFDict(new HashMap()), lBuffer));

		//reset contentStream
		contentStream = contentStreamCache;

		//set orig image sizes back
		anImage.width=(float)origWidth;
		anImage.height=(float)origHeight;
		anImage.scaledHeight=(float)origScaledHeight;
		anImage.scaledWidth=(float)origScaledWidth;
	}

	double getPageHeaderHeight()
	{
		return pageHeaderHeight;
	}

	synchronized void setStrokeColor(Color aColor)
	{
		if (pen == null)
		{
			pen = new PDFPen();
		}
		pen.strokeColor = aColor;
	}

	void drawText(String aText, PDFFont aFont, double ax, double ay, double aDegree) throws IOException, PDFException, InsufficientPermissionsException
	{
		if (aFont == null)
		{
			return;
		}
		double txW = aFont.getWidth(aText, MeasurementUnit.POINTS);
		double txh = aFont.getHeight();

		PDFRect lRect = new PDFRect( (double)ax, (double)ay,
				CoreUtils.convertFromPoints(measurementUnit, txW),
				CoreUtils.convertFromPoints( measurementUnit, txh ) );
		lRect = updatePageSettings( lRect );
		if( lRect == null )
		{
			return;
		}
		CellTextOptions lFormat = (CellTextOptions)getTextFormat().clone();
		lFormat.setRotation(aDegree);

		writeText(aText, lRect, aFont, lFormat, measurementUnit, true);
	}

	/**
	 * This is a helper function which performs a logical OR on the
	 * alignment params to create the proper anchor point.
	 * @param aX Initial x coordinate
	 * @param aY Initial y coordinate
	 * @param aRect Rect object that is used along with alignment
	           to determine the correct anchor point
	 * @param aAlignment alignment flags
	 * @return PDFPoint that contains the correct x and y values to
	         serve as the anchor point for the new rect
	 */
	private PDFPoint computeAnchorPoint(double aX, double aY, PDFRect aRect, int aAlignment)
	{
		double lAnchorLeft = aX;
		double lAnchorTop= aY;
		boolean lVCenterBoth,  //align center true
				lHLeft,  //align left true
				lVTop,  //align top true
				lHRight,  //align right true
				lVBottomBoth,  //align bottom
				lHCenterBoth;  //align center about a point
		//Set some boolean vars to determine which alignment has been passed
		lVCenterBoth = (aAlignment & 0x20) == 32;
		lVBottomBoth = (aAlignment & 0x40) == 64;
		lVTop = (aAlignment & 0x10) == 16;
		lHCenterBoth = (aAlignment & 0x02) == 2;
		lHRight = (aAlignment & 0x04) == 4;
		lHLeft = (aAlignment & 0x01) == 1;
		//Now determine what the trans point should be
		//to bring the object into alignment
		if (lHLeft && lVCenterBoth)
		{
			lAnchorTop -=(aRect.height/2);
		}
		else if (lHLeft && lVBottomBoth)
		{
			lAnchorTop -=(aRect.height);
		}
		else if (lHCenterBoth && lVTop)
		{
			lAnchorLeft += (aRect.width/2);
		}
		else if (lHCenterBoth && lVCenterBoth)
		{
			lAnchorLeft += (aRect.width/2);
			lAnchorTop -= (aRect.height/2);
		}
		else if (lHCenterBoth && lVBottomBoth)
		{
			lAnchorLeft += (aRect.width/2);
			lAnchorTop -= (aRect.height);
		}
		else if (lHRight && lVTop)
		{
			lAnchorLeft += (aRect.width);
		}
		else if (lHRight && lVCenterBoth)
		{
			lAnchorLeft += (aRect.width);
			lAnchorTop -= (aRect.height/2);
		}
		else if (lHRight && lVBottomBoth)
		{
			lAnchorLeft += (aRect.width);
			lAnchorTop -= (aRect.height);
		}
		return new PDFPoint(lAnchorLeft, lAnchorTop);
	}

	synchronized void setPageStyle(double left, double top, double right, double bottom,
			double headerHeight, double footerHeight, boolean headerOnFirstPage, boolean footerOnFirstPage)
	{
		pageLeftMargin = CoreUtils.convertToPoints(measurementUnit, left);
		pageTopMargin = CoreUtils.convertToPoints(measurementUnit, top);
		pageRightMargin = CoreUtils.convertToPoints(measurementUnit, right);
		pageBottomMargin = CoreUtils.convertToPoints(measurementUnit, bottom);
		pageHeaderHeight = CoreUtils.convertToPoints(measurementUnit, headerHeight);
		pageFooterHeight = CoreUtils.convertToPoints(measurementUnit, footerHeight);
	}

	synchronized void restoreMargins()
	{
		if(this.autoEnabled == true)
			return;
		this.pageLeftMargin = pagePrevLeftMargin;
		this.pageTopMargin = pagePrevTopMargin;
		this.pageRightMargin = pagePrevRightMargin;
		this.pageBottomMargin = pagePrevBottomMargin;
		this.pageHeaderHeight = pagePrevHeaderHeight;
		this.pageFooterHeight = pagePrevFooterHeight;
		this.autoEnabled = true;
	}

	void writeTextAtY(String aText, double aX, double aY, int anAlign) throws IOException, PDFException, InsufficientPermissionsException
	{
		PDFRect lRect = new PDFRect(0, aY,  CoreUtils.convertFromPoints(measurementUnit, pageWidth), CoreUtils.convertFromPoints(measurementUnit, pageHeight - CoreUtils.convertToPoints(measurementUnit, aY)));
		lRect = updatePageSettings(lRect);
		if (lRect == null)
		{
			return;
		}
		CellTextOptions lFormat = (CellTextOptions)getTextFormat().clone();

		lFormat.setFirstLinePosition(aX);
		lFormat.setAlignment(anAlign);
		PDFFont lFont = this.font;
		if( lFont == null )
		{
			// Fall back to a default font
			this.font = PDFFont.create("Arial", 10, 0);
			lFont = this.font;
		}
		writeText(aText, lRect, lFont, lFormat, measurementUnit, true);
	}

	void drawWrappedText(String aText, PDFFont aFont, int anAlign, PDFPoint aPoint, boolean aWrapFlag) throws IOException, PDFException, InsufficientPermissionsException
	{
		// Create new pageRect(intersection of region with page)
		PDFRect lRect = new PDFRect(0.0, aPoint.y,
									CoreUtils.convertFromPoints(measurementUnit, pageWidth),
									CoreUtils.convertFromPoints(measurementUnit,
									pageHeight - CoreUtils.convertToPoints(measurementUnit, aPoint.y)));
		lRect = updatePageSettings(lRect);
		if (lRect == null)
		{
			return;
		}
		CellTextOptions lFormat = (CellTextOptions)getTextFormat().clone();
		lFormat.setWrap(aWrapFlag);
		lFormat.setFirstLinePosition(aPoint.x);
		lFormat.setAlignment(anAlign);
		writeText(aText, lRect, aFont, lFormat, measurementUnit, true);
	}

	synchronized void writeRectangle( double ax, double ay, double au, double aV)
	throws IOException, PDFException, InsufficientPermissionsException
	{
		if (destineDoc != null)
		{
			try
			{
				destineDoc.checkPermission( Operation.MODIFY_CONTENTS );
			}
			catch( DocumentStudioException e )
			{
				throw new InsufficientPermissionsException( ExceptionMessages.getString(FileInfo.decodeString( "")) + ExceptionMessages.getString(  Operation.MODIFY_CONTENTS.toString()  ), e );
			}
		}
		PDFRect lRect = updatePageSettings(new PDFRect(ax, ay, au, aV));
		if (lRect == null)
		{
			return;
		}

		ax = CoreUtils.convertToPoints(measurementUnit, lRect.x) + negOffsetX;
		ay = CoreUtils.convertToPoints(measurementUnit, lRect.y);
		au = CoreUtils.convertToPoints(measurementUnit, lRect.width);
		aV = CoreUtils.convertToPoints(measurementUnit, lRect.height);
		ay = pageHeight - ay- aV + negOffsetY;

		// Construct content for rectangle
		StringBuffer lStrBuffer = new StringBuffer();
		lStrBuffer.append( PDFWriter.format(ax) + ' ' + PDFWriter.format(ay) + ' ' +
				PDFWriter.format(au) + ' ' + PDFWriter.format(aV) + OCRSettings.decodeString(""));

		if (contentStream == null)
			contentStream = new PDFByteOutputStream();
		contentStream.write( lStrBuffer.toString().getBytes() );
	}

	void drawRectangle(double ax, double ay, double au, double aV)
						throws IOException, PDFException, InsufficientPermissionsException
	{
		drawRectangle(ax,ay,au,aV,false,true);
	}

	void drawSquare(double ax, double ay, double au)
						throws IOException, PDFException, InsufficientPermissionsException
	{
		drawRectangle(ax,ay,au,au,false,true);
	}

	void writeTextAtCursor(String aText, int anAlign, boolean aWrapFlag) throws IOException, PDFException, InsufficientPermissionsException
	{
		PDFRect lRect = new PDFRect( 0.0, this.cursorPosY,
									 CoreUtils.convertFromPoints(measurementUnit, this.pageWidth),
									 CoreUtils.convertFromPoints(measurementUnit,
											this.pageHeight - CoreUtils.convertToPoints(measurementUnit, this.cursorPosY)));
		lRect = updatePageSettings(lRect);
		if (lRect == null)
		{
			return;
		}

		CellTextOptions lFormat = (CellTextOptions)getTextFormat().clone();
		lFormat.setWrap(aWrapFlag);
		lFormat.setAlignment(anAlign);
		lFormat.setFirstLinePosition(CoreUtils.convertFromPoints(measurementUnit, this.cursorPosX));
		PDFFont lFont = this.font;
		if( lFont == null )
		{
			// Fall back to a default font
			this.font = PDFFont.create("Arial", 10, 0);
			lFont = this.font;
		}

		this.moveCursor = true;
		writeText(aText, lRect, lFont, lFormat, measurementUnit, true);
		this.moveCursor = false;
	}

	void writeTextWrapped(String aText, PDFFont aFont, int anAlign, double aFirstLinePos, double aY, boolean aWrapFlag) throws IOException, PDFException, InsufficientPermissionsException
	{
		// Create new pageRect(intersection of region with page)
		PDFRect lRect = new PDFRect(0.0, aY,
									CoreUtils.convertFromPoints(measurementUnit, pageWidth),
									CoreUtils.convertFromPoints(measurementUnit,
									pageHeight - CoreUtils.convertToPoints(measurementUnit, aY)));
		lRect = updatePageSettings(lRect);
		if (lRect == null)
		{
			return;
		}
		CellTextOptions lFormat = (CellTextOptions)getTextFormat().clone();
		lFormat.setWrap(aWrapFlag);
		lFormat.setFirstLinePosition(aFirstLinePos);
		lFormat.setAlignment(anAlign);
		writeText(aText, lRect, aFont, lFormat, measurementUnit, true);
	}

	/*
	 * Looks up an attribute on the page node, falling back to its parent nodes.
	 */
   private PDFObject findInheritedAttribute(PDFPageBase aPageNode, PDFName aName ) throws IOException, PDFException
   {
	   PDFObject lObject = null;
	   if( aPageNode != null )
	   {
		   lObject = originDoc.reader.resolveReference( aPageNode.dict.getValue( aName ) );
		   if( lObject == null )
			   lObject = findInheritedAttribute(aPageNode.parent, aName);
	   }
	   return lObject;
   }

    static final boolean DEFAULT_ENABLED = true;
    static final int ALIGN_VCENTER = 32;
    static HashMap sharedMap;
    private boolean isDirty;
    private PDFStream formStream;
    private PDFStream pendingStream;
    private boolean annotsWritten;
    private double accumulatedWidth;

    int pageIndex;

    private boolean marginsSaved;
    private boolean hasWriteTextParams;

    void drawImageAt(PDFImage source, double x, double y, double width, double height)
            throws IOException, PDFException, InsufficientPermissionsException {
        if (source == null) {
            throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));
        }
        PDFRect bounds = new PDFRect(x, y, width, height);
        bounds = updatePageSettings(bounds);
        if (bounds == null) {
            return;
        }
        source.store();
        drawImage(source, bounds, null, measurementUnit);
        source.reStore();
    }

    void drawTextAt(String text, double x, double y, double align)
            throws IOException, PDFException, InsufficientPermissionsException {
        PDFFont font2 = font;
        if (font2 == null) {
            font = PDFFont.create("", 10, 0);
            font2 = font;
        }
        double width = font2.getWidth(text, MeasurementUnit.POINTS);
        double height = font2.getHeight();
        PDFRect targetBounds = new PDFRect(x, y, CoreUtils.convertFromPoints(measurementUnit, width),
                CoreUtils.convertFromPoints(measurementUnit, height));
        targetBounds = updatePageSettings(targetBounds);
        if (targetBounds == null) {
            return;
        }
        CellTextOptions format = (CellTextOptions) getTextFormat().clone();
        format.setLineSpacing(align);

        writeText(text, targetBounds, font2, format, measurementUnit, true);
    }

	// Internal: Assigns object numbers to the open actions and links them
	/**
	 * @exclude
	 */
	void assignOpenActionObjects(PDFStdDocument doc) {
		PDFDict action = null;
		if (openActionList == null)
			return;
		resourceMap.remove(new PDFName(""));
		for (int i = openActionList.size() - 1, newIndirectRefNumber; i >= 0; i--) {
			action = (PDFDict) openActionList.get(i);

			if (i != openActionList.size() - 1) {
				newIndirectRefNumber = doc.objectRun - 1;
				action.getMap().put(new PDFName(""), new PDFIndirectReference(
						newIndirectRefNumber, 0));
			}

			// Now assign a new object number
			action.setObjectNumber(doc.objectRun++);
		}
		// Store the topmost indirect reference number
		int topIndirectRefNumber = doc.objectRun - 1;
		actionDict.getMap().put(new PDFName(""), new PDFIndirectReference(
				topIndirectRefNumber, 0));

	}

	// Internal: Assigns object numbers to the close actions and links them
	/**
	 * @exclude
	 */
	void assignCloseActionObjects(PDFStdDocument doc) {
		PDFDict action = null;
		if (closeActionList == null)
			return;

		resourceMap.remove(new PDFName(""));
		for (int i = closeActionList.size() - 1, newIndirectRefNumber; i >= 0; i--) {
			action = (PDFDict) closeActionList.get(i);

			if (i != closeActionList.size() - 1) {
				newIndirectRefNumber = doc.objectRun - 1;
				action.getMap().put(new PDFName(""), new PDFIndirectReference(
						newIndirectRefNumber, 0));
			}

			// Now assign a new object number
			action.setObjectNumber(doc.objectRun++);
		}
		// Store the topmost indirect reference number
		int _topIndirectRefNumber = doc.objectRun - 1;
		actionDict.getMap().put(new PDFName(""), new PDFIndirectReference(
				_topIndirectRefNumber, 0));

	}
    
    void writeAnnotations2(PDFStdDocument stdDestDoc) throws IOException, PDFException, InsufficientPermissionsException {
        int i, size;
        PDFAnnot annot;
        PDFDict annotDict;

        if (annotList == null)
            return;

        size = annotList.size();
        for(i=size - 1; i >= 0; i--)  {
            annot = (PDFAnnot)annotList.get(i);
            annotDict = annot.annotDict;

            // Only annotations without an object number yet are numbered and set up
            if (annotDict.objNumber == 0) {
                annotDict.setObjectNumber(stdDestDoc.objectRun++);
                annot.set(originDoc, stdDestDoc);
            }
        }
    }

	// Internal: Assigns object numbers to the imported annotations
	/**
	 * @exclude
	 */
	void assignImportedAnnotObjects(PDFStdDocument doc)
			throws IOException, PDFException {
		for (int i = importedAnnotList.size() - 1; i >= 0; i--) {
			PDFDict dict = (PDFDict) importedAnnotList.get(i);
			doc.updateIndirectRefs(originDoc, dict, true);
			dict.setObjectNumber(doc.objectRun++);
		}
	}

    private PDFStream createEmptyStream2(PDFStdDocument stdDestDoc) throws PDFException, IOException {
    	String initContents="";
    	byte initBytes[]=initContents.getBytes();
        ByteBuffer buffer = ByteBuffer.wrap(initBytes);
        PDFStream contents=new PDFStream(new PDFDict(new HashMap<>()), buffer);
        contents.setObjectNumber(stdDestDoc.objectRun++);
        return contents;
    }

    void updateReferences(PDFStdDocument pdfDest) throws IOException, PDFException {
        Iterator iterator;
        PDFObject refObj;

        if (!resourceMap.isEmpty()) {
            iterator = resourceMap.keySet().iterator();
            while (iterator.hasNext()) {
                refObj = (PDFObject) iterator.next();
                refObj = dict.getValue(refObj);
                if (refObj != null) {
                    pdfDest.updateIndirectRefs(originDoc, refObj, true);
                }
            }
        }
    }
	
	synchronized void drawRectangle(double xPos, double yPos, double width,
			double height, boolean fill, boolean drawOutline)
			throws IOException, PDFException, InsufficientPermissionsException {
		if (destineDoc != null) {
			try {
				destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
			} catch (DocumentStudioException e) {
				throw new InsufficientPermissionsException(
						ExceptionMessages
								.getString(OutParameters.decodeString("")) //$NON-NLS-1$
								+ ExceptionMessages
										.getString(Operation.MODIFY_CONTENTS
												.toString()), e);
			}
		}
		PDFRect rect = new PDFRect(xPos, yPos, width, height);
		rect = updatePageSettings(rect);
		if (rect == null)
			return;

		StringBuffer buf;
		double x = 0, y = 0, w = 0, h = 0;

		x = CoreUtils.convertToPoints(measurementUnit, rect.x);
		x += negOffsetX;
		y = CoreUtils.convertToPoints(measurementUnit, rect.y);
		w = CoreUtils.convertToPoints(measurementUnit, rect.width);
		h = CoreUtils.convertToPoints(measurementUnit, rect.height);
		y = pageHeight - y - h + negOffsetY;

		buf = new StringBuffer();
		appendOperator(buf);

		buf.append(setPenBrush(fill, drawOutline));

		if ((prevBrush != brush) && fill && (brush.brushPattern != 7))
			setPattern();
		if (fill == true && brush.brushPattern != 7) {
			buf.append(setFillPattern());
			fill = false;
			buf.append(PDFWriter.formatNumber(x) + ' ' + PDFWriter.formatNumber(y) + ' '
					+ PDFWriter.formatNumber(w) + ' ' + PDFWriter.formatNumber(h)
					+ OLESSRootPackagePart.decodeString("")); //$NON-NLS-1$
		}

		buf.append(PDFWriter.formatNumber(x) + ' ' + PDFWriter.formatNumber(y) + ' ' + PDFWriter.formatNumber(w)
				+ ' ' + PDFWriter.formatNumber(h) + OutParameters.decodeString(""));

		if (fill == true && drawOutline == false) {
			buf.append(OLESSRootPackagePart.decodeString("")); //$NON-NLS-1$
		} else if (fill == false && drawOutline == true) {
			buf.append(OutParameters.decodeString(""));
		} else if (fill == true && drawOutline == true) {
			buf.append(OLESSRootPackagePart.decodeString("")); //$NON-NLS-1$
		} else {
			buf.append(OutParameters.decodeString(""));
		}

		appendTerminator(buf);

		if (contentStream == null)
			contentStream = new PDFByteOutputStream();
		contentStream.write(buf.toString().getBytes());

	}

    private PDFRect computeAlignedRect(int horizontalAlignment, int verticalAlignment,
                                              double width, double height) throws IOException, PDFException {
        double rectX = 0;
        double rectY = 0;

        // Horizontal: 1 = left, 2 = center, 4 = right
        switch (horizontalAlignment) {
            case 1:
                rectX = pageLeftMargin + pageCropLeft;
                break;
            case 4:
                rectX = pageWidth - pageRightMargin - pageCropRight - width;
                break;
            case 2:
                double contentAreaWidth = pageWidth - pageLeftMargin - pageRightMargin - pageCropLeft
                        - pageCropRight;
                rectX = (contentAreaWidth - width) / 2.0 + pageCropLeft + pageLeftMargin;
                break;
            default:
                throw new PDFException(
                        ExceptionMessages
                                .getString(OLESSRootPackagePart
                                        .decodeString("")));
        }
        // Vertical: 16 = top, 32 = middle, 64 = bottom of the header area
        switch (verticalAlignment) {
            case 16:
                rectY = pageTopMargin + pageCropTop;
                break;
            case 64:
                rectY = pageTopMargin + pageHeaderHeight + pageCropTop - height;
                break;
            case 32:
                rectY = pageTopMargin + pageCropTop +
                        (pageHeaderHeight - height) / 2.0;
                break;
            default:
                throw new PDFException(
                        ExceptionMessages
                                .getString(OutParameters
                                        .decodeString("")));
        }

        // Convert to target measurement units
        rectX = CoreUtils.convertFromPoints(measurementUnit, rectX);
        rectY = CoreUtils.convertFromPoints(measurementUnit, rectY);
        width = CoreUtils.convertFromPoints(measurementUnit, width);
        height = CoreUtils.convertFromPoints(measurementUnit, height);

        PDFRect rect = new PDFRect(rectX, rectY, width, height);
        return rect;
    }

	/**
	 * Aligns the rectangle for the page margins + page crops
	 * @param horAlign The horizontal alignment
	 * @param verAlign The vertical alignment
	 * @param w width of the rectangle
	 * @param h height of the rectangle
	 * @return A PDFRect which is now aligned
	 */
	private PDFRect computeMarginAlignedRect(int horAlign, int verAlign, double w, double h) throws IOException, PDFException{
		double x = 0;
		double y = 0;

		switch (horAlign) {
			case 1:
				x = pageLeftMargin + pageCropLeft;
				break;
			case 2:
				x = pageWidth - pageLeftMargin - pageRightMargin - pageCropLeft - pageCropRight;
				x = ((x - w) / 2) + pageCropLeft + pageLeftMargin;
				break;
			case 4:
				x = pageWidth - pageRightMargin - pageCropRight - w;
				break;
			default:
				throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));

		}
		switch (verAlign) {
			case 16:
				y = pageHeight - pageBottomMargin -pageFooterHeight- pageCropBottom;
				break;
			case 32:
				y = pageHeight - pageBottomMargin - pageCropBottom - pageFooterHeight/2;
				break;
			case 64:
				y = pageHeight - pageBottomMargin - pageCropBottom - h;
				break;
			default:
				throw new PDFException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));
		}

		x = CoreUtils.convertFromPoints(this.measurementUnit, x);
		y = CoreUtils.convertFromPoints(this.measurementUnit, y);
		w = CoreUtils.convertFromPoints(this.measurementUnit, w);
		h = CoreUtils.convertFromPoints(this.measurementUnit, h);

		PDFRect newRect = new PDFRect(x, y, w, h);
		return newRect;

	}

	protected synchronized void writeText(String text, PDFRect rect,
			PDFFont font, CellTextOptions format, MeasurementUnit unit,
			boolean checkPrior, PDFRect scaleRect, boolean applyScale,
			boolean hidden) throws IOException, PDFException,
			InsufficientPermissionsException {
		if (font == null || rect == null || text == null) {
			throw new PDFException(
					ExceptionMessages
							.getString(OLESSRootPackagePart.decodeString("")));
		}
		if ((text.equals("")) && (embedAllGlyphs == false))
			return;
		if ((checkPrior == true) && (writeWrappedText(text, rect, font, format, unit))) {
			return;
		}
		double textX = 0.0D;
		double textY = 0.0D;
		StringBuffer rotationBuffer = null;
		if (fontDict == null) {
			fontDict = new PDFDict(new HashMap());
		}
		if (fontIndRefDict == null) {
			fontIndRefDict = new PDFDict(new HashMap());
		}
		if (contentStream == null) {
			contentStream = new PDFByteOutputStream();
		}
		if (format == null) {
			format = getTextFormat();
		}
		if (pen == null) {
			pen = new PDFPen();
		}
		if (brush == null) {
			brush = new PDFBrush();
		}
		StringBuffer growfieldTextBuffer = new StringBuffer();
		StringBuffer underlineBuffer = new StringBuffer();
		ArrayList lines = new ArrayList();
		double space = 0.0;
		int alignment = format.getAlignment();
		boolean underline = false;
		if (hidden == false) {
			underline = (font.getStyle() & 8) == 8;
		}
		double lineWidth = font.getSize()
				+ ((float) font.getUnderlineThickness() / font.getUnitsPerEm())
				* 0.012;
		double temp = lineWidth;
		double lineHeight = (float) font.getUnderlinePosition()
				/ font.getUnitsPerEm() * 0.012 + temp;
		double _x = 0;
		double avialableWidth = CoreUtils.convertToPoints(unit, format
				.getFirstLinePosition());

		currentX = 0.0D;
		currentY = 0.0D;

		wrapText(text, lines, rect, avialableWidth, font, unit, format);

		if (lines.size() == 0)
			return;
		double left = CoreUtils.convertToPoints(unit, rect.x);
		double top = CoreUtils.convertToPoints(unit, rect.y);

		double width = 0.0D;
		String _text = "/"
				+ (embedAllGlyphs ? "" : "")
				+ font.getName();

		// style bit 2: bold, bit 4: italic
		if ((font.getStyle() & 2) == 2) {
			_text = _text + 'B';
		}
		if ((font.getStyle() & 4) == 4) {
			_text = _text + 'I';
		}
		_text = makeUniqueName(_text);

		_text = _text + ' ';

		width = font.getWidth((String) lines.get(0), MeasurementUnit.POINTS,
				true);

		double ratio = 100.0d;
		if (width != 0.0) {
			ratio = (scaleRect.width / width) * 100;
		}

		if ((alignment == 2)
				|| (alignment == 4)
				|| (alignment == 8)) {
			space = CoreUtils.convertToPoints(unit, rect.width) - width;
			if (alignment == 4)
				space /= 2;
		}
		growfieldTextBuffer.append(OutParameters.decodeString(""));

		growfieldTextBuffer.append(OLESSRootPackagePart.decodeString(""));
		if ((pen.strokeColor.getAlpha() < 255)
				|| (brush.fillColor.getAlpha() < 255)) {
			String name = findOrAddTransparency(pen.strokeColor.getAlpha(),
					brush.fillColor.getAlpha());
			growfieldTextBuffer.append(name + ' ' + "" + ' ');
		}
		growfieldTextBuffer.append(_text + Integer.toString(font.getSize())
				+ ' ' +""
				+ ' ');

		if (hidden == false) {
			if ((font.getStyle() & 0x20) == 32) {
				growfieldTextBuffer.append('\u0020'
						+ PDFWriter.formatNumber(font.getStrokeWidth())
						+ OutParameters.decodeString(""));
				growfieldTextBuffer.append(Integer.toString(2)
						+ ' ' +""
						+ ' ');
				growfieldTextBuffer.append(getColorsAndColorSpace(font
						.getStrokeColor(), true, true));
			} else if ((font.getStyle() & 0x10) == 16) {
				growfieldTextBuffer.append(PDFWriter.formatNumber(font
						.getStrokeWidth())
						+ OLESSRootPackagePart.decodeString(""));
				growfieldTextBuffer.append(Integer.toString(1)
						+ ' ' +""
						+ ' ');
				growfieldTextBuffer.append(getColorsAndColorSpace(font
						.getStrokeColor(), true, true));
			} else {
				growfieldTextBuffer.append(Integer.toString(0)
						+ ' ' +""
						+ ' ');
			}
		} else
			growfieldTextBuffer.append(Integer.toString(3)
					+ ' ' +""
					+ ' ');

		growfieldTextBuffer.append(getColorsAndColorSpace(font.getColor(),
				false, true));
		if (alignment == 2) {

			textX = (left - currentX) + space + negOffsetX;
			textY = (pageHeight - top - font.getSize()) + negOffsetY;
			if (underline) {
				double underlineY = font.getSize() + lineHeight;
				double a = (left - currentX) + space + negOffsetX;
				double b = (pageHeight - top - underlineY) + negOffsetY;
				underlineBuffer.append(OutParameters.decodeString("")
						+ PDFWriter.formatNumber(lineWidth)
						+ OLESSRootPackagePart.decodeString(""));
				underlineBuffer.append(PDFWriter.formatNumber(a) + ' '
						+ PDFWriter.formatNumber(b)
						+ OutParameters.decodeString(""));
				underlineBuffer.append(PDFWriter.formatNumber(((left - currentX)
						+ width + space + negOffsetX ))
						+ ' '
						+ PDFWriter.formatNumber((pageHeight - top
								- underlineY + negOffsetY))
						+ OLESSRootPackagePart.decodeString("")
						+ getColorsAndColorSpace(font.getColor(), true, true)
						+ OutParameters.decodeString(""));
				underlineBuffer.append(OLESSRootPackagePart.decodeString(""));
			}
		} else if (alignment == 4) {
			textX = (left - currentX) + space + avialableWidth / 2 + negOffsetX;
			textY = (pageHeight - top - font.getSize()) + negOffsetY;
			if (underline) {
				double underlineY = font.getSize() + lineHeight;
				double a = (left - currentX) + space + avialableWidth / 2 + negOffsetX;
				double b = (pageHeight - top - underlineY) + negOffsetY;

				underlineBuffer.append(OutParameters.decodeString("")
						+ PDFWriter.formatNumber(lineWidth)
						+ OLESSRootPackagePart.decodeString(""));
				underlineBuffer.append(PDFWriter.formatNumber(a) + ' '
						+ PDFWriter.formatNumber(b)
						+ OutParameters.decodeString(""));
				underlineBuffer.append(PDFWriter.formatNumber((left - currentX
						+ width + space + avialableWidth / 2 + negOffsetX))
						+ ' '
						+ PDFWriter.formatNumber(pageHeight - top - underlineY
								+ negOffsetY)
						+ OLESSRootPackagePart.decodeString("")
						+ getColorsAndColorSpace(font.getColor(), true, true)
						+ OutParameters.decodeString(""));
				underlineBuffer.append(OLESSRootPackagePart.decodeString(""));
			}
		} else if (alignment == 8) {

			if (countWords((String) lines.get(0)) > 1) {
				_x = (space - avialableWidth)
						/ (countWords((String) lines.get(0)) - 1);
				growfieldTextBuffer.append(PDFWriter.formatNumber(_x)
						+ ' ' +""
						+ ' ');

			} else {
				_x = space - avialableWidth;

				growfieldTextBuffer.append(PDFWriter.formatNumber(_x)
						+ ' ' +""
						+ ' ');

			}
			textX = left + avialableWidth - currentX + negOffsetX;
			textY = (pageHeight - top - font.getSize()) + negOffsetY;
			if (underline) {
				double underlineY = font.getSize() + lineHeight;
				double a = left + avialableWidth - (float) currentX + negOffsetX;
				double b = (pageHeight - top - underlineY) + negOffsetY;
				underlineBuffer.append(OutParameters.decodeString("")
						+ PDFWriter.formatNumber(lineWidth)
						+ OLESSRootPackagePart.decodeString(""));
				underlineBuffer.append(PDFWriter.formatNumber(a) + ' '
						+ PDFWriter.formatNumber(b)
						+ OutParameters.decodeString(""));
				underlineBuffer.append(PDFWriter.formatNumber(((left - currentX
						+ width + space + negOffsetX)))
						+ ' '
						+ PDFWriter.formatNumber(pageHeight - top - underlineY
								+ negOffsetY)
						+ OLESSRootPackagePart.decodeString("")
						+ getColorsAndColorSpace(font.getColor(), true, true)
						+ OutParameters.decodeString(""));
				underlineBuffer.append(OLESSRootPackagePart.decodeString(""));
			}
		} else {
			textX = left + avialableWidth - currentX + negOffsetX;
			textY = (pageHeight - top - font.getSize()) + negOffsetY;
			if (underline) {
				double underlineY = font.getSize() + lineHeight;
				double a = left + avialableWidth - currentX + negOffsetX;
				double b = (pageHeight - top - underlineY) + negOffsetY;
				underlineBuffer.append(OutParameters.decodeString("")
						+ PDFWriter.formatNumber(lineWidth)
						+ OLESSRootPackagePart.decodeString(""));
				underlineBuffer.append(PDFWriter.formatNumber(a) + ' '
						+ PDFWriter.formatNumber(b)
						+ OutParameters.decodeString(""));
				underlineBuffer.append(PDFWriter.formatNumber((((left + avialableWidth - currentX)
						+ width + negOffsetX )))
						+ ' '
						+ PDFWriter.formatNumber((pageHeight - top
								- underlineY + negOffsetY))
						+ OLESSRootPackagePart.decodeString("")
						+ getColorsAndColorSpace(font.getColor(), true, true)
						+ OutParameters.decodeString(""));
				underlineBuffer.append(OLESSRootPackagePart.decodeString(""));
			}
		}
		if (format.getRotation() != 0.0) {
			format.setRotation(format.getRotation() % 360.0d);
			double r = format.getRotation();

			if (r < 0)
				format.setRotation(r + 360);
			if (r != 0) {

				double temporary = (-r / 180.0d) * Math.PI;

				float cosTheta = (float) Math.cos(temporary);

				float sinTheta = (float) Math.sin(temporary);

				int viMode = format.getRotationAnchor();
				double typesize = left + negOffsetX;
				double stylename = pageHeight - top + negOffsetY;
				PDFPoint ppoint = computeAnchorPoint(typesize, stylename, rect,
						viMode);
				typesize = ppoint.getX();
				stylename = ppoint.getY();

				// translation that keeps the aligned point fixed under rotation
				double rotX = typesize
						+ ((-typesize * cosTheta) + (stylename * (-sinTheta)));

				double rotY = stylename
						+ ((-typesize * (-sinTheta)) - (stylename * cosTheta));

				rotationBuffer = new StringBuffer();
				rotationBuffer.append(PDFWriter.formatNumber(cosTheta) + ' '
						+ PDFWriter.formatNumber(-sinTheta) + ' '
						+ PDFWriter.formatNumber(sinTheta) + ' '
						+ PDFWriter.formatNumber(cosTheta) + ' '
						+ PDFWriter.formatNumber(rotX) + ' '
						+ PDFWriter.formatNumber(rotY) + ' ');

				growfieldTextBuffer.append(rotationBuffer
						+ "" + ' ');
				format.setRotation(0.0);
			}
		}
		double lineSpacing = font.getHeight();
		if (format.getLineSpacing() != 0.0) {
			lineSpacing += format.getLineSpacing();
		}
		growfieldTextBuffer.append(PDFWriter.formatNumber(lineSpacing)
				+ ' ' +""
				+ ' ');

		if (format.getWordSpacing() != 0.0) {
			growfieldTextBuffer.append(PDFWriter.formatNumber(format
					.getWordSpacing())
					+ ' ' +""
					+ ' ');

		}
		if (format.getCharSpacing() != 0.0) {
			growfieldTextBuffer.append(PDFWriter.formatNumber(format
					.getCharSpacing())
					+ ' ' +""
					+ ' ');

		}
		if ((format.getHorizontalScaling() >= 0.0)
				&& (((int) format.getHorizontalScaling()) != 100)) {
			growfieldTextBuffer.append(PDFWriter.formatNumber(format
					.getHorizontalScaling())
					+ ' ' +""
					+ ' ');

		}
		textY += ((float) font.getDescent() / font.getUnitsPerEm())
				* font.getSize();

		growfieldTextBuffer.append(PDFWriter.formatNumber(font.getHeight())
				+ ' ' +""
				+ ' ');

		growfieldTextBuffer.append(PDFWriter.formatNumber(textX) + ' '
				+ PDFWriter.formatNumber(textY) + ' ' +"" + ' ');

		if (applyScale) {
			growfieldTextBuffer.append(PDFWriter
					.formatNumber(ratio)
					+ ' ' +""
					+ ' ');

		}
		if (font.getEncoding() == 0x00000001) {
			if (_x == 0.0) {
				growfieldTextBuffer
						.append(PDFString.toHexString(new String(font
								.updateGlyphList((String) lines.get(0)),
								OutParameters.decodeString("")))
								+ ' ' +""
								+ ' ');

			} else {
				double tempSpace = 0.0;
				if (_x > 0)
					tempSpace = -((_x * 1000) / font.getSize());
				else
					tempSpace = Math.abs((_x * 1000) / font.getSize());
				String tempWord = (String) lines.get(0);
				boolean append = (tempWord != null)
						&& (tempWord.indexOf(32) != -1);

				if (append == false) {
					growfieldTextBuffer
							.append(PDFString.toHexString(new String(font
									.updateGlyphList((String) lines.get(0)),
									OLESSRootPackagePart.decodeString("")))
									+ ' ' + "" + ' ');
				} else {
					String[] words = tempWord.split(OutParameters
							.decodeString(""));

					growfieldTextBuffer.append("");
					for (int i = 0; i < words.length; i++) {
						tempWord = words[i]
								+ (i + 1 < words.length ? OLESSRootPackagePart
										.decodeString("") : "");
						growfieldTextBuffer.append(PDFString
								.toHexString(new String(font
										.updateGlyphList(tempWord),
										OutParameters.decodeString(""))));
						if (i + 1 < words.length)
							growfieldTextBuffer.append(PDFWriter
									.formatNumber(tempSpace)
									+ ' ');
					}
					growfieldTextBuffer
							.append(OLESSRootPackagePart.decodeString(""));
				}
			}
		} else {

			growfieldTextBuffer
					.append(PDFString.toLiteral(PDFString
							.escape(new String(font
									.updateGlyphList((String) lines.get(0)),
									OutParameters.decodeString(""))))
							+ ' ' +""
							+ ' ');
		}
		isLastItemShape = false;
		if ((alignment != 2)
				&& (alignment != 4))
			currentX = left + avialableWidth;
		else
			currentX = left + avialableWidth + space;
		currentY = top;
		if (format.isWrap()) {
			int iLimit = lines.size();
			for (int i = 1; i < iLimit; i++) {
				width = font.getWidth((String) lines.get(i),
						MeasurementUnit.POINTS, true);

				if ((alignment == 2)
						|| (alignment == 4)
						|| (alignment == 8)) {
					space = CoreUtils.convertToPoints(unit, rect.width)
							- width;
					if (alignment == 4)
						space /= 2;
				}
				if (alignment == 2) {
					growfieldTextBuffer.append(PDFWriter
							.formatNumber(((left - currentX + space + avialableWidth)))
							+ ' '
							+ PDFWriter.formatNumber((currentY - top))
							+ ' ' +""
							+ ' ');
					if (underline == true) {

						double underlineLevel = lineHeight;

						double a = left + space + negOffsetX;
						double b = pageHeight - currentY
								- font.getHeight() * (i + 1)
								- underlineLevel
								+ (font.getHeight() - font.getSize())
								+ negOffsetY;
						underlineBuffer.append(OLESSRootPackagePart
								.decodeString("")
								+ PDFWriter.formatNumber(lineWidth)
								+ OutParameters.decodeString(""));

						underlineBuffer.append(PDFWriter.formatNumber(a) + ' '
								+ PDFWriter.formatNumber(b)
								+ OLESSRootPackagePart.decodeString(""));
						underlineBuffer.append(PDFWriter
								.formatNumber((a + width - negOffsetX))
								+ ' '
								+ PDFWriter.formatNumber(b)
								+ OutParameters.decodeString("")
								+ getColorsAndColorSpace(font.getColor(),
										true, true)
								+ OLESSRootPackagePart.decodeString(""));
						underlineBuffer.append(OutParameters.decodeString(""));
					}
					avialableWidth = 0;
				} else if (alignment == 4) {
					growfieldTextBuffer.append(PDFWriter
							.formatNumber(((left - currentX + space + avialableWidth / 2)))
							+ ' '
							+ PDFWriter.formatNumber((currentY - top))
							+ ' ' +""
							+ ' ');
					if (underline) {
						double underlineLevel = lineHeight;

						double a = left + space + negOffsetX;
						double b = pageHeight - currentY
								- font.getHeight() * (i + 1)
								- underlineLevel
								+ (font.getHeight() - font.getSize())
								+ negOffsetY;
						underlineBuffer.append(OLESSRootPackagePart
								.decodeString("")
								+ PDFWriter.formatNumber(lineWidth)
								+ OutParameters.decodeString(""));

						underlineBuffer.append(PDFWriter.formatNumber(a) + ' '
								+ PDFWriter.formatNumber(b)
								+ OLESSRootPackagePart.decodeString(""));
						underlineBuffer.append(PDFWriter
								.formatNumber((a + width - negOffsetX))
								+ ' '
								+ PDFWriter.formatNumber(b)
								+ OutParameters.decodeString("")
								+ getColorsAndColorSpace(font.getColor(),
										true, true)
								+ OLESSRootPackagePart.decodeString(""));
						underlineBuffer.append(OutParameters.decodeString(""));
						avialableWidth = 0;
					}
				} else if (alignment == 8) {

					if ((i == iLimit - 1)
							&& !format.isJustifyLastLine()) {
						_x = 0.0;

						growfieldTextBuffer
								.append(OLESSRootPackagePart.decodeString(""));
					} else {
						if (countWords((String) lines.get(i)) > 1) {
							_x = space
									/ (countWords((String) lines.get(i)) - 1);
							growfieldTextBuffer.append(PDFWriter
									.formatNumber(_x)
									+ ' ' +""
									+ ' ');

						} else {
							_x = 0.0;

							growfieldTextBuffer
									.append(OutParameters.decodeString(""));
						}
					}

					growfieldTextBuffer.append(PDFWriter
							.formatNumber(((left - currentX)))
							+ ' '
							+ PDFWriter.formatNumber(currentY - top)
							+ ' ' +""
							+ ' ');
					if (underline == true) {

						double underlineLevel = lineHeight;

						double a = currentX - avialableWidth + negOffsetX;
						double b = pageHeight - currentY
								- font.getHeight() * (i + 1)
								- underlineLevel
								+ (font.getHeight() - font.getSize())
								+ negOffsetY;
						underlineBuffer.append(OLESSRootPackagePart
								.decodeString("")
								+ PDFWriter.formatNumber(lineWidth)
								+ OutParameters.decodeString(""));

						underlineBuffer.append(PDFWriter.formatNumber(a) + ' '
								+ PDFWriter.formatNumber(b)
								+ OLESSRootPackagePart.decodeString(""));

						if ((i == iLimit - 1)
								&& !format.isJustifyLastLine()) {
							underlineBuffer.append(PDFWriter
									.formatNumber((a + width - negOffsetX))
									+ ' '
									+ PDFWriter.formatNumber(b)
									+ OutParameters.decodeString("")
									+ getColorsAndColorSpace(
											font.getColor(), true, true)
									+ OLESSRootPackagePart.decodeString(""));
						} else {
							underlineBuffer
									.append(PDFWriter
											.formatNumber((a + CoreUtils
													.convertToPoints(unit,
															rect.width)))
											+ ' '
											+ PDFWriter.formatNumber(b)
											+ OutParameters.decodeString("")
											+ getColorsAndColorSpace(
													font.getColor(), true, true)
											+ OLESSRootPackagePart
													.decodeString(""));
						}
						underlineBuffer.append(OutParameters.decodeString(""));
						avialableWidth = 0;
					}
				} else {
					growfieldTextBuffer.append(PDFWriter
							.formatNumber(((left - currentX)))
							+ ' '
							+ PDFWriter.formatNumber((currentY - top))
							+ ' ' +""
							+ ' ');
					if (underline) {
						double underlineLevel = lineHeight;

						double a = currentX - avialableWidth + negOffsetX;
						double b = pageHeight - currentY
								- font.getHeight() * (i + 1)
								- underlineLevel
								+ (font.getHeight() - font.getSize())
								+ negOffsetY;
						underlineBuffer.append(OLESSRootPackagePart
								.decodeString("")
								+ PDFWriter.formatNumber(lineWidth)
								+ OutParameters.decodeString(""));

						underlineBuffer.append(PDFWriter.formatNumber(a) + ' '
								+ PDFWriter.formatNumber(b)
								+ OLESSRootPackagePart.decodeString(""));
						underlineBuffer.append(PDFWriter
								.formatNumber((a + width - negOffsetX))
								+ ' '
								+ PDFWriter.formatNumber(b)
								+ OutParameters.decodeString("")
								+ getColorsAndColorSpace(font.getColor(),
										true, true)
								+ OLESSRootPackagePart.decodeString(""));
						underlineBuffer.append(OutParameters.decodeString(""));
						avialableWidth = 0;
					}
				}

				if ((i < iLimit))
					growfieldTextBuffer
							.append(OLESSRootPackagePart.decodeString(""));
				if (font.getEncoding() == 0x00000001) {

					if (_x == 0.0) {
						growfieldTextBuffer.append(PDFString
								.toHexString(new String(font
										.updateGlyphList((String) lines.get(i)),
										OutParameters.decodeString(""))));

						growfieldTextBuffer.append(' ' +"" + ' ');
					} else {
						double tempSpace = 0.0;
						if (_x > 0)
							tempSpace = -((_x * 1000) / font.getSize());
						else
							tempSpace = Math.abs((_x * 1000) / font.getSize());
						String tempWord = (String) lines.get(i);
						boolean append = (tempWord != null)
								&& (tempWord.indexOf(32) != -1);

						if (append == false) {
							growfieldTextBuffer
									.append(PDFString.toHexString(new String(
											font.updateGlyphList((String) lines
													.get(i)),
											OLESSRootPackagePart.decodeString("")))
											+ ' ' +"" + ' ');
						} else {
							String[] words = tempWord.split(OutParameters
									.decodeString(""));
							growfieldTextBuffer.append("");
							for (int j = 0; j < words.length; j++) {
								tempWord = words[j]
										+ (j + 1 < words.length ? OLESSRootPackagePart
												.decodeString("") : "");
								growfieldTextBuffer.append(PDFString
										.toHexString(new String(font
												.updateGlyphList(tempWord),
												OutParameters.decodeString(""))));
								if (j + 1 < words.length)
									growfieldTextBuffer.append(PDFWriter
											.formatNumber(tempSpace)
											+ ' ');
							}
							growfieldTextBuffer
									.append(OLESSRootPackagePart.decodeString(""));
						}
					}
				} else {
					growfieldTextBuffer
							.append(PDFString.toLiteral(PDFString
									.escape(new String(font
											.updateGlyphList((String) lines
													.get(i)),
											OutParameters.decodeString("")))
									)
									+ ' ' +"" + ' ');
				}

				if (alignment == 2)
					currentX = left + space;
				else if (alignment == 4)
					currentX = left + space + avialableWidth / 2;
				else
					currentX = left;
				currentY = top;
			}
		}
		if (alignment == 8) {
			_x = 0.0;
			growfieldTextBuffer.append(OLESSRootPackagePart.decodeString(""));
		}
		if (moveCursor == true) {
			int count = lines.size();
			if (alignment != 1) {
				if (format.isWrap() == true) {
					cursorPosY += count * font.getHeight();
					cursorPosX = CoreUtils.convertToPoints(unit, rect.x);
				} else {
					cursorPosY += font.getHeight();
					cursorPosX = CoreUtils.convertToPoints(unit, rect.x);
				}
			} else {
				if (format.isWrap() == true) {
					cursorPosY += (count - 1) * font.getHeight();
					if (count > 1) {
						cursorPosX = font.getWidth((String) lines
								.get(count - 1), MeasurementUnit.POINTS, true);
					} else {
						cursorPosX += font.getWidth((String) lines
								.get(count - 1), MeasurementUnit.POINTS, true);
					}
				} else {
					cursorPosX += font.getWidth((String) lines.get(0),
							MeasurementUnit.POINTS, true);
					if (cursorPosX >= pageWidth) {
						cursorPosX = 0;
						cursorPosY += font.getHeight();
					}
				}
			}
		}
		growfieldTextBuffer.append(OutParameters.decodeString(""));
		if (rotationBuffer != null)
			growfieldTextBuffer.append(rotationBuffer
					+ "" + ' ' + underlineBuffer);
		else
			growfieldTextBuffer.append(underlineBuffer);
		growfieldTextBuffer.append(OLESSRootPackagePart.decodeString(""));
		contentStream.write(growfieldTextBuffer.toString().getBytes());
		_text = _text.substring(1, _text.length() - 1);
		PDFFont pfont = fontDict.getValueAsFont(new PDFName(_text));
		if (pfont == null) {
			final PDFName fontKey = new PDFName(_text);
			final PDFFont f = font;
			fontDict.getMap().put(fontKey, f);
			fontIndRefDict.getMap().put(fontKey, fontKey);
		} else {
			PDFFont f = (PDFFont) fontDict.getMap().get(new PDFName(_text));
			if (font.getEncoding() == f.getEncoding())
				f.updateGlyphList(text);
		}
		if ((embedAllGlyphs) && (font.getType() != 1)) {

			// register every character code from 32 to 255
			char[] arr = new char[224];
			for (int ii = 32, jj = 0; ii < 256; ii++, jj++)
				arr[jj] = (char) ii;
			font.updateGlyphList(new String(arr));
		} else {

			font.updateGlyphList(text);
		}
	}
}
