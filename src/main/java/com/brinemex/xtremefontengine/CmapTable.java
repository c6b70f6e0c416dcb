/*
 * Holds a character-map header: its version, a declared subtable count and the list of
 * CmapSubtable objects.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;
import java.util.List;

final class CmapTable
{
    public CmapTable()
    {
        // Starts with an empty list; numOfEncodingTables is stored separately and isn't updated
        // when subtables are added, so the two can disagree.
        encodingTables = new LinkedList<CmapSubtable>();
    }

    public int getVersion()
    {
        return version;
    }

    public void setNumOfEncodingTables(int numOfEncodingTables1)
    {
        numOfEncodingTables = numOfEncodingTables1;
    }

    public List<CmapSubtable> getEncodingTables()
    {
        return encodingTables;
    }

    public void setVersion(int version1)
    {
        version = version1;
    }

    public void setEncodingTables(List<CmapSubtable> encodingTables1)
    {
        encodingTables = encodingTables1;
    }

    public int getNumOfEncodingTables()
    {
        return numOfEncodingTables;
    }

    int version;
    int numOfEncodingTables;
    List<CmapSubtable> encodingTables;
}
