/*
 * Holds a section's page setup, column layout and eight header and footer slots as plain mutable
 * fields, read and written through getters and setters. Nested objects (margin, border, column
 * list, headers, footers) are stored by reference. Both copy paths, shallowClone and clone through
 * assign, pass those references on rather than copying them, so sections copied from one another
 * share them. setHeadersAndFooters fills six of the eight slots at once from one array.
 */
package com.brinemex.core.dom;

import com.brinemex.core.enums.Orientation;
import com.brinemex.core.enums.SectionType;

import java.util.ArrayList;

/**
 * A section of a document: its paragraphs and tables, with the page size, margins, borders,
 * columns, headers and footers of the pages they are laid out on.
 */
public class Section extends CompositeDocItem
{
    /**
     * Width and height start at 0 and stay so until set; nothing here derives them from the
     * orientation.
     */
    private float pageWidth;
    private float pageHeight;
    /**
     * Null until set; changing it does not swap the page width and height.
     */
    private Orientation orientation;
    /**
     * Created with the section, so getPageMargin returns an object the caller can edit in place,
     * unless null has been set.
     */
    private PageMargin pageMargin = new PageMargin();
    /**
     * Null when no page border has been set.
     */
    private PageBorder pageBorder;
    private SectionType sectionType = SectionType.NEXT_PAGE;
    /**
     * Starts empty and is kept apart from columnsCount; neither setter updates the other field.
     */
    private ArrayList<WordColumn> columns = new ArrayList<WordColumn>();
    /**
     * Starts at 1, a single column, even while the columns list is empty.
     */
    private int columnsCount = 1;
    private boolean equalWidthColumns = true;
    private float spaceBetweenColumns;
    /**
     * Only stored here; this class never chooses a header or footer slot by these two flags.
     */
    private boolean titlePage;
    private boolean evenOddHeaders;
    /**
     * Each slot starts as an empty Header or Footer, so its getter returns a non-null object
     * unless null is set.
     */
    private Header defaultPageHeader = new Header();
    private Footer defaultPageFooter = new Footer();
    private Header firstPageHeader = new Header();
    private Footer firstPageFooter = new Footer();
    private Header evenPageHeader = new Header();
    private Footer evenPageFooter = new Footer();
    private Header oddPageHeader = new Header();
    private Footer oddPageFooter = new Footer();

    public float getPageWidth()
    {
        return pageWidth;
    }

    public void setPageWidth(float value)
    {
        pageWidth = value;
    }

    public float getPageHeight()
    {
        return pageHeight;
    }

    public void setPageHeight(float value)
    {
        pageHeight = value;
    }

    public Orientation getOrientation()
    {
        return orientation;
    }

    public void setOrientation(Orientation value)
    {
        orientation = value;
    }

    public PageMargin getPageMargin()
    {
        return pageMargin;
    }

    public void setPageMargin(PageMargin value)
    {
        pageMargin = value;
    }

    public PageBorder getPageBorder()
    {
        return pageBorder;
    }

    public void setPageBorder(PageBorder value)
    {
        pageBorder = value;
    }

    public SectionType getSectionType()
    {
        return sectionType;
    }

    public void setSectionType(SectionType value)
    {
        sectionType = value;
    }

    /**
     * Returns the live list, so adding to it changes this section and every section copied from
     * it.
     */
    public ArrayList<WordColumn> getColumns()
    {
        return columns;
    }

    public void setColumns(ArrayList<WordColumn> value)
    {
        columns = value;
    }

    public int getColumnsCount()
    {
        return columnsCount;
    }

    public void setColumnsCount(int value)
    {
        columnsCount = value;
    }

    public boolean isEqualWidthColumns()
    {
        return equalWidthColumns;
    }

    public void setEqualWidthColumns(boolean value)
    {
        equalWidthColumns = value;
    }

    public float getSpaceBetweenColumns()
    {
        return spaceBetweenColumns;
    }

    public void setSpaceBetweenColumns(float value)
    {
        spaceBetweenColumns = value;
    }

    public boolean isTitlePage()
    {
        return titlePage;
    }

    public void setTitlePage(boolean value)
    {
        titlePage = value;
    }

    public boolean isEvenOddHeaders()
    {
        return evenOddHeaders;
    }

    public void setEvenOddHeaders(boolean value)
    {
        evenOddHeaders = value;
    }

    public Header getDefaultPageHeader()
    {
        return defaultPageHeader;
    }

    public void setDefaultPageHeader(Header value)
    {
        defaultPageHeader = value;
    }

    public Footer getDefaultPageFooter()
    {
        return defaultPageFooter;
    }

    public void setDefaultPageFooter(Footer value)
    {
        defaultPageFooter = value;
    }

    public Header getFirstPageHeader()
    {
        return firstPageHeader;
    }

