package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.ExceptionMessages;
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

import java.awt.Color;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

class PDFStdDocument implements IDocument, Usable, Serializable {

	protected MeasurementUnit measurementUnit;
	protected PDFPen pen;
	protected PDFBrush brush;
	protected PDFFont defaultFont;
	private PDFFont currentFont;
	private HashMap<String, Object> attributes;

	protected PdfReader reader;
	protected PDFWriter writer;
	private PDFFileSource loadState;
	protected String version;
	protected PDFPageLayout pageLayoutValue;
	protected PDFPageMode pageModeValue;
	protected PDFCatalog catalog;
	protected PDFDict encryptDict;
	protected Hashtable objMaps;
	protected CrossReferenceTable crossRefTable;
	protected ArrayList acroFormsToMerge;
	protected ArrayList modifiedBookmarkDocs;
	protected HashMap fontMap;
	protected HashMap xObjMap;
	protected ArrayList pageIndRefNos;
	ArrayList pageList;
	String fileName;
	PDFFormFieldFontInfo formFieldFontInfo;
	
	protected boolean encryptDocument;
	private boolean hasEncryptionInfo;
	protected PDFEncryption encrypto;
	private boolean encrypted;
	volatile boolean fullPermissionGranted;
	volatile boolean closing;
	protected int mergeFlags;
	protected int mode;
	protected int compressionLevel;
	private boolean linearized;
	private boolean dirty;
	private boolean readOnly;
	private boolean loaded;

	protected PageTree pageTree;
	
	private PDFDocumentInfo documentInfo;
	private RenameFieldListener metadata;
	DocumentContext context;
	private PDFNeedFileNameHandler needFileNameHandler;
	
	protected PDFBookmarkTree bookmarkTree;
	protected BookmarkMergeHandler pbmh;
	protected List actionList;
	protected List additionalList;
	protected Hashtable namedDestinations;
	protected PDFArray procSet;
	protected PDFObjectStream outlineStream;
	protected PDFObjectStream fontStream;
	protected int versionId;
	protected int currentPage; //to store updated page number
	private static final String versionString = "Examplesoft Document Studio Java 2021 R1";
	
	protected int objectRun;
	protected long bytesWritten;
	
	static final String starDocsTrialName = "Examplesoft StarDocs Trial";
	static final String trialProductName = "Examplesoft Document Studio Java Trial";
	String trialNotice = "Examplesoft Document Studio Java Trial";
	
	static final int READ_MODE = 2;
	
	synchronized Color getFillColor() {
		if(brush == null) {
			brush = new PDFBrush();
		}
		return brush.fillColor;
	}
	
