package com.brinemex.documents.pdf;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.SearchItem;
import com.brinemex.documents.dom.SearchElement;
import com.brinemex.documents.enums.Operation;
import com.brinemex.documents.enums.SearchScope;
import com.brinemex.documents.pdf.filters.PDFFilter;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;
import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

class PDFProDocument extends PDFStdDocument implements Serializable {

	final static int
		EDIT_FILE_MODE = 2;

	List pendingFields2;
	int formFlags;
	List formFields;
	Document xmlDocument;
	ArrayList attachments;
	HashMap fieldMap;
	int dpi;
	Color color = Color.BLACK;
	boolean needsDefaultFonts;
	Document datasetsDocument;
	boolean overrideFieldAppearanceStreams;
	boolean appendMode;
	int currentPage;
	PDFArray contentArray;
	PDFStream contentStream2;
	PDFSignatureInfo digitalSignature;

	PDFStream contentStream;
	PDFStream extraStream;

	private double scaleFactor;

	private Random random;

	List pendingFields;

	Hashtable<Integer, PageTextSearcher> objectCache;

	private int fieldCount;

	Hashtable<Integer, List<PageTextSearch>> annotationsByPage;

	private Context handler;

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

	// Process bookmark elements
	private void processBookmark(PDFBookmark bookmark, List<SearchItem> searchItems, List<List<PDFSearchElement>> searchResultElementLists) {
		List actions = bookmark.getAllActions();
		processBookmarkActions(bookmark, actions, searchItems, searchResultElementLists);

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
				streamObj = (PDFStream) reader.resolveObject((PDFObject)contentArray.getList().get(i + 1));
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
		objectCache = new Hashtable<Integer, PageTextSearcher>();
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
			actionSearchElement.scope = SearchScope.ANNOTATION_ACTIONS;
			actionSearchElement.setAnnotation(annotation);
			actionSearchElement.setAnnotationAction(action);
			actionSearchElement.setAnnotationActionType(actionType);
			actionSearchElement.setAnnotationActionValue(key);
			actionSearchElement.matchBounds = new ArrayList<>();
			actionSearchElement.matchString = bookmarkEntry.name;
			actionSearchElement.matchOffset = bookmarkEntry.offset;
			actionSearchElement.sourceText = key;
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
			int objNum = digitalSignature.signatureObject.getObjectNumber();
			offset[objNum] = bytesWritten;
			bytesWritten += writer.writeIndirectObject(digitalSignature.signatureObject);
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
		String defaultColor = ColorFormatter.formatComponent(color.getRed() / 255.0f) + ' '; //$NON-NLS-1$
		defaultColor += ColorFormatter.
		formatComponent(color.getGreen() / 255.0f) + ' '; //$NON-NLS-1$
		defaultColor += ColorFormatter.formatComponent(color.getBlue() / 255.0f) + PDFPatternGraphicsState.decodeString(""); //$NON-NLS-1$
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
						field.fieldObject.objNumber, 0),
						PDFNull.DUMMY);
			}

		}
		// add doc fields
		if (fieldMap != null) {
			Iterator i = fieldMap.keySet().iterator();
					while (i.hasNext()) {
						PDFFormField field = (PDFFormField)i.next();
						objMap.put(new PDFIndirectReference(field.fieldObject.objNumber, 0), PDFNull.DUMMY);
					}
		}
		if(formFields != null) {
			int fCount = formFields.size();
			for(int f = 0; f < fCount; f++) {
				PDFFormField field = (PDFFormField) formFields.get(f);
				objMap.put(new PDFIndirectReference(field.fieldObject.objNumber, 0), PDFNull.DUMMY);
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
			fields = page.getFieldsByName(format);
			if (fields != null && !fields.isEmpty()) {
				fCount = fields.size();
				for (int j = 0; j < fCount; j++) {
					field = (PDFFormField) fields.get(j);
					if ((field.fieldType == 4 || field.fieldType == 3)
							&& field.kids != null) {
						for (i = 0; i < field.kids.size(); i++) {
							PDFFormField kid = (PDFFormField) field.kids
									.get(i);
							if (removeFieldFromPage(page, kid))
								i--;
						}
					} else
						removeFieldFromPage(page, field);
				}
			}
		}

		refreshFieldList();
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

		field.fieldObject.objNumber = 0;
		field.fieldObject.originalObjNo = 0;
		PDFStream appStream = null, resolvedStream = null;
		if (field.fieldObject.getMap().containsKey(new PDFName(""))) {
			PDFDict map = (PDFDict)field.fieldObject.getMap().get(
					new PDFName(""));
			if (map.getMap().containsKey(new PDFName(""))) {
				PDFObject normalAS = (PDFObject)map.getMap().get(
						new PDFName(""));
				PDFObject obj = reader.resolveObject(normalAS);
				if (obj instanceof PDFStream) {
					resolvedStream = (PDFStream) obj;
					appStream = (PDFStream) resolvedStream.clone();
					field.normalAppearance = new PDFAppearanceWriter(
							appStream.getDictionary(), appStream.getBuffer());
					field.normalAppearance.rotation = field.rotation;
					field.normalAppearance.originalObjNo = 0;
					field.normalAppearance.objNumber = 0;
					field.normalAppearance.imported = true;
				}
				if (obj instanceof PDFDict && field instanceof PDFStateFormField) {
					PDFStateFormField ff = (PDFStateFormField) field;
					PDFObject keyedAS = (PDFObject) ((PDFDict) obj).getMap().get(ff.appearanceKey);
					if (keyedAS != null) {
						if (keyedAS instanceof PDFIndirectReference)
							keyedAS = (PDFStream)reader.resolveObject(keyedAS);
						if (keyedAS instanceof PDFStream) {
							PDFStream as = (PDFStream)((PDFStream)keyedAS).clone();
							PDFAppearanceWriter writer =
								new PDFAppearanceWriter(as.getDictionary(), as.getBuffer());
							writer.rotation = ff.rotation;
							ff.addNormalAppearance(writer, 1);
						}
					}

					PDFObject namedAS = (PDFObject) ((PDFDict) obj).getMap().get(new PDFName(PDFPatternGraphicsState.decodeString("")));
					if (namedAS != null) {
						if (namedAS instanceof PDFIndirectReference)
							namedAS = (PDFStream)reader.resolveObject(namedAS);
						if (namedAS instanceof PDFStream) {
							PDFStream as = (PDFStream)((PDFStream)namedAS).clone();
							PDFAppearanceWriter writer =
								new PDFAppearanceWriter(as.getDictionary(), as.getBuffer());
							writer.rotation = ff.rotation;
							ff.addNormalAppearance(writer, 0);

						}
					}
				}
			}

			if (map.getMap().containsKey(new PDFName(""))) {
				PDFObject downAS = (PDFObject)map.getMap().get(
						new PDFName(""));
				PDFObject obj = reader.resolveObject(downAS);
				if (obj instanceof PDFStream) {
					resolvedStream = (PDFStream) obj;
					appStream = (PDFStream) resolvedStream.clone();
					field.downAppearance = new PDFAppearanceWriter(
							appStream.getDictionary(), appStream.getBuffer());
					field.downAppearance.rotation = field.rotation;
					field.downAppearance.originalObjNo = 0;
					field.downAppearance.objNumber = 0;
					field.downAppearance.imported = true;
				}
				if (obj instanceof PDFDict && field instanceof PDFStateFormField) {
					PDFStateFormField ff = (PDFStateFormField) field;
					PDFObject keyedAS = (PDFObject) ((PDFDict) obj).getMap().get(ff.appearanceKey);
					if (keyedAS != null) {
						if (keyedAS instanceof PDFIndirectReference)
							keyedAS = (PDFStream)reader.resolveObject(keyedAS);
						if (keyedAS instanceof PDFStream) {
							PDFStream as = (PDFStream)((PDFStream)keyedAS).clone();
							PDFAppearanceWriter writer =
								new PDFAppearanceWriter(as.getDictionary(), as.getBuffer());
							writer.rotation = ff.rotation;
							ff.addDownAppearance(writer, 1);

						}
					}

					PDFObject namedAS = (PDFObject) ((PDFDict) obj).getMap().get(new PDFName(SearchElement.decodeString("")));
					if (namedAS != null) {
						if (namedAS instanceof PDFIndirectReference)
							namedAS = (PDFStream)reader.resolveObject(namedAS);
						if (namedAS instanceof PDFStream) {
							PDFStream as = (PDFStream)((PDFStream)namedAS).clone();
							PDFAppearanceWriter writer =
								new PDFAppearanceWriter(as.getDictionary(), as.getBuffer());
							writer.rotation = ff.rotation;
							ff.addDownAppearance(writer, 0);

						}
					}
				}
			}

			if (map.getMap().containsKey(new PDFName(""))) {
				PDFObject rolloverAS = (PDFObject)map.getMap().get(
						new PDFName(""));
				PDFObject obj = reader.resolveObject(rolloverAS);
				if (obj instanceof PDFStream) {
					resolvedStream = (PDFStream) obj;
					appStream = (PDFStream) resolvedStream.clone();
					PDFAppearanceWriter appWriter = new PDFAppearanceWriter(
							appStream.getDictionary(), appStream.getBuffer());
					field.rolloverAppearance = appWriter;
					field.rolloverAppearance.rotation = field.rotation;
					field.rolloverAppearance.originalObjNo = 0;
					field.rolloverAppearance.objNumber = 0;
					field.rolloverAppearance.imported = true;
				}
				if (obj instanceof PDFDict && field instanceof PDFStateFormField) {
					PDFStateFormField ff = (PDFStateFormField) field;
					PDFObject keyedAS = (PDFObject) ((PDFDict) obj).getMap().get(ff.appearanceKey);
					if (keyedAS != null) {
						if (keyedAS instanceof PDFIndirectReference)
							keyedAS = (PDFStream)reader.resolveObject(keyedAS);
						if (keyedAS instanceof PDFStream) {
							PDFStream as = (PDFStream)((PDFStream)keyedAS).clone();
							PDFAppearanceWriter writer =
								new PDFAppearanceWriter(as.getDictionary(), as.getBuffer());
							writer.rotation = ff.rotation;
							ff.addRolloverAppearance(writer, 1);

						}
					}

					PDFObject namedAS = (PDFObject) ((PDFDict) obj).getMap().get(new PDFName(PDFPatternGraphicsState.decodeString("")));
					if (namedAS != null) {
						if (namedAS instanceof PDFIndirectReference)
							namedAS = (PDFStream)reader.resolveObject(namedAS);
						if (namedAS instanceof PDFStream) {
							PDFStream as = (PDFStream)((PDFStream)namedAS).clone();
							PDFAppearanceWriter writer =
								new PDFAppearanceWriter(as.getDictionary(), as.getBuffer());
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
		applyCompressedPageSettings(filename, pageRange, imageType, imageQuality, imageToPdfCompression);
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
			PDFAppearanceWriter appStream) throws PDFException, IOException, InsufficientPermissionsException {
		PDFSignatureInfo sigInfo = new PDFSignatureInfo(certificate, pword,
				reason, location, contactInfo, maxSignatureSize);
		sigInfo.setFieldName(fieldName);
		sigInfo.setFieldRect(rect);
		sigInfo.setTimeStamp(date);
		sigInfo.setFieldAppearanceStream(appStream);
		attachSignatureField(sigInfo);
	}

}
