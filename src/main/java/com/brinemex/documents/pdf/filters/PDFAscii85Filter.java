/*
 * Implements ASCII base-85 encoding: each group of four bytes becomes five characters from '!' to
 * 'u', an all-zero group becomes 'z', and the text ends with '~>'. The stream overload replaces a
 * stream's buffer with its encoded form and adds the filter name to the stream dictionary.
 * Decoding finds the end marker, turns each five-digit group back into four bytes and rebuilds a
 * short final group. Both directions read input by absolute index over its whole capacity and
 * return a slice whose capacity equals the result length.
 */
package com.brinemex.documents.pdf.filters;

import com.brinemex.documents.ExceptionMessages;
import com.brinemex.core.graphics.Rectangle;
import com.brinemex.documents.image.RelativePageSizePercent;
import com.brinemex.documents.pdf.PDFArray;
import com.brinemex.documents.pdf.PDFBadFileException;
import com.brinemex.documents.pdf.PDFByteOutputStream;
import com.brinemex.documents.pdf.PDFDict;
import com.brinemex.documents.pdf.PDFException;
import com.brinemex.documents.pdf.PDFName;
import com.brinemex.documents.pdf.PDFObject;
import com.brinemex.documents.pdf.PDFStream;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.util.ArrayList;

public final class PDFAscii85Filter {

    private static PDFAscii85Filter instance;
    private static final PDFName filterKey = new PDFName("");
    private static final PDFName ascii85Name = new PDFName("");

    /**
     * Creates the shared instance on the first call; the class lock stops two concurrent first
     * calls from creating two instances.
     */
    static synchronized PDFAscii85Filter getInstance() {
        if (instance == null) {
            instance = new PDFAscii85Filter();
        }
        return instance;
    }

    private PDFAscii85Filter() {
    }

    public static void encode(PDFStream s) throws PDFException {
        s.setBuffer(encode(s.getBuffer()));
        PDFDict dict = s.getDictionary();
        // The new name goes before any existing filter because its output wraps the already
        // filtered bytes, so a reader must undo it first; a single name becomes a two-element
        // array.
        PDFObject existingFilters = dict.getValue(filterKey);
        if (existingFilters == null) {
            dict.getMap().put(filterKey, ascii85Name);
        } else if (existingFilters instanceof PDFArray) {
            ((PDFArray)existingFilters).getList().add(0,ascii85Name);
        } else if (existingFilters instanceof PDFName) {
            ArrayList filters = new ArrayList<>();
            filters.add(ascii85Name);
            filters.add(existingFilters);
            dict.getMap().put(filterKey, new PDFArray(filters));
        } else {
            throw new PDFBadFileException(ExceptionMessages.getString(Rectangle.decodeString("")));
        }
    }

    public static ByteBuffer encode(String s) {
        if ((s == null) || (s.equals(""))) {
            return null;
        }
        // Each char is stored as two bytes in the buffer's default big-endian order, so "A"
        // encodes the bytes 0x00 0x41.
        ByteBuffer buf = ByteBuffer.allocate(s.length() * 2);
        for (int i = 0; i < s.length(); i++) {
            buf.putChar(s.charAt(i));
        }
        return encode(buf);
    }

