package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.DocumentListener;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.FileCorruptException;
import com.brinemex.documents.FileInfo;
import com.brinemex.documents.IDocument;
import com.brinemex.documents.IncorrectPasswordException;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.PageLayout;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.Preferences;
import com.brinemex.documents.enums.Operation;
import com.brinemex.documents.pdf.filters.PDFFilter;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

class PDFStdDocument implements IDocument, Usable, Serializable {

    final static String trialProductName = "Acme PdfKit Trial";
    final static String starDocsTrialName = "Acme CloudKit Trial";

    //Version
    private final static String versionString = "Acme PdfKit 2021 R1";

    String productName = "Acme PdfKit Trial";

    String fileName;
    protected PDFReader reader;
    protected PDFWriter writer;

    protected CrossRefTable crossRefTable;
    protected Hashtable objStreamId;
    protected Hashtable objStreamPos;

    protected boolean isWritten;
    protected boolean isBookmarksRead;
    protected boolean isNamesTreeRead;

    protected String  version;
    protected int versionId;

    protected PDFPageMode pageModeValue;
    protected PDFPageLayout pageLayoutValue;
    private boolean hasEncryptionInfo;

    // PDF specific objects
    protected PDFCatalog catalog;
    protected PDFDict infoDict;

    protected PageTree pageTree;
    protected PDFArray procSet;

    protected HashMap fontMap;
    protected HashMap xObjMap;

    protected OutlineWriter bookmarkTree;

    protected List actionList;
    protected List newOpenActionList;
    protected List additionalList;
    protected Hashtable namedDestinations;
    protected Hashtable objMaps;
    protected HashMap baseFontNamesMap;

    // member variables
    private boolean readOnly;
    protected int mode;
    static final int READ_MODE = 2;

    private boolean initialized;

    protected int currentPage;

    protected int compressionLevel;

    protected boolean encryptDocument;
    private boolean encrypted;
    protected PDFEncryption encrypto;

    protected long bytesWritten;
    protected int objectRun;
    protected long offset[];
    protected ArrayList unknownObjOffset;

    protected MeasurementUnit measurementUnit;

    protected PDFBrush brush;
    protected PDFPen pen;
    private PDFFont currentFont;
    protected PDFFont defaultFont;

    private boolean dirty;
    ArrayList pendingPages;
    protected ArrayList pageIndRefNos;

    private boolean linearized;

    volatile boolean fullPermissionGranted;
    boolean ownerAccess;
    volatile boolean processing;

    // Listeners
    protected ArrayList<DocumentListener> documentListeners;

    private HashMap<String, Object> attributes;

    protected PDFObjectStream fontStream;
    protected PDFObjectStream outlineStream;
    PageCreationListener pageCreationListener;

    PDFFormFieldFontInfo formFieldFontInfo;
    HashMap<String, PDFFormFieldFontInfo> formFieldFonts;

    private DocumentEventHandler metadata;
    private XmpMetadata xmpMetadata;

    protected PDFXRefStream crossRefStream;

    private boolean encryptionPending;

    private Preferences preferences;

    private PDFNeedFileNameHandler needFileNameHandler;

    @Override
    public FileInfo getFileInfo(InputStream inputStream, String fileName) throws FileCorruptException, DocumentStudioException, IOException {
        FileInfo fileInfo = null;
        if (inputStream == null) return null;
        PDFReader reader = PDFReader.fileStreamReader(inputStream);
        PDF document = new PDF();
        fileInfo = ((PDFStdDocument) document).loadFile(reader, fileName, true, null, inputStream);
        return fileInfo;
    }

    synchronized void setMiterLimit(int miterLimit) {
        if(pen != null)
        {
            pen.miterLimit = miterLimit;
        }
        else
        {
            pen = new PDFPen();
            pen.miterLimit = miterLimit;
        }
    }

    void writeWrappedText(String text) throws PDFException, IOException, InsufficientPermissionsException {
        if (pageTree == null)     //inexistent page
            insertPage(getNewPdfPage());

        writeWrappedText(text, new PageRangeSettings(Integer.toString(currentPage)));
    }

