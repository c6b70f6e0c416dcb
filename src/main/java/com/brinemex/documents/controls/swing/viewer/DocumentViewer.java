package com.brinemex.documents.controls.swing.viewer;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.FormatNotSupportedException;
import com.brinemex.documents.IDocument;
import com.brinemex.documents.IncorrectPasswordException;
import com.brinemex.documents.OCRSettings;
import com.brinemex.documents.PageLayout;
import com.brinemex.documents.dom.Styles;
import com.brinemex.documents.enums.RotationAngle;
import com.brinemex.documentstudio.Framework;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

/**
 * {@link DocumentViewer} component displays a paged document.
 * <p>
 * The actual rendering of the document ({@link IDocument}) takes place inside a
 * {@link ViewerPanel}.
 * <p>
 * It supports zooming, rotating, navigating pages in a document and page
 * layout.
 * <p>
 * If a document format is not supported, the
 * {@link FormatNotSupportedException} is thrown when the document is loaded,
 * indicating that it has a format this component doesn't understand.
 * <p>
 * Sample code :<br>
 * Loading a document using DocumentViewer :
 *<pre class="code">
 *   String password = "password";// Password for the document.
 *   String location = "sample.pdf";// Document path.
 * 
 *   // create a new viewer instance
 *   DocumentViewer documentViewer = new DocumentViewer();
 * 
 *   // load document
 *   documentViewer.loadDocument(location, password);
 * 
 *   // add the viewer (which you now display)
 *   JFrame f = new JFrame();
 *   JPanel jp = (JPanel) f.getContentPane();
 *   jp.setLayout(new BorderLayout());
 *   jp.add(documentViewer, BorderLayout.CENTER);
 * 
 *   // resize and display
 *   f.setVisible(true);
 *   f.setSize(new Dimension(600, 920));
 * </pre>
 */
