/*
 * Converts a RenderedImage into the fields of a PDF image object: the pixel samples in
 * streamBuffer, a colour space, bits per component, and, for transparency, either a colour-key
 * mask or a soft mask. The constructor passes the image to encodeForJavaVersion, which picks
 * encodeImage or encodeImageLegacy from the running Java version. Both methods first force the
 * pixels into a byte-backed raster, then take either an indexed-palette branch or a direct RGB or
 * gray branch. They differ in where the alpha byte sits within a four-byte pixel, in whether
 * colour bytes are reversed, and in how indexed bitmask transparency is expressed.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.dom.Styles;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;

/**
 * All encoding happens in the constructor, so each instance holds the finished result for exactly
 * one image.
 */
final class RenderedImageEncoder extends PDFImage
{
	static final PDFName FALLBACK_NAME = new PDFName("");

	static final PDFName DEFAULT_NAME = new PDFName("");

	RenderedImageEncoder(RenderedImage im) throws IOException, PDFException
	{
		encodeForJavaVersion(im);
	}

	private void encodeImage(RenderedImage image) throws IOException,
			PDFException
	{
		// When the lowercased class name contains the decoded marker text, the image is written
		// through ImageIO and read back, so the later steps work on the raster of the decoded copy
		// rather than the original.
		if (image.getClass().getName().toLowerCase().indexOf(
				PDFPoint.decodeString("")) != -1)
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ImageIO.write(image, Styles.decodeString(""), bos);
			image = ImageIO.read(new ByteArrayInputStream(bos.toByteArray()));
		}
		DataBuffer databuffer = image.getData().getDataBuffer();
		// The banks are later cast to DataBufferByte, so any other buffer type is first redrawn
		// into a TYPE_3BYTE_BGR image, which has one byte per sample.
		if (!(databuffer instanceof DataBufferByte))
		{
			try
			{
				BufferedImage byteImage = new BufferedImage(image.getWidth(),
						image.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
				ColorConvertOp op = new ColorConvertOp(null);
				// If the image is not a BufferedImage, this cast throws, and the catch below
				// reports that and any conversion failure as a PDFException.
				op.filter((BufferedImage) image, byteImage);
				image = byteImage;
				databuffer = image.getData().getDataBuffer();
			}
			catch (Exception e)
			{
				throw new PDFException(ExceptionMessages
						.getString(PDFPoint.decodeString("")));
			}
		}
		ColorModel colorModel = image.getColorModel();
		ColorSpace colorSpace1 = colorModel.getColorSpace();
		// Each bank holds the raw bytes in raster order; every branch below writes them out bank
		// after bank.
		byte[][] banks = ((DataBufferByte) databuffer).getBankData();
		width = image.getWidth();
		height = image.getHeight();
		if (colorModel instanceof IndexColorModel)
		{
			IndexColorModel indexColorModel = (IndexColorModel) colorModel;
			// The palette is stored as mapSize entries of numComponents bytes each; a 256-entry
			// RGB map gives 256 * 3 = 768 bytes.
			int mapSize = indexColorModel.getMapSize();
			int numComponents = indexColorModel.getNumColorComponents();
			bitsPerComp = indexColorModel.getPixelSize();
			byte[] palette = new byte[mapSize * numComponents];
			int[] components = new int[numComponents];
			int paletteIndex = 0;
			for (int b = 0; b < mapSize; b++)
			{
				indexColorModel.getComponents(b, components, 0);
				for (int c = 0; c < components.length; c++)
				{
					palette[paletteIndex] = (byte) components[c];
					paletteIndex++;
				}
			}
			// The indexed colour space is a four-element PDF array: a name, the base space, the
			// highest index, and the lookup stream added after the switch.
			ArrayList indexedSpace = new ArrayList();
			indexedSpace.add(0, new PDFName(""));
			int spaceType = colorSpace1.getType();
			switch (spaceType)
			{
			case ColorSpace.TYPE_RGB:
				indexedSpace.add(1, PDFImage.CS_DEVICE_RGB);
				// The highest valid index is one less than the map size, for example 255 for a
				// 256-entry map.
				indexedSpace.add(2, new PDFInteger(mapSize - 1));
				break;
			case ColorSpace.TYPE_GRAY:
				indexedSpace.add(1, PDFImage.CS_DEVICE_GRAY);
				indexedSpace.add(2, new PDFInteger(1));
				break;
			default:
				// Any colour space type other than RGB or gray, such as CMYK, is rejected, and the
				// message carries the name of that type.
				throw new PDFException(ExceptionMessages
						.getString(Styles.decodeString(""))
						+ colorSpace1.getName(spaceType)
						+ ExceptionMessages.getString(PDFPoint.decodeString("")));
			}
			lookUpStream = new PDFStream(new PDFDict(new HashMap<PDFName, PDFObject>()),
					ByteBuffer.wrap(palette));
			indexedSpace.add(3, lookUpStream);
			colorSpace = new PDFArray(indexedSpace);
			if (indexColorModel.hasAlpha())
			{
				if (indexColorModel.getTransparency() == Transparency.BITMASK)
				{
					int transparentIndex = indexColorModel.getTransparentPixel();
					mask = new PDFArray(new int[]
					{ transparentIndex, transparentIndex });
				}
			}
			PDFByteOutputStream buffer = new PDFByteOutputStream();
			for (int bank = 0; bank < banks.length; bank++)
				buffer.write(banks[bank]);
			// The view is limited to size() and then sliced, so streamBuffer starts at position
			// zero and spans exactly the bytes written.
			streamBuffer = ((ByteBuffer) ByteBuffer
					.wrap(buffer.getBuffer()).limit(buffer.size())).slice();
		}
		else
		{
			int spaceType = colorSpace1.getType();
			switch (spaceType)
			{
			case ColorSpace.TYPE_RGB:
				colorSpace = PDFImage.CS_DEVICE_RGB;
				break;
			case ColorSpace.TYPE_GRAY:
				colorSpace = PDFImage.CS_DEVICE_GRAY;
				break;
			default:
				throw new PDFException(ExceptionMessages
						.getString(Styles.decodeString(""))
						+ colorSpace1.getName(spaceType)
						+ ExceptionMessages.getString(PDFPoint.decodeString("")));
			}
			if (colorModel.hasAlpha())
			{
				// With alpha, the pixel size covers the colour components plus one alpha
				// component, for example 32 / (3 + 1) = 8 bits.
				bitsPerComp = colorModel.getPixelSize()
						/ (colorModel.getNumColorComponents() + 1);
				byte[] alpha = new byte[(int) (width * height)];
				int alphaIndex = 0;
				// One byte per pixel is alpha, so the colour bytes are the total minus width *
				// height; a 2x2 four-byte image gives 16 - 4 = 12.
				int colorLength = (int) (banks[0].length - width * height);
				byte[] colors = new byte[colorLength];
				int colorIndex = 0;
				for (int pos = 0; pos < banks[0].length; pos++)
				{
					// The first byte of each pixel goes to the soft mask
					if (pos % 4 == 0)
					{
						alpha[alphaIndex] = banks[0][pos];
						alphaIndex++;
					}
					else
					{
						// This stops the walk once the colour array is full, so a bank longer than
						// four bytes per pixel cannot index past it.
						if (colorIndex >= colors.length)
						{
							break;
						}
						else
						{
							// Reverse the three colour bytes of each pixel
							switch (pos % 4)
							{
							// Trace for pixel bytes 1 to 3 starting at colorIndex 0: byte 1 goes
							// to colors[2], byte 2 to colors[1] and byte 3 to colors[0], so the
							// triple is written in reverse order.
							case 1:
								colors[colorIndex + 2] = banks[0][pos];
								break;
							case 2:
								colors[colorIndex] = banks[0][pos];
								break;
							case 3:
								colors[colorIndex - 2] = banks[0][pos];
								break;
							}
							colorIndex++;
						}
					}
				}
				// The collected alpha bytes, one per pixel, become the soft mask at the image's
				// own width and height.
				createSMaskDict((int) width, (int) height, alpha);
				PDFByteOutputStream buffer = new PDFByteOutputStream();
				buffer.write(colors);
				streamBuffer = ((ByteBuffer) ByteBuffer.wrap(buffer.getBuffer()).limit(buffer.size())).slice();
				return;
			}
			// Without alpha, the pixel size is split evenly over the colour components, for
			// example 24 / 3 = 8, or 8 / 1 for gray.
			bitsPerComp = colorModel.getPixelSize()
					/ colorModel.getNumColorComponents();
			PDFByteOutputStream out = new PDFByteOutputStream();
			if (image instanceof BufferedImage
					&& ((BufferedImage) image).getType() == BufferedImage.TYPE_3BYTE_BGR)
			{
				// Reorder BGR samples to RGB
				int channel = 0;
				byte[] pixel = new byte[3];
				// The bytes are taken three at a time and written out in reverse. Any trailing one
				// or two bytes that do not complete a triple are not written.
				for (int bank = 0; bank < banks.length; bank++)
					for (int pos = 0; pos < banks[bank].length; pos++)
					{
						pixel[channel] = banks[bank][pos];
						if (channel == 2)
						{
							channel = 0;
							for (int c = 2; c >= 0; c--)
								out.write(pixel[c]);
						}
						else
							channel++;
					}
			}
			else
				for (int bank = 0; bank < banks.length; bank++)
					out.write(banks[bank]);
			streamBuffer = ((ByteBuffer) ByteBuffer
					.wrap(out.getBuffer()).limit(out.size())).slice();
		}
	}

