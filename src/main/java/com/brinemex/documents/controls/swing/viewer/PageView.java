/*
 * Displays one page of the active document as a Swing panel, sized from the page dimensions, a DPI
 * ratio, the viewer's zoom and the combined page and view rotation. The constructor reads the
 * source DPI, page rotation and rounded page size. getPreferredSize and paint both re-read the
 * viewer DPI and refresh the scale before using it. Rotation changes go through
 * setPageRotationAngle and applyRotation, which swap pageWidth and pageHeight whenever the
 * effective angle moves between upright and sideways, then resize the panel. paint either hands
 * scale, rotation and pivot to a PDF controller, or transforms the Graphics2D itself and draws the
 * page onto a graphics surface.
 */
package com.brinemex.documents.controls.swing.viewer;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.IPage;
import com.brinemex.core.enums.ResolutionMode;
import com.brinemex.documents.IDocument;
import com.brinemex.documents.JavaAWTGraphicsSurface;
import com.brinemex.documents.Preferences;
import com.brinemex.documents.RenderingSettings;
import com.brinemex.documents.enums.RotationAngle;
import com.brinemex.documents.image.ImagePage;
import com.brinemex.documents.pdf.PDFDocumentController;
import com.brinemex.documents.pdf.PDFPage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.JPanel;

@SuppressWarnings("restriction")
class PageView extends JPanel {

    private static final long serialVersionUID = 1L;
    /**
     * dpiX/dpiY are the source resolution. rotation is the effective angle (page plus view) kept
     * in 0..359 by the rotation methods. pageWidth/pageHeight are the unscaled size after that
     * rotation, while actualPageWidth/actualPageHeight keep the unrotated size set in the
     * constructor.
     */
    int dpiX, dpiY, actualPageWidth, actualPageHeight, pageWidth, pageHeight, rotation = RotationAngle.Zero.getAngle();
    boolean rendered;
    /**
     * scaleX/scaleY are the zoom fraction times dpiScale, and dpiScale is the render DPI divided
     * by the source DPI; paint and every size calculation use scale.
     */
    private double scaleX = 1.0d, scaleY = 1.0d, dpiScaleX = 1.0d, dpiScaleY = 1.0d;
    ViewerPanel viewer;
    Graphics graphics;
    RotationAngle viewRotation = RotationAngle.Zero, pageRotation = RotationAngle.Zero;
    BufferedImage offscreenImage = null;
    int pageNumber;
    private IPage page = null;
    IDocument document;
    int renderWidth, renderHeight;
    ResolutionMode resolutionMode;

    @Override
    public void setPreferredSize(Dimension preferredSize) {
        super.setPreferredSize(preferredSize);
    }

    /**
     * Despite their names, renderWidth/renderHeight receive DPI values. They default to the viewer
     * DPI, but USE_SOURCE replaces them with the source DPI, which makes dpiScale exactly 1.
     */
    private void updateRenderSize(int viewerDpiX, int viewerDpiY) {
        
        renderWidth = viewerDpiX;
        renderHeight = viewerDpiY;

        //If preview resolution is set as USE_SOURCE, ignore application global resolution.
        //Use source file resolution instead.
        resolutionMode = viewer.getPreferences().getRenderingSettings().getResolution().getResolutionMode();
        if (resolutionMode == ResolutionMode.USE_SOURCE) {
            renderWidth = dpiX;
            renderHeight = dpiY;
        }
    }
    
    void updateScale() {
        // The cast forces floating-point division; for example, a viewer at 96 DPI showing a 72
        // DPI page gives 96/72 ≈ 1.333.
        dpiScaleX = (double)renderWidth / dpiX;
        dpiScaleY = (double)renderHeight / dpiY;
    }

    protected int getActualPageWidth() {
        return actualPageWidth;
    }