    protected void writeCrossReferenceStream(int trailerPresent) throws IOException, PDFException
    {
        crossRefTable = (mode == READ_MODE) ? reader.xRefInfo : new CrossRefTable(offset);
        crossRefStream.setObjectNumber(objectRun);
        objectRun++;

        if (unknownObjOffset != null)
        {
            long tempOffsets[] = new long[objectRun];
            System.arraycopy(offset, 0, tempOffsets, 0, offset.length);

            // set untracked object offsets in OffsetTable
            for (int i = 0, objNum = offset.length; i < unknownObjOffset.size(); i++, objNum++)
            {
                long unknownObjOffValue = ((PDFLong) unknownObjOffset.get(i)).getLong();
                tempOffsets[objNum] = unknownObjOffValue;
            }

            offset = tempOffsets;
        }
        else
        {
            // copy the existing offsets
            long tempOffsets[] = new long[objectRun];
            System.arraycopy(offset, 0, tempOffsets, 0, offset.length);
            offset = tempOffsets;
        }

        offset[objectRun - 1] = bytesWritten;

        int type2FieldSize = 2,
                type3FieldSize = 0;

        long offsets[] = new long[objectRun];
        System.arraycopy(offset, 0, offsets, 0, offset.length);

        Arrays.sort(offsets);
        long max = offsets[offsets.length - 1];
        type3FieldSize = (max < Math.pow(2, 8)) ? 1 : (max < Math.pow(2, 16)) ? 2 : (max < Math.pow(2, 32)) ? 4 : 8;

        // setting indexRanges
        crossRefStream.indexRanges = new int[]{1, type3FieldSize, type2FieldSize};

        // writing type 0 object
        ByteArrayOutputStream bo = crossRefStream.outputBuffer;
        DataOutputStream dao = new DataOutputStream(bo);
        dao.writeByte(0);
        switch (type3FieldSize) {
            case 1:
                dao.writeByte(0);
                break;
            case 2:
                dao.writeShort(0);
                break;
            case 4:
                dao.writeInt(0);
                break;
            case 8:
                dao.writeLong(0);
                break;
        }
        dao.writeShort(65535);

        switch (type3FieldSize) {
            case 1: {
                for (int i = 1; i < objectRun; i++) {
                    PDFInteger index = new PDFInteger(i);
                    int type = objStreamId.containsKey(index) ? 2 : 1;
                    dao.writeByte(type);
                    if (type == 2) {
                        dao.writeByte(((PDFInteger) objStreamId.get(index)).getInt());
                        dao.writeShort(0x0000FFFF & ((PDFInteger) objStreamPos.get(index)).getInt());
                    } else {
                        dao.writeByte(0xFF & (int)offset[i]);
                        dao.writeShort(0);
                    }
                }
                break;
            }
            case 2: {
                for (int i = 1; i < objectRun; i++) {
                    PDFInteger index = new PDFInteger(i);
                    int type = objStreamId.containsKey(index) ? 2 : 1;
                    dao.writeByte(type);
                    if (type == 2) {
                        dao.writeShort(0x0000FFFF & ((PDFInteger) objStreamId.get(index)).getInt());
                        dao.writeShort(0x0000FFFF & ((PDFInteger) objStreamPos.get(index)).getInt());
                    } else {
                        dao.writeShort(0x0000FFFF & (int)offset[i]);
                        dao.writeShort(0);
                    }
                }
                break;
            }
            case 4: {
                for (int i = 1; i < objectRun; i++) {
                    PDFInteger index = new PDFInteger(i);
                    int type = objStreamId.containsKey(index) ? 2 : 1;
                    dao.writeByte(type);
                    if (type == 2) {
                        dao.writeInt(0xFFFFFFFF & ((PDFInteger) objStreamId.get(index)).getInt());
                        dao.writeShort(0x0000FFFF & ((PDFInteger) objStreamPos.get(index)).getInt());
                    } else {
                        dao.writeInt(0xFFFFFFFF & (int)offset[i]);
                        dao.writeShort(0);
                    }
                }
                break;
            }
            case 8: {
                for (int i = 1; i < objectRun; i++) {
                    PDFInteger index = new PDFInteger(i);
                    int type = objStreamId.containsKey(index) ? 2 : 1;
                    dao.writeByte(type);
                    if (type == 2) {
                        dao.writeLong(0xFFFFFFFFFFFFFFFFL & ((PDFInteger) objStreamId.get(index)).getInt());
                        dao.writeShort(0x0000FFFF & ((PDFInteger) objStreamPos.get(index)).getInt());
                    } else {
                        dao.writeLong(0xFFFFFFFFFFFFFFFFL & (int)offset[i]);
                        dao.writeShort(0);
                    }
                }
                break;
            }
            default:
                break;
        }

        // finalize
        setTrailerDict(trailerPresent);
        crossRefStream.streamDict = crossRefTable.trailer;
        crossRefStream.finalizeStream();
        bytesWritten += writer.write(crossRefStream, bytesWritten);
        dao.flush();
        dao.close();
    }

