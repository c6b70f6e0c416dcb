/*
 * Decodes a BMP image from a little-endian file stream into the pixel buffer, bit depth and colour
 * space of a PDF image. The constructor first runs readBitmapHeader. That reads the file header
 * and a 12-, 40- or 108-byte info header, then the colour table or channel masks, and records a
 * format code in type. decodeByType then picks one pixel reader from that code and the compression
 * value. Each reader turns the padded rows, bottom-up unless the height is negative, into top-down
 * rows in streamBuffer, and palette readers add an Indexed colour space built from paletteData.
 * createStreamBufferForCMYK works apart from this path: it decodes the whole file with ImageIO and
 * fills cmykBuffer.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.office.MainDocumentParser;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageInputStream;

/* A BMP stream. This class reads the bytes from input file stream, and parses them as a BMP file to extract various attributes.
 * It stores another attribute streamBuffer which holds the pixel data
 *  contained in the bitmap file.
 */
final class BmpImageReader extends PDFImage {
	/**
	 * Set when the header height is negative, meaning rows are stored top first; readers then copy
	 * rows in file order and otherwise reverse them.
	 */
	boolean topDown = false;

	private static final int FORMAT_0 = 0;

	long yPixelsPerMeter;
	/**
	 * Size of the compressed pixel data from the info header; the RLE readers fall back to
	 * fileSize minus dataOffset when it is 0.
	 */
	long imageDataSize;
	
	private static final int FORMAT_6 = 6;

	int bitsPerPixel;

	long colorsImportant;

	private static final int FORMAT_2 = 2;
	/**
	 * Channel masks for 16- and 32-bit pixels, read from the header for bitfield data or set to
	 * defaults by the header readers; decodeBitfieldPixels casts them to int.
	 */
	long blueMask;

	private static final int FORMAT_4 = 4;
	
	private static final int FORMAT_2_ALT = 2;
	long alphaMask;

	private static final int FORMAT_10 = 10;

	private static final int FORMAT_4_ALT = 4;

	private static final int FORMAT_7 = 7;

	private static final int FORMAT_3 = 3;

	private static final int FORMAT_14 = 14;

	private static final int FORMAT_9 = 9;

	long xPixelsPerMeter;
	FileImageInputStream imageStream;

	private static final int FORMAT_13 = 13;
	
	long compression;
	long fileSize;
	long colorsUsed;

	private static final int FORMAT_11 = 11;
	long greenMask;

	private static final int FORMAT_1 = 1;
	/**
	 * Raw colour table as stored in the file, 3 bytes per entry after a 12-byte header and 4 bytes
	 * otherwise; createPaletteColorSpace reorders it to RGB.
	 */
	byte[] paletteData;

	private static final int FORMAT_3_ALT = 3;
	int planes;

	private static final int FORMAT_1_ALT = 1;

	private static final int FORMAT_14_ALT = 14;
	long redMask;

	private static final int FORMAT_5 = 5;
	
	private static final int FORMAT_12 = 12;
	/**
	 * Filled only by createStreamBufferForCMYK, 4 bytes per pixel.
	 */
	ByteBuffer cmykBuffer;

	private static final int FORMAT_3_ALT2 = 3;
	
	private static final int FORMAT_0_ALT = 0;
	/**
	 * Offset of the pixel data from the file start; a 0 from the file becomes the header size, and
	 * the palette readers then replace it with header size plus palette length.
	 */
	long dataOffset;

	private static final int FORMAT_15 = 15;

	/**
	 * Format code set by the header readers and switched on in decodeByType.
	 */
	int type;

	private static final int FORMAT_8 = 8;


