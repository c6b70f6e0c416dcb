/*
 * Turns the control words and text of one RTF brace group into calls on the document model. Each
 * command either changes the mutable run, paragraph, table, row or cell properties held by this
 * context, or asks the main document parser to emit a run, break, paragraph, cell, row or table at
 * the current table depth. Nested groups get a copied context whose run and paragraph properties
 * are clones, so formatting set inside a group ends when the group does. Picture, shape and field
 * groups go to their own contexts, and other starred groups are ignored. Border commands work in
 * two steps: a side command installs a fresh Border in the shared border field, and the style
 * commands that follow modify it.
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
 * Tracks formatting and table position for one group and receives its commands, text and nested
 * group starts from the parser's context stack.
 */
class ContentGroupContext extends ParserContext {

    /**
     * Receives every paragraph, run, break, image, cell, row and table this context produces; each
     * constructor takes it from the parser.
     */
    protected final RTFMainDocumentParser rtfMainDocumentParser;
    /**
     * Formatting applied to text and breaks added next; kept as the run properties of
     * paraProperties whenever either object is replaced.
     */
    protected RunProperties runProperties;
    protected ParagraphProperties paraProperties;

    /**
     * Index of the cell at the current depth that cell-level commands edit; advanced by each
     * distinct cellx and reset to 0 at the end of a row.
     */
    private int cellIndex = 0;
    /**
     * Right edge, in twips, of the previous cellx in the current row; the next cell's width is the
     * difference from it.
     */
    private int lastCellx = 0;
    private TableRowProperties rowProperties = null;
    /**
     * Row-level border overrides, created lazily by trbrdr commands, attached to the next row
     * emitted and then cleared.
     */
    private TableProperties tablePropertiesException = null;
    /**
     * Style-level cell properties changed by the ts commands; the copy constructor shares this
     * object with the parent instead of cloning it.
     */
    private TableCellProperties cellProperties = null;
    private TableProperties tableProperties = null;

    /**
     * Set by lastrow so that ending the flagged row also emits a new table at the same depth.
     */
    private boolean lastRowSeen = false;
    /**
     * Nesting depth passed to the main parser with each paragraph, row, cell and table; itap sets
     * it and pard resets it to 1.
     */
    int tableDepth = 1;

    /**
     * Alignment and leader given to each tab stop that tx creates; they stay in effect for later
     * tx commands in this context until another tq or tl command changes them.
     */
    private TabStopValue tabAlignment;
    private TabStopChar tabLeader;
    protected Border border = new Border(); // Border being generated
    /**
     * Multiplier applied when brdrw sets a width: brdrth sets 2 and brdrs sets 1, and the value is
     * kept across borders until one of them changes it.
     */
    float borderWidthScale = 1.0f;

    /**
     * Uses property objects supplied by the caller as they are, without cloning, so changes made
     * here are seen by whoever else holds them.
     */
    protected ContentGroupContext(RTFParser rtfParser, ParagraphProperties paraProperties,
            RunProperties runProperties, TableProperties tableProperties,
            TableRowProperties rowProperties, TableCellProperties cellProperties) {
        super(rtfParser);
        this.tabLeader = TabStopChar.NONE;
        this.tabAlignment = TabStopValue.START;
        rtfMainDocumentParser = rtfParser.getMainDocumentParser();
        this.paraProperties = paraProperties;
        this.runProperties = runProperties;
        this.tableProperties = tableProperties;
        this.rowProperties = rowProperties;
        this.cellProperties = cellProperties;
    }

    /**
     * Starts from empty defaults; the run properties are the ones owned by the new paragraph
     * properties, so the two stay linked.
     */
    protected ContentGroupContext(RTFParser rtfParser) {
        super(rtfParser);
        this.tabLeader = TabStopChar.NONE;
        this.tabAlignment = TabStopValue.START;
        rtfMainDocumentParser = rtfParser.getMainDocumentParser();

        this.paraProperties = new ParagraphProperties();
        this.runProperties = paraProperties.getRunProperties();

        tableProperties = new TableProperties();
        rowProperties = new TableRowProperties();
        cellProperties = new TableCellProperties();
    }

    /**
     * Takes paragraph and run properties from the caller but starts fresh, empty table, row and
     * cell properties.
     */
    protected ContentGroupContext(RTFParser rtfParser, ParagraphProperties paraProperties,
            RunProperties runProperties) {
        super(rtfParser);
        this.tabLeader = TabStopChar.NONE;
        this.tabAlignment = TabStopValue.START;
        rtfMainDocumentParser = rtfParser.getMainDocumentParser();

        this.paraProperties = paraProperties;
        this.runProperties = runProperties;

        tableProperties = new TableProperties();
        rowProperties = new TableRowProperties();
        cellProperties = new TableCellProperties();
    }

    /**
     * Builds the context for a nested group from its parent's state. Run, paragraph, table and row
     * properties are cloned, so changes inside the group do not reach the parent; cell properties
     * are shared. Depth, cell index, last cellx and the last-row flag are copied, while tab
     * alignment and leader go back to their defaults.
     */
    protected ContentGroupContext(ContentGroupContext rtfGroupContext) {
        super(rtfGroupContext.rtfParser);

        this.tabLeader = TabStopChar.NONE;
        this.tabAlignment = TabStopValue.START;
        this.rtfMainDocumentParser = rtfParser.getMainDocumentParser();

        this.runProperties = rtfGroupContext.runProperties.clone();
        this.paraProperties = rtfGroupContext.paraProperties.clone();

        this.tableDepth = rtfGroupContext.tableDepth;
        this.lastRowSeen = rtfGroupContext.lastRowSeen;
        this.cellIndex = rtfGroupContext.cellIndex;
        this.lastCellx = rtfGroupContext.lastCellx;
        this.tableProperties = rtfGroupContext.tableProperties.clone();
        this.rowProperties = rtfGroupContext.rowProperties.clone();
        this.cellProperties = rtfGroupContext.cellProperties;

        // The paragraph clone carries a run-properties reference of its own, so it is pointed at
        // the cloned run properties here to keep the two linked.
        this.paraProperties.setRunProperties(this.runProperties);
    }

