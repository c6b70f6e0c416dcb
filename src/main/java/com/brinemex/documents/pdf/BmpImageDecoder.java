/*
 * Parses a BMP image from an open image stream into the PDF image fields this class inherits: a
 * byte buffer of pixels plus either a device RGB or an indexed color space. The constructor runs
 * two phases in order. First readHeader reads the file and DIB headers, picks a type code from
 * header size, compression and bit depth, and reads any palette. Then readPixels switches on that
 * type to one reader, which consumes pixel data from wherever the stream was left and puts rows
 * top-down; RLE data is first expanded to one byte per pixel by decodeRle, and indexed results get
 * their color space from setIndexedColorSpace. A separate method re-decodes the whole file through
 * ImageIO into a CMYK byte buffer.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.OutParameters;
import com.brinemex.documents.PageLayout;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageInputStream;

/**
 * Handles reading BMP files to retrieve image data in various formats.
 */
final class BmpImageDecoder extends PDFImage {
	// type constants
	private static final int typeIndexed1Raw = 0;
	private static final int typeIndexed4Raw = 1;
	private static final int typeIndexed8Raw = 2;
	private static final int typeRgb24Raw = 3;
	private static final int typeIndexed1Packed = 4;
	private static final int typeRle4 = 5;
	private static final int typeRle8 = 6;
	private static final int typeRgb24Core = 7;
	private static final int typeRgb16 = 8;
	private static final int typeRgb32 = 9;
	private static final int typeIndexed1Palette = 10;
	private static final int typeIndexed4Palette = 11;
	private static final int typeIndexed8Palette = 12;
	private static final int typeRgb16Bitfield = 13;
	private static final int typeRgb24Padded = 14;
	private static final int typeRgb32Bitfield = 15;

	/**
	 * Codes set by readColorTable for 12-byte core headers; as 0 to 3 they equal the first four
	 * codes above, so readPixels reaches them through those labels. typeRgb24Info, also 3, is
	 * passed to the indexed readers as the size of one core palette entry.
	 */
	private static final int typeIndexed1Mono = 0;
	private static final int typeIndexed4 = 1;
	private static final int typeIndexed8 = 2;
	private static final int typeRgb24Bmp = 3;
	private static final int typeIndexed1 = 4;
	private static final int typeRgb24Alt = 14;
	private static final int typeRgb24Info = 3;

	/**
	 * Shared by every read method and advanced by each read, so header, palette and pixel reads
	 * must run in the constructor's order.
	 */
	FileImageInputStream inputStream = null; // BMP file stream
	int type; // image type
	long fileSize; // bitmap file size
	long dataOffset; // pixel array offset, header_size
	long imageSize;
	long compression;
	long colorsUsed;
	int bitsPerPixel;
	long colorsImportant;
	long redMask;
	long greenMask;
	long blueMask;
	long alphaMask;
	long xPixelsPerMeter;
	long yPixelsPerMeter;
	int planes;
	/**
	 * Palette entries exactly as stored: blue, green, red, plus a fourth byte in info and v4
	 * headers; null until a header method reads a palette.
	 */
	byte paletteData[];
	/**
	 * Set by readHeader when the stored height is negative; the readers then keep rows in file
	 * order instead of reversing them.
	 */
	boolean topDown = false;
	/**
	 * Filled only by createStreamBufferForCMYK, four bytes per pixel.
	 */
	ByteBuffer cmykBuffer;

	/* Constructor (s) */

	BmpImageDecoder(FileImageInputStream inputStream) throws IOException,
			PDFException { 
		// Pixel readers start where readHeader leaves the stream, so the header and palette must
		// be fully consumed first; nothing here seeks to dataOffset in between.
		this.inputStream = inputStream;
		this.readHeader();
		this.readPixels();
	}// constructor

	/* Method (s) */

	private void readFileHeader() throws IOException, PDFException {
		// The first field read is the file size, so the stream must already be past the two-byte
		// signature and set to little-endian order.
		this.fileSize = this.inputStream.readUnsignedInt();
		this.inputStream.readUnsignedInt(); // reserved field
		this.dataOffset = this.inputStream.readUnsignedInt();
	}// readFileHeader

