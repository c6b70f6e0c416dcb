package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.dom.SearchElement;
import com.brinemex.documents.enums.Operation;
import com.brinemex.documents.pdf.fonts.PDFFont;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;

class PDFProDocument extends PDFStdDocument implements Serializable {

    List formFields;
    List pendingFields2;

    boolean overrideFieldAppearanceStreams;

    private Context handler;

    int dpi;
    int currentPage;

    Document xmlDocument;

    static final int MODE_EDIT = 2;

    private void fitFontToWidth(String text, PDFFont font, double width, double height)
            throws IOException, PDFException {
        double size;
        size = height;
        font.setSize((int) size);
        double lTextWidth = font.getWidth(text, MeasurementUnit.POINTS);
        while (lTextWidth > width) {
            size = size - 1;
            font.setSize((int) size);
            lTextWidth = font.getWidth(text, MeasurementUnit.POINTS);
        }
        while (font.getHeight() > height) {
            size = size - 1;
            font.setSize((int) size);
        }
        if (size < 4) {
            size = 4;
        }
        font.setSize((int) size);
    }

    synchronized void registerFont(PDFFont font) {
        if (font == null) {
            return;
        }
        if (pendingFields2 == null) {
            pendingFields2 = new ArrayList();
        }
        pendingFields2.add(font);
    }

    void processPageRange(PageRangeSettings aPageRangeSettings,
            int lElementTypes,
            PDFPageElementVisitor visitor) throws PDFException,
            IOException,
            InsufficientPermissionsException {

        try {
            checkPermission(Operation.COPY_CONTENTS);
        } catch (DocumentStudioException ex) {
            throw new InsufficientPermissionsException(ExceptionMessages.
                    getString(PDFPatternGraphicsState.decode(""))
                    + ExceptionMessages.getString(Operation.COPY_CONTENTS.
                    toString()), ex);
        }

        if (visitor == null) {
            throw new PDFException(ExceptionMessages.getString(SearchElement.decode("")));
        }

        Vector lRangeVec = getPages(aPageRangeSettings);
        Iterator lRangeIterator = lRangeVec.iterator();
        int lPage = 0;
        PageElementScanner lScanner = null;
        while (lRangeIterator.hasNext()) {
            lPage = ((Integer) lRangeIterator.next()).intValue();
            if (getPageAt(lPage).status == 1) {
                continue;
            }
            lScanner = new PageElementScanner(lPage, this, handler, this, lElementTypes, visitor);
            lScanner.startProcessing();
            lScanner.dispose();
        }
    }

    public List getPageElements(int pageNum, int elementTypes) throws
            PDFException,
            IOException,
            InsufficientPermissionsException {

        try {
            checkPermission(Operation.COPY_CONTENTS);
        } catch (DocumentStudioException ex) {
            throw new InsufficientPermissionsException(ExceptionMessages.
                    getString(PDFPatternGraphicsState.decode(""))
                    + ExceptionMessages.getString(Operation.COPY_CONTENTS.
                    toString()), ex);
        }

        if ((pageNum < 1) || (pageNum > getPageCount())) {
            throw new PDFException(
                    ExceptionMessages.getString(SearchElement.decode("")));
        }
        if ((getPageAt(pageNum)).status == 1) {
            return new ArrayList();
        }
        ArrayList lElements = new ArrayList();
        PageElementScanner lScanner = new PageElementScanner(pageNum, this, handler, this, elementTypes, lElements);
        lScanner.startProcessing();
        lScanner.dispose();
        return lElements;
    }

    void importFieldValues(File file) throws IOException, PDFException {
        FdfFieldImporter fdfFieldImporter = new FdfFieldImporter(file);
        getAllFormFields();
        fdfFieldImporter.readFieldValues(this, (ArrayList) formFields);
    }

