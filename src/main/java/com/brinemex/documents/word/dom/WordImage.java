package com.brinemex.documents.word.dom;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.DrawingProperties;
import com.brinemex.core.dom.GraphicsWrap;
import com.brinemex.core.dom.IWordDrawing;
import com.brinemex.core.dom.Path;
import com.brinemex.core.enums.DrawingHAlignment;
import com.brinemex.core.enums.DrawingVAlignment;
import com.brinemex.core.enums.HRelativePosition;
import com.brinemex.core.enums.VRelativePosition;
import com.brinemex.core.graphics.IGraphicsSurface;
import com.brinemex.core.graphics.Rectangle;
import com.brinemex.documents.FormatNotSupportedException;
import com.brinemex.documents.dom.DocImage;
import com.brinemex.documents.dom.ResourceCollection;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.openxml4j.exceptions.InvalidFormatException;

public class WordImage extends DocImage implements IWordDrawing {

	private boolean disposed = false;

	private DrawingProperties drawingProperties;

	/**
	 * Sets the x-coordinate of the left edge of the WordImage.
	 */
	public void setPositionX(float value) {

		setX(value);
		drawingProperties.setPositionX(value);
	}

	/**
	 * Sets the position of the WordImage in the z-order.
	 */
	public void setZOrder(int value) {
		drawingProperties.setZOrder(value);
	}

	/**
	 * Gets the position of the WordImage in the z-order.
	 */
	public int getZOrder() {
		return drawingProperties.getZOrder();
	}

	/**
	 * Gets the path representing the boundary of the WordImage.
	 */
	public Path getRegion() {
		return drawingProperties.getRegion();
	}
	
	/**
	 * Sets the path representing the boundary of the WordImage.
	 */
	public void setRegion(Path value) {
		drawingProperties.setRegion(value);
	}

	public WordImage(String fileName) {
		super(fileName);
		drawingProperties = new DrawingProperties();
	}

	public WordImage(java.io.InputStream stream) {
		super(stream);
		drawingProperties = new DrawingProperties();
	}

	public WordImage(ResourceCollection rc) {
		super(rc);
		drawingProperties = new DrawingProperties();
	}

	public void setDrawingProp(DrawingProperties drawingProp) {
		drawingProperties = drawingProp;

	}

	public DrawingProperties getDrawingProp() {
		return drawingProperties;
	}

	/**
	 * Indicates whether the WordImage should be placed behind (<c>true</c>) or
	 * in front (<c>false</c>) of the document's text.
	 */
	public boolean isBehindDoc() {
		return drawingProperties.isBehindDoc();
	}

	/**
	 * Sets whether the WordImage should be placed behind (<c>true</c>) or in
	 * front (<c>false</c>) of the document's text.
	 */
	public void setBehindDoc(boolean value) {
		drawingProperties.setBehindDoc(value);
	}

	/**
	 * Gets value indicating whether the WordImage is in line with the text.
	 */
	public boolean isInLine() {
		return drawingProperties.isInLine();
	}

	/**
	 * Sets value indicating whether the WordImage is in line with the text.
	 */
	public void setInLine(boolean value) {
		drawingProperties.setInLine(value);
	}

	/**
	 * Gets Horizontal Alignment of the WordImage.
	 */
	public DrawingHAlignment getHAlignment() {
		return drawingProperties.getHAlignment();
	}

	/**
	 * Sets Horizontal Alignment of the WordImage.
	 */
	public void setHAlignment(DrawingHAlignment value) {
		drawingProperties.setHAlignment(value);
	}

	/**
	 * Gets Horizontal Relative position of the WordImage.
	 */
	public HRelativePosition getHRelativePosition() {
		return drawingProperties.getHRelativePosition();
	}

	/**
	 * Sets the Horizontal Relative position of the WordImage.
	 */
	public void setHRelativePosition(HRelativePosition value) {
		drawingProperties.setHRelativePosition(value);
	}

	/**
	 * Gets the vertical alignment of the WordImage.
	 */
	public DrawingVAlignment getVAlignment() {
		return drawingProperties.getVAlignment();
	}

	/**
	 * Sets the vertical alignment of the WordImage.
	 */
	public void setVAlignment(DrawingVAlignment value) {
		drawingProperties.setVAlignment(value);
	}

	/**
	 * Gets the vertical relative position of the WordImage.
	 */
	public VRelativePosition getVRelativePosition() {
		return drawingProperties.getVRelativePosition();
	}

	/**
	 * Sets the vertical relative position of the WordImage.
	 */
	public void setVRelativePosition(VRelativePosition value) {
		drawingProperties.setVRelativePosition(value);
	}

