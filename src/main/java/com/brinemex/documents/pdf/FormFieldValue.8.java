package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.OutParameters;
import com.brinemex.documents.enums.Operation;
import com.brinemex.documents.olessroot.OLESSRootPackagePart;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

class FormFieldValue extends BookmarkNode implements Usable, Cloneable {
    protected PDFByteOutputStream contentStream;
    protected ArrayList contentList;
    protected PDFFont font;
    protected PDFDict fontDict;
    protected PDFDict fontIndRefDict;
    protected PDFDict xObjDict;
    protected PDFDict xObjIndRefDict;
    protected PDFDict actionDict;
    protected List openActionList;
    protected List closeActionList;
    protected PDFPen pen;
    protected PDFBrush brush;
    protected PDFBrush prevBrush;
    int pageIndex;
    static final int ALIGN_DEFAULT = 0;
    static final int DEFAULT_ALIGNMENT2 = 1;
    static final int ALIGN_LEFT = 1;
    static final int ALIGN_CENTER = 2;
    static final int ALIGN_TOP_FLAG = 16;
    protected static final PDFName PAGE;
    protected MeasurementUnit measurementUnit;
    protected double pageHeight;
    protected double pageWidth;
    protected double pageTopMargin;
    protected double pageLeftMargin;
    protected double pageRightMargin;
    protected double pageBottomMargin;
    protected double pageHeaderHeight;
    protected double pageFooterHeight;
    protected double cursorPosX;
    protected double cursorPosY;
    protected double readPageHeight;
    protected double pageCropLeft;
    protected double pageCropBottom;
    protected double pageCropRight;
    protected double pageCropTop;
    protected double cropBoxWidth;
    protected double cropBoxHeight;
    protected double negOffsetX;
    protected double negOffsetY;
    protected int underlayStreamCount;
    private boolean marginsSaved;
    protected boolean isLastItemShape;
    protected boolean moveCursor;
    private boolean hasPendingRotation;
    static Hashtable fontCache2;
    static HashMap fontCache;
    HashMap graphicStateMap;
    private boolean annotsWritten;
    private boolean isDirty;
    protected CellTextOptions tf;
    protected ArrayList textParamList;
    protected ArrayList annotList;
    static final boolean ENABLED = true;
    boolean embedAllGlyphs;
    private double accumulatedWidth;
    private static Object cacheLock;
    
    /**
     * Writes text into the given rectangle with the current font and the
     * default text format. If no font is set, a default font is created first.
     * 
     * @param text The text string
     * @param rect The rectangular box into which the given text has to be fit.
     * 
     * @throws IOException Any low level IO error.
     * @throws InsufficientPermissionsException Insufficient permissions to write contents.
     * @throws PDFException Error while writing the text.
     */
    void writeTextInRect(String text, PDFRect rect) throws IOException,
            PDFException, InsufficientPermissionsException {
        rect = updatePageSettings(rect);                                        
        if (rect == null)
            return;
        if (font == null)       
            font = PDFFont.create("" , 10, 0);

        writeText(text, rect, font, tf, measurementUnit, true);         
    }
    
