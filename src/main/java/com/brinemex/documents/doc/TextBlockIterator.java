/*
 * Walks the paragraph format entries of one text block between two character positions and turns
 * each entry into a Paragraph. For each one it applies the style, the paragraph's own property
 * list, section marks, list numbering and a default line spacing. Paragraphs flagged as in a table
 * are not returned; they go into cells of tables tracked through the builder's tableCursors,
 * currentTableIndex, tableNestingLevel and pendingTable, which this class changes directly. When a
 * non-table paragraph follows open tables, the outermost table is returned first and the paragraph
 * is held back for the next call. Paragraphs with embedded carriage returns are cut into pieces,
 * counted down through pendingSplits.
 */
package com.brinemex.documents.doc;

import com.brinemex.core.dom.Border;
import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.Paragraph;
import com.brinemex.core.dom.Run;
import com.brinemex.core.dom.TextItem;
import com.brinemex.documents.OutParameters;
import com.brinemex.documents.dom.Table;
import com.brinemex.documents.dom.TableCellProperties;
import com.brinemex.documents.enums.WidthType;
import com.brinemex.documents.olessroot.BinaryReader;
import com.brinemex.documents.word.WordStyle;
import com.brinemex.documents.word.dom.ParagraphTag;

import java.util.ArrayList;
import java.util.Iterator;

class TextBlockIterator implements Iterator<DocItem> {

	/**
	 * Number of carriage-return splits still expected for the current paragraph. It is set from
	 * splitParagraphRange and decremented by each successful splitAtCarriageReturn, which zeroes
	 * it when no carriage return is left.
	 */
	private int pendingSplits;
	private boolean hasRange = false;
	final WordDocTextBuilder builder;
	private int startIndex = 0, endIndex = 0, index = 0;
	private long span = 0;
	private String block = "";
	/**
	 * Item held back for the next call: either a paragraph that followed an open table, or the
	 * remainder of a split paragraph.
	 */
	private DocItem pendingParagraph = null;

	public TextBlockIterator(WordDocTextBuilder builder, String block, long fromCP,
			long toCP) {
		pendingSplits = 0;
		this.builder = builder;
		this.block = block;
		// span is the length of the range, not a position. It is later compared with section
		// positions and used to end the last entry's range.
		span = toCP - fromCP;
		if (span > 0)// if valid range
		{
			// startIndex becomes the first entry whose position equals fromCP exactly. With no
			// exact match it stops at the list size, and next then yields only null.
			for (startIndex = 0; startIndex < builder.paragraphEntries
					.get(block).size(); startIndex++) {
				if (fromCP == builder.paragraphEntries.get(block)
						.get(startIndex).getCP()) {
					break;
				}
			}
			// endIndex is the first entry after startIndex that starts beyond toCP, or the list
			// size. Example: entry positions 0, 10, 25, 40 with fromCP 10 and toCP 30 give
			// startIndex 1 and endIndex 3, so entries 1 and 2 are visited.
			for (endIndex = startIndex + 1; endIndex < builder.paragraphEntries
					.get(block).size(); endIndex++) {
				if (toCP < builder.paragraphEntries.get(block).get(endIndex)
						.getCP()) {
					break;
				}
			}

			builder.itemIndex = 0;
			hasRange = true;
			index = startIndex;
		} else {
			hasRange = false;
		}
	}

	@Override
	public boolean hasNext() {
		// && binds tighter than ||, so a held-back item keeps hasNext true even after the range is
		// used up or when the range was empty.
		return hasRange && index < endIndex
				&& builder.paragraphEntries.get(block).size() > index
				|| pendingParagraph != null;
	}

