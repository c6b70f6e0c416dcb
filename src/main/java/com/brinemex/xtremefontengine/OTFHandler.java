/*
 * Parses a font by reading its table directory from a FontReader. The data is accepted only when
 * the leading four-byte tag and at least one directory entry's tag match decoded strings; each
 * listed table is then sent to the read method inherited from TrueTypeHandler. A table dispatched
 * as CFF is copied into its own FontDataReader and parsed by a separate CFFHandler, which then
 * answers the outline queries and the glyph-ID-to-name map. The remaining public methods forward
 * unchanged to the superclass. check must run first, because it stores the reader and table
 * directory that readTables uses, and cffHandler stays null until a CFF table has been read.
 */
package com.brinemex.xtremefontengine;

import java.awt.Font;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import net.sf.retrotranslator.runtime.java.lang._Float;
import net.sf.retrotranslator.runtime.java.util.FormatterClosedException_;

/**
 * Extends TrueTypeHandler so the inherited typeOfFont and tableOffset fields and the per-table
 * read methods are reused; only table discovery, CFF parsing and outline lookup are handled here.
 */
public class OTFHandler extends TrueTypeHandler {

	/**
	 * Replaced with a fresh OffsetTable on every check call over non-empty data, before the tag is
	 * compared; readTables iterates its entries, so it must be filled first.
	 */
	private OffsetTable tableDirectory;
	/**
	 * Assigned only in readCffTable and replaced on each CFF parse; null until then, so the
	 * outline methods and getGlyphIDNameMap depend on an earlier check that read a CFF table.
	 */
	private CFFHandler cffHandler;
	/**
	 * The source passed to check; readCffTable seeks and reads in it, and check also hands it to
	 * the superclass through setGtsr.
	 */
	private FontReader reader;

	/**
	 * The type starts as FontType.OTF; a successful check overwrites it with FontType.TrueType,
	 * and getFontType reports whichever is current.
	 */
	public OTFHandler() {

		typeOfFont = FontType.OTF;
	}

	/**
	 * Returns true only when the four bytes at offset equal the decoded signature string and at
	 * least one directory entry's tag matches one of four decoded strings. On success it also
	 * registers the reader, parses every recognized table and may build the CFFHandler. Data of
	 * zero length returns false without parsing anything.
	 */
	public boolean check(FontReader gtStReader, long offset) throws IOException {

		tableOffset = offset;
		reader = null;
		reader = gtStReader;
		boolean result = false;

		// Sized from the full reader length so the whole data is read in one call; a zero length
		// skips all parsing and leaves result false.
		byte[] fileBytes = new byte[(int) reader.length()];

		if ((fileBytes != null) && (fileBytes.length > 0)) {

			// Reading the whole data moves the read position, so the seek back to tableOffset that
			// follows is needed before the header can be read.
			reader.read(fileBytes, 0, fileBytes.length);
			reader.seek(tableOffset);
			tableDirectory = new OffsetTable();

			// Header layout: a 4-byte tag, then four unsigned 16-bit values (12 bytes in all),
			// then 16 bytes per entry; with 10 tables the directory ends at offset + 12 + 160 =
			// offset + 172.
			byte[] b = reader.readBytes(4);

			String regex = XFEException.decodeString("");
			String s = new String(b);

			if (s.equals(regex)) {

				// The four version bytes were already consumed as the tag, so the version field is
				// set to a fixed 2.0f instead of being parsed.
				tableDirectory.sfntVersion = 2.0f;
				tableDirectory.setNumTables(reader.readUnsignedShort());
				tableDirectory.setSearchRange(reader.readUnsignedShort());
				tableDirectory.setEntrySelector(reader.readUnsignedShort());
				tableDirectory.setRangeShift(reader.readUnsignedShort());

				byte[] temp = new byte[4];

				// Entries are read back to back in file order with no seeking, so the position
				// must sit just after rangeShift when this loop starts.
				for (int i = 0; i < tableDirectory.getNumTables(); i++) {

					// The same 4-byte buffer is reused for every tag; new String copies its
					// contents, so later reads do not change earlier tags.
					reader.read(temp, 0, temp.length);
					String tag = new String(temp);

					TableDirectoryEntry e = new TableDirectoryEntry();
					e.setTag(tag);
					e.setCheckSum(reader.readUnsignedInt());
					e.setOffset(reader.readUnsignedInt());
					e.setLength(reader.readUnsignedInt());

					tableDirectory.getTableEntries().add(e);
				}

				// Only whether any of these ends up non-null matters; if several entries match the
				// same string, the last one wins.
				TableDirectoryEntry firstMatch = null, secondMatch = null, thirdMatch = null, fourthMatch = null;

				List tables = tableDirectory.getTableEntries();
				Iterator it = tables.iterator();

				while (it.hasNext()) {

					TableDirectoryEntry entry = (TableDirectoryEntry) it
							.next();

					// Each tag is compared, ignoring case, against four decoded strings, and one
					// entry can set more than one match.
					if (entry.getTag().equalsIgnoreCase(XFEException.decodeString(""))) {

						firstMatch = entry;

					}

					if (entry.getTag().equalsIgnoreCase(XFEException.decodeString(""))) {

						secondMatch = entry;
					}

					if (entry.getTag().equalsIgnoreCase(XFEException.decodeString(""))) {

						thirdMatch = entry;
					}

					if (entry.getTag().equalsIgnoreCase(XFEException.decodeString(""))) {
						fourthMatch = entry;
					}

				}

				// Any single match is enough. If none matches, result stays false, typeOfFont
				// keeps its earlier value and no tables are read, though tableDirectory already
				// holds the parsed entries.
				if ((firstMatch != null) || (secondMatch != null) || (thirdMatch != null)
						|| (fourthMatch != null)) {

					typeOfFont = FontType.TrueType;
					result = true;
					// setGtsr comes before readTables, so the superclass already holds this reader
					// while the tables are parsed.
					this.setGtsr(reader);
					readTables();
				}

			} else
				result = false;
		}

		return result;
	}

