/*
 * Converts a Java RenderedImage into PDF image data by filling width, height, bitsPerComp,
 * colorSpace and streamBuffer, and in some cases a Mask or a mask bitmap passed to
 * createSMaskDict. The constructor delegates to encodeImage, which picks the legacy or modern
 * routine from the runtime version. Both routines may first re-encode the image through ImageIO
 * and convert buffers that are not byte-backed to 3-byte BGR. Indexed images become an indexed
 * colour space with a lookup stream, RGB and gray images map to the device spaces, and any other
 * colour space type raises PDFException. The routines differ in how they handle transparency and
 * the byte order of alpha images.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.pdf.filters.PDFCCITT4DecodeFilter;
import com.brinemex.documents.word.dom.LayoutEngine;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;

final class PdfImageEncoder extends PDFImage {

	static final PDFName primaryName = new PDFName(""); //$NON-NLS-1$
	static final PDFName secondaryName = new PDFName(""); //$NON-NLS-1$
	
	
	/**
	 * The major.minor version is parsed as a double: below 1.6 goes legacy, above goes modern, and
	 * exactly 1.6 is decided by the update number.
	 */
	private void encodeImage(RenderedImage image) throws java.io.IOException, PDFException {
		String strVersion = getJavaMajorMinorVersion();
		double dbVersion = Double.parseDouble(strVersion);
		// The digits after '_' in the full version string pick the path. An update of 20 goes
		// modern, 17 or lower goes legacy, and a string without '_' counts as 0, which also goes
		// legacy.
		if (dbVersion == 1.6) {
			int majorVersion = 0;
			String s = getJavaVersionWithUpdate();
			int index = s.indexOf('_');
			if (index != -1) {
				majorVersion = Integer.parseInt(s.substring(index + 1));
			}
			if (majorVersion <= 17) {
				encodeLegacyImage(image);
			}
			else {
				encodeModernImage(image);
			}
		}
		else if (dbVersion < 1.6) {
			encodeLegacyImage(image);
		}
		else {
			encodeModernImage(image);
		}
	}

	PdfImageEncoder(RenderedImage image) throws java.io.IOException, PDFException {
		encodeImage(image);
	}


	/**
	 * Sets a Mask for indexed images with a bitmask transparent colour. For images with alpha it
	 * hands per-pixel alpha bytes to createSMaskDict and reorders the colour bytes of each pixel.
	 */
	private void encodeModernImage(RenderedImage image) throws java.io.IOException, PDFException {
		
		/* See comment in encodeLegacyImage() */
		if (image.getClass().getName().toLowerCase().indexOf(PDFCCITT4DecodeFilter.decodeString("")) != -1) {
			// Images whose lowercased class name contains the decoded marker are written to memory
			// and read back, so the data below comes from an image ImageIO produced.
			ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
			ImageIO.write(image, LayoutEngine.decodeString(""), baos); //$NON-NLS-1$
			image = ImageIO.read(new java.io.ByteArrayInputStream(baos.toByteArray()));
		}
		
		DataBuffer dataBuffer = image.getData().getDataBuffer();
		// The cast to BufferedImage is inside the try, so an image of another class ends in
		// PDFException just like a failed conversion.
		if (! (dataBuffer instanceof DataBufferByte)) {
			try {
				/* If dataBuffer is not an instance of DataBufferByte, convert
				 * the image to a 3-byte BGR image.
				 */
				BufferedImage buffImg = new BufferedImage(
						image.getWidth(),
						image.getHeight(),
						BufferedImage.TYPE_3BYTE_BGR);
				ColorConvertOp operator = new ColorConvertOp(null);
				operator.filter((BufferedImage) image, buffImg);
				image = buffImg;
				dataBuffer = image.getData().getDataBuffer();
			}
			catch(Exception exp) {
				throw new PDFException(
						ExceptionMessages.getString(
								PDFCCITT4DecodeFilter.decodeString("") //$NON-NLS-1$
								));
			}
		}

		ColorModel colorModel = image.getColorModel();
		ColorSpace colorSpace = colorModel.getColorSpace();
		byte[][] bankData = ((DataBufferByte) dataBuffer).getBankData();
		
		width = image.getWidth();
		height = image.getHeight();

		if (colorModel instanceof IndexColorModel) {
			IndexColorModel indexColorModel = (IndexColorModel) colorModel;
			int mapSize = indexColorModel.getMapSize();
			int noOfComponents = indexColorModel.getNumColorComponents();
			// Each sample is a palette index, so bits per component equals the pixel size, for
			// example 8 for 8-bit indexed pixels.
			bitsPerComp = indexColorModel.getPixelSize();
			// The table holds each entry's components in index order; a 256-entry RGB palette
			// gives 768 bytes.
			byte[] bLookUpStreamData = new byte[mapSize * noOfComponents];
			int[] values = new int[noOfComponents];
			int index = 0;
			for (int i = 0; i < mapSize; ++i) {
				indexColorModel.getComponents(i, values, 0);
				for (int j = 0; j < values.length; ++j) {
					bLookUpStreamData[index++] = (byte) values[j];
				}
			}

			ArrayList colorArray = new ArrayList();
			// Elements go in the order name, base space, highest index, lookup stream, the layout
			// of a PDF indexed colour space array.
			colorArray.add(0, new PDFName("")); //$NON-NLS-1$
			PDFObject tempObj;
			int csType = colorSpace.getType();
			switch (csType) {
			case java.awt.color.ColorSpace.TYPE_RGB:
				tempObj = CS_DEVICE_RGB;
				colorArray.add(1, tempObj);
				// For RGB the highest index is mapSize - 1, so a 256-entry palette gives 255.
				tempObj = new PDFInteger(mapSize - 1);
				colorArray.add(2, tempObj);
				break;
			case java.awt.color.ColorSpace.TYPE_GRAY:
				tempObj = CS_DEVICE_GRAY;
				colorArray.add(1, tempObj);
				// For gray the highest index is written as 1 whatever the palette size.
				tempObj = new PDFInteger(1);
				colorArray.add(2, tempObj);
				break;
			default:
				throw new PDFException(ExceptionMessages.getString(LayoutEngine.decodeString("")) //$NON-NLS-1$
						+ colorSpace.getName(csType)
						+ ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")) //$NON-NLS-1$
						);
			}

			lookUpStream = new PDFStream(new PDFDict(new HashMap()), ByteBuffer.wrap(bLookUpStreamData));
			colorArray.add(3, lookUpStream);
			this.colorSpace = new PDFArray(colorArray);
			if (indexColorModel.hasAlpha() && indexColorModel.getTransparency() == Transparency.BITMASK) {
				/* The transparent color is marked by its index in the
				 * look-up table and represented using the Mask attribute.
				 */
				int transparentPixelIndex = indexColorModel.getTransparentPixel();
				// A Mask array holds a min/max pair per colour component. An indexed image has one
				// component, so [i, i] masks exactly the pixels whose index is i.
				int[] maskArray = new int[]{
						transparentPixelIndex, transparentPixelIndex
				};
				mask = new PDFArray(maskArray);
			}

			PDFByteOutputStream pdfByteOutputStream = new PDFByteOutputStream();
			// Every bank is appended in order, so the stream holds the raw pixel indices.
			for (int i = 0; i < bankData.length; ++i) {
				pdfByteOutputStream.write(bankData[i]);
			}

			// The limit keeps only the first size() bytes of the returned array, and slice makes
			// those bytes the whole buffer.
			streamBuffer = ((ByteBuffer) ByteBuffer.wrap(pdfByteOutputStream.getBuffer()).limit(pdfByteOutputStream.size())).slice();
		}
		else {
			int csType = colorSpace.getType();
			switch (csType) {
			case java.awt.color.ColorSpace.TYPE_RGB:
				this.colorSpace = CS_DEVICE_RGB;
				break;
			case java.awt.color.ColorSpace.TYPE_GRAY:
				this.colorSpace = CS_DEVICE_GRAY;
				break;
			default:
				throw new PDFException(ExceptionMessages.getString(LayoutEngine.decodeString("")) //$NON-NLS-1$
						+ colorSpace.getName(csType)
						+ ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")) //$NON-NLS-1$
						);
			}

			if (colorModel.hasAlpha()) {
				// The extra component in the divisor accounts for alpha; a 32-bit pixel with three
				// colour components gives 32 / 4 = 8.
				bitsPerComp = colorModel.getPixelSize()
				/ (colorModel.getNumColorComponents() + 1);
				byte[] colorBitmap = new byte[(int) (width * height)];
				int colorPixelIndex = 0;
				// The colour stream receives every byte except one per pixel; a 2x2 image with 16
				// bytes gives 12 colour bytes and 4 alpha bytes.
				int maskPixelIndex = (int) (bankData[0].length - (width * height));
				byte[] maskBitmap = new byte[maskPixelIndex];
				maskPixelIndex = 0;
				for (int i = 0; i < bankData[0].length; ++i) {
					// Each pixel occupies four bytes: position 0 goes to the bitmap passed to
					// createSMaskDict, and positions 1 to 3 go to the image stream.
					switch (i % 4) {
					case 0: {
						colorBitmap[colorPixelIndex++] = bankData[0][i];
						break;
					}
					// Positions 1 to 3 are stored reversed within each pixel. The first pixel
					// writes indices 2, 1, 0 and the second writes 5, 4, 3.
					case 1: {
						if (maskPixelIndex < maskBitmap.length) {
							maskBitmap[maskPixelIndex + 2] = bankData[0][i];
						}
						else {
							// Setting i to the array length ends the loop once the colour buffer
							// is full.
							i = bankData[0].length;
						}
						break;
					}
					case 2: {
						if (maskPixelIndex < maskBitmap.length) {
							maskBitmap[maskPixelIndex] = bankData[0][i];
						}
						else {
							i = bankData[0].length;
						}
						break;
					}
					case 3: {
						if (maskPixelIndex < maskBitmap.length) {
							maskBitmap[maskPixelIndex - 2] = bankData[0][i];
						}
						else {
							i = bankData[0].length;
						}
						break;
					}
					}
					// Only the three colour positions advance the colour index.
					if (i % 4 != 0) {
						maskPixelIndex += 1;
					}
				}
				createSMaskDict((int)width, (int)height, colorBitmap);
				PDFByteOutputStream pdfByteOutputStream = new PDFByteOutputStream();
				pdfByteOutputStream.write(maskBitmap);
				streamBuffer = ((ByteBuffer) ByteBuffer.wrap(pdfByteOutputStream.getBuffer()).limit(pdfByteOutputStream.size())).slice();
			}
			else {
				// Without alpha, each colour component gets an equal share of the pixel; 24 bits
				// over three components gives 8.
				bitsPerComp = colorModel.getPixelSize()
				/ colorModel.getNumColorComponents();
				PDFByteOutputStream pdfByteOutputStream = new PDFByteOutputStream();
				/*
				 * A TYPE_3BYTE_BGR image holds the RGB data in reverse (BGR)
				 * order, so the bytes of each pixel are written out reversed.
				 */
				if(image instanceof BufferedImage &&
						((BufferedImage) image).getType() == BufferedImage.TYPE_3BYTE_BGR) {
					int bytesCount = 0;
					byte[] receptacle = new byte[3];
					// bytesCount carries over between banks, so a pixel split across banks is
					// still reassembled. The bytes 10, 20, 30 reach the stream as 30, 20, 10.
					for(int i=0;i<bankData.length; ++i) {
						for(int j=0; j<bankData[i].length; ++j) {
							receptacle[bytesCount] = bankData[i][j];
							if(bytesCount==2) {
								bytesCount=0;
								for(int k=2; k>=0; --k) {
									pdfByteOutputStream.write(receptacle[k]);
								}
							}
							else {
								++bytesCount;
							}
						}
					}
				}
				else {
					// Other layouts are copied bank by bank without reordering.
					for (int i = 0; i < bankData.length; ++i) {
						pdfByteOutputStream.write(bankData[i]);
					}
				}
				streamBuffer = ((ByteBuffer) ByteBuffer.wrap(pdfByteOutputStream.getBuffer()).limit(pdfByteOutputStream.size())).slice();
			}
		}
	}
	
	/**
	 * Follows encodeModernImage except in transparency handling: indexed transparency becomes a
	 * per-pixel mask bitmap instead of a Mask array, and alpha pixels keep their byte order.
	 */
	private void encodeLegacyImage(RenderedImage image) throws java.io.IOException, PDFException {
		
		/* Images of a matching class are re-encoded and read back through
		 * ImageIO before their data is used.
		 */
		if (image.getClass().getName().toLowerCase().indexOf(LayoutEngine.decodeString("")) //$NON-NLS-1$
				!= -1) {
			ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
			ImageIO.write(image, PDFCCITT4DecodeFilter.decodeString(""), baos); //$NON-NLS-1$
			image = ImageIO.read(new java.io.ByteArrayInputStream(baos.toByteArray()));
		}
		
		DataBuffer dataBuffer = image.getData().getDataBuffer();
		if (! (dataBuffer instanceof DataBufferByte)) {
			try {
				/* If dataBuffer is not an instance of DataBufferByte, convert
				 * the image to a 3-byte BGR image.
				 */
				BufferedImage buffImg = new BufferedImage(
						image.getWidth(),
						image.getHeight(),
						BufferedImage.TYPE_3BYTE_BGR);
				ColorConvertOp operator = new ColorConvertOp(null);
				operator.filter((BufferedImage) image, buffImg);
				image = buffImg;
				dataBuffer = image.getData().getDataBuffer();
			}
			catch(Exception exp) {
				throw new PDFException(
						ExceptionMessages.getString(
								LayoutEngine.decodeString("") //$NON-NLS-1$
								));
			}
		}

		ColorModel colorModel = image.getColorModel();
		ColorSpace colorSpace = colorModel.getColorSpace();
		byte[][] bankData = ((DataBufferByte) dataBuffer).getBankData();
		
		width = image.getWidth();
		height = image.getHeight();

		if (colorModel instanceof IndexColorModel) {
			IndexColorModel indexColorModel = (IndexColorModel) colorModel;
			int mapSize = indexColorModel.getMapSize();
			int noOfComponents = indexColorModel.getNumColorComponents();
			bitsPerComp = indexColorModel.getPixelSize();
			byte[] bLookUpStreamData = new byte[mapSize * noOfComponents];
			int[] values = new int[noOfComponents];
			int index = 0;
			for (int i = 0; i < mapSize; ++i) {
				indexColorModel.getComponents(i, values, 0);
				for (int j = 0; j < values.length; ++j) {
					bLookUpStreamData[index++] = (byte) values[j];
				}
			}

			ArrayList colorArray = new ArrayList();
			colorArray.add(0, new PDFName("")); //$NON-NLS-1$
			PDFObject tempObj;
			int csType = colorSpace.getType();
			switch (csType) {
			case java.awt.color.ColorSpace.TYPE_RGB:
				tempObj = CS_DEVICE_RGB;
				colorArray.add(1, tempObj);
				tempObj = new PDFInteger(mapSize - 1);
				colorArray.add(2, tempObj);
				break;
			case java.awt.color.ColorSpace.TYPE_GRAY:
				tempObj = CS_DEVICE_GRAY;
				colorArray.add(1, tempObj);
				tempObj = new PDFInteger(1);
				colorArray.add(2, tempObj);
				break;
			default:
				throw new PDFException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")) //$NON-NLS-1$
						+ colorSpace.getName(csType)
						+ ExceptionMessages.getString(LayoutEngine.decodeString("")) //$NON-NLS-1$
						);
			}

			lookUpStream = new PDFStream(new PDFDict(new HashMap()), ByteBuffer.wrap(bLookUpStreamData));
			colorArray.add(3, lookUpStream);
			this.colorSpace = new PDFArray(colorArray);
			// Builds a one-byte-per-pixel bitmap for createSMaskDict instead of setting a Mask
			// array.
			if (indexColorModel.hasAlpha() && indexColorModel.getTransparency() == Transparency.BITMASK) {
				byte[] sMaskStream = new byte[(int) width * (int) height];
				int transparentPixel = indexColorModel.getTransparentPixel();
				// Reads one byte per pixel from the first bank. Pixels equal to the transparent
				// index get 0 and all others 0xff, so with index 5 the row 5, 7 becomes 0, 0xff.
				for (int i = 0; i < sMaskStream.length; ++i) {
					if ((bankData[0][i] & 0xff) == transparentPixel) {
						sMaskStream[i] = 0;
					}
					else {
						sMaskStream[i] = (byte) 0xff;
					}
				}
				createSMaskDict((int)width, (int)height, sMaskStream);
			}

			PDFByteOutputStream pdfByteOutputStream = new PDFByteOutputStream();
			for (int i = 0; i < bankData.length; ++i) {
				pdfByteOutputStream.write(bankData[i]);
			}

			streamBuffer = ((ByteBuffer) ByteBuffer.wrap(pdfByteOutputStream.getBuffer()).limit(pdfByteOutputStream.size())).slice();
		}
		else {
			int csType = colorSpace.getType();
			switch (csType) {
			case java.awt.color.ColorSpace.TYPE_RGB:
				this.colorSpace = CS_DEVICE_RGB;
				break;
			case java.awt.color.ColorSpace.TYPE_GRAY:
				this.colorSpace = CS_DEVICE_GRAY;
				break;
			default:
				throw new PDFException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")) //$NON-NLS-1$
						+ colorSpace.getName(csType)
						+ ExceptionMessages.getString(LayoutEngine.decodeString("")) //$NON-NLS-1$
						);
			}

			if (colorModel.hasAlpha()) {
				bitsPerComp = colorModel.getPixelSize()
				/ (colorModel.getNumColorComponents() + 1);
				byte[] colorBitmap = new byte[(int) (width * height)];
				int colorPixelIndex = 0;
				int maskPixelIndex = (int) (bankData[0].length - (width * height));
				byte[] maskBitmap = new byte[maskPixelIndex];
				maskPixelIndex = 0;
				// j counts positions 1 to 4 within each pixel. For i = 0 to 2 the bytes go in
				// order to colour indices 0 to 2, and i = 3 goes to mask entry 0, so the fourth
				// byte, not the first, is taken as alpha.
				for (int i = 0, j = 1; i < bankData[0].length; ++i) {
					if (j == 4) {
						colorBitmap[colorPixelIndex++] = bankData[0][i];
						j = 1;
					}
					else {
						if (maskPixelIndex < maskBitmap.length) {
							maskBitmap[maskPixelIndex++] = bankData[0][i];
						}
						else {
							// Setting i to the array length ends the loop once the colour buffer
							// is full.
							i = bankData[0].length;
						}
						++j;
					}
				}
				// Unlike the modern routine, the colour bytes keep their original order within
				// each pixel.
				createSMaskDict((int)width, (int)height, colorBitmap);
				PDFByteOutputStream pdfByteOutputStream = new PDFByteOutputStream();
				pdfByteOutputStream.write(maskBitmap);
				streamBuffer = ((ByteBuffer) ByteBuffer.wrap(pdfByteOutputStream.getBuffer()).limit(pdfByteOutputStream.size())).slice();
			}
			else {
				bitsPerComp = colorModel.getPixelSize()
				/ colorModel.getNumColorComponents();
				PDFByteOutputStream pdfByteOutputStream = new PDFByteOutputStream();
				/*
				 * A TYPE_3BYTE_BGR image holds the RGB data in reverse (BGR)
				 * order, so the bytes of each pixel are written out reversed.
				 */
				if(image instanceof BufferedImage &&
						((BufferedImage) image).getType() == BufferedImage.TYPE_3BYTE_BGR) {
					int bytesCount = 0;
					byte[] receptacle = new byte[3];
					for(int i=0;i<bankData.length; ++i) {
						for(int j=0; j<bankData[i].length; ++j) {
							receptacle[bytesCount] = bankData[i][j];
							if(bytesCount==2) {
								bytesCount=0;
								for(int k=2; k>=0; --k) {
									pdfByteOutputStream.write(receptacle[k]);
								}
							}
							else {
								++bytesCount;
							}
						}
					}
				}
				else {
					for (int i = 0; i < bankData.length; ++i) {
						pdfByteOutputStream.write(bankData[i]);
					}
				}
				streamBuffer = ((ByteBuffer) ByteBuffer.wrap(pdfByteOutputStream.getBuffer()).limit(pdfByteOutputStream.size())).slice();
			}
		}
	}

}
