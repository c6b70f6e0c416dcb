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

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

// Page content: images, text and shapes, page margins and crop box, and pattern resources.
class PDFPageContent extends PDFPageBase implements Usable, Cloneable
{	
	static final int DEFAULT_FLAG = 1;
	private boolean autoEnabled = true;
	private boolean layoutFlag;
	int layoutState;
	// Page margins
	protected double pageHeaderHeight,
					 pageFooterHeight,
					 pageLeftMargin,
					 pageTopMargin,
					 pageRightMargin,
					 pageBottomMargin;
	protected double pagePrevHeaderHeight,
			 		 pagePrevFooterHeight,
			 		 pagePrevLeftMargin,
			 		 pagePrevTopMargin,
			 		 pagePrevRightMargin,
			 		 pagePrevBottomMargin;

	// Cropbox
	protected double pageCropLeft, pageCropRight, pageCropBottom;
	// Page size
	protected double pageWidth, pageHeight;
	protected double negOffsetX, negOffsetY;

	// PDF content stream
	protected PDFByteOutputStream contentStream;
	protected ArrayList contentList;
	// Pattern
	protected PDFBrush brush, prevBrush;
	protected ArrayList patternList;
	// Font manager
	protected PDFFont font;
	// Measurement unit manager
	protected MeasurementUnit measurementUnit;
	// Item position
	protected double cursorPosY, cursorPosX;
	protected boolean moveCursor;
	protected int underlayStreamCount;

	// Stroke and fill color manager
	protected PDFPen pen;

	void drawImageFile(String aFileName, PDFPoint aPoint, double aDegree) throws IOException, PDFException, InsufficientPermissionsException
	{
		if( aFileName == null || aFileName.equals(""))
		{
			throw new PDFException(ExceptionMessages.getString(OCRSettings.decryptString("")));
		}
		PDFImage lImage = PDFImage.create(aFileName);
		lImage.setRotation(aDegree);
		PDFRect lRect = new PDFRect(aPoint.x, aPoint.y, CoreUtils.convertFromPoints(measurementUnit, lImage.width()), CoreUtils.convertFromPoints(measurementUnit, lImage.height()));
		lRect = updatePageSettings(lRect);
		if (lRect == null)
		{
			return;
		}
		drawImage(lImage, lRect, null, measurementUnit);
	}

	synchronized void drawQuad(PDFPoint aPt_1, PDFPoint aPt_2, PDFPoint aPt_3, PDFPoint aPt_4, boolean aFillFlag, boolean aStrokeFlag) throws IOException, PDFException, InsufficientPermissionsException
	{
		drawBezier(aPt_1.x, aPt_1.y, aPt_2.x, aPt_2.y, aPt_3.x, aPt_3.y, aPt_4.x, aPt_4.y, aFillFlag, aStrokeFlag);
	}

	/* package */ double getPageCropRight(MeasurementUnit aMeasurementUnit)
	{
		return(CoreUtils.convertFromPoints(aMeasurementUnit, pageCropRight));
	}

