/*
 * Builds the default formatting that an HTML import starts from, and gives access to the shared
 * tables held by the HTML document mediator. The constructor passes the package and mediator to
 * the base parser and creates the main document parser bound to this instance. It then registers,
 * in a fixed sequence, default paragraph, character and table styles, six bold heading styles, an
 * underlined hyperlink character style, a bulleted-list paragraph style and two multi-level
 * concrete numbering definitions. All of these go into the mediator's style collection and
 * concrete-number map. Later parsing reads them from there, not from this class.
 */
package com.brinemex.documents.html.parser;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.ParagraphProperties;
import com.brinemex.core.dom.RunProperties;
import com.brinemex.core.enums.HAlignment;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.core.enums.SpacingRule;
import com.brinemex.core.enums.StyleType;
import com.brinemex.core.graphics.Color;
import com.brinemex.core.graphics.Font;
import com.brinemex.core.graphics.SolidBrush;
import com.brinemex.documents.dom.TableCellProperties;
import com.brinemex.documents.enums.NumDefType;
import com.brinemex.documents.enums.NumFmt;
import com.brinemex.documents.enums.NumType;
import com.brinemex.documents.html.HTMLDocumentMediator;
import com.brinemex.documents.office.DocumentPackage;
import com.brinemex.documents.office.OfficeDocumentParser;
import com.brinemex.documents.office.StylesParser;
import com.brinemex.documents.pdf.FillTextSettings;
import com.brinemex.documents.pdf.filters.PDFCCITT4DecodeFilter;
import com.brinemex.documents.word.NumberLevel;
import com.brinemex.documents.word.StylePropertyUpdater;
import com.brinemex.documents.word.TableStyle;
import com.brinemex.documents.word.WordStyle;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Office-document parser specialised for HTML input; its own work is limited to seeding defaults,
 * while tag-level parsing goes through the main document parser it creates.
 */
public class HTMLParser extends OfficeDocumentParser {

	/**
	 * Any DocumentStudioException raised while the defaults are being built escapes this
	 * constructor, so no half-initialised parser is handed out.
	 */
	public HTMLParser(DocumentPackage docPackage,
			HTMLDocumentMediator documentMediator)
			throws DocumentStudioException {
		// Must run first so that the inherited mediator field is set before any helper below calls
		// getDocumentMediator().
		super(docPackage, documentMediator);
		// Receives this parser as its owner, so it can reach the same mediator, style tables and
		// accessors that the defaults below fill in.
		mainDocumentParser = new HTMLMainDocumentParser(docPackage, this,
				documentMediator);
		// Runs after the main document parser exists, but none of the default builders use that
		// parser; only the mediator has to be ready.
		initializeDocumentDefaults();
	}

	/**
	 * Returns null instead of a parser, so any caller of this accessor has to allow for there
	 * being no styles parser.
	 */
	@Override
	public StylesParser getStylesParser() {
		return null;
	}
	
	/**
	 * Delegates to the mediator, so every caller sees the one color table held there rather than a
	 * table kept by this class.
	 */
	public ArrayList<Color> getColorTable() {
		return getDocumentMediator().getColorTable();
	}
	
	/**
	 * Fixes the order in which styles are appended to the mediator's style collection: default
	 * paragraph, default character and table styles first, then the six headings, the hyperlink
	 * style and the bulleted-list paragraph style. After that the two numbering definitions are
	 * stored. Reordering these calls changes the order of entries in that collection.
	 */
	private void initializeDocumentDefaults() throws DocumentStudioException {
		createDefaultStyles();
		createHeadingStyles();
		createHyperlinkStyle();
		createBulletedList();
		createNumberedList();
	}
	
