package com.brinemex.documents.doc;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.Footer;
import com.brinemex.core.dom.Header;
import com.brinemex.core.dom.HeaderFooterElement;
import com.brinemex.core.dom.PageMargin;
import com.brinemex.core.dom.Paragraph;
import com.brinemex.core.dom.ParagraphProperties;
import com.brinemex.core.dom.Run;
import com.brinemex.core.dom.RunProperties;
import com.brinemex.core.dom.Section;
import com.brinemex.core.dom.Style;
import com.brinemex.core.dom.TextItem;
import com.brinemex.core.enums.BreakType;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.core.enums.Orientation;
import com.brinemex.core.enums.SectionType;
import com.brinemex.core.graphics.Font;
import com.brinemex.documents.dom.Break;
import com.brinemex.documents.dom.FieldCode;
import com.brinemex.documents.dom.Table;
import com.brinemex.documents.dom.TableCell;
import com.brinemex.documents.dom.TableRow;
import com.brinemex.documents.enums.SeekOrigin;
import com.brinemex.documents.olessroot.BinaryReader;
import com.brinemex.documents.olessroot.OfficeBinaryMainDocumentParser;
import com.brinemex.documents.word.StylePropertyUpdater;
import com.brinemex.documents.word.WordConverter;
import com.brinemex.documents.word.WordDocumentInfo;
import com.brinemex.documents.word.WordDocumentMediator;
import com.brinemex.documents.word.WordHelperFunctions;
import com.brinemex.documents.word.WordStyle;
import com.brinemex.documents.word.dom.ParagraphTag;
import com.brinemex.documents.word.dom.RunTag;
import com.brinemex.documents.word.dom.TextItemTag;
import com.brinemex.documents.word.parser.IWordMainDocumentParser;
import com.brinemex.documents.word.parser.ParagraphIterator;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Builds the word-processing DOM of a binary Word document: the text of the stories from the
 * piece table, paragraphs from the PAPX pages, runs from the CHPX pages, sections from the
 * section table with their headers and footers, and list numbering from the list tables.
 * Paragraphs and tables are handed out one at a time by {@link TextBlockIterator}, which reads
 * and changes the state kept here.
 */
class WordDocTextBuilder extends OfficeBinaryMainDocumentParser implements IWordMainDocumentParser
{
	/** A range of the WordDocument stream (FC space) with the property list that applies to it. */
	private static class FcRun
	{
		long fcStart;
		long fcEnd;
		int istd;
		ArrayList<SprmDescriptor> prl = new ArrayList<SprmDescriptor>();
	}

	/** One piece of the piece table. */
	private static class Piece
	{
		long cpStart;
		long cpEnd;
		long fc;
		boolean compressed;
	}

	// state read and changed by TextBlockIterator
	HashMap<String, ArrayList<ParagraphFormatEntry>> paragraphEntries = new HashMap<String, ArrayList<ParagraphFormatEntry>>();
	int itemIndex;
	int currentTableIndex;
	ArrayList<TableState> tableCursors = new ArrayList<TableState>();
	StylePropertyUpdater styleSheet;
	DocPropertyParser propertyParser;
	DOCPackage rootPackage;
	DOCParser parser;
	ArrayList<Long> sectionCps = new ArrayList<Long>();
	int sectionIndex;
	WordDocumentMediator documentMediator;
	int tableNestingLevel;
	Table pendingTable;
	boolean hasPendingTable;

	private FibBase fib;
	private byte[] wordDocument;
	private byte[] tableData;
	private ArrayList<Piece> pieces = new ArrayList<Piece>();
	private ArrayList<FcRun> papxRuns = new ArrayList<FcRun>();
	private ArrayList<FcRun> chpxRuns = new ArrayList<FcRun>();
	private HashMap<String, Long> blockStarts = new HashMap<String, Long>();
	private ArrayList<Section> sectionList = new ArrayList<Section>();
	private ListTable listTable = new ListTable();
	private LfoTable lfoTable = new LfoTable();
	private HashMap<ListDefinition, ArrayList<ListLevelProperties>> listLevels = new HashMap<ListDefinition, ArrayList<ListLevelProperties>>();
	private HashMap<Long, int[]> listCounters = new HashMap<Long, int[]>();
	// the level overrides whose start value has been applied to the counters
	private HashSet<ListLevel> startedOverrides = new HashSet<ListLevel>();
	private WordDocumentInfo documentInfo = new WordDocumentInfo();
	// the entry of the paragraph filled last, whose own properties list numbering looks at
	private ParagraphFormatEntry currentEntry;
	private boolean initialized;
	// field state while runs are read: 1 = in the field code, 2 = in the result
	private ArrayList<Integer> fieldStack = new ArrayList<Integer>();
	private ArrayList<StringBuilder> fieldCodes = new ArrayList<StringBuilder>();
	private ArrayList<Integer> fieldResults = new ArrayList<Integer>();
	private Paragraph fieldParagraph;
	private static final Charset CP1252 = Charset.forName("windows-1252");
	private static final ArrayList<Long> NO_SECTIONS = new ArrayList<Long>();
	static
	{
		NO_SECTIONS.add(-1L);
	}

