/*
 * Parses the theme part of a Word package with a StAX event reader and keeps two lists of theme
 * fonts, one filled from inside majorFont and one from inside minorFont. The constructor does all
 * the work. It points a current-list reference at the matching list when one of those elements
 * opens, adds a ThemeFont for each element inside it that carries a typeface attribute, and clears
 * the reference when the element closes. Reading stops at the end of fontScheme or of the stream,
 * and the stream is closed either way. The two getters only hand back the filled lists.
 */
package com.brinemex.documents.docx;

import com.brinemex.documents.word.ThemeFont;
import com.brinemex.documents.word.WordDocumentMediator;
import com.brinemex.documents.word.parser.ThemeParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.openxml4j.exceptions.InvalidFormatException;

/**
 * Reads the font scheme of the theme part once, in the constructor: the latin, ea and cs fonts
 * and the per-script fonts of majorFont and minorFont. A ThemeFont's Script is the element name
 * (latin, ea, cs) or the script attribute of a font element.
 */
class DocxThemeParser extends ThemeParser {

  private DocxDocumentPackage documentPackage = null;
  private ArrayList<ThemeFont> majorFonts = new ArrayList<ThemeFont>();
  private ArrayList<ThemeFont> minorFonts = new ArrayList<ThemeFont>();
  private DocxXmlHelper xmlHelper = new DocxXmlHelper();

  public DocxThemeParser( DocxDocumentPackage documentPackage, DocxParser wordParser, WordDocumentMediator documentMediator )
          throws InvalidFormatException, IOException, XMLStreamException {
    this.documentPackage = documentPackage;
    InputStream themeStream = this.documentPackage.getThemeStream();
    // Without a theme part both lists stay empty.
    if ( themeStream == null )
      return;

    try {
    XMLInputFactory factory = XMLInputFactory.newInstance();
    // DTD support and external entities are switched off before the reader is made, so a DTD or
    // external entity in the theme part is not processed.
    factory.setProperty( XMLInputFactory.SUPPORT_DTD, false );
    factory.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false );
    XMLEventReader eventReader = factory.createXMLEventReader( themeStream );

    // Null outside majorFont and minorFont; elements met while it is null are ignored, so
    // typefaces elsewhere in the theme are not collected.
    ArrayList<ThemeFont> current = null;
    while ( eventReader.hasNext() ) {
      XMLEvent event = eventReader.nextEvent();

      if ( event.isStartElement() ) {
        StartElement element = event.asStartElement();
        String name = element.getName().getLocalPart();

        if ( name.equals( DocxConstants.majorFont ) )
          current = majorFonts;
        else if ( name.equals( DocxConstants.minorFont ) )
          current = minorFonts;
        else if ( current != null ) {
          Attribute typeface = xmlHelper.getAttributeByName( element, DocxConstants.typeface );
          if ( typeface != null ) {
            ThemeFont font = new ThemeFont();
            font.Typeface = typeface.getValue();
            // A font element takes its Script from the script attribute, or the empty string when
            // that is absent; any other element, such as latin, uses its own local name.
            if ( name.equals( DocxConstants.font ) ) {
              Attribute script = xmlHelper.getAttributeByName( element, DocxConstants.script );
              font.Script = script != null ? script.getValue() : "";
            }
            else
              font.Script = name;
            current.add( font );
          }
        }
      }

      if ( event.isEndElement() ) {
        EndElement endElement = event.asEndElement();
        String name = endElement.getName().getLocalPart();
        // Closing majorFont or minorFont ends collection, and closing fontScheme ends the loop, so
        // the rest of the part is never read.
        if ( name.equals( DocxConstants.majorFont ) || name.equals( DocxConstants.minorFont ) )
          current = null;
        else if ( name.equals( DocxConstants.fontScheme ) )
          break;
      }
    }
    } finally {
      // Runs even when parsing throws, so the stream from getThemeStream is closed on every path
      // once it was obtained.
      themeStream.close();
    }
  }

  @Override
  public Iterable<ThemeFont> getMajorThemeFonts() {
    return majorFonts;
  }

  @Override
  public Iterable<ThemeFont> getMinorThemeFonts() {
    return minorFonts;
  }

}
