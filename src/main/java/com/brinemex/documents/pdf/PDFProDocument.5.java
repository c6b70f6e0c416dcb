package com.brinemex.documents.pdf;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.SearchItem;
import com.brinemex.documents.TXTWriterFormatterSettings;
import com.brinemex.documents.dom.SearchElement;
import com.brinemex.documents.enums.Operation;
import com.brinemex.documents.enums.SearchOption;
import com.brinemex.documents.enums.SearchScope;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;
import com.brinemex.documentstudio.Framework;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class PDFProDocument extends PDFStdDocument implements Serializable {

	private ByteArrayOutputStream tempBuffer;
	private File tempFile;
	Hashtable<Integer, PageTextSearcher> objectCache;
	Color color = Color.BLACK;
	private int fieldFlags;
	private static final PDFName fieldTypeKey = new PDFName("FT");
	private HashMap pageItems;
	protected List fileAttachList;
	PdfSignature digitalSignature;

	PDFStream contentStream;
	int dpi;
	private Random random;

	List pendingFields;
	HashMap fieldMap;
	private DataOutputStream outputStream;
	private String currentName;

	static final int MODE_EDIT = 2;

	boolean attachmentsDisabled = false;
	SaveAsImageListener formSettings;
	int currentPage;

	private List<PDFObjectEntry> collectMatches(String text, List<SearchItem> searchItems, SearchScope scope) {
		String searchText;
		List resultMatches = new ArrayList();
		if (text.trim().equals("")) {
			return resultMatches;
		}

		for (int i = 0; i < searchItems.size(); i++) {
			PDFObjectEntry match = null;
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
										match = new PDFObjectEntry();
										match.name = searchText;
										match.offset = ind;
										match.generation = i;
										resultMatches.add(match);
									}
								}
								else {
									match = new PDFObjectEntry();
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
					end = sourceText.indexOf(findText);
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
								match = new PDFObjectEntry();
								match.name = searchText;
								match.offset = index;
								match.generation = i;
								resultMatches.add(match);
							}
						}
						else {
							match = new PDFObjectEntry();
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
				collectBookmarkActionMatches(resolvedName, PDFActionType.REMOTE_GOTO, currentItem, remoteAction, matches, bookmarkActionSearchResults, searchItems);
				break;
			case URI:
				PDFURIAction uriAction = (PDFURIAction) action;
				resolvedName = uriAction.getUri();
				matches = collectMatches(resolvedName, searchItems, scope);
				collectBookmarkActionMatches(resolvedName, PDFActionType.REMOTE_GOTO, currentItem, uriAction, matches, bookmarkActionSearchResults, searchItems);
				break;
			case LAUNCH:
				PDFLaunchAction launchAction = (PDFLaunchAction) action;
				String applicationOrFileToLaunch = launchAction.getApplicationOrFileToLaunch();
				matches = collectMatches(applicationOrFileToLaunch, searchItems, scope);
				collectBookmarkActionMatches(applicationOrFileToLaunch, PDFActionType.REMOTE_GOTO, currentItem, launchAction, matches, bookmarkActionSearchResults, searchItems);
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
			applyPageResults(pageNumber, list);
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
			addTextToPages(fileName, pageRangeSettings, defaultImageFileExtension, slicingEngineFilePath);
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
				if ((tempField.type == 4 || tempField.type == 3) && tempField.kids != null) {
					for (int j = 0; j < tempField.kids.size(); j++) {
						PDFFormField field = (PDFFormField) tempField.kids.get(j);
						// a removed kid shifts the remaining ones down
						if (removeFormField(value, field)) {
							j--;
						}
					}
				}
				else {
					removeFormField(value, tempField);
				}
				i++;
			}
		}
		finishFieldUpdates();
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
				collectImages((PDFPageCompositeElement) elem, flat);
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
		collectFields(null, null, false, false, false, false, true);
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

	private FormFieldValue findPageForField(PDFFormField formField) throws PDFException, IOException {
		if (formField.level != 0)
			return null;
		PDFObject ref = new PDFIndirectReference(formField.dict.objNumber, formField.dict.genNumber);
		ref.originalObjNo = ref.objNumber;
		int pageCount = getPageCount();
		for (int i = 1; i <= pageCount; i++) {
			FormFieldValue field = getPageAt(i);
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
		collectBookmarkActions(current, searchItems, bookmarkSearchResults);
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

}
