package com.brinemex.documents.word.layoutengine;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.dom.Border;
import com.brinemex.core.dom.CompositeDocItem;
import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.IWordDrawing;
import com.brinemex.core.dom.Line;
import com.brinemex.core.dom.ParaBorder;
import com.brinemex.core.dom.Paragraph;
import com.brinemex.core.dom.ParagraphProperties;
import com.brinemex.core.dom.RawPageTextItems;
import com.brinemex.core.dom.Rect;
import com.brinemex.core.dom.Run;
import com.brinemex.core.dom.RunProperties;
import com.brinemex.core.dom.Section;
import com.brinemex.core.dom.Tab;
import com.brinemex.core.dom.TextBox;
import com.brinemex.core.dom.TextItem;
import com.brinemex.core.dom.WrapSquare;
import com.brinemex.core.enums.AutoFit;
import com.brinemex.core.enums.BreakType;
import com.brinemex.core.enums.CombineMode;
import com.brinemex.core.enums.HAlignment;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.core.enums.SpacingRule;
import com.brinemex.core.enums.TabStopChar;
import com.brinemex.core.enums.TabStopValue;
import com.brinemex.core.graphics.Font;
import com.brinemex.core.graphics.IGraphicsSurface;
import com.brinemex.core.graphics.Rectangle;
import com.brinemex.core.graphics.Size;
import com.brinemex.core.graphics.SolidBrush;
import com.brinemex.documents.OutParameters;
import com.brinemex.documents.dom.Break;
import com.brinemex.documents.dom.ClipRect;
import com.brinemex.documents.dom.Field;
import com.brinemex.documents.dom.NumPagesField;
import com.brinemex.documents.dom.PageField;
import com.brinemex.documents.dom.Styles;
import com.brinemex.documents.dom.Table;
import com.brinemex.documents.dom.TextLine;
import com.brinemex.documents.enums.CauseForCompletion;
import com.brinemex.documents.pdf.readers.TtcReader;
import com.brinemex.documents.word.dom.HeaderFooterElementTag;
import com.brinemex.documents.word.dom.ParagraphTag;
import com.brinemex.documents.word.dom.TextItemTag;
import com.brinemex.documents.word.dom.WordImage;
import com.brinemex.documentstudio.Framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Stateful layout engine for a single region. Its cursor, border and drawing fields carry over
 * from one processParagraph call to the next, so one instance serves one sequence of paragraphs;
 * restart or setDisplayRegion reposition it for further use. setGraphicSurface must be called
 * before any layout because measuring, baselines and visibility tests all go through
 * graphicSurface.
 */
public class PageLayoutEngine
{
    private Section section;
    /**
     * Shared with the caller; markLeftOver writes the paragraph, item index and run item index
     * where layout must resume when the region fills up.
     */
    PageStatus pageStatus;

    /**
     * Output list: finished text lines, run border lines and flushed paragraph border lines are
     * appended here unless processParagraph or finalizeLayout is given a separate destination
     * list.
     */
    private ArrayList<DocItem> pageElements = new ArrayList<DocItem>();

    /**
     * Drawings with a wrap setting that have already been positioned in this region;
     * findDrawingPosition checks every later text position against each of them.
     */
    private ArrayList<DocItem> drawingItems = new ArrayList<DocItem>();
    /**
     * Created lazily, only when a floating image or text box with no wrap setting is laid out; it
     * gets the behind-document drawings, while foregroundItems gets the others.
     */
    private ArrayList<DocItem> backgroundItems;
    private ArrayList<DocItem> foregroundItems;


    /**
     * Images and text boxes are positioned by two separate DrawingLayoutEngine instances, each fed
     * the current paragraph and run anchors just before positionDrawing.
     */
    private final DrawingLayoutEngine imageDrawingEngine;
    private final DrawingLayoutEngine drawingLayoutEngine;

    
    /**
     * Left x where each paragraph's first run starts; set from the region in the constructor and
     * setDisplayRegion, and replaceable through setX.
     */
    private float leftEdge;
    /**
     * Vertical cursor for the region: the top of the next content. Spacing, borders and finished
     * lines all move it down; layoutParagraph writes back the y reached when it stops.
     */
    private float currentY;
    /**
     * Anchors handed to the drawing engines so floating drawings can be placed relative to the
     * current paragraph top, the top of the current run and the x reached by the last text item.
     */
    private float currentParaTop;
    private float currentRunTop;
    private float currentRunRight;

    private int pageNumber;
    private int sectionIndex;
    private IGraphicsSurface graphicSurface;

    /**
     * Y reached after the most recent line or line break; reset to currentY whenever the cursor is
     * moved from outside.
     */
    private float lastLineY;
    private float lastParaLastLineHeight;
    
    /**
     * Floating images already positioned; layoutParagraph skips any image found here, so an image
     * is not placed twice when a paragraph is laid out again after overflowing.
     */
    private HashMap<IWordDrawing, Boolean> visitedImagesMap = new HashMap<IWordDrawing, Boolean>();
    /**
     * Makes markLeftOver record only the first overflow point; restart clears it.
     */
    private boolean leftOverSet;

    private Rectangle displayRegion;

    /**
     * Paragraph border lines held back instead of being emitted at once, because
     * handleParagraphBorder removes the last one (the previous bottom line) when the next
     * paragraph continues the same border.
     */
    private ArrayList<Line> pendingBorderLines = new ArrayList<Line>();

    private RawPageTextItems rawPageSearchItems = new RawPageTextItems();

    /**
     * Set when a page break inside a run is consumed; cleared at the start of every
     * processParagraph, so it describes only the most recent paragraph.
     */
    private boolean pageBreakEncountered;

    /**
     * Contextual-spacing flag and space-after of the previous paragraph, used by processParagraph
     * to collapse spacing between paragraphs of the same style.
     */
    private boolean prevContextualSpace;
    private int prevParaSpaceAfter;

    /**
     * True while consecutive paragraphs share a border; handleParagraphBorder uses it to decide
     * between merging with the previous border and starting a new one.
     */
    private boolean paraBorderActive = false;
    /**
     * Left and right edge lines created by addBorderLines for bordered runs, flushed to
     * pageElements when the run border ends.
     */
    private ArrayList<Line> runBorderLines = new ArrayList<Line>();

    /**
     * Border lines still being extended: paragraph borders reuse the left and right lines, run
     * borders the top and bottom lines, by moving their end points instead of creating new lines.
     */
    private Line leftBorderLine = null;
    private Line topBorderLine = null;
    private Line bottomBorderLine = null;
    private Line rightBorderLine = null;
    /**
     * Origin of the current paragraph's border box, captured by handleParagraphBorder before any
     * border spacing is added.
     */
    private float paragraphLeftX;
    private float paragraphTopY;

    /**
     * Border of the last bordered paragraph; buildParaBorderLines reads its between-border when
     * sameBorderAsPrev is set.
     */
    private ParaBorder previousParaBorder = null;
    private boolean sameBorderAsPrev = false;
    private ParagraphProperties previousParagraphProperties = null;
    
    /**
     * Tracks an open run border so adjacent runs with equal border properties are drawn as one
     * box.
     */
    private boolean runBorderActive = false;
    private Border previousRunBorder = null; 

    /**
     * True until the first TextLine is created in the region. It suppresses page-break-before at
     * the top, and callers pass it to layoutInlineItem so a drawing at the top of a region is not
     * pushed to the next one.
     */
    private boolean atPageStart = true;
    /**
     * Style of the previous paragraph; contextual spacing is only dropped when the new paragraph
     * has the same style id.
     */
    private String previousStyleId = "";

    /**
     * Starts the cursor at the top-left of displayRegion. Nothing is measured here, so the
     * graphics surface can still be supplied afterwards through setGraphicSurface.
     */
    public PageLayoutEngine(Section currentSection, PageStatus pageState,
            Rectangle displayRegion, int pageNum, int currentSectionIndex)
    {
        this.imageDrawingEngine = new DrawingLayoutEngine();
        this.drawingLayoutEngine = new DrawingLayoutEngine();

        this.section = currentSection;
        this.pageStatus = pageState;
        this.pageNumber = pageNum;
        this.displayRegion = displayRegion;
        this.sectionIndex = currentSectionIndex;

        leftEdge = (float) displayRegion.getLeft();
        currentY = (float) displayRegion.getTop();

        if (lastLineY != 0)
            lastLineY = 0;

        lastLineY = currentY;
    }

    /**
     * Finishes the lines built by layoutParagraph: attaches each to the paragraph, moves it to its
     * baseline, applies right and center tab shifts and paragraph alignment, records its text for
     * search and appends it to drawings when that list is given, else to pageElements. An empty
     * paragraph that did not overflow only advances currentY by one line.
     */
    private void layoutTextLines(Paragraph paragraph, ArrayList<DocItem> drawings, boolean paragraphOverflow, ArrayList<TextLine> textLines)
    {
        // Keeps the top of the line currently being placed, so after the loop the last line's full
        // height can be measured from its top.
        float lastPageCurrentY = currentY;
        ParagraphProperties paraProps = paragraph.getFinalParagraphProperties();

        // Drop all lines when none of them holds any item
        if (textLines != null)
        {
            // Scans for any line holding at least one item; when none does, the list is cleared
            // and the paragraph falls into the empty-paragraph branch below.
            boolean textFound = false;
            Iterator<TextLine> itr = textLines.iterator();
            while (itr.hasNext())
            {
                TextLine textLine = itr.next();
                if (textLine.getCount() > 0)
                {
                    textFound = true;
                    break;
                }
            }

            if (!textFound)
                textLines.clear();
        }

        // Cleared first so an overflowing paragraph contributes no space-after to whatever
        // follows; it is set again only when the paragraph ends here with content, or is empty.
        prevParaSpaceAfter = 0;

        // Empty paragraph: advances by the height of the default font plus the extra line spacing.
        // With a 12-point height and a 1.5-line multiple (360), getLineSpacing returns (360/240 -
        // 1) * 12 = 6, so currentY grows by 18.
        if (!paragraphOverflow && (textLines == null || (textLines.size() == 0)))
        {
            prevParaSpaceAfter = (int)paraProps.getSpaceAfter();

            float lineHeight = measureLineHeight(paragraph);
            float inBetweenSpaceInEmptyLines = (float) getLineSpacing(paraProps, lineHeight, true);
            currentY += lineHeight + inBetweenSpaceInEmptyLines;

            return;
        }

        // An overflow with no lines (page break before, or an obstacle drawing) leaves currentY
        // where layoutParagraph put it.
        if (textLines == null)
            return;

        for (int i = 0; i < textLines.size(); i++)
        {
            TextLine textLine = textLines.get(i);

            paragraph.addLayoutedChild(textLine);
            textLine.setParent(paragraph);

            paragraph.setCharCount(paragraph.getCharCount() + textLine.getCharCount());
            
            // For at-least and exact rules, getLineSpacing with a height of 0 returns the full
            // rule value, which becomes the line's actual height; under the usual 20 twips per
            // point a value of 240 gives 12.
            if (paraProps.getLineSpacingRule() == SpacingRule.ATLEAST || paraProps.getLineSpacingRule() == SpacingRule.EXACT)
            {
                float actualSpaceBetweenLines = (float) getLineSpacing(paraProps, 0, true);
                textLine.setActualLineHeight(actualSpaceBetweenLines); 
            }
            lastPageCurrentY = currentY;
            // currentY takes the y returned by moveToBaseLine, so each line is placed below the
            // previous one and the cursor follows the lines one by one.
            currentY = textLine.moveToBaseLine(currentY);
            
            // Trimming runs before tab and alignment shifts, so the positions used below come from
            // the trimmed line.
            textLine.trimSpaces();
            
            // Explicit tabs are keyed by the index of the first item after the tab, as recorded by
            // layoutInlineItem when the item was added.
            Iterator<Map.Entry<Integer, Tab>> tabIterator = textLine.getExplicitTabs().entrySet().iterator();
            
            while (tabIterator.hasNext())
            {
                Map.Entry<Integer, Tab> entry = tabIterator.next();
                Tab tab = entry.getValue();
                int tabIndex = entry.getKey();
                
                // Skips keys that point past the end of the line, for example key 3 on a line of
                // three items.
                if (tabIndex >= textLine.getCount() || (textLine.getCount() - 1) < 0)
                    continue;
                
                if (tab.getTabStopValue() == TabStopValue.END)
                {
                    // End tab: shifts the items from tabIndex on so the line ends at the tab
                    // position. With region left 72, tab at 300 and a line from 72 that is 200
                    // wide, the shift is 372 - 272 = 100.
                    float endPos = (tab.getPosition() + ((float)displayRegion.getLeft()) - (textLine.getX() + textLine.getWidth()));
                    float posOfFirstTextAfterTab = textLine.getItem(tabIndex).getX();
                    float allowedLeftX = ((float)displayRegion.getLeft()) + paraProps.getLeftIndent();

                    // The shift is reduced so the first shifted item never starts left of the
                    // paragraph's left indent.
                    if (posOfFirstTextAfterTab + endPos < allowedLeftX)
                        endPos += (allowedLeftX - (posOfFirstTextAfterTab + endPos));

                    textLine.shiftTextItemsHorizontally(endPos, tabIndex);
                }
                else if (tab.getTabStopValue() == TabStopValue.CENTER)
                {
                    // Center tab: shifts so the middle of the line sits on the tab position,
                    // clamped first at the left indent and then at the right margin; the right
                    // clamp runs last and wins when both apply.
                    float centerPos = tab.getPosition() + ((float)displayRegion.getLeft()) - (textLine.getX() + textLine.getWidth()/2);
                    float posOfFirstTextAfterTab = textLine.getItem(tabIndex).getX();
                    float allowedLeftX = ((float)displayRegion.getLeft()) + paraProps.getLeftIndent();

                    if (posOfFirstTextAfterTab + centerPos < allowedLeftX)
                        centerPos += (allowedLeftX - (posOfFirstTextAfterTab + centerPos));
                    
                    float posOfLastTextInTab = textLine.getItem(textLine.getCount() - 1).getX() + textLine.getItem(textLine.getCount() - 1).getWidth();
                    float allowedRightX = ((float)displayRegion.getRight()) - paraProps.getRightIndent();
                    
                    if (posOfLastTextInTab + centerPos > allowedRightX)
                        centerPos -= (posOfLastTextInTab + centerPos - allowedRightX);

                    textLine.shiftTextItemsHorizontally(centerPos, tabIndex);
                }
            }
            
            // Alignment works from the right edge of the last item's bounding rect; lines with no
            // items are not shifted.
            int indexOfLastLayoutedItem = textLine.getCount() - 1;

            if (indexOfLastLayoutedItem >= 0)
            {
                float horizontalShift = 0;

                switch (paraProps.gethAlignment())
                {
                    case RIGHT:
                        // Right alignment
                        horizontalShift = (((float) displayRegion.getRight()) - ((float) paraProps.getRightIndent()) - textLine.getItem(indexOfLastLayoutedItem).getBoundingRect().getLeft() - textLine.getItem(indexOfLastLayoutedItem).getBoundingRect().getWidth());
                        // With region right 540, no right indent and the last item ending at 400,
                        // every item moves 140 right; center alignment below moves half, 70.
                        textLine.shiftTextItemsHorizontally(horizontalShift);
                        break;
                    case CENTER:
                        // Center alignment
                        horizontalShift = (((float) displayRegion.getRight()) - ((float) paraProps.getRightIndent()) - textLine.getItem(indexOfLastLayoutedItem).getBoundingRect().getLeft() - textLine.getItem(indexOfLastLayoutedItem).getBoundingRect().getWidth()) / 2;
                        textLine.shiftTextItemsHorizontally(horizontalShift);
                        break;
                    case JUSTIFY:
                        // Justify alignment
                        if (i < (textLines.size() - 1)) // Don't apply justification if its last line in this paragraph
                        {
                            // The gap between the last item and the right margin is handed to
                            // justifyTextLine to spread across the line.
                            horizontalShift = (((float) displayRegion.getRight()) - ((float) paraProps.getRightIndent()) - textLine.getItem(indexOfLastLayoutedItem).getBoundingRect().getLeft() - textLine.getItem(indexOfLastLayoutedItem).getBoundingRect().getWidth());
                            textLine.justifyTextLine(horizontalShift);
                        }
                        break;
                }
            }

            Iterator<DocItem> itr = textLine.iterator();

            while (itr.hasNext())
            {
                DocItem textLineElement = itr.next();

                if (textLineElement instanceof TextItem)
                {
                    TextItem textItem = (TextItem) textLineElement;

                    // add to rawPageSearch
                    rawPageSearchItems.getTextBuilder().append(textItem.getText());
                    // Text items are appended to the page's search text in line order, so the
                    // search string follows the visual order of the lines.
                    rawPageSearchItems.getItems().add(textItem);
                }
            }

            // A non-null list (the destination passed to processParagraph) receives the lines
            // instead of pageElements.
            if (drawings != null)
            {
                drawings.add(textLine);
            }
            else
                pageElements.add(textLine);
        }

        // After the loop, makes sure the cursor is at least the last line's top plus its spacing
        // and content height: top 100, spacing 0 and content 14 give at least 114.
        int size = textLines.size() - 1;

        if (size >= 0)
        {
            float lineContentHeight = (float) textLines.get(size).getLineContentHeight();
            float textHeight = (float) textLines.get(size).getTextHeight();

            float inBetweenSpace = (float) getLineSpacing(paraProps, textHeight, true);

            if (lastPageCurrentY + inBetweenSpace + lineContentHeight > currentY)
                currentY = lastPageCurrentY + inBetweenSpace + lineContentHeight;
            
            lastLineY = currentY;

            // Space-after is only remembered when the last line holds items.
            int count = textLines.get(size).getCount() - 1;

            if (count >= 0)
            {
                prevParaSpaceAfter = (int)paraProps.getSpaceAfter();
            }
        }

    }

