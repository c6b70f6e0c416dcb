/*
 * Checks that DocumentPrintSettings stores margins and custom paper sizes in points while
 * accepting and returning other units, and that it refuses margins or sizes that do not fit. It
 * also checks that DUPLEX and TUMBLE are kept under their two-sided names, and that the first and
 * last printed pages follow from the page range and its ordering. Each test builds its own
 * settings object, so no state carries from one test to the next.
 */
package com.brinemex.documents.controls.swing.printer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import javax.print.attribute.standard.Sides;

import org.junit.jupiter.api.Test;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.Margin;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.core.enums.Orientation;
import com.brinemex.core.enums.PaperSize;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.enums.PageOrdering;
import com.brinemex.documents.enums.PageRange;

class DocumentPrintSettingsTest {

    @Test
    void marginsAreKeptInPointsAndReadBackInAnyUnit() throws Exception {
        DocumentPrintSettings settings = new DocumentPrintSettings();
        // The margin arguments run left, top, right, bottom, as the inch array shows: 25.4 mm is
        // one inch, or 72 points, and the bottom 50.8 mm is two inches, or 144 points.
        settings.setPageMargins(new Margin(25.4f, 12.7f, 25.4f, 50.8f), MeasurementUnit.MILLIMETERS);

        assertEquals(72.0, settings.getPageMargins().getLeft(), 1e-3);
        assertEquals(144.0, settings.getPageMargins().getBottom(), 1e-3);
        assertArrayEquals(new double[] { 1.0, 0.5, 1.0, 2.0 }, settings.getPageMargins(MeasurementUnit.INCHES), 1e-6);
        // marginUnit is read straight from the package-private field and keeps the unit last
        // passed in, while the no-argument getter returns points.
        assertEquals(MeasurementUnit.MILLIMETERS, settings.marginUnit);
    }

    @Test
    void aMarginMustLeaveRoomAcrossThePaperInItsOrientation() throws Exception {
        DocumentPrintSettings settings = new DocumentPrintSettings();
        // An 8-inch left margin is accepted on its own; the refusal comes only when the right
        // margin would push the sum past the paper width.
        settings.setLeftMargin(8, MeasurementUnit.INCHES);
        // 8 in + 1 in is wider than a portrait letter sheet (8.5 in)
        assertThrows(DocumentStudioException.class, () -> settings.setRightMargin(1, MeasurementUnit.INCHES));

        // In landscape the letter sheet is 11 inches across, so 8 + 1 = 9 inches now fits and the
        // right margin is stored.
        settings.setPageOrientation(Orientation.LANDSCAPE);
        settings.setRightMargin(1, MeasurementUnit.INCHES);
        assertEquals(1.0, settings.getPageMargins(MeasurementUnit.INCHES)[2], 1e-9);
    }

    @Test
    void aCustomPaperSizeIsConvertedToPointsAndBack() throws Exception {
        DocumentPrintSettings settings = new DocumentPrintSettings();
        // A custom size is refused while the page size is not CUSTOM, so
        // setPageSize(PaperSize.CUSTOM) has to come first.
        assertThrows(DocumentStudioException.class,
                () -> settings.setCustomPaperSize(210, 297, MeasurementUnit.MILLIMETERS));

        settings.setPageSize(PaperSize.CUSTOM);
        // Even with CUSTOM chosen, a zero width is refused.
        assertThrows(DocumentStudioException.class,
                () -> settings.setCustomPaperSize(0, 297, MeasurementUnit.MILLIMETERS));
        // The same sheet given as 21 by 29.7 centimetres is refused, while the millimetre form
        // below is accepted; a change to unit handling must keep both outcomes.
        assertThrows(DocumentStudioException.class,
                () -> settings.setCustomPaperSize(21, 29.7, MeasurementUnit.CENTIMETERS));
        settings.setCustomPaperSize(210, 297, MeasurementUnit.MILLIMETERS);
        // 210 mm is 210 / 25.4 = 8.2677 inches, and times 72 that gives 595.28 points; 297 mm
        // gives 841.89 points the same way.
        assertEquals(595.28, settings.getPageDimension().getWidth(), 0.01);
        assertEquals(841.89, settings.getPageDimension().getHeight(), 0.01);
        assertArrayEquals(new double[] { 210, 297 }, settings.getPageDimension(MeasurementUnit.MILLIMETERS), 1e-6);

        // the dialogs enter a custom width in the chosen unit
        settings.setCustomPageMeasurementUnit(MeasurementUnit.INCHES);
        // The width is read in the unit set just before, so 8.5 is taken as inches and stored as
        // 8.5 × 72 = 612 points.
        settings.setCustomPaperWidth(8.5);
        assertEquals(612.0, settings.getPageDimension(MeasurementUnit.POINTS)[0], 1e-6);
        assertEquals(8.5, settings.getPageDimension(MeasurementUnit.INCHES)[0], 1e-6);
    }

    @Test
    void duplexAndTumbleAreStoredAsTwoSidedPrinting() {
        DocumentPrintSettings settings = new DocumentPrintSettings();
        // DUPLEX is read back as TWO_SIDED_LONG_EDGE and TUMBLE as TWO_SIDED_SHORT_EDGE, while
        // ONE_SIDED comes back as it was set.
        settings.setSides(Sides.DUPLEX);
        assertEquals(Sides.TWO_SIDED_LONG_EDGE, settings.getSides());
        settings.setSides(Sides.TUMBLE);
        assertEquals(Sides.TWO_SIDED_SHORT_EDGE, settings.getSides());
        settings.setSides(Sides.ONE_SIDED);
        assertEquals(Sides.ONE_SIDED, settings.getSides());
    }

    @Test
    void theFirstAndLastPrintedPagesFollowTheSubRangeAndOrder() throws Exception {
        DocumentPrintSettings settings = new DocumentPrintSettings();
        // With an empty page string and ODD over 6 pages, the pages printed are 1, 3 and 5, so the
        // first is 1 and the last is 5.
        settings.setPageRangeSettings(new PageRangeSettings("", PageRange.ODD, PageOrdering.NORMAL));
        settings.setDocPageCount(6);
        assertEquals(1, settings.getFromPage());
        assertEquals(5, settings.getToPage());

        // EVEN over 6 pages selects 2, 4 and 6, and REVERSE prints them last to first, so printing
        // starts at 6 and ends at 2.
        settings.setPageRangeSettings(new PageRangeSettings("", PageRange.EVEN, PageOrdering.REVERSE));
        settings.setDocPageCount(6);
        assertEquals(6, settings.getFromPage());
        assertEquals(2, settings.getToPage());
    }
}