	public WordDocTextBuilder(DOCPackage documentPackage, DOCParser parser,
			WordDocumentMediator documentMediator)
	{
		super(documentPackage, parser, documentMediator);
		this.rootPackage = documentPackage;
		this.parser = parser;
		this.documentMediator = documentMediator;
		this.propertyParser = documentPackage.getHelperFunctions();
		this.styleSheet = documentMediator.getWordStyles().getStylesPropertyUpdater();
	}

	@Override
	public WordDocumentInfo getDocumentProperties()
	{
		return documentInfo;
	}

	/**
	 * Reads the styles, the text, the property pages, the lists and the sections with their
	 * headers and footers. Later calls do nothing.
	 */
	public void initialize() throws DocumentStudioException
	{
		if (initialized)
			return;
		initialized = true;
		fib = rootPackage.getFIBBase();
		wordDocument = rootPackage.getPart("WordDocument").getData();
		tableData = rootPackage.getPart("Table").getData();
		Iterator<Style> styles = parser.getStylesParser().iterator();
		while (styles.hasNext())
		{
			Style style = styles.next();
			if (style instanceof WordStyle && ((WordStyle) style).getStyleType() != null)
				documentMediator.getWordStyles().add(style);
		}
		readDefaultTabStop();
		readPieces();
		papxRuns = readFkps(fib.getFcPlcfBtePapx(), fib.getLcbPlcfBtePapx(), true);
		chpxRuns = readFkps(fib.getFcPlcfBteChpx(), fib.getLcbPlcfBteChpx(), false);
		readLists();
		ArrayList<Long> sepxOffsets = readSectionTable();
		buildEntries(DOCConsts.MainDocument, 0, fib.getCcpText());
		buildSections(sepxOffsets);
	}

	@Override
	public Iterable<Section> sections()
	{
		return sectionList;
	}

	@Override
	public Iterable<Paragraph> paragraphs()
	{
		return () -> new ParagraphIterator(iterator());
	}

	@Override
	public Iterator<DocItem> iterator()
	{
		resetState();
		listCounters.clear();
		startedOverrides.clear();
		return new ItemIterator(new TextBlockIterator(this, DOCConsts.MainDocument, 0, fib.getCcpText()));
	}

	private void resetState()
	{
		tableCursors.clear();
		currentTableIndex = 0;
		tableNestingLevel = 0;
		pendingTable = null;
		hasPendingTable = false;
		sectionIndex = 0;
		fieldStack.clear();
		fieldCodes.clear();
		fieldResults.clear();
	}

	/** Hands out the items of a story, leaving out the empty steps of the block iterator. */
	private class ItemIterator implements Iterator<DocItem>
	{
		private final Iterator<DocItem> items;
		private DocItem next;

		ItemIterator(Iterator<DocItem> items)
		{
			this.items = items;
		}

		@Override
		public boolean hasNext()
		{
			while (next == null && items.hasNext())
				next = items.next();
			return next != null;
		}

		@Override
		public DocItem next()
		{
			if (!hasNext())
				throw new NoSuchElementException();
			DocItem item = next;
			next = null;
			finish(item);
			return item;
		}
	}


	/**
	 * Drops the paragraph marks from the text and gives the spacing and indents that no style or
	 * property set their zero values, in the paragraph and in the cells of a table.
	 */
	private void finish(DocItem item)
	{
		if (item instanceof Paragraph)
		{
			Paragraph paragraph = (Paragraph) item;
			for (DocItem child : paragraph)
			{
				if (child instanceof Run)
				{
					for (DocItem runItem : (Run) child)
					{
						if (runItem instanceof TextItem)
						{
							TextItem text = (TextItem) runItem;
							if (text.getText().indexOf('\r') >= 0)
								text.setText(text.getText().replace("\r", ""));
						}
					}
				}
			}
			ParagraphProperties pp = paragraph.getFinalParagraphProperties();
			if (pp.getSpaceBefore() == 2.1474836E09F)
				pp.setSpaceBefore(0);
			if (pp.getSpaceAfter() == 2.1474836E09F)
				pp.setSpaceAfter(0);
			if (pp.getLeftIndent() == 2.1474836E09F)
				pp.setLeftIndent(0);
			if (pp.getRightIndent() == 2.1474836E09F)
				pp.setRightIndent(0);
			if (pp.getFirstLineIndent() == 2.1474836E09F)
				pp.setFirstLineIndent(0);
			if (pp.getHanging() == 2.1474836E09F)
				pp.setHanging(0);
			if (pp.getLineSpacing() == 2.1474836E09F)
				pp.setLineSpacing(240);
		}
		else if (item instanceof Table)
		{
			for (TableRow row : ((Table) item).getRows())
				for (TableCell cell : row.getCells())
					for (DocItem cellItem : cell.getDocItems())
						finish(cellItem);
		}
	}

	private void readDefaultTabStop()
	{
		float tabStop = 36;
		if (fib.getLcbDop() >= 12)
		{
			BinaryReader reader = new BinaryReader(tableData);
			reader.seek(fib.getFcDop() + 10, SeekOrigin.BEGIN);
			long dxaTab = reader.getDecimalValue(2);
			if (dxaTab > 0)
				tabStop = (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, dxaTab);
		}
		documentMediator.setDefaultTabStop(tabStop);
	}

