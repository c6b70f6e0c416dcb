package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.EncoderSettings;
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
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

class PDFStdDocument implements IDocument, Usable, Serializable {
	private PDFNeedFileNameHandler needFileNameHandler;
	private boolean encryptionPending;
	/**
	 * The reference to the writer object identifying the new file information
	 */
	protected PDFWriter writer;

	
	HashMap<String, PDFFormFieldFontInfo> formFieldFonts;
	

	static final String trialProductName = "Examplesoft Document Studio Java Trial";

	boolean compressed;
	
	private EncoderSettings encoderSettings;
	
	protected PDFPen pen;
	
	/* 	 status variables used in encryption handler */
	volatile boolean userPasswordUsed;
	boolean ownerAccess;
	volatile boolean fullPermissionGranted;
	boolean emptyUserPassword;

	String fileName;

	/**
	 * Page mode of the PDF document.
	 */
	protected PDFPageMode pageModeValue;

	private static final String productBuildName = "Examplesoft Document Studio Java 2021 R1";
	protected int mode;

	/**
	 * The PDF version information. This string is set from the catalog when
	 * a PDF document is read.
	 */
	protected String version;
	
	ArrayList pendingPages;

	/**
	 * The encryption dictionary of the PDF document.
	 */
	protected PDFDict encryptDict;
	PDFFormFieldFontInfo formFieldFontInfo;
	static final String starDocsTrialName = "Examplesoft StarDocs Trial";
	private boolean dirty;
	private PDFDocumentInfo documentInfo;

	/**
	 * The dictionary that holds the additional actions of the document.
	 */
	protected PDFDict addnDict;

	protected PDFBrush brush;
	
	protected List additionalList;
	private boolean encrypted;
	private PDFFont currentFont;
	protected PDFReader reader;
	
	/**
	 * Page layout of the document.
	 */
	protected PDFPageLayout pageLayoutValue;

	static final int READ_MODE = 2;

	/**
	 * The unit of measurement.
	 */
	protected MeasurementUnit measurementUnit;

	protected int currentPage;

	protected PageTree pageTree;

	private boolean readOnly;

	private DocumentEventHandler metadata;
	
	PageCreationListener pageCreationListener;

	volatile boolean closing;

	/**
	 * Catalog of the document.
	 */
	protected PDFCatalog catalog;

	String trialNotice = "Examplesoft Document Studio Java Trial";

	private boolean linearized;

	/**
	 * @internal
	 */
	synchronized void addDocumentAction(int actionEventType,
			PDFActionType actionType, String openAction)
			throws IOException, PDFException, InsufficientPermissionsException {

		try {
			checkPermission(Operation.MODIFY_CONTENTS);
		} catch (IncorrectPasswordException e) {
			throw new InsufficientPermissionsException(ExceptionMessages
					.getString(PageLayout
							.decodeString("")
							)
					+ ExceptionMessages.getString(Operation.MODIFY_CONTENTS
							.toString()), e);
		}

		Map map = new HashMap();

		if (actionType == PDFActionType.JAVASCRIPT) {

			map.put(new PDFName("Type"), new PDFName("Action"));
			map.put(new PDFName(""), new PDFName("JavaScript"));
			map.put(new PDFName(""), new PDFString(
					openAction, true));

			if (additionalList == null) {
				additionalList = new ArrayList();
			}

			additionalList.add(new PDFDict(map));

			if (addnDict == null)
				addnDict = new PDFDict(new HashMap());

			switch (actionEventType) {
			case 1:
				addnDict.getMap().put(
						new PDFName(PDFFilter
								.decodeString("")),
						new PDFDict(map));
				break;
			case 2:
				addnDict.getMap().put(
						new PDFName(PDFFilter
								.decodeString("")),
						new PDFDict(map));
				break;
			case 3:
				addnDict.getMap().put(
						new PDFName(""),
						new PDFDict(map));
				break;
			case 4:
				addnDict.getMap().put(
						new PDFName(PageLayout
								.decodeString("")),
						new PDFDict(map));
				break;
			case 5:
				addnDict.getMap().put(
						new PDFName(""),
						new PDFDict(map));
				break;
			default:
				throw new PDFException(ExceptionMessages.getString(
						PageLayout
								.decodeString("")));
			}
		} else {
			throw new PDFException(
					ExceptionMessages
							.getString(PDFFilter
									.decodeString("")));
		}
	}