	/**
	 * Decodes 16- or 32-bit pixels whose channels are picked out by the three masks into 8-bit RGB
	 * triples; each channel is shifted down, masked, and scaled to 0..255 as value*256/(max+1).
	 */
	private void decodeBitfieldPixels(boolean is32Bit) throws IOException, PDFException {
		bitsPerComp = 8;
		int pxl = 0;
		int out = 0;
		int shiftAmount = (int)width*(is32Bit? 32 : 16);
		int rowPadding = 0;
		int redShift, redMax, redHighBit;
		int greenShift, greenMax, greenHighBit;
		int blueShift, blueMax, blueHighBit;
		// Rows are padded to 32 bits: a 3-pixel 16-bit row is 48 bits, the next multiple of 32 is
		// 64, so 16 bits or 2 bytes are skipped after each row; 32-bit rows never need padding.
		if (shiftAmount%32 != 0) {
			rowPadding = (shiftAmount/32+1)*32 - shiftAmount;
			rowPadding = (int)Math.ceil(rowPadding/8);
		}
		// Checks the pixel bytes, not the row padding, against what is left in the stream.
		checkAvailable((long)width*(long)height*(is32Bit? 4L : 2L));
		byte[] streamData = new byte[(int)(width*height*3f)];
		// For the default 16-bit red mask 0x7C00 this gives highBit 31, shift 10 and max 32, so a
		// full field of 31 scales to 31*256/32 = 248; an 8-bit field gives max 256 and passes
		// through unchanged.
		redHighBit = shiftToLowestBit((int)redMask);
		redShift = trailingZeroCount((int)redMask);
		redMax = redHighBit + 1;
		greenHighBit = shiftToLowestBit((int)greenMask);
		greenShift = trailingZeroCount((int)greenMask);
		greenMax =  greenHighBit + 1;
		blueHighBit = shiftToLowestBit((int)blueMask);
		blueShift = trailingZeroCount((int)blueMask);
		blueMax =  blueHighBit + 1;

		// Bottom-up file: the first row read is the last output row, so out restarts at that row's
		// start; the loop update and the two out++ in the body advance 3 bytes per pixel.
		if(!topDown) {
			for(int row = (int)height-1; row >= 0; row--) {
				out = 3*(int)width*row;
				for(int col = 0; col < width; col++, out++) {
					pxl = is32Bit? (int)imageStream.readUnsignedInt() : 
						imageStream.readUnsignedShort();
					streamData[out++] = (byte) (((pxl >>> redShift) & redHighBit)*256/redMax);
					streamData[out++] = (byte)(((pxl >>> greenShift) & greenHighBit)*256/greenMax);
					streamData[out] = (byte)(((pxl >>> blueShift) & blueHighBit)*256/blueMax);
				}
				for (int i = 0; i < rowPadding; i++) {
					imageStream.read();
				}
			}					
		} else {			
			// Top-down file: out simply runs forward from 0 across all rows.
			for(int row = 0; row < height; row++) {
				for(int col = 0; col < width; col++, out++) {
					pxl = is32Bit? (int)imageStream.readUnsignedInt() : 
						imageStream.readUnsignedShort();
					streamData[out++] = (byte) (((pxl >>> redShift) & redHighBit)*256/redMax);
					streamData[out++] = (byte)(((pxl >>> greenShift) & greenHighBit)*256/greenMax);
					streamData[out] = (byte)(((pxl >>> blueShift) & blueHighBit)*256/blueMax);
				}
				for (int i = 0; i < rowPadding; i++) {
					imageStream.read();
				}
			}			
		}

		colorSpace = CS_DEVICE_RGB;
		streamBuffer = ByteBuffer.wrap(streamData);
	}

	/**
	 * Throws EOFException when length is negative, as an overflowed int cast or a dataOffset below
	 * header size plus 14 produces, or when it exceeds the bytes between the current position and
	 * the stream's end.
	 */
	private void checkAvailable(long length) throws IOException {
		if (length < 0 || length > imageStream.length() - imageStream.getStreamPosition()) {
			throw new EOFException();
		}
	}

	/**
	 * Shifts the mask right until its lowest set bit reaches bit 0 and returns the shifted mask,
	 * e.g. 0x3E0 gives 0x1F; a zero mask gives 0 after 32 shifts.
	 */
	private int shiftToLowestBit(int shiftAmount) {
		int shift = 0;
		while(shift < 32) {
			if((shiftAmount & 1) == 1) {
				break;
			}					
			shiftAmount >>>= 1;
			shift++;
		}
		return shiftAmount;
	}

	/**
	 * Builds the PDF colour space array [Indexed DeviceRGB hival lookup] from paletteData, where
	 * bitUnit is the byte size of one file entry (3 or 4) and any fourth byte is skipped; when no
	 * palette was read the array keeps only its first two entries.
	 */
	private void createPaletteColorSpace(int bitUnit) {
		ArrayList<PDFObject> colorSpaceData = new ArrayList<PDFObject>();
		colorSpaceData.add(CS_INDEXED);
		colorSpaceData.add(CS_DEVICE_RGB);
		
		if(paletteData != null) {
			int noOfPaletteEntries = paletteData.length/bitUnit;
			byte[] buffer = new byte[noOfPaletteEntries*3];
			int index1, index2;
			for(int i = 0; i < noOfPaletteEntries; i++) {
				index1 = i*bitUnit;
				index2 = i*3;
				buffer[index2+2] = paletteData[index1++];	// BGR to RGB
				buffer[index2+1] = paletteData[index1++];
				buffer[index2] = paletteData[index1];			
			}
			lookUpStream = new PDFStream(
					new PDFDict(new HashMap<PDFName, PDFObject>()), 
					ByteBuffer.wrap(buffer)
					);
			// hival is the highest index: a 1024-byte palette with 4-byte entries gives 256
			// entries and hival 255.
			colorSpaceData.add(new PDFInteger(buffer.length/3 - 1));			
			colorSpaceData.add(lookUpStream);
		}
		colorSpace = new PDFArray(colorSpaceData);
	}