    @Override
    public void paint(Graphics g) {
        
        //dpiX and dpiY take care of required scaling in case source resolution
        //is different than used resolution, for example in case of image source,
        //Viewer DPI will be current application DPI, and dpiX and dpiY of the source could
        //be different, so scaling is needed for the page.

        updateRenderSize((int) viewer.getDpiX2(), (int) viewer.getDpiY2());

        updateScale();
        
        super.paint(g);
        
        Graphics2D g2d = (Graphics2D)g;
        g2d.setBackground(Color.WHITE);
        // Pivot for the rotation. At 90 both coordinates are half the width and at 270 half the
        // height, so a 600-wide panel at 90 pivots at (300,300). Integer division truncates odd
        // sizes, and any other angle leaves the pivot at the origin.
        double x=0,y=0;
        if (rotation != 0 && rotation != 180) {
            if (rotation == 90) {
                x = getWidth()/2;
                y = getWidth()/2;
            } else if (rotation == 270) {
                x = getHeight()/2;
                y = getHeight()/2;
            }
        } else {
            x = getWidth()/2;
            y = getHeight()/2;
        }

        JavaAWTGraphicsSurface surface = new JavaAWTGraphicsSurface(g, document);
        Preferences pref = viewer.getPreferences();

        // Settings are copied onto the surface only when both the preferences and their rendering
        // settings are non-null.
        if (pref != null) {
            RenderingSettings renderingSettings = pref.getRenderingSettings();
            if (renderingSettings != null) {
                surface.setRenderingSettings(renderingSettings);
            }
        }

        // While the viewer is adjusting, only the plain background from super.paint is shown and
        // the page itself is not drawn.
        if (viewer.isAdjusting()) {
            return;
        }

        try {
            // PDF pages receive scale, rotation and pivot through the controller. Other pages get
            // the Graphics2D rotated about the pivot, then scaled, so page.draw works in unscaled
            // page units.
            if (viewer.documentController instanceof PDFDocumentController) {
                PDFDocumentController pdfDC = ((PDFDocumentController)viewer.documentController);
                pdfDC.draw(pageNumber, surface, new Point2D.Double(0,0), scaleX, scaleY, rotation, x, y);
            } else {
                g2d.rotate(Math.toRadians(rotation), x, y);
                g2d.translate(0,0);
                g2d.scale(scaleX, scaleY);
                page.draw(surface);
            }
        } catch (DocumentStudioException e) {
            viewer.viewer.sendErrorToRenderErrorHandler(e);
        } catch (IOException e) {
            viewer.viewer.sendErrorToRenderErrorHandler(e);
        }
    }

    /**
     * Adding 360 minus the page angle cancels the page rotation. For example, page 90 gives 270,
     * and 90+270=360 resets to 0, while page 0 gives 360, which wraps to 0. Applying Zero then
     * clears the view rotation and swaps the dimensions back if needed.
     */
    void normalizeRotation() {
        int angle = 360-pageRotation.getAngle();
        if(angle >= 360)
            angle = angle - 360;

        setPageRotationAngle(angleToRotation(angle));
        applyRotation(RotationAngle.Zero);
    }

    protected int getPageWidth() {
        return pageWidth;
    }

    /**
     * This call has side effects: it refreshes the scale, applies the viewer's rotation, which may
     * swap dimensions and resize the panel, then applies zoom. applyRotation runs before setZoom,
     * so the size it sets uses the previous scale, while the returned Dimension uses the new one;
     * for example, 612 at scale 1.5 returns 918.
     */
    @Override
    public Dimension getPreferredSize() {
        updateRenderSize((int) viewer.getDpiX2(), (int) viewer.getDpiY2());
        updateScale();
        if(viewer != null){
            applyRotation(viewer.getRotationAngle());
            setZoom(viewer.getZoom().getZoomPercentage());
        }

        return new Dimension((int)(Math.ceil(pageWidth*scaleX)), (int)(Math.ceil(pageHeight*scaleY)));
    }

    /**
     * dpiX/dpiY must be set before updateRenderSize and updateScale, because the scale divides by
     * them. Image pages take their applied DPI and all other pages use 72.
     */
    public PageView(int pageNo, ViewerPanel pagableViewer, IPage p) throws IOException {
        super();

        setLayout(new GridBagLayout());
        setBackground(Color.WHITE);

        viewer = pagableViewer;
        document = viewer.getActiveDocument();

        pageNumber = pageNo;

        page = p;
        boolean imgSrc = p instanceof ImagePage;

        if (imgSrc) {
            ImagePage ip = (ImagePage)p;
            this.dpiX = ip.getAppliedDpi().getDpiX();
            this.dpiY = ip.getAppliedDpi().getDpiY();
        } else {
            this.dpiX = 72;
            this.dpiY = 72;
        }

        updateRenderSize((int)pagableViewer.getDpiX2(), (int)pagableViewer.getDpiY2());

        updateScale();

        boolean pdfSrc = p instanceof PDFPage;
        // PDF pages start with zero page rotation. Other pages map their own angle through
        // angleToRotation, so an unmatched angle becomes Zero.
        if (pdfSrc) {
            pageRotation = RotationAngle.Zero;
        } else {
            pageRotation = angleToRotation(p.getRotation());
        }

        com.brinemex.core.graphics.Dimension pageDimensions = p.getPageSize().getPageDimension();
        // Sizes are rounded to whole units, so 612.4 becomes 612. No swap is needed yet, because
        // rotation starts at 0.
        pageWidth = Math.round((float) pageDimensions.getWidth());
        pageHeight = Math.round((float) pageDimensions.getHeight());

        actualPageWidth = pageWidth;
        actualPageHeight = pageHeight;

        // The initial size is the unscaled page size; getPreferredSize applies zoom and DPI later.
        setSize(pageWidth, pageHeight);
        
        setPreferredSize(new Dimension(pageWidth, pageHeight));

        setDoubleBuffered(true);
        setFocusable(true);
    }

