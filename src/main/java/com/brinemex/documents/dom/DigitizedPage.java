/*
 * Page-level container for digitized content: it keeps a list of text runs, an original and a
 * processed image, and a skew angle. Every IDocItem member is a fixed stub, so the page has no
 * position, size, page number, bounding rectangle or dirty state of its own, and drawing it does
 * nothing.
 */
package com.brinemex.documents.dom;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.IDocItem;
import com.brinemex.core.dom.ImageItem;
import com.brinemex.core.graphics.IGraphicsSurface;
import com.brinemex.core.graphics.Rectangle;

import java.io.IOException;
import java.util.List;

public class DigitizedPage implements IDocItem
{

	@Override
	public void draw(IGraphicsSurface g) throws DocumentStudioException,
			IOException
	{
	}

	@Override
	public void setDirty(boolean value)
	{
	}

	@Override
	public boolean getDirty()
	{
		return false;
	}

	@Override
	public float getX()
	{
		return 0;
	}

	/**
	 * Each IDocItem setter discards its value and each getter returns 0, false or null, so
	 * placement set through the interface is lost.
	 */
	@Override
	public void setX(float value)
	{
	}

	@Override
	public float getY()
	{
		return 0;
	}

	@Override
	public void setY(float value)
	{
	}

	@Override
	public float getWidth()
	{
		return 0;
	}

	@Override
	public void setWidth(float value)
	{
	}

	@Override
	public float getHeight()
	{
		return 0;
	}

	@Override
	public void setHeight(float value)
	{
	}

	@Override
	public int getPageNumber()
	{
		return 0;
	}

	@Override
	public void setPageNumber(int value)
	{
	}

	@Override
	public Rectangle getBoundingRect()
	{
		return null;
	}

	@Override
	public void setBoundingRect(Rectangle value)
	{
	}

	public List<DigitizedTextRun> getListOfDigitizedTextRunsElements() {
		return digitizedTextRuns;
	}

	public void setListOfDigitizedTextRunsElements(List<DigitizedTextRun> listOfDigitizedTextRunsElements) {
		this.digitizedTextRuns = listOfDigitizedTextRunsElements;
	}

	/**
	 * Null until set; the list is stored by reference, so later changes to the caller's list show
	 * through the getter.
	 */
	private List<DigitizedTextRun> digitizedTextRuns;

	public ImageItem getProcessedImage() {
		return processedImage;
	}

	public void setProcessedImage(ImageItem processedImage) {
		this.processedImage = processedImage;
	}

	private ImageItem processedImage;

	public ImageItem getOriginalImage() {
		return originalImage;
	}

	public void setOriginalImage(ImageItem originalImage) {
		this.originalImage = originalImage;
	}

	private ImageItem originalImage;

	public double getSkewAngle() {
		return skewAngle;
	}

	public void setSkewAngle(double skewAngle) {
		this.skewAngle = skewAngle;
	}

	/**
	 * Plain value with no range check; defaults to 0.
	 */
	private double skewAngle;
}