	/**
	 * Registers a paragraph style for bulleted paragraphs and a ten-level bullet numbering
	 * definition (levels 0 to 9), stored under the mediator's bulleted-paragraph numbering id. One
	 * ParagraphProperties and one RunProperties object are reused and mutated from level to level.
	 * Each level therefore stores clones, and every setting not changed at a later level carries
	 * over to it.
	 */
	private void createBulletedList() throws DocumentStudioException {
		ParagraphProperties pProps = new ParagraphProperties();
		// Line spacing 240 under the AUTO rule, the same value the default paragraph style uses;
		// headings use 230.
		pProps.setLineSpacing(240f);
		pProps.setLineSpacingRule(SpacingRule.AUTO);
		pProps.setRightIndent(0);
		pProps.setSpaceAfter(15f);
		pProps.setSpaceBefore(0f);
		pProps.setContextualSpace(true);
		// This 18-point indent belongs to the paragraph style only. The clone taken for the style
		// keeps it before the indent is raised to 36 for numbering level 0.
		pProps.setLeftIndent(18f);
		WordStyle style = new WordStyle(PDFCCITT4DecodeFilter.decodeString(""));
		style.setStyleName(FillTextSettings.decodeString(""));
		style.setStyleType(StyleType.PARAGRAPH);
		// Cloned because pProps keeps being changed for the numbering levels below; without the
		// clone the style would end up with the last level's 360-point indent and 18-point
		// hanging.
		style.setParagraphProperties((ParagraphProperties) pProps.clone());
		getDocumentMediator().getWordStyles().add(style);

		// The numbering id comes from the mediator, and the same id is used as the key in the
		// concrete-number map at the end, so paragraphs that refer to that id resolve to this
		// definition.
		com.brinemex.documents.word.Number num = new com.brinemex.documents.word.Number(
				getDocumentMediator().getBulletedParagraphNumberingId());
		num.setNumberDefinitionType(NumDefType.MULTI_LEVEL);
		num.setNumberType(NumType.CONCRETE);
		RunProperties rProps = new RunProperties();
		rProps.setFontName("");
		rProps.setAscii("");
		// The 10-point bullet size is set once and is never changed, so all ten bullet levels
		// inherit it through the reused rProps.
		rProps.setFontSize(10f);
		NumberLevel numLevel = new NumberLevel();
		numLevel.setLevelValue(0);
		numLevel.setNumberFormat(NumFmt.BULLET);
		numLevel.setHAlignment(HAlignment.LEFT);
		numLevel.setLevelText(PDFCCITT4DecodeFilter.decodeString(""));
		numLevel.setRunProperties((RunProperties) rProps.clone());
		// Left indent follows 36 × (level + 1): level 0 gets 36 and level 4 gets 180. The 18-point
		// hanging set next is never reset, so every later level keeps it.
		pProps.setLeftIndent(36f);
		// Set only at level 0 and carried to levels 1 to 9 because pProps is reused.
		pProps.setHanging(18f);
		numLevel.setParagraphProperties((ParagraphProperties) pProps.clone());
		num.addNumberingLevel(0, numLevel);

		numLevel = new NumberLevel();
		numLevel.setLevelValue(1);
		numLevel.setNumberFormat(NumFmt.BULLET);
		numLevel.setHAlignment(HAlignment.LEFT);
		numLevel.setLevelText(FillTextSettings.decodeString(""));
		// From here on the bullet font names change at every level by alternating between the two
		// decodeString helpers. Only the font name and ascii fields differ from level to level;
		// the size stays 10.
		rProps.setFontName(PDFCCITT4DecodeFilter.decodeString(""));
		rProps.setAscii(FillTextSettings.decodeString(""));
		numLevel.setRunProperties((RunProperties) rProps.clone());
		// 36 × (1 + 1) = 72.
		pProps.setLeftIndent(72f);
		numLevel.setParagraphProperties((ParagraphProperties) pProps.clone());
		num.addNumberingLevel(1, numLevel);

		numLevel = new NumberLevel();
		numLevel.setLevelValue(2);
		numLevel.setNumberFormat(NumFmt.BULLET);
		numLevel.setHAlignment(HAlignment.LEFT);
		numLevel.setLevelText(PDFCCITT4DecodeFilter.decodeString(""));
		rProps.setFontName(FillTextSettings.decodeString(""));
		rProps.setAscii(PDFCCITT4DecodeFilter.decodeString(""));
		numLevel.setRunProperties((RunProperties) rProps.clone());
		// 36 × (2 + 1) = 108.
		pProps.setLeftIndent(108f);
		numLevel.setParagraphProperties((ParagraphProperties) pProps.clone());
		num.addNumberingLevel(2, numLevel);
		
		numLevel = new NumberLevel();
		numLevel.setLevelValue(3);
		numLevel.setNumberFormat(NumFmt.BULLET);
		numLevel.setHAlignment(HAlignment.LEFT);
		numLevel.setLevelText(FillTextSettings.decodeString(""));
		rProps.setFontName(PDFCCITT4DecodeFilter.decodeString(""));
		rProps.setAscii(FillTextSettings.decodeString(""));
		numLevel.setRunProperties((RunProperties) rProps.clone());
		// 36 × (3 + 1) = 144.
		pProps.setLeftIndent(144f);
		numLevel.setParagraphProperties((ParagraphProperties) pProps.clone());
		num.addNumberingLevel(3, numLevel);

		numLevel = new NumberLevel();
		numLevel.setLevelValue(4);
		numLevel.setNumberFormat(NumFmt.BULLET);
		numLevel.setHAlignment(HAlignment.LEFT);
		numLevel.setLevelText(PDFCCITT4DecodeFilter.decodeString(""));
		rProps.setFontName(FillTextSettings.decodeString(""));
		rProps.setAscii(PDFCCITT4DecodeFilter.decodeString(""));
		numLevel.setRunProperties((RunProperties) rProps.clone());
		// 36 × (4 + 1) = 180.
		pProps.setLeftIndent(180f);
		numLevel.setParagraphProperties((ParagraphProperties) pProps.clone());
		num.addNumberingLevel(4, numLevel);

		numLevel = new NumberLevel();
		numLevel.setLevelValue(5);
		numLevel.setNumberFormat(NumFmt.BULLET);
		numLevel.setHAlignment(HAlignment.LEFT);
		numLevel.setLevelText(FillTextSettings.decodeString(""));
		rProps.setFontName(PDFCCITT4DecodeFilter.decodeString(""));
		rProps.setAscii(FillTextSettings.decodeString(""));
		numLevel.setRunProperties((RunProperties) rProps.clone());
		// 36 × (5 + 1) = 216.
		pProps.setLeftIndent(216f);
		numLevel.setParagraphProperties((ParagraphProperties) pProps.clone());
		num.addNumberingLevel(5, numLevel);

		numLevel = new NumberLevel();
		numLevel.setLevelValue(6);
		numLevel.setNumberFormat(NumFmt.BULLET);
		numLevel.setHAlignment(HAlignment.LEFT);
		numLevel.setLevelText(PDFCCITT4DecodeFilter.decodeString(""));
		rProps.setFontName(FillTextSettings.decodeString(""));
		rProps.setAscii(PDFCCITT4DecodeFilter.decodeString(""));
		numLevel.setRunProperties((RunProperties) rProps.clone());
		// 36 × (6 + 1) = 252.
		pProps.setLeftIndent(252f);
		numLevel.setParagraphProperties((ParagraphProperties) pProps.clone());
		num.addNumberingLevel(6, numLevel);

		numLevel = new NumberLevel();
		numLevel.setLevelValue(7);
		numLevel.setNumberFormat(NumFmt.BULLET);
		numLevel.setHAlignment(HAlignment.LEFT);
		numLevel.setLevelText(FillTextSettings.decodeString(""));
		rProps.setFontName(PDFCCITT4DecodeFilter.decodeString(""));
		rProps.setAscii(FillTextSettings.decodeString(""));
		numLevel.setRunProperties((RunProperties) rProps.clone());
		// 36 × (7 + 1) = 288.
		pProps.setLeftIndent(288f);
		numLevel.setParagraphProperties((ParagraphProperties) pProps.clone());
		num.addNumberingLevel(7, numLevel);

		numLevel = new NumberLevel();
		numLevel.setLevelValue(8);
		numLevel.setNumberFormat(NumFmt.BULLET);
		numLevel.setHAlignment(HAlignment.LEFT);
		numLevel.setLevelText(PDFCCITT4DecodeFilter.decodeString(""));
		rProps.setFontName(FillTextSettings.decodeString(""));
		rProps.setAscii(PDFCCITT4DecodeFilter.decodeString(""));
		numLevel.setRunProperties((RunProperties) rProps.clone());
		// 36 × (8 + 1) = 324.
		pProps.setLeftIndent(324f);
		numLevel.setParagraphProperties((ParagraphProperties) pProps.clone());
		num.addNumberingLevel(8, numLevel);

		numLevel = new NumberLevel();
		numLevel.setLevelValue(9);
		numLevel.setNumberFormat(NumFmt.BULLET);
		numLevel.setHAlignment(HAlignment.LEFT);
		numLevel.setLevelText(FillTextSettings.decodeString(""));
		rProps.setFontName(PDFCCITT4DecodeFilter.decodeString(""));
		rProps.setAscii(FillTextSettings.decodeString(""));
		numLevel.setRunProperties((RunProperties) rProps.clone());
		// Last bullet level: 36 × (9 + 1) = 360. The bulleted list has one level more than the
		// numbered list, whose last level is 8.
		pProps.setLeftIndent(360f);
		numLevel.setParagraphProperties((ParagraphProperties) pProps.clone());
		num.addNumberingLevel(9, numLevel);

		// The definition is stored only after all ten levels are added, under the same id that was
		// passed to its constructor.
		getDocumentMediator().getConcreteNumbers().put(
				getDocumentMediator().getBulletedParagraphNumberingId(), num);
	}