	/**
	 * @internal
	 */
	void addImageWithOptions(	
			String filePath, int imageType, boolean remote,
			double resolution, boolean servervar, PageRangeSettings pageRangeSettings) throws IOException,
			PDFException, InsufficientPermissionsException {

		Vector<Integer> pageList = getPages(pageRangeSettings);

		if (pageList == null || pageList.isEmpty())
			return;

		Iterator<Integer>  i = pageList.iterator();

		PDFPage pg;
		MeasurementUnit tempUnit;
		while (i.hasNext()) {
			pg = getPageAt(i.next());
			tempUnit = pg.measurementUnit;
			pg.measurementUnit = measurementUnit;
			pg.addImage(ImageSource.create(filePath), imageType,
					remote, resolution, servervar);
			pg.measurementUnit = tempUnit;
		}
	}

	/**
	 * @internal
	 */
	void writeTextAtPoint(String pString, 
			PDFFont pdfFont, int pSrc, PDFPoint location) throws IOException,
			PDFException, InsufficientPermissionsException {
				if(pageTree == null)
				{
					insertPage(getNewPdfPage());
				}
				writeWrappedText(pString, pdfFont, pSrc, location.x, location.y, 
						new PageRangeSettings(Integer.toString(currentPage)));
	}
	
	/**
	 * @internal
	 */
	synchronized void drawLinePath(double x, double y, double dx, double dy, 
			double curveX, double curveY, boolean show, boolean left, PageRangeSettings pageRangeSettings) throws IOException, PDFException, 
			InsufficientPermissionsException {

		PDFPen savedPen = null;
		PDFBrush savedBrush = null;
		Vector<Integer> pageList = getPages(pageRangeSettings);

		if (pageList == null || pageList.isEmpty())
			return;

		Iterator<Integer> i = pageList.iterator();
		int pageIndex;
		PDFPage currentPage;

		while (i.hasNext()) {
			pageIndex = i.next();
			
			currentPage = pageTree.getPage(pageIndex);
	
			MeasurementUnit tempUnit = currentPage.measurementUnit;
		
			currentPage.measurementUnit = measurementUnit;

			savedPen = currentPage.pen;
	
			if (pen != null) {
				currentPage.pen = (PDFPen) pen.clone();
			} else {
				currentPage.pen = new PDFPen();
			}

			savedBrush = currentPage.brush;
	
			if (brush != null) {
				currentPage.brush = (PDFBrush) brush.clone();
			} else {
				currentPage.brush = new PDFBrush();
			}
			currentPage.drawLinePath(x, y, dx, dy, curveX, curveY,
					show, left);

			currentPage.measurementUnit = tempUnit;

			currentPage.brush = savedBrush;
			currentPage.pen = savedPen;
		}	
	}

