/*
 * Turns the main part of a docx package into sections and body items for the Word reader.
 * initialize runs once: it loads theme fonts, settings, styles and numbering into the shared
 * mediator, then streams the whole main part to build the section list, parsing each header and
 * footer part it references along the way. Body content is not kept in memory; each iterator or
 * paragraphs pass opens a new reader, skips to the body start tag and yields items lazily through
 * BodyIterator, which header and footer reading reuses. sections stays empty until initialize has
 * run.
 */
package com.brinemex.documents.docx;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.Footer;
import com.brinemex.core.dom.Header;
import com.brinemex.core.dom.HeaderFooterElement;
import com.brinemex.core.dom.PageMargin;
import com.brinemex.core.dom.Paragraph;
import com.brinemex.core.dom.Section;
import com.brinemex.core.dom.Style;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.core.enums.Orientation;
import com.brinemex.core.enums.SectionType;
import com.brinemex.documents.enums.NumType;
import com.brinemex.documents.ooxml.OOXMLMainDocumentParser;
import com.brinemex.documents.word.Number;
import com.brinemex.documents.word.ThemeFont;
import com.brinemex.documents.word.WordDocumentInfo;
import com.brinemex.documents.word.WordDocumentMediator;
import com.brinemex.documents.word.parser.IWordMainDocumentParser;
import com.brinemex.documents.word.parser.ParagraphIterator;
import com.brinemex.documents.word.parser.SettingsParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.openxml4j.exceptions.InvalidFormatException;
import org.openxml4j.exceptions.OpenXML4JException;

/**
 * Reads the main document part of a docx package: the styles, numbering, theme fonts and settings
 * into the mediator, the sections from the sectPr elements with their headers and footers, and
 * the paragraphs and tables of the body one at a time.
 */
class DocxMainDocumentParser extends OOXMLMainDocumentParser implements IWordMainDocumentParser
{
	private DocxDocumentPackage documentPackage;
	private DocxParser parser;
	private WordDocumentMediator documentMediator;
	/**
	 * Shared by section reading and every BodyIterator to look up attributes and to turn a start
	 * element into a DocItem.
	 */
	private DocxXmlHelper xmlHelper = new DocxXmlHelper();
	/**
	 * Filled only by readSections, in document order, and handed out as is by sections().
	 */
	private ArrayList<Section> sectionList = new ArrayList<Section>();
	/**
	 * Set before any reading starts, so a call that throws part way is not repeated by a later
	 * call.
	 */
	private boolean initialized;

	public DocxMainDocumentParser(DocxDocumentPackage documentPackage, DocxParser parser,
			WordDocumentMediator documentMediator)
	{
		super(documentPackage, parser, documentMediator);
		this.documentPackage = documentPackage;
		this.parser = parser;
		this.documentMediator = documentMediator;
	}

	@Override
	public WordDocumentInfo getDocumentProperties()
			throws XMLStreamException, InvalidFormatException, IOException, DocumentStudioException
	{
		return (WordDocumentInfo) documentPackage.getDocumentInfo();
	}

	/**
	 * Reads the styles, numbering, theme fonts, settings and sections. Later calls do nothing.
	 */
	@Override
	public void initialize() throws XMLStreamException, IOException, DocumentStudioException
	{
		if (initialized)
			return;
		// Settings are read before sections because setPageDefaults copies the mediator's even/odd
		// header flag into each section.
		initialized = true;

		for (ThemeFont font : parser.getThemeParser().getMajorThemeFonts())
			documentMediator.getMajorFontGroup().put(font.Script, font);
		for (ThemeFont font : parser.getThemeParser().getMinorThemeFonts())
			documentMediator.getMinorFontGroup().put(font.Script, font);

		SettingsParser settings = parser.GetSettingsParser();
		documentMediator.setDefaultTabStop(settings.getDefaultTabStop());
		documentMediator.setEvenOddHeaders(settings.getEvenOddHeaders());

		DocxStylesParser stylesParser = (DocxStylesParser) parser.getStylesParser();
		Iterator<Style> styles = stylesParser.iterator();
		while (styles.hasNext())
			documentMediator.getWordStyles().add(styles.next());
		documentMediator.getWordStyles().setDocDefaultRunProperty(stylesParser.getDocDefaultRunStyle());
		documentMediator.getWordStyles().setDocDefaultParagraphProperty(stylesParser.getDocDefaultParagraphStyle());

		// abstract numbers come first in the part, so a num finds its abstractNum registered
		Iterator<Number> numbers = parser.getNumberParser().iterator();
		while (numbers.hasNext())
		{
			Number number = numbers.next();
			if (number.getNumberType() == NumType.ABSTRACT)
				documentMediator.getAbstractNumbers().put(number.getNumberId(), number);
			else
				documentMediator.getConcreteNumbers().put(number.getNumberId(), number);
		}

		readSections();
	}

