/*
 * Decodes CCITT Group 4 (T.6) data from a PDF stream into a grayscale BufferedImage. decodeCCITT4
 * sets up a new instance for each call, and decodeRows drives it. For each code, decodeRows tries
 * pass, vertical and horizontal mode in that order, and after a miss it rewinds the bit reader
 * through the state saved by beginCode and restored by resetStream. Every mode packs its run of
 * pixels MSB first, white as 1 bits and black as 0 bits, into partialByte and whole bytes, and
 * passes each finished byte to emitPixels, which writes it into the raster. The same pixels go one
 * byte per pixel into outBuf, which startRow turns into refLine, the reference line for the next
 * row's pass and vertical codes.
 */
package com.brinemex.documents.pdf.filters;

import com.brinemex.documents.pdf.PDFStream;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.nio.ByteBuffer;

/**
 * This class creates a {@link BufferedImage} given a compressed image stream.
 * The image stream has CCITT Group 4 encoded pixel data.
 */
public class PDFCCITT4DecodeFilter {

  /**
   * Decodes a string by XOR-ing its characters from the end, alternating
   * between two keys.
   */
  public static String decodeString(String input){
    int value = (2 ^ 5) << 4 ^ 3 << 1;
    int length = input.length();
    char[] c = new char[length];
    // Both keys come from constant expressions. The loop walks backward in pairs, so the last
    // character takes evenKey, the one before it takes oddKey, and so on toward index 0.
    int oddKey = 4 << 3 ^ 5;
    int evenKey = (2 ^ 5) << 3 ^ 2;
    for (int i = length-1; i >= 0; i--){
      char c1 = input.charAt(i);
      c[i]= (char)(c1 ^ evenKey);
      // The decrement steps to the partner character. For an odd length, index 0 takes evenKey and
      // this break ends the loop.
      if(--i<0) break;
      char c2 = input.charAt(i);
      c[i]= (char)(c2 ^ oddKey);
    }
    // Each character is XOR-ed with a key fixed by its distance from the end, so calling the
    // method on its own output gives back the input.
    return new String(c);
  }

  /**
   * Decodes the CCITT4 encoded data in the image stream into a
   * {@link BufferedImage}.
   * @param imageStream Image data stream from PDF
   * @param width Width of the image specified in the image dictionary
   * @param height Height of the image specified in the image dictionary
   * @param arrayDecode True if the pixel values are inverted
   * @param iMask True if the image is used as a mask
   * @param mColor Color of the mask
   * @return BufferedImage holding the decoded pixels
   */
  public static BufferedImage decodeCCITT4(PDFStream imageStream, int width,
      int height, boolean arrayDecode, boolean iMask, Color mColor) {
    // A fresh instance for each call holds all decoding state, so separate calls share no fields.
    PDFCCITT4DecodeFilter ccittDFilter = new PDFCCITT4DecodeFilter();
    ccittDFilter.invert = arrayDecode;
    ccittDFilter.imageMask = iMask;
    ccittDFilter.maskColor = mColor;
    // arrayDecode swaps the two values. When it is false, clear bits are written as 0 and set bits
    // as (byte)0xff. Because white runs are packed as set bits, they are written with blackValue
    // in that case.
    if(arrayDecode){
      ccittDFilter.whiteValue = (byte)0xff;
      ccittDFilter.blackValue = 0;
    }
    else {
      ccittDFilter.whiteValue = 0;
      ccittDFilter.blackValue = (byte)0xff;
    }
    return ccittDFilter.decodeRows(imageStream, width, height);
  }

  /**
   * rowCount ends the main loop when it reaches rowHeight. It is set straight to the height once
   * the encoded buffer is exhausted.
   */
  int                   rowHeight, rowCount;
  /**
   * col and row are the raster cursor that emitPixels advances by one pixel per bit. byteCount is
   * the number of whole 8-pixel bytes a run emits after its pending byte is completed.
   */
  int                   width, col, pixelCount, row, byteCount;
  /**
   * Holds the stream's encoded bytes, which nextBit loads one at a time at byteIndex.
   */
  ByteBuffer            buffer;
  WritableRaster        raster;
  /**
   * currentByte is the encoded byte being read bit by bit. partialByte collects decoded pixel bits
   * until 8 are ready. tempByte carries a completed byte to emitPixels.
   */
  byte                  currentByte, partialByte, tempByte;

  /**
   * These are the sample values written for clear and set pixel bits, chosen in decodeCCITT4.
   */
  byte                  blackValue;
  byte                  whiteValue;

