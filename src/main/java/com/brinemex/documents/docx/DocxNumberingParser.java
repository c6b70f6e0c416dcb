/*
 * Reads the numbering part of a DOCX package as StAX events and turns each abstractNum and num
 * element into a Number. iterator() wraps one event reader over the stream taken in the
 * constructor, and each hasNext() call moves that reader to the next abstractNum or num start
 * element. It hands that element to parseAbstractNumber or parseNumber, which consume events up to
 * the matching end element. Abstract definitions gather their levels through parseLevel. Concrete
 * ones handle lvlOverride by cloning a level from the abstract Number that the mediator's
 * getAbstractNumbers() map holds at that moment and overlaying the override on it.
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
import com.brinemex.documents.word.parser.NumberParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.openxml4j.exceptions.InvalidFormatException;

class DocxNumberingParser extends NumberParser {

  private DocxDocumentPackage documentPackage = null;
  /**
   * Set once by the constructor; when it is null, iterator() returns an empty iterator.
   */
  InputStream numberingStream;
  private WordDocumentMediator documentMediator = null; //required to get the WordStyles for setting them in numbers
  private DocxXmlHelper xmlHelper = new DocxXmlHelper();

  @Override
  public Iterator< Number > iterator() {
    try {
      if ( numberingStream != null ) {

        // Only start elements with these local names begin a definition; every other element is
        // skipped by the scan in hasNext().
        final ArrayList< String > types = new ArrayList< String >( Arrays.asList( "abstractNum", "num" ) );

        return new Iterator< Number >() {
          private Number current = null;
          private XMLEventReader eventReader = null;
          private ArrayList< String > numberTypes = null;

          {
            numberTypes = types;
            XMLInputFactory factory = XMLInputFactory.newInstance();
            // DTD processing and external entity resolution are turned off before the reader is
            // created.
            factory.setProperty( XMLInputFactory.SUPPORT_DTD, false );
            factory.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false );
            eventReader = factory.createXMLEventReader( numberingStream );
          }

          @Override
          public Number next() {
            // Returns whatever the last hasNext() parsed, so hasNext() must be called once before
            // each next(); calling hasNext() twice moves past a definition, and next() before any
            // hasNext() returns null.
            return current;
          }

          // Parses the next abstractNum or num element; next() returns the result
          @Override
          public boolean hasNext() {
            try {
              XMLEvent event;
              StartElement element;
              // Cleared first so that reaching the end of the stream without a new definition
              // makes hasNext() return false.
              current = null;

              while ( eventReader.hasNext() ) {
                event = eventReader.nextEvent();
                if ( !event.isStartElement() )
                  continue;
                element = event.asStartElement();
                if ( !numberTypes.contains( element.getName().getLocalPart() ) )
                  continue;
                if ( element.getName().getLocalPart().equals( "abstractNum" ) ) {
                  current = parseAbstractNumber( element, eventReader );
                  // A definition whose parse failed comes back null and does not stop the scan, so
                  // it is skipped and the loop looks for the following one.
                  if ( current != null )
                    break;
                } else if ( element.getName().getLocalPart().equals( "num" ) ) {
                  current = parseNumber( element, eventReader );
                  if ( current != null )
                    break;
                }
              }

              if ( current != null )
                return true;
              return false;

            } catch ( Exception ex ) {
              // XML and parse errors that escape the element parsers reach the caller unchecked,
              // wrapped in IllegalStateException.
              throw new IllegalStateException( ex );
            }
          }

          @Override
          public void remove() {
          }
        };
      }
      return new ArrayList< Number >().iterator();
    } catch ( XMLStreamException ex ) {
      throw new IllegalStateException( ex );
    }
  }

  /**
   * Fills numLevel, or a new NumberLevel when it is null, from the children of one lvl element and
   * stops at the lvl end tag. When it is given a cloned level, only the child elements present
   * overwrite fields. Any exception, such as a non-numeric ilvl or start value, returns null, and
   * the callers then drop the level.
   */
  private NumberLevel parseLevel( StartElement abstractNumLevelStartElement, NumberLevel numLevel, XMLEventReader eventReader ) {
    XMLEvent event;
    StartElement element;
    Attribute attribute;
    EndElement endElement;
    int levelIndex = 0;
    if ( numLevel == null )
      numLevel = new NumberLevel();
    try {
      attribute = xmlHelper.getAttributeByName( abstractNumLevelStartElement, "ilvl" );
      if ( attribute != null ) {
        levelIndex = Integer.parseInt( attribute.getValue() );
        numLevel.setLevelValue( levelIndex );
      }
      while ( eventReader.hasNext() ) {
        event = eventReader.nextEvent();
        // The end tag is tested before the start-element handling so the loop stops at this
        // level's own closing lvl.
        if ( event.isEndElement() ) {
          endElement = event.asEndElement();
          if ( endElement.getName().getLocalPart().equals( "lvl" ) )
            break;
        }
        if ( !event.isStartElement() )
          continue;
        element = event.asStartElement();
        if ( element.getName().getLocalPart().equals( "start" ) ) {
          attribute = xmlHelper.getAttributeByName( element, "val" );
          if ( attribute != null )
            numLevel.setStartValue( Integer.parseInt( attribute.getValue() ) );
        }
        if ( element.getName().getLocalPart().equals( "pStyle" ) ) {
          attribute = xmlHelper.getAttributeByName( element, "val" );
          if ( attribute != null )
            numLevel.setStyleID( attribute.getValue() );
        }
        if ( element.getName().getLocalPart().equals( "lvlJc" ) ) {
          attribute = xmlHelper.getAttributeByName( element, "val" );
          if ( attribute != null && !attribute.getValue().isEmpty() ) {
            String alignment = attribute.getValue();
            // "end" and "right" both map to RIGHT, and "start" and "left" both map to LEFT; an
            // unlisted value leaves the alignment the level already had.
            if ( alignment.equals( "both" ) )
              numLevel.setHAlignment( HAlignment.JUSTIFY );
            else if ( alignment.equals( "center" ) )
              numLevel.setHAlignment( HAlignment.CENTER );
            else if ( alignment.equals( "distribute" ) )
              numLevel.setHAlignment( HAlignment.DISTRIBUTE );
            else if ( alignment.equals( "end" ) )
              numLevel.setHAlignment( HAlignment.RIGHT );
            else if ( alignment.equals( "right" ) )
              numLevel.setHAlignment( HAlignment.RIGHT );
            else if ( alignment.equals( "numTab" ) )
              numLevel.setHAlignment( HAlignment.LIST );
            else if ( alignment.equals( "start" ) )
              numLevel.setHAlignment( HAlignment.LEFT );
            else if ( alignment.equals( "left" ) )
              numLevel.setHAlignment( HAlignment.LEFT );
          }
        }
        if ( element.getName().getLocalPart().equals( "numFmt" ) ) {
          attribute = xmlHelper.getAttributeByName( element, "val" );
          if ( attribute != null ) {
            // Unlike alignment, an unlisted format value such as "ordinal" still sets a format and
            // falls back to DECIMAL.
            if ( attribute.getValue().equals( "bullet" ) )
              numLevel.setNumberFormat( NumFmt.BULLET );
            else if ( attribute.getValue().equals( "decimal" ) )
              numLevel.setNumberFormat( NumFmt.DECIMAL );
            else if ( attribute.getValue().equals( "lowerLetter" ) )
              numLevel.setNumberFormat( NumFmt.LOWER_LETTER );
            else if ( attribute.getValue().equals( "upperLetter" ) )
              numLevel.setNumberFormat( NumFmt.UPPER_LETTER );
            else if ( attribute.getValue().equals( "lowerRoman" ) )
              numLevel.setNumberFormat( NumFmt.LOWER_ROMAN );
            else if ( attribute.getValue().equals( "upperRoman" ) )
              numLevel.setNumberFormat( NumFmt.UPPER_ROMAN );
            else if ( attribute.getValue().equals( "cardinalText" ) )
              numLevel.setNumberFormat( NumFmt.CARDINAL_TEXT );
            else
              numLevel.setNumberFormat( NumFmt.DECIMAL );
          }
        }
        if ( element.getName().getLocalPart().equals( "lvlText" ) ) {
          attribute = xmlHelper.getAttributeByName( element, "val" );
          if ( attribute != null )
            numLevel.setLevelText( attribute.getValue() );
        }
        // A picture bullet blanks the level text, so the result depends on element order: a
        // lvlText that comes after this element sets the text again.
        if ( element.getName().getLocalPart().equals( "lvlPicBulletId" ) )
          numLevel.setLevelText( "" );
        if ( element.getName().getLocalPart().equals( "rPr" ) ) {
          // The level's current run properties go to the helper along with the shared reader; for
          // an override these are the ones on the cloned abstract level.
          numLevel.setRunProperties( xmlHelper.getRunProperties( element, eventReader,
                  documentMediator, numLevel.getRunProperties() ) );
        }
        if ( element.getName().getLocalPart().equals( "pPr" ) )
          numLevel.setParagraphProperties( xmlHelper.getParagraphProperties( element, eventReader, documentMediator ) );
      }

    } catch ( Exception ex ) {
      numLevel = null;
    }
    return numLevel;
  }

  /**
   * Builds a CONCRETE Number from a num element, with id -1 when numId is absent. It records
   * abstractNumId as the dependent id and applies each lvlOverride against that abstract id. Any
   * exception inside, including a bad integer, yields null instead of propagating.
   */
  final Number parseNumber( StartElement currentNumberElement, XMLEventReader eventReader ) throws XMLStreamException {

    XMLEvent event;
    StartElement element;
    Attribute attribute;
    EndElement endElement;
    // dependentId stays 0 until abstractNumId is read, so a lvlOverride that comes before it looks
    // up abstract number 0.
    int numId = -1, dependentId = 0;
    Number number = null;

    try {

      attribute = xmlHelper.getAttributeByName( currentNumberElement, "numId" );
      if ( attribute != null )
        numId = Integer.parseInt( attribute.getValue() );
      number = new Number( numId );
      number.setNumberType( NumType.CONCRETE );

      while ( eventReader.hasNext() ) {

        event = eventReader.nextEvent();

        if ( event.isStartElement() ) {

          element = event.asStartElement();

          if ( element.getName().getLocalPart().equals( "abstractNumId" ) ) {
            attribute = xmlHelper.getAttributeByName( element, "val" );
            if ( attribute != null ) {
              dependentId = Integer.parseInt( attribute.getValue() );
              number.setDependentID( dependentId );
            }
          }

          if ( element.getName().getLocalPart().equals( "lvlOverride" ) ) {
            // For example, with abstractNumId val="3", an override of ilvl="1" is built from level
            // 1 of abstract number 3.
            parseLevelOverride( element, number, dependentId, eventReader );
          }

        }

        if ( event.isEndElement() ) {
          endElement = event.asEndElement();
          // Stops at this num's end tag, so the iterator's next scan resumes right after it.
          if ( endElement.getName().getLocalPart().equals( "num" ) )
            break;
        }

      }

    } catch ( Exception ex ) {
      number = null;
    }
    return number;
  }

  public DocxNumberingParser( DocxDocumentPackage documentPackage, DocxParser parser, WordDocumentMediator documentMediator )
          throws InvalidFormatException, IOException {
    // Only the stream is taken here; nothing is parsed until iterator() is used.
    this.documentPackage = documentPackage;
    this.documentMediator = documentMediator;
    this.numberingStream = this.documentPackage.getNumberingStream();
  }

  /**
   * Builds an ABSTRACT Number from an abstractNum element, with id -1 when abstractNumId is
   * absent, collecting its definition type, linked numbering style and levels until the
   * abstractNum end tag. Any exception returns null.
   */
  final Number parseAbstractNumber( StartElement currentNumberElement, XMLEventReader eventReader ) {

    XMLEvent event;
    StartElement element;
    Attribute attribute;
    EndElement endElement;
    Number number = null;
    int abstractId = -1;
    String multiLevelType = "";

    try {

      attribute = xmlHelper.getAttributeByName( currentNumberElement, "abstractNumId" );
      if ( attribute != null )
        abstractId = Integer.parseInt( attribute.getValue() );
      number = new Number( abstractId );
      number.setNumberType( NumType.ABSTRACT );

      while ( eventReader.hasNext() ) {

        event = eventReader.nextEvent();

        if ( event.isStartElement() ) {

          element = event.asStartElement();

          if ( element.getName().getLocalPart().equals( "multiLevelType" ) ) {
            attribute = xmlHelper.getAttributeByName( element, "val" );
            if ( attribute != null )
              multiLevelType = attribute.getValue();
            // An unlisted multiLevelType leaves the definition type unset on the Number.
            if ( multiLevelType.equals( "hybridMultilevel" ) )
              number.setNumberDefinitionType( NumDefType.HYBRID_MULTI_LEVEL );
            else if ( multiLevelType.equals( "singleLevel" ) )
              number.setNumberDefinitionType( NumDefType.SINGLE_LEVEL );
            else if ( multiLevelType.equals( "multilevel" ) )
              number.setNumberDefinitionType( NumDefType.MULTI_LEVEL );
          }

          if ( element.getName().getLocalPart().equals( "numStyleLink" ) ) {
            attribute = xmlHelper.getAttributeByName( element, "val" );
            if ( attribute != null && !attribute.getValue().isEmpty() ) {
              // Only names already present in the mediator's numbering styles are linked; an
              // unknown name is ignored.
              if ( documentMediator.getWordStyles().getNumStyles().containsKey( attribute.getValue() ) )
                number.setLinkedStyle( documentMediator.getWordStyles().getNumStyles().get( attribute.getValue() ) );
            }
          }

          if ( element.getName().getLocalPart().equals( "lvl" ) ) {
            NumberLevel level = parseLevel( element, null, eventReader );
            // A level that failed to parse is left out without failing the whole definition; each
            // kept level is stored under its ilvl, and a level without ilvl goes under 0.
            if ( level != null ) {
              number.addNumberingLevel( level.getLevelValue(), level );
            }
          }

        }

        if ( event.isEndElement() ) {
          endElement = event.asEndElement();
          if ( endElement.getName().getLocalPart().equals( "abstractNum" ) )
            break;
        }

      }

    } catch ( Exception ex ) {
      number = null;
    }
    return number;
  }

  /**
   * Reads one lvlOverride, up to its end tag. Only lvl children are handled, and other children
   * such as startOverride are passed over. When the abstract number or its level at that ilvl is
   * not in the mediator, the lvl is not parsed: its children are read as plain events and ignored,
   * and no level is added.
   */
  private void parseLevelOverride( StartElement currentStartElement, Number number, int abstractNumId, XMLEventReader eventReader )
          throws XMLStreamException, DocumentStudioException {
    Attribute attribute;
    XMLEvent event;
    StartElement level;
    EndElement endElement;
    Number abstractNumber;
    NumberLevel abstractNumLevel, clonedLevel;
    int levelIndexValue;

    while ( eventReader.hasNext() ) {
      event = eventReader.nextEvent();
      if ( event.isStartElement() ) {
        level = event.asStartElement();
        if ( level.getName().getLocalPart().equals( "lvl" ) ) {
          levelIndexValue = 0;
          attribute = xmlHelper.getAttributeByName( level, "ilvl" );
          if ( attribute != null )
            levelIndexValue = Integer.parseInt( attribute.getValue() );
          abstractNumber = documentMediator.getAbstractNumbers().get( abstractNumId );
          if ( abstractNumber != null ) {
            abstractNumLevel = abstractNumber.getNumberingLevel( levelIndexValue );
            if ( abstractNumLevel != null ) {
              // parseLevel's setters act on the object clone() returns rather than on the abstract
              // definition's level; e.g. an override ilvl="1" with start val="5" yields level 1 of
              // the abstract number with start 5, stored at index 1.
              clonedLevel = abstractNumLevel.clone();
              clonedLevel = parseLevel( level, clonedLevel, eventReader );
              if ( clonedLevel != null )
                number.addNumberingLevel( levelIndexValue, clonedLevel );
            }
          }
        }
      }
      if ( event.isEndElement() ) {
        endElement = event.asEndElement();
        if ( endElement.getName().getLocalPart().equals( "lvlOverride" ) )
          break;
      }
    }
  }
}
