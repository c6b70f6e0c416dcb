package com.brinemex.documents.pdf;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.dom.SearchElement;
import com.brinemex.documents.enums.Operation;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Vector;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;

 class PDFProDocument extends PDFStdDocument implements Serializable {
          
     int dpi;	
    private String overrideValue;	

    private double scaleFactor;	
    
     boolean overrideFieldAppearanceStreams = false;
    
    private Random random;
    
    private DataOutputStream outputStream;    
    final static int MODE_EDIT = 2;
    EventHandler formSettings = null;

    int currentPage;
    
    private void writePageImage(String imageFileType, PageRangeSettings pageSettings, String template,
			int widhtVal, int heightVal, float compressionQuality, String outputFolderName,
			String outputFileName, int currPageNo, int pageCount)
    					    throws PDFException, IOException, InsufficientPermissionsException{
		
		File outputFile = null;		
		String doubleQ = null;
		String fileName = null;		
		String outputFolderPath = null;		
		String path = null;		

		int width = widhtVal;
		int height = heightVal;
		float quality = compressionQuality;
		
		fileName = "";
		if ( template != null && PathPlaceholderResolver.hasPlaceholders(template) ){
			doubleQ = PathPlaceholderResolver.resolve(template, (PDF) this, 
					currPageNo, bookmarkSettings);
			if ( doubleQ != null )	{
				
				if ( doubleQ.trim().equals("") )	{
				    if ( pageCount >= 1 ) {
				        fileName = outputFileName + currPageNo;
                    }
				} else {
					fileName = doubleQ;
				}
			} else {
			    if ( pageCount >= 1 ) {
                    fileName = outputFileName + currPageNo;
                }
			}
		} else {
			fileName = outputFileName + PDFPatternGraphicsState.decodeString("") + currPageNo;
		}		    

		if ( PathPlaceholderResolver.hasPlaceholders(outputFolderName) )	{
			path = PathPlaceholderResolver.resolve(outputFolderName, (PDF) this, 
					currPageNo, bookmarkSettings);
			if ( path != null && !path.trim().equals("") )	{
				outputFolderPath = path;
			} else {
				outputFolderPath = outputFolderName;
			}
		} else {
			outputFolderPath = outputFolderName;
		}
		
		if (this.formSettings != null)	{

			StringBuffer fileNameSB = new StringBuffer(fileName);
			StringBuffer outputFolderPathSB = new StringBuffer(outputFolderPath);

			int[] imageWidth = new int[1];
			imageWidth[0] = widhtVal;	
			int[] imageHeight = new int[1];
			imageHeight[0] = heightVal;
			float[] imageQuality = new float[1];
			imageQuality[0] = compressionQuality;			

			if (this.formSettings instanceof ExtendedImageSaveHandler) {
				((ExtendedImageSaveHandler) this.formSettings)
						.onSaveAsImage((PDF) this, currPageNo, fileNameSB, outputFolderPathSB);			
				((ExtendedImageSaveHandler) this.formSettings)
						.onSaveAsImage((PDF) this, currPageNo,
								imageWidth,
								imageHeight,
								imageQuality,
								fileNameSB, outputFolderPathSB);
			} else if (this.formSettings instanceof EventHandler) {
				this.formSettings.onSaveAsImage((PDF) this,
						currPageNo, fileNameSB, outputFolderPathSB);
			}

			if (fileNameSB != null && !fileNameSB.toString().trim().equals("")) {
				fileName = fileNameSB.toString();
			}
			
			if (outputFolderPathSB != null)	{
				outputFolderPath = outputFolderPathSB.toString();
			}
			
			if (imageWidth != null)	{
				width = imageWidth[0];
			}
			
			if (imageHeight != null)	{
				height = imageHeight[0];
			}		
			
			if (width > 0 && height > 0)	{
				// fine
			} else {
				throw new PDFException(ExceptionMessages.getString(
						SearchElement.decodeString("")));
			}
			
			if (imageQuality != null)	{
				quality = imageQuality[0];
				if ( quality > 0.0 && quality <= 1.0)	{
					// fine
				} else {
					throw new PDFException(ExceptionMessages.getString(
							PDFPatternGraphicsState.decodeString("")));
				}
			}
		}		
		
		if ( !outputFolderPath.trim().equals(""))	{
			outputFile = new File(outputFolderPath);
			if ( outputFile.isDirectory() )	{
				// ok
			} else {
				throw new PDFException(ExceptionMessages.getString(
						PDFPatternGraphicsState.decodeString("")));
			}
			if ( imageFileType.equalsIgnoreCase(
					SearchElement.decodeString(""))
					|| imageFileType.equalsIgnoreCase(
							PDFPatternGraphicsState.decodeString(""))) {
				outputFile = new File(outputFile, fileName + SearchElement.decodeString("") 
						+ PDFPatternGraphicsState.decodeString(""));
			} else { 
				outputFile = new File(outputFile, fileName + SearchElement.decodeString("") + imageFileType);
			}
		} else {

			if ( imageFileType.equalsIgnoreCase(
					SearchElement.decodeString(""))
					|| imageFileType.equalsIgnoreCase(
							PDFPatternGraphicsState.decodeString(""))) {
				outputFile = new File(fileName + SearchElement.decodeString("") 
						+ PDFPatternGraphicsState.decodeString(""));
			} else { 
				outputFile = new File(fileName + SearchElement.decodeString("") + imageFileType);
			}
		}
		
		BufferedImage img = null;
		if ( !imageFileType.equalsIgnoreCase("") &&
				!imageFileType.equalsIgnoreCase("") ){
			
			ImageOutputStream ios = ImageIO.createImageOutputStream(outputFile);
			ImageWriter imageWriter = null;
			ImageWriteParam param = null;
			int imageColorType = 5;
			Iterator iter = null;
			iter = ImageIO.getImageWritersByFormatName(imageFileType);
			
			if ( iter.hasNext() )	{
				imageWriter = (ImageWriter)iter.next(); //get the first
				param = imageWriter.getDefaultWriteParam();
				
				if ( param.canWriteCompressed())	{
					param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
					if ( this.overrideValue == null || this.overrideValue.equals(""))	{
						String compressionTypes[] = param.getCompressionTypes();
						String defaultCompressionType = compressionTypes[0];
						param.setCompressionType(defaultCompressionType); 
			        	imageColorType = getTypeCode(defaultCompressionType);
					} else {
						param.setCompressionType(overrideValue); 
			        	imageColorType = getTypeCode(overrideValue);
					}					
			        param.setCompressionQuality(quality);					
				} else {
		        	if ( imageFileType.equalsIgnoreCase(
		        			PDFPatternGraphicsState.decodeString("")))	{
		        		
		        		imageColorType = 13;
		        	}
				}
				img = ((PDF) this).renderPageImage(currPageNo, width, height,
						imageColorType, this.dpi, this.scaleFactor);
				if (img != null)	{
					// fine
				} else {
					throw new PDFException(ExceptionMessages.getString(
							SearchElement.decodeString("")));
				}
				
	            imageWriter.setOutput(ios);			
				imageWriter.write(null, new IIOImage(img,
						null, null), param);
				imageWriter.dispose();
				ios.close();
			}
		} else {
			
			Iterator i = ImageIO.getImageWritersByFormatName(
					PDFPatternGraphicsState.decodeString(""));
			ImageWriter imageWriter2 = null;		
			ImageWriteParam imageWriteParam = null;
			
			try {
				imageWriter2 = (ImageWriter)i.next();
				ImageOutputStream ios = ImageIO.createImageOutputStream(outputFile);
				imageWriter2.setOutput(ios);
				
				int index = indexOfOption(overrideValue, imageFileType);

				imageWriteParam = getImageWriteParam(index, compressionQuality);
		        img = renderPageImage(currPageNo, width, height,
						getLineHeight(index), this.dpi, this.scaleFactor);
				
				IIOMetadata md = this.createImageMetadata(imageWriter2, img, imageWriteParam, this.dpi);
				IIOImage temp = new IIOImage(img, null, md);
				
				imageWriter2.write(null, temp, imageWriteParam);
				imageWriter2.dispose();
				ios.close();

			} catch (NoSuchElementException e) {
				throw new PDFException(ExceptionMessages.getString(
						SearchElement.decodeString("")));
			}
		}
	}
    
    void mergePageInto(int destIndex, int sourceIndex,
            double left, double bottom, PDFRect pdfRect)
            throws PDFException, IOException,
            InsufficientPermissionsException{

    	boolean includeContents = true;
    	boolean includeAnnotations = true;
    	boolean includeFields = true;
    	
        if (sourceIndex < 1 || 
        		sourceIndex > this.pageTree.getPageCount() || 
        		destIndex < 1 || 
        		destIndex > this.pageTree.getPageCount()) {
            return;
        }        

        PDFPage sourcePage = this.getPageAt(sourceIndex);
        PDFPage destPage = this.getPageAt(destIndex);
        destPage.applyMeasurementUnit(MeasurementUnit.POINTS);

        if (sourcePage.rContentList == null) {
            return;
        }
        if (destPage.rContentList == null) {
            destPage.rContentList = new ArrayList<>();
        }

        try {
            this.checkPermission(Operation.MODIFY_CONTENTS);
        } catch (DocumentStudioException e) {
            throw new InsufficientPermissionsException(
            		ExceptionMessages.getString(PDFPatternGraphicsState.decodeString(""))
                    + ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
        }
        
        left = Math.abs(left);
        bottom = Math.abs(bottom);

        double origSourcePageW = sourcePage.getWidthInPoints();
        double origSourcePageH = sourcePage.getHeightInPoints();
        double origDestPageW = destPage.getWidthInPoints();
        double origDestPageH = destPage.getHeightInPoints();

        destPage.resizeWidth(Math.max(left + origSourcePageW, origDestPageW), MeasurementUnit.POINTS);
        destPage.resizeHeight(Math.max(bottom + origSourcePageH, origDestPageH), MeasurementUnit.POINTS);

        ArrayList mergedPageContentList = new ArrayList<>();

        if (includeContents){        
	        String streamStr = null;

	        if (pdfRect != null){
	        	double x1 = pdfRect.x;
	        	double y1 = sourcePage.getHeightInPoints() - pdfRect.y - pdfRect.height;
	        	double width = pdfRect.width;
	        	double height = pdfRect.height;
	        	streamStr =  
	        			SearchElement.decodeString("") +
	        			String.valueOf(left) + PDFPatternGraphicsState.decodeString("") +
	        			String.valueOf(destPage.getHeightInPoints() - sourcePage.getHeightInPoints() - bottom) +
	        			SearchElement.decodeString("") +
	        			String.valueOf(x1) + PDFPatternGraphicsState.decodeString("") +
	        			String.valueOf(y1) + SearchElement.decodeString("") +
	        			String.valueOf(width) + PDFPatternGraphicsState.decodeString("") +
	        			String.valueOf(height) + SearchElement.decodeString("");
	        } else {
	        	streamStr = PDFPatternGraphicsState.decodeString("") + String.valueOf(left) + SearchElement.decodeString("") +
	                    String.valueOf(destPage.getHeightInPoints() - sourcePage.getHeightInPoints() - bottom)
	                    + PDFPatternGraphicsState.decodeString("");
	        }

	        ByteBuffer byteBuffer = ((ByteBuffer) ByteBuffer.wrap(streamStr.getBytes()).limit(streamStr.getBytes().length)).slice();
	                
	        PDFObject sourceObj;
	        for (int i = 0; i < sourcePage.rContentList.size(); i++) {
	            sourceObj = sourcePage.originDoc.reader.resolveObject((PDFObject)sourcePage.rContentList.get(i));
	            sourceObj = (PDFObject) sourceObj.clone();
	            
	            // update indirect refs from cloned PDFPage object to refs in destination page
	            updateIndirectRefs(sourcePage.originDoc, sourceObj);
	            
	            mergedPageContentList.add(sourceObj);
	        }        
	                
	        streamStr = SearchElement.decodeString("");
	        ByteBuffer endByteBuffer = ((ByteBuffer) ByteBuffer.wrap(streamStr.getBytes()).limit(streamStr.getBytes().length)).slice();
	
	        PDFStream start =  new PDFStream(
	                                new PDFDict(new HashMap<>()),
	                                byteBuffer);
	        mergedPageContentList.add(0, start);
	        
	        PDFStream end =  new PDFStream(
	                                new PDFDict(new HashMap<>()),
	                                endByteBuffer);
	        mergedPageContentList.add(end);
	
	        if (destPage.contentList == null) {
	        	destPage.contentList = new ArrayList<>();
	        }        
	        destPage.contentList.addAll(mergedPageContentList);
        }
        left -= destPage.pageLeftMargin;
        bottom -= destPage.pageTopMargin + destPage.pageHeaderHeight;

        if (includeAnnotations){
			ArrayList sourceAnnotationList = (ArrayList) sourcePage.getAnnotList();
	        for (int i = 0; i < sourceAnnotationList.size(); ++i) {
	            PDFAnnot annot = (PDFAnnot) sourceAnnotationList.get(i);
	            PDFAnnot clonedAnnot = (PDFAnnot)annot.clone();
	            PageAnnotations.shiftAnnot(clonedAnnot, left, bottom);            
	            destPage.appendAnnot(clonedAnnot);
	        }
        }
        
        if (includeFields){
	        ArrayList sourceFormFieldList = (ArrayList) sourcePage.getFieldList();
	        if (sourceFormFieldList == null){
	        } else {
		        for (int i = 0; i < sourceFormFieldList.size(); ++i) {
		        	PDFFormField formField = (PDFFormField)sourceFormFieldList.get(i);
		        	PDFFormField clonedField = (PDFFormField)formField.clone();

	                this.setOverrideFieldAppearanceStreams(true);
		        	clonedField.setName(clonedField.getName() + PDFPatternGraphicsState.decodeString("") + i);

		            PageAnnotations.shiftFormfield(clonedField, left, bottom);
		            clonedField.setParentAsNull();

		            if ((clonedField.getChildList() != null) && 
		            		(clonedField.getChildCount() > 0)) {
		            	ArrayList childList = (ArrayList) clonedField.getChildList();
			            if (childList != null)	{
				            for (int j = 0; j < childList.size(); ++j) {
				            	PDFFormField childField = (PDFFormField)childList.get(j);
					            PageAnnotations.shiftFormfield(childField, left, bottom);
					            this.resetFieldAppearances(childField);
					            childField.ownerPage = destPage;			            	
					        }
			            }	
		            } 
	            this.resetFieldAppearances(clonedField);
		            
		            destPage.addFormField(clonedField);
		        }
	        }
        }
        
        mergeResources2(sourcePage, destPage, mergedPageContentList);
        
    }
        
    void exportPagesAsImages(String imageFileType,
			PageRangeSettings pageSettings, String template, String widhtVal,
			String heightVal, float compressionQuality, String outputFolderName)
			 throws IOException, PDFException, NumberFormatException, 
			 						InsufficientPermissionsException {

		String outputFileName = null;
		int currentPageIndex = 0;

		Vector arrPages = null;
		imageFileType = this.validateImageFormat(imageFileType, pageSettings);

		arrPages = this.getPages(pageSettings);
		
		if ( widhtVal == null || heightVal == null || 
				widhtVal.equals("") || heightVal.equals("")){
			throw new PDFException(ExceptionMessages.getString(
					SearchElement.decodeString("")));
		}

		if (arrPages == null || arrPages.size() == 0) {
			return;
		}
		
		if (compressionQuality < 0 || compressionQuality > 1) {
			throw new PDFException(ExceptionMessages.getString(
					PDFPatternGraphicsState.decodeString("")));
		}
		
		for (int i = 0; i < arrPages.size(); i++) {
			
			currentPageIndex = ((Integer) arrPages.elementAt(i)).intValue();
			
			if ( PathPlaceholderResolver.hasPlaceholders(widhtVal) ){
				widhtVal = PathPlaceholderResolver.resolve(widhtVal, this, 
						currentPageIndex, this.bookmarkSettings);				
				if (widhtVal != null && !widhtVal.equalsIgnoreCase("") )	{
					// ok
					try {
						if (Double.parseDouble(widhtVal)<=0) {
							throw new PDFException(ExceptionMessages.getString(
									PDFPatternGraphicsState.decodeString("")));							
						}
					}catch (Exception b)	{
						throw new PDFException(ExceptionMessages.getString(
								SearchElement.decodeString("")));
					}					
				} else{
				throw new PDFException(ExceptionMessages.getString(
						SearchElement.decodeString("")));
				}				
			} else {
				try {
					if (Double.parseDouble(widhtVal.trim())<=0) {
						throw new PDFException(ExceptionMessages.getString(
								PDFPatternGraphicsState.decodeString("")));
					}
				}catch (Exception b)	{
					throw new PDFException(ExceptionMessages.getString(
							SearchElement.decodeString("")));
				}
			}
			
			
			if ( PathPlaceholderResolver.hasPlaceholders(heightVal) ){
				heightVal = PathPlaceholderResolver.resolve(heightVal, this, 
						currentPageIndex, this.bookmarkSettings);				
				if (heightVal != null && !heightVal.equalsIgnoreCase("") )	{	
					// OK
					try {
						if (Double.parseDouble(heightVal)<=0) {
							throw new PDFException(ExceptionMessages.getString(
									SearchElement.decodeString("")));
						}
					}catch (Exception b)	{
						throw new PDFException(ExceptionMessages.getString(
								PDFPatternGraphicsState.decodeString("")));
					}		
				} else{
					throw new PDFException(ExceptionMessages.getString(
							PDFPatternGraphicsState.decodeString("")));
				}				
			} else {
				try {
					if (Double.parseDouble(heightVal.trim())<=0) {
						throw new PDFException(ExceptionMessages.getString(
								SearchElement.decodeString("")));
					}
				} catch (Exception b)	{
					throw new PDFException(ExceptionMessages.getString(
							PDFPatternGraphicsState.decodeString("")));
				}
			}
			
			outputFileName = this.sanitizeFileName(template);

			if (outputFolderName == null)	{
				outputFolderName = "";
			}
			outputFolderName = outputFolderName.trim();

			this.writePageImage(
					imageFileType, 
					pageSettings, 
					template,
					(int)Double.parseDouble(widhtVal),
					(int)Double.parseDouble(heightVal), 
					compressionQuality,	
					outputFolderName, 
					outputFileName, 
					currentPageIndex, 
					arrPages.size());
		}
	}
    
}