	void writeTextWithWrap(String text, double x, double y, PageRangeSettings pageRange) throws PDFException, IOException, InsufficientPermissionsException {		
		
		Iterator it;
		int currPage = 1;
		Vector pages = getPages(pageRange);
		if(pages == null || pages.isEmpty()) {
			return;
		}
		int sizePages = pages.size();
		int[] pagesAr = new int[sizePages];
		int pos = 0;
		it = pages.iterator();
		while(it.hasNext()) {
			pagesAr[pos] = ((Integer)it.next()).intValue();
			pos++;
		}
		it = null;
		PDFRect currentRect;
		PDFTextFormat pdfTextFormat;
		double pageTop;
		PDFPen tempPen = null;
		PDFBrush tempBrush = null;
		for(int cnt = 0; cnt < sizePages ; cnt++) {
			currPage = pagesAr[cnt];
			if(pageTree == null) {
				throw new PDFException(ExceptionMessages.getString(PageLayout.decode("")));
			}
			
			
			PDFPage currPageObj = pageTree.getPage(currPage);
			PDFFont tempFont = this.defaultFont;
			if(tempFont == null) {
				this.defaultFont = PDFFont.create("Arial", 10, 0);
				tempFont = this.defaultFont;	
			}
			pageTop = y;					
			
			if((pageTop + CoreUtils.convertFromPoints(measurementUnit, tempFont.getHeight())) >= (CoreUtils.convertFromPoints(measurementUnit, currPageObj.pageHeight - (currPageObj.pageTopMargin + currPageObj.pageCropTop + currPageObj.pageHeaderHeight + currPageObj.pageBottomMargin + currPageObj.pageFooterHeight + currPageObj.pageCropBottom)))) { //update pages count and move to next page without adding text
				for(int newCnt = cnt; newCnt < sizePages; newCnt++) { //Update Pages count
					pagesAr[newCnt] = pagesAr[newCnt] + 1;
				}
				currPageObj = this.getNewPdfPage(currPageObj);
				pageTop = 0;
				pageTree.insert(currPage + 1, currPageObj);				
				currentPage = currPage + 1;
				currPage = currPage + 1;
			}
			
			
			currentRect = new PDFRect(x,pageTop,currPageObj.pageWidth,currPageObj.pageHeight);
			currentRect = currPageObj.updatePageSettings(currentRect,measurementUnit);
			pdfTextFormat = currPageObj.getTextFormat();
			tempPen = currPageObj.pen;
			currPageObj.pen = (pen != null) ? (PDFPen)pen.clone() : new PDFPen();
			tempBrush = currPageObj.brush;
			currPageObj.brush = (brush != null) ? (PDFBrush)brush.clone() : new PDFBrush();
			
			if(this.isWrapping()) {
				String remainingText = text;
				int pageno = 1;
				boolean firstLine = true;
				while(remainingText !="") {
					currPageObj.writeText(remainingText, currentRect, tempFont, pdfTextFormat,measurementUnit ,true);
					remainingText = currPageObj.wrapText(remainingText,currentRect,0,tempFont,measurementUnit,pdfTextFormat);
					if(firstLine) { // Change the rectangle so that the wrapped text will always start from left or indent margin
						currentRect = new PDFRect(x,0,currPageObj.pageWidth,currPageObj.pageHeight);
						currentRect = currPageObj.updatePageSettings(currentRect, measurementUnit);
					}
					firstLine = false;
					if(remainingText !="") { //continue the remaining text on a new page
						for(int newCnt = cnt; newCnt < sizePages; newCnt++) { //Update Pages count
							pagesAr[newCnt] = pagesAr[newCnt] + 1;
						}
						pageno = pageno + 1;
						currPageObj = this.getNewPdfPage(currPageObj);
						pageTree.insert(currPage + 1, currPageObj);
						currentPage = currPage + 1;
						currPage = currPage + 1;
					}
				}
			} else {
				currPageObj.writeText(text, currentRect, tempFont, pdfTextFormat,measurementUnit ,true); 
			}
	
			currPageObj.brush = tempBrush;
			currPageObj.pen = tempPen;
		}
	}

	public synchronized void setOnNeedFileName(PDFNeedFileNameHandler oNeedFileName) {
		this.needFileNameHandler = oNeedFileName;
	}	

	void writeTextAtPointSized(String text, PDFPoint location, double pageHeight) throws IOException, PDFException, InsufficientPermissionsException {
		if(this.pageTree == null){
			PDFPage newpage = this.getNewPdfPage();
			appendPage(newpage);
		}
		this.writeTextAtLocationSized(text, location.x, location.y, pageHeight, new PageRangeSettings(Integer.toString(this.currentPage)));
	}	


	protected void writeBookmarks() throws IOException, PDFException {	
		if(this.versionId > 4) {
			bookmarkTree.writeToStream(outlineStream);
		} else {
			bookmarkTree.writeObjects();
		}
	}

