package com.brinemex.documents.rtf.parser;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.HeaderFooterElement;
import com.brinemex.core.dom.PageMargin;
import com.brinemex.core.dom.Paragraph;
import com.brinemex.core.dom.Run;
import com.brinemex.core.dom.Section;
import com.brinemex.core.dom.TextBox;
import com.brinemex.core.enums.Orientation;
import com.brinemex.core.enums.SectionType;
import com.brinemex.documents.dom.Table;
import com.brinemex.documents.dom.TableCell;
import com.brinemex.documents.dom.TableRow;
import com.brinemex.documents.office.DocumentPackage;
import com.brinemex.documents.rtf.RTFDocumentMediator;
import com.brinemex.documents.word.WordDocumentInfo;
import com.brinemex.documents.word.dom.TableTag;
import com.brinemex.documents.word.parser.WordMainDocumentParser;
import com.rtfparserkit.parser.IRtfListener;
import com.rtfparserkit.parser.RtfStreamSource;
import com.rtfparserkit.parser.standard.StandardRtfParser;
import com.rtfparserkit.rtf.Command;
import com.rtfparserkit.rtf.CommandType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Reads an RTF document with rtfparserkit and builds its sections, paragraphs and tables. The
 * parser's events are handed to the context on top of a {@link ContextStack}; the contexts report
 * what they read back here.
 * <p>
 * Runs collect until a paragraph ends. Tables are built per nesting depth: paragraphs of a depth
 * wait for the next cell of that depth, cells for the row, rows for the table. A depth's table
 * closes on lastrow, on a shallower paragraph or cell, on a section break and at the end of the
 * document, header, footer or text box. Depth 1 paragraphs go straight to the body while no table
 * is open there; once one is open they wait for the next cell, and those no cell takes follow the
 * table when it closes.
 */
public class RTFMainDocumentParser extends WordMainDocumentParser {

	private final RTFParser rtfParser;
	private final RTFDocumentMediator mediator;
	private boolean initialized;
	/** Whether the first section has the document's page settings, from sectd or its first paragraph. */
	private boolean sectionDefaultsSet;

	private Content content = new Content(items);
	private final Stack<Content> contentStack = new Stack<Content>();

	/** What is being built in the body or in a text box. */
	private static class Content {
		final List<DocItem> target;
		/** Index in target where the items of the current section's header or footer begin. */
		int sectionStart;
		final ArrayList<DocItem> runs = new ArrayList<DocItem>();
		/** Index d - 1 holds the table being built at depth d. */
		final ArrayList<TableLevel> levels = new ArrayList<TableLevel>();

		Content(List<DocItem> target) {
			this.target = target;
		}
	}

	private static class TableLevel {
		Table table;
		final ArrayList<DocItem> cellItems = new ArrayList<DocItem>();
		final ArrayList<TableCell> cells = new ArrayList<TableCell>();
		final ArrayList<TableRow> rows = new ArrayList<TableRow>();

		boolean isOpen() {
			return !cells.isEmpty() || !rows.isEmpty();
		}
	}

	public RTFMainDocumentParser(DocumentPackage documentPackage, RTFParser documentParser,
			RTFDocumentMediator documentMediator) {
		super(documentPackage, documentParser, documentMediator);
		this.rtfParser = documentParser;
		this.mediator = documentMediator;
		Section section = new Section();
		setDefaultSectionProperties(section);
		sectionList.add(section);
	}

	/**
	 * Parses the package and builds its sections, paragraphs and tables. Later calls do nothing.
	 */
	public void initialize() throws DocumentStudioException, IOException {
		if (initialized)
			return;
		initialized = true;
		Dispatcher dispatcher = new Dispatcher(new ContextStack(new RootContext(rtfParser)));
		try {
			new StandardRtfParser().parse(new RtfStreamSource(documentPackage.getFileStream()), dispatcher);
		} catch (Stop stop) {
			if (stop.exception != null)
				throw stop.exception;
			return;
		}
		mediator.setSections(sectionList);
	}

	@Override
	public WordDocumentInfo getDocumentProperties() {
		return (WordDocumentInfo) mediator.getDocument().getDocumentInfo();
	}

	public Section getLastSection() {
		return sectionList.get(sectionList.size() - 1);
	}

	/**
	 * Opens a new section with the document's page settings.
	 */
	public void nextSection() {
		Section section = new Section();
		setDefaultSectionProperties(section);
		sectionList.add(section);
	}