	private void readHeader() throws IOException, PDFException {
		this.readFileHeader();

		// read DIB header
		long headerSize = this.inputStream.readUnsignedInt();
		// With a zero offset the offset becomes the DIB header size, which the palette readers
		// take as the cue to use a default palette length.
		if (0L == this.dataOffset) // in case offset is 0 or invalid
			this.dataOffset = headerSize;

		// core (12-byte) headers store 16-bit dimensions
		if (12L < headerSize) {
			// Headers longer than 12 bytes hold signed 32-bit width and height; the core header
			// holds unsigned 16-bit values.
			this.width = inputStream.readInt();
			this.height = inputStream.readInt();

		} else {
			this.width = (int) inputStream.readUnsignedShort();
			this.height = inputStream.readUnsignedShort();
		}// else

		// Check if the Height is positive which stands for BOTTOM_UP
		// and negative for TOP_DOWN
		topDown = height < 0 ? true : false;
		// Math.abs leaves Integer.MIN_VALUE negative, which the check below rejects. Its limits
		// keep width * 32 bits per row in an int, and width * height * 3 output bytes in range.
		height = Math.abs(height);

		// dimensions must fit the int-indexed row and pixel buffers
		if (this.width < 0 || this.height < 0
				|| (long) this.width > Integer.MAX_VALUE / 32
				|| (long) this.width * (long) this.height > Integer.MAX_VALUE / 4)
			throw new PDFException(ExceptionMessages.getString(PageLayout
					.decodeString(""))); //$NON-NLS-1$

		// Planes and bit depth follow the dimensions in every header form.
		this.planes = (int) inputStream.readUnsignedShort();
		this.bitsPerPixel = (int) inputStream.readUnsignedShort();

		// Header size selects the parser: 12 bytes core, 40 bytes info, 108 bytes v4; any other
		// size is rejected below.
		if (12L == headerSize) { // OS/2 v1
			this.readColorTable(headerSize);
		} else {
			// These six fields exist only in headers of 40 bytes or more, so they are read before
			// branching between info and v4.
			this.compression = this.inputStream.readUnsignedInt();
			this.imageSize = this.inputStream.readUnsignedInt();
			this.xPixelsPerMeter = this.inputStream.readInt();
			this.yPixelsPerMeter = this.inputStream.readInt();
			this.colorsUsed = this.inputStream.readUnsignedInt();
			this.colorsImportant = this.inputStream.readUnsignedInt();

			if (40L == headerSize) { // Windows v3 and later
				this.readCompressionInfo(headerSize);
			} else {
				if (108L != headerSize) // unknown file format
					throw new PDFException(ExceptionMessages.getString(PageLayout
							.decodeString(""))); //$NON-NLS-1$

				this.readBitfieldHeader(headerSize); // Windows v4
			}// else
		}// else
	}// readHeader

	/**
	 * Counts the mask's trailing zero bits, stopping at 32; e.g. 0x3E0 gives 5 and a zero mask
	 * gives 32.
	 */
	private int getMaskShift(int mask) {
		int shift = 0;
		while (32 > shift && 1 != (mask & 1)) { // count number of right side
												// zeros
			++shift;
			mask >>>= 1; /* shift out unsigned */
		}// while

		return shift;
	}// getMaskShift

	// core header: type from bit depth, then the palette
	private void readColorTable(long headerSize) throws IOException {
		// Depths other than 1, 4, 8 and 24 leave type unchanged.
		switch ((int) this.bitsPerPixel) {
		case 1:
			this.type = typeIndexed1Mono;
			break;

		case 4:
			this.type = typeIndexed4;
			break;

		case 8:
			this.type = typeIndexed8;
			break;

		case 24:
			this.type = typeRgb24Bmp;
			break;
		}// switch

		// The palette fills the gap between the 14-byte file header plus DIB header and the pixel
		// data; e.g. offset 794 with a 12-byte header gives 794 - 12 - 14 = 768 bytes.
		int paletteLength = (int) (this.dataOffset - headerSize - 14);
		// Reached when dataOffset was zero: core entries are three bytes, so 2, 16 and 256 colors
		// give 6, 48 and 768 bytes, and 24-bit images get none.
		if (this.dataOffset == headerSize) { // set a default palette size
			switch (type) {
			case typeIndexed1Mono:
				paletteLength = 6;
				break;

			case typeIndexed4:
				paletteLength = 48;
				break;
			case typeIndexed8:
				paletteLength = 768;
				break;

			case typeRgb24Bmp:
				paletteLength = 0;
				break;
			}// switch

			this.dataOffset = headerSize + paletteLength;
		}// if

		this.paletteData = new byte[paletteLength];
		// Reading the palette here leaves the stream at the first pixel byte for readPixels.
		this.inputStream.read(this.paletteData, 0, paletteLength);
	}// readColorTable

