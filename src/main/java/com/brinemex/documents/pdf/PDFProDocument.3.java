package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.SearchItem;
import com.brinemex.documents.dom.SearchElement;
import com.brinemex.documents.enums.Operation;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

class PDFProDocument extends PDFStdDocument implements Serializable {

    protected PDFDict namesDict;
    protected PDFDict embDict;

    Hashtable<Integer, FontResource> objectCache;

    protected List fileAttachList;

    PdfSignature digitalSignature;

    private double scaleFactor;

    private int fieldCount;

    int dpi;
    Document datasetsDocument;

    private static final long serialVersion = 1L;
    boolean overrideFieldAppearanceStreams;

    private Context handler;
    ArrayList attachments;

    private DataOutputStream outputStream;

    final static int MODE_EDIT = 2;

    boolean attachmentsDisabled = false;
    int currentPage;


    synchronized void removeFormFieldsOfType(int type) throws IOException, PDFException, InsufficientPermissionsException {
        PDFPage page = null;
        List fields = null;
        PDFFormField field = null;
        int pageCount = getPageCount();
        for (int count = 1; count <= pageCount; count++) {
            page = getPageAt(count);
            fields = page.collectFieldsOfType(type);

            if (fields == null || fields.isEmpty()) {
                continue;
            }
            int fieldCount = fields.size();
            for (int fieldCnt = 0; fieldCnt < fieldCount; fieldCnt++) {
                field = (PDFFormField)fields.get(fieldCnt);

                if ((field.fieldType == 4 || field.fieldType == 3) && field.kids != null) {
                    // A handled kid leaves the list, so the same index is visited again
                    for (int index = 0; index < field.kids.size(); index++) {
                        PDFFormField kid = (PDFFormField)field.kids.get(index);
                        if (processField(page, kid)) {
                            index--;
                        }
                    }
                } else {
                    processField(page, field);
                }
            }
        }
        refreshState();
    }

    private boolean containsObjectRef(PageAnnotations annotContainer, int objNum, int obGen) {
        return annotContainer.annotRefs.contains(new PDFIndirectReference(objNum, obGen));
    }


    private IIOMetadata createImageMetadata(BufferedImage bufImage, ImageWriter writer, ImageWriteParam imgWriteParam) {
        ImageTypeSpecifier typeSpecifier = javax.imageio.ImageTypeSpecifier.createFromRenderedImage(bufImage);
        IIOMetadata metadata = writer.getDefaultImageMetadata(typeSpecifier, imgWriteParam);
        return metadata;
    }
    
    
    synchronized void setFieldLocked(String name) throws IOException, PDFException, InsufficientPermissionsException {
        updateFieldsByName(name, true);
    }

    private void searchPages(List<SearchItem> searchItems, PageRangeSettings pageRange, List<List<PDFSearchElement>> searchResult) throws PDFException, IOException {
        searchDocumentProperties(searchItems, searchResult);
        Vector vEmbedded = getPages(pageRange);
        searchAnnotations(vEmbedded, searchItems, searchResult);
        searchBookmarks(searchItems, searchResult);
    }


    synchronized List getAllPageFormFieldList() throws PDFException, IOException {
        List vFormFields = new ArrayList();
        PDFPage page = null;
        List vTemp = null;
        int pageCount = getPageCount();
        for (int count = 1; count <= pageCount; count++) {
            page = getPageAt(count);
            if (page != null) {
                vTemp = page.collectAllFields();
                vFormFields.addAll(vTemp);
            }
        }
        return vFormFields;
    }

    void addSignatureField(String certicateFile, String password, String location, String reason, String contact, int pageNumber,
            Date signingDate, String signerName, PDFRect regtangle, Color bgColor, PDFFont pdfFont) throws PDFException, IOException, InsufficientPermissionsException {
        PdfSignature sig = new PdfSignature(certicateFile, password, location, reason, contact, pageNumber);
        sig.setFieldName(signerName);
        sig.setFieldRect(regtangle);
        sig.setTimeStamp(signingDate);
        sig.setBackgroundcolor(bgColor);
        sig.setFont(pdfFont);
        attachSignatureField(sig);
    }

    void drawPageInRect(int pageNo, Graphics graphicsContext, Rectangle2D regtangle) throws IOException, PDFException {
        drawPage(pageNo, graphicsContext, regtangle.getX(), regtangle.getY(), regtangle.getWidth(), regtangle.getHeight());
    }

    Context getStateHolder() {
        return this.handler;
    }

