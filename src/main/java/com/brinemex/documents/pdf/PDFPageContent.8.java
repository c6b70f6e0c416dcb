package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.FileInfo;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.OCRSettings;
import com.brinemex.documents.enums.Operation;
import com.brinemex.documents.pdf.fonts.PDFFont;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class PDFPageContent extends PDFPageBase implements Usable, Cloneable
{
	protected static final PDFName PAGE;
	protected static final PDFName XOBJ;

	static final int ALIGN_LEFT = 1;
	static final int ALIGN_CENTER2 = 2;
	static final int ALIGN_MIDDLE2 = 32;

	static HashMap staticResources;
	static Hashtable staticResourceTable;

	protected ArrayList contentList;
	protected ContentOwner cph;
	protected PDFByteOutputStream contentStream;

	protected PDFDict actionDict;

	protected PDFDict fontDict;
	protected PDFDict fontIndRefDict;
	protected PDFDict xObjDict;
	protected PDFDict xObjIndRefDict;
	protected HashMap rResources;

	protected PDFFont font;
	protected PDFPen pen;
	protected PDFBrush brush;
	protected boolean isLastItemShape;
	protected boolean moveCursor;
	protected TextLayoutFormat tf;

	protected double pageHeight;

	protected double pageWidth;

	//Offset so as to adjust shapes, as they are not written from
	// absolute origin of the margins
	protected double negOffsetX;
	protected double negOffsetY;

	protected double pageTopMargin;
	protected double pageLeftMargin;
	protected double pageRightMargin;
	protected double pageBottomMargin;
	protected double pageHeaderHeight;
	protected double pageFooterHeight;

	protected double pageCropTop;
	protected double pageCropLeft;
	protected double pageCropRight;
	protected double pageCropBottom;

	protected double cropBoxHeight;
	protected double cropBoxWidth;
	
	protected int underlayStreamCount;
	
	protected double readPageHeight;
	
	protected MeasurementUnit measurementUnit;
	
	
	protected ArrayList textParamList;
	protected List openActionList;
	protected List closeActionList;
	
	boolean embedAllGlyphs;
	
	protected int colorspace = 0;
	
	private boolean autoEnabled = true;

	HashMap resourceMap = new HashMap();

	private boolean clipEnabled = false;

	private boolean closeActionsAdded = false;

	private boolean wrapEnabled = false;
	private double carriedWidth = 0;

	int pageNumber;

	/**
	   Constructs a
	   <code>PDFPageContent</code>
	   object with the given page format, header and footer heights and margins.
	 */
	protected PDFPageContent(int pageFormat, double headerHeight, double footerHeight, double leftMargin, double topMargin, 
		                 double rightMargin, double bottomMargin, MeasurementUnit unit)
	{		
		setPageSize(pageFormat);
		cropBoxWidth = this.pageWidth;
		cropBoxHeight = this.pageHeight;
		readPageHeight = this.pageHeight;
		contentStream = null;		
		contentList = null;	

		fontDict = null;
		fontIndRefDict = null;
		xObjDict = null;
		xObjIndRefDict = null;
		actionDict = null;
		openActionList = null;
		closeActionList = null;
		
		pen = null;
		brush = null;
		try
		{
			font = PDFFont.create("Arial", 10, 
							0 );
		}
		catch (Exception e)
		{
			font = null;
		}
		isLastItemShape = false;

		moveCursor = false;

		dict.getMap().put(TYPE, PAGE);

		tf = null;

		measurementUnit = unit;

		pageTopMargin = CoreUtils.convertToPoints(unit, topMargin);
		pageLeftMargin = CoreUtils.convertToPoints(unit, leftMargin);
		pageRightMargin = CoreUtils.convertToPoints(unit, rightMargin);
		pageBottomMargin = CoreUtils.convertToPoints(unit, bottomMargin);
		pageHeaderHeight = CoreUtils.convertToPoints(unit, headerHeight);
		pageFooterHeight = CoreUtils.convertToPoints(unit, footerHeight);

		java.util.List cropRect = new ArrayList();
		cropRect.add(new PDFInteger(0));
		cropRect.add(new PDFInteger(0));
		cropRect.add(new PDFFloat((float)pageWidth));
		cropRect.add(new PDFFloat((float)pageHeight));
		dict.getMap().put(new PDFName("MediaBox"), new PDFArray(cropRect));
		
		//Should be 1 by default
		pageNumber = 1;
	}

	double getPageTopMargin()
	{
		return pageTopMargin;
	}

	double getPageCropTop(MeasurementUnit unit)
	{
		return CoreUtils.convertFromPoints(unit, pageCropTop);
	}

	void drawImageAtPoint(PageImage image, PDFPoint upleftPoint) throws IOException,
					PDFException, InsufficientPermissionsException
	{
		if (image == null)
		{
			throw new PDFException(ExceptionMessages.getString(
						OCRSettings.decryptString("")));
		}

		double width = 0, height = 0;
		width = image.scaledWidth >= 0 ? image.getWidth() : 
						 CoreUtils.convertFromPoints(measurementUnit, 
								image.width());
		height = image.scaledHeight >= 0 ? image.getHeight() : 
						     CoreUtils.convertFromPoints(measurementUnit, 
								image.height());

		PDFRect rect = updatePageSettings(new PDFRect(upleftPoint.x, 
							upleftPoint.y, width, height));	
		if (rect == null)
		{
			return;
		}

		image.store();
		drawImage(image, rect, null, measurementUnit);
		image.reStore();
	}
	
	// Returns false when the name is already taken by an XObject in the page resources.
	boolean hasXObject(String resourceName) throws IOException, PDFException
	{
		boolean control = true;
		PDFObject xObjectEntry = (PDFObject)rResources.get(XOBJ);
		if (xObjectEntry != null)
		{
			xObjectEntry = originDoc.reader.resolveObject(xObjectEntry);
			Map xObjectDict = ((PDFDict)xObjectEntry).getMap();
			if (xObjectDict.containsKey(new PDFName(resourceName)))
			{
				return false;
			}
		}
		return control;
	}

	void drawImageFromFile(String imagePath, PDFPoint upleftPoint, double width, double height, 
					double rotation) throws IOException, PDFException, InsufficientPermissionsException
	{
		if (imagePath == null || imagePath.equals(""))
		{
			throw new PDFException(ExceptionMessages.getString(FileInfo.unscramble("")));
		}

		PageImage image = PageImage.create(imagePath);
		image.setRotation(rotation);
		PDFRect rect = updatePageSettings(new PDFRect(upleftPoint.x, 
							upleftPoint.y, width, height));
		if (rect == null)
		{
			return;
		}
		drawImage(image, rect, null, measurementUnit);
	}

	private PDFRect alignRect(int halign, int valign, double width, double height) 
						throws IOException, PDFException
	{
		double x = 0, y = 0;

		switch (halign)
		{
			case ALIGN_LEFT:
				x = pageLeftMargin + pageCropLeft;
				break;

			case ALIGN_CENTER2:
				double availableWidth = this.pageWidth - this.pageLeftMargin 
							- this.pageRightMargin - this.pageCropLeft - this.pageCropRight;
				x = ( (availableWidth - width) / 2) + this.pageCropLeft 
							+ this.pageLeftMargin;
				break;

			case 4:
				x = this.pageWidth - this.pageRightMargin - pageCropRight - width;
				break;

			default:
				throw new PDFException(ExceptionMessages.getString(
							OCRSettings.decryptString("")));
		}

		switch(valign)
		{
			case 16:
				y = this.pageTopMargin + pageCropTop;
				break;

			case ALIGN_MIDDLE2:
				y = this.pageTopMargin + pageCropTop 
							+ (this.pageHeaderHeight - height) / 2;
				break;

			case 64:
				y = this.pageTopMargin + this.pageHeaderHeight + pageCropTop - height;
				break;

			default:
				throw new PDFException(ExceptionMessages.getString(
							FileInfo.unscramble("")));
		}
		
		x = CoreUtils.convertFromPoints(measurementUnit, x);
		y = CoreUtils.convertFromPoints(measurementUnit, y);
		width = CoreUtils.convertFromPoints(measurementUnit, width); 
		height = CoreUtils.convertFromPoints(measurementUnit, height); 

		PDFRect rect = new PDFRect(x, y, width, height);
		return rect;
	}

	PDFRect toPageRect(PDFRect cRect, MeasurementUnit rectUnit)
	{
		double width, height;

		double pointWidth = CoreUtils.convertToPoints(rectUnit, 
								cRect.width);
		double pointHeight = CoreUtils.convertToPoints(rectUnit, 
								cRect.height);

		double pponX = CoreUtils.convertToPoints(rectUnit, cRect.x);
		double pponY = CoreUtils.convertToPoints(rectUnit, cRect.y);
	
		pponY += pageTopMargin + pageHeaderHeight + pageCropTop + negOffsetY;
		pponX += (pageLeftMargin + pageCropLeft + negOffsetX );

		pponX = CoreUtils.convertFromPoints(rectUnit, pponX);
		pponY = CoreUtils.convertFromPoints(rectUnit, pponY);
		
		width = CoreUtils.convertFromPoints(rectUnit, pointWidth); 
		height = CoreUtils.convertFromPoints(rectUnit, pointHeight); 
		PDFRect rect = new PDFRect(pponX, pponY, width, height);
		return rect;
	}

	protected PDFRect updatePageSettings(PDFRect cRect, MeasurementUnit rectUnit)
	{
		double width, height, pointWidth, pointHeight;

		pointWidth = CoreUtils.convertToPoints(rectUnit, cRect.width);
		pointHeight = CoreUtils.convertToPoints(rectUnit, cRect.height);

		double pponX = CoreUtils.convertToPoints(rectUnit, cRect.x);
		double pponY = CoreUtils.convertToPoints(rectUnit, cRect.y);
	
		pponY += pageTopMargin + this.pageHeaderHeight + pageCropTop;
		pponX += pageLeftMargin + pageCropLeft;
		width = pageWidth - pageRightMargin  - pponX - this.pageCropRight;
		height = pageHeight - this.pageBottomMargin - this.pageFooterHeight 
						- pponY - this.pageCropBottom;

		if (pointWidth > width)
		{
			pointWidth = width;
		}

		if (pointHeight > height)
		{
			pointHeight = height;
		}

		pponX = CoreUtils.convertFromPoints(rectUnit, pponX);
		pponY = CoreUtils.convertFromPoints(rectUnit, pponY);

		width = CoreUtils.convertFromPoints(rectUnit, pointWidth);
		height = CoreUtils.convertFromPoints(rectUnit, pointHeight); 
		PDFRect rect = new PDFRect(pponX, pponY, width, height);
		return rect;
	}

	void setColorspace(int colorspace) throws PDFException
	{
		if (colorspace < 0 || colorspace > 1)
		{
			throw new PDFException(ExceptionMessages.getString(OCRSettings.decryptString("")));
		}
		this.colorspace = colorspace;
	}

	void setContentOwner(ContentOwner objref)
	{
		cph = objref;
	}

	synchronized void drawArc(PDFRect rect, double startAngle, double sweepAngle) 
		throws IOException, PDFException, InsufficientPermissionsException
	{
		if (destineDoc != null)
		{
			try
			{
				destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
			}
			catch (DocumentStudioException dse)
			{
				throw new InsufficientPermissionsException(ExceptionMessages.getString(FileInfo.unscramble("")) + 
				ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), dse);
			}
		}
		startAngle = - startAngle;
		double templateStartAngle = startAngle;
		double templateSweepAngle = sweepAngle;
		rect = updatePageSettings(rect);
		if (rect == null)
		{
			return;
		}

		if ((CoreUtils.convertToPoints(measurementUnit, rect.x) 
						+ pageLeftMargin) > (pageWidth - pageRightMargin))
		{
			return;
		}

		if ((CoreUtils.convertToPoints(measurementUnit, rect.y)
			+ pageTopMargin + pageHeaderHeight) > (pageHeight 
							- pageBottomMargin))
		{
			return;
		}
		
		//Convert to points
		rect.x = rect.x + CoreUtils.convertToPoints(measurementUnit, pageLeftMargin);
		rect.y = rect.y + CoreUtils.convertToPoints(measurementUnit, pageTopMargin + pageHeaderHeight);

		rect.x = CoreUtils.convertToPoints(measurementUnit, rect.x) + negOffsetX;
		rect.y = CoreUtils.convertToPoints(measurementUnit, rect.y);
		rect.y = pageHeight - rect.y + negOffsetY;
		rect.width = CoreUtils.convertToPoints(measurementUnit, rect.width);
		rect.height = CoreUtils.convertToPoints(measurementUnit, rect.height);
		

		//Convert to PDF user space
		double centerX = rect.x + (rect.width / 2);
		double centerY = rect.y - (rect.height / 2);
		double rad1 = rect.width / 2;
		double rad2 = rect.height / 2;

		templateStartAngle += 180.00;
		templateSweepAngle += 180.00;

		//Starting point of the arc on the ellipse
		double radians = 3.1415926535897932385 * templateStartAngle / 180;
		double sin = Math.sin(radians);
		double cos = Math.cos(radians);
	
		double originX = centerX - (rad1 * cos);
		double originY = centerY - (rad2 * sin);

		StringBuffer templateBuf = new StringBuffer();		
		appendOperator(templateBuf);
		templateBuf.append(setPenBrush(false, true));//Fill
		templateBuf.append(OCRSettings.decryptString("") 
				   + NumberFormatter.format(originX)
				   + FileInfo.unscramble("") + NumberFormatter.format(originY) 
				   + OCRSettings.decryptString(""));

		double tempsa = startAngle;    

		// Draw the arc in pieces of at most 90 degrees
		while (sweepAngle > 90)
		{
			templateBuf.append(drawShortArc(rect.x, rect.y, rect.width, rect.height, 
							tempsa, tempsa - 90));
			sweepAngle -= 90;
			tempsa -= 90;
		}

		if (sweepAngle != 0)
		{
			templateBuf.append(drawShortArc(rect.x, rect.y, rect.width, rect.height, 
						tempsa, tempsa - sweepAngle));
		}
		
		templateBuf.append(FileInfo.unscramble(""));
		appendTerminator(templateBuf);

		if (contentStream == null)
		{
			contentStream = new PDFByteOutputStream();
		}
		contentStream.write(templateBuf.toString().getBytes());
	}

	void drawImageAtXY(PageImage image, double positionX, double positionY, 
					boolean incrHeight, boolean newPage) throws IOException, 
					PDFException, InsufficientPermissionsException
	{
		if (image == null)
		{
			throw new PDFException(ExceptionMessages.getString(OCRSettings.decryptString("")));
		}

		double width = 0, height = 0;
		width = image.scaledWidth >= 0 ? image.getWidth() : 
						 CoreUtils.convertFromPoints(measurementUnit, 
								image.width());
		height = image.scaledHeight >= 0 ? image.getHeight() : 
						     CoreUtils.convertFromPoints(measurementUnit, 
								image.height());
		PDFRect rect = updatePageSettings(new PDFRect(positionX, positionY, width, height),
					measurementUnit, incrHeight, newPage);
		if (rect == null)
		{
			return;
		}
		image.store();
		drawImage(image, rect, null, measurementUnit);
		image.reStore();
	}

	synchronized void setMiterLimit(int miterLimit)
	{
		if (pen == null)
		{
			pen = new PDFPen();
		}
		pen.miterLimit = miterLimit;
	}
	
	void writeTextInRect(String text, PDFRect rect) throws IOException, 
			PDFException, InsufficientPermissionsException
	{
		rect = updatePageSettings(rect);
		if (rect == null)
		{
			return;
		}

		PDFFont iFont = font;
		if (iFont == null)
		{
			font = PDFFont.create("Arial", 
					10, 
					0);					
			iFont = font;
		}
		writeText(text, rect, iFont, tf, measurementUnit, true);
	}
	
	// Stores the text with its font, placement and a copy of the current pen and brush
	// so that it can be written later.
	synchronized void queueText(String text, PDFFont font, 
					PDFRect rect, int halign, int valign,
					int align, double spaceInPixels,
					boolean prepend)
					throws IOException, PDFException,
					InsufficientPermissionsException
	{
		if (destineDoc != null)
		{
			try
			{
				destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
			}
			catch (DocumentStudioException dse)
			{
				throw new InsufficientPermissionsException(ExceptionMessages.getString(FileInfo.unscramble("")) + 
				ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), dse);
			}
		}
		if (text == null || text.equals(""))
		{
			return;
		}
		if (rect == null)
		{
			throw new PDFException(ExceptionMessages.getString(OCRSettings.decryptString("")));
		}
		PDFFont queueFont = font;
		if (queueFont == null)
		{
			queueFont = PDFFont.create("Arial", 
					10, 0);					
		}

		if (prepend)
		{
			underlayStreamCount++;
		}

		PDFPen penClone = null;
		if (pen != null)
		{
			penClone = (PDFPen)pen.clone();
		}
		PDFBrush brushClone = null;
		if (brush != null)
		{
			brushClone = (PDFBrush)brush.clone();
		}

		boolean evenXobjName = true;

		Object[] eachParam = {text, queueFont.clone(), rect.clone(), new Integer(halign), 
			new Integer(valign), new Integer(align), new Double(spaceInPixels), new Boolean(evenXobjName),
			new Boolean(prepend), penClone, brushClone,
			new String(FileInfo.unscramble(""))};
            
		if (textParamList == null)
		{
			textParamList = new ArrayList();
		}
		textParamList.add(eachParam);
	}
	
	void setCropBox(PDFRect cropRect, MeasurementUnit measurementUnit) throws PDFException,
					InsufficientPermissionsException, IOException
	{
		if (cropRect == null)
		{
			throw new PDFException(ExceptionMessages.getString(OCRSettings.decryptString("")));
		}
		
		double tempL = CoreUtils.convertToPoints(measurementUnit, cropRect.x);
		double tempT = CoreUtils.convertToPoints(measurementUnit, cropRect.y);
		double tempW = CoreUtils.convertToPoints(measurementUnit, cropRect.width);
		double tempH = CoreUtils.convertToPoints(measurementUnit, cropRect.height);

		pageCropLeft = tempL;
		pageCropTop = tempT;
		pageCropRight = pageWidth - (tempL + tempW);
		pageCropBottom = pageHeight - (tempT + tempH);

		List cropRectList = getCropBox();

		dict.getMap().put(new PDFName("CropBox"), new PDFArray(cropRectList));
		updateCropBox();
	}
	
	
	private String resolveFontName(PDFFont font, String fontResourceName) throws 
													IOException, PDFException
	{
		PDFObject objectEntry = (PDFObject)rResources.get(new PDFName("Font"));
		PDFDict parsedDict = null;
		if (objectEntry != null)
		{
			while (!(objectEntry instanceof PDFDict))
			{
				objectEntry = originDoc.reader.resolveObject(objectEntry);
			}
			if (objectEntry != null)
			{
				if (objectEntry instanceof PDFDict)
				{
					parsedDict = (PDFDict)objectEntry;
				}
				else
				{
					return fontResourceName;
				}
			}
			else
			{
				return fontResourceName;
			}

			if (parsedDict != null)
			{
				String baseName = font.getBaseFontName();
				baseName = baseName.substring(baseName.indexOf(OCRSettings.decryptString("")) + 1, baseName.length());

				int type = font.getType();
				String subType = "";
				if (type == 1)
				{
					subType = "Type1";
				}
				else if (type == 2)
				{
					subType = "TrueType";
				}
				else if (type == 3)
				{
					subType = "Type0";
				}
				else if (type == 5)
				{
					subType = "CIDFontType1";
				}
				else if (type == 4)
				{
					subType = "CIDFontType2";
				}

				HashMap map = (HashMap)parsedDict.entries;
				Iterator iterator = map.keySet().iterator();
				while (iterator.hasNext())
				{
					PDFName key = (PDFName)iterator.next();

					PDFObject entry = (PDFObject)map.get(key);
					if (originDoc == null)
					{
						continue;
					}

					PDFDict dict = (PDFDict)originDoc.reader.resolveObject(entry);
					String st = ((PDFName)dict.entries.get(new PDFName("Subtype"))).getString();
					if (st.equals(FileInfo.unscramble("")))
					{
						continue;
					}
					if (!subType.equalsIgnoreCase(st))
					{
						continue;
					}

					PDFObject currentIndRef = originDoc.reader.resolveObject(dict.getValue(new PDFName("BaseFont")));
					PDFName name = (PDFName)currentIndRef;

					String fontname = name.getString();
					fontname = fontname.substring(fontname.indexOf(OCRSettings.decryptString("")) + 1, fontname.length());

					if (fontname.equals(baseName))
					{
						int f = readModeFromDict(dict);
						if (f == font.getEncoding())
						{
							applyFontDictionary(dict, font, f);				
							
							iterator.remove();
							//When writing down text in pdf, must refer to the actual font resource name
							fontDict.entries.put(key, font);
							fontIndRefDict.getMap().put(key, key);
							return fontResourceName;
						}
						else
						{
							while (hasResource(fontResourceName))
							{
								fontResourceName = FileInfo.unscramble("") + fontResourceName.substring(1);
							}
							return fontResourceName;
						}
					}
				}
			}
		}
		else
		{
			return fontResourceName;
		}
		return fontResourceName;
	}
}