	@Override
	public List<Section> sections()
	{
		return sectionList;
	}

	@Override
	public Iterable<Paragraph> paragraphs()
	{
		return new Iterable<Paragraph>()
		{
			@Override
			public Iterator<Paragraph> iterator()
			{
				// Each iterator() call asks the outer parser for a new body pass, so the returned
				// Iterable can be walked more than once.
				return new ParagraphIterator(DocxMainDocumentParser.this.iterator());
			}
		};
	}

	/**
	 * Hands out the paragraphs and tables of the body in document order. A read error ends the
	 * iteration.
	 */
	@Override
	public Iterator<DocItem> iterator()
	{
		try
		{
			// If no body start tag is found the loop drains the reader, and the BodyIterator built
			// from it yields nothing.
			XMLEventReader reader = createReader(documentPackage.getMainDocumentStream());
			while (reader.hasNext())
			{
				XMLEvent event = reader.nextEvent();
				if (event.isStartElement() && event.asStartElement().getName().getLocalPart().equals(DocxConstants.body))
					break;
			}
			return new BodyIterator(reader, DocxConstants.body, documentPackage.getMainDocumentPart());
		}
		catch (Exception ex)
		{
			// Any failure opening or scanning the part gives an empty iteration instead of an
			// exception.
			return new ArrayList<DocItem>().iterator();
		}
	}

	private XMLEventReader createReader(InputStream stream) throws XMLStreamException
	{
		XMLInputFactory factory = XMLInputFactory.newInstance();
		// DTD support and external entities are off for every reader this class makes, including
		// those for header and footer parts.
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		return factory.createXMLEventReader(stream);
	}

	/** Reads the children of a body, header or footer element, leaving out the final sectPr. */
	private class BodyIterator implements Iterator<DocItem>
	{
		private final XMLEventReader reader;
		private final String parentName;
		private final DocxRelationshipPart part;
		/**
		 * Holds one parsed item read ahead by hasNext; null means nothing is buffered.
		 */
		private DocItem next;
		/**
		 * Set once the parent's end tag is reached or a read fails, after which no further events
		 * are pulled.
		 */
		private boolean ended;

		BodyIterator(XMLEventReader reader, String parentName, DocxRelationshipPart part)
		{
			this.reader = reader;
			this.parentName = parentName;
			this.part = part;
		}

		@Override
		public boolean hasNext()
		{
			try
			{
				// The loop runs only while nothing is buffered, so repeated hasNext calls do not
				// consume events.
				while (next == null && !ended && reader.hasNext())
				{
					XMLEvent event = reader.nextEvent();
					if (event.isEndElement())
					{
						// Matching is by local name only, so an end tag of the parent's name at
						// any depth stops the iteration.
						if (event.asEndElement().getName().getLocalPart().equals(parentName))
							ended = true;
						// Other end tags are passed over; each child is expected to be consumed by
						// getParsedDocItem.
						continue;
					}
					if (!event.isStartElement())
						continue;
					StartElement element = event.asStartElement();
					if (element.getName().getLocalPart().equals(DocxConstants.sectPr))
					{
						// A sectPr child is consumed whole so its page settings never appear as a
						// DocItem; readSections reads them separately.
						skipElement(element, reader);
						continue;
					}
					// A null result leaves next empty and the loop keeps reading, so elements the
					// helper does not handle are dropped.
					next = xmlHelper.getParsedDocItem(element, reader, documentMediator, documentPackage,
							documentMediator.getResourceCollection(), part);
				}
			}
			catch (Exception ex)
			{
				ended = true;
			}
			return next != null;
		}

		@Override
		public DocItem next()
		{
			if (!hasNext())
				throw new NoSuchElementException();
			DocItem item = next;
			// Clearing the buffer is what lets the following hasNext read further.
			next = null;
			return item;
		}
	}


