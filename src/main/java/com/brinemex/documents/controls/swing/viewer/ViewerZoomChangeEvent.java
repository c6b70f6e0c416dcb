package com.brinemex.documents.controls.swing.viewer;

/**
 * Zoom of the viewer has changed.
 */
public class ViewerZoomChangeEvent extends ViewerEvent 
{
	private static final long serialVersionUID = 1L;

	private Zoom zoom;
	/**
	 * @param zoom 			zoom
	 */
	void setZoom(Zoom zoom)
	{
		this.zoom=zoom;
	}

	/**
	 * Constructor for this event.
	 * @param source		source
	 * @param zoom          zoom
	 */
	public ViewerZoomChangeEvent(Object source, Zoom zoom) {
      super(source);
		this.zoom=zoom;
	}
	 
	/**
	 * Get value of zoom.
	 * @return 			Zoom object.
	 */
	 public Zoom getZoom(){
	   return zoom;
	}
	
}