	protected void setEncrypt(PDFEncryption encryptVal, boolean checkPermissions) throws PDFException, IncorrectPasswordException, IOException {
		if(this.mode == READ_MODE) {
			if(checkPermissions && !fullPermissionGranted) {
				assertPermission(Operation.MODIFY_ENCRYPTION);
			}
			this.encrypto = encryptVal;
		}
		String localUserPwd = encryptVal.getUserPwd();
		String localOwnerPwd = encryptVal.getOwnerPwd();
		PDFEncryptionLevel localCryptType = encryptVal.getLevel();
		int localPermission = encryptVal.getPermissions();
		this.encryptDocument = true;
		
		
		Hashtable encryptHashtable = new Hashtable();
		
		PDFName FilterN = new PDFName("Filter");
		PDFName FilterVal = new PDFName(PDFFilter.decode(""));
		PDFName VN = new PDFName("");
		PDFName RN = new PDFName("");
		PDFName LengthN = new PDFName("Length");
		PDFName ON = new PDFName(""); 
		PDFName UN = new PDFName("");
		encryptHashtable.put(FilterN, FilterVal);
		if (localOwnerPwd == null || localOwnerPwd.trim().equals(""))
		{
			localOwnerPwd = localUserPwd;
			localPermission = -1028; //User password will be used as owner password, so full permission is granted to the owner
			encryptVal.setPermissions(localPermission);
		}
		String UVal = localUserPwd;
		String OVal = localOwnerPwd;
		
		byte[] userPwBytes = PDFString.toBytes(UVal);
		byte[] ownerPwBytes = PDFString.toBytes(OVal);
		
		Hashtable cfDict;
		Hashtable outerCFDict;
		switch(localCryptType) {
		case RC4_40BIT:
			encryptHashtable.put(VN, new PDFInteger(1));
			encryptHashtable.put(RN, new PDFInteger(2));
			encryptHashtable.put(LengthN, new PDFInteger(40));
			encryptVal.setupAllKeys(userPwBytes, ownerPwBytes, localPermission, false);
			OVal = PDFString.fromBytes(encryptVal.ownerKey);
			UVal = PDFString.fromBytes(encryptVal.userKey);
			break;
		case RC4_128BIT:
			encryptHashtable.put(VN, new PDFInteger(2));
			encryptHashtable.put(RN, new PDFInteger(3));
			encryptHashtable.put(LengthN, new PDFInteger(128));
			encryptVal.setupAllKeys(userPwBytes, ownerPwBytes, localPermission, true);
			OVal = PDFString.fromBytes(encryptVal.ownerKey);
			UVal = PDFString.fromBytes(encryptVal.userKey);
			break;
		case AES_128BIT:
			cfDict = new Hashtable();
			cfDict.put(new PDFName("Length"), new PDFInteger(16));
			cfDict.put(new PDFName("AuthEvent"), new PDFName(PageLayout.decode("")));
			cfDict.put(new PDFName(""), new PDFName(PDFFilter.decode("")));
			outerCFDict = new Hashtable();
			outerCFDict.put(new PDFName(PageLayout.decode("")), new PDFDict(cfDict));
			encryptHashtable.put(VN, new PDFInteger(4));
			encryptHashtable.put(RN, new PDFInteger(4));
			encryptHashtable.put(LengthN, new PDFInteger(128));
			PDFDict finalCFDict = new PDFDict(outerCFDict);
			encryptHashtable.put(new PDFName(""), finalCFDict);
			encryptHashtable.put(new PDFName("StrF"), new PDFName(PDFFilter.decode("")));
			encryptHashtable.put(new PDFName(""), new PDFName(PageLayout.decode("")));
			encryptVal.setupAllKeysForAES128Bit(userPwBytes, ownerPwBytes, localPermission, true);
			OVal = PDFString.fromBytes(encryptVal.ownerKey);
			UVal = PDFString.fromBytes(encryptVal.userKey);
			break;
		case AES_256BIT:
			cfDict= new Hashtable();
			cfDict.put(new PDFName("Length"), new PDFInteger(32));
			cfDict.put(new PDFName("AuthEvent"), new PDFName(PDFFilter.decode("")));
			cfDict.put(new PDFName(""), new PDFName(PageLayout.decode("")));
			outerCFDict = new Hashtable();
			outerCFDict.put(new PDFName(PDFFilter.decode("")), new PDFDict(cfDict));
			encryptHashtable.put(VN, new PDFInteger(5));
			if(this.writer == null)
			{
				encryptHashtable.put(RN, new PDFInteger(5));
			}
			else
			{
				encryptHashtable.put(RN, new PDFInteger(((AesSecurityHandler)writer.encryptor.aesCrypto).encryptDictInfo.r));
			}
			encryptHashtable.put(LengthN, new PDFInteger(256));
			PDFDict finalCFDict256 = new PDFDict(outerCFDict);
			encryptHashtable.put(new PDFName(""), finalCFDict256);
			encryptHashtable.put(new PDFName("StrF"), new PDFName(PageLayout.decode("")));
			encryptHashtable.put(new PDFName(""), new PDFName(PDFFilter.decode("")));
			encryptVal.setupAllKeysForAES256Bit(localUserPwd, localOwnerPwd, localPermission);
			String oeHexString = PDFString.fromBytes(encryptVal.oeBytes);
			String ueHexString = PDFString.fromBytes(encryptVal.ueBytes);
			String permsHexString = PDFString.fromBytes(encryptVal.permsBytes);
			encryptHashtable.put(new PDFName(""), new PDFString(oeHexString,true));
			encryptHashtable.put(new PDFName(""), new PDFString(ueHexString,true));
			encryptHashtable.put(new PDFName("Perms"), new PDFString(permsHexString,true));
			OVal = PDFString.fromBytes(encryptVal.ownerKey);
			UVal = PDFString.fromBytes(encryptVal.userKey);
			break;
		default:
			break;
		}
		encryptHashtable.put(ON, new PDFString(OVal,true));
		encryptHashtable.put(UN, new PDFString(UVal,true));
		encryptHashtable.put(new PDFName(""), new PDFInteger(localPermission));
		this.encryptDict = new PDFDict(encryptHashtable);	
	}

