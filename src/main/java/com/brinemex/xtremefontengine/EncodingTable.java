/*
 * Maps character codes to SIDs and back through one list of pairs kept in insertion order.
 */
package com.brinemex.xtremefontengine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class EncodingTable
{
    public EncodingTable()
    {
        encodingPairs = new ArrayList<EncodingEntry>();
    }

    /**
     * Scans the list linearly and returns the first match, or -1 if none; add never rejects
     * duplicates, so after add(65, 34) and add(65, 99), getSID(65) gives 34.
     */
    public int getSID(int code)
    {
        for(Iterator<EncodingEntry> iterator = encodingPairs.iterator(); iterator.hasNext();)
        {
            EncodingEntry entry = (EncodingEntry)iterator.next();
            if(entry.code == code)
                return entry.sid;
        }

        return -1;
    }

    /**
     * The same first-match scan in the other direction, also returning -1 when absent.
     */
    public int getCode(int sid)
    {
        for(Iterator<EncodingEntry> iterator = encodingPairs.iterator(); iterator.hasNext();)
        {
            EncodingEntry entry = (EncodingEntry)iterator.next();
            if(entry.sid == sid)
                return entry.code;
        }

        return -1;
    }

    public List<EncodingEntry> getEncodingPairs()
    {
        return encodingPairs;
    }

    public void add(int code, int sid)
    {
        encodingPairs.add(new EncodingEntry(code, sid));
    }

    private List<EncodingEntry> encodingPairs;
}
