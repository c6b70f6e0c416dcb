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
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

class PDFPageContent extends PDFPageBase implements Usable, Cloneable {
    protected PDFBrush brush;
    protected int colorspace = 0;
    protected PDFByteOutputStream contentStream;
    static HashMap fontMap;

    protected PDFDict fontDict;

    protected PDFDict fontIndRefDict;
    protected PDFDict xObjDict;
    protected PDFDict xObjIndRefDict;

    protected PDFFont font;
    protected MeasurementUnit measurementUnit;
    protected PDFPen pen;

    protected HashMap rResources;
    protected double negOffsetX;
    protected double negOffsetY;
    protected double pageWidth;
    protected double pageHeight;
    protected double pageLeftMargin;
    protected double pageTopMargin;
    protected double pageRightMargin;
    protected double pageBottomMargin;
    protected double pageHeaderHeight;
    protected double pageFooterHeight;
    protected double pagePrevLeftMargin;
    protected double pagePrevTopMargin;
    protected double pagePrevRightMargin;
    protected double pagePrevBottomMargin;
    protected double pagePrevHeaderHeight;
    protected double pagePrevFooterHeight;
    private boolean autoEnabled = true;
    private boolean closeActionsAdded;
    private boolean wrapEnabled;
    protected static int imageCount;
    static final int ALIGN_LEFT2 = 1;
    static final int ALIGN_CENTER = 2;

    protected synchronized void drawImage(PDFImage aPdfImage,
            PDFRect aPdfRect, PDFRect aPdfRect1,
            MeasurementUnit aMesu) throws IOException, PDFException,
            InsufficientPermissionsException {
        if (destineDoc != null) {
            try {
                destineDoc.performOperation(Operation.MODIFY_CONTENTS);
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
                    ExceptionMessages.getString(FileInfo.decodeText("")));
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
                        FileInfo.decodeText("") + aRandom.nextInt(999999);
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
                buffer.append(NumberFormatter.formatNumber(aPdfRect1.x))
                        .append(' ')
                        .append(NumberFormatter.formatNumber(aPdfRect1.y))
                        .append(' ')
                        .append(NumberFormatter.formatNumber(aPdfRect1.width))
                        .append(' ')
                        .append(NumberFormatter.formatNumber(aPdfRect1.height))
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

            float scalingWidth = bmpImageClone.scaledWidth <= 0 ? bmpImageClone.width :
                    (float) CoreUtils.convertToPoints(aMesu, bmpImageClone.scaledWidth);
            float scalingHeight = bmpImageClone.scaledHeight <= 0 ? bmpImageClone.height :
                    (float) CoreUtils.convertToPoints(aMesu, bmpImageClone.scaledHeight);
            imageTransform.scale(scalingWidth, scalingHeight);


            double[] transformationMatrix = new double[6];

            imageTransform.getMatrix(transformationMatrix);

            for (int i = 0; i < transformationMatrix.length; i++) {
                buffer.append(NumberFormatter.formatNumber(transformationMatrix[i]) + FileInfo.decodeText(""));
            }

            buffer.append(OCRSettings.decodeString(""));

            buffer.append('/').append(name).append(' ').append("")
                    .append(' ');

            buffer.append(FileInfo.decodeText(""));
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
                                                      FileInfo.decodeText("")),
                                                  aPdfImage.mask);
            }
            aPdfImage.streamBuffer.position(0);

            PDFInteger pdfInt = new PDFInteger(aPdfImage.hashCode());
            PDFImage existingImage = xObjDict.getValueAsImage(pdfInt);

            if (existingImage == null) {
                name = OCRSettings.decodeString("") + Integer.toString(imageCount++) +
                        FileInfo.decodeText("") + aRandom.nextInt(999999);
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
                buffer.append(NumberFormatter.formatNumber(aPdfRect1.x))
                        .append(' ')
                        .append(NumberFormatter.formatNumber(aPdfRect1.y))
                        .append(' ')
                        .append(NumberFormatter.formatNumber(aPdfRect1.width))
                        .append(' ')
                        .append(NumberFormatter.formatNumber(aPdfRect1.height))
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

            float scalingWidth = aPdfImage.scaledWidth <= 0 ? aPdfImage.width
                    : (float) CoreUtils.convertToPoints(aMesu, aPdfImage.scaledWidth);
            float scalingHeight = aPdfImage.scaledHeight <= 0 ? aPdfImage.height
                    : (float) CoreUtils.convertToPoints(aMesu, aPdfImage.scaledHeight);
            imageTransform.scale(scalingWidth, scalingHeight);

            double[] transformationMatrix = new double[6];

            imageTransform.getMatrix(transformationMatrix);

            for (int i = 0; i < transformationMatrix.length; i++) {
                buffer.append(NumberFormatter.formatNumber(transformationMatrix[i]) + FileInfo.decodeText(""));
            }

            buffer.append(OCRSettings.decodeString(""));

            buffer.append('/').append(name).append(' ').append("")
                    .append(' ');

            buffer.append(FileInfo.decodeText(""));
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
                    Map dFonMap = desFonts.dictMap;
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
                originDoc.registerFont(aPDFdoc, fontIndDict,
                        obj, bObj);
                continue;
            }
            aPDFdoc.registerFont(aPDFdoc, fontIndDict, obj,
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
        TextFormat textFor = (TextFormat)getTextFormat().clone();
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

}