	/**
	 * Gets the x-coordinate of the left edge of the WordImage.
	 */
	public float getPositionX() {
		return drawingProperties.getPositionX();
	}

	/**
	 * Gets the y-coordinate of the top edge of the WordImage.
	 */
	public float getPositionY() {
		return drawingProperties.getPositionY();
	}

	/**
	 * Sets the y-coordinate of the top edge of the WordImage.
	 */
	public void setPositionY(float value) {
		setY(value);
		drawingProperties.setPositionY(value);
	}

	/**
	 * Gets the distance between the left edge of effect extent and the left
	 * text.
	 */
	public final float getLeftDistFromText() {
		return drawingProperties.getLeftDistFromText();
	}

	/***
	 * Sets the distance between the left edge of effect extent and the left
	 * text.
	 */
	public void setDistL(float value) {
		drawingProperties.setDistL(value);

	}

	/**
	 * Gets the distance between the top edge of effect extent and the top text.
	 */
	public final float getTopDistFromText() {
		return drawingProperties.getTopDistFromText();
	}

	/**
	 * Sets the distance between the top edge of effect extent and the top
	 * text.
	 */
	public void setDistT(float value) {
		drawingProperties.setDistT(value);

	}

	/**
	 * Gets the distance between the bottom edge of effect extent and the
	 * bottom text.
	 */
	public final float getBottomDistFromText() {
		return drawingProperties.getBottomDistFromText();
	}

	/**
	 * Sets the distance between the bottom edge of effect extent and the
	 * bottom text.
	 */
	public void setDistB(float value) {
		drawingProperties.setDistB(value);

	}

	/**
	 * Gets the distance between the right edge of effect extent and the right
	 * text.
	 */
	public final float getRightDistFromText() {
		return drawingProperties.getRightDistFromText();
	}

	/**
	 * Sets the distance between the right edge of effect extent and the right
	 * text.
	 */
	public void setDistR(float value) {
		drawingProperties.setDistR(value);
	}

	/**
	 * Gets the WrapType of the WordImage.
	 */
	public GraphicsWrap getWrap() {
		return drawingProperties.getWrap();
	}

	/**
	 * Sets the WrapType of the WordImage.
	 */
	public void setWrap(GraphicsWrap value) {
		drawingProperties.setWrap(value);
	}

	/**
	 * Gets the effect rectangle of the WordImage.
	 */
	public Rectangle getEffectRectangle() {
		return drawingProperties.getEffectRectangle();
	}

	/**
	 * Sets the effect rectangle of the WordImage.
	 */
	public void setEffectRectangle(Rectangle value) {
		drawingProperties.setEffectRectangle(value);
	}

	/**
	 * Gets the percentage of the left side of WordImage that is cropped.
	 */
	public float getCropLeft() {
		return drawingProperties.getCropLeft();
	}

	/**
	 * Sets the percentage of the left side of WordImage that is cropped.
	 */
	public void setCropLeft(float value) {
		drawingProperties.setCropLeft(value);
	}

	/**
	 * Gets the percentage of the top side of WordImage that is cropped.
	 */
	public float getCropTop() {
		return drawingProperties.getCropTop();
	}

	/**
	 * Sets the percentage of the top side of WordImage that is cropped.
	 */
	public void setCropTop(float value) {
		drawingProperties.setCropTop(value);
	}

	/**
	 * Gets the percentage of the right side of WordImage that is cropped.
	 */
	public float getCropRight() {
		return drawingProperties.getCropRight();
	}

	/**
	 * Sets the percentage of the right side of WordImage that is cropped.
	 */
	public void setCropRight(float value) {
		drawingProperties.setCropRight(value);
	}

	/**
	 * Gets the percentage of the bottom side of WordImage that is cropped.
	 */
	public float getCropBottom() {
		return drawingProperties.getCropBottom();
	}

	/**
	 * Sets the percentage of the bottom side of WordImage that is cropped.
	 */
	public void setCropBottom(float value) {
		drawingProperties.setCropBottom(value);
	}

	/**
	 * Gets the distance between the left edge of effect extent and the left text of the drawing.
	 */
	public float getDistL() {

		return drawingProperties.getDistL();
	}

	/**
	 * Gets the distance between the top edge of effect extent and the top text of the drawing.
	 */
	public float getDistT() {
		return drawingProperties.getDistT();
	}

	/**
	 * Gets the distance between the bottom edge of effect extent and the
	 * bottom text.
	 */
	public float getDistB() {
		return drawingProperties.getDistB();
	}

