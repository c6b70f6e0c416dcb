/*
 * Turns the numbering part of a DOCX package into Number objects. The constructor takes the part's
 * stream from the package, and iterator() wraps it in a NumberIterator, which hands each
 * abstractNum and num start element back to parseAbstractNum or parseNum. Both methods read events
 * from the shared reader up to their own end tag, and parseLevel fills in each lvl. A concrete
 * number with lvlOverride looks up its abstract number in the mediator by ID, so that abstract
 * number must already be registered there when the num is parsed. The parse methods catch errors
 * and return null instead of throwing.
 */
package com.brinemex.documents.docx;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.enums.HAlignment;
import com.brinemex.documents.enums.NumDefType;
import com.brinemex.documents.enums.NumFmt;
import com.brinemex.documents.enums.NumType;
import com.brinemex.documents.word.Number;
import com.brinemex.documents.word.NumberLevel;
import com.brinemex.documents.word.WordDocumentMediator;
import com.brinemex.documents.word.WordStyle;
import com.brinemex.documents.word.parser.NumberParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.openxml4j.exceptions.InvalidFormatException;

/**
 * The class NumberingParser provides the ability to read the numbering part of
 * a Word document.
 * 
 */
class NumberingParser extends NumberParser {

	/**
	 * Source of the abstract numbers used for overrides and of the styles and properties read
	 * while parsing.
	 */
	private WordDocumentMediator mediator = null;
	private DocxPackage documentPackage = null;
	private DocxXmlHelper attributeReader = new DocxXmlHelper();
	/**
	 * Package-private so NumberIterator can build its reader over it; when null, iterator() yields
	 * an empty iterator.
	 */
	InputStream numberingStream;
	

	

	/**
	 * Parses a concrete number element from the numbering part
	 * 
	 * @param element
	 *            Current number element
	 * @param reader
	 *            XML reader
	 * @return Parsed number instance
	 * @throws XMLStreamException
	 *             If xml read error is encountered
	 */
	final Number parseNum(StartElement element, XMLEventReader reader)
			throws XMLStreamException {
		// -1 marks a num without a numId attribute. abstractNumID stays 0 until an abstractNumId
		// child is read, and lvlOverride children use whatever value it holds at that point, so
		// abstractNumId must come before them.
		int id = -1;
		int abstractNumID = 0;
		Number number = null;
		try {
			Attribute attribute = attributeReader.getAttributeByName(element,
					"numId");
			if (attribute != null) {
				id = Integer.parseInt(attribute.getValue());
			}
			number = new Number(id);
			number.setNumberType(NumType.CONCRETE);

			// Consumes events up to the closing num tag so that the iterator resumes after this
			// element.
			while (reader.hasNext()) {
				XMLEvent event = (XMLEvent) reader.nextEvent();
				if (event.isStartElement()) {
					StartElement numberSubElement = event.asStartElement();
					if (numberSubElement.getName().getLocalPart()
							.equals("abstractNumId")) {
						attribute = attributeReader.getAttributeByName(
								numberSubElement, "val");
						if (attribute != null) {
							abstractNumID = Integer.parseInt(attribute
									.getValue());
							number.setDependentID(abstractNumID);
						}
					}
					if (numberSubElement.getName().getLocalPart()
							.equals("lvlOverride")) {
						parseLevelOverride(numberSubElement, number,
								abstractNumID, reader);
					}

				}
				if (event.isEndElement()) {
					EndElement numberSubElement = event.asEndElement();
					if (numberSubElement.getName().getLocalPart().equals("num"))
						break;
				}
			}
		} catch (Exception e) {

			// A malformed value, such as numId="x" making Integer.parseInt throw, drops the whole
			// number rather than returning a partial one.
			number = null;
		}
		return number;
	}

	/**
	 * Only start elements named abstractNum or num reach the parse methods; all other elements in
	 * the part are read past. Returns null if the XML event reader cannot be created.
	 */
	public Iterator<Number> iterator() {
		try {
			if (numberingStream != null) {
				ArrayList<String> strings = new ArrayList<String>(Arrays.asList(
						"abstractNum", "num"));

				return new NumberIterator(this, strings);
			} else
				return (new ArrayList<Number>()).iterator();

		} catch (XMLStreamException e) {
			return null;
		}
	}

	/**
	 * Reads one lvlOverride up to its end tag. For each lvl inside it, this takes the level with
	 * the same ilvl from the abstract number registered under abstractNumID. It applies the
	 * override's values to level.clone() through parseLevel and stores the result on the concrete
	 * number under that ilvl. If the abstract number or that level is missing, the lvl is passed
	 * over, and this loop reads its children and ignores them.
	 */
	private void parseLevelOverride(StartElement element, Number number,
			int abstractNumID, XMLEventReader reader)
			throws XMLStreamException, DocumentStudioException {
		while (reader.hasNext()) {
			XMLEvent event = (XMLEvent) reader.nextEvent();
			if (event.isStartElement()) {
				StartElement levelElement = event.asStartElement();
				if (levelElement.getName().getLocalPart().equals("lvl")) {

					int levelValue = 0;
					Attribute attribute = attributeReader.getAttributeByName(
							levelElement, "ilvl");
					if (attribute != null) {
						// ilvl defaults to 0 when absent, so an override without it targets level
						// 0.
						levelValue = Integer.parseInt(attribute.getValue());
					}
					Number number1 = (Number) mediator.getAbstractNumbers().get(
							abstractNumID);
					if (number1 != null) {
						NumberLevel level = number1
								.getNumberingLevel(levelValue);
						if (level != null) {
							NumberLevel levelClone = level.clone();
							parseLevel(levelElement, levelClone, reader);
							number.addNumberingLevel(levelValue, levelClone);
						}
					}

				}
			}
			if (event.isEndElement()) {
				EndElement numberSubElement = event.asEndElement();
				if (numberSubElement.getName().getLocalPart()
						.equals("lvlOverride"))
					break;
			}
		}
	}

