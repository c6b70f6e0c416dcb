/*
 * Tracks the current paragraph, run, table, row and cell-style formatting while RTF control words
 * arrive, and turns text, breaks, paragraph marks and table commands into document objects handed
 * to the main document parser. Each plain group, and each shppict or nesttableprops group, gets a
 * copy of this context pushed on the context stack. The copy clones the run, paragraph, table and
 * row properties, so formatting set inside the group changes only the copy, while the cell-style
 * properties stay shared. Within one context the order of commands matters: a border side command
 * creates the Border that later border style commands edit, and cellx advances the cell that cl*
 * commands address.
 */
package com.brinemex.documents.rtf.parser;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.dom.BodyProperties;
import com.brinemex.core.dom.Border;
import com.brinemex.core.dom.DrawingProperties;
import com.brinemex.core.dom.GraphicsWrap;
import com.brinemex.core.dom.LineProperties;
import com.brinemex.core.dom.ParaBorder;
import com.brinemex.core.dom.Paragraph;
import com.brinemex.core.dom.ParagraphProperties;
import com.brinemex.core.dom.Run;
import com.brinemex.core.dom.RunProperties;
import com.brinemex.core.dom.ShapeProperties;
import com.brinemex.core.dom.Tab;
import com.brinemex.core.dom.TextItem;
import com.brinemex.core.dom.WrapSquare;
import com.brinemex.core.enums.AutoFit;
import com.brinemex.core.enums.BreakType;
import com.brinemex.core.enums.DrawingHAlignment;
import com.brinemex.core.enums.DrawingVAlignment;
import com.brinemex.core.enums.HAlignment;
import com.brinemex.core.enums.HRelativePosition;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.core.enums.SpacingRule;
import com.brinemex.core.enums.TabStopChar;
import com.brinemex.core.enums.TabStopValue;
import com.brinemex.core.enums.TextAlignment;
import com.brinemex.core.enums.VAlignment;
import com.brinemex.core.enums.VRelativePosition;
import com.brinemex.core.enums.WrapText;
import com.brinemex.core.graphics.Color;
import com.brinemex.core.graphics.Font;
import com.brinemex.documents.dom.Break;
import com.brinemex.documents.dom.Table;
import com.brinemex.documents.dom.TableCell;
import com.brinemex.documents.dom.TableCellProperties;
import com.brinemex.documents.dom.TableProperties;
import com.brinemex.documents.dom.TableRow;
import com.brinemex.documents.dom.TableRowProperties;
import com.brinemex.documents.enums.BorderType;
import com.brinemex.documents.enums.MergeCellsOption;
import com.brinemex.documents.enums.TableAnchor;
import com.brinemex.documents.enums.TableLayoutType;
import com.brinemex.documents.enums.TableRegion;
import com.brinemex.documents.enums.TextDirection;
import com.brinemex.documents.enums.WidthType;
import com.brinemex.documents.word.dom.ParagraphTag;
import com.brinemex.documents.word.dom.RunTag;
import com.brinemex.documents.word.dom.TableTag;
import com.brinemex.documents.word.dom.TextItemTag;
import com.brinemex.documents.word.dom.WordImage;
import com.rtfparserkit.rtf.Command;

import java.util.ArrayList;

/**
 * Context used both for the document body and for groups nested in it; the constructors decide
 * which property objects it starts with and whether they are shared with a caller.
 */
class FormattingContext extends ParserContext {
    /**
     * Receiver of every paragraph, run, image, cell, row and table this context produces, taken
     * from the parser at construction.
     */
    protected final RTFMainDocumentParser rtfMainDocumentParser;

    /**
     * paraProperties holds runProperties as its run properties; the constructors, pard and plain
     * keep that link so paragraphs emitted later carry the current character formatting.
     */
    protected ParagraphProperties paraProperties;
    protected RunProperties runProperties;
    /**
     * Table nesting level passed to the main parser with each paragraph, cell, row and table; itap
     * sets it and pard resets it to 1.
     */
    int tableDepth = 1;
    /**
     * Set by lastrow when a current cell exists, and consumed by the next row or nestrow, which
     * then also adds a table and clears the flag.
     */
    private boolean lastRow = false;
    /**
     * cellIndex is the index of the cell that cl* commands address, advanced by each accepted
     * cellx; cellEdge is the right edge in twips of the last cellx, so widths are differences
     * between edges. Both return to 0 at row or nestrow.
     */
    private int cellIndex = 0, cellEdge = 0;
    /**
     * Table-level settings that getEmptyTable attaches by reference, so later table commands in
     * this context still change tables already built with it.
     */
    private TableProperties tableProperties = null;
    /**
     * Row settings given by reference to each row built on row or nestrow; trowd swaps in a fresh
     * object so earlier rows keep theirs.
     */
    private TableRowProperties rowProperties = null;
    /**
     * Per-row border overrides, created lazily by getTablePropertiesException on the first trbrdr*
     * command, attached to the next row and then cleared.
     */
    private TableProperties tablePropertiesException = null;
    /**
     * Target of the ts* table-style cell commands; the copy constructor shares this object with
     * the parent context instead of cloning it.
     */
    private TableCellProperties tableCellStyleProperties = null;

    /**
     * The border that style commands such as brdrw, brdrcf and brdrdash edit in place; side
     * commands replace it with a new Border and attach that one. A copied context starts with a
     * new, unattached Border.
     */
    protected Border border = new Border();
    /**
     * Multiplier applied to brdrw widths; brdrth sets 2 and brdrs sets 1, so it only takes effect
     * if it comes before brdrw. A copied context starts again at 1.
     */
    float borderWidthScale = 1f;
    /**
     * Leader character and stop kind stamped on each tab created by tx; they persist for later tx
     * commands in this context until another tl* or tq* command changes them, and a copied context
     * starts with the defaults.
     */
    private TabStopChar leadingTabChar = TabStopChar.NONE;
    private TabStopValue tabStopValue = TabStopValue.START;

