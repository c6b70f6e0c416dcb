/*
 * Checks that the style setters switch bits in the font style, while each setter also records its
 * property in a separate explicit mask.
 */
package com.brinemex.core.dom;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brinemex.core.graphics.Color;
import org.junit.jupiter.api.Test;

class RunPropertiesTest {

    @Test
    void settersMarkTheirValueExplicitAndStylesSetTheirBit() {
        RunProperties rp = new RunProperties();
        rp.setFontStyleBold(true);
        rp.setFontStyleUnderline(true);
        rp.setFontStyleStrikeout(true);
        assertEquals(1 | 4 | 8, rp.getFontStyle());
        // strikeout is recorded as 0x20 among the explicit values
        assertEquals(1 | 4 | 0x20, rp.getExplicitlySetValues());

        // Turning bold off clears its style bit but keeps its explicit bit, since the mask records
        // that a value was set, not what it is.
        rp.setFontStyleBold(false);
        assertEquals(4 | 8, rp.getFontStyle());
        assertEquals(1 | 4 | 0x20, rp.getExplicitlySetValues());

        rp.setFontStylePlain(true);
        // Plain clears every style bit, underline and strikeout included.
        assertEquals(0, rp.getFontStyle());

        rp.setFontSize(12f);
        rp.setTextColor(new Color(0, 0, 255));
        assertEquals(1 | 4 | 0x20 | 0x10 | 8, rp.getExplicitlySetValues());
        assertEquals(0x0000FF, rp.getBrush().getColor().getRgb());
    }
}