	private void encodeForJavaVersion(RenderedImage image) throws IOException,
			PDFException
	{
		String majorMinorVersion = getJavaMajorMinorVersion();
		double javaVersionNumber = Double.parseDouble(majorMinorVersion);
		// Java 1.6 takes the legacy path up to update 17 and the newer path after it; versions
		// below 1.6 always use the legacy path, and all later ones use encodeImage.
		if (javaVersionNumber == 1.6)
		{
			int javaMinorVersionNumber = 0;
			String javaVersionWithUpdate = getJavaVersionWithUpdate();
			// The update number is the text after the first underscore, so a value ending in _17
			// gives 17 and the legacy path. With no underscore it stays 0, which is also legacy.
			// Non-numeric text there makes parseInt throw a NumberFormatException.
			int updateIndex = javaVersionWithUpdate.indexOf('_');
			if (updateIndex != -1)
				javaMinorVersionNumber = Integer
						.parseInt(javaVersionWithUpdate.substring(updateIndex + 1));
			if (javaMinorVersionNumber <= 17)
				encodeImageLegacy(image);
			else
				encodeImage(image);
		}
		else if (javaVersionNumber < 1.6)
		{
			encodeImageLegacy(image);
		}
		else
		// java 7 and above
		{
			encodeImage(image);
		}
	}