	void drawImageOnPage(PDFImageElement image, double x, double y, double width, double height) throws IOException, PDFException, InsufficientPermissionsException {
		if(this.pageTree == null){
			PDFPage newpage = this.getNewPdfPage();
			appendPage(newpage);
		}
		this.drawImage(image, x, y, width, height, new PageRangeSettings(Integer.toString(this.currentPage)), image.rotation);
	}

	private void initFromReader(PdfReader currentReader, String pwd) throws IOException, PDFException, DocumentStudioException, IncorrectPasswordException {
		reader = currentReader;
		this.mode = READ_MODE;
		this.closing = false;
		this.objMaps = new Hashtable();
		bytesWritten = 0;
		objectRun = 1;
		catalog = null;
		crossRefTable = null;
		procSet = null;
		fontMap = null;
		xObjMap = null;
		pageTree = null;
		pageIndRefNos = new ArrayList();
		bookmarkTree = null;
		actionList = null;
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
		setDirty(true);
		this.currentPage = 1;
		fullPermissionGranted = true;
		this.documentInfo = new PDFDocumentInfo((PDF) this);
		loadState = new PDFFileSource();
		loadState.setFullyLoaded(false);
		this.defaultFont = PDFFont.create("Arial", 10, 0);
		
		read(pwd);
	}
	
	synchronized void drawImageToPages(PDFImageElement image, int alignment, double alignVal, boolean rotate, PageRangeSettings pageRange) throws IOException, PDFException, InsufficientPermissionsException {		
		Vector pages = getPages(pageRange);		
		if(pages == null || pages.isEmpty()) {
			return;
		}
		Iterator itr = pages.iterator();
		while(itr.hasNext()) {
			PDFBasePage newPage = this.getPageAt(((Integer)itr.next()).intValue());
			MeasurementUnit tempUnit = newPage.measurementUnit;
			newPage.measurementUnit = this.measurementUnit;
			newPage.drawImage(image, alignment, alignVal, rotate);
			newPage.measurementUnit = tempUnit;
		}
	}
	
	
	void writeTextAtPoint(String text, PDFPoint location) throws IOException, PDFException, InsufficientPermissionsException {
		if(this.pageTree == null){
			PDFPage newpage = this.getNewPdfPage();
			appendPage(newpage);
		}
		
		this.writeTextAtLocation(text, location.x, location.y, new PageRangeSettings(Integer.toString(this.currentPage)));
	}