    protected void drawCellContent(double cellX, double cellY, double cellHeight, CellPaint paint, PDFPage page, PDFRect bounds, PDFFont pdfFont) throws IOException, PDFException, InsufficientPermissionsException {
        if (pdfFont == null) {
            throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
        }

        if (cellHeight == 0) {
            return;
        }
        // Table values are kept in points; convert them to the page's unit
        cellX = CoreUtils.convertFromPoints(page.measurementUnit, cellX);
        cellY = CoreUtils.convertFromPoints(page.measurementUnit, cellY);
        double width = CoreUtils.convertFromPoints(page.measurementUnit, paint.width);
        cellHeight = CoreUtils.convertFromPoints(page.measurementUnit, cellHeight);
        double cellLeftMargin = CoreUtils.convertFromPoints(page.measurementUnit, paint.cellLeftMargin);
        double cellTopMargin = CoreUtils.convertFromPoints(page.measurementUnit, paint.cellTopMargin);
        double cellRightMargin = CoreUtils.convertFromPoints(page.measurementUnit, paint.cellRightMargin);
        double cellBottomMargin = CoreUtils.convertFromPoints(page.measurementUnit, paint.cellBottomMargin);

        cellX += cellLeftMargin;
        cellY += cellTopMargin;
        width -= (cellLeftMargin + cellRightMargin);
        cellHeight -= (cellTopMargin + cellBottomMargin);
        PDFRect rect = new PDFRect(bounds.x, bounds.y, bounds.width, bounds.height);
        rect.x = CoreUtils.convertFromPoints(page.measurementUnit, rect.x);
        rect.y = CoreUtils.convertFromPoints(page.measurementUnit, rect.y);
        rect.width = CoreUtils.convertFromPoints(page.measurementUnit, rect.width);
        rect.height = CoreUtils.convertFromPoints(page.measurementUnit, rect.height);
        if (paint.image != null) {
            page.drawImage(paint.image, rect, new PDFRect(cellX, cellY, width, cellHeight), page.measurementUnit);
        }
        if (paint.text != null && paint.text != "") {

            CellTextOptions cellTxtOptns = new CellTextOptions();
            cellTxtOptns.setAlignment(paint.alignment);
            page.writeText(paint.text, new PDFRect(cellX, cellY, width, cellHeight),
                    pdfFont, cellTxtOptns, page.measurementUnit, true);
            paint.text = page.wrapText(paint.text, new PDFRect(cellX, cellY, width, cellHeight),
                    0.0, pdfFont, page.measurementUnit, null);
        }
        if (paint.formfield != null) {
        }
    }

    public int getAttachmentsCount() throws IOException, PDFException {
        int count = 0;
        if (attachmentsDisabled) {
            return 0;
        }

        if (fileAttachList != null && fileAttachList.size() > 0) {
            count += fileAttachList.size();
        }
        if (attachments != null && attachments.size() > 0) {
            count += attachments.size();
            return count;
        }
        if (reader == null) {
            return count;
        }
        if (catalog != null) {
            PDFObject obj = (PDFObject)catalog.dict.map.get(new PDFName("Names"));
            PDFArray attachmentsArrray = null;
            if (obj != null) {
                PDFDict namesDict = reader != null ? (PDFDict)reader.resolveObject(obj) : (PDFDict)obj;
                if (namesDict != null) {
                    obj = (PDFObject)namesDict.map.get(new PDFName("EmbeddedFiles"));
                    if (obj != null) {
                        PDFDict embeddedFilesDict = reader != null ? (PDFDict)reader.resolveObject(obj) : (PDFDict)obj;
                        if (embeddedFilesDict != null) {
                            obj = (PDFObject)embeddedFilesDict.map.get(new PDFName("Names"));
                            if (obj == null && embeddedFilesDict.map.containsKey(new PDFName("Kids"))) {
                                // The names are spread over the kids of the name tree
                                obj = (PDFObject)embeddedFilesDict.map.get(new PDFName("Kids"));
                                if (obj instanceof PDFArray) {
                                    PDFArray kidsArray = (PDFArray)obj;
                                    for (int i = 0; i < kidsArray.getList().size(); i++) {
                                        obj = (PDFObject)kidsArray.getList().get(i);
                                        obj = reader != null ? reader.resolveObject(obj) : obj;
                                        if (obj instanceof PDFDict) {
                                            if (attachmentsArrray == null) {
                                                attachmentsArrray = (PDFArray)((PDFDict)obj).map.get(new PDFName("Names"));
                                            } else {
                                                PDFArray tempArray = (PDFArray)((PDFDict)obj).map.get(new PDFName("Names"));
                                                attachmentsArrray.getList().addAll(tempArray.getList());
                                            }
                                        } else if (attachmentsArrray == null) {
                                            attachmentsArrray = reader != null ? (PDFArray)reader.resolveObject(obj) : (PDFArray)obj;
                                        } else {
                                            PDFArray tempArray = reader != null ? (PDFArray)reader.resolveObject(obj) : (PDFArray)obj;
                                            attachmentsArrray.getList().addAll(tempArray.getList());
                                        }
                                    }
                                }
                            } else {
                                attachmentsArrray = reader != null ? (PDFArray)reader.resolveObject(obj) : (PDFArray)obj;
                            }
                            // The array holds pairs of a name and its file specification
                            if (attachmentsArrray != null && attachmentsArrray.getList().size() > 0) {
                                count += attachmentsArrray.getList().size() / 2;
                                return count;
                            }
                        }
                    }
                }
            }
        }
        return count;
    }
    
    
    void drawPage(int pageNo, Graphics graphicsContext) throws IOException, PDFException {
        drawPage(pageNo, graphicsContext, new Point2D.Double(0.0, 0.0), 1.0);
    }

