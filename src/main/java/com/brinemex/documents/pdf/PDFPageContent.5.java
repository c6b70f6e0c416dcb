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
import java.awt.Rectangle;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;

// Page content handling: placing images, writing and queueing text, crop settings and named actions.
class PDFPageContent extends PDFPageBase implements Usable, Cloneable {

    protected ArrayList contentList;   
    protected PDFByteOutputStream contentStream;
    protected PDFFont font;
    protected PDFBrush brush;
    protected PDFTextParagraphFormat tf;
    protected PDFPen pen;
    protected ArrayList textParamList;
    protected double pageWidth;
    protected double pageHeight;
    protected double pageCropLeft;
    protected double pageCropTop;
    protected double pageCropRight;
    protected double pageLeftMargin;
    protected double pageTopMargin;
    protected double pageRightMargin;
    protected double pageHeaderHeight;
    protected MeasurementUnit measurementUnit;    
    protected ArrayList annotList;
    protected ArrayList importedAnnotList;
    protected ArrayList rAnnotList;
    protected List openActionList;
    protected List closeActionList;
    static HashMap fontMap;    
    static Hashtable sharedTable;
    private static Object lock;
    //constants for alignment
    static final int ALIGN_LEFT2 = 0X1;
    static final int ALIGN_MIDDLE = 0X20;
    static final int ALIGN_BOTTOM = 0X40;

    // offsets added when converting positions to PDF coordinates
    protected double negOffsetX;
    protected double negOffsetY;    
    protected PDFDict actionDict;    
    protected int underlayStreamCount;
    private boolean clipEnabled;
    private boolean autoEnabled = true;

    private boolean wrapEnabled;

    int flags;

    private String makeUniqueName(String fontname) {
        String retname;
        
      synchronized(lock) {
        if (sharedTable == null) {
            sharedTable = new Hashtable();
        }
        retname = (String)sharedTable.get(fontname);
        if(retname == null) // does not contain
        {
            Random rnd = new Random();
            int rnd1 = rnd.nextInt(500);
            int rnd2 = rnd.nextInt(999);
            retname = fontname + com.brinemex.documents.FileInfo.unscramble("") + String.valueOf(rnd1) +
                      com.brinemex.documents.OCRSettings.decryptString("") + String.valueOf(rnd2);
            sharedTable.put(fontname,retname);
        }
      } // synchronized
        return retname;
    }    