	/**
	 * Treats the directory as starting at the very beginning of the reader's data.
	 */
	public boolean check(FontReader gtStReader) throws IOException {
		return check(gtStReader, 0L);
	}

	/**
	 * Walks the name list from getTableNameArray in order and, for each name, every directory
	 * entry, so tables are read in name-list order rather than file order. An entry whose trimmed
	 * tag equals a name, ignoring case, is dispatched with its length and offset. Names with no
	 * entry are skipped, and an entry listed twice is read twice; 20 names and 15 entries make 300
	 * tag comparisons.
	 */
	private void readTables() throws IOException {

		String temp[] = this.getTableNameArray();

		for (String t : temp) {

			List les = tableDirectory.getTableEntries();
			for (Iterator iterator = les.iterator(); iterator.hasNext();) {
				TableDirectoryEntry tableDirectoryEntry = (TableDirectoryEntry) iterator
						.next();

				for (Iterator itt = les.iterator(); itt.hasNext();) {
					TableDirectoryEntry tableDirectoryEntr2 = (TableDirectoryEntry) itt
							.next();

				}

				if (tableDirectoryEntry != null) {

					if (tableDirectoryEntry.getTag().trim().equalsIgnoreCase(t)) {

						long off = (tableDirectoryEntry.getOffset());

						long actualOffset;

						// Both branches use the stored offset as is, so table offsets are taken as
						// positions in the reader's whole data, not relative to tableOffset.
						if (this.tableOffset == 0) {
							actualOffset = off;

						} else {

							actualOffset = off;
						}

						String tempName = tableDirectoryEntry.getTag().trim();

						if (tempName.equals(""))
							tempName = XFEException.decodeString("");

						if (tempName.equals(""))
							tempName = XFEException.decodeString("");

						// Enum valueOf is case-sensitive and throws IllegalArgumentException for a
						// name that is not a FontTableTag constant, so only tags spelled exactly
						// like a constant reach the switch.
						FontTableTag valueOf = FontTableTag.valueOf(tempName);

						switch (valueOf) {

						case cmap:
							readCmapTable(tableDirectoryEntry.getLength(),
									actualOffset);
							break;

						case glyf:
							readGlyfTable(tableDirectoryEntry.getLength(),
									actualOffset);
							break;

						case head:
							readHeadTable(tableDirectoryEntry.getLength(),
									actualOffset);
							break;

						case hhea:
							readHheaTable(tableDirectoryEntry.getLength(),
									actualOffset);
							break;

						case hmtx:
							readHmtxTable(tableDirectoryEntry.getLength(),
									actualOffset);
							break;

						case loca:
							readLocaTable(tableDirectoryEntry.getLength(),
									actualOffset);
							break;

						case maxp:
							readMaxpTable(tableDirectoryEntry.getLength(),
									actualOffset);
							break;

						case name:
							readNameTable(tableDirectoryEntry.getLength(),
									actualOffset);
							break;

						case post:
							readPostTable(tableDirectoryEntry.getLength(),
									actualOffset);
							break;

						case OS2:
							readOs2Table(tableDirectoryEntry.getLength(),
									actualOffset);
							break;
						case cvt:
							readCvtTable(tableDirectoryEntry.getLength(),
									actualOffset);
							break;
						case EBDT:
							readEbdtTable(tableDirectoryEntry.getLength(),
									actualOffset);
							break;
						case EBLC:
							readEblcTable(tableDirectoryEntry.getLength(),
									actualOffset);
							break;
						case EBSC:
							readEbscTable(tableDirectoryEntry.getLength(),
									actualOffset);
							break;
						case fpgm:
							readFpgmTable(tableDirectoryEntry.getLength(),
									actualOffset);
							break;

						case gasp:
							readGaspTable(tableDirectoryEntry.getLength(),
									actualOffset);
							break;

						case hdmx:
							readHdmxTable(tableDirectoryEntry.getLength(),
									actualOffset);
							break;
						case kern:
							readKernTable(tableDirectoryEntry.getLength(),
									actualOffset);
							break;
						case LTSH:
							readLtshTable(tableDirectoryEntry.getLength(),
									actualOffset);
							break;
						case prep:
							readPrepTable(tableDirectoryEntry.getLength(),
									actualOffset);
							break;

						case PCLT:
							readPcltTable(tableDirectoryEntry.getLength(),
									actualOffset);
							break;

						case VDMX:
							readVdmxTable(tableDirectoryEntry.getLength(),
									actualOffset);
							break;

						case vhea:
							readVheaTable(tableDirectoryEntry.getLength(),
									actualOffset);
							break;

						case vmtx:
							readVmtxTable(tableDirectoryEntry.getLength(),
									actualOffset);
							break;

						// CFF entries go to the local readCffTable, which reads through the reader
						// field set by check.
						case CFF:
							readCffTable(tableDirectoryEntry.getLength(),
									actualOffset);
							break;

						// Tags that have an enum constant but no read method here are ignored.
						default:
							break;
						}

					}

				}
			}

		}

	}

