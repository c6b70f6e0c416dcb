/*
 * Lays out a section's header and footer content into positioned items, which it stores on each
 * HeaderFooterElement. Each element gets its own PageLayoutEngine, built for the section's display
 * region and using the shared graphics surface. Paragraphs go straight to that engine, and tables
 * go through a TableLayoutEngine that shares the same PageStatus. The engine's page, background,
 * foreground and drawing items, raw text items, end y and one HeaderFooterElementTag are then
 * copied onto the element. A footer whose end y passes the page height is moved up by its own
 * height and laid out a second time, after its paragraph and table state has been reset.
 */
package com.brinemex.documents.word.layoutengine;

import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.HeaderFooterElement;
import com.brinemex.core.dom.Paragraph;
import com.brinemex.core.dom.Section;
import com.brinemex.core.graphics.IGraphicsSurface;
import com.brinemex.core.graphics.Rectangle;
import com.brinemex.documents.dom.NumPagesField;
import com.brinemex.documents.dom.Table;
import com.brinemex.documents.dom.TableCell;
import com.brinemex.documents.dom.TableRow;
import com.brinemex.documents.word.dom.HeaderFooterElementTag;
import com.brinemex.documents.word.dom.ParagraphTag;

import java.util.ArrayList;
import java.util.Iterator;

public class LayoutEngineHelper
{
    /**
     * Passed to every PageLayoutEngine this helper creates; replacing it affects only layouts run
     * afterwards.
     */
    private IGraphicsSurface graphicsSurface = null;

    public LayoutEngineHelper(IGraphicsSurface graphicsSurface)
    {
        this.graphicsSurface = graphicsSurface;
    }

    /**
     * Lays out with page number 0 and isFooter false, so the footer second pass never runs.
     */
    public final void layoutElements(Section section, HeaderFooterElement element,
                                    Rectangle currentDisplayRegion, int sectionIndex,
                                    ArrayList<NumPagesField> NumPagesFieldList)
    {
        layoutElements(section, element, currentDisplayRegion, sectionIndex, NumPagesFieldList, 0, false);
    }

    /**
     * Uses the given page number but still passes isFooter false, so there is no second pass.
     */
    public final void layoutElements(Section section, HeaderFooterElement element,
                                    Rectangle currentDisplayRegion, int sectionIndex,
                                    ArrayList<NumPagesField> NumPagesFieldList, int pageNum)
    {
        layoutElements(section, element, currentDisplayRegion, sectionIndex, NumPagesFieldList, pageNum, false);
    }

    /**
     * All docItems within header footer section to be reset so that docItems can be
     * recalculated in case footer section needs to be re-layouted
     */
    private void resetTable(Table table)
    {
        for (Iterator<TableRow> rows = table.iterator(); rows.hasNext();)
        {
            TableRow row = rows.next();
            for (Iterator<TableCell> cells = row.iterator(); cells.hasNext();)
            {
                TableCell cell = cells.next();
                // Clears the cell's rendered flag, its produced elements and its item indices back
                // to 0, so the table engine starts the cell again from its first item.
                cell.setCompletelyRendered(false);
                cell.getInternalElements().clear();
                cell.getBorderElements().clear();
                cell.getShadingElements().clear();
                cell.setCellItemIndex(0);
                cell.setRunItemIndex(0);
                cell.setParaItemIndex(0);
                // Nested paragraphs and tables are reset through resetDocItem, which reaches
                // tables at any depth by calling back into resetTable.
                for (Iterator<DocItem> cellDocItems = cell.getDocItems().iterator(); cellDocItems.hasNext();)
                {
                    final DocItem cellDocItem = cellDocItems.next();
                    resetDocItem(cellDocItem);
                }
            }
        }
    }


    /**
     * Item types other than Paragraph and Table are left unchanged.
     */
    private void resetDocItem(final DocItem docitem)
    {
        if (docitem instanceof Paragraph)
        {
            resetParagraph((Paragraph) docitem);
        }
        else if (docitem instanceof Table)
        {
            resetTable((Table) docitem);
        }
    }