	@Override
	public DocItem next() {
		// Held-back items are drained before any new entry is read. A paragraph with splits left
		// is cut again, and its remainder stays pending.
		if (pendingParagraph != null) {
			if (pendingSplits > 0) {
				OutParameters split = splitAtCarriageReturn((Paragraph) pendingParagraph);
				pendingParagraph = (DocItem) split.params.get(0);
				return (DocItem) split.result;
			} else {
				DocItem item = pendingParagraph;
				pendingParagraph = null;
				return item;
			}
		}

		// Each pass builds one paragraph. Table paragraphs are put into cells, and the loop goes
		// on to the next entry without returning.
		while (index < endIndex
				&& builder.paragraphEntries.get(block).size() > index) {
			ParagraphFormatEntry paraFormat = builder.paragraphEntries.get(
					block).get(index);
			Paragraph paragraph = null;
			paragraph = new Paragraph();
			paragraph
					.setParagraphProperties(new com.brinemex.core.dom.ParagraphProperties());
			paragraph.getParagraphProperties().setAdditionalInfo(
					new ParagraphInfo());
			paragraph.setTag(new ParagraphTag(paragraph));
			// currentTableIndex is 1-based into tableCursors, with 0 meaning no open table, so the
			// active cursor sits at currentTableIndex - 1.
			if (builder.currentTableIndex > 0) {

				((ParagraphInfo) (paragraph.getParagraphProperties()
						.getAdditionalInfo() instanceof ParagraphInfo ? paragraph
						.getParagraphProperties().getAdditionalInfo() : null))
						.setTable(builder.tableCursors.get(
								builder.currentTableIndex - 1).getTable());
			}
			// The style is looked up by the entry's istd as a string. Each flag bit below is ORed
			// into the style only when the value it checks differs from -1 (number id and level)
			// or from 2147483647.0F (font size).
			WordStyle style = builder.styleSheet.constructStyle(
					String.valueOf(paraFormat.getIstd()), paragraph
							.getParagraphProperties().getStyleName());
			if (style != null) {
				if (style.getParagraphProperties().getNumberID() != -1) {
					style.getParagraphProperties()
							.setExplicitlySetParaProperties(
									style.getParagraphProperties()
											.getExplicitlySetParaProperties()
											| 8);
				}
				if (style.getParagraphProperties().getNumberLevel() != -1) {
					style.getParagraphProperties()
							.setExplicitlySetParaProperties(
									style.getParagraphProperties()
											.getExplicitlySetParaProperties()
											| 4);
				}
				if (style.getParagraphProperties().getRunProperties()
						.getFontSize() != 2147483647.0F) {
					style.getParagraphProperties().getRunProperties()
							.setExplicitlySetValues(
									style.getParagraphProperties()
											.getRunProperties()
											.getExplicitlySetValues()
											| 0x10);
				}
				if (style.getRunProperties().getFontSize() != 2147483647.0F) {
					style.getRunProperties()
							.setExplicitlySetValues(
									style.getRunProperties()
											.getExplicitlySetValues()
											| 0x10);
				}
				// Style values are merged into the paragraph before its own property list is
				// parsed below, so that parse runs with them already in place.
				builder.styleSheet.updateParaProp(
						paragraph.getParagraphProperties(),
						style.getParagraphProperties());
				builder.styleSheet.updateRunProp(paragraph
						.getParagraphProperties().getRunProperties(), style
						.getRunProperties());
				paragraph.getParagraphProperties().setStyleID(
						String.valueOf(paraFormat.getIstd()));

				paragraph.getParagraphProperties().setStyle(style);
			}
			// Each paragraph gets a fresh BinaryReader over the whole WordDocument part's data to
			// read its property list.
			builder.propertyParser.parseParagraphProperties(paragraph,
					paraFormat.getPrl(), new BinaryReader(
							builder.rootPackage.getPart("WordDocument")
									.getData()), builder.parser);
			// The paragraph ends the current section when the section position equals the next
			// entry's position or, for the last entry, equals span; sectionCps must hold an entry
			// at sectionIndex. Example: a section position of 25 with the next entry at 25 marks
			// this paragraph and moves sectionIndex on.
			if ((index + 1 != builder.paragraphEntries.get(block).size() && (builder.sectionCps
					.get(builder.sectionIndex).longValue() == builder.paragraphEntries
					.get(block).get(index + 1).getCP()))
					|| (index + 1 == builder.paragraphEntries.get(block).size() && builder.sectionCps
							.get(builder.sectionIndex).longValue() == span)) {
				builder.sectionIndex++;
				paragraph.setContainsSection(true);
			}
			paragraph.getParagraphProperties().setDefaultTabStop(
					builder.documentMediator.getDefaultTabStop());
			paragraph.setFinalParagraphProperties(paragraph
					.getParagraphProperties());
			// The range ends one before the next entry's start; for the last entry it ends at span
			// - 1. Example: entries at 10 and 25 give 10 through 24.
			long startCp = paraFormat.getCP();
			long endCp;
			if (index + 1 == builder.paragraphEntries.get(block).size()) {
				endCp = span - 1;
			} else {
				endCp = builder.paragraphEntries.get(block).get(index + 1)
						.getCP() - 1;

			}
			// The returned count drives splitting: when it is above 1, the paragraph is cut at
			// carriage returns before it is returned or placed in a cell.
			pendingSplits = builder.splitParagraphRange(startCp, endCp,
					paragraph, block, span);
			// When the paragraph's last item is a Run, that run's properties are merged into the
			// paragraph-level run properties.
			if (paragraph.getCount() > 0
					&& ((Run) (paragraph
							.getItem(paragraph.getCount() - 1) instanceof Run ? paragraph
							.getItem(paragraph.getCount() - 1)
							: (Run) null)) != null) {
				builder.styleSheet
						.updateRunProp(
								paragraph.getParagraphProperties()
										.getRunProperties(),
								((Run) (paragraph
										.getItem(paragraph.getCount() - 1) instanceof Run ? paragraph
										.getItem(paragraph.getCount() - 1)
										: (Run) null)).getRunProperties());
			}
			// Numbering is applied only when both number id and number level differ from -1.
			if (paragraph.getParagraphProperties().getNumberID() != -1
					&& paragraph.getParagraphProperties().getNumberLevel() != -1) {
				builder.applyListNumbering(paragraph);
			}
			// A line spacing of 0 is replaced by 240.
			if (paragraph.getParagraphProperties().getLineSpacing() == 0)
				paragraph.getParagraphProperties().setLineSpacing(240);
			if (((ParagraphInfo) (paragraph.getParagraphProperties()
					.getAdditionalInfo() instanceof ParagraphInfo ? paragraph
					.getParagraphProperties().getAdditionalInfo() : null))
					.isParaInTable())
			// paragraph in table
			{
				// Set when a closed cell has just been stepped past, so a new TableCell must be
				// created before the paragraph is added.
				boolean newColumn = false;
				// Deeper nesting opens one TableState per missing level, each with six empty
				// borders and its parent set to the previous currentTableIndex. Example: going
				// from level 0 to level 2 pushes two cursors; the second has parent 1, and
				// currentTableIndex becomes 2.
				if (((ParagraphInfo) (paragraph.getParagraphProperties()
						.getAdditionalInfo() instanceof ParagraphInfo ? paragraph
						.getParagraphProperties().getAdditionalInfo() : null))
						.getTableNestedLevel() > builder.tableNestingLevel)// nested
																			// table
																			// start
				{
					while (builder.tableNestingLevel != ((ParagraphInfo) (paragraph
							.getParagraphProperties().getAdditionalInfo() instanceof ParagraphInfo ? paragraph
							.getParagraphProperties().getAdditionalInfo()
							: null)).getTableNestedLevel()) {
						builder.tableCursors.add(new TableState());
						builder.tableCursors
								.get(builder.tableCursors.size() - 1)
								.getTable()
								.getTableProperties()
								.getBorders()
								.put(com.brinemex.documents.enums.BorderType.TOP,
										new Border());
						builder.tableCursors
								.get(builder.tableCursors.size() - 1)
								.getTable()
								.getTableProperties()
								.getBorders()
								.put(com.brinemex.documents.enums.BorderType.LEFT,
										new Border());
						builder.tableCursors
								.get(builder.tableCursors.size() - 1)
								.getTable()
								.getTableProperties()
								.getBorders()
								.put(com.brinemex.documents.enums.BorderType.BOTTOM,
										new Border());
						builder.tableCursors
								.get(builder.tableCursors.size() - 1)
								.getTable()
								.getTableProperties()
								.getBorders()
								.put(com.brinemex.documents.enums.BorderType.RIGHT,
										new Border());
						builder.tableCursors
								.get(builder.tableCursors.size() - 1)
								.getTable()
								.getTableProperties()
								.getBorders()
								.put(com.brinemex.documents.enums.BorderType.INSIDE_H,
										new Border());
						builder.tableCursors
								.get(builder.tableCursors.size() - 1)
								.getTable()
								.getTableProperties()
								.getBorders()
								.put(com.brinemex.documents.enums.BorderType.INSIDE_V,
										new Border());

						builder.tableCursors.get(
								builder.tableCursors.size() - 1).setParent(
								builder.currentTableIndex);
						builder.currentTableIndex = builder.tableCursors.size();
						builder.tableNestingLevel++;
					}
				} else if (((ParagraphInfo) (paragraph
						.getParagraphProperties().getAdditionalInfo() instanceof ParagraphInfo ? paragraph
						.getParagraphProperties().getAdditionalInfo() : null))
						.getTableNestedLevel() < builder.tableNestingLevel)// table
																			// end
				{
					// Shallower nesting closes one table per level: the closed table becomes
					// pendingTable and currentTableIndex moves to its parent. The cursors
					// themselves stay in tableCursors until the outer table is returned.
					while (builder.tableNestingLevel != ((ParagraphInfo) (paragraph
							.getParagraphProperties().getAdditionalInfo() instanceof ParagraphInfo ? paragraph
							.getParagraphProperties().getAdditionalInfo()
							: null)).getTableNestedLevel()) {
						// A table closed one level deeper goes into this table's current cell,
						// opening its row and cell first if they are closed.
						if (builder.hasPendingTable) {
							TableState cursor = builder.tableCursors
									.get(builder.currentTableIndex - 1);
							if (cursor.getRowClose()) {
								cursor.getTable().getRows()
										.add(new com.brinemex.documents.dom.TableRow());
								cursor.setRow(cursor.getRow() + 1);
								cursor.setRowClose(false);
							}
							if (cursor.getColumnClose()) {
								cursor.setColumn(cursor.getColumn() + 1);
								cursor.setColumnClose(false);
								com.brinemex.documents.dom.TableCell cell = new com.brinemex.documents.dom.TableCell();
								cell.setTableCellProperties(new TableCellProperties());
								cell.setWidthType(WidthType.AUTO);
								cursor.getTable().getRows().get(cursor.getRow() - 1)
										.getCells().add(cell);
							}
							cursor.getTable().getRows().get(cursor.getRow() - 1)
									.getCells().get(cursor.getColumn() - 1)
									.getDocItems().add(builder.pendingTable);
						}
						builder.pendingTable = builder.tableCursors.get(
								builder.currentTableIndex - 1).getTable();
						builder.hasPendingTable = true;
						// getParent gives the 1-based index of the enclosing table, or 0 at the
						// outermost level.
						builder.currentTableIndex = builder.tableCursors.get(
								builder.currentTableIndex - 1).getParent();
						builder.tableNestingLevel--;
					}
				}

				// Row and column are 1-based counts: a closed row is followed by a new row here,
				// and row - 1 indexes it in getRows.
				if (builder.tableCursors.get(builder.currentTableIndex - 1)
						.getRowClose()) {
					builder.tableCursors
							.get(builder.currentTableIndex - 1)
							.getTable()
							.getRows()
							.add(new com.brinemex.documents.dom.TableRow());
					builder.tableCursors.get(builder.currentTableIndex - 1)
							.setRow(
									builder.tableCursors
											.get(builder.currentTableIndex - 1)
											.getRow() + 1);
					builder.tableCursors.get(builder.currentTableIndex - 1)
							.setRowClose(false);
				}
				// A closed column only bumps the column count here; the cell itself is created
				// later, when newColumn is handled.
				if (builder.tableCursors.get(builder.currentTableIndex - 1)
						.getColumnClose()) {
					builder.tableCursors.get(builder.currentTableIndex - 1)
							.setColumn(
									builder.tableCursors.get(
											builder.currentTableIndex - 1)
											.getColumn() + 1);
					builder.tableCursors.get(builder.currentTableIndex - 1)
							.setColumnClose(false);
					newColumn = true;
				}

				// Placement into a cell happens only inside the branches below, which need the
				// paragraph's last item to be a Run.
				Run run = (Run) (paragraph
						.getItem(paragraph.getCount() - 1) instanceof Run ? paragraph
						.getItem(paragraph.getCount() - 1)
						: (Run) null);
				if (run != null) {
					if (run.getCount() > 0) {

						TextItem text = (TextItem) (run.getItem(run.getCount() - 1) instanceof TextItem ? run
								.getItem(run.getCount() - 1) : null);

						if (text != null)
						// textitem in run
						{
							// Char 7 in the last text item, or the lastParaOfCell flag, closes the
							// current cell so the next table paragraph opens a new one.
							if (text.getText().contains(
									String.valueOf((char) 7))
									|| ((((ParagraphInfo) (paragraph
											.getParagraphProperties()
											.getAdditionalInfo() instanceof ParagraphInfo ? paragraph
											.getParagraphProperties()
											.getAdditionalInfo()
											: null)).isLastParaOfCell()))) {
								builder.tableCursors.get(
										builder.currentTableIndex - 1)
										.setColumnClose(true);
							}
							// lastParaOfRow closes both the cell and the row and resets the column
							// count to 0, so the next row starts again at column 1.
							if ((text.getText()
									.contains(String.valueOf((char) 7)) && !(builder.tableCursors
									.get(builder.currentTableIndex - 1)
									.getColumnClose()))
									|| ((((ParagraphInfo) (paragraph
											.getParagraphProperties()
											.getAdditionalInfo() instanceof ParagraphInfo ? paragraph
											.getParagraphProperties()
											.getAdditionalInfo()
											: null)).isLastParaOfRow()))) {
								builder.tableCursors.get(
										builder.currentTableIndex - 1)
										.setColumnClose(true);
								builder.tableCursors.get(
										builder.currentTableIndex - 1)
										.setRowClose(true);
								builder.tableCursors.get(
										builder.currentTableIndex - 1)
										.setColumn(0);
							}
							// && binds before ||: a paragraph is left out of the cell only when
							// its last text is exactly char 7 or char 13 and the row has just
							// closed. All other paragraphs are added.
							if (!text.getText().equals(
									String.valueOf(((char) 7)))
									&& !text.getText()
											.equals(String.valueOf((char) 13))
									|| !builder.tableCursors.get(
											builder.currentTableIndex - 1)
											.getRowClose()) {

								// The new cell is appended to the current row. Properties go on
								// the last cell and the width type on the cell at column - 1,
								// which are the same cell while cells and column count stay in
								// step.
								if (newColumn) {
									builder.tableCursors
											.get(builder.currentTableIndex - 1)
											.getTable()
											.getRows()
											.get(builder.tableCursors
													.get(builder.currentTableIndex - 1)
													.getRow() - 1)
											.getCells()

											.add(new com.brinemex.documents.dom.TableCell());
									builder.tableCursors
											.get(builder.currentTableIndex - 1)
											.getTable()
											.getRows()
											.get(builder.tableCursors
													.get(builder.currentTableIndex - 1)
													.getRow() - 1)
											.getCells()
											.get(builder.tableCursors
													.get(builder.currentTableIndex - 1)
													.getTable()
													.getRows()
													.get(builder.tableCursors
															.get(builder.currentTableIndex - 1)
															.getRow() - 1)
													.getCells().size() - 1)
											.setTableCellProperties(new TableCellProperties());
									builder.tableCursors
											.get(builder.currentTableIndex - 1)
											.getTable()
											.getRows()
											.get(builder.tableCursors
													.get(builder.currentTableIndex - 1)
													.getRow() - 1)
											.getCells()
											.get(builder.tableCursors
													.get(builder.currentTableIndex - 1)
													.getColumn() - 1)
											.setWidthType(WidthType.AUTO);
									newColumn = false;

								}

								// A nested table closed by an earlier paragraph goes into the same
								// cell ahead of this paragraph, and is then cleared.
								if (builder.hasPendingTable)// insert pending
															// table if any
								{
									builder.tableCursors
											.get(builder.currentTableIndex - 1)
											.getTable()
											.getRows()
											.get(builder.tableCursors
													.get(builder.currentTableIndex - 1)
													.getRow() - 1)
											.getCells()
											.get(builder.tableCursors
													.get(builder.currentTableIndex - 1)
													.getColumn() - 1)
											.getDocItems()
											.add(builder.pendingTable);
									builder.pendingTable = null;
									builder.hasPendingTable = false;
								}
								// With more than one split pending, every piece from
								// collectParagraphs goes into the cell in order; otherwise the
								// paragraph goes in whole.
								if (pendingSplits > 1) {
									for (Paragraph p : collectParagraphs(paragraph)) {
										builder.tableCursors
												.get(builder.currentTableIndex - 1)
												.getTable()
												.getRows()
												.get(builder.tableCursors
														.get(builder.currentTableIndex - 1)
														.getRow() - 1)
												.getCells()
												.get(builder.tableCursors
														.get(builder.currentTableIndex - 1)
														.getColumn() - 1)
												.getDocItems().add(p);
									}
								} else {
									builder.tableCursors
											.get(builder.currentTableIndex - 1)
											.getTable()
											.getRows()
											.get(builder.tableCursors
													.get(builder.currentTableIndex - 1)
													.getRow() - 1)
											.getCells()
											.get(builder.tableCursors
													.get(builder.currentTableIndex - 1)
													.getColumn() - 1)
											.getDocItems().add(paragraph);
								}

							}
						}
						// Char 7 is turned into a space only after the checks above that look for
						// it.
						if (text != null)
							text.setText(text.getText().replace((char) 7, ' '));
					} else// run.count==0
					{
						// An empty last run skips the cell and row closing checks, but the
						// paragraph is still placed in the current cell.
						if (newColumn) {
							builder.tableCursors
									.get(builder.currentTableIndex - 1)
									.getTable()
									.getRows()
									.get(builder.tableCursors
											.get(builder.currentTableIndex - 1)
											.getRow() - 1)
									.getCells()
									.add(new com.brinemex.documents.dom.TableCell());
							builder.tableCursors
									.get(builder.currentTableIndex - 1)
									.getTable()
									.getRows()
									.get(builder.tableCursors
											.get(builder.currentTableIndex - 1)
											.getRow() - 1)
									.getCells()
									.get(builder.tableCursors
											.get(builder.currentTableIndex - 1)
											.getTable()
											.getRows()
											.get(builder.tableCursors
													.get(builder.currentTableIndex - 1)
													.getRow() - 1).getCells()
											.size() - 1)
									.setTableCellProperties(new TableCellProperties());
							builder.tableCursors
									.get(builder.currentTableIndex - 1)
									.getTable()
									.getRows()
									.get(builder.tableCursors
											.get(builder.currentTableIndex - 1)
											.getRow() - 1)
									.getCells()
									.get(builder.tableCursors
											.get(builder.currentTableIndex - 1)
											.getColumn() - 1)
									.setWidthType(WidthType.AUTO);
							newColumn = false;
						}
						if (pendingSplits > 1) {
							for (Paragraph p : collectParagraphs(paragraph)) {
								builder.tableCursors
										.get(builder.currentTableIndex - 1)
										.getTable()
										.getRows()
										.get(builder.tableCursors
												.get(builder.currentTableIndex - 1)
												.getRow() - 1).getCells()
										.get(builder.tableCursors
												.get(builder.currentTableIndex - 1)
												.getColumn() - 1).getDocItems()
										.add(p);
							}
						} else {
							builder.tableCursors
									.get(builder.currentTableIndex - 1)
									.getTable()
									.getRows()
									.get(builder.tableCursors
											.get(builder.currentTableIndex - 1)
											.getRow() - 1).getCells()
									.get(builder.tableCursors
											.get(builder.currentTableIndex - 1)
											.getColumn() - 1).getDocItems()
									.add(paragraph);
						}
					}
				}

			} else {
				// The paragraph is held back and index advanced, so the next call returns it after
				// the outermost table (cursor 0). All table state is then reset for the next
				// table.
				if (builder.tableCursors.size() > 0)// if there are pending
													// open tables,return them
				{
					pendingParagraph = paragraph;
					Table pendingTable = builder.tableCursors.get(0)
							.getTable();
					builder.tableCursors.clear();
					builder.currentTableIndex = 0;
					builder.tableNestingLevel = 0;
					index++;

					return pendingTable;
				} else {
					index++;
					// Only the pieces after the first are held back; the first piece is returned
					// now.
					if (pendingSplits > 1) {
						OutParameters split = splitAtCarriageReturn(paragraph);
						pendingParagraph = (DocItem) split.params.get(0);
						return (DocItem) split.result;
					} else
						return paragraph;
				}
			}
			index++;
		}
		// Reached when the range ends, including when the remaining entries all went into table
		// cells; the caller then gets null instead of an item.
		index++;
		return null;
	}