    /**
     * Wraps the text in a run carrying a clone of the current run formatting and sends the run to
     * the main parser. The text item itself receives the context's live run properties object
     * rather than a copy. Spaces are preserved so RTF text keeps its exact spacing.
     */
    protected void addText(String str, boolean containsDeprecatedNumbering) {
        Run run = new Run();
        RunTag runTag = new RunTag(run);
        runTag.setContainsDeprecatedNumbering(containsDeprecatedNumbering);
        run.setTag(runTag);
        run.setRunProperties(runProperties.clone());

        TextItem textItem = new TextItem(str, runProperties);
        textItem.setPreserveSpaces(true);
        textItem.setTag(new TextItemTag(textItem));
        run.add(textItem);

        rtfMainDocumentParser.addItem(run);
    }

    /**
     * Null means the font index had no entry in the font table, and the run formatting is then
     * left as it is.
     */
    private void applyFont(Font font) {
        if (font != null) {
            runProperties.setAnsi(font.getFamilyName());
            runProperties.setFontName(font.getFamilyName());
        }
    }

    /**
     * Images go to the main parser unchanged; no run is built around them here.
     */
    protected void addImage(WordImage rWordImage) {
        rtfMainDocumentParser.addItem(rWordImage);
    }

    /**
     * Emits a run holding only a break of the given type, formatted with a clone of the current
     * run properties, the same way addText builds its run.
     */
    protected void addBreak(BreakType breakType, boolean containsDeprecatedNumbering) {
        Run run = new Run();
        RunTag runTag = new RunTag(run);
        runTag.setContainsDeprecatedNumbering(containsDeprecatedNumbering);
        run.setTag(runTag);
        run.setRunProperties(runProperties.clone());

        Break rBreak = new Break(breakType);
        run.add(rBreak);

        rtfMainDocumentParser.addItem(run);
    }

    /**
     * Fills drawing properties with fixed defaults: no alignment, margin and paragraph anchoring,
     * no rotation or crop, and square wrapping on both sides with distances given in EMU and
     * converted to points.
     */
    protected void setDefaultDrawingProperties(DrawingProperties drawingProperties) {
        drawingProperties.setHAlignment(DrawingHAlignment.NO_ALIGNMENT);
        drawingProperties.setHRelativePosition(HRelativePosition.MARGIN);
        drawingProperties.setVAlignment(DrawingVAlignment.NO_ALIGNMENT);
        drawingProperties.setVRelativePosition(VRelativePosition.PARAGRAPH);
        drawingProperties.setRotationAngle(0.0f);

        drawingProperties.setWrap(new WrapSquare());
        GraphicsWrap graphicsWrap = drawingProperties.getWrap();
        graphicsWrap.setDistL((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, 114305.0));
        graphicsWrap.setDistT((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, 0.0));
        graphicsWrap.setDistR((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, 114305.0));
        graphicsWrap.setDistB((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, 0.0));
        graphicsWrap.setBehindDoc(false);
        graphicsWrap.setWrapText(WrapText.BOTH_SIDES);

        drawingProperties.setCropTop(0.0f);
        drawingProperties.setCropBottom(0.0f);
        drawingProperties.setCropLeft(0.0f);
        drawingProperties.setCropRight(0.0f);
    }

    /**
     * Sets fixed text-box insets, given in EMU and converted to points, and turns autofit off.
     */
    protected void setDefaultBodyProperties(BodyProperties bodyProperties) {
        bodyProperties.setLeftInset((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, 91440.0));
        bodyProperties
                .setTopInset((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, 45720.0));
        bodyProperties.setRightInset((float) CoreUtils
                .convertToPoints(MeasurementUnit.EMU, 91440.0));
        bodyProperties.setBottomInset((float) CoreUtils.convertToPoints(MeasurementUnit.EMU,
                45720.0));
        bodyProperties.setAutoFit(AutoFit.NO_AUTO_FIT);
    }

    /**
     * Gives the shape a new outline whose width is given in EMU and converted to points, with a
     * fixed colour.
     */
    protected void setDefaultShapeProperties(ShapeProperties shapeProperties) {
        shapeProperties.setLineProperties(new LineProperties());
        shapeProperties.getLineProperties().setWidth(
                (float) CoreUtils.convertToPoints(MeasurementUnit.EMU, 9525.0));
        shapeProperties.getLineProperties().setColor(new Color(255, 0, 0, 0));
    }

    /**
     * Clones the current paragraph properties so that later commands editing this context do not
     * change paragraphs already produced.
     */
    protected Paragraph getEmptyParagraph() {
        Paragraph paragraph = new Paragraph();
        paragraph.setTag(new ParagraphTag(paragraph));
        paragraph.setParagraphProperties(paraProperties.clone());
        return paragraph;
    }

