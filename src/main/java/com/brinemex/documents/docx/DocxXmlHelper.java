/*
 * Turns DOCX body XML, read as StAX events, into the document model: paragraphs, runs, tables,
 * fields, text boxes and images, each with its property objects. Most reader methods take the
 * start element the caller has just pulled and keep pulling from the same XMLEventReader up to
 * that element's closing tag, so control returns with the reader just past it and the caller's
 * loop carries on. The nine-argument getParsedDocItem dispatches on local names and recurses
 * through readParagraph, readTable, readDrawing and the rest, passing the enclosing table, row and
 * cell down. Lengths in twips or EMU are mostly converted to points through CoreUtils, and fields
 * are registered with the WordDocumentMediator.
 */
package com.brinemex.documents.docx;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.BodyProperties;
import com.brinemex.core.dom.Border;
import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.DrawingProperties;
import com.brinemex.core.dom.LineProperties;
import com.brinemex.core.dom.Margin;
import com.brinemex.core.dom.ParaBorder;
import com.brinemex.core.dom.Paragraph;
import com.brinemex.core.dom.ParagraphProperties;
import com.brinemex.core.dom.Run;
import com.brinemex.core.dom.RunProperties;
import com.brinemex.core.dom.ShapeProperties;
import com.brinemex.core.dom.Tab;
import com.brinemex.core.dom.TextBox;
import com.brinemex.core.dom.TextItem;
import com.brinemex.core.dom.WrapSquare;
import com.brinemex.core.dom.WrapThrough;
import com.brinemex.core.dom.WrapTight;
import com.brinemex.core.dom.WrapTopAndBottom;
import com.brinemex.core.enums.AutoFit;
import com.brinemex.core.enums.BreakType;
import com.brinemex.core.enums.DrawingHAlignment;
import com.brinemex.core.enums.DrawingVAlignment;
import com.brinemex.core.enums.HAlignment;
import com.brinemex.core.enums.HRelativePosition;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.core.enums.SpacingRule;
import com.brinemex.core.enums.TabStopChar;
import com.brinemex.core.enums.TabStopValue;
import com.brinemex.core.enums.TextAlignment;
import com.brinemex.core.enums.VAlignment;
import com.brinemex.core.enums.VRelativePosition;
import com.brinemex.core.enums.WrapText;
import com.brinemex.core.graphics.Color;
import com.brinemex.core.graphics.Point;
import com.brinemex.core.graphics.Rectangle;
import com.brinemex.documents.dom.Break;
import com.brinemex.documents.dom.DocImage;
import com.brinemex.documents.dom.Field;
import com.brinemex.documents.dom.FieldCode;
import com.brinemex.documents.dom.ResourceCollection;
import com.brinemex.documents.dom.Styles;
import com.brinemex.documents.dom.Table;
import com.brinemex.documents.dom.TableCell;
import com.brinemex.documents.dom.TableCellProperties;
import com.brinemex.documents.dom.TableProperties;
import com.brinemex.documents.dom.TableRow;
import com.brinemex.documents.dom.TableRowProperties;
import com.brinemex.documents.enums.BorderType;
import com.brinemex.documents.enums.MergeCellsOption;
import com.brinemex.documents.enums.TableAnchor;
import com.brinemex.documents.enums.TableLayoutType;
import com.brinemex.documents.enums.TableRegion;
import com.brinemex.documents.enums.TextDirection;
import com.brinemex.documents.enums.WidthType;
import com.brinemex.documents.pdf.filters.PDFCCITT4DecodeFilter;
import com.brinemex.documents.word.StylePropertyUpdater;
import com.brinemex.documents.word.ThemeFont;
import com.brinemex.documents.word.WordDocumentMediator;
import com.brinemex.documents.word.WordHelperFunctions;
import com.brinemex.documents.word.dom.ParagraphTag;
import com.brinemex.documents.word.dom.TableTag;
import com.brinemex.documents.word.dom.TextItemTag;
import com.brinemex.documents.word.dom.WordImage;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.openxml4j.exceptions.InvalidFormatException;

/**
 * Holds no fields: all state lives in the shared event reader and in the property and item objects
 * handed in, so one instance can serve nested calls on the same reader.
 */
class DocxXmlHelper {

	/**
	 * Builds a fresh TableCellProperties from the children of the cell-properties element,
	 * consuming events up to the closing tag tested at the bottom of the loop. Each recognised
	 * child is handled by its own if block; children that no block matches simply fall through,
	 * and their end tags never match the stop name, so they are skipped. Numeric attributes go
	 * through Integer.parseInt or Float.parseFloat, whose NumberFormatException is not caught here
	 * and leaves the method.
	 */
	public TableCellProperties getCellProperties(StartElement startElement, XMLEventReader eventReader) throws XMLStreamException {
		TableCellProperties cellProperties = new TableCellProperties();
		while (eventReader.hasNext()) {
			XMLEvent e = eventReader.nextEvent();
			if (e.isStartElement()) {
				StartElement se = e.asStartElement();
				String name = se.getName().getLocalPart();

				// Element:: vAlign
				if (name.equals("vAlign")) {
					// Attribute:: val
					Attribute attr = getAttributeByName(se, "val");
					// Only the four listed values change the alignment; any other value, or a
					// missing val, leaves the alignment TableCellProperties starts with.
					if (attr != null) {
						// Value: top, center, bottom, both
						if (attr.getValue().equals("top"))
							cellProperties.setCellVerticalAlignment(VAlignment.TOP);
						else if (attr.getValue().equals("center"))
							cellProperties.setCellVerticalAlignment(VAlignment.CENTER);
						else if (attr.getValue().equals("bottom"))
							cellProperties.setCellVerticalAlignment(VAlignment.BOTTOM);
						else if (attr.getValue().equals("both"))
							cellProperties.setCellVerticalAlignment(VAlignment.BOTH);
					}
				}

				// Element:: gridSpan
				if (name.equals("gridSpan")) {
					// Attribute:: val
					Attribute attr = getAttributeByName(se, "val");
					// The span is stored as read, with no range check; a non-integer val throws
					// NumberFormatException out of this method.
					if (attr != null)
						cellProperties.setGridSpan(Integer.parseInt(attr.getValue()));
				}

				// This block reads a width number and its type from one element. The raw number is
				// stored first because the units branch below converts getWidth() in place; with
				// no type attribute the width stays unconverted.
				if (name.equals("")){
					Attribute attr = getAttributeByName(se, "");
					if (attr != null)
						cellProperties.setWidth(Float.parseFloat(attr.getValue()));

					// Attribute:: type
					Attribute attrType = getAttributeByName(se, "type");
					if (attrType != null) {
						if (attrType.getValue().equals("auto"))
							cellProperties.setWidthType(WidthType.AUTO);
						else if (attrType.getValue().equals("")) {
							// Converts the stored raw value from twips to points in place, for
							// example 2880 twips becomes 144 points, since 1440 twips make an inch
							// of 72 points.
							cellProperties.setWidth((float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS, cellProperties.getWidth()));
							cellProperties.setWidthType(WidthType.UNITS);
						}
						else if (attrType.getValue().equals(""))
							cellProperties.setWidthType(WidthType.PERCENT);
						else if (attrType.getValue().equals("nil"))
							cellProperties.setWidthType(WidthType.NO_WIDTH);
					}
				}

				// Three cases: a missing val means true, "true" or "1" means true, and every other
				// value means false.
				if (name.equals("")){
					// Attribute:: val
					Attribute attr = getAttributeByName(se, "val");
					if (attr != null)
						if (attr.getValue().equals("true") || attr.getValue().equals("1"))
							cellProperties.setFitWidth(true);
						else
							cellProperties.setFitWidth(false);
					else
						cellProperties.setFitWidth(true); // if attribute is not present take default option true
				}

				// Element:: textDirection
				if (name.equals("textDirection")){
					// Attribute:: val
					Attribute attr = getAttributeByName(se, "val");
					// Each branch compares val with one fixed name; when none matches, the
					// direction keeps its previous value.
					if (attr != null) {
						if (attr.getValue().equals(""))
							cellProperties.setTextDirection(TextDirection.LEFT_TO_RIGHT);
						else if (attr.getValue().equals(""))
							cellProperties.setTextDirection(TextDirection.LEFT_TO_RIGHT_ROTATED);
						else if (attr.getValue().equals(""))
							cellProperties.setTextDirection(TextDirection.RIGHT_TO_LEFT);
						else if (attr.getValue().equals(""))
							cellProperties.setTextDirection(TextDirection.RIGHT_TO_LEFT_ROTATED);
						else if (attr.getValue().equals(""))
							cellProperties.setTextDirection(TextDirection.TOP_TO_BOTTOM);
						else if (attr.getValue().equals(""))
							cellProperties.setTextDirection(TextDirection.TOP_TO_BOTTOM_ROTATED);
					}
				}

				// Element:: noWrap
				if (name.equals("noWrap"))
					cellProperties.setNoWrap(true);

				// Element:: cnfStyle
				if (name.equals("cnfStyle")){
					// Region flags go into the cell's own cnfstyles map, which
					// readTableRegionFlags changes in place and only ever adds true entries to.
					readTableRegionFlags(se, cellProperties.getCnfstyles());
				}

				// Shading: fill gives a base colour, then a val holding the percentage text can
				// replace it with the color attribute and lighten the result.
				if (name.equals("")) {
					// Attribute:: fill
					Attribute fillAttr = getAttributeByName(se, "fill");
					if (fillAttr != null) {
					// An empty fill is ignored and "auto" maps to white; any other value is parsed
					// as a base-16 integer, so a non-hex value throws NumberFormatException.
					if (!fillAttr.getValue().isEmpty() && !fillAttr.getValue().equals("auto"))
						cellProperties.setFillColor(Color.FromARGB(Integer.parseInt(fillAttr.getValue(), 16)));
					else if (!fillAttr.getValue().isEmpty() && fillAttr.getValue().equals("auto"))
						cellProperties.setFillColor(new Color(255, 255, 255));
					}

					// Attribute:: val
					Attribute val = getAttributeByName(se, "val");
					if (val != null) {
						String percentage = val.getValue();
						// Only a val containing the text this check looks for is used. The color
						// attribute is read after fill, so when present it overwrites the fill
						// colour, with "auto" giving black here rather than white.
						if (percentage.contains("")) {
							// Attribute:: color
							Attribute colorAttr = getAttributeByName(se, "color");
							if (colorAttr != null) {
							if (!colorAttr.getValue().isEmpty() && !colorAttr.getValue().equals("auto"))
								cellProperties.setFillColor(Color.FromARGB(Integer.parseInt(colorAttr.getValue(), 16)));
							else if (!colorAttr.getValue().isEmpty() && colorAttr.getValue().equals("auto"))
								cellProperties.setFillColor(new Color(0, 0, 0));
							}
							// After the stripping, the rest must be a plain integer: a val that
							// reduces to 25 lightens the current fill colour by 25 / 100f = 0.25,
							// while 0 or a negative number leaves the colour as it is.
							percentage = percentage.replace("", "");
							int percent = 0;
							percent = Integer.parseInt(percentage);
							if (percent > 0) {
								cellProperties.setFillColor(CoreUtils.getLighterColor(cellProperties.getFillColor(),
									percent / 100f));
							}
						}
					}
				}

				// Element:: tcBorders
				if (name.equals("tcBorders")) {
					// Passing null as the table properties makes readBorders write into this
					// cell's border map.
					readBorders(se, eventReader, null, cellProperties);
				}

				// readMargin consumes the margin element's children; the Margin it returns
				// replaces any earlier one on the cell.
				if (name.equals("")){
					Margin m = readMargin(se, eventReader);
					cellProperties.setCellMargins(m);
				}

				// Element:: vMerge
				if (name.equals("vMerge")){
					// Attribute:: val
					Attribute attr = getAttributeByName(se, "val");
					// Only "restart" and "continue" are recognised; any other val switches
					// vertical merging off with NONE.
					if (attr != null) {
						// Value: continue, restart
						if (attr.getValue().equals("restart"))
							cellProperties.setvMergeCells(MergeCellsOption.RESTART);
						else if (attr.getValue().equals("continue"))
							cellProperties.setvMergeCells(MergeCellsOption.CONTINUE);
						else
							cellProperties.setvMergeCells(MergeCellsOption.NONE);
					}
					else {
						// An element without val is treated as CONTINUE, not NONE.
						cellProperties.setvMergeCells(MergeCellsOption.CONTINUE);
					}
				}
			}

			// Only the properties element's own closing tag stops the loop; end tags of children
			// have other names and pass through.
			if (e.isEndElement()) {
				EndElement ee = e.asEndElement();
				if (ee.getName().getLocalPart().equals(""))
					break;
			}
		}
		// If the reader runs out before the closing tag, whatever was read so far is returned.
		return cellProperties;
	}

	/**
	 * Reads a solid fill into exactly one target: shapeProperties when lineProperties is null,
	 * lineProperties when shapeProperties is null. If both or neither are given, events are still
	 * consumed up to the closing solidFill tag but nothing is written. A later colour child
	 * overwrites an earlier one.
	 */
	private void readSolidFill(StartElement solidFillElement, XMLEventReader eventReader,
			ShapeProperties shapeProperties, LineProperties lineProperties) throws XMLStreamException {
		if (solidFillElement == null || !solidFillElement.getName().getLocalPart().equals("solidFill"))
			return;

		while (eventReader.hasNext()) {
			XMLEvent e = eventReader.nextEvent();

			if (e.isStartElement()) {
				StartElement se = (StartElement) e.asStartElement();

				if (se.getName().getLocalPart().equals("")) {
					Attribute attr = getAttributeByName(se, "val");
					if (attr != null) {
						// The hex value goes through Color.FromARGB, then only its red, green and
						// blue channels are kept and alpha is forced to 255, so a six-digit value
						// such as "1F3864" yields an opaque colour whatever alpha FromARGB
						// derived.
						Color c = Color.FromARGB(Integer.parseInt(attr.getValue(), 16));
						if (shapeProperties != null && lineProperties == null) {
							shapeProperties.setFillColor(new Color(255, c.getR(), c.getG(), c.getB()));
						} else if  (shapeProperties == null && lineProperties != null) {
							lineProperties.setColor(new Color(255, c.getR(), c.getG(), c.getB()));
						}
					}
				}

				if (se.getName().getLocalPart().equals("")) {
					Attribute val = getAttributeByName(se, "val");
					// Named colours are resolved through DocxConstants.colorMap; a name not in the
					// map, or a missing val, leaves the target untouched.
					if (val != null && DocxConstants.colorMap.containsKey(val.getValue())) {
						if (shapeProperties != null && lineProperties == null)
							shapeProperties.setFillColor(DocxConstants.colorMap.get(val.getValue()));
						else if  (shapeProperties == null && lineProperties != null) {
							lineProperties.setColor(DocxConstants.colorMap.get(val.getValue()));
						}
					}
				}

			}
			if (e.isEndElement()) {
				EndElement ee = e.asEndElement();
				if (ee.getName().getLocalPart().equals("solidFill"))
					break;
			}
		}
	}

	/**
	 * Builds a WrapSquare from its attributes, then reads nested elements until the closing
	 * wrapSquare tag. Returns null, consuming nothing, when the element is null or has another
	 * name.
	 */
	private WrapSquare readWrapSquare(StartElement wrapSquareElement, XMLEventReader eventReader) throws XMLStreamException {
		WrapSquare wrapSquare = null;
		if (wrapSquareElement == null || !wrapSquareElement.getName().getLocalPart().equals("wrapSquare"))
			return wrapSquare;
		wrapSquare = new WrapSquare();
		// Attribute:: wrapText
		Attribute attr = getAttributeByName(wrapSquareElement, "wrapText");
		if (attr != null)
			wrapSquare.setWrapText(parseWrapText(attr));

		// Attribute:: distL, distT, distB, distR
		int distB = 0, distT = 0, distL = 0, distR = 0;
		attr = getAttributeByName(wrapSquareElement, "distB");
		if (attr != null)
			distB = Integer.parseInt(attr.getValue());
		attr = getAttributeByName(wrapSquareElement, "distL");
		if (attr != null)
			distL = Integer.parseInt(attr.getValue());
		attr = getAttributeByName(wrapSquareElement, "distT");
		if (attr != null)
			distT = Integer.parseInt(attr.getValue());
		attr = getAttributeByName(wrapSquareElement, "distR");
		if (attr != null)
			distR = Integer.parseInt(attr.getValue());
		// Distances are in EMU and become points at 12700 EMU per point: distL 114300 gives 9
		// points. Absent attributes stay 0, and Integer.parseInt above throws on a decimal value.
		wrapSquare.setDistL((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, distL));
		wrapSquare.setDistT((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, distT));
		wrapSquare.setDistB((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, distB));
		wrapSquare.setDistR((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, distR));

		while (eventReader.hasNext()) {
			XMLEvent e = eventReader.nextEvent();
			if (e.isStartElement()) {
				StartElement se = e.asStartElement();
				// Element:: effectExtents
				if (se.getName().getLocalPart().equals("effectExtents")) {
					// readEffectExtent reads attributes only and consumes no events, so the
					// child's closing tag is met by this loop.
					wrapSquare.setEffectExtentRectangle(readEffectExtent(se, eventReader));
				}
			}
			if (e.isEndElement()) {
				EndElement ee = e.asEndElement();
				if (ee.getName().getLocalPart().equals("wrapSquare"))
					break;
			}
		}
		return wrapSquare;
	}

	/**
	 * Returns the alignment named by the text content of an align element, consuming events
	 * through its closing tag. TOP is returned at once for a null or differently named element,
	 * and text matching none of the five words keeps the value held so far.
	 */
	private DrawingVAlignment readVerticalAlign(StartElement alignElement, XMLEventReader eventReader)
			throws XMLStreamException {
		DrawingVAlignment vAlign = DrawingVAlignment.TOP;
		if (alignElement == null || !alignElement.getName().getLocalPart().equals("align"))
			return vAlign;
		while (eventReader.hasNext()) {
			XMLEvent e = eventReader.nextEvent();
			if (e.isCharacters()) {
				Characters c = e.asCharacters();
				String data = c.getData();
				if (data.equals("top"))
					vAlign = DrawingVAlignment.TOP;
				else if (data.equals("center"))
					vAlign = DrawingVAlignment.CENTER;
				else if (data.equals("bottom"))
					vAlign = DrawingVAlignment.BOTTOM;
				else if (data.equals("inside"))
					vAlign = DrawingVAlignment.INSIDE;
				else if (data.equals("outside"))
					vAlign = DrawingVAlignment.OUTSIDE;
			}

			if (e.isEndElement()) {
				EndElement ee = e.asEndElement();
				if (ee.getName().getLocalPart().equals("align")) {
					return vAlign;
				}
			}
		}
		return vAlign;
	}

	/**
	 * Pulls exactly one more event; only when it is a start element is a Run read from it through
	 * readRun. Otherwise null is returned and that event is gone from the reader.
	 */
	private DocItem readNextRun(StartElement startElement, XMLEventReader eventReader,
			WordDocumentMediator mediator, DocxDocumentPackage pkg, ResourceCollection documentResources, DocxRelationshipPart part, Table parentTable,
			TableRow parentTableRow, TableCell parentTableCell) throws XMLStreamException, InvalidFormatException, DocumentStudioException {

		Run run = null;
		if (eventReader.hasNext()) {
			XMLEvent e1 = eventReader.nextEvent();
			if (e1.isStartElement()) {
				StartElement se1 = (StartElement) e1.asStartElement();
				run = readRun(se1, eventReader, mediator, pkg, documentResources, part, parentTable, parentTableRow,
						parentTableCell);
			}
		}
		return run;
	}

