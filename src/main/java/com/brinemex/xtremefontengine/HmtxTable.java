/*
 * Holds a list of horizontal metrics and a separate left-side-bearing array, each of which its
 * setter can replace.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;
import java.util.List;

final class HmtxTable
{
  List<HorizontalMetric> hMetrics;
  short[] leftSideBearing;

  public short[] getLeftSideBearing()
  {
    return leftSideBearing;
  }

  public List<HorizontalMetric> gethMetrics()
  {
    return hMetrics;
  }

  public void setLeftSideBearing(final short[] i_LeftSideBearing )
  {
    leftSideBearing = i_LeftSideBearing;
  }

  public void sethMetrics( final List<HorizontalMetric> lsbs )
  {
    hMetrics = lsbs;
  }

  /**
   * Only the list is created here; leftSideBearing stays null until it is set.
   */
  public HmtxTable()
  {
    hMetrics = new LinkedList<HorizontalMetric>();
  }
}
