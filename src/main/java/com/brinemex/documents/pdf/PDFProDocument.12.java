package com.brinemex.documents.pdf;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.SearchItem;
import com.brinemex.documents.TXTWriterFormatterSettings;
import com.brinemex.documents.dom.SearchElement;
import com.brinemex.documents.enums.Operation;
import com.brinemex.documents.enums.SearchScope;
import com.brinemex.documentstudio.Framework;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import javax.swing.ImageIcon;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A PDF document with advanced features such as handling of form fields and
 * annotations, search and export of pages to images and text.
 *
 * @see	PDFStdDocument
 */
class PDFProDocument extends PDFStdDocument implements Serializable {
    private static final PDFName emptyKey = new PDFName("");
    
    int currentPage;
    int dpi;                    // resolution of page images exported from this document (in DPI)
    boolean appendMode;
    Hashtable<Integer, FontResource> objectCache;


    static final int MODE_EDIT = 2;
    List pendingFields2;
    List pendingFields;
    Document xmlDocument;
    int formFlags;
    private DocumentState documentState;
    ArrayList itemList;
    boolean updated;
    HashMap fieldMap;

    void exportTextPages(String name, PageRangeSettings pageRangeSettings, String prefix, float quality, String prefix2)
    throws IOException, PDFException, InsufficientPermissionsException {
        name = validateImageFormat(name, pageRangeSettings);
        String actualPrefix;
        int pageNumber = 0;
        int imageWidth = 0;
        int imageHeight = 0;
        Vector pageNumbers = getPages(pageRangeSettings);

        // do nothing if page vector is blank
        if (pageNumbers == null || pageNumbers.size() == 0) {
            return;
        }

        actualPrefix = sanitizeFileName(prefix);
        if (quality < 0.0 || quality > 1.0) {
            throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
        }

        if (prefix2 == null) {
            prefix2 = "";
        }
        for (int i = 0; i < pageNumbers.size(); i++){
            pageNumber = ((Integer)pageNumbers.elementAt(i)).intValue();
            PDFPage page = getPageAt(pageNumber);

            // pageWidth & pageHeight is retrieved from CropBox
            if (page.cropBoxWidth != 0.0 && page.cropBoxHeight != 0.0) {
                imageWidth = (int)page.cropBoxWidth;
                imageHeight = (int)page.cropBoxHeight;
                writePageImage(name, pageRangeSettings, prefix, imageWidth, imageHeight, quality, prefix2, actualPrefix, pageNumber, pageNumbers.size());
            } else {
                // if CropBox attribute was absent, MediaBox is used
                imageWidth = (int)page.getMediaBoxWidth();
                imageHeight = (int)page.getMediaBoxHeight();
                writePageImage(name, pageRangeSettings, prefix, imageWidth, imageHeight, quality, prefix2, actualPrefix, pageNumber, pageNumbers.size());
            }
        }
    }


    synchronized void replaceAnnotations(int sourcePageNo, int destinationPageNo)
    throws IOException, PDFException, InsufficientPermissionsException {
        replaceAnnotations(sourcePageNo, destinationPageNo, true);
    }

    /**
     * Returns the first child element of a node that has the given name.
     * 
     * @param nodeKey name of the child element
     * @param rootNode node whose children are searched
     * @return the child element, or <code>null</code> if there is none
     */
    protected Node getSubNode(String nodeKey, Node rootNode) {
        if (rootNode.getNodeType() != Node.ELEMENT_NODE) {
            return null;
        }
        Node returnNode;
        if(!rootNode.hasChildNodes())
            return null;
        NodeList list = rootNode.getChildNodes();
        for(int i=0; i<list.getLength(); i++){
            returnNode=list.item(i);
            if((returnNode.getNodeType() == Node.ELEMENT_NODE) && (returnNode.getNodeName().equals(nodeKey)))
                return returnNode;
        }
        return null;
    }

