/*
 * Parses the styles part of a Word package with StAX and turns each style element into a WordStyle
 * or a TableStyle. The iterator reads styles lazily: each hasNext call moves its own event reader
 * to the next style element of a handled type, hands property blocks to a DocxXmlHelper, and next
 * returns what that call found. The document-wide default run and paragraph properties are cached
 * in fields, filled either when the iterator passes docDefaults or when a getter scans for them.
 * Every pass, iterator or getter, resets the one styles stream held by the instance and opens a
 * new reader over it with external entities disabled.
 */
package com.brinemex.documents.docx;

import com.brinemex.core.dom.ParagraphProperties;
import com.brinemex.core.dom.RunProperties;
import com.brinemex.core.dom.Style;
import com.brinemex.core.enums.StyleType;
import com.brinemex.documents.dom.ConditionalTableStyle;
import com.brinemex.documents.enums.TableRegion;
import com.brinemex.documents.office.OfficeDocumentParser;
import com.brinemex.documents.ooxml.OOXMLStylesParser;
import com.brinemex.documents.word.TableStyle;
import com.brinemex.documents.word.WordDocumentMediator;
import com.brinemex.documents.word.WordStyle;
import com.brinemex.documents.word.parser.IWordStylesParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.openxml4j.exceptions.InvalidFormatException;

/**
 * This class reads styles information from the styles stream of the document
 * package and constructs <b>Style</b> objects from the information obtained from
 * styles.xml
 * 
 */
