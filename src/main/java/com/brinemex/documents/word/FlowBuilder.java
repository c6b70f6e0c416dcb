/*
 * Builds a document model through a cursor: the current section, an insert position within it, and
 * the open paragraph, table, row and cell. Paragraphs go into the open cell when both a table and
 * a cell are open; otherwise they go into the current section, as tables always do. Runs and
 * paragraphs take clones of the run and paragraph property templates, while tables, rows and cells
 * share their template objects. The expected call order is startTable, startRow, startCell,
 * startParagraph, writeText, then endCell, endRow and endTable. Styles and number maps must be
 * supplied through their setters before the insert and create methods use them.
 */
package com.brinemex.documents.word;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.Border;
import com.brinemex.core.dom.Paragraph;
import com.brinemex.core.dom.ParagraphProperties;
import com.brinemex.core.dom.Run;
import com.brinemex.core.dom.RunProperties;
import com.brinemex.core.dom.Section;
import com.brinemex.core.dom.Style;
import com.brinemex.core.dom.TextItem;
import com.brinemex.core.enums.BreakType;
import com.brinemex.core.enums.HAlignment;
import com.brinemex.core.enums.Orientation;
import com.brinemex.core.graphics.Font;
import com.brinemex.documents.dom.Table;
import com.brinemex.documents.dom.TableCell;
import com.brinemex.documents.dom.TableCellProperties;
import com.brinemex.documents.dom.TableProperties;
import com.brinemex.documents.dom.TableRow;
import com.brinemex.documents.dom.TableRowProperties;
import com.brinemex.documents.enums.BorderType;
import com.brinemex.documents.word.dom.ParagraphTag;
import com.brinemex.documents.word.dom.TableTag;
import com.brinemex.documents.word.dom.WordImage;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 Builds the sections, paragraphs, tables, styles and numbers of a document
 through the methods of this class.
 */
public class FlowBuilder extends DOMBuilder
{

  /**
   * The number is stored under newNumberID, replacing any entry with that key. The dependency is
   * kept only as the other number's ID. concreteNumbers is not created by the constructor, so
   * setConcreteNumbers must run first.
   */
  public final Number createNumberFrom(Number dependentNumber, int newNumberID)
  {
    Number newNumber = new Number(newNumberID);
    if (dependentNumber != null)
    {
      newNumber.setDependentID(dependentNumber.getNumberId());
    }
    concreteNumbers.put(newNumberID, newNumber);
    return newNumber;
  }

  private WordDocumentInfo docInfo = new WordDocumentInfo();
  private RunProperties runProperties;
  /**
   * previousParagraphProperties holds the template to restore when endParagraph is called.
   */
  private ParagraphProperties paragraphProperties, previousParagraphProperties;
  private Section currentSection;
  /**
   * A value of -1 means append to currentSection. Any other value is the position for the next
   * paragraph or table, and it moves forward by one after each insert.
   */
  private int currentIndex;
  private List<Section> sections;
  private Table currentTable;
  private TableRow currentRow;
  private TableCell currentCell;
  private WordStyles styles;
  private TableProperties tableProperties;
  private TableRowProperties tableRowProperties;
  private TableCellProperties tableCellProperties;
  /**
   * Neither number map is created by the constructor; both stay null until their setters run.
   */
  private HashMap<Integer, Number> concreteNumbers;
  private HashMap<Integer, Number> abstractNumbers;
  private Paragraph currentParagraph;

  public FlowBuilder()
  {
    // Passing null makes the constructor start with a fresh list that holds one empty section.
    this(null);
  }

  public FlowBuilder(ArrayList<Section> docSections)
  {
    runProperties = new RunProperties();
    paragraphProperties = new ParagraphProperties();
    // Starts in append mode.
    currentIndex = -1;
    currentTable = null;
    tableProperties = new TableProperties();
    tableRowProperties = new TableRowProperties();
    tableCellProperties = new TableCellProperties();
    if (docSections == null)
    {
      sections = new ArrayList<Section>();
      Section newSection = new Section();
      sections.add(newSection);
      currentSection = newSection;
    }
    else
    {
      // The given list is adopted, not copied, and its last section becomes current, so the list
      // must not be empty.
      sections = docSections;
      currentSection = docSections.get(docSections.size() - 1);
    }

    // Initialize with table borders
    Border defaultBorder = new Border(1.0F);
    tableProperties.getBorders().put(BorderType.LEFT, defaultBorder);
    tableProperties.getBorders().put(BorderType.TOP, defaultBorder);
    tableProperties.getBorders().put(BorderType.RIGHT, defaultBorder);
    tableProperties.getBorders().put(BorderType.BOTTOM, defaultBorder);
    tableProperties.getBorders().put(BorderType.INSIDE_H, defaultBorder);
    tableProperties.getBorders().put(BorderType.INSIDE_V, defaultBorder);
  }