    /**
     * Draws a rounded rectangle with the current pen and brush.
     * 
     * @param x X-coordinate, of the shape's top left corner.
     * @param y Y-coordinate, of the shape's top left corner.
     * @param width Width of the shape.
     * @param height Height of the shape.
     * @param arcWidth Horizontal radius of the corner arcs.
     * @param arcHeight Vertical radius of the corner arcs.
     * @param stroke <tt>true</tt> if shape has to be stroked.
     * @param fill <tt>true</tt> if shape has to be filled.
     * 
     * @throws IOException Any low level IO error.
     * @throws PDFException Error while drawing the shape.
     * @throws InsufficientPermissionsException Insufficient permissions to 
     * write contents.
     */
    synchronized void drawRoundedRect(double x, double y, double width, double height, 
            double arcWidth, double arcHeight, boolean stroke, boolean fill) throws 
            IOException, PDFException, InsufficientPermissionsException {

        StringBuffer strBuf;

        double xC;
        double yC;

        PDFRect rect = new PDFRect(x, y, width, height);
        rect = updatePageSettings(rect);                                        
        if (rect == null)
            return;

        xC = CoreUtils.convertToPoints(measurementUnit, rect.x) + negOffsetX;
        yC = CoreUtils.convertToPoints(measurementUnit, rect.y + arcHeight);

        strBuf = new StringBuffer();

        appendSeparator(strBuf);
        strBuf.append( setPenBrush(stroke, fill));                              

        if ((prevBrush != brush) && (stroke == true)) {                         
            if (brush.brushPattern != 7)                   
                setPattern();
        }

        if ((stroke == true) && (brush.brushPattern != 7)) {
            strBuf.append( setFillPattern());
            strBuf.append( PDFWriter.formatNumber(xC) + ' ' + 
                    PDFWriter.formatNumber(pageHeight - yC + negOffsetY));
            strBuf.append( OutParameters.decodeString(""));

            strBuf.append( drawInternalLine(x, y + height - arcHeight));
            strBuf.append( drawInternalArc(x, y + height - arcHeight * 2.0, arcWidth * 2.0,
                    arcHeight * 2.0, 180, 90));
            strBuf.append( drawInternalLine(x + width - arcWidth, y + height));
            strBuf.append( drawInternalArc(x + width - arcWidth * 2.0, y + height
                    - arcHeight * 2.0, arcWidth * 2.0, arcHeight * 2.0, 270, 90));
            strBuf.append( drawInternalLine(x + width, y + arcHeight));
            strBuf.append( drawInternalArc(x + width - arcWidth * 2.0, y, arcWidth * 2.0,
                    arcHeight * 2.0, 0, 90));
            strBuf.append( drawInternalLine(x + arcWidth, y));
            strBuf.append( drawInternalArc(x, y, arcWidth * 2.0,
                    arcHeight * 2.0, 90, 90));
            strBuf.append( OLESSRootPackagePart.decodeString(""));

            stroke = false;
        }

        strBuf.append( PDFWriter.formatNumber(xC) + ' ' + 
                PDFWriter.formatNumber(pageHeight - yC + negOffsetY));
        strBuf.append( OutParameters.decodeString(""));

        strBuf.append( drawInternalLine(x, y + height - arcHeight));
        strBuf.append( drawInternalArc(x, y + height - arcHeight * 2.0, arcWidth * 2.0,
                arcHeight * 2.0, 180, 90));
        strBuf.append( drawInternalLine(x + width - arcWidth, y + height));
        strBuf.append( drawInternalArc(x + width - arcWidth * 2.0, y + height
                - arcHeight * 2.0, arcWidth * 2.0, arcHeight * 2.0, 270, 90));
        strBuf.append( drawInternalLine(x + width, y + arcHeight));
        strBuf.append( drawInternalArc(x + width - arcWidth * 2.0, y, arcWidth * 2.0,
                arcHeight * 2.0, 0, 90));
        strBuf.append( drawInternalLine(x + arcWidth, y));
        strBuf.append( drawInternalArc(x, y, arcWidth * 2.0,
                arcHeight * 2.0, 90, 90));

        if ((stroke == true) && (fill == false))
            strBuf.append( OLESSRootPackagePart.decodeString(""));
        else if ((stroke == false) && (fill == true))
            strBuf.append( OutParameters.decodeString(""));
        else if ((stroke == true) && (fill == true))
            strBuf.append( OLESSRootPackagePart.decodeString(""));
        else
            strBuf.append( OutParameters.decodeString(""));

        appendNewline(strBuf);

        if (contentStream == null)
            contentStream = new PDFByteOutputStream();
        contentStream.write(strBuf.toString().getBytes());
    }