class WordStylesParser extends OOXMLStylesParser implements
		IWordStylesParser {
	/**
	 * Handed to each paragraph and run property read made through elementReader; the table, row
	 * and cell reads do not take it.
	 */
	private WordDocumentMediator documentMediator = null;
	/**
	 * Fetched once from the package in the constructor and may be null. Every pass calls reset on
	 * it before building a reader, so each reader starts from the stream's mark rather than where
	 * the previous pass stopped.
	 */
	private InputStream stylesStream = null;
	/**
	 * A single DocxXmlHelper is shared by every parse in this instance.
	 */
	private DocxXmlHelper elementReader = null;
	/**
	 * Cache for the pPr found inside pPrDefault. It stays null until the iterator or a getter has
	 * read a pPrDefault holding one, so for a document without it each getter call scans again.
	 */
	private ParagraphProperties docDefaultParagraphProperties = null;
	/**
	 * Cache for the rPr found inside rPrDefault, filled by readRunDefaults from either the
	 * iterator or getDocDefaultRunStyle.
	 */
	private RunProperties docDefaultRunProperties = null;

	/**
	 * Reads one tblStylePr block into a ConditionalTableStyle and consumes events up to its
	 * closing tag, so the caller resumes after it. It returns null without consuming anything if
	 * the start tag is null or not tblStylePr. If pPr, rPr, tblPr, trPr or tcPr appears twice, the
	 * later result replaces the earlier one.
	 */
	private ConditionalTableStyle readConditionalTableStyle(StartElement startTag,
			XMLEventReader xmler) throws XMLStreamException {
		if ((startTag == null)
				|| (startTag.getName().getLocalPart().equals("tblStylePr") == false)) {
			return null;
		}

		ConditionalTableStyle conditionalStyle = null;
		conditionalStyle = new ConditionalTableStyle();
		XMLEvent event1 = null;
		// If the events run out before the closing tblStylePr, the partly filled style is still
		// returned.
		while (xmler.hasNext()) {
			event1 = xmler.nextEvent();
			if (event1.isStartElement()) {
				startTag = event1.asStartElement();
				if (startTag.getName().getLocalPart().equals("pPr")) {
					conditionalStyle.setParagraphProperties(elementReader
							.getParagraphProperties(startTag, xmler,
									documentMediator));
				}
				if (startTag.getName().getLocalPart().equals("rPr")) {
					conditionalStyle.setRunProperties(elementReader
							.getRunProperties(startTag, xmler,
									documentMediator));
				}
				if (startTag.getName().getLocalPart().equals("tblPr")) {
					conditionalStyle.setTableProperties(elementReader
							.getTableProperties(startTag, xmler));
				}
				if (startTag.getName().getLocalPart().equals("trPr")) {
					conditionalStyle.setTableRowProperties(elementReader
							.getRowProperties(startTag, xmler));
				}
				if (startTag.getName().getLocalPart().equals("tcPr")) {
					conditionalStyle.setTableCellProperties(elementReader
							.getCellProperties(startTag, xmler));
				}
			}
			if (event1.isEndElement()) {
				EndElement et = event1.asEndElement();
				if (et.getName().getLocalPart().equals("tblStylePr")) {
					break;
				}
			}
		}
		return conditionalStyle;
	}

	/**
	 * Used only in the constructor to fetch the styles stream.
	 */
	private DocxPackage documentPackage = null;

	/**
	 * default constructor. Uses super to access and navigate through the
	 * package.
	 * 
	 * @param documentPackage
	 *            (DocxPackage) The Word document package
	 * @param documentParser
	 *            (OfficeDocumentParser) instance of instantiating object's
	 *            implementation of OfficeDocumentParser
	 * @param documentMediator
	 *            (WordDocumentMediator) instance of instantiating object's
	 *            implementation of WordDocumentMediator
	 * @throws InvalidFormatException
	 *             in case of any error accessing the package
	 * @throws IOException
	 *             in case any error accessing the package or streams within it
	 */
	public WordStylesParser(DocxPackage documentPackage,
			OfficeDocumentParser documentParser,
			WordDocumentMediator documentMediator)
			throws InvalidFormatException, IOException {
		super(documentPackage, documentParser, documentMediator);
		this.documentPackage = documentPackage;
		this.documentMediator = documentMediator;
		this.stylesStream = this.documentPackage.getStylesStream();
		this.elementReader = new DocxXmlHelper();
	}

	/**
	 * This method skips all the xml events till the end element whose local
	 * name is segmentName.
	 * @param segmentName
	 *            local name of the end element to stop at
	 * @param xmler
	 *            the xml reader
	 * @throws XMLStreamException
	 */
	private void skipToEndElement(String segmentName, XMLEventReader xmler)
			throws XMLStreamException {
		// Stops at the first end element with a matching local name, whatever its depth. If none
		// arrives, it drains the reader, and the iterator's hasNext then returns false.
		XMLEvent event1 = null;
		while (xmler.hasNext()) {
			event1 = xmler.nextEvent();
			if (event1.isEndElement()) {
				EndElement et = event1.asEndElement();
				if (et.getName().getLocalPart().equals(segmentName)) {
					break;
				}
			}
		}
	}

	/**
	 * overriden OOXMLStylesParser method. Does nothing; styles are read on
	 * demand through the iterator.
	 */
	@Override
	public void constructAllDocumentStyles(){

	}

	/**
	 * 
	 * @return (RunProperties) description for Document defaults
	 */
	@Override
	public RunProperties getDocDefaultRunStyle() {
		// A cached result returns at once. A null cache, including one left null because no
		// rPrDefault exists, triggers a fresh scan on every call.
		if (docDefaultRunProperties != null) {
			return docDefaultRunProperties;
		}

		if (stylesStream == null)
			return null;

		XMLEventReader xmler = null;
		XMLInputFactory factory = null;

		try {
			// Rewinds the shared stream so the scan starts from its mark even if the iterator or
			// the other getter has already read part of it.
			stylesStream.reset();
			factory = XMLInputFactory.newInstance();
			// External entities are disabled here, as for every reader this class builds.
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			xmler = factory.createXMLEventReader(stylesStream);

			XMLEvent event1 = null;
			StartElement startTag = null;
			while (xmler.hasNext()) {
				event1 = xmler.nextEvent();
				if (event1.isStartElement()) {
					startTag = event1.asStartElement();
					// The first rPrDefault found ends the scan, so nothing after it is read here.
					// If none is found, the field stays null and null is returned.
					if (startTag.getName().getLocalPart().equals("rPrDefault")) {
						readRunDefaults(startTag, xmler);
						event1 = null;
						break;
					}

				}
			}
			return docDefaultRunProperties;
		} catch (XMLStreamException ex) {
			return null;
		}
		catch (IOException ex) {
			
				return null;
			
			
		}

	}

	/**
	 * This method iterates through the table, paragraph, character and
	 * numbering styles in the styles.xml, reading the document defaults on
	 * the way.
	 * 
	 * @return iterator over the styles
	 */
	@Override
	public Iterator<Style> iterator() {
		try {
		// The anonymous iterator owns its own event reader, built in its instance initializer. Any
		// exception there, such as one from a null stylesStream or a failed reset, escapes the
		// construction and is caught below, giving an empty iterator.
		return new Iterator<Style>() {
			private XMLEventReader eventReader = null;
			{
				// Opens a fresh reader over the styles stream for this iterator.
				XMLInputFactory factory = XMLInputFactory.newInstance();
				factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
				//stylesStream may have been null
				stylesStream.reset();
				eventReader = factory.createXMLEventReader(stylesStream);
			}
			// Holds the style found by the latest hasNext call; hasNext clears it before
			// searching.
			private Style currentStyle = null;

			// Does not advance. It returns what the last hasNext found, so callers must call
			// hasNext once before each next. Calling next twice returns the same style, calling
			// hasNext twice skips one, and next before any hasNext returns null.
			@Override
			public Style next() {
				return currentStyle;
			}

			@Override
			public boolean hasNext() {
				// Pulls events until one style of a handled type has been read, leaving the reader
				// just past that style's closing tag. For example, with docDefaults, latentStyles
				// and then a table style, the first call fills both default caches, skips
				// latentStyles and returns true holding that TableStyle. It returns false when the
				// events run out.
				try {
					StartElement se = null;
					XMLEvent event1 = null;
					currentStyle = null;
					while (eventReader.hasNext()) {
						event1 = eventReader.nextEvent();
						if (event1.isStartElement()) {
							se = event1.asStartElement();
							// Reaching docDefaults fills both default caches as a side effect, so
							// later getter calls return them without a new scan.
							if (se.getName().getLocalPart().equals(
									"docDefaults")) {
								readDocDefaults(se, eventReader);
							}
							if (se.getName().getLocalPart().equals(
									"latentStyles")) {
								// latentStyles is consumed whole, so none of its children are
								// examined.
								skipToEndElement("latentStyles", eventReader);
							}
							if (se.getName().getLocalPart().equals("style")) {
								// A style with no type attribute, or with a type other than the
								// four below, leaves currentStyle null, and the scan goes on into
								// the following events.
								Attribute styleType = elementReader
										.getAttributeByName(se, "type");
								if (styleType != null) {
									if (styleType.getValue().equals("table")) {
										currentStyle = readTableStyle(se,
												eventReader);
									} else if (styleType.getValue().equals(
											"paragraph")
											|| styleType.getValue().equals(
													"character")
											|| styleType.getValue().equals(
													"numbering")) {
										currentStyle = readParagraphStyle(se,
												eventReader);
									}
								}

							}
						}

						// Stopping after one style makes each hasNext call yield exactly one.
						if (currentStyle != null) {
							break;
						}
					}
					return (currentStyle != null);
				} catch (XMLStreamException e) {
					// A parse error ends the iteration; styles already returned are unaffected.
					return false;
				}
				}

			// Does nothing.
			@Override
			public void remove() {

			}

		};
		}catch(Exception ex){
			//empty arraylist will be constructed and returned
		}
	    // Reached only when building the anonymous iterator threw; callers then see no styles
	    // instead of an exception.
	    List<Style> list = new ArrayList<Style>();
	    return list.iterator();
	}

	/**
	 * Reads document defaults.
	 * 
	 * @param startElement
	 *            (<b>StartElement</b>) The starting element
	 * @param eventReader
	 *            (<b>XMLEventReader</b>)
	 * @throws XMLStreamException
	 */
	public void readDocDefaults(StartElement startElement,
			XMLEventReader eventReader) throws XMLStreamException {

		// Consumes events through the closing docDefaults tag. It fills docDefaultRunProperties
		// from rPrDefault and docDefaultParagraphProperties from pPrDefault, in whatever order
		// they appear. An absent block leaves its field unchanged, so a value cached earlier
		// survives.
		XMLEvent event1 = null;
		while (eventReader.hasNext()) {
			event1 = eventReader.nextEvent();
			if (event1.isStartElement()) {
				startElement = event1.asStartElement();
				if (startElement.getName().getLocalPart().equals("rPrDefault")) {
					readRunDefaults(startElement, eventReader);
				}
				if (startElement.getName().getLocalPart().equals("pPrDefault")) {
					readParagraphDefaults(startElement, eventReader);
				}

			}
			if (event1.isEndElement()) {
				EndElement et = event1.asEndElement();
				if (et.getName().getLocalPart().equals("docDefaults")) {
					break;
				}
			}
		}
	}

	/**
	 * Reads the default paragraph properties (pPrDefault) of the document.
	 * @return (ParagraphProperties) the default paragraph properties
	 */
	@Override
	public ParagraphProperties getDocDefaultParagraphStyle() {
		// Works like getDocDefaultRunStyle but looks for pPrDefault. Both getters share the
		// stream, so each resets it before scanning.
		if (docDefaultParagraphProperties != null) {
			return docDefaultParagraphProperties;
		}

		if (stylesStream == null)
			return null;

		XMLEventReader xmler = null;
		XMLInputFactory factory = null;

		try {
			stylesStream.reset();
			factory = XMLInputFactory.newInstance();
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			xmler = factory.createXMLEventReader(stylesStream);

			XMLEvent event1 = null;
			StartElement startTag = null;
			while (xmler.hasNext()) {
				event1 = xmler.nextEvent();
				if (event1.isStartElement()) {
					startTag = event1.asStartElement();
					// Only pPrDefault is read here; an rPrDefault before it is passed over and
					// does not fill the run cache.
					if (startTag.getName().getLocalPart().equals("pPrDefault")) {
						readParagraphDefaults(startTag, xmler);
						event1 = null;
						break;
					}

				}
			}
			return docDefaultParagraphProperties;
		} catch (XMLStreamException ex) {
			return null;
		}
		catch (IOException ex) {
			
			return null;
		
		
	}

	}

	/**
	 * This method reads a paragraph, character or numbering style.
	 * @param startElement
	 *            (<b>StartElement</b>) The initial start element
	 * @param eventReader
	 *            (<b>XMLEventReader</b>) The xml Reader for STAX implementation
	 * @return (Style) Just a generic Style object
	 * @throws XMLStreamException
	 */
	private Style readParagraphStyle(StartElement startElement,
			XMLEventReader eventReader) throws XMLStreamException {
		// Fallbacks for absent attributes: the styleId becomes Normal and the name fields become
		// empty strings.
		String styleId = "Normal";
		String basedOn = "";
		String styleName = "";
		String next = "";
		String link = "";
		boolean defaultStyle = false;

		StyleType styleType = StyleType.PARAGRAPH;
		Attribute attr = elementReader.getAttributeByName(startElement,
				"styleId");
		if (attr != null) {
			styleId = attr.getValue();
		}
		// The mere presence of default sets the flag; its value is never examined.
		attr = elementReader.getAttributeByName(startElement, "default");
		if (attr != null) {
			defaultStyle = true;
		}
		// An unrecognised type keeps PARAGRAPH. hasNext calls this method only for paragraph,
		// character and numbering styles.
		attr = elementReader.getAttributeByName(startElement, "type");
		if (attr != null) {
			if (attr.getValue().equals("paragraph")) {
				styleType = StyleType.PARAGRAPH;
			} else if (attr.getValue().equals("character")) {
				styleType = StyleType.CHARACTER;
			} else if (attr.getValue().equals("numbering")) {
				styleType = StyleType.NUMBERING;
			}
		}

		WordStyle style = new WordStyle(styleId);
		style.setDefaultStyle(defaultStyle);
		style.setStyleType(styleType);
		ParagraphProperties paragraphProperties = null;
		RunProperties runProperties = null;
		XMLEvent event1 = null;
		// Reads children until the closing style tag, matching elements by local name only. If pPr
		// or rPr repeats, the later one wins; if one is missing, that property stays null.
		while (eventReader.hasNext()) {
			event1 = eventReader.nextEvent();
			if (event1.isStartElement()) {
				startElement = event1.asStartElement();
				if (startElement.getName().getLocalPart().equals("basedOn")) {
					attr = elementReader.getAttributeByName(startElement,
							"val");
					if (attr != null) {
						basedOn = attr.getValue();
					}
				} else if (startElement.getName().getLocalPart().equals(
						"name")) {
					attr = elementReader.getAttributeByName(startElement,
							"val");
					if (attr != null) {
						styleName = attr.getValue();
					}
				} else if (startElement.getName().getLocalPart().equals("next")) {
					attr = elementReader.getAttributeByName(startElement,
							"val");
					if (attr != null) {
						next = attr.getValue();
					}
				} else if (startElement.getName().getLocalPart().equals("link")) {
					attr = elementReader.getAttributeByName(startElement,
							"val");
					if (attr != null) {
						link = attr.getValue();
					}
				} else if (startElement.getName().getLocalPart()
						.equals("pPr")) {
					paragraphProperties = elementReader
							.getParagraphProperties(startElement,
									eventReader, documentMediator);
				} else if (startElement.getName().getLocalPart()
						.equals("rPr")) {
					runProperties = elementReader.getRunProperties(
							startElement, eventReader, documentMediator);
				}
			}
			if (event1.isEndElement()) {
				EndElement et = event1.asEndElement();
				if (et.getName().getLocalPart().equals("style")) {
					break;
				}
			}
		}

		// Properties and name fields are applied only after the loop, once every child has been
		// seen.
		style.setParagraphProperties(paragraphProperties);
		style.setRunProperties(runProperties);
		style.setBasedOn(basedOn);
		style.setStyleName(styleName);
		style.setNext(next);
		style.setLink(link);
		return style;
	}

	/**
	 * Consumes events through the closing pPrDefault tag. The cache is set only if a pPr child
	 * appears; otherwise it keeps its previous value.
	 */
	private void readParagraphDefaults(StartElement startElement,
			XMLEventReader eventReader) throws XMLStreamException {
		XMLEvent event1 = null;
		while (eventReader.hasNext()) {
			event1 = eventReader.nextEvent();
			if (event1.isStartElement()) {
				startElement = event1.asStartElement();
				if (startElement.getName().getLocalPart().equals("pPr")) {
					docDefaultParagraphProperties = elementReader
							.getParagraphProperties(startElement, eventReader,
									documentMediator);
				}
			}
			if (event1.isEndElement()) {
				EndElement et = event1.asEndElement();
				if (et.getName().getLocalPart().equals("pPrDefault")) {
					break;
				}
			}
		}
	}

	/**
	 * Builds a TableStyle from one table style element. It reads the same name fields as
	 * readParagraphStyle, plus table, row and cell properties and one conditional style for each
	 * recognised tblStylePr type. No StyleType is set here.
	 */
	private TableStyle readTableStyle(StartElement startElement,
			XMLEventReader eventReader) throws XMLStreamException {
		String styleId = "Normal";
		String basedOn = "";
		String styleName = "";
		String next = "";
		String link = "";
		boolean defaultStyle = false;

		Attribute attr = elementReader.getAttributeByName(startElement,
				"styleId");
		if (attr != null) {
			styleId = attr.getValue();
		}
		attr = elementReader.getAttributeByName(startElement, "default");
		if (attr != null) {
			defaultStyle = true;
		}

		TableStyle tableStyle = new TableStyle(styleId);

		tableStyle.setDefaultStyle(defaultStyle);

		XMLEvent event1 = null;
		while (eventReader.hasNext()) {
			event1 = eventReader.nextEvent();
			if (event1.isEndElement()) {
				EndElement et = event1.asEndElement();
				if (et.getName().getLocalPart().equals("style")) {
					break;
				}
			}

			if (event1.isStartElement()) {
				startElement = event1.asStartElement();
				if (startElement.getName().getLocalPart().equals("basedOn")) {
					attr = elementReader.getAttributeByName(startElement,
							"val");
					if (attr != null) {
						basedOn = attr.getValue();
					}
				} else if (startElement.getName().getLocalPart().equals(
						"name")) {
					attr = elementReader.getAttributeByName(startElement,
							"val");
					if (attr != null) {
						styleName = attr.getValue();
					}
				} else if (startElement.getName().getLocalPart().equals("next")) {
					attr = elementReader.getAttributeByName(startElement,
							"val");
					if (attr != null) {
						next = attr.getValue();
					}
				} else if (startElement.getName().getLocalPart().equals("link")) {
					attr = elementReader.getAttributeByName(startElement,
							"val");
					if (attr != null) {
						link = attr.getValue();
					}
				} else if (startElement.getName().getLocalPart()
						.equals("pPr")) {
					tableStyle.setParagraphProperties(elementReader
							.getParagraphProperties(startElement,
									eventReader, documentMediator));
				} else if (startElement.getName().getLocalPart()
						.equals("rPr")) {
					tableStyle.setRunProperties(elementReader
							.getRunProperties(startElement, eventReader,
									documentMediator));
				} else if (startElement.getName().getLocalPart().equals(
						"tblPr")) {
					tableStyle.setTableProperties(elementReader
							.getTableProperties(startElement, eventReader));
				} else if (startElement.getName().getLocalPart().equals(
						"trPr")) {
					tableStyle.setTableRowProperties(elementReader
							.getRowProperties(startElement, eventReader));
				} else if (startElement.getName().getLocalPart().equals(
						"tcPr")) {
					tableStyle.setTableCellProperties(elementReader
							.getCellProperties(startElement, eventReader));
				} else if (startElement.getName().getLocalPart().equals(
						"tblStylePr")) {
					attr = elementReader.getAttributeByName(startElement,
							"type");
					// Without a type, the tblStylePr is not read by readConditionalTableStyle.
					if (attr == null)
						continue;
					// Each type maps to one region. For example, band1Horz maps to BANDED_ROWS,
					// band2Horz to EVEN_ROW_BANDING and neCell to TOP_RIGHT. When the same type
					// appears twice, the later block replaces the earlier one.
					if (attr.getValue().equals("band1Horz")) {
						if (tableStyle.getConditionalStyles().containsKey(
								TableRegion.BANDED_ROWS)) {
							tableStyle.getConditionalStyles().remove(
									TableRegion.BANDED_ROWS);
						}
						tableStyle.getConditionalStyles().put(
								TableRegion.BANDED_ROWS,
								readConditionalTableStyle(startElement,
										eventReader));
					}
					if (attr.getValue().equals("band1Vert")) {
						if (tableStyle.getConditionalStyles().containsKey(
								TableRegion.BANDED_COLUMNS)) {
							tableStyle.getConditionalStyles().remove(
									TableRegion.BANDED_COLUMNS);
						}
						tableStyle.getConditionalStyles().put(
								TableRegion.BANDED_COLUMNS,
								readConditionalTableStyle(startElement,
										eventReader));
					}
					if (attr.getValue().equals("band2Horz")) {
						if (tableStyle.getConditionalStyles().containsKey(
								TableRegion.EVEN_ROW_BANDING)) {
							tableStyle.getConditionalStyles().remove(
									TableRegion.EVEN_ROW_BANDING);
						}
						tableStyle.getConditionalStyles().put(
								TableRegion.EVEN_ROW_BANDING,
								readConditionalTableStyle(startElement,
										eventReader));
					}
					if (attr.getValue().equals("band2Vert")) {
						if (tableStyle.getConditionalStyles().containsKey(
								TableRegion.EVEN_COLUMN_BANDING)) {
							tableStyle.getConditionalStyles().remove(
									TableRegion.EVEN_COLUMN_BANDING);
						}
						tableStyle.getConditionalStyles().put(
								TableRegion.EVEN_COLUMN_BANDING,
								readConditionalTableStyle(startElement,
										eventReader));

					}
					if (attr.getValue().equals("firstCol")) {
						if (tableStyle.getConditionalStyles().containsKey(
								TableRegion.FIRST_COLUMN)) {
							tableStyle.getConditionalStyles().remove(
									TableRegion.FIRST_COLUMN);
						}
						tableStyle.getConditionalStyles().put(
								TableRegion.FIRST_COLUMN,
								readConditionalTableStyle(startElement,
										eventReader));

					}
					if (attr.getValue().equals("firstRow")) {
						if (tableStyle.getConditionalStyles().containsKey(
								TableRegion.FIRST_ROW)) {
							tableStyle.getConditionalStyles().remove(
									TableRegion.FIRST_ROW);
						}
						tableStyle.getConditionalStyles().put(
								TableRegion.FIRST_ROW,
								readConditionalTableStyle(startElement,
										eventReader));
					}
					if (attr.getValue().equals("lastCol")) {
						if (tableStyle.getConditionalStyles().containsKey(
								TableRegion.LAST_COLUMN)) {
							tableStyle.getConditionalStyles().remove(
									TableRegion.LAST_COLUMN);
						}
						tableStyle.getConditionalStyles().put(
								TableRegion.LAST_COLUMN,
								readConditionalTableStyle(startElement,
										eventReader));
					}
					if (attr.getValue().equals("lastRow")) {
						if (tableStyle.getConditionalStyles().containsKey(
								TableRegion.LAST_ROW)) {
							tableStyle.getConditionalStyles().remove(
									TableRegion.LAST_ROW);
						}
						tableStyle.getConditionalStyles().put(
								TableRegion.LAST_ROW,
								readConditionalTableStyle(startElement,
										eventReader));
					}
					if (attr.getValue().equals("neCell")) {
						if (tableStyle.getConditionalStyles().containsKey(
								TableRegion.TOP_RIGHT)) {
							tableStyle.getConditionalStyles().remove(
									TableRegion.TOP_RIGHT);
						}
						tableStyle.getConditionalStyles().put(
								TableRegion.TOP_RIGHT,
								readConditionalTableStyle(startElement,
										eventReader));
					}
					if (attr.getValue().equals("nwCell")) {
						if (tableStyle.getConditionalStyles().containsKey(
								TableRegion.TOP_LEFT)) {
							tableStyle.getConditionalStyles().remove(
									TableRegion.TOP_LEFT);
						}
						tableStyle.getConditionalStyles().put(
								TableRegion.TOP_LEFT,
								readConditionalTableStyle(startElement,
										eventReader));
					}
					if (attr.getValue().equals("seCell")) {
						if (tableStyle.getConditionalStyles().containsKey(
								TableRegion.BOTTOM_RIGHT)) {
							tableStyle.getConditionalStyles().remove(
									TableRegion.BOTTOM_RIGHT);
						}
						tableStyle.getConditionalStyles().put(
								TableRegion.BOTTOM_RIGHT,
								readConditionalTableStyle(startElement,
										eventReader));
					}
					if (attr.getValue().equals("swCell")) {
						if (tableStyle.getConditionalStyles().containsKey(
								TableRegion.BOTTOM_LEFT)) {
							tableStyle.getConditionalStyles().remove(
									TableRegion.BOTTOM_LEFT);
						}
						tableStyle.getConditionalStyles().put(
								TableRegion.BOTTOM_LEFT,
								readConditionalTableStyle(startElement,
										eventReader));
					}
					// wholeTable is stored as one more region entry. The tblPr, trPr and tcPr read
					// directly under the style are kept separately on the style itself.
					if (attr.getValue().equals("wholeTable")) {
						if (tableStyle.getConditionalStyles().containsKey(
								TableRegion.WHOLE_TABLE)) {
							tableStyle.getConditionalStyles().remove(
									TableRegion.WHOLE_TABLE);
						}
						tableStyle.getConditionalStyles().put(
								TableRegion.WHOLE_TABLE,
								readConditionalTableStyle(startElement,
										eventReader));
					}
				}
			}
		}
		// Children of a recognised tblStylePr never reach the branches above, because
		// readConditionalTableStyle consumes them through its closing tag.
		tableStyle.setBasedOn(basedOn);
		tableStyle.setStyleName(styleName);
		tableStyle.setNext(next);
		tableStyle.setLink(link);
		return tableStyle;
	}

	/**
	 * This method just reads the run properties internally. set's the
	 * docDefaultRunStyle.
	 * 
	 * @param startElement
	 *            The rPrDefault StartElement
	 * @param eventReader
	 *            XMLEventReader
	 * @throws XMLStreamException
	 */
	private void readRunDefaults(StartElement startElement,
			XMLEventReader eventReader) throws XMLStreamException {
		// Consumes events through the closing rPrDefault tag. The run cache is set only when an
		// rPr child is present.
		XMLEvent event1 = null;
		while (eventReader.hasNext()) {
			event1 = eventReader.nextEvent();
			if (event1.isStartElement()) {
				startElement = event1.asStartElement();
				if (startElement.getName().getLocalPart().equals("rPr")) {
					docDefaultRunProperties = elementReader
							.getRunProperties(startElement, eventReader,
									documentMediator);
				}
			}
			if (event1.isEndElement()) {
				EndElement et = event1.asEndElement();
				if (et.getName().getLocalPart().equals("rPrDefault")) {
					break;
				}
			}
		}
	}

}