	private void encodeImageLegacy(RenderedImage image) throws IOException,
			PDFException
	{
		// This does the same decode round trip as encodeImage, checked against its own decoded
		// marker and format text.
		if (image.getClass().getName().toLowerCase().indexOf(
				Styles.decodeString("")) != -1)
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ImageIO.write(image, PDFPoint.decodeString(""), bos);
			image = ImageIO.read(new ByteArrayInputStream(bos.toByteArray()));
		}
		DataBuffer databuffer = image.getData().getDataBuffer();
		if (!(databuffer instanceof DataBufferByte))
		{
			try
			{
				// Convert the image to a byte-backed TYPE_3BYTE_BGR image
				BufferedImage byteImage = new BufferedImage(image.getWidth(),
						image.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
				ColorConvertOp op = new ColorConvertOp(null);
				op.filter((BufferedImage) image, byteImage);
				image = byteImage;
				databuffer = image.getData().getDataBuffer();
			}
			catch (Exception e)
			{
				throw new PDFException(ExceptionMessages
						.getString(Styles.decodeString("")));
			}
		}
		ColorModel colorModel = image.getColorModel();
		ColorSpace colorSpace1 = colorModel.getColorSpace();
		byte[][] banks = ((DataBufferByte) databuffer).getBankData();
		width = image.getWidth();
		height = image.getHeight();
		if (colorModel instanceof IndexColorModel)
		{
			IndexColorModel indexColorModel = (IndexColorModel) colorModel;
			int mapSize = indexColorModel.getMapSize();
			int numComponents = indexColorModel.getNumColorComponents();
			bitsPerComp = indexColorModel.getPixelSize();
			byte[] palette = new byte[mapSize * numComponents];
			int[] components = new int[numComponents];
			int paletteIndex = 0;
			for (int b = 0; b < mapSize; b++)
			{
				indexColorModel.getComponents(b, components, 0);
				for (int c = 0; c < components.length; c++)
				{
					palette[paletteIndex] = (byte) components[c];
					paletteIndex++;
				}
			}
			ArrayList indexedSpace = new ArrayList();
			indexedSpace.add(0, new PDFName(""));
			int spaceType = colorSpace1.getType();
			switch (spaceType)
			{
			case ColorSpace.TYPE_RGB:
				indexedSpace.add(1, PDFImage.CS_DEVICE_RGB);
				indexedSpace.add(2, new PDFInteger(mapSize - 1));
				break;
			case ColorSpace.TYPE_GRAY:
				indexedSpace.add(1, PDFImage.CS_DEVICE_GRAY);
				indexedSpace.add(2, new PDFInteger(1));
				break;
			default:
				throw new PDFException(ExceptionMessages
						.getString(PDFPoint.decodeString(""))
						+ colorSpace1.getName(spaceType)
						+ ExceptionMessages
								.getString(Styles.decodeString("")));
			}
			lookUpStream = new PDFStream(new PDFDict(new HashMap<PDFName, PDFObject>()),
					ByteBuffer.wrap(palette));
			indexedSpace.add(3, lookUpStream);
			colorSpace = new PDFArray(indexedSpace);
			if (indexColorModel.hasAlpha())
			{
				if (indexColorModel.getTransparency() == Transparency.BITMASK)
				{
					// Unlike encodeImage, bitmask transparency becomes a soft mask holding one
					// byte per pixel: 0 where the pixel equals the transparent index and ~0, all
					// bits set, everywhere else.
					byte[] softMask = new byte[(int) width * (int) height];
					int transparentIndex = indexColorModel.getTransparentPixel();
					for (int pos = 0; pos < softMask.length; pos++)
						if ((banks[0][pos] & 0xff) == transparentIndex)
							softMask[pos] = 0;
						else
							softMask[pos] = ~0;
					createSMaskDict((int) width, (int) height, softMask);
				}
			}
			PDFByteOutputStream buffer = new PDFByteOutputStream();
			for (int bank = 0; bank < banks.length; bank++)
				buffer.write(banks[bank]);
			streamBuffer = ((ByteBuffer) ByteBuffer.wrap(buffer.getBuffer()).limit(buffer.size())).slice();
		}
		else
		{
			int spaceType = colorSpace1.getType();
			switch (spaceType)
			{
			case ColorSpace.TYPE_RGB:
				colorSpace = PDFImage.CS_DEVICE_RGB;
				break;
			case ColorSpace.TYPE_GRAY:
				colorSpace = PDFImage.CS_DEVICE_GRAY;
				break;
			default:
				throw new PDFException(ExceptionMessages
						.getString(PDFPoint.decodeString(""))
						+ colorSpace1.getName(spaceType)
						+ ExceptionMessages
								.getString(Styles.decodeString("")));
			}
			if (colorModel.hasAlpha())
			{
				bitsPerComp = colorModel.getPixelSize()
						/ (colorModel.getNumColorComponents() + 1);
				byte[] alpha = new byte[(int) (width * height)];
				int alphaIndex = 0;
				// This uses the same colour-length arithmetic as encodeImage: total bytes minus
				// one alpha byte per pixel.
				int colorLength = (int) (banks[0].length - width * height);
				byte[] colors = new byte[colorLength];
				int colorIndex = 0;
				// Position of the current byte within its pixel; the fourth goes to the soft mask
				int byteInPixel = 1;
				for (int pos = 0; pos < banks[0].length; pos++)
				{
					// Here the fourth byte of each pixel is the alpha byte. Bytes one to three are
					// copied in their stored order, without the reversal that encodeImage applies.
					if (byteInPixel == 4)
					{
						alpha[alphaIndex] = banks[0][pos];
						alphaIndex++;
						byteInPixel = 1;
					}
					else if (colorIndex >= colors.length)
					{
						break;
					}
					else
					{
						colors[colorIndex] = banks[0][pos];
						colorIndex++;
						byteInPixel++;
					}
				}
				createSMaskDict((int) width, (int) height, alpha);
				PDFByteOutputStream buffer = new PDFByteOutputStream();
				buffer.write(colors);
				streamBuffer = ((ByteBuffer) ByteBuffer.wrap(buffer.getBuffer()).limit(buffer.size())).slice();
				return;
			}
			bitsPerComp = colorModel.getPixelSize()
					/ colorModel.getNumColorComponents();
			PDFByteOutputStream out = new PDFByteOutputStream();
			// This reorders to RGB in the same way as encodeImage: three bytes are collected and
			// written out in reverse, and an incomplete trailing triple is dropped.
			if (image instanceof BufferedImage
					&& ((BufferedImage) image).getType() == BufferedImage.TYPE_3BYTE_BGR)
			{
				// Reorder BGR samples to RGB
				int channel = 0;
				byte[] pixel = new byte[3];
				for (int bank = 0; bank < banks.length; bank++)
					for (int pos = 0; pos < banks[bank].length; pos++)
					{
						pixel[channel] = banks[bank][pos];
						if (channel == 2)
						{
							channel = 0;
							for (int c = 2; c >= 0; c--)
								out.write(pixel[c]);
						}
						else
							channel++;
					}
			}
			else
				for (int bank = 0; bank < banks.length; bank++)
					out.write(banks[bank]);
			streamBuffer = ((ByteBuffer) ByteBuffer.wrap(out.getBuffer()).limit(out.size())).slice();
		}
	}
}