	/**
	 * Validates the entry against the reader length before reading: offset and length must be
	 * non-negative, offset no larger than the data, and length must fit both the remaining bytes
	 * and an int. Comparing length with available - offset avoids the overflow that offset +
	 * length could hit; with available 1000, offset 900 and length 200, 200 > 100, so IOException
	 * is thrown.
	 */
	private void readCffTable(long length, long offset) throws IOException {

		long available = reader.length();
		if (offset < 0 || length < 0 || offset > available
				|| length > available - offset || length > Integer.MAX_VALUE) {
			throw new IOException("CFF table lies outside the font data");
		}

		// Only the table's own bytes are passed on, so CFFHandler works on a buffer of exactly
		// length bytes.
		reader.seek(offset);
		byte[] bytes = reader.readBytes((int) length);
		FontDataReader gtsr = new FontDataReader(bytes);
		// A new CFFHandler replaces any earlier one before its check runs.
		cffHandler = new CFFHandler();
		Boolean cffCheck = cffHandler.check(gtsr);

	}

	/**
	 * Outline lookups by glyph ID, glyph name and character code all go to cffHandler rather than
	 * the superclass, so they need a CFF table read by an earlier check.
	 */
	@Override
	public GeneralPath getOutlineForGlyphID(int gid, float fontSize, int dpi,
			EncodingType encType) throws IOException, XFEException {

		return cffHandler.getOutlineForGlyphID(gid, fontSize, dpi, encType);

	}

	@Override
	public GeneralPath getOutlineForGlyphName(String glyphName, float fontSize,
			int dpi, EncodingType encType) throws IOException, XFEException {

		return cffHandler.getOutlineForGlyphName(glyphName, fontSize, dpi,
				encType);
	}

	@Override
	public GeneralPath getOutlineForCharcode(int charCode, float fontSize, int dpi,
			EncodingType encodingLocal) throws IOException, XFEException {

		return cffHandler.getOutlineForCharcode(charCode, fontSize, dpi,
				encodingLocal);
	}

	/**
	 * Reports FontType.OTF until a check succeeds, then FontType.TrueType.
	 */
	@Override
	public FontType getFontType() {
		return typeOfFont;
	}

	/**
	 * From here, apart from the two cffHandler methods, the getters forward to TrueTypeHandler
	 * unchanged, so their results are the inherited behavior.
	 */
	@Override
	public String[] getTableNameArray() {
		return super.getTableNameArray();
	}