    /**
     * Writes the open and close action objects and the action dictionary of this page.
     * @throws IOException Low level IO exception.
     * @throws PDFException Error while writing the objects.
     */
    void writeActions(PDFStdDocument pdfDest) throws IOException, PDFException {

        if (actionDict == null) return;

        if (openActionList != null) {
            int size = openActionList.size();
            for (int i = 0; i < size; i ++) {
                PDFDict actionDict = (PDFDict) openActionList.get(i);
                int objNum = actionDict.getObjectNumber();
                pdfDest.offset[objNum] = pdfDest.bytesWritten;
                pdfDest.bytesWritten += pdfDest.writer.writeIndirectObject(actionDict);
            }
        }
        if (closeActionList != null) {
            int size = closeActionList.size();
            for (int i = 0; i < size; i ++) {
                PDFDict actionDict = (PDFDict) closeActionList.get(i);
                int objNum = actionDict.getObjectNumber();
                pdfDest.offset[objNum] = pdfDest.bytesWritten;
                pdfDest.bytesWritten += pdfDest.writer.writeIndirectObject(actionDict);
            }
        }
        int objNum = actionDict.getObjectNumber();
        pdfDest.offset[objNum] = pdfDest.bytesWritten;
        pdfDest.bytesWritten += pdfDest.writer.writeIndirectObject(actionDict);
    }

    void updateReferences(PDFStdDocument pdfDest) throws IOException, PDFException {
        Iterator iterator;
        PDFObject refObj;

        if (!graphicStateMap.isEmpty()) {
            iterator = graphicStateMap.keySet().iterator();
            while (iterator.hasNext()) {
                refObj = (PDFObject) iterator.next();
                refObj = dict.getValue(refObj);
                if (refObj != null) {
                    pdfDest.updateIndirectRefs(originDoc, refObj, true);
                }
            }
        }
    }
    