    synchronized void drawPath(double[] x, double[] y, int vertexCount, boolean drawInside, boolean drawBorder) throws IOException, PDFException, InsufficientPermissionsException {
        if (pageTree == null)     //inexistent page
            insertPage(getNewPdfPage());

        drawPathOnPages(x, y, vertexCount, drawInside, drawBorder, new PageRangeSettings(Integer.toString(currentPage)));
    }

    void drawImageInRect(ImageSource imageSource, PDFRect rect) throws IOException, PDFException, InsufficientPermissionsException {
        if (pageTree == null)     //inexistent page
            insertPage(getNewPdfPage());
        drawImageInRect(imageSource, rect, new PageRangeSettings(Integer.toString(currentPage)));
    }

    void drawCircle(double centerX, double centerY, double radius, boolean drawInside, boolean drawBorder, PageRangeSettings pageRangeSettings) throws IOException, PDFException, InsufficientPermissionsException {
        double left = centerX - radius;
        double bottom = centerY - radius;
        double right = centerX + radius;
        double top = centerY + radius;
        drawShapeOnPages(left, bottom, right, top, drawInside, drawBorder, pageRangeSettings);
    }


    void drawImageScaled(ImageSource imageSource, double x, double y, double width, double height, double rotation1) throws IOException, PDFException, InsufficientPermissionsException {
        if (pageTree == null)     //inexistent page
            insertPage(getNewPdfPage());

        drawImage(imageSource, x, y, width, height, new PageRangeSettings(Integer.toString(currentPage)), rotation1);
    }

    void drawRectOnPages(PDFRect rect, PageRangeSettings rangeSettings) throws IOException, PDFException {
        drawBoxOnPages(rect.getX(), rect.getY(), rect.width, rect.height, false, true, rangeSettings);
    }

    synchronized void drawBox(double x, double y, double width, double height, boolean drawInside, boolean drawBorder) throws IOException, PDFException, InsufficientPermissionsException {
        if (pageTree == null)     //inexistent page
            insertPage(getNewPdfPage());

        drawBoxOnPages(x, y, width, height, drawInside, drawBorder, new PageRangeSettings(Integer.toString(currentPage)));
    }

    void requestPermission(Operation operation) throws PDFException, IOException, IncorrectPasswordException {
        if (preferences.getPasswordSettings().isForceFullPermission()) //granted not requested
        {
            fullPermissionGranted = true;
            return;
        } else if (documentListeners.isEmpty()) {
            throw new IncorrectPasswordException(ExceptionMessages.getString(PDFFilter.decodeString("")), getMIMEType());
        }

        PasswordAttemptEvent passwordEvent = null;
        Iterator it = documentListeners.iterator();
        boolean successfulTry = false;
        while (it.hasNext() && !successfulTry) {
            DocumentListener docListener = (DocumentListener) it.next();
            if (docListener == null)
                continue;

            passwordEvent = new PasswordAttemptEvent(this, operation);

            do {
                docListener.needPassword(passwordEvent);

                try {
                    verifyPassword(passwordEvent.getPassword());
                    encryptDocument = true;

                    if (fullPermissionGranted) { // full permission already granted
                        successfulTry = true;
                        break;
                    } else if (passwordEvent.isForceFullPermission()) {
                        fullPermissionGranted = true;
                        successfulTry = true;
                        break;
                    }

                    passwordEvent.incrementAttemptCount();
                } catch (IncorrectPasswordException ipe) {
                    if (passwordEvent.isForceFullPermission()) {
                        fullPermissionGranted = true;
                        successfulTry = true;
                        break; // successful try
                    }

                    passwordEvent.incrementAttemptCount();
                }

                if (passwordEvent.isCallAgainIfUnsuccessful())
                    passwordEvent.setCallAgainIfUnsuccessful(false); // reset
                else
                    break; // unsuccessful try
            } while (true);
        }

        if (!fullPermissionGranted)
            throw new IncorrectPasswordException(ExceptionMessages.getString(PageLayout.decodeString("")), getMIMEType());
    }

