/*
 * Holds a PDF cross-reference stream, either new or built from a parsed dictionary and buffer.
 * Entry bytes go into dataStream, laid out by the per-field byte widths in fieldWidths. The static
 * readField decodes one big-endian field when entries are read back. finish tags the dictionary
 * with the XRef type and the widths array, turns the written bytes into the stream buffer and
 * Flate-compresses it, so fieldWidths and all entry bytes must be in place before it runs.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.pdf.filters.PDFFlateFilter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.Deflater;

final class XRefStream
  extends PDFStream
{
  static final PDFName typeKey = new PDFName("Type");
  static final PDFName xrefType = new PDFName("XRef");
  static final PDFName blankKey = new PDFName("");

  /**
   * Byte width of each entry field, written into the dictionary by finish.
   */
  int[] fieldWidths;
  PDFByteOutputStream dataStream;

  XRefStream()
    throws IOException
  {
    super();
    dataStream = new PDFByteOutputStream();
  }
  XRefStream( PDFDict dict, ByteBuffer byteBuffer )
    throws IOException
  {
    super(dict,byteBuffer);
    dataStream = new PDFByteOutputStream();
  }

  // Reads a big-endian unsigned field of 'count' bytes; -1 for unsupported widths
  static int readField( int count, ByteBuffer in )
  {
    // A field of width zero or less reads no bytes and yields 0.
    if (count <= 0) return 0;
    switch (count) {
      case 1: {
        byte byte0 = in.get();
        return byte0 & 0xff;
      }
      case 2: {
        byte byte1 = in.get();
        byte byte0 = in.get();
        // Example: bytes 0x01 0x02 give 0x0102, which is 258.
        return ((byte1<<8)&0xffff)|(byte0&0xff);
      }
      case 3: {
        byte byte2 = in.get();
        byte byte1 = in.get();
        byte byte0 = in.get();
        return ((byte2<<16)&0xffffff)|((byte1<<8)&0xffff)|(byte0&0xff);
      }
      case 4: {
        byte byte3 = in.get();
        byte byte2 = in.get();
        byte byte1 = in.get();
        byte byte0 = in.get();
        // The top byte fills the sign bit, so four-byte values of 0x80000000 or more come out
        // negative.
        return ((byte3<<24)&~0)|((byte2<<16)&0xffffff)|((byte1<<8)&0xffff)|(byte0&0xff);
      }
      // Widths above four read nothing and return -1.
      default: return -1;
    }
  }

  synchronized void finish()
    throws PDFException
  {
    streamDict.getMap().put(typeKey, xrefType);
    streamDict.getMap().put(blankKey, new PDFArray(fieldWidths));

    // The limit drops any bytes past size() in the returned array, and slice gives a buffer that
    // starts at zero and holds exactly those bytes.
    streamBuffer = ((ByteBuffer)ByteBuffer.wrap(dataStream.getBuffer()).limit(dataStream.size())).slice();
    PDFFlateFilter.encode( this, Deflater.BEST_COMPRESSION );
  }
}