	// info header: type from compression and bit depth, then the palette
	private void readCompressionInfo(long headerSize) throws IOException,
			PDFException {
		int paletteLength;
		// Compression 0, 1 and 2 choose the type from bit depth alone; readPixels then checks
		// compression, so 8-bit with RLE8 and 4-bit with RLE4 decode, uncompressed 4- and 8-bit
		// data read raw, and other pairings throw there.
		switch ((int) this.compression) {
		case 0: // implies rgb
		case 1: // rle8
		case 2: // rle4
			switch ((int) this.bitsPerPixel) {
			case 1:
				this.type = typeIndexed1Packed;
				break;

			case 4:
				this.type = typeRle4;
				break;

			case 8:
				this.type = typeRle8;
				break;

			// Uncompressed 16-bit data uses fixed 5-5-5 masks: 0x7C00 red, 0x3E0 green, 0x1F blue.
			case 16:
				this.type = typeRgb16;
				this.redMask = 0x7C00;
				this.greenMask = 0x3E0;
				this.blueMask = 0x1F;
				break;

			case 24:
				this.type = typeRgb24Core;
				break;

			case 32:
				this.type = typeRgb32;
				this.redMask = 0x00FF0000;
				this.greenMask = 0x0000FF00;
				this.blueMask = 0x000000FF;
				break;

			default:
				break;
			}// switch

			// Same gap rule as the core header; e.g. offset 1078 with a 40-byte header gives 1078
			// - 40 - 14 = 1024 bytes, or 256 four-byte entries.
			paletteLength = (int) (this.dataOffset - headerSize - 14);
			if (this.dataOffset == headerSize) { // set a default palette size
				switch (this.type) {
				case typeIndexed1Packed:
					// The default is colorsUsed entries, or 2^bits when colorsUsed is 0, times
					// four bytes; 8 bits with colorsUsed 0 gives 256 << 2 = 1024.
					paletteLength = ((0L == this.colorsUsed) ? (1 << 1)
							: (int) this.colorsUsed) << 2;
					break;

				case typeRle4:
					paletteLength = ((0L == this.colorsUsed) ? (1 << 4)
							: (int) this.colorsUsed) << 2;
					break;

				case typeRle8:
					paletteLength = ((0L == this.colorsUsed) ? (1 << 8)
							: (int) this.colorsUsed) << 2;
					break;

				default:
					paletteLength = 0;
					break;
				}// switch

				this.dataOffset = headerSize + paletteLength;
			}// if

			this.paletteData = new byte[paletteLength];
			this.inputStream.read(this.paletteData, 0, paletteLength);
			break;

		// Compression 3 stores three color masks right after the 40-byte header; the palette is
		// read only when colorsUsed gives its size.
		case 3:
			// Any depth other than 16 is treated as 32-bit here.
			this.type = 16 == this.bitsPerPixel ? typeRgb16
					: typeRgb32;
			this.redMask = this.inputStream.readUnsignedInt();
			this.greenMask = this.inputStream.readUnsignedInt();
			this.blueMask = this.inputStream.readUnsignedInt();

			// palette data
			if (0 != this.colorsUsed) {
				paletteLength = ((int) this.colorsUsed) << 2; // defined
																// palette
																// size
				this.paletteData = new byte[paletteLength];
				this.inputStream.read(paletteData, 0, paletteLength);
			}// if

			break;

		default: // unknown file format
			throw new PDFException(ExceptionMessages.getString(OutParameters
					.decodeString(""))); //$NON-NLS-1$
		}// switch
	}// readCompressionInfo

	/**
	 * Reads four masks, then chooses the type from bit depth and sizes the palette by the same
	 * gap-or-default rule as readCompressionInfo.
	 */
	private void readBitfieldHeader(long headerSize) throws IOException {
		this.redMask = this.inputStream.readUnsignedInt();
		this.greenMask = this.inputStream.readUnsignedInt();
		this.blueMask = this.inputStream.readUnsignedInt();
		this.alphaMask = this.inputStream.readUnsignedInt();

		switch ((int) this.bitsPerPixel) {
		case 1:
			this.type = typeIndexed1Palette;
			break;

		case 4:
			this.type = typeIndexed4Palette;
			break;

		case 8:
			this.type = typeIndexed8Palette;
			break;

		case 16:
			this.type = typeRgb16Bitfield;
			// Uncompressed 16-bit data replaces the masks just read with 5-5-5 defaults.
			if (0 == (int) this.compression) { // set defaults for O_RGB
				this.redMask = 0x7C00L;
				this.greenMask = 0x3E0L;
				this.blueMask = 0x1FL;
			}// if

			break;

		case 24:
			this.type = typeRgb24Padded;
			break;

		case 32:
			this.type = typeRgb32Bitfield;
			if (0 == (int) this.compression) { // set defaults for O_RGB
				this.redMask = 0x00FF0000;
				this.greenMask = 0x0000FF00;
				this.blueMask = 0x000000FF;
			}// if

			break;

		default:
			break;
		}// switch

		int paletteLength = (int) (this.dataOffset - headerSize - 14);
		if (this.dataOffset == headerSize) { // set a default palette size
			switch (this.type) {
			case typeIndexed1Palette:
				paletteLength = ((0L == this.colorsUsed) ? (1 << 1)
						: (int) this.colorsUsed) << 2;
				break;

			case typeIndexed4Palette:
				paletteLength = ((0L == this.colorsUsed) ? (1 << 4)
						: (int) this.colorsUsed) << 2;
				break;

			case typeIndexed8Palette:
				paletteLength = ((0L == this.colorsUsed) ? (1 << 8)
						: (int) this.colorsUsed) << 2;
				break;

			default:
				paletteLength = 0;
				break;
			}// switch

			this.dataOffset = headerSize + paletteLength;
		}// if

		this.paletteData = new byte[paletteLength];
		this.inputStream.read(this.paletteData, 0, paletteLength);
	}// readBitfieldHeader