    protected void finalizeDigitalSigning() throws IOException, PDFException {
    }

    private void authenticate(String password) throws PDFException, IncorrectPasswordException, IOException {
        if (!documentListeners.isEmpty() && reader.encryptRef != null) {
            try {
                verifyPassword(password);
                encryptDocument = true;
            } catch (IncorrectPasswordException ipe) {
                try {
                    requestPassword(password, Operation.LOAD_DOCUMENT);
                } catch (IncorrectPasswordException ipeRequest) // Cant obtain permission from listeners, try with empty password.
                {
                    boolean passwordIsEmpty = password != null && password.equals("");
                    if (passwordIsEmpty)
                        throw new IncorrectPasswordException(ExceptionMessages.getString(PDFFilter.decodeString("")), getMIMEType());
                    else {
                        verifyPassword("");
                        encryptDocument = true;
                    }
                }
            }

        } else if (reader.encryptRef != null) {
            try {
                verifyPassword(password);
                encryptDocument = true;
            } catch (IncorrectPasswordException ipe) {
                boolean passwordIsEmpty = password != null && password.equals("");
                if (passwordIsEmpty)
                    throw new IncorrectPasswordException(ExceptionMessages.getString(PageLayout.decodeString("")), getMIMEType());
                else {
                    verifyPassword("");
                    encryptDocument = true;
                }
            }
        }
    }

    void writeAlignedTextInRect(String text, PDFRect rect, int paragraphAlignment, double firstLineIndent, double restLineIndent, PageRangeSettings pageRangeSettings) throws IOException, PDFException, InsufficientPermissionsException {
        int pageIndex = 1;
        Vector pages = getPages(pageRangeSettings);
        if (pages == null || pages.isEmpty()) return;
        int pageCount = pages.size();
        int[] p = new int[pageCount];
        int i = 0;
        for (Iterator it = pages.iterator(); it.hasNext(); i++) {
            Integer pageIndex1 = (Integer)it.next();
            p[i] = pageIndex1.intValue();
        }

        PDFPage page = null;
        PDFBrush oldBrush = null;

        double y = rect.y;
        for (int cnt = 0; cnt < pageCount; cnt++)
        {
            pageIndex = p[cnt];
            page = pageTree.getPage(pageIndex);

            PDFFont pdfFont = defaultFont;
            if (pdfFont == null)
                pdfFont = defaultFont = PDFFont.create("Arial", 10, 0);

            rect.y = y;
            double rectYInUnit = CoreUtils.convertFromPoints(measurementUnit, pdfFont.getHeight());
            double rectTop = rect.y + rectYInUnit;
            double pageBottom = CoreUtils.convertFromPoints(measurementUnit, page.pageHeight - (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight + page.pageBottomMargin + page.pageFooterHeight + page.pageCropBottom));
            if (rectTop >= pageBottom) {
                // No place in current page, continue in the next page
                for (int j = cnt; j < pageCount; j++) {
                    p[j] = p[j] + 1;
                }
                page = getNewPdfPage(page);
                rect.y = 0;
                pageTree.insert(pageIndex + 1, page);
                currentPage = pageIndex + 1;
                pageIndex = pageIndex + 1;
            }

            PDFRect rect1 = new PDFRect(rect.x, rect.y, rect.width, rect.height);
            rect1 = page.updatePageSettings(rect1, measurementUnit);

            TextFormat textFormat = (TextFormat)page.getTextFormat().clone();

            textFormat.setLeftIndent(firstLineIndent);
            textFormat.setFirstLinePosition(restLineIndent);
            textFormat.setAlignment(paragraphAlignment);

            PDFPen oldPen = page.pen;
            page.pen = pen != null ? (PDFPen) pen.clone() : new PDFPen();
            oldBrush = page.brush;
            page.brush = brush != null ? (PDFBrush) brush.clone() : new PDFBrush();
            page.writeText(text, rect1, pdfFont, textFormat, measurementUnit, true);
            page.brush = oldBrush;
            page.pen = oldPen;
        }
    }

