/*
 * Checks the unit and file-path helpers of CoreUtils and how a page size reports its unit. Each
 * unit is compared against points, so a wrong factor for any one unit fails on that unit's own
 * line.
 */
package com.brinemex.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.core.enums.PaperSize;
import com.brinemex.core.graphics.Dimension;
import org.junit.jupiter.api.Test;

class CoreUtilsTest {

    @Test
    void convertsUnitsThroughPoints() {
        // The factors implied: 72 points per inch, 20 twips per point (1440/72), 12700 EMU per
        // point (914400/72) and 0.75 points per pixel (12/16).
        assertEquals(72.0, CoreUtils.convertToPoints(MeasurementUnit.INCHES, 1), 1e-9);
        assertEquals(72.0, CoreUtils.convertToPoints(MeasurementUnit.TWIPS, 1440), 1e-9);
        assertEquals(72.0, CoreUtils.convertToPoints(MeasurementUnit.EMU, 914400), 1e-9);
        assertEquals(12.0, CoreUtils.convertToPoints(MeasurementUnit.PIXELS, 16), 1e-9);
        assertEquals(25.4, CoreUtils.convertFromPoints(MeasurementUnit.MILLIMETERS, 72), 1e-9);
        assertEquals(210.0, CoreUtils.convertValue(21.0, MeasurementUnit.CENTIMETERS, MeasurementUnit.MILLIMETERS), 1e-9);
        assertEquals(1.0f, CoreUtils.convertValue(6.0f, MeasurementUnit.PICAS, MeasurementUnit.INCHES), 1e-6f);
        // By the EMU case above, 914400 EMU is one inch, so these two 300s together amount to one
        // inch.
        assertEquals(914400.0, CoreUtils.convertFromPixels(300, 300, MeasurementUnit.EMU), 1e-6);
    }

    @Test
    void pageSizeIsInInchesUnlessCustom() {
        PageSize size = new PageSize();
        // Paper sizes keep their dimensions in inches: A4's height converts to 297 millimetres.
        assertEquals(297.0, CoreUtils.convertValue(PaperSize.A4.getPageDimension().getHeight(),
                MeasurementUnit.INCHES, MeasurementUnit.MILLIMETERS), 1e-9);

        // A custom size keeps the unit it was given and returns its width and height unconverted.
        size.setCustomPageDimension(640, 480, MeasurementUnit.PIXELS);
        Dimension d = size.getPageDimension();
        assertEquals(MeasurementUnit.PIXELS, size.getMeasurementUnit());
        assertEquals(640.0, d.getWidth(), 1e-9);
        assertEquals(480.0, d.getHeight(), 1e-9);
    }

    @Test
    void splitsFilePathIntoDirectoryNameAndExtension() {
        String dir = "out" + java.io.File.separator + "docs";
        // The name keeps its inner dot, so only the last dot splits off the extension;
        // File.separator makes the path match the running platform.
        assertArrayEquals(new String[] { dir, "report.v2", "pdf" },
                CoreUtils.splitFilePath(dir + java.io.File.separator + "report.v2.pdf"));
        // With no separator and no dot, the directory and the extension come back as empty
        // strings.
        assertArrayEquals(new String[] { "", "notes", "" }, CoreUtils.splitFilePath("notes"));
        assertEquals("report", CoreUtils.getBaseFileNameWithoutExtension(dir + java.io.File.separator + "report.txt"));
    }
}
