/*
 * Reads the settings part of a DOCX package once, in the constructor, with a StAX reader and keeps
 * three values. They are the zoom percent, the default tab stop converted from twips to points,
 * and the even/odd headers flag. The getters return these stored values, and setEvenOddHeaders can
 * replace the flag afterwards. When the package has no settings stream the defaults stay: tab stop
 * 48, zoom 0, flag false.
 */
package com.brinemex.documents.docx;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.word.WordDocumentMediator;
import com.brinemex.documents.word.parser.SettingsParser;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.openxml4j.exceptions.InvalidFormatException;

class DocxSettingsParser extends SettingsParser {

  private DocxDocumentPackage documentPackage = null;
  private InputStream settingsStream;
  /**
   * Kept when the settings lack a defaultTabStop val or there is no settings stream.
   */
  private float defaultTabStop = 48;
  private float zoom;
  private boolean evenOddHeaders = false;
  private DocxXmlHelper xmlHelper = new DocxXmlHelper();

  @Override
  public float getDefaultTabStop() {
    return defaultTabStop;
  }

  public DocxSettingsParser( DocxDocumentPackage documentPackage, DocxParser wordParser, WordDocumentMediator documentMediator )
          throws InvalidFormatException, IOException, XMLStreamException {
    this.documentPackage = documentPackage;
    settingsStream = this.documentPackage.getDocumentSettingsStream();
    // Returning here keeps every default and leaves nothing to close.
    if ( settingsStream == null )
      return;

    XMLEventReader eventReader = null;
    try {
    XMLInputFactory factory = XMLInputFactory.newInstance();
    factory.setProperty( XMLInputFactory.SUPPORT_DTD, false );
    factory.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false );
    eventReader = factory.createXMLEventReader( settingsStream );

    XMLEvent event;
    StartElement element;
    Attribute attribute;

    while ( eventReader.hasNext() ) {

      event = eventReader.nextEvent();

      if ( event.isStartElement() ) {

        element = event.asStartElement();

        if ( element.getName().getLocalPart().equals( "zoom" ) ) {
          attribute = xmlHelper.getAttributeByName( element, "percent" );
          // A non-numeric percent throws NumberFormatException out of the constructor after the
          // finally block has closed the reader and stream.
          if ( attribute != null )
            zoom = Float.parseFloat( attribute.getValue() );
        }

        if ( element.getName().getLocalPart().equals( "defaultTabStop" ) ) {
          attribute = xmlHelper.getAttributeByName( element, "val" );
          if ( attribute != null )
            defaultTabStop = (float) CoreUtils.convertToPoints( MeasurementUnit.TWIPS, Float.parseFloat( attribute.getValue() ) );
        }

        if ( element.getName().getLocalPart().equals( "evenAndOddHeaders" ) ) {
          // The element's presence alone turns the flag on. Any val other than the exact text
          // "true", "1" or "on", such as "false", turns it off.
          evenOddHeaders = true;
          attribute = xmlHelper.getAttributeByName( element, "val" );
          if ( attribute != null ) {
            if ( !attribute.getValue().equals( "true" ) && !attribute.getValue().equals( "1" ) && !attribute.getValue().equals( "on" ) ) {
              evenOddHeaders = false;
            }
          }
        }
      }
    }
    } finally {
      // The nested finally closes the stream even when closing the reader throws.
      try {
        if ( eventReader != null )
          eventReader.close();
      } finally {
        settingsStream.close();
      }
    }
  }

  @Override
  public void setEvenOddHeaders( boolean value ) {
    // Replaces whatever value was parsed from the settings.
    this.evenOddHeaders = value;
  }

  @Override
  public float getZoom() {
    return zoom;
  }

  @Override
  public boolean getEvenOddHeaders() {
    return evenOddHeaders;
  }

}
