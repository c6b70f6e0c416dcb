package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.FileCorruptException;
import com.brinemex.documents.FileInfo;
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
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

class PDFStdDocument implements IDocument, Usable, Serializable
{
	protected HashMap fontMap;
	protected ArrayList pageIndRefNos;
	protected OutlineWriter bookmarkTree;
	protected long bytesWritten;
	private boolean readOnly;
	static final String trialProductName = "Example PDF Suite Trial";
	protected int compressionLevel;
	protected PDFPen pen;
	volatile boolean fullPermissionGranted;
	String fileName;
	protected PDFPageMode pageModeValue;
	private static final String versionString = "Example PDF Suite 2021 R1";
	protected int mode;
	protected String version;
	protected int objectRun;
	ArrayList pendingPages;
	private boolean hasEncryptionInfo;
	PDFFormFieldFontInfo formFieldFontInfo;
	static final String serviceTrialName = "Example Cloud Suite Trial";
	protected List actionList;
	protected boolean isNamesTreeRead;
	protected PDFFont defaultFont;
	private boolean dirty;
	protected CrossReferenceTable crossRefTable;
	private PDFDocumentInfo documentInfo;
	protected Hashtable objMaps;
	protected PDFBrush brush;
	protected List additionalList;
	protected PDFObjectStream outlineStream;
	private boolean encryptionPending;
	private PDFFont currentFont;
	private boolean embedFonts;
	protected PdfReader reader;
	protected PDFPageLayout pageLayoutValue;
	static final int READ_MODE = 2;
	protected MeasurementUnit measurementUnit;
	protected int currentPage;
	protected PageTree pageTree;
	protected boolean encryptDocument;
	private boolean linearized;
	private RenameFieldListener renameFieldListener;
	PageCreationListener pageCreationListener;
	protected HashMap xObjMap;
	volatile boolean closing;
	protected PDFObjectStream fontStream;
	protected PDFCatalog catalog;
	String trialNotice = "Example PDF Suite Trial";
	protected PDFArray procSet;
	protected Hashtable namedDestinations;
	private boolean incrementalUpdate;
	protected PDFEncryption encrypto;

	void writeTextAlignedText(String text, PDFFont font, int alignment) throws PDFException,
			IOException, InsufficientPermissionsException
	{
		if (this.pageTree == null)
		{
			PDFPage newPage = this.getNewPdfPage();
			this.insertPage(newPage);
		}
		String pageNumber = Integer.toString(this.currentPage);
		PageRangeSettings pageRange = new PageRangeSettings(pageNumber);
		this.writeAlignedText(text, font, alignment, pageRange);
	}

