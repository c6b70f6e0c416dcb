package com.brinemex.documents.dom;

import com.brinemex.core.graphics.Font;
import com.brinemex.documents.enums.ResourceLoc;

/**	
 * 
 * Represents the font resource to be loaded
 *
 */

public class FontResource extends Resource{
	private Font font;
	/**
	 * 
	 * @return Returns the font object to be used.
	 */
	public Font getFont() {
		return font;
	}
	/**
	 * 
	 * @param font A font object to load resource into. The objects will override the settings made by previous calls
	 * to setResourceName.
	 */
	public void setFont(Font font) {
		resourceLocation = ResourceLoc.OBJECT;
		this.font = font;
	}
	/**
	 * Constructor.
	 */
	public FontResource(){
		this("");
	}
	/**
	 * Creates an instance of FontResource
	 * @param resourceName The name of the resource to be loaded.
	 */
	public FontResource(String resourceName) {
		super(resourceName);
	}
}
