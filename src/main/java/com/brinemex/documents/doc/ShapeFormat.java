/*
 * Collects the drawing settings for one shape: inner margins, autofit mode, name, relative sizing
 * anchors, wrap distances, alignment, percentage size and position, line and fill colours, line
 * width and optional image bytes. Nearly every member is a plain getter and setter pair. Only the
 * constructor, which seeds colours, margins and autofit, and isImage, which decides from the image
 * stream whether the shape holds a picture, contain logic. Values are stored exactly as passed,
 * with no range or null checks.
 */
package com.brinemex.documents.doc;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.enums.AutoFit;
import com.brinemex.core.enums.DrawingHAlignment;
import com.brinemex.core.enums.DrawingVAlignment;
import com.brinemex.core.enums.HRelativePosition;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.core.enums.VRelativePosition;
import com.brinemex.core.graphics.Color;

import java.io.ByteArrayOutputStream;

class ShapeFormat {
    /**
     * The constructor fills the four margins from a CoreUtils.convertToPoints result, while the
     * setters store whatever float the caller passes without converting it.
     */
    private float marginLeft;
    private float marginTop;
    private float marginRight;
    private float marginBottom;
    /**
     * Defaults to NORMAL_AUTO_FIT in the constructor and is reached through setShapeAutoFit and
     * getShapeAutoFit rather than names matching the field.
     */
    private AutoFit autoFit;
    /**
     * Starts as an empty string rather than null, but setShapeName can still store null.
     */
    private String shapeName = "";
    /**
     * sizerelv and sizerelh have no default and read as null until they are set.
     */
    private VRelativePosition sizerelv;
    private HRelativePosition sizerelh;
    /**
     * The left and right wrap distances default to 114300.0 and the top and bottom ones to zero.
     * No conversion is applied on get or set, so callers must agree on the unit.
     */
    private double wrapDistLeft = 114300.0;
    private double wrapDistTop = 0;
    private double wrapDistRight = 114300.0;
    private double wrapDistBottom = 0;
    /**
     * Null by default. isImage treats both null and an empty stream as meaning no image.
     */
    private ByteArrayOutputStream imageStream = null;
    /**
     * Both alignments start at NO_ALIGNMENT rather than null, so getters return a usable value
     * even before anything is set.
     */
    private DrawingHAlignment hAlignment = DrawingHAlignment.NO_ALIGNMENT;
    private DrawingVAlignment vAlignment = DrawingVAlignment.NO_ALIGNMENT;
    /**
     * The four percentage fields start at zero and are not clamped, so any double passed in is
     * kept as is.
     */
    private double pctHorizPercent = 0;
    private double pctVertPercent = 0;
    private double pctHorizPos = 0;
    private double pctVertPos = 0;
    private Color lineColor;
    private Color fillColor;
    private float lineWidth = 0;

    public void setMarginLeft(float marginLeft) {
        this.marginLeft = marginLeft;
    }

    public double getWrapDistTop() {
        return wrapDistTop;
    }

    public void setMarginTop(float marginTop) {
        this.marginTop = marginTop;
    }

    public void setImageStream(ByteArrayOutputStream imageStream) {
        this.imageStream = imageStream;
    }

    public VRelativePosition getSizerelv() {
        return sizerelv;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setShapeAutoFit(AutoFit autoFit) {
        this.autoFit = autoFit;
    }

    public DrawingHAlignment gethAlignment() {
        return hAlignment;
    }

    public float getMarginRight() {
        return marginRight;
    }

    /**
     * Returns true only when a stream has been set and holds at least one byte. For example, a
     * stream that is set but still empty, with size 0, yields false.
     */
    public final boolean isImage() {
        if (imageStream != null && imageStream.size() != 0)
            return true;
        return false;
    }

    public void setWrapDistBottom(double wrapDistBottom) {
        this.wrapDistBottom = wrapDistBottom;
    }

    public void setPctHorizPos(double pctHorizPos) {
        this.pctHorizPos = pctHorizPos;
    }

    public double getPctVertPercent() {
        return pctVertPercent;
    }

    public void setFillColor(Color fillColor) {
        this.fillColor = fillColor;
    }

    public void setMarginRight(float marginRight) {
        this.marginRight = marginRight;
    }

    ShapeFormat() {
        // Fresh Color objects are built for each instance, so a change to one shape's default
        // colours cannot reach another shape.
        this.fillColor = new Color(255, 255, 255);
        this.lineColor = new Color(255, 0, 0, 0);
        // Each margin gets the same value, CoreUtils.convertToPoints with TWIPS and 0.1F, narrowed
        // from the returned type to float, so all four margins share one default.
        this.marginLeft = (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, 0.1F);
        this.marginRight = (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, 0.1F);
        this.marginTop = (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, 0.1F);
        this.marginBottom = (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, 0.1F);
        this.autoFit = AutoFit.NORMAL_AUTO_FIT;
    }

    public double getPctHorizPos() {
        return pctHorizPos;
    }

    public void setMarginBottom(float marginBottom) {
        this.marginBottom = marginBottom;
    }

    public void setSizerelv(VRelativePosition value) {
        sizerelv = value;
    }

    public float getMarginBottom() {
        return marginBottom;
    }

    public String getShapeName() {
        return shapeName;
    }

    public HRelativePosition getSizerelh() {
        return sizerelh;
    }

    public void setSizerelh(HRelativePosition sizerelh) {
        this.sizerelh = sizerelh;
    }

    public void setWrapDistTop(double wrapDistTop) {
        this.wrapDistTop = wrapDistTop;
    }

    public Color getLineColor() {
        return lineColor;
    }

    public void setWrapDistLeft(double wrapDistLeft) {
        this.wrapDistLeft = wrapDistLeft;
    }

    public void setPctHorizPercent(double pctHorizPercent) {
        this.pctHorizPercent = pctHorizPercent;
    }

    public double getPctHorizPercent() {
        return pctHorizPercent;
    }

    public double getWrapDistBottom() {
        return wrapDistBottom;
    }

    public double getPctVertPos() {
        return pctVertPos;
    }

    public void setPctVertPos(double pctVertPos) {
        this.pctVertPos = pctVertPos;
    }

    public double getWrapDistLeft() {
        return wrapDistLeft;
    }

    public AutoFit getShapeAutoFit() {
        return autoFit;
    }

    public DrawingVAlignment getvAlignment() {
        return vAlignment;
    }

    public float getMarginTop() {
        return marginTop;
    }

    public void setWrapDistRight(double wrapDistRight) {
        this.wrapDistRight = wrapDistRight;
    }

    public void sethAlignment(DrawingHAlignment alignH) {
        hAlignment = alignH;
    }

    public void setShapeName(String shapeName) {
        this.shapeName = shapeName;
    }

    public float getMarginLeft() {
        return marginLeft;
    }

    public void setPctVertPercent(double pctVertPercent) {
        this.pctVertPercent = pctVertPercent;
    }

    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }

    public double getWrapDistRight() {
        return wrapDistRight;
    }


    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public Color getFillColor() {
        return fillColor;
    }


    public void setvAlignment(DrawingVAlignment vAlignV) {
        vAlignment = vAlignV;
    }

    /**
     * Returns the stored stream itself, so writing to or resetting it through this reference
     * changes what isImage reports.
     */
    public ByteArrayOutputStream getImageStream() {
        return imageStream;
    }
}
