/*
 * Reads an AFM font metrics text file into fields and lists, and answers metric lookups from them.
 * load checks that the first line starts with StartFontMetrics, then splits each later line into a
 * key and a value: global keys fill the scalar fields, while the Start lines of character metrics,
 * kern pairs, track kerning and composites hand the reader to a method that consumes lines up to
 * its End line before load goes on. The lookups search the stored lists one entry at a time.
 * Values missing from the file keep their defaults: 0, false, null, -1 for EscChar and true for
 * IsBaseFont.
 */
package com.brinemex.xtremefontengine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Class for parsing Type1 AFM (Adobe Font Metrics) files
 */
class AfmParser extends Type1Handler implements IType1AFM {

	/**
	 * the AFM file
	 */
	FontReader file;

	private String version;
	private String notice;
	private String fontName;
	private String fullName;
	private String familyName;
	private String weight;
	private Double italicAngle = Double.valueOf(0);
	private boolean fixedPitch;
	private boolean fixedV;
	/**
	 * True unless an IsBaseFont line says otherwise.
	 */
	private boolean baseFont = true;
	/**
	 * Four zeros until a FontBBox line replaces it with however many numbers that line holds.
	 */
	private int[] fontBBox = new int[4];
	private int underlinePosition;
	private int underlineThickness;
	private float capHeight;
	private float xHeight;
	private float ascender;
	private float descender;
	private int stdHW;
	private int stdVW;
	private String encodingScheme;
	private int mappingScheme;
	/**
	 * -1 means no EscChar line was read.
	 */
	private int escChar = -1;
	private String characterSet;
	private int characters;
	private int direction;
	private int[] charWidth;
	private int[] vVector;
	private int[] weightVector;
	private String[] blendDesignPositions;
	private String[] blendAxisTypes;
	/**
	 * Filled from every BlendDesignMap line, so repeated lines add up.
	 */
	private LinkedList<String> blendDesignMap = new LinkedList<String>();

	/**
	 * metrics of the characters, in file order
	 */
	private List<CharacterMetrics> charMetrics = new ArrayList<CharacterMetrics>();
	/**
	 * kerning pairs of the StartKernPairs, StartKernPairs0 and StartKernPairs1 sections
	 */
	private KernPairTable kernPairs = new KernPairTable();
	private LinkedList<TrackKernEntry> trackKerns = new LinkedList<TrackKernEntry>();
	private List<CompositeGlyph2> composites = new ArrayList<CompositeGlyph2>();

	AfmParser() {
		super();
	}

	/**
	 * loads the specified AFM file
	 *
	 * @param file
	 *            the AFM file
	 * @return whether the file is an AFM file
	 * @throws IOException
	 *             error
	 */
	boolean load(FontReader file, boolean isPFBExists, boolean isPFMExists,
			boolean isAFMExists, String pfbFilePath, String pfmFilePath,
			String afmFilePath) throws IOException {
		// The section readers read on from the reader's current position, so they share this field
		// with load. A second load adds to the lists filled by the first.
		this.file = file;
		// An empty file is rejected before anything is read or changed.
		if (file.length() <= 0) {
			return false;
		}
		// Rewound so the header check sees the first line whatever the reader's position was.
		file.seek(0);
		String line = file.readLine();
		// Anything after StartFontMetrics on that line is ignored.
		if (line == null || !line.trim().startsWith("StartFontMetrics")) {
			return false;
		}
		KerningTable kernSection = null;
		while ((line = file.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0) {
				continue;
			}
			// The key is the first whitespace-delimited token and the value the trimmed rest, so
			// "Weight Bold" gives key "Weight" and value "Bold".
			String key = firstToken(line);
			String value = line.substring(key.length()).trim();
			// Lines after EndFontMetrics are not read; a file without it is read to its end.
			if (key.equals("EndFontMetrics")) {
				break;
			} else if (key.equals("StartCharMetrics")) {
				readCharMetrics();
			} else if (key.equals("StartKernPairs") || key.equals("StartKernPairs0")
					|| key.equals("StartKernPairs1")) {
				// StartKernPairs1 fills the table with direction 1, the other two get direction 0.
				// The count is stored but not used to stop reading, which runs to EndKernPairs; a
				// repeated section appends to the same table.
				kernSection = key.equals("StartKernPairs0") ? kernPairs.StartKernPair0
						: key.equals("StartKernPairs1") ? kernPairs.StartKernPair1 : kernPairs.StartKernPair;
				kernSection.setDirection(key.equals("StartKernPairs1") ? 1 : 0);
				kernSection.setStartKernPaircount(toInt(value));
				readKernPairs(kernSection);
			} else if (key.equals("StartTrackKern")) {
				readTrackKerns();
			} else if (key.equals("StartComposites")) {
				readComposites();
			} else {
				// Keys readGlobalEntry does not know are ignored.
				readGlobalEntry(key, value);
			}
		}
		// True whenever the header matched, whether or not EndFontMetrics came.
		isAFMExists = true;
		return isAFMExists;
	}