    /**
     * Writes the text of a specific page into the supplied <code>Writer</code>,
     * using default <code>TXTWriterFormatterSettings</code>.
     * 
     * @param pageIndex	An <code>int</code> representing the one-based index of the page whose text
     *					is to be written into the <code>Writer</code>
     * @param writer    The <code>java.io.Writer</code> into which the text will be written
     * @throws PDFException when the page index is invalid, or when the page or some of its children is invalid
     * @throws IOException when the file is not readable
     * @throws InsufficientPermissionsException if an insufficient permissions is detected
     */
    
    void writeText(int pageIndex, Writer writer) 
        throws PDFException, IOException, InsufficientPermissionsException {
        
        TXTWriterFormatterSettings settings = new TXTWriterFormatterSettings();
        writeText(pageIndex, writer, settings);
    }


    /**
     * Marks the selected entry of a radio-button group in the matching template node.
     * 
     * @param rootNode template node of the group
     * @param pdfField radio-button field or group
     */
    protected void setTemplateFieldExcelGroupValues(Node rootNode, PDFFormField pdfField) {
        if (rootNode.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }
        Element elem = (Element)rootNode;
        String attributeName = elem.getAttribute("");
        String fieldName = pdfField.getName();
        fieldName = removeSpecialChars(fieldName);
        if (attributeName.equalsIgnoreCase(fieldName) && !fieldName.equals("")) {
            Node list;
            int i;
            int checkedChild = 0;
            int elemCount;
            int j;

            if (((pdfField instanceof PDFFormRadioButton))) {
                if (((PDFFormRadioButton)pdfField).getState() == 1)
                    checkedChild = 1;
            } else {
                j = pdfField.kids.size();
                for (i = 0; i < j; i++) {
                    PDFFormField field1 = (PDFFormField)pdfField.kids.get(i);

                    if ((field1 instanceof PDFFormRadioButton)
                        && ((PDFFormRadioButton)field1).getState() == 1) {
                        checkedChild = i + 1;
                        break;
                    }
                } // for i
            } // else

            elemCount = 0;
            list = rootNode;
            NodeList listNodes = list.getChildNodes();
            Node childNode;
            for (j = 0; j < listNodes.getLength(); j++) {
                childNode = listNodes.item(j);
                String key = SearchElement.decodeString("");
                if (childNode.getNodeName().equalsIgnoreCase(key)) {
                    elemCount++;
                    String nodeName = PDFPatternGraphicsState.decodeString("");
                    if (elemCount == checkedChild) {
                        Node element = xmlDocument.createElement(nodeName);
                        Node returnNode = xmlDocument.createElement("");
                        String selectedValue = Integer.toString(checkedChild);
                        setNodeValue(returnNode, selectedValue);
                        element.appendChild(returnNode);
                        deleteSubNode(key, childNode);
                        childNode.appendChild(element);
                    } else {
                        deleteSubNode(nodeName, childNode);
                    }
                }
            }
            return;
        } else { // if
            return;
        }
    }

    /**
     * Populates the <code>imageList</code> attribute with the image elements
     * of the passed compositeElement and of its nested composite elements.
     **/
    private static void collectImages(PDFPageCompositeElement compositeElement, ArrayList imageList) {
        List list = compositeElement.getElements();
        PDFPageElement pdfElement = null;
        for(int i=0; i < list.size(); i++){
            pdfElement = (PDFPageElement)list.get(i);
            switch(pdfElement.getElementType()){
                case 2:
                    imageList.add((PDFPageImageElement)pdfElement);
                    break;
                case 16:
                    collectImages((PDFPageCompositeElement)pdfElement, imageList);
                    break;
            }
        }
    }
    

    synchronized List getPendingFields2() {
        return pendingFields2;
    }

    // follows the entry stored under emptyKey until a dictionary without it is reached
    private PDFDict resolveDict(PDFDict pDict) throws IOException, PDFException{
        if (pDict.map.containsKey(emptyKey)){
            Object pageDictObject = pDict.getValue(emptyKey);
            pDict = (PDFDict)reader.resolve(pageDictObject);
            return resolveDict(pDict);
        } else {
            return pDict;
        }
    }