	/**
	 * Makes a section of every sectPr of the main part, in document order. A header or footer that
	 * a section does not name is taken over from the section before it.
	 */
	private void readSections() throws XMLStreamException, IOException, DocumentStudioException
	{
		try
		{
			InputStream stream = documentPackage.getMainDocumentStream();
			try
			{
			XMLEventReader reader = createReader(stream);
			// Slots shared by all sections: 0 even header, 1 default header, 2 even footer, 3
			// default footer, 4 first header, 5 first footer. Only slots a sectPr names are
			// replaced.
			HeaderFooterElement[] previous = new HeaderFooterElement[6];
			// Scans every start element of the part, so sectPr elements inside paragraph
			// properties and the last one in the body are all found, in the order they appear.
			while (reader.hasNext())
			{
				XMLEvent event = reader.nextEvent();
				if (!event.isStartElement())
					continue;
				StartElement element = event.asStartElement();
				String name = element.getName().getLocalPart();
				// the former properties of a tracked change are not a section
				if (name.equals(DocxConstants.sectPrChange))
					skipElement(element, reader);
				else if (name.equals(DocxConstants.sectPr))
					sectionList.add(readSection(element, reader, previous));
			}
			}
			finally
			{
				// Closed even when parsing fails; the readers from iterator() are not closed here.
				stream.close();
			}
		}
		catch (OpenXML4JException ex)
		{
			// OpenXML4J failures are wrapped so callers only see DocumentStudioException; the
			// other declared exceptions pass through unchanged.
			throw new DocumentStudioException(ex.getMessage(), ex);
		}
		// A main part with no sectPr still yields one section with the default page setup.
		if (sectionList.isEmpty())
		{
			Section section = new Section();
			setPageDefaults(section);
			sectionList.add(section);
		}
	}

	private void setPageDefaults(Section section)
	{
		// At 20 twips a point, 12240 by 15840 gives 612 by 792 points, portrait.
		section.setPageWidth(twips(12240));
		section.setPageHeight(twips(15840));
		// Left, top, right and bottom margins of 1440 twips are 72 points each; header and footer
		// distances of 720 twips are 36 points.
		section.setPageMargin(new PageMargin(twips(1440), twips(1440), twips(1440), twips(1440), twips(720), twips(720)));
		section.setOrientation(Orientation.PORTRAIT);
		section.setEvenOddHeaders(documentMediator.isEvenOddHeaders());
	}

	private Section readSection(StartElement sectPr, XMLEventReader reader, HeaderFooterElement[] previous)
			throws XMLStreamException, IOException, InvalidFormatException, DocumentStudioException
	{
		Section section = new Section();
		setPageDefaults(section);
		// The margin values below are written into the object the section returns here, after the
		// defaults were set.
		PageMargin margin = section.getPageMargin();
		while (reader.hasNext())
		{
			XMLEvent event = reader.nextEvent();
			// Reading stops at this section's own end tag, leaving the outer scan in readSections
			// to continue after it.
			if (event.isEndElement() && event.asEndElement().getName().getLocalPart().equals(DocxConstants.sectPr))
				break;
			if (!event.isStartElement())
				continue;
			StartElement element = event.asStartElement();
			String name = element.getName().getLocalPart();
			if (name.equals(DocxConstants.sectPrChange))
				skipElement(element, reader);
			else if (name.equals(DocxConstants.pgSz))
			{
				// A missing or non-numeric w or h keeps the default size.
				section.setPageWidth(twips(attributeValue(element, DocxConstants.w, 12240)));
				section.setPageHeight(twips(attributeValue(element, DocxConstants.h, 15840)));
				Attribute orient = xmlHelper.getAttributeByName(element, DocxConstants.orient);
				// Only landscape changes the orientation; any other or missing value leaves the
				// default portrait.
				if (orient != null && orient.getValue().equals(DocxConstants.landscape))
					section.setOrientation(Orientation.LANDSCAPE);
			}
			else if (name.equals(DocxConstants.pgMar))
			{
				margin.setLeft(twips(attributeValue(element, DocxConstants.left, 1440)));
				// Top and bottom take the magnitude, so a value of -1440 still gives a 72 point
				// margin.
				margin.setTop(Math.abs(twips(attributeValue(element, DocxConstants.top, 1440))));
				margin.setRight(twips(attributeValue(element, DocxConstants.right, 1440)));
				margin.setBottom(Math.abs(twips(attributeValue(element, DocxConstants.bottom, 1440))));
				margin.setHeader(twips(attributeValue(element, DocxConstants.header, 720)));
				margin.setFooter(twips(attributeValue(element, DocxConstants.footer, 720)));
				margin.setGutter(twips(attributeValue(element, DocxConstants.gutter, 0)));
			}
			else if (name.equals(DocxConstants.cols))
			{
				// A missing num gives one column; the rounded long is narrowed to int.
				section.setColumnsCount((int) attributeValue(element, DocxConstants.num, 1));
				section.setSpaceBetweenColumns(twips(attributeValue(element, DocxConstants.space, 720)));
			}
			else if (name.equals(DocxConstants.titlePg))
			{
				Attribute val = xmlHelper.getAttributeByName(element, DocxConstants.val);
				// An element with no val turns the title page on; otherwise it is on only for
				// true_Str or One_Num.
				section.setTitlePage(val == null || val.getValue().equals(DocxConstants.true_Str) || val.getValue().equals(DocxConstants.One_Num));
			}
			else if (name.equals(DocxConstants.type))
			{
				Attribute val = xmlHelper.getAttributeByName(element, DocxConstants.val);
				if (val != null)
					section.setSectionType(sectionType(val.getValue()));
			}
			else if (name.equals(DocxConstants.headerReference) || name.equals(DocxConstants.footerReference))
			{
				boolean isHeader = name.equals(DocxConstants.headerReference);
				Attribute type = xmlHelper.getAttributeByName(element, DocxConstants.type);
				Attribute id = xmlHelper.getAttributeByName(element, DocxConstants.id);
				// A reference without a relationship id changes no slot.
				if (id == null)
					continue;
				String kind = type != null ? type.getValue() : DocxConstants.default_Str;
				// A missing or unrecognised type falls to the default slot. For example
				// footerReference with type first gives index 5, and headerReference with type
				// even gives 0.
				int index = kind.equals(DocxConstants.even) ? 0 : kind.equals(DocxConstants.first) ? 4 : 1;
				if (!isHeader)
					index = kind.equals(DocxConstants.even) ? 2 : kind.equals(DocxConstants.first) ? 5 : 3;
				// A new element is built for each reference, so a part named by several sections
				// is parsed again each time.
				HeaderFooterElement target = isHeader ? new Header() : new Footer();
				readHeaderFooter(target, id.getValue());
				previous[index] = target;
			}
		}
		// Passes the shared slot array after this section's references have been written into it.
		section.setHeadersAndFooters(previous);
		return section;
	}

