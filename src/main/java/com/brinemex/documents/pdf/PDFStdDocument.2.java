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
import java.awt.Rectangle;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

class PDFStdDocument implements IDocument, Usable, Serializable
{
	protected int objectRun;
	protected String version; // The first line in the PDF Document
	protected int currentPage;
	protected boolean encryptDocument;
	protected PDFFont defaultFont;
	protected PDFPen pen;
	protected PDFBrush brush;
    String fileName;
    private boolean encryptionPending;
    protected int mode;
    private RenameFieldListener metadata;
    ArrayList pendingPages;

	PageCreationListener pageCreationListener;
	volatile boolean closing;

	static final int defaultCapacity = 16;
	static final int READ_MODE = 2;

	protected long[] offset;
	protected long bytesWritten;
	protected PdfReader reader;
	protected PDFWriter writer;
	protected PDFCatalog catalog;
	protected PageTree pageTree;
    protected PDFArray procSet;
    protected OutlineWriter bookmarkTree; // Outline Tree
	protected PDFDict encryptDict;
	private PDFDocumentInfo documentInfo;
	protected PDFDict infoDict;
    protected CrossReferenceTable crossRefTable;
    protected PDFArray fileID;
    protected PDFEncryption encrypto;

    private PDFNeedFileNameHandler needFileNameHandler;
    private PDFFont font;

    static final String defaultTrialNotice = "Acme PDF Kit Trial";
    static final String trialProductName = "Acme CloudDocs Trial";
    private static final String versionString = "Acme PDF Kit 2021 R1";
    private boolean linearized;
    private boolean readOnly;
    protected MeasurementUnit measurementUnit;
    private boolean dirty;
    String trialNotice = "Acme PDF Kit Trial";

    private boolean encrypted;
    protected int mergeFlags;
    protected boolean isBookmarksRead;
    protected PDFDict addnDict;
    protected int versionId;
    private boolean openAfterSave;
    protected PDFXRefStream crossRefStream;

	PDFFormFieldFontInfo formFieldFontInfo;

    @Override
    public String getMIMEType() {
        return "application/pdf";
    }

	/**
     * Builds the file ID and sets up the trailer entries of the cross-reference table.
	 */
	protected void setTrailerDict(int objNum) {

		int encryptNum = -1;
		if (encryptDict != null)
			encryptNum = encryptDict.getObjectNumber();

		ArrayList ids = new ArrayList();
		if (mode == READ_MODE) {
			if (encrypto != null) {
				fileID = new PDFArray(encrypto.getFileID());
			}
			else {
				String docId = PDFString.fromBytes(PDFEncryption.createDocumentId());
				ids.add(reader.originalFileId != null ? new PDFString(reader.originalFileId, true):new PDFString(docId, true));
				ids.add(new PDFString(docId, true));
				fileID = new PDFArray(ids);
			}
		}
		else if (mode == 1) {
			if (!encryptDocument) {
				String docId = PDFString.fromBytes(PDFEncryption.createDocumentId());
				ids.add(new PDFString(docId, true));
				ids.add(new PDFString(docId, true));
				fileID = new PDFArray(ids);
			}
			else {
				fileID = new PDFArray(encrypto.getFileID());
			}
		}

		if (objNum != -1)
			crossRefTable.set(objectRun, catalog.getObjectNumber(), infoDict.getObjectNumber(), encryptNum, fileID);
		else
			crossRefTable.set(objectRun, objNum, infoDict.getObjectNumber(),encryptNum,fileID);
	}

