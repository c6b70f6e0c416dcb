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

  public static MacNameTable newInstance() 
  {
    return instance;
  }

  static
  {
    instance = new MacNameTable();

    instance.add( new Integer(1), "" );
    instance.add( new Integer(13), _Flushable.h( "" ) );
    instance.add( new Integer(14), "" );
    instance.add( new Integer(15), AbstractCollection.h( "" ) );
    instance.add( new Integer(27),  _Flushable.h( "" ) );
    instance.add( new Integer(28), AbstractCollection.h( "" ) );
    instance.add( new Integer(99),  _Flushable.h( "" ) );
    instance.add( new Integer(109), AbstractCollection.h( "" ) );
    instance.add( new Integer(110), _Flushable.h( "" ) );
    instance.add( new Integer(150), AbstractCollection.h( "" ) );
    instance.add( new Integer(155), _Flushable.h( "" ) );
    instance.add( new Integer(158), AbstractCollection.h( "" ) );
    instance.add( new Integer(163), _Flushable.h( "" ) );
    instance.add( new Integer(164), AbstractCollection.h( "" ) );
    instance.add( new Integer(169), _Flushable.h( "" ) );
    instance.add( new Integer(231), AbstractCollection.h( "" ) );
    instance.add( new Integer(232), _Flushable.h( "" ) );
    instance.add( new Integer(235), AbstractCollection.h( "" ) );
    instance.add( new Integer(236), _Flushable.h( "" ) );
    instance.add( new Integer(237), AbstractCollection.h( "" ) );
    instance.add( new Integer(238), _Flushable.h( "" ) );
    instance.add( new Integer(239), AbstractCollection.h( "" ) );
    instance.add( new Integer(240), _Flushable.h( "" ) );
    instance.add( new Integer(241), AbstractCollection.h( "" ) );
    instance.add( new Integer(242), _Flushable.h( "" ) );
    instance.add( new Integer(243), AbstractCollection.h( "" ) );
    instance.add( new Integer(244), _Flushable.h( "" ) );
    instance.add( new Integer(245), AbstractCollection.h( "" ) );
    instance.add( new Integer(246), _Flushable.h( "" ) );
    instance.add( new Integer(247), AbstractCollection.h( "" ) );
    instance.add( new Integer(248), _Flushable.h( "" ) );
    instance.add( new Integer(249), AbstractCollection.h( "" ) );
    instance.add( new Integer(250), _Flushable.h( "" ) );
    instance.add( new Integer(251), AbstractCollection.h( "" ) );
    instance.add( new Integer(253), _Flushable.h( "" ) );
    instance.add( new Integer(254), AbstractCollection.h( "" ) );
    instance.add( new Integer(255), _Flushable.h( "" ) );
    instance.add( new Integer(256), AbstractCollection.h( "" ) );
    instance.add( new Integer(257), _Flushable.h( "" ) );
    instance.add( new Integer(258), AbstractCollection.h( "" ) );
    instance.add( new Integer(259), _Flushable.h( "" ) );
    instance.add( new Integer(260), AbstractCollection.h( "" ) );
    instance.add( new Integer(261), _Flushable.h( "" ) );
    instance.add( new Integer(262), AbstractCollection.h( "" ) );
    instance.add( new Integer(263), _Flushable.h( "" ) );
    instance.add( new Integer(264), AbstractCollection.h( "" ) );
    instance.add( new Integer(265), _Flushable.h( "" ) );
    instance.add( new Integer(266), AbstractCollection.h( "" ) );
    instance.add( new Integer(267), _Flushable.h( "" ) );
    instance.add( new Integer(268), AbstractCollection.h( "" ) );
    instance.add( new Integer(269), _Flushable.h( "" ) );
    instance.add( new Integer(270), AbstractCollection.h( "" ) );
    instance.add( new Integer(272), _Flushable.h( "" ) );
    instance.add( new Integer(300), AbstractCollection.h( "" ) );
    instance.add( new Integer(301), _Flushable.h( "" ) );
    instance.add( new Integer(302), AbstractCollection.h( "" ) );
    instance.add( new Integer(305), _Flushable.h( "" ) );
    instance.add( new Integer(314), AbstractCollection.h( "" ) );
    instance.add( new Integer(315), _Flushable.h( "" ) );
    instance.add( new Integer(320), AbstractCollection.h( "" ) );
    instance.add( new Integer(321), _Flushable.h( "" ) );
    instance.add( new Integer(322), AbstractCollection.h( "" ) );
    instance.add( new Integer(323), _Flushable.h( "" ) );
    instance.add( new Integer(324), AbstractCollection.h( "" ) );
    instance.add( new Integer(325), _Flushable.h( "" ) );
    instance.add( new Integer(326), AbstractCollection.h( "" ) );
    instance.add( new Integer(327), _Flushable.h( "" ) );
    instance.add( new Integer(328), AbstractCollection.h( "" ) );
    instance.add( new Integer(329), _Flushable.h( "" ) );
    instance.add( new Integer(330), AbstractCollection.h( "" ) );
    instance.add( new Integer(331), _Flushable.h( "" ) );
    instance.add( new Integer(332), AbstractCollection.h( "" ) );
    instance.add( new Integer(333), _Flushable.h( "" ) );
    instance.add( new Integer(334), AbstractCollection.h( "" ) );
    instance.add( new Integer(335), _Flushable.h( "" ) );
    instance.add( new Integer(336), AbstractCollection.h( "" ) );
    instance.add( new Integer(337), _Flushable.h( "" ) );
    instance.add( new Integer(338), AbstractCollection.h( "" ) );
    instance.add( new Integer(339), _Flushable.h( "" ) );
    instance.add( new Integer(340), AbstractCollection.h( "" ) );
    instance.add( new Integer(341), _Flushable.h( "" ) );
    instance.add( new Integer(342), AbstractCollection.h( "" ) );
    instance.add( new Integer(343), _Flushable.h( "" ) );
    instance.add( new Integer(344), AbstractCollection.h( "" ) );
    instance.add( new Integer(345), _Flushable.h( "" ) );
    instance.add( new Integer(346), AbstractCollection.h( "" ) );
  }
}