  public final Run writeText(String text, String name, int size)
  {
    // Style 0 is passed as the font style.
    return writeText(text, name, size, 0);
  }

  /**
   * Nothing is written and null is returned when no paragraph has been started.
   */
  public final Run writeText(String text, String name, int size, int style)
  {
    Run run1 = null;
    if (currentParagraph != null)
    {
      run1 = new Run();
      // The run works on a clone of the template, so the font settings below change only this run.
      run1.setRunProperties(runProperties.clone());
      run1.getRunProperties().setFont(new Font(name, size, style));
      run1.getRunProperties().setFontSize(size);
      run1.getRunProperties().setAnsi(name);
      run1.getRunProperties().setAscii(name);
      run1.add(new TextItem(text, run1.getRunProperties()));
      currentParagraph.addTextRun(run1);
    }
    return run1;
  }

  /**
   * Unlike the font overload, this keeps whatever font the run-properties template holds.
   */
  public final Run writeText(String text) {
    Run run1 = null;
    if (currentParagraph != null)
    {
      run1 = new Run();
      run1.setRunProperties(runProperties.clone());
      run1.add(new TextItem(text, run1.getRunProperties()));
      currentParagraph.addTextRun(run1);
    }
    return run1;
  }

  public final WordImage writeImage(String imageName)
  {
    return writeImage(imageName, false);
  }

  /**
   * Returns null and adds nothing when no paragraph is open.
   */
  public final WordImage writeImage(String imageName, boolean isInline)
  {
    WordImage wordImage = null;
    if (currentParagraph != null)
    {
      wordImage = new WordImage(imageName);
      wordImage.setInLine(isInline);
      currentParagraph.add(wordImage);
    }
    return wordImage;
  }


  public final WordImage writeImage(InputStream imageStream, boolean isInline)
  {
    WordImage wordImage = null;
    if (currentParagraph != null)
    {
      wordImage = new WordImage(imageStream);
      wordImage.setInLine(isInline);
      currentParagraph.add(wordImage);
    }
    return wordImage;
  }

  public final WordImage writeImage(InputStream imageStream)
  {
    return writeImage(imageStream, false);
  }

  public final void insertTab()
  {

  }

  public final void insertBreak()
  {
    insertBreak(BreakType.LINE);
  }

  public final void insertBreak(BreakType breakType)
  {

  }

  public final void applyStylesFrom(String documentPath)
  {
  }

  //#region Section related
  public final Section startSection(float pageWidth, float pageHeight, Orientation orientation)
  {

    // Runs before the new section is added, so it pads the previous last section.
    ensureTrailingParagraph();

    Section newSection = new Section();
    newSection.setPageHeight(pageHeight);
    newSection.setPageWidth(pageWidth);
    newSection.setOrientation(orientation);

    currentSection = newSection;
    sections.add(currentSection);
    // A value of 0 means the new section is filled by position from index 0, not in append mode.
    currentIndex = 0;
    return newSection;
  }

  public final void insertSection(int index, Section section)
  {
    if (section != null)
    {
      ensureTrailingParagraph();

      sections.add(index, section);
      currentSection = section;
      // The insert position lands before the section's last item. For example, a section with 3
      // items gives 2, so the next paragraph goes at position 2 and the position becomes 3. An
      // empty section gives -1, which means append.
      currentIndex = section.getCount() - 1;
    }
  }

  public final void insertSection(Section section)
  {
    if (section != null)
    {
      ensureTrailingParagraph();

      sections.add(section);
      currentSection = section;
      currentIndex = section.getCount() - 1;
    }
  }

  public final boolean removeSection(Section sectToRemove)
  {
    boolean removed = false;
    if (sections.contains(sectToRemove))
    {
      removed = sections.remove(sectToRemove);
      // When the only section is removed, currentSection keeps pointing at the removed section.
      if (currentSection == sectToRemove && sections.size() > 0)
      {
        currentSection = sections.get(sections.size() - 1);
        currentIndex = currentSection.getCount() - 1;
      }
    }
    return removed;
  }

