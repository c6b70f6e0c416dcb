package com.brinemex.documents.controls.swing.viewer;

/**
 * Contains information for rendering scroll bars that appear in viewer.
 */
class ViewerScrollBarInfo extends ScrollBarInfo 
{

	/**
	 * Default values for scroll bars that appears in viewer.
	 */
	ViewerScrollBarInfo()
	{
		super();
	}
}
