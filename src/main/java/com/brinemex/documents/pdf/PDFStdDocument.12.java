package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.IDigitizedSegment;
import com.brinemex.core.dom.Paragraph;
import com.brinemex.core.dom.Run;
import com.brinemex.core.dom.RunProperties;
import com.brinemex.core.dom.TextItem;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.IDocument;
import com.brinemex.documents.IncorrectPasswordException;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.PageLayout;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.Preferences;
import com.brinemex.documents.enums.Operation;
import com.brinemex.documents.enums.PageOrdering;
import com.brinemex.documents.enums.PageRange;
import com.brinemex.documents.pdf.filters.PDFFilter;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;
import com.brinemex.documentstudio.Framework;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Represents a PDF document
 */
class PDFStdDocument implements IDocument, Usable, Serializable {

    private PDFNeedFileNameHandler needFileNameHandler;

    /** The file name of this PDF document */
    String fileName;

    private boolean encryptionPending;

    /**
     * Reader used to read the PDF document.
     */
    protected PdfReader reader;

    /** Writer used to write the PDF document. */
    protected PDFWriter writer;
    
    ArrayList pendingPages;

    /**
     * A list containing the actions of this document.
     */
    protected List actionList;

    /**
     * Specifies whether the document is newly created or is read from a
     * file
     */
    protected int mode;

    /** The document catalog */
    protected PDFCatalog catalog;

    /** The document's page tree */
    protected PageTree pageTree;

    /**
     * Flag specifying whether the current context has full permissions on the
     * document
     */
    volatile boolean fullPermissionGranted;

    /**
     * Dictionary of additional actions of the document.
     */
    protected PDFDict addnDict;

    /** The document information dictionary */
    protected PDFDict infoDict;

    private boolean readOnly;

    /**
     * Hashtable of unrecognized objects, keyed by the document they were
     * obtained from.
     */
    protected Hashtable unknownObjMaps;

    /** The version of the pdf document */
    protected int versionId;

    volatile boolean closing;

    /** Specifies whether the unknown objects are being written from a map */
    protected boolean writingUnknownObjs;

    private boolean dirty;

    /** Graphics state fields */
    protected PDFPen pen;

    protected PDFBrush brush;

    protected MeasurementUnit measurementUnit;
    
    String trialNotice = "Examplesoft Suite Java Trial";
    
    static final String trialProductName = "Examplesoft Suite Java Trial";

    /** Set once the open action of this document has been merged */
    private boolean openActionMerged;

    /** Set once the additional actions of this document have been merged */
    private boolean additionalActionsMerged;

    /** Used by the writer to store the encrypt dictionary in it */
    protected PDFDict encryptDict;

    /**
     * The default font set for this document.
     */
    protected PDFFont defaultFont;

    private PDFFont textFont;

    /** The compression level used by page objects */
    protected int compressionLevel;

    /** Map for holding all the images embedded in this document. */
    protected HashMap xObjMap;

    /** Map for holding all the fonts embedded in this document. */
    protected HashMap fontMap;

    private boolean linearized;
    
    /** Indicates the Format version PDF */
    protected String version;
    
    /** Indicates the current working page number */
    protected int currentPage;
    
    private RenameFieldListener renameFieldListener;
    
    private final static String versionString = "Examplesoft Suite Java 2021 R1";
    
    protected int objectRun;

    protected PDFBookmarkTree bookmarkTree;
    PageCreationListener pageCreationListener;
    static final int READ_MODE = 2; // reading from existing file
    private PDFDocumentInfo documentInfo;
    PDFFormFieldFontInfo formFieldFontInfo;
    
    static final String starDocsTrialName = "Examplesoft Cloud Trial";

	private Preferences preferences;
        
    /**
     * Writes this PDF document including all objects to the output stream:
     * header, document catalog, document info, actions, page tree with its
     * procedure sets, fonts and images, bookmark tree (if any), object streams
     * (for later versions) and the encryption dictionary (if any).
     * 
     * @throws IOException
     *             Thrown when there is a problem with writing to the output
     *             stream
     */
    protected synchronized void writeObjects() throws IOException, PDFException {
        // write header with version information in the output stream.
        writeHeader();
        writeCatalog();
        writeDocInfo();

        writeAction();
        writeTransparentObjects();

        if (pageTree != null) {
            // write the page objects of the page tree to the PDF stream.
            writePages();
            // write the proc set dictionary.
            writeProcSet();

            // write the font dictionaries present in the document, if any.
            if (fontMap != null) {
                writeFonts();
            }

            if (xObjMap != null) {
                // write the image dictionaries present in the document, if any.
                writeImages();
            }
        }

        // write the bookmarks to the PDF stream if any
        if (bookmarkTree != null) {
            writeBookmarks();
        }
        
        if (versionId > 4) {
            writeObjectStreams();
        }

        if (encryptDict != null) {
            writeEncryt();
        }
    }
    