    public static ByteBuffer decode(ByteBuffer bb) throws PDFBadFileException {
        if (bb == null) {
            return null;
        }

        int c;
        // Reads every byte from index 0 up to capacity, ignoring position and limit, and widens it
        // to a char in 0..255.
        CharBuffer chars = CharBuffer.allocate(bb.capacity());
        try {
            for (int i = 0; i < bb.capacity(); i++) {
                c = bb.get(i);
                chars.put((char)(c&0x00ff));
            }
        } catch (Exception e) {
            throw new PDFBadFileException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
        }
        chars.position(0);
        int inp = chars.capacity();
        // Walks back from the end until the last character is '>' or the one before it is '~'; if
        // the walk reaches the start without a match, the check below rejects the input.
        while (inp > 2) {
            if ((chars.charAt(inp-1) == '>') || (chars.charAt(inp-2) == '~')) {
            break;
            }
            inp--;
        }
        if ((chars.charAt(inp - 1) != '>') && (chars.charAt(inp - 2) != '~')) {
            throw new PDFBadFileException(ExceptionMessages.getString(Rectangle.decodeString("")));
        }

        long t = 0;
        char c1 = 0;
        int n = 0;
        int b = 0;
        int k;
        int eofMarker = inp-2;
        // The expression reduces to eofMarker, so only characters before the marker are decoded;
        // for a 12-char input ending in "~>", indexes 0 to 9 are read.
        inp = chars.capacity() - (chars.capacity() - eofMarker);
        PDFByteOutputStream out1 = new PDFByteOutputStream();

        byte[] buf = new byte[4];
        long[] p = new long[5];
        p[0] = (long)Math.pow(85, 4);
        p[1] = (long)Math.pow(85, 3);
        p[2] = (long)Math.pow(85, 2);
        p[3] = 85;
        p[4] = 1;

     while (chars.position() + 1 <= inp) {
            c1 = chars.get();
            switch (c1) {
                case '\n':
                case '\r':
                case '\t':
                case '\f':
                case ' ':
                    break;
                default:
                    if (c1 == 'z') {
                        // 'z' is allowed only between groups and expands to four zero bytes.
                        if (n != 0) {
                            throw new PDFBadFileException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
                        }
                        for (k = 0; k < buf.length; k++)
                        {
                            out1.write(0);
                        }
                    } else if ((c1 < '!') || (c1 > 'u')) {
                        throw new PDFBadFileException(ExceptionMessages.getString(Rectangle.decodeString("")));
                    } else {
                        // Each digit is its character minus '!', a value from 0 to 84, scaled by
                        // the weight of its place in the group.
                        t += (byte)(c1 - '!') * p[n];
                        ++n;
                        if (n == 5) {
                            b = 3;
                            long val = t;
                            for (k = 0; k < 4; ++k) {
                               buf[k] = 0;
                            }
                            // Splits the group value into four big-endian bytes, filling buf from
                            // index 3 down.
                            while (val != 0) {
                                buf[b--] += val % 256;
                                val /= 256;
                            }
                            for (k = 0; k < buf.length; ++k) {
                                out1.write(buf[k]);
                            }
                            n = 0;
                            t = 0;
                        }
                    }
                    break;
                }
            }
        // A final group of n digits yields n-1 bytes, so a lone digit carries no data and is
        // rejected.
        if (n == 1) {
            throw new PDFBadFileException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
        } else if (n > 1) {
            long val = t;
            b = 3;
            for (k = 0; k < 4; ++k) {
                buf[k] = 0;
            }
            while (val != 0) {
                buf[b--] += val % 256;
                val /= 256;
            }
            // Missing digits count as zero here, which leaves the value short; if any byte past
            // the kept ones is nonzero, the last kept byte is raised by one, carrying through 0xFF
            // bytes. Example: the byte 0x41 encodes as digits 20 and 75, which decode to
            // 1090071875, split as 0x40 plus nonzero lower bytes, so the kept byte becomes 0x41.
            for (k = n - 1; k <= 3; ++k) {
                if (buf[k] != 0) {
                    for (b = n - 2; b > 0 && buf[b] == (byte) 0xFF; --b) {
                        buf[b] = 0; // the increment carries into the byte before
                    }
                    buf[b]++;
                    break;
                }
            }
            for (k = 0; k < n-1; ++k) {
                out1.write(buf[k]);
            }
        }
        // The slice makes the result's capacity equal the number of bytes written, which the
        // capacity-based reads rely on.
        return ((ByteBuffer) ByteBuffer.wrap(out1.getBuffer()).limit(out1.size())).slice();
    }

    public static ByteBuffer encode(ByteBuffer bb) {
        if (bb == null) {
            return null;
        }
        int len = bb.capacity();
        long t = 0;
        int n = 0;
        int b = 0;
        byte[] buf = new byte[5];
        PDFByteOutputStream out1 = new PDFByteOutputStream();
        // Each pass packs up to four bytes big-endian into t, advancing i inside the body; n
        // counts the bytes taken, so only the last pass can have n below 4.
        for (int i = 0; i < len; i++) {
            n = 0;
            t = 0;
            t = (long) ((bb.get(i) & 0x00ff) * Math.pow(256, 3));
            ++n;
            if (++i < len) {
                t += (long) (bb.get(i) & 0x00ff) * 256 * 256;
                ++n;
                if (++i < len) {
                    t += (long) (bb.get(i)& 0x00ff) * 256;
                    ++n;
                    if (++i < len) {
                        t += (long) bb.get(i) & 0x00ff;
                        ++n;
                    }
                }
            }
            // Only a full group of zero bytes becomes 'z'; a short zero group is written as
            // digits.
            if (t == 0 && n == 4) {
                out1.write('z');
            } else {
                for (int k = 0; k < buf.length; ++k) {
                    buf[k] = '!';
                }
                if (n != 4) {
                // A short group of n bytes keeps only its n+1 leading base-85 digits, so the 4-n
                // lowest digits are dropped by division; one byte 0x41 leaves 1775, written as
                // digits 20 and 75.
                for (int k = 1; k <= 4 - n; k++) {
                    t /= 85;
                }
                }
                for (b = n; b >= 0; --b) {
                    buf[b] += (byte) (t % 85);
                    t /= 85;
                }
                for (int k = 0; k <= n; ++k) {
                    out1.write(buf[k]);
                }
            }
        }
        out1.write('~');
        out1.write('>');
        return ((ByteBuffer) ByteBuffer.wrap(out1.getBuffer()).limit(out1.size())).slice();
    }
}