  /**
   * Extended makeup codes shared by both colors. Entry i matches a run of (28 + i) * 64 pixels,
   * from 1792 to 2560, and its bit length is extensionLengths[i].
   */
  private byte[]        extensionCodes = { 8, 12, 13, 18, 19, 20, 21, 22, 23, 28, 29, 30, 
                                           31};
  private byte[]        extensionLengths =  { 11, 11, 11, 12, 12, 12, 12, 12, 12, 12, 
                                              12, 12, 12};
  /**
   * remBits is the number of pixels a run leaves after its whole bytes. runLen is the pass-mode
   * run length. bitPos counts bits read and is saved and restored along with the reader.
   */
  int                   remBits, runLen, bitPos;
  /**
   * Selects the next bit of currentByte. It starts at 0x80, stored as -128 because bits are read
   * MSB first, and advanceBit shifts it right.
   */
  byte                  bitMask;
  /**
   * Color of the current run: false is white, and every row starts white.
   */
  boolean               isBlack;
  /**
   * Black makeup codes. Entry i is a run of (i + 1) * 64 pixels, from 64 to 1728, with its bit
   * length in blackMakeupLengths.
   */
  private byte[]        blackMakeupLengths = { 10, 12, 12, 12, 12, 12, 12, 13, 13, 13, 13, 
                                          13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 
                                          13, 13, 13, 13, 13};
  /**
   * Codes above 127 are stored as negative bytes, so decodeBlackRun masks them with 0xFF before
   * comparing.
   */
  private byte[]        blackMakeupCodes = { 15, -56, -55, 91, 51, 52, 53, 108, 109, 74, 75, 
                                        76, 77, 114, 115, 116, 117, 118, 119, 82, 83, 
                                        84, 85, 90, 91, 100, 101};
  /**
   * Black terminating codes indexed by run length 0 to 63. blackLengths[n] is the bit length of
   * the code for a run of n.
   */
  private byte[]        blackLengths = { 10, 3, 2, 2, 3, 4, 4, 5, 6, 6, 7, 7, 7, 8, 8, 9,
                                         10, 10, 10, 11, 11, 11, 11, 11, 11, 11, 12, 12,
                                         12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12,
                                         12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12,
                                         12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12};
  private byte[]        blackCodes = { 55, 2, 3, 2, 3, 3, 2, 3, 5, 4, 4, 5, 7, 4, 7, 24, 23,
                                       24, 8, 103, 104, 108, 55, 40, 23, 24, -54, -53, -52, 
                                       -51, 104, 105, 106, 107, -46, -45, -44, -43, -42, -41,
                                       108, 109, -38, -37, 84, 85, 86, 87, 100, 101, 82, 83,
                                       36, 55, 56, 39, 40, 88, 89, 43, 44, 90, 102, 103};
  /**
   * White terminating codes indexed by run length 0 to 63. Every value fits in 0 to 127, so
   * decodeWhiteRun compares them without masking.
   */
  private byte[]        whiteLengths = { 8, 6, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6, 6,
                                         6, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 8, 8, 8, 8,
                                         8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
                                         8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8};
  private byte[]        whiteCodes = { 53, 7, 7, 8, 11, 12, 14, 15, 19, 20, 7, 8, 8, 3,
                                       52, 53, 42, 43, 39, 12, 8, 23, 3, 4, 40, 43, 19,
                                       36, 24, 2, 3, 26, 27, 18, 19, 20, 21, 22, 23, 40,
                                       41, 42, 43, 44, 45, 4, 5, 10, 11, 82, 83, 84, 85,
                                       36, 37, 88, 89, 90, 91, 74, 75, 50, 51, 52};
  /**
   * White makeup codes. Entry i is a run of (i + 1) * 64 pixels, with negative bytes compared
   * after masking with 0xFF.
   */
  private byte[]        whiteMakeupCodes = { 27, 18, 23, 55, 54, 55, 100, 101, 104, 103, -52, -51
                                      , -46, -45, -44, -43, -42, -41, -40, -39, -38, -37, 
                                      -104, -103, -102, 24, -101};
  private byte[]        whiteMakeupLengths = { 5, 5, 6, 7, 8, 8, 8, 8, 8, 8, 9, 9, 9, 9, 9, 9, 9,
                                        9, 9, 9, 9, 9, 9, 9, 9, 6, 9};

  /**
   * changePos and nextChange are the changing pixels b1 and b2 found on refLine, and scanPos is
   * the search cursor. target is a1, where a vertical code ends the run.
   */
  int                   changePos, scanPos, target, bitsInByte;
  /**
   * lastChange is a0, which is -1 before the first pixel of a row. startByte is the byte index
   * resetStream rewinds to. fillCount counts down the -1 entries written to outBuf.
   */
  int                   lastChange, nextChange, startByte, readPos, fillCount;
  /**
   * matched reports that a run code was found. done reports that the current mode code was
   * decoded.
   */
  boolean               matched, done, invert, imageMask;
  /**
   * byteIndex is the next encoded byte to load and rowBits the pixels decoded so far in the row.
   * The saved fields hold the reader state recorded by beginCode.
   */
  int                   byteIndex, rowBits, savedBitPos, savedReadPos;
  int                   currentCode;
  /**
   * shiftReg is the code word shifted left, ready for the next bit. phase is the number of bits
   * read into the current code. savedBitMask is the bit mask at the start of the code.
   */
  int                   shiftReg, codeWord, phase, savedBitMask;
  /**
   * Mask applied when nextBit loads a byte: the saved mask after a rewind, or 0x80 after
   * advanceBit moves to a new byte.
   */
  byte                  initialBitMask;
  /**
   * prevColor is the color being searched for on refLine in pass mode. needByte tells nextBit to
   * load a fresh byte before testing a bit.
   */
  boolean               prevColor, needByte;
  Color                 maskColor;
  /**
   * A full byte of black (all clear) and of white (all set) pixel bits, used for whole-byte runs.
   */
  byte                  blackByte, whiteByte;
  /**
   * One byte per pixel, -1 for white and 0 for black. outBuf grows with the current row, and
   * refLine holds the previous row, which is empty for the first row.
   */
  byte[]                refLine, outBuf;

  private PDFCCITT4DecodeFilter(){
    raster = null;
    imageMask = false;
    maskColor = null;
    invert = false;
  }

  /**
   * Function to emit the pixels sequentially in each row.
   * @param nextByte The byte whose bits are emitted as pixels, most significant first.
   */
  private void emitPixels(byte nextByte) {
    byte tempByte = nextByte;
    int bitCount = 0;

    // Consumes the byte MSB first, one pixel per bit, and wraps to the next row at width. Bits
    // left over once the last row is full are dropped, so padding bits past the image end write
    // nothing.
    while(bitCount < 8){
      // Keeps only the top bit.
      byte b = (byte)(tempByte & 0xff & 0x80);
      if(row >= rowHeight)
        break;
      if((b & 0xff) ==0){
        raster.setPixel(col, row, new int[]{whiteValue});
        pixelCount++;
      }
      else{
        raster.setPixel(col, row, new int[]{blackValue});
        pixelCount++;
      }
      // Moves the next bit into the top position.
      tempByte = (byte)(((0x00FF&tempByte)<<1));
      bitCount++;
      col++;
      if(col >=width){
        row++;
        col=0;
      }
      if(row >= rowHeight)
        break;
    }
  }

  /**
   * Function to resize the byte array.
   * @param copyArray Array to be copied to the modified array
   * @param length The size of resized array
   * @return byte[] The resized array
   */
  private byte[] resizeArray(byte[] copyArray, int length){
    // Copies every element of copyArray, so length must be at least copyArray.length. The new tail
    // is zero, which is why black runs grow outBuf without writing anything while white runs must
    // set the new slots to -1.
    byte[] outputArray = new byte[length];
    int bitCount = 0;
    while(bitCount < copyArray.length){
      outputArray[bitCount] = copyArray[bitCount];
      bitCount++;
    }
    return outputArray;
  }