	protected void readInfoDict () throws IOException,
		DocumentStudioException
	{
		if (mode != READ_MODE)
			return;
		try
		{
			infoDict = ((PDFDict)reader.resolveReference
					(reader.infoRef));
			if(infoDict!=null)
			{
			// resolve objects of dictionary
				Iterator setItr = infoDict.map.keySet().iterator();
				while(setItr.hasNext())
				{
					PDFName key = (PDFName)setItr.next();
					PDFObject val = infoDict.getValue(key);
					val = reader.resolveReference(val);
					infoDict.map.put(key,val);
				}
				// marked the current context as full permission supported
				// only to load meta data.
				boolean pexist = fullPermissionGranted;
				fullPermissionGranted = true;
				loadDocumentInfo();
				fullPermissionGranted = pexist;
			}
		}
		catch (ClassCastException c)
		{
		}
	}
	    

	    /**
     * Adds an action to this PDF document for invoking an application or opening
     * a document.
     * 
     * @param type
     *            Type of action to perform
     * @param fileName
     *            The application or document to be launched
     * @param newWindow
     *            true to open the new application or document in a new window
     * @param parameters
     *            Any additional parameters which may be required by the action.
     *            May be null
     * @throws PDFException
     *             Thrown when the type of the action is not a launch action
     */
    synchronized void addLaunchAction(PDFActionType type, String fileName,
			boolean newWindow, String parameters) throws IOException,
			PDFException, InsufficientPermissionsException {
		try {
			checkPermission(Operation.MODIFY_CONTENTS);
		} catch (IncorrectPasswordException e) {
			throw new InsufficientPermissionsException(
					ExceptionMessages
							.getString(PageLayout
									.decodeString(""))
							+ ExceptionMessages
									.getString(Operation.MODIFY_CONTENTS
											.toString()), e);
		}
		if (type == PDFActionType.LAUNCH) {
			Map retMap = new HashMap();
			// set dictionary type as action
			retMap.put(new PDFName("Type"), new PDFName("Action"));

			// set action type
			retMap.put(new PDFName(""), new PDFName(
					"Launch"));

			// set the application or document to be launched or opened
			retMap.put(new PDFName(""),
					new PDFString(fileName, true));

			// set file details for the application or document to be launched
			Map fileMap = new HashMap();
			fileMap.put(new PDFName(""),
					new PDFString(fileName, true));

			// set the new window property
			if (newWindow) {
				fileMap.put(new PDFName(
						""), new PDFString(
						PDFFilter
								.decodeText(""),
						false));
			}

			// set the parameters if any
			if (parameters != null) {
				fileMap.put(new PDFName(""),
						new PDFString(parameters, false));
			}
			retMap.put(new PDFName(PageLayout
					.decodeString("")),
					new PDFDict(fileMap));

			if (actionList == null) {
				actionList = new ArrayList();
			}
			actionList.add(new PDFDict(retMap));
		} else {
			// PDFException will be thrown when the PDFActionType is not launch
			throw new PDFException(ExceptionMessages
					.getString(PDFFilter
							.decodeText("")));
		}
	}