	private FileInfo loadFile(PdfReader pdfReader, String password, boolean ownsStream, String fileName, InputStream inputStream) throws FileCorruptException,
			DocumentStudioException, IOException
	{
		FileInfo fileInfo = null;
		this.reader = pdfReader;
		this.mode = 2;
		this.objMaps = new Hashtable();
		this.bytesWritten = 0L;
		this.objectRun = 1;
		this.catalog = null;
		this.crossRefTable = null;
		this.procSet = null;
		this.fontMap = null;
		this.xObjMap = null;
		this.pageTree = null;
		this.pageIndRefNos = new ArrayList();
		this.bookmarkTree = null;
		this.actionList = null;
		this.additionalList = null;
		this.namedDestinations = null;
		this.outlineStream = null;
		this.fontStream = null;
		this.pageModeValue = PDFPageMode.USENONE;
		this.pageLayoutValue = PDFPageLayout.ONE_COLUMN;
		this.hasEncryptionInfo = false;
		this.dirty = false;
		this.encryptDocument = false;
		this.encryptionPending = false;
		this.encrypto = null;
		this.measurementUnit = MeasurementUnit.POINTS;
		this.compressionLevel = 9;
		this.version = "1.5";
		this.setModified(true);
		this.currentPage = 1;
		this.fullPermissionGranted = true;
		this.documentInfo = new PDFDocumentInfo((PDF)this);
		long fileSize = pdfReader.getFileSize();
		int pageCount = -1;
		String mimeType = this.getMIMEType();
		boolean encrypted = false;
		boolean hasOpenPassword = false;
		boolean passwordAccepted = false;
		try
		{
			pdfReader.readHeader();
			// the encryption dictionary itself is read without decryption
			pdfReader.skipDecryption = true;
			pdfReader.readXRef(pdfReader.findXRefOffset());
			pdfReader.readTrailer();
			pdfReader.readObjectStreams();
			this.readEncryptDict();
			pdfReader.skipDecryption = false;
			this.applyPassword(password);
			this.documentInfo.setEncrypted(this.encryptDocument);
			encrypted = this.encryptDocument;
			if (this.documentInfo.getEncryptionInfo() != null)
			{
				PDFDocumentInfo.PdfEncryptionInfo encryptionInfo = this.documentInfo.getEncryptionInfo();
				if (encryptionInfo.getPasswordEncryptionInfo() != null)
				{
					hasOpenPassword = encryptionInfo.getPasswordEncryptionInfo().hasOpenPassword();
					passwordAccepted = hasOpenPassword && (encryptionInfo.getPasswordEncryptionInfo().isUser() || encryptionInfo.getPasswordEncryptionInfo().isOwner());
				}
			}
			this.readCatalog();
			pageCount = this.readPageCount();
			fileInfo = new FileInfo(fileName, inputStream, fileSize, mimeType, pageCount, encrypted, hasOpenPassword, passwordAccepted, ownsStream);
			return fileInfo;
		}
		catch (PDFBadFileException badFile)
		{
			throw new FileCorruptException(ExceptionMessages.getString(PageLayout.decodeString("")), badFile);
		}
		catch (IncorrectPasswordException wrongPassword)
		{
			encrypted = true;
			hasOpenPassword = true;
			passwordAccepted = false;
			fileInfo = new FileInfo(fileName, inputStream, fileSize, mimeType, pageCount, encrypted, hasOpenPassword, passwordAccepted, ownsStream);
			return fileInfo;
		}
		finally
		{
			this.closeDocument();
		}
	}

	private void appendFilterText(StringBuffer buffer)
	{
		buffer.append(PDFFilter.decodeString(""));
	}

	void drawImageAt(ImageSource image, double x, double y, PageRangeSettings pageRange) throws IOException, PDFException, InsufficientPermissionsException
	{
		if (image == null)
		{
			throw new PDFException(ExceptionMessages.getString(PageLayout.decodeString("")));
		}
		double width;
		if (image.scaledWidth <= 0.0F)
		{
			width = CoreUtils.convertFromPoints(this.measurementUnit, image.width);
		}
		else
		{
			width = image.scaledWidth;
		}

		double height;
		if (image.scaledHeight <= 0.0F)
		{
			height = CoreUtils.convertFromPoints(this.measurementUnit, image.height);
		}
		else
		{
			height = image.scaledHeight;
		}

		this.drawImage(image, x, y, width, height, pageRange, image.rotation);
	}

	protected void readNamedDestinations(PDFObject namesNode) throws IOException, PDFException
	{
		if (namesNode == null)
		{
			return;
		}

		namesNode = this.reader.resolveReference(namesNode);
		if (!(namesNode instanceof PDFDict))
		{
			throw new PDFBadFileException(ExceptionMessages.getString(PageLayout.decodeString("")));
		}
		else
		{
			if (this.namedDestinations == null)
			{
				this.namedDestinations = new Hashtable();
			}

			PDFObject kids = ((PDFDict)namesNode).getValue(new PDFName("Kids"));
			if (kids != null)
			{
				kids = this.reader.resolveReference(kids);
				this.processNamesTreeNode(kids, true);
			}

			PDFObject names = ((PDFDict)namesNode).getValue(new PDFName("Names"));
			if (names != null)
			{
				names = this.reader.resolveReference(names);
				this.processNamesTreeNode(names, false);
			}

		}
	}

