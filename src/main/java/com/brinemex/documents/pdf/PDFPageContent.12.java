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

import java.awt.Color;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

class PDFPageContent extends PDFPageBase implements Usable, Cloneable
{
    static final int ALIGN_LEFT = 1;
    static final int ALIGN_BOTTOM = 64;
    
    protected HashMap rResources;
    protected double cropBoxWidth;
    protected double cropBoxHeight;
    private boolean wrapEnabled;
    private boolean clipEnabled;
    protected MeasurementUnit measurementUnit;
    protected PDFDict xObjDict;
    protected PDFDict xObjIndRefDict;
    protected PDFDict fontDict;
    protected PDFDict fontIndRefDict;
    protected double pageCropTop;
    protected double pageCropLeft;
    protected double pageCropRight;
    protected double pageCropBottom;
    protected double pageWidth;
    protected double pageHeight;
    protected double pageTopMargin;
    protected double pageLeftMargin;
    protected double pageRightMargin;
    protected double pageBottomMargin;
    protected double currentX; // always in points
    protected double currentY; // always in points
    protected PDFBrush brush;
    protected int rotation;
    protected HashMap transparentObjs;
    protected ArrayList patternList; 
    protected static final PDFName PROCSET;
    protected static final PDFName XOBJ;
    protected static final PDFName FONT;
    protected double negOffsetX;
    protected double negOffsetY;
	
    static Hashtable sharedTable;
    
    protected PDFByteOutputStream contentStream;
	int pageNumber;
	
	void mergeResources(PDFStdDocument doc, HashMap resources) throws IOException, PDFException
	{
		Map xObjDict = new HashMap();
		if (xObjIndRefDict != null)
		{
			Iterator iter = this.xObjDict.getMap().keySet().iterator();
			while (iter.hasNext())
			{
				PDFObject key = (PDFObject)iter.next();
				PDFName xName = (PDFName)xObjIndRefDict.getValue(key);
				PDFIndirectReference xRef = (PDFIndirectReference)xObjIndRefDict.getValue(xName);
				xObjDict.put(xName, xRef);
			}
			resources.put(XOBJ, new PDFDict(xObjDict));
		}
		
		if (fontIndRefDict != null)
			resources.put(FONT, fontIndRefDict.clone());
		//update the resources 
		if (rResources != null)
		{
			Iterator iter = rResources.keySet().iterator();
			while (iter.hasNext())
			{								
				PDFObject value;
				PDFName key = (PDFName)iter.next();
				if (key.equals(PROCSET))
					continue;
					
				value = (PDFObject)rResources.get(key);
				value = (PDFObject)originDoc.reader.resolve(value).clone();
				if (value.type == 10 || value instanceof PDFStream)
				{
					value = (PDFObject)rResources.get(key);
				}
				if (key.equals(FONT))
				{
					if (value instanceof PDFDict)
					{
						for(Iterator e = ((PDFDict)value).entries.keySet().iterator();
							e.hasNext();)
						{
							PDFObject k = (PDFObject)e.next();
							PDFObject v = (PDFObject)((PDFDict)value).entries.get(k);
							doc.updateIndirectRefs(originDoc, v, true);
						}
					}
				}
				else if (key.equals(XOBJ))
				{
					doc.updateIndirectRefs(originDoc, value, true);
				}
				else
				{
					doc.updateIndirectRefs(originDoc, value, true);
				}

				if (key.equals(XOBJ))
				{
					Iterator kIter = xObjDict.keySet().iterator();
					Map xObjMap = ((PDFDict)value).getMap();
					for (;kIter.hasNext();)
					{
						Object xKey = kIter.next();
						Object xVal = xObjDict.get(xKey);
						xObjMap.put(xKey, xVal);
					}
				}
				else if (key.equals(FONT) && fontDict != null)
				{
					Iterator fIter = fontIndRefDict.entries.keySet().iterator();
					Map fontMap = ((PDFDict)value).getMap();
					
					for (;fIter.hasNext();)
					{
						Object xKey = fIter.next();
						Object xVal = fontIndRefDict.entries.get(xKey);
						fontMap.put(xKey, xVal);
					}					
				}
				resources.put(key, value);
			}
			
		}
		
		if (transparentObjs != null)
		{
			Map egsMap;
			PDFObject egs = (PDFObject)resources.get(new PDFName(""));
			if (egs != null)
				egsMap = (HashMap)((PDFDict)egs).getMap();
			else
			{
				egsMap = new HashMap();
				resources.put(new PDFName(""), new PDFDict(egsMap));
			}
			
			Iterator transEntriesIter = transparentObjs.keySet().iterator();
			while (transEntriesIter.hasNext())
			{
				PDFName egsName = (PDFName)transEntriesIter.next();				
				AlphaState as = (AlphaState)transparentObjs.get(egsName);
				egsMap.put(egsName, new PDFIndirectReference(as.dict.objNumber, 0));
			}
				
		}
	}
    