	/*
	 * Write pattern settings -
	 * This function is to write pattern properties in page's stream
	 */
	protected void setPattern() throws IOException
	{
		//if user sets same brush, then pattern already in stream so continue
		if(prevBrush != null && brush.brushPattern == prevBrush.brushPattern)
			return;

		HashMap lHashMap = new HashMap();
		ArrayList listBBox, listProcset;
		StringBuffer lStrBuffer;
		PDFDict lResourceDictionary;
		String lOutString;
		PDFName lPDFName;
		PDFInteger lInt;

		lPDFName = new PDFName("Type");
		lHashMap.put(lPDFName, new PDFName("Pattern"));

		lPDFName = new PDFName("PatternType");
		lInt = new PDFInteger(1);
		lHashMap.put(lPDFName, lInt);

		lPDFName = new PDFName("PaintType");
		lInt = new PDFInteger(2);
		lHashMap.put(lPDFName,lInt);

		lPDFName = new PDFName("TilingType");
		lInt = new PDFInteger(1);
		lHashMap.put(lPDFName,lInt);

		lPDFName = new PDFName("XStep");
		lInt = new PDFInteger(5);
		lHashMap.put(lPDFName,lInt);

		lPDFName = new PDFName("YStep");
		lInt = new PDFInteger(5);
		lHashMap.put(lPDFName,lInt);

		//Create BBox
		lPDFName = new PDFName("BBox");
		listBBox = new ArrayList();
		listBBox.add(new PDFInteger(0));
		listBBox.add(new PDFInteger(0));
		listBBox.add(new PDFInteger(5));
		listBBox.add(new PDFInteger(5));
		PDFArray lPdfArrayBBox = new PDFArray(listBBox);
		lHashMap.put(lPDFName, lPdfArrayBBox);

		//Create Resources
		lPDFName = new PDFName("Resources");
		listProcset = new ArrayList();
		listProcset.add(new PDFName("PDF"));

		PDFArray lPdfArrayProcset = new PDFArray(listProcset);

		HashMap lDictionary = new HashMap();
		lDictionary.put(new PDFName("ProcSet"),lPdfArrayProcset);

		lResourceDictionary = new PDFDict (lDictionary);

		lHashMap.put(lPDFName, lResourceDictionary); //Resource dict added

		lStrBuffer = new StringBuffer();
		switch (brush.brushPattern)
		{
			case 1 :
				lOutString = FileInfo.unscramble("");
				break;
			case 2 :
				lOutString = OCRSettings.decryptString("");
				break;
			case 3 :
				lOutString = FileInfo.unscramble("");
				break;
			case 4 :
				lOutString = OCRSettings.decryptString("");
				break;
			case 5 :
				lOutString = FileInfo.unscramble("");
				break;
			case 6 :
				lOutString = OCRSettings.decryptString("");
				break;
			default:
				lOutString = null;
				break;
		}

		lStrBuffer.append(lOutString);

		//Add Length key
			lPDFName = new PDFName("Length");
			lInt = new PDFInteger(lStrBuffer.length());
		lHashMap.put(lPDFName, lInt); //Length key added

		// Store the brush pattern in the pattern dictionary
		lPDFName = new PDFName(FileInfo.unscramble(""));
			lInt = new PDFInteger(brush.brushPattern);
		lHashMap.put(lPDFName, lInt);

		ByteArrayOutputStream lPatMemoryStream=new ByteArrayOutputStream();
		lPatMemoryStream.write(lStrBuffer.toString().getBytes());
		PDFStream lciStream = new PDFStream( new PDFDict(lHashMap),ByteBuffer.wrap(lPatMemoryStream.toByteArray()));

		if(patternList == null)
			patternList = new ArrayList();
		patternList.add(lciStream);

		prevBrush = (PDFBrush)brush.clone(); //set the brush
	}

	/*
	 * Draws an image with its top left corner at the given coordinates.
	 */
	void drawImageAt(PDFImage anImage, double x, double y) throws IOException, PDFException, InsufficientPermissionsException
	{
		if (anImage == null)
		{
			throw new PDFException(ExceptionMessages.getString(OCRSettings.decryptString("")));
		}
		double width, height;
		if (anImage.scaledWidth >= 0)
			//If scaledWidth given, use it
			width = (anImage.getWidth());
		else
			width = CoreUtils.convertFromPoints(measurementUnit, anImage.width());

		if(anImage.scaledHeight >= 0)
			height = (anImage.getHeight());
		else
			height = CoreUtils.convertFromPoints(measurementUnit, anImage.height());
		PDFRect rect = new PDFRect((double)x, (double)y, width, height);
		rect = updatePageSettings(rect);
		if (rect == null)
		{
			return;
		}
		anImage.store();
		drawImage( anImage, rect, null, measurementUnit );
		anImage.reStore();
	}

