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
    static final int ALIGN_CENTER = 2;
    static final int ALIGN_RIGHT = 4;
    // Vertical alignment flags (high nibble)
    static final int ALIGN_TOP = 16;
    static final int ALIGN_MIDDLE = 32;
    static final int ALIGN_BOTTOM = 64;
    private PDFStream overlayStream;
    private PDFStream auxiliaryStream;
    protected double pageHeaderHeight;
    protected double pageFooterHeight;
    protected double pageLeftMargin;
    protected double pageRightMargin;
    protected double pageTopMargin;
    protected double pageBottomMargin;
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
    protected double pageCropLeft;
    protected double pageCropBottom;
    protected double pageCropRight;
    protected double pageCropTop;
    protected PDFByteOutputStream pageRotationStartStream;
    protected PDFByteOutputStream pageRotationEndStream;
    protected PDFByteOutputStream contentStream;
    protected PDFFont font;
    protected TextFormat tf;
    protected PDFPen pen;
    protected PDFPen prevPen;
    protected PDFBrush brush;
    protected PDFBrush prevBrush;
    protected double cursorPosX;
    protected double cursorPosY;
    protected boolean isPageRead;
    protected ArrayList rContentList;
    protected int underlayStreamCount;
    protected double currentX;
    protected double currentY;
    protected ArrayList fieldsAnnot;
    protected boolean isLastItemShape;
    protected int colorspace = 0;
    private double carriedWidth;
    private boolean closeActionsAdded;
    protected double readPageHeight;
    protected boolean moveCursor;
    PDFArray mediaBox;
    PDFArray cropBox;
    boolean embedAllGlyphs;
    private boolean wrapEnabled;
    private boolean clipEnabled;
    private boolean autoEnabled = true;
    int mode;
    HashMap localMap;
    protected ArrayList contentList;
    protected ContentParserHelper cph;
    protected PDFDict xObjIndRefDict;
    protected HashMap transparentObjs;
    protected PDFDict fontIndRefDict;
    protected PDFDict xObjDict;
    protected HashMap rResourcesForRedaction;
    protected double negOffsetY;
    protected double negOffsetX;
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
                destineDoc.performOperation(Operation.MODIFY_CONTENTS);
            }
            catch (DocumentStudioException ex) {
                throw new InsufficientPermissionsException(ExceptionMessages.getString(FileInfo.unscramble("")) + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), ex);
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
                throw new PDFException(ExceptionMessages.getString(OCRSettings.decryptString("")));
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
    private boolean writeWrappedText(final String str, final PDFRect rect, PDFFont font, TextFormat format, final MeasurementUnit measurementUnit) throws IOException, PDFException, InsufficientPermissionsException {
        boolean deferred = false;
        boolean handled = false;
        if (TextAnalyzer.hasMultipleSegments(str)) {
            handled = true;
            double lineWidth = 0.0;
            PDFRect pdfRect = (PDFRect)rect.clone();
            format = (TextFormat)format.clone();
            final ArrayList segments = TextAnalyzer.splitSegments(str);
            double firstLinePosition = format.getFirstLinePosition();
            int plainCount = 0;
            final PDFPen pen = this.pen;
            final PDFBrush brush = this.brush;
            for (int i = 0; i < segments.size(); ++i) {
                if (TextAnalyzer.needsDeferredLayout(String.valueOf(((Object[])segments.get(i))[0]))) {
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
                format = (TextFormat)format.clone();
                format.setFirstLinePosition(firstLinePosition);
                this.pen = pen;
                this.brush = brush;
            }
        }
        else {
            if (!this.clipEnabled && TextAnalyzer.needsDeferredLayout(str)) {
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
                TextFormat formatCopy = null;
                if (format != null) {
                    formatCopy = (TextFormat)format.clone();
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
        TextFormat textFormat = (TextFormat)this.getTextFormat().clone();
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
        this.drawShapeAtPoint(pdfPoint, radius, radius, fill, stroke);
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
                    throw new PDFException(ExceptionMessages.getString(FileInfo.unscramble("")));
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
                    throw new PDFException(ExceptionMessages.getString(OCRSettings.decryptString("")));
                }
            }
            final double left = CoreUtils.convertFromPoints(this.measurementUnit, x);
            final double top = CoreUtils.convertFromPoints(this.measurementUnit, y);
            // Draw into a fresh stream, then store it as its own content stream
            final PDFByteOutputStream contentStream = this.contentStream;
            this.contentStream = null;
            pdfImage.setRotation(rotation);
            this.drawImage(pdfImage, new PDFRect(left, top, (pdfImage.scaledWidth <= 0.0f) ? CoreUtils.convertFromPoints(this.measurementUnit, pdfImage.width) : pdfImage.scaledWidth, (pdfImage.scaledHeight <= 0.0f) ? CoreUtils.convertFromPoints(this.measurementUnit, pdfImage.height) : pdfImage.scaledHeight), null, this.measurementUnit);
            if (this.contentList == null) {
                this.contentList = new ArrayList();
            }
            ByteBuffer byteBuffer = ByteBuffer.wrap(this.contentStream.getBuffer());
            byteBuffer = ((ByteBuffer)byteBuffer.limit(this.contentStream.size())).slice();
            this.contentList.add(underlay ? 0 : this.contentList.size(), new PDFStream(new PDFDict(new HashMap()), byteBuffer));
            this.contentStream = contentStream;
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
        final TextFormat textFormat = (TextFormat)this.getTextFormat().clone();
        textFormat.setFirstLinePosition(x);
        this.writeText(text, pdfRect, pdfFont, textFormat, this.measurementUnit, true);
    }
    
    void drawImageInRect(PDFImage image, PDFRect rect) throws IOException, PDFException, InsufficientPermissionsException {
        if (image == null) {
            throw new PDFException(ExceptionMessages.getString(FileInfo.unscramble("")));
        }
        if (rect == null) {
            throw new PDFException(ExceptionMessages.getString(OCRSettings.decryptString("")));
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
            throw new PDFException(ExceptionMessages.getString(FileInfo.unscramble("")));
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
}
