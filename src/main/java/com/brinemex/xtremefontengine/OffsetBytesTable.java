/*
 * Holds variable-length byte entries: offsets, one slot longer than count, marks each entry's
 * start and end in data, whose ints each carry one byte, and getBytes copies one entry out.
 * Neither constructor sets data, so it must be assigned before getBytes is called.
 */
package com.brinemex.xtremefontengine;

import edu.emory.mathcs.backport.java.util.AbstractCollection;

import net.sf.retrotranslator.runtime.java.lang._Float;
import net.sf.retrotranslator.runtime.java.util._Arrays;

class OffsetBytesTable {
    int count;
    int[] offsets;
    int dataLength;
    int[] data;

    public String toString() {
        return new StringBuffer().append(getClass().getName()).append(
                XFEException.decodeString("")).append(count)
                .append(XFEException.decodeString("")).append(dataLength).append(
                        XFEException.decodeString("")).append(_Arrays.toString(
                        offsets)).append(XFEException.decodeString("")).append(
                        _Arrays.toString(data)).append("").toString();
    }

    public int getCount() {
        return count;
    }

    public OffsetBytesTable(int count) {
        this.count = count;
        this.offsets = new int[count + 1];
    }

    public OffsetBytesTable() {
    }

    public byte[] getBytes(int index) {
        int length = 0;
        // With offsets {1, 4, 4}, entry 0 has length 3 and entry 1 has length 0, which gives an
        // empty array.
        length = offsets[index + 1] - offsets[index];
        byte[] bytes = new byte[length];
        // offsets are 1-based into data
        for (int k = 0; k < length; k++) {
            // The cast keeps only the low 8 bits of each int.
            bytes[k] = (byte) data[offsets[index] - 1 + k];
        }
        return bytes;
    }
}