    public void setFirstPageHeader(Header value)
    {
        firstPageHeader = value;
    }

    public Footer getFirstPageFooter()
    {
        return firstPageFooter;
    }

    public void setFirstPageFooter(Footer value)
    {
        firstPageFooter = value;
    }

    public Header getEvenPageHeader()
    {
        return evenPageHeader;
    }

    public void setEvenPageHeader(Header value)
    {
        evenPageHeader = value;
    }

    public Footer getEvenPageFooter()
    {
        return evenPageFooter;
    }

    public void setEvenPageFooter(Footer value)
    {
        evenPageFooter = value;
    }

    /**
     * Sets the headers and footers that are given, in the order even header, default header, even
     * footer, default footer, first-page header, first-page footer; a null one is left as it is.
     */
    public void setHeadersAndFooters(HeaderFooterElement[] elements)
    {
        // The array needs at least six entries, or reading a missing index throws
        // ArrayIndexOutOfBoundsException. Entries 0, 1 and 4 must be Header objects and entries 2,
        // 3 and 5 Footer objects, or the cast throws ClassCastException. For example {null, h,
        // null, f, null, null} replaces only the default header and footer. The odd-page slots are
        // not set here.
        if (elements[0] != null)
            setEvenPageHeader((Header) elements[0]);
        if (elements[1] != null)
            setDefaultPageHeader((Header) elements[1]);
        if (elements[2] != null)
            setEvenPageFooter((Footer) elements[2]);
        if (elements[3] != null)
            setDefaultPageFooter((Footer) elements[3]);
        if (elements[4] != null)
            setFirstPageHeader((Header) elements[4]);
        if (elements[5] != null)
            setFirstPageFooter((Footer) elements[5]);
    }

    public void setOddPageHeader(Header value)
    {
        oddPageHeader = value;
    }

    public void setOddPageFooter(Footer value)
    {
        oddPageFooter = value;
    }

    /**
     * Copies the page setup of this section, its headers and footers into a new section that holds
     * no items.
     */
    public Section shallowClone()
    {
        // Unlike clone, this skips super.assign, which is why the copy keeps only base-class
        // defaults; the fields set below are the same ones assign copies.
        Section section = new Section();
        section.pageWidth = pageWidth;
        section.pageHeight = pageHeight;
        section.orientation = orientation;
        // References, not copies: the margin, border, column list and every header and footer are
        // shared with this section, so editing one through the copy edits it here too.
        section.pageMargin = pageMargin;
        section.pageBorder = pageBorder;
        section.sectionType = sectionType;
        section.columns = columns;
        section.columnsCount = columnsCount;
        section.equalWidthColumns = equalWidthColumns;
        section.spaceBetweenColumns = spaceBetweenColumns;
        section.titlePage = titlePage;
        section.evenOddHeaders = evenOddHeaders;
        section.defaultPageHeader = defaultPageHeader;
        section.defaultPageFooter = defaultPageFooter;
        section.firstPageHeader = firstPageHeader;
        section.firstPageFooter = firstPageFooter;
        section.evenPageHeader = evenPageHeader;
        section.evenPageFooter = evenPageFooter;
        section.oddPageHeader = oddPageHeader;
        section.oddPageFooter = oddPageFooter;
        return section;
    }

    @Override
    public void assign(DocItem source, DocItem dest)
    {
        super.assign(source, dest);
        // Either cast throws ClassCastException if its argument is not a Section; super.assign has
        // already copied the base-class state by this point.
        Section s = (Section) source;
        Section d = (Section) dest;
        d.pageWidth = s.pageWidth;
        d.pageHeight = s.pageHeight;
        d.orientation = s.orientation;
        // As in shallowClone, nested objects are shared by reference rather than cloned.
        d.pageMargin = s.pageMargin;
        d.pageBorder = s.pageBorder;
        d.sectionType = s.sectionType;
        d.columns = s.columns;
        d.columnsCount = s.columnsCount;
        d.equalWidthColumns = s.equalWidthColumns;
        d.spaceBetweenColumns = s.spaceBetweenColumns;
        d.titlePage = s.titlePage;
        d.evenOddHeaders = s.evenOddHeaders;
        d.defaultPageHeader = s.defaultPageHeader;
        d.defaultPageFooter = s.defaultPageFooter;
        d.firstPageHeader = s.firstPageHeader;
        d.firstPageFooter = s.firstPageFooter;
        d.evenPageHeader = s.evenPageHeader;
        d.evenPageFooter = s.evenPageFooter;
        d.oddPageHeader = s.oddPageHeader;
        d.oddPageFooter = s.oddPageFooter;
    }

    @Override
    public Section clone()
    {
        // A fresh Section is the destination, and assign(this, section) fills it, base-class state
        // included.
        Section section = new Section();
        assign(this, section);
        return section;
    }
}