	void writeAlignedText(String text, int alignment, PageRangeSettings pages) throws PDFException, IOException, InsufficientPermissionsException {
	    Vector v = getPages(pages);
	    if (v == null || v.isEmpty()) {
	    	return;
	    }
		int size = v.size();
		int[] pageIndex =new int[size];
		double x = 0.0;

		int i = 0, j = 1;
		Iterator it1 = v.iterator();
		while (it1.hasNext()) {
			int p = ((Integer)it1.next()).intValue();
			pageIndex[i] = p;
			i++;
		}

		it1 = null;

		int p;
        PDFBrush savedBrush = null;
		for (int k = 0; k < size; k++) {
			p = pageIndex[k];
			PDFPage page = pageTree.getPage(p);

			PDFFont font = defaultFont;
			if (font == null) {
				defaultFont = PDFFont.create("Arial", 10, 0);
                font = defaultFont;
			}

			double ypos = CoreUtils.convertFromPoints(measurementUnit, page.cursorPosY);
			x = CoreUtils.convertFromPoints(measurementUnit, page.cursorPosX);

			TextFormat tFormat = (TextFormat)page.getTextFormat().clone();

			while (ypos + CoreUtils.convertFromPoints(measurementUnit, font.getHeight()) >= CoreUtils.convertFromPoints(measurementUnit, page.pageHeight - (page.pageBottomMargin + page.pageFooterHeight + page.pageCropBottom))) {
				for (int l = k; l < size; l ++)
					pageIndex[l]++;

				page = getNewPdfPage(page);

				ypos = CoreUtils.convertFromPoints(measurementUnit, page.cursorPosY);
				x = CoreUtils.convertFromPoints(measurementUnit, page.cursorPosX);
				pageTree.insert(p+1, page);
				currentPage = p+1;
				p++;
				tFormat.setFirstLinePosition(x);
			}

			PDFRect extents = new PDFRect(0.0, ypos, page.pageWidth, page.pageHeight);
            extents = page.updatePageSettings(extents, measurementUnit);

			tFormat.setFirstLinePosition(x);
			tFormat.setAlignment(alignment);

			PDFPen savedPen = page.pen;
			page.pen = (pen != null) ? (PDFPen)pen.clone() : new PDFPen();
			savedBrush = page.brush;
			page.brush = (brush != null) ? (PDFBrush)brush.clone(): new PDFBrush();

			if (isTextFlowEnabled()) {
				String textLeft = text;
                int numLines = 1;
				boolean getNewExtents = true;
				while (textLeft != "") {
					page.moveCursor = true;
					page.writeText(textLeft, extents, font, tFormat, measurementUnit, true);
                    page.moveCursor = false;
					double xpos = CoreUtils.convertToPoints(measurementUnit, x);
					textLeft = page.wrapText(textLeft, extents, xpos, font, measurementUnit, tFormat);
					if (getNewExtents) {
						extents = new PDFRect(0.0, 0.0, page.pageWidth, page.pageHeight);
						extents = page.updatePageSettings(extents, measurementUnit);
					}
					getNewExtents = false;
					if (textLeft != "") {
						for (int l = k; l < size; l ++)
							pageIndex[l]++;
						numLines ++;
						page = getNewPdfPage(page);

						pageTree.insert(p+1, page);
						currentPage = p+1;
						p++;

						x = CoreUtils.convertFromPoints(measurementUnit, page.cursorPosX);
						tFormat.setFirstLinePosition(0.0);
					}
				}
			}
			else {
				page.moveCursor = true;
				page.writeText(text, extents, font, tFormat, measurementUnit, true);
                page.moveCursor = false;
			}
            page.brush = savedBrush;
            page.pen = savedPen;
		}
		return;
	}

	protected void readNames() throws IOException, PDFException {
        if (mode != READ_MODE)
        	return;

        PDFObject obj = catalog.getDict().getValue(new PDFName("Names"));

        if (obj != null && !(obj instanceof PDFNull)) {
        	obj = reader.resolve(obj);
	        if (obj instanceof PDFDict) {
	            obj = ((PDFDict) obj).getValue(new PDFName("Dests"));
	            if (obj != null) {
	                readNamedDestinations(obj);
	            }
	        }
	        else
	            throw new PDFBadFileException(ExceptionMessages.getString(PDFFilter.decodeString("")));
        }
    }