	/**
	 * Each branch calls one reader; the argument to the indexed readers is the palette entry size,
	 * 3 bytes for core headers and 4 otherwise.
	 */
	private void readPixels() throws IOException, PDFException {
		switch (this.type) {
		case typeIndexed1Mono:
			this.readPackedPixels(typeRgb24Info);
			break;

		case typeIndexed1Packed:
			this.readPackedPixels(4);
			break;

		case typeIndexed4Raw:
			this.readIndexed4Pixels(typeRgb24Info);
			break;

		case typeIndexed8Raw:
			this.readIndexed8Pixels(typeRgb24Info);
			break;

		case typeRgb24Raw:
			this.readRgb24Pixels();
			break;

		case typeRgb24Padded:
			this.readRgb24Pixels();
			break;

		case typeRgb24Core:
			this.readRgb24Pixels();
			break;

		case typeRle4:
			// The type comes from bit depth only, so compression picks the reader here: 0 reads
			// raw 4-bit rows, 2 decodes RLE4, anything else is rejected.
			switch ((int) this.compression) {
			case 0:
				this.readIndexed4Pixels(4);
				break;
			case 2:
				this.decodeRle4();
				break;
			default:
				throw new PDFException(ExceptionMessages
						.getString(OutParameters.decodeString("")) //$NON-NLS-1$
				);

			}// switch
			break;

		case typeRle8:
			switch ((int) this.compression) {
			case 0:
				this.readIndexed8Pixels(4);
				break;
			case 1:
				this.decodeRle8();
				break;
			default:
				throw new PDFException(ExceptionMessages.getString(PageLayout
						.decodeString(""))); //$NON-NLS-1$
			}// switch
			break;
		// 16-bit and 32-bit types from either header form share the mask-based reader.
		case typeRgb16:
			this.readRgbBitfieldPixels(false);
			break;

		case typeRgb16Bitfield:
			this.readRgbBitfieldPixels(false);
			break;

		case typeRgb32:
			this.readRgbBitfieldPixels(true);
			break;

		case typeRgb32Bitfield:
			this.readRgbBitfieldPixels(true);
			break;

		case typeIndexed1Palette:
			this.readPackedPixels(4);
			break;

		case typeIndexed4Palette:
			switch ((int) this.compression) {
			case 0:
				this.readIndexed4Pixels(4);
				break;
			case 2:
				this.decodeRle4();
				break;
			default:
				throw new PDFException(ExceptionMessages
						.getString(OutParameters.decodeString("")) //$NON-NLS-1$
				);

			}// switch
			break;

		case typeIndexed8Palette:
			switch ((int) this.compression) {
			case 0:
				this.readIndexed8Pixels(4);
				break;
			case 1:
				this.decodeRle8();
				break;
			default:
				throw new PDFException(ExceptionMessages.getString(PageLayout
						.decodeString(""))); //$NON-NLS-1$
			}// switch
			break;

		// Unmatched types read no pixels and set no stream buffer or color space.
		default:
			break;
		}// switch
	}// readPixels

	/**
	 * Produces 3 bytes per pixel in R, G, B order from the stored B, G, R triples, with rows
	 * top-down and padding removed.
	 */
	private void readRgb24Pixels() throws IOException, PDFException {

		isIndexed = true;
		this.bitsPerComp = 8;

		int rowPadding = 0;
		int j = 0;
		int i = 0;
		int lenPixels = 0;
		int bytesRead = 0;
		int bitsPerLine = (int) this.width * (24);
		// Rows are padded to 32 bits; e.g. width 5 gives 120 bits, and 128 - 120 = 8 bits, so 1
		// padding byte.
		if ((bitsPerLine % 32) != 0) {
			rowPadding = (((bitsPerLine / 32) + 1) * 32) - (bitsPerLine); // bits
			rowPadding = (int) Math.ceil(rowPadding / 8);
		}

		byte buffer[] = new byte[(int) (this.width * this.height * 3)];
		// The whole padded block: each row of width * 3 bytes rounded up to a multiple of 4, so
		// width 5 gives 16 bytes per row.
		lenPixels = (int) ((((width * 3) + 3) / 4) * 4 * this.height);
		byte[] rgbBytes = new byte[lenPixels];

		i = 0;
		// Starting at -rowPadding makes the first per-row skip land on 0; each later skip passes
		// the padding of the row before.
		j = -rowPadding;
		// Reads until the block is full or the stream ends; a short file leaves the tail zero.
		while (i < lenPixels) {
			bytesRead = this.inputStream.read(rgbBytes, i, lenPixels - i);
			if (bytesRead < 0) {
				break;
			}
			i = i + bytesRead;
		}

		i = 0;
		// Bottom-up files store the last image row first, so stored row r goes to output row
		// height - 1 - r.
		if (!topDown) {

			int last = (int) (this.width * this.height * 3 - 1);
			for (int row = 0; row < this.height; ++row) {
				// last - (row + 1) * width * 3 + 1 equals (height - 1 - row) * width * 3, the
				// start of the target row.
				i = (int) (last - ((row + 1) * this.width * 3) + 1);
				j += rowPadding;
				for (int col = 0; col < this.width; ++col) {
					// Blue goes to i + 2, green to i + 1, red to i; i++ then i += 2 moves on one
					// whole pixel.
					buffer[i + 2] = rgbBytes[j++];
					buffer[i + 1] = rgbBytes[j++];
					buffer[i++] = rgbBytes[j++];
					i += 2;
				}// for

			}// for
		} else { // if top down
			for (int row = 0; row < this.height; ++row) {
				j += rowPadding;
				for (int col = 0; col < this.width; ++col) {
					buffer[i + 2] = rgbBytes[j++];
					buffer[i + 1] = rgbBytes[j++];
					buffer[i++] = rgbBytes[j++];
					i += 2;
				}// for
			}
		}// else
		this.colorSpace = CS_DEVICE_RGB;
		this.streamBuffer = ByteBuffer.wrap(buffer);

	}// readRgb24Pixels

