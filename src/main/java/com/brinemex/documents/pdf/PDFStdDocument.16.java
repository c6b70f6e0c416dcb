package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.digitizationengine.DigitizerSettings;
import com.brinemex.core.digitizationengine.IDigitizationEngine;
import com.brinemex.core.digitizationengine.IDigitizationEnginePreferences;
import com.brinemex.core.digitizationengine.ImageEnhancementMode;
import com.brinemex.core.digitizationengine.OCRSettings;
import com.brinemex.core.digitizationengine.RecognizeElementTypes;
import com.brinemex.core.dom.IDocItem;
import com.brinemex.core.dom.ImageItem;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.FormatNotSupportedException;
import com.brinemex.documents.IDocument;
import com.brinemex.documents.IncorrectPasswordException;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.PageLayout;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.enums.Operation;
import com.brinemex.documents.pdf.filters.PDFFilter;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;
import com.brinemex.documentstudio.Framework;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

class PDFStdDocument
    implements IDocument, Usable, Serializable
{
    static final String trialProductName = "Examplesoft Document Studio Java Trial";
	static final String starDocsTrialName = "Examplesoft StarDocs Trial";
    String trialNotice = trialProductName;

    protected PageTree pageTree;
    protected PDFCatalog catalog;
    protected PDFBookmarkTree bookmarkTree;

    protected long offset[];
    protected long bytesWritten;
    protected int currentPage;
    protected int objectRun;
    protected HashMap fontMap;
    protected PDFArray procSet;

    protected int mode;
    protected PDFPen pen;
    protected PDFBrush brush;

    protected PDFReader reader;
    protected PDFWriter writer;
    protected PDFStream2 outlineStream;
    
    protected PDFStream2 fontStream;
    protected PDFDict encryptDict;

    protected List actionList;
    String fileName;
    private ArrayList<PDF> docsToClose;
    ArrayList pendingPages;
    
    private static final String versionString = "Examplesoft Document Studio Java 2021 R1";
    private PDFDocumentInfo documentInfo;
    private DocumentEventHandler metadata;
    boolean compressed;
    protected int compressionLevel;
    private boolean readOnly;
    private boolean dirty;
    private boolean linearized;
    private boolean encrypted;
    private HashMap<String, Object> attributes;
    private PDFFont currentFont;
    protected MeasurementUnit measurementUnit;
    PageCreationListener pageCreationListener;
    PDFFormFieldFontInfo formFieldFontInfo;
    private boolean encryptionPending;
    volatile boolean closing;
    
    protected void writeObjectStreams()
        throws IOException, PDFException
    {
        if(outlineStream != null)
        {
            pendingPages = PDFFilter.encode(outlineStream.stream, pendingPages, compressed, compressionLevel);
            int objNo = outlineStream.stream.getObjectNumber();
            offset[objNo] = bytesWritten;
            bytesWritten += writer.writeIndirectObject(outlineStream.stream);
        }
        if(fontStream != null)
        {
            pendingPages = PDFFilter.encode(fontStream.stream, pendingPages, compressed, compressionLevel);
            int objNo = fontStream.stream.getObjectNumber();
            offset[objNo] = bytesWritten;
            bytesWritten += writer.writeIndirectObject(fontStream.stream);
        }
    }
    
    private void copyDocumentInfo(PDF  source, PDF target) throws DocumentStudioException, IOException{
        target.getDocumentInfo().setAuthor(source.getDocumentInfo().getAuthor());
        target.getDocumentInfo().setComments(source.getDocumentInfo().getComments());
        target.getDocumentInfo().setCreator(source.getDocumentInfo().getCreator());
        target.getDocumentInfo().setKeywords(source.getDocumentInfo().getKeywords());
        target.getDocumentInfo().setSubject(source.getDocumentInfo().getSubject());
        target.getDocumentInfo().setTitle(source.getDocumentInfo().getTitle());
    }
    
    List<IDocItem> recognizeImage(ImageItem image, DigitizerSettings digitizerSettings) throws DocumentStudioException, PDFException, IOException
    {
        
        Class digitizationEngineCls = Framework.getDigitizationEngineClass();

        if (digitizationEngineCls == null)
            return new ArrayList<>();
        
        IDigitizationEngine digitizationEngine = null;
        
        try
        {
            digitizationEngine = 
                    (IDigitizationEngine) digitizationEngineCls.newInstance();
        }
        catch (Exception e)
        {
            throw new DocumentStudioException(ExceptionMessages.getString(PageLayout.decode("")), e);
        }
        if (digitizationEngine != null)
        {
            RecognizeElementTypes recognizeElementTypes =
                    digitizerSettings.getRecognizeElementTypes();
            OCRSettings ocrSettings = digitizerSettings.getOCRSettings();
            ImageEnhancementMode enhancementMode = 
                    digitizerSettings.getImageEnhancementSettings().getImageEnhancementMode();
            List imageEnhancementTechniques = 
                    digitizerSettings.getImageEnhancementSettings().getImageEnhancementTechniques();
            boolean skewCorrection = digitizerSettings.isSkewCorrectionEnabled();

            IDigitizationEnginePreferences preferences = 
                    digitizationEngine.getPreferences();
            preferences.getDigitizerSettings().setRecognizeElementTypes(recognizeElementTypes);
            preferences.getDigitizerSettings().getOCRSettings().setDocumentLanguage(
                    ocrSettings.getDocumentLanguage());
            preferences.getDigitizerSettings().getImageEnhancementSettings().setImageEnhancementMode(enhancementMode);
            preferences.getDigitizerSettings().getImageEnhancementSettings().setImageEnhancementTechniques(imageEnhancementTechniques);
            preferences.getDigitizerSettings().setSkewCorrectionEnabled(skewCorrection);

            List docItemList = digitizationEngine.recognizeElements(
                    image,
                    recognizeElementTypes,
                    ocrSettings.getDocumentLanguage());
            return docItemList;
        }
        return new ArrayList<>();
    }

    public synchronized MeasurementUnit getMeasurementUnit()
    {
        return measurementUnit;
    }
    
    void writeTextAtPoint(String str, PDFPoint point, double r, double angle,
        double lineSpacing, PageRangeSettings range)
        throws IOException, PDFException, InsufficientPermissionsException
    {
    	writeText(str, point.x, point.y, r, angle, lineSpacing, range);
    }
  
    public synchronized boolean isEncrypted()
    {
        return encryptDict != null;
    }

    void writeTextOnCurrentPage(String insertText, double leftMargin, double topMargin)
            throws IOException, PDFException, InsufficientPermissionsException
    {
        if (pageTree == null) {
            insertPage(getNewPdfPage());
        }
        writeTextOnPages(insertText, leftMargin, topMargin,
            new PageRangeSettings(Integer.toString(currentPage)));
    }
    
    synchronized int exportPages(String fileName, PageRangeSettings pageRange,
        String pdfVersion, boolean openAfterSave)
        throws IOException, DocumentStudioException, InsufficientPermissionsException {
        try {
            checkPermission(Operation.EXTRACT_PAGES);
        } catch (DocumentStudioException e) {
            throw new InsufficientPermissionsException(
                    ExceptionMessages.getString(PDFFilter.decode(""))
                    + ExceptionMessages.getString(Operation.EXTRACT_PAGES.toString()), e);
        }
        
        if (fileName == null || fileName.equals(""))
        {
            throw new PDFException(
                    ExceptionMessages.getString(PageLayout.decode("")));
        }
        
        Vector tempVector = getPages(pageRange, true);
        if (tempVector != null && !tempVector.isEmpty())
        {
            PDF pdfDocument = new PDF();
            PDFPage selectedPage;
            PDFName fEmbedded = new PDFName("AA");
            PDFName fAnnot = new PDFName("");
            PDFDict annot;
            int keyVal;
            int indexKey;
            
            Iterator intIterator = tempVector.iterator();
            while (intIterator.hasNext())
            {
                selectedPage = (PDFPage)getPageAt(((Integer)intIterator.next()).intValue()).clone();
                selectedPage.destineDoc = pdfDocument;
                selectedPage.dict.map.remove(fEmbedded);
                if(selectedPage.rAnnotList != null)
                {
                     if(selectedPage.importedAnnotList == null)
                    {
                        selectedPage.importedAnnotList = new ArrayList();
                    }
                    
                    indexKey = selectedPage.rAnnotList.size();
                    for(keyVal=0; keyVal<indexKey; keyVal++)
                    {
                        annot = (PDFDict)selectedPage.originDoc.reader.resolveReference((PDFObject)selectedPage.rAnnotList.get(keyVal));
                        annot.map.remove(fAnnot);
                        annot.map.remove(fEmbedded);
                        selectedPage.importedAnnotList.add(annot);
                    }
                    
                    selectedPage.rAnnotList.clear();
                }
                pdfDocument.insertPage(selectedPage);
            }
            
            if(!pdfDocument.objMaps.containsKey(this)) {
                pdfDocument.objMaps.put(this, new Hashtable());
            }
            
            copyDocumentInfo((PDF) this, pdfDocument);
            pdfDocument.setVersion(pdfVersion);
            pdfDocument.setOpenAfterSave(openAfterSave);
            pdfDocument.save(fileName);
            pdfDocument.closeDocument();

            return tempVector.size();
        }
        else
        {
            return 0;
        }
    }

    synchronized PDFBookmark attachBookmark(PDFBookmark mark, PDFBookmark mark1)
        throws PDFException
    {
        if(bookmarkTree == null) {
            bookmarkTree = new PDFBookmarkTree(this);
        }

        if(mark1 == null) {
            mark1 = (PDFBookmark) bookmarkTree.root;
        }

        mark1.addChild(mark);

        return mark;
    }

    synchronized PDFBookmark createBookmark(String bookmarkLabel, PDFBookmark parent, int pageNo, double x, double y, double zoom) 
        throws PDFException, IOException, InsufficientPermissionsException {
        
        try {
            checkPermission(Operation.ADD_BOOKMARK);
        } catch (DocumentStudioException e) {
            throw new InsufficientPermissionsException(
                    ExceptionMessages.getString(PDFFilter.decode(""))
                    + ExceptionMessages.getString(Operation.ADD_BOOKMARK.toString()), e);
        }
        
        if((pageTree == null) || ((pageNo > pageTree.getPageCount()) || (pageNo <= 0)))
            return null;
        
        if (bookmarkTree == null) {
            initBookmarkTree();
        }
        
        PDFBookmark result_bookmark = null;
        
        if(parent == null) {
            parent = (PDFBookmark) bookmarkTree.root;
        }
        
        result_bookmark = new PDFBookmark(bookmarkLabel, pageNo);
        ArrayList destArray = new ArrayList();
        
        destArray.add(new PDFName(""));
        
        //position
        destArray.add(new PDFFloat((float) x));
        destArray.add(new PDFFloat((float) y));
        
        if(zoom <= 0) {
            destArray.add(new PDFNull());
        }
        else {
            destArray.add(new PDFFloat((float) (zoom/100)));
        }
        
        HashMap actHMap = new HashMap();
        actHMap.put(new PDFName("Type"), new PDFName("Action"));
        actHMap.put(new PDFName(""), new PDFName(""));
        actHMap.put(new PDFName(""), new PDFArray(destArray));
        
        result_bookmark.addToActionList(new PDFDict(actHMap));
        
        parent.addChild(result_bookmark);
        
        return result_bookmark;
    }

    protected void writePages()
        throws IOException, PDFException
    {
        pageTree.write(pageTree.root);
    }
    
    @Override
    public synchronized void loadDocument(InputStream input, String password) throws FormatNotSupportedException, IncorrectPasswordException, DocumentStudioException, IOException {
        PDFReader reader = PDFReader.fileStreamReader(input);
        initFromReader(reader, password);
        initDocument();
    }

    @Override
    public HashMap<String, Object> getFontCache()
    {
        return attributes;
    }
    
    protected void setProcSet()
    {
        if(procSet == null)
        {
            ArrayList aList = new ArrayList();
            aList.add(new PDFName("PDF"));
            aList.add(new PDFName("Text"));
            aList.add(new PDFName("ImageC"));
            aList.add(new PDFName("ImageI"));
            aList.add(new PDFName("ImageB"));

            procSet = new PDFArray(aList);
        }
        procSet.setObjectNumber(objectRun++);

    }

    protected void readBookmarks()
        throws IOException, PDFException
    {
        if(mode != 2) {
            return;
        }
        PDFName pdfname = new PDFName("Outlines");
        PDFObject pdfobject = catalog.getDict().getValue(pdfname);
        if(pdfobject == null) {
            return;
        }
        try {
            pdfobject = reader.resolveReference(pdfobject);
            if(pdfobject instanceof PDFNull) {
                PDFObject pdfobject1 = pdfobject;
                catalog.getDict().map.put(pdfname, pdfobject1);
            } else
            {
                PDFObject pdfobject2 = ((PDFDict)pdfobject).getValue(new PDFName("First"));
                if(pdfobject2 == null) {
                    return;
                }
                pdfobject2 = reader.resolveReference(pdfobject2);
                buildBookmarkTree((PDFDict)pdfobject2, null);
            }
        } catch(ClassCastException ce) {
            return;
        }
    }
    
    void writeTextBlock(String text, PDFFont font, PDFRect rect, double lineSpacing, double firstLinePosition,  PageRangeSettings pageRange)
		throws IOException, PDFException, InsufficientPermissionsException{
    	int pageNo = 1;
    	
        Vector pageList = null;
        pageList = getPages(pageRange);
        if (pageList == null || pageList.isEmpty()) {
            return;
        }
        
        PDFPage pdfPage = null;

        if(font == null) {
            throw (new PDFException(ExceptionMessages.getString(PageLayout.decode(""))));
        }
        
        PDFBrush oldBrush;
        PDFPen oldPen;
        int i = 0;
        
        Iterator pageIterator = pageList.iterator();
        int[] pageListArray = new int[pageList.size()];
        while (pageIterator.hasNext())
        {
            pageListArray[i] = ((Integer) pageIterator.next()).intValue();
            i++;
        }

        oldPen = null;
        oldBrush = null;
        double originalYPosition = rect.y;
        for (i = 0; i < pageListArray.length; i++) {
        	pageNo = pageListArray[i];
            pdfPage = pageTree.getPage(pageNo);
            rect.y=originalYPosition;
            
            // Text does not fit on this page: insert a new page after it and shift the remaining page numbers
            if (rect.y + CoreUtils.convertFromPoints(measurementUnit, font.getHeight()) >= 
            		CoreUtils.convertFromPoints(measurementUnit, pdfPage.pageHeight - ( pdfPage.pageTopMargin + 
                    pdfPage.pageCropTop + pdfPage.pageHeaderHeight + 
                    pdfPage.pageBottomMargin + pdfPage.pageFooterHeight + 
                    pdfPage.pageCropBottom)) )
            {
                for (int index = i; index < pageListArray.length; index++) {
                    pageListArray[index]++;
                }
                pdfPage = getNewPdfPage(pdfPage);
                rect.y=0;
                pageTree.insert(pageNo + 1, pdfPage);
                currentPage = pageNo + 1;
                pageNo++;
            }
            
            PDFRect coords = new PDFRect(rect.x, rect.y, rect.width, rect.height);
            coords = pdfPage.updatePageSettings(coords, measurementUnit);
            TextFormat txtFormat = (TextFormat)pdfPage.getTextFormat().clone();
            
            txtFormat.setFirstLinePosition(firstLinePosition);
            txtFormat.setLineSpacing(lineSpacing); 
            
            oldPen = pdfPage.pen;
            pdfPage.pen = pen != null ? (PDFPen) pen.clone() : new PDFPen();

            oldBrush = pdfPage.brush;
            pdfPage.brush = brush != null ? (PDFBrush) brush.clone() : new PDFBrush();

            pdfPage.writeText(text, coords, font, txtFormat, measurementUnit, true);
            
            pdfPage.brush = oldBrush;
            pdfPage.pen = oldPen;
        }
    }
    
    synchronized void addNamedAction(PDFNamedActionType namedActionType)
        throws PDFException, InsufficientPermissionsException, IOException
    {
        try {
            checkPermission(Operation.MODIFY_CONTENTS);
        } catch (IncorrectPasswordException e) {
            throw new InsufficientPermissionsException(
                    ExceptionMessages.getString(PDFFilter.decode(""))
                    + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
        }
        
        PDFNamedActionType actionType = namedActionType;

        HashMap actionMap = new HashMap();
        actionMap.put(new PDFName(""), new PDFName("Named"));
        switch (actionType)
        {
            case NAMED_FIRSTPAGE:
                actionMap.put(new PDFName(""), new PDFName("FirstPage"));
            break;

            case NAMED_LASTPAGE:
                actionMap.put(new PDFName(""), new PDFName("LastPage"));
            break;

            case NAMED_NEXTPAGE:
                actionMap.put(new PDFName(""), new PDFName("NextPage"));
            break;

            case NAMED_PREVPAGE:
                actionMap.put(new PDFName(""), new PDFName("PrevPage"));
            break;

            case NAMED_OPEN:
                actionMap.put(new PDFName(""), new PDFName("Open"));
            break;

            case NAMED_PRINT:
                actionMap.put(new PDFName(""), new PDFName("Print"));
            break;

            case NAMED_FIND:
                actionMap.put(new PDFName(""), new PDFName("Find"));
            break;

            case NAMED_SEARCH:
                actionMap.put(new PDFName(""), new PDFName("AcroSrch:Query"));
            break;

            default:
            return;
        }

        if(actionList == null) {
            actionList = new ArrayList();
        }

        actionList.add(new PDFDict(actionMap));
    }

    synchronized void setDashLength(double value)
    {
        if(pen == null) {
            pen = new PDFPen();
        }

        pen.dashLength = value;
    }

    synchronized void drawImageOnPages(ImageSource imageSource, int margin,
       boolean imageOnBottom, PageRangeSettings pageRange)
        throws IOException, PDFException, InsufficientPermissionsException {
    	Vector pages = getPages(pageRange);
    	if (pages == null || pages.isEmpty()) {
    		return;
    	}
    	
        PDFPage page = null;
        MeasurementUnit unit;
        Iterator iterator = pages.iterator();
        while (iterator.hasNext()) {
        	page = getPageAt(((Integer) iterator.next())
        		.intValue());
        	unit = page.measurementUnit;
        	page.measurementUnit = measurementUnit;
            if(page.pageHeaderHeight != 0) {
                page.drawHeaderImage(imageSource, margin, imageOnBottom);
            }
            page.measurementUnit = unit;
        }

    }

     protected void updateIndirectRefs(PDFStdDocument pdf, PDFObject obj, boolean updateUnknownPool)
        throws PDFException, IOException
    {
        if(obj == null)
            return;

        int i = obj.type;
        switch(i)
        {
        case 5:
            if(updateUnknownPool) {
                addToUnknownObjPool(pdf, obj.originalObjNo);
            }
            
            if(obj.originalObjNo == 0 ) {
                break;
            }
            obj.objNumber = getNewObjNo(pdf, obj.originalObjNo);
            break;

        case 10:
            PDFDict selectedObject = ((PDFStream)obj).streamDict;
            selectedObject.map.remove(new PDFName("Length"));
            updateIndirectRefs(pdf, selectedObject, updateUnknownPool);
            break;

        case 1:
        	{
	            List objList = ((PDFArray)obj).getList();
	            int siz = objList.size();
	            for(int x = 0; x < siz; x++) {
	            	PDFObject tobj = (PDFObject)objList.get(x);
	                
	            	if(tobj == null)
	                    continue;
	                
	            	i = tobj.type;
	                if(i == 1 || i == 3 || i == 5 || i == 10)
	                    updateIndirectRefs(pdf, (PDFObject)objList.get(x), updateUnknownPool);
	            }
        	}
            break;

        case 3:
        	{
	            Map objMap = ((PDFDict)obj).getMap();
	            Iterator iter = objMap.keySet().iterator();
	            while (iter.hasNext()) {
	            	PDFObject retobj = (PDFObject)iter.next();
	                PDFObject retVal = (PDFObject)objMap.get(retobj);
	                if(retVal == null)
	                    continue;
	                
	                i = retVal.type;
	                if(i == 1 || i == 3 || i == 5 || i == 10)
	                    updateIndirectRefs(pdf, retVal, updateUnknownPool);
	            }
        	}
            break;

        default:
            break;
        }
    }

    void writeFontText(String paragraph, PDFFont pdffont, int align, double indentValue,
        double spaceLineNo, boolean fRightToLeft)
    	throws IOException, PDFException, InsufficientPermissionsException{
    	
    	if (pageTree == null) {
    		PDFPage pdfPage = getNewPdfPage();
    		insertPage(pdfPage);
    	}
    	writeFontText(paragraph, pdffont, align, indentValue,
    			 spaceLineNo, fRightToLeft, new PageRangeSettings(Integer.toString(currentPage)));
    }

    @Override
    public synchronized int getPageCount()
    {
    	if(pageTree == null){
    		return 0;
    	}
        return pageTree.getPageCount();
    }
    
    protected void readEncryptDict()
        throws IOException, PDFException
    {
        if(mode != 2) {
            return;
        }
        if(reader.encryptRef == null) {
            return;
        }
        encryptDict = (PDFDict)reader.resolveReference(reader.encryptRef);
        if(!(encryptDict instanceof PDFDict)) {
            throw (new PDFBadFileException(ExceptionMessages.getString(PageLayout.decode(""))));
        } else {
            reader.encryptRef = encryptDict;
            encrypted = true;
            return;
        }
    }
    
    protected void writeFonts()
        throws IOException, PDFException
    {
        PDFName fDescendant = new PDFName("DescendantFonts");
        Iterator iter = fontMap.keySet().iterator();
        while (iter.hasNext())
        {
            PDFObject pdfobject1 = (PDFObject)iter.next();
            PDFDict fontDict = (PDFDict)fontMap.get(pdfobject1);
            PDFDict fDict = (PDFDict)fontDict.getValue(fDescendant);
            if(fDict != null) {
                ArrayList aList = new ArrayList();
                aList.add(new PDFIndirectReference(fDict.objNumber,0));
                fontDict.getMap().put(fDescendant, new PDFArray(aList));
                PDFName fEmbedded = new PDFName("Rubicon_Embedded");
                PDFObject embeddedFont = fDict.getValue(fEmbedded);
                if(embeddedFont != null) {
                    pendingPages = PDFFilter.encode((PDFStream)embeddedFont, pendingPages, compressed, compressionLevel);
                    offset[embeddedFont.objNumber] = bytesWritten;
                    bytesWritten += writer.writeIndirectObject(embeddedFont);
                    fDict.map.remove(fEmbedded);
                }
                PDFObject fontDescriptor = fDict.getValue(PDFFont.FONT_DESCRIPTOR);
                if(fontDescriptor != null) {
                    fDict.getMap().put(PDFFont.FONT_DESCRIPTOR, new PDFIndirectReference(fontDescriptor.objNumber, fontDescriptor.genNumber));
                    offset[fontDescriptor.objNumber] = bytesWritten;
                    bytesWritten += writer.writeIndirectObject(fontDescriptor);
                }
                offset[fDict.objNumber] = bytesWritten;
                bytesWritten += writer.writeIndirectObject(fDict);
                PDFName fToUnicode = new PDFName("ToUnicode");
                PDFObject toUnicode = fontDict.getValue(fToUnicode);
                if(toUnicode != null) {
                    pendingPages = PDFFilter.encode((PDFStream)toUnicode, pendingPages, compressed, compressionLevel);
                    offset[toUnicode.objNumber] = bytesWritten;
                    bytesWritten += writer.writeIndirectObject(toUnicode);
                    fontDict.map.put(fToUnicode, new PDFIndirectReference(toUnicode.objNumber,0));
                }
            } else {
                PDFObject fontDescriptor = fontDict.getValue(PDFFont.FONT_DESCRIPTOR);
                if(fontDescriptor != null) {
                    fontDict.getMap().put(PDFFont.FONT_DESCRIPTOR, new PDFIndirectReference(fontDescriptor.objNumber, fontDescriptor.genNumber));
                    offset[fontDescriptor.objNumber] = bytesWritten;
                    bytesWritten += writer.writeIndirectObject(fontDescriptor);
                }
                PDFName fEmbedded = new PDFName("Rubicon_Embedded");
                PDFObject embeddedFont = fontDict.getValue(fEmbedded);
                if(embeddedFont != null) {
                    pendingPages = PDFFilter.encode((PDFStream)embeddedFont, pendingPages, compressed, compressionLevel);
                    offset[embeddedFont.objNumber] = bytesWritten;
                    bytesWritten += writer.writeIndirectObject(embeddedFont);
                    fontDict.map.remove(fEmbedded);
                }
            }
            
            offset[fontDict.getObjectNumber()] = bytesWritten;
            bytesWritten += writer.writeIndirectObject(fontDict);
        }
    }

    void drawImageFile(String path, double x, double y, double angle,
        PageRangeSettings pageRange)
        throws IOException, PDFException, InsufficientPermissionsException
    {
        if(path == null || path.equals("")) {
            throw (new PDFException(ExceptionMessages.getString(PDFFilter.decode(""))));
        } else {
            ImageSource is = ImageSource.create(path);
            double width = CoreUtils.convertFromPoints(measurementUnit, is.width);
            double height = CoreUtils.convertFromPoints(measurementUnit, is.height);
            drawImage(is, x, y, width, height, pageRange, angle);
            return;
        }
    }
}