    private void writeSegmentText(PDFPage page, IDigitizedSegment segment,
    			float tx, float ty, float sx, float sy, boolean isScale, boolean modifyPageContent)    			
    						throws PDFException, IOException, InsufficientPermissionsException
	{
		PDFFont myPdfFont = getDefaultFont();

		AffineTransform at = AffineTransform.getScaleInstance(sx, sy);
	
		double rotateAt = segment.getSkewAngle();
		rotateAt = -rotateAt;
		Paragraph para = null;
		List theList = segment.getElements();
		for (int paraPos = 0; paraPos < theList.size(); paraPos++)
		{
			para = (Paragraph)theList.get(paraPos);			
			Iterator runItr = para.iterator();
			while(runItr.hasNext())
			{
				DocItem docItem = (DocItem)runItr.next();
				if(docItem instanceof Run){
				Run theRun = (Run)docItem ;
				
				RunProperties theFmt = theRun.getRunProperties();
				theFmt.getFont().getFamilyName();
				float numFntSize = theFmt.getFont().getSize();
				theFmt.getFont().getFontStyle();

				myPdfFont.setSize((int) numFntSize);
				Iterator itemItr = theRun.iterator();
				while(itemItr.hasNext()){
					DocItem dItem = (DocItem)itemItr.next();
					if(dItem instanceof TextItem){
						TextItem theItem = (TextItem)dItem;
						String textItm = theItem.getText();
						com.brinemex.core.graphics.Rectangle textSpan =  theItem.getBoundingRect();
						if ( isScale)
						{	Rectangle2D preScaledRect = CoreUtils.getRectangle2D(textSpan);
							
							Rectangle2D rect = at.createTransformedShape(preScaledRect).getBounds2D();
							float x = (float) rect.getX() + tx;
							float y = (float) rect.getY() + ty;
							float width = (float) rect.getWidth();
							float height = (float) rect.getHeight();
							
							textSpan.setX(x);
							textSpan.setY(y);
							textSpan.setWidth(width);
							textSpan.setHeight(height);
							
							theItem.setBoundingRect(textSpan );
						}
						if ( modifyPageContent)
						{
							PDFRect pdfTextSpan = new PDFRect (textSpan.getX(),textSpan.getY(),textSpan.getWidth(), textSpan.getHeight());
							
							myPdfFont.setSize((int) textSpan.getHeight());
							fitFontToWidth(textItm, myPdfFont, textSpan.getWidth(), textSpan.getHeight());
							try{
								page.writeText(textItm, myPdfFont,pdfTextSpan, rotateAt, true, true);
							}catch(PDFException pe ){
							}
						}
					}
                }
			  }
		  }
		}
	}


	String getSourceFileName(PDF pdf) {
		File inputFile = pdf.reader.inputFile;
		return inputFile.getName();
	}

	
	/**
     * Writes the given text at the given location of the current page.
     * 
     * @param text
     *            The string to be written
     * @param location
     *            The upper left corner of the bounding rectangle in which the text
     *            has to be written
     * @param wrapping
     *            true when text should be wrapped else the text will be written in
     *            single row
     */
    void drawTextAtPoint(String text, PDFPoint location, boolean wrapping)
        throws PDFException, IOException, InsufficientPermissionsException {

        // Create a new PDF page and insert it to the page tree if no page exists currently
        if(pageTree == null) {
            insertPage(getNewPdfPage());
        }

        this.writeWrappedText(text, location.x, location.y, wrapping, new PageRangeSettings(Integer.toString(currentPage)));
    }
    
    

    /***********************************************************************
     * Functions to manipulate additional actions on document events
     **********************************************************************/

    protected void setAddnAction() {
        addnDict.setObjectNumber(objectRun++);
    }

    /**
     * Draws the given item on the current page within the given bounds,
     * creating a page first if the document has none.
     */
    void drawTextInRect(String text, double x, double y, double width, double height)
        throws IOException, PDFException, InsufficientPermissionsException {

        // Create a new page and insert it to the page tree if no pages exist currently
        if(pageTree == null) {
            insertPage(getNewPdfPage());
        }

        this.drawImageFile(text, x, y, width, height, new PageRangeSettings(Integer.toString(currentPage)));
    }

    /**
     * Builds a go-to action dictionary for the given destination array.
     */
    protected PDFDict processDestination(PDFArray destination) {
        HashMap actionMap = new HashMap<>();
        actionMap.put(new PDFName("Type"), new PDFName("Action"));
        actionMap.put(new PDFName(""), destination);
        ArrayList destList = (ArrayList) destination.getList();
        Iterator destItr = destList.iterator();
        PDFObject firstEntry = (PDFObject) destItr.next();
        // the first entry tells whether the destination page is given by number or by reference
        if (firstEntry instanceof PDFInteger) {
            actionMap.put(new PDFName(""), new PDFName(""));
        } else if (firstEntry instanceof PDFIndirectReference) {
            actionMap.put(new PDFName(""), new PDFName(""));
        }
        return new PDFDict(actionMap);
    }

