/*
 * Holds per-character flags gathered while reading a document: whether the character is special,
 * binary data, a symbol (with its character and font index) or an embedded object, and whether its
 * paragraph sits in a table and ends a cell or row. It also holds a table nesting depth and a
 * location offset. Each instance owns a Table whose tag is a TableTag built around that same
 * table. Copies come from clone, which fills a new instance through assign, so every scalar field
 * is copied but the table is not.
 */
package com.brinemex.documents.doc;

import com.brinemex.documents.dom.Table;
import com.brinemex.documents.word.dom.TableTag;

	class CharacterInfo {

		/**
		 * Never copied by assign or clone, so each instance keeps the table it was built with
		 * unless setTable replaces it.
		 */
		private Table table;
		private boolean special = false;
		private boolean binaryData = false;
		private boolean paraInTable;
		private boolean embeddedObject;
		private boolean symbol;
		private boolean lastParaOfCell;
		private boolean lastParaOfRow;
		private int tableNestedLevel;

		public Table getTable() {
			return table;
		}

		public boolean isSpecial() {
			return special;
		}

		public void setBinaryData(boolean isBinaryData) {
			binaryData = isBinaryData;
		}

		public long getLocationOffset() {
			return locationOffset;
		}

		private long locationOffset = 0;

		public void setSymbolFontIndex(int symbolFontIndex) {
			this.symbolFontIndex = symbolFontIndex;
		}

		/**
		 * Copies every field except table from src into dest and never reads this, so dest keeps
		 * its own table.
		 */
		public void assign(CharacterInfo src, CharacterInfo dest) {
			dest.setBinaryData(src.isBinaryData());
			dest.setEmbeddedObject(src.isEmbeddedObject());
			dest.setParaInTable(src.isParaInTable());
			dest.setSpecial(src.isSpecial());
			dest.setSymbol(src.isSymbol());
			dest.setLastParaOfCell(src.isLastParaOfCell());
			dest.setLastParaOfRow(src.isLastParaOfRow());
			dest.setLocationOffset(src.getLocationOffset());
			dest.setSymbolChar(src.getSymbolChar());
			dest.setSymbolFontIndex(src.getSymbolFontIndex());
			dest.setTableNestedLevel(src.getTableNestedLevel());
		}

		public void setParaInTable(boolean isParaInTable) {
			paraInTable = isParaInTable;
		}

		public CharacterInfo() {
			special = false;
			symbol = false;
			paraInTable = false;
			// Depth starts at 1 rather than 0, and assign overwrites it with the source's level.
			tableNestedLevel = 1;
			lastParaOfCell = false;
			lastParaOfRow = false;
			table = new Table();
			embeddedObject = false;
			// The tag is built with the table it belongs to, so the pair is created together.
			table.setTag(new TableTag(table));
		}

		public int getTableNestedLevel() {
			return tableNestedLevel;
		}

		public boolean isBinaryData() {
			return binaryData;
		}

		public void setSymbolChar(char symbolChar) {
			this.symbolChar = symbolChar;
		}

		public void setLastParaOfRow(boolean lastParaOfRow) {
			this.lastParaOfRow = lastParaOfRow;
		}

		public void setEmbeddedObject(boolean isEmbeddedObject) {
			embeddedObject = isEmbeddedObject;
		}

		public int getSymbolFontIndex() {
			return symbolFontIndex;
		}

		public void setLocationOffset(long locationOffset) {
			this.locationOffset = locationOffset;
		}

		public boolean isParaInTable() {
			return paraInTable;
		}

		public boolean isLastParaOfRow() {

			return lastParaOfRow;

		}

		private int symbolFontIndex;

		public void setSpecial(boolean isSpecial) {
			special = isSpecial;
		}

		public void setSymbol(boolean isSymbol) {
			symbol = isSymbol;
		}

		public boolean isEmbeddedObject() {
			return embeddedObject;
		}

		public void setLastParaOfCell(boolean lastParaOfCell) {
			this.lastParaOfCell = lastParaOfCell;
		}

		public void setTableNestedLevel(int tableNestedLevel) {
			this.tableNestedLevel = tableNestedLevel;
		}

		public boolean isSymbol() {
			return symbol;
		}

		public char getSymbolChar() {
			return symbolChar;
		}

		private char symbolChar;

		/**
		 * The copy's table is the fresh one made by the constructor, not this instance's table.
		 */
		@Override
		public CharacterInfo clone() {

			CharacterInfo chartrNode = new CharacterInfo();
			assign(this, chartrNode);
			return chartrNode;

		}

		public boolean isLastParaOfCell() {
			return lastParaOfCell;
		}


		public void setTable(Table table) {
			this.table = table;
		}

	}