    protected void resetOnClose() throws IOException {
        writer = null;
        reader = null;
        mode = 1;
        linearized = false;
        objMaps = new Hashtable();
        bytesWritten = 0;
        isWritten = false;

        objectRun = 1;

        catalog = null;
        crossRefTable = null;
        procSet = null;

        fontMap = null;
        xObjMap = null;
        pageTree = null;
        pageIndRefNos = new ArrayList();

        bookmarkTree = null;
        isBookmarksRead = false;
        isNamesTreeRead = false;
        actionList = null;
        newOpenActionList = null;
        additionalList = null;
        namedDestinations = null;

        outlineStream = null;
        fontStream = null;

        pageModeValue = PDFPageMode.USENONE;
        pageLayoutValue = PDFPageLayout.ONE_COLUMN;
        hasEncryptionInfo = false;
        dirty = false;

        encryptDocument = false;
        encrypted = false;
        encrypto = null;

        measurementUnit = MeasurementUnit.POINTS;
        compressionLevel = 9;
        version = "1.5";
        setInitialized(true);
        currentPage = 1;
        fullPermissionGranted = true;
        documentInfo = new PDFDocumentInfo((PDF) this);
        attributes.clear();
        fileName = "";
        try {
            defaultFont = PDFFont.create("Arial", 10, 0);
        } catch (PDFException e) {
        }
        if (baseFontNamesMap != null) {
            Iterator it = baseFontNamesMap.keySet().iterator();
            while (it.hasNext()) {
                Object key = it.next();
                if (key instanceof PDFFont)
                    ((PDFFont) key).dispose();
            }
            baseFontNamesMap.clear();
            baseFontNamesMap = null;
        }
    }

    void writeTextOnPages(String string, PDFFont pdfFont, PageRangeSettings pageRangeSettings1) throws PDFException, IOException, InsufficientPermissionsException {
        int pageIndex = 1;
        double x = 0;
        Vector pages = getPages(pageRangeSettings1);
        if(pages == null || pages.isEmpty()) return;
        if(pdfFont == null) throw new PDFException(ExceptionMessages.getString(PDFFilter.decodeString("")));
        
        int pageCount = pages.size();
        int[] p = new int[pageCount];
        int i = 0;
        for (Iterator it = pages.iterator(); it.hasNext(); i++) {
            Integer pageIndex1 = (Integer)it.next();
            p[i] = pageIndex1.intValue();
        }

        PDFPage page = null;
        PDFBrush oldBrush = null;
        for (int cnt = 0; cnt < pageCount; cnt++)
        {
            pageIndex = p[cnt];
            page = pageTree.getPage(pageIndex);
            
            double rectY = CoreUtils.convertFromPoints(measurementUnit, page.cursorPosY);
            x = CoreUtils.convertFromPoints(measurementUnit, page.cursorPosX);

            TextFormat textFormat = (TextFormat)page.getTextFormat().clone();
            while(rectY + CoreUtils.convertFromPoints(measurementUnit, pdfFont.getHeight()) >= 
                    CoreUtils.convertFromPoints(measurementUnit, page.pageHeight - 
                            (page.pageBottomMargin + page.pageFooterHeight + page.pageCropBottom))) {
                for(int j = cnt; j < pageCount; j++) {
                     p[j] = p[j] + 1;
                }
                page = getNewPdfPage(page);
                rectY = CoreUtils.convertFromPoints(measurementUnit, page.cursorPosY);
                x = CoreUtils.convertFromPoints(measurementUnit, page.cursorPosX);
                pageTree.insert(pageIndex + 1, page);
                currentPage = pageIndex + 1;
                pageIndex = pageIndex + 1;
                textFormat.setFirstLinePosition(x);
            }

            PDFRect rect = new PDFRect(0, rectY, page.pageWidth, page.pageHeight);
            rect = page.updatePageSettings(rect, measurementUnit);
            textFormat.setFirstLinePosition(x);
            PDFPen oldPen = page.pen;
            page.pen = pen != null ? (PDFPen) pen.clone() : new PDFPen();
            oldBrush = page.brush;
            page.brush = brush != null ? (PDFBrush) brush.clone() : new PDFBrush();
            if(isWrapping())  {
                String remainingString = string;
                int totalLines = 1;
                boolean firstLine = true;
                while(remainingString != "") {
                    page.moveCursor = true;
                    page.writeText(remainingString, rect, pdfFont, textFormat, measurementUnit, true);
                    page.moveCursor = false;
                    double xVal = CoreUtils.convertToPoints(measurementUnit, x);
                    remainingString = page.wrapText(remainingString, rect, xVal, pdfFont, measurementUnit, textFormat);
                    
                    if(firstLine) {
                        rect = new PDFRect(0, 0, page.pageWidth, page.pageHeight);
                        rect = page.updatePageSettings(rect, measurementUnit);
                    }
                    firstLine = false;
                    
                    if(remainingString != "") {
                        for(int j = cnt; j < pageCount; j++) {
                            p[j] = p[j] + 1;
                        }
                        
                        totalLines += 1;
                        page = getNewPdfPage(page);
                        pageTree.insert(pageIndex + 1, page);
                        currentPage = pageIndex + 1;
                        pageIndex = pageIndex + 1;
                        x = CoreUtils.convertFromPoints(measurementUnit, page.cursorPosX);
                        textFormat.setFirstLinePosition(0);
                    }
                }
            } else {
                page.moveCursor = true;
                page.writeText(string, rect, pdfFont, textFormat, measurementUnit, true);
                page.moveCursor = false;
            }
            page.brush = oldBrush;
            page.pen = oldPen;
        }   
    }