	protected void setLayout()
	{
		switch (this.pageLayoutValue)
		{
			case SINGLE_PAGE:
			{
				this.catalog.getDictionary().getMap().put(new PDFName("PageLayout"), new PDFName("SinglePage"));
				break;
			}
			case ONE_COLUMN:
			{
				this.catalog.getDictionary().getMap().put(new PDFName("PageLayout"), new PDFName("OneColumn"));
				break;
			}
			case TWO_COLUMN_LEFT:
			{
				this.catalog.getDictionary().getMap().put(new PDFName("PageLayout"), new PDFName("TwoColumnLeft"));
				break;
			}
			case TWO_COLUMN_RIGHT:
			{
				this.catalog.getDictionary().getMap().put(new PDFName("PageLayout"), new PDFName("TwoColumnRight"));
				break;
			}
			case TWO_PAGE_LEFT:
			{
				this.catalog.getDictionary().getMap().put(new PDFName("PageLayout"), new PDFName("TwoPageLeft"));
				break;
			}
			case TWO_PAGE_RIGHT:
			{
				this.catalog.getDictionary().getMap().put(new PDFName("PageLayout"), new PDFName("TwoPageRight"));
				break;
			}
			default:
			{
				this.catalog.getDictionary().getMap().put(new PDFName("PageLayout"), new PDFName("OneColumn"));
			}
		}

	}

	protected PDFPage getNewPdfPage(PDFPage previousPage) throws PDFException
	{
		if (this.pageCreationListener != null)
		{
			Object[] pageSettings = this.pageCreationListener.onAutoPageCreation((PDF)this, this.currentPage + 1);
			if (pageSettings != null)
			{
				if (pageSettings == null || !(pageSettings[0] instanceof double[]) || !(pageSettings[1] instanceof MeasurementUnit))
				{
					throw new PDFException(ExceptionMessages.getString(PDFFilter.decodeString("")));
				}

				double[] values = (double[])pageSettings[0];
				MeasurementUnit unit = (MeasurementUnit)pageSettings[1];
				if (values.length != 10)
				{
					throw new PDFException(ExceptionMessages.getString(PageLayout.decodeString("")));
				}

				int pageSize = (int)values[0];
				// 8 means a custom size given by width and height
				if (pageSize == 8)
				{
					if (values[1] <= 0.0D || values[2] <= 0.0D)
					{
						throw new PDFException(ExceptionMessages.getString(PDFFilter.decodeString("")));
					}

					return new PDFPage(values[1], values[2], values[3], values[4], values[5], values[6], values[7], values[8], unit);
				}

				return new PDFPage(pageSize, values[3], values[4], values[5], values[6], values[7], values[8], unit);
			}
		}

		return new PDFPage(previousPage.pageWidth, previousPage.pageHeight, previousPage.pageHeaderHeight, previousPage.pageFooterHeight, previousPage.pageLeftMargin, previousPage.pageTopMargin, previousPage.pageRightMargin, previousPage.pageBottomMargin, MeasurementUnit.POINTS);
	}

	void writeTextAtPoint(String text, PDFPoint point, double width, double height) throws IOException, PDFException, InsufficientPermissionsException
	{
		if (this.pageTree == null)
		{
			PDFPage newPage = this.getNewPdfPage();
			this.insertPage(newPage);
		}

		String pageNumber = Integer.toString(this.currentPage);
		PageRangeSettings pageRange = new PageRangeSettings(pageNumber);
		this.drawImageFile(text, point.x, point.y, width, height, pageRange);
	}

	public synchronized PDFBookmark getFirstBookmark() throws IOException, PDFException
	{
		this.loadBookmarks();
		if (this.bookmarkTree == null)
		{
			return null;
		}
		else
		{
			return (PDFBookmark)this.bookmarkTree.getRootNode().getChild(0);
		}
	}

	void drawImageInRange(ImageSource image, double x, double y, double width, double height, PageRangeSettings pageRange) throws IOException, PDFException, InsufficientPermissionsException
	{
		this.drawImage(image, x, y, width, height, pageRange, image.rotation);
	}

	synchronized void applyPageStyle(int left, int top, int right, int bottom, double scaleX, double scaleY, boolean keepAspectRatio, boolean center) throws IOException, PDFException, InsufficientPermissionsException
	{
		if (this.pageTree == null)
		{
			PDFPage newPage = this.getNewPdfPage();
			this.insertPage(newPage);
		}

		String pageNumber = Integer.toString(this.currentPage);
		PageRangeSettings pageRange = new PageRangeSettings(pageNumber);
		this.setPageStyle(left, top, right, bottom, scaleX, scaleY, keepAspectRatio, center, pageRange);
	}

