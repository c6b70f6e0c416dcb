package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.CurrentPageCount;
import com.brinemex.documents.EncoderSettings;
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
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

class PDFStdDocument implements IDocument, Usable, Serializable {

	static final String trialProductName = "Acme PaperKit Trial";
	String trialNotice = "Acme PaperKit Trial";

	private static final String versionString = "Acme PaperKit 2021 R1";

	static final String otherTrialProductName = "Acme CloudPages Trial";

	protected HashMap fontMap;
	private CurrentPageCountSetter loadState;
	protected ArrayList acroFormsToMerge;
	protected int currentPage;

	protected PageTree pageTree;

	protected Hashtable objMaps;     // hashtable of hashtable
	protected HashMap xObjMap;  // image xobjects
	protected long bytesWritten;
	ArrayList pendingPages;

	protected PDFPageLayout pageLayoutValue;

	boolean compressed = false;
	private EncoderSettings encoderSettings;

	private DocumentEventHandler metadata;

	private PDFDocumentInfo documentInfo;

	protected PDFWriter writer;

	protected ArrayList modifiedBookmarkDocs;

	protected MeasurementUnit measurementUnit;

	protected long[] offset;

	protected PDFPen pen;
	protected PDFBrush brush;

	protected int mergeFlags;

	protected int mode;
	static final int READ_MODE = 2;

	protected PDFReader reader;

	private boolean dirty = false;
	private boolean initialized = false;
	private boolean readOnly = false;
	String fileName;
	private boolean encrypted = false;
	private boolean linearized = false;
	volatile boolean processing;

	protected PDFBookmarkTree bookmarkTree;
	protected BookmarkMergeListener pbmh;

	PageCreationListener pageCreationListener;

	protected PDFFont defaultFont;
	private PDFFont currentFont;
	HashMap<String,PDFFormFieldFontInfo> formFieldFonts;

	private boolean encryptionPending;

	protected int compressionLevel;

	private PDFNeedFileNameHandler needFileNameHandler;
	
	PDFFormFieldFontInfo formFieldFontInfo;