    synchronized void placeImage(PDFImage image,  
        int alignment,
        boolean underlay,
        boolean bShrink,
        boolean bOriginalSize) throws IOException, PDFException, InsufficientPermissionsException {
        
        if( image == null ) return;        
        if(underlay) underlayStreamCount++;
        double drawingWidth = pageWidth - pageLeftMargin - 
                               pageRightMargin-pageCropLeft-pageCropRight;
        double drawingRNHeight = pageHeaderHeight;
        // use the image's scaled size, if set, converted to points
        double drawingWidth2 = 
            (image.scaledWidth<=0) ? image.width : CoreUtils.convertToPoints(measurementUnit, image.scaledWidth);
        double drawingHeight2 = 
            (image.scaledHeight<=0) ? image.height : CoreUtils.convertToPoints(measurementUnit, image.scaledHeight);
        double holdwidth = image.width;
        double holdHeight = image.height;
        double holdscaledWidth = image.scaledWidth;
        double holdscaledHeight = image.scaledHeight;                

        image.scaledWidth = (float) Math.min(drawingWidth2, drawingWidth);
        drawingWidth2 = image.getWidth();
        image.scaledHeight = (float)Math.min(drawingHeight2, drawingRNHeight);     
        drawingHeight2 = image.getHeight();

        double drawX = 0.0f;
        double drawY = 0.0f;
        int alignH = alignment & 0x0F;
        int alignV = alignment & 0xF0;
        switch(alignH)
        {
         case ALIGN_LEFT2:
             drawX = pageLeftMargin+pageCropLeft;
            break;
         case 2:
            drawX = ((drawingWidth - drawingWidth2)/2 )+pageCropLeft+pageLeftMargin;
            break;
         case 4:
            drawX = pageWidth-pageRightMargin-pageCropRight-drawingWidth2;
            break;
         default:
            throw new PDFException(ExceptionMessages.getString(com.brinemex.documents.FileInfo.unscramble("")));
        }
        
        switch(alignV)
        {
         case 16:
            drawY = pageTopMargin + pageCropTop;
            break;
         case ALIGN_MIDDLE:
            drawY = pageTopMargin + pageCropTop+ (pageHeaderHeight - drawingHeight2)/2;
            break;
         case ALIGN_BOTTOM:
             drawY = pageTopMargin + pageHeaderHeight + pageCropTop  - drawingHeight2;
            break;
         default:
            throw new PDFException(ExceptionMessages.getString(com.brinemex.documents.OCRSettings.decryptString("")));
        }

        PDFByteOutputStream oldStream = contentStream;
        contentStream = null;
        PDFRect clipRect = null;

        if( bShrink ) {
            // shrink the image to fit the header area
            if(bOriginalSize) {
                drawingWidth2 = image.scaledWidth;
                drawingHeight2 = image.scaledHeight;
            } else {
                // fit to page
                double hidelta, widelta;
                hidelta = drawingWidth / image.width;
                widelta = drawingRNHeight/ image.height;
                // use the smaller factor for both sides
                if( hidelta < widelta ) {
                    widelta = hidelta;
                } else {
                    hidelta = widelta;
                }
                drawingWidth2  = image.width * hidelta;
                drawingHeight2 = image.height * widelta;
                switch(alignH)
                {
                 case ALIGN_LEFT2:
                     drawX = pageLeftMargin+pageCropLeft;
                    break;
                 case 2:
                    drawX = ((drawingWidth - drawingWidth2)/2 )+pageCropLeft+pageLeftMargin;
                    break;
                 case 4:
                    drawX = pageWidth-pageRightMargin-pageCropRight-drawingWidth2;
                    break;
                 default:
                    throw new PDFException(ExceptionMessages.getString(com.brinemex.documents.FileInfo.unscramble("")));
                }
                       
                switch(alignV)
                {
                 case 16:
                     drawY = pageTopMargin + pageCropTop;         
                    break;
                 case ALIGN_MIDDLE:
                    drawY = pageTopMargin + pageCropTop + (pageHeaderHeight - drawingHeight2)/2;
                    break;
                 case ALIGN_BOTTOM:
                     drawY = pageTopMargin + pageHeaderHeight+pageCropTop - drawingHeight2;
                    break;
                 default:
                    throw new PDFException(ExceptionMessages.getString(com.brinemex.documents.OCRSettings.decryptString("")));
                }
            }
        } else {
            // draw at original size, clipped to the scaled size
            drawingWidth2 = image.width;
            drawingHeight2 = image.height;
            clipRect = new PDFRect(drawX, drawY, image.scaledWidth, image.scaledHeight);
        }
        drawImage(image, new PDFRect(drawX, drawY,drawingWidth2, drawingHeight2), clipRect, MeasurementUnit.POINTS);
        
        if(contentList==null) contentList = new ArrayList();

        ByteBuffer contdata = ByteBuffer.wrap(contentStream.getBuffer());
        contdata.limit(contentStream.size());
        contdata = contdata.slice();        
        contentList.add(underlay ? 0 : contentList.size(), new PDFStream(new PDFDict(new HashMap()),contdata));
        contentStream = oldStream;

        image.width = (float)holdwidth;
        image.height = (float)holdHeight;
        image.scaledHeight = (float)holdscaledHeight;
        image.scaledWidth = (float)holdscaledWidth;
    }

    void writeTextLine(String s, double xpos, double ypos, boolean wrapText)
     throws IOException, PDFException, InsufficientPermissionsException
    {
        // region spanning the page width from ypos down to the bottom of the page
        PDFRect myrect = new PDFRect(0,
                                     ypos,
                                     CoreUtils.convertFromPoints(measurementUnit, pageWidth),
                                     CoreUtils.convertFromPoints(measurementUnit, (double)(pageHeight - CoreUtils.convertToPoints(measurementUnit,ypos))));
        myrect = updatePageSettings(myrect);

        if(myrect == null) return; //no space it gets clipped

        PDFTextParagraphFormat pt = (PDFTextParagraphFormat) this.getTextFormat().clone();
        pt.setWrap(wrapText);
        pt.setFirstLinePosition(xpos);
        PDFFont fontToUse = font;
        if( font == null) {
            //set the default
            this.font = PDFFont.create("Arial", 10, 0); 
            fontToUse =    this.font;
        }
        // add the text
        writeText(s,  myrect,  fontToUse, pt, measurementUnit, true);
    }

