/*
 * Computes the effective formatting of a paragraph and its runs by layering sources onto a fresh
 * property object, where each later layer overwrites only the fields it actually supplies. The
 * order is document defaults, then the default paragraph style, then the table style and its
 * conditional regions, then the paragraph style, then the numbering level, and last the direct
 * properties. applyStyleHierarchy drives the process. It calls constructStyle and
 * constructTableStyle, which flatten a basedOn chain with applyStyleChain and cache the result on
 * the style. The update* methods do the per-field merging. The list counters in numberStates
 * persist across calls, so paragraphs must be passed in reading order for numbers to come out in
 * sequence.
 */
package com.brinemex.documents.word;

import com.brinemex.core.dom.Border;
import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.Margin;
import com.brinemex.core.dom.Paragraph;
import com.brinemex.core.dom.ParagraphProperties;
import com.brinemex.core.dom.Run;
import com.brinemex.core.dom.RunProperties;
import com.brinemex.core.dom.Style;
import com.brinemex.core.dom.TextItem;
import com.brinemex.core.enums.HAlignment;
import com.brinemex.core.enums.SpacingRule;
import com.brinemex.core.enums.StyleType;
import com.brinemex.core.enums.TextAlignment;
import com.brinemex.core.enums.VAlignment;
import com.brinemex.core.graphics.Font;
import com.brinemex.documents.dom.Field;
import com.brinemex.documents.dom.Table;
import com.brinemex.documents.dom.TableCell;
import com.brinemex.documents.dom.TableCellProperties;
import com.brinemex.documents.dom.TableProperties;
import com.brinemex.documents.dom.TableRow;
import com.brinemex.documents.dom.TableRowProperties;
import com.brinemex.documents.enums.BorderType;
import com.brinemex.documents.enums.MergeCellsOption;
import com.brinemex.documents.enums.NumFmt;
import com.brinemex.documents.enums.TableRegion;
import com.brinemex.documents.enums.TextDirection;
import com.brinemex.documents.ooxml.OOXMLPackagePartRelationship;
import com.brinemex.documents.word.dom.ParagraphTag;
import com.brinemex.documents.word.dom.TextItemTag;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The list counter state lives as long as the instance does, so values carry from one
 * applyStyleHierarchy call into the next.
 */
public class StylePropertyUpdater {

	/**
	 * Used by constructStyle and constructTableStyle for style lookups and the name-to-ID map,
	 * while applyStyleHierarchy reads styles through docx.getWordStyles(); nothing here forces the
	 * two to be the same object.
	 */
	private WordStyles wordStyles;
	/**
	 * Holds, for each list ID and level, a start value and a current value, plus the list ID and
	 * level of the last numbered paragraph; nothing in this class resets it.
	 */
	private NumberStateManager numberStates = new NumberStateManager();

	public StylePropertyUpdater(WordStyles docxStyles) {
		wordStyles = docxStyles;
	}

	/**
	 * Paragraph and run properties are constructed directly from paragraph
	 * properties and in a cascading manner.
	 */
	public void applyStyleHierarchy(Paragraph para, WordDocumentMediator docx) {
		applyStyleHierarchy(para, docx, null);
	}

	/**
	 * Each shorter overload passes null for the table context it lacks, so every call ends in the
	 * five-argument version.
	 */
	public void applyStyleHierarchy(Paragraph para, WordDocumentMediator docx, Table tbl) {
		applyStyleHierarchy(para, docx, tbl, null);
	}

	/**
	 * A row given without a cell still lets conditional regions match through the row's cnf
	 * styles.
	 */
	public void applyStyleHierarchy(Paragraph para, WordDocumentMediator docx, Table tbl, TableRow currentRow) {
		applyStyleHierarchy(para, docx, tbl, currentRow, null);
	}
	