	/**
	 * Registers a character style with underline, a 12-point size, a black brush and a separate
	 * blue text color (RGB 0, 0, 255).
	 */
	private void createHyperlinkStyle() throws DocumentStudioException {
		RunProperties rProps = new RunProperties();
		rProps.setBrush(new SolidBrush(new Color(0, 0, 0)));
		rProps.setFontName("");
		rProps.setAnsi("");
		rProps.setAscii("");
		rProps.setEastAsia("");
		rProps.setFontSize(12f);
		rProps.setFontStyleUnderline(true);
		// The brush above and this text color are set independently: the brush stays black, and
		// the text color carries the blue.
		rProps.setTextColor(new Color(0,0,255));	

		WordStyle wordStyle = new WordStyle(PDFCCITT4DecodeFilter.decodeString(""));
		wordStyle.setStyleName(FillTextSettings.decodeString(""));
		wordStyle.setStyleType(StyleType.CHARACTER);
		// A clone is stored so that the style does not share a RunProperties instance with
		// anything else.
		wordStyle.setRunProperties((RunProperties) rProps.clone());
		getDocumentMediator().getWordStyles().add(wordStyle);		
	} 

	/**
	 * The cast relies on the constructor having stored an HTMLMainDocumentParser in the inherited
	 * field.
	 */
	@Override
	public HTMLMainDocumentParser getMainDocumentParser() {
		return (HTMLMainDocumentParser) mainDocumentParser;
	}
	