    private PDFRect alignedRect(int halign, int valign, double width, double height)
    	throws IOException, PDFException
    {
    	double rectX = 0.0, rectY = 0.0;
    	
    	switch (halign)
    	{
	    	case 1: // left
	    		rectX = 0 + pageCropLeft + pageLeftMargin;
	    		break;
	    	case 2: // center
	    		double tempWidth = pageWidth  - pageCropLeft - pageCropRight - pageLeftMargin - pageRightMargin;
	    		rectX = ((tempWidth - width) / 2) + pageCropLeft + pageLeftMargin;
	    		break;
	    	case 4: // right
	    		rectX =  pageWidth - pageCropRight - pageRightMargin - width;
	    		break;
	    	default:
	    		throw new PDFException(ExceptionMessages.getString(FileInfo.unscramble("")));
    	}
    	
    	switch (valign)
    	{
    		case 16: // top
    			rectY = 0 + pageCropTop + pageTopMargin;
    			break;
	    	case 32: // middle
	    		double tempHeight = pageHeight  - pageCropTop - pageCropBottom - pageTopMargin - pageBottomMargin;
	    		rectY = ((tempHeight - height) / 2) + pageTopMargin + pageCropTop;
	    		break;
	    	case 64: // bottom
	    		rectY =  pageHeight - pageCropBottom - pageBottomMargin - height;
	    		break;
	    	default:
	    		throw new PDFException(ExceptionMessages.getString(OCRSettings.decryptString("")));        		
    	}
    	 	    	    	
    	rectX = CoreUtils.convertFromPoints(measurementUnit, rectX);
    	rectY = CoreUtils.convertFromPoints(measurementUnit, rectY);
    	width = CoreUtils.convertFromPoints(measurementUnit, width);
    	height = CoreUtils.convertFromPoints(measurementUnit, height);
    	
        PDFRect rect = new PDFRect(rectX, rectY, width, height);        
    	return rect;
    }
    
    void drawRotatedImage(String imagePath, double x, double y, double angle)
		throws IOException, PDFException, InsufficientPermissionsException
	{
    	if (imagePath == null || imagePath.equals(""))
            throw new PDFException(ExceptionMessages.getString(FileInfo.unscramble("")));

        ImageStream image = ImageStream.create(imagePath);
        image.setRotation(angle);
        PDFRect rect;
        
        rect = new PDFRect(x, y, CoreUtils.convertFromPoints(measurementUnit, image.width()), CoreUtils.convertFromPoints(measurementUnit, image.height()));
        rect = updatePageSettings(rect);
        if (rect == null)
            return;
        drawImage(image, rect, null, measurementUnit);
	}
    
    void writePatterns(PDFStdDocument doc) throws IOException, PDFException
    {
        int i;
        for (i = 0; i < patternList.size(); ++i)
        {
            PDFStream pattern = (PDFStream)patternList.get(i);
            int objNumber = pattern.getObjectNumber();
            doc.offset[objNumber] = doc.bytesWritten;
            doc.bytesWritten += doc.writer.writeIndirectObject(pattern);
        }
    }
    
