package com.brinemex.xtremefontengine;

import edu.emory.mathcs.backport.java.util.concurrent.helpers.WaitQueue;

import net.sf.retrotranslator.runtime.java.io._Writer;
import net.sf.retrotranslator.runtime.java.lang.Enum_;

// The tags of all font tables.
final class FontTableTag extends Enum_ {

	public static final FontTableTag cmap = new FontTableTag("cmap", 0);
	public static final FontTableTag glyf = new FontTableTag("", 1);
	public static final FontTableTag head = new FontTableTag("head", 2);
	public static final FontTableTag hhea = new FontTableTag("hhea", 3);
	public static final FontTableTag hmtx = new FontTableTag("", 4);
	public static final FontTableTag loca = new FontTableTag("loca", 5);
	public static final FontTableTag maxp = new FontTableTag("maxp", 6);
	public static final FontTableTag name = new FontTableTag("name", 7);
	public static final FontTableTag post = new FontTableTag("post", 8);
	public static final FontTableTag OS2 = new FontTableTag(XFEException.decodeString(""), 9);
	public static final FontTableTag cvt = new FontTableTag(XFEException.decodeString(""), 10);
	public static final FontTableTag EBDT = new FontTableTag("", 11);
	public static final FontTableTag EBLC = new FontTableTag("", 12);
	public static final FontTableTag EBSC = new FontTableTag("", 13);
	public static final FontTableTag fpgm = new FontTableTag("", 14);
	public static final FontTableTag gasp = new FontTableTag("gasp", 15);
	public static final FontTableTag hdmx = new FontTableTag("", 16);
	public static final FontTableTag kern = new FontTableTag("kern", 17);
	public static final FontTableTag LTSH = new FontTableTag("", 18);
	public static final FontTableTag prep = new FontTableTag("prep", 19);
	public static final FontTableTag PCLT = new FontTableTag("", 20);
	public static final FontTableTag VDMX = new FontTableTag("", 21);
	public static final FontTableTag vhea = new FontTableTag("", 22);
	public static final FontTableTag vmtx = new FontTableTag("", 23);
	public static final FontTableTag CFF = new FontTableTag("", 24);

	private static final FontTableTag[] VALUES = new FontTableTag[] {cmap, glyf, head, hhea, hmtx, loca, maxp, name,
			post, OS2, cvt, EBDT, EBLC, EBSC, fpgm, gasp, hdmx, kern, LTSH, prep, PCLT, VDMX, vhea, vmtx, CFF};

	private FontTableTag(String s, int i) {
		super(s, i);
	}

	public static FontTableTag[] values() {
		return VALUES.clone();
	}

	public int compareTo(Object o) {
		return super.compareTo((Enum_) o);
	}

	public static FontTableTag valueOf(String name) {
		return (FontTableTag) Enum_.valueOf(FontTableTag.class, name);
	}
}
