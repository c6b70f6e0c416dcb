package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.OutParameters;
import com.brinemex.documents.olessroot.OLESSRootPackagePart;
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

class PDFPage extends BookmarkNode implements Usable, Cloneable {

    static final boolean DEFAULT_ENABLED = true;
    static final int ALIGN_LEFT = 1;
    static final int ALIGN_CENTER = 2;
    static final int ALIGN_VCENTER = 32;
    static Hashtable sharedTable;
    static HashMap sharedMap;

    protected double pageWidth;
    protected double pageHeight;
    protected double negOffsetY;
    protected double negOffsetX;
    protected double pageHeaderHeight;
    private boolean isDirty;
    protected double pageFooterHeight;
    private PDFStream formStream;
    protected double pageLeftMargin;
    protected double pageRightMargin;
    protected double pageTopMargin;
    protected double pageBottomMargin;
    protected double pageCropLeft;
    protected double pageCropRight;
    protected double pageCropTop;
    protected double pageCropBottom;
    protected ArrayList rAnnotList;
    protected ArrayList rContentList;
    protected ArrayList contentList;
    protected ArrayList cmContents;
    protected ArrayList patternList;
    protected int rotation;
    protected int colorspace = 0;
    protected PDFByteOutputStream contentStream;
    protected PDFDict actionDict;
    protected ArrayList importedAnnotList;
    protected ArrayList textParamList, writeTextParamList;
    protected MeasurementUnit measurementUnit;
    protected PDFDict fontDict;
    protected PDFDict xObjDict;
    protected PDFFont font;

    protected PDFByteOutputStream pageRotationStartStream;
    protected PDFByteOutputStream pageRotationEndStream;
    private PDFStream pendingStream;
    private boolean annotsWritten;
    private double accumulatedWidth;
    protected CustomPlaceHolderHandler cph;
    protected PDFPen pen;
    protected PDFBrush brush;
    protected int underlayStreamCount;
    boolean embedAllGlyphs;

    int pageIndex;

    private boolean marginsSaved;
    protected boolean isPageRead;
    private boolean hasWriteTextParams;