	protected synchronized void drawImage(ImageSource image, double x, double y,
			double width, double height,
			PageRangeSettings rangeSettings, double angle) throws IOException,
			PDFException, InsufficientPermissionsException {
		image.store();
		image.setRotation(angle);
		Vector pageNos = getPages(rangeSettings);
		if(pageTree == null) {
			insertPage(getNewPdfPage());
		}
		if (pageNos == null || pageNos.size() == 0) {
			return;
		}
		int pageCount = pageNos.size();
		int[] nos = new int[pageCount];
		int l = 0;
		int pageNo = 1;
		for (Iterator iter = pageNos.iterator(); iter.hasNext(); l++) {
			nos[l] = ((Integer) iter.next()).intValue();
		}

		if (image == null) {
			throw new PDFException(ExceptionMessages
					.getString(PageLayout.decode("")));
		}

		// Image size scaling done
		image.scaledWidth = (float) width;
		image.scaledHeight = (float) height;

		boolean state = isWrapping();
		if(image.rotation != 0) {
			setWrapping(false);
		}

		for (int index = 0; index < pageCount; index++) {
			pageNo = nos[index];
			PDFPage tempPage;
			// should move to new page if left, top values are greate than page
			// dim
			tempPage = pageTree.getPage(pageNo);
			MeasurementUnit tunit = tempPage.measurementUnit;
			tempPage.measurementUnit = measurementUnit;

			double tempX = x
					+ CoreUtils.convertFromPoints(measurementUnit,
							tempPage.pageLeftMargin + tempPage.pageCropLeft);
			double tempY = y
					+ CoreUtils.convertFromPoints(measurementUnit,
							tempPage.pageTopMargin + tempPage.pageCropTop
									+ tempPage.pageHeaderHeight);

			while ((tempY > CoreUtils.convertFromPoints(measurementUnit,
					tempPage.pageHeight
							- (tempPage.pageTopMargin + tempPage.pageCropTop
									+ tempPage.pageHeaderHeight
									+ tempPage.pageBottomMargin
									+ tempPage.pageCropBottom + tempPage.pageFooterHeight)))) {
				tempPage = getNewPdfPage(tempPage);
				tempY -= (tempPage.pageHeight - (tempPage.pageTopMargin
						+ tempPage.pageCropTop + tempPage.pageHeaderHeight
						+ tempPage.pageBottomMargin + tempPage.pageCropBottom + tempPage.pageFooterHeight));
			}

			PDFRect nr = new PDFRect(tempX, tempY, image.scaledWidth,
					image.scaledHeight);

			double dWidth = 0, dHeight = 0;

			if (image.scaledWidth > CoreUtils.convertFromPoints(measurementUnit,
					tempPage.pageWidth
							- (tempPage.pageLeftMargin + tempPage.pageCropLeft + tempPage.pageRightMargin + tempPage.pageCropRight))
					- x) {
				dWidth = CoreUtils.convertFromPoints(measurementUnit,
						tempPage.pageWidth
								- (tempPage.pageLeftMargin + tempPage.pageCropLeft + tempPage.pageRightMargin + tempPage.pageCropRight)) - x;
				nr.width = dWidth;
			} else {
				dWidth = image.scaledWidth;
				nr.width = dWidth;
			}

			dHeight = CoreUtils.convertFromPoints(measurementUnit,
					tempPage.pageHeight
							- (tempPage.pageTopMargin + tempPage.pageCropTop
									+ tempPage.pageHeaderHeight
									+ tempPage.pageBottomMargin
									+ tempPage.pageCropBottom + tempPage.pageFooterHeight)) - y;
			nr.height = dHeight;
			double runningHeight = image.scaledHeight;

			if (isWrapping()) {
				tempPage.drawImage(image, new PDFRect(tempX, tempY,
						image.scaledWidth, image.scaledHeight),
						new PDFRect(nr.x, nr.y, nr.width, nr.height),
						measurementUnit);
				int tempPageNo = pageNo;
				runningHeight -= nr.height;

				nr.y = CoreUtils.convertFromPoints(measurementUnit,
						tempPage.pageTopMargin + tempPage.pageCropTop
								+ tempPage.pageHeaderHeight);
				tempY = nr.y - nr.height;

				while (runningHeight > 0) {
					tempPage.measurementUnit = tunit;
					// move to the next page, inserting one if there is none
					if (tempPageNo < pageTree.getPageCount()) {
						tempPage = pageTree.getPage(tempPageNo + 1);
					} else {
						for (int a = index; a < pageCount; a++) {
							nos[a]++;
						}
						tempPage = getNewPdfPage(tempPage);
						pageTree.insert(tempPageNo + 1, tempPage);
						tempPageNo++;
					}
					tunit = tempPage.measurementUnit;
					tempPage.measurementUnit = measurementUnit;

					nr.height = runningHeight;
					if (nr.height > CoreUtils
							.convertFromPoints(
									measurementUnit,
									(tempPage.pageHeight - (tempPage.pageTopMargin
											+ tempPage.pageCropTop
											+ tempPage.pageHeaderHeight
											+ tempPage.pageBottomMargin
											+ tempPage.pageCropBottom + tempPage.pageFooterHeight)))) {
						nr.height = CoreUtils.convertFromPoints(measurementUnit,
								(tempPage.pageHeight - (tempPage.pageTopMargin
										+ tempPage.pageCropTop
										+ tempPage.pageHeaderHeight
										+ tempPage.pageBottomMargin
										+ tempPage.pageCropBottom + tempPage.pageFooterHeight)));
					}
					tempPage.drawImage(image, new PDFRect(tempX, tempY,
							image.scaledWidth, image.scaledHeight),
							new PDFRect(nr.x, nr.y, nr.width, nr.height),
							measurementUnit);
					runningHeight -= nr.height;
					tempY -= nr.height;
				}
			} else if(image.rotation != 0){
				tempPage.drawImage(image, new PDFRect(tempX, tempY, image.scaledWidth, image.scaledHeight), null, measurementUnit);
			}
			else {
				tempPage.drawImage(image, new PDFRect(tempX, tempY,
						image.scaledWidth, image.scaledHeight), nr, measurementUnit);
			}
			tempPage.measurementUnit = tunit;
		}
		currentPage = nos[(nos.length - 1)];
		setWrapping(state);
		image.reStore();
	}

	void drawTextInRect(String imageFile, PDFRect rect, double angle)
	throws IOException, PDFException, InsufficientPermissionsException {
		if (pageTree == null) {
			insertPage(getNewPdfPage());
		}
		drawImageFromFile(imageFile, rect, angle, new PageRangeSettings(Integer
				.toString(currentPage)));
	}

