package com.brinemex.documents.controls.swing.viewer;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.documents.FormatNotSupportedException;
import com.brinemex.documents.IDocument;
import com.brinemex.documents.IncorrectPasswordException;
import com.brinemex.documents.PageLayout;
import com.brinemex.documents.enums.RotationAngle;

import java.awt.Color;
import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * <p>
 * IViewer is an interface to a generic Viewer that provides the necessary abstractions for apps
 * to use
 * </p>
 */
public interface IViewer {
	
	/**
	 * Adds an event listener
	 * @param listener
	 */
	public void addViewerListener(DocumentViewerListener listener);

	/**
	 * Closes the currently loaded document.
	 * @throws IOException
	 */
	public void closeDocument() throws IOException;

	/**
	 * Zooms out to the previous predefined zoom value from the zoom set.
	 * @return a boolean indicating whether the zoom level changed
	 */
	public boolean zoomOut();

	/**
	 * Zooms In to the next predefined zoom value for a given zoom value from the
	 * zoom set.
	 * @return a boolean indicating whether the zoom level changed
	 */
	public boolean zoomIn();

	/**returns the page layout settings for pages in a document
	 * @return an instance of PageLayout
	 */
	public PageLayout getPageLayout();

	/**
	 * Loads a document of a given format and contained in the InputStream.
	 * @param is InputStream which holds the contents of the document to be loaded
	 * @param userPassword Password to be used while loading a copy protected document
	 * @throws FormatNotSupportedException if the document format is not supported
	 * @throws DocumentStudioException if any error occurs while loading the document
	 */
	public void loadDocument(InputStream is, String userPassword)
		throws IOException, FormatNotSupportedException, IncorrectPasswordException, DocumentStudioException;

	/**
	 * Loads a document of a given format and contained in the File.
	 * @param path File path and name of the document to be loaded
	 * @param userPassword Password to be used while loading a copy protected document
	 * @throws IOException if any I/O error occurs
	 * @throws FormatNotSupportedException if the document format is not supported
	 * @throws IncorrectPasswordException if document is copy protected and neither a valid user nor owner password is provided
	 * @throws DocumentStudioException if any error occurs while loading the document
	 */
	public void loadDocument(String path, String userPassword)
		throws IOException, FormatNotSupportedException, IncorrectPasswordException, DocumentStudioException;
	
	/**
	 * Goes to the previous page in the document.
	 * @return the page number to which moved to
	 * @throws DocumentStudioException
	 */
	public int previousPage() throws DocumentStudioException;
	
	/**
	 * Returns the predefined zoom values as an array of type double.
	 * @return the predefined zoom values
	 */
	public double[] getPredefinedZoomValues();

	/**
	 * Removes an event listener
	 * @param listener
	 */
	public void removeViewerListener(DocumentViewerListener listener);
	
	/**
	 * Sets/gets the border width for the PageViewer.
	 * Border width is the width of the padding around each page's border.
	 * @param newWidth border width
	 */
	public void setBorderWidth(int newWidth);
	public int getBorderWidth();

	/**
	 * @return currently used rotation angle
	 */
	public RotationAngle getRotationAngle();
	
	/**
	 * Sets the color for the viewer background.
	 * @param color viewer background Color
	 */
	
	public void setBackgroundColor(Color color);
	
	/**
	 * Returns the minimum zoom value for a given zoom value from the
	 * zoom set.
	 * @return the minimum zoom value
	 */
	public double getMinZoomVal();

	
	public void firstPage() throws DocumentStudioException;
	
	/**
	 * Configures the viewer with a new page layout mode and options
	 * for continuous scrolling and arrangement of cover page.
	 * @param pageLayout the new PageLayout with which to configure the viewer 
	 * @throws DocumentStudioException
	 */
	public void setPageLayout(PageLayout pageLayout) throws DocumentStudioException;

	public IDocument getActiveDocument();
	/**
	 * Zooms to a given zoom value.
	 * 
	 * @param newZoom the value to which to zoom to
	 */
	public void zoomTo(Zoom newZoom);


	public void rotateAllPagesAntiClockwise();


	public void rotateAllPagesClockwise();
	
	public void lastPage() throws DocumentStudioException;
	
	/**
	 * Rotates a page to a given rotation angle. This method actually
	 * adds the specified angle of rotation to the current angle value.
	 * 
	 * @param rotation the rotation angle to which to rotate the page
	 * @param pageNum the page num of the page to be rotated.
	 *     Page numbers start from 1.
	 */
	public void rotatePageTo(RotationAngle rotation, int pageNum);
	
	/**
	 * Rotates a page with falls within the given page range expression
	 * to a given rotation angle. This method actually adds the specified angle
	 * of rotation to the current angle value.
	 * 
	 * @param rotation the rotation angle to which to rotate the page
	 * @param pageRangeExpr the page range expression containing the page num of the pages to be rotated.
	 */
	public void rotatePageTo(RotationAngle rotation, String pageRangeExpr);
	
	/**
	 * Returns the number of pages in the currently loaded document.
	 * 
	 * @return number of pages
	 */
	public int getPageCount();
	
	public void rotateAllPagesTo(RotationAngle rotation);
	
	/**
	 * Goes to the next page in the document.
	 * @return the page number to which moved to
	 * @throws DocumentStudioException
	 */
	public int nextPage() throws DocumentStudioException;


	public void refresh();
	
	public void resetAllPageRotation();
	
	/**
	 * Returns the viewer preferences.
	 * @return viewer preferences
	 */
	public ViewerPreferences getPreferences();


	public int[] getVisiblePageNumbers();

	public DocumentViewerListener[] getViewerListeners();
	
	public double getMaxZoomVal();
	
	public void dispose() throws IOException;

	public int getCurrentPageNumber();

	public Zoom getZoom();
	
	public boolean isDocumentLoaded();

	public Component getComponent();
	
	public List<String> getSupportedFormats();
	
	public void goToPageNumber(int pgNum) throws DocumentStudioException;
}
