package com.brinemex.documents.pdf;
import com.brinemex.documents.DocUtils;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.SearchItem;
import com.brinemex.documents.dom.SearchElement;
import com.brinemex.documents.enums.SearchScope;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;
import com.brinemex.documentstudio.Framework;
import java.awt.Color;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.enums.Operation;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import com.brinemex.core.CoreUtils;
import java.awt.Graphics;
import java.util.NoSuchElementException;
import javax.imageio.IIOImage;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;
import com.brinemex.core.graphics.Rectangle;
import com.brinemex.documents.TXTWriterFormatterSettings;
import com.brinemex.documents.enums.SearchOption;
import java.awt.AlphaComposite;
import java.awt.Composite;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.util.Map;
import java.lang.reflect.Constructor;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Locale;
import com.brinemex.documents.enums.SearchMode;
import com.brinemex.documents.pdf.filters.PDFFilter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.xml.sax.SAXException;
import javax.swing.ImageIcon;
import java.lang.reflect.Method;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;

class PDFProDocument extends PDFStdDocument implements Serializable{

	static final int ROTATE_0 = 0;
	static final int ROTATE_90 =90;
	static final int ROTATE_180 =180;
	static final int ROTATE_270 =270;
	
	static final int DEFAULT_MODE = 0;
	static final int MODE_NORMAL = 1;
	static final int STATUS_ACTIVE = 1;
	static final int MODE_BASIC = 2;
	static final int MODE_EDIT = 2;
	static final int MODE_PREVIEW = 3;
	static final int MODE_FLATTEN = 4;
	static final int MODE_REDACT = 5;
	static final int MODE_ANNOTATE = 6;
	static final int MODE_EXPORT = 7;
	static final int MODE_PRINT = 8;
	
	static final int DEFAULT_DPI = 72;

	static final int NO_PAGE = -1;
	private static final long SERIAL_VERSION = 1L;
	
	private static final PDFName BLANK_NAME;
	private static final PDFName PARENT_KEY = new PDFName("Parent");
	private static final PDFName KIDS_KEY = new PDFName("Kids");
	
	static {
		BLANK_NAME = new PDFName("");
	}
	
	private DataOutputStream outputStream;
	private EmptyMarker emptyMarker;
	private HashMap pageItems;
	private int fieldCount;
	private double scaleFactor;
	private String overrideValue;	
	private String currentName;
	private Random random;
	private int pendingMode;
	private File tempFile;
	private ByteArrayOutputStream tempBuffer;
	private RenderErrorListener handler;
	boolean appendMode;
	boolean fieldsLoaded;
	
	List formFields;
	List pendingFields;
	List queuedFields;
	
	boolean attachmentsDisabled = false;
	static final int STATUS_NONE = 0;
	ArrayList attachments;	
	ArrayList extraObjects;		
	PDFArray contentArray;
	PDFStream overlayStream;
	PDFStream extraStream;
	
	Hashtable<Integer, FontResource> objectCache;
	Hashtable<Integer, List<PageTextSearch>> annotationsByPage;
			
	Document datasetsDocument;
	Document xmlDocument;
	
	HashMap<PDFIndirectReference, PDFImageHolder> maskedImages;
	HashMap fieldTable;
	
	Color defaultColor = Color.BLACK;
	
	int currentPage;
    
     boolean overrideFieldAppearanceStreams = false;

	PDFStream contentStream;


	PdfSignature digitalSignature;


	int dpi;

	protected List fileAttachList;

	protected PDFDict namesDict;

	protected PDFDict embDict;

	protected ResourceCache renderResources;
    SaveAsImageListener formSettings = null;
	int pageIndex;
	boolean overwriteMode;

	void pruneFormFields() throws IOException, PDFException {
		if (formFields != null) {
			for (int i = 0; i < formFields.size(); i++) {
				PDFFormField field = (PDFFormField) formFields.get(i);
				PDFFormField.loadChildren(field);
				if (field.fieldKind != 0
						&& (field.kids == null || field.kids.isEmpty())) {
					formFields.remove(i);
					--i;
				}
			}
		}
	}

		
	synchronized void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	/*
	 * Adds one document-property search hit per match to the result list of the matched search item
	 */
	private void addDocumentPropertyMatches(String propertyValue, PDFDocumentPropertyName propertyName,
			List<BookmarkEntry> matches, List<List<PDFSearchElement>> results, List<SearchItem> searchItems) {
		for (int i = 0; i < matches.size(); i++) {
			BookmarkEntry match = matches.get(i);
			PDFSearchElementDocumentProperty element = new PDFSearchElementDocumentProperty();
			element.foundInElementType = SearchScope.DOCUMENT_PROPERTIES;
			element.boundingRects = new ArrayList<>();
			element.matchString = match.name;
			element.indexOfMatchStringInLine = match.offset;
			element.lineContainingMatchString = propertyValue;
			element.startPageNumOfMatchString = NO_PAGE;
			element.setPropertyName(propertyName);
			element.setPropertyValue(propertyValue);
			List itemResults = results.get(match.generation);
			itemResults.add(element);
		}
	}

	/*
	 * Removes annotations hit by the redacted regions and redacts text in annotations and bookmarks
	 */
	private void applyRedactionCleanup(List<SearchItem> searchItems, PageRangeSettings pageRange,
			FillSettings fillSettings, RedactSettings redactSettings, HashMap<Integer, GeneralPath> redactedPaths)
			throws PDFException, IOException {
		if (redactSettings.isRemoveAssociatedAnnotations() && redactedPaths != null && redactedPaths.size() > 0) {
			if (Framework.logger.isInfoEnabled()) {
				Framework.logger.info(PDFPatternGraphicsState.decodeString("")
						+ documentName);
			}
			Iterator pageIter = redactedPaths.keySet().iterator();
			int pageNum = 0;
			GeneralPath path = null;
			List annots = null;
			PDFAnnot annot = null;
			Rectangle2D annotRect = null;
			Area area = null;
			while (pageIter.hasNext()) {
				pageNum = (Integer) pageIter.next();
				annots = getAllAnnotationsOnPage(pageNum);
				if (annots != null && annots.size() > 0) {
					path = redactedPaths.get(pageNum);
					area = new Area(path);
					for (int i = 0; i < annots.size(); i++) {
						annot = (PDFAnnot) annots.get(i);
						annotRect = annot.getRect().getRectangle2D();
						if (annot instanceof MarkupAnnot) {
							annotRect = ((MarkupAnnot) annot).getMarkupRect().getRectangle2D();
						}
						if (path.intersects(annotRect)) {
							annot.delete();
						}
					}
					area.reset();
				}
			}
			if (Framework.logger.isInfoEnabled()) {
				Framework.logger.info(SearchElement.decodeString("")
						+ documentName);
			}
		}
		EnumSet cleanUpOptions = redactSettings.getCleanUpOptions();
		boolean removeEmptyAnnotations = cleanUpOptions.contains(CleanUpOptions.REMOVE_EMPTY_ANNOTATIONS);
		boolean removeEmptyAnnotationActions = cleanUpOptions.contains(CleanUpOptions.REMOVE_EMPTY_ANNOTATION_ACTIONS);
		boolean removeEmptyBookmarks = cleanUpOptions.contains(CleanUpOptions.REMOVE_EMPTY_BOOKMARKS);
		boolean removeEmptyBookmarkActions = cleanUpOptions.contains(CleanUpOptions.REMOVE_EMPTY_BOOKMARK_ACTIONS);
		boolean removeAffectedLinkActions = cleanUpOptions.contains(CleanUpOptions.REMOVE_AFFECTED_LINK_ACTIONS);
		if (Framework.logger.isInfoEnabled()) {
			Framework.logger.info(PDFPatternGraphicsState.decodeString("")
					+ documentName);
		}
		replaceInDocumentProperties(searchItems, fillSettings.getFillText().getReplaceText());
		if (Framework.logger.isInfoEnabled()) {
			Framework.logger.info(SearchElement.decodeString("")
					+ documentName);
		}
		Vector pages = getPages(pageRange);
		if (Framework.logger.isInfoEnabled()) {
			Framework.logger.info(PDFPatternGraphicsState.decodeString("")
					+ documentName);
		}
		redactAnnotations(pages, searchItems, fillSettings.getFillText().getReplaceText(), removeEmptyAnnotations,
				removeEmptyAnnotationActions, removeAffectedLinkActions);
		if (Framework.logger.isInfoEnabled()) {
			Framework.logger.info(SearchElement.decodeString("")
					+ documentName);
		}
		if (Framework.logger.isInfoEnabled()) {
			Framework.logger.info(PDFPatternGraphicsState.decodeString("")
					+ documentName);
		}
		replaceInBookmarks(searchItems, fillSettings.getFillText().getReplaceText(), removeEmptyBookmarks,
				removeEmptyBookmarkActions, removeAffectedLinkActions);
		if (Framework.logger.isInfoEnabled()) {
			Framework.logger.info(SearchElement.decodeString("")
					+ documentName);
		}
	}

	/*
	 * Returns the labels "1".."count" sorted as strings
	 */
	private String[] getSortedPageLabels(int count) {
		String[] labels = new String[count];
		for (int i = 0; i < count; i++) {
			labels[i] = String.valueOf(i + 1);
		}
		Arrays.sort(labels);
		return labels;
	}

