/*
 * Converts an uncompressed image stream into a BufferedImage. constructImage first lets
 * buildImageForColorSpace pick a converter from the color space type code, bits per component and
 * color type. It then applies a mask image or color-key ranges from imageInfo.maskImage.
 * buildImageForColorSpace also records a mode, which getImage later uses to decode a given number
 * of rows as 1-bit or 8-bit RGB data. Every converter reads source.streamBuffer. Several reset its
 * position to zero, while get8BPCRGBImage resumes from bufferPosition and get1BPCImage continues
 * from wherever the buffer was left.
 */
package com.brinemex.documents.pdf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

class RawImage extends BaseImageRenderer {
	private static final long serialVersionUID = 1L;
	/**
	 * Where the next get8BPCRGBImage call starts reading; it changes only when a call runs out of
	 * data, so calls that read full rows restart at the same place.
	 */
	private int bufferPosition;

	/**
	 * Fills rowCount rows by copying width times three bytes per row straight into the raster; a
	 * 10-pixel-wide image takes 30 bytes per row.
	 */
	protected BufferedImage get8BPCRGBImage(int rowCount) {
		ByteBuffer buf = source.streamBuffer;
		buf.position(bufferPosition);
		BufferedImage img = new BufferedImage(imageInfo.width, rowCount, 
				BufferedImage.TYPE_3BYTE_BGR);
		WritableRaster imgWR = img.getRaster();
		byte[] bytes = new byte[imageInfo.width * 3];
		int i = 0,j = 0;
		
		try {
			for (j = 0; j < rowCount; j++) {
				buf.get(bytes, 0, bytes.length);
				imgWR.setDataElements(i, j, imageInfo.width, 1, bytes);
			}
		} catch (BufferUnderflowException ex) {
			// A short final row consumes the remaining bytes and saves the end position for the
			// next call; rows after it are left unset.
			buf.get(bytes, 0, buf.limit() - buf.position());
			imgWR.setDataElements(i, j, bytes);
			bufferPosition = buf.position();
		}

		return img;
	}

	/**
	 * Splits every stream byte into two 4-bit samples, high nibble first, and scales each from
	 * 0..15 to 0..255, so byte 0xA3 gives 10 and 3, then 170 and 51. Samples are read by absolute
	 * index, so the buffer position does not move.
	 */
	private BufferedImage get4BPCRGBImage() {
		ByteBuffer buf = source.streamBuffer;
		byte[] colorComponents = null;

		buf.position(0);
		colorComponents = new byte[buf.limit() * 2];
		for (int i = 0, j = 0; i < buf.limit(); i++, j++) {
			int byteValue = buf.get(i) & 0xFF;
			colorComponents[j] = (byte)((byteValue & 0xf0) >> 4);
			colorComponents[++j] = (byte)(byteValue & 0x0f);
		}
		
		BufferedImage img = new BufferedImage(imageInfo.width, imageInfo.height, 
				BufferedImage.TYPE_3BYTE_BGR);
		WritableRaster imgWR = img.getRaster();
		int i = 0,j = 0;

		// Three samples make a pixel, filled left to right; a trailing incomplete pixel is
		// dropped, and the row wrap is checked before each write so filling stops once height rows
		// are done.
		for (int k = 0; k + 2 < colorComponents.length; k += 3) {
			int[] colorArray = new int[3];

			colorArray[0] = (((colorComponents[k] & 0xff)*255)/15);
			colorArray[1] = (((colorComponents[k+1] & 0xff)*255)/15);
			colorArray[2] = (((colorComponents[k+2] & 0xff)*255)/15);

			if (i >= imageInfo.width) {
				i = 0;
				j++;
				if (j >= imageInfo.height) {
					return img;
				}
			}
			imgWR.setPixel(i, j, colorArray);
			i++;
		}

		return img;
	}