	/**
	 * @internal
	 */
	void writeWrappedTextOnPages(String pString, 
			PDFFont pdfFont, double dx, double dy, boolean show, PageRangeSettings pageRangeSettings)
			throws IOException, PDFException, InsufficientPermissionsException {
		
		Vector<Integer> pageList = getPages(pageRangeSettings);
		if (pageList == null || pageList.isEmpty())
			return;
		if (pdfFont == null) {
			throw new PDFException(ExceptionMessages.getString(PageLayout
					.decodeString("")));
		}
		int count = pageList.size();
		int pages[] = new int[count];
		int pageNumber=0;
		int j = 0;
		Iterator<Integer> it = pageList.iterator();
		while(it.hasNext()) {
			pages[j] = it.next();	
			j++;
		}	
	
		PDFRect rect;
		PDFPage currentPage = null;
		PDFPen savedPen = null;
		PDFBrush savedBrush = null;
		TextFormat savedFormat;
		
		double cy = 0;
		
		for (int i=0; i<count; i++){
			
			pageNumber = pages[i];
			if(pageTree == null){ 
				return;
			}
			currentPage = pageTree.getPage(pageNumber);
			cy = dy;

			// start on a new page when the line does not fit between the page's margins
			if (cy + 
					CoreUtils.convertFromPoints(measurementUnit, pdfFont.
							getHeight())
							>= CoreUtils.convertFromPoints(measurementUnit, 
									currentPage.pageHeight-(currentPage.pageTopMargin+
											currentPage.pageCropTop+currentPage.pageHeaderHeight+currentPage.pageBottomMargin+currentPage.pageFooterHeight+currentPage.pageCropBottom)) ) {
				for (int j1=i; j1<count; j1++){
					pages[j1]++;
				}
				//create a new page just like this one
				currentPage = getNewPdfPage(currentPage);
				cy = 0;
				pageTree.insert(pageNumber+1, currentPage);
				this.currentPage = pageNumber+1;
				pageNumber++;
			} 
			rect = new PDFRect(dx, cy,
					currentPage.pageWidth, currentPage.pageHeight);
			
			
			//regular margins
			rect = currentPage.updatePageSettings(rect, measurementUnit); 
			savedFormat = (TextFormat)currentPage.getTextFormat().clone();
			savedFormat.setWrap(show);
			
			savedPen = currentPage.pen;
		
			if (pen != null) {
				currentPage.pen = (PDFPen) pen.clone();
			} else {
				currentPage.pen = new PDFPen();
			}
		
			savedBrush = currentPage.brush;
		
			if (brush != null) {
				currentPage.brush = (PDFBrush) brush.clone();
			} else {
				currentPage.brush = new PDFBrush();
			}
			
			if (isWrapping()) {
				String text2 = pString;
				int j2 =0;

				boolean firstWrap = true;		
				while (text2 != "") {
					currentPage.writeText(text2, rect, pdfFont, savedFormat,
						measurementUnit, true);
				
					//delete the part that could fit into the previous page
					text2 = currentPage.wrapText(text2, rect, 
					0, //y
						pdfFont, measurementUnit, savedFormat);
					// after the first chunk the text continues at the top of the page
					if(firstWrap){
						rect = new PDFRect(dx, 0, currentPage.pageWidth,
								currentPage.pageHeight);
						rect = currentPage.updatePageSettings(rect, measurementUnit);
					}
					firstWrap = false;
					
					if (text2 != ""){
						for (int j1=i; j1<count; j1++){
							pages[j1]++;
						}	
						j2++;
						currentPage = getNewPdfPage(currentPage);
							
						pageTree.insert(pageNumber+1,  currentPage);
						this.currentPage = pageNumber+1;
						pageNumber++;
					}	
				}
			} else {
				currentPage.writeText(pString,
				rect, pdfFont, savedFormat, 
				measurementUnit, true);
			}
		
			currentPage.brush = savedBrush;
			currentPage.pen = savedPen;
		}
		
	}

	/**
	 * @internal
	 */
	void drawImageInRect(String imagePath, 
			PDFRect rect, PageRangeSettings pageRangeSettings) throws IOException, PDFException,
			InsufficientPermissionsException {
		if (imagePath == null || imagePath.equals("")) {
			throw new PDFException(ExceptionMessages.getString(PDFFilter
					.decodeString("")));
		}
		ImageSource image = ImageSource.create(imagePath);
		
		drawImage(image, rect.x, rect.y, rect.width, rect.height, pageRangeSettings, image.rotation);
	}

