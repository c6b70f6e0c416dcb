/*
 * Reverses row prediction on bytes pulled from a PDFLZWDecoder, one row at a time, and hands the
 * result out byte by byte. Predictor values of 10 and up read a per-row filter type byte as in
 * PNG, while predictor 2 applies TIFF-style horizontal differencing after a row is read. buffer
 * holds a zero pad of bytesPerPixel entries followed by the current row, and before each refill it
 * still holds the previous row, which the up-based filters read.
 */
package com.brinemex.documents.pdf.filters;

import com.brinemex.documents.controls.swing.printer.DocumentPrintSettings;
import com.brinemex.documents.office.MainDocumentParser;

class PDFPredictor {
   PDFLZWDecoder decoder;
   int predictor;
    int columns;
    int components;
    int bitsPerComponent;
    int rowSize;
    int bytesPerPixel;
    int limit;
    int position;
    boolean endOfData = false;
    private static int EOF = -1;
    int[] buffer; 

    // Returns the next byte, or EOF if no more data
    public int  readChar() {
        if (position >= limit)  {
            if (!readNextLine())
                return EOF;
        }
        // Once endOfData is set every later call returns EOF, so bytes of a partly read last row
        // are not handed out.
        if (  endOfData ) {
            position++;
            return EOF;
        }
        return buffer[position++];
    }