	/**
	 * Collects the points of the start and lineTo children in document order until the closing
	 * wrapPolygon tag. Any exception, including a reader failure, ends collection quietly and
	 * returns the points gathered so far; a null or differently named element gives null.
	 */
	private ArrayList<Point> readWrapPolygon(StartElement startElement, XMLEventReader eventReader) {
		ArrayList<Point> pointList = null;
		Point point;
		try {
			if (startElement == null || !startElement.getName().getLocalPart().equals("wrapPolygon"))
				return pointList;
			pointList = new ArrayList<Point>();
			while (eventReader.hasNext()) {
				XMLEvent e = eventReader.nextEvent();
				if (e.isStartElement()) {
					StartElement se = e.asStartElement();
					if (se.getName().getLocalPart().equals("start")) {
						point = readPoint(se);
						pointList.add(point);
					}
					if (se.getName().getLocalPart().equals("lineTo")) {
						point = readPoint(se);
						pointList.add(point);
					}
				}

				if (e.isEndElement()) {
					EndElement ee = e.asEndElement();
					if (ee.getName().getLocalPart().equals("wrapPolygon"))
						break;
				}
			}
		} catch (Exception e) {
		}
		return pointList;
	}

	/**
	 * Five-argument entry point: forwards with no relationship part, table, row or cell, each
	 * filled in as null by the next overload down the chain.
	 */
	public DocItem getParsedDocItem(StartElement startElement, 
			XMLEventReader eventReader, WordDocumentMediator documentMediator, DocxDocumentPackage documentPackage,
			ResourceCollection rc)
					throws XMLStreamException, InvalidFormatException, DocumentStudioException {

		return getParsedDocItem(startElement, eventReader, documentMediator, documentPackage, rc, null);
	}

	/**
	 * Appends each tab child, parsed by readTab, to the paragraph's tab list in document order,
	 * keeping entries already there. tabsElement must not be null, since its name is read without
	 * a check.
	 */
	private void readTabs(StartElement tabsElement, XMLEventReader eventReader, ParagraphProperties prop)
			throws XMLStreamException {

		if (!tabsElement.getName().getLocalPart().equals("tabs"))
			return;
		while (eventReader.hasNext()) {
			XMLEvent e = eventReader.nextEvent();
			if (e.isStartElement()) {
				StartElement se = e.asStartElement();

				// Element:: tab
				if (se.getName().getLocalPart().equals("tab")) {
					Tab newTab = readTab(se);
					if (newTab != null) {
						prop.getTabs().add(newTab);
					}
				}
			}
			if (e.isEndElement()) {
				EndElement ee = e.asEndElement();
				if (ee.getName().getLocalPart().equals("tabs"))
					break;
			}
		}
	}

	/**
	 * Reads run-property children into rp, creating one when rp is null, so a caller can layer
	 * several property elements onto one object. Each toggle updates two bit masks: fontStyle
	 * holds the on or off state and explicitlySetValues records that the document set it, so an
	 * explicit off can be told apart from an inherited default. Bits used: fontStyle 1, 2, 4, 8
	 * and 0x10; explicit 1, 2, 4, 8, 0x10 and 0x20.
	 */
	public RunProperties getRunProperties(StartElement startElement, XMLEventReader eventReader, WordDocumentMediator documentMediator, RunProperties rp)
			throws XMLStreamException {

		if (rp == null) {
			rp = new RunProperties();
		}

		while (eventReader.hasNext()) {
			XMLEvent e1 = eventReader.nextEvent();
			// The closing tag is tested before anything else; non-start events then go straight to
			// the next iteration.
			if (e1.isEndElement()) {
				EndElement ee = e1.asEndElement();
				if (ee.getName().getLocalPart().equals(""))
					break;
			}
			if (!e1.isStartElement())
				continue;
			StartElement se1 = e1.asStartElement();

			// The border child is parsed by getBorder from its attributes alone and consumes no
			// events.
			if (se1.getName().getLocalPart().equals("")) {
				rp.setRunBorder(getBorder(se1));
			}

			// Element:: vertAlign
			if (se1.getName().getLocalPart().equals("vertAlign")) {
				// Attribute:: val
				Attribute attr = getAttributeByName(se1, "val");
				// Any val other than superscript or subscript, including an unknown word, resets
				// the alignment to BASELINE.
				if (attr != null) {
					// Value: superscript, subscript, baseline
					if (attr.getValue().equals("superscript"))
						rp.setTextAlignment(TextAlignment.SUPERSCRIPT);
					else if (attr.getValue().equals("subscript"))
						rp.setTextAlignment(TextAlignment.SUBSCRIPT);
					else
						rp.setTextAlignment(TextAlignment.BASELINE);
				}
			}

			// Element:: tab
			if (se1.getName().getLocalPart().equals("tab")) {
				// A tab child inside run properties only sets this flag; tab elements in the run
				// body become Break items in readRun.
				rp.setTab(true);
			}

			// Size is given in half-points, so val 24 becomes 24 / 2.f = 12.0 points and val 21
			// becomes 10.5; explicit bit 0x10 marks it as set.
			if (se1.getName().getLocalPart().equals("")) {
				// Attribute:: val
				Attribute attr = getAttributeByName(se1, "val");
				if (attr != null) {
					rp.setFontSize((float) Integer.parseInt(attr.getValue()) / 2.f);
					rp.setExplicitlySetValues(rp.getExplicitlySetValues() | 0x10);
				}
			}

			// Element:: caps
			if (se1.getName().getLocalPart().equals("caps")) {
				// Attribute:: val
				Attribute attr = getAttributeByName(se1, "val");
				// Without a value the property is switched on.
				if (attr == null || attr.getValue().isEmpty()) {
					// Caps is only ever switched on here: an off value leaves the flag unchanged,
					// so it cannot clear an earlier true on a reused rp.
					rp.setCaps(true);
				} else {
					// Value: 0, 1, false, none, true
					if (!attr.getValue().equals("none") && !attr.getValue().equals("false") && !attr.getValue().equals("0"))
						rp.setCaps(true);
				}
			}

			// Element:: smallCaps
			if (se1.getName().getLocalPart().equals("smallCaps")) {
				// Attribute:: val
				Attribute attr = getAttributeByName(se1, "val");

				// Without a value the property is switched on.
				if (attr == null || attr.getValue().isEmpty()) {
					// Same rule as caps: an off value does nothing rather than clearing smallCaps.
					rp.setSmallCaps(true);
				} else {
					// Value: 0, 1, false, none, true
					if (!attr.getValue().equals("none") && !attr.getValue().equals("false") && !attr.getValue().equals("0"))
						rp.setSmallCaps(true);
				}
			}

			// Toggle for fontStyle bit 1. An absent or empty val switches it on, none, false or 0
			// clear it, and explicit bit 1 is set in all cases, so an off value still counts as
			// set.
			if (se1.getName().getLocalPart().equals("")) {
				// Attribute:: val
				Attribute attr = getAttributeByName(se1, "val");
				
				// Without a value the property is switched on.
				if (attr == null || attr.getValue().isEmpty()) {
					rp.setFontStyle(rp.getFontStyle() | 1);
					rp.setExplicitlySetValues(rp.getExplicitlySetValues() | 1);
				} else {
					// Value: 0, 1, false, none, true
					if (!attr.getValue().equals("none") && !attr.getValue().equals("false") && !attr.getValue().equals("0")) {
						rp.setFontStyle(rp.getFontStyle() | 1);
						rp.setExplicitlySetValues(rp.getExplicitlySetValues() | 1);
					} else {
						// Clearing one bit keeps the others: with fontStyle 5 (bits 1 and 4) the
						// result is 5 & ~1 = 4.
						if ((rp.getFontStyle() & 1) == 1) {
							rp.setFontStyle(rp.getFontStyle() & ~1);
						}
						rp.setExplicitlySetValues(rp.getExplicitlySetValues() | 1);
					}
				}
			}

			if (se1.getName().getLocalPart().equals("")) {
				// Attribute:: val
				Attribute attr = getAttributeByName(se1, "val");

				// Bit 4 differs from its neighbours: a missing or empty val changes neither
				// fontStyle nor the explicit mask, so only a non-empty val has any effect.
				if (attr != null) {
					// Value: 0, 1, false, none, true
					if (!attr.getValue().isEmpty()
							&& !(attr.getValue().equals("none")) && !(attr.getValue().equals("false")) && !(attr.getValue()
									.equals("0"))) {
						rp.setFontStyle(rp.getFontStyle() | 4);
						rp.setExplicitlySetValues(rp.getExplicitlySetValues() | 4);
					} else if (!attr.getValue().isEmpty()) {
						if ((rp.getFontStyle() & 4) == 4) {
							rp.setFontStyle(rp.getFontStyle() & ~4);
						}
						rp.setExplicitlySetValues(rp.getExplicitlySetValues() | 4);
					}
				}
			}

			// Element:: strike
			if (se1.getName().getLocalPart().equals("strike")) {

				// Attribute:: val
				Attribute attr = getAttributeByName(se1, "val");

				// Without a value the property is switched on.
				if (attr != null && !attr.getValue().isEmpty()) {
					// Value: 0, 1, false, none, true
					if (!attr.getValue().equals("none") && !attr.getValue().equals("false") && !attr.getValue().equals("0")) {
						// Strike uses fontStyle bit 8 but records explicit bit 0x20, because
						// explicit bit 8 is the one the colour block below sets.
						rp.setFontStyle(rp.getFontStyle() | 8);
						rp.setExplicitlySetValues(rp.getExplicitlySetValues() | 0x20);
					} else {
						if ((rp.getFontStyle() & 8) == 8) {
							rp.setFontStyle(rp.getFontStyle() & ~8);
						}
						rp.setExplicitlySetValues(rp.getExplicitlySetValues() | 0x20);
					}
				} else {
					rp.setFontStyle(rp.getFontStyle() | 8);
					rp.setExplicitlySetValues(rp.getExplicitlySetValues() | 0x20);
				}
			}

			// Toggle for fontStyle bit 2 with explicit bit 2, following the strike pattern: a
			// missing or empty val switches it on, none, false or 0 switch it off.
			if (se1.getName().getLocalPart().equals("")) {
				// Attribute:: val
				Attribute attr = getAttributeByName(se1, "val");

				// Without a value the property is switched on.
				if (attr != null && !attr.getValue().isEmpty()) {
					// Value: 0, 1, false, none, true
					if (!attr.getValue().equals("none") && !attr.getValue().equals("false") && !attr.getValue().equals("0")) {
						rp.setFontStyle(rp.getFontStyle() | 2);
						rp.setExplicitlySetValues(rp.getExplicitlySetValues() | 2);
					} else {
						if ((rp.getFontStyle() & 2) == 2) {
							rp.setFontStyle(rp.getFontStyle() & ~2);
						}
						rp.setExplicitlySetValues(rp.getExplicitlySetValues() | 2);
					}
				} else {
					rp.setFontStyle(rp.getFontStyle() | 2);
					rp.setExplicitlySetValues(rp.getExplicitlySetValues() | 2);
				}
			}

			// Element:: rFonts
			if (se1.getName().getLocalPart().equals("rFonts"))
				readFontTheme(se1, documentMediator, rp);

			// Element:: color
			if (se1.getName().getLocalPart().equals("color")) {
				// Attribute:: val
				Attribute attr = getAttributeByName(se1, "val");
				if (attr != null) {
					// "auto" is stored as black; any other value is parsed as base 16, so "C00000"
					// becomes 0xC00000 through Color.FromARGB. Both paths set explicit bit 8.
					if (!attr.getValue().equals("auto")) {
						rp.getBrush().setColor(Color.FromARGB(Integer.parseInt(attr.getValue(), 16)));
						rp.setExplicitlySetValues(rp.getExplicitlySetValues() | 8);
					} else if (attr.getValue().equals("auto")) {
						rp.getBrush().setColor(new Color(0, 0, 0));
						rp.setExplicitlySetValues(rp.getExplicitlySetValues() | 8);
					}
				}
			}

			// Element:: highlight
			if (se1.getName().getLocalPart().equals("highlight")) {
				// Attribute:: val
				Attribute attr = getAttributeByName(se1, "val");
				if (attr != null && !attr.getValue().isEmpty()) {
					if (DocxConstants.highLightColorMap.containsKey(attr.getValue())) {
						// Only names found in DocxConstants.highLightColorMap take effect; the
						// flag, the colour and fontStyle bit 0x10 are set together, and no
						// explicit bit is recorded.
						rp.setHighLightColor(true);
						rp.setHighLightColor(DocxConstants.highLightColorMap.get(attr.getValue()));
						rp.setFontStyle(rp.getFontStyle() | 0x10);
					}
				}
			}

			// Element:: rStyle
			if (se1.getName().getLocalPart().equals("rStyle")) {
				// Attribute:: val
				Attribute attr = getAttributeByName(se1, "val");
				if (attr != null && !attr.getValue().isEmpty()) {
					rp.setStyleID(attr.getValue());
				}
			}

		}

		// When rp was passed in, the same object comes back with the new values layered on.
		return rp;
	}

	/**
	 * Fills the horizontal anchoring of dp from a positionH element: relativeFrom picks the
	 * reference, then posOffset text or an align child gives the offset or the alignment, until
	 * the closing positionH tag.
	 */
	private void readHorizontalPosition(StartElement hPositionElement, XMLEventReader eventReader,
			DrawingProperties dp) throws XMLStreamException{

		// Attribute:: relativeFrom
		Attribute relativeFromAttr = getAttributeByName(hPositionElement, "relativeFrom");
		// Values are told apart by their first letter, and for c by the second: "character" has h
		// and maps to CHARACTER, "column" maps to COLUMN. The length test guards charAt(1); values
		// of two characters or fewer leave the reference unchanged.
		if (relativeFromAttr != null && relativeFromAttr.getValue().length() > 2) {
			String value = relativeFromAttr.getValue();

			// Value: character, column, margin, page, leftMargin, rightMargin, insideMargin, outsideMargin

			if (value.charAt(0) == 'c') {
				if (value.charAt(1) == 'h')
					dp.setHRelativePosition(HRelativePosition.CHARACTER);
				else
					dp.setHRelativePosition(HRelativePosition.COLUMN);
			}
			else if (value.charAt(0) == 'm') {
				dp.setHRelativePosition(HRelativePosition.MARGIN);
			}
			else if (value.charAt(0) == 'l') {
				dp.setHRelativePosition(HRelativePosition.LEFT_MARGIN);
			}
			else if (value.charAt(0) == 'r') {
				dp.setHRelativePosition(HRelativePosition.RIGHT_MARGIN);
			}
			else if (value.charAt(0) == 'p') {
				dp.setHRelativePosition(HRelativePosition.PAGE);
			}
			else if (value.charAt(0) == 'i') {
				dp.setHRelativePosition(HRelativePosition.INSIDE_MARGIN);
			}
			else if (value.charAt(0) == 'o') {
				dp.setHRelativePosition(HRelativePosition.OUTSIDE_MARGIN);
			}
		}
		// Alignment is reset before reading, so a positionH holding only posOffset ends with
		// NO_ALIGNMENT.
		dp.setHAlignment(DrawingHAlignment.NO_ALIGNMENT); // default
		// insideElem limits number parsing to text inside posOffset, so whitespace between other
		// tags is never passed to Float.parseFloat.
		boolean insideElem = false;
		while (eventReader.hasNext()) {
			XMLEvent e1 = eventReader.nextEvent();

			if (e1.isStartElement()) {
				StartElement se1 = e1.asStartElement();

				if (se1.getName().getLocalPart().equals("posOffset")) {
					insideElem = true;
				}
				if (se1.getName().getLocalPart().equals("align")) {
					// readHAlignment consumes the align text and its closing tag, so that text
					// never reaches the characters test below.
					dp.setHAlignment(readHAlignment(se1, eventReader));
				}
			}

			if (e1.isCharacters() && insideElem) {
				Characters c = e1.asCharacters();
				// The offset is in EMU: 914400 becomes 72 points.
				dp.setPositionX((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, Float.parseFloat(c.getData())));
			}

			if (e1.isEndElement()) {
				EndElement ee = e1.asEndElement();
				if (ee.getName().getLocalPart().equals("positionH"))
					break;
				else if (ee.getName().getLocalPart().equals("posOffset"))
					insideElem = false;
			}
		}
	}

	/**
	 * Builds a simple field: the instr attribute becomes the field code, and each child run up to
	 * the closing fldSimple tag is parsed through the dispatcher and kept as the field's result.
	 * WordHelperFunctions.getField then makes the Field, which is registered in mediator.fields,
	 * and also in mediator.mergeFields when its code is merge related.
	 */
	private DocItem readSimpleField(StartElement startElement, XMLEventReader eventReader,
			WordDocumentMediator mediator, DocxDocumentPackage pkg, ResourceCollection documentResources, DocxRelationshipPart part, Table parentTable,
			TableRow parentTableRow, TableCell parentTableCell) throws XMLStreamException, InvalidFormatException, DocumentStudioException {

		FieldCode fieldCode = new FieldCode();
		Attribute instructionAttr = this.getAttributeByName(startElement, "instr");
		if (instructionAttr != null) {
			fieldCode.setCode(instructionAttr.getValue());
		}

		ArrayList<Run> runs = new ArrayList<Run>();
		while (eventReader.hasNext()) {
			XMLEvent e = eventReader.nextEvent();
			if (e.isStartElement()) {
				StartElement se = e.asStartElement();

				if (se.getName().getLocalPart().equals("")) {
					// The result is cast to Run, so this branch relies on the dispatcher returning
					// a Run or null for the matched element.
					Run run = (Run)getParsedDocItem(se, eventReader, mediator, pkg, documentResources, part, parentTable, parentTableRow,
							parentTableCell);
					if (run != null)
						runs.add(run);
				}
			}
			if (e.isEndElement()) {
				EndElement ee = e.asEndElement();
				if (ee.getName().getLocalPart().equals("fldSimple"))
					break;
			}
		}

		Field field = WordHelperFunctions.getField(mediator.getDocument(), fieldCode, runs, false);
		field.setSimpleField(true);
		if (field.getFieldCode().isMergeRelatedField()) {
			mediator.mergeFields.insert(field);
		}
		mediator.fields.insert(field);
		return field;
	}

	/**
	 * Reads one cell: its properties element goes to getCellProperties and every other child start
	 * element to the dispatcher, which receives this cell as the parent so nested paragraphs can
	 * use cell-level styles. Items are kept in document order; null results, such as unrecognised
	 * elements holding no runs, are dropped.
	 */
	private TableCell readTableCell(StartElement startElement, XMLEventReader eventReader, Table parentTable,
			TableRow parentTableRow, WordDocumentMediator mediator, DocxDocumentPackage pkg, ResourceCollection documentResources,
			DocxRelationshipPart part) throws XMLStreamException, InvalidFormatException, DocumentStudioException {

		TableCell cell = new TableCell();

		while (eventReader.hasNext()) {
			XMLEvent e = eventReader.nextEvent();
			if (e.isStartElement()) {
				StartElement se = e.asStartElement();
				if (se.getName().getLocalPart().equals("")) {
					cell.setTableCellProperties(getCellProperties(se, eventReader));
				} else {
					DocItem item = getParsedDocItem(se, eventReader, mediator, pkg, documentResources, part,
							parentTable, parentTableRow, cell);
					if (item != null) {
						cell.getDocItems().add(item);
					}
				}
			}

			if (e.isEndElement()) {
				EndElement ee = e.asEndElement();
				if (ee.getName().getLocalPart().equals(""))
					break;
			}
		}

		return cell;
	}

