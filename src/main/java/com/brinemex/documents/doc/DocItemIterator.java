/*
 * Turns one block of a Word binary document into a stream of paragraphs and tables for callers
 * that walk it with hasNext and next. The constructor turns a start and end position into a range
 * of entries in owner.blockParagraphs. Each call to next builds a Paragraph from the next entry:
 * it applies the style, parses the paragraph's property bytes from the "WordDocument" stream and
 * reads its content through the owner. Paragraphs flagged as inside a table go into nested
 * TableState objects on the owner rather than being returned; the finished outer table comes back
 * when the first paragraph after it arrives. When readParagraphContent returns a csi above 1, the
 * paragraph is cut at carriage returns, and any part not yet returned is kept in pending for later
 * calls.
 */
package com.brinemex.documents.doc;

import com.brinemex.core.dom.Border;
import com.brinemex.core.dom.CompositeDocItem;
import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.Paragraph;
import com.brinemex.core.dom.ParagraphProperties;
import com.brinemex.core.dom.Run;
import com.brinemex.core.dom.TextItem;
import com.brinemex.documents.OutParameters;
import com.brinemex.documents.dom.Table;
import com.brinemex.documents.dom.TableCell;
import com.brinemex.documents.dom.TableCellProperties;
import com.brinemex.documents.dom.TableRow;
import com.brinemex.documents.enums.BorderType;
import com.brinemex.documents.enums.WidthType;
import com.brinemex.documents.olessroot.BinaryReader;
import com.brinemex.documents.word.WordStyle;
import com.brinemex.documents.word.dom.ParagraphTag;

import java.util.ArrayList;
import java.util.Iterator;

class DocItemIterator implements Iterator<DocItem>
{
    // Splits the paragraph after its first carriage return; the remainder (or null) is put in params.
    private OutParameters split(Paragraph oParagraph)
    {
        // oP1 and oP2 stay null unless a TextItem containing '\r' is found; the null check after
        // the loop relies on this to tell whether a cut happened.
        Paragraph oP1 = null;
        Paragraph oP2 = null;
        boolean fSplit = false;
        String esc = String.valueOf('\r');
        for(int i = 0; i < oParagraph.getCount(); i++)
        {
            if(oParagraph.getItem(i) instanceof Run)
            {
                Run oRun = (Run)oParagraph.getItem(i);
                for(int j = 0; j < oRun.getCount(); j++)
                    if(oRun.getItem(j) instanceof TextItem)
                    {
                        TextItem oTItem = (TextItem)oRun.getItem(j);
                        // Only the first TextItem that contains '\r' is cut; earlier items and
                        // runs are kept whole in the first half.
                        if(!oTItem.getText().contains(esc))
                            continue;
                        // The clones keep the paragraph's own settings with their content cleared.
                        // oP1 receives the items before run i and oP2 the items after it, so run i
                        // itself is rebuilt below from its two halves.
                        oP1 = (Paragraph)oParagraph.clone();
                        oP2 = (Paragraph)oParagraph.clone();
                        oP1.clear();
                        oP2.clear();
                        for(int k = 0; k < i; k++)
                            oP1.add(oParagraph.getItem(k));

                        for(int k = i + 1; k < oParagraph.getCount(); k++)
                            oP2.add(oParagraph.getItem(k));

                        // The run is split the same way: items before j go to oR1 and items after
                        // j go to oR2.
                        Run oR1 = (Run)oRun.clone();
                        Run oR2 = (Run)oRun.clone();
                        oR1.clear();
                        oR2.clear();
                        for(int k = 0; k < j; k++)
                            oR1.add(oRun.getItem(k));

                        for(int k = j + 1; k < oRun.getCount(); k++)
                            oR2.add(oRun.getItem(k));

                        TextItem oT1 = (TextItem)oTItem.clone();
                        TextItem oT2 = (TextItem)oTItem.clone();
                        oT1.setText("");
                        oT2.setText("");
                        // R stays true until the first '\r' has been copied, so that character
                        // ends the first half. For example, "ab\rcd" gives oT1 = "ab\r" and oT2 =
                        // "cd", and any later '\r' stays in oT2.
                        boolean R = true;
                        for(int k = 0; k < oTItem.getText().length(); k++)
                            if(R)
                            {
                                oT1.setText(oT1.getText() + oTItem.getText().charAt(k));
                                if(oTItem.getText().charAt(k) == '\r')
                                    R = false;
                            } else
                            {
                                oT2.setText(oT2.getText() + oTItem.getText().charAt(k));
                            }

                        // oT1 always holds at least the '\r', so oR1 and oP1 always get the first
                        // half. The second text, and the run holding it, go to the front so that
                        // they come before the later items.
                        if(!oT1.getText().isEmpty())
                            oR1.add(oT1);
                        if(!oT2.getText().isEmpty())
                            oR2.insert(0, oT2);
                        if(oR1.getCount() > 0)
                            oP1.add(oR1);
                        if(oR2.getCount() > 0)
                            oP2.insert(0, oR2);
                        // Each cut uses up one unit of csi; next and collectSplitParagraphs keep
                        // splitting pending or remaining parts while csi is above 0.
                        csi--;
                        fSplit = true;
                        // The break leaves the inner run loop, and fSplit then stops the outer
                        // paragraph loop, so one call makes at most one cut.
                        break;
                    }

            }

            if(fSplit)
                break;
        }

        OutParameters oO = new OutParameters();
        // When no '\r' is found, the whole paragraph is the result with no remainder, and csi is
        // set to 0 so callers stop trying to split it.
        if(oP1 == null && oP2 == null)
        {
            oO.result = oParagraph;
            oO.params.add(null);
            csi = 0;
        } else
        {
            oO.result = oP1;
            // An empty second half is reported as null so that callers do not produce an empty
            // paragraph.
            if(oP2.getCount() <= 0)
                oO.params.add(null);
            else
                oO.params.add(oP2);
        }
        return oO;
    }