	/**
	 * Registers six bold paragraph styles, one per heading level, with font sizes 24, 18, 13.5,
	 * 12, 10 and 7.5. The same rProps and pProps are mutated between headings. Before each style
	 * is built, pProps receives a fresh clone of the current run properties, so each style's
	 * paragraph properties carry its own size.
	 */
	private void createHeadingStyles() throws DocumentStudioException {
		RunProperties rProps = new RunProperties();
		rProps.setBrush(new SolidBrush(new Color(0, 0, 0)));
		rProps.setFontName("");
		rProps.setAnsi("");
		rProps.setAscii("");
		rProps.setEastAsia("");
		rProps.setFontSize(24f);
		rProps.setFontStyleBold(true);	

		ParagraphProperties pProps = new ParagraphProperties();
		pProps.setRunProperties((RunProperties) rProps.clone());
		pProps.setFirstLineIndent(0);
		pProps.setHanging(0f);
		pProps.setLeftIndent(0f);
		pProps.setLineSpacingRule(SpacingRule.AUTO);
		pProps.setRightIndent(0);
		pProps.setSpaceBefore(0f);
		// Headings use 230 under the AUTO rule, slightly tighter than the 240 used by body
		// paragraphs.
		pProps.setLineSpacing(230f);
		pProps.setSpaceAfter(15f);
		pProps.setRunProperties((RunProperties) rProps.clone());
		
		WordStyle wordStyle = new WordStyle(PDFCCITT4DecodeFilter.decodeString(""));
		wordStyle.setStyleName(FillTextSettings.decodeString(""));
		wordStyle.setStyleType(StyleType.PARAGRAPH);
		wordStyle.setRunProperties((RunProperties) rProps.clone());
		wordStyle.setParagraphProperties((ParagraphProperties) pProps.clone());
		getDocumentMediator().getWordStyles().add(wordStyle);
		
		// Only the size changes from here on. Indents, spacing and the black brush stay as set for
		// the first heading.
		rProps.setFontSize(18f);
		rProps.setFontStyleBold(true);
		// This re-clone is what moves the new size into the paragraph properties; without it the
		// style's paragraph properties would keep the previous heading's run properties.
		pProps.setRunProperties((RunProperties) rProps.clone());
		wordStyle = new WordStyle(PDFCCITT4DecodeFilter.decodeString(""));
		wordStyle.setStyleName(FillTextSettings.decodeString(""));
		wordStyle.setStyleType(StyleType.PARAGRAPH);
		wordStyle.setRunProperties((RunProperties) rProps.clone());
		wordStyle.setParagraphProperties((ParagraphProperties) pProps.clone());
		getDocumentMediator().getWordStyles().add(wordStyle);
		
		// The third heading size is fractional: 13.5, between 18 and 12.
		rProps.setFontSize(13.5f);
		rProps.setFontStyleBold(true);
		pProps.setRunProperties((RunProperties) rProps.clone());
		wordStyle = new WordStyle(PDFCCITT4DecodeFilter.decodeString(""));
		wordStyle.setStyleName(FillTextSettings.decodeString(""));
		wordStyle.setStyleType(StyleType.PARAGRAPH);
		wordStyle.setRunProperties((RunProperties) rProps.clone());
		wordStyle.setParagraphProperties((ParagraphProperties) pProps.clone());
		getDocumentMediator().getWordStyles().add(wordStyle);
		
		rProps.setFontSize(12f);
		rProps.setFontStyleBold(true);
		pProps.setRunProperties((RunProperties) rProps.clone());
		wordStyle = new WordStyle(PDFCCITT4DecodeFilter.decodeString(""));
		wordStyle.setStyleName(FillTextSettings.decodeString(""));
		wordStyle.setStyleType(StyleType.PARAGRAPH);
		wordStyle.setRunProperties((RunProperties) rProps.clone());
		wordStyle.setParagraphProperties((ParagraphProperties) pProps.clone());
		getDocumentMediator().getWordStyles().add(wordStyle); 
		
		rProps.setFontSize(10f);
		rProps.setFontStyleBold(true);
		pProps.setRunProperties((RunProperties) rProps.clone());
		wordStyle = new WordStyle(PDFCCITT4DecodeFilter.decodeString(""));
		wordStyle.setStyleName(FillTextSettings.decodeString(""));
		wordStyle.setStyleType(StyleType.PARAGRAPH);
		wordStyle.setRunProperties((RunProperties) rProps.clone());
		wordStyle.setParagraphProperties((ParagraphProperties) pProps.clone());
		getDocumentMediator().getWordStyles().add(wordStyle);
		
		// The smallest heading size is 7.5, below the 12-point body text.
		rProps.setFontSize(7.5f);
		rProps.setFontStyleBold(true);
		pProps.setRunProperties((RunProperties) rProps.clone());
		wordStyle = new WordStyle(PDFCCITT4DecodeFilter.decodeString(""));
		wordStyle.setStyleName(FillTextSettings.decodeString(""));
		wordStyle.setStyleType(StyleType.PARAGRAPH);
		wordStyle.setRunProperties((RunProperties) rProps.clone());
		wordStyle.setParagraphProperties((ParagraphProperties) pProps.clone());
		getDocumentMediator().getWordStyles().add(wordStyle);	
	}
	