	/**
	 * Paragraph and run properties are constructed directly from paragraph
	 * properties and in a cascading manner.
	 * Overloaded for the purpose of using cnfStyles to override table style properties
	 */
	public void applyStyleHierarchy(Paragraph para, WordDocumentMediator docx, Table tbl, TableRow tableRow, TableCell tableCell) {
		// Because each update call overwrites the fields its source supplies, the order of the
		// calls on mergedPP below is the precedence order, from lowest to highest.
		ParagraphProperties mergedPP = new ParagraphProperties();
		// Update from document defaults
		updateParaProp(mergedPP, docx.getWordStyles().getDocDefaultParagraphProperty());
		ParagraphProperties pp = para.getParagraphProperties();
		// If normal style is set, apply formatting it before other style and
		// formatting
		if (pp != null && pp.getStyleID().isEmpty() && pp.getStyleName().isEmpty() && docx.getWordStyles().getDefaultStyles().containsKey(StyleType.PARAGRAPH)) {
			// Applied only when the paragraph names no style by ID or by name; a paragraph with
			// null properties skips this layer entirely.
			WordStyle defaultStyle = (WordStyle) docx.getWordStyles().getDefaultStyles().get(StyleType.PARAGRAPH);
			updateParaProp(mergedPP, defaultStyle.getParagraphProperties());
			updateRunProp(mergedPP.getRunProperties(), defaultStyle.getRunProperties());
		}
		// The name-to-ID conversion below writes into the table's own properties, so later
		// paragraphs of the same table find the ID directly.
		if (tbl != null) {
		// If there is a tbl, apply the table settings.
		// If there is Table Style, it must be applied first.

			if (tbl.getTableProperties().getStyleID().isEmpty() && !tbl.getTableProperties().getStyleName().isEmpty()) {
			// convert styleName to the styleId
				if (wordStyles.getStyleNameToIDMapper().containsKey(tbl.getTableProperties().getStyleName()))
					tbl.getTableProperties().setStyleID(
							(String) wordStyles.getStyleNameToIDMapper().get(tbl.getTableProperties().getStyleName()));

			}
			TableStyle tblStyle = null;
			// Collects the conditional-region cell properties first and the cell's own properties
			// last, then replaces the cell's properties with the result.
			TableCellProperties cellProp = new TableCellProperties();
			HashMap<BorderType, Border> borders = new HashMap<BorderType, Border>();
			// Uses the table's own style ID when that style exists, otherwise the document's
			// default table style; with neither, the table block does nothing further.
			if (docx.getWordStyles().styleExists(tbl.getTableProperties().getStyleID()) || (docx.getWordStyles().getDefaultStyles().containsKey(StyleType.TABLE) == true
							&& docx.getWordStyles().getDefaultStyles().get(StyleType.TABLE) != null)) {
				if (docx.getWordStyles().styleExists(tbl.getTableProperties().getStyleID())) {
					Style style = docx.getWordStyles().getItem(tbl.getTableProperties().getStyleID());
					if (style instanceof TableStyle) {
						tblStyle = (TableStyle) style;
						// constructTableStyle also caches its result on the style it looks up by
						// ID, so this set only repeats that link for the owning style.
						if (tblStyle.getConstructedStyle() == null) // Check if
																											// owner
																											// style
						{
							tblStyle.setConstructedStyle(constructTableStyle(tbl
									.getTableProperties().getStyleID()));
						}
					}
				}
				else {
					Style style = docx.getWordStyles().getDefaultStyles().get(StyleType.TABLE);
					if (style instanceof TableStyle) {
						tblStyle = (TableStyle) style;
						if (tblStyle.getConstructedStyle() == null) // Check if
																											// owner
																											// style
						{
							tblStyle.setConstructedStyle(constructTableStyle(tblStyle.getStyleID()));
						}
					}
				}
				// Built fresh as style values overwritten by direct values and then stored back on
				// the table, so every later paragraph in the table repeats the merge on the
				// already merged object.
				TableProperties tblProp = new TableProperties();
				TableStyle baseStyle = null;
				// Update table properties from the table style
				if (tblStyle != null && tblStyle.getConstructedStyle() != null) {
					baseStyle = (TableStyle) tblStyle.getConstructedStyle();
					if (baseStyle != null)
						updateTableProp(tblProp, baseStyle.getTableProperties());
				}
				// The defined (direct) properties must overwrite the existing
				// table properties. Overwrite the table style with the table's
				// direct properties.
				updateTableProp(tblProp, tbl.getTableProperties());
				tbl.setTableProperties(tblProp);
				// Handling cnfStyle -- conditional formatting
				if (tblStyle != null && tblStyle.getConstructedStyle() != null) {
					updateParaProp(mergedPP, tblStyle.getConstructedStyle().getParagraphProperties());
					updateRunProp(mergedPP.getRunProperties(), tblStyle.getConstructedStyle().getRunProperties());
					baseStyle = (TableStyle) tblStyle.getConstructedStyle();
					// Regions are visited in enum declaration order, so when two matching regions
					// set the same field, the later region in that order wins.
					for (TableRegion conditionalRegion : TableRegion.values()) {
						if (conditionalRegion != TableRegion.WHOLE_TABLE) {
							applyConditionalStyle(conditionalRegion, mergedPP, tbl, tableRow != null ? tableRow.getTableRowProperties() : null, tableCell,
									cellProp, baseStyle, borders);
						}
					}
					// The isPropertyUpdated flag limits the cell merge to the first paragraph
					// processed in each cell, and the cell's own values overwrite the conditional
					// ones.
					if (tableCell != null && tableCell.getTableCellProperties().isPropertyUpdated() == false) {
						updateTableCellProp(cellProp, tableCell.getTableCellProperties());
						tableCell.setTableCellProperties(cellProp);
					}
				}
				// The flag is set even when no table style was found, which also stops later
				// paragraphs of the cell from merging conditional cell properties.
				if (tableCell != null && tableCell.getTableCellProperties() != null)
					tableCell.getTableCellProperties().setPropertyUpdated(true);
			}
		}
		if (pp != null) {
		// Identify the paragraph styles
			pp.setStyle(constructStyle(pp.getStyleID(), pp.getStyleName()));
			if (pp.getStyle() != null) {
				WordStyle paraStyle = (WordStyle) pp.getStyle();
				updateParaProp(mergedPP, paraStyle.getParagraphProperties());
				updateRunProp(mergedPP.getRunProperties(), paraStyle.getRunProperties());
			}
		}
		// -1 marks a missing list ID or level; a paragraph counts as numbered directly only when
		// both its list ID and its level differ from -1.
		int numId = -1;
		int numLevel = -1;
		boolean isNumbered = false;
		if (pp != null && pp.getNumberID() != -1 && pp.getNumberLevel() != -1) {
		// numbered paragraph
			isNumbered = true;
			numId = pp.getNumberID();
			numLevel = pp.getNumberLevel();
		}
		else if (pp != null && pp.getStyleID().isEmpty() == false && docx.getWordStyles().getParagraphStyles().containsKey(pp.getStyleID())) {
		// Try to resolve numbering through the style
			WordStyle wordStyle = (WordStyle) docx.getWordStyles().getParagraphStyles().get(pp.getStyleID());
			if (wordStyle.getParagraphProperties() != null) {
				ParagraphProperties styleProp = wordStyle.getParagraphProperties();
				numId = styleProp.getNumberID();
				if (numId != -1 && docx.getConcreteNumbers().containsKey(numId)) {
					Number concreteNumber = (Number) docx.getConcreteNumbers().get(numId);
					for (int level : concreteNumber.getNumberingLevels().keySet()) {
						NumberLevel num = (NumberLevel) docx.getConcreteNumbers().get(numId).getNumberingLevels().get(level);
						if (pp.getStyleID().equals(num.getStyleID())) {
							isNumbered = true;
							numLevel = level;
							break;
						}
					}
					// When the abstract list has a linked style, only the list ID is switched, to
					// the linked style's list ID, and that happens only if that ID is a key of the
					// abstract list map; the level found above is kept.
					Number number = (Number) docx.getAbstractNumbers().get(concreteNumber.getDependentID());
					if (number.getLinkedStyle() != null) {
					// Handle Linked Numbers in paragraph styles
						ParagraphProperties pr = number.getLinkedStyle().getParagraphProperties();
						if (pr != null && pr.getNumberID() != -1 && docx.getAbstractNumbers().containsKey(pr.getNumberID())) {
							isNumbered = true;
							numId = pr.getNumberID();
						}
					}
					else {
						for (int level : number.getNumberingLevels().keySet()) {
							NumberLevel num = (NumberLevel) number.getNumberingLevels().get(level);
							if (pp.getStyleID().equals(num.getStyleID())) {
								isNumbered = true;
								numLevel = level;
								break;
							}
						}
					}
				}
			}
		}
		// The number run from any earlier call is removed first, so calling this repeatedly on one
		// paragraph never stacks several number runs.
		ParagraphTag paraTag = (ParagraphTag) para.getTag();
    paraTag.setIsNumParagraph(isNumbered && para.getCount() > 0);
		paraTag.removeNumberRun(); // Remove old numbering runs before adding new
									// numbering runs
		paraTag.setNeedRecalculation(true);
		paraTag.setItemsBroken(false);
		if (isNumbered) {
			ParagraphProperties np = null;
			// Moving up from a deeper level resets every deeper level of this list to start minus
			// one, so its next use counts from the start again. For example, with the previous
			// level 2, a current level 0 and start values 1, levels 2 and 1 are set to 0, and the
			// next level 1 item shows 0 + 1 = 1.
			for (int level = numberStates.getPrevNumberLevel(); level > numLevel; level--) {
				if (numberStates.levelAlreadyExists(numId, level)) {
					int startValue = numberStates.getLevelStartVal(numId, level);
					numberStates.updateLevelCurrentVal(numId, level, startValue - 1);
				}
			}
			if (docx.getConcreteNumbers().containsKey(numId)) {
				Number concreteNumber = (Number) docx.getConcreteNumbers().get(numId);
				// Apply styles into the numbering runs
				NumberLevel nl = findNumberLevel(concreteNumber, numLevel, docx);
				if (nl != null) {
					ParagraphProperties nLevPP = nl.getParagraphProperties();
					paraTag.setNumberAlignment(nl.getHAlignment());
					if (nLevPP != null) {
						// np holds the level's style properties overwritten by the level's own
						// properties; it is merged into mergedPP only after numbering, so the
						// level's indents beat the paragraph style but lose to direct properties.
						np = new ParagraphProperties();
						nLevPP.setStyle(constructStyle(nLevPP.getStyleID(), nLevPP.getStyleName()));
						if (nLevPP.getStyle() != null) {
							updateParaProp(np, ((WordStyle) nLevPP.getStyle()).getParagraphProperties());
						}
						updateParaProp(np, nLevPP); // Properties in the paragraph
													// should overwrite the properties
													// taken from style?
					}
					// pp cannot be null here, because isNumbered is only set when pp exists; the
					// level's own run properties are applied last and win over everything else.
					RunProperties runProp = new RunProperties();
					updateRunProp(runProp, docx.getWordStyles().getDocDefaultRunProperty());
					updateRunProp(runProp, mergedPP.getRunProperties());
					updateRunProp(runProp, pp.getRunProperties());
					updateRunProp(runProp, nl.getRunProperties());
					// A size still equal to 2.1474836E09F after all layers is replaced with the
					// document's default font size.
					if (runProp.getFontSize() == 2.1474836E09F)
						runProp.setFontSize(docx.getDefaultFontSize());

					Font font = new Font(runProp.getFontName(), runProp.getFontSize(), runProp.getFontStyle());

					runProp.setFont(font);
					// Handling if the actual string does not contain any levels like
					// %1.2.3, just the actual string
					TextItem textItem = new TextItem();
          textItem.setTag(new TextItemTag(textItem));
					String originalLevelText = nl.getLevelText();
					char[] charray = originalLevelText.toCharArray();
					// BULLET uses the level text unchanged, and the counting formats expand
					// placeholders and then insert the counter value; any other format adds no
					// text, but an empty number run is still inserted.
					switch (nl.getNumberFormat()) {
					case BULLET:
						textItem.setText(textItem.getText() + nl.getLevelText());
						break;
					case LOWER_LETTER:
					case UPPER_LETTER:
					case DECIMAL:
					case LOWER_ROMAN:
					case UPPER_ROMAN:
					case CARDINAL_TEXT:
						// Handle what to display when a level is not set. For
						// example, %1.2.3. Level 2 is not set here.
						nl.setLevelPlaceHolder(expandLevelText(charray, numId, numLevel, concreteNumber, docx));
						// The counter continues from stored state when there is any, gives start +
						// 1 when returning from a deeper level of the same list with no state, and
						// otherwise gives the start value. For example, a start of 1 with a stored
						// value of 3 gives 4.
						int levelCurVal = 1;
						if (numberStates.levelAlreadyExists(numId, nl.getLevelValue())) {
							levelCurVal = numberStates.getLevelCurrentVal(numId, nl.getLevelValue()) + 1;
						}
						else if (numberStates.getPrevNumberId() == numId && numberStates.getPrevNumberLevel() > numLevel) {
						// Returning from a deeper level of the same list:
						// continue after the start value
							levelCurVal = nl.getStartValue() + 1;
						}
						else {
							levelCurVal = nl.getStartValue();
						}
						// Letter formats receive a zero-based index (a count of 3 passes 2), while
						// roman and word formats receive the count itself.
						if (nl.getNumberFormat() == NumFmt.LOWER_LETTER) {
							textItem.setText(textItem.getText() + String.format(nl.getLevelPlaceHolder(), WordConverter.numberToLetter((levelCurVal - 1), false)));
						} if (nl.getNumberFormat() == NumFmt.UPPER_LETTER) {
					textItem.setText(textItem.getText() + String.format(nl.getLevelPlaceHolder(), WordConverter.numberToLetter((levelCurVal - 1), true)));
						} else if (nl.getNumberFormat() == NumFmt.DECIMAL) {
							textItem.setText(textItem.getText() + String.format(nl.getLevelPlaceHolder(), String.valueOf(levelCurVal)));
						}
						else if (nl.getNumberFormat() == NumFmt.LOWER_ROMAN) {
							textItem.setText(textItem.getText() + String.format(nl.getLevelPlaceHolder(), WordConverter.numberToRoman(levelCurVal)));
						}
						else if (nl.getNumberFormat() == NumFmt.UPPER_ROMAN) {
							textItem.setText(textItem.getText() + String.format(nl.getLevelPlaceHolder(), WordConverter.numberToRoman(levelCurVal, true)));
						}
						else if (nl.getNumberFormat() == NumFmt.CARDINAL_TEXT) {
							textItem.setText(textItem.getText() + String.format(nl.getLevelPlaceHolder(), WordConverter.numberToWords(levelCurVal)));
						}
						// Records both the start value and the new current value, so the next item
						// at this level counts on from here.
						numberStates.updateLevelCurrentVal(numId, numLevel, nl.getStartValue(), levelCurVal);
						break;
					}
					// Setting runProp as the run's direct properties matters, because the resolve
					// loop below also processes this inserted run and rebuilds its final
					// properties with runProp acting as its direct formatting.
					textItem.setRunProperties(runProp);
					Run run = new Run();
					run.add(textItem);
					run.setFinalRunProperties(runProp);
					run.setRunProperties(runProp);
					// Inserted at position 0, so the number text comes before all existing content
					// of the paragraph.
					para.insert(0, run);

					paraTag.setIsNumRunAdded(true);
				}
			}
			// Only numbered paragraphs update the previous list ID and level, so plain paragraphs
			// between list items do not break the level-return logic.
			numberStates.setPrevNumberId(numId);
			numberStates.setPrevNumberLevel(numLevel);
			updateParaProp(mergedPP, np);
		}

		// Runs are resolved against mergedPP before the paragraph's direct properties are merged
		// below, so the paragraph's own run properties never reach its runs.
		if (para.getCount() > 0) {
			for (int i = 0; i < para.getCount(); i++) {
				if (para.getItem(i) instanceof Run) {
					resolveRunProperties(docx, mergedPP, (Run) para.getItem(i));
				}
				else if (para.getItem(i) instanceof Field) {
					// Every item in a field result is cast to Run and resolved like a top-level
					// run.
					Field field = (Field) para.getItem(i);
					if (field.getResult() != null) {
						for (DocItem item : field.getResult()) {
							Run run = (Run) item;
							resolveRunProperties(docx, mergedPP, run);
						}
					}
				}
			}
		}
		else {
			// is empty paragraph
			RunProperties paraRunProps = mergedPP.getRunProperties();
			updateRunProp(paraRunProps, docx.getWordStyles().getDocDefaultRunProperty());
			if (docx.getWordStyles().getDefaultStyles().containsKey(StyleType.PARAGRAPH)) {
				updateRunProp(paraRunProps, ((WordStyle) docx.getWordStyles().getDefaultStyles().get(StyleType.PARAGRAPH)).getRunProperties());
			}
			if (docx.getWordStyles().getDefaultStyles().containsKey(StyleType.CHARACTER)) {
				updateRunProp(paraRunProps, ((WordStyle) docx.getWordStyles().getDefaultStyles().get(StyleType.CHARACTER)).getRunProperties());
			}
		}

		// The direct paragraph properties are merged last and win; updateParaProp returns without
		// change when pp is null.
		updateParaProp(mergedPP, pp);
		if (pp != null)
			updateRunProp(mergedPP.getRunProperties(), pp.getRunProperties());
		// The same object is stored and then adjusted in place, so the replacements of
		// 2.1474836E09F with 0 below are visible through the paragraph's final properties.
		para.setFinalParagraphProperties(mergedPP);
		if (pp != null)
			para.getFinalParagraphProperties().setStyleID(pp.getStyleID());
		para.getFinalParagraphProperties().setDefaultTabStop(docx.getDefaultTabStop());
		// Every spacing and indent field still equal to 2.1474836E09F after all layers becomes 0.
		if (mergedPP.getHanging() == 2.1474836E09F)
			mergedPP.setHanging(0);
		if (mergedPP.getLeftIndent() == 2.1474836E09F)
			mergedPP.setLeftIndent(0);
		if (mergedPP.getSpaceAfter() == 2.1474836E09F)
			mergedPP.setSpaceAfter(0);
		if (mergedPP.getSpaceBefore() == 2.1474836E09F)
			mergedPP.setSpaceBefore(0);
		if (mergedPP.getRightIndent() == 2.1474836E09F)
			mergedPP.setRightIndent(0);
		if (mergedPP.getFirstLineIndent() == 2.1474836E09F)
			mergedPP.setFirstLineIndent(0);
		if (mergedPP.getLineSpacing() == 2.1474836E09F)
			mergedPP.setLineSpacing(0);

		// Fills in the style name from the ID so that both are set when the style exists.
		if (para.getParagraphProperties() != null && (para.getParagraphProperties().getStyleID().isEmpty() == false)) {
			if (docx.getWordStyles().styleExists(para.getParagraphProperties().getStyleID())) {
				para.getParagraphProperties().setStyleName(
						docx.getWordStyles().getItem(para.getParagraphProperties().getStyleID())
								.getStyleName());
			}
		}
		// Copy each run's final run properties onto its text items
		Iterator itDocItems = para.iterator();
		// The number run added above is included in this pass, so its text item also ends up with
		// that run's rebuilt final properties.
		while (itDocItems.hasNext()) {
			DocItem docItem = (DocItem) itDocItems.next();
			if (docItem instanceof Run) {
				Run run = (Run) docItem;
				Iterator itTextItems = run.iterator();
				while (itTextItems.hasNext()) {
					DocItem textItem = (DocItem) itTextItems.next();
					if (textItem instanceof TextItem) {
						((TextItem) textItem).setRunProperties(run.getFinalRunProperties());
					}
				}

			}
			else if (docItem instanceof Field) {
				Field field = (Field) docItem;
				if (field.getResult() != null) {
					Iterator itDocItem = field.getResult().iterator();
					while (itDocItem.hasNext()) {
						DocItem item = (DocItem) itDocItem.next();
						if (item instanceof Run) {
							Run run = (Run) item;
							Iterator itTextItem = run.iterator();
							while (itTextItem.hasNext()) {
								DocItem textItem = (DocItem) itTextItem.next();
								if (textItem instanceof TextItem) {
									((TextItem) textItem).setRunProperties(run.getFinalRunProperties());
								}
							}
						}
					}
				}
			}

		}

		// An empty paragraph still gets a concrete size and font name, taken from its merged run
		// properties with 10 as the fallback size.
		if (para.getCount() < 1) {
			// Default font name of the paragraph should be applied if
			// paragraph does not have any run.
			RunProperties paraFinalRunProp = para.getFinalParagraphProperties().getRunProperties();
			if (paraFinalRunProp.getFontSize() == 2.1474836E09F)
				paraFinalRunProp.setFontSize((float) 10.0);
			// Chooses among the ascii, ansi, cs and east-asian font names, with the document's
			// default font name as the last choice.
			String fontName = WordHelperFunctions.getAppropriateFont(ThemeFont.decodeText(""), paraFinalRunProp
					.getAscii(), paraFinalRunProp.getAnsi(), paraFinalRunProp.getCs(),
					paraFinalRunProp.getEastAsia(), docx.getDefaultFontName());
			paraFinalRunProp.setFontName(fontName);
		}

	}
	
	
	/**
	 * Copies only values that differ from the plain defaults: a positive height with its rule, a
	 * positive grid before or after, an alignment other than LEFT, and a positive cell spacing
	 * with its rule. The cantSplit and header flags can only be turned on, never back off.
	 */
	public final void updateTableRowProp(TableRowProperties trProp, TableRowProperties toTRProp) {
		if (!(trProp != null && toTRProp != null))
			return;

		if (toTRProp.getHeight() > 0.0f) {
			trProp.setHeight(toTRProp.getHeight());
			trProp.setHeightSpacingRule(toTRProp.getHeightSpacingRule());
		}

		if (toTRProp.getCantSplit()) {
			trProp.setCantSplit(true);
		}

		if (toTRProp.getGridBefore() > 0) {
			trProp.setGridBefore(toTRProp.getGridBefore());
		}

		if (toTRProp.getGridAfter() > 0) {
			trProp.setGridAfter(toTRProp.getGridAfter());
		}

		if (toTRProp.getTableRowAlignment() != HAlignment.LEFT) {
			trProp.setTableRowAlignment(toTRProp.getTableRowAlignment());
		}

		if (toTRProp.getCellSpacing() > 0.0f) {
			trProp.setCellSpacing(toTRProp.getCellSpacing());
			trProp.setCellSpacingRule(toTRProp.getCellSpacingRule());
		}

		if (toTRProp.isHeader()) {
			trProp.setHeader(true);
		}
		
		// Per region the source's cnf entry replaces the target's; the remove-then-put sequence
		// ends in the same map state as a single put.
		for(TableRegion reg: toTRProp.getCnfstyles().keySet())
	    {
	      if(!trProp.getCnfstyles().containsKey(reg))
	        trProp.getCnfstyles().put(reg, toTRProp.getCnfstyles().get(reg));
	      else
	      {
	        trProp.getCnfstyles().remove(reg);
	        trProp.getCnfstyles().put(reg,toTRProp.getCnfstyles().get(reg));      
	      }
	    }    
		

	}

	
	/**
	 * Returns null for an empty ID or an unknown style. Otherwise it builds the flattened table
	 * style once and caches it on the style; the working style is attached before the chain is
	 * merged into it.
	 */
	public final TableStyle constructTableStyle(String styleID) {
		if (styleID.isEmpty()) {
			return null;
		}
		WordStyle paraStyle = (WordStyle) wordStyles.getItem(styleID);
		if (paraStyle != null) {
			if (paraStyle.getConstructedStyle() == null) {
				TableStyle workingStyle = new TableStyle(styleID);
				paraStyle.setConstructedStyle(workingStyle);
				workingStyle.setParagraphProperties(new ParagraphProperties());
				workingStyle.setRunProperties(new RunProperties());
				workingStyle.setTableProperties(new TableProperties());
				applyStyleChain(workingStyle, paraStyle);
			}
			return (TableStyle) paraStyle.getConstructedStyle();
		}
		return null;
	}

