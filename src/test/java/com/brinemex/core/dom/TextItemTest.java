/*
 * Draws text items on a proxy surface that records each call's method name and arguments instead
 * of drawing, then checks which calls were made and with what. JUnit makes a new test instance for
 * each method, so the calls list starts empty in every test.
 */
package com.brinemex.core.dom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinemex.core.enums.TextAlignment;
import com.brinemex.core.graphics.Font;
import com.brinemex.core.graphics.IGraphicsSurface;
import com.brinemex.core.graphics.Point;
import com.brinemex.core.graphics.Rectangle;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class TextItemTest {

    private final List<Object[]> calls = new ArrayList<Object[]>();

    private IGraphicsSurface recordingSurface() {
        return (IGraphicsSurface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IGraphicsSurface.class }, (proxy, method, args) -> {
                    // Slot 0 holds the method name and the arguments follow, so argument n sits at
                    // index n; a call with no arguments gets a null array, handled here.
                    Object[] call = new Object[(args == null ? 0 : args.length) + 1];
                    call[0] = method.getName();
                    if (args != null)
                        System.arraycopy(args, 0, call, 1, args.length);
                    calls.add(call);
                    return null;
                });
    }

    private static TextItem item(String text, RunProperties rp) {
        TextItem item = new TextItem(text, rp);
        // The box starts at x 72, y 100, so with a baseline offset of 11 the text is drawn at y
        // 111.
        item.setBoundingRect(new Rectangle(72f, 100f, 40f, 14f));
        item.setBaseLineOffset(11f);
        return item;
    }

    @Test
    void textIsDrawnOnItsBaseline() throws Exception {
        RunProperties rp = new RunProperties();
        rp.setFont(new Font("Arial", 12f, 1));
        item("Hello", rp).draw(recordingSurface());

        assertEquals(1, calls.size());
        assertEquals("drawString", calls.get(0)[0]);
        assertEquals("Hello", calls.get(0)[1]);
        // The fourth argument of drawString is the origin: x from the box, y at the baseline.
        Point p = (Point) calls.get(0)[4];
        assertEquals(72f, p.getX());
        assertEquals(111f, p.getY());
        assertEquals(1, ((Font) calls.get(0)[2]).getFontStyle());
    }

    @Test
    void superscriptIsSmallerAndALineUnderlineIsDrawnApart() throws Exception {
        RunProperties rp = new RunProperties();
        rp.setFont(new Font("Arial", 12f, 4));
        rp.setTextAlignment(TextAlignment.SUPERSCRIPT);
        TextItem item = item("2", rp);
        item.setDrawUnderlineAsALine(true);
        item.setUnderline(new Line(72f, 114f, 112f, 114f));
        item.draw(recordingSurface());

        assertEquals(2, calls.size());
        Font font = (Font) calls.get(0)[2];
        // Superscript text is drawn with its font scaled to 0.67 of the size (8.04 points here)
        // and with style bit 4 removed, while the underline comes as the separate drawLine call.
        assertEquals(12f * 0.67f, font.getSize(), 0.001f);
        assertEquals(0, font.getFontStyle() & 4);
        assertEquals("drawLine", calls.get(1)[0]);
    }

    @Test
    void hiddenOrEmptyTextDrawsNothing() throws Exception {
        RunProperties rp = new RunProperties();
        rp.setFont(new Font("Arial", 12f));
        rp.setHidden(true);
        item("secret", rp).draw(recordingSurface());
        item("", new RunProperties()).draw(recordingSurface());
        // Neither a hidden run nor an empty string makes any surface call.
        assertTrue(calls.isEmpty());
    }
}