    protected void updateFormfieldDataExcelGroup(List fields, Node parentNode) {
        PDFFormField field = null;
        int checkedIndex = 0;
        int fieldCount = fields.size();
        for (int i = 0; i < fieldCount; i++) {
            field = (PDFFormField)fields.get(i);
            if (field instanceof PDFFormRadioButton) {
                if (((PDFFormRadioButton)field).getState() == 1) {
                    checkedIndex = i + 1;
                    break;
                }
            }
        }
        if (checkedIndex > 0 && field != null) {
            String fullFieldName = field.getName();
            String nodeValue = Integer.toString(checkedIndex);
            fullFieldName = removeSpecialChars(fullFieldName);
            Node fieldNode = getInnerNode(fullFieldName, parentNode);
            if (fieldNode != null) {
                setNodeValue(fieldNode, nodeValue);
            }
        }
    }

    void attachSignatureField(PdfSignature sig) throws PDFException, IOException, InsufficientPermissionsException {
        try {
            checkPermission(Operation.DIGITAL_SIGNING);
        } catch (DocumentStudioException ex) {
            throw new InsufficientPermissionsException(ExceptionMessages.getString(SearchElement.decodeString("")) +
                    ExceptionMessages.getString(Operation.DIGITAL_SIGNING.toString()), ex);
        }
        if (mode == 1 && (pageTree == null || pageTree.countPages() == 0)) {
            PDFPage pdfPage = getNewPdfPage();
            this.insertPage(pdfPage);
        }
        this.digitalSignature = sig;
        this.digitalSignature.attachToPdf((PDF) this);
    }

    private int getTypeCode(String name) {
        int typeCode = 5;
        if (name == null || name.equals("")) {
            return typeCode;
        }
        if (name.equalsIgnoreCase(PDFPatternGraphicsState.decodeString(""))) {
            typeCode = 10;
        } else if (name.equalsIgnoreCase(SearchElement.decodeString(""))) {
            typeCode = 12;
        }
        return typeCode;
    }

    private Object[] createStringTriple(String firstElement, String secondElement, String thirdElement) {
        Object[] resultArray = new Object[3];
        resultArray[0] = new String(firstElement);
        resultArray[1] = new String(secondElement);
        resultArray[2] = new String(thirdElement);
        return resultArray;
    }

    /**
     * Adds a text watermark, rendered at the given resolution.
     *
     * @param resolution dots per inch, from 10 to 4800.
     *
     */
    void addTextWatermark(String text, int position, float opacity, int resolution) throws PDFException, IOException, InsufficientPermissionsException {
        if (resolution >= 10 && resolution <= 4800) {
            this.dpi = resolution;
            addTextWatermark(text, position, opacity);
            this.dpi = 72;
        } else {
            throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
        }
    }

    List searchDocument(List searchItems, PageRangeSettings pageRange, List
            arrSubtypeToAvoid, List arrSubtypeToBeSearched) throws PDFException, IOException, InsufficientPermissionsException {
        List searchResult = searchDocument(searchItems, arrSubtypeToAvoid, arrSubtypeToBeSearched);
        return search(searchResult, pageRange);
    }

    void prepareWriting() throws IOException, PDFException, InsufficientPermissionsException {
        if (mode == 1) {
            return;
        }

        try {
            checkPermission(Operation.MODIFY_CONTENTS);
        } catch (DocumentStudioException ex) {

            throw new InsufficientPermissionsException(ExceptionMessages.getString(SearchElement.decodeString("")) + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), ex);

        }

        List fields = getAllFormFields(7);

