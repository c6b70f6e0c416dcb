package com.brinemex.documents.pdf;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.dom.SearchElement;
import com.brinemex.documents.enums.Operation;
import com.brinemex.documents.pdf.fonts.PDFFont;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import org.w3c.dom.Node;

class PDFProDocument extends PDFStdDocument implements Serializable {

	boolean attachmentsDisabled = false;
	protected List fileAttachList;
	Hashtable<Integer, FontResource> objectCache;
	private DataOutputStream outputStream;
	private HashMap pageItems;
	private String overrideValue;
	HashMap<PDFIndirectReference, PDFImageHolder> maskedImages;
	int dpi;
	private Random random;
	private String currentName;
	private int fieldFlags;
	

	EventHandler formSettings;

	PDFStream contentStream2;
	PDFArray contentArray;
	ArrayList attachments;
	Hashtable<Integer, List<AnnotationEntry>> annotationsByPage;
	int currentPage;
	ArrayList extraObjects;

	List pendingFields;
	List pendingFields2;
	List formFields;
	HashMap fieldMap;
	static final int MODE_EDIT = 2;
	static final int DEFAULT_MODE = 0;
	boolean overrideFieldAppearanceStreams;
	private Context handler;
	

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
					ExceptionMessages.getString(PDFPatternGraphicsState.J("")) + 
					ExceptionMessages.getString(Operation.COPY_CONTENTS.toString()), e);
		}

		if(customRender == null) {
			throw new PDFException(ExceptionMessages.getString(SearchElement.J("")));
		}

		if(p < 1 || p > this.getPageCount()) {
			throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.J("")));
		}


		PDFPage pp = this.getPageAt(p);
		if(pp.inclusionState == 1) {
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
			throw new PDFException(ExceptionMessages.getString(SearchElement.J("")));
		}
		catch(UnsupportedOperationException e) {
			throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.J("")));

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
		return catalog != null? catalog.toText(this): "";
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
					processFormField(p, formField);
				}
				else{
					for(int k = 0; k < formField.kids.size(); k++){
						kid = (PDFFormField) formField.kids.get(k);
						if(processFormField(p, kid)){
							k--;
						}
					}
				}
			}
		}
		
		finishProcessing();
	}
	
	void addTextWatermark(String watermakText, int placementMode, float opacity)
			throws PDFException, IOException, InsufficientPermissionsException {
		
		if (mode != MODE_EDIT) {
			throw new PDFException(ExceptionMessages.getString(SearchElement.J("")));
		}

		PageRangeSettings prs = new PageRangeSettings();
		Vector pagesInRange = getPages(prs);

		if ((placementMode < -1) || (placementMode > 8)) {
			throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.J("")));
		}

		if((opacity < 0.0) || (opacity > 1.0f)) {
			throw new PDFException(ExceptionMessages.getString(SearchElement.J("")));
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
					ExceptionMessages.getString(PDFPatternGraphicsState.J("")) + 
					ExceptionMessages.getString(Operation.COPY_CONTENTS.toString()), e);
		}

		if(pageNo < 0 || pageNo > getPageCount()) {
			throw new PDFException(ExceptionMessages.getString(SearchElement.J("")));
		}

		size = size/100.0;
		
		if(dpi < 10 || dpi > 4800) {
			throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.J("")));
		}

		switch(angle)
		{
			case 0:
			case 90:
			case 180:
			case 270:
				break;
			default:
				throw new PDFException(ExceptionMessages.getString(SearchElement.J("")));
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
		
		paintPageRotated(pageNo, g2, new Point2D.Double(0,0), scaleX, scaleY, angle, translateShortCutX, translateShortCutY);

		g2.dispose();

		return image;

	}

	synchronized void appendToPage(int pageNo, String contents) throws IOException, PDFException, InsufficientPermissionsException {
		addTextToPages(pageNo, contents, true);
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
		ao = reader.resolveObject(ao);

		PDFDict acroDict = ao instanceof PDFDict? (PDFDict)ao:null;
		if(acroDict == null) {
			return;
		}

		if(acroDict.map.containsKey(new PDFName(""))) {
			PDFObject bb = (PDFObject)acroDict.map.get(new PDFName(""));
			bb = reader.resolveObject(bb);
			if(bb instanceof PDFBoolean) {
				overrideFieldAppearanceStreams = ((PDFBoolean)bb).getBooleanValue();
			}
		}

		if(acroDict.map.containsKey(new PDFName(PDFPatternGraphicsState.J("")))) {
			PDFObject to = (PDFObject)acroDict.map.get(new PDFName(SearchElement.J("")));
			to = reader.resolveObject(to);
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
			throw new PDFBadFileException(ExceptionMessages.getString(PDFPatternGraphicsState.J("")));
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
					catalogValue = reader.resolveObject(catalogValue);
					if(catalogValue != null && catalogValue instanceof PDFDict) {
						PDFDict catalogDict = (PDFDict) catalogValue;
						PDFName contents = new PDFName(SearchElement.J(""));
						PDFObject contentsValue = catalogDict.getValue(contents);
						if(!PDFNull.isNull(contentsValue)) {
							catalogValue = reader.resolveObject(contentsValue);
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
					ExceptionMessages.getString(PDFPatternGraphicsState.J("")) +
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
			acroDictValue = p.originDoc.reader.resolveObject(acroDictValue);
			PDFObject apValue = ((PDFDict)acroDictValue).getValue(new PDFName(""));
			apValue = p.originDoc.reader.resolveObject(apValue);
			isXrefEmpty = PDFNull.isNull(apValue);
		}

		PDFObject appStream = null;

		if(!otherState && acroDictValue != null && !isXrefEmpty){
			if(acroDictValue != null) {
				acroDictValue = p.originDoc.reader.resolveObject(acroDictValue);
				appStream = ((PDFDict)acroDictValue).getValue(new PDFName(""));
				if(appStream != null) {
					hasExistingAS = true;
					appStream = p.originDoc.reader.resolveObject(appStream);
					if(check) {
						PDFName onName = (PDFName) p.originDoc.reader.resolveObject(field.dict.getValue(new PDFName("")));
						appStream = p.originDoc.reader.resolveObject(((PDFDict)appStream).getValue(onName));
						if(appStream == null) {
							PDFRect rect = field.getRect();
							field.createAppearance(p, new PDFRect(0.0, 0.0, rect.width(), rect.height()));

							ButtonField radio = (ButtonField) field;
							int state = radio.getState();
							appStream = (PDFAppearanceWriter) radio.appearanceStates.get(state == 0 ? ButtonField.OFF_STATE_KEY : ButtonField.ON_STATE_KEY);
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
			field.createAppearance(p, new PDFRect(0.0, 0.0, rect.width(), rect.height()));
			if(check) {
				ButtonField radio = (ButtonField) field;
				int state = radio.getState();
				appStream = (PDFAppearanceWriter) radio.appearanceStates.get(state == 0 ? ButtonField.OFF_STATE_KEY : ButtonField.ON_STATE_KEY);
			}
			else {
				appStream = field.appearanceStream;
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
					ExceptionMessages.getString(SearchElement.J("")) + 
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
			throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.J("")));
		}

		if((font.getEmbedType() != 1) && (font.getEmbedType() != 2)) {
			throw new PDFException(ExceptionMessages.getString(SearchElement.J("")));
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

	
}
