/*
 * Groups kerning data: a direction value, a start count and five separate lists of KerningPair
 * objects. Each list and value has its own getter and setter, and nothing here moves pairs between
 * lists or ties the count to any list's size.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;

class KerningTable
{
    public KerningTable()
    {
        // All five lists start empty, so getters return non-null until a setter passes null; the
        // getters hand out the live lists, so callers can add pairs in place.
        KPList = new LinkedList<KerningPair>();
        KPHList = new LinkedList<KerningPair>();
        KPXList = new LinkedList<KerningPair>();
        KPYList = new LinkedList<KerningPair>();
        KernPairList = new LinkedList<KerningPair>();
    }

    public void setKPYList(LinkedList<KerningPair> kpylist)
    {
        KPYList = kpylist;
    }

    public void setKPHList(LinkedList<KerningPair> kphlist)
    {
        KPHList = kphlist;
    }

    public void setKernPairList(LinkedList<KerningPair> list)
    {
        KernPairList = list;
    }

    public void setKPList(LinkedList<KerningPair> pair)
    {
        KPList = pair;
    }

    public void setKPXList(LinkedList<KerningPair> kpxlist)
    {
        KPXList = kpxlist;
    }

    public LinkedList<KerningPair> getKPHList()
    {
        return KPHList;
    }

    public LinkedList<KerningPair> getKPXList()
    {
        return KPXList;
    }

    public LinkedList<KerningPair> getKPList()
    {
        return KPList;
    }

    public LinkedList<KerningPair> getKPYList()
    {
        return KPYList;
    }

    public int getStartKernPaircount()
    {
        return StartKernPaircount;
    }

    public void setDirection(int direction)
    {
        Direction = direction;
    }

    public LinkedList<KerningPair> getKernPairList()
    {
        return KernPairList;
    }

    public int getDirection()
    {
        return Direction;
    }

    public void setStartKernPaircount(int kern)
    {
        StartKernPaircount = kern;
    }

    /**
     * Defaults to 0 and changes only through its setter or the public field itself.
     */
    public int StartKernPaircount;
    public LinkedList<KerningPair> KernPairList;
    public LinkedList<KerningPair> KPList;
    public int Direction;
    public LinkedList<KerningPair> KPXList;
    public LinkedList<KerningPair> KPHList;
    public LinkedList<KerningPair> KPYList;
}