    protected synchronized void setObjects() throws IOException, PDFException, InsufficientPermissionsException {

		versionId = Integer.parseInt(version.substring(version.indexOf(PageLayout.decodeString("")) + 1, version.length()));

		if (pageTree != null) {
			setPageTree();
			setProcSet();
		}
		setObjMaps();

		PDFBookmark rootBookmark = null;
		if (bookmarkTree != null)
			rootBookmark = (PDFBookmark)bookmarkTree.getRoot();

		if (rootBookmark != null && rootBookmark.getChildList().size() == 0)
			bookmarkTree = null;

		if (bookmarkTree != null)
			setBookmarks();
		else if (mode == READ_MODE && !isBookmarksRead) {
			PDFName name = new PDFName("Outlines");
			PDFObject obj = catalog.getDict().getValue(name);
			updateIndirectRefs(this, obj, true);
		}

		if (addnDict != null)
			setAddnAction();

		setCatalog();
		setMode();
		setLayout();
		setDocInfo();
		if (encryptDict != null)
			setEncryptDict();

		if (versionId > 4)
			crossRefStream = new PDFXRefStream();
    }

	synchronized void refreshPages(PageRangeSettings pages) throws PDFException {
		Vector v = getPageObjects(pages);
    	int size = v.size();
    	for (int i = 0; i < size; i++) {
			BasePage node = (BasePage)v.get(i);
			node.refresh();
		}
    }

	/**
	 * Adds a bookmark in the specified rectangle.
	 */
	synchronized PDFBookmark addBookmarkInRectangle(String bookmarkTitle,
			PDFBookmark targetBookmark, int targetPage, Rectangle bounds) 
			throws PDFException, IOException, InsufficientPermissionsException {
		return addBookmark(bookmarkTitle, targetBookmark, targetPage, bounds.x, bounds.height, bounds.width, bounds.y);
	}

	protected void writeProcSet() throws IOException, PDFException {
		int objnum = procSet.getObjectNumber();
		offset[objnum] = bytesWritten;
		bytesWritten += writer.writeIndirectObject(procSet);
	}

	public synchronized boolean isOpenAfterSave() {
		return openAfterSave;
	}

	/**
	 * Writes a piece of text at the specified point over a range of pages.
	 * @param text - The text to be written.
	 * @param point - The position in the page to write the text.
	 * @param width - The width of the bounding rectangle.
	 * @param height - The height of the bounding rectangle.
	 * @param pages - The range of pages to be considered.
	 */
	void writeTextAtPoint(String text, PDFPoint point, double width, double height, PageRangeSettings pages)
			throws IOException, PDFException, InsufficientPermissionsException {
		writeText(text, point.x, point.y, width, height, pages);
	}

