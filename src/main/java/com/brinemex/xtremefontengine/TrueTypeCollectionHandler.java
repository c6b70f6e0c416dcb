/*
 * Presents a TrueType collection as one OpenTypeFont whose answers come from a single chosen
 * member font. check(FontReader) must run first: it confirms the four-byte collection tag, reads
 * and bounds-checks the member count, reads one offset per member, and gives the shared reader
 * plus each offset to a new TrueTypeHandler, keeping only the handlers that accept. Most getters
 * then forward to fonts.get(selectedFontIndex), and setSelectedFontIndex moves that selection
 * within the loaded members. Every set method except setSelectedFontIndex throws XFEException.
 * getPropertyCount must be called before getPropertyInfo, because it builds the reflected method
 * table that getPropertyInfo indexes.
 */
package com.brinemex.xtremefontengine;

import edu.emory.mathcs.backport.java.util.concurrent.helpers.WaitQueue;

import java.awt.Font;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import net.sf.retrotranslator.runtime.java.lang._String;

/**
 * Holds the collection-level state: the member list, the selection, the offsets and the reflected
 * property methods. The per-font values come from the ITrueTypeFont members it forwards to.
 */
class TrueTypeCollectionHandler implements OpenTypeFont {
	/**
	 * Position in the fonts list, not in the offset table. It starts at 0 and changes only through
	 * setSelectedFontIndex, which accepts values from 0 to fonts.size()-1.
	 */
	int 				selectedFontIndex 		= 0;
	/**
	 * Member count exactly as read from the collection header. Because rejected members are
	 * skipped, it can be larger than fonts.size().
	 */
	long				numOfFontsInCollection 	= 0;	
	/**
	 * Public and preset to TrueTypeCollection. check assigns the same value again when the tag
	 * matches, and getFontType returns this field.
	 */
	public FontType		typeOfFont      		= FontType.TrueTypeCollection;
	/**
	 * Reader handed to check. The same instance is passed to every member TrueTypeHandler, so all
	 * members read from one shared source.
	 */
	private FontReader reader;
	/**
	 * Null until getPropertyCount fills it with the filtered, name-sorted methods that
	 * getPropertyInfo indexes into.
	 */
	private Method[]	propertyMethods;
	/**
	 * Members accepted by check, in offset-table order. check appends without clearing, so a
	 * second check call adds to the members already present.
	 */
	List<ITrueTypeFont> fonts					= new ArrayList<ITrueTypeFont>();
	/**
	 * Filled by getPropertyCount with the same sorted methods, in the same order, as
	 * propertyMethods.
	 */
	private Method[]	sortedPropertyMethods;
	/**
	 * One entry per header count, in file order. Each unsigned 32-bit value is held in a long, so
	 * values above Integer.MAX_VALUE stay positive.
	 */
	long[]				fontOffsets;