    /**
     * Lays out the result runs of a field at the given position. Page-number and page-count fields
     * get their text replaced by a new measured text item; any other field is refreshed and laid
     * out as an ordinary run. Returns params in the order overflow, x, y, lineStart; a field with
     * no result returns its inputs unchanged.
     */
    private OutParameters layoutField(Field field, int numItem, int totalItems, boolean paragraphOverflow, float currentX, float currentY, 
            Paragraph currentParagraph, ArrayList<TextLine> textLines, boolean lineStart, ArrayList<NumPagesField> allNumPagesFields, HeaderFooterElementTag headerFooterTag)
    {

        if(field.getResult() == null)
        {
            OutParameters result = new OutParameters();
            result.params.add(paragraphOverflow);
            result.params.add(currentX);
            result.params.add(currentY);
            result.params.add(lineStart);
            return result;
        }
        
        for (int k = 0; k < field.getResult().size(); k++)
        {
            DocItem item = (DocItem) field.getResult().get(k);

            if (item instanceof Run)
            {
                Run r = (Run) item;
                // The run's baseline offset comes from its font on the graphics surface, as is
                // done for ordinary runs in layoutParagraph.
                r.setBaseLineOffset(graphicSurface.getBaseLine(r.getFinalRunProperties().getFont()));
                
                if (field instanceof PageField)
                {
                    PageField pf = (PageField) field;
                    TextItem txtItem = null;

                    // The current page number becomes the text; when pageNumber is 0 a fixed
                    // string from TtcReader.decodeString is used instead.
                    if (pageNumber == 0)
                        txtItem = new TextItem(TtcReader.decodeString(""), r.getFinalRunProperties());
                    else
                        txtItem = new TextItem(Integer.toString(pageNumber), r.getFinalRunProperties());

                    // The item is measured through its tag before layout, since layoutInlineItem
                    // reads its width and height.
                    TextItemTag textTag = new TextItemTag(txtItem);
                    txtItem.setTag(textTag);
                    textTag.measure(txtItem.getRunProperties(), graphicSurface, null, false, 0, false);

                    // When the paragraph has already overflowed, the item is still built and
                    // stored in the run but not placed.
                    if (!paragraphOverflow)
                    {
                       OutParameters layoutItemOutput =  layoutTextItem(currentX, currentY, txtItem, textLines, currentParagraph, lineStart, false);
                       currentX = (float)layoutItemOutput.params.get(0);
                       currentY = (float)layoutItemOutput.params.get(1);
                       lineStart = (boolean)layoutItemOutput.params.get(2);
                       paragraphOverflow = (boolean)layoutItemOutput.result;

                    }
                    
                    // The run's content is replaced by the single new item, and the field and the
                    // header/footer tag keep a reference to that same item.
                    r.clear();                    
                    pf.setTextItem(txtItem);
                    r.add(txtItem);
                    
                    if(headerFooterTag != null)
                        headerFooterTag.getPageFieldList().add(pf);
                }

                else if (field instanceof NumPagesField)
                {
                    NumPagesField npf = (NumPagesField) field;
                    // A page-count field gets a fixed text from Styles.decodeString, measured and
                    // placed like the page number.
                    TextItem txtItem = new TextItem(Styles.decodeString(""), r.getFinalRunProperties());

                    TextItemTag textTag = new TextItemTag(txtItem);
                    txtItem.setTag(textTag);
                    textTag.measure(txtItem.getRunProperties(), graphicSurface, null, false, 0, false);

                    if (!paragraphOverflow)
                    {
                       OutParameters layoutItemOutput =  layoutTextItem(currentX, currentY, txtItem, textLines, currentParagraph, lineStart, false);
                       currentX = (float)layoutItemOutput.params.get(0);
                       currentY = (float)layoutItemOutput.params.get(1);
                       lineStart = (boolean)layoutItemOutput.params.get(2);
                       paragraphOverflow = (boolean)layoutItemOutput.result;
                    }
                    
                    r.clear();
                    npf.setTextItem(txtItem);
                    r.add(txtItem);
                    if(headerFooterTag != null)
                        headerFooterTag.getNumPagesFieldList().add(npf);
                    // Each page-count field is added to the caller's list once, even when its
                    // header or footer is laid out on several pages.
                    if(!allNumPagesFields.contains(npf))
                        allNumPagesFields.add(npf);
                }
                else
                {
                    // Any other field is refreshed first, then its run is laid out from item 0
                    // with the field's paragraph index.
                    field.UpdateFieldForViewer();

                    OutParameters runOuput =  layoutRun(r, numItem, totalItems, 0, paragraphOverflow, currentX, currentY, currentParagraph, textLines, lineStart);

                    paragraphOverflow = (boolean)runOuput.params.get(0);
                    currentX = (float)runOuput.params.get(1);
                    currentY = (float)runOuput.params.get(2);
                    lineStart = (boolean)runOuput.params.get(3);
                    
                    // Stops at the first run that overflows; layoutRun has already recorded the
                    // resume point.
                    if (paragraphOverflow)
                    {
                        OutParameters result = new OutParameters();

                        result.params.add(paragraphOverflow);
                        result.params.add(currentX);
                        result.params.add(currentY);
                        result.params.add(lineStart);
                        return result;
                    }
                }
            }    
        }

        OutParameters result = new OutParameters();

        result.params.add(paragraphOverflow);
        result.params.add(currentX);
        result.params.add(currentY);
        result.params.add(lineStart);

        return result;
    }

    public void setBackgroundItems(ArrayList<DocItem> backgroundItems)
    {
        this.backgroundItems = backgroundItems;
    }

    /**
     * Moves a candidate text rectangle right, and down to new lines, until the graphics surface no
     * longer reports it against any wrapping drawing in drawingItems. Returns params x, y,
     * lineBroken; result is true only when the search ran past the bottom and the content must
     * move to the next region.
     */
    private OutParameters findDrawingPosition(float currentX,
            float currentY, float curWordWidth, float wordHeight,
            boolean lineStart, float lineContentHeight, float lineHeight, Paragraph paragraph, boolean lineBroken)
    {

        // Zero heights are replaced by 10 so that each line step below actually moves down.
        if (lineContentHeight == 0f)
            lineContentHeight = 10f;

        if (lineHeight == 0f)
            lineHeight = 10f;

        // collect drawings
        ArrayList<DocItem> drawings = new ArrayList<DocItem>();

        // Works on a copy of drawingItems.
        for (int i = 0; i < drawingItems.size(); i++)
            drawings.add(drawingItems.get(i));

        OutParameters posParams = computeIndents(paragraph);

        float firstLineX = (float)posParams.params.get(0);
        float lineX = (float)posParams.params.get(1);
        
        ParagraphProperties paragraphProperties = paragraph.getFinalParagraphProperties();
        float spaceBetweenLines = (float) getLineSpacing(paragraphProperties, lineHeight, true);

        // Horizontal step: 5 for drawings without square wrap; for square wrap it becomes the x
        // just right of the drawing.
        float previousX = 5f;

        for (int i = 0; i < drawings.size(); i++)
        {
            DocItem item = drawings.get(i);

            if (item instanceof WordImage)
            {
                WordImage image = (WordImage) item;

                // A drawing larger than the region cannot be stepped around, so the search stops
                // there with the position unchanged and no overflow.
                if (displayRegion.getWidth() < image.getWidth() || displayRegion.getHeight() < image.getHeight())
                {
                    // Image won't fit the region, stop searching
                    OutParameters output = new OutParameters();
                    output.params.add(currentX);
                    output.params.add(currentY);
                    output.params.add(lineBroken);
                    output.result = false;
                    
                    return output;
                }
                
                // Square wrap: jump target is the drawing's right edge plus its text distance plus
                // 1, kept at least as large as any earlier target.
                if (image.getWrap() instanceof WrapSquare)
                    previousX = (float) Math.max(image.getX() + image.getWidth() + image.getRightDistFromText() + 1, previousX);
                else
                    previousX = 5f;
                
                // Loops while there is room above the bottom and the surface's isVisible test of
                // the drawing's extent against the candidate rectangle holds.
                while (currentY + spaceBetweenLines + lineContentHeight < (float) displayRegion.getBottom()
                        && !isDrawingClipped(image, getDisplayRegion(), new Rectangle(currentX, currentY, curWordWidth, wordHeight)))
                {
                    // Square wrap sets x to the target and then raises the target by 5 for the
                    // next pass: a drawing ending at 200 with distance 9 gives x = 210, then 215,
                    // 220. Other wraps add 5 to x on each pass.
                    if (image.getWrap() instanceof WrapSquare)
                    {
                        currentX = previousX;
                        previousX = (float) previousX + 5;
                    }
                    else
                        currentX += previousX;

                    // Past the right margin (or not enough room for the word): the position moves
                    // one line down, to the first-line x when lineStart is set, else to the normal
                    // left indent.
                    if (currentX > (float) displayRegion.getRight() - (float) paragraphProperties.getRightIndent()
                            || currentX + curWordWidth > (float) displayRegion.getRight() - (float) paragraphProperties.getRightIndent())
                    {
                        currentY += spaceBetweenLines + lineContentHeight;
                        lineBroken = true;

                        if (lineStart)
                            currentX = firstLineX;
                        else
                            currentX = lineX;
                    }

                    // No room for another line: returns the current position with result true.
                    if (currentY + spaceBetweenLines + lineContentHeight > (float) displayRegion.getBottom())
                    {
                        OutParameters output = new OutParameters();
                        output.params.add(currentX);
                        output.params.add(currentY);
                        output.params.add(lineBroken);
                        output.result = true;
                        
                        return output;
                    }
                }
            }
            else if (item instanceof TextBox)
            {
                TextBox textBox = (TextBox)item;
                
                if (displayRegion.getWidth() < textBox.getWidth() || displayRegion.getHeight() < textBox.getHeight())
                {
                    // Text box won't fit the region, stop searching
                    OutParameters output = new OutParameters();
                    output.params.add(currentX);
                    output.params.add(currentY);
                    output.params.add(lineBroken);
                    output.result = false;

                    return output;
                }

                if (textBox.getWrap() instanceof WrapSquare)
                    previousX = (float) Math.max(textBox.getX() + textBox.getWidth() + textBox.getRightDistFromText() + 1, previousX);
                else
                    previousX = 5f;

                while (currentY + spaceBetweenLines + lineContentHeight < (float) displayRegion.getBottom()
                        && !isDrawingClipped(textBox, getDisplayRegion(), new Rectangle(currentX, currentY, curWordWidth, wordHeight)))
                {
                    if (textBox.getWrap() instanceof WrapSquare)
                    {
                        currentX = previousX;
                        previousX = (float) previousX + 5;
                    }
                    else
                        currentX += previousX;

                    if (currentX > (float) displayRegion.getRight() - (float) paragraphProperties.getRightIndent()
                            || currentX + curWordWidth > (float) displayRegion.getRight() - (float) paragraphProperties.getRightIndent())
                    {
                        currentY += spaceBetweenLines + lineContentHeight;
                        lineBroken = true;

                        if (lineStart)
                            currentX = firstLineX;
                        else
                            currentX = lineX;
                    }

                    if (currentY + spaceBetweenLines + lineContentHeight > (float) displayRegion.getBottom())
                    {
                        OutParameters output = new OutParameters();
                        output.params.add(currentX);
                        output.params.add(currentY);
                        output.params.add(lineBroken);
                        output.result = true;

                        return output;
                    }
                }
            }
        }

        OutParameters output = new OutParameters();
        output.params.add(currentX);
        output.params.add(currentY);
        output.params.add(lineBroken);
        output.result = false;
        
        return output;

    }