    /**
     * Draws an image loaded from the specified file at the specified 
     * location, rotated by the specified angle.
     * 
     * @param fileName Path of the file which has the image to be written.
     * @param point A PDF point describing the X,Y location.
     * @param rotationAngle The angle, in degrees, to rotate the image. 
     * @throws IOException Any low level IO error.
     * @throws InsufficientPermissionsException Insufficient permissions to 
     * write contents.
     * @throws PDFException Thrown when the file name is null or empty.
     */
    void drawImageFromFileAt(String fileName, PDFPoint point, double rotationAngle)
            throws IOException, PDFException, InsufficientPermissionsException {
        PDFRect rect;

        if ((fileName != null) && (!fileName.equals(""))) {
            ImageSource imgSrc = ImageSource.create(fileName);
            imgSrc.setRotation(rotationAngle);
            rect = new PDFRect(point.x, point.y, CoreUtils.convertFromPoints(
                    measurementUnit, imgSrc.width()), CoreUtils.convertFromPoints(
                    measurementUnit, imgSrc.height()));
            rect = updatePageSettings(rect);                                        
            if (rect == null)
                return;

            drawImage(imgSrc, rect, null, measurementUnit);
        } else {
            throw new PDFException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));
        }
    }
    
    /**
     * Gets the height of the page.
     * 
     * @return The height of the page in points.
     */
    double getPageHeight() {
        return pageHeight;
    }
    
    /**
     * Gets the default text format, creating it on first use.
     * 
     * @return The default cell text format.
     */
    synchronized CellTextOptions getTextFormat() {
        if (tf == null)
            tf = new CellTextOptions();

        return tf;
    }
    
    /**
     * Draws an image at the specified location, rotated by the specified angle.
     */
    void drawImageAt(ImageSource image, double leftPosition, double bottomPosition,
            double rotationAngle) throws IOException, PDFException,
            InsufficientPermissionsException {
        PDFRect rect;

        if (image != null) {
            image.store();
            image.setRotation(rotationAngle);
            double width = (image.scaledWidth >= 0)? image.getWidth() : CoreUtils.
                    convertFromPoints(measurementUnit, image.width());
            double height = (image.scaledHeight >= 0)? image.getHeight() : CoreUtils.
                    convertFromPoints(measurementUnit, image.height());
            rect = new PDFRect(leftPosition, bottomPosition, width, height);
            rect = updatePageSettings(rect);                                        
            if (rect == null)
                return;

            drawImage(image, rect, null, measurementUnit);
            image.reStore();
        } else {
            throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));
        }
    }
      
    void setCropBox(double leftPosition, double topPosition,
            double rightPosition, double bottomPosition)
            throws PDFException, InsufficientPermissionsException, IOException {
        List list;

        pageCropLeft = leftPosition;
        pageCropBottom = bottomPosition;
        pageCropRight = rightPosition;
        pageCropTop = topPosition;

        list = getRotatedCropBoxArray();

        dict.getMap().put(new PDFName(""), new PDFArray(list));
        recalculateCropBox();
    }

    private PDFStream createEmptyStream2(PDFStdDocument stdDestDoc) throws PDFException, IOException {
    	String initContents="";
    	byte initBytes[]=initContents.getBytes();
        ByteBuffer buffer = ByteBuffer.wrap(initBytes);
        PDFStream contents=new PDFStream(new PDFDict(new HashMap<>()), buffer);
        contents.setObjectNumber(stdDestDoc.objectRun++);
        return contents;
    }
    
    void writeAlignedText(String text, int alignment)
            throws IOException, PDFException, InsufficientPermissionsException {
        PDFRect rect;

        rect = new PDFRect(0, cursorPosY, CoreUtils.convertFromPoints(
                measurementUnit, pageWidth), CoreUtils.convertFromPoints(
                        measurementUnit, pageHeight - CoreUtils.convertToPoints(measurementUnit, cursorPosY)));

        rect = updatePageSettings(rect);                                        
        if (rect == null)
            return;

        CellTextOptions cellTextOptions = (CellTextOptions) getTextFormat().clone();
        cellTextOptions.setAlignment(alignment);

        cellTextOptions.setFirstLinePosition(CoreUtils.convertFromPoints(measurementUnit, cursorPosX));

        if (font == null)       
            font = PDFFont.create("" , 10, 0);

        moveCursor = true;
        writeText(text, rect, font, cellTextOptions, measurementUnit, true);
        moveCursor = false;
    }

    protected FormFieldValue(double pageWidth, double pageHeight, double pageHeaderHeight,
            double pageFooterHeight, double pageLeftMargin, double pageTopMargin, double pageRightMargin,
            double pageBottomMargin, MeasurementUnit measurementUnit) {
        super();
        marginsSaved = true;                           
        graphicStateMap = new HashMap();
        isDirty = false;
        hasPendingRotation = false;
        annotsWritten = false;                      
        accumulatedWidth = 0;                                  
        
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
        this.measurementUnit = measurementUnit;
        this.pageHeight = CoreUtils.convertToPoints(measurementUnit, pageHeight);
        this.pageWidth = CoreUtils.convertToPoints(measurementUnit, pageWidth);
        readPageHeight = this.pageHeight;
        cropBoxWidth = this.pageWidth;
        cropBoxHeight = this.pageHeight;
        this.pageTopMargin = CoreUtils.convertToPoints(measurementUnit, pageTopMargin);
        this.pageLeftMargin = CoreUtils.convertToPoints(measurementUnit, pageLeftMargin);
        this.pageRightMargin = CoreUtils.convertToPoints(measurementUnit, pageRightMargin);
        this.pageBottomMargin = CoreUtils.convertToPoints(measurementUnit, pageBottomMargin);
        this.pageHeaderHeight = CoreUtils.convertToPoints(measurementUnit, pageHeaderHeight);
        this.pageFooterHeight = CoreUtils.convertToPoints(measurementUnit, pageFooterHeight);

        List list = new ArrayList();
        list.add(new PDFInteger(0));
        list.add(new PDFInteger(0));
        list.add(new PDFFloat((float) this.pageWidth));
        list.add(new PDFFloat((float) this.pageHeight));
        dict.getMap().put(new PDFName(""), new PDFArray(list));

        pageIndex = 1;

        try {
            font = PDFFont.create("" , 10, 0);
        } catch (Exception e) {
            font = null;
        }
    }        
    
    synchronized void drawAlignedImage(ImageSource imgSrc, int align, 
            boolean underlay, boolean autoFit, boolean keepAspectRatio) throws 
            IOException, PDFException, InsufficientPermissionsException {

        if (imgSrc == null)
            return;

        if (underlay)
            underlayStreamCount ++;

        double width, height;
        // Space available to the image: the width between the margins and the footer height
        double availWidth = pageWidth - pageLeftMargin - pageRightMargin - pageCropLeft
                - pageCropRight;
        double availHeight = pageFooterHeight;
        double imgWidth = (imgSrc.scaledWidth <= 0)? imgSrc.width : CoreUtils .
                convertToPoints(measurementUnit, imgSrc.scaledWidth);
        double imgHeight = (imgSrc.scaledHeight <= 0)? imgSrc.height : CoreUtils .
                convertToPoints(measurementUnit, imgSrc.scaledHeight);
        double orgImgWidth = imgSrc.width;
        double orgImgHeight = imgSrc.height;
        double orgImgScaledWidth = imgSrc.scaledWidth;
        double orgImgScaledHeight = imgSrc.scaledHeight;

        imgSrc.scaledWidth = (float) Math.min(imgWidth, availWidth);
        imgWidth = imgSrc.getWidth();
        imgSrc.scaledHeight = (float) Math.min(imgHeight, availHeight);
        imgHeight = imgSrc.getHeight();

        double x1 = 0;
        double y1 = 0;

        int alignH = align & 0x0F;
        int alignV = align & 0xF0;

        switch (alignH) {   
        case ALIGN_LEFT:
            x1 = pageLeftMargin + pageCropLeft;
            break;
        case ALIGN_CENTER:
            x1 = ((availWidth - imgWidth) / 2) + pageCropLeft + pageLeftMargin;
            break;
        case 4:
            x1 = pageWidth - pageRightMargin - pageCropRight - imgWidth;
            break;
        default:
            throw new PDFException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));
        }

        switch (alignV) {   
        case ALIGN_TOP_FLAG:
            y1 = pageHeight - pageCropBottom - pageBottomMargin - 
                    pageFooterHeight;                                           
            break;                                                                      
        case 32:
            y1 = pageHeight - pageCropBottom - pageBottomMargin - 
                    ((pageFooterHeight + imgHeight) / 2);
            break;       
        case 64:
            y1 = pageHeight - pageCropBottom - pageBottomMargin - 
                    imgHeight;
            break;                                                                                        
        default:
            throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));
        }

        PDFByteOutputStream savedContentStream = contentStream;
        contentStream = null;

        PDFRect clipRect = null;

        if (autoFit == true) {
            if (keepAspectRatio == true) {
                imgWidth = imgSrc.scaledWidth;
                imgHeight = imgSrc.scaledHeight;
            } else {
                width = availWidth / imgSrc.width;
                height = availHeight / imgSrc.height;
                if (width < height) {
                    height = width;
                } else {
                    width = height;
                }

                imgWidth = imgSrc.width * width;
                imgHeight = imgSrc.height * height;

                switch (alignH) {   
                case ALIGN_LEFT:
                    x1 = pageLeftMargin + pageCropLeft;
                    break;
                case ALIGN_CENTER:
                    x1 = ((availWidth - imgWidth) / 2) + pageCropLeft + pageLeftMargin;
                    break;
                case 4:
                    x1 = pageWidth - pageRightMargin - pageCropRight - imgWidth;
                    break;
                default:
                    throw new PDFException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));
                }

                switch (alignV) {   
                case ALIGN_TOP_FLAG:
                    y1 = pageHeight - pageCropBottom - pageBottomMargin - 
                            pageFooterHeight;                                           
                    break;                                                                      
                case 32:
                    y1 = pageHeight - pageCropBottom - pageBottomMargin - 
                            ((pageFooterHeight + imgHeight) / 2);
                    break;       
                case 64:
                    y1 = pageHeight - pageCropBottom - pageBottomMargin - 
                            imgHeight;
                    break;                                                                                        
                default:
                    throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));
                }
            }
        } else {
            imgWidth = imgSrc.width;
            imgHeight = imgSrc.height;
            clipRect =  new PDFRect(x1, y1, imgSrc.scaledWidth, imgSrc.scaledHeight);    
        }

        drawImage(imgSrc, new PDFRect(x1, y1, imgWidth, imgHeight),
                clipRect, MeasurementUnit.POINTS);

        if (contentList == null)
            contentList = new ArrayList();

        ByteBuffer slice = ((ByteBuffer) ByteBuffer.wrap(contentStream.getBuffer())
        .limit(contentStream.size()))
        .slice();

        contentList.add(underlay? 0:contentList.size(),
                new PDFStream(new PDFDict(new HashMap()),
                        slice));                                               

        contentStream = savedContentStream;

        imgSrc.width = (float) orgImgWidth;
        imgSrc.height = (float) orgImgHeight;
        imgSrc.scaledHeight = (float) orgImgScaledHeight;
        imgSrc.scaledWidth = (float) orgImgScaledWidth;
    }
    
    /**
     * Gets the height of the page footer.
     * 
     * @return The footer height in points.
     */
    double getPageFooterHeight() {
        return pageFooterHeight;
    }
    /**
     * Instead of writing the specified string immediately on to the page,
     * queues it, together with copies of the current pen and brush, for
     * later drawing. Null or empty text is ignored.
     * 
     * @param text The text string to be written to the page.
     * @param textFormat {@link PDFFont} with which text is written; if this is <tt>null</tt>, a default font is used. 
     * @param alignment Vertical and horizontal alignment for the text.
     * @param updateCursor Flag stored with the queued parameters.
     * @param width Width stored with the queued parameters.
     * @param useRotation If <tt>true</tt>, the text is counted as an underlay stream.
     * 
     * @throws IOException Any low level IO error.
     * @throws InsufficientPermissionsException Insufficient permissions to write contents.
     * @throws PDFException If the default font cannot be created.
     * @see PDFFont
     */
    synchronized void queueTextParams(String text, PDFFont textFormat, int alignment,
            boolean updateCursor, double width, boolean useRotation) 
            throws IOException, PDFException, InsufficientPermissionsException {
        PDFPen tempPen = null;
        PDFBrush tempBrush = null;
        int returnCode = 1;
        int paramType = 0;
        PDFRect rect = null;

        if (destineDoc != null) {
            try {
                destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
            } catch (DocumentStudioException e) {
                throw new InsufficientPermissionsException(
                        ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")) + ExceptionMessages.
                        getString(Operation.MODIFY_CONTENTS.toString()), e);
            }
        }

        if ((text == null) || (text.equals("")))
            return;

        if (textFormat == null)
            textFormat = PDFFont.create("", 10, 0);

        if (useRotation)
            underlayStreamCount ++;
        if (pen != null) {
            tempPen = (PDFPen) pen.clone();
        }
        if (brush != null) {
            tempBrush = (PDFBrush) brush.clone();
        }

        Object[] paramAttrs = new Object[] {text, textFormat.clone(), rect,
            new Integer(returnCode), new Integer(paramType), new Integer(alignment),
            new Double(width), new Boolean(updateCursor), new Boolean(useRotation),
            tempPen, tempBrush, new String(OutParameters.decodeString(""))};

        if (textParamList == null)
            textParamList = new ArrayList();        

        textParamList.add(paramAttrs);        
    }

    /**
     * Converts a point from content area coordinates to page coordinates by
     * offsetting it by the left margin, top margin, header, crop box and
     * negative offsets.
     * 
     * @param point The point to be converted, specified in <tt>defaultMeasurementUnit</tt>.
     * @param defaultMeasurementUnit The measurement unit of the point and of the result.
     */
    PDFPoint toPageCoordinates(PDFPoint point, MeasurementUnit defaultMeasurementUnit) {
        // Convert to points
        double x = CoreUtils.convertToPoints(defaultMeasurementUnit, point.x);
        double y = CoreUtils.convertToPoints(defaultMeasurementUnit, point.y);
        // Translate content area to page margins
        x += pageLeftMargin + pageCropLeft + negOffsetX;
        y += pageTopMargin + pageHeaderHeight + pageCropTop + negOffsetY;
        return new PDFPoint(CoreUtils.convertFromPoints(
                defaultMeasurementUnit, x), CoreUtils.convertFromPoints(
                        defaultMeasurementUnit, y));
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


    double getPageCropRight() {
        return pageCropRight;
    }
    
    void drawRotatedImageFromFile(String filePath, double x, double y, 
            double width, double height, double rotation) throws 
            IOException, PDFException, InsufficientPermissionsException {
        if ((filePath != null) && (!filePath.equals(""))) {
            ImageSource imgSrc = ImageSource.create(filePath);
            imgSrc.setRotation(rotation);
            PDFRect rect = new PDFRect(x, y, width, height);
            rect = updatePageSettings(rect);                                        
            if (rect == null)
                return;

            drawImage(imgSrc, rect, null, measurementUnit);
        } else {
            throw new PDFException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));
        }
    }
}
