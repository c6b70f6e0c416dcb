/*
 * Turns text drawn on a graphics surface into paragraphs of a FlowBuilder document, so that a
 * renderer can produce plain text output. The constructor adds a starting section, and every
 * paragraph produced afterwards is appended to the builder's current section. drawParagraph
 * flattens a paragraph's run text into one string. Where the settings ask for it, it inserts line
 * breaks wherever the text moves down the page. It then feeds that string and a trailing separator
 * through the three-argument drawString, which builds the Paragraph, Run and TextItem objects with
 * their tags. Almost all other surface methods do nothing or return null, zero or false, so font
 * metrics, images, shapes and clipping are dropped.
 */
package com.brinemex.documents.txt;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.Paragraph;
import com.brinemex.core.dom.ParagraphProperties;
import com.brinemex.core.dom.Path;
import com.brinemex.core.dom.Run;
import com.brinemex.core.dom.RunProperties;
import com.brinemex.core.dom.Section;
import com.brinemex.core.dom.TextItem;
import com.brinemex.core.enums.CombineMode;
import com.brinemex.core.enums.TextAlignment;
import com.brinemex.core.graphics.Brush;
import com.brinemex.core.graphics.Color;
import com.brinemex.core.graphics.Font;
import com.brinemex.core.graphics.IGraphicsSurface;
import com.brinemex.core.graphics.Pen;
import com.brinemex.core.graphics.Point;
import com.brinemex.core.graphics.Rectangle;
import com.brinemex.core.graphics.Size;
import com.brinemex.documents.EncoderSettings;
import com.brinemex.documents.RenderingSettings;
import com.brinemex.documents.TXTWriterFormatterSettings;
import com.brinemex.documents.office.OfficeDocumentParser;
import com.brinemex.documents.olessroot.OLESSRootPackagePart;
import com.brinemex.documents.word.FlowBuilder;
import com.brinemex.documents.word.dom.ParagraphTag;
import com.brinemex.documents.word.dom.RunTag;
import com.brinemex.documents.word.dom.TextItemTag;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

public class TXTGraphicsWriter implements IGraphicsSurface {

	/**
	 * Document being built; the constructor and each call of the three-argument drawString add to
	 * it directly.
	 */
	private FlowBuilder flowBuilder;
	/**
	 * Stays null until setEncoderSettings receives a TXTEncoderSettings; until then drawParagraph
	 * uses no line-break or paragraph-break options.
	 */
	private TXTEncoderSettings encoderSettings = null;

	public TXTGraphicsWriter(FlowBuilder flowBuilder) {
		this.flowBuilder = flowBuilder;
		// A section must exist before drawString runs, because drawString adds to
		// getCurrentSection().
		Section defaultSection = new Section();
		this.flowBuilder.insertSection(defaultSection);

	}

	public void drawString(String text, Font font, Point location)
			throws DocumentStudioException, IOException {

		// Empty text adds no paragraph at all.
		if (text.isEmpty())
			return;

		DocItem docItem = null;
		// Handle blank lines
		if (text.endsWith("\r\n")) {
			// Any text ending in CRLF, not only a bare CRLF, becomes one empty paragraph; the
			// characters before the CRLF are not kept.
			Paragraph p = new Paragraph();
			p.setTag(new ParagraphTag(p));
			p.setParagraphProperties(new ParagraphProperties());
			flowBuilder.getCurrentSection().add(p);
			return;
		}
		// Handle normal lines
		else {
			// Font and location are not used; the text gets default run properties.
			RunProperties rp = new RunProperties();
			docItem = new TextItem(text, rp);
			// Each DOM object gets a tag built from itself, as is also done for the run and the
			// paragraph below.
			docItem.setTag(new TextItemTag((TextItem) docItem));
		}

		Run run = new Run();
		run.setTag(new RunTag(run));
		run.add(docItem);

		Paragraph p = new Paragraph();
		p.setTag(new ParagraphTag(p));
		p.setParagraphProperties(new ParagraphProperties());

		p.add(run);

		// One paragraph is added per call, so each drawn string becomes its own paragraph in the
		// flow.
		flowBuilder.getCurrentSection().add(p);

	}

	/**
	 * The other drawString overloads ignore their input, so only the Font and Point form adds
	 * text.
	 */
	public void drawString(String text, Font font, Color fontColor, Color brushColor,
			Point location) throws DocumentStudioException, IOException {

	}

	public void drawString(String text, Font font, Brush brush, Point location)
			throws DocumentStudioException, IOException {

	}

	public void drawString(String text, Font font, Color color, Point location)
			throws DocumentStudioException, IOException {

	}

	@Override
	public void drawString(String text, Font font, Color brushColor, Point location,
			double rotation) {

	}

	/**
	 * Every measure overload returns null, so callers that lay out text through this surface get
	 * no size.
	 */
	@Override
	public Size measure(String text, Font font) {
		return null;
	}

	@Override
	public Size measure(String text, Font font, Rectangle displayArea) {
		return null;
	}

	@Override
	public Size measure(String text, Font font, TextAlignment alignment,
			Rectangle displayArea) {
		return null;
	}

	/**
	 * Both visibility overloads always report false.
	 */
	@Override
	public boolean isVisible(Rectangle rectangle1, Rectangle rectangle2) {
		return false;
	}

	public boolean isVisible(Path sourcePath, Rectangle destRect) {
		return false;
	}

	/**
	 * Lines, rectangles and images are dropped, since the output holds only text.
	 */
	@Override
	public void drawLine(Pen pen, float startX, float startY, float endX,
			float endY) throws DocumentStudioException, IOException {

	}

	public void drawRectangle(Pen pen, Brush brush, float x, float y,
			float width, float height) throws DocumentStudioException, IOException {

	}