	/**
	 * Internal method to populate the catalog information of a PDF document.
	 */
	protected void parseCatalog() throws IOException, PDFException {

		if (mode != READ_MODE || catalog == null) {
			return;
		}
		
		Map map = catalog.getDict().getMap();
		PDFObject key=null, rawValue=null, value=null;
		PDFName tempName;
		int keyCode = -1;
		Iterator i=map.keySet().iterator();
		String pdfKeyValue="";
		while(i.hasNext()) {
			key = (PDFObject)(i.next());
			rawValue = (PDFObject)(map.get(key));
			
			try {
				value = reader.resolveReference(rawValue);
			} catch (PDFException ex) {
				if (ex.getMessage().indexOf(
						PageLayout.decodeString(""))!=-1
						&& ((PDFName)key).getString().equals("Metadata")) {					
					PDFObject savedRef = reader.encryptRef;
					reader.encryptRef = null;
					value = reader.resolveReference(rawValue);
					reader.encryptRef = savedRef;
				} 
				else
					throw ex;
			}
			
			if (value instanceof PDFNull) {
				continue;
			}
			
			pdfKeyValue = ((PDFName)key).getString();
			keyCode = PdfKeyTable.codeOf(pdfKeyValue);

			switch(keyCode) {
			case 46:
				value=reader.resolveReference(value);
				tempName = (PDFName)value;
				String version2 = tempName.getString();
				int ver = PdfKeyTable.codeOf(version2);
				
				switch (ver) {
				case 50:
				case 51:
				case 52:
				case 53:
					version = "";
					break;
					
				case 54:
					version = "";
					break;
					
				case 55:
					version = "";
					break;
					
				case 168:
					version = "";
					break;
					
				default:
					version = ""; 
					break;
				}
				break;

			case 47:			
				value=reader.resolveReference(value);
				tempName = (PDFName)value;
				version2 = tempName.getString();
				ver = PdfKeyTable.codeOf(version2);
				
				switch (ver) {
				case 56:
					this.pageModeValue = PDFPageMode.USEOUTLINES;
					break;
					
				case 57:
					this.pageModeValue = PDFPageMode.USETHUMBS;
					break;
					
				case 58:
					this.pageModeValue = PDFPageMode.FULLSCREEN;
					break;
					
				case 59:
					this.pageModeValue = PDFPageMode.USEOC;
					break;	
					
				case 60:
					this.pageModeValue = PDFPageMode.USEATTACHMENTS;
					break;
					
				default:
					this.pageModeValue = PDFPageMode.USENONE; 
					break;
				}
				break;
			
			case 48:			
				value=reader.resolveReference(value);
				tempName = (PDFName)value;
				version2 = tempName.getString();
				ver = PdfKeyTable.codeOf(version2);
				
				switch (ver) {
				case 61:	
					this.pageLayoutValue = PDFPageLayout.SINGLE_PAGE;
					break;
					
				case 62:
					this.pageLayoutValue = PDFPageLayout.TWO_PAGE_RIGHT;
					break;
					
				case 63:
					this.pageLayoutValue = PDFPageLayout.TWO_COLUMN_LEFT;
					break;
					
				case 64:
					this.pageLayoutValue = PDFPageLayout.TWO_COLUMN_RIGHT;
					break;
					
				case 65:
					this.pageLayoutValue = PDFPageLayout.TWO_PAGE_LEFT;
					break;	
				default:
					this.pageLayoutValue = PDFPageLayout.ONE_COLUMN; 
					break;
				}
				break;
			case 49:
				if(value instanceof PDFDict)
				catalog.outlines = (PDFDict)value;
				break;
				
			default:
				if (!PDFCatalog.knownKeys.containsKey(pdfKeyValue)) {
					
					catalog.otherEntries.put(key, (value.objNumber ==0) ? value : rawValue);
					
				}
				break;			
			}
		}
	}

	/**
	 * @internal
	 */
	synchronized void applyFontOnPages(String pString, PDFFont pFont, 
			int pSrc, boolean show, PageRangeSettings pageRangeSettings) throws IOException, PDFException,
			InsufficientPermissionsException {
		
				Vector pageList = getPages(pageRangeSettings);
						
				if (pageList == null || pageList.isEmpty())
					return;

				Iterator i = pageList.iterator();
				PDFPage currentPage;
				MeasurementUnit tempUnit;
				PDFPen savedPen ;
				PDFBrush savedBrush ;

				while (i.hasNext()) {
					currentPage = getPageAt(((Integer) i
						.next()).intValue());
			
					tempUnit = currentPage.measurementUnit;
					savedPen = currentPage.pen;
					savedBrush = currentPage.brush;
					currentPage.pen  = pen;
					currentPage.brush = brush;
					if(currentPage.pageHeaderHeight!=0){
						currentPage.writeHeaderText(pString,pFont,pSrc, show);
					}
					currentPage.measurementUnit = tempUnit;
					currentPage.pen  = savedPen;
					currentPage.brush = savedBrush;
				}		
	}