	protected PDFObject processNextBookmark(PDFDict outlineNode, 
			PDFBookmark parentBookmark) throws IOException, PDFException {
    	if (mode != READ_MODE)
    		return null;

		try {
			PDFString title = (PDFString)reader.resolve(outlineNode.getValue(PDFBookmark.TITLE_KEY));

			PDFObject actionDict = outlineNode.getValue(PDFBookmark.ACTION_KEY);
			PDFObject destDict = outlineNode.getValue(PDFBookmark.DEST_KEY);
			PDFObject next = outlineNode.getValue(PDFBookmark.NEXT_KEY);
			PDFObject firstChild = outlineNode.getValue(OutlineWriter.FIRST_KEY);
			PDFBookmark bookmark = new PDFBookmark(title);
			bookmark.originDoc = this;

			if (actionDict == null) {
				destDict = getDestArray(reader.resolve(destDict));

				if (destDict != null) {
					PDFDict tgtDestDict = processDestinationForDestEntry((PDFArray)destDict);
					PDFAction action = PDFAction.createActionObject(this, tgtDestDict);
					if (action != null) {
						if (action.getActionType() == PDFActionType.GOTO) {
							bookmark.removeAllActions(PDFActionType.GOTO);
							bookmark.pageNo = ((PDFGotoAction)action).getPageNo();
						}
						bookmark.addToActionList(action);
					}
					else
						bookmark.addToActionList(tgtDestDict);

				}
			}
			else {
			    do {
					actionDict = (PDFObject)reader.resolve(actionDict);
					destDict = ((PDFDict)actionDict).getValue(new PDFName(""));
					destDict = getDestArray(reader.resolve(destDict));

					if (destDict != null)
						((PDFDict)actionDict).setValue(new PDFName(""), destDict);

					PDFAction action = PDFAction.createActionObject(this, (PDFDict)actionDict);
					if (action != null) {
						if (action.getActionType() == PDFActionType.GOTO) {
							bookmark.removeAllActions(PDFActionType.GOTO);
							bookmark.pageNo = ((PDFGotoAction)action).getPageNo();
						}
						bookmark.addToActionList(action);
					}
					else
						bookmark.addToActionList((PDFDict)actionDict);

					actionDict = ((PDFDict)actionDict).getValue(PDFBookmark.NEXT_KEY);
				} while (actionDict != null);
			}

			PDFObject obj1 = outlineNode.getValue(OutlineWriter.EMPTY_NAME);
			if (obj1 != null) {
				obj1 = reader.resolve(obj1);
				bookmark.setStyle(((PDFInteger)obj1).getInt());
			}
			obj1 = outlineNode.getValue(OutlineWriter.EMPTY_NAME_2);
			if (obj1 != null) {
				obj1 = reader.resolve(obj1);
				PDFArray col = (PDFArray)obj1;
				List colour = col.getList();
				double r = 0.0, g = 0.0, b = 0.0;
				PDFObject redVal = (PDFObject)colour.get(0);
				if (redVal instanceof PDFNumber)
					r = ((PDFNumber)redVal).getVal();
				redVal = (PDFObject)colour.get(1);
				if (redVal instanceof PDFNumber)
					g = ((PDFNumber)redVal).getVal();
				redVal = (PDFObject)colour.get(2);
				if (redVal instanceof PDFNumber)
					b = ((PDFNumber)redVal).getVal();

				bookmark.setColor(new Color((float)r, (float)g, (float)b));
			}

			PDFBookmark rootBookmark = null;
			if (bookmarkTree != null)
				rootBookmark = (PDFBookmark)bookmarkTree.getRoot();
    		addBookmark(bookmark, parentBookmark == null ? rootBookmark : parentBookmark);

			if (!PDFNull.isNull(next))
				next = reader.resolve(next);

			if (firstChild != null) {
				firstChild = reader.resolve(firstChild);
				buildBookmarkTree((PDFDict)firstChild, bookmark);
			}
			return next;
		}
		catch (ClassCastException e) {
			throw new PDFBadFileException(ExceptionMessages.getString(PDFFilter.decodeString("")));
		}
	}

	/**
	 * Used to write a piece of text symbolized by a String object on to a page at the specified offsets.
	 * @param text - The text to be written on to the page.
	 * @param pt - The point at which the text is to be written.
	 * @param boundingRectWidth - The bounding rectangle width when text has to wrap around.
	 */
	void writeTextAtPointOnCurrentPage(String text, PDFPoint pt, double boundingRectWidth) 
	throws IOException, PDFException, InsufficientPermissionsException {
		if (pageTree == null)
			addPage(getNewPdfPage());
		writeText(text, pt.x, pt.y, boundingRectWidth, new PageRangeSettings(Integer.toString(currentPage)));
	}

