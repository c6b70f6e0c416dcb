/*
 * Compresses and decompresses stream bytes with java.util.zip and undoes the row predictors named
 * in the decode parameters. Each method first copies the buffer's bytes from 0 to its limit. The
 * stream-level methods write the result back with setBuffer and update the Filter entry. Decoding
 * runs inflate first and then unpredict.
 */
package com.brinemex.documents.pdf.filters;

import com.brinemex.documents.pdf.PDFArray;
import com.brinemex.documents.pdf.PDFBadFileException;
import com.brinemex.documents.pdf.PDFByteOutputStream;
import com.brinemex.documents.pdf.PDFDict;
import com.brinemex.documents.pdf.PDFException;
import com.brinemex.documents.pdf.PDFName;
import com.brinemex.documents.pdf.PDFNumber;
import com.brinemex.documents.pdf.PDFObject;
import com.brinemex.documents.pdf.PDFStream;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Performs the "FlateDecode" filter (zlib/deflate) with its PNG and TIFF predictors.
 */
public final class PDFFlateFilter {

	private static final PDFName filterKey = new PDFName("Filter");
	private static final PDFName flateDecodeName = new PDFName("FlateDecode");

	private PDFFlateFilter() {
	}

	/**
	 * Compresses bytes at a compression level of java.util.zip.Deflater.
	 */
	public static ByteBuffer encode(ByteBuffer bb, int level) {
		if (bb == null) {
			return null;
		}
		byte[] data = new byte[bb.limit()];
		ByteBuffer dup = bb.duplicate();
		dup.position(0);
		dup.get(data);
		Deflater deflater = new Deflater(level);
		deflater.setInput(data);
		deflater.finish();
		PDFByteOutputStream out = new PDFByteOutputStream();
		byte[] chunk = new byte[8192];
		// Output is drained in 8192-byte chunks until the deflater reports finished, and end then
		// frees its native memory.
		while (!deflater.finished()) {
			int n = deflater.deflate(chunk);
			out.write(chunk, 0, n);
		}
		deflater.end();
		return ByteBuffer.wrap(out.toByteArray());
	}

	/**
	 * Compresses the data of a stream and puts FlateDecode first in its filters.
	 */
	public static void encode(PDFStream stream, int level) throws PDFException {
		stream.setBuffer(encode(stream.getBuffer(), level));
		PDFDict dictionary = stream.getDictionary();
		PDFObject filterObject = dictionary.getValue(filterKey);
		// FlateDecode goes first because filters are undone in array order and this compression
		// was applied last; a stream with DCTDecode ends up with [FlateDecode DCTDecode].
		if (filterObject == null) {
			dictionary.getMap().put(filterKey, flateDecodeName);
		} else if (filterObject instanceof PDFArray) {
			((PDFArray) filterObject).getList().add(0, flateDecodeName);
		} else if (filterObject instanceof PDFName) {
			ArrayList arrayValue = new ArrayList();
			arrayValue.add(flateDecodeName);
			arrayValue.add(filterObject);
			dictionary.getMap().put(filterKey, new PDFArray(arrayValue));
		} else {
			throw new PDFBadFileException("Filter entry is neither a name nor an array");
		}
	}