    private void appendText(StringBuffer buffer) {
        buffer.append(PageLayout.decodeString(""));
    }

    /**
     * Merges the open action and the additional actions of the given document
     * into the actions of this document.
     */
    private void mergeActions(PDF source) throws IOException, PDFException {
        if (source.catalog == null) {
            return;
        }
        Map ownCatalogMap = null;
        if (catalog != null) {
            ownCatalogMap = catalog.dict.getMap();
        }
        Map sourceCatalogMap = source.catalog.dict.getMap();
        PDFName openActionKey = new PDFName("OpenAction");
        PDFName additionalActionsKey = new PDFName("AA");
        if (sourceCatalogMap.containsKey(openActionKey)) {
            if (actionList == null) {
                actionList = new ArrayList<>();
            }
            if (!openActionMerged && ownCatalogMap != null && ownCatalogMap.containsKey(openActionKey)) {
                if (ownCatalogMap.get(openActionKey) instanceof PDFIndirectReference) {
                    ArrayList ownActions = collectOpenActions(this);
                    actionList.addAll(ownActions);
                } else if (ownCatalogMap.get(openActionKey) instanceof PDFArray) {
                    PDFArray ownDestination = (PDFArray) ownCatalogMap.get(openActionKey);
                    PDFDict ownAction = new PDFDict(new HashMap<>());
                    ownAction.map.put(new PDFName("Type"), new PDFName("Action"));
                    ownAction.map.put(new PDFName(""), new PDFName(""));
                    ownAction.map.put(new PDFName(""), new PDFArray(ownDestination.getList()));
                    updateIndirectRefs(null, ownAction, true);
                    actionList.add(ownAction);
                }
                openActionMerged = true;
            }
            if (sourceCatalogMap.get(openActionKey) instanceof PDFIndirectReference) {
                ArrayList sourceActions = collectOpenActions((PDFStdDocument) source);
                actionList.addAll(sourceActions);
            } else if (sourceCatalogMap.get(openActionKey) instanceof PDFArray) {
                PDFArray sourceDestination = (PDFArray) sourceCatalogMap.get(openActionKey);
                PDFDict sourceAction = new PDFDict(new HashMap<>());
                sourceAction.map.put(new PDFName("Type"), new PDFName("Action"));
                sourceAction.map.put(new PDFName(""), new PDFName(""));
                sourceAction.map.put(new PDFName(""), new PDFArray(sourceDestination.getList()));
                updateIndirectRefs(source, sourceAction, true);
                actionList.add(sourceAction);
            }
        }
        if (sourceCatalogMap.containsKey(additionalActionsKey)) {
            PDFDict sourceAdditional = (PDFDict) source.reader.resolveReference(
                    (PDFObject) sourceCatalogMap.get(additionalActionsKey));
            if (!this.additionalActionsMerged && ownCatalogMap != null
                    && ownCatalogMap.containsKey(additionalActionsKey)) {
                PDFDict ownAdditional = (PDFDict) reader.resolveReference(
                        (PDFObject) ownCatalogMap.get(additionalActionsKey));
                if (addnDict != null) {
                    mergeDict(ownAdditional, addnDict);
                } else {
                    addnDict = new PDFDict(new HashMap<>(ownAdditional.getMap()));
                }
                this.additionalActionsMerged = true;
            }
            if (addnDict == null) {
                addnDict = new PDFDict(new HashMap<>(sourceAdditional.getMap()));
            } else {
                mergeDict(sourceAdditional, addnDict);
            }
        }
    }

    @Override
    public boolean check(InputStream input) throws IOException {
        PdfReader checkReader = null;
        try {
            checkReader = PdfReader.fileStreamReader(input);
            checkReader.validate();
            return true;
        } catch (PDFException e) {
            return false;
        } finally {
            if (checkReader != null) {
                checkReader.dispose();
            }
        }
    }

    /**
     * Writes an image to the current page. The image is written at the given
     * location with the given width and height.
     * 
     * @param image
     * @param location
     * @param width
     * @param height
     * @throws IOException
     * @throws PDFException
     */
    void drawImageAtPoint(ImageSource image, PDFPoint location, double width, double height)
        throws IOException, PDFException, InsufficientPermissionsException {

        // Create a new page and insert it to the page tree if no pages exist currently
        if(pageTree == null) {
            insertPage(getNewPdfPage());
        }

        this.drawImage(image, location.x, location.y, width, height, new PageRangeSettings(Integer.toString(currentPage)), image.rotation);
    }

