/*
 * Exercises ViewerPanel on a panel with no loaded document: navigation, zoom steps, rotation,
 * layout choice and password handling. It also checks PageView and PagePanel sizing for pages
 * whose own rotation adds to the viewer's. Swing work runs on the event dispatch thread through
 * onEdt, which rethrows failures so they still fail the test. emptyViewer gives each test a fresh
 * panel, and the listener appends page, zoom, layout and rotation events to events. Every test is
 * skipped on a headless host.
 */
package com.brinemex.documents.controls.swing.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.brinemex.core.PageSize;
import com.brinemex.core.dom.IPage;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.core.graphics.IGraphicsSurface;
import com.brinemex.core.graphics.Rectangle;
import com.brinemex.documents.NeedPasswordEvent;
import com.brinemex.documents.PageLayout;
import com.brinemex.documents.PageLayoutMode;
import com.brinemex.documents.enums.Operation;
import com.brinemex.documents.enums.RotationAngle;
import com.brinemex.documents.image.Image;
import com.brinemex.documents.pdf.PDF;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The viewer's own rules, on a panel with no document: no engine loads one here (their strings are hidden). */
class ViewerPanelTest {

    /**
     * Built on the event dispatch thread in emptyViewer, and used there by the tests that go
     * through onEdt.
     */
    private ViewerPanel panel;
    /**
     * Answers each password request with "secret" right away, so the password tests need no dialog
     * or user; error and state-change events are ignored.
     */
    private DocumentViewerListener listener;
    private final List<ViewerEvent> events = new ArrayList<ViewerEvent>();

    /**
     * A task for onEdt that may throw checked exceptions, which a Runnable cannot.
     */
    interface Step {
        void run() throws Exception;
    }