    /**
     * Starts with fresh properties and takes runProperties from the new paragraph properties, so
     * the two are linked from the start.
     */
    protected FormattingContext(RTFParser parser) {
        super(parser);
        rtfMainDocumentParser = parser.getMainDocumentParser();
        paraProperties = new ParagraphProperties();
        runProperties = paraProperties.getRunProperties();
        tableProperties = new TableProperties();
        rowProperties = new TableRowProperties();
        tableCellStyleProperties = new TableCellProperties();
    }
    
    /**
     * Uses the given property objects directly, so commands handled here change the caller's
     * objects; the paragraph and run properties are not linked to each other by this constructor.
     */
    protected FormattingContext(RTFParser parser, ParagraphProperties paragraphProperties, RunProperties runProperties) {
        super(parser);
        rtfMainDocumentParser = parser.getMainDocumentParser();
        this.paraProperties = paragraphProperties;
        this.runProperties = runProperties;
        tableProperties = new TableProperties();
        rowProperties = new TableRowProperties();
        tableCellStyleProperties = new TableCellProperties();
    }
    
    /**
     * Like the previous constructor, but the caller also supplies the table, row and cell-style
     * property objects, which are then edited in place.
     */
    protected FormattingContext(RTFParser parser, ParagraphProperties paragraphProperties,
            RunProperties runProperties, TableProperties tableProps, TableRowProperties rowProps,
            TableCellProperties cellProps) {
        super(parser);
        rtfMainDocumentParser = parser.getMainDocumentParser();
        this.paraProperties = paragraphProperties;
        this.runProperties = runProperties;
        tableProperties = tableProps;
        rowProperties = rowProps;
        tableCellStyleProperties = cellProps;
    }
    
    /**
     * Context for a nested group: clones the run, paragraph, table and row properties, copies the
     * table counters, and shares the cell-style properties.
     */
    protected FormattingContext(FormattingContext ctxt) {
        super(ctxt.rtfParser);
        rtfMainDocumentParser = rtfParser.getMainDocumentParser();
        runProperties = ctxt.runProperties.clone();
        paraProperties = ctxt.paraProperties.clone();
        tableDepth = ctxt.tableDepth;
        this.lastRow = ctxt.lastRow;
        this.cellIndex = ctxt.cellIndex;
        this.cellEdge = ctxt.cellEdge;
        this.tableProperties = ctxt.tableProperties.clone();
        this.rowProperties = ctxt.rowProperties.clone();
        tableCellStyleProperties = ctxt.tableCellStyleProperties;
        // The cloned paragraph properties are pointed at this context's cloned runProperties, so
        // later run commands handled here are seen by the paragraphs this context emits.
        paraProperties.setRunProperties(runProperties);
    }

    /**
     * Raw character bytes are ignored here; text arrives through processString.
     */
    @Override
    public void processCharacterBytes(byte[] buff) {
    }

    /**
     * Binary data is ignored in this context.
     */
    @Override
    public void processBinaryBytes(byte[] buff) {
    }

    @Override
    public void processGroupStart(ContextStack stack) {
        // A plain group gets a copy, so formatting set inside it is dropped when the group's
        // context is removed from the stack.
        stack.push(new FormattingContext(this));
    }

    @Override
    public void processString(String string) {
        // Text is emitted as a run with the current character formatting and without the
        // deprecated-numbering marker.
        addText(string, false);
    }

    @Override
    public void processGroupStart(ContextStack stack, Command command,
            int parameter, boolean hasParameter, boolean optional) {
        // Chooses the context for a group that opens with a destination command; any destination
        // not listed is handled by an ignored-group context, which drops its whole content.
        switch (command) {
            // shppict and nesttableprops groups keep formatting, so they get a copy of this
            // context like a plain group.
            case shppict:
                stack.push(new FormattingContext(this));
                break;
            case pict:
                stack.push(new PictureContext(rtfParser));
                break;
            case shp:
                stack.push(new ShapeContext(rtfParser));
                break;
            case nesttableprops:
                stack.push(new FormattingContext(this));
                break;
            case field:
                // Fields receive this context so they can start from the current formatting.
                stack.push(new FieldContext(this));
                break;
            default:
                stack.push(new IgnoredGroupContext());
                break;
        }
    }

    @Override
    public void processGroupEnd(ContextStack stack) {
        super.processGroupEnd(stack);
    }

