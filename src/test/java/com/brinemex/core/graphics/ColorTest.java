/*
 * Checks how an ARGB integer splits into channels, and how a pen takes its colour from a solid
 * brush and clones independently.
 */
package com.brinemex.core.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ColorTest {

    @Test
    void argbValueSplitsIntoComponents() {
        // A six-digit value has no alpha byte, so alpha is 0 and getRgb returns the value
        // unchanged; for 0x80FF0000, alpha is 0x80 and getRgb drops it.
        Color c = Color.FromARGB(Integer.parseInt("1F497D", 16));
        assertEquals(0, c.getA());
        assertEquals(0x1F, c.getR());
        assertEquals(0x49, c.getG());
        assertEquals(0x7D, c.getB());
        assertEquals(0x1F497D, c.getRgb());

        Color translucent = Color.FromARGB(0x80FF0000);
        assertEquals(0x80, translucent.getA());
        assertEquals(0xFF0000, translucent.getRgb());
    }

    @Test
    void penTakesTheColourOfASolidBrush() {
        Pen pen = new Pen(new Color(0, 0, 0));
        pen.setBrush(new SolidBrush(new Color(255, 0, 0)));
        assertEquals(0xFF0000, pen.getColor().getRgb());
        assertEquals(1f, pen.getPenWidth());

        Pen copy = pen.Clone();
        copy.setPenWidth(3f);
        assertEquals(1f, pen.getPenWidth());
        assertEquals(0xFF0000, copy.getColor().getRgb());
    }
}