    public boolean readNextLine() {
            // Read a filtered line, and undo the filter
            int  i, j, k;
            int filter;
            int c;
            int up_left;
            int  left;
            int up;
            int  p;
            int  pa;
            int  pb;
            int  pc;
            long mask;
            long  inBuf;
            long outBuf;
            int inCount=0;
            int outCount=0;
            int inPos=0;
            int outPos=0;
           // Allocated fresh for each row; it acts as a shift register in which index
           // bytesPerPixel holds the previous row's byte one pixel to the left.
           int[] up_row = new int[Math.max(64, Math.max(bytesPerPixel, components) + 1)];
           if(decoder == null) {
                System.out.println(MainDocumentParser.decodeString(""));
           }

            // PNG-style rows start with a type byte 0 to 4, shifted to 10 to 14 to match the cases
            // below; other predictors use the predictor itself as the filter, which falls to the
            // raw copy.
            if (predictor >= 10) {
                if ((filter = decoder.readRawChar()) == EOF)
                    return false;
                filter += 10;
            } else {
                filter = predictor;
            }
            for (i = 0; i < bytesPerPixel+1; i++)
                up_row[i] = 0;
            for (i = bytesPerPixel; i < limit; i++) {
                for (j = bytesPerPixel; j > 0; j--) {
                    up_row[j] = up_row[j-1];
                    }
                up_row[0] = buffer[i]; // previous row's byte; shifts on to become the upper-left value
                c = decoder.readRawChar();
                // EOF on the first byte of a row does not break the loop, but endOfData still
                // makes readChar return EOF.
                if (c == EOF) {
                    endOfData = true;
                    if (i > bytesPerPixel)
                        break;
                    }
                switch (filter) {
                case 10:
                    buffer[i] = c;
                    break;
                case 11:
                    buffer[i] = buffer[i-bytesPerPixel] + c;
                    break;
                case 12:
                    // buffer[i] still holds the previous row's byte, so this adds the byte above.
                    buffer[i] = buffer[i] + c;
                    break;
                case 13:
                    buffer[i] = ((buffer[i-bytesPerPixel] + buffer[i]) >> 1) + c;
                    break;
                case 14:
                    // PNG Paeth predictor
                    left = buffer[i-bytesPerPixel];
                    up =   buffer[i];
                    up_left = up_row[bytesPerPixel];
                    // Example: left 10, up 20 and upper-left 15 give p 15 and distances 5, 5 and
                    // 0, so the upper-left value is used.
                    p = left + up - up_left;
                    if ((pa = p - left) < 0)
                        pa = -pa;
                    if ((pb = p - up) < 0)
                        pb = -pb;
                    if ((pc = p - up_left) < 0)
                        pc = -pc;
                    if (pa <= pb && pa <= pc)
                        buffer[i] = left + c;
                    else if (pb <= pc)
                        buffer[i] = up + c;
                    else
                        buffer[i] = up_left + c;
                    break;
                default:
                    buffer[i] = c;
                    break;
                }
                // Keeps each byte in 0..255, so the additions wrap modulo 256.
                buffer[i] &= 0xFF;
            }
            if (predictor == 2) {
                if (bitsPerComponent == 1) {
                    long acc = buffer[bytesPerPixel - 1];
                    for (i = bytesPerPixel; i < limit; ) {
                        int elem = buffer[i];
                        acc = acc << 8 | elem;
                        buffer[i] =(int)(buffer[i] ^ (acc >> components));
                        i += 8;
                    }
                } else if (bitsPerComponent == 8) {
                    // With 8-bit samples a component is one byte, so each byte adds the byte one
                    // pixel back.
                    for (i = bytesPerPixel; i < limit; i++)
                        buffer[i] = buffer[i] + buffer[i - components];
                } else {
                    for (i = 0; i < components + 1; i++)
                        up_row[i] = 0;
                    // Samples narrower than a byte are unpacked, each added to the running value
                    // of its component in up_row, masked to bitsPerComponent bits and packed back;
                    // for 4 bits the mask is 0x0F.
                    mask = (1 << bitsPerComponent ) - 1;
                    inBuf = 0;
                    outBuf = 0;
                    inCount = 0;
                    outCount = 0;
                    inPos = bytesPerPixel;
                    outPos = bytesPerPixel;
                    for (i = 0; i < columns; i++) {
                        for (k = 0; k < components; k++) {
                            if (inCount < bitsPerComponent ) {
                                inBuf = (inBuf << 8) | (buffer[inPos++] & 0xff);
                                inCount += 8;
                            }
                            up_row[k] = (int)((( up_row[k] +
                                    (inBuf >> (inCount - bitsPerComponent )))) & mask);
                            inCount -= bitsPerComponent ;
                            outBuf = (outBuf << bitsPerComponent ) | up_row[k];
                            outCount += bitsPerComponent ;
                            if (outCount >= 8) {
                                buffer[outPos++] = (int)(outBuf >> (outCount - 8));
                                outCount -= 8;
                            }
                        }
                    }
                    if (outCount > 0)
                        buffer[outPos] = (int)((outBuf << (8 - outCount)) +
                                (inBuf & ((1 << (8 - outCount)) - 1)));
                }
            }
            // Reading starts after the zero pad, at the row's first real byte.
            position = bytesPerPixel;
            return true;
        }

    // Returns the byte after the current position without consuming it, or EOF if no more data
    public int lookChar() {
        if (position >= limit) {
            if (!readNextLine())
                return EOF;
        }
        return buffer[position+1];
    }



    public  PDFPredictor(PDFLZWDecoder dec, int predictor, int components,
                         int columns, int bitsPerComponent) {
        decoder = dec;
        this.predictor = predictor;
        this.columns = columns;
        this.components = components;
        this.bitsPerComponent = bitsPerComponent;

        if (!(columns > 0 && components > 0 && bitsPerComponent > 0)) {
            System.out.println(DocumentPrintSettings.decodeText(""));
        }

        rowSize = columns * components;
        // Example: 5 columns of 3 components at 8 bits give bytesPerPixel 3, rowSize 15 and limit
        // 18, the pad plus one row of bytes.
        bytesPerPixel = (bitsPerComponent * components + 7) >> 3;
        limit = bytesPerPixel + ((bitsPerComponent  * rowSize + 7) >> 3);
        if(limit <= 0)
            System.out.println(MainDocumentParser.decodeString(""));
        else{
           try {
            buffer = new int[(limit)];
           }catch(OutOfMemoryError errr){
               errr.printStackTrace();
           }
        }
        // position starts at limit so the first read loads a row.
        position = limit;

    }



}