    synchronized void setCompressionLevel(int level) {
        this.compressionLevel = level;
    }

    synchronized void addPage(PDFPage page) throws PDFException, InsufficientPermissionsException, IOException {
        insertPage(page);
    }

    protected void setBookmarks() throws IOException, PDFException {
        // assign object numbers
        bookmarkTree.assignObjectNumbers(bookmarkTree.root);

        if (versionId > 4) { // create object stream and assign object number
            outlineStream = new PDFObjectStream();
            outlineStream.stream.setObjectNumber(objectRun++);
        }
    }

    void drawAlignedTextInRect(String text, PDFRect rect, int paragraphAlignment, double firstLineIndent, double restLineIndent) throws IOException, PDFException, InsufficientPermissionsException {
    	if (pageTree == null)
    		insertPage(getNewPdfPage());
    
    	writeAlignedTextInRect(text, rect, paragraphAlignment, firstLineIndent, restLineIndent, new PageRangeSettings(Integer.toString(currentPage)));
    }

    private void writeDocumentInfo() {
        String str = "";

        //Author
        str = documentInfo.getAuthor();
        if (PDFString.isEmpty(str)) str = "";
        infoDict.getMap().put(new PDFName("Author"), new PDFTextString(str, true));

        //Creator
        str = documentInfo.getCreator();
        if (str == null) str = "";
        infoDict.getMap().put(new PDFName("Creator"), new PDFTextString(str, true));

        //Keywords
        str = documentInfo.getKeywords();
        if (str == null) str = "";
        infoDict.getMap().put(new PDFName("Keywords"), new PDFTextString(str, true));

        //Subject
        str = documentInfo.getSubject();
        if (str == null) str = "";
        infoDict.getMap().put(new PDFName("Subject"), new PDFTextString(str, true));

        //Title
        str = documentInfo.getTitle();
        if (str == null) str = "";
        infoDict.getMap().put(new PDFName("Title"), new PDFTextString(str, true));

        //Creation date
        Date date = documentInfo.getCreationDate();
        if (date == null) {
            infoDict.getMap().remove(new PDFName("CreationDate"));
        } else {
            str = DateUtils.formatDate(date);
            infoDict.getMap().put(new PDFName("CreationDate"), new PDFString(str));
        }

        //Modified date
        date = documentInfo.getModifiedDate();
        if (date == null) {
            infoDict.getMap().remove(new PDFName("ModDate"));
        } else {
            str = DateUtils.formatDate(date);
            infoDict.getMap().put(new PDFName("ModDate"), new PDFString(str));
        }
    }

    synchronized void addOpenAction(PDFActionType actionType, int currentPage) throws IOException, PDFException, InsufficientPermissionsException {
        try{
            checkPermission(Operation.MODIFY_CONTENTS);
        }catch(IncorrectPasswordException ipe){
            throw new InsufficientPermissionsException(ExceptionMessages.getString(PageLayout.decodeString(""))+ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()),ipe);
        }
        if (actionType != PDFActionType.GOTO) {
            throw new PDFException(ExceptionMessages.getString(PDFFilter.decodeString("")));
        }
            
        PDFGotoAction actionObject = new PDFGotoAction(currentPage);
        if (newOpenActionList == null) {
            newOpenActionList = new ArrayList();
        }            
        newOpenActionList.add(actionObject);            
    }
}