	synchronized void placeImage2(PDFImage anImage,
	                         int aVAlign, boolean drawOnTop, boolean shrinkFit, boolean aGuiPage) throws IOException, PDFException,
					InsufficientPermissionsException
	{
		if (anImage == null) //nothing to do here
			return;
		if (drawOnTop)
			underlayStreamCount = underlayStreamCount + 1;
		double availWidth = pageWidth - pageLeftMargin - pageRightMargin -
			pageCropLeft - pageCropRight; // drawing avail to right of page
		double availHeight = pageFooterHeight;//drawing space available

		// setting image height,width
		//Store the orig height,width values for later retrieval
		double width = anImage.scaledWidth>0 ?
								CoreUtils.convertToPoints(measurementUnit, anImage.scaledWidth) :
								anImage.width,
			height= anImage.scaledHeight>0 ?
								CoreUtils.convertToPoints(measurementUnit, anImage.scaledHeight) :
								anImage.height,
			origWidth = anImage.width,
			origHeight = anImage.height,
			origScaledWidth =anImage.scaledWidth,
			origScaledHeight = anImage.scaledHeight;

		anImage.scaledWidth = (float)Math.min(width, availWidth);
		width = anImage.getWidth();
		anImage.scaledHeight = (float)Math.min(height, availHeight);
		height = anImage.getHeight();

		//X,Y coordinates calculation
		double xCoord = 0,
			   yCoord = 0;
		int horAlign = (aVAlign & 0x0F),
			verAlign = (aVAlign & 0xF0);

		//checks the values passed for horizontal and vertical alignment
		switch (horAlign)
		{
			case 1:
				xCoord = pageLeftMargin+pageCropLeft;
				break;
			case 2:
				xCoord = (availWidth - width) / 2 + pageCropLeft + pageLeftMargin ;
				break;
			case 4:
				xCoord = pageWidth-pageRightMargin -pageCropRight - width;
				break;

			default:
				throw new PDFException(ExceptionMessages.getString( FileInfo.unscramble("")));
		}

		switch (verAlign)
		{
			case 16:
				yCoord = pageHeight-pageCropBottom-pageBottomMargin-pageFooterHeight;
				break;
			case 32:
				yCoord = pageHeight-pageCropBottom-pageBottomMargin-(pageFooterHeight+height)/2;
				break;
			case 64:
				yCoord = pageHeight- pageCropBottom - pageBottomMargin -height ;
				break;

			default:
				throw new PDFException(ExceptionMessages.getString(OCRSettings.decryptString("")));
		}

		double shrink, fit;
		PDFRect imageRect; //frame to call drawImage from
		PDFRect boundsRect = null;
		double scaledWidth;
		double scaledHeight;
		PDFByteOutputStream contentStreamCache;
		contentStreamCache = contentStream;
		//reset contentStream; contents will be written to new Content in drawImage()
		contentStream = null;
		if (shrinkFit == true)
		{
			if(aGuiPage == true)
			{
				scaledWidth = anImage.scaledWidth;
				scaledHeight = anImage.scaledHeight;
			}
			else
			{
				// scale uniformly to fit the available area
				shrink = availWidth / anImage.width;
				fit = availHeight / anImage.height;
				if (shrink < fit)
				{
					fit = shrink;
				}
				else
				{
					shrink = fit;
				}
				scaledWidth = anImage.width * shrink;
				scaledHeight = anImage.height * fit;

				switch (horAlign)
				{
					case 1:
						xCoord = pageLeftMargin+pageCropLeft;
						break;
					case 2:
						xCoord = (availWidth - scaledWidth) / 2 + pageCropLeft + pageLeftMargin ;
						break;
					case 4:
						xCoord = pageWidth-pageRightMargin -pageCropRight - scaledWidth;
						break;

					default:
						throw new PDFException(ExceptionMessages.getString(FileInfo.unscramble("")));
				}

				switch (verAlign)
				{
					case 16:
						yCoord = pageHeight-pageCropBottom-pageBottomMargin-pageFooterHeight;
						break;
					case 32:
						yCoord = pageHeight-pageCropBottom-pageBottomMargin-(pageFooterHeight+scaledHeight)/2;
						break;
					case 64:
						yCoord = pageHeight- pageCropBottom - pageBottomMargin -scaledHeight ;
						break;
					default:
						throw new PDFException(ExceptionMessages.getString(OCRSettings.decryptString("")));
				}
			}
		}
		else
		{
			scaledWidth = anImage.width;
			scaledHeight = anImage.height;
			boundsRect = new PDFRect(xCoord, yCoord, anImage.scaledWidth, anImage.scaledHeight);
		}
		//start by setting imageRect dimensions
		imageRect = new PDFRect(xCoord,yCoord, scaledWidth, scaledHeight);
		drawImage( anImage, imageRect, boundsRect, MeasurementUnit.POINTS );

		// After drawing image to a page, add stream to contentList
		if(contentList == null)
			contentList = new ArrayList();
		ByteBuffer lBuffer = ByteBuffer.wrap(contentStream.getBuffer());
		//set limit correctly
		lBuffer = (ByteBuffer)lBuffer.limit( contentStream.size() );
		lBuffer = lBuffer.slice();
		// Underlay streams are inserted first so that later content paints over them
		if (drawOnTop)
			contentList.add(0, new PDFStream(new PDFDict(new HashMap()), lBuffer));
		else
			contentList.add(contentList.size(), new PDFStream(new PDFDict(new HashMap()), lBuffer));

		//reset contentStream
		contentStream = contentStreamCache;

		//set orig image sizes back
		anImage.width=(float)origWidth;
		anImage.height=(float)origHeight;
		anImage.scaledHeight=(float)origScaledHeight;
		anImage.scaledWidth=(float)origScaledWidth;
	}