    public DocItem next()
    {
        // A paragraph kept back by an earlier call is returned before any new entry is read. While
        // csi is still positive it is cut again, and its own remainder goes back into pending.
        if(pending != null)
        {
            if(csi > 0)
            {
                OutParameters oO = split((Paragraph)pending);
                pending = (DocItem)oO.params.get(0);
                return (DocItem)oO.result;
            }
            DocItem oTemp = pending;
            pending = null;
            return oTemp;
        }
        // The loop is bounded by both endIndex and the current list size. Table paragraphs
        // continue the loop, so one call can use up many entries before it returns.
        for(; index < endIndex && owner.blockParagraphs.get(blockName).size() > index; index++)
        {
            StyleDefinition styleDefinition = owner.blockParagraphs.get(blockName).get(index);
            Paragraph oParagraph = new Paragraph();
            oParagraph.setParagraphProperties(new ParagraphProperties());
            oParagraph.getParagraphProperties().setAdditionalInfo(new CharacterInfo());
            // The CharacterInfo attached here is cast back later for the table flags and nesting
            // level that property parsing writes into it.
            oParagraph.setTag(new ParagraphTag(oParagraph));
            // currentTableIndex counts from 1, and 0 means no open table, so the current table is
            // tableStates[currentTableIndex - 1].
            if(owner.currentTableIndex > 0)
                (oParagraph.getParagraphProperties().getAdditionalInfo() instanceof CharacterInfo ? (CharacterInfo)oParagraph.getParagraphProperties().getAdditionalInfo() : null).setTable(owner.tableStates.get(owner.currentTableIndex - 1).getTable());
            WordStyle oStylesx = owner.styleManager.constructStyle(String.valueOf(styleDefinition.getIstd()), oParagraph.getParagraphProperties().getStyleName());
            if(oStylesx != null)
            {
                // Marks on the built style which values are really set. Bit 0x8 marks a numbering
                // id, 0x4 a numbering level, and 0x10 a font size that differs from 2147483648F.
                // The style's properties are then merged into the paragraph's.
                if(oStylesx.getParagraphProperties().getNumberID() != -1)
                    oStylesx.getParagraphProperties().setExplicitlySetParaProperties(oStylesx.getParagraphProperties().getExplicitlySetParaProperties() | 0x8);
                if(oStylesx.getParagraphProperties().getNumberLevel() != -1)
                    oStylesx.getParagraphProperties().setExplicitlySetParaProperties(oStylesx.getParagraphProperties().getExplicitlySetParaProperties() | 0x4);
                if(oStylesx.getParagraphProperties().getRunProperties().getFontSize() != 2147483648F)
                    oStylesx.getParagraphProperties().getRunProperties().setExplicitlySetValues(oStylesx.getParagraphProperties().getRunProperties().getExplicitlySetValues() | 0x10);
                if(oStylesx.getRunProperties().getFontSize() != 2147483648F)
                    oStylesx.getRunProperties().setExplicitlySetValues(oStylesx.getRunProperties().getExplicitlySetValues() | 0x10);
                owner.styleManager.updateParaProp(oParagraph.getParagraphProperties(), oStylesx.getParagraphProperties());
                owner.styleManager.updateRunProp(oParagraph.getParagraphProperties().getRunProperties(), oStylesx.getRunProperties());
                oParagraph.getParagraphProperties().setStyleID(String.valueOf(styleDefinition.getIstd()));
                oParagraph.getParagraphProperties().setStyle(oStylesx);
            }
            // The paragraph's own property bytes are parsed after the style is merged.
            owner.propertyParser.parseParagraphProperties(oParagraph, styleDefinition.getPrl(), new BinaryReader(owner.storage.getPart("WordDocument").getData()), owner.parser);
            // The paragraph ends a section when the position of the current section end equals
            // either the next entry's position or, for the last entry, the range end. sectionIndex
            // then moves on, so each section end is matched once.
            if(index + 1 != owner.blockParagraphs.get(blockName).size() && ((Long)owner.sectionEndCPs.get(owner.sectionIndex)).longValue() == owner.blockParagraphs.get(blockName).get(index + 1).getCP() || index + 1 == owner.blockParagraphs.get(blockName).size() && ((Long)owner.sectionEndCPs.get(owner.sectionIndex)).longValue() == endCP)
            {
                owner.sectionIndex = owner.sectionIndex + 1;
                oParagraph.setContainsSection(true);
            }
            oParagraph.getParagraphProperties().setDefaultTabStop(owner.documentMediator.getDefaultTabStop());
            oParagraph.setFinalParagraphProperties(oParagraph.getParagraphProperties());
            long startCP = styleDefinition.getCP();
            long endCP;
            // A paragraph's content runs up to the position just before the next entry, or up to
            // this.endCP - 1 for the last entry. For example, entries at 0 and 12 give the first
            // paragraph positions 0 to 11.
            if(index + 1 == owner.blockParagraphs.get(blockName).size())
                endCP = this.endCP - 1L;
            else
                endCP = owner.blockParagraphs.get(blockName).get(index + 1).getCP() - 1L;
            // The count returned here decides whether the paragraph is cut at its carriage
            // returns: it is cut when csi is above 1.
            csi = owner.readParagraphContent(startCP, endCP, oParagraph, blockName, this.endCP);
            // When the paragraph ends with a Run, that run's properties are merged into the
            // paragraph's run properties.
            if((oParagraph instanceof CompositeDocItem ? (CompositeDocItem)oParagraph : null).getCount() > 0 && (oParagraph instanceof CompositeDocItem ? (CompositeDocItem)oParagraph : null).getItem((oParagraph instanceof CompositeDocItem ? (CompositeDocItem)oParagraph : null).getCount() - 1) instanceof Run)
            {
                Object item = (oParagraph instanceof CompositeDocItem ? (CompositeDocItem)oParagraph : null).getItem((oParagraph instanceof CompositeDocItem ? (CompositeDocItem)oParagraph : null).getCount() - 1);
                owner.styleManager.updateRunProp(oParagraph.getParagraphProperties().getRunProperties(), (item instanceof Run ? (Run)item : null).getRunProperties());
            }
            // Numbering is applied only when both a list id and a level are set, since -1 marks
            // either one as missing.
            if(oParagraph.getParagraphProperties().getNumberID() != -1 && oParagraph.getParagraphProperties().getNumberLevel() != -1)
                owner.applyListNumbering(oParagraph);
            // A line spacing of 0 is replaced with 240.
            if(oParagraph.getParagraphProperties().getLineSpacing() == 0.0F)
                oParagraph.getParagraphProperties().setLineSpacing(240F);
            // Paragraphs inside tables are collected into table cells instead of being returned directly
            if((oParagraph.getParagraphProperties().getAdditionalInfo() instanceof CharacterInfo ? (CharacterInfo)oParagraph.getParagraphProperties().getAdditionalInfo() : null).isParaInTable())
            {
                // F records that a new column began for this paragraph, so a new cell must be
                // added before content goes into it.
                boolean F = false;
                if((oParagraph.getParagraphProperties().getAdditionalInfo() instanceof CharacterInfo ? (CharacterInfo)oParagraph.getParagraphProperties().getAdditionalInfo() : null).getTableNestedLevel() > owner.tableNestingLevel)
                {
                    // Opens one TableState per missing level, each with six empty borders and a
                    // link to its parent. currentTableIndex then points at the new, innermost
                    // state.
                    while(owner.tableNestingLevel != (oParagraph.getParagraphProperties().getAdditionalInfo() instanceof CharacterInfo ? (CharacterInfo)oParagraph.getParagraphProperties().getAdditionalInfo() : null).getTableNestedLevel()) 
                    {
                        owner.tableStates.add(new TableState());
                        owner.tableStates.get(owner.tableStates.size() - 1).getTable().getTableProperties().getBorders().put(BorderType.TOP, new Border());
                        owner.tableStates.get(owner.tableStates.size() - 1).getTable().getTableProperties().getBorders().put(BorderType.LEFT, new Border());
                        owner.tableStates.get(owner.tableStates.size() - 1).getTable().getTableProperties().getBorders().put(BorderType.BOTTOM, new Border());
                        owner.tableStates.get(owner.tableStates.size() - 1).getTable().getTableProperties().getBorders().put(BorderType.RIGHT, new Border());
                        owner.tableStates.get(owner.tableStates.size() - 1).getTable().getTableProperties().getBorders().put(BorderType.INSIDE_H, new Border());
                        owner.tableStates.get(owner.tableStates.size() - 1).getTable().getTableProperties().getBorders().put(BorderType.INSIDE_V, new Border());
                        owner.tableStates.get(owner.tableStates.size() - 1).setParent(owner.currentTableIndex);
                        owner.currentTableIndex = owner.tableStates.size();
                        owner.tableNestingLevel = owner.tableNestingLevel + 1;
                    }
                } else
                if((oParagraph.getParagraphProperties().getAdditionalInfo() instanceof CharacterInfo ? (CharacterInfo)oParagraph.getParagraphProperties().getAdditionalInfo() : null).getTableNestedLevel() < owner.tableNestingLevel)
                {
                    // Closes levels until the nesting matches, going back through the parent
                    // links. The table closed last is kept so that it can be put into the
                    // enclosing cell.
                    while(owner.tableNestingLevel != (oParagraph.getParagraphProperties().getAdditionalInfo() instanceof CharacterInfo ? (CharacterInfo)oParagraph.getParagraphProperties().getAdditionalInfo() : null).getTableNestedLevel()) 
                    {
                        owner.closedNestedTable = owner.tableStates.get(owner.currentTableIndex - 1).getTable();
                        owner.hasClosedNestedTable = true;
                        owner.currentTableIndex = owner.tableStates.get(owner.currentTableIndex - 1).getParent();
                        owner.tableNestingLevel = owner.tableNestingLevel - 1;
                    }
                }
                // A row closed by an earlier paragraph starts a new TableRow here, so row always
                // counts rows and row - 1 is the current one.
                if(owner.tableStates.get(owner.currentTableIndex - 1).getRowClose())
                {
                    owner.tableStates.get(owner.currentTableIndex - 1).getTable().getRows().add(new TableRow());
                    owner.tableStates.get(owner.currentTableIndex - 1).setRow(owner.tableStates.get(owner.currentTableIndex - 1).getRow() + 1);
                    owner.tableStates.get(owner.currentTableIndex - 1).setRowClose(false);
                }
                // Likewise, a column closed earlier moves the column forward, and F asks for a new
                // cell.
                if(owner.tableStates.get(owner.currentTableIndex - 1).getColumnClose())
                {
                    owner.tableStates.get(owner.currentTableIndex - 1).setColumn(owner.tableStates.get(owner.currentTableIndex - 1).getColumn() + 1);
                    owner.tableStates.get(owner.currentTableIndex - 1).setColumnClose(false);
                    F = true;
                }
                // Only a paragraph whose last item is a Run is placed in a cell.
                Object item = (oParagraph instanceof CompositeDocItem ? (CompositeDocItem)oParagraph : null).getItem((oParagraph instanceof CompositeDocItem ? (CompositeDocItem)oParagraph : null).getCount() - 1);
                Run oRun = item instanceof Run ? (Run)item : null;
                if(oRun != null)
                {
                    if(oRun.getCount() > 0)
                    {
                        Object item1 = oRun.getItem(oRun.getCount() - 1);
                        TextItem oTI = item1 instanceof TextItem ? (TextItem)item1 : null;
                        if(oTI != null)
                        {
                            // A '\007' in the last text, or the last-paragraph-of-cell flag,
                            // closes the column for the next paragraph.
                            if(oTI.getText().contains(String.valueOf('\007')) || (oParagraph.getParagraphProperties().getAdditionalInfo() instanceof CharacterInfo ? (CharacterInfo)oParagraph.getParagraphProperties().getAdditionalInfo() : null).isLastParaOfCell())
                                owner.tableStates.get(owner.currentTableIndex - 1).setColumnClose(true);
                            // The last-paragraph-of-row flag closes both the column and the row
                            // and resets the column to 0, so the next row starts at column 1.
                            if(oTI.getText().contains(String.valueOf('\007')) && !owner.tableStates.get(owner.currentTableIndex - 1).getColumnClose() || (oParagraph.getParagraphProperties().getAdditionalInfo() instanceof CharacterInfo ? (CharacterInfo)oParagraph.getParagraphProperties().getAdditionalInfo() : null).isLastParaOfRow())
                            {
                                owner.tableStates.get(owner.currentTableIndex - 1).setColumnClose(true);
                                owner.tableStates.get(owner.currentTableIndex - 1).setRowClose(true);
                                owner.tableStates.get(owner.currentTableIndex - 1).setColumn(0);
                            }
                            // A paragraph whose text is only '\007' or '\r' while the row is
                            // closing is skipped, so the row-end mark is never stored as cell
                            // content.
                            if(!oTI.getText().equals(String.valueOf('\007')) && !oTI.getText().equals(String.valueOf('\r')) || !owner.tableStates.get(owner.currentTableIndex - 1).getRowClose())
                            {
                                if(F)
                                {
                                    owner.tableStates.get(owner.currentTableIndex - 1).getTable().getRows().get(owner.tableStates.get(owner.currentTableIndex - 1).getRow() - 1).getCells().add(new TableCell());
                                    owner.tableStates.get(owner.currentTableIndex - 1).getTable().getRows().get(owner.tableStates.get(owner.currentTableIndex - 1).getRow() - 1).getCells().get(owner.tableStates.get(owner.currentTableIndex - 1).getTable().getRows().get(owner.tableStates.get(owner.currentTableIndex - 1).getRow() - 1).getCells().size() - 1).setTableCellProperties(new TableCellProperties());
                                    // The new cell is appended at the end, but the width is set on
                                    // the cell at column - 1; the two match when cells are added
                                    // in column order.
                                    owner.tableStates.get(owner.currentTableIndex - 1).getTable().getRows().get(owner.tableStates.get(owner.currentTableIndex - 1).getRow() - 1).getCells().get(owner.tableStates.get(owner.currentTableIndex - 1).getColumn() - 1).setWidthType(WidthType.AUTO);
                                    F = false;
                                }
                                // A nested table closed while handling this paragraph goes into
                                // the current cell before the paragraph, which keeps document
                                // order.
                                if(owner.hasClosedNestedTable)
                                {
                                    owner.tableStates.get(owner.currentTableIndex - 1).getTable().getRows().get(owner.tableStates.get(owner.currentTableIndex - 1).getRow() - 1).getCells().get(owner.tableStates.get(owner.currentTableIndex - 1).getColumn() - 1).getDocItems().add(owner.closedNestedTable);
                                    owner.closedNestedTable = null;
                                    owner.hasClosedNestedTable = false;
                                }
                                // When csi is above 1, the cell gets each part of the cut
                                // paragraph rather than the whole paragraph.
                                if(csi > 1)
                                {
                                    Iterator<Paragraph> list = collectSplitParagraphs(oParagraph).iterator();
                                    while(list.hasNext()) 
                                    {
                                        Paragraph paragraph = (Paragraph)list.next();
                                        owner.tableStates.get(owner.currentTableIndex - 1).getTable().getRows().get(owner.tableStates.get(owner.currentTableIndex - 1).getRow() - 1).getCells().get(owner.tableStates.get(owner.currentTableIndex - 1).getColumn() - 1).getDocItems().add(paragraph);
                                    }
                                } else
                                {
                                    owner.tableStates.get(owner.currentTableIndex - 1).getTable().getRows().get(owner.tableStates.get(owner.currentTableIndex - 1).getRow() - 1).getCells().get(owner.tableStates.get(owner.currentTableIndex - 1).getColumn() - 1).getDocItems().add(oParagraph);
                                }
                            }
                            // The '\007' is replaced with a space after placement; the checks
                            // above must see the raw character.
                            oTI.setText(oTI.getText().replace('\007', ' '));
                        }
                        // A paragraph with a non-empty last run is finished here; the lines below
                        // handle a last run that has no items.
                        continue;
                    }
                    if(F)
                    {
                        owner.tableStates.get(owner.currentTableIndex - 1).getTable().getRows().get(owner.tableStates.get(owner.currentTableIndex - 1).getRow() - 1).getCells().add(new TableCell());
                        owner.tableStates.get(owner.currentTableIndex - 1).getTable().getRows().get(owner.tableStates.get(owner.currentTableIndex - 1).getRow() - 1).getCells().get(owner.tableStates.get(owner.currentTableIndex - 1).getTable().getRows().get(owner.tableStates.get(owner.currentTableIndex - 1).getRow() - 1).getCells().size() - 1).setTableCellProperties(new TableCellProperties());
                        owner.tableStates.get(owner.currentTableIndex - 1).getTable().getRows().get(owner.tableStates.get(owner.currentTableIndex - 1).getRow() - 1).getCells().get(owner.tableStates.get(owner.currentTableIndex - 1).getColumn() - 1).setWidthType(WidthType.AUTO);
                        F = false;
                    }
                    if(csi > 1)
                    {
                        Iterator<Paragraph> list1 = collectSplitParagraphs(oParagraph).iterator();
                        while(list1.hasNext()) 
                        {
                            Paragraph paragraph = (Paragraph)list1.next();
                            owner.tableStates.get(owner.currentTableIndex - 1).getTable().getRows().get(owner.tableStates.get(owner.currentTableIndex - 1).getRow() - 1).getCells().get(owner.tableStates.get(owner.currentTableIndex - 1).getColumn() - 1).getDocItems().add(paragraph);
                        }
                    } else
                    {
                        owner.tableStates.get(owner.currentTableIndex - 1).getTable().getRows().get(owner.tableStates.get(owner.currentTableIndex - 1).getRow() - 1).getCells().get(owner.tableStates.get(owner.currentTableIndex - 1).getColumn() - 1).getDocItems().add(oParagraph);
                    }
                }
                // Table paragraphs are never returned; the loop moves on to the next entry.
                continue;
            }
            // First paragraph after a table: return the finished table and keep the paragraph for the next call
            if(owner.tableStates.size() > 0)
            {
                // tableStates[0] is the outermost table, and inner tables are reached through its
                // cells. All table state is reset, and index is moved by hand because the return
                // skips the loop's own increment.
                pending = oParagraph;
                Table table = owner.tableStates.get(0).getTable();
                owner.tableStates.clear();
                owner.currentTableIndex = 0;
                owner.tableNestingLevel = 0;
                index++;
                return table;
            }
            // index has to move before returning, since the return skips the loop increment.
            index++;
            // The first part is returned now and the remainder waits in pending for the next call.
            if(csi > 1)
            {
                OutParameters oO = split(oParagraph);
                pending = (DocItem)oO.params.get(0);
                return (DocItem)oO.result;
            }
            return oParagraph;
        }

        // Reached when the remaining entries were used up inside tables; the caller gets null
        // instead of an item.
        index++;
        return null;
    }

