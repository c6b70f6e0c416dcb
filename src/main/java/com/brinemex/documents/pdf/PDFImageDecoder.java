/*
 * Turns an image's raw stream bytes into a BufferedImage, choosing a decoding path in decodeImage
 * from the color space's typeCode and, for some codes, its colorType. The paths either read the
 * stream with ImageIO, falling back to classes loaded and called by reflection, or read a raster
 * through an ImageIO reader and convert its bytes (YCCK to CMYK, inversion, decode-array scaling,
 * palette lookup or alternate color bytes). constructImage runs the chosen path and then applies
 * the image mask, either as color-key ranges or as a mask image whose bytes become alpha. Every
 * stream read rewinds source.streamBuffer to position 0 and copies it, so the paths can reread the
 * same bytes in any order. decodeCmykRaster relies on parseAdobeMarker setting colorTransform
 * before it is tested.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.FileInfo;
import com.brinemex.documents.txt.TXTReaderFormatterSettings;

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
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

class PDFImageDecoder extends BaseImageRenderer {

	public static final int COLOR_TYPE_CMYK = 2;
	/**
	 * Starts at 1, the COLOR_TYPE_RGB value; parseAdobeMarker can only change it to
	 * COLOR_TYPE_YCCK and nothing resets it, so once set it holds for later decodeCmykRaster calls
	 * on this instance.
	 */
	private int colorTransform = 1;
	public static final int COLOR_TYPE_RGB = 1;
	public static final int COLOR_TYPE_YCCK = 3;
	private static final long bitsPerComponent = 1;

	/**
	 * Loads three classes by name, builds a globals object from a copy of the whole stream, passes
	 * it to a new reader instance through a one-Object-argument method, then calls a static
	 * (String, reader) method on jbig2util and a no-argument method on its result to obtain the
	 * image.
	 */
	private BufferedImage reflectiveDecode() throws PDFException {

		BufferedImage image = null;
		try {
			Class jbig2util = Class.forName(TXTReaderFormatterSettings.decodeText(""));
			Class jbig2globals = Class.forName(FileInfo.decodeString(""));
			Class jbig2reader = Class.forName(TXTReaderFormatterSettings.decodeText(""));
			Class[] paramtypes1 = new Class[1];
			paramtypes1[0] = byte[].class;
			Object[] args1 = new Object[1];

			byte[] globalStreamByteArray;
			ByteBuffer b = source.streamBuffer;
			// Copies the full buffer from position 0 to its limit, then rewinds again so later
			// readers of source.streamBuffer start at the beginning.
			b.position(0);
			globalStreamByteArray = new byte[b.limit()];
			b.get(globalStreamByteArray, 0, b.limit());
			b.position(0);

			args1[0] = globalStreamByteArray;
			Constructor construct = jbig2globals.getConstructor(paramtypes1);
			Object globalStreamObj = construct.newInstance(args1);
			// The reader class needs a public no-argument constructor.
			Object jbig2readerObject = jbig2reader.newInstance();

			Class[] paramtypes2 = new Class[1];
			paramtypes2[0] = Object.class;
			Method setGlobalsMethod = jbig2reader.getMethod(FileInfo.decodeString(""),
					paramtypes2);
			Object[] args2 = new Object[1];
			args2[0] = globalStreamObj;
			setGlobalsMethod.invoke(jbig2readerObject, args2);

			Class[] params = new Class[2];
			params[0] = String.class;
			params[1] = jbig2reader;

			Object[] realparms = new Object[2];
			realparms[0] = TXTReaderFormatterSettings.decodeText("");
			realparms[1] = jbig2readerObject;

			Method getAsBufferedImageMethod = jbig2util.getMethod(FileInfo.decodeString(""), params);
			// A null receiver is passed because the looked-up method is invoked as static.
			Object decodedImageObject = getAsBufferedImageMethod.invoke(null, realparms);

			Class decodedImageObjectClass = decodedImageObject.getClass();
			Method getBufferedImageMethod = decodedImageObjectClass
					.getMethod(TXTReaderFormatterSettings.decodeText(""), null);
			image = (BufferedImage) getBufferedImageMethod.invoke(decodedImageObject, null);

		} catch (Exception throwable) {
			// Any reflective failure, including a missing class or method, is printed and rethrown
			// as PDFException, so callers can tell it apart from ordinary decode errors.
			throwable.printStackTrace();
			throw new PDFException(ExceptionMessages.getString(FileInfo.decodeString("")));

		}
		return image;
	}

	/**
	 * Reads the stream as a raw raster, so no color conversion by ImageIO takes place, then passes
	 * the bytes, converted to alternate color bytes first when the color space has no valid
	 * colors, to convertCMYKtoRGB with the image's declared width and height.
	 */
	private BufferedImage readRasterImage() throws IOException {
		byte[] streamByteArray;
		ByteBuffer in = source.streamBuffer;
		in.position(0);
		streamByteArray = new byte[in.limit()];
		in.get(streamByteArray, 0, in.limit());
		ByteArrayInputStream bais = new ByteArrayInputStream(streamByteArray);
		// Keeps the first reader whose canReadRaster is true; if none qualifies, the loop ends
		// holding the last reader tried.
		Iterator readers = ImageIO.getImageReadersByFormatName("");
		ImageReader reader = null;
		while (readers.hasNext()) {
			reader = (ImageReader) readers.next();
			if (reader.canReadRaster()) {
				break;
			}
		}
		ImageInputStream iis = ImageIO.createImageInputStream(bais);
		reader.setInput(iis);
		// Only the first image (index 0) in the stream is read; the cast assumes the reader
		// returns a byte-backed writable raster.
		WritableRaster wr = (WritableRaster) reader.readRaster(0, null);
		DataBufferByte dbb = (DataBufferByte) wr.getDataBuffer();
		byte[] byteRaster = dbb.getData();
		byte[] rgbBytes = null;
		BufferedImage output = null;
		if (imageInfo.colorSpace.validColors == false) {
			rgbBytes = imageInfo.colorSpace.getAltImageBytes(byteRaster);
			ByteBuffer bb = ByteBuffer.wrap(rgbBytes, 0, rgbBytes.length);
			output = convertCMYKtoRGB(bb, imageInfo.width, imageInfo.height);
		} else {
			ByteBuffer bb = ByteBuffer.wrap(byteRaster, 0, byteRaster.length);
			output = convertCMYKtoRGB(bb, imageInfo.width, imageInfo.height);
		}

		return output;

	}

	/**
	 * Reads the stream from its start, checks the FF D8 start marker and examines only the first
	 * marker segment after it. An Adobe payload with transform byte 2, or an Exif payload,
	 * switches colorTransform to YCCK; anything else leaves the field unchanged.
	 */
	private void parseAdobeMarker() throws IOException {
		InputStream input = getStreamInputStream();

		byte[] SOI = new byte[] { (byte) 0xff, (byte) 0xd8 };
		expectBytes(input, SOI, TXTReaderFormatterSettings.decodeText(""));

		int b2 = 0x4d;
		int length;

		// skip to the first marker after SOI
		byte[] bytes = new byte[2];
		// Shifts a two-byte window until it holds 0xFF followed by a non-0xFF byte; runs of 0xFF
		// fill bytes are skipped this way.
		do {
			bytes[0] = bytes[1];
			bytes[1] = readByte(FileInfo.decodeString(""), input, TXTReaderFormatterSettings.decodeText(""));
		} while (!((bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) != 0xff));

		byte[] temp = readFully(FileInfo.decodeString(""), 2, input, TXTReaderFormatterSettings.decodeText(""));
		// b2 is 0x4d ('M'), so the length is read big-endian: bytes 0x00 0x10 give 16.
		length = readUInt16(FileInfo.decodeString(""), temp, b2);
		// The segment length counts its own two bytes, so values below 2 cannot be valid and the
		// payload size is length - 2.
		if (length < 2) {
			throw new IOException();
		}
		byte[] byteArray = readFully(TXTReaderFormatterSettings.decodeText(""), length - 2, input,
				FileInfo.decodeString(""));

		if (byteArray.length >= 12) {
			if (byteArray[0] == 'A' && byteArray[1] == 'd' && byteArray[2] == 'o' && byteArray[3] == 'b'
					&& byteArray[4] == 'e') {
				// In an Adobe payload, index 11 follows the five name bytes and three two-byte
				// fields; 2 there marks YCCK data.
				int transform = byteArray[11] & 0xff;
				if (transform == 2) {
					colorTransform = COLOR_TYPE_YCCK;
				}
			}
		}
		if (byteArray.length >= 12) {
			if (byteArray[0] == 'E' && byteArray[1] == 'x' && byteArray[2] == 'i' && byteArray[3] == 'f') {
				colorTransform = COLOR_TYPE_YCCK;
			}
		}

	}

	/**
	 * Loops because InputStream.read may return fewer bytes than asked; a return of 0 or -1 before
	 * length bytes arrive raises an IOException carrying the read count, offset and length.
	 * originalFunc is not used.
	 */
	private byte[] readFully(String originalFunc, int length, InputStream in, String exceptionMessage) throws IOException {
		byte[] data = new byte[length];
		int offset = 0;
		while (offset < data.length) {
			int read = in.read(data, offset, length - offset);
			if (read < 1) {
				throw new IOException(exceptionMessage + TXTReaderFormatterSettings.decodeText("") + read + FileInfo.decodeString("") + offset
						+ TXTReaderFormatterSettings.decodeText("") + length);
			}
			offset += read;

		}
		return data;
	}

	/**
	 * Returns the reflectively decoded image's raster, or null only when the reflective call
	 * produced no image; its failures propagate as PDFException.
	 */
	private WritableRaster decodeRaster() throws PDFException {
		BufferedImage image = reflectiveDecode();
		WritableRaster raster = null;
		if (image != null) {
			raster = image.getRaster();
		}
		return raster;
	}

	/**
	 * Works in place, four bytes per pixel, and only on byte-backed rasters. YCbCr is turned into
	 * RGB with values clamped to 0..255 and stored inverted, so the raster ends up holding CMY
	 * plus its original fourth byte, ready for CMYK conversion. Example: Y=128, Cb=Cr=128 gives
	 * R=G=B=128, stored as 127.
	 */
	private void convertYccToRgb(WritableRaster raster) {
		DataBuffer dataBuffer = raster.getDataBuffer();
		if (dataBuffer instanceof DataBufferByte) {
			DataBufferByte dbBuffer = (DataBufferByte) dataBuffer;
			byte[] imgSource = dbBuffer.getData();

			for (int i = 0; i < imgSource.length; i += 4) {
				// Each pixel takes 4 bytes; only the first three (Y Cb Cr) are converted,
				// the fourth byte is left as is.
				double Y = imgSource[i] & 0xff;
				double Cb = (imgSource[i + 1] & 0xff) - 128;
				double Cr = (imgSource[i + 2] & 0xff) - 128;
				// With Y=200 and a Cr byte of 228 (Cr=100), R would be 340.2, so it is clamped to
				// 255 and stored as 0.
				double R = Y + ((double) 1.402 * Cr);
				if (R < 0)
					R = 0;
				if (R > 255)
					R = 255;
				double G = Y - ((double) 0.34413630) * Cb - ((double) 0.71413636) * Cr;
				if (G < 0)
					G = 0;
				if (G > 255)
					G = 255;
				double B = Y + (double) 1.7718 * Cb;
				if (B < 0)
					B = 0;
				if (B > 255)
					B = 255;
				imgSource[i] = (byte) (255 - R); // c
				imgSource[i + 1] = (byte) (255 - G); // m
				imgSource[i + 2] = (byte) (255 - B); // y
			}
		}
	}

	/**
	 * Builds an indexed image: the pixel bytes come from the decoded stream image, and the palette
	 * comes from the color space's own stream. Any exception is swallowed and null is returned.
	 */
	private BufferedImage buildIndexedImage() throws IOException {
		BufferedImage image = null;
		try {
			ByteBuffer in = ((PdfColorSpace) imageInfo.colorSpace).streamObject.streamBuffer;
			in.position(0);
			// This local named source shadows the inherited field only inside this method;
			// readImageOrFallback still reads the field's stream.
			BufferedImage source = readImageOrFallback();

			DataBuffer dbb = source.getData().getDataBuffer();
			// One band of one byte per pixel, with a scanline stride equal to the width, so the
			// decoded data buffer is reused unchanged as palette indices.
			SampleModel sm = new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, imageInfo.width, imageInfo.height, 1, imageInfo.width,
					new int[] { 0 });
			WritableRaster wr = Raster.createWritableRaster(sm, dbb, null);

			byte[] cmap = new byte[in.limit()];

			in.get(cmap);

			// Entries = palette bytes / components per entry: 768 bytes with 3 components give 256
			// entries.
			IndexColorModel icm = new IndexColorModel(8, cmap.length / imageInfo.colorSpace.colorComponents, cmap, 0,
					false);
			image = new BufferedImage(icm, wr, false, null);
		} catch (Exception throwable) {
			// on failure null is returned
		}
		return image;
	}

	/**
	 * Selects the decoding path from typeCode, and for codes 23, 24 and 25 also from colorType;
	 * any combination not listed returns null, which constructImage then masks or returns as is.
	 */
	private BufferedImage decodeImage() throws IOException, PDFException {
		int typeCode = imageInfo.colorSpace.typeCode;
		int colorType = imageInfo.colorSpace.colorType;

		switch (typeCode) {
		case 0:
		case 2:
		case 11:
		case 17:
			return readMaskedImage();
		case 1:
		case 12:
		case 16:
			return readImageWithSoftMask();
		case 3:
			return decodeCmykRaster();
		case 5:
			return buildIndexedImage();
		case 23:
		case 25:
			switch (colorType) {
			case 7:
			case 12:
			case 13:
			case 18:
			case 20:
				return decodeAltRaster();
			case 8:
			case 11:
			case 14:
			case 19:
			case 21:
				return decodeWithDecodeArray();
			case 9:
			case 10:
			case 15:
			case 22:
				return readRasterImage();
			default:
				return null;
			}
		case 24:
			switch (colorType) {
			case 7:
			case 20:
				return readImageWithSoftMask();
			case 8:
			case 21:
				return readMaskedImage();
			case 9:
				return decodeCmykRaster();
			case 22:
				return decodeCmykRaster();
			default:
				return null;
			}
		default:
			return null;
		}

	}

	/**
	 * Reads the stream with ImageIO and applies getSoftMaskedImage when a mask is present; if the
	 * buffer is null, image stays null before masking.
	 */
	private BufferedImage readImageWithSoftMask() throws IOException {
		BufferedImage image = null;
		InputStream input = getStreamInputStream();

		if (input != null) {
			image = ImageIO.read(input);
		}

		if (imageInfo.maskImage != null) {
			image = getSoftMaskedImage(image);
		}
		return image;
	}

	/**
	 * Reads the first two bytes of data; 'M' selects big-endian, any other value little-endian, so
	 * 0x01 0x02 gives 258 or 513. Fewer than two bytes raises an IOException.
	 */
	private int readUInt16(String originalFunc, byte[] data, int littleOrBigEndian) throws IOException {
		int offset = 0;
		if (offset + 1 >= data.length) {
			throw new IOException();
		}
		int b1 = data[offset + 0] & 0xff;
		int b2 = data[offset + 1] & 0xff;
		return littleOrBigEndian == 'M' ? b1 << 8 | b2 : b2 << 8 | b1;
	}

	private BufferedImage decodeCmykRaster() throws IOException {
		// The stream is read as a raster; the Adobe marker tells whether
		// YCCK has to be converted before the CMYK to RGB conversion.
		byte[] streamByteArray;
		// Same raster read as readRasterImage; the stream is copied from position 0.
		ByteBuffer in = source.streamBuffer;
		in.position(0);
		streamByteArray = new byte[in.limit()];
		in.get(streamByteArray, 0, in.limit());
		ByteArrayInputStream bais = new ByteArrayInputStream(streamByteArray);
		Iterator readers = ImageIO.getImageReadersByFormatName("");
		ImageReader reader = null;
		while (readers.hasNext()) {
			reader = (ImageReader) readers.next();
			if (reader.canReadRaster()) {
				break;
			}
		}
		ImageInputStream iis = ImageIO.createImageInputStream(bais);
		reader.setInput(iis);
		WritableRaster wr = (WritableRaster) reader.readRaster(0, null);
		BufferedImage image = null;

		// A decode array of four [1 0] pairs means every CMYK component is inverted, so all raster
		// bytes are flipped before any other conversion.
		if (imageInfo.decodeArray != null) {
			if (imageInfo.decodeArray.length == 8 && imageInfo.decodeArray[0] == 1 && imageInfo.decodeArray[1] == 0 && imageInfo.decodeArray[2] == 1 && imageInfo.decodeArray[3] == 0
					&& imageInfo.decodeArray[4] == 1 && imageInfo.decodeArray[5] == 0 && imageInfo.decodeArray[6] == 1 && imageInfo.decodeArray[7] == 0) {
				invertRaster(wr);
			}
		}

		// Must run before the colorTransform test below; it rereads the stream from the start.
		parseAdobeMarker();

		if (colorTransform == COLOR_TYPE_YCCK) {
			convertYccToRgb(wr);
		}

		image = convertCMYK2RGB(wr);
		return image;
	}

	PDFImageDecoder(PDFImageInfo info) {
		super(info);
	}

	/**
	 * Tries ImageIO first and falls back to reflectiveDecode when ImageIO returns null or throws
	 * anything other than PDFException.
	 */
	private BufferedImage readImageOrFallback() throws IOException, PDFException {
		BufferedImage output = null;
		InputStream imageStream = getStreamInputStream();
		try {
			output = ImageIO.read(imageStream);
			if (output == null) { // call reflective decode
				output = reflectiveDecode();

			}
		} catch (PDFException pe) {
			throw pe;
		} catch (Exception e) {
			// call reflective decode
			output = reflectiveDecode();
		}
		return output;
	}

	/**
	 * Returns null when the source has no buffer; otherwise a stream over a copy, so later buffer
	 * position changes do not affect it.
	 */
	private InputStream getStreamInputStream() {
		ByteBuffer streamBuffer = source.streamBuffer;
		InputStream imageStream = null;
		if (streamBuffer != null) {
			byte[] buffArray;
			ByteBuffer in = streamBuffer;
			in.position(0);
			buffArray = new byte[in.limit()];
			in.get(buffArray, 0, in.limit());
			imageStream = new ByteArrayInputStream(buffArray);
		}
		return imageStream;
	}

	/**
	 * With a mask present, decodes the same way as readImageOrFallback and then applies
	 * getSoftMaskedImage; without one it delegates to readImageOrFallback.
	 */
	private BufferedImage readMaskedImage() throws IOException, PDFException {
		BufferedImage output = null;
		if (imageInfo.maskImage != null) {

			BufferedImage image = null;
			InputStream imageStream = getStreamInputStream();
			try {
				image = ImageIO.read(imageStream);
				if (image == null) {
					image = reflectiveDecode();
				}

			} catch (PDFException pe) {
				throw pe;
			} catch (Exception e) {
				image = reflectiveDecode();
			}
			output = getSoftMaskedImage(image);

		} else {
			output = readImageOrFallback();
		}
		return output;
	}

	/**
	 * Any exception is reported to the base device instead of thrown, and whatever output holds at
	 * that moment is returned: super's image if decoding failed, or the unmasked decoded image if
	 * masking failed.
	 */
	@Override
	public BufferedImage constructImage() {

		BufferedImage output = super.constructImage();
		try {
			output = decodeImage();
			// Apply the image mask, if any
			if (imageInfo.maskImage != null) {
				ImageMask mask = imageInfo.maskImage;
				if (mask.image == null) {
					// Color key masking.
					if (mask.colorKeyRanges != null) {
						// The first entry is used as min and the last one as max.
						int[] range = mask.colorKeyRanges;
						if (range.length > 0) {
							int min = range[0];
							int max = range[range.length - 1];

							// The decoded image is copied into an ARGB image whose pixels are
							// overwritten below when the source is int-backed; for other buffers
							// the copy is returned without transparency.
							BufferedImage outputImg = new BufferedImage(output.getWidth(), output.getHeight(),
									BufferedImage.TYPE_INT_ARGB);
							Graphics2D g2d = outputImg.createGraphics();
							g2d.fillRect(0, 0, output.getWidth(), output.getHeight());
							g2d.drawImage(output, 0, 0, output.getWidth(), output.getHeight(), null);
							g2d.dispose();

							DataBuffer outImageRaster = output.getRaster().getDataBuffer();
							DataBuffer outImageAlphaRaster = outputImg.getRaster().getDataBuffer();

							if (outImageRaster instanceof DataBufferInt) {
								DataBufferInt db = (DataBufferInt) outImageRaster;
								DataBufferInt dbAlpha = (DataBufferInt) outImageAlphaRaster;
								int[] pixels = db.getData();
								int[] pixelsalpha = dbAlpha.getData();
								for (int i = 0; i < pixels.length; i++) {
									int alpha;
									// Pixels whose raw int lies between 0xffffff - min and
									// 0xffffff - max become 0x00ffffff, fully transparent; all
									// others become opaque with their RGB kept. With range [10,
									// 0], values 0xfffff5 to 0xffffff are keyed out.
									if (((((int) 0xffffff) - min) <= pixels[i])
											&& (pixels[i] <= (((int) 0xffffff) - max))) {
										alpha = (int) 0xffffff;
										pixelsalpha[i] = alpha;
									} else {
										alpha = (int) 0xff000000;
										pixelsalpha[i] = alpha | pixels[i];
									}
								}
							}
							output = outputImg;
						}
					}
				} else {
					// The decoded image is scaled to the mask's size so that pixel i of the output
					// lines up with byte i of the mask.
					BufferedImage maskImage = mask.image.constructImage();

					BufferedImage outputImg = new BufferedImage(maskImage.getWidth(), maskImage.getHeight(),
							BufferedImage.TYPE_INT_ARGB);

					Graphics2D g2d = outputImg.createGraphics();
					g2d.drawImage(output, 0, 0, maskImage.getWidth(), maskImage.getHeight(), null);
					g2d.dispose();

					DataBuffer outImageBuffer = outputImg.getRaster().getDataBuffer();
					DataBuffer maskDataBuffer = maskImage.getRaster().getDataBuffer();

					if (outImageBuffer instanceof DataBufferInt) {
						DataBufferInt outImageBufferInt = (DataBufferInt) outImageBuffer;
						int[] pixels = outImageBufferInt.getData();
						if (maskDataBuffer instanceof DataBufferByte) {
							DataBufferByte maskDataBufferByte = (DataBufferByte) maskDataBuffer;
							byte[] maskpixels = maskDataBufferByte.getData();
							for (int i = 0; i < pixels.length; i++) {
								int alpha = pixels[i];
								// The mask is read as one byte per pixel: 0 makes the pixel
								// transparent, any other value makes it opaque.
								int mpix = (int) maskpixels[i];
								if (mpix == 0) {
									alpha = new Color(0, 0, 0, 0).getRGB();

								} else {
									alpha = new Color(0, 0, 0, 255).getRGB();
								}

								// A transparent pixel becomes 0x00ffffff, so after the OR its
								// color is white regardless of the original RGB.
								if (alpha == 0) {
									alpha = (int) 0xffffff;
								}
								pixels[i] = (int) (pixels[i] & 0x00ffffff);
								pixels[i] = alpha | pixels[i];
							}
						}

					}

					output = outputImg;
				}
			}
		} catch (Exception ex) {
			imageInfo.baseDevice.sendRenderError(ex);
		}
		return output;

	}

	/**
	 * Flips every byte in place on byte-backed rasters: (byte)(255 - c) equals the bitwise
	 * inverse, so 0x00 becomes 0xFF and 0x10 becomes 0xEF.
	 */
	private void invertRaster(WritableRaster wr) {
		DataBuffer dataBuffer = wr.getDataBuffer();
		if (dataBuffer instanceof DataBufferByte) {
			DataBufferByte dbBuffer = (DataBufferByte) dataBuffer;
			byte[] imgSource = dbBuffer.getData();

			for (int i = 0; i < imgSource.length; i++) {
				byte c = imgSource[i];
				c = (byte) (255 - c);
				imgSource[i] = c;
			}
		}
	}

	/**
	 * Decodes with ImageIO or the reflective fallback, then maps the raster bytes through the
	 * color space's alternate representation into a one-byte-per-pixel gray image of the declared
	 * size.
	 */
	private BufferedImage decodeAltRaster() throws IOException, PDFException {
		BufferedImage image = null;
		WritableRaster wr = null;
		InputStream input = getStreamInputStream();
		try {
			image = ImageIO.read(input);
			if (image == null) { // call our raster method
				wr = decodeRaster();

			} else {
				wr = image.getRaster();
			}

		} catch (PDFException pe) {
			throw pe;
		} catch (Exception e1) {
			wr = decodeRaster();
		}
		// The raster must be byte-backed.
		DataBufferByte dbb = (DataBufferByte) wr.getDataBuffer();
		byte[] byteRaster = dbb.getData();

		// Get the alternate representation of the pixels.
		byteRaster = imageInfo.colorSpace.getAltImageBytes(byteRaster);
		BufferedImage posteriorImage = new BufferedImage(imageInfo.width, imageInfo.height, BufferedImage.TYPE_BYTE_GRAY);

		WritableRaster fwr = posteriorImage.getRaster();
		// Writes width × height bytes starting at the top-left corner.
		fwr.setDataElements(0, 0, imageInfo.width, imageInfo.height, byteRaster);
		return posteriorImage;

	}

	/**
	 * Returns the next byte, or throws with the given message at end of stream; name is not used.
	 */
	public final byte readByte(String name, InputStream is, String exception) throws IOException {
		int a = is.read();
		if (a < 0) {
			throw new IOException(exception);
		}
		return (byte) (0xff & a);
	}

	/**
	 * Matches the stream byte for byte against expectedBytes; end of stream or any mismatch raises
	 * an IOException with no message.
	 */
	private void expectBytes(InputStream input, byte[] expectedBytes, String exceptionMessage) throws IOException {
		for (int j = 0; j < expectedBytes.length; j++) {
			int a = input.read();
			byte b = (byte) (0xff & a);
			if (a < 0) {
				throw new IOException();
			}
			if (b != expectedBytes[j]) {
				throw new IOException();
			}
		}
	}

	/**
	 * Decodes the image, rescales each sample with the decode array's (Dmin, Dmax) pair for its
	 * component, maps the result through the alternate color bytes and fills an RGB image three
	 * bytes per pixel.
	 */
	private BufferedImage decodeWithDecodeArray() throws IOException, PDFException {
		BufferedImage image = null;
		WritableRaster wr = null;
		InputStream input = getStreamInputStream();
		try {
			image = ImageIO.read(input);
			if (image == null) { // call our raster method
				wr = decodeRaster();

			} else {
				wr = image.getRaster();
			}

		} catch (PDFException pe) {
			throw pe;

		} catch (Exception e1) {
			wr = decodeRaster();
		}
		DataBufferByte dbb = (DataBufferByte) wr.getDataBuffer();
		byte[] byteRaster = dbb.getData();
		byte[] decodedbyteRaster = new byte[byteRaster.length];

		if (imageInfo.decodeArray != null) {
			// Pairs are consumed two at a time: m advances here and in the loop header, and n, the
			// number of pairs, is the number of interleaved components. Pair m/2 covers samples
			// m/2, m/2 + n, m/2 + 2n and so on.
			for (int m = 0; m < imageInfo.decodeArray.length; m++) {
				double Dmin = imageInfo.decodeArray[m];
				double Dmax = imageInfo.decodeArray[m + 1];
				int n = imageInfo.decodeArray.length / 2;
				for (int j = m / 2; j < byteRaster.length; j = j + n) {
					// With [0 1] and 8 bits, sample 255 gives 255/256 ≈ 0.996, stored as 254; the
					// divisor is 2^bits rather than 2^bits - 1.
					double tempdata = Dmin + (byteRaster[j] & 0xff) * (Dmax - Dmin) / (Math.pow(2, imageInfo.bitsPerComponent));
					decodedbyteRaster[j] = (byte) ((tempdata) * 255);
				}
				m++;

			}
			byteRaster = decodedbyteRaster;
		}

		// Get the alternate representation of the pixels.
		byteRaster = imageInfo.colorSpace.getAltImageBytes(byteRaster);
		// Now use bytes to create a new RGB image
		if (byteRaster == null || (long) imageInfo.width * imageInfo.height * 3 > byteRaster.length) {
			// Requires at least three bytes per pixel, so a 2 × 1 image needs 6 bytes; the long
			// product keeps large dimensions from overflowing int.
			throw new IOException();
		}
		BufferedImage posteriorImage = new BufferedImage(imageInfo.width, imageInfo.height, BufferedImage.TYPE_3BYTE_BGR);
		int count = 0;

		// Bytes are consumed row by row, left to right, and each triple is set as bands 0, 1, 2 of
		// the pixel.
		for (int i = 0; i < imageInfo.height; i++) {
			for (int j = 0; j < imageInfo.width; j++) {
				int block[] = new int[3];
				block[0] = byteRaster[count] & 0xff;
				block[1] = byteRaster[count + 1] & 0xff;
				block[2] = byteRaster[count + 2] & 0xff;
				posteriorImage.getRaster().setPixel(j, i, block);
				count = count + 3;
			}
		}
		return posteriorImage;
	}

}
