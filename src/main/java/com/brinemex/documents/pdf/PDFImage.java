package com.brinemex.documents.pdf;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

import javax.imageio.stream.FileImageInputStream;

/**
 * An image to be drawn on a PDF page, kept as the image XObject stream it is
 * written as. The subclasses read an image file or encode a java image into
 * the samples of the stream.
 * <p>
 * width and height are the size of the image in pixels; scaledWidth and
 * scaledHeight the size it is drawn at, negative while it is drawn at its own
 * size.
 */
public abstract class PDFImage extends PDFStream {

	public static final PDFName CS_DEVICE_RGB = new PDFName("DeviceRGB");
	public static final PDFName CS_DEVICE_GRAY = new PDFName("DeviceGray");
	public static final PDFName CS_DEVICE_CMYK = new PDFName("DeviceCMYK");
	public static final PDFName CS_INDEXED = new PDFName("Indexed");

	double width, height;
	double scaledWidth = -1, scaledHeight = -1;
	double rotation;
	/** set once a rotation is given */
	boolean isRotated;
	/** the point the image is rotated about: 2 | 0x20, the centre */
	private int positionOfRotation = 2 | 0x20;
	int bitsPerComp = 8;
	/** the colour space: a name or an Indexed colour space array */
	PDFObject colorSpace = CS_DEVICE_RGB;
	/** the palette of an indexed image */
	PDFStream lookUpStream;
	boolean isIndexed;
	/** colour key mask (an array of ranges) */
	PDFObject mask;
	/** soft mask (alpha channel) of the image */
	PDFStream smask;

	private double storedWidth, storedHeight, storedRotation;
	private boolean storedIsRotated;

	/**
	 * Reads an image file: JPEG data is kept as it is, a BMP file is read by
	 * its own reader and other formats are decoded with javax.imageio.
	 */
	public static PDFImage create(String path) throws IOException, PDFException {
		File file = new File(path);
		byte[] head = new byte[2];
		InputStream in = new FileInputStream(file);
		try {
			if (in.read(head) < 2)
				head = new byte[2];
		} finally {
			in.close();
		}
		FileImageInputStream input = new FileImageInputStream(file);
		PDFImage image;
		try {
		if ((head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8) {
			try {
				image = new DctImageStream(input);
			} catch (PDFException e) {
				// a JPEG in a colour space other than RGB or gray is decoded
				input.seek(0);
				image = new PdfImageLoader(input);
			}
		} else if (head[0] == 'B' && head[1] == 'M') {
			// the BMP reader starts after the signature; BMP numbers are little-endian
			input.setByteOrder(ByteOrder.LITTLE_ENDIAN);
			input.seek(2);
			image = new BmpImageReader(input);
		} else {
			image = new PdfImageLoader(input);
		}
		} finally {
			// javax.imageio closes the stream once it has read an image
			try {
				input.close();
			} catch (IOException alreadyClosed) {
			}
		}
		return image;
	}

	/**
	 * Encodes a java image.
	 */
	public static PDFImage create(RenderedImage image) throws IOException, PDFException {
		return new PdfImageEncoder(image);
	}

	/** width of the image in pixels, drawn as points at its own size */
	public double width() {
		return width;
	}

	public double height() {
		return height;
	}

	public double getWidth() {
		return scaledWidth;
	}

	public double getHeight() {
		return scaledHeight;
	}

	public void setWidth(double width) {
		scaledWidth = width;
	}

	public void setHeight(double height) {
		scaledHeight = height;
	}

	public void setRotation(double rotation) {
		this.rotation = rotation;
		isRotated = true;
	}

	int getPositionOfRotation() {
		return positionOfRotation;
	}

	/** keeps the size and rotation to draw with, reStore puts them back */
	void store() {
		storedWidth = scaledWidth;
		storedHeight = scaledHeight;
		storedRotation = rotation;
		storedIsRotated = isRotated;
	}

	void reStore() {
		scaledWidth = storedWidth;
		scaledHeight = storedHeight;
		rotation = storedRotation;
		isRotated = storedIsRotated;
	}

	/**
	 * Makes the soft mask of the image from one 8-bit alpha value per pixel.
	 */
	protected void createSMaskDict(int w, int h, byte[] alpha) {
		HashMap map = new HashMap();
		map.put(new PDFName("Type"), new PDFName("XObject"));
		map.put(new PDFName("Subtype"), new PDFName("Image"));
		map.put(new PDFName("Width"), new PDFInteger(w));
		map.put(new PDFName("Height"), new PDFInteger(h));
		map.put(new PDFName("ColorSpace"), CS_DEVICE_GRAY);
		map.put(new PDFName("BitsPerComponent"), new PDFInteger(8));
		smask = new PDFStream(new PDFDict(map), ByteBuffer.wrap(alpha));
	}

	/** java version as major.minor, e.g. 1.6 or 17 */
	protected String getJavaMajorMinorVersion() {
		return System.getProperty("java.specification.version");
	}

	/** full java version, e.g. 1.6.0_17 */
	protected String getJavaVersionWithUpdate() {
		return System.getProperty("java.version");
	}
}
