package com.brinemex.documents.controls.swing.viewer;

import com.brinemex.documents.pdf.PDFTextState;
import com.brinemex.documents.word.dom.LayoutEngine;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/** Contains information about zoom percentage and mode used to render pages in the viewer. Use this
 *  class for binding changes in the zoom percentage or mode to GUI components */
public class Zoom
{
	private PropertyChangeSupport changeSupport;
	ZoomMode zoomMode;
	
	double zoomPercentage;
	
	/** Removes the PropertyChangeListener.
	 * 
	 * @param pcl PropertyChangeListener.
	 */
	public void removePropertyChangeListener(PropertyChangeListener pcl)
	{
		changeSupport.removePropertyChangeListener(pcl);
	}
	
	/** Gets the zoom percentage currently used to render pages in the viewer.
	 * 
	 * @return Zoom percentage currently used to render pages in the viewer.
	 */
	public double getZoomPercentage()
	{
		return zoomPercentage;
	}
	
	/** Adds the PropertyChangeListener.
	 * 
	 * @param pcl PropertyChangeListener.
	 */
	public void addPropertyChangeListener(PropertyChangeListener pcl)
	{
		changeSupport.addPropertyChangeListener(pcl);
	}
	
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(LayoutEngine.decodeString("")).
			append(this.zoomPercentage).
			append("").
			append(this.zoomMode).
			append(']');
		return sb.toString();
	}
	
	/** Sets the mode which determines how zoom percentages are computed to render a page in the viewer. 
	 * 
	 * @param zoomMode Mode which determines how zoom percentages are computed to 
	 * render a page in the viewer.
	 */
	public void setZoomMode(ZoomMode zoomMode)
	{
		ZoomMode oldZoomMode = this.zoomMode;
		this.zoomMode = zoomMode;
		changeSupport.firePropertyChange(
			PDFTextState.decode(""), oldZoomMode, zoomMode);
	}
	
	public Zoom()
	{
		zoomPercentage = 100d;
		zoomMode = ZoomMode.CustomZoomPercent;
		changeSupport = new PropertyChangeSupport(this);
	}
	
	
	/** Creates an instance of Zoom from its String representations.
	 *  
	 *  @param sZoomPercentage This variable holds the zoom percentage to be set.
	 *  @param sZoomMode This variable holds the ZoomMode for Zoom instance.
	 */
	public static Zoom createZoom(String sZoomPercentage, String sZoomMode)
	{
		double zoomPercentage = Double.parseDouble(sZoomPercentage);
		ZoomMode zoomMode = ZoomMode.valueOf(sZoomMode);
		Zoom zoom = new Zoom();
		zoom.setZoomMode(zoomMode);
		zoom.zoomPercentage = zoomPercentage;
		return zoom;
	}
	
	/** Gets the mode used to determine zoom percentage of pages in the viewer.
	 * 
	 * @return Mode used to determine zoom percentage of pages in the viewer.
	 */
	public ZoomMode getZoomMode()
	{
		return zoomMode;
	}
	
	/** Constructs an instance of <code>Zoom</code> with zoom percentage and mode set to the given values.
	 * 
	 * @param zoomMode Zoom mode.
	 * @param zoomPercentage Zoom percentage.
	 */
	public Zoom(ZoomMode zoomMode, double zoomPercentage) 
	{
		this.zoomMode = zoomMode;
		this.zoomPercentage = zoomPercentage;
		changeSupport = new PropertyChangeSupport(this);
	}
	
	/** Sets the zoom percentage used to render pages in the viewer.
	 * 
	 * @param zoomPercentage Zoom percentage used to render pages in the viewer.
	 */
	public void setZoomPercentage(double zoomPercentage)
	{
		double oldZoomPercentage = this.zoomPercentage;
		this.zoomPercentage = zoomPercentage;
		changeSupport.firePropertyChange(LayoutEngine.decodeString(""),
			Double.valueOf(oldZoomPercentage), Double.valueOf(zoomPercentage));
	}
	
	/** Constructs an instance of <code>Zoom</code> with zoom percentage set to given value.
	 * 
	 * @param zoomPercentage Zoom percentage.
	 */
	public Zoom(double zoomPercentage) 
	{
		this.zoomPercentage = zoomPercentage;
		changeSupport = new PropertyChangeSupport(this);
	}

}
