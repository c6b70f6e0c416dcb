/*
 * Tests parts of the DOC reader. DOC must reject a stream that is not a compound file.
 * DocPropertyParser must apply character, cell padding and table definition properties from
 * hand-built byte lists. It also covers cell cloning and MergeField copying, WordDocTextBuilder
 * keeping nested tables when two levels close together, and DOCPackage reading a stream that hands
 * out at most 100 bytes per call. emptyWordFile lays out a header, one FAT sector, one directory
 * sector and two eight-sector streams in memory, and the two package tests share it.
 */
package com.brinemex.documents.doc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.Margin;
import com.brinemex.core.dom.Paragraph;
import com.brinemex.core.dom.ParagraphProperties;
import com.brinemex.core.dom.Run;
import com.brinemex.core.dom.RunProperties;
import com.brinemex.core.dom.TextItem;
import com.brinemex.core.enums.VAlignment;
import com.brinemex.documents.FormatNotSupportedException;
import com.brinemex.documents.dom.Field;
import com.brinemex.documents.dom.MergeField;
import com.brinemex.documents.dom.Table;
import com.brinemex.documents.dom.TableCell;
import com.brinemex.documents.dom.TableCellProperties;
import com.brinemex.documents.dom.TableRow;
import com.brinemex.documents.enums.FileAccess;
import com.brinemex.documents.olessroot.BinaryReader;
import com.brinemex.documents.word.WordDocumentMediator;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;

import org.junit.jupiter.api.Test;

/**
 * The DOC engine as a caller uses it. Loading a .doc is not tested: reading its root entry, and the
 * style sheet's fonts through FontManager, reach hidden strings, and
 * DocumentManager takes any file for RTF, whose signature is a hidden string.
 */
class DOCTest
{
	@Test
	void rejectsAStreamThatIsNoWordDocument() throws Exception
	{
		byte[] text = "plain text, not a compound file".getBytes("US-ASCII");
		// check returns false for the text, and loadDocument on the same bytes throws
		// FormatNotSupportedException; each call gets its own stream and its own DOC.
		assertFalse(new DOC().check(new ByteArrayInputStream(text)));
		assertThrows(FormatNotSupportedException.class,
				() -> new DOC().loadDocument(new ByteArrayInputStream(text), null));
	}

	@Test
	void appliesSmallCapsAndHalfPointFontSize()
	{
		// sprmCFSmallCaps on, sprmCHps 21 half points
		byte[] grpprl = { 0x3A, 0x08, 0x01, 0x43, 0x4A, 0x15, 0x00 };
		DocPropertyParser propertyParser = new DocPropertyParser();
		BinaryReader reader = new BinaryReader(grpprl);
		// getPrls splits all grpprl.length bytes into property descriptors, which
		// parseTextRunProperties then applies to run, reading their operands from the same reader.
		ArrayList<SprmDescriptor> prls = propertyParser.getPrls(reader, null, grpprl.length);
		Run run = new Run();
		run.setRunProperties(new RunProperties());
		run.getRunProperties().setAdditionalInfo(new ParagraphInfo());
		propertyParser.parseTextRunProperties(run, prls, reader, null);
		assertTrue(run.getRunProperties().isSmallCaps());
		// 21 half points is 10.5 points.
		assertEquals(10.5f, run.getRunProperties().getFontSize());
	}