	/**
	 * Turns a start or end event back into text for the field-result parser, from local names,
	 * attribute names and quoted values, with the joining pieces taken from decodeString.
	 * Namespace prefixes do not appear because only local parts are used; any other event falls
	 * back to XMLEvent.toString.
	 */
	private String eventToString(XMLEvent e) {
		String result = "";
		if (e.isEndElement()) {
			result = Styles.decodeString("");
			EndElement ee = e.asEndElement();
			result += ee.getName().getLocalPart() + PDFCCITT4DecodeFilter.decodeString("");
		} else if (e.isStartElement()) {
			result += Styles.decodeString("");
			StartElement se = e.asStartElement();
			result += se.getName().getLocalPart();
			Iterator<?> attributes = se.getAttributes();
			while (attributes.hasNext()) {
				result += PDFCCITT4DecodeFilter.decodeString("");
				Attribute a = (Attribute) attributes.next();
				result += a.getName().getLocalPart() + Styles.decodeString("") + a.getValue() + "\"";
			}
			result += PDFCCITT4DecodeFilter.decodeString("");
		} else {
			result = e.toString();
		}
		return result;
	}

	/**
	 * Reads a shape element into an inline WordImage: width and height come from its style
	 * attribute and the picture reference from an imagedata child, read until the closing shape
	 * tag.
	 */
	private DocImage readPictImage(StartElement pictElement, XMLEventReader eventReader,
			DocxDocumentPackage pkg, DocxRelationshipPart part, ResourceCollection documentResources) throws XMLStreamException, DocumentStudioException,
	InvalidFormatException {
		WordImage currentItem = new WordImage(documentResources);

		// Attribute:: style
		Attribute style = this.getAttributeByName(pictElement, "style");
		if ((style != null) && (!style.getValue().isEmpty())) {
			String stringStyle = style.getValue();
			// The style string is split into declarations and each into a name and a value;
			// entries that do not split into exactly two parts are skipped, and only width and
			// height are used, converted to points by parseLength.
			String[] parts = stringStyle.split(Styles.decodeString(""), -1);
			for (String s1 : parts) {
				String[] pair = s1.split(PDFCCITT4DecodeFilter.decodeString(""), -1);
				if (pair.length != 2) {
					continue;
				} else {
					if (pair[0].equals("width")) {
						currentItem.setWidth(parseLength(pair[1]));
					} else if (pair[0].equals("height")) {
						currentItem.setHeight(parseLength(pair[1]));
					}
				}
			}

		}

		currentItem.setInLine(true);

		boolean isContained = false;
		while (eventReader.hasNext()) {
			XMLEvent e = eventReader.nextEvent();
			if (e.isStartElement()) {
				StartElement se = e.asStartElement();
				// Element:: imagedata
				if (se.getName().getLocalPart().equals("imagedata")) {
					// isContained is set as soon as imagedata is seen, whether or not its
					// reference attribute is present.
					isContained = true;
					Attribute attr = getAttributeByName(se, "");
					if (attr != null) {
						// The resource name is the part's target URI, a comma and the attribute
						// value, or the bare value when part is null; the same string is
						// registered as a DocxImageResource and stored on the image.
						String targetURI = "";
						if (part != null) {
							targetURI = part.getTargetURI() + ",";
						}
						DocxImageResource resource = new DocxImageResource(pkg, part, targetURI + attr.getValue());
						documentResources.addResource(resource);
						currentItem.setResourceName(targetURI + attr.getValue());
						currentItem.setImageFormat(resource.getImageFormat());
					}
				}
			}

			if (e.isEndElement()) {
				EndElement ee = e.asEndElement();
				if (ee.getName().getLocalPart().equals("shape")) {
					break;
				}
			}
		}
		// Returning null when no imagedata was met lets readPictOrObject keep scanning for another
		// shape.
		if (isContained)
			return currentItem;
		else
			return null;
	}
	
	/**
	 * Converts a style length to points: the first match of one pattern gives the number, the
	 * first match of a second pattern gives the unit, and the matching MeasurementUnit branch
	 * converts it. No number match, or a number Float cannot parse, gives 0; a unit matching no
	 * branch returns the number unchanged, so 2 in the INCHES branch becomes 144 while an unknown
	 * unit keeps 2.
	 */
	private float parseLength(String value) {
		float number = 0;
		String regx = Styles.decodeString("");
		Pattern pattern = Pattern.compile(regx);
		Matcher m = pattern.matcher(value);
		if (m.find()) {
			try {
				number = Float.parseFloat(m.group(0));
			} catch (NumberFormatException nfe) {
				return 0;
			}
			pattern = Pattern.compile(PDFCCITT4DecodeFilter.decodeString(""));
			m = pattern.matcher(value);
			String unit = "";
			if (m.find())
				unit = m.group(0);
			if (unit.equals(Styles.decodeString("")))
				number = (float) CoreUtils.convertToPoints(MeasurementUnit.POINTS, number);
			else if (unit.equals(PDFCCITT4DecodeFilter.decodeString("")))
				number = (float) CoreUtils.convertToPoints(MeasurementUnit.INCHES, number);
			else if (unit.equals(""))
				number = (float) CoreUtils.convertToPoints(MeasurementUnit.CENTIMETERS, number);
			else if (unit.equals(Styles.decodeString("")))
				number = (float) CoreUtils.convertToPoints(MeasurementUnit.MILLIMETERS, number);
			else if (unit.equals(PDFCCITT4DecodeFilter.decodeString("")))
				number = (float) CoreUtils.convertToPoints(MeasurementUnit.PICAS, number);
		}
		return number;
	}

	/**
	 * Appends each gridCol width, converted from twips to points, to the table's grid list in
	 * document order until the closing tag; 1440 twips adds 72. A gridCol without the attribute
	 * adds nothing, so every later width moves one index lower.
	 */
	private void readGridColumns(StartElement gridElement, XMLEventReader eventReader, Table table)
			throws XMLStreamException {

		while (eventReader.hasNext()) {
			XMLEvent e = eventReader.nextEvent();
			if (e.isStartElement()) {
				StartElement se = e.asStartElement();

				if (se.getName().getLocalPart().equals("gridCol")) {
					Attribute attr = getAttributeByName(se, "");
					if (attr != null) {
						table.getGridColumnWidths()
								.add((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, Integer.parseInt(attr.getValue())));
					}
				}
			}

			if (e.isEndElement()) {
				EndElement ee = e.asEndElement();
				if (ee.getName().getLocalPart().equals(""))
					break;
			}
		}
	}

	/**
	 * Seven-argument form: forwards with no enclosing row or cell.
	 */
	public DocItem getParsedDocItem(StartElement startElement, XMLEventReader eventReader, WordDocumentMediator documentMediator,
			DocxDocumentPackage documentPackage, ResourceCollection rc, DocxRelationshipPart part, Table tbl)
					throws XMLStreamException, InvalidFormatException, DocumentStudioException {
		return getParsedDocItem(startElement, eventReader, documentMediator, documentPackage, rc, part, tbl, null);
	}


	/**
	 * Maps a wrapText attribute to WrapText; a null attribute, one with another local name, or an
	 * unknown value all give BOTH_SIDES.
	 */
	private WrapText parseWrapText(Attribute attr) {
		WrapText wrapText = WrapText.BOTH_SIDES;
		if (attr != null) {
			if (attr.getName().getLocalPart().equals("wrapText")) {
				if (attr.getValue().equals("bothSides"))
					wrapText = WrapText.BOTH_SIDES;
				else if (attr.getValue().equals("largest"))
					wrapText = WrapText.LARGEST;
				else if (attr.getValue().equals("left"))
					wrapText = WrapText.LEFT;
				else if (attr.getValue().equals("right"))
					wrapText = WrapText.RIGHT;
			}
		}
		return wrapText;
	}

	/**
	 * Scans the text box element for its txbxContent child and hands that to readTextBoxChildren,
	 * which fills textBox; stops at the text box's own closing tag. Nothing is consumed when the
	 * element is null or has another name.
	 */
	private void readTextBoxContent(StartElement textBoxElement, XMLEventReader eventReader,
			WordDocumentMediator mediator, TextBox textBox, DocxDocumentPackage pkg, ResourceCollection documentResources,
			DocxRelationshipPart part, Table parentTable, TableRow parentTableRow, TableCell parentTableCell) throws XMLStreamException, InvalidFormatException, DocumentStudioException {
		if (textBoxElement == null || !textBoxElement.getName().getLocalPart().equals(""))
			return;
		while (eventReader.hasNext()) {
			XMLEvent e = eventReader.nextEvent();
			if (e.isStartElement()) {
				StartElement se = e.asStartElement();
				// Element:: txbxContent
				if (se.getName().getLocalPart().equals("txbxContent")) {
					readTextBoxChildren(se, eventReader, mediator, textBox, pkg, documentResources, part, parentTable, parentTableRow,
							parentTableCell);
				}
			}
			if (e.isEndElement()) {
				EndElement ee = e.asEndElement();
				if (ee.getName().getLocalPart().equals(""))
					break;
			}
		}
	}

	/**
	 * Fills the four script font slots of rp (cs, ascii, ansi, eastAsia) from a font element. A
	 * theme value of majorHAnsi or minorHAnsi takes the latin entry of the mediator's major or
	 * minor font group; other theme values are ignored. The explicit name attribute is used only
	 * while the slot is still empty, so a theme font, or a value already on a reused rp, wins over
	 * it. The slot getters must not return null.
	 */
	private void readFontTheme(StartElement startElement, WordDocumentMediator mediator, RunProperties rp) {

		// For each script the theme attribute is read first and the explicit font name is used
		// only when the theme gave no font.
		Attribute attr = getAttributeByName(startElement, "cstheme");
		if (attr != null) {
			if (attr.getValue().equals("majorHAnsi")) {

				// Every theme value recognised here, for any script, reads the latin entry; the
				// group must map it to a ThemeFont or the cast fails.
				if (mediator.getMajorFontGroup().containsKey("latin")) {
					ThemeFont tempFont = (ThemeFont) mediator.getMajorFontGroup().get("latin");
					rp.setCs(tempFont.Typeface);
				}
			} else if (attr.getValue().equals("minorHAnsi")) {

				if (mediator.getMinorFontGroup().containsKey("latin")) {
					ThemeFont tempFont = (ThemeFont) mediator.getMinorFontGroup().get("latin");
					rp.setCs(tempFont.Typeface);
				}
			}
		}

		if (rp.getCs().isEmpty()) {
			attr = getAttributeByName(startElement, "");
			if (attr != null) {
				if (rp.getCs().isEmpty()) {
					String fontName = attr.getValue();
					if (!fontName.isEmpty()) {
						rp.setCs(fontName);
					}
				}
			}
		}

		attr = getAttributeByName(startElement, "hAsciiTheme");
		if (attr != null) {
			if (attr.getValue().equals("majorHAnsi")) {

				if (mediator.getMajorFontGroup().containsKey("latin")) {
					ThemeFont tempFont = (ThemeFont) mediator.getMajorFontGroup().get("latin");
					rp.setAscii(tempFont.Typeface);
				}
			} else if (attr.getValue().equals("minorHAnsi")) {

				if (mediator.getMinorFontGroup().containsKey("latin")) {
					ThemeFont tempFont = (ThemeFont) mediator.getMinorFontGroup().get("latin");
					rp.setAscii(tempFont.Typeface);
				}
			}
		}

		if (rp.getAscii().isEmpty()) {
			attr = getAttributeByName(startElement, "ascii");
			if (attr != null) {
				if (rp.getAscii().isEmpty()) {
					String fontName = attr.getValue();
					if (!fontName.isEmpty()) {
						rp.setAscii(fontName);
					}
				}
			}
		}

		attr = getAttributeByName(startElement, "hAnsiTheme");
		if (attr != null) {
			if (attr.getValue().equals("majorHAnsi")) {

				if (mediator.getMajorFontGroup().containsKey("latin")) {
					ThemeFont tempFont = (ThemeFont) mediator.getMajorFontGroup().get("latin");
					rp.setAnsi(tempFont.Typeface);
				}
			} else if (attr.getValue().equals("minorHAnsi")) {

				if (mediator.getMinorFontGroup().containsKey("latin")) {
					ThemeFont tempFont = (ThemeFont) mediator.getMinorFontGroup().get("latin");
					rp.setAnsi(tempFont.Typeface);
				}
			}
		}

		if (rp.getAnsi().isEmpty()) {
			attr = getAttributeByName(startElement, "hAnsi");
			if (attr != null) {
				if (rp.getAnsi().isEmpty()) {
					String fontName = attr.getValue();
					if (!fontName.isEmpty()) {
						rp.setAnsi(fontName);
					}
				}
			}
		}

		attr = getAttributeByName(startElement, "eastAsiaTheme");
		if (attr != null) {
			if (attr.getValue().equals("majorHAnsi")) {

				if (mediator.getMajorFontGroup().containsKey("latin")) {
					ThemeFont tempFont = (ThemeFont) mediator.getMajorFontGroup().get("latin");
					rp.setEastAsia(tempFont.Typeface);
				}
			} else if (attr.getValue().equals("minorHAnsi")) {

				if (mediator.getMinorFontGroup().containsKey("latin")) {
					ThemeFont tempFont = (ThemeFont) mediator.getMinorFontGroup().get("latin");
					rp.setEastAsia(tempFont.Typeface);
				}
			}
		}

		if (rp.getEastAsia().isEmpty()) {
			attr = getAttributeByName(startElement, "eastAsia");
			if (attr != null) {
				if (rp.getEastAsia().isEmpty()) {
					String fontName = attr.getValue();
					if (!fontName.isEmpty()) {
						rp.setEastAsia(fontName);
					}
				}
			}
		}
	}

	/**
	 * Starts from a fresh RunProperties.
	 */
	public RunProperties getRunProperties(StartElement startElement, XMLEventReader eventReader, WordDocumentMediator documentMediator)
			throws XMLStreamException {
		return getRunProperties(startElement, eventReader, documentMediator, null);
	}

	/**
	 * Vertical counterpart of readHorizontalPosition, filling positionY and the vertical reference
	 * and alignment of dp from a positionV element until its closing tag; nothing is consumed when
	 * the element is null or has another name.
	 */
	private void readVerticalPosition(StartElement vPositionElement, XMLEventReader eventReader,
			DrawingProperties dp) throws XMLStreamException {

		if (vPositionElement == null || !vPositionElement.getName().getLocalPart().equals("positionV"))
			return;

		// Attribute:: relativeFrom
		Attribute relativeFromAttr = getAttributeByName(vPositionElement, "relativeFrom");

		// Value:: page, margin, line, topMargin, bottomMargin, insideMargin, outsideMargin

		if (relativeFromAttr != null && relativeFromAttr.getValue().length() > 3) {
			String value = relativeFromAttr.getValue();
			// First letters decide, except for p: the third letter g separates "page" (PAGE) from
			// "paragraph" (PARAGRAPH). The length test above guards charAt(2), so values of three
			// characters or fewer are ignored.
			if (value.charAt(0) == 'p') {
				if (value.charAt(2) == 'g')
					dp.setVRelativePosition(VRelativePosition.PAGE);
				else
					dp.setVRelativePosition(VRelativePosition.PARAGRAPH);
			} else if (value.charAt(0) == 'b') {
				dp.setVRelativePosition(VRelativePosition.BOTTOM_MARGIN);
			} else if (value.charAt(0) == 'i') {
				dp.setVRelativePosition(VRelativePosition.INSIDE_MARGIN);
			} else if (value.charAt(0) == 'l') {
				dp.setVRelativePosition(VRelativePosition.LINE);
			} else if (value.charAt(0) == 'm') {
				dp.setVRelativePosition(VRelativePosition.MARGIN);
			} else if (value.charAt(0) == 't') {
				dp.setVRelativePosition(VRelativePosition.TOP_MARGIN);
			} else if (value.charAt(0) == 'o') {
				dp.setVRelativePosition(VRelativePosition.OUTSIDE_MARGIN);
			}
		}

		// Reset before reading, so only an align child inside this element can set the vertical
		// alignment.
		dp.setVAlignment(DrawingVAlignment.NO_ALIGNMENT);

		boolean insideElem = false;
		while (eventReader.hasNext()) {
			XMLEvent e1 = eventReader.nextEvent();

			if (e1.isStartElement()) {
				StartElement se1 = e1.asStartElement();

				if (se1.getName().getLocalPart().equals("posOffset")) {
					insideElem = true;
				}
				if (se1.getName().getLocalPart().equals("align")) {
					dp.setVAlignment(readVerticalAlign(se1, eventReader));
				}
			}

			if (e1.isCharacters() && insideElem) {
				Characters c = e1.asCharacters();
				// EMU to points, as for X: 457200 becomes 36 points.
				dp.setPositionY((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, Float.parseFloat(c.getData())));
			}

			if (e1.isEndElement()) {
				EndElement ee = e1.asEndElement();

				if (ee.getName().getLocalPart().equals("positionV"))
					break;
				else if (ee.getName().getLocalPart().equals("posOffset"))
					insideElem = false;
			}
		}
	}

	/**
	 * Adds a true entry to cnfstyles for each attribute whose value is "true" or "1". Any other
	 * value leaves the map alone, so a flag already true is never cleared and an absent region
	 * simply has no entry. The map belongs to the caller's properties object and is changed in
	 * place; no events are consumed.
	 */
	private void readTableRegionFlags(StartElement startElementcnfStyle, HashMap<TableRegion, Boolean> cnfstyles) {
		// Attribute:: evenHBand
		Attribute attr = getAttributeByName(startElementcnfStyle, "evenHBand");
		if (attr != null) {
			if (attr.getValue().equals("true") || attr.getValue().equals("1")) {
				if (cnfstyles.containsKey(TableRegion.EVEN_ROW_BANDING))
					cnfstyles.remove(TableRegion.EVEN_ROW_BANDING);
				cnfstyles.put(TableRegion.EVEN_ROW_BANDING, true);
			}
		}
		// Attribute:: evenVBand
		attr = getAttributeByName(startElementcnfStyle, "evenVBand");
		if (attr != null) {
			if (attr.getValue().equals("true") || attr.getValue().equals("1")) {
				if (cnfstyles.containsKey(TableRegion.EVEN_COLUMN_BANDING))
					cnfstyles.remove(TableRegion.EVEN_COLUMN_BANDING);
				cnfstyles.put(TableRegion.EVEN_COLUMN_BANDING, true);
			}
		}
		// Attribute:: firstColumn
		attr = getAttributeByName(startElementcnfStyle, "firstColumn");
		if (attr != null) {
			if (attr.getValue().equals("true") || attr.getValue().equals("1")) {
				if (cnfstyles.containsKey(TableRegion.FIRST_COLUMN))
					cnfstyles.remove(TableRegion.FIRST_COLUMN);
				cnfstyles.put(TableRegion.FIRST_COLUMN, true);
			}
		}
		// Attribute:: firstRow
		attr = getAttributeByName(startElementcnfStyle, "firstRow");
		if (attr != null) {
			if (attr.getValue().equals("true") || attr.getValue().equals("1")) {
				if (cnfstyles.containsKey(TableRegion.FIRST_ROW))
					cnfstyles.remove(TableRegion.FIRST_ROW);
				cnfstyles.put(TableRegion.FIRST_ROW, true);
			}
		}
		attr = getAttributeByName(startElementcnfStyle, "");
		if (attr != null) {
			if (attr.getValue().equals("true") || attr.getValue().equals("1")) {
				if (cnfstyles.containsKey(TableRegion.TOP_LEFT))
					cnfstyles.remove(TableRegion.TOP_LEFT);
				cnfstyles.put(TableRegion.TOP_LEFT, true);
			}
		}
		// Attribute:: firstRowLastColumn
		attr = getAttributeByName(startElementcnfStyle, "firstRowLastColumn");
		if (attr != null) {
			if (attr.getValue().equals("true") || attr.getValue().equals("1")) {
				if (cnfstyles.containsKey(TableRegion.TOP_RIGHT))
					cnfstyles.remove(TableRegion.TOP_RIGHT);
				cnfstyles.put(TableRegion.TOP_RIGHT, true);
			}
		}
		// Attribute:: lastColumn
		attr = getAttributeByName(startElementcnfStyle, "lastColumn");
		if (attr != null) {
			if (attr.getValue().equals("true") || attr.getValue().equals("1")) {
				if (cnfstyles.containsKey(TableRegion.LAST_COLUMN))
					cnfstyles.remove(TableRegion.LAST_COLUMN);
				cnfstyles.put(TableRegion.LAST_COLUMN, true);
			}
		}
		// Attribute:: lastRow
		attr = getAttributeByName(startElementcnfStyle, "lastRow");
		if (attr != null) {
			if (attr.getValue().equals("true") || attr.getValue().equals("1")) {
				if (cnfstyles.containsKey(TableRegion.LAST_ROW))
					cnfstyles.remove(TableRegion.LAST_ROW);
				cnfstyles.put(TableRegion.LAST_ROW, true);
			}
		}
		// Attribute:: lastRowFirstColumn
		attr = getAttributeByName(startElementcnfStyle, "lastRowFirstColumn");
		if (attr != null) {
			if (attr.getValue().equals("true") || attr.getValue().equals("1")) {
				if (cnfstyles.containsKey(TableRegion.BOTTOM_LEFT))
					cnfstyles.remove(TableRegion.BOTTOM_LEFT);
				cnfstyles.put(TableRegion.BOTTOM_LEFT, true);
			}
		}
		// Attribute:: lastRowLastColumn
		attr = getAttributeByName(startElementcnfStyle, "lastRowLastColumn");
		if (attr != null) {
			if (attr.getValue().equals("true") || attr.getValue().equals("1")) {
				if (cnfstyles.containsKey(TableRegion.BOTTOM_RIGHT))
					cnfstyles.remove(TableRegion.BOTTOM_RIGHT);
				cnfstyles.put(TableRegion.BOTTOM_RIGHT, true);
			}
		}
		attr = getAttributeByName(startElementcnfStyle, "");
		if (attr != null) {
			if (attr.getValue().equals("true") || attr.getValue().equals("1")) {
				if (cnfstyles.containsKey(TableRegion.BANDED_ROWS))
					cnfstyles.remove(TableRegion.BANDED_ROWS);
				cnfstyles.put(TableRegion.BANDED_ROWS, true);
			}
		}
		attr = getAttributeByName(startElementcnfStyle, "");
		if (attr != null) {
			if (attr.getValue().equals("true") || attr.getValue().equals("1")) {
				if (cnfstyles.containsKey(TableRegion.BANDED_COLUMNS))
					cnfstyles.remove(TableRegion.BANDED_COLUMNS);
				cnfstyles.put(TableRegion.BANDED_COLUMNS, true);
			}
		}
	}