	/**
	 * Reads 16- or 32-bit pixels one value at a time and scales each masked component to 8 bits,
	 * writing R, G, B with rows top-down.
	 */
	private void readRgbBitfieldPixels(boolean isRgb32) throws IOException,
			PDFException {
		int i = 0, bitsPerLine;
		int rowPadding = 0;
		bitsPerComp = 8;

		bitsPerLine = (int) this.width * (isRgb32 ? 32 : 16);
		if ((bitsPerLine % 32) != 0) {
			rowPadding = (((bitsPerLine / 32) + 1) * 32) - (bitsPerLine); // bits
			rowPadding = (int) Math.ceil(rowPadding / 8);
		}

		byte buffer[] = new byte[(int) (this.width * this.height * 3)];

		// Each component is shifted right by its mask's trailing zeros, masked with the trimmed
		// mask and scaled by 256 / (trimmed + 1); for red 0x7C00 the shift is 10 and the trimmed
		// mask 31, so 31 becomes 31 * 256 / 32 = 248, while 8-bit masks map 255 to 255.
		int redMaskLength = trimMaskZeros((int) this.redMask);
		int redMaskShift = getMaskShift((int) this.redMask);
		int redMaxValue = redMaskLength + 1;
		int greenMaskLength = trimMaskZeros((int) this.greenMask);
		int greenMaskShift = getMaskShift((int) this.greenMask);
		int greenMaxValue = greenMaskLength + 1;
		int blueMaskLength = trimMaskZeros((int) this.blueMask);
		int blueMaskShift = getMaskShift((int) this.blueMask);
		int blueMaxValue = blueMaskLength + 1;
		int temp = 0;

		if (!topDown) {
			// Bottom-up data fills output rows from the last to the first.
			for (int row = (int) height - 1; row >= 0; row--) {
				i = (int) this.width * 3 * row;

				for (int col = 0; col < this.width; ++col) {
					temp = isRgb32 ? (int) this.inputStream.readUnsignedInt()
							: this.inputStream.readUnsignedShort();
					buffer[i++] = (byte) (((temp >>> redMaskShift) & redMaskLength)
							* 256 / redMaxValue);
					buffer[i++] = (byte) (((temp >>> greenMaskShift) & greenMaskLength)
							* 256 / greenMaxValue);
					buffer[i++] = (byte) (((temp >>> blueMaskShift) & blueMaskLength)
							* 256 / blueMaxValue);

				}

				// skip the padding at the end of each row
				for (temp = 0; temp < rowPadding; temp++) {
					// Padding bytes are consumed so the next row starts aligned; e.g. width 3 at
					// 16 bits is 48 bits, padded by 2 bytes to 64.
					this.inputStream.read();
				}
			}
		} else {
			for (int row = 0; row < this.height; ++row) {
				for (int col = 0; col < this.width; ++col) {
					temp = isRgb32 ? (int) this.inputStream.readUnsignedInt()
							: this.inputStream.readUnsignedShort();
					buffer[i++] = (byte) (((temp >>> redMaskShift) & redMaskLength)
							* 256 / redMaxValue);
					buffer[i++] = (byte) (((temp >>> greenMaskShift) & greenMaskLength)
							* 256 / greenMaxValue);
					buffer[i++] = (byte) (((temp >>> blueMaskShift) & blueMaskLength)
							* 256 / blueMaxValue);

				}

				// skip the padding at the end of each row
				for (temp = 0; temp < rowPadding; temp++) {
					this.inputStream.read();
				}
			}
		}

		this.colorSpace = CS_DEVICE_RGB;
		this.streamBuffer = ByteBuffer.wrap(buffer);

	}

	/**
	 * Expands RLE8 (useByte) or RLE4 data to one byte per pixel, rows in file order. A nonzero
	 * first byte repeats the next byte that many times, for RLE4 alternating its high and low
	 * nibbles; a zero byte is an escape: 0 ends the line, 1 ends the bitmap, 2 moves by the next
	 * two bytes (x then y), larger values give that many literal pixels.
	 */
	private byte[] decodeRle(boolean useByte, byte[] srcData) {
		int bufferIndex = 0, srcIndex = 0;
		int count, pixel;
		int dp = 0;
		int y = 0;

		// Pixels never written, such as those skipped by a delta or an early line end, stay 0.
		byte[] dstData = new byte[(int) (width * height)];

		try {
			// Stops at the end of the source or once y reaches height.
			do {
				if (srcIndex >= srcData.length || !(y < height))
					break;
				int temp = srcData[srcIndex++] & 0xFF;
				if (temp != 0) { // count + pixel
					count = temp;
					pixel = srcData[srcIndex++] & 0xFF;
					if (useByte) {
						while (count != 0) {
							dstData[bufferIndex++] = (byte) pixel;
							count--;
						}
					} else {
						// alternate between high and low nibble
						for (int i = 0; i < count; ++i) {
							dstData[bufferIndex++] = (byte) (1 == (i & 1) ? (pixel & 0xF)
									: ((pixel >>> 4) & 0xF));
						}
					}
					dp = dp + temp;
				} else { // look at flag
					temp = srcData[srcIndex++] & 0xFF;
					switch (temp) {
					case 0:
						dp = 0;
						// End of line: the column resets and the write position jumps to the start
						// of the next row.
						bufferIndex = ++y * (int) width;
						break;

					case 1: // end data
						return dstData;

					case 2: // relative offset
						dp += srcData[srcIndex++] & 0xFF;
						y += srcData[srcIndex++] & 0xFF;
						bufferIndex = y * (int) width + dp;
						break;

					default: // absolute data
						count = temp;
						if (useByte) {
							while (count != 0) {
								dstData[bufferIndex++] = (byte) (srcData[srcIndex++] & 0xFF);
								--count;
							}
						} else { // if rle4
							pixel = 0;
							// Literal RLE4 pixels take a new source byte every second pixel, high
							// nibble first.
							for (int i = 0; i < count; ++i) {
								if (0 == (i & 1)) { // if true, even divisor (0,
													// 2, ...)
									pixel = srcData[srcIndex++] & 0xFF;
								}
								dstData[bufferIndex++] = (byte) (1 == (i & 1) ? (pixel & 0xF)
										: ((pixel >>> 4) & 0xF));
							}// for
						}// else
						dp = dp + temp;

						// Literal runs end on a 16-bit boundary: RLE8 skips a byte after an odd
						// count; RLE4 uses (count + 1) / 2 bytes and skips one when that is odd,
						// which happens when count mod 4 is 1 or 2, e.g. count 5 uses 3 bytes plus
						// 1.
						if (useByte) {
							if (1 == (temp & 1)) // odd length, pad to word
								// boundary
								++srcIndex;
						} else { // rle4
							if ((1 == (count & 3)) || (2 == (count & 3))) // if
																			// word
																			// boundary
								++srcIndex;
						}// else

						break;
					}// switch byte
				}// else flag
			} while (true);
		} catch (Exception e) {
		}
		// Any exception, such as an index running past either array on short or malformed input,
		// ends decoding; the pixels written so far are returned.
		return dstData;
	}

