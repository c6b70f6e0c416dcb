/*
 * A mutable record of facts about one paragraph: binary data, embedded object, symbol character
 * and font index, a location offset, whether it sits in a table and at what nesting level, and
 * whether it ends a cell or row. clone builds a fresh instance and fills it through assign.
 */
package com.brinemex.documents.doc;

import com.brinemex.documents.dom.Table;
import com.brinemex.documents.word.dom.TableTag;

/** 
 * For internal use only.
 * <strong>DO NOT USE</strong> any of the methods defined
 * in this class.
 *
 */
class ParagraphInfo {
  private boolean binaryData;
  private boolean special;
  private long locationOffset;
  private int symbolFontIndex;
  private char symbolChar;
  private boolean symbol;
  private boolean embeddedObject;
  private boolean paraInTable;
  /**
   * Starts at 1 rather than 0.
   */
  private int tableNestedLevel;
  private boolean lastParaOfCell;
  private boolean lastParaOfRow;
  /**
   * Never null after construction unless setTable is passed null.
   */
  private Table table;
  public void setBinaryData(boolean isBinaryData) {
    binaryData = isBinaryData;
  }
  
  public void setParaInTable(boolean isParaInTable) {
    paraInTable = isParaInTable;
  }
  
  public int getSymbolFontIndex() {
    return symbolFontIndex;
  }
  
  public void setEmbeddedObject(boolean isEmbeddedObject) {
    embeddedObject = isEmbeddedObject;
  }
  
  public boolean isSpecial() {
    return special;
  }
  
  public long getLocationOffset() {
    return locationOffset;
  }
  
  public void setSpecial(boolean isSpecial) {
    special = isSpecial;
  }
  
  /**
   * Does not use Object.clone, so no Cloneable is needed; the copy keeps the new Table from its
   * own constructor, because assign does not copy the table.
   */
  @Override
public ParagraphInfo clone() {
    ParagraphInfo copy = new ParagraphInfo();
    assign(this, copy);
    return copy;
  }
  
  public boolean isLastParaOfCell() {
    return lastParaOfCell;
  }
  
  public ParagraphInfo() {
    binaryData = false;
    special = false;
    symbol = false;
    paraInTable = false;
    tableNestedLevel = 1;
    lastParaOfCell = false;
    lastParaOfRow = false;
    table = new Table();
    embeddedObject = false;
    // The tag is built from the table it is set on, linking the two.
    table.setTag(new TableTag(table));
  }
  
  public void setLastParaOfCell(boolean lastParaOfCell) {
    this.lastParaOfCell = lastParaOfCell;
  }
  
  public char getSymbolChar() {
    return symbolChar;
  }
  
  public void setTable(Table table) {
    this.table = table;
  }
  
  public void setSymbolFontIndex(int symbolFontIndex) {
    this.symbolFontIndex = symbolFontIndex;
  }
  
  public void setTableNestedLevel(int tableNestedLevel) {
    this.tableNestedLevel = tableNestedLevel;
  }
  
  public boolean isSymbol() {
    return symbol;
  }
  
  public boolean isEmbeddedObject() {
    return embeddedObject;
  }
  
  public Table getTable() {
    return table;
  }
  
  public void setLastParaOfRow(boolean lastParaOfRow) {
    this.lastParaOfRow = lastParaOfRow;
  }
  
  public void setSymbolChar(char symbolChar) {
    this.symbolChar = symbolChar;
  }
  
  public void setSymbol(boolean isSymbol) {
    symbol = isSymbol;
  }
  
  /**
   * Ignores this and copies eleven scalar fields from source to dest; table is left out, so dest
   * keeps its own.
   */
  public void assign(ParagraphInfo source, ParagraphInfo dest) {
    dest.setBinaryData(source.isBinaryData());
    dest.setEmbeddedObject(source.isEmbeddedObject());
    dest.setParaInTable(source.isParaInTable());
    dest.setSpecial(source.isSpecial());
    dest.setSymbol(source.isSymbol());
    dest.setLastParaOfCell(source.isLastParaOfCell());
    dest.setLastParaOfRow(source.isLastParaOfRow());
    dest.setLocationOffset(source.getLocationOffset());
    dest.setSymbolChar(source.getSymbolChar());
    dest.setSymbolFontIndex(source.getSymbolFontIndex());
    dest.setTableNestedLevel(source.getTableNestedLevel());
  }
  
  public boolean isParaInTable() {
    return paraInTable;
  }
  
  public boolean isBinaryData() {
    return binaryData;
  }
  
  public boolean isLastParaOfRow() {
    return lastParaOfRow;
  }
  
  public int getTableNestedLevel() {
    return tableNestedLevel;
  }
  
  public void setLocationOffset(long locationOffset) {
    this.locationOffset = locationOffset;
  }
  
}