	void writeTextInRect(String text, PDFFont font, PDFRect rect, PageRangeSettings pageRange) throws PDFException, IOException, InsufficientPermissionsException
	{
		int pageNumber = 1;
		Vector pages = this.getPages(pageRange);
		if (pages != null && !pages.isEmpty())
		{
			if (font == null)
			{
				throw new PDFException(ExceptionMessages.getString(PDFFilter.decodeString("")));
			}

			int pageCount = pages.size();
			int[] pageNumbers = new int[pageCount];
			int index = 0;
			Iterator iterator = pages.iterator();

			while (iterator.hasNext())
			{
				pageNumbers[index] = ((Integer)iterator.next()).intValue();
				++index;
			}

			PDFPen savedPen = null;
			PDFBrush savedBrush = null;
			double startY = rect.y;

			for (int i = 0; i < pageCount; ++i)
			{
				pageNumber = pageNumbers[i];
				PDFPage page = this.pageTree.getPage(pageNumber);
				rect.y = startY;
				if (rect.y + CoreUtils.convertFromPoints(this.measurementUnit, font.getHeight()) >= CoreUtils.convertFromPoints(this.measurementUnit, page.pageHeight - (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight + page.pageBottomMargin + page.pageFooterHeight + page.pageCropBottom)))
				{
					// an inserted page shifts the remaining target pages down by one
					for (int j = i; j < pageCount; ++j)
					{
						++pageNumbers[j];
					}

					page = this.getNewPdfPage(page);
					rect.y = 0.0D;
					this.pageTree.insert(pageNumber + 1, page);
					this.currentPage = pageNumber + 1;
					++pageNumber;
				}

				PDFRect textRect = new PDFRect(rect.x, rect.y, rect.width, rect.height);
				textRect = page.updatePageSettings(textRect, this.measurementUnit);
				TextFormat format = (TextFormat)page.getTextFormat().clone();
				savedPen = page.pen;
				if (this.pen != null)
				{
					page.pen = (PDFPen)this.pen.clone();
				}
				else
				{
					page.pen = new PDFPen();
				}

				savedBrush = page.brush;
				if (this.brush != null)
				{
					page.brush = (PDFBrush)this.brush.clone();
				}
				else
				{
					page.brush = new PDFBrush();
				}

				if (this.isWrapping())
				{
					String remaining = text;
					int pagesUsed = 1;

					while (remaining != "")
					{
						boolean firstPass = true;
						page.writeText(remaining, textRect, font, format, this.measurementUnit, true);
						remaining = page.wrapText(remaining, textRect, format.getFirstLinePosition(), font, this.measurementUnit, format);
						if (firstPass)
						{
							format.setFirstLinePosition(0.0D);
						}

						firstPass = false;
						if (remaining != "")
						{
							for (int j = i; j < pageCount; ++j)
							{
								++pageNumbers[j];
							}

							++pagesUsed;
							page = this.getNewPdfPage(page);
							this.pageTree.insert(pageNumber + 1, page);
							this.currentPage = pageNumber + 1;
							++pageNumber;
						}
					}
				}
				else
				{
					page.writeText(text, textRect, font, format, this.measurementUnit, true);
				}

				page.brush = savedBrush;
				page.pen = savedPen;
			}

		}
	}

	void drawTextAt(String text, PDFPoint point, double width, PageRangeSettings pageRange) throws IOException, PDFException, InsufficientPermissionsException
	{
		this.drawImageFile(text, point.x, point.y, width, pageRange);
	}

	void writeTextAt(String text, PDFPoint point, PageRangeSettings pageRange) throws IOException, PDFException, InsufficientPermissionsException
	{
		this.drawImageFile(text, point.x, point.y, pageRange);
	}

	synchronized void addDocumentAction(PDFActionType actionType, String value) throws IOException, PDFException, InsufficientPermissionsException
	{
		try
		{
			this.checkPermission(Operation.MODIFY_CONTENTS);
		}
		catch (IncorrectPasswordException wrongPassword)
		{
			throw new InsufficientPermissionsException(ExceptionMessages.getString(PDFFilter.decodeString(""))
					+ ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), wrongPassword);
		}

		if (actionType == PDFActionType.URI)
		{
			Map action = new HashMap();
			action.put(new PDFName("Type"), new PDFName("Action"));
			action.put(new PDFName(""), new PDFName("URI"));
			action.put(new PDFName("URI"), new PDFString(value, true));
			if (this.actionList == null)
			{
				this.actionList = new ArrayList();
			}

			this.actionList.add(new PDFDict(action));
			return;
		}