	/*
	 * Stream buffer to contain Indexed 8-bits per component for 8-bit RGB
	 * palette-based BMP file.(depth = 8)
	 */
	private void readIndexed8Pixels(int type) throws IOException, PDFException {

		// Output holds width bytes per row, one palette index per pixel, with padding removed and
		// rows top-down.
		int rowPadding = 0;
		int bitsPerLine = 0;
		isIndexed = true;
		this.bitsPerComp = bitsPerPixel;

		// create buffers to read/store image pixels
		bitsPerLine = (int) this.width * (8);
		if ((bitsPerLine % 32) != 0) {

			// Padding in bytes to the next 32-bit boundary; e.g. width 5 is 40 bits, 64 - 40 = 24
			// bits, 3 bytes, so each stored row is 8 bytes.
			rowPadding = (((bitsPerLine / 32) + 1) * 32) - (bitsPerLine);
			rowPadding = (int) Math.ceil(rowPadding / 8);
		}
		int len = (int) ((width + rowPadding) * this.height);
		byte buffer[] = new byte[len];
		byte[] byteArray = new byte[len];
		int i = 0;

		// read pixels
		i = 0;
		while (i < len) {
			int bytesRead = inputStream.read(byteArray, i, len - i);
			if (bytesRead < 0)
				break;
			i += bytesRead;
		}// while

		// adjust for top-to-bottom layout
		if (!topDown) {
			// Bottom-up: output row r copies the stored row that starts at len - (r + 1) * (width
			// + rowPadding).
			for (int row = 0; row < this.height; ++row)
				System.arraycopy(byteArray, (int) ((len)
						- ((row + 1) * (this.width + rowPadding))), buffer,
						(int) (row * this.width), (int) this.width);
		} else {
			for (int row = 0; row < this.height; ++row)
				System.arraycopy(byteArray, row * ((int) this.width + rowPadding),
						buffer, row * (int) this.width, (int) this.width);
		}// else

		streamBuffer = ByteBuffer.wrap(buffer);
		// type is the size of one palette entry, 3 or 4 bytes.
		setIndexedColorSpace(type);
	}// readIndexed8Pixels

	/*
	 * Stream buffer to contain Indexed 4-bits per component for 4-bit RGB
	 * palette-based BMP file. (depth = 4)
	 */

	private void readIndexed4Pixels(int type) throws IOException, PDFException {
		this.isIndexed = true;
		this.bitsPerComp = this.bitsPerPixel;
		int i = 0;
		// create buffers to read/store image pixels
		int pixelWidth = (int) Math.ceil(this.width * 4 / 8D);
		int rowPadding = 0;
		if (0 != (pixelWidth % 4)) // nearest multiple of four
			rowPadding = 4 - (pixelWidth % 4);

		int len = (pixelWidth + rowPadding) * (int) this.height;

		byte buffer[] = new byte[len];
		byte[] byteArray = new byte[len];
		i = 0;
		while (i < len) {
			int bytesRead = inputStream.read(byteArray, i, len - i);
			if (bytesRead < 0)
				break;
			i += bytesRead;
		}// while

		// adjust for top-to-bottom layout
		if (!topDown) {
			for (int row = 0; row < this.height; ++row)
				System.arraycopy(byteArray,
						(len - ((row + 1) * (pixelWidth + rowPadding))),
						buffer, row * pixelWidth, pixelWidth);
		} else {
			for (int row = 0; row < this.height; ++row)
				System.arraycopy(byteArray, row * (pixelWidth + rowPadding), buffer,
						row * pixelWidth, pixelWidth);
		}// else

		// Rows stay packed at two pixels per byte, pixelWidth bytes each.
		this.streamBuffer = ByteBuffer.wrap(buffer);
		this.setIndexedColorSpace(type);
	}// readIndexed4Pixels

