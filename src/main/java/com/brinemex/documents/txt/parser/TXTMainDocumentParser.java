/*
 * Turns a plain text stream into one section and a list of paragraphs, one per line. initialize
 * takes the reader settings from the document's preferences, builds the section from their page
 * settings, decodes the whole stream with readText, then splits the text at line breaks and hands
 * each line to createParagraph. createParagraph makes a single run in the settings' font, with tab
 * and page breaks where the line has tabs or form feeds. The filled sectionList and items are what
 * the inherited iterator and getters hand out.
 */
package com.brinemex.documents.txt.parser;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.PageMargin;
import com.brinemex.core.dom.Paragraph;
import com.brinemex.core.dom.ParagraphProperties;
import com.brinemex.core.dom.Run;
import com.brinemex.core.dom.RunProperties;
import com.brinemex.core.dom.Section;
import com.brinemex.core.dom.TextItem;
import com.brinemex.core.enums.BreakType;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.core.enums.Orientation;
import com.brinemex.core.graphics.Dimension;
import com.brinemex.core.graphics.Font;
import com.brinemex.documents.PageSettings;
import com.brinemex.documents.dom.Break;
import com.brinemex.documents.office.DocumentPackage;
import com.brinemex.documents.txt.TXTPreferences;
import com.brinemex.documents.txt.TXTReaderFormatterSettings;
import com.brinemex.documents.word.WordDocumentMediator;
import com.brinemex.documents.word.dom.ParagraphTag;
import com.brinemex.documents.word.dom.RunTag;
import com.brinemex.documents.word.dom.TextItemTag;
import com.brinemex.documents.word.parser.WordMainDocumentParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reads a plain text file into one section of paragraphs: each line is a paragraph, a tab is a
 * tab break and a form feed a page break. The page setup and font come from the
 * {@link TXTReaderFormatterSettings} of the document's preferences.
 */
public class TXTMainDocumentParser extends WordMainDocumentParser {

	/**
	 * Kept with its Word type for getDocument, getDefaultTabStop and getWordStyles, which the
	 * paragraph and settings code needs.
	 */
	private WordDocumentMediator mediator;
	private boolean initialized;

	public TXTMainDocumentParser(DocumentPackage documentPackage, TXTParser documentParser,
			WordDocumentMediator documentMediator) {
		super(documentPackage, documentParser, documentMediator);
		this.mediator = documentMediator;
	}

	/**
	 * Reads the text of the package and builds its section and paragraphs. Later calls do nothing.
	 */
	public void initialize() throws DocumentStudioException, IOException {
		if (initialized)
			return;
		// Set before any reading, so a call that throws part way still makes later calls return at
		// once.
		initialized = true;
		TXTReaderFormatterSettings settings = getReaderFormatterSettings();
		// The only section this parser ever adds.
		sectionList.add(createSection(settings.getPageSettings()));

		// Template for every run, text item and paragraph; each use goes through clone rather than
		// sharing this object.
		RunProperties runProperties = new RunProperties();
		Font font = settings.getFont();
		// Without a font in the settings the run properties keep their defaults and no font name
		// or size is set.
		if (font != null) {
			runProperties.setFontName(font.getFamilyName());
			runProperties.setAscii(font.getFamilyName());
			runProperties.setAnsi(font.getFamilyName());
			runProperties.setFontSize(font.getSize());
			runProperties.setFontStyle(font.getFontStyle());
		}

		// The whole stream is decoded into memory before any line is split.
		String text = readText(documentPackage.getFileStream());
		int start = 0;
		int length = text.length();
		// Cancellation is checked once per line; the paragraphs made so far stay, and the sections
		// are still handed to the mediator. A trailing line break makes no empty paragraph: "a\n"
		// gives one paragraph, "a\n\nb" gives "a", "" and "b", and empty text gives none.
		while (start < length && !cancelled) {
			int end = start;
			while (end < length && text.charAt(end) != '\r' && text.charAt(end) != '\n')
				end++;
			items.add(createParagraph(text.substring(start, end), runProperties));
			// CR followed by LF counts as one break; a lone CR or LF is one break each. For
			// "a\r\nb", end stops at 1, moves to 2, and the next line starts at 3.
			if (end < length && text.charAt(end) == '\r' && end + 1 < length && text.charAt(end + 1) == '\n')
				end++;
			start = end + 1;
		}
		mediator.setSections(sectionList);
	}


	private TXTReaderFormatterSettings getReaderFormatterSettings() {
		if (mediator.getDocument() != null
				&& mediator.getDocument().getPreferences() instanceof TXTPreferences)
			return ((TXTPreferences) mediator.getDocument().getPreferences()).getReaderFormatterSettings();
		// Used when there is no document or its preferences are not TXT preferences.
		return new TXTReaderFormatterSettings();
	}

