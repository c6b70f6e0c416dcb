/*
 * Builds one shared table that maps small integer indices to PostScript glyph names for the
 * standard Macintosh glyph set, filling it through the add method inherited from SidNameTable. All
 * filling happens in the static initializer. The JVM runs that block once, when the class is first
 * initialized, so every entry from 1 to 228 is in place before newInstance can return. The
 * constructor is private and newInstance hands back that same object, so every caller shares one
 * table rather than getting a separate copy of it.
 */
package com.brinemex.xtremefontengine;

import net.sf.retrotranslator.runtime.java.io._Flushable;

/**
 * Stores the PostScript glyph names 
 * that correspond to the standard Macintosh glyph set. 
 */

class MacGlyphNameTable extends SidNameTable {

	/**
	 * Holds the only instance of this class. Being static final, it is assigned exactly once, in
	 * the static block below, and cannot be replaced or cleared afterwards.
	 */
	private static final MacGlyphNameTable instance;
	
	static {
		// The object has to exist before any of the add calls below, because each of them fills
		// this instance. The private constructor can only be reached from inside this class, and
		// this is the one place it is called.
		instance = new MacGlyphNameTable();
		
		// Initializing the glyph set.
		instance.add(1, "");
		// decodeString is a static method of XFEException used here as a plain helper, so no
		// exception object is created. Because it runs during class initialization, an exception
		// thrown from any of these calls would abort the static block. The class would then fail
		// to initialize, surfacing as ExceptionInInitializerError on first use and
		// NoClassDefFoundError on later attempts.
		instance.add(2, XFEException.decodeString(""));
		instance.add(3, XFEException.decodeString(""));
		instance.add(4, XFEException.decodeString(""));
		instance.add(5, XFEException.decodeString(""));
		instance.add(6, "");
		instance.add(7, XFEException.decodeString(""));
		instance.add(8, XFEException.decodeString(""));
		instance.add(9, XFEException.decodeString(""));
		instance.add(10, XFEException.decodeString(""));
		instance.add(11, XFEException.decodeString(""));
		instance.add(12, XFEException.decodeString(""));
		instance.add(13, XFEException.decodeString(""));
		instance.add(14, "");
		instance.add(15, XFEException.decodeString(""));
		instance.add(16, XFEException.decodeString(""));
		instance.add(17, XFEException.decodeString(""));
		instance.add(18, XFEException.decodeString(""));
		instance.add(19, XFEException.decodeString(""));
		instance.add(20, XFEException.decodeString(""));
		instance.add(21, XFEException.decodeString(""));
		instance.add(22, XFEException.decodeString(""));
		instance.add(23, XFEException.decodeString(""));
		instance.add(24, XFEException.decodeString(""));
		instance.add(25, XFEException.decodeString(""));
		instance.add(26, XFEException.decodeString(""));
		instance.add(27, XFEException.decodeString(""));
		instance.add(28, XFEException.decodeString(""));
		instance.add(29, XFEException.decodeString(""));
		instance.add(30, XFEException.decodeString(""));
		instance.add(31, XFEException.decodeString(""));
		instance.add(32, XFEException.decodeString(""));
		instance.add(33, XFEException.decodeString(""));
		// Indices 34 through 57 are all handed to add directly, without decodeString. They are
		// stored the same way as the decoded entries around them.
		instance.add(34, "");
		instance.add(35, "");
		instance.add(36, "");
		instance.add(37, "");
		instance.add(38, "");
		instance.add(39, "");
		instance.add(40, "");
		instance.add(41, "");
		instance.add(42, "");
		instance.add(43, "");
		instance.add(44, "");
		instance.add(45, "");
		instance.add(46, "");
		instance.add(47, "");
		instance.add(48, "");
		instance.add(49, "");
		instance.add(50, "");
		instance.add(51, "");
		instance.add(52, "");
		instance.add(53, "");
		instance.add(54, "");
		instance.add(55, "");
		instance.add(56, "");
		instance.add(57, "");
		instance.add(58, XFEException.decodeString(""));
		instance.add(59, XFEException.decodeString(""));
		instance.add(60, XFEException.decodeString(""));
		instance.add(61, XFEException.decodeString(""));
		instance.add(62, XFEException.decodeString(""));
		instance.add(63, XFEException.decodeString(""));
		instance.add(64, "");
		instance.add(65, XFEException.decodeString(""));
		instance.add(66, XFEException.decodeString(""));
		instance.add(67, "");
		instance.add(68, "");
		instance.add(69, "");
		instance.add(70, XFEException.decodeString(""));
		instance.add(71, "");
		instance.add(72, "");
		instance.add(73, "");
		instance.add(74, "");
		instance.add(75, "");
		instance.add(76, "");
		instance.add(77, "");
		instance.add(78, "");
		instance.add(79, "");
		instance.add(80, XFEException.decodeString(""));
		instance.add(81, "");
		instance.add(82, "");
		instance.add(83, "");
		instance.add(84, "");
		instance.add(85, "");
		instance.add(86, "");
		instance.add(87, "");
		instance.add(88, "");
		instance.add(89, "");
		instance.add(90, "");
		instance.add(91, XFEException.decodeString(""));
		instance.add(92, XFEException.decodeString(""));
		// Index 93 is stored with the readable literal bar, passed to add exactly as written
		// without going through decodeString.
		instance.add(93, "bar");
		instance.add(94, XFEException.decodeString(""));
		instance.add(95, XFEException.decodeString(""));
		instance.add(96, XFEException.decodeString(""));
		instance.add(97, XFEException.decodeString(""));
		instance.add(98, XFEException.decodeString(""));
		instance.add(99, XFEException.decodeString(""));
		instance.add(100, XFEException.decodeString(""));
		instance.add(101, XFEException.decodeString(""));
		instance.add(102, XFEException.decodeString(""));
		instance.add(103, XFEException.decodeString(""));
		instance.add(104, XFEException.decodeString(""));
		instance.add(105, XFEException.decodeString(""));
		instance.add(106, XFEException.decodeString(""));
		instance.add(107, XFEException.decodeString(""));
		instance.add(108, XFEException.decodeString(""));
		instance.add(109, XFEException.decodeString(""));
		instance.add(110, XFEException.decodeString(""));
		instance.add(111, XFEException.decodeString(""));
		instance.add(112, XFEException.decodeString(""));
		instance.add(113, XFEException.decodeString(""));
		instance.add(114, XFEException.decodeString(""));
		instance.add(115, "");
		instance.add(116, "");
		instance.add(117, XFEException.decodeString(""));
		instance.add(118, XFEException.decodeString(""));
		instance.add(119, XFEException.decodeString(""));
		instance.add(120, XFEException.decodeString(""));
		instance.add(121, XFEException.decodeString(""));
		instance.add(122, XFEException.decodeString(""));
		instance.add(123, XFEException.decodeString(""));
		instance.add(124, XFEException.decodeString(""));
		instance.add(125, XFEException.decodeString(""));
		instance.add(126, XFEException.decodeString(""));
		instance.add(127, XFEException.decodeString(""));
		instance.add(128, XFEException.decodeString(""));
		instance.add(129, XFEException.decodeString(""));
		instance.add(130, XFEException.decodeString(""));
		instance.add(131, XFEException.decodeString(""));
		instance.add(132, XFEException.decodeString(""));
		instance.add(133, XFEException.decodeString(""));
		instance.add(134, XFEException.decodeString(""));
		instance.add(135, XFEException.decodeString(""));
		instance.add(136, XFEException.decodeString(""));
		instance.add(137, XFEException.decodeString(""));
		instance.add(138, XFEException.decodeString(""));
		instance.add(139, XFEException.decodeString(""));
		instance.add(140, XFEException.decodeString(""));
		instance.add(141, XFEException.decodeString(""));
		instance.add(142, "");
		instance.add(143, XFEException.decodeString(""));
		instance.add(144, XFEException.decodeString(""));
		instance.add(145, XFEException.decodeString(""));
		instance.add(146, XFEException.decodeString(""));
		instance.add(147, XFEException.decodeString(""));
		instance.add(148, XFEException.decodeString(""));
		instance.add(149, XFEException.decodeString(""));
		instance.add(150, XFEException.decodeString(""));
		instance.add(151, XFEException.decodeString(""));
		instance.add(152, XFEException.decodeString(""));
		instance.add(153, XFEException.decodeString(""));
		instance.add(154, XFEException.decodeString(""));
		instance.add(155, XFEException.decodeString(""));
		instance.add(156, XFEException.decodeString(""));
		instance.add(157, XFEException.decodeString(""));
		instance.add(158, XFEException.decodeString(""));
		instance.add(159, XFEException.decodeString(""));
		instance.add(160, XFEException.decodeString(""));
		instance.add(161, XFEException.decodeString(""));
		instance.add(162, XFEException.decodeString(""));
		instance.add(163, XFEException.decodeString(""));
		instance.add(164, XFEException.decodeString(""));
		instance.add(165, XFEException.decodeString(""));
		instance.add(166, XFEException.decodeString(""));
		instance.add(167, XFEException.decodeString(""));
		instance.add(168, XFEException.decodeString(""));
		instance.add(169, XFEException.decodeString(""));
		instance.add(170, XFEException.decodeString(""));
		instance.add(171, XFEException.decodeString(""));
		instance.add(172, XFEException.decodeString(""));
		instance.add(173, XFEException.decodeString(""));
		instance.add(174, XFEException.decodeString(""));
		instance.add(175, XFEException.decodeString(""));
		instance.add(176, XFEException.decodeString(""));
		instance.add(177, XFEException.decodeString(""));
		instance.add(178, XFEException.decodeString(""));
		instance.add(179, XFEException.decodeString(""));
		instance.add(180, XFEException.decodeString(""));
		instance.add(181, XFEException.decodeString(""));
		instance.add(182, XFEException.decodeString(""));
		instance.add(183, XFEException.decodeString(""));
		instance.add(184, XFEException.decodeString(""));
		instance.add(185, XFEException.decodeString(""));
		instance.add(186, XFEException.decodeString(""));
		instance.add(187, XFEException.decodeString(""));
		instance.add(188, XFEException.decodeString(""));
		instance.add(189, XFEException.decodeString(""));
		instance.add(190, XFEException.decodeString(""));
		instance.add(191, XFEException.decodeString(""));
		instance.add(192, XFEException.decodeString(""));
		instance.add(193, XFEException.decodeString(""));
		instance.add(194, XFEException.decodeString(""));
		instance.add(195, XFEException.decodeString(""));
		instance.add(196, XFEException.decodeString(""));
		instance.add(197, XFEException.decodeString(""));
		instance.add(198, XFEException.decodeString(""));
		instance.add(199, XFEException.decodeString(""));
		instance.add(200, XFEException.decodeString(""));
		instance.add(201, XFEException.decodeString(""));
		instance.add(202, XFEException.decodeString(""));
		instance.add(203, XFEException.decodeString(""));
		instance.add(204, XFEException.decodeString(""));
		instance.add(205, XFEException.decodeString(""));
		instance.add(206, XFEException.decodeString(""));
		instance.add(207, XFEException.decodeString(""));
		instance.add(208, XFEException.decodeString(""));
		instance.add(209, XFEException.decodeString(""));
		instance.add(210, XFEException.decodeString(""));
		instance.add(211, XFEException.decodeString(""));
		instance.add(212, XFEException.decodeString(""));
		instance.add(213, XFEException.decodeString(""));
		instance.add(214, XFEException.decodeString(""));
		instance.add(215, XFEException.decodeString(""));
		instance.add(216, XFEException.decodeString(""));
		instance.add(217, XFEException.decodeString(""));
		instance.add(218, XFEException.decodeString(""));
		instance.add(219, XFEException.decodeString(""));
		instance.add(220, XFEException.decodeString(""));
		instance.add(221, XFEException.decodeString(""));
		instance.add(222, XFEException.decodeString(""));
		instance.add(223, XFEException.decodeString(""));
		instance.add(224, XFEException.decodeString(""));
		instance.add(225, XFEException.decodeString(""));
		instance.add(226, XFEException.decodeString(""));
		instance.add(227, XFEException.decodeString(""));
		// This is the last entry. Indices 1 through 228 each appear exactly once, with no gaps, so
		// this block adds 228 names in total and gives nothing to any index outside that range.
		instance.add(228, XFEException.decodeString(""));		
	}

	/**
	 * Private, so no code outside this class can build a second table. The static block above is
	 * its only caller.
	 */
	private MacGlyphNameTable() {}
	
	/**
     * Returns the shared table of standard Macintosh PostScript glyph names.
     */
	
	public static MacGlyphNameTable newInstance()
	{
		// Despite the method's name, nothing is created here: every call returns the same object
		// built in the static block. Any change made to it through inherited methods is therefore
		// seen by every other holder of the table.
		return instance;
	}

}