	/**
	 * Each key overwrites what an earlier line set. Malformed numbers become 0, and a boolean is
	 * true only for "true" in any letter case, so "IsFixedPitch yes" gives false.
	 */
	private void readGlobalEntry(String key, String value) {
		if (key.equals("FontName")) {
			fontName = value;
		} else if (key.equals("FullName")) {
			fullName = value;
		} else if (key.equals("FamilyName")) {
			familyName = value;
		} else if (key.equals("Weight")) {
			weight = value;
		} else if (key.equals("Version")) {
			version = value;
		} else if (key.equals("Notice")) {
			notice = value;
		} else if (key.equals("ItalicAngle")) {
			italicAngle = Double.valueOf(toDouble(value));
		} else if (key.equals("IsFixedPitch")) {
			fixedPitch = Boolean.valueOf(value).booleanValue();
		} else if (key.equals("IsFixedV")) {
			fixedV = Boolean.valueOf(value).booleanValue();
		} else if (key.equals("IsBaseFont")) {
			baseFont = Boolean.valueOf(value).booleanValue();
		} else if (key.equals("FontBBox")) {
			fontBBox = toInts(value);
		} else if (key.equals("UnderlinePosition")) {
			underlinePosition = toInt(value);
		} else if (key.equals("UnderlineThickness")) {
			underlineThickness = toInt(value);
		} else if (key.equals("CapHeight")) {
			capHeight = (float) toDouble(value);
		} else if (key.equals("XHeight")) {
			xHeight = (float) toDouble(value);
		} else if (key.equals("Ascender")) {
			ascender = (float) toDouble(value);
		} else if (key.equals("Descender")) {
			descender = (float) toDouble(value);
		} else if (key.equals("StdHW")) {
			stdHW = toInt(value);
		} else if (key.equals("StdVW")) {
			stdVW = toInt(value);
		} else if (key.equals("EncodingScheme")) {
			encodingScheme = value;
		} else if (key.equals("MappingScheme")) {
			mappingScheme = toInt(value);
		} else if (key.equals("EscChar")) {
			escChar = toInt(value);
		} else if (key.equals("CharacterSet")) {
			characterSet = value;
		} else if (key.equals("Characters")) {
			characters = toInt(value);
		} else if (key.equals("MetricsSets")) {
			// The MetricsSets value is what getDirection returns.
			direction = toInt(value);
		} else if (key.equals("CharWidth")) {
			charWidth = toInts(value);
		} else if (key.equals("VVector")) {
			vVector = toInts(value);
		} else if (key.equals("WeightVector")) {
			// The values are rounded to integers by toInts, so "[0.3 0.7]" gives 0 and 1.
			weightVector = toInts(stripBrackets(value));
		} else if (key.equals("BlendDesignPositions")) {
			blendDesignPositions = toStrings(stripBrackets(value));
		} else if (key.equals("BlendAxisTypes")) {
			blendAxisTypes = toStrings(stripBrackets(value));
		} else if (key.equals("BlendDesignMap")) {
			String[] tokens = toStrings(stripBrackets(value));
			for (int i = 0; i < tokens.length; i++) {
				blendDesignMap.add(tokens[i]);
			}
		}
	}