	@Override
	public void drawImage(BufferedImage image, Rectangle rectangle)
			throws DocumentStudioException, IOException {

	}

	public void drawImage(BufferedImage image, Point point)
			throws DocumentStudioException, IOException {

	}

	@Override
	public void drawImage(InputStream imageStream, Rectangle rectangle)
			throws DocumentStudioException, IOException {

	}

	public void drawImage(InputStream imageStream, Point point)
			throws DocumentStudioException, IOException {

	}

	public void drawImage(InputStream imageStream, float x, float y)
			throws DocumentStudioException, IOException {

	}

	@Override
	public void drawImage(BufferedImage image, float x, float y)
			throws DocumentStudioException, IOException {

	}

	/**
	 * All font metrics on this surface are zero.
	 */
	@Override
	public float getAscent(Font font) {
		return 0;
	}

	@Override
	public float getBaseLine(Font font) {
		return 0;
	}

	@Override
	public float getDescent(Font font) {
		return 0;
	}

	@Override
	public float getLeading(Font font) {
		return 0;
	}

	/**
	 * The drawing lifecycle, clipping and scaling calls have no effect here.
	 */
	@Override
	public void startDrawing() {

	}

	@Override
	public void endDrawing() {

	}

	@Override
	public void pushClipRectangle(float x, float y, float width,
			float height, CombineMode combineMode) {

	}

	public void popClipRectangle() {

	}

	@Override
	public void resetClip() {

	}

	@Override
	public void scaleGraphics(float scaleX, float scaleY) {

	}

	/**
	 * Rendering settings are not stored, and the getter always returns null.
	 */
	public RenderingSettings getRenderingSettings() {
		return null;
	}

	public void setRenderingSettings(RenderingSettings renderingSettings) {

	}

	/**
	 * Settings of any other type are ignored and leave the previous value in place.
	 */
	public void setEncoderSettings(EncoderSettings encoderSettings) {
		if (encoderSettings instanceof TXTEncoderSettings) {
			this.encoderSettings = (TXTEncoderSettings) encoderSettings;
		}

	}

	public TXTEncoderSettings getEncoderSettings() {
		return this.encoderSettings;
	}

	public void drawParagraph(Paragraph p) throws DocumentStudioException,
			IOException {

		// Without encoder settings, lineBreaks stays false and the trailing separator falls to the
		// last branch below.
		boolean lineBreaks = false;
		TXTWriterFormatterSettings writerFormatterSettings = null;

		// Get properties from FormatterSettings
		if (encoderSettings != null) {
			writerFormatterSettings = encoderSettings.getWriterFormatter();
			lineBreaks = writerFormatterSettings.isLineBreaksOn();
		}
		StringBuffer paraBuffer = new StringBuffer();
		// Zero doubles as 'no text item seen yet', so the first item never gets a break in front
		// of it.
		float prevItemLocationY = 0;
		// iterate over paragraph to get DocItems
		Iterator paraItemIterator = p.iterator();
		while (paraItemIterator.hasNext()) {
			DocItem paraItem = (DocItem) paraItemIterator.next();

			// To handle Runs
			if (paraItem instanceof Run) {
				Run paraItemRun = (Run) paraItem;
				// to determine line breaks
				if (lineBreaks) {
					Iterator runIterator = paraItemRun.iterator();
					while (runIterator.hasNext()) {
						DocItem runItem = (DocItem) runIterator.next();
						// Adding line break
						if (runItem instanceof TextItem) {
							TextItem textItem = (TextItem) runItem;
							// Checking if current line and prev line location
							// is not equal to add line break
							if (prevItemLocationY != 0
									&& prevItemLocationY < textItem.getY()) {
								// For items at y 10, 10 and 24 with the texts a, b and c, the
								// buffer becomes "ab", then CRLF, then "c"; a move up the page
								// adds no break.
								paraBuffer.append("\r\n");
							}
							// The Y value is kept across runs, so breaks can also fall between
							// runs of the same paragraph.
							prevItemLocationY = textItem.getY();
							// appending text to the current line
							paraBuffer.append(textItem.getText());
						}
					}
				} else {
					// Without line breaks, all run text is joined with no separator.
					Iterator runIterator = paraItemRun.iterator();
					while (runIterator.hasNext()) {
						DocItem runItem = (DocItem) runIterator.next();
						if (runItem instanceof TextItem) {
							TextItem textItem = (TextItem) runItem;
							paraBuffer.append(textItem.getText());
						}
					}
				}

			}
		}

		String paraSring = paraBuffer.toString();
		// Draw paragraph text by calling drawString method
		if (!paraSring.isEmpty()) {
			// The null font and location match the three-argument overload above, which does not
			// read them.
			this.drawString(paraSring, null, null);
			// The second drawString adds a separate paragraph after the text, chosen by the break
			// settings.
			if (writerFormatterSettings != null) {
				// to handle paragraph break
				if (writerFormatterSettings.isParagraphBreaksOn()) {
					this.drawString(OfficeDocumentParser.decodeString(""),
							null, null);
				}
				// to handle Line break
				else if (writerFormatterSettings.isLineBreaksOn()) {
					// A bare CRLF reaches the blank-line branch of drawString and so adds one
					// empty paragraph.
					this.drawString("\r\n", null, null);

				}
				// no paragraph or line breaks
				else {
					this.drawString(
							OLESSRootPackagePart.decodeString(""), null,
							null);
				}

			} else {
				// With no encoder settings, the same decoded separator as in the paragraph-break
				// case is drawn.
				this.drawString(OfficeDocumentParser.decodeString(""), null,
						null);
			}

		}

	}

}