	protected Node getInnerNode(String name, Node node) {
		if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equalsIgnoreCase(name)) {
			return node;
		}
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				Node found = getInnerNode(name, child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/*
	 * Records, for every image on the page, the parts covered by the given redaction regions
	 */
	private void collectImageRedactions(int pageNum, ArrayList regions)
			throws PDFException, InsufficientPermissionsException, IOException {
		List elements = getPageElements(pageNum, 18);
		List flattened = flattenElements(elements);
		Iterator elemIter = flattened.iterator();
		while (elemIter.hasNext()) {
			PDFPageImageElement imageElement = (PDFPageImageElement) elemIter.next();
			PDFIndirectReference imageRef = imageElement.imageSource.imageInfo.streamRef;
			Rectangle2D imageBounds = imageElement.getBoundingRect();
			Iterator regionIter = regions.iterator();
			while (regionIter.hasNext()) {
				RedactionItem region = (RedactionItem) regionIter.next();
				Rectangle2D regionBounds = region.getBounds();
				if (regionBounds.intersects(imageBounds)) {
					Rectangle2D overlap = imageBounds.createIntersection(regionBounds);
					// overlap relative to the image origin
					Rectangle2D relative = new Rectangle2D.Double();
					relative.setFrame(overlap.getX() - imageBounds.getX(), overlap.getY() - imageBounds.getY(),
							overlap.getWidth(), overlap.getHeight());
					if (maskedImages == null) {
						maskedImages = new HashMap<>();
					}
					PDFImageHolder holder = maskedImages.get(imageRef);
					if (holder == null) {
						holder = new PDFImageHolder();
						holder.setImageElement(imageElement);
						holder.setReference(imageRef);
						holder.setEntries(new ArrayList());
						maskedImages.put(imageRef, holder);
					}
					List holderRegions = holder.getEntries();
					FilledRegion area = new FilledRegion(regionBounds, false, relative, new FillSettings(null, null));
					holderRegions.add(area);
				}
			}
		}
	}
	
	/*
	 * Set Annotations for page, i.e. reset all annotations for a page
	 */
	synchronized void setAnnotationsAt(int pageNo, List annots) 
	throws IOException, PDFException
	{
		PDFPage page = getPageAt(pageNo);
		page.setAnnotations(annots);
	}
	
	/*
	 * Add a form field to a page
	 */
	void addFormFieldToPage(PDFFormField field, int pageIndex)
	throws PDFException, IOException, InsufficientPermissionsException
	{
		PDFPage page = getPageAt(pageIndex);
		page.addFormField(field);
	}
	
	
	/*
	 * Set Page Elements for page, i.e. reset all page elements of a particular type for a page
	 */
	synchronized void setPageElements(int pageNo, int pageElementTypes, List _pageElements) 
	throws PDFException, IOException
	{
		PDFPage page = getPageAt(pageNo);
		page.applyElements(pageElementTypes, _pageElements);
	}
	 
	void attachFile(String fileName) throws IOException, PDFException, InsufficientPermissionsException
	{
		attachFileWithFlag(fileName, true);
	}
	 
	void attachFileWithFlag(String fileName, boolean isSystemFont) throws IOException, PDFException, InsufficientPermissionsException
	{	
		PDFFileAttachment attachment = new PDFFileAttachment(fileName, isSystemFont);
			
		addAttachment(attachment);
	}
	

    protected void updateTemplateField(Node datasets, PDFFormField formField) {
    	if (datasets.getNodeType() != Node.ELEMENT_NODE) return;
    
    	if (datasets.hasChildNodes() == false) return;
    	
    	NodeList lChild = datasets.getChildNodes();
    	int index = 0;
    	while(index < lChild.getLength()) {
    		Node child = lChild.item(index);
    		if (child.getNodeType() == Node.ELEMENT_NODE) {
    			if (child.getNodeName().equalsIgnoreCase(PDFPatternGraphicsState.decodeString(""))) {
    				Element element = (Element) child;
    				if (element.hasAttribute("name")) {
    					String name = element.getAttribute("name");
    					String currentName = formField.getName();
        				currentName = removeSpecialChars(currentName);
    					if (name.equalsIgnoreCase(currentName) && !currentName.equals("")) {
    						 setTemplateFieldValues(element, formField);
    						 break;
    					}
    				}
    			} else if (child.getNodeName().equalsIgnoreCase(SearchElement.decodeString(""))) {
    				if ((formField.kids != null && 
	    				 containsOnlyRadioButton(formField.kids))
	    				 || formField instanceof PDFFormRadioButton) {
	    					       				 
					setTemplateFieldExcelGroupValues(child, formField);
    	    	}
    			} else if (child.getNodeName().equalsIgnoreCase(PDFPatternGraphicsState.decodeString(""))) {
    				updateTemplateField(child, formField);
    			}
    		}
    		index++;
    	} 	
    }	
    
    
    /*
     * Redacts the given rectangular region on the pages specified in the PageRangeSettings,
     * optionally writing replacement text into the region.
     */
    public void redactRectangleRegion(PageRangeSettings pageRange, PDFRect boundingRect, FillSettings fillSettings)
    		throws PDFException, IOException , InsufficientPermissionsException {
        PDFPen pen = (fillSettings != null) ? fillSettings.getPen() : null;
        PDFBrush brush = (fillSettings != null) ? fillSettings.getBrush() : null;
        renderPageRange(pageRange, boundingRect, true, false, pen, brush);
        Vector redactPages = getPages(pageRange);
        
        if (fillSettings != null) { 
        	if (fillSettings.getFillText() != null && !DocUtils.isStringEmpty(fillSettings.getFillText().getReplaceText())) {
        		String replaceText = fillSettings.getFillText().getReplaceText();
        		PDFFont font = fillSettings.getFillText().getFont();
        		FontSizingMode fontSizingMode = fillSettings.getFillText().getFontSizingMode();
        		Color replaceTextColor = fillSettings.getFillText().getReplaceTextColor();
        		int fontSize = 34;
        		Iterator pageIter = redactPages.iterator();
        		while (pageIter.hasNext()) {
        			addText(((Integer)pageIter.next()).intValue(), replaceText, boundingRect, font, replaceTextColor, fontSizingMode == FontSizingMode.AUTO_FIT, fontSize);
        		}
        	}
        }
    }

    
    /*
     * Returns the embedded file attachments of the document as a list of stream buffers.
     */
    ArrayList getEmbeddedFiles() throws IOException, PDFException {
    	ArrayList bufList = null;
    	if (attachmentsDisabled) {
    		return null;
    	}
		bufList = new ArrayList();
		if (catalog != null) {
			PDFObject obj = (PDFObject) catalog.dict.map.get(new PDFName("Names"));
			PDFDict obj1 = null;
			PDFArray attachList = null;
			if (obj != null) {
				obj1 = (reader != null) ? (PDFDict) reader.resolveReference(obj) : (PDFDict) obj;
				if (obj1 != null) {
					obj = (PDFObject) obj1.map.get(new PDFName("EmbeddedFiles"));
					if (obj != null) {
						obj1 = (reader != null) ? (PDFDict) reader.resolveReference(obj) : (PDFDict) obj;
						if (obj1 != null) {
							obj = (PDFObject) obj1.map.get(new PDFName("Names"));
							
							if (obj == null && obj1.map.containsKey(new PDFName("Kids"))) {
								obj = (PDFObject) obj1.map.get(new PDFName("Kids"));
								if (obj instanceof PDFArray) {
									PDFArray preAttachList = (PDFArray) obj;
									for (int idx = 0; idx < preAttachList.getList().size(); ++idx) {
										obj = (PDFObject) preAttachList.getList().get(idx);
										obj = (reader != null) ? reader.resolveReference(obj) : obj;
										if (obj instanceof PDFDict) { 
											if (attachList == null) {
												attachList = (PDFArray) ((PDFDict)obj).map.get(new PDFName("Names"));												
											} else {
												PDFArray attachList1 = (PDFArray) ((PDFDict)obj).map.get(new PDFName("Names"));
												attachList.getList().addAll(attachList1.getList());
											}
											
										} else {
											if (attachList == null) {
											    attachList = (reader != null) ? (PDFArray) reader.resolveReference(obj) : (PDFArray) obj;
											} else {
												PDFArray attachList1 = (reader != null) ? (PDFArray) reader.resolveReference(obj) : (PDFArray) obj;
												attachList.getList().addAll(attachList1.getList());												
											}
										}
									}
								}
							} else {
								attachList = (reader != null) ? (PDFArray) reader.resolveReference(obj) : (PDFArray) obj;
							}
							
							if (attachList != null && attachList.getList().size() > 0) {
								if (attachments == null) {
									attachments = new ArrayList();
								}
								int jdx = attachList.getList().size();
								// the Names array holds name/file-spec pairs; take every file spec
								for (int idx = 1; idx < jdx; idx += 2) {
									obj = (PDFObject) attachList.getList().get(idx);
									if (obj != null) {
										PDFDict fileSpec = (reader != null) ? (PDFDict) reader.resolveReference(obj) : (PDFDict) obj;
										PDFFileAttachment attach = new PDFFileAttachment();
										attach.applyPropertiesFrom(fileSpec, (PDF) this);
										attach.load();
										bufList.add(attach.fileStream.streamBuffer);
										if (!attachments.contains(attach)) {
										    attachments.add(attach);
										}
									}
								}
							}								
						}
					}
				}
			}
		}

		return bufList;
    }


	void writeWithResolution(String destinationDir, PageRangeSettings pageRangeSettings,
			int mode, float jpegFactor, int dpi) throws PDFException, IOException, InsufficientPermissionsException {
		if (dpi < 10 || dpi > 4800) {
			throw new PDFException(ExceptionMessages.getString(SearchElement.decodeString("")));
		}
				
		this.dpi = dpi;
		applyPageSettings(destinationDir, pageRangeSettings, mode, jpegFactor);
		this.dpi = DEFAULT_DPI;
	}


	void setDocumentPropertiesWithDate(String name, String subject,
			String author, String keywords, String creator, int version,
			Date createDate) throws PDFException, IOException, InsufficientPermissionsException {
		setDocumentProperties(name, subject, author, keywords, creator, version, createDate, null, null);		
	}


	void setDocumentPropertiesWithText(String name, String subject,
			String author, String keywords, String creator, int version,
			String dateString) throws PDFException, IOException, InsufficientPermissionsException {
		setDocumentProperties(name, subject, author, keywords, creator, version, null, dateString, null);		
	}

	/**
	 * Uses width and height in pixels for exporting the image instead of resolution.
	 * @param destinationDir
	 * @param pageRangeSettings
	 * @param identifier
	 * @param width
	 * @param height
	 * @param jpegFactor
	 * @param extn
	 * @throws IOException
	 * @throws PDFException
	 * @throws InsufficientPermissionsException 
	 */
	void exportPagesWithDimensions(String destinationDir,
			PageRangeSettings pageRangeSettings, String identifier, int width,
			int height, float jpegFactor, String extn) throws IOException,
			PDFException, InsufficientPermissionsException {
		destinationDir = validateImageFormat(destinationDir, pageRangeSettings);
		if (width <= 0 || height <= 0) {
			throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
		}
		if (jpegFactor < 0 || jpegFactor > 1) {
			throw new PDFException(ExceptionMessages.getString(SearchElement.decodeString("")));
		}
		
		Vector intVector = getPages(pageRangeSettings);
		if (intVector == null || intVector.size() == 0) {
			return;
		}
		String fileBaseName = sanitizeFileName(identifier);
		if (extn == null) {
			extn = "";
		}
		int exportPageNum = 0;
		for (int i = 0; i < intVector.size(); i++) {
			exportPageNum = ((Integer) intVector.elementAt(i)).intValue();
			writePageImage(destinationDir, pageRangeSettings, identifier,
					width, height, jpegFactor, extn, fileBaseName,
					exportPageNum, intVector.size());
		}
	}	
	
	/**
	 * Check if lossless compression scheme is supported for given format.
	 * @param imageFormatName
	 * @param compressionScheme
	 * @return
	 */
	boolean isLosslessCompression(String imageFormatName, String compressionScheme) throws PDFException {
		boolean isLossless = true;
		try {
			if (!(imageFormatName == null 
					|| imageFormatName.equals(""))) { 
				Iterator writers = ImageIO.getImageWritersByFormatName(imageFormatName);
				if (writers.hasNext()) {
					ImageWriter writer = (ImageWriter) writers.next();
					ImageWriteParam writeParam = writer.getDefaultWriteParam();
					if (writeParam.canWriteCompressed()){
						writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
						writeParam.setCompressionType(compressionScheme);
						isLossless = writeParam.isCompressionLossless();
					} 
				}
			}
		} catch (IllegalArgumentException e) {
			throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
		} catch (UnsupportedOperationException e) {
			throw new PDFException(ExceptionMessages.getString(SearchElement.decodeString("")));
		}
		return isLossless;
	}


	/**
	 * This method takes the passed in list of elements and adds them to 
	 * every page in the current pdf document.
	 * 
	 * @param eType
	 * @param objects
	 * @throws IOException
	 * @throws PDFException
	 */
	synchronized void addToAllPages(int eType, List objects) 
	throws IOException, PDFException
	{  
		int count = 1;
		PDFPage page = null;
		int docPageCount = getPageCount();
		while (count <= docPageCount) {
		    page = getPageAt(count);
		    page.applyElements(eType, objects);
			count++;
		}
	}	
	
	/*
	 * Returns the distinct annotations of all pages, or null if there are none
	 */
    public synchronized List getAllAnnotations() throws IOException, PDFException {
    	// Annotations referenced from more than one page are collected only once.
    	HashMap tempMap = new HashMap();
    	PDFPage page = null;
    	List pageItems = null;
    	int totPages = getPageCount();
    	int idx = 1;
    	while (idx <= totPages) {
    		page = getPageAt(idx++);
    		pageItems = page.getAnnotList();
    		if (pageItems != null) {
    			int len = pageItems.size();
    			for (int jdx = 0; jdx < len; ++jdx) {
    				tempMap.put(pageItems.get(jdx), PDFNull.DUMMY);
    			}
    		}
    	}
    	ArrayList bufList = new ArrayList(tempMap.keySet());
        return (bufList.size() > 0) ? bufList : null;
    }
	private int fieldFlags;

	PDFStream contentStream2;
	List pendingFields2;
	HashMap fieldMap;
	

	@Override
	protected void resetOnClose() throws IOException {
		if(formFields != null){
			formFields.clear();
			formFields = null;
		}
		if(pendingFields2 != null){
			pendingFields2.clear();
			pendingFields2 = null;
		}
		if(fieldMap != null){
			fieldMap.clear();
			fieldMap = null;
		}
		if(fileAttachList != null){
			fileAttachList.clear();
			fileAttachList = null;
		}
		if(attachments != null){
			attachments.clear();
			attachments = null;
		}
		if(pendingFields != null){
			pendingFields.clear();
			pendingFields = null;
		}
		super.resetOnClose();
	}

	
	
	void processPage(int p, int pageInclude, PDFPageElementVisitor customRender) throws PDFException, IOException, InsufficientPermissionsException {
		try {
			checkPermission(Operation.COPY_CONTENTS);
		}
		catch (DocumentStudioException e) {
			throw new InsufficientPermissionsException(
					ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")) + 
					ExceptionMessages.getString(Operation.COPY_CONTENTS.toString()), e);
		}

		if(customRender == null) {
			throw new PDFException(ExceptionMessages.getString(SearchElement.decodeString("")));
		}

		if(p < 1 || p > this.getPageCount()) {
			throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
		}


		PDFPage pp = this.getPageAt(p);
		if(pp.status == 1) {
			return; // Page not required
		}

		PageElementScanner pds = new PageElementScanner(p, (PDF) this, handler, this, pageInclude, customRender);
		pds.startProcessing();
		pds.dispose();

	}
	
	synchronized void commitChanges() throws IOException, PDFException,
			InsufficientPermissionsException {
		setModified(true);
	}
	
	synchronized List getPageElements2(PageRangeSettings prs)
			throws PDFException, IOException {

		Vector vectorOfPageObjects = getPageObjects(prs);
		List pageElements = new ArrayList();

		List tItems = null;
		PDFPage pp = null;
		for (Iterator it = vectorOfPageObjects.iterator(); it.hasNext();) {
			pp = (PDFPage) it.next();
			if (pp == null) {
				continue;
			}

			tItems = pp.getElements();
			pageElements.addAll(tItems);
		}

		return pageElements;
	}
	
	private String truncateText(String strToTruncate, int startIndex,
			PDFFont tmpFont, double targetWidth){
		
		if(startIndex >= strToTruncate.length()){
			return "";
		}
		
		StringBuffer truncated = new StringBuffer();
		
		int i = startIndex;
		while(i < strToTruncate.length()){
			truncated.append(strToTruncate.charAt(i));
			
			double w = tmpFont.getWidth(truncated.toString(), MeasurementUnit.POINTS, true);
			
			if(w > targetWidth){
				int l = truncated.length() - 1;
				if(l > -1){
					truncated.deleteCharAt(truncated.length() - 1);
				}
				break;
			}
			
			i++;
		}
		
		return truncated.toString();
	}
	
	private int getLineHeight(int size) {
		int height = 5;

		switch (size) {
			case 0:
			case 1:
			case 2:
				return 12;

			default:
				return height;
		}
	}
	
	protected void updateFormfieldData(List formFields, Node node) {
		PDFFormField tmpFormField;
		int size = formFields.size();
		for (int i = 0; i < size; i++) {
			tmpFormField = (PDFFormField) formFields.get(i);

			if (tmpFormField.kids == null || tmpFormField.kids.size() < 1) {
				String lastName = tmpFormField.getName();
				String lastValue = getValue(tmpFormField);
				lastName = removeSpecialChars(lastName);
				Node n = getInnerNode(lastName, node);
				if (n != null && lastValue != null) {
					setNodeValue(n, lastValue);
				}
			} else {
				if (containsOnlyRadioButton(tmpFormField.kids)) {
					updateFormfieldDataExcelGroup(tmpFormField.kids, node);
				} else {
					updateFormfieldData(tmpFormField.kids, node);
				}
			}
		}
	}
	
	// Returns the compression types for the given format
	String[] getCompressionTypes(String format) throws PDFException {
		String[] compressionTypes = null;
		try {
			if(format != null && !format.equals("")) {
				Iterator writers = ImageIO.getImageWritersByFormatName(format);
				if(writers.hasNext()) {
					ImageWriter writer = (ImageWriter)writers.next();
					ImageWriteParam param = writer.getDefaultWriteParam();
					if(param.canWriteCompressed()) {
						compressionTypes = param.getCompressionTypes();
					}
				}
			}

		}
		catch(IllegalArgumentException e) {
			throw new PDFException(ExceptionMessages.getString(SearchElement.decodeString("")));
		}
		catch(UnsupportedOperationException e) {
			throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));

		}
		return compressionTypes;
	}

	@Override
	public void closeDocument() throws IOException {
		this.closing = true;
		resetDocument();
		disposeRenderResources();
		objectCache.clear();
		annotationsByPage.clear();

		if(pageItems != null) {
			pageItems.clear();
			pageItems = null;
		}
		if(maskedImages != null){
			maskedImages.clear();
			maskedImages = null;
		}
		if(extraObjects != null){
			extraObjects.clear();
			extraObjects = null;
		}
		super.closeDocument();
	}
	
	String getCatalogValue() throws IOException, PDFException {
		return catalog != null? catalog.getTextValue(this): "";
	}

	synchronized void processAllFormFields() throws IOException,
			PDFException, InsufficientPermissionsException {
		
		PDFPage p = null;
		List formFields = null;
		PDFFormField formField = null;
		PDFFormField kid = null;
				
		int pageCount = getPageCount();
		for(int i=1; i<=pageCount; i++){
			
			p = getPageAt(i);
			formFields =  p.getFormFields();
			if(formFields == null || formFields.isEmpty()){
				continue;
			}
			
			int size = formFields.size();
			for(int j=0; j<size; j++){
				formField = (PDFFormField) formFields.get(j);
				int fType = formField.fieldType;
				// grouped fields with kids are processed kid by kid
				if((fType != 4 && fType != 3) || formField.kids == null){
					removeField(p, formField);
				}
				else{
					for(int k = 0; k < formField.kids.size(); k++){
						kid = (PDFFormField) formField.kids.get(k);
						if(removeField(p, kid)){
							k--;
						}
					}
				}
			}
		}
		
		pruneFormFields();
	}
	
	void addTextWatermark(String watermakText, int placementMode, float opacity)
			throws PDFException, IOException, InsufficientPermissionsException {
		
		if (mode != MODE_EDIT) {
			throw new PDFException(ExceptionMessages.getString(SearchElement.decodeString("")));
		}

		PageRangeSettings prs = new PageRangeSettings();
		Vector pagesInRange = getPages(prs);

		if ((placementMode < -1) || (placementMode > 8)) {
			throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
		}

		if((opacity < 0.0) || (opacity > 1.0f)) {
			throw new PDFException(ExceptionMessages.getString(SearchElement.decodeString("")));
		}
		 
		writeTiffPages(watermakText, pagesInRange, placementMode, opacity);
	}

	void drawText(String text, PDFFont font) throws PDFException, IOException {
		replaceFontOnPages(font, text, false, false, false, true, false);
	}
	
	protected void updateTemplatesValues(Node node, List fields) {

		PDFFormField field;
		int size = fields.size();
		for (int i = 0; i < size; i++) {
			field = (PDFFormField) fields.get(i);
			if (field.kids == null) {
				updateTemplateField(node, field);
			} else {
				if (containsOnlyRadioButton(field.kids)) {
					updateTemplateField(node, field);
				} else {
					updateTemplatesValues(node, field.kids);
				}
			}
		}

	}
	
	void addStampWithValue(String url, PageRangeSettings prs, String alignment, float widthPc, String stampValue,
			String vOrigin, int stampMode, double angle) throws PDFException, IOException,
			InsufficientPermissionsException {
		this.overrideValue = stampValue;
		writeWithScale(url, prs, alignment, widthPc, vOrigin, stampMode, angle);
		this.overrideValue = null;
	}
	
	void setBaseFont(PDFFont font) throws PDFException, IOException {
		embedFont(font, font.getBaseFontName());
	}

	BufferedImage renderPageImage(int pageNo, int dpi, double size, int angle) throws IOException, PDFException, InsufficientPermissionsException {

		try {
			checkPermission(Operation.COPY_CONTENTS);
		}
		catch (DocumentStudioException e) {
			throw new InsufficientPermissionsException(
					ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")) + 
					ExceptionMessages.getString(Operation.COPY_CONTENTS.toString()), e);
		}

		if(pageNo < 0 || pageNo > getPageCount()) {
			throw new PDFException(ExceptionMessages.getString(SearchElement.decodeString("")));
		}

		size = size/100.0;
		
		if(dpi < 10 || dpi > 4800) {
			throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
		}

		switch(angle)
		{
			case 0:
			case 90:
			case 180:
			case 270:
				break;
			default:
				throw new PDFException(ExceptionMessages.getString(SearchElement.decodeString("")));
		}

		PDFPage p = getPageAt(pageNo);

		double w = p.getWidth();
		double h = p.getHeight();

		// Take care of rotation
		if(angle == 90 || angle == 270) {
				double tmp = w;
				w = h;
				h = tmp;
		}

		int width = (int) (w * (dpi/72.0) * size);
		int height = (int) (h * (dpi/72.0) * size);
		
		
		double translateShortCutX = 0, translateShortCutY = 0;
		if(angle == 0 || angle == 180) {
			translateShortCutX = width/2;
			translateShortCutY = height/2;
		}
		else if(angle == 90) {
			translateShortCutX = width/2;
			translateShortCutY = width/2;
		}
		else if(angle == 270) {
			translateShortCutX = height/2;
			translateShortCutY = height/2;
		}

		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();
		g2.fillRect(0,0 , width,height);

		double scaleX = 1,scaleY = 1;

		scaleX = dpi/72.0 *size;
		scaleY = dpi/72.0 *size;
		
		renderPageRange(pageNo, g2, new Point2D.Double(0,0), scaleX, scaleY, angle, translateShortCutX, translateShortCutY);

		g2.dispose();

		return image;

	}

	synchronized void appendToPage(int pageNo, String contents) throws IOException, PDFException, InsufficientPermissionsException {
		updateFormFieldsByName(pageNo, contents, true);
	}

	
	@Override
	protected void readCatalog() throws IOException, PDFException {
		super.readCatalog();
		if(catalog == null) {
			return;
		}

		PDFObject ao = (PDFObject)catalog.dict.map.get(new PDFName(""));
		if(ao == null) {
			return;
		}
		ao = reader.resolveReference(ao);

		PDFDict acroDict = ao instanceof PDFDict? (PDFDict)ao:null;
		if(acroDict == null) {
			return;
		}

		if(acroDict.map.containsKey(new PDFName(""))) {
			PDFObject bb = (PDFObject)acroDict.map.get(new PDFName(""));
			bb = reader.resolveReference(bb);
			if(bb instanceof PDFBoolean) {
				overrideFieldAppearanceStreams = ((PDFBoolean)bb).getBooleanValue();
			}
		}

		if(acroDict.map.containsKey(new PDFName(PDFPatternGraphicsState.decodeString("")))) {
			PDFObject to = (PDFObject)acroDict.map.get(new PDFName(SearchElement.decodeString("")));
			to = reader.resolveReference(to);
			if(to instanceof PDFStream) {
				this.contentStream2 = (PDFStream)to;
			}
			else if (to instanceof PDFArray){
				this.contentArray = (PDFArray)to;
			}
		}


	}
	
	private synchronized PDFFormField createFormField(PDFDict dict) throws IOException, PDFException{
		
		PDFFormField formField = null;
		PDFName tmpPDFName = (PDFName) dict.getValue(new PDFName(""));
		if(tmpPDFName == null && this.currentName == null){
			throw new PDFBadFileException(ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
		}
		if(tmpPDFName != null){
			this.currentName = tmpPDFName.getString();
		}
		
		
		PDFNumber fieldFlagsNumber = (PDFNumber) dict.getValue(new PDFName(""));
		if(fieldFlagsNumber != null){
			this.fieldFlags = fieldFlagsNumber.getInt();
		}

		if(this.currentName.equalsIgnoreCase("")){
			formField = new PDFFormTextField();
		}
		else if (this.currentName.equalsIgnoreCase("Btn")){
			formField = ButtonField.createField(fieldFlags);
		}
		else if(this.currentName.equalsIgnoreCase("")){
			formField = ChoiceField.createField(fieldFlags);
		}
		else if(this.currentName.equalsIgnoreCase("")){
			formField = new PDFFormSignatureField();
		}
		
		if(formField == null){
			formField = new PDFFormTextField();
		}
		
		formField.dict = dict;
		
		return formField;
	}

	void writePageImages(String imageFormat, PageRangeSettings pageRange, String passLayout, String foreColor) throws IOException, PDFException, InsufficientPermissionsException {

		imageFormat = validateImageFormat(imageFormat, pageRange);
		
		Vector pageNumbers = getPages(pageRange);
		if(pageNumbers == null || pageNumbers.size() == 0) {
			return;
		}

		String encLayout = sanitizeFileName(passLayout);
		if(foreColor == null) {
			foreColor = "";
		}


		int pn = 0;
		for(int i=0; i<pageNumbers.size(); i++) {
			pn = (Integer)pageNumbers.elementAt(i);
			PDFPage p = getPageAt(pn);
			int width = (int) p.getWidth();
			int height = (int) p.getHeight();
			// 100%
			float scale =1.0f;
			writePageImage(imageFormat, pageRange, passLayout, width, height, scale, foreColor, encLayout, pn, pageNumbers.size());
		}

	}
	
	boolean hasPageContents() throws IOException, PDFException {

		if(reader != null) {
			boolean hasContents = false;
			PDFObject trailerObject = reader.trailer;
			if(trailerObject != null && trailerObject instanceof PDFDict) {
				PDFDict trailerDict = (PDFDict)trailerObject;
				Object obj = trailerDict.map.get(new PDFName(""));
				if(obj != null) {
					PDFObject catalogValue = (PDFObject) obj;
					catalogValue = reader.resolveReference(catalogValue);
					if(catalogValue != null && catalogValue instanceof PDFDict) {
						PDFDict catalogDict = (PDFDict) catalogValue;
						PDFName contents = new PDFName(SearchElement.decodeString(""));
						PDFObject contentsValue = catalogDict.getValue(contents);
						if(!PDFNull.isNull(contentsValue)) {
							catalogValue = reader.resolveReference(contentsValue);
							if(!PDFNull.isNull(catalogValue)) {
								if(catalogValue instanceof PDFStream) {
									hasContents = true;
								}
								else if(catalogValue instanceof PDFArray){
									PDFArray pdfArray = (PDFArray) catalogValue;
									if(!pdfArray.getList().isEmpty()) {
										hasContents = true;
									}
								}
							}
						}
					}
				}
			}
			return hasContents;
		}
		return false;
	}
	
	// Appends the field's appearance, its position and whether it was newly built to the page's annotation list
	boolean buildFieldAppearance(PDFPage p, PDFFormField field, boolean check,
			boolean otherState) throws IOException, PDFException,
			InsufficientPermissionsException {
		try {
			checkPermission(Operation.MODIFY_CONTENTS);
		}
		catch (DocumentStudioException e) {
			throw new InsufficientPermissionsException(
					ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")) +
					ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
		}

		boolean hasExistingAS = false;
		boolean customState = false;

		if(p.pageAnnotations == null) {
			p.pageAnnotations = new ArrayList();
		}

		PDFObject acroDictValue = field.dict.getValue(new PDFName(""));


		boolean isXrefEmpty = true;
		if(!PDFNull.isNull(acroDictValue)) {
			acroDictValue = p.originDoc.reader.resolveReference(acroDictValue);
			PDFObject apValue = ((PDFDict)acroDictValue).getValue(new PDFName(""));
			apValue = p.originDoc.reader.resolveReference(apValue);
			isXrefEmpty = PDFNull.isNull(apValue);
		}

		PDFObject appStream = null;

		if(!otherState && acroDictValue != null && !isXrefEmpty){
			if(acroDictValue != null) {
				acroDictValue = p.originDoc.reader.resolveReference(acroDictValue);
				appStream = ((PDFDict)acroDictValue).getValue(new PDFName(""));
				if(appStream != null) {
					hasExistingAS = true;
					appStream = p.originDoc.reader.resolveReference(appStream);
					if(check) {
						PDFName onName = (PDFName) p.originDoc.reader.resolveReference(field.dict.getValue(new PDFName("")));
						appStream = p.originDoc.reader.resolveReference(((PDFDict)appStream).getValue(onName));
						if(appStream == null) {
							PDFRect rect = field.getRect();
							field.buildAppearance(p, new PDFRect(0.0, 0.0, rect.width(), rect.height()));

							ButtonField radio = (ButtonField) field;
							int state = radio.getState();
							appStream = (PDFFormCanvas) radio.appearanceStates.get(state == 0 ? ButtonField.OFF_STATE_KEY : ButtonField.ON_STATE_KEY);
							customState = true;
							hasExistingAS = true;
						}
					}
				}
			}
		}
		else {
			// Default Appearance
			PDFRect rect = field.getRect();
			field.buildAppearance(p, new PDFRect(0.0, 0.0, rect.width(), rect.height()));
			if(check) {
				ButtonField radio = (ButtonField) field;
				int state = radio.getState();
				appStream = (PDFFormCanvas) radio.appearanceStates.get(state == 0 ? ButtonField.OFF_STATE_KEY : ButtonField.ON_STATE_KEY);
			}
			else {
				appStream = field.appearance;
			}
			customState = true;
			hasExistingAS = true;
		}

		p.pageAnnotations.add(appStream);
		p.pageAnnotations.add(new PDFPoint(field.getRect().left(), field.getRect().bottom()));
		p.pageAnnotations.add(new PDFBoolean(customState));
		return hasExistingAS;
	}
	
	void addTextWithColor(String text, String textcolor, String hoverText, String bgColor, String x, int y, String placement, PDFRect rect, Color boxColor,
			PDFFont font) throws PDFException, IOException, InsufficientPermissionsException {
		addSignatureField(text, textcolor, hoverText, bgColor, x, y, null, placement, rect, boxColor, font);
	}
	
	void removeFileAttachment(String attachedFileName) throws IOException, PDFException, InsufficientPermissionsException {
		try {
			checkPermission(Operation.MODIFY_CONTENTS);
		}
		catch (DocumentStudioException e) {
			throw new InsufficientPermissionsException(
					ExceptionMessages.getString(SearchElement.decodeString("")) + 
					ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
		}

		if(mode != MODE_EDIT || this.attachmentsDisabled) {
			return;
		}

		if(this.attachments == null) {
			initBookmarkTree();
		}
		else {
			if(this.attachments != null && this.attachments.size() > 0) {
				for(Iterator it=this.attachments.iterator();
					it.hasNext();) {
					PDFFileAttachment ft = (PDFFileAttachment)it.next();
					if(ft.name.equalsIgnoreCase(attachedFileName)) {
						it.remove();
					}
				}
			}
		}
	}

	void writeFormFields() throws IOException, PDFException {
		PDFFormField ff;
		int size = formFields.size();
		for(int i=0; i<size; i++) {
			ff = (PDFFormField)formFields.get(i);
			ff.write(this);
		}
	}

	synchronized void setOverrideFieldAppearanceStreams(
			boolean overrideAppearanceStreams) {
		this.overrideFieldAppearanceStreams = overrideAppearanceStreams;
	}

	void embedFont(PDFFont font, String pcmName)
			throws IOException, PDFException {
		if(mode == 1) {
			throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
		}

		if((font.getEmbedType() != 1) && (font.getEmbedType() != 2)) {
			throw new PDFException(ExceptionMessages.getString(SearchElement.decodeString("")));
		}
		replaceFontOnPages(font, pcmName, true, false, false, false, false);

	}

	public synchronized List getAllFormFields(String fieldName)
			throws IOException, PDFException {
		
		List formFields = new ArrayList();
		
		PDFPage p = null;
		List pageFormFields = null;

		int pageCount = getPageCount();
		for(int i=1; i<=pageCount; i++){
			p = getPageAt(i);
			pageFormFields = p.getFormFieldsByName(fieldName);
			if(pageFormFields != null && !pageFormFields.isEmpty()){
				formFields.addAll(pageFormFields);
			}
		}
		
		return formFields;
	}

    private static final long serialVersion = 1L;


    synchronized void removeFormFieldsOfType(int type) throws IOException, PDFException, InsufficientPermissionsException {
        PDFPage page = null;
        List fields = null;
        PDFFormField field = null;
        int pageCount = getPageCount();
        for (int count = 1; count <= pageCount; count++) {
            page = getPageAt(count);
            fields = page.getFormFieldsOfType(type);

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
                        if (removeField(page, kid)) {
                            index--;
                        }
                    }
                } else {
                    removeField(page, field);
                }
            }
        }
        pruneFormFields();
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
                vTemp = page.getFormFields();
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
        drawScaled(pageNo, graphicsContext, regtangle.getX(), regtangle.getY(), regtangle.getWidth(), regtangle.getHeight());
    }

    RenderErrorListener getStateHolder() {
        return this.handler;
    }

    protected void drawCellContent(double cellX, double cellY, double cellHeight, TableCell2 paint, PDFPage page, PDFRect bounds, PDFFont pdfFont) throws IOException, PDFException, InsufficientPermissionsException {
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
                PDFDict namesDict = reader != null ? (PDFDict)reader.resolveReference(obj) : (PDFDict)obj;
                if (namesDict != null) {
                    obj = (PDFObject)namesDict.map.get(new PDFName("EmbeddedFiles"));
                    if (obj != null) {
                        PDFDict embeddedFilesDict = reader != null ? (PDFDict)reader.resolveReference(obj) : (PDFDict)obj;
                        if (embeddedFilesDict != null) {
                            obj = (PDFObject)embeddedFilesDict.map.get(new PDFName("Names"));
                            if (obj == null && embeddedFilesDict.map.containsKey(new PDFName("Kids"))) {
                                // The names are spread over the kids of the name tree
                                obj = (PDFObject)embeddedFilesDict.map.get(new PDFName("Kids"));
                                if (obj instanceof PDFArray) {
                                    PDFArray kidsArray = (PDFArray)obj;
                                    for (int i = 0; i < kidsArray.getList().size(); i++) {
                                        obj = (PDFObject)kidsArray.getList().get(i);
                                        obj = reader != null ? reader.resolveReference(obj) : obj;
                                        if (obj instanceof PDFDict) {
                                            if (attachmentsArrray == null) {
                                                attachmentsArrray = (PDFArray)((PDFDict)obj).map.get(new PDFName("Names"));
                                            } else {
                                                PDFArray tempArray = (PDFArray)((PDFDict)obj).map.get(new PDFName("Names"));
                                                attachmentsArrray.getList().addAll(tempArray.getList());
                                            }
                                        } else if (attachmentsArrray == null) {
                                            attachmentsArrray = reader != null ? (PDFArray)reader.resolveReference(obj) : (PDFArray)obj;
                                        } else {
                                            PDFArray tempArray = reader != null ? (PDFArray)reader.resolveReference(obj) : (PDFArray)obj;
                                            attachmentsArrray.getList().addAll(tempArray.getList());
                                        }
                                    }
                                }
                            } else {
                                attachmentsArrray = reader != null ? (PDFArray)reader.resolveReference(obj) : (PDFArray)obj;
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
        paintPageScaled(pageNo, graphicsContext, new Point2D.Double(0.0, 0.0), 1.0);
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
        if (mode == 1 && (pageTree == null || pageTree.getPageCount() == 0)) {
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
        List searchResult = buildSearchItems(searchItems, arrSubtypeToAvoid, arrSubtypeToBeSearched);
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
                String sDoc = getSourceFileName((PDF) this);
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

                pageImage = renderPageWithType(pageNo, imageWidthToCreate, imageHeightToCreate, getLineHeight(compressionType), dpi, scaleFactor);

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
            this.catalog = new PDFCatalog(new PDFDict(new HashMap()));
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
                if (getAttachmentsCount() > 0) { // attaches collection only when any file is attached for this document
                    PDFObject obj = catalog.dict.getValue(new PDFName("Collection"));
                    if (obj != null && reader != null) {
                        obj = reader.resolveReference(obj);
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
                    obj = reader.resolveReference(obj);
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
        List fields = page.getFormFields();
        PDFFormField field = null;
        if (fields != null && !fields.isEmpty()) {
            int fieldCount = fields.size();
            for (int fieldCnt = 0; fieldCnt < fieldCount; fieldCnt++) {
                field = (PDFFormField)fields.get(fieldCnt);

                if ((field.fieldType == 4 || field.fieldType == 3) && field.kids != null) {

                    for (int index = 0; index < field.kids.size(); index++) {
                        PDFFormField kid = (PDFFormField)field.kids.get(index);
                        if (removeField(page, kid)) {
                            index--;
                        }
                    }
                } else {
                    removeField(page, field);
                }
            }
        }
        pruneFormFields();
    }

    synchronized void drawShapeOnPages(PDFRect rect, boolean image, PDFPen pen, PDFBrush brush, PageRangeSettings pageRange) throws IOException, PDFException, InsufficientPermissionsException {
        Vector vPages = getPages(pageRange);
        if (vPages == null || vPages.isEmpty()) {
            return;
        }

        for (Iterator pagesItl = vPages.iterator(); pagesItl.hasNext();) {
            Integer pageNum = (Integer)pagesItl.next();

            PDFPage pdfPage = getPageAt(pageNum.intValue());
            MeasurementUnit currPageMu = pdfPage.measurementUnit;
            pdfPage.measurementUnit = this.measurementUnit;
            pdfPage.drawRect(rect, image, pen, brush);
            pdfPage.measurementUnit = currPageMu;
        }
    }

    synchronized void updateFormFieldsByName(int pageNumber, String name, boolean setAsLocked) throws IOException, PDFException, InsufficientPermissionsException {

        PDFPage page = getPageAt(pageNumber);
        List fields = page.getFormFieldsByName(name);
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
                            removeField(page, kid);
                            kidIndex--;
                        }
                    }
                } else {
                    buildFieldAppearance(page, field,
                            isButtonType, setAsLocked);
                    removeField(page, field);
                }

            }
        }
        pruneFormFields();
    }

    synchronized void clearPageFormFields(int pageNumber) throws IOException,
            PDFException, InsufficientPermissionsException {
        flattenPageFields(pageNumber, -1);
    }

    BufferedImage renderPage(int pageNum) throws IOException, PDFException, InsufficientPermissionsException {
        try {
            checkPermission(Operation.COPY_CONTENTS);
        } catch (DocumentStudioException dse) {
            throw new InsufficientPermissionsException(ExceptionMessages.getString(SearchElement.decodeString("")) + ExceptionMessages.getString(Operation.COPY_CONTENTS.toString()), dse);
        }
        if (pageNum < 0 || pageNum > getPageCount()) {
            throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
        }

        PDFPage p = getPageAt(pageNum);
        BufferedImage bi = new BufferedImage((int) p.getPageWidth(), (int)p.getPageHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = bi.createGraphics();
        g2d.fillRect(0, 0, bi.getWidth(), bi.getHeight());
        drawPage(pageNum, g2d);
        return bi;
    }

    synchronized void addFlags(int f) {
        fieldCount |= f;
    }

    private String replaceSearchText(String searchIn, List<SearchItem> searchItems,
            SearchScope scope, String replaceText) {
        if (searchIn.trim().equals("")) {
            return searchIn;
        }
        if (replaceText == null) {
            replaceText = "";
        }

        boolean caseSensitive = false;
        boolean wholeWord = false;
        boolean doTotalWordMatch = false;
        String searchString = null;
        String lowerCaseSearchString = null;
        String wordsToFind = null;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < searchItems.size(); ++i) {
            caseSensitive = searchItems.get(i).getSearchOptions().contains(SearchOption.CASE_SENSITIVE);
            wholeWord = searchItems.get(i).getSearchOptions().contains(SearchOption.WHOLE_WORD) ? true : false;
            doTotalWordMatch = searchItems.get(i).getSearchOptions().contains(SearchOption.WHOLE_WORD) ? true : false;
            if (!searchItems.get(i).getSearchScopes().contains(scope)) {
                continue;
            }
            switch (searchItems.get(i).getSearchMode()) {
                case REGEX:
                    searchString = searchItems.get(i).getSearchText();
                    int regexProcessedTill = 0;
                    int searchBeginIndex = 0;
                    int currentIndex = 0;
                    int flags = caseSensitive ? 0 : Pattern.CASE_INSENSITIVE;
                    Pattern p = Pattern.compile(searchString, flags);
                    Matcher m = p.matcher(searchIn);
                    while (m.find(searchBeginIndex)) {
                        wordsToFind = m.group();
                        currentIndex = m.start();
                        if (wordsToFind.equals("")) // ignore match, goto next match
                        {
                            sb.append(searchIn.substring(regexProcessedTill, currentIndex));
                            regexProcessedTill = currentIndex + wordsToFind.length();
                        } else {
                            int j = 0;
                            int groupCount = 0;
                            if ((doTotalWordMatch) && (m.groupCount() > 1)) {
                                j = 1;
                                groupCount = m.groupCount();
                            }
                            for (; j <= groupCount; ++j) {
                                wordsToFind = m.group(j);
                                currentIndex = m.start(j);
                                sb.append(searchIn.substring(regexProcessedTill, currentIndex));
                                regexProcessedTill = currentIndex + wordsToFind.length();
                                if (wholeWord) {
                                    boolean isWholeWord = false;
                                    if (currentIndex == 0) {
                                        isWholeWord = true;
                                    } else if (WordUtils.isValidWholeWordDelimiter(
                                            searchIn.charAt(currentIndex - 1))) {
                                        isWholeWord = true;
                                    }
                                    if (isWholeWord) {
                                        if (regexProcessedTill >= searchIn.length()) {
                                            isWholeWord = true;
                                        } else if (WordUtils.isValidWholeWordDelimiter(
                                                searchIn.charAt(regexProcessedTill))) {
                                            isWholeWord = true;
                                        } else {
                                            isWholeWord = false;
                                        }
                                    }
                                    if (isWholeWord) {
                                        sb.append(replaceText);
                                    } else {
                                        sb.append(searchIn.substring(currentIndex, regexProcessedTill));
                                    }
                                } else {
                                    sb.append(replaceText);
                                }
                            }
                            wordsToFind = m.group();
                            currentIndex = m.start();
                            if (regexProcessedTill < wordsToFind.length()) {
                                sb.append(searchIn.substring(regexProcessedTill, wordsToFind.length() - regexProcessedTill));
                                regexProcessedTill = currentIndex + wordsToFind.length();
                            }
                        }
                        wordsToFind = m.group();
                        currentIndex = m.start();
                        if (wordsToFind.equals("")) {
                            searchBeginIndex = currentIndex + 1;
                        } else {
                            searchBeginIndex = currentIndex + wordsToFind.length();
                        }
                        if (searchBeginIndex >= searchIn.length()) {
                            break;
                        }
                    }
                    sb.append(searchIn.substring(regexProcessedTill));
                    searchIn = sb.toString();
                    sb.delete(0, sb.length());
                    break;
                default:
                    searchString = searchItems.get(i).getSearchText();
                    if (caseSensitive) {
                        wordsToFind = searchString;
                        lowerCaseSearchString = searchIn;
                    } else {
                        wordsToFind = searchString.toLowerCase();
                        lowerCaseSearchString = searchIn.toLowerCase();
                    }
                    int nextSearchAt = 0;
                    int lastIndexFound = 0;
                    // an empty search text has no occurrence to replace
                    lastIndexFound = wordsToFind.length() == 0 ? -1 : lowerCaseSearchString.indexOf(wordsToFind);
                    while (lastIndexFound != -1) {
                        sb.append(searchIn.substring(nextSearchAt, lastIndexFound));
                        nextSearchAt = lastIndexFound + wordsToFind.length();
                        if (wholeWord) {
                            boolean isWholeWord = false;
                            if (lastIndexFound == 0) {
                                isWholeWord = true;
                            } else if (WordUtils.isValidWholeWordDelimiter(
                                    searchIn.charAt(lastIndexFound - 1))) {
                                isWholeWord = true;
                            }
                            if (isWholeWord) {
                                if (nextSearchAt >= searchIn.length()) {
                                    isWholeWord = true;
                                } else if (WordUtils.isValidWholeWordDelimiter(
                                        searchIn.charAt(nextSearchAt))) {
                                    isWholeWord = true;
                                } else {
                                    isWholeWord = false;
                                }
                            }
                            if (isWholeWord) {
                                sb.append(replaceText);
                            } else {
                                sb.append(searchIn.substring(lastIndexFound, nextSearchAt));
                            }
                        } else {
                            sb.append(replaceText);
                        }
                        lastIndexFound = lowerCaseSearchString.indexOf(wordsToFind, nextSearchAt);
                    }
                    sb.append(searchIn.substring(nextSearchAt));
                    searchIn = sb.toString();
                    sb.delete(0, sb.length());
                    break;
            }
        }
        return searchIn;
    }

    void writeWithDpi(String fileName, PageRangeSettings settings,
            String userPassword, int permissions, int encryption,
            float rotation, String pdfVersion, int res) throws IOException,
            PDFException, InsufficientPermissionsException {
        if (res < 10 || res > 4800) {
            throw new PDFException(ExceptionMessages.getString(
                    SearchElement.decodeString("")));
        }
        this.dpi = res;

        exportPagesWithDimensions(fileName, settings, userPassword, permissions, encryption, rotation, pdfVersion);
        this.dpi = 72;
    }

    @Override
    protected void writeObjects() throws IOException, PDFException {
        super.writeObjects();
        if (extraObjects != null) {
            for (int i = 0; i < extraObjects.size(); ++i) {
                PDFStream xrt = (PDFStream) extraObjects.get(i);
                updateIndirectRefs(this, xrt, true);

                int numDiff = xrt.getObjectNumber();
                if (offset[numDiff] == 0) {
                    offset[numDiff] = bytesWritten;
                    bytesWritten += writer.writeIndirectObject(xrt);
                }
            }
        }
        if (maskedImages != null && !maskedImages.isEmpty()) {
            boolean tmpFileCreated = false;
            File f = null;
            String fileName = null;
            try {
                f = File.createTempFile(PDFPatternGraphicsState.decodeString(""), SearchElement.decodeString(""));
                f.delete();
                tmpFileCreated = true;
            } catch (Exception ex) {
                //do nothing
            }
            BufferedImage image = null;
            PDFImage srcImg = null;
            BufferedImage tmpImg = null;
            PDFImageHolder ih = null;
            List simList = null;
            FilledRegion tmpFilledRegion = null;
            Iterator iter = maskedImages.keySet().iterator();
            while (iter.hasNext()) {
                PDFIndirectReference orig = (PDFIndirectReference) iter.next();
                Hashtable ht = (Hashtable) unknownObjMaps.get(this);
                ht.remove(new PDFInteger(orig.objNumber));
                ih = maskedImages.get(orig);
                image = ih.getImageElement().getImage();
                tmpImg = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
                simList = ih.getEntries();
                Graphics2D g2d = tmpImg.createGraphics();
                g2d.drawImage(image, null, null);

                for (int i = 0; i
                        < simList.size(); ++i) {
                    tmpFilledRegion = (FilledRegion) simList.get(i);
                    PDFBrush pdfBrush = tmpFilledRegion.getFillSettings().getBrush();
                    PDFPen pdfPen = tmpFilledRegion.getFillSettings().getPen();
                    boolean brsh = pdfBrush != null;
                    boolean pen = pdfPen != null;
                    if (brsh) { // fill element
                        g2d.setColor(pdfBrush.fillColor);
                        g2d.fill(tmpFilledRegion.getBounds2());
                    } else { //create hole
                        Composite cc = g2d.getComposite();
                        if (tmpFileCreated) {
                            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC));
                            g2d.setColor(new Color(1.0f, 1.0f, 1.0f, 0.0f));
                        } else {
                            g2d.setColor(Color.WHITE);
                        }
                        g2d.fill(tmpFilledRegion.getBounds2());
                        g2d.setComposite(cc);

                    }
                    if (pen) {
                        g2d.setColor(pdfPen.strokeColor);
                        g2d.draw(tmpFilledRegion.getBounds2());
                    }

                }
                g2d.dispose();
                try {
                    String prefsFileName = PDFPatternGraphicsState.decodeString("");
                    String extn = "";
                    f = File.createTempFile(prefsFileName, extn);
                    fileName = f.getAbsolutePath();
                    ImageIO.write(tmpImg, "png", f);
                } catch (Exception fex) {
                    fileName = null;
                    f = null;
                }

                if (fileName != null) {
                    srcImg = PDFImage.create(fileName);
                } else {
                    srcImg = PDFImage.create(tmpImg);
                }

                srcImg.streamDict.getMap().put(new PDFName(""), new PDFInteger((int) srcImg.width));
                srcImg.streamDict.getMap().put(new PDFName(""), new PDFInteger((int) srcImg.height));
                srcImg.streamDict.getMap().put(new PDFName(""), new PDFInteger(srcImg.bitsPerComp));
                if (srcImg.bitsPerComp == 1) {
                    srcImg.streamDict.getMap().put(new PDFName(""), new PDFName(""));
                } else {
                    srcImg.streamDict.getMap().put(new PDFName(""), srcImg.colorSpace);
                    if (srcImg.colorSpace instanceof PDFArray) {
                        PDFArray csArray = (PDFArray) srcImg.colorSpace;
                        if (csArray.getList().get(3) instanceof PDFStream) {
                            PDFStream csarrStrm = (PDFStream) csArray.getList().get(3);
                            csarrStrm.objNumber = objectRun++;
                            csArray.getList().set(3, new PDFIndirectReference(csarrStrm.objNumber, 0));
                            markObjectOffset(csarrStrm.objNumber);
                            bytesWritten += writer.writeIndirectObject(csarrStrm);
                        }
                    }

                }
                if (srcImg.smask != null) {
                    srcImg.smask.objNumber = objectRun++;
                    srcImg.streamDict.getMap().put(new PDFName(SearchElement.decodeString("")), new PDFIndirectReference(srcImg.smask.objNumber, 0));
                    markObjectOffset(srcImg.smask.objNumber);
                    bytesWritten += writer.writeIndirectObject(srcImg.smask);
                }
                if (srcImg.mask != null) {
                    srcImg.mask.objNumber = objectRun++;
                    srcImg.streamDict.getMap().put(new PDFName(PDFPatternGraphicsState.decodeString("")), new PDFIndirectReference(srcImg.mask.objNumber, 0));
                    markObjectOffset(srcImg.mask.objNumber);
                    bytesWritten += writer.writeIndirectObject(srcImg.mask);
                }
                srcImg.streamBuffer.position(0);

                int newObjectNo = getNewObjNo(this, orig.objNumber);
                srcImg.setObjectNumber(newObjectNo);
                markObjectOffset(srcImg.objNumber);
                bytesWritten += writer.writeIndirectObject(srcImg);
                if (f != null) {
                    try {
                        f.delete();
                    } catch (Exception ex) {
                        try {
                            f.deleteOnExit();
                        } catch (Exception ex1) {
                        }
                    }
                    f = null;
                }
            }
        }
        if (fieldMap != null) {
            writeFields();
        }
        if (formFields != null) {
            writeFormFields();
        }

        if (contentStream != null) {
            contentStream.objNumber = getNewObjNo(this, contentStream.objNumber);
            bytesWritten += writer.writeIndirectObject(contentStream);
        }

        if (extraStream != null) {
            extraStream.objNumber = getNewObjNo(this, extraStream.objNumber);
            bytesWritten += writer.writeIndirectObject(extraStream);
        }

        if (fileAttachList != null) {
            writeDocAttachment();
        } else if (attachmentsDisabled) {
            writeDocAttachment();
        }
    }

    void setDocumentProperties(String title, String author, String subject,
            String keywords, String creator, int viewerPreference,
            Date creationDate, String pageLayout, PDFRect boundingBox)
            throws PDFException, IOException, InsufficientPermissionsException {
        addSignatureField(title, author, subject, keywords, creator,
                viewerPreference, creationDate, pageLayout, boundingBox, null, null);
    }

    BufferedImage renderPageRegion(int pageNum, Rectangle bounds) throws IOException, PDFException, InsufficientPermissionsException {
        try {
            checkPermission(Operation.COPY_CONTENTS);
        } catch (DocumentStudioException dse) {
            throw new InsufficientPermissionsException(ExceptionMessages.getString(SearchElement.decodeString("")) + ExceptionMessages.getString(Operation.COPY_CONTENTS.toString()), dse);
        }
        if (pageNum < 0 || pageNum > getPageCount()) {
            throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
        }
        if (bounds.getWidth() <= 0 || bounds.getHeight() <= 0) {
            throw new PDFException(ExceptionMessages.getString(SearchElement.decodeString("")));
        }
        BufferedImage bi = new BufferedImage((int) bounds.getWidth(), (int) bounds.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bi.createGraphics();
        g.fillRect(0, 0, bi.getWidth(), bi.getHeight());
        drawScaled(pageNum, g, bounds.getX(), bounds.getY(), bi.getWidth(), bi.getHeight());
        g.dispose();
        return bi;
    }

    void writeWithScale(String fileName, PageRangeSettings settings,
            String userPassword, float rotation, String pdfVersion,
            int res, double scalingFactor) throws PDFException,
            IOException, InsufficientPermissionsException {
        if (scalingFactor <= 0.0) {
            throw new PDFException(ExceptionMessages.getString(
                    PDFPatternGraphicsState.decodeString("")));
        }
        scaleFactor = scalingFactor;
        if (res < 10 || res > 4800) {
            throw new PDFException(ExceptionMessages.getString(
                    SearchElement.decodeString("")));
        }

        this.dpi = res;

        exportTextPages(fileName, settings, userPassword, rotation, pdfVersion);
        this.dpi = 72;
        scaleFactor = 1;
    }

    synchronized void removeFormFields(int flatMode, boolean hide) throws IOException, PDFException, InsufficientPermissionsException {
        PDFPage tPage = null;
        List pageElements = null;
        PDFFormField tmpFF = null;
        int pages = getPageCount();
        boolean containsWidget = false;
        for (int p = 1; p <= pages; ++p) {
            tPage = getPageAt(p);
            pageElements = tPage.getFormFields();
            if (pageElements != null && !pageElements.isEmpty()) {
                containsWidget = false;
                int size = pageElements.size();
                for (int j = 0; j < size; ++j) {
                    tmpFF = (PDFFormField) pageElements.get(j);

                    containsWidget = (tmpFF.fieldFlags == 4 || tmpFF.fieldFlags == 3) ? true : false;

                    if (containsWidget && tmpFF.kids != null) {
                        for (int i = 0; i < tmpFF.kids.size(); ++i) {
                            PDFFormField ffChild = (PDFFormField) tmpFF.kids.get(i);
                            boolean done = buildFieldAppearance(tPage, ffChild, true, hide);
                            if (done) {
                                removeField(tPage, ffChild);
                                --i;
                            }
                        }
                    } else {
                        buildFieldAppearance(tPage, tmpFF, containsWidget, hide);
                        removeField(tPage, tmpFF);
                    }
                }
            }
        }
        pruneFormFields();
    }

    /**
     * Returns the annotations on the given page.
     */
    public synchronized List getAllAnnotationsOnPage(int pageNo) throws PDFException, IOException {
        PDFPage page = getPageAt(pageNo);
        return page.getAnnotList();
    }

    List extractPageText(int pageNo, TXTWriterFormatterSettings settings)
            throws PDFException, IOException, InsufficientPermissionsException {
        try {
            checkPermission(Operation.COPY_CONTENTS);
        } catch (DocumentStudioException dse) {
            throw new InsufficientPermissionsException(ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")) + ExceptionMessages.getString(Operation.COPY_CONTENTS.toString()), dse);
        }
        if (pageNo < 1 || pageNo > getPageCount()) {
            throw new PDFException(ExceptionMessages.getString(SearchElement.decodeString("")));
        }

        PDFPage page = getPageAt(pageNo);
        if (page.status == 1) {
            return new ArrayList<>();
        }
        if (settings == null) {
            settings = new TXTWriterFormatterSettings();
        }
        PlainTextPageWriter ptpw = new PlainTextPageWriter(pageNo, (PDF) this,
                getStateHolder(), (PDF) this);
        ptpw.startProcessing();
        return ptpw.getLines(settings);
    }

    @Override
    protected synchronized void setObjects() throws IOException, PDFException,
            InsufficientPermissionsException {
        super.setObjects();
        resetAfterWrite();
        if (digitalSignature != null) {
            digitalSignature.signatureDictionary.set(this);
        }
    }
    
    private void addSearchElements(String matchString,
            PDFAnnotationPropertyName containingProperty, PDFAnnot owner,
            int startPageNum, List<BookmarkEntry> entries, List<List<PDFSearchElement>> res, List<SearchItem> searchItems) {
        for (int i = 0; i < entries.size(); ++i) {
            BookmarkEntry objectEntry = entries.get(i);
            PDFSearchElementAnnotation se = new PDFSearchElementAnnotation();
            se.foundInElementType = SearchScope.ANNOTATIONS;
            se.setAnnotation(owner);
            se.setAnnotationPropertyName(containingProperty);
            se.setAnnotationPropertyValue(matchString);
            se.boundingRects = new ArrayList<>();
            se.matchString = objectEntry.name;
            se.indexOfMatchStringInLine = objectEntry.offset;
            se.lineContainingMatchString = matchString;
            se.startPageNumOfMatchString = startPageNum;
            List<PDFSearchElement> theList = res.get(objectEntry.generation);
            theList.add(se);
        }
    }

    void processFormFields(List annotations, int scanMode) throws PDFException, IOException,
            InsufficientPermissionsException {
        addAnnotationsToPage(annotations, scanMode, false);
    }

    protected synchronized void disposeRenderResources() throws IOException {
        if (this.renderResources != null) {
            this.renderResources.dispose();
        }
    }

    protected void drawCell(double startX, double startY, TableCell2 tc, double rowHeight, PDFPage page) throws IOException, PDFException, InsufficientPermissionsException {
        final double width = tc.width;
        final double height = rowHeight;
        if (height == 0) {
            return;
        }
        if (tc.pen != null && tc.pen.width != 0.0 || tc.backgroundColor != null) {
            startX = CoreUtils.convertFromPoints(page.measurementUnit, startX);
            startY = CoreUtils.convertFromPoints(page.measurementUnit, startY);
            final double tmpWidth = CoreUtils.convertFromPoints(
                    page.measurementUnit, width);
            final double tmpHeight = CoreUtils.convertFromPoints(
                    page.measurementUnit, rowHeight);
            final double leftMargin = page.pageLeftMargin;
            final double topMargin = page.pageTopMargin;
            final double rightMargin = page.pageRightMargin;
            final double bottomMargin = page.pageBottomMargin;
            final double headerMargin = page.pageHeaderHeight;
            final double footerMargin = page.pageFooterHeight;
            page.pageLeftMargin = 0.0;
            page.pageTopMargin = 0.0;
            page.pageRightMargin = 0.0;
            page.pageBottomMargin = 0.0;
            page.pageHeaderHeight = 0.0;
            page.pageFooterHeight = 0.0;
            final PDFPen defratePen = page.getPen();
            boolean stroke = true;
            boolean fill = false;
            Color tmpColor = null;
            if (tc.pen != null) {
                if (tc.pen.width == 0.0) {
                    stroke = false;
                }
                page.setPen(tc.pen);
            }
            if (tc.backgroundColor != null) {
                if (page.brush != null && page.brush.fillColor != null) {
                    tmpColor = page.brush.fillColor;
                }
                fill = true;
                page.setFillColor(tc.backgroundColor);
            }
            page.drawRectangle(startX, startY, tmpWidth, tmpHeight, fill, stroke);
            //resetting variables
            page.pageLeftMargin = leftMargin;
            page.pageTopMargin = topMargin;
            page.pageRightMargin = rightMargin;
            page.pageBottomMargin = bottomMargin;
            page.pageHeaderHeight = headerMargin;
            page.pageFooterHeight = footerMargin;
            if (defratePen != null) {
                page.setPen(defratePen);
            }
            if (tmpColor != null) {
                page.setFillColor(tmpColor);
            }
        }
    }

    void saveAs(String fileName) throws IOException,
            PDFException, InsufficientPermissionsException {
        if (mode != 2) {
            throw new PDFException(ExceptionMessages.getString(
                    PDFPatternGraphicsState.decodeString("")));
        }
        addTextToPages(new PageRangeSettings(), fileName);
    }

    synchronized void setPageProperty(String property, int index) throws IOException, PDFException, InsufficientPermissionsException {
        getPageAt(index).writeLine(property);

    }
    List auxiliaryItems;
    int auxiliaryCount;
    static final int STATE_NONE = 0;
    static final int STATE_EDIT = 2;
	Color color = Color.BLACK;
	private static final PDFName fieldTypeKey = new PDFName("FT");

	private List<BookmarkEntry> collectMatches(String text, List<SearchItem> searchItems, SearchScope scope) {
		String searchText;
		List resultMatches = new ArrayList();
		if (text.trim().equals("")) {
			return resultMatches;
		}

		for (int i = 0; i < searchItems.size(); i++) {
			BookmarkEntry match = null;
			if (((SearchItem) searchItems.get(i)).getSearchScopes().contains(scope)) {
				int ind = 0;
				boolean caseSensitive = ((SearchItem) searchItems.get(i)).getSearchOptions().contains(SearchOption.CASE_SENSITIVE);
				boolean wholeWord = ((SearchItem) searchItems.get(i)).getSearchOptions().contains(SearchOption.WHOLE_WORD);
				boolean includeOnlyCaptureGroups = ((SearchItem) searchItems.get(i)).getSearchOptions().contains(SearchOption.INCLUDE_ONLY_CAPTURE_GROUPS_FOR_REGEX);
				switch (((SearchItem) searchItems.get(i)).getSearchMode()) {
				case REGEX:
					int index;
					int end = 0;
					// CASE_INSENSITIVE: 2 : 0
					int compileOpts = caseSensitive ? 0 : Pattern.CASE_INSENSITIVE;
					Pattern pattern = Pattern.compile(((SearchItem) searchItems.get(i)).getSearchText(), compileOpts);
					Matcher matcher = pattern.matcher(text);
					while (matcher.find(ind)) {
						searchText = matcher.group();
						ind = matcher.start();
						if (searchText.equals("")) {
							end = ind + searchText.length();
							searchText = matcher.group();
							ind = matcher.start();
							if (searchText.equals("")) {
								ind++;
							}
							else {
								ind += searchText.length();
							}
						}
						else {
							int start = 0;
							int largestGroupIndex = matcher.groupCount();
							if (includeOnlyCaptureGroups && matcher.groupCount() > 1) {
								start = 1;
							}
							else {
								largestGroupIndex = 0;
							}

							for (int j = start; j <= largestGroupIndex; j++) {
								searchText = matcher.group(j);
								ind = matcher.start(j);
								// a group that took no part in the match, or matched nothing, has nothing to show
								if (searchText == null || searchText.equals(""))
									continue;
								end = ind + searchText.length();
								if (wholeWord) {
									boolean isWholeWord = false;

									if (ind == 0 || WordUtils.isValidWholeWordDelimiter(text.charAt(ind - 1))) {
										if (end >= text.length()) {
											isWholeWord = true;
										}
										else if (WordUtils.isValidWholeWordDelimiter(text.charAt(ind + searchText.length()))) {
											isWholeWord = true;
										}
										else {
											isWholeWord = false;
										}
									}

									if (isWholeWord == true) {
										match = new BookmarkEntry();
										match.name = searchText;
										match.offset = ind;
										match.generation = i;
										resultMatches.add(match);
									}
								}
								else {
									match = new BookmarkEntry();
									match.name = searchText;
									match.offset = ind;
									match.generation = i;
									resultMatches.add(match);
								}
							}

							searchText = matcher.group();
							ind = matcher.start();
							if (searchText.equals("")) {
								ind++;
							}
							else {
								ind += searchText.length();
							}
						}
						if (ind >= text.length()) {
							break;
						}
					}
					break;
				default:
					end = 0;
					index = 0;
					searchText = ((SearchItem) searchItems.get(i)).getSearchText();
					String findText = searchText;
					String sourceText = text;
					if (caseSensitive == false) {
						sourceText = text.toLowerCase();
						findText = findText.toLowerCase();
					}
					// an empty search text has no occurrence to find
					end = findText.length() == 0 ? -1 : sourceText.indexOf(findText);
					while (end != -1) {
						index = end;
						end += findText.length();
						if (wholeWord) {
							boolean isWholeWord = false;

							if (index == 0 || WordUtils.isValidWholeWordDelimiter(text.charAt(index - 1))) {
								if (end >= text.length()) {
									isWholeWord = true;
								}
								else if (WordUtils.isValidWholeWordDelimiter(text.charAt(end))) {
									isWholeWord = true;
								}
								else {
									isWholeWord = false;
								}
							}
							if (isWholeWord == true) {
								match = new BookmarkEntry();
								match.name = searchText;
								match.offset = index;
								match.generation = i;
								resultMatches.add(match);
							}
						}
						else {
							match = new BookmarkEntry();
							match.name = searchText;
							match.offset = index;
							match.generation = i;
							resultMatches.add(match);
						}
						end = sourceText.indexOf(findText, end);
					}
					break;
				}
			}
		}
		return resultMatches;
	}

	private void processBookmarkActions(PDFBookmark currentItem, List actions, List<SearchItem> searchItems, List<List<PDFSearchElement>> bookmarkActionSearchResults) {
		PDFAction action;
		List matches = null;
		SearchScope scope = SearchScope.BOOKMARK_ACTIONS;
		action = null;
		for (int i = 0; i < actions.size(); i++) {
			action = (PDFAction) actions.get(i);
			switch (action.getActionType()) {
			case REMOTE_GOTO:
				String resolvedName;
				PDFRemoteGotoAction remoteAction = (PDFRemoteGotoAction) action;
				resolvedName = remoteAction.getPdfFilePath();
				matches = collectMatches(resolvedName, searchItems, scope);
				addBookmarkActionElements(resolvedName, PDFActionType.REMOTE_GOTO, currentItem, remoteAction, matches, bookmarkActionSearchResults, searchItems);
				break;
			case URI:
				PDFURIAction uriAction = (PDFURIAction) action;
				resolvedName = uriAction.getUri();
				matches = collectMatches(resolvedName, searchItems, scope);
				addBookmarkActionElements(resolvedName, PDFActionType.REMOTE_GOTO, currentItem, uriAction, matches, bookmarkActionSearchResults, searchItems);
				break;
			case LAUNCH:
				PDFLaunchAction launchAction = (PDFLaunchAction) action;
				String applicationOrFileToLaunch = launchAction.getApplicationOrFileToLaunch();
				matches = collectMatches(applicationOrFileToLaunch, searchItems, scope);
				addBookmarkActionElements(applicationOrFileToLaunch, PDFActionType.REMOTE_GOTO, currentItem, launchAction, matches, bookmarkActionSearchResults, searchItems);
				break;
			default:
				break;
			}
		}
	}

	private void resetAfterWrite() throws PDFException, IOException, InsufficientPermissionsException {
		if (pageItems == null) {
			return;
		}
		Iterator iterator = pageItems.keySet().iterator();
		if (Framework.logger.isInfoEnabled()) {
			Framework.logger.info(SearchElement.decodeString("") + fileName);
		}
		while (iterator.hasNext()) {
			Object pageItemsKeyObj = iterator.next();
			int pageNumber = ((Integer) pageItemsKeyObj).intValue();
			ArrayList list = (ArrayList) pageItems.get(pageItemsKeyObj);
			PageProcessor processor = new PageProcessor(pageNumber, list, (PDF) this, getStateHolder(), this);
			processor.startProcessing();
			collectImageRedactions(pageNumber, list);
		}
		if (Framework.logger.isInfoEnabled()) {
			Framework.logger.info(PDFPatternGraphicsState.decodeString("") + fileName);
		}
	}

	private synchronized PDFFormField readFormField(PDFDict annNode) throws IOException, PDFException {
		PDFFormField ff = null;
		PDFName name = (PDFName) annNode.getValue(fieldTypeKey);
		if (name != null) {
			currentName = name.getString();
		}
		PDFNumber fieldFlagsNum = (PDFNumber) annNode.getValue(new PDFName(""));
		if (fieldFlagsNum != null) {
			this.fieldFlags = fieldFlagsNum.getInt();
		}
		if (currentName != null) {
			if (currentName.equalsIgnoreCase("")) {
				ff = new PDFFormField(2);
			}
			else if (currentName.equalsIgnoreCase("Btn")) {
				ff = new PDFFormField(1);
			}
			else if (currentName.equalsIgnoreCase("")) {
				ff = new PDFFormField(5);
			}
		}
		else {
			ff = new PDFFormField();
		}
		ff.dict = annNode;
		return ff;
	}

	void renderPageRange(PageRangeSettings pageRangeSettings, PDFRect redactionBounds, boolean drawOverlay, boolean selectElements, PDFPen pen, PDFBrush brush) throws PDFException,
			IOException, InsufficientPermissionsException {

		addRedaction(pageRangeSettings, redactionBounds, drawOverlay);
		drawShapeOnPages(redactionBounds, selectElements, pen, brush, pageRangeSettings);
	}

	void initBookmarkTree() throws PDFException, InsufficientPermissionsException, IOException {
		try {
			checkPermission(Operation.MODIFY_CONTENTS);
		} catch (DocumentStudioException e) {
			throw new InsufficientPermissionsException(ExceptionMessages.getString(SearchElement.decodeString("")) + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
		}
		attachmentsDisabled = true;
		if ((fileAttachList != null) && !fileAttachList.isEmpty()) {
			fileAttachList.clear();
		}
	}
	
	synchronized Color getColor() {
		return color;
	}

	void exportWithResolution(String fileName, PageRangeSettings pageRangeSettings, String defaultImageFileExtension, String slicingEngineFilePath, int resolution)
			throws IOException, PDFException, InsufficientPermissionsException {
		if (resolution < 10 || resolution > 4800) {
			throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
		}
		else {
			dpi = resolution;
			writePageImages(fileName, pageRangeSettings, defaultImageFileExtension, slicingEngineFilePath);
			dpi = 72;
			return;
		}
	}

	public synchronized List getAllFormFieldsOnPage(int pageNo, int type) throws IOException, PDFException {
		List fieldList = new ArrayList();
		PDFPage page = getPageAt(pageNo);
		List list = page.getFormFieldsOfType(type);
		if (list != null) {
			fieldList = list;
		}
		return fieldList;
	}

	synchronized void setColor(Color c) {
		color = c;
	}

	synchronized void processPageFields(int pageNumber, String frmName) throws IOException, PDFException, InsufficientPermissionsException {
		PDFPage value = getPageAt(pageNumber);
		List list = value.getFormFieldsByName(frmName);
		PDFFormField tempField = null;
		if (list != null && !list.isEmpty()) {
			int count = list.size();
			int i = 0;
			while (i < count) {
				tempField = (PDFFormField) list.get(i);
				if ((tempField.fieldType == 4 || tempField.fieldType == 3) && tempField.kids != null) {
					for (int j = 0; j < tempField.kids.size(); j++) {
						PDFFormField field = (PDFFormField) tempField.kids.get(j);
						// a removed kid shifts the remaining ones down
						if (removeField(value, field)) {
							j--;
						}
					}
				}
				else {
					removeField(value, tempField);
				}
				i++;
			}
		}
		pruneFormFields();
	}
	
	private static List flattenElements(List ents) {
		List flat = new ArrayList();
		PDFPageElement elem = null;
		for (int index = ents.size(), i = 0; i < index; i++) {
			elem = (PDFPageElement) ents.get(i);
			switch (elem.getElementType()) {
			case 2:
				flat.add(elem);
				break;
			case 16:
				collectImages((PDFPageCompositeElement) elem, (ArrayList) flat);
				break;
			default:
				break;
			}
		}
		return flat;
	}

	BufferedImage renderPageImage(int pageNumber, int width, int height, int imageType, int resolution) throws PDFException, IOException, InsufficientPermissionsException {
		try {
			checkPermission(Operation.COPY_CONTENTS);
		} catch (DocumentStudioException e) {
			throw new InsufficientPermissionsException(ExceptionMessages.getString(SearchElement.decodeString("")) + ExceptionMessages.getString(Operation.COPY_CONTENTS.toString()), e);
		}

		if (pageNumber < 0 || pageNumber > getPageCount()) {
			throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
		}

		width = (int) (width * (resolution / 72.0));
		height = (int) (height * (resolution / 72.0));

		BufferedImage _buf = new BufferedImage(width, height, imageType);
		Graphics2D g = _buf.createGraphics();
		g.fillRect(0, 0, width, height);
		paintPage(pageNumber, g, new Point2D.Double(0d, 0d), 1d, 1d, resolution);
		g.dispose();
		return _buf;
	}

	void processDocument(String fileName, String id, String password, final String userPermissions, String ownerPassword, int encryptionLevel) throws PDFException, IOException,
			InsufficientPermissionsException {
		setDocumentProperties(fileName, id, password, userPermissions, ownerPassword, encryptionLevel, null, null, null);
	}

	List saveDocument() throws IOException, PDFException {
		if (mode == 1) {
			throw new PDFException(ExceptionMessages.getString(SearchElement.decodeString("")));
		}
		replaceFontOnPages(null, null, false, false, false, false, true);
		return pendingFields;
	}

	public synchronized List getAllFormFields() throws IOException, PDFException {
		List list = new ArrayList();
		PDFPage grids = null;
		int pageCount = getPageCount();
		for (int i = 1; i <= pageCount; i++) {
			grids = getPageAt(i);
			List array = grids.getFormFields();
			if (array != null) {
				if (!array.isEmpty()) {
					list.addAll(array);
				}
			}
		}
		return list;
	}

	void setHandler(SaveAsImageListener handler) {
		this.formSettings = handler;
	}

	protected void deleteSubNode(String name, Node xmlNode) {
		if (xmlNode.getNodeType() != Node.ELEMENT_NODE)
			return;
		if (!xmlNode.hasChildNodes())
			return;
		NodeList nl = xmlNode.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node currentNode = nl.item(i);
			if ((currentNode.getNodeType() == Node.ELEMENT_NODE) && currentNode.getNodeName().equals(name)) {
				xmlNode.removeChild(currentNode);
				// the child list is live, so the next node has moved to this index
				i--;
			}
		}
	}

	void writeText(PageRangeSettings pageRangeSettings, Writer writer, TXTWriterFormatterSettings txtFileFormatterSettings) throws PDFException, IOException,
			InsufficientPermissionsException {
		Vector pageList = getPages(pageRangeSettings);
		if (txtFileFormatterSettings == null) {
			txtFileFormatterSettings = new TXTWriterFormatterSettings();
		}
		int currPage = 0;
		for (Iterator it = pageList.iterator(); it.hasNext();) {
			currPage = (Integer) it.next();
			writePageText(currPage, writer, txtFileFormatterSettings);
		}
	}

	void applyFont(String pageRange, PDFFont pdfFont) throws PDFException, IOException {
		replaceFontOnPages(pdfFont, pageRange, false, false, true, false, false);
	}

	private PDFPageContent findPageForField(PDFFormField formField) throws PDFException, IOException {
		if (formField.level != 0)
			return null;
		PDFObject ref = new PDFIndirectReference(formField.dict.objNumber, formField.dict.genNumber);
		ref.originalObjNo = ref.objNumber;
		int pageCount = getPageCount();
		for (int i = 1; i <= pageCount; i++) {
			PDFPageContent field = getPageAt(i);
			if (field.rAnnotList != null)
				if (field.rAnnotList.contains(ref))
					return field;
		}

		return null;
	}

	@Override
	protected void finalizeDigitalSigning() throws IOException, PDFException {
		if (digitalSignature == null)
			return;
		writer.dataOpStream.flush();
		writer.dataOpStream.close();
		writer.dataOpStream = outputStream;
		outputStream = null;
		digitalSignature.secondLength = bytesWritten - digitalSignature.secondOffset;
		byte buffer[] = digitalSignature.buildByteRange();
		long diff = digitalSignature.secondOffset - digitalSignature.contentLength;
		long diffSecond = digitalSignature.signatureSize - digitalSignature.contentLength;
		if (tempFile != null) {
			RandomAccessFile raf = new RandomAccessFile(tempFile, PDFPatternGraphicsState.decodeString(""));
			raf.seek(diffSecond);
			raf.write(buffer, 0, buffer.length);
			raf.close();
			byte read[] = new byte[10240];
			BufferedInputStream input = new BufferedInputStream(new FileInputStream(tempFile));
			byte sig[] = digitalSignature.sign(input);
			input.close();
			input = new BufferedInputStream(new FileInputStream(tempFile));
			int out = 0;
			int r = 0;
			int second = 0;
			while (r != -1) {
				r = input.read(read);
				if (out + r <= digitalSignature.firstLength) {
					out += r;
					writer.dataOpStream.write(read, 0, r);
					continue;
				}
				second = (out + r) - (int) digitalSignature.firstLength;
				r = (int) digitalSignature.firstLength - out;
				out += r;
				writer.dataOpStream.write(read, 0, r);
				break;
			}
			writer.dataOpStream.write(60);
			writer.dataOpStream.write(sig, 0, sig.length);
			writer.dataOpStream.write(62);
			if (second > 0) {
				writer.dataOpStream.write(read, r, second);
				r = 0;
				while ((r = input.read(read)) != -1)
					writer.dataOpStream.write(read, 0, r);
			}
			input.close();
			tempFile.delete();
			tempFile = null;
		}
		else if (tempBuffer != null) {
			byte temp[] = tempBuffer.toByteArray();
			tempBuffer.reset();
			tempBuffer = null;
			System.arraycopy(buffer, 0, temp, (int) diffSecond, buffer.length);
			BufferedInputStream input = new BufferedInputStream(new ByteArrayInputStream(temp));
			byte signature[] = digitalSignature.sign(input);
			input.close();
			writer.dataOpStream.write(temp, 0, (int) digitalSignature.firstLength);
			writer.dataOpStream.write(60);
			writer.dataOpStream.write(signature, 0, signature.length);
			writer.dataOpStream.write(62);
			writer.dataOpStream.write(temp, (int) diff, (temp.length - (int) diff));
			temp = null;
		}
	}

	/**
	 * Adds a {@link PDFFileAttachment PDFFileAttachment} to this document.
	 * 
	 * @param fileAttachment the {@link PDFFileAttachment PDFFileAttachment} that needs to be added
	 * @throws InsufficientPermissionsException if the document does not permit modifying its contents
	 */
	public void addAttachment(PDFFileAttachment fileAttachment) throws PDFException,
			InsufficientPermissionsException, IOException {

		try {
			checkPermission(Operation.MODIFY_CONTENTS);
		} catch (DocumentStudioException e) {
			throw new InsufficientPermissionsException(ExceptionMessages.getString(SearchElement.decodeString("")) + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
		}

		if (fileAttachList == null)
			fileAttachList = new ArrayList();
		fileAttachList.add(fileAttachment);
	}

	private void processBookmark(PDFBookmark current, List<SearchItem> searchItems, List<List<PDFSearchElement>> bookmarkSearchResults) {
		String resolvedName = current.getTitle();
		if (resolvedName == null) {
			resolvedName = "";
		}
		List matches = null;
		SearchScope scope = SearchScope.BOOKMARKS;

		matches = collectMatches(resolvedName, searchItems, scope);
		addBookmarkSearchElements(resolvedName, current, matches, bookmarkSearchResults, searchItems);
		processBookmarkActions(current, current.getAllActions(), searchItems, bookmarkSearchResults);
	}
	
	protected String getValue(PDFFormField field) {
		switch (field.getType()) {
		case 2:
			return ((PDFFormTextField) field).getValue();
		case 4:
			PDFFormCheckBox checkBox = (PDFFormCheckBox) field;
			if (checkBox.getState() == 1) {
				return "";
			}
			return "";
		case 5:
			if (((PDFFormListBox) field).getSelectedItemValues() != null
					&& ((PDFFormListBox) field).getSelectedItemValues().size() >= 1) {
				ArrayList values = (ArrayList) ((PDFFormListBox) field)
						.getSelectedItemValues();
				return (String) values.get(0);
			}
			else {
				List list = ((PDFFormListBox) field).getDisplayValues();
				if (list != null && list.size() >= 1) {
					if (list.get(0) instanceof String) {
						return (String) list.get(0);
					}
				}
			}
			break;
		case 6:
			return field.getValue();
		case 8:
			PDFFormRadioButton radio = (PDFFormRadioButton) field;
			if (radio.getState() == 1) {
				return "";
			}
			break;
		default:
			break;
		}
		return null;
	}
    
    private void writePageImage(String imageFileType, PageRangeSettings pageSettings, String template,
			int widhtVal, int heightVal, float compressionQuality, String outputFolderName,
			String outputFileName, int currPageNo, int pageCount)
    					    throws PDFException, IOException, InsufficientPermissionsException{
		
		File outputFile = null;		
		String doubleQ = null;
		String fileName = null;		
		String outputFolderPath = null;		
		String path = null;		

		int width = widhtVal;
		int height = heightVal;
		float quality = compressionQuality;
		
		fileName = "";
		if ( template != null && PlaceholderExpander.containsPlaceholder(template) ){
			doubleQ = PlaceholderExpander.expandPlaceholders(template, (PDF) this, 
					currPageNo, bookmarkSettings);
			if ( doubleQ != null )	{
				
				if ( doubleQ.trim().equals("") )	{
				    if ( pageCount >= 1 ) {
				        fileName = outputFileName + currPageNo;
                    }
				} else {
					fileName = doubleQ;
				}
			} else {
			    if ( pageCount >= 1 ) {
                    fileName = outputFileName + currPageNo;
                }
			}
		} else {
			fileName = outputFileName + PDFPatternGraphicsState.decodeString("") + currPageNo;
		}		    

		if ( PlaceholderExpander.containsPlaceholder(outputFolderName) )	{
			path = PlaceholderExpander.expandPlaceholders(outputFolderName, (PDF) this, 
					currPageNo, bookmarkSettings);
			if ( path != null && !path.trim().equals("") )	{
				outputFolderPath = path;
			} else {
				outputFolderPath = outputFolderName;
			}
		} else {
			outputFolderPath = outputFolderName;
		}
		
		if (this.formSettings != null)	{

			StringBuffer fileNameSB = new StringBuffer(fileName);
			StringBuffer outputFolderPathSB = new StringBuffer(outputFolderPath);

			int[] imageWidth = new int[1];
			imageWidth[0] = widhtVal;	
			int[] imageHeight = new int[1];
			imageHeight[0] = heightVal;
			float[] imageQuality = new float[1];
			imageQuality[0] = compressionQuality;			

			if (this.formSettings instanceof EmptySaveImageListener) {
				((EmptySaveImageListener) this.formSettings)
						.onSaveAsImage((PDF) this, currPageNo, fileNameSB, outputFolderPathSB);			
				((EmptySaveImageListener) this.formSettings)
						.onSaveAsImage((PDF) this, currPageNo,
								imageWidth,
								imageHeight,
								imageQuality,
								fileNameSB, outputFolderPathSB);
			} else if (this.formSettings instanceof SaveAsImageListener) {
				this.formSettings.onSaveAsImage((PDF) this,
						currPageNo, fileNameSB, outputFolderPathSB);
			}

			if (fileNameSB != null && !fileNameSB.toString().trim().equals("")) {
				fileName = fileNameSB.toString();
			}
			
			if (outputFolderPathSB != null)	{
				outputFolderPath = outputFolderPathSB.toString();
			}
			
			if (imageWidth != null)	{
				width = imageWidth[0];
			}
			
			if (imageHeight != null)	{
				height = imageHeight[0];
			}		
			
			if (width > 0 && height > 0)	{
				// fine
			} else {
				throw new PDFException(ExceptionMessages.getString(
						SearchElement.decodeString("")));
			}
			
			if (imageQuality != null)	{
				quality = imageQuality[0];
				if ( quality > 0.0 && quality <= 1.0)	{
					// fine
				} else {
					throw new PDFException(ExceptionMessages.getString(
							PDFPatternGraphicsState.decodeString("")));
				}
			}
		}		
		
		if ( !outputFolderPath.trim().equals(""))	{
			outputFile = new File(outputFolderPath);
			if ( outputFile.isDirectory() )	{
				// ok
			} else {
				throw new PDFException(ExceptionMessages.getString(
						PDFPatternGraphicsState.decodeString("")));
			}
			if ( imageFileType.equalsIgnoreCase(
					SearchElement.decodeString(""))
					|| imageFileType.equalsIgnoreCase(
							PDFPatternGraphicsState.decodeString(""))) {
				outputFile = new File(outputFile, fileName + SearchElement.decodeString("") 
						+ PDFPatternGraphicsState.decodeString(""));
			} else { 
				outputFile = new File(outputFile, fileName + SearchElement.decodeString("") + imageFileType);
			}
		} else {

			if ( imageFileType.equalsIgnoreCase(
					SearchElement.decodeString(""))
					|| imageFileType.equalsIgnoreCase(
							PDFPatternGraphicsState.decodeString(""))) {
				outputFile = new File(fileName + SearchElement.decodeString("") 
						+ PDFPatternGraphicsState.decodeString(""));
			} else { 
				outputFile = new File(fileName + SearchElement.decodeString("") + imageFileType);
			}
		}
		
		BufferedImage img = null;
		if ( !imageFileType.equalsIgnoreCase("") &&
				!imageFileType.equalsIgnoreCase("") ){
			
			ImageOutputStream ios = ImageIO.createImageOutputStream(outputFile);
			ImageWriter imageWriter = null;
			ImageWriteParam param = null;
			int imageColorType = 5;
			Iterator iter = null;
			iter = ImageIO.getImageWritersByFormatName(imageFileType);
			
			if ( iter.hasNext() )	{
				imageWriter = (ImageWriter)iter.next(); //get the first
				param = imageWriter.getDefaultWriteParam();
				
				if ( param.canWriteCompressed())	{
					param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
					if ( this.overrideValue == null || this.overrideValue.equals(""))	{
						String compressionTypes[] = param.getCompressionTypes();
						String defaultCompressionType = compressionTypes[0];
						param.setCompressionType(defaultCompressionType); 
			        	imageColorType = getTypeCode(defaultCompressionType);
					} else {
						param.setCompressionType(overrideValue); 
			        	imageColorType = getTypeCode(overrideValue);
					}					
			        param.setCompressionQuality(quality);					
				} else {
		        	if ( imageFileType.equalsIgnoreCase(
		        			PDFPatternGraphicsState.decodeString("")))	{
		        		
		        		imageColorType = 13;
		        	}
				}
				img = ((PDF) this).renderPageWithType(currPageNo, width, height,
						imageColorType, this.dpi, this.scaleFactor);
				if (img != null)	{
					// fine
				} else {
					throw new PDFException(ExceptionMessages.getString(
							SearchElement.decodeString("")));
				}
				
	            imageWriter.setOutput(ios);			
				imageWriter.write(null, new IIOImage(img,
						null, null), param);
				imageWriter.dispose();
				ios.close();
			}
		} else {
			
			Iterator i = ImageIO.getImageWritersByFormatName(
					PDFPatternGraphicsState.decodeString(""));
			ImageWriter imageWriter2 = null;		
			ImageWriteParam imageWriteParam = null;
			
			try {
				imageWriter2 = (ImageWriter)i.next();
				ImageOutputStream ios = ImageIO.createImageOutputStream(outputFile);
				imageWriter2.setOutput(ios);
				
				int index = indexOfOption(overrideValue, imageFileType);

				imageWriteParam = getImageWriteParam(index, compressionQuality);
		        img = renderPageWithType(currPageNo, width, height,
						getLineHeight(index), this.dpi, this.scaleFactor);
				
				IIOMetadata md = this.buildImageMetadata(imageWriter2, img, imageWriteParam, this.dpi);
				IIOImage temp = new IIOImage(img, null, md);
				
				imageWriter2.write(null, temp, imageWriteParam);
				imageWriter2.dispose();
				ios.close();

			} catch (NoSuchElementException e) {
				throw new PDFException(ExceptionMessages.getString(
						SearchElement.decodeString("")));
			}
		}
	}
    
    void mergePageInto(int destIndex, int sourceIndex,
            double left, double bottom, PDFRect pdfRect)
            throws PDFException, IOException,
            InsufficientPermissionsException{

    	boolean includeContents = true;
    	boolean includeAnnotations = true;
    	boolean includeFields = true;
    	
        if (sourceIndex < 1 || 
        		sourceIndex > this.pageTree.getPageCount() || 
        		destIndex < 1 || 
        		destIndex > this.pageTree.getPageCount()) {
            return;
        }        

        PDFPage sourcePage = this.getPageAt(sourceIndex);
        PDFPage destPage = this.getPageAt(destIndex);
        destPage.setMeasurementUnit(MeasurementUnit.POINTS);

        if (sourcePage.rContentList == null) {
            return;
        }
        if (destPage.rContentList == null) {
            destPage.rContentList = new ArrayList<>();
        }

        try {
            this.checkPermission(Operation.MODIFY_CONTENTS);
        } catch (DocumentStudioException e) {
            throw new InsufficientPermissionsException(
            		ExceptionMessages.getString(PDFPatternGraphicsState.decodeString(""))
                    + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
        }
        
        left = Math.abs(left);
        bottom = Math.abs(bottom);

        double origSourcePageW = sourcePage.getWidthInPoints();
        double origSourcePageH = sourcePage.getHeightInPoints();
        double origDestPageW = destPage.getWidthInPoints();
        double origDestPageH = destPage.getHeightInPoints();

        destPage.setWidth(Math.max(left + origSourcePageW, origDestPageW), MeasurementUnit.POINTS);
        destPage.setHeight(Math.max(bottom + origSourcePageH, origDestPageH), MeasurementUnit.POINTS);

        ArrayList mergedPageContentList = new ArrayList<>();

        if (includeContents){        
	        String streamStr = null;

	        if (pdfRect != null){
	        	double x1 = pdfRect.x;
	        	double y1 = sourcePage.getHeightInPoints() - pdfRect.y - pdfRect.height;
	        	double width = pdfRect.width;
	        	double height = pdfRect.height;
	        	streamStr =  
	        			SearchElement.decodeString("") +
	        			String.valueOf(left) + PDFPatternGraphicsState.decodeString("") +
	        			String.valueOf(destPage.getHeightInPoints() - sourcePage.getHeightInPoints() - bottom) +
	        			SearchElement.decodeString("") +
	        			String.valueOf(x1) + PDFPatternGraphicsState.decodeString("") +
	        			String.valueOf(y1) + SearchElement.decodeString("") +
	        			String.valueOf(width) + PDFPatternGraphicsState.decodeString("") +
	        			String.valueOf(height) + SearchElement.decodeString("");
	        } else {
	        	streamStr = PDFPatternGraphicsState.decodeString("") + String.valueOf(left) + SearchElement.decodeString("") +
	                    String.valueOf(destPage.getHeightInPoints() - sourcePage.getHeightInPoints() - bottom)
	                    + PDFPatternGraphicsState.decodeString("");
	        }

	        ByteBuffer byteBuffer = ((ByteBuffer) ByteBuffer.wrap(streamStr.getBytes()).limit(streamStr.getBytes().length)).slice();
	                
	        PDFObject sourceObj;
	        for (int i = 0; i < sourcePage.rContentList.size(); i++) {
	            sourceObj = sourcePage.originDoc.reader.resolveReference((PDFObject)sourcePage.rContentList.get(i));
	            sourceObj = (PDFObject) sourceObj.clone();
	            
	            // update indirect refs from cloned PDFPage object to refs in destination page
	            updateIndirectRefs(sourcePage.originDoc, sourceObj);
	            
	            mergedPageContentList.add(sourceObj);
	        }        
	                
	        streamStr = SearchElement.decodeString("");
	        ByteBuffer endByteBuffer = ((ByteBuffer) ByteBuffer.wrap(streamStr.getBytes()).limit(streamStr.getBytes().length)).slice();
	
	        PDFStream start =  new PDFStream(
	                                new PDFDict(new HashMap<>()),
	                                byteBuffer);
	        mergedPageContentList.add(0, start);
	        
	        PDFStream end =  new PDFStream(
	                                new PDFDict(new HashMap<>()),
	                                endByteBuffer);
	        mergedPageContentList.add(end);
	
	        if (destPage.contentList == null) {
	        	destPage.contentList = new ArrayList<>();
	        }        
	        destPage.contentList.addAll(mergedPageContentList);
        }
        left -= destPage.pageLeftMargin;
        bottom -= destPage.pageTopMargin + destPage.pageHeaderHeight;

        if (includeAnnotations){
			ArrayList sourceAnnotationList = (ArrayList) sourcePage.getAnnotList();
	        for (int i = 0; i < sourceAnnotationList.size(); ++i) {
	            PDFAnnot annot = (PDFAnnot) sourceAnnotationList.get(i);
	            PDFAnnot clonedAnnot = (PDFAnnot)annot.clone();
	            PageAnnotations.shiftAnnot(clonedAnnot, left, bottom);            
	            destPage.addAnnotation(clonedAnnot);
	        }
        }
        
        if (includeFields){
	        ArrayList sourceFormFieldList = (ArrayList) sourcePage.getFormFields();
	        if (sourceFormFieldList == null){
	        } else {
		        for (int i = 0; i < sourceFormFieldList.size(); ++i) {
		        	PDFFormField formField = (PDFFormField)sourceFormFieldList.get(i);
		        	PDFFormField clonedField = (PDFFormField)formField.clone();

	                this.setOverrideFieldAppearanceStreams(true);
		        	clonedField.setName(clonedField.getName() + PDFPatternGraphicsState.decodeString("") + i);

		            PageAnnotations.shiftFormfield(clonedField, left, bottom);
		            clonedField.setParentAsNull();

		            if ((clonedField.getChildList() != null) && 
		            		(clonedField.getChildCount() > 0)) {
		            	ArrayList childList = (ArrayList) clonedField.getChildList();
			            if (childList != null)	{
				            for (int j = 0; j < childList.size(); ++j) {
				            	PDFFormField childField = (PDFFormField)childList.get(j);
					            PageAnnotations.shiftFormfield(childField, left, bottom);
					            this.resetFieldAppearances(childField);
					            childField.page = destPage;			            	
					        }
			            }	
		            } 
	            this.resetFieldAppearances(clonedField);
		            
		            destPage.addFormField(clonedField);
		        }
	        }
        }
        
        mergeResources2(sourcePage, destPage, mergedPageContentList);
        
    }
        
    void exportPagesAsImages(String imageFileType,
			PageRangeSettings pageSettings, String template, String widhtVal,
			String heightVal, float compressionQuality, String outputFolderName)
			 throws IOException, PDFException, NumberFormatException, 
			 						InsufficientPermissionsException {

		String outputFileName = null;
		int currentPageIndex = 0;

		Vector arrPages = null;
		imageFileType = this.validateImageFormat(imageFileType, pageSettings);

		arrPages = this.getPages(pageSettings);
		
		if ( widhtVal == null || heightVal == null || 
				widhtVal.equals("") || heightVal.equals("")){
			throw new PDFException(ExceptionMessages.getString(
					SearchElement.decodeString("")));
		}

		if (arrPages == null || arrPages.size() == 0) {
			return;
		}
		
		if (compressionQuality < 0 || compressionQuality > 1) {
			throw new PDFException(ExceptionMessages.getString(
					PDFPatternGraphicsState.decodeString("")));
		}
		
		for (int i = 0; i < arrPages.size(); i++) {
			
			currentPageIndex = ((Integer) arrPages.elementAt(i)).intValue();
			
			if ( PlaceholderExpander.containsPlaceholder(widhtVal) ){
				widhtVal = PlaceholderExpander.expandPlaceholders(widhtVal, this, 
						currentPageIndex, this.bookmarkSettings);				
				if (widhtVal != null && !widhtVal.equalsIgnoreCase("") )	{
					// ok
					try {
						if (Double.parseDouble(widhtVal)<=0) {
							throw new PDFException(ExceptionMessages.getString(
									PDFPatternGraphicsState.decodeString("")));							
						}
					}catch (Exception b)	{
						throw new PDFException(ExceptionMessages.getString(
								SearchElement.decodeString("")));
					}					
				} else{
				throw new PDFException(ExceptionMessages.getString(
						SearchElement.decodeString("")));
				}				
			} else {
				try {
					if (Double.parseDouble(widhtVal.trim())<=0) {
						throw new PDFException(ExceptionMessages.getString(
								PDFPatternGraphicsState.decodeString("")));
					}
				}catch (Exception b)	{
					throw new PDFException(ExceptionMessages.getString(
							SearchElement.decodeString("")));
				}
			}
			
			
			if ( PlaceholderExpander.containsPlaceholder(heightVal) ){
				heightVal = PlaceholderExpander.expandPlaceholders(heightVal, this, 
						currentPageIndex, this.bookmarkSettings);				
				if (heightVal != null && !heightVal.equalsIgnoreCase("") )	{	
					// OK
					try {
						if (Double.parseDouble(heightVal)<=0) {
							throw new PDFException(ExceptionMessages.getString(
									SearchElement.decodeString("")));
						}
					}catch (Exception b)	{
						throw new PDFException(ExceptionMessages.getString(
								PDFPatternGraphicsState.decodeString("")));
					}		
				} else{
					throw new PDFException(ExceptionMessages.getString(
							PDFPatternGraphicsState.decodeString("")));
				}				
			} else {
				try {
					if (Double.parseDouble(heightVal.trim())<=0) {
						throw new PDFException(ExceptionMessages.getString(
								SearchElement.decodeString("")));
					}
				} catch (Exception b)	{
					throw new PDFException(ExceptionMessages.getString(
							PDFPatternGraphicsState.decodeString("")));
				}
			}
			
			outputFileName = this.sanitizeFileName(template);

			if (outputFolderName == null)	{
				outputFolderName = "";
			}
			outputFolderName = outputFolderName.trim();

			this.writePageImage(
					imageFileType, 
					pageSettings, 
					template,
					(int)Double.parseDouble(widhtVal),
					(int)Double.parseDouble(heightVal), 
					compressionQuality,	
					outputFolderName, 
					outputFileName, 
					currentPageIndex, 
					arrPages.size());
		}
	}

	private static final PDFName parentKey = new PDFName("Parent"); // "Parent"

	private static final PDFName kidsKey = new PDFName("Kids"); // "Kids"

	/** @serial */
	int state;

	private void mergeResources2(PDFPage sourcePage, PDFPage targetPage, ArrayList streams)
	throws PDFException, IOException
	{
		if (sourcePage == targetPage)
		{
			return;
		}
		HashMap sourceRes = sourcePage.rResources;
		HashMap outResources = targetPage.rResources;
		if (outResources == null)
		{
			targetPage.rResources = new HashMap();
			outResources = targetPage.rResources;
		}
		if (sourceRes == null)
		{
			sourcePage.rResources = new HashMap();
			sourceRes = sourcePage.rResources;
		}

		ArrayList renames = new ArrayList(); // (old name, new name, pattern)
		PDFName key;
		Iterator i = sourceRes.keySet().iterator();
		while (i.hasNext())
		{
			key = (PDFName)i.next();

			if (key.getString().equalsIgnoreCase("ProcSet"))
				continue;

			PDFDict objDict = (PDFDict)sourcePage.originDoc.reader.resolveReference((PDFObject)sourceRes
					.get(key));

			if (outResources.containsKey(key))
			{
				PDFDict objDict2 = (PDFDict)targetPage.originDoc.reader
				.resolveReference((PDFObject)outResources.get(key));
				PDFName key1;
				Iterator itr1 = objDict.getMap().keySet().iterator();
				while (itr1.hasNext())
				{
					key1 = (PDFName)itr1.next();

					if (!objDict2.getMap().containsKey(key1))
					{
						objDict2.getMap().put(key1, objDict.getMap().get(key1));
						continue;
					}
					PDFObject sourceRef = objDict.getValue(key1);
					PDFObject outRef = objDict2.getValue(key1);

					// same resource name used for different objects: rename the source entry
					if ((sourceRef instanceof PDFIndirectReference)
							&& (outRef instanceof PDFIndirectReference)
							&& ((PDFIndirectReference)sourceRef).objNumber != ((PDFIndirectReference)outRef).objNumber)
					{
						if (key.getString().equalsIgnoreCase("Font"))
						{
							String oldName = key1.toString();
							String newName = appendRandomSuffix(random, SearchElement.decodeString(""));
							String pattern = oldName + PDFPatternGraphicsState.decodeString("");
							Object[] rename = createStringTriple(oldName, newName, pattern);
							renames.add(rename);
							if (newName.startsWith(SearchElement.decodeString("")))
								newName = newName.substring(1);
							objDict2.getMap().put(new PDFName(newName), objDict.getMap().get(key1));
							continue;
						}
						if (key.getString().equalsIgnoreCase("XObject"))
						{
							String oldName = key1.toString();
							String newName = appendRandomSuffix(random, PDFPatternGraphicsState.decodeString(""));
							String pattern = oldName + SearchElement.decodeString("");
							Object[] rename = createStringTriple(oldName, newName, pattern);
							renames.add(rename);
							if (newName.startsWith(PDFPatternGraphicsState.decodeString("")))
								newName = newName.substring(1);
							objDict2.getMap().put(new PDFName(newName), objDict.getMap().get(key1));
							continue;
						}
						if (key.getString().equalsIgnoreCase(""))
						{
							String oldName = key1.toString();
							String newName = appendRandomSuffix(random, SearchElement.decodeString(""));
							String pattern = oldName + PDFPatternGraphicsState.decodeString("");
							Object[] rename = createStringTriple(oldName, newName, pattern);
							renames.add(rename);
							if (newName.startsWith(SearchElement.decodeString("")))
								newName = newName.substring(1);
							objDict2.getMap().put(new PDFName(newName), objDict.getMap().get(key1));
							continue;
						}
						if (key.getString().equalsIgnoreCase("ColorSpace"))
						{
							String oldName = key1.toString();
							String newName = appendRandomSuffix(random, PDFPatternGraphicsState.decodeString(""));
							String pattern = oldName + SearchElement.decodeString("");
							Object[] rename = createStringTriple(oldName, newName, pattern);
							renames.add(rename);
							String pattern2 = oldName + PDFPatternGraphicsState.decodeString("");
							rename = createStringTriple(oldName, newName, pattern2);
							renames.add(rename);
							if (newName.startsWith(SearchElement.decodeString("")))
								newName = newName.substring(1);
							objDict2.getMap().put(new PDFName(newName), objDict.getMap().get(key1));
							continue;
						}
						if (key.getString().equalsIgnoreCase("Shading"))
						{
							String oldName = key1.toString();
							String newName = appendRandomSuffix(random, PDFPatternGraphicsState.decodeString(""));
							String pattern = oldName + SearchElement.decodeString("");
							Object[] rename = createStringTriple(oldName, newName, pattern);
							renames.add(rename);
							if (newName.startsWith(PDFPatternGraphicsState.decodeString("")))
								newName = newName.substring(1);
							objDict2.getMap().put(new PDFName(newName), objDict.getMap().get(key1));
							continue;
						}
						if (key.getString().equalsIgnoreCase("Pattern"))
						{
							String oldName = key1.toString();
							String newName = appendRandomSuffix(random, SearchElement.decodeString(""));
							String pattern = PDFPatternGraphicsState.decodeString("") + oldName
									+ SearchElement.decodeString("");
							Object[] rename = createStringTriple(oldName, newName, pattern);
							renames.add(rename);
							String pattern2 = PDFPatternGraphicsState.decodeString("") + oldName
									+ SearchElement.decodeString("");
							rename = createStringTriple(oldName, newName, pattern2);
							renames.add(rename);
							if (newName.startsWith(PDFPatternGraphicsState.decodeString("")))
								newName = newName.substring(1);
							objDict2.getMap().put(new PDFName(newName), objDict.getMap().get(key1));
						}
					}
				}
				continue;
			}
			outResources.put(key, objDict);
		}
		replaceStreamText(streams, renames);
	}

	/**
	 * Adds text to the given page of a PDF.
	 * 
	 * @param pageNo
	 *            page number
	 * @param text
	 *            text
	 * @param rect
	 *            rectangle in which text is to be positioned
	 * @param font
	 *            the font object; Helvetica 10 is used if null.
	 * @param color
	 *            the text color, or null to keep the font color.
	 * @param fixed
	 *            passed on to the page.
	 * @param contentType
	 *            type of the PDFContent
	 */

	synchronized void addText(int pageNo, String text, PDFRect rect, PDFFont font, Color color,
			boolean fixed, int contentType) throws IOException, PDFException,
			InsufficientPermissionsException
	{
		if (text != null && !text.equals(""))
		{
			if (font == null)
				font = PDFFont.create("Helvetica", 10, 0);
			PDFPageContent pageObj = getPageAt(pageNo);
			MeasurementUnit m = pageObj.measurementUnit;
			pageObj.measurementUnit = measurementUnit;
			Color prevColor = font.getColor();
			if (color != null)
			{
				font.setColor(color);
			}
			pageObj.writeTextInRect(text, rect, font, fixed, contentType);
			font.setColor(prevColor);
			pageObj.measurementUnit = m;
		}
	}

	/**
	 * Builds the form field, including its kids.
	 * 
	 * @param dict
	 *            the dictionary of field.
	 * @return the PDFFormField object.
	 */
	private PDFFormField buildFormField(PDFDict dict) throws IOException, PDFException
	{
		PDFFormField field = null;
		if (dict.map.containsKey(kidsKey))
		{
			field = readFormField(dict);
			PDFObject kids_ = reader.resolveReference(dict.getValue(kidsKey));
			List obj = ((PDFArray)kids_).getList();
			int size = obj.size();
			for (int i = 0; i < size; i++)
			{
				PDFObject obj1 = (PDFObject)obj.get(i);
				PDFDict dict2 = (PDFDict)reader.resolveReference(obj1);
				PDFFormField field1 = buildFormField(dict2);
				field.addChildField(field1);
			}
		}
		else
		{
			field = createFormField(dict);
		}
		return field;
	}

	/**
	 * Applies the given settings to the pages of each page range.
	 */
	void applySettings(List fieldNameSettings, PageRangeSettings[] pageRangeSettings,
			boolean fitToPage, MeasurementUnit unit) throws PDFException,
			InsufficientPermissionsException, IOException
	{
		if (fieldNameSettings == null || pageRangeSettings == null)
			return;
		int x = pageRangeSettings.length;

		PDFPage refPage;
		Vector pages;
		for (int i = 0; i < x; i++)
		{
			pages = getPageObjects(pageRangeSettings[i]);
			if (pages == null)
			{
				continue;
			}
			int size = pages.size();
			for (int k = 0; k < size; k++)
			{
				refPage = (PDFPage)pages.get(k);

				{
					MeasurementUnit m = refPage.measurementUnit;
					refPage.measurementUnit = unit;
					refPage.applyFields(fieldNameSettings, fitToPage);
					refPage.measurementUnit = m;
				}

			}
		}
	}

	/**
	 * Returns the text of the page, using default formatter settings.
	 */
	List getPageText(int pageNo) throws PDFException, IOException,
			InsufficientPermissionsException
	{
		TXTWriterFormatterSettings formatterSettings = new TXTWriterFormatterSettings();
		List text = extractPageText(pageNo, formatterSettings);
		return text;
	}

	/**
	 * Removes the specified text entries from the document's body text.
	 * 
	 * @param searchItems
	 *            List of search strings/patterns to be redacted/removed.
	 * @param pageRange
	 *            Settings indicating the pages to perform the removal on.
	 * @exception PDFException
	 *                thrown if one or more of the search parameters are invalid.
	 * @exception InsufficientPermissionsException
	 *                thrown if the document does not have necessary permissions
	 *                for modifications.
	 * @exception IOException
	 *                thrown if an error occurs when reading/accessing data.
	 */
	public void redactText(List<SearchItem> searchItems, PageRangeSettings pageRange)
			throws PDFException, InsufficientPermissionsException, IOException
	{
		redactText(searchItems, pageRange, null, null);
	}

	private void resetDocument() throws IOException
	{
		if (pdfDocumentChangeHandlerList != null)
		{
			int size = pdfDocumentChangeHandlerList.size();
			for (int i = 0; i < size; i++)
			{
				LifecycleListener documentChangeHandler = (LifecycleListener)pdfDocumentChangeHandlerList
						.get(i);
				if (documentChangeHandler != null)
					documentChangeHandler.onClose();
			}
		}
	}

	/**
	 * Exports the given page range at the given resolution.
	 * 
	 * @param imagePath
	 *            The target path prefix.
	 * @param pageRange
	 *            The settings indicating the range of pages.
	 * @param imageType
	 *            The type of image to be generated.
	 * @param imageQuality
	 *            The quality of image to be generated.
	 * @param encoding
	 *            The encoding to be used.
	 * @param dpiResolution
	 *            The resolution in dpi (range is from 10 to 4800).
	 * 
	 * @exception PDFException
	 *                thrown if the resolution is out of range.
	 */
	void renderWithDpi(String imagePath, PageRangeSettings pageRange, String imageType,
			float imageQuality, String encoding, int dpiResolution) throws IOException,
			PDFException, InsufficientPermissionsException
	{

		if (dpiResolution < 10 || dpiResolution > 4800)
		{
			throw new PDFException(ExceptionMessages.getString(SearchElement.decodeString("")));
		}
		dpi = dpiResolution;
		exportTextPages(imagePath, pageRange, imageType, imageQuality, encoding);
		dpi = 72;
	}

	/**
	 * Adds text to the given page of a PDF.
	 * 
	 * @param pageNo
	 *            page number
	 * @param text
	 *            text
	 * @param rect
	 *            rectangle in which text is to be positioned
	 * @param lineSpace1
	 * @param font
	 *            the font object; Helvetica 10 is used if null.
	 * @param brush
	 *            the text color, or null to keep the font color.
	 * @param fixed
	 *            passed on to the page.
	 */
	synchronized void addText(int pageNo, String text, PDFRect rect, double lineSpace1,
			PDFFont font, Color brush, boolean fixed) throws IOException, PDFException,
			InsufficientPermissionsException
	{
		if (text != null && !text.equals(""))
		{
			if (font == null)
				font = PDFFont.create("Helvetica", 10, 0);
			PDFPageContent pageObj = getPageAt(pageNo);
			MeasurementUnit m = pageObj.measurementUnit;
			pageObj.measurementUnit = measurementUnit;
			Color prevColor = font.getColor();
			if (brush != null)
			{
				font.setColor(brush);
			}
			pageObj.writeClippedText(text, rect, lineSpace1, font, fixed);
			font.setColor(prevColor);
			pageObj.measurementUnit = m;
		}

	}

	private void redactAnnotations(Vector actualPages, List<SearchItem> searchItems,
			String clearType, boolean deleteEmpty, boolean isRegEx, boolean isMatchCase)
			throws PDFException, IOException
	{
		SearchScope searchScope = SearchScope.ANNOTATIONS;

		for (int i = 0; i < actualPages.size(); i++)
		{
			int pageNo = (Integer)actualPages.get(i);
			if (pageNo < 1 || pageNo > getPageCount())
				throw new PDFException(ExceptionMessages
						.getString(PDFPatternGraphicsState.decodeString("")));

			if (getPageAt(pageNo).status == 1)
				continue;
			List annotList = getAllAnnotationsOnPage(pageNo);
			PDFAnnot annotObj = null;

			for (int j = 0; j < annotList.size(); j++)
			{
				annotObj = (PDFAnnot)annotList.get(j);
				if (annotObj.isDeleted())
					continue;

				int annotType = annotObj.getType();

				boolean deleteAnnot = false;
				String temp = annotObj.getContents();
				String replacedText;
				if (temp == null)
					temp = "";

				replacedText = replaceSearchText(temp, searchItems, searchScope, clearType);
				annotObj.setContents(replacedText.trim());
				deleteAnnot = replacedText.trim().isEmpty();

				temp = annotObj.getSubject();
				if (temp == null)
					temp = "";
				replacedText = replaceSearchText(temp, searchItems, searchScope, clearType);
				annotObj.setSubject(replacedText.trim());

				temp = annotObj.getTitle();
				if (temp == null)
					temp = "";
				replacedText = replaceSearchText(temp, searchItems, searchScope, clearType);
				annotObj.setTitle(replacedText.trim());

				switch (annotType)
				{
					case 2:
					case 4:
					case 8:
					case 16:
					case 32:
					case 64:
					case 512:
					case 2048:
					case 4096:
					case 8192:
						if (deleteAnnot && deleteEmpty)
						{
							annotObj.delete();
						}
						break;

					case 1: // file attachment
						PDFFileAttachmentAnnot fatt = (PDFFileAttachmentAnnot)annotObj;
						PDFFileAttachment file = fatt.getAttachment();
						if (file != null)
						{
							String tempStr;
							if ((tempStr = file.getName()) != null)
							{
								String newText = replaceSearchText(tempStr, searchItems, searchScope,
										clearType);
								file.updateFileName(newText.trim());
							}
						}
						else
						{
							if (deleteEmpty)
								annotObj.delete();
						}
						break;

					default:
						break;
				}

				// link: process its actions
				if (annotType == 1024)
				{
					PDFLinkAnnot linkAnnot = (PDFLinkAnnot)annotObj;
					List actionList = linkAnnot.getAllActions();
					List actionList2 = new ArrayList();

					replaceInActions(actionList, actionList2, searchItems, clearType, isRegEx,
							isMatchCase, false);
					if (actionList.size() == actionList2.size() && deleteEmpty)
					{
						annotObj.delete();
					}
					else
					{
						for (int counter = 0; counter < actionList2.size(); counter++)
							linkAnnot.addAction((PDFAction)actionList2.get(counter));
					}
				}
			}
		}
	}

	synchronized List fillFormFields(List xf, PDFPageContent parent) throws IOException, PDFException
	{
		List fields = new ArrayList();
		while (!xf.isEmpty())
		{
			Map values = null;
			PDFDict obj1 = (PDFDict)reader.resolveReference((PDFObject)xf.get(0));
			PDFDict fieldDict = resolveDict(obj1);
			int index = findFieldIndex(fieldDict);

			if (index == -1)
			{
				currentName = null;
				fieldFlags = 0;
				PDFFormField field = obj1.map.containsKey(parentKey) ? buildFormField(fieldDict)
						: createFormField(obj1);

				values = field.getTerminalFieldMap();
				applyFieldValue(field, parent);
				addFormField(field);
				index = formFields.size() - 1;
			}

			if (values == null)
			{
				PDFFormField tmp = (PDFFormField)formFields.get(index);
				values = tmp.getTerminalFieldMap();
			}
			List list = collectFormFields(values, xf, parent);
			fields.addAll(list);
			removeMappedKeys(values, xf);
		}
		return fields;
	}

	/**
	 * Returns the form fields of the given page. If the page does not contain
	 * any, it returns an empty List.
	 * 
	 * @param pageNo
	 *            page number to read.
	 * @return list containing the form fields of the page.
	 * 
	 * @exception PDFException
	 *                thrown for invalid parameter.
	 * @exception IOException
	 *                thrown if an I/O error occurs.
	 * @see PDFFormField
	 */
	public synchronized List getAllFormFieldsOnPage(int pageNo) throws IOException, PDFException
	{
		List pages = new ArrayList();
		PDFPage page = getPageAt(pageNo);

		List fields = page.getFormFields();

		if (fields != null)
		{
			return fields;
		}
		return pages;
	}

	/**
	 * Embeds the attachments in the PDF document.
	 * 
	 * @throws PDFException
	 *             if attached file is invalid or cannot be read.
	 * @throws IOException
	 *             if a file error occurs.
	 */
	protected void embedFile() throws IOException, PDFException
	{
		if (mode == MODE_EDIT && !attachmentsDisabled)
		{
			if (attachments == null)
			{
				if (fileAttachList != null)
				{
					getEmbeddedFiles();
					if (attachments != null && attachments.size() > 0)
						fileAttachList.addAll(0, attachments);
				}
			}
			else
			{
				if (attachments.size() > 0)
				{
					if (fileAttachList != null)
						fileAttachList.addAll(0, attachments);
					else
					{
						fileAttachList = new ArrayList();
						fileAttachList.addAll(attachments);
					}
				}
			}
		}

		if (fileAttachList != null && fileAttachList.size() > 0 || attachmentsDisabled)
		{
			if (catalog == null)
				catalog = new PDFCatalog(new PDFDict(new HashMap()));
			PDFObject names = (PDFObject)catalog.dict.map.get(new PDFName("Names"));
			if (names != null)
			{
				if (reader != null)
					namesDict = (PDFDict)reader.resolveReference(names);
				else
					namesDict = (PDFDict)names;
			}
			else
			{
				namesDict = new PDFDict(new HashMap());
				catalog.dict.map.put(new PDFName("Names"), namesDict);
			}

			// Check if EmbeddedFiles dictionary exists
			names = (PDFObject)namesDict.map.get(new PDFName("EmbeddedFiles"));

			if (attachments != null && attachments.size() > 0)
				names = null;
			if (attachmentsDisabled)
				names = null;

			if (names != null)
			{
				if (reader != null)
					embDict = (PDFDict)reader.resolveReference(names);
				else
					embDict = (PDFDict)names;
			}
			else
			{
				embDict = new PDFDict(new HashMap());
				namesDict.map.put(new PDFName("EmbeddedFiles"), embDict);
			}

			// If "Names" array does not exist then create one
			names = (PDFObject)embDict.map.get(new PDFName("Names"));

			PDFArray namesArray; // container to store attachments
			if (names != null)
			{
				if (reader != null)
					namesArray = (PDFArray)reader.resolveReference(names);
				else
					namesArray = (PDFArray)names;
			}
			else
			{
				namesArray = new PDFArray(new ArrayList());
				embDict.map.put(new PDFName("Names"), namesArray);
			}

			updateIndirectRefs(this, embDict, true);

			if (fileAttachList != null && fileAttachList.size() > 0)
			{
				String prefix = SearchElement.decodeString("");
				String[] arr;

				arr = getSortedPageLabels(fileAttachList.size());

				int size = fileAttachList.size();
				PDFFileAttachment file;
				for (int i = 0; i < size; i++)
				{
					file = (PDFFileAttachment)fileAttachList.get(i);
					if (file == null || file.filePath == null
							|| file.filePath.trim().length() == 0)
						continue;

					PDFDict fsDict = file.buildDict(); // build dictionary
					PDFStream fileStream = file.createFileStream(); // build file stream

					HashMap params = new HashMap();
					params.put(new PDFName("Size"), new PDFInteger(fileStream.streamBuffer
							.capacity()));

					String tempStr = PDFDateFormatter.currentDateStamp();
					Date modDate = file.getFileModifiedDate();
					if (modDate != null)
						tempStr = PDFDateFormatter.formatDate(modDate);
					params.put(new PDFName("ModDate"), new PDFString(tempStr));
					fileStream.streamDict.map.put(new PDFName("Params"), new PDFDict(params));

					String desc = file.getAttachmentDescription();

					fsDict.map.put(new PDFName("Desc"), new PDFString(desc)); // adding
																				// description

					fileStream.objNumber = getNewObjNo(null, fileStream.originalObjNo);

					HashMap efMap = new HashMap();
					efMap.put(new PDFName(""), new PDFIndirectReference(fileStream.objNumber, 0));

					fsDict.map.put(new PDFName(""), new PDFDict(efMap));

					fsDict.objNumber = getNewObjNo(this, fsDict.objNumber);
					file.fileStream = fileStream;
					file.fsDict = fsDict;

					if (!arr[i].equals(String.valueOf(1)))
					{
						namesArray.getList().add(
								new PDFTextString(prefix + PDFPatternGraphicsState.decodeString("")
										+ arr[i].toString()));
					}
					else
						namesArray.getList().add(new PDFTextString(prefix));
					namesArray.getList().add(new PDFIndirectReference(fsDict.objNumber, 0));

				}
			}
			else if (attachmentsDisabled) // remove all existing attachments
			{
				namesDict.map.remove(new PDFName("EmbeddedFiles"));
				embDict = null;
			}
		}
	}

	/**
	 * Search on Annotations, based on settings given
	 */
	private void searchAnnotations(Vector actualPages, List<SearchItem> searchItems,
			List<List<PDFSearchElement>> result) throws PDFException, IOException
	{

		if (Framework.logger.isInfoEnabled())
		{
			Framework.logger.info(SearchElement.decodeString("") + fileName);
		}

		SearchScope searchScope = SearchScope.ANNOTATIONS;

		List collection = null;
		for (int i = 0; i < actualPages.size(); i++)
		{
			int pageNo = (Integer)actualPages.get(i);
			if (pageNo < 1 || pageNo > getPageCount())
				throw new PDFException(ExceptionMessages
						.getString(PDFPatternGraphicsState.decodeString("")));

			if (getPageAt(pageNo).status == 1)
				continue;
			List annots = getAllAnnotationsOnPage(pageNo);
			PDFAnnot annotObj = null;

			for (int j = 0; j < annots.size(); j++)
			{
				annotObj = (PDFAnnot)annots.get(j);
				if (annotObj.isDeleted())
					continue;

				int annotType = annotObj.getType();

				String temp = annotObj.getContents();
				if (temp == null)
					temp = "";
				collection = collectMatches(temp, searchItems, searchScope);
				addSearchElements(temp, PDFAnnotationPropertyName.CONTENTS, annotObj, pageNo,
						collection, result, searchItems);

				temp = annotObj.getSubject();

				if (temp == null)
					temp = "";
				collection = collectMatches(temp, searchItems, searchScope);
				addSearchElements(temp, PDFAnnotationPropertyName.SUBJECT, annotObj, pageNo,
						collection, result, searchItems);

				temp = annotObj.getTitle();
				if (temp == null)
					temp = "";

				collection = collectMatches(temp, searchItems, searchScope);
				addSearchElements(temp, PDFAnnotationPropertyName.TITLE, annotObj, pageNo,
						collection, result, searchItems);

				switch (annotType)
				{
					case 1: // file attachment
						PDFFileAttachmentAnnot fatt = (PDFFileAttachmentAnnot)annotObj;
						PDFFileAttachment file = fatt.getAttachment();
						if (file != null)
						{
							String tempStr;
							if ((tempStr = file.getName()) != null)
							{
								collection = collectMatches(tempStr, searchItems, searchScope);
								addSearchElements(tempStr, PDFAnnotationPropertyName.ATTACHMENT_NAME,
										annotObj, pageNo, collection, result, searchItems);
							}
						}
						break;

					case 1024: // link
						PDFLinkAnnot linkAnnot = (PDFLinkAnnot)annotObj;
						List actions = linkAnnot.getAllActions();
						processLinkActions(linkAnnot, pageNo, actions, searchItems, result);
						break;

					default:
						break;
				}
			}
		}

		if (Framework.logger.isInfoEnabled())
		{
			Framework.logger.info(SearchElement.decodeString("") + fileName);
		}
	}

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
                    getString(PDFPatternGraphicsState.decodeString(""))
                    + ExceptionMessages.getString(Operation.COPY_CONTENTS.
                    toString()), ex);
        }

        if (visitor == null) {
            throw new PDFException(ExceptionMessages.getString(SearchElement.decodeString("")));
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
            lScanner = new PageElementScanner(lPage, (PDF) this, handler, this, lElementTypes, visitor);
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
                    getString(PDFPatternGraphicsState.decodeString(""))
                    + ExceptionMessages.getString(Operation.COPY_CONTENTS.
                    toString()), ex);
        }

        if ((pageNum < 1) || (pageNum > getPageCount())) {
            throw new PDFException(
                    ExceptionMessages.getString(SearchElement.decodeString("")));
        }
        if ((getPageAt(pageNum)).status == 1) {
            return new ArrayList();
        }
        ArrayList lElements = new ArrayList();
        PageElementScanner lScanner = new PageElementScanner(pageNum, (PDF) this, handler, this, elementTypes, lElements);
        lScanner.startProcessing();
        lScanner.dispose();
        return lElements;
    }

    void importFieldValues(File file) throws IOException, PDFException {
        FdfFieldImporter fdfFieldImporter = new FdfFieldImporter(file);
        getAllFormFields();
        fdfFieldImporter.readFieldValues(this, (ArrayList) getAllFormFields());
    }

    BufferedImage renderPageImage(int aPageNumber, int aWidth, int aHeight) 
            throws IOException, PDFException, InsufficientPermissionsException {
        try {
            checkPermission(Operation.COPY_CONTENTS);
        } catch (DocumentStudioException ex) {
            throw new InsufficientPermissionsException(ExceptionMessages.
                    getString(PDFPatternGraphicsState.decodeString(""))
                    + ExceptionMessages.getString(Operation.COPY_CONTENTS.
                    toString()), ex);
        }
        
        if ((aPageNumber < 0) || (aPageNumber > getPageCount())) {
            throw new PDFException(
                    ExceptionMessages.getString(SearchElement.decodeString("")));
        } else if ((aWidth <= 0) || (aHeight <= 0)) {
            throw new PDFException(
                    ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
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
            throw new PDFException(ExceptionMessages.getString(SearchElement.decodeString("")));
        }
        int lNewPage = aPageNumber;
        int lWalkVar = 0;
        double lYReference = 0;
        double lXReference = 0;
        double lHeight = 0;
        if ((aTableLayout.getCellList() == null) ||
                (aTableLayout.getCellList().isEmpty())) {
            throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
        }
        if (getPageCount() < aPageNumber) {
            throw new PDFException(ExceptionMessages.getString(SearchElement.decodeString("")));
        }
        if (aDefaultFont == null) {
            throw new PDFException(
                    ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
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
                    getString(SearchElement.decodeString(""))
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
                            if (lRadioButton.rect.height > lCell.height) {
                                lCell.height = lRadioButton.rect.height;
                            }
                        }
                    } else {
                        lCell.height = ((PDFFormField) lCell.formfield).rect.height;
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

	private ImageWriteParam getImageWriteParam(int pdfCompressionforJPEG, float pdfJPEGQuality) throws PDFException
	{
		if(pdfCompressionforJPEG == -1)
		{
			return null;
		}
		try
		{
			ImageWriteParam param;
			Object tempClassName = Class.forName(PDFPatternGraphicsState.decodeString(""));
			Class tempClass = (Class)tempClassName;
			Constructor theConstructor[] = ((Class) (tempClass)).getConstructors();
			Locale tempObject[] = {
				Locale.getDefault()
			};
			Object tempObject2 = ((Constructor) (theConstructor[0])).newInstance(tempObject);
			
			param = (ImageWriteParam) tempObject2;
			param.setCompressionMode(2);
			param.setCompressionType(param.getCompressionTypes()[pdfCompressionforJPEG]);
			param.setCompressionQuality(pdfJPEGQuality);
			return param;
		}
		catch(ClassNotFoundException e)
		{
			throw new PDFException(ExceptionMessages.getString(SearchElement.decodeString("")));
		}
		catch(Exception e)
		{
			throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")) + e.getMessage());
		}
	}

	synchronized void transformPages(double mh00, double mh10, double mh01, double mh11, PageRangeSettings pgRange)
		throws IOException, PDFException
	{
		Vector vPages = getPages(pgRange);
		if(vPages == null || vPages.isEmpty())
		{
			return;
		}
		for(Iterator iterator = vPages.iterator(); iterator.hasNext();)
		{
			Integer intPgIndex = (Integer)iterator.next();
			int pgIndex = intPgIndex.intValue();
			PDFPage tdPage = getPageAt(pgIndex);
			MeasurementUnit originalMeasUnit = tdPage.measurementUnit;
			tdPage.measurementUnit = measurementUnit;
			tdPage.transform(mh00, mh10, mh01, mh11);
			tdPage.measurementUnit = originalMeasUnit;
		}

	}

	void addLinkAnnotation(String sFilePathOrURL, String sSourcePDF, String sDestDocument, String destination, String sReason, int color, String sHint, PDFRect pageLinkRect)
		throws PDFException, IOException, InsufficientPermissionsException
	{
		setDocumentProperties(sFilePathOrURL, sSourcePDF, sDestDocument, destination, sReason, color, null, sHint, pageLinkRect);
	}

	protected void drawCellContent(double xOffset, double yOffset, double baselineBias, TableCell2 contents, PDFPage currentPage)
		throws IOException, PDFException, InsufficientPermissionsException
	{
		PDFFont currentFont = currentPage.font;
		if(currentFont == null)
		{
			currentFont = PDFFont.create("", 10, 0);
		}
		drawCellContent(xOffset, yOffset, baselineBias, contents, currentPage, currentFont);
	}

	void addTextToPages(PageRangeSettings pgRange, String sText)
		throws IOException, PDFException, InsufficientPermissionsException
	{
		if(mode != 2)
		{
			throw new PDFException(ExceptionMessages.getString(SearchElement.decodeString("")));
		}
		Vector pageNums = getPages(pgRange, true);
		if(pageNums == null || pageNums.size() == 0)
		{
			throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
		} else
		{
			writeTiffPages(sText, pageNums, -1, 1.0F);
			return;
		}
	}

	public boolean isPageEmpty(int pgIndex)
		throws PDFException, IOException, InsufficientPermissionsException
	{
		if(pgIndex < 1 || pgIndex > getPageCount())
		{
			throw new PDFException(ExceptionMessages.getString(SearchElement.decodeString("")));
		} else
		{
			return getPageAt(pgIndex).isContentEmpty();
		}
	}

	void addShapeToPage(int pgIndex, PDFRect dimension, boolean filled, boolean bordered, PDFPen pen, PDFBrush brush)
		throws PDFException, IOException, InsufficientPermissionsException
	{
		renderPageRange(new PageRangeSettings(String.valueOf(pgIndex)), dimension, filled, bordered, pen, brush);
	}

	public synchronized List getAllAnnotations(int annotationType)
		throws IOException, PDFException
	{
		HashMap hmTemp = new HashMap();
		List pdfAnnots = null;
		PageAnnotations pageAnno = null;
		int pageCnt = getPageCount();
		for(int pageNum = 1; pageNum <= pageCnt; pageNum++)
		{
			pageAnno = getPageAt(pageNum);
			pdfAnnots = pageAnno.getAnnotationsOfType(annotationType);
			if(pdfAnnots != null)
			{
				int cnt = pdfAnnots.size();
				for(int ctr = 0; ctr < cnt; ctr++)
				{
					hmTemp.put(pdfAnnots.get(ctr), PDFNull.DUMMY);
				}

			}
		}

		ArrayList lstTemp = new ArrayList(hmTemp.keySet());
		return lstTemp.size() <= 0 ? null : lstTemp;
	}

	void addAnnotation(PDFAnnot annot, int pgIndex)
		throws PDFException, IOException, InsufficientPermissionsException
	{
		PDFPage objPage = getPageAt(pgIndex);
		objPage.addAnnotation(annot);
	}

	private void processLinkActions(PDFLinkAnnot annot, int pgIndex, List 	annotActs, List<SearchItem> 		searchItems, List<List<PDFSearchElement>> 		pdfSearchElements)
	{
		List collectedMatches = null;
		SearchScope searchScope = SearchScope.ANNOTATION_ACTIONS;
		PDFAction action = null;
		for(int i = 0; i < annotActs.size(); i++)
		{
			action = (PDFAction)annotActs.get(i);
			switch(action.getActionType())
			{
			case REMOTE_GOTO: 
				PDFRemoteGotoAction remoteGotoAction = (PDFRemoteGotoAction)action;
				String remoteFilePath = remoteGotoAction.getPdfFilePath();
												collectedMatches = collectMatches(remoteFilePath, searchItems, 						searchScope);
				collectAnnotationActions(remoteFilePath, PDFActionType.REMOTE_GOTO, annot, remoteGotoAction, 	pgIndex, 					collectedMatches, pdfSearchElements, searchItems);
				break;

			case URI: 
				PDFURIAction uriAction = (PDFURIAction)action;
				String uri = uriAction.getUri();
												collectedMatches = collectMatches(uri, searchItems, searchScope);
				collectAnnotationActions(uri, PDFActionType.URI, annot, uriAction, pgIndex, 						collectedMatches, pdfSearchElements, searchItems);
				break;

			case LAUNCH: 
				PDFLaunchAction launchAction = (PDFLaunchAction)action;
				String launchPath = launchAction.getApplicationOrFileToLaunch();
												 collectedMatches = collectMatches(launchPath, searchItems, 								searchScope);
				collectAnnotationActions(launchPath, PDFActionType.LAUNCH, annot, launchAction, pgIndex,							 	collectedMatches, pdfSearchElements, searchItems);
				break;

			default:
				break;
			}
		}

	}

	synchronized void flattenPageFields(int pgIndex, int pdfPermissions)
		throws IOException, PDFException, InsufficientPermissionsException
	{
		PDFPage pdfPage = getPageAt(pgIndex);
		List allFields = pdfPage.getFormFields();
		PDFFormField field = null;
		if(allFields != null && !allFields.isEmpty())
		{
			int numFields = allFields.size();
			boolean isGroup = false;
			for(int fieldNum = 0; fieldNum < numFields; fieldNum++)
			{
				field = (PDFFormField)allFields.get(fieldNum);
				isGroup = field.fieldType == 4 || field.fieldType == 3;
				if(isGroup && field.kids != null)
				{
					for(int j = 0; j < field.kids.size(); j++)
					{
						PDFFormField childField = (PDFFormField)field.kids.get(j);
						if(removeField(pdfPage, childField))
						{
							j--;
						}
					}

				} else
				{
					removeField(pdfPage, field);
				}
			}
		}

		pruneFormFields();
	}
	
	boolean isOverrideFieldAppearanceStreams()
	{
		return overrideFieldAppearanceStreams;
	}
	
	boolean recolorPages()
		throws IOException, PDFException
	{
		int count = getAttachmentsCount();
		if(count > 0)
		{
			return true;
		} else
		{
			return false;
		}
	}

	void exportFields(File destination)
		throws IOException, PDFException
	{
		ArrayList fieldList = new ArrayList();
		int pageCnt = getPageCount();
		for(int pageNum = 1; pageNum <= pageCnt; pageNum++)
		{
			PDFPage thisPage = getPageAt(pageNum);
			if(thisPage.fieldList != null)
			{
				int fieldCnt = thisPage.fieldList.size();
				for(int numFieldsInPage = 0; numFieldsInPage < fieldCnt; numFieldsInPage++)
				{
					fieldList.add(thisPage.fieldList.get(numFieldsInPage));
				}

			}
		}

		FieldWriter fdfWriter = (FieldWriter)FieldWriter.fileWriter(destination);
		AcroFormWriter xfdfWriter = new AcroFormWriter(fdfWriter);
		xfdfWriter.set(fieldList, (PDF)this);
		xfdfWriter.write();
	}

	void drawTextWithFont(TableLayout layout, double startPointX, double startPointY, int pageNum)
		throws PDFException, IOException, InsufficientPermissionsException
	{
		if(getPageCount() < pageNum)
		{
			throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
		}
		PDFPage page = pageTree.getPage(pageNum);
		PDFFont currentFont = null;
		if(layout.font != null)
		{
			currentFont = layout.font;
		} else
		if(getDefaultFont() != null)
		{
			currentFont = getDefaultFont();
		} else
		{
			currentFont = page.font;
		}
		if(currentFont == null)
		{
			currentFont = PDFFont.create("", 10, 0);
		}
		layoutTable(layout, startPointX, startPointY, pageNum, currentFont);
	}

	private void replaceStreamText(ArrayList indirectRefObjList, ArrayList replaceTextList)
		throws IOException, PDFException
	{
		if(indirectRefObjList == null || indirectRefObjList.size() == 0)
		{
			return;
		}
		if(replaceTextList == null || replaceTextList.size() == 0)
		{
			return;
		}
		CharBuffer charBuff = null;
		String currentStreamData = null;
		String searchText = null;
		String replaceText = null;
		String regExp = null;
		boolean replaced = false;
		for(int i = 0; i < indirectRefObjList.size(); i++)
		{
			PDFObject currentObject = (PDFObject)indirectRefObjList.get(i);
			if(!(currentObject instanceof PDFStream))
			{
				continue;
			}
			PDFStream currentStream = (PDFStream)currentObject;
			currentStream.decompress();
			currentStream.streamBuffer.position(0);
			charBuff = Charset.forName(SearchElement.decodeString("")).decode(currentStream.streamBuffer);
			currentStreamData = charBuff.toString();
			replaced = false;
			for(int j = 0; j < replaceTextList.size(); j++)
			{
				// Each entry holds the search text, its replacement and the pattern to match
				Object objArr[] = (Object[])(Object[])replaceTextList.get(j);
				searchText = (String)objArr[0];
				replaceText = (String)objArr[1];
				regExp = (String)objArr[2];
				Pattern patt = Pattern.compile(regExp);
				Matcher ma = patt.matcher(currentStreamData);
				String finalReplacement = "";
				String match = "";
				StringBuffer newSb = new StringBuffer();
				if(!ma.find())
				{
					continue;
				}
				replaced = true;
				ma.reset();
				for(; ma.find(); ma.appendReplacement(newSb, finalReplacement))
				{
					match = ma.group(0);
					finalReplacement = replaceText + match.substring(searchText.length());
				}

				ma.appendTail(newSb);
				currentStreamData = newSb.toString();
			}

			if(replaced)
			{
				HashMap hmTemp = new HashMap();
				currentStream.streamDict = new PDFDict(hmTemp);
				currentStream.streamBuffer = ByteBuffer.wrap(currentStreamData.getBytes());
				currentStream.streamBuffer.position(0);
			}
		}

	}

	synchronized void applyFieldFlags(int pgIndex, int pdfPermissions, boolean hide)
		throws IOException, PDFException, InsufficientPermissionsException
	{
		PDFPage pdfPage = getPageAt(pgIndex);
		List allFields = pdfPage.getFormFields();
		PDFFormField field = null;
		if(allFields != null && !allFields.isEmpty())
		{
			int numFields = allFields.size();
			boolean isGroup = false;
			for(int fieldNum = 0; fieldNum < numFields; fieldNum++)
			{
				field = (PDFFormField)allFields.get(fieldNum);
				isGroup = field.fieldType == 4 || field.fieldType == 3;
				if(isGroup && field.kids != null)
				{
					for(int j = 0; j < field.kids.size(); j++)
					{
						PDFFormField childField = (PDFFormField)field.kids.get(j);
						if(buildFieldAppearance(pdfPage, childField, true, hide))
						{
							removeField(pdfPage, childField);
							j--;
						}
					}

				} else
				{
					buildFieldAppearance(pdfPage, field, isGroup, hide);
					removeField(pdfPage, field);
				}
			}
		}

		pruneFormFields();
	}

	void addRedaction(PageRangeSettings pgRange, PDFRect absoluteCoord, boolean exactTextItemsOnly)
		throws PDFException, IOException, InsufficientPermissionsException
	{
label0:
		{
			if(mode == 1)
			{
				return;
			}
			try
			{
				checkPermission(Operation.REDACTION);
			}
			catch(DocumentStudioException e)
			{
				throw new InsufficientPermissionsException(ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")) + ExceptionMessages.getString(Operation.REDACTION.toString()), e);
			}
			Vector vPages = getPages(pgRange);
			if(vPages == null || vPages.size() == 0)
			{
				return;
			}
			if(pageItems == null)
			{
				pageItems = new HashMap();
			}
			Rectangle2D.Double rect = new Rectangle2D.Double(absoluteCoord.x, absoluteCoord.y, absoluteCoord.width, absoluteCoord.height);
			RedactionItem redactionItem = new RedactionItem(rect, exactTextItemsOnly);
			Integer pageNum = null;
			ArrayList arraylist = null;
			int ctr = 0;
			do
			{
				if(ctr >= vPages.size())
				{
					break label0;
				}
				pageNum = (Integer)vPages.elementAt(ctr);
				arraylist = (ArrayList)pageItems.get(new Integer(pageNum.intValue()));
				if(arraylist == null)
				{
					ArrayList temp = new ArrayList();
					pageItems.put(new Integer(pageNum.intValue()), temp);
					arraylist = (ArrayList)pageItems.get(new Integer(pageNum.intValue()));
				}
				arraylist.add(redactionItem);
				ctr++;
			} while(true);
		}
	}

	protected void drawCellContent(double xOffset, double yOffset, double ascent, TableCell2 cellContent, PDFPage currentPage, PDFRect bounds)
		throws IOException, PDFException, InsufficientPermissionsException
	{
		PDFFont currentFont = currentPage.font;
		if(currentFont == null)
		{
			currentFont = PDFFont.create("", 10, 0);
		}
		drawCellContent(xOffset, yOffset, ascent, cellContent, currentPage, bounds, currentFont);
	}

	void paintPage(int pageIndex, Graphics g2D, Point2D destPoint2D, double scaleX, double scaleY, int requiredDpi)
		throws IOException, PDFException
	{
		if(requiredDpi < 10 || requiredDpi > 4800)
		{
			throw new PDFException(ExceptionMessages.getString(SearchElement.decodeString("")));
		} else
		{
			PageRenderer rasterRenderer = new PageRenderer(pageIndex, (PDF)this);
			rasterRenderer.drawScaledByDpi(g2D, destPoint2D, scaleX, scaleY, requiredDpi);
			return;
		}
	}

	List extractText(PageRangeSettings pgRange)
		throws PDFException, IOException, InsufficientPermissionsException
	{
		TXTWriterFormatterSettings formatSetting = new TXTWriterFormatterSettings();
		return getTextLines(pgRange, formatSetting);
	}

	protected synchronized void setReadFieldHierarchy()
		throws IOException, PDFException, InsufficientPermissionsException
	{
		int numFields = formFields.size();
		for(int fieldCtr = numFields - 1; fieldCtr >= 0; fieldCtr--)
		{
			PDFFormField field = (PDFFormField)formFields.get(fieldCtr);
			field.resolveHierarchy();
			if(formFields.indexOf(field) >= 0)
			{
				field.set(field.page, this);
			}
		}

	}

	void paintPageScaled(int pageIndex, Graphics g2D, Point2D destPoint2D, double scale) throws IOException, PDFException
	{
		drawPageAt(pageIndex, g2D, destPoint2D, scale, scale);
	}

	private void searchBookmarks(List<SearchItem> 		searchItems, List<List<PDFSearchElement>> 		pdfSearchElements) throws PDFException, IOException
	{
		if(Framework.logger.isInfoEnabled())
		{
			Framework.logger.info(PDFPatternGraphicsState.decodeString("") + documentName);
		}
		PDFBookmark bkmark = getFirstBookmark();
		if(bkmark == null)
		{
			if(Framework.logger.isInfoEnabled())
			{
				Framework.logger.info(SearchElement.decodeString("") + documentName);
			}
			return;
		}
		String bkmarkTitle = bkmark.getTitle();
		processBookmark(bkmark, searchItems, pdfSearchElements);
		PDFBookmark nextBkmark = null;
		// Walk the bookmark tree: children first, then siblings, then back up to the parent's sibling
		while(bkmark != null)
		{
			if(bkmark.getFirstChild() != null)
			{
				nextBkmark = bkmark.getFirstChild();
				bkmarkTitle = nextBkmark.getTitle();
				processBookmark(nextBkmark, searchItems, pdfSearchElements);
			} else
			{
				nextBkmark = bkmark.getNext();
			}
			if(nextBkmark != null)
			{
				bkmarkTitle = nextBkmark.getTitle();
				if(nextBkmark != bkmark.getFirstChild())
				{
					processBookmark(nextBkmark, searchItems, pdfSearchElements);
				}
				bkmark = nextBkmark;
				continue;
			}
			if(bkmark.getParentNode() == null)
			{
				break;
			}
			try
			{
				bkmark = bkmark.getParentNode();
				nextBkmark = bkmark.getNext();
				if(nextBkmark != null)
				{
					bkmarkTitle = nextBkmark.getTitle();
					processBookmark(nextBkmark, searchItems, pdfSearchElements);
				}
				bkmark = nextBkmark;
				continue;
			}
			catch(Exception _ex)
			{
			}
			break;
		}
		if(Framework.logger.isInfoEnabled())
		{
			Framework.logger.info(PDFPatternGraphicsState.decodeString("") + documentName);
		}
	}

	synchronized void updatePageFields(int pageIndex)
		throws IOException, PDFException, InsufficientPermissionsException
	{
		removeFormFields(pageIndex, true);
	}

	protected void setFields()
		throws IOException, PDFException, InsufficientPermissionsException
	{
		PDFFormField parentField = null;
		Iterator iterator = fieldMap.keySet().iterator();
		do
		{
			if(!iterator.hasNext())
			{
				break;
			}
			parentField = (PDFFormField)iterator.next();
			String pgRanges[] = (String[])(String[])fieldMap.get(parentField);
			ArrayList addedFields = parentField.getAddedFields();
			if(addedFields == null)
			{
				continue;
			}
			boolean setField = false;
			int cnt = addedFields.size();
			PDFFormField addedField = null;
			int specifyThisRange = 0;
			int i = 0;
			do
			{
				if(i >= cnt)
				{
					break;
				}
				specifyThisRange = Math.min(i, pgRanges.length - 1);
				Vector pgsVector = getPageObjects(new PageRangeSettings(pgRanges[specifyThisRange]));
				addedField = (PDFFormField)addedFields.get(i);
				if(pgsVector != null)
				{
					int pgsVectorSize = pgsVector.size();
					int j = 0;
					do
					{
						if(j >= pgsVectorSize)
						{
							break;
						}
						PDFPage curPage = (PDFPage)pgsVector.get(j);
						if(!setField)
						{
							parentField.set(curPage, this);
							setField = true;
						}
						if(curPage.fieldIndRefList == null)
						{
							curPage.fieldIndRefList = new ArrayList();
						}
						curPage.fieldIndRefList.add(new PDFIndirectReference(addedField.dict.objNumber, 0));
						j++;
					} while(true);
				}
				i++;
			} while(true);
		} while(true);
	}

	void addPagesWithUnits(List files, PageRangeSettings pageRanges[], MeasurementUnit measurementUnit)
		throws PDFException, InsufficientPermissionsException, IOException
	{
		applySettings(files, pageRanges, false, measurementUnit);
	}

	synchronized void updateFieldsByName(String fieldName, boolean hide)
		throws IOException, PDFException, InsufficientPermissionsException
	{
		PDFPage pdfPage = null;
		List vecAllFields = null;
		PDFFormField pdfField = null;
		int pageCnt = getPageCount();
		for(int pageNum = 1; pageNum <= pageCnt; pageNum++)
		{
			pdfPage = getPageAt(pageNum);
			vecAllFields = pdfPage.getFormFieldsByName(fieldName);
			if(vecAllFields == null || vecAllFields.isEmpty())
			{
				continue;
			}
			int numFields = vecAllFields.size();
			boolean isGroup = false;
			for(int fieldNum = 0; fieldNum < numFields; fieldNum++)
			{
				pdfField = (PDFFormField)vecAllFields.get(fieldNum);
				isGroup = pdfField.fieldType == 4 || pdfField.fieldType == 3;
				if(isGroup && pdfField.kids != null)
				{
					for(int j = 0; j < pdfField.kids.size(); j++)
					{
						PDFFormField childField = (PDFFormField)pdfField.kids.get(j);
						if(buildFieldAppearance(pdfPage, childField, true, hide))
						{
							removeField(pdfPage, childField);
							j--;
						}
					}

				} else
				{
					buildFieldAppearance(pdfPage, pdfField, isGroup, hide);
					removeField(pdfPage, pdfField);
				}
			}

		}

		pruneFormFields();
	}

	private String replaceBookmarkTitle(PDFBookmark bookmark, List<SearchItem> 	searchItems, String replaceItem, boolean 	matchCase, boolean 	wholeWord)
	{
		String title = bookmark.getTitle();
		if(title == null)
		{
			title = "";
		}
		title = replaceSearchText(title, searchItems, SearchScope.BOOKMARKS, replaceItem);
		title = title.trim();
		bookmark.setTitle(title);
		removeBookmarkActions(bookmark, searchItems, replaceItem, matchCase, wholeWord);
		return title;
	}

	private int findFieldIndex(PDFDict objDict)
	{
		int fieldindex = -1;
		if(formFields != null)
		{
			int cnt = formFields.size();
			for(int i = 0; i < cnt; i++)
			{
				PDFFormField fld = (PDFFormField)formFields.get(i);
				if(fld.dict.originalObjNo != objDict.originalObjNo)
				{
					continue;
				}
				fieldindex = i;
				break;
			}

		}
		return fieldindex;
	}

	void writeText(PageRangeSettings pgRange, Writer textWriter)
		throws PDFException, IOException, InsufficientPermissionsException
	{
		TXTWriterFormatterSettings formatSetting = new TXTWriterFormatterSettings();
		writeText(pgRange, textWriter, formatSetting);
	}
	static final int DEFAULT_MODE2 = 0;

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

        PageElementScanner scanner = null;
        int pageNum = 0;
        iter = pages.iterator();
        while (iter.hasNext()) {
            pageNum = ((Integer) iter.next()).intValue();
            PDFPage page = getPageAt(pageNum);
            if (page.status == 1) {
                continue;
            }
            scanner = new PageElementScanner(pageNum, (PDF) this, handler, this, elementTypes, elements);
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
        List annotations = page.getAnnotationsOfType(type);
        PDFAnnot at;

        for (int i = 0; i < annotations.size(); i++) {
            at = (PDFAnnot) annotations.get(i);
            if (at instanceof MarkupAnnot) {
                PDFPopUpAnnot pp = ((MarkupAnnot) at).getPopup();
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
        return pdfPage.getAnnotationsOfType(type);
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
    static final int DEFAULT_SCOPE_MASK = 7;

    private void addBookmarkSearchElements(String bookmarkName,
            PDFBookmark bookmark, List<BookmarkEntry> result, List<List<PDFSearchElement>> results,
            List<SearchItem> searchItemList) {
        BookmarkEntry objObjectEntry;
        List resultListOfSearchItem;

        for (int k = 0; k < result.size(); k++) {
            objObjectEntry = (BookmarkEntry) result.get(k);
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
                        PDFObject obj = pdfPage.originDoc.reader.resolveReference((PDFIndirectReference) val);
                        fontDict = (PDFDict) obj;
                    } else if (val instanceof PDFDict) {
                        fontDict = (PDFDict) val;
                    }
                    if (fontDict != null) {
                        if (replaceSameFontName) {
                            Map dictMap = (HashMap) fontDict.map;
                            Object object = dictMap.get(new PDFName("BaseFont"));
                            String baseFontName = ((PDFName) object).getString();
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
                                fontDescDict = (PDFDict) pdfPage.originDoc.reader.resolveReference(object);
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
                            fontDescDict = (PDFDict) pdfPage.originDoc.reader.resolveReference(object);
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
                String fileName = getSourceFileName((PDF) this);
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
                image = renderPageWithType(pageNo, (int) page.getWidthInPoints(),
                        (int) page.getHeightInPoints(), getLineHeight(compression), dpi,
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
            forms = page.getFormFieldsOfType(type);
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

	final static int
		EDIT_FILE_MODE = 2;
	int formFlags;
	boolean needsDefaultFonts;

	void applyPageSettings(
			String outputFilename,
			PageRangeSettings settings,
			int imageType,
			float imageQuality)
			throws PDFException, IOException, InsufficientPermissionsException
	{
		if (mode != EDIT_FILE_MODE)
			throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));

		Vector pages = getPages(settings);
		if (pages == null || pages.size() == 0)
			throw new PDFException(ExceptionMessages.getString(SearchElement.decodeString("")));

		if (imageType < -1 || imageType > 8)
			throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));

		if (imageQuality < 0 || imageQuality > 1.0f)
			throw new PDFException(ExceptionMessages.getString(SearchElement.decodeString("")));

		writeTiffPages(outputFilename, pages, imageType, imageQuality);
	}

	protected void updateTemplates(Document document) throws IOException, PDFException {

        Node root = document.getDocumentElement();

        List formFieldList = getAllFormFields();
        updateTemplatesValues (root, formFieldList);
    }

	 /**
     *  Updates the XFA object with corresponding components
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     * @throws TransformerException
     * @throws TransformerConfigurationException
     * @throws PDFException
     *
     */
	protected void updateXFA() throws PDFException, IOException, ParserConfigurationException,
			SAXException, TransformerConfigurationException, TransformerException {
		if (contentArray == null && contentStream2 == null)
			return;

		if (contentStream2 == null) {
			for (int i = 0; i < contentArray.getList().size(); i = i + 2) {
				PDFObject keyObj = (PDFObject)contentArray.getList().get(i);
				PDFStream streamObj = null;
				streamObj = (PDFStream) reader.resolveReference((PDFObject)contentArray.getList().get(i + 1));
				if(streamObj != null)
					PDFFilter.decompress(streamObj);

				PDFString key = null;
				if (keyObj instanceof PDFString) {
					key = (PDFString) keyObj;
				}

				if (key != null && streamObj != null) {
					if (key.getString().equalsIgnoreCase(PDFPatternGraphicsState.decodeString(""))) {
						String temp = null;
						byte[] signByte = null;
						signByte = new byte[streamObj.streamBuffer.capacity()];
						streamObj.streamBuffer.get(signByte);

						temp = new String(signByte);
						ByteArrayInputStream is = new ByteArrayInputStream(temp.getBytes());

						DocumentBuilderFactory dbf = DocumentBuilderFactory
								.newInstance();
						// external entities and DTDs are not resolved
						dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
						dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
						DocumentBuilder db = dbf.newDocumentBuilder();

						db.setEntityResolver(null);

						datasetsDocument = db.parse(is);

						updateDatasets(datasetsDocument);

						TransformerFactory transformerFactory = TransformerFactory
								.newInstance();
						Transformer transformer = transformerFactory
								.newTransformer();
						DOMSource domSource = new DOMSource(datasetsDocument);
						PDFByteOutputStream streamResult = new PDFByteOutputStream();
						StreamResult result = new StreamResult(streamResult);
						transformer.transform(domSource, result);

						ByteBuffer buff = ByteBuffer
						.wrap(streamResult.getBuffer());
						buff = (ByteBuffer) buff.limit(streamResult.size());
						buff = buff.slice();
						streamObj.setBuffer(buff);

						streamObj.streamDict.map.remove(new PDFName(""));
						contentStream = streamObj;
						datasetsDocument = null;
					}
					if (key.getString().equalsIgnoreCase(SearchElement.decodeString(""))) {
						String temp = null;
						byte[] signByte = null;
						signByte = new byte[streamObj.streamBuffer.capacity()];
						streamObj.streamBuffer.get(signByte);

						temp = new String(signByte);
						ByteArrayInputStream is = new ByteArrayInputStream(temp
								.getBytes());

						DocumentBuilderFactory dbf = DocumentBuilderFactory
								.newInstance();
						// external entities and DTDs are not resolved
						dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
						dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
						DocumentBuilder db = dbf.newDocumentBuilder();

						db.setEntityResolver(null);

						xmlDocument = db.parse(is);

						updateTemplates(xmlDocument);

						TransformerFactory transformerFactory = TransformerFactory
								.newInstance();
						Transformer transformer = transformerFactory
								.newTransformer();
						DOMSource domSource = new DOMSource(xmlDocument);
						PDFByteOutputStream streamResult = new PDFByteOutputStream();
						StreamResult result = new StreamResult(streamResult);
						transformer.transform(domSource, result);

						ByteBuffer buff = ByteBuffer
						.wrap(streamResult.getBuffer());

						buff = (ByteBuffer) buff.limit(streamResult.size());
						buff = buff.slice();

						streamObj.setBuffer(buff);
						streamObj.streamDict.map.remove(new PDFName(""));
						extraStream = streamObj;
						xmlDocument = null;
					}
				}
			}
		}

	}

	private void addFormField(PDFFormField formField) {
		if(formFields == null)
			formFields = new ArrayList<PDFFormField>();
		formFields.add(formField);
	}

	PDFProDocument() {
		this.attachments = null;
		this.pendingFields = null;
		this.dpi = 72;
		scaleFactor = 1.0;
		random = new Random(273946158L);
		objectCache = new Hashtable<Integer, FontResource>();
		annotationsByPage = new Hashtable<Integer, List<PageTextSearch>>();
		PDFRenderingSettings settings = new PDFRenderingSettings();
		this.getPreferences().setRenderingSettings(settings);
	}
	private void collectAnnotationActions(String key, PDFActionType actionType,
			PDFAnnot annotation, PDFAction action, int ppage,
			List<BookmarkEntry> entries, List<List<PDFSearchElement>> searchResultElementLists,
			List<SearchItem> searchItems) {

		for (int k = 0; k < entries.size(); k++) {
			BookmarkEntry bookmarkEntry = entries.get(k);
			PDFSearchElementAnnotationAction actionSearchElement = new PDFSearchElementAnnotationAction();
			actionSearchElement.foundInElementType = SearchScope.ANNOTATION_ACTIONS;
			actionSearchElement.setAnnotation(annotation);
			actionSearchElement.setAnnotationAction(action);
			actionSearchElement.setAnnotationActionType(actionType);
			actionSearchElement.setAnnotationActionValue(key);
			actionSearchElement.boundingRects = new ArrayList<>();
			actionSearchElement.matchString = bookmarkEntry.name;
			actionSearchElement.indexOfMatchStringInLine = bookmarkEntry.offset;
			actionSearchElement.lineContainingMatchString = key;
			actionSearchElement.startPageNumOfMatchString = ppage;
			List matchingSearchElementsList = searchResultElementLists.get(bookmarkEntry.generation);
			matchingSearchElementsList.add(actionSearchElement);

		}
	}

	@Override
	protected void writeDigitalSignature() throws IOException, PDFException {
		if (digitalSignature == null)
			return;
		else {
			int objNum = digitalSignature.signatureDictionary.getObjectNumber();
			offset[objNum] = bytesWritten;
			bytesWritten += writer.writeIndirectObject(digitalSignature.signatureDictionary);
			digitalSignature.firstLength = bytesWritten
					- digitalSignature.firstLength - 10;
			digitalSignature.secondOffset = bytesWritten
					- digitalSignature.secondOffset - 10;
			digitalSignature.signatureSize = bytesWritten
					- digitalSignature.signatureSize - 10;
		}
	}


	@Override
	HashMap getFormFieldFontMap() throws PDFException, IOException {
		if (!needsDefaultFonts)
			return null;

		if (pendingFields2 == null) {
			pendingFields2 = new ArrayList();
			PDFFont font1 = PDFFont.create("", 12, 0); //$NON-NLS-1$
			PDFFont font2 = PDFFont.create(PDFPatternGraphicsState.decodeString(""), 12, 0); //$NON-NLS-1$
			pendingFields2.add(font1);
			pendingFields2.add(font2);
		}


		HashMap map = new HashMap();
		HashMap fontMap = new HashMap();
		int count = pendingFields2.size();
		for (int i = 0; i < count; i++) {
			PDFFont font = (PDFFont) pendingFields2.get(i);
			String name = "" + font.getPDFName(); //$NON-NLS-1$
			PDFName fontName = new PDFName(name);
			if (this.fontMap == null || !this.fontMap.containsKey(fontName))
				writeFontObject(this, fontMap, fontName, font);
			else
				fontMap.put(fontName, new PDFIndirectReference(((PDFObject) this.fontMap
						.get(fontName)).objNumber, 0));
		}

		map.put(new PDFName(""), new PDFDict(fontMap)); //$NON-NLS-1$
		String defaultFont = SearchElement.decodeString("") + ((PDFFont) pendingFields2.get(currentPage)).getPDFName(); //$NON-NLS-1$
		String defaultColor = PDFWriter.format(color.getRed() / 255.0f) + ' '; //$NON-NLS-1$
		defaultColor += PDFWriter.
		format(color.getGreen() / 255.0f) + ' '; //$NON-NLS-1$
		defaultColor += PDFWriter.format(color.getBlue() / 255.0f) + PDFPatternGraphicsState.decodeString(""); //$NON-NLS-1$
		defaultFont += ' ';
		defaultFont += (appendMode ? SearchElement.decodeString("")
				: PDFPatternGraphicsState.decodeString("")) + ""; // //$NON-NLS-1$ //$NON-NLS-2$
		defaultFont += SearchElement.decodeString(""); //$NON-NLS-1$
		defaultFont += defaultColor;

		HashMap objMap = new HashMap();
		// add page fields
		int pCount = getPageCount();
		for (int p = 1; p <= pCount; p++) {
			PDFPage page = getPageAt(p);
			if(page.deleted)
				continue;
			if(page.fieldList == null)
				continue;
			int fCount = page.fieldList.size();
			for(int f = 0; f < fCount; f++) {
				PDFFormField field = (PDFFormField) page.fieldList.get(f);
				objMap.put(new PDFIndirectReference(
						field.dict.objNumber, 0),
						PDFNull.DUMMY);
			}

		}
		// add doc fields
		if (fieldMap != null) {
			Iterator i = fieldMap.keySet().iterator();
					while (i.hasNext()) {
						PDFFormField field = (PDFFormField)i.next();
						objMap.put(new PDFIndirectReference(field.dict.objNumber, 0), PDFNull.DUMMY);
					}
		}
		if(formFields != null) {
			int fCount = formFields.size();
			for(int f = 0; f < fCount; f++) {
				PDFFormField field = (PDFFormField) formFields.get(f);
				objMap.put(new PDFIndirectReference(field.dict.objNumber, 0), PDFNull.DUMMY);
			}
		}
		List<PDFIndirectReference> fields = new ArrayList<PDFIndirectReference>(objMap.keySet());

		HashMap acroForm = new HashMap();
		acroForm.put(new PDFName(""), new PDFInteger(formFlags)); //$NON-NLS-1$
		acroForm.put(new PDFName(""), new PDFString(defaultFont)); //$NON-NLS-1$
		acroForm.put(new PDFName(""), new PDFDict(map)); //$NON-NLS-1$
		acroForm.put(new PDFName(""), new PDFArray(fields)); //$NON-NLS-1$
		if (this.overrideFieldAppearanceStreams)
			acroForm.put(new PDFName(""), PDFBoolean.TRUE); //$NON-NLS-1$
		if (digitalSignature != null)
			acroForm.put(new PDFName(PDFPatternGraphicsState.decodeString("")), new PDFInteger(3)); //$NON-NLS-1$

		return acroForm;
	}

	private int indexOfOption(String option, String compressionType) throws PDFException {
		String[] compressionTypes = getCompressionTypes(compressionType);
		for (int i = 0; i < compressionTypes.length; i++) {
			if (compressionTypes[i].equalsIgnoreCase(option))
				return i;
		}
		return 0;
	}

	void setDefaultFont2(PDFFont font) throws PDFException, IOException {
		replaceFontOnPages(font, null, false, true, false, false, false);
	}

	synchronized void resetPageFields(PageRangeSettings settings)
			throws PDFException, InsufficientPermissionsException, IOException {
		Vector pages = getPageObjects(settings);
		Iterator i = pages.iterator();
		while (i.hasNext())
			((PDFPage) i.next()).resetFields();
	}

	synchronized void parseDate(String format) throws IOException,
			PDFException, InsufficientPermissionsException {

		int pCount, i, fCount;

		PDFPage page = null;
		List fields = null;
		PDFFormField field = null;
		pCount = getPageCount();
		for (int p = 1; p <= pCount; p++) {
			page = getPageAt(p);
			fields = page.getFormFieldsByName(format);
			if (fields != null && !fields.isEmpty()) {
				fCount = fields.size();
				for (int j = 0; j < fCount; j++) {
					field = (PDFFormField) fields.get(j);
					if ((field.fieldType == 4 || field.fieldType == 3)
							&& field.kids != null) {
						for (i = 0; i < field.kids.size(); i++) {
							PDFFormField kid = (PDFFormField) field.kids
									.get(i);
							if (removeField(page, kid))
								i--;
						}
					} else
						removeField(page, field);
				}
			}
		}

		pruneFormFields();
		return;
	}

	/**
	 * Redacts text in the PDF document as specified in {@code searchStringList}. Covers the searched text with the given {@code replaceString} and the option to specify its {@code font}.
	 * <p>
	 * The {@code pen} and {@code brush} arguments determine the appearance of the redaction stamp.
	 *
	 * @param pageRange Specifies which pages need to be processed
	 * @param searchStringList {@code List<? extends String>} objects or Strings that contain the texts to be redacted
	 * @param searchModeList {@code List<? extends Integer>} objects or {@code int}s that contain the search criteria
	 * @param searchOptionsList {@code List<? extends Integer>} objects or {@code int}s that contain the search option
	 * @param pen The border PDFPen used to fill the redaction stamp rectangle
	 * @param brush The brush used to fill the redaction stamp rectangle
	 * @param replaceString the text to stamp over the redacted text
	 * @param font {@code PDFFont} to be used to stamp the replace text
	 * @param replaceStringColor color of the replace text
	 * @param fontSizeAuto {@code true} to fit the replace text to the redacted area; {@code false} to use the font size
	 * @throws IOException If this document is not open or an I/O error occurs
	 * @throws PDFException  If any of the standard PDF Document Studio exceptions occur
	 * @throws InsufficientPermissionsException
	 */
	public void redactText(PageRangeSettings pageRange, List searchStringList,
			List searchModeList, List searchOptionsList, PDFPen pen,
			PDFBrush brush, String replaceString, PDFFont font, Color replaceStringColor,
			boolean fontSizeAuto) throws PDFException, IOException, InsufficientPermissionsException {

		try {
			checkPermission(Operation.REDACTION);
		} catch (DocumentStudioException pe) {
			throw new InsufficientPermissionsException(ExceptionMessages.getString(SearchElement.decodeString("")) + //$NON-NLS-1$
					ExceptionMessages.getString(Operation.REDACTION.toString()), pe);
		}
		List searchItems = buildSearchItems(searchStringList, searchModeList, searchOptionsList);
		FillSettings fillSettings = new FillSettings(pen, brush);
		fillSettings.getFillText().setReplaceText(replaceString);
		fillSettings.getFillText().setFont(font);
		fillSettings.getFillText().setReplaceTextColor(replaceStringColor);
		if (fontSizeAuto)
			fillSettings.getFillText().setFontSizingMode(FontSizingMode.AUTO_FIT);
		else
			fillSettings.getFillText().setFontSizingMode(FontSizingMode.USE_FONT_SIZE);
		RedactSettings settings = null;
		redactText(searchItems, pageRange, fillSettings, settings);
	}

	private void resetFieldAppearances(PDFFormField field)
			throws PDFException, IOException {

		field.dict.objNumber = 0;
		field.dict.originalObjNo = 0;
		PDFStream appStream = null, resolvedStream = null;
		if (field.dict.getMap().containsKey(new PDFName(""))) {
			PDFDict map = (PDFDict)field.dict.getMap().get(
					new PDFName(""));
			if (map.getMap().containsKey(new PDFName(""))) {
				PDFObject normalAS = (PDFObject)map.getMap().get(
						new PDFName(""));
				PDFObject obj = reader.resolveReference(normalAS);
				if (obj instanceof PDFStream) {
					resolvedStream = (PDFStream) obj;
					appStream = (PDFStream) resolvedStream.clone();
					field.appearance = new PDFFormCanvas(
							appStream.getDictionary(), appStream.getBuffer());
					field.appearance.rotation = field.rotation;
					field.appearance.originalObjNo = 0;
					field.appearance.objNumber = 0;
					field.appearance.imported = true;
				}
				if (obj instanceof PDFDict && field instanceof ButtonField) {
					ButtonField ff = (ButtonField) field;
					PDFObject keyedAS = (PDFObject) ((PDFDict) obj).getMap().get(ff.onStateName);
					if (keyedAS != null) {
						if (keyedAS instanceof PDFIndirectReference)
							keyedAS = (PDFStream)reader.resolveReference(keyedAS);
						if (keyedAS instanceof PDFStream) {
							PDFStream as = (PDFStream)((PDFStream)keyedAS).clone();
							PDFFormCanvas writer =
								new PDFFormCanvas(as.getDictionary(), as.getBuffer());
							writer.rotation = ff.rotation;
							ff.addNormalAppearance(writer, 1);
						}
					}

					PDFObject namedAS = (PDFObject) ((PDFDict) obj).getMap().get(new PDFName(PDFPatternGraphicsState.decodeString("")));
					if (namedAS != null) {
						if (namedAS instanceof PDFIndirectReference)
							namedAS = (PDFStream)reader.resolveReference(namedAS);
						if (namedAS instanceof PDFStream) {
							PDFStream as = (PDFStream)((PDFStream)namedAS).clone();
							PDFFormCanvas writer =
								new PDFFormCanvas(as.getDictionary(), as.getBuffer());
							writer.rotation = ff.rotation;
							ff.addNormalAppearance(writer, 0);

						}
					}
				}
			}

			if (map.getMap().containsKey(new PDFName(""))) {
				PDFObject downAS = (PDFObject)map.getMap().get(
						new PDFName(""));
				PDFObject obj = reader.resolveReference(downAS);
				if (obj instanceof PDFStream) {
					resolvedStream = (PDFStream) obj;
					appStream = (PDFStream) resolvedStream.clone();
					field.downAppearance = new PDFFormCanvas(
							appStream.getDictionary(), appStream.getBuffer());
					field.downAppearance.rotation = field.rotation;
					field.downAppearance.originalObjNo = 0;
					field.downAppearance.objNumber = 0;
					field.downAppearance.imported = true;
				}
				if (obj instanceof PDFDict && field instanceof ButtonField) {
					ButtonField ff = (ButtonField) field;
					PDFObject keyedAS = (PDFObject) ((PDFDict) obj).getMap().get(ff.onStateName);
					if (keyedAS != null) {
						if (keyedAS instanceof PDFIndirectReference)
							keyedAS = (PDFStream)reader.resolveReference(keyedAS);
						if (keyedAS instanceof PDFStream) {
							PDFStream as = (PDFStream)((PDFStream)keyedAS).clone();
							PDFFormCanvas writer =
								new PDFFormCanvas(as.getDictionary(), as.getBuffer());
							writer.rotation = ff.rotation;
							ff.addDownAppearance(writer, 1);

						}
					}

					PDFObject namedAS = (PDFObject) ((PDFDict) obj).getMap().get(new PDFName(SearchElement.decodeString("")));
					if (namedAS != null) {
						if (namedAS instanceof PDFIndirectReference)
							namedAS = (PDFStream)reader.resolveReference(namedAS);
						if (namedAS instanceof PDFStream) {
							PDFStream as = (PDFStream)((PDFStream)namedAS).clone();
							PDFFormCanvas writer =
								new PDFFormCanvas(as.getDictionary(), as.getBuffer());
							writer.rotation = ff.rotation;
							ff.addDownAppearance(writer, 0);

						}
					}
				}
			}

			if (map.getMap().containsKey(new PDFName(""))) {
				PDFObject rolloverAS = (PDFObject)map.getMap().get(
						new PDFName(""));
				PDFObject obj = reader.resolveReference(rolloverAS);
				if (obj instanceof PDFStream) {
					resolvedStream = (PDFStream) obj;
					appStream = (PDFStream) resolvedStream.clone();
					PDFFormCanvas appWriter = new PDFFormCanvas(
							appStream.getDictionary(), appStream.getBuffer());
					field.rolloverAppearance = appWriter;
					field.rolloverAppearance.rotation = field.rotation;
					field.rolloverAppearance.originalObjNo = 0;
					field.rolloverAppearance.objNumber = 0;
					field.rolloverAppearance.imported = true;
				}
				if (obj instanceof PDFDict && field instanceof ButtonField) {
					ButtonField ff = (ButtonField) field;
					PDFObject keyedAS = (PDFObject) ((PDFDict) obj).getMap().get(ff.onStateName);
					if (keyedAS != null) {
						if (keyedAS instanceof PDFIndirectReference)
							keyedAS = (PDFStream)reader.resolveReference(keyedAS);
						if (keyedAS instanceof PDFStream) {
							PDFStream as = (PDFStream)((PDFStream)keyedAS).clone();
							PDFFormCanvas writer =
								new PDFFormCanvas(as.getDictionary(), as.getBuffer());
							writer.rotation = ff.rotation;
							ff.addRolloverAppearance(writer, 1);

						}
					}

					PDFObject namedAS = (PDFObject) ((PDFDict) obj).getMap().get(new PDFName(PDFPatternGraphicsState.decodeString("")));
					if (namedAS != null) {
						if (namedAS instanceof PDFIndirectReference)
							namedAS = (PDFStream)reader.resolveReference(namedAS);
						if (namedAS instanceof PDFStream) {
							PDFStream as = (PDFStream)((PDFStream)namedAS).clone();
							PDFFormCanvas writer =
								new PDFFormCanvas(as.getDictionary(), as.getBuffer());
							writer.rotation = ff.rotation;
							ff.addRolloverAppearance(writer, 0);
						}
					}
				}
			}
		}


	}

	/**
	 * Runs the page settings with the given scale factor, then restores the default scale.
	 *
	 * @param pageRange Which pages to include
	 * @param imageToPdfScaleFactor Scaling factor
	 * @throws IOException If an I/O error occurs
	 * @throws PDFException
	 * @throws InsufficientPermissionsException
	 */
	void applyScaledPageSettings(
		String filename,
		PageRangeSettings pageRange,
		int imageType,
		float imageQuality,
		int imageToPdfCompression,
		double imageToPdfScaleFactor)
		throws PDFException, IOException, InsufficientPermissionsException{
		if(imageToPdfScaleFactor < 0)
			throw new PDFException(ExceptionMessages.getString(""));

		this.scaleFactor = imageToPdfScaleFactor;
		writeWithResolution(filename, pageRange, imageType, imageQuality, imageToPdfCompression);
		this.scaleFactor = 1.0;
	}

	protected void updateDatasets(Document document) throws IOException, PDFException {
		Node xfaRootNode = document.getDocumentElement();
		String root = SearchElement.decodeString("");
		Node rootNode = getSubNode(root, xfaRootNode);

        List formFieldList = getAllFormFields();
        updateFormfieldData (formFieldList, rootNode);
	}

	void addSignatureField(String certificate, String pword, String reason,
			String location, String contactInfo, int maxSignatureSize,
			Date date, String fieldName, PDFRect rect,
			PDFFormCanvas appStream) throws PDFException, IOException, InsufficientPermissionsException {
		PdfSignature sigInfo = new PdfSignature(certificate, pword,
				reason, location, contactInfo, maxSignatureSize);
		sigInfo.setFieldName(fieldName);
		sigInfo.setFieldRect(rect);
		sigInfo.setTimeStamp(date);
		sigInfo.setFieldAppearanceStream(appStream);
		attachSignatureField(sigInfo);
	}
    private static final PDFName emptyKey = new PDFName("");
    ArrayList itemList;
    boolean updated;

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
                imageWidth = (int)page.getWidthInPoints();
                imageHeight = (int)page.getHeightInPoints();
                writePageImage(name, pageRangeSettings, prefix, imageWidth, imageHeight, quality, prefix2, actualPrefix, pageNumber, pageNumbers.size());
            }
        }
    }


    synchronized void replaceAnnotations(int sourcePageNo, int destinationPageNo)
    throws IOException, PDFException, InsufficientPermissionsException {
        replaceAnnotations(sourcePageNo, destinationPageNo, true);
    }

    /**
     * Puts copies of the source page's annotations on the destination page; with
     * <code>removeExisting</code> the destination page's own annotations are dropped first.
     */
    synchronized void replaceAnnotations(int sourcePageNo, int destinationPageNo, boolean removeExisting)
    throws IOException, PDFException, InsufficientPermissionsException {
        List annots = getPageAt(sourcePageNo).getAnnotList();
        PDFPage destPage = getPageAt(destinationPageNo);
        if (removeExisting) {
            destPage.rAnnotList = null;
            destPage.setAnnotations(null);
        }
        destPage.applyAnnotations(annots);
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
        writePageText(pageIndex, writer, settings);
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
            pDict = (PDFDict)reader.resolveReference((PDFObject) pageDictObject);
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
                            removeField(page, tempField);
                            j--;
                        }
                    }
                }
                else{
                    buildFieldAppearance(page, pdfField, isTerminalField, flattenNonFormFields);
                    removeField(page, pdfField);
                }
            }
        }
        pruneFormFields();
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
                    newFilePath = replaceSearchText(filePath, searchItems, scope, replaceText);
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
                    newUri = replaceSearchText(uri, searchItems, scope, replaceText);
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
                    newLaunchApp = replaceSearchText(launchApp, searchItems, scope, replaceText);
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
                                removeField(page, tempField);
                                j--;
                            }
                        }
                    }
                    else{
                        buildFieldAppearance(page, pdfField, isTerminalField, keepAnnot);
                        removeField(page, pdfField);
                    }
                }
            }
        }
        pruneFormFields();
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
            pageX = cropWidth/page.getWidthInPoints();
            pageY = cropHeight/page.getHeightInPoints();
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
            if(annot instanceof MarkupAnnot){
                PDFPopUpAnnot parentAnnot = ((MarkupAnnot)annot).getPopup();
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
            PDFTextSearcher searchTask = new PDFTextSearcher(this);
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
            } finally {
                getPreferences().getPasswordSettings().setForceFullPermission(backupIsFullPermissionSet);
                fullPermissionGranted = isForceFullPermission;
            }

            if (Framework.logger.isInfoEnabled()) {
                Framework.logger.info(PDFPatternGraphicsState.decodeString("")+ fileName);
            }
            searchPages(searchItems, pageRange, list);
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
                page.addAnnotation((PDFAnnot)annotations.get(i));
            }
            if(fromEndDocument2){
                //Reset annotation list in page object.
                page.rAnnotList = null;
            }
        }
    }

    private ByteArrayOutputStream outputBuffer;

    boolean processed = false;

    int pageCounter;

	private IIOMetadata buildImageMetadata(ImageWriter writer, BufferedImage image,
			ImageWriteParam param, int resolutionDPI) throws PDFException {
		
		IIOMetadata metadata = null;
		
		try{
			Class metadataClass = Class.forName(PDFPatternGraphicsState.decodeString(""));
			
			metadata = createImageMetadata(image, writer, param);
			
			Method rootGetter = metadataClass.getMethod(SearchElement.
					decodeString(""), null);

			Object root = rootGetter.invoke(metadata, null);
			
			Class factoryClass = Class.forName(PDFPatternGraphicsState.decodeString(""));	
			
			Method instanceGetter = factoryClass.getMethod(SearchElement.
					decodeString(""), null);
			
			Object factory = instanceGetter.invoke(null, null);
			
			Method tagLookup = factoryClass.getMethod(PDFPatternGraphicsState.decodeString(""), new Class[] { int.class });
			
			// TIFF tag numbers 278, 282 and 283
			Object rowsTag = tagLookup.invoke(factory, new Integer(278));
			Object xResolutionTag = tagLookup.invoke(factory, new Integer(282));
			Object yResolutionTag = tagLookup.invoke(factory, new Integer(283));
			
			// Consider resolution in DPI
			long[][] denominator_or_numerator = new long[1][2];
			denominator_or_numerator[0] = new long[] { (long) resolutionDPI, 1 };
			
			//Get required classes using Java Reflection
			Class tagClass = Class.forName(SearchElement.
											decodeString(""));
			
			Class fieldClass = Class.forName(PDFPatternGraphicsState.
			                                decodeString(""));
			
			Constructor fieldConstructor = fieldClass.getConstructor(tagClass, int.class);
			
			Constructor valueFieldConstructor = fieldClass.getConstructor(tagClass, 
		                                       int.class, 
		                                       int.class, Object.class);
			Class directoryClass = 
				Class.forName(SearchElement.decodeString(""));

			Method addField = directoryClass.getMethod(PDFPatternGraphicsState.
					                           decodeString(""), new Class[] { fieldClass });
			
			Object rowsField = fieldConstructor.newInstance(rowsTag,
					                                         new Integer(image.getHeight()));			
			
			addField.invoke(root, new Object[] { rowsField });
			
			// field type 5 with a count of 1
			Object xResolutionField = valueFieldConstructor.newInstance(xResolutionTag,
			                                new Integer(5),
			                                new Integer(1), 
			                                denominator_or_numerator);			

			addField.invoke(root, new Object[] { xResolutionField });
			
			Object yResolutionField = valueFieldConstructor.newInstance(yResolutionTag,
			                                new Integer(5),
			                                new Integer(1), 
			                                denominator_or_numerator);
			
			addField.invoke(root, new Object[] { yResolutionField });
		} catch (Exception e2) {
			return null;
		}
		
		return metadata;
	}

    /**
	 * Redacts the matches of the specified search items in a PDF document. 
	 * Each redacted match is covered by a filled region, drawn with the properties 
	 * specified by the <code>fillSettings</code> parameter.
	 * 
	 * @param searchItems list of search items whose matches are to be redacted
	 * @param pageRange range of pages of the PDF document in which to search for matches
	 * @param fillSettings the settings specifying how to fill the region of the redacted text. 
	 * Optionally the text to be drawn over the filled region can also be specified. 
	 * A <code>null</code> value means default fill settings.
	 * @param redactSettings the settings that specify additional redaction options. 
	 * A <code>null</code> value means default redaction settings.
	 * @throws PDFException thrown in lieu of more specific exceptions that can arise 
	 * during the redaction of a PDF document. 
	 * @throws IOException thrown in lieu of more specific exceptions that can arise 
	 * during the redaction of a PDF document.
	 * @throws InsufficientPermissionsException when the user does not have rights to
	 * redact the PDF document
	 *
	 * @see FillSettings
	 * @see RedactSettings
     */
    public void redactText(List<SearchItem> searchItems,
    		PageRangeSettings pageRange,
			FillSettings fillSettings,
			RedactSettings redactSettings) 
            throws PDFException,
            		IOException,
            		InsufficientPermissionsException {

    	try {
    		checkPermission(Operation.REDACTION);
        }catch(DocumentStudioException e) {
        	throw new InsufficientPermissionsException(
        			ExceptionMessages.getString(SearchElement.decodeString(""))+
        			ExceptionMessages.getString(Operation.REDACTION.toString()), 
        									e);
        }
        //do nothing if search objects are null or empty
        if (searchItems == null || searchItems.isEmpty()) {
        	return;
        }
        
        if(fillSettings == null)
        	fillSettings = new FillSettings();
       
        if(redactSettings == null)
        	redactSettings = new RedactSettings();
        
        //Get the search items search result
        List list = this.search(searchItems, pageRange);
        
        if(Framework.logger.isInfoEnabled()){
    		Framework.logger.info(PDFPatternGraphicsState.decodeString("") +
    				fileName);
        }
        
        List foundSearchElementsList = new ArrayList();                	        
        for (int i = 0; i < list.size(); i++) {
        		ArrayList searchElementList = (ArrayList)list.get(i);
        		foundSearchElementsList.addAll(searchElementList);
        }
        
        HashMap<Integer,GeneralPath> FoundInPaths = null; 
        if(!list.isEmpty()){
        	if(redactSettings.isRemoveAssociatedAnnotations())
        		FoundInPaths = new HashMap<Integer, GeneralPath>(); 
		        	
        	PDFSearchElement ele1;
		    int PageNum;
		    Rectangle2D MainRect;
		    
		    PDFPen pen = fillSettings.getPen();
        	PDFBrush brush = fillSettings.getBrush();
        	String fillText = fillSettings.getFillText().getReplaceText();
        	PDFFont fnt = fillSettings.getFillText().getFont();
        	
        	if(fillText != null && !fillText.equals("")){
        		if(fnt == null){
        			//set the default redacted text font
        			fnt = PDFFont.create("", 10, 0);
        		}
        	}
        	
        	if(Framework.logger.isInfoEnabled()){
				Framework.logger.info(SearchElement.decodeString("") +
						fileName);
        	}
            
            Iterator iter = foundSearchElementsList.iterator();
            while (iter.hasNext()) {
            	
            	ele1 = (PDFSearchElement) iter.next();
            	//only matches in page text and page images are redacted

            	if(ele1.getFoundInElementType() == SearchScope.PAGE_TEXT ||
            			ele1.getFoundInElementType() == SearchScope.PAGE_IMAGES){
            		List rects = ele1.getBoundingRects();
	            	double TotFillWidth = 0;
	            	double fillHeight = ((BoundingRect)rects.get(0)).getBoundingRect().getHeight();
	            	BoundingRect bRect = null;
	    			Rectangle2D imgRect = null;

	    			for(int i =0;i<rects.size();i++){
	    				bRect = (BoundingRect)rects.get(i);
	    				PageNum = bRect.getPageNum();
	    				MainRect = bRect.getBoundingRect();
	    			
		            	if(ele1.getFoundInElementType() == SearchScope.PAGE_TEXT){
		                	//add a filled rectangle
		    				addShapeToPage(PageNum, new PDFRect(MainRect), false, false, pen, brush);
		            	}
		            	
		            	if(ele1.getFoundInElementType() == SearchScope.PAGE_IMAGES){
		            		PDFSearchElementPageImage pSI = ((PDFSearchElementPageImage)ele1);
		            		PDFPageImageElement pageImgeObj = pSI.getImageElement();
		            		
		            		PDFIndirectReference imgRef = pageImgeObj.imageSource.imageInfo.streamRef;  	
		            		
		            		if(maskedImages == null)
		            			maskedImages = new HashMap<PDFIndirectReference, PDFImageHolder>();
		            		
		    	            	PDFImageHolder imgHolder = maskedImages.get(imgRef);
		
		    	            	if(imgHolder == null){
		    	            		imgHolder = new PDFImageHolder();
		    	            		imgHolder.setImageElement(pageImgeObj);
		    	            		imgHolder.setReference(imgRef);
		    	            		imgHolder.setEntries(new ArrayList());
		    	            		maskedImages.put(imgRef, imgHolder);
		    	            	}
		
		    	            
		    	            	List entries = imgHolder.getEntries();
		    	            	imgRect = ((BoundingRect)pSI.getBoundingRectsRelativeToImage().get(i)).getBoundingRect();
		
		    	            	FilledRegion fSI = new FilledRegion(MainRect,false, imgRect,fillSettings);
		    	            	entries.add(fSI);
		            	}
		            	
		            	TotFillWidth += MainRect.getWidth();
		            	
		                //remove annotations in area covered by rectangle
		                if(redactSettings.isRemoveAssociatedAnnotations()){
		                	GeneralPath path = (GeneralPath)FoundInPaths.get(PageNum);
		                	if(path == null){
		                		path = new GeneralPath();
		                		FoundInPaths.put(PageNum, path);
		                	}
		                		
		                	path.append(MainRect,false);
		                }
	    			}
	            	
	               	//add text within it
	                	Color txtColor = fillSettings.getFillText().getReplaceTextColor();
	                	if(txtColor == null){
	                		Color fillTxtColorObj =  ele1.colorAt(0);
                		
		                	if(fillTxtColorObj != null){
		                		txtColor = fillTxtColorObj;
		                	}
		                	
	               		}
	                	
	                	if(fillText != null && !fillText.equals("")){
	                	//resize to fit if selected
	                	boolean fit = 
	                		fillSettings.getFillText().getFontSizingMode() == 
	                					FontSizingMode.AUTO_FIT;
	                				
	                	if(fit){
	                		fitFontToWidth(fillText,fnt,
	                				TotFillWidth, fillHeight );
	                	}
	                	
	                	int totalConsumedLen = 0;
	                	
	                	for(int k=0;k<rects.size();k++){
	                			bRect = (BoundingRect)rects.get(k);
			    				PageNum = bRect.getPageNum();
			    				MainRect = bRect.getBoundingRect();
	                			
	                			String replaceTxt = truncateText(fillText,
	                					totalConsumedLen ,fnt,MainRect.getWidth());
		               		
		               		
		               			addText(PageNum, replaceTxt, new PDFRect(MainRect), 
		               					bRect.getBaseLineStartY(), fnt, txtColor,false);		               			
		               			totalConsumedLen += replaceTxt.length();
		               			
		               			if(totalConsumedLen >= fillText.length()){
		               				break;
		               			}
	                	}//for k
	                	}
            	}
            } //while
            
            if(Framework.logger.isInfoEnabled()){
				Framework.logger.info(PDFPatternGraphicsState.decodeString("") +
						fileName);
        	}
            

        }
        
        applyRedactionCleanup(searchItems, pageRange, fillSettings, redactSettings, FoundInPaths);
    }
    
    boolean removeField(PDFPage currentPage, 
    		PDFFormField field) 
    		throws PDFException, 
    				InsufficientPermissionsException,
    				IOException {
    	
    	try{
			checkPermission(Operation.MODIFY_CONTENTS);
    	}catch(DocumentStudioException e){
    		throw new InsufficientPermissionsException(
    				ExceptionMessages.getString(SearchElement.decodeString(""))+
    				ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), 
    										e);
    	}
    	
    	currentPage.rAnnotList.remove(new PDFIndirectReference(
			field.dict.originalObjNo, field.dict.genNumber));
    	
	
		if(field.page == currentPage){
			if(field.parent!= null){
				return field.parent.kids.remove(field);
			}else{
				return formFields.remove(field);
			}
		}else{
			return false;
		}
	}
    
    private void replaceInDocumentProperties(List<SearchItem> searchItems, String replaceText) throws IOException{
    	PDFDocumentInfo docInfo = (PDFDocumentInfo)getDocumentInfo();
    	try{
			String temp;
			SearchScope type = SearchScope.DOCUMENT_PROPERTIES;

			temp= replaceSearchText(docInfo.getAuthor(), searchItems, type, replaceText);
			docInfo.setAuthor(temp.trim());

			temp= replaceSearchText(docInfo.getComments(), searchItems, type, replaceText);
			docInfo.setComments(temp.trim());

			temp= replaceSearchText(docInfo.getCreator(), searchItems, type, replaceText);
			docInfo.setCreator(temp.trim());

			temp= replaceSearchText(docInfo.getKeywords(), searchItems, type,replaceText);
			docInfo.setKeywords(temp.trim());

			temp= replaceSearchText(docInfo.getProducer(), searchItems, type, replaceText);
			docInfo.setProducer(temp.trim());

			temp= replaceSearchText(docInfo.getSubject(), searchItems, type, replaceText);
			docInfo.setSubject(temp.trim());

			temp= replaceSearchText(docInfo.getTitle(), searchItems, type, replaceText);
			docInfo.setTitle(temp.trim());}
		catch (DocumentStudioException e) {/* 
		 * ignored
		 */}
    }

	/**
	 *  Render a page in the PDF document as an image object. 
	 *  Downsample or upsample the page content by the scale factor specified 
	 *	and render it in the requested image resolution. 
	 *  
	 * @param pageIndex the index of page to render.
	 * @param pageWidth the target page width
	 * @param pageHeight the target page height
	 * @param resolution the resolution the image in DPI
	 * @param scale the  scale factor by which to downsample or upsample the page content
	 * @return the generated image object
	 * @throws PDFException thrown when an argument is invalid or in lieu of more 
	 * specific exceptions that can arise during rendering. 
	 * @throws IOException thrown in lieu of more specific exceptions that can arise 
	 * during rendering.
	 * @throws InsufficientPermissionsException when the user does not have rights to copy the contents of the PDF document
	 */

	BufferedImage renderPageAsImage(int pageIndex, 
	              int pageWidth, int pageHeight, int resolution, double scale) 
	              throws IOException, PDFException,
	              InsufficientPermissionsException{
		
		try{
			checkPermission(Operation.COPY_CONTENTS);
		}catch(DocumentStudioException e){
			throw new InsufficientPermissionsException(
					ExceptionMessages.getString(PDFPatternGraphicsState.decodeString(""))+
    				ExceptionMessages.getString(Operation.COPY_CONTENTS.toString()), 
										e);
    	}
    	
		if(pageIndex < 0 || pageIndex > this.getPageCount()){
			throw new PDFException(ExceptionMessages
					.getString(SearchElement.decodeString("")));
		}
		
		if(pageWidth <=0 || pageHeight <=0){
			throw new PDFException(
					ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));			
		}
		
		if(scale <=0){
			throw new PDFException(
					ExceptionMessages.getString(SearchElement.decodeString("")));			
		}
		
		scaleFactor = scale;
		
		if(resolution <10 || resolution > 4800){
			throw new PDFException(
	                ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));			
		}
		
		int tempWidth = ((int)(pageWidth*(resolution/72D)*scale));
		int tempHeight = ((int)(pageHeight*(resolution/72D)*scale));
		BufferedImage off_Image = 
				new BufferedImage(tempWidth, tempHeight, 
						BufferedImage.TYPE_INT_RGB);						

				Graphics2D g2 = off_Image.createGraphics();

				g2.fillRect(0, 0, tempWidth, tempHeight);
		
				PDFPage page = getPageAt(pageIndex);
				
				double scaleX = 1D;
				double scaleY = 1D;
								
				scaleX = ((double) pageWidth/ (double) page.getWidth()) * scale;
				scaleY = ((double) pageHeight / (double) page.getHeight()) * scale;
				
				//render PDF page content as image
				paintPage(pageIndex,g2, new Point2D.Double(0,0), 
							scaleX, scaleY ,resolution);
			
			
		g2.dispose();
		return off_Image;
}



	private void addBookmarkActionElements(String PKInfo, PDFActionType type, 
			PDFBookmark bookmark, PDFAction action,  List<BookmarkEntry> matches, 
			List<List<PDFSearchElement>> results, List<SearchItem> searchItems) { 

		for(int i = 0; i < matches.size(); i++){
			BookmarkEntry entry = matches.get(i);
			PDFSearchElementBookmarkAction se = new PDFSearchElementBookmarkAction();
			
			se.foundInElementType = SearchScope.ANNOTATION_ACTIONS;
			se.setBookmark(bookmark);
			se.setBookmarkAction(action);
			se.setBookmarkActionType(type);
			
			se.setBookmarkActionValue(PKInfo);
			
			se.boundingRects = new ArrayList<BoundingRect>();
			
			se.matchString = entry.name;
			se.indexOfMatchStringInLine =  entry.offset;
			se.lineContainingMatchString = PKInfo;
			
			se.startPageNumOfMatchString = -1;

			List<PDFSearchElement> matchesForCurrentItem = results.get(entry.generation);
			matchesForCurrentItem.add(se);
		}
	}
	
	protected String removeSpecialChars(String key){
		int p = key.indexOf('[');
		if(p > 0){
			return key.substring(0,p);
		}
		
		return key;
	}

    private void replaceInBookmarks (List<SearchItem> searchItems, String stringToReplace,boolean exactMatch,boolean isCaseSensitive, boolean isReplaceFirstMatch) throws PDFException, IOException {


        PDFBookmark b1 = getFirstBookmark();
        if(b1 == null){
            return;
        }
        String searchText = b1.getTitle();
        searchText = replaceBookmarkTitle(b1, searchItems, stringToReplace,isCaseSensitive,isReplaceFirstMatch);

        if(exactMatch && searchText.equals("")){
            getBookmarkRoot().removeFirstchild();
        }

        PDFBookmark temp = null;
        while (b1 != null) {
            if (b1.getFirstChild() != null) {
                temp = b1.getFirstChild();
                searchText = temp.getTitle();

                searchText = replaceBookmarkTitle(temp, searchItems, stringToReplace,isCaseSensitive,isReplaceFirstMatch);
                if(exactMatch && searchText.equals("")){
                    b1.removeFirstchild();
                }
            } else {
                temp = b1.getNext();
            }
            if (temp != null) {

            	searchText = temp.getTitle();
                if(temp != b1.getFirstChild()){
                    searchText = replaceBookmarkTitle(temp, searchItems, stringToReplace,isCaseSensitive,isReplaceFirstMatch);
                }
                if(exactMatch && searchText.equals("")){
                    b1.removeNext();
                }
                b1 = temp;
                continue;
            }
            if (b1.getParentNode() == null) {
                break;
            }
            try {
                b1 = b1.getParentNode();
                temp = b1.getNext();
                if (temp != null) {
                	
                    searchText = temp.getTitle();
                    
                    searchText = replaceBookmarkTitle(temp, searchItems, stringToReplace,isCaseSensitive,isReplaceFirstMatch);
                    if(exactMatch && searchText.equals("")){
                        b1.removeNext();
                    }
                }
                b1 = temp;
                continue;
            }
            catch (Exception e) {
                break;
            }
        }
    }
    
	void applyDpiAndAddText(String textToAdd,int dpi) throws IOException, 
							PDFException, InsufficientPermissionsException{
		if(dpi < 10 || dpi > 4800){
			throw new PDFException(ExceptionMessages.
					getString(SearchElement.decodeString("")));
		}
		this.dpi = dpi;
		this.addTextToPages(new PageRangeSettings(), 
							textToAdd);
		this.dpi = 72;
		
	}
	
	synchronized int getFieldCount() {
		return fieldCount;
	}
	
	/**
	 *  Render a page in the PDF document as an image object of the specified type. 
	 *  Downsample or upsample the page content by the scale factor specified 
	 *	and render it in the requested image resolution. 
	 *  
	 * @param pageIndex the index of page to render.
	 * @param pageWidth the target page width 
	 * @param pageHeight the target page height 
	 * @param imageType the type of the image, as defined by <code>BufferedImage</code>
	 * @param dpi the resolution the image in DPI
	 * @param scale the  scale factor by which to down sample or up sample the page content
	 * @return the generated image object
	 * @throws PDFException thrown when the page index is invalid or in lieu of more 
	 * specific exceptions that can arise during rendering. 
	 * @throws IOException thrown in lieu of more specific exceptions that can arise 
	 * during rendering.
	 * @throws InsufficientPermissionsException when the user does not have rights to
	 * copy the contents of the PDF document
	 */
	
	BufferedImage renderPageWithType(int pageIndex, 
               int pageWidth, int pageHeight, int imageType, int dpi, double scale) 
               throws PDFException, IOException,
               InsufficientPermissionsException{
	
	try{
		checkPermission(Operation.COPY_CONTENTS);
	}catch(DocumentStudioException e){
		throw new InsufficientPermissionsException(
				ExceptionMessages.getString(PDFPatternGraphicsState.decodeString(""))+
				ExceptionMessages.getString(Operation.COPY_CONTENTS.toString()), 
       										e);
	}
	
	if(pageIndex < 0 || pageIndex > this.getPageCount()){
		throw new PDFException(ExceptionMessages
				.getString(SearchElement.decodeString("")));
	}
	
	int tempWidth = ((int)(pageWidth*(dpi/72D)*scale));
	int tempHeight = ((int)(pageHeight*(dpi/72D)*scale));
	BufferedImage offImage = 
			new BufferedImage(tempWidth, tempHeight, imageType);						
			Graphics2D g2 = offImage.createGraphics();
			g2.fillRect(0, 0, tempWidth, tempHeight);

			PDFPage page = getPageAt(pageIndex);
			
			double scaleX = 1D;
			double scaleY = 1D;
							
			scaleX = ((double) pageWidth/ (double) page.getWidth()) * scale;
			scaleY = ((double) pageHeight / (double) page.getHeight()) * scale;
			
			paintPage(pageIndex,g2, new Point2D.Double(0,0), 
						scaleX, scaleY ,dpi);
		
		g2.dispose();
		return offImage;
		}	
	
	void writePageText(int pageIndex, Writer out, TXTWriterFormatterSettings formatterSettings) 
									throws PDFException, IOException, 
									InsufficientPermissionsException{
		try{
			checkPermission(Operation.COPY_CONTENTS);
		}catch(DocumentStudioException e){
			throw new InsufficientPermissionsException(
					ExceptionMessages.getString(PDFPatternGraphicsState.decodeString(""))+
					ExceptionMessages.getString(Operation.COPY_CONTENTS.toString()), 
					e);
		}
		
		if(out == null)
		throw new PDFException(ExceptionMessages.getString(SearchElement.decodeString("")));
		
		if(pageIndex <1 || pageIndex > this.getPageCount())
		throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));

		if(this.getPageAt(pageIndex).status == 1)
			return;
		if(formatterSettings == null)
			formatterSettings = new TXTWriterFormatterSettings();
		

		PlainTextPageWriter writer = new PlainTextPageWriter(pageIndex,(PDF) this,getStateHolder(),(PDF) this);
		writer.startProcessing();
		writer.writeLines(out,formatterSettings);
		
		out.flush();
	}
	
	private void applyPortfolioLayout(PDFDict portfolio, PortfolioLayoutMode layoutMode) {

		portfolio.setValue(new PDFName(""), new PDFName(""));

		switch (layoutMode) {

		case DETAILS:
			portfolio.setValue(new PDFName(""), new PDFName(""));
			break;
		case TILE:
			portfolio.setValue(new PDFName(""), new PDFName(""));
			break;	
		case HIDDEN:
			portfolio.setValue(new PDFName(""), new PDFName(""));
			break;
		default :
			break;
		}		
	}

    // Searching in Document Properties
    private void searchDocumentProperties(List<SearchItem> searchItems, List<List<PDFSearchElement>> searchResults) throws IOException
    {
        if (Framework.logger.isInfoEnabled())
            Framework.logger.info(SearchElement.decodeString("") + fileName);
        List lMatchArray = null;

        PDFDocumentInfo objPDFDocumentInfo = (PDFDocumentInfo)getDocumentInfo();

        // variable to represent the search scope. will be passed along to many methods
        SearchScope lSearchScope = SearchScope.DOCUMENT_PROPERTIES;

        String lMetaString = objPDFDocumentInfo.getAuthor();
        lMatchArray = collectMatches(lMetaString, searchItems, lSearchScope);
        addDocumentPropertyMatches(lMetaString, PDFDocumentPropertyName.AUTHOR, lMatchArray, searchResults, searchItems);

        lMetaString = objPDFDocumentInfo.getComments();
        lMatchArray = collectMatches(lMetaString, searchItems, lSearchScope);
        addDocumentPropertyMatches(lMetaString, PDFDocumentPropertyName.COMMENTS, lMatchArray, searchResults, searchItems);

        lMetaString = objPDFDocumentInfo.getCreator();
        lMatchArray = collectMatches(lMetaString, searchItems, lSearchScope);
        addDocumentPropertyMatches(lMetaString, PDFDocumentPropertyName.CREATOR, lMatchArray, searchResults, searchItems);

        lMetaString = objPDFDocumentInfo.getKeywords();
        lMatchArray = collectMatches(lMetaString, searchItems, lSearchScope);
        addDocumentPropertyMatches(lMetaString, PDFDocumentPropertyName.KEYWORDS, lMatchArray, searchResults, searchItems);

        lMetaString = objPDFDocumentInfo.getProducer();
        lMatchArray = collectMatches(lMetaString, searchItems, lSearchScope);
        addDocumentPropertyMatches(lMetaString, PDFDocumentPropertyName.PRODUCER, lMatchArray, searchResults, searchItems);

        lMetaString = objPDFDocumentInfo.getSubject();
        lMatchArray = collectMatches(lMetaString, searchItems, lSearchScope);
        addDocumentPropertyMatches(lMetaString, PDFDocumentPropertyName.SUBJECT, lMatchArray, searchResults, searchItems);

        lMetaString = objPDFDocumentInfo.getTitle();
        lMatchArray = collectMatches(lMetaString, searchItems, lSearchScope);
        addDocumentPropertyMatches(lMetaString, PDFDocumentPropertyName.TITLE, lMatchArray, searchResults, searchItems);
        
        if (Framework.logger.isInfoEnabled())
            Framework.logger.info(PDFPatternGraphicsState.decodeString("") + fileName);
    }
    // End searching in Document Properties

    void saveWithOwnerPassword(String fileName, PageRangeSettings range, String password, int permission,
                               int encryptionLength, float targetDPI, String overrideString,
                               String incrementUpdateText, int copies)
            throws IOException, PDFException, InsufficientPermissionsException
    {
        overrideValue = overrideString;

        writeWithDpi(fileName, range, password, permission, encryptionLength, targetDPI, incrementUpdateText, copies);
    }

    /**
     * Perform operations specific to this class when loading a document for
     * editing.
     */
    @Override
    protected void parseCatalog() throws IOException, PDFException
    {
        super.parseCatalog();

        Map mapCatalog = catalog.getDict().getMap();
        int prefKeyCode = -1;

        for (Iterator iter = mapCatalog.keySet().iterator(); iter.hasNext();)
        {
            PDFObject key = (PDFObject) iter.next();
            PDFObject valObj = (PDFObject) mapCatalog.get(key);

            PDFObject dereferencedObj;
            try
            {
                dereferencedObj = reader.resolveReference(valObj);

            }
            catch (PDFException e)
            {
                if (!(e.getMessage().indexOf(SearchElement.decodeString("")) != -1 && ((PDFName) key).getString().equals(
                    "Metadata")))
                    throw e;

                PDFEncryption preserveOffset = reader.encryption;
                reader.encryption = null;
                dereferencedObj = reader.resolveReference(valObj);
                reader.encryption = preserveOffset;
            }

            if (dereferencedObj instanceof PDFNull)
                continue;

            String keyname = ((PDFName) key).getString();

            if (keyname.equals("ViewerPreferences"))
            {
                catalog.pendingRefs.remove(key);

                if (!(dereferencedObj instanceof PDFDict))
                    continue;

                PDFDict viewerPreferences = (PDFDict) dereferencedObj;
                Map mapDict = viewerPreferences.map;

                for (Iterator iterator = mapDict.keySet().iterator(); iterator.hasNext();)
                {
                    PDFName dictKey = (PDFName) iterator.next();
                    PDFObject dictVal = (PDFObject) mapDict.get(dictKey);

                    if (dictVal instanceof PDFBoolean && dictVal.equals(PDFBoolean.TRUE))
                    {
                        String value = dictKey.getString();
                        prefKeyCode = PdfKeyTable.codeOf(value.toUpperCase());
                        switch (prefKeyCode)
                        {
                            case 66:
                                fieldCount |= 0x0001;
                                break;
                            case 67:
                                fieldCount |= 0x0002;
                                break;
                            case 68:
                                fieldCount |= 0x0004;
                                break;
                            case 69:
                                fieldCount |= 0x0008;
                                break;
                            case 70:
                                fieldCount |= 0x0010;
                                break;
                            case 71:
                                fieldCount |= 0x0020;
                                break;
                            default:
                                break;
                        }
                    }
                    else if (dictVal instanceof PDFName)
                    {
                        String value = ((PDFName) dictVal).getString();
                        prefKeyCode = PdfKeyTable.codeOf(value);
                        switch (prefKeyCode)
                        {
                            case 72:
                                fieldCount |= 0x0100;
                                break;
                            case 56:
                                fieldCount |= 0x0200;
                                break;
                            case 57:
                                fieldCount |= 0x0400;
                                break;
                            case 59:
                                fieldCount |= 0x0800;
                                break;
                            case 73:
                                fieldCount |= 0x0040;
                                break;
                            case 74:
                                fieldCount |= 0x0080;
                                break;
                            default:
                                break;
                        }
                    }
                }
                continue;
            }
        }
    }

    /*
     * Removes the collected actions from a PDFBookmark and returns how many were removed
     */
    private int removeBookmarkActions(PDFBookmark bookmark, List<SearchItem> searchItems, String replcaement,
                                      boolean isSilentReplace, boolean isReplaceAll)
    {
        List<PDFAction> allActions = bookmark.getAllActions();
        List<PDFAction> actionsToRemove = new ArrayList<PDFAction>();
        replaceInActions(allActions, actionsToRemove, searchItems, replcaement, isSilentReplace, isReplaceAll, true);
        for (int i = 0; i < actionsToRemove.size(); i++)
            bookmark.removeAction((PDFAction) actionsToRemove.get(i));
        return actionsToRemove.size();
    }

    /**
     * Gets the list of terminal fields from HashMap of all fields
     * @param collectedFields HashMap of all fields
     * @param fieldsToBeCollected keys of the fields to be collected
     * @param value
     * @return ArrayList of normal fields from collectedFields
     * @throws IOException
     * @throws PDFException
     */
    private List collectFormFields(Map collectedFields, List fieldsToBeCollected, PDFPageContent value) throws IOException, PDFException
    {
        PDFFormField field;

        PDFFormField rootField;
        ArrayList retList = new ArrayList();

        for (Iterator iter = collectedFields.keySet().iterator(); iter.hasNext();)
        {
            PDFObject key = (PDFObject) iter.next();
            field = (PDFFormField) collectedFields.get(key);

            rootField = field.parent;

            if (rootField != null && field.nodeKind == 0 && field.fieldType == 8)
            {
                rootField.addKid(field, this);

                if (!retList.contains(rootField))
                {
                    if (rootField.nodeKind == 1)
                        rootField.fieldType = 3;
                    else
                        rootField.fieldType = field.fieldType;

                    retList.add(rootField);
                }

            }
            else
            {
                if (fieldsToBeCollected.contains(key))
                {
                    retList.add(field);
                }
            }
        }

        return retList;
    }

    @Override
    protected void prepareForDigitalSigning()
    {
        if (digitalSignature == null)
            return;

        outputStream = writer.dataOpStream; // save the original output stream

        tempBuffer = null;
        tempFile = null;

        DataOutputStream tmpDataStream = null;
        try
        {
            tempFile = File.createTempFile(PDFPatternGraphicsState.decodeString(""), null);
            tmpDataStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tempFile)));
        }
        catch (Throwable t)
        {
            tempFile = null;
            tempBuffer = new ByteArrayOutputStream();
            tmpDataStream = new DataOutputStream(tempBuffer);
        }

        // temporary stream to write remaining objects

        writer.dataOpStream = tmpDataStream;
    }

    void setHandler(RenderErrorListener handler)
    {
        this.handler = handler;
    }
    
    void drawScaled(int pageNumberTobePrinted, Graphics gc, double xOffset, double yOffset, double width, double height) throws IOException, PDFException
    {
        Point2D offset = new Point2D.Double(xOffset, yOffset);

        double xScaleFactor = width / (getPageAt(pageNumberTobePrinted).getWidth());
        double yScaleFactor = height / (getPageAt(pageNumberTobePrinted).getHeight());

        drawPageAt(pageNumberTobePrinted, gc, offset, xScaleFactor, yScaleFactor);
    }

    protected void setListValues(PDFFormField field, Node dataNode)
    {
        Node nodeToBeReplaced = getSubNode(SearchElement.decodeString(""), dataNode);
        if (nodeToBeReplaced != null && nodeToBeReplaced.getNodeType() != Node.ELEMENT_NODE)
            return;
        dataNode.removeChild(nodeToBeReplaced);

        Node selectedIndexText = xmlDocument.createElement(PDFPatternGraphicsState.decodeString(""));

        ArrayList value = (ArrayList) ((ChoiceField) field).getDisplayValues();

        for (int i = 0; i < value.size(); i++)
        {
            String fieldValue = (String) value.get(i);

            if (fieldValue != null && !fieldValue.equals(""))
            {
                Node formValue = xmlDocument.createElement("text");
                setNodeValue(formValue, fieldValue);
                selectedIndexText.appendChild(formValue);
            }
        }
        dataNode.appendChild(selectedIndexText);
    }

    protected boolean setNodeValue(Node node, String value)
    {
        if ((node == null) || (value == null))
            return false;

        if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
        {
            node.setNodeValue(value);
            return true;
        }
        else if (node.getNodeType() == Node.ELEMENT_NODE)
        {
            if (node.hasChildNodes())
            {

                NodeList nodeList = node.getChildNodes();
                Node currentNode;

                for (int i = 0; i < nodeList.getLength(); i++)
                {
                    currentNode = nodeList.item(i);
                    setNodeValue(currentNode, value);
                }
            }
            else
            {
                if (datasetsDocument != null)
                    node.appendChild(datasetsDocument.createTextNode(value));

                else if (xmlDocument != null)
                    node.appendChild(xmlDocument.createTextNode(value));
            }
            return true;
        }
        return false;
    }

    private synchronized void applyFieldValue(PDFFormField field, PDFPageContent value) throws IOException, PDFException
    {
        field.value = null;
        field.sourceType = 2;

        if (field.nodeKind == 0)
        {
            if (!containsObjectRef((PageAnnotations)value, field.dict.objNumber, field.dict.genNumber))
                field.page = findPageForField(field);
            else
                field.page = value;
        } else
        {
            field.page = value;
        }

        field.load(field.dict, field.page);

        if (field.kids != null)
        {
            int size = field.kids.size();
            PDFFormField currentField;

            for (int i = 0; i < size; i++)
            {
                currentField = (PDFFormField) field.kids.get(i);
                applyFieldValue(currentField, value);
            }
        }
    }

    void renderPageRange(int pageNumberTobePrinted, Graphics gc, Point2D offset, double xScaleFactor,
                                double yScaleFactor, double horizScale, double verticalScale, double rotation)
            throws IOException, PDFException
    {
        PageRenderer renderer = new PageRenderer(pageNumberTobePrinted, (PDF) this);
        renderer.drawTransformed(gc, offset, xScaleFactor, yScaleFactor, horizScale, verticalScale, rotation);
    }

    public List getAttachments() throws PDFException, IOException
    {
        if (mode != MODE_EDIT) return null;
        List attachments = new ArrayList();
        if (this.attachments == null)
        {
            getEmbeddedFiles();
            if (this.attachments == null) return attachments;
            attachments = (List)this.attachments.clone();
        }
        else
        {
            attachments = (List)this.attachments.clone();
        }
        return attachments;
    }

    void attachData(String fileName, byte[] data) throws IOException, PDFException, InsufficientPermissionsException
    {
        attachDataWithFlag(fileName, data, true);
    }

    synchronized boolean notifyLoaded()
    {
        return appendMode;
    }

    private String validateImageFormat(String imageFormat, PageRangeSettings range) throws PDFException
    {
        if(mode == 1)
            throw new PDFException(ExceptionMessages.getString(SearchElement.decodeString("")));
        boolean foundTypeMatch = false;
        if (imageFormat == null || range == null)
            throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
        if(imageFormat.trim().equals(""))
            throw new PDFException(ExceptionMessages.getString(SearchElement.decodeString("")));
        // a leading dot is allowed, as in ".png"
        int tempLength = imageFormat.charAt(0);
        if (tempLength == '.')
            imageFormat = imageFormat.substring(1);
        String [] imageFormats = ImageIO.getWriterFormatNames();
        for (int i = 0; i < imageFormats.length; i++)
        {
            if (imageFormats[i].equalsIgnoreCase(imageFormat))
            {
                foundTypeMatch = true;
                break;
            }
        }
        if (!foundTypeMatch)
            throw new PDFException(imageFormat + PDFPatternGraphicsState.decodeString("") + ExceptionMessages.getString(SearchElement.decodeString("")));
        return imageFormat;
    }
    protected void setAttribute(Element annotElement, String nameAttr, String value)
    {
        annotElement.setAttribute(nameAttr, value);
    }
    
    void attachDataWithFlag(String fileName, byte[] data, boolean willSieve) throws IOException, PDFException, InsufficientPermissionsException
    {
        PDFFileAttachment fileAttachment = new PDFFileAttachment(fileName, data, willSieve);
        addAttachment(fileAttachment);
    }

    void drawPageAt(int pageNumberTobePrinted, Graphics gc, Point2D offset, double xScaleFactor, double yScaleFactor) throws IOException, PDFException
    {
        PageRenderer renderer = new PageRenderer(pageNumberTobePrinted, (PDF) this);
        renderer.drawWithRotation(gc, offset, xScaleFactor, yScaleFactor);
    }

    protected void setViewPref() throws IOException, PDFException
    {
        if (fieldCount != 0)
        {
            Map childDict = new HashMap();

            if ((fieldCount & 0x0001) != 0)
            {
                childDict.put(new PDFName("HideToolbar"), PDFBoolean.TRUE);
            }
            if ((fieldCount & 0x0002) != 0)
            {
                childDict.put(new PDFName("HideMenubar"), PDFBoolean.TRUE);
            }
            if ((fieldCount & 0x0004) != 0)
            {
                childDict.put(new PDFName("HideWindowUI"), PDFBoolean.TRUE);
            }
            if ((fieldCount & 0x0008) != 0)
            {
                childDict.put(new PDFName("FitWindow"), PDFBoolean.TRUE);
            }
            if ((fieldCount & 0x0010) != 0)
            {
                childDict.put(new PDFName("CenterWindow"), PDFBoolean.TRUE);
            }
            if ((fieldCount & 0x0020) != 0)
            {
                childDict.put(new PDFName("DisplayDocTitle"), PDFBoolean.TRUE);
            }
            if ((fieldCount & 0x0040) != 0)
            {
                childDict.put(new PDFName("Direction"), new PDFName(""));
            }
            else if ((fieldCount & 0x0080) != 0)
            {
                childDict.put(new PDFName("Direction"), new PDFName(""));
            }

            PDFName key = new PDFName("NonFullScreenPageMode");
            if ((fieldCount & 0x0100) != 0)
                childDict.put(key, new PDFName("UseNone"));
            else if ((fieldCount & 0x0800) != 0)
                childDict.put(key, new PDFName("UseOC"));
            else if ((fieldCount & 0x0200) != 0)
                childDict.put(key, new PDFName("UseOutlines"));
            else if ((fieldCount & 0x0400) != 0)
                childDict.put(key, new PDFName("UseThumbs"));

            key = new PDFName("ViewerPreferences");
            catalog.getDict().getMap().put(key, new PDFDict(childDict));

            catalog.pendingRefs.remove(key);
        }
    }

    /**
     * Writes document attachments.
     *
     * @throws IOException
     * @throws PDFException
     */
    protected void writeDocAttachment() throws IOException, PDFException
    {
        if (fileAttachList != null && fileAttachList.size() > 0)
        {
            PDFFileAttachment attachment;

            int attachmentSize = fileAttachList.size();
            for (int ii = 0; ii < attachmentSize; ii++)
            {
                attachment = (PDFFileAttachment) fileAttachList.get(ii);
                attachment.write((PDF) this);
            }

            int objNumber = embDict.getObjectNumber();
            offset[objNumber] = bytesWritten;
            bytesWritten += writer.writeIndirectObject(embDict);

            objNumber = namesDict.getObjectNumber();
            offset[objNumber] = bytesWritten;
            bytesWritten += writer.writeIndirectObject(namesDict);
        }
        else if (attachmentsDisabled)
        {
            int objNumber = namesDict.getObjectNumber();
            offset[objNumber] = bytesWritten;
            bytesWritten += writer.writeIndirectObject(namesDict);
        }
    }

    // whether the name holds a character a file name can't have
    private static boolean containsIllegalChars(String name)
    {
        for (int i = 0; i < name.length(); i++)
        {
            char c = name.charAt(i);
            if (c < ' ' || "\\/:*?\"<>|".indexOf(c) != -1)
                return true;
        }
        return false;
    }

    private String sanitizeFileName(String preferredName)
    {
        String fileName = null;
        boolean preferredNameIsSane = true;
        if (preferredName == null)
            preferredName = "";

        boolean illegalChars = containsIllegalChars(preferredName);
        if (preferredName.trim().equals("") || illegalChars)
            preferredNameIsSane = false;
        if (preferredNameIsSane)
            fileName = preferredName;
        if (!preferredNameIsSane)
        {
            fileName = getSourceFileName((PDF) this);
            if(fileName == null)
                fileName = "Image" + Math.round(10000 * Math.random());
            else
            {
                int suffixIndex = fileName.lastIndexOf('.');
                if (suffixIndex != -1)
                    fileName = fileName.substring(0, suffixIndex);
            }
            fileName += PDFPatternGraphicsState.decodeString("");
        }

        return fileName;
    }
}