    /**
     * Adds a bookmark with an action to the document.
     * 
     * @param title
     *            name of the bookmark
     * @param parent
     *            parent bookmark; the root of the bookmark tree if null
     * @param URL
     *            target of the action
     * @param destPage
     *            destination page number
     * @param newWindow
     *            value of the action's NewWindow entry
     * @return The bookmark that was added
     * @throws PDFException
     * @throws IOException
     */
    synchronized PDFBookmark addBookmarkWithAction(String title, PDFBookmark parent,
			String URL, int destPage, boolean newWindow)
			throws PDFException, IOException, 
			InsufficientPermissionsException {
		try { // permission check
			checkPermission(Operation.ADD_BOOKMARK);
		} catch (DocumentStudioException e) {
			throw new InsufficientPermissionsException(ExceptionMessages
					.getString(PDFFilter.decodeText(""))
					+ ExceptionMessages.getString(Operation.ADD_BOOKMARK
							.toString()), e);
		}

		// initialize the bookmark tree if it does not exist yet
		if (bookmarkTree == null)
			initBookmarkTree();

		if (parent == null)
			parent = (PDFBookmark) bookmarkTree.root;
		PDFBookmark bookmark = new PDFBookmark(title);

		HashMap actMap = new HashMap();
		ArrayList destArray = new ArrayList();
		destArray.add(new PDFInteger(destPage - 1));
		destArray.add(new PDFName(""));

		actMap.put(new PDFName("Type"), new PDFName("Action"));

		actMap
				.put(new PDFName(""),
						new PDFName(
								""));

		actMap.put(new PDFName(""), new PDFString(URL,
				true));
		actMap.put(new PDFName(""),
				new PDFArray(destArray));

		actMap.put(new PDFName("NewWindow"), new PDFBoolean(newWindow));

		bookmark.addToActionList(new PDFDict(actMap));

		parent.addChild(bookmark);

		return bookmark;
	}


    /**
     * Applies the given rectangle to each page of the given range.
     * 
     * @param rect 
     * @param rangeSettings 
     * @throws IOException 
     * @throws InsufficientPermissionsException 
     * @throws PDFException 
     */
    void applyRectToPages(PDFRect rect, PageRangeSettings rangeSettings) throws PDFException,
			IOException, InsufficientPermissionsException {
		// start of permission checks

		try {
			checkPermission(Operation.MODIFY_CONTENTS);
		} catch (IncorrectPasswordException e) {
			throw new InsufficientPermissionsException(
					ExceptionMessages
							.getString(PageLayout
									.decodeString(""))
							+ ExceptionMessages
									.getString(Operation.MODIFY_CONTENTS
											.toString()), e);
		}
		if (rect == null)
			throw new PDFException(ExceptionMessages
					.getString(PDFFilter
							.decodeText("")));
		// get the pages which are to be processed from the range of pages given
		Vector vPages = getPages(rangeSettings);

		if (vPages == null || vPages.isEmpty())
			return;// Nothing to apply
		Iterator itr = vPages.iterator();// Vector with page numbers
		while (itr.hasNext()) {
			PDFPageBase mPage = getPageAt (((Integer) itr.next()).intValue());
			mPage.applyRect(rect);
		}
	}

    void drawImageInRange(ImageSource image, double rectX, double rectY,
            double rectWidth, double rectHeight, double rotation,
            PageRangeSettings rangeSettings) throws IOException, PDFException, InsufficientPermissionsException {

        // Create a new page and insert it to the page tree if no pages exist currently
        if(pageTree == null) {
            insertPage(getNewPdfPage());
        }

        this.drawImage(image, rectX, rectY, rectWidth, rectHeight, rangeSettings, rotation);
    }

    /**
     * Returns the {@link Preferences} of this document.
     * 
     * @return Preferences of the document
     */
    @Override
    public Preferences getPreferences() {
        return preferences;
    }

	/**
     * Writes text at the position given by the point on the current page.
     * 
     * @param val
     *            the text to be added
     * @param point
     *            position of the text
     */
    void drawTextAtPointInt(String val, Point point, int fontSize)
        throws PDFException, IOException, InsufficientPermissionsException {

        // Create a new page and insert it to the page tree if no pages exist currently
        if(pageTree == null) {
            insertPage(getNewPdfPage());
        }

        this.writeTextAt(val, point.x, point.y, fontSize, new PageRangeSettings(Integer.toString(currentPage)));
    }
    