	/*
	 * reads the lines "C code ; WX width ; N name ; B llx lly urx ury ; L successor ligature ;"
	 */
	private void readCharMetrics() throws IOException {
		// Each line holds parts split at ';', each a key and its value, such as "C 65 ; WX 600 ; N
		// A ;".
		String line;
		while ((line = file.readLine()) != null) {
			line = line.trim();
			// Checked before the empty-line test; reaching the end of the file also ends the
			// section.
			if (line.startsWith("EndCharMetrics")) {
				break;
			}
			if (line.length() == 0) {
				continue;
			}
			CharacterMetrics metrics = new CharacterMetrics();
			// Stays -1 when the line has neither C nor CH.
			metrics.setCharIndex(-1);
			LinkedList<Ligature> ligatures = new LinkedList<Ligature>();
			StringTokenizer parts = new StringTokenizer(line, ";");
			while (parts.hasMoreTokens()) {
				String part = parts.nextToken().trim();
				if (part.length() == 0) {
					continue;
				}
				String key = firstToken(part);
				String value = part.substring(key.length()).trim();
				if (key.equals("C")) {
					metrics.setCharIndex(toInt(value));
				} else if (key.equals("CH")) {
					metrics.setCharInderHex(value);
					// The raw text is kept and the code parsed as hexadecimal without angle
					// brackets, so "<00A0>" gives 160; a value that is not hexadecimal throws
					// NumberFormatException out of load.
					metrics.setCharIndex(Integer.parseInt(stripBrackets(value).replace('<', ' ').replace('>', ' ').trim(), 16));
				} else if (key.equals("WX") || key.equals("W0X")) {
					// WX and W0X set the same two fields, so whichever comes last on the line
					// wins.
					metrics.setWX(toInt(value));
					metrics.setW0X(toInt(value));
				} else if (key.equals("W1X")) {
					metrics.setW1X(toInt(value));
				} else if (key.equals("WY") || key.equals("W0Y")) {
					metrics.setWY(toInt(value));
					metrics.setW0Y(toInt(value));
				} else if (key.equals("W1Y")) {
					metrics.setW1Y(toInt(value));
				} else if (key.equals("W") || key.equals("W0")) {
					metrics.setW(toInts(value));
					metrics.setW0(toInts(value));
				} else if (key.equals("W1")) {
					metrics.setW1(toInts(value));
				} else if (key.equals("VV")) {
					metrics.setVV(toInts(value));
				} else if (key.equals("N")) {
					metrics.setCharName(value);
				} else if (key.equals("B")) {
					// Missing numbers become 0 and extras are dropped, so "B 10 -5 300" gives 10,
					// -5, 300, 0.
					int[] box = toInts(value);
					Integer[] bounding = new Integer[4];
					for (int i = 0; i < 4; i++) {
						bounding[i] = Integer.valueOf(i < box.length ? box[i] : 0);
					}
					metrics.setCharbounding(bounding);
				} else if (key.equals("L")) {
					String[] names = toStrings(value);
					// A ligature part needs a successor and a ligature name; one with fewer is
					// dropped.
					if (names.length >= 2) {
						Ligature ligature = new Ligature();
						ligature.setSuccessor(names[0]);
						ligature.setLigature(names[1]);
						ligatures.add(ligature);
					}
				}
			}
			metrics.setLigature(ligatures);
			// The file-order position, which getCharName(int) also indexes by.
			metrics.setValueOfCharMetrics(charMetrics.size());
			charMetrics.add(metrics);
		}
	}

	/*
	 * reads the lines "KPX first second x", "KPY first second y", "KP first second x y"
	 * and "KPH <hex> <hex> x y"
	 */
	private void readKernPairs(KerningTable table) throws IOException {
		String line;
		while ((line = file.readLine()) != null) {
			line = line.trim();
			if (line.startsWith("EndKernPairs")) {
				break;
			}
			String[] tokens = toStrings(line);
			// Lines with fewer than four tokens, such as a bare comment word, are skipped.
			if (tokens.length < 4) {
				continue;
			}
			KerningPair pair = new KerningPair();
			// For KPH lines the tokens are stored as written, angle brackets included, so lookups
			// must use that form.
			pair.setFirstChar(tokens[1]);
			pair.setSecondChar(tokens[2]);
			if (tokens[0].equals("KPX")) {
				pair.setNumberX(toInt(tokens[3]));
				table.getKPXList().add(pair);
			} else if (tokens[0].equals("KPY")) {
				pair.setNumberY(toInt(tokens[3]));
				table.getKPYList().add(pair);
			} else if (tokens[0].equals("KP") || tokens[0].equals("KPH")) {
				pair.setNumberX(toInt(tokens[3]));
				// KP and KPH take y from the fifth token, or 0 when it is absent; "KP A V -80 0"
				// gives x -80 and y 0.
				pair.setNumberY(tokens.length > 4 ? toInt(tokens[4]) : 0);
				if (tokens[0].equals("KP")) {
					table.getKPList().add(pair);
				} else {
					table.getKPHList().add(pair);
				}
			} else {
				// Lines of an unknown kind reach neither list.
				continue;
			}
			// Each accepted pair is in its kind's list and in the combined list that
			// getKernPairValue searches.
			table.getKernPairList().add(pair);
		}
	}