	/**
	 * Builds a fresh ParagraphProperties from the children of a paragraph-properties element,
	 * consuming events through its closing tag. Nested groups such as numPr, tabs, run properties
	 * and borders go to their own readers, which consume their children. Bits in
	 * explicitlySetParaProperties record settings that came from the document: 1 for alignment
	 * here, 4 and 8 from readNumPr.
	 */
	public ParagraphProperties getParagraphProperties(StartElement startElement, 
			XMLEventReader eventReader, WordDocumentMediator documentMediator) throws XMLStreamException {

		ParagraphProperties prop = new ParagraphProperties();

		while (eventReader.hasNext()) {

			XMLEvent e = eventReader.nextEvent();

			if (e.isEndElement()) {
				EndElement ee = e.asEndElement();
				if (ee.getName().getLocalPart().equals(""))
					break;
			}
			if (!e.isStartElement())
				continue;
			StartElement se = e.asStartElement();

			// Element:: sectPr
			if (se.getName().getLocalPart().equals("sectPr")) {
				// A section-properties block is skipped whole and only flagged, so none of its
				// children reach the checks below.
				skipUntilEnd("sectPr", eventReader);
				prop.setContainsSection(true);
			}

			// Element:: pageBreakBefore
			if (se.getName().getLocalPart().equals("pageBreakBefore")) {
				// Attribute:: val
				Attribute attr = getAttributeByName(se, "val");
				// With no val nothing is set; "false" or "0" turn the break off and every other
				// value turns it on.
				if (attr != null) {
					// Value: 0, 1, false, true
					if (attr.getValue().equals("false") || attr.getValue().equals("0")) {
						prop.setPageBreakBefore(false);
					} else
						prop.setPageBreakBefore(true);
				}
			}

			// Element::pStyle
			if (se.getName().getLocalPart().equals("pStyle")) {
				// Attribute:: val
				Attribute attr = getAttributeByName(se, "val");
				if (attr != null && !attr.getValue().isEmpty()) {
					prop.setStyleID(attr.getValue());
				}
			}

			// Indents in twips become points, so 720 becomes 36. start is read before left and end
			// before right, so when both names appear the later one wins.
			if (se.getName().getLocalPart().equals("")) {
				// Attribute:: start
				Attribute attr = getAttributeByName(se, "start");
				if (attr != null && !attr.getValue().isEmpty()) {
					prop.setLeftIndent((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, Float.parseFloat(attr
							.getValue())));
				}
				// Attribute:: left
				attr = getAttributeByName(se, "left");
				if (attr != null && !attr.getValue().isEmpty()) {
					prop.setLeftIndent((float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS,
							Float.parseFloat(attr.getValue())));
				}
				// Attribute:: end
				attr = getAttributeByName(se, "end");
				if (attr != null && !attr.getValue().isEmpty()) {
					prop.setRightIndent((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS,
							Float.parseFloat(attr.getValue())));
				}
				// Attribute:: right
				attr = getAttributeByName(se, "right");
				if (attr != null && !attr.getValue().isEmpty()) {
					prop.setRightIndent((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS,
							Float.parseFloat(attr.getValue())));
				}
				// Attribute:: hanging
				attr = getAttributeByName(se, "hanging");
				if (attr != null && !attr.getValue().isEmpty()) {
					prop.setHanging((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, Float.parseFloat(attr
							.getValue())));
					// Hanging and first-line indents exclude each other: setting one resets the
					// other to 0 only while it still equals 2.1474836E09F, so a value already read
					// from the same element is left alone.
					if (prop.getFirstLineIndent() == 2.1474836E09F)
						prop.setFirstLineIndent(0);
				}
				// Attribute:: firstLine
				attr = getAttributeByName(se, "firstLine");
				if (attr != null && !attr.getValue().isEmpty()) {
					prop.setFirstLineIndent((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, Float.parseFloat(attr
							.getValue())));
					if (prop.getHanging() == 2.1474836E09F)
						prop.setHanging(0);
				}
			}

			if (se.getName().getLocalPart().equals("")) {
				// Attribute:: val
				Attribute attr = getAttributeByName(se, "val");
				// "end" and "right" both give RIGHT, "start" and "left" give LEFT; explicit bit 1
				// is set for any non-empty val, even one no branch matches.
				if (attr != null && !attr.getValue().isEmpty()) {
					String val = attr.getValue();
					if (val.equals("both"))
						prop.sethAlignment(HAlignment.JUSTIFY);
					else if (val.equals("center"))
						prop.sethAlignment(HAlignment.CENTER);
					else if (val.equals("distribute"))
						prop.sethAlignment(HAlignment.DISTRIBUTE);
					else if (val.equals("end"))
						prop.sethAlignment(HAlignment.RIGHT);
					else if (val.equals("right"))
						prop.sethAlignment(HAlignment.RIGHT);
					else if (val.equals("numTab"))
						prop.sethAlignment(HAlignment.LIST);
					else if (val.equals("start"))
						prop.sethAlignment(HAlignment.LEFT);
					else if (val.equals("left"))
						prop.sethAlignment(HAlignment.LEFT);
					prop.setExplicitlySetParaProperties(prop.getExplicitlySetParaProperties() | 1);
				}
			}

			// Element:: contextualSpacing
			if (se.getName().getLocalPart().equals("contextualSpacing")) {
				// Presence alone turns contextual spacing on; no val is read.
				prop.setContextualSpace(true);
			}

			// Element:: spacing
			if (se.getName().getLocalPart().equals("spacing")) {

				// Attribute:: after
				Attribute attr = getAttributeByName(se, "after");
				// Twips to points: after 240 becomes 12. afterLines and beforeLines are read after
				// after and before, so when both forms are present the Lines value overwrites,
				// converted the same way.
				if (attr != null && !attr.getValue().isEmpty()) {
					prop.setSpaceAfter((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, Float
							.parseFloat(attr.getValue())));
				}

				// Attribute:: afterLines
				attr = getAttributeByName(se, "afterLines");
				if (attr != null && !attr.getValue().isEmpty()) {
					prop.setSpaceAfter((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, Float.parseFloat(attr
							.getValue())));
				}

				// Attribute:: before
				attr = getAttributeByName(se, "before");
				if (attr != null && !attr.getValue().isEmpty()) {
					prop.setSpaceBefore((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, Float.parseFloat(attr
							.getValue())));
				}

				// Attribute:: beforeLines
				attr = getAttributeByName(se, "beforeLines");
				if (attr != null && !attr.getValue().isEmpty()) {
					prop.setSpaceBefore((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, Float.parseFloat(attr
							.getValue())));
				}

				// Attribute:: line
				attr = getAttributeByName(se, "line");
				if (attr != null && !attr.getValue().isEmpty()) {
					// The line value is stored as read, without conversion; lineRule, read next,
					// records the spacing rule beside it, and an unknown rule leaves the previous
					// one.
					float line = Float.parseFloat(attr.getValue());
					prop.setLineSpacing(line);
				}

				// Attribute:: lineRule
				attr = getAttributeByName(se, "lineRule");
				if (attr != null) {
					// Value: auto, exact, atLeast
					String lineRuleValue = attr.getValue();
					if (lineRuleValue.equals("auto")) {
						prop.setLineSpacingRule(SpacingRule.AUTO);
					} else if (lineRuleValue.equals("exact")) {
						prop.setLineSpacingRule(SpacingRule.EXACT);
					} else if (lineRuleValue.equals("atLeast")) {
						prop.setLineSpacingRule(SpacingRule.ATLEAST);
					}
				}
			}

			// Element:: keepLines
			if (se.getName().getLocalPart().equals("keepLines")) {
				prop.setKeepLinesTogetherInSamePage(true);
			}

			// Element:: numPr
			if (se.getName().getLocalPart().equals("numPr")) {
				readNumPr(se, eventReader, prop);
			}

			if (se.getName().getLocalPart().equals("")) {
				// The nested run-property element is read into a fresh RunProperties that replaces
				// any earlier one.
				prop.setRunProperties(getRunProperties(se, eventReader, documentMediator));
			}

			// Element:: tabs
			if (se.getName().getLocalPart().equals("tabs")) {
				readTabs(se, eventReader, prop);
			}

			if (se.getName().getLocalPart().equals("")) {
				// readParaBorder returns without consuming when the element name differs;
				// otherwise it stores a new ParaBorder on prop.
				readParaBorder(se, eventReader, prop);
			}
		}

		return prop;
	}

	/**
	 * Builds a Run from the events that begin with startElement, stopping at the closing tag
	 * tested near the bottom. Text elements become TextItems whose following character events are
	 * appended to the last item; symbols, breaks, lastRenderedPageBreak and tab become items of
	 * their own, and any other start element goes back through the dispatcher.
	 */
	private Run readRun(StartElement startElement, XMLEventReader eventReader, WordDocumentMediator mediator,
			DocxDocumentPackage pkg, ResourceCollection documentResources, DocxRelationshipPart part, Table parentTable, TableRow parentTableRow, TableCell parentTableCell)
					throws XMLStreamException, InvalidFormatException, DocumentStudioException {

		Run run = new Run();

		// The start element itself is the first event processed.
		XMLEvent e = startElement;
		// startedText turns on at a text element and off at its closing tag, so whitespace between
		// other children is never added to a TextItem.
		boolean startedText = false;
		boolean exists = true;
		while (exists) {
			if (e.isStartElement()) {
				StartElement se = e.asStartElement();
				String name = se.getName().getLocalPart();
				if (name.equals("")) {
					// New properties replace the run's current ones; text items created earlier
					// keep the object they were given.
					RunProperties rp = getRunProperties(se, eventReader, mediator);
					run.setRunProperties(rp);
				} else if (name.equals("")) {
					TextItem text = new TextItem();
					text.setTag(new TextItemTag(text));
					text.setPreserveSpaces(false);
					startedText = true;

					// Attribute:: space
					Attribute preserve_space = getAttributeByName(se, "space");
					if (preserve_space != null) {
						if (preserve_space.getValue().equals("preserve")) {
							text.setPreserveSpaces(true);
						}
					}

					text.setRunProperties(run.getRunProperties());
					run.add(text);
				} else if (name.equals("")) {
					TextItem text = new TextItem();
					text.setTag(new TextItemTag(text));
					text.setPreserveSpaces(false);

					// A symbol can come without any run properties, so an empty set is created
					// first for the font below to be written into.
					if (run.getRunProperties() == null) {
						run.setRunProperties(new RunProperties());
					}

					text.setRunProperties(run.getRunProperties());

					// Attribute:: font
					Attribute font = getAttributeByName(se, "font");
					// The symbol's font is written to the run's RunProperties as the font name and
					// in all four script slots, so it governs the whole run rather than this item
					// alone.
					if (font != null) {
						run.getRunProperties().setFontName(font.getValue());
						String fontvalue = font.getValue();
						run.getRunProperties().setAnsi(fontvalue);
						run.getRunProperties().setAscii(fontvalue);
						run.getRunProperties().setEastAsia(fontvalue);
						run.getRunProperties().setCs(fontvalue);
					}

					// Attribute:: char
					Attribute symble = getAttributeByName(se, "char");
					if (symble != null) {
						// char is a hex code cut to one char: "F0B7" gives 0xF0B7. Without it the
						// item keeps its initial text.
						char symbleValue = (char) Integer.parseInt(symble.getValue(), 16);
						text.setText(String.valueOf(symbleValue));
					}

					run.add(text);
				} else if (name.equals("")) {
					// A break defaults to LINE; only page and column change it, so an unrecognised
					// type stays a line break.
					BreakType breakType = BreakType.LINE;

					// Attribute:: type
					Attribute attr = getAttributeByName(se, "type");
					if (attr != null) {
						String val = attr.getValue();

						if (val.isEmpty() || val == "textWrapping") {
							breakType = BreakType.LINE;
						} else if (val.equals("page")) {
							breakType = BreakType.PAGE;
						} else if (val.equals("column")) {
							breakType = BreakType.COLUMN;
						}
					}

					Break b = new Break(breakType);
					run.add(b);
				} else if (name.equals("lastRenderedPageBreak")) {
					Break b = new Break(BreakType.LAST_RENDERED_PAGE_BREAK);
					run.add(b);
				} else if (name.equals("tab")) {
					Break b = new Break(BreakType.TAB);
					run.add(b);
				} else {
					DocItem item = getParsedDocItem(se, eventReader, mediator, pkg, documentResources, part, 
							parentTable, parentTableRow, parentTableCell);
					if (item != null)
						run.add(item);
				}
			}
			// Text may arrive in several Characters events; each is appended to the last item when
			// that item is a TextItem.
			if (e.isCharacters() && startedText) {
				Characters c = e.asCharacters();
				if (run != null && run.getCount() > 0) {
					DocItem item = run.getItem(run.getCount() - 1);
					if (item instanceof TextItem) {
						TextItem indx = (TextItem) item;
						indx.setText(indx.getText() + c.getData());
					}
				}
			}
			// The run's closing tag is tested before the text closing tag that clears startedText.
			if (e.isEndElement()) {
				EndElement ee = e.asEndElement();
				if (ee.getName().getLocalPart().equals(""))
					break;
				if (ee.getName().getLocalPart().equals(""))
					startedText = false;
			}
			// Running out of events ends the loop, and the run is returned as built so far.
			exists = eventReader.hasNext();
			if (exists)
				e = eventReader.nextEvent();
		}
		return run;
	}

	/**
	 * Reads offset and size from a transform element into shapeProperties, converting EMU to
	 * points at 12700 per point, until its closing tag. Each value is set only when its attribute
	 * is present; nothing is consumed for a null or misnamed element.
	 */
	private void readOffsetExtent(StartElement transformElement, XMLEventReader eventReader,
			ShapeProperties shapeProperties) throws XMLStreamException {
		if (transformElement == null || !transformElement.getName().getLocalPart().equals(""))
			return;

		while (eventReader.hasNext()) {
			XMLEvent e = eventReader.nextEvent();

			if (e.isStartElement()) {
				StartElement se = e.asStartElement();

				// Element:: off
				if (se.getName().getLocalPart().equals("off")) {
					Attribute attr1 = getAttributeByName(se, "");
					Attribute attr2 = getAttributeByName(se, "");

					if (attr1 != null)
						shapeProperties.setOffsetX((float)CoreUtils.convertToPoints(MeasurementUnit.EMU, Float
								.parseFloat(attr1.getValue())));
					if (attr2 != null)
						shapeProperties.setOffsetY((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, Float
								.parseFloat(attr2.getValue())));
				}
				if (se.getName().getLocalPart().equals("")) {
					Attribute attr1 = getAttributeByName(se, "");
					Attribute attr2 = getAttributeByName(se, "");

					if (attr1 != null)
						shapeProperties.setExtentX((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, Float
								.parseFloat(attr1.getValue())));
					if (attr2 != null)
						shapeProperties.setExtentY((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, Float
								.parseFloat(attr2.getValue())));
				}
			}

			if (e.isEndElement()) {
				EndElement ee = e.asEndElement();
				if (ee.getName().getLocalPart().equals(""))
					break;
			}
		}
	}

	/**
	 * Sets the four text insets from attributes, EMU to points (91440 becomes 7.2), then reads
	 * autofit children until the closing bodyPr tag; when several autofit elements appear the last
	 * one wins. Nothing is consumed for a null or misnamed element.
	 */
	private void readBodyProperties(StartElement bodyPrElement, XMLEventReader eventReader,
			BodyProperties bodyProperties) throws XMLStreamException {
		if (bodyPrElement == null || !bodyPrElement.getName().getLocalPart().equals("bodyPr"))
			return;
		Attribute leftInset = getAttributeByName(bodyPrElement, "");

		Attribute topInset = getAttributeByName(bodyPrElement, "");

		Attribute rightInset = getAttributeByName(bodyPrElement, "");

		Attribute bottomInset = getAttributeByName(bodyPrElement, "");

		if (leftInset != null)
			bodyProperties.setLeftInset((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, Float
					.parseFloat(leftInset.getValue())));
		if (topInset != null)
			bodyProperties.setTopInset((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, Float
					.parseFloat(topInset.getValue())));
		if (rightInset != null)
			bodyProperties.setRightInset((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, Float
					.parseFloat(rightInset.getValue())));
		if (bottomInset != null)
			bodyProperties.setBottomInset((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, Float
					.parseFloat(bottomInset.getValue())));

		while (eventReader.hasNext()) {
			XMLEvent e = eventReader.nextEvent();

			if (e.isStartElement()) {
				StartElement se = e.asStartElement();
				// Element:: noAutofit
				if (se.getName().getLocalPart().equals("noAutofit")) {
					bodyProperties.setAutoFit(AutoFit.NO_AUTO_FIT);
				}
				// Element:: normAutofit
				if (se.getName().getLocalPart().equals("normAutofit")) {
					bodyProperties.setAutoFit(AutoFit.NORMAL_AUTO_FIT);
				}
				// Element:: spAutoFit
				if (se.getName().getLocalPart().equals("spAutoFit")) {
					bodyProperties.setAutoFit(AutoFit.SHAPE_AUTO_FIT);
				}
			}

			if (e.isEndElement()) {
				EndElement ee = e.asEndElement();
				if (ee.getName().getLocalPart().equals("bodyPr")) {
					break;
				}
			}
		}
	}

	/**
	 * Eight-argument form: forwards with no enclosing cell.
	 */
	public DocItem getParsedDocItem(StartElement startElement, XMLEventReader eventReader,
			WordDocumentMediator documentMediator, DocxDocumentPackage documentPackage, ResourceCollection rc, DocxRelationshipPart part, Table tbl,
			TableRow currentRow)
					throws XMLStreamException, InvalidFormatException, DocumentStudioException {

		return getParsedDocItem(startElement, eventReader, documentMediator, documentPackage, rc, part, tbl,
				currentRow, null);
	}