	/**
	 * Delegates to the updater owned by the mediator's style collection, so updates act on the
	 * styles registered here.
	 */
	public StylePropertyUpdater getStylePropertyUpdater(){
		return getDocumentMediator().getWordStyles()
				.getStylesPropertyUpdater();
	}


	/**
	 * Returns the mediator's font pool, keyed by string, rather than a table kept by this class.
	 */
	public HashMap<String, Font> getFontTable() {		
		return getDocumentMediator().getFontPool(); 
	}
	
	/**
	 * Registers, in this order, the default paragraph style, the default character style and the
	 * default table style. All three are flagged as defaults and share the same 12-point plain
	 * black run settings through clones.
	 */
	private void createDefaultStyles() throws DocumentStudioException {

		/* Default Paragraph Style */
		RunProperties rProps = new RunProperties();
		rProps.setBrush(new SolidBrush(new Color(0, 0, 0)));
		rProps.setFontName("");
		rProps.setAnsi("");
		rProps.setAscii("");
		rProps.setEastAsia("");
		rProps.setFontSize(12f);
		// Plain is set explicitly, while the heading styles turn bold on instead.
		rProps.setFontStylePlain(true);

		ParagraphProperties pProps = new ParagraphProperties();
		pProps.setRunProperties((RunProperties) rProps.clone());
		pProps.setFirstLineIndent(0);
		pProps.setHanging(0f);
		pProps.setLeftIndent(0f);
		pProps.setLineSpacing(240f);
		pProps.setLineSpacingRule(SpacingRule.AUTO);
		pProps.setRightIndent(0);
		pProps.setSpaceAfter(15f);
		pProps.setSpaceBefore(0f);

		WordStyle style = new WordStyle(PDFCCITT4DecodeFilter.decodeString(""));
		style.setDefaultStyle(true);
		style.setStyleName(FillTextSettings.decodeString(""));
		style.setStyleType(StyleType.PARAGRAPH);
		// The style gets its own clone of the run properties and a second copy inside its
		// paragraph properties, set through pProps earlier.
		style.setRunProperties((RunProperties) rProps.clone());
		style.setParagraphProperties((ParagraphProperties) pProps.clone());
		getDocumentMediator().getWordStyles().add(style);

		/* Default Character Style */
		style = new WordStyle(PDFCCITT4DecodeFilter.decodeString(""));
		style.setStyleName(FillTextSettings.decodeString(""));
		style.setDefaultStyle(true);
		style.setStyleType(StyleType.CHARACTER);
		// Reuses the paragraph style's run settings, so default character formatting matches
		// default body text.
		style.setRunProperties((RunProperties) rProps.clone());
		getDocumentMediator().getWordStyles().add(style);

		/* Table Style */
		TableCellProperties tableCellProperties = new TableCellProperties();
		// The value passed is 10 divided by 1000 as floats, which gives 0.01. With integer
		// division 10 / 1000 would give 0, so the float casts keep the margin above zero. The same
		// value is applied to all four sides.
		tableCellProperties.getCellMargins().setTop(
				(float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS,
						(float) 10 / (float) 1000));
		tableCellProperties.getCellMargins().setLeft(
				(float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS,
						(float) 10 / (float) 1000));
		tableCellProperties.getCellMargins().setBottom(
				(float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS,
						(float) 10 / (float) 1000));
		tableCellProperties.getCellMargins().setRight(
				(float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS,
						(float) 10 / (float) 1000));
		TableStyle tableStyle = new TableStyle(PDFCCITT4DecodeFilter.decodeString(""));
		tableStyle.setStyleName(FillTextSettings.decodeString(""));
		tableStyle.setDefaultStyle(true);
		// The cell properties object is passed in without a clone. It was created only for this
		// style, so no other style shares it.
		tableStyle.setTableCellProperties(tableCellProperties);
		// Table text inherits the default paragraph and run settings through clones, so a later
		// change to one of those styles does not reach the table style.
		tableStyle.setParagraphProperties((ParagraphProperties) pProps.clone());
		tableStyle.setRunProperties((RunProperties) rProps.clone());
		getDocumentMediator().getWordStyles().add(tableStyle);
	}
	