	/**
	 * Reads the three 32-bit fields of the 14-byte file header that follow the two signature
	 * bytes, so the stream must already be past the signature.
	 */
	private void readFileHeader() throws IOException, PDFException {
		fileSize = imageStream.readUnsignedInt(); 
		imageStream.readUnsignedInt(); // Reserved
		dataOffset = imageStream.readUnsignedInt(); //Absolute offset relative to the start of the file
	}

	// Parses the headers, then decodes the pixel data
	BmpImageReader(FileImageInputStream imageStream) throws IOException, PDFException {
		// readBitmapHeader must run first, since it sets type, compression, dimensions and palette
		// for decodeByType, whose readers continue from wherever the header readers left the
		// stream.
		this.imageStream = imageStream;
		readBitmapHeader();
		decodeByType();
	}

	/**
	 * Reads 8-bit palette-index rows; each row is width bytes padded to a multiple of 4, e.g.
	 * width 5 gives 3 pad bytes and rowSize 8.
	 */
	private void readPaletteRows(int bitUnit) throws IOException, PDFException {
		isIndexed = true;
		bitsPerComp = bitsPerPixel;
		int rowPadding = 0;
			
		int shiftAmount = (int)width*8;
		if (shiftAmount%32 != 0) {
			rowPadding = (shiftAmount/32+1)*32 - shiftAmount;
			rowPadding = (int)Math.ceil(rowPadding/8);
		}
		int rowSize = (int)(width+rowPadding);
		int length = (int)(height*rowSize);
		checkAvailable(length);
		byte[] streamData = new byte[length];

		byte[] rows = new byte[length];
		imageStream.readFully(rows, 0, length);

		// Bottom-up: output row i comes from the i-th row counted from the end of the padded
		// block.
		if (!topDown) {
			for (int rowIndex = 0; rowIndex < height; rowIndex++) {
				System.arraycopy(rows, (int)(length-(rowIndex+1)*(width+rowPadding)), streamData, (int)(rowIndex*width), (int)width);
			}
		} else {
			for (int rowIndex = 0; rowIndex < height; rowIndex++) {
				System.arraycopy(rows, rowIndex*rowSize, streamData, rowIndex*(int)width, (int)width);
			}
		}
		streamBuffer = ByteBuffer.wrap(streamData);
		createPaletteColorSpace(bitUnit);
	}

	/**
	 * For the 40-byte header, chooses the format code from compression and bit depth, then reads
	 * what follows the header: the colour table for compression 0 to 2, or three channel masks
	 * plus an optional table for compression 3; any other compression raises PDFException.
	 */
	private void readColorTable(long headerSize) throws IOException, PDFException {
		int paletteLength;
		
		switch((int)compression) {
		case 0:
		case 1:
		case 2:
			switch(bitsPerPixel) {
			case 1:
				type = FORMAT_4_ALT;
				break;
			case 4:
				type = FORMAT_5;
				break;
			case 8:
				type = FORMAT_6;
				break;
			case 16:
				type = FORMAT_8;
				// 16-bit pixels without masks use 5 bits per channel.
				redMask = 0x7C00L;
				greenMask = 0x3E0L;
				blueMask = 0x1FL;
				break;
			case 24:
				type = FORMAT_7;
				break;
			case 32:
				type = FORMAT_9;
				redMask = 0xFFL<<16;
				greenMask = 0xFFL<<8;
				blueMask = 0xFFL;
				break;
			default:
				break;
			}
			// Bytes between the info header and the pixel data, 14 being the file header length;
			// e.g. dataOffset 1078 with a 40-byte header gives 1024, a 256-entry table.
			paletteLength = (int)(dataOffset-headerSize-14L);
			// No data offset was given; derive the palette size from the colour count
			if(dataOffset == headerSize) {
				// Entries are 4 bytes here, so 0 colours used means the full 2, 16 or 256 entries
				// for 1, 4 or 8 bits.
				switch(type) {
				case FORMAT_4_ALT:
					paletteLength = (int)(colorsUsed == 0? 2:colorsUsed)*4;
					break;
				case FORMAT_5:
					paletteLength = (int) (colorsUsed == 0? 16:colorsUsed)*4;
					break;
				case FORMAT_6:
					paletteLength = (int)(colorsUsed == 0? 256:colorsUsed)*4;
					break;
				default:
					paletteLength = 0;
				}
				dataOffset = headerSize+paletteLength;
			}
			checkAvailable(paletteLength);
			paletteData = new byte[paletteLength];
			imageStream.read(paletteData, 0, paletteLength);
			break;
		case 3:
			// Bitfield compression: any depth other than 16 is decoded as 32-bit.
			type = (bitsPerPixel == 16? FORMAT_8:FORMAT_9);
			redMask = imageStream.readUnsignedInt();	// Red
			greenMask = imageStream.readUnsignedInt();	// Green
			blueMask = imageStream.readUnsignedInt();	// Blue
			// A table after the masks is read only when colorsUsed gives its size.
			if(colorsUsed != 0) {
				paletteLength = (int)colorsUsed*4;
				checkAvailable(paletteLength);
				paletteData = new byte[paletteLength];
				imageStream.read(paletteData, 0, paletteLength);
			}
			break;
		default:
			throw new PDFException(ExceptionMessages.getString(MainDocumentParser.decodeString("")));
		}

	}

