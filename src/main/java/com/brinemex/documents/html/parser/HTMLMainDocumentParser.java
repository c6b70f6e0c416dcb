/*
 * Turns an HTML stream into the document model. jsoup parses it, one Section is built from the
 * mediator's settings, and a recursive walk over the body turns text into runs inside paragraphs
 * and table elements into tables. The walk shares its state through fields: the list that finished
 * items go into (the body or the current cell), the open paragraph, the table, row and cell being
 * built, white-space tracking, pre mode, and list depth and numbering id. Each nested element
 * works on cloned paragraph and run properties, so formatting set by an element reaches only its
 * descendants. initialize must run before the sections are used, and it hands them to the mediator
 * at its end.
 */
package com.brinemex.documents.html.parser;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.PageMargin;
import com.brinemex.core.dom.Paragraph;
import com.brinemex.core.dom.ParagraphProperties;
import com.brinemex.core.dom.Run;
import com.brinemex.core.dom.RunProperties;
import com.brinemex.core.dom.Section;
import com.brinemex.core.dom.TextItem;
import com.brinemex.core.enums.BreakType;
import com.brinemex.core.enums.HAlignment;
import com.brinemex.core.enums.Orientation;
import com.brinemex.core.graphics.Color;
import com.brinemex.documents.dom.Break;
import com.brinemex.documents.dom.Table;
import com.brinemex.documents.dom.TableCell;
import com.brinemex.documents.dom.TableCellProperties;
import com.brinemex.documents.dom.TableRow;
import com.brinemex.documents.html.HTMLDocumentMediator;
import com.brinemex.documents.office.DocumentPackage;
import com.brinemex.documents.word.dom.ParagraphTag;
import com.brinemex.documents.word.dom.RunTag;
import com.brinemex.documents.word.dom.TableTag;
import com.brinemex.documents.word.dom.TextItemTag;
import com.brinemex.documents.word.parser.WordMainDocumentParser;
import com.helger.css.ECSSVersion;
import com.helger.css.decl.CSSDeclaration;
import com.helger.css.decl.CSSDeclarationList;
import com.helger.css.reader.CSSReaderDeclarationList;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

/**
 * Reads an HTML document with jsoup into one section of paragraphs and tables. Block elements
 * start paragraphs, inline elements change the run formatting, list items are numbered with the
 * bulleted and numbered lists the {@link HTMLParser} sets up, and style attributes and the old
 * presentation attributes are applied through {@link HTMLParserHelper}.
 */
public class HTMLMainDocumentParser extends WordMainDocumentParser {

	/** Font sizes of h1 to h6, as in the heading styles of {@link HTMLParser}. */
	private static final float[] HEADING_FONT_SIZES = { 24f, 18f, 13.5f, 12f, 10f, 7.5f };
	/**
	 * Tags that close any open paragraph and start a new block with cloned properties; tags in
	 * neither list nor handled by name are treated as inline.
	 */
	private static final List<String> BLOCK_TAGS = Arrays.asList("p", "div", "h1", "h2", "h3", "h4", "h5",
			"h6", "pre", "blockquote", "address", "center", "section", "article", "header", "footer", "nav",
			"aside", "main", "dl", "dt", "dd", "form", "fieldset", "figure", "figcaption", "caption");
	/**
	 * Elements whose whole subtree is dropped, text included.
	 */
	private static final List<String> SKIPPED_TAGS = Arrays.asList("head", "script", "style", "title",
			"noscript", "template", "img", "object", "embed", "iframe");

	private HTMLDocumentMediator mediator;
	private boolean initialized;

	// state while the body is read
	private List<DocItem> target;
	private Table table;
	private TableRow row;
	private TableCell cell;
	private Paragraph paragraph;
	/**
	 * True at a paragraph start and after white space, so leading and repeated white space is not
	 * written.
	 */
	private boolean lastWasSpace = true;
	private boolean preformatted;
	private int listDepth;
	/**
	 * Numbering id given to li elements of the innermost ul or ol; -1 before any list is entered.
	 */
	private int listNumberId = -1;

	public HTMLMainDocumentParser(DocumentPackage documentPackage, HTMLParser documentParser,
			HTMLDocumentMediator documentMediator) {
		super(documentPackage, documentParser, documentMediator);
		this.mediator = documentMediator;
	}

