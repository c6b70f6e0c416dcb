package com.brinemex.documents.pdf;

import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.SearchItem;
import com.brinemex.documents.TXTWriterFormatterSettings;
import com.brinemex.documents.dom.SearchElement;
import com.brinemex.documents.enums.SearchScope;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documentstudio.Framework;
import java.awt.Color;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

/**
 * PDF document with support for form fields, annotations and embedded files.
 */
class PDFProDocument extends PDFStdDocument implements Serializable
{

	/** @serial */
	protected PDFDict namesDict; // Names dictionary of the catalog

	/** @serial */
	List formFields;

	/** @serial */
	protected PDFDict embDict; // EmbeddedFiles dictionary

	static final int DEFAULT_MODE = 0;

	/** @serial */
	private int fieldFlags; // field flags

	private static final PDFName parentKey = new PDFName("Parent"); // "Parent"

	/** @serial */
	// Files to be attached
	protected List fileAttachList;

	private static final PDFName kidsKey = new PDFName("Kids"); // "Kids"

	/** @serial */
	int dpi; // resolution (dots per inch)

	/** @serial */
	private Random random;

	/** @serial */
	ArrayList attachments;

	/**
	 * Set to discard the existing embedded files when embedding.
	 */
	/** @serial */
	boolean attachmentsDisabled = false;

	/** @serial */
	List pendingFields;

	/** @serial */
	HashMap fieldMap;

	/** @serial */
	private String currentName; // field name

	static final int MODE_EDIT = 2;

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

			PDFDict objDict = (PDFDict)sourcePage.originDoc.reader.resolve((PDFObject)sourceRes
					.get(key));

			if (outResources.containsKey(key))
			{
				PDFDict objDict2 = (PDFDict)targetPage.originDoc.reader
				.resolve((PDFObject)outResources.get(key));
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
							String newName = generateResourceName(random, SearchElement.decodeString(""));
							String pattern = oldName + PDFPatternGraphicsState.decodeString("");
							Object[] rename = createRename(oldName, newName, pattern);
							renames.add(rename);
							if (newName.startsWith(SearchElement.decodeString("")))
								newName = newName.substring(1);
							objDict2.getMap().put(new PDFName(newName), objDict.getMap().get(key1));
							continue;
						}
						if (key.getString().equalsIgnoreCase("XObject"))
						{
							String oldName = key1.toString();
							String newName = generateResourceName(random, PDFPatternGraphicsState.decodeString(""));
							String pattern = oldName + SearchElement.decodeString("");
							Object[] rename = createRename(oldName, newName, pattern);
							renames.add(rename);
							if (newName.startsWith(PDFPatternGraphicsState.decodeString("")))
								newName = newName.substring(1);
							objDict2.getMap().put(new PDFName(newName), objDict.getMap().get(key1));
							continue;
						}
						if (key.getString().equalsIgnoreCase(""))
						{
							String oldName = key1.toString();
							String newName = generateResourceName(random, SearchElement.decodeString(""));
							String pattern = oldName + PDFPatternGraphicsState.decodeString("");
							Object[] rename = createRename(oldName, newName, pattern);
							renames.add(rename);
							if (newName.startsWith(SearchElement.decodeString("")))
								newName = newName.substring(1);
							objDict2.getMap().put(new PDFName(newName), objDict.getMap().get(key1));
							continue;
						}
						if (key.getString().equalsIgnoreCase("ColorSpace"))
						{
							String oldName = key1.toString();
							String newName = generateResourceName(random, PDFPatternGraphicsState.decodeString(""));
							String pattern = oldName + SearchElement.decodeString("");
							Object[] rename = createRename(oldName, newName, pattern);
							renames.add(rename);
							String pattern2 = oldName + PDFPatternGraphicsState.decodeString("");
							rename = createRename(oldName, newName, pattern2);
							renames.add(rename);
							if (newName.startsWith(SearchElement.decodeString("")))
								newName = newName.substring(1);
							objDict2.getMap().put(new PDFName(newName), objDict.getMap().get(key1));
							continue;
						}
						if (key.getString().equalsIgnoreCase("Shading"))
						{
							String oldName = key1.toString();
							String newName = generateResourceName(random, PDFPatternGraphicsState.decodeString(""));
							String pattern = oldName + SearchElement.decodeString("");
							Object[] rename = createRename(oldName, newName, pattern);
							renames.add(rename);
							if (newName.startsWith(PDFPatternGraphicsState.decodeString("")))
								newName = newName.substring(1);
							objDict2.getMap().put(new PDFName(newName), objDict.getMap().get(key1));
							continue;
						}
						if (key.getString().equalsIgnoreCase("Pattern"))
						{
							String oldName = key1.toString();
							String newName = generateResourceName(random, SearchElement.decodeString(""));
							String pattern = PDFPatternGraphicsState.decodeString("") + oldName
									+ SearchElement.decodeString("");
							Object[] rename = createRename(oldName, newName, pattern);
							renames.add(rename);
							String pattern2 = PDFPatternGraphicsState.decodeString("") + oldName
									+ SearchElement.decodeString("");
							rename = createRename(oldName, newName, pattern2);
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
		replaceResourceNames(streams, renames);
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
			FieldLayout pageObj = getPageAt(pageNo);
			MeasurementUnit m = pageObj.measurementUnit;
			pageObj.measurementUnit = measurementUnit;
			Color prevColor = font.getColor();
			if (color != null)
			{
				font.setColor(color);
			}
			pageObj.addText(text, rect, font, fixed, contentType);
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
			PDFObject kids_ = reader.resolve(dict.getValue(kidsKey));
			List obj = ((PDFArray)kids_).getList();
			int size = obj.size();
			for (int i = 0; i < size; i++)
			{
				PDFObject obj1 = (PDFObject)obj.get(i);
				PDFDict dict2 = (PDFDict)reader.resolve(obj1);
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
			FieldLayout pageObj = getPageAt(pageNo);
			MeasurementUnit m = pageObj.measurementUnit;
			pageObj.measurementUnit = measurementUnit;
			Color prevColor = font.getColor();
			if (brush != null)
			{
				font.setColor(brush);
			}
			pageObj.addText(text, rect, lineSpace1, font, fixed);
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

	synchronized List fillFormFields(List xf, FieldLayout parent) throws IOException, PDFException
	{
		List fields = new ArrayList();
		while (!xf.isEmpty())
		{
			Map values = null;
			PDFDict obj1 = (PDFDict)reader.resolve((PDFObject)xf.get(0));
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
					loadAttachments();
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
					namesDict = (PDFDict)reader.resolve(names);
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
					embDict = (PDFDict)reader.resolve(names);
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
					namesArray = (PDFArray)reader.resolve(names);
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

				arr = getNameSuffixes(fileAttachList.size());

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

}
