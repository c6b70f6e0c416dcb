package com.brinemex.documents.pdf;
import com.brinemex.core.DocumentStudioException;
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
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;

class PDFProDocument extends PDFStdDocument implements Serializable {

    private ByteArrayOutputStream outputBuffer;

    List formFields;

    /**
     * @serial
     */
    HashMap<PDFIndirectReference, PDFImageHolder> maskedImages;

    private double scaleFactor;

    private int fieldCount;

    int dpi;

    static final int DEFAULT_MODE = 2;

    boolean processed = false;

    int pageCounter;

	private IIOMetadata buildImageMetadata(ImageWriter writer, BufferedImage image,
			ImageWriteParam param, int resolutionDPI) throws PDFException {
		
		IIOMetadata metadata = null;
		
		try{
			Class metadataClass = Class.forName(PDFPatternGraphicsState.decodeString(""));
			
			metadata = createImageMetadata(image, writer, param);
			
			Method rootGetter = metadataClass.getMethod(SearchElement.
					decodeString(""), null);

			Object root = rootGetter.invoke(metadata, null);
			
			Class factoryClass = Class.forName(PDFPatternGraphicsState.decodeString(""));	
			
			Method instanceGetter = factoryClass.getMethod(SearchElement.
					decodeString(""), null);
			
			Object factory = instanceGetter.invoke(null, null);
			
			Method tagLookup = factoryClass.getMethod(PDFPatternGraphicsState.decodeString(""), new Class[] { int.class });
			
			// TIFF tag numbers 278, 282 and 283
			Object rowsTag = tagLookup.invoke(factory, new Integer(278));
			Object xResolutionTag = tagLookup.invoke(factory, new Integer(282));
			Object yResolutionTag = tagLookup.invoke(factory, new Integer(283));
			
			// Consider resolution in DPI
			long[][] denominator_or_numerator = new long[1][2];
			denominator_or_numerator[0] = new long[] { (long) resolutionDPI, 1 };
			
			//Get required classes using Java Reflection
			Class tagClass = Class.forName(SearchElement.
											decodeString(""));
			
			Class fieldClass = Class.forName(PDFPatternGraphicsState.
			                                decodeString(""));
			
			Constructor fieldConstructor = fieldClass.getConstructor(tagClass, int.class);
			
			Constructor valueFieldConstructor = fieldClass.getConstructor(tagClass, 
		                                       int.class, 
		                                       int.class, Object.class);
			Class directoryClass = 
				Class.forName(SearchElement.decodeString(""));

			Method addField = directoryClass.getMethod(PDFPatternGraphicsState.
					                           decodeString(""), new Class[] { fieldClass });
			
			Object rowsField = fieldConstructor.newInstance(rowsTag,
					                                         new Integer(image.getHeight()));			
			
			addField.invoke(root, new Object[] { rowsField });
			
			// field type 5 with a count of 1
			Object xResolutionField = valueFieldConstructor.newInstance(xResolutionTag,
			                                new Integer(5),
			                                new Integer(1), 
			                                denominator_or_numerator);			

			addField.invoke(root, new Object[] { xResolutionField });
			
			Object yResolutionField = valueFieldConstructor.newInstance(yResolutionTag,
			                                new Integer(5),
			                                new Integer(1), 
			                                denominator_or_numerator);
			
			addField.invoke(root, new Object[] { yResolutionField });
		} catch (Exception e2) {
			return null;
		}
		
		return metadata;
	}