	/**
	 * Same as the two-argument form with no style name.
	 */
	public final WordStyle constructStyle(String styleID) {
		return this.constructStyle(styleID, "");
	}

	/**
	 * Recurses to the root of the basedOn chain first and merges on the way back, so for C based
	 * on B based on A the merge order is A, B, C and the most derived style wins. The recursion
	 * stops at an empty basedOn or at a base ID with no style.
	 */
	private void applyStyleChain(WordStyle workingStyle, WordStyle orig) {
		if (orig == null) {
			return;
		}

		String basedOnID = orig.getBasedOn();
		if (!basedOnID.isEmpty()) {
			WordStyle basedStyle = (WordStyle) wordStyles.getItem(basedOnID);
			applyStyleChain(workingStyle, basedStyle);
		}
		mergeStyleProperties(workingStyle, orig);
	}
	
	/**
	 * The name is mapped to an ID only when no ID is given; a style ID with no registered style
	 * yields null.
	 */
	public final WordStyle constructStyle(String styleID, String styleName) {
	  if (styleID.isEmpty() && !styleName.isEmpty())
	    styleID = (String) wordStyles.getStyleNameToIDMapper().get(styleName);
    
    if (styleID.isEmpty())
	    return null;
	  
		// The flattened result is cached on the style, so later calls return the same object
		// without rebuilding it.
		WordStyle paraStyle = (WordStyle) wordStyles.getItem(styleID);
		if (paraStyle != null) {
			if (paraStyle.getConstructedStyle() == null) {
				WordStyle workingStyle = new WordStyle(styleID);
				workingStyle.setParagraphProperties(new ParagraphProperties());
				workingStyle.setRunProperties(new RunProperties());
				applyStyleChain(workingStyle, paraStyle);
				paraStyle.setConstructedStyle(workingStyle);
			}
			return paraStyle.getConstructedStyle();
		}
		return null;
	}