    /**
     * Lays out one run's items from startRunItemIndex: breaks end the page, column or line, and
     * text items go through layoutTextItem. Returns params overflow, x, y, lineStart. Each
     * overflow point is recorded with markLeftOver using this run's paragraph index.
     */
    private OutParameters layoutRun(Run run, int runIndex, int itemCount, int startRunItemIndex, boolean paragraphOverflow,
            float currentX, float currentY, Paragraph paragraph, ArrayList<TextLine> textLines, boolean lineStart)
    {
        boolean lineBroken = false;
        float lastLineContentHeight = 0;
        float lastLineHeight = 0;
        ParagraphProperties paraProps = paragraph.getFinalParagraphProperties();

        for (int k = startRunItemIndex; k < run.getCount(); k++)
        {
            DocItem item = run.getItem(k);

            if (item instanceof Break)
            {
                Break lineBreak = (Break) item;

                // Last-rendered page breaks only count when the compatibility setting allows it.
                // The break is marked applied so it does not fire again when the paragraph is
                // resumed in the next region.
                if ((lineBreak.getBreakType() == BreakType.PAGE || (lineBreak.getBreakType() == BreakType.LAST_RENDERED_PAGE_BREAK
                        && Framework.getWordCompatibilitySettings().isConsiderLastRenderedPageBreakElement()))
                        && !lineBreak.getBreakApplied())
                {
                    // Page break: continue on the next page after this break
                    pageBreakEncountered = true;
                    paragraphOverflow = true;
                    lineBreak.setBreakApplied(true);

                    // The resume point is the next item of this same run, and it is recorded only
                    // when further paragraph items follow this run.
                    if (runIndex < itemCount - 1 && k <= run.getCount())
                        markLeftOver(paragraph, runIndex, k + 1);
                }
                else if (lineBreak.getBreakType() == BreakType.COLUMN && !lineBreak.getBreakApplied())
                {
                    paragraphOverflow = true;
                    lineBreak.setBreakApplied(true);

                    if (runIndex < itemCount - 1 && k <= run.getCount())
                        markLeftOver(paragraph, runIndex, k + 1);
                }
                else if (lineBreak.getBreakType() == BreakType.LINE)
                {
                    lineBroken = true;

                    // A line break advances by the last line's spacing and content height; before
                    // any line exists both stay 0, so the break moves by getLineSpacing of a zero
                    // height.
                    if (textLines.size() > 0)
                    {
                        lastLineContentHeight = textLines.get(textLines.size() - 1).getLineContentHeight();
                        lastLineHeight = textLines.get(textLines.size() - 1).getTextHeight();
                    }

                    // New line starts at the left indent: with content height 14 and single auto
                    // spacing, y grows by 14.
                    currentX = (float) displayRegion.getLeft() + paraProps.getLeftIndent();
                    currentY = currentY + getLineSpacing(paraProps, lastLineHeight, true) + lastLineContentHeight;

                    // A line break that lands below the bottom overflows immediately, resuming at
                    // the item after the break.
                    if (currentY > displayRegion.getBottom())
                    {
                        paragraphOverflow = true;
                        markLeftOver(paragraph, runIndex, k + 1);

                        OutParameters result = new OutParameters();

                        result.params.add(paragraphOverflow);
                        result.params.add(currentX);
                        result.params.add(currentY);
                        result.params.add(lineStart);
                        return result;
                    }

                    lastLineY = currentY;
                    // Lines after a break use the normal indent instead of the first-line indent.
                    lineStart = false;
                }
            }
            else if (item instanceof TextItem)
            {
                TextItem textItem = (TextItem) item;

                // Only the first item of a run sets the run top, and it takes the engine's cursor,
                // not the local y.
                if (k == 0)
                    currentRunTop = this.currentY;

                if (!paragraphOverflow)
                {
                    OutParameters layoutItemOutput = layoutTextItem(currentX, currentY, textItem, textLines, paragraph, lineStart, lineBroken);

                    // The first text item of a run starts with no tab space before it.
                    if (k == 0)
                        textItem.setTabSpaceBeforeText(0);

                    // lineBroken is consumed by the first text item after a line break.
                    lineBroken = false;
                    currentX = (float)layoutItemOutput.params.get(0);
                    currentY = (float)layoutItemOutput.params.get(1);
                    lineStart = (boolean)layoutItemOutput.params.get(2);
                    paragraphOverflow = (boolean)layoutItemOutput.result;
                }

                // An overflowing text item was not placed, so the resume point is this item k
                // itself.
                if (paragraphOverflow)
                    markLeftOver(paragraph, runIndex, k);

                // Right end of the last text, used to anchor floating drawings.
                currentRunRight = currentX;
            }
        }

        OutParameters result = new OutParameters();

        result.params.add(paragraphOverflow);
        result.params.add(currentX);
        result.params.add(currentY);
        result.params.add(lineStart);

        return result;
    }

    /**
     * Computes the bounding box of all path items in the drawing's region and returns true when
     * the surface reports that box as not visible against targetRect. With no path items the box
     * stays inverted, from the integer maximum down to the minimum.
     */
    private boolean isDrawingClipped(IWordDrawing pictureShape, Rectangle pageDisplayRegion, Rectangle targetRect)
    {
        float minX = 2147483647, minY = 2147483647, maxX = -2147483648, maxY = -2147483648;
        
        for (DocItem pathItem : pictureShape.getRegion().getPathItems())
        {
            Rectangle boundingRect = null;
            // A path item can itself be a Rectangle, in which case it is used directly instead of
            // its bounding rect.
            if ((Object) pathItem instanceof Rectangle)
                boundingRect = (Rectangle) (Object) pathItem;
            else
                boundingRect = pathItem.getBoundingRect();
            
            if (minX > boundingRect.getX())
                minX = boundingRect.getX();

            if (minY > boundingRect.getY())
                minY = boundingRect.getY();

            if (maxX < boundingRect.getRight())
                maxX = boundingRect.getRight();

            if (maxY < boundingRect.getBottom())
                maxY = boundingRect.getBottom();
        }

        Rectangle boundingRect = new Rectangle(minX, minY, maxX - minX, maxY - minY);
            
        return !graphicSurface.isVisible(boundingRect, targetRect);
    }

    public float getX()
    {
        return leftEdge;
    }

    public ArrayList<DocItem> getPageElements()
    {
        return pageElements;
    }

    /**
     * Decides how this paragraph's border relates to the open one. An identical border continues
     * the box: the previous bottom line is removed and the cursor is moved to the between-border
     * position. A different or absent border flushes the pending lines. A new border opens a box
     * and moves the cursor below its top border.
     */
    private void handleParagraphBorder(Paragraph paragraph)
    {
        // Border box origin: the region's left x and the cursor after paragraph spacing.
        sameBorderAsPrev = false;
        paragraphLeftX = leftEdge;
        paragraphTopY = currentY;

        ParagraphProperties paraProps = paragraph.getFinalParagraphProperties();
        ParaBorder paraBorder = paraProps.getParaBorder();

        if (paraBorderActive)
        {
            if (paraBorder != null && paraBorder.doesBorderHaveSameProperties(previousParaBorder))
            {
                if (!pendingBorderLines.isEmpty())
                {
                    // The last pending line is the previous paragraph's bottom line that
                    // processParagraph just built, so it is dropped and the space it added is
                    // taken back; the new box top moves up with it.
                    if (previousParaBorder.getBottom() != null)
                    {
                        pendingBorderLines.remove(pendingBorderLines.size() - 1);
                        currentY -= previousParaBorder.getBottom().getSpace();
                        
                        paragraphTopY = currentY;
                    }

                    // The between-border space and width separate the two paragraphs instead.
                    if (previousParaBorder.getBetween() != null)
                        currentY += previousParaBorder.getBetween().getSpace() + previousParaBorder.getBetween().getBorderWidth();
                }

                sameBorderAsPrev = true;
            }
            else
            {
                // The border changed: pending lines and both side lines are emitted so a new box
                // starts fresh.
                if (!pendingBorderLines.isEmpty())
                {
                    pageElements.addAll(pendingBorderLines);
                    pendingBorderLines.clear();
                }

                if (rightBorderLine != null)
                {
                    pageElements.add(rightBorderLine);
                    rightBorderLine = null;
                }

                if (leftBorderLine != null)
                {
                    pageElements.add(leftBorderLine);
                    leftBorderLine = null;
                }

                // A different border stays active with its properties recorded; no border closes
                // the run of bordered paragraphs.
                if (paraBorder != null)
                {
                    previousParaBorder = paraBorder;
                }
                else
                    paraBorderActive = false;
            }
        }
        else
        {
            // First bordered paragraph after unbordered ones: leftovers are flushed, and the top
            // border's space and width push the content down, for example 4 + 1 = 5.
            if (paraBorder != null)
            {
                if(!pendingBorderLines.isEmpty())
                {
                    pageElements.addAll(pendingBorderLines);
                    pendingBorderLines.clear();
                }

                if (rightBorderLine != null)
                {
                    pageElements.add(rightBorderLine);
                    rightBorderLine = null;
                }

                if (leftBorderLine != null)
                {
                    pageElements.add(leftBorderLine);
                    leftBorderLine = null;
                }

                if (paraBorder.getTop() != null)
                    currentY += paraBorder.getTop().getSpace() + paraBorder.getTop().getBorderWidth();

                paraBorderActive = true;
                previousParaBorder = paraBorder;
            }
        }
    }

    /**
     * Finds where the next tab moves text starting at currentX. Returns params (updated 1-based
     * tab counter, a clone of a center or end tab or null) and the tab x as result. Explicit stops
     * are searched from the counter on; when none applies, the default stop is added to x.
     */
    private OutParameters findTabStop(float currentX, float tabCumulativeWidth, float tabSpaceBeforeDecimal, int tabCounter, ParagraphProperties parprop, boolean lineItemStart)
    {
        boolean custom = false;
        float tabPos = 0;
        Tab tab = null;
        Tab clonedTab = null;

        // The counter is 1-based after this increment, so tabs.get(tabCounter - 1) reads the next
        // unused stop.
        tabCounter++;

        // Text left of a positive left indent tabs to the indent first: region left 72, indent 36
        // and x 80 give 108.
        if (parprop.getLeftIndent() > 0)
        {
            float areaBounds = ((float) displayRegion.getLeft()) + ((float) parprop.getLeftIndent());
            if (currentX < areaBounds)
            {
                OutParameters result = new OutParameters();

                result.params.add(tabCounter);
                result.params.add(clonedTab);
                result.result = (Object)areaBounds;
                
                return result;
            }
        }

        List<Tab> tabs = parprop.getTabs();

        // Skips cleared stops and stops left of x, advancing the counter past each.
        while (tabs.size() >= tabCounter)
        {
            tab = tabs.get(tabCounter - 1);

            if (tab.getTabStopValue() != TabStopValue.CLEAR && (((float) displayRegion.getLeft() + tab.getPosition()) >= currentX))
                break;
            
            tabCounter++;

            tab = null;
        }

        if (tab != null)
        {
            tabPos = ((float) displayRegion.getLeft() + tab.getPosition());
            
            // Center and end tabs keep x where it is; the cloned stop is recorded on the line and
            // layoutTextLines shifts the text afterwards.
            if (tab.getTabStopValue() == TabStopValue.CENTER || tab.getTabStopValue() == TabStopValue.END) 
            {
                clonedTab = tab.clone();

                tabPos = currentX;
            }
            else if (tab.getTabStopValue() == TabStopValue.DECIMAL)
            {
                // Decimal tab: the stop minus the text width before the decimal point (or the
                // accumulated width when that is not positive): stop 300 and width 20 give 280,
                // never less than x.
                float tabStopPos = tabPos - tabCumulativeWidth;
                    
                if(tabSpaceBeforeDecimal > 0)
                    tabStopPos = tabPos - tabSpaceBeforeDecimal;
                
                if (tabStopPos < currentX)
                    tabStopPos = currentX;
                    
                tabPos = tabStopPos;
            }

            custom = true;
        }
        if (!custom)
        {
            // Default tab adds the default spacing to x: x 100 with spacing 36 gives 136. When the
            // default is not positive and no stop applies, 0 is returned.
            if (parprop.getDefaultTabStop() > 0)
            {
                tabPos = currentX + parprop.getDefaultTabStop();
            }
        }
        OutParameters result = new OutParameters();
        
        result.params.add(tabCounter);
        result.params.add(clonedTab);
        result.result = (Object)tabPos;
        
        return result;
    }

