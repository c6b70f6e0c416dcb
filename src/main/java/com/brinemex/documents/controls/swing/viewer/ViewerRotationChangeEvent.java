package com.brinemex.documents.controls.swing.viewer;

import com.brinemex.documents.enums.RotationAngle;

/**
 *  This event gets fired when the document or specific pages are rotated.
 */
public class ViewerRotationChangeEvent extends ViewerEvent 
{
	private static final long serialVersionUID = 1L;
	/** Contains rotated page numbers. */
	private int[] rotatedPageNumbers = new int[0];
	/** Contains rotation angle. */
	private RotationAngle rotationAngle;
	/** Whether specific pages were rotated. */
	private boolean rotatedSpecificPages = false;
	
	void setRotationAngle(RotationAngle rotationAngle) {
		this.rotationAngle = rotationAngle;
	}
	
	/**
	* Constructor for this event.
	* @param source		source
	* @param rotationAngle angle
	* @param rotatedPageNumbers pages numbers
	*/
	public ViewerRotationChangeEvent(Object source, RotationAngle rotationAngle, int[] rotatedPageNumbers)
	{
		super(source);
		this.rotationAngle = rotationAngle;
		this.rotatedSpecificPages = true;
		this.rotatedPageNumbers = rotatedPageNumbers;
	}

	/**
	* Constructor for this event.
	* @param source		source
	* @param rotationAngle angle
	*/
	public ViewerRotationChangeEvent (Object source, RotationAngle rotationAngle)
	{
		super(source);
		this.rotationAngle = rotationAngle;
	}
	
	/**
	 * @return Rotated page numbers. Empty when no specific pages were given.
	 */
	public int[] getRotatedPageNumbers()
	{
		return rotatedPageNumbers;
	}

	/**
	 * @return the rotatedSpecificPages
	 */
	public boolean isRotatedSpecificPages() 
	{
		return rotatedSpecificPages;
	}

	/**
	 * @return Applied rotation angle.
	 */
	public RotationAngle getRotationAngle()
	{
		return rotationAngle;
	}
}