	/**
	 * The table parts are merged only when both styles are TableStyle, which happens through
	 * constructTableStyle; constructStyle builds a plain WordStyle, so its chain merges only
	 * paragraph and run properties.
	 */
	private void mergeStyleProperties(WordStyle pa1, WordStyle pa2) {
		updateParaProp(pa1.getParagraphProperties(), pa2.getParagraphProperties());
		updateRunProp(pa1.getRunProperties(), pa2.getRunProperties());
		if (pa1 instanceof TableStyle && pa2 instanceof TableStyle) {
			TableStyle ts1 = (TableStyle) pa1;
			TableStyle ts2 = (TableStyle) pa2;
			updateTableStyle(ts1, ts2);
		}
	}

	/**
	 * Each border type present in the source replaces the target's border of that type. Margins
	 * are merged side by side, creating the target's Margin when it has none and skipping sides
	 * equal to -2.1474836E09F.
	 */
	public final void updateTableProp(TableProperties tblProp, TableProperties toTBLProp) {
		if (!(tblProp != null && toTBLProp != null))
			return;

		if (toTBLProp.getBorders().size() > 0) {
			for (BorderType type : toTBLProp.getBorders().keySet()) {
				if (!tblProp.getBorders().containsKey(type))
					tblProp.getBorders().put(type, toTBLProp.getBorders().get(type));
				else {
					tblProp.getBorders().remove(type);
					tblProp.getBorders().put(type, toTBLProp.getBorders().get(type));
				}
			}
		}

		if (toTBLProp.isShadeApplied()) {
			tblProp.setShadeApplied(true);
			tblProp.setFillColor(toTBLProp.getFillColor());
		}

		if (toTBLProp.getMargins() != null) {
			if (tblProp.getMargins()==null)
				tblProp.setMargins(new Margin());
			if (toTBLProp.getMargins().getLeft() != -2.1474836E09F) 
				tblProp.getMargins().setLeft(toTBLProp.getMargins().getLeft());

			if (toTBLProp.getMargins().getTop() != -2.1474836E09F)
				tblProp.getMargins().setTop(toTBLProp.getMargins().getTop());
			
			if (toTBLProp.getMargins().getRight() != -2.1474836E09F)
				tblProp.getMargins().setRight(toTBLProp.getMargins().getRight());
			
			if (toTBLProp.getMargins().getBottom() != -2.1474836E09F)
				tblProp.getMargins().setBottom(toTBLProp.getMargins().getBottom());
				
		}

		if (toTBLProp.getStyleID().isEmpty() == false) {
			tblProp.setStyleID(toTBLProp.getStyleID());
		}

		// Every look flag is copied, including false ones, so a later source can turn a region off
		// again.
		for (TableRegion reg : toTBLProp.getLook().keySet()) {
			tblProp.getLook().put(reg, toTBLProp.getLook().get(reg));
		}

		// If required properties are here they should be set
		if (toTBLProp.getTableCaption().isEmpty() == false) {
			tblProp.setTableCaption(toTBLProp.getTableCaption());
		}
		// Alignment LEFT, width 0 and indent 0 are never copied, so a later layer cannot reset an
		// earlier non-default value back to them.
		if (toTBLProp.getTableAlignment() != HAlignment.LEFT) {
			tblProp.setTableAlignment(toTBLProp.getTableAlignment());
		}
		if (toTBLProp.getTableWidth() != 0.0f) {
			tblProp.setTableWidth(toTBLProp.getTableWidth());
			tblProp.setWidthType(toTBLProp.getWidthType());
		}
		if (toTBLProp.getIndent() != 0.0f) {
			tblProp.setIndent(toTBLProp.getIndent());
		}
		// The position fields are copied only when the source is floating, and the floating flag
		// itself can only be turned on.
		if (toTBLProp.isFloatingTable()) {
			tblProp.setFloatingTable(true);
			tblProp.setHorizontalAnchor(toTBLProp.getHorizontalAnchor());
			tblProp.setVerticalAnchor(toTBLProp.getVerticalAnchor());
			tblProp.setxPos(toTBLProp.getxPos());
			tblProp.setyPos(toTBLProp.getyPos());

		}

	}
	
	
	/**
	 * Follows the same rule as the other table merges: only non-default values are copied. A width
	 * other than 0 comes with its type, a direction other than LEFT_TO_RIGHT, an alignment other
	 * than TOP, a merge option other than NONE, a grid span other than 1, and true flags.
	 */
	public final void updateTableCellProp(TableCellProperties cellProp, TableCellProperties toCellProp) {
		if (!(cellProp != null && toCellProp != null))
			return;

		if (toCellProp.getWidth() != 0.0f) {
			cellProp.setWidth(toCellProp.getWidth());
			cellProp.setWidthType(toCellProp.getWidthType());
		}

		if (toCellProp.getTextDirection() != TextDirection.LEFT_TO_RIGHT) {
			cellProp.setTextDirection(toCellProp.getTextDirection());
		}
		if (toCellProp.getCellVerticalAlignment() != VAlignment.TOP) {
			cellProp.setCellVerticalAlignment(toCellProp.getCellVerticalAlignment());
		}
		if (toCellProp.getvMergeCells() != MergeCellsOption.NONE) {
			cellProp.setvMergeCells(toCellProp.getvMergeCells());
		}
		if (toCellProp.getGridSpan() != 1) {
			cellProp.setGridSpan(toCellProp.getGridSpan());
		}
		if (toCellProp.isFitWidth()) {
			cellProp.setFitWidth(toCellProp.isFitWidth());
		}
		if (toCellProp.isNoWrap()) {
			cellProp.setNoWrap(true);
		}
		for(TableRegion reg: toCellProp.getCnfstyles().keySet())
    {
      if(!cellProp.getCnfstyles().containsKey(reg))
        cellProp.getCnfstyles().put(reg, toCellProp.getCnfstyles().get(reg));
      else
      {
        cellProp.getCnfstyles().remove(reg);
        cellProp.getCnfstyles().put(reg,toCellProp.getCnfstyles().get(reg));
      }
    }

		if (toCellProp.isShadeApplied()) {
			cellProp.setShadeApplied(true);
			cellProp.setFillColor(toCellProp.getFillColor());
		}
		// Cell margins merge side by side as in updateTableProp, skipping sides equal to
		// -2.1474836E09F.
		if (toCellProp.getCellMargins() != null) {
			if (cellProp.getCellMargins()==null)
				cellProp.setCellMargins(new Margin());
			
			if (toCellProp.getCellMargins().getLeft() != -2.1474836E09F) 
				cellProp.getCellMargins().setLeft(toCellProp.getCellMargins().getLeft());

			if (toCellProp.getCellMargins().getTop() != -2.1474836E09F)
				cellProp.getCellMargins().setTop(toCellProp.getCellMargins().getTop());
			
			if (toCellProp.getCellMargins().getRight() != -2.1474836E09F)
				cellProp.getCellMargins().setRight(toCellProp.getCellMargins().getRight());
			
			if (toCellProp.getCellMargins().getBottom() != -2.1474836E09F)
				cellProp.getCellMargins().setBottom(toCellProp.getCellMargins().getBottom());

		}
		if (toCellProp.getBorders().size() > 0) {
			for (BorderType type : toCellProp.getBorders().keySet()) {
				if (!cellProp.getBorders().containsKey(type))
					cellProp.getBorders().put(type, toCellProp.getBorders().get(type));
				else {
					cellProp.getBorders().remove(type);
					cellProp.getBorders().put(type, toCellProp.getBorders().get(type));
				}
			}
		}
	}
	
	