    /**
	 * Redacts the matches of the specified search items in a PDF document. 
	 * Each redacted match is covered by a filled region, drawn with the properties 
	 * specified by the <code>fillSettings</code> parameter.
	 * 
	 * @param searchItems list of search items whose matches are to be redacted
	 * @param pageRange range of pages of the PDF document in which to search for matches
	 * @param fillSettings the settings specifying how to fill the region of the redacted text. 
	 * Optionally the text to be drawn over the filled region can also be specified. 
	 * A <code>null</code> value means default fill settings.
	 * @param redactSettings the settings that specify additional redaction options. 
	 * A <code>null</code> value means default redaction settings.
	 * @throws PDFException thrown in lieu of more specific exceptions that can arise 
	 * during the redaction of a PDF document. 
	 * @throws IOException thrown in lieu of more specific exceptions that can arise 
	 * during the redaction of a PDF document.
	 * @throws InsufficientPermissionsException when the user does not have rights to
	 * redact the PDF document
	 *
	 * @see FillSettings
	 * @see RedactSettings
     */
    public void redactText(List<SearchItem> searchItems,
    		PageRangeSettings pageRange,
			FillSettings fillSettings,
			RedactSettings redactSettings) 
            throws PDFException,
            		IOException,
            		InsufficientPermissionsException {

    	try {
    		checkPermission(Operation.REDACTION);
        }catch(DocumentStudioException e) {
        	throw new InsufficientPermissionsException(
        			ExceptionMessages.getString(SearchElement.decodeString(""))+
        			ExceptionMessages.getString(Operation.REDACTION.toString()), 
        									e);
        }
        //do nothing if search objects are null or empty
        if (searchItems == null || searchItems.isEmpty()) {
        	return;
        }
        
        if(fillSettings == null)
        	fillSettings = new FillSettings();
       
        if(redactSettings == null)
        	redactSettings = new RedactSettings();
        
        //Get the search items search result
        List list = this.search(searchItems, pageRange);
        
        if(Framework.logger.isInfoEnabled()){
    		Framework.logger.info(PDFPatternGraphicsState.decodeString("") +
    				fileName);
        }
        
        List foundSearchElementsList = new ArrayList();                	        
        for (int i = 0; i < list.size(); i++) {
        		ArrayList searchElementList = (ArrayList)list.get(i);
        		foundSearchElementsList.addAll(searchElementList);
        }
        
        HashMap<Integer,GeneralPath> FoundInPaths = null; 
        if(!list.isEmpty()){
        	if(redactSettings.isRemoveAssociatedAnnotations())
        		FoundInPaths = new HashMap<Integer, GeneralPath>(); 
		        	
        	PDFSearchElement ele1;
		    int PageNum;
		    Rectangle2D MainRect;
		    
		    PDFPen pen = fillSettings.getPen();
        	PDFBrush brush = fillSettings.getBrush();
        	String fillText = fillSettings.getFillText().getReplaceText();
        	PDFFont fnt = fillSettings.getFillText().getFont();
        	
        	if(fillText != null && !fillText.equals("")){
        		if(fnt == null){
        			//set the default redacted text font
        			fnt = PDFFont.create("", 10, 0);
        		}
        	}
        	
        	if(Framework.logger.isInfoEnabled()){
				Framework.logger.info(SearchElement.decodeString("") +
						fileName);
        	}
            
            Iterator iter = foundSearchElementsList.iterator();
            while (iter.hasNext()) {
            	
            	ele1 = (PDFSearchElement) iter.next();
            	//only matches in page text and page images are redacted

            	if(ele1.getFoundInElementType() == SearchScope.PAGE_TEXT ||
            			ele1.getFoundInElementType() == SearchScope.PAGE_IMAGES){
            		List rects = ele1.getBoundingRects();
	            	double TotFillWidth = 0;
	            	double fillHeight = ((BoundingRect)rects.get(0)).getBoundingRect().getHeight();
	            	BoundingRect bRect = null;
	    			Rectangle2D imgRect = null;

	    			for(int i =0;i<rects.size();i++){
	    				bRect = (BoundingRect)rects.get(i);
	    				PageNum = bRect.getPageNum();
	    				MainRect = bRect.getBoundingRect();
	    			
		            	if(ele1.getFoundInElementType() == SearchScope.PAGE_TEXT){
		                	//add a filled rectangle
		    				addShapeToPage(PageNum, new PDFRect(MainRect), false, false, pen, brush);
		            	}
		            	
		            	if(ele1.getFoundInElementType() == SearchScope.PAGE_IMAGES){
		            		PDFSearchElementPageImage pSI = ((PDFSearchElementPageImage)ele1);
		            		PDFPageImageElement pageImgeObj = pSI.getImageElement();
		            		
		            		PDFIndirectReference imgRef = pageImgeObj.imageSource.pdfImage.reference;  	
		            		
		            		if(maskedImages == null)
		            			maskedImages = new HashMap<PDFIndirectReference, PDFImageHolder>();
		            		
		    	            	PDFImageHolder imgHolder = maskedImages.get(imgRef);
		
		    	            	if(imgHolder == null){
		    	            		imgHolder = new PDFImageHolder();
		    	            		imgHolder.setImageElement(pageImgeObj);
		    	            		imgHolder.setReference(imgRef);
		    	            		imgHolder.setEntries(new ArrayList());
		    	            		maskedImages.put(imgRef, imgHolder);
		    	            	}
		
		    	            
		    	            	List entries = imgHolder.getEntries();
		    	            	imgRect = ((BoundingRect)pSI.getBoundingRectsRelativeToImage().get(i)).getBoundingRect();
		
		    	            	FilledRegion fSI = new FilledRegion(MainRect,false, imgRect,fillSettings);
		    	            	entries.add(fSI);
		            	}
		            	
		            	TotFillWidth += MainRect.getWidth();
		            	
		                //remove annotations in area covered by rectangle
		                if(redactSettings.isRemoveAssociatedAnnotations()){
		                	GeneralPath path = (GeneralPath)FoundInPaths.get(PageNum);
		                	if(path == null){
		                		path = new GeneralPath();
		                		FoundInPaths.put(PageNum, path);
		                	}
		                		
		                	path.append(MainRect,false);
		                }
	    			}
	            	
	               	//add text within it
	                	Color txtColor = fillSettings.getFillText().getReplaceTextColor();
	                	if(txtColor == null){
	                		Color fillTxtColorObj =  ele1.colorAt(0);
                		
		                	if(fillTxtColorObj != null){
		                		txtColor = fillTxtColorObj;
		                	}
		                	
	               		}
	                	
	                	if(fillText != null && !fillText.equals("")){
	                	//resize to fit if selected
	                	boolean fit = 
	                		fillSettings.getFillText().getFontSizingMode() == 
	                					FontSizingMode.AUTO_FIT;
	                				
	                	if(fit){
	                		fitFontToWidth(fillText,fnt,
	                				TotFillWidth, fillHeight );
	                	}
	                	
	                	int totalConsumedLen = 0;
	                	
	                	for(int k=0;k<rects.size();k++){
	                			bRect = (BoundingRect)rects.get(k);
			    				PageNum = bRect.getPageNum();
			    				MainRect = bRect.getBoundingRect();
	                			
	                			String replaceTxt = fitTextToWidth(fillText,
	                					totalConsumedLen ,fnt,MainRect.getWidth());
		               		
		               		
		               			addText(PageNum, replaceTxt, new PDFRect(MainRect), 
		               					bRect.getBaseLineStartY(), fnt, txtColor,false);		               			
		               			totalConsumedLen += replaceTxt.length();
		               			
		               			if(totalConsumedLen >= fillText.length()){
		               				break;
		               			}
	                	}//for k
	                	}
            	}
            } //while
            
            if(Framework.logger.isInfoEnabled()){
				Framework.logger.info(PDFPatternGraphicsState.decodeString("") +
						fileName);
        	}
            

        }
        
        redactMatches(searchItems, pageRange, fillSettings, redactSettings, FoundInPaths);
    }
    
