/*
 * Decodes binary property-modifier lists and applies them to the document model. getPrls walks a
 * byte range and records, for each two-byte opcode, its index, group, operand size and the reader
 * offset of its operand, without interpreting the operand. parseParagraphProperties and
 * parseTextRunProperties later replay those descriptors: they seek the same reader back to each
 * recorded offset and dispatch on group and index to change paragraph, table or run settings. A
 * paragraph descriptor may point into the Data part; that list is then parsed once more from a
 * second reader, guarded by readingDataStreamPrls. Font indexes resolve through a font table read
 * lazily from the Table part and cached in fontNames, and table descriptors act on the last row of
 * the paragraph's table, so rows and cells must exist first.
 */
package com.brinemex.documents.doc;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.dom.Border;
import com.brinemex.core.dom.Margin;
import com.brinemex.core.dom.ParaBorder;
import com.brinemex.core.dom.Paragraph;
import com.brinemex.core.dom.ParagraphProperties;
import com.brinemex.core.dom.Run;
import com.brinemex.core.dom.RunProperties;
import com.brinemex.core.dom.Tab;
import com.brinemex.core.enums.HAlignment;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.core.enums.SpacingRule;
import com.brinemex.core.enums.TabStopChar;
import com.brinemex.core.enums.TabStopValue;
import com.brinemex.core.enums.TextAlignment;
import com.brinemex.core.enums.VAlignment;
import com.brinemex.core.graphics.Color;
import com.brinemex.documents.DocUtils;
import com.brinemex.documents.dom.TableCell;
import com.brinemex.documents.dom.TableRow;
import com.brinemex.documents.enums.BorderType;
import com.brinemex.documents.enums.MergeCellsOption;
import com.brinemex.documents.enums.SeekOrigin;
import com.brinemex.documents.enums.WidthType;
import com.brinemex.documents.olessroot.BinaryReader;

import java.util.ArrayList;

/**
 * Holds per-document parse state: three default font names set by callers, the cached font table
 * and the recursion flag. fontNames is filled on first use and never reset, so all font lookups of
 * one instance reflect the first document package it read from.
 */
class DocPropertyParser
{
	/**
	 * Default font names for callers; apart from the constructor, only the getters and setters
	 * below touch them.
	 */
	private String asciFont;
	private String feFont;
	private String otherFont;
	/**
	 * Null until getFontName first runs; afterwards holds one entry per font-table record, in
	 * record order, so a font index maps straight to a list position.
	 */
	private ArrayList<String> fontNames = null;
	/**
	 * True only while a paragraph list read from the Data part is being applied, so a Data-part
	 * reference nested inside that list is skipped instead of being followed again.
	 */
	private boolean readingDataStreamPrls = false;
	
	/**
	 * Starts the three default font names as empty strings, so the getters return empty text until
	 * a setter runs.
	 */
	DocPropertyParser()
	{
		asciFont = "";
		feFont = "";
		otherFont = "";
	}

	public void setFEFont(String defaultFontName) 
	{
		this.feFont = defaultFontName;
	}

	public String getFEFont() 
	{
		return feFont;
	}

	public String getASCIFont() 
	{
		return asciFont;
	}

	public void setOtherFont(String defaultFontName) 
	{
		this.otherFont = defaultFontName;		
	}
	public String getOtherFont() 
	{
		return otherFont;
	}

	public void setASCIFont(String defaultFontName) 
	{
		this.asciFont = defaultFontName;
	}
	