	/**
	 * Creates any missing target part before merging into it, so a null part on the target is
	 * filled from the source.
	 */
	public final void updateTableStyle(TableStyle ts1, TableStyle ts2) {
		if (!(ts1 != null && ts2 != null))
			return;

		if (ts2.getTableProperties() != null) {
			if (ts1.getTableProperties() == null) {
				ts1.setTableProperties(new TableProperties());
			}
			updateTableProp(ts1.getTableProperties(), ts2.getTableProperties());
		}

		if (ts2.getTableRowProperties() != null) {
			if (ts1.getTableRowProperties() == null) {
				ts1.setTableRowProperties(new TableRowProperties());
			}
			updateTableRowProp(ts1.getTableRowProperties(), ts2.getTableRowProperties());
		}
		if (ts2.getTableCellProperties() != null) {
			if (ts1.getTableCellProperties() == null) {
				ts1.setTableCellProperties(new TableCellProperties());
			}
			updateTableCellProp(ts1.getTableCellProperties(), ts2.getTableCellProperties());
		}
		
		
		
		// The conditional styles are not merged field by field: the target map ends up holding the
		// same region style objects as the source, replacing any earlier ones.
		for(TableRegion reg: ts2.getConditionalStyles().keySet())
    {
      if(!ts1.getConditionalStyles().containsKey(reg))
        ts1.getConditionalStyles().put(reg, ts2.getConditionalStyles().get(reg));
      else
      {
        ts1.getConditionalStyles().remove(reg);
        ts1.getConditionalStyles().put(reg,ts2.getConditionalStyles().get(reg));
      }
    }
	}