  /**
   * This is the main function which decodes the image stream and sends the
   * binary pixel data to emitPixels function to emit the pixels in the image.
   * 
   * @param encodedStream The stream to be decoded
   * @param width Width of the image
   * @param height Height of the image
   * @return BufferedImage holding the decoded pixels
   */
  private synchronized BufferedImage decodeRows(PDFStream encodedStream,
      int width, int height) {
    // TYPE_BYTE_GRAY has a single band, so each setPixel call writes one sample.
    BufferedImage bi = new BufferedImage(width, height,
        BufferedImage.TYPE_BYTE_GRAY);
    raster = bi.getRaster();
    pixelCount = 0;
    refLine = new byte[0];
    outBuf = new byte[0];
    this.width = width;
    rowHeight = height;
    done = false;
    readPos = 1;
    byteIndex = 0;
    currentByte = 0;
    blackByte = 0;
    rowBits = 0;
    // whiteByte of -1 has all eight bits set, meaning eight white pixels.
    whiteByte = -1;
    remBits = 0;
    bitsInByte = 0;
    tempByte = 0;
    // Decoding always starts at the first byte of the stream buffer.
    buffer = encodedStream.getBuffer();
    buffer.position(0);
    needByte = true;
    bitMask = -128;
    initialBitMask = -128;
    // startRow copies the empty outBuf into refLine, so the first row has no reference line. It
    // also increments rowCount, which is why rowCount is reset to 0 right after.
    startRow();
    rowCount = 0;
    isBlack = false;
    refLine = new byte[0];
    outBuf = new byte[0];

    bitsInByte = 0;
    matched = false;
    partialByte = 0;
    bitPos = 1;
    // Each pass of this loop decodes one mode code. A mode that does not match rewinds the reader
    // to the start of the code, so the next mode reads the same bits.
    while (rowCount < height) {
      prevColor = isBlack;
      done = false;
      // Pass mode reads four bits, and the pass code 0001 gives currentCode 1. The loop exits
      // after the fourth bit with phase 4.
      beginCode();
      while (!done) {
        savedReadPos = readPos;
        while (phase <= 4) {
          readPos += 1;
          currentCode = nextBit();
          if (phase == 4)
            break;
          else
            phase++;
        }
        if (currentCode == 1) {
          done = true;

          // Finds b1 on refLine. For a white run, it first skips any black pixels at a0 and then
          // stops at the next black pixel, so b1 is a white-to-black change rather than a pixel
          // inside a black span already under a0. A black run mirrors this. At the start of a row
          // it takes the first black pixel.
          if (refLine.length != 0) {
            scanPos = lastChange;
            if (scanPos < 0) {
              scanPos = 0;
              while (scanPos < width) {
                if (refLine[scanPos] == 0) {
                  changePos = scanPos;
                  prevColor = (false);
                  break;
                }
                scanPos += 1;
              }
            } else {
              if (isBlack && scanPos < width) {
                if((refLine[scanPos] & 0xff) == 255){
                  // Stops one past the last entry instead of reading beyond refLine.
                  while((refLine[scanPos] & 0xff) == 255)
                    if(scanPos>= refLine.length-1){
                      scanPos++;
                      break;
                    }
                    else
                      scanPos++;
                }
              }
              else if(!isBlack && scanPos<width) {
                if(refLine[scanPos] == 0){
                  while(refLine[scanPos] == 0)
                    if(scanPos>= refLine.length-1){
                      scanPos++;
                      break;
                    }
                    else
                      scanPos++;
                }
              }
              while (scanPos < width) {
                if (prevColor) {
                  if(( refLine[scanPos] & 0xff) == 255){
                    changePos = scanPos;
                    prevColor = true;
                    break;
                  }
                } else if (refLine[scanPos] == 0) {
                  changePos = scanPos;
                  prevColor = (false);
                  break;
                }
                scanPos += 1;
              }
            }
          }

          // Finds b2, the next pixel after b1 whose color differs from the pixel at b1. If none is
          // found, nextChange keeps its previous value, which is width right after startRow.
          scanPos = changePos;
          while (scanPos < width) {
            if (prevColor) {
              if (refLine[scanPos] == 0) {
                nextChange= scanPos;
                break;
              }
            } else if((refLine[scanPos] & 0xFF) == 255) {
              nextChange=scanPos;
              break;
            }
            scanPos += 1;
          }

          // prevColor was only a search flag, so it goes back to the current run color.
          prevColor = isBlack;
          // -1 marks the imaginary pixel before the row, so the run starts at column 0.
          if (lastChange == -1)
            lastChange = 0;
          else if (lastChange < 0)
            lastChange = (lastChange & 0x00FF);

          // Pass mode fills from a0 up to b2 in the current color, then moves a0 to b2 without
          // changing color.
          runLen=nextChange-lastChange;
          // bitsInByte bits already sit in partialByte. If the run can complete that byte, the
          // byte is finished with 8 - bitsInByte bits and emitted, then whole bytes follow and
          // remBits are left. Example: bitsInByte 3 and runLen 20 finish the byte with 5 bits,
          // leaving 15, so byteCount is 1 and remBits is 7.
          if ((bitsInByte>0)&&(runLen>0)) {
            if (runLen >= (8 - bitsInByte)) {
              remBits = (runLen - (8 - bitsInByte)) % 8;
              // The numerator is a multiple of 8, so the integer division is exact and round
              // leaves the value unchanged.
              byteCount = (int) Math
                  .round((double) ((runLen - (8 - bitsInByte) - remBits) / 8));

              // White pixels become 1 bits and -1 entries in outBuf. Black pixels become 0 bits
              // and the zero entries that resizeArray leaves.
              if (!isBlack) {
                tempByte = fillOnes((8 - bitsInByte), partialByte);
                emitPixels(tempByte);
                outBuf = resizeArray(outBuf, outBuf.length
                    + (8 - bitsInByte));
                fillCount = (8 - bitsInByte);
                while (fillCount >= 1) {
                  outBuf[outBuf.length - fillCount] = -1;
                  fillCount--;
                }
              } else {
                tempByte = shiftLeftBits((8 - bitsInByte), partialByte);
                emitPixels(tempByte);
                outBuf = resizeArray(outBuf, outBuf.length
                    + (8 - bitsInByte));
              }

              partialByte = 0;
              bitsInByte = remBits;
            } else {
              // The run is shorter than the room left in the pending byte, so its bits are only
              // appended below.
              remBits = runLen;
              bitsInByte = bitsInByte + remBits;
              byteCount = 0;
            }
          }
          else {
            // With no pending bits, runLen 13 gives one whole byte and remBits 5. A zero run
            // leaves bitsInByte unchanged.
            remBits = (runLen % 8);
            byteCount = Math
                .round((runLen - remBits) / 8.0F);

            if (runLen > 0)
              bitsInByte = remBits;
          }

          int rep = 1;
          while (rep <= byteCount) {
            if (!isBlack) {
              emitPixels(whiteByte);
              outBuf = resizeArray(outBuf, outBuf.length + 8);
              fillCount = 8;
              while (fillCount >= 1) {
                outBuf[outBuf.length - fillCount] = -1;
                fillCount--;
              }
            } else {
              emitPixels(blackByte);
              outBuf = resizeArray(outBuf, outBuf.length + 8);
            }
            rep++;
          }

          // Leftover bits go into partialByte, which is emitted once it holds 8.
          if (remBits > 0) {
            if (!isBlack) {
              partialByte = fillOnes(remBits, partialByte);
              if (bitsInByte == 8) {
                emitPixels(partialByte);
                bitsInByte = 0;
                partialByte = 0;
              }
              outBuf = resizeArray(outBuf, outBuf.length + remBits);
              fillCount = remBits;

              while (fillCount >= 1) {
                outBuf[outBuf.length - fillCount] = -1;
                fillCount--;
              }
            } else {
              partialByte = shiftLeftBits(remBits, partialByte);
              if (bitsInByte == 8) {
                emitPixels(partialByte);
                bitsInByte = 0;
                partialByte = 0;
              }
              outBuf = resizeArray(outBuf, outBuf.length + remBits);
            }
          }

          // When the row is exactly full, startRow makes it the reference line and resets a0 to
          // -1.
          rowBits = rowBits + runLen;
          lastChange = nextChange;
          if (rowBits == width)
            startRow();
        }
        else {
          // Not a pass code. Restores the mask and counters saved by beginCode and rewinds to the
          // saved byte, so vertical mode rereads the same bits.
          readPos = savedReadPos;
          bitMask = (byte) savedBitMask;
          bitPos = savedBitPos;
          resetStream();
          break;
        }
      }

      while (!done) {
        savedReadPos = readPos;

        beginCode();

        // Vertical codes are matched by length: 1 is V0; 011 or 010 is VR1 or VL1; 000011 or
        // 000010 is VR2 or VL2; 0000011 or 0000010 is VR3 or VL3. A value of 3 means the right
        // variant and 2 the left, and phase ends equal to the code length.
        while (phase <= 7) {
          currentCode = nextBit();
          if (phase == 1 && currentCode == 1) {
            readPos += 1;
            break; // vertVr0
          } else if (phase == 3 && (currentCode == 3 || currentCode == 2)) {
            readPos += 1;
            break; // vertVr1
          } else if (phase == 6 && (currentCode == 3 || currentCode == 2)) {
            readPos += 1;
            break; // vertVr2
          } else if (phase == 7 && (currentCode == 3 || currentCode == 2)) {
            readPos += 1;
            break; // vertVr3
          } else {
            readPos += 1;
            phase = phase + 1;
          }
        }
        // Eight bits were read without a match, so the reader rewinds for horizontal mode.
        if (phase == 8) {
          bitMask = (byte) savedBitMask;
          readPos = savedReadPos;
          bitPos = savedBitPos;
          resetStream();
          break;
        }

        // Uses the same two-step b1 search as pass mode. A row start (a0 of -1) skips the first
        // step and takes the plain search below.
        if (refLine.length != 0) {
          scanPos = lastChange;
          if (scanPos != -1) {
            if (scanPos < 0) {
              scanPos = 0;
            }
            if (isBlack && scanPos < width) {
              while ((refLine[scanPos] & 0xff) == 255) {
                if (scanPos >= refLine.length - 1) {
                  scanPos++;
                  break;
                }
                else
                  scanPos++;
              }
            } else if (!isBlack && scanPos < width) {
              while ((refLine[scanPos] & 0xff) == 0) {
                if (scanPos >= refLine.length - 1) {
                  scanPos++;
                  break;
                }
                else
                  scanPos++;
              }
            }
          }

          // No pixels were skipped, so the search runs straight for the change color. At a row
          // start it looks for the first black pixel and the run is white.
          if (scanPos == lastChange) {
            while (scanPos < width) {
              if (lastChange == -1) {
                if (scanPos == -1) {
                  scanPos = 0;
                } else {
                  if (scanPos < 0) {
                    scanPos = 0;
                  }
                }
                if ((refLine[scanPos] & 0xff) == 0) {
                  changePos = scanPos;
                  isBlack = false;
                  break;
                }
              } else if (isBlack) {
                if ((refLine[scanPos] & 0xff) == 255) {
                  changePos = scanPos;
                  break;
                }
              } else {
                if ((refLine[scanPos] & 0xff) == 0) {
                  changePos = scanPos;
                  break;
                }
              }
              scanPos++;
            }
            // changePos is where the search stopped, or width if nothing was found, so on the
            // first row every vertical code is measured from the row end.
            changePos = scanPos;

          } else {
            while (scanPos < width) {
              if (isBlack) {
                if ((refLine[scanPos] & 0xff) == 255) {
                  changePos = scanPos;
                  break;
                }
              } else {
                if ((refLine[scanPos] & 0xff) == 0) {
                  changePos = scanPos;
                  break;
                }
              }
              scanPos++;
            }
            changePos = scanPos;
          }
        }

        // target is a1: b1 plus the offset for a right code, b1 minus it for a left code, and b1
        // itself for V0. Example: b1 at 10 with VL2 gives target 8.
        if (phase == 7) {
          if (currentCode == 3) {
            target = changePos + 3;
            fillSpan();
          } else {
            target = changePos - 3;
            fillSpan();
          }
        }

        else if (phase == 6) {
          if (currentCode == 3) {
            target = changePos + 2;
            fillSpan();
          } else {
            target = changePos - 2;
            fillSpan();
          }
        }

        else if (phase == 3) {
          if (currentCode == 3) {
            target = changePos + 1;
            fillSpan();
          } else {
            target = changePos - 1;
            fillSpan();
          }
        }

        else if (phase == 1) {
          target = changePos;
          fillSpan();
        }

        done = true;

        // a1 becomes the new a0.
        lastChange = target;
        if (rowBits == width)
          startRow();
      }

      // Horizontal mode code 001 gives currentCode 1 after three bits. It is followed by two run
      // codes, first in the current color and then in the other. Without a match the loop reads
      // the next three bits without rewinding, so unrecognized bits are passed over three at a
      // time until a horizontal code appears or the buffer ends.
      while (!done) {
        savedReadPos = readPos;

        beginCode();

        while (phase <= 3) {
          readPos += 1;
          currentCode = nextBit();
          if (phase == 3)
            break;
          else
            phase = phase + 1;
        }

        if (currentCode == 1) {
          // The run routines only pack pixels and never touch isBlack, so after both runs the
          // color is left as it was before the code.
          if (isBlack) {
            decodeBlackRun();
            decodeWhiteRun();
            isBlack = true;
          } else {
            decodeWhiteRun();
            decodeBlackRun();
            isBlack=false;
          }

          if (rowBits == width)
            startRow();

          done = true;
          // a0 moves to the end of the second run. If the row just closed, rowBits is 0 and a0
          // stays at -1 from startRow.
          if (rowBits != 0)
            lastChange = rowBits;
        } else if (byteIndex >= buffer.limit()) {
          done = true;
          rowCount = height;
        }
      }
    }
    // After the last code, leftover pixel bits are padded with 1 bits to a full byte and emitted.
    // emitPixels drops any bits that fall past the last row.
    if (remBits > 0) {
      partialByte = fillOnes((8 - bitsInByte), partialByte);
      emitPixels(partialByte);
    }
    return bi;
  }