	/**
	 * Splits szGrpPrl bytes at the reader's current position into descriptors and leaves the
	 * reader just past the last operand. Each iteration consumes a two-byte opcode, any length
	 * prefix and the operand, and adds all of them to processed. The loop stops on the first
	 * iteration that brings processed to or past the budget, and a budget of 0 returns an empty
	 * list without reading.
	 */
	public ArrayList<SprmDescriptor> getPrls(BinaryReader br,
			DOCParser parser, long szGrpPrl)
	{
		long value;
		ArrayList<SprmDescriptor> prls = new ArrayList<SprmDescriptor>();
		long processed = 0;
		while(processed < szGrpPrl)
		{
			value = br.getDecimalValue(2);
			processed += 2;
			SprmDescriptor sprm = new SprmDescriptor();
			// Opcode bit fields: the low 9 bits are the index, bit 9 the special flag, bits 10-12
			// the group and bits 13-15 the operand-size code. Example: 0x4A43 gives index 0x43,
			// special true, group 2 and size code 2, so a two-byte operand follows;
			// applyRunProperty then treats index 0x43 as a font size.
			sprm.setIspmd((int) (value & 0x1FF));
			sprm.setFspec((value & 0x200) != 0);
			sprm.setSgc((int) (value & 0x1C00) >> 10);
			sprm.setSpra((int) (value & 0xE000) >> 13);
			// Size codes 0 and 1 take one byte, 2, 4 and 5 two bytes, 3 four bytes and 7 three
			// bytes; code 6 reads its size from the stream.
			switch(sprm.getSpra())
			{
				case 0: case 1:
					sprm.setOperandSize(1);
					break;
				case 2: case 4: case 5:
					sprm.setOperandSize(2);
					break;
				case 3:
					sprm.setOperandSize(4);
					break;
				case 6:
					// variable length operand; the size precedes the operand
					if(sprm.getIspmd() == 0x08 && sprm.getFspec() && sprm.getSgc() == 5 && sprm.getSpra() == 6)
					{
						// Only index 0x08 in group 5 with the special flag uses a two-byte length,
						// and its operand size is that value minus one. Example: a length word of
						// 25 gives a 24-byte operand, and processed grows by 2 for the opcode, 1 +
						// 1 for the length and 24 for the operand.
						sprm.setOperandSize((int)(br.getDecimalValue(2) - 1));
						processed += 1;
					}
					else
						sprm.setOperandSize((int) br.getDecimalValue(1));
					// Counts the one-byte length prefix; for the two-byte prefix, the other byte
					// was counted in the branch above.
					processed += 1;
					break;
				case 7:
					sprm.setOperandSize(3);
					break;
			}
			// Records where the operand starts in this reader's coordinates; the apply methods
			// seek back here, so they must be given the same reader, or one over the same bytes.
			sprm.setOffset(br.getOffset());
			// Skips the operand without decoding it so the next opcode lines up; code 6 has
			// already moved past its length prefix.
			br.seek(sprm.getOperandSize(), SeekOrigin.CURRENT);
			processed += sprm.getOperandSize();
			prls.add(sprm);
		}
		return prls;
	}

	
	/**
	 * Applies one character descriptor to run. It seeks to the operand first, so the position left
	 * by getPrls or by earlier calls does not matter. Indexes not listed in the switch are
	 * ignored.
	 */
	private void applyRunProperty(Run run, int ispmd, int operandSize,
			long offset, BinaryReader br, DOCParser parser, ArrayList<SprmDescriptor> prls)
	{
		br.seek(offset, SeekOrigin.BEGIN);
		long valValue;
		RunProperties rProperty = run.getRunProperties();  
		// A run without its own properties takes its final properties object when one exists,
		// otherwise a fresh one, and all later changes in this call go into that object.
		if(rProperty == null)
		{
			run.setRunProperties(run.getFinalRunProperties() != null ? run.getFinalRunProperties() : new RunProperties());
		}
		rProperty = run.getRunProperties();
		// The location offset, symbol and embedded-object markers are kept on the ParagraphInfo
		// stored as the properties' additional info, so that object must already be attached.
		ParagraphInfo paraInfo = (ParagraphInfo) rProperty.getAdditionalInfo();
		switch (ispmd)
		{
		// Any nonzero operand hides the run; zero leaves an existing hidden setting as it was
		// instead of clearing it.
		case 0x02:
		case 0x18:
		case 0x3C:
		case 0x90:
			valValue = br.getDecimalValue(operandSize);
			if(valValue != 0)
				rProperty.setHidden(true);
			break;
		// The raw operand is stored as the location offset without conversion.
		case 0x03:
			valValue = br.getDecimalValue(operandSize);
			paraInfo.setLocationOffset(valValue);
			break;
		// Only an operand of exactly 1 sets the binary-data flag; other values leave it untouched.
		case 0x06:
			valValue = br.getDecimalValue(operandSize);
			if(valValue == 1)
				paraInfo.setBinaryData(true);
			break;
		// Reads two fixed two-byte values regardless of operandSize: a font index, then the
		// character code, cast straight to a char.
		case 0x09:
			paraInfo.setSymbol(true);
			paraInfo.setSymbolFontIndex((int) br.getDecimalValue(2));
			paraInfo.setSymbolChar((char) (int) br.getDecimalValue(2));
			break;
		// Marks the run as an embedded object without reading the operand.
		case 0x0A:
		case 0x56:
			paraInfo.setEmbeddedObject(true);
			break;
		// Both indexes read a one-byte index into the fixed table in getColor. For 0x42 the break
		// inside the if ends the case early, so it sets the brush and explicit bit 8 and never
		// touches the highlight; 0x0C sets only the highlight.
		case 0x0C:
		case 0x42:
			Color c = getColor((int) br.getDecimalValue(1));
			if(ispmd == 0x42)
			{
				rProperty.getBrush().setColor(c);
				rProperty.setExplicitlySetValues(rProperty.getExplicitlySetValues() | 8);
				break;
			}
			rProperty.setHighLightColor(true);
			rProperty.setHighLightColor(c);
			break;
		// The numeric operand becomes the style ID as decimal text, for example 12 becomes "12".
		case 0x30:
			rProperty.setStyleID(String.valueOf(br.getDecimalValue(operandSize)));
			break;
		case 0x35:
		case 0x36:
		case 0x37:
		case 0x3A:
		case 0x3B:
		case 0x3E:
			valValue = br.getDecimalValue(operandSize);
			// a style bit that is already set is toggled off
			switch (ispmd)
			{
			// Example: fontStyle 3 with operand 1 clears bit 1 to give 2, because a set bit is
			// cleared before the operand is looked at; fontStyle 2 with operand 1 becomes 3, and
			// with operand 0 stays 2. Every branch sets explicit bit 1.
			case 0x35:
				if((rProperty.getFontStyle() & 1) == 1)
				{
					rProperty.setFontStyle(rProperty.getFontStyle() & ~1);
				}
				else if(valValue != 0) 
					rProperty.setFontStyle(rProperty.getFontStyle() | 1);
				rProperty.setExplicitlySetValues(rProperty.getExplicitlySetValues() | 1);
				break;
			// Same toggle on style bit 2, recorded as explicit bit 2.
			case 0x36:
				if((rProperty.getFontStyle() & 2) == 2)
				{
					rProperty.setFontStyle(rProperty.getFontStyle() & ~2);
				}
				else if(valValue != 0) 
					rProperty.setFontStyle(rProperty.getFontStyle() | 2);
				rProperty.setExplicitlySetValues(rProperty.getExplicitlySetValues() | 2);
				break;
			// Same toggle on style bit 8, recorded as explicit bit 0x20; explicit bit 8 is used by
			// the brush color cases.
			case 0x37:
				if((rProperty.getFontStyle() & 8) == 8)
				{
					rProperty.setFontStyle(rProperty.getFontStyle() & ~8);
				}
				else if(valValue != 0) 
					rProperty.setFontStyle(rProperty.getFontStyle() | 8);
				rProperty.setExplicitlySetValues(rProperty.getExplicitlySetValues() | 0x20);
				break;
			// Indexes 0x3A, 0x3B and 0x3E only ever turn their setting on and a zero operand does
			// not clear it; 0x3E sets style bit 4 and explicit bit 4 together.
			case 0x3A:
				if(valValue != 0)
					rProperty.setSmallCaps(true); 
				break;
			case 0x3B:
				if(valValue != 0)
					rProperty.setCaps(true);
				break;
			case 0x3E:
				if(valValue != 0)
				{
					rProperty.setExplicitlySetValues(rProperty.getExplicitlySetValues() | 4);
					rProperty.setFontStyle(rProperty.getFontStyle() | 4);
				}
				break;
			}
			break;
		case 0x40:
			// The spacing operand is taken as unsigned twips and converted to points, with no sign
			// adjustment.
			long temp = br.getDecimalValue(operandSize);
			rProperty.setWordSpace((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, temp));
			break;
		case 0x43:
			// The operand is in half points: 24 gives 12.0 and 21 gives 10.5; explicit bit 0x10
			// records the size.
			temp = br.getDecimalValue(operandSize);
			rProperty.setFontSize(temp / 2.0f);
			rProperty.setExplicitlySetValues(rProperty.getExplicitlySetValues() | 0x10);
			break;
		// 1 and 2 choose superscript and subscript; every other value, 0 included, resets to
		// baseline.
		case 0x48:
			switch ((int) br.getDecimalValue(operandSize))
			{
			case 1:
				rProperty.setTextAlignment(TextAlignment.SUPERSCRIPT);
				break;
			case 2:
				rProperty.setTextAlignment(TextAlignment.SUBSCRIPT);
				break;
			default:
				rProperty.setTextAlignment(TextAlignment.BASELINE);
				break;
			}
			break;
		// Each font slot maps an index through getFontName, which builds the font table on first
		// use; 0x50 and 0x5E both fill the East Asian slot.
		case 0x4F:
			rProperty.setAnsi(getFontName((int) br.getDecimalValue(operandSize), br, parser));
			break;
		case 0x50:
		case 0x5E:
			rProperty.setEastAsia(getFontName((int) br.getDecimalValue(operandSize), br, parser));
			break;
		case 0x51:
			rProperty.setCs(getFontName((int) br.getDecimalValue(operandSize), br, parser));
			break;
		// Flag only; the operand is not read.
		case 0x55:
			paraInfo.setSpecial(true);
			break;
		// Reads three single bytes in order and builds the brush color with a leading 0 argument,
		// then marks explicit bit 8 the same way index 0x42 does.
		case 0x70:
			rProperty.getBrush().setColor(new Color(0, (int) br.getDecimalValue(1), 
													   (int) br.getDecimalValue(1),
													   (int) br.getDecimalValue(1)));
			rProperty.setExplicitlySetValues(rProperty.getExplicitlySetValues() | 8);
			break;
		default:
			break;
		}		
	}
	