	/** Reads the piece table from the Clx: the CP range of each piece and where its text lies. */
	private void readPieces() throws DocumentStudioException
	{
		BinaryReader reader = new BinaryReader(tableData);
		long pos = fib.getFcClx();
		long end = pos + fib.getLcbClx();
		while (pos < end)
		{
			reader.seek(pos, SeekOrigin.BEGIN);
			int clxt = (int) reader.getDecimalValue(1);
			if (clxt == 1)
			{
				pos += 3 + reader.getDecimalValue(2);
			}
			else if (clxt == 2)
			{
				long lcb = reader.getDecimalValue(4);
				int count = (int) ((lcb - 4) / 12);
				long cpBase = reader.getOffset();
				long pcdBase = cpBase + (count + 1) * 4;
				for (int i = 0; i < count; i++)
				{
					Piece piece = new Piece();
					reader.seek(cpBase + i * 4, SeekOrigin.BEGIN);
					piece.cpStart = reader.getDecimalValue(4);
					piece.cpEnd = reader.getDecimalValue(4);
					reader.seek(pcdBase + i * 8 + 2, SeekOrigin.BEGIN);
					long fc = reader.getDecimalValue(4);
					piece.compressed = (fc & 0x40000000L) != 0;
					piece.fc = piece.compressed ? (fc & 0x3FFFFFFFL) / 2 : fc;
					pieces.add(piece);
				}
				break;
			}
			else
				break;
		}
		if (pieces.isEmpty())
			throw new DocumentStudioException();
	}

	private Piece pieceAt(long cp)
	{
		for (Piece piece : pieces)
		{
			if (cp >= piece.cpStart && cp < piece.cpEnd)
				return piece;
		}
		return null;
	}

	private long fcAt(Piece piece, long cp)
	{
		return piece.fc + (cp - piece.cpStart) * (piece.compressed ? 1 : 2);
	}

	private char charAt(long cp)
	{
		Piece piece = pieceAt(cp);
		if (piece == null)
			return 0;
		int fc = (int) fcAt(piece, cp);
		if (piece.compressed)
			return new String(wordDocument, fc, 1, CP1252).charAt(0);
		return (char) ((wordDocument[fc] & 0xFF) | ((wordDocument[fc + 1] & 0xFF) << 8));
	}

	/**
	 * Reads the formatted disk pages named by a PlcBtePapx or PlcBteChpx: the FC ranges of the
	 * paragraphs or character runs and the property lists of each, with their offsets in the
	 * WordDocument stream.
	 */
	private ArrayList<FcRun> readFkps(long fcPlc, long lcbPlc, boolean paragraphs)
	{
		ArrayList<FcRun> runs = new ArrayList<FcRun>();
		BinaryReader table = new BinaryReader(tableData);
		BinaryReader reader = new BinaryReader(wordDocument);
		int count = (int) ((lcbPlc - 4) / 8);
		for (int i = 0; i < count; i++)
		{
			table.seek(fcPlc + (count + 1) * 4 + i * 4, SeekOrigin.BEGIN);
			long page = (table.getDecimalValue(4) & 0x3FFFFF) * 512;
			if (page + 512 > wordDocument.length)
				continue;
			reader.seek(page + 511, SeekOrigin.BEGIN);
			int entries = (int) reader.getDecimalValue(1);
			for (int j = 0; j < entries; j++)
			{
				FcRun run = new FcRun();
				reader.seek(page + j * 4, SeekOrigin.BEGIN);
				run.fcStart = reader.getDecimalValue(4);
				run.fcEnd = reader.getDecimalValue(4);
				long offset;
				if (paragraphs)
				{
					reader.seek(page + (entries + 1) * 4 + j * 13, SeekOrigin.BEGIN);
					offset = reader.getDecimalValue(1) * 2;
				}
				else
				{
					reader.seek(page + (entries + 1) * 4 + j, SeekOrigin.BEGIN);
					offset = reader.getDecimalValue(1) * 2;
				}
				if (offset != 0)
				{
					reader.seek(page + offset, SeekOrigin.BEGIN);
					long size = reader.getDecimalValue(1);
					if (paragraphs)
					{
						// a zero count byte is followed by the real count, in words
						if (size == 0)
							size = reader.getDecimalValue(1) * 2;
						else
							size = size * 2 - 1;
						run.istd = (int) reader.getDecimalValue(2);
						size -= 2;
					}
					if (size > 0)
						run.prl = propertyParser.getPrls(reader, parser, size);
				}
				runs.add(run);
			}
		}
		return runs;
	}

	private FcRun runAt(ArrayList<FcRun> runs, long fc)
	{
		int low = 0, high = runs.size() - 1;
		while (low <= high)
		{
			int mid = (low + high) >>> 1;
			FcRun run = runs.get(mid);
			if (fc < run.fcStart)
				high = mid - 1;
			else if (fc >= run.fcEnd)
				low = mid + 1;
			else
				return run;
		}
		for (FcRun run : runs)
		{
			if (fc >= run.fcStart && fc < run.fcEnd)
				return run;
		}
		return null;
	}