  /**
   * Reads the next bit of the stream and appends it to the current code word.
   * @return int The code word read so far
   */
  private int nextBit() {
    int tempReg = 0, tempBit = 0;
    // Starts from the previous code word already shifted left, so after n calls since beginCode
    // the result is the n bits read so far, oldest bit highest. Example: bits 0, 1, 1 return 0,
    // then 1, then 3.
    codeWord = shiftReg;

    // A byte is loaded only after advanceBit or resetStream asks for one. Its mask comes from
    // initialBitMask, so a rewound read resumes at the saved bit.
    if (needByte) {
      needByte = false;
      if (byteIndex < buffer.limit()) {
        buffer.position(byteIndex);
        currentByte = buffer.get();
        bitMask = initialBitMask;
      }
    }

    // The 0xFF mask keeps a -128 mask from sign-extending, so the result is positive only when the
    // selected bit is set.
    if ((currentByte & (0x00FF & bitMask)) > 0)
      tempBit = 1;
    else
      tempBit = 0;

    tempReg = codeWord | tempBit;
    codeWord = tempReg;
    shiftReg = (codeWord << 1);

    advanceBit();

    return codeWord;
  }


  /**
   * Function to fill the span from the last change up to the target location
   * with white or black pixels.
   */
  private void fillSpan() {
    // An a0 of -1 means the row start, column 0.
    if (lastChange == -1)
      lastChange = 0;
    
    // A vertical code that points past the row edge is clipped to width.
    if(target > width)
      target = width;
    // Packs the span the same way as pass mode, except that a span exactly filling the pending
    // byte takes the else branch and is emitted by the bitsInByte == 8 check below. Example:
    // bitsInByte 5 and a span of 3 make bitsInByte 8, so partialByte is emitted.
    if ((bitsInByte > 0) && (target - lastChange > 0)) {
      if ((target - lastChange) > (8 - bitsInByte)) {
        remBits = (target - lastChange - (8 - bitsInByte)) % 8;
        double quotient = (double) ((target - lastChange - (8 - bitsInByte) 
                                                                   - remBits) / 8);
        byteCount = (int) Math.round(quotient);

        if (!isBlack) {
          tempByte = fillOnes((8 - bitsInByte), partialByte);
          emitPixels(tempByte);
          outBuf = resizeArray(outBuf, outBuf.length + (8 - bitsInByte));
          fillCount = (8 - bitsInByte);

          while (fillCount >= 1) {
            outBuf[outBuf.length - fillCount] = -1;
            fillCount--;
          }
        } else {
          tempByte = shiftLeftBits((8 - bitsInByte), partialByte);
          emitPixels(tempByte);
          outBuf = resizeArray(outBuf, outBuf.length + (8 - bitsInByte));
        }
        partialByte = 0;
        bitsInByte = remBits;
      }
      else {
        remBits = (target - lastChange);
        bitsInByte = bitsInByte + remBits;
        byteCount = 0;
      }
    }

    else {
      remBits = (target - lastChange) % 8;
      double quotient = (double) ((target - lastChange - remBits) / 8);
      byteCount = (int) Math.round(quotient);
      if ((target - lastChange) > 0)
        bitsInByte = remBits;
    }

    int rep = 1;
    while (rep <= byteCount) {
      if (!isBlack) {
        emitPixels(whiteByte);
        outBuf = resizeArray(outBuf, outBuf.length + 8);
        fillCount = 8;
        while (fillCount >= 1) {
          outBuf[outBuf.length - fillCount] = -1;
          fillCount--;
        }
      } else {
        emitPixels(blackByte);
        outBuf = resizeArray(outBuf, outBuf.length + 8);
      }
      rep++;
    }

    if (remBits > 0) {
      if (!isBlack) {
        partialByte = fillOnes(remBits, partialByte);
        outBuf = resizeArray(outBuf, outBuf.length + remBits);
        fillCount = remBits;

        while (fillCount >= 1) {
          outBuf[outBuf.length - fillCount] = -1;
          fillCount--;
        }
      } else {
        partialByte = shiftLeftBits(remBits, partialByte);
        outBuf = resizeArray(outBuf, outBuf.length + remBits);
      }
      if (bitsInByte == 8) {
        emitPixels(partialByte);
        bitsInByte = 0;
        partialByte = 0;
      }
    }
    // Each vertical code ends a run, so the color flips for the next one.
    isBlack = !isBlack;

    // Adds the span using the clipped target, so rowBits never passes width through this method.
    rowBits = rowBits + target - lastChange;
  }