	/**
	 * Fills numberLevel, or a new NumberLevel when null is passed, from one lvl element, reading
	 * events until </lvl>. Returns null if any child fails to parse, for example a non-numeric
	 * start value.
	 */
	private NumberLevel parseLevel(StartElement element,
			NumberLevel numberLevel, XMLEventReader reader) {
		int levelValue = 0;
		if (numberLevel == null)
			numberLevel = new NumberLevel();
		try {
			Attribute attribute = attributeReader.getAttributeByName(element,
					"ilvl");
			if (attribute != null) {
				levelValue = Integer.parseInt(attribute.getValue());
				numberLevel.setLevelValue(levelValue);
			}
			// Child elements not matched below are skipped.
			while (reader.hasNext()) {
				XMLEvent event = (XMLEvent) reader.nextEvent();
				if (event.isEndElement()) {
					EndElement levelElement = event.asEndElement();
					if (levelElement.getName().getLocalPart().equals("lvl"))
						break;
				}
				if (event.isStartElement()) {

					StartElement levelSubElement = event.asStartElement();
					if (levelSubElement.getName().getLocalPart()
							.equals("start")) {
						attribute = attributeReader.getAttributeByName(
								levelSubElement, "val");
						if (attribute != null) {
							numberLevel.setStartValue(Integer
									.parseInt(attribute.getValue()));
						}
					}
					if (levelSubElement.getName().getLocalPart()
							.equals("pStyle")) {
						attribute = attributeReader.getAttributeByName(
								levelSubElement, "val");
						if (attribute != null) {
							numberLevel.setStyleID(attribute.getValue());
						}
					}
					if (levelSubElement.getName().getLocalPart().equals("lvlJc")) {
						attribute = attributeReader.getAttributeByName(
								levelSubElement, "val");

						if (attribute != null) {
							if (!attribute.getValue().isEmpty()) {
								String alignmentString = attribute.getValue();
								// Both end and right map to RIGHT, and both start and left map to
								// LEFT. Any other value leaves the alignment unchanged, so an
								// override keeps the value already on the level it was given.
								if (alignmentString.equals("both"))
									numberLevel
											.setHAlignment(HAlignment.JUSTIFY);
								else if (alignmentString.equals("center"))
									numberLevel
											.setHAlignment(HAlignment.CENTER);
								else if (alignmentString.equals("distribute"))
									numberLevel
											.setHAlignment(HAlignment.DISTRIBUTE);
								else if (alignmentString.equals("end"))
									numberLevel.setHAlignment(HAlignment.RIGHT);
								else if (alignmentString.equals("right"))
									numberLevel.setHAlignment(HAlignment.RIGHT);
								else if (alignmentString.equals("numTab"))
									numberLevel.setHAlignment(HAlignment.LIST);
								else if (alignmentString.equals("start"))
									numberLevel.setHAlignment(HAlignment.LEFT);
								else if (alignmentString.equals("left"))
									numberLevel.setHAlignment(HAlignment.LEFT);
							}
						}
					}
					if (levelSubElement.getName().getLocalPart().equals("numFmt")) {
						attribute = attributeReader.getAttributeByName(
								levelSubElement, "val");
						if (attribute != null) {
							// Values outside this list fall back to DECIMAL; a value of "ordinal",
							// for example, becomes DECIMAL.
							if (attribute.getValue().equals("bullet"))
								numberLevel.setNumberFormat(NumFmt.BULLET);
							else if (attribute.getValue().equals("decimal"))
								numberLevel.setNumberFormat(NumFmt.DECIMAL);
							else if (attribute.getValue().equals("lowerLetter"))
								numberLevel
										.setNumberFormat(NumFmt.LOWER_LETTER);
							else if (attribute.getValue().equals("upperLetter"))
								numberLevel
										.setNumberFormat(NumFmt.UPPER_LETTER);
							else if (attribute.getValue().equals("lowerRoman"))
								numberLevel.setNumberFormat(NumFmt.LOWER_ROMAN);
							else if (attribute.getValue().equals("upperRoman"))
								numberLevel.setNumberFormat(NumFmt.UPPER_ROMAN);
							else if (attribute.getValue().equals("cardinalText"))
								numberLevel
										.setNumberFormat(NumFmt.CARDINAL_TEXT);
							else
								numberLevel.setNumberFormat(NumFmt.DECIMAL);
						}
					}
					if (levelSubElement.getName().getLocalPart()
							.equals("lvlText")) {
						attribute = attributeReader.getAttributeByName(
								levelSubElement, "val");
						if (attribute != null) {
							numberLevel.setLevelText(attribute.getValue());
						}
					}
					if (levelSubElement.getName().getLocalPart()
							.equals("lvlPicBulletId")) {
						// A picture bullet sets the level text to an empty string; a lvlText that
						// follows it in the same lvl overwrites that.
						numberLevel.setLevelText("");
					}
					if (levelSubElement.getName().getLocalPart().equals("rPr")) {
						// The level's current run properties go to the helper along with the rPr
						// element, so an override passes on the values it received.
						numberLevel.setRunProperties(attributeReader
								.getRunProperties(levelSubElement, reader,
										mediator, numberLevel.getRunProperties()));
					}
					// Unlike rPr, the helper's result replaces the paragraph properties, and the
					// existing ones are not passed in.
					if (levelSubElement.getName().getLocalPart().equals("pPr")) {
						numberLevel
								.setParagraphProperties(attributeReader
										.getParagraphProperties(levelSubElement,
												reader, mediator));
					}
				}
			}
		} catch (Exception e) {

			numberLevel = null;
		}
		return numberLevel;
	}