	/** Reads the CPs that end the sections and returns the offsets of their SEPXs. */
	private ArrayList<Long> readSectionTable()
	{
		ArrayList<Long> sepxOffsets = new ArrayList<Long>();
		sectionCps.clear();
		int count = (int) ((fib.getLcbPlcfSed() - 4) / 16);
		BinaryReader reader = new BinaryReader(tableData);
		long previous = 0;
		for (int i = 0; i < count; i++)
		{
			reader.seek(fib.getFcPlcfSed() + (i + 1) * 4, SeekOrigin.BEGIN);
			// the last section ends with the main text, whatever the table gives past it
			long cp = Math.min(reader.getDecimalValue(4), fib.getCcpText());
			// a section without text has no paragraph to end it and is left out
			if (cp <= previous)
				continue;
			previous = cp;
			sectionCps.add(cp);
			reader.seek(fib.getFcPlcfSed() + (count + 1) * 4 + i * 12 + 2, SeekOrigin.BEGIN);
			sepxOffsets.add(reader.getDecimalValue(4));
		}
		if (sectionCps.isEmpty())
		{
			sectionCps.add(fib.getCcpText());
			sepxOffsets.add(0xFFFFFFFFL);
		}
		return sepxOffsets;
	}

	/**
	 * Makes the paragraph entries of a story: one per paragraph mark (a carriage return, a cell or
	 * row mark, or the page break that ends a section), with the istd and the property list of
	 * the PAPX of that mark. The CPs are kept relative to the start of the story.
	 */
	private void buildEntries(String block, long start, long end)
	{
		ArrayList<ParagraphFormatEntry> entries = new ArrayList<ParagraphFormatEntry>();
		long paraStart = start;
		for (long cp = start; cp < end; cp++)
		{
			char c = charAt(cp);
			if (c == 13 || c == 7 || c == 12 && sectionCps.contains(cp + 1) || cp == end - 1)
			{
				ParagraphFormatEntry entry = new ParagraphFormatEntry();
				entry.setCP(paraStart - start);
				Piece piece = pieceAt(cp);
				FcRun papx = piece == null ? null : runAt(papxRuns, fcAt(piece, cp));
				if (papx != null)
				{
					entry.setIstd(papx.istd);
					entry.setPrl(papx.prl);
				}
				entries.add(entry);
				paraStart = cp + 1;
			}
		}
		paragraphEntries.put(block, entries);
		blockStarts.put(block, start);
	}

	/**
	 * Fills the paragraph with the runs of the CPs startCp..endCp of the block, each run with the
	 * properties of its CHPX, and returns the number of carriage returns read.
	 */
	int splitParagraphRange(long startCp, long endCp, Paragraph paragraph, String block, long span)
	{
		int carriageReturns = 0;
		long base = blockStarts.get(block);
		currentEntry = null;
		for (ParagraphFormatEntry entry : paragraphEntries.get(block))
		{
			if (entry.getCP() == startCp)
				currentEntry = entry;
		}
		BinaryReader reader = new BinaryReader(wordDocument);
		long cp = startCp;
		if (endCp >= span)
			endCp = span - 1;
		while (cp <= endCp)
		{
			long abs = base + cp;
			Piece piece = pieceAt(abs);
			if (piece == null)
				break;
			FcRun chpx = runAt(chpxRuns, fcAt(piece, abs));
			long runEnd = Math.min(endCp, piece.cpEnd - 1 - base);
			if (chpx != null)
			{
				long chpxEnd = piece.cpStart + (chpx.fcEnd - piece.fc) / (piece.compressed ? 1 : 2) - 1 - base;
				runEnd = Math.min(runEnd, chpxEnd);
			}
			RunProperties direct = new RunProperties();
			direct.setAdditionalInfo(new ParagraphInfo());
			Run run = newRun(direct, null);
			if (chpx != null)
				propertyParser.parseTextRunProperties(run, chpx.prl, reader, parser);
			RunProperties runProperties = resolveRunProperties(paragraph, direct);
			run.setFinalRunProperties(runProperties);
			StringBuilder text = new StringBuilder();
			for (; cp <= runEnd; cp++)
			{
				char c = charAt(base + cp);
				if (c == 19)
				{
					fieldStack.add(1);
					fieldCodes.add(new StringBuilder());
					fieldResults.add(-1);
					continue;
				}
				if (c == 20 && !fieldStack.isEmpty() || c == 21 && !fieldStack.isEmpty())
				{
					// the runs of a field result start and end at these marks
					addText(run, text, runProperties);
					if (run.getCount() > 0)
					{
						paragraph.add(run);
						run = newRun(run.getRunProperties(), runProperties);
					}
					int field = fieldStack.size() - 1;
					if (c == 20)
					{
						fieldStack.set(field, 2);
						fieldResults.set(field, paragraph.getCount());
						fieldParagraph = paragraph;
					}
					else
					{
						endField(paragraph, fieldCodes.get(field).toString().trim(), fieldResults.get(field));
						fieldStack.remove(field);
						fieldCodes.remove(field);
						fieldResults.remove(field);
					}
					continue;
				}
				if (!fieldStack.isEmpty() && fieldStack.get(fieldStack.size() - 1) == 1)
					fieldCodes.get(fieldCodes.size() - 1).append(c);
				// field codes and hidden text are left out, but not the paragraph marks
				if ((fieldStack.contains(1) || runProperties.isHidden()) && c != 13 && c != 7)
					continue;
				switch (c)
				{
				case 13:
					carriageReturns++;
					text.append(c);
					break;
				case 7:
					text.append(c);
					break;
				case 9:
					addText(run, text, runProperties);
					run.add(new Break(BreakType.TAB));
					break;
				case 11:
					addText(run, text, runProperties);
					run.add(new Break(BreakType.LINE));
					break;
				case 12:
					if (sectionCps.contains(base + cp + 1) && DOCConsts.MainDocument.equals(block))
					{
						carriageReturns++;
						text.append('\r');
					}
					else
					{
						addText(run, text, runProperties);
						run.add(new Break(BreakType.PAGE));
					}
					break;
				case 14:
					addText(run, text, runProperties);
					run.add(new Break(BreakType.COLUMN));
					break;
				case 30:
					text.append('-');
					break;
				default:
					// other control characters, such as the anchors of pictures, notes and
					// drawn objects, have no text of their own
					if (c >= 32)
						text.append(c);
					break;
				}
			}
			addText(run, text, runProperties);
			if (run.getCount() > 0)
				paragraph.add(run);
		}
		return carriageReturns;
	}