    /**
     * Set the version of this PDF document.
     * 
     * @param inVersion
     *            The version to be set for this pdf doc
     */
    public synchronized void setVersion(String inVersion) {
        version = inVersion;
    }

    
    /**
     * Reads the contents of the page represented by the pageNumber given and
     * returns the page streams as array of stream
     * 
     * @param pageNumber
     *            Page number to be read
     * @return Array of streams which represents the page content, or null if
     *         the document was not read from a file
     * @throws IOException
     *             Thrown when there is a problem in reading the stream
     */
    protected synchronized ArrayList readPageStream(int pageNumber) throws IOException,PDFException
    {
        if(pageTree != null && mode == READ_MODE){
            return readPageStream(getPageAt (pageNumber));
        }
        return null;
    }
    
    /**
     * For each linked PDFStdDocument in the unknownObjMaps, writes its unknown
     * objects.
     * 
     * @throws IOException
     * @throws PDFException
     */
    protected void writeUnknownObjs() throws IOException, PDFException {

        if (unknownObjMaps == null)
            return;

        Iterator docIter = unknownObjMaps.keySet().iterator();
        PDFStdDocument doc;

        while (docIter.hasNext()) {
            writingUnknownObjs = true;
            doc = (PDFStdDocument) docIter.next();
            Hashtable objMap = (Hashtable) unknownObjMaps.get(doc);
            write(doc, objMap);
            writingUnknownObjs = false;
        }

    }

	
	  /**
     * Adds an image as header to a single page or range of pages in the
     * document. Only pages that have a header area get the image.
     * 
     * @param headerImage
     *            image for the header
     * @param fitMode
     *            Specifies the alignment of image in the header
     * @param fitToWindow
     *            Specifies whether the image is fitted to the window size
     * @param rangeSettings
     *            Specifies the required range of pages.
     */
    void addHeaderToPages(String headerImage, int fitMode,boolean fitToWindow, PageRangeSettings rangeSettings)
            throws IOException, PDFException, InsufficientPermissionsException {

        Vector vPages = getPages(rangeSettings);

        if (vPages == null || vPages.isEmpty()) {
            return; // There are no pages to add header to nothing to process
        }

        Iterator itr = vPages.iterator();

        while (itr.hasNext()) {
            PDFPageBase page = this.getPageAt(((Integer) itr.next()).intValue());
            MeasurementUnit saveUnit = page.measurementUnit;
            page.measurementUnit = measurementUnit;
            if (page.pageHeaderHeight != 0) {
                // if pageHeaderHeight is not 0 then there is a header on
                // this page else no header
                page.addHeaderImage(ImageSource.create(headerImage), fitMode, fitToWindow);
            }
            page.measurementUnit = saveUnit;
        }
        return;
    }
	
	
	/**
     * Writes text to a single page or range of pages of the document, adding
     * new pages where the text overflows.
     * 
     * @param align
     *            - Specifies the alignment of text to be added
     * @param fitToWindow
     *            - Specifies whether the text should be wrapped
     * @param rangeSettings
     *            Specifies which set of pages the text should be added to.
     */
    void writeTextToPages(String text, int align,
            boolean fitToWindow, PageRangeSettings rangeSettings)
            throws PDFException, IOException, InsufficientPermissionsException {

        int pageNumber = 1;
        double initX = 0;

        Vector pageVector = getPages(rangeSettings);
        if (pageVector == null || pageVector.isEmpty()) {
            return; // There are no pages, no processing required
        }

        // write the string to all specified pages
        int pNo = 0;
        int[] pageNoArr = new int[pageVector.size()];
        Iterator itr = pageVector.iterator();
        // convert to an array of integers
        while (itr.hasNext()) {
            pageNoArr[pNo] = ((Integer) itr.next()).intValue();
            pNo++;
        }
        itr = null;

        int numPages = pageNoArr.length;
        PDFPage page;
        PDFPen tpen;
        PDFBrush tbrush = null;
      
        for (int ndx = 0; ndx < numPages; ndx++) {
            pageNumber = pageNoArr[ndx];
            page = pageTree.getPage(pageNumber);
            
            PDFFont currentFont = this.defaultFont;
            if(this.defaultFont == null){
            	this.defaultFont = PDFFont.create("Arial", 10, 0);
            	currentFont = defaultFont;
            }
            
            double cursorPosY = CoreUtils.convertFromPoints(measurementUnit,
                    page.cursorPosY);
            initX = CoreUtils.convertFromPoints(measurementUnit,
                    page.cursorPosX);

            // check if the text overflows the page, then create a new page
            // and maintain the text properties
            TextFormat fmt = (TextFormat) page.getTextFormat().clone();
            while ((cursorPosY + (CoreUtils.convertFromPoints(measurementUnit,
                    currentFont.getHeight())) >= CoreUtils
                    .convertFromPoints(
                            measurementUnit,
                            page.pageHeight
                                    - (page.pageBottomMargin
                                            + page.pageFooterHeight + page.pageCropBottom)))) {
                for (int i = ndx; i < numPages; i++) {
                    pageNoArr[i]++;
                }

                // add a new page and then write further text into it
                page = getNewPdfPage(page);
                cursorPosY = CoreUtils.convertFromPoints(measurementUnit,
                        page.cursorPosY);
                initX = CoreUtils.convertFromPoints(measurementUnit,
                        page.cursorPosX);
                pageTree.insert(pageNumber + 1, page);
                currentPage = pageNumber + 1;
                pageNumber++;
                // resetting the cursor position to initial position
                fmt.setFirstLinePosition(initX);
            }

            PDFRect pdfRect = new PDFRect(0d, cursorPosY, page.pageWidth,
                    page.pageHeight);

            pdfRect = page.updatePageSettings(pdfRect, measurementUnit);
            fmt.setFirstLinePosition(initX);
            fmt.setWrap(fitToWindow);
            fmt.setAlignment(align);
            // apply the document's pen and brush to the page while writing,
            // restoring the page's own afterwards
            tpen = page.pen;
            page.pen = this.pen != null ? (PDFPen) this.pen.clone()
                    : new PDFPen();
            tbrush = page.brush;
            page.brush = this.brush != null ? (PDFBrush) this.brush.clone()
                    : new PDFBrush();
            if (this.isWrapping()) {
                String remainder = text;
                int startHeight = 1;
                boolean first = true;
                while (remainder != "") {
                    page.moveCursor = true;
                    page.writeText(remainder, pdfRect, currentFont, fmt,
                            measurementUnit, true);
                    page.moveCursor = false;
                    double numInitX = CoreUtils.convertToPoints(measurementUnit,
                            initX);
                    remainder = page.wrapText(remainder, pdfRect, numInitX, currentFont,
                            measurementUnit, fmt);
                    if (first) {
                        // set the working rectangle to the resized page
                        // margins
                        pdfRect = new PDFRect(0d, 0d, page.pageWidth,
                                page.pageHeight);
                        pdfRect = page.updatePageSettings(pdfRect,
                                measurementUnit);
                    }
                    first = false;
                    if (remainder != "") {

                        for (int i = ndx; i < numPages; i++) {
                            pageNoArr[i]++;
                        }
                        startHeight += 1;
                        page = getNewPdfPage(page);
                        pageTree.insert(pageNumber + 1, page);
                        currentPage = pageNumber + 1;
                        pageNumber++;
                        initX = CoreUtils.convertFromPoints(measurementUnit,
                                page.cursorPosX);
                        fmt.setFirstLinePosition(0);
                        
                    }
                }

            } else {
                page.moveCursor = true;
                page.writeText(text, pdfRect, currentFont, fmt, measurementUnit,
                        true);
                page.moveCursor = false;
            }

            page.brush = tbrush;
            page.pen = tpen;
        }

        return;
    }


