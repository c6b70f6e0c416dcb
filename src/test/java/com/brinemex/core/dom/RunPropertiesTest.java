package com.brinemex.core.dom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.brinemex.core.graphics.Color;
import org.junit.jupiter.api.Test;

class RunPropertiesTest {

    @Test
    void styleSettersSetTheStyleBitAndMarkItExplicit() {
        RunProperties rp = new RunProperties();
        rp.setFontStyleBold(true);
        rp.setFontStyleUnderline(true);
        rp.setFontStyleStrikeout(true);
        assertEquals(1 | 4 | 8, rp.getFontStyle());
        // strikeout is recorded as 0x20 among the explicit values
        assertEquals(1 | 4 | 0x20, rp.getExplicitlySetValues());

        rp.setFontStyleBold(false);
        assertEquals(4 | 8, rp.getFontStyle());
        assertEquals(1 | 4 | 0x20, rp.getExplicitlySetValues());

        rp.setFontStylePlain(true);
        assertEquals(0, rp.getFontStyle());
    }

    @Test
    void sizeAndColourAreUnsetUntilGiven() {
        RunProperties rp = new RunProperties();
        assertEquals(2.1474836E09F, rp.getFontSize());
        assertEquals(0, rp.getExplicitlySetValues());

        rp.setFontSize(12f);
        rp.setTextColor(new Color(0, 0, 255));
        assertEquals(0x10 | 8, rp.getExplicitlySetValues());
        assertEquals(new Color(0, 0, 255).getRgb(), rp.getBrush().getColor().getRgb());
    }

    @Test
    void cloneHasItsOwnBrush() {
        RunProperties rp = new RunProperties();
        rp.setTextColor(new Color(255, 0, 0));
        rp.setAscii("Arial");
        RunProperties copy = rp.clone();
        copy.getBrush().setColor(new Color(0, 255, 0));

        assertNotSame(rp.getBrush(), copy.getBrush());
        assertEquals(new Color(255, 0, 0).getRgb(), rp.getBrush().getColor().getRgb());
        assertEquals("Arial", copy.getAscii());
    }
}