	double getPageHeaderHeight()
	{
		return pageHeaderHeight;
	}

	synchronized void setStrokeColor(Color aColor)
	{
		if (pen == null)
		{
			pen = new PDFPen();
		}
		pen.strokeColor = aColor;
	}

	void drawText(String aText, PDFFont aFont, double ax, double ay, double aDegree) throws IOException, PDFException, InsufficientPermissionsException
	{
		if (aFont == null)
		{
			return;
		}
		double txW = aFont.getWidth(aText, MeasurementUnit.POINTS);
		double txh = aFont.getHeight();

		PDFRect lRect = new PDFRect( (double)ax, (double)ay,
				CoreUtils.convertFromPoints(measurementUnit, txW),
				CoreUtils.convertFromPoints( measurementUnit, txh ) );
		lRect = updatePageSettings( lRect );
		if( lRect == null )
		{
			return;
		}
		TextFormat lFormat = (TextFormat)getTextFormat().clone();
		lFormat.setRotation(aDegree);

		writeText(aText, lRect, aFont, lFormat, measurementUnit, true);
	}

	/**
	 * This is a helper function which performs a logical OR on the
	 * alignment params to create the proper anchor point.
	 * @param aX Initial x coordinate
	 * @param aY Initial y coordinate
	 * @param aRect Rect object that is used along with alignment
	           to determine the correct anchor point
	 * @param aAlignment alignment flags
	 * @return PDFPoint that contains the correct x and y values to
	         serve as the anchor point for the new rect
	 */
	private PDFPoint computeAnchorPoint(double aX, double aY, PDFRect aRect, int aAlignment)
	{
		double lAnchorLeft = aX;
		double lAnchorTop= aY;
		boolean lVCenterBoth,  //align center true
				lHLeft,  //align left true
				lVTop,  //align top true
				lHRight,  //align right true
				lVBottomBoth,  //align bottom
				lHCenterBoth;  //align center about a point
		//Set some boolean vars to determine which alignment has been passed
		lVCenterBoth = (aAlignment & 0x20) == 32;
		lVBottomBoth = (aAlignment & 0x40) == 64;
		lVTop = (aAlignment & 0x10) == 16;
		lHCenterBoth = (aAlignment & 0x02) == 2;
		lHRight = (aAlignment & 0x04) == 4;
		lHLeft = (aAlignment & 0x01) == 1;
		//Now determine what the trans point should be
		//to bring the object into alignment
		if (lHLeft && lVCenterBoth)
		{
			lAnchorTop -=(aRect.height/2);
		}
		else if (lHLeft && lVBottomBoth)
		{
			lAnchorTop -=(aRect.height);
		}
		else if (lHCenterBoth && lVTop)
		{
			lAnchorLeft += (aRect.width/2);
		}
		else if (lHCenterBoth && lVCenterBoth)
		{
			lAnchorLeft += (aRect.width/2);
			lAnchorTop -= (aRect.height/2);
		}
		else if (lHCenterBoth && lVBottomBoth)
		{
			lAnchorLeft += (aRect.width/2);
			lAnchorTop -= (aRect.height);
		}
		else if (lHRight && lVTop)
		{
			lAnchorLeft += (aRect.width);
		}
		else if (lHRight && lVCenterBoth)
		{
			lAnchorLeft += (aRect.width);
			lAnchorTop -= (aRect.height/2);
		}
		else if (lHRight && lVBottomBoth)
		{
			lAnchorLeft += (aRect.width);
			lAnchorTop -= (aRect.height);
		}
		return new PDFPoint(lAnchorLeft, lAnchorTop);
	}

