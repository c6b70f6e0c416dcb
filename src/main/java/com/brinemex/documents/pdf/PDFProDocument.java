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
	private Context handler;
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
	boolean overrideFieldAppearanceStreams;

	PDFStream contentStream;


	PDFSignatureInfo digitalSignature;


	int dpi;

	protected List fileAttachList;

	protected PDFDict namesDict;

	protected PDFDict embDict;

	protected ResourceCache renderResources;
	EventHandler formSettings;
	int pageIndex;
	boolean overwriteMode;

	void pruneFormFields() {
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
			List<PropertyMatch> matches, List<List<PDFSearchElement>> results, List<SearchItem> searchItems) {
		for (int i = 0; i < matches.size(); i++) {
			PropertyMatch match = matches.get(i);
			PDFSearchElementDocumentProperty element = new PDFSearchElementDocumentProperty();
			element.searchScope = SearchScope.DOCUMENT_PROPERTIES;
			element.rects = new ArrayList<>();
			element.text = match.text;
			element.position = match.position;
			element.sourceText = propertyValue;
			element.pageNum = NO_PAGE;
			element.setPropertyName(propertyName);
			element.setPropertyValue(propertyValue);
			List itemResults = results.get(match.itemIndex);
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
						if (annot instanceof PDFMarkupAnnot) {
							annotRect = ((PDFMarkupAnnot) annot).getMarkupRect().getRectangle2D();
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
		redactTextItems(searchItems, fillSettings.getFillText().getReplaceText());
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
		redactBookmarks(searchItems, fillSettings.getFillText().getReplaceText(), removeEmptyBookmarks,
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
			PDFIndirectReference imageRef = imageElement.image.xObject.reference;
			Rectangle2D imageBounds = imageElement.getBoundingRect();
			Iterator regionIter = regions.iterator();
			while (regionIter.hasNext()) {
				RedactRegion region = (RedactRegion) regionIter.next();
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
						holder.setRegions(new ArrayList());
						maskedImages.put(imageRef, holder);
					}
					List holderRegions = holder.getRegions();
					RedactArea area = new RedactArea(regionBounds, false, relative, new FillSettings(null, null));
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
				obj1 = (reader != null) ? (PDFDict) reader.resolve(obj) : (PDFDict) obj;
				if (obj1 != null) {
					obj = (PDFObject) obj1.map.get(new PDFName("EmbeddedFiles"));
					if (obj != null) {
						obj1 = (reader != null) ? (PDFDict) reader.resolve(obj) : (PDFDict) obj;
						if (obj1 != null) {
							obj = (PDFObject) obj1.map.get(new PDFName("Names"));
							
							if (obj == null && obj1.map.containsKey(new PDFName("Kids"))) {
								obj = (PDFObject) obj1.map.get(new PDFName("Kids"));
								if (obj instanceof PDFArray) {
									PDFArray preAttachList = (PDFArray) obj;
									for (int idx = 0; idx < preAttachList.getList().size(); ++idx) {
										obj = (PDFObject) preAttachList.getList().get(idx);
										obj = (reader != null) ? reader.resolve(obj) : obj;
										if (obj instanceof PDFDict) { 
											if (attachList == null) {
												attachList = (PDFArray) ((PDFDict)obj).map.get(new PDFName("Names"));												
											} else {
												PDFArray attachList1 = (PDFArray) ((PDFDict)obj).map.get(new PDFName("Names"));
												attachList.getList().addAll(attachList1.getList());
											}
											
										} else {
											if (attachList == null) {
											    attachList = (reader != null) ? (PDFArray) reader.resolve(obj) : (PDFArray) obj;
											} else {
												PDFArray attachList1 = (reader != null) ? (PDFArray) reader.resolve(obj) : (PDFArray) obj;
												attachList.getList().addAll(attachList1.getList());												
											}
										}
									}
								}
							} else {
								attachList = (reader != null) ? (PDFArray) reader.resolve(obj) : (PDFArray) obj;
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
										PDFDict fileSpec = (reader != null) ? (PDFDict) reader.resolve(obj) : (PDFDict) obj;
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
		destinationDir = resolveOutputPath(destinationDir, pageRangeSettings);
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
		PageBase page = null;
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
    	PageBase page = null;
    	List pageItems = null;
    	int totPages = getPageCount();
    	int idx = 1;
    	while (idx <= totPages) {
    		page = getPageAt(idx++);
    		pageItems = page.getAnnotations();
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
}