	/**
	 * A PAGE or NUMPAGES field whose result lies in this paragraph becomes a field item holding
	 * the result runs, so the page numbers are set when pages are laid out; the result of any
	 * other field stays as it is.
	 */
	private void endField(Paragraph paragraph, String code, int resultStart)
	{
		String instruction = code.split(" ")[0].toUpperCase();
		if (resultStart < 0 || fieldParagraph != paragraph
				|| !instruction.equals("PAGE") && !instruction.equals("NUMPAGES"))
			return;
		ArrayList<Run> result = new ArrayList<Run>();
		while (paragraph.getCount() > resultStart)
		{
			DocItem item = paragraph.removeAt(resultStart);
			if (item instanceof Run)
				result.add((Run) item);
		}
		FieldCode fieldCode = new FieldCode();
		fieldCode.setInstruction(instruction);
		paragraph.add(WordHelperFunctions.getField(documentMediator.getDocument(), fieldCode, result));
	}

	private static Run newRun(RunProperties direct, RunProperties finalProperties)
	{
		Run run = new Run();
		run.setTag(new RunTag(run));
		run.setRunProperties(direct);
		run.setFinalRunProperties(finalProperties);
		return run;
	}

	private void addText(Run run, StringBuilder text, RunProperties runProperties)
	{
		if (text.length() == 0)
			return;
		TextItem item = new TextItem(text.toString(), runProperties);
		item.setTag(new TextItemTag(item));
		item.setPreserveSpaces(true);
		run.add(item);
		text.setLength(0);
	}

	/**
	 * Merges the document defaults, the paragraph's run properties (its style included), the
	 * character style and the direct properties, and sets the font.
	 */
	private RunProperties resolveRunProperties(Paragraph paragraph, RunProperties direct)
	{
		RunProperties finalProp = new RunProperties();
		styleSheet.updateRunProp(finalProp, documentMediator.getWordStyles().getDocDefaultRunProperty());
		styleSheet.updateRunProp(finalProp, paragraph.getParagraphProperties().getRunProperties());
		if (!direct.getStyleID().isEmpty())
		{
			WordStyle charStyle = styleSheet.constructStyle(direct.getStyleID());
			if (charStyle != null)
				styleSheet.updateRunProp(finalProp, charStyle.getRunProperties());
		}
		styleSheet.updateRunProp(finalProp, direct);
		if (finalProp.getFontSize() == 2.1474836E09F)
			finalProp.setFontSize(documentMediator.getDefaultFontSize());
		// the ASCII font (sprmCRgFtc0) is kept as the ansi name; with neither set, the style
		// sheet's default ASCII font applies
		String ascii = !finalProp.getAscii().isEmpty() ? finalProp.getAscii()
				: !finalProp.getAnsi().isEmpty() ? finalProp.getAnsi()
				: !propertyParser.getASCIFont().isEmpty() ? propertyParser.getASCIFont()
				: documentMediator.getDefaultFontName();
		finalProp.setFontName(WordHelperFunctions.getAppropriateFont("", ascii,
				finalProp.getAnsi(), finalProp.getCs(), finalProp.getEastAsia(), ascii));
		finalProp.setFont(new Font(finalProp.getFontName(), finalProp.getFontSize(), finalProp.getFontStyle()));
		return finalProp;
	}