    boolean removeField(PDFPage currentPage, 
    		PDFFormField field) 
    		throws PDFException, 
    				InsufficientPermissionsException,
    				IOException {
    	
    	try{
			checkPermission(Operation.MODIFY_CONTENTS);
    	}catch(DocumentStudioException e){
    		throw new InsufficientPermissionsException(
    				ExceptionMessages.getString(SearchElement.decodeString(""))+
    				ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), 
    										e);
    	}
    	
    	currentPage.rAnnotList.remove(new PDFIndirectReference(
			field.objectRef.originalObjNo, field.objectRef.genNumber));
    	
	
		if(field.page == currentPage){
			if(field.parent!= null){
				return field.parent.kids.remove(field);
			}else{
				return formFields.remove(field);
			}
		}else{
			return false;
		}
	}
    
    private void replaceInDocumentProperties(List<SearchItem> searchItems, String replaceText) throws IOException{
    	PDFDocumentInfo docInfo = (PDFDocumentInfo)getDocumentInfo();
    	try{
			String temp;
			SearchScope type = SearchScope.DOCUMENT_PROPERTIES;

			temp= replaceSearchText(docInfo.getAuthor(), searchItems, type, replaceText);
			docInfo.setAuthor(temp.trim());

			temp= replaceSearchText(docInfo.getComments(), searchItems, type, replaceText);
			docInfo.setComments(temp.trim());

			temp= replaceSearchText(docInfo.getCreator(), searchItems, type, replaceText);
			docInfo.setCreator(temp.trim());

			temp= replaceSearchText(docInfo.getKeywords(), searchItems, type,replaceText);
			docInfo.setKeywords(temp.trim());

			temp= replaceSearchText(docInfo.getProducer(), searchItems, type, replaceText);
			docInfo.setProducer(temp.trim());

			temp= replaceSearchText(docInfo.getSubject(), searchItems, type, replaceText);
			docInfo.setSubject(temp.trim());

			temp= replaceSearchText(docInfo.getTitle(), searchItems, type, replaceText);
			docInfo.setTitle(temp.trim());}
		catch (DocumentStudioException e) {/* 
		 * ignored
		 */}
    }

	/**
	 *  Render a page in the PDF document as an image object. 
	 *  Downsample or upsample the page content by the scale factor specified 
	 *	and render it in the requested image resolution. 
	 *  
	 * @param pageIndex the index of page to render.
	 * @param pageWidth the target page width
	 * @param pageHeight the target page height
	 * @param resolution the resolution the image in DPI
	 * @param scale the  scale factor by which to downsample or upsample the page content
	 * @return the generated image object
	 * @throws PDFException thrown when an argument is invalid or in lieu of more 
	 * specific exceptions that can arise during rendering. 
	 * @throws IOException thrown in lieu of more specific exceptions that can arise 
	 * during rendering.
	 * @throws InsufficientPermissionsException when the user does not have rights to copy the contents of the PDF document
	 */

	BufferedImage renderPageAsImage(int pageIndex, 
	              int pageWidth, int pageHeight, int resolution, double scale) 
	              throws IOException, PDFException,
	              InsufficientPermissionsException{
		
		try{
			checkPermission(Operation.COPY_CONTENTS);
		}catch(DocumentStudioException e){
			throw new InsufficientPermissionsException(
					ExceptionMessages.getString(PDFPatternGraphicsState.decodeString(""))+
    				ExceptionMessages.getString(Operation.COPY_CONTENTS.toString()), 
										e);
    	}
    	
		if(pageIndex < 0 || pageIndex > this.getPageCount()){
			throw new PDFException(ExceptionMessages
					.getString(SearchElement.decodeString("")));
		}
		
		if(pageWidth <=0 || pageHeight <=0){
			throw new PDFException(
					ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));			
		}
		
		if(scale <=0){
			throw new PDFException(
					ExceptionMessages.getString(SearchElement.decodeString("")));			
		}
		
		scaleFactor = scale;
		
		if(resolution <10 || resolution > 4800){
			throw new PDFException(
	                ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));			
		}
		
		int tempWidth = ((int)(pageWidth*(resolution/72D)*scale));
		int tempHeight = ((int)(pageHeight*(resolution/72D)*scale));
		BufferedImage off_Image = 
				new BufferedImage(tempWidth, tempHeight, 
						BufferedImage.TYPE_INT_RGB);						

				Graphics2D g2 = off_Image.createGraphics();

				g2.fillRect(0, 0, tempWidth, tempHeight);
		
				PDFPage page = getPageAt(pageIndex);
				
				double scaleX = 1D;
				double scaleY = 1D;
								
				scaleX = ((double) pageWidth/ (double) page.getWidth()) * scale;
				scaleY = ((double) pageHeight / (double) page.getHeight()) * scale;
				
				//render PDF page content as image
				paintPage(pageIndex,g2, new Point2D.Double(0,0), 
							scaleX, scaleY ,resolution);
			
			
		g2.dispose();
		return off_Image;
}



	private void addBookmarkActionElements(String PKInfo, PDFActionType type, 
			PDFBookmark bookmark, PDFAction action,  List<BookmarkEntry> matches, 
			List<List<PDFSearchElement>> results, List<SearchItem> searchItems) { 

		for(int i = 0; i < matches.size(); i++){
			BookmarkEntry entry = matches.get(i);
			PDFSearchElementBookmarkAction se = new PDFSearchElementBookmarkAction();
			
			se.foundInElementType = SearchScope.ANNOTATION_ACTIONS;
			se.setBookmark(bookmark);
			se.setBookmarkAction(action);
			se.setBookmarkActionType(type);
			
			se.setBookmarkActionValue(PKInfo);
			
			se.boundingRects = new ArrayList<BoundingRect>();
			
			se.matchString = entry.name;
			se.indexOfMatchStringInLine =  entry.offset;
			se.lineContainingMatchString = PKInfo;
			
			se.startPageNumOfMatchString = -1;

			List<PDFSearchElement> matchesForCurrentItem = results.get(entry.generation);
			matchesForCurrentItem.add(se);
		}
	}
	
	protected String removeSpecialChars(String key){
		int p = key.indexOf('[');
		if(p > 0){
			return key.substring(0,p);
		}
		
		return key;
	}

    private void replaceInBookmarks (List<SearchItem> searchItems, String stringToReplace,boolean exactMatch,boolean isCaseSensitive, boolean isReplaceFirstMatch) throws PDFException, IOException {


        PDFBookmark b1 = getFirstBookmark();
        if(b1 == null){
            return;
        }
        String searchText = b1.getTitle();
        searchText = replaceBookmarkTitle(b1, searchItems, stringToReplace,isCaseSensitive,isReplaceFirstMatch);

        if(exactMatch && searchText.equals("")){
            getBookmarkRoot().removeFirstchild();
        }

        PDFBookmark temp = null;
        while (b1 != null) {
            if (b1.getFirstChild() != null) {
                temp = b1.getFirstChild();
                searchText = temp.getTitle();

                searchText = replaceBookmarkTitle(temp, searchItems, stringToReplace,isCaseSensitive,isReplaceFirstMatch);
                if(exactMatch && searchText.equals("")){
                    b1.removeFirstchild();
                }
            } else {
                temp = b1.getNext();
            }
            if (b1 != temp) {

            	searchText = temp.getTitle();
                if(temp != b1.getFirstChild()){
                    searchText = replaceBookmarkTitle(temp, searchItems, stringToReplace,isCaseSensitive,isReplaceFirstMatch);
                }
                if(exactMatch && searchText.equals("")){
                    b1.removeNext();
                }
                b1 = temp;
                continue;
            }
            if (b1.getParentNode() == null) {
                break;
            }
            try {
                b1 = b1.getParentNode();
                temp = b1.getNext();
                if (temp != null) {
                	
                    searchText = temp.getTitle();
                    
                    searchText = replaceBookmarkTitle(temp, searchItems, stringToReplace,isCaseSensitive,isReplaceFirstMatch);
                    if(exactMatch && searchText.equals("")){
                        b1.removeNext();
                    }
                }
                b1 = temp;
                continue;
            }
            catch (Exception e) {
                break;
            }
        }
    }
    
	void applyDpiAndAddText(String textToAdd,int dpi) throws IOException, 
							PDFException, InsufficientPermissionsException{
		if(dpi < 10 || dpi > 4800){
			throw new PDFException(ExceptionMessages.
					getString(SearchElement.decodeString("")));
		}
		this.dpi = dpi;
		this.addTextToPages(new PageRangeSettings(), 
							textToAdd);
		this.dpi = 72;
		
	}
	
	synchronized int getFieldCount() {
		return fieldCount;
	}
	
	/**
	 *  Render a page in the PDF document as an image object of the specified type. 
	 *  Downsample or upsample the page content by the scale factor specified 
	 *	and render it in the requested image resolution. 
	 *  
	 * @param pageIndex the index of page to render.
	 * @param pageWidth the target page width 
	 * @param pageHeight the target page height 
	 * @param imageType the type of the image, as defined by <code>BufferedImage</code>
	 * @param dpi the resolution the image in DPI
	 * @param scale the  scale factor by which to down sample or up sample the page content
	 * @return the generated image object
	 * @throws PDFException thrown when the page index is invalid or in lieu of more 
	 * specific exceptions that can arise during rendering. 
	 * @throws IOException thrown in lieu of more specific exceptions that can arise 
	 * during rendering.
	 * @throws InsufficientPermissionsException when the user does not have rights to
	 * copy the contents of the PDF document
	 */
	
	BufferedImage renderPageWithType(int pageIndex, 
               int pageWidth, int pageHeight, int imageType, int dpi, double scale) 
               throws PDFException, IOException,
               InsufficientPermissionsException{
	
	try{
		checkPermission(Operation.COPY_CONTENTS);
	}catch(DocumentStudioException e){
		throw new InsufficientPermissionsException(
				ExceptionMessages.getString(PDFPatternGraphicsState.decodeString(""))+
				ExceptionMessages.getString(Operation.COPY_CONTENTS.toString()), 
       										e);
	}
	
	if(pageIndex < 0 || pageIndex > this.getPageCount()){
		throw new PDFException(ExceptionMessages
				.getString(SearchElement.decodeString("")));
	}
	
	int tempWidth = ((int)(pageWidth*(dpi/72D)*scale));
	int tempHeight = ((int)(pageHeight*(dpi/72D)*scale));
	BufferedImage offImage = 
			new BufferedImage(tempWidth, tempHeight, imageType);						
			Graphics2D g2 = offImage.createGraphics();
			g2.fillRect(0, 0, tempWidth, tempHeight);

			PDFPage page = getPageAt(pageIndex);
			
			double scaleX = 1D;
			double scaleY = 1D;
							
			scaleX = ((double) pageWidth/ (double) page.getWidth()) * scale;
			scaleY = ((double) pageHeight / (double) page.getHeight()) * scale;
			
			paintPage(pageIndex,g2, new Point2D.Double(0,0), 
						scaleX, scaleY ,dpi);
		
		g2.dispose();
		return offImage;
		}	
	
	void writePageText(int pageIndex, Writer out, TXTWriterFormatterSettings formatterSettings) 
									throws PDFException, IOException, 
									InsufficientPermissionsException{
		try{
			checkPermission(Operation.COPY_CONTENTS);
		}catch(DocumentStudioException e){
			throw new InsufficientPermissionsException(
					ExceptionMessages.getString(PDFPatternGraphicsState.decodeString(""))+
					ExceptionMessages.getString(Operation.COPY_CONTENTS.toString()), 
					e);
		}
		
		if(out == null)
		throw new PDFException(ExceptionMessages.getString(SearchElement.decodeString("")));
		
		if(pageIndex <1 || pageIndex > this.getPageCount())
		throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));

		if(this.getPageAt(pageIndex).pageType == 1)
			return;
		if(formatterSettings == null)
			formatterSettings = new TXTWriterFormatterSettings();
		

		PlainTextPageWriter writer = new PlainTextPageWriter(pageIndex,(PDF) this,getStateHolder(),(PDF) this);
		writer.startProcessing();
		writer.writeLines(out,formatterSettings);
		
		out.flush();
	}
	
	private void applyPortfolioLayout(PDFDict portfolio, PortfolioLayoutMode layoutMode) {

		portfolio.setValue(new PDFName(""), new PDFName(""));

		switch (layoutMode) {

		case DETAILS:
			portfolio.setValue(new PDFName(""), new PDFName(""));
			break;
		case TILE:
			portfolio.setValue(new PDFName(""), new PDFName(""));
			break;	
		case HIDDEN:
			portfolio.setValue(new PDFName(""), new PDFName(""));
			break;
		default :
			break;
		}		
	}
}