  /**
   * Function to initialize variables used in processing for the next row.
   * The decoded row becomes the reference line.
   */
  private void startRow() {
    // The loop copies outBuf into refLine, because resizeArray copies nothing from the empty
    // array.
    refLine = new byte[0];
    refLine = resizeArray(refLine, outBuf.length);
    int refCount = 0;

    while (refCount <= outBuf.length - 1) {
      refLine[refCount] = outBuf[refCount];
      refCount++;
    }
    outBuf = new byte[0];
    // Resets the row: a0 goes back to -1 and b1 and b2 go to width, their values when no change is
    // found.
    lastChange = -1;
    target = -1;
    changePos = width;
    nextChange = width;
    rowBits = 0;
    isBlack = false;
    rowCount++;
  }

  /**
   * Function to shift the bits in the target byte left
   * @param bitCount Number of bits to shift left
   * @param targetByte Indicates the byte which is to be shifted left
   * @return byte The shifted byte
   */
  private byte shiftLeftBits(int bitCount, byte targetByte) {
    int bitPos = 1;
    byte tempByte = targetByte;

    // Appends bitCount 0 bits, which are black pixels, at the low end. ORing with leftBit 0
    // changes nothing. Bits pushed past the top are lost, which is why callers emit partialByte
    // once it holds 8 bits.
    while (bitPos <= bitCount) {
      tempByte = (byte) ((0x00FF & tempByte) << 1);
      byte leftBit = 0;
      tempByte = (byte) (0x00FF & tempByte | leftBit);
      bitPos = bitPos + 1;
    }

    return tempByte;
  }