    /**
     * Closes this document. The writer and reader of the document are
     * disposed and the document state is reset.
     * 
     * @throws IOException
     *             Thrown when there is a problem with writing to the output
     *             stream
     */
    @Override
    public void closeDocument() throws IOException {
        
        if(writer != null)
            writer.dispose();
        if(reader != null)
            reader.dispose();
        if (Framework.logger.isInfoEnabled())
            Framework.logger.info(PageLayout
                    .decodeString("") + fileName);
        
        this.resetOnClose();
    }

  
    /**
     * Gets the XML metadata of the PDF document. The catalog's "Metadata"
     * entry refers to a stream whose content is decoded and returned as a
     * string.
     * 
     * @return XML metadata for the document as a string, or an empty string if
     *         there is no catalog
     * @throws IOException 
     * @throws PDFException 
     */
	public String getXMLMetadata() throws IOException, PDFException {
		// Return empty string if there is no catalog
		if(catalog == null)
			return "";
		
		// Get XML metadata reference from catalog dictionary
		PDFObject metadataObject = catalog.dict.getValue(new PDFName("Metadata"));
		// Resolve the reference and get the stream
		metadataObject = reader.resolveReference(metadataObject);
		ByteBuffer buffer;
		String xmlMetadata = null;
		try {
			// Get the byte buffer from the stream object
			buffer = ((PDFStream) metadataObject).streamBuffer;
			// Convert the Byte buffer to the String
			Charset cs =  Charset.forName(PDFFilter.decodeText(""));
			xmlMetadata = cs.decode(buffer).toString();
		} catch (ClassCastException e) {
			throw new PDFBadFileException(ExceptionMessages.getString
					(PageLayout.decodeString("")));
		}
		return xmlMetadata;
	}
	
	
	/**
     * Returns a Vector of Integers of the pages in the given range or
     * all the pages if the pages are not defined
     * 
     * @param pageSettings
     *            RangeSetting object with the values for page sub range mode,
     *            range of pages and pages ordering
     * @param inOrder
     *            passed on when the page numbers are parsed from the range
     * @return Vector of page numbers
     */
    protected Vector<Integer> getPages(PageRangeSettings pageSettings, boolean inOrder) {
        
        int sz = getPageCount();
        Vector pages = new Vector();
        PageRange pageSubRangeMode = pageSettings.getPageSubRangeMode();
        String pageRange = pageSettings.getPageRange();
        
        if (pageRange.trim().isEmpty()) {
            // add all pages
            for (int j = 1; j <= sz; j++)
                pages.add(j);
        } else {
            // add pages based on range
            pages.addAll(getPageNumbers(pageRange,inOrder));

        }
        
        switch (pageSubRangeMode) {
        case EVEN:
            for (Iterator it = pages.iterator(); it.hasNext();) {
                int pageNo = (Integer) it.next();
                if (pageNo % 2 != 0)
                    it.remove();
            }
            break;
        case ODD:
            for (Iterator it = pages.iterator(); it.hasNext();) {
                int pageNo = (Integer) it.next();
                if (pageNo % 2 == 0)
                    it.remove();
            }
            break;
        default:
            break;
        }
        // reverse the order
        if (pageSettings.getPageOrdering().equals(PageOrdering.REVERSE)) {
            Collections.reverse(pages);
        }
        return pages;
    }