	/**
	 * Parses the package and builds its section, paragraphs and tables. Later calls do nothing.
	 */
	public void initialize() throws DocumentStudioException, IOException {
		if (initialized)
			return;
		initialized = true;
		Document document = Jsoup.parse(documentPackage.getFileStream(), null, "");
		documentInfo.setTitle(document.title());
		sectionList.add(createSection(mediator.getDocumentSettings()));

		// Items go to the body list until a table cell redirects them into its own list.
		target = items;
		readChildren(document.body(), new ParagraphProperties(), new RunProperties());
		// Flushes the last paragraph, which nothing else would end once the body has been walked.
		endParagraph();
		mediator.setSections(sectionList);
	}


	private static Section createSection(HTMLDocumentSettings settings) {
		Section section = new Section();
		float width = settings.getPaperWidth();
		float height = settings.getPaperHeight();
		// For landscape the paper sides are swapped only when the width is the shorter one, so 595
		// by 842 becomes 842 by 595; settings that are already wider are kept.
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
		// A column count of zero or less still gives one column.
		section.setColumnsCount(Math.max(1, settings.getColumnCount()));
		section.setSpaceBetweenColumns(settings.getSpaceBetweenColumns());
		return section;
	}

	private void readChildren(Element parent, ParagraphProperties pp, RunProperties rp) {
		for (Node node : parent.childNodes()) {
			// cancelled is checked before each child node, so a cancel stops the walk between
			// nodes and keeps what was already built.
			if (cancelled)
				return;
			if (node instanceof TextNode) {
				addText(((TextNode) node).getWholeText(), pp, rp);
			} else if (node instanceof Element) {
				readElement((Element) node, pp, rp);
			}
		}
	}

	private void readElement(Element el, ParagraphProperties pp, RunProperties rp) {
		String tag = el.normalName();
		if (SKIPPED_TAGS.contains(tag))
			return;

		if (tag.equals("br")) {
			ensureParagraph(pp);
			// The line break becomes its own run in the current paragraph, which is opened first
			// if needed; lastWasSpace is set so white space after the break is dropped.
			addToRun(new Break(BreakType.LINE), rp);
			lastWasSpace = true;
		} else if (tag.equals("hr")) {
			// hr only ends the open paragraph and adds no item of its own.
			endParagraph();
		} else if (tag.equals("table")) {
			endParagraph();
			readTable(el, pp, rp);
		} else if (tag.equals("ul") || tag.equals("ol")) {
			endParagraph();
			// Saving and restoring the id lets a nested list of the other kind hand its outer
			// list's numbering back when it ends.
			int savedNumberId = listNumberId;
			listNumberId = tag.equals("ul") ? mediator.getBulletedParagraphNumberingId()
					: mediator.getNumberedParagraphNumberingId();
			listDepth++;
			readChildren(el, pp, rp);
			endParagraph();
			listDepth--;
			listNumberId = savedNumberId;
		} else if (tag.equals("li")) {
			endParagraph();
			ParagraphProperties itemPP = pp.clone();
			RunProperties itemRP = rp.clone();
			if (listDepth > 0) {
				itemPP.setNumberID(listNumberId);
				// The level is depth minus one, capped at 8: a li in a third nested list gets
				// level 2, and depth 12 still gives 8.
				itemPP.setNumberLevel(Math.min(listDepth - 1, 8));
			}
			applyAttributes(el, itemPP, itemRP);
			readChildren(el, itemPP, itemRP);
			endParagraph();
		} else if (BLOCK_TAGS.contains(tag)) {
			endParagraph();
			ParagraphProperties blockPP = pp.clone();
			RunProperties blockRP = rp.clone();
			// h1 to h6 index HEADING_FONT_SIZES by digit minus one, so h3 gets 13.5 and bold.
			if (tag.length() == 2 && tag.charAt(0) == 'h' && tag.charAt(1) >= '1' && tag.charAt(1) <= '6') {
				blockRP.setFontSize(HEADING_FONT_SIZES[tag.charAt(1) - '1']);
				blockRP.setFontStyleBold(true);
			} else if (tag.equals("center")) {
				blockPP.sethAlignment(HAlignment.CENTER);
			}
			// Attributes are applied after the tag's defaults, so a style attribute can override a
			// heading size or the centring.
			applyAttributes(el, blockPP, blockRP);
			// pre mode is restored after the block, so it lasts only for the pre subtree, nested
			// blocks included.
			boolean savedPreformatted = preformatted;
			if (tag.equals("pre"))
				preformatted = true;
			readChildren(el, blockPP, blockRP);
			endParagraph();
			preformatted = savedPreformatted;
		} else {
			// Inline elements keep their parent's paragraph properties and only change a clone of
			// the run properties; unlisted inline tags just pass the formatting on.
			RunProperties inlineRP = rp.clone();
			if (tag.equals("b") || tag.equals("strong")) {
				inlineRP.setFontStyleBold(true);
			} else if (tag.equals("i") || tag.equals("em") || tag.equals("cite") || tag.equals("var")
					|| tag.equals("dfn")) {
				inlineRP.setFontStyleItalic(true);
			} else if (tag.equals("u") || tag.equals("ins")) {
				inlineRP.setFontStyleUnderline(true);
			} else if (tag.equals("s") || tag.equals("strike") || tag.equals("del")) {
				inlineRP.setFontStyleStrikeout(true);
			} else if (tag.equals("a") && el.hasAttr("href")) {
				// as the hyperlink style of HTMLParser
				inlineRP.setFontStyleUnderline(true);
				inlineRP.setTextColor(new Color(0, 0, 255));
			} else if (tag.equals("font") && el.hasAttr("face")) {
				// face is split on commas and the spaces around them, so 'Arial, serif' gives two
				// names for the helper to choose from; an empty result leaves the font unchanged.
				String fontName = HTMLParserHelper.getFontName(Arrays.asList(el.attr("face").trim().split("\\s*,\\s*")));
				if (!fontName.isEmpty()) {
					inlineRP.setFontName(fontName);
					inlineRP.setAnsi(fontName);
					inlineRP.setAscii(fontName);
				}
			}
			applyAttributes(el, pp, inlineRP);
			readChildren(el, pp, inlineRP);
		}
	}

