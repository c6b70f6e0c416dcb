package com.brinemex.core;

import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.core.enums.PaperSize;
import com.brinemex.core.graphics.Dimension;

/**
 * Size of a page: a standard paper size (in inches) or a custom dimension in any unit.
 */
public class PageSize {

    private PaperSize paperSize = PaperSize.LETTER;
    private double customWidth;
    private double customHeight;
    private MeasurementUnit customUnit = MeasurementUnit.INCHES;

    public PageSize() {
    }

    public void setCustomPageDimension(double width, double height, MeasurementUnit unit) {
        paperSize = PaperSize.CUSTOM;
        customWidth = width;
        customHeight = height;
        customUnit = unit;
    }

    public Dimension getPageDimension() {
        if (paperSize == PaperSize.CUSTOM)
            return new Dimension(customWidth, customHeight);
        return paperSize.getPageDimension();
    }

    /**
     * @return the unit of the dimension returned by {@link #getPageDimension()}
     */
    public MeasurementUnit getMeasurementUnit() {
        if (paperSize == PaperSize.CUSTOM)
            return customUnit;
        return MeasurementUnit.INCHES;
    }
}
