package com.brinemex.core.enums;

import com.brinemex.core.graphics.Dimension;

/**
 * Standard paper sizes; their dimensions are in inches.
 */
public enum PaperSize {
    LETTER(8.5, 11.0),
    LEGAL(8.5, 14.0),
    EXECUTIVE(7.25, 10.5),
    A3(297.0 / 25.4, 420.0 / 25.4),
    A4(210.0 / 25.4, 297.0 / 25.4),
    A5(148.0 / 25.4, 210.0 / 25.4),
    B4(250.0 / 25.4, 353.0 / 25.4),
    B5(176.0 / 25.4, 250.0 / 25.4),
    CUSTOM(0.0, 0.0);

    private final double width;
    private final double height;

    private PaperSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    /**
     * @return width and height of the paper in inches
     */
    public Dimension getPageDimension() {
        return new Dimension(width, height);
    }
}