	/**
	 * Decodes uncompressed 24-bit pixels, stored blue, green, red, into RGB triples.
	 */
	private void readBgr24Pixels()
			throws IOException, PDFException {
		isIndexed = true;
		bitsPerComp = 8;
		int total = 0;
		int rowPadding = 0;
		
		// Rows pad to 32 bits: width 2 is 48 bits, so 16 bits or 2 bytes of padding; width 4 needs
		// none.
		int shiftAmount = (int)width*24;
		if (shiftAmount%32 != 0) {
			rowPadding = (shiftAmount/32+1)*32 - shiftAmount;
			rowPadding = (int)Math.ceil(rowPadding/8);
		}
		// Rejects images whose RGB output would not fit in one Java array.
		if ((long)width*(long)height*3L > Integer.MAX_VALUE) {
			throw new PDFException(ExceptionMessages.getString(PDFPageElement.decodeString("")));
		}
		byte[] pixels = new byte[(int)(width*height*3f)];
		int databufSize = (int)((width*3f+3f)/4f*4f*height);
		byte[] databuf = new byte[databufSize];

		int offset = 0;
		// Starts at minus the padding so the first row's increment lands on 0 and each later one
		// skips the previous row's padding.
		int literalOffset = -rowPadding;
		int read = 0;
		// Repeats reads because read may return fewer bytes than asked; at end of stream (-1) the
		// rest of databuf stays zero.
		while(read < databufSize) {
			total = imageStream.read(databuf, read, databufSize-read);
			if(total < 0) {
				break;
			}
			read += total;
		}
		if(!topDown) {
			int maxpos = (int)(width*height*3f - 1f);			
			for(int row = 0; row < height; row++) {
				// Output start of the row-th file row counted from the bottom: with width 2 and
				// height 2, maxpos is 11 and row 0 starts at 6, the last output row.
				offset = (int)(maxpos - (row+1)*width*3f + 1f);
				literalOffset += rowPadding;
				for(int col = 0; col < width; offset += 3, col++) {
					pixels[offset+2] = databuf[literalOffset++];
					pixels[offset+1] = databuf[literalOffset++];
					pixels[offset] = databuf[literalOffset++];
				}
			}
		} else {
			for(int row = 0; row < height; row++) {
				literalOffset += rowPadding;
				for(int col = 0; col < width; offset += 3, col++) {
					pixels[offset+2] = databuf[literalOffset++];
					pixels[offset+1] = databuf[literalOffset++];
					pixels[offset] = databuf[literalOffset++];
				}				
			}			
		}
		colorSpace = CS_DEVICE_RGB;
		streamBuffer = ByteBuffer.wrap(pixels);
	}

	// Reads the run-length encoded 8-bit pixel data and decodes it
	private void readRle8Data() throws IOException, PDFException {
		// Uses the compressed size from the header, or the rest of the file from dataOffset when
		// the header gives 0.
		int fileLength = (int)imageDataSize;
		if(fileLength == 0) {
			fileLength = (int)(fileSize-dataOffset);
		}
		checkAvailable(fileLength);
		byte[] input = new byte[fileLength];
		imageStream.readFully(input, 0, fileLength);
		input = decodeRle(true, input);
		int outSize = (int)(width*height);
		// decodeRle writes rows in file order, bottom first, so unless the height was negative,
		// output row i is copied from decoded row height-1-i.
		if(!topDown) {
			byte[] buf = input;
			input = new byte[buf.length];
			int imageStart;
			for(int i = 0; i < height; i++) {
				imageStart = outSize-(i+1)*(int)width;
				System.arraycopy(buf, imageStart, input, (int)(i*width), (int)width);
			}
		}
		streamBuffer = ByteBuffer.wrap(input);
		createPaletteColorSpace(4);
	}

