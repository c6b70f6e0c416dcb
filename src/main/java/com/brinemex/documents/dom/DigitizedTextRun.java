/*
 * Groups DigitizedText fragments under one font. Fragments accumulate in an owned list, and a
 * single separate text reference can be held as well. Like DigitizedPage, every IDocItem member is
 * a fixed stub returning 0, false or null.
 */
package com.brinemex.documents.dom;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.IDocItem;
import com.brinemex.core.graphics.Font;
import com.brinemex.core.graphics.IGraphicsSurface;
import com.brinemex.core.graphics.Rectangle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DigitizedTextRun implements IDocItem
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

	/**
	 * Appends each element in order without clearing the list, so calling twice with the same list
	 * duplicates its fragments; a null argument throws NullPointerException at size().
	 */
	public void addAllText(ArrayList<DigitizedText> texts) 
	{
		for (int i = 0; i < texts.size(); i++)
			this.texts.add(texts.get(i));
		
	}

	protected Font runFont;

	/**
	 * Separate from the texts list; getText and setText never read or change that list.
	 */
	private DigitizedText text;

	public Font getFont() {
		return runFont;
	}

	public void setFont(Font value)
	{
		runFont = value;
	}

	/**
	 * Returns the live internal list, so callers can add or remove fragments directly.
	 */
	public List<DigitizedText> getTexts() {
		return texts;
	}

	private List<DigitizedText> texts = new ArrayList<DigitizedText>();

	public DigitizedTextRun() 
	{
		text = null;
		runFont = null;
	}

	public DigitizedText getText() {
		return text;
	}

	public void setText(DigitizedText value) 
	{
		this.text = value;
	}
}
