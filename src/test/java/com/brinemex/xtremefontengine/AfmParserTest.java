/*
 * Tests the AFM metrics parser against an installed system font and against a small inline AFM
 * text. The system-font test is skipped when the file is absent. The inline text covers parts the
 * system font may lack: an italic angle, a ligature entry, an unencoded glyph, track kerning and a
 * composite character. A header from another font format must make load return false.
 */
package com.brinemex.xtremefontengine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class AfmParserTest {

	private static final Path NIMBUS_AFM = Paths.get("/usr/share/fonts/type1/urw-base35/NimbusRoman-Regular.afm");

	/**
	 * Runs load with three false flags and three nulls and fails the test unless it returns true,
	 * so each test gets a parser that has already read its data.
	 */
	private static AfmParser load(byte[] data) throws Exception {
		AfmParser parser = new AfmParser();
		assertTrue(parser.load(new FontDataReader(data), false, false, false, null, null, null));
		return parser;
	}

	@Test
	void readsNamesMetricsAndKerningOfASystemFont() throws Exception {
		// assumeTrue marks the test as skipped, not failed, when the font package is missing.
		assumeTrue(Files.exists(NIMBUS_AFM), "fonts-urw-base35 is not installed");
		AfmParser afm = load(Files.readAllBytes(NIMBUS_AFM));
		assertEquals("NimbusRoman-Regular", afm.getFontName());
		assertEquals("Nimbus Roman", afm.getFamilyName());
		assertEquals(662f, afm.getCapHeight());
		assertFalse(afm.isFixedPitch());
		// Widths are looked up by glyph name, and the lookup also accepts the decimal character
		// code as a string: "32" gives 250.
		assertEquals(722, afm.getCharWidth_WX("A"));
		assertEquals(250, afm.getCharWidth_WX("32"));
		// The glyph box comes from the B entry as left, bottom, right, top.
		assertArrayEquals(new int[] { 15, 0, 706, 674 }, afm.getCharBounding("A"));
		assertEquals(65, afm.getCharIndex("A"));
		// Kerning comes back as a list of pairs, each pair a list of strings: first glyph, second
		// glyph, x and y adjustment.
		assertEquals(Arrays.asList(Arrays.asList("A", "V", "-128", "0")), afm.getKernPairValue("A", "V"));
	}

	@Test
	void readsCompositesTrackKerningAndLigatures() throws Exception {
		// ISO-8859-1 text in AFM layout. "C -1" defines an unencoded glyph, and "L i fi" says f
		// followed by i forms the fi ligature.
		String text = "StartFontMetrics 2.0\n"
				+ "FontName Test-Regular\n"
				+ "ItalicAngle -12.5\n"
				+ "FontBBox -10 -200 900 800\n"
				+ "StartCharMetrics 2\n"
				+ "C 102 ; WX 300 ; N f ; B 10 0 320 700 ; L i fi ;\n"
				+ "C -1 ; WX 500 ; N fi ; B 10 0 480 700 ;\n"
				+ "EndCharMetrics\n"
				+ "StartKernData\n"
				+ "StartTrackKern 1\n"
				+ "TrackKern -1 9 -0.03 90 -0.1\n"
				+ "EndTrackKern\n"
				+ "StartKernPairs 1\n"
				+ "KP f i -20 5\n"
				+ "EndKernPairs\n"
				+ "EndKernData\n"
				+ "StartComposites 1\n"
				+ "CC Aacute 2 ; PCC A 0 0 ; PCC acute 194 226 ;\n"
				+ "EndComposites\n"
				+ "EndFontMetrics\n";
		AfmParser afm = load(text.getBytes("ISO-8859-1"));
		assertEquals(-12.5, afm.getItalicAngle().doubleValue());
		assertArrayEquals(new int[] { -10, -200, 900, 800 }, afm.getFontBBox());
		// Names are indexed by their order in the metrics section, starting at 0: f is 0, fi is 1.
		assertEquals("fi", afm.getCharName(1));
		// getCharIndex returns the C code, which is -1 for the unencoded fi.
		assertEquals(-1, afm.getCharIndex("fi"));
		// The five TrackKern numbers come back as doubles in file order: degree, then minimum
		// point size and kern, then maximum point size and kern.
		assertEquals(Arrays.asList(-1.0, 9.0, -0.03, 90.0, -0.1), afm.getTrackKernData());
		assertEquals(Arrays.asList(Arrays.asList("f", "i", "-20", "5")), afm.getKernPairValue("f", "i"));
		// The composite is flattened into name, x offset and y offset for each PCC part, and the
		// part count 2 is dropped.
		assertArrayEquals(new String[] { "A", "0", "0", "acute", "194", "226" }, afm.getCompositeData("Aacute"));
	}

	@Test
	void rejectsDataThatIsNoAfm() throws Exception {
		// A Type 1 font header is not AFM data, so load returns false instead of throwing.
		assertFalse(new AfmParser().load(new FontDataReader("%!PS-AdobeFont-1.0\n".getBytes("ISO-8859-1")),
				false, false, false, null, null, null));
	}
}