	/**
	 * For the 12-byte header, which has no compression field, picks the format code from bit depth
	 * alone and reads a table of 3-byte entries.
	 */
	private void readBitmapInfoPalette(long headerSize) throws IOException {
		switch(bitsPerPixel) {
		case 1:
			type = FORMAT_0;
			break;
		case 4:
			type = FORMAT_1;
			break;
		case 8:
			type = FORMAT_2;
			break;
		case 24:
			type = FORMAT_3;
			break;
		default:
			break;
		}
		int paletteLength = (int)(dataOffset-headerSize-14L);
		// The defaults apply only when the file gave no data offset, when the subtraction above
		// would give -14.
		if(dataOffset == headerSize) {
			switch(type) {
			case FORMAT_0:
				paletteLength = 6;	// 3*2 rgb
				break;
			case FORMAT_1:
				paletteLength = 48;	// 3*16 rgb
				break;
			case FORMAT_2:
				paletteLength = 768;	// 3*256 rgb
				break;
			case FORMAT_3:
				paletteLength = 0;	// 3*0 rgb
				break;
			default:
				break;
			}
			dataOffset = headerSize+paletteLength;
		}
		checkAvailable(paletteLength);
		paletteData = new byte[paletteLength];
		imageStream.read(paletteData, 0, paletteLength);
	}

	/**
	 * Copies 1-bit rows, keeping 8 pixels per byte; width 10 needs 2 bytes padded by 2 to 4 per
	 * row, and output rows keep only the 2.
	 */
	private void readIndexed1Rows(int bitUnit) throws IOException, PDFException {
		isIndexed = true;
		bitsPerComp = bitsPerPixel;
		int rowPadding;

		int rowBytes = (int)Math.ceil(width/8f);
		rowPadding = (rowBytes%4 == 0? 0 : 4-(rowBytes%4));
		int length = (rowBytes+rowPadding)*(int)height;
		checkAvailable(length);
		byte[] streamData = new byte[length];

		byte[] rows = new byte[length];
		imageStream.readFully(rows, 0, length);
		if (!topDown) {
			for (int rowIndex = 0; rowIndex < height; rowIndex++) {
				System.arraycopy(rows, length-(rowIndex+1)*(rowBytes+rowPadding), streamData, rowIndex*rowBytes, rowBytes);
			}
		} else {
			for (int rowIndex = 0; rowIndex < height; rowIndex++) {
				System.arraycopy(rows, rowIndex*(rowBytes+rowPadding), streamData, rowIndex*rowBytes, rowBytes);
			}
		}
		streamBuffer = ByteBuffer.wrap(streamData);

		createPaletteColorSpace(bitUnit);
	}

	/**
	 * Same as readIndexed1Rows for 4-bit indices: width 5 needs ceil(2.5) = 3 bytes plus 1 pad
	 * byte.
	 */
	private void readIndexed4Rows(int bitUnit) throws IOException, PDFException {
		isIndexed = true;
		bitsPerComp = bitsPerPixel;
		int rowPadding;

		int rowBytes = (int)Math.ceil(width*4.0/8.0);
		rowPadding = (rowBytes%4 == 0? 0 : 4-(rowBytes%4));
		int length = (rowBytes+rowPadding)*(int)height;
		checkAvailable(length);
		byte[] streamData = new byte[length];

		byte[] rows = new byte[length];
		imageStream.readFully(rows, 0, length);
		if (!topDown) {
			for (int rowIndex = 0; rowIndex < height; rowIndex++) {
				System.arraycopy(rows, length-(rowIndex+1)*(rowBytes+rowPadding), streamData, rowIndex*rowBytes, rowBytes);
			}
		} else {
			for (int rowIndex = 0; rowIndex < height; rowIndex++) {
				System.arraycopy(rows, rowIndex*(rowBytes+rowPadding), streamData, rowIndex*rowBytes, rowBytes);
			}
		}

		streamBuffer = ByteBuffer.wrap(streamData);

		createPaletteColorSpace(bitUnit);
	}


