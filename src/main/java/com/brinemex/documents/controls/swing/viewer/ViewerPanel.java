/*
 * Shows a document's pages as PageView components arranged by a GridBagLayout inside a
 * JScrollPane, and keeps a current page number, zoom percent, zoom mode and page layout mode in
 * step with scrolling, dragging and wheel input. loadDocument picks a controller by document type
 * and loads pages. Pages are then added either all at once (addPageComponents) or one by one as
 * pageLoaded callbacks arrive. applyLayout or setPageLayout arranges them and queues a zoom pass
 * on the event thread. Zoom changes go through setZoomPercent and applyZoomMode, which reapply the
 * current layout and restore the scroll position later with invokeLater. Scroll listening on the
 * ViewerScrollModel is switched off around programmatic scrolls, and every state change is pushed
 * to the registered DocumentViewerListeners.
 */
package com.brinemex.documents.controls.swing.viewer;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.IPage;
import com.brinemex.documents.BeginDigitizePageEvent;
import com.brinemex.documents.DocUtils;
import com.brinemex.documents.DocumentEvent;
import com.brinemex.documents.DocumentListener;
import com.brinemex.documents.EndDigitizePageEvent;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.FormatNotSupportedException;
import com.brinemex.documents.IDocument;
import com.brinemex.documents.IncorrectPasswordException;
import com.brinemex.documents.LastPageLoadedEvent;
import com.brinemex.documents.NeedFileNameEvent;
import com.brinemex.documents.NeedOutputStreamEvent;
import com.brinemex.documents.NeedPasswordEvent;
import com.brinemex.documents.PageLayout;
import com.brinemex.documents.PageLayoutMode;
import com.brinemex.documents.PageLoadedEvent;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.doc.DOC;
import com.brinemex.documents.docx.DOCX;
import com.brinemex.documents.enums.Operation;
import com.brinemex.documents.enums.RotationAngle;
import com.brinemex.documents.html.HTML;
import com.brinemex.documents.image.Image;
import com.brinemex.documents.pdf.PDF;
import com.brinemex.documents.pdf.PDFDocumentController;
import com.brinemex.documents.rtf.RTF;
import com.brinemex.documents.txt.TXT;
import com.brinemex.documentstudio.Framework;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BoundedRangeModel;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Acts as its own listener for component, mouse, wheel, scroll bar, document and preference
 * events, so one instance holds all viewer state and most callbacks read and write the same fields
 * (currentPage, columns, zoomPercent, pageLayout). Layout and scroll work is often split into an
 * immediate part and a part queued on the Swing event thread, because component locations are only
 * valid after the queued validation has run.
 */
