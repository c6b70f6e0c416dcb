/*
 * Checks that the encoder settings decide how many pages an Image may hold: with TIFF settings it
 * is a multi-page WYSIWYG target that gains one page per copied document, while PNG settings make
 * it single-page, so it refuses a multi-page source and any copy after its first page.
 */
package com.brinemex.documents.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brinemex.documents.InvalidOperationException;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.enums.FormatKind;
import org.junit.jupiter.api.Test;

class TiffImageEncoderSettingsTest {

    @Test
    void aTiffTakesSeveralPagesWhereASinglePageFormatRefusesThem() throws Exception {
        Image tiff = new Image();
        tiff.setEncoderSettings(new TiffImageEncoderSettings());
        assertEquals(FormatKind.WYSIWYG, tiff.getFormatKind());
        tiff.copyFrom(ImageTest.page(30), new PageRangeSettings());
        tiff.copyFrom(ImageTest.page(50), new PageRangeSettings());
        assertEquals(2, tiff.getPageCount());
        // Each copied page keeps its own size, so the second page at index 1 is 50 pt wide, not
        // the 30 pt of the first.
        assertEquals(50, tiff.getPage(1).getPageSize().getPageDimension().getWidth(), 0.01);

        Image png = new Image();
        ImageEncoderSettings settings = new ImageEncoderSettings();
        settings.setMIMEType("image/png");
        png.setEncoderSettings(settings);
        assertEquals(FormatKind.WYSIWYG_SINGLE_PAGE, png.getFormatKind());
        // neither several pages at once nor a page after the first
        assertThrows(InvalidOperationException.class, () -> png.copyFrom(tiff, new PageRangeSettings()));
        png.copyFrom(ImageTest.page(30), new PageRangeSettings());
        assertThrows(InvalidOperationException.class, () -> png.copyFrom(ImageTest.page(50), new PageRangeSettings()));
    }
}
