package com.brinemex.documents.dom;

import com.brinemex.core.dom.Run;

/**	
 * 
 * Represents an image run in a document
 *
 */

public class ImageRun extends Run{
	
	/**
	 * 
	 * @return The Image object that this Run contains. 
	 */
	public DocImage getImage() {
		return image;
	}
	/**
	 * 
	 * @param image The Image object that this Run contains.
	 */
	public void setImage(DocImage image) {
		this.image = image;
	}
	
	protected DocImage image = null;
}