	/** Adds the paragraphs and tables of the header or footer part the relationship id names. */
	private void readHeaderFooter(HeaderFooterElement target, String relationshipId)
			throws XMLStreamException, IOException, InvalidFormatException, DocumentStudioException
	{
		DocxRelationshipPart part = documentPackage.getPackagePart(relationshipId);
		// When the part can't be resolved the target stays empty, yet readSection still stores it
		// in its slot.
		if (part == null || part.getPackagePart() == null)
			return;
		InputStream stream = part.getPackagePart().getInputStream();
		try
		{
		XMLEventReader reader = createReader(stream);
		String rootName = null;
		while (reader.hasNext())
		{
			XMLEvent event = reader.nextEvent();
			if (event.isStartElement())
			{
				// The first start element is the part's root; its local name becomes the end tag
				// at which BodyIterator stops.
				rootName = event.asStartElement().getName().getLocalPart();
				break;
			}
		}
		if (rootName != null)
		{
			Iterator<DocItem> items = new BodyIterator(reader, rootName, part);
			while (items.hasNext())
				target.add(items.next());
		}
		}
		finally
		{
			stream.close();
		}
	}

	private static SectionType sectionType(String value)
	{
		if (value.equals(DocxConstants.continuous))
			return SectionType.CONTINUOUS;
		if (value.equals(DocxConstants.nextColumn))
			return SectionType.COLUMN_SECTION;
		if (value.equals(DocxConstants.evenPage))
			return SectionType.EVEN_PAGE_SECTION;
		if (value.equals(DocxConstants.oddPage))
			return SectionType.ODD_PAGE_SECTION;
		// Any value not listed, including a missing match, is treated as a next page break.
		return SectionType.NEXT_PAGE;
	}

	private long attributeValue(StartElement element, String attributeName, long defaultValue)
	{
		Attribute attribute = xmlHelper.getAttributeByName(element, attributeName);
		if (attribute == null)
			return defaultValue;
		try
		{
			// Parsed as a double and rounded, so 1440.5 gives 1441 and 720.4 gives 720.
			return Math.round(Double.parseDouble(attribute.getValue()));
		}
		catch (NumberFormatException ex)
		{
			// A value that is not a number falls back to the default, the same as a missing
			// attribute.
			return defaultValue;
		}
	}

	private static float twips(long value)
	{
		return (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, value);
	}

	/** Consumes events up to the end of the given element, nested ones of its name included. */
	private static void skipElement(StartElement element, XMLEventReader reader) throws XMLStreamException
	{
		String name = element.getName().getLocalPart();
		// The start element has already been read, so depth starts at 1 and drops to 0 at its
		// matching end tag; only elements of the same local name change the depth.
		int depth = 1;
		while (depth > 0 && reader.hasNext())
		{
			XMLEvent event = reader.nextEvent();
			if (event.isStartElement() && event.asStartElement().getName().getLocalPart().equals(name))
				depth++;
			else if (event.isEndElement() && event.asEndElement().getName().getLocalPart().equals(name))
				depth--;
		}
	}
}