	protected void setObjMaps() {
		if (objMaps.isEmpty()) {
			return;
		}
		Iterator i = objMaps.keySet().iterator();
		while (i.hasNext()) {
			Hashtable t = (Hashtable) objMaps.get(i.next());
			set(t);
		}
	}

	protected void writeImages() throws IOException, PDFException {
		Iterator i = xObjMap.keySet().iterator();
	
		int objNo;
		while (i.hasNext()) {
			PDFObject pref = (PDFObject) i.next();
			PDFObject obj = (PDFObject) xObjMap.get(pref);
			if (obj instanceof ImageSource) {
				ImageSource img = (ImageSource) obj;
				if (img.smask != null) { // write smask if any.
					PDFStream s = img.smask;
					objNo = s.getObjectNumber();
					PDFIndirectReference ir = new PDFIndirectReference(objNo, 0);
					img.streamDict.entries.put(new PDFName(PDFFilter
							.decode("")), ir);
					offset[objNo] = bytesWritten;
					pendingPages = PDFFilter.encode(s, pendingPages, compressed, compressionLevel);
					bytesWritten += writer.writeIndirectObject(s);
				}
				PDFObject indObj = img.colorSpace;
				if (indObj instanceof PDFArray) {
					List ls = ((PDFArray) indObj).getList();
					// write stream & replace with indirect reference.
					PDFStream s = (PDFStream) ls.get(3);
					objNo = s.getObjectNumber();
					PDFIndirectReference ir = new PDFIndirectReference(objNo,
							0);
					ls.set(3, ir);
					offset[objNo] = bytesWritten;
					pendingPages = PDFFilter.encode(s, pendingPages, compressed, compressionLevel);
					bytesWritten += writer.writeIndirectObject(s);
				}

				objNo = obj.getObjectNumber();
				offset[objNo] = bytesWritten;
				if (!(obj instanceof DctImageStream))
					pendingPages = PDFFilter.encode((ImageSource) obj, pendingPages, compressed,
							compressionLevel);
				bytesWritten += writer.writeIndirectObject(obj);
			}
		}
	}

	@Override
	public CurrentPageCount getCurrentPageCount() {
		int pages = 0;
		if (pageTree == null) {
			pages = 0;
		}else{
			pages = pageTree.getPageCount();	
		}
		loadState.setPageCount(pages);
		loadState.setFullyLoaded(true);
		return loadState;
	}

	void writeTextToPages(String text, PDFRect rect, PageRangeSettings settings) throws PDFException,
	IOException, InsufficientPermissionsException{
	int pageNo = 1;
	boolean firstPage;
	Vector pageNos = getPages(settings);
	if(pageNos == null || pageNos.isEmpty()){
		return;
	}
	int pageCount = pageNos.size();
	int[] nos = new int[pageCount];
	int l = 0;
	for (Iterator iter = pageNos.iterator(); iter.hasNext(); l++) {
		nos[l] = ((Integer) iter.next()).intValue();
	}
	
	PDFPen oldPen = null;				//to keep original pen
	PDFBrush oldBrush = null;			//to keep original brush
	double oldYVal = rect.y;
	for(int i=0; i<pageCount; i++){
		pageNo = nos[i];
		PDFPage page = pageTree.getPage(pageNo);
		
		PDFFont pdfFont = defaultFont;
		if(pdfFont==null){
			pdfFont = PDFFont.create("Arial", 10, 0);
			defaultFont = pdfFont;
		}
		rect.y = oldYVal;
		if(rect.y+CoreUtils.convertFromPoints(measurementUnit, pdfFont.getHeight()) >= 
				CoreUtils.convertFromPoints(measurementUnit, page.pageHeight
				- (page.pageTopMargin + page.pageCropTop
						+ page.pageHeaderHeight
						+ page.pageBottomMargin + page.pageFooterHeight + page.pageCropBottom)) ){
		//if next page is to be inserted,then all pages starting from i must be incremented
			for (int a = i; a < pageCount; a++) {
				 nos[a]++;
			}
			//add a new page after the current one with the same dimensions
			page = getNewPdfPage(page);
			rect.y = 0;
			pageTree.insert(pageNo + 1, page);		//pageNo+1 as the insertion happens next to current page
			currentPage = pageNo+1;	
			pageNo++;
		}	
			
		PDFRect pr = new PDFRect(rect.x, rect.y, rect.width, rect.height);
		pr = page.updatePageSettings(pr, measurementUnit);

		TextFormat tf = (TextFormat)page.getTextFormat().clone();
		oldPen = page.pen;
		page.pen = (pen!=null)? (PDFPen)pen.clone():new PDFPen();
		oldBrush = page.brush;
		page.brush = (brush!=null)? (PDFBrush)brush.clone():new PDFBrush();
		
		if(isWrapping()){
			String s = text;
			int firstPageNo = 1;
				while(s!=""){
					firstPage = true;
					page.writeText(s, pr, pdfFont, tf, measurementUnit, true);
					s = page.wrapText(s, pr, tf.getFirstLinePosition(), pdfFont, measurementUnit, tf);
					if(firstPage){
						tf.setFirstLinePosition(0.0);
					}
					if(s!= ""){
						//shift the remaining target pages past the inserted page
						for (int a = i; a < pageCount; a++) {
							nos[a]++;
						}
						firstPageNo++;
						page = getNewPdfPage(page);
						pageTree.insert(pageNo + 1, page);
						currentPage = pageNo+1;	
										
						pageNo++;
					}
					firstPage = false;
				}	
		}else{
			page.writeText(text, pr, pdfFont, tf, measurementUnit, true);
		}
		page.brush = oldBrush;
		page.pen = oldPen;
	}
	
}