class ViewerPanel extends JPanel implements IViewer, ComponentListener,
		MouseListener, MouseMotionListener, MouseWheelListener,
		AdjustmentListener, DocumentListener, PropertyChangeListener {
	
	private static final long serialVersionUID = 1L;

	static final int VIEW_NONE = 0;

	/**
	 * Selector values stored in the int field pageView and dispatched by applyZoomMode; any value
	 * outside 1 to 3 is treated as ZOOM_CUSTOM.
	 */
	static final int ZOOM_ACTUAL_SIZE = 1, ZOOM_FIT_PAGE = 2, ZOOM_FIT_WIDTH = 3, ZOOM_CUSTOM = 4;

	static final int INTERACTION_MODE_HAND = 1;

	/**
	 * Ascending percent steps used by zoomIn and zoomOut; the first and last entries also serve as
	 * the clamp range in setZoomPercent, so keep the array sorted and non-empty.
	 */
	private static final double[] PREDEFINED_ZOOM_VALUES = {0.01d, 0.25d, 
		0.5d, 1d, 6.25d, 8.33d, 12.5d, 25d, 33.33d, 50d, 66.67d, 75d, 100d,
		125d, 150d, 200d, 300d, 400d, 600d, 800d, 1200d, 1600d, 2400d,
		3200d, 6400d};    
	private static final double MIN_ZOOM = PREDEFINED_ZOOM_VALUES[0];
	private static final double MAX_ZOOM = PREDEFINED_ZOOM_VALUES[PREDEFINED_ZOOM_VALUES.length - 1];    
	private ZoomMode zoomMode = ZoomMode.ActualSize;
	/**
	 * Zoom as a percentage where 100 means one point is drawn at dpiY/72 pixels; the fit
	 * computations divide by that scale.
	 */
	private double zoomPercent = 100.0;

	private RotationAngle rotationAngle = RotationAngle.Zero;

	/**
	 * One-based page number; most lookups use pages.get(currentPage - 1), so it must stay between
	 * 1 and the page count while pages exist.
	 */
	private int currentPage = 1;
	private volatile boolean loaded = false;
	/**
	 * Read by every side-by-side computation; when true page 1 gets a row of its own and pairing
	 * parity flips (odd pages lead pairs instead of even ones).
	 */
	private boolean firstPageAlone = false;

	/**
	 * Column count of the current grid, used to turn a grid cell back into a page number and to
	 * jump a whole row in nextPage and previousPage.
	 */
	private int columns = 1;

	JScrollPane scrollPane;
	/**
	 * Replaces the vertical scroll bar's model in initComponents; setListening(false) is used
	 * around programmatic scrolls so those moves are not handled as user scrolling.
	 */
	private ViewerScrollModel scrollModel;
	JPanel pagePanel;
	/**
	 * Set while the user drags the vertical scroll bar or a zoom is being applied; endAdjusting
	 * clears it and queues a repaint.
	 */
	private volatile boolean adjusting;

	private ViewerPreferences preferences;
	private boolean previewEnabled = false;
	int interactionMode = 1;
	private PageLayout pageLayout = new PageLayout();
	/**
	 * Holds a zoom selector constant, not a component: the mode that applyZoomMode reapplies after
	 * resizes and relayouts.
	 */
	protected int pageView = 1;
	DocumentViewer viewer;
	/**
	 * Index i holds the view of page i + 1; the grid's component order is expected to match, since
	 * some code indexes pagePanel's children by page number.
	 */
	private volatile List<PageView> pages;

	/**
	 * Shared, mutable constraints reused for every addPageToGrid call; GridBagLayout stores a copy
	 * when a component is added, so edits after an add only affect later adds.
	 */
	GridBagConstraints gridConstraints = null;
	/**
	 * Constraints used only by the bulk path in addPageComponents, which stacks pages one per row.
	 */
	private GridBagConstraints pageConstraints;
	Insets pageInsets = new Insets(4, 4, 4, 4);
	/**
	 * Class used by createDocumentController to pick a controller; matching is by exact class
	 * identity.
	 */
	Class<? extends IDocument> documentType = null;
	PageableDocumentController documentController;
	List<DocumentListener> documentListeners;
	private List<DocumentViewerListener> viewerListeners = null;

	/**
	 * Rendering resolution read from the preferences and updated by propertyChange; dpiY / 72
	 * converts points to pixels in every zoom formula.
	 */
	double dpiX, dpiY;
	static final int POINTS_PER_INCH = 72;

	/**
	 * Mouse position at the previous press or drag step; each drag moves the scroll bars by the
	 * difference from it and then stores the new position.
	 */
	int lastMouseX = 0, lastMouseY = 0;

	private Cursor openHandCursor, closedHandCursor;
	/**
	 * True only when both hand cursors were built in initComponents; cursor changes are skipped
	 * otherwise.
	 */
	private boolean cursorsReady;

	/**
	 * Template for layouts with insets switched off; getPageInsets hands out a clone so callers
	 * can edit top and bottom freely.
	 */
	private static final Insets ZERO_INSETS = new Insets(0, 0, 0, 0);
	private boolean insetsEnabled = true;

	static final float SCALE_FACTOR = 1.5f;
	static float systemDpiScale;

	private int borderWidth;

	/**
	 * initComponents must run first because it creates scrollPane and pagePanel, which add and
	 * every later method use. The panel then registers for preference changes so later resolution
	 * changes reach propertyChange.
	 */
	ViewerPanel(Class<? extends IDocument> documentType, List<DocumentViewerListener> viewerListeners,
			DocumentViewer viewer, ViewerPreferences preferences) {
		initComponents();
		add(scrollPane, DocumentEvent.decodeString(""));
		pages = new ArrayList<PageView>();
		this.documentType = documentType;
		this.viewerListeners = viewerListeners;
		this.viewer = viewer;
		this.preferences = preferences;
		this.preferences.addPropertyChangeListener(this);
		dpiX = this.preferences.getRenderingSettings().getResolution().getDpiX();
		dpiY = this.preferences.getRenderingSettings().getResolution().getDpiY();
		documentListeners = new ArrayList<DocumentListener>();
		addComponentListener(this);
		try {
			// Reads a float from a system property into the static systemDpiScale, so the value is
			// shared by every viewer panel.
			systemDpiScale = Float.parseFloat(System.getProperty(com.brinemex.core.graphics.Rectangle.decodeString("")));
		} catch (Exception e) {
			// a missing or malformed property leaves the scale unchanged
		}
	}

	/**
	 * Rebuilds the grid from scratch with the given column count and then restores the view on the
	 * event thread. Before clearing, it records where inside the current page the viewport was;
	 * after the queued validation it scrolls back to that offset, or simply to the same page when
	 * the page was not visible or the offset was at its top.
	 */
	private void layoutColumns(int columns) {
		if (pages.isEmpty()) {
			return;
		}

		int oldPage = currentPage;
		Point oldVisibleRectLoc = null;
		// The offset is kept only when part of the page is visible; a zero-height visible rect
		// gives no position to restore.
		if (!pages.isEmpty() && currentPage - 1 < pages.size()) {
			PageView pageView = pages.get(currentPage - 1);
			if (pageView.getVisibleRect().height > 0) {
				oldVisibleRectLoc = pageView.getVisibleRect().getLocation();
			}
		}

		clearPagePanel();
		this.columns = columns;
		int x = -1, y = -1;
		gridConstraints.insets = getPageInsets();

		pagePanel.setLayout(new GridBagLayout());
		pagePanel.setBackground(Color.gray);

		for (int i = 0; i < pages.size(); i++) {
			JPanel pageView = pages.get(i);
			// With two columns, a lone first page and a side-by-side mode, page 1 goes to cell
			// (1,0) and later pages are paired from the second one on. Trace: i=0 gives (1,0)
			// WEST; i=1 gives (i+1)%2==0, so (0,1) EAST; i=2 gives (1,1) WEST, so pages 2 and 3
			// share row 1.
			if (columns == 2 && isFirstPageAlone() && ((pageLayout.getPageLayoutMode() == PageLayoutMode.SIDE_BY_SIDE) || 
					(pageLayout.getPageLayoutMode() == PageLayoutMode.SIDE_BY_SIDE_CONTINUOUS))) {
				if (i == 0) {
					x = 1;
					y = 0;
					gridConstraints.anchor = GridBagConstraints.WEST;
				} else {
					if ((i + 1) % columns == 0) {
						x = 0;
						y++;
						gridConstraints.anchor = GridBagConstraints.EAST;
					} else {
						x = 1;
						gridConstraints.anchor = GridBagConstraints.WEST;
					}
				}
			} else {
				// Row-major fill starting at (0,0) because y starts at -1. With three columns,
				// i=0,1,2 land in row 0 at x 0,1,2 and i=3 starts row 1. For two columns, the left
				// page hugs the right edge of its cell and the right page the left edge, so a pair
				// sits together.
				if (i % columns != 0) {
					x++;
					if (columns == 2) {
						gridConstraints.anchor = GridBagConstraints.WEST;
					} else {
						gridConstraints.anchor = GridBagConstraints.CENTER;
					}
				} else {
					x = 0;
					y++;
					if (columns == 2) {
						gridConstraints.anchor = GridBagConstraints.EAST;
					} else {
						gridConstraints.anchor = GridBagConstraints.CENTER;
					}
				}
			}
			addPageToGrid(pagePanel, pageView, x, y);
		}
		revalidatePages();

		final Point oldVisibleRectLocFinal = oldVisibleRectLoc;
		// Deferred because page locations are only correct after the revalidation queued above has
		// run on the event thread.
		Runnable scrollPosition = new Runnable() {
			public void run() {
				try {
					// An offset of y 0 means the page top was showing, so a plain goToPage gives
					// the same result and also applies the layout's own inset alignment.
					if (oldVisibleRectLocFinal != null && oldVisibleRectLocFinal.y > 0) {
						PageView pageView = pages.get(currentPage - 1);
						int scrollValue = pageView.getLocation().y + oldVisibleRectLocFinal.y;
						scrollPane.getVerticalScrollBar().setValue(scrollValue);
						if (oldVisibleRectLocFinal.x > 0) {
							scrollPane.getHorizontalScrollBar().setValue(pageView.getLocation().x + oldVisibleRectLocFinal.x);
						}
					} else {
						goToPage(oldPage);
					}
				} catch (Exception e) {
					viewer.sendErrorToRenderErrorHandler(e);
				}
			}
		};
		SwingUtilities.invokeLater(scrollPosition);
	}

	/**
	 * Returns array of page numbers that are currently visible 
	 * (even if partially) through the viewport.
	 * 
	 * @return array of visible page numbers
	 */
	public int[] getVisiblePageNumbers() {
		List<Integer> pageNumbers = new ArrayList<Integer>();
		// Validates first so every page's visible rect reflects the current layout before it is
		// measured.
		pagePanel.validate();
		for (Component childPanel : pagePanel.getComponents()) {
			if (childPanel instanceof PageView) {
				PageView pageView = (PageView) childPanel;
				Rectangle pageVisibleRect = pageView.getVisibleRect();
				if (pageVisibleRect.width > 0 && pageVisibleRect.height > 0) {
					pageNumbers.add(pageView.getPageNumber());
				}
			}
		}

		int[] intArray = new int[pageNumbers.size()];
		Iterator<Integer> iter = pageNumbers.iterator();
		for (int i = 0; i < pageNumbers.size(); i++) {
			intArray[i] = iter.next().intValue();
		}
		return intArray;
	}

	/**
	 * One column gives the widest page. Several columns give the sum of each column's widest page,
	 * with page i in column i % columns. Example: widths 600, 500, 700 in two columns give column
	 * 0 = 700 and column 1 = 500, so the total is 1200.
	 */
	private int totalPageWidth() {
		int totalPageWidth = 0, pageWidth = 0;

		if (columns == 1) {
			for (int i = 0, numPages = pages.size(); i < numPages; i++) {
				PageView pageView = pages.get(i);
				pageWidth = pageView.getPageWidth();
				if (totalPageWidth < pageWidth) {
					totalPageWidth = pageWidth;
				}
			}
		} else {
			int pageCol = 0, pageWidthArr[] = new int[columns];
			for (int i = 0, numPages = pages.size(); i < numPages; i++) {
				PageView pageView = pages.get(i);
				pageWidth = pageView.getPageWidth();
				pageCol = i % columns;
				if (pageWidthArr[pageCol] < pageWidth) {
					pageWidthArr[pageCol] = pageWidth;
				}
			}
			for (int i = 0, columnsCount = pageWidthArr.length; i < columnsCount; i++) {
				totalPageWidth += pageWidthArr[i];
			}
		}
		return totalPageWidth;
	}

	/**
	 * Returns -1 for an empty document, which applyZoomMode treats as nothing to apply. Otherwise
	 * it computes the zoom at which the relevant page or pair fits the viewport, taking the
	 * smaller of height fit and width fit for paged layouts and height fit only for continuous
	 * ones.
	 */
	private double computeFitPageZoom() {
		if (pages.isEmpty()) {
			return -1;
		}

		double fitPageZoom = zoomPercent;

		int pageHeight, pageWidth;

		if (pageLayout.getPageLayoutMode() == PageLayoutMode.SINGLE_PAGE) {
			PageView pageView = pages.get(currentPage - 1);
			pageHeight = pageView.getPageHeight();
			pageWidth = pageView.getPageWidth();
			int verticalInsets = pageInsets.top + pageInsets.bottom;
			int horizontalInsets = pageInsets.left + pageInsets.right;

			// Example at dpiY 96: dpiScale is 1.333. A viewport of 800 px over a 792-high page
			// plus 8 px of insets gives 800 / 800 * 100 / 1.333 = 75 percent.
			double dpiScale = dpiY / POINTS_PER_INCH;
			fitPageZoom = (double) pagePanel.getVisibleRect().height / (pageHeight + verticalInsets) * (100 * (1 / dpiScale));
			double fitPageZoomWidth = (double) pagePanel.getVisibleRect().width / (pageWidth + horizontalInsets) * (100 * (1 / dpiScale));
			if (fitPageZoom > fitPageZoomWidth) {
				fitPageZoom = fitPageZoomWidth;
			}
		} else if (pageLayout.getPageLayoutMode() == PageLayoutMode.SIDE_BY_SIDE) {
			int nextPageNumber = 0;
			PageView pageView2 = null;
			// Decides whether the current page is the second of its pair; if so the partner is the
			// previous page, otherwise the next one. Without a lone first page, pairs are (1,2),
			// (3,4), so page 4 pairs with 3; with one they are (2,3), (4,5).
			boolean oddPgFirst = false;
			if (isFirstPageAlone()) {
				if (currentPage % 2 != 0) {
					oddPgFirst = true;
				}
			} else {
				if (currentPage % 2 == 0) {
					oddPgFirst = true;
				}
			}
			if (oddPgFirst == false) {
				nextPageNumber = currentPage + 1;
			} else {
				nextPageNumber = currentPage - 1;
			}
			PageView pageView1 = pages.get(currentPage - 1);
			// The partner is only used when its number passes this bound check against the grid's
			// component count; otherwise the fit uses the current page alone.
			if ((nextPageNumber - 1) >= 0 && (nextPageNumber + 1) <= pagePanel.getComponentCount()) {
				pageView2 = pages.get(nextPageNumber - 1);
			}
			pageHeight = pageView1.getPageHeight();
			pageWidth = pageView1.getPageWidth();
			// A pair fits when the taller page's height and the two widths added together fit.
			if (pageView2 != null) {
				if (pageView2.getPageHeight() > pageHeight) {
					pageHeight = pageView2.getPageHeight();
				}
				pageWidth = pageWidth + pageView2.getPageWidth();
			}
			int verticalInsets = pageInsets.top + pageInsets.bottom;
			int horizontalInsets = pageInsets.left + pageInsets.right;
			double dpiScale = dpiY / POINTS_PER_INCH;
			fitPageZoom = (double) pagePanel.getVisibleRect().height / (pageHeight + verticalInsets) * (100 * (1 / dpiScale));
			double fitPageZoomWidth = (double) pagePanel.getVisibleRect().width / (pageWidth + horizontalInsets) * (100 * (1 / dpiScale));
			if (fitPageZoom > fitPageZoomWidth) {
				fitPageZoom = fitPageZoomWidth;
			}
		} else {
			// Continuous layouts fit the tallest page in the document vertically, using the insets
			// currently held in the shared constraints.
			int maxPageHeight = maxPageHeight();
			int verticalInsets = gridConstraints.insets.top + gridConstraints.insets.bottom;

			double dpiScale = dpiY / POINTS_PER_INCH;
			fitPageZoom = (double) pagePanel.getVisibleRect().height / (maxPageHeight + verticalInsets) * (100 * (1 / dpiScale));
		}
		double roundoff = 0;
		try {

			// The value is formatted with a DecimalFormat and parsed back to round it. Parsing can
			// fail when the locale writes a decimal comma, and then the unrounded value is kept.
			DecimalFormat decimalFormat = new DecimalFormat(com.brinemex.core.graphics.Rectangle.decodeString(""));
			String formatOutput = decimalFormat.format(fitPageZoom);
			roundoff = Double.parseDouble(formatOutput);
		} catch (NumberFormatException exception) {
			roundoff = fitPageZoom;
		}
		fitPageZoom = roundoff;
		return fitPageZoom;
	}

	/**
	 * Sets the zoom while keeping the same spot of the current page in view. The new value is
	 * clamped to 0.01 to 6400 and is only stored when the document is empty. An equal value
	 * returns at once; that early return is what ends the nested call applyZoomMode makes back
	 * into this method.
	 */
	void setZoomPercent(double zoomPercent) {
		if (zoomPercent < MIN_ZOOM) {
			zoomPercent = MIN_ZOOM;
		}
		if (zoomPercent > MAX_ZOOM) {
			zoomPercent = MAX_ZOOM;
		}

		if (pages.isEmpty()) {
			this.zoomPercent = zoomPercent;
			return;
		}

		if (this.zoomPercent == zoomPercent) {
			return;
		}
		// Marks adjusting and mutes scroll listening, so the relayout below does not move the
		// current page through scroll events; the queued runnable clears both afterwards.
		beginAdjusting();
		// turn off listening for scroll events
		scrollModel.setListening(false);

		double oldZoomPercent = this.zoomPercent;

		final int oldPageNumber = currentPage;
		Point pageVisRect = null;
		if (!pages.isEmpty() && currentPage - 1 < pages.size()) {
			PageView pageView = pages.get(currentPage - 1);
			pageVisRect = pageView.getVisibleRect().getLocation();
		}

		Point secondPageVisRect = null;
		int nextPage = 0;

		// In side-by-side mode, when the current page is the second of its pair, the partner's
		// visible offset is captured as well and preferred when restoring, since the viewport is
		// aligned to the pair's first page.
		if (pageLayout.getPageLayoutMode() == PageLayoutMode.SIDE_BY_SIDE) {
			boolean oddPgFirst = false;
			if (isFirstPageAlone()) {
				if (currentPage % 2 != 0) {
					oddPgFirst = true;
				}
			} else {
				if (currentPage % 2 == 0) {
					oddPgFirst = true;
				}
			}


			if (oddPgFirst && currentPage != 1) {
				nextPage = currentPage - 1;
				PageView pageView2 = pages.get(nextPage - 1);
				Rectangle secondPageVisibleRect = pageView2.getVisibleRect();
				if (secondPageVisibleRect.height != 0 && secondPageVisibleRect.width != 0) {
					secondPageVisRect = secondPageVisibleRect.getLocation();
				} else {
					secondPageVisRect = null;
				}
			}

		}
		// Stored before applyZoomMode runs: the fit modes call back into setZoomPercent with the
		// computed value, and that value must already equal the field for the call to return early
		// instead of recursing.
		this.zoomPercent = zoomPercent;

		// Classifies the new value so the remembered mode follows it. Exactly 100 becomes actual
		// size, a value equal to the rounded fit-page or fit-width zoom takes that mode, and
		// anything else is custom.
		if (zoomPercent == 100) {
			applyZoomMode(ZOOM_ACTUAL_SIZE);
		} else if (matchesFitPage(zoomPercent)) {
			applyZoomMode(ZOOM_FIT_PAGE);
		} else if (matchesFitWidth(zoomPercent)) {
			applyZoomMode(ZOOM_FIT_WIDTH);
		} else {
			applyZoomMode(ZOOM_CUSTOM);
		}        

		// Paged layouts recompute centering margins for the new page sizes; auto-fit may change
		// its column count; other layouts only need revalidation.
		if (pageLayout.getPageLayoutMode() == PageLayoutMode.SINGLE_PAGE) {
			relayoutSinglePage();
		} else if (pageLayout.getPageLayoutMode() == PageLayoutMode.SIDE_BY_SIDE) {
			relayoutSideBySide();
		} else if (pageLayout.getPageLayoutMode() == PageLayoutMode.AUTO_FIT_COLUMNS_IN_WINDOW) {
			relayoutAutoFit();
		} else {
			revalidatePages();
		}

		// turn on listening for scroll events
		scrollModel.setListening(true);

		final Point pageVisRectFinal = pageVisRect;
		final Point secondPageVisRectFinal = secondPageVisRect;
		final int nextPageFinal = nextPage;
		// Runs after the relayout has been validated. The saved offset is scaled by new/old zoom;
		// for example y 200 at 100 percent becomes 300 at 150 percent. The view then scrolls
		// there, and adjusting ends.
		Runnable scrollPosition = new Runnable() {
			public void run() {
				Point zoomedLoc = scaleScrollPoint(pageVisRectFinal,
						oldZoomPercent, ViewerPanel.this.zoomPercent);
				Point secondPageZoomedLoc = scaleScrollPoint(
						secondPageVisRectFinal, oldZoomPercent,
						ViewerPanel.this.zoomPercent);
				try {
					scrollModel.setListening(false);
					if (secondPageZoomedLoc != null) {
						scrollToPoint(nextPageFinal,
								secondPageZoomedLoc);
					} else {
						scrollToPoint(oldPageNumber, zoomedLoc);
					}
					// turn on listening for scroll events
					scrollModel.setListening(true);
					endAdjusting();
				} catch (Exception e) {
					viewer.sendErrorToRenderErrorHandler(e);
				}
			}
		};
		SwingUtilities.invokeLater(scrollPosition);
	}

	/**
	 * Rebuilds the whole grid as pairs, one pair per row, each page vertically centered when
	 * shorter than the viewport. It then restores the scroll position and reapplies the remembered
	 * zoom mode on the event thread. Before clearing, it notes whether the current page filled the
	 * viewport height (keep the exact offset) or was taller and scrolled past its top (pin its
	 * bottom later).
	 */
	private void layoutSideBySide() {
		if (pages.isEmpty()) {
			return;
		}
		PageView thisPage = null, nextPage = null;
		boolean invokeLater = false;
		int oldPage = currentPage;
		boolean oldVisRect = false;
		Point pageVisRect = null;
		if (pages != null && !pages.isEmpty() && currentPage - 1 < pages.size()) {
			thisPage = pages.get(currentPage - 1);
			if (thisPage.getVisibleRect().height > 0) {
				if (thisPage.getVisibleRect().height == pagePanel.getVisibleRect().height) {
					oldVisRect = true;
					pageVisRect = thisPage.getVisibleRect().getLocation();
				} else {
					if (thisPage.getSize().height > pagePanel.getVisibleRect().height) {
						if (thisPage.getVisibleRect().y > 0) {
							invokeLater = true;
						}
					}
				}
			}
		}
		final boolean invokeLaterFinal = invokeLater;


		final boolean oldVisRectFinal = oldVisRect;
		final Point pageVisRectFinal = pageVisRect;

		clearPagePanel();
		columns = 2;
		int x = -1, y = -1;
		gridConstraints.insets = getPageInsets();

		pagePanel.setLayout(new GridBagLayout());
		pagePanel.setBackground(Color.gray);
		x = 0;
		y = 0;
		gridConstraints.anchor = GridBagConstraints.CENTER;

		for (int i = 0, numPages = pages.size(); i < numPages;) {
			if (i == 0 && isFirstPageAlone()) {
				thisPage = pages.get(i);
				if (thisPage.getSize().height < pagePanel.getVisibleRect().height) {
					// Centering math: top is half the spare height and bottom takes the rounding
					// leftover, so top + page + bottom equals the viewport exactly. Example:
					// viewport 700, page 451 gives top 124, extent 699, residue 1, bottom 125.
					int topMargin = (pagePanel.getVisibleRect().height - thisPage.getPreferredSize().height) / 2;
					int thisExtent = thisPage.getPreferredSize().height + topMargin + topMargin;
					int residue = pagePanel.getVisibleRect().height - thisExtent;
					int bottomMargin = topMargin + residue;
					gridConstraints.insets.top = topMargin;
					gridConstraints.insets.bottom = bottomMargin;
				} else {
					gridConstraints.insets = getPageInsets();
				}
				if (pagePanel.getComponentCount() == 2) {
					gridConstraints.gridwidth = 2;
					x = 1;
					addPageToGrid(pagePanel, thisPage, x, y);
					gridConstraints.gridwidth = 1;
					x = 0;
					y++;
					i = i + 1;
				} else {
					gridConstraints.gridwidth = 2;
					addPageToGrid(pagePanel, thisPage, x, y);
					gridConstraints.gridwidth = 1;
					y++;
					i = i + 1;
				}
			} else {
				thisPage = pages.get(i);

				if ((i + 1) < numPages) {
					nextPage = pages.get(i + 1);
				} else {
					nextPage = null;
				}

				// Both pages of a pair get the same margins, taken from the taller one, so the row
				// is centered on the taller page and the shorter one is anchored against it by
				// EAST and WEST.
				if (nextPage != null) {
					if (thisPage.getSize().height > nextPage.getSize().height) {
						if (thisPage.getSize().height < pagePanel.getVisibleRect().height) {
							int topMargin = (pagePanel.getVisibleRect().height - thisPage.getPreferredSize().height) / 2;
							int thisExtent = thisPage.getPreferredSize().height + topMargin + topMargin;
							int residue = pagePanel.getVisibleRect().height - thisExtent;
							int bottomMargin = topMargin + residue;

							gridConstraints.insets.top = topMargin;
							gridConstraints.insets.bottom = bottomMargin;
						} else {
							gridConstraints.insets = getPageInsets();
						}
					} else {
						if (nextPage.getSize().height < pagePanel.getVisibleRect().height) {
							int topMargin = (pagePanel.getVisibleRect().height - nextPage.getPreferredSize().height) / 2;
							int thisExtent = nextPage.getPreferredSize().height + topMargin + topMargin;
							int residue = pagePanel.getVisibleRect().height - thisExtent;
							int bottomMargin = topMargin + residue;
							gridConstraints.insets.top = topMargin;
							gridConstraints.insets.bottom = bottomMargin;
						} else {
							gridConstraints.insets = getPageInsets();
						}
					}
					x = 0;
					gridConstraints.anchor = GridBagConstraints.EAST;
					addPageToGrid(pagePanel, thisPage, x, y);
					i = i + 1;
					x = 1;
					gridConstraints.anchor = GridBagConstraints.WEST;
					addPageToGrid(pagePanel, nextPage, x, y);
					y++;
					i = i + 1;
				} else {
					// An odd page left at the end sits alone in column 0 of its own row.
					if (thisPage.getSize().height < pagePanel.getVisibleRect().height) {
						int topMargin = (pagePanel.getVisibleRect().height - thisPage.getPreferredSize().height) / 2;
						int thisExtent = thisPage.getPreferredSize().height + topMargin + topMargin;
						int residue = pagePanel.getVisibleRect().height - thisExtent;
						int bottomMargin = topMargin + residue;

						gridConstraints.insets.top = topMargin;
						gridConstraints.insets.bottom = bottomMargin;
					} else {
						gridConstraints.insets = getPageInsets();
					}

					x = 0;
					gridConstraints.anchor = GridBagConstraints.EAST;
					addPageToGrid(pagePanel, thisPage, x, y);
					y++;
					i = i + 1;
				}
			}
		}
		revalidatePages();

		Runnable scrollPosition = new Runnable() {
			public void run() {
				try {
					// The pinned case scrolls so the bottom of the page and its bottom margin meet
					// the bottom of the viewport. This keeps a reader who was partway down a tall
					// page at its lower part rather than its top.
					if (invokeLaterFinal) {
						GridBagLayout set = null;
						GridBagConstraints gridCons = null;
						if (pages != null && currentPage - 1 < pages.size()) {
							PageView pageView = pages.get(currentPage - 1);
							set = (GridBagLayout) ((JPanel) pageView.getParent()).getLayout();
							gridCons = set.getConstraints(pageView);
							scrollPane.getVerticalScrollBar().setValue(pageView.getLocation().y + pageView.getSize().height + gridCons.insets.bottom - pagePanel.getVisibleRect().height);
						}
					} else {
						if (oldVisRectFinal != false) {
							PageView pageView = pages.get(currentPage - 1);
							scrollPane.getVerticalScrollBar().setValue(pageView.getLocation().y + pageVisRectFinal.y);
							if (pageVisRectFinal.x > 0) {
								scrollPane.getHorizontalScrollBar().setValue(pageView.getLocation().x + pageVisRectFinal.x);
							}
						} else {
							goToPage(oldPage);
						}
					}

					// Queued again so the zoom mode is reapplied only after the scroll restore has
					// run against the validated layout.
					Runnable pageFit = new Runnable() {
						public void run() {
							try {
								applyZoomMode(getPageView());
							} catch (Exception e) {
								viewer.sendErrorToRenderErrorHandler(e);
							}
						}
					};
					SwingUtilities.invokeLater(pageFit);
				} catch (Exception e) {
					viewer.sendErrorToRenderErrorHandler(e);
				}
			}
		};
		SwingUtilities.invokeLater(scrollPosition);
	}

	/**
	 * For the vertical bar, this refreshes the current page, mirrors the bar's dragging state into
	 * the adjusting flag, and starts a background thread to buffer pages around the current one
	 * once the drag ends. Horizontal moves refresh the page number except in single-page mode and
	 * buffer only for grids wider than two columns. Each finished scroll starts a new thread.
	 */
	public void adjustmentValueChanged(AdjustmentEvent event) {
		if (event.getSource() == scrollPane.getVerticalScrollBar() &&
				!pages.isEmpty() && currentPage > 0) {
			updateCurrentlyShowingPageNumber();
			if (event.getValueIsAdjusting()) {
				beginAdjusting();
			} else {
				endAdjusting();
			}

			if (event.getValueIsAdjusting() == false) {
				Thread changePageBuffer = new Thread(new Runnable() {
					public void run() {
						bufferVisiblePages();
					}
				}, DocumentEvent.decodeString(""));
				changePageBuffer.start();
			}
		} else if (event.getSource() == scrollPane.getHorizontalScrollBar()) {
			if (pageLayout.getPageLayoutMode() != PageLayoutMode.SINGLE_PAGE) {
				updateCurrentlyShowingPageNumber();
			}
			if (event.getValueIsAdjusting() == false) {
				if (columns > 2) {
					Thread horizontalNavBuffer = new Thread(new Runnable() {
						public void run() {
							bufferVisiblePages();
						}
					}, com.brinemex.core.graphics.Rectangle.decodeString(""));
					horizontalNavBuffer.start();
				}
			}
		}
	}

	/**
	 * Returns the largest step strictly below the current zoom, or the first step if none is
	 * lower. Examples: 100 gives 75, 80 gives 75, and 0.01 runs the index to -1, which is reset to
	 * 0, giving 0.01.
	 */
	private double previousZoomValue() {
		int currentZoomIndex = PREDEFINED_ZOOM_VALUES.length - 1;

		double zoomVal = getZoom().getZoomPercentage();

		for (; currentZoomIndex >= 0; currentZoomIndex--) {
			if (PREDEFINED_ZOOM_VALUES[currentZoomIndex] < zoomVal) {
				break;
			}
		}
		if (currentZoomIndex < 0) {
			currentZoomIndex = 0;
		}

		return PREDEFINED_ZOOM_VALUES[currentZoomIndex];
	}

	/**
	 * Changes only the panel-wide angle; angles set on single pages by rotatePageTo are left as
	 * they are. Listeners get an event without page numbers.
	 */
	public void rotateAllPagesTo(RotationAngle newAngle) {
		rotationAngle = newAngle;
		revalidatePages();
		if (viewerListeners != null) {
			ViewerRotationChangeEvent event = new ViewerRotationChangeEvent(viewer, getRotationAngle());
			Iterator<DocumentViewerListener> iterator = viewerListeners.iterator();
			while (iterator.hasNext()) {
				DocumentViewerListener listener = iterator.next();
				listener.rotationChanged(event);
			}
		}
	}

	/**
	 * Clamps a vertical scroll value so the viewport bottom never passes the page bottom. A page
	 * that fits the viewport is instead aligned by goToPage. Example: page at y 1000, height 1500,
	 * viewport 700 gives an upper bound of 1800, so a value of 2000 becomes 1800.
	 */
	protected void adjustValForSingleLayout(int value, int pageNumber) {
		int index = pageNumber - 1;
		PageView pageView = pages.get(index);
		Rectangle visibleRect = pagePanel.getVisibleRect();
		int currentLowerBound = pageView.getLocation().y + pageView.getSize().height;
		int currentUpperBound = currentLowerBound - visibleRect.height;
		if (pageView.getSize().height <= visibleRect.height) {
			try {
				goToPage(pageNumber);
			} catch (Exception e) {
				viewer.sendErrorToRenderErrorHandler(e);
			}
		} else if (value < currentUpperBound) {
			scrollPane.getVerticalScrollBar().setValue(value);
		} else {
			scrollPane.getVerticalScrollBar().setValue(currentUpperBound);
		}
	}

	public void endDigitizePage(EndDigitizePageEvent endDigitizePageEvent)
			throws DocumentStudioException {
	}

	public void rotatePageTo(RotationAngle newAngle, String pageRange) {
		// An empty range does nothing and fires no event. Otherwise each listed page is rotated,
		// and listeners get the list of affected page numbers. Each number is used directly as an
		// index into pages.
		if (!pageRange.isEmpty()) {
			PageRangeSettings prs = new PageRangeSettings(pageRange);
			Vector pageNumbers = DocUtils.getPageNumbers(prs, getPageCount(), false);
			int x[] = new int[pageNumbers.size()];
			for (int i = 0; i < pageNumbers.size(); i++) {
				Integer intValue = (Integer) pageNumbers.get(i);
				x[i] = intValue.intValue();
				PageView pageView = pages.get(intValue - 1);
				pageView.setPageRotationAngle(newAngle);
			}
			if (!pageNumbers.isEmpty()) {
				revalidatePages();
				if (viewerListeners != null) {
					ViewerRotationChangeEvent event = new ViewerRotationChangeEvent(viewer, getRotationAngle(), x);
					Iterator<DocumentViewerListener> iterator = viewerListeners.iterator();
					while (iterator.hasNext()) {
						DocumentViewerListener listener = iterator.next();
						listener.rotationChanged(event);
					}
				}
			}
		}
	}

	/**
	 * Keeps the existing components and only rewrites their top and bottom insets for the current
	 * viewport height. getConstraints returns a copy, so the edited copy has to be written back
	 * with setConstraints. The two queued runnables run in order: realign on the current page,
	 * then recompute which page is showing.
	 */
	private void relayoutSinglePage() {
		PageView pageView = null;
		GridBagLayout set = null;
		GridBagConstraints gridCons = null;
		for (int i = 0; i < pages.size(); i++) {
			pageView = pages.get(i);
			set = (GridBagLayout) ((JPanel) pageView.getParent()).getLayout();
			gridCons = set.getConstraints(pageView);
			if (pageView.getPreferredSize().height < pagePanel.getVisibleRect().height) {
				int topMargin = (pagePanel.getVisibleRect().height - pageView.getPreferredSize().height) / 2;
				int thisExtent = pageView.getPreferredSize().height + topMargin + topMargin;
				int residue = pagePanel.getVisibleRect().height - thisExtent;
				int bottomMargin = topMargin + residue;
				gridCons.insets.top = topMargin;
				gridCons.insets.bottom = bottomMargin;
			} else {
				gridCons.insets = getPageInsets();
			}
			set.setConstraints(pageView, gridCons);
		}
		revalidatePages();

		Runnable scrollPosition = new Runnable() {
			public void run() {
				try {
					goToPage(currentPage);
				} catch (Exception e) {
					viewer.sendErrorToRenderErrorHandler(e);
				}
			}
		};
		SwingUtilities.invokeLater(scrollPosition);

		Runnable updateCurrentPage = new Runnable() {
			public void run() {
				updateCurrentlyShowingPageNumber();
			}
		};
		SwingUtilities.invokeLater(updateCurrentPage);
	}

	public void rotatePageTo(RotationAngle newAngle, int pageNumber) {
		// An out-of-range number rotates nothing, but the panel is still revalidated and listeners
		// still get an event naming that number.
		if (1 <= (pageNumber) && (pageNumber) <= pages.size()) {
			PageView pageView = pages.get(pageNumber - 1);
			pageView.setPageRotationAngle(newAngle);
		}
		revalidatePages();
		if (viewerListeners != null) {
			ViewerRotationChangeEvent event = new ViewerRotationChangeEvent(viewer, getRotationAngle(), new int[]{pageNumber});
			Iterator<DocumentViewerListener> iterator = viewerListeners.iterator();
			while (iterator.hasNext()) {
				DocumentViewerListener listener = iterator.next();
				listener.rotationChanged(event);
			}
		}
	}

	public void loadDocument(InputStream stream, String password)
			throws FormatNotSupportedException, IncorrectPasswordException,
			DocumentStudioException, IOException {

		// Listeners must be wrapped before loading so documentListeners already holds them, and
		// this panel, when the controller starts reporting. For a DOCXDocumentController the bulk
		// add is skipped, so pages enter the panel through pageLoaded if the controller reports
		// them to its listeners.
		wrapViewerListeners();
		createDocumentController();
		documentController.loadDocument(stream, password, documentListeners);

		if (!(documentController instanceof DOCXDocumentController)) {
			addPageComponents();
		}
		onDocumentLoaded();
	}

	public ViewerPreferences getPreferences() {
		return preferences;
	}

	/**
	 * Returns -1 for an empty document. Single-page mode fits the current page's width. Other
	 * layouts fit the summed column widths plus each column's insets into the visible width less a
	 * margin: an Integer from UIManager under a key from decodeString, or 15 if that entry is
	 * absent.
	 */
	private double computeFitWidthZoom() {
		if (pages.isEmpty()) {
			return -1;
		}
		double fitWidthZoom = zoomPercent;        
		int width = 15;
		Object wd = UIManager.get(DocumentEvent.decodeString(""));
		if (wd != null) {
			width = (Integer) wd;
		}

		if (pageLayout.getPageLayoutMode() == PageLayoutMode.SINGLE_PAGE) {
			PageView pageView = pages.get(currentPage - 1);
			int totalPageWidth = pageView.getPageWidth();
			int horizontalInsets = pageInsets.left + pageInsets.right;
			double dpiScale = dpiY / POINTS_PER_INCH;

			fitWidthZoom = (double) pagePanel.getVisibleRect().width / (totalPageWidth + horizontalInsets) * (100 * (1 / dpiScale));
		} else {
			int totalPageWidth = totalPageWidth();

			int horizontalInsets = 0;
			if (columns == 1) {
				horizontalInsets = pageInsets.left + pageInsets.right;
			} else {
				horizontalInsets = (pageInsets.left + pageInsets.right) * columns;
			}

			double dpiScale = dpiY / POINTS_PER_INCH;

			// Example at dpiY 96 with two columns: widths summing to 1200 plus 2 * 8 px of insets
			// is 1216. A visible width of 1231 less 15 is 1216, giving 1 * 100 / 1.333 = 75
			// percent.
			fitWidthZoom = (double) (pagePanel.getVisibleRect().width - width) / (totalPageWidth + horizontalInsets) * (100 * (1 / dpiScale));            
		}

		double roundoff = 0;
		try {
			DecimalFormat decimalFormat = new DecimalFormat(com.brinemex.core.graphics.Rectangle.decodeString(""));
			String formatOutput = decimalFormat.format(fitWidthZoom);
			roundoff = Double.parseDouble(formatOutput);
		} catch (NumberFormatException exception) {
			roundoff = fitWidthZoom;
		}
		fitWidthZoom = roundoff;         
		return fitWidthZoom;
	}

	/**
	 * Pans within the current page during a hand drag in single-page mode. When the page is taller
	 * than the viewport and the drag would pass its top or bottom edge (insets included), the
	 * vertical bar stops at that edge and the horizontal bar still moves. Returns true when it
	 * clamped, so the caller consumes the drag.
	 */
	private boolean panSinglePage(MouseEvent event) {
		boolean consumeEvent = false;
		final int currentHorizontalScroll = scrollPane.getHorizontalScrollBar().getValue();
		int currentVerticalScroll = scrollPane.getVerticalScrollBar().getValue();
		int slideX = currentHorizontalScroll - (event.getX() - lastMouseX);
		int slideY = currentVerticalScroll - (event.getY() - lastMouseY);

		int index = currentPage - 1;
		PageView pageView = pages.get(index);

		if (pageView.getSize().height > pagePanel.getVisibleRect().height) {
			GridBagLayout set = (GridBagLayout) pagePanel.getLayout();
			GridBagConstraints gridCons = set.getConstraints(pageView);
			Rectangle visibleRect = pagePanel.getVisibleRect();

			if (slideY + visibleRect.height > pageView.getLocation().y + pageView.getSize().height + gridCons.insets.bottom) {
				int scrollTo = pageView.getLocation().y + pageView.getSize().height + gridCons.insets.bottom - visibleRect.height;

				scrollPane.getVerticalScrollBar().setValue(scrollTo);
				lastMouseY = event.getY();

				scrollPane.getHorizontalScrollBar().setValue(slideX);
				lastMouseX = event.getX();
				consumeEvent = true;
			} else if (slideY < pageView.getLocation().y - gridCons.insets.top) {
				int scrollTo = pageView.getLocation().y - gridCons.insets.top;
				scrollPane.getVerticalScrollBar().setValue(scrollTo);
				lastMouseY = event.getY();

				scrollPane.getHorizontalScrollBar().setValue(slideX);
				lastMouseX = event.getX();
				consumeEvent = true;
			}
		}
		return consumeEvent;
	}

	List<PageView> getPages() {
		return pages;
	}

	/**
	 * Called once per page as the controller reports it. The first page triggers a full layout
	 * with a queued zoom pass. Later pages go through the incremental layouts, which append only
	 * the newest page at its computed cell. Listeners receive a state event and a page event after
	 * every page.
	 */
	public void pageLoaded(final PageLoadedEvent pageLoadedEvent) throws IOException {
		IPage page = pageLoadedEvent.getPage();
		int pgNum = pageLoadedEvent.getPageNum();
		final PageView pageView = new PageView(pgNum, this, page);
		pages.add(pageView);
		
		try {
			if (pages.size() == 1) {
				applyLayout(true);
			} else {
				switch (pageLayout.getPageLayoutMode()) {
				// Each incremental variant matches a full layout: single page uses a continuous
				// column, side-by-side a paired grid, and custom columns fall back to one or two
				// column grids when asked for one or two.
				case SINGLE_PAGE:
					pageLayout.setPageLayoutMode(PageLayoutMode.SINGLE_PAGE);
					layoutContinuousColumn();
					break;
				case SINGLE_PAGE_CONTINUOUS:
					pageLayout.setPageLayoutMode(PageLayoutMode.SINGLE_PAGE_CONTINUOUS);
					layoutGridWithColumns(1);
					break;
				case SIDE_BY_SIDE:
					pageLayout.setPageLayoutMode(PageLayoutMode.SIDE_BY_SIDE);
					layoutSideBySideContinuous();
					break;
				case SIDE_BY_SIDE_CONTINUOUS:
					pageLayout.setPageLayoutMode(PageLayoutMode.SIDE_BY_SIDE_CONTINUOUS);                    
					layoutGridWithColumns(2);
					break;
				case AUTO_FIT_COLUMNS_IN_WINDOW:
					pageLayout.setPageLayoutMode(PageLayoutMode.AUTO_FIT_COLUMNS_IN_WINDOW);                    
					layoutAutoFitColumns();
					break;
				case CUSTOM_COLUMNS:
					if (pageLayout.getColumns() == 1) {
						pageLayout.setPageLayoutMode(PageLayoutMode.SINGLE_PAGE_CONTINUOUS);
						layoutGridWithColumns(1);
					} else if (pageLayout.getColumns() == 2) {
						pageLayout.setPageLayoutMode(PageLayoutMode.SIDE_BY_SIDE_CONTINUOUS);
						layoutGridWithColumns(2);
					} else {
						layoutColumnsFromPreferences();
					}
					break;
				default:
					throw new DocumentStudioException(ExceptionMessages.getString(DocumentEvent.decodeString("")));
				}
			}

		} catch (DocumentStudioException e) {
			viewer.sendErrorToRenderErrorHandler(e);
		}
		if (viewerListeners != null) {
			ViewerStateChangeEvent stateChangeEvent = new ViewerStateChangeEvent(viewer);
			stateChangeEvent.setPageLayout(pageLayout);
			stateChangeEvent.setCurrentPage(currentPage);
			stateChangeEvent.setRotationAngle(rotationAngle);
			Zoom vZoom = new Zoom(zoomMode, zoomPercent);
			stateChangeEvent.setZoom(vZoom);
			ViewerPageChangeEvent pageChangeEvent = new ViewerPageChangeEvent(viewer,currentPage);
			Iterator<DocumentViewerListener> iterator = viewerListeners.iterator();
			while (iterator.hasNext()) {
				DocumentViewerListener listener = iterator.next();
				listener.viewerStateChanged(stateChangeEvent);
				listener.pageChanged(pageChangeEvent);
			}
		}
	}

	/**
	 * Page count is taken from the grid's component count. In a multi-column grid with no
	 * horizontal overflow, the move jumps a whole row; otherwise it steps to the following page.
	 * The loop repeats only while currentPage is unchanged, and goToPage ends by setting
	 * currentPage to its argument, so one pass normally suffices.
	 */
	public synchronized int nextPage() throws DocumentStudioException {
		if (pages.isEmpty()) {
			return currentPage;
		}
		if (currentPage == pagePanel.getComponentCount()) {
			return currentPage;
		}
		scrollModel.setListening(false);
		if ((currentPage + 1) <= pagePanel.getComponentCount()) {
			if (columns > 1 && pagePanel.getSize().width == pagePanel.getVisibleRect().width) {
				if ((currentPage + columns) <= pagePanel.getComponentCount()) {
					goToPage(currentPage + columns);
				} else {
					goToPage(pagePanel.getComponentCount());
				}
			} else {
				int oldPageNumber = currentPage;
				int pgNumber = currentPage + 1;
				do {
					goToPage(pgNumber);
					pgNumber++;
				} while (oldPageNumber == currentPage && pgNumber <= pagePanel.getComponentCount());
			}
		}
		scrollModel.setListening(true);
		return currentPage;
	}

	public IDocument getActiveDocument() {
		return documentController != null ? documentController.getActiveDocument() : null;
	}

	public int getPageCount() {
		return pages.size();
	}

	/**
	 * The mode is stored even when nothing is loaded, and without a document only the percent is
	 * kept for later. When the percent already equals the target, the method returns before
	 * notifying listeners. For custom zoom the mode is recorded first and setZoomPercent then does
	 * the scroll-preserving work.
	 */
	public void zoomTo(Zoom newZoom) {
		double zval = newZoom.getZoomPercentage();
		ZoomMode mode = newZoom.getZoomMode();
		zoomMode = mode;
		if (isDocumentLoaded() && !pages.isEmpty()) {
			if (zoomPercent == zval) {
				return;
			}
			switch (mode) {
			case ActualSize:
				applyZoomMode(ZOOM_ACTUAL_SIZE);
				break;
			case FitPage:
				applyZoomMode(ZOOM_FIT_PAGE);
				break;
			case FitWidth:
				applyZoomMode(ZOOM_FIT_WIDTH);
				break;
			case CustomZoomPercent:
				applyZoomMode(ZOOM_CUSTOM);
				setZoomPercent(zval);
				break;
			default:
				break;
			}
			if (viewerListeners != null) {
				ViewerStateChangeEvent stateChangeEvent = new ViewerStateChangeEvent(viewer);
				stateChangeEvent.setPageLayout(pageLayout);
				stateChangeEvent.setCurrentPage(currentPage);
				stateChangeEvent.setRotationAngle(rotationAngle);
				Zoom vZoom = new Zoom(zoomMode, zoomPercent);
				stateChangeEvent.setZoom(vZoom);
				ViewerZoomChangeEvent zoomEvent = new ViewerZoomChangeEvent(viewer, vZoom);
				Iterator<DocumentViewerListener> iterator = viewerListeners.iterator();
				while (iterator.hasNext()) {
					DocumentViewerListener listener = iterator.next();
					listener.viewerStateChanged(stateChangeEvent);
					listener.zoomChanged(zoomEvent);
				}
			}
		} else {
			zoomPercent = zval;
		}
	}

	public PageLayout getPageLayout() {
		return pageLayout;
	}

	/**
	 * Each viewer listener is wrapped in a ViewerPasswordListener for the load operation, and this
	 * panel is appended last so its pageLoaded handler sees pages.
	 */
	private void wrapViewerListeners() {
		Iterator<DocumentViewerListener> iterator = viewerListeners.iterator();
		while (iterator.hasNext()) {
			DocumentViewerListener listener = (DocumentViewerListener) iterator.next();
			ViewerPasswordListener passwordListener = new ViewerPasswordListener(this, Operation.LOAD_DOCUMENT, listener);
			documentListeners.add(passwordListener);
		}
		documentListeners.add(this);
	}

	/**
	 * Side-by-side version of the clamp in adjustValForSingleLayout; the page bottom here includes
	 * the row's bottom inset.
	 */
	protected void adjustValForSBSNonConLayout(int value, int pageNumber) {
		int index = pageNumber - 1;
		PageView pageView = pages.get(index);
		GridBagLayout set = (GridBagLayout) pagePanel.getLayout();
		GridBagConstraints gridCons = set.getConstraints(pageView);
		Rectangle visibleRect = pagePanel.getVisibleRect();
		int currentLowerBound = pageView.getLocation().y + pageView.getSize().height + gridCons.insets.bottom;
		int currentUpperBound = currentLowerBound - visibleRect.height;
		if (pageView.getSize().height <= visibleRect.height) {
			try {
				goToPage(pageNumber);
			} catch (Exception e) {
				viewer.sendErrorToRenderErrorHandler(e);
			}
		} else if (value < currentUpperBound) {
			scrollPane.getVerticalScrollBar().setValue(value);
		} else {
			scrollPane.getVerticalScrollBar().setValue(currentUpperBound);
		}
	}

	/**
	 * Incremental form of layoutSideBySide used while pages are still arriving. It walks every
	 * page to reproduce the row positions and margins but adds only the page at the last index,
	 * without clearing. Example with five pages and no lone first page: rows are (1,2), (3,4),
	 * (5), so page 5 is added at cell (0,2).
	 */
	private void layoutSideBySideContinuous() {
		if (pages.isEmpty()) {
			return;
		}
		PageView thisPage = null, nextPage = null;

		columns = 2;
		int x = -1, y = -1;
		gridConstraints.insets = getPageInsets();
		x = 0;
		y = 0;
		gridConstraints.anchor = GridBagConstraints.CENTER;

		for (int i = 0, numPages = pages.size(); i < numPages;) {
			if (i == 0 && isFirstPageAlone()) {

				thisPage = pages.get(i);
				if (thisPage.getSize().height < pagePanel.getVisibleRect().height) {
					int topMargin = (pagePanel.getVisibleRect().height - thisPage.getPreferredSize().height) / 2;
					int thisExtent = thisPage.getPreferredSize().height + topMargin + topMargin;
					int residue = pagePanel.getVisibleRect().height - thisExtent;
					int bottomMargin = topMargin + residue;

					gridConstraints.insets.top = topMargin;
					gridConstraints.insets.bottom = bottomMargin;
				} else {
					gridConstraints.insets = getPageInsets();
				}
				if (pagePanel.getComponentCount() == 2) {
					gridConstraints.gridwidth = 2;
					x = 1;
					if (i == pages.size() - 1) {
						addPageToGrid(pagePanel, thisPage, x, y);
					}
					gridConstraints.gridwidth = 1;
					x = 0;
					y++;
					i = i + 1;
				} else {
					gridConstraints.gridwidth = 2;
					if (i == pages.size() - 1) {
						addPageToGrid(pagePanel, thisPage, x, y);
					}
					gridConstraints.gridwidth = 1;
					y++;
					i = i + 1;
				}
			} else {
				thisPage = pages.get(i);
				if ((i + 1) < numPages) {
					nextPage = pages.get(i + 1);
				} else {
					nextPage = null;
				}

				if (nextPage != null) {
					if (thisPage.getSize().height > nextPage.getSize().height) {
						if (thisPage.getSize().height < pagePanel.getVisibleRect().height) {
							int topMargin = (pagePanel.getVisibleRect().height - thisPage.getPreferredSize().height) / 2;
							int thisExtent = thisPage.getPreferredSize().height + topMargin + topMargin;
							int residue = pagePanel.getVisibleRect().height - thisExtent;
							int bottomMargin = topMargin + residue;

							gridConstraints.insets.top = topMargin;
							gridConstraints.insets.bottom = bottomMargin;
						} else {
							gridConstraints.insets = getPageInsets();
						}
					} else {
						if (nextPage.getSize().height < pagePanel.getVisibleRect().height) {
							int topMargin = (pagePanel.getVisibleRect().height - nextPage.getPreferredSize().height) / 2;
							int thisExtent = nextPage.getPreferredSize().height + topMargin + topMargin;
							int residue = pagePanel.getVisibleRect().height - thisExtent;
							int bottomMargin = topMargin + residue;

							gridConstraints.insets.top = topMargin;
							gridConstraints.insets.bottom = bottomMargin;
						} else {
							gridConstraints.insets = getPageInsets();
						}
					}
					x = 0;
					gridConstraints.anchor = GridBagConstraints.EAST;
					if (i == pages.size() - 1) {
						addPageToGrid(pagePanel, thisPage, x, y);
					}
					i = i + 1;
					x = 1;
					gridConstraints.anchor = GridBagConstraints.WEST;
					if (i == pages.size() - 1) {
						addPageToGrid(pagePanel, nextPage, x, y);
					}
					y++;
					i = i + 1;
				} else {
					if (thisPage.getSize().height < pagePanel.getVisibleRect().height) {
						int topMargin = (pagePanel.getVisibleRect().height - thisPage.getPreferredSize().height) / 2;
						int thisExtent = thisPage.getPreferredSize().height + topMargin + topMargin;
						int residue = pagePanel.getVisibleRect().height - thisExtent;
						int bottomMargin = topMargin + residue;

						gridConstraints.insets.top = topMargin;
						gridConstraints.insets.bottom = bottomMargin;
					} else {
						gridConstraints.insets = getPageInsets();
					}
					x = 0;
					gridConstraints.anchor = GridBagConstraints.EAST;
					if (i == pages.size() - 1) {
						addPageToGrid(pagePanel, thisPage, x, y);
					}
					y++;
					i = i + 1;
				}
			}
		}
		revalidateView();
	}

	/**
	 * Unknown selectors are stored as ZOOM_CUSTOM, the same mapping applyZoomMode uses.
	 */
	private void setPageView(int pageView) {
		switch (pageView) {
		case ZOOM_ACTUAL_SIZE:
			this.pageView = pageView;
			break;
		case ZOOM_FIT_PAGE:
			this.pageView = pageView;
			break;
		case ZOOM_FIT_WIDTH:
			this.pageView = pageView;
			break;
		default:
			this.pageView = ZOOM_CUSTOM;
		}
	}

	/**
	 * Sets the zoom without moving the view, then scrolls to a point given in page points at 100
	 * percent. Example at dpiY 96: (72, 144) becomes (96, 192) pixels at 100 percent and (144,
	 * 288) at 150 percent. The scroll is queued because the new zoom's layout is not yet
	 * validated.
	 */
	synchronized void scrollToPageAt(int pageNumber, Point viewPoint, double zoomPercent) throws IOException, DocumentStudioException {
		if (pages.isEmpty()) {
			return;
		}
		if (pageNumber < 1 || pageNumber > pagePanel.getComponentCount()) {
			throw new DocumentStudioException(ExceptionMessages.getString(com.brinemex.core.graphics.Rectangle.decodeString("")));
		}
		setZoomNoLocationChange(zoomPercent);
		final int pgNumber = pageNumber;
		double previousZoomPercent = 100;
		Point previousViewPoint = toZoomedPoint(viewPoint);

		Point zoomedLoc = scaleScrollPoint(previousViewPoint, previousZoomPercent, getZoom().getZoomPercentage());

		final Point folderZoomedLoc = zoomedLoc;
		Runnable scrollPosition = new Runnable() {
			public void run() {
				try {
					scrollToPoint(pgNumber, folderZoomedLoc);
				} catch (Exception e) {
					viewer.sendErrorToRenderErrorHandler(e);
				}
			}
		};
		SwingUtilities.invokeLater(scrollPosition);
	}

	/**
	 * Also flips the preview-image flag on the scroll model's tracking panel, so the two stay in
	 * step.
	 */
	synchronized void setPreviewEnabled(boolean pageThumbExport) {
		previewEnabled = pageThumbExport;
		scrollModel.trackingPanel.showPagePreviewImage = pageThumbExport;
	}

	public void componentHidden(ComponentEvent e) {
	}

	/**
	 * In hand mode the drag anchor is recorded and the closed-hand cursor shown on the event
	 * thread; otherwise the press is consumed.
	 */
	public void mousePressed(MouseEvent event) {
		if (event.getSource() == scrollPane) {
			if (isDocumentLoaded() && interactionMode == INTERACTION_MODE_HAND) {
				final MouseEvent evt = event;
				Runnable updatingPage = new Runnable() {
					public void run() {
						lastMouseX = evt.getX();
						lastMouseY = evt.getY();
						if (cursorsReady) {
							scrollPane.setCursor(closedHandCursor);
						}
					}
				};
				SwingUtilities.invokeLater(updatingPage);
			} else {
				event.consume();
			}
		}
	}

	void beginAdjusting() {
		setAdjusting(true);
	}

	/**
	 * A column count below 1 is reset to 1 and routed through setPageLayout, which for one column
	 * switches to continuous single page and lays out. The layoutColumns call below then runs with
	 * that count again.
	 */
	private void layoutCustomColumns() throws DocumentStudioException {
		if (pages.isEmpty()) {
			return;
		}
		int columns = pageLayout.getColumns();
		if (columns < 1) {
			pageLayout.setColumns(1);
			setPageLayout(pageLayout);
		}
		layoutColumns(pageLayout.getColumns());
	}

	/**
	 * Chooses the zoom at which the rectangle, given in page points, fits the viewport in both
	 * directions, taking the smaller of the two fits. It then brings the rectangle's top-left
	 * corner into view. Example at dpiY 96: a 300 by 200 point rectangle in an 800 by 600 viewport
	 * gives 200 percent from height and about 266.67 from width, so 200 is used.
	 */
	synchronized void zoomToRectangle(int pageNumber, Rectangle2D rectangle) throws IOException, DocumentStudioException {
		if (pages.isEmpty()) {
			return;
		}
		if (pageNumber < 1 || pageNumber > pagePanel.getComponentCount()) {
			throw new DocumentStudioException(ExceptionMessages.getString(DocumentEvent.decodeString("")));
		}

		double dpiScale = dpiY / POINTS_PER_INCH;

		double zoom = pagePanel.getVisibleRect().height / rectangle.getHeight() * (100 * (1 / dpiScale));
		double widthZoom = pagePanel.getVisibleRect().width / rectangle.getWidth() * (100 * (1 / dpiScale));        

		zoom = Math.min(zoom, widthZoom);

		double roundoff = 0;
		try {
			DecimalFormat decimalFormat = new DecimalFormat(com.brinemex.core.graphics.Rectangle.decodeString(""));
			String formatOutput = decimalFormat.format(zoom);
			roundoff = Double.parseDouble(formatOutput);
		} catch (NumberFormatException exception) {
			roundoff = zoom;
		}
		zoom = roundoff;

		setZoomNoLocationChange(zoom);


		final int pgNumber = pageNumber;
		double previousZoomPercent = 100;
		Point previousViewPoint = toZoomedPoint(new Point((int) rectangle.getX(), (int) rectangle.getY()));



		Point zoomedLoc = scaleScrollPoint(previousViewPoint, previousZoomPercent, getZoom().getZoomPercentage());

		final Point folderZoomedLoc = zoomedLoc;

		Runnable scrollPosition = new Runnable() {
			public void run() {
				try {
					scrollToPoint(pgNumber, folderZoomedLoc);
				} catch (Exception e) {
					viewer.sendErrorToRenderErrorHandler(e);
				}
			}
		};
		SwingUtilities.invokeLater(scrollPosition);
	}

	public double getMaxZoomVal() {
		return MAX_ZOOM;
	}

	public void mouseClicked(MouseEvent arg0) {
	}

	/**
	 * Pans a side-by-side view during a hand drag, clamping to the row's extent. A lone first page
	 * or an unpaired last page that fits the viewport consumes the drag outright. Taller single
	 * pages clamp to their own edges, and pairs clamp to the union of both pages' tops and bottoms
	 * with insets. Returns true whenever it handled the move.
	 */
	private boolean panSideBySide(MouseEvent event) {
		boolean consumeEvent = false;
		final int currentHorizontalScroll = scrollPane.getHorizontalScrollBar().getValue();
		int currentVerticalScroll = scrollPane.getVerticalScrollBar().getValue();
		int slideX = currentHorizontalScroll - (event.getX() - lastMouseX);
		int slideY = currentVerticalScroll - (event.getY() - lastMouseY);

		int index = currentPage - 1;
		PageView pageView = pages.get(index);
		boolean oddPgFirst = false;
		if (isFirstPageAlone()) {

			if (currentPage % 2 != 0) {

				oddPgFirst = true;
			}
		} else {

			if (currentPage % 2 == 0) {
				oddPgFirst = true;

			}
		}


		if (pageView.getSize().height <= pagePanel.getVisibleRect().height && ((isFirstPageAlone() && currentPage == 1) || (currentPage == pagePanel.getComponentCount() && oddPgFirst == false))) {
			consumeEvent = true;
		} else {

			GridBagLayout set = (GridBagLayout) pagePanel.getLayout();
			GridBagConstraints gridCons = set.getConstraints(pageView);
			Rectangle visibleRect = pagePanel.getVisibleRect();

			int currentMax = pageView.getLocation().y + pageView.getSize().height + gridCons.insets.bottom;
			int currentMin = pageView.getLocation().y - gridCons.insets.top;
			if ((isFirstPageAlone() && currentPage == 1) || (currentPage == pagePanel.getComponentCount() && oddPgFirst == false)) {

				if (slideY + visibleRect.height > pageView.getLocation().y + pageView.getSize().height + gridCons.insets.bottom) {
					int scrollTo = pageView.getLocation().y + pageView.getSize().height + gridCons.insets.bottom - visibleRect.height;
					scrollPane.getVerticalScrollBar().setValue(scrollTo);
					lastMouseY = event.getY();

					scrollPane.getHorizontalScrollBar().setValue(slideX);
					lastMouseX = event.getX();
					consumeEvent = true;
				} else if (slideY < pageView.getLocation().y - gridCons.insets.top) {
					int scrollTo = pageView.getLocation().y - gridCons.insets.top;
					scrollPane.getVerticalScrollBar().setValue(scrollTo);
					lastMouseY = event.getY();

					scrollPane.getHorizontalScrollBar().setValue(slideX);
					lastMouseX = event.getX();
					consumeEvent = true;
				}

			} else {
				int prevPage = 0;
				if (oddPgFirst == false) {
					prevPage = currentPage + 1;

				} else {
					prevPage = currentPage - 1;

				}
				PageView pageView2 = pages.get(prevPage - 1);
				GridBagConstraints gridCons2 = set.getConstraints(pageView2);

				int nextPageBottom = pageView2.getLocation().y + pageView2.getSize().height + gridCons2.insets.bottom;
				int nextPageTop = pageView2.getLocation().y - gridCons2.insets.top;

				// The pair's range runs from the higher top to the lower bottom, so panning can
				// reach the whole of the taller page.
				if (nextPageTop < currentMin) {
					currentMin = nextPageTop;
				}

				if (nextPageBottom > currentMax) {
					currentMax = nextPageBottom;
				}


				if (slideY + visibleRect.height > currentMax) {
					int scrollTo = currentMax - visibleRect.height;
					scrollPane.getVerticalScrollBar().setValue(scrollTo);
					lastMouseY = event.getY();

					scrollPane.getHorizontalScrollBar().setValue(slideX);
					lastMouseX = event.getX();
					consumeEvent = true;
				} else if (slideY < currentMin) {
					int scrollTo = currentMin;
					scrollPane.getVerticalScrollBar().setValue(scrollTo);
					lastMouseY = event.getY();

					scrollPane.getHorizontalScrollBar().setValue(slideX);
					lastMouseX = event.getX();
					consumeEvent = true;
				}
			}
		}
		return consumeEvent;
	}

	/**
	 * Recounts how many pages fit across the viewport and relayouts when needed. The count is how
	 * many consecutive pages from page 1, each with its horizontal insets, fit the visible width,
	 * refined by fitColumnCount. Example: visible 1000 and 300-wide pages with 8 px insets give
	 * 308, 616, 924, then 1232, so 3 columns.
	 */
	private void relayoutAutoFit() {
		if (pages.isEmpty()) {
			return;
		}
		revalidatePages();
		int oldColumns = columns;
		int columns = 0;
		int docPageWidth = pagePanel.getVisibleRect().width;
		JPanel pageView = null;
		int viewWidth = 0, maxRowWidth = 0;
		for (int i = 0; i < pages.size(); i++) {
			pageView = pages.get(i);
			viewWidth = pageView.getSize().width + pageInsets.left + pageInsets.right;

			maxRowWidth = maxRowWidth + viewWidth;
			if (maxRowWidth > docPageWidth) {
				break;
			}
			columns++;
		}
		int newColumns = 1;
		if (columns > 1) {
			newColumns = fitColumnCount(columns);
		}
		// A rebuild happens when the panel is empty, the count changed, two columns were chosen,
		// or the mode is not auto-fit (so setPageLayout's switch into auto-fit always lays out).
		if (pagePanel.getComponentCount() <= 0 || oldColumns != newColumns || (newColumns == 2) || (pageLayout.getPageLayoutMode() != PageLayoutMode.AUTO_FIT_COLUMNS_IN_WINDOW)) {
			layoutColumns(newColumns);
		}
	}

	void refreshViewport() {
		for (int i = 0; i < pagePanel.getComponentCount(); i++) {
			Component component = pagePanel.getComponent(i);
			component.invalidate();
		}
		scrollPane.doLayout();

		scrollPane.validate();
		scrollPane.repaint(pagePanel.getVisibleRect());
		// One block step moves by the viewport extent less the other scroll bar's thickness.
		scrollPane.getVerticalScrollBar().setBlockIncrement((scrollPane.getVerticalScrollBar().getVisibleAmount() - scrollPane.getHorizontalScrollBar().getSize().height));
		scrollPane.getHorizontalScrollBar().setBlockIncrement((scrollPane.getHorizontalScrollBar().getVisibleAmount() - scrollPane.getVerticalScrollBar().getSize().width));
		pagePanel.requestFocusInWindow();
	}

	/**
	 * Adds the angle of Clockwise90 and maps a sum of 360 back to 0, then finds the RotationAngle
	 * with that angle. If no constant matches, nothing rotates.
	 */
	public void rotateAllPagesClockwise() {
		int angle = getRotationAngle().getAngle();
		angle = angle + RotationAngle.Clockwise90.getAngle();
		if (angle == (360)) {
			angle = 0;
		}
		for (RotationAngle ra : RotationAngle.values()) {
			if (ra.getAngle() == angle) {
				rotateAllPagesTo(ra);
				break;
			}
		}
	}

	/**
	 * Only the two property names compared here update a resolution, and their new values must be
	 * Integers. Any property change still triggers a revalidation.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		String propertyName = evt.getPropertyName();

		if (propertyName.equals(DocumentEvent.decodeString(""))) {
			dpiX = ((Integer) evt.getNewValue()).intValue();
		} else if (propertyName.equals(com.brinemex.core.graphics.Rectangle.decodeString(""))) {
			dpiY = ((Integer) evt.getNewValue()).intValue();
		}
		revalidatePages();
	}

	public void loadDocument(String file, String password)
			throws FormatNotSupportedException, IncorrectPasswordException,
			DocumentStudioException, IOException {

		wrapViewerListeners();
		createDocumentController();

		documentController.loadDocument(file, password, documentListeners);

		if (!(documentController instanceof DOCXDocumentController)) {
			addPageComponents();
		}
		onDocumentLoaded();
	}

	/**
	 * Mirror of nextPage: a row jump back when the grid has several columns and no horizontal
	 * overflow, otherwise one page back, stopping at page 1.
	 */
	public synchronized int previousPage() throws DocumentStudioException {
		if (pages.isEmpty()) {
			return currentPage;
		}
		if (currentPage == 1) {
			return currentPage;
		}

		scrollModel.setListening(false);

		if (currentPage - 1 >= 1) {
			if (columns > 1 && pagePanel.getSize().width == pagePanel.getVisibleRect().width) {
				if ((currentPage - columns) > 0) {
					goToPage(currentPage - columns);
				} else {
					goToPage(1);
				}
			} else {
				int oldPageNumber = currentPage;
				int pgNumber = currentPage - 1;

				do {
					goToPage(pgNumber);
					pgNumber--;
				} while (oldPageNumber == currentPage && pgNumber > 0);
			}
		}
		scrollModel.setListening(true);
		return currentPage;
	}

	/**
	 * Rounds the fit-page zoom a second time and compares for exact equality, so a zoom counts as
	 * fit-page only if it matches to the rounding the format keeps.
	 */
	private boolean matchesFitPage(double zoomPercent) {
		double roundoff = computeFitPageZoom();
		try {
			DecimalFormat decimalFormat = new DecimalFormat(DocumentEvent.decodeString(""));
			String formatOutput = decimalFormat.format(roundoff);
			roundoff = Double.parseDouble(formatOutput);
		} catch (NumberFormatException exception) {
			// keep the un-rounded value
		}
		return roundoff == zoomPercent;
	}

	/**
	 * Always a fresh copy, so callers can change top and bottom for one page without touching
	 * pageInsets or ZERO_INSETS.
	 */
	private Insets getPageInsets() {
		return isInsetsEnabled() ? (Insets) pageInsets.clone() :
			(Insets) ZERO_INSETS.clone();
	}

	/**
	 * Hand-mode panning. In paged layouts, when the page or pair is wholly shown vertically, only
	 * horizontal panning is allowed and the event is consumed at once. Otherwise the move is
	 * queued on the event thread, where paged layouts clamp through panSinglePage or panSideBySide
	 * and continuous layouts pan freely.
	 */
	public void mouseDragged(MouseEvent event) {
		if (isDocumentLoaded() && interactionMode == INTERACTION_MODE_HAND) {
			if(pageLayout.getPageLayoutMode() == PageLayoutMode.SINGLE_PAGE){
				int index = currentPage - 1;
				PageView pageView = pages.get(index);

				Rectangle visibleRect = pageView.getVisibleRect();
				// Whole-page test: the visible rect starts at the page origin and covers its full
				// height, or the page is shorter than the viewport.
				if (visibleRect.x == 0 && visibleRect.y == 0 && (visibleRect.height == pageView.getSize().height || pageView.getSize().height < pagePanel.getVisibleRect().height)) {
					if (pagePanel.getSize().width > pagePanel.getVisibleRect().width) {
						final int currentHorizontalScroll = scrollPane.getHorizontalScrollBar().getValue();
						int slideX = currentHorizontalScroll - (event.getX() - lastMouseX);
						scrollPane.getHorizontalScrollBar().setValue(slideX);
						lastMouseX = event.getX();
					}
					event.consume();
					return;
				}
			} else if (pageLayout.getPageLayoutMode() == PageLayoutMode.SIDE_BY_SIDE) {
				boolean oddPgFirst = false;
				if (isFirstPageAlone()) {

					if (currentPage % 2 != 0) {

						oddPgFirst = true;
					}
				} else {

					if (currentPage % 2 == 0) {
						oddPgFirst = true;

					}
				}
				int index = currentPage - 1;
				PageView pageView = pages.get(index);

				Rectangle visibleRect = pageView.getVisibleRect();
				if ((isFirstPageAlone() && currentPage == 1) || (currentPage == pagePanel.getComponentCount() && oddPgFirst == false)) {

					if (visibleRect.x == 0 && visibleRect.y == 0 && visibleRect.height == pageView.getSize().height) {
						if (pagePanel.getSize().width > pagePanel.getVisibleRect().width) {
							final int currentHorizontalScroll = scrollPane.getHorizontalScrollBar().getValue();
							int slideX = currentHorizontalScroll - (event.getX() - lastMouseX);
							scrollPane.getHorizontalScrollBar().setValue(slideX);
							lastMouseX = event.getX();
						}
						event.consume();
						return;
					}
				} else {
					int nextPage = 0;

					if (oddPgFirst == false) {
						nextPage = currentPage + 1;
					} else {
						nextPage = currentPage - 1;
					}
					PageView secondPageView = pages.get(nextPage - 1);
					Rectangle secondVisibleRect = secondPageView.getVisibleRect();
					if (visibleRect.x == 0 && visibleRect.y == 0 && (visibleRect.height == pageView.getSize().height || pageView.getSize().height < pagePanel.getVisibleRect().height) && (secondVisibleRect.x == 0 && secondVisibleRect.y == 0 && (secondVisibleRect.height == secondPageView.getSize().height || secondPageView.getSize().height < pagePanel.getVisibleRect().height))) {
						if (pagePanel.getSize().width > pagePanel.getVisibleRect().width) {
							final int currentHorizontalScroll = scrollPane.getHorizontalScrollBar().getValue();
							int slideX = currentHorizontalScroll - (event.getX() - lastMouseX);
							scrollPane.getHorizontalScrollBar().setValue(slideX);
							lastMouseX = event.getX();
						}
						event.consume();
						return;
					}
				}
			}
			final MouseEvent evt = event;
			Runnable updatingPage = new Runnable() {
				public void run() {

					// Slide values are taken before the clamping helpers run and are used only
					// when neither helper consumed the event.
					final int currentHorizontalScroll = scrollPane.getHorizontalScrollBar().getValue();
					int currentVerticalScroll = scrollPane.getVerticalScrollBar().getValue();
					int slideX = currentHorizontalScroll - (evt.getX() - lastMouseX);
					int slideY = currentVerticalScroll - (evt.getY() - lastMouseY);

					if (pageLayout.getPageLayoutMode() == PageLayoutMode.SINGLE_PAGE) {
						boolean consumeEvent = panSinglePage(evt);
						updateCurrentlyShowingPageNumber();
						if (consumeEvent) {
							evt.consume();
							return;
						}
					} else if (pageLayout.getPageLayoutMode() == PageLayoutMode.SIDE_BY_SIDE) {
						boolean consumeEvent = panSideBySide(evt);
						updateCurrentlyShowingPageNumber();
						if (consumeEvent) {
							evt.consume();
							return;
						}
					}

					scrollPane.getHorizontalScrollBar().setValue(slideX);
					scrollPane.getVerticalScrollBar().setValue(slideY);
					lastMouseX = evt.getX();
					lastMouseY = evt.getY();
				}
			};
			SwingUtilities.invokeLater(updatingPage);
		} else {
			event.consume();
		}
	}

	public void dispose() {
	}

	/**
	 * Clears a container's layout manager, focus policy and children; null and non-container
	 * arguments are ignored. clearPagePanel puts the layout manager back afterwards.
	 */
	public void annihilateComponent(Object obj) {
		if (obj == null) {
			return;
		}
		if (obj instanceof Container) {
			((Container) obj).setLayout(null);
			((Container) obj).setFocusTraversalPolicy(null);
			((Container) obj).removeAll();
		}
	}

	/**
	 * Incremental single-column layout: rows are counted from 0, margins are computed per page,
	 * and only the last page is added, at row pages.size() - 1. It is used from pageLoaded so each
	 * arriving page is appended once.
	 */
	private void layoutContinuousColumn() {
		if (pages.isEmpty()) {
			return;
		}

		columns = 1;
		int x = -1, y = -1;
		x = 0;
		gridConstraints.anchor = GridBagConstraints.CENTER;
		for (int i = 0; i < pages.size(); i++) {
			PageView pageView = pages.get(i);
			y++;
			if (pageView.getPreferredSize().height < pagePanel.getVisibleRect().height) {
				int topMargin = (pagePanel.getVisibleRect().height - pageView.getPreferredSize().height) / 2;
				int thisExtent = pageView.getPreferredSize().height + topMargin + topMargin;
				int residue = pagePanel.getVisibleRect().height - thisExtent;
				int bottomMargin = topMargin + residue;

				gridConstraints.insets.top = topMargin;
				gridConstraints.insets.bottom = bottomMargin;
			} else {
				gridConstraints.insets = getPageInsets();
			}
			if (i == pages.size() - 1) {
				addPageToGrid(pagePanel, pageView, x, y);
			}
		}

		revalidateView();
	}

	public void setBackgroundColor(Color backgroundColor) {
	}

	/**
	 * Recomputes block increments for the new size, then queues a reapply of the remembered zoom
	 * mode and, in auto-fit mode, a column recount, since both depend on the new viewport size.
	 */
	public void componentResized(ComponentEvent e) {
		scrollPane.getVerticalScrollBar().setBlockIncrement((scrollPane.getVisibleRect().height - scrollPane.getHorizontalScrollBar().getSize().height));
		scrollPane.getHorizontalScrollBar().setBlockIncrement((scrollPane.getHorizontalScrollBar().getVisibleAmount() - scrollPane.getVerticalScrollBar().getSize().width));
		Runnable pageFit = new Runnable() {
			public void run() {
				try {
					applyZoomMode(getPageView());
					if (pageLayout.getPageLayoutMode() == PageLayoutMode.AUTO_FIT_COLUMNS_IN_WINDOW) {
						relayoutAutoFit();
					}
				} catch (Exception e) {
					viewer.sendErrorToRenderErrorHandler(e);
				}
			}
		};
		SwingUtilities.invokeLater(pageFit);
	}

	/**
	 * Maps the point (current horizontal scroll, yValue) to a grid cell and turns it into a page
	 * number, assuming row-major filling from cell (0,0). Example: two columns and cell (1,3) give
	 * 3 * 2 + 2 = page 8. Also stores the result in currentPage.
	 */
	protected int getCurrentlyShowingPageNumber(int yValue) {
		int xValue = scrollPane.getHorizontalScrollBar().getValue();
		GridBagLayout gridBag = (GridBagLayout) pagePanel.getLayout();
		Point gridPoint = gridBag.location(xValue, yValue);

		currentPage = (gridPoint.y) * columns + (gridPoint.x + 1);
		return currentPage;
	}

	/**
	 * Calls normalizeRotation on every page view, then notifies listeners with the panel-wide
	 * angle and no page list.
	 */
	public void resetAllPageRotation() {
		for (Iterator<PageView> i = pages.iterator(); i.hasNext();) {
			PageView pageView = (PageView) i.next();
			pageView.normalizeRotation();
		}
		revalidatePages();
		if (viewerListeners != null) {
			ViewerRotationChangeEvent event = new ViewerRotationChangeEvent(viewer, getRotationAngle());
			Iterator<DocumentViewerListener> iterator = viewerListeners.iterator();
			while (iterator.hasNext()) {
				DocumentViewerListener listener = (DocumentViewerListener) iterator.next();
				listener.rotationChanged(event);
			}
		}
	}

	/**
	 * Returns the smallest step strictly above the current zoom, or the last step when none is
	 * higher. Examples: 100 gives 125, 6400 stays 6400.
	 */
	private double nextZoomValue() {
		int currentZoomIndex = 0;

		double zoomVal = getZoom().getZoomPercentage();

		for (; currentZoomIndex < PREDEFINED_ZOOM_VALUES.length; currentZoomIndex++) {
			if (PREDEFINED_ZOOM_VALUES[currentZoomIndex] > zoomVal) {
				break;
			}
		}

		if (currentZoomIndex >= PREDEFINED_ZOOM_VALUES.length) {
			currentZoomIndex = PREDEFINED_ZOOM_VALUES.length - 1;
		}

		return PREDEFINED_ZOOM_VALUES[currentZoomIndex];
	}

	/**
	 * Same rounding and exact-equality test as matchesFitPage, for the fit-width zoom.
	 */
	private boolean matchesFitWidth(double zoomPercent) {
		double roundoff = computeFitWidthZoom();
		try {
			DecimalFormat decimalFormat = new DecimalFormat(com.brinemex.core.graphics.Rectangle.decodeString(""));
			String formatOutput = decimalFormat.format(roundoff);
			roundoff = Double.parseDouble(formatOutput);
		} catch (NumberFormatException exception) {
			// keep the un-rounded value
		}
		return roundoff == zoomPercent;
	}

	public void removeViewerListener(DocumentViewerListener observer) {
		viewerListeners.remove(observer);
	}

	public void needPassword(NeedPasswordEvent needPasswordEvent) {
	}

	public int getCurrentPageNumber() {
		return currentPage;
	}

	/**
	 * Creates a controller only for an exact class match. A null or other type leaves
	 * documentController as it was, possibly null or the previous document's.
	 */
	private void createDocumentController() {
		if (documentType != null) {
			if (documentType == DOCX.class) {
				documentController = new DOCXDocumentController(viewer);
			} else if (documentType == DOC.class) {
				documentController = new DOCDocumentController(viewer);
			} else if (documentType == PDF.class) {
				documentController = new PDFDocumentController(viewer);
			} else if (documentType == Image.class) {
				documentController = new ImageDocumentController(viewer);
			} else if (documentType == RTF.class) {
				documentController = new RTFDocumentController(viewer);
			} else if (documentType == TXT.class) {
				documentController = new TXTDocumentController(viewer);
			} else if (documentType == HTML.class) {
				documentController = new HTMLDocumentController(viewer);
			}
		}
	}

	/**
	 * Scroll-pane wheel scrolling is disabled in initComponents, so this handler is the only wheel
	 * path. Continuous layouts move unit increment times the reported units, for example 14 * 3 =
	 * 42 px. Paged layouts move a single unit per event so the snapping logic can catch page
	 * edges.
	 */
	public void mouseWheelMoved(MouseWheelEvent event) {
		if (event.getSource() == scrollPane) {
			int scrollType = event.getScrollType();
			int unitIncrement = scrollPane.getVerticalScrollBar().getUnitIncrement();
			switch (scrollType) {
			case MouseWheelEvent.WHEEL_UNIT_SCROLL: 
			case MouseWheelEvent.WHEEL_BLOCK_SCROLL: 
				if (event.getWheelRotation() > 0) {
					if (pageLayout.getPageLayoutMode() != PageLayoutMode.SINGLE_PAGE && pageLayout.getPageLayoutMode() != PageLayoutMode.SIDE_BY_SIDE) {
						scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getValue() + (unitIncrement * Math.abs(event.getUnitsToScroll())));
					} else {
						scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getValue() + (unitIncrement));
					}
				} else {
					if (pageLayout.getPageLayoutMode() != PageLayoutMode.SINGLE_PAGE && pageLayout.getPageLayoutMode() != PageLayoutMode.SIDE_BY_SIDE) {
						scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getValue() - (unitIncrement * Math.abs(event.getUnitsToScroll())));
					} else {
						scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getValue() - (unitIncrement));
					}
				}
				break;
			default:
				break;
			}
		}
	}

	boolean isAdjusting() {
		return adjusting;
	}

	/**
	 * Page snapping for single-page mode. When the viewport bottom passes the current page bottom
	 * and a next page exists, the view jumps to the next page top less its inset. When the
	 * viewport top is above the current page, previousPage is used if that page fits the viewport;
	 * otherwise the viewport is aligned with the previous page's bottom edge.
	 */
	protected void adjustValForSingleLayout(int valueIsAdjusting) {
		int index = currentPage - 1;
		PageView pageView = pages.get(index);
		Rectangle visibleRect = pagePanel.getVisibleRect();
		int currentUpperBound = pageView.getLocation().y + pageView.getSize().height;
		int currentLowerBound = pageView.getLocation().y;
		if (valueIsAdjusting + visibleRect.height > currentUpperBound && index + 1 < pages.size()) {
			PageView nextPageView = pages.get(index + 1);
			GridBagLayout set = (GridBagLayout) pagePanel.getLayout();
			GridBagConstraints gridCons = set.getConstraints(nextPageView);
			int newValue = nextPageView.getLocation().y - gridCons.insets.top;
			scrollPane.getVerticalScrollBar().setValue(newValue);
		} else if (visibleRect.y < currentLowerBound && index - 1 >= 0) {
			PageView previousPageView = pages.get(index - 1);
			GridBagLayout set = (GridBagLayout) pagePanel.getLayout();
			GridBagConstraints gridCons = set.getConstraints(previousPageView);
			if (previousPageView.getSize().height < visibleRect.height) {
				try {
					previousPage();
				} catch (Exception e) {
					viewer.sendErrorToRenderErrorHandler(e);
				}
			} else {
				int newValue = previousPageView.getLocation().y + previousPageView.getSize().height + gridCons.insets.bottom - visibleRect.height;
				scrollPane.getVerticalScrollBar().setValue(newValue);
			}
		}
	}

	void setLoaded(boolean b) {
		this.loaded = b;
	}

	public void lastPageLoaded(LastPageLoadedEvent lastPageLoadedEvent) {
	}

	/**
	 * Resets to page 1, lays out with a queued zoom pass, and in hand mode shows the open hand
	 * over the pages while the scroll bars keep the default cursor.
	 */
	private void onDocumentLoaded() throws DocumentStudioException {
		currentPage = 1;
		applyLayout(true);
		pagePanel.requestFocusInWindow();
		if (interactionMode == INTERACTION_MODE_HAND && cursorsReady) {
			Runnable changeHandIcon = new Runnable() {
				public void run() {
					scrollPane.setCursor(openHandCursor);
					scrollPane.getVerticalScrollBar().setCursor(Cursor.getDefaultCursor());
					scrollPane.getHorizontalScrollBar().setCursor(Cursor.getDefaultCursor());
				}
			};
			SwingUtilities.invokeLater(changeHandIcon);
		}
	}

	public void mouseEntered(MouseEvent arg0) {
	}

	public double getMinZoomVal() {
		return MIN_ZOOM;
	}

	/**
	 * Same column count as relayoutAutoFit, but the grid is always rebuilt; used by applyLayout.
	 */
	private void autoFitColumns() {
		if (pages.isEmpty()) {
			return;
		}
		revalidatePages();
		int columns = 0;
		int docPageWidth = pagePanel.getVisibleRect().width;
		JPanel pageView = null;
		int viewWidth = 0, maxRowWidth = 0;
		for (int i = 0; i < pages.size(); i++) {
			pageView = pages.get(i);
			viewWidth = pageView.getSize().width + pageInsets.left + pageInsets.right;

			maxRowWidth = maxRowWidth + viewWidth;
			if (maxRowWidth > docPageWidth) {
				break;
			}
			columns++;
		}
		int newColumns = 1;
		if (columns > 1) {
			newColumns = fitColumnCount(columns);
		}
		layoutColumns(newColumns);
	}

	/**
	 * Scrolls so a page is in view. It throws for numbers outside 1 to the grid's component count
	 * and silently returns for an empty document. Scroll listening stays muted while the bars
	 * move. Listeners are then notified with the page derived from the viewport, and finally
	 * currentPage is set to the requested number.
	 */
	synchronized void goToPage(int pageNumber) throws DocumentStudioException {
		if (pages.isEmpty()) {
			return;
		}
		if (pageNumber < 1 || pageNumber > pagePanel.getComponentCount()) {
			throw new DocumentStudioException(ExceptionMessages.getString(DocumentEvent.decodeString("")));
		}

		scrollModel.setListening(false);
		PageView pageView = null;
		if (pages != null && pageNumber - 1 < pages.size()) {
			pageView = pages.get(pageNumber - 1);
			// Single page: the page top less its top inset goes to the viewport top, scrolled
			// fully left.
			if (pageLayout.getPageLayoutMode() == PageLayoutMode.SINGLE_PAGE) {
				GridBagLayout set = (GridBagLayout) pagePanel.getLayout();
				GridBagConstraints gridCons = set.getConstraints(pageView);
				scrollPane.getVerticalScrollBar().setValue(pageView.getLocation().y - gridCons.insets.top);
				scrollPane.getHorizontalScrollBar().setValue(0);
			} else if (pageLayout.getPageLayoutMode() == PageLayoutMode.SIDE_BY_SIDE) {
				boolean oddPgFirst = false;
				if (isFirstPageAlone()) {

					if (pageNumber % 2 != 0) {

						oddPgFirst = true;
					}
				} else {

					if (pageNumber % 2 == 0) {
						oddPgFirst = true;

					}
				}
				// A lone first page, or a last page with no partner, is aligned on its own.
				if ((isFirstPageAlone() && pageNumber == 1) || (pageNumber == pagePanel.getComponentCount() && oddPgFirst == false)) {
					GridBagLayout set = (GridBagLayout) pagePanel.getLayout();
					GridBagConstraints gridCons = set.getConstraints(pageView);
					scrollPane.getVerticalScrollBar().setValue(pageView.getLocation().y - gridCons.insets.top);
					scrollPane.getHorizontalScrollBar().setValue(pageView.getLocation().x - gridCons.insets.left - (-gridCons.insets.top));

				} else {
					int nextPage = 0;
					if (oddPgFirst == false) {
						nextPage = pageNumber + 1;
					} else {
						nextPage = pageNumber - 1;
					}
					GridBagLayout set = (GridBagLayout) pagePanel.getLayout();

					GridBagConstraints gridCons = set.getConstraints(pageView);
					PageView pageView2 = pages.get(nextPage - 1);
					GridBagConstraints gridCons2 = set.getConstraints(pageView2);

					// Pair alignment: when both pages are at least viewport height, or this page
					// is the taller one, its top is used. When the partner is taller but fits the
					// viewport, the partner's top is used. Otherwise the view ends at the
					// partner's bottom or starts at this page's top, whichever is higher.
					if ((pageView.getSize().height >= pagePanel.getVisibleRect().height && pageView2.getSize().height >= pagePanel.getVisibleRect().height)
							|| pageView.getSize().height >= pageView2.getSize().height) {

						int thisPageTop = pageView.getLocation().y - gridCons.insets.top;
						int thisLeft = pageView.getLocation().x - gridCons.insets.left - gridCons.insets.top;

						int scrollToHorizontal = thisLeft;
						int scrollToVertical = thisPageTop;

						scrollPane.getVerticalScrollBar().setValue(scrollToVertical);
						scrollPane.getHorizontalScrollBar().setValue(scrollToHorizontal);
					} else if (pageView2.getSize().height <= pagePanel.getVisibleRect().height) {
						scrollPane.getVerticalScrollBar().setValue(pageView2.getLocation().y - gridCons2.insets.top);
						scrollPane.getHorizontalScrollBar().setValue(pageView.getLocation().x - gridCons.insets.left - gridCons.insets.top);
					} else {
						int thisPageTop = pageView.getLocation().y - gridCons.insets.top;
						int secondPageBottom = pageView2.getLocation().y + pageView2.getSize().height + gridCons2.insets.bottom;
						int scroll = secondPageBottom - pagePanel.getVisibleRect().height;

						if (scroll < thisPageTop) {
							scrollPane.getVerticalScrollBar().setValue(scroll);
						} else {
							scrollPane.getVerticalScrollBar().setValue(thisPageTop);
						}
						scrollPane.getHorizontalScrollBar().setValue(pageView.getLocation().x + pagePanel.getLocation().x - gridCons.insets.left - gridCons.insets.top);
					}
					// When both pages fit vertically and their widths with insets fit the viewport
					// but the panel is wider, the view is centered horizontally at half the
					// overflow.
					if (pageView.getSize().height < pagePanel.getVisibleRect().height && pageView2.getSize().height < pagePanel.getVisibleRect().height) {
						if (pagePanel.getVisibleRect().width < pagePanel.getSize().width) {
							int thisPageWidth = pageView.getSize().width + gridCons.insets.left + gridCons.insets.right;
							int nextPageWidth = pageView2.getSize().width + gridCons2.insets.left + gridCons2.insets.right;
							int totalPageWidth = thisPageWidth + nextPageWidth;
							if (totalPageWidth < pagePanel.getVisibleRect().width) {
								int scrollTo = (pagePanel.getSize().width - pagePanel.getVisibleRect().width) / 2;
								scrollPane.getHorizontalScrollBar().setValue(scrollTo);
							}
						}
					}
				}
			}
			else {
				scrollPane.getVerticalScrollBar().setValue(pageView.getLocation().y - pageInsets.top);
				scrollPane.getHorizontalScrollBar().setValue(pageView.getLocation().x - pageInsets.left - pageInsets.top);
			}

			// turn on listening for scroll events
			scrollModel.setListening(true);
			updateCurrentlyShowingPageNumber();
			currentPage = pageNumber;               
		}
	}

	double getDpiY2() {
		return dpiY;
	}

	private void setAdjusting(boolean b) {
		adjusting = b;
	}

	public void mouseExited(MouseEvent arg0) {
	}

	/**
	 * A column count below 1 is reset to 1 before the incremental grid layout; unlike
	 * layoutCustomColumns it does not go through setPageLayout.
	 */
	private void layoutColumnsFromPreferences() throws DocumentStudioException {
		if (pages.isEmpty()) {
			return;
		}
		int columns = pageLayout.getColumns();
		if (columns < 1) {
			pageLayout.setColumns(1);
		}
		layoutGridWithColumns(pageLayout.getColumns());
	}

	/**
	 * Checks every row of column_count pages from the start against the visible width and, on the
	 * first row that is too wide, retries with one column fewer, down to 1. Example: 308-px pages
	 * in a 1000-px viewport keep 3 columns. If page 4 is 500 wide, row (4,5,6) measures 1116, so 2
	 * is tried, and rows of 616 and 808 fit.
	 */
	private int fitColumnCount(int column_count) {
		int x = 0;
		JPanel pageView = null;
		int viewWidth = 0, maxRowWidth = 0;
		while (x < pages.size()) {
			int y = 0;
			maxRowWidth = 0;
			while (y < column_count && (x + y) < pages.size()) {
				pageView = pages.get(x + y);
				viewWidth = pageView.getSize().width + pageInsets.left + pageInsets.right;
				maxRowWidth = maxRowWidth + viewWidth;
				y++;
			}
			if (maxRowWidth > pagePanel.getVisibleRect().width) {
				break;
			}
			x = x + column_count;
		}
		if (maxRowWidth > pagePanel.getVisibleRect().width && column_count > 1) {
			column_count--;
			column_count = fitColumnCount(column_count);
		}
		return column_count;
	}

	/**
	 * Runs on the background threads started by adjustmentValueChanged and asks the controller to
	 * buffer pages around the current page; holding the panel's lock keeps it from overlapping
	 * other synchronized page moves.
	 */
	private synchronized void bufferVisiblePages() {
		if (pages.isEmpty()) {
			return;
		}
		documentController.bufferPages(currentPage);
	}

	/**
	 * Page snapping for side-by-side mode. A lone first page scrolled past its bottom moves on
	 * with nextPage or goToPage(current + 2). An unpaired last page scrolled above its top moves
	 * back. A pair uses the union of both pages' bounds, moving forward past the bottom and back
	 * above the top. Many moves are queued so they run after the current scroll event.
	 */
	protected void adjustValForSBSNonConLayout(int valueIsAdjusting) {
		int index = currentPage - 1;
		PageView pageView = pages.get(index);
		GridBagLayout set = (GridBagLayout) pagePanel.getLayout();
		GridBagConstraints gridCons = set.getConstraints(pageView);
		Rectangle visibleRect = pagePanel.getVisibleRect();
		int currentUpperBound = pageView.getLocation().y + pageView.getSize().height + gridCons.insets.bottom;
		int currentLowerBound = pageView.getLocation().y - gridCons.insets.top;

		boolean oddPgFirst = false;
		if (isFirstPageAlone()) {

			if (currentPage % 2 != 0) {

				oddPgFirst = true;
			}
		} else {

			if (currentPage % 2 == 0) {
				oddPgFirst = true;

			}
		}
		// With a lone first page, scrolling past page 1 moves one page when the next page fills
		// the viewport or parity says so, otherwise straight to the page after it.
		if ((isFirstPageAlone() && currentPage == 1)) {

			if (valueIsAdjusting + visibleRect.height > currentUpperBound && index + 1 < pages.size()) {
				PageView nextPageView = pages.get(index + 1);
				if (((nextPageView.getSize().height >= visibleRect.height) && (nextPageView.getSize().width >= visibleRect.width)) || oddPgFirst) {
					try {
						nextPage();
					} catch (Exception e) {
						viewer.sendErrorToRenderErrorHandler(e);
					}
				} else {
					try {
						goToPage(currentPage + 2);
					} catch (Exception e) {
						viewer.sendErrorToRenderErrorHandler(e);
					}
				}
			}
		} else if ((currentPage == pagePanel.getComponentCount() && oddPgFirst == false)) {

			if ((visibleRect.y < currentLowerBound && index - 1 >= 0)) {
				PageView previousPageView = pages.get(index - 1);
				GridBagLayout set2 = (GridBagLayout) pagePanel.getLayout();
				GridBagConstraints gridCons2 = set2.getConstraints(previousPageView);
				if (previousPageView.getSize().height < visibleRect.height) {
					try {
						previousPage();
					} catch (Exception e) {
						viewer.sendErrorToRenderErrorHandler(e);
					}
				} else {
					// Going back from a second-of-pair page lands on the bottom of the previous
					// page when this page fills the viewport and is scrolled sideways, otherwise
					// on the bottom of the page two back.
					if (oddPgFirst) {
						if (pageView.getSize().height >= visibleRect.height && pageView.getSize().width >= visibleRect.width && pageView.getVisibleRect().x > 0) {
							final int newValue = previousPageView.getLocation().y + previousPageView.getSize().height + gridCons2.insets.bottom - visibleRect.height;
							final int newValue2 = previousPageView.getLocation().x - gridCons2.insets.left;
							Runnable changeScroll = new Runnable() {
								public void run() {
									scrollPane.getVerticalScrollBar().setValue(newValue);
									scrollPane.getHorizontalScrollBar().setValue(newValue2);
								}
							};
							SwingUtilities.invokeLater(changeScroll);
						} else {
							PageView previousPageView2 = pages.get(index - 2);
							GridBagLayout set3 = (GridBagLayout) pagePanel.getLayout();
							GridBagConstraints gridCons3 = set3.getConstraints(previousPageView2);

							final int newValue = previousPageView2.getLocation().y + previousPageView2.getSize().height + gridCons3.insets.bottom - visibleRect.height;
							final int newValue2 = previousPageView2.getLocation().x - gridCons3.insets.left;
							Runnable changeScroll = new Runnable() {
								public void run() {
									scrollPane.getVerticalScrollBar().setValue(newValue);
									scrollPane.getHorizontalScrollBar().setValue(newValue2);
								}
							};
							SwingUtilities.invokeLater(changeScroll);
						}
					} else {
						final int newValue = previousPageView.getLocation().y + previousPageView.getSize().height + gridCons2.insets.bottom - visibleRect.height;
						final int newValue2 = previousPageView.getLocation().x - gridCons2.insets.left;
						Runnable changeScroll = new Runnable() {
							public void run() {
								scrollPane.getVerticalScrollBar().setValue(newValue);
								scrollPane.getHorizontalScrollBar().setValue(newValue2);
							}
						};
						SwingUtilities.invokeLater(changeScroll);
					}
				}
			}
		} else {
			int nextPage = 0;
			if (oddPgFirst == false) {
				nextPage = currentPage + 1;
			} else {
				nextPage = currentPage - 1;
			}

			PageView nextPageView = pages.get(nextPage - 1);

			GridBagConstraints gridCons2 = set.getConstraints(nextPageView);
			int nextPageUpperBound = nextPageView.getLocation().y + nextPageView.getSize().height + gridCons2.insets.bottom;
			int nextPageLowerBound = nextPageView.getLocation().y - gridCons2.insets.top;

			int currentCurrentUpperBound = currentUpperBound;
			int currentCurrentLowerBound = currentLowerBound;

			// The pair's range spans the higher top and the lower bottom of the two pages,
			// including insets.
			if (nextPageLowerBound < currentLowerBound) {
				currentCurrentLowerBound = nextPageLowerBound;
			}

			if (nextPageUpperBound > currentUpperBound) {
				currentCurrentUpperBound = nextPageUpperBound;
			}

			if (valueIsAdjusting + visibleRect.height > currentCurrentUpperBound) {
				PageView nextPageView2 = pages.get(index + 1);

				if (((nextPageView2.getSize().height >= visibleRect.height) && (nextPageView2.getSize().width >= visibleRect.width)) || oddPgFirst) {
					Runnable nextPageLater = new Runnable() {
						public void run() {
							try {
								nextPage();
							} catch (Exception e) {
								viewer.sendErrorToRenderErrorHandler(e);
							}
						}
					};
					SwingUtilities.invokeLater(nextPageLater);
				} else {
					try {
						goToPage(currentPage + 2);
					} catch (Exception e) {
						viewer.sendErrorToRenderErrorHandler(e);
					}
				}
			} else if (valueIsAdjusting < currentCurrentLowerBound) {

				if (index <= 0) {
					return;
				}
				PageView previousPageView = pages.get(index - 1);
				GridBagLayout set2 = (GridBagLayout) pagePanel.getLayout();
				GridBagConstraints gridCons3 = set2.getConstraints(previousPageView);

				if (previousPageView.getSize().height < visibleRect.height) {
					try {
						previousPage();
					} catch (Exception e) {
						viewer.sendErrorToRenderErrorHandler(e);
					}
				} else {
					if (oddPgFirst) {
						if (pageView.getSize().height >= visibleRect.height && pageView.getSize().width >= visibleRect.width && pageView.getVisibleRect().x > 0) {
							final int newValue = previousPageView.getLocation().y + previousPageView.getSize().height + gridCons3.insets.bottom - visibleRect.height;
							final int newValue2 = previousPageView.getLocation().x - gridCons3.insets.left;
							Runnable changeScroll = new Runnable() {
								public void run() {
									scrollPane.getVerticalScrollBar().setValue(newValue);
									scrollPane.getHorizontalScrollBar().setValue(newValue2);
								}
							};
							SwingUtilities.invokeLater(changeScroll);
						} else {
							PageView previousPageView2 = pages.get(index - 2);
							GridBagLayout set3 = (GridBagLayout) pagePanel.getLayout();
							GridBagConstraints gridCons4 = set3.getConstraints(previousPageView2);

							final int newValue = previousPageView2.getLocation().y + previousPageView2.getSize().height + gridCons4.insets.bottom - visibleRect.height;
							final int newValue2 = previousPageView2.getLocation().x - gridCons4.insets.left;
							scrollPane.getVerticalScrollBar().setValue(newValue);
							scrollPane.getHorizontalScrollBar().setValue(newValue2);
						}
					} else {
						final int newValue = previousPageView.getLocation().y + previousPageView.getSize().height + gridCons3.insets.bottom - visibleRect.height;
						final int newValue2 = previousPageView.getLocation().x - gridCons3.insets.left;
						Runnable changeScroll = new Runnable() {
							public void run() {
								scrollPane.getVerticalScrollBar().setValue(newValue);
								scrollPane.getHorizontalScrollBar().setValue(newValue2);
							}
						};
						SwingUtilities.invokeLater(changeScroll);
					}
				}
			}
		}
	}

	/**
	 * Full single-page rebuild: the panel is cleared and each page gets its own row, with margins
	 * that make a short page fill exactly one viewport height (same centering math as
	 * layoutSideBySide). The scroll position is restored afterwards on the event thread.
	 */
	private void layoutSinglePage() {
		if (pages.isEmpty()) {
			return;
		}

		PageView thisPage = null;
		int oldPage = currentPage;
		boolean invokeLater = false;
		Point pageVisRect = null;
		if (pages != null && !pages.isEmpty() && currentPage - 1 < pages.size()) {
			thisPage = pages.get(currentPage - 1);
			if (thisPage.getVisibleRect().height > 0) {
				// Remembers the exact offset only when the page filled the viewport height; a tall
				// page scrolled past its top is pinned to its bottom after the rebuild instead.
				if (thisPage.getVisibleRect().height == pagePanel.getVisibleRect().height) {
					pageVisRect = thisPage.getVisibleRect().getLocation();
				} else {
					if (thisPage.getSize().height > pagePanel.getVisibleRect().height) {
						if (thisPage.getVisibleRect().y > 0) {
							invokeLater = true;
						}
					}
				}
			}
		}
		final boolean invokeLaterFinal = invokeLater;
		final Point pageVisRectFinal = pageVisRect;

		clearPagePanel();
		columns = 1;
		int x = -1, y = -1;

		pagePanel.setLayout(new GridBagLayout());
		pagePanel.setBackground(Color.gray);
		x = 0;
		gridConstraints.anchor = GridBagConstraints.CENTER;
		for (int i = 0; i < pages.size(); i++) {
			PageView pageView = pages.get(i);

			y++;
			if (pageView.getPreferredSize().height < pagePanel.getVisibleRect().height) {
				int topMargin = (pagePanel.getVisibleRect().height - pageView.getPreferredSize().height) / 2;
				int thisExtent = pageView.getPreferredSize().height + topMargin + topMargin;
				int residue = pagePanel.getVisibleRect().height - thisExtent;
				int bottomMargin = topMargin + residue;

				gridConstraints.insets.top = topMargin;
				gridConstraints.insets.bottom = bottomMargin;
			} else {
				gridConstraints.insets = getPageInsets();
			}
			addPageToGrid(pagePanel, pageView, x, y);
		}
		revalidatePages();

		Runnable scrollPosition = new Runnable() {
			public void run() {
				try {
					if (invokeLaterFinal) {
						GridBagLayout set = null;
						GridBagConstraints gridCons = null;
						if (pages != null && currentPage - 1 < pages.size()) {
							PageView pageView = pages.get(currentPage - 1);
							set = (GridBagLayout) ((JPanel) pageView.getParent()).getLayout();
							gridCons = set.getConstraints(pageView);
							scrollPane.getVerticalScrollBar().setValue(pageView.getLocation().y + pageView.getSize().height + gridCons.insets.bottom - pagePanel.getVisibleRect().height);
						}
					} else if (pageVisRectFinal != null) {
						PageView thisPage = pages.get(currentPage - 1);
						scrollPane.getVerticalScrollBar().setValue(thisPage.getLocation().y + pageVisRectFinal.y);
						if (pageVisRectFinal.x > 0) {
							scrollPane.getHorizontalScrollBar().setValue(thisPage.getLocation().x + pageVisRectFinal.x);
						}
					} else {
						goToPage(oldPage);
					}
				} catch (Exception e) {
					viewer.sendErrorToRenderErrorHandler(e);
				}
			}
		};
		SwingUtilities.invokeLater(scrollPosition);
	}

	public void componentShown(ComponentEvent e) {
	}

	/**
	 * Steps down to the previous predefined value as a custom zoom; always returns true.
	 */
	public boolean zoomOut() {
		double roundoff = previousZoomValue();
		Zoom zm = new Zoom();
		zm.setZoomPercentage(roundoff);
		zm.setZoomMode(ZoomMode.CustomZoomPercent);
		zoomTo(zm);
		return true;
	}

	/**
	 * Scales a point by currentZoom / previousZoom and clamps negative results to 0; a null point
	 * passes through as null. Example: (50, 200) from 100 to 150 percent gives (75, 300).
	 */
	private Point scaleScrollPoint(final Point previousLoc, final double previousZoom, final double currentZoom) {
		if (previousLoc == null) {
			return null;
		}
		int zoomedX, zoomedY;

		try {
			zoomedX = (int) ((currentZoom / previousZoom) * previousLoc.x);
		} catch (Exception e) {
			zoomedX = 0;
		}

		try {
			zoomedY = (int) ((currentZoom / previousZoom) * previousLoc.y);
		} catch (Exception e) {
			zoomedY = 0;
		}

		if (zoomedX < 0) {
			zoomedX = 0;
		}

		if (zoomedY < 0) {
			zoomedY = 0;
		}

		return new Point(zoomedX, zoomedY);
	}

	/**
	 * Closes the controller if any and empties both the grid and the page list; currentPage is
	 * left as it was.
	 */
	public void closeDocument() throws IOException {
		if (documentController != null) {
			documentController.closeDocument();
		}
		pagePanel.removeAll();
		pages.clear();
	}

	public void paint(Graphics g) {
		super.paint(g);       
	}

	/**
	 * Stores the layout and rebuilds the view for its mode. For custom columns of 1 or 2, the mode
	 * of the passed object itself is rewritten to the matching continuous mode. Unless the
	 * document is empty, it then queues a zoom pass suited to the mode and notifies listeners.
	 * Auto-fit gets no zoom pass and only the notification.
	 */
	public void setPageLayout(PageLayout pageLayout)
			throws DocumentStudioException {
		switch (pageLayout.getPageLayoutMode()) {
		case SINGLE_PAGE:
			this.pageLayout = pageLayout;
			layoutSinglePage();
			break;
		case SINGLE_PAGE_CONTINUOUS:
			this.pageLayout = pageLayout;                
			layoutColumns(1);
			break;
		case SIDE_BY_SIDE:
			this.pageLayout = pageLayout;                
			layoutSideBySide();
			break;
		case SIDE_BY_SIDE_CONTINUOUS:
			this.pageLayout = pageLayout;                
			layoutColumns(2);
			break;
		case AUTO_FIT_COLUMNS_IN_WINDOW:
			this.pageLayout = pageLayout;
			relayoutAutoFit();
			break;
		case CUSTOM_COLUMNS:
			this.pageLayout = pageLayout;                
			if (pageLayout.getColumns() == 1) {
				this.pageLayout.setPageLayoutMode(PageLayoutMode.SINGLE_PAGE_CONTINUOUS);
				layoutColumns(1);
			} else if (pageLayout.getColumns() == 2) {
				this.pageLayout.setPageLayoutMode(PageLayoutMode.SIDE_BY_SIDE_CONTINUOUS);
				layoutColumns(2);
			} else {               
				layoutCustomColumns();
			}
			break;
		default:
			throw new DocumentStudioException(ExceptionMessages.getString(com.brinemex.core.graphics.Rectangle.decodeString("")));
		}

		if (pages.isEmpty()) {
			return;
		}
		final ViewerPanel self = this;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					switch (self.pageLayout.getPageLayoutMode()) {
					case SINGLE_PAGE:
						applyZoomMode(ZOOM_FIT_PAGE);
						break;
					case SINGLE_PAGE_CONTINUOUS:
						applyZoomMode(getPageView());
						break;
					case SIDE_BY_SIDE:
						applyZoomMode(ZOOM_FIT_PAGE);
						break;
					case SIDE_BY_SIDE_CONTINUOUS:
						applyZoomMode(ZOOM_FIT_WIDTH);
						break;
					case CUSTOM_COLUMNS:
						applyZoomMode(getPageView());
						break;                        
					default:
						break;
					}

					if (viewerListeners != null) {
						ViewerStateChangeEvent stateChangeEvent = new ViewerStateChangeEvent(viewer);
						stateChangeEvent.setPageLayout(self.pageLayout);
						stateChangeEvent.setCurrentPage(currentPage);
						stateChangeEvent.setRotationAngle(rotationAngle);
						Zoom vZoom = new Zoom(zoomMode, zoomPercent);
						stateChangeEvent.setZoom(vZoom);
						ViewerPageLayoutChangeEvent pageChangeEvent = new ViewerPageLayoutChangeEvent(viewer,self.pageLayout);
						Iterator<DocumentViewerListener> iterator = viewerListeners.iterator();
						while (iterator.hasNext()) {
							DocumentViewerListener listener = iterator.next();
							listener.viewerStateChanged(stateChangeEvent);
							listener.pageLayoutChanged(pageChangeEvent);
						}
					}
				} catch (Exception e) {
					viewer.sendErrorToRenderErrorHandler(e);
				}
			}
		});
		invalidate();
	}

	/**
	 * Restores the open-hand cursor after a drag in hand mode; otherwise consumes the release.
	 */
	public void mouseReleased(MouseEvent e) {
		if (isDocumentLoaded() && interactionMode == INTERACTION_MODE_HAND) {
			Runnable updatingPage = new Runnable() {
				public void run() {
					if (cursorsReady) {
						scrollPane.setCursor(openHandCursor);
					}
				}
			};
			SwingUtilities.invokeLater(updatingPage);
		} else {
			e.consume();
		}
	}

	public RotationAngle getRotationAngle() {
		return rotationAngle;
	}

	double getDpiX2() {
		return dpiX;
	}

	/**
	 * Returns the zoom selector constant, not a page component.
	 */
	public int getPageView() {
		return pageView;
	}

	public List<String> getSupportedFormats() {

		return Arrays.asList(Framework.getSupportedFileExtensions());
	}

	boolean isFirstPageAlone() {
		return firstPageAlone;
	}

	public void needFileName(NeedFileNameEvent needFileNameEvent) {
	}

	public void addViewerListener(DocumentViewerListener observer) {
		viewerListeners.add(observer);
	}

	public void beginDigitizePage(BeginDigitizePageEvent beginDigitizePageEvent) {
	}

	/**
	 * Same dispatch as setPageLayout without notifying listeners; auto-fit always rebuilds here.
	 * With invokeLater the zoom pass is queued until after validation; otherwise, as in refresh,
	 * the remembered zoom mode is applied at once.
	 */
	private void applyLayout(boolean invokeLater) throws DocumentStudioException {
		switch (pageLayout.getPageLayoutMode()) {
		case SINGLE_PAGE:
			pageLayout.setPageLayoutMode(PageLayoutMode.SINGLE_PAGE);
			layoutSinglePage();
			break;
		case SINGLE_PAGE_CONTINUOUS:
			pageLayout.setPageLayoutMode(PageLayoutMode.SINGLE_PAGE_CONTINUOUS);
			layoutColumns(1);
			break;
		case SIDE_BY_SIDE:
			pageLayout.setPageLayoutMode(PageLayoutMode.SIDE_BY_SIDE);
			layoutSideBySide();
			break;
		case SIDE_BY_SIDE_CONTINUOUS:
			pageLayout.setPageLayoutMode(PageLayoutMode.SIDE_BY_SIDE_CONTINUOUS);
			layoutColumns(2);
			break;
		case AUTO_FIT_COLUMNS_IN_WINDOW:
			pageLayout.setPageLayoutMode(PageLayoutMode.AUTO_FIT_COLUMNS_IN_WINDOW);
			autoFitColumns();
			break;
		case CUSTOM_COLUMNS:
			if (pageLayout.getColumns() == 1) {
				pageLayout.setPageLayoutMode(PageLayoutMode.SINGLE_PAGE_CONTINUOUS);
				layoutColumns(1);
			} else if (pageLayout.getColumns() == 2) {
				pageLayout.setPageLayoutMode(PageLayoutMode.SIDE_BY_SIDE_CONTINUOUS);
				layoutColumns(2);
			} else {
				layoutCustomColumns();
			}
			break;
		default:
			throw new DocumentStudioException(ExceptionMessages.getString(DocumentEvent.decodeString("")));
		}
		if (pages.isEmpty()) {
			return;
		}
		if (invokeLater) {
			final ViewerPanel self = this;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try {
						switch (self.pageLayout.getPageLayoutMode()) {
						case SINGLE_PAGE:
							applyZoomMode(ZOOM_FIT_PAGE);
							break;
						case SINGLE_PAGE_CONTINUOUS:
							applyZoomMode(getPageView());
							break;
						case SIDE_BY_SIDE:
							applyZoomMode(ZOOM_FIT_PAGE);
							break;
						case SIDE_BY_SIDE_CONTINUOUS:
							applyZoomMode(ZOOM_FIT_WIDTH);
							break;
						case CUSTOM_COLUMNS:
							applyZoomMode(getPageView());
							break;
						default:
							break;
						}
					} catch (Exception e) {
						viewer.sendErrorToRenderErrorHandler(e);
					}
				}
			});
		} else {
			applyZoomMode(getPageView());
		}
	}

	boolean isLoaded() {
		return loaded;
	}

	/**
	 * Re-runs the current layout with an immediate zoom pass; errors go to the viewer's error
	 * handler rather than to the caller.
	 */
	public synchronized void refresh() {
		if (isDocumentLoaded()) {
			try {
				applyLayout(false);
			} catch (Exception e) {
				viewer.sendErrorToRenderErrorHandler(e);
			}
		}
	}

	/**
	 * Side-by-side counterpart of relayoutSinglePage: edits the constraints of the existing pairs
	 * in place. Both pages of a pair get the margins of the page with the taller preferred height,
	 * then a realign and page-number update are queued.
	 */
	private void relayoutSideBySide() {
		PageView thisPage = null, nextPage = null;
		GridBagLayout set = null;
		GridBagConstraints gridCons = null, gridCons2 = null;

		for (int i = 0; i < pages.size();) {
			if (i == 0 && isFirstPageAlone()) {
				thisPage = pages.get(i);
				set = (GridBagLayout) ((JPanel) thisPage.getParent()).getLayout();
				gridCons = set.getConstraints(thisPage);
				if (thisPage.getPreferredSize().height < pagePanel.getVisibleRect().height) {
					int topMargin = (pagePanel.getVisibleRect().height - thisPage.getPreferredSize().height) / 2;
					int thisExtent = thisPage.getPreferredSize().height + topMargin + topMargin;
					int residue = pagePanel.getVisibleRect().height - thisExtent;
					int bottomMargin = topMargin + residue;

					gridCons.insets.top = topMargin;
					gridCons.insets.bottom = bottomMargin;
				} else {
					gridCons.insets = getPageInsets();
				}
				set.setConstraints(thisPage, gridCons);
				i = i + 1;
			} else {
				thisPage = pages.get(i);
				i = i + 1;
				set = (GridBagLayout) ((JPanel) thisPage.getParent()).getLayout();
				gridCons = set.getConstraints(thisPage);
				if (i < pages.size()) {
					nextPage = pages.get(i);
					i = i + 1;
					gridCons2 = set.getConstraints(nextPage);
				} else {
					nextPage = null;
					gridCons2 = null;
				}
				if (nextPage != null) {
					if (thisPage.getPreferredSize().height > nextPage.getPreferredSize().height) {
						if (thisPage.getPreferredSize().height < pagePanel.getVisibleRect().height) {
							int topMargin = (pagePanel.getVisibleRect().height - thisPage.getPreferredSize().height) / 2;
							int thisExtent = thisPage.getPreferredSize().height + topMargin + topMargin;
							int residue = pagePanel.getVisibleRect().height - thisExtent;
							int bottomMargin = topMargin + residue;

							gridCons.insets.top = topMargin;
							gridCons.insets.bottom = bottomMargin;
							gridCons2.insets.top = topMargin;
							gridCons2.insets.bottom = bottomMargin;
						} else {
							gridCons.insets = getPageInsets();
							gridCons2.insets = getPageInsets();
						}
					} else {
						if (nextPage.getPreferredSize().height < pagePanel.getVisibleRect().height) {
							int topMargin = (pagePanel.getVisibleRect().height - nextPage.getPreferredSize().height) / 2;
							int thisExtent = nextPage.getPreferredSize().height + topMargin + topMargin;
							int residue = pagePanel.getVisibleRect().height - thisExtent;
							int bottomMargin = topMargin + residue;
							gridCons2.insets.top = topMargin;
							gridCons2.insets.bottom = bottomMargin;
							gridCons.insets.top = topMargin;
							gridCons.insets.bottom = bottomMargin;
						} else {
							gridCons2.insets = getPageInsets();
							gridCons.insets = getPageInsets();
						}
					}
					set.setConstraints(thisPage, gridCons);
					set.setConstraints(nextPage, gridCons2);
				} else {
					if (thisPage.getPreferredSize().height < pagePanel.getVisibleRect().height) {
						int topMargin = (pagePanel.getVisibleRect().height - thisPage.getPreferredSize().height) / 2;
						int thisExtent = thisPage.getPreferredSize().height + topMargin + topMargin;
						int residue = pagePanel.getVisibleRect().height - thisExtent;
						int bottomMargin = topMargin + residue;

						gridCons.insets.top = topMargin;
						gridCons.insets.bottom = bottomMargin;
					} else {
						gridCons.insets = getPageInsets();
					}
					set.setConstraints(thisPage, gridCons);
				}
			}
		}
		revalidatePages();

		Runnable scrollPosition = new Runnable() {
			public void run() {
				try {
					goToPage(currentPage);
				} catch (Exception e) {
					viewer.sendErrorToRenderErrorHandler(e);
				}
			}
		};
		SwingUtilities.invokeLater(scrollPosition);

		Runnable updateCurrentPage = new Runnable() {
			public void run() {
				updateCurrentlyShowingPageNumber();
			}
		};
		SwingUtilities.invokeLater(updateCurrentPage);
	}

	public void mouseMoved(MouseEvent arg0) {
	}

	boolean isInsetsEnabled() {
		return insetsEnabled;
	}

	/**
	 * Adds the angle of AntiClockwise90 and maps a sum of -360 back to 0; if no RotationAngle has
	 * the result, nothing rotates.
	 */
	public void rotateAllPagesAntiClockwise() {
		int angle = getRotationAngle().getAngle();
		angle = angle + RotationAngle.AntiClockwise90.getAngle();
		if (angle == (-360)) {
			angle = 0;
		}
		for (RotationAngle ra : RotationAngle.values()) {
			if (ra.getAngle() == angle) {
				rotateAllPagesTo(ra);
				break;
			}
		}
	}

	/**
	 * Scrolls to a point given in pixels relative to a page's top-left corner. It throws for page
	 * numbers outside 1 to the component count. The local named currentPage here is the page's
	 * parent container and hides the field. A point.x of 0 or less aligns to the page's left edge
	 * less insets.
	 */
	synchronized void scrollToPoint(int pageNumber, Point point) throws IOException, DocumentStudioException {
		if (pages.isEmpty()) {
			return;
		}
		if (pageNumber < 1 || pageNumber > pagePanel.getComponentCount()) {
			throw new DocumentStudioException(ExceptionMessages.getString(com.brinemex.core.graphics.Rectangle.decodeString("")));
		}

		PageView pageView = null;
		if (pages != null && pageNumber - 1 < pages.size()) {
			pageView = pages.get(pageNumber - 1);
			Container currentPage = pageView.getParent();
			Rectangle visRect = pagePanel.getVisibleRect();
			int scrollToVertical = 0;
			int scrollToHorizontal = 0;
			if (pageLayout.getPageLayoutMode() == PageLayoutMode.SINGLE_PAGE) {
				GridBagLayout set = (GridBagLayout) currentPage.getLayout();
				GridBagConstraints gridCons = set.getConstraints(pageView);
				int currentPageBottom = pageView.getLocation().y + pageView.getSize().height + gridCons.insets.bottom;
				int currentPageTop = pageView.getLocation().y;
				scrollToVertical = currentPageTop + point.y;
				if (point.x > 0) {
					scrollToHorizontal = pageView.getLocation().x + point.x;
				} else {
					scrollToHorizontal = pageView.getLocation().x - gridCons.insets.left - gridCons.insets.top;
				}
				// Paged layouts honor point.y only inside a page taller than the viewport, and
				// clamp it so the viewport bottom stops at the page bottom; otherwise they align
				// to the page top.
				if (pageView.getSize().height > visRect.height && scrollToVertical > currentPageTop) {
					if (scrollToVertical <= currentPageBottom - visRect.height) {
						scrollPane.getVerticalScrollBar().setValue(scrollToVertical);
						scrollPane.getHorizontalScrollBar().setValue(scrollToHorizontal);
					} else {
						scrollPane.getVerticalScrollBar().setValue(currentPageBottom - visRect.height);
						scrollPane.getHorizontalScrollBar().setValue(scrollToHorizontal);
					}
				} else {
					scrollPane.getVerticalScrollBar().setValue(pageView.getLocation().y - gridCons.insets.top);
					scrollPane.getHorizontalScrollBar().setValue(scrollToHorizontal);
				}
			} else if (pageLayout.getPageLayoutMode() == PageLayoutMode.SIDE_BY_SIDE) {
				GridBagLayout set = (GridBagLayout) currentPage.getLayout();
				GridBagConstraints gridCons = set.getConstraints(pageView);
				int currentPageBottom = pageView.getLocation().y + pageView.getSize().height + gridCons.insets.bottom;
				int currentPageTop = pageView.getLocation().y;
				scrollToVertical = currentPageTop + point.y;
				if (point.x > 0) {
					scrollToHorizontal = pageView.getLocation().x + point.x;
				} else {
					scrollToHorizontal = pageView.getLocation().x - gridCons.insets.left;
				}
				boolean oddPgFirst = false;
				if (isFirstPageAlone()) {

					if (pageNumber % 2 != 0) {

						oddPgFirst = true;
					}
				} else {

					if (pageNumber % 2 == 0) {
						oddPgFirst = true;

					}
				}
				if (pageView.getSize().height > visRect.height && scrollToVertical > currentPageTop) {
					if (scrollToVertical <= currentPageBottom - visRect.height) {
						scrollPane.getVerticalScrollBar().setValue(scrollToVertical);
						scrollPane.getHorizontalScrollBar().setValue(scrollToHorizontal);
					} else {
						scrollPane.getVerticalScrollBar().setValue(currentPageBottom - visRect.height);
						scrollPane.getHorizontalScrollBar().setValue(scrollToHorizontal);
					}
				} else if ((isFirstPageAlone() && pageNumber == 1) || (pageNumber == pagePanel.getComponentCount() && oddPgFirst == false)) {
					scrollPane.getVerticalScrollBar().setValue(pageView.getLocation().y - gridCons.insets.top);
					scrollPane.getHorizontalScrollBar().setValue(pageView.getLocation().x - gridCons.insets.left - gridCons.insets.top);
				} else {
					int nextPage = 0;
					if (oddPgFirst == false) {
						nextPage = pageNumber + 1;
					} else {
						nextPage = pageNumber - 1;
					}
					PageView nextPageView = pages.get(nextPage - 1);
					GridBagConstraints gridCons2 = set.getConstraints(nextPageView);
					if ((pageView.getSize().height >= visRect.height && nextPageView.getSize().height >= visRect.height)
							|| pageView.getSize().height >= nextPageView.getSize().height) {
						scrollPane.getVerticalScrollBar().setValue(pageView.getLocation().y - gridCons.insets.top);
						scrollPane.getHorizontalScrollBar().setValue(pageView.getLocation().x - gridCons.insets.left - gridCons.insets.top);
					} else if (nextPageView.getSize().height <= visRect.height) {
						scrollPane.getVerticalScrollBar().setValue(nextPageView.getLocation().y - gridCons2.insets.top);
						scrollPane.getHorizontalScrollBar().setValue(pageView.getLocation().x - gridCons.insets.left - gridCons.insets.top);
					} else {
						int thisPageTop = pageView.getLocation().y - gridCons.insets.top;
						int pageBottom = nextPageView.getLocation().y + nextPageView.getSize().height + gridCons2.insets.bottom;
						int scroll = pageBottom - visRect.height;
						if (scroll < thisPageTop) {
							scrollPane.getVerticalScrollBar().setValue(scroll);
						} else {
							scrollPane.getVerticalScrollBar().setValue(thisPageTop);
						}
						scrollPane.getHorizontalScrollBar().setValue(pageView.getLocation().x - gridCons.insets.left - gridCons.insets.top);
					}
					if (pageView.getSize().height < visRect.height && nextPageView.getSize().height < visRect.height) {
						if (visRect.width < pagePanel.getSize().width) {
							int thisPageWidth = pageView.getSize().width + gridCons.insets.left + gridCons.insets.right;
							int nextPageWidth = nextPageView.getSize().width + gridCons2.insets.left + gridCons2.insets.right;
							int totalPageWidth = thisPageWidth + nextPageWidth;
							if (totalPageWidth < visRect.width) {
								int scrollTo = (pagePanel.getSize().width - visRect.width) / 2;
								scrollPane.getHorizontalScrollBar().setValue(scrollTo);
							}
						}
					}
				}
			} else {
				GridBagLayout set = (GridBagLayout) currentPage.getLayout();
				GridBagConstraints gridCons = set.getConstraints(pageView);
				scrollToVertical = pageView.getLocation().y;
				int initialScroll = pageView.getLocation().y - gridCons.insets.top;
				scrollToVertical += point.y;
				if (point.x > 0) {
					scrollToHorizontal = pageView.getLocation().x + point.x;
				} else {
					scrollToHorizontal = pageView.getLocation().x - gridCons.insets.left;
				}

				// Continuous layouts use the offset as given; a y of exactly 0 aligns to the page
				// top less its inset instead of the bare page top.
				if (point.y == 0) {
					scrollToVertical = initialScroll;
				}

				scrollPane.getVerticalScrollBar().setValue(scrollToVertical);
				scrollPane.getHorizontalScrollBar().setValue(scrollToHorizontal);
			}
			updateCurrentlyShowingPageNumber();
		}
	}

	/**
	 * Incremental grid layout: repeats the cell arithmetic of layoutColumns for every page but
	 * adds only the last one, without clearing, so each call from pageLoaded appends the newest
	 * page.
	 */
	private void layoutGridWithColumns(int columns) {
		if (pages.isEmpty()) {
			return;
		}

		this.columns = columns;
		int x = -1, y = -1;
		gridConstraints.insets = getPageInsets();

		int noOfPages = pages.size();
		for (int i = 0; i < noOfPages; i++) {
			JPanel pageView = pages.get(i);
			if (columns == 2 && isFirstPageAlone() && ((pageLayout.getPageLayoutMode() == PageLayoutMode.SIDE_BY_SIDE) || (pageLayout.getPageLayoutMode() == PageLayoutMode.SIDE_BY_SIDE_CONTINUOUS))) {
				if (i == 0) {
					x = 1;
					y = 0;
					gridConstraints.anchor = GridBagConstraints.WEST;
				} else {
					if ((i + 1) % columns == 0) {
						x = 0;
						y++;
						gridConstraints.anchor = GridBagConstraints.EAST;
					} else {
						x = 1;
						gridConstraints.anchor = GridBagConstraints.WEST;
					}
				}
			} else {
				if (i % columns != 0) {
					x++;
					if (columns == 2) {
						gridConstraints.anchor = GridBagConstraints.WEST;
					} else {
						gridConstraints.anchor = GridBagConstraints.CENTER;
					}
				} else {
					x = 0;
					y++;
					if (columns == 2) {
						gridConstraints.anchor = GridBagConstraints.EAST;
					} else {
						gridConstraints.anchor = GridBagConstraints.CENTER;
					}
				}
			}
			if (i == noOfPages - 1) {
				addPageToGrid(pagePanel, pageView, x, y);
			}
		}
		revalidateView();
	}

	public double[] getPredefinedZoomValues() {
		return PREDEFINED_ZOOM_VALUES;
	}

	// converts a point in points to device pixels at the vertical resolution
	private Point toZoomedPoint(Point point) {
		double dpiScale = dpiY / POINTS_PER_INCH;
		return scaleScrollPoint(point, 100, 100 * dpiScale);
	}

	/**
	 * Moves to page 1 with the same per-mode alignment as goToPage. It sets currentPage to 1 and
	 * then lets updateCurrentlyShowingPageNumber recompute it from the viewport, and finally
	 * reapplies the remembered zoom mode. Continuous layouts align with the insets last written to
	 * the shared constraints.
	 */
	public synchronized void firstPage() throws DocumentStudioException {
		if (pages.isEmpty()) {
			return;
		}
		if (currentPage == 1) {
			return;
		}

		scrollModel.setListening(false);
		int pgNumber = 1;
		PageView pageView = null;
		if (pages != null && pgNumber - 1 < pages.size()) {
			pageView = pages.get(pgNumber - 1);
			if (pageLayout.getPageLayoutMode() == PageLayoutMode.SINGLE_PAGE) {
				GridBagLayout set = (GridBagLayout) pagePanel.getLayout();
				GridBagConstraints gridCons = set.getConstraints(pageView);
				scrollPane.getVerticalScrollBar().setValue(pageView.getLocation().y - gridCons.insets.top);
				scrollPane.getHorizontalScrollBar().setValue(0);
			} else if (pageLayout.getPageLayoutMode() == PageLayoutMode.SIDE_BY_SIDE) {
				boolean oddPgFirst = false;
				if (isFirstPageAlone()) {

					if (pgNumber % 2 != 0) {
						oddPgFirst = true;

					}
				} else {

					if (pgNumber % 2 == 0) {
						oddPgFirst = true;

					}
				}
				// With a lone first page, page 1 is aligned alone; otherwise it is paired with
				// page 2.
				if (isFirstPageAlone()) {
					GridBagLayout set = (GridBagLayout) pagePanel.getLayout();
					GridBagConstraints gridCons = set.getConstraints(pageView);
					scrollPane.getVerticalScrollBar().setValue(pageView.getLocation().y - gridCons.insets.top);
					scrollPane.getHorizontalScrollBar().setValue(pageView.getLocation().x - gridCons.insets.left - gridCons.insets.top);

				} else {
					int nextPage = 0;
					if (oddPgFirst == false) {
						nextPage = pgNumber + 1;
					} else {
						nextPage = pgNumber - 1;
					}
					PageView nextPageView = pages.get(nextPage - 1);
					if ((pageView.getSize().height >= pagePanel.getVisibleRect().height && nextPageView.getSize().height >= pagePanel.getVisibleRect().height)
							|| pageView.getSize().height >= nextPageView.getSize().height) {
						GridBagLayout set = (GridBagLayout) pagePanel.getLayout();
						GridBagConstraints gridCons = set.getConstraints(pageView);
						scrollPane.getVerticalScrollBar().setValue(pageView.getLocation().y - gridCons.insets.top);
						scrollPane.getHorizontalScrollBar().setValue(pageView.getLocation().x - gridCons.insets.left - gridCons.insets.top);
					} else if (nextPageView.getSize().height <= pagePanel.getVisibleRect().height) {
						GridBagLayout set = (GridBagLayout) pagePanel.getLayout();
						GridBagConstraints gridCons = set.getConstraints(pageView);
						GridBagConstraints gridCons2 = set.getConstraints(nextPageView);
						scrollPane.getVerticalScrollBar().setValue(nextPageView.getLocation().y - gridCons2.insets.top);
						scrollPane.getHorizontalScrollBar().setValue(pageView.getLocation().x - gridCons.insets.left - gridCons.insets.top);
					} else {
						GridBagLayout set = (GridBagLayout) pagePanel.getLayout();
						GridBagConstraints gridCons = set.getConstraints(pageView);
						int thisPageTop = pageView.getLocation().y - gridCons.insets.top;
						GridBagConstraints gridCons2 = set.getConstraints(nextPageView);
						int pageBottom = nextPageView.getLocation().y + nextPageView.getSize().height + gridCons2.insets.bottom;
						int scroll = pageBottom - pagePanel.getVisibleRect().height;
						if (scroll < thisPageTop) {
							scrollPane.getVerticalScrollBar().setValue(scroll);
						} else {
							scrollPane.getVerticalScrollBar().setValue(thisPageTop);
						}
						scrollPane.getHorizontalScrollBar().setValue(pageView.getLocation().x + pagePanel.getLocation().x - gridCons.insets.left - gridCons.insets.top);
					}
				}
			} else {
				scrollPane.getVerticalScrollBar().setValue(pageView.getLocation().y - gridConstraints.insets.top);
				scrollPane.getHorizontalScrollBar().setValue(pageView.getLocation().x - gridConstraints.insets.left - gridConstraints.insets.top);
			}
			currentPage = pgNumber;
		}

		// turn on listening for scroll events
		scrollModel.setListening(true);
		updateCurrentlyShowingPageNumber();
		applyZoomMode(getPageView());
	}

	/**
	 * Same mode classification and relayout as setZoomPercent, but with no clamping, no adjusting
	 * flag and no scroll restore; callers such as scrollToPageAt position the view themselves.
	 */
	protected synchronized void setZoomNoLocationChange(double zoomPercent) throws DocumentStudioException {
		if (pages.isEmpty()) {
			this.zoomPercent = zoomPercent;
			return;
		}

		if (this.zoomPercent == zoomPercent) {
			return;
		}

		this.zoomPercent = zoomPercent;

		if (zoomPercent == 100) {
			applyZoomMode(ZOOM_ACTUAL_SIZE);
		} else if (matchesFitPage(zoomPercent)) {
			applyZoomMode(ZOOM_FIT_PAGE);
		} else if (matchesFitWidth(zoomPercent)) {
			applyZoomMode(ZOOM_FIT_WIDTH);
		} else {
			applyZoomMode(ZOOM_CUSTOM);
		}        

		if (pageLayout.getPageLayoutMode() == PageLayoutMode.SINGLE_PAGE) {
			relayoutSinglePage();
		} else if (pageLayout.getPageLayoutMode() == PageLayoutMode.SIDE_BY_SIDE) {
			relayoutSideBySide();
		} else if (pageLayout.getPageLayoutMode() == PageLayoutMode.AUTO_FIT_COLUMNS_IN_WINDOW) {
			relayoutAutoFit();
		} else {
			revalidatePages();
		}
	}

	/**
	 * Builds a new Zoom from the current mode and percent on each call, so callers cannot change
	 * the panel's state through it.
	 */
	public Zoom getZoom() {
		Zoom zoom = new Zoom();
		zoom.setZoomMode(zoomMode);
		zoom.setZoomPercentage(zoomPercent);
		return zoom;
	}

	/**
	 * annihilateComponent clears the layout manager, so the old one is saved and put back for code
	 * that reads pagePanel's layout before setting a new one.
	 */
	private void clearPagePanel() {
		LayoutManager manager = pagePanel.getLayout();
		annihilateComponent(pagePanel);
		pagePanel.setLayout(manager);
	}

	/**
	 * Picks the page to report as current. The first page that is fully visible, or whose visible
	 * rect equals the panel's, wins at once; otherwise the page with the largest visible area
	 * wins. Example: page 3 showing 200 by 800 and page 4 showing 600 by 800 gives page 4.
	 * Listeners are then notified.
	 */
	protected void updateCurrentlyShowingPageNumber() {
		JPanel pageView = null;
		Rectangle visibleRect = pagePanel.getVisibleRect();
		int[] visibleChildPageNumbers = getVisiblePageNumbers();
		if (visibleChildPageNumbers.length < 1) {
			return;
		}
		Rectangle maxVisibleRectangle = new Rectangle();
		int approxPageNumber = visibleChildPageNumbers[0];

		for (int i = 0; i < visibleChildPageNumbers.length; i++) {
			// Looks up the component by page number, which relies on the grid's child order
			// matching page order.
			pageView = (JPanel) pagePanel.getComponent(visibleChildPageNumbers[i] - 1);
			Dimension pageSize = pageView.getSize();
			Rectangle pageVisibleRect = pageView.getVisibleRect();
			if ((pageVisibleRect.width == pageSize.width && pageVisibleRect.height == pageSize.height)
					|| pageVisibleRect.equals(visibleRect)) {
				approxPageNumber = visibleChildPageNumbers[i];
				break;
			}

			if (maxVisibleRectangle.height * maxVisibleRectangle.width < pageVisibleRect.height * pageVisibleRect.width) {
				approxPageNumber = visibleChildPageNumbers[i];
				maxVisibleRectangle = new Rectangle(0, 0, pageVisibleRect.width, pageVisibleRect.height);
			}
		}

		currentPage = approxPageNumber;
		if (viewerListeners != null) {
			ViewerStateChangeEvent stateChangeEvent = new ViewerStateChangeEvent(viewer);
			stateChangeEvent.setPageLayout(pageLayout);
			stateChangeEvent.setCurrentPage(currentPage);
			stateChangeEvent.setRotationAngle(rotationAngle);
			Zoom vZoom = new Zoom(zoomMode, zoomPercent);
			stateChangeEvent.setZoom(vZoom);
			ViewerPageChangeEvent pageChangeEvent = new ViewerPageChangeEvent(viewer,currentPage);
			Iterator<DocumentViewerListener> iterator = viewerListeners.iterator();
			while (iterator.hasNext()) {
				DocumentViewerListener listener = (DocumentViewerListener) iterator.next();
				listener.viewerStateChanged(stateChangeEvent);
				listener.pageChanged(pageChangeEvent);
			}
		}
	}

	/**
	 * Returns the scroll pane, which holds the pages, or null if it has not been built.
	 */
	public Component getComponent() {
		if (scrollPane != null) {
			return scrollPane;
		}
		return null;
	}

	public void goToPageNumber(int pageNumber) throws DocumentStudioException {
		goToPage(pageNumber);
	}

	/**
	 * Bulk path for controllers that return all pages at once. Each page is stacked in its own
	 * row, with gridy equal to the page number less 1. The local list shadows the field, so the
	 * field is appended through this.pages. Validation and layout are queued on the event thread.
	 */
	private void addPageComponents() throws IOException, DocumentStudioException {
		List pages = documentController.getPages();
		for (int i = 0; i < pages.size(); i++) {
			IPage page = (IPage) pages.get(i);
			final int pgNum = i + 1;
			final PageView pageView = new PageView(pgNum, this, page);
			pageConstraints.fill = GridBagConstraints.NONE;
			pageConstraints.gridx = 0;
			pageConstraints.gridy = pgNum - 1;
			pageConstraints.anchor = GridBagConstraints.CENTER;
			// The shared pageInsets object is passed in, but GridBagLayout stores a copy of the
			// constraints, so pages do not share insets afterwards.
			pageConstraints.insets = pageInsets;
			pagePanel.add(pageView, pageConstraints);           
			(this.pages).add(pageView);
		}
		Runnable scrollPosition = new Runnable() {
			public void run() {
				scrollPane.validate();
				scrollPane.doLayout();
			}
		};
		SwingUtilities.invokeLater(scrollPosition);
	}

	synchronized boolean isPreviewEnabled() {
		return previewEnabled;
	}

	/**
	 * Moves to the last page, taking the count from the grid's component count. In side-by-side
	 * mode a last page that leads its pair is aligned alone; otherwise it is aligned with the page
	 * before it. The remembered zoom mode is reapplied at the end.
	 */
	public synchronized void lastPage() throws DocumentStudioException {
		if (pages.isEmpty()) {
			return;
		}
		if (currentPage == pagePanel.getComponentCount()) {
			return;
		}


		scrollModel.setListening(false);
		int pgNumber = pagePanel.getComponentCount();
		PageView pageView = null;
		if (pages != null && pgNumber - 1 < pages.size()) {
			pageView = pages.get(pgNumber - 1);
			if (pageLayout.getPageLayoutMode() == PageLayoutMode.SINGLE_PAGE) {
				GridBagLayout set = (GridBagLayout) pagePanel.getLayout();
				GridBagConstraints gridCons = set.getConstraints(pageView);
				scrollPane.getVerticalScrollBar().setValue(pageView.getLocation().y - gridCons.insets.top);
				scrollPane.getHorizontalScrollBar().setValue(0);
			} else if (pageLayout.getPageLayoutMode() == PageLayoutMode.SIDE_BY_SIDE) {
				boolean oddPgFirst = false;
				if (isFirstPageAlone()) {

					if (pgNumber % 2 != 0) {

						oddPgFirst = true;
					}
				} else {

					if (pgNumber % 2 == 0) {
						oddPgFirst = true;

					}
				}
				if (oddPgFirst == false) {
					GridBagLayout set = (GridBagLayout) pagePanel.getLayout();
					GridBagConstraints gridCons = set.getConstraints(pageView);
					scrollPane.getVerticalScrollBar().setValue(pageView.getLocation().y - gridCons.insets.top);
					scrollPane.getHorizontalScrollBar().setValue(pageView.getLocation().x - gridCons.insets.left - gridCons.insets.top);
				} else {
					int nextPage = 0;
					if (oddPgFirst == false) {
						nextPage = pgNumber + 1;
					} else {
						nextPage = pgNumber - 1;
					}
					PageView nextPageView = pages.get(nextPage - 1);
					if ((pageView.getSize().height >= pagePanel.getVisibleRect().height && nextPageView.getSize().height >= pagePanel.getVisibleRect().height)
							|| pageView.getSize().height >= nextPageView.getSize().height) {
						GridBagLayout set = (GridBagLayout) pagePanel.getLayout();
						GridBagConstraints gridCons = set.getConstraints(pageView);
						scrollPane.getVerticalScrollBar().setValue(pageView.getLocation().y - gridCons.insets.top);
						scrollPane.getHorizontalScrollBar().setValue(pageView.getLocation().x - gridCons.insets.left - gridCons.insets.top);
					} else if (nextPageView.getSize().height <= pagePanel.getVisibleRect().height) {
						GridBagLayout set = (GridBagLayout) pagePanel.getLayout();
						GridBagConstraints gridCons = set.getConstraints(pageView);
						GridBagConstraints gridCons2 = set.getConstraints(nextPageView);
						scrollPane.getVerticalScrollBar().setValue(nextPageView.getLocation().y - gridCons2.insets.top);
						scrollPane.getHorizontalScrollBar().setValue(pageView.getLocation().x - gridCons.insets.left - gridCons.insets.top);
					} else {
						GridBagLayout set = (GridBagLayout) pagePanel.getLayout();
						GridBagConstraints gridCons = set.getConstraints(pageView);
						int thisPageTop = pageView.getLocation().y - gridCons.insets.top;
						GridBagConstraints gridCons2 = set.getConstraints(nextPageView);
						int pageBottom = nextPageView.getLocation().y + nextPageView.getSize().height + gridCons2.insets.bottom;
						int scroll = pageBottom - pagePanel.getVisibleRect().height;
						if (scroll < thisPageTop) {
							scrollPane.getVerticalScrollBar().setValue(scroll);
						} else {
							scrollPane.getVerticalScrollBar().setValue(thisPageTop);
						}
						scrollPane.getHorizontalScrollBar().setValue(pageView.getLocation().x - gridCons.insets.left - gridCons.insets.top);
					}
				}
			} else {
				scrollPane.getVerticalScrollBar().setValue(pageView.getLocation().y - gridConstraints.insets.top);
				scrollPane.getHorizontalScrollBar().setValue(pageView.getLocation().x - gridConstraints.insets.left - gridConstraints.insets.top);
			}
			currentPage = pgNumber;
		}

		// turn on listening for scroll events
		scrollModel.setListening(true);
		updateCurrentlyShowingPageNumber();
		applyZoomMode(getPageView());
	}

	/**
	 * Steps up to the next predefined value as a custom zoom; always returns true.
	 */
	public boolean zoomIn() {
		double roundoff = nextZoomValue();
		Zoom zm = new Zoom();
		zm.setZoomPercentage(roundoff);
		zm.setZoomMode(ZoomMode.CustomZoomPercent);
		zoomTo(zm);

		return true;
	}

	/**
	 * Incremental auto-fit used while pages arrive. A layout pass is queued first, then the
	 * columns that fit are counted from page 1 and the newest page is appended to a grid of that
	 * width.
	 */
	private void layoutAutoFitColumns() {
		if (pages.isEmpty()) {
			return;
		}
		Runnable scrollPosition = new Runnable() {
			public void run() {
				scrollPane.doLayout();
				scrollPane.invalidate();

				pagePanel.requestFocusInWindow();
			}
		};
		SwingUtilities.invokeLater(scrollPosition);
		int columns = 0;
		int docPageWidth = pagePanel.getVisibleRect().width;
		JPanel pageView = null;
		int viewWidth = 0, maxRowWidth = 0;
		for (int i = 0; i < pages.size(); i++) {
			pageView = pages.get(i);
			viewWidth = pageView.getSize().width + pageInsets.left + pageInsets.right;
			maxRowWidth = maxRowWidth + viewWidth;

			if (maxRowWidth > docPageWidth) {
				break;
			}
			columns++;
		}

		int newColumns = 1;
		if (columns > 1) {
			newColumns = fitColumnCount(columns);
		}
		layoutGridWithColumns(newColumns);
	}

	/**
	 * Validates the scroll pane synchronously, unlike revalidatePages, which only queues
	 * validation through revalidate.
	 */
	private synchronized void revalidateView() {
		scrollPane.validate();
		pagePanel.invalidate();
		pagePanel.requestFocusInWindow();
	}

	public void needOutputStream(NeedOutputStreamEvent needOutputStreamEvent) {
	}

	/**
	 * Clears the flag first, then repaints the visible area on the event thread so pages can
	 * redraw after a drag or zoom.
	 */
	void endAdjusting() {
		setAdjusting(false);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				pagePanel.repaint(pagePanel.getVisibleRect());
			}
		});
	}

	/**
	 * Only the cell is written here; anchor, insets and gridwidth keep whatever the caller last
	 * set on the shared constraints.
	 */
	private void addPageToGrid(final JPanel parent, final Component component, final int x, final int y) {
		gridConstraints.gridx = x;
		gridConstraints.gridy = y;
		parent.add(component, gridConstraints);
	}

	/**
	 * Builds the panel, constraints and scroll pane and hooks this object up as scroll, mouse and
	 * wheel listener. The vertical bar's model is replaced by a ViewerScrollModel seeded with the
	 * current model's value, extent and range. Built-in wheel scrolling is turned off so
	 * mouseWheelMoved handles the wheel. The hand cursors are loaded from class resources, and any
	 * failure leaves cursorsReady false.
	 */
	private void initComponents() {
		pagePanel = new JPanel();
		pagePanel.setBackground(Color.gray);            
		gridConstraints = new GridBagConstraints();
		gridConstraints.insets = pageInsets;
		gridConstraints.weightx = 0.0;
		gridConstraints.weighty = 0.0;
		gridConstraints.fill = GridBagConstraints.NONE;
		gridConstraints.anchor = GridBagConstraints.CENTER;
		pageConstraints = new GridBagConstraints();
		pageConstraints.fill = GridBagConstraints.HORIZONTAL;
		pageConstraints.anchor = GridBagConstraints.WEST;

		scrollPane = new JScrollPane(pagePanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setAutoscrolls(true);
		scrollPane.getVerticalScrollBar().setBlockIncrement(100);
		scrollPane.getVerticalScrollBar().setUnitIncrement(14);
		scrollPane.getHorizontalScrollBar().setBlockIncrement(100);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(14);
		scrollPane.getVerticalScrollBar().addAdjustmentListener(this);
		scrollPane.getHorizontalScrollBar().addAdjustmentListener(this);
		BoundedRangeModel original = scrollPane.getVerticalScrollBar().getModel();
		JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
		scrollModel = new ViewerScrollModel(this, verticalScrollBar, original.getValue(), original.getExtent(), original.getMinimum(), original.getMaximum());
		verticalScrollBar.setModel(scrollModel);
		scrollPane.getViewport().putClientProperty(DocumentEvent.decodeString(""), Boolean.TRUE);

		scrollPane.addMouseListener(this);
		scrollPane.addMouseMotionListener(this);
		scrollPane.setWheelScrollingEnabled(false);
		scrollPane.addMouseWheelListener(this);
		try {
			java.awt.Image openHandImg = new ImageIcon(getClass().getResource(com.brinemex.core.graphics.Rectangle.decodeString(""))).getImage();
			java.awt.Image closedHandImg = new ImageIcon(getClass().getResource(DocumentEvent.decodeString(""))).getImage();
			Point hotSpot = new Point(0, 0);

			String openHandCursorName = com.brinemex.core.graphics.Rectangle.decodeString("");
			String closedHandCursorName = DocumentEvent.decodeString("");

			openHandCursor = getToolkit().createCustomCursor(openHandImg, hotSpot, openHandCursorName);
			closedHandCursor = getToolkit().createCustomCursor(closedHandImg, hotSpot, closedHandCursorName);

			cursorsReady = true;
		} catch (Exception e) {
			cursorsReady = false;
		}
	}

	public void componentMoved(ComponentEvent arg0) {
	}

	/**
	 * revalidate queues validation rather than doing it now, which is why callers that need final
	 * page locations defer their scroll work with invokeLater.
	 */
	private synchronized void revalidatePages() {
		scrollPane.revalidate();
		pagePanel.invalidate();
		pagePanel.requestFocusInWindow();
	}

	/**
	 * Tallest page height in the document, or 0 when there are no pages.
	 */
	private int maxPageHeight() {
		int maxPageHeight = 0, pageHeight = 0;
		for (int i = 0, numPages = pages.size(); i < numPages; i++) {
			PageView pageView = pages.get(i);
			pageHeight = pageView.getPageHeight();
			if (maxPageHeight < pageHeight) {
				maxPageHeight = pageHeight;
			}
		}
		return maxPageHeight;
	}

	public boolean isDocumentLoaded() {
		return documentController == null ? false : documentController.isDocumentLoaded();
	}

	/**
	 * Applies a zoom selector. Fit modes compute their zoom and skip the update when the
	 * computation returns -1 for an empty document. setZoomPercent classifies the value and may
	 * call back in here, which the reentrant lock allows; the requested mode is written after that
	 * call, so it overrides the classification.
	 */
	synchronized void applyZoomMode(int pageView) {
		double zoom = -1;
		switch (pageView) {
		case ZOOM_ACTUAL_SIZE:
			setZoomPercent(100);
			this.pageView = pageView;
			break;
		case ZOOM_FIT_PAGE:
			zoom = computeFitPageZoom();
			if (zoom != -1) {
				setZoomPercent(zoom);
			}
			this.pageView = pageView;
			break;
		case ZOOM_FIT_WIDTH:
			zoom = computeFitWidthZoom();
			if (zoom != -1) {
				setZoomPercent(zoom);
			}
			this.pageView = pageView;
			break;
		default:
			this.pageView = ZOOM_CUSTOM;
		}
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(int width) {
		borderWidth = width;
	}

	/**
	 * Copies the listeners into a new array sized to the list.
	 */
	public DocumentViewerListener[] getViewerListeners() {
		DocumentViewerListener listenersArray[] = new DocumentViewerListener[viewerListeners.size()];
		return viewerListeners.toArray(listenersArray);
	}
}