	@Test
	void cellPaddingKeepsToItsCellsAndToTheSidesSetBefore()
	{
		// two sprmTCellPadding for cell 1 only: left 100 twips, then top 40 twips
		byte[] grpprl = { 0x32, (byte) 0xD6, 6, 1, 2, 0x02, 3, 100, 0,
				0x32, (byte) 0xD6, 6, 1, 2, 0x01, 3, 40, 0 };
		// Three cells, each with its own TableCellProperties, let the test see that padding meant
		// for cell 1 leaves cells 0 and 2 alone.
		TableRow row = new TableRow();
		for (int i = 0; i < 3; i++)
		{
			TableCell cell = new TableCell();
			cell.setTableCellProperties(new TableCellProperties());
			row.getCells().add(cell);
		}
		Paragraph paragraph = paragraphInRow(row);
		DocPropertyParser propertyParser = new DocPropertyParser();
		BinaryReader reader = new BinaryReader(grpprl);
		propertyParser.parseParagraphProperties(paragraph,
				propertyParser.getPrls(reader, null, grpprl.length), reader, null);
		Margin padded = row.getCells().get(1).getTableCellProperties().getCellMargins();
		// 100 twips is 100 / 20 = 5 points on the left, and 40 twips is 2 points on the top; the
		// second property must not reset the left side set by the first.
		assertEquals(5f, padded.getLeft());
		assertEquals(2f, padded.getTop());
		// Cells 0 and 2 keep the top margin of a default Margin.
		assertEquals(new Margin().getTop(), row.getCells().get(0).getTableCellProperties().getCellMargins().getTop());
		assertEquals(new Margin().getTop(), row.getCells().get(2).getTableCellProperties().getCellMargins().getTop());
	}

	@Test
	void readsATableDefinitionWhoseSizeTakesTwoBytesAndThePropertyAfterIt()
	{
		// sprmTDefTable of 12 cells 100 twips wide, its size 268 counted in two bytes, then sprmTDyaRowHeight 200
		ByteBuffer grpprl = ByteBuffer.allocate(275).order(ByteOrder.LITTLE_ENDIAN);
		// The sprm code is followed by its two-byte size, 268, and by the cell count, 12.
		grpprl.putShort((short) 0xD608).putShort((short) 268).put((byte) 12);
		// Thirteen cell edges for twelve cells, 0, 100, ... 1200 twips, two bytes each.
		for (int i = 0; i <= 12; i++)
			grpprl.putShort((short) (i * 100));
		// The height property goes at 271, past the definition, and its four bytes end exactly at
		// the capacity of 275; bytes the definition does not fill stay zero.
		grpprl.position(271);
		grpprl.putShort((short) 0x9407).putShort((short) 200);
		TableRow row = new TableRow();
		for (int i = 0; i < 12; i++)
			row.getCells().add(new TableCell());
		Paragraph paragraph = paragraphInRow(row);
		DocPropertyParser propertyParser = new DocPropertyParser();
		BinaryReader reader = new BinaryReader(grpprl.array());
		ArrayList<SprmDescriptor> prls = propertyParser.getPrls(reader, null, grpprl.capacity());
		// Two descriptors mean the parser stepped over the whole 268-byte definition to reach the
		// height property.
		assertEquals(2, prls.size());
		propertyParser.parseParagraphProperties(paragraph, prls, reader, null);
		// Cell 11 spans 1100 to 1200 twips, 100 twips, or 5 points.
		assertEquals(5f, row.getCells().get(11).getWidth());
		// The row height comes back as 200, with no division by 20 as for the cell widths.
		assertEquals(200f, row.getTableRowProperties().getHeight());
	}

	@Test
	void clonesACellWhosePropertiesWereNeverSetWithItsVerticalAlignment()
	{
		// A cell whose properties were never set clones to a cell whose properties are still null,
		// and its vertical alignment is copied across.
		TableCell cell = new TableCell();
		cell.setvAlignment(VAlignment.BOTTOM);
		TableCell clone = cell.clone();
		assertNull(clone.getTableCellProperties());
		assertEquals(VAlignment.BOTTOM, clone.getvAlignment());
	}

	@Test
	void makesAMergeFieldFromAnOrdinaryField()
	{
		Field field = new Field();
		field.setSimpleField(true);
		field.getResult().add(new Run());
		// MergeField takes over the simple-field flag and the result runs of the field it is built
		// from.
		MergeField mergeField = new MergeField(field);
		assertTrue(mergeField.isSimpleField());
		assertEquals(1, mergeField.getResult().size());
	}

