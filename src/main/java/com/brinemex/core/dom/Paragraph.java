package com.brinemex.core.dom;

import java.util.ArrayList;

/**
 * A paragraph: runs and other items with one set of paragraph properties. The final paragraph
 * properties are the ones resolved from the styles for layout; the laid-out children are the text
 * lines the layout engine made of it.
 */
public class Paragraph extends CompositeDocItem
{
    private ParagraphProperties paragraphProperties = new ParagraphProperties();
    private ParagraphProperties finalParagraphProperties;
    private boolean containsSection;
    private Section section;
    private ArrayList<DocItem> layoutedChildren = new ArrayList<DocItem>();

    public ParagraphProperties getParagraphProperties()
    {
        return paragraphProperties;
    }

    public void setParagraphProperties(ParagraphProperties value)
    {
        paragraphProperties = value;
    }

    public ParagraphProperties getFinalParagraphProperties()
    {
        return finalParagraphProperties;
    }

    public void setFinalParagraphProperties(ParagraphProperties value)
    {
        finalParagraphProperties = value;
    }

    /**
     * Gets whether this paragraph ends a section.
     */
    public boolean isContainsSection()
    {
        return containsSection;
    }

    public void setContainsSection(boolean value)
    {
        containsSection = value;
    }

    /**
     * Sets the section that starts after this paragraph.
     */
    public void setSection(Section value)
    {
        section = value;
    }

    public void addTextRun(Run run)
    {
        add(run);
    }

    public void addLayoutedChild(DocItem child)
    {
        layoutedChildren.add(child);
    }

    @Override
    public void assign(DocItem source, DocItem dest)
    {
        super.assign(source, dest);
        Paragraph s = (Paragraph) source;
        Paragraph d = (Paragraph) dest;
        d.paragraphProperties = s.paragraphProperties == null ? null : s.paragraphProperties.clone();
        d.finalParagraphProperties = s.finalParagraphProperties == null ? null : s.finalParagraphProperties.clone();
        d.containsSection = s.containsSection;
        d.section = s.section;
    }

    @Override
    public Paragraph clone()
    {
        Paragraph paragraph = new Paragraph();
        assign(this, paragraph);
        return paragraph;
    }
}
