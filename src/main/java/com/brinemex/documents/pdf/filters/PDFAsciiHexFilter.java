/*
 * Converts bytes to hexadecimal text and back. Encoding writes two lowercase hex digits per byte
 * followed by '>'; decoding accepts upper- or lowercase digits, skips whitespace and stops at '>'.
 * The stream overload swaps the stream's buffer for the encoded bytes and adds the filter name in
 * front of any existing filter entry, and the string overload encodes the string's UTF-16 code
 * units.
 */
package com.brinemex.documents.pdf.filters;

import com.brinemex.documents.DocumentEvent;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.dom.TableCell;
import com.brinemex.documents.pdf.PDFArray;
import com.brinemex.documents.pdf.PDFBadFileException;
import com.brinemex.documents.pdf.PDFDict;
import com.brinemex.documents.pdf.PDFException;
import com.brinemex.documents.pdf.PDFName;
import com.brinemex.documents.pdf.PDFObject;
import com.brinemex.documents.pdf.PDFStream;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.util.ArrayList;

public final class PDFAsciiHexFilter {

    private static PDFAsciiHexFilter instance;
    private static final PDFName filterKey = new PDFName("");
    private static final PDFName asciiHexName = new PDFName("");
    private static final char eodMarker = '>';

    public static ByteBuffer encode(ByteBuffer data) {
        if (data == null) {
            return null;
        }
        // Two characters per byte plus the marker fill the buffer exactly; it is returned with its
        // position at the end, so callers that read by absolute index up to capacity still see all
        // of it.
        ByteBuffer retv = ByteBuffer.allocate(2 * data.capacity() + 1);
        for (int i = 0; i < data.capacity(); i++) {
            byte c = data.get(i);
        // The shift and mask turn a negative byte into two nibbles, so 0xA5 is written as "a5".
        retv.put((byte) Integer.toString((c >> 4) & 0xf, 16).charAt(0)).put((byte)Integer.toString(c & 0xf, 16).charAt(0));
        }

         retv.put((byte)eodMarker);

         return retv;
    }

    public static ByteBuffer encode(String s) {
        if ((s == null) || (s.equals(""))) {
            return null;
        }
        
        // Each char becomes two big-endian bytes, so the byte input is twice the string length.
        ByteBuffer buf = ByteBuffer.allocate(2 * s.length());
        for (int i = 0; i < s.length(); i++) {
            buf.putChar(s.charAt(i));
        }
        return encode(buf);
    }

    private PDFAsciiHexFilter() {
    }

    static synchronized PDFAsciiHexFilter getInstance() {
        if (instance == null) {
            instance = new PDFAsciiHexFilter();
        }
        return instance;
    }

    public static ByteBuffer decode(ByteBuffer bb) throws PDFBadFileException {
        if (bb == null) {
            return null;
        }

        CharBuffer chars = CharBuffer.allocate(bb.capacity());
        try {
            for (int i = 0; i < bb.capacity(); i++) {
                // Bytes are not masked, so any value from 0x80 up becomes a char outside the
                // accepted set and is rejected later.
                chars.put((char)bb.get(i));
            }
        } catch (Exception e) {
            throw new PDFBadFileException(ExceptionMessages.getString(DocumentEvent.decodeString("")));
        }
        chars.position(0);
        // The very last character must be the marker, with no trailing whitespace; this also
        // guarantees that the reads below stop at it before running past the end.
        if (chars.charAt(chars.capacity() - 1) != eodMarker) {
            throw new PDFBadFileException(ExceptionMessages.getString(TableCell.decodeString("")));
        }
        boolean eod = false;
        char c = 0;
        char c2 = 0;
        byte b1 = 0;
        byte b2 = 0;
        // Half the character count is enough, since each output byte needs two digits.
        ByteBuffer out = ByteBuffer.allocate(chars.capacity()/2);
         while (true) {
           switch (c = chars.get()) {
               case '\n':
               case '\r':
               case '\t':
               case ' ':
               case '\f':
                    continue;
                case '>':
                    eod = true;
                    break;
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                case 'A':
                case 'a':
                case 'B':
                case 'b':
                case 'C':
                case 'c':
                case 'D':
                case 'd':
                case 'E':
                case 'e':
                case 'F':
                case 'f':
                     break;
                default:
                    throw new PDFBadFileException(ExceptionMessages.getString(TableCell.decodeString("")));
            }
            if (!eod) {
                do {
                    c2 = chars.get();
                }while (c2 == '\n' || c2 == '\r' || c2 == '\t' || c2 == ' ' || c2 == '\f');
                switch (c2) {
                    case '>':
                        eod = true;
                      break;
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                    case 'A':
                    case 'a':
                    case 'B':
                    case 'b':
                    case 'C':
                    case 'c':
                    case 'D':
                    case 'd':
                    case 'E':
                    case 'e':
                    case 'F':
                    case 'f': {
                        byte b = 0;
                        // The first digit is the high nibble: "4f" gives 0x40 | 0x0F = 0x4F.
                        b1 = (byte) (Character.digit(c, 16)<<4);
                        b2 = (byte)Character.digit(c2, 16);
                        b = (byte)(b1 | b2);

                        out.put((byte)b);
                        break;
                      }
                    default:
                        throw new PDFBadFileException(ExceptionMessages.getString(DocumentEvent.decodeString("")));
                }
            }
            if (eod) {
                // an odd trailing digit is padded with a zero nibble
                if (c2 == eodMarker) {
                    c2 = '0';
                    b1 = (byte) (Character.digit(c, 16) << 4);
                    b2 = (byte) Character.digit(c2, 16);
                    byte b = (byte) (b1 | b2);

                    out.put(b);
                }
                break;
            }
        }
        // Flip limits the result to the bytes written and slice makes its capacity equal that
        // count.
        return ((ByteBuffer) out.flip()).slice();
    }

    public static void encode(PDFStream s) throws PDFException {
        s.setBuffer(encode(s.getBuffer()));
        PDFDict dict = s.getDictionary();
        // The new name is placed first because its encoding wraps the existing filtered data and
        // must be undone first; any value other than a name or an array is rejected.
        PDFObject existingFilters = dict.getValue(filterKey);
        if (existingFilters == null) {
            dict.getMap().put(filterKey, asciiHexName);
        } else if (existingFilters instanceof PDFArray) {
            ((PDFArray)existingFilters).getList().add(0, asciiHexName);
        } else if (existingFilters instanceof PDFName) {
            ArrayList filters = new ArrayList<>();
            filters.add(asciiHexName);
            filters.add(existingFilters);
            dict.getMap().put(filterKey, new PDFArray(filters));
        } else {
            throw new PDFBadFileException(ExceptionMessages.getString(DocumentEvent.decodeString("")));
        }
    }
}
