/*
 * Contract for reading a Word main document part, giving its sections, its paragraphs and its
 * document properties.
 */
package com.brinemex.documents.word.parser;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.Paragraph;
import com.brinemex.core.dom.Section;
import com.brinemex.documents.word.WordDocumentInfo;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

import org.openxml4j.exceptions.InvalidFormatException;

public interface IWordMainDocumentParser
{
    Iterable<Section> sections();
    Iterable<Paragraph> paragraphs();
    /**
     * Can fail with XML, package-format, I/O or library exceptions.
     */
    WordDocumentInfo getDocumentProperties()
        throws XMLStreamException, InvalidFormatException, IOException, DocumentStudioException;
}
