package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.OutParameters;
import com.brinemex.documents.olessroot.OLESSRootPackagePart;
import com.brinemex.documents.pdf.fonts.PDFFont;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class FieldLayout extends BookmarkNode implements Usable, Cloneable{

	protected double cursorPosY;
	protected ArrayList contentList;
	protected double pageLeftMargin;
	protected double negOffsetY;
	protected double pageHeight;
	protected HashMap transparentObjs;
	protected double pageCropBottom;
	protected double pageFooterHeight;
	boolean isUnderlay;
	protected int rotation;
	static final boolean ENABLED = true;
	protected double pageCropLeft;
	protected double pageCropRight;
	protected PDFByteOutputStream contentStream;
	protected PDFFont font;
	protected int underlayStreamCount;
	protected double pageBottomMargin;
	protected double pageRightMargin;
	protected double pageWidth;
	protected boolean moveCursor;
	static HashMap sharedObjects;
	protected double pageCropTop;
	protected double negOffsetX;
	protected MeasurementUnit measurementUnit;
	static final int ALIGN_CENTER		= 2;//center
	protected double cursorPosX;

	/**
	 * Adds the text label in bounds of the specified rectangle.
	 *
	 * @param str The required text to be added
	 * @param rect The bounding rectangle for text.
	 * @param font The font used for the label
	 */
	synchronized void drawAlignedTextInRect(String str, PDFRect rect, PDFFont font, boolean fitInRectangle, int alignment) throws IOException, PDFException, InsufficientPermissionsException{

		PDFRect newRect = updatePageSettings(rect);
		// if rectangle to be created is - no rect, don't execute rest of the code, and return.
		if(newRect == null)
			return;

		double absX = CoreUtils.convertToPoints(measurementUnit, newRect.x) + negOffsetX;
		double absY = CoreUtils.convertToPoints(measurementUnit, newRect.y);
		double width = CoreUtils.convertToPoints(measurementUnit, newRect.width);
		double height = CoreUtils.convertToPoints(measurementUnit, newRect.height);

		double newABSY = pageHeight - absY - height + negOffsetY;

		PDFByteOutputStream fullContent = contentStream;
		contentStream = new PDFByteOutputStream();

		StringBuffer sb = new StringBuffer();
		appendSeparator(sb);

		sb.append(PDFWriter.formatNumber(absX) + ' ' + PDFWriter.formatNumber(newABSY) + ' ' + PDFWriter.formatNumber(width) + ' ' + PDFWriter.formatNumber(height) + OLESSRootPackagePart.decodeString(""));
		contentStream.write(sb.toString().getBytes());

		sb.delete(0, sb.length());

		if(fitInRectangle){
			double oldY = absY;
			fitFontToRect(str, font, rect);
		}

		PDFRect tempRect = new PDFRect(absX, absY, width, height);
		CellTextOptions cellTextOptions = new CellTextOptions();
			cellTextOptions.setWrap(true);
			if ((alignment&1) == 1) {
				cellTextOptions.setAlignment(1);
			} else if ((alignment&2)==2) {
				cellTextOptions.setAlignment(4);
			} else if ((alignment&4)==4) {
				cellTextOptions.setAlignment(2);
			}
			double stringWidth1 = font.getWidth(str, MeasurementUnit.POINTS);
			int numLines = (int)Math.ceil(stringWidth1/tempRect.width);

			double totHeight = numLines * font.getHeight();

			if (totHeight < tempRect.height){
				if ((alignment&32)==32){
					tempRect.y += ((tempRect.height-totHeight)/2);
				} else if ((alignment&64)==64) {
					tempRect.y += (tempRect.height - totHeight);
				}
			}
			writeText(str, tempRect, font, cellTextOptions, MeasurementUnit.POINTS, true);
		appendNewline(sb);
		contentStream.write(sb.toString().getBytes());
			//Convert the content into a PDFStream and add it to the content list
		if(contentList == null)
			contentList = new ArrayList();

		ByteBuffer buf = ByteBuffer.wrap(contentStream.getBuffer());
		buf = (ByteBuffer)buf.limit(contentStream.size());
		buf = buf.slice();

		contentList.add(contentList.size(), new PDFStream(new PDFDict(new HashMap()), buf));
		contentStream = fullContent;
	}


	synchronized void drawImageAligned(ImageSource image, int align, boolean isUnderlay)throws IOException, PDFException, InsufficientPermissionsException {
		this.placeImage(image, align, isUnderlay, true, true);
	}

	PDFRect getCropBox(PDFRect rect) {
		return this.translateRect(rect, measurementUnit);
	}

	/**
	 * Sets the right crop of the page and updates the crop box
	 * @param value The right crop
	 * @param unit The unit of measure
	 * @throws InsufficientPermissionsException
	 * @throws IOException
	 * @throws PDFException
	 */
	void setCropBox(double value, MeasurementUnit unit)throws PDFException, InsufficientPermissionsException, IOException {
		double crop = value;
		pageCropRight = CoreUtils.convertToPoints(unit, crop);

		List arrayList = this.getRotatedCropBoxArray();
		PDFArray arr = new PDFArray(arrayList);
		dict.getMap().put(new PDFName(""), arr);

		recalculateCropBox();
	}

	/**
	 * Draws the image located at the specified path at the specified rectangular bounds
	 * @throws InsufficientPermissionsException
	 *
	 **/

	void drawImageFromPath(String path, PDFRect rect) throws IOException, PDFException, InsufficientPermissionsException{
		ImageSource image;
		if(path == null || path.equals("")){
			throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));
		}
		else{
			if(rect == null){
				throw new PDFException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));
			}
			else{
				image = ImageSource.create(path);
				rect = updatePageSettings(rect);
				// if rectangle to be created is - no rect, don't execute rest of the code, and return.
				if(rect == null)
					return;

				this.drawImage(image, rect, null, this.measurementUnit);
			}
		}
	}

	/**
	 * Returns the font to be used while writing text
	 * @return font, Font to be used for drawing text
	 */
	PDFFont getFont(){
		return font;
	}

	/**
	 * Writes the supplied String at the cursor position.
	 * @param text The required String which is to be written
	 * @param font Font to be used
	 * @throws InsufficientPermissionsException
	 * @throws PDFException
	 * @throws IOException
	 */
	void writeTextAtCursor(String text, PDFFont font)throws IOException, PDFException, InsufficientPermissionsException{
		PDFRect cursorRect = new PDFRect(
		0,
		cursorPosY,
		CoreUtils.convertFromPoints(measurementUnit, pageWidth),
		CoreUtils.convertFromPoints(measurementUnit, (pageHeight  - CoreUtils.convertToPoints(measurementUnit, cursorPosY))) // delta y
		);

		PDFRect newCursorRect = null;
		newCursorRect = updatePageSettings(cursorRect);

		// if rectangle to be created is - no rect, don't execute rest of the code, and return.
		if(newCursorRect == null)
			return;

		String str = text;

		double curX = 0;
		curX = cursorPosX;
		CellTextOptions cellTextOptions = (CellTextOptions)this.getTextFormat().clone();
		cellTextOptions.setFirstLinePosition(CoreUtils.convertFromPoints(measurementUnit, curX));
		this.moveCursor = true;
		writeText(str, newCursorRect, font, cellTextOptions, measurementUnit, true);
		this.moveCursor = false;
	}

	/**
	 * @param x The x coordinate of the left corner
	 * @param y The y coordinate of the left corner
	 * @param width The width of the rectangle
	 * @param height The height of the rectangle
	 * @throws PDFException
	 */
	void setCropRect( double x, double y, double width, double height)throws IOException, PDFException, InsufficientPermissionsException{
		this.drawRectangle( x, y, width, height, false , true);
	}

	/**
	 * Aligns the rectangle for the page margins + page crops
	 * @param horAlign The horizontal alignment
	 * @param verAlign The vertical alignment
	 * @param w width of the rectangle
	 * @param h height of the rectangle
	 * @return A PDFRect which is now aligned
	 */
	private PDFRect computeMarginAlignedRect(int horAlign, int verAlign, double w, double h) throws IOException, PDFException{
		double x = 0;
		double y = 0;

		switch (horAlign) {
			case 1:
				x = pageLeftMargin + pageCropLeft;
				break;
			case 2:
				x = pageWidth - pageLeftMargin - pageRightMargin - pageCropLeft - pageCropRight;
				x = ((x - w) / 2) + pageCropLeft + pageLeftMargin;
				break;
			case 4:
				x = pageWidth - pageRightMargin - pageCropRight - w;
				break;
			default:
				throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));

		}
		switch (verAlign) {
			case 16:
				y = pageHeight - pageBottomMargin -pageFooterHeight- pageCropBottom;
				break;
			case 32:
				y = pageHeight - pageBottomMargin - pageCropBottom - pageFooterHeight/2;
				break;
			case 64:
				y = pageHeight - pageBottomMargin - pageCropBottom - h;
				break;
			default:
				throw new PDFException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));
		}

		x = CoreUtils.convertFromPoints(this.measurementUnit, x);
		y = CoreUtils.convertFromPoints(this.measurementUnit, y);
		w = CoreUtils.convertFromPoints(this.measurementUnit, w);
		h = CoreUtils.convertFromPoints(this.measurementUnit, h);

		PDFRect newRect = new PDFRect(x, y, w, h);
		return newRect;

	}

	/**
       * Draws the image rotated by the given angle at the specified alignment within the crop box
       * @param image The image to be inserted
       * @param alignment The horizontal (low four bits) and vertical (high four bits) alignment
       *
       * @throws InsufficientPermissionsException
       * @throws PDFException
       * @throws IOException
       *
       */
	synchronized void drawImageWithRotation(ImageSource image, int alignment, double angle, boolean isUnderlay) throws IOException, PDFException, InsufficientPermissionsException {
		if(image == null)
			return;

		if(isUnderlay)
			this.underlayStreamCount++;

		double width = image.scaledWidth <= 0.0F ? image.width : CoreUtils.convertToPoints(this.measurementUnit, image.scaledWidth);
		double height = image.scaledHeight <= 0.0F ? image.height : CoreUtils.convertToPoints(this.measurementUnit, image.scaledHeight);

        		double x = 0.0, y = 0.0;
		int horAlign = alignment & 0x0f;
		int verAlign = alignment & 0xf0;

        		switch(horAlign){
			case 1:{
				x = 0.0;
				x += pageCropLeft;
                			break;
			}
			case 4:{
				x = 0.0;
				x = pageWidth - pageCropRight - width;
                			break;
			}
			case FieldLayout.ALIGN_CENTER:{
				x = 0.0;
				x = (pageWidth - pageCropLeft - pageCropRight - width)/ 2.0 + pageCropLeft;
                			break;
			}
                default:
					throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));
        		}
        
		switch(verAlign){
			case 16:{
				y = 0.0;
				y += pageCropTop;
                			break;
			}
			case 64:{
				y = pageHeight - pageCropBottom - height;
                			break;
			}
			case 32:{
				y = 0.0;
				y = (pageHeight - pageCropTop - pageCropBottom - height)/ 2.0 + pageCropTop;
                			break;
			}
                default:{
				throw new PDFException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));
                }
		}

		// convert x, y back to the current measurement unit
		x = CoreUtils.convertFromPoints(measurementUnit, x);
		y = CoreUtils.convertFromPoints(measurementUnit, y);

        		PDFByteOutputStream fullContent = this.contentStream;
       		this.contentStream = null;

        		image.setRotation(angle);

		width = image.scaledWidth <= 0.0F ? CoreUtils.convertFromPoints(this.measurementUnit, image.width) : image.scaledWidth;
		height = image.scaledHeight <= 0.0F ? CoreUtils.convertFromPoints(this.measurementUnit, image.height) : image.scaledHeight;
		PDFRect rect = new PDFRect(x,y,width,height);

		drawImage(image, rect, null, this.measurementUnit);
		if(this.contentList == null)
			this.contentList = new ArrayList();

		ByteBuffer buf = ByteBuffer.wrap(this.contentStream.getBuffer());
		buf = (ByteBuffer)buf.limit(contentStream.size());
		buf = buf.slice();

		contentList.add( isUnderlay ? 0 : contentList.size(), new PDFStream(new PDFDict(new HashMap()), buf) );
							
		this.contentStream = fullContent;
	}

    	private String getOrAddTransparencyName(int fAlpha, int sAlpha){
    		
		if(this.transparentObjs == null)
			this.transparentObjs = new HashMap();

		String value = "";
		TransparencyState state = new TransparencyState(fAlpha, sAlpha);
    
		boolean addState = true;
		Iterator val = this.transparentObjs.keySet().iterator();
		while(val.hasNext()){
			PDFName old = (PDFName)val.next();
			TransparencyState oldState = (TransparencyState)this.transparentObjs.get(old);
			if(oldState.equals(state)){
				value = old.getString();
				addState = false;
				break;
			}
		}
		if(addState){
			value = this.nextTransparencyName(state);
			this.transparentObjs.put(new PDFName(value), state);
		}
		return OutParameters.decodeString("") + value;
	}
        
	// Crop box entries ordered according to the page rotation
	List getRotatedCropBoxArray(){
		List arrayList = new ArrayList();
		switch(rotation){
			case 90:{
				arrayList.add(new PDFFloat(pageCropTop));
				arrayList.add(new PDFFloat(pageCropLeft));
				arrayList.add(new PDFFloat(pageHeight - pageCropBottom));
				arrayList.add(new PDFFloat(pageWidth - pageCropRight));
				break;
			}
			case 180:{
				arrayList.add(new PDFFloat(pageCropRight));
				arrayList.add(new PDFFloat(pageCropTop));
				arrayList.add(new PDFFloat(pageWidth - pageCropLeft));
				arrayList.add(new PDFFloat(pageHeight - pageCropBottom));
				break;
			}
			case 270:{
				arrayList.add(new PDFFloat(pageCropBottom));
				arrayList.add(new PDFFloat(pageCropRight));
				arrayList.add(new PDFFloat(pageHeight - pageCropTop));
				arrayList.add(new PDFFloat(pageWidth - pageCropLeft));
				break;
			}
			default: {
				arrayList.add(new PDFFloat(pageCropLeft));
				arrayList.add(new PDFFloat(pageCropBottom));
				arrayList.add(new PDFFloat(pageWidth - pageCropRight));
				arrayList.add(new PDFFloat(pageHeight - pageCropTop));
				break;
			}
		}
		return arrayList;
	}
}