	/**
	 * Gives the section the page size, orientation, margins and columns of the document settings.
	 */
	public void setDefaultSectionProperties(Section section) {
		RTFDocumentSettings settings = mediator.getDocumentSettings();
		float width = settings.getPaperWidth();
		float height = settings.getPaperHeight();
		if (settings.getPageOrientation() == Orientation.LANDSCAPE && width < height) {
			width = settings.getPaperHeight();
			height = settings.getPaperWidth();
		}
		section.setPageWidth(width);
		section.setPageHeight(height);
		section.setOrientation(settings.getPageOrientation());
		PageMargin margin = settings.getPageMargin();
		PageMargin pageMargin = new PageMargin(margin.getLeft(), margin.getTop(), margin.getRight(),
				margin.getBottom(), margin.getHeader(), margin.getFooter());
		pageMargin.setGutter(margin.getGutter());
		section.setPageMargin(pageMargin);
		section.setSectionType(SectionType.NEXT_PAGE);
		section.setColumnsCount(Math.max(1, settings.getColumnCount()));
		section.setSpaceBetweenColumns(settings.getSpaceBetweenColumns());
		section.getColumns().clear();
		if (!sectionList.isEmpty() && section == sectionList.get(0))
			sectionDefaultsSet = true;
	}

	/**
	 * A run, image, field or text box of the paragraph being read.
	 */
	public void addItem(DocItem item) {
		content.runs.add(item);
	}

	public void addItems(ArrayList<Run> runs) {
		content.runs.addAll(runs);
	}

	/**
	 * Ends a paragraph: it takes the runs read since the last one and goes to the given depth. A
	 * paragraph that ends a section closes every open table and starts the next section's items.
	 */
	public void addParagraph(Paragraph paragraph, int depth) {
		completeParagraph(paragraph);
		if (paragraph.getParagraphProperties() != null
				&& paragraph.getParagraphProperties().isContainsSection()) {
			closeTables(0, null);
			content.target.add(paragraph);
			content.sectionStart = content.target.size();
			return;
		}
		place(paragraph, depth);
	}

	/**
	 * Ends a cell at the given depth. Runs not yet in a paragraph, or an empty cell, make the
	 * cell's last paragraph from emptyParagraph. The first cell of a table keeps emptyTable as the
	 * table to close the depth with when no lastrow comes.
	 */
	public void addTableCell(TableCell cell, int depth, Paragraph emptyParagraph, Table emptyTable) {
		if (depth < 1)
			depth = 1;
		closeTables(depth, emptyTable);
		TableLevel level = getLevel(depth);
		if (!content.runs.isEmpty() || level.cellItems.isEmpty())
			level.cellItems.add(completeParagraph(emptyParagraph));
		cell.getDocItems().addAll(level.cellItems);
		level.cellItems.clear();
		level.cells.add(cell);
		if (level.table == null)
			level.table = emptyTable;
	}

	/**
	 * Ends a row at the given depth: it takes the cells ended since the last row.
	 */
	public void addTableRow(TableRow row, int depth) {
		TableLevel level = getLevel(depth);
		if (level.cells.isEmpty())
			return;
		for (TableCell cell : level.cells)
			row.insertCell(cell);
		level.cells.clear();
		level.rows.add(row);
	}

	/**
	 * Ends the table at the given depth with its rows; it goes into the cell or body around it.
	 */
	public void addTable(Table table, int depth) {
		TableLevel level = getLevel(depth);
		level.table = table;
		closeTable(depth, table);
	}

	/**
	 * The cell at index of the row being read at the given depth, or null when there is none.
	 */
	public TableCell getCurrentTableCell(int depth, int index) {
		if (depth < 1 || depth > content.levels.size())
			return null;
		ArrayList<TableCell> cells = content.levels.get(depth - 1).cells;
		if (index < 0 || index >= cells.size())
			return null;
		return cells.get(index);
	}

	/**
	 * The cells of the row being read at the given depth, or null when there are none.
	 */
	public ArrayList<TableCell> getAllTableCells(int depth) {
		if (depth < 1 || depth > content.levels.size())
			return null;
		ArrayList<TableCell> cells = content.levels.get(depth - 1).cells;
		return cells.isEmpty() ? null : cells;
	}

	/**
	 * Ends a header or footer: the items read since the section began go into it.
	 */
	public void finalizeSection(HeaderFooterElement headerFooter, Paragraph emptyParagraph, Table emptyTable) {
		flush(emptyParagraph, emptyTable);
		List<DocItem> target = content.target;
		for (int i = content.sectionStart; i < target.size(); i++)
			headerFooter.add(target.get(i));
		while (target.size() > content.sectionStart)
			target.remove(target.size() - 1);
	}

	/**
	 * Starts reading the text of a text box apart from the content around it.
	 */
	public void startTextBox() {
		contentStack.push(content);
		content = new Content(new ArrayList<DocItem>());
	}

	/**
	 * Ends a text box: it takes what was read since startTextBox.
	 */
	public void endTextBox(TextBox textBox, Paragraph emptyParagraph, Table emptyTable) {
		flush(emptyParagraph, emptyTable);
		for (DocItem item : content.target)
			textBox.add(item);
		if (!contentStack.isEmpty())
			content = contentStack.pop();
	}

