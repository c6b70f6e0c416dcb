package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.FileInfo;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.OCRSettings;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

class PDFPageContent extends PDFPageBase implements Usable, Cloneable {

    static Hashtable sharedTable;
    protected ArrayList contentList, textParamList, rAnnotList, cmContents, patternList, rContentList,
            importedAnnotList, writeTextParamList;
    protected int rotation, underlayStreamCount;
    protected PDFByteOutputStream contentStream, pageRotationStartStream, pageRotationEndStream;
    protected PDFBrush brush;
    protected PDFPen pen;
    protected PDFDict xObjDict;
    protected double pageWidth, pageHeight, negOffsetX, negOffsetY;
    protected PDFDict fontDict;
    private PDFStream contentRefStream;
    private PDFStream overlayStream;
    private double carriedWidth;
    private boolean wrapEnabled, closeActionsAdded;
    private boolean clipEnabled;
    static HashMap fontMap;
    protected PDFDict actionDict;
    protected MeasurementUnit measurementUnit;
    static final int ALIGN_LEFT2 = 0x1;
    static final int ALIGN_CENTER = 0x2;
    static final int ALIGN_TOP = 0x10;
    static final int ALIGN_MIDDLE = 0x20;
    protected boolean isPageRead;
    protected CustomPlaceHolderListener cph;
    int pageNumber;
    final static boolean ALLOW_OVERFLOW = false;
    static ArrayList inheritableKeys;