    @Override
    public void processCommand(ContextStack stack, Command command,
            int parameter, boolean hasParameter, boolean optional) {
        // The current cell is looked up once, at this depth and the cell index built up by cellx;
        // every cl* command below is skipped when there is no such cell.
        TableCell tableCell = rtfMainDocumentParser.getCurrentTableCell(tableDepth, cellIndex);
        TableCellProperties tableCellProperties = null;
        if (tableCell != null) {
            tableCellProperties = tableCell.getTableCellProperties();
        }
        switch (command) {
            case caps:
                // Toggle commands with no parameter turn the property on; with a parameter, 0
                // turns it off and any other value turns it on.
                if (!hasParameter)
                    runProperties.setCaps(true);
                else
                    runProperties.setCaps(parameter != 0);
                break;
            case cb:
                // The parameter indexes the color table held by the document mediator.
                runProperties.setHighLightColor(rtfParser.getDocumentMediator().getColorAt(parameter));
                break;
            case cell:
            case nestcell:
                // Each cell or nestcell adds a cell with empty properties, together with a
                // snapshot paragraph of the current paragraph formatting and a table carrying the
                // current table properties.
                TableCell cell = new TableCell();
                cell.setTableCellProperties(new TableCellProperties());
                rtfMainDocumentParser.addTableCell(cell, tableDepth, getEmptyParagraph(), getEmptyTable());
                break;
            case cellx:
                // Without a current cell, or when the edge repeats the previous one, nothing
                // changes and cellIndex does not advance.
                if (tableCell == null || parameter == cellEdge) {
                    break;
                }
                // Width is the distance from the previous edge: with cellEdge 1440 and cellx4320
                // the cell is 2880 twips, 144 points, and cellEdge becomes 4320.
                int cellWidthInTwips = parameter - cellEdge;
                float cellWidthInPoints = (float) CoreUtils.convertToPoints(
                        MeasurementUnit.TWIPS, cellWidthInTwips);
                tableCell.setWidth(cellWidthInPoints);
                tableCell.setActCellWidth(cellWidthInPoints);
                cellEdge = parameter;
                ++cellIndex;
                break;
            case cf:
                runProperties.setTextColor(rtfParser.getDocumentMediator().getColorAt(parameter));
                break;
            case column:
                addBreak(BreakType.COLUMN, false);
                break;
            case f:
                // Fonts are looked up by their number as a string; an unknown number gives no
                // change because applyFont ignores null.
                applyFont(rtfParser.getDocumentMediator().getFont(Integer.toString(parameter)));
                break;
            case cs:
                runProperties.setStyleID(Integer.toString(parameter));
                break;
            case fi:
                // Indents arrive in twips and are stored in points; a negative fi, a hanging
                // indent, keeps its sign.
                paraProperties.setFirstLineIndent((float) CoreUtils.convertToPoints(
                        MeasurementUnit.TWIPS, parameter));
                break;
            case li:
                paraProperties.setLeftIndent((float) CoreUtils.convertToPoints(
                        MeasurementUnit.TWIPS, parameter));
                break;
            case ri:
                paraProperties.setRightIndent((float) CoreUtils.convertToPoints(
                        MeasurementUnit.TWIPS, parameter));
                break;
            case itap:
                // The depth stays in force for the following table commands and paragraphs until
                // pard resets it.
                tableDepth = parameter;
                break;
            case nestrow:
            case row:
                // A depth below 1, such as after itap0, means the text is outside any table, so
                // the row mark is ignored.
                if (tableDepth < 1) {
                    break;
                }
                TableRow tableRow = new TableRow();
                // The row takes the current rowProperties object itself; a following trowd
                // replaces that object rather than editing it.
                tableRow.setTableRowProperties(rowProperties);
                if (tablePropertiesException != null) {
                    tableRow.setTablePropertiesException(tablePropertiesException);
                }
                rtfMainDocumentParser.addTableRow(tableRow, tableDepth);
                // The table is added after its final row has been added.
                if (lastRow) {
                    Table table = getEmptyTable();
                    rtfMainDocumentParser.addTable(table, tableDepth);
                    lastRow = false;
                }
                // Resets the cell counters so the next row's cellx widths are measured from 0
                // again, and drops this row's border overrides.
                cellEdge = cellIndex = 0;
                tablePropertiesException = null;
                break;
            case fs:
                // fs is in half-points: fs24 gives 12 points.
                runProperties.setFontSize((float) CoreUtils.convertToPoints(
                        MeasurementUnit.HALF_POINTS, parameter));
                break;
            case highlight:
                runProperties.setHighLightColor(rtfParser.getDocumentMediator().getColorAt(parameter));
                break;
            case v:
                if (!hasParameter)
                    runProperties.setHidden(true);
                else
                    runProperties.setHidden(parameter != 0);
                break;
            case b:
                if (!hasParameter)
                    runProperties.setFontStyleBold(true);
                else
                    runProperties.setFontStyleBold(parameter != 0);
                break;
            case i:
                // Same on/off rule as the other toggles: no parameter or a non-zero one sets
                // italic.
                if (!hasParameter || parameter != 0) {
                    runProperties.setFontStyleItalic(true);
                } else {
                    runProperties.setFontStyleItalic(false);
                }
                break;
            case ilvl:
                paraProperties.setNumberLevel(parameter);
                break;
            case line:
                addBreak(BreakType.LINE, false);
                break;
            case lastrow:
                // The flag is only recorded when a current cell exists.
                if (tableCell == null) {
                    break;
                }
                lastRow = true;
                break;
            case ls:
                // A list id without an earlier ilvl (level -1) gets level 0 so the paragraph is
                // numbered at the top level.
                paraProperties.setNumberID(parameter);
                if (paraProperties.getNumberLevel() == -1) {
                    paraProperties.setNumberLevel(0);
                }
                break;
            case nonshppict:
                // Replaces the top context with an ignored group, so the rest of the current group
                // is discarded.
                stack.pop();
                stack.push(new IgnoredGroupContext());
                break;
            case tab:
                addBreak(BreakType.TAB, false);
                break;
            case page:
                addBreak(BreakType.PAGE, false);
                break;
            case par:
                nextParagraph();
                break;
            case pard:
                // Paragraph formatting, including its tabs, goes back to defaults while the
                // current character formatting stays linked; the tab leader and kind fields are
                // not reset.
                paraProperties = new ParagraphProperties();
                paraProperties.setRunProperties(runProperties);
                tableDepth = 1;
                break;
            case plain:
                // Character formatting goes back to defaults; runs already emitted hold clones and
                // keep their old formatting.
                runProperties = new RunProperties();
                paraProperties.setRunProperties(runProperties);
                break;
            case qc:
                // The q* commands each set one horizontal alignment on the current paragraph
                // properties.
                paraProperties.sethAlignment(HAlignment.CENTER);
                break;
            case qj:
                paraProperties.sethAlignment(HAlignment.JUSTIFY);
                break;
            case ql:
                paraProperties.sethAlignment(HAlignment.LEFT);
                break;
            case qr:
                paraProperties.sethAlignment(HAlignment.RIGHT);
                break;
            case qd:
                paraProperties.sethAlignment(HAlignment.DISTRIBUTE);
                break;
            case sa:
                // Spacing after and before arrive in twips and are stored in points.
                paraProperties.setSpaceAfter((float) CoreUtils.convertToPoints(
                        MeasurementUnit.TWIPS, parameter));
                break;
            case sb:
                paraProperties.setSpaceBefore((float) CoreUtils.convertToPoints(
                        MeasurementUnit.TWIPS, parameter));
                break;
            case saauto:
                // Only a parameter of exactly 1 turns automatic spacing on; any other value turns
                // it off.
                paraProperties.setAfterAutoSpacing((parameter == 1) ? true : false);
                break;
            case sect:
                // The section is started first, then the flag is set so the paragraph emitted next
                // carries it; the flag stays on the paragraph properties until pard.
                rtfMainDocumentParser.nextSection();
                paraProperties.setContainsSection(true);
                nextParagraph();
                break;
            case sub:
                runProperties.setTextAlignment(TextAlignment.SUBSCRIPT);
                break;
            case trowd:
                // Only acts when a current cell exists; then the row starts with fresh properties
                // and no border overrides.
                if (tableCell == null) {
                    break;
                }
                rowProperties = new TableRowProperties();
                tablePropertiesException = null;
                break;
            case s:
                paraProperties.setStyleID(Integer.toString(parameter));
                break;
            case scaps:
                if (!hasParameter)
                    runProperties.setSmallCaps(true);
                else
                    runProperties.setSmallCaps(parameter != 0);
                break;
            case sl:
                // sl0 means automatic spacing, a positive value a minimum and a negative value an
                // exact height: sl-240 stores 240 with the exact rule. The value is stored as
                // given.
                if (parameter == 0)
                {
                    paraProperties.setLineSpacing(0.0f, SpacingRule.AUTO);
                }
                else //Values +ve or -ve
                {
                    if (parameter > 0)
                    {
                        paraProperties.setLineSpacing((float)parameter, SpacingRule.ATLEAST);
                    }
                    else
                    {
                        paraProperties.setLineSpacing((float)Math.abs(parameter), SpacingRule.EXACT);
                    }
                }
                break;
            case slmult:
                // slmult1 switches the rule to automatic while keeping the amount from sl, so
                // sl360 slmult1 stores 360 with the automatic rule; slmult0 leaves both as they
                // are.
                if (parameter == 0) {
                    //Do nothing. Retain the existing line spacing
                } else if (parameter == 1) {
                    paraProperties.setLineSpacingRule(SpacingRule.AUTO);
                }
                break;
            case contextualspace:
                paraProperties.setContextualSpace(true);
                break;
            case striked:
            // Both strike commands map to the single strikeout flag.
            case strike:
                if (!hasParameter)
                    runProperties.setFontStyleStrikeout(true);
                else
                    runProperties.setFontStyleStrikeout(parameter != 0);
                break;
            case supercmd:
                runProperties.setTextAlignment(TextAlignment.SUPERSCRIPT);
                break;
            case ts:
                tableProperties.setStyleID(Integer.toString(parameter));
                break;
            case nosupersub:
                // Clears subscript or superscript back to the normal baseline.
                runProperties.setTextAlignment(TextAlignment.BASELINE);
                break;                
            case ulnone:
                // Turns underline off whichever underline variant was active.
                runProperties.setFontStyleUnderline(false);
                break;
            // Every underline variant is stored as the single underline flag, using the usual
            // toggle rule.
            case ul:
            case uld:
            case uldash:
            case uldashd:
            case uldashdd:
            case uldb:
            case ulhwave:
            case ulldash:
            case ulth:
            case ulthd:
            case ulthdash:
            case ulthdashd:
            case ulthdashdd:
            case ulthldash:
            case ululdbwave:
            case ulw:
            case ulwave:
                if (!hasParameter)
                    runProperties.setFontStyleUnderline(true);
                else
                    runProperties.setFontStyleUnderline(parameter != 0);
                break;
            case brdrdb:
            case brdrhair:
            case brdrinset:
            case brdroutset:
            case brdrtriple:
                // These border styles set pen style 0 on the current border.
                border.setPenStyle(0);
                break;
            case brdrs:
                borderWidthScale = 1f;
                break;
            case brdrth:
                // Thick borders double the width given by a later brdrw.
                borderWidthScale = 2f;
                break;
            case brdrsh:
                border.setShadow(true);
                break;
            case brdrdash:
                border.setPenStyle(1);
                break;
            case brdrdashd:
            case brdrdashdot:
                border.setPenStyle(3);
                break;
            case brdrdashdd:
            case brdrdashdotdot:
                border.setPenStyle(4);
                break;
            case brdrdot:
                border.setPenStyle(2);
                break;
            case brdrnone:
                // Width 0 on the current border; a later brdrw overrides it.
                border.setBorderWidth(0);
                break;
            case brdrt:
                // Each side command starts a new current border, creating the paragraph border
                // holder on first use, so style commands that follow apply to this side only.
                border = new Border();
                if (paraProperties.getParaBorder() == null) {
                    paraProperties.setParaBorder(new ParaBorder());
                }
                paraProperties.getParaBorder().setTop(border);
                break;
            case brdrb:
                border = new Border();
                if (paraProperties.getParaBorder() == null) {
                    paraProperties.setParaBorder(new ParaBorder());
                }
                paraProperties.getParaBorder().setBottom(border);
                break;
            case brdrl:
                border = new Border();
                if (paraProperties.getParaBorder() == null) {
                    paraProperties.setParaBorder(new ParaBorder());
                }
                paraProperties.getParaBorder().setLeft(border);
                break;
            case brdrr:
                border = new Border();
                if (paraProperties.getParaBorder() == null) {
                    paraProperties.setParaBorder(new ParaBorder());
                }
                paraProperties.getParaBorder().setRight(border);
                break;
            case brdrbtw:
                border = new Border();
                if (paraProperties.getParaBorder() == null) {
                    paraProperties.setParaBorder(new ParaBorder());
                }
                paraProperties.getParaBorder().setBetween(border);
                break;
            case brdrbar:
                border = new Border();
                if (paraProperties.getParaBorder() == null) {
                    paraProperties.setParaBorder(new ParaBorder());
                }
                paraProperties.getParaBorder().setBar(border);
                break;
            case box:
                // The same Border object is set on all four sides, so a following brdrw or brdrcf
                // changes all four at once.
                border = new Border();
                if (paraProperties.getParaBorder() == null) {
                    paraProperties.setParaBorder(new ParaBorder());
                }
                paraProperties.getParaBorder().setTop(border);
                paraProperties.getParaBorder().setBottom(border);
                paraProperties.getParaBorder().setLeft(border);
                paraProperties.getParaBorder().setRight(border);
                break;
            case brdrcf:
                // Border color comes from the color table, by index.
                border.setColor(rtfParser.getDocumentMediator().getColorAt(parameter));
                break;
            case brdrtnthsg:
            case brdrthtnsg:
            case brdrtnthtnsg:
            case brdrtnthmg:
            case brdrthtnmg:
            case brdrtnthtnmg:
            case brdrtnthlg:
            case brdrthtnlg:
            case brdrtnthtnlg:
            case brdrwavy:
            case brdrwavydb:
            case brdrdashdotstr:
            case brdremboss:
            case brdrengrave:
                // These line styles also fall back to pen style 0.
                border.setPenStyle(0);
                break;
            case brdrframe:
                border.setFrame(true);
                break;
            case brdrw:
                // Width in twips to points times the scale: brdrth then brdrw20 gives 1 point
                // times 2, 2 points.
                border.setBorderWidth((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter)*borderWidthScale);
                break;
            case brsp:
                // Spacing between border and text, converted from twips to points.
                border.setSpace((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
                break;
            case tx:
                // Adds a tab stop using the leader and kind set so far: tx720 gives a stop at 36
                // points.
                Tab tab = new Tab();
                tab.setLeadingChar(leadingTabChar);
                tab.setTabStopValue(tabStopValue);
                tab.setPosition((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
                paraProperties.getTabs().add(tab);
                break;
            case tldot:
                // Leader characters apply to the tx commands that follow in this context.
                leadingTabChar = TabStopChar.DOT;
                break;
            case tlmdot:
                leadingTabChar = TabStopChar.MIDDLE_DOT;
                break;
            case tlhyph:
                leadingTabChar = TabStopChar.HYPHEN;
                break;
            case tlul:
                leadingTabChar = TabStopChar.UNDERSCORE;
                break;
            case tlth:
                leadingTabChar = TabStopChar.HEAVY;
                break;
            case tqr:
                // Stop kinds apply to the tx commands that follow in this context.
                tabStopValue = TabStopValue.END;
                break;
            case tqc:
                tabStopValue = TabStopValue.CENTER;
                break;
            case tqdec:
                tabStopValue = TabStopValue.DECIMAL;
                break;
            case trhdr:
                // Row flags are written to the current row properties, which the next row mark
                // attaches.
                rowProperties.setHeader(true);
                break;
            case trkeep:
                rowProperties.setCantSplit(true);
                break;
            case trql:
                rowProperties.setTableRowAlignment(HAlignment.LEFT);
                break;
            case trqr:
                rowProperties.setTableRowAlignment(HAlignment.RIGHT);
                break;
            case trqc:
                rowProperties.setTableRowAlignment(HAlignment.CENTER);
                break;
            case trrh:
                // Negative height means exact, 0 means automatic and positive means minimum:
                // trrh-400 stores 400 with the exact rule. The value is stored as given, not
                // converted.
                if (parameter < 0) {
                    rowProperties.setHeight(Math.abs(parameter));
                    rowProperties.setHeightSpacingRule(SpacingRule.EXACT);
                } else if (parameter == 0) {
                    rowProperties.setHeightSpacingRule(SpacingRule.AUTO);
                } else {
                    rowProperties.setHeight(parameter);
                    rowProperties.setHeightSpacingRule(SpacingRule.ATLEAST);
                }
                break;
            case trautofit:
                // Only trautofit1 selects automatic layout; any other parameter selects fixed
                // layout.
                if (parameter == 1) {
                    tableProperties.setTableLayoutType(TableLayoutType.AUTOFIT);
                } else {
                    tableProperties.setTableLayoutType(TableLayoutType.FIXED);
                }
                break;
            case trpaddb: {
                // Row padding is applied to every cell already known at the current depth, not
                // only to the current one.
                applyCellPadding(CellMargin.BOTTOM, parameter);
                break;
            }
            case trpaddl: {
                applyCellPadding(CellMargin.LEFT, parameter);
                break;
            }
            case trpaddr: {
                applyCellPadding(CellMargin.RIGHT, parameter);
                break;
            }
            case trpaddt: {
                applyCellPadding(CellMargin.TOP, parameter);
                break;
            }
            case tscellcbpat:
                // Table-style cell settings go to the shared style properties and are skipped when
                // there are none.
                if(tableCellStyleProperties == null) break;
                tableCellStyleProperties.setShadeApplied(true);
                tableCellStyleProperties.setFillColor(rtfParser.getDocumentMediator().getColorAt(parameter));
                break;
            case tsvertalt:
                if(tableCellStyleProperties == null) break;
                tableCellStyleProperties.setCellVerticalAlignment(VAlignment.TOP);
                break;
            case tsvertalc:
                if(tableCellStyleProperties == null) break;
                tableCellStyleProperties.setCellVerticalAlignment(VAlignment.CENTER);
                break;
            case tsvertalb:
                if(tableCellStyleProperties == null) break;
                tableCellStyleProperties.setCellVerticalAlignment(VAlignment.BOTTOM);
                break;
            case tbllkhdrrows:
                // Each look command turns on one table region in the table properties' look map.
                tableProperties.getLook().put(TableRegion.FIRST_ROW, true);
                break;
            case tbllklastrow:
                tableProperties.getLook().put(TableRegion.LAST_ROW, true);
                break;
            case tbllkhdrcols:
                tableProperties.getLook().put(TableRegion.FIRST_COLUMN, true);
                break;
            case tbllklastcol:
                tableProperties.getLook().put(TableRegion.LAST_COLUMN, true);
                break;
            case tbllknorowband:
                // No row banding clears both row-banding entries.
                tableProperties.getLook().put(TableRegion.BANDED_ROWS, false);
                tableProperties.getLook().put(TableRegion.EVEN_ROW_BANDING, false);
                break;
            case tbllknocolband:
                // No column banding clears both column-banding entries.
                tableProperties.getLook().put(TableRegion.BANDED_COLUMNS, false);
                tableProperties.getLook().put(TableRegion.EVEN_COLUMN_BANDING, false);
                break;
            case tsbrdrt:
                // The new border becomes the current target for border style commands before the
                // style properties are checked.
                border = new Border();
                if(tableCellStyleProperties == null) break;
                tableCellStyleProperties.getBorders().put(BorderType.TOP, border);
                break;
            case tsbrdrl:
                border = new Border();
                if(tableCellStyleProperties == null) break;
                tableCellStyleProperties.getBorders().put(BorderType.LEFT, border);
                break;
            case tsbrdrb:
                border = new Border();
                if(tableCellStyleProperties == null) break;
                tableCellStyleProperties.getBorders().put(BorderType.BOTTOM, border);
                break;
            case tsbrdrr:
                border = new Border();
                if(tableCellStyleProperties == null) break;
                tableCellStyleProperties.getBorders().put(BorderType.RIGHT, border);
                break;
            case tsbrdrv:
                border = new Border();
                if(tableCellStyleProperties == null) break;
                tableCellStyleProperties.getBorders().put(BorderType.INSIDE_V, border);
                break;
            case tsbrdrh:
                border = new Border();
                if(tableCellStyleProperties == null) break;
                tableCellStyleProperties.getBorders().put(BorderType.INSIDE_H, border);
                break;
            case tsnowrap:
                if(tableCellStyleProperties == null) break;
                tableCellStyleProperties.setNoWrap(true);
                break;
            case clcbpat:
            // Sets the cell shading color from the color table and marks shading as applied.
            case clcbpatraw:
                if (tableCellProperties == null)
                    break;
                tableCellProperties.setShadeApplied(true);
                tableCellProperties.setFillColor(rtfParser.getDocumentMediator().getColorAt(parameter));
                break;
            case cltxlrtb:
                // Text direction of the current cell; note that cltxbtlr is stored as
                // left-to-right, the same as cltxlrtb.
                if (tableCellProperties == null)
                    break;
                tableCellProperties.setTextDirection(TextDirection.LEFT_TO_RIGHT);
                break;
            case cltxtbrl:
                if (tableCellProperties == null)
                    break;
                tableCellProperties.setTextDirection(TextDirection.RIGHT_TO_LEFT);
                break;
            case cltxbtlr:
                if (tableCellProperties == null)
                    break;
                tableCellProperties.setTextDirection(TextDirection.LEFT_TO_RIGHT);
                break;
            case cltxlrtbv:
                if (tableCellProperties == null)
                    break;
                tableCellProperties.setTextDirection(TextDirection.LEFT_TO_RIGHT_ROTATED);
                break;
            case cltxtbrlv:
                if (tableCellProperties == null)
                    break;
                tableCellProperties.setTextDirection(TextDirection.RIGHT_TO_LEFT_ROTATED);
                break;
            case clvertalt:
                // Vertical alignment of the current cell.
                if (tableCellProperties == null)
                    break;
                tableCellProperties.setCellVerticalAlignment(VAlignment.TOP);
                break;
            case clvertalc:
                if (tableCellProperties == null)
                    break;
                tableCellProperties.setCellVerticalAlignment(VAlignment.CENTER);
                break;
            case clvertalb:
                if (tableCellProperties == null)
                    break;
                tableCellProperties.setCellVerticalAlignment(VAlignment.BOTTOM);
                break;
            case clshdrawnil:
                if (tableCellProperties == null)
                    break;
                // Marks the current cell as having no shading, without removing its fill color.
                tableCellProperties.setShadeApplied(false);
                break;
            case clNoWrap:
                if (tableCellProperties == null)
                    break;
                tableCellProperties.setNoWrap(true);
                break;
            case tscellpaddt:
                // Table-style cell margins, converted from twips to points.
                if (tableCellStyleProperties == null)
                    break;
                tableCellStyleProperties.getCellMargins().setTop(
                        (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
                break;
            case tscellpaddl:
                if (tableCellStyleProperties == null)
                    break;
                tableCellStyleProperties.getCellMargins().setLeft(
                        (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
                break;
            case tscellpaddr:
                if (tableCellStyleProperties == null)
                    break;
                tableCellStyleProperties.getCellMargins().setRight(
                        (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
                break;
            case tscellpaddb:
                if (tableCellStyleProperties == null)
                    break;
                tableCellStyleProperties.getCellMargins().setBottom(
                        (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
                break;
            case clbrdrt:
                // Each cell side gets a new current border that the following border style
                // commands configure.
                border = new Border();
                if(tableCellProperties == null) break;
                tableCellProperties.getBorders().put(BorderType.TOP, border);
                break;
            case clbrdrl:
                border = new Border();
                if(tableCellProperties == null) break;
                tableCellProperties.getBorders().put(BorderType.LEFT, border);
                break;
            case clbrdrb:
                border = new Border();
                if(tableCellProperties == null) break;
                tableCellProperties.getBorders().put(BorderType.BOTTOM, border);
                break;
            case clbrdrr:
                border = new Border();
                if(tableCellProperties == null) break;
                tableCellProperties.getBorders().put(BorderType.RIGHT, border);
                break;
            case trbrdrt:
                // Row border overrides go into the lazily created exception properties that the
                // next row mark attaches.
                border = new Border();
                getTablePropertiesException().getBorders().put(BorderType.TOP, border);
                break;
            case trbrdrl:
                border = new Border();
                getTablePropertiesException().getBorders().put(BorderType.LEFT, border);
                break;
            case trbrdrb:
                border = new Border();
                getTablePropertiesException().getBorders().put(BorderType.BOTTOM, border);
                break;
            case trbrdrr:
                border = new Border();
                getTablePropertiesException().getBorders().put(BorderType.RIGHT, border);
                break;
            case trbrdrh:
                border = new Border();
                getTablePropertiesException().getBorders().put(BorderType.INSIDE_H, border);
                break;
            case trbrdrv:
                border = new Border();
                getTablePropertiesException().getBorders().put(BorderType.INSIDE_V, border);
                break;
            case clFitText:
                if(tableCellProperties == null) break;
                tableCellProperties.setFitWidth(true);
                break;
            case tphcol:
                // Horizontal anchor of a positioned table: column text, page or margin.
                tableProperties.setHorizontalAnchor(TableAnchor.TEXT);
                break;
            case tphpg:
                tableProperties.setHorizontalAnchor(TableAnchor.PAGE);
                break;
            case tphmrg:
                tableProperties.setHorizontalAnchor(TableAnchor.MARGIN);
                break;
            case tposnegx:
            case tposx:
                // Negative and positive horizontal offsets are handled alike, converted from twips
                // to points with their sign.
                Float left = (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter);
                tableProperties.setxPos(left);
                break;
            case tposxc:
                // Horizontal alignment of a positioned table.
                tableProperties.setTableAlignment(HAlignment.CENTER);
                break;
            case tposxl:
                tableProperties.setTableAlignment(HAlignment.LEFT);
                break;
            case tpvmrg:
                // Vertical anchor of a positioned table: margin, paragraph or page.
                tableProperties.setVerticalAnchor(TableAnchor.MARGIN);
                break;
            case tpvpara:
                tableProperties.setVerticalAnchor(TableAnchor.TEXT);
                break;
            case tpvpg:
                tableProperties.setVerticalAnchor(TableAnchor.PAGE);
                break;
            case tposnegy:
            case tposy:
                // Negative and positive vertical offsets are handled alike, converted from twips
                // to points with their sign.
                Float top = (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter);
                tableProperties.setyPos(top);
                break;
            case tposxr:
                tableProperties.setTableAlignment(HAlignment.RIGHT);
                break;
            case clpadl:
                // Cell padding in twips, stored as points in the current cell's margins.
                if(tableCellProperties == null) break;
                tableCellProperties.getCellMargins().setLeft(
                        (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
                break;
            case clpadt:
                if(tableCellProperties == null) break;
                tableCellProperties.getCellMargins().setTop(
                        (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
                break;
            case clpadr:
                if(tableCellProperties == null) break;
                tableCellProperties.getCellMargins().setRight(
                        (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
                break;
            case clpadb:
                if(tableCellProperties == null) break;
                tableCellProperties.getCellMargins().setBottom(
                        (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
                break;
            case clspl:
                // Cell spacing writes the same margins as cell padding, so whichever of the two
                // comes later wins.
                if(tableCellProperties == null) break;
                tableCellProperties.getCellMargins().setLeft(
                        (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
                break;
            case clspt:
                if(tableCellProperties == null) break;
                tableCellProperties.getCellMargins().setTop(
                        (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
                break;
            case clspr:
                if(tableCellProperties == null) break;
                tableCellProperties.getCellMargins().setRight(
                        (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
                break;
            case clspb:
                if(tableCellProperties == null) break;
                tableCellProperties.getCellMargins().setBottom(
                        (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
                break;
            case clwWidth:
                if(tableCellProperties == null) break;
                // The width is stored raw; its meaning is fixed by clftsWidth, which must come
                // after it for the conversion below to apply.
                tableCellProperties.setWidth(parameter);
                break;
            case clftsWidth:
                if(tableCellProperties == null) break;
                // Type 3 converts the stored width from twips to points, so clwWidth2880
                // clftsWidth3 gives 144 points; other types leave the value as is, and unknown
                // types change nothing.
                switch (parameter) {
                    case 1:
                        tableCellProperties.setWidthType(WidthType.AUTO);
                        break;
                    case 2:
                        tableCellProperties.setWidthType(WidthType.PERCENT);
                        break;
                    case 3:
                        tableCellProperties.setWidthType(WidthType.UNITS);
                        tableCellProperties.setWidth((float) CoreUtils.convertToPoints(
                                MeasurementUnit.TWIPS, tableCellProperties.getWidth()));
                        break;
                }
                break;
            case cldglu:
                // Diagonal borders only start a new current border, which is attached to nothing,
                // so style commands that follow do not change earlier borders.
                border = new Border();
                break;
            case cldgll:
                border = new Border();
                break;
            case clvmrg:
                if(tableCellProperties == null) break;
                // clvmrg continues a vertical merge from the cell above; clvmgf starts one.
                tableCellProperties.setvMergeCells(MergeCellsOption.CONTINUE);
                break;
            case clvmgf:
                if(tableCellProperties == null) break;
                tableCellProperties.setvMergeCells(MergeCellsOption.RESTART);
                break;
            default:
                break;
        }
    }

    private void applyCellPadding(CellMargin cellMargin, int value) {
        // Gets every cell at the current depth from the main parser; a null list leaves everything
        // unchanged.
        ArrayList<TableCell> tableCells = rtfMainDocumentParser.getAllTableCells(tableDepth);
        if (tableCells != null) {
            // Converted once from twips to points, and the same value is written to each cell.
            float convertedValue = (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, value);
            for (TableCell cell : tableCells) {
                TableCellProperties cellProperties = cell.getTableCellProperties();
                // Cells without properties are skipped rather than given new ones.
                if (cellProperties == null)
                    continue;
                switch (cellMargin) {
                    case TOP:
                        cellProperties.getCellMargins().setTop(convertedValue);
                        break;
                    case LEFT:
                        cellProperties.getCellMargins().setLeft(convertedValue);
                        break;
                    case BOTTOM:
                        cellProperties.getCellMargins().setBottom(convertedValue);
                        break;
                    case RIGHT:
                        cellProperties.getCellMargins().setRight(convertedValue);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    protected void addText(String text, boolean containsDeprecatedNumbering) {
        // Wraps the text in a run whose tag records whether the text came with deprecated
        // numbering.
        Run run = new Run();
        RunTag runTag = new RunTag(run);
        runTag.setContainsDeprecatedNumbering(containsDeprecatedNumbering);
        run.setTag(runTag);
        
        // The run gets a clone so later formatting commands do not change text already emitted.
        run.setRunProperties(runProperties.clone());
        
        // The text item is built with the context's runProperties object itself, while the run
        // holds the clone.
        TextItem textItem = new TextItem(text, runProperties);
        textItem.setPreserveSpaces(true);
        textItem.setTag(new TextItemTag(textItem));
        
        run.add(textItem);

        rtfMainDocumentParser.addItem(run);
    }

    protected void addBreak(BreakType type, boolean containsDeprecatedNumbering) {
        // Same construction as addText but the run holds a break of the given type, formatted with
        // a clone of the current run properties.
        Run run = new Run();
        RunTag runTag = new RunTag(run);
        runTag.setContainsDeprecatedNumbering(containsDeprecatedNumbering);
        run.setTag(runTag);
        
        run.setRunProperties(runProperties.clone());
        
        Break runBreak = new Break(type);
        
        run.add(runBreak);
        
        rtfMainDocumentParser.addItem(run);
    }

    private void applyFont(Font font) {
        // An unknown font leaves the run properties as they are; otherwise the family name is used
        // for both the ANSI font and the font name.
        if (font != null) {
            runProperties.setAnsi(font.getFamilyName());
            runProperties.setFontName(font.getFamilyName());
        }
    }

    protected void addImage(WordImage image) {
        // Images go straight to the main parser as document items.
        rtfMainDocumentParser.addItem(image);
    }

    protected Table getEmptyTable() {
        // The table gets the tag and the shared tableProperties object, not a copy.
        Table table = new Table();
        table.setTag(new TableTag(table));
        table.setTableProperties(tableProperties);
        return table;
    }

    protected Paragraph getEmptyParagraph() {
        // The paragraph takes a clone of the current paragraph properties, so later paragraph
        // commands do not change it.
        Paragraph paragraph = new Paragraph();
        paragraph.setTag(new ParagraphTag(paragraph));
        paragraph.setParagraphProperties(paraProperties.clone());
        return paragraph;
    }

    protected Paragraph nextParagraph() {
        Paragraph paragraph = getEmptyParagraph();
        // Adds a paragraph with the current formatting at the current table depth and returns it
        // to the caller.
        rtfMainDocumentParser.addParagraph(paragraph, tableDepth);
        return paragraph;
    }

    /**
     * Set default drawing properties.
     */
    protected void setDefaultDrawingProperties(DrawingProperties props) {
        // Drawings default to no alignment, positioned against the margin horizontally and the
        // paragraph vertically, with no rotation.
        props.setHAlignment(DrawingHAlignment.NO_ALIGNMENT);
        props.setHRelativePosition(HRelativePosition.MARGIN);
        props.setVAlignment(DrawingVAlignment.NO_ALIGNMENT);
        props.setVRelativePosition(VRelativePosition.PARAGRAPH);
        props.setRotationAngle(0);
        // Square wrap is installed first so that the wrap returned next is this new object.
        props.setWrap(new WrapSquare());
        GraphicsWrap wrap = props.getWrap(); 
        // 114305 EMU is about 9 points at 12700 EMU per point; top and bottom distances are 0.
        wrap.setDistL((float)CoreUtils.convertToPoints(MeasurementUnit.EMU, 114305.00));
        wrap.setDistT((float)CoreUtils.convertToPoints(MeasurementUnit.EMU, 0.00));
        wrap.setDistR((float)CoreUtils.convertToPoints(MeasurementUnit.EMU, 114305.00));
        wrap.setDistB((float)CoreUtils.convertToPoints(MeasurementUnit.EMU, 0.00));
        // Text wraps on both sides and the drawing is not placed behind the text.
        wrap.setBehindDoc(false);
        wrap.setWrapText(WrapText.BOTH_SIDES);
        // No cropping on any edge.
        props.setCropTop(0);
        props.setCropBottom(0);
        props.setCropLeft(0);
        props.setCropRight(0);
    }

    /**
     * Set default shape line properties.
     */
    protected void setDefaultShapeProperties(ShapeProperties shapeProps) {
    	// A new line object replaces any previous one; 9525 EMU is 0.75 point.
    	shapeProps.setLineProperties(new LineProperties());
        shapeProps.getLineProperties().setWidth((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, 9525.00D));
        shapeProps.getLineProperties().setColor(new Color(255, 0, 0, 0));
    }

    
    /**
     * Set default body properties.
     */
    protected void setDefaultBodyProperties(BodyProperties bdyProps) {
        // Insets of 91440 EMU (7.2 points) left and right and 45720 EMU (3.6 points) top and
        // bottom, with no auto-fit.
        bdyProps.setLeftInset((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, 91440.00D));
        bdyProps.setTopInset((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, 45720.00D));
        bdyProps.setRightInset((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, 91440.00D));
        bdyProps.setBottomInset((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, 45720.00D));
        bdyProps.setAutoFit(AutoFit.NO_AUTO_FIT);
    }

    private TableProperties getTablePropertiesException() {
        // Created on the first row border command after a row mark or trowd, so one object
        // collects all the overrides for that row.
        if (tablePropertiesException == null) {
            tablePropertiesException = new TableProperties();
        }
        return tablePropertiesException;
    }
}