	/**
	 * Page size is converted with the page size's own unit, margins with the page settings' unit.
	 * Landscape swaps width and height whatever their values, so a 612 by 792 point page becomes
	 * 792 wide and 612 high. No gutter is set.
	 */
	private static Section createSection(PageSettings pageSettings) {
		Section section = new Section();
		Dimension dimension = pageSettings.getPageSize().getPageDimension();
		MeasurementUnit sizeUnit = pageSettings.getPageSize().getMeasurementUnit();
		float width = (float) CoreUtils.convertToPoints(sizeUnit, dimension.getWidth());
		float height = (float) CoreUtils.convertToPoints(sizeUnit, dimension.getHeight());
		if (pageSettings.getOrientation() == Orientation.LANDSCAPE) {
			float swap = width;
			width = height;
			height = swap;
		}
		section.setPageWidth(width);
		section.setPageHeight(height);
		section.setOrientation(pageSettings.getOrientation());

		MeasurementUnit unit = pageSettings.getMeasurementUnit();
		PageMargin margin = pageSettings.getPageMargin();
		section.setPageMargin(new PageMargin(
				(float) CoreUtils.convertToPoints(unit, margin.getLeft()),
				(float) CoreUtils.convertToPoints(unit, margin.getTop()),
				(float) CoreUtils.convertToPoints(unit, margin.getRight()),
				(float) CoreUtils.convertToPoints(unit, margin.getBottom()),
				(float) CoreUtils.convertToPoints(unit, margin.getHeader()),
				(float) CoreUtils.convertToPoints(unit, margin.getFooter())));
		return section;
	}

	private Paragraph createParagraph(String line, RunProperties runProperties) {
		Run run = new Run();
		run.setTag(new RunTag(run));
		run.setRunProperties((RunProperties) runProperties.clone());
		int start = 0;
		// i runs one past the end as a sentinel so the last segment is flushed; there c is 0 and
		// no break is added.
		for (int i = 0; i <= line.length(); i++) {
			char c = i < line.length() ? line.charAt(i) : 0;
			if (i == line.length() || c == '\t' || c == '\f') {
				// Empty segments are skipped: "a\tb" gives text "a", a tab break and text "b",
				// while "\t\t" gives just two tab breaks and "" gives an empty run.
				if (i > start) {
					TextItem textItem = new TextItem(line.substring(start, i), (RunProperties) runProperties.clone());
					textItem.setTag(new TextItemTag(textItem));
					textItem.setPreserveSpaces(true);
					run.add(textItem);
				}
				if (c == '\t')
					run.add(new Break(BreakType.TAB));
				else if (c == '\f')
					run.add(new Break(BreakType.PAGE));
				start = i + 1;
			}
		}

		Paragraph paragraph = new Paragraph();
		paragraph.setTag(new ParagraphTag(paragraph));
		ParagraphProperties paragraphProperties = new ParagraphProperties();
		paragraphProperties.setRunProperties((RunProperties) runProperties.clone());
		// Tabs in the text become TAB breaks, so their spacing follows the mediator's default tab
		// stop.
		paragraphProperties.setDefaultTabStop(mediator.getDefaultTabStop());
		paragraph.setParagraphProperties(paragraphProperties);
		paragraph.add(run);
		// Applied after the run is added so the style hierarchy sees the paragraph's full content.
		mediator.getWordStyles().getStylesPropertyUpdater().applyStyleHierarchy(paragraph, mediator);
		return paragraph;
	}

	/**
	 * Reads the stream as UTF-8, or as UTF-16 when it starts with a UTF-16 byte order mark. A
	 * UTF-8 byte order mark is skipped.
	 */
	static String readText(InputStream stream) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Read in chunks until end of stream, so streams of any length are collected whole.
		byte[] buffer = new byte[8192];
		int read;
		while ((read = stream.read(buffer)) != -1)
			bytes.write(buffer, 0, read);
		byte[] data = bytes.toByteArray();

		Charset charset = StandardCharsets.UTF_8;
		int offset = 0;
		// The offset drops the byte order mark so the text does not start with U+FEFF. Text
		// without a mark is read as UTF-8, including UTF-16 text that lacks one; malformed bytes
		// become the replacement character.
		if (data.length >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF) {
			offset = 3;
		} else if (data.length >= 2 && (data[0] & 0xFF) == 0xFE && (data[1] & 0xFF) == 0xFF) {
			charset = StandardCharsets.UTF_16BE;
			offset = 2;
		} else if (data.length >= 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFE) {
			charset = StandardCharsets.UTF_16LE;
			offset = 2;
		}
		return new String(data, offset, data.length - offset, charset);
	}
}
