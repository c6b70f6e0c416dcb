/*
 * Checks that rectangle intersection needs a shared area, in either call order.
 */
package com.brinemex.core.graphics;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RectangleTest {

    @Test
    void intersectsOnlyWhenAreasOverlap() {
        // Spans x 72 to 472 and y 100 to 130; the box at 300,120 covers y 120 to 170, so the two
        // overlap between y 120 and 130.
        Rectangle paragraph = new Rectangle(72f, 100f, 400f, 30f);

        assertTrue(paragraph.intersects(new Rectangle(300f, 120f, 50f, 50f)));
        assertTrue(new Rectangle(300f, 120f, 50f, 50f).intersects(paragraph));
        assertTrue(paragraph.intersects(new Rectangle(0f, 0f, 600f, 800f)));
        // sharing an edge is no overlap: the next paragraph starts where this one ends
        assertFalse(paragraph.intersects(new Rectangle(72f, 130f, 400f, 30f)));
        // This box starts at x 472, exactly the paragraph's right edge, so again only an edge is
        // shared.
        assertFalse(paragraph.intersects(new Rectangle(472f, 100f, 10f, 30f)));
        assertFalse(paragraph.intersects(new Rectangle(500f, 200f, 10f, 10f)));
    }
}
