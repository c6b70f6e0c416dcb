package com.brinemex.documents.controls.swing.viewer;

/**
 * Event that gets fired when some error happens while rendering a page.
 */
public class ViewerRenderErrorEvent extends ViewerEvent 
{
	private static final long serialVersionUID = 1L;

	private Throwable cause;
	
	public Throwable getCause()
	{
		return this.cause;
	}

	public ViewerRenderErrorEvent(Object source, Throwable cause) 
	{
		super(source);
		this.cause = cause;
	}
}
