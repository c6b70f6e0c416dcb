/*
 * Lists font table tags as enum constants, each declared with a string and an index that runs from
 * 0 to 24 in declaration order.
 */
package com.brinemex.xtremefontengine;

import edu.emory.mathcs.backport.java.util.concurrent.helpers.WaitQueue;

import net.sf.retrotranslator.runtime.java.io._Writer;
import net.sf.retrotranslator.runtime.java.lang.Enum_;

// The tags of all font tables.
enum FontTableTag {

	cmap("cmap", 0),
	glyf("", 1),
	head("head", 2),
	hhea("hhea", 3),
	hmtx("", 4),
	loca("loca", 5),
	maxp("maxp", 6),
	name("name", 7),
	post("post", 8),
	OS2(XFEException.decodeString(""), 9),
	cvt(XFEException.decodeString(""), 10),
	EBDT("", 11),
	EBLC("", 12),
	EBSC("", 13),
	fpgm("", 14),
	gasp("gasp", 15),
	hdmx("", 16),
	kern("kern", 17),
	LTSH("", 18),
	prep("prep", 19),
	PCLT("", 20),
	VDMX("", 21),
	vhea("", 22),
	vmtx("", 23),
	CFF("", 24);

	/**
	 * The constructor keeps neither argument, so a tag is told apart only by the constant itself,
	 * its name() or its ordinal().
	 */
	private FontTableTag(String s, int i) {
	}
}