    public boolean hasNext()
    {
        // Items remain while entries are left in range or a paragraph is held in pending.
        return hasRange && index < endIndex && owner.blockParagraphs.get(blockName).size() > index || pending != null;
    }

    /**
     * Removal does nothing.
     */
    public void remove()
    {
    }

    public DocItemIterator(DOCMainDocumentParser owner, String field, long StartCP, long endCP)
    {
        this.owner = owner;
        this.endCP = 0L;
        hasRange = false;
        startIndex = 0;
        endIndex = 0;
        index = 0;
        blockName = "";
        pending = null;
        csi = 0;
        blockName = field;
        // endCP is stored as a position. A range length, endCP - StartCP, of 0 or less leaves the
        // iterator empty.
        this.endCP = endCP;
        // startIndex is the first entry whose position equals StartCP, or the list size if none
        // does.
        if(endCP - StartCP > 0L)
        {
            startIndex = 0;
            while(startIndex < owner.blockParagraphs.get(field).size() && StartCP != owner.blockParagraphs.get(field).get(startIndex).getCP()) 
                startIndex++;
            endIndex = startIndex + 1;
            // endIndex is exclusive: it stops at the first entry after startIndex whose position
            // is greater than endCP. For example, with positions [0, 10, 25, 40], StartCP 10 and
            // endCP 30, the indexes are 1 and 3, so the range holds the entries at 10 and 25.
            while(endIndex < owner.blockParagraphs.get(field).size() && endCP >= owner.blockParagraphs.get(field).get(endIndex).getCP()) 
                endIndex++;
            // The owner's itemIndex is reset to 0 each time an iterator is built over a non-empty
            // range.
            owner.itemIndex = 0;
            hasRange = true;
            index = startIndex;
        } else
        {
            hasRange = false;
        }
    }