	/**
	 * Like every set method here except setSelectedFontIndex, this throws XFEException on every
	 * call, so member data cannot be changed through the collection.
	 */
	public void setFontSubFamilyName(String fontSubFamilyName) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 		  //$NON-NLS-1$
	}

	/**
	 * Forwards to the selected member, the pattern most getters here follow. On a null list the
	 * neutral value (0 or null) is returned. On an empty list, List.get throws
	 * IndexOutOfBoundsException, so check must have loaded at least one member first.
	 */
	@Override
	public short getBBox_xMin() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getBBox_xMin();
		}
		return 0;
	}

	public void setWinAscent(int winAscent) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 			 //$NON-NLS-1$
	}

	/**
	 * Returns the selected member's horizontal ascent, widened from short to int; the typo and win
	 * ascent values come from their own getters.
	 */
	@Override
	public int getAscent() {
		return getHorizontalAscent();
	}

	@Override
	public int getTypoDescender() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getTypoDescender();
		}
		return 0;
	}

	@Override
	public String getPostscriptName() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getPostscriptName();
		}
		return null;
	}
	
	/**
	 * Reads by list position, which differs from the offset-table position when check skipped
	 * members. It ignores selectedFontIndex, and an index outside 0..fonts.size()-1 throws
	 * IndexOutOfBoundsException.
	 */
	public ITrueTypeFont getFontAtIndex(int index){
		return fonts.get(index);
	}

	public void setMaxComponentDepth(int maxComponentDepth) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 					 //$NON-NLS-1$
	}

	@Override
	public String getFontSubFamilyName() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getFontSubFamilyName();
		}
		return null;
	}

	public short getAdvanceWidthMax() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getAdvanceWidthMax();
		}
		return 0;
	}

	public short getBBox_yMax() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getBBox_yMax();
		}
		return 0;
	}

	public void setDesignerURL(String designerURL) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 							 //$NON-NLS-1$

	}

	/**
	 * Throws even though typeOfFont is a public field, so this setter is not the only route to
	 * that value.
	 */
	public void setFontType(FontType typeOfFont) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 							 //$NON-NLS-1$

	}

	public void setFontFamilyName(String fontFamilyName) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 				 //$NON-NLS-1$

	}

	public void setMaxMemType1(long maxMemType1) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 				 //$NON-NLS-1$

	}

	public int getMaxCompositeContours() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getMaxCompositeContours();
		}
		return 0;
	}

	public String[] getAvailableTables() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getAvailableTables();
		}
		return null;
	}

	public void setAvgCharWidth(short avgCharWidth) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 				 //$NON-NLS-1$

	}

	public int getWinAscent() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getWinAscent();
		}
		return 0;
	}

	public short getUnderlinePosition() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getUnderlinePosition();
		}
		return 0;
	}

	public short getVerticalCaretSlopeRise() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getVerticalCaretSlopeRise();
		}
		return 0;
	}

	/**
	 * Returns the member's array as it comes; when the list is null the result is null, so callers
	 * test for null before indexing.
	 */
	public int[] getBBox() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getBBox();
		}
		return null;
	}

	/**
	 * Needs a prior getPropertyCount call, since propertyMethods is null before it and index must
	 * lie in 0..count-1. The method is invoked on this object with no arguments. A method not
	 * applicable to this object raises IllegalArgumentException, which, like the other two
	 * reflection failures, becomes an XFEException. Name and description are looked up by the
	 * trimmed method name.
	 */
	@Override
	public FontPropertyInfo getPropertyInfo(int index) throws XFEException {
		Method method = propertyMethods[index];
		try {
			return new FontPropertyInfo(PropertyNames.getString(method.getName().trim()),
					method.getReturnType(), method.invoke(this, null),
					PropertyDescriptions.getString(method.getName().trim()));
		} catch (IllegalArgumentException e) {
			throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 								 //$NON-NLS-1$
		} catch (IllegalAccessException e) {
			throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 									 //$NON-NLS-1$
		} catch (InvocationTargetException e) {
			throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 								 //$NON-NLS-1$
		}
	}

	public short getAdvanceHeightMax() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getAdvanceHeightMax();
		}
		return 0;
	}

	public int getMaxFunctionDefs() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getMaxFunctionDefs();
		}
		return 0;
	}

	/**
	 * Kerning comes from the selected member only; both character codes are passed on unchanged.
	 */
	public int getKern(int charCode1, int charCode2) {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getKern(charCode1, charCode2);
		}
		return 0;
	}

	public short getSubscriptXOffset() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getSubscriptXOffset();
		}
		return 0;
	}

	public String getCompatibleFullName() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getCompatibleFullName();
		}
		return null;
	}

	public short getMinTopSideBearing() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getMinTopSideBearing();
		}
		return 0;
	}

	public void setAdvanceHeightMax(short advanceHeightMax) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 			 //$NON-NLS-1$

	}

	public void setTableCount(int tableCount) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 		 //$NON-NLS-1$

	}

	public int getMaxStorage() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getMaxStorage();
		}
		return 0;
	}

	/**
	 * Only the member at selectedFontIndex is closed; other loaded members are not closed here.
	 * With no members loaded, List.get throws IndexOutOfBoundsException instead.
	 */
	public void close() throws IOException {
		// Close the selected font instance
			fonts.get(selectedFontIndex).close();
	}

	@Override
	public String getDesigner() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getDesigner();
		}
		return null;
	}

	public void setVerticalLineGap(short verticalLineGap) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 			 //$NON-NLS-1$

	}

	public void setMaxCompositeContours(int maxCompositeContours) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 		 //$NON-NLS-1$

	}

	public void setMaxCompositePoints(int maxCompositePoints) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 			 //$NON-NLS-1$

	}

	public void setCompatibleFullName(String compatibleFullName) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 		 //$NON-NLS-1$

	}

	public short getSubscriptYOffset() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getSubscriptYOffset();
		}
		return 0;
	}

	public void setAvailableTables(String[] availableTables) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 	 //$NON-NLS-1$

	}

	public void setMaxZones(int maxZones) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 					 //$NON-NLS-1$

	}

	public short getSuperscriptXOffset() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getSuperscriptXOffset();
		}
		return 0;
	}

	public int getMaxInstructionDefs() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getMaxInstructionDefs();
		}
		return 0;
	}

	public void setTrademark(String trademark) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 		 //$NON-NLS-1$

	}

	public short getSuperscriptXSize() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getSuperscriptXSize();
		}
		return 0;
	}

	public int getLastCharIndex() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getLastCharIndex();
		}
		return 0;
	}

	public int getMaxPoints() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getMaxPoints();
		}
		return 0;
	}

	public void setTypoAscender(int typoAscender) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 				 //$NON-NLS-1$

	}

	public void setBBox_yMax(short setBbox_yMax) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 					 //$NON-NLS-1$

	}

	public short getMinRightSideBearing() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getMinRightSideBearing();
		}
		return 0;
	}

	public void setMinMemType1(long minMemType1) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 				 //$NON-NLS-1$

	}

	public short getStrikeoutSize() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getStrikeoutSize();
		}
		return 0;
	}

	public void setWidthClass(int widthClass) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 				 //$NON-NLS-1$

	}

	public void setMaxMemType42(long maxMemType42) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 				 //$NON-NLS-1$

	}

	public short getVerticalAscent() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getVerticalAscent();
		}
		return 0;
	}

	public void setSuperscriptYOffset(short superscriptYOffset) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 		 //$NON-NLS-1$

	}

	public short getBBox_yMin() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getBBox_yMin();
		}
		return 0;
	}

	public void setVerticalCaretSlopeRise(short verticalCaretSlopeRise) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 	 //$NON-NLS-1$

	}

	public short getBBox_xMax() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getBBox_xMax();
		}
		return 0;
	}

	public short getHorizontalDescent() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getHorizontalDescent();
		}
		return 0;
	}

	public short getVerticalCaretSlopeRun() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getVerticalCaretSlopeRun();
		}
		return 0;
	}

	public String getSampleText() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getSampleText();
		}
		return null;
	}

	public int getUnits_per_em() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getUnits_per_em();
		}
		return 0;
	}

	@Override
	public int getTypoAscender() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getTypoAscender();
		}
		return 0;
	}

	public void setHorizontalLineGap(short horizontalLineGap) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 		 //$NON-NLS-1$

	}

	public double getItalicAngle() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getItalicAngle();
		}
		return 0;
	}

	public int getMaxComponentElements() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getMaxComponentElements();
		}
		return 0;
	}

	public short getVerticalDescent() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getVerticalDescent();
		}
		return 0;
	}

	public void setVendorURL(String vendorURL) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 							 //$NON-NLS-1$

	}

	public short getSuperscriptYOffset() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getSuperscriptYOffset();
		}
		return 0;
	}

	public void setNumberOfGlyphs(int numberOfGlyphs) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 			 //$NON-NLS-1$

	}

	/**
	 * Returns false for every character code and encoding without consulting any member.
	 */
	public boolean isGlyphAvailable(int charCode, EncodingType encoding) throws XFEException {
		return false;
	}

	public String getLicenseDescription() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getLicenseDescription();
		}
		return null;
	}

	public void setVerticalCaretOffset(short verticalCaretOffset) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 		 //$NON-NLS-1$

	}

	@Override
	public String getDescription() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getDescription();
		}
		return null;
	}

	public void setYMaxExtent(short yMaxExtent) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 				 //$NON-NLS-1$

	}

	public void setLastCharIndex(int lastCharIndex) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 			 //$NON-NLS-1$

	}

	public TreeMap<Integer, Integer> getGlyphIdDict(EncodingType encoding) {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getGlyphIdDict(encoding);
		}
		return null;
	}

	public void setFixedPitch(long fixedPitch) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 				 //$NON-NLS-1$

	}

	public void setXMaxExtent(short xMaxExtent) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 				 //$NON-NLS-1$

	}

	public List<EncodingType> getSupportedEncodings() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getSupportedEncodings();
		}
		return null;
		
	}

	public int getWinDescent() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getWinDescent();
		}
		return 0;
	}

	public short getYMaxExtent() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getYMaxExtent();
		}
		return 0;
	}

	public short getHorizontalCaretSlopeRun() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getHorizontalCaretSlopeRun();
		}
		return 0;
	}

	public void setWeightClass(int weightClass) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 				 //$NON-NLS-1$

	}

	public void setUniqueFontIdentifier(String uniqueFontIdentifier) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 		 //$NON-NLS-1$

	}

	public void setSubscriptYSize(short subscriptYSize) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 			 //$NON-NLS-1$

	}

	public long getMinMemType1() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getMinMemType1();
		}
		return 0;
	}

	public void setSuperscriptXOffset(short superscriptXOffset) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 		 //$NON-NLS-1$

	}

	public String getFontFamilyName() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getFontFamilyName();
		}
		return null;
	}

	public void setVerticalCaretSlopeRun(short verticalCaretSlopeRun) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 	 //$NON-NLS-1$

	}

	public void setBBox_xMin(short bBox_xMin) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 					 //$NON-NLS-1$

	}

	public void setHorizontalCaretSlopeRun(short horizontalCaretSlopeRun) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 	 //$NON-NLS-1$

	}

	public String getManufacturer() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getManufacturer();
		}
		return null;
	}

	public short getAvgCharWidth() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getAvgCharWidth();
		}
		return 0;		
	}

	public String getVendorURL() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getVendorURL();
		}
		return null;
	}

	public void setMaxContours(int maxContours) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 				 //$NON-NLS-1$

	}

	public void setSubscriptXOffset(short subscriptXOffset) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 			 //$NON-NLS-1$

	}

	public String getFullFontName() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getFullFontName();
		}
		return null;
	}

	/**
	 * Checks whether the given reader holds TrueType collection data
	 * (starting with the "ttcf" tag). If so, the offset table is read and
	 * every font of the collection that is accepted by a TrueTypeHandler is
	 * added to the list of fonts.
	 * @throws IOException 
	 */
	public boolean check(FontReader gtStReader) throws IOException {
		// Stored before any test, so the reader stays referenced even when the tag does not match.
		reader = gtStReader;
		boolean found = false;
		// Sized from the whole reader length cast to int. A zero length leaves the array empty,
		// and the method returns false without reading the tag.
		byte[] buffer = new byte[(int) (reader.length())];
		if (buffer != null && buffer.length > 0) {
			// This full read moves the reader position, so the seek(0) that follows is required
			// for the tag to be read from the first byte.
			reader.read(buffer, 0, buffer.length);
			reader.seek(0);
			byte[] header = reader.readBytes(4);
			if (header != null && header.length > 0) {
				// Compares the first four bytes with the ASCII codes of 't', 't', 'c', 'f'. A
				// match sets found, so the method returns true even if every member is later
				// rejected; only the IOException from the count check escapes instead.
				boolean isTtc = (header[0] == 0x74 && header[1] == 0x74
						&& header[2] == 0x63 && header[3] == 0x66);
				if (isTtc) {
					typeOfFont = FontType.TrueTypeCollection;
					found = true;
					// Skips the four bytes after the tag, so the next read lands on the member
					// count at byte 8.
					reader.readBytes(4); // readTag
					numOfFontsInCollection = reader.readUnsignedInt();
					// The header (tag, version, count) takes 12 bytes and
					// every offset entry 4 bytes
					long maxFontsInData = (reader.length() - 12) / 4;
					// Example: with reader.length() of 100, maxFontsInData is (100-12)/4 = 22; a
					// count of 22 passes and 23 throws IOException. The bound also keeps the
					// offset array allocated below no larger than the number of entries the data
					// could hold.
					if (numOfFontsInCollection < 0 || numOfFontsInCollection > maxFontsInData) {
						throw new IOException();
					}
					// Read the offsets
					fontOffsets = new long[(int) numOfFontsInCollection];
					for(int i = 0; i < fontOffsets.length; i++) {
						fontOffsets[i] = reader.readUnsignedInt();
					}
					// Initialize the fonts
					for(int i = 0; i < numOfFontsInCollection; i++) {
						ITrueTypeFont font 	= null;
						long offset 		= fontOffsets[i] & ~0L;				
						// Each entry gets a fresh handler. Before handler.check, the shared reader
						// is rewound and read through, and the handler receives this entry's
						// offset as an argument.
						TrueTypeHandler handler = new TrueTypeHandler();
						byte[] data = new byte[(int) reader.length()];
						reader.seek(0);
						reader.read(data,0,data.length);
						boolean ok = handler.check(reader, offset);
						// Rejected entries are skipped, so list positions close up. With three
						// entries where the second is rejected, fonts holds entries 0 and 2 at
						// positions 0 and 1, while numOfFontsInCollection stays 3.
						if (ok) {
							font = handler;
							fonts.add(font);
						}	
					}
				}
			}
		}
		// False when the data is empty or the tag differs; in both cases fonts is left as it was.
		return found;
	}

	public long getFixedPitch() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getFixedPitch();
		}
		return 0;
	}

	public void setLicenseInfoURL(String licenseInfoURL) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 			 //$NON-NLS-1$

	}

	public void setSubscriptXSize(short subscriptXSize) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 			 //$NON-NLS-1$

	}

	public void setVersion(String version) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 					 //$NON-NLS-1$

	}

	public void setMinRightSideBearing(short minRightSideBearing) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 		 //$NON-NLS-1$

	}

	public void setSubscriptYOffset(short subscriptYOffset) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 			 //$NON-NLS-1$

	}

	public void setStrikeoutSize(short strikeoutSize) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 			 //$NON-NLS-1$

	}

	public int getMaxStackElements() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getMaxStackElements();
		}
		return 0;
	}

	public void setMinTopSideBearing(short minTopSideBearing) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 		 //$NON-NLS-1$

	}

	public short getVerticalLineGap() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getVerticalLineGap();
		}
		return 0;
	}

	public void setLicenseDescription(String licenseDescription) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 		 //$NON-NLS-1$

	}

	public TreeMap<Integer, String> getGlyphIDNameMap() throws IOException {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getGlyphIDNameMap();
		}
		return null;
	}

	public void setHorizontalCaretSlopeRise(short horizontalCaretSlopeRise) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 	 //$NON-NLS-1$

	}

	public void setMaxComponentElements(int maxComponentElements) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 	 //$NON-NLS-1$

	}

	public void setSuperscriptYSize(short superscriptYSize) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 			 //$NON-NLS-1$

	}

	public void setHorizontalAscent(short horizontalAscent) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 			 //$NON-NLS-1$

	}

	public int getMaxCompositePoints() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getMaxCompositePoints();
		}
		return 0;
	}

	/**
	 * Returns the selected member's horizontal descent widened to int, with whatever sign the
	 * member reports.
	 */
	@Override
	public int getDescent() {
		return getHorizontalDescent();
	}

	public void setMinLeftSideBearing(short minLeftSideBearing) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 		 //$NON-NLS-1$

	}

	public short getMinLeftSideBearing() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getMinLeftSideBearing();
		}
		return 0;
	}

	/**
	 * The local index of 0 turns the size test into a non-empty check: null comes back when fonts
	 * has no members; otherwise the selected member builds the outline.
	 */
	public GeneralPath getOutlineForGlyphID(int glyphID, float fontSize,
			int dpi, EncodingType encoding) throws XFEException, IOException {
		if(fonts!=null){
			int index =0;
			if(index < fonts.size()) {		
				return fonts.get(selectedFontIndex).getOutlineForGlyphID(glyphID, fontSize, dpi, encoding);
			}
		}
		return null;
	}

	public long getMaxMemType1() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getMaxMemType1();
		}
		return 0;
	}

	public String getLicenseInfoURL() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getLicenseInfoURL();
		}
		return null;
	}

	public void setUnderlineThickness(short underlineThickness) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 		 //$NON-NLS-1$

	}

	public void setMaxPoints(int maxPoints) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 				 //$NON-NLS-1$

	}

	public String getCopyrightNotice() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getCopyrightNotice();
		}
		return null;
	}

	/**
	 * Unlike getOutlineForGlyphID, this has no size test, so on an empty fonts list it throws
	 * IndexOutOfBoundsException rather than returning null.
	 */
	public GeneralPath getOutlineForCharcode(int charCode, float fontSize,
			int dpi, EncodingType encoding) throws XFEException, IOException {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getOutlineForCharcode(charCode, fontSize, dpi, encoding);
		}
		return null;
	}

	public void setAdvanceWidthMax(short advanceWidthMax) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 			 //$NON-NLS-1$

	}

	public void setUnderlinePosition(short underlinePosition) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 		 //$NON-NLS-1$

	}

	public void setBBox_yMin(short bBox_yMin) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 					 //$NON-NLS-1$

	}

	public void setVerticalDescent(short verticalDescent) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 		 //$NON-NLS-1$

	}

	public void setDesigner(String designer) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 					 //$NON-NLS-1$

	}

	public String getPreferredSubFamily() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getPreferredSubFamily();
		}
		return null;
	}

	/**
	 * The character code is mapped through the selected member only, so changing the selection
	 * with setSelectedFontIndex changes which member's mapping answers.
	 */
	public int getGlyphID(int charCode, EncodingType encoding) throws XFEException {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getGlyphID(charCode, encoding);
		}
		return 0;
	}

	public short getHorizontalAscent() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getHorizontalAscent();
		}
		return 0;
	}

	public void setPreferredFamily(String preferredFamily) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 			 //$NON-NLS-1$

	}

	public void setWinDescent(int winDescent) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 				 //$NON-NLS-1$

	}

	public void setCopyrightNotice(String copyrightNotice) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 			 //$NON-NLS-1$

	}

	/**
	 * Returns 0 for any glyph and size without consulting a member.
	 */
	public float getAdvanceWidthX(int gid, int fontSize) {
		return 0;
	}

	/**
	 * Returns null without building a font; none of the three arguments, including the
	 * isFontInstalledInOS array, is read or written.
	 */
	public Font getJavaAWTFont(boolean registerInGraphicsEnvironment,
			boolean installInOSPvtFontCollection, boolean[] isFontInstalledInOS) {
		return null;
	}

	public short getXMaxExtent() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getXMaxExtent();
		}
		return 0;
	}

	public String getGlyphName(int glyphID) {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getGlyphName(glyphID);
		}
		return null;
	}

	public short getType() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getType();
		}
		return 0;
	}

	public short getHorizontalCaretSlopeRise() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getHorizontalCaretSlopeRise();
		}
		return 0;
	}

	public short getSuperscriptYSize() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getSuperscriptYSize();
		}
		return 0;
	}

	public int getWeightClass() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getWeightClass();
		}
		return 0;
	}

	public GlyphInfo getGlyphInfo(int glyphID) {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getGlyphInfo(glyphID);
		}
		return null;
	}

	public short getVerticalCaretOffset() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getVerticalCaretOffset();
		}
		return 0;
	}

	/**
	 * Header count, which stays as read even when members were rejected; getAllFonts().size()
	 * gives the number of members actually loaded.
	 */
	public long getNumOfFontsInCollection() {
		return numOfFontsInCollection;
	}

	public void setMaxFunctionDefs(int maxFunctionDefs) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 			 //$NON-NLS-1$

	}

	public void setBBox_xMax(short bbox_xMax) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 					 //$NON-NLS-1$

	}

	public void setUnits_per_em(int units_per_em) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 				 //$NON-NLS-1$

	}

	public void setManufacturer(String manufacturer) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 			 //$NON-NLS-1$

	}

	public void setType(short type) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 						 //$NON-NLS-1$

	}

	/**
	 * Creates an empty collection handler. The check(FontReader) method
	 * must be issued to load the fonts of the collection.
	 */
	public TrueTypeCollectionHandler() {
	}

	public void setMaxStorage(int maxStorage) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 				 //$NON-NLS-1$
	}

	public void setBBox(int[] bBox) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 			 //$NON-NLS-1$
	}

	public void setPreferredSubFamily(String preferredSubFamily) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 		 //$NON-NLS-1$

	}

	public void setSuperscriptXSize(short superscriptXSize) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 			 //$NON-NLS-1$

	}

	public void setMaxInstructionDefs(int maxInstructionDefs) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 		 //$NON-NLS-1$

	}

	public int getMaxTwilightPoints() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getMaxTwilightPoints();
		}
		return 0;
	}

	public void setItalicAngle(double italicAngle) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 				 //$NON-NLS-1$

	}

	/**
	 * Rebuilds propertyMethods on each call. It reflects the declared methods of the class named
	 * in forName and keeps those whose name starts with the prefix returned by
	 * XFEException.decodeString. It then sorts them by trimmed name and returns how many remain.
	 * getPropertyInfo indexes refer to this sorted order.
	 */
	public int getPropertyCount() throws XFEException {
		try {
			// getDeclaredMethods returns methods in no particular order, which is why the filtered
			// list is sorted below before its positions serve as property indexes. A
			// SecurityException or ClassNotFoundException here becomes an XFEException.
			propertyMethods = Class.forName("").getDeclaredMethods(); 			 //$NON-NLS-1$
		} catch (SecurityException e) {
			throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 	 //$NON-NLS-1$
		} catch (ClassNotFoundException e) {
			throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); //$NON-NLS-1$
		}
		// Raw lists: elements are cast back to Method when they are filtered, compared and copied.
		List methods = new ArrayList();
		List propertyList = new ArrayList();
		methods.addAll(Arrays.asList(propertyMethods));
		for (int idx = 0; idx < methods.size(); idx++) {
			Method method = (Method) methods.get(idx);
			if (method.getName().startsWith(XFEException.decodeString(""))) { 							 //$NON-NLS-1$
				propertyList.add(method);
			}
		}
		// Sorting the property list
		Collections.sort(propertyList, new Comparator<Object>() {

			// Compares trimmed names with String.compareTo, which is lexicographic and
			// case-sensitive. For example, getDesigner sorts before getVersion because 'D'
			// precedes 'V', and any uppercase letter precedes any lowercase one at the same
			// position.
			public int compare(Object arg0, Object arg1) {
				return ((Method) arg0).getName().trim().compareTo(((Method) arg1).getName().trim());
			}

		});
		sortedPropertyMethods = new Method[propertyList.size()];
		for (int idx = 0; idx < sortedPropertyMethods.length; idx++) {
			sortedPropertyMethods[idx] = (Method) propertyList.get(idx);

		}
		// propertyMethods is replaced by the sorted subset, so after this call it and
		// sortedPropertyMethods hold equal content in equal order.
		propertyMethods = null;
		propertyMethods = new Method[propertyList.size()];
		for (int idx = 0; idx < propertyList.size(); idx++) {
			propertyMethods[idx] = (Method) propertyList.get(idx);
		}
		return propertyMethods.length;
	}

	/**
	 * Out-of-range values, including negatives, are ignored without an exception, and the previous
	 * selection stays. With two members loaded, 1 is accepted while 2 and -1 keep the old value.
	 * The bound is fonts.size(), not numOfFontsInCollection.
	 */
	public void setSelectedFontIndex(int selectedFontIndex) {
		// Check if the selectedFontIndex is in the range
		if(selectedFontIndex >= 0 && selectedFontIndex < fonts.size()) {
			this.selectedFontIndex = selectedFontIndex;
		}
	}

	public void setMaxTwilightPoints(int maxTwilightPoints) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 		 //$NON-NLS-1$

	}

	public void setHorizontalDescent(short horizontalDescent) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 		 //$NON-NLS-1$

	}

	public short getHorizontalLineGap() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getHorizontalLineGap();
		}
		return 0;
	}

	public void setTypoDescender(int typoDescender) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 				 //$NON-NLS-1$

	}

	public int getMaxZones() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getMaxZones();
		}
		return 0;
	}

	public int getNumberOfGlyphs() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getNumberOfGlyphs();
		}
		return 0;
	}

	public String getVersion() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getVersion();
		}
		return null;
	}

	@Override
	public FontType getFontType() {
		return typeOfFont;
	}

	public void setStrikeoutPosition(short strikeoutPosition) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 			 //$NON-NLS-1$

	}

	public void setTypoLineGap(int typoLineGap) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 				 //$NON-NLS-1$

	}

	public void setMinBottomSideBearing(short minBottomSideBearing) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 		 //$NON-NLS-1$

	}

	public String getUniqueFontIdentifier() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getUniqueFontIdentifier();
		}
		return null;
	}

	/**
	 * Throws XFEException for any input; no member is consulted.
	 */
	public byte[] getStreamforEmbedding(boolean embeddedType, List listOfGlyphs) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString("")));
	}

	public int getWidthClass() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getWidthClass();
		}
		return 0;
	}

	public void setPostscriptName(String postscriptName) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 			 //$NON-NLS-1$

	}

	@Override
	public String getDesignerURL() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getDesignerURL();
		}
		return null;
	}

	public short getStrikeoutPosition() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getStrikeoutPosition();
		}
		return 0;
	}

	public short getSubscriptYSize() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getSubscriptYSize();
		}
		return 0;
	}

	public int getTypoLineGap() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getTypoLineGap();
		}
		return 0;
	}

	public void setSampleText(String sampleText) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 				 //$NON-NLS-1$

	}

	/**
	 * Returns null for any name, size, dpi and encoding. Unlike the other two outline getters, it
	 * consults no member.
	 */
	public GeneralPath getOutlineForGlyphName(String glyphName, float fontSize, int dpi,
			EncodingType encoding) throws XFEException, IOException {
		return null;
	}

	public int getTableCount() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getTableCount();
		}
		return 0;
	}

	public int getMaxComponentDepth() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getMaxComponentDepth();
		}
		return 0;
	}

	/**
	 * Returns the list field itself, so changes a caller makes to it are seen by this handler,
	 * including by the range check in setSelectedFontIndex.
	 */
	public List<ITrueTypeFont> getAllFonts() {
		return fonts;
	}
	
	@Override
	public int getMaxSizeOfInstructions() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getMaxSizeOfInstructions();
		}
		return 0;
	}

	/**
	 * List position of the selected member, which differs from its offset-table entry when earlier
	 * members were skipped.
	 */
	public int getSelectedFontIndex() {
		return selectedFontIndex;
	}

	public short getUnderlineThickness() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getUnderlineThickness();
		}
		return 0;
	}

	public void setVerticalAscent(short verticalAscent) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 			 //$NON-NLS-1$

	}

	public void setFirstCharIndex(int firstCharIndex) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 			 //$NON-NLS-1$

	}

	public void setMaxStackElements(int maxStackElements) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 			 //$NON-NLS-1$

	}

	public void setFullFontName(String fullFontName) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 		 //$NON-NLS-1$

	}

	@Override
	public String getPreferredFamily() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getPreferredFamily();
		}
		return null;
	}

	@Override
	public int getFirstCharIndex() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getFirstCharIndex();
		}
		return 0;
	}

	public void setMaxSizeOfInstructions(int maxSizeOfInstructions) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 		 //$NON-NLS-1$

	}

	public long getMaxMemType42() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getMaxMemType42();
		}
		return 0;
	}

	public String getTrademark() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getTrademark();
		}
		return null;
	}

	public void setDescription(String description) throws XFEException {
		throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 				 //$NON-NLS-1$

	}

	/**
	 * The count is set only by check from the header; this setter throws like the other set
	 * methods.
	 */
	public void setNumOfFontsInCollection(long numOfFontsInCollection) throws XFEException {
			throw new XFEException(ExceptionMessages2.getString(XFEException.decodeString(""))); 	 //$NON-NLS-1$

	}

	public short getSubscriptXSize() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getSubscriptXSize();
		}
		return 0;
	}

	public int getMaxContours() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getMaxContours();
		}
		return 0;
	}

	public short getMinBottomSideBearing() {
		if(fonts!=null){
			return fonts.get(selectedFontIndex).getMinBottomSideBearing();
		}
		return 0;
	}


}