	@Test
	void keepsATableNestedTwoDeepWhenBothLevelsCloseAtOnce() throws Exception
	{
		// A package over the in-memory compound file gives the builder and its DOCParser something
		// to read; the paragraph text itself comes from the override below.
		DOCPackage documentPackage = new DOCPackage(new ByteArrayInputStream(emptyWordFile()), FileAccess.READ);
		WordDocumentMediator mediator = new WordDocumentMediator(null);
		// the table nesting level (0 for none) and the text of each paragraph
		int[] levels = { 3, 1, 0 };
		// The inner text is read back below as "inner ", with its \007 turned into a space.
		String[] texts = { "inner\007", "outer\007", "after\r" };
		WordDocTextBuilder builder = new WordDocTextBuilder(documentPackage,
				new DOCParser(documentPackage, mediator), mediator)
		{
			// Instead of reading character ranges, the override uses startCp as the paragraph
			// index, sets the table flag and nesting level from levels, adds the text as one run
			// and returns 0.
			@Override
			int splitParagraphRange(long startCp, long endCp, Paragraph paragraph, String block, long span)
			{
				ParagraphInfo paragraphInfo = (ParagraphInfo) paragraph.getParagraphProperties().getAdditionalInfo();
				paragraphInfo.setParaInTable(levels[(int) startCp] > 0);
				paragraphInfo.setTableNestedLevel(levels[(int) startCp]);
				Run run = new Run();
				run.setRunProperties(new RunProperties());
				run.add(new TextItem(texts[(int) startCp], run.getRunProperties()));
				paragraph.add(run);
				return 0;
			}
		};
		// One format entry per paragraph, with CP 0, 1 and 2, so that each startCp handed to the
		// override indexes levels and texts.
		ArrayList<ParagraphFormatEntry> entries = new ArrayList<ParagraphFormatEntry>();
		for (int i = 0; i < levels.length; i++)
		{
			ParagraphFormatEntry entry = new ParagraphFormatEntry();
			entry.setCP(i);
			entries.add(entry);
		}
		// The entries are filed under the story name the iterator is given next, and sectionCps
		// gets a single entry of -1.
		builder.paragraphEntries.put("story", entries);
		builder.sectionCps.add(-1L);
		// Iterates paragraphs 0 up to 3 of "story"; because paragraph 0 sits at level 3, the first
		// item returned is the outermost table.
		Iterator<DocItem> items = new TextBlockIterator(builder, "story", 0, levels.length);

		Table outer = (Table) items.next();
		// The levels drop from 3 to 1, so levels 3 and 2 close together; the test follows the
		// first cell of each table down three levels, and the middle table must hold a single row.
		Table middle = (Table) outer.getRows().get(0).getCells().get(0).getDocItems().get(0);
		assertEquals(1, middle.getRows().size());
		Table inner = (Table) middle.getRows().get(0).getCells().get(0).getDocItems().get(0);
		Paragraph innerText = (Paragraph) inner.getRows().get(0).getCells().get(0).getDocItems().get(0);
		// The innermost cell keeps the text of paragraph 0.
		assertEquals("inner ", ((TextItem) ((Run) innerText.getItem(0)).getItem(0)).getText());
	}