  public final Section removeSectionAt(int index)
  {
    Section removed = null;
    // An index at or past size() returns null without changing anything.
    if (sections.size() > index)
    {
      removed = sections.get(index);
      sections.remove(index);
      if (currentSection == removed && sections.size() > 0)
      {
        currentSection = sections.get(sections.size() - 1);
        currentIndex = currentSection.getCount() - 1;
      }
    }
    return removed;
  }

  /**
   * Appends an empty tagged paragraph to the last section in the list, not to currentSection, when
   * that section is empty or ends with a Table.
   */
  private void ensureTrailingParagraph()
  {
    if (sections.size() > 0)
    {
      Section lastSection = sections.get(sections.size() - 1);
      if (lastSection.getCount() == 0 || lastSection.getItem(lastSection.getCount() - 1) instanceof Table)
      {
        Paragraph p = new Paragraph();
        p.setTag(new ParagraphTag(p));
        lastSection.add(p);
      }
    }
  }
  //#endregion

  //#region Paragraph related
  public final Paragraph startParagraph()
  {
    return startParagraph(HAlignment.LEFT);
  }

  public final Paragraph startParagraph(HAlignment alignment)
  {
    // The new paragraph gets a clone of the template, and that clone then becomes the template
    // until endParagraph. For example, starting from template T0, the first start gives the
    // paragraph C1 (template C1, previous T0). A second start without endParagraph gives C2
    // (previous C1). endParagraph then restores C1, not T0.
    currentParagraph = new Paragraph();
    currentParagraph.setTag(new ParagraphTag(currentParagraph));
    // Clone the current paragraph properties
    currentParagraph.setParagraphProperties(paragraphProperties.clone());
    previousParagraphProperties = paragraphProperties;
    paragraphProperties = currentParagraph.getParagraphProperties();
    // Alignment is set on the clone after the swap, so it also carries over to the template.
    currentParagraph.getParagraphProperties().sethAlignment(alignment);

    // Paragraphs in a cell neither touch the section nor advance currentIndex.
    if (currentTable != null && currentCell != null)
    {
      currentCell.getDocItems().add(currentParagraph);
    }
    else
    {
      if (currentIndex == -1)
      {
        currentSection.add(currentParagraph);
      }
      else
      {
        // Post-increment keeps consecutive paragraphs in the order they were written at the chosen
        // position.
        currentSection.insert(currentIndex++, currentParagraph);
      }
    }

    return currentParagraph;
  }

  /**
   * Always appends to currentSection, ignoring currentIndex and any open cell, and leaves
   * currentParagraph unchanged.
   */
  public final void insertParagraph(Paragraph p)
  {
    currentSection.add(p);
  }

  /**
   * currentParagraph is not cleared, so writeText keeps adding to the last started paragraph.
   */
  public final void endParagraph()
  {
    paragraphProperties = previousParagraphProperties;
  }
  //#endregion

  //#region Style related
  public final void insertStyle(Style style) throws DocumentStudioException
  {
    // styles is null until setStyles is called.
    styles.add(style);
  }

  /**
   * This function creates a new style. Styles in word documents can have a linked parent style.
   * @param parentStyle parent style of the new style.
   * @param newStyleID style ID of the new style.
   * @return new created style.
   * @throws DocumentStudioException
   */
  public final Style createStyleFrom(Style parentStyle, String newStyleID) throws DocumentStudioException
  {
    WordStyle newStyle = new WordStyle(newStyleID);
    if (parentStyle != null)
    {
      // The parent is linked by its style ID only.
      newStyle.setBasedOn(parentStyle.getStyleID());
    }
    styles.add(newStyle);
    return newStyle;
  }
  //#endregion

  //#region Number related

  /**
   * Inserts a new number into the concrete numbers, keyed by its number ID.
   * @param number new number which needs to be inserted.
   * If null is passed, the method just ignores it.
   */
  public final void insertNumber(Number number)
  {
    if (number == null)
    {
      return;
    }
    concreteNumbers.put(number.getNumberId(), number);
  }
 
  //#endregion

  //#region Table related

  public final Table startTable()
  {
    return startTable(null);
  }

  public final Table startTable(ArrayList<Float> tblGridcolWidths)
  {
    currentTable = new Table();
    currentTable.setTag(new TableTag(currentTable));
    // The shared template object is assigned, not a copy, so edits through any table reach the
    // template and the other tables.
    currentTable.setTableProperties(tableProperties);
    if (tblGridcolWidths != null)
    {
      currentTable.setGridColumnWidths(tblGridcolWidths);
    }
    // Tables follow the same placement rule as paragraphs but are never placed inside an open
    // cell.
    if (currentIndex == -1)
    {
      currentSection.add(currentTable);
    }
    else
    {
      currentSection.insert(currentIndex++, currentTable);
    }
    return currentTable;
  }