    protected synchronized void set(PDFStdDocument document) throws IOException, PDFException, InsufficientPermissionsException {

        if (deleted)
            return;

        if (originDoc == null)
            originDoc = document;

        if (pageNumber == 2 && !isPageRead) {
            read(originDoc);
            isPageRead = true;
        }

        if (writeTextParamList != null) {
            clipEnabled = true;
            for (int s = 0; s < writeTextParamList.size(); s++) {
                PDFPen origPen = pen;
                PDFBrush origBrush = brush;
                Object[] obj = (Object[]) writeTextParamList.get(s);
                String text = (String) obj[0];
                PDFRect r = (PDFRect) obj[1];
                PDFFont f = (PDFFont) obj[2];
                TextFormat tf = (TextFormat) obj[3];
                MeasurementUnit units = (MeasurementUnit) obj[4];
                pen = (PDFPen) obj[5];
                brush = (PDFBrush) obj[6];
                if (PlaceholderExpander.containsMarkup(text)) {
                    TextFormat tF = (TextFormat) tf.clone();
                    PDFFont tempF = null;
                    PDFRect tmpR = (PDFRect) r.clone();
                    List<Object[]> list = PlaceholderExpander.parseFormattedText(text);
                    double oldWidth = 0;
                    double remainder = tF.getFirstLinePosition();
                    int add_Y = 0;
                    for (int i = 0; i < list.size(); i++) {
                        Object[] array = (Object[]) list.get(i);
                        String s2 = (String) array[0];
                        if (array[1] == null) {
                            tempF = f;
                            tmpR.y += (add_Y * tempF.getSize());
                            tmpR.height -= (add_Y * tempF.getSize());
                        } else {
                            tempF = (PDFFont) array[1];
                            // update tmpR y and heights coz font
                            // wrapping can occur on a new line
                            tmpR.y += (add_Y * tempF.getSize());
                            tmpR.height -= (add_Y * tempF.getSize());
                        }
                        if (PlaceholderExpander.containsPlaceholder(s2)) {
                            s2 = PlaceholderExpander.expandPlaceholders(s2, document, cph);
                        }
                        closeActionsAdded = true;

                        writeText(s2, tmpR, tempF, tF, units,false);

                        if (wrapEnabled)
                            oldWidth = carriedWidth + tempF.getWidth(s2, MeasurementUnit.POINTS, false);
                        else
                            oldWidth = carriedWidth + tempF.getWidth(s2, MeasurementUnit.POINTS, false) + remainder;

                        wrapEnabled = false;
                        carriedWidth = 0.0;
                        add_Y = (int) (oldWidth / CoreUtils.convertToPoints(units, tmpR.width()));
                        double width = CoreUtils.convertToPoints(units, tmpR.width());
                        remainder = oldWidth % width;
                        tF = (TextFormat) tF.clone();
                        tF.setFirstLinePosition(remainder);
                        pen = origPen;
                        brush = origBrush;
                    }

                } else {
                    text = PlaceholderExpander.expandPlaceholders(text, document, cph);
                    writeText(text, r, f, tf, units, false);
                    pen = origPen;
                    brush = origBrush;
                }
            }
        }

        if (textParamList != null) {
            for (int s = 0; s < textParamList.size(); s++) {
                Object[] obj = (Object[]) textParamList.get(s);
                String text = String.valueOf(obj[0]);
                PDFFont f = (PDFFont) obj[1];
                PDFRect r = (PDFRect) obj[2];
                int alignment = ((Integer) obj[3]).intValue();
                int firstLinePosition = ((Integer) obj[4]).intValue();
                int anchorLocation = -1;
                if (obj[5] != null)
                    anchorLocation = ((Integer) obj[5]).intValue();
                double tLS = ((Double) obj[6]).doubleValue();
                boolean wrap = ((Boolean) obj[7]).booleanValue();
                boolean isInBackground = ((Boolean) obj[8]).booleanValue();

                PDFPen origPen = pen;
                PDFBrush origBrush = brush;
                TextFormat tf = new TextFormat();
                tf.setAlignment(alignment);
                tf.setLineSpacing(tLS);
                tf.setFirstLinePosition(firstLinePosition);
                PDFByteOutputStream origContentStream = contentStream;
                contentStream = new PDFByteOutputStream();
                pen = (PDFPen) obj[9];
                brush = (PDFBrush) obj[10];

                String mode = String.valueOf(obj[11]);
                if (PlaceholderExpander.containsMarkup(text)) {
                    PDFRect tmpR = (PDFRect) r.clone();
                    TextFormat tF = (TextFormat) tf.clone();

                    PDFFont tempF = (PDFFont) f.clone();
                    List<Object[]> list = PlaceholderExpander.parseFormattedText(text);
                    for (int i = 0; i < list.size(); i++) {
                        Object[] array = (Object[]) list.get(i);
                        String s2 = (String) array[0];
                        if (array[1] == null) {
                            f = (PDFFont) tempF.clone();
                        } else
                            f = (PDFFont) array[1];

                        if (PlaceholderExpander.containsPlaceholder(s2)) {
                            s2 = PlaceholderExpander.expandPlaceholders(s2, document, cph);
                        }


                        if (anchorLocation != -1) {
                            double width = 0;
                            double height = 0;
                            // low nibble holds the horizontal anchor, high nibble the vertical one
                            int horizontalAnchor = anchorLocation & 0xf;
                            int verticalAnchor = anchorLocation & 0xf0;
                            if (r == null) {
                                width = f.getWidth(s2, MeasurementUnit.POINTS);
                                height = f.getHeight();
                                r = alignedRect(horizontalAnchor, verticalAnchor, width, height);
                                tmpR = (PDFRect) r.clone();
                            } else {
                                width = r.width();
                                height = r.height();
                            }
                            if (mode.equalsIgnoreCase(OCRSettings.decryptString("")))
                                tmpR = computeAlignedRect(horizontalAnchor, verticalAnchor, width, height, wrap);
                            else if (mode.equalsIgnoreCase(FileInfo.unscramble("")))
                                tmpR = alignRect(horizontalAnchor, verticalAnchor, width, height);
                            else if (mode.equalsIgnoreCase(OCRSettings.decryptString("")))
                                tmpR = alignedRect2(horizontalAnchor, verticalAnchor, width, height);
                        }
                        writeText(s2, tmpR, tempF, tF, measurementUnit, false);
                        double width = f.getWidth(s2, MeasurementUnit.POINTS, false) + tF.getFirstLinePosition();
                        int offset = (int) (width / CoreUtils.convertToPoints(measurementUnit, tmpR.width()));
                        double secondLinePosition = width % CoreUtils.convertToPoints(measurementUnit, tmpR.width());
                        tmpR.y += (offset * f.getSize());
                        tmpR.height -= (offset * f.getSize());
                        tF.setFirstLinePosition(secondLinePosition);
                        pen = origPen;
                        brush = origBrush;
                    }
                } else {
                    text = PlaceholderExpander.expandPlaceholders(text, document, cph);
                    if (anchorLocation != -1) {
                        double width = 0;
                        double height = 0;
                        // low nibble holds the horizontal anchor, high nibble the vertical one
                        int horizontalAnchor = anchorLocation & 0xf;
                        int verticalAnchor = anchorLocation & 0xf0;
                        if (r == null) {
                            width = f.getWidth(text, MeasurementUnit.POINTS);
                            height = f.getHeight();
                            if (!ALLOW_OVERFLOW) {
                                if (width > pageWidth) {
                                    double ratio = width / pageWidth;
                                    height += ratio * f.getHeight();
                                    width = pageWidth;
                                    tf.setWrap(true);
                                }
                            }
                            r = alignedRect(horizontalAnchor, verticalAnchor, width, height);
                        } else {
                            width = r.width();
                            height = r.height();
                        }

                        if (mode.equalsIgnoreCase(FileInfo.unscramble("")))
                            r = computeAlignedRect(horizontalAnchor, verticalAnchor, width, height, wrap);
                        else if (mode.equalsIgnoreCase(OCRSettings.decryptString("")))
                            r = alignRect(horizontalAnchor, verticalAnchor, width, height);
                        else if (mode.equalsIgnoreCase(FileInfo.unscramble("")))
                            r = alignedRect2(horizontalAnchor, verticalAnchor, width, height);

                    }
                    writeText(text, r, f, tf, measurementUnit, false);
                    pen = origPen;
                    brush = origBrush;
                }
                if (contentList == null)
                    contentList = new ArrayList();
                ByteBuffer buffer2 = ByteBuffer.wrap(contentStream.getBuffer());
                buffer2.limit(contentStream.size());
                ByteBuffer buffer = buffer2.slice();
                contentList.add(isInBackground ? 0 : contentList.size(), new PDFStream(new PDFDict(new HashMap()), buffer));
                contentStream = origContentStream;
            }
        }

        if (rAnnotList != null) {
            int count = rAnnotList.size();
            for (int s = 0; s < count; s++) {
                PDFObject ta = (PDFObject) rAnnotList.get(s);
                document.updateIndirectRefs(originDoc, ta, true);
            }
        }

        if (rotation != 0) {
            StringBuffer sb2 = new StringBuffer();
            pageRotationStartStream = new PDFByteOutputStream();
            pageRotationEndStream = new PDFByteOutputStream();
            int angle = rotation % 360;
            AffineTransform af2 = new AffineTransform(1, 0, 0, 1, 0, 0);
            if ((angle % 270) == 0)
                af2.rotate(Math.toRadians(angle), pageWidth / 2 + negOffsetX, pageWidth / 2 + negOffsetY);
            else if ((angle % 180) == 0)
                af2.rotate(Math.toRadians(angle), pageWidth / 2 + negOffsetX, pageHeight / 2 + negOffsetY);
            else
                af2.rotate(Math.toRadians(angle), pageHeight / 2 + negOffsetX, pageHeight / 2 + negOffsetY);
            sb2.append(OCRSettings.decryptString("")); //$NON-NLS-1$
            double[] darr2 = new double[6];
            af2.getMatrix(darr2);
            for (int j = 0; j < darr2.length; j++)
                sb2.append(darr2[j] + FileInfo.unscramble("")); //$NON-NLS-1$
            sb2.append(OCRSettings.decryptString("")); //$NON-NLS-1$
            pageRotationStartStream.write(sb2.toString().getBytes());
            pageRotationEndStream.write(FileInfo.unscramble("")
                    .getBytes());
        }

        if (contentStream != null) {
            if (contentList == null)
                contentList = new ArrayList();
            ByteBuffer buffer2 = ByteBuffer.wrap(contentStream.getBuffer());
            buffer2.limit(contentStream.size());
            ByteBuffer buffer = buffer2.slice();
            contentList.add(underlayStreamCount, new PDFStream(new PDFDict(new HashMap()), buffer));
        }

        writeOpenActions(document);

        linkCloseActions(document);

        assignAnnotNumbers(document);

        if (importedAnnotList != null)
            updateImportedAnnots(document);

        if (patternList != null) {
            for (int s = 0; s < patternList.size(); s++) {
                PDFStream pStream = (PDFStream) patternList.get(s);
                pStream.setObjectNumber(document.objectRun++);
            }
        }
        if (actionDict != null) {
            actionDict.setObjectNumber(document.objectRun++);
        }
        if (contentList != null) {
            Iterator iter = contentList.iterator();
            for (; iter.hasNext();) {
                PDFStream content = (PDFStream) iter.next();
                content.setObjectNumber(document.objectRun++);

            }
        }
        if (cmContents != null) {
            Iterator iter = cmContents.iterator();
            for (; iter.hasNext();) {
                PDFStream content = (PDFStream) iter.next();
                content.setObjectNumber(document.objectRun++);
            }

        }
        if (rContentList != null && contentList != null) {
            contentRefStream = createPlaceholderStream(document);
            overlayStream = createEmptyStream(document);
        }

        setTransparentObjs(document);

        if (fontDict != null)
            setFontDict(document);

        if (xObjDict != null)
            setXObjDict(document);

        updateReferences(document);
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
}
