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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class FormFieldValue extends BookmarkNode implements Usable, Cloneable {
    
    static final int DEFAULT_ALIGNMENT = 4;
    
    protected double pageWidth;
    protected double pageHeight;
    
    protected MeasurementUnit measurementUnit;
    
    protected PDFByteOutputStream contentStream;
    
    protected PDFBrush brush;
    
    protected PDFPen pen;
    
    protected PDFFont font;
    
    boolean embedAllGlyphs;
    
    protected PDFDict fontDict;
    
    protected PDFDict fontIndRefDict;
    
    protected PDFDict xObjDict;
    
    protected PDFDict xObjIndRefDict;
    
    protected double negOffsetX, negOffsetY;
    
    protected int rotation;
    
    protected double pageBottomMargin;
    
    protected HashMap rResources;

    static HashMap fontCache;
    
    static final boolean ENABLED = true;
    
    static final int ALIGN_CENTER = 2;
    
    private double accumulatedWidth;
    private boolean annotsWritten;
    
    static final int ALIGN_TOP_FLAG = 16;
    
    protected ArrayList writeTextParamList;
    
    PDFArray annotArray;
    
    private boolean isDirty;
    
    private boolean writingDeferredText;
    
    private boolean writeWrapped(String boundText, PDFRect boundRect, PDFFont tempFectory, CellTextOptions textOptions, 
            MeasurementUnit measurementUnit) throws IOException, PDFException, InsufficientPermissionsException {
        // process only if the text contains any placeholder segments
        if (PathPlaceholderResolver.hasPlaceholders(boundText)) {
            double accumulatedWidthInPoints = 0;
            PDFRect boundRect1 = (PDFRect)boundRect.clone();
            CellTextOptions tempCOps = (CellTextOptions)textOptions.clone();
            ArrayList arr =  PathPlaceholderResolver.splitSegments(boundText);
            double startPoint = textOptions.getFirstLinePosition();
            int skipTextCount = 0;
            PDFPen tempPen = pen;
            PDFBrush tempBrush = brush;
            for (int i = 0; i < arr.size(); i++) {
                Object[] objArr1 = (Object[]) arr.get(i);
                boolean skip = PathPlaceholderResolver.isPlaceholder(String.valueOf(objArr1[0]));
                if (!skip) {
                    skipTextCount++;
                    continue;
                }
                if (writeTextParamList == null) {
                    writeTextParamList = new ArrayList(); 
                }
                PDFPen penCopy = null;
                if (pen != null) {
                    penCopy = (PDFPen)pen.clone();    
                }
                PDFBrush brushCopy = null;
                if (brush != null) {
                    brushCopy = (PDFBrush)brush.clone();    
                }
                writeTextParamList.add(new Object[] { boundText, boundRect.clone(), 
                        tempFectory.clone(), textOptions.clone(), measurementUnit, penCopy, brushCopy });
                break;
            }
            if (skipTextCount != arr.size()) {
                return true;
            }    
            for (int i = 0; i < arr.size(); i++) {
                Object[] objArr = (Object[]) arr.get(i);
                String text = (String)objArr[0];
                PDFFont tmpFont;
                
                if (objArr[1] == null) {
                    tmpFont = (PDFFont)tempFectory.clone();
                } else {
                    tmpFont = (PDFFont) objArr[1];
                }
                isDirty = true;
                writeText(text, boundRect1, tmpFont, tempCOps, measurementUnit, false);
                if (annotsWritten) {
                    accumulatedWidthInPoints = accumulatedWidth + tmpFont.getWidth(text, MeasurementUnit.POINTS, false);
                } else {
                    accumulatedWidthInPoints = accumulatedWidth + tmpFont.getWidth(text, MeasurementUnit.POINTS, false)  + startPoint;
                }
                annotsWritten = false;
                accumulatedWidth = 0;
                int rows = ((int)(accumulatedWidthInPoints / CoreUtils.convertToPoints(measurementUnit, boundRect1.width())));
                startPoint = accumulatedWidthInPoints % CoreUtils.convertToPoints(measurementUnit, boundRect1.width());
                boundRect1.y += rows * tmpFont.getSize();
                boundRect1.height -= rows * tmpFont.getSize();
                tempCOps = (CellTextOptions)tempCOps.clone();
                tempCOps.setFirstLinePosition(startPoint);
                pen = tempPen;
                brush = tempBrush;
            }
            return true;
        }
        if (!writingDeferredText && PathPlaceholderResolver.isPlaceholder(boundText)) { 
            if (writeTextParamList == null) {
                writeTextParamList = new ArrayList(); 
            }
            PDFPen penCopy = null;
            if (pen != null) {
                penCopy = (PDFPen)pen.clone();    
            }
            PDFBrush brushCopy = null;
            if (brush != null) {
                brushCopy = (PDFBrush)brush.clone();    
            }
            CellTextOptions textOptionsCopy = null;
            if (textOptions != null) {
                textOptionsCopy = (CellTextOptions)textOptions.clone();
            }
            writeTextParamList.add(new Object[] { boundText, boundRect.clone(), (PDFFont)tempFectory.clone(), textOptionsCopy, 
                    measurementUnit, penCopy, brushCopy });
            return true;
        }
        return false;        
    }

    void drawCircle(double centerX, double centerY, double radius) throws IOException, PDFException, InsufficientPermissionsException{
            drawRectangle(centerX, centerY, radius, radius, false, true);
    }
    
    void drawTextInRect(String text, PDFFont textFont, PDFRect boundRect, double startPoint, double lineHeight) throws IOException, PDFException, InsufficientPermissionsException  {
        boundRect = updatePageSettings(boundRect);
        if (boundRect == null) {
        	return;
        }
        CellTextOptions textOptions = (CellTextOptions)getTextFormat().clone();
        textOptions.setSpacing(lineHeight);
        textOptions.setFirstLinePosition(startPoint);
        writeText(text, boundRect, textFont, textOptions, measurementUnit, true);
    }
    
    void drawTextAligned(String text, PDFFont textFont, PDFRect boundRect, int alignmentStyle) throws IOException, PDFException, InsufficientPermissionsException {
        boundRect = updatePageSettings(boundRect);
        if (boundRect == null) {
            return;
        }
        CellTextOptions textOptions = (CellTextOptions)getTextFormat().clone();
        textOptions.setAlignment(alignmentStyle);
        writeText(text, boundRect, textFont, textOptions, measurementUnit, true);
    }
    
    void drawTextAtPoint(String text, PDFFont textFont, int alignmentStyle, PDFPoint startPoint, boolean wrapText) throws IOException, PDFException, InsufficientPermissionsException  {
        PDFRect maxRect = new PDFRect( 0, startPoint.y, CoreUtils.convertFromPoints(measurementUnit, pageWidth), CoreUtils.convertFromPoints(measurementUnit, pageHeight - (CoreUtils.convertToPoints(measurementUnit, startPoint.y))));
        maxRect = updatePageSettings(maxRect);
        if (maxRect == null) {
            return;
        }
        CellTextOptions textOptions = (CellTextOptions)getTextFormat().clone();
        textOptions.setWrap(wrapText);
        textOptions.setFirstLinePosition(startPoint.x);
        textOptions.setAlignment(alignmentStyle);
        writeText(text, maxRect, textFont, textOptions, measurementUnit, true);
    }
    
    void drawImageAtPoint(String imagePath, PDFPoint point) throws IOException, PDFException, InsufficientPermissionsException  {
        if (imagePath == null || imagePath.equals("")) {
            throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));
        }
        PDFImage image = PDFImage.create(imagePath);
        PDFRect imageBoundRect = new PDFRect(point.x, point.y, CoreUtils.convertFromPoints(measurementUnit, image.width()), CoreUtils.convertFromPoints(measurementUnit, image.height()));

        imageBoundRect = updatePageSettings(imageBoundRect);
        if (imageBoundRect == null) {
            return;
        }
        drawImage(image, imageBoundRect, null, measurementUnit);
    }
    
    void drawFormattedText(String text, PDFRect boundRect, int alignmentStyle, double startPoint, double lineHeight) throws IOException, PDFException, InsufficientPermissionsException {
        boundRect = updatePageSettings(boundRect);
        if (boundRect == null) {
            return;
        }
        PDFFont textFont = font;
        
        if (textFont == null) {
            font = PDFFont.create("Arial", 10, 0);
            textFont = font;
        }
        
        CellTextOptions textOptions = (CellTextOptions)getTextFormat().clone();
        textOptions.setSpacing(lineHeight);
        textOptions.setFirstLinePosition(startPoint);
        textOptions.setAlignment(alignmentStyle);
        
        writeText(text, boundRect, textFont, textOptions, measurementUnit, true);
    }
    
    double getPageBottomMargin() {
        return pageBottomMargin;
    }
    
    void drawArc(double x, double y, double width, double height, double angle1, double angle2, boolean draw, boolean fill) throws IOException, PDFException, InsufficientPermissionsException  {
        if (destineDoc != null) {
            try {
                destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
            } 
            catch(DocumentStudioException e) {
                throw new InsufficientPermissionsException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")) +
                        ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
            }
        }
        PDFRect rect = new PDFRect(x, y, width, height);
        rect = updatePageSettings(rect);
        if (rect == null) {
        	return;
        }
        x = rect.x;
        y = rect.y;
        width = rect.width;
        height = rect.height;
        StringBuffer sbuf1 = new StringBuffer();
        double x3, x2, x1;
        double y3, y2, y1;
        double st_angle;
        double radius_x, radius_y;
        double principleAngle = 90.0;
        x1 = x + width / 2;
        y1 = y + height / 2;
        radius_x = width / 2;
        radius_y = height / 2;
        appendSeparator(sbuf1);
        sbuf1.append(setPenBrush(draw, fill));
        double startAngle = angle1 + 180.0;
        startAngle = -startAngle;
        angle1 = -angle1;
        //explicitly calculating the arc's starting point
        x2 = x1 - radius_x * Math.cos((360.0 - startAngle) * (Math.PI / 180.0));
        y2 = y1 - radius_y * Math.sin((360.0 - startAngle) * (Math.PI / 180.0));
        x2 = CoreUtils.convertToPoints(measurementUnit, x2) + negOffsetX;//expects points
        y2 = CoreUtils.convertToPoints(measurementUnit, CoreUtils.convertFromPoints(measurementUnit, pageHeight) - y2) + negOffsetY;//expects points
        sbuf1.append(' ' + PDFWriter.formatNumber(x2) + ' ' + PDFWriter.formatNumber(y2));
        sbuf1.append(OutParameters.decodeString(""));
        
//      handling oversize angle to Bezier
        st_angle = angle1;
        while (angle2 > 90.0) {
            sbuf1.append(drawShortArc(CoreUtils.convertToPoints(measurementUnit, x) + negOffsetX, CoreUtils.convertToPoints(measurementUnit, CoreUtils.convertFromPoints(measurementUnit, pageHeight) - y) + negOffsetY, CoreUtils.convertToPoints(measurementUnit, width), CoreUtils.convertToPoints(measurementUnit, height), st_angle, st_angle - principleAngle));
            angle2 -= principleAngle;
            st_angle -= principleAngle;
        }// while (angle2 > 90.0)

//      handling rest of arc's angle to Bezier
        if (angle2 != 0.0) {
            sbuf1.append(drawShortArc(CoreUtils.convertToPoints(measurementUnit, x) + negOffsetX, CoreUtils.convertToPoints(measurementUnit, CoreUtils.convertFromPoints(measurementUnit, pageHeight) - y) + negOffsetY, CoreUtils.convertToPoints(measurementUnit, width), CoreUtils.convertToPoints(measurementUnit, height), st_angle, st_angle - angle2));
        }// if(angle2!=0.0)

//      the center of the arc's ellipse
        x3 = CoreUtils.convertToPoints(measurementUnit, (x + width / 2)) + negOffsetX;//expects points
        y3 = CoreUtils.convertToPoints(measurementUnit, CoreUtils.convertFromPoints(measurementUnit, pageHeight) - (y + height / 2)) + negOffsetY;//expects points
        
        sbuf1.append(' ' + PDFWriter.formatNumber(x3));
        sbuf1.append(' ' + PDFWriter.formatNumber(y3));
        sbuf1.append(OLESSRootPackagePart.decodeString(""));
        
//      finishing the path according to the draw and fill flags
        if (draw && !fill) {
            sbuf1.append(OutParameters.decodeString(""));
        } else if (!draw && fill){
            sbuf1.append(OLESSRootPackagePart.decodeString(""));
        } else if (draw && fill){
            sbuf1.append(OutParameters.decodeString(""));
        }
        sbuf1.append(' ');
        appendNewline(sbuf1);
        if (contentStream == null) {
            contentStream = new PDFByteOutputStream();
        }
        contentStream.write(sbuf1.toString().getBytes());
    }
    
    void drawTextAtPointWrapped(String text, PDFFont textFont, PDFPoint startPoint, boolean wrapText) throws IOException, PDFException, InsufficientPermissionsException {
        PDFRect boundRect = new PDFRect( 0, startPoint.y, CoreUtils.convertFromPoints(measurementUnit, pageWidth), CoreUtils.convertFromPoints(measurementUnit, pageHeight - (CoreUtils.convertToPoints(measurementUnit, startPoint.y))));
        boundRect = updatePageSettings(boundRect);
        if (boundRect == null) {
            return;
        }
        CellTextOptions textOptions = (CellTextOptions)getTextFormat().clone();
        textOptions.setWrap(wrapText);
        textOptions.setFirstLinePosition(startPoint.x);
        writeText(text, boundRect, textFont, textOptions, measurementUnit, true);
    }
    
    void setMediaBox(double startX, double startY, double endX, 
            double endY, MeasurementUnit measurementUnit) throws PDFException, InsufficientPermissionsException, IOException   {
        if (destineDoc != null) {
            try {
                destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
            } 
            catch(DocumentStudioException e) {
                throw new InsufficientPermissionsException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")) +
                        ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
            }
        }
        startX = CoreUtils.convertToPoints(measurementUnit, startX);
        startY = CoreUtils.convertToPoints(measurementUnit, startY);
        endX = CoreUtils.convertToPoints(measurementUnit, endX);
        endY = CoreUtils.convertToPoints(measurementUnit, endY);
        List mediaBoxList = new ArrayList();
        mediaBoxList.add(new PDFFloat(startX));
        mediaBoxList.add(new PDFFloat(startY));
        if (rotation != 0 && rotation % 180 !=0) {
            mediaBoxList.add(new PDFFloat(endY));
            mediaBoxList.add(new PDFFloat(endX));
        } else {
            mediaBoxList.add(new PDFFloat(endX));
            mediaBoxList.add(new PDFFloat(endY));
        }
        dict.getMap().put(new PDFName("MediaBox"), new PDFArray(mediaBoxList));
        pageWidth = endX - startX;
        pageHeight = endY - startY;
    }
    
    void drawTextAtLine(String text, double point, double y, boolean wrapText) throws IOException, PDFException, InsufficientPermissionsException  {
        PDFRect maxRect = new PDFRect( 0, y, CoreUtils.convertFromPoints(measurementUnit, pageWidth), CoreUtils.convertFromPoints(measurementUnit, pageHeight - (CoreUtils.convertToPoints(measurementUnit, y))));
        maxRect = updatePageSettings(maxRect);
        if (maxRect == null) {
            return;
        }
        CellTextOptions textOptions = (CellTextOptions)getTextFormat().clone();
        textOptions.setWrap(wrapText);
        textOptions.setFirstLinePosition(point);
        PDFFont textFont = font;
        if (textFont == null) { 
            font = PDFFont.create("Arial", 10, 0);
            textFont = font;
        }
        writeText(text, maxRect, textFont, textOptions, measurementUnit, true);
    }
    
    private StringBuffer arcToBezier( double cx, double cy, double Rx, double Ry, double startAngle, double arcAngle)
            throws PDFException, InsufficientPermissionsException, IOException {
        double theta1 = Math.toRadians(360.0 - startAngle);
        double theta2 = Math.toRadians(360.0 - arcAngle);
        double beta = (1 - Math.cos((theta2 - theta1) / 2));
        beta = (4.0 / 3) * beta;
        double beta_sin = beta / Math.sin((theta2 - theta1) / 2);
        double secondPartOP4 = Math.sin(theta1);
        double secondPartOP1 = Math.sin(theta2);
        double firstPartOP1 = Math.cos(theta1);
        double firstPartOP4 = Math.cos(theta2);
        double x_start = ( cx - Rx*(firstPartOP1 - beta_sin*secondPartOP4));
        double y_start = ( cy - Ry*(secondPartOP4 + beta_sin*firstPartOP1));
        double x_end = ( cx - Rx*(firstPartOP4 + beta_sin*secondPartOP1));
        double y_end = ( cy - Ry*(secondPartOP1 - beta_sin*firstPartOP4));
        StringBuffer sbuf = drawInternalBezier(x_start, y_start, x_end, y_end, ( cx - Rx*firstPartOP4), ( cy - Ry*secondPartOP1));

        return sbuf;
    }
    
    /**
     * Compares two double[] by just equating their respective values and returning true if all values match
     * @return {@code true} in case of equal values, {@code false} otherwise 
     */
    protected boolean isArraysEqual(double[] a1, double[] a2) {
        if (a1 == null || a2 == null) {
            return false;
        }
        if (a1.length != a2.length) {
            return false;
        }
        for (int i = 0; i < a1.length; i++) {
            if (a1[i] != a2[i]) {
                return false;
            }
        }//for
        return true;
    }
    
    void drawTextAtPointAligned(String text, PDFPoint startPoint, int alignmentStyle) throws IOException, PDFException, InsufficientPermissionsException  {
        PDFRect maxRect = new PDFRect( 0, startPoint.y, CoreUtils.convertFromPoints(measurementUnit, pageWidth), CoreUtils.convertFromPoints(measurementUnit, pageHeight - (CoreUtils.convertToPoints(measurementUnit, startPoint.y))));
        maxRect = updatePageSettings(maxRect);
        if (maxRect == null) {
            return;
        }
        CellTextOptions textOptions = (CellTextOptions)getTextFormat().clone();
        textOptions.setFirstLinePosition(startPoint.x);
        textOptions.setAlignment(alignmentStyle);
        PDFFont textFont = font;
        if (textFont == null) { 
            font = PDFFont.create("Arial", 10, 0);
            textFont = font;
        }
        writeText(text, maxRect, textFont, textOptions, measurementUnit, true);
    }
    
    protected void setXObjDict(PDFStdDocument doc1) {
        Map imageMap = xObjDict.getMap();
        Map indRefMap = xObjIndRefDict.getMap();
        Map imageMap2 = doc1.xObjMap;
        PDFObject obj2 = null;
        PDFObject obj = null;

        for (Iterator it = imageMap.keySet().iterator(); it.hasNext();) {
            obj = (PDFObject)it.next();
            PDFImage image = (PDFImage) imageMap.get(obj);
            int objNo = 0;

            if (imageMap2 != null) {
                obj2 = (PDFObject) imageMap2.get(obj);
            }
            if (obj2 != null) {
                PDFImage image2 = (PDFImage) obj2;
                objNo = image2.getObjectNumber();
            } else {

                if (image.smask != null) {
                    PDFStream smask = image.smask;
                    smask.setObjectNumber(doc1.objectRun++);
                }

                PDFObject colorSpace = image.colorSpace;
                
                if (colorSpace instanceof PDFArray) {
                    List colorSpaceList = ((PDFArray) colorSpace).getList();
                    PDFStream lookupBytes = (PDFStream) colorSpaceList.get(3);
                    lookupBytes.setObjectNumber(doc1.objectRun++);
                }

                image.setObjectNumber(doc1.objectRun++);
                doc1.addImage((PDFInteger) obj, image);
                objNo = image.getObjectNumber();
            }

            PDFObject obj1 = xObjIndRefDict.getValue(obj);
            PDFName pdfString = (PDFName) obj1;
            String name = pdfString.getString();
            PDFIndirectReference ref = new PDFIndirectReference(objNo, 0);
            indRefMap.put(new PDFName(name), ref);
            
        }
    }

    void drawTextAtPosition(String text, PDFFont textFont, double xPosition, double yPosition) throws IOException, PDFException, InsufficientPermissionsException  {
        PDFRect maxRect = new PDFRect( 0, yPosition, CoreUtils.convertFromPoints(measurementUnit, pageWidth), CoreUtils.convertFromPoints(measurementUnit, pageHeight - (CoreUtils.convertToPoints(measurementUnit, yPosition))));
        maxRect = updatePageSettings(maxRect);
        if (maxRect == null) {
            return;
        }
        CellTextOptions textOptions = (CellTextOptions)getTextFormat().clone();
        textOptions.setFirstLinePosition(xPosition);
        writeText(text, maxRect, textFont, textOptions, measurementUnit, true);
    }
    
    void drawRotatedImage(PDFImage image, PDFRect rect, double angle) throws IOException, PDFException, InsufficientPermissionsException {
        if (image == null) {
            throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));
        }
        if (rect == null) {
            throw new PDFException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));
        }
        //Save the values of the image so that it can be restored later
        image.store();
        image.setRotation(angle);
        
        rect = updatePageSettings(rect);
        if (rect == null){
            return;
        }
        drawImage(image, rect, null, measurementUnit);
    	image.reStore();
    }
    
    private String findFontResourceName(PDFFont font, String resourceName) throws IOException, PDFException {
        PDFObject obj = (PDFObject) rResources.get(new PDFName("Font"));
        PDFDict fontDictCopy = null;
        if (obj != null) {
            while (!(obj instanceof PDFDict)) {
                obj = originDoc.reader.resolve(obj);
            }
                    
            if (obj != null && obj instanceof PDFDict) {
                fontDictCopy = (PDFDict) obj;
                
                if (fontDictCopy != null) {
                    String toFindFont = font.getBaseFontName();
                    toFindFont = toFindFont.substring((toFindFont.indexOf(OutParameters.decodeString("")) + 1), toFindFont.length());
                    int type = font.getType();
                    String fontType = "";
                    if (type == 1) {
                        fontType = "Type1";
                    } else if (type == 2) {
                        fontType = "TrueType";
                    } else if (type == 3) {
                        fontType = "Type0";
                    } else if (type == 5) {
                        fontType = "CIDFontType1";
                    } else if (type == 4) {
                        fontType = "CIDFontType2";
                    }
                        
                    HashMap resources = (HashMap) fontDictCopy.map;
                    for (Iterator it = resources.keySet().iterator(); it.hasNext();) {
                        PDFName key = (PDFName) it.next();
                        PDFObject objVal = (PDFObject) resources.get(key);
                        if (originDoc != null) {
                            PDFDict dict = (PDFDict) (originDoc.reader).resolve(objVal);
                            PDFName subType = (PDFName) dict.map
                                    .get(new PDFName("Subtype"));
                            String subTypeStr = subType.getString();
                            if (!subTypeStr.equals(OLESSRootPackagePart.decodeString(""))) {
                                if (fontType.equalsIgnoreCase(subTypeStr)) {
                                    PDFObject baseFontObj = originDoc.reader.resolve(dict.getValue(new PDFName("BaseFont")));
                                    PDFName baseFontName = (PDFName)baseFontObj;
                                    String baseFont = baseFontName.getString();
                                    baseFont = baseFont.substring((baseFont.indexOf(OutParameters.decodeString("")) + 1), baseFont.length());
                                    if (baseFont.equals(toFindFont)) {
                                        int encoding = getEncodingType(dict);
                                        if (encoding == font.getEncoding()) {
                                            loadFontWidths(dict, font, encoding);
                                            it.remove();
                                            fontDict.map.put(key, font);
                                            fontIndRefDict.getMap().put(key, key);
                                            return resourceName;
                                        }
                                        while (hasFont(resourceName)) {
                                            resourceName = OLESSRootPackagePart.decodeString("") + resourceName.substring(1);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }                    
                }
                return resourceName;
            }
            return resourceName;
        }
        return resourceName;
    }
    
    double getPageWidth() {
        return pageWidth;
    }
}
