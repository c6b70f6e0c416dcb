/*
 * Builds one shared table pairing integer keys with strings from XFEException.decodeString when
 * the class is first loaded, and hands that same object to every caller of newInstance. The
 * private constructor means only the static block creates an instance, and the entries are filled
 * through the add method inherited from SidNameTable.
 */
package com.brinemex.xtremefontengine;

import edu.emory.mathcs.backport.java.util.AbstractCollection;

import net.sf.retrotranslator.runtime.java.io._Flushable;

class MacNameTable extends SidNameTable
{
  //instance variables
  private static final MacNameTable instance;

  //constructor
  private MacNameTable()
  {
  }  

  /**
   * Returns the prebuilt instance rather than creating one, so repeated calls yield the identical
   * object and anything that alters it is seen by all callers.
   */
  public static MacNameTable newInstance() 
  {
    return instance;
  }

  /**
   * Keys are added in ascending order but are not contiguous, starting with a gap from 2 to 12, so
   * code walking the keys should not assume every value in the range has an entry.
   */
  static
  {
    // The object must exist before the add calls below, since each one goes through this field.
    // Moving this line later would leave instance null and make class initialization fail.
    instance = new MacNameTable();

    // Keys 1 and 14 take literal strings, while every other key passes its string through
    // XFEException.decodeString first.
    instance.add( new Integer(1), "" );
    instance.add( new Integer(13), XFEException.decodeString("") );
    instance.add( new Integer(14), "" );
    instance.add( new Integer(15), XFEException.decodeString("") );
    instance.add( new Integer(27),  XFEException.decodeString("") );
    instance.add( new Integer(28), XFEException.decodeString("") );
    // From 99 to 169 the keys are sparse, with only 109–110 and 163–164 adjacent.
    instance.add( new Integer(99),  XFEException.decodeString("") );
    instance.add( new Integer(109), XFEException.decodeString("") );
    instance.add( new Integer(110), XFEException.decodeString("") );
    instance.add( new Integer(150), XFEException.decodeString("") );
    instance.add( new Integer(155), XFEException.decodeString("") );
    instance.add( new Integer(158), XFEException.decodeString("") );
    instance.add( new Integer(163), XFEException.decodeString("") );
    instance.add( new Integer(164), XFEException.decodeString("") );
    instance.add( new Integer(169), XFEException.decodeString("") );
    // From 231 through 251 the keys form an unbroken run of 21 entries.
    instance.add( new Integer(231), XFEException.decodeString("") );
    instance.add( new Integer(232), XFEException.decodeString("") );
    instance.add( new Integer(235), XFEException.decodeString("") );
    instance.add( new Integer(236), XFEException.decodeString("") );
    instance.add( new Integer(237), XFEException.decodeString("") );
    instance.add( new Integer(238), XFEException.decodeString("") );
    instance.add( new Integer(239), XFEException.decodeString("") );
    instance.add( new Integer(240), XFEException.decodeString("") );
    instance.add( new Integer(241), XFEException.decodeString("") );
    instance.add( new Integer(242), XFEException.decodeString("") );
    instance.add( new Integer(243), XFEException.decodeString("") );
    instance.add( new Integer(244), XFEException.decodeString("") );
    instance.add( new Integer(245), XFEException.decodeString("") );
    instance.add( new Integer(246), XFEException.decodeString("") );
    instance.add( new Integer(247), XFEException.decodeString("") );
    instance.add( new Integer(248), XFEException.decodeString("") );
    instance.add( new Integer(249), XFEException.decodeString("") );
    instance.add( new Integer(250), XFEException.decodeString("") );
    instance.add( new Integer(251), XFEException.decodeString("") );
    // 253 resumes the sequence after 252 is left out, and the run continues to 270.
    instance.add( new Integer(253), XFEException.decodeString("") );
    instance.add( new Integer(254), XFEException.decodeString("") );
    instance.add( new Integer(255), XFEException.decodeString("") );
    instance.add( new Integer(256), XFEException.decodeString("") );
    instance.add( new Integer(257), XFEException.decodeString("") );
    instance.add( new Integer(258), XFEException.decodeString("") );
    instance.add( new Integer(259), XFEException.decodeString("") );
    instance.add( new Integer(260), XFEException.decodeString("") );
    instance.add( new Integer(261), XFEException.decodeString("") );
    instance.add( new Integer(262), XFEException.decodeString("") );
    instance.add( new Integer(263), XFEException.decodeString("") );
    instance.add( new Integer(264), XFEException.decodeString("") );
    instance.add( new Integer(265), XFEException.decodeString("") );
    instance.add( new Integer(266), XFEException.decodeString("") );
    instance.add( new Integer(267), XFEException.decodeString("") );
    instance.add( new Integer(268), XFEException.decodeString("") );
    instance.add( new Integer(269), XFEException.decodeString("") );
    instance.add( new Integer(270), XFEException.decodeString("") );
    // 272 follows after 271 is left out, and the next key jumps to 300.
    instance.add( new Integer(272), XFEException.decodeString("") );
    instance.add( new Integer(300), XFEException.decodeString("") );
    instance.add( new Integer(301), XFEException.decodeString("") );
    instance.add( new Integer(302), XFEException.decodeString("") );
    // 305 comes after a gap at 303 and 304.
    instance.add( new Integer(305), XFEException.decodeString("") );
    instance.add( new Integer(314), XFEException.decodeString("") );
    instance.add( new Integer(315), XFEException.decodeString("") );
    // The final run, 320 through 346, has no gaps and gives 27 keys.
    instance.add( new Integer(320), XFEException.decodeString("") );
    instance.add( new Integer(321), XFEException.decodeString("") );
    instance.add( new Integer(322), XFEException.decodeString("") );
    instance.add( new Integer(323), XFEException.decodeString("") );
    instance.add( new Integer(324), XFEException.decodeString("") );
    instance.add( new Integer(325), XFEException.decodeString("") );
    instance.add( new Integer(326), XFEException.decodeString("") );
    instance.add( new Integer(327), XFEException.decodeString("") );
    instance.add( new Integer(328), XFEException.decodeString("") );
    instance.add( new Integer(329), XFEException.decodeString("") );
    instance.add( new Integer(330), XFEException.decodeString("") );
    instance.add( new Integer(331), XFEException.decodeString("") );
    instance.add( new Integer(332), XFEException.decodeString("") );
    instance.add( new Integer(333), XFEException.decodeString("") );
    instance.add( new Integer(334), XFEException.decodeString("") );
    instance.add( new Integer(335), XFEException.decodeString("") );
    instance.add( new Integer(336), XFEException.decodeString("") );
    instance.add( new Integer(337), XFEException.decodeString("") );
    instance.add( new Integer(338), XFEException.decodeString("") );
    instance.add( new Integer(339), XFEException.decodeString("") );
    instance.add( new Integer(340), XFEException.decodeString("") );
    instance.add( new Integer(341), XFEException.decodeString("") );
    instance.add( new Integer(342), XFEException.decodeString("") );
    instance.add( new Integer(343), XFEException.decodeString("") );
    instance.add( new Integer(344), XFEException.decodeString("") );
    instance.add( new Integer(345), XFEException.decodeString("") );
    instance.add( new Integer(346), XFEException.decodeString("") );
  }
}
