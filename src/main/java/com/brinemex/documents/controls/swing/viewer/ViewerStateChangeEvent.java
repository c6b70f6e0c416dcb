package com.brinemex.documents.controls.swing.viewer;

import com.brinemex.documents.PageLayout;
import com.brinemex.documents.enums.RotationAngle;

/**
 * State of the viewer has changed.
 */
public class ViewerStateChangeEvent extends ViewerEvent 
{
	private static final long serialVersionUID = 1L;
	/** Rotation angle of the viewer. */
	private RotationAngle rotationAngle;
	/** Current page number displayed in the viewer. */
	private int currentPageNumber;
	/** The zoom object. */
	private Zoom zoom;
	/** Page layout. */
	private PageLayout pageLayout;
	
	void setPageLayout(PageLayout pageLayout)
	{
		this.pageLayout=pageLayout;
	}
	public PageLayout getPageLayout()
	{
		return pageLayout;
	}
	void setZoom(Zoom zoom)
	{
		this.zoom=zoom;
	}
	/**
	 * Gets the zoom.
	 * @return 		Zoom object.
	 */
	public Zoom getZoom()  {
		return zoom;
	}
	public int getCurrentPageNumber()
	{
		return currentPageNumber;
	}
	void setRotationAngle(RotationAngle rotationAngle)
	{
		this.rotationAngle=rotationAngle;
	}
	/**
	 * Constructor for this event.
	 * @param source		source
	 */
	 public ViewerStateChangeEvent(Object source){
		super(source);
	}
	void setCurrentPage(int currentPageNumber)
	{
		this.currentPageNumber=currentPageNumber;
	}
	public RotationAngle getRotationAngle()
	{
		return rotationAngle;
	}
}
