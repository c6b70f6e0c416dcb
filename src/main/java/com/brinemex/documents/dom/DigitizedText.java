package com.brinemex.documents.dom;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.IDocItem;
import com.brinemex.core.graphics.IGraphicsSurface;
import com.brinemex.core.graphics.Rectangle;

import java.io.IOException;
import java.util.List;

public class DigitizedText implements IDocItem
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
		return this.x;
	}

	@Override
	public void setX(float value)
	{
		this.x = value;
	}

	@Override
	public float getY()
	{
		return this.y;
	}

	@Override
	public void setY(float value)
	{
		this.y = value;
	}

	@Override
	public float getWidth()
	{
		return this.width;
	}

	@Override
	public void setWidth(float value)
	{
		this.width = value;
	}

	@Override
	public float getHeight()
	{
		return this.height;
	}

	@Override
	public void setHeight(float value)
	{
		this.height = value;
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

	/**
	 * 
	 * @return Bounding Rectangle coordinates of the digitized fragment of a text on a page
	 */
	public Rectangle getBoundingRect() {
		return boundingRect;
	}

	/**
	 * 
	 * @param value Bounding Rectangle coordinates of the digitized fragment of a text on a page
	 */
	public void setBoundingRect(Rectangle value)
	{
		this.boundingRect = value;
	}

	private float x;

	private float y;

	private float width;

	private float height;
	
	private Rectangle boundingRect;

	public List<Rectangle> getCharBoundingRects() {
		return charBoundingRects;
	}

	public void setCharBoundingRects(List<Rectangle> charBoundingRects) {
		this.charBoundingRects = charBoundingRects;
	}

	/**
	 * Bounding Rectangle coordinates of the each character in digitized text
	 */
	private List<Rectangle> charBoundingRects;

	/**
	 * 
	 * @return Digitized text of a Digitized fragment
	 */
	public String getText() {
		return text;
	}

	/**
	 * 
	 * @param text Digitized text of a Digitized fragment
	 */
	public void setText(String text) {
		this.text = text;
	}

	private String text = "";

	public DigitizedText() 
	{
		x = -1;
		y = -1;
	}
}
