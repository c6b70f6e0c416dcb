/*
 * Groups the pen, brush and text settings used for a fill. Both constructors create a fresh
 * FillTextSettings, so getFillText returns non-null unless setFillText is given null. The
 * no-argument constructor leaves pen and brush null.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;

public class FillSettings {
    PDFPen pen;
    PDFBrush brush;
    FillTextSettings fillTextSettings;

    public PDFPen getPen() {
        return pen;
    }

    public void setBrush(PDFBrush brush) {
        this.brush = brush;
    }

    public FillSettings(PDFPen pen, PDFBrush brush) {
        this.pen = pen;
        this.brush = brush;
        fillTextSettings = new FillTextSettings();
    }

    public void setPen(PDFPen pen) {
        this.pen = pen;
    }

    public FillSettings() {
        fillTextSettings = new FillTextSettings();
    }

    /**
     * Package-private, so only this package can swap the text settings object.
     */
    void setFillText(FillTextSettings fillTextSettings) {
        this.fillTextSettings = fillTextSettings;
    }

    public FillTextSettings getFillText() {
        return fillTextSettings;
    }

    public PDFBrush getBrush() {
        return brush;
    }
}
