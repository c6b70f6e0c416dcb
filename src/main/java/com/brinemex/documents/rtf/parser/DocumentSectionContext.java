/*
 * Handles the document's top-level group, applying page and section commands to the document
 * settings and to the most recently created section. It pushes specialised contexts for header,
 * footer, table and info destinations. Commands it does not recognise go to FormattingContext, so
 * ordinary text formatting still works here. Column layout is tracked across calls through
 * currentColumnIndex, which colnoN sets and colsrN and colwN read. When the group ends, the
 * document is finalised and equal column widths are computed for multi-column sections.
 */
package com.brinemex.documents.rtf.parser;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.dom.Border;
import com.brinemex.core.dom.Footer;
import com.brinemex.core.dom.Header;
import com.brinemex.core.dom.PageBorder;
import com.brinemex.core.dom.Section;
import com.brinemex.core.dom.WordColumn;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.core.enums.Orientation;
import com.brinemex.core.enums.PageBorderOffsetFrom;
import com.brinemex.core.enums.PageBorderZOrder;
import com.brinemex.core.enums.SectionType;
import com.brinemex.documents.word.WordHelperFunctions;
import com.rtfparserkit.rtf.Command;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

class DocumentSectionContext extends FormattingContext {
	/**
	 * Zero-based index of the column that colsrN and colwN update; -1 means no column is selected,
	 * and sectd restores that state.
	 */
	private int currentColumnIndex = -1;

	DocumentSectionContext(RTFParser parser) {
		super(parser);
	}