	/**
	 * Reads the list definitions with their levels (PlfLst and the LVLs after it) and the list
	 * format overrides (PlfLfo) that paragraphs name by their ilfo.
	 */
	private void readLists()
	{
		try
		{
			if (fib.getLcbPlfLst() > 0)
			{
				BinaryReader reader = new BinaryReader(tableData);
				reader.seek(fib.getFcPlfLst(), SeekOrigin.BEGIN);
				int count = (int) reader.getDecimalValue(2);
				for (int i = 0; i < count; i++)
				{
					ListDefinition list = new ListDefinition();
					list.setLsid(reader.getDecimalValue(4));
					list.setTplc(reader.getDecimalValue(4));
					long[] rgistdPara = new long[9];
					for (int j = 0; j < 9; j++)
						rgistdPara[j] = reader.getDecimalValue(2);
					list.setRgistdPara(rgistdPara);
					int flags = (int) reader.getDecimalValue(1);
					list.setFSimpleList(flags & 1);
					list.setFAutoNum((flags >> 2) & 1);
					list.setFHybrid((flags >> 4) & 1);
					list.setGrfhic((int) reader.getDecimalValue(1));
					listTable.getRdLstf().add(list);
				}
				listTable.setCLst(count);
				reader.seek(fib.getFcPlfLst() + fib.getLcbPlfLst(), SeekOrigin.BEGIN);
				for (ListDefinition list : listTable.getRdLstf())
				{
					ArrayList<ListLevelProperties> levels = new ArrayList<ListLevelProperties>();
					int levelCount = list.getFSimpleList() == 1 ? 1 : 9;
					for (int j = 0; j < levelCount; j++)
						levels.add(readLevel(reader));
					listLevels.put(list, levels);
				}
			}
			if (fib.getLcbPlfLfo() > 0)
			{
				BinaryReader reader = new BinaryReader(tableData);
				reader.seek(fib.getFcPlfLfo(), SeekOrigin.BEGIN);
				lfoTable.setLfoMac(reader.getDecimalValue(4));
				for (long i = 0; i < lfoTable.getLfoMac(); i++)
				{
					ListLevelOverride lfo = new ListLevelOverride();
					lfo.setLsid(reader.getDecimalValue(4));
					reader.seek(8, SeekOrigin.CURRENT);
					lfo.setClfolvl((int) reader.getDecimalValue(1));
					lfo.setIbstFltAutoNum((int) reader.getDecimalValue(1));
					lfo.setGrjhic((int) reader.getDecimalValue(1));
					reader.seek(1, SeekOrigin.CURRENT);
					lfoTable.getRgLfo().add(lfo);
				}
				for (ListLevelOverride lfo : lfoTable.getRgLfo())
				{
					LfoData data = new LfoData();
					data.setCp(reader.getDecimalValue(4));
					for (int j = 0; j < lfo.getClfolvl(); j++)
					{
						ListLevel level = new ListLevel();
						level.setIStartAt(reader.getDecimalValue(4));
						int flags = (int) reader.getDecimalValue(4);
						level.setILvl(flags & 0xF);
						level.setFStartAt((flags >> 4) & 1);
						level.setFFromatting((flags >> 5) & 1);
						level.setGrfhic((flags >> 6) & 0xFF);
						if (level.getFFromatting() == 1)
							level.setLvl(readLevel(reader));
						data.getRgLfoLvl().add(level);
					}
					lfoTable.getRgLfoData().add(data);
				}
			}
		}
		catch (RuntimeException e)
		{
			// a damaged list table leaves the lists read so far
		}
	}