	@Test
	void readsACompoundFileFromAStreamThatHandsOutSmallChunks() throws Exception
	{
		// Both available and read are capped at 100 bytes, so DOCPackage has to keep reading until
		// each 512-byte sector is complete.
		FilterInputStream chunked = new FilterInputStream(new ByteArrayInputStream(emptyWordFile()))
		{
			@Override
			public int available() throws IOException
			{
				return Math.min(super.available(), 100);
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException
			{
				return super.read(b, off, Math.min(len, 100));
			}
		};
		DOCPackage documentPackage = new DOCPackage(chunked, FileAccess.READ);
		byte[] wordDocument = documentPackage.getPart("WordDocument").getData();
		// 4096 bytes is eight 512-byte sectors.
		assertEquals(4096, wordDocument.length);
		// The 0xA5EC written little-endian at the start of the stream gives 0xEC and then 0xA5.
		assertEquals((byte) 0xEC, wordDocument[0]);
		assertEquals((byte) 0xA5, wordDocument[1]);
	}

	/** A paragraph whose table holds the given row. */
	private static Paragraph paragraphInRow(TableRow row)
	{
		Paragraph paragraph = new Paragraph();
		paragraph.setParagraphProperties(new ParagraphProperties());
		ParagraphInfo info = new ParagraphInfo();
		// The row goes into the table held by the paragraph's ParagraphInfo, which is where the
		// cell properties parsed above are found.
		info.getTable().getRows().add(row);
		paragraph.getParagraphProperties().setAdditionalInfo(info);
		return paragraph;
	}

	/**
	 * A compound file whose WordDocument stream holds only the Word identifier and whose 1Table
	 * stream is empty, each 4096 bytes so that both lie in regular sectors.
	 */
	private static byte[] emptyWordFile()
	{
		// Each stream takes 8 sectors of 512 bytes, 4096 bytes.
		int streamSectors = 8;
		// Header, FAT and directory take one 512-byte block each, then come 16 stream sectors: 19
		// × 512 = 9728 bytes; the little-endian order makes each put below write its low byte
		// first.
		ByteBuffer file = ByteBuffer.allocate(512 * (3 + 2 * streamSectors)).order(ByteOrder.LITTLE_ENDIAN);
		// The header fills the first 512 bytes, ahead of sector 0, so sector n starts at byte 512
		// × (n + 1).
		file.putLong(0, 0xE11AB1A1E011CFD0L);
		file.putShort(0x18, (short) 0x3E);
		file.putShort(0x1A, (short) 3);
		file.putShort(0x1C, (short) 0xFFFE);
		file.putShort(0x1E, (short) 9);
		file.putShort(0x20, (short) 6);
		file.putInt(0x2C, 1);
		file.putInt(0x30, 1);
		file.putInt(0x38, 4096);
		file.putInt(0x3C, -2);
		file.putInt(0x44, -2);
		// Slots 1 to 108 of the list at 0x4C get -1, up to byte 0x4C + 109 × 4 = 512, the end of
		// the header; slot 0 is left 0.
		for (int i = 1; i < 109; i++)
			file.putInt(0x4C + i * 4, -1);
		// FAT in sector 0, directory in sector 1, then the two streams
		for (int s = 0; s < 128; s++)
			file.putInt(512 + s * 4, s == 0 ? -3 : s == 1 || s == 1 + streamSectors || s == 1 + 2 * streamSectors ? -2
					: s < 2 + 2 * streamSectors ? s + 1 : -1);
		// The FAT filled above chains each stream sector to the next, WordDocument from 2 through
		// 9 and 1Table from 10 through 17, and the last sector of each, like directory sector 1,
		// gets -2.
		directoryEntry(file, 0, "Root Entry", 5, 1, -2, 0);
		directoryEntry(file, 1, "WordDocument", 2, 2, 2, 4096);
		// 1Table starts at sector 2 + 8 = 10, and as the last sibling it has link -1.
		directoryEntry(file, 2, "1Table", 2, -1, 2 + streamSectors, 4096);
		// Sector 2, where WordDocument starts, begins at byte 512 × 3.
		file.putShort(512 * 3, (short) 0xA5EC);
		return file.array();
	}

	private static void directoryEntry(ByteBuffer file, int index, String name, int type, int link, int start, int size)
	{
		// The directory is sector 1, starting at byte 1024, and each entry takes 128 bytes.
		int offset = 1024 + index * 128;
		// The name is written as UTF-16 code units, low byte first because of the buffer's order.
		for (int i = 0; i < name.length(); i++)
			file.putChar(offset + i * 2, name.charAt(i));
		// The stored length counts the name's bytes plus two for a terminating zero char, for
		// example 12 × 2 + 2 = 26 for WordDocument.
		file.putShort(offset + 64, (short) (name.length() * 2 + 2));
		file.put(offset + 66, (byte) type);
		file.putInt(offset + 68, -1);
		// the root entry links to its child, the first stream to its right sibling
		file.putInt(offset + (type == 5 ? 76 : 72), link);
		file.putInt(offset + (type == 5 ? 72 : 76), -1);
		// Start sector and byte size of the entry's stream; the root entry passes -2 and 0.
		file.putInt(offset + 116, start);
		file.putInt(offset + 120, size);
	}
}
