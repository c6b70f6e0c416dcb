/*
 * Checks the explicit-property mask, the merging of style tab stops into a paragraph's own tabs,
 * and that clone gives the copy its own tab list and run properties.
 */
package com.brinemex.core.dom;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brinemex.core.enums.HAlignment;
import com.brinemex.core.enums.SpacingRule;
import com.brinemex.core.enums.TabStopValue;
import com.brinemex.core.graphics.Color;
import java.util.ArrayList;
import org.junit.jupiter.api.Test;

class ParagraphPropertiesTest {

    private static Tab tab(float position, TabStopValue value) {
        Tab tab = new Tab();
        tab.setPosition(position);
        tab.setTabStopValue(value);
        return tab;
    }

    @Test
    void settingAPropertyMarksItExplicit() {
        ParagraphProperties pp = new ParagraphProperties();
        pp.sethAlignment(HAlignment.CENTER);
        pp.setNumberLevel(0);
        // Each setter adds its own bit to the mask, and setting the number level to 0 still counts
        // as explicitly set.
        assertEquals(1 | 4, pp.getExplicitlySetParaProperties());
    }

    @Test
    void mergedTabStopReplacesTheOneAtTheSamePosition() {
        ParagraphProperties pp = new ParagraphProperties();
        pp.getTabs().add(tab(36f, TabStopValue.START));
        pp.getTabs().add(tab(72f, TabStopValue.START));

        ArrayList<Tab> style = new ArrayList<Tab>();
        style.add(tab(72f, TabStopValue.DECIMAL));
        style.add(tab(144f, TabStopValue.END));
        // The style's tab at 72 replaces the paragraph's tab at the same position and the one at
        // 144 is added, giving 36, 72 and 144 in that order.
        pp.mergeTabStops(style);

        assertEquals(3, pp.getTabs().size());
        assertEquals(TabStopValue.START, pp.getTabs().get(0).getTabStopValue());
        assertEquals(72f, pp.getTabs().get(1).getPosition());
        assertEquals(TabStopValue.DECIMAL, pp.getTabs().get(1).getTabStopValue());
        assertEquals(144f, pp.getTabs().get(2).getPosition());
    }

    @Test
    void cloneCopiesTabsAndRunPropertiesWithTheirBrush() {
        ParagraphProperties pp = new ParagraphProperties();
        pp.setLineSpacing(18f, SpacingRule.EXACT);
        pp.getTabs().add(tab(36f, TabStopValue.CENTER));
        pp.getRunProperties().setTextColor(new Color(255, 0, 0));
        ParagraphProperties copy = pp.clone();
        // Clearing the tabs, resizing the font and recolouring the brush on the copy leave the
        // original as it was, so the copy owns its list, run properties and brush.
        copy.getTabs().clear();
        copy.getRunProperties().setFontSize(20f);
        copy.getRunProperties().getBrush().setColor(new Color(0, 255, 0));

        assertEquals(1, pp.getTabs().size());
        assertEquals(2.1474836E09F, pp.getRunProperties().getFontSize());
        assertEquals(0xFF0000, pp.getRunProperties().getBrush().getColor().getRgb());
        assertEquals(18f, copy.getLineSpacing());
        assertEquals(SpacingRule.EXACT, copy.getLineSpacingRule());
    }
}