    synchronized void setPendingFields(List list) {
        pendingFields2 = list;
    }
    

    synchronized void flattenPage(int pageNo, boolean flattenNonFormFields) throws IOException,
                                                        PDFException, InsufficientPermissionsException {
        PDFPage page = getPageAt(pageNo);
        List fieldList = page.getFormFields();
        PDFFormField pdfField = null;
        if(fieldList != null && !fieldList.isEmpty()){
            int n = 0;
            boolean isTerminalField = false;
            n = fieldList.size();
            for(int i= 0;i<n;i++){
                pdfField = (PDFFormField)fieldList.get(i);
                isTerminalField = ((pdfField.fieldKind == 4) ||
                                (pdfField.fieldKind == 3));

                if(isTerminalField && pdfField.kids != null){
                    for(int j = 0;j<pdfField.kids.size();j++){
                        PDFFormField tempField = (PDFFormField)pdfField.kids.get(j);
                        if(buildFieldAppearance(page, tempField, true, flattenNonFormFields)){
                            resetFieldAppearances(page, tempField);
                            j--;
                        }
                    }
                }
                else{
                    buildFieldAppearance(page, pdfField, isTerminalField, flattenNonFormFields);
                    resetFieldAppearances(page, pdfField);
                }
            }
        }
        updateFormFields();
        return;
    }

    /**
     * Returns the form field(s) on the specified 
     * {@link PDFPage page} with the specified {@link PDFFormField#getName() field name}.
     */
    public synchronized List getAllFormFieldsOnPage(int pageNo, String name)
    throws IOException, PDFException {
        List retList = new ArrayList();
        PDFPage page = getPageAt(pageNo);
        List fieldList = page.getFormFieldsByName(name);
        if(fieldList != null){
            return fieldList;
        }
        return retList;
    }

    List getTextLines(PageRangeSettings pageRange, TXTWriterFormatterSettings settings)
        throws PDFException, IOException, InsufficientPermissionsException {                
        Vector pages = getPages(pageRange);
        int pageNo = 0;
        
        if(settings == null){
            settings = new TXTWriterFormatterSettings();
        }

        List retList = new ArrayList();
        List linesList = null;
        for (Iterator iter=pages.iterator(); iter.hasNext();) {
            pageNo = ((Integer) iter.next()).intValue();
            linesList = extractPageText(pageNo, settings);
            retList.addAll(linesList);
        }
        
        return retList;
    }
    

    synchronized void setCurrentPage(int pageNumber) {
        this.currentPage = pageNumber;
    }
    