    /**
     * invokeAndWait blocks until step has run on the event dispatch thread; an Exception caught
     * there is rethrown on the test thread, while a failed assertion, being an Error, reaches the
     * test wrapped in InvocationTargetException.
     */
    private static void onEdt(Step step) throws Exception {
        // A one-slot array, because the lambda cannot assign a local variable.
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                step.run();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null)
            throw failure[0];
    }

    @BeforeEach
    void emptyViewer() throws Exception {
        // A Swing panel needs a display, so this assumption skips every test of the class on a
        // headless host.
        assumeFalse(GraphicsEnvironment.isHeadless());
        listener = new DocumentViewerListener() {
            public void pageChanged(ViewerPageChangeEvent event) { events.add(event); }
            public void zoomChanged(ViewerZoomChangeEvent event) { events.add(event); }
            public void needPassword(ViewerNeedPasswordEvent event) { event.setPassword("secret"); }
            public void viewerStateChanged(ViewerStateChangeEvent event) { }
            public void pageLayoutChanged(ViewerPageLayoutChangeEvent event) { events.add(event); }
            public void rotationChanged(ViewerRotationChangeEvent event) { events.add(event); }
            public void error(ViewerRenderErrorEvent event) { }
        };
        List<DocumentViewerListener> listeners = new ArrayList<DocumentViewerListener>();
        listeners.add(listener);
        onEdt(() -> {
            DocumentViewer viewer = new DocumentViewer();
            panel = new ViewerPanel(Image.class, listeners, viewer, viewer.getPreferences());
        });
    }

    @Test
    void pageNavigationWithoutPagesStaysOnTheFirstPage() throws Exception {
        onEdt(() -> {
            assertFalse(panel.isDocumentLoaded());
            assertEquals(0, panel.getPageCount());
            // With no pages, nextPage and previousPage both return 1, and lastPage and
            // goToPageNumber(5) leave the current page at 1.
            assertEquals(1, panel.nextPage());
            assertEquals(1, panel.previousPage());
            panel.lastPage();
            panel.goToPageNumber(5);
            assertEquals(1, panel.getCurrentPageNumber());
        });
    }

    @Test
    void zoomStepsThroughThePredefinedValues() throws Exception {
        onEdt(() -> {
            // A new panel starts at 100 percent.
            assertEquals(100.0, panel.getZoom().getZoomPercentage());
            // zoomIn moves to the next predefined value, 125, and switches the mode to
            // CustomZoomPercent; the two zoomOut steps then go 125, 100, 75.
            panel.zoomIn();
            assertEquals(125.0, panel.getZoom().getZoomPercentage());
            assertEquals(ZoomMode.CustomZoomPercent, panel.getZoom().getZoomMode());
            panel.zoomOut();
            panel.zoomOut();
            assertEquals(75.0, panel.getZoom().getZoomPercentage());
            panel.zoomTo(new Zoom(ZoomMode.CustomZoomPercent, 140));
            // From 140, which is not a predefined value, zoomIn goes to the next higher predefined
            // value, 150.
            panel.zoomIn();
            assertEquals(150.0, panel.getZoom().getZoomPercentage());
            panel.zoomTo(new Zoom(ZoomMode.CustomZoomPercent, panel.getMaxZoomVal()));
            // At the maximum, zoomIn leaves the zoom where it is.
            panel.zoomIn();
            assertEquals(panel.getMaxZoomVal(), panel.getZoom().getZoomPercentage());
        });
    }

    @Test
    void rotationTurnsAllPagesAndWrapsAround() throws Exception {
        onEdt(() -> {
            // Each call turns by 90 degrees: two anticlockwise steps from Zero give
            // AntiClockwise180, two more give Zero, and four clockwise steps come back to Zero
            // instead of going past 270.
            panel.rotateAllPagesClockwise();
            assertEquals(RotationAngle.Clockwise90, panel.getRotationAngle());
            panel.rotateAllPagesAntiClockwise();
            assertEquals(RotationAngle.Zero, panel.getRotationAngle());
            panel.rotateAllPagesAntiClockwise();
            panel.rotateAllPagesAntiClockwise();
            assertEquals(RotationAngle.AntiClockwise180, panel.getRotationAngle());
            panel.rotateAllPagesAntiClockwise();
            panel.rotateAllPagesAntiClockwise();
            assertEquals(RotationAngle.Zero, panel.getRotationAngle());
            for (int i = 0; i < 4; i++)
                panel.rotateAllPagesClockwise();
            assertEquals(RotationAngle.Zero, panel.getRotationAngle());
        });
        // Each of the ten rotation calls, 1 + 1 + 2 + 2 + 4, fires a rotation event, including
        // those that wrap back to Zero.
        assertEquals(10, events.stream().filter(e -> e instanceof ViewerRotationChangeEvent).count());
    }

    /**
     * A page 100 points wide and 200 high, so it shows taller than wide unless the net rotation is
     * 90 or 270; rotation is the page's own angle, and both draw methods do nothing.
     */
    private static IPage portraitPage(int rotation) {
        PageSize size = new PageSize();
        size.setCustomPageDimension(100, 200, MeasurementUnit.POINTS);
        return new IPage() {
            public void draw(IGraphicsSurface g) { }
            public void draw(IGraphicsSurface g, Rectangle rectangle) { }
            public PageSize getPageSize() { return size; }
            public int getRotation() { return rotation; }
        };
    }

    @Test
    void pageAndViewerRotationsPastAFullTurnShowThePageSideways() throws Exception {
        onEdt(() -> {
            for (int i = 0; i < 3; i++)
                panel.rotateAllPagesClockwise();
            assertEquals(RotationAngle.Clockwise270, panel.getRotationAngle());

            // 180 of the page's own and 270 of the viewer's make 90
            PageView upsideDown = new PageView(1, panel, portraitPage(180));
            Dimension size = upsideDown.getPreferredSize();
            // 180 + 270 = 450, and one full turn less gives 90, so the 100 by 200 page is wider
            // than high.
            assertEquals(90, upsideDown.getRotation());
            assertTrue(size.width > size.height);

            // a page of 90 turned a further 90, under the viewer's 270, is at 90 too
            PageView turned = new PageView(1, panel, portraitPage(90));
            // Sizing first at 90 + 270 = 360, a full turn, shows the page upright; the extra
            // Clockwise90 must then be taken into account, making 450, or 90 after a full turn.
            turned.getPreferredSize();
            turned.setPageRotationAngle(RotationAngle.Clockwise90);
            size = turned.getPreferredSize();
            assertEquals(90, turned.getRotation());
            assertTrue(size.width > size.height);
        });
    }

    @Test
    void pageAndViewerRotationsPastAFullTurnAntiClockwiseShowThePageSideways() throws Exception {
        onEdt(() -> {
            for (int i = 0; i < 3; i++)
                panel.rotateAllPagesAntiClockwise();
            assertEquals(RotationAngle.AntiClockwise270, panel.getRotationAngle());

            // -180 of the page's own and -270 of the viewer's make 270
            PageView back = new PageView(1, panel, portraitPage(-180));
            Dimension size = back.getPreferredSize();
            // -180 + -270 = -450, which is -90 after one full turn and is reported as 270.
            assertEquals(270, back.getRotation());
            assertTrue(size.width > size.height);
        });
    }

    @Test
    void pagePanelRotationsPastAFullTurnEitherWayShowThePageSideways() throws Exception {
        onEdt(() -> {
            // Two clockwise steps give the viewer 180.
            panel.rotateAllPagesClockwise();
            panel.rotateAllPagesClockwise();

            // 270 of the page's own and 180 of the viewer's make 90
            PagePanel turned = new PagePanel(1, panel, portraitPage(270));
            Dimension size = turned.getPreferredSize();
            // 270 + 180 = 450, less 360, gives 90.
            assertEquals(90, turned.getRotation());
            assertTrue(size.width > size.height);

            // From Clockwise180, five anticlockwise steps pass through 90, Zero, AntiClockwise90
            // and AntiClockwise180, and end at AntiClockwise270.
            for (int i = 0; i < 5; i++)
                panel.rotateAllPagesAntiClockwise();
            assertEquals(RotationAngle.AntiClockwise270, panel.getRotationAngle());

            // -180 of the page's own and -270 of the viewer's make 270
            PagePanel back = new PagePanel(1, panel, portraitPage(-180));
            size = back.getPreferredSize();
            // As with PageView, -180 + -270 = -450 is -90 after a full turn and is reported as
            // 270.
            assertEquals(270, back.getRotation());
            assertTrue(size.width > size.height);
        });
    }

    @Test
    void customColumnsOfOneOrTwoBecomeTheContinuousLayouts() throws Exception {
        onEdt(() -> {
            // Custom columns of 2 are stored as SIDE_BY_SIDE_CONTINUOUS and of 1 as
            // SINGLE_PAGE_CONTINUOUS, while a layout given in another mode keeps that mode.
            PageLayout two = new PageLayout(PageLayoutMode.CUSTOM_COLUMNS);
            two.setColumns(2);
            panel.setPageLayout(two);
            assertEquals(PageLayoutMode.SIDE_BY_SIDE_CONTINUOUS, panel.getPageLayout().getPageLayoutMode());

            PageLayout one = new PageLayout(PageLayoutMode.CUSTOM_COLUMNS);
            one.setColumns(1);
            panel.setPageLayout(one);
            assertEquals(PageLayoutMode.SINGLE_PAGE_CONTINUOUS, panel.getPageLayout().getPageLayoutMode());

            panel.setPageLayout(new PageLayout(PageLayoutMode.SIDE_BY_SIDE));
            assertEquals(PageLayoutMode.SIDE_BY_SIDE, panel.getPageLayout().getPageLayoutMode());
        });
    }

    @Test
    void aPasswordRequestIsAnsweredByTheViewerListener() throws Exception {
        // This request is built and answered on the test thread, not through onEdt.
        NeedPasswordEvent request = new NeedPasswordEvent(new PDF(), Operation.LOAD_DOCUMENT);
        request.setCallAgainIfUnsuccessful(true);
        // The ViewerPasswordListener passes the request to the test listener, which sets "secret",
        // and the call-again flag set just before stays true.
        new ViewerPasswordListener(panel, Operation.LOAD_DOCUMENT, listener).needPassword(request);
        assertEquals("secret", request.getPassword());
        assertTrue(request.isCallAgainIfUnsuccessful());
    }

    @Test
    void noPasswordDialogWhenThePreferencesTurnItOff() throws Exception {
        // With the dialog turned off in the preferences, the listener must return without waiting
        // on a dialog; the 10-second preemptive timeout fails the test instead of hanging if one
        // opened.
        ViewerPreferences preferences = new ViewerPreferences();
        preferences.getPasswordSettings().setShowDialog(false);
        ViewerPanel[] quiet = new ViewerPanel[1];
        // The quiet panel gets no listeners of its own; the test listener is handed straight to
        // ViewerPasswordListener.
        onEdt(() -> quiet[0] = new ViewerPanel(Image.class, new ArrayList<DocumentViewerListener>(), new DocumentViewer(), preferences));
        NeedPasswordEvent request = new NeedPasswordEvent(new PDF(), Operation.LOAD_DOCUMENT);
        assertTimeoutPreemptively(Duration.ofSeconds(10),
                () -> new ViewerPasswordListener(quiet[0], Operation.LOAD_DOCUMENT, listener).needPassword(request));
        assertEquals("secret", request.getPassword());
        // This request never had setCallAgainIfUnsuccessful(true), and the flag is false after the
        // call.
        assertFalse(request.isCallAgainIfUnsuccessful());
    }
}