	/*
	 * reads the lines "TrackKern degree min-ptsize min-kern max-ptsize max-kern"
	 */
	private void readTrackKerns() throws IOException {
		String line;
		while ((line = file.readLine()) != null) {
			line = line.trim();
			if (line.startsWith("EndTrackKern")) {
				break;
			}
			String[] tokens = toStrings(line);
			// Only TrackKern lines with all five numbers are kept.
			if (tokens.length < 6 || !tokens[0].equals("TrackKern")) {
				continue;
			}
			TrackKernEntry entry = new TrackKernEntry();
			entry.setDegree(toDouble(tokens[1]));
			entry.setMinPtsize(toDouble(tokens[2]));
			entry.setMinKern(toDouble(tokens[3]));
			entry.setMaxPtsize(toDouble(tokens[4]));
			entry.setMaxKern(toDouble(tokens[5]));
			entry.setValueOfTrackKern(trackKerns.size());
			trackKerns.add(entry);
		}
	}

	/*
	 * reads the lines "CC name parts ; PCC part dx dy ; ..."
	 */
	private void readComposites() throws IOException {
		String line;
		while ((line = file.readLine()) != null) {
			line = line.trim();
			if (line.startsWith("EndComposites")) {
				break;
			}
			// Reset per line, so a PCC part before the line's CC part is dropped.
			CompositeGlyph2 composite = null;
			StringTokenizer parts = new StringTokenizer(line, ";");
			while (parts.hasMoreTokens()) {
				String[] tokens = toStrings(parts.nextToken());
				if (tokens.length >= 3 && tokens[0].equals("CC")) {
					composite = new CompositeGlyph2();
					composite.setName(tokens[1]);
					// The stated part count is stored, not checked against the PCC parts that
					// follow.
					composite.setNumber(toInt(tokens[2]));
				} else if (tokens.length >= 4 && tokens[0].equals("PCC") && composite != null) {
					CharDelta delta = new CharDelta();
					delta.setChar(tokens[1]);
					delta.setDeltaX(toInt(tokens[2]));
					delta.setDeltaY(toInt(tokens[3]));
					composite.getPCC().add(delta);
				}
			}
			// A line without a CC part adds no composite.
			if (composite != null) {
				composite.setValueOfComposite(composites.size());
				composites.add(composite);
			}
		}
	}

	private static String firstToken(String line) {
		int end = 0;
		// Stops at the first whitespace; a line without any is one whole token.
		while (end < line.length() && !Character.isWhitespace(line.charAt(end))) {
			end++;
		}
		return line.substring(0, end);
	}

	private static String stripBrackets(String value) {
		return value.replace('[', ' ').replace(']', ' ').trim();
	}

	private static String[] toStrings(String value) {
		StringTokenizer tokenizer = new StringTokenizer(value);
		String[] tokens = new String[tokenizer.countTokens()];
		for (int i = 0; i < tokens.length; i++) {
			tokens[i] = tokenizer.nextToken();
		}
		return tokens;
	}

	private static int[] toInts(String value) {
		String[] tokens = toStrings(value);
		int[] numbers = new int[tokens.length];
		for (int i = 0; i < tokens.length; i++) {
			numbers[i] = toInt(tokens[i]);
		}
		return numbers;
	}