	/**
	 * Four-argument form: forwards with no resource collection; later overloads fill the rest with
	 * null.
	 */
	public DocItem getParsedDocItem(StartElement startElement, XMLEventReader eventReader,
			WordDocumentMediator documentMediator, DocxDocumentPackage documentPackage) throws XMLStreamException,
					InvalidFormatException, DocumentStudioException {

		return getParsedDocItem(startElement, eventReader, documentMediator, documentPackage, null);
	}

	/**
	 * Reads one row: its properties, a table-property exception element, and each cell in order,
	 * inserting cells into the row as they finish. Cells receive the parent table and this row, so
	 * their content sees both.
	 */
	private TableRow readTableRow(StartElement startElement, XMLEventReader eventReader,
			Table parentTable, WordDocumentMediator mediator, DocxDocumentPackage pkg, ResourceCollection documentResources, DocxRelationshipPart part)
					throws XMLStreamException, InvalidFormatException, DocumentStudioException {

		TableRow tableRow = new TableRow();

		while (eventReader.hasNext()) {
			XMLEvent e = eventReader.nextEvent();
			if (e.isStartElement()) {
				StartElement se = e.asStartElement();

				if (se.getName().getLocalPart().equals("")) {
					tableRow.setTableRowProperties(getRowProperties(se, eventReader));
				}

				if (se.getName().getLocalPart().equals("")) {
					tableRow.setTablePropertiesException(getTableProperties(se, eventReader));
				}

				if (se.getName().getLocalPart().equals("")) {
					TableCell currentCell = readTableCell(se, eventReader, parentTable, tableRow, mediator, pkg,
							documentResources, part);
					tableRow.insertCell(currentCell);
				}
			}

			if (e.isEndElement()) {
				EndElement ee = e.asEndElement();
				if (ee.getName().getLocalPart().equals(""))
					break;
			}
		}
		return tableRow;
	}

	/**
	 * Writes border sides into the border map of exactly one target, replacing any existing entry
	 * for that side. If both or neither properties objects are given it returns at once without
	 * consuming events.
	 */
	private void readBorders(StartElement bordersElement, XMLEventReader eventReader,
			TableProperties tableProperties, TableCellProperties cellProperties) throws XMLStreamException {

		HashMap<BorderType, Border> borders = null;
		Border tempBorder = null;

		if (tableProperties != null && cellProperties == null) {
			borders = tableProperties.getBorders();
		} else if (tableProperties == null && cellProperties != null) {
			borders = cellProperties.getBorders();
		} else {
			return;
		}

		while (eventReader.hasNext()) {
			XMLEvent e1 = eventReader.nextEvent();

			if (e1.isStartElement()) {
				StartElement se1 = e1.asStartElement();

				// Element:: top
				if (se1.getName().getLocalPart().equals("top")) {
					tempBorder = getBorder(se1);
					borders.put(BorderType.TOP, tempBorder);
				}

				// Element:: bottom
				if (se1.getName().getLocalPart().equals("bottom")) {
					tempBorder = getBorder(se1);
					borders.put(BorderType.BOTTOM, tempBorder);
				}

				// Element:: left
				if (se1.getName().getLocalPart().equals("left")) {
					tempBorder = getBorder(se1);
					borders.put(BorderType.LEFT, tempBorder);
				}

				// Element:: right
				if (se1.getName().getLocalPart().equals("right")) {
					tempBorder = getBorder(se1);
					borders.put(BorderType.RIGHT, tempBorder);
				}

				// Element:: insideH
				if (se1.getName().getLocalPart().equals("insideH")) {
					tempBorder = getBorder(se1);
					borders.put(BorderType.INSIDE_H, tempBorder);
				}

				// Element:: insideV
				if (se1.getName().getLocalPart().equals("insideV")) {
					tempBorder = getBorder(se1);
					borders.put(BorderType.INSIDE_V, tempBorder);
				}
			}

			if (e1.isEndElement()) {
				EndElement ee = e1.asEndElement();
				// Either closing tag stops the loop, so one method serves table-level and
				// cell-level borders.
				if (ee.getName().getLocalPart().equals("tblBorders") || ee.getName().getLocalPart().equals("tcBorders")) {
					break;
				}
			}
		}
	}

	/**
	 * Skips the structured-document properties until sdtContent, then returns the first item
	 * readSdtChild yields. Later siblings inside sdtContent stay in the reader for the caller's
	 * loop; null comes back when no sdtContent is found before the closing tag.
	 */
	private DocItem readSdtContent(StartElement startElement, XMLEventReader eventReader,
			WordDocumentMediator mediator, DocxDocumentPackage pkg, ResourceCollection documentResources, DocxRelationshipPart part, Table parentTable,
			TableRow parentTableRow, TableCell parentTableCell) throws XMLStreamException, InvalidFormatException, DocumentStudioException {

		while (eventReader.hasNext()) {

			XMLEvent e = eventReader.nextEvent();

			if (e.isStartElement()) {
				StartElement se = e.asStartElement();

				if (se.getName().getLocalPart().equals("sdtContent")) {
					DocItem sdtChild = readSdtChild(se, eventReader, mediator, pkg, documentResources, part,
							parentTable, parentTableRow, parentTableCell);
					return sdtChild;
				}
			}

			if (e.isEndElement()) {
				EndElement ee = e.asEndElement();
				if (ee.getName().getLocalPart().equals("")) {
					break;
				}
			}
		}
		return null;
	}

	/**
	 * Builds a Table from its properties, grid and rows, tagged with a TableTag that records
	 * header rows. When no grid widths were read, the widths of the first row's cells are used
	 * instead, in cell order.
	 */
	private DocItem readTable(StartElement startElement, XMLEventReader eventReader,
			WordDocumentMediator mediator, DocxDocumentPackage pkg, ResourceCollection documentResources, DocxRelationshipPart part, Table pTable,
			TableRow pTableRow, TableCell pTableCell) throws XMLStreamException, InvalidFormatException, DocumentStudioException {

		Table table = new Table();
		table.setTag(new TableTag(table));

		// rowIndex counts only row elements, so a recorded header index is the row's position
		// among rows.
		int rowIndex = 0;
		while (eventReader.hasNext()) {
			XMLEvent e = eventReader.nextEvent();
			if (e.isStartElement()) {
				StartElement se = e.asStartElement();

				if (se.getName().getLocalPart().equals("")) {
					table.setTableProperties(getTableProperties(se, eventReader));
				}

				if (se.getName().getLocalPart().equals("")) {
					TableRow row = readTableRow(se, eventReader, table, mediator, pkg, documentResources, part);
					// Rows whose properties were marked as header by tblHeader in getRowProperties
					// are listed by index in the table tag.
					if (row.getTableRowProperties().isHeader()) {
						((TableTag) table.getTag()).getHeaderRowIndices().add(rowIndex);
					}
					table.insertRow(row);
					rowIndex++;
				}

				if (se.getName().getLocalPart().equals("")) {
					readGridColumns(se, eventReader, table);
				}
			}

			if (e.isEndElement()) {
				EndElement ee = e.asEndElement();
				if (ee.getName().getLocalPart().equals(""))
					break;
			}
		}
		// Without grid columns, take the column widths from the cells of the first row.
		if (table.getGridColumnWidths().size() == 0 && table.getRows().size() > 0) {
			TableRow firstRow = table.getItem(0);
			Iterator<?> cells = firstRow.iterator();
			while (cells.hasNext()) {
				TableCell cell = (TableCell) cells.next();
				table.getGridColumnWidths().add(cell.getTableCellProperties().getWidth());
			}
		}
		return table;
	}

	/**
	 * Reads a floating drawing: anchor attributes give wrap distances, behind-text placement and
	 * z-order, and the child loop gathers size, wrapping and position into one DrawingProperties.
	 * Every other child goes to readDrawingChild with a new ShapeProperties and BodyProperties
	 * each time; the last TextBox or WordImage returned becomes the result, or null when there is
	 * none.
	 */
	private DocItem readAnchor(StartElement anchorElement, XMLEventReader eventReader,
			WordDocumentMediator mediator, DocxDocumentPackage pkg, ResourceCollection documentResources, DocxRelationshipPart part, Table parentTable,
			TableRow parentTableRow, TableCell parentTableCell) throws XMLStreamException, InvalidFormatException, DocumentStudioException {

		DrawingProperties dp = new DrawingProperties();
		DocItem item = null;
		dp.setInLine(false);

		// Attribute:: behindDoc
		Attribute attr = getAttributeByName(anchorElement, "behindDoc");
		// Only "true" or "1" place the drawing behind text; any other value sets false, and a
		// missing attribute leaves the default.
		if (attr != null) {
			// Value: true, 1
			if (attr.getValue().equals("true") || attr.getValue().equals("1"))
				dp.setBehindDoc(true);
			else
				dp.setBehindDoc(false);
		}

		// Attribute:: distL
		attr = getAttributeByName(anchorElement, "distL");
		if (attr != null) {
			// EMU to points: distL 114300 gives 9.
			dp.setDistL((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, Float.parseFloat(attr.getValue())));
		}

		// Attribute:: distR
		attr = getAttributeByName(anchorElement, "distR");
		if (attr != null) {
			dp.setDistR((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, Float.parseFloat(attr.getValue())));
		}

		// Attribute:: distT
		attr = getAttributeByName(anchorElement, "distT");
		if (attr != null) {
			dp.setDistT((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, Float.parseFloat(attr.getValue())));
		}

		// Attribute:: distB
		attr = getAttributeByName(anchorElement, "distB");
		if (attr != null) {
			dp.setDistB((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, Float.parseFloat(attr.getValue())));
		}

		// Attribute:: relativeHeight
		attr = getAttributeByName(anchorElement, "relativeHeight");
		if (attr != null) {
			// relativeHeight is taken as the z-order unchanged, so it must fit in an int or
			// parseInt throws.
			dp.setZOrder(Integer.parseInt(attr.getValue()));
		}

		while (eventReader.hasNext()) {
			XMLEvent e = eventReader.nextEvent();
			if (e.isEndElement()) {
				EndElement ee = e.asEndElement();
				if (ee.getName().getLocalPart().equals("anchor")) {
					break;
				}
			}
			if (!e.isStartElement())
				continue;
			StartElement se = (StartElement) e.asStartElement();
			String elementName = se.getName().getLocalPart();

			// Element:: extent
			if (elementName.equals("extent")) {
				attr = getAttributeByName(se, "");
				if (attr != null) {
					// The two extent attributes give width and height, EMU to points: 1828800
					// becomes 144.
					dp.setWidth((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, Float.parseFloat(attr.getValue())));
				}

				attr = getAttributeByName(se, "");
				if (attr != null) {
					dp.setHeight((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, Float.parseFloat(attr.getValue())));
				}
			}

			// Element:: wrapNone
			else if (elementName.equals("wrapNone")) {
				// wrapNone clears any wrap set earlier on the same DrawingProperties.
				dp.setWrap(null);
			}

			// Element:: wrapThrough
			else if (elementName.equals("wrapThrough")) {
				dp.setWrap(readWrapThrough(se, eventReader));
			}

			// Element:: wrapSquare
			else if (elementName.equals("wrapSquare")) {
				dp.setWrap(readWrapSquare(se, eventReader));
			}

			// Element:: wrapTight
			else if (elementName.equals("wrapTight")) {
				dp.setWrap(readWrapTight(se, eventReader));
			}

			// Element:: wrapTopAndBottom
			else if (elementName.equals("wrapTopAndBottom")) {
				dp.setWrap(readWrapTopAndBottom(se, eventReader));
			}

			// Element:: positionH
			else if (elementName.equals("positionH")) {
				// positionH and positionV are consumed by their own readers; dp then holds the
				// positions that readDrawingChild reads into an image.
				readHorizontalPosition(se, eventReader, dp);
			}

			// Element:: positionV
			else if (elementName.equals("positionV")) {
				readVerticalPosition(se, eventReader, dp);
			}

			else {
				ShapeProperties sp = new ShapeProperties();
				BodyProperties bp = new BodyProperties();
				DocItem currentItem = readDrawingChild(se, eventReader, sp, bp, dp, mediator, 
						pkg, documentResources, part, parentTable, parentTableRow, parentTableCell);
				// Only TextBox and WordImage results are kept; property children come back as null
				// and do not replace an earlier item.
				if (currentItem != null && (currentItem instanceof TextBox || currentItem instanceof WordImage))
					item = currentItem;
			}
		}
		return item;
	}

	/**
	 * Builds a Tab from its attributes without consuming events; "right" is read as END and "left"
	 * as START.
	 */
	private Tab readTab(StartElement tabElement) {
		Tab tab = new Tab();

		// Attribute:: val
		Attribute val = getAttributeByName(tabElement, "val");
		if (val != null) {
			// Value: center,bar,clear,decimal,end,right,num,start,left
			if (val.getValue().equals("center")) {
				tab.setTabStopValue(TabStopValue.CENTER);
			} else if (val.getValue().equals("bar")) {
				tab.setTabStopValue(TabStopValue.BAR);
			} else if (val.getValue().equals("clear")) {
				tab.setTabStopValue(TabStopValue.CLEAR);
			} else if (val.getValue().equals("decimal")) {
				tab.setTabStopValue(TabStopValue.DECIMAL);
			} else if (val.getValue().equals("end")) {
				tab.setTabStopValue(TabStopValue.END);
			} else if (val.getValue().equals("right")) {
				tab.setTabStopValue(TabStopValue.END);
			} else if (val.getValue().equals("num")) {
				tab.setTabStopValue(TabStopValue.NUM);
			} else if (val.getValue().equals("start")) {
				tab.setTabStopValue(TabStopValue.START);
			} else if (val.getValue().equals("left")) {
				tab.setTabStopValue(TabStopValue.START);
			}
		}

		// Attribute:: pos
		Attribute pos = getAttributeByName(tabElement, "pos");
		if (pos != null) {
			// pos is in twips: 720 becomes 36 points.
			tab.setPosition((float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS, Float.parseFloat(pos.getValue())));
		}

		// Attribute:: leader
		Attribute leader = getAttributeByName(tabElement, "leader");
		if (leader != null) {
			// Value: dot, heavy, hyphen, middleDot, none, underscore
			String leaderVal = leader.getValue();
			if (leaderVal.equals("dot")) {
				tab.setLeadingChar(TabStopChar.DOT);
			} else if (leaderVal.equals("heavy")) {
				tab.setLeadingChar(TabStopChar.HEAVY);
			} else if (leaderVal.equals("hyphen")) {
				tab.setLeadingChar(TabStopChar.HYPHEN);
			} else if (leaderVal.equals("middleDot")) {
				tab.setLeadingChar(TabStopChar.MIDDLE_DOT);
			} else if (leaderVal.equals("none")) {
				tab.setLeadingChar(TabStopChar.NONE);
			} else if (leaderVal.equals("underscore")) {
				tab.setLeadingChar(TabStopChar.UNDERSCORE);
			}
		}
		return tab;
	}

	/**
	 * Builds a Border from attributes only and consumes no events. The steps run in a fixed order,
	 * colour, width, spacing, shadow, then val, so the last can override the width.
	 */
	public Border getBorder(StartElement startElement) {
		Border bdr = new Border();

		// Attribute:: color
		Attribute attr = getAttributeByName(startElement, "color");
		if (attr != null && !attr.getValue().equals("auto"))
			bdr.setColor(Color.FromARGB(Integer.parseInt(attr.getValue(), 16)));
		else if (attr != null && attr.getValue().equals("auto"))
			bdr.setColor(new Color(0, 0, 0));

		// Width is given in eighths of a point.
		attr = getAttributeByName(startElement, "");
		if ((attr != null) && (!attr.getValue().isEmpty())) {
			// For example 4 gives 4 / 8 = 0.5 and 12 gives 1.5 before convertToPoints with
			// MeasurementUnit.POINTS.
			bdr.setBorderWidth((float)CoreUtils.convertToPoints(MeasurementUnit.POINTS, Float.parseFloat(attr.getValue()) / 8.0f));
		}

		// Attribute:: space
		attr = getAttributeByName(startElement, "space");
		// space is parsed as an integer, so a decimal value throws NumberFormatException.
		if (attr != null && !attr.getValue().isEmpty())
			bdr.setSpace((float)CoreUtils.convertToPoints(MeasurementUnit.POINTS, Integer.parseInt(attr.getValue())));

		// Attribute:: shadow
		attr = getAttributeByName(startElement, "shadow");
		if (attr != null && !attr.getValue().isEmpty()) {
			// Value: true, false, 1, 0, TRUE, FALSE
			String shadowValue = attr.getValue();
			// Shadow values outside the six listed leave the flag unchanged.
			if (shadowValue.equals("true") || shadowValue.equals("1") || shadowValue.equals("TRUE"))
				bdr.setShadow(true);
			else if (shadowValue.equals("false") || shadowValue.equals("0") || shadowValue.equals("FALSE"))
				bdr.setShadow(false);
		}

		// Attribute:: val
		attr = getAttributeByName(startElement, "val");
		if (attr != null && !attr.getValue().isEmpty()) {
			// Coming last, val none replaces any width read above with 0.
			if (attr.getValue().equals("none"))
				bdr.setBorderWidth(0);
		}

		return bdr;
	}

	/**
	 * Scans a pict or object element for shape children. The first shape that readPictImage turns
	 * into an image ends the scan: the rest of the element is skipped to the closing tag named by
	 * endString and the image returned. Shapes with no image data are passed over, and reaching
	 * that closing tag without an image returns null.
	 */
	private DocItem readPictOrObject(StartElement startElement, XMLEventReader eventReader,
			WordDocumentMediator mediator, DocxDocumentPackage pkg, ResourceCollection documentResources, DocxRelationshipPart part, Table parentTable,
			TableRow parentTableRow, TableCell parentTableCell,String endString)
					throws XMLStreamException, InvalidFormatException, DocumentStudioException {

		while (eventReader.hasNext()) {

			XMLEvent e  = eventReader.nextEvent();

			if (e.isStartElement()) {
				StartElement se = e.asStartElement();
				if (se.getName().getLocalPart().equals("shape") ) {
					DocImage image = null;
					image = readPictImage(se, eventReader, pkg, part, documentResources);
					if (image != null) {
						skipUntilEnd(endString, eventReader);
						return image;
					}
				}
			}

			if (e.isEndElement()) {
				EndElement ee  = e.asEndElement();
				if (ee.getName().getLocalPart().equals(endString)) {
					break;
				}
			}
		}
		return null;
	}

	/**
	 * Builds a Paragraph with a ParagraphTag, reading properties, content through
	 * readParagraphContent and any other child through the dispatcher, until the closing tag.
	 * Style inheritance is applied afterwards by the mediator's StylePropertyUpdater with the
	 * table context, so it sees the finished paragraph with its properties and items.
	 */
	private Paragraph readParagraph(StartElement startElement, XMLEventReader eventReader,
			WordDocumentMediator mediator, DocxDocumentPackage pkg, ResourceCollection documentResources, DocxRelationshipPart part, 
			Table parentTable, TableRow parentTableRow, TableCell parentTableCell)
					throws XMLStreamException, InvalidFormatException, DocumentStudioException {
		boolean break2 = false;
		StylePropertyUpdater updater = mediator.getWordStyles().getStylesPropertyUpdater();
		Paragraph paragraph = new Paragraph();
		paragraph.setTag(new ParagraphTag(paragraph));

		while (eventReader.hasNext()) {
			XMLEvent e  = eventReader.nextEvent();

			if (e.isStartElement()) {
				StartElement se = e.asStartElement();

				if (se.getName().getLocalPart().equals("")) {
					ParagraphProperties pp = getParagraphProperties(se, eventReader, mediator);
					paragraph.setParagraphProperties(pp);
					paragraph.setContainsSection(pp.isContainsSection());
				}

				else if (se.getName().getLocalPart().equals("")) {
					break2 = readParagraphContent(se, eventReader, mediator, paragraph, pkg, documentResources,
							part, parentTable, parentTableRow, parentTableCell);
					// A true result means readParagraphContent stopped on a closing tag while
					// gathering a field result; the loop ends at once instead of waiting for
					// another closing tag.
					if (break2)
						break;
				} else {
					DocItem item = getParsedDocItem(se, eventReader, mediator, pkg, documentResources, part, parentTable,
							parentTableRow, parentTableCell);
					if (item != null) {
						paragraph.add(item);
					}
				}
			}

			if (e.isEndElement()) {
				EndElement ee  = e.asEndElement();
				if (ee.getName().getLocalPart().equals("")) {
					break;
				}
			}
		}
		// Runs after the loop however it ended, including an early stop.
		updater.applyStyleHierarchy(paragraph, mediator, parentTable, parentTableRow, parentTableCell);
		return paragraph;
	}