	synchronized void setPenWidth(double width)  {
		if(pen == null){
			pen = new PDFPen();
		}
		this.pen.width = (width);
	}
		
	
	void writeTextAtPosition(String text, double fixedCoord, double varyingCoord, boolean horizontal) throws PDFException, IOException, InsufficientPermissionsException {
		if(this.pageTree == null){
			PDFPage newpage = this.getNewPdfPage();
			appendPage(newpage);
		}
		this.writeTextAtPositionOnPages(text, fixedCoord, varyingCoord, horizontal, new PageRangeSettings(Integer.toString(this.currentPage)));
		
	}

	void writeFontTextAtPoint(String text, PDFFont fontDetails, int size, PDFPoint point, boolean printBackground, PageRangeSettings pageRange) throws IOException, PDFException, InsufficientPermissionsException {
		this.writeFontTextAtCoords(text, fontDetails, size, point.x, point.y, printBackground, pageRange);
	}

	private void shiftBookmarkPages(int offset, PDFBookmark node) throws PDFException {
		if(node == null){
			return;
		}
		
		List list = node.getAllActions(PDFActionType.GOTO);
		int size = list.size();
		for(int actionCount = 0; actionCount < size;actionCount++) {	
			PDFGotoAction action = (PDFGotoAction) list.get(actionCount);
			action.setPageNo(action.getPageNo() + offset);
		}
		shiftBookmarkPages(offset, node.getFirstChild());			
		PDFBookmark nextNode = node.getNext();
		if(node != nextNode) {
			shiftBookmarkPages(offset, nextNode);
		}		
	}

	// Returns the page objects in the range, or null if there are none
	protected Vector getPageObjects(PageRangeSettings pageRange) throws PDFException {

		Vector pagesVector = getPages(pageRange);
		PDFBasePage currPageObj;
		Vector dummyVector = new Vector();
		Iterator itr = pagesVector.iterator();
		while(itr.hasNext()) {
			currPageObj = this.pageTree.getPageWithoutPageRead(((Integer)itr.next()).intValue());
			dummyVector.add(currPageObj);
		}

		if(dummyVector.size() != 0) {
			return dummyVector;
		}
		return null;
	}

	protected void setPageTree() throws PDFException, IOException, InsufficientPermissionsException {
		this.pageTree.set();
	}

	synchronized int mergeDocument(PDF doc) throws IOException, PDFException, IncorrectPasswordException, InsufficientPermissionsException {
		try {
			checkPermission(Operation.INSERT_PAGES);
		} catch (DocumentStudioException ex) {
			throw new InsufficientPermissionsException(ExceptionMessages.getString(PageLayout.decode("")) + ExceptionMessages.getString(Operation.INSERT_PAGES.toString()), ex);
		}
		if(doc == null){
			return 0;
		}
		
		if(mergeFlags == 0) {
			mergeFlags = 31;
		}
		
		if(this.mode == 1) {
			if(pageTree == null) { //If no pages are inserted
				pageTree = new PageTree(this);
			} 
		}
		int originalPageCount = this.getPageCount();
		int startoffset = this.insertPagesFrom(doc, new PageRangeSettings(), getPageCount());
		
		if((mergeFlags & 2) == 2) {
			this.loadBookmarks();
			doc.loadBookmarks();
			if(this.bookmarkTree == null) {		
				this.bookmarkTree = doc.bookmarkTree;
				if(this.bookmarkTree != null) {
					this.bookmarkTree.document = this;
					shiftBookmarkPages(originalPageCount, (PDFBookmark)doc.bookmarkTree.getRootNode().getChild(0));
					if(pbmh != null && bookmarkTree != null) {
						DocumentMergeEvent bookmarkEvent = new DocumentMergeEvent(this, doc);
						String docTitle = doc.reader.getInputFileName();
						if(!PDFString.isNullOrEmpty(docTitle)) {
							bookmarkEvent.setGroupingNodeTitle(docTitle);
						}
						pbmh.onBookmarkMerge(bookmarkEvent);
						if(bookmarkEvent.isGroupUnderNewNode()) {
							PDFBookmark newRootNode = new PDFBookmark();
							newRootNode.setTitle(bookmarkEvent.getGroupingNodeTitle());
							newRootNode.setColor(bookmarkEvent.getGroupingNodeColor());
							newRootNode.setStyle(bookmarkEvent.getGroupingNodeFontStyle());
							int noChilds = this.bookmarkTree.root.childList.size();
							for(int noChildCount = 0; noChildCount < noChilds; noChildCount++) {
								newRootNode.addChild((BookmarkNode)bookmarkTree.root.childList.get(noChildCount));
							}
							this.bookmarkTree.root.childList = new ArrayList();
							bookmarkTree.root.addChild(newRootNode);
						}						
					}	
				}	
			} else {
				if(doc.bookmarkTree != null) {				
					shiftBookmarkPages(originalPageCount, (PDFBookmark)doc.bookmarkTree.getRootNode().getChild(0));
					if(modifiedBookmarkDocs == null) {
						modifiedBookmarkDocs = new ArrayList();
					}
					modifiedBookmarkDocs.add(doc);
					if(pbmh != null) {
						bookmarkTree.mergeDocumentBookmarks(doc);
					} else {
						bookmarkTree.mergeTree(doc.bookmarkTree);
					}			
				}
			}
		}
		if((mergeFlags & 4) == 4) {
			mergeOpenActions(doc);
		}
		if((mergeFlags & 16) == 16) {
			if(doc.catalog != null && doc.catalog.acroForm != null) {
				if(this.acroFormsToMerge == null) {
					this.acroFormsToMerge = new ArrayList();
				}
				this.acroFormsToMerge.add(doc);
			}
		}
		mergeFlags = 0;
		return startoffset;
	}	

