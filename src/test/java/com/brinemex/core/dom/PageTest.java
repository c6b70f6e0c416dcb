package com.brinemex.core.dom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.core.graphics.Color;
import org.junit.jupiter.api.Test;

class PageTest {

    @Test
    void pageSizeIsGivenInPoints() {
        Page page = new Page(612f, 792f, 72f, 72f, 72f, 72f);
        assertEquals(MeasurementUnit.POINTS, page.getPageSize().getMeasurementUnit());
        assertEquals(612.0, page.getPageSize().getPageDimension().getWidth());
        assertEquals(792.0, page.getPageSize().getPageDimension().getHeight());
    }

    @Test
    void marginSidesStartUnsetButPageMarginsStartAtZero() {
        assertEquals(-2.1474836E09F, new Margin().getLeft());
        assertEquals(0f, new PageMargin().getLeft());
        PageMargin m = new PageMargin(0.5f, 1f);
        assertEquals(0.5f, m.getRight());
        assertEquals(1f, m.getBottom());
    }

    @Test
    void paragraphBordersMatchOnlyWhenEverySideDrawsTheSame() {
        ParaBorder a = new ParaBorder();
        a.setTop(new Border(1f));
        a.setBottom(new Border(1f));
        ParaBorder b = new ParaBorder();
        b.setTop(new Border(1f));
        b.setBottom(new Border(1f));
        assertTrue(a.doesBorderHaveSameProperties(b));

        b.getBottom().setColor(new Color(255, 0, 0));
        assertFalse(a.doesBorderHaveSameProperties(b));
        b.setBottom(null);
        assertFalse(a.doesBorderHaveSameProperties(b));
        assertFalse(a.doesBorderHaveSameProperties(null));
    }
}