	@Override
	public com.brinemex.xtremefontengine.OffsetTable getTableDirectory() {
		return super.getTableDirectory();
	}

	@Override
	public String getVersion() {
		return super.getVersion();
	}

	@Override
	public String getCopyrightNotice() {
		return super.getCopyrightNotice();
	}

	@Override
	public String getFontFamilyName() {
		return super.getFontFamilyName();
	}

	@Override
	public String getFontSubFamilyName() {
		return super.getFontSubFamilyName();
	}

	@Override
	public String getUniqueFontIdentifier() {
		return super.getUniqueFontIdentifier();
	}

	@Override
	public String getFullFontName() {
		return super.getFullFontName();
	}

	@Override
	public String getDescription() {
		return super.getDescription();
	}

	@Override
	public String getDesigner() {
		return super.getDesigner();
	}

	@Override
	public String getDesignerURL() {
		return super.getDesignerURL();
	}

	@Override
	public String getManufacturer() {
		return super.getManufacturer();
	}

	@Override
	public String getVendorURL() {
		return super.getVendorURL();
	}

	@Override
	public String getTrademark() {
		return super.getTrademark();
	}

	@Override
	public String getLicenseDescription() {
		return super.getLicenseDescription();
	}

	@Override
	public String getLicenseInfoURL() {
		return super.getLicenseInfoURL();
	}

	@Override
	public String getSampleText() {
		return super.getSampleText();
	}

	@Override
	public int getUnits_per_em() {
		return super.getUnits_per_em();
	}

	@Override
	public short getBBox_xMin() {
		return super.getBBox_xMin();
	}

	@Override
	public short getBBox_yMin() {
		return super.getBBox_yMin();
	}

	@Override
	public short getBBox_xMax() {
		return super.getBBox_xMax();
	}

	@Override
	public short getBBox_yMax() {
		return super.getBBox_yMax();
	}

	@Override
	public short getType() {
		return super.getType();
	}

	@Override
	public short getXMaxExtent() {
		return super.getXMaxExtent();
	}

	@Override
	public short getYMaxExtent() {
		return super.getYMaxExtent();
	}

	@Override
	public int getFirstCharIndex() {
		return super.getFirstCharIndex();
	}

	@Override
	public int getLastCharIndex() {
		return super.getLastCharIndex();
	}

	@Override
	public int[] getBBox() {
		return super.getBBox();
	}

	@Override
	public String getPostscriptName() {
		return super.getPostscriptName();
	}

	@Override
	public long getFixedPitch() {
		return super.getFixedPitch();
	}

	@Override
	public short getUnderlinePosition() {
		return super.getUnderlinePosition();
	}

	@Override
	public short getUnderlineThickness() {
		return super.getUnderlineThickness();
	}

	@Override
	public short getStrikeoutPosition() {
		return super.getStrikeoutPosition();
	}

	@Override
	public short getStrikeoutSize() {
		return super.getStrikeoutSize();
	}

	@Override
	public long getMinMemType42() {
		return super.getMinMemType42();
	}

	@Override
	public long getMaxMemType42() {
		return super.getMaxMemType42();
	}

	@Override
	public long getMinMemType1() {
		return super.getMinMemType1();
	}

	@Override
	public long getMaxMemType1() {
		return super.getMaxMemType1();
	}

	@Override
	public short getMinLeftSideBearing() {
		return super.getMinLeftSideBearing();
	}

	@Override
	public short getMinRightSideBearing() {
		return super.getMinRightSideBearing();
	}

	@Override
	public short getMinTopSideBearing() {
		return super.getMinTopSideBearing();
	}

	@Override
	public short getMinBottomSideBearing() {
		return super.getMinBottomSideBearing();
	}

	@Override
	public short getAdvanceHeightMax() {
		return super.getAdvanceHeightMax();
	}

	@Override
	public short getAdvanceWidthMax() {
		return super.getAdvanceWidthMax();
	}

	@Override
	public short getHorizontalAscent() {
		return super.getHorizontalAscent();
	}

	@Override
	public short getVerticalCaretOffset() {
		return super.getVerticalCaretOffset();
	}

	@Override
	public int getMaxComponentElements() {
		return super.getMaxComponentElements();
	}

	@Override
	public int getMaxStackElements() {
		return super.getMaxStackElements();
	}

	@Override
	public short getSuperscriptXSize() {
		return super.getSuperscriptXSize();
	}

	@Override
	public int getTableCount() {
		return super.getTableCount();
	}