	/**
	 * Reads table-look attributes into prop.getLook() without consuming events. Unlike
	 * readTableRegionFlags, both values are stored, so an explicit false is recorded for a region.
	 */
	private void readTableLookFlags(StartElement tblLookEle, TableProperties prop) throws XMLStreamException {
		Attribute attr = getAttributeByName(tblLookEle, "firstRow");
		if (attr != null) {
			// Value: 0, 1, false, true
			if (attr.getValue().equals("true") || attr.getValue().equals("1"))
				prop.getLook().put(TableRegion.FIRST_ROW, true);
			else
				prop.getLook().put(TableRegion.FIRST_ROW, false);
		}

		attr = getAttributeByName(tblLookEle, "firstCol");
		if (attr != null) {
			// Value: 0, 1, false, true
			if (attr.getValue().equals("true") || attr.getValue().equals("1"))
				prop.getLook().put(TableRegion.FIRST_COLUMN, true);
			else
				prop.getLook().put(TableRegion.FIRST_COLUMN, false);
		}

		attr = getAttributeByName(tblLookEle, "lastCol");
		if (attr != null) {
			// Value: 0, 1, false, true
			if (attr.getValue().equals("true") || attr.getValue().equals("1"))
				prop.getLook().put(TableRegion.LAST_COLUMN, true);
			else
				prop.getLook().put(TableRegion.LAST_COLUMN, false);
		}

		attr = getAttributeByName(tblLookEle, "lastRow");
		if (attr != null) {
			// Value: 0, 1, false, true
			if (attr.getValue().equals("true") || attr.getValue().equals("1"))
				prop.getLook().put(TableRegion.LAST_ROW, true);
			else
				prop.getLook().put(TableRegion.LAST_ROW, false);
		}

		attr = getAttributeByName(tblLookEle, "");
		if (attr != null) {
			// Value: 0, 1, false, true
			if (attr.getValue().equals("true") || attr.getValue().equals("1")) {
				// One attribute sets two regions together: BANDED_COLUMNS and EVEN_COLUMN_BANDING
				// get the same value, and the next block does the same for rows.
				prop.getLook().put(TableRegion.BANDED_COLUMNS, true);
				prop.getLook().put(TableRegion.EVEN_COLUMN_BANDING, true);
			} else {
				prop.getLook().put(TableRegion.BANDED_COLUMNS, false);
				prop.getLook().put(TableRegion.EVEN_COLUMN_BANDING, false);
			}
		}

		attr = getAttributeByName(tblLookEle, "");
		if (attr != null) {
			// Value: 0, 1, false, true
			if (attr.getValue().equals("true") || attr.getValue().equals("1")) {
				prop.getLook().put(TableRegion.BANDED_ROWS, true);
				prop.getLook().put(TableRegion.EVEN_ROW_BANDING, true);
			} else {
				prop.getLook().put(TableRegion.BANDED_ROWS, false);
				prop.getLook().put(TableRegion.EVEN_ROW_BANDING, false);
			}
		}
	}

	/**
	 * Dispatches every start element inside txbxContent and adds non-null results to textBox in
	 * order, stopping at the closing txbxContent tag.
	 */
	private void readTextBoxChildren(StartElement txbxContentElement, 
			XMLEventReader eventReader, WordDocumentMediator mediator, TextBox textBox,
			DocxDocumentPackage pkg, ResourceCollection documentResources, DocxRelationshipPart part,
			Table parentTable, TableRow parentTableRow, TableCell parentTableCell) throws XMLStreamException, InvalidFormatException, DocumentStudioException {

		while (eventReader.hasNext()) {
			XMLEvent e = eventReader.nextEvent();
			if (e.isStartElement()) {
				StartElement se = e.asStartElement();
				DocItem item = getParsedDocItem(se, eventReader, mediator, pkg, documentResources, part, 
						parentTable, parentTableRow, parentTableCell);
				if (item != null)
					textBox.add(item);
			}
			if (e.isEndElement()) {
				EndElement ee = e.asEndElement();
				if (ee.getName().getLocalPart().equals("txbxContent"))
					break;
			}
		}
	}

	/**
	 * Reads anchor or inline children of a drawing element until its closing tag; if both appear,
	 * the later result replaces the earlier.
	 */
	private DocItem readDrawing(StartElement drawingElement, XMLEventReader eventReader,
			WordDocumentMediator mediator, DocxDocumentPackage pkg, ResourceCollection documentResources, DocxRelationshipPart part, Table parentTable,
			TableRow parentTableRow, TableCell parentTableCell)
					throws XMLStreamException, InvalidFormatException, DocumentStudioException {

		DocItem item = null;
		
		while (eventReader.hasNext()) {
			XMLEvent e  = eventReader.nextEvent();
			
			if (e.isStartElement()) {
				StartElement se = e.asStartElement();

				// Element:: anchor
				if (se.getName().getLocalPart().equals("anchor")) {
					item = readAnchor(se, eventReader, mediator, pkg, documentResources, part, parentTable,
							parentTableRow, parentTableCell);
				}

				// Elements:: inline
				if (se.getName().getLocalPart().equals("inline")) {
					item = readInline(se, eventReader, mediator, pkg, documentResources, part, parentTable,
							parentTableRow, parentTableCell);
				}
			}
			if (e.isEndElement()) {
				EndElement ee  = e.asEndElement();
				if (ee.getName().getLocalPart().equals("drawing")) {
					break;
				}
			}
		}
		return item;
	}

	/**
	 * Finds an attribute by local name alone, ignoring namespace and prefix, by scanning the
	 * element's attributes; returns the first match or null. Two attributes that differ only by
	 * prefix resolve to whichever the iterator yields first.
	 */
	public Attribute getAttributeByName(StartElement startElement, String attributeName) {
		Iterator<?> i = startElement.getAttributes();
		while (i.hasNext()) {
			Attribute a = (Attribute) i.next();
			if (a.getName().getLocalPart().equals(attributeName)) {
				return a;
			}
		}
		return null;
	}

	/**
	 * Handles the children of one paragraph content element: drawings, pict and object images and
	 * fields are added to paragraph, and the first other child is read as a run, after which false
	 * is returned so readParagraph resumes. It returns true only when the field-result scan stops
	 * with end set. The startElement parameter is reassigned to each child met.
	 */
	private boolean readParagraphContent(StartElement startElement, XMLEventReader eventReader,WordDocumentMediator mediator,
			Paragraph paragraph, DocxDocumentPackage pkg, ResourceCollection documentResources, DocxRelationshipPart part, Table pTable, TableRow pTableRow,
			TableCell pTableCell)
					throws XMLStreamException, InvalidFormatException, DocumentStudioException {

		while (eventReader.hasNext()) {

			XMLEvent e = eventReader.nextEvent();
			if (e.isEndElement()) {
				EndElement ee = e.asEndElement();
				if (ee.getName().getLocalPart().equals(""))
					return false;
			}

			if (!e.isStartElement())
				continue;
			startElement = (StartElement) e.asStartElement();
			String name = startElement.getName().getLocalPart();

			// Element:: drawing
			if (name.equals("drawing")) {
				DocItem item = readDrawing(startElement, eventReader, mediator, pkg, documentResources, 
						part, pTable, pTableRow, pTableCell);
				if (item != null) {
					paragraph.add(item);
				}
			}

			// Element:: Pict
			else if (name.equals("pict")) {
				DocItem pictItem = readPictOrObject(startElement, eventReader, mediator, pkg,
						documentResources, part, pTable, pTableRow, pTableCell,"pict");
				if (pictItem != null)
					paragraph.add(pictItem);
			}
			// Element:: Object
			else if (name.equals("object")) {
				DocItem objectItem = readPictOrObject(startElement, eventReader, mediator, pkg,
						documentResources, part, pTable, pTableRow, pTableCell,"object");
				if (objectItem != null)
					paragraph.add(objectItem);
			}
			else if (name.equals("")) {
				try {

					Field field = null;
					FieldCode fieldCode = new FieldCode();

					ArrayList<Run> runList = new ArrayList<Run>();

					Attribute attrFldCharType = getAttributeByName(startElement, "fldCharType");
					// Only a begin field character starts field handling; other field characters
					// met here add nothing.
					if (attrFldCharType != null && attrFldCharType.getValue().equals("begin")) {
						skipUntilEnd("", eventReader);
						skipUntilEnd("", eventReader);

						String instrText = "";
						boolean instruction = false;
						// charFormat lets only the first run-properties element after begin become
						// the field's character format; later ones are passed over.
						boolean charFormat = false;
						boolean fieldBreak = false;
						boolean separated = false;

						// Collect the field instruction up to the separating or ending field character.
						while (eventReader.hasNext()) {
							XMLEvent e1 = eventReader.nextEvent();

							if (e1.isStartElement()) {
								startElement = e1.asStartElement();
								String currentElement = startElement.getName().getLocalPart();

								if (currentElement.equals("") && !charFormat) {
									RunProperties rp = getRunProperties(startElement, eventReader, mediator);
									fieldCode.setCharFormatRunProperties(rp);
									charFormat = true;
								}

								// Element:: instrText
								if (currentElement.equals("instrText")) {
									// instruction gates the characters test so only instrText
									// content is collected; an instruction split over several
									// instrText elements is joined into one string.
									instruction = true;
								}

								if (currentElement.equals("")) {
									attrFldCharType = getAttributeByName(startElement, "fldCharType");
									// separate and end both let the scan stop at the next matching
									// closing tag; end also marks the field as having no result
									// part.
									if (attrFldCharType != null && attrFldCharType.getValue().equals("separate"))
										fieldBreak = true;
									else if (attrFldCharType != null && attrFldCharType.getValue().equals("end")) {
										fieldBreak = true;
										separated = true;
									}
								}
							}
							if (e1.isCharacters() && instruction) {
								Characters c = e1.asCharacters();
								instrText += c.getData();
							}
							if (e1.isEndElement()) {
								EndElement ee = e1.asEndElement();
								if (ee.getName().getLocalPart().equals("")) {
									if (fieldBreak)
										break;
								}
								// Element:: instrText
								if (ee.getName().getLocalPart().equals("instrText")) {
									instruction = false;
								}
							}
						}
						skipUntilEnd("", eventReader);
						// A field with no result part, or whose lowercased instruction contains
						// the text decodeString returns, is dropped: false is returned and nothing
						// is added to the paragraph.
						if (separated || instrText.toLowerCase().contains(Styles.decodeString("")))
							return false;
						fieldCode.setCode(instrText);

						// Rebuild the field result as XML fragments that are parsed again below.
						ArrayList<String> paragraphToParse = new ArrayList<String>();
						// The result is rebuilt as text fragments: events are serialised with
						// eventToString, field-character start elements are left out, and a new
						// fragment begins at each run-like start element, the previous one being
						// stored with a decoded suffix.
						String current = PDFCCITT4DecodeFilter.decodeString("");
						separated = false;
						boolean end = false;

						while (eventReader.hasNext()) {
							XMLEvent e1 = eventReader.nextEvent();
							if (e1.isStartElement()) {
								if (e1.isStartElement()) {
									startElement = e1.asStartElement();
									String currentElement = startElement.getName().getLocalPart();
									if (currentElement.equals("")) {
										Attribute attr1 = getAttributeByName(startElement, "fldCharType");
										// An end field character inside the result sets separated,
										// so the first closing-tag check below can end the scan.
										if (attr1 != null && attr1.getValue().equals("end"))
											separated = true;
										continue;
									} else if (currentElement.equals("")) {
										if (!current.isEmpty())
											paragraphToParse.add(current + Styles.decodeString(""));
										current = PDFCCITT4DecodeFilter.decodeString("") + eventToString(startElement);
										continue;
									} else
										current += eventToString(e1);
								}
							} else if (!e1.isEndElement())
								current += eventToString(e1);
							else {
								EndElement ee = e1.asEndElement();
								if (ee.getName().getLocalPart().equals("") && separated)
									break;
								if (ee.getName().getLocalPart().equals("")) {
									// The second closing-tag check ends the scan with end set; the
									// method then returns true without building the field, and
									// readParagraph stops its loop.
									end = true;
									break;
								}
								current += eventToString(e1);
							}
						}
						if (end)
							return true;

						Iterator<String> iterator = paragraphToParse.iterator();
						while (iterator.hasNext()) {
							String st = iterator.next();

							// Each fragment is parsed by its own event reader from a new
							// XMLInputFactory with DTD support and external entities switched off,
							// and only its run-like start elements are dispatched.
							XMLInputFactory factory = XMLInputFactory.newInstance();
							factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
							factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
							XMLEventReader eventReader2 = factory.createXMLEventReader(new StringReader(st));
							while (eventReader2.hasNext()) {
								XMLEvent e2 = eventReader2.nextEvent();
								if (e2.isStartElement()) {
									StartElement se2 = e2.asStartElement();
									if (se2.getName().getLocalPart().equals("")) {
										DocItem i = getParsedDocItem(se2, eventReader2, mediator, pkg,
												documentResources, part, pTable, pTableRow, pTableCell);
										// Results are cast to Run and gathered as the field's
										// displayed runs.
										if (i != null)
											runList.add((Run) i);
									}
								}
							}
						}
						field = WordHelperFunctions.getField(mediator.getDocument(), fieldCode, runList, false);
						// The field is parented to this paragraph before being added, and is
						// registered with the mediator the same way as a simple field.
						field.setParent(paragraph);
						if (field.getFieldCode().isMergeRelatedField()) {
							mediator.mergeFields.insert(field);
						}
						paragraph.add(field);
						mediator.fields.insert(field);
					}
				} catch (XMLStreamException ex) {
					// Fall back to parsing the last element read as an ordinary item.
					DocItem item = getParsedDocItem(startElement, eventReader, mediator, pkg, documentResources, 
							part, pTable, pTableRow, pTableCell);
					if (item != null) {
						paragraph.add(item);
					}
				}
			} else {
				// Any other child is read as a run, with this child as its start element.
				DocItem item = readRun(startElement, eventReader, mediator, pkg, documentResources, part, 
						pTable, pTableRow, pTableCell);
				if (item == null)
					continue;
				if(item instanceof Run) {
					Run runInParagraph = (Run)item;
					// A run holding just one image or text box is unwrapped, so the drawing
					// becomes a direct child of the paragraph.
					if(runInParagraph.getCount()==1 && (runInParagraph.getItem(0) instanceof WordImage ||
							runInParagraph.getItem(0) instanceof TextBox)) {
						paragraph.add(runInParagraph.getItem(0));
					}
					else {
						paragraph.add(item);
					}
				}else {
					paragraph.add(item);
				}
				// Returns after one run so readParagraph's loop carries on with the next child.
				return false;
			}
		}
		return false;
	}

	/**
	 * Reads top and bottom wrap distances from attributes, EMU to points, and consumes no events,
	 * so the element's children stay in the reader for the caller's loop. Returns null when the
	 * element has another name.
	 */
	private WrapTopAndBottom readWrapTopAndBottom(StartElement se, XMLEventReader eventReader) {
		WrapTopAndBottom wrapTopAndBottom = null;
		if (se.getName().getLocalPart().equals("wrapTopAndBottom")) {
			wrapTopAndBottom = new WrapTopAndBottom();
			Attribute effectExtent = getAttributeByName(se, "effectExtents");
			if (effectExtent != null) {
				wrapTopAndBottom.setEffectExtentRectangle(readEffectExtent(se, eventReader));
			}
			int distB = 0, distT = 0;
			Attribute attr = getAttributeByName(se, "distB");
			if (attr != null)
				distB = Integer.parseInt(attr.getValue());
			attr = getAttributeByName(se, "distT");
			if (attr != null)
				distT = Integer.parseInt(attr.getValue());
			wrapTopAndBottom.setDistB((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, distB));
			wrapTopAndBottom.setDistT((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, distT));
		}
		return wrapTopAndBottom;
	}

	/**
	 * Six-argument form: forwards with no table context.
	 */
	public DocItem getParsedDocItem(StartElement startElement, XMLEventReader eventReader,
			WordDocumentMediator documentMediator, DocxDocumentPackage documentPackage, ResourceCollection rc,
			DocxRelationshipPart part) throws XMLStreamException, InvalidFormatException, DocumentStudioException {

		return getParsedDocItem(startElement, eventReader, documentMediator, documentPackage, rc, part, null);
	}

	/**
	 * Main dispatcher: picks a reader by the element's local name and passes the parent table, row
	 * and cell down. A name matched by no branch goes to readRunsInto, which gathers runs from
	 * anywhere inside the element into a scratch Paragraph: one item is returned unwrapped,
	 * several as the paragraph, none as null once the whole element is consumed. A null
	 * startElement returns null without touching the reader.
	 */
	public DocItem getParsedDocItem(StartElement startElement, XMLEventReader eventReader,
			WordDocumentMediator documentMediator, DocxDocumentPackage documentPackage, ResourceCollection rc, DocxRelationshipPart part, Table tbl,
			TableRow currentRow, TableCell currentCell)
					throws XMLStreamException, InvalidFormatException, DocumentStudioException {

		if (startElement != null) {
			String name = startElement.getName().getLocalPart();

			if (name.equals("")) {
				return readParagraph(startElement, eventReader, documentMediator, documentPackage, rc, part, tbl,
						currentRow, currentCell);
			}

			if (name.equals("")) {
				return readTable(startElement, eventReader, documentMediator, documentPackage, rc, part, tbl,
						currentRow, currentCell);
			}

			// Element:: drawing
			if (name.equals("drawing")) {
				return readDrawing(startElement, eventReader, documentMediator, documentPackage, rc, part, tbl,
						currentRow, currentCell);
			}

			// Element:: Pict
			else if (name.equals("pict")) {
				return readPictOrObject(startElement, eventReader, documentMediator, documentPackage, rc, part, tbl,
						currentRow, currentCell,"pict");
			}

			else if (name.equals("")) {
				return readNextRun(startElement, eventReader, documentMediator, documentPackage, rc, part, tbl,
						currentRow, currentCell);
			}

			// Element:: fldSimple
			else if (name.equals("fldSimple")) {
				return readSimpleField(startElement, eventReader, documentMediator, documentPackage, rc, part, tbl,
						currentRow, currentCell);
			}

			// Element:: AlternateContent
			else if (name.equals("AlternateContent")) {
				return readAlternateContent(startElement, eventReader, documentMediator, documentPackage, rc, part,
						tbl, currentRow, currentCell);
			}

			else if (name.equals("")) {
				return readSdtContent(startElement, eventReader, documentMediator, documentPackage, rc, part, tbl,
						currentRow, currentCell);
			} else {
				Paragraph p = new Paragraph();
				p.setTag(new ParagraphTag(p));
				readRunsInto(startElement, eventReader, documentMediator, p, documentPackage, rc, part, tbl,
						currentRow, currentCell);
				// The scratch paragraph itself is returned only when it holds more than one item.
				if (p.getCount() == 1) {
					return p.getItem(0);
				} else if (p.getCount() > 1) {
					return p;
				}
			}
		}
		return null;
	}

