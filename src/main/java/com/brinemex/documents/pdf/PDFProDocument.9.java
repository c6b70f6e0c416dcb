package com.brinemex.documents.pdf;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.SearchItem;
import com.brinemex.documents.TXTWriterFormatterSettings;
import com.brinemex.documents.dom.SearchElement;
import com.brinemex.documents.enums.Operation;
import com.brinemex.documents.enums.SearchScope;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;
import com.brinemex.documentstudio.Framework;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageWriteParam;

import org.w3c.dom.Document;

class PDFProDocument extends PDFStdDocument implements Serializable
{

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
			BasePage tdPage = getPageAt(pgIndex);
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

	protected void drawCellContent(double xOffset, double yOffset, double baselineBias, CellContent contents, PDFPage currentPage)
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
		objPage.attachAnnotation(annot);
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
		List allFields = pdfPage.getFieldList(pdfPermissions);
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
						if(removeFieldFromPage(pdfPage, childField))
						{
							j--;
						}
					}

				} else
				{
					removeFieldFromPage(pdfPage, field);
				}
			}
		}

		refreshFieldList();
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
		List allFields = pdfPage.getFieldList(pdfPermissions);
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
							removeFieldFromPage(pdfPage, childField);
							j--;
						}
					}

				} else
				{
					buildFieldAppearance(pdfPage, field, isGroup, hide);
					removeFieldFromPage(pdfPage, field);
				}
			}
		}

		refreshFieldList();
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

	protected void drawCellContent(double xOffset, double yOffset, double ascent, CellContent cellContent, PDFPage currentPage, PDFRect bounds)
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
				field.set(field.ownerPage, this);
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
			if(bkmark != nextBkmark)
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
						curPage.fieldIndRefList.add(new PDFIndirectReference(addedField.fieldDict.objNumber, 0));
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
			vecAllFields = pdfPage.getFieldsByName(fieldName);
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
							removeFieldFromPage(pdfPage, childField);
							j--;
						}
					}

				} else
				{
					buildFieldAppearance(pdfPage, pdfField, isGroup, hide);
					removeFieldFromPage(pdfPage, pdfField);
				}
			}

		}

		refreshFieldList();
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
				if(fld.fieldDict.originalObjNo != objDict.originalObjNo)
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

	Document xmlDocument;
	List formFields;
	Hashtable<Integer, FontResource> objectCache;
	private HashMap pageItems;
	static final int DEFAULT_MODE2 = 0;
	int dpi;
	boolean overrideFieldAppearanceStreams;
	ArrayList attachments;
	List pendingFields;
	HashMap fieldMap;
	static final int MODE_EDIT = 2;
	int currentPage;
}