    // Replaces matches inside the targets of remote-goto, URI and launch actions
    private void replaceInActions(List actions, List deletedActions, List<SearchItem> searchItems, String replaceText,
            boolean replaceAll, boolean completeDelete, boolean isBookmarkAction) {
        SearchScope scope = null;
        if (isBookmarkAction) {
            scope = SearchScope.BOOKMARK_ACTIONS;
        } else {
            scope = SearchScope.ANNOTATION_ACTIONS;
        }
        PDFAction pdfAction = null;
        for (int i = 0; i < actions.size(); i++) {
            pdfAction = (PDFAction)actions.get(i);
            switch (pdfAction.getActionType()) {
                case REMOTE_GOTO:
                    String filePath;
                    String newFilePath;
                    PDFRemoteGotoAction remoteGoTo = (PDFRemoteGotoAction)pdfAction;

                    // replacing content.
                    filePath = remoteGoTo.getPdfFilePath();
                    newFilePath = collectMatches(filePath, searchItems, scope, replaceText);
                    remoteGoTo.setPdfFilePath(newFilePath.trim());
                    if (filePath.trim().equals(newFilePath.trim())) {
                        if (completeDelete && newFilePath.trim().length() == 0) {
                            deletedActions.add(pdfAction);
                        }
                    } else {
                        if (replaceAll) {
                            deletedActions.add(pdfAction);
                        } else {
                            if (completeDelete && newFilePath.trim().length() == 0) {
                                deletedActions.add(pdfAction);
                            }
                        }
                    }
                    break;
                case URI:
                    String uri;
                    String newUri;
                    PDFURIAction uriAction = (PDFURIAction)pdfAction;
                    // replacing content.
                    uri = uriAction.getUri();
                    newUri = collectMatches(uri, searchItems, scope, replaceText);
                    uriAction.setUri(newUri.trim());
                    if (uri.trim().equals(newUri.trim())) {
                        if (completeDelete && newUri.trim().length() == 0) {
                            deletedActions.add(pdfAction);
                        }
                    } else {
                        if (replaceAll) {
                            deletedActions.add(pdfAction);
                        } else {
                            if (completeDelete && newUri.trim().length() == 0) {
                                deletedActions.add(pdfAction);
                            }
                        }
                    }
                    break;
                case LAUNCH:
                    PDFLaunchAction launchAction = (PDFLaunchAction)pdfAction;
                    String launchApp;
                    String newLaunchApp;
                    // replacing content.
                    launchApp = launchAction.getApplicationOrFileToLaunch();
                    newLaunchApp = collectMatches(launchApp, searchItems, scope, replaceText);
                    launchAction.setApplicationOrFileToLaunch(newLaunchApp.trim());
                    if (launchApp.trim().equals(newLaunchApp.trim())) {
                        if (completeDelete && newLaunchApp.trim().length() == 0) {
                            deletedActions.add(pdfAction);
                        }
                    } else {
                        if (replaceAll) {
                            deletedActions.add(pdfAction);
                        } else {
                            if (completeDelete && newLaunchApp.trim().length() == 0) {
                                deletedActions.add(pdfAction);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }//end switch()
        }
    }
    

    synchronized void flattenFormFields(boolean keepAnnot) throws IOException, PDFException, InsufficientPermissionsException {
        PDFPage page = null;
        List fieldList = null;
        PDFFormField pdfField = null;
        int pageCount = getPageCount();
        for(int pageNo = 1; pageNo<=pageCount; pageNo++){
            page = getPageAt(pageNo);
            fieldList = page.getFormFields();
            if(fieldList != null && !fieldList.isEmpty()){
                int n = 0;
                boolean isTerminalField = false;
                n = fieldList.size();
                for(int i= 0;i<n;i++){
                    pdfField = (PDFFormField)fieldList.get(i);
                    isTerminalField = ((pdfField.fieldKind == 4) ||
                                    (pdfField.fieldKind == 3));

                    if(isTerminalField && pdfField.kids != null){
                        for(int j = 0;j<pdfField.kids.size();j++){
                            PDFFormField tempField = (PDFFormField)pdfField.kids.get(j);
                            if(buildFieldAppearance(page, tempField, true, keepAnnot)){
                                resetFieldAppearances(page, tempField);
                                j--;
                            }
                        }
                    }
                    else{
                        buildFieldAppearance(page, pdfField, isTerminalField, keepAnnot);
                        resetFieldAppearances(page, pdfField);
                    }
                }
            }
        }
        updateFormFields();
        return;
    }

    // exports the pages at the given resolution, then restores the default of 72 DPI
    void exportPagesAtResolution(String path, PageRangeSettings pageRange, String prefix, String prefix2, String suffix,
                             float quality, String format, int resolution)
        throws IOException, PDFException, NumberFormatException, InsufficientPermissionsException {
        if (resolution >= 10 && resolution <= 4800) {
            dpi = resolution;
            exportPagesAsImages(path, pageRange, prefix, prefix2, suffix, quality, format);
            dpi = 72;
            return;
        }
        throw new PDFException(ExceptionMessages.getString(SearchElement.decodeString("")));
    }

    synchronized int getPageMode2() {
        return formFlags;
    }

    protected void writeFields() 
        throws IOException, PDFException {
        
        Iterator fields = fieldMap.keySet().iterator();
        while(fields.hasNext()) {
            ((PDFFormField)fields.next()).write(this);
        }
    }

    void addFormFieldsToPage(List formFields, int pageIndex)
        throws PDFException, IOException, InsufficientPermissionsException {
        PDFPage page = getPageAt(pageIndex);
        int count = formFields.size();
        for(int i =0;i<count;i++){
            page.addFormField((PDFFormField)formFields.get(i));
        }
    }
    /**
     * Renders a page to an object of type <code>java.awt.image.BufferedImage</code>. 
     * @param pageNumber page number to be rendered
     * @param wDimension image width
     * @param hDimension image height
     * @param dpi resolution of the image
     * @return an object of type <code>BufferedImage</code>
     * 
     * @throws InsufficientPermissionsException if copying the contents is not permitted
     * @throws PDFException if the entered page number doesn't exist in the document
     * @throws PDFException if the entered width or height are invalid
     * @throws IOException if the file was closed or the file is corrupted.
     */
    BufferedImage renderPageToImage(int pageNumber, int wDimension, int hDimension, int dpi)
        throws IOException, PDFException, InsufficientPermissionsException {
        // check for necessary permission
        try {
            checkPermission(Operation.COPY_CONTENTS);
        } catch (DocumentStudioException ex) {
            throw new InsufficientPermissionsException(ExceptionMessages.getString(PDFPatternGraphicsState.decodeString(""))
                    + ExceptionMessages.getString(Operation.COPY_CONTENTS.toString()), ex);
        }
        if(pageNumber < 0 || pageNumber > getPageCount()) {
            throw new PDFException(ExceptionMessages.getString(SearchElement.decodeString("")));
        }
        if(wDimension <= 0 || hDimension <= 0) {
            throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
        }
        int cropWidth = (int)(wDimension * (dpi / 72.0));
        int cropHeight = (int)(hDimension * (dpi / 72.0));
        BufferedImage image = new BufferedImage(cropWidth, cropHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = image.createGraphics();
        g2d.fillRect(0, 0, cropWidth, cropHeight);

        PDFPage page = getPageAt(pageNumber);
        double pageX = 1.0;
        double pageY = 1.0;
        
        // height and width is retrieved from CropBox attribute
        if(page.cropBoxWidth != 0.0 && page.cropBoxHeight != 0.0){
            double cropWd = page.cropBoxWidth;
            double cropHt = page.cropBoxHeight;
            
            if(page.getRotation() == 90 || page.getRotation() == 270){
                double temp = cropWd;
                cropWd = cropHt;
                cropHt = temp;
            }
            
            pageX = cropWidth/cropWd;
            pageY = cropHeight/cropHt;
        }
        else {
            pageX = cropWidth/page.getMediaBoxWidth();
            pageY = cropHeight/page.getMediaBoxHeight();
        }
        
        drawPageAt(pageNumber, g2d, new Point2D.Double(0.0, 0.0), pageX, pageY);
        g2d.dispose();

        return image;
    }

    synchronized void deleteAnnotations(int pageNo) throws IOException, PDFException, InsufficientPermissionsException {
        try {
            checkPermission(Operation.MODIFY_CONTENTS);
        } catch (DocumentStudioException ex) {
            throw new InsufficientPermissionsException(ExceptionMessages.getString(SearchElement.decodeString(""))
                    + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), ex);
        }
        PDFAnnot annot = null;
        List annotList = getAllAnnotations(pageNo);
        for(int i=0;i<annotList.size();i++){
            annot = (PDFAnnot)annotList.get(i);
            if(annot instanceof PopupAnnotHolder){
                PDFPopUpAnnot parentAnnot = ((PopupAnnotHolder)annot).getPopup();
                if(parentAnnot != null){
                	parentAnnot.delete();
                }
            }
            annot.delete();
        }
    }
    
    
    protected ImageIcon getPageAsImageIcon(int pageNo, int height, int rotation) throws IOException, PDFException {
        
        
        if (pageNo < 0 || pageNo > getPageCount()) {
            throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
        }
        if (height <= 0) {
            throw new PDFException(ExceptionMessages.getString(SearchElement.decodeString("")));
        }
        
        PDFPage page = getPageAt(pageNo);
        
        double w = page.getPageWidth();
        double h = page.getPageHeight(); 

        double scale = height/h;
        
        int pH = height;
        int pW = (int)(w*scale);
        
        if(rotation == 90 || rotation == 270){
            int tempH = pH;
            pH = pW;
            pW = tempH;            
        }
        
        double x = 0.0;
        double y = 0.0;
        
        if(rotation == 0 || rotation == 180){
            x = pW/2;
            y = pH/2;            
        }
        else if(rotation == 90){
            x = pW/2;
            y = pW/2;
        }
        else if(rotation == 270){
            x = pH/2;
            y = pH/2;
        }
        
        BufferedImage image = new BufferedImage(pW, pH, BufferedImage.TYPE_INT_RGB);
        
        Graphics2D g2d = image.createGraphics();
        
        g2d.fillRect(0, 0, image.getWidth(), image.getHeight());
        // render the page to image in RGB type
        renderPageRange(pageNo, g2d, new Point2D.Double(0.0, 0.0), scale, scale, rotation,
                x, y);
        
        g2d.dispose();
        
        return new ImageIcon(image);
    }
    
    
    private String appendRandomSuffix(Random rand, String tempfile) {
        String fileName = tempfile + String.valueOf(java.lang.Math.abs(rand.nextInt(999) * System.currentTimeMillis()));
        return (fileName);
    }
    
    // search multiple strings in the given page range
    public List<List<PDFSearchElement>> search(List<SearchItem> searchItems, PageRangeSettings pageRange)
		throws PDFException, IOException {
            Vector pages = getPages(pageRange);
                
            if (pages.isEmpty()) {
                List<List<PDFSearchElement>> blankList = new ArrayList<List<PDFSearchElement>>();
                blankList.add(new ArrayList());
                return blankList;
            }

            // Make a Search Task
            SearchTask searchTask = new SearchTask(this);
            boolean backupIsFullPermissionSet = getPreferences().getPasswordSettings().isForceFullPermission();
            boolean isForceFullPermission = fullPermissionGranted;

            getPreferences().getPasswordSettings().setForceFullPermission(true);
            fullPermissionGranted = true;
            List<List<PDFSearchElement>> list = null;
            try {
                // Put the result in list
                list =  searchTask.searchAll(searchItems, pages);
                if (Framework.logger.isInfoEnabled()) {
                    Framework.logger.info(PDFPatternGraphicsState.decodeString("")+ fileName);
                }
            } catch (InsufficientPermissionsException ex) {
                throw new PDFException(ExceptionMessages.getString(SearchElement.decodeString("")), ex);
            }

            getPreferences().getPasswordSettings().setForceFullPermission(backupIsFullPermissionSet);
            fullPermissionGranted = isForceFullPermission;

            if (Framework.logger.isInfoEnabled()) {
                Framework.logger.info(PDFPatternGraphicsState.decodeString("")+ fileName);
            }
            collectSearchResults(searchItems, pageRange, list);
            if (Framework.logger.isInfoEnabled()) {
                Framework.logger.info(SearchElement.decodeString("")+ fileName);
            }
            return list;
	}

    synchronized void writeTransparentObjects() throws IOException, PDFException, InsufficientPermissionsException {
        deleteAnnotations(-1);
    }

    void addAnnotationsToPage(List annotations, int pageNo, boolean fromEndDocument2) throws PDFException, IOException, InsufficientPermissionsException {
        if(annotations != null){
            PDFPage page = getPageAt(pageNo);
            int annotCount = annotations.size();
            for (int i = 0; i < annotCount; i++) {
                page.addAnnot((PDFAnnot)annotations.get(i));
            }
            if(fromEndDocument2){
                //Reset annotation list in page object.
                page.rAnnotList = null;
            }
        }
    }
}