	@Override
	public short getHorizontalDescent() {
		return super.getHorizontalDescent();
	}

	@Override
	public short getVerticalAscent() {
		return super.getVerticalAscent();
	}

	@Override
	public short getAvgCharWidth() {
		return super.getAvgCharWidth();
	}

	@Override
	public double getItalicAngle() {
		return super.getItalicAngle();
	}

	@Override
	public short getHorizontalCaretSlopeRise() {
		return super.getHorizontalCaretSlopeRise();
	}

	@Override
	public short getVerticalCaretSlopeRun() {
		return super.getVerticalCaretSlopeRun();
	}

	@Override
	public short getSubscriptXOffset() {
		return super.getSubscriptXOffset();
	}

	@Override
	public short getSuperscriptXOffset() {
		return super.getSuperscriptXOffset();
	}

	@Override
	public short getSubscriptXSize() {
		return super.getSubscriptXSize();
	}

	@Override
	public short getSuperscriptYOffset() {
		return super.getSuperscriptYOffset();
	}

	@Override
	public short getSubscriptYSize() {
		return super.getSubscriptYSize();
	}

	@Override
	public int getMaxCompositePoints() {
		return super.getMaxCompositePoints();
	}

	@Override
	public short getSuperscriptYSize() {
		return super.getSuperscriptYSize();
	}

	@Override
	public short getSubscriptYOffset() {
		return super.getSubscriptYOffset();
	}

	@Override
	public short getVerticalCaretSlopeRise() {
		return super.getVerticalCaretSlopeRise();
	}

	@Override
	public int getMaxZones() {
		return super.getMaxZones();
	}

	/**
	 * Character-to-glyph mapping stays with the superclass, even though outlines come from
	 * cffHandler.
	 */
	@Override
	public int getGlyphID(int charCode, EncodingType eltype) throws XFEException {
		return super.getGlyphID(charCode, eltype);
	}

	@Override
	public int getDescent() {
		return super.getDescent();
	}

	@Override
	public int getMaxSizeOfInstructions() {
		return super.getMaxSizeOfInstructions();
	}

	@Override
	public int getKern(int glyphIdPrev, int glyphIdSucc) {
		return super.getKern(glyphIdPrev, glyphIdSucc);
	}

	@Override
	public int getMaxContours() {
		return super.getMaxContours();
	}

	@Override
	public int getPropertyCount() throws XFEException {
		return super.getPropertyCount();
	}

	@Override
	public int getMaxPoints() {
		return super.getMaxPoints();
	}

	@Override
	public List getSupportedEncodings() {
		return super.getSupportedEncodings();
	}

	@Override
	public FontPropertyInfo getPropertyInfo(int gid) throws XFEException {
		return super.getPropertyInfo(gid);
	}

	@Override
	public int getGlyphID(String name) {
		return super.getGlyphID(name);
	}

	@Override
	public int getTypoDescender() {
		return super.getTypoDescender();
	}

	@Override
	public short getVerticalDescent() {
		return super.getVerticalDescent();
	}

	@Override
	public TreeMap getGlyphIdDict(EncodingType encType) {
		return super.getGlyphIdDict(encType);
	}

	@Override
	public int getWinDescent() {
		return super.getWinDescent();
	}

	@Override
	public int getWidthClass() {
		return super.getWidthClass();
	}

	@Override
	public boolean isGlyphAvailable(int glyphId, EncodingType et) throws XFEException {
		return super.isGlyphAvailable(glyphId, et);
	}

	@Override
	public com.brinemex.xtremefontengine.GlyphInfo getGlyphInfo(int gid) {
		return super.getGlyphInfo(gid);
	}

	@Override
	public int getMaxStorage() {
		return super.getMaxStorage();
	}

	@Override
	public short getVerticalLineGap() {
		return super.getVerticalLineGap();
	}

	@Override
	public short getHorizontalLineGap() {
		return super.getHorizontalLineGap();
	}

	@Override
	public int getMaxFunctionDefs() {
		return super.getMaxFunctionDefs();
	}

	@Override
	public int getWinAscent() {
		return super.getWinAscent();
	}

	@Override
	public int getMaxInstructionDefs() {
		return super.getMaxInstructionDefs();
	}

	@Override
	public int getMaxTwilightPoints() {
		return super.getMaxTwilightPoints();
	}

	@Override
	public int getWeightClass() {
		return super.getWeightClass();
	}

	@Override
	public int getTypoAscender() {
		return super.getTypoAscender();
	}