	/**
	 * Alignment, list level and list ID are copied only when bits 1, 4 and 8 of the source's
	 * explicit mask are set. The numeric spacing and indent fields are copied unless they equal
	 * 2.1474836E09F.
	 */
	public final void updateParaProp(ParagraphProperties targetProp, ParagraphProperties sourceProp) {
		if(!(targetProp!=null && sourceProp!=null))
			return;
		if ((sourceProp.getExplicitlySetParaProperties() & 1) != 0) {
			targetProp.sethAlignment(sourceProp.gethAlignment());
		}
		if (sourceProp.getSpaceAfter() != 2.1474836E09F) {
			targetProp.setSpaceAfter(sourceProp.getSpaceAfter());
		}
		if (sourceProp.getSpaceBefore() != 2.1474836E09F) {
			targetProp.setSpaceBefore(sourceProp.getSpaceBefore());
		}
		if (sourceProp.getLineSpacing() != 2.1474836E09F) {
			targetProp.setLineSpacing(sourceProp.getLineSpacing());
		}
		// A line spacing rule of AUTO is never copied, so an earlier non-AUTO rule survives all
		// later layers.
		if (sourceProp.getLineSpacingRule() != SpacingRule.AUTO) {
			targetProp.setLineSpacingRule(sourceProp.getLineSpacingRule());
		}
		if (sourceProp.getFirstLineIndent() != 2.1474836E09F) {
			targetProp.setFirstLineIndent(sourceProp.getFirstLineIndent());
		}
		if (sourceProp.getLeftIndent() != 2.1474836E09F) {
			targetProp.setLeftIndent(sourceProp.getLeftIndent());
		}
		if (sourceProp.getRightIndent() != 2.1474836E09F) {
			targetProp.setRightIndent(sourceProp.getRightIndent());
		}
		if (sourceProp.getHanging() != 2.1474836E09F) {
			targetProp.setHanging(sourceProp.getHanging());
		}
		if ((sourceProp.getExplicitlySetParaProperties() & 4) != 0) {
			targetProp.setNumberLevel(sourceProp.getNumberLevel());
		}

		if ((sourceProp.getExplicitlySetParaProperties() & 8) != 0) {
			targetProp.setNumberID(sourceProp.getNumberID());
		}
		// Contextual spacing and page break before can only be turned on, and the border is copied
		// by reference.
		if (sourceProp.isContextualSpace()) {
			targetProp.setContextualSpace(true);
		}
		if (sourceProp.isPageBreakBefore()) {
			targetProp.setPageBreakBefore(true);
		}

		if (sourceProp.getParaBorder() != null) {
			targetProp.setParaBorder(sourceProp.getParaBorder());
		}

		// Tab stops are merged with the target's rather than replacing them, so tabs from every
		// layer accumulate.
		if (sourceProp.getTabs().size() > 0) {
			targetProp.mergeTabStops(sourceProp.getTabs());
		}
		if (sourceProp.getDefaultTabStop() != 0.0f) {
			targetProp.setDefaultTabStop(sourceProp.getDefaultTabStop());
		}
	}

	/**
	 * Copies lvl's level text into fromLvl, but only when lvl's text is not empty.
	 */
	public void updateLevel(NumberLevel lvl, NumberLevel fromLvl) {
		if (!lvl.getLevelText().isEmpty())
			fromLvl.setLevelText(lvl.getLevelText());
	}