	/*
	 * Stream buffer to contain Indexed 1-bit per component for 1-bit
	 * palette-based BMP file. (depth = 1)
	 */

	private void readPackedPixels(int type) throws IOException, PDFException {
		this.isIndexed = true;
		this.bitsPerComp = this.bitsPerPixel;
		// create buffers to read/store image pixels
		int pixelWidth = (int) Math.ceil(this.width / 8);
		int rowPadding = 0;
		if (0 != pixelWidth % 4) // nearest multiple of four
			rowPadding = 4 - (pixelWidth % 4);

		int len = (pixelWidth + rowPadding) * (int) this.height;

		byte buffer[] = new byte[len];
		byte[] byteArray = new byte[len];
		int i = 0;
		while (i < len) {
			int bytesRead = inputStream.read(byteArray, i, len - i);
			if (bytesRead < 0)
				break;
			i += bytesRead;
		}// while

		// adjust for top-to-bottom layout
		if (!topDown) {
			for (int row = 0; row < this.height; ++row)
				System.arraycopy(byteArray,
						(len - ((row + 1) * (pixelWidth + rowPadding))),
						buffer, row * pixelWidth, pixelWidth);
		} else {
			for (int row = 0; row < this.height; ++row)
				System.arraycopy(byteArray, row * (pixelWidth + rowPadding), buffer,
						row * pixelWidth, pixelWidth);
		}// else

		// Rows stay packed at eight pixels per byte, pixelWidth bytes each.
		this.streamBuffer = ByteBuffer.wrap(buffer);
		this.setIndexedColorSpace(type);
	}// readPackedPixels

	/*
	 * Method to create CMYK file required for Device N
	 */

	protected void createStreamBufferForCMYK(FileImageInputStream inputStream)
			throws IOException {

		// Decodes the whole file with ImageIO, apart from the header fields read above, and stores
		// four CMYK bytes per pixel in cmykBuffer in raster row order.
		float components[] = new float[3];
		BufferedImage bmpImage;
		ByteArrayOutputStream outputStream;
		float cmyk[];
		int height;
		int width;
		byte[] data = new byte[(int) inputStream.length()];
		// Reads every byte from position 0; byte order does not affect readFully into a byte
		// array, and both order and position are restored at the end.
		inputStream.setByteOrder(ByteOrder.BIG_ENDIAN);
		inputStream.seek(0);
		inputStream.readFully(data);
		ByteArrayInputStream is;
		is = new ByteArrayInputStream(data);
		bmpImage = ImageIO.read(is);
		Raster raster = bmpImage.getData();

		outputStream = new ByteArrayOutputStream();

		cmyk = new float[4];
		height = raster.getHeight();

		for (int y = 0; y < height; y++) {

			width = raster.getWidth();
			for (int x = 0; x < width; x++) {
				// Components 0 to 2 are taken as red, green and blue in 0 to 255.
				components = raster.getPixel(x, y, components);

				cmyk[0] = 1.0f - (components[0] / 255.0f);
				cmyk[1] = 1.0f - (components[1] / 255.0f);
				cmyk[2] = 1.0f - (components[2] / 255.0f);
				cmyk[3] = 1.0f;

				// black is min(Cyan, Magenta, Yellow, 1)
				if (cmyk[0] < cmyk[3]) {
					cmyk[3] = cmyk[0];
				}

				
				if (cmyk[1] < cmyk[3]) {
					cmyk[3] = cmyk[1];
				}
				if (cmyk[2] < cmyk[3]) {
					cmyk[3] = cmyk[2];
				}

				// Pure black gives K = 1, and C, M, Y are set to 0 to avoid dividing by 1 - K = 0.
				if (cmyk[3] == 1.0f) {

					cmyk[0] = cmyk[2] = cmyk[1] = 0.0f;
				} else {
					// Removes K from each ink and rescales; red stays C 0, M 1, Y 1, written as
					// bytes 0, 255, 255, 0.
					cmyk[0] = (cmyk[0] - cmyk[3]) / (1.0f - cmyk[3]);
					cmyk[1] = (cmyk[1] - cmyk[3]) / (1.0f - cmyk[3]);
					cmyk[2] = (cmyk[2] - cmyk[3]) / (1.0f - cmyk[3]);

				}
				
				cmyk[0] *= 255;
				cmyk[1] *= 255;
				cmyk[2] *= 255;
				cmyk[3] *= 255;

				// Casting 255.0 to byte yields -1, and write keeps its low 8 bits, 0xFF.
				outputStream.write((byte) cmyk[0]);
				outputStream.write((byte) cmyk[1]);
				outputStream.write((byte) cmyk[2]);
				outputStream.write((byte) cmyk[3]);
				outputStream.flush();
			}
		}

		// Leaves the stream rewound and little-endian, the state the BMP header reads use.
		inputStream.setByteOrder(ByteOrder.LITTLE_ENDIAN);
		inputStream.seek(0);
		cmykBuffer = ByteBuffer.wrap(outputStream.toByteArray());

	}// createStreamBufferForCMYK