	/**
	 * Shape lookup by glyph index stays with the superclass, unlike the three outline methods
	 * above that use cffHandler.
	 */
	@Override
	public GlyphInfo getShapeForGlyphIndex(int i, float j, int k)
			throws IOException, XFEException {
		return super.getShapeForGlyphIndex(i, j, k);
	}

	@Override
	public String getPreferredFamily() {
		return super.getPreferredFamily();
	}

	@Override
	public String[] getAvailableTables() {
		return super.getAvailableTables();
	}

	@Override
	public int getTypoLineGap() {
		return super.getTypoLineGap();
	}

	@Override
	public String getPreferredSubFamily() {
		return super.getPreferredSubFamily();
	}

	@Override
	public String getCompatibleFullName() {
		return super.getCompatibleFullName();
	}

	@Override
	public int getNumberOfGlyphs() {
		return super.getNumberOfGlyphs();
	}

	@Override
	public int getAscent() {
		return super.getAscent();
	}

	@Override
	public int getMaxCompositeContours() {
		return super.getMaxCompositeContours();
	}

	@Override
	public int getMaxComponentDepth() {
		return super.getMaxComponentDepth();
	}

	/**
	 * Unlike getGlyphName and getGlyphID(String), which use the superclass, this map comes from
	 * cffHandler and needs a parsed CFF table.
	 */
	@Override
	public TreeMap<Integer, String> getGlyphIDNameMap() throws IOException {

		return cffHandler.getGlyphIDNameMap();
	}

	@Override
	public FontReader getGtsr() {
		return super.getGtsr();
	}

	/**
	 * check calls this before readTables to register its reader with the superclass.
	 */
	@Override
	public void setGtsr(FontReader gtsr) {
		super.setGtsr(gtsr);
	}

	/**
	 * Closing is left to the superclass; the reader and cffHandler fields declared here are not
	 * touched.
	 */
	@Override
	public void close() throws IOException {
		super.close();
	}

	/**
	 * Embedding data, subset or whole, is produced entirely by the superclass.
	 */
	@Override
	public byte[] getStreamforEmbedding(boolean subset, List glyphList)
			throws IOException, XFEException {
		return super.getStreamforEmbedding(subset, glyphList);
	}

	@Override
	public Font getJavaAWTFont(boolean firstOption, boolean secondOption,
			boolean[] optionFlags) throws XFEException, IOException {
		return super.getJavaAWTFont(firstOption, secondOption, optionFlags);
	}

	@Override
	public String getGlyphName(int glyphid) {
		return super.getGlyphName(glyphid);
	}

	@Override
	public float getAdvanceWidthX(int gid, int fontSize) {
		return super.getAdvanceWidthX(gid, fontSize);
	}

	/**
	 * Each setter from here to the end forwards to the superclass, passing any argument unchanged
	 * and letting any XFEException from it propagate.
	 */
	@Override
	public void setMinBottomSideBearing(short value) throws XFEException {
		super.setMinBottomSideBearing(value);
	}

	@Override
	public void setDesignerURL(String value) throws XFEException {
		super.setDesignerURL(value);
	}

	@Override
	public void setSubscriptXSize(short value) throws XFEException {
		super.setSubscriptXSize(value);
	}

	@Override
	public void setMaxPoints(int value) throws XFEException {
		super.setMaxPoints(value);
	}

	@Override
	public void setManufacturer(String value) throws XFEException {
		super.setManufacturer(value);
	}

	@Override
	public void setFirstCharIndex(int value) throws XFEException {
		super.setFirstCharIndex(value);
	}

	@Override
	public void setType(short value) throws XFEException {
		super.setType(value);
	}

	@Override
	public void setPostscriptName(String value) throws XFEException {
		super.setPostscriptName(value);
	}

	@Override
	public void setMinMemType1(long value) throws XFEException {
		super.setMinMemType1(value);
	}

	@Override
	public void setTrademark(String value) throws XFEException {
		super.setTrademark(value);
	}

	@Override
	public void setVerticalLineGap(short value) throws XFEException {
		super.setVerticalLineGap(value);
	}

	@Override
	public void setFullFontName(String value) throws XFEException {
		super.setFullFontName(value);
	}

	@Override
	public void setFontFamilyName(String value) throws XFEException {
		super.setFontFamilyName(value);
	}

	@Override
	public void setMaxZones(int value) throws XFEException {
		super.setMaxZones(value);
	}

	@Override
	public void setBBox_yMin(short value) throws XFEException {
		super.setBBox_yMin(value);
	}