	/**
	 * Removing is not supported; the call has no effect.
	 */
	@Override
	public void remove() {
	}

	/**
	 * Splits repeatedly while splitAtCarriageReturn keeps counting pendingSplits down and a
	 * remainder is left. Example: pendingSplits 3 and text a, char 13, b, char 13, c give the
	 * pieces "a" plus char 13, "b" plus char 13, and "c"; the last call finds no carriage return
	 * and zeroes the count.
	 */
	private ArrayList<Paragraph> collectParagraphs(Paragraph paragraph) {
		ArrayList<Paragraph> paragraphs = new ArrayList<Paragraph>();
		Paragraph current = paragraph;
		do {
			OutParameters returned = splitAtCarriageReturn(current);
			paragraphs.add((Paragraph) returned.result);
			current = (Paragraph) returned.params.get(0);
		} while (pendingSplits > 0 && current != null);
		return paragraphs;

	}

	/**
	 * Cuts the paragraph at the first TextItem holding char 13, scanning runs and then their items
	 * in order. The result is the first part, and params[0] is the remainder, or null when nothing
	 * follows.
	 */
	private OutParameters splitAtCarriageReturn(Paragraph paragraph) {
		Paragraph par1 = null;
		Paragraph par2 = null;

		boolean done = false;

		for (int i = 0; i < paragraph.getCount(); i++) {
			if (paragraph.getItem(i) instanceof Run) {
				Run run = (Run) paragraph.getItem(i);
				for (int j = 0; j < run.getCount(); j++) {
					if (run.getItem(j) instanceof TextItem) {
						TextItem textItem = (TextItem) run.getItem(j);
						if (textItem.getText().contains(
								String.valueOf((char) 13))) {

							// Both parts start as cleared clones of the paragraph, then receive
							// the items before and after the run that holds the carriage return.
							par1 = paragraph.clone();
							par2 = paragraph.clone();
							par1.clear();
							par2.clear();
							// separate out the items before and after the item
							// containing the carriage return
							for (int k = 0; k < i; k++) {

								par1.add(paragraph.getItem(k));

							}
							for (int k = i + 1; k < paragraph.getCount(); k++) {
								par2.add(paragraph.getItem(k));
							}

							// separate out the run items before and after the
							// cr
							Run firstRun = run.clone();
							Run secondRun = run.clone();
							firstRun.clear();
							secondRun.clear();
							for (int k = 0; k < j; k++) {

								firstRun.add(run.getItem(k));

							}
							for (int k = j + 1; k < run.getCount(); k++) {
								secondRun.add(run.getItem(k));

							}

							// separate out the text before and after the cr
							TextItem firstText = textItem.clone();
							TextItem secondText = textItem.clone();
							firstText.setText("");
							secondText.setText("");
							boolean firstParBool = true;
							// The carriage return stays in the first part. Example: ab, char 13,
							// cd gives a first text of ab plus char 13 and a second text of cd;
							// any later carriage return in the same item stays in the second text
							// for a later call.
							for (int k = 0; k < textItem.getText().length(); k++) {
								if (firstParBool) {
									firstText.setText(firstText.getText()
											+ textItem.getText().charAt(k));
									if (textItem.getText().charAt(k) == (char) 13) {
										firstParBool = false;
									}
								} else {
									secondText.setText(secondText.getText()
											+ textItem.getText().charAt(k));
								}
							}

							// add the separated text into new runs
							if (!firstText.getText().isEmpty()) {
								firstRun.add(firstText);
							}
							// The second text goes in front of the remaining items of its run, and
							// that run goes in front of the remaining paragraph items, so the
							// original order is kept.
							if (!secondText.getText().isEmpty()) {
								secondRun.insert(0, secondText);
							}

							// add the runs into the new paragraphs
							if (firstRun.getCount() > 0) {
								par1.add(firstRun);
							}
							if (secondRun.getCount() > 0) {
								par2.insert(0, secondRun);
							}

							// Only one carriage return is handled per call. The first part is
							// never empty, because it holds at least the carriage return.
							pendingSplits--;
							done = true;
							break;
						}
					}
				}

			}
			if (done)
				break;
		}
		OutParameters split = new OutParameters();
		// With no carriage return found, the paragraph comes back unchanged and pendingSplits is
		// zeroed, which ends collectParagraphs and stops further splitting in next.
		if (par1 == null && par2 == null)// Nothing changed
		{
			split.result = paragraph;
			split.params.add(null);
			pendingSplits = 0;
		} else {
			split.result = par1;
			// An empty remainder is reported as null, so no empty paragraph is held back.
			if (par2.getCount() > 0) {
				split.params.add(par2);
			} else {
				split.params.add(null);
			}
		}

		return split;
	}

}