	/**
	 * @internal
	 */
	void writeTextAtCurrentPage(String pString,  double dx, 
			double dy) throws PDFException, IOException, InsufficientPermissionsException {
		
		if(pageTree == null){
			insertPage(getNewPdfPage());
		}
		writeTextWithWrap(pString,dx,dy,new PageRangeSettings(Integer.toString(currentPage)));
	}

	/**
	 * @internal
	 */
	void addImageAtPosition(String filePath, int imageType, double x,
			boolean fullDoc, PageRangeSettings pageRangeSettings) throws IOException, PDFException,
			InsufficientPermissionsException {
	
		Vector<Integer> pageList = getPages(pageRangeSettings);
			
		if (pageList == null || pageList.isEmpty())
			return;
	
		Iterator i = pageList.iterator();
		PDFPage currentPage;
		MeasurementUnit tempUnit;
	
		while (i.hasNext()) {
			currentPage = getPageAt(((Integer) i.next()).intValue());
			tempUnit = currentPage.measurementUnit;
			currentPage.measurementUnit = measurementUnit;
			currentPage.addImage(ImageSource.create(filePath),
					imageType, x, fullDoc);
			currentPage.measurementUnit = tempUnit;
		}		

	}

	/**
	 * @internal
	 */
	synchronized void setStrokeColor(Color colorValue) {
		if (pen == null) {
			pen = new PDFPen();
		}
		pen.strokeColor = colorValue;
	}

