package com.brinemex.documents.pdf.filters;

import com.brinemex.documents.pdf.PDFArray;
import com.brinemex.documents.pdf.PDFDict;
import com.brinemex.documents.pdf.PDFException;
import com.brinemex.documents.pdf.PDFName;
import com.brinemex.documents.pdf.PDFObject;
import com.brinemex.documents.pdf.PDFStream;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Applies the filters of PDF streams: decodes a stream by the filters its dictionary names and
 * compresses streams being written.
 */
public final class PDFFilter {

	private static final PDFName filterKey = new PDFName("Filter");
	private static final PDFName decodeParmsKey = new PDFName("DecodeParms");

	private PDFFilter() {
	}

	/**
	 * Decodes the data of a stream by its filters, in order. Decoding stops at an image filter
	 * (DCT, JPX, CCITT, JBIG2), which is left with its parameters for the image decoders.
	 */
	public static synchronized void decompress(PDFStream stream) throws PDFException {
		PDFDict dict = stream.getDictionary();
		PDFObject filters = stream.getFilters();
		if (filters == null) {
			filters = dict.getValue(filterKey);
		}
		PDFObject parms = stream.getDecodeParms();
		if (parms == null) {
			parms = dict.getValue(decodeParmsKey);
		}
		if (filters == null) {
			return;
		}
		List names = new ArrayList();
		List parmList = new ArrayList();
		if (filters instanceof PDFArray) {
			names.addAll(((PDFArray) filters).getList());
			if (parms instanceof PDFArray) {
				parmList.addAll(((PDFArray) parms).getList());
			}
		} else {
			names.add(filters);
			parmList.add(parms);
		}
		ByteBuffer data = stream.getBuffer();
		int done = 0;
		for (; done < names.size(); done++) {
			Object f = names.get(done);
			if (!(f instanceof PDFName)) {
				break;
			}
			String name = ((PDFName) f).getString();
			PDFObject p = done < parmList.size() ? (PDFObject) parmList.get(done) : null;
			ByteBuffer in = exact(data);
			if (name.equals("FlateDecode") || name.equals("Fl")) {
				data = PDFFlateFilter.decode(in);
				if (p instanceof PDFDict) {
					data = PDFFlateFilter.unpredict(data, (PDFDict) p);
				}
			} else if (name.equals("LZWDecode") || name.equals("LZW")) {
				data = PDFLZWFilter.decode(in);
				if (p instanceof PDFDict) {
					data = PDFFlateFilter.unpredict(exact(data), (PDFDict) p);
				}
			} else if (name.equals("ASCIIHexDecode") || name.equals("AHx")) {
				data = PDFAsciiHexFilter.decode(trimmed(in));
			} else if (name.equals("ASCII85Decode") || name.equals("A85")) {
				data = PDFAscii85Filter.decode(trimmed(in));
			} else if (name.equals("RunLengthDecode") || name.equals("RL")) {
				data = PDFRunLengthFilter.decode(in);
			} else {
				break;
			}
			data = exact(data);
		}
		stream.setBuffer(data);
		if (done == 0) {
			return;
		}
		// keep the filters not applied
		if (done >= names.size()) {
			dict.getMap().remove(filterKey);
			dict.getMap().remove(decodeParmsKey);
			setFilters(stream, null, null);
		} else {
			ArrayList rest = new ArrayList(names.subList(done, names.size()));
			ArrayList restParms = new ArrayList();
			for (int i = done; i < names.size(); i++) {
				restParms.add(i < parmList.size() && parmList.get(i) != null ? parmList.get(i) : new PDFDict(new java.util.HashMap()));
			}
			PDFObject restFilter = rest.size() == 1 ? (PDFObject) rest.get(0) : new PDFArray(rest);
			PDFObject restParm = restParms.size() == 1 ? (PDFObject) restParms.get(0) : new PDFArray(restParms);
			dict.getMap().put(filterKey, restFilter);
			dict.getMap().put(decodeParmsKey, restParm);
			setFilters(stream, restFilter, restParm);
		}
	}

	private static void setFilters(PDFStream stream, PDFObject filters, PDFObject parms) {
		stream.setFilters(filters, parms);
	}

	// a buffer whose capacity is its content, as the filters read up to the capacity
	private static ByteBuffer exact(ByteBuffer bb) {
		if (bb == null) {
			return ByteBuffer.allocate(0);
		}
		byte[] b = new byte[bb.limit()];
		ByteBuffer dup = bb.duplicate();
		dup.position(0);
		dup.get(b);
		return ByteBuffer.wrap(b);
	}

	// without the white space that may follow the end-of-data marker
	private static ByteBuffer trimmed(ByteBuffer bb) {
		int end = bb.limit();
		while (end > 0) {
			byte b = bb.get(end - 1);
			if (b != ' ' && b != '\r' && b != '\n' && b != '\t' && b != '\f' && b != 0) {
				break;
			}
			end--;
		}
		byte[] b = new byte[end];
		bb.position(0);
		bb.get(b);
		return ByteBuffer.wrap(b);
	}

	/**
	 * Compresses a stream being written when the document is written compressed and the stream
	 * has no filter yet; returns the pending pages as they are.
	 */
	public static ArrayList encode(PDFStream stream, ArrayList pendingPages, boolean compressed, int compressionLevel)
			throws PDFException {
		if (compressed && stream != null && stream.getDictionary().getValue(filterKey) == null) {
			PDFFlateFilter.encode(stream, compressionLevel);
		}
		return pendingPages;
	}
}
