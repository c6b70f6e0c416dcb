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
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

class PDFPageContent extends PDFPageBase
	implements Usable, Cloneable
{
	static Hashtable sharedTable;
	PDFArray cropBox;
	protected PDFDict actionDict;
	protected double pageCropLeft, pageCropTop, pageCropRight, pageCropBottom;
	protected boolean isLastItemShape;
	protected List openActionList;
	protected PDFByteOutputStream contentStream;
	protected PDFFont font;
	protected PDFBrush brush;
	protected PDFPen pen, prevPen;
	protected PDFBrush prevBrush;
	protected double pageWidth, pageHeight, negOffsetX, negOffsetY;
	protected ArrayList textParamList;
	protected MeasurementUnit measurementUnit;
	protected double pageHeaderHeight;
	protected int underlayStreamCount;
	private static Object lock;
	protected int colorspace = 0;
	
	int pageNumber;

	private boolean autoEnabled	= true;
	private boolean clipEnabled;
	private boolean wrapEnabled;
	static final int ALIGN_LEFT 		= 1;
	static final int ALIGN_CENTER 		= 2;
	static final int ALIGN_BOTTOM 		= 64;
	static final int ALIGN_LEFT2 		= 1;
	
	static ArrayList inheritableKeys;
	HashMap resourceMap;

	void drawImageAt(PDFImageElement image, double x, double y,
				double width, double height) 
			throws IOException, PDFException, InsufficientPermissionsException
	{
		if(image == null)
		{
			throw new PDFException(ExceptionMessages.getString(FileInfo.unscramble("")));
		}
		PDFRect imgRect = new PDFRect( x, y, width, height );
		imgRect = updatePageSettings( imgRect );
		if(imgRect == null)
		{
			return;
		}
		image.store();
		drawImage(image, imgRect, null, measurementUnit);
		image.reStore();
	}

	synchronized void queueText( String sText, PDFFont ofont, int flags, boolean underLay )
					throws IOException , PDFException, InsufficientPermissionsException
	{
		if( destineDoc != null )
		{
			try
			{
				destineDoc.checkPermission( Operation.MODIFY_CONTENTS );
			}
			catch( DocumentStudioException dse )
			{
				throw new InsufficientPermissionsException(ExceptionMessages.getString(
						OCRSettings.decryptString("")) + ExceptionMessages.getString(
																Operation.MODIFY_CONTENTS.toString()), dse);
			}
		}
		if( sText != null && !sText.equals( ""))	// draw this text in queue
		{
			if(ofont == null)
			{
				ofont = PDFFont.create( "Arial", 10,0 );
			}
			if( underLay )
			{
				underlayStreamCount++;
			}
			PDFRect oRect = null;
			Object params[] = new Object[12];
			params[0] = sText;
			params[1] = ofont.clone();
			params[2] = oRect;
			params[3] = new Integer( 1 );
			params[4] = new Integer (0 );
			params[5] = new Integer(flags);
			params[6] = new Double( 0.0 );
			params[7] = new Boolean( true );
			params[8] = new Boolean( underLay );
			params[9] = ( pen != null ) ? pen.clone() : null;
			params[10] = ( brush != null ) ? brush.clone() : null;
			params[11] = new String(FileInfo.unscramble(""));	//NON-NLS
			
			if( textParamList == null )
			{
				textParamList = new ArrayList();
			}
			textParamList.add( params );
		}
	}


	void drawRotatedImage(String fileName, double x, double y, 
				double width, double height, double angle) 
			throws IOException, PDFException, InsufficientPermissionsException
	{
		if(fileName == null || fileName.equals(""))
		{
			throw new PDFException(ExceptionMessages.getString(OCRSettings.decryptString("")));
		}
		PDFImageElement obj = PDFImageElement.create(fileName);
		obj.setRotation(angle);
		
		PDFRect imgRect = new PDFRect( x, y, width, height );
		imgRect = updatePageSettings( imgRect );
		if(imgRect == null)
		{
			return;
		}
		drawImage(obj, imgRect, null, measurementUnit);
	}
	
	synchronized void drawImageFile(String fileName, int imagePosition, 
						boolean vertMirror, boolean horzMirror, boolean enableAdjustingPage) 
		throws IOException, PDFException, InsufficientPermissionsException
	{
		PDFImageElement obj = PDFImageElement.create(fileName);
		placeImage2(obj, imagePosition, vertMirror, horzMirror, enableAdjustingPage);
	}
	
	void fillRectPoints(PDFRect rc) throws PDFException, 
			InsufficientPermissionsException, IOException
	{
		if(rc == null)
		{
			throw new PDFException(ExceptionMessages.getString(FileInfo.unscramble("")));
		}
		setCropBox2( rc, MeasurementUnit.POINTS );
	}
	
	synchronized void queueTextLayout(String sText, PDFFont oFont, int iFormat, 
			boolean bWrap, double xPixel, boolean bUnderlay) 	throws IOException, PDFException, 
							InsufficientPermissionsException
	{
		if( destineDoc != null )
		{
			try
			{
				destineDoc.checkPermission( Operation.MODIFY_CONTENTS );
			}
			catch( DocumentStudioException dse )
			{
				throw new InsufficientPermissionsException(ExceptionMessages.getString(
						FileInfo.unscramble("")) + ExceptionMessages.getString(
																Operation.MODIFY_CONTENTS.toString()), dse);
			}
		}
		if( sText != null && !sText.equals( ""))	// draw this text in queue
		{
			if(oFont == null)
			{
				oFont = PDFFont.create( "Arial", 10,0 );
			}
			if( bUnderlay )
			{
				underlayStreamCount++;
			}
			PDFRect oRect = null;
			Object params[] = new Object[12];
			params[0] = sText;
			params[1] = oFont.clone();
			params[2] = oRect;
			params[3] = new Integer( 1 );
			params[4] = new Integer (0 );
			params[5] = new Integer(iFormat);
			params[6] = new Double( xPixel );
			params[7] = new Boolean( bWrap );
			params[8] = new Boolean( bUnderlay );
			params[9] = ( pen != null ) ? pen.clone() : null;
			params[10] = ( brush != null ) ? brush.clone() : null;
			params[11] = new String(OCRSettings.decryptString("")); //NON-NLS
			
			if( textParamList == null )
			{
				textParamList = new ArrayList();
			}
			textParamList.add( params );
		}
	}
	
	void drawRect(PDFRect rc) throws IOException, PDFException, 
			InsufficientPermissionsException
	{
		fillRect(rc.getX(), rc.getY(), rc.width, rc.height, false, true);
	}

	protected synchronized StringBuffer setPenBrush(boolean bFill, boolean bStroke)
	{
		if(pen == null)
		{
			pen = new PDFPen();
		}
		if(brush == null)
		{
			brush = new PDFBrush();
		}
		StringBuffer buf = new StringBuffer();
		if ((pen.dashLength != 0.0) || (pen.dashGap != 0.0))
		{
			buf.append('[' + NumberFormatter.format(pen.dashLength) + ' ' +
					NumberFormatter.format(pen.dashGap) + ']' + ' ');
			buf.append(NumberFormatter.format(pen.dashPhase) + 
												OCRSettings.decryptString(""));
		}
		if(((prevPen != null) && (prevPen.width != pen.width)) ||
			(pen.width != 0.1))
		{
			buf.append(NumberFormatter.format(pen.width) + FileInfo.unscramble(""));
		}
		if(
			(prevPen == null) || (!isLastItemShape) ||
			((prevPen.strokeColor != pen.strokeColor) && (bStroke))
		)
		{
			if(pen.strokeColor != null)
			{
				buf.append(getColorsAndColorSpace(pen.strokeColor, true, true));
			}
			else
			{
				buf.append(getColorsAndColorSpace(new Color(0,0,0), true, true));	//Black color as default
			}
		}
		if(
			(prevBrush == null) || (!isLastItemShape) ||
			((prevBrush.fillColor != brush.fillColor) && (bFill))
		)
		{
			buf.append(getColorsAndColorSpace(brush.fillColor, false, true));
		}
		if(((prevPen != null) && (prevPen.capStyle != pen.capStyle)) ||
			(pen.capStyle != 0))
		{
			buf.append(java.lang.Integer.toString(pen.capStyle) + 
													OCRSettings.decryptString(""));
		}
		if(((prevPen != null) && (prevPen.joinStyle != pen.joinStyle)) ||
			(pen.joinStyle != 0))
		{
			buf.append(java.lang.Integer.toString(pen.joinStyle) + 
													FileInfo.unscramble(""));
		}
		if(((prevPen != null) && (prevPen.miterLimit != pen.miterLimit)) ||
			(pen.miterLimit != 10.0))
		{
			buf.append(NumberFormatter.format(pen.miterLimit) + OCRSettings.decryptString(""));
		}
		if (bStroke)
		{
			prevPen = (PDFPen)pen.clone();
		}
		isLastItemShape = true;
		// Apply transparency when either colour is not fully opaque
		if( ( pen.strokeColor.getAlpha() < 255 ) || ( brush.fillColor.getAlpha() < 255 ) )
		{
			buf.append( findOrAddTransparency( pen.strokeColor.getAlpha(),
								brush.fillColor.getAlpha() ) + ' ' + "" + ' ' );	//NON-NLS
		}
		return buf;
	}
	
	void writeOpenActions(PDFStdDocument pdfDoc)
	{
		PDFDict dict = null;
		if ( openActionList == null )
		{
			return;
		}
		resourceMap.remove( new PDFName("") );
		int count = openActionList.size();
		// Chain the actions from last to first, each pointing to the one numbered before it
		for ( int i = count-1; i >= 0; i-- )
		{
			dict = (PDFDict)openActionList.get( i );
			if ( i != count-1 )
			{
				dict.getMap().put( new PDFName("Next"),new PDFIndirectReference(pdfDoc.objectRun-1,0));	//NON-NLS
			}
			dict.setObjectNumber( pdfDoc.objectRun++ );
		}
		actionDict.getMap().put( new PDFName(""), //NON-NLS
				new PDFIndirectReference(pdfDoc.objectRun-1,0));
	}
	
	void writeTextAt(String str, double sx, double sy)
			throws IOException, PDFException, InsufficientPermissionsException
	{
		PDFRect rcVal = new PDFRect( 0, sy, CoreUtils.convertFromPoints(measurementUnit,pageWidth), 
						CoreUtils.convertFromPoints(measurementUnit, (pageHeight-
						CoreUtils.convertToPoints(measurementUnit,sy)))) ;
		rcVal = updatePageSettings(rcVal);
		if(rcVal == null)
		{
			return;
		}
		PDFTextParagraphFormat format = (PDFTextParagraphFormat)getTextFormat().clone();
		format.setFirstLinePosition( sx );
		PDFFont textFont = font;
		if( textFont == null )
		{
			textFont = PDFFont.create( "Arial", 10, 0 );
			font = textFont;
		}
		writeText(str, rcVal, textFont, format, measurementUnit, true);
	}

	void writeTextAligned(String str, PDFPoint pt, int del) 
			throws IOException, PDFException, InsufficientPermissionsException
	{
		double sx = pt.x;
		double sy = pt.y;
		PDFRect rcVal = new PDFRect( 0, sy, CoreUtils.convertFromPoints(measurementUnit,pageWidth), 
						CoreUtils.convertFromPoints(measurementUnit, (pageHeight-
						CoreUtils.convertToPoints(measurementUnit,sy)))) ;
		rcVal = updatePageSettings(rcVal);
		if(rcVal == null)
		{
			return;
		}
		PDFTextParagraphFormat format = (PDFTextParagraphFormat)getTextFormat().clone();
		format.setFirstLinePosition( sx );
		format.setAlignment(del);
		PDFFont textFont = font;
		if( textFont == null )
		{
			textFont = PDFFont.create( "Arial", 10, 0 );
			font = textFont;
		}
		writeText(str, rcVal, textFont, format, measurementUnit, true);
	}
	
	/**
	 * Computes the offset, in points, of the given size for the given alignment flags.
	 */
	private PDFPoint computeAnchor( double width, double height, int iDel, MeasurementUnit unit )
	{
		double x = CoreUtils.convertToPoints( unit, width );
		double y = CoreUtils.convertToPoints( unit, height );
		boolean bLeft = (iDel & 1) == 1;
		boolean bHCenter = (iDel & 0x20) == 32;
		boolean bRight = (iDel & 0x40) == 64;
		boolean bTop = (iDel & 0x10) == 16;
		boolean bVCenter = (iDel & 2) == 2;
		boolean bBottom = (iDel & 4) == 4;
		if(bLeft && bHCenter)
		{
			x = 0;
			y = y / 2;
		}
		else if(bLeft && bRight)
		{
			x = 0;
			y = 0;
		}
		else if (bVCenter && bTop)
		{
			x = x / 2;
		}
		else if(bVCenter && bHCenter)
		{
			x = x / 2;
			y = y / 2;
		}
		else if(bVCenter && bRight)
		{
			x = x / 2;
			y = 0;
		}
		else if(bLeft && bTop)
		{
			x = 0;
		}
		else if(bBottom && bHCenter)
		{
			y = y / 2;
		}
		else if(bBottom && bRight)
		{
			y = 0;
		}
		return new PDFPoint( x, y );
	}
	
	void writeTextAlignedAt(String sText, PDFFont oFont, int iDel, double width, double height) 
		throws IOException, PDFException, InsufficientPermissionsException
	{
		double sy = height;
		PDFRect rcVal = new PDFRect( 0, sy, CoreUtils.convertFromPoints(measurementUnit,pageWidth), 
				CoreUtils.convertFromPoints(measurementUnit, (pageHeight-
				CoreUtils.convertToPoints(measurementUnit,sy)))) ;
		rcVal = updatePageSettings(rcVal);
		if(rcVal == null)
		{
			return;
		}
		PDFTextParagraphFormat format = (PDFTextParagraphFormat)getTextFormat().clone();
		format.setFirstLinePosition(width);
		format.setAlignment(iDel);
		writeText(sText, rcVal, oFont, format, measurementUnit, true);
	}
	
	private void inheritDictEntries() throws IOException, PDFException
	{
		PDFObject resolvedObj = null;
		Map thisMap = dict.getMap();
		int resourceCount = inheritableKeys.size();
		PDFName oResourceName;
		for( int i = 0; i < resourceCount; i++ )
		{
			oResourceName = (PDFName)inheritableKeys.get(i);
			if( !thisMap.containsKey( oResourceName ) )
			{
				resolvedObj = findInheritedAttribute(parent, oResourceName );
				if(resolvedObj != null)
				{
					thisMap.put(oResourceName, resolvedObj);
				}
			}
		}
	}
	
	PDFPoint toPageCoordinates(PDFPoint pt)
	{
		return transformPoint( pt, measurementUnit );
	}

	void setCropBox(double x1, double y1, double x2, double y2) throws PDFException, 
			InsufficientPermissionsException, IOException
	{
		pageCropLeft = x1;
		pageCropBottom = y2;
		pageCropRight = x2;
		pageCropTop = y1;
		List list = getCropBox();
		PDFArray pCropBox = new PDFArray( list );
		dict.getMap().put( new PDFName( "CropBox" ), pCropBox ); //NON-NLS
		updateCropBox();
	}

	PDFFont getFont()
	{
		return font;
	}
	
	synchronized void drawLine(double dx, double dy, 
							double ex, double ey) throws IOException, PDFException, InsufficientPermissionsException
	{
		PDFPoint pt = updatePageSettings( new PDFPoint( dx, dy ));
		dx = CoreUtils.convertToPoints( measurementUnit, pt.x )
				+ negOffsetX;
		dy = CoreUtils.convertToPoints( measurementUnit, pt.y );
		dy = pageHeight - dy + negOffsetY;
		StringBuffer strbuf = new StringBuffer();
		appendOperator(strbuf);
		strbuf.append(setPenBrush(false,true));
		strbuf.append(NumberFormatter.format(dx) + ' ' + NumberFormatter.format(dy)
				+ FileInfo.unscramble(""));	//NON-NLS
		strbuf.append(drawInternalLine(ex, ey));
		strbuf.append(OCRSettings.decryptString(""));	//NON-NLS
		if(contentStream == null)
		{			
			contentStream = new PDFByteOutputStream();
		}
		appendTerminator(strbuf);
		contentStream.write(strbuf.toString().getBytes());
	}

	private int countWords(String sLine)
	{
		int wCount = 0;
		boolean b = false;
		int len = sLine.length();
		for( int i =0; i <= len-1; i++ )
		{
			char ch = sLine.charAt(i);
			if( ( ch == ' ' || ch == '\n' || ch == '\t') )
			{
				b  = false;
			}
			else
			{
				if (b == false)
				{
					b = true;
					wCount++;
				}
			}
		}
		return wCount;
	}
	
	int getColorspace()
	{
		return colorspace;
	}
	
	
	void writeWrappedText(String str, PDFFont textFont, 
						PDFPoint pt, boolean bWrap) 
			throws IOException, PDFException, InsufficientPermissionsException
	{
		double sx = pt.x;
		double sy = pt.y;
		PDFRect rcVal = new PDFRect( 0, sy, CoreUtils.convertFromPoints(measurementUnit,pageWidth), 
						CoreUtils.convertFromPoints(measurementUnit, (pageHeight-
						CoreUtils.convertToPoints(measurementUnit,sy)))) ;
		rcVal = updatePageSettings(rcVal);
		if(rcVal == null)
		{
			return;
		}
		PDFTextParagraphFormat format = (PDFTextParagraphFormat)getTextFormat().clone();
		format.setWrap(bWrap);
		format.setFirstLinePosition( sx );
		writeText(str, rcVal, textFont, format, measurementUnit, true);
	}
	
	double getPageCropLeft()
	{
		return pageCropLeft;
	}
	
	void drawSquare(PDFPoint pt, double length) throws IOException, PDFException, InsufficientPermissionsException
	{
		drawAtPoint(pt, length, length, false, true);
	}
	
	/** Queues a line of text to be written inside a rectangle on the page.
	 * @param sText the text to write inside the rectangle.
	 * @param ofont the font to be used for writing the text.
	 * @param oRect the rectangle in which the text is to be written.
	 * @param Halignposition the horizontal position of text in the rectangle.
	 * @param verticalPosition the vertical position of text in the rectangle.
	 * @param justification the alignment flags.
	 * @param underLay Specifies the stream in which the text must be written.
	 * */
	synchronized void writeTextInRect( String sText, PDFFont ofont, PDFRect oRect, int Halignposition,
										int verticalPosition,int justification, boolean underLay  )
					throws IOException , PDFException, InsufficientPermissionsException
	{
		if( destineDoc != null )
		{
			try
			{
				destineDoc.checkPermission( Operation.MODIFY_CONTENTS );
			}
			catch( DocumentStudioException dse )
			{
				throw new InsufficientPermissionsException(ExceptionMessages.getString(
						FileInfo.unscramble("")) + ExceptionMessages.getString(
																Operation.MODIFY_CONTENTS.toString()), dse);
			}
		}
		if( sText != null && !sText.equals( ""))	// draw this text in queue
		{
			if( oRect == null )
			{
				throw new PDFException( ExceptionMessages.getString(OCRSettings.decryptString("")));
			}
			if(ofont == null)
			{
				ofont = PDFFont.create( "Arial", 10,0 );
			}
			if( underLay )
			{
				underlayStreamCount++;
			}
			
			double width = oRect.width;
			double height = oRect.height;
			
			if(width > pageWidth)
			{
				width = pageWidth;
			}
			if(height > pageHeaderHeight)
			{
				height = pageHeaderHeight;
			}
			
			int horzAlign = justification & 0x0000000F;
			int vertNdx = justification & 0x000000F0;
			oRect = alignRect( horzAlign, vertNdx, width, height ) ;
			double xPixel = 0;
			boolean wordWrap = true;
			Object params[] = new Object[12];
			params[0] = sText;
			params[1] = ofont.clone();
			params[2] = oRect.clone();
			params[3] = new Integer( Halignposition );
			params[4] = new Integer (verticalPosition );
			params[5] = new Integer( justification );
			params[6] = new Double(xPixel );
			params[7] = new Boolean( wordWrap );
			params[8] = new Boolean( underLay );
			params[9] = ( pen != null ) ? pen.clone() : null;
			params[10] = ( brush != null ) ? brush.clone() : null;
			params[11] = new String(FileInfo.unscramble(""));
			
			if( textParamList == null )
			{
				textParamList = new ArrayList();
			}
			textParamList.add( params );
		}
	}
}