	/**
	 * Decodes RLE4 pixels, which decodeRle returns as one index per byte, reorders rows when
	 * needed and packs them back to two per byte.
	 */
	private void readRle4Data() throws IOException, PDFException {
		int fileLength = (int)imageDataSize;
		if(fileLength == 0) {
			fileLength = (int)(fileSize-dataOffset);
		}
		checkAvailable(fileLength);
		byte[] input = new byte[fileLength];
		imageStream.readFully(input, 0, fileLength);
		input = decodeRle(false, input);

		int shift = 0;
		int outSize = (int)(width*height);
		byte[] buf = input;
		// For a bottom-up file, output rows are taken from the last decoded row upward.
		if(!topDown) {
			buf = new byte[outSize];
			int bufPos = 0;
			for(int i = (int)height-1; i >= 0; i--) {
				shift = i*(int)width;
				int checkPos = bufPos+(int)width;
				while(bufPos != checkPos) {
					buf[bufPos++] = input[shift++];
				}
			}
		}
		// Pack two 4-bit pixel indices into each output byte
		byte[] output = new byte[(int)((int)((width+1)/2)*height)];
		int outShift = 0;
		int inPos = 0;
		for(int i = 0; i < height; i++) {
			for(int j = 0; j < width; j++) {
				// Each output row is ceil(width/2) bytes: width 3 packs pixels a, b, c as (a<<4|b)
				// and (c<<4).
				outShift = (int)i*(int)((width+1)/2) + (int)j/2;
				if((j & 1) == 0) {
					output[outShift] = (byte)(buf[inPos++] << 4);
				} else {
					output[outShift] |= (byte)(buf[inPos++] & 0x0F);
				}
			}
		}
		streamBuffer = ByteBuffer.wrap(output);
		createPaletteColorSpace(4);
	}


	/**
	 * Decode the run-length encoding Bitmap data
	 * 
	 * @param isRle8 true for 8 bits per pixel, false for 4 bits per pixel
	 * @param rleData data
	 * @return byte[] array decoded
	 */
	private byte[] decodeRle(boolean isRle8, byte[] rleData) {
		// One byte per pixel for both depths; pos tracks y*width+x in file row order.
		byte[] buffer = new byte[(int) (width*height)];
		try {
			int x = 0;
			int y = 0;
			int octetSet;
			int color;
			int i= 0;
			int pos = 0;
			int cash = 0;
			while(true) {
				// Stops after height rows or when the input runs out.
				if(y >= height || cash >= rleData.length) {
					break;
				}
				octetSet = rleData[cash++] & 0xFF;
				if(octetSet != 0) {
					// cash -> input byte index, pos -> output pixel index
					// Encoded mode: a run of octetSet pixels of one colour.
					color = rleData[cash++] & 0xFF;	// Color index
					if(isRle8) {
						for(i = octetSet; i != 0; i--) {
							buffer[pos++] = (byte)color;
						}
					} else {						
						for(i = 0; i < octetSet; i++) {
							// RLE4 runs alternate the colour's high and low nibble: count 5 with
							// colour 0x12 gives 1,2,1,2,1.
							buffer[pos++] = (byte)((i & 1) == 1? color & 0x0F: (color >>> 4) & 0x0F);
						}
					}
					x += octetSet;
				} else {
					// Escape, code 0. 
					octetSet = rleData[cash++] & 0xFF;
					if(octetSet == 1) {
						// End of bitmap
						break;
					}
					switch(octetSet) {
					case 2:	// Delta, x, y
						x += rleData[cash++] & 0xFF;
						y += rleData[cash++] & 0xFF;
						pos = (int)(y*width+x);
						break;
					case 0:	// EOL
						x = 0;
						++y;
						pos = (int)(y*width);
						break;
					default:
						// Absolute mode: octetSet literal pixels
						if(isRle8) {
							for(i = octetSet; i != 0; i--) {
								buffer[pos++] = (byte)(rleData[cash++] & 0xFF);
							}
						} else {
							color = 0;
							for(i = 0; i < octetSet; i++) {
								if((i & 1) == 0) {
									color = rleData[cash++] & 0xFF;
								}
								buffer[pos++] = (byte)((i & 1) == 1? color & 0x0F: (color >>> 4) & 0x0F);
							}
						}
						x += octetSet;
						// Absolute runs are padded to a 16-bit boundary
						if(isRle8) {
							// RLE8 example: 3 literal bytes are followed by 1 pad byte.
							cash += (octetSet & 1) == 1? 1:0;
						} else {
							// RLE4 literals take ceil(n/2) bytes and one pad byte follows when n
							// mod 4 is 1 or 2, e.g. n=5 uses 3 bytes plus 1, while n=3 uses 2
							// bytes and none.
							cash += (octetSet & 3) == 1? 1 : (octetSet & 3) == 2? 1 : 0;
						}
					}
				}
			}
		} catch(Exception e) {
		}

		return buffer;
	}