    /**
     * Only a tag that is a ParagraphTag is touched; it is marked for recalculation and its items
     * as not broken, so the next processParagraph measures it again.
     */
    private void resetParagraph(final Paragraph paragraph)
    {
        if (paragraph.getTag() != null && paragraph.getTag() instanceof ParagraphTag)
        {
            ParagraphTag parTag = (ParagraphTag) paragraph.getTag();
            parTag.setNeedRecalculation(true);
            parTag.setItemsBroken(false);
        }
    }

    /**
     * Headers start at the header margin and footers at page height minus the footer margin, and
     * both regions span the full page height. For example, a 612-wide, 792-high page with 72 left
     * and right margins and a 36 footer margin gives width 468 and a footer top of 756.
     */
    public final void layoutSectionsHeaderAndFooter(Section section, int sectionIndex,
                                                    ArrayList<NumPagesField> NumPagesFieldList)
    {
        Rectangle displayRegion = new Rectangle(section.getPageMargin().getLeft(), section.getPageMargin().getHeader(),
            section.getPageWidth() - section.getPageMargin().getLeft() - section.getPageMargin().getRight(),
            section.getPageHeight());
        layoutElements(section, section.getFirstPageHeader(), displayRegion, sectionIndex, NumPagesFieldList);
        layoutElements(section, section.getEvenPageHeader(), displayRegion, sectionIndex, NumPagesFieldList);
        layoutElements(section, section.getDefaultPageHeader(), displayRegion, sectionIndex, NumPagesFieldList);
        displayRegion = new Rectangle(section.getPageMargin().getLeft(), section.getPageHeight() - section.getPageMargin().getFooter(),
            section.getPageWidth() - section.getPageMargin().getLeft() - section.getPageMargin().getRight(),
            section.getPageHeight());
        // Only footers pass isFooter true, so only they can be moved up and laid out again.
        layoutElements(section, section.getFirstPageFooter(), displayRegion, sectionIndex, NumPagesFieldList, 0, true);
        layoutElements(section, section.getEvenPageFooter(), displayRegion, sectionIndex, NumPagesFieldList, 0, true);
        layoutElements(section, section.getDefaultPageFooter(), displayRegion, sectionIndex, NumPagesFieldList, 0, true);
    }

    public final IGraphicsSurface getGraphicsSurface()
    {
        return graphicsSurface;
    }