    BufferedImage renderPageImage(int aPageNumber, int aWidth, int aHeight) 
            throws IOException, PDFException, InsufficientPermissionsException {
        try {
            checkPermission(Operation.COPY_CONTENTS);
        } catch (DocumentStudioException ex) {
            throw new InsufficientPermissionsException(ExceptionMessages.
                    getString(PDFPatternGraphicsState.decode(""))
                    + ExceptionMessages.getString(Operation.COPY_CONTENTS.
                    toString()), ex);
        }
        
        if ((aPageNumber < 0) || (aPageNumber > getPageCount())) {
            throw new PDFException(
                    ExceptionMessages.getString(SearchElement.decode("")));
        } else if ((aWidth <= 0) || (aHeight <= 0)) {
            throw new PDFException(
                    ExceptionMessages.getString(PDFPatternGraphicsState.decode("")));
        }

        BufferedImage lImage = new BufferedImage(aWidth, aHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D lG2D = lImage.createGraphics();
        lG2D.fillRect(0, 0, lImage.getWidth(), lImage.getHeight());

        drawScaled(aPageNumber, lG2D, 0.0, 0.0, lImage.getWidth(), lImage.getHeight());
        lG2D.dispose();

        return lImage;
    }

    void layoutTable(TableLayout aTableLayout, double aXPosition, double aYPosition,
            int aPageNumber, PDFFont aDefaultFont) throws PDFException, IOException,
            InsufficientPermissionsException {
        if (aTableLayout == null) {
            throw new PDFException(ExceptionMessages.getString(SearchElement.decode("")));
        }
        int lNewPage = aPageNumber;
        int lWalkVar = 0;
        double lYReference = 0;
        double lXReference = 0;
        double lHeight = 0;
        if ((aTableLayout.getCellList() == null) ||
                (aTableLayout.getCellList().isEmpty())) {
            throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.decode("")));
        }
        if (getPageCount() < aPageNumber) {
            throw new PDFException(ExceptionMessages.getString(SearchElement.decode("")));
        }
        if (aDefaultFont == null) {
            throw new PDFException(
                    ExceptionMessages.getString(PDFPatternGraphicsState.decode("")));
        }
        PDFPage lClearSpacePage;
        lClearSpacePage = pageTree.getPage(aPageNumber);
        if (CoreUtils.convertToPoints(
                measurementUnit, aYPosition) > lClearSpacePage.pageHeight) {
            return;
        }
        if (CoreUtils.convertToPoints(
                lClearSpacePage.measurementUnit, aYPosition) < 0) {
            return;
        }
        try {
            checkPermission(Operation.MODIFY_CONTENTS);
        } catch (DocumentStudioException ex) {
            throw new InsufficientPermissionsException(ExceptionMessages.
                    getString(SearchElement.decode(""))
                    + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.
                    toString()), ex);
        }
        String lDummyString = "";
        int lCellPointer = 0;
        int lCellIndex = 0;
        int lSpareCount = 0;
        int lTempCount = 0;
        PDFFont lFont = null;
        String lTextToWrap;
        lXReference = CoreUtils.convertToPoints(lClearSpacePage.measurementUnit, aXPosition);
        lXReference += lClearSpacePage.pageLeftMargin;
        lYReference = CoreUtils.convertToPoints(lClearSpacePage.measurementUnit, aYPosition);
        ArrayList lCellList = aTableLayout.getCellList();
        aTableLayout.currentX = lXReference;
        aTableLayout.currentY = lYReference + lClearSpacePage.pageTopMargin + lClearSpacePage.
                pageHeaderHeight;
        double lRealXReference = lXReference;
        double lRealYReference = lYReference + lClearSpacePage.pageTopMargin + 
                lClearSpacePage.pageHeaderHeight;
        double lClearHeight = (lClearSpacePage.pageHeight -
                (lClearSpacePage.pageTopMargin + lClearSpacePage.pageHeaderHeight +
                lClearSpacePage.pageBottomMargin + lClearSpacePage.pageFooterHeight));
        double lHalfHeight = lClearHeight - lYReference;
        for (int k = 0; k < aTableLayout.totalColumns; k++) {
            aTableLayout.colHeightArray[k] = aTableLayout.currentY;
        }
        if (aTableLayout.autoAdjRowHeight) {
            // Row heights follow the wrapped text of the cells in each row
            ArrayList lCellsInRow = new ArrayList();
            int lCount = 0;
            int lColSpanPointer = 0;
            for (lWalkVar = 0; lWalkVar < lCellList.size(); lWalkVar++) {
                TableCell2 lCell = (TableCell2) lCellList.get(lWalkVar);
                lColSpanPointer += lCell.colSpan;
            }
            for (lWalkVar = 0; lWalkVar < lCellList.size(); lWalkVar++) {
                TableCell2 lCell = (TableCell2) lCellList.get(lWalkVar);
                lFont = null;
                if (lCell.font != null) {
                    lFont = lCell.font;
                } else {
                    lFont = aDefaultFont;
                }
                if ((lHalfHeight - aTableLayout.rowHeight) < 0) {

                    PDFFont lTemp = lClearSpacePage.font;
                    lClearSpacePage = new PDFPage(lClearSpacePage.pageWidth,
                            lClearSpacePage.pageHeight,
                            lClearSpacePage.pageHeaderHeight,
                            lClearSpacePage.pageFooterHeight,
                            lClearSpacePage.pageLeftMargin,
                            lClearSpacePage.pageTopMargin,
                            lClearSpacePage.pageRightMargin,
                            lClearSpacePage.pageBottomMargin,
                            MeasurementUnit.POINTS);
                    lClearSpacePage.font = lTemp;
                    lNewPage += 1;
                    pageTree.insert(lNewPage, lClearSpacePage);
                    aTableLayout.currentY = lClearSpacePage.pageTopMargin + lClearSpacePage.
                            pageHeaderHeight;
                    lHalfHeight = lClearHeight;
                    aTableLayout.currentX = lXReference;
                }
                lCell.width = 0;
                for (lCellPointer = lCellIndex; lCellPointer < lCell.colSpan + lCellIndex &&
                        lCellPointer < aTableLayout.totalColumns; lCellPointer++) {
                    lCell.width += (float) (aTableLayout.colWidthArray[lCellPointer]);
                }
                if (lCell.text == null) {
                    lCell.text = lDummyString;
                }
                lTextToWrap = lCell.text;
                int lNoOfRows = 0;
                PDFRect lCellRect = new PDFRect(lCell.x,
                        lCell.y, lCell.width, lFont.getHeight());
                lCellRect.x += CoreUtils.convertToPoints(MeasurementUnit.POINTS, 
                        lCell.cellLeftMargin);
                lCellRect.y += CoreUtils.convertToPoints(MeasurementUnit.POINTS,
                        lCell.cellTopMargin);
                lCellRect.width -= CoreUtils.convertToPoints(MeasurementUnit.POINTS,
                        (lCell.cellLeftMargin +
                        lCell.cellRightMargin));
                lCellRect.height = lFont.getHeight();
                while (lTextToWrap != lDummyString) {
                    lTextToWrap = lClearSpacePage.wrapText(lTextToWrap,
                            lCellRect,
                            0,
                            lFont,
                            MeasurementUnit.POINTS,
                            null);
                    lCellRect.y += lFont.getHeight();
                    lCell.y += lFont.getHeight();
                    lNoOfRows++;
                }
                lCell.height = (lNoOfRows * lFont.getHeight()) + (lFont.getHeight() / 2.0);
                lCell.height += CoreUtils.convertToPoints(MeasurementUnit.POINTS,
                        (lCell.cellTopMargin +
                        lCell.cellBottomMargin));
                lCellsInRow.add(lCell);
                lCellIndex += lCell.colSpan;
                if (lCell.formfield != null) {
                    if (lCell.formfield.fieldType == 3) {
                        ArrayList lRadioButtonList = (ArrayList) (lCell.formfield.getChildList());
                        Iterator lIter = lRadioButtonList.iterator();
                        while (lIter.hasNext()) {
                            PDFFormRadioButton lRadioButton = (PDFFormRadioButton) lIter.next();
                            if (lRadioButton.bounds.height > lCell.height) {
                                lCell.height = lRadioButton.bounds.height;
                            }
                        }
                    } else {
                        lCell.height = ((PDFFormField) lCell.formfield).bounds.height;
                    }
                }
                if ((lCellIndex >= aTableLayout.totalColumns) || (lCellIndex >= lColSpanPointer)) {
                    double lMaxHeight = 0;
                    for (int j = 0; j < lCellsInRow.size(); j++) {
                        TableCell2 lInnerCell = (TableCell2) lCellsInRow.get(j);
                        if (lInnerCell.height > lMaxHeight) {
                            lMaxHeight = lInnerCell.height;
                        }
                    }
                    if ((lHalfHeight - lMaxHeight) < 0) {
                        // The row does not fit: split its cells over the following pages
                        for (int j = 0; j < lCellsInRow.size(); j++) {
                            TableCell2 lDrawCell = (TableCell2) lCellsInRow.get(j);
                            lDrawCell.x = aTableLayout.currentX;
                            lDrawCell.y = aTableLayout.currentY;
                            lDrawCell.height = lMaxHeight;
                            lCount = 0;
                            lHeight = 0;
                            double lTempHalfHeight = lHalfHeight;
                            while (lTempHalfHeight > 0) {
                                lTempHalfHeight -= aTableLayout.rowHeight;
                                if (lTempHalfHeight > 0) {
                                    lHeight += aTableLayout.rowHeight;
                                }
                            }
                            PDFRect lRect = new PDFRect(aTableLayout.currentX,
                                    aTableLayout.currentY,
                                    lDrawCell.width,
                                    lMaxHeight);
                            double lRectHeight = lHeight;
                            drawCell(aTableLayout.currentX,
                                    aTableLayout.currentY,
                                    lDrawCell,
                                    lHeight,
                                    lClearSpacePage);
                            drawCellContent(aTableLayout.currentX,
                                    aTableLayout.currentY,
									lHeight,
                                    lDrawCell,
                                    lClearSpacePage,
                                    lRect,
                                    lFont);
                            lTempHalfHeight = lMaxHeight - lHeight +
                                    CoreUtils.convertToPoints(MeasurementUnit.POINTS,
                                    (lCell.cellTopMargin +
                                    lCell.cellBottomMargin));
                            lCount = 0;
                            while (lTempHalfHeight > 0) {
                                lNewPage += 1;
                                if (lSpareCount > 0) {
                                    lClearSpacePage = pageTree.getPage(lNewPage);
                                    lCount++;
                                    lSpareCount--;
                                } else {
                                    PDFFont lTemp = lClearSpacePage.font;
                                    lClearSpacePage = new PDFPage(lClearSpacePage.pageWidth,
                                            lClearSpacePage.pageHeight,
                                            lClearSpacePage.pageHeaderHeight,
                                            lClearSpacePage.pageFooterHeight,
                                            lClearSpacePage.pageLeftMargin,
                                            lClearSpacePage.pageTopMargin,
                                            lClearSpacePage.pageRightMargin,
                                            lClearSpacePage.pageBottomMargin,
                                            MeasurementUnit.POINTS);
                                    lClearSpacePage.font = lTemp;
                                    pageTree.insert(lNewPage, lClearSpacePage);
                                    lCount++;
                                }
                                if (lTempHalfHeight <= lClearHeight) {
                                    lHeight = lTempHalfHeight;
                                    lTempHalfHeight -= lClearHeight;
                                } else {
                                    lHeight = lClearHeight;
                                    lTempHalfHeight = lTempHalfHeight -
                                            lHeight +
                                            CoreUtils.convertToPoints(MeasurementUnit.POINTS,
                                            (lCell.cellTopMargin +
                                            lCell.cellBottomMargin));
                                }
                                drawCell(aTableLayout.currentX,
                                        lClearSpacePage.pageTopMargin + lClearSpacePage.
                                        pageHeaderHeight,
                                        lDrawCell,
                                        lHeight,
                                        lClearSpacePage);
                                lRect.y = (lClearSpacePage.pageTopMargin + lClearSpacePage.
                                        pageHeaderHeight) - lRectHeight;
                                lRectHeight += lHeight;
                                drawCellContent(aTableLayout.currentX,
                                        lClearSpacePage.pageTopMargin + lClearSpacePage.
                                        pageHeaderHeight,
                                        lHeight,
                                        lDrawCell,
                                        lClearSpacePage,
                                        lRect,
                                        lFont);
                            }
                            if (!(j == (lCellsInRow.size() - 1))) {
                                lNewPage -= lCount;
                                lSpareCount += lCount;
                                lClearSpacePage = pageTree.getPage(lNewPage);
                                lCellIndex += lCell.colSpan;
                                aTableLayout.currentX += lDrawCell.width;
                            }
                        }
                        aTableLayout.currentY = lHeight + lClearSpacePage.pageTopMargin +
                                lClearSpacePage.pageHeaderHeight;
                        lHalfHeight = lClearHeight - lHeight;
                    } else {
                        for (int j = 0; j < lCellsInRow.size(); j++) {
                            TableCell2 lDrawCell = (TableCell2) lCellsInRow.get(j);
                            lDrawCell.x = aTableLayout.currentX;
                            lDrawCell.y = aTableLayout.currentY;
                            lDrawCell.height = lMaxHeight;
                            lCount = 0;
                            lFont = null;
                            if (lDrawCell.font != null) {
                                lFont = lDrawCell.font;
                            } else {
                                lFont = aDefaultFont;
                            }
                            drawCell(aTableLayout.currentX,
                                    aTableLayout.currentY,
                                    lDrawCell,
                                    lMaxHeight,
                                    lClearSpacePage);
                            drawCellContent(aTableLayout.currentX,
                                    aTableLayout.currentY, lMaxHeight,
                                    lDrawCell,
                                    lClearSpacePage,
                                    lFont);
                            aTableLayout.currentX += lDrawCell.width;
                        }
                        aTableLayout.currentY += lMaxHeight;
                        lHalfHeight -= lMaxHeight;
                    }
                    lCellsInRow = new ArrayList();
                    aTableLayout.currentX = lXReference;
                    lCellIndex = 0;
                    lColSpanPointer -= aTableLayout.totalColumns;
                }

            }
        } else {
            for (lWalkVar = 0; lWalkVar < lCellList.size(); lWalkVar++) {
                TableCell2 lCell = (TableCell2) lCellList.get(lWalkVar);
                if (lCellIndex >= aTableLayout.totalColumns) {
                    aTableLayout.currentX = lXReference;
                    lCellIndex = 0;
                    aTableLayout.currentY += aTableLayout.rowHeight;
                    lRealYReference += aTableLayout.rowHeight;
                    lRealXReference = lXReference;
                    lHalfHeight -= aTableLayout.rowHeight;
                }
                if ((lHalfHeight - aTableLayout.rowHeight) < 0) {
                    double lY = aTableLayout.colHeightArray[lCellIndex] - lHalfHeight;
                    if (lSpareCount > 0) {
                        lSpareCount--;
                        lNewPage += 1;
                        lClearSpacePage = pageTree.getPage(lNewPage);
                    } else {
                        lClearSpacePage = new PDFPage(lClearSpacePage.pageWidth,
                                lClearSpacePage.pageHeight,
                                lClearSpacePage.pageHeaderHeight,
                                lClearSpacePage.pageFooterHeight,
                                lClearSpacePage.pageLeftMargin,
                                lClearSpacePage.pageTopMargin,
                                lClearSpacePage.pageRightMargin,
                                lClearSpacePage.pageBottomMargin,
                                MeasurementUnit.POINTS);
                        lNewPage += 1;
                        pageTree.insert(lNewPage, lClearSpacePage);
                    }
                    lRealYReference = lClearSpacePage.pageTopMargin + lClearSpacePage.
                            pageHeaderHeight;
                    lHalfHeight = lClearHeight;
                }
                boolean lFlag = true;
                lFont = null;
                if (lCell.font != null) {
                    lFont = lCell.font;
                } else {
                    lFont = aDefaultFont;
                }
                while (lFlag) {
                    if (aTableLayout.currentY < aTableLayout.colHeightArray[lCellIndex]) {
                        // Column still covered by a row-spanning cell above: skip it
                        if ((lHalfHeight - aTableLayout.rowHeight) < 0) {
                            lNewPage += 1;
                            if (lSpareCount > 0) {
                                lSpareCount--;
                                lClearSpacePage = pageTree.getPage(lNewPage);
                            } else {
                                lClearSpacePage = new PDFPage(lClearSpacePage.pageWidth,
                                        lClearSpacePage.pageHeight,
                                        lClearSpacePage.pageHeaderHeight,
                                        lClearSpacePage.pageFooterHeight,
                                        lClearSpacePage.pageLeftMargin,
                                        lClearSpacePage.pageTopMargin,
                                        lClearSpacePage.pageRightMargin,
                                        lClearSpacePage.pageBottomMargin,
                                        MeasurementUnit.POINTS);
                                pageTree.insert(lNewPage, lClearSpacePage);
                            }
                            lRealYReference = lClearSpacePage.pageTopMargin + lClearSpacePage.
                                    pageHeaderHeight;
                            lHalfHeight = lClearHeight;
                        }
                        lCellIndex++;
                        if (lCellIndex >= aTableLayout.totalColumns) {
                            lHalfHeight -= aTableLayout.rowHeight;
                            lRealYReference += aTableLayout.rowHeight;
                            aTableLayout.currentY += aTableLayout.rowHeight;
                            aTableLayout.currentX = lXReference;
                            lRealXReference = lXReference;
                            lCellIndex = 0;
                            continue;
                        }
                        aTableLayout.currentX += aTableLayout.colWidthArray[lCellIndex - 1];
                        lRealXReference += aTableLayout.colWidthArray[lCellIndex - 1];
                        continue;
                    }
                    double lColDiff;

                    lCell.width = 0;
                    lTempCount = 0;
                    for (lCellPointer = lCellIndex; lCellPointer < lCell.colSpan +
                            lCellIndex && lCellPointer < aTableLayout.totalColumns &&
                            aTableLayout.currentY >= aTableLayout.colHeightArray[lCellPointer];
                            lCellPointer++) {
                        lCell.width += (float) (aTableLayout.colWidthArray[lCellPointer]);
                        lTempCount++;
                    }
                    for (lCellPointer = lCellIndex; lCellPointer < (lCell.colSpan + lCellIndex) && lCellPointer < aTableLayout.totalColumns && aTableLayout.currentY >= aTableLayout.colHeightArray[lCellPointer]; lCellPointer++) {
                        aTableLayout.colHeightArray[lCellPointer] =
                                aTableLayout.colHeightArray[lCellPointer] +
                                (aTableLayout.rowHeight * lCell.rowSpan);
                    }
                    lCell.colSpan = lTempCount;
                    if ((lHalfHeight - (aTableLayout.rowHeight * lCell.rowSpan)) >= 0) {
                        drawCell(lRealXReference,
                                lRealYReference,
                                lCell,
                                (aTableLayout.rowHeight * lCell.rowSpan),
                                lClearSpacePage);
                        drawCellContent(lRealXReference,
                                lRealYReference,
                                (aTableLayout.rowHeight * lCell.rowSpan),
                                lCell,
                                lClearSpacePage,
                                lFont);
                        lCellIndex += lCell.colSpan;
                        lFlag = false;
                    } else {
                        lTempCount = 0;
                        lHeight = 0;
                        double lTempHalfHeight = lHalfHeight;
                        PDFRect lRect = new PDFRect(lRealXReference,
                                lRealYReference,
                                lCell.width,
                                (aTableLayout.rowHeight * lCell.rowSpan));
                        while (lTempHalfHeight > 0) {
                            lTempHalfHeight -= aTableLayout.rowHeight;
                            if (lTempHalfHeight >= 0) {
                                lHeight += aTableLayout.rowHeight;
                            }
                        }
                        drawCell(lRealXReference,
                                lRealYReference,
                                lCell,
                                lHeight,
                                lClearSpacePage);
                        drawCellContent(lRealXReference,
                                lRealYReference,
								lHeight,
                                lCell,
                                lClearSpacePage,
                                lRect,
                                lFont);
                        double lRectHeight = lHeight;
                        lColDiff = ((aTableLayout.rowHeight * lCell.rowSpan)) - lHeight;
                        lTempCount = 0;
                        while (lColDiff > 0) {
                            lNewPage += 1;
                            if (lSpareCount > 0) {
                                lClearSpacePage = pageTree.getPage(lNewPage);
                                lTempCount++;
                                lSpareCount--;
                            } else {
                                lClearSpacePage = new PDFPage(lClearSpacePage.pageWidth,
                                        lClearSpacePage.pageHeight,
                                        lClearSpacePage.pageHeaderHeight,
                                        lClearSpacePage.pageFooterHeight,
                                        lClearSpacePage.pageLeftMargin,
                                        lClearSpacePage.pageTopMargin,
                                        lClearSpacePage.pageRightMargin,
                                        lClearSpacePage.pageBottomMargin,
                                        MeasurementUnit.POINTS);
                                pageTree.insert(lNewPage, lClearSpacePage);
                                lTempCount++;
                            }
                            lRect.y = (lClearSpacePage.pageTopMargin + lClearSpacePage.
                                    pageHeaderHeight) - lRectHeight;
                            lRectHeight += lHeight;
                            if (lColDiff <= lClearHeight) {
                                drawCell(lRealXReference,
                                        lClearSpacePage.pageTopMargin + lClearSpacePage.
                                        pageHeaderHeight,
                                        lCell,
                                        lColDiff,
                                        lClearSpacePage);
                                drawCellContent(lRealXReference,
                                        (lClearSpacePage.pageTopMargin + lClearSpacePage.
                                        pageHeaderHeight),
                                        lColDiff,
                                        lCell,
                                        lClearSpacePage,
                                        lRect,
                                        lFont);
                                lColDiff -= lClearHeight;
                            } else {
                                lHeight = 0;
                                lTempHalfHeight = lClearHeight;
                                while (lTempHalfHeight > 0) {
                                    lTempHalfHeight -= aTableLayout.rowHeight;
                                    if (lTempHalfHeight >= 0) {
                                        lHeight += aTableLayout.rowHeight;
                                    }
                                }
                                drawCell(lRealXReference,
                                        (lClearSpacePage.pageTopMargin + lClearSpacePage.
                                        pageHeaderHeight),
                                        lCell,
                                        lHeight,
                                        lClearSpacePage);
                                drawCellContent(lRealXReference,
                                        (lClearSpacePage.pageTopMargin + lClearSpacePage.
                                        pageHeaderHeight),
                                        lHeight,
                                        lCell,
                                        lClearSpacePage,
                                        lRect,
                                        lFont);
                                lColDiff -= lHeight;
                            }
                        }
                        lNewPage -= lTempCount;
                        lSpareCount += lTempCount;
                        lClearSpacePage = pageTree.getPage(lNewPage);
                        lCellIndex += lCell.colSpan;
                        lFlag = false;
                    }
                }

                aTableLayout.currentX += lCell.width;
                lRealXReference += lCell.width;
            }
        }
    }

}