	/**
	 * Reads the compressed block, imageSize bytes or, when that is 0, the rest of the file after
	 * dataOffset, and expands it as RLE4 into one byte per pixel.
	 */
	private void decodeRle4() throws IOException, PDFException {
		int amount = 0, offset = 0;
		int len = (int) this.imageSize;
		if (0 == len) {
			len = (int) (this.fileSize - this.dataOffset);
		}

		byte[] buffer = new byte[len];
		while (offset < len) {
			amount = this.inputStream.read(buffer, offset, len - offset);
			if (amount < 0)
				break;
			offset += amount;
		}// while

		byte[] srcData = decodeRle(false, buffer);
		byte[] dstData;

		if (!topDown) {
			byte[] tempBuffer = srcData;

			// adjust for top-to-bottom layout
			dstData = new byte[(int) (this.width * this.height)];

			int sp = 0;
			int dp = 0;
			// Bottom-up: output row r copies decoded row height - 1 - r.
			for (int row = (int) this.height - 1; row >= 0; --row) {
				sp = row * (int) this.width;

				int i = dp + (int) this.width;
				while (dp != i)
					dstData[dp++] = tempBuffer[sp++];
			}// for
		} else {
			dstData = srcData;

		}

		// pack two 4-bit pixels per byte
		byte[] buffer2 = new byte[(int) (((int) ((this.width + 1f) / 2f))
				* this.height)];

		int sp = 0;
		int dp = 0;
		for (int row = 0; row < this.height; ++row) {

			for (int i = 0; i < width; ++i) {

				// each output byte holds two 4-bit pixels
				if (0 == (i & 1))
					buffer2[dp + i / 2] = (byte) (dstData[sp++] << 4);
				else
					buffer2[dp + i / 2] |= (byte) (dstData[sp++] & 0xF);

			}

			// Each row advances by (width + 1) / 2 truncated; width 5 gives 3 bytes, with the last
			// low nibble left 0.
			dp = dp + (int) ((this.width + 1f) / 2f);
		}

		this.streamBuffer = ByteBuffer.wrap(buffer2);

		// Info-header palette entries are four bytes.
		setIndexedColorSpace(4);
	}// decodeRle4

	/**
	 * Same block read as decodeRle4; the decoded pixels are already one byte each, so only the row
	 * order changes.
	 */
	private void decodeRle8() throws IOException, PDFException {
		int amount = 0, offset = 0;
		int len = (int) this.imageSize;
		if (0 == len)
			len = (int) (this.fileSize - this.dataOffset);

		byte[] data = new byte[len];
		while (offset < len) {
			amount = this.inputStream.read(data, offset, len - offset);
			if (amount < 0)
				break;
			offset += amount;
		}// while
		byte[] srcData = decodeRle(true, data);
		byte[] dstData = null;

		
		offset = (int) (this.width * this.height);
		if (!topDown) {
			// Rows are copied from the end backwards, each width bytes long.
			dstData = new byte[srcData.length];
			len = (int) this.width;
			for (int row = 0; row < this.height; ++row)
				System.arraycopy(srcData, offset - ((row + 1) * len), dstData,
						row * len, len);
		} else
			dstData = srcData;

		this.streamBuffer = ByteBuffer.wrap(dstData);

		this.setIndexedColorSpace(4);
	}// decodeRle8

	// type: bytes per palette entry
	private void setIndexedColorSpace(int type) {
		// Builds the PDF array [Indexed, DeviceRGB, hival, lookup], where hival is the color count
		// minus 1 and the lookup stream holds R, G, B triples; without a palette only the first
		// two entries are added.
		ArrayList<PDFObject> list;
		byte[] tempData;
		int colorCount;

		list = new ArrayList<PDFObject>();
		list.add(CS_INDEXED);
		list.add(CS_DEVICE_RGB);
		if (null != this.paletteData) {
			int i, j;
			// E.g. 1024 bytes of 4-byte entries give 256 colors and hival 255; any fourth byte per
			// entry is skipped and a trailing partial entry is ignored.
			colorCount = this.paletteData.length / type;
			tempData = new byte[colorCount * 3];

			for (i = 0; i < colorCount; ++i) {
				j = i * type;
				// Stored order is blue, green, red, so the bytes are reversed into R, G, B.
				tempData[(i * 3) + 2] = this.paletteData[j++]; // blue
				tempData[(i * 3) + 1] = this.paletteData[j++]; // green
				tempData[(i * 3) + 0] = this.paletteData[j]; // red
			}// for

			this.lookUpStream = new PDFStream(new PDFDict(
					new HashMap<String, PDFObject>()), ByteBuffer.wrap(tempData));
			list.add(new PDFInteger((tempData.length / 3) - 1));
			list.add(this.lookUpStream);
		}// if

		this.colorSpace = new PDFArray(list);
	}// setIndexedColorSpace

	/**
	 * Returns the mask shifted right past its trailing zeros, e.g. 0x3E0 gives 0x1F, which serves
	 * as both the component mask and the largest component value; a zero mask returns 0.
	 */
	private int trimMaskZeros(int mask) {
		int shift = 0;
		while (32 > shift && 1 != (mask & 1)) { // count number of right side
												// zeros
			++shift;
			mask >>>= 1; // shift out unsigned
		}// while

		return mask;
	}// trimMaskZeros

}// BmpImageDecoder