    void writeTextAtPoint(String s, PDFPoint point, double angle)
     throws IOException, PDFException, InsufficientPermissionsException
    {
        PDFFont fontToUse = font;
        if( font == null) {
            //set the default
            font =  PDFFont.create("Arial", 10, 0); 
            fontToUse =    font;
        }
        double currentWidth = fontToUse.getWidth(s, MeasurementUnit.POINTS);
        double currentHeight = fontToUse.getHeight();
        PDFRect myrect = new PDFRect(point.x,
                                     point.y,
                                     CoreUtils.convertFromPoints(measurementUnit, currentWidth),
                                     CoreUtils.convertFromPoints(measurementUnit, currentHeight));
        myrect = updatePageSettings(myrect);
        if(myrect == null) return; //no space it gets clipped
        PDFTextParagraphFormat pt = (PDFTextParagraphFormat) this.getTextFormat().clone();
        pt.setAngle(angle);
        // add the text
        writeText(s,  myrect, fontToUse, pt, measurementUnit,true);
    }
    

    // queues the text parameters in textParamList instead of writing them now
    synchronized void queueText(String s,  PDFFont fontToUse,   PDFRect rect,
                           int leftTop,int alignText, int alignment, boolean underlay)
       throws IOException,
                          PDFException, InsufficientPermissionsException {
        if(destineDoc!=null) {
            try {
                destineDoc.performOperation(Operation.MODIFY_CONTENTS);
            } catch (DocumentStudioException e) {
                throw new InsufficientPermissionsException(ExceptionMessages.getString(com.brinemex.documents.FileInfo.unscramble("")) + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
            }
        }
        if(s==null || s.equals("")) 
            return;
        if( rect == null ) {
            throw new PDFException(ExceptionMessages.getString(com.brinemex.documents.OCRSettings.decryptString("")));
        }
        // add the text
        if( fontToUse == null) {
            fontToUse =  PDFFont.create("Arial", 10, 0); 
        }
        if(underlay) {
            underlayStreamCount++;
        }
        double w1 = rect.width;
        double h1 = rect.height;
        if( w1 > pageWidth) {
            w1 = pageWidth;
        }
        if( h1 > pageHeaderHeight) {
            h1 = pageHeaderHeight;
        }
        int hPos = (alignment & 0x00F);
        int vPos = (alignment & 0x0F0);
        rect = alignedRect2(hPos,vPos,w1,h1);


       double textProp=0;
       boolean textLeading=true;
       PDFPen user = null; 
       if(pen!=null) {
         user = (PDFPen)pen.clone();
       }
       PDFBrush user2 = null;
       if(brush!=null) {
           user2 = (PDFBrush)brush.clone();
       }        
                                  
        Object[] params = {
            s,
            fontToUse.clone(),
            rect.clone(),
            Integer.valueOf(leftTop),
            Integer.valueOf(alignText),
            Integer.valueOf(alignment),
            Double.valueOf(textProp),
            Boolean.valueOf(textLeading),
            Boolean.valueOf(underlay),
            user,
            user2,
            new String(com.brinemex.documents.FileInfo.unscramble(""))           
        };

        if (textParamList == null) textParamList = new ArrayList();
        textParamList.add(params);              
    }

    void writeTextBox(String s, PDFFont fontToUse,  double xpos, double ypos, double width,  double height,boolean wrapText)
                     throws IOException, PDFException, InsufficientPermissionsException
    {
        PDFRect myrect = new PDFRect(0,
                                     ypos,
                                     CoreUtils.convertFromPoints(measurementUnit, width),
                                     CoreUtils.convertFromPoints(measurementUnit, CoreUtils.convertToPoints(measurementUnit, height)));
        myrect = updatePageSettings(myrect);

        if(myrect == null) return; //no space it gets clipped

        PDFTextParagraphFormat pt = (PDFTextParagraphFormat) this.getTextFormat().clone();
        pt.setWrap(wrapText);
        pt.setFirstLinePosition(xpos);

        // add the text
        writeText(s,  myrect,  fontToUse, pt, measurementUnit,true);
    }    

    synchronized void writeClippedText(String str, PDFRect pdfRectangle, double currentHeight, PDFFont currentFont, boolean wrapText) 
        throws IOException, PDFException, InsufficientPermissionsException
    {
        PDFRect clipRect = updatePageSettings(pdfRectangle);
        if(clipRect == null) return; //no space it gets clipped
        double clipX = CoreUtils.convertToPoints(measurementUnit, clipRect.x) + negOffsetX;
        double clipY = CoreUtils.convertToPoints(measurementUnit, clipRect.y);
        double clipWidth = CoreUtils.convertToPoints(measurementUnit, clipRect.width);
        double clipHeight = CoreUtils.convertToPoints(measurementUnit, clipRect.height);
        double clipStartY = pageHeight - clipY - clipHeight + negOffsetY;
        double height = CoreUtils.convertToPoints(measurementUnit, currentHeight) + negOffsetY;
        
        PDFByteOutputStream oldStream = contentStream;        
        
        contentStream = new PDFByteOutputStream();
        StringBuffer sbuf = new StringBuffer();
        
        // add the path clipping the element's bbox
        appendOperator(sbuf);
        sbuf.append(NumberFormatter.format(clipX) + ' ' +NumberFormatter.format(clipStartY) + ' ' +
                    NumberFormatter.format(clipWidth) + ' ' +NumberFormatter.format(clipHeight) + com.brinemex.documents.OCRSettings.decryptString(""));        
        contentStream.write(sbuf.toString().getBytes());
        sbuf.delete(0,(sbuf.length()));

        // write the text
        if(wrapText)
        {
            fitFontToRect(str, currentFont,  pdfRectangle);
            writeTextAt(str, currentFont, pdfRectangle.x, height - currentFont.getSize());
        }
        else
        {
            // write the text into the clipped area with a new wrapping format
            double textX = clipX;
            double textY = height - currentFont.getSize();
            double textWidth = clipWidth;
            double textHeight = clipHeight - (textY - clipY);
            PDFRect rect = new PDFRect(textX, textY, textWidth, textHeight);
            PDFTextParagraphFormat format = new PDFTextParagraphFormat();
            format.setWrap(true);
            writeText(str, rect, currentFont, format, MeasurementUnit.POINTS, true);            
        }

        appendTerminator(sbuf);
        contentStream.write(sbuf.toString().getBytes());
        
        // now modify content
        if(contentList==null) contentList = new ArrayList();
        ByteBuffer contdata = ByteBuffer.wrap(contentStream.getBuffer());
        contdata.limit(contentStream.size());
        contdata = contdata.slice();        
        contentList.add(contentList.size(), new PDFStream(new PDFDict(new HashMap()),contdata));
        contentStream = oldStream;

    }     
   
    
    void writeTextAtXY(String s, double pdfX, double pdfY, double angle) throws IOException, PDFException, InsufficientPermissionsException {
        PDFFont fontToUse = font;
        if( font == null) {
            //set the default
            font =  PDFFont.create("Arial", 10, 0); 
            fontToUse =    font;
        }
        double w1 = fontToUse.getWidth(s, MeasurementUnit.POINTS);
        double h1 = fontToUse.getHeight();
        PDFRect myrect = new PDFRect(pdfX,
                                     pdfY,
                                     CoreUtils.convertFromPoints(measurementUnit, w1),
                                     CoreUtils.convertFromPoints(measurementUnit, h1));
        myrect = updatePageSettings(myrect);
        if(myrect == null) return; //no space it gets clipped
        PDFTextParagraphFormat pt = (PDFTextParagraphFormat) this.getTextFormat().clone();
        pt.setAngle(angle);
        // add the text
        writeText(s,  myrect, fontToUse, pt, measurementUnit,true);
    }
    
    synchronized void setTextFormat(PDFTextParagraphFormat format) {
        tf = format;
    }
 
     ArrayList getAnnotReferences(PDFStdDocument doc) throws PDFException, IOException {
         // add the generic annotations
         ArrayList list = new ArrayList();
         int size;
         PDFIndirectReference gen;        
         if (annotList != null) {
             size = annotList.size();
            for(int i=0; i < size; i++) {
                PDFAnnot annot = ( PDFAnnot) annotList.get(i);
                gen = new PDFIndirectReference(annot.annotDict.objNumber, 0);
                list.add(gen);
            }
         }
         // add the rich text
         if (rAnnotList != null) list.addAll(rAnnotList);
         // add the cloned imported dicts
         if (importedAnnotList != null) {
            size = importedAnnotList.size();
            for(int i=0; i < size; i++) {
                PDFDict annot = ( PDFDict) importedAnnotList.get(i);
                gen = new PDFIndirectReference(annot.objNumber, 0);
                list.add(gen);
            }
        }
        return list;
    }
     
    /**
     * Draws the given rectangle.
     * @param rect rectangle dimensions.
     * @throws IOException
     * @throws PDFException
     * @throws InsufficientPermissionsException 
     */
    void drawRectangle(Rectangle rect) throws IOException, PDFException, InsufficientPermissionsException {
        
        drawBox(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight(), false, true);
    }    

    void setPageCropTop(double pageCropTop) throws PDFException, InsufficientPermissionsException,IOException
    {
        this.pageCropTop = pageCropTop;
                
        List rectVals =getCropBox();
        
        dict.getMap().put(new PDFName("CropBox"), new PDFArray(rectVals));
        updateCropBox(); 
    }
    
    synchronized void addNamedAction(int openclose, PDFNamedActionType act) throws PDFException,
       InsufficientPermissionsException, IOException {
        if(destineDoc!=null) {
            try {
                destineDoc.performOperation(Operation.MODIFY_CONTENTS);
            } catch (DocumentStudioException e) {
                throw new InsufficientPermissionsException(ExceptionMessages.getString(com.brinemex.documents.FileInfo.unscramble("")) + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
            }
        }
        if(actionDict==null)
        {
            //create the dict
            actionDict = new PDFDict(new HashMap());
        }

        PDFName str = null;
        PDFDict actDict = null;
        Map map = new HashMap();
        PDFName str2 = new PDFName("Type");
        PDFName str3 = new PDFName("Action");
        map.put(str2, str3);
        str2 = new PDFName("");
        str3 = new PDFName("Named");
        map.put(str2, str3);        
        
         switch (act) {
         case NAMED_FIRSTPAGE:
             str = new PDFName("");
             str2 = new PDFName("FirstPage");
             map.put(str, str2);               
             break;
         case NAMED_LASTPAGE:
             str = new PDFName("");
             str2 = new PDFName("LastPage");
             map.put(str, str2);
             break;
         case NAMED_NEXTPAGE:
             str = new PDFName("");
             str2 = new PDFName("NextPage");
             map.put(str, str2);
             break;
         case NAMED_PREVPAGE:
             str = new PDFName("");
             str2 = new PDFName("PrevPage");
             map.put(str, str2);
             break;
         case NAMED_OPEN:
             str = new PDFName("");
             str2 = new PDFName("Open");
             map.put(str, str2);
             break;
         case NAMED_PRINT:
             str = new PDFName("");
             str2 = new PDFName("Print");
             map.put(str, str2);
             break;                           
         case NAMED_FIND:
             str = new PDFName("");
             str2 = new PDFName("Find");
             map.put(str, str2);
             break;          
         case NAMED_SEARCH:
             str = new PDFName("");
             str2 = new PDFName("AcroSrch:Query");
             map.put(str, str2);
             break;         
         default:
             throw new PDFException(ExceptionMessages.getString(com.brinemex.documents.OCRSettings.decryptString("")));
         }             
         actDict = new PDFDict(map);
         switch(openclose){         
                case 6:
                    if (openActionList==null) openActionList = new ArrayList();
                    openActionList.add(actDict);
                    break;
         
                case 7:
                    if (closeActionList==null) closeActionList = new ArrayList();
                    closeActionList.add(actDict);
                    break;
          default:
                    break;
         }
    }
    
    
    synchronized void queueTextLine(String s,  PDFFont fontToUse,   int alignText, boolean underlay)
           throws IOException,
                          PDFException, InsufficientPermissionsException{
        if(destineDoc!=null) {
            try {
                destineDoc.performOperation(Operation.MODIFY_CONTENTS);
            } catch (DocumentStudioException e) {
                throw new InsufficientPermissionsException(ExceptionMessages.getString(com.brinemex.documents.FileInfo.unscramble("")) + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
            }
        }
        if(s==null || s.equals("")) 
            return;        
        // add the text
        if( fontToUse == null) {
            fontToUse =  PDFFont.create("Arial", 10, 0); 
        }
        if(underlay) {
            underlayStreamCount++;
        }
        
        PDFRect rect = null;
       double textProp=0;
       boolean textLeading=true;
       PDFPen user = null; 
       if(pen!=null) {
         user = (PDFPen)pen.clone();
       }
       PDFBrush user2 = null;
       if(brush!=null) {
           user2 = (PDFBrush)brush.clone();
       }
       int leftTop = 0;
       int alignment = 1;                        
        Object[] params = {
            s,
            fontToUse.clone(),
            rect,
            Integer.valueOf(alignment),
            Integer.valueOf(leftTop),
            Integer.valueOf(alignText),
            Double.valueOf(textProp),
            Boolean.valueOf(textLeading),
            Boolean.valueOf(underlay),
            user,
            user2,
            new String(com.brinemex.documents.OCRSettings.decryptString(""))           
        };

        if (textParamList == null) textParamList = new ArrayList();
        textParamList.add(params);              
    }
    }