	synchronized void restoreMargins()
	{
		if(this.autoEnabled == true)
			return;
		this.pageLeftMargin = pagePrevLeftMargin;
		this.pageTopMargin = pagePrevTopMargin;
		this.pageRightMargin = pagePrevRightMargin;
		this.pageBottomMargin = pagePrevBottomMargin;
		this.pageHeaderHeight = pagePrevHeaderHeight;
		this.pageFooterHeight = pagePrevFooterHeight;
		this.autoEnabled = true;
	}

	void writeTextAtY(String aText, double aX, double aY, int anAlign) throws IOException, PDFException, InsufficientPermissionsException
	{
		PDFRect lRect = new PDFRect(0, aY,  CoreUtils.convertFromPoints(measurementUnit, pageWidth), CoreUtils.convertFromPoints(measurementUnit, pageHeight - CoreUtils.convertToPoints(measurementUnit, aY)));
		lRect = updatePageSettings(lRect);
		if (lRect == null)
		{
			return;
		}
		TextFormat lFormat = (TextFormat)getTextFormat().clone();

		lFormat.setFirstLinePosition(aX);
		lFormat.setAlignment(anAlign);
		PDFFont lFont = this.font;
		if( lFont == null )
		{
			// Fall back to a default font
			this.font = PDFFont.create("Arial", 10, 0);
			lFont = this.font;
		}
		writeText(aText, lRect, lFont, lFormat, measurementUnit, true);
	}

	void drawWrappedText(String aText, PDFFont aFont, int anAlign, PDFPoint aPoint, boolean aWrapFlag) throws IOException, PDFException, InsufficientPermissionsException
	{
		// Create new pageRect(intersection of region with page)
		PDFRect lRect = new PDFRect(0.0, aPoint.y,
									CoreUtils.convertFromPoints(measurementUnit, pageWidth),
									CoreUtils.convertFromPoints(measurementUnit,
									pageHeight - CoreUtils.convertToPoints(measurementUnit, aPoint.y)));
		lRect = updatePageSettings(lRect);
		if (lRect == null)
		{
			return;
		}
		TextFormat lFormat = (TextFormat)getTextFormat().clone();
		lFormat.setWrap(aWrapFlag);
		lFormat.setFirstLinePosition(aPoint.x);
		lFormat.setAlignment(anAlign);
		writeText(aText, lRect, aFont, lFormat, measurementUnit, true);
	}