    protected void setPageRotationAngle(RotationAngle a) {
        // Only exactly 360 or -360 is reset to 0; any other sum that matches no RotationAngle
        // value falls back to Zero in angleToRotation.
        int angle = pageRotation.getAngle() + a.getAngle();
        if (angle == 360 || angle == -360) {
            angle = 0;
        }
        pageRotation = angleToRotation(angle);

        int rotationAngle = angle + viewRotation.getAngle();
        // Maps negative sums into 0..359, so -90 becomes 270.
        rotationAngle = (rotationAngle % 360 + 360) % 360;
        // Swaps only when the old effective angle (still in rotation) and the new one differ
        // between upright and sideways. For example, going from 0 to 90 turns 612x792 into
        // 792x612, while going from 90 to 270 leaves it alone.
        if (rotationAngle == 90 || rotationAngle == 270) {
            if (rotation == 0 || rotation == 180) {
                int swap = pageWidth;
                pageWidth = pageHeight;
                pageHeight = swap;
            }
        } else if (rotation == 90 || rotation == 270) {
            int swap = pageWidth;
            pageWidth = pageHeight;
            pageHeight = swap;
        }
        setSize(new Dimension((int)Math.ceil(pageWidth*scaleX), (int)Math.ceil(pageHeight*scaleY)));
        setPreferredSize(new Dimension((int)Math.ceil(pageWidth*scaleX), (int)Math.ceil(pageHeight*scaleY)));
        rotation = rotationAngle;
    }

    /**
     * Linear search over the enum values; an angle with no matching value yields Zero.
     */
    private RotationAngle angleToRotation(int angle) {
        for (RotationAngle r : RotationAngle.values()) {
            if (r.getAngle() == angle) {
                return r;
            }
        }
        return RotationAngle.Zero;
    }

    protected int getRotation(){
        return rotation;
    }

    protected int getPageNumber() {
        return pageNumber;
    }

    protected int getActualPageHeight() {
        return actualPageHeight;
    }

    protected void setZoom(double percent) {
        // For example, 150 percent with dpiScale 1.333 gives a scale of 2.0.
        scaleX = (percent / 100) * dpiScaleX;
        scaleY = (percent / 100) * dpiScaleY;
    }

    protected int getPageHeight() {
        return pageHeight;
    }

    /**
     * Records the view rotation and combines it with the page rotation using the same swap rule as
     * setPageRotationAngle.
     */
    private void applyRotation(RotationAngle rotationAngle) {
        viewRotation = rotationAngle;

        int angle = rotationAngle.getAngle() + pageRotation.getAngle();
        angle = (angle % 360 + 360) % 360;
        if (angle == 90 || angle == 270) {
            if (rotation == 0 || rotation == 180) {
                int swap = pageWidth;
                pageWidth = pageHeight;
                pageHeight = swap;
            }
        } else if (rotation == 90 || rotation == 270) {
            int swap = pageWidth;
            pageWidth = pageHeight;
            pageHeight = swap;
        }

        double w_rotated = pageWidth*scaleX;
        double h_rotated = pageHeight*scaleY;

        // Keep the panel at least one pixel in each direction.
        if(w_rotated < 1) {
        	w_rotated = 1;
        }

        if(h_rotated < 1) {
        	h_rotated = 1;
        }
        
        setSize(new Dimension((int)Math.ceil(w_rotated), (int)Math.ceil(h_rotated)));
        setPreferredSize(new Dimension((int)Math.ceil(w_rotated), (int)Math.ceil(h_rotated)));
        // Assigned last, so the swap test above compares against the previous angle.
        rotation = angle;
    }

    /**
     * Paints straight onto the given Graphics by calling paint.
     */
    public void upddate(Graphics g) {
        paint(g);
    }

}