	@Override
	public void setBBox_xMax(short value) throws XFEException {
		super.setBBox_xMax(value);
	}

	@Override
	public void setMaxCompositePoints(int value) throws XFEException {
		super.setMaxCompositePoints(value);
	}

	@Override
	public void setHorizontalDescent(short value) throws XFEException {
		super.setHorizontalDescent(value);
	}

	@Override
	public void setTypoAscender(int value) throws XFEException {
		super.setTypoAscender(value);
	}

	@Override
	public void setMaxCompositeContours(int value) throws XFEException {
		super.setMaxCompositeContours(value);
	}

	@Override
	public void setBBox_xMin(short value) throws XFEException {
		super.setBBox_xMin(value);
	}

	@Override
	public void setVerticalAscent(short value) throws XFEException {
		super.setVerticalAscent(value);
	}

	@Override
	public void setPreferredSubFamily(String value) throws XFEException {
		super.setPreferredSubFamily(value);
	}

	@Override
	public void setBBox_yMax(short value) throws XFEException {
		super.setBBox_yMax(value);
	}

	@Override
	public void setWidthClass(int value) throws XFEException {
		super.setWidthClass(value);
	}

	@Override
	public void setBBox(int[] value) throws XFEException {
		super.setBBox(value);
	}

	@Override
	public void setTableCount(int value) throws XFEException {
		super.setTableCount(value);
	}

	/**
	 * Takes no value, matching the superclass signature it forwards to.
	 */
	@Override
	public void setHorizontalCaretSlopeRise() throws XFEException {
		super.setHorizontalCaretSlopeRise();
	}

	@Override
	public void setAdvanceWidthMax(short value) throws XFEException {
		super.setAdvanceWidthMax(value);
	}

	@Override
	public void setSubscriptYOffset(short value) throws XFEException {
		super.setSubscriptYOffset(value);
	}

	@Override
	public void setWeightClass(int value) throws XFEException {
		super.setWeightClass(value);
	}

	@Override
	public void setUnderlinePosition(short value) throws XFEException {
		super.setUnderlinePosition(value);
	}

	@Override
	public void setPreferredFamily(String value) throws XFEException {
		super.setPreferredFamily(value);
	}

	@Override
	public void setMaxStackElements(int value) throws XFEException {
		super.setMaxStackElements(value);
	}

	@Override
	public void setStrikeoutPosition(short value) throws XFEException {
		super.setStrikeoutPosition(value);
	}

	@Override
	public void setMinTopSideBearing(short value) throws XFEException {
		super.setMinTopSideBearing(value);
	}

	@Override
	public void setMaxMemType1(long value) throws XFEException {
		super.setMaxMemType1(value);
	}

	@Override
	public void setSuperscriptYOffset(short value) throws XFEException {
		super.setSuperscriptYOffset(value);
	}

	@Override
	public void setItalicAngle(double value) throws XFEException {
		super.setItalicAngle(value);
	}

	@Override
	public void setUnits_per_em(int value) throws XFEException {
		super.setUnits_per_em(value);
	}

	@Override
	public void setTypoDescender(int value) throws XFEException {
		super.setTypoDescender(value);
	}

	@Override
	public void setXMaxExtent(short value) throws XFEException {
		super.setXMaxExtent(value);
	}

	@Override
	public void setMinMemType42(long value) throws XFEException {
		super.setMinMemType42(value);
	}

	@Override
	public void setSubscriptYSize(short value) throws XFEException {
		super.setSubscriptYSize(value);
	}

	@Override
	public void setNumberOfGlyphs(int value) throws XFEException {
		super.setNumberOfGlyphs(value);
	}

	/**
	 * Unlike the other setters, this one returns the superclass's short result to the caller.
	 */
	@Override
	public short setSuperscriptYSize(short value) throws XFEException {
		return super.setSuperscriptYSize(value);
	}

	@Override
	public void setHorizontalAscent(short value) throws XFEException {
		super.setHorizontalAscent(value);
	}

	@Override
	public void setSuperscriptXSize(short value) throws XFEException {
		super.setSuperscriptXSize(value);
	}

	@Override
	public void setVerticalCaretSlopeRun(short value) throws XFEException {
		super.setVerticalCaretSlopeRun(value);
	}

	@Override
	public void setDesigner(String value) throws XFEException {
		super.setDesigner(value);
	}

	@Override
	public void setMaxContours(int value) throws XFEException {
		super.setMaxContours(value);
	}

	@Override
	public void setCompatibleFullName(String value) throws XFEException {
		super.setCompatibleFullName(value);
	}