    /**
     * Public entry for one paragraph. Emits the previous paragraph's bottom border, applies
     * collapsed spacing, handles borders, lays out items and lines, then builds this paragraph's
     * top and side borders. Item indexes let a paragraph resume mid-way after an overflow; an end
     * index of -1 means all items. Returns the cause of completion in params and the overflow flag
     * as result.
     */
    public OutParameters processParagraph(Paragraph para, ArrayList<NumPagesField> numPagesFieldList, 
            HeaderFooterElementTag headerFooterElementTag, int startParaItemIndex, int endParaItemIndex, int startRunItemIndex, ArrayList<DocItem> destList)
    {
        // The bottom border of the previous paragraph is built only now, at the current cursor, so
        // it sits where that paragraph ended and can still be dropped by handleParagraphBorder
        // when the same border continues.
        if (previousParagraphProperties != null)
        {
            ParaBorder previousParaBorder = previousParagraphProperties.getParaBorder();
            if (previousParaBorder != null && previousParaBorder.getBottom() != null)
            {
                ArrayList<Line> borderLines = buildParaBorderLines(previousParagraphProperties, currentY, true);
                pendingBorderLines.addAll(borderLines);
            }
        }
        
        pageBreakEncountered = false;
        
        // getOverflowedParagraph is called on the tag, so the paragraph must already carry a
        // ParagraphTag here; the page number is kept from the region where the paragraph started.
        ParagraphTag paraTag = (ParagraphTag)para.getTag();
        if(!paraTag.getOverflowedParagraph())
            para.setPageNumber(pageNumber);

        ParagraphProperties paraProps = para.getFinalParagraphProperties();
        // Falls back to the paragraph's own properties and caches them as final properties.
        if(paraProps == null)
        {
            paraProps = para.getParagraphProperties();
            para.setFinalParagraphProperties(paraProps);
        }
        String newStyleId = para.getParagraphProperties().getStyleID();
        float spaceBefore = 0;

        // Space-before applies when set, or when this is a resumed paragraph and the previous one
        // had space after; contextual spacing cancels it for paragraphs of the same style.
        if ((paraTag.getOverflowedParagraph() && prevParaSpaceAfter > 0) || paraProps.getSpaceBefore() > 0)
        {
            spaceBefore = (float) paraProps.getSpaceBefore();

            boolean contextualSpace = paraProps.isContextualSpace();
            if (contextualSpace && newStyleId.equals(previousStyleId))
                spaceBefore = 0;
        }

        // Adjacent spacing collapses to the larger value: space-after 12 and space-before 6 add
        // 12, not 18.
        float spaceAfter = prevParaSpaceAfter;
        if ((prevContextualSpace || paraProps.isContextualSpace()) && newStyleId.equals(previousStyleId))
            spaceAfter = 0;

        currentY += Math.max(spaceAfter, spaceBefore);
        
        // Border handling runs after spacing, so a top border sits below the paragraph spacing.
        handleParagraphBorder(para);

        OutParameters layoutTextOutput = layoutParagraph(para, numPagesFieldList, startParaItemIndex, endParaItemIndex, startRunItemIndex, headerFooterElementTag);

        boolean paragraphOverflow = (boolean) layoutTextOutput.params.get(0);
        CauseForCompletion causeForCompletion = (CauseForCompletion) layoutTextOutput.params.get(1);
        ArrayList<TextLine> textLines = (ArrayList<TextLine>) layoutTextOutput.result;

        // The lines are positioned and output even when the paragraph overflowed, so the part that
        // fits stays in this region.
        layoutTextLines(para, destList, paragraphOverflow, textLines);
        
        // Top and side border lines are built after layout so they span down to the cursor below
        // the last line.
        if (paraProps.getParaBorder() != null)
        {
            ArrayList<Line> paraBorderLines = buildParaBorderLines(paraProps, currentY, false);
            pendingBorderLines.addAll(paraBorderLines);
        }
        
        // Recorded for the next paragraph's spacing and border decisions.
        previousStyleId = para.getParagraphProperties().getStyleID();
        prevContextualSpace = paraProps.isContextualSpace();

        previousParagraphProperties = paraProps;
        
        OutParameters output = new OutParameters();
        
        output.params.add(causeForCompletion);
        output.result = (Object)paragraphOverflow;
        
        return output;
    }

    public boolean getPageBreakEncountered()
    {
        return pageBreakEncountered;
    }

    /**
     * Returns params first-line x and normal line x. A hanging indent takes precedence over a
     * first-line indent: region left 72, indent 36 and hanging 18 give lineX 108 and firstLineX
     * 90.
     */
    private OutParameters computeIndents(Paragraph paragraph)
    {
        ParagraphProperties paraProps = paragraph.getFinalParagraphProperties();

        float lineX = ((float)displayRegion.getLeft() + (float) paraProps.getLeftIndent());
        float firstLineX = 0;

        if (paraProps.getHanging() > 0)
            firstLineX = lineX - (float) paraProps.getHanging();
        else
            firstLineX = lineX + (float) paraProps.getFirstLineIndent();

        OutParameters result = new OutParameters();
        
        result.params.add(firstLineX);
        result.params.add(lineX);
        
        return result;
    }

    /**
     * Walks the paragraph's items from lastLaidParItem up to paragraphItemCount (-1 for all),
     * starting the first run at run item lastlastLayoutedRunItem. Runs and fields become text on
     * the line list; images and text boxes go through their own layouts. Returns params overflow
     * and cause, with the line list as result, or null when a page break before or an obstacle
     * drawing ends the paragraph.
     */
    private OutParameters layoutParagraph(Paragraph paragraph, ArrayList<NumPagesField> allNumPagesFields, int lastLaidParItem, 
            int paragraphItemCount, int lastlastLayoutedRunItem, HeaderFooterElementTag headerFooterTag) {
        
        float startX = leftEdge;
        float startY = currentY;
        ArrayList<TextLine> textLines = new ArrayList<TextLine>();

        ParagraphTag paraTag = (ParagraphTag) paragraph.getTag();
        
        if (paragraph.getTag() == null)
        {
            paraTag = new ParagraphTag(paragraph);
            paragraph.setTag(paraTag);
        }
        
        boolean lineStart = true;
        
        // Any resume index means the paragraph continues from an earlier region, so its first line
        // here is not a first line.
        if(lastLaidParItem > 0 || lastlastLayoutedRunItem > 0)
        {
            paraTag.setFromPreviousPage(true);
            lineStart = false;
        }

        // Runs are split and measured only when layout starts at item 0, so resumed paragraphs
        // keep the measurements taken before.
        if (lastLaidParItem == 0)
        {
            paraTag.breakTextRuns();
            paraTag.measure(displayRegion, graphicSurface);
        }
        
        // Anchors for floating drawings in this paragraph.
        currentParaTop = currentY;        
        currentRunRight = leftEdge;

        boolean paragraphOverflow = false;
        
        // Page break before is honoured everywhere except the top of a region; the whole paragraph
        // is marked left over from its start.
        if(paragraph.getFinalParagraphProperties().isPageBreakBefore() && (!atPageStart))
        {
            paragraphOverflow = true;
            markLeftOver(paragraph, 0, 0);
            
            OutParameters result = new OutParameters();

            result.params.add(paragraphOverflow);
            result.params.add(CauseForCompletion.RegionEnd);
            result.result = (Object)null;
            
            return result;
        }
        
        if(paragraphItemCount == -1)
            paragraphItemCount = paragraph.getCount();
        
        CauseForCompletion causeForCompletion = CauseForCompletion.RegionEnd;
        
        boolean textAdded = false;
        
        for (int k = lastLaidParItem; k < paragraphItemCount; k++)
        {            
            DocItem item = paragraph.getItem(k);
            
            // Each item's returned position becomes the start for the next item, so items flow on
            // the same lines.
            if(item instanceof Field)
            {
                Field field = (Field)item;
                                
                OutParameters layoutOutput = layoutField(field, k, paragraphItemCount, paragraphOverflow, startX, startY, paragraph, textLines, lineStart, allNumPagesFields, headerFooterTag);
                paragraphOverflow = (boolean)layoutOutput.params.get(0);
                startX = (float)layoutOutput.params.get(1);
                startY = (float)layoutOutput.params.get(2);
                lineStart = (boolean)layoutOutput.params.get(3);

                if(paragraphOverflow)
                {
                    // Reset the currentY
                    currentY = startY;
                    
                    OutParameters result = new OutParameters();
                    
                    result.params.add(paragraphOverflow);
                    result.params.add(CauseForCompletion.RegionEnd);
                    result.result = (Object)textLines;
                    
                    return result;
                }
            }
            else if (item instanceof Run)
            {

                // Only runs count as text; a paragraph of just fields or drawings still gets the
                // empty-line height check below.
                textAdded = true; 
                
                Run run = (Run) item;

                // Returns the run's start position and whether a new left border edge is needed,
                // and updates the open run border state before the run is laid out.
                OutParameters borderOutput = layoutRunBorder(startX, startY, run, 0, 0, false);
                
                float oldRunX = (float)borderOutput.params.get(0);
                float oldRunY = (float)borderOutput.params.get(1);                
                boolean isRunBorderPresent = (boolean)borderOutput.params.get(2);
                
                // Baseline offset from the run's font, needed before its items are placed.
                run.setBaseLineOffset(graphicSurface.getBaseLine(run.getFinalRunProperties().getFont()));
                
                OutParameters layoutOutput = layoutRun(run, k, paragraphItemCount, lastlastLayoutedRunItem, paragraphOverflow, startX, startY, paragraph, textLines, lineStart);

                paragraphOverflow = (boolean)layoutOutput.params.get(0);
                startX = (float)layoutOutput.params.get(1);
                startY = (float)layoutOutput.params.get(2);
                lineStart = (boolean)layoutOutput.params.get(3);

                 
                // Only the first run laid out resumes mid-run; every later run starts at item 0.
                lastlastLayoutedRunItem = 0;

                // Bordered runs get border lines from their start position to the x reached after
                // the run.
                if (run.getRunProperties() != null && run.getRunProperties().getRunBorder() != null)
                {   
                    pageElements.addAll(addBorderLines(run.getRunProperties().getRunBorder(), oldRunX, oldRunY,oldRunY + (float)run.getBaseLineOffset(), startX, isRunBorderPresent));
                }

                if(paragraphOverflow)
                {
                    // Reset the currentY
                    currentY = startY;
                    
                    OutParameters result = new OutParameters();

                    result.params.add(paragraphOverflow);
                    result.params.add(CauseForCompletion.RegionEnd);
                    result.result = (Object)textLines;
                    
                    return result;
                }
            }
            else if(item instanceof WordImage)
            {
                WordImage image = (WordImage)item;

                // Drawings after an overflow are not laid out, and markLeftOver keeps only the
                // first recorded point.
                if (paragraphOverflow)
                {
                    markLeftOver(paragraph, k, 0);
                }
                else
                {
                    // Images already positioned by an earlier pass over this paragraph are
                    // skipped.
                    if(!visitedImagesMap.containsKey(image))
                    {
                        OutParameters layoutOutput = layoutWordImage(image, k, paragraphOverflow, startX, startY, paragraph, textLines, lineStart);
           
                        paragraphOverflow = (boolean)layoutOutput.params.get(0);
                        startX = (float)layoutOutput.params.get(1);
                        startY = (float)layoutOutput.params.get(2);
                        lineStart = (boolean)layoutOutput.params.get(3);
                        causeForCompletion = (CauseForCompletion)layoutOutput.params.get(4);
                        
                        // A wrapping drawing that overlaps earlier paragraphs ends this paragraph
                        // at once, with no lines and the cursor left unchanged.
                        if(paragraphOverflow && causeForCompletion == CauseForCompletion.ObstacleObject)
                        {
                            OutParameters result = new OutParameters();

                            result.params.add(paragraphOverflow);
                            result.params.add(causeForCompletion);
                            result.result = (Object)null;
                            
                            return result;
                        }
                    }
                }
            }
            else if (item instanceof TextBox)
            {
                TextBox textBox = (TextBox)item;
                
                if (paragraphOverflow)
                {
                    markLeftOver(paragraph, k, 0);
                }
                else
                {
                    OutParameters layoutOutput = layoutTextBox(textBox, k, paragraphOverflow, startX, startY, paragraph, textLines, lineStart, allNumPagesFields, headerFooterTag);

                    paragraphOverflow = (boolean)layoutOutput.params.get(0);
                    startX = (float)layoutOutput.params.get(1);
                    startY = (float)layoutOutput.params.get(2);
                    lineStart = (boolean)layoutOutput.params.get(3);
                    causeForCompletion = (CauseForCompletion)layoutOutput.params.get(4);

                    if (paragraphOverflow && causeForCompletion == CauseForCompletion.ObstacleObject)
                    {
                        OutParameters result = new OutParameters();

                        result.params.add(paragraphOverflow);
                        result.params.add(causeForCompletion);
                        result.result = (Object)null;

                        return result;
                    }
                }
            }
        }

        if (!textAdded)
        {
            float height = measureLineHeight(paragraph);

            // Paragraph without runs: a default line taller than the whole region is never
            // reported as overflow, so it cannot be pushed from region to region.
            if (height >= (float) displayRegion.getHeight())
            {
                paragraphOverflow = false;
            }
            else if (height + startY > (float) displayRegion.getBottom())
            {
                // markLeftOver
                if (Math.abs((height + startY - (float) displayRegion.getBottom())) > 10)
                {
                    // Only an overshoot of more than 10 records a resume point; a smaller one
                    // still reports overflow.
                    markLeftOver(paragraph, 0, 0);
                }

                paragraphOverflow = true;
            }
        }
        
        // Leaves the cursor at the top of the last line; layoutTextLines then moves it below the
        // lines.
        currentY = startY;
        
        OutParameters result = new OutParameters();

        result.params.add(paragraphOverflow);
        result.params.add(causeForCompletion);
        result.result = (Object)textLines;
        
        return result;
    }

    public RawPageTextItems getRawPageSearchItems()
    {
        return rawPageSearchItems;
    }

    public void setY(float y)
    {
        currentY = y;
        lastLineY = currentY;
    }

    public void setPageElements(ArrayList<DocItem> value)
    {
        pageElements = value;
    }

    public ArrayList<DocItem> getForegroundItems()
    {
        return foregroundItems;
    }

    public void setForegroundItems(ArrayList<DocItem> foregroundItems)
    {
        this.foregroundItems = foregroundItems;
    }