	/**
	 * Applies one paragraph descriptor to para after seeking to its operand; indexes not listed
	 * are ignored. A later descriptor for the same setting overwrites an earlier one, so the order
	 * of the list decides the result.
	 */
	private void applyParagraphProperty(Paragraph para, int ispmd,
			int operandSize, long offset,
			BinaryReader br, DOCParser parser)
	{
		ParagraphProperties pProperty = para.getParagraphProperties();
		ParagraphInfo paraInfo = (ParagraphInfo) pProperty.getAdditionalInfo();
		br.seek(offset, SeekOrigin.BEGIN);
		switch (ispmd)
		{
		// These indexes force left alignment without reading their operand.
		case 0x00:
		case 0x01:
			pProperty.sethAlignment(HAlignment.LEFT);
			break;
		// Justification codes 0 to 4 map to left, center, right, justify and distribute; any other
		// code leaves the alignment unchanged.
		case 0x03:
		case 0x61:
			int justification;
			justification = (int) br.getDecimalValue(operandSize);
			switch (justification)
			{
			case 0:
				pProperty.sethAlignment(HAlignment.LEFT);
				break;
			case 1:
				pProperty.sethAlignment(HAlignment.CENTER);
				break;
			case 2:
				pProperty.sethAlignment(HAlignment.RIGHT);
				break;
			case 3:
				pProperty.sethAlignment(HAlignment.JUSTIFY);
				break;
			case 4:
				pProperty.sethAlignment(HAlignment.DISTRIBUTE);
				break;
			}
			break;
		// A nonzero operand sets page-break-before; zero does not clear a value set earlier.
		case 0x07:
			if(br.getDecimalValue(operandSize) != 0)
			{
				pProperty.setPageBreakBefore(true);
			}
			break;
		// Numbering level and numbering ID each set their own explicit bit, 4 and 8, before
		// storing the value.
		case 0x0A:
			pProperty.setExplicitlySetParaProperties(pProperty.getExplicitlySetParaProperties() | 4);
			pProperty.setNumberLevel((int) br.getDecimalValue(operandSize));
			break;
		case 0x0B:
			pProperty.setExplicitlySetParaProperties(pProperty.getExplicitlySetParaProperties() | 8);
			pProperty.setNumberID((int) br.getDecimalValue(operandSize));
			break;
		case 0x0D:
			// deleted tab positions are skipped, added tabs are read
			int delCount = (int) br.getDecimalValue(1);
			br.seek(delCount * 2, SeekOrigin.CURRENT);
			int addCount = (int) br.getDecimalValue(1);
			ArrayList<Tab> tabs = new ArrayList<Tab>();
			for(int i = 0; i < addCount; i++)
			{
				Tab tab = new Tab();
				// Positions are unsigned twips converted to points.
				tab.setPosition((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, br.getDecimalValue(2)));
				tabs.add(tab);
			}
			for(int i = 0; i < addCount; i++)
			{
				Tab tab = tabs.get(i);
				int tabDescriptor = (int) br.getDecimalValue(1);
				// The low three bits choose the alignment; codes 5 and 7 fall back to START.
				switch(tabDescriptor & 7)
				{
				case 0:
					tab.setTabStopValue(TabStopValue.START);
					break;
				case 1:
					tab.setTabStopValue(TabStopValue.CENTER);
					break;
				case 2:
					tab.setTabStopValue(TabStopValue.END);
					break;
				case 3:
					tab.setTabStopValue(TabStopValue.DECIMAL);
					break;
				case 4:
					tab.setTabStopValue(TabStopValue.BAR);
					break;
				case 6:
					tab.setTabStopValue(TabStopValue.NUM);
					break;
				default:
					tab.setTabStopValue(TabStopValue.START);
					break;
				}
				// Bits 3 to 5 choose the leader. Example: descriptor 0x0A has alignment 2, giving
				// END, and leader 1, giving DOT.
				switch((tabDescriptor & 0x38) >> 3)
				{
				case 0:
					tab.setLeadingChar(TabStopChar.NONE);
					break;
				case 1:
					tab.setLeadingChar(TabStopChar.DOT);
					break;
				case 2:
					tab.setLeadingChar(TabStopChar.HYPHEN);
					break;
				case 3:
					tab.setLeadingChar(TabStopChar.UNDERSCORE);
					break;
				case 4:
					tab.setLeadingChar(TabStopChar.HEAVY);
					break;
				case 5:
					tab.setLeadingChar(TabStopChar.MIDDLE_DOT);
					break;
				case 7:
					tab.setLeadingChar(TabStopChar.NONE);
					break;
				default:
					tab.setLeadingChar(TabStopChar.NONE);
					break;
				}
			}
			// Replaces the paragraph's tab list with the added tabs only; deleted positions are
			// read past but not removed from any earlier list, and an addition count of 0 leaves
			// an empty list.
			pProperty.setTabs(tabs);
			break;
		case 0x0E:
		case 0x0F:
		case 0x13:
		case 0x14:
		case 0x5D:
		case 0x5E:
			// Two-byte operands are signed twips stored unsigned, so 65036 becomes -500 twips
			// before conversion. 0x0E and 0x5D go to the right indent, 0x0F and 0x5E to the left
			// indent, 0x13 to space before and 0x14 to space after.
			float dxa = br.getDecimalValue(operandSize);
			if(dxa >= 32768) //negative number
            {
                dxa = dxa - 65536;
            }
			dxa = (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, dxa);
			switch(ispmd)
			{
			case 0x0E:
			case 0x5D:
				pProperty.setRightIndent(dxa);
				break;
			case 0x0F:
			case 0x5E:
				pProperty.setLeftIndent(dxa);
				break;
			case 0x13:
				pProperty.setSpaceBefore(dxa);
				break;
			case 0x14:
				pProperty.setSpaceAfter(dxa);
				break;
			}
			break;
		case 0x11:
		case 0x60:
			// Uses the same signed handling for the first-line indent, so a hanging indent arrives
			// as a negative value.
			float firstLine = br.getDecimalValue(operandSize);
			if(firstLine > 32767) //negative number
            {
                firstLine = firstLine - 65536;
            }
			firstLine = (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, firstLine);
			pProperty.setFirstLineIndent(firstLine);
			break;
		case 0x12:
			// Always reads two two-byte values, the spacing and then the rule, independent of
			// operandSize.
			long lineValue = br.getDecimalValue(2);
			long lineRule = br.getDecimalValue(2);
			// Values from 33856 up become exact spacing of 65536 - value + 20; for example 65296
			// gives 260 with the EXACT rule.
			if(lineValue >= 33856 && lineValue <= 65535)
			{
				pProperty.setLineSpacing(65536 - lineValue + 20);
				pProperty.setLineSpacingRule(SpacingRule.EXACT);
				break;
			}
			// Values up to 31680 use the rule word: 1 gives AUTO, 0 gives ATLEAST, and the spacing
			// is stored unconverted. Any other rule, or a value from 31681 to 33855, leaves the
			// spacing unchanged.
			if(lineValue >= 0 && lineValue <= 31680)
			{
				if(lineRule == 1)
				{
					pProperty.setLineSpacing(lineValue);
					pProperty.setLineSpacingRule(SpacingRule.AUTO);
					break;
				}
				if(lineRule == 0)
				{
					pProperty.setLineSpacing(lineValue);
					pProperty.setLineSpacingRule(SpacingRule.ATLEAST);
				}
			}
			break;
		// Several indexes set table-membership flags; 0x17 and 0x4C both set the
		// last-paragraph-of-row flag.
		case 0x16:
			paraInfo.setParaInTable(true);
			break;
		case 0x17:
			paraInfo.setLastParaOfRow(true);
			break;
		case 0x46:
		case 0x6B:
			// the properties are stored in the Data stream at the given offset
			if(!readingDataStreamPrls && parser.getDocumentPackage().getPart("Data").getData().length > 0)
			{
				// The operand is an offset into the Data part; when that part is empty, the
				// operand is not even read. The two bytes at the offset give the size of the list
				// that follows.
				long fc = br.getDecimalValue(operandSize);
				BinaryReader tempBinaryReader = new BinaryReader(
												parser.getDocumentPackage().getPart("Data").getData());
				tempBinaryReader.seek(fc, SeekOrigin.BEGIN);
				// Adding 2 here and subtracting 2 below leave getPrls exactly the stored size; for
				// example, a stored size of 14 yields a 14-byte list starting two bytes after fc.
				long szPrl = tempBinaryReader.getDecimalValue(2);
				szPrl += 2;
				
				ArrayList<SprmDescriptor> prls = getPrls(tempBinaryReader, parser, szPrl - 2);
				// The returned descriptors hold offsets in tempBinaryReader, so they are applied
				// with that reader. The flag is set only around that call and reset in finally,
				// even if applying throws.
				readingDataStreamPrls = true;
				try
				{
					parseParagraphProperties(para, prls, tempBinaryReader, parser);
				}
				finally
				{
					readingDataStreamPrls = false;
				}
			}
			break;
		case 0x49:
			// Stores the raw nesting depth.
			paraInfo.setTableNestedLevel((int) br.getDecimalValue(operandSize));
			break;
		case 0x4B:
			paraInfo.setLastParaOfCell(true);
			break;
		case 0x4C:
			paraInfo.setLastParaOfRow(true);
			break;
		case 0x4E:
		case 0x4F:
		case 0x50:
		case 0x51:
			// Creates the border container once per paragraph; each side then gets a new Border
			// that replaces any earlier one for that side.
			if(pProperty.getParaBorder() == null)
				pProperty.setParaBorder(new ParaBorder());
			Border border;
			border = new Border();
			// Operand layout: three color bytes, one skipped byte, a width byte in eighths (12
			// gives 1.5), a style byte and a spacing byte whose low five bits are kept.
			border.setColor(new Color((int) br.getDecimalValue(1),
					(int) br.getDecimalValue(1),
					(int) br.getDecimalValue(1)));
			br.seek(1, SeekOrigin.CURRENT);
			border.setBorderWidth(br.getDecimalValue(1) / 8.0f);
			// Style codes 6 to 9 map to pen styles 2, 1, 3 and 4; every other code becomes 0.
			switch((int) br.getDecimalValue(1))
			{
			case 6:
				border.setPenStyle(2);
				break;
			case 7:
				border.setPenStyle(1);
				break;
			case 8:
				border.setPenStyle(3);
				break;
			case 9:
				border.setPenStyle(4);
				break;
			default:
				border.setPenStyle(0);
				break;
			}
			border.setSpace((int) br.getDecimalValue(1) & 0x1F);
			switch(ispmd)
			{
				case 0x4E:
					pProperty.getParaBorder().setTop(border);
					break;
				case 0x4F:
					pProperty.getParaBorder().setLeft(border);
					break;
				case 0x50:
					pProperty.getParaBorder().setBottom(border);
					break;
				case 0x51:
					pProperty.getParaBorder().setRight(border);
					break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Applies one table descriptor, always to the last row of the table attached to the
	 * paragraph's ParagraphInfo, so that row and any cell addressed by index must already exist.
	 * An exception stops this descriptor and keeps the updates it made before the throw; the next
	 * descriptor is unaffected because each call seeks to its own offset.
	 */
	private void applyTableProperty(Paragraph para, int ispmd, int operandSize,
			long offset, BinaryReader br, DOCParser parser)
	{
		try
		{
			ParagraphProperties pProperty = para.getParagraphProperties();
			ParagraphInfo paraInfo = (ParagraphInfo) pProperty.getAdditionalInfo();
			long valValue;
			int startCol;
			int endCol;
			int r;
			int g;
			int b;
			MergeCellsOption mergeOption;
			br.seek(offset, SeekOrigin.BEGIN);
			
			switch (ispmd)
			{
			// The operand is read and discarded.
			case 0x01:
				valValue = br.getDecimalValue(operandSize);
				break;
			// Sets the last row's cant-split value to false whatever the operand holds, then skips
			// the operand.
			case 0x03:
				((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1))
					.getTableRowProperties().setCantSplit(false);
				br.seek(operandSize, SeekOrigin.CURRENT);
				break;
			// Marks the last row as a header row, ignoring the operand value.
			case 0x04:
				((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getTableRowProperties().setHeader(true);
				br.seek(operandSize, SeekOrigin.CURRENT);
				break;
			// Six four-byte records in the order top, left, bottom, right, inside horizontal,
			// inside vertical: a width byte in eighths, a skipped byte, a color index for getColor
			// and a byte whose top five bits are the spacing. Widths 1 and 2 become 2, so the
			// thinnest width is 0.25; a spacing byte of 0x28 gives 5. Unlike index 0x13, this case
			// does not create border entries.
			case 0x05:
				valValue = br.getDecimalValue(1);
				if(valValue <= 2 && valValue > 0)
					valValue = 2;
				((Border) paraInfo.getTable().getTableProperties().getBorders().get( BorderType.TOP)).setBorderWidth(valValue / 8.0f);
				br.seek(1, SeekOrigin.CURRENT);
				((Border) paraInfo.getTable().getTableProperties().getBorders().get( BorderType.TOP)).setColor(
						  getColor((int) br.getDecimalValue(1)));
				valValue = br.getDecimalValue(1);
				((Border) paraInfo.getTable().getTableProperties().getBorders().get( BorderType.TOP)).setSpace((int) (valValue & 0b11111000) >> 3);
				valValue = br.getDecimalValue(1);
				if(valValue <= 2 && valValue > 0)
					valValue = 2;
				((Border) paraInfo.getTable().getTableProperties().getBorders().get( BorderType.LEFT)).setBorderWidth(valValue / 8.0f);
				br.seek(1, SeekOrigin.CURRENT);
				((Border) paraInfo.getTable().getTableProperties().getBorders().get( BorderType.LEFT)).setColor(
						  getColor((int) br.getDecimalValue(1)));
				valValue = br.getDecimalValue(1);
				((Border) paraInfo.getTable().getTableProperties().getBorders().get( BorderType.LEFT)).setSpace((int) (valValue & 0b11111000) >> 3);
				valValue = br.getDecimalValue(1);
				if(valValue <= 2 && valValue > 0)
					valValue = 2;
				((Border) paraInfo.getTable().getTableProperties().getBorders().get( BorderType.BOTTOM)).setBorderWidth(valValue / 8.0f);
				br.seek(1, SeekOrigin.CURRENT);
				((Border) paraInfo.getTable().getTableProperties().getBorders().get( BorderType.BOTTOM)).setColor(
						  getColor((int) br.getDecimalValue(1)));
				valValue = br.getDecimalValue(1);
				((Border) paraInfo.getTable().getTableProperties().getBorders().get( BorderType.BOTTOM)).setSpace((int) (valValue & 0b11111000) >> 3);
				valValue = br.getDecimalValue(1);
				if(valValue <= 2 && valValue > 0)
					valValue = 2;
				((Border) paraInfo.getTable().getTableProperties().getBorders().get( BorderType.RIGHT)).setBorderWidth(valValue / 8.0f);
				br.seek(1, SeekOrigin.CURRENT);
				((Border) paraInfo.getTable().getTableProperties().getBorders().get( BorderType.RIGHT)).setColor(
						  getColor((int) br.getDecimalValue(1)));
				valValue = br.getDecimalValue(1);
				((Border) paraInfo.getTable().getTableProperties().getBorders().get( BorderType.RIGHT)).setSpace((int) (valValue & 0b11111000) >> 3);
				valValue = br.getDecimalValue(1);
				if(valValue <= 2 && valValue > 0)
					valValue = 2;
				((Border) paraInfo.getTable().getTableProperties().getBorders().get( BorderType.INSIDE_H)).setBorderWidth(valValue / 8.0f);
				br.seek(1, SeekOrigin.CURRENT);
				((Border) paraInfo.getTable().getTableProperties().getBorders().get( BorderType.INSIDE_H)).setColor(
						  getColor((int) br.getDecimalValue(1)));
				valValue = br.getDecimalValue(1);
				((Border) paraInfo.getTable().getTableProperties().getBorders().get( BorderType.INSIDE_H)).setSpace((int) (valValue & 0b11111000) >> 3);
				valValue = br.getDecimalValue(1);
				if(valValue <= 2 && valValue > 0)
					valValue = 2;
				((Border) paraInfo.getTable().getTableProperties().getBorders().get( BorderType.INSIDE_V)).setBorderWidth(valValue / 8.0f);
				br.seek(1, SeekOrigin.CURRENT);
				((Border) paraInfo.getTable().getTableProperties().getBorders().get( BorderType.INSIDE_V)).setColor(
						  getColor((int) br.getDecimalValue(1)));
				valValue = br.getDecimalValue(1);
				((Border) paraInfo.getTable().getTableProperties().getBorders().get( BorderType.INSIDE_V)).setSpace((int) (valValue & 0b11111000) >> 3);
				break;
			// Row height is signed: 0 means AUTO, positive ATLEAST, and negative EXACT with the
			// sign removed. Example: 65236 becomes -300, giving EXACT and height 300, stored
			// without unit conversion and copied to the row's actual height.
			case 0x07:
				float rowHeight = (float)(br.getDecimalValue(operandSize));
				if(rowHeight >= 32768)
				{
					rowHeight -= 65536;
				}
				if(rowHeight == 0)
				{
					((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getTableRowProperties().setHeightSpacingRule(SpacingRule.AUTO);
				}
				else if(rowHeight > 0)
				{
					((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getTableRowProperties().setHeightSpacingRule(SpacingRule.ATLEAST);
				}
				else 
				{
					((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getTableRowProperties().setHeightSpacingRule(SpacingRule.EXACT);
					rowHeight = 0 - rowHeight;
				}
				((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getTableRowProperties().setHeight(rowHeight);
				((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1))
												.setActRowHeight(((TableRow) paraInfo.getTable().getRows()
												.get(paraInfo.getTable().getRows().size() - 1)).getTableRowProperties().getHeight());
				break;
			case 0x08:
				// Operand: a cell count, then count + 1 signed two-byte boundaries. Each cell
				// width is the distance between neighboring boundaries and is set only where the
				// cell has no width yet. Example: boundaries -108, 1692 and 3492 give two cells of
				// 1800 twips each.
				int nCells = (int) br.getDecimalValue(1);
				int currentCellDefStart = (int) br.getDecimalValue(2);
				if(currentCellDefStart >= 32768)
				{
					currentCellDefStart -= 65536;
				}
				int currentDefStart;
				for(int i = 0; i < nCells; i++)
				{
					currentDefStart = (int) br.getDecimalValue(2);
					if(((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1))
															.getCells().get(i)).getWidth() == 0)
					{
						((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1))
															.getCells().get(i)).setWidth((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, 
																Math.abs(currentDefStart - currentCellDefStart)));
						((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1))
															.getCells().get(i)).setActCellWidth(
																	((TableCell) ((TableRow) paraInfo.getTable().getRows()
																	.get(paraInfo.getTable().getRows().size() - 1))
																												.getCells()
																												.get(i))
																												.getWidth());
					}
					// Each boundary becomes the start for the next cell, even when the current
					// cell kept an earlier width.
					currentCellDefStart = currentDefStart;
				}
				// Skips what follows the boundaries: 1 count byte plus 2 bytes for the first
				// boundary plus 2 per cell, so two cells consume 3 + 2*2 = 7 bytes.
				br.seek(operandSize - 3 - (2 * nCells), SeekOrigin.CURRENT);
				break;
			case 0x70: 
			case 0x12:
				// one 10-byte shading entry per cell
				int shadeCount = operandSize / 10;
				Color shadingColor;
				// Each entry has 4 skipped bytes, three color bytes, a fourth byte and 2 skipped
				// bytes. Entry i applies to cell i of the last row: a fourth byte of 255 marks the
				// cell unshaded, and any other value fills it with the color. Bytes left over
				// after the last full 10-byte entry are ignored.
				for(int i = 0; i < shadeCount; i++)
				{
					br.seek(4, SeekOrigin.CURRENT);
					r = (int) br.getDecimalValue(1);
					g = (int) br.getDecimalValue(1);
					b = (int) br.getDecimalValue(1);
					int a = (int) br.getDecimalValue(1);
					if (a != 255)
					{
						((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getCells().get(i)).getTableCellProperties().setShadeApplied(true);
						shadingColor = new Color(r, g, b);
						((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getCells().get(i)).getTableCellProperties().setFillColor(shadingColor);
					}
					else
					{
						((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getCells().get(i)).getTableCellProperties().setShadeApplied(false);
					}
					br.seek(2L, SeekOrigin.CURRENT);
				}
				break;
			// Six eight-byte records in the same side order as index 0x05: three color bytes, a
			// skipped byte, a width byte, a skipped byte, a spacing byte and a skipped byte.
			// Missing border entries are created here.
			case 0x13:
				if(!paraInfo.getTable().getTableProperties().getBorders().containsKey(BorderType.TOP))
					paraInfo.getTable().getTableProperties().getBorders().put(BorderType.TOP, new Border());
				((Border) paraInfo.getTable().getTableProperties().getBorders().get(BorderType.TOP)).setColor(new Color((int) br.getDecimalValue(1),
						(int) br.getDecimalValue(1), (int) br.getDecimalValue(1)));
				br.seek(1, SeekOrigin.CURRENT);
				valValue = br.getDecimalValue(1);
				// Widths below 64 are eighths, with 1 and 2 raised to 2, so 4 gives 0.5; 64 and
				// above are stored unscaled.
				if (valValue < 64)
				{
					if(valValue <= 2 && valValue > 0)
						valValue = 2;
					((Border) paraInfo.getTable().getTableProperties().getBorders().get(BorderType.TOP)).setBorderWidth(valValue / 8.0f);
				}
				else
				{
					((Border) paraInfo.getTable().getTableProperties().getBorders().get(BorderType.TOP)).setBorderWidth(valValue);
				}
				br.seek(1, SeekOrigin.CURRENT);
				((Border) paraInfo.getTable().getTableProperties().getBorders().get(BorderType.TOP)).setSpace(((int) br.getDecimalValue(1) & 0b11111000) >> 3);
				br.seek(1, SeekOrigin.CURRENT); 
				
				if(!paraInfo.getTable().getTableProperties().getBorders().containsKey(BorderType.LEFT))
					paraInfo.getTable().getTableProperties().getBorders().put(BorderType.LEFT, new Border());
				((Border) paraInfo.getTable().getTableProperties().getBorders().get(BorderType.LEFT)).setColor(new Color((int) br.getDecimalValue(1),
						(int) br.getDecimalValue(1), (int) br.getDecimalValue(1)));
				br.seek(1, SeekOrigin.CURRENT);
				valValue = br.getDecimalValue(1);
				if (valValue < 64)
				{
					if(valValue <= 2 && valValue > 0)
						valValue = 2;
					((Border) paraInfo.getTable().getTableProperties().getBorders().get(BorderType.LEFT)).setBorderWidth(valValue / 8.0f);
				}
				else
				{
					((Border) paraInfo.getTable().getTableProperties().getBorders().get(BorderType.LEFT)).setBorderWidth(valValue);
				}
				br.seek(1, SeekOrigin.CURRENT); 
				((Border) paraInfo.getTable().getTableProperties().getBorders().get(BorderType.LEFT)).setSpace(((int) br.getDecimalValue(1) & 0b11111000) >> 3);
				br.seek(1, SeekOrigin.CURRENT); 
				
				if(!paraInfo.getTable().getTableProperties().getBorders().containsKey(BorderType.BOTTOM))
					paraInfo.getTable().getTableProperties().getBorders().put(BorderType.BOTTOM, new Border());
				((Border) paraInfo.getTable().getTableProperties().getBorders().get(BorderType.BOTTOM)).setColor(new Color((int) br.getDecimalValue(1),
						(int) br.getDecimalValue(1), (int) br.getDecimalValue(1)));
				br.seek(1, SeekOrigin.CURRENT); 
				valValue = br.getDecimalValue(1);
				if (valValue < 64)
				{
					if(valValue <= 2 && valValue > 0)
						valValue = 2;
					((Border) paraInfo.getTable().getTableProperties().getBorders().get(BorderType.BOTTOM)).setBorderWidth(valValue / 8.0f);
				}
				else
				{
					((Border) paraInfo.getTable().getTableProperties().getBorders().get(BorderType.BOTTOM)).setBorderWidth(valValue);
				}
				br.seek(1, SeekOrigin.CURRENT); 
				((Border) paraInfo.getTable().getTableProperties().getBorders().get(BorderType.BOTTOM)).setSpace(((int) br.getDecimalValue(1) & 0b11111000) >> 3);
				br.seek(1, SeekOrigin.CURRENT); 
				
				if(!paraInfo.getTable().getTableProperties().getBorders().containsKey(BorderType.RIGHT))
					paraInfo.getTable().getTableProperties().getBorders().put(BorderType.RIGHT, new Border());
				((Border) paraInfo.getTable().getTableProperties().getBorders().get(BorderType.RIGHT)).setColor(new Color((int) br.getDecimalValue(1),
						(int) br.getDecimalValue(1), (int) br.getDecimalValue(1)));
				br.seek(1, SeekOrigin.CURRENT); 
				valValue = br.getDecimalValue(1);
				if (valValue < 64)
				{
					if(valValue <= 2 && valValue > 0)
						valValue = 2;
					((Border) paraInfo.getTable().getTableProperties().getBorders().get(BorderType.RIGHT)).setBorderWidth(valValue / 8.0f);
				}
				else
				{
					((Border) paraInfo.getTable().getTableProperties().getBorders().get(BorderType.RIGHT)).setBorderWidth(valValue);
				}
				br.seek(1, SeekOrigin.CURRENT);
				((Border) paraInfo.getTable().getTableProperties().getBorders().get(BorderType.RIGHT)).setSpace(((int) br.getDecimalValue(1) & 0b11111000) >> 3);
				br.seek(1, SeekOrigin.CURRENT); 
				
				if(!paraInfo.getTable().getTableProperties().getBorders().containsKey(BorderType.INSIDE_H))
					paraInfo.getTable().getTableProperties().getBorders().put(BorderType.INSIDE_H, new Border());
				((Border) paraInfo.getTable().getTableProperties().getBorders().get(BorderType.INSIDE_H)).setColor(new Color((int) br.getDecimalValue(1),
						(int) br.getDecimalValue(1), (int) br.getDecimalValue(1)));
				br.seek(1, SeekOrigin.CURRENT); 
				valValue = br.getDecimalValue(1);
				if (valValue < 64)
				{
					if(valValue <= 2 && valValue > 0)
						valValue = 2;
					((Border) paraInfo.getTable().getTableProperties().getBorders().get(BorderType.INSIDE_H)).setBorderWidth(valValue / 8.0f);
				}
				else
				{
					((Border) paraInfo.getTable().getTableProperties().getBorders().get(BorderType.INSIDE_H)).setBorderWidth(valValue);
				}
				br.seek(1, SeekOrigin.CURRENT);
				((Border) paraInfo.getTable().getTableProperties().getBorders().get(BorderType.INSIDE_H)).setSpace(((int) br.getDecimalValue(1) & 0b11111000) >> 3);
				br.seek(1, SeekOrigin.CURRENT); 
				
				if(!paraInfo.getTable().getTableProperties().getBorders().containsKey(BorderType.INSIDE_V))
					paraInfo.getTable().getTableProperties().getBorders().put(BorderType.INSIDE_V, new Border());
				((Border) paraInfo.getTable().getTableProperties().getBorders().get(BorderType.INSIDE_V)).setColor(new Color((int) br.getDecimalValue(1),
						(int) br.getDecimalValue(1), (int) br.getDecimalValue(1)));
				br.seek(1, SeekOrigin.CURRENT); 
				valValue = br.getDecimalValue(1);
				if (valValue < 64)
				{
					if(valValue <= 2 && valValue > 0)
						valValue = 2;
					((Border) paraInfo.getTable().getTableProperties().getBorders().get(BorderType.INSIDE_V)).setBorderWidth(valValue / 8.0f);
				}
				else
				{
					((Border) paraInfo.getTable().getTableProperties().getBorders().get(BorderType.INSIDE_V)).setBorderWidth(valValue);
				}
				br.seek(1, SeekOrigin.CURRENT); 
				((Border) paraInfo.getTable().getTableProperties().getBorders().get(BorderType.INSIDE_V)).setSpace(((int) br.getDecimalValue(1) & 0b11111000) >> 3);
				br.seek(1, SeekOrigin.CURRENT); 
				break;
			// Preferred table width: a type byte, then a two-byte value. Type 0 only skips the
			// value; types 1, 2 and 3 set AUTO, PERCENT and UNITS; other types keep the previous
			// type but still apply the value. A nonzero value is converted from twips.
			case 0x14:
				valValue = br.getDecimalValue(1);
				if(valValue == 0)
				{
					br.getDecimalValue(2);
					break;
				}
				if(valValue == 1)
					paraInfo.getTable().getTableProperties().setWidthType(WidthType.AUTO);
				else if(valValue == 2)
					paraInfo.getTable().getTableProperties().setWidthType(WidthType.PERCENT);
				else if(valValue == 3)
					paraInfo.getTable().getTableProperties().setWidthType(WidthType.UNITS);
				valValue = br.getDecimalValue(2);
				if(valValue != 0)
					paraInfo.getTable().getTableProperties().setTableWidth((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, valValue));
				break;
			case 0x17:
				// Skips a type byte, converts the two-byte value from twips to points and
				// truncates it to an int for grid before; index 0x18 does the same for grid after.
				br.seek(1, SeekOrigin.CURRENT);
				((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getTableRowProperties().setGridBefore(
						(int) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, br.getDecimalValue(2)));
				break;
			case 0x18:
				br.seek(1, SeekOrigin.CURRENT);
				((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getTableRowProperties().setGridAfter(
						(int) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, br.getDecimalValue(2)));
				break;
			// Sets a fixed width on cells from startCol up to, but not including, endCol,
			// overwriting their width, actual width and property width; when endCol <= startCol
			// nothing changes.
			case 0x23:
				startCol = (int) br.getDecimalValue(1);
				endCol = (int) br.getDecimalValue(1);
				valValue = br.getDecimalValue(2);
				for(int i = startCol; i < endCol; i++)
				{
					((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1))
												.getCells().get(i)).setWidth((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, valValue));
					((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1))
							.getCells().get(i)).setActCellWidth(((TableCell) ((TableRow) paraInfo.getTable().getRows()
																.get(paraInfo.getTable().getRows().size() - 1))
															.getCells().get(i)).getWidth());
					((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1))
							.getCells().get(i)).getTableCellProperties().setWidth(((TableCell) ((TableRow) paraInfo.getTable().getRows()
																				.get(paraInfo.getTable().getRows().size() - 1))
																			.getCells().get(i)).getWidth());
				}
				break;
			// Vertical merge for one cell: type 0 or any unlisted type gives NONE, 1 gives
			// CONTINUE and 3 gives RESTART.
			case 0x2B:
				int cellNo = (int) br.getDecimalValue(1);
				int mergeType = (int) br.getDecimalValue(1);
				mergeOption = MergeCellsOption.NONE;
				if(mergeType == 0)
					mergeOption = MergeCellsOption.NONE;
				if(mergeType == 1)
					mergeOption = MergeCellsOption.CONTINUE;
				if(mergeType == 3)
					mergeOption = MergeCellsOption.RESTART;
				((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getCells()
								.get(cellNo)).getTableCellProperties().setvMergeCells(mergeOption);
				break;
			// Vertical alignment for cells from startCol up to endCol exclusive: 1 gives center, 2
			// bottom and every other value top.
			case 0x2C:
				startCol = (int) br.getDecimalValue(1);
				endCol = (int) br.getDecimalValue(1);
				valValue = br.getDecimalValue(1);	
				for(int i = startCol; i < endCol; i++)
				{
					if (valValue == 1)
					{
						((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getCells().get(i)).getTableCellProperties()
								.setCellVerticalAlignment(VAlignment.CENTER);
					}
					else if (valValue == 2)
					{
						((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getCells().get(i)).getTableCellProperties()
						.setCellVerticalAlignment(VAlignment.BOTTOM);
					}
					else
					{
						((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getCells().get(i)).getTableCellProperties()
						.setCellVerticalAlignment(VAlignment.TOP);
					}
				}
				break;
			// Cell borders for a column range: a side mask, three color bytes, a fourth byte, a
			// width byte, a skipped byte, a spacing byte and a skipped byte, 11 bytes with the two
			// column bytes.
			case 0x2F:
				startCol = (int) br.getDecimalValue(1);
				endCol = (int) br.getDecimalValue(1);
				valValue = br.getDecimalValue(1);
				r = (int) br.getDecimalValue(1);
				g = (int) br.getDecimalValue(1);
				b = (int) br.getDecimalValue(1);
				int lineSC = (int) br.getDecimalValue(1);
				long brcp = br.getDecimalValue(1);
				br.seek(1, SeekOrigin.CURRENT);
				long brcs = br.getDecimalValue(1);
				br.seek(1, SeekOrigin.CURRENT);
				for (int i = startCol; i < endCol; i++)
				{
					// Mask bits 1, 2, 4 and 8 select top, left, bottom and right; each selected
					// side gets a Border created if it is absent.
					if ((valValue & 0x1) != 0)
					{
						if (!((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getCells().get(i)).
								getTableCellProperties().getBorders().containsKey(BorderType.TOP))
							((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getCells().get(i)).
									getTableCellProperties().getBorders().put(BorderType.TOP, new Border());
						// When the fourth byte is 255 the color is left as it was; the width and
						// spacing are still written.
						if(lineSC != 255)
							((Border) ((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getCells().get(i)).
								getTableCellProperties().getBorders().get(BorderType.TOP)).setColor(new Color(r, g, b));
						// Widths below 64 are eighths with 1 and 2 raised to 2, 255 becomes 0, and
						// other values from 64 are stored as is. brcp is changed in place, but the
						// adjusted value converts to the same width again, so every side and cell
						// gets the same result.
						if(brcp < 64)
						{
							if(brcp <= 2 && brcp > 0)
								brcp = 2;
							((Border) ((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getCells().get(i)).
									getTableCellProperties().getBorders().get(BorderType.TOP)).setBorderWidth(brcp / 8.0f);
						}
						else
						{
							if(brcp == 255)
								brcp = 0;
							((Border) ((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getCells().get(i)).
									getTableCellProperties().getBorders().get(BorderType.TOP)).setBorderWidth(brcp);
						}
						((Border) ((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getCells().get(i)).
								getTableCellProperties().getBorders().get(BorderType.TOP)).setSpace((int)(brcs & 0b11111000) >> 3);
					}
					if ((valValue & 0x2) != 0)
					{
						if (!((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getCells().get(i)).
								getTableCellProperties().getBorders().containsKey(BorderType.LEFT))
							((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getCells().get(i)).
									getTableCellProperties().getBorders().put(BorderType.LEFT, new Border());
						if(lineSC != 255)
							((Border) ((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getCells().get(i)).
								getTableCellProperties().getBorders().get(BorderType.LEFT)).setColor(new Color(r, g, b));
						if(brcp < 64)
						{
							if(brcp <= 2 && brcp > 0)
								brcp = 2;
							((Border) ((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getCells().get(i)).
									getTableCellProperties().getBorders().get(BorderType.LEFT)).setBorderWidth(brcp / 8.0f);
						}
						else
						{
							if(brcp == 255)
								brcp = 0;
							((Border) ((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getCells().get(i)).
									getTableCellProperties().getBorders().get(BorderType.LEFT)).setBorderWidth(brcp);
						}
						((Border) ((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getCells().get(i)).
								getTableCellProperties().getBorders().get(BorderType.LEFT)).setSpace((int)(brcs & 0b11111000) >> 3);
					}
					if ((valValue & 0x4) != 0)
					{
						if (!((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getCells().get(i)).
								getTableCellProperties().getBorders().containsKey(BorderType.BOTTOM))
							((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getCells().get(i)).
									getTableCellProperties().getBorders().put(BorderType.BOTTOM, new Border());
						if(lineSC != 255)
							((Border) ((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getCells().get(i)).
								getTableCellProperties().getBorders().get(BorderType.BOTTOM)).setColor(new Color(r, g, b));
						if(brcp < 64)
						{
							if(brcp <= 2 && brcp > 0)
								brcp = 2;
							((Border) ((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getCells().get(i)).
									getTableCellProperties().getBorders().get(BorderType.BOTTOM)).setBorderWidth(brcp / 8.0f);
						}
						else
						{
							if(brcp == 255)
								brcp = 0;
							((Border) ((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getCells().get(i)).
									getTableCellProperties().getBorders().get(BorderType.BOTTOM)).setBorderWidth(brcp);
						}
						((Border) ((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getCells().get(i)).
								getTableCellProperties().getBorders().get(BorderType.BOTTOM)).setSpace((int)(brcs & 0b11111000) >> 3);
					}
					if ((valValue & 0x8) != 0)
					{
						if (!((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getCells().get(i)).
								getTableCellProperties().getBorders().containsKey(BorderType.RIGHT))
							((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getCells().get(i)).
									getTableCellProperties().getBorders().put(BorderType.RIGHT, new Border());
						if(lineSC != 255)
							((Border) ((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getCells().get(i)).
								getTableCellProperties().getBorders().get(BorderType.RIGHT)).setColor(new Color(r, g, b));
						if(brcp < 64)
						{
							if(brcp <= 2 && brcp > 0)
								brcp = 2;
							((Border) ((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getCells().get(i)).
									getTableCellProperties().getBorders().get(BorderType.RIGHT)).setBorderWidth(brcp / 8.0f);
						}
						else
						{
							if(brcp == 255)
								brcp = 0;
							((Border) ((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getCells().get(i)).
									getTableCellProperties().getBorders().get(BorderType.RIGHT)).setBorderWidth(brcp);
						}
						((Border) ((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1)).getCells().get(i)).
								getTableCellProperties().getBorders().get(BorderType.RIGHT)).setSpace((int)(brcs & 0b11111000) >> 3);
					}
				}
				break;
			// Cell margins: start and end columns, a side mask, a type byte and a two-byte width
			// in twips. 0x32 uses the column range; 0x34 ignores it and covers every cell of the
			// last row. A Margin is created for a cell that has none, and only masked sides
			// change.
			case 0x34:
			case 0x32:
				startCol = (int) br.getDecimalValue(1);
				endCol = (int) br.getDecimalValue(1);
				valValue = br.getDecimalValue(1);
				int typeVal = (int) br.getDecimalValue(1);
				int marginWidth = (int) br.getDecimalValue(2);
				for(int i = (ispmd == 0x32 ? startCol : 0); i < (ispmd == 0x32 ? endCol : ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1))
											.getCells().size()); i++)
				{
					if(((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1))
											.getCells().get(i)).getTableCellProperties().getCellMargins() == null)
						((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1))
											.getCells().get(i)).getTableCellProperties().setCellMargins(new Margin());
					if ((valValue & 0x1) != 0)
					{
						((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1))
						.getCells().get(i)).getTableCellProperties().getCellMargins().setTop((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, marginWidth));
					}
					if ((valValue & 0x2) != 0)
					{
						((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1))
						.getCells().get(i)).getTableCellProperties().getCellMargins().setLeft((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, marginWidth));
					}
					if ((valValue & 0x4) != 0)
					{
						((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1))
						.getCells().get(i)).getTableCellProperties().getCellMargins().setBottom((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, marginWidth));
					}
					if ((valValue & 0x8) != 0)
					{
						((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1))
						.getCells().get(i)).getTableCellProperties().getCellMargins().setRight((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, marginWidth));
					}
				}
				break;
			// Preferred cell widths: type 1 gives AUTO, 2 PERCENT, 3 FIXED and 0x13 UNITS, and any
			// other type keeps the cell's previous type; the cell's own type is then copied from
			// its properties.
			case 0x35:
				startCol = (int) br.getDecimalValue(1);
				endCol = (int) br.getDecimalValue(1);
				int widthType = (int) br.getDecimalValue(1);
				valValue = br.getDecimalValue(2); 
				for(int i = startCol; i < endCol; i++)
				{
					if(widthType == 1)
						((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1))
						 		.getCells().get(i)).getTableCellProperties().setWidthType(WidthType.AUTO);
					else if(widthType == 2)
						((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1))
						 		.getCells().get(i)).getTableCellProperties().setWidthType(WidthType.PERCENT);
					else if(widthType == 3)
						((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1))
						 		.getCells().get(i)).getTableCellProperties().setWidthType(WidthType.FIXED);
					else if(widthType == 0x13)
					((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1))
					 		.getCells().get(i)).getTableCellProperties().setWidthType(WidthType.UNITS);
					((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1))
													.getCells().get(i)).setWidthType(((TableCell) ((TableRow) paraInfo.getTable().getRows()
													.get(paraInfo.getTable().getRows().size() - 1)).getCells().get(i)).
													getTableCellProperties().getWidthType());
					// a width already set by another property is kept
					if(((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1))
													.getCells().get(i)).getWidth() == 0)
					{
						((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1))
													.getCells().get(i)).setWidth((float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, valValue));
						((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1))
								.getCells().get(i)).setActCellWidth(((TableCell) ((TableRow) paraInfo.getTable().getRows()
																	.get(paraInfo.getTable().getRows().size() - 1))
																.getCells().get(i)).getWidth());
						((TableCell) ((TableRow) paraInfo.getTable().getRows().get(paraInfo.getTable().getRows().size() - 1))
								.getCells().get(i)).getTableCellProperties().setWidth(((TableCell) ((TableRow) paraInfo.getTable().getRows()
																					.get(paraInfo.getTable().getRows().size() - 1))
																				.getCells().get(i)).getWidth());
					}
				}
				break;
			// The table style ID is stored as the decimal text of the operand.
			case 0x3A:
				paraInfo.getTable().getTableProperties().setStyleID(String.valueOf(br.getDecimalValue(operandSize)));
				break;
			// Unknown indexes only move past their operand; nothing depends on that final position
			// because every call seeks first.
			default:
				br.seek(operandSize, SeekOrigin.CURRENT);
				break;
			}
		}
		catch(Exception ex)
		{
			// errors while applying a table property are ignored
		}
	}


	/**
	 * Maps a font index to a name. The first call reads the whole font table from the Table part
	 * and caches it, and later calls only look up the list. An index past the end returns the
	 * first font, or a fixed fallback name when the table has no entries.
	 */
	public String getFontName(int index, BinaryReader br,
					DOCParser parser)
	{
		if(fontNames == null)
		{
			fontNames = new ArrayList<String>();
			String name = "", altName = "";
			int ch;
			int cbLeft;
			BinaryReader fontReader = new BinaryReader(parser.getDocumentPackage()
					.getPart("Table").getData());
			// A separate reader is positioned at the font-table offset from the FIB base, so the
			// caller's reader is not moved.
			fontReader.seek(parser.getDocumentPackage().getFIBBase().getFcSttbfFfn(), SeekOrigin.BEGIN);
			int bytesAllowed = 0;
			int cbFfn;
			// The table starts with a two-byte entry count, followed by two bytes that are
			// skipped.
			int cntfontNames = (int) fontReader.getDecimalValue(2);
			fontReader.seek(2, SeekOrigin.CURRENT);
			for(int i = 0; i < cntfontNames; i++)
			{
				// Each entry starts with a length byte giving the bytes that follow. 39 fixed
				// bytes are then passed over (4 skipped, 1 read and dropped, 34 skipped) and
				// counted in bytesAllowed.
				cbFfn = (int) fontReader.getDecimalValue(1);
				bytesAllowed = 0;
				fontReader.seek(4, SeekOrigin.CURRENT);
				fontReader.getDecimalValue(1);
				fontReader.seek(34, SeekOrigin.CURRENT);
				bytesAllowed += 39;
				name = "";
				altName = "";
				// The name is two-byte characters up to a zero terminator, and the terminator is
				// counted too.
				ch = (int) fontReader.getDecimalValue(2);
				bytesAllowed += 2;
				while(ch != 0)
				{
					name += (char)ch;
					ch = (int)fontReader.getDecimalValue(2);
					bytesAllowed += 2;
				}
				// An alternate name is read only when the entry still has bytes left after the
				// main name.
				if(bytesAllowed < cbFfn)
				{
					ch = (int)fontReader.getDecimalValue(2);
					bytesAllowed += 2;
					while(ch != 0)
					{
						altName += (char)ch;
						ch = (int) fontReader.getDecimalValue(2);
						bytesAllowed += 2;
					}
				}
				// Skips the rest of the entry so the next length byte lines up. Example: length 60
				// with a five-character name uses 39 + 12 bytes; an empty alternate name adds 2,
				// leaving 7 to skip.
				cbLeft = cbFfn - bytesAllowed;
				fontReader.seek(cbLeft, SeekOrigin.CURRENT);
				// The name is kept when the fallback lookup returns it unchanged; otherwise a
				// non-empty alternate name that resolves unchanged is used, and failing that the
				// name is kept. Every branch adds exactly one name, so list positions match entry
				// indexes.
				String resolvedName = DocUtils.getActualFontFamilyNameWithFallback(name);
				if(name.equals(resolvedName))
				{
					fontNames.add(name);
				}
				else if (!altName.isEmpty())
				{
					resolvedName = DocUtils.getActualFontFamilyNameWithFallback(altName);
					if(altName.equals(resolvedName))
					{
						fontNames.add(altName);
					}
					else
					{	
						fontNames.add(name);
					}
				}
				else
				{	
					fontNames.add(name);
				}
			}
		}
		
		if(index >= fontNames.size())
		{
			if(fontNames.size() > 0)
			{
				return fontNames.get(0);
			}
			else
			{
				return "Arial Unicode MS";
			}
		}
		return fontNames.get(index);
	}

	/**
	 * Applies descriptors in list order to one paragraph: group 5 goes to the table handler, and
	 * every other group, 1 included, goes to the paragraph handler. br must be the reader whose
	 * offsets the descriptors hold.
	 */
	public void parseParagraphProperties(Paragraph currentPara,	ArrayList<SprmDescriptor> prls, BinaryReader br, DOCParser parser) 
	{
		for(SprmDescriptor prl : prls)
		{
			switch(prl.getSgc())
			{
			case 1:
				applyParagraphProperty(currentPara, prl.getIspmd(), prl.getOperandSize(), prl.getOffset(), br, parser);
				break;
			case 5:
				applyTableProperty(currentPara, prl.getIspmd(), prl.getOperandSize(), prl.getOffset(), br, parser);
				break;
			default:
				applyParagraphProperty(currentPara, prl.getIspmd(), prl.getOperandSize(), prl.getOffset(), br, parser);
				break;
			}
		}
	}
	
	/**
	 * Looks up a color from a fixed table indexed 0 to 15; any other index returns the default
	 * entry. A new Color is built on each call, so callers can change the result without affecting
	 * other callers.
	 */
	public Color getColor(int n)
	{
		Color c = new Color();
		switch (n)
		{
		case 0:
			c = new Color(255, 0, 0, 0);
			break;
		case 1:
			c = new Color(0, 0, 0, 0);
			break;
		case 2:
			c = new Color(0, 0, 0, 255);
			break;
		case 3:
			c = new Color(0, 0, 255, 255);
			break;
		case 4:
			c = new Color(0, 0, 255, 0);
			break;
		case 5:
			c = new Color(0, 255, 0, 255);
			break;
		case 6:
			c = new Color(0, 255, 0, 0);
			break;
		case 7:
			c = new Color(0, 255, 255, 0);
			break;
		case 8:
			c = new Color(0, 255, 255, 255);
			break;
		case 9:
			c = new Color(0, 0, 0, 128);
			break;
		case 10:
			c = new Color(0, 0, 128, 128);
			break;
		case 11:
			c = new Color(0, 0, 128, 0);
			break;
		case 12:
			c = new Color(0, 128, 0, 128);
			break;
		case 13:
			c = new Color(0, 128, 0, 0);
			break;
		case 14:
			c = new Color(0, 128, 128, 0);
			break;
		case 15:
			c = new Color(0, 128, 128, 128);
			break;
		default:
			c = new Color(0, 192, 192, 192);
			break;
		}
		return c;
	}

	/**
	 * Every descriptor is passed to the run handler in list order, and its group is not checked,
	 * so only its index selects the case.
	 */
	public void parseTextRunProperties(Run currentTextRun,
					ArrayList<SprmDescriptor> prls, BinaryReader br,
					DOCParser parser)
	{
		for(SprmDescriptor prl : prls)
		{
			applyRunProperty(currentTextRun, prl.getIspmd(), prl.getOperandSize(), prl.getOffset(), br, parser, prls);
		}
	}

	/**
	 * Reports whether any descriptor has the given index. The group is not compared, so equal
	 * indexes from different groups both match, and an empty list returns false.
	 */
	private boolean hasProperty(int prlToFind, ArrayList<SprmDescriptor> prls) 
	{
		for(SprmDescriptor prl : prls)
		{
			if(prl.getIspmd() == prlToFind)
				return true;
		}
		return false;
	}
}