	/**
     * Sets the fill color to be used while filling a shape.
     * 
     * @param color
     *            The color to be used for filling the shape
     */
    synchronized void setFillColor(Color color) {
        if (brush == null) {
            brush = new PDFBrush();
        }
        brush.fillColor = color;
    }

 
    /**
     * Draws the given image in the current page at the specified point with
     * its scaled width and height, or its natural size if it is not scaled.
     * 
     * @param image
     *            image to be written in a page
     * @param x
     *            upper left corner x-coordinate where the image should be placed
     * @param y
     *            upper left corner y-coordinate where the image should be placed
     * @param rotation
     *            rotation of the image
     * @throws PDFException
     * @throws IOException
     */
	void drawScaledImage(ImageSource image, double x, double y,
			double rotation) throws IOException, PDFException,
			InsufficientPermissionsException {

		// Create a new page and insert it to the page tree if no pages exist
		// currently
		if (pageTree == null) {
			insertPage(getNewPdfPage());
		}

		double width;
		double height;
		if (image.scaledWidth <= 0)
			width = CoreUtils.convertFromPoints(measurementUnit, image.width);
		else
			width = image.scaledWidth;
		if (image.scaledHeight <= 0)
			height = CoreUtils.convertFromPoints(measurementUnit, image.height);
		else
			height = image.scaledHeight;
		
		this.drawImage(image, x, y, width, height, new PageRangeSettings(Integer
				.toString(currentPage)), rotation);
	}
	
	
	  /**
     * Returns the compression level set for the document
     * @return Specifies the compression used in the document
     */
	synchronized int getCompressionLevel()
    {
        return compressionLevel;
    }

}