    protected StringBuffer drawInternalLine(double x, double y) throws IOException, PDFException, InsufficientPermissionsException
    {
    	if (destineDoc != null) {
            try {
                destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
            }
            catch (DocumentStudioException sse) {
                throw new InsufficientPermissionsException(ExceptionMessages.getString(OCRSettings.decryptString("")) +
                        ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), sse);
            }
        }
        
        PDFPoint point = updatePageSettings(new PDFPoint(x, y));
        x = CoreUtils.convertToPoints(measurementUnit, point.x) + negOffsetX;
        y = CoreUtils.convertToPoints(measurementUnit, point.y);
        y = pageHeight - y + negOffsetY;
        
        StringBuffer temp = new StringBuffer();
        
        temp.append(NumberFormatter.format(x) + ' ' + NumberFormatter.format(y) + FileInfo.unscramble(""));                
                                    
    	this.currentX = x;
    	this.currentY = y;
    	
    	return temp;        
    }
    
    void setRotation(int angle) throws PDFException,InsufficientPermissionsException, IOException
    {
        if (destineDoc != null) {
            try {
                destineDoc.checkPermission(Operation.ROTATE_PAGE);
            }
            catch (DocumentStudioException sse) {
                throw new InsufficientPermissionsException(ExceptionMessages.getString(OCRSettings.decryptString("")) +
                        ExceptionMessages.getString(Operation.ROTATE_PAGE.toString()), sse);
            }
        }
        
        boolean widthHeightChange = false;
        
        angle = (360 + angle) % 360;
        switch(angle)
        {
            case 0:     // Portrait, normal orientation
            case 180:   // Portrait, upside-down
                //update the page size only if the orientations changed from landscape to portrait and vice-versa
                if (rotation == 90 || rotation == 270)
                    widthHeightChange = true;
                break;
                
            case 90:    // Landscape
            case 270:   // Landscape
                //update page size only if the orientation changes from portrait to landscape mode and vice-versa
                if (rotation == 0 || rotation == 180)
                    widthHeightChange = true;
                break;
                
            default:
                throw new PDFException(ExceptionMessages.getString(FileInfo.unscramble("")));
        }
        
        if (widthHeightChange)
        {
            double temp = pageWidth;
            pageWidth = pageHeight;
            pageHeight = temp;
            
            temp = cropBoxWidth ;
            cropBoxWidth = cropBoxHeight;
            cropBoxHeight = temp;
        }
        rotation = angle;
        dict.setValue(new PDFName(""), new PDFInteger(rotation));
    }
    
    void drawRectangle(PDFRect rect, double cornerRadiusX, double cornerRadiusY, boolean fill, boolean border)
        throws IOException, PDFException, InsufficientPermissionsException
    {
        drawRoundedRect(rect.x, rect.y, rect.width, rect.height, cornerRadiusX, cornerRadiusY, fill, border);
    }    

    private boolean hasResource(String key) throws PDFException, IOException
    {
        boolean retVal = false;
        PDFName resourceName;
        PDFObject resIndRefence;
        PDFDict resourcesDict = null;
        
        key = key.substring(1, key.length());
        
        resourceName = new PDFName(key);
        key = "";
        
        resIndRefence = (PDFObject)rResources.get(new PDFName(key));

        if (resIndRefence != null)
        {
            while(!(resIndRefence instanceof PDFDict))
            {                                    
                resIndRefence = originDoc.reader.resolve(resIndRefence);
            }
            
            if ((resIndRefence != null) && (resIndRefence instanceof PDFDict))
            {
                resourcesDict = (PDFDict)resIndRefence;
                retVal = resourcesDict.entries.containsKey(resourceName);
            }
        }
        
        return retVal;
    }
    
    /**
     *The color used to fill in paths.
     *
     *@param color The color in which objects are filled in.
     */
    synchronized void setFillColor(Color color)
    {

        if (brush == null) 
        {
            brush = new PDFBrush();
        }
        
        brush.fillColor = color;
        
    }
    
    /**
     * Iterate over each character and split to multiple lines whenever
     * it reaches the end of the text frame, and return the part of the
     * text that does not fit in the frame (an empty string when all of it fits)
     * 
     * @param text
     * @param rect
     * @param margin width already used on the first line
     * @param font
     * @param measurementUnit
     * @param format
     */
    protected synchronized String wrapText(String text,PDFRect rect, double margin, PDFFont font, MeasurementUnit measurementUnit,PDFTextParagraphFormat format) throws PDFException
    {
    	String wrappedText = "";
    	String outText = null;
    	int breakedIndex = -1;
    	double outWidth = CoreUtils.convertToPoints(measurementUnit, margin);
    	 double nextWidth = 0f;
        double usedHeight = 0f;
        boolean isBreakedOut = false;
        int length = text.length();
         double horizontalScaling;
         
         if(format == null)
        	 format = new PDFTextParagraphFormat();
         
         horizontalScaling = format.getHorizontalScaling()/100.0 ;
         
         for(int i = 0; i < length; i++){
        	 
        	 nextWidth = font.getWidth(text.charAt(i),MeasurementUnit.POINTS);
        	 nextWidth += format.getCharSpacing();
        	 if(text.charAt(i) == ' ') 

        		 if(format.getWordSpacing() != 0 )
        		 {
        			 nextWidth += format.getWordSpacing();
        		 }

        	 if(horizontalScaling >= 0 && !(horizontalScaling == 1f))
        	 	 {
    		 nextWidth *= (horizontalScaling);
        	  	 }
        	  	 
           isBreakedOut = false;
        	  			     
           if(nextWidth > CoreUtils.convertToPoints(measurementUnit, rect.width))
           {
        	   throw new PDFException(ExceptionMessages.getString(OCRSettings.decryptString("")));
           }
           
           if(text.charAt(i) == ' ' || text.charAt(i) == '\t' || text.charAt(i) == '\n')
           {
               breakedIndex = wrappedText.length();
           }
           
        	  if(text.charAt(i) == '\n' || nextWidth + outWidth > CoreUtils.convertToPoints(measurementUnit, rect.width))
        	  {
        		  //Start a new line only if it still fits in the frame height
        		  if(usedHeight + font.getHeight() <= CoreUtils.convertToPoints(measurementUnit, rect.height))
        		  {
        			  usedHeight += font.getHeight();
        			  if(breakedIndex != -1)
        			  {
        				  outText = wrappedText.substring(0,breakedIndex);
        				  i = i - (wrappedText.length() - outText.length());
        			  	}
        			  else
        			  {
        				 i--; 
        			  } 
        			  outWidth = 0;
        			  breakedIndex = -1;
        			  wrappedText = "";
        			  isBreakedOut = false;
        		  }else{
        			  
        			  if(breakedIndex != -1)
        			  {
        				  i = i - wrappedText.length();
        				  return text.substring(i);
        			  }
        			  
        			  return text.substring(i);
        			  
        		  	}
        		  
        	  }else{
        		  wrappedText += text.charAt(i);
            outWidth += nextWidth;
        	  }
		}//for loop
         if(!isBreakedOut && usedHeight + font.getHeight() <= CoreUtils.convertToPoints(measurementUnit, rect.height))
         {
         	
         	return "";
         }
         else
         {

         	return wrappedText;
         	
         }

    }
    
    void drawImageAtPoint(String imagePath, PDFPoint point) throws IOException, PDFException, InsufficientPermissionsException
    {
        if (imagePath == null || imagePath.equals(""))
            throw new PDFException(ExceptionMessages.getString(FileInfo.unscramble("")));

        ImageStream image = ImageStream.create(imagePath);        
        PDFRect rect = new PDFRect(point.x, point.y, CoreUtils.convertFromPoints(measurementUnit, image.width()), 
        						CoreUtils.convertFromPoints(measurementUnit, image.height()));
        
        rect = updatePageSettings(rect);
        if (rect == null)
            return;
        
        drawImage(image, rect, null, measurementUnit);
    }
    
    
    /*
     * Updates crop box size of a page according to page cropping boundaries.
     */
    void updateCropBox() throws PDFException, InsufficientPermissionsException, IOException
    {
        if (destineDoc != null) {
            try {
                destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
            }
            catch (DocumentStudioException sse) {
                throw new InsufficientPermissionsException(ExceptionMessages.getString(OCRSettings.decryptString("")) +
                        ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), sse);
            }
        }        
        
        this.cropBoxWidth = pageWidth - (pageCropLeft + pageCropRight);
        this.cropBoxHeight = pageHeight - (pageCropTop + pageCropBottom);
    }
    
    private ByteBuffer concatBuffers(ByteBuffer b1, ByteBuffer b2, boolean b1First)
    {
        ByteBuffer buf = null;
        
        b2.position(0);
        b1.position(0);
        buf = ByteBuffer.allocate(b2.capacity() + b1.capacity());
        if (b1First)
            buf.put(b1).put(b2);        
        else
            buf.put(b2).put(b1);
        
        return buf;
    }

    synchronized void drawBezier(double x, double y, double controlX, double controlY, double endX, double endY, boolean fill
                                        ,boolean border)
        throws IOException, PDFException, InsufficientPermissionsException
    {
    	if (destineDoc != null) {
            try {
                destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
            }
            catch (DocumentStudioException sse) {
                throw new InsufficientPermissionsException(ExceptionMessages.getString(FileInfo.unscramble("")) +
                        ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), sse);
            }
        }

        PDFPoint point1 = updatePageSettings(new PDFPoint(x, y));
        PDFPoint endPoint = updatePageSettings(new PDFPoint(endX, endY));
        PDFPoint controlPoint = updatePageSettings(new PDFPoint(controlX, controlY));
        

        x = CoreUtils.convertToPoints(measurementUnit, (float) point1.x) + negOffsetX;
        y = CoreUtils.convertToPoints(measurementUnit, (float) point1.y);
        endX = CoreUtils.convertToPoints(measurementUnit, (float) endPoint.x) + negOffsetX;
        endY = CoreUtils.convertToPoints(measurementUnit, (float) endPoint.y);
        controlX = CoreUtils.convertToPoints(measurementUnit, (float) controlPoint.x) + negOffsetX;
        controlY = CoreUtils.convertToPoints(measurementUnit, (float) controlPoint.y);
        y = pageHeight - y + negOffsetY;
        endY = pageHeight - endY + negOffsetY;
        controlY = pageHeight - controlY + negOffsetY;
                

        StringBuffer temp = new StringBuffer();

        appendOperator(temp);
        temp.append(setPenBrush(fill, border));
        temp.append(' ' + NumberFormatter.format(x) + ' ' + NumberFormatter.format(y));        
        temp.append(OCRSettings.decryptString(""));
        temp.append(' ' + NumberFormatter.format(controlX) + ' ' + NumberFormatter.format(controlY));        
        temp.append(' ' + NumberFormatter.format(endX) + ' ' + NumberFormatter.format(endY));
        temp.append(FileInfo.unscramble(""));
        
        if (fill && !border)            
            temp.append(OCRSettings.decryptString(""));
	    else if (!fill && border)        	    
	        temp.append(FileInfo.unscramble(""));
	    else if (fill && border)            
            temp.append(OCRSettings.decryptString(""));

        
        appendTerminator(temp);
        
        if(contentStream == null)
        	contentStream = new PDFByteOutputStream();
        
        contentStream.write(temp.toString().getBytes());
        currentX = endX;
    	currentY = endY;
    }
    
}