    /**
     * Ends the current paragraph by adding a new empty one at the current table depth; the main
     * parser decides where it goes.
     */
    protected Paragraph nextParagraph() {
        Paragraph paraNew = getEmptyParagraph();
        rtfMainDocumentParser.addParagraph(paraNew, tableDepth);
        return paraNew;
    }

    /**
     * The new table shares this context's tableProperties object, so later table-level commands in
     * this context still affect it.
     */
    protected Table getEmptyTable() {
        Table table = new Table();
        table.setTag(new TableTag(table));
        table.setTableProperties(tableProperties);
        return table;
    }

    /**
     * Handles one control word. The cell that cell-level commands edit is looked up first from the
     * current depth and cellIndex, so a command that advances cellIndex affects only the next
     * command. When no cell exists, cell-level commands do nothing.
     */
    @Override
    public void processCommand(ContextStack stack, Command command, int parameter,
            boolean parameterUsed, boolean isSpecialCommand) {

        TableCell currTableCell = rtfMainDocumentParser.getCurrentTableCell(tableDepth, cellIndex);
        TableCellProperties currTableCellProps = null;
        if (currTableCell != null) {
            currTableCellProps = currTableCell.getTableCellProperties();
        }

        switch (command) {
        case sect:
            // The section flag is set on the paragraph properties before nextParagraph clones
            // them, so the new paragraph carries it; the flag stays set for later paragraphs until
            // pard replaces the properties.
            rtfMainDocumentParser.nextSection();
            paraProperties.setContainsSection(true);
            nextParagraph();
            break;

        case par: {
            nextParagraph();
            break;
        }

        case line: {
            addBreak(BreakType.LINE, false);
            break;
        }

        case page: {
            addBreak(BreakType.PAGE, false);
            break;
        }

        case column: {
            addBreak(BreakType.COLUMN, false);
            break;
        }

        case tab: {
            addBreak(BreakType.TAB, false);
            break;
        }

        case nonshppict: // Ignore contents of `nonshppict`
            // Replaces this context with an ignoring one, so everything until the group ends is
            // skipped.
            stack.pop();
            stack.push(new IgnoreContext());
            break;

        // ------------------------- Table level -------------------------

        case itap:
            // The parameter is used as given; itap0 makes the row commands below do nothing until
            // pard or another itap restores a depth of 1 or more.
            tableDepth = parameter;
            break;

        case row:
        // Ends a row: adds it at the current depth, then emits a new table if lastrow was seen,
        // and resets the per-row counters. The row keeps a reference to rowProperties itself, so
        // commands before the next trowd still change it.
        case nestrow: {
            if (tableDepth < 1)
                break;

            TableRow tableRow = new TableRow();
            tableRow.setTableRowProperties(rowProperties);
            if (tablePropertiesException != null) {
                tableRow.setTablePropertiesException(tablePropertiesException);
            }
            rtfMainDocumentParser.addTableRow(tableRow, tableDepth);
            if (lastRowSeen) {
                Table table = this.getEmptyTable();
                rtfMainDocumentParser.addTable(table, tableDepth);
                lastRowSeen = false; // Reset for next table
            }
            lastCellx = 0;
            cellIndex = 0;
            tablePropertiesException = null;
            break;
        }

        // Width is the difference from the previous right edge: cellx1440 then cellx4320 give
        // widths of 1440 and 2880 twips, converted to points. A cellx equal to the previous edge
        // is ignored and does not advance cellIndex.
        case cellx: {
            if (currTableCell != null) {
                if (parameter != lastCellx) {
                    int cellwidth = parameter - lastCellx;
                    float width = (float) CoreUtils
                            .convertToPoints(MeasurementUnit.TWIPS, cellwidth);
                    currTableCell.setWidth(width);
                    currTableCell.setActCellWidth(width);
                    lastCellx = parameter;
                    ++cellIndex;
                }
            }
            break;
        }

        case cell:
        case nestcell: {
            // Each cell starts with fresh properties; the main parser receives it with an empty
            // paragraph and an empty table built from the current formatting.
            TableCell tableCell = new TableCell();
            tableCell.setTableCellProperties(new TableCellProperties());
            rtfMainDocumentParser.addTableCell(tableCell, tableDepth, getEmptyParagraph(),
                    getEmptyTable());
            break;
        }

        case lastrow: {
            if (currTableCell == null)
                break;
            lastRowSeen = true;
            break;
        }

        // Starts new row properties so the row already emitted keeps its own; this is skipped when
        // there is no current cell.
        case trowd:
            if (currTableCell == null)
                break;
            rowProperties = new TableRowProperties();
            tablePropertiesException = null;
            break;

        case trautofit:
            // Only the value 1 selects autofit; any other value, including 0 or no parameter,
            // gives a fixed layout.
            if (parameter == 1)
                tableProperties.setTableLayoutType(TableLayoutType.AUTOFIT);
            else
                tableProperties.setTableLayoutType(TableLayoutType.FIXED);
            break;

        case trhdr:
            rowProperties.setHeader(true);
            break;

        case trkeep:
            rowProperties.setCantSplit(true);
            break;

        case trrh: // Row height
            // For example trrh-360 gives height 360 and an exact rule, trrh0 sets the automatic
            // rule and keeps the old height, and trrh240 gives height 240 as a minimum. The height
            // is stored in the parameter's own units without conversion.
            if (parameter < 0) { // Positive integer is AT_LEAST,
                                 // negative integer is EXACT
                rowProperties.setHeight(Math.abs(parameter));
                rowProperties.setHeightSpacingRule(SpacingRule.EXACT);
            } else if (parameter == 0) {
                rowProperties.setHeightSpacingRule(SpacingRule.AUTO);
            } else {
                rowProperties.setHeight(parameter);
                rowProperties.setHeightSpacingRule(SpacingRule.ATLEAST);
            }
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

        case trpaddl:
            // Row padding is applied to every cell already present at this depth, not to row
            // properties, so it reaches only cells created before the command.
            setCellMargins(CellMargin.LEFT, parameter);
            break;
        case trpaddr:
            setCellMargins(CellMargin.RIGHT, parameter);
            break;
        case trpaddt:
            setCellMargins(CellMargin.TOP, parameter);
            break;
        case trpaddb:
            setCellMargins(CellMargin.BOTTOM, parameter);
            break;

        case tphcol:
            tableProperties.setHorizontalAnchor(TableAnchor.TEXT);
            break;
        case tphmrg:
            tableProperties.setHorizontalAnchor(TableAnchor.MARGIN);
            break;
        case tphpg:
            tableProperties.setHorizontalAnchor(TableAnchor.PAGE);
            break;
        case tpvmrg:
            tableProperties.setVerticalAnchor(TableAnchor.MARGIN);
            break;
        case tpvpg:
            tableProperties.setVerticalAnchor(TableAnchor.PAGE);
            break;
        case tpvpara:
            tableProperties.setVerticalAnchor(TableAnchor.TEXT);
            break;
        case tposx:
        case tposnegx:
            // The negative form takes the same path; the sign of the parameter is passed through
            // to the conversion unchanged.
            tableProperties.setxPos((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS,
                    parameter));
            break;
        case tposy:
        case tposnegy:
            tableProperties.setyPos((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS,
                    parameter));
            break;
        case tposxc:
            tableProperties.setTableAlignment(HAlignment.CENTER);
            break;
        case tposxl:
            tableProperties.setTableAlignment(HAlignment.LEFT);
            break;
        case tposxr:
            tableProperties.setTableAlignment(HAlignment.RIGHT);
            break;

        case tbllkhdrrows:
            // The look map records which special regions the table style formats; the header and
            // last row and column commands switch a region on.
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
            // Turning off row banding clears both the banding flag and the even-row banding flag;
            // column banding below does the same for columns.
            tableProperties.getLook().put(TableRegion.BANDED_ROWS, false);
            tableProperties.getLook().put(TableRegion.EVEN_ROW_BANDING, false);
            break;

        case tbllknocolband:
            tableProperties.getLook().put(TableRegion.BANDED_COLUMNS, false);
            tableProperties.getLook().put(TableRegion.EVEN_COLUMN_BANDING, false);
            break;

        // ------------------------- Cell level -------------------------

        case clvmgf: // Start new vertical merge
            if (currTableCellProps == null)
                break;
            // Marks the current cell as the first of a vertical merge; clvmrg marks the cells
            // below it as continuing the merge.
            currTableCellProps.setvMergeCells(MergeCellsOption.RESTART);
            break;
        case clvmrg: // 'continue' merging cells
            if (currTableCellProps == null)
                break;
            currTableCellProps.setvMergeCells(MergeCellsOption.CONTINUE);
            break;

        case clFitText:
            if (currTableCellProps == null)
                break;
            currTableCellProps.setFitWidth(true);
            break;

        case clwWidth:
            if (currTableCellProps == null)
                break;
            // Stores the raw parameter; its units depend on the type that clftsWidth sets, and
            // type 3 later converts this stored value from twips to points.
            currTableCellProps.setWidth(parameter);
            break;

        case clftsWidth:
            if (currTableCellProps == null)
                break;
            // Type 1 is automatic, 2 percent and 3 fixed units; other values leave the width type
            // unchanged. For type 3 the width already stored is converted, so clwWidth has to come
            // before clftsWidth for the conversion to apply to it.
            switch (parameter) {
            case 1:
                currTableCellProps.setWidthType(WidthType.AUTO);
                return;
            case 2:
                currTableCellProps.setWidthType(WidthType.PERCENT);
                return;
            case 3:
                currTableCellProps.setWidthType(WidthType.UNITS);
                currTableCellProps.setWidth((float) CoreUtils.convertToPoints(
                        MeasurementUnit.TWIPS, currTableCellProps.getWidth()));
                return;
            }
            break;

        case cldgll:
            // Diagonal borders get a fresh current border that is attached to nothing, so their
            // style commands change no cell.
            border = new Border();
            break;
        case cldglu:
            border = new Border();
            break;

        case clbrdrt:
            // The border is replaced even when there is no current cell, so the style commands
            // that follow still have a target, although it ends up on no cell.
            border = new Border();
            if (currTableCellProps == null)
                break;
            currTableCellProps.getBorders().put(BorderType.TOP, border);
            break;
        case clbrdrb:
            border = new Border();
            if (currTableCellProps == null)
                break;
            currTableCellProps.getBorders().put(BorderType.BOTTOM, border);
            break;
        case clbrdrl:
            border = new Border();
            if (currTableCellProps == null)
                break;
            currTableCellProps.getBorders().put(BorderType.LEFT, border);
            break;
        case clbrdrr:
            border = new Border();
            if (currTableCellProps == null)
                break;
            currTableCellProps.getBorders().put(BorderType.RIGHT, border);
            break;

        case clpadl:
        // The padding and spacing forms set the same cell margin, converted from twips to points.
        case clspl: // MS Word RTF extension
            if (currTableCellProps == null)
                break;
            currTableCellProps.getCellMargins().setLeft(
                    (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
            break;
        case clpadr:
        case clspr: // MS Word RTF extension
            if (currTableCellProps == null)
                break;
            currTableCellProps.getCellMargins().setRight(
                    (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
            break;
        case clpadt:
        case clspt: // MS Word RTF extension
            if (currTableCellProps == null)
                break;
            currTableCellProps.getCellMargins().setTop(
                    (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
            break;
        case clpadb:
        case clspb: // MS Word RTF extension
            if (currTableCellProps == null)
                break;
            currTableCellProps.getCellMargins().setBottom(
                    (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
            break;

        case cltxlrtb:
            if (currTableCellProps == null)
                break;
            currTableCellProps.setTextDirection(TextDirection.LEFT_TO_RIGHT);
            break;
        case cltxtbrl:
            if (currTableCellProps == null)
                break;
            currTableCellProps.setTextDirection(TextDirection.RIGHT_TO_LEFT);
            break;
        case cltxbtlr:
            if (currTableCellProps == null)
                break;
            currTableCellProps.setTextDirection(TextDirection.LEFT_TO_RIGHT); // if
                                                                              // not
                                                                              // word
                                                                              // rtf
                                                                              // then
                                                                              // should
                                                                              // be
                                                                              // bottom_to_top
            break;
        case cltxlrtbv:
            if (currTableCellProps == null)
                break;
            currTableCellProps.setTextDirection(TextDirection.LEFT_TO_RIGHT_ROTATED);
            break;
        case cltxtbrlv:
            if (currTableCellProps == null)
                break;
            currTableCellProps.setTextDirection(TextDirection.RIGHT_TO_LEFT_ROTATED);
            break;
        case clNoWrap: // set cell property
            if (currTableCellProps == null)
                break;
            currTableCellProps.setNoWrap(true);
            break;

        case clvertalc:
            if (currTableCellProps == null)
                break;
            currTableCellProps.setCellVerticalAlignment(VAlignment.CENTER);
            break;
        case clvertalb:
            if (currTableCellProps == null)
                break;
            currTableCellProps.setCellVerticalAlignment(VAlignment.BOTTOM);
            break;
        case clvertalt:
            if (currTableCellProps == null)
                break;
            currTableCellProps.setCellVerticalAlignment(VAlignment.TOP);
            break;

        case clcbpat:
            if (currTableCellProps == null)
                break;
            // Setting a fill colour also marks shading as applied; clshdrawnil clears only that
            // flag and keeps the colour.
            currTableCellProps.setShadeApplied(true);
            // The parameter is an index into the document colour table.
            currTableCellProps.setFillColor(rtfParser.getDocumentMediator().getColorAt(parameter));
            break;

        case clcbpatraw:
            if (currTableCellProps == null)
                break;
            currTableCellProps.setShadeApplied(true);
            currTableCellProps.setFillColor(rtfParser.getDocumentMediator().getColorAt(parameter));
            break;

        case clshdrawnil:
            if (currTableCellProps == null)
                break;
            currTableCellProps.setShadeApplied(false);
            break;

        // ------------------------- Table row and table style properties -------------------------

        case trbrdrt:
            // The override object is created on first use, so a row with no trbrdr commands
            // carries no override.
            border = new Border();
            getTablePropertiesException().getBorders().put(BorderType.TOP, border);
            break;

        case trbrdrb:
            border = new Border();
            getTablePropertiesException().getBorders().put(BorderType.BOTTOM, border);
            break;

        case trbrdrl:
            border = new Border();
            getTablePropertiesException().getBorders().put(BorderType.LEFT, border);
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

        case tscellcbpat:
            // These style-level settings change the cellProperties object shared with the parent
            // context, so they remain after a nested group ends.
            if (cellProperties == null)
                break;
            cellProperties.setShadeApplied(true);
            cellProperties.setFillColor(rtfParser.getDocumentMediator().getColorAt(parameter));
            break;

        case tsnowrap:
            if (cellProperties == null)
                break;
            cellProperties.setNoWrap(true);
            break;

        case tscellpaddl:
            if (cellProperties == null)
                break;
            cellProperties.getCellMargins().setLeft(
                    (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
            break;
        case tscellpaddr:
            if (cellProperties == null)
                break;
            cellProperties.getCellMargins().setRight(
                    (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
            break;
        case tscellpaddt:
            if (cellProperties == null)
                break;
            cellProperties.getCellMargins().setTop(
                    (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
            break;
        case tscellpaddb:
            if (cellProperties == null)
                break;
            cellProperties.getCellMargins().setBottom(
                    (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
            break;

        case tsbrdrt:
            // As with the cell borders, the current border is replaced before the null check, so
            // style commands always have a target.
            border = new Border();
            if (cellProperties == null)
                break;
            cellProperties.getBorders().put(BorderType.TOP, border);
            break;
        case tsbrdrb:
            border = new Border();
            if (cellProperties == null)
                break;
            cellProperties.getBorders().put(BorderType.BOTTOM, border);
            break;
        case tsbrdrl:
            border = new Border();
            if (cellProperties == null)
                break;
            cellProperties.getBorders().put(BorderType.LEFT, border);
            break;
        case tsbrdrr:
            border = new Border();
            if (cellProperties == null)
                break;
            cellProperties.getBorders().put(BorderType.RIGHT, border);
            break;
        case tsbrdrh:
            border = new Border();
            if (cellProperties == null)
                break;
            cellProperties.getBorders().put(BorderType.INSIDE_H, border);
            break;
        case tsbrdrv:
            border = new Border();
            if (cellProperties == null)
                break;
            cellProperties.getBorders().put(BorderType.INSIDE_V, border);
            break;

        case tsvertalc:
            if (cellProperties == null)
                break;
            cellProperties.setCellVerticalAlignment(VAlignment.CENTER);
            break;
        case tsvertalb:
            if (cellProperties == null)
                break;
            cellProperties.setCellVerticalAlignment(VAlignment.BOTTOM);
            break;
        case tsvertalt:
            if (cellProperties == null)
                break;
            cellProperties.setCellVerticalAlignment(VAlignment.TOP);
            break;

        // ------------------------- Paragraph and run level -------------------------

        case pard: // Reset paragraph properties
            // Only paragraph formatting is reset: the current run properties are reattached to the
            // new object, and the table depth returns to 1 because RTF paragraph state includes
            // the nesting level.
            paraProperties = new ParagraphProperties();
            paraProperties.setRunProperties(runProperties);
            tableDepth = 1;
            break;

        case plain: // Reset run style to non-styled character run
            // The new run properties must also be attached to the paragraph properties, or
            // paragraphs cloned later would keep the old formatting.
            runProperties = new RunProperties();
            paraProperties.setRunProperties(runProperties);
            break;

        case s:
            // Style numbers are kept as strings so they can be matched against style IDs.
            paraProperties.setStyleID(Integer.toString(parameter));
            break;
        case ts:
            tableProperties.setStyleID(Integer.toString(parameter));
            break;
        case cs:
            runProperties.setStyleID(Integer.toString(parameter));
            break;
        case ls:
            paraProperties.setNumberID(parameter);
            // A list without an explicit level defaults to level 0; an ilvl that comes later
            // overwrites it.
            if (paraProperties.getNumberLevel() == -1) {
                paraProperties.setNumberLevel(0);
            }
            break;
        case ilvl:
            paraProperties.setNumberLevel(parameter);
            break;

        case f:
            // The font number is looked up as a string key in the document's font table.
            applyFont(rtfParser.getDocumentMediator().getFont(Integer.toString(parameter)));
            break;

        case fs: // font size
            // The parameter is in half points, so fs24 gives 12 points.
            runProperties.setFontSize((float) CoreUtils.convertToPoints(MeasurementUnit.HALF_POINTS, parameter));
            break;

        case v:
            // A toggle with no parameter turns the property on; with one, 0 turns it off and any
            // other value turns it on. The toggles below follow the same rule.
            if (!parameterUsed) {
                runProperties.setHidden(true);
            } else {
                runProperties.setHidden(parameter != 0);
            }
            break;

        case b:
            if (!parameterUsed) {
                runProperties.setFontStyleBold(true);
            } else {
                runProperties.setFontStyleBold(parameter != 0);
            }
            break;

        case i:
            if (!parameterUsed) {
                runProperties.setFontStyleItalic(true);
            } else {
                runProperties.setFontStyleItalic(parameter != 0);
            }
            break;

        case caps:
            if (!parameterUsed) {
                runProperties.setCaps(true);
            } else {
                runProperties.setCaps(parameter != 0);
            }
            break;
        case scaps:
            if (!parameterUsed) {
                runProperties.setSmallCaps(true);
            } else {
                runProperties.setSmallCaps(parameter != 0);
            }
            break;
        case striked:
        case strike:
            if (!parameterUsed) {
                runProperties.setFontStyleStrikeout(true);
            } else {
                runProperties.setFontStyleStrikeout(parameter != 0);
            }
            break;

        // ulnone turns underlining off whatever its parameter; all underline styles below map to
        // the same on/off flag, so the style itself is not kept.
        case ulnone: // Don't use parameterUsed
            runProperties.setFontStyleUnderline(false);
            break;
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
            if (!parameterUsed) {
                runProperties.setFontStyleUnderline(true);
            } else {
                runProperties.setFontStyleUnderline(parameter != 0);
            }
            break;

        case cf: // font color
            runProperties.setTextColor(rtfParser.getDocumentMediator().getColorAt(parameter));
            break;

        case cb:
        case highlight: // Background color one (of highlight color)
            // cb and highlight both set the highlight colour from the colour table index.
            runProperties.setHighLightColor(rtfParser.getDocumentMediator().getColorAt(parameter));
            break;

        case supercmd:
            runProperties.setTextAlignment(TextAlignment.SUPERSCRIPT);
            break;
        case sub:
            runProperties.setTextAlignment(TextAlignment.SUBSCRIPT);
            break;
        case nosupersub:
            runProperties.setTextAlignment(TextAlignment.BASELINE);
            break;

        case qr: // align right
            paraProperties.sethAlignment(HAlignment.RIGHT);
            break;
        case ql: // align left
            paraProperties.sethAlignment(HAlignment.LEFT);
            break;
        case qc: // align center
            paraProperties.sethAlignment(HAlignment.CENTER);
            break;
        case qj: // justified
            paraProperties.sethAlignment(HAlignment.JUSTIFY);
            break;
        case qd: // distributed
            paraProperties.sethAlignment(HAlignment.DISTRIBUTE);
            break;

        case fi: // First line indent
            // Indents arrive in twips and are stored in points; a negative fi gives a hanging
            // first line.
            paraProperties.setFirstLineIndent((float) CoreUtils.convertToPoints(
                    MeasurementUnit.TWIPS, parameter));
            break;
        case li: // Left indent
            paraProperties.setLeftIndent((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS,
                    parameter));
            break;
        case ri: // Right indent
            paraProperties.setRightIndent((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS,
                    parameter));
            break;

        case tx: {
            // Each tx adds one tab stop at its position, using the alignment and leader chosen by
            // the tq and tl commands before it.
            Tab tab = new Tab();
            tab.setLeadingChar(tabLeader);
            tab.setTabStopValue(tabAlignment);
            tab.setPosition((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
            paraProperties.getTabs().add(tab);
            break;
        }

        case tqr:
            tabAlignment = TabStopValue.END;
            break;
        case tqc:
            tabAlignment = TabStopValue.CENTER;
            break;
        case tqdec:
            tabAlignment = TabStopValue.DECIMAL;
            break;

        case tlul:
            tabLeader = TabStopChar.UNDERSCORE;
            break;
        case tldot:
            tabLeader = TabStopChar.DOT;
            break;
        case tlhyph:
            tabLeader = TabStopChar.HYPHEN;
            break;
        case tlmdot:
            tabLeader = TabStopChar.MIDDLE_DOT;
            break;
        case tlth:
            tabLeader = TabStopChar.HEAVY;
            break;

        case sb: // Space before
            paraProperties.setSpaceBefore((float) CoreUtils.convertToPoints(
                    MeasurementUnit.TWIPS, parameter));
            break;
        case sa: // Space after
            paraProperties.setSpaceAfter((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS,
                    parameter));
            break;
        case saauto:
            paraProperties.setAfterAutoSpacing(parameter == 1);
            break;
        case sl: // Line spacing
            // Same sign rule as row height: sl0 gives automatic spacing, a positive value is a
            // minimum and a negative one exact, so sl-240 gives 240 with the exact rule.
            if (parameter == 0) {
                paraProperties.setLineSpacing(0, SpacingRule.AUTO);
            } else if (parameter > 0) {
                paraProperties.setLineSpacing(parameter, SpacingRule.ATLEAST);
            } else {
                paraProperties.setLineSpacing(Math.abs(parameter), SpacingRule.EXACT);
            }
            break;
        case slmult: // Line spacing multiple of a line
            // Only slmult1 changes the rule to automatic; slmult0 and other values leave the
            // spacing set by sl unchanged.
            if (parameter == 0) { // ignore
            } else if (parameter == 1) {
                paraProperties.setLineSpacingRule(SpacingRule.AUTO);
            }
            break;
        case contextualspace:
            paraProperties.setContextualSpace(true);
            break;

        case brdrt: // Create TOP border
            // Each side command creates the paragraph border container on first use and installs a
            // fresh current border for that side only.
            border = new Border();
            if (paraProperties.getParaBorder() == null) {
                paraProperties.setParaBorder(new ParaBorder());
            }
            paraProperties.getParaBorder().setTop(border);
            break;
        case brdrb: // Create BOTTOM border
            border = new Border();
            if (paraProperties.getParaBorder() == null) {
                paraProperties.setParaBorder(new ParaBorder());
            }
            paraProperties.getParaBorder().setBottom(border);
            break;
        case brdrl: // Create LEFT border
            border = new Border();
            if (paraProperties.getParaBorder() == null) {
                paraProperties.setParaBorder(new ParaBorder());
            }
            paraProperties.getParaBorder().setLeft(border);
            break;
        case brdrr: // Create RIGHT border
            border = new Border();
            if (paraProperties.getParaBorder() == null) {
                paraProperties.setParaBorder(new ParaBorder());
            }
            paraProperties.getParaBorder().setRight(border);
            break;
        case brdrbar: // Create BAR border
            border = new Border();
            if (paraProperties.getParaBorder() == null) {
                paraProperties.setParaBorder(new ParaBorder());
            }
            paraProperties.getParaBorder().setBar(border);
            break;
        case box: // Create borders for all sides of the paragraph
            // The same Border object is placed on all four sides, so one set of style commands
            // after box changes every side together.
            border = new Border();
            if (paraProperties.getParaBorder() == null) {
                paraProperties.setParaBorder(new ParaBorder());
            }
            paraProperties.getParaBorder().setTop(border);
            paraProperties.getParaBorder().setBottom(border);
            paraProperties.getParaBorder().setLeft(border);
            paraProperties.getParaBorder().setRight(border);
            break;

        case brdrbtw: // Create BETWEEN border
            border = new Border();
            if (paraProperties.getParaBorder() == null) {
                paraProperties.setParaBorder(new ParaBorder());
            }
            paraProperties.getParaBorder().setBetween(border);
            break;

        case brdrs: // For the current border, select: single-thickness border
            // The scale is read only when brdrw runs, so brdrth must come before brdrw: brdrth
            // then brdrw15 stores the point value of 15 twips times 2.
            borderWidthScale = 1.0f;
            break;
        case brdrth: // For the current border, select: double-thickness border
            borderWidthScale = 2.0f;
            break;
        case brdrsh: // For the current border, set shadow attribute
            border.setShadow(true);
            break;
        // For the current border, select the line style
        case brdrdot: // Line type: Dots
            border.setPenStyle(2);
            break;
        case brdrdash: // Line type: Dash
            border.setPenStyle(1);
            break;
        case brdrdashd:
        case brdrdashdot: // Line type: Dash
            border.setPenStyle(3);
            break;
        case brdrdashdd:
        case brdrdashdotdot: // Line type: Double-Dash
            border.setPenStyle(4);
            break;
        case brdrdb: // Line type: Double Type
        case brdrhair: // Line type: Hairline
        case brdrtriple: // Line type: Triple Thickness
        case brdrinset: // Line type: Inset
        case brdroutset: // Line type: Outset
        case brdrtnthsg: // Line type: Thick Inside / Thin Outside, single
                         // thickness
        case brdrthtnsg: // Line type: Thin Inside / Thick Outside, single
                         // thickness
        case brdrtnthtnsg: // Line type: Thin Inside / Thick Middle / Thin
                           // Outside, single thickness
        case brdrtnthmg: // Line type: Thick Inside / Thin Outside, middle
                         // thickness
        case brdrthtnmg: // Line type: Thin Inside / Thick Outside, middle
                         // thickness
        case brdrtnthtnmg: // Line type: Thin Inside / Thick Middle / Thin
                           // Outside, middle thickness
        case brdrtnthlg: // Line type: Thick Inside / Thin Outside, double
                         // thickness
        case brdrthtnlg: // Line type: Thin Inside / Thick Outside, double
                         // thickness
        case brdrtnthtnlg: // Line type: Thin Inside / Thick Middle / Thin
                           // Outside, double thickness
        case brdrwavy: // Line type: Single Wavy
        case brdrwavydb: // Line type: Double Wavy
        case brdrdashdotstr: // Line type: Striped
        case brdremboss: // Line type: Emboss
        case brdrengrave: // Line type: Engrave
            // All of these line types get the same pen style value, so the distinctions between
            // them are not kept.
            border.setPenStyle(0);
            break;
        case brdrnone: // For the current border, set no border
            // A zero width stands for no border; a later brdrw in the same border overrides it.
            border.setBorderWidth(0.0f);
            break;
        case brdrframe: // Frame border
            border.setFrame(true);
            break;

        case brdrw: // Width of the border
            // Width is converted from twips to points, then multiplied by the scale in effect at
            // that moment.
            border.setBorderWidth((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS,
                    parameter) * borderWidthScale);
            break;
        case brdrcf: // Color index of border
            border.setColor(rtfParser.getDocumentMediator().getColorAt(parameter));
            break;
        case brsp: // Spacing between border and text
            border.setSpace((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
            break;

        default:
            break;
        }

    }

    /**
     * Converts the margin from twips to points once, then sets that side on every cell the main
     * parser holds at the current depth. Cells without properties are skipped, and a null list
     * changes nothing.
     */
    private void setCellMargins(CellMargin side, int margin) {
        ArrayList<TableCell> arrayList = rtfMainDocumentParser.getAllTableCells(tableDepth);
        if (arrayList != null) {
            float marginFt = (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, margin);
            for (TableCell tableCell : arrayList) {
                TableCellProperties tableCellPropertiesCurrentCell = tableCell
                        .getTableCellProperties();

                if (tableCellPropertiesCurrentCell != null) {
                    switch (side) {
                    case TOP:
                        tableCellPropertiesCurrentCell.getCellMargins().setTop(marginFt);
                        break;
                    case LEFT:
                        tableCellPropertiesCurrentCell.getCellMargins().setLeft(marginFt);
                        break;
                    case BOTTOM:
                        tableCellPropertiesCurrentCell.getCellMargins().setBottom(marginFt);
                        break;
                    case RIGHT:
                        tableCellPropertiesCurrentCell.getCellMargins().setRight(marginFt);
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    /**
     * Picks the context for a group that starts with a control word. Pictures and shapes get their
     * own contexts; shppict and nesttableprops continue in a copy of this context, so their
     * commands act as ordinary content; any other starting command has the whole group ignored.
     */
    @Override
    public void processGroupStart(ContextStack stack, Command command, int parameter,
            boolean parameterUsed, boolean isSpecialCommand) {

        switch (command) {
        case pict:
            stack.push(new PictureContext(rtfParser));
            break;
        case shppict:
            stack.push(new ContentGroupContext(this));
            break;
        case shp:
            stack.push(new ShapeContext(rtfParser));
            break;
        case nesttableprops:
            stack.push(new ContentGroupContext(this));
            break;
        case field:
            // The field context receives this context so field results can be emitted with the
            // current formatting.
            stack.push(new FieldContext(this));
            break;
        default:
            stack.push(new IgnoreContext());
            break;
        }
    }

    /**
     * A group with no starting control word inherits a cloned copy of this context's state.
     */
    @Override
    public void processGroupStart(ContextStack processorStack) {
        processorStack.push(new ContentGroupContext(this));
    }

    /**
     * Raw character bytes are dropped; text reaches the document only through processString.
     */
    @Override
    public void processCharacterBytes(byte[] data) {
        // Ignore
    }

    @Override
    public void processString(String text) {
        // Each string becomes its own run with the formatting in effect when it arrives.
        addText(text, false);
    }

    @Override
    public void processBinaryBytes(byte[] data) {
        // Ignore
    }

    /**
     * Returns the row border overrides, creating them on first use; the row command clears the
     * field again after attaching it to a row.
     */
    private TableProperties getTablePropertiesException() {
        if (tablePropertiesException == null) {
            tablePropertiesException = new TableProperties();
        }
        return tablePropertiesException;
    }

    /**
     * Delegates to the base class, which handles leaving the group on the stack.
     */
    @Override
    public void processGroupEnd(ContextStack processorStack) {
        super.processGroupEnd(processorStack);
    }

}