    /**
     * Lays out a text box's content first, then places the box: inline boxes go onto the text line
     * like a large character, boxes without wrap go to the background or foreground list, and
     * wrapping boxes go to drawingItems and may end the paragraph as an obstacle. Content items
     * are finally shifted by however far the box moved. Returns params overflow, x, y, first-line
     * flag, cause.
     */
    private OutParameters layoutTextBox(TextBox textBox, int currentItemIndex, boolean paragraphOverflow, float currentX, float currentY, Paragraph currentParagraph, ArrayList<TextLine> textLines, 
            boolean isFirstTextLinePrinted, ArrayList<NumPagesField> allNumPagesFields, HeaderFooterElementTag headerFooterTag)
    {
        // Position before placement; the shift applied to the content items at the end is measured
        // from here.
        float oldTextBoxX = textBox.getX();
        float oldTextBoxY = textBox.getY();
        
        // Content is laid out at the box's current bounding rect by a nested engine.
        CauseForCompletion causeForCompletion = layoutTextBoxContent(textBox, allNumPagesFields, headerFooterTag);

        if (textBox.isInLine())
        {
            float absoluteTextBoxX = currentX;
            float absoluteTextBoxY = currentY;
            // At the top of a region the inline box is treated as already on the previous page for
            // the drawing overflow checks in layoutInlineItem.
            boolean textBoxInPreviousPage = atPageStart;
            boolean wasFirstTextLinePrinted = isFirstTextLinePrinted;

            // Lay out as inline
            OutParameters inlineOutput = 
                    layoutInlineItem(textBox, absoluteTextBoxX, absoluteTextBoxY, textLines, currentParagraph, isFirstTextLinePrinted, false, textBoxInPreviousPage, 0, 0, 0, 0, false, 0);
            
            // Set values received from layoutInlineItem
            absoluteTextBoxX = (float)inlineOutput.params.get(0);
            absoluteTextBoxY = (float)inlineOutput.params.get(1);
            isFirstTextLinePrinted = (boolean)inlineOutput.params.get(2);
            textBoxInPreviousPage = (boolean)inlineOutput.params.get(3);
            
            float hangPos = (float)inlineOutput.params.get(4);
            float totalTabShift = (float)inlineOutput.params.get(5);
            TextLine curTextLine = (TextLine)inlineOutput.result;

            // Whatever the result, the next item is no longer on the first line.
            isFirstTextLinePrinted = false;
            
            // Numbered first line continues from the hanging position
            if (wasFirstTextLinePrinted && ((ParagraphTag) currentParagraph.getTag()).getIsNumParagraph())
                currentX = (float) hangPos;
            
            // The box did not fit or no line was returned: the paragraph overflows and resumes at
            // this box.
            if(textBoxInPreviousPage || curTextLine == null)
            {
                // Overflow to next page
                paragraphOverflow = true;
                
                markLeftOver(currentParagraph, currentItemIndex, 0);
            }
            else
            {
                // No overflow. Insert object/textbox on same line. 
                textBox.setX(absoluteTextBoxX);
                // The stored x is moved by the effect rectangle's left offset after the inline
                // position is taken.
                textBox.setX(textBox.getX() + textBox.getEffectRectangle().getLeft());
                textBox.setY(absoluteTextBoxY);
                currentX = (float)absoluteTextBoxX + textBox.getWidth();
                currentY = (float)absoluteTextBoxY;
                
                // The line grows to the box height so the next line clears the box.
                if(curTextLine.getLineContentHeight() < textBox.getHeight())
                {
                    curTextLine.setLineContentHeight(textBox.getHeight());
                }
                
                textBox.setBoundingRect(new Rectangle(textBox.getX(), textBox.getY(), textBox.getWidth(), textBox.getHeight()));
                
                curTextLine.add(textBox);
            }
        }
        else if(textBox.getWrap() == null)
        {
            // Boxes without wrap do not affect text flow; they are only collected and positioned.
            if(textBox.isBehindDoc())
            {
                if(backgroundItems == null)
                    backgroundItems = new ArrayList<DocItem>();
                
                backgroundItems.add(textBox);
            }
            else
            {
                if(foregroundItems == null)
                    foregroundItems = new ArrayList<DocItem>();
                
                foregroundItems.add(textBox);
            }
                // The paragraph top given to the drawing engine excludes the space before, and the
                // field is restored right after positioning.
                currentParaTop -= currentParagraph.getFinalParagraphProperties().getSpaceBefore();
                drawingLayoutEngine.setCurrentRunTop(currentRunTop);
                drawingLayoutEngine.setCurrentParaTop(currentParaTop);
                drawingLayoutEngine.setCurrentRunRight(currentRunRight);
                drawingLayoutEngine.setPageNumber(pageNumber);
                drawingLayoutEngine.positionDrawing(textBox, section, displayRegion);
            
                currentParaTop += currentParagraph.getFinalParagraphProperties().getSpaceBefore();
            // initializeRegion
            drawingLayoutEngine.initializeDrawingRegion(textBox, section, displayRegion);
            
        }
        else
        {
            // Non inline, absolute textBox
            drawingItems.add(textBox);

            // Same anchoring as above for wrapping boxes; being in drawingItems makes later text
            // step around them.
            currentParaTop -= currentParagraph.getFinalParagraphProperties().getSpaceBefore();
            drawingLayoutEngine.setCurrentRunTop(currentRunTop);
            drawingLayoutEngine.setCurrentParaTop(currentParaTop);
            drawingLayoutEngine.setCurrentRunRight(currentRunRight);
            drawingLayoutEngine.setPageNumber(pageNumber);
            drawingLayoutEngine.positionDrawing(textBox, section, displayRegion);

            currentParaTop += currentParagraph.getFinalParagraphProperties().getSpaceBefore();
            
            // initializeRegion
            drawingLayoutEngine.initializeDrawingRegion(textBox, section, displayRegion);
             
            // collect paragraphs
            ArrayList<DocItem> paragraphs = collectPrecedingParagraphs(textBox.getBoundingRect(), currentParagraph);

            // does this textBox span over paragraphs
            if (paragraphs.size() >= 1)
            {
                // Overlap found: end the paragraph with an obstacle cause
                paragraphOverflow = true;
                // Any paragraph returned means an obstacle, which ends the paragraph;
                // layoutParagraph then returns with no lines.
                causeForCompletion = CauseForCompletion.ObstacleObject;
            }
        }
        
        // Content was laid out at the old position, so every item is shifted by the move: from
        // (100, 200) to (150, 220) shifts by (50, 20).
        for(DocItem docItem : textBox.getLayoutedDocItems())
        {
            if(docItem instanceof CompositeDocItem)
                ((CompositeDocItem)docItem).shiftElementsByOffset(textBox.getX() - oldTextBoxX, textBox.getY() - oldTextBoxY, false);
            else
                docItem.shiftByOffset(textBox.getX() - oldTextBoxX, textBox.getY() - oldTextBoxY);
        }
        
        OutParameters result = new OutParameters();
        
        result.params.add(paragraphOverflow);
        result.params.add(currentX);
        result.params.add(currentY);
        result.params.add(isFirstTextLinePrinted);
        result.params.add(causeForCompletion);
        
        return result;
    }

    public IGraphicsSurface getGraphicSurface()
    {
        return graphicSurface;
    }

    /**
     * Must run after the last paragraph. Builds the last bottom border and emits pending, side and
     * run border lines, to destList when given, else to pageElements.
     */
    public void finalizeLayout(List<DocItem> destList)
    {
        if(previousParagraphProperties != null)
        { 
            ParaBorder previousParaBorder = previousParagraphProperties.getParaBorder();
            if (previousParaBorder != null && previousParaBorder.getBottom() != null)
            {
                ArrayList<Line> borderLines = buildParaBorderLines(previousParagraphProperties, currentY, true);
                pendingBorderLines.addAll(borderLines);
            }
        }

        // A null destList sends the lines to pageElements.
        List<DocItem> destination = pageElements;
        
        if(destList != null)
            destination = destList;
        
        if (!pendingBorderLines.isEmpty())
            destination.addAll(pendingBorderLines);

        if (leftBorderLine != null)
            destination.add(leftBorderLine);

        if (rightBorderLine != null)
            destination.add(rightBorderLine);
            
        if (topBorderLine != null)
            destination.add(topBorderLine);

        if (bottomBorderLine != null)
            destination.add(bottomBorderLine);
    }

    public void resetPrevParaSpaceAfter()
    {
        prevParaSpaceAfter = 0;
    }

    /**
     * Builds run border edges around a run: x and y are the run start, baseLine is the bottom
     * reference and oldRunX is the end x reached. Top and bottom lines are extended when already
     * open, a left line is made only for a new border, and the right line is rebuilt on every
     * call; the lines are held in the fields and runBorderLines rather than in the returned list.
     */
    private ArrayList<Line> addBorderLines(Border border, float currentX, float currentY, float baseLine, float oldRunX, boolean isRunBorderPresent)
    {
        float borderTopY = -1, borderBottomY = -1, borderLeftX = -1, borderRightX = -1;
        ArrayList<Line> borderLines = new ArrayList();
        
        // A negative border width draws nothing.
        if (border.getBorderWidth() < 0)
            return borderLines;

        // Each edge sits border-space outside the run: with space 2, run start (100, 50), baseline
        // 62 and end x 180, the box spans x 98 to 182 and y 48 to 64.
        borderTopY = currentY - border.getSpace();
        borderBottomY = baseLine + border.getSpace();

        borderLeftX = currentX - border.getSpace();
        borderRightX = oldRunX + border.getSpace();

        // -1 is the unset marker, and coordinates are clamped at 0.
        if (borderTopY != -1)
        {
            if (topBorderLine != null)
            {
                topBorderLine.setEndX(Math.max(borderRightX, 0));
                topBorderLine.setEndY(Math.max(borderTopY, 0));
            }
            else
            {
                Line topLine = new Line(Math.max(borderLeftX, 0), Math.max(borderTopY, 0), Math.max(borderRightX, 0), Math.max(borderTopY, 0));
                topLine.getPen().setBrush(new SolidBrush(border.getColor()));
                topLine.getPen().setPenWidth(border.getBorderWidth());
                topBorderLine = topLine;

            }
            
        }

        if (borderBottomY != -1)
        {
            if (bottomBorderLine != null)
            {
                bottomBorderLine.setEndX(Math.max(borderRightX, 0));
                bottomBorderLine.setEndY(Math.max(borderBottomY, 0));
            }
            else
            {
                Line bottomLine = new Line(Math.max(borderLeftX, 0), Math.max(borderBottomY, 0), Math.max(borderRightX, 0), Math.max(borderBottomY, 0));
                bottomLine.getPen().setBrush(new SolidBrush(border.getColor()));
                bottomLine.getPen().setPenWidth(border.getBorderWidth());
                bottomBorderLine = bottomLine;

            }
        }

        if (borderLeftX != -1)
        {
            // The left edge is drawn only where a border starts, not where it continues from the
            // previous run.
            if (isRunBorderPresent)
            {
                Line leftLine = new Line(Math.max(borderLeftX, 0), Math.max(borderTopY, 0), Math.max(borderLeftX, 0), Math.max(borderBottomY, 0));
                leftLine.getPen().setBrush(new SolidBrush(border.getColor()));
                leftLine.getPen().setPenWidth(border.getBorderWidth());
                leftBorderLine = leftLine;

                runBorderLines.add(leftLine);
            }
        }

        // Each call adds a new right edge; layoutRunBorder removes the previous one when the same
        // border continues.
        if (borderRightX != -1)
        {
            Line rightLine = new Line(Math.max(borderRightX, 0), Math.max(borderTopY, 0), Math.max(borderRightX, 0), Math.max(borderBottomY, 0));
            rightLine.getPen().setBrush(new SolidBrush(border.getColor()));
            rightLine.getPen().setPenWidth(border.getBorderWidth());
            rightBorderLine = rightLine;

            runBorderLines.add(rightLine);
        }

        return borderLines;
    }

