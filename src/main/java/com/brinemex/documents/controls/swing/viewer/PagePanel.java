/*
 * Shows one document page as a Swing panel and keeps the size, scale and rotation needed to draw
 * it. The constructor records the page's source DPI (the image page's applied DPI, or 72) and its
 * pixel size. getPreferredSize and paint then refresh the target resolution from the viewer and
 * derive scale as the zoom fraction times the target-to-source DPI ratio. The viewer's rotation is
 * added to the page's own rotation, and width and height are swapped whenever the combined angle
 * moves between upright and sideways. rotation holds the last combined angle, so a swap is not
 * repeated. PDF documents are drawn through the PDF controller; other pages draw themselves onto a
 * graphics context that has been rotated and scaled.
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

class PagePanel extends JPanel {

  private static final long serialVersionUID = 1L;
  /**
   * Drawn directly by paint when the viewer's controller is not a PDF controller.
   */
  private IPage page;

  /**
   * Re-read from the preferences on every setViewportSize call.
   */
  ResolutionMode resolutionMode;

  /**
   * Taken from the viewer at construction and passed to each graphics surface created in paint.
   */
  IDocument document;

  // -------------------
  // Image Size Related Data
  // -------------------

  private double resolutionRatioX = 1.0d;

  /**
   * Like resolutionRatioX, a target-to-source DPI ratio set by updateScale; a 144 DPI target over
   * a 72 DPI page gives 2.0.
   */
  private double resolutionRatioY = 1.0d;

  // Scale is Zoom Factor
  private double scaleX = 1.0d;

  /**
   * Zoom fraction times resolution ratio, set by setZoom; a zoom of 150 with a ratio of 2.0 gives
   * 3.0.
   */
  private double scaleY = 1.0d;

  // Rotation is Viewer Rotation along with pageRotation
  int rotation = RotationAngle.Zero.getAngle();

  /**
   * The viewer rotation last passed to applyRotation; setPageRotationAngle combines it with the
   * new page rotation.
   */
  RotationAngle appliedRotation = RotationAngle.Zero;

  /**
   * The page's own rotation; the constructor sets it to Zero for PDF pages.
   */
  RotationAngle pageRotation = RotationAngle.Zero;

  boolean selected = false;

  // -------------------
  // Pages and Pixels Size
  // -------------------
  // The source resolution of the page
  int dpiX;

  /**
   * Source DPI, 72 unless the page is an ImagePage.
   */
  int dpiY;

  // The target resolution
  int viewportWidth;

  /**
   * Target resolution from the viewer, replaced by the source DPI when the resolution mode is
   * USE_SOURCE.
   */
  int viewportHeight;

  // The dimension of the page in pixels before being zoomed
  int pageWidth;

  /**
   * Unzoomed size that the rotation methods may have swapped.
   */
  int pageHeight;

  // The original page dimension, before any rotation
  int actualPageWidth;

  /**
   * Set once in the constructor and never swapped.
   */
  int actualPageHeight;

  // --------------------
  // Draw Cache
  // --------------------

  BufferedImage image = null;

  Graphics g;

  // --------------------
  // others
  // --------------------
  int pageNumber;

  ViewerPanel viewer;

  @Override
  public void setPreferredSize(Dimension preferredSize) {
    super.setPreferredSize(preferredSize);
  }

  protected int getActualPageWidth() {
    return actualPageWidth;
  }

  protected int getRotation() {
    return rotation;
  }

  /**
   * Cancels the page rotation by adding its complement, then resets the viewer rotation to Zero.
   * For a page at 90, angle is 270, and setPageRotationAngle turns 90+270=360 into 0.
   */
  void alignRotation() {
    int angle = 360 - pageRotation.getAngle();

    if (angle >= 360) {
      angle = angle - 360;
    }

    RotationAngle rotationAngle = findRotationAngle(angle);

    setPageRotationAngle(rotationAngle);

    applyRotation(RotationAngle.Zero);
  }

  protected int getPageNumber() {
    return pageNumber;
  }

  /**
   * Maps degrees to the matching RotationAngle constant, and returns Zero when no constant has
   * that angle.
   */
  private RotationAngle findRotationAngle(int angle) {
    RotationAngle[] values = RotationAngle.values();
    int count = values.length;
    for (int i = 0; i < count; i++) {
      RotationAngle r = values[i];
      if (r.getAngle() == angle) return r;
    }

    return RotationAngle.Zero;
  }

  protected int getPageHeight() {
    return pageHeight;
  }

  public Dimension getPreferredSize() {
    // Resolution and scale are refreshed first, so the size reflects the viewer's current
    // settings.
    setViewportSize((int) viewer.getDpiX2(), (int) viewer.getDpiY2());
    updateScale();

    if (viewer != null) {
      // Rotation is applied before zoom; applyRotation sizes the panel with the scale that is set
      // at that moment.
      this.applyRotation(viewer.getRotationAngle());
      this.setZoom(viewer.getZoom().getZoomPercentage());
    }

    // Rounding up keeps a fractional size from losing a pixel; a width of 595 at scale 1.5 gives
    // 892.5, which becomes 893.
    Dimension dimension =
        new Dimension(
            ((int) Math.ceil(pageWidth * scaleX)), ((int) Math.ceil(pageHeight * scaleY)));
    return dimension;
  }

  private void applyRotation(RotationAngle rotationAngle) {
    this.appliedRotation = rotationAngle;
    int totalAngle = rotationAngle.getAngle() + pageRotation.getAngle();

    // Normalises the angle into 0..359, including negative sums; -90 becomes (-90 % 360 + 360) %
    // 360 = 270.
    totalAngle = (totalAngle % 360 + 360) % 360;

    // Width and height are swapped only when the orientation changes, that is, sideways now after
    // an upright previous rotation or upright after a sideways one; rotation still holds the
    // previous combined angle here.
    if ((totalAngle == 90) || (totalAngle == 270)) {
      if ((this.rotation == 0) || (rotation == 180)) {
        int t = this.pageWidth;
        this.pageWidth = this.pageHeight;
        this.pageHeight = t;
      }
    } else {
      if ((this.rotation == 90) || (this.rotation == 270)) {
        int t = this.pageWidth;
        this.pageWidth = this.pageHeight;
        this.pageHeight = t;
      }
    }

    double w = pageWidth * scaleX;
    double h = pageHeight * scaleY;

    // Each side is kept at a minimum of one pixel, so a tiny or zero scale still gives a non-empty
    // size.
    if (w < 1.0) w = 1.0d;

    if (h < 1.0) h = 1.0d;

    this.setSize(new Dimension(((int) Math.ceil(w)), ((int) Math.ceil(h))));
    this.setPreferredSize(new Dimension(((int) Math.ceil(w)), ((int) Math.ceil(h))));
    // Stored last, so the next call compares against this combined angle.
    rotation = totalAngle;
  }

  /**
   * zoom is a percentage; 200 with a resolution ratio of 0.5 gives a scale of 1.0.
   */
  protected void setZoom(double zoom) {
    scaleX = ((zoom / 100.0) * resolutionRatioX);
    scaleY = ((zoom / 100.0) * resolutionRatioY);
  }

  /**
   * Stores the viewer's target resolution, or the page's own DPI under USE_SOURCE, in which case
   * updateScale then yields ratios of 1.0.
   */
  private void setViewportSize(int dpiX, int dpiY) {
    this.viewportWidth = dpiX;
    this.viewportHeight = dpiY;

    resolutionMode =
        viewer.getPreferences().getRenderingSettings().getResolution().getResolutionMode();
    if (resolutionMode == ResolutionMode.USE_SOURCE) {
      viewportWidth = this.dpiX;
      viewportHeight = this.dpiY;
    }
  }

  /**
   * dpiX and dpiY come from the constructor and are 72 for pages that are not ImagePages.
   */
  void updateScale() {
    resolutionRatioX = viewportWidth / (double) dpiX;
    resolutionRatioY = viewportHeight / (double) dpiY;
  }

  public void upddate(Graphics g) {
    this.paint(g);
  }

  protected int getPageWidth() {
    return pageWidth;
  }

  /**
   * Adds rotationAngle to the page rotation, then recombines it with the applied viewer rotation
   * and swaps dimensions under the same orientation rule as applyRotation. A sum of plus or minus
   * 360 becomes 0; pageRotation takes whatever findRotationAngle returns, while finalAngle uses
   * the raw sum.
   */
  protected void setPageRotationAngle(RotationAngle rotationAngle) {
    int totalAngle = pageRotation.getAngle() + rotationAngle.getAngle();
    if (totalAngle == 360 || totalAngle == -360) totalAngle = 0;
    pageRotation = findRotationAngle(totalAngle);

    int finalAngle = totalAngle + appliedRotation.getAngle();

    finalAngle = (finalAngle % 360 + 360) % 360;

    if ((finalAngle == 90) || (finalAngle == 270)) {
      if ((this.rotation == 0) || (rotation == 180)) {
        int t = this.pageWidth;
        this.pageWidth = this.pageHeight;
        this.pageHeight = t;
      }
    } else {
      if ((this.rotation == 90) || (this.rotation == 270)) {
        int t = this.pageWidth;
        this.pageWidth = this.pageHeight;
        this.pageHeight = t;
      }
    }

    this.setSize(
        new Dimension(
            ((int) Math.ceil(pageWidth * scaleX)), ((int) Math.ceil(pageHeight * scaleY))));
    this.setPreferredSize(
        new Dimension(
            ((int) Math.ceil(pageWidth * scaleX)), ((int) Math.ceil(pageHeight * scaleY))));
    this.rotation = finalAngle;
  }

  public void paint(Graphics g) {
    // Resolution and scale are refreshed on each paint, so changes in the viewer's DPI take effect
    // without a resize.
    setViewportSize((int) viewer.getDpiX2(), (int) viewer.getDpiY2());

    updateScale();

    super.paint(g);

    Graphics2D g2 = (Graphics2D) g;
    g2.setBackground(Color.WHITE);
    double rotationRefX = 0, rotationRefY = 0;
    // Picks the rotation pivot from integer halves: the centre for 0 and 180, half the width on
    // both axes for 90, and half the height on both axes for 270.
    if (this.rotation == 0 || this.rotation == 180) {
      rotationRefX = getWidth() / 2;
      rotationRefY = getHeight() / 2;
    } else if (this.rotation == 90) {
      rotationRefX = getWidth() / 2;
      rotationRefY = getWidth() / 2;
    } else if (this.rotation == 270) {
      rotationRefX = getHeight() / 2;
      rotationRefY = getHeight() / 2;
    }

    // The surface wraps g and the document, and takes the preferences' rendering settings when
    // both are present.
    JavaAWTGraphicsSurface g2s = new JavaAWTGraphicsSurface(g, document);
    final Preferences preferences = viewer.getPreferences();
    if (preferences != null) {
      final RenderingSettings renderingSettings = preferences.getRenderingSettings();
      if (renderingSettings != null) {
        g2s.setRenderingSettings(renderingSettings);
      }
    }

    // While the viewer is adjusting, only the background from super.paint is drawn and the page is
    // skipped.
    if (viewer.isAdjusting()) return;

    try {
      // The PDF controller receives scale, rotation and pivot as arguments; other pages rely on
      // the transform set on g2 instead.
      if (viewer.documentController instanceof PDFDocumentController) {
        PDFDocumentController pdfController =
            (PDFDocumentController) viewer.documentController;
        pdfController.draw(
            pageNumber, g2s, new Point2D.Double(0, 0), scaleX, scaleY, rotation, rotationRefX, rotationRefY);
      } else {
        g2.rotate(Math.toRadians(rotation), rotationRefX, rotationRefY);
        g2.translate(0, 0);
        g2.scale(scaleX, scaleY);
        page.draw(g2s);
      }
    } catch (DocumentStudioException e) {
      viewer.viewer.sendErrorToRenderErrorHandler(e);
    } catch (IOException e) {
      viewer.viewer.sendErrorToRenderErrorHandler(e);
    }
  }

  public PagePanel(int pageNumber, ViewerPanel viewer, IPage page) throws IOException {

    setLayout(new GridBagLayout());
    setBackground(Color.WHITE);

    this.viewer = viewer;
    this.document = viewer.getActiveDocument();
    this.pageNumber = pageNumber;
    this.page = page;

    // Image pages supply their applied DPI; every other page is treated as 72 DPI.
    if (this.page instanceof ImagePage) {
      final ImagePage imagePage = (ImagePage) page;
      dpiX = imagePage.getAppliedDpi().getDpiX();
      dpiY = imagePage.getAppliedDpi().getDpiY();
    } else {
      dpiX = 72;
      dpiY = 72;
    }

    setViewportSize((int) viewer.getDpiX2(), (int) viewer.getDpiY2());

    updateScale();

    // PDF pages start with no page rotation; other pages map getRotation to a constant, and
    // unmatched angles become Zero.
    if (page instanceof PDFPage) {
      pageRotation = RotationAngle.Zero;
    } else {
      pageRotation = findRotationAngle(page.getRotation());
    }

    com.brinemex.core.graphics.Dimension dimension = page.getPageSize().getPageDimension();

    // Rounded to whole pixels at source resolution, before any zoom or rotation.
    pageWidth = Math.round((float) dimension.getWidth());
    pageHeight = Math.round((float) dimension.getHeight());

    // keep the unrotated page size
    actualPageWidth = pageWidth;
    actualPageHeight = pageHeight;

    // The starting size is unscaled and unrotated; getPreferredSize applies scale and rotation
    // later.
    setSize(pageWidth, pageHeight);
    setPreferredSize(new Dimension(pageWidth, pageHeight));

    setDoubleBuffered(true);
    setFocusable(true);
  }

  protected int getActualPageHeight() {
    return actualPageHeight;
  }

}
