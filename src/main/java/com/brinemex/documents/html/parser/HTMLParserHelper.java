/*
 * Turns HTML presentation attributes and CSS declarations into properties on the document model's
 * tables, rows, cells, paragraphs and text runs. For a CSS declaration, parseStyle flattens its
 * expression into a list of plain value strings and hands that list to four private helpers in
 * turn. Each helper acts only when the property name matches one it handles. The
 * parseDeprecatedAttribute methods take one raw attribute value and use the element's tag name to
 * choose which model object to update. Two static lookup maps, for font aliases and named colours,
 * are filled once when the class loads and are then only read, by getFontName and parseColor.
 */
package com.brinemex.documents.html.parser;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.dom.Border;
import com.brinemex.core.dom.ParagraphProperties;
import com.brinemex.core.dom.RunProperties;
import com.brinemex.core.enums.HAlignment;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.core.graphics.Color;
import com.brinemex.documents.DocUtils;
import com.brinemex.documents.dom.Table;
import com.brinemex.documents.dom.TableCell;
import com.brinemex.documents.dom.TableRow;
import com.brinemex.documents.enums.BorderType;
import com.brinemex.documents.enums.WidthType;
import com.brinemex.documents.office.MainDocumentParser;
import com.brinemex.documents.word.parser.NumberParser;
import com.helger.css.decl.CSSDeclaration;
import com.helger.css.decl.CSSExpression;
import com.helger.css.decl.CSSExpressionMemberTermSimple;
import com.helger.css.decl.CSSHSL;
import com.helger.css.decl.CSSHSLA;
import com.helger.css.decl.CSSRGB;
import com.helger.css.decl.CSSRGBA;
import com.helger.css.utils.CSSColorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.nodes.Element;

/**
 * All members are static and the class holds no per-call state. Most methods write their results
 * straight into the model objects passed in; only getFontName and the private parseColor and
 * getMemberValues return a value.
 */
public class HTMLParserHelper {
	/**
	 * Alias table consulted by getFontName before a family name is resolved. Keys must match the
	 * requested family string exactly, because getFontName does no trimming or case folding before
	 * the lookup.
	 */
	private static HashMap<String, String> fontAliases = new HashMap<>();
	/**
	 * Colour lookup used by parseColor as its last fallback. parseColor lowercases its input
	 * before the lookup, so a key stored with any upper-case letter could never be matched.
	 */
	private static HashMap<String, Color> namedColors = new HashMap<>();