	/**
	 * Ends the document: runs left make a last paragraph and open tables close.
	 */
	public void finalizeDocument(Paragraph emptyParagraph, Table emptyTable) {
		while (!contentStack.isEmpty())
			content = contentStack.pop();
		flush(emptyParagraph, emptyTable);
		if (!sectionDefaultsSet)
			setDefaultSectionProperties(sectionList.get(0));
	}

	private void flush(Paragraph emptyParagraph, Table emptyTable) {
		if (!content.runs.isEmpty())
			place(completeParagraph(emptyParagraph), 1);
		closeTables(0, emptyTable);
	}

	private Paragraph completeParagraph(Paragraph paragraph) {
		if (!sectionDefaultsSet && contentStack.isEmpty()) {
			setDefaultSectionProperties(sectionList.get(0));
		}
		for (DocItem item : content.runs)
			paragraph.add(item);
		content.runs.clear();
		rtfParser.getStylePropertyUpdater().applyStyleHierarchy(paragraph, mediator);
		return paragraph;
	}

	private TableLevel getLevel(int depth) {
		while (content.levels.size() < depth)
			content.levels.add(new TableLevel());
		return content.levels.get(depth - 1);
	}

	private void place(DocItem item, int depth) {
		if (depth < 1)
			depth = 0;
		closeTables(depth, null);
		if (depth == 0 || (depth == 1 && !getLevel(1).isOpen())) {
			content.target.add(item);
			return;
		}
		getLevel(depth).cellItems.add(item);
	}

	/**
	 * Closes the tables open deeper than the given depth, the deepest first.
	 */
	private void closeTables(int depth, Table fallback) {
		for (int d = content.levels.size(); d > depth; d--)
			closeTable(d, fallback);
	}

	private void closeTable(int depth, Table fallback) {
		TableLevel level = getLevel(depth);
		ArrayList<DocItem> following = new ArrayList<DocItem>(level.cellItems);
		level.cellItems.clear();
		if (level.isOpen()) {
			if (!level.cells.isEmpty()) {
				TableRow row = new TableRow();
				for (TableCell cell : level.cells)
					row.insertCell(cell);
				level.cells.clear();
				level.rows.add(row);
			}
			Table table = level.table != null ? level.table : fallback;
			if (table == null) {
				table = new Table();
				table.setTag(new TableTag(table));
			}
			for (TableRow row : level.rows)
				table.insertRow(row);
			level.rows.clear();
			addToParent(table, depth);
		}
		level.table = null;
		for (DocItem item : following)
			addToParent(item, depth);
	}

	private void addToParent(DocItem item, int depth) {
		if (depth <= 1)
			content.target.add(item);
		else
			getLevel(depth - 1).cellItems.add(item);
	}

	/** Ends parsing early, carrying the exception a context threw. */
	private static class Stop extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final DocumentStudioException exception;

		Stop(DocumentStudioException exception) {
			this.exception = exception;
		}
	}

	/**
	 * Hands rtfparserkit's events to the current context. A group start waits for the next event:
	 * a destination command (or one marked with \*, which rtfparserkit reports as optionalcommand
	 * when it does not know it) starts the group with that command, anything else starts a plain
	 * group and is then handed on.
	 */
	private class Dispatcher implements IRtfListener {
		private final ContextStack stack;
		private boolean groupStarted;

		Dispatcher(ContextStack stack) {
			this.stack = stack;
		}

		private void checkCancelled() {
			if (cancelled)
				throw new Stop(null);
		}

		private void startPlainGroup() {
			if (groupStarted) {
				groupStarted = false;
				stack.getCurrent().processGroupStart(stack);
			}
		}

		@Override
		public void processDocumentStart() {
		}

		@Override
		public void processDocumentEnd() {
			startPlainGroup();
		}

		@Override
		public void processGroupStart() {
			checkCancelled();
			startPlainGroup();
			groupStarted = true;
		}

		@Override
		public void processGroupEnd() {
			startPlainGroup();
			stack.getCurrent().processGroupEnd(stack);
		}

		@Override
		public void processCharacterBytes(byte[] data) {
			startPlainGroup();
			stack.getCurrent().processCharacterBytes(data);
		}

		@Override
		public void processBinaryBytes(byte[] data) {
			startPlainGroup();
			stack.getCurrent().processBinaryBytes(data);
		}

		@Override
		public void processString(String string) {
			startPlainGroup();
			stack.getCurrent().processString(string);
		}

		@Override
		public void processCommand(Command command, int parameter, boolean hasParameter, boolean optional) {
			try {
				if (groupStarted && (optional || command == Command.optionalcommand
						|| command.getCommandType() == CommandType.Destination)) {
					groupStarted = false;
					stack.getCurrent().processGroupStart(stack, command, parameter, hasParameter, optional);
					return;
				}
				startPlainGroup();
				stack.getCurrent().processCommand(stack, command, parameter, hasParameter, optional);
			} catch (DocumentStudioException e) {
				throw new Stop(e);
			}
		}
	}
}