	/**
	 * Builds a fresh TableRowProperties from a row-properties element, consuming events through
	 * its closing tag.
	 */
	public TableRowProperties getRowProperties(StartElement startElement, XMLEventReader eventReader)
			throws XMLStreamException {

		TableRowProperties prop = new TableRowProperties();

		while (eventReader.hasNext()) {

			XMLEvent e = eventReader.nextEvent();
			if (e.isEndElement()) {
				EndElement ee = e.asEndElement();
				if (ee.getName().getLocalPart().equals(""))
					break;
			}

			if (!e.isStartElement())
				continue;
			StartElement se = e.asStartElement();

			// Element:: trHeight
			if (se.getName().getLocalPart().equals("trHeight")) {

				// Attribute:: val
				Attribute attr = getAttributeByName(se, "val");
				if (attr != null) {
					// The height is stored as read, not converted; whenever trHeight is present
					// the rule starts as ATLEAST, and hRule may then change it.
					prop.setHeight(Float.parseFloat(attr.getValue()));
				}

				// default value is atLeast if not specified
				prop.setHeightSpacingRule(SpacingRule.ATLEAST);

				// Attribute:: hRule
				attr = getAttributeByName(se, "hRule");
				if (attr != null) {
					// Value: auto, exact, atLeast
					if (attr.getValue().equals("auto")) {
						prop.setHeightSpacingRule(SpacingRule.AUTO);
					} else if (attr.getValue().equals("exact")) {
						prop.setHeightSpacingRule(SpacingRule.EXACT);
					} else if (attr.getValue().equals("atLeast")) {
						prop.setHeightSpacingRule(SpacingRule.ATLEAST);
					}
				}
			}

			if (se.getName().getLocalPart().equals("")) {
				// Attribute:: val
				Attribute attr = getAttributeByName(se, "val");
				// Only center, left and right are recognised for row alignment; other values leave
				// it unchanged.
				if (attr != null) {
					// Value: center, left, right
					if (attr.getValue().equals("center"))
						prop.setTableRowAlignment(HAlignment.CENTER);
					else if (attr.getValue().equals("left"))
						prop.setTableRowAlignment(HAlignment.LEFT);
					else if (attr.getValue().equals("right"))
						prop.setTableRowAlignment(HAlignment.RIGHT);
				}
			}

			// Element:: gridAfter
			if (se.getName().getLocalPart().equals("gridAfter")) {
				// Attribute:: val
				Attribute attr = getAttributeByName(se, "val");
				if (attr != null) {
					// gridAfter and gridBefore are stored as integers; a non-integer val throws
					// NumberFormatException.
					prop.setGridAfter(Integer.parseInt(attr.getValue()));
				}
			}

			// Element:: gridBefore
			if (se.getName().getLocalPart().equals("gridBefore")) {
				// Attribute:: val
				Attribute attr = getAttributeByName(se, "val");
				if (attr != null) {
					prop.setGridBefore(Integer.parseInt(attr.getValue()));
				}
			}

			// Element:: tblCellSpacing
			if (se.getName().getLocalPart().equals("tblCellSpacing")) {
				// Cell spacing follows the cell-width pattern: the raw value first, converted from
				// twips only by the units branch, so 60 twips becomes 3 points.
				Attribute attr = getAttributeByName(se, "");
				if (attr != null) {
					prop.setCellSpacing(Float.parseFloat(attr.getValue()));
				}

				// Attribute:: type
				Attribute attrType = getAttributeByName(se, "type");
				if (attrType != null) {
					if (attrType.getValue().equals("auto"))
						prop.setCellSpacingRule(WidthType.AUTO);
					else if (attrType.getValue().equals("")) {
						prop.setCellSpacing((float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS, prop.getCellSpacing()));
						prop.setCellSpacingRule(WidthType.UNITS);
					}
					else if (attrType.getValue().equals(""))
						prop.setCellSpacingRule(WidthType.PERCENT);
					else if (attrType.getValue().equals("nil"))
						prop.setCellSpacingRule(WidthType.NO_WIDTH);
				}
			}

			// Element:: tblHeader
			if (se.getName().getLocalPart().equals("tblHeader")) {
				// Presence alone marks the row as a header; readTable records its index.
				prop.setHeader(true);
			}

			// Element:: cnfStyle
			if (se.getName().getLocalPart().equals("cnfStyle")) {
				readTableRegionFlags(se, prop.getCnfstyles());
			}

			// Element:: cantSplit
			if (se.getName().getLocalPart().equals("cantSplit")) {
				prop.setCantSplit(true);
			}
		}

		return prop;
	}

	/**
	 * Handles one child of an anchor or inline: property elements fill sp, bp or dp and give null,
	 * a text box element gives a TextBox built from them, and blipFill gives a WordImage. The
	 * image's position and size, and the text box's size, are read from dp at that moment, so they
	 * reflect only elements read earlier.
	 */
	private DocItem readDrawingChild(StartElement startElement, XMLEventReader eventReader, ShapeProperties sp,
			BodyProperties bp, DrawingProperties dp, WordDocumentMediator mediator, DocxDocumentPackage pkg,
			ResourceCollection documentResources, DocxRelationshipPart part, Table parentTable,
			TableRow parentTableRow, TableCell parentTableCell)
					throws XMLStreamException, InvalidFormatException, DocumentStudioException {

		String localName = startElement.getName().getLocalPart();
		if (localName.equals("")) {
			readShapeProperties(startElement, eventReader, sp);
		}
		// Element:: bodyPr
		else if (localName.equals("bodyPr")) {
			readBodyProperties(startElement, eventReader, bp);
		}
		// Element:: effectExtent
		else if (localName.equals("effectExtent")) {
			dp.setEffectRectangle(readEffectExtent(startElement, eventReader));
		} else if (localName.equals("")) {
			TextBox newItem = new TextBox();
			newItem.setDrawingProp(dp);
			newItem.setShapeProperties(sp);
			newItem.setBodyProperties(bp);
			newItem.setHeight(dp.getHeight());
			newItem.setWidth(dp.getWidth());
			readTextBoxContent(startElement, eventReader, mediator, newItem, pkg, documentResources, part,
					parentTable, parentTableRow, parentTableCell);
			return newItem;
		} else if (localName.equals("blipFill")) {
			WordImage currentItem = new WordImage(documentResources);
			currentItem.setDrawingProp(dp);
			currentItem.setX(dp.getPositionX());
			currentItem.setY(dp.getPositionY());
			currentItem.setHeight(dp.getHeight());
			currentItem.setWidth(dp.getWidth());
			readBlipFill(startElement, eventReader, mediator, currentItem, pkg, documentResources, part);
			return currentItem;
		}
		// Names matched by no branch return null without consuming events, so their children come
		// back through the caller's loop.
		return null;
	}

	/**
	 * Collects every run-like element found anywhere inside startElement into paragraph, through
	 * the dispatcher, until the first closing tag with the same local name; a nested element of
	 * that name therefore ends the scan. Other content is consumed and dropped.
	 */
	private void readRunsInto(StartElement startElement, XMLEventReader eventReader,
			WordDocumentMediator mediator, Paragraph paragraph, DocxDocumentPackage pkg, ResourceCollection documentResources,
			DocxRelationshipPart part, Table parentTable, TableRow parentTableRow, TableCell parentTableCell)
					throws XMLStreamException, InvalidFormatException, DocumentStudioException {

		if (startElement == null)
			return;
		String topName = startElement.getName().getLocalPart();

		while (eventReader.hasNext()) {

			XMLEvent e = eventReader.nextEvent();

			if (e.isStartElement()) {
				StartElement se = e.asStartElement();

				if (se.getName().getLocalPart().equals("")) {
					Run run = (Run) getParsedDocItem(se, eventReader, mediator, pkg, documentResources, part,
							parentTable, parentTableRow, parentTableCell);
					if (run != null)
						paragraph.add(run);
				}
			}

			if (e.isEndElement()) {
				EndElement ee = e.asEndElement();
				if (ee.getName().getLocalPart().equals(topName))
					break;
			}
		}
	}

	/**
	 * Reads transform, fill and line children of a shape-properties element into shapeProperties
	 * until its closing tag; nothing is consumed for a null or misnamed element.
	 */
	private void readShapeProperties(StartElement startElement, XMLEventReader eventReader,
			ShapeProperties shapeProperties) throws XMLStreamException {

		if (startElement == null || !startElement.getName().getLocalPart().equals(""))
			return;

		while (eventReader.hasNext()) {

			XMLEvent e = eventReader.nextEvent();

			if (e.isStartElement()) {
				StartElement se = e.asStartElement();

				if (se.getName().getLocalPart().equals("")) {
					readOffsetExtent(se, eventReader, shapeProperties);
				}
				// Element:: solidFill
				if (se.getName().getLocalPart().equals("solidFill")) {
					readSolidFill(se, eventReader, shapeProperties, null);
				}
				if (se.getName().getLocalPart().equals("")) {
					readLineProperties(se, eventReader, shapeProperties);
				}
			}

			if (e.isEndElement()) {
				EndElement ee = e.asEndElement();
				if (ee.getName().getLocalPart().equals(""))
					break;
			}
		}
	}

	/**
	 * Builds a WrapThrough from its wrap side and its left and right distances, EMU to points,
	 * then reads its polygon until the closing tag; returns null without consuming for a null or
	 * misnamed element.
	 */
	private WrapThrough readWrapThrough(StartElement wrapThroughElement, XMLEventReader eventReader) throws XMLStreamException {
		WrapThrough wrapThrough = null;
		if (wrapThroughElement == null || !wrapThroughElement.getName().getLocalPart().equals("wrapThrough"))
			return wrapThrough;
		wrapThrough = new WrapThrough();
		// Attribute:: wrapText
		Attribute attr = getAttributeByName(wrapThroughElement, "wrapText");
		if (attr != null)
			wrapThrough.setWrapText(parseWrapText(attr));

		// Attribute:: distL,distR
		int distL = 0, distR = 0;
		attr = getAttributeByName(wrapThroughElement, "distL");
		if (attr != null)
			distL = Integer.parseInt(attr.getValue());
		attr = getAttributeByName(wrapThroughElement, "distR");
		if (attr != null)
			distR = Integer.parseInt(attr.getValue());
		wrapThrough.setDistL((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, distL));
		wrapThrough.setDistR((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, distR));
		while (eventReader.hasNext()) {
			XMLEvent e = eventReader.nextEvent();
			if (e.isStartElement()) {
				StartElement se = (StartElement) e.asStartElement();
				// Element:: wrapPolygon
				if (se.getName().getLocalPart().equals("wrapPolygon")) {
					wrapThrough.setPoints(readWrapPolygon(se, eventReader));
				}
			}
			if (e.isEndElement()) {
				EndElement ee = (EndElement) e.asEndElement();
				if (ee.getName().getLocalPart().equals("wrapThrough")) {
					break;
				}
			}
		}
		return wrapThrough;
	}

	/**
	 * Reads an inline drawing: extent and effect extent fill dp, and every other child goes to
	 * readDrawingChild. Unlike readAnchor, sp and bp are created once, so shape and body
	 * properties read from earlier children reach a text box created later. The last TextBox or
	 * WordImage returned is the result.
	 */
	private DocItem readInline(StartElement startElement, XMLEventReader eventReader,
			WordDocumentMediator mediator, DocxDocumentPackage pkg, ResourceCollection documentResources, DocxRelationshipPart part, Table parentTable,
			TableRow parentTableRow, TableCell parentTableCell)
					throws XMLStreamException, InvalidFormatException, DocumentStudioException {

		DrawingProperties dp = null;
		DocItem currentItem=null;
		ShapeProperties sp = new ShapeProperties();
		BodyProperties bp = new BodyProperties();

		if (startElement == null || !startElement.getName().getLocalPart().equals("inline"))
			return currentItem;

		dp = new DrawingProperties();
		dp.setInLine(true);

		while (eventReader.hasNext()) {
			XMLEvent e = eventReader.nextEvent();
			if (e.isStartElement()) {
				StartElement se = (StartElement) e.asStartElement();
				if (se.getName().getLocalPart().equals("effectExtent")) {
					dp.setEffectRectangle(readEffectExtent(se, eventReader));
				}

				else if (se.getName().getLocalPart().equals("extent")) {
					// The extent attributes give width and height in EMU: 914400 becomes 72
					// points.
					Attribute attr = getAttributeByName(se, "");
					if (attr != null) {
						dp.setWidth((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, Float.parseFloat(attr.getValue())));
					}
					attr = getAttributeByName(se, "");
					if (attr != null) {
						dp.setHeight((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, Float.parseFloat(attr.getValue())));
					}
				} else {
					DocItem item = readDrawingChild(se, eventReader, sp, bp, dp, mediator, pkg, documentResources, part,
							parentTable, parentTableRow, parentTableCell);
					if (item != null && (item instanceof TextBox || item instanceof WordImage))
						currentItem = item;
				}
			}
			if (e.isEndElement()) {
				EndElement ee = e.asEndElement();
				if (ee.getName().getLocalPart().equals("inline")) {
					break;
				}
			}
		}
		return currentItem;
	}

	/**
	 * Returns the first non-null item dispatched from inside sdtContent, leaving the rest of the
	 * content unread; null when the closing sdtContent tag comes first.
	 */
	private DocItem readSdtChild(StartElement sdtContentElement, XMLEventReader eventReader,
			WordDocumentMediator mediator, DocxDocumentPackage pkg, ResourceCollection documentResources, DocxRelationshipPart part,
			Table parentTable, TableRow parentTableRow, TableCell parentTableCell) throws XMLStreamException, InvalidFormatException, DocumentStudioException {

		while (eventReader.hasNext()) {
			XMLEvent e = eventReader.nextEvent();
			if (e.isStartElement()) {
				StartElement se = (StartElement) e.asStartElement();
				DocItem item = getParsedDocItem(se, eventReader, mediator, pkg, documentResources, part, 
						parentTable, parentTableRow, parentTableCell);
				if (item != null) {
					return item;
				}
			}
			if (e.isEndElement()) {
				EndElement ee = (EndElement) e.asEndElement();
				if (ee.getName().getLocalPart().equals("sdtContent")) {
					break;
				}
			}
		}
		return null;
	}

	/**
	 * Reads the picture reference and cropping of a blipFill element into currentItem until its
	 * closing tag.
	 */
	private void readBlipFill(StartElement blipFillElement, XMLEventReader eventReader,
			WordDocumentMediator mediator, WordImage currentItem, DocxDocumentPackage pkg, ResourceCollection documentResources, DocxRelationshipPart part)
					throws XMLStreamException, DocumentStudioException, InvalidFormatException {

		while (eventReader.hasNext()) {
			XMLEvent e = eventReader.nextEvent();
			if (e.isEndElement()) {
				EndElement ee = (EndElement) e.asEndElement();
				if (ee.getName().getLocalPart().equals("blipFill"))
					break;
			}
			if (!e.isStartElement())
				continue;
			StartElement se = e.asStartElement();

			// Element:: blip
			if (se.getName().getLocalPart().equals("blip")) {
				// Attribute:: embed
				Attribute attr = getAttributeByName(se, "embed");
				// An embedded picture is named by the part's target URI, a comma and the embed
				// value; with no part the name starts with the comma. The same name is registered
				// as a DocxImageResource and set on the image.
				if (attr != null) {
					String targetURI = "";
					if (part != null) {
						targetURI = part.getTargetURI();
					}
					DocxImageResource resource = new DocxImageResource(pkg, part,
							targetURI + "," + attr.getValue());
					documentResources.addResource(resource);
					currentItem.setResourceName(targetURI + "," + attr.getValue());
					currentItem.setImageFormat(resource.getImageFormat());
				} else {
					// A linked picture is used only when embed is absent, and its name joins
					// target URI and value with no comma.
					attr = getAttributeByName(se, "link");
					if (attr != null) {
						String targetURI = "";
						if (part != null) {
							targetURI = part.getTargetURI();
						}
						DocxImageResource resource = new DocxImageResource(pkg, part,
								targetURI + attr.getValue());
						documentResources.addResource(resource);
						currentItem.setResourceName(targetURI + attr.getValue());
						currentItem.setImageFormat(resource.getImageFormat());
					}
				}
			}

			// Element:: srcRect
			if (se.getName().getLocalPart().equals("srcRect")) {
				// Crop values are divided by 1000 in integer arithmetic: 25000 gives 25 and 12500
				// gives 12, the fraction being dropped.
				int crop = 0;
				Attribute attr = getAttributeByName(se, "");
				if (attr != null) {
					crop = Integer.parseInt(attr.getValue());
					currentItem.setCropLeft(crop / 1000);
				}
				attr = getAttributeByName(se, "");
				if (attr != null) {
					crop = Integer.parseInt(attr.getValue());
					currentItem.setCropTop(crop / 1000);
				}
				attr = getAttributeByName(se, "");
				if (attr != null) {
					crop = Integer.parseInt(attr.getValue());
					currentItem.setCropRight(crop / 1000);
				}
				attr = getAttributeByName(se, "");
				if (attr != null) {
					crop = Integer.parseInt(attr.getValue());
					currentItem.setCropBottom(crop / 1000);
				}
			}
		}
	}

	/**
	 * Consumes events up to and including the first closing tag with the given local name; nesting
	 * is not counted, so an inner element of the same name stops it. At the end of the stream it
	 * returns quietly.
	 */
	private void skipUntilEnd(String name, XMLEventReader eventReader) throws XMLStreamException {
		while (eventReader.hasNext()) {

			XMLEvent e = eventReader.nextEvent();

			if (!e.isEndElement())
				continue;
			EndElement ee = e.asEndElement();
			if (ee.getName().getLocalPart().equals(name))
				break;
		}
	}

	/**
	 * Reads the list level and list id from a numbering element, each with its own explicit bit (4
	 * for level, 8 for id), until the closing numPr tag; non-integer values throw
	 * NumberFormatException.
	 */
	private void readNumPr(StartElement numProperties, XMLEventReader eventReader,
			ParagraphProperties prop) throws XMLStreamException {

		while (eventReader.hasNext()) {
			XMLEvent e = eventReader.nextEvent();
			if (e.isStartElement()) {
				StartElement se = e.asStartElement();

				if (se.getName().getLocalPart().equals("")) {
					// Attribute:: val
					Attribute attrVal = getAttributeByName(se, "val");
					if (attrVal != null) {
						int level = Integer.parseInt(attrVal.getValue());
						prop.setNumberLevel(level);
						prop.setExplicitlySetParaProperties(prop.getExplicitlySetParaProperties() | 4);
					}
				}

				// Element:: numId
				if (se.getName().getLocalPart().equals("numId")) {
					// Attribute:: val
					Attribute attrVal = getAttributeByName(se, "val");
					if (attrVal != null) {
						int listIndex = Integer.parseInt(attrVal.getValue());
						prop.setNumberID(listIndex);
						prop.setExplicitlySetParaProperties(prop.getExplicitlySetParaProperties() | 8);
					}
				}
			}

			if (e.isEndElement()) {
				EndElement ee = e.asEndElement();
				if (ee.getName().getLocalPart().equals("numPr"))
					break;
			}
		}
	}

	/**
	 * Three-argument form: forwards with no document package.
	 */
	public DocItem getParsedDocItem(StartElement startElement, XMLEventReader eventReader,
			WordDocumentMediator documentMediator)
					throws XMLStreamException, InvalidFormatException, DocumentStudioException {

		return getParsedDocItem(startElement, eventReader, documentMediator, null);
	}