	/**
	 * The cast relies on the HTMLDocumentMediator given to the constructor being the object held
	 * in the inherited field.
	 */
	@Override
	public HTMLDocumentMediator getDocumentMediator() {
		return (HTMLDocumentMediator) documentMediator;
	}
	
	/**
	 * Builds a nine-level decimal numbering definition (levels 0 to 8) under the mediator's
	 * numbered-paragraph id. It follows the same indent scheme as the bullets: left indent 36 ×
	 * (level + 1), with an 18-point hanging from level 0 onward. Unlike the bulleted list it
	 * registers no paragraph style and never sets right indent or contextual spacing.
	 */
	private void createNumberedList() throws DocumentStudioException {
		ParagraphProperties pProps = new ParagraphProperties();
		pProps.setLineSpacing(240f);
		pProps.setLineSpacingRule(SpacingRule.AUTO);
		pProps.setSpaceAfter(15f);
		pProps.setSpaceBefore(0f);
		// Overwritten to 36 before the first level is cloned, so no stored object keeps this
		// 18-point value.
		pProps.setLeftIndent(18f);

		com.brinemex.documents.word.Number num = new com.brinemex.documents.word.Number(
				getDocumentMediator().getNumberedParagraphNumberingId());
		num.setNumberDefinitionType(NumDefType.MULTI_LEVEL);
		num.setNumberType(NumType.CONCRETE);

		RunProperties rProps = new RunProperties();
		rProps.setFontName("");
		rProps.setAscii("");
		// Numbers use 12 points, larger than the 10-point bullets, and the font fields are never
		// changed afterwards, so all nine levels share them.
		rProps.setFontSize(12f);

		NumberLevel numLevel = new NumberLevel();
		numLevel.setLevelValue(0);
		numLevel.setNumberFormat(NumFmt.DECIMAL);
		numLevel.setHAlignment(HAlignment.LEFT);
		numLevel.setLevelText(PDFCCITT4DecodeFilter.decodeString(""));
		numLevel.setRunProperties((RunProperties) rProps.clone());
		pProps.setLeftIndent(36f);
		// Carried to every later level because pProps is reused.
		pProps.setHanging(18f);
		numLevel.setParagraphProperties((ParagraphProperties) pProps.clone());
		num.addNumberingLevel(0, numLevel);

		numLevel = new NumberLevel();
		numLevel.setLevelValue(1);
		numLevel.setNumberFormat(NumFmt.DECIMAL);
		numLevel.setHAlignment(HAlignment.LEFT);
		numLevel.setLevelText(FillTextSettings.decodeString(""));
		numLevel.setRunProperties((RunProperties) rProps.clone());
		// 36 × (1 + 1) = 72.
		pProps.setLeftIndent(72f);
		numLevel.setParagraphProperties((ParagraphProperties) pProps.clone());
		num.addNumberingLevel(1, numLevel);

		numLevel = new NumberLevel();
		numLevel.setLevelValue(2);
		numLevel.setNumberFormat(NumFmt.DECIMAL);
		numLevel.setHAlignment(HAlignment.LEFT);
		numLevel.setLevelText(PDFCCITT4DecodeFilter.decodeString(""));
		numLevel.setRunProperties((RunProperties) rProps.clone());
		// 36 × (2 + 1) = 108.
		pProps.setLeftIndent(108f);
		numLevel.setParagraphProperties((ParagraphProperties) pProps.clone());
		num.addNumberingLevel(2, numLevel);
		
		numLevel = new NumberLevel();
		numLevel.setLevelValue(3);
		numLevel.setNumberFormat(NumFmt.DECIMAL);
		numLevel.setHAlignment(HAlignment.LEFT);
		numLevel.setLevelText(FillTextSettings.decodeString(""));
		numLevel.setRunProperties((RunProperties) rProps.clone());
		// 36 × (3 + 1) = 144.
		pProps.setLeftIndent(144f);
		numLevel.setParagraphProperties((ParagraphProperties) pProps.clone());
		num.addNumberingLevel(3, numLevel);

		numLevel = new NumberLevel();
		numLevel.setLevelValue(4);
		numLevel.setNumberFormat(NumFmt.DECIMAL);
		numLevel.setHAlignment(HAlignment.LEFT);
		numLevel.setLevelText(PDFCCITT4DecodeFilter.decodeString(""));
		numLevel.setRunProperties((RunProperties) rProps.clone());
		// 36 × (4 + 1) = 180.
		pProps.setLeftIndent(180f);
		numLevel.setParagraphProperties((ParagraphProperties) pProps.clone());
		num.addNumberingLevel(4, numLevel);

		numLevel = new NumberLevel();
		numLevel.setLevelValue(5);
		numLevel.setNumberFormat(NumFmt.DECIMAL);
		numLevel.setHAlignment(HAlignment.LEFT);
		numLevel.setLevelText(FillTextSettings.decodeString(""));
		numLevel.setRunProperties((RunProperties) rProps.clone());
		// 36 × (5 + 1) = 216.
		pProps.setLeftIndent(216f);
		numLevel.setParagraphProperties((ParagraphProperties) pProps.clone());
		num.addNumberingLevel(5, numLevel);

		numLevel = new NumberLevel();
		numLevel.setLevelValue(6);
		numLevel.setNumberFormat(NumFmt.DECIMAL);
		numLevel.setHAlignment(HAlignment.LEFT);
		numLevel.setLevelText(PDFCCITT4DecodeFilter.decodeString(""));
		numLevel.setRunProperties((RunProperties) rProps.clone());
		// 36 × (6 + 1) = 252.
		pProps.setLeftIndent(252f);
		numLevel.setParagraphProperties((ParagraphProperties) pProps.clone());
		num.addNumberingLevel(6, numLevel);

		numLevel = new NumberLevel();
		numLevel.setLevelValue(7);
		numLevel.setNumberFormat(NumFmt.DECIMAL);
		numLevel.setHAlignment(HAlignment.LEFT);
		numLevel.setLevelText(FillTextSettings.decodeString(""));
		numLevel.setRunProperties((RunProperties) rProps.clone());
		// 36 × (7 + 1) = 288.
		pProps.setLeftIndent(288f);
		numLevel.setParagraphProperties((ParagraphProperties) pProps.clone());
		num.addNumberingLevel(7, numLevel);

		numLevel = new NumberLevel();
		numLevel.setLevelValue(8);
		numLevel.setNumberFormat(NumFmt.DECIMAL);
		numLevel.setHAlignment(HAlignment.LEFT);
		numLevel.setLevelText(PDFCCITT4DecodeFilter.decodeString(""));
		numLevel.setRunProperties((RunProperties) rProps.clone());
		// Last numbered level: 36 × (8 + 1) = 324.
		pProps.setLeftIndent(324f);
		numLevel.setParagraphProperties((ParagraphProperties) pProps.clone());
		num.addNumberingLevel(8, numLevel);

		// Stored under the numbered-paragraph id, a key separate from the bulleted list's, so both
		// definitions sit side by side in the concrete-number map.
		getDocumentMediator().getConcreteNumbers().put(
				getDocumentMediator().getNumberedParagraphNumberingId(), num);
	}
}