	@Override
	public void setMaxComponentDepth(int value) throws XFEException {
		super.setMaxComponentDepth(value);
	}

	@Override
	public void setAvailableTables(String[] value) throws XFEException {
		super.setAvailableTables(value);
	}

	@Override
	public void setSubscriptXOffset(short value) throws XFEException {
		super.setSubscriptXOffset(value);
	}

	@Override
	public void setLastCharIndex(int value) throws XFEException {
		super.setLastCharIndex(value);
	}

	@Override
	public void setLicenseInfoURL(String value) throws XFEException {
		super.setLicenseInfoURL(value);
	}

	@Override
	public void setFontType(FontType value) throws XFEException {
		super.setFontType(value);
	}

	@Override
	public void setAdvanceHeightMax(short value) throws XFEException {
		super.setAdvanceHeightMax(value);
	}

	@Override
	public void setMaxSizeOfInstructions(int value) throws XFEException {
		super.setMaxSizeOfInstructions(value);
	}

	@Override
	public void setMinLeftSideBearing(short value) throws XFEException {
		super.setMinLeftSideBearing(value);
	}

	@Override
	public void setMaxComponentElements(int value) throws XFEException {
		super.setMaxComponentElements(value);
	}

	@Override
	public void setWinDescent(int value) throws XFEException {
		super.setWinDescent(value);
	}

	@Override
	public void setYMaxExtent(short value) throws XFEException {
		super.setYMaxExtent(value);
	}

	@Override
	public void setUnderlineThickness(short value) throws XFEException {
		super.setUnderlineThickness(value);
	}

	@Override
	public void setUniqueFontIdentifier(String value) throws XFEException {
		super.setUniqueFontIdentifier(value);
	}

	@Override
	public void setStrikeoutSize(short value) throws XFEException {
		super.setStrikeoutSize(value);
	}

	@Override
	public void setCopyrightNotice(String value) throws XFEException {
		super.setCopyrightNotice(value);
	}

	@Override
	public void setDescription(String value) throws XFEException {
		super.setDescription(value);
	}

	@Override
	public void setVersion(String value) throws XFEException {
		super.setVersion(value);
	}

	@Override
	public void setWinAscent(int value) throws XFEException {
		super.setWinAscent(value);
	}

	@Override
	public void setVerticalCaretOffset(short value) throws XFEException {
		super.setVerticalCaretOffset(value);
	}

	@Override
	public void setMaxStorage(int value) throws XFEException {
		super.setMaxStorage(value);
	}

	@Override
	public void setAvgCharWidth(short value) throws XFEException {
		super.setAvgCharWidth(value);
	}

	@Override
	public void setFontSubFamilyName(String value) throws XFEException {
		super.setFontSubFamilyName(value);
	}

	@Override
	public void setMaxInstructionDefs(int value) throws XFEException {
		super.setMaxInstructionDefs(value);
	}

	@Override
	public void setTypoLineGap(int value) throws XFEException {
		super.setTypoLineGap(value);
	}

	@Override
	public void setMinRightSideBearing(short value) throws XFEException {
		super.setMinRightSideBearing(value);
	}

	@Override
	public void setMaxTwilightPoints(int value) throws XFEException {
		super.setMaxTwilightPoints(value);
	}

	@Override
	public void setLicenseDescription(String value) throws XFEException {
		super.setLicenseDescription(value);
	}

	@Override
	public void setVerticalCaretSlopeRise(short value) throws XFEException {
		super.setVerticalCaretSlopeRise(value);
	}

	@Override
	public void setSampleText(String value) throws XFEException {
		super.setSampleText(value);
	}

	@Override
	public void setVendorURL(String value) throws XFEException {
		super.setVendorURL(value);
	}

	@Override
	public void setMaxMemType42(long value) throws XFEException {
		super.setMaxMemType42(value);
	}

	@Override
	public void setVerticalDescent(short value) throws XFEException {
		super.setVerticalDescent(value);
	}

	@Override
	public void setMaxFunctionDefs(int value) throws XFEException {
		super.setMaxFunctionDefs(value);
	}

	@Override
	public void setFixedPitch(long value) throws XFEException {
		super.setFixedPitch(value);
	}

	@Override
	public void setHorizontalLineGap(short value) throws XFEException {
		super.setHorizontalLineGap(value);
	}

	@Override
	public void setSuperscriptXOffset(short value) throws XFEException {
		super.setSuperscriptXOffset(value);
	}

}