	/**
	 * Parses an abstract number element from the numbering part
	 * 
	 * @param element
	 *            Current number element
	 * @param reader
	 *            XML reader
	 * @return Parsed number instance
	 */
	final Number parseAbstractNum(StartElement element, XMLEventReader reader) {
		// id stays -1 if abstractNumId is missing. The definition type stays unset when
		// multiLevelType is absent or holds a value other than the three matched below.
		Number number = null;
		int id = -1;
		String numberDefinitionType = "";
		try {
			Attribute attribute = attributeReader.getAttributeByName(element,
					"abstractNumId");
			if (attribute != null) {
				id = Integer.parseInt(attribute.getValue());
			}
			number = new Number(id);
			number.setNumberType(NumType.ABSTRACT);
			while (reader.hasNext()) {
				XMLEvent event = (XMLEvent) reader.nextEvent();
				if (event.isStartElement()) {
					StartElement numberSubElement = event.asStartElement();
					if (numberSubElement.getName().getLocalPart()
							.equals("multiLevelType")) {
						attribute = attributeReader.getAttributeByName(
								numberSubElement, "val");
						if (attribute != null) {
							numberDefinitionType = attribute.getValue();
						}
						if (numberDefinitionType.equals("hybridMultilevel"))
							number.setNumberDefinitionType(NumDefType.HYBRID_MULTI_LEVEL);
						else if (numberDefinitionType.equals("singleLevel"))
							number.setNumberDefinitionType(NumDefType.SINGLE_LEVEL);
						else if (numberDefinitionType.equals("multilevel"))
							number.setNumberDefinitionType(NumDefType.MULTI_LEVEL);
					}

					if (numberSubElement.getName().getLocalPart()
							.equals("numStyleLink")) {
						attribute = attributeReader.getAttributeByName(
								numberSubElement, "val");
						if (attribute != null) {

							if (!attribute.getValue().isEmpty()) {

								// A style name that is not among the mediator's numbering styles
								// is ignored, and no linked style is set.
								if (mediator
										.getWordStyles()
										.getNumStyles()
										.containsKey(attribute.getValue()))
									number.setLinkedStyle((WordStyle) mediator
											.getWordStyles().getNumStyles()
											.get(attribute.getValue()));
							}
						}
					}
					if (numberSubElement.getName().getLocalPart().equals("lvl")) {
						// The level is stored under the ilvl parsed from it, which is 0 when
						// absent; a level whose parse returned null is left out.
						NumberLevel numberLevel = parseLevel(numberSubElement,
								null, reader);
						if (numberLevel != null) {
							number.addNumberingLevel(
									numberLevel.getLevelValue(), numberLevel);
						}
					}
				}
				if (event.isEndElement()) {
					EndElement numberSubElement = event.asEndElement();
					if (numberSubElement.getName().getLocalPart()
							.equals("abstractNum"))
						break;
				}
			}
		} catch (Exception e) {

			// Any exception, for example a non-numeric abstractNumId, discards the whole abstract
			// number.
			number = null;
		}
		return number;
	}

	/**
	 * Initializes NumberingParser for parsing the given document
	 * 
	 * @param documentPackage
	 *            Parsed DOCX package
	 * @param docxParser
	 *            Parent DOCX parser
	 * @param mediator
	 *            Word document mediator
	 * @throws InvalidFormatException
	 *             If the document is of unknown format
	 * @throws IOException
	 *             If the numbering part cannot be read
	 */
	public NumberingParser(DocxPackage documentPackage, DocxParser docxParser,
			WordDocumentMediator mediator) throws InvalidFormatException,
			IOException {
		super();
		this.documentPackage = documentPackage;
		this.mediator = mediator;

		// The stream is obtained once here and is read later through iterator().
		numberingStream = this.documentPackage.getNumberingStream();

	}
}