    /**
     * Core placement of one inline item: chooses the current or a new line, handles a numbered
     * first line, applies tab stops, wraps at the right margin, steps around wrapping drawings and
     * stops at the bottom. Returns params x, y, first-line flag, overflow flag, hanging position
     * and tab shift; the result is the TextLine to add the item to, or null when it does not fit,
     * in which case the returned x and y are the input ones.
     */
    private OutParameters layoutInlineItem(DocItem docItem, float currentX, float currentY, ArrayList<TextLine> textLines, 
            Paragraph paragraph, boolean isFirstTextLinePrinted, boolean textLineBroken, boolean textBoxInPreviousPage, float hangPos, 
            float tabDiff, float tabCumulativeWidth, float tabSpaceBeforeDecimal, boolean textItemIsTabbed, int tabCounter)
    {
        
        ParagraphProperties paragraphProperties = paragraph.getFinalParagraphProperties();

        float pageCurrentX = currentX;
        float pageCurrentY = currentY;
        // Wrap limit is the region's right edge minus the right indent.
        float wrapWidth = (float) (displayRegion.getRight() - paragraphProperties.getRightIndent());
        
        float lastLineContentHeight = 0;
        float lastLineHeight = 0;
        float inBetweenSpaceInEmptyLines = 0;
        float numberEndsAt = 0;
        // Captures the incoming flag (atPageStart from callers) so drawings at the top of a region
        // are exempt from the bottom checks below.
        boolean pageBreakEncountered = textBoxInPreviousPage;
        
        TextLine currentLine = null;
        int tabPos = 0;
        
        boolean isDrawingObject = false;
        
        // Images and text boxes follow different wrapping and overflow rules from text.
        if (docItem instanceof WordImage || docItem instanceof TextBox)
            isDrawingObject = true;
        
        float curWordWidth = docItem.getWidth();
        float wordHeight = docItem.getHeight();

        // Continues the last line unless a break was requested, inheriting its heights and tab
        // counter.
        if (textLines.size() > 0 && !textLineBroken)
        {
            //get the last textline from list
            currentLine = textLines.get(textLines.size() - 1);

            lastLineContentHeight = (float) currentLine.getLineContentHeight();
            lastLineHeight = (float) currentLine.getTextHeight();
            tabPos = currentLine.getTabCounter();
        }
        else
        {
            // Starting a line: text uses its own height for the fit checks, while drawings keep
            // zero heights.
            textLineBroken = true;

            if (!isDrawingObject)
            {
                // Since we are yet to get measurements, we are setting these lineContentHeight and lineHeight 
                // to the current wordHeight, so that when check in the next step results in proper measurements
                lastLineContentHeight = wordHeight;
                lastLineHeight = wordHeight;
            }
        }

        OutParameters posParams = computeIndents(paragraph);

        float firstLineX = (float) posParams.params.get(0);
        float lineX = (float) posParams.params.get(1);
        
        ParagraphTag paraTag = (ParagraphTag) paragraph.getTag();
        boolean hasNum = paraTag.getIsNumRunAdded();

        // The numbering item of a first line sits at the first-line indent, or at the normal
        // indent when the paragraph resumed from an earlier region.
        if (isFirstTextLinePrinted && hasNum)  //  case of num para
        {
            currentX = firstLineX;
            
            if (paraTag.isFromPreviousPage())
                currentX = lineX;
            
            // Right alignment
            if (paraTag.getNumberAlignment() == HAlignment.RIGHT)
            {
                // Right-aligned numbers end at the indent, so they start one width to the left.
                currentX -= curWordWidth;
                numberEndsAt = (pageCurrentX + firstLineX - (float)displayRegion.getLeft());
            }
            else
                numberEndsAt = currentX + curWordWidth;
        }
        else if (isFirstTextLinePrinted)
        {
            currentX = firstLineX;
        }
        else if (textLineBroken)
        {
            currentX = lineX;
        }

        boolean firstTabInTextItem = true;
        float totalTabPos = 0;
        Tab clonedTab = null;
        
        if(textItemIsTabbed)
        {
            // Applies each tab of the item in turn, advancing x to each stop.
            for (int i = 0; i < tabCounter; i++)
            {
                float oldCurrentX  = currentX;
                
                OutParameters tabOutput = findTabStop(currentX, tabCumulativeWidth, tabSpaceBeforeDecimal, tabPos, paragraphProperties, firstTabInTextItem);
                tabPos = (int)tabOutput.params.get(0);
                clonedTab = (Tab)tabOutput.params.get(1);
                float tabStop = (float)tabOutput.result;
                
                tabDiff = tabStop - oldCurrentX;
                totalTabPos += tabDiff;
                
                currentX = tabStop;
                
                float oldTabStop = currentX;
                
                // A thin probe (width 0.1) checks the tab target against wrapping drawings.
                OutParameters freeSpaceOutput = findDrawingPosition(currentX, pageCurrentY, 0.1f, wordHeight, isFirstTextLinePrinted, lastLineContentHeight, lastLineHeight, paragraph, textLineBroken);
                currentX = (float)freeSpaceOutput.params.get(0);
                pageCurrentY = (float)freeSpaceOutput.params.get(1);
                textLineBroken = (boolean)freeSpaceOutput.params.get(2);
                textBoxInPreviousPage = (boolean)freeSpaceOutput.result;
                
                // When a drawing moved the position, the tab distance is added again after it.
                if (oldTabStop != currentX)
                {
                    currentX += tabDiff;
                    firstTabInTextItem = false;
                }
                // The tab search ran off the bottom, so the item does not fit.
                if (textBoxInPreviousPage)
                {
                    OutParameters result = new OutParameters();
                    
                    result.params.add(pageCurrentX);
                    result.params.add(currentY);
                    result.params.add(isFirstTextLinePrinted);
                    result.params.add(textBoxInPreviousPage);
                    result.params.add(hangPos);
                    result.params.add(totalTabPos);
                    result.result = (Object)null;
                    
                    return result;
                }
            }
        }

        // If position overflowing current line, then flag it as it needs new line to insert itself
        if ((currentX > wrapWidth || Math.round(currentX + curWordWidth) > Math.round(wrapWidth)) 
                && ((!isDrawingObject) || (isDrawingObject && !textLineBroken)))
        {
            // Rounding both sides lets tiny overshoots fit: x + width = 400.4 against a limit of
            // 400.2 both round to 400. Drawings only wrap when they are not already starting a
            // line.
            inBetweenSpaceInEmptyLines = (float)getLineSpacing(paragraphProperties, lastLineHeight, true);
            
            pageCurrentY += inBetweenSpaceInEmptyLines + lastLineContentHeight;
            textLineBroken = true;

            if (isFirstTextLinePrinted)
                currentX = firstLineX;
            else
                currentX = lineX;
            
            // After wrapping, the tab restarts from the first stop of the new line.
            if (textItemIsTabbed)
            {
                tabPos = 0;
                
                float oldCurrentX  = currentX;
                
                OutParameters tabOutput = findTabStop(currentX, tabCumulativeWidth, tabSpaceBeforeDecimal, tabPos, paragraphProperties, firstTabInTextItem);
                tabPos = (int)tabOutput.params.get(0);
                float tabStop = (float)tabOutput.result;
                
                totalTabPos = tabStop - oldCurrentX;
                
                currentX = tabStop;
            }

        }

        // A new line that would pass the bottom does not fit; a drawing at the top of a region is
        // exempt.
        if (textLineBroken && pageCurrentY + getLineSpacing(paragraphProperties, lastLineHeight, true) + lastLineContentHeight > displayRegion.getBottom() 
                && (isDrawingObject && !pageBreakEncountered || !isDrawingObject))
        {
            textBoxInPreviousPage = true;
            
            OutParameters result = new OutParameters();
            
            result.params.add(pageCurrentX);
            result.params.add(currentY);
            result.params.add(isFirstTextLinePrinted);
            result.params.add(textBoxInPreviousPage);
            result.params.add(hangPos);
            result.params.add(totalTabPos);
            result.result = (Object)null;
            
            return result;
        }

        // A drawing taller than the remaining space overflows to the next page
        if (isDrawingObject && pageCurrentY + getLineSpacing(paragraphProperties, lastLineHeight, true) + lastLineContentHeight + wordHeight > displayRegion.getBottom() && !pageBreakEncountered
                && pageCurrentY + wordHeight > displayRegion.getBottom())
        {
            // A drawing that alone is taller than the space left below the cursor overflows too.
            textBoxInPreviousPage = true;
            
            OutParameters result = new OutParameters();
            
            result.params.add(pageCurrentX);
            result.params.add(currentY);
            result.params.add(isFirstTextLinePrinted);
            result.params.add(textBoxInPreviousPage);
            result.params.add(hangPos);
            result.params.add(totalTabPos);
            result.result = (Object)null;
            
            return result;
        }

        // Final step around wrapping drawings with the item's real size.
        OutParameters freeSpaceOutput1 = findDrawingPosition(currentX, pageCurrentY, curWordWidth, wordHeight, isFirstTextLinePrinted, lastLineContentHeight, lastLineHeight, paragraph, textLineBroken);
        currentX = (float) freeSpaceOutput1.params.get(0);
        pageCurrentY = (float) freeSpaceOutput1.params.get(1);
        textLineBroken = (boolean) freeSpaceOutput1.params.get(2);
        textBoxInPreviousPage = (boolean) freeSpaceOutput1.result;

        if (textBoxInPreviousPage)
        {
            OutParameters result = new OutParameters();

            result.params.add(pageCurrentX);
            result.params.add(currentY);
            result.params.add(isFirstTextLinePrinted);
            result.params.add(textBoxInPreviousPage);
            result.params.add(hangPos);
            result.params.add(totalTabPos);
            result.result = (Object)null;

            return result;
        }
        else if (pageCurrentY + getLineSpacing(paragraphProperties, lastLineHeight, true) + lastLineContentHeight > displayRegion.getBottom())
        {
            // Stepping around drawings can move the position down, so the bottom is checked again.
            textBoxInPreviousPage = true;

            OutParameters result = new OutParameters();

            result.params.add(pageCurrentX);
            result.params.add(currentY);
            result.params.add(isFirstTextLinePrinted);
            result.params.add(textBoxInPreviousPage);
            result.params.add(hangPos);
            result.params.add(totalTabPos);
            result.result = (Object)null;

            return result;
        }
        
        // New line starts at the resolved y, and the region is no longer at its start.
        if (textLineBroken)
        {
            currentLine = new TextLine();
            currentLine.setSpacingRule(paragraphProperties.getLineSpacingRule());

            textLines.add(currentLine);
            atPageStart = false;

            // Set line's top as the current Y
            currentLine.setY(pageCurrentY);
        }
        
        // The tab is keyed by the current count, which is the index the item gets when the caller
        // adds it.
        if(clonedTab != null)
            currentLine.getExplicitTabs().put(currentLine.getCount(), clonedTab);
            
        pageCurrentX = (float) currentX;
        currentY = (float) pageCurrentY;

        // Text after the number starts at the first-line x plus the hanging indent, at least 10
        // past the number: first-line x 90 and hanging 18 give 108, raised to 115 when the number
        // ends at 105.
        if (isFirstTextLinePrinted && hasNum)
        {
            hangPos = (float) firstLineX + (float) paragraphProperties.getHanging();

            if (hangPos < numberEndsAt)
            {
                float minimumGap = 10;
                
                hangPos = numberEndsAt + minimumGap;
            }
        }
        
        // The line remembers how many stops were used, so the next tabbed item continues from
        // there.
        if (textItemIsTabbed)
            currentLine.setTabCounter(tabPos);

        OutParameters result = new OutParameters();

        result.params.add(pageCurrentX);
        result.params.add(currentY);
        result.params.add(isFirstTextLinePrinted);
        result.params.add(textBoxInPreviousPage);
        result.params.add(hangPos);
        result.params.add(totalTabPos);
        result.result = (Object) currentLine;

        return result;
    }

    /**
     * Builds paragraph border lines. With finalize set only the bottom line is made, and the
     * cursor moves below it; otherwise only the top line is returned, while the left and right
     * lines are created or extended in their fields. previousParaBorder is read first, so a
     * bordered paragraph must already have been seen.
     */
    private ArrayList<Line> buildParaBorderLines(ParagraphProperties paraProps, float curY, boolean finalize)
    {
        float borderTopY = -1, borderBottomY = -1, borderLeftX = -1, borderRightX = -1;
        float borderWidth = 0;
        ArrayList<Line> borderLines = new ArrayList();

        // When the border continues, the between-border line replaces the top line.
        if (previousParaBorder.getBetween() != null && sameBorderAsPrev)
        {
            borderTopY = paragraphTopY;
            borderWidth = previousParaBorder.getBetween().getBorderWidth();
        }

        ParaBorder paraBorder = paraProps.getParaBorder();
        if (paraBorder.getTop() != null && !sameBorderAsPrev)
        {
            borderTopY = paragraphTopY;
            borderWidth = paraBorder.getTop().getBorderWidth();
        }

        // Each side present overwrites borderWidth, so the pen width comes from the last side
        // checked.
        if (paraBorder.getLeft() != null)
        {
            borderLeftX = (paragraphLeftX - (paraBorder.getLeft().getSpace()));
            borderWidth = paraBorder.getLeft().getBorderWidth();
        }

        if (paraBorder.getRight() != null)
        {
            borderRightX = (displayRegion.getRight() - paraBorder.getRight().getSpace());
            borderWidth = paraBorder.getRight().getBorderWidth();
        }

        if (paraBorder.getBottom() != null)
        {
            // Bottom line sits the border space plus 1 below the given y.
            borderBottomY = (curY + paraBorder.getBottom().getSpace() + 1);
            borderWidth = paraBorder.getBottom().getBorderWidth();
        }

        if (borderTopY != -1)
        {
            // Top lines are only built in the non-finalizing call.
            if(!finalize)
            {
                float usedLeftX = borderLeftX;

                if (usedLeftX == -1)
                    usedLeftX = paragraphLeftX;

                float usedRightX = borderRightX;

                if (usedRightX == -1)
                    usedRightX = (float) displayRegion.getRight();

                Line topLine = new Line(Math.max(usedLeftX, 0), Math.max(borderTopY, 0), Math.max(usedRightX, 0), Math.max(borderTopY, 0));
                if (sameBorderAsPrev)
                {
                    topLine.getPen().setBrush(new SolidBrush(previousParaBorder.getBetween().getColor()));
                    topLine.getPen().setPenWidth(borderWidth);
                }
                else
                {
                    topLine.getPen().setBrush(new SolidBrush(paraBorder.getTop().getColor()));
                    topLine.getPen().setPenWidth(borderWidth);
                }

                borderLines.add(topLine);
            }
        }

        if (borderBottomY != -1)
        {
           if(finalize)
           {
               float usedLeftX = borderLeftX;

               if (usedLeftX == -1)
                   usedLeftX = paragraphLeftX;

               float usedRightX = borderRightX;

               if (usedRightX == -1)
                   usedRightX = (float) displayRegion.getRight();

               // The bottom line is clamped to the region's bottom.
               Line bottomLine = new Line(Math.max(usedLeftX, 0), Math.min(borderBottomY, displayRegion.getBottom()), usedRightX, Math.min(borderBottomY, displayRegion.getBottom()));

               bottomLine.getPen().setBrush(new SolidBrush(paraBorder.getBottom().getColor()));
               bottomLine.getPen().setPenWidth(borderWidth);

               borderLines.add(bottomLine);
               
               // The cursor moves past the bottom border's space and width.
               currentY += paraBorder.getBottom().getSpace() + paraBorder.getBottom().getBorderWidth();
           }
        }

        if (borderLeftX != -1)
        {
            if ((!finalize))
            {
                float usedLeftX = borderLeftX;

                if (usedLeftX == -1)
                    usedLeftX = paragraphLeftX;

                float usedTopY = borderTopY;

                if (usedTopY == -1)
                    usedTopY = paragraphTopY;

                float usedBottomY = borderBottomY;

                if (usedBottomY == -1)
                    usedBottomY = curY;

                // An open left line is extended down to the new bottom instead of starting a
                // second line.
                if(leftBorderLine != null)
                {
                    leftBorderLine.setEndX(Math.max(usedLeftX, 0));
                    leftBorderLine.setEndY(Math.max(usedBottomY, 0));
                }
                else
                {
                    Line leftLine = new Line(Math.max(usedLeftX, 0), Math.max(usedTopY, 0), Math.max(usedLeftX, 0), Math.max(usedBottomY, 0));
                    leftLine.getPen().setBrush(new SolidBrush(paraBorder.getLeft().getColor()));
                    leftLine.getPen().setPenWidth(borderWidth);

                    leftBorderLine = leftLine; 
                }
            }
        }

        if (borderRightX != -1)
        {
            if ((!finalize))
            {
                float usedTopY = borderTopY;

                if (usedTopY == -1)
                    usedTopY = paragraphTopY;

                float usedBottomY = borderBottomY;

                if (usedBottomY == -1)
                    usedBottomY = curY;

                // Same extension for the right edge.
                if(rightBorderLine != null)
                {
                    rightBorderLine.setEndX(Math.max(borderRightX, 0));
                    rightBorderLine.setEndY(Math.max(usedBottomY, 0));
                }
                else
                {
                    Line rightLine = new Line(Math.max(borderRightX, 0), Math.max(usedTopY, 0), Math.max(borderRightX, 0), Math.max(usedBottomY, 0));
                    rightLine.getPen().setBrush(new SolidBrush(paraBorder.getRight().getColor()));
                    rightLine.getPen().setPenWidth(borderWidth);

                    rightBorderLine = rightLine;
                }
            }
        }
        
        return borderLines;

    }

    public ArrayList<DocItem> getDrawingItems()
    {
        return drawingItems;
    }

    public void setDrawingItems(ArrayList<DocItem> drawingItems)
    {
        this.drawingItems = drawingItems;
    }