    // Splits the paragraph repeatedly at carriage returns while split paragraphs remain.
    private ArrayList<Paragraph> collectSplitParagraphs(Paragraph oParagraph)
    {
        Paragraph pendingDocItem = oParagraph;
        ArrayList<Paragraph> paras = new ArrayList<Paragraph>();
        // The loop runs at least once. It stops when no remainder is left, or when csi reaches 0
        // through repeated cuts or through a split that found no '\r'.
        do
        {
            OutParameters oO = split(pendingDocItem);
            paras.add((Paragraph)oO.result);
            pendingDocItem = (Paragraph)oO.params.get(0);
        } while(csi > 0 && pendingDocItem != null);
        return paras;
    }

    /**
     * The position of the next entry to read in owner.blockParagraphs.get(blockName).
     */
    private int index;
    private int startIndex;
    /**
     * Exclusive upper bound of the range.
     */
    private int endIndex;
    /**
     * Range end position; the last entry's content ends just before it.
     */
    private long endCP;
    private boolean hasRange;
    private String blockName;
    /**
     * A paragraph, or the rest of a cut one, to be returned by the next call.
     */
    private DocItem pending;
    /**
     * Set from readParagraphContent and lowered by split once per cut.
     */
    private int csi;
    final DOCMainDocumentParser owner;
}