	static {
		// Runs once at class initialisation, before any static method can run, so both maps are
		// complete before first use. If two decoded keys happen to be equal, the later put
		// silently replaces the earlier entry.
		fontAliases.put(MainDocumentParser.decodeString(""), NumberParser.xorDecode(""));
		fontAliases.put(MainDocumentParser.decodeString(""), NumberParser.xorDecode(""));

		// Each entry binds one decoded key to a colour built with the three-argument Color
		// constructor, so no opacity value is passed for named colours. Several entries, for
		// example the pairs on the next rows with matching triples, carry identical RGB values
		// under different keys.
		namedColors.put(MainDocumentParser.decodeString(""), new Color(255, 192, 203));
		namedColors.put(NumberParser.xorDecode(""), new Color(255, 182, 193));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(255, 105, 180));
		namedColors.put(NumberParser.xorDecode(""), new Color(255, 20, 147));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(219, 112, 147));
		namedColors.put(NumberParser.xorDecode(""), new Color(199, 21, 133));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(255, 160, 122));
		namedColors.put(NumberParser.xorDecode(""), new Color(250, 128, 114));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(233, 150, 122));
		namedColors.put(NumberParser.xorDecode(""), new Color(240, 128, 128));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(205, 92, 92));
		namedColors.put(NumberParser.xorDecode(""), new Color(220, 20, 60));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(178, 34, 34));
		namedColors.put(NumberParser.xorDecode(""), new Color(139, 0, 0));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(255, 0, 0));
		namedColors.put(NumberParser.xorDecode(""), new Color(255, 69, 0));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(255, 99, 71));
		namedColors.put(NumberParser.xorDecode(""), new Color(255, 127, 80));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(255, 140, 0));
		namedColors.put(NumberParser.xorDecode(""), new Color(255, 165, 0));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(255, 255, 0));
		namedColors.put(NumberParser.xorDecode(""), new Color(255, 255, 224));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(255, 250, 205));
		namedColors.put(NumberParser.xorDecode(""), new Color(250, 250, 210));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(255, 239, 213));
		namedColors.put(NumberParser.xorDecode(""), new Color(255, 228, 181));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(255, 218, 185));
		namedColors.put(NumberParser.xorDecode(""), new Color(238, 232, 170));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(240, 230, 140));
		namedColors.put(NumberParser.xorDecode(""), new Color(189, 183, 107));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(255, 215, 0));
		namedColors.put(NumberParser.xorDecode(""), new Color(255, 248, 220));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(255, 235, 205));
		namedColors.put(NumberParser.xorDecode(""), new Color(255, 228, 196));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(255, 222, 173));
		namedColors.put(NumberParser.xorDecode(""), new Color(245, 222, 179));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(222, 184, 135));
		namedColors.put(NumberParser.xorDecode(""), new Color(210, 180, 140));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(188, 143, 143));
		namedColors.put(NumberParser.xorDecode(""), new Color(244, 164, 96));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(218, 165, 32));
		namedColors.put(NumberParser.xorDecode(""), new Color(184, 134, 11));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(205, 133, 63));
		namedColors.put(NumberParser.xorDecode(""), new Color(210, 105, 30));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(139, 69, 19));
		namedColors.put(NumberParser.xorDecode(""), new Color(160, 82, 45));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(165, 42, 42));
		namedColors.put(NumberParser.xorDecode(""), new Color(128, 0, 0));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(85, 107, 47));
		namedColors.put(NumberParser.xorDecode(""), new Color(128, 128, 0));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(107, 142, 35));
		namedColors.put(NumberParser.xorDecode(""), new Color(154, 205, 50));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(50, 205, 50));
		namedColors.put(NumberParser.xorDecode(""), new Color(0, 255, 0));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(124, 252, 0));
		namedColors.put(NumberParser.xorDecode(""), new Color(127, 255, 0));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(173, 255, 47));
		namedColors.put(NumberParser.xorDecode(""), new Color(0, 255, 127));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(0, 250, 154));
		namedColors.put(NumberParser.xorDecode(""), new Color(144, 238, 144));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(152, 251, 152));
		namedColors.put(NumberParser.xorDecode(""), new Color(143, 188, 143));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(102, 205, 170));
		namedColors.put(NumberParser.xorDecode(""), new Color(60, 179, 113));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(46, 139, 87));
		namedColors.put(NumberParser.xorDecode(""), new Color(34, 139, 34));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(0, 128, 0));
		namedColors.put(NumberParser.xorDecode(""), new Color(0, 100, 0));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(0, 255, 255));
		namedColors.put(NumberParser.xorDecode(""), new Color(0, 255, 255));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(224, 255, 255));
		namedColors.put(NumberParser.xorDecode(""), new Color(175, 238, 238));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(127, 255, 212));
		namedColors.put(NumberParser.xorDecode(""), new Color(64, 224, 208));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(72, 209, 204));
		namedColors.put(NumberParser.xorDecode(""), new Color(0, 206, 209));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(32, 178, 170));
		namedColors.put(NumberParser.xorDecode(""), new Color(95, 158, 160));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(0, 139, 139));
		namedColors.put(NumberParser.xorDecode(""), new Color(0, 128, 128));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(176, 196, 222));
		namedColors.put(NumberParser.xorDecode(""), new Color(176, 224, 230));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(173, 216, 230));
		namedColors.put(NumberParser.xorDecode(""), new Color(135, 206, 235));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(135, 206, 250));
		namedColors.put(NumberParser.xorDecode(""), new Color(0, 191, 255));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(30, 144, 255));
		namedColors.put(NumberParser.xorDecode(""), new Color(100, 149, 237));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(70, 130, 180));
		namedColors.put(NumberParser.xorDecode(""), new Color(65, 105, 225));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(0, 0, 255));
		namedColors.put(NumberParser.xorDecode(""), new Color(0, 0, 205));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(0, 0, 139));
		namedColors.put(NumberParser.xorDecode(""), new Color(0, 0, 128));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(25, 25, 112));
		namedColors.put(NumberParser.xorDecode(""), new Color(230, 230, 250));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(216, 191, 216));
		namedColors.put(NumberParser.xorDecode(""), new Color(221, 160, 221));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(238, 130, 238));
		namedColors.put(NumberParser.xorDecode(""), new Color(218, 112, 214));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(255, 0, 255));
		namedColors.put(NumberParser.xorDecode(""), new Color(255, 0, 255));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(186, 85, 211));
		namedColors.put(NumberParser.xorDecode(""), new Color(147, 112, 219));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(138, 43, 226));
		namedColors.put(NumberParser.xorDecode(""), new Color(148, 0, 211));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(153, 50, 204));
		namedColors.put(NumberParser.xorDecode(""), new Color(139, 0, 139));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(128, 0, 128));
		namedColors.put(NumberParser.xorDecode(""), new Color(75, 0, 130));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(72, 61, 139));
		namedColors.put(NumberParser.xorDecode(""), new Color(106, 90, 205));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(123, 104, 238));
		namedColors.put(NumberParser.xorDecode(""), new Color(255, 255, 255));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(255, 250, 250));
		namedColors.put(NumberParser.xorDecode(""), new Color(240, 255, 240));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(245, 255, 250));
		namedColors.put(NumberParser.xorDecode(""), new Color(240, 255, 255));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(240, 248, 255));
		namedColors.put(NumberParser.xorDecode(""), new Color(248, 248, 255));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(245, 245, 245));
		namedColors.put(NumberParser.xorDecode(""), new Color(255, 245, 238));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(245, 245, 220));
		namedColors.put(NumberParser.xorDecode(""), new Color(253, 245, 230));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(255, 250, 240));
		namedColors.put(NumberParser.xorDecode(""), new Color(255, 255, 240));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(250, 235, 215));
		namedColors.put(NumberParser.xorDecode(""), new Color(250, 240, 230));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(255, 240, 245));
		namedColors.put(NumberParser.xorDecode(""), new Color(255, 228, 225));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(220, 220, 220));
		namedColors.put(NumberParser.xorDecode(""), new Color(211, 211, 211));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(192, 192, 192));
		namedColors.put(NumberParser.xorDecode(""), new Color(169, 169, 169));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(128, 128, 128));
		namedColors.put(NumberParser.xorDecode(""), new Color(105, 105, 105));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(119, 136, 153));
		namedColors.put(NumberParser.xorDecode(""), new Color(112, 128, 144));
		namedColors.put(MainDocumentParser.decodeString(""), new Color(47, 79, 79));
		namedColors.put(NumberParser.xorDecode(""), new Color(0, 0, 0));
	}

	/**
	 * Reads the attribute as a whole-number border width and, for the one tag it checks, gives all
	 * four sides of the table a border of that width. The row, cell, paragraph and run arguments
	 * are not read. For example, "2" gives four Border(2) entries, while "2px" fails parseInt,
	 * leaves the width at 0 and returns without changes. A negative number such as "-1" parses, is
	 * non-zero, and is applied as given.
	 */
	public static void parseDeprecatedAttributeBorder(Element el, String attrValue, Table table, TableRow row,
							  TableCell cell, ParagraphProperties paraProperties, RunProperties runProperties) {
		// Zero stands for both "no border requested" and "value could not be parsed", so the early
		// return below covers both cases.
		int borderWidth = 0;
		try {
			borderWidth = Integer.parseInt(attrValue);
		} catch (NumberFormatException nfe) {}

		if (borderWidth == 0) {
			return;
		}

		// Lowercasing lets the equals test match the tag however it was cased in the markup.
		String tagName = el.tagName().toLowerCase();
		if (tagName.equals("") && table != null) {
			// Each side gets its own Border instance, and put replaces any border already stored
			// for that side.
			table.getTableProperties().getBorders().put(BorderType.TOP, new Border(borderWidth));
			table.getTableProperties().getBorders().put(BorderType.LEFT, new Border(borderWidth));
			table.getTableProperties().getBorders().put(BorderType.BOTTOM, new Border(borderWidth));
			table.getTableProperties().getBorders().put(BorderType.RIGHT, new Border(borderWidth));
		}
	}

	/**
	 * Parses the attribute with parseColor and returns without changes when the colour is not
	 * recognised (null). Otherwise the element's tag decides the target: a table, a row or a cell,
	 * each only when the matching argument is non-null.
	 */
	public static void parseDeprecatedAttributeBackgroundColor(Element el, String attrValue, Table table, TableRow row,
							   TableCell cell, ParagraphProperties paraProperties, RunProperties runProperties) {
		Color color = parseColor(attrValue);
		if (color == null) {
			return;
		}

		String tagName = el.tagName().toLowerCase();
		if (tagName.equals(""));
		else if (tagName.equals("") && table != null) {
			// At table level the fill is paired with the shade-applied flag. The cell branch
			// further down sets only the fill colour.
			table.getTableProperties().setFillColor(color);
			table.getTableProperties().setShadeApplied(true);
		} else if ((tagName.equals("") || tagName.equals(MainDocumentParser.decodeString("")))&& row != null) {
			// Row colours go into the row's table-properties exception, which keeps them at row
			// level rather than changing the whole table.
			row.getTablePropertiesException().setFillColor(color);
			row.getTablePropertiesException().setShadeApplied(true);
		} else if (tagName.equals(NumberParser.xorDecode("")) && cell != null) {
			cell.getTableCellProperties().setFillColor(color);
		}

		return;
	}

	/**
	 * Handles paragraph-level CSS properties: first-line indent, horizontal alignment and one
	 * run-level decoration property. Each branch compares the already-lowercased property name
	 * against a decoded name. Names that match no branch fall through with no effect.
	 */
	private static void applyParagraphProperty(String property, List<String> values,
											   ParagraphProperties paraProperties, RunProperties runProperties) {
		if (property.equals(MainDocumentParser.decodeString(""))) {
			// Only the first value is read. parseStyle returns early on an empty list, so get(0)
			// cannot fail here.
			String value = values.get(0).trim();

			// Values ending with the decoded suffix are skipped entirely, and the indent is left
			// unchanged.
			if (!value.endsWith(NumberParser.xorDecode(""))) {
				HTMLLength length = HTMLLength.parse(value);
				if (length != null && length.isAbsoluteUnit()) {
					// Absolute lengths are stored in points. A length that parses but is not
					// absolute is ignored.
					paraProperties.setFirstLineIndent(length.getUnitValueInPoints());
				} else if (length == null && value.matches("[-+]?[0-9]*\\.?[0-9]+")) {
					float indent = Float.parseFloat(value);
					// A bare number is taken as pixels. For example, "12" is passed to
					// convertToPoints as 12 pixels and the result is narrowed to float.
					indent = (float)CoreUtils.convertToPoints(MeasurementUnit.PIXELS, indent);
					paraProperties.setFirstLineIndent(indent);
				}
			}
		} else if (property.equals(MainDocumentParser.decodeString(""))) {
			// contains tests every member of the value list, so when several keywords are present,
			// the earliest test in this chain decides the alignment.
			if (values.contains("")) {
				paraProperties.sethAlignment(HAlignment.LEFT);
			} else if (values.contains("")) {
				paraProperties.sethAlignment(HAlignment.RIGHT);
			} else if (values.contains("")) {
				paraProperties.sethAlignment(HAlignment.CENTER);
			} else if (values.contains(NumberParser.xorDecode(""))) {
				paraProperties.sethAlignment(HAlignment.JUSTIFY);
			} else if (values.contains(MainDocumentParser.decodeString(""))) {
			}
		} else if (property.equals(NumberParser.xorDecode(""))) {
			// The first keyword turns on plain style and clears strikeout and underline. The later
			// branches only set one flag to true and never clear the other, so underline and
			// strikeout applied by separate declarations build up.
			if (values.contains("")) {
				runProperties.setFontStylePlain(true);
				runProperties.setFontStyleStrikeout(false);
				runProperties.setFontStyleUnderline(false);
			} else if (values.contains(MainDocumentParser.decodeString(""))) {
				runProperties.setFontStyleUnderline(true);
			} else if (values.contains(NumberParser.xorDecode(""))) {
				runProperties.setFontStyleStrikeout(true);
			} else if (values.contains(MainDocumentParser.decodeString(""))) {
			} else if (values.contains(NumberParser.xorDecode(""))) {
			}
		} else if (property.equals(MainDocumentParser.decodeString(""))
				   || property.equals(NumberParser.xorDecode(""))
				   || property.equals(MainDocumentParser.decodeString(""))
				   || property.equals(NumberParser.xorDecode(""))) {
		}
	}

	/**
	 * Walks the family list in order, swaps each entry for its alias if one exists, and returns
	 * the first name that DocUtils.getActualFontFamilyName resolves to a non-empty string. For
	 * example, for ["A", "B"] where "A" does not resolve, the result is B's resolved name. An
	 * empty list, or one where nothing resolves, yields the empty string. The resolver must not
	 * return null, because isEmpty is called on its result directly.
	 */
	public static String getFontName(List<String> fontFamilyList) {
		for (String fontFam : fontFamilyList) {
			if (fontAliases.containsKey(fontFam)) {
				// Reassigning the loop variable affects only this iteration; the caller's list is
				// not modified.
				fontFam = fontAliases.get(fontFam);
			}

			String fontName = DocUtils.getActualFontFamilyName(fontFam);
			if (!fontName.isEmpty()) {
				return fontName;
			}
		}

		return "";
	}

	/**
	 * Sets top, right, bottom or left margins, with each side accepting two property names. Only
	 * the first value is used. Margins go to the table's margins or to the cell's cell margins,
	 * depending on the tag, and only absolute lengths are stored (in points). Percentages and
	 * other relative units are dropped without any change.
	 */
	private static void applyMarginProperty(Element el, String property, List<String> values,
											Table table, TableRow row,
											TableCell cell, ParagraphProperties paraProperties, RunProperties runProperties) {
		// The tag name is not lowercased here, so every tag comparison below uses equalsIgnoreCase
		// instead.
		String tagName = el.tagName();
		String value = values.get(0).trim();

		if (property.equalsIgnoreCase(MainDocumentParser.decodeString("")) ||
			property.equalsIgnoreCase(NumberParser.xorDecode(""))) {
			// A null result means the value is not a length. Returning ends the whole method,
			// because the other side groups cannot match a property name already matched here.
			HTMLLength len = HTMLLength.parse(value);
			if (len == null) {
				return;
			}

			if (tagName.equalsIgnoreCase("") && table != null) {
				if (len.isAbsoluteUnit()) {
					// getUnitValueInPoints is reached only after isAbsoluteUnit, so the stored
					// margin is always in points.
					table.getTableProperties().getMargins().setTop(len.getUnitValueInPoints());
				}
			} else if (tagName.equalsIgnoreCase(MainDocumentParser.decodeString("")) && table != null) {
				if (len.isAbsoluteUnit()) {
					cell.getTableCellProperties().getCellMargins().setTop(len.getUnitValueInPoints());
				}
			}
		} else if (property.equalsIgnoreCase(NumberParser.xorDecode("")) ||
				   property.equalsIgnoreCase(MainDocumentParser.decodeString(""))) {
			HTMLLength len = HTMLLength.parse(value);
			if (len == null) {
				return;
			}

			if (tagName.equalsIgnoreCase("") && table != null) {
				if (len.isAbsoluteUnit()) {
					table.getTableProperties().getMargins().setRight(len.getUnitValueInPoints());
				}
			} else if (tagName.equalsIgnoreCase(MainDocumentParser.decodeString("")) && table != null) {
				if (len.isAbsoluteUnit()) {
					cell.getTableCellProperties().getCellMargins().setRight(len.getUnitValueInPoints());
				}
			}
		} else if (property.equalsIgnoreCase(MainDocumentParser.decodeString("")) ||
				   property.equalsIgnoreCase(NumberParser.xorDecode(""))) {
			HTMLLength len = HTMLLength.parse(value);
			if (len == null) {
				return;
			}

			if (tagName.equalsIgnoreCase("") && table != null) {
				if (len.isAbsoluteUnit()) {
					table.getTableProperties().getMargins().setBottom(len.getUnitValueInPoints());
				}
			} else if (tagName.equalsIgnoreCase(NumberParser.xorDecode("")) && table != null) {
				if (len.isAbsoluteUnit()) {
					cell.getTableCellProperties().getCellMargins().setBottom(len.getUnitValueInPoints());
				}
			}
		} else if (property.equalsIgnoreCase(NumberParser.xorDecode("")) ||
				   property.equalsIgnoreCase(MainDocumentParser.decodeString(""))) {
			HTMLLength len = HTMLLength.parse(value);
			if (len == null) {
				return;
			}

			if (tagName.equalsIgnoreCase("") && table != null) {
				if (len.isAbsoluteUnit()) {
					table.getTableProperties().getMargins().setLeft(len.getUnitValueInPoints());
				}
			} else if (tagName.equalsIgnoreCase(NumberParser.xorDecode("")) && table != null) {
				if (len.isAbsoluteUnit()) {
					cell.getTableCellProperties().getCellMargins().setLeft(len.getUnitValueInPoints());
				}
			}
		} else if (property.equalsIgnoreCase("") ||
				   property.equalsIgnoreCase(MainDocumentParser.decodeString(""))) {
		}
	}

	/**
	 * Entry point for one CSS declaration on an element. It lowercases the property name, flattens
	 * the expression into its simple members' value strings, and offers that list to the font,
	 * paragraph, width and margin helpers in that order. Each helper ignores property names it
	 * does not recognise, so it is safe to send every declaration to all four. The model arguments
	 * are passed straight through; which ones must be non-null depends on the property and tag.
	 */
	public static void parseStyle(Element el, CSSDeclaration cssDeclaration, Table table,
								  TableRow row, TableCell cell,
								  ParagraphProperties paraProperties, RunProperties runProperties) {
		// Lowercasing here lets the font and paragraph helpers compare with plain equals.
		String property = cssDeclaration.getProperty().toLowerCase();
		CSSExpression expr = cssDeclaration.getExpression();

		// Only simple members are collected. An expression with none of them produces an empty
		// list and takes the early return below.
		List<CSSExpressionMemberTermSimple> simpleMemberList = expr.getAllSimpleMembers();
		List<String> values = getMemberValues(simpleMemberList);
		// This guard is the precondition every helper relies on when it calls values.get(0).
		if (values.isEmpty()) {
			return;
		}

		applyFontProperty(property, values, runProperties);
		applyParagraphProperty(property, values, paraProperties, runProperties);
		applyWidthProperty(el, property, values, table, row, cell, paraProperties, runProperties);
		applyMarginProperty(el, property, values, table, row, cell, paraProperties, runProperties);
	}

	/**
	 * Tries rgb, rgba, hsl, hsla, hex and then the named-colour map, in that order, and returns
	 * the first match or null. Hex values and unknown names both give null. Colour components are
	 * read with Integer.parseInt or Float.parseFloat on the strings the CSS helper returns, so a
	 * component those parsers reject throws NumberFormatException to the caller.
	 */
	private static Color parseColor(String attrValue) {
		Color color = null;
		// Lowercasing makes the CSS helper checks and the named-colour lookup case-insensitive.
		attrValue = attrValue.toLowerCase();
		if (CSSColorHelper.isRGBColorValue(attrValue)) {
			CSSRGB rgbValue = CSSColorHelper.getParsedRGBColorValue(attrValue);
			int red = Integer.parseInt(rgbValue.getRed());
			int green = Integer.parseInt(rgbValue.getGreen());
			int blue = Integer.parseInt(rgbValue.getBlue());
			color = new Color(red, green, blue);
		} else if (CSSColorHelper.isRGBAColorValue(attrValue)) {
			CSSRGBA rgbaValue = CSSColorHelper.getParsedRGBAColorValue(attrValue);
			int red = Integer.parseInt(rgbaValue.getRed());
			int green = Integer.parseInt(rgbaValue.getGreen());
			int blue = Integer.parseInt(rgbaValue.getBlue());
			// Opacity is read as an integer string and passed as the fourth Color argument.
			int opacity = Integer.parseInt(rgbaValue.getOpacity());
			color = new Color(red, green, blue, opacity);
		} else if (CSSColorHelper.isHSLColorValue(attrValue)) {
			CSSHSL hslValue = CSSColorHelper.getParsedHSLColorValue(attrValue);
			float h = Float.parseFloat(hslValue.getHue());
			float s = Float.parseFloat(hslValue.getSaturation());
			float l = Float.parseFloat(hslValue.getLightness());
			// HSL is converted with the CSS helper's getHSLAsRGBValue. Indexes 0, 1 and 2 of the
			// returned array hold red, green and blue.
			int[] rgb = CSSColorHelper.getHSLAsRGBValue(h, s, l);
			color = new Color(rgb[0], rgb[1], rgb[2]);
		} else if (CSSColorHelper.isHSLAColorValue(attrValue)) {
			CSSHSLA hslaValue = CSSColorHelper.getParsedHSLAColorValue(attrValue);
			float h = Float.parseFloat(hslaValue.getHue());
			float s = Float.parseFloat(hslaValue.getSaturation());
			float l = Float.parseFloat(hslaValue.getLightness());
			// As in the rgba branch, opacity must parse as an integer before being passed to
			// Color.
			int o = Integer.parseInt(hslaValue.getOpacity());
			int[] rgb = CSSColorHelper.getHSLAsRGBValue(h, s, l);
			color = new Color(rgb[0], rgb[1], rgb[2], o);
		} else if (CSSColorHelper.isHexColorValue(attrValue)) {
			// Hex color values are not converted
		} else if (namedColors.containsKey(attrValue)) {
			// Reached only when none of the functional or hex forms matched. The key is the
			// lowercased attribute value.
			color = namedColors.get(attrValue);
		}

		// A null result tells parseDeprecatedAttributeBackgroundColor to leave the model
		// unchanged.
		return color;
	}

	/**
	 * Reads a width attribute as whole pixels and, for the tag it checks with a non-null cell,
	 * converts it to points. The result is stored as both the cell's width and its actual width,
	 * with the width type set to units. Unlike the border handler, there is no zero check, so an
	 * unparseable value such as "50%" is applied as a width of 0.
	 */
	public static void parseDeprecatedAttributeWidth(Element el, String attrValue, Table table,
													 TableRow row, TableCell cell,
													 ParagraphProperties paraProperties, RunProperties runProperties) {
		int width = 0;
		try {
			width = Integer.parseInt(attrValue);
		} catch (NumberFormatException nfe) {}

		String tagName = el.tagName().toLowerCase();
		if (tagName.equals(NumberParser.xorDecode("")) && cell != null) {
			float fWidth = 0;
			// Pixels are converted through CoreUtils.convertToPoints and narrowed to float. The
			// same value is then written to both width fields so they agree.
			fWidth = (float)CoreUtils.convertToPoints(MeasurementUnit.PIXELS, width);
			cell.setWidth(fWidth);
			cell.setActCellWidth(fWidth);
			cell.setWidthType(WidthType.UNITS);
		}
	}

	/**
	 * Applies run-level font properties. The family branch resolves the whole value list through
	 * getFontName and writes the result to three run fields. The other branches toggle italic,
	 * small caps and bold according to keywords found anywhere in the list. Keywords that match no
	 * test leave the existing flags unchanged.
	 */
	private static void applyFontProperty(String property, List<String> values, RunProperties runProperties) {
		if (property.equals(MainDocumentParser.decodeString(""))) {
			String fontName = getFontName(values);
			// If no family resolves, the empty string is written to all three fields, replacing
			// any name set earlier.
			runProperties.setFontName(fontName);
			runProperties.setAnsi(fontName);
			runProperties.setAscii(fontName);
		} else if (property.equals(NumberParser.xorDecode(""))) {
			if (values.contains(MainDocumentParser.decodeString(""))) {
				// Plain style clears italic but leaves bold and the other run flags untouched.
				runProperties.setFontStylePlain(true);
				runProperties.setFontStyleItalic(false);
			} else if (values.contains(NumberParser.xorDecode("")) ||
					   values.contains(MainDocumentParser.decodeString(""))) {
				runProperties.setFontStyleItalic(true);
			}
		} else if (property.equals(NumberParser.xorDecode(""))) {
			if (values.contains(MainDocumentParser.decodeString(""))) {
				runProperties.setSmallCaps(false);
			} else if (values.contains(NumberParser.xorDecode(""))) {
				runProperties.setSmallCaps(true);
			}
		} else if (property.equals(MainDocumentParser.decodeString(""))) {
			// Any of five keywords clears bold and any of four others sets it. The clearing test
			// comes first, so if keywords from both groups are present, bold ends up off.
			if (values.contains(NumberParser.xorDecode("")) || values.contains(MainDocumentParser.decodeString("")) ||
			   values.contains(NumberParser.xorDecode("")) || values.contains(MainDocumentParser.decodeString("")) ||
			   values.contains(NumberParser.xorDecode("")))	{
				runProperties.setFontStyleBold(false);
			} else if (values.contains(MainDocumentParser.decodeString("")) || values.contains(NumberParser.xorDecode("")) ||
					   values.contains(MainDocumentParser.decodeString("")) || values.contains(NumberParser.xorDecode("")))	{
				runProperties.setFontStyleBold(true);
			}
		} else if (property.equals(MainDocumentParser.decodeString("")) ||
				   property.equals("")) {
		}

		return;
	}

	/**
	 * Handles one width property. For a table it sets width type auto, units or percent, with the
	 * matching value. For a col element it appends an absolute width to the table's grid columns.
	 * For the cell tag it sets the cell's width type and width in the same three ways. Absolute
	 * widths are stored in points and percentages as their percent value.
	 */
	private static void applyWidthProperty(Element el, String property, List<String> values,
								   Table table, TableRow row,
								   TableCell cell, ParagraphProperties paraProperties, RunProperties runProperties) {
		// The tag name is not lowercased, so the comparisons below use equalsIgnoreCase.
		String tagName = el.tagName();
		String value = values.get(0).trim();

		if (property.equalsIgnoreCase("")) {
			HTMLLength len = HTMLLength.parse(value);
			if (len == null) {
				return;
			}

			if (tagName.equalsIgnoreCase("") && table != null) {
				// Auto is tested before the unit checks, so an auto length sets only the width
				// type and leaves any earlier width value in place.
				if (len.isAuto()) {
					table.getTableProperties().setWidthType(WidthType.AUTO);
				} else if (len.isAbsoluteUnit()) {
					table.getTableProperties().setWidthType(WidthType.UNITS);
					table.getTableProperties().setTableWidth(len.getUnitValueInPoints());
				} else if (len.isPercent()) {
					table.getTableProperties().setWidthType(WidthType.PERCENT);
					table.getTableProperties().setTableWidth(len.getPercentValue());
				}
			} else if (tagName.equalsIgnoreCase("col") && table != null) {
				if (len.isAbsoluteUnit()) {
					// Widths are appended in call order, never replaced, so the grid order follows
					// the order in which col elements are styled. A col with a non-absolute width
					// adds nothing, which moves later columns down one place in the list.
					table.getGridColumnWidths().add(len.getUnitValueInPoints());
				}
			} else if (tagName.equalsIgnoreCase(NumberParser.xorDecode("")) && table != null) {
				if (len.isAuto()) {
					cell.getTableCellProperties().setWidthType(WidthType.AUTO);
				} else if (len.isAbsoluteUnit()) {
					cell.getTableCellProperties().setWidthType(WidthType.UNITS);
					cell.getTableCellProperties().setWidth(len.getUnitValueInPoints());
				} else if (len.isPercent()) {
					cell.getTableCellProperties().setWidthType(WidthType.PERCENT);
					cell.getTableCellProperties().setWidth(len.getPercentValue());
				}
			}
		}
	}

	/**
	 * Maps the attribute, compared case-insensitively, to left, centre, right or justify; any
	 * other value returns without changes. For the table tag with a non-null table it sets the
	 * table's alignment. Every other element sets paragraph alignment, so paraProperties must be
	 * non-null there. That includes the table tag when the table argument is null.
	 */
	public static void parseDeprecatedAttributeAlignment(Element el, String attrValue, Table table,
														 TableRow row, TableCell cell,
														 ParagraphProperties paraProperties, RunProperties runProperties) {
		HAlignment align = null;
		if (attrValue.equalsIgnoreCase("")) {
			align = HAlignment.LEFT;
		} else if (attrValue.equalsIgnoreCase("")) {
			align = HAlignment.CENTER;
		} else if (attrValue.equalsIgnoreCase("")) {
			align = HAlignment.RIGHT;
		} else if (attrValue.equalsIgnoreCase(MainDocumentParser.decodeString(""))) {
			align = HAlignment.JUSTIFY;
		} else {
			return;
		}

		String tagName = el.tagName().toLowerCase();
		if (tagName.equals("") && table != null) {
			table.getTableProperties().setTableAlignment(align);
		} else {
			paraProperties.sethAlignment(align);
		}
	}

	/**
	 * Copies each simple member's value string into a new list, keeping their order, so index 0 is
	 * the first term of the declaration. An empty input gives an empty list, which parseStyle
	 * treats as nothing to apply.
	 */
	private static List<String> getMemberValues(List<CSSExpressionMemberTermSimple> simpleMembers) {
		List<String> values = new ArrayList<>();
		for (CSSExpressionMemberTermSimple member : simpleMembers) {
			values.add(member.getValue());
		}

		return values;
	}
}