public class DocumentViewer extends JPanel implements Serializable,
        ComponentListener, IViewer {

	private static final long serialVersionUID = 1L;

    /**
     * Defines the number of points per inch.
     */
    final static double POINTS_PER_INCH = 72;

    /**
     * Defines the capacity of the rendering queue
     */
    private static final int QUEUE_CAPACITY = 10;
    
    /**
     * Internal member variable for storing the password.
     */
    protected String internalPassword;
    
	/**
	 * Collection of all viewer listeners.
	 * @see DocumentViewerListener
	 */
	private List<DocumentViewerListener> viewerListeners = null;
	
    /**
     * Specifies the viewer preferences.
     */
	ViewerPreferences preferences;
    
	/**
	 * Specifies the page layout.
	 */
	PageLayout pageLayout;
    
	/**
	 * Current page number of the loaded document.
	 */
	int currentPageNumber = 1;

	/**
	 * Reference to the viewer instance. 
	 */
    IViewer engineViewer = null;


    private List<String> supportedFormats = new ArrayList<String>();

    /**
     * Gets the list of supported file extensions.
     */    
    @Override
    public List<String> getSupportedFormats() {
        return supportedFormats;
    }

    private RotationAngle rotationAngle;
    private Zoom zoom;
    
    ThreadPool renderQueue;
    
    /**
     * Returns the maximum zoom value.
     *
     * @return Maximum zoom value supported for the component.
     */
	@Override
	public double getMaxZoomVal() {
		return engineViewer.getMaxZoomVal();
	}

	/**
	 * Returns the minimum zoom value
	 * 
	 * @return Minimum zoom value supported for the component.
	 */
	@Override
	public double getMinZoomVal() {
		return engineViewer.getMinZoomVal();
	}

    /**
     * Creates a new {@link DocumentViewer} component with the default 
     * ViewerPreferences. 
     */
    public DocumentViewer() {
        super();

        setLayout(new BorderLayout());

        preferences = new ViewerPreferences();
        zoom = new Zoom();
        pageLayout = new PageLayout();
        viewerListeners = new ArrayList<DocumentViewerListener>();
        this.setBackground(Color.gray);

        // initializing password string
        internalPassword = "";

        // preparing initial supported formats array
        supportedFormats.addAll(Arrays.asList(Framework
                .getSupportedFileExtensions()));
        
        initRenderQueue();
        
        rotationAngle = RotationAngle.Zero;

        // register for refresh viewer on component resize
        addComponentListener(this);

    }

    /**
     * Returns if the document is fully or partially loaded.
     * 
     * @return {@code true} if document fully loaded, {@code false} otherwise.
     */
    @Override
    public boolean isDocumentLoaded() {
        if (engineViewer != null)
            return engineViewer.isDocumentLoaded();
        return false;
    }

    /**
     * Loads the document specified as a file.
     * <p>
     * The method throws FormatNotSupportedException if there is no document
     * engine available for the file format of the document.
     * <p>
     * <strong>Note:</strong> Once a document has been loaded, you must either
     * close it using the closeDocument method or "dispose" the component via
     * its dispose method.
     * <p>
     * @param fileName
     *            name of the file containing the document to be loaded
     * @param password
     *            password of the document, if it is password protected
     * @throws FormatNotSupportedException
     *             if the format of the document is not supported
     * @throws IncorrectPasswordException
     *             if the password is invalid
     * @throws IOException
     *             if the file is not found
     * @throws DocumentStudioException
     *             if the viewer has an unexpected problem dealing with the
     *             information in the document
     */
    @Override
	public void loadDocument(String fileName, String password)
    		throws IOException, FormatNotSupportedException,
            IncorrectPasswordException, DocumentStudioException {
        
		internalPassword = password == null ? "" : password;

		Class engineClass = Framework.lookupDocumentEngineClass(fileName);
        
		if (engineClass == null)
			throw new FormatNotSupportedException(
					ExceptionMessages.getString(
							OCRSettings.decodeString("")));  // $NON-NLS-1$

        // replace the current viewer with the newly created one
        createEngineViewer(engineClass);

        if (engineViewer != null) {
            // load
            engineViewer.loadDocument(fileName, password);

            updateEngineViewer();
        }

        validate();
        
        initRenderQueue();
        renderQueue.processRequests(true);   //start processing render requests
    }

    /**
     * Loads the document available from an input stream.
     * <p>
     * <strong>Note</strong> Once a document has been loaded, you must either
     * close it using the closeDocument method or "dispose" the viewer via its
     * dispose method.
     * <p>
     * @param inputStream
     *            input stream from which the content of the document is to be
     *            read
     * @param password
     *            password of the document, if it is password protected
     * @throws FormatNotSupportedException
     *             if the format of the document is not supported
     * @throws IncorrectPasswordException
     *             if the password is invalid
     * @throws DocumentStudioException
     *             if the viewer has an unexpected problem dealing with the
     *             information in the document
     */
    @Override
    public void loadDocument(InputStream inputStream, String password)
    		throws IOException, FormatNotSupportedException,
            IncorrectPasswordException, DocumentStudioException {

        internalPassword = password == null ? "" : password;

        BufferedInputStream bis = null;
        if (inputStream instanceof BufferedInputStream) {
            bis = (BufferedInputStream) inputStream;
        } else {
            bis = new BufferedInputStream(inputStream);
        }

		Class engineClass = Framework.lookupDocumentEngineClass(bis);
        
        if (engineClass == null) {
            throw new FormatNotSupportedException(
                    ExceptionMessages.getString(
                    		Styles.decodeString("")));  // $NON-NLS-1$
        }

        // replace the current viewer with the newly created one
        createEngineViewer(engineClass);

        if (engineViewer != null) {
            //load 
            engineViewer.loadDocument(bis, password);

            updateEngineViewer();
        }

        validate();
        
        initRenderQueue();
        renderQueue.processRequests(true);   //start processing render requests
    }

    /**
     * Closes the document and the corresponding input stream or file  which was
     * used to load the document. If no document is loaded using a call to 
     * loadDocument, this method has no effect.
     * <p>
     * The viewer is unusable after closing the document. It can be reused only
     * if a new document is loaded using loadDocument.
     * 
     * @throws IOException
     *             if there is a problem in closing the stream / file
     */
    @Override
    public void closeDocument() throws IOException {
        //pause rendering
        if (renderQueue != null) {
            renderQueue.processRequests(false);
            renderQueue.stopRunningWorkers();
        }

        if (engineViewer != null) {
            engineViewer.closeDocument();
        }

        //remove the frame
        this.removeAll();
        this.invalidate();
        this.repaint();
    }

    /**
     * Disposes of the viewer component along with all its related resources.
     * <p>
     * The viewer is unusable after disposing it. A new instance of the viewer
     * must be created to reuse its functionality.
     * 
     * @throws IOException
     *             if there is a problem while closing the document
     * @see #closeDocument()
     */
    @Override
    public void dispose() throws IOException {
        closeDocument();
        
        if (engineViewer != null) {
        	engineViewer.dispose();
        }
        
        if (renderQueue != null) {
            renderQueue.stopAllWorkers();
            renderQueue = null;
        }
    }
    
    /**
     * Refreshes the view of the loaded document.
     * <p>
     * If no document is loaded using a call to loadDocument, this method has 
     * no effect.
     */
    @Override
    public void refresh() {
        if (engineViewer != null) {
        	engineViewer.refresh();
        }
    }
    
    @Override
    public IDocument getActiveDocument() {
        return engineViewer != null ? engineViewer.getActiveDocument() : null;
    }

    /**
     * Returns the current page number corresponding to the currently fully 
     * visible page.
     * 
     * @return the current page number, or the last known page number if no
     *         document is loaded using loadDocument
     */
    @Override
    public int getCurrentPageNumber() {
    	currentPageNumber = engineViewer == null ? currentPageNumber : 
    		engineViewer.getCurrentPageNumber();
    	return currentPageNumber;
    }

    /**
     * Goes to a specified page number.
     * <p>
     * @param gotoPageNum
     *            page number to navigate to.
     * @throws DocumentStudioException
     *             if an error occurred during page navigation.
     */
    @Override
    public void goToPageNumber(int gotoPageNum) 
    		throws DocumentStudioException {
    	if (engineViewer != null) {
    		engineViewer.goToPageNumber(gotoPageNum);
    	}
        int oldPageNumber = currentPageNumber;
        currentPageNumber = gotoPageNum;
    }

	/**
	 * Determines the current fully visible page numbers.
	 * 
     * @return A list of page numbers being shown.
	 */
	@Override
	public int[] getVisiblePageNumbers() {
		return engineViewer.getVisiblePageNumbers();
	}
    
    /**
     * Loads the first page of the document and makes it visible.
     * <p>
     * @throws DocumentStudioException
     *             if an error occurred during navigating the page.
     */
    @Override
	public void firstPage() 
    		throws DocumentStudioException {
    	if (engineViewer != null) {
    		engineViewer.firstPage();
    	}
    }
    
    /**
     * Loads the next page of the document and makes it visible.
     * <p>
     * @return Number of the page that was loaded now
     * @throws DocumentStudioException
     *             if an error occurred during navigating the page.
     */
    @Override
	public int nextPage() 
    		throws DocumentStudioException {
    	return engineViewer == null ? 0 : 
    			engineViewer.nextPage();
    }

    /**
     * Loads the previous page of the document and makes it visible.
     * <p>
     * @return Number of the page that was loaded now
     * @throws DocumentStudioException
     *             if an error occurred during navigating the page.
     */
    @Override
	public int previousPage() 
    		throws DocumentStudioException {
    	return engineViewer == null ? 0 : 
    			engineViewer.previousPage();
    }
    
    /**
     * Loads the last page of the document and makes it visible.
     * <p>
     * @throws DocumentStudioException
     *             if an error occurred during navigating the page.
     */
    @Override
    public void lastPage() 
    		throws DocumentStudioException {
    	if (engineViewer != null) {
    		engineViewer.lastPage();
    	}
    }
    
    /**
     * Gets the number of pages in the currently loaded document.
     * 
     * @return the total number of pages in the document, or 0 if no document is
     *         loaded using loadDocument
     */
    @Override
	public int getPageCount() {
        return engineViewer == null ? 0 : engineViewer.getPageCount();
    }

    /**
     * Returns the rendering page layout for the document.
     * 
     * @return the rendering page layout
     */
    @Override
	public PageLayout getPageLayout() {
        return engineViewer == null ? pageLayout : engineViewer.getPageLayout();
    }

    /**
     * Specifies a rendering page layout for this document.
     * 
     * @param pageLayout
     *            page layout to be set
     * @see #getPageLayout()
     * @throws DocumentStudioException
     *             if an error occurs while applying the layout
     */
    @Override
	public void setPageLayout(PageLayout pageLayout) 
    		throws DocumentStudioException {
        PageLayout oldPageLayout = this.pageLayout;
        
        if (engineViewer != null) {
        	engineViewer.setPageLayout(pageLayout);
        }
        
        this.pageLayout = pageLayout;
    }

    /**
     * Returns the rendering rotationAngle for all documents.
     * <p>
     * @return the rendering rotationAngle; default is 
     *         {@link RotationAngle#Zero},
     *         unless any explicitly provided using rotateAllPagesTo.
     */
    @Override
	public RotationAngle getRotationAngle() {
        return rotationAngle;
    }
    
    /**
     * Rotates all the pages in this document to a specified rotationAngle. 
     * <p>
     * @param rotationAngle
     *            rotation to be applied; 
     *            see {@link RotationAngle RotationAngle}. 
     */
    @Override
	public void rotateAllPagesTo(RotationAngle rotationAngle) {
        this.rotationAngle = rotationAngle;
        
        engineViewer.rotateAllPagesTo(rotationAngle);
    }
    
    /**
     * Rotates the specified page to the specified rotationAngle. 
     * <p>
     * 
     * @param angle
     *            rotation to be applied; 
     *            see {@link RotationAngle RotationAngle}.
     * @param pageNum
     *            pagenumber which is to be rotated.      
     */
    @Override
	public void rotatePageTo(RotationAngle angle, int pageNum) {
    	engineViewer.rotatePageTo(angle, pageNum);
    }

    /**
     * Rotates the specified pages to the specified rotationAngle
     * <p>
     * 
     * @param angle
     *            rotation to be applied; see {@link RotationAngle RotationAngle}.
     * @param pageRange
     *            pagenumbers which are to be rotated
     */
    @Override
	public void rotatePageTo(RotationAngle angle, String pageRange) {
        engineViewer.rotatePageTo(angle, pageRange);
    }
    
    /**
     * Resets the rotation of all pages.
     */
    @Override
	public void resetAllPageRotation() {
        engineViewer.resetAllPageRotation();
    }
    
    /**
     * Rotates all the pages in this document 90 degree anti-clockwise 
     * <p>
     */
    @Override
	public void rotateAllPagesAntiClockwise() {
    	engineViewer.rotateAllPagesAntiClockwise();
    }

    /**
     * Rotates all the pages in this document 90 degree clockwise
     * <p>
     */
    @Override
	public void rotateAllPagesClockwise() {
    	engineViewer.rotateAllPagesClockwise();
    }
    

    

    /**
     * Sets the current zoom to the specified value. 
     * 
     * @param zoom - reference to the zoom values
     */
    @Override
	 public void zoomTo(Zoom zoom) {
    	if (engineViewer != null) {
    		engineViewer.zoomTo(zoom);
    	}
        Zoom oldZoom = this.zoom;
        this.zoom = zoom;
    }
    
    /**
     * Gets the current zoom level of the component.
     * 
     * @return the Zoom object
     */
    @Override
	public Zoom getZoom() {
        return engineViewer == null ? zoom : engineViewer.getZoom();
    }
    
    /**
     * Returns an array which specifies the predefined zoom levels supported by
     * this component.
     * 
     * @return a double array containing the predefined zoom levels
     */
    @Override
	public double[] getPredefinedZoomValues() {
    	return engineViewer.getPredefinedZoomValues();
    }
    
    /**
     * Shrinks the page size.
     * 
     *@see #zoomTo(Zoom zoom)
     *@see #getZoom()
     *@return true if zoom changed, false otherwise
     */
    @Override
	public boolean zoomOut() {
        return engineViewer.zoomOut();
    }
    
    /**
     * Enlarges the page size.
     * @see #zoomTo(Zoom zoom)
     * @see #getZoom()
     * @return true if zoom changed, false otherwise
     */
    @Override
	public boolean zoomIn () {
        return engineViewer.zoomIn();
    }

    /**
     * Sets the border width (surrounding white space) of the page.
     * @param borderWidth size of the border in pixel, 
     *           0 means no border.
     */
    @Override
	public void setBorderWidth(int borderWidth) {
    	engineViewer.setBorderWidth(borderWidth);
    }
    
    /**
     * Returns the border width around the pages.
     * This is the white space surrounding a page.
     * 
     * @return border width in pixels
     */
    @Override
	public int getBorderWidth() {
    	return engineViewer.getBorderWidth();
    }
    
    /**
     * Returns the preferences currently being used by this component.
     * 
     * @return the viewer preferences object
     */
    @Override
	public ViewerPreferences getPreferences() {
        return preferences;
    }

    /**
     * Specify viewer preferences to be used by this component. 
     * 
     * @param viewerPreferences
     *            the viewer preferences object
     */
    public void setViewerPreferences(ViewerPreferences viewerPreferences) {
        this.preferences = viewerPreferences;
    }
    
    /**
     * Defines the background color of the viewer component.
     * 
     * @param backgroundColor
     *            the color of background to be set
     */
    @Override
	public void setBackgroundColor(Color backgroundColor) {
        setBackground(backgroundColor);
    }

    /**
     * Adds the specified listener to the receiving listener list.
     * 
     * @param listener
     *            the listener to be added to the list
     */
    @Override
	public void addViewerListener(DocumentViewerListener listener) {
        viewerListeners.add(listener);
    }

    /**
     * Removes the specified listener from the listener list.
     * 
     * @param listener
     *            the listener to be removed from the list
     */
    @Override
	public void removeViewerListener(DocumentViewerListener listener) {
        viewerListeners.remove(listener);
    }
	
    @Override
	public DocumentViewerListener[] getViewerListeners() {
    	return viewerListeners.toArray(new DocumentViewerListener[0]);
    }
    
	protected synchronized void sendErrorToRenderErrorHandler(Throwable th) {
		if (!viewerListeners.isEmpty()) {
			ViewerRenderErrorEvent event =
							new ViewerRenderErrorEvent(this, th);
			
			Iterator<DocumentViewerListener> iterator = viewerListeners.iterator();
			DocumentViewerListener currentListener;
			while (iterator.hasNext()) {
				currentListener = iterator.next();
				currentListener.error(event);
			}
		} else {
			th.printStackTrace();
		}
	}
    
    @Override
	public void componentShown(ComponentEvent e) {
        // do nothing
    }

    @Override
	public void componentMoved(ComponentEvent e) {
        // do nothing
    }

    @Override
	public void componentResized(ComponentEvent e) {
        refresh();
    }

    @Override
	public void componentHidden(ComponentEvent e) {
        // do nothing
    }

    @Override
    public Dimension getPreferredSize() {
        return preferredSize();
    }

    @Override
    public Dimension preferredSize() {
        return new Dimension(100,100); 
    }

    private void createEngineViewer(Class<? extends IDocument> engineClass) {

        // clear display and reset the current viewer
        this.removeAll();

        // creating new viewer 
        if (engineClass != null) {
            engineViewer = new ViewerPanel(engineClass, 
                    viewerListeners, this, preferences);

            add(engineViewer.getComponent(), 
                    OCRSettings.decodeString(""));  // $NON-NLS-1$
            
            restoreViewState();
        }
    }

    private void updateEngineViewer() throws DocumentStudioException {
        if (engineViewer != null) {
            //apply properties 
            try {
                engineViewer.setPageLayout(pageLayout);
            } catch (Exception e) {
                pageLayout = engineViewer.getPageLayout();
            }
            engineViewer.rotateAllPagesTo(getRotationAngle());
            engineViewer.zoomTo(getZoom());
        }
        invalidate();
    }

    private void restoreViewState() {
        // restore page layout
        try {
            engineViewer.setPageLayout(pageLayout);
        } catch (Exception e) {
            pageLayout = engineViewer.getPageLayout();
        }
        // restore page num
        try {
            engineViewer.goToPageNumber(currentPageNumber);
        } catch (Exception e) {
            currentPageNumber = engineViewer.getCurrentPageNumber();
        }
        //restore zoom
        engineViewer.zoomTo(zoom);
        //rotate all page to their set angle
        engineViewer.rotateAllPagesTo(rotationAngle);
    }
    
    private void initRenderQueue() {
        if (renderQueue == null) {
            renderQueue = new ThreadPool(QUEUE_CAPACITY);
        }
    }

    @Override
    public Component getComponent() {
        // return this
        return this;
    }

    @Override
    public void finalize() {
        try {
            dispose();
        } catch (Exception e) {
            // ignore the exception
        }
    }

}