    public final void layoutElements(Section section, HeaderFooterElement element,
                                    Rectangle currentDisplayRegion, int sectionIndex,
                                    ArrayList<NumPagesField> NumPagesFieldList, int pageNum, boolean isFooter)
    {
        element.setStartY(currentDisplayRegion.getTop());
        // A new status with section index 0, so layout state is not shared between elements.
        PageStatus status = new PageStatus(0);
        PageLayoutEngine pageLayout = new PageLayoutEngine(section, status, currentDisplayRegion, pageNum, sectionIndex);
        pageLayout.setGraphicSurface(graphicsSurface);
        if (element.getElements().size() > 0)
            element.setStartY(currentDisplayRegion.getTop());
        // One tag collects the layout data for every item in the element and is stored on it at
        // the end.
        HeaderFooterElementTag tag = new HeaderFooterElementTag();
        for (Iterator<DocItem> items = element.getElements().iterator(); items.hasNext();)
        {
            DocItem item = items.next();
            if (item instanceof Paragraph)
            {
                pageLayout.processParagraph((Paragraph) item, NumPagesFieldList, tag, 0, -1, 0, null);
            }
            else if (item instanceof Table)
            {
                // The engine receives a clone rather than the element's own table. The second
                // argument is true only when the shared status already holds a leftover table.
                TableLayoutEngine tableLayout = new TableLayoutEngine(section, pageLayout, status, 0F);
                tableLayout.processTable((Table) item.clone(), (status.getLeftOverTable() != null),
                    1, NumPagesFieldList, tag, true, null);
            }
        }
        // Must run before the page, background, foreground and drawing items are read below.
        pageLayout.finalizeLayout(null);
        element.setLayoutedElements(pageLayout.getPageElements());
        // Background items are inserted at index 0 so they come before the page elements;
        // foreground and drawing items are appended after them.
        if (pageLayout.getBackgroundItems() != null)
            element.getLayoutedElements().addAll(0, pageLayout.getBackgroundItems());
        if (pageLayout.getForegroundItems() != null)
            element.getLayoutedElements().addAll(pageLayout.getForegroundItems());
        if (pageLayout.getDrawingItems() != null)
            element.getLayoutedElements().addAll(pageLayout.getDrawingItems());
        element.setRawPageTextItems(pageLayout.getRawPageSearchItems());
        // The engine's final y becomes the element's end y, which the footer check below compares
        // with the page height.
        element.setEndY(pageLayout.getY());
        element.setTag(tag);

        // layout footer again if y crosses the page height
        status = new PageStatus(0);
        if (isFooter)
        {
            // The footer is moved up by the height the first pass measured. For example, a start
            // of 756 and an end of 810 on a 792-high page give a new start of 702.
            if (element.getEndY() > section.getPageHeight())
            {
                element.setStartY(element.getStartY() - (element.getEndY() - element.getStartY()));
                currentDisplayRegion = new Rectangle(currentDisplayRegion.getLeft(), element.getStartY(),
                    currentDisplayRegion.getWidth(), currentDisplayRegion.getHeight());
                // This pass uses page number 1, not the pageNum that was passed in.
                pageLayout = new PageLayoutEngine(section, status, currentDisplayRegion, 1, sectionIndex);
                pageLayout.setGraphicSurface(graphicsSurface);
                float lastParSpaceAfter = 0.0f;
                float lastLineHeight = 0.0f;
                tag = new HeaderFooterElementTag();
                // This pass works on the element's own paragraphs and tables, so each one is reset
                // first and measured again instead of reusing earlier layout state.
                for (Iterator<DocItem> items = element.getElements().iterator(); items.hasNext();)
                {
                    DocItem item = items.next();
                    if (item instanceof Paragraph)
                    {
                        Paragraph flowPar = (Paragraph) item;
                        resetParagraph(flowPar);
                        pageLayout.processParagraph(flowPar, NumPagesFieldList, tag, 0, -1, 0, null);
                        // Keeps the last paragraph's space-after and line spacing so a following
                        // table can be pushed down by the larger of the two.
                        lastParSpaceAfter = flowPar.getFinalParagraphProperties().getSpaceAfter();
                        lastLineHeight = pageLayout.getLineSpacing(flowPar.getFinalParagraphProperties(), pageLayout.getLastParaLastLineHeight(), true);
                    }
                    else if (item instanceof Table)
                    {
                        Table flowTable = (Table) item;
                        resetTable(flowTable);
                        // For example, a space-after of 6 and a line height of 14 move the table
                        // down by 14. Both start at 0, so a table before any paragraph gets no
                        // gap, and two tables in a row use the same gap.
                        pageLayout.setY(pageLayout.getY() + Math.max(lastParSpaceAfter, lastLineHeight));
                        TableLayoutEngine tableLayout = new TableLayoutEngine(section, pageLayout, status, 0F);
                        tableLayout.processTable((Table) item, (status.getLeftOverTable() != null),
                            1, NumPagesFieldList, tag, true, null);
                    }
                }
                // Collects results the same way as the first pass, replacing that pass's layouted
                // items, text items, end y and tag.
                pageLayout.finalizeLayout(null);
                element.setLayoutedElements(pageLayout.getPageElements());
                if (pageLayout.getBackgroundItems() != null)
                    element.getLayoutedElements().addAll(0, pageLayout.getBackgroundItems());
                if (pageLayout.getForegroundItems() != null)
                    element.getLayoutedElements().addAll(pageLayout.getForegroundItems());
                if (pageLayout.getDrawingItems() != null)
                    element.getLayoutedElements().addAll(pageLayout.getDrawingItems());
                element.setRawPageTextItems(pageLayout.getRawPageSearchItems());
                element.setEndY(pageLayout.getY());
                element.setTag(tag);
            }
        }
    }

    public final void setGraphicsSurface(IGraphicsSurface value)
    {
        graphicsSurface = value;
    }
}
