package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.SearchItem;
import com.brinemex.documents.dom.SearchElement;
import com.brinemex.documents.enums.Operation;
import com.brinemex.documents.enums.SearchMode;
import com.brinemex.documents.enums.SearchOption;
import com.brinemex.documents.enums.SearchScope;
import com.brinemex.documents.pdf.fonts.PDFFont;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class PDFProDocument extends PDFStdDocument implements java.io.Serializable {

    void exportPageImages(PageRangeSettings prs, String outputPath,
            int resolution) throws java.io.IOException, PDFException,
            InsufficientPermissionsException {

        if (mode != 2) {
            throw new PDFException(
                    ExceptionMessages
                            .getString(SearchElement.decodeString("")));
        }

        Vector pages = getPages(prs);
        if (pages == null || pages.size() == 0) {
            throw new PDFException(
                    ExceptionMessages
                            .getString(PDFPatternGraphicsState.decodeString("")));
        }

        if (resolution < 10
                || resolution > 4800) {
            throw new PDFException(
                    ExceptionMessages
                            .getString(SearchElement.decodeString("")));
        }

        dpi = resolution;
        writeTiffPages(outputPath, pages, -1, 1.0f);
        dpi = 72;
    }

    private List<SearchItem> buildSearchItems(List searchList,
            List searchModeList, List searchOptionsList) throws PDFException,
            java.io.IOException {
        SearchItem searchItem = null;
        List<SearchItem> searchItemList = new ArrayList<SearchItem>();
        if (searchList == null || searchList.isEmpty()) {
            return searchItemList;
        }
        if (searchModeList == null) {
            searchModeList = new ArrayList();
        }
        if (searchOptionsList == null) {
            searchOptionsList = new ArrayList();
        }

        int size = searchList.size();
        if (searchModeList.size() < size) {
            int diff = size - searchModeList.size();
            for (int i = 0; i < diff; i++) {
                searchModeList.add(PDFSearchMode.LITERAL);
            }
        }
        if (searchOptionsList.size() < size) {
            int diff = size - searchOptionsList.size();
            for (int i = 0; i < diff; i++) {
                searchOptionsList.add(0);
            }
        }
        com.brinemex.documents.enums.SearchMode sm = com.brinemex.documents.enums.SearchMode.LITERAL;
        EnumSet<com.brinemex.documents.enums.SearchOption> searchOptions = null;
        PDFSearchMode pdfSearchMode = PDFSearchMode.LITERAL;
        int options = 0;
        for (int i = 0; i < size; i++) {
            sm = com.brinemex.documents.enums.SearchMode.LITERAL;
            searchOptions = EnumSet
                    .noneOf(com.brinemex.documents.enums.SearchOption.class);

            pdfSearchMode = (PDFSearchMode) searchModeList.get(i);
            if (pdfSearchMode == PDFSearchMode.REGEX) {
                sm = com.brinemex.documents.enums.SearchMode.REGEX;
            }
            options = ((Integer) searchOptionsList.get(i)).intValue();
            // Bit 1: match case, bit 2: match whole word
            if ((options & 1) == 1) {
                searchOptions
                        .add(com.brinemex.documents.enums.SearchOption.CASE_SENSITIVE);
            }
            if ((options & 2) == 2) {
                searchOptions
                        .add(com.brinemex.documents.enums.SearchOption.WHOLE_WORD);
            }

            searchItem = new SearchItem((String) searchList.get(i), sm,
                    searchOptions);
            searchItemList.add(searchItem);
        }
        return searchItemList;
    }

    protected void drawCellContent(double x, double y, double height,
            TableCell2 cell, PDFPage currentPage, PDFFont tableFont)
            throws java.io.IOException, PDFException,
            InsufficientPermissionsException {

        if (tableFont == null) {
            throw (new PDFException(
                    ExceptionMessages
                            .getString(PDFPatternGraphicsState.decodeString(""))));
        }

        if (height == 0) {
            return;
        }

        // Convert the location and size.
        x = com.brinemex.core.CoreUtils.convertFromPoints(
                currentPage.measurementUnit, x);
        y = com.brinemex.core.CoreUtils.convertFromPoints(
                currentPage.measurementUnit, y);

        double width = com.brinemex.core.CoreUtils.convertFromPoints(
                currentPage.measurementUnit, cell.width);
        double height2 = com.brinemex.core.CoreUtils.convertFromPoints(
                currentPage.measurementUnit, height);

        double leftMargin = com.brinemex.core.CoreUtils.convertFromPoints(
                currentPage.measurementUnit, cell.cellLeftMargin);
        double topMargin = com.brinemex.core.CoreUtils.convertFromPoints(
                currentPage.measurementUnit, cell.cellTopMargin);
        double rightMargin = com.brinemex.core.CoreUtils.convertFromPoints(
                currentPage.measurementUnit, cell.cellRightMargin);
        double bottomMargin = com.brinemex.core.CoreUtils.convertFromPoints(
                currentPage.measurementUnit, cell.cellBottomMargin);

        x += leftMargin;
        y += topMargin;
        width -= leftMargin + rightMargin;
        height2 -= topMargin + bottomMargin;

        // Draw the image.
        if (cell.image != null) {
            currentPage.drawImage(cell.image, new PDFRect(x, y, width, height2),
                    null, currentPage.measurementUnit);
        }

        // Draw the text.
        if (cell.text != null && !cell.text.isEmpty()) {
            CellTextOptions options = new CellTextOptions();
            options.setAlignment(cell.alignment);
            currentPage.writeText(cell.text, new PDFRect(x, y, width, height2),
                    tableFont, options, currentPage.measurementUnit, true);
        }

        // Draw the form field.
        if (cell.formfield != null) {

            // Field type 3: radio buttons are laid out side by side in the cell
            if (((PDFFormField) cell.formfield).fieldType == 3) {

                PDFFormField rb = ((PDFFormField) cell.formfield);
                ArrayList lst = (ArrayList) rb.getChildList();
                Iterator iterator = lst.iterator();
                PDFFormRadioButton frb;

                while (iterator.hasNext()) {
                    frb = (PDFFormRadioButton) iterator.next();
                    if (frb.getRect().width > (width / lst.size())) {
                        frb.getRect().width = width / lst.size();
                    }
                    if (frb.getRect().height > height2) {
                        frb.getRect().height = height2;
                    }
                    frb.getRect().x += x;
                    x += frb.getRect().width;
                    frb.getRect().y += y;
                }

            }

            else {
                if (((PDFFormField) cell.formfield).rect.width > width) {
                    ((PDFFormField) cell.formfield).rect.width = width;
                }
                if (((PDFFormField) cell.formfield).rect.height > height2) {
                    ((PDFFormField) cell.formfield).rect.height = height2;
                }
                ((PDFFormField) cell.formfield).rect.x += x;
                ((PDFFormField) cell.formfield).rect.y += y;
            }
            currentPage.addFormField(cell.formfield);
        }
    }

    public List getPageElements(PageRangeSettings pageRange, int elementTypes) throws PDFException, java.io.IOException, InsufficientPermissionsException {
        // Check permission and throw exception if needed
        try {
            checkPermission(Operation.COPY_CONTENTS);
        } catch (DocumentStudioException ex) {
            throw new InsufficientPermissionsException(ExceptionMessages.getString(
                    PDFPatternGraphicsState.decodeString("")) + ExceptionMessages.getString(
                    Operation.COPY_CONTENTS.toString()), ex);
        }

        Vector pages = null;
        Iterator iter = null;
        ArrayList elements = new ArrayList();
        pages = getPages(pageRange);

        PageElementRenderer scanner = null;
        int pageNum = 0;
        iter = pages.iterator();
        while (iter.hasNext()) {
            pageNum = ((Integer) iter.next()).intValue();
            PDFPage page = getPageAt(pageNum);
            if (page.status == 1) {
                continue;
            }
            scanner = new PageElementRenderer(pageNum, (PDF) this, handler, this, elementTypes, elements);
            scanner.startProcessing();
            scanner.dispose();
        }
        return elements;
    }

    synchronized void flattenPage(int pgNum) throws java.io.IOException,
            PDFException, InsufficientPermissionsException {
        flattenPage(pgNum, true);
    }

    synchronized void deleteAnnotations(int pgNum, int type) throws java.io.IOException,
            PDFException, InsufficientPermissionsException {

        try {
            checkPermission(Operation.MODIFY_CONTENTS);
        } catch (DocumentStudioException ex) {
            throw new InsufficientPermissionsException(ExceptionMessages
                    .getString(SearchElement.decodeString(""))
                    + ExceptionMessages.getString(Operation.MODIFY_CONTENTS
                    .toString()), ex);
        }

        PDFPage page = getPageAt(pgNum);
        List annotations = page.getAnnotationsByType(type);
        PDFAnnot at;

        for (int i = 0; i < annotations.size(); i++) {
            at = (PDFAnnot) annotations.get(i);
            if (at instanceof PopupAnnotHolder) {
                PDFPopUpAnnot pp = ((PopupAnnotHolder) at).getPopup();
                if (pp != null) {
                    pp.delete();
                }
            }
            at.delete();
        }
    }

    public synchronized List getAllAnnotationsOnPage(int pageNo, int type)
            throws PDFException, java.io.IOException {
        PDFPage pdfPage = getPageAt(pageNo);
        return pdfPage.getAnnotationsByType(type);
    }

    synchronized void applyToPages(List annotsToApplyOnAllPages)
            throws java.io.IOException, PDFException {
        PDFPage page = null;
        int numOfPages = getPageCount();

        for (int i = 1; i <= numOfPages; i++) {
            page = getPageAt(i);
            page.applyAnnotations(annotsToApplyOnAllPages);
        }

    }

    void drawOnPage(int destPgNum, int srcPgNum, double srcX1, double srcY1)
            throws PDFException, java.io.IOException,
            InsufficientPermissionsException {
        mergePageInto(destPgNum, srcPgNum, srcX1, srcY1, (PDFRect) null);
    }

    // Map for fields
    HashMap fieldMap;
    boolean appendMode;
    List pendingFields2;
    List pendingFields;
    static final int MODE_EDIT = 2;
    static final int DEFAULT_SCOPE_MASK = 7;
    private RenderErrorListener handler;
    private double scaleFactor;
    int dpi;
    int currentPage;
    private DataOutputStream outputStream;

    private void addBookmarkSearchElements(String bookmarkName,
            PDFBookmark bookmark, List<PDFObjectEntry> result, List<List<PDFSearchElement>> results,
            List<SearchItem> searchItemList) {
        PDFObjectEntry objObjectEntry;
        List resultListOfSearchItem;

        for (int k = 0; k < result.size(); k++) {
            objObjectEntry = (PDFObjectEntry) result.get(k);
            PDFSearchElementBookmark bookmarkSearchElement = new PDFSearchElementBookmark();
            bookmarkSearchElement.foundInElementType = com.brinemex.documents.enums.SearchScope.BOOKMARKS;
            PDFBookmark pdfBookMark = bookmark;
            bookmarkSearchElement.setBookmark(pdfBookMark);
            bookmarkSearchElement.setBookmarkTitle(bookmarkName);
            bookmarkSearchElement.boundingRects = new ArrayList();
            bookmarkSearchElement.matchString = objObjectEntry.name;
            bookmarkSearchElement.indexOfMatchStringInLine = objObjectEntry.offset;
            bookmarkSearchElement.lineContainingMatchString = bookmarkName;
            bookmarkSearchElement.startPageNumOfMatchString = -1;
            resultListOfSearchItem = (List) results.get(objObjectEntry.generation);
            resultListOfSearchItem.add(bookmarkSearchElement);
        }
    }

    public List<PDFSearchElement> search(SearchItem searchItem, PageRangeSettings pageRange) throws PDFException, java.io.IOException {
        Vector pageList = getPages(pageRange);
        if (pageList.isEmpty()) {
            return new ArrayList<PDFSearchElement>();
        }

        ArrayList tempSearchItemList = new ArrayList();

        tempSearchItemList.add(searchItem);

        List<List<PDFSearchElement>> resultListOfList = search(tempSearchItemList, pageRange);
        return resultListOfList.get(0);
    }

    void setFieldOptions(PDFFormField formField, String[] optionValues)
            throws PDFException {
        if (formField == null || formField.dict != null) {
            return;
        }
        if (fieldMap == null) {
            fieldMap = new HashMap();
        }
        fieldMap.put(formField, optionValues);
    }

    protected void setTemplateFieldValues(Element data, PDFFormField pff) {
        if (data == null) {
            return;
        }

        if (!pff.isReadOnly()) {
            setAttribute(data,
                    PDFPatternGraphicsState.decodeString(""),
                    com.brinemex.documents.dom.SearchElement
                            .decodeString(""));
        } else {
            setAttribute(data,
                    PDFPatternGraphicsState.decodeString(""),
                    com.brinemex.documents.dom.SearchElement
                            .decodeString(""));
        }
        Node node;
        String value;

        switch (pff.getType()) {

            case 2:
                node = getSubNode(PDFPatternGraphicsState.decodeString(""), data);
                value = getValue(pff);
                setNodeValue(node, value);
                break;
            case 5:
            case 6:

                node = getSubNode(
                        com.brinemex.documents.dom.SearchElement
                                .decodeString(""), data);
                value = getValue(pff);
                setNodeValue(node, value);
                setListValues(pff, data);
                break;


            case 4:
                node = getSubNode(PDFPatternGraphicsState.decodeString(""), data);
                value = getValue(pff);
                setNodeValue(node, value);
                break;
            default:
                break;
        }
    }

    protected List getSubNodes(String tagName, Node node) {
        List childList = new ArrayList();
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return null;
        }
        if (!node.hasChildNodes()) {
            return null;
        }
        Node fld = null;
        NodeList nl = node.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            fld = nl.item(i);
            if (fld.getNodeType() == Node.ELEMENT_NODE
                    && fld.getNodeName().equals(tagName)) {
                childList.add(fld);
            }
        }
        return childList;
    }

    protected boolean containsOnlyRadioButton(List list) {
        int size = list.size();
        PDFFormField pff;
        for (int i = 0; i < size; i++) {
            pff = (PDFFormField) list.get(i);
            if (!(pff instanceof PDFFormRadioButton)) {
                return false;
            }
        }
        return true;
    }

    synchronized void setModified(boolean flag) {
        appendMode = flag;
    }

    synchronized void addPendingFields(List index) {
        if (index == null) {
            return;
        }
        if (pendingFields2 == null) {
            pendingFields2 = new ArrayList();
        }
        this.pendingFields2.addAll(index);
    }

    private void replaceFontOnPages(PDFFont font,
            String originalFontName, boolean replaceSameFontName,
            boolean replaceVisibleFonts, boolean replaceAllFonts,
            boolean replaceByName, boolean keepListOfReplaceableFonts) throws PDFException, java.io.IOException {

        if (mode == 1) {
            throw (new PDFException(
                    ExceptionMessages
                            .getString(SearchElement.decodeString(""))));
        }
        for (int i = 1; i <= getPageCount(); i++) {
            PDFPage pdfPage = pageTree.getPage(i);
            PDFDict pageDict = pdfPage.dict;
            PDFDict resourceDict = resolveResourceDict(pageDict, pdfPage);
            PDFDict fontDescDict = null;
            if (resourceDict != null) {
                Map pdfrMap = (HashMap) resourceDict.map;
                Iterator iter = pdfrMap.keySet().iterator();

                while (iter.hasNext()) {
                    boolean encodingRequired = false;
                    Object key = iter.next();
                    Object val = pdfrMap.get(key);
                    PDFDict fontDict = null;
                    if (val instanceof PDFIndirectReference) {
                        PDFObject obj = pdfPage.originDoc.reader.resolveObject((PDFIndirectReference) val);
                        fontDict = (PDFDict) obj;
                    } else if (val instanceof PDFDict) {
                        fontDict = (PDFDict) val;
                    }
                    if (fontDict != null) {
                        if (replaceSameFontName) {
                            Map dictMap = (HashMap) fontDict.map;
                            Object object = dictMap.get(new PDFName("BaseFont"));
                            String baseFontName = ((PDFName) object).getName();
                            // Drop the leading name delimiter
                            baseFontName = baseFontName.substring(1,
                                    baseFontName.length());
                            if (baseFontName.equalsIgnoreCase(originalFontName)
                                    || baseFontName.equalsIgnoreCase(font.getName())) {
                                object = dictMap.get(new PDFName("Subtype"));
                                String subtypeName = ((PDFName) object).getString();
                                // Simple fonts replace TrueType/Type1, composite fonts replace Type0
                                if ((subtypeName.equalsIgnoreCase("TrueType") || subtypeName.equalsIgnoreCase("Type1"))
                                        && font.getEncoding() == 0
                                        || subtypeName.equalsIgnoreCase("Type0") && font.getEncoding() == 1) {
                                    encodingRequired = true;
                                }
                            }
                        } else if (!replaceVisibleFonts && !replaceAllFonts && !replaceByName) {
                            // Only collect the names of embedded fonts
                            if (keepListOfReplaceableFonts
                                    && fontDict.map.containsKey(new PDFName("FontDescriptor"))) {
                                boolean embedded = false;
                                PDFObject object = (PDFObject) fontDict.map.get(new PDFName("FontDescriptor"));
                                fontDescDict = (PDFDict) pdfPage.originDoc.reader.resolveObject(object);
                                if (fontDescDict.map.containsKey(new PDFName("FontFile"))) {
                                    embedded = true;
                                } else if (fontDescDict.map.containsKey(new PDFName("FontFile2"))) {
                                    embedded = true;
                                } else if (fontDescDict.map.containsKey(new PDFName("FontFile3"))) {
                                    embedded = true;
                                }
                                if (embedded) {
                                    if (pendingFields == null) {
                                        pendingFields = new ArrayList();
                                    }
                                    pendingFields.add(((PDFName) fontDescDict.map
                                            .get(new PDFName("FontName"))).getString());
                                }
                            }
                        } else if (fontDict.map.containsKey(new PDFName("FontDescriptor"))) {
                            PDFObject object = (PDFObject) fontDict.map.get(new PDFName("FontDescriptor"));
                            fontDescDict = (PDFDict) pdfPage.originDoc.reader.resolveObject(object);
                            String fontName = ((PDFName) fontDescDict.map
                                    .get(new PDFName("FontName"))).getString();
                            if (fontDescDict.map.containsKey(new PDFName("FontFile"))) {
                                if (originalFontName == null) {
                                    encodingRequired = true;
                                } else if (fontName.equalsIgnoreCase(originalFontName)) {
                                    encodingRequired = true;
                                }
                            } else if (fontDescDict.map.containsKey(new PDFName("FontFile2"))) {
                                if (originalFontName == null) {
                                    encodingRequired = true;
                                } else if (fontName.equalsIgnoreCase(originalFontName)) {
                                    encodingRequired = true;
                                }
                            } else if (fontDescDict.map.containsKey(new PDFName("FontFile3"))) {
                                if (originalFontName == null) {
                                    encodingRequired = true;
                                } else if (fontName.equalsIgnoreCase(originalFontName)) {
                                    encodingRequired = true;
                                }
                            }
                        } else if (replaceByName) {
                            PDFName baseFont = (PDFName) fontDict.map.get(new PDFName("BaseFont"));
                            if (baseFont.getString().equals(originalFontName)) {
                                encodingRequired = true;
                            }
                        }

                        if (encodingRequired) {

                            if (pdfPage.fontDict == null) {
                                pdfPage.fontDict = new PDFDict(new HashMap());
                                if (pdfPage.fontIndRefDict == null) {
                                    pdfPage.fontIndRefDict = new PDFDict(
                                            new HashMap());
                                }
                                PDFName pdfResource = ((com.brinemex.documents.pdf.PDFName) key);
                                pdfPage.fontDict.getMap().put(pdfResource, font);
                                pdfPage.fontIndRefDict.getMap().put(pdfResource, pdfResource);
                                iter.remove();
                                PDFObject fontResources = (PDFObject) pdfPage.rResources.get(new PDFName("Font"));
                                if (fontResources instanceof PDFDict) {
                                    PDFDict fontDict2 = (PDFDict) fontResources;
                                    if (fontDict2.map.containsKey(pdfResource)) {
                                        fontDict2.map.remove(pdfResource);
                                    }
                                }
                            } else {

                                Map marked = pdfPage.fontDict.getMap();

                                Iterator iterator = marked.keySet().iterator();
                                boolean fontAlreadyExists = false;
                                PDFName temp = null;
                                while (iterator.hasNext()) {
                                    Object obj = iterator.next();
                                    Object fontNode = marked.get(obj);
                                    if (fontNode instanceof PDFFont && ((PDFFont) fontNode).equals(font)) {
                                        temp = (PDFName) obj;
                                        fontAlreadyExists = true;
                                        break;
                                    }

                                }

                                PDFFont pdfFont = pdfPage.fontDict.getValueAsFont((com.brinemex.documents.pdf.PDFName) key);
                                if (pdfFont == null) {
                                    PDFName pdfResource = ((com.brinemex.documents.pdf.PDFName) key);
                                    if (fontAlreadyExists) {
                                        pdfPage.fontDict.getMap().put(pdfResource, font);
                                        pdfPage.fontIndRefDict.getMap().put(temp, temp);
                                        iter.remove();
                                        PDFObject fontResources = (PDFObject) pdfPage.rResources.get(new PDFName("Font"));
                                        if (fontResources instanceof PDFDict) {
                                            PDFDict fontDict2 = (PDFDict) fontResources;
                                            if (fontDict2.map.containsKey(pdfResource)) {
                                                fontDict2.map.remove(pdfResource);
                                            }
                                        }

                                    } else {
                                        pdfPage.fontDict.getMap().put(pdfResource, font);
                                        pdfPage.fontIndRefDict.getMap().put(pdfResource, pdfResource);
                                        iter.remove();
                                        PDFObject fontResources = (PDFObject) pdfPage.rResources.get(new PDFName("Font"));
                                        if (fontResources instanceof PDFDict) {
                                            PDFDict fontDict2 = (PDFDict) fontResources;
                                            if (fontDict2.map.containsKey(pdfResource)) {
                                                fontDict2.map.remove(pdfResource);
                                            }
                                        }
                                    }
                                }

                            }
                        }

                    }
                }
            }

        }

    }

    private void removeMappedKeys(Map remove, List Unused) {
        List temp = new ArrayList(remove.keySet());
        Unused.removeAll(temp);
    }

    private void writeTiffPages(String outputPath, Vector pages, int compression,
            float quality) throws PDFException, java.io.IOException,
            InsufficientPermissionsException {
        BufferedImage image = null;
        try {

            // Verify if output path is valid
            File outputFile = new File(outputPath);
            if (outputFile.isDirectory()) {
                String fileName = getFileName2((PDF) this);
                int index = fileName
                        .lastIndexOf(com.brinemex.documents.dom.SearchElement
                                .decodeString(""));
                fileName = fileName.substring(0, index)
                        + ".tiff";
                outputFile = new File(outputFile.getPath(), fileName);
            }

            Iterator iter = ImageIO.getImageWritersByFormatName(PDFPatternGraphicsState.decodeString(""));
            ImageWriter writer = (ImageWriter) iter.next();
            ImageOutputStream fileWriter = ImageIO
                    .createImageOutputStream(outputFile);
            writer.setOutput(fileWriter);
            PDFPage page = null;
            IIOImage iioImage;
            boolean startWrite = true;
            ImageWriteParam iwp = getImageWriteParam(compression, quality);
            iter = pages.iterator();
            int pageNo;
            while (iter.hasNext()) {
                pageNo = ((Integer) iter.next()).intValue();
                page = getPageAt(pageNo);
                image = renderPageBuffer(pageNo, (int) page.getRenderWidth(),
                        (int) page.getRenderHeight(), getLineHeight(compression), dpi,
                        scaleFactor);
                IIOMetadata imageMetadata = buildImageMetadata(writer, image,
                        iwp, dpi);
                iioImage = new IIOImage(image, null, imageMetadata);
                // The first page starts the file, later pages are appended
                if (!startWrite) {
                    writer.writeInsert(-1, iioImage, iwp);
                } else {
                    writer.write(null, iioImage, iwp);
                    startWrite = false;
                }

            }
            writer.dispose();
            fileWriter.close();
        } catch (java.util.NoSuchElementException nsee) {
            throw (new PDFException(
                    ExceptionMessages
                            .getString(SearchElement.decodeString(""))));
        }
    }

    public synchronized List getAllFormFields(int type) throws java.io.IOException,
            PDFException {
        List tempList = new ArrayList();
        PDFPage page = null;
        List forms = null;

        int noOfPages = getPageCount();
        for (int i = 1; i <= noOfPages; i++) {
            page = getPageAt(i);
            forms = page.getFormFieldsByType(type);
            if (forms != null && !forms.isEmpty()) {
                tempList.addAll(forms);
            }
        }

        return tempList;
    }

    private PDFDict resolveResourceDict(PDFDict resDict, PDFPage page)
            throws java.io.IOException, PDFException {
        PDFDict resourceDict = null;

        resourceDict = page.resolveResources(resDict);
        return resourceDict;
    }

}
