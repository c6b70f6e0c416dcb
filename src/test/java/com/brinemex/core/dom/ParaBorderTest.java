/*
 * Checks that two paragraph borders compare equal only when each side matches, colour and presence
 * included.
 */
package com.brinemex.core.dom;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinemex.core.graphics.Color;
import org.junit.jupiter.api.Test;

class ParaBorderTest {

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
        // A side that is set on one border and null on the other counts as a difference, and a
        // null argument gives false.
        b.setBottom(null);
        assertFalse(a.doesBorderHaveSameProperties(b));
        assertFalse(a.doesBorderHaveSameProperties(null));
    }
}