  /**
   * Rewinds the stream to the byte saved by beginCode.
   */
  private void resetStream() {
    // Only the byte index is restored here. Callers restore bitMask before calling, and the next
    // beginCode copies it into initialBitMask, so nextBit reloads the same byte at the same bit.
    byteIndex = startByte;
    needByte = true;
  }

  /**
   * Shift right the bits in the bit mask and advances to next byte.
   */
  private void advanceBit() {
    // The 0xFF mask makes the shift logical, because shifting 0x80 as a signed byte would give
    // 0xC0. After the lowest bit the mask becomes 0 and reading moves to the top bit of the next
    // byte.
    bitMask = (byte) ((0x00FF & bitMask) >> 1);
    bitPos = bitPos + 1;

    if ((bitMask & 0xff) == 0) {
      needByte = true;
      initialBitMask = -128;
      bitMask = -128;
      byteIndex += 1;
    }
  }

  /**
   * Decodes a white run: extended makeup codes, a makeup code and a
   * terminating code.
   */
  private void decodeWhiteRun() {
    // Extended makeup codes are tried repeatedly, so consecutive codes add up. The first miss
    // rewinds the reader to where that attempt began.
    boolean finished = false;

    while (!finished) {
      matched = false;
      savedReadPos = readPos;
      beginCode();
      // Eleven bits are read at once because no extended code is shorter. Lengths 11 and 12 are
      // then checked, reading one more bit after each miss.
      while (phase <= 11) {
        readPos += 1;
        currentCode = nextBit();
        if (phase == 11)
          break;
        else
          phase = phase + 1;
      }
      while (phase <= 12) {
        int index = 0;
        while (index < 13) {
          if (phase == extensionLengths[index]) {
            if (currentCode == extensionCodes[index]) {
              if (bitsInByte > 0) {
                // The run is (28 + index) * 64 pixels, at least 1792, so it always completes the
                // pending byte. Because the run is a multiple of 8, remBits equals the old
                // bitsInByte. Example: bitsInByte 3 and 1792 pixels finish the byte with 5 bits,
                // then give 223 bytes and 3 bits.
                remBits = (((27 + index + 1) * 64 - (8 - bitsInByte)) % 8);
                double quotient = (double) (((27 + index + 1) * 64
                    - (8 - bitsInByte) - remBits) / 8);
                byteCount = (int) Math.round(quotient);
                tempByte = fillOnes((8 - bitsInByte), partialByte);
                emitPixels(tempByte);
                partialByte = 0;
                outBuf = resizeArray(outBuf, outBuf.length + (8 - bitsInByte));
                fillCount = (8 - bitsInByte);

                while (fillCount >= 1) {
                  outBuf[outBuf.length - fillCount] = -1;
                  fillCount--;
                }
              } else {
                remBits = ((27 + index + 1) * 64) % 8;
                double quotient = (double) (((27 + index + 1) * 64
                    - remBits) / 8);
                byteCount = (int) Math.round(quotient);
              }
              bitsInByte = remBits;
              int rep = 1;
              while (rep <= byteCount) {
                emitPixels(whiteByte);
                outBuf = resizeArray(outBuf, outBuf.length + 8);
                fillCount = 8;

                while (fillCount >= 1) {
                  outBuf[outBuf.length - fillCount] = -1;
                  fillCount--;
                }
                rep++;
              }
              if (remBits > 0) {
                partialByte = fillOnes(remBits, partialByte);
                outBuf = resizeArray(outBuf, outBuf.length + remBits);
                fillCount = (remBits);

                while (fillCount >= 1) {
                  outBuf[outBuf.length - fillCount] = -1;
                  fillCount--;
                }
              }

              rowBits = rowBits + (27 + index + 1) * 64;
              matched = true;
              break;
            }
            index++;
          } else {
            index++;
          }
        }
        if (matched)
          break;
        readPos += 1;
        phase = phase + 1;
        currentCode = nextBit();
      }
      if (!matched) {
        finished = true;
      }
    }
    if (!matched) {
      bitMask = (byte) savedBitMask;
      readPos = savedReadPos;
      bitPos = savedBitPos;
      resetStream();
    }

    // Makeup codes for 64 to 1728 pixels. Five bits are read first because the shortest code is 5
    // bits, then lengths up to 9 are tried.
    matched = false;
    int index = 0;

    savedReadPos = readPos;
    beginCode();

    while (phase <= 5) {
      readPos += 1;
      currentCode = nextBit();
      if (phase == 5)
        break;
      else
        phase = phase + 1;
    }
    while (phase <= 9) {
      index = 0;
      while (index < 27) {
        if (phase == whiteMakeupLengths[index]) {
          if (currentCode == (whiteMakeupCodes[index] & 0x00FF)) {

            if (bitsInByte > 0) {
              // Example: bitsInByte 3 and a 64-pixel run finish the byte with 5 bits, leaving 59,
              // which is 7 bytes and 3 bits.
              remBits = (((index + 1) * 64 - (8 - bitsInByte)) % 8);
              double quotient = (double) (((index + 1) * 64
                  - (8 - bitsInByte) - remBits) / 8);
              byteCount = (int) Math.round(quotient);

              tempByte = fillOnes((8 - bitsInByte), partialByte);
              emitPixels(tempByte);
              partialByte = 0;
              outBuf = resizeArray(outBuf, outBuf.length + (8 - bitsInByte));
              fillCount = (8 - bitsInByte);

              while (fillCount >= 1) {
                outBuf[outBuf.length - fillCount] = -1;
                fillCount--;
              }
            } else {
              remBits = ((index + 1) * 64) % 8;
              double quotient = (double) (((index + 1) * 64 - remBits) / 8);
              byteCount = (int) Math.round(quotient);
            }
            bitsInByte = remBits;

            int rep = 1;
            while (rep <= byteCount) {
              emitPixels(whiteByte);
              outBuf = resizeArray(outBuf, outBuf.length + 8);
              fillCount = 8;

              while (fillCount >= 1) {
                outBuf[outBuf.length - fillCount] = -1;
                fillCount--;
              }
              rep++;
            }
            if (remBits > 0) {
              partialByte = fillOnes(remBits, partialByte);
              outBuf = resizeArray(outBuf, outBuf.length + remBits);
              fillCount = (remBits);

              while (fillCount >= 1) {
                outBuf[outBuf.length - fillCount] = -1;
                fillCount--;
              }
            }
            rowBits = rowBits + ((index + 1) * 64);
            matched = true;
            break;
          }
          index++;
        } else {
          index++;
        }
      }
      if (matched)
        break;
      readPos += 1;
      phase = phase + 1;
      currentCode = nextBit();
    }
    if (!matched) {
      bitMask = (byte) savedBitMask;
      readPos = savedReadPos;
      bitPos = savedBitPos;
      resetStream();
    }

    // Terminating code, whose run length equals its index, 0 to 63. Codes are 4 to 8 bits long.
    matched = false;

    savedReadPos = readPos;
    beginCode();
    while (phase <= 4) {
      readPos += 1;
      currentCode = nextBit();
      if (phase == 4)
        break;
      else
        phase = phase + 1;
    }
    while (phase <= 8) {
      index = 0;

      while (index < 64) {
        if (phase == whiteLengths[index]
            && currentCode == (whiteCodes[index])) {

          // Index 0 adds no pixels. Here >= sends an exact fill of the pending byte to the first
          // branch, which emits it and leaves bitsInByte 0.
          if (bitsInByte > 0 && index>0) {
            if (index >= (8 - bitsInByte)) {
              remBits = ((index - (8 - bitsInByte)) % 8);
              double quotient = (double) ((index - (8 - bitsInByte)
                  - remBits) / 8);
              byteCount = (int) Math.round(quotient);

              tempByte = fillOnes((8 - bitsInByte), partialByte);
              emitPixels(tempByte);
              partialByte = 0;
              outBuf = resizeArray(outBuf, outBuf.length + (8 - bitsInByte));
              fillCount = (8 - bitsInByte);

              while (fillCount >= 1) {
                outBuf[outBuf.length - fillCount] = -1;
                fillCount--;
              }
              bitsInByte = remBits;
            } else {
              // The run is shorter than the room left in the pending byte, so bitsInByte stays
              // under 8.
              remBits = index;
              bitsInByte = bitsInByte + remBits;
              byteCount = 0;
            }
          } else {
            remBits = (index % 8);
            double quotient = (double) ((index - remBits) / 8);
            byteCount = (int) Math.round(quotient);

            if (index > 0)
              bitsInByte = remBits;
          }

          int rep = 1;
          while (rep <= byteCount) {
            emitPixels(whiteByte);
            outBuf = resizeArray(outBuf, outBuf.length + 8);
            fillCount = 8;

            while (fillCount >= 1) {
              outBuf[outBuf.length - fillCount] = -1;
              fillCount--;
            }
            rep++;
          }

          if (remBits > 0) {
            partialByte = fillOnes(remBits, partialByte);
            if (bitsInByte == 8) {
              emitPixels(partialByte);
              bitsInByte = 0;
              partialByte = 0;
            }
            outBuf = resizeArray(outBuf, outBuf.length + remBits);
            fillCount = (remBits);

            while (fillCount >= 1) {
              outBuf[outBuf.length - fillCount] = -1;
              fillCount--;
            }
          }

          rowBits = rowBits + index;
          matched = true;
          break;
        }
        index++;
      }
      if (matched)
        break;
      readPos += 1;
      phase = phase + 1;
      currentCode = nextBit();
    }
    matched = false;
  }