	/**
	 * Used to write the text at a given position on over a range of pages.
	 * @param text - The text to be written.
	 * @param wrapFlag - If this is set the text will wrap around.
	 * @param pages - The range of pages to be considered.
	 */
	void writeTextWrapFlag(String text, boolean wrapFlag, PageRangeSettings pages) 
	throws PDFException, IOException, InsufficientPermissionsException {
	    Vector v = getPages(pages);
	    if (v == null || v.isEmpty()) {
	    	return;
	    }
		int size = v.size();
		int[] pageIndex =new int[size];
		double x = 0.0;

		int i = 0, j = 1;
		Iterator it1 = v.iterator();
		while (it1.hasNext()) {
			int p = ((Integer)it1.next()).intValue();
			pageIndex[i] = p;
			i++;
		}

		it1 = null;
		int p;
        PDFBrush savedBrush = null;
		for (int k = 0; k < size; k++) {
			p = pageIndex[k];
			PDFPage page = pageTree.getPage(p);

			PDFFont font = defaultFont;
			if (font == null) {
				defaultFont = PDFFont.create("Arial", 10, 0);
                font = defaultFont;
			}

			double ypos = CoreUtils.convertFromPoints(measurementUnit, page.cursorPosY);
			x = CoreUtils.convertFromPoints(measurementUnit, page.cursorPosX);

			TextFormat tFormat = (TextFormat)page.getTextFormat().clone();
			while (ypos + CoreUtils.convertFromPoints(measurementUnit, font.getHeight()) >= CoreUtils.convertFromPoints(measurementUnit, page.pageHeight - (page.pageBottomMargin + page.pageFooterHeight + page.pageCropBottom))) {
				for (int l = k; l < size; l ++)
					pageIndex[l]++;

				page = getNewPdfPage(page);

				ypos = CoreUtils.convertFromPoints(measurementUnit, page.cursorPosY);
				x = CoreUtils.convertFromPoints(measurementUnit, page.cursorPosX);
				pageTree.insert(p+1, page);
				currentPage = p+1;
				p++;
				tFormat.setFirstLinePosition(x);

			}
			PDFRect extents = new PDFRect(0.0, ypos, page.pageWidth, page.pageHeight);
            extents = page.updatePageSettings(extents, measurementUnit);
			tFormat.setFirstLinePosition(x);
			tFormat.setWrap(wrapFlag);

			PDFPen savedPen = page.pen;
			page.pen = (pen != null) ? (PDFPen)pen.clone() : new PDFPen();
            savedBrush = page.brush;
			page.brush = (brush != null) ? (PDFBrush)brush.clone(): new PDFBrush();

			if (isTextFlowEnabled()) {
				String textLeft = text;
                int numLines = 1;
				boolean getNewExtents = true;
				while (textLeft != "") {
					page.moveCursor = true;
					page.writeText(textLeft, extents, font, tFormat, measurementUnit, true);
                    page.moveCursor = false;
					double xpos = CoreUtils.convertToPoints(measurementUnit, x);
					textLeft = page.wrapText(textLeft, extents, xpos, font, measurementUnit, tFormat);
					if (getNewExtents) {
						extents = new PDFRect(0.0, 0.0, page.pageWidth, page.pageHeight);
						extents = page.updatePageSettings(extents, measurementUnit);
					}
					getNewExtents = false;

					if (textLeft != "") {
						for (int l = k; l < size; l ++)
							pageIndex[l]++;
						numLines ++;
						page = getNewPdfPage(page);

						pageTree.insert(p+1, page);
						currentPage = p+1;
						p++;

						x = CoreUtils.convertFromPoints(measurementUnit, page.cursorPosX);
						tFormat.setFirstLinePosition(0.0);
					}

				}
			}
			else {
				page.moveCursor = true;
				page.writeText(text, extents, font, tFormat, measurementUnit, true);
                page.moveCursor = false;
			}
            page.brush = savedBrush;
            page.pen = savedPen;
		}
		return;
	}

	/**
	 * Draws an image at the specified position.
	 * @param image - The ImageSource to be rendered
	 * @param x - The x coordinate of the image
	 * @param y - The y coordinate of the image
	 * @param roleOfImage - Whether the image should be placed over the existing page content or behind it.
	 * @param pages - The range of pages to be considered.
	 */
	void drawImageAtPosition(ImageSource image, double x, double y, double roleOfImage, PageRangeSettings pages) 
			throws IOException, PDFException, InsufficientPermissionsException {
		if (image == null)
			throw new PDFException(ExceptionMessages.getString(PageLayout.decodeString("")));

		double scaledWidth = (image.scaledWidth <= 0) ? CoreUtils.convertFromPoints(measurementUnit, image.width) : image.scaledWidth;
		double scaledHeight = (image.scaledHeight <= 0) ? CoreUtils.convertFromPoints(measurementUnit, image.height) : image.scaledHeight;

		drawImage(image, x, y, scaledWidth, scaledHeight, pages, roleOfImage);
	}