  public final TableRow startRow()
  {
    return startRow(0.0F);
  }

  public final TableRow startRow(float actRowHeight)
  {
    // Cleared first, so the result is null when no table is open, and startCell then returns null
    // as well.
    currentRow = null;
    if (currentTable != null)
    {
      currentRow = new TableRow();
      // Every row shares the same row-properties template object.
      currentRow.setTableRowProperties(tableRowProperties);
      currentRow.setActRowHeight(actRowHeight);
      currentTable.insertRow(currentRow);
    }
    return currentRow;
  }

  public final TableCell startCell()
  {
    return startCell(0.0F);
  }

  /**
   * Starts a new TableCell.
   * @param tblCellWidth Width of the new cell.
   * @return new TableCell.
   */
  public final TableCell startCell(float tblCellWidth)
  {
    currentCell = null;
    if (currentRow != null)
    {
      currentCell = new TableCell();
      // Every cell shares the same cell-properties template object.
      currentCell.setTableCellProperties(tableCellProperties);
      currentCell.setWidth(tblCellWidth);
      currentRow.insertCell(currentCell);
    }
    return currentCell;
  }

  public final void endCell()
  {
    currentCell = null;
  }

  public final void endRow()
  {
    currentRow = null;
  }

  public final void endTable()
  {
    // The row and cell references are left set; startParagraph still goes to the section because
    // it requires currentTable.
    currentTable = null;
  }
  //#endregion


  public final void clearSections()
  {
    // currentSection keeps its old reference, and currentIndex becomes 0.
    sections.clear();
    currentIndex = 0;
  }

  public final void currentIndex(int curParaIndex)
  {
    // Accepts any value up to the item count, where the count itself means insert at the end. For
    // example, with 4 items the values 0 through 4 are accepted and 5 is ignored.
    if (currentSection.getCount() >= curParaIndex)
    {
      currentIndex = curParaIndex;
    }
  }

  /**
   * Switching sections this way also resets to append mode, and null is ignored.
   */
  public final void currentSection(Section curSect)
  {
    if (curSect != null)
    {
      currentSection = curSect;
      currentIndex = -1;
    }
  }

  public WordStyles getStyles()
  {
    return styles;
  }

  public void setStyles(WordStyles value)
  {
    styles = value;
  }

  public RunProperties getRunProperties()
  {
    return runProperties;
  }

  public ParagraphProperties getPararaphProperties()
  {
    // Returns the live template, which may be the open paragraph's own properties.
    return paragraphProperties;
  }

  public int getCurrentIndex()
  {
    return currentIndex;
  }

  public Section getCurrentSection()
  {
    return currentSection;
  }

  public void setCurrentSection(Section value)
  {
    // Unlike currentSection(Section), this leaves currentIndex unchanged and accepts null.
    currentSection = value;
  }

  public void setCurrentIndex(int value)
  {
    currentIndex = value;
  }

  public List<Section> getSections()
  {
    return sections;
  }

  public void setSections(ArrayList<Section> value)
  {
    // The current section and index are not updated to match the new list.
    sections = value;
  }

  public TableProperties getTableProperties()
  {
    return tableProperties;
  }

  public void setTableProperties(TableProperties value)
  {
    tableProperties = value;
  }

  public TableRowProperties getTableRowProperties()
  {
    return tableRowProperties;
  }

  public void setTableRowProperties(TableRowProperties value)
  {
    tableRowProperties = value;
  }

  public TableCellProperties getTableCellProperties()
  {
    return tableCellProperties;
  }

  public void setTableCellProperties(TableCellProperties value)
  {
    tableCellProperties = value;
  }

  public void setConcreteNumbers(HashMap<Integer, Number> value)
  {
    concreteNumbers = value;
  }

  public HashMap<Integer, Number> getAbstractNumbers()
  {
    return abstractNumbers;
  }

  public void setAbstractNumbers(HashMap<Integer, Number> value)
  {
    abstractNumbers = value;
  }

  public HashMap<Integer, Number> getConcreteNumbers()
  {
    return concreteNumbers;
  }

  public WordDocumentInfo getDocInfo()
  {
    return docInfo;
  }

  public void setDocInfo(WordDocumentInfo value)
  {
    docInfo = value;
  }
}