	synchronized void writeRectangle( double ax, double ay, double au, double aV)
	throws IOException, PDFException, InsufficientPermissionsException
	{
		if (destineDoc != null)
		{
			try
			{
				destineDoc.performOperation( Operation.MODIFY_CONTENTS );
			}
			catch( DocumentStudioException e )
			{
				throw new InsufficientPermissionsException( ExceptionMessages.getString(FileInfo.unscramble( "")) + ExceptionMessages.getString(  Operation.MODIFY_CONTENTS.toString()  ), e );
			}
		}
		PDFRect lRect = updatePageSettings(new PDFRect(ax, ay, au, aV));
		if (lRect == null)
		{
			return;
		}

		ax = CoreUtils.convertToPoints(measurementUnit, lRect.x) + negOffsetX;
		ay = CoreUtils.convertToPoints(measurementUnit, lRect.y);
		au = CoreUtils.convertToPoints(measurementUnit, lRect.width);
		aV = CoreUtils.convertToPoints(measurementUnit, lRect.height);
		ay = pageHeight - ay- aV + negOffsetY;

		// Construct content for rectangle
		StringBuffer lStrBuffer = new StringBuffer();
		lStrBuffer.append( NumberFormatter.format(ax) + ' ' + NumberFormatter.format(ay) + ' ' +
				NumberFormatter.format(au) + ' ' + NumberFormatter.format(aV) + OCRSettings.decryptString(""));

		if (contentStream == null)
			contentStream = new PDFByteOutputStream();
		contentStream.write( lStrBuffer.toString().getBytes() );
	}

	void drawRectangle(double ax, double ay, double au, double aV)
						throws IOException, PDFException, InsufficientPermissionsException
	{
		drawRectangle(ax,ay,au,aV,false,true);
	}

	void drawSquare(double ax, double ay, double au)
						throws IOException, PDFException, InsufficientPermissionsException
	{
		drawRectangle(ax,ay,au,au,false,true);
	}

	void writeTextAtCursor(String aText, int anAlign, boolean aWrapFlag) throws IOException, PDFException, InsufficientPermissionsException
	{
		PDFRect lRect = new PDFRect( 0.0, this.cursorPosY,
									 CoreUtils.convertFromPoints(measurementUnit, this.pageWidth),
									 CoreUtils.convertFromPoints(measurementUnit,
											this.pageHeight - CoreUtils.convertToPoints(measurementUnit, this.cursorPosY)));
		lRect = updatePageSettings(lRect);
		if (lRect == null)
		{
			return;
		}

		TextFormat lFormat = (TextFormat)getTextFormat().clone();
		lFormat.setWrap(aWrapFlag);
		lFormat.setAlignment(anAlign);
		lFormat.setFirstLinePosition(CoreUtils.convertFromPoints(measurementUnit, this.cursorPosX));
		PDFFont lFont = this.font;
		if( lFont == null )
		{
			// Fall back to a default font
			this.font = PDFFont.create("Arial", 10, 0);
			lFont = this.font;
		}

		this.moveCursor = true;
		writeText(aText, lRect, lFont, lFormat, measurementUnit, true);
		this.moveCursor = false;
	}

	void writeTextWrapped(String aText, PDFFont aFont, int anAlign, double aFirstLinePos, double aY, boolean aWrapFlag) throws IOException, PDFException, InsufficientPermissionsException
	{
		// Create new pageRect(intersection of region with page)
		PDFRect lRect = new PDFRect(0.0, aY,
									CoreUtils.convertFromPoints(measurementUnit, pageWidth),
									CoreUtils.convertFromPoints(measurementUnit,
									pageHeight - CoreUtils.convertToPoints(measurementUnit, aY)));
		lRect = updatePageSettings(lRect);
		if (lRect == null)
		{
			return;
		}
		TextFormat lFormat = (TextFormat)getTextFormat().clone();
		lFormat.setWrap(aWrapFlag);
		lFormat.setFirstLinePosition(aFirstLinePos);
		lFormat.setAlignment(anAlign);
		writeText(aText, lRect, aFont, lFormat, measurementUnit, true);
	}

	/*
	 * Looks up an attribute on the page node, falling back to its parent nodes.
	 */
   private PDFObject findInheritedAttribute(PDFPageBase aPageNode, PDFName aName ) throws IOException, PDFException
   {
	   PDFObject lObject = null;
	   if( aPageNode != null )
	   {
		   lObject = originDoc.reader.resolve( aPageNode.dict.getValue( aName ) );
		   if( lObject == null )
			   lObject = findInheritedAttribute(aPageNode.parent, aName);
	   }
	   return lObject;
   }
}