  /**
   * Decodes a black run: extended makeup codes, a makeup code and a
   * terminating code.
   */
  private void decodeBlackRun() {
    // Mirrors decodeWhiteRun with the black tables. Black pixels are 0 bits, so partial bytes are
    // finished with shiftLeftBits and outBuf only grows, because its new zero entries already mark
    // black.
    boolean finished = false;

    while (!finished) {
      matched = false;
      savedReadPos = readPos;
      beginCode();

      while (phase <= 11) {
        readPos = readPos + 1;
        currentCode = nextBit();
        if (phase == 11)
          break;
        else
          phase = phase + 1;
      }

      while (phase <= 12) {
        int index = 0;

        while (index < 13) {
          if (phase == extensionLengths[index]
              && (currentCode == extensionCodes[index])) {
            if (bitsInByte > 0) {
              remBits = (((27 + index + 1) * 64 - (8 - bitsInByte)) % 8);
              double quotient = (double) (((27 + index + 1) * 64
                  - (8 - bitsInByte) - remBits) / 8);
              byteCount = (int) Math.round(quotient);
              tempByte = shiftLeftBits((8 - bitsInByte), partialByte);
              emitPixels(tempByte);
              partialByte = 0;
              outBuf = resizeArray(outBuf, outBuf.length + (8 - bitsInByte));
            } else {
              remBits = ((27 + index + 1) * 64) % 8;
              double quotient = (double) (((27 + index + 1) * 64
                  - remBits) / 8);
              byteCount = (int) Math.round(quotient);
            }
            bitsInByte = remBits;
            int rep = 1;
            while (rep <= byteCount) {
              emitPixels(blackByte);
              outBuf = resizeArray(outBuf, outBuf.length + 8);
              rep++;
            }

            if (remBits > 0) {
              partialByte = shiftLeftBits(remBits, partialByte);
              outBuf = resizeArray(outBuf, outBuf.length + remBits);
            }

            rowBits = rowBits + ((27 + index + 1) * 64);
            matched = true;
            break;
          }
          index++;
        }
        if (matched)
          break;
        readPos = readPos + 1;
        phase = phase + 1;
        currentCode = nextBit();
      }

      if (!matched) {
        finished = true;
      }
    }

    if (!matched) {
      readPos = savedReadPos;
      bitMask = (byte) savedBitMask;
      bitPos = savedBitPos;
      resetStream();
    }

    matched = false;
    savedReadPos = readPos;
    beginCode();

    // Black makeup codes are 10 to 13 bits long, so ten bits are read first.
    while (phase <= 10) {
      readPos = readPos + 1;
      currentCode = nextBit();
      if (phase == 10)
        break;
      else
        phase = phase + 1;
    }

    while (phase <= 13) {
      int index = 0;

      while (index < 27) {
        if (phase == blackMakeupLengths[index]
            && (currentCode == (blackMakeupCodes[index] & 0x00FF))) {

          if (bitsInByte > 0) {
            remBits = (((index + 1) * 64 - (8 - bitsInByte)) % 8);
            double quotient = (double) (((index + 1) * 64
                - (8 - bitsInByte) - remBits) / 8);
            byteCount = (int) Math.round(quotient);
            tempByte = shiftLeftBits((8 - bitsInByte), partialByte);
            emitPixels(tempByte);
            partialByte = 0;
            outBuf = resizeArray(outBuf, outBuf.length + (8 - bitsInByte));
          } else {
            remBits = ((index + 1) * 64) % 8;
            double quotient = (double) (((index + 1) * 64 - remBits) / 8);
            byteCount = (int) Math.round(quotient);
          }
          bitsInByte = remBits;

          int rep = 1;
          while (rep <= byteCount) {
            emitPixels(blackByte);
            outBuf = resizeArray(outBuf, outBuf.length + 8);
            rep++;
          }
          if (remBits > 0) {
            partialByte = shiftLeftBits(remBits, partialByte);
            outBuf = resizeArray(outBuf, outBuf.length + remBits);
          }

          rowBits = rowBits + ((index + 1) * 64);
          matched = true;
          break;
        }
        index++;
      }
      if (matched)
        break;
      readPos = readPos + 1;
      phase = phase + 1;
      currentCode = nextBit();
    }

    if (!matched) {
      bitMask = (byte) savedBitMask;
      readPos = savedReadPos;
      bitPos = savedBitPos;
      resetStream();
    }
    matched = false;

    savedReadPos = readPos;
    beginCode();

    // Black terminating codes are 2 to 12 bits long, so two bits are read first.
    while (phase <= 2) {
      readPos = readPos + 1;
      currentCode = nextBit();
      if (phase == 2)
        break;
      else
        phase = phase + 1;
    }

    while (phase <= 12) {
      int index = 0;

      while (index < 64) {
        if (phase == blackLengths[index]
            && (currentCode == (blackCodes[index] & 0x00FF))) {

          // Uses the same packing rule as the white terminating code, including the >= test for an
          // exact fill.
          if (bitsInByte > 0 && index>0) {
            if (index >= (8 - bitsInByte)) {
              remBits = ((index - (8 - bitsInByte)) % 8);
              double quotient = (double) ((index - (8 - bitsInByte)
                  - remBits) / 8);
              byteCount = (int) Math.round(quotient);
              tempByte = shiftLeftBits((8 - bitsInByte), partialByte);
              emitPixels(tempByte);
              partialByte = 0;
              outBuf = resizeArray(outBuf, outBuf.length + (8 - bitsInByte));
              bitsInByte = remBits;
            } else {
              remBits = index;
              bitsInByte = bitsInByte + remBits;
              byteCount = 0;
            }
          } else {
            remBits = (index % 8);
            double quotient = (double) ((index - remBits) / 8);
            byteCount = (int) Math.round(quotient);

            if (index > 0)
              bitsInByte = remBits;
          }

          int rep = 1;
          while (rep <= byteCount) {
            emitPixels(blackByte);
            outBuf = resizeArray(outBuf, outBuf.length + 8);
            rep++;
          }

          if (remBits > 0) {
            partialByte = shiftLeftBits(remBits, partialByte);
            if (bitsInByte == 8) {
              emitPixels(partialByte);
              bitsInByte = 0;
              partialByte = 0;
            }
            outBuf = resizeArray(outBuf, outBuf.length + remBits);
          }
          rowBits = rowBits + index;
          matched = true;
          break;
        }
        index++;
      }
      if (matched)
        break;
      readPos = readPos + 1;
      phase = phase + 1;
      currentCode = nextBit();
    }

    matched = false;
  }

  /**
   * Function to fill the ones to the right of the byte.
   * @param numberOfBits Number of bits to be modified
   * @param valuePattern The byte to shift left and fill with ones
   * @return byte The modified byte
   */
  private byte fillOnes(int numberOfBits, byte valuePattern) {
    byte tempByte = 0;
    tempByte = valuePattern;
    int rep = 1;
    // Appends numberOfBits 1 bits, which are white pixels, at the low end, and higher bits shift
    // out. Example: 0b101 with 3 ones gives 0b101111.
    while (rep <= numberOfBits) {
      tempByte = (byte) (tempByte << 1);
      tempByte |= 1;
      rep = rep + 1;
    }
    return tempByte;
  }

  /**
   * Saves the reader state and resets the code word before reading a new code.
   */
  private void beginCode() {
    // Must run before each code. It clears the code word and records the byte, mask and bit
    // counter that a rewind restores. initialBitMask is set as well, so a byte reloaded after
    // resetStream starts at the saved bit.
    shiftReg = 0;
    startByte = byteIndex;
    initialBitMask = bitMask;
    savedBitMask = bitMask;
    phase = 1;
    currentCode = 0;
    savedBitPos = bitPos;
  }
}