	/**
	 * Reads the four side margins from a margin element's children until one of two closing tags.
	 * Each child's value attribute is converted from twips, so 108 becomes 5.4 points; a side
	 * without it is set to 0 rather than skipped, and unknown child names are ignored.
	 */
	private Margin readMargin(StartElement startElement, XMLEventReader eventReader) throws XMLStreamException {

		Margin margin = new Margin();

		while (eventReader.hasNext()) {

			XMLEvent e = eventReader.nextEvent();

			if (e.isStartElement()) {
				StartElement se = e.asStartElement();
				float value = 0;
				Attribute attr = getAttributeByName(se, "");
				if (attr != null) {
					value = (float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS, Float.parseFloat(attr.getValue()));
				}
				if (se.getName().getLocalPart().equals("top")) {
					margin.setTop(value);
				} else if (se.getName().getLocalPart().equals("left")) {
					margin.setLeft(value);
				} else if (se.getName().getLocalPart().equals("right")) {
					margin.setRight(value);
				} else if (se.getName().getLocalPart().equals("bottom")) {
					margin.setBottom(value);
				}
			}

			if (e.isEndElement()) {
				EndElement ee = e.asEndElement();
				if (ee.getName().getLocalPart().equals("") || ee.getName().getLocalPart().equals("")) {
					break;
				}
			}
		}
		return margin;
	}

	/**
	 * Reads a polygon vertex from two attributes; a missing or unparsable value leaves that
	 * coordinate 0. Both are then passed through CoreUtils.convertFromPixels with 96 and
	 * MeasurementUnit.EMU.
	 */
	private Point readPoint(StartElement startElement) {
		float left = 0, top = 0;
		try {
			if (startElement != null) {
				Attribute attr = getAttributeByName(startElement, "");
				if (attr != null) {
					left = Float.parseFloat(attr.getValue());
				}

				attr = getAttributeByName(startElement, "");
				if (attr != null) {
					top = Float.parseFloat(attr.getValue());
				}
			}
		} catch (Exception ne) {
		}

		return new Point((float) CoreUtils.convertFromPixels(left, 96, MeasurementUnit.EMU),
				(float) CoreUtils.convertFromPixels(top, 96, MeasurementUnit.EMU));
	}

	/**
	 * Builds a WrapTight in the same way as readWrapThrough, except that its distances go through
	 * CoreUtils.convertFromPixels with 96 and MeasurementUnit.EMU; returns null without consuming
	 * for a null or misnamed element.
	 */
	private WrapTight readWrapTight(StartElement wrapTightElement, XMLEventReader eventReader)
			throws XMLStreamException {
		WrapTight wrapTight = null;
		if (wrapTightElement == null || !wrapTightElement.getName().getLocalPart().equals("wrapTight"))
			return wrapTight;
		wrapTight = new WrapTight();
		// Attribute:: wrapText
		Attribute attr = getAttributeByName(wrapTightElement, "wrapText");
		if (attr != null)
			wrapTight.setWrapText(parseWrapText(attr));

		// Attribute:: distL,distR
		int distL = 0, distR = 0;
		attr = getAttributeByName(wrapTightElement, "distL");
		if (attr != null)
			distL = Integer.parseInt(attr.getValue());
		attr = getAttributeByName(wrapTightElement, "distR");
		if (attr != null)
			distR = Integer.parseInt(attr.getValue());
		wrapTight.setDistL((float) CoreUtils.convertFromPixels(distL, 96, MeasurementUnit.EMU));
		wrapTight.setDistR((float) CoreUtils.convertFromPixels(distR, 96, MeasurementUnit.EMU));
		while (eventReader.hasNext()) {
			XMLEvent e = eventReader.nextEvent();
			if (e.isStartElement()) {
				StartElement se = (StartElement) e.asStartElement();
				// Element:: wrapPolygon
				if (se.getName().getLocalPart().equals("wrapPolygon")) {
					wrapTight.setPoints(readWrapPolygon(se, eventReader));
				}
			}
			if (e.isEndElement()) {
				EndElement ee = (EndElement) e.asEndElement();
				if (ee.getName().getLocalPart().equals("wrapTight")) {
					break;
				}
			}
		}
		return wrapTight;
	}

	/**
	 * Returns the alignment named by the text of an align element, consuming events through its
	 * closing tag; LEFT when the text is missing or unknown. The element's name is not checked.
	 */
	private DrawingHAlignment readHAlignment(StartElement alignElement, XMLEventReader eventReader)
			throws XMLStreamException {
		DrawingHAlignment hAlign = DrawingHAlignment.LEFT;

		while (eventReader.hasNext()) {
			XMLEvent e = eventReader.nextEvent();
			if (e.isCharacters()) {
				Characters c = e.asCharacters();
				String data = c.getData();
				if (data.equals("left"))
					hAlign = DrawingHAlignment.LEFT;
				else if (data.equals("center"))
					hAlign = DrawingHAlignment.CENTER;
				else if (data.equals("right"))
					hAlign = DrawingHAlignment.RIGHT;
				else if (data.equals("inside"))
					hAlign = DrawingHAlignment.INSIDE;
				else if (data.equals("outside"))
					hAlign = DrawingHAlignment.OUTSIDE;
			}
			if (e.isEndElement()) {
				EndElement ee = e.asEndElement();
				if (ee.getName().getLocalPart().equals("align")) {
					break;
				}
			}
		}
		return hAlign;
	}

	/**
	 * Builds a new ParaBorder from side children, each parsed by getBorder, until the closing tag.
	 * paraBorderElement must not be null.
	 */
	private void readParaBorder(StartElement paraBorderElement, XMLEventReader eventReader,
			ParagraphProperties prop) throws XMLStreamException {
		if (!paraBorderElement.getName().getLocalPart().equals(""))
			return;

		ParaBorder paraBorder = new ParaBorder();
		// Elements:: left, right, top, bottom, between, bar
		while (eventReader.hasNext()) {
			XMLEvent e = eventReader.nextEvent();

			if (e.isEndElement()) {
				EndElement ee = e.asEndElement();
				if (ee.getName().getLocalPart().equals(""))
					break;
			}

			if (!e.isStartElement())
				continue;

			StartElement se = e.asStartElement();

			// Element:: top
			if (se.getName().getLocalPart().equals("top")) {
				paraBorder.setTop(getBorder(se));
			}

			// Element:: bottom
			if (se.getName().getLocalPart().equals("bottom")) {
				paraBorder.setBottom(getBorder(se));
			}

			// Element:: left
			if (se.getName().getLocalPart().equals("left")) {
				paraBorder.setLeft(getBorder(se));
			}

			// Element:: right
			if (se.getName().getLocalPart().equals("right")) {
				paraBorder.setRight(getBorder(se));
			}

			// Element:: bar
			if (se.getName().getLocalPart().equals("bar")) {
				paraBorder.setBar(getBorder(se));
			}

			// Element:: between
			if (se.getName().getLocalPart().equals("between")) {
				paraBorder.setBetween(getBorder(se));
			}
		}
		// Stored after the loop, replacing any earlier ParaBorder on prop; running out of events
		// still stores what was read.
		prop.setParaBorder(paraBorder);
	}

	/**
	 * Builds a fresh TableProperties from a table-properties element, ending at whichever of two
	 * closing tag names comes first.
	 */
	public TableProperties getTableProperties(StartElement startElement, XMLEventReader eventReader)
			throws XMLStreamException {

		TableProperties prop = new TableProperties();

		while (eventReader.hasNext()) {

			XMLEvent e = eventReader.nextEvent();
			if (e.isEndElement()) {
				EndElement ee = e.asEndElement();
				if (ee.getName().getLocalPart().equals("")
						|| ee.getName().getLocalPart().equals(""))
					break;
			}

			if (!e.isStartElement())
				continue;
			StartElement se = e.asStartElement();
			// Element:: tblCaption
			if (se.getName().getLocalPart().equals("tblCaption")) {
				// Attribute:: val
				Attribute attr = getAttributeByName(se, "val");
				if (attr != null) {
					prop.setTableCaption(attr.getValue());
				}
			}

			if (se.getName().getLocalPart().equals("")) {
				// Attribute:: val
				Attribute attr = getAttributeByName(se, "val");
				// start maps to LEFT, end and right to RIGHT; other values leave the alignment
				// unchanged.
				if (attr != null) {
					// Value: center, start, end, right
					if (attr.getValue().equals("center"))
						prop.setTableAlignment(HAlignment.CENTER);
					else if (attr.getValue().equals("start"))
						prop.setTableAlignment(HAlignment.LEFT);
					else if (attr.getValue().equals("end"))
						prop.setTableAlignment(HAlignment.RIGHT);
					else if (attr.getValue().equals("right"))
						prop.setTableAlignment(HAlignment.RIGHT);
				}
			}

			if (se.getName().getLocalPart().equals("")) {
				// Reading this element means the table is floating.
				prop.setFloatingTable(true);
				// Attribute:: horzAnchor
				Attribute horzAnchorAttr = getAttributeByName(se, "horzAnchor");
				// Anchors accept margin, page and text; any other value leaves the default.
				if ((horzAnchorAttr != null) && !(horzAnchorAttr.getValue().isEmpty())) {
					String horzAnchor = horzAnchorAttr.getValue();
					if (horzAnchor.equals("margin"))
						prop.setHorizontalAnchor(TableAnchor.MARGIN);
					else if (horzAnchor.equals("page"))
						prop.setHorizontalAnchor(TableAnchor.PAGE);
					else if (horzAnchor.equals("text"))
						prop.setHorizontalAnchor(TableAnchor.TEXT);
				}

				// Attribute:: vertAnchor
				Attribute vertAnchorAttr = getAttributeByName(se, "vertAnchor");
				if ((vertAnchorAttr != null) && !(vertAnchorAttr.getValue().isEmpty())) {
					String wordValue = vertAnchorAttr.getValue();
					if (wordValue.equals("margin"))
						prop.setVerticalAnchor(TableAnchor.MARGIN);
					else if (wordValue.equals("page"))
						prop.setVerticalAnchor(TableAnchor.PAGE);
					else if (wordValue.equals("text"))
						prop.setVerticalAnchor(TableAnchor.TEXT);
				}

				Attribute indentAttr = getAttributeByName(se, "");
				if ((indentAttr != null) && !indentAttr.getValue().isEmpty()) {
					// Positions and indent are integer twips: 1440 becomes 72 points, and a
					// decimal value throws.
					prop.setIndent((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, Integer.parseInt(indentAttr.getValue())));
				}

				// This lookup goes through StartElement with a QName, which matches the namespace
				// URI as well as the local part, unlike getAttributeByName.
				Attribute xPosAttr = se.getAttributeByName(new QName(""));
				if ((xPosAttr != null) && !xPosAttr.getValue().isEmpty()) {
					prop.setxPos((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, Integer.parseInt(xPosAttr.getValue())));
				}

				Attribute yPosAttr = getAttributeByName(se, "");
				if ((yPosAttr != null) && !yPosAttr.getValue().isEmpty()) {
					prop.setyPos((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, Integer.parseInt(yPosAttr.getValue())));
				}
			}

			// Element:: tblLayout
			if (se.getName().getLocalPart().equals("tblLayout")) {
				// Attribute:: type
				Attribute typeAttr = getAttributeByName(se, "type");
				if (typeAttr != null) {
					// Any layout type other than fixed means AUTOFIT.
					if (typeAttr.getValue().equals("fixed"))
						prop.setTableLayoutType(TableLayoutType.FIXED);
					else
						prop.setTableLayoutType(TableLayoutType.AUTOFIT);
				}
			}

			if (se.getName().getLocalPart().equals("")) {
				Attribute attr = getAttributeByName(se, "");
				if (attr != null) {
					// The width is stored raw as an integer and converted from twips only in the
					// units branch: 5000 twips becomes 250 points.
					prop.setTableWidth(Integer.parseInt(attr.getValue()));
				}

				// Attribute:: type
				Attribute typeAttr = getAttributeByName(se, "type");
				if (typeAttr != null) {
					if (typeAttr.getValue().equals("auto"))
						prop.setWidthType(WidthType.AUTO);
					else if (typeAttr.getValue().equals("")) {
						prop.setTableWidth((float)CoreUtils.convertToPoints(MeasurementUnit.TWIPS, prop.getTableWidth()));
						prop.setWidthType(WidthType.UNITS);
					}
					else if (typeAttr.getValue().equals(""))
						prop.setWidthType(WidthType.PERCENT);
					else if (typeAttr.getValue().equals("nil"))
						prop.setWidthType(WidthType.NO_WIDTH);
				}
			}

			if (se.getName().getLocalPart().equals("")) {
				Attribute attr = getAttributeByName(se, "");
				if (attr != null && !attr.getValue().isEmpty()) {
					prop.setIndent((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, Float.parseFloat(attr.getValue())));
				}
			}

			// Element:: tblStyle
			if (se.getName().getLocalPart().equals("tblStyle")) {
				// Attribute:: val
				Attribute attr = getAttributeByName(se, "val");
				if (attr != null) {
					prop.setStyleID(attr.getValue());
				}
			}

			// Element:: tblBorders
			if (se.getName().getLocalPart().equals("tblBorders")) {
				// Passing null cell properties makes readBorders write into the table's border
				// map.
				readBorders(se, eventReader, prop, null);
			}

			if (se.getName().getLocalPart().equals("")) {
				readTableLookFlags(se, prop);
			}

			if (se.getName().getLocalPart().equals("")) {
				Margin m = readMargin(se, eventReader);
				prop.setMargins(m);
			}

			if (se.getName().getLocalPart().equals("")) {
				// Attribute:: fill
				Attribute fillAttr = getAttributeByName(se, "fill");
				// Table shading treats fill like cell shading, with auto giving white, but reads
				// no color attribute, so the percentage only lightens the fill colour already set.
				if (fillAttr != null) {
					String fillValue = fillAttr.getValue();
					if (!fillValue.isEmpty() && !fillValue.equals("auto"))
						prop.setFillColor(Color.FromARGB(Integer.parseInt(fillValue, 16)));
					else if (!fillValue.isEmpty() && fillValue.equals("auto"))
						prop.setFillColor(new Color(255, 255, 255));
				}

				// Attribute:: val
				Attribute val = getAttributeByName(se, "val");
				if (val != null) {
					String percentage = val.getValue();
					if (percentage.contains("")) {
						percentage = percentage.replace("", "");
						// A remainder of 50 lightens by 0.5; a remainder with non-digits throws
						// NumberFormatException.
						int percent = Integer.parseInt(percentage);
						if (percent > 0) {
							prop.setFillColor(CoreUtils.getLighterColor(prop.getFillColor(), percent / 100f));
						}
					}
				}
			}
		}
		return prop;
	}

	/**
	 * Chooses between the alternatives of an AlternateContent element. Within Choice only drawing
	 * children are tried, and the first that yields an item wins; a Fallback is parsed through the
	 * dispatcher, which collects its runs. Either way the rest of the element is skipped and the
	 * item returned; null when neither gives one.
	 */
	private DocItem readAlternateContent(StartElement altcontentElement, XMLEventReader eventReader, WordDocumentMediator mediator, DocxDocumentPackage pkg,
			ResourceCollection documentResources, DocxRelationshipPart part, Table pTable,
			TableRow pTableRow, TableCell pTableCell)
					throws XMLStreamException, InvalidFormatException, DocumentStudioException {

		while (eventReader.hasNext()) {
			XMLEvent event = eventReader.nextEvent();
			if (event.isStartElement()) {
				StartElement se = event.asStartElement();
				if (se.getName().getLocalPart().equals("Choice")) {
					// The inner loop reuses event, so when it stops on the closing
					// AlternateContent tag the outer end check sees that same tag and stops too; a
					// Fallback after a Choice is consumed by this loop and never reaches the test
					// below.
					while (eventReader.hasNext()) {
						event = eventReader.nextEvent();
						if (event.isStartElement()) {
							se = event.asStartElement();
							if (se.getName().getLocalPart().equals("drawing")) {
								DocItem item = getParsedDocItem(se, eventReader, mediator, pkg, documentResources, part, pTable,
										pTableRow, pTableCell);
								if (item != null) {
									skipUntilEnd("AlternateContent", eventReader);
									return item;
								}
							}
						}
						if (event.isEndElement()) {
							EndElement endElement = event.asEndElement();
							if (endElement.getName().getLocalPart().equals("AlternateContent"))
								break;
						}
					}
				}
				if (se.getName().getLocalPart().equals("Fallback")) {
					DocItem item = getParsedDocItem(se, eventReader, mediator, pkg, documentResources, part,
							pTable, pTableRow, pTableCell);
					// The Fallback result is returned even when null, after the rest of the
					// element is skipped.
					skipUntilEnd("AlternateContent", eventReader);
					return item;
				}
			}
			if (event.isEndElement()) {
				EndElement endElement = event.asEndElement();
				if (endElement.getName().getLocalPart().equals("AlternateContent"))
					break;
			}
		}
		return null;
	}

	/**
	 * Reads a line element into a new LineProperties: the width attribute, EMU to points (12700
	 * becomes 1), and a solidFill child for its colour. The result replaces the shape's line
	 * properties once the loop ends.
	 */
	private void readLineProperties(StartElement lineElement, XMLEventReader eventReader,
			ShapeProperties shapeProperties) throws XMLStreamException {
		if (lineElement == null || !lineElement.getName().getLocalPart().equals(""))
			return;

		LineProperties lineProperties = new LineProperties();
		Attribute attr = getAttributeByName(lineElement, "width");
		if (attr != null) {
			lineProperties.setWidth((float) CoreUtils.convertToPoints(MeasurementUnit.EMU, Float.parseFloat(attr.getValue())));
		}

		while (eventReader.hasNext()) {
			XMLEvent e = eventReader.nextEvent();

			if (e.isStartElement()) {
				StartElement se = (StartElement) e.asStartElement();
				// Element:: Solid Fill
				if (se.getName().getLocalPart().equals("solidFill")) {
					readSolidFill(se, eventReader, null, lineProperties);
				}
			}

			if (e.isEndElement()) {
				EndElement ee = (EndElement) e.asEndElement();
				if (ee.getName().getLocalPart().equals("")) {
					break;
				}
			}
		}
		shapeProperties.setLineProperties(lineProperties);
	}

	/**
	 * Builds a rectangle from four integer attributes, EMU to points, without consuming events: x
	 * and y are the left and top values, width is |right - left| and height |bottom - top|. With
	 * left 12700 and right 38100 the rectangle starts at 1 point and is 2 points wide. A wrong
	 * element name or a parse failure leaves the values not yet read at 0, so a rectangle is
	 * always returned.
	 */
	private Rectangle readEffectExtent(StartElement effectExtentElement, XMLEventReader eventReader) {
		Rectangle rectangle = null;
		int left = 0, right = 0, top = 0, bottom = 0;
		try {
			if (effectExtentElement != null && effectExtentElement.getName().getLocalPart().equals("effectExtent")) {
				Attribute bottomAttr = getAttributeByName(effectExtentElement, "");
				if (bottomAttr != null) {
					bottom = Integer.parseInt(bottomAttr.getValue());
				}

				Attribute topAttr = getAttributeByName(effectExtentElement, "");
				if (topAttr != null) {
					top = Integer.parseInt(topAttr.getValue());
				}

				Attribute leftAttr = getAttributeByName(effectExtentElement, "");
				if (leftAttr != null) {
					left = Integer.parseInt(leftAttr.getValue());
				}

				Attribute rightAttr = getAttributeByName(effectExtentElement, "");
				if (rightAttr != null) {
					right = Integer.parseInt(rightAttr.getValue());
				}
			}
		} catch (Exception nfe) {
		}
		int width = Math.abs(right - left);
		int height = Math.abs(bottom - top);

		rectangle = new Rectangle(
				(float) CoreUtils.convertToPoints(MeasurementUnit.EMU, left),
				(float) CoreUtils.convertToPoints(MeasurementUnit.EMU, top),
				(float) CoreUtils.convertToPoints(MeasurementUnit.EMU, width),
				(float) CoreUtils.convertToPoints(MeasurementUnit.EMU, height));
		return rectangle;
	}
}
