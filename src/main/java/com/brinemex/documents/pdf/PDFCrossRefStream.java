/*
 * A stream that collects cross-reference bytes in outputBuffer and, in finalizeStream, stamps its
 * Type and index entries into the stream dictionary, takes the written bytes as the stream body
 * and hands the stream to PDFFlateFilter.encode with argument 9. readXRefField is the reading
 * side: it decodes one big-endian field of a given width from a buffer.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.pdf.filters.PDFFlateFilter;

import java.io.IOException;
import java.nio.ByteBuffer;

final class PDFCrossRefStream extends PDFStream {
	final static PDFName TYPE_KEY = new PDFName("Type");
	final static PDFName XREF_VALUE = new PDFName("XRef");
	int[] indexRanges;
	PDFByteOutputStream outputBuffer = new PDFByteOutputStream();
	final static PDFName INDEX_KEY = new PDFName("");
	
	synchronized void finalizeStream() throws PDFException {
		streamDict.getMap().put(TYPE_KEY, XREF_VALUE);
		streamDict.getMap().put(INDEX_KEY, new PDFArray(indexRanges));
		// Limiting the view to size() keeps only the bytes actually written to the backing array,
		// and slice turns that range into a buffer of its own starting at position zero.
		streamBuffer = ((ByteBuffer) ByteBuffer.wrap(outputBuffer.getBuffer()).limit(outputBuffer.size())).slice();
		PDFFlateFilter.encode(this, 9);
	}
	
	PDFCrossRefStream() throws IOException {
		super();
	}

	PDFCrossRefStream(PDFDict dict, ByteBuffer buf) throws IOException
	{
		super(dict, buf);
	}
	
	/**
	 * Reads fieldBytes bytes from buf as an unsigned big-endian number and advances the buffer. A
	 * width of zero or less reads nothing and gives 0, and a width above 4 gives -1 without
	 * reading. For example, the bytes 0x01 0x02 at width 2 give (1 << 8) | 2 = 258.
	 */
	static int readXRefField(int fieldBytes, ByteBuffer buf)
	{
		if (fieldBytes <= 0)
			return 0;
		switch (fieldBytes)
		{
		case 1:
			return ((((int) buf.get()) & 0xFF));

		case 2:
		{
			byte msb = buf.get();
			byte lsb = buf.get();
			return ((((int) msb) << 8) & 0xFFFF) |
					(((int) lsb) & 0xFF);
		}
		case 3:
		{
			byte msb = buf.get();
			byte mid = buf.get();
			byte lsb = buf.get();
			return ((((int) msb) << 16) & 0xFFFFFF) |
					((((int) mid) << 8) & 0xFFFF) |
					(((int) lsb) & 0xFF);
		}
		case 4:
		{
			byte msb = buf.get();
			byte mid2 = buf.get();
			byte mid1 = buf.get();
			byte lsb = buf.get();
			return ((((int) msb) << 24) & 0xFFFFFFFF) |
					((((int) mid2) << 16) & 0xFFFFFF) |
					((((int) mid1) << 8) & 0xFFFF) |
					(((int) lsb) & 0xFF);
		}
		default:
			return -1;
		}
	}
}