	void writeAlignedText(String text, PDFFont fontDetails, int alignment, PageRangeSettings pageRange) throws PDFException, IOException, InsufficientPermissionsException {		
		Iterator it;
		int currPage = 1;
		double currentY;
		double currentX = 0;
		Vector pages = getPages(pageRange);
		if(pages == null || pages.isEmpty()) {
			return;
		}	
		if(fontDetails == null) {
			throw new PDFException(ExceptionMessages.getString(PDFFilter.decode("")));
		}		
		int sizePages = pages.size();
		int[] pagesAr = new int[sizePages];
		int pos = 0;
		it = pages.iterator();
		while(it.hasNext()) {
			pagesAr[pos] = ((Integer)it.next()).intValue();
			pos++;
		}
		PDFRect currentRect;
		PDFTextFormat pdfTextFormat;
		PDFPen tempPen = null;
		PDFBrush tempBrush = null;
		for(int cnt = 0; cnt < sizePages ; cnt++) {			
			currPage = pagesAr[cnt];
			PDFPage currPageObj = pageTree.getPage(currPage);
			currentY = CoreUtils.convertFromPoints(measurementUnit, currPageObj.cursorPosY);
			currentX = CoreUtils.convertFromPoints(measurementUnit, currPageObj.cursorPosX);
			pdfTextFormat = (PDFTextFormat)currPageObj.getTextFormat().clone();
			while((currentY + CoreUtils.convertFromPoints(measurementUnit, fontDetails.getHeight())) >= (CoreUtils.convertFromPoints(measurementUnit, currPageObj.pageHeight - (currPageObj.pageBottomMargin + currPageObj.pageFooterHeight + currPageObj.pageCropBottom)))) { //update pages count and move to next page without adding text
				for(int newCnt = cnt; newCnt < sizePages; newCnt++) { //Update Pages count
					pagesAr[newCnt] = pagesAr[newCnt] + 1;
				}
				currPageObj = this.getNewPdfPage(currPageObj);
				currentY = CoreUtils.convertFromPoints(measurementUnit, currPageObj.cursorPosY);
				currentX = CoreUtils.convertFromPoints(measurementUnit, currPageObj.cursorPosX);	
				pageTree.insert(currPage + 1, currPageObj);
				currentPage = currPage + 1;
				currPage = currPage + 1;
				pdfTextFormat.setFirstLinePosition(currentX);
			}			
			currentRect = new PDFRect(0,currentY, currPageObj.pageWidth, currPageObj.pageHeight);
			currentRect = currPageObj.updatePageSettings(currentRect,measurementUnit);
			pdfTextFormat.setFirstLinePosition(currentX);
			pdfTextFormat.setAlignment(alignment);
			tempPen = currPageObj.pen;
			currPageObj.pen = (pen != null) ? (PDFPen)pen.clone() : new PDFPen();
			tempBrush = currPageObj.brush;
			currPageObj.brush = (brush != null) ? (PDFBrush)brush.clone() : new PDFBrush();
			if(this.isWrapping()) {
				String remainingText = text;
				int pageno = 1;
				boolean firstLine = true;
				while(remainingText !="") {
					currPageObj.moveCursor = true;
					currPageObj.writeText(remainingText, currentRect, fontDetails, pdfTextFormat,measurementUnit ,true);
					currPageObj.moveCursor = false;
					double indentX = CoreUtils.convertToPoints(measurementUnit, currentX);
					remainingText = currPageObj.wrapText(remainingText,currentRect,indentX,fontDetails,measurementUnit,pdfTextFormat);
					if(firstLine) { // Change the rectangle so that the wrapped text will always start from left or indent margin
						currentRect = new PDFRect(0,0,currPageObj.pageWidth,currPageObj.pageHeight);
						currentRect = currPageObj.updatePageSettings(currentRect, measurementUnit);
					}
					firstLine = false;
					if(remainingText !="") { //continue the remaining text on a new page
						for(int newCnt = cnt; newCnt < sizePages; newCnt++) { //Update Pages count
							pagesAr[newCnt] = pagesAr[newCnt] + 1;
						}
						pageno = pageno + 1;
						currPageObj = this.getNewPdfPage(currPageObj);
						pageTree.insert(currPage + 1, currPageObj);
						currentPage = currPage + 1;
						currPage = currPage + 1;
						currentX = CoreUtils.convertFromPoints(measurementUnit, currPageObj.cursorPosX);
						pdfTextFormat.setFirstLinePosition(0);
					}
				}
			} else {
				currPageObj.moveCursor = true;
				currPageObj.writeText(text, currentRect, fontDetails, pdfTextFormat,measurementUnit ,true);
				currPageObj.moveCursor = false;
			}
			currPageObj.brush = tempBrush;
			currPageObj.pen = tempPen;
		}
	}
	
