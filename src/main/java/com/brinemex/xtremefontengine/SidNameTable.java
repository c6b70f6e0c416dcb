/*
 * Keeps sid/name pairs in insertion order and answers lookups either way by a linear scan that
 * returns the first match; getSID gives -1 and getName gives null when nothing matches.
 */
package com.brinemex.xtremefontengine;

import java.util.ArrayList;
import java.util.List;

class SidNameTable
{
    private List<SidName> pairs = new ArrayList<SidName>();

    public int getSID(String name)
    {
        for (SidName pair : pairs)
        {
            if (pair.name.equals(name))
                return pair.sid;
        }
        return -1;
    }

    public String getName(int sid)
    {
        for (SidName pair : pairs)
        {
            if (pair.sid == sid)
                return pair.name;
        }
        return null;
    }

    /**
     * Duplicates are appended, never replaced, so earlier pairs shadow them.
     */
    public void add(int sid, String name)
    {
        pairs.add(new SidName(sid, name));
    }

    public List<SidName> getSIDNamePairs()
    {
        return pairs;
    }
}