	/**
	 * Picks a converter from the type code and bits per component, setting mode where one applies;
	 * unsupported combinations return null. ICCBased spaces, and indexed DeviceN or Separation
	 * spaces not settled by their alternate, fall through to a second switch on the color type.
	 */
	private BufferedImage buildImageForColorSpace() {
		if (imageInfo.colorSpace != null) {
			PdfColorSpace colorSpace = imageInfo.colorSpace;
			int bpc = imageInfo.bitsPerComponent;
			int type = colorSpace.typeCode;
			int colorType = colorSpace.colorType;

			switch (type) {
			case ColorSpaceType.GRAY:
			case ColorSpaceType.CalGray:
				// An 8-bit gray image uses get1BPCBinaryImage, one byte per pixel, and a 1-bit one
				// uses get1BPCDecodedImage; only mode 1 later gets row-wise decoding from
				// getImage.
				if (bpc == 8) {
					mode = 2;
					return get1BPCBinaryImage();
				} else if (bpc == 1) {
					mode = 1;
					return get1BPCDecodedImage();
				}
				return null;

			case ColorSpaceType.RGB:
			case ColorSpaceType.CalRGB:
				// 8-bit RGB sets mode 4, which getImage decodes row by row with get8BPCRGBImage;
				// the 4-bit converter fills the whole image in one pass.
				if (bpc == 8) {
					mode = 4;
					return getRGBImage();
				} else if (bpc == 4) {
					mode = 3;
					return get4BPCRGBImage();
				}
				return null;

			case ColorSpaceType.CMYK:
				if (bpc == 8) {
					mode = 5;
					return getCMYKImage();
				} else if (bpc == 4) {
					mode = 6;
					return get4BPCCMYKImage();
				}
				return null;

			case ColorSpaceType.INDEXED_GRAY:
			case ColorSpaceType.INDEXED_RGB:
				return getIndexedBufferedImage();

			case ColorSpaceType.INDEXED_CMYK:
				if (bpc == 4) {
					return get4BPCIndexedCMYKBufferedImage();
				} else {
					return getIndexedCMYKBufferedImage();
				}

			case ColorSpaceType.Separation:
			case ColorSpaceType.DeviceN:
				// Separation and DeviceN are drawn only with a CMYK alternate at 8 bits, by
				// treating the samples as CMYK.
				if (colorType == ColorSpaceType.DeviceN_AlternateCMYK && bpc == 8) {
					mode = 5;
					return getCMYKImage();
				}
				return null;

			case ColorSpaceType.ICCBased:
				break;

			case ColorSpaceType.INDEXED_DeviceN:
			case ColorSpaceType.INDEXED_Separation:
				if (colorSpace.extendedSpace != null) {
					// The lookup stream is rewritten into alternate-space bytes only once:
					// indexedTranslated stops later calls from translating again, and a failed
					// translation returns null without setting it.
					if (!colorSpace.indexedTranslated) {
						ByteBuffer buf = colorSpace.streamObject.getBuffer();
						int oldLimit = buf.limit();
						byte[] data = new byte[oldLimit];
						
						buf.get(data, 0, data.length);
						// validColors selects translateValidColorsData, otherwise getAltImageBytes
						// is used; either result replaces the stream's buffer.
						if (colorSpace.extendedSpace.validColors) {
							byte[] colorKeyBytes = 
									colorSpace.extendedSpace.translateValidColorsData(data);
							if (colorKeyBytes != null) {
								colorSpace.setIndexedTranslated(true);
							} else {
								return null;
							}
							colorSpace.streamObject.setBuffer(
									ByteBuffer.wrap(
											colorKeyBytes, 0, colorKeyBytes.length));
						} else {
							byte[] altBytes = colorSpace.extendedSpace.
									getAltImageBytes(data);
							if (altBytes != null) {
								colorSpace.setIndexedTranslated(true);
							} else {
								return null;
							}
							colorSpace.streamObject.setBuffer(
									ByteBuffer.wrap(altBytes, 0, altBytes.length));
						}
					}

					// Gray and RGB alternates use the indexed path and CMYK alternates the indexed
					// CMYK path; any other alternate, or no extended space, falls through to the
					// color type switch.
					if (colorSpace.extendedSpace.colorType == ColorSpaceType.DeviceN_AlternateGRAY || 
							colorSpace.extendedSpace.colorType == ColorSpaceType.DeviceN_AlternateRGB || 
							colorSpace.extendedSpace.colorType == ColorSpaceType.Separation_RGB ||
							colorSpace.extendedSpace.colorType == ColorSpaceType.Separation_CalRGB ||
							colorSpace.extendedSpace.colorType == ColorSpaceType.Separation_GRAY ||
							colorSpace.extendedSpace.colorType == ColorSpaceType.Separation_CalGRAY) {
						return getIndexedBufferedImage();
					} else if (colorSpace.extendedSpace.colorType == ColorSpaceType.DeviceN_AlternateCMYK ||
							colorSpace.extendedSpace.colorType == ColorSpaceType.Separation_CMYK) {
						return getIndexedCMYKBufferedImage();
					}
				}
				break;

			default:
				return null;
			}

			// Not resolved by the type code: choose by the color type
			switch (colorType) {
			// ICC gray mirrors device gray at 8 and 1 bits; other depths break out to getRGBImage.
			case ColorSpaceType.ICC_GRAY:
			case ColorSpaceType.ICC_AlternateGRAY:
				if (bpc == 8) {
					mode = 2;
					return get1BPCBinaryImage();
				} else if (bpc == 1) {
					mode = 1;
					return get1BPCDecodedImage();
				}
				break;

			case ColorSpaceType.ICC_RGB:
			case ColorSpaceType.ICC_AlternateRGB:
				break;

			// ICC CMYK uses the 8-bit CMYK converter at any depth and sets no mode.
			case ColorSpaceType.ICC_CMYK:
			case ColorSpaceType.ICC_AlternateCMYK:
				return getCMYKImage();

			default:
				return null;
			}
			return getRGBImage();
		} else if (imageInfo.imageMask) { 
			return get1BPCDecodedImage();
		}
		return null;
	}