	/**
	 * Font names are copied when not empty, and color and size only when their explicit bits are
	 * set. Those bits are also added to the target's mask, so a merged result passes them on when
	 * it later serves as a source.
	 */
	public final void updateRunProp(RunProperties targetProp, RunProperties dominantProp) {
		if(!( targetProp!=null && dominantProp!=null))
			return;
		if (dominantProp.getTextAlignment() != TextAlignment.BASELINE) {
			targetProp.setTextAlignment(dominantProp.getTextAlignment());
		}
		if ((dominantProp.getExplicitlySetValues() & 8) != 0) {
			targetProp.getBrush().setColor(dominantProp.getBrush().getColor());
			targetProp.setExplicitlySetValues(targetProp.getExplicitlySetValues() | 8);
		}
		if (dominantProp.getFontName().isEmpty() == false) {
			targetProp.setFontName(dominantProp.getFontName());
		}
		if (dominantProp.getCs().isEmpty() == false) {
			targetProp.setCs(dominantProp.getCs());
		}
		if (dominantProp.getEastAsia().isEmpty() == false) {
			targetProp.setEastAsia(dominantProp.getEastAsia());
		}
		if (dominantProp.getAnsi().isEmpty() == false) {
			targetProp.setAnsi(dominantProp.getAnsi());
		}
		if (dominantProp.getAscii().isEmpty() == false) {
			targetProp.setAscii(dominantProp.getAscii());
		}
		if ((dominantProp.getExplicitlySetValues() & 0x10) != 0) {
			targetProp.setFontSize(dominantProp.getFontSize());
			targetProp.setExplicitlySetValues(targetProp.getExplicitlySetValues() | 0x10);
		}
		if (dominantProp.getInterCharSpace() != 0.0F) {
			targetProp.setInterCharSpace(dominantProp.getInterCharSpace());
		}
		// For explicit bits 1, 2 and 0x20, a set font style bit in the source flips the target's
		// bit, and a clear one clears it. For example, a style setting bit 1 followed by a
		// paragraph layer that also sets it leaves bit 1 off.
		if ((dominantProp.getExplicitlySetValues() & 1) != 0) {
			int fontStyle = dominantProp.getFontStyle();
			if ((fontStyle & 1) == 1) {
				if ((targetProp.getFontStyle() & 1) == 1) {
					targetProp.setFontStyle(targetProp.getFontStyle() & ~ (1));
				}
				else
					targetProp.setFontStyle(targetProp.getFontStyle() | 1);
			}
			else {
				targetProp.setFontStyle(targetProp.getFontStyle() & ~ (1));
			}
			targetProp.setExplicitlySetValues(targetProp.getExplicitlySetValues() | 1);
		}
		// A highlight also sets font style bit 0x10 on the target.
		if (dominantProp.isHighLightColor()) {
			targetProp.setHighLightColor(true);
			targetProp.setHighLightColor(dominantProp.getHighLightColor());
			targetProp.setFontStyle(targetProp.getFontStyle() | 0x10);
		}
		if ((dominantProp.getExplicitlySetValues() & 2) != 0) {
			int fontStyle = dominantProp.getFontStyle();
			if ((fontStyle & 2) == 2) {
				if ((targetProp.getFontStyle() & 2) == 2) {
					targetProp.setFontStyle(targetProp.getFontStyle() & ~ 2);
				}
				else
					targetProp.setFontStyle(targetProp.getFontStyle() | 2);
			}
			else {
				targetProp.setFontStyle(targetProp.getFontStyle() & ~ (2));
			}
			targetProp.setExplicitlySetValues(targetProp.getExplicitlySetValues() | 2);
		}
		if ((dominantProp.getExplicitlySetValues() & 0x20) != 0) {
			int fontStyle = dominantProp.getFontStyle();
			if ((fontStyle & 8) == 8) {
				if ((targetProp.getFontStyle() & 8) == 8) {
					targetProp.setFontStyle(targetProp.getFontStyle() & ~ (8));
				}
				else
					targetProp.setFontStyle(targetProp.getFontStyle() | 8);
			}
			else {
				targetProp.setFontStyle(targetProp.getFontStyle() & ~ (8));
			}
			targetProp.setExplicitlySetValues(targetProp.getExplicitlySetValues() | 0x20);
		}
		// Unlike the flipping bits above, explicit bit 4 sets or clears the target's font style
		// bit 4 directly to match the source.
		if ((dominantProp.getExplicitlySetValues() & 4) != 0) {
			int fontStyle = dominantProp.getFontStyle();
			if ((fontStyle & 4) == 4) {
				targetProp.setFontStyle(targetProp.getFontStyle() | 4);
			}
			else
				targetProp.setFontStyle(targetProp.getFontStyle() & ~ (4));
			targetProp.setExplicitlySetValues(targetProp.getExplicitlySetValues() | 4);
		}
		if (dominantProp.getWordSpace() != 0.0F) {
			targetProp.setWordSpace(dominantProp.getWordSpace());
		}
		// Caps, small caps and hidden can only be turned on; no later layer turns them off.
		if (dominantProp.isCaps()) {
			targetProp.setCaps(true);
		}
		if (dominantProp.isSmallCaps()) {
			targetProp.setSmallCaps(true);
		}
		if (dominantProp.isHidden()) {
			targetProp.setHidden(true);
		}
	}

	/**
	 * Layers the document defaults, then the default character style (only when the run has no
	 * properties or no style ID), then the paragraph's merged run values, then the run's character
	 * style, then the run's own properties. Returns null for a null run.
	 */
	private RunProperties resolveRunProperties(WordDocumentMediator docx, ParagraphProperties pp, Run run) {
		if (run == null) {
			return null;
		}
		RunProperties finalProp = new RunProperties();
		updateRunProp(finalProp, docx.getWordStyles().getDocDefaultRunProperty());
		RunProperties rp = run.getRunProperties();
		// If no character style is set, apply the default character style
		// before other style and formatting
		if (rp != null && rp.getStyleID().isEmpty()
				|| rp == null) {
			if (docx.getWordStyles().getDefaultStyles().containsKey(StyleType.CHARACTER)) {
				updateRunProp(finalProp, ((WordStyle) docx.getWordStyles().getDefaultStyles().get(StyleType.CHARACTER)).getRunProperties());
			}
		}
		updateRunProp(finalProp, pp.getRunProperties());
		if(run.getFinalRunProperties() == null)
			run.setFinalRunProperties(new RunProperties());
		if (rp != null) {
			// Construct the run's character style if it is not resolved yet
			if (rp.getStyle() == null && !rp.getStyleID().isEmpty()) {
				WordStyle charStyle = constructStyle(rp.getStyleID(), rp.getStyleName());
				run.getFinalRunProperties().setStyle(charStyle);
				if (charStyle != null)
					updateRunProp(finalProp, charStyle.getRunProperties());
			}
			updateRunProp(finalProp, rp);

			// For the explicitly set font style flags, remove the negation
			if ((rp.getExplicitlySetValues() & 1) != 0) {
				int fontStyle = rp.getFontStyle();
				if ((fontStyle & 1) == 1)
					finalProp.setFontStyle(finalProp.getFontStyle() | 1);
				else
					finalProp.setFontStyle(finalProp.getFontStyle() & ~1);
				// Replaces the accumulated explicit mask with the run's own mask plus this bit, so
				// mask bits gathered from the earlier layers are dropped.
				finalProp.setExplicitlySetValues(rp.getExplicitlySetValues() | 1);
			}
			if ((rp.getExplicitlySetValues() & 2) != 0) {
				int fontStyle = rp.getFontStyle();
				if ((fontStyle & 2) == 2)
					finalProp.setFontStyle(finalProp.getFontStyle() | 2);
				else
					finalProp.setFontStyle(finalProp.getFontStyle() & ~2);
				finalProp.setExplicitlySetValues(rp.getExplicitlySetValues() | 2);
			}
			if ((rp.getExplicitlySetValues() & 4) != 0) {
				int fontStyle = rp.getFontStyle();
				if ((fontStyle & 4) == 4)
					finalProp.setFontStyle(finalProp.getFontStyle() | 4);
				else
					finalProp.setFontStyle(finalProp.getFontStyle() & ~4);
				finalProp.setExplicitlySetValues(rp.getExplicitlySetValues() | 4);
			}
		}

		// If font size is not set, use the document default font size
		if (finalProp.getFontSize() == 2.1474836E09F) {
			finalProp.setFontSize(docx.getDefaultFontSize());
		}
		//TODO: Should it loop through all the Text items or is it sufficient to have only one Text item?

		String text = "";
		// The first non-empty text item picks the font slot, and a run with no non-empty text
		// passes empty text.
		Iterator textItem = run.iterator();
		while (textItem.hasNext()) {
			DocItem docItem = (DocItem) textItem.next();
			if (!(docItem instanceof TextItem)) {
				continue;
			}
			text = ((TextItem) docItem).getText();
			if (!(text.isEmpty())) {
				break;
			}
		}
		String fontName = WordHelperFunctions.getAppropriateFont(text, finalProp.getAscii(), finalProp.getAnsi(), finalProp.getCs(),
				finalProp.getEastAsia(), docx.getDefaultFontName());

		finalProp.setFontName(fontName);
		Font font = new Font(finalProp.getFontName(), finalProp.getFontSize(), finalProp.getFontStyle());
		finalProp.setFont(font);
    // The new object replaces the run's final properties, including the one created just above.
    run.setFinalRunProperties(finalProp);

		return finalProp;
	}

