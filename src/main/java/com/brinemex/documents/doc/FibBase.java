/*
 * Reads selected fields of the Word File Information Block from the WordDocument part, all of them
 * in the constructor, and keeps them as longs for the getters. The constructor steps over the
 * variable-length word and long arrays using their stored counts, then pair reads each fc or lcb
 * value by its slot index. Values are kept as stored and are not checked against any stream size.
 */
package com.brinemex.documents.doc;

import com.brinemex.documents.enums.SeekOrigin;
import com.brinemex.documents.olessroot.BinaryReader;

/**
 * The File Information Block at the start of the WordDocument stream: the text lengths of the
 * stories and the offsets (in the table stream) of the structures read from it.
 */
class FibBase
{
	/**
	 * The three text counts come from bytes 12, 16 and 20 of the long array.
	 */
	private long ccpText;
	private long ccpFtn;
	private long ccpHdd;
	/**
	 * Each fc value and its matching lcb value come from the same 8-byte slot of the pair array.
	 */
	private long fcStshf;
	private long fcPlcfSed;
	private long lcbPlcfSed;
	private long fcPlcfHdd;
	private long lcbPlcfHdd;
	private long fcPlcfBteChpx;
	private long lcbPlcfBteChpx;
	private long fcPlcfBtePapx;
	private long lcbPlcfBtePapx;
	private long fcSttbfFfn;
	private long fcDop;
	private long lcbDop;
	private long fcClx;
	private long lcbClx;
	private long fcPlfLst;
	private long lcbPlfLst;
	private long fcPlfLfo;
	private long lcbPlfLfo;

	FibBase(DOCPackage documentPackage)
	{
		// getPart("WordDocument") must return a part, which DOCPackage guarantees by storing it
		// before creating this object.
		BinaryReader reader = new BinaryReader(documentPackage.getPart("WordDocument").getData());
		// FibRgW97 (csw words) and FibRgLw97 (cslw longs) follow the 32-byte base, each after
		// its count, and the fc/lcb pairs follow them after their count
		reader.seek(0x20, SeekOrigin.BEGIN);
		int csw = (int) reader.getDecimalValue(2);
		// csw counts 2-byte words, so skipping csw * 2 bytes lands on cslw; with csw 14 that skips
		// 28 bytes and cslw is read at 0x3E, putting the long array at 0x40.
		reader.seek(csw * 2, SeekOrigin.CURRENT);
		int cslw = (int) reader.getDecimalValue(2);
		long rgLw = reader.getOffset();
		// The first three 4-byte values are skipped, so ccpText is read at rgLw + 12.
		reader.seek(rgLw + 12, SeekOrigin.BEGIN);
		ccpText = reader.getDecimalValue(4);
		ccpFtn = reader.getDecimalValue(4);
		ccpHdd = reader.getDecimalValue(4);
		// rgLw + cslw * 4 is the end of the long array, and the extra 2 skips the pair count,
		// which is not read; every slot up to index 74 is read whatever count is stored.
		reader.seek(rgLw + cslw * 4 + 2, SeekOrigin.BEGIN);
		long rgFcLcb = reader.getOffset();
		fcStshf = pair(reader, rgFcLcb, 1, false);
		fcPlcfSed = pair(reader, rgFcLcb, 6, false);
		lcbPlcfSed = pair(reader, rgFcLcb, 6, true);
		fcPlcfHdd = pair(reader, rgFcLcb, 11, false);
		lcbPlcfHdd = pair(reader, rgFcLcb, 11, true);
		fcPlcfBteChpx = pair(reader, rgFcLcb, 12, false);
		lcbPlcfBteChpx = pair(reader, rgFcLcb, 12, true);
		fcPlcfBtePapx = pair(reader, rgFcLcb, 13, false);
		lcbPlcfBtePapx = pair(reader, rgFcLcb, 13, true);
		fcSttbfFfn = pair(reader, rgFcLcb, 15, false);
		fcDop = pair(reader, rgFcLcb, 31, false);
		lcbDop = pair(reader, rgFcLcb, 31, true);
		fcClx = pair(reader, rgFcLcb, 33, false);
		lcbClx = pair(reader, rgFcLcb, 33, true);
		fcPlfLst = pair(reader, rgFcLcb, 73, false);
		lcbPlfLst = pair(reader, rgFcLcb, 73, true);
		fcPlfLfo = pair(reader, rgFcLcb, 74, false);
		lcbPlfLfo = pair(reader, rgFcLcb, 74, true);
	}

	/**
	 * Slot index sits at start + index * 8, with the lcb 4 bytes after the fc; with start 0x9A,
	 * index 6 reads the fc at 0xCA and the lcb at 0xCE. Each call seeks absolutely, so the order
	 * of calls does not matter.
	 */
	private static long pair(BinaryReader reader, long start, int index, boolean lcb)
	{
		reader.seek(start + index * 8 + (lcb ? 4 : 0), SeekOrigin.BEGIN);
		return reader.getDecimalValue(4);
	}

	public long getCcpText()
	{
		return ccpText;
	}

	public long getCcpFtn()
	{
		return ccpFtn;
	}

	public long getCcpHdd()
	{
		return ccpHdd;
	}

	public long getFcStshf()
	{
		return fcStshf;
	}

	public long getFcPlcfSed()
	{
		return fcPlcfSed;
	}

	public long getLcbPlcfSed()
	{
		return lcbPlcfSed;
	}

	public long getFcPlcfHdd()
	{
		return fcPlcfHdd;
	}

	public long getLcbPlcfHdd()
	{
		return lcbPlcfHdd;
	}

	public long getFcPlcfBteChpx()
	{
		return fcPlcfBteChpx;
	}

	public long getLcbPlcfBteChpx()
	{
		return lcbPlcfBteChpx;
	}

	public long getFcPlcfBtePapx()
	{
		return fcPlcfBtePapx;
	}

	public long getLcbPlcfBtePapx()
	{
		return lcbPlcfBtePapx;
	}

	public long getFcSttbfFfn()
	{
		return fcSttbfFfn;
	}

	public long getFcDop()
	{
		return fcDop;
	}

	public long getLcbDop()
	{
		return lcbDop;
	}

	public long getFcClx()
	{
		return fcClx;
	}

	public long getLcbClx()
	{
		return lcbClx;
	}

	public long getFcPlfLst()
	{
		return fcPlfLst;
	}

	public long getLcbPlfLst()
	{
		return lcbPlfLst;
	}

	public long getFcPlfLfo()
	{
		return fcPlfLfo;
	}

	public long getLcbPlfLfo()
	{
		return lcbPlfLfo;
	}
}
