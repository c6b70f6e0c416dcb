/*
 * Holds one paragraph's formatting as mutable fields with sentinel defaults. A bit mask records
 * which of alignment, numbering and numbering level a caller gave, so a stated value can be told
 * from a default. Tab stops merge by position rather than being appended blindly. Clone gives a
 * copy with its own tab list and run properties, while the border, style and extra info stay
 * shared.
 */
package com.brinemex.core.dom;

import com.brinemex.core.enums.HAlignment;
import com.brinemex.core.enums.SpacingRule;

import java.util.ArrayList;

/**
 * The formatting of a paragraph: alignment, spacing, indents, numbering, borders, tab stops and
 * the run properties that its runs start from. A spacing or indent of 2.1474836E09F is unset. The
 * explicitly set paragraph properties record which were given: alignment 1, numbering level 4,
 * numbering 8.
 */
public class ParagraphProperties
{
    /**
     * LEFT is the default but does not set the alignment bit, so an alignment that was never given
     * still reads as LEFT.
     */
    private HAlignment hAlignment = HAlignment.LEFT;
    private float spaceBefore = 2.1474836E09F;
    private float spaceAfter = 2.1474836E09F;
    private boolean afterAutoSpacing;
    private float lineSpacing = 2.1474836E09F;
    private SpacingRule lineSpacingRule = SpacingRule.AUTO;
    private float firstLineIndent = 2.1474836E09F;
    private float leftIndent = 2.1474836E09F;
    private float rightIndent = 2.1474836E09F;
    private float hanging = 2.1474836E09F;
    /**
     * -1 for numbering and level means none was given; these defaults leave the mask at zero.
     */
    private int numberID = -1;
    private int numberLevel = -1;
    private boolean contextualSpace;
    private boolean pageBreakBefore;
    private boolean keepLinesTogetherInSamePage;
    private boolean containsSection;
    private ParaBorder paraBorder;
    private ArrayList<Tab> tabs = new ArrayList<Tab>();
    private float defaultTabStop;
    /**
     * Each instance starts with its own run properties, which clone copies rather than shares.
     */
    private RunProperties runProperties = new RunProperties();
    private String styleID = "";
    private String styleName = "";
    private Style style;
    /**
     * Only sethAlignment, setNumberLevel and setNumberID add bits, and only
     * setExplicitlySetParaProperties removes them.
     */
    private int explicitlySetParaProperties;
    private Object additionalInfo;

    public HAlignment gethAlignment()
    {
        return hAlignment;
    }

    /**
     * Sets the alignment and marks it as set (bit 1 of the explicitly set paragraph properties).
     */
    public void sethAlignment(HAlignment value)
    {
        hAlignment = value;
        // OR keeps bits already set. Giving LEFT explicitly still marks the bit, so the mask, not
        // the value, tells a stated alignment from the default.
        explicitlySetParaProperties |= 1;
    }

    public float getSpaceBefore()
    {
        return spaceBefore;
    }

    public void setSpaceBefore(float value)
    {
        // Spacing, indent and tab setters record nothing in the mask; only the sentinel value
        // shows whether they were given.
        spaceBefore = value;
    }

    public float getSpaceAfter()
    {
        return spaceAfter;
    }

    public void setSpaceAfter(float value)
    {
        spaceAfter = value;
    }

    public void setAfterAutoSpacing(boolean value)
    {
        afterAutoSpacing = value;
    }

    public float getLineSpacing()
    {
        return lineSpacing;
    }

    public void setLineSpacing(float value)
    {
        lineSpacing = value;
    }

    public SpacingRule getLineSpacingRule()
    {
        return lineSpacingRule;
    }

    public void setLineSpacingRule(SpacingRule value)
    {
        lineSpacingRule = value;
    }

    public float getFirstLineIndent()
    {
        return firstLineIndent;
    }

    public void setFirstLineIndent(float value)
    {
        firstLineIndent = value;
    }

    public float getLeftIndent()
    {
        return leftIndent;
    }

    public void setLeftIndent(float value)
    {
        leftIndent = value;
    }

    public float getRightIndent()
    {
        return rightIndent;
    }

    public void setRightIndent(float value)
    {
        rightIndent = value;
    }

    public float getHanging()
    {
        return hanging;
    }

    public void setHanging(float value)
    {
        hanging = value;
    }

    public int getNumberID()
    {
        return numberID;
    }

    /**
     * Sets the numbering and marks it as set (bit 8 of the explicitly set paragraph properties).
     */
    public void setNumberID(int value)
    {
        numberID = value;
        // Sets bit 8 even for -1, so passing the none value still counts as stated.
        explicitlySetParaProperties |= 8;
    }

    public int getNumberLevel()
    {
        return numberLevel;
    }

    /**
     * Sets the numbering level and marks it as set (bit 4 of the explicitly set paragraph properties).
     */
    public void setNumberLevel(int value)
    {
        numberLevel = value;
        // Likewise marks the level as stated for any value, including -1.
        explicitlySetParaProperties |= 4;
    }