    /**
     * Returns the line spacing for a line of the given height; with excludeOneMultiple it returns
     * only the gap beyond the line itself. Exact: rule value minus height (18 - 12 = 6 for 360
     * twips at 20 twips per point). At least: max(rule, height) minus height. Multiple: (value /
     * 240 - 1) * height, so 480 gives 12 for a 12-point line.
     */
    public float getLineSpacing(ParagraphProperties paraProps, float currentLineHeight, boolean excludeOneMultiple)
    {
        // No properties: the full height is returned.
        if (paraProps == null)
            return currentLineHeight;

        float spaceBetweenLines = 0;
        float lineSpacing = (float) paraProps.getLineSpacing();

        if (lineSpacing > 0)
        {
            if (paraProps.getLineSpacingRule() == SpacingRule.EXACT)
            {
                // Exact

                spaceBetweenLines = (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, lineSpacing);

                if (excludeOneMultiple)
                    spaceBetweenLines -= currentLineHeight;
            }
            else if (paraProps.getLineSpacingRule() == SpacingRule.ATLEAST)
            {
                spaceBetweenLines = (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, lineSpacing);

                // At least: a rule smaller than the line gives no extra gap, for example 10
                // against 12 gives 0.
                spaceBetweenLines = Math.max(spaceBetweenLines, currentLineHeight);

                if (excludeOneMultiple)
                    spaceBetweenLines -= currentLineHeight;
            }
            else
            {
                // Multiple rule values are in 240ths of a line.
                if (excludeOneMultiple)
                    spaceBetweenLines = ((float) lineSpacing / 240 - 1) * currentLineHeight;
                else
                    spaceBetweenLines = (float) lineSpacing / 240 * currentLineHeight;
            }
        }
        else
        {
            // No spacing value: auto spacing adds no gap; otherwise the full line height is
            // returned.
            if (paraProps.getLineSpacingRule() == SpacingRule.AUTO && excludeOneMultiple)
                spaceBetweenLines = 0;
            else
                spaceBetweenLines = currentLineHeight;
        }

        return spaceBetweenLines;
    }

    /**
     * Lays out a text box's paragraphs and tables with a nested engine inside the box's inner
     * rectangle, then fills the box's layouted item list with its shape, an optional clip
     * rectangle and the nested engine's output. Returns the cause reported by the last paragraph.
     */
    private CauseForCompletion layoutTextBoxContent(TextBox textBox, ArrayList<NumPagesField> allNumPagesFields, HeaderFooterElementTag headerFooterTag)
    {
        float rectX = textBox.getBoundingRect().getLeft() + textBox.getBodyProperties().getLeftInset() + textBox.getShapeProperties().getLineProperties().getWidth();
        float rectY = textBox.getBoundingRect().getTop() + textBox.getBodyProperties().getTopInset() + textBox.getShapeProperties().getLineProperties().getWidth();
        // Width loses both insets and both line widths: 200 - (7.2 + 7.2 + 2) = 183.6.
        float rectWidth = textBox.getBoundingRect().getWidth() - (textBox.getBodyProperties().getRightInset() + textBox.getBodyProperties().getLeftInset() + 2 * textBox.getShapeProperties().getLineProperties().getWidth());
        // Height runs down to the page bottom, so content is laid out past the box height here.
        float rectHeight = section.getPageHeight() - (textBox.getBoundingRect().getTop() + textBox.getBodyProperties().getTopInset());

        Rectangle displayRegion = new Rectangle(rectX, rectY, rectWidth, rectHeight);

        CauseForCompletion pageReturnReason = CauseForCompletion.RegionEnd;

        // Nested engine over the box interior, sharing section, page status and page number, with
        // its own cursor and lists.
        PageLayoutEngine textBoxEngine = new PageLayoutEngine(section, pageStatus, displayRegion, pageNumber, sectionIndex);

        textBoxEngine.setGraphicSurface(graphicSurface);

        Rect mainShape = new Rect();
        // Cleared first, since layouted items are rebuilt on every layout.
        textBox.getLayoutedDocItems().clear();
        
        // Without auto-fit the box keeps its size; a clip rectangle inside the line width and
        // insets, intersected, limits the content.
        if(textBox.getBodyProperties().getAutoFit() == AutoFit.NO_AUTO_FIT)
        {
            Rectangle boundingRect = textBox.getBoundingRect();
            mainShape = new Rect(boundingRect);
            
            ClipRect clipRect = new ClipRect(boundingRect.getLeft() + textBox.getShapeProperties().getLineProperties().getWidth(), 
                    boundingRect.getTop() + textBox.getShapeProperties().getLineProperties().getWidth(), 
                    boundingRect.getWidth() - 2*textBox.getShapeProperties().getLineProperties().getWidth(), 
                    boundingRect.getHeight() - (textBox.getBodyProperties().getTopInset() + textBox.getBodyProperties().getBottomInset() + 2 * textBox.getShapeProperties().getLineProperties().getWidth()), 
                    CombineMode.INTERSECT);

            // Shape first and clip second, with the content appended after them at the end.
            textBox.getLayoutedDocItems().add(mainShape);    
            textBox.getLayoutedDocItems().add(clipRect);    

            Iterator<DocItem> iterator = textBox.iterator();
            while (iterator.hasNext())
            {
                DocItem docItem = iterator.next();

                if (docItem instanceof Paragraph)
                {
                    Paragraph paragraph = (Paragraph) docItem;
                    OutParameters layoutOutput = textBoxEngine.processParagraph(paragraph, allNumPagesFields, headerFooterTag, 0, -1, 0, null);
                    pageReturnReason = (CauseForCompletion) layoutOutput.params.get(0);
                }
                else if (docItem instanceof Table)
                {
                    Table table = (Table) docItem;
                    
                    /* Instantiate Page Status and Table Engine */
                    PageStatus tablePageStatus = new PageStatus(sectionIndex);
                    // Each table gets its own page status and table engine bound to the nested
                    // engine.
                    TableLayoutEngine tableEngine = new TableLayoutEngine(section, textBoxEngine, tablePageStatus, 0);
                    
                    tableEngine.processTable(table, false, pageNumber, allNumPagesFields, headerFooterTag, false, null);
                }
            }

            // Flushes the nested engine's pending border lines into its own element list.
            textBoxEngine.finalizeLayout(null);
        }
        else 
        {
            // Remembered so shape auto-fit can include the last paragraph's space after.
            float lastParaSpaceAfter = 0;
            Iterator<DocItem> iterator = textBox.iterator();
            while (iterator.hasNext())
            {
                DocItem docItem = iterator.next();
                if (docItem instanceof Paragraph)
                {
                    Paragraph paragraph = (Paragraph) docItem;
                    OutParameters layoutOutput = textBoxEngine.processParagraph(paragraph, allNumPagesFields, headerFooterTag, 0, -1, 0, null);
                    pageReturnReason = (CauseForCompletion) layoutOutput.params.get(0);
                    
                    if(paragraph.getParagraphProperties() != null)
                        lastParaSpaceAfter = (float) paragraph.getParagraphProperties().getSpaceAfter();
                }
                else if (docItem instanceof Table)
                {
                    Table table = (Table) docItem;
                    PageStatus tablePageStatus = new PageStatus(sectionIndex);
                    TableLayoutEngine tableEngine = new TableLayoutEngine(section, textBoxEngine, tablePageStatus, 0);
                    tableEngine.processTable(table, false, pageNumber, allNumPagesFields, headerFooterTag, false, null);
                }
            }
            
            textBoxEngine.finalizeLayout(null);
            
            switch (textBox.getBodyProperties().getAutoFit())
            {
                case NORMAL_AUTO_FIT:
                    mainShape = new Rect(textBox.getBoundingRect().getLeft(), textBox.getBoundingRect().getTop(), textBox.getWidth(), textBox.getHeight());
                    break;
                case SHAPE_AUTO_FIT:
                    // Shape auto-fit sets the height from where the content ended: cursor 300, top
                    // 200, space after 6 and insets 3.6 + 3.6 give 113.2.
                    textBox.setHeight(textBoxEngine.getY() - textBox.getBoundingRect().getTop() + lastParaSpaceAfter + textBox.getBodyProperties().getTopInset() + textBox.getBodyProperties().getBottomInset());
                    mainShape = new Rect(textBox.getBoundingRect().getLeft(), textBox.getBoundingRect().getTop(), textBox.getWidth(), textBox.getHeight());
                    break;
            }
    
            textBox.getLayoutedDocItems().add(mainShape);    
        }

        // setting border properties
        mainShape.getPen().setColor(textBox.getShapeProperties().getLineProperties().getColor());
        // Border pen and fill come from the shape properties, whichever branch built the shape.
        mainShape.getPen().setPenWidth(textBox.getShapeProperties().getLineProperties().getWidth());

        // setting background properties        
        mainShape.setBrush(new SolidBrush(textBox.getShapeProperties().getFillColor()));
        
        // The nested engine's lines and borders become part of the box's items.
        textBox.getLayoutedDocItems().addAll(textBoxEngine.getPageElements());
        
        return pageReturnReason;
    }

    public void setLastParaLastLineHeight(float value)
    {
        this.lastParaLastLineHeight = value;
    }

    /**
     * Image counterpart of layoutTextBox: inline images go onto the text line, images without wrap
     * go to the background or foreground lists, and wrapping images go to drawingItems and may end
     * the paragraph as an obstacle. Returns params overflow, x, y, first-line flag, cause.
     */
    private OutParameters layoutWordImage(WordImage pictureShape, int currentItemIndex, boolean paragraphOverflow, float currentX, float currentY, Paragraph currentParagraph, ArrayList<TextLine> textLines, boolean isFirstTextLinePrinted)
    {
        CauseForCompletion causeForCompletion = CauseForCompletion.RegionEnd;
        
        if (pictureShape.isInLine())
        {
            float absoluteTextBoxX = currentX;
            float absoluteTextBoxY = currentY;
            // Same top-of-region exemption as for inline text boxes.
            boolean textBoxInPreviousPage = atPageStart;
            boolean wasFirstTextLinePrinted = isFirstTextLinePrinted;

            OutParameters inlineOutput = 
                    layoutInlineItem(pictureShape, absoluteTextBoxX, absoluteTextBoxY, textLines, currentParagraph, isFirstTextLinePrinted, false, textBoxInPreviousPage, 0, 0, 0, 0, false, 0);
            absoluteTextBoxX = (float)inlineOutput.params.get(0);
            absoluteTextBoxY = (float)inlineOutput.params.get(1);
            isFirstTextLinePrinted = (boolean)inlineOutput.params.get(2);
            textBoxInPreviousPage = (boolean)inlineOutput.params.get(3);

            float hangPos = (float)inlineOutput.params.get(4);
            float totalTabShift = (float)inlineOutput.params.get(5);
            TextLine curTextLine = (TextLine)inlineOutput.result;

            isFirstTextLinePrinted = false;

            // Numbered first line: continues at the hanging position.
            if (wasFirstTextLinePrinted && ((ParagraphTag) currentParagraph.getTag()).getIsNumParagraph())
            {
                currentX = (float)hangPos;
            }

            // Did not fit: overflow, resuming at this image.
            if (textBoxInPreviousPage || curTextLine == null)
            {
                // Overflow to next page
                paragraphOverflow = true;
                markLeftOver(currentParagraph, currentItemIndex, 0);
            }
            else
            {
                // No overflow. Insert object/textbox on same line. 
                pictureShape.setX(absoluteTextBoxX);
                // Stored x includes the effect rectangle's left offset.
                pictureShape.setX(pictureShape.getX() + pictureShape.getEffectRectangle().getLeft());
                pictureShape.setY(absoluteTextBoxY);

                currentX = (float)absoluteTextBoxX + pictureShape.getWidth();
                currentY = (float)absoluteTextBoxY;

                // Both the content height and the line height grow to the image height.
                if (curTextLine.getLineContentHeight() < pictureShape.getHeight())
                    curTextLine.setLineContentHeight(pictureShape.getHeight());
                    
                if (curTextLine.getLineHeight() < pictureShape.getHeight())
                    curTextLine.setLineHeight(pictureShape.getHeight());

                pictureShape.setBoundingRect(new Rectangle(pictureShape.getX(), pictureShape.getY(), pictureShape.getWidth(),pictureShape.getHeight()));
                curTextLine.add(pictureShape);
            }
        }
        else if(pictureShape.getWrap() == null)
        {
            if(pictureShape.isBehindDoc())
            {
                if(backgroundItems == null)
                    backgroundItems = new ArrayList<DocItem>();
                
                backgroundItems.add(pictureShape);
            }
            else
            {
                if(foregroundItems == null)
                    foregroundItems = new ArrayList<DocItem>();
                
                foregroundItems.add(pictureShape);
            }
                // Anchors for positioning, taken from the current paragraph and run.
                imageDrawingEngine.setCurrentRunTop(currentRunTop);
                imageDrawingEngine.setCurrentParaTop(currentParaTop);
                imageDrawingEngine.setCurrentRunRight(currentRunRight);
                imageDrawingEngine.setPageNumber(pageNumber);
                imageDrawingEngine.positionDrawing(pictureShape, section, displayRegion);

            imageDrawingEngine.initializeDrawingRegion(pictureShape, section, displayRegion);
            // Marked so later passes over this paragraph do not position it again.
            visitedImagesMap.put(pictureShape, true);
        }        
        else
        {
            // Insert as absolute image
            drawingItems.add(pictureShape);

            // Wrapping image: once in drawingItems, later text steps around it.
            imageDrawingEngine.setCurrentRunTop(currentRunTop);
            imageDrawingEngine.setCurrentParaTop(currentParaTop);
            imageDrawingEngine.setCurrentRunRight(currentRunRight);
            imageDrawingEngine.setPageNumber(pageNumber);
            imageDrawingEngine.positionDrawing(pictureShape, section, displayRegion);

            imageDrawingEngine.initializeDrawingRegion(pictureShape, section, displayRegion);
            visitedImagesMap.put(pictureShape, true);
            
            // collect paragraphs
            ArrayList<DocItem> paragraphs = collectPrecedingParagraphs(pictureShape.getBoundingRect(), currentParagraph);

            // does this image span over paragraphs
            if (paragraphs.size() >= 1)
            {
                // Overlap found: end the paragraph with an obstacle cause
                causeForCompletion = CauseForCompletion.ObstacleObject;
                // Obstacle: the paragraph ends here and atPageStart is set again.
                paragraphOverflow = true;
                textLines = null;
                
                atPageStart = true;
            }
        }
        
        OutParameters result = new OutParameters();

        result.params.add(paragraphOverflow);
        result.params.add(currentX);
        result.params.add(currentY);
        result.params.add(isFirstTextLinePrinted);
        result.params.add(causeForCompletion);
        
        return result;
    }