	private void readTable(Element el, ParagraphProperties pp, RunProperties rp) {
		// All builder state is saved and restored around the table, so a table nested in a cell
		// goes back to that cell's items afterwards; listDepth is zeroed so li elements inside
		// cells get no numbering from an outer list.
		List<DocItem> savedTarget = target;
		Table savedTable = table;
		TableRow savedRow = row;
		TableCell savedCell = cell;
		int savedListDepth = listDepth;
		listDepth = 0;

		Table newTable = new Table();
		newTable.setTag(new TableTag(newTable));
		table = newTable;
		row = null;
		cell = null;
		// The clones are passed and then discarded, so paragraph or run settings from table
		// attributes do not reach the cells; the helper gets the new table with row and cell null.
		applyAttributes(el, pp.clone(), rp.clone());
		for (Element child : el.children()) {
			String tag = child.normalName();
			if (tag.equals("tr")) {
				readRow(child, pp, rp);
			} else if (tag.equals("thead") || tag.equals("tbody") || tag.equals("tfoot")) {
				// Only tr elements directly under thead, tbody or tfoot are read, in source order;
				// other children of the table are ignored.
				for (Element rowElement : child.children()) {
					if (rowElement.normalName().equals("tr"))
						readRow(rowElement, pp, rp);
				}
			}
		}

		target = savedTarget;
		table = savedTable;
		row = savedRow;
		cell = savedCell;
		listDepth = savedListDepth;
		// A table without any row that holds cells is not added.
		if (newTable.getRows().size() > 0)
			target.add(newTable);
	}

	private void readRow(Element el, ParagraphProperties pp, RunProperties rp) {
		TableRow newRow = new TableRow();
		row = newRow;
		cell = null;
		applyAttributes(el, pp.clone(), rp.clone());
		for (Element child : el.children()) {
			String tag = child.normalName();
			if (!tag.equals("td") && !tag.equals("th"))
				continue;
			TableCell newCell = new TableCell();
			newCell.setTableCellProperties(new TableCellProperties());
			cell = newCell;
			// Cell content goes into the cell's own item list; readTable puts the previous target
			// back afterwards.
			target = newCell.getDocItems();
			ParagraphProperties cellPP = pp.clone();
			RunProperties cellRP = rp.clone();
			if (tag.equals("th")) {
				cellRP.setFontStyleBold(true);
				cellPP.sethAlignment(HAlignment.CENTER);
			}
			applyAttributes(child, cellPP, cellRP);
			// Each cell starts as if at a paragraph start, so its leading white space is dropped.
			lastWasSpace = true;
			readChildren(child, cellPP, cellRP);
			endParagraph();
			// a cell holds at least one paragraph
			if (newCell.getDocItems().isEmpty()) {
				ensureParagraph(cellPP);
				endParagraph();
			}
			newRow.insertCell(newCell);
		}
		cell = null;
		// A tr with no td or th children is not added to the table.
		if (newRow.getCells().size() > 0)
			table.insertRow(newRow);
	}

