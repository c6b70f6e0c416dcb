package com.brinemex.documents.dom;

import com.brinemex.documents.enums.ImageFormat;
import com.brinemex.documents.enums.ResourceLoc;

import java.awt.Image;

import org.openxml4j.exceptions.InvalidFormatException;

/**
 * 
 * Represents the image resource to be loaded
 *
 */
public class ImageResource extends Resource {
	protected ImageFormat imageFormat;
	private Image image;
	
	public ImageResource(){
		this("");
	}
	/**
	 * Constructor.
	 * @param resourceName The name of the image resource.
	 */
	public ImageResource(String resourceName) {
		super(resourceName);
	}
	/**
	 * 
	 * @return Returns the imageFormat
	 * @throws InvalidFormatException Declared for image format errors.
	 */
	public ImageFormat getImageFormat() throws InvalidFormatException {
		return this.imageFormat;
	}
	/**
	 * 
	 * @return Returns the loaded image.
	 */
	public final Image getImage() {
		return image;
	}
	/**
	 * 
	 * @param img The Image object to load for resource name. The objects will override the settings
	 * made by previous calls to SetResourceName().
	 */
	public final void setImage(Image img) {
		resourceLocation = ResourceLoc.OBJECT;
		image = img;

	}
	/**
	 * 
	 * @param imageFormat a member of the {@link ImageFormat} enum
	 */
	public void setImageFormat(ImageFormat imageFormat)
	{
		this.imageFormat = imageFormat;
	}
}
