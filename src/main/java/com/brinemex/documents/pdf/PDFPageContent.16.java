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
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class PDFPageContent extends PDFPageBase implements Usable, Cloneable
{
	static final int ALIGN_CENTER = 2;
	static final int ALIGN_LEFT = 1;
	private boolean autoEnabled = true;
	private boolean clipEnabled;
	private boolean wrapEnabled;
	static Hashtable sharedTable;
	protected ArrayList annotList;

	protected ArrayList fieldsAnnot;
	protected List openActionList;
	protected List closeActionList;
	protected PDFDict fontDict;
	protected PDFDict fontIndRefDict;
	protected PDFDict actionDict;
	
	protected ArrayList contentList;
	protected ArrayList patternList;
	
	protected PDFByteOutputStream contentStream;	// content operators written by the drawing methods
	protected PDFByteOutputStream pageRotationStartStream;
	protected PDFByteOutputStream pageRotationEndStream;
		
	protected PDFBrush brush;
	protected PDFPen pen;

	protected PDFBrush prevBrush;
	protected PDFPen prevPen;
	
	protected ArrayList rContentList;
	protected ArrayList rAnnotList;

	protected HashMap rResources;

	protected PDFFont font;
	protected TextFormat tf;
	protected double cursorPosX;

	protected PDFDict xObjDict;
	protected PDFDict xObjIndRefDict;
	HashMap resourceMap;

	protected boolean moveCursor;
	protected int underlayStreamCount;
	protected MeasurementUnit measurementUnit;
	protected double cursorPosY;
	
	int pageNumber;

	protected double currentY;
		
	protected double currentX;

	protected double negOffsetX; // added to X coordinates when converting to PDF coordinates

	protected double negOffsetY; // added to Y coordinates when converting to PDF coordinates

	protected double pageHeight;
	protected double pageWidth;
	
	protected double pageCropBottom;
	
	protected double pageLeftMargin;
	protected HashMap transparentObjs;

	protected StringBuffer drawInternalBezier(double x1, double y1, double x2, double y2, double x3, double y3) throws PDFException, InsufficientPermissionsException, IOException
	{			
		// check for permission
		if(destineDoc != null)
			try
			{
				destineDoc.performOperation(Operation.MODIFY_CONTENTS);
			}
			catch(DocumentStudioException e)
			{
				throw new InsufficientPermissionsException(ExceptionMessages.getString(OCRSettings.decryptString("")) + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
			}
						
		PDFPoint tp1 = updatePageSettings(new PDFPoint(x3, y3));
		PDFPoint tp2 = updatePageSettings(new PDFPoint(x1, y1));
		PDFPoint tp3 = updatePageSettings(new PDFPoint(x2, y2));

		double newx1 = CoreUtils.convertToPoints(measurementUnit, (float)tp1.x) + negOffsetX; // end point
		double newy1 = CoreUtils.convertToPoints(measurementUnit, (float)tp1.y); // end point

		double newx2 = CoreUtils.convertToPoints(measurementUnit, (float)tp2.x) + negOffsetX; // first control point
		double newy2 = CoreUtils.convertToPoints(measurementUnit, (float)tp2.y); // first control point

		double newx3 = CoreUtils.convertToPoints(measurementUnit, (float)tp3.x) + negOffsetX; // second control point
		double newy3 = CoreUtils.convertToPoints(measurementUnit, (float)tp3.y); // second control point

				
		newy1 = this.pageHeight - newy1 + negOffsetY;
		newy2 = this.pageHeight - newy2 + negOffsetY;
		newy3 = this.pageHeight - newy3 + negOffsetY;


		StringBuffer sb = new StringBuffer();
		if(pen == null)
			pen = new PDFPen();
		if(brush == null)
			brush = new PDFBrush();
		if(contentStream == null)
			contentStream = new PDFByteOutputStream();
		else
			sb.append('\n');

		sb.append(NumberFormatter.format(newx2) + ' ' + NumberFormatter.format(newy2) + ' ');
		sb.append(NumberFormatter.format(newx3) + ' ' + NumberFormatter.format(newy3) + ' ');
		sb.append(NumberFormatter.format(newx1) + ' ' + NumberFormatter.format(newy1) + ' ');
			
		sb.append(FileInfo.unscramble(""));
		currentX = newx1;
		currentY = newy1;

		return sb;
	}
	
	synchronized void writeTextWithFlags(String text, int alignment, boolean updateCursor, boolean wordWrap, boolean respectFirstLineIndent) throws IOException, PDFException, InsufficientPermissionsException
	{
		ImageStream imgStrm = ImageStream.create(text);
		placeImage(imgStrm, alignment, updateCursor, wordWrap, respectFirstLineIndent);
	}

	void writeTextLine(String text, int textAlign, boolean respectFirstLineIndent) throws IOException, PDFException, InsufficientPermissionsException
	{
		ImageStream imgStrm = ImageStream.create(text);
		drawImageSimple(imgStrm, textAlign, respectFirstLineIndent);
	}

	void writeTextRaw(String text, int textAlign, boolean respectFirstLineIndent) throws IOException, PDFException, InsufficientPermissionsException
	{
		ImageStream imgStrm = ImageStream.create(text);
		drawImageAligned(imgStrm, textAlign, respectFirstLineIndent);
	}
	
	private String findOrAddTransparency(int fillOpacity, int strokeOpacity)
	{
		if(this.transparentObjs == null)
			this.transparentObjs = new HashMap();
		
		// creates current AlphaState
		AlphaState aState = new AlphaState(fillOpacity, strokeOpacity);
		
		// find the name registered for an equal AlphaState
		String stateName = "";
		Iterator it = this.transparentObjs.keySet().iterator();
		boolean createNewName = true;
		while(it.hasNext())
		{
			PDFName key = (PDFName)it.next();
			AlphaState tempState = (AlphaState)this.transparentObjs.get(key);
			if(tempState.equals(aState))
			{
				// object found, so use it
				stateName = key.getString();
				createNewName = false;
				break;
			}
		}
		
		// if object not found, then create a new one
		if(createNewName)
		{
			stateName = generateStateName(aState);
			this.transparentObjs.put(new PDFName(stateName), aState);
		}
		
		return OCRSettings.decryptString("") + stateName; 
	}
	
	void setCropBox(double bottom, MeasurementUnit measurementUnit) throws PDFException, InsufficientPermissionsException, IOException
	{		
		this.pageCropBottom = CoreUtils.convertToPoints(measurementUnit, bottom);
		
		List al = getCropBox();
		this.dict.getMap().put(new PDFName("CropBox"), new PDFArray(al));
		
		updateCropBox();
	}
	
	protected void reset()
	{
		int annotCount = this.annotList == null?0:this.annotList.size();
		for(int i=0; i<annotCount; i++)
		{
			PDFAnnot annot = (PDFAnnot)this.annotList.get(i);
			if(annot.written)
			{
				annot.written = false;
				annot.annotDict.objNumber = 0;
			}
		}
	}
		
	void writeAnnotations(PDFStdDocument doc) throws IOException, PDFException
	{
		int annotCount = this.annotList == null?0:this.annotList.size();
		
		for(int i=0; i<annotCount; i++)
		{
			PDFAnnot annot = (PDFAnnot)this.annotList.get(i);
			if(!annot.written)
			{
				PDFDict annotDict = annot.annotDict;
				annot.write(doc);
				int objNum = annotDict.getObjectNumber();
				doc.offset[objNum] = doc.bytesWritten;
				doc.bytesWritten += doc.writer.writeIndirectObject(annotDict);
			}
		}
	}
	
	synchronized void drawRoundedRect(double x, double y, double cx, double cy, double cornerx, double cornery, boolean fillRect, boolean drawRect)throws IOException, PDFException, InsufficientPermissionsException
	{
		PDFRect tmpr = new PDFRect(x, y, cx, cy);
		PDFRect newRect = updatePageSettings(tmpr);
		if(newRect == null)		
			return;			

		double newx = CoreUtils.convertToPoints(measurementUnit, newRect.x) + negOffsetX; // from
		double newy = CoreUtils.convertToPoints(measurementUnit, newRect.y + cornery); // from


		StringBuffer sb = new StringBuffer();
		appendOperator(sb);
		
		sb.append(setPenBrush(fillRect, drawRect));
		if(prevBrush != brush && fillRect)
			if(brush.brushPattern != 7) // pattern 7 is not filled separately
				setPattern();

		if(fillRect  && 
			brush.brushPattern != 7)
		{
			sb.append(setFillPattern());
		
			sb.append(NumberFormatter.format(newx) + ' ' + NumberFormatter.format(this.pageHeight - newy + negOffsetY));
			sb.append(FileInfo.unscramble(""));

			sb.append(drawInternalLine(x, y + cy - cornery));

			sb.append(drawInternalArc(x, y + cy - (cornery*2), cornerx*2, cornery*2, 180, 90));
			
			sb.append(drawInternalLine(x+cx - cornerx, y + cy));

			sb.append(drawInternalArc(x + cx - (cornerx*2), y + cy - (cornery*2), cornerx*2, cornery*2, 270, 90));

			sb.append(drawInternalLine(x+cx, y + cornery));

			sb.append(drawInternalArc(x + cx - (cornerx*2), y, cornerx*2, cornery*2, 0, 90));

			sb.append(drawInternalLine(x+cornerx, y));

			sb.append(drawInternalArc(x, y, cornerx*2, cornery*2, 90, 90));

			// do not fill, as already filled above
			sb.append(OCRSettings.decryptString(""));
			fillRect = false;
		}
			
		sb.append(NumberFormatter.format(newx) + ' ' + NumberFormatter.format(this.pageHeight - newy + negOffsetY));
		sb.append(FileInfo.unscramble(""));

		sb.append(drawInternalLine(x, y + cy - cornery));

		sb.append(drawInternalArc(x, y + cy - (cornery*2), cornerx*2, cornery*2, 180, 90));
		
		sb.append(drawInternalLine(x+cx - cornerx, y + cy));

		sb.append(drawInternalArc(x + cx - (cornerx*2), y + cy - (cornery*2), cornerx*2, cornery*2, 270, 90));

		sb.append(drawInternalLine(x+cx, y + cornery));

		sb.append(drawInternalArc(x + cx - (cornerx*2), y, cornerx*2, cornery*2, 0, 90));

		sb.append(drawInternalLine(x+cornerx, y));

		sb.append(drawInternalArc(x, y, cornerx*2, cornery*2, 90, 90));
				
		if(fillRect && !drawRect)
			sb.append(OCRSettings.decryptString(""));
		else if(!fillRect && drawRect)
			sb.append(FileInfo.unscramble(""));
		else if(fillRect && drawRect)
			sb.append(OCRSettings.decryptString(""));
		else
			sb.append(FileInfo.unscramble(""));

		appendTerminator(sb);

		if(contentStream == null)
			contentStream = new PDFByteOutputStream();
		contentStream.write(sb.toString().getBytes());
	}

	private void wrapPageRotationStreams()
	{
		ByteBuffer startPRBuf = ((ByteBuffer)ByteBuffer.wrap(this.pageRotationStartStream.getBuffer()).limit(this.pageRotationStartStream.size())).slice();
		ByteBuffer endPRBuf = ((ByteBuffer)ByteBuffer.wrap(this.pageRotationEndStream.getBuffer()).limit(this.pageRotationEndStream.size())).slice();
		PDFStream strm = null;
		if(underlayStreamCount > 0)
		{
			if(underlayStreamCount == 1)
			{
				strm = (PDFStream)this.contentList.get(0);
				strm.setBuffer(concatBuffers(strm.streamBuffer, endPRBuf, true));
				strm = (PDFStream)this.contentList.get(0);
				strm.setBuffer(concatBuffers(strm.streamBuffer, startPRBuf, false));
			}
			else
			{
				strm = (PDFStream)this.contentList.get(0);
				strm.setBuffer(concatBuffers(strm.streamBuffer, startPRBuf, false));
				
				strm = (PDFStream)this.contentList.get(underlayStreamCount - 1);
				strm.setBuffer(concatBuffers(strm.streamBuffer, endPRBuf, true));
			}
		}
			
		if(underlayStreamCount < this.contentList.size())
		{
			strm = (PDFStream)this.contentList.get(underlayStreamCount);
			strm.setBuffer(concatBuffers(strm.streamBuffer, startPRBuf, false));
				
			strm = (PDFStream)this.contentList.get(this.contentList.size()-1);
			strm.setBuffer(concatBuffers(strm.streamBuffer, endPRBuf, true));
		}
	}
	
	/* package */ void writeWrappedText(String text, boolean firstLineIndent) throws IOException, PDFException, InsufficientPermissionsException
	{
		PDFRect privateRect = null;
		privateRect = new PDFRect(0, cursorPosY, CoreUtils.convertFromPoints(measurementUnit, pageWidth), CoreUtils.convertFromPoints(measurementUnit, pageHeight - CoreUtils.convertToPoints(measurementUnit, cursorPosY)));
		PDFRect newRect = updatePageSettings(privateRect);
		if(newRect == null)
			return;

		TextFormat tmpFormat = (TextFormat)getTextFormat().clone();
		tmpFormat.setWrap(firstLineIndent);
		tmpFormat.setFirstLinePosition(CoreUtils.convertFromPoints(measurementUnit, cursorPosX));

		PDFFont tmpFont = font;
		if(tmpFont == null)
		{
			font = PDFFont.create("Arial", 10, 0);
			tmpFont = font;
		}
		
		moveCursor = true;
		writeText
			(text, newRect, tmpFont, tmpFormat, measurementUnit, true);

		moveCursor = false;		
	}

	void writeLine(String line) throws IOException, PDFException, InsufficientPermissionsException
	{	
		PDFRect privateRect = null;
		privateRect = new PDFRect(0, CoreUtils.convertFromPoints(measurementUnit, cursorPosY), CoreUtils.convertFromPoints(measurementUnit, pageWidth), CoreUtils.convertFromPoints(measurementUnit, pageHeight - CoreUtils.convertToPoints(measurementUnit, cursorPosY)));
		PDFRect newRect = updatePageSettings(privateRect);
		if(newRect == null)
			return;

		TextFormat tmpFormat = (TextFormat)getTextFormat().clone();
		tmpFormat.setFirstLinePosition(CoreUtils.convertFromPoints(measurementUnit, cursorPosX));

		PDFFont tmpFont = font;
		if(tmpFont == null)
		{
			font = PDFFont.create("Arial", 10, 0);
			tmpFont = font;
		}
		
		moveCursor = true;
		writeText
			(line, newRect, tmpFont, tmpFormat, measurementUnit, true);
		moveCursor = false;
	}
	
	void writeTextWithSpacing(String text,int align,double spacingBetweenLines, boolean respectFirstLineIndent) throws IOException, PDFException, InsufficientPermissionsException
	{
		ImageStream imgStrm = ImageStream.create(text);
		placeImageWithSpacing(imgStrm, align, spacingBetweenLines, respectFirstLineIndent);
	}
	
	protected String drawShortArc(double x, double y, double cx, double cy, double startAngle, double sweepAngle)
	{
		String str = "";
		double xE=0, yE=0, xF=0, yF=0, xT=0, yT=0;

		double x1 = x + cx/2;
		double y1 = y - cy/2;

		cx = cx/2;
		cy = cy/2;
		
		// to place the start angle to the topmost position of the arc
		startAngle += 180;
		sweepAngle += 180;
		
		startAngle = Math.PI * startAngle/180;
		sweepAngle = Math.PI * sweepAngle/180;

		// k is the distance factor of the Bezier control points, calculated by the following formula:
		// k = 4/3 * [1-cos{(sweepAngle-startAngle)/2}]/[sin{(sweepAngle-startAngle)/2}]
		double k = (1.3333333333333333 * (1-Math.cos((sweepAngle-startAngle)/2))/(Math.sin((sweepAngle-startAngle)/2)));

		// sin and cos of the start and end points
		double sSIN = Math.sin(startAngle);
		double sCOS = Math.cos(startAngle);
		double eSIN = Math.sin(sweepAngle);
		double eCOS = Math.cos(sweepAngle);

		// set (xT, yT), (xE, yE) and (xF, yF) as per the parametric equation of a ellipse
		xT = x1 - (cx*(sCOS - k*sSIN));
		yT = y1 - (cy*(sSIN + k*sCOS));

		xE = x1 - (cx * (eCOS + k*eSIN));
		yE = y1 - (cy * (eSIN - k*eCOS));
		
		xF = x1 - (cx * eCOS);
		yF = y1 - (cy * eSIN);

		str += NumberFormatter.format(xT) + OCRSettings.decryptString("") + NumberFormatter.format(yT) + FileInfo.unscramble("") + NumberFormatter.format(xE) + OCRSettings.decryptString("") + NumberFormatter.format(yE) + FileInfo.unscramble("") + NumberFormatter.format(xF) + OCRSettings.decryptString("") + NumberFormatter.format(yF) + FileInfo.unscramble("");
		return str;
	}

	private StringBuffer drawArcBezier(double left, double top, double arcWidth, double arcHeight, double startAngle, double endAngle) throws PDFException, InsufficientPermissionsException, IOException
	{
		// convert to radians, measuring the angles in the opposite direction
		startAngle = Math.toRadians(360 - startAngle);
		endAngle = Math.toRadians(360 - endAngle);

		// k is the distance factor of the Bezier control points, calculated by the following formula:
		// k = 4/3 * [1-cos{(endAngle-startAngle)/2}]/[sin{(endAngle-startAngle)/2}]
		double k = (1.3333333333333333 * (1-Math.cos((endAngle-startAngle)/2))/(Math.sin((endAngle-startAngle)/2)));

		// sin and cos of the start and end points
		double sSIN = Math.sin(startAngle);
		double sCOS = Math.cos(startAngle);
		double eSIN = Math.sin(endAngle);
		double eCOS = Math.cos(endAngle);

		// compute the points as per the parametric equation of a ellipse and pass them to drawInternalBezier()
		return drawInternalBezier(left - (arcWidth*(sCOS - k*sSIN)), top - (arcHeight*(sSIN + k*sCOS)), left - (arcWidth * (eCOS + k*eSIN)), top - (arcHeight * (eSIN - k*eCOS)), left - (arcWidth * eCOS), top - (arcHeight * eSIN));
	}

	protected void setTransparentObjs(PDFStdDocument doc) throws PDFException, IOException
	{
		if(this.transparentObjs == null)
			return;
		
		if(doc.transparentObjs == null)
			doc.transparentObjs = new ArrayList();
		
		Iterator it = this.transparentObjs.keySet().iterator();
		while(it.hasNext())
		{
			PDFName key = (PDFName)it.next();
			AlphaState vb = (AlphaState)this.transparentObjs.get(key);
			
			if(doc.transparentObjs.contains(vb))
			{
				// object exists so use it
				int index = doc.transparentObjs.indexOf(vb);
				AlphaState resVb = (AlphaState)doc.transparentObjs.get(index);
				vb.dict.objNumber = resVb.dict.objNumber;
			}
			else
			{
				vb.set(doc);
				doc.transparentObjs.add(vb);
			}
		}
	}
	
	double getPageLeftMargin()
	{
		return pageLeftMargin;
	}
	
	@Override
	protected Object clone()
	{
		PDFPageContent tmpObj = null;
		
		try
		{	
			ObjectListCopier copier = new ObjectListCopier();
			tmpObj = (PDFPageContent)super.clone();
			
			tmpObj.annotList = annotList==null?null:(ArrayList)copier.copyObjects(annotList);
			tmpObj.contentList = contentList==null?null:(ArrayList)copier.copyObjects(contentList);
			tmpObj.fieldsAnnot = fieldsAnnot==null?null:(ArrayList)copier.copyObjects(fieldsAnnot);
			tmpObj.patternList = patternList==null?null:(ArrayList)copier.copyObjects(patternList);
			
			tmpObj.actionDict = (PDFDict)(actionDict==null?null:actionDict.clone());
			
			HashMap fontDictMap = new HashMap();
			if(this.fontDict != null)
			{
				Map srcMap = this.fontDict.map;
				Iterator it = srcMap.keySet().iterator();
				while(it.hasNext())
				{
					PDFObject pdfKey = (PDFObject)it.next();
					Object val = srcMap.get(pdfKey);
					
					PDFObject tmpKey = (PDFObject)pdfKey.clone();
					PDFFont fnt = (PDFFont)((PDFFont)val).clone();
					
					fontDictMap.put(tmpKey, fnt);
				}
				tmpObj.fontDict = new PDFDict(fontDictMap);
			}

			tmpObj.resourceMap = (HashMap)this.resourceMap.clone();
			tmpObj.fontIndRefDict = (PDFDict)(this.fontIndRefDict==null?null:this.fontIndRefDict.clone());
			tmpObj.xObjDict = (PDFDict)(this.xObjDict==null?null:this.xObjDict.clone());
			tmpObj.xObjIndRefDict = (PDFDict)(this.xObjIndRefDict==null?null:this.xObjIndRefDict.clone());
			
			tmpObj.brush = this.brush==null?null:(PDFBrush)this.brush.clone();
			tmpObj.tf = this.tf==null?null:(TextFormat)this.tf.clone();
			tmpObj.pen = this.pen==null?null:(PDFPen)this.pen.clone();
			tmpObj.font = this.font==null?null:(PDFFont)this.font.clone();
			tmpObj.prevBrush = this.prevBrush==null?null:(PDFBrush)this.prevBrush.clone();
			tmpObj.prevPen = this.prevPen==null?null:(PDFPen)this.prevPen.clone();
						
			if(this.openActionList != null)
			{
				tmpObj.openActionList = new ArrayList();
				Iterator it = this.openActionList.iterator();
				while(it.hasNext())
				{
					PDFObject pdfObj = (PDFObject)it.next();
					tmpObj.openActionList.add(pdfObj.clone());
				}
			}
			
			if(this.closeActionList != null)
			{
				tmpObj.closeActionList = new ArrayList();
				Iterator it = this.closeActionList.iterator();
				while(it.hasNext())
				{
					PDFObject pdfObj = (PDFObject)it.next();
					tmpObj.closeActionList.add(pdfObj.clone());
				}
			}
			
			if(this.contentStream != null)
			{
				tmpObj.contentStream = new PDFByteOutputStream();
				try
				{
					this.contentStream.writeTo(tmpObj.contentStream);
				} catch(IOException ioe) {tmpObj.contentStream = null;}
			}
			
			if(this.pageRotationEndStream != null)
			{
				tmpObj.pageRotationEndStream = new PDFByteOutputStream();
				try
				{
					this.pageRotationEndStream.writeTo(tmpObj.pageRotationEndStream);
				} catch(IOException ioe) {tmpObj.pageRotationEndStream = null;}
			}
			
			if(this.pageRotationStartStream != null)
			{
				tmpObj.pageRotationStartStream = new PDFByteOutputStream();
				try
				{
					this.pageRotationStartStream.writeTo(tmpObj.pageRotationStartStream);
				} catch(IOException ioe) {tmpObj.pageRotationStartStream = null;}
			}

			if(this.rAnnotList != null)
				tmpObj.rAnnotList = (ArrayList)copier.copyObjects(this.rAnnotList);
			
			if(this.rContentList != null)
				tmpObj.rContentList = (ArrayList)copier.copyObjects(this.rContentList);
			
			if(this.rResources != null)
				tmpObj.rResources = (HashMap)this.rResources.clone();
			
			tmpObj.dict = (PDFDict)this.dict.clone();
		}
		catch(CloneNotSupportedException cnse)
		{
		}
		return tmpObj;
	}
}