    public boolean isContextualSpace()
    {
        return contextualSpace;
    }

    public void setContextualSpace(boolean value)
    {
        contextualSpace = value;
    }

    public boolean isPageBreakBefore()
    {
        return pageBreakBefore;
    }

    public void setPageBreakBefore(boolean value)
    {
        pageBreakBefore = value;
    }

    public void setKeepLinesTogetherInSamePage(boolean value)
    {
        keepLinesTogetherInSamePage = value;
    }

    public boolean isContainsSection()
    {
        return containsSection;
    }

    public void setContainsSection(boolean value)
    {
        containsSection = value;
    }

    public ParaBorder getParaBorder()
    {
        return paraBorder;
    }

    public void setParaBorder(ParaBorder value)
    {
        paraBorder = value;
    }

    public ArrayList<Tab> getTabs()
    {
        return tabs;
    }

    public void setTabs(ArrayList<Tab> value)
    {
        tabs = value;
    }

    public float getDefaultTabStop()
    {
        return defaultTabStop;
    }

    public void setDefaultTabStop(float value)
    {
        defaultTabStop = value;
    }

    public RunProperties getRunProperties()
    {
        return runProperties;
    }

    public void setRunProperties(RunProperties value)
    {
        runProperties = value;
    }

    public String getStyleID()
    {
        return styleID;
    }

    public void setStyleID(String value)
    {
        styleID = value;
    }

    public String getStyleName()
    {
        return styleName;
    }

    public void setStyleName(String value)
    {
        styleName = value;
    }

    public Style getStyle()
    {
        return style;
    }

    public void setStyle(Style value)
    {
        style = value;
    }

    public int getExplicitlySetParaProperties()
    {
        return explicitlySetParaProperties;
    }

    public void setExplicitlySetParaProperties(int value)
    {
        // Replaces the whole mask, so bits added by the setters above are lost unless they are
        // included in value.
        explicitlySetParaProperties = value;
    }

    public Object getAdditionalInfo()
    {
        return additionalInfo;
    }

    public void setAdditionalInfo(Object value)
    {
        additionalInfo = value;
    }

    /**
     * Sets the line spacing together with the rule that says how to read it.
     */
    public void setLineSpacing(float value, SpacingRule rule)
    {
        // Keeps value and rule consistent in one call; no mask bit is set.
        lineSpacing = value;
        lineSpacingRule = rule;
    }

    /**
     * Adds the given tab stops to these properties; a tab stop at a position that already holds
     * one replaces it.
     */
    public void mergeTabStops(ArrayList<Tab> tabStops)
    {
        // A null list throws NullPointerException. The argument's tabs are handled in order, so a
        // later one at the same position replaces an earlier one from the same call.
        for (Tab tab : tabStops)
        {
            // Walking backward lets remove(i) drop every existing tab at that exact float position
            // without skipping the element that shifts into index i.
            for (int i = tabs.size() - 1; i >= 0; i--)
            {
                if (tabs.get(i).getPosition() == tab.getPosition())
                    tabs.remove(i);
            }
            // The new tab goes at the end, so a replaced stop moves: tabs at 36, 72 and 108 merged
            // with a new 72 become 36, 108, new 72, and the list is not kept sorted.
            tabs.add(tab);
        }
    }

    /**
     * Creates a copy of these properties.
     */
    @Override
    public ParagraphProperties clone()
    {
        // Scalars, strings and enums are copied by value; paraBorder, style and additionalInfo are
        // shared with this object.
        ParagraphProperties c = new ParagraphProperties();
        c.hAlignment = hAlignment;
        c.spaceBefore = spaceBefore;
        c.spaceAfter = spaceAfter;
        c.afterAutoSpacing = afterAutoSpacing;
        c.lineSpacing = lineSpacing;
        c.lineSpacingRule = lineSpacingRule;
        c.firstLineIndent = firstLineIndent;
        c.leftIndent = leftIndent;
        c.rightIndent = rightIndent;
        c.hanging = hanging;
        c.numberID = numberID;
        c.numberLevel = numberLevel;
        c.contextualSpace = contextualSpace;
        c.pageBreakBefore = pageBreakBefore;
        c.keepLinesTogetherInSamePage = keepLinesTogetherInSamePage;
        c.containsSection = containsSection;
        c.paraBorder = paraBorder;
        // A new list, so adding or removing stops on the copy leaves this list alone, though both
        // lists hold the same Tab objects.
        c.tabs = new ArrayList<Tab>(tabs);
        c.defaultTabStop = defaultTabStop;
        // Run properties get their own copy, so changing the copy's font size or style bits leaves
        // the original's alone; null stays null.
        c.runProperties = runProperties == null ? null : runProperties.clone();
        c.styleID = styleID;
        c.styleName = styleName;
        c.style = style;
        c.explicitlySetParaProperties = explicitlySetParaProperties;
        c.additionalInfo = additionalInfo;
        return c;
    }
}