    /**
     * Updates the run border state before a run is laid out and returns params start x, start y
     * and whether a new left edge is needed, with x moved past a newly opened border as result. An
     * identical border continues the open box; any other border or none closes it and flushes its
     * lines.
     */
    private OutParameters layoutRunBorder(float currentX, float currentY, Run run, float blockX, float blockY, boolean isRunBorderPresent)
    {
        // Defaults to a new left edge unless the same border continues.
        isRunBorderPresent = true;
        blockX = currentX;
        blockY = currentY;
        
        if (runBorderActive)
        {
            if (run.getRunProperties() != null && run.getRunProperties().getRunBorder() != null 
                    && run.getRunProperties().getRunBorder().doesBorderHaveSameProperties(previousRunBorder))
            {
                // Same border continues; drop the pending left edge
                if(runBorderLines.size() > 1)
                    runBorderLines.remove(runBorderLines.size() - 1);
                
                // The last entry of runBorderLines (the right edge addBorderLines added last) is
                // removed so the border runs on, and no new left edge is drawn.
                isRunBorderPresent = false;
            }
            else
            {
                // Border ended; flush its lines
                if (runBorderLines.size() > 1)
                {
                    // Flushes only when more than one line is queued.
                    pageElements.addAll(runBorderLines);
                    runBorderLines.clear();
                }
               
                // Closing a border emits its top and bottom lines and clears them, so the next
                // border starts new ones.
                if (topBorderLine != null)
                {
                    pageElements.add(topBorderLine);
                    topBorderLine = null;
                }

                if (bottomBorderLine != null)
                {
                    pageElements.add(bottomBorderLine);
                    bottomBorderLine = null;
                }

                runBorderActive = false;
            }
        }
        else
        {
            // A new border: the previous border's lines are flushed before this one opens.
            if (run.getRunProperties() != null && run.getRunProperties().getRunBorder() != null)
            {
                if (runBorderLines.size() > 1)
                {
                    pageElements.addAll(runBorderLines);
                    runBorderLines.clear();
                }
                
                if (topBorderLine != null)
                {
                    pageElements.add(topBorderLine);
                    topBorderLine = null;
                }

                if (bottomBorderLine != null)
                {
                    pageElements.add(bottomBorderLine);
                    bottomBorderLine = null;
                }

                // Text starts after the border space and width: space 2 and width 1 move x by 3.
                currentX += run.getRunProperties().getRunBorder().getSpace() + run.getRunProperties().getRunBorder().getBorderWidth();
                
                runBorderActive = true;
                previousRunBorder = run.getRunProperties().getRunBorder();
                
                isRunBorderPresent = true;
            }
        }
        
        OutParameters result = new OutParameters();
        
        result.params.add(blockX);
        result.params.add(blockY);
        result.params.add(isRunBorderPresent);
        result.result = (Object)currentX;
        
        return result;
    }
    
    /**
     * Prepares the engine for another pass: clears spacing, the leftover marker, style memory,
     * page elements and search text, and marks the region start; the cursor stays where it is.
     */
    public void restart()
    {
        prevParaSpaceAfter = 0;
        lastLineY = currentY;
        leftOverSet = false;
        previousStyleId = "";
        pageElements.clear();
        atPageStart = true;
        rawPageSearchItems = new RawPageTextItems();
    }

    public Rectangle getDisplayRegion()
    {
        return displayRegion;
    }

    /**
     * Places one text item through layoutInlineItem, adds a tab leader when the tab moved the text
     * right, and then adds the item to its line and updates the line's heights. Returns params x,
     * y, first-line flag; result is true when the item did not fit.
     */
    private OutParameters layoutTextItem(float currentX, float currentY, TextItem textItem, ArrayList<TextLine> textLines, 
            Paragraph paragraph, boolean isFirstTextLinePrinted, boolean textLineBroken)
    {
        float pageCurrentX = currentX;
        float pageCurrentY = currentY;
        float hangPos = 0;
        // At the top of a region this flag is passed on and exempts drawings from the bottom
        // checks.
        boolean textBoxInPreviousPage = atPageStart;
        float tabDiff = 0;

        TextItemTag textItemTag = (TextItemTag)textItem.getTag();
        // Tab data comes from the item's tag, set when the runs were measured.
        boolean textItemIsTabbed = textItemTag.isTabbed();
        int tabCounter = textItemTag.getTabCount();
        ParagraphProperties paraProps = paragraph.getFinalParagraphProperties();
        
        OutParameters output = layoutInlineItem(textItem, pageCurrentX, pageCurrentY, textLines, paragraph, isFirstTextLinePrinted, textLineBroken, textBoxInPreviousPage, hangPos, tabDiff, 
                textItemTag.getTabAccumulatedWidth(), textItemTag.getTabSpaceBeforeDecimal(), textItemIsTabbed, tabCounter);

        pageCurrentX = (float)output.params.get(0);
        pageCurrentY = (float)output.params.get(1);
        isFirstTextLinePrinted = (boolean)output.params.get(2);
        textBoxInPreviousPage = (boolean)output.params.get(3);

        hangPos = (float)output.params.get(4);
        tabDiff = (float)output.params.get(5);
        TextLine curTextLine = (TextLine)output.result;
        
        // A leader is drawn only when a tab shifted the text right and the stop in use has a
        // leader character.
        if(curTextLine != null && textItemIsTabbed && tabDiff > 0)
        {
            List<Tab> tabs = paraProps.getTabs();
            
            if((tabs.size() >= curTextLine.getTabCounter()))
            {
                // The line's 1-based tab counter picks the stop just used.
                Tab tab = tabs.get(curTextLine.getTabCounter() - 1);
                
                if(tab.getLeadingChar() != TabStopChar.NONE)
                {
                    // The leader is a copy of the item with the same run properties and the leader
                    // text.
                    TextItem tabItem = textItem.clone();
                    tabItem.setRunProperties(textItem.getRunProperties());
                    tabItem.setText("");
                    
                    String tabChar = "";
                    float charHeight = 0;
                    
                    // Each leader style maps to a fixed string from a decode call.
                    switch(tab.getLeadingChar())
                    {
                        case DOT:
                            tabChar = TtcReader.decodeString("");
                            break;
                        case HYPHEN:
                            tabChar = Styles.decodeString("");
                            break;
                        case UNDERSCORE:
                            tabChar = TtcReader.decodeString("");
                            break;
                        default:
                            tabChar = Styles.decodeString("");
                            break;
                    }
                    
                    // Fills the tab gap with repeated leader characters and returns their height.
                    OutParameters output1 = repeatTextToWidth(tabDiff, tabChar, textItem.getRunProperties().getFont(), charHeight);
                    
                    charHeight = (float)output1.params.get(0);
                    tabItem.setText((String)output1.result);
                    // The leader covers the gap just left of the text item.
                    tabItem.setBoundingRect(new Rectangle(pageCurrentX - tabDiff, pageCurrentY, tabDiff, charHeight));

                    // The line's heights are set to the leader's height, and the text item's own
                    // checks below can only raise them.
                    curTextLine.setLineContentHeight(charHeight);
                    curTextLine.setTextHeight(charHeight);
                    
                    curTextLine.add(tabItem);
                }
            }
        }
        
        // Not placed: the original position is returned with result true.
        if (textBoxInPreviousPage || curTextLine == null)
        {
            OutParameters result = new OutParameters();

            result.params.add(currentX);
            result.params.add(currentY);
            result.params.add(isFirstTextLinePrinted);
            result.result = true;
            
            return result;
        } 
        else
        {
            // Accumulates the tab shift on the item.
            textItem.setTabSpaceBeforeText(textItem.getTabSpaceBeforeText() + tabDiff);
            
            textItem.setBoundingRect(new Rectangle(pageCurrentX, pageCurrentY, textItem.getWidth(), textItem.getHeight()));

            // Ascent and descent are set from this item's font on every add, so the last text item
            // of a line decides them.
            curTextLine.setLineDescent(graphicSurface.getDescent(textItem.getRunProperties().getFont()));
            curTextLine.setLineAscent(graphicSurface.getAscent(textItem.getRunProperties().getFont()));
            
            curTextLine.add(textItem);

            // Line heights only grow, so the tallest item wins.
            if (curTextLine.getLineContentHeight() < textItem.getHeight())
                curTextLine.setLineContentHeight(textItem.getHeight());

            if (curTextLine.getTextHeight() < textItem.getHeight())
                curTextLine.setTextHeight(textItem.getHeight());
                
            if (curTextLine.getLineHeight() < textItem.getHeight())
                curTextLine.setLineHeight(textItem.getHeight());
                
            ParagraphTag paraTag = (ParagraphTag) paragraph.getTag();
            boolean hasNum = paraTag.getIsNumRunAdded();

            // Numbered first line: the next item starts at the hanging position instead of after
            // the number.
            if (isFirstTextLinePrinted && hasNum)
            {
                currentX = hangPos;
            }
            else
            {
                currentX = pageCurrentX + textItem.getWidth();
            }

            currentY = pageCurrentY;

            isFirstTextLinePrinted = false;
        }
        

        OutParameters layoutitemOuput = new OutParameters();

        layoutitemOuput.params.add(currentX);
        layoutitemOuput.params.add(currentY);
        layoutitemOuput.params.add(isFirstTextLinePrinted);
        layoutitemOuput.result = false;
        
        return layoutitemOuput;
    }

    public float getLastParaLastLineHeight()
    {
        return lastParaLastLineHeight;
    }

    public ArrayList<DocItem> getBackgroundItems()
    {
        return backgroundItems;
    }

    /**
     * Moves the engine to a new region with the cursor at its top-left.
     */
    public void setDisplayRegion(Rectangle value)
    {
        displayRegion = value;
        
        leftEdge = (float)displayRegion.getLeft();
        currentY = (float)displayRegion.getTop();
        
        lastLineY = currentY;
    }

    /**
     * Height of one line in the paragraph's default run font, measured on a fixed string from
     * TtcReader.decodeString.
     */
    private float measureLineHeight(Paragraph paragraph)
    {
        RunProperties runpro = paragraph.getFinalParagraphProperties().getRunProperties();
        String fontName = runpro.getFontName();
        Font font = new com.brinemex.core.graphics.Font(fontName, runpro.getFontSize(), runpro.getFontStyle());        
        Size size = graphicSurface.measure(TtcReader.decodeString(""), font, displayRegion);
        return size.getHeight();
    }

    /**
     * Collects the paragraph and its directly preceding sibling paragraphs into a stack with the
     * earliest on top, pops from the earliest while each tag intersects the rectangle, and returns
     * the rest in document order. With P1, P2, P3 where P1 intersects and P2 does not, the result
     * is P2, P3; when all intersect it is empty.
     */
    private ArrayList<DocItem> collectPrecedingParagraphs(Rectangle rectangle, Paragraph paragraph)
    {
        Stack<DocItem> stackParagraphs = new Stack();
        ArrayList<DocItem> paragraphList = new ArrayList();
        
        DocItem currentParagraph = paragraph;
        // Works on a copy of the rectangle.
        Rectangle curParagraghBoundRect = new Rectangle(rectangle.getLeft(), rectangle.getTop(), rectangle.getWidth(), rectangle.getHeight());

        // Collection stops at the first earlier sibling that is not a paragraph.
        do
        {
            stackParagraphs.push(currentParagraph);
            currentParagraph = currentParagraph.getPrevElement();
            
        } while (currentParagraph instanceof Paragraph);

        while (stackParagraphs.size() > 0)
        {
            currentParagraph = stackParagraphs.peek();

            ParagraphTag paragraphTag = (ParagraphTag) currentParagraph.getTag();

            if (!paragraphTag.intersects(curParagraghBoundRect))
            {
                break;
            }

            stackParagraphs.pop();
        }

        while (stackParagraphs.size() > 0)
        {
            paragraphList.add(stackParagraphs.pop());
        }

        return paragraphList;
    }
    
    /**
     * Only the first call takes effect until restart, so the earliest overflow point is the one
     * used to resume.
     */
    private void markLeftOver(Paragraph paragraph, int docItemIndex, int leftOverRunItemIndex)
    {
        if (!leftOverSet)
        {
            leftOverSet = true;

            pageStatus.setLeftOverParagraph(paragraph);
            pageStatus.setLeftOverParaItemIndex(docItemIndex);
            pageStatus.setLeftOverRunItemIndex(leftOverRunItemIndex);
        }
    }

    public HashMap<IWordDrawing, Boolean> getVisitedImagesMap()
    {
        return visitedImagesMap;
    }

    public void setVisitedImagesMap(HashMap<IWordDrawing, Boolean> visitedImagesMap)
    {
        this.visitedImagesMap = visitedImagesMap;
    }

    public void setGraphicSurface(IGraphicsSurface graphicSurface)
    {
        this.graphicSurface = graphicSurface;
    }

    /**
     * Repeats text while twice its width still fits in the remaining space, counting one width per
     * pass. Width 20 with characters 4 wide appends at totals 0, 4 and 8, giving three copies
     * (12). Returns the measured height in params; a width of 0 or less returns no text and the
     * given height.
     */
    private OutParameters repeatTextToWidth(float width, String text, Font font, float height)
    {
        StringBuilder finalTabText = new StringBuilder();
        float totalTextWidth = 0;

        Size sizeTab = graphicSurface.measure(text.toString(), font, displayRegion);
        while (totalTextWidth < width)
        {
            if (totalTextWidth + sizeTab.getWidth() * 2 < width)
                finalTabText.append(text);
            
            totalTextWidth += sizeTab.getWidth();
            height = sizeTab.getHeight();
        }
        
        OutParameters output = new OutParameters();
        
        output.params.add(height);
        output.result = finalTabText.toString();
        
        return output;
    }

    public void setPageBreakEncountered(boolean pageBreakEncountered)
    {
        this.pageBreakEncountered = pageBreakEncountered;
    }

    /**
     * Changes only the left start x; the cursor is not moved.
     */
    public void setX(float value)
    {
        leftEdge = value;
    }

    /**
     * Cursor position; used after a nested layout to read where the content ended.
     */
    public float getY()
    {
        return currentY;
    }
}
