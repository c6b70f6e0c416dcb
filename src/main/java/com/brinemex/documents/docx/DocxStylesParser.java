/*
 * Reads the styles part of a word-processing package with a StAX event reader and turns each style
 * element into a Style object. iterator() is the main path: each hasNext() pulls events until it
 * reaches a style element and hands it to parseTableStyle or parseWordStyle, and the following
 * next() returns the result. Document-wide default run and paragraph properties are cached in
 * fields. These are filled either as a side effect of iteration when docDefaults is met, or by the
 * getters' own scans of the stream. Every pass first calls reset() on the one stylesStream, so all
 * passes share that stream and its position.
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

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.openxml4j.exceptions.InvalidFormatException;

class DocxStylesParser extends OOXMLStylesParser implements IWordStylesParser
{

	/**
	 * Obtained once from the package in the constructor, then rewound with reset() before each
	 * reader is created, so iteration and each default getter all start at the top of the styles
	 * XML.
	 */
	private InputStream stylesStream;

	/**
	 * Cache for the rPr found inside rPrDefault; set by readRunDefaults and returned as is by
	 * getDocDefaultRunStyle once non-null.
	 */
	private RunProperties docDefaultRunProperties;
	private WordDocumentMediator documentMediator;
	/**
	 * Cache for the pPr found inside pPrDefault; set by readParagraphDefaults and returned the
	 * same way by getDocDefaultParagraphStyle.
	 */
	private ParagraphProperties docDefaultParagraphProperties;
	private DocxDocumentPackage documentPackage = null;
	/**
	 * Helper that looks up attributes and parses property blocks from whichever reader is passed
	 * to it.
	 */
	private DocxXmlHelper propertiesReader;
	
	
	/**
	 * Builds a WordStyle from a style start element. Its id, default flag and type come from the
	 * element's attributes. Child events are then consumed up to the closing style tag, collecting
	 * the basedOn, name, next and link values and the paragraph and run property blocks.
	 */
	private Style parseWordStyle(StartElement styleElement,
			XMLEventReader eventReader) throws XMLStreamException
	{

		boolean isDefault = false;
		// Used when the element has no styleId attribute, so all such styles share this id.
		String styleId = "Normal";
		String basedOn = "";
		String styleName = "";
		String next = "";
		String link = "";
		StyleType styleType = StyleType.PARAGRAPH;

		Attribute ch = null;
		ch = propertiesReader.getAttributeByName(styleElement, "styleId");

		if (ch != null)
			styleId = ch.getValue();

		// Only the attribute's presence is tested and its value is not read, so default="0" still
		// marks the style as default.
		ch = propertiesReader.getAttributeByName(styleElement, "default");

		if (ch != null)
			isDefault = true;

		ch = propertiesReader.getAttributeByName(styleElement, "type");

		// A type outside the three listed keeps the PARAGRAPH default; the iterator only sends
		// these three types here.
		if (ch != null)
		{
			String type = ch.getValue();
			if (type.equals("paragraph"))
				styleType = StyleType.PARAGRAPH;
			else if (type.equals("character"))
				styleType = StyleType.CHARACTER;
			else if (type.equals("numbering"))
				styleType = StyleType.NUMBERING;
		}
		WordStyle sty = new WordStyle(styleId);

		sty.setDefaultStyle(isDefault);
		sty.setStyleType(styleType);

		ParagraphProperties paraStyle = null;
		RunProperties runStyle = null;
		while (eventReader.hasNext())
		{
			XMLEvent event = eventReader.nextEvent();
			if (event.isStartElement())
			{
				StartElement element = event.asStartElement();
				if (element.getName().getLocalPart().equals("basedOn"))
				{
					ch = propertiesReader.getAttributeByName(element, "val");
					if (ch != null)
						basedOn = ch.getValue();
				} else if (element.getName().getLocalPart().equals("name"))
				{
					ch = propertiesReader.getAttributeByName(element, "val");
					if (ch != null)
						styleName = ch.getValue();
				} else if (element.getName().getLocalPart().equals("next"))
				{
					ch = propertiesReader.getAttributeByName(element, "val");
					if (ch != null)
						next = ch.getValue();
				} else if (element.getName().getLocalPart().equals("link"))
				{
					ch = propertiesReader.getAttributeByName(element, "val");
					if (ch != null)
						link = ch.getValue();
				} else if (element.getName().getLocalPart().equals("pPr"))
				{
					// If more than one pPr or rPr child appears, the last one parsed is the one
					// kept.
					paraStyle = propertiesReader.getParagraphProperties(
							element, eventReader, documentMediator);

				} else if (element.getName().getLocalPart().equals("rPr"))
				{
					runStyle = propertiesReader.getRunProperties(element,
							eventReader, this.documentMediator);

				}
			}
			// Stops at the first closing tag named style, which leaves the reader just past this
			// style for the next hasNext() call.
			if (event.isEndElement())
			{
				EndElement element = event.asEndElement();
				if (element.getName().getLocalPart().equals("style"))
				{
					break;
				}
			}
		}
		// Property blocks that never appeared stay null, and missing basedOn, name, next or link
		// values are stored as empty strings.
		sty.setParagraphProperties(paraStyle);
		sty.setRunProperties(runStyle);
		sty.setBasedOn(basedOn);
		sty.setStyleName(styleName);
		sty.setNext(next);
		sty.setLink(link);
		return sty;

	}

	public Iterator<Style> iterator()
	{ 
		/*
		 * Walks the styles stream lazily: each hasNext() call parses up to the
		 * next table, paragraph, character or numbering style, which next()
		 * then returns.
		 */
		try
		{
			return new Iterator<Style>()
			{
				private XMLEventReader eventReader = null;
				private Style currentStyle = null;
				{

					// External entities are disabled on each new factory, as in both default
					// getters.
					XMLInputFactory inFactory = XMLInputFactory.newInstance();
					inFactory.setProperty(
							XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES,
							false);

					// Rewinding makes each new iterator start at the top of the styles XML; if
					// reset() throws, the outer catch returns an empty iterator.
					stylesStream.reset();
					eventReader = inFactory
							.createXMLEventReader(stylesStream);

				}

				// Does not advance: it returns the style parsed by the last hasNext(), so
				// hasNext() must be called before each next(). Calling next() alone repeats the
				// last style, or returns null before the first hasNext().
				@Override
				public Style next()
				{
					return currentStyle;
				}

				@Override
				public boolean hasNext()
				{
					try
					{
						// Cleared first, so a pass that finds no further style reports false
						// instead of returning the previous style again.
						currentStyle = null;
						while (eventReader.hasNext())
						{
							XMLEvent event = eventReader.nextEvent();

							if (event.isStartElement())
							{
								StartElement element = event.asStartElement();
								// Defaults met on the way are stored in the cache fields, so after
								// a full iteration the default getters return them without a scan
								// of their own.
								if (element.getName().getLocalPart().equals(
										"docDefaults"))
								{
									readDocDefaults(element, eventReader);

								}
								if (element.getName().getLocalPart().equals(
										"latentStyles"))
								{
									// Consumes the whole latentStyles block so that its children
									// are never examined as styles.
									skipElementUntil("latentStyles",
											eventReader);

								}
								if (element.getName().getLocalPart().equals(
										"style"))
								{
									Attribute type = propertiesReader
											.getAttributeByName(element, "type");
									// A style with no type attribute, or with a type other than
									// table, paragraph, character or numbering, is passed over and
									// the scan goes on.
									if (type != null)
									{
										if (type.getValue().equals("table"))
										{
											currentStyle = parseTableStyle(
													element, eventReader);
										} else if (type.getValue().equals(
												"paragraph")
												|| type.getValue().equals(
														"character")
												|| type.getValue().equals(
														"numbering"))
										{
											currentStyle = parseWordStyle(
													element, eventReader);
										}

									}
								}
							}
							// Stops after one style, so the reader stays just past it for the next
							// call.
							if (currentStyle != null)
								break;
						}

					} catch (XMLStreamException e)
					{
						return false;
					}
					if (currentStyle != null)
						return true;
					else
						return false;
				}

				@Override
				public void remove()
				{

				}
			};
		}

		catch (Exception ex)
		{
			// Any failure while setting up the reader yields an empty iterator instead of an
			// exception.
			return new ArrayList<Style>().iterator();
		}
	}

	/**
	 * Reads the pPr inside pPrDefault into the cache field and stops at the pPrDefault closing
	 * tag; if pPrDefault holds several pPr elements, the last one is kept.
	 */
	private void readParagraphDefaults(StartElement event,
			XMLEventReader eventReader) throws XMLStreamException
	{

		while (eventReader.hasNext())
		{
			XMLEvent element = eventReader.nextEvent();
			if (element.isStartElement())
			{
				StartElement eventNextElement = element.asStartElement();
				if (eventNextElement.getName().getLocalPart().equals("pPr"))
				{
					docDefaultParagraphProperties = propertiesReader
							.getParagraphProperties(eventNextElement, eventReader,
									this.documentMediator);
				}

			}
			if (element.isEndElement())
			{
				EndElement elemendEnd = element.asEndElement();
				if (elemendEnd.getName().getLocalPart().equals("pPrDefault"))
					break;
			}
		}

	}

	/**
	 * Takes the styles stream from the package once; all later parsing reuses that stream through
	 * reset().
	 */
	public DocxStylesParser(DocxDocumentPackage documentPackage,
			OfficeDocumentParser documentParser,
			WordDocumentMediator documentMediator)
			throws InvalidFormatException, IOException
	{
		super(documentPackage, documentParser, documentMediator);
		this.documentMediator = documentMediator;
		this.documentPackage = documentPackage;
		stylesStream = this.documentPackage.getStylesStream();
		propertiesReader = new DocxXmlHelper();
	}

	/**
	 * Returns null unless given a tblStylePr start element. Otherwise it collects the pPr, rPr,
	 * tblPr, trPr and tcPr children into one ConditionalTableStyle and consumes events through the
	 * matching closing tag. For example, a tblStylePr holding only rPr yields a style whose other
	 * property groups were never set.
	 */
	private ConditionalTableStyle parseConditionalTableStyle(
			StartElement event, XMLEventReader eventReader)
			throws XMLStreamException
	{
		if (event != null
				&& event.getName().getLocalPart().equals("tblStylePr"))
		{
			ConditionalTableStyle style = null;

			style = new ConditionalTableStyle();
			while (eventReader.hasNext())
			{
				XMLEvent element = eventReader.nextEvent();
				if (element.isStartElement())
				{
					StartElement eventNextElement = element.asStartElement();
					if (eventNextElement.getName().getLocalPart()
							.equals("pPr"))
					{

						style
								.setParagraphProperties(propertiesReader
										.getParagraphProperties(
												eventNextElement, eventReader,
												this.documentMediator));
					}
					if (eventNextElement.getName().getLocalPart()
							.equals("rPr"))
					{

						style
								.setRunProperties(propertiesReader
										.getRunProperties(eventNextElement,
												eventReader,
												this.documentMediator));
					}

					if (eventNextElement.getName().getLocalPart().equals(
							"tblPr"))
					{

						style
								.setTableProperties(propertiesReader
										.getTableProperties(eventNextElement,
												eventReader));
					}
					if (eventNextElement.getName().getLocalPart().equals(
							"trPr"))
					{

						style
								.setTableRowProperties(propertiesReader
										.getRowProperties(eventNextElement,
												eventReader));
					}
					if (eventNextElement.getName().getLocalPart().equals(
							"tcPr"))
					{
						
						style
								.setTableCellProperties(propertiesReader
										.getCellProperties(eventNextElement,
												eventReader));
					}

				}
				if (element.isEndElement())
				{
					EndElement elementEnd = element.asEndElement();
					if (elementEnd.getName().getLocalPart().equals(
							"tblStylePr"))
						break;
				}
			}
			return style;
		} else
		{
			return null;
		}
	}

	/**
	 * Called by the iterator when docDefaults starts. It passes rPrDefault and pPrDefault to their
	 * readers and returns after the docDefaults closing tag, so the iterator resumes just past it.
	 */
	public void readDocDefaults(StartElement event, XMLEventReader reader)
	throws XMLStreamException
{
		while (reader.hasNext())
		{
			XMLEvent element = reader.nextEvent();
			if (element.isStartElement())
			{
				StartElement eventNextElement = element.asStartElement();

				if (eventNextElement.getName().getLocalPart().equals(
						"rPrDefault"))
				{
					readRunDefaults(eventNextElement, reader);

				}
				if (eventNextElement.getName().getLocalPart().equals(
						"pPrDefault"))
				{
					readParagraphDefaults(eventNextElement, reader);

				}

			}
			if (element.isEndElement())
			{
				EndElement elemendEnd = element.asEndElement();
				if (elemendEnd.getName().getLocalPart().equals("docDefaults"))
					break;
			}

		}
		return;
	}

	@Override
	public RunProperties getDocDefaultRunStyle()
	{
		/*
		 * Returns the cached default run properties, or else scans the styles
		 * stream for the rPrDefault element and reads it.
		 */

		if (docDefaultRunProperties != null)
			return docDefaultRunProperties;

		// With no styles stream there is nothing to scan, so there is no default.
		if (this.stylesStream == null)
			return null;

		try
		{
			stylesStream.reset();
			XMLInputFactory inFactory = XMLInputFactory.newInstance();
			inFactory.setProperty(
					XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLEventReader reader = inFactory.createXMLEventReader(stylesStream);
			XMLEvent element = null;
			// Only the first rPrDefault is read, and then the scan stops. If there is none, the
			// field stays null and null is returned, so each later call scans the stream again.
			while (reader.hasNext())
			{
				element = reader.nextEvent();
				if (element.isStartElement())
				{
					StartElement eventNextElement = element.asStartElement();

					if (eventNextElement.getName().getLocalPart().equals(
							"rPrDefault"))
					{
						readRunDefaults(eventNextElement, reader);

						break;
					}
				}

			}
			return docDefaultRunProperties;
		} catch (XMLStreamException e)
		{
			return null;
		} catch (IOException e)
		{
			return null;
		}

	}

	/**
	 * Works like readParagraphDefaults, but for the rPr inside rPrDefault.
	 */
	private void readRunDefaults(StartElement event, XMLEventReader reader)
			throws XMLStreamException
	{
		while (reader.hasNext())
		{
			XMLEvent element = reader.nextEvent();
			if (element.isStartElement())
			{
				StartElement eventNextElement = element.asStartElement();

				if (eventNextElement.getName().getLocalPart().equals("rPr"))
				{
					docDefaultRunProperties = propertiesReader
							.getRunProperties(eventNextElement, reader,
									this.documentMediator);
				}

			}
			if (element.isEndElement())
			{
				EndElement elemendEnd = element.asEndElement();
				if (elemendEnd.getName().getLocalPart().equals("rPrDefault"))
					break;
			}
		}

		return;
	}

	@Override
	public ParagraphProperties getDocDefaultParagraphStyle()
	{
		// Same cache-then-scan pattern as getDocDefaultRunStyle, looking for pPrDefault instead.
		if (docDefaultParagraphProperties != null)
			return docDefaultParagraphProperties;

		if (this.stylesStream == null)
			return null;

		try
		{

			stylesStream.reset();
			XMLInputFactory inFactory = XMLInputFactory.newInstance();
			inFactory.setProperty(
					XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLEventReader reader = inFactory.createXMLEventReader(stylesStream);
			XMLEvent element = null;
			while (reader.hasNext())
			{
				element = reader.nextEvent();
				if (element.isStartElement())
				{
					StartElement eventNextElement = element.asStartElement();

					if (eventNextElement.getName().getLocalPart().equals(
							"pPrDefault"))
					{
						readParagraphDefaults(eventNextElement, reader);

						break;
					}
				}

			}
			return docDefaultParagraphProperties;
		} catch (XMLStreamException e)
		{
			return null;
		} catch (IOException e)
		{
			return null;
		}

	}

	
	/**
	 * Has an empty body; styles are produced on demand through iterator().
	 */
	@Override
	public void constructAllDocumentStyles()
	{
	}

	/**
	 * Consumes events up to and including the first end tag whose local name equals the given
	 * name, or to the end of the stream. It stops at the first such tag even when that tag closes
	 * a nested element of the same name.
	 */
	private void skipElementUntil(String to, XMLEventReader eventReader)
			throws XMLStreamException
	{
		XMLEvent event = null;
		EndElement endElement = null;
		while (eventReader.hasNext())
		{
			event = eventReader.nextEvent();

			if (event.isEndElement())
			{
				endElement = event.asEndElement();
				if (endElement.getName().getLocalPart().equals(to))
					break;
			}

		}
	}

	/**
	 * Does for type="table" what parseWordStyle does for the other types: it reads styleId and
	 * default the same way. It then fills table, row and cell properties, and a map of conditional
	 * styles keyed by TableRegion, until the closing style tag.
	 */
	private TableStyle parseTableStyle(StartElement styleElement,
			XMLEventReader eventReader) throws XMLStreamException
	{

		boolean isDefault = false;
		// Used when styleId is absent, matching parseWordStyle.
		String styleId = "Normal";
		String basedOn = "";
		String styleName = "";
		String next = "";
		String link = "";

		Attribute ch = null;
		ch = propertiesReader.getAttributeByName(styleElement, "styleId");

		if (ch != null)
			styleId = ch.getValue();

		ch = propertiesReader.getAttributeByName(styleElement, "default");

		if (ch != null)
			isDefault = true;

		TableStyle tableStyle = new TableStyle(styleId);

		 tableStyle.setDefaultStyle(isDefault);

		while (eventReader.hasNext())
		{
			XMLEvent event = eventReader.nextEvent();
			if (event.isEndElement())
			{
				EndElement element = event.asEndElement();
				if (element.getName().getLocalPart().equals("style"))
				{
					break;
				}
			}

			if (event.isStartElement())
			{
				StartElement element = event.asStartElement();

				if (element.getName().getLocalPart().equals("basedOn"))
				{
					ch = propertiesReader.getAttributeByName(element, "val");
					if (ch != null)
						basedOn = ch.getValue();
				} else if (element.getName().getLocalPart().equals("name"))
				{
					ch = propertiesReader.getAttributeByName(element, "val");
					if (ch != null)
						styleName = ch.getValue();
				} else if (element.getName().getLocalPart().equals("next"))
				{
					ch = propertiesReader.getAttributeByName(element, "val");
					if (ch != null)
						next = ch.getValue();
				} else if (element.getName().getLocalPart().equals("link"))
				{
					ch = propertiesReader.getAttributeByName(element, "val");
					if (ch != null)
						link = ch.getValue();
				} else if (element.getName().getLocalPart().equals("pPr"))
				{
					tableStyle
							.setParagraphProperties(propertiesReader
									.getParagraphProperties(element,
											eventReader, this.documentMediator));

				} else if (element.getName().getLocalPart().equals("rPr"))
				{
					tableStyle
							.setRunProperties(propertiesReader
									.getRunProperties(element, eventReader,
											this.documentMediator));

				} else if (element.getName().getLocalPart().equals("tblPr"))
				{
					tableStyle
							.setTableProperties(propertiesReader
									.getTableProperties(element, eventReader));

				} else if (element.getName().getLocalPart().equals("trPr"))
				{
					tableStyle
							.setTableRowProperties(propertiesReader
									.getRowProperties(element, eventReader));

				} else if (element.getName().getLocalPart().equals("tcPr"))
				{
					tableStyle
							.setTableCellProperties(propertiesReader
									.getCellProperties(element, eventReader));

				} else if (element.getName().getLocalPart()
						.equals("tblStylePr"))
				{
					Attribute att = propertiesReader.getAttributeByName(
							element, "type");
					// Without a type there is no region to file it under, so nothing is stored for
					// it.
					if (att == null)
						continue;
					// Each type maps to one TableRegion. The values are exclusive, so at most one
					// branch below runs, and it parses the element through its end tag. A repeated
					// tblStylePr for the same region replaces the earlier entry.
					if (att.getValue().equals("band1Horz"))
					{
						if (tableStyle.getConditionalStyles().containsKey(
								TableRegion.BANDED_ROWS))
							tableStyle.getConditionalStyles().remove(TableRegion.BANDED_ROWS);

						tableStyle.getConditionalStyles().put(TableRegion.BANDED_ROWS,
								parseConditionalTableStyle(element, eventReader));
					}

					if (att.getValue().equals("band1Vert"))
					{
						if (tableStyle.getConditionalStyles().containsKey(
								TableRegion.BANDED_COLUMNS))
							tableStyle.getConditionalStyles().remove(TableRegion.BANDED_COLUMNS);

						tableStyle.getConditionalStyles().put(TableRegion.BANDED_COLUMNS,
								parseConditionalTableStyle(element, eventReader));
					}

					if (att.getValue().equals("band2Horz"))
					{
						if (tableStyle.getConditionalStyles().containsKey(
								TableRegion.EVEN_ROW_BANDING))
							tableStyle.getConditionalStyles().remove(TableRegion.EVEN_ROW_BANDING);
						tableStyle.getConditionalStyles().put(TableRegion.EVEN_ROW_BANDING,
								parseConditionalTableStyle(element, eventReader));
					}
					if (att.getValue().equals("band2Vert"))
					{
						if (tableStyle.getConditionalStyles().containsKey(
								TableRegion.EVEN_COLUMN_BANDING))
							tableStyle.getConditionalStyles()
									.remove(TableRegion.EVEN_COLUMN_BANDING);
						tableStyle.getConditionalStyles().put(
								TableRegion.EVEN_COLUMN_BANDING,
								parseConditionalTableStyle(element, eventReader));
					}
					if (att.getValue().equals("firstCol"))
					{
						if (tableStyle.getConditionalStyles().containsKey(
								TableRegion.FIRST_COLUMN))
							tableStyle.getConditionalStyles().remove(TableRegion.FIRST_COLUMN);
						tableStyle.getConditionalStyles().put(TableRegion.FIRST_COLUMN,
								parseConditionalTableStyle(element, eventReader));
					}
					if (att.getValue().equals("firstRow"))
					{
						if (tableStyle.getConditionalStyles().containsKey(
								TableRegion.FIRST_ROW))
							tableStyle.getConditionalStyles().remove(TableRegion.FIRST_ROW);
						tableStyle.getConditionalStyles().put(TableRegion.FIRST_ROW,
								parseConditionalTableStyle(element, eventReader));
					}
					if (att.getValue().equals("lastCol"))
					{
						if (tableStyle.getConditionalStyles().containsKey(
								TableRegion.LAST_COLUMN))
							tableStyle.getConditionalStyles().remove(TableRegion.LAST_COLUMN);
						tableStyle.getConditionalStyles().put(TableRegion.LAST_COLUMN,
								parseConditionalTableStyle(element, eventReader));
					}

					if (att.getValue().equals("lastRow"))
					{
						if (tableStyle.getConditionalStyles().containsKey(
								TableRegion.LAST_ROW))
							tableStyle.getConditionalStyles().remove(TableRegion.LAST_ROW);
						tableStyle.getConditionalStyles().put(TableRegion.LAST_ROW,
								parseConditionalTableStyle(element, eventReader));
					}

					if (att.getValue().equals("neCell"))
					{
						if (tableStyle.getConditionalStyles().containsKey(
								TableRegion.TOP_RIGHT))
							tableStyle.getConditionalStyles().remove(TableRegion.TOP_RIGHT);
						tableStyle.getConditionalStyles().put(TableRegion.TOP_RIGHT,
								parseConditionalTableStyle(element, eventReader));
					}

					if (att.getValue().equals("nwCell"))
					{
						if (tableStyle.getConditionalStyles().containsKey(
								TableRegion.TOP_LEFT))
							tableStyle.getConditionalStyles().remove(TableRegion.TOP_LEFT);
						tableStyle.getConditionalStyles().put(TableRegion.TOP_LEFT,
								parseConditionalTableStyle(element, eventReader));
					}

					if (att.getValue().equals("seCell"))
					{
						if (tableStyle.getConditionalStyles().containsKey(
								TableRegion.BOTTOM_RIGHT))
							tableStyle.getConditionalStyles().remove(TableRegion.BOTTOM_RIGHT);
						tableStyle.getConditionalStyles().put(
								TableRegion.BOTTOM_RIGHT,
								parseConditionalTableStyle(element, eventReader));
					}

					if (att.getValue().equals("swCell"))
					{
						if (tableStyle.getConditionalStyles().containsKey(
								TableRegion.BOTTOM_LEFT))
							tableStyle.getConditionalStyles().remove(TableRegion.BOTTOM_LEFT);
						tableStyle.getConditionalStyles().put(TableRegion.BOTTOM_LEFT,
								parseConditionalTableStyle(element, eventReader));
					}

					// A type that matches none of the branches leaves the tblStylePr element
					// unconsumed. The outer loop then meets its pPr, rPr, tblPr, trPr and tcPr
					// children and applies them to the table style itself.
					if (att.getValue().equals("wholeTable"))
					{

						if (tableStyle.getConditionalStyles().containsKey(
								TableRegion.WHOLE_TABLE))
							tableStyle.getConditionalStyles().remove(TableRegion.WHOLE_TABLE);
						tableStyle.getConditionalStyles().put(TableRegion.WHOLE_TABLE,
								parseConditionalTableStyle(element, eventReader));
					}

				}

			}

		}
		// Applied after the loop, so the order of the children does not matter; values that never
		// appeared are stored as empty strings.
		tableStyle.setBasedOn(basedOn);
		tableStyle.setStyleName(styleName);
		tableStyle.setNext(next);
		tableStyle.setLink(link);

		return tableStyle;

	}
}