	private static int toInt(String value) {
		try {
			// Parsed as a double and rounded, so "12.6" gives 13, while "abc" or an empty string
			// gives 0.
			return (int) Math.round(Double.parseDouble(value.trim()));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double toDouble(String value) {
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/*
	 * finds the metrics of a character by its name, else by its decimal code
	 */
	private CharacterMetrics findMetrics(String charName) {
		// A name match wins, the first entry on duplicates; only when none matches is the text
		// tried as a decimal code, so "65" finds the character with code 65. Both scans are linear
		// on every call.
		for (Iterator<CharacterMetrics> iter = charMetrics.iterator(); iter.hasNext();) {
			CharacterMetrics metrics = iter.next();
			if (charName.equals(metrics.getCharName())) {
				return metrics;
			}
		}
		try {
			// Text that is not a decimal number ends the search with null.
			int code = Integer.parseInt(charName.trim());
			for (Iterator<CharacterMetrics> iter = charMetrics.iterator(); iter.hasNext();) {
				CharacterMetrics metrics = iter.next();
				if (metrics.getCharIndex() == code) {
					return metrics;
				}
			}
		} catch (NumberFormatException e) {
		}
		return null;
	}

	public int[] getCharWidth(String charName, int type) {
		CharacterMetrics metrics = findMetrics(charName);
		if (metrics == null) {
			return null;
		}
		// Type 0 gives W0, type 1 gives W1 and any other type gives W.
		return type == 0 ? metrics.getW0() : type == 1 ? metrics.getW1() : metrics.getW();
	}

	public int[] getCharBounding(String charName) {
		CharacterMetrics metrics = findMetrics(charName);
		if (metrics == null) {
			return null;
		}
		Integer[] bounding = metrics.getCharbounding();
		// The stored boxes always hold four values, zeros filling the gaps, so the result has four
		// entries.
		int[] box = new int[bounding.length];
		for (int i = 0; i < box.length; i++) {
			box[i] = bounding[i].intValue();
		}
		return box;
	}

	public int getDirection() {
		return direction;
	}

	/**
	 * Gives the parts of a composite character as name, x and y displacement
	 * one after the other, or null if the character is no composite.
	 */
	public String[] getCompositeData(String charName) {
		for (Iterator<CompositeGlyph2> iter = composites.iterator(); iter.hasNext();) {
			CompositeGlyph2 composite = iter.next();
			// The first composite with that name answers.
			if (charName.equals(composite.getName())) {
				List<String> data = new ArrayList<String>();
				for (Iterator<CharDelta> parts = composite.getPCC().iterator(); parts.hasNext();) {
					CharDelta delta = parts.next();
					data.add(delta.getChar());
					data.add(String.valueOf(delta.getDeltaX()));
					data.add(String.valueOf(delta.getDeltaY()));
				}
				return data.toArray(new String[data.size()]);
			}
		}
		return null;
	}

	public int getStdHW() {
		return stdHW;
	}

	public int getStdVW() {
		return stdVW;
	}

	public int getMappingScheme() {
		return mappingScheme;
	}

	public String getEncodingScheme() {
		return encodingScheme;
	}

	public int getEscChar() {
		return escChar;
	}

	public String getCharacterSet() {
		return characterSet;
	}

	public String getCharName(String charcode) {
		CharacterMetrics metrics = findMetrics(charcode);
		return metrics == null ? null : metrics.getCharName();
	}

	/**
	 * A position in file order, not a character code; out of range gives null.
	 */
	public String getCharName(int glyphId) {
		if (glyphId < 0 || glyphId >= charMetrics.size()) {
			return null;
		}
		return charMetrics.get(glyphId).getCharName();
	}

	/**
	 * Missing characters give 0 from the single-value getters and null from the array getters
	 * below.
	 */
	public int getCharWidth_WX(String charcode) {
		CharacterMetrics metrics = findMetrics(charcode);
		return metrics == null ? 0 : metrics.getWX();
	}

	public int getCharWidth_W0X(String charcode) {
		CharacterMetrics metrics = findMetrics(charcode);
		return metrics == null ? 0 : metrics.getW0X();
	}

	public int getCharWidth_W1X(String charcode) {
		CharacterMetrics metrics = findMetrics(charcode);
		return metrics == null ? 0 : metrics.getW1X();
	}

	public int getCharWidth_W1Y(String charcode) {
		CharacterMetrics metrics = findMetrics(charcode);
		return metrics == null ? 0 : metrics.getW1Y();
	}

	public int getCharWidth_W0Y(String charcode) {
		CharacterMetrics metrics = findMetrics(charcode);
		return metrics == null ? 0 : metrics.getW0Y();
	}

	public int getCharWidth_WY(String charcode) {
		CharacterMetrics metrics = findMetrics(charcode);
		return metrics == null ? 0 : metrics.getWY();
	}

	public int[] getCharWidth_W(String charcode) {
		CharacterMetrics metrics = findMetrics(charcode);
		return metrics == null ? null : metrics.getW();
	}

	public int[] getCharWidth_W0(String charcode) {
		CharacterMetrics metrics = findMetrics(charcode);
		return metrics == null ? null : metrics.getW0();
	}

	public int[] getCharWidth_W1(String charcode) {
		CharacterMetrics metrics = findMetrics(charcode);
		return metrics == null ? null : metrics.getW1();
	}

	public int[] getFontBBox() {
		// The array itself is returned.
		return fontBBox;
	}

	public int[] getVVector(String charcode) {
		CharacterMetrics metrics = findMetrics(charcode);
		return metrics == null ? null : metrics.getVV();
	}

	public int getCharacters() {
		return characters;
	}

	public String getVersion() {
		return version;
	}

	public String getNotice() {
		return notice;
	}

	public String getFontName() {
		return fontName;
	}

	public String getFullName() {
		return fullName;
	}

	public String getFamilyName() {
		return familyName;
	}

	public String getWeight() {
		return weight;
	}

	public Double getItalicAngle() {
		return italicAngle;
	}

	public float getCapHeight() {
		return capHeight;
	}

	public boolean isBaseFont() {
		return baseFont;
	}

	public boolean isFixedPitch() {
		return fixedPitch;
	}

	public boolean isFixedV() {
		return fixedV;
	}

	public float getXHeight() {
		return xHeight;
	}

	public float getAscender() {
		return ascender;
	}

	public float getDescender() {
		return descender;
	}

	public int[] getWeightVector() {
		return weightVector;
	}

	public String[] getBlendDesignPositions() {
		return blendDesignPositions;
	}

	public String[] getBlendAxisTypes() {
		return blendAxisTypes;
	}

	public LinkedList<String> getBlendDesignMap() {
		return blendDesignMap;
	}

	/**
	 * Gives degree, minimum point size, minimum kern, maximum point size and
	 * maximum kern of every track kern entry one after the other.
	 */
	public LinkedList<Double> getTrackKernData() {
		// Five values per entry in file order, so entry k starts at index 5 * k.
		LinkedList<Double> data = new LinkedList<Double>();
		for (Iterator<TrackKernEntry> iter = trackKerns.iterator(); iter.hasNext();) {
			TrackKernEntry entry = iter.next();
			data.add(Double.valueOf(entry.getDegree()));
			data.add(Double.valueOf(entry.getMinPtsize()));
			data.add(Double.valueOf(entry.getMinKern()));
			data.add(Double.valueOf(entry.getMaxPtsize()));
			data.add(Double.valueOf(entry.getMaxKern()));
		}
		return data;
	}

	/**
	 * Gives every kerning pair of the two glyphs, of all kern pair sections, as
	 * first name, second name, x and y kerning.
	 */
	public LinkedList<LinkedList<String>> getKernPairValue(String glyph1, String glyph2) {
		LinkedList<LinkedList<String>> values = new LinkedList<LinkedList<String>>();
		// All three tables are searched in this order, so a pair given on both a KPX and a KPY
		// line appears twice. "KPX A V -80" gives "A", "V", "-80" and the pair's y.
		KerningTable[] tables = { kernPairs.StartKernPair, kernPairs.StartKernPair0, kernPairs.StartKernPair1 };
		for (int i = 0; i < tables.length; i++) {
			for (Iterator<KerningPair> iter = tables[i].getKernPairList().iterator(); iter.hasNext();) {
				KerningPair pair = iter.next();
				if (glyph1.equals(pair.getFirstChar()) && glyph2.equals(pair.getSecondChar())) {
					LinkedList<String> value = new LinkedList<String>();
					value.add(pair.getFirstChar());
					value.add(pair.getSecondChar());
					value.add(String.valueOf(pair.getNumberX()));
					value.add(String.valueOf(pair.getNumberY()));
					values.add(value);
				}
			}
		}
		return values;
	}

	public int getUnderlinePosition() {
		return underlinePosition;
	}

	public int getUnderlineThickness() {
		return underlineThickness;
	}

	public int getCharIndex(String charName) {
		CharacterMetrics metrics = findMetrics(charName);
		// -1 both when no character matches and when the match had no C or CH code.
		return metrics == null ? -1 : metrics.getCharIndex();
	}

	public int[] getCharWidth() {
		return charWidth;
	}

	public int[] getVVector() {
		return vVector;
	}
}