	/**
	 * Rereads the whole file from position 0 in big-endian order, decodes it with ImageIO and
	 * writes 4 CMYK bytes per pixel into cmykBuffer; the stream is left at position 0 in
	 * little-endian order, so a later read has to seek again.
	 */
	protected void createStreamBufferForCMYK(FileImageInputStream imageStream) throws IOException {

		byte[] imageInBytes = new byte[(int)imageStream.length()];
		imageStream.setByteOrder(ByteOrder.BIG_ENDIAN);
		imageStream.seek(0);
		imageStream.readFully(imageInBytes);

		ByteArrayInputStream bais = new ByteArrayInputStream(imageInBytes);
		BufferedImage image = ImageIO.read(bais);

		Raster raster = image.getData();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		int width;
		int height = raster.getHeight();
		float[] in = new float[3], out = new float[4];
		for(int i = 0; i < height; i++) {
			width = raster.getWidth();
			for(int j = 0; j < width; j++) {
				in = raster.getPixel(j, i, in);
				// CMY is 1 minus each RGB fraction, K the smallest of the three, and CMY are then
				// rescaled by 1-K; pure red (255,0,0) gives C 0, M 255, Y 255, K 0.
				out[0] = 1 - in[0]/255f;
				out[1] = 1 - in[1]/255f;
				out[2] = 1 - in[2]/255f;
				out[3] = 1f;
				if(out[0] < out[3]) {
					out[3] = out[0];
				}
				if(out[1] < out[3]) {
					out[3] = out[1];
				}
				if(out[2] < out[3]) {
					out[3] = out[2];
				}
				// Black gives K of 1, which would make the divisor zero, so CMY are set to 0.
				if(out[3] == 1f) {
					out[0] = out[1] = out[2] = 0f;
				} else {
					out[0] = (out[0] - out[3])/(1 - out[3]);
					out[1] = (out[1] - out[3])/(1 - out[3]);
					out[2] = (out[2] - out[3])/(1 - out[3]);
				}				
				out[0] *= 255f;
				out[1] *= 255f;
				out[2] *= 255f;
				out[3] *= 255f;
				// Narrowing 255.0 to byte goes through int 255 and yields 0xFF.
				baos.write( (byte)out[0]);
				baos.write( (byte)out[1]);
				baos.write( (byte)out[2]);
				baos.write( (byte)out[3]);
				baos.flush();				
			}
		}
		imageStream.setByteOrder(ByteOrder.LITTLE_ENDIAN);
		imageStream.seek(0);
		cmykBuffer = ByteBuffer.wrap(baos.toByteArray());
	}


	/**
	 * For the 108-byte header, reads four channel masks whatever the compression, chooses the
	 * format code from bit depth, and for uncompressed 16- and 32-bit images replaces the masks
	 * with 5-5-5 and 8-8-8 defaults before reading the colour table.
	 */
	private void readBitmapV4Header(long headerSize) throws IOException {
		redMask = imageStream.readUnsignedInt();	
		greenMask = imageStream.readUnsignedInt();
		blueMask = imageStream.readUnsignedInt();
		alphaMask = imageStream.readUnsignedInt();
		switch(bitsPerPixel) {
		case 1:
			type = FORMAT_10;
			break;
		case 4:
			type = FORMAT_11;
			break;
		case 8:
			type = FORMAT_12;
			break;
		case 16:
			type = FORMAT_13;
			if(compression == 0) {
				redMask = 0x7C00L;
				greenMask = 0x3E0L;
				blueMask = 0x1FL;
			}
			break;
		case 24:
			type = FORMAT_14;
			break;
		case 32: 
			type = FORMAT_15;
			if(compression == 0) {
				redMask = 0xFF0000L;
				greenMask = 0x00FF00L;
				blueMask = 0x0000FF;
			}
			break;
		default:
			break;
		}
		int paletteLength = (int)(dataOffset-headerSize-14L);
		if(dataOffset == headerSize) {
			switch(type) {
			case FORMAT_10:
				paletteLength = (int)(colorsUsed == 0? 2:colorsUsed)*4;
				break;
			case FORMAT_11:
				paletteLength = (int)(colorsUsed == 0? 16:colorsUsed)*4;
				break;
			case FORMAT_12:
				paletteLength = (int)(colorsUsed == 0? 256:colorsUsed)*4;
				break;
			default:
				paletteLength = 0;
			}
			dataOffset = headerSize+paletteLength;
		}
		checkAvailable(paletteLength);
		paletteData = new byte[paletteLength];
		imageStream.read(paletteData, 0, paletteLength);
	}