	private void applyAttributes(Element el, ParagraphProperties pp, RunProperties rp) {
		for (Attribute attribute : el.attributes()) {
			// Attribute names are compared lower-cased; attributes other than the five handled
			// here are ignored.
			String name = attribute.getKey().toLowerCase();
			String value = attribute.getValue();
			if (name.equals("style")) {
				CSSDeclarationList declarations = CSSReaderDeclarationList.readFromString(value, ECSSVersion.CSS30);
				// A style value the CSS reader cannot parse gives null and is skipped.
				if (declarations != null) {
					for (CSSDeclaration declaration : declarations.getAllDeclarations())
						HTMLParserHelper.parseStyle(el, declaration, table, row, cell, pp, rp);
				}
			} else if (name.equals("align")) {
				HTMLParserHelper.parseDeprecatedAttributeAlignment(el, value, table, row, cell, pp, rp);
			} else if (name.equals("bgcolor")) {
				HTMLParserHelper.parseDeprecatedAttributeBackgroundColor(el, value, table, row, cell, pp, rp);
			} else if (name.equals("width")) {
				HTMLParserHelper.parseDeprecatedAttributeWidth(el, value, table, row, cell, pp, rp);
			} else if (name.equals("border")) {
				HTMLParserHelper.parseDeprecatedAttributeBorder(el, value, table, row, cell, pp, rp);
			}
		}
	}

	/**
	 * Adds text to the current paragraph. Outside pre elements runs of white space count as one
	 * space and white space at the start of a paragraph is dropped; inside them line feeds are line
	 * breaks and tabs tab breaks.
	 */
	private void addText(String text, ParagraphProperties pp, RunProperties rp) {
		if (!preformatted) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (Character.isWhitespace(c)) {
					if (!lastWasSpace)
						sb.append(' ');
					lastWasSpace = true;
				} else {
					sb.append(c);
					lastWasSpace = false;
				}
			}
			// sb is empty only when the text is empty or is all white space following white space;
			// then nothing is added and no paragraph is opened.
			if (sb.length() == 0)
				return;
			// ensureParagraph resets lastWasSpace when it opens a paragraph, so the value after
			// this text is saved and put back; 'a  b ' at a paragraph start gives 'a b ' with
			// lastWasSpace true.
			boolean endsWithSpace = lastWasSpace;
			ensureParagraph(pp);
			lastWasSpace = endsWithSpace;
			addTextItem(sb.toString(), rp);
			return;
		}

		ensureParagraph(pp);
		int start = 0;
		// The loop runs one index past the end so the part after the last separator is written;
		// 'a\r\nb\tc' gives a, line break, b, tab break, c, with the \r removed.
		for (int i = 0; i <= text.length(); i++) {
			char c = i < text.length() ? text.charAt(i) : 0;
			if (i == text.length() || c == '\n' || c == '\t') {
				String part = text.substring(start, i);
				if (part.endsWith("\r"))
					part = part.substring(0, part.length() - 1);
				if (part.length() > 0)
					addTextItem(part, rp);
				if (c == '\n')
					addToRun(new Break(BreakType.LINE), rp);
				else if (c == '\t')
					addToRun(new Break(BreakType.TAB), rp);
				start = i + 1;
			}
		}
	}

	private void addTextItem(String text, RunProperties rp) {
		// The text item and its run each get their own clone, so later changes to the caller's
		// properties do not alter items already written.
		TextItem textItem = new TextItem(text, rp.clone());
		textItem.setTag(new TextItemTag(textItem));
		textItem.setPreserveSpaces(true);
		addToRun(textItem, rp);
	}

	private void addToRun(DocItem item, RunProperties rp) {
		// Every item goes into a new one-item run; runs are never merged.
		Run run = new Run();
		run.setTag(new RunTag(run));
		run.setRunProperties(rp.clone());
		run.add(item);
		// Requires an open paragraph; each caller opens one through ensureParagraph first.
		paragraph.add(run);
	}

	private void ensureParagraph(ParagraphProperties pp) {
		if (paragraph != null)
			return;
		paragraph = new Paragraph();
		paragraph.setTag(new ParagraphTag(paragraph));
		ParagraphProperties paragraphProperties = pp.clone();
		// Each paragraph gets the mediator's default tab stop on top of the cloned properties.
		paragraphProperties.setDefaultTabStop(mediator.getDefaultTabStop());
		paragraph.setParagraphProperties(paragraphProperties);
		lastWasSpace = true;
	}

	private void endParagraph() {
		if (paragraph == null)
			return;
		// The style hierarchy is applied with the current table, row and cell, which are null
		// outside tables, before the paragraph joins the target list.
		mediator.getWordStyles().getStylesPropertyUpdater().applyStyleHierarchy(paragraph, mediator, table, row,
				cell);
		target.add(paragraph);
		paragraph = null;
		// Reset so leading white space of the next paragraph is dropped.
		lastWasSpace = true;
	}
}