		if (actionType == PDFActionType.JAVASCRIPT)
		{
			Map action = new HashMap();
			action.put(new PDFName("Type"), new PDFName("Action"));
			action.put(new PDFName(""), new PDFName("JavaScript"));
			action.put(new PDFName(""), new PDFString(value, true));
			if (this.actionList == null)
			{
				this.actionList = new ArrayList();
			}

			this.actionList.add(new PDFDict(action));
			return;
		}

		throw new PDFException(ExceptionMessages.getString(PageLayout.decodeString("")));
	}

	protected void loadNamesTree() throws IOException, PDFException
	{
		if (!this.isNamesTreeRead)
		{
			this.readNames();
			this.isNamesTreeRead = true;
		}

	}

	void writeTextByLine(String text, int lineCount, boolean wrap) throws PDFException, IOException, InsufficientPermissionsException
	{
		if (this.pageTree == null)
		{
			PDFPage newPage = this.getNewPdfPage();
			this.insertPage(newPage);
		}

		String pageNumber = Integer.toString(this.currentPage);
		PageRangeSettings pageRange = new PageRangeSettings(pageNumber);
		this.writeTextToPages(text, lineCount, wrap, pageRange);
	}

	void writeTextWithFlag(String text, boolean flag) throws PDFException, IOException, InsufficientPermissionsException
	{
		if (this.pageTree == null)
		{
			PDFPage newPage = this.getNewPdfPage();
			this.insertPage(newPage);
		}

		String pageNumber = Integer.toString(this.currentPage);
		PageRangeSettings pageRange = new PageRangeSettings(pageNumber);
		this.writeTextWithFlag(text, flag, pageRange);
	}

	synchronized void drawRectangle(PDFRect rect, double cornerWidth, double cornerHeight, PageRangeSettings pageRange) throws IOException, PDFException, InsufficientPermissionsException
	{
		PDFPen savedPen = null;
		PDFBrush savedBrush = null;
		if (this.pageTree == null)
		{
			PDFPage newPage = this.getNewPdfPage();
			this.insertPage(newPage);
		}

		Vector pages = this.getPages(pageRange);
		if (pages != null && !pages.isEmpty())
		{
			Iterator iterator = pages.iterator();

			while (iterator.hasNext())
			{
				int pageNumber = ((Integer)iterator.next()).intValue();
				PDFPage page = this.pageTree.getPage(pageNumber);
				MeasurementUnit savedUnit = page.measurementUnit;
				page.measurementUnit = this.measurementUnit;
				savedPen = page.pen;
				if (this.pen != null)
				{
					page.pen = (PDFPen)this.pen.clone();
				}
				else
				{
					page.pen = new PDFPen();
				}

				savedBrush = page.brush;
				if (this.brush != null)
				{
					page.brush = (PDFBrush)this.brush.clone();
				}
				else
				{
					page.brush = new PDFBrush();
				}

				PDFRect pageRect = new PDFRect(rect.x, rect.y, rect.width, rect.height);
				page.drawRectangle(pageRect, cornerWidth, cornerHeight);
				page.measurementUnit = savedUnit;
				page.brush = savedBrush;
				page.pen = savedPen;
			}

		}
	}

	void drawImageAtPoint(ImageSource image, PDFPoint point, double width, double height, PageRangeSettings pageRange) throws IOException, PDFException, InsufficientPermissionsException
	{
		this.drawImage(image, point.x, point.y, width, height, pageRange, image.rotation);
	}

	synchronized PDFBookmark addBookmark(String title, PDFBookmark parent, int pageNumber) throws PDFException, IOException, InsufficientPermissionsException
	{
		try
		{
			this.checkPermission(Operation.ADD_BOOKMARK);
		}
		catch (DocumentStudioException denied)
		{
			throw new InsufficientPermissionsException(ExceptionMessages.getString(PageLayout.decodeString(""))
					+ ExceptionMessages.getString(Operation.ADD_BOOKMARK.toString()), denied);
		}

		if (this.pageTree == null || pageNumber > this.pageTree.getPageCount() || pageNumber <= 0)
		{
			return null;
		}
		else
		{
			if (this.bookmarkTree == null)
			{
				this.initBookmarkTree();
			}

			if (parent == null)
			{
				parent = (PDFBookmark)this.bookmarkTree.rootBookmark;
			}

			PDFBookmark bookmark = new PDFBookmark(title, pageNumber);
			ArrayList destination = new ArrayList();
			destination.add(new PDFName(""));
			HashMap action = new HashMap();
			action.put(new PDFName("Type"), new PDFName("Action"));
			action.put(new PDFName(""), new PDFName(""));
			action.put(new PDFName(""), new PDFArray(destination));
			bookmark.addToActionList(new PDFDict(action));
			parent.addChild(bookmark);
			return bookmark;
		}
	}

	void writeWrappedText(String text, PDFRect rect, double indent, double firstLinePosition, PageRangeSettings pageRange) throws IOException, PDFException, InsufficientPermissionsException
	{
		int pageNumber = 1;
		PDFBrush savedBrush = null;
		PDFPen savedPen = null;
		Vector pages = this.getPages(pageRange);
		if (pages != null && !pages.isEmpty())
		{
			int pageCount = pages.size();
			int[] pageNumbers = new int[pageCount];
			int index = 0;
			Iterator iterator = pages.iterator();

			while (iterator.hasNext())
			{
				pageNumbers[index] = ((Integer)iterator.next()).intValue();
				++index;
			}

			iterator = null;
			double startY = rect.y;

			for (int i = 0; i < pageCount; ++i)
			{
				pageNumber = pageNumbers[i];
				PDFPage page = this.pageTree.getPage(pageNumber);
				PDFFont font = this.defaultFont;
				if (font == null)
				{
					this.defaultFont = PDFFont.create("Arial", 10, 0);
					font = this.defaultFont;
				}

				rect.y = startY;
				if (rect.y + CoreUtils.convertFromPoints(this.measurementUnit, font.getHeight()) >= CoreUtils.convertFromPoints(this.measurementUnit, page.pageHeight - (page.pageTopMargin + page.pageCropTop + page.pageHeaderHeight + page.pageBottomMargin + page.pageFooterHeight + page.pageCropBottom)))
				{
					for (int j = i; j < pageCount; ++j)
					{
						++pageNumbers[j];
					}

					page = this.getNewPdfPage(page);
					rect.y = 0.0D;
					this.pageTree.insert(pageNumber + 1, page);
					this.currentPage = pageNumber + 1;
					++pageNumber;
				}

				PDFRect textRect = new PDFRect(rect.x, rect.y, rect.width, rect.height);
				textRect = page.updatePageSettings(textRect, this.measurementUnit);
				TextFormat format = (TextFormat)page.getTextFormat().clone();
				format.setIndent(indent);
				format.setFirstLinePosition(firstLinePosition);
				savedPen = page.pen;
				if (this.pen != null)
				{
					page.pen = (PDFPen)this.pen.clone();
				}
				else
				{
					page.pen = new PDFPen();
				}

				savedBrush = page.brush;
				if (this.brush != null)
				{
					page.brush = (PDFBrush)this.brush.clone();
				}
				else
				{
					page.brush = new PDFBrush();
				}

				page.writeText(text, textRect, font, format, this.measurementUnit, true);
				page.brush = savedBrush;
				page.pen = savedPen;
			}

		}
	}

	synchronized void setDirty(boolean value)
	{
		this.dirty = value;
	}

	synchronized void setDashGap(double dashGap)
	{
		if (this.pen == null)
		{
			this.pen = new PDFPen();
		}

		this.pen.dashGap = dashGap;
	}

	void drawImageWithFlags(ImageSource image, double x, double y, boolean preserveAspectRatio, boolean centerOnPage) throws IOException, PDFException, InsufficientPermissionsException
	{
		if (this.pageTree == null)
		{
			PDFPage newPage = this.getNewPdfPage();
			this.insertPage(newPage);
		}

		double width = CoreUtils.convertFromPoints(this.measurementUnit, image.width);
		double height = CoreUtils.convertFromPoints(this.measurementUnit, image.height);
		this.drawImage(image, x, y, width, height, new PageRangeSettings(Integer.toString(this.currentPage)), 0.0D, preserveAspectRatio, centerOnPage);
	}

}
