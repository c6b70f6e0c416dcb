/*
 * Holds the vertical metrics of one run: ascent and descent, their maxima, a maximum height and an
 * image flag, all as plain mutable fields. Nothing here computes or checks them, so keeping the
 * current values within the maxima is up to callers.
 */
package com.brinemex.documents.docx;

class RunMetrics 
{
	private float descent;

	private float maxHeight;

	private float maxDescent;

	private float maxAscent;

	/**
	 * Stays false, and the floats stay 0, until a setter is called.
	 */
	private boolean image;

	private float ascent;

	public void setAscent(float ascent)
	{
		this.ascent = ascent;
	
	}

	public void setMaxDescent(float maxDescent)
	{
		this.maxDescent = maxDescent;
	}

	public void setDescent(float descent)
	{
		this.descent = descent;
	
	}

	public void setMaxAscent(float maxAscent) 
	{
		this.maxAscent = maxAscent;
	}

	public float getMaxDescent() 
	{
		return this.maxDescent;
	}

	public float getMaxAscent() 
	{
		return this.maxAscent;
	}

	public boolean isImage() 
	{
		return this.image;
	}

	public void setImage(boolean isImage) 
	{
		this.image = isImage;
	}

	public float getAscent() 
	{
		return this.ascent;
	}

	public float getDescent() 
	{
		return this.descent;
	}

	public void setMaxHeight(float maxHeight) 
	{
		this.maxHeight = maxHeight;	
	}

	public float getMaxHeight() 
	{
		return this.maxHeight;
	}

}
