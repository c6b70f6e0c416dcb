/*
 * Builds one shared table that pairs each character code from 0 to 255 with a second integer,
 * filling it through the inherited add in a static block that runs once when the class is
 * initialized. Callers reach the table only through newInstance, which returns that same object
 * every time, and the private constructor stops other code from creating more. Each code is added
 * exactly once and in ascending order, and a large share of codes are paired with 0.
 */
package com.brinemex.xtremefontengine;

class MacCharsetMap extends EncodingTable
{
    /**
     * Java runs static initializers in source order, so instance already exists when the block
     * below calls add; placing the block above this declaration would leave instance null there
     * and make the first add throw a NullPointerException during class initialization.
     */
    private static final MacCharsetMap instance = new MacCharsetMap();
    /**
     * The block runs once, before newInstance can first return, so every caller sees the finished
     * table; nothing in this class adds entries after it.
     */
    static
    {
        // Codes 0 through 31, thirty-two in all, are each paired with 0, whether or not the
        // trailing note marks them. Because many codes across the table share 0, the value 0 alone
        // cannot tell which code it came from.
        instance.add(new Integer(0), new Integer(0));        // <NULL>
        instance.add(new Integer(1), new Integer(0));        // <non marking>
        instance.add(new Integer(2), new Integer(0));        // <non marking>
        instance.add(new Integer(3), new Integer(0));        // <non marking>
        instance.add(new Integer(4), new Integer(0));
        instance.add(new Integer(5), new Integer(0));
        instance.add(new Integer(6), new Integer(0));        // <non marking>
        instance.add(new Integer(7), new Integer(0));        // <non marking>
        instance.add(new Integer(8), new Integer(0));        // <non marking>
        instance.add(new Integer(9), new Integer(0));        // <non marking>
        instance.add(new Integer(10), new Integer(0));       // <non marking>
        instance.add(new Integer(11), new Integer(0));       // <non marking>
        instance.add(new Integer(12), new Integer(0));       // <non marking>
        instance.add(new Integer(13), new Integer(0));       // <non marking>
        instance.add(new Integer(14), new Integer(0));       // <non marking>
        instance.add(new Integer(15), new Integer(0));       // <non marking>
        instance.add(new Integer(16), new Integer(0));       // <non marking>
        instance.add(new Integer(17), new Integer(0));       // <non marking>
        instance.add(new Integer(18), new Integer(0));       // <non marking>
        instance.add(new Integer(19), new Integer(0));       // <non marking>
        instance.add(new Integer(20), new Integer(0));       // <non marking>
        instance.add(new Integer(21), new Integer(0));       // <non marking>
        instance.add(new Integer(22), new Integer(0));       // <non marking>
        instance.add(new Integer(23), new Integer(0));       // <non marking>
        instance.add(new Integer(24), new Integer(0));       // <non marking>
        instance.add(new Integer(25), new Integer(0));       // <non marking>
        instance.add(new Integer(26), new Integer(0));       // <non marking>
        instance.add(new Integer(27), new Integer(0));       // <non marking>
        instance.add(new Integer(28), new Integer(0));       // <non marking>
        instance.add(new Integer(29), new Integer(0));       // <non marking>
        instance.add(new Integer(30), new Integer(0));       // <non marking>
        instance.add(new Integer(31), new Integer(0));       // <non marking>
        // Code 32 is the only code paired with 1, and the first one paired with anything other
        // than 0.
        instance.add(new Integer(32), new Integer(1));       // space
        // From here most nonzero values climb by one each time a code gets a nonzero entry,
        // skipping the codes set to 0: 33 takes 229, 34 takes 230, 35 takes 0, and 36 resumes with
        // 231 rather than 232.
        instance.add(new Integer(33), new Integer(229));     // exclam
        instance.add(new Integer(34), new Integer(230));     // quotedbl
        instance.add(new Integer(35), new Integer(0));       // numbersign
        // Codes 36 through 43 run unbroken as the code plus 195, from 231 at 36 to 238 at 43.
        instance.add(new Integer(36), new Integer(231));     // dollar
        instance.add(new Integer(37), new Integer(232));     // percent
        instance.add(new Integer(38), new Integer(233));     // ampersand
        instance.add(new Integer(39), new Integer(234));     // quotesingle
        instance.add(new Integer(40), new Integer(235));     // parenleft
        instance.add(new Integer(41), new Integer(236));     // parenright
        instance.add(new Integer(42), new Integer(237));     // asterisk
        instance.add(new Integer(43), new Integer(238));     // plus
        // Codes 44 to 47 break the climb with 13, 14, 15 and 99; the climb picks up at 48 with
        // 239, one past the 238 given to 43, so these four do not consume numbers from it.
        instance.add(new Integer(44), new Integer(13));      // comma
        instance.add(new Integer(45), new Integer(14));      // hyphen
        instance.add(new Integer(46), new Integer(15));      // period
        instance.add(new Integer(47), new Integer(99));      // slash
        // The digits 48 through 57 run unbroken as the code plus 191: 48 gives 239 and 57 gives
        // 248.
        instance.add(new Integer(48), new Integer(239));     // zero
        instance.add(new Integer(49), new Integer(240));     // one
        instance.add(new Integer(50), new Integer(241));     // two
        instance.add(new Integer(51), new Integer(242));     // three
        instance.add(new Integer(52), new Integer(243));     // four
        instance.add(new Integer(53), new Integer(244));     // five
        instance.add(new Integer(54), new Integer(245));     // six
        instance.add(new Integer(55), new Integer(246));     // seven
        instance.add(new Integer(56), new Integer(247));     // eight
        instance.add(new Integer(57), new Integer(248));     // nine
        // 58 and 59 take 27 and 28 outside the climb, and 60 continues it with 249, one past the
        // 248 at 57.
        instance.add(new Integer(58), new Integer(27));      // colon
        instance.add(new Integer(59), new Integer(28));      // semicolon
        instance.add(new Integer(60), new Integer(249));     // less
        instance.add(new Integer(61), new Integer(250));     // equal
        instance.add(new Integer(62), new Integer(251));     // greater
        instance.add(new Integer(63), new Integer(252));     // question
        // 64 is paired with 0 and consumes no number, so 65 follows the 252 at 63 with 253.
        instance.add(new Integer(64), new Integer(0));       // at
        // 65 through 69 run as the code plus 188, from 253 to 257.
        instance.add(new Integer(65), new Integer(253));     // A
        instance.add(new Integer(66), new Integer(254));     // B
        instance.add(new Integer(67), new Integer(255));     // C
        instance.add(new Integer(68), new Integer(256));     // D
        instance.add(new Integer(69), new Integer(257));     // E
        // Capital letters are sparse: 70, 71, 72, 74, 75, 80, 81 and 85 are paired with 0, and the
        // climb jumps over them, so 257 at 69 is followed by 258 at 73.
        instance.add(new Integer(70), new Integer(0));       // F
        instance.add(new Integer(71), new Integer(0));       // G
        instance.add(new Integer(72), new Integer(0));       // H
        instance.add(new Integer(73), new Integer(258));     // I
        instance.add(new Integer(74), new Integer(0));       // J
        instance.add(new Integer(75), new Integer(0));       // K
        // 76 through 79 take 259 to 262 back to back, the code plus 183.
        instance.add(new Integer(76), new Integer(259));     // L
        instance.add(new Integer(77), new Integer(260));     // M
        instance.add(new Integer(78), new Integer(261));     // N
        instance.add(new Integer(79), new Integer(262));     // O
        instance.add(new Integer(80), new Integer(0));       // P
        instance.add(new Integer(81), new Integer(0));       // Q
        // 82 to 84 take 263 to 265; then 85 is 0 and 86 continues with 266.
        instance.add(new Integer(82), new Integer(263));     // R
        instance.add(new Integer(83), new Integer(264));     // S
        instance.add(new Integer(84), new Integer(265));     // T
        instance.add(new Integer(85), new Integer(0));       // U
        instance.add(new Integer(86), new Integer(266));     // V
        // 87 and 88 take 109 and 110 outside the climb, so 89 gets 267, one past the 266 at 86.
        instance.add(new Integer(87), new Integer(109));     // W
        instance.add(new Integer(88), new Integer(110));     // X
        instance.add(new Integer(89), new Integer(267));     // Y
        instance.add(new Integer(90), new Integer(268));     // Z
        instance.add(new Integer(91), new Integer(269));     // bracketleft
        // 92 is paired with 0, between the 269 at 91 and the 270 at 93.
        instance.add(new Integer(92), new Integer(0));       // backslash
        instance.add(new Integer(93), new Integer(270));     // bracketright
        instance.add(new Integer(94), new Integer(271));     // asciicircum
        instance.add(new Integer(95), new Integer(272));     // underscore
        instance.add(new Integer(96), new Integer(273));     // grave
        // Codes 97 through 122 form an unbroken run where the value is the code plus 177: 97 gives
        // 274, 109 gives 286 and 122 gives 299.
        instance.add(new Integer(97), new Integer(274));     // a
        instance.add(new Integer(98), new Integer(275));     // b
        instance.add(new Integer(99), new Integer(276));     // c
        instance.add(new Integer(100), new Integer(277));     // d
        instance.add(new Integer(101), new Integer(278));     // e
        instance.add(new Integer(102), new Integer(279));     // f
        instance.add(new Integer(103), new Integer(280));     // g
        instance.add(new Integer(104), new Integer(281));     // h
        instance.add(new Integer(105), new Integer(282));     // i
        instance.add(new Integer(106), new Integer(283));     // j
        instance.add(new Integer(107), new Integer(284));     // k
        instance.add(new Integer(108), new Integer(285));     // l
        instance.add(new Integer(109), new Integer(286));     // m
        instance.add(new Integer(110), new Integer(287));     // n
        instance.add(new Integer(111), new Integer(288));     // o
        instance.add(new Integer(112), new Integer(289));     // p
        instance.add(new Integer(113), new Integer(290));     // q
        instance.add(new Integer(114), new Integer(291));     // r
        instance.add(new Integer(115), new Integer(292));     // s
        instance.add(new Integer(116), new Integer(293));     // t
        instance.add(new Integer(117), new Integer(294));     // u
        instance.add(new Integer(118), new Integer(295));     // v
        instance.add(new Integer(119), new Integer(296));     // w
        instance.add(new Integer(120), new Integer(297));     // x
        instance.add(new Integer(121), new Integer(298));     // y
        instance.add(new Integer(122), new Integer(299));     // z
        // 123 to 126 keep the same offset, 123 + 177 = 300 through 126 + 177 = 303, so 303 is the
        // last number the climb reaches before the long zero stretch.
        instance.add(new Integer(123), new Integer(300));     // braceleft
        instance.add(new Integer(124), new Integer(301));     // bar
        instance.add(new Integer(125), new Integer(302));     // braceright
        instance.add(new Integer(126), new Integer(303));     // asciitilde
        // Codes 127 through 160, thirty-four in all, are each paired with 0; the unlabelled 160 is
        // included.
        instance.add(new Integer(127), new Integer(0));       // <control>
        instance.add(new Integer(128), new Integer(0));       // <control>
        instance.add(new Integer(129), new Integer(0));       // <control>
        instance.add(new Integer(130), new Integer(0));       // <control>
        instance.add(new Integer(131), new Integer(0));       // <control>
        instance.add(new Integer(132), new Integer(0));       // <control>
        instance.add(new Integer(133), new Integer(0));       // <control>
        instance.add(new Integer(134), new Integer(0));       // <control>
        instance.add(new Integer(135), new Integer(0));       // <control>
        instance.add(new Integer(136), new Integer(0));       // <control>
        instance.add(new Integer(137), new Integer(0));       // <control>
        instance.add(new Integer(138), new Integer(0));       // <control>
        instance.add(new Integer(139), new Integer(0));       // <control>
        instance.add(new Integer(140), new Integer(0));       // <control>
        instance.add(new Integer(141), new Integer(0));       // <control>
        instance.add(new Integer(142), new Integer(0));       // <control>
        instance.add(new Integer(143), new Integer(0));       // <control>
        instance.add(new Integer(144), new Integer(0));       // <control>
        instance.add(new Integer(145), new Integer(0));       // <control>
        instance.add(new Integer(146), new Integer(0));       // <control>
        instance.add(new Integer(147), new Integer(0));       // <control>
        instance.add(new Integer(148), new Integer(0));       // <control>
        instance.add(new Integer(149), new Integer(0));       // <control>
        instance.add(new Integer(150), new Integer(0));       // <control>
        instance.add(new Integer(151), new Integer(0));       // <control>
        instance.add(new Integer(152), new Integer(0));       // <control>
        instance.add(new Integer(153), new Integer(0));       // <control>
        instance.add(new Integer(154), new Integer(0));       // <control>
        instance.add(new Integer(155), new Integer(0));       // <control>
        instance.add(new Integer(156), new Integer(0));       // <control>
        instance.add(new Integer(157), new Integer(0));       // <control>
        instance.add(new Integer(158), new Integer(0));       // <control>
        instance.add(new Integer(159), new Integer(0));       // <control>
        instance.add(new Integer(160), new Integer(0));
        // 161 restarts the climb at 304, one past the 303 at 126, so the zero stretch consumed
        // nothing.
        instance.add(new Integer(161), new Integer(304));    // exclamdown
        instance.add(new Integer(162), new Integer(305));    // cent
        instance.add(new Integer(163), new Integer(306));    // sterling
        // 164 and 165 are paired with 0, while the unlabelled 166 takes 307, continuing from the
        // 306 at 163.
        instance.add(new Integer(164), new Integer(0));
        instance.add(new Integer(165), new Integer(0));
        instance.add(new Integer(166), new Integer(307));
        instance.add(new Integer(167), new Integer(308));    // section
        instance.add(new Integer(168), new Integer(309));    // dieresis
        instance.add(new Integer(169), new Integer(310));    // copyright
        instance.add(new Integer(170), new Integer(311));    // ordfeminine
        // Several labelled codes between 171 and 187 are paired with 0; each nonzero one still
        // takes the next climbing number, so 172 follows the 311 at 170 with 312.
        instance.add(new Integer(171), new Integer(0));      // guillemotleft
        instance.add(new Integer(172), new Integer(312));    // logicalnot
        instance.add(new Integer(173), new Integer(0));
        // 174 is 0 and 175 continues with 313.
        instance.add(new Integer(174), new Integer(0));      // registered
        instance.add(new Integer(175), new Integer(313));    // macron
        instance.add(new Integer(176), new Integer(0));      // degree
        instance.add(new Integer(177), new Integer(0));      // plusminus
        // 178 and 179 take 314 and 315; after the zeros at 180 and 181, codes 182 to 184 take 316
        // to 318.
        instance.add(new Integer(178), new Integer(314));    // twosuperior
        instance.add(new Integer(179), new Integer(315));    // threesuperior
        instance.add(new Integer(180), new Integer(0));      // acute
        instance.add(new Integer(181), new Integer(0));      // mu
        instance.add(new Integer(182), new Integer(316));    // paragraph
        instance.add(new Integer(183), new Integer(317));    // periodcentered
        instance.add(new Integer(184), new Integer(318));    // cedilla
        instance.add(new Integer(185), new Integer(0));      // onesuperior
        instance.add(new Integer(186), new Integer(0));
        instance.add(new Integer(187), new Integer(0));      // guillemotright
        // 188, 189 and 190 take 158, 155 and 163, which neither climb nor follow code order; 191
        // resumes the climb with 319, one past the 318 at 184.
        instance.add(new Integer(188), new Integer(158));    // onequarter
        instance.add(new Integer(189), new Integer(155));    // onehalf
        instance.add(new Integer(190), new Integer(163));    // threequarters
        instance.add(new Integer(191), new Integer(319));    // questiondown
        // 192 through 197 run as the code plus 128, from 320 to 325, and after the zeros at 198
        // and 199 the climb continues with 326 at 200.
        instance.add(new Integer(192), new Integer(320));    // Agrave
        instance.add(new Integer(193), new Integer(321));    // Aacute
        instance.add(new Integer(194), new Integer(322));    // Acircumflex
        instance.add(new Integer(195), new Integer(323));    // Atilde
        instance.add(new Integer(196), new Integer(324));    // Adieresis
        instance.add(new Integer(197), new Integer(325));    // Aring
        instance.add(new Integer(198), new Integer(0));      // AE
        instance.add(new Integer(199), new Integer(0));      // Ccedilla
        instance.add(new Integer(200), new Integer(326));    // Egrave
        // 201, 202 and 203 again fall outside the climb with 150, 164 and 169, so 204 takes 327,
        // one past the 326 at 200.
        instance.add(new Integer(201), new Integer(150));    // Eacute
        instance.add(new Integer(202), new Integer(164));    // Ecircumflex
        instance.add(new Integer(203), new Integer(169));    // Edieresis
        // From 204 to 255 every code is paired with itself plus 123, with no gaps: 204 gives 327,
        // 223 gives 346 and 255 gives 378, the largest number in the table.
        instance.add(new Integer(204), new Integer(327));    // Igrave
        instance.add(new Integer(205), new Integer(328));    // Iacute
        instance.add(new Integer(206), new Integer(329));    // Icircumflex
        instance.add(new Integer(207), new Integer(330));    // Idieresis
        instance.add(new Integer(208), new Integer(331));    // Eth
        instance.add(new Integer(209), new Integer(332));    // Ntilde
        instance.add(new Integer(210), new Integer(333));    // Ograve
        instance.add(new Integer(211), new Integer(334));    // Oacute
        instance.add(new Integer(212), new Integer(335));    // Ocircumflex
        instance.add(new Integer(213), new Integer(336));    // Otilde
        instance.add(new Integer(214), new Integer(337));    // Odieresis
        instance.add(new Integer(215), new Integer(338));    // multiply
        instance.add(new Integer(216), new Integer(339));    // Oslash
        instance.add(new Integer(217), new Integer(340));    // Ugrave
        instance.add(new Integer(218), new Integer(341));    // Uacute
        instance.add(new Integer(219), new Integer(342));    // Ucircumflex
        instance.add(new Integer(220), new Integer(343));    // Udieresis
        instance.add(new Integer(221), new Integer(344));    // Yacute
        instance.add(new Integer(222), new Integer(345));    // Thorn
        instance.add(new Integer(223), new Integer(346));    // germandbls
        instance.add(new Integer(224), new Integer(347));    // agrave
        instance.add(new Integer(225), new Integer(348));    // aacute
        instance.add(new Integer(226), new Integer(349));    // acircumflex
        instance.add(new Integer(227), new Integer(350));    // atilde
        instance.add(new Integer(228), new Integer(351));    // adieresis
        instance.add(new Integer(229), new Integer(352));    // aring
        instance.add(new Integer(230), new Integer(353));    // ae
        instance.add(new Integer(231), new Integer(354));    // ccedilla
        instance.add(new Integer(232), new Integer(355));    // egrave
        instance.add(new Integer(233), new Integer(356));    // eacute
        instance.add(new Integer(234), new Integer(357));    // ecircumflex
        instance.add(new Integer(235), new Integer(358));    // edieresis
        instance.add(new Integer(236), new Integer(359));    // igrave
        instance.add(new Integer(237), new Integer(360));    // iacute
        instance.add(new Integer(238), new Integer(361));    // icircumflex
        instance.add(new Integer(239), new Integer(362));    // idieresis
        instance.add(new Integer(240), new Integer(363));    // eth
        instance.add(new Integer(241), new Integer(364));    // ntilde
        instance.add(new Integer(242), new Integer(365));    // ograve
        instance.add(new Integer(243), new Integer(366));    // oacute
        instance.add(new Integer(244), new Integer(367));    // ocircumflex
        instance.add(new Integer(245), new Integer(368));    // otilde
        instance.add(new Integer(246), new Integer(369));    // odieresis
        instance.add(new Integer(247), new Integer(370));    // divide
        instance.add(new Integer(248), new Integer(371));    // oslash
        instance.add(new Integer(249), new Integer(372));    // ugrave
        instance.add(new Integer(250), new Integer(373));    // uacute
        instance.add(new Integer(251), new Integer(374));    // ucircumflex
        instance.add(new Integer(252), new Integer(375));    // udieresis
        instance.add(new Integer(253), new Integer(376));    // yacute
        instance.add(new Integer(254), new Integer(377));    // thorn
        // 255 is the last code added; no code above 255 gets a pair here.
        instance.add(new Integer(255), new Integer(378));    // ydieresis
    }

    /**
     * Returns the one shared table built above rather than a new object, so every caller gets the
     * same instance and any state changed through one caller's reference is seen by all others.
     */
    public static MacCharsetMap newInstance()
    {
      return instance;
    }

    // Private To Prohibit Instantiation
    private MacCharsetMap()
    {

    }
}