	public void processCommand(ContextStack contextStack, Command command,
			int parameter, boolean parameterPresent, boolean optional) {
		// The settings, the last section and its column list are looked up afresh on every
		// command, so values land on whichever section rtfMainDocumentParser reports as last at
		// that moment.
		RTFDocumentSettings documentSettings = rtfParser
				.getDocumentMediator().getDocumentSettings();
		Section lastSection = rtfMainDocumentParser.getLastSection();
		List columns = lastSection.getColumns();
		switch (command) {
		// Document-wide measurements arrive in twips and are converted to points, then narrowed to
		// float before storing.
		case paperw:
			documentSettings.setPaperWidth(
					(float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
			break;
		case paperh:
			documentSettings.setPaperHeight(
					(float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
			break;
		case margl:
			documentSettings.getPageMargin().setLeft(
					(float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
			break;
		case margr:
			documentSettings.getPageMargin().setRight(
					(float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
			break;
		case margt:
			documentSettings.getPageMargin().setTop(
					(float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
			break;
		case margb:
			documentSettings.getPageMargin().setBottom(
					(float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
			break;
		// Unlike the other document margins, header and footer distances are written both to the
		// document settings and to the current section's margin.
		case headery:
			documentSettings.getPageMargin().setHeader(
					(float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
			lastSection.getPageMargin().
			setHeader((float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
			break;
		case footery:
			documentSettings.getPageMargin().setFooter(
					(float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
			lastSection.getPageMargin().
			setFooter((float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
			break;
		case gutter:
			documentSettings.getPageMargin().setGutter(
					(float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
			break;
		case landscape:
			documentSettings.setPageOrientation(Orientation.LANDSCAPE);
			break;
		// The default font id is kept as a decimal string, the same key form FontEntryContext uses
		// when it fills the font table.
		case deff:
			rtfParser.getDocumentMediator().
			getDocumentSettings().setDefaultFontId(Integer.toString(parameter));
			break;
		// Each side gets a fresh Border, which is stored in the border field and attached to that
		// side. The section's PageBorder is created on first use, so the sides and options can
		// arrive in any order.
		case pgbrdrt:
			border = new Border();
			if (null == lastSection.getPageBorder()) {
				PageBorder pb = new PageBorder();
				lastSection.setPageBorder(pb);
			}
			lastSection.getPageBorder().setTop(border);
			break;
		case pgbrdrb:
			border = new Border();
			if (null == lastSection.getPageBorder()) {
				PageBorder pb = new PageBorder();
				lastSection.setPageBorder(pb);
			}
			lastSection.getPageBorder().setBottom(border);
			break;
		case pgbrdrl:
			border = new Border();
			if (null == lastSection.getPageBorder()) {
				PageBorder pb = new PageBorder();
				lastSection.setPageBorder(pb);
			}
			lastSection.getPageBorder().setLeft(border);
			break;
		case pgbrdrr:
			border = new Border();
			if (null == lastSection.getPageBorder()) {
				PageBorder pb = new PageBorder();
				lastSection.setPageBorder(pb);
			}
			lastSection.getPageBorder().setRight(border);
			break;
		// The option value picks the offset origin and the z-order: 8 gives TEXT and BACK, 32
		// gives PAGE and FRONT, and 40, the sum of the two, gives PAGE and BACK. Any other value
		// still creates the PageBorder but leaves both settings unchanged.
		case pgbrdropt:
			if (null == lastSection.getPageBorder()) {
				PageBorder pb = new PageBorder();
				lastSection.setPageBorder(pb);
			}
			// page border option flags
			switch (parameter) {
			case 8:
				lastSection.getPageBorder().setPageBorderOffsetFrom(PageBorderOffsetFrom.TEXT);
				lastSection.getPageBorder().setzOrder(PageBorderZOrder.BACK);
				break;
			case 32:
				lastSection.getPageBorder().setPageBorderOffsetFrom(PageBorderOffsetFrom.PAGE);
				lastSection.getPageBorder().setzOrder(PageBorderZOrder.FRONT);
				break;
			case 40:
				lastSection.getPageBorder().setPageBorderOffsetFrom(PageBorderOffsetFrom.PAGE);
				lastSection.getPageBorder().setzOrder(PageBorderZOrder.BACK);
				break;
			}
			break;
		// Section-level size and margin commands affect only the current section and leave the
		// document settings untouched.
		case pgwsxn:
			lastSection.setPageWidth(
					(float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
			break;
		case pghsxn:
			lastSection.setPageHeight(
					(float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
			break;
		case marglsxn:
			lastSection.getPageMargin().setLeft(
					(float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
			break;
		case margrsxn:
			lastSection.getPageMargin().setRight(
					(float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
			break;
		case margtsxn:
			lastSection.getPageMargin().setTop(
					(float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
			break;
		case margbsxn:
			lastSection.getPageMargin().setBottom(
					(float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
			break;
		case guttersxn:
			lastSection.getPageMargin().setGutter(
					(float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
			break;
		case lndscpsxn:
			lastSection.setOrientation(Orientation.LANDSCAPE);
			break;
		// Resetting to defaults also clears the column selection, so colsrN and colwN are ignored
		// until the next colnoN.
		case sectd:
			rtfMainDocumentParser.setDefaultSectionProperties(lastSection);
			currentColumnIndex = -1;
			break;
		// Facing pages switch on even/odd headers for the whole document through the mediator, and
		// also for the current section.
		case facingp:
			getDocumentMediator().setEvenOddHeaders(true);
			lastSection.setEvenOddHeaders(true);
			break;
		case titlepg:
			lastSection.setTitlePage(true);
			break;
		case sbknone:
			lastSection.setSectionType(SectionType.CONTINUOUS);
			break;
		case sbkcol:
			lastSection.setSectionType(SectionType.COLUMN_SECTION);
			break;
		case sbkpage:
			lastSection.setSectionType(SectionType.NEXT_PAGE);
			break;
		case sbkeven:
			lastSection.setSectionType(SectionType.EVEN_PAGE_SECTION);
			break;
		case sbkodd:
			lastSection.setSectionType(SectionType.ODD_PAGE_SECTION);
			break;
		// Only a count above 1 has any effect: it marks the columns as equal-width and appends
		// that many new WordColumn objects to the section's existing list, so cols3 adds three
		// columns. A count of 0 or 1 leaves the section unchanged.
		case cols:
			if (parameter > 1) {
				lastSection.setColumnsCount(parameter);
				lastSection.setEqualWidthColumns(true);
				for (int i = 0; i < parameter; i++) {
					WordColumn column = new WordColumn();
					lastSection.getColumns().add(column);
				}
			}
			break;
		case colsx:
			lastSection.setSpaceBetweenColumns(
					(float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
			break;
		// Converts the one-based column number to an index, so colno1 selects index 0. The value
		// is not range-checked here; the colsrN and colwN cases check it.
		case colnoN:
			currentColumnIndex = parameter - 1;
			lastSection.setEqualWidthColumns(false);
			break;
		// Spacing and width are applied only when the selected index falls inside the column list
		// fetched at the start of this call; otherwise the command is dropped silently. A value
		// that is applied also turns off equal-width columns.
		case colsrN:
			if ((currentColumnIndex >= 0) && (currentColumnIndex < columns.size())){
				lastSection.setEqualWidthColumns(false);
				WordColumn column = (WordColumn) columns.get(currentColumnIndex);
				column.setSpace((float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
			}
			break;
		case colwN:
			if ((currentColumnIndex >= 0) && (currentColumnIndex < columns.size())){
				lastSection.setEqualWidthColumns(false);
				WordColumn column = (WordColumn) columns.get(currentColumnIndex);
				column.setWidth((float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS, parameter));
			}
			break;
		// Any other command is treated as formatting and handled by FormattingContext.
		default:
			super.processCommand(contextStack, command, parameter,
					parameterPresent, optional);
			break;
		}
	}

	/**
	 * Each header or footer destination creates a new object, installs it on the current section
	 * and pushes a HeaderFooterContext that fills it from the group's content. The colour and font
	 * table destinations push contexts that write into the parser's shared tables.
	 */
	public void processGroupStart(ContextStack contextStack, Command command,
			int parameter, boolean parameterPresent, boolean optional) {
		switch (command) {
		case header:
			Header defaultHeader = new Header();
			rtfMainDocumentParser.getLastSection().setDefaultPageHeader(defaultHeader);
			contextStack.push(new HeaderFooterContext(rtfParser, defaultHeader));
			break;
		case footer:
			Footer defaultFooter = new Footer();
			rtfMainDocumentParser.getLastSection().setDefaultPageFooter(defaultFooter);
			contextStack.push(new HeaderFooterContext(rtfParser, defaultFooter));
			break;
		case headerf:
			Header firstPageHeader = new Header();
			rtfMainDocumentParser.getLastSection().setFirstPageHeader(firstPageHeader);
			contextStack.push(new HeaderFooterContext(rtfParser, firstPageHeader));
			break;
		case footerf:
			Footer firstPageFooter = new Footer();
			rtfMainDocumentParser.getLastSection().setFirstPageFooter(firstPageFooter);
			contextStack.push(new HeaderFooterContext(rtfParser, firstPageFooter));
			break;
		case headerr:
			Header oddPageHeader = new Header();
			rtfMainDocumentParser.getLastSection().setOddPageHeader(oddPageHeader);
			contextStack.push(new HeaderFooterContext(rtfParser, oddPageHeader));
			break;
		case footerr:
			Footer oddPageFooter = new Footer();
			rtfMainDocumentParser.getLastSection().setOddPageFooter(oddPageFooter);
			contextStack.push(new HeaderFooterContext(rtfParser, oddPageFooter));
			break;
		case headerl:
			Header evenPageHeader = new Header();
			rtfMainDocumentParser.getLastSection().setEvenPageHeader(evenPageHeader);
			contextStack.push(new HeaderFooterContext(rtfParser, evenPageHeader));
			break;
		case footerl:
			Footer evenPageFooter = new Footer();
			rtfMainDocumentParser.getLastSection().setEvenPageFooter(evenPageFooter);
			contextStack.push(new HeaderFooterContext(rtfParser, evenPageFooter));
			break;
		case colortbl:
			contextStack.push(new ColorTableContext(rtfParser, rtfParser.getColorTable()));
			break;
		case fonttbl:
			contextStack.push(new FontTableContext(rtfParser, rtfParser.getFontTable()));
			break;
		case stylesheet:
			contextStack.push(new StyleSheetContext(rtfParser));
			break;
		case listtable:
			contextStack.push(new ListTableContext(rtfParser));
			break;
		case listoverridetable:
			contextStack.push(new ListOverrideTableContext(rtfParser));
			break;
		case info:
			contextStack.push(new DocumentInfoContext(rtfParser));
			break;
		// Numbering text gets a clone of the current run properties, so changes made while parsing
		// it go to the copy. The paragraph properties object is shared.
		case pntext:
			contextStack.push(new ParagraphNumberTextContext(rtfParser, paraProperties, runProperties.clone()));
			break;
		default:
			super.processGroupStart(contextStack, command, parameter,
					parameterPresent, optional);
			break;
		}
	}
	/**
	 * Superclass handling runs first, and then the document is finalised with the objects from
	 * getEmptyParagraph and getEmptyTable. Equal column widths are computed only after that, over
	 * every section, and only where a section has more than one column and is still marked
	 * equal-width.
	 */
	@Override
	public void processGroupEnd(ContextStack stack) {
		super.processGroupEnd(stack);
		rtfMainDocumentParser.finalizeDocument(getEmptyParagraph(), getEmptyTable());
		final Collection sections = rtfMainDocumentParser.sections();
		for (final Iterator iterator = sections.iterator(); iterator.hasNext();) {
			final Section section = (Section) iterator.next();
			if ((section.getColumnsCount() > 1) && (section.isEqualWidthColumns())){
				WordHelperFunctions.setEqualColumnWidths(section);
			}
		}
	}

	/**
	 * A group opened without a command gets a FormattingContext built from this context.
	 */
	public void processGroupStart(ContextStack stack) {
		stack.push(new FormattingContext(this));
	}
}