	/**
	 * Decompresses zlib data; what can be inflated of damaged data is returned.
	 */
	public static ByteBuffer decode(ByteBuffer bb) throws PDFBadFileException {
		if (bb == null) {
			return null;
		}
		byte[] data = new byte[bb.limit()];
		ByteBuffer dup = bb.duplicate();
		dup.position(0);
		dup.get(data);
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		PDFByteOutputStream out = new PDFByteOutputStream();
		byte[] chunk = new byte[8192];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(chunk);
				// Zero output while input or a preset dictionary is needed stops the loop, so data
				// that ends early returns the bytes inflated so far instead of spinning.
				if (n == 0) {
					if (inflater.needsInput() || inflater.needsDictionary()) {
						break;
					}
				}
				out.write(chunk, 0, n);
			}
		} catch (DataFormatException e) {
			// Corrupt data after some output returns that partial output; the error surfaces only
			// when nothing was inflated.
			if (out.size() == 0) {
				throw new PDFBadFileException(e.getMessage());
			}
		} finally {
			inflater.end();
		}
		return ByteBuffer.wrap(out.toByteArray());
	}

	/**
	 * Decompresses the data of a stream whose filter is FlateDecode alone and removes the filter.
	 */
	public static void decompress(PDFStream stream) throws PDFException {
		PDFObject parms = stream.getDecodeParms();
		if (parms == null) {
			parms = stream.getDictionary().getValue(new PDFName("DecodeParms"));
		}
		ByteBuffer decoded = decode(stream.getBuffer());
		if (parms instanceof PDFDict) {
			decoded = unpredict(decoded, (PDFDict) parms);
		}
		stream.setBuffer(decoded);
		stream.getDictionary().getMap().remove(filterKey);
		stream.getDictionary().getMap().remove(new PDFName("DecodeParms"));
	}

	private static int intValue(PDFDict parms, String key, int defaultValue) {
		PDFObject value = parms.getValue(new PDFName(key));
		if (value instanceof PDFNumber) {
			return ((PDFNumber) value).getInt();
		}
		return defaultValue;
	}

	/**
	 * Undoes the predictor named in the decode parameters (TIFF 2 or the PNG predictors).
	 */
	static ByteBuffer unpredict(ByteBuffer bb, PDFDict parms) {
		int predictor = intValue(parms, "Predictor", 1);
		if (predictor < 2) {
			return bb;
		}
		int colors = intValue(parms, "Colors", 1);
		int bpc = intValue(parms, "BitsPerComponent", 8);
		int columns = intValue(parms, "Columns", 1);
		// For example, 3 colours of 8 bits over 100 columns give a bpp of 3 and a row of 300
		// bytes.
		int bpp = Math.max(1, (colors * bpc + 7) / 8);
		int rowLength = (colors * bpc * columns + 7) / 8;
		byte[] in = new byte[bb.limit()];
		ByteBuffer dup = bb.duplicate();
		dup.position(0);
		dup.get(in);
		PDFByteOutputStream out = new PDFByteOutputStream();
		if (predictor == 2) {
			// TIFF predictor 2, for 8 bits per component
			for (int row = 0; row + rowLength <= in.length; row += rowLength) {
				for (int i = bpp; i < rowLength; i++) {
					in[row + i] = (byte) (in[row + i] + in[row + i - bpp]);
				}
				out.write(in, row, rowLength);
			}
			return ByteBuffer.wrap(out.toByteArray());
		}
		// prior starts as zeros, which serve as the row above the first row.
		byte[] prior = new byte[rowLength];
		byte[] current = new byte[rowLength];
		int pos = 0;
		while (pos < in.length) {
			// Each row starts with one type byte. A short last row is zero-padded for the
			// arithmetic, but only its n real bytes are written.
			int type = in[pos++] & 0xFF;
			int n = Math.min(rowLength, in.length - pos);
			System.arraycopy(in, pos, current, 0, n);
			for (int i = n; i < rowLength; i++) {
				current[i] = 0;
			}
			pos += n;
			for (int i = 0; i < rowLength; i++) {
				int left = i >= bpp ? current[i - bpp] & 0xFF : 0;
				int up = prior[i] & 0xFF;
				int upLeft = i >= bpp ? prior[i - bpp] & 0xFF : 0;
				int raw = current[i] & 0xFF;
				// Types 1 to 4 are the PNG Sub, Up, Average and Paeth filters, while other types
				// leave the bytes unchanged; each sum is truncated to a byte when stored.
				switch (type) {
				case 1:
					raw += left;
					break;
				case 2:
					raw += up;
					break;
				case 3:
					raw += (left + up) / 2;
					break;
				case 4: {
					int p = left + up - upLeft;
					int pa = Math.abs(p - left);
					int pb = Math.abs(p - up);
					int pc = Math.abs(p - upLeft);
					// Picks whichever of left, up and upper-left is nearest to left + up - upLeft,
					// preferring left and then up on ties.
					raw += (pa <= pb && pa <= pc) ? left : (pb <= pc ? up : upLeft);
					break;
				}
				default:
					break;
				}
				current[i] = (byte) raw;
			}
			out.write(current, 0, n);
			// Swapping the arrays keeps the decoded row as the next row's prior without copying.
			byte[] t = prior;
			prior = current;
			current = t;
		}
		return ByteBuffer.wrap(out.toByteArray());
	}
}