	void setEncryptionPending(boolean encryptionPending) {
		this.encryptionPending = encryptionPending;
	}

	/**
	 * Draws an image on each page of the range, using the document's measurement unit.
	 */
	synchronized void drawImage(ImageSource image, int alignment, boolean stretch, double rotation, boolean overlay,
			PageRangeSettings pages) throws IOException, PDFException, InsufficientPermissionsException {
		Vector v = getPages(pages);
		if (v == null || v.isEmpty()) {
			return;
		}
		Iterator it = v.iterator();
		while (it.hasNext()) {
			BasePage page = getPageAt(((Integer)it.next()).intValue());
			MeasurementUnit savedUnit = page.measurementUnit;
			page.measurementUnit = measurementUnit;
			page.drawImage(image, alignment, stretch, rotation, overlay);
			page.measurementUnit = savedUnit;
		}
	}

	/**
	 * Draws the image read from the given file.
	 */
	void drawImageFromFile(String imagePath, double x, double y, double width, double height, double roleOfImage,
			PageRangeSettings pages) throws IOException, PDFException, InsufficientPermissionsException {
		if (imagePath == null || imagePath.equals(""))
			throw new PDFException(ExceptionMessages.getString(PDFFilter.decodeString("")));

		ImageSource image = ImageSource.create(imagePath);
		drawImage(image, x, y, width, height, pages, roleOfImage);
	}

	/**
     * Call this method to verify the validity of current product license.
	 */
	private void verifyLicense() throws PDFException,
			InsufficientPermissionsException, IOException {
		boolean starDocs = false;
		StackTraceElement[] stack;
    	stack = (new Throwable()).getStackTrace();

        for (int r = 0; r < stack.length; r++)
        {
            String result = stack[r].getClassName() + PageLayout.decodeString("") + stack[r].getMethodName();

            if (result.startsWith(PDFFilter.decodeString("")))
            {
                starDocs = true;
                trialNotice = trialProductName;
                break;
            }
        }

		checkTrialState();

		if (!LicenseCheck.isValid(starDocs) || LicenseCheck.isTrial(starDocs)) {
			checkTrialState();
		}
	}

	/**
	 * Writes a piece of text at the specified offsets.
	 * @param text - The text to be written.
	 * @param point - The position in the page to write the text.
	 * @param boundingRectWidth - The width of the bounding rectangle when Wrap is true.
	 * @param wrap - Should the text wrap around
	 */
	void writeTextAtPointOnPage(String text, PDFPoint point, int boundingRectWidth, boolean wrap) 
			throws IOException, PDFException, InsufficientPermissionsException {
		if (pageTree == null)
			addPage(getNewPdfPage());
		writeText(text, point.x, point.y, boundingRectWidth, wrap, new PageRangeSettings(Integer.toString(currentPage)));
	}

	synchronized int insertDocumentPages(PDF sourceDoc, int flags) throws IOException, PDFException, InsufficientPermissionsException, IncorrectPasswordException {
		try {
			checkPermission(Operation.INSERT_PAGES);
		}
		catch (DocumentStudioException e) {
			throw new InsufficientPermissionsException(ExceptionMessages.getString(PageLayout.decodeString("")) +
					ExceptionMessages.getString(Operation.INSERT_PAGES.toString()), e);
		}

		if (flags < 1 || flags > 31)
			throw new PDFException(ExceptionMessages.getString(PDFFilter.decodeString("")) + 31);

		mergeFlags = flags;
		return(insertPages(sourceDoc));
	}
}