        for (int ind = 0; ind < fields.size(); ind++) {
            PDFFormField field = (PDFFormField)fields.get(ind);
            field.delete();
        }

        catalog.dict.map.remove(new PDFName("Perms"));
        catalog.pendingRefs.remove(new PDFName("Perms"));
    }

    void exportPagesToTiff(String imagePath, PageRangeSettings pageRange, int imageWidthToCreate, int imageHeightToCreate, int compressionType,
            float quality, int resolution) throws PDFException, IOException, InsufficientPermissionsException {
        if (mode != 2) {
            throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
        }

        Vector vPages = getPages(pageRange);
        if (vPages == null || vPages.size() == 0) {
            throw new PDFException(ExceptionMessages.getString(SearchElement.decodeString("")));
        }

        if (compressionType < -1 || compressionType > 8) {
            throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
        }
        if (quality < 0 || quality > 1) {
            throw new PDFException(ExceptionMessages.getString(SearchElement.decodeString("")));
        }
        if (imageWidthToCreate <= 0) {
            throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
        }
        if (imageHeightToCreate <= 0) {
            throw new PDFException(ExceptionMessages.getString(SearchElement.decodeString("")));
        }

        BufferedImage pageImage = null;
        File exportFile = null;
        try {
            exportFile = new File(imagePath);
            if (exportFile.isDirectory()) {
                String sDoc = getFileName2((PDF) this);
                int ix = sDoc.lastIndexOf(PDFPatternGraphicsState.decodeString(""));
                sDoc = sDoc.substring(0, ix) + ".tiff";
                exportFile = new File(exportFile.getPath(), sDoc);
            }

            Iterator writItr = ImageIO.getImageWritersByFormatName(SearchElement.decodeString(""));

            ImageWriter imageWriter = (ImageWriter)writItr.next();
            ImageOutputStream ios = javax.imageio.ImageIO.createImageOutputStream(exportFile);
            imageWriter.setOutput(ios);
            boolean firstPageExport = true;
            ImageWriteParam writeParam = getImageWriteParam(compressionType, quality);
            this.dpi = resolution;
            for (Iterator pageItr = vPages.iterator(); pageItr.hasNext();) {
                int pageNo = (Integer)pageItr.next();

                pageImage = renderPageTiff(pageNo, imageWidthToCreate, imageHeightToCreate, getLineHeight(compressionType), dpi, scaleFactor);

                final IIOMetadata meta = buildImageMetadata(imageWriter, pageImage, writeParam, dpi);

                IIOImage iioimage = new IIOImage(pageImage, null, meta);
                if (!firstPageExport) {
                    imageWriter.writeInsert(-1, iioimage, writeParam);
                } else {
                    imageWriter.write(null, iioimage, writeParam);
                    firstPageExport = false;
                }
            }
            this.dpi = 72;
            imageWriter.dispose();
            ios.close();
        } catch (NoSuchElementException noSuchEx) {
            throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
        }
    }


    @Override
    protected void setCatalog() throws IOException, PDFException {
        if (this.catalog == null) {
            this.catalog = new PDFAcroForm(new PDFDict(new HashMap()));
        }

        setViewPref();

        embedFile();
        if (embDict != null && namesDict != null) {
            embDict.objNumber = getNewObjNo(this, embDict.objNumber);
            namesDict.map.put(new PDFName("EmbeddedFiles"), new PDFIndirectReference(embDict.objNumber, 0));
            namesDict.objNumber = getNewObjNo(this, namesDict.objNumber);
            catalog.dict.map.put(new PDFName("Names"), new PDFIndirectReference(
                    namesDict.objNumber, 0));

        } else if (namesDict != null) {
            namesDict.objNumber = getNewObjNo(this, namesDict.objNumber);
            catalog.dict.map.put(new PDFName("Names"), new PDFIndirectReference(namesDict.objNumber, 0));
        }
        PDFPortfolioSettings portfolioSettings = ((PDFEncoderSettings)getEncoderSettings()).getPortfolioSettings();
        PortfolioCreationMode collectionCreationMode = portfolioSettings.getPortfolioCreationMode();
        PortfolioLayoutMode portfolioLayoutMode = portfolioSettings.getLayoutMode();
        PDFDict collectionDict = null;

        switch (collectionCreationMode) {
            case OFF:
                catalog.dict.map.remove(new PDFName("Collection"));
                catalog.pendingRefs.remove(new PDFName("Collection"));
                break;
            case ALWAYS:
                collectionDict = new PDFDict(new HashMap());
                applyPortfolioLayout(collectionDict, portfolioLayoutMode);
                catalog.dict.setValue(new PDFName("Collection"), collectionDict);
                catalog.pendingRefs.remove(new PDFName("Collection"));
                break;
            case ONLY_WHEN_ATTACHMENTS_EXIST:
                if (hasAttachments()) { // attaches collection only when any file is attached for this document
                    PDFObject obj = catalog.dict.getValue(new PDFName("Collection"));
                    if (obj != null && reader != null) {
                        obj = reader.resolveObject(obj);
                        if (obj instanceof PDFDict) {
                            collectionDict = (PDFDict)obj;
                            updateIndirectRefs(this, collectionDict, true);
                        }
                    }
                    if (collectionDict == null) {
                        collectionDict = new PDFDict(new HashMap());
                    }

                    applyPortfolioLayout(collectionDict, portfolioLayoutMode);
                    catalog.dict.setValue(new PDFName("Collection"), collectionDict);
                } else {
                    catalog.dict.map.remove(new PDFName("Collection"));
                }
                catalog.pendingRefs.remove(new PDFName("Collection"));
                break;
            case WHEN_INPUT_IS_PORTFOLIO:
                PDFObject obj = catalog.dict.getValue(new PDFName("Collection"));
                if (obj != null && reader != null) {
                    obj = reader.resolveObject(obj);
                    if (obj instanceof PDFDict) {
                        collectionDict = (PDFDict)obj;
                        updateIndirectRefs(this, collectionDict, true);
                        applyPortfolioLayout(collectionDict, portfolioLayoutMode);
                        catalog.dict.setValue(new PDFName("Collection"), collectionDict);
                        catalog.pendingRefs.remove(new PDFName("Collection"));
                    }
                }
                break;
            default:
                break;
        }

        super.setCatalog();
    }


    synchronized void removeFormFieldsFromPage(int pageNo) throws IOException, PDFException, InsufficientPermissionsException {
        PDFPage page = getPageAt(pageNo);
        List fields = page.collectFields();
        PDFFormField field = null;
        if (fields != null && !fields.isEmpty()) {
            int fieldCount = fields.size();
            for (int fieldCnt = 0; fieldCnt < fieldCount; fieldCnt++) {
                field = (PDFFormField)fields.get(fieldCnt);

                if ((field.fieldType == 4 || field.fieldType == 3) && field.kids != null) {

                    for (int index = 0; index < field.kids.size(); index++) {
                        PDFFormField kid = (PDFFormField)field.kids.get(index);
                        if (processField(page, kid)) {
                            index--;
                        }
                    }
                } else {
                    processField(page, field);
                }
            }
        }
        refreshState();
    }

    synchronized void drawShapeOnPages(PDFRect rect, boolean image, PDFPen pen, PDFBrush brush, PageRangeSettings pageRange) throws IOException, PDFException, InsufficientPermissionsException {
        Vector vPages = getPages(pageRange);
        if (vPages == null || vPages.isEmpty()) {
            return;
        }

        for (Iterator pagesItl = vPages.iterator(); pagesItl.hasNext();) {
            Integer pageNum = (Integer)pagesItl.next();

            EditablePage pdfPage = getPageAt(pageNum.intValue());
            MeasurementUnit currPageMu = pdfPage.measurementUnit;
            pdfPage.measurementUnit = this.measurementUnit;
            pdfPage.drawRectangle(rect, image, pen, brush);
            pdfPage.measurementUnit = currPageMu;
        }
    }

    synchronized void updateFormFieldsByName(int pageNumber, String name, boolean setAsLocked) throws IOException, PDFException, InsufficientPermissionsException {

        PDFPage page = getPageAt(pageNumber);
        List fields = page.collectFieldsByName(name);
        PDFFormField field = null;
        if (fields != null && !fields.isEmpty()) {
            boolean isButtonType = false;
            int fieldCount = fields.size();
            for (int index = 0; index < fieldCount; index++) {
                field = (PDFFormField)fields.get(index);
                isButtonType = field.fieldType == 4
                        || field.fieldType == 3;

                if (isButtonType && field.kids != null) {
                    for (int kidIndex = 0; kidIndex < field.kids.size(); kidIndex++) {
                        PDFFormField kid = (PDFFormField)field.kids.get(kidIndex);
                        if (buildFieldAppearance(page, kid, true, setAsLocked)) {
                            processField(page, kid);
                            kidIndex--;
                        }
                    }
                } else {
                    buildFieldAppearance(page, field,
                            isButtonType, setAsLocked);
                    processField(page, field);
                }

            }
        }
        refreshState();
    }

    synchronized void clearPageFormFields(int pageNumber) throws IOException,
            PDFException, InsufficientPermissionsException {
        clearFormFields(pageNumber, -1);
    }
}