	/**
	 * Replaces the %n placeholders of the lower levels in the given level text
	 * with their current values.
	 * 
	 * If there are no placeholders in the level text, then it returns the full
	 * level text as such. For example, "z."
	 */

	private String expandLevelText(char[] chars, int nId, int nLevel, Number concreteNumber, WordDocumentMediator docx) {
		// Copies characters as they are and turns each '%' followed by digits into a zero-based
		// level number. Placeholders for levels below nLevel become that level's counter, the one
		// for nLevel gets the decoded text, and deeper levels add nothing.
		StringBuilder levPlaceHolder = new StringBuilder();
		for (int j = 0; j < chars.length; j++) {
			if (chars[j] == '%') // Assume % refers to this level only % is escape
									// character to represent numbers, so most
									// probably the numbers in the string refers to
									// levels.
			{
				int placeHolder = 0;
				int currentVal = 0, startVal = 0;
				j++;
				char c = chars[j];
				while (c >= 48 && c <= 57) // 0 - 9
				{
					placeHolder *= 10;
					placeHolder += c - 48;
					if (j == chars.length - 1) {
						break;
					}
					else {
						j++;
						if (j < chars.length - 1 && chars[j] >= 48 && chars[j] <= 57) {
							c = chars[j];
						}
						else {
							j -= 1;
							break;
						}
					}
				}
				placeHolder = placeHolder - 1; // ECMA-376 format - Level text
												// refers to level count as 1..9
												// [1],[2].. --> Convert it to 0.. 9

				if (placeHolder >= 0 && placeHolder < nLevel) {
					// If Level not already processed then update the levelCurVal
					// from this level
					if (numberStates.levelAlreadyExists(nId, placeHolder) == false) {
						NumberLevel nl = findNumberLevel(concreteNumber, placeHolder, docx);
						if (nl != null) {
							numberStates.updateLevelCurrentVal(nId, placeHolder, nl.getStartValue());
							currentVal = nl.getStartValue();
						}
					}
					else {
						// A counter below its start value, as left by the level reset in
						// applyStyleHierarchy, is shown as the start value. For example, a stored
						// value of 0 with a start of 1 prints 1.
						currentVal = numberStates.getLevelCurrentVal(nId, placeHolder);
						startVal = numberStates.getLevelStartVal(nId, placeHolder);
						if (currentVal < startVal)
							currentVal = startVal;
					}
					levPlaceHolder.append(String.valueOf(currentVal));
				}
				if (placeHolder == nLevel) // If previous all levels are already set
											// this may be the case
				{
					levPlaceHolder.append(OOXMLPackagePartRelationship.decodeString(""));
				}

			}
			else
				levPlaceHolder.append(chars[j]);
		}
		return levPlaceHolder.toString();
	}

	/**
	 * Returns the number level of the given number, looking in its abstract
	 * number and its linked style as well. If none is found, null is returned.
	 * 
	 * @param cNumber
	 *            - Concrete number.
	 * @param nLevel
	 *            - Numbering level
	 * @param docx
	 *            - WordDocumentMediator
	 */
	private NumberLevel findNumberLevel(Number cNumber, int nLevel, WordDocumentMediator docx) {
		// Looks in the concrete list first, then in the abstract list named by its dependent ID,
		// and then recurses into the linked style's concrete list. When there is no linked style
		// it falls back to the first entry in the abstract level map's iteration order, and
		// otherwise returns null.
		if (cNumber.getNumberingLevels().containsKey(nLevel)) {
			return (NumberLevel) cNumber.getNumberingLevels().get(nLevel);
		}
		else if (docx.getAbstractNumbers().containsKey(cNumber.getDependentID())) {
			Number number = docx.getAbstractNumbers().get(cNumber.getDependentID());
			if (number.getNumberingLevels().containsKey(nLevel))
				return (NumberLevel) number.getNumberingLevels().get(nLevel);
			else if (number.getLinkedStyle() != null) {
				ParagraphProperties pr = number.getLinkedStyle().getParagraphProperties();
				if (pr != null && pr.getNumberID() != -1 && docx.getConcreteNumbers().containsKey(pr.getNumberID())) {
					return findNumberLevel(docx.getConcreteNumbers().get(pr.getNumberID()), nLevel, docx);
				}
			}
			else if (number.getNumberingLevels().size() > 0) {
				Iterator numLevel = number.getNumberingLevels().entrySet().iterator();
				Map.Entry pair = (Map.Entry) numLevel.next();
				return (NumberLevel) pair.getValue();
			}
		}
		return null;
	}

	private boolean applyConditionalStyle(TableRegion conditionalRegion, ParagraphProperties mergedPP,
			Table table, TableRowProperties tblRowProperties, TableCell tblCell, TableCellProperties cellProp, 
			TableStyle baseStyle, HashMap<BorderType, Border> borders) {
	  // The region applies only when all of the following hold: the table's look flag for it is
	  // true, the base style defines it, and the row's or the cell's cnf styles contain it. The
	  // caller ignores the boolean result.
	  TableCellProperties tcProp = tblCell != null ? tblCell.getTableCellProperties() : null;
		if(table.getTableProperties() != null)
	    if(table.getTableProperties().getLook().containsKey(conditionalRegion)) 
	      if(table.getTableProperties().getLook().get(conditionalRegion)) 
	        if(baseStyle != null)
	          if(baseStyle.getConditionalStyles().containsKey(conditionalRegion))
	            if((tblRowProperties != null && tblRowProperties.getCnfstyles().containsKey(conditionalRegion)) || (tcProp != null && tcProp.getCnfstyles().containsKey(conditionalRegion))) 
	            {
	              updateParaProp(mergedPP, baseStyle.getConditionalStyles().get(conditionalRegion).getParagraphProperties());
	              updateRunProp(mergedPP.getRunProperties(),baseStyle.getConditionalStyles().get(conditionalRegion).getRunProperties());
	              // The cell part is gated by the same isPropertyUpdated flag as
	              // applyStyleHierarchy, so conditional cell values are gathered only on the first
	              // paragraph of a cell.
	              if(tcProp != null && tcProp.isPropertyUpdated() == false)
	              {
	                if(baseStyle.getConditionalStyles().get(conditionalRegion).getTableCellProperties() != null)
	                {
	                  updateTableCellProp(cellProp, baseStyle.getConditionalStyles().get(conditionalRegion).getTableCellProperties());
	                }
	              }
	              return true;
	            }
	    return false;
	}

}