	/**
	 * Reads the file header, then the info header whose size chooses the layout: 12 bytes with
	 * 16-bit dimensions and a 3-byte palette, or 40 or 108 bytes with 32-bit signed dimensions and
	 * extra fields; any other size raises PDFException.
	 */
	private void readBitmapHeader() throws IOException, PDFException {
		readFileHeader();
		long headerSize = imageStream.readUnsignedInt();
		// A zero offset becomes the header size, which the palette readers treat as no offset
		// given.
		if(0L == dataOffset) {
			dataOffset = headerSize;
		}

		if(12L < headerSize) {
			width = (float)imageStream.readInt();
			height = (float)imageStream.readInt();
		} else {
			width = (float)imageStream.readUnsignedShort();
			height = (float)imageStream.readUnsignedShort();
		}
		// A negative height marks top-down row order; the 12-byte header's unsigned fields can
		// never set it.
		topDown = height < 0? true : false;
		height = Math.abs(height);
		// Rejects negative widths and pixel counts beyond int range, since the readers compute
		// sizes in int.
		if (width < 0 || (long)width*(long)height > Integer.MAX_VALUE) {
			throw new PDFException(ExceptionMessages.getString(PDFPageElement.decodeString("")));
		}
		planes = imageStream.readUnsignedShort(); 
		bitsPerPixel = imageStream.readUnsignedShort();
		if(12L == headerSize) {
			readBitmapInfoPalette(headerSize);
		} else {
			compression = imageStream.readUnsignedInt();	
			imageDataSize = imageStream.readUnsignedInt();
			xPixelsPerMeter = imageStream.readInt(); 
			yPixelsPerMeter = imageStream.readInt(); 
			colorsUsed = imageStream.readUnsignedInt();
			colorsImportant = imageStream.readUnsignedInt();
			if(40L == headerSize) {
				readColorTable(headerSize);
			} else if(108L == headerSize){

				readBitmapV4Header(headerSize);

			} else {
				throw new PDFException(ExceptionMessages.getString(PDFPageElement.decodeString("")));
			}
		}
	}

	/**
	 * Counts the zero bits below the mask's lowest set bit, e.g. 10 for 0x7C00; a zero mask gives
	 * 32.
	 */
	private int trailingZeroCount(int shiftAmount) {
		int shift = 0;
		while(shift < 32) {
			if((shiftAmount & 1) == 1) {
				break;
			}					
			shiftAmount >>>= 1;
			shift++;
		}
		return shift;
	}

	/**
	 * Runs the pixel reader for the format code; bitUnit 3 goes with the 12-byte header's palettes
	 * and 4 with the others, and for 4- and 8-bit codes the compression selects plain rows or RLE,
	 * other values raising PDFException; an unmatched code decodes nothing.
	 */
	private void decodeByType() throws IOException, PDFException {
		switch(type) {

		case BmpImageReader.FORMAT_0: 
			readIndexed1Rows(3);
			break;

		case BmpImageReader.FORMAT_1:
			readIndexed4Rows(3);
			break;

		case BmpImageReader.FORMAT_2:
			readPaletteRows(3);
			break;

		case BmpImageReader.FORMAT_3:
			readBgr24Pixels();
			break;

		case BmpImageReader.FORMAT_4: 
			readIndexed1Rows(4);
			break;

		case BmpImageReader.FORMAT_5:
			switch((int)compression) {
			case 0:
				readIndexed4Rows(4);
				break;
			case 2:
				readRle4Data();
				break;
			default:
				throw new PDFException(ExceptionMessages.getString(MainDocumentParser.decodeString("")));
			}
			break;

		case BmpImageReader.FORMAT_6:
			switch((int)compression) {
			case 0:
				readPaletteRows(4);
				break;
			case 1:
				readRle8Data();
				break;
			default:
				throw new PDFException(ExceptionMessages.getString(PDFPageElement.decodeString("")));
			}
			break;


		case BmpImageReader.FORMAT_7:
			readBgr24Pixels();
			break;

		case BmpImageReader.FORMAT_8:
			decodeBitfieldPixels(false);
			break;

		case BmpImageReader.FORMAT_9:
			decodeBitfieldPixels(true);
			break;

		case BmpImageReader.FORMAT_10:
			readIndexed1Rows(4);
			break;

		case BmpImageReader.FORMAT_11:
			switch((int)compression) {
			case 0:
				readIndexed4Rows(4);
				break;
			case 2:
				readRle4Data();
				break;
			default:
				throw new PDFException(ExceptionMessages.getString(MainDocumentParser.decodeString("")));
			}
			break;

		case BmpImageReader.FORMAT_12:
			switch((int)compression) {
			case 0:
				readPaletteRows(4);
				break;
			case 1:
				readRle8Data();
				break;
			default:
				throw new PDFException(ExceptionMessages.getString(PDFPageElement.decodeString("")));
			}				
			break;

		case BmpImageReader.FORMAT_13:
			decodeBitfieldPixels(false);
			break;

		case BmpImageReader.FORMAT_14:
			readBgr24Pixels();
			break;

		case BmpImageReader.FORMAT_15:
			decodeBitfieldPixels(true);
			break;

		default:
			break;
		}

	}
}