	/**
	 * Decodes rowCount rows of 1-bit samples from the buffer's current position into a two-entry
	 * palette image, so successive calls continue through the stream.
	 */
	protected BufferedImage get1BPCImage(int rowCount) {
		ByteBuffer buf = source.streamBuffer;
		IndexColorModel icm = null;

		// A stencil mask palette pairs the opaque fill color with fully transparent white; the
		// decode array decides which bit value gets the fill color, so Decode [1 0] gives it to 1
		// bits.
		if (imageInfo.imageMask) {
			byte red =(byte) imageInfo.fillColor.getRed();
			byte green =(byte) imageInfo.fillColor.getGreen();
			byte blue = (byte) imageInfo.fillColor.getBlue();

			if (imageInfo.decodeArray != null) {
				// Each pair overwrites icm, so only the last pair of the decode array decides the
				// palette.
				for (int i = 0; i < imageInfo.decodeArray.length; i = i+2) {
					if (imageInfo.decodeArray[i] > imageInfo.decodeArray[i+1]) {
						// 1 bits paint with the fill color
						icm = new IndexColorModel(1, 2,
								new byte[]{(byte)0xff, (byte)0xff, (byte)0xff, (byte)0x00, 
										red, green, blue, (byte)0xff}, 0, true);
					} else {
						// 0 bits paint with the fill color
						icm = new IndexColorModel(1, 2,
								new byte[]{red, green, blue, (byte)0xff, 
										(byte)0xff, (byte)0xff, (byte)0xff, (byte)0x00}, 0, true);
					}
				}
			} else { // no decode array, so 0 bits paint with the fill color
				icm = new IndexColorModel(1, 2, new byte[]{
						red, green, blue, (byte)0xff,
						(byte)0xff, (byte)0xff, (byte)0xff, (byte)0x00}, 0, true);
			}
		} else {
			// Other 1-bit images use an opaque black and white palette, swapped when the decode
			// pair runs from high to low.
			if (imageInfo.decodeArray != null) {
				for (int i = 0; i < imageInfo.decodeArray.length; i = i+2) {
					if (imageInfo.decodeArray[i] > imageInfo.decodeArray[i+1]) {
						// ON is Black
						icm = new IndexColorModel(1, 2,
								new byte[]{(byte)0xff, (byte)0xff, (byte)0xff, 
										(byte)0x00, (byte)0x00, (byte)0x00}, 0, false);
					} else {
						// else no translation needed
						icm = new IndexColorModel(1, 2,
								new byte[]{(byte)0x00, (byte)0x00, (byte)0x00, 
										(byte)0xff, (byte)0xff, (byte)0xff}, 0, false);
					}
				}
			} else { // no decodeArray, 0 is Black 
				icm = new IndexColorModel(1, 2, new byte[]{(byte)0x00, (byte)0x00, (byte)0x00,
						(byte)0xff, (byte)0xff, (byte)0xff}, 0, false);
			}
		}

		int count = 0;
		byte[] imgBuff = new byte[imageInfo.width * rowCount];
		byte[] bit = new byte[8];
		try {
			for (int i = 0; i < rowCount; i++) {
				// Each row starts on a fresh stream byte, bits taken most significant first. The
				// last byte copies only width - j bits, so a 10-pixel row takes 8 bits from its
				// first byte and 2 from its second, dropping the padding.
				for (int j = 0, nbits = 0; j < imageInfo.width; j = j+nbits) {
					int b = buf.get() & 0XFF;
					bit[0] = (byte)((b & 0x80) >> 7);
					bit[1] = (byte)((b & 0x40) >> 6);
					bit[2] = (byte)((b & 0x20) >> 5);
					bit[3] = (byte)((b & 0x10) >> 4);
					bit[4] = (byte)((b & 0x08) >> 3);
					bit[5] = (byte)((b & 0x04) >> 2);
					bit[6] = (byte)((b & 0x02) >> 1);
					bit[7] = (byte)(b & 0x01);

					if ((j + 8) >= imageInfo.width) {
						System.arraycopy(bit, 0, imgBuff, count, imageInfo.width - j);
						count = count + (imageInfo.width - j);
						break;
					} else {
						System.arraycopy(bit, 0, imgBuff, count, bit.length);
						count = count + bit.length;
					}
					nbits = bit.length;
				}
			}
		} catch (BufferUnderflowException ex) {
		}

		// If the stream runs out, decoding stops and unread pixels stay at index 0. One band with
		// scanline stride width is read from the filled buffer.
		SampleModel sm = new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE,
				imageInfo.width, rowCount, 1, imageInfo.width, new int[] {0});							
		DataBufferByte db4 = new DataBufferByte(imgBuff, imgBuff.length);
		WritableRaster rasters = 
				Raster.createWritableRaster(sm, db4, null);
		return new BufferedImage(icm, rasters, false, null);
	}

	/**
	 * Copies the whole stream, then reads red, green and blue for pixel x at x times the component
	 * count and writes alpha, blue, green, red into the ABGR raster. A pixel whose three
	 * components all fall inside the low/high pairs of colorKeyRanges gets alpha 0: with ranges
	 * 0,10,0,10,0,10, pixel 5,5,5 turns transparent while 5,20,5 stays opaque.
	 */
	private BufferedImage getColorKeyMaskedImage() {
		ByteBuffer buf = source.streamBuffer;
		BufferedImage img = new BufferedImage(imageInfo.width, imageInfo.height, 
				BufferedImage.TYPE_4BYTE_ABGR);
		DataBuffer rasterDB = img.getRaster().getDataBuffer();

		if (rasterDB instanceof DataBufferByte) {
			DataBufferByte dbb = (DataBufferByte)rasterDB;
			byte[] imgBytes = dbb.getData();
			int imgByteCounter = 0;
			byte[] colorComponents = new byte[buf.limit()];

			buf.rewind();
			buf.get(colorComponents, 0, colorComponents.length);
			buf.rewind();

			for (int x = 0; x < imageInfo.height * imageInfo.width; x++) {
				int i = x * imageInfo.colorSpace.colorComponents;
				byte red = colorComponents[i];
				byte green = colorComponents[i+1];
				byte blue = colorComponents[i+2];

				if ((imageInfo.maskImage.colorKeyRanges[0] <= red && 
						red <= imageInfo.maskImage.colorKeyRanges[1]) && 
						(imageInfo.maskImage.colorKeyRanges[2] <= green && 
								green <= imageInfo.maskImage.colorKeyRanges[3]) && 
								(imageInfo.maskImage.colorKeyRanges[4] <= blue && 
										blue <= imageInfo.maskImage.colorKeyRanges[5])) {
					imgBytes[imgByteCounter++] = (byte)0x00; // alpha
				} else {
					imgBytes[imgByteCounter++] = (byte)0xff; // alpha
				}

				imgBytes[imgByteCounter++] = blue;
				imgBytes[imgByteCounter++] = green;
				imgBytes[imgByteCounter++] = red;
			}
			buf.rewind();
		}
		return img;
	}

	/**
	 * Combines three color bytes per pixel from the stream with one alpha byte per pixel from
	 * decodeParams.buffer, which is rewound first. The color stream is read from its current
	 * position and set back to zero when done.
	 */
	private BufferedImage getAlphaMaskedImage() {
		BufferedImage image = new BufferedImage(imageInfo.width, imageInfo.height, 
				BufferedImage.TYPE_4BYTE_ABGR);
		WritableRaster imgWR = image.getRaster();
		ByteBuffer buf = source.streamBuffer;
		byte[] input = new byte[4];
		int i = 0,j = 0;
		try {
			imageInfo.decodeParams.buffer.position(0);
			for (j = 0; j < imageInfo.height; j++) {
				for (i = 0; i < imageInfo.width; i++) {
					buf.get(input, 0, 3);
					input[3] = imageInfo.decodeParams.buffer.get();
					imgWR.setDataElements(i, j, input);
				}
			}
		} catch (BufferUnderflowException ex) {
			// A short stream writes its partial last pixel at the current coordinates and stops.
			buf.get(input, 0, buf.limit() - buf.position());
			input[3] = imageInfo.decodeParams.buffer.get();
			imgWR.setDataElements(i, j, input);
		}
		buf.position(0);
		return image;
	}

	private BufferedImage get4BPCCMYKImage() {
		ByteBuffer buf = source.streamBuffer;	
		return convert4BPCCMYKtoRGB(buf, imageInfo.width, imageInfo.height);
	}

	/**
	 * Chooses one masking route in this order: decodeParams gives per-pixel alpha bytes, then a
	 * mask image gives soft masking, then color-key ranges; with none, the plain stream is
	 * converted.
	 */
	private BufferedImage getRGBImage() {
		boolean alphaMaskImage = false, softMaskImage = false;
		if (imageInfo.decodeParams != null) {
			alphaMaskImage = true;
		} else if (imageInfo.maskImage != null) {
			softMaskImage = true;
		}

		BufferedImage img = null;

		if (alphaMaskImage) {
			img = getAlphaMaskedImage();
		} else if (softMaskImage && imageInfo.maskImage.image != null)	{
			img = getSoftMaskedImage();
		} else if (softMaskImage && imageInfo.maskImage.colorKeyRanges != null) {
			img = getColorKeyMaskedImage();
		} else {
			img = getBGRImage();
		}
		return img;
	}

	/**
	 * Builds an ARGB image the size of the mask image, with colors from the stream and opacity
	 * from one mask byte per pixel. If the stream has fewer bytes than bitsPerComponent times the
	 * mask's pixel count (below 40000 for 8 bits and a 100 by 50 mask), the color image is first
	 * scaled to the mask's size. Otherwise stream bytes are used three per pixel as they stand.
	 */
	private BufferedImage getSoftMaskedImage() {
		BufferedImage maskImage = imageInfo.maskImage.image.constructImage();
		ByteBuffer buf = source.streamBuffer;
		buf.position(0);
		byte[] colorInfo = new byte[buf.remaining()];
		buf.get(colorInfo);
		int dataCntr = 0;
		BufferedImage output = new BufferedImage(maskImage.getWidth(), 
				maskImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
		DataBuffer data = output.getRaster().getDataBuffer();
		DataBuffer mask = maskImage.getRaster().getDataBuffer();

		if (colorInfo.length < imageInfo.bitsPerComponent * maskImage.getWidth() * 
				maskImage.getHeight()) {
			BufferedImage bgrImage = getBGRImage();
			BufferedImage correctImg = 
					new BufferedImage(maskImage.getWidth(), maskImage.getHeight(), 
							BufferedImage.TYPE_3BYTE_BGR);
			Graphics2D imgGC = correctImg.createGraphics();
			imgGC.drawImage(bgrImage, 0, 0, maskImage.getWidth(), maskImage.getHeight(), null);	
			imgGC.dispose();

			// Nothing is written unless the output is int-backed and the mask byte-backed;
			// otherwise the output stays fully transparent.
			if (data instanceof DataBufferInt) {
				DataBufferInt nd = (DataBufferInt)data;
				int[] ints = nd.getData();

				if (mask instanceof DataBufferByte) {
					DataBufferByte nm = (DataBufferByte)mask;
					byte maskBytes[] = nm.getData();
					DataBufferByte correctDB = 
							(DataBufferByte)(correctImg.getRaster().getDataBuffer());
					colorInfo = correctDB.getData();
					dataCntr = 0;
					for(int b = 0; b < ints.length; b++) {
						// The BGR raster stores blue first, so r holds blue and bl holds red;
						// passing them as Color(bl, g, r) restores the order.
						int r = colorInfo[dataCntr++] & 0xff;
						int g = colorInfo[dataCntr++] & 0xff;
						int bl = colorInfo[dataCntr++] & 0xff;

						Color c = new Color(bl, g, r);
						int retRGB = c.getRGB();

						Color alphaVals = null;
						if (maskBytes[b] == 0x00)
							alphaVals = new Color(0,0,0,0);
						else
							alphaVals = new Color(0,0,0,255);

						// Color(0,0,0,0).getRGB() is 0, which becomes 0x00FFFFFF, so a zero mask
						// byte yields transparent white; any other mask byte keeps the color with
						// alpha 0xFF.
						int alphaRGB = alphaVals.getRGB();
						if (alphaRGB == 0x00)
							alphaRGB = 0x00ffffff;

						retRGB = retRGB & 0x00ffffff;
						retRGB = retRGB | alphaRGB;

						ints[b] = retRGB;
					}
				}
			}
		} else {
			if (data instanceof DataBufferInt) {
				DataBufferInt nd = (DataBufferInt)data;
				int[] ints = nd.getData();
				
				if (mask instanceof DataBufferByte) {
					DataBufferByte nm = (DataBufferByte)mask;
					byte maskBytes[] = nm.getData();

					for (int b = 0; b < ints.length; b++) {
						int r = colorInfo[dataCntr++] & 0xff;
						int g = colorInfo[dataCntr++] & 0xff;
						int bl = colorInfo[dataCntr++] & 0xff;

						Color c = new Color(r, g, bl);
						int retRGB = c.getRGB();

						Color alphaVals = null;
						if (maskBytes[b] == 0x00)
							alphaVals = new Color(0,0,0,0);
						else
							alphaVals = new Color(0,0,0,255);

						int alphaRGB = alphaVals.getRGB();
						if (alphaRGB == 0x00)
							alphaRGB = 0x00ffffff;

						retRGB = retRGB & 0x00ffffff;
						retRGB = retRGB | alphaRGB;

						ints[b] = retRGB;
					}
				}
			}
		}
		return output;
	}

	/**
	 * Copies one stream byte per pixel into an 8-bit gray raster. Only a decode array of exactly
	 * two entries running high to low inverts, and it then maps zero bytes to 255 and every other
	 * byte to 0.
	 */
	private BufferedImage get1BPCBinaryImage() {
		ByteBuffer buf = source.streamBuffer;
		buf.position(0);
		byte[] pixel = new byte[buf.limit()];
		buf.get(pixel, 0, buf.limit());
		BufferedImage ret = null;
		boolean invert = false;

		ret = new BufferedImage(imageInfo.width, imageInfo.height, 
				BufferedImage.TYPE_BYTE_GRAY);

		if (imageInfo.decodeArray != null && imageInfo.decodeArray.length == 2) {
			if (imageInfo.decodeArray[0] > imageInfo.decodeArray[1]) {
				invert = true;
			}
		}

		WritableRaster raster = ret.getRaster();
		byte[] imageData = ((DataBufferByte)raster.getDataBuffer()).getData();

		if (invert) {
			for (int i = 0; i < imageData.length; i++) {
				if (pixel[i] == 0x00) {
					imageData[i] = (byte)0xFF;
				} else {
					imageData[i] = (byte)0x00;
				}
			}
		} else {
			for (int i = 0; i < imageData.length; i++) {
				imageData[i] = pixel[i];
			}
		}
		return ret;
	}

	/**
	 * Unpacks 1-bit rows from the start of the stream into one gray byte per pixel, 1 bits as 0xFF
	 * and 0 bits as 0x00. Any decode pair running high to low inverts this, and an info marked
	 * initialized, as ImageMask marks its streams, inverts it again, so both together cancel.
	 */
	private BufferedImage get1BPCDecodedImage() {
		ByteBuffer buf = source.streamBuffer;
		buf.position(0);
		boolean invert = false;
		int count = 0;
		byte[] imgData = new byte[imageInfo.width * imageInfo.height];
		byte[] bit = new byte[8];

		if (imageInfo.decodeArray != null) {
			for (int i = 0; i < imageInfo.decodeArray.length; i = i+2) {
				if (imageInfo.decodeArray[i] > imageInfo.decodeArray[i+1]) {
					invert = true;
					break;
				}
			}
		}

		if (imageInfo.initialized) {
			invert = !invert;
		}

		try {
			for (int i = 0; i < imageInfo.height; i++) {
				// As in get1BPCImage, each row starts on a fresh byte and its last byte gives only
				// width - j pixels; an exhausted stream leaves the remaining pixels at 0.
				for (int j = 0, nbits = 0; j < imageInfo.width; j = j+nbits) {
					int b = buf.get() & 0XFF;
					bit[0] = (byte)((b & 0x80) >> 7);
					bit[1] = (byte)((b & 0x40) >> 6);
					bit[2] = (byte)((b & 0x20) >> 5);
					bit[3] = (byte)((b & 0x10) >> 4);
					bit[4] = (byte)((b & 0x08) >> 3);
					bit[5] = (byte)((b & 0x04) >> 2);
					bit[6] = (byte)((b & 0x02) >> 1);
					bit[7] = (byte)(b & 0x01);

					for (int k = 0; k < 8; k++) {
						if (bit[k] == 0x00) {
							if (invert) {
								bit[k] = (byte)0xFF;
							} else {
								bit[k] = (byte)0x00;
							}
						} else if (bit[k] == 0x01) {
							if (invert) {
								bit[k] = (byte)0x00;
							} else {
								bit[k] = (byte)0xFF;
							}
						}
					}

					if ((j + 8) >= imageInfo.width) {
						System.arraycopy(bit, 0, imgData, count, imageInfo.width - j);
						count = count + (imageInfo.width - j);
						break;
					} else {
						System.arraycopy(bit, 0, imgData, count, bit.length);
						count = count + bit.length;
					}
					nbits = bit.length;
				}
			}
		} catch (BufferUnderflowException ex) {
		}

		BufferedImage ret = new BufferedImage(imageInfo.width, imageInfo.height, 
				BufferedImage.TYPE_BYTE_GRAY);
		DataBufferByte db = (DataBufferByte)ret.getRaster().getDataBuffer();
		byte[] target = db.getData();
		System.arraycopy(imgData, 0, target, 0, target.length);

		// A stencil mask wraps the same raster in a two-entry palette: index 0 is the opaque fill
		// color and index 1 is transparent white.
		if (imageInfo.imageMask) {
			byte red = (byte)imageInfo.fillColor.getRed();
			byte green = (byte)imageInfo.fillColor.getGreen();
			byte blue = (byte)imageInfo.fillColor.getBlue();
			IndexColorModel icm = new IndexColorModel(1, 2,
					new byte[]{red, green, blue, (byte)0xff, 
							(byte)0xff, (byte)0xff, (byte)0xff, (byte)0x00}, 0, true);
			ret = new BufferedImage(icm, ret.getRaster(), false, null);
		} else if (imageInfo.decodeParams != null) {
			// The gray image is scaled to the decodeParams size in ABGR, then each pixel's alpha
			// byte is set from packed mask bits, 1 opaque and 0 transparent, with each mask row
			// starting on a fresh byte.
			BufferedImage img = new BufferedImage(imageInfo.decodeParams.width, 
					imageInfo.decodeParams.height, BufferedImage.TYPE_4BYTE_ABGR);
			Graphics2D imgGC = img.createGraphics();
			imgGC.drawImage(ret, 0, 0, imageInfo.decodeParams.width, 
					imageInfo.decodeParams.height, null);
			imgGC.dispose();
			DataBuffer raster = img.getRaster().getDataBuffer();
			int rasterCntr = 0;
			byte[] imgBytes = ((DataBufferByte)raster).getData();
			byte[] subElements = 
					new byte[imageInfo.decodeParams.buffer.limit()];
			byte b1 = 0x00;
			int cntr = 0;

			imageInfo.decodeParams.buffer.position(0);
			imageInfo.decodeParams.buffer.get(subElements);
			imageInfo.decodeParams.buffer.position(0);

			// Each mask bit sets the alpha byte of one ABGR pixel
			for(int i = 0 ; i < imageInfo.decodeParams.height; i++) {
				for(int j = 0 ; j < imageInfo.decodeParams.width; j++) {
					// d picks the bit within the current mask byte, most significant first; for j
					// = 10, d is 2, so m is 5, and masking with 32 then shifting by 5 gives that
					// bit as 0 or 1.
					int d = j % 8;
					if (d == 0) {
						b1 = subElements[cntr++];
					}
					int bb = b1;
					int m = 7 - d;
					int mm = (int) Math.pow(2, m);
					bb = bb & mm;
					bb = bb >> m;

					if (bb == 0x01) 
						imgBytes[rasterCntr] = (byte)0xFF;
					else 
						imgBytes[rasterCntr] = (byte)0x00;
					// Pixels are four bytes in A, B, G, R order, so stepping by four lands on the
					// next alpha byte.
					rasterCntr = rasterCntr + 4;
				}
			}
			ret = img;
		}
		return ret;		
	}

	/**
	 * Rewinds the stream and lets the base class convert 8-bit CMYK samples for the whole image.
	 */
	private BufferedImage getCMYKImage() {
		ByteBuffer buf = source.streamBuffer;
		buf.position(0);
		return convertCMYKtoRGB(buf, imageInfo.width, imageInfo.height);
	}

	/**
	 * Calls the base class constructImage before converting, and returns the color image unchanged
	 * when there is no mask. Color-key ranges replace it through getColorKeyMaskedImage unless the
	 * space is indexed RGB. A mask image is merged by scaling the color image to the mask's size
	 * in ARGB and setting each pixel's alpha from the mask byte. Any exception goes to
	 * sendRenderError, and the image built so far, possibly null, is returned.
	 */
	@Override
	public BufferedImage constructImage() {
		BufferedImage ret = null;

		try {
			super.constructImage();
			ret = buildImageForColorSpace();
			if (imageInfo.maskImage == null) {
				return ret;
			}
			ImageMask maskImg;

			maskImg = imageInfo.maskImage;
			if (maskImg.image == null) {
				// Color Key Masking, not applied to an indexed RGB image
				if (maskImg.colorKeyRanges != null && imageInfo.colorSpace.typeCode != ColorSpaceType.INDEXED_RGB) {
					ret = getColorKeyMaskedImage();
				}
				return ret;
			}
			BufferedImage alpha = maskImg.image.constructImage();
			BufferedImage output = 
					new BufferedImage(alpha.getWidth(), alpha.getHeight(), 
							BufferedImage.TYPE_INT_ARGB);
			Graphics2D imgGC = output.createGraphics();
			imgGC.drawImage(ret, 0, 0, alpha.getWidth(), 
					alpha.getHeight(), null);	
			imgGC.dispose();
			DataBuffer data = output.getRaster().getDataBuffer();
			DataBuffer mask = alpha.getRaster().getDataBuffer();

			if (data instanceof DataBufferInt) {
				DataBufferInt nd = (DataBufferInt)data;
				int[] ints = nd.getData();

				if (mask instanceof DataBufferByte) {
					DataBufferByte nm = (DataBufferByte)mask;
					byte maskBytes[] = nm.getData();

					// Same rule as getSoftMaskedImage: a zero mask byte leaves transparent white
					// 0x00FFFFFF, any other byte leaves the drawn color at full alpha.
					for (int b = 0; b < ints.length; b++) {
						int retRGB = ints[b];

						Color alphaVals = null;
						if (maskBytes[b] == 0x00)
							alphaVals = new Color(0,0,0,0);
						else
							alphaVals = new Color(0,0,0,255);

						int alphaRGB = alphaVals.getRGB();
						if (alphaRGB == 0x00)
							alphaRGB = 0x00ffffff;

						retRGB = retRGB & 0x00ffffff;
						retRGB = retRGB | alphaRGB;

						ints[b] = retRGB;
					}
				}
			}

			// Non-inline images drop their source once a mask merge succeeds, so converters that
			// read source.streamBuffer can no longer run on this instance.
			if (!imageInfo.inlineStream && ret != null) {
				source = null;
			}
			return output;
		} catch (Exception ex) {
			imageInfo.baseDevice.sendRenderError(ex);
			return ret;
		}
	}

	/**
	 * Row-wise decoding for the base class: mode 1 gives 1-bit rows, mode 4 gives 8-bit RGB rows,
	 * and any other mode yields null, so buildImageForColorSpace must have set the mode first.
	 */
	@Override
	protected BufferedImage getImage(int inflatedRows) {
		if (mode == 1) {
			return get1BPCImage(inflatedRows);
		} else if (mode == 4) {
			return get8BPCRGBImage(inflatedRows);
		} else {
			return null;
		}
	}

	RawImage(PDFImageInfo info) {
		super(info);
	}

	/**
	 * Copies packed three-byte pixels into a BGR raster, swapping each pixel's first and third
	 * byte; stream bytes 10, 20, 30 become raster bytes 30, 20, 10, which the BGR layout reads as
	 * red 10, green 20, blue 30.
	 */
	private BufferedImage getBGRImage() {
		ByteBuffer buf = source.streamBuffer;
		buf.position(0);
		byte[] bytes = new byte[buf.limit()];
		buf.get(bytes);
		BufferedImage img = new BufferedImage(imageInfo.width, imageInfo.height, 
				BufferedImage.TYPE_3BYTE_BGR);
		byte[] target = ((DataBufferByte)img.getRaster().getDataBuffer()).getData();
		for (int i = 0; i < target.length; i = i + 3) {
			target[i] = bytes[i+2];
			target[i+1] = bytes[i+1];
			target[i+2] = bytes[i];
		}
		return img;
	}
}