	void writeTextWithFontAt(String text, PDFFont font, double x, double y)
			throws PDFException, IOException, InsufficientPermissionsException {
		if(pageTree == null) {
			insertPage(getNewPdfPage());
		}
		writeWrappedText(text, font, x, y, new PageRangeSettings(Integer
				.toString(currentPage)));
	}

	/**
	 * Merges the given documents (file paths, files, input streams or PDF
	 * objects) into this document and returns, for each of them, the value
	 * returned by the page insertion.
	 */

	synchronized int[] mergeDocuments(List aList) throws IOException,
			FormatNotSupportedException, IncorrectPasswordException,
			InsufficientPermissionsException, DocumentStudioException {
		try{
			checkPermission(Operation.INSERT_PAGES);
		} catch(DocumentStudioException e){
			throw new InsufficientPermissionsException(ExceptionMessages.getString(
					PageLayout.decode("")) + ExceptionMessages.getString(Operation.INSERT_PAGES.toString()), e);
		}
		if ((aList == null) || (aList.isEmpty())) {
			int[] retArray = new int[0];
			return retArray;
		}

		if (mergeFlags == 0) {
			mergeFlags = 31;
		}

		int[] pgCounts;
		pgCounts = new int[aList.size()];

		PDF doc = null;
		try {
			boolean mergeBookmarks = (mergeFlags & 2) == 2;
			boolean mergeActions = (mergeFlags & 4) == 4;
			boolean mergeAcroForms = (mergeFlags & 0x10) == 16;

			loadBookmarks(); // document's own bookmarks

			if (mergeBookmarks && pbmh != null
					&& bookmarkTree != null) {
				DocumentMergeEvent e = new DocumentMergeEvent(this, this);
				String inpFileName = reader.getInputFileName();

				if (!PDFString.isNullOrEmpty(inpFileName)) {
					e.setGroupingNodeTitle(inpFileName);
				}
				pbmh.onBookmarkMerge(e);

				if (e.isGroupUnderNewNode()) {
					PDFBookmark root = new PDFBookmark();
					root.setTitle(e.getGroupingNodeTitle());
					root.setColor(e.getGroupingNodeColor());
					root.setStyle(e.getGroupingNodeFontStyle());
					int noOfNodes = bookmarkTree.root.childList.size();

					for (int i = 0; i < noOfNodes; i++) {
						root.addChild((BookmarkNode) bookmarkTree.root.childList
								.get(i));
					}

					bookmarkTree.root.childList = new ArrayList();
					bookmarkTree.root.addChild(root);
				}
			}

			if (mode == 1 && pageTree == null) {
				pageTree = new PageTree(this);
			}

			Object c;
			int totPageBfMerge;

			for (int i = 0; i < aList.size(); i++) {
				c = aList.get(i);
				try {
					if (c instanceof String) {
						doc = new PDF();
						doc.loadDocument((String) c, "");
						registerDocToDispose(doc);
					} else if (c instanceof File) {
						doc = new PDF();
						doc.loadDocument(((File) c).getAbsolutePath(),
								"");
						registerDocToDispose(doc);
					} else if (c instanceof FileInputStream) {
						doc = new PDF();
						doc.loadDocument((InputStream) c, "");
					} else if (c instanceof PDF) {
						doc = (PDF) c;
					} else {
						throw new PDFException(ExceptionMessages
								.getString(PDFFilter.decode("")));
					}
				} catch (IncorrectPasswordException ie) { 
					throw new IncorrectPasswordException(ie.getMessage(),
							ie.getDocumentMIMEType(), i);
				}
				totPageBfMerge = getPageCount();
				try{
					pgCounts[i] = insertPagesFrom(doc,
							new PageRangeSettings(), getPageCount());
				}catch(InsufficientPermissionsException ie){
					throw new InsufficientPermissionsException(ie.getMessage(), ie.getCause(), i);
				}

				if (mergeBookmarks) {
					doc.loadBookmarks();

					if (bookmarkTree == null) {
						if (doc.bookmarkTree != null && totPageBfMerge > 0) {
							shiftBookmarkPages(totPageBfMerge,
									(PDFBookmark) doc.bookmarkTree.getRootNode()
											.getChild(0));
							if (modifiedBookmarkDocs == null) {
								modifiedBookmarkDocs = new ArrayList();
							}
							modifiedBookmarkDocs.add(doc);
						}

						bookmarkTree = doc.bookmarkTree;
						if (bookmarkTree != null) {
							bookmarkTree.document = this;
							if (pbmh != null
									&& bookmarkTree != null) {
								DocumentMergeEvent e = new DocumentMergeEvent(
										this, doc);
								String inpFileName = doc.reader
										.getInputFileName();
								if (!PDFString.isNullOrEmpty(inpFileName)) {
									int j = inpFileName.lastIndexOf('.');
									if (j != -1) {
										e.setGroupingNodeTitle(inpFileName
												.substring(0, j));
									} else {
										e
												.setGroupingNodeTitle(inpFileName);
									}
								}
								pbmh.onBookmarkMerge(e);

								if (e.isGroupUnderNewNode()) {
									PDFBookmark root = new PDFBookmark();
									root.setTitle(e.getGroupingNodeTitle());
									root.setColor(e.getGroupingNodeColor());
									root
											.setStyle(e.getGroupingNodeFontStyle());
									int noOfNodes = bookmarkTree.root.childList
											.size();

									for (int n = 0; n < noOfNodes; n++) {
										root
												.addChild((BookmarkNode) bookmarkTree.root.childList
														.get(n));
									}

									bookmarkTree.root.childList = new ArrayList();
									bookmarkTree.root.addChild(root);
								}
							}
						}
					} else if (doc.bookmarkTree != null) {
						shiftBookmarkPages(totPageBfMerge, (PDFBookmark) doc.bookmarkTree
								.getRootNode().getChild(0));
						if (modifiedBookmarkDocs == null) {
							modifiedBookmarkDocs = new ArrayList();
						}
						modifiedBookmarkDocs.add(doc);
						if (pbmh != null) {
							bookmarkTree.mergeDocumentBookmarks(doc);
						} else {
							bookmarkTree.appendTree(doc.bookmarkTree);
						}
					}
				}
				if (mergeActions) {
					mergeOpenActions(doc);
				}
				if (mergeAcroForms) {
					if (doc.catalog != null && doc.catalog.acroForm != null) {
						if (acroFormsToMerge == null) {
							acroFormsToMerge = new ArrayList();
						}
						acroFormsToMerge.add(doc);
					}
				}
			}
		} catch (ClassCastException cce) {
			throw new PDFException(ExceptionMessages
					.getString(PageLayout.decode("")));
		}
		mergeFlags = 0;
		return pgCounts;
	}

	public synchronized PDFPageLayout getPageLayout() {
		return pageLayoutValue;
	}

	void drawLine(PDFPoint start, PDFPoint end) throws IOException,
	PDFException, InsufficientPermissionsException {
		if(pageTree == null) {
			insertPage(getNewPdfPage());
		}
		drawLineBetween(start, end, new PageRangeSettings(Integer
				.toString(currentPage)));
	}

	protected synchronized void addFont(String dictName, PDFDict fontObj) {
		if (fontMap == null) {
			fontMap = new HashMap();
		}
		fontMap.put(new PDFName(dictName), fontObj);
	}

	void writeTextWithFont(String s, PDFFont font) throws PDFException, IOException, InsufficientPermissionsException {
		if (pageTree == null) {
			insertPage(getNewPdfPage());
		}
		writeTextWithFontOnPages(s, font, new PageRangeSettings(Integer.toString(currentPage)));
	}

}
