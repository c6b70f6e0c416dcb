/*
 * Streams the numbering XML of a Word document as Number objects. hasNext moves an event reader to
 * the next start element whose local name is in the given list and hands it to the shared
 * NumberingParser, and next returns what that call produced.
 */
package com.brinemex.documents.docx;

import com.brinemex.documents.word.Number;

import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

class NumberIterator implements Iterator<Number> {

	/**
	 * Result of the last hasNext call; null once the events run out or parsing fails.
	 */
	private Number current;
	final NumberingParser parser;
	private ArrayList<String> numberTypes = null;
	private XMLEventReader reader = null;

	public NumberIterator(NumberingParser numberingParser,
			ArrayList<String> names) throws XMLStreamException {
		current = null;
		parser = numberingParser;
		reader = null;
		numberTypes = null;
		numberTypes = names;
		XMLInputFactory xmlInFact = XMLInputFactory.newInstance();
		// The numbering part needs no DTD or external entities
		xmlInFact.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		xmlInFact.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES,
				Boolean.FALSE);
		// Reads the parser's numberingStream from wherever that stream currently stands.
		reader = xmlInFact.createXMLEventReader(parser.numberingStream);

	}

	public boolean hasNext() {
		try {
			// Each call consumes events, so hasNext must be called exactly once before each next;
			// a second call skips an element.
			current = null;

			while (reader.hasNext()) {
				XMLEvent event = (XMLEvent) reader.nextEvent();
				if (event.isStartElement()) {
					StartElement element = event.asStartElement();
					if (numberTypes.contains(element.getName().getLocalPart())) {
						if (element.getName().getLocalPart()
								.equals("abstractNum")) {
							current = parser.parseAbstractNum(element, reader);
							break;

						} else if (element.getName().getLocalPart()
								.equals("num")) {
							current = parser.parseNum(element, reader);
							break;
						}

					}
				}
			}
			if (current != null)
				return true;
			else
				return false;
		} catch (Exception error) {
			// Any parsing error ends iteration here.
			return false;

		}

	}

	public Number next() {

		// Does not advance; returns the value found by the preceding hasNext.
		return current;
	}

	public void remove() {
	}

}