    protected synchronized void set(PDFStdDocument doc) throws IOException, PDFException, InsufficientPermissionsException {
        if (deleted)
            return;

        if (originDoc == null) {
            originDoc = doc;
        }
        if (pageIndex == 2 && !isPageRead) { // load the original page content once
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
                if (TextMarkup.hasMarkup(text)) {
                    CellTextOptions contextTextfmt = (CellTextOptions) format2.clone();
                    PDFRect textbox = (PDFRect) TextBorder2.clone();
                    List breakedTextLines = TextMarkup.split(text);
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
                        if (TextMarkup.hasPlaceholders(textb4operation)) {
                            textb4operation = TextMarkup.replacePlaceholders(textb4operation, doc, cph);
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
                    text = TextMarkup.replacePlaceholders(text, doc, cph);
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
                if (TextMarkup.hasMarkup(text)) {
                    PDFRect textbox = (PDFRect) bounds.clone();
                    CellTextOptions contextTextfmt = (CellTextOptions) format.clone();
                    PDFFont font4 = (PDFFont) font2.clone();
                    List breakedTextLines = TextMarkup.split(text);
                    for (int ii = 0; ii < breakedTextLines.size(); ii++) {
                        Object[] textAndItsProperties = (Object[]) breakedTextLines.get(ii);
                        String textb4operation = (String) textAndItsProperties[0];
                        PDFFont font3;
                        if (textAndItsProperties[1] == null) {
                            font3 = (PDFFont) font4.clone();
                        } else {
                            font3 = (PDFFont) textAndItsProperties[1];
                        }

                        if (TextMarkup.hasPlaceholders(textb4operation)) {
                            textb4operation = TextMarkup.replacePlaceholders(textb4operation, doc, cph);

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
                                bounds = computeAlignedRect3(hAlignz, vAlignz, width, height);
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
                                textbox = computeAlignedRect2(hAlignz, vAlignz, width, height);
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
                    text = TextMarkup.replacePlaceholders(text, doc, cph);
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
                            bounds = computeAlignedRect3(hAlignz, vAlignz, width, height);
                        } else {
                            width = bounds.width();
                            height = bounds.height();
                        }
                        if (type.equalsIgnoreCase(OLESSRootPackagePart.decodeString(""))) {
                            bounds = computeAlignedRect(hAlignz, vAlignz, width, height, isPageTemplate);
                        } else if (type.equalsIgnoreCase(OutParameters.decodeString(""))) {
                            bounds = computeAlignedRect(hAlignz, vAlignz, width, height);
                        } else if (type.equalsIgnoreCase(OLESSRootPackagePart.decodeString(""))) {
                            bounds = computeAlignedRect2(hAlignz, vAlignz, width, height);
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

    protected PDFPoint updatePageSettings(PDFPoint pt) {
        return updatePageSettings(pt, measurementUnit);
    }

    int getColorspace() {
        return colorspace;
    }

    private PDFRect computeAlignedRect(int HAlign, int VAlign, double width, double height, boolean isPage) throws PDFException, IOException {
        double x = 0;
        double y = 0;

        // horizontal: 1 left, 2 center, 4 right
        switch (HAlign) {
            case 1:
                if (isPage) {
                    x += pageCropLeft + pageLeftMargin;
                } else {
                    x += pageCropLeft;
                }
                break;
            case 2:
                if (isPage) {
                    double availableSpace = (pageWidth - pageCropLeft - pageCropRight - pageLeftMargin - pageRightMargin);
                    double offset = (availableSpace - width) / 2;
                    x += offset + pageCropLeft + pageLeftMargin;
                } else {
                    double availableSpace = (pageWidth - pageCropLeft - pageCropRight);
                    double offset = (availableSpace - width) / 2;
                    x += offset + pageCropLeft;
                }
                break;
            case 4:
                if (isPage) {
                    x = pageWidth - pageCropRight - pageRightMargin - width;
                } else {
                    x = pageWidth - pageCropRight - width;
                }
                break;
            default:
                throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));
        }
        // vertical: 16 top, 32 center, 64 bottom
        switch (VAlign) {
            case 16:
                if (isPage) {
                    y += pageCropTop + pageTopMargin;
                } else {
                    y += pageCropTop;
                }
                break;
            case 32:
                if (isPage) {
                    double availableSpace = (pageHeight - pageCropTop - pageCropBottom - pageTopMargin - pageBottomMargin);
                    double offset = (availableSpace - height) / 2;
                    y += (offset + pageTopMargin + pageCropTop);
                } else {
                    double availableSpace = (pageHeight - pageCropTop - pageCropBottom);
                    double offset = (availableSpace - height) / 2;
                    y += (offset + pageCropTop);
                }
                break;
            case 64:
                if (isPage) {
                    y = pageHeight - pageCropBottom - pageBottomMargin - height;
                } else {
                    y = pageHeight - pageCropBottom - height;
                }
                break;
            default:
                throw new PDFException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));
        }
        x = CoreUtils.convertFromPoints(measurementUnit, x);
        y = CoreUtils.convertFromPoints(measurementUnit, y);
        width = CoreUtils.convertFromPoints(measurementUnit, width);
        height = CoreUtils.convertFromPoints(measurementUnit, height);
        PDFRect ret = new PDFRect(x, y, width, height);
        return ret;
    }

    void drawImageAt(ImageSource source, double x, double y, double width, double height)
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

    synchronized void drawLine(double x, double y, double x1, double y1) throws IOException, PDFException, InsufficientPermissionsException {
        PDFPoint pt = new PDFPoint(x, y);
        pt = updatePageSettings(pt);
        x = CoreUtils.convertToPoints(measurementUnit, pt.x) + negOffsetX;
        y = CoreUtils.convertToPoints(measurementUnit, pt.y);
        y = (pageHeight - y) + negOffsetY;
        StringBuffer content = new StringBuffer();
        appendSeparator(content);
        content.append(setPenBrush(false, true));
        content.append(PDFWriter.formatNumber(x) + ' ' + PDFWriter.formatNumber(y) + OLESSRootPackagePart.decodeString(""));
        content.append(drawInternalLine(x1, y1));
        content.append(OutParameters.decodeString(""));
        if (contentStream == null) {
            contentStream = new PDFByteOutputStream();
        }
        appendNewline(content);
        contentStream.write(content.toString().getBytes());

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

}