	/** Reads one LVL: the LVLF, its paragraph and run property lists and its number text. */
	private ListLevelProperties readLevel(BinaryReader reader)
	{
		ListLevelProperties level = new ListLevelProperties();
		level.setiStartAt(reader.getDecimalValue(4));
		level.setNfc((int) reader.getDecimalValue(1));
		int flags = (int) reader.getDecimalValue(1);
		level.setJc(flags & 3);
		level.setfLegal((flags >> 2) & 1);
		level.setfNoRestart((flags >> 3) & 1);
		level.setfIndentSav((flags >> 4) & 1);
		level.setfConverted((flags >> 5) & 1);
		level.setfTentative((flags >> 7) & 1);
		int[] rgbxchNums = new int[9];
		for (int i = 0; i < 9; i++)
			rgbxchNums[i] = (int) reader.getDecimalValue(1);
		level.setRgbxchNums(rgbxchNums);
		level.setIxchFollow((int) reader.getDecimalValue(1));
		level.setDxaIndentSav((int) reader.getDecimalValue(4));
		reader.seek(4, SeekOrigin.CURRENT);
		level.setCbGrpprlChpx((int) reader.getDecimalValue(1));
		level.setCbGrpprlPapx((int) reader.getDecimalValue(1));
		level.setIlvlRestartLim((int) reader.getDecimalValue(1));
		level.setGrfhic((int) reader.getDecimalValue(1));
		long papxStart = reader.getOffset();
		Paragraph paragraph = new Paragraph();
		paragraph.setTag(new ParagraphTag(paragraph));
		level.getParagraphProperties().setAdditionalInfo(new ParagraphInfo());
		paragraph.setParagraphProperties(level.getParagraphProperties());
		propertyParser.parseParagraphProperties(paragraph,
				propertyParser.getPrls(reader, parser, level.getCbGrpprlPapx()), reader, parser);
		long chpxStart = papxStart + level.getCbGrpprlPapx();
		reader.seek(chpxStart, SeekOrigin.BEGIN);
		Run run = new Run();
		level.getRunProperties().setAdditionalInfo(new ParagraphInfo());
		run.setRunProperties(level.getRunProperties());
		propertyParser.parseTextRunProperties(run,
				propertyParser.getPrls(reader, parser, level.getCbGrpprlChpx()), reader, parser);
		reader.seek(chpxStart + level.getCbGrpprlChpx(), SeekOrigin.BEGIN);
		int cch = (int) reader.getDecimalValue(2);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < cch; i++)
			text.append((char) reader.getDecimalValue(2));
		level.setCch(cch);
		level.setRgtchar(text.toString());
		return level;
	}

	/**
	 * Puts the number or bullet of the paragraph's list level in front of its runs: the level
	 * text with each level placeholder replaced by that level's counter in its number format,
	 * followed by a tab or a space. The level's indents apply where the paragraph sets none.
	 */
	void applyListNumbering(Paragraph paragraph)
	{
		ParagraphProperties pp = paragraph.getParagraphProperties();
		int ilfo = pp.getNumberID();
		int ilvl = Math.max(0, Math.min(8, pp.getNumberLevel()));
		if (ilfo <= 0 || ilfo > lfoTable.getRgLfo().size())
			return;
		ListLevelOverride lfo = lfoTable.getRgLfo().get(ilfo - 1);
		ListDefinition list = null;
		for (ListDefinition definition : listTable.getRdLstf())
		{
			if (definition.getLsid() == lfo.getLsid())
				list = definition;
		}
		if (list == null)
			return;
		ArrayList<ListLevelProperties> levels = listLevels.get(list);
		if (ilvl >= levels.size())
			ilvl = levels.size() - 1;
		ListLevelProperties level = levels.get(ilvl);
		long startAt = level.getiStartAt();
		int[] counters = listCounters.get(list.getLsid());
		if (lfoTable.getRgLfoData().size() >= ilfo)
		{
			for (ListLevel override : lfoTable.getRgLfoData().get(ilfo - 1).getRgLfoLvl())
			{
				if (override.getILvl() != ilvl)
					continue;
				if (override.getLvl() != null)
					level = override.getLvl();
				if (override.getFStartAt() == 1)
				{
					startAt = override.getIStartAt();
					if (startedOverrides.add(override) && counters != null && override.getFFromatting() == 0)
						counters[ilvl] = 0;
				}
			}
		}
		if (counters == null)
		{
			counters = new int[9];
			listCounters.put(list.getLsid(), counters);
		}
		counters[ilvl] = counters[ilvl] == 0 ? (int) startAt : counters[ilvl] + 1;
		for (int i = ilvl + 1; i < 9; i++)
		{
			if (i < levels.size() && levels.get(i).getfNoRestart() == 0)
				counters[i] = 0;
		}
		StringBuilder text = new StringBuilder();
		for (char c : level.getRgtchar().toCharArray())
		{
			if (c < 9)
			{
				int value = counters[c] == 0 && c < levels.size() ? (int) levels.get(c).getiStartAt() : counters[c];
				text.append(formatNumber(value, c < levels.size() ? levels.get(c).getNfc() : 0));
			}
			else if (c == 0xF0B7)
				// the bullet of the Symbol font, kept in the private range its characters have
				text.append('\u2022');
			else
				text.append(c);
		}
		if (level.getNfc() == 255 && text.length() == 0)
			return;
		RunProperties direct = level.getRunProperties().clone();
		RunProperties runProperties = resolveRunProperties(paragraph, direct);
		Run run = newRun(direct, runProperties);
		addText(run, text, runProperties);
		if (level.getIxchFollow() == 0)
			run.add(new Break(BreakType.TAB));
		else if (level.getIxchFollow() == 1)
		{
			text.append(' ');
			addText(run, text, runProperties);
		}
		paragraph.insert(0, run);
		// the level's indents come between those of the style and the paragraph's own
		boolean ownLeft = false, ownFirstLine = false;
		if (currentEntry != null)
		{
			for (SprmDescriptor sprm : currentEntry.getPrl())
			{
				ownLeft |= sprm.getSgc() == 1 && (sprm.getIspmd() == 0x0F || sprm.getIspmd() == 0x5E);
				ownFirstLine |= sprm.getSgc() == 1 && (sprm.getIspmd() == 0x11 || sprm.getIspmd() == 0x60);
			}
		}
		ParagraphProperties levelProperties = level.getParagraphProperties();
		if (!ownLeft && levelProperties.getLeftIndent() != 2.1474836E09F)
			pp.setLeftIndent(levelProperties.getLeftIndent());
		if (!ownFirstLine && levelProperties.getFirstLineIndent() != 2.1474836E09F)
			pp.setFirstLineIndent(levelProperties.getFirstLineIndent());
		if (pp.getTabs().isEmpty() && !levelProperties.getTabs().isEmpty())
			pp.setTabs(levelProperties.getTabs());
	}

	private static String formatNumber(int value, int nfc)
	{
		switch (nfc)
		{
		case 1:
			return WordConverter.numberToRoman(value, true);
		case 2:
			return WordConverter.numberToRoman(value, false);
		case 3:
			return WordConverter.numberToLetter(value - 1, true);
		case 4:
			return WordConverter.numberToLetter(value - 1, false);
		case 22:
			return value < 10 ? "0" + value : String.valueOf(value);
		default:
			return String.valueOf(value);
		}
	}

	/**
	 * Makes one section per entry of the section table with its page setup from the SEPX, and
	 * fills its headers and footers from the header stories; a section without a story of its
	 * own takes the previous section's.
	 */
	private void buildSections(ArrayList<Long> sepxOffsets)
	{
		ArrayList<Long> storyCps = new ArrayList<Long>();
		if (fib.getLcbPlcfHdd() >= 8 && fib.getCcpHdd() > 0)
		{
			BinaryReader reader = new BinaryReader(tableData);
			reader.seek(fib.getFcPlcfHdd(), SeekOrigin.BEGIN);
			for (long i = 0; i < fib.getLcbPlcfHdd() / 4; i++)
				storyCps.add(reader.getDecimalValue(4));
		}
		long headerStart = fib.getCcpText() + fib.getCcpFtn();
		HeaderFooterElement[] previous = new HeaderFooterElement[6];
		for (int s = 0; s < sectionCps.size(); s++)
		{
			Section section = new Section();
			readSectionProperties(section, sepxOffsets.get(s));
			for (int k = 0; k < 6; k++)
			{
				int story = 6 + s * 6 + k;
				if (story + 1 < storyCps.size() && storyCps.get(story + 1) > storyCps.get(story))
				{
					HeaderFooterElement element = k == 0 || k == 1 || k == 4 ? new Header() : new Footer();
					String block = DOCConsts.Header + story;
					// the last paragraph mark of a story only ends it and is not shown
					long length = storyCps.get(story + 1) - storyCps.get(story) - 1;
					buildEntries(block, headerStart + storyCps.get(story), headerStart + storyCps.get(story) + length);
					fillStory(element, block, length);
					previous[k] = element;
				}
			}
			section.setHeadersAndFooters(previous);
			sectionList.add(section);
		}
	}

	/** Adds the paragraphs and tables of a header or footer story, without section ends. */
	private void fillStory(HeaderFooterElement target, String block, long length)
	{
		ArrayList<Long> cps = sectionCps;
		resetState();
		sectionCps = NO_SECTIONS;
		try
		{
			Iterator<DocItem> items = new ItemIterator(new TextBlockIterator(this, block, 0, length));
			while (items.hasNext())
				target.add(items.next());
		}
		finally
		{
			sectionCps = cps;
			resetState();
		}
	}

	private void readSectionProperties(Section section, long sepxOffset)
	{
		long width = 12240, height = 15840, left = 1800, right = 1800, top = 1440, bottom = 1440;
		long header = 720, footer = 720;
		int breakCode = 2, columns = 1;
		boolean landscape = false, titlePage = false;
		if (sepxOffset != 0xFFFFFFFFL && sepxOffset + 2 < wordDocument.length)
		{
			BinaryReader reader = new BinaryReader(wordDocument);
			reader.seek(sepxOffset, SeekOrigin.BEGIN);
			long size = reader.getDecimalValue(2);
			for (SprmDescriptor sprm : propertyParser.getPrls(reader, parser, size))
			{
				if (sprm.getSgc() != 4)
					continue;
				reader.seek(sprm.getOffset(), SeekOrigin.BEGIN);
				long value = reader.getDecimalValue(Math.min(sprm.getOperandSize(), 4));
				if (sprm.getOperandSize() == 2 && value >= 32768)
					value -= 65536;
				switch (sprm.getIspmd())
				{
				case 0x09:
					breakCode = (int) value;
					break;
				case 0x0A:
					titlePage = value != 0;
					break;
				case 0x0B:
					columns = (int) value + 1;
					break;
				case 0x17:
					header = value;
					break;
				case 0x18:
					footer = value;
					break;
				case 0x1D:
					landscape = value == 2;
					break;
				case 0x1F:
					width = value;
					break;
				case 0x20:
					height = value;
					break;
				case 0x21:
					left = value;
					break;
				case 0x22:
					right = value;
					break;
				case 0x23:
					top = Math.abs(value);
					break;
				case 0x24:
					bottom = Math.abs(value);
					break;
				default:
					break;
				}
			}
		}
		section.setPageWidth(twips(width));
		section.setPageHeight(twips(height));
		section.setPageMargin(new PageMargin(twips(left), twips(top), twips(right), twips(bottom),
				twips(header), twips(footer)));
		section.setOrientation(landscape ? Orientation.LANDSCAPE : Orientation.PORTRAIT);
		section.setTitlePage(titlePage);
		section.setColumnsCount(columns);
		switch (breakCode)
		{
		case 0:
			section.setSectionType(SectionType.CONTINUOUS);
			break;
		case 1:
			section.setSectionType(SectionType.COLUMN_SECTION);
			break;
		case 3:
			section.setSectionType(SectionType.EVEN_PAGE_SECTION);
			break;
		case 4:
			section.setSectionType(SectionType.ODD_PAGE_SECTION);
			break;
		default:
			section.setSectionType(SectionType.NEXT_PAGE);
			break;
		}
	}

	private static float twips(long value)
	{
		return (float) CoreUtils.convertToPoints(MeasurementUnit.TWIPS, value);
	}
}
