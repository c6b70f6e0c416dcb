package com.brinemex.documents.controls.swing.viewer;

public interface DocumentViewerListener {
	
	/**
	 * Notifies that the current page of the viewer has changed.
	 *
	 * @param event contains data about the page change.
	 */
	public void pageChanged(ViewerPageChangeEvent event);
	
	/**
	 * Notifies that the zoom level of the viewer has changed.
	 *
	 * @param event contains data about the zoom change.
	 */
	public void zoomChanged(ViewerZoomChangeEvent event);
	
	/**
	 * Notifies of the need for a password when loading a protected
	 * document.
	 *
	 * @param event contains data which is used to enter a password.
	 */
	public void needPassword(ViewerNeedPasswordEvent event);
	
	/**
	 * Notifies of a change of state of the viewer.
	 *
	 * @param event contains data about the viewer state change.
	 */
	public void viewerStateChanged(ViewerStateChangeEvent event);
	
	/**
	 * Notifies that the page layout of the viewer has changed.
	 *
	 * @param event contains data about the page layout change.
	 */
	public void pageLayoutChanged(ViewerPageLayoutChangeEvent event);
	
	/**
	 * Notifies that the rotation angle has changed on a single page or all the pages of
	 * the document.
	 * 
	 * @param event contains data about the rotation change.
	 */
	public void rotationChanged(ViewerRotationChangeEvent event);
	
	/**
	 * Notifies that a render operation within a given viewer component
	 * has failed.
	 * 
	 * @param event error render event which contains information about the error.
	 */
	public void error(ViewerRenderErrorEvent event);
}