	/**
	 * Gets the distance between the right edge of effect extent and the right
	 * text of the drawing.
	 */
	public float getDistR() {
		return drawingProperties.getDistR();
	}

	public void dispose() {
		dispose(true);

	}

	protected void dispose(Boolean disposing) {
		if (disposed)
			return;
	
		disposed = true;
	}

	public void draw(IGraphicsSurface g) throws DocumentStudioException, IOException,
			FormatNotSupportedException {

		if (g == null) {
			return;
		}
		try {

			InputStream ms = null;

			ms = getImageStream();

			if (ms == null) {
				return;
			} else {

				if (getCropLeft() == 0 && getCropTop() == 0 && getCropRight() == 0 && getCropBottom() == 0)

					g.drawImage(ms, getBoundingRect());
				else {
					// if any of these values are not 0, that means cropping
					// needs to be done
					ms.reset();

					Image bufferedImage = ImageIO.read(ms);
					int imageHeight = ((BufferedImage) bufferedImage).getHeight();
					int imageWidth = ((BufferedImage) bufferedImage).getWidth();

					// the values that are needed to be cropped for each side
					// for Left & Top - only left & top adjustments are needed.
					float leftSideCrop = ((getCropLeft() * imageWidth) / 100);
					float rightSideCrop = ((getCropRight() * imageWidth) / 100);
					float topSideCrop = ((getCropTop() * imageHeight) / 100);
					float bottomSideCrop = ((getCropBottom() * imageHeight) / 100);

					// New height and width after cropping
					int croppedWidth = (int) (imageWidth - leftSideCrop - rightSideCrop);
					int croppedHeight = (int) (imageHeight - topSideCrop - bottomSideCrop);


					int imageType = BufferedImage.TYPE_INT_ARGB;

					BufferedImage croppedImage = new BufferedImage(croppedWidth,
							croppedHeight, imageType);

					Graphics2D g2 = croppedImage.createGraphics();
					g2.drawImage(bufferedImage, (int) -leftSideCrop, (int) -topSideCrop, imageWidth, imageHeight, null);

					g2.dispose();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					ImageIO.write(croppedImage, "png", baos);
					InputStream targetStream = new ByteArrayInputStream(baos.toByteArray());
					targetStream.reset();

					g.drawImage(targetStream, getBoundingRect());

				}
			}
		} catch (InvalidFormatException ex) {
			throw new FormatNotSupportedException(ex.getMessage());
		}

	}

	public WordImage clone() {

		WordImage clonedWordImage = new WordImage(rc);

		clonedWordImage.setBehindDoc(this.isBehindDoc());
		clonedWordImage.setBoundingRect(this.getBoundingRect());
		clonedWordImage.setDirty(this.getDirty());
		clonedWordImage.setDistB(this.getDistB());
		clonedWordImage.setDistL(this.getDistL());
		clonedWordImage.setDistR(this.getDistR());
		clonedWordImage.setDistT(this.getDistT());
		clonedWordImage.setEffectRectangle(this.getEffectRectangle());
		clonedWordImage.setHAlignment(this.getHAlignment());
		clonedWordImage.setHRelativePosition(this.getHRelativePosition());
		clonedWordImage.setInLine(this.isInLine());
		clonedWordImage.setKeepAspectRatio(this.isKeepAspectRatio());
		clonedWordImage.setNextElement(this.getNextElement());
		clonedWordImage.setOutputImageFormat(this.getOutputImageFormat());
		clonedWordImage.setParent(this.getParent());
		clonedWordImage.setPrevElement(this.getPrevElement());
		if (this.getResourceID() != -1) {
			try {
				clonedWordImage.setResourceID(this.getResourceID());
			} catch (DocumentStudioException e) {
			}
		}
		if (!(this.getResourceName().equals(""))) {
			try {
				clonedWordImage.setResourceName(this.getResourceName());
			} catch (DocumentStudioException e) {
			}
		}
		clonedWordImage.setRotationAngle(this.getRotationAngle());
		clonedWordImage.setVAlignment(this.getVAlignment());
		clonedWordImage.setVRelativePosition(this.getVRelativePosition());
		clonedWordImage.setWrap(this.getWrap());
		clonedWordImage.setPositionX(this.getPositionX());
		clonedWordImage.setPositionY(this.getPositionY());
		clonedWordImage.setX(this.getX());
		clonedWordImage.setY(this.getY());
		clonedWordImage.setWidth(this.getWidth());
		clonedWordImage.setHeight(this.getHeight());
		clonedWordImage.setZOrder(this.getZOrder());

		return clonedWordImage;
	}


}
