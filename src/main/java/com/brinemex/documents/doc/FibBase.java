package com.brinemex.documents.doc;

import com.brinemex.documents.enums.SeekOrigin;
import com.brinemex.documents.olessroot.BinaryReader;

/**
 * The File Information Block at the start of the WordDocument stream: the text lengths of the
 * stories and the offsets (in the table stream) of the structures read from it.
 */
class FibBase
{
	private int nFib;
	private boolean complex;
	private boolean encrypted;
	private boolean whichTblStm;
	private long ccpText;
	private long ccpFtn;
	private long ccpHdd;
	private long ccpAtn;
	private long ccpEdn;
	private long ccpTxbx;
	private long ccpHdrTxbx;
	private long fcStshf;
	private long lcbStshf;
	private long fcPlcfSed;
	private long lcbPlcfSed;
	private long fcPlcfHdd;
	private long lcbPlcfHdd;
	private long fcPlcfBteChpx;
	private long lcbPlcfBteChpx;
	private long fcPlcfBtePapx;
	private long lcbPlcfBtePapx;
	private long fcSttbfFfn;
	private long lcbSttbfFfn;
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
		BinaryReader reader = new BinaryReader(documentPackage.getPart("WordDocument").getData());
		reader.seek(2, SeekOrigin.BEGIN);
		nFib = (int) reader.getDecimalValue(2);
		reader.seek(0x0A, SeekOrigin.BEGIN);
		int flags = (int) reader.getDecimalValue(2);
		complex = (flags & 0x0004) != 0;
		encrypted = (flags & 0x0100) != 0;
		whichTblStm = (flags & 0x0200) != 0;
		// FibRgW97 (csw words) and FibRgLw97 (cslw longs) follow the 32-byte base, each after
		// its count, and the fc/lcb pairs follow them after their count
		reader.seek(0x20, SeekOrigin.BEGIN);
		int csw = (int) reader.getDecimalValue(2);
		reader.seek(csw * 2, SeekOrigin.CURRENT);
		int cslw = (int) reader.getDecimalValue(2);
		long rgLw = reader.getOffset();
		reader.seek(rgLw + 12, SeekOrigin.BEGIN);
		ccpText = reader.getDecimalValue(4);
		ccpFtn = reader.getDecimalValue(4);
		ccpHdd = reader.getDecimalValue(4);
		reader.seek(4, SeekOrigin.CURRENT);
		ccpAtn = reader.getDecimalValue(4);
		ccpEdn = reader.getDecimalValue(4);
		ccpTxbx = reader.getDecimalValue(4);
		ccpHdrTxbx = reader.getDecimalValue(4);
		reader.seek(rgLw + cslw * 4 + 2, SeekOrigin.BEGIN);
		long rgFcLcb = reader.getOffset();
		fcStshf = pair(reader, rgFcLcb, 1, false);
		lcbStshf = pair(reader, rgFcLcb, 1, true);
		fcPlcfSed = pair(reader, rgFcLcb, 6, false);
		lcbPlcfSed = pair(reader, rgFcLcb, 6, true);
		fcPlcfHdd = pair(reader, rgFcLcb, 11, false);
		lcbPlcfHdd = pair(reader, rgFcLcb, 11, true);
		fcPlcfBteChpx = pair(reader, rgFcLcb, 12, false);
		lcbPlcfBteChpx = pair(reader, rgFcLcb, 12, true);
		fcPlcfBtePapx = pair(reader, rgFcLcb, 13, false);
		lcbPlcfBtePapx = pair(reader, rgFcLcb, 13, true);
		fcSttbfFfn = pair(reader, rgFcLcb, 15, false);
		lcbSttbfFfn = pair(reader, rgFcLcb, 15, true);
		fcDop = pair(reader, rgFcLcb, 31, false);
		lcbDop = pair(reader, rgFcLcb, 31, true);
		fcClx = pair(reader, rgFcLcb, 33, false);
		lcbClx = pair(reader, rgFcLcb, 33, true);
		fcPlfLst = pair(reader, rgFcLcb, 73, false);
		lcbPlfLst = pair(reader, rgFcLcb, 73, true);
		fcPlfLfo = pair(reader, rgFcLcb, 74, false);
		lcbPlfLfo = pair(reader, rgFcLcb, 74, true);
	}

	private static long pair(BinaryReader reader, long start, int index, boolean lcb)
	{
		reader.seek(start + index * 8 + (lcb ? 4 : 0), SeekOrigin.BEGIN);
		return reader.getDecimalValue(4);
	}

	public int getNFib()
	{
		return nFib;
	}

	public boolean isComplex()
	{
		return complex;
	}

	public boolean isEncrypted()
	{
		return encrypted;
	}

	public boolean getFWhichTblStm()
	{
		return whichTblStm;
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

	public long getCcpAtn()
	{
		return ccpAtn;
	}

	public long getCcpEdn()
	{
		return ccpEdn;
	}

	public long getCcpTxbx()
	{
		return ccpTxbx;
	}

	public long getCcpHdrTxbx()
	{
		return ccpHdrTxbx;
	}

	public long getFcStshf()
	{
		return fcStshf;
	}

	public long getLcbStshf()
	{
		return lcbStshf;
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

	public long getLcbSttbfFfn()
	{
		return lcbSttbfFfn;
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
