package com.brinemex.documents.controls.swing.viewer;

/**
 * Contains information for rendering scroll bars that appear in zoom panel.
 */
class ZoomScrollBarInfo extends ScrollBarInfo 
{

	/**
	 * Default values for scroll bars that appears in zoom panel.
	 */
	ZoomScrollBarInfo()
	{
		super();
	}
}