	private ArrayList collectOpenActions(PDFStdDocument doc) throws IOException, PDFException {
		Map docMap = doc.catalog.dict.getMap();
		ArrayList openActions = new ArrayList();
		PDFName N = new PDFName("Next");
		PDFObject actionObj = null;
		PDFObject openActionRef = (PDFObject)docMap.get(new PDFName("OpenAction"));
		PDFObject openActionObj = doc.reader.resolve(openActionRef);
		if(openActionObj instanceof PDFDict) { // An action dictionary, possibly chained through Next
			Set visitedActions = new HashSet();
			if(openActionRef != null) {
				visitedActions.add(openActionRef);
			}
			Map openActionDict2 = new HashMap(((PDFDict)openActionObj).getMap()); 
			while(true) {
				actionObj = (PDFObject)openActionDict2.remove(N);
				openActions.add((new PDFDict(openActionDict2)));
				if(actionObj == null || !visitedActions.add(actionObj)) {
					return openActions;
				}
				openActionDict2 = new HashMap(((PDFDict)doc.reader.resolve(actionObj)).getMap());
			}
		}
		if(openActionObj instanceof PDFArray) { //If there is a Destination
			PDFArray openActionArr = (PDFArray)openActionObj;
			HashMap gotoActionHt = new HashMap();
			gotoActionHt.put(new PDFName("Type"), new PDFName("Action"));
			gotoActionHt.put(new PDFName(""), new PDFName(""));
			gotoActionHt.put(new PDFName(""), openActionArr); 
			PDFDict gotoActionDict = new PDFDict(gotoActionHt);
			updateIndirectRefs(doc, gotoActionDict, true);
			openActions.add(gotoActionDict);				
		}
		return openActions;
	}

}