	/**
	 * Checks the given password against the encryption dictionary and
	 * sets up the decryption used by the reader.
	 */
	protected void verifyPassword(String password) throws IOException,
			IncorrectPasswordException, PDFException {
		if (password == null) {			
				throw new IncorrectPasswordException(ExceptionMessages
						.getString(
								PDFFilter.decodeString("")),
						getMIMEType());			
		}

		PDFObject objectTemp;
		byte[] userKey, ownerKey, fileId;

		if (reader.fileId == null)
			reader.fileId = "";

		userPasswordUsed = false;
		fullPermissionGranted = false;
		emptyUserPassword = true;
		ownerAccess = true;

		try {
			
			objectTemp = reader.resolveReference(encryptDict
					.getValue(new PDFName(""))); 
			
			int v = ((PDFInteger) objectTemp).getInt();
			if (v == 4 || v == 5) {
			objectTemp = reader.resolveReference(encryptDict
					.getValue(new PDFName("")));			
			
			if (!PDFNull.isNull(objectTemp) && objectTemp instanceof PDFDict) {
				PDFDict cfPDFDict = (PDFDict) objectTemp;
				objectTemp = reader.resolveReference(cfPDFDict.getValue(
						new PDFName("")));

				if (PDFNull.isNull(objectTemp)) {
					objectTemp = reader.resolveReference(cfPDFDict.getValue(
							new PDFName(PageLayout.decodeString(""))));
					if (!PDFNull.isNull(objectTemp)
							&& objectTemp instanceof PDFDict) {
						PDFDict stdCfDict = (PDFDict) objectTemp;
						objectTemp = reader.resolveReference(stdCfDict
								.getValue(new PDFName("")));
					}
				}
				if (!PDFNull.isNull(objectTemp) && objectTemp instanceof PDFName) {
					PDFName name = (PDFName) objectTemp;
					String value = name.getString();
					
					if (value.equals(PDFFilter.decodeString(""))) {
						PDFEncryption enc = new PDFEncryption();
						enc.verifyPasswordUsingAES128Bit(this, password);
						return;
					} else if (value.equals(PageLayout.decodeString(""))) {
						PDFEncryption enc = new PDFEncryption();
						enc.verifyPasswordUsingAES256Bit(this, password);
						return;
					}
				}
			}
			} 
			PDFString ownerString = (PDFString) reader.resolveReference(encryptDict
					.getValue(new PDFName("")));

			ownerKey = PDFString.toBytes(ownerString.getString());

			PDFString userString = (PDFString) reader.resolveReference(encryptDict
					.getValue(new PDFName("")));

			userKey = PDFString.toBytes(userString.getString());

			objectTemp = reader.resolveReference(encryptDict
					.getValue(new PDFName(""))); 

			PDFNumber permission = (PDFNumber) objectTemp;

			objectTemp = reader.resolveReference(encryptDict
					.getValue(new PDFName("")));

			PDFInteger revision2 = (PDFInteger) objectTemp;

			int revision = revision2.getInt();
			int version = v; 
			PDFBoolean metadata = (PDFBoolean) reader.resolveReference(encryptDict
					.getValue(new PDFName("EncryptMetadata")));
			boolean encryptMetadata = true;

			if (!PDFNull.isNull(metadata)) {
				encryptMetadata = metadata.getBooleanValue();
			}
			objectTemp = reader.resolveReference(encryptDict
					.getValue(new PDFName("Length")));

			if (objectTemp == null)
				objectTemp = new PDFInteger(40);

			fileId = PDFString.toBytes(reader.fileId);

			byte[] password_bytes = PDFString.toBytes(password);
			// try owner access
			PDFEncryption preE = new PDFEncryption();
			preE.encryptMetadata = encryptMetadata;
			preE.version = version;
			preE.revision = revision;
			int permission2 = permission.getInt();
			preE.setupByOwnerPassword(fileId, password_bytes, userKey, ownerKey,
					permission2, revision2.getInt() >= 3);

			if (!Arrays.equals(userKey, preE.userKey)) {
				preE.setupByUserPassword(fileId, password_bytes, ownerKey,
						permission2, revision2.getInt() >= 3);

				if (startsWithBytes(userKey, preE.userKey, (revision2.getInt() >= 3 ? 16
						: 32))) {
					// user access
					fullPermissionGranted = false;
					ownerAccess = true;

					userPasswordUsed = true;
					emptyUserPassword = !password.equals("");

				} else
					throw new IncorrectPasswordException(ExceptionMessages
							.getString(
									PDFFilter.decodeString("")),
							getMIMEType());
			} else {
				// owner access
				fullPermissionGranted = true;

				password_bytes = PDFString.toBytes("");
				preE.setupByUserPassword(fileId, password_bytes, ownerKey,
						permission2, revision2.getInt() >= 3);

				boolean access = startsWithBytes(userKey, preE.userKey, (revision2
						.getInt() >= 3 ? 16 : 32));
				if (access) {// empty password
					userPasswordUsed = false;
					emptyUserPassword = false;
					ownerAccess = true;
				} else {
					password_bytes = PDFString.toBytes(password);
					preE.setupByUserPassword(fileId, password_bytes, ownerKey,
							permission2, revision2.getInt() >= 3);

					access = startsWithBytes(userKey, preE.userKey,
							(revision2.getInt() >= 3 ? 16 : 32));
					if (access) {// user password
						userPasswordUsed = true;
						emptyUserPassword = true;
						ownerAccess = false;
					} else {
						userPasswordUsed = false;
						emptyUserPassword = true;
						ownerAccess = true;
					}
				}

				// verify using owner
				preE.setupByOwnerPassword(fileId, password_bytes, userKey, ownerKey,
						permission2, revision2.getInt() >= 3);
			}
			ownerKey = PDFString.toBytes(userString.getString());
			userKey = PDFString.toBytes(ownerString.getString());

			int keyLength = ((PDFInteger) objectTemp).getInt();

			preE
					.setLevel((keyLength > 40) ? PDFEncryptionLevel.RC4_128BIT
							: PDFEncryptionLevel.RC4_40BIT);
			reader.encryption = preE;

		} catch (ClassCastException e) {
			throw new PDFBadFileException(ExceptionMessages
					.getString(
							PageLayout.decodeString("")));
		}
	}

	protected synchronized void decompress() {
		pendingPages = null;	
		compressed = false;
		switch(mode) {
		case 1:
			writer.decompressed = true;
		break;
		}
	}
	
