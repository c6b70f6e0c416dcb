package com.brinemex.documents;

import com.brinemex.documents.pdf.FontEmbedType;

import java.util.EventObject;

/**
 * An event that is generated when a new font is encountered. The listener for
 * this event can change the font embed type and whether embedding
 * restrictions are overridden.
 * 
 * 
 */
public class NewFontEncounteredEvent extends EventObject 
{ 
	
	private static final long serialVersionUID = 1L;
	
	private String fontName ;
	
	private int fontStyle ;
	
	private FontEmbedType fontEmbedType ;
	
	private boolean fontEmbedOverrideRestriction = false;
	

	public NewFontEncounteredEvent(Object source, String fontName, int fontStyle, FontEmbedType fontEmbedType, boolean fontEmbedOverrideRestriction) 
	{
		super(source);
		this.fontName = fontName;
		this.fontStyle = fontStyle;
		this.fontEmbedType = fontEmbedType;
		this.fontEmbedOverrideRestriction = fontEmbedOverrideRestriction;
	}

	public String getFontName() 
	{
		return fontName;
	}
	
	public void setFontEmbedType(FontEmbedType fontEmbedType) 
	{
		this.fontEmbedType = fontEmbedType;
	}
	
	public void setFontEmbedOverrideRestriction(
			boolean fontEmbedOverrideRestriction) {
		this.fontEmbedOverrideRestriction = fontEmbedOverrideRestriction;
	}

	public boolean isFontEmbedOverrideRestriction() {
		return fontEmbedOverrideRestriction;
	}

	public int getFontStyle() {
		return fontStyle;
	}

	public FontEmbedType getFontEmbedType() 
	{
		return fontEmbedType;
	}
}
