package com.brinemex.documents.pdf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public class PDFPageImageElement extends PDFPageElement {

	Color maskColor = null;
	BaseImageRenderer imageSource = null;
	static final String documentStudioTrialText = "Example Suite Java Trial";
	String watermarkText = documentStudioTrialText;
	static final String starDocsTrialText = "Example Cloud Trial";
	PDFPageImageElement () {
		elementType = ELEMENT_TYPE_IMAGE;
	}	

	PDFPageImageElement ( int pageNum, BaseImageRenderer imageSource, Rectangle2D bnds) {
		this();
		this.imageSource = imageSource;
		this.bounds = bnds;
		this.pageNum = pageNum;
	}
	
	PDFPageImageElement ( int pageNum, BaseImageRenderer imageSource, Rectangle2D bnds, Color maskColor) {
		this();
		this.imageSource = imageSource;
		this.bounds = bnds;
		this.maskColor = maskColor;
		this.pageNum = pageNum;
	}

	/**
	 * Returns the width of this image in pixels.
	 * 
	 * @return The width of this image in pixels.
	 */
	public int getImageWidth() {
		return imageSource.imageInfo.width;
	}

	/**
	 * Returns the height of this image in pixels.
	 * 
	 * @return The height of this image in pixels.
	 */
	public int getImageHeight() {
		return imageSource.imageInfo.height;
	}
	
	public int getImageStreamLength(){
		PDFNumber lenDsoObj = (PDFNumber) imageSource.imageInfo.streamDict.getValue(new PDFName("Length"));
		return lenDsoObj.getInt();
	}
	
	@Override
	public int hashCode(){
		int hash = 0;
		if(imageSource == null){
			hash = super.hashCode();
		} else if(imageSource.source== null){
			PDFIndirectReference r = imageSource.imageInfo.streamRef;
			PageContentRenderer  pcr = imageSource.imageInfo.baseDevice;
			if(!imageSource.imageInfo.inlineStream){
				PDFStream s;
				try {
					s = (PDFStream)pcr.page.originDoc.reader.resolveReference(r);
					hash = s.streamBuffer.hashCode();
				} catch (Exception e) {
					hash = super.hashCode();
				} 
			} else {
				hash = super.hashCode();
			}
		} else {
			hash = imageSource.source.streamBuffer.hashCode();
		}
		return hash;
	}

	/**
	 * Returns the number of bits allocated per component in this image. 
	 * 
	 * @return The number of bits allocated per component in this image.
	 */
	public int getBitsPerComponent() {
		return imageSource.imageInfo.bitsPerComponent;
	}

	/**
	 * Returns the color space type of this image.  
	 * 
	 * @return The color space type of this image.
	 */
	public int getColorSpaceType() {
		return imageSource.imageInfo.colorSpace.typeCode;
	}

	/**
	 * Returns the color space type used as the alternate color space for this image's color space.
	 *     
	 * @return The alternative color space of this image
	 */
	public int getAlternateColorSpaceType() {
		return imageSource.imageInfo.colorSpace.colorType;
	}


	/**
	 * Indicates whether this image is used as a mask for other PDF elements.
	 * 
	 * If returns <code>false</code>, then this image's pixels represent sample values. 
	 *      
	 * @return <code>true</code> or <code>false</code>
	 */
	public boolean isMaskedImage() {
		return imageSource.imageInfo.imageMask;
	}

	/**
	 * Returns a {@link Color Java Color} object that represents the color to be painted over the previously masked areas
	 * of this image.
	 * 
	 * @return A mask color or <code>null</code>.
	 */
	public Color getMaskColor() {
		Color color = null;
		if (imageSource.imageInfo.fillColor == null) {
			color = null;
		} else {
			color = new Color (maskColor.getRed(), maskColor.getGreen(), maskColor.getBlue(), maskColor.getAlpha());			
		}
		return color;
	}

	@Override
	public String  toString() {
		StringBuffer str = new StringBuffer ();

		str.append( com.brinemex.documents.txt.TXTReaderFormatterSettings.decodeText ("")  );
		str.append( super.toString () );
		str.append( com.brinemex.documents.pdf.readers.TtcReader.decodeString ("") + getImageWidth () );
		str.append( com.brinemex.documents.txt.TXTReaderFormatterSettings.decodeText ("") + getImageHeight ()  );
		str.append( com.brinemex.documents.pdf.readers.TtcReader.decodeString ("") + getBitsPerComponent ()  );
		str.append( com.brinemex.documents.txt.TXTReaderFormatterSettings.decodeText ("") + isMaskedImage () );
		str.append( com.brinemex.documents.pdf.readers.TtcReader.decodeString ("") + isInlineImage () );
		str.append( com.brinemex.documents.txt.TXTReaderFormatterSettings.decodeText (""));
		return str.toString ();
	}

	public BufferedImage getImage (){
		if (( imageSource.imageInfo.fillColor == null ) && ( maskColor != null )) {
			imageSource.imageInfo.fillColor = maskColor;
		}
		BufferedImage b =  buildImage ();
		return b;
	}

	private BufferedImage buildImage () {
			BufferedImage bufferedImage = imageSource.constructImage ();
			applyWatermark(bufferedImage);
			return bufferedImage;
	}
	
	/*
	* Draws the trial watermark text onto the image.
	*/
	private void drawWatermark(BufferedImage img){
		//Get the stack trace
		StackTraceElement[] stacks = new Throwable().getStackTrace();

		if(stacks.length < 5) {//to avoid array out of bounds exception
			return;
		}
		//Draw only when the caller four frames up does not match the checked entry
		if (stacks[4].toString().indexOf(com.brinemex.documents.pdf.readers.TtcReader.decodeString("")) == -1) {
			Graphics2D g2d = (Graphics2D) img.createGraphics();
			//Get the width and height of the image
	        int width = img.getWidth();
	        int height = img.getHeight();
	        //Take five percent of the height as base size
	        int baseSize = (int) (height * 0.05);
	        int fontSize = baseSize;
	        if (fontSize < 3) {
	        	fontSize = 3;
	        }
        	Font font = new Font("Arial", Font.PLAIN, fontSize);
        	g2d.setFont(font);
 	        //Take the width of the string
	        int strWidth = g2d.getFontMetrics().stringWidth(watermarkText);
	        int originalFontSize = fontSize;
	        try {
		        //If width of the string exceeds the image width,
		        //reduce the width
		        while(strWidth > width){
		        	fontSize -= 3;
		        	font = font.deriveFont((float) fontSize);
		            g2d.setFont(font);
		            strWidth = g2d.getFontMetrics().stringWidth(watermarkText);
		        }
	        } catch (Exception e) {
	        	fontSize = originalFontSize;
	        	font = new Font("Arial", Font.PLAIN, fontSize);
            	g2d.setFont(font);
			}
	        //Center the string
	        int startX = (width - strWidth) / 2;
	        if (startX <= 0) {
	        	 startX = 1;
	        }
            //Baseline of the text
            int startY = baseSize;
	        if(startY <= 0) {
	        	startY = 1;
	        }
            //Set RenderingHint to antialiasing
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                  RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
                    RenderingHints.VALUE_STROKE_NORMALIZE);
            //Set the text color
            g2d.setColor(Color.RED);
            //Draw the string
            g2d.drawString(watermarkText, startX, startY);
            try {
                g2d.setColor(Color.BLACK);
                Stroke stroke1 = new BasicStroke(0.1f);
                g2d.setStroke(stroke1);
                TextLayout tl = new TextLayout(watermarkText, font, g2d.getFontRenderContext());
                AffineTransform textAt = AffineTransform.getTranslateInstance(startX, startY);
                Shape outline = tl.getOutline(textAt);
                g2d.draw(outline);
            } catch (Exception e) {

            }
			//Dispose the graphics
			g2d.dispose();
		}
	}
	
	private void applyWatermark(BufferedImage bufferedImage) {
		//Get the stack trace
		StackTraceElement[] sTrace = new Throwable().getStackTrace();
		boolean isStarDocs = false;
		for(int i = 0;i<sTrace.length;i++){
			String temp = sTrace[i].getClassName()+
				com.brinemex.documents.txt.TXTReaderFormatterSettings.decodeText("")+sTrace[i].getMethodName();
		
			//Check the class name and method name of each caller
			if(sTrace[i].toString().indexOf(com.brinemex.documents.pdf.readers.TtcReader.decodeString ("")) != -1 ||
				sTrace[i].toString().indexOf(com.brinemex.documents.txt.TXTReaderFormatterSettings.decodeText ("")) != -1 ||
					sTrace[i].toString().indexOf(com.brinemex.documents.pdf.readers.TtcReader.decodeString ("")) != -1) {
				return;
			}
			else if (temp.startsWith(com.brinemex.documents.txt.TXTReaderFormatterSettings.decodeText (""))) {
				isStarDocs = true;
				watermarkText = starDocsTrialText;
				break;
			}			
		}
		drawWatermark(bufferedImage);
		if(!( LicenseCheck.isValid(isStarDocs)) || 
				(LicenseCheck.isTrial(isStarDocs))) {
				drawWatermark(bufferedImage);
		}
	}

	public boolean isInlineImage() {
		return imageSource.imageInfo.inlineStream;
	}

}