	/**
	 * @internal
	 */
	synchronized void drawRectangle(double dx, double dy, double dWidth, 
			double dHeight, boolean show, boolean fill, PageRangeSettings pageRangeSettings)
			throws IOException, PDFException {
		
		PDFPen savedPen = null;
		PDFBrush savedBrush = null;
		Vector<Integer> pageList = getPages(pageRangeSettings);

		if (pageList == null || pageList.isEmpty())
			return;

		Iterator i = pageList.iterator();
		int pageIndex;
		PDFPage currentPage;

		while (i.hasNext()) {
			pageIndex =  ((Integer)i
					.next()).intValue();
			
				currentPage = pageTree.getPage(pageIndex);

			MeasurementUnit tempUnit = currentPage.measurementUnit;
		
			currentPage.measurementUnit = measurementUnit;

			savedPen = currentPage.pen;
	
			if (pen != null) {
				currentPage.pen = (PDFPen) pen.clone();
			} else {
				currentPage.pen = new PDFPen();
			}

			savedBrush = currentPage.brush;
	
			if (brush != null) {
				currentPage.brush = (PDFBrush) brush.clone();
			} else {
				currentPage.brush = new PDFBrush();
			}
			double  dx_1 = dx, dy_1 = dy, 
			dwidth_1 = dWidth, dheight_1 = dHeight;

			PDFRect shape = new PDFRect(dx_1, dy_1, dwidth_1, dheight_1);

			shape = currentPage.updatePageSettings(shape);
			
			dx_1 = shape.x;
			dy_1 = shape.y;
			dwidth_1 = shape.width;
			dheight_1 = shape.height;
		
			dx_1 = CoreUtils.convertToPoints(
					measurementUnit, dx_1);
			dy_1 = CoreUtils.convertToPoints(
					measurementUnit, dy_1);
			dwidth_1 = CoreUtils.convertToPoints(
					measurementUnit, dwidth_1);
			dheight_1 = CoreUtils.convertToPoints(
					measurementUnit, dheight_1);
	
			// convert the top-left based y to the page's bottom-left origin
			dy_1 = currentPage.pageHeight - dy_1-dheight_1+currentPage.negOffsetY;
	
			StringBuffer buffer = new StringBuffer();
			
			appendProductName(buffer);
	
			buffer.append(currentPage.setPenBrush(show, fill));
	
			if(currentPage.prevBrush != currentPage.brush
					   && show)
							currentPage.setPattern();
		
			if (show && currentPage.brush.brushPattern != 7
					) {
			
				buffer.append(currentPage.setFillPattern());
				buffer.append(PDFWriter.formatNumber(dx_1)
						+ ' ' + PDFWriter.formatNumber(dy_1)
						+ ' ' + PDFWriter.formatNumber(dwidth_1)
						+ ' ' + PDFWriter.formatNumber(dheight_1)
						+ PDFFilter.decodeString(""));
				show= false;
				
			}
			//draw the rectangle.
			
			buffer.append(PDFWriter
					.formatNumber(dx_1)
					+ ' ' + PDFWriter.formatNumber(dy_1)
					+ ' ' + PDFWriter
							.formatNumber(dwidth_1)
					+ ' ' + PDFWriter
							.formatNumber(dheight_1)
					+ PageLayout.decodeString(""));
	
			if (show && !fill) {
				buffer.append(PDFFilter.decodeString(""));
			} else if (!show && fill) {
				buffer.append(PageLayout.decodeString(""));
			} else if (show && fill) {
				buffer.append(PDFFilter.decodeString(""));	
			} else {
				buffer.append(PageLayout.decodeString(""));
			}
			appendFilterText(buffer);
	
			if (currentPage.contentStream == null) {
				currentPage.contentStream = new PDFByteOutputStream();
			}
    
			currentPage.contentStream.write(buffer.toString().getBytes());
			
			currentPage.brush = savedBrush;
			currentPage.pen = savedPen;
	
			currentPage.measurementUnit = tempUnit;
		}
	}
}
