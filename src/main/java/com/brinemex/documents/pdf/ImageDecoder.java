/*
 * Decodes a PDF image's stream bytes into an ARGB BufferedImage. constructImage runs the base
 * setup and then decodeImage, which reads the stream buffer from position 0 with the first ImageIO
 * reader that recognizes it. Depending on codes in imageInfo.colorSpace, it converts the result
 * from CMYK or from an alternate byte form to RGB. It applies soft masking when decode parameters
 * exist, redraws the result into TYPE_INT_ARGB, and finally applies an explicit mask image if one
 * is set. Failures are reported to the base device and yield null.
 */
package com.brinemex.documents.pdf;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

class ImageDecoder extends BaseImageRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * Reads four CMYK bytes per pixel, scales them to 0..1, and writes the converted colour into a
	 * 3-byte BGR image of the declared size, so the raster must have at least four byte bands and
	 * cover imageInfo.width by imageInfo.height.
	 */
	private BufferedImage cmykRasterToRgb(WritableRaster raster) {

		// Starting at -1, which no scaled component can equal, forces the first pixel to be
		// converted; after that, a run of identical pixels reuses the previous rgb array and skips
		// the blend.
		float currentC = -1;
		float currentM = -1;
		float currentY = -1;
		float currentK = -1;
		byte[] cmyk = new byte[4];

		BufferedImage convertedImage = new BufferedImage(imageInfo.width, imageInfo.height, BufferedImage.TYPE_3BYTE_BGR);
		byte[] rgb = new byte[3];

		for (int y = 0; y < imageInfo.height; y++) {
			for (int x = 0; x < imageInfo.width; x++) {

				// get the CMYK values from the cmykPixel color [0,1]
				raster.getDataElements(x, y, cmyk);
				// Masking with 0xFF reads the signed byte as unsigned, so byte -1 becomes 255 and
				// scales to 1.0 instead of going negative.
				float c = (cmyk[0] & 0xFF) / 255f;
				float m = (cmyk[1] & 0xFF) / 255f;
				float yc = (cmyk[2] & 0xFF) / 255f;
				float k = (cmyk[3] & 0xFF) / 255f;

				if (c != currentC || m != currentM || yc != currentY || k != currentK) {

					currentC = c;
					currentM = m;
					currentY = yc;
					currentK = k;

					rgb = cmykToRgbBytes(c, m, yc, k);
				}

				// set the RGB pixel in the image
				convertedImage.getRaster().setDataElements(x, y, rgb);
			}
		}

		return convertedImage;
	}

	private BufferedImage decodeImage() throws IOException {
		BufferedImage bufImage = null;

		// Without a stream buffer nothing is decoded and the blank fallback below supplies the
		// image.
		if (this.source.streamBuffer != null) {

			ByteBuffer byteBuffer = this.source.streamBuffer;
			// The buffer is rewound because an earlier reader may have left its position
			// elsewhere.
			byteBuffer.position(0);
			byte[] imageBytes = new byte[byteBuffer.limit()];
			byteBuffer.get(imageBytes, 0, byteBuffer.limit());

			ByteArrayInputStream inputByteStream = new ByteArrayInputStream(imageBytes);
			ImageInputStream inputImageStream = ImageIO.createImageInputStream(inputByteStream);

			// Only the first matching reader is tried; with no reader, bufImage stays null and the
			// blank fallback applies.
			Iterator readerIterator = ImageIO.getImageReaders(inputImageStream);
			if (readerIterator != null && readerIterator.hasNext()) {

				ImageReader reader = (ImageReader) readerIterator.next();

				// The input is set as seek-forward-only and metadata is ignored, since only image
				// 0 is read.
				reader.setInput(inputImageStream, true, true);

				try {
					BufferedImage tempImage = null;

					// A runtime exception from the reader is caught here instead of reaching
					// constructImage.
					try {
						tempImage = reader.read(0);
						if (tempImage != null) {
							bufImage = tempImage;
						}

					} catch (RuntimeException e) {
						// keep whatever was decoded before the failure
						if (tempImage != null) {
							bufImage = tempImage;
						}
					}

					// typeCode 3 or colorType 22 sends the raster through convertCMYK2RGB, and
					// typeCode 23 together with colorType 21 sends the raw bytes through
					// getAltImageBytes.
					if (imageInfo.colorSpace != null) {
						int type = imageInfo.colorSpace.typeCode;
						if ((type == 3) || imageInfo.colorSpace.colorType == 22) {
							bufImage = convertCMYK2RGB(bufImage.getRaster());
						} else if ((type == 23) && (imageInfo.colorSpace.colorType == 21)) {

							WritableRaster writableRaster = bufImage.getRaster();
							// This cast requires the decoded image to be backed by bytes.
							DataBufferByte dataBuffer = (DataBufferByte) writableRaster.getDataBuffer();
							byte[] bytes = dataBuffer.getData();

							byte[] imageData = imageInfo.colorSpace.getAltImageBytes(bytes);

							bufImage = new BufferedImage(imageInfo.width, imageInfo.height, BufferedImage.TYPE_3BYTE_BGR);

							// The alternate bytes are read as packed RGB triples row by row, so
							// pixel (x, y) starts at 3*(y*width + x); with a width of 10, pixel
							// (2, 1) starts at index 36.
							int index = 0;
							for (int y = 0; y < imageInfo.height; y++) {
								for (int x = 0; x < imageInfo.width; x++) {
									int red = imageData[index] & 0xFF;
									int green = imageData[index + 1] & 0xFF;
									int blue = imageData[index + 2] & 0xFF;

									int[] pixel = new int[3];
									pixel[0] = red;
									pixel[1] = green;
									pixel[2] = blue;

									bufImage.getRaster().setPixel(x, y, pixel);
									index = index + 3;
								}
							}
						}
					}

					if (imageInfo.decodeParams != null) {

						// A gray image is first drawn into a 3-byte BGR image, so
						// getSoftMaskedImage always receives a colour image on this path.
						if(bufImage.getType() == BufferedImage.TYPE_BYTE_GRAY) {

							BufferedImage bufRGBImage = new BufferedImage(
									bufImage.getWidth(), 
									bufImage.getHeight(), 
									BufferedImage.TYPE_3BYTE_BGR);
							Graphics2D gr = bufRGBImage.createGraphics();
							gr.drawImage(bufImage, 0, 0,
									bufImage.getWidth(), 
									bufImage.getHeight(), null);
							gr.dispose();

							bufImage = getSoftMaskedImage(bufRGBImage);

						} else {

						bufImage = getSoftMaskedImage(bufImage);

						}

					}
				} finally {
					// Both streams are closed even when decoding or conversion throws.
					inputByteStream.close();
					inputImageStream.close();
				}

			}
		}

		// The fallback is all-zero ARGB, which makes a fully transparent image of the declared
		// size.
		if (bufImage == null) {
			// fall back to a blank image of the declared size
			bufImage = new BufferedImage(this.imageInfo.width, this.imageInfo.height,
					BufferedImage.TYPE_INT_ARGB);
		}

		// redraw into an ARGB image
		BufferedImage finalImage = new BufferedImage(bufImage.getWidth(), bufImage.getHeight(),
				BufferedImage.TYPE_INT_ARGB);
		// Redrawing turns any decoded image type into TYPE_INT_ARGB before masking and return.
		Graphics tempImg = finalImage.getGraphics();
		tempImg.drawImage(bufImage, 0, 0, null);
		tempImg.dispose();
		bufImage = finalImage;
		
		if (imageInfo.maskImage != null) {
			bufImage = getMaskedImage(bufImage);
		}
		
		return bufImage;
	}

	private BufferedImage readImage() throws IOException, PDFException {

		BufferedImage bufImage = decodeImage();
		return bufImage;

	}

	/**
	 * Blends sixteen corner colours of the CMYK unit hypercube, weighting each corner by the
	 * product of c or 1-c, m or 1-m, and so on; corners whose colour adds nothing have no term,
	 * and the all-ones corner is black. For example, c=m=y=k=0 makes the first weight 1 and all
	 * others 0, which gives white (1, 1, 1).
	 */
	private byte[] cmykToRgbBytes(float c, float m, float y, float k) {

		float c1 = 1 - c;
		float m1 = 1 - m;
		float y1 = 1 - y;
		float k1 = 1 - k;

		float red = 0;
		float green = 0;
		float blue = 0;
		float x;

		x = c1 * m1 * y1 * k1;
		red += 1f * x;
		green += 1f * x;
		blue += 1f * x;

		x = c1 * m1 * y1 * k;
		red += 0.1373f * x;
		green += 0.1216f * x;
		blue += 0.1255f * x;

		x = c1 * m1 * y * k1;
		red += 1f * x;
		green += 0.9490f * x;

		x = c1 * m1 * y * k;
		red += 0.1098f * x;
		green += 0.1020f * x;

		x = c1 * m * y1 * k1;
		red += 0.9255f * x;
		blue += 0.5490f * x;

		x = c1 * m * y1 * k;
		red += 0.1412f * x;

		x = c1 * m * y * k1;
		red += 0.9294f * x;
		green += 0.1098f * x;
		blue += 0.1412f * x;

		x = c1 * m * y * k;
		red += 0.1333f * x;

		x = c * m1 * y1 * k1;
		green += 0.6784f * x;
		blue += 0.9373f * x;

		x = c * m1 * y1 * k;
		green += 0.0588f * x;
		blue += 0.1412f * x;

		x = c * m1 * y * k1;
		green += 0.6510f * x;
		blue += 0.3137f * x;

		x = c * m1 * y * k;
		green += 0.0745f * x;

		x = c * m * y1 * k1;
		red += 0.1804f * x;
		green += 0.1922f * x;
		blue += 0.5725f * x;

		x = c * m * y1 * k;
		blue += 0.0078f * x;

		x = c * m * y * k1;
		red += 0.2118f * x;
		green += 0.2119f * x;
		blue += 0.2235f * x;

		// Scaling truncates toward zero, and a full 1.0 becomes (byte)255, which is the byte 0xFF.
		return new byte[] { (byte) (red * 255), (byte) (green * 255), (byte) (blue * 255) };

	}

	@Override
	public BufferedImage constructImage() {
		BufferedImage image = null;
		try {
			super.constructImage();

			image = readImage();

			// Inline images keep their source, while other images drop it once decoded.
			if (!imageInfo.inlineStream)
				this.source = null;
		} catch (Exception e) {
			// Any exception, including one from the conversions above, is reported to the device,
			// and null is returned.
			imageInfo.baseDevice.sendRenderError(e);
		}

		return image;
	}

	@Override
	protected BufferedImage convertCMYK2RGB(WritableRaster raster) {

		return cmykRasterToRgb(raster);

	}

	// #sec Construction

	ImageDecoder(PDFImageInfo info) {
		super(info);
	}
	
	// #def Instance methods
	
	public BufferedImage getMaskedImage(BufferedImage bufImage) {

		// The result takes the mask's size; the image is scaled to it, and the mask image is
		// constructed anew on each call.
		ImageMask imageMask = imageInfo.maskImage;
		BufferedImage maskImage = imageMask.image.constructImage();
		BufferedImage tempImage = new BufferedImage(maskImage.getWidth(),
				maskImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = tempImage.createGraphics();
		graphics.drawImage(bufImage, 0, 0, maskImage.getWidth(), maskImage.getHeight(), null);
		graphics.dispose();
		
		DataBuffer imageBuffer = tempImage.getRaster().getDataBuffer();
		DataBuffer maskBuffer = maskImage.getRaster().getDataBuffer();

		// If the buffers are not int and byte backed, the scaled image is returned without
		// masking.
		if (imageBuffer instanceof DataBufferInt) {
			DataBufferInt dbt1 = (DataBufferInt) imageBuffer;
			int[] data1 = dbt1.getData();
			if (maskBuffer instanceof DataBufferByte) {
				DataBufferByte dbt2 = (DataBufferByte) maskBuffer;
				byte[] data2 = dbt2.getData();

				// Each mask byte is paired with the int pixel at the same index. A mask byte of 0
				// gives Color(0,0,0,0).getRGB() == 0, which becomes 0xFFFFFF, so the pixel ends as
				// 0x00FFFFFF, transparent white. Any nonzero byte gives 0xFF000000, which keeps
				// the pixel's RGB and makes it opaque.
				for (int i = 0; i < data1.length; i++) {
					// replace the alpha component only
					int rgb = data1[i];
					int alpha = data2[i];
					Color maskColor;

					if (alpha == 0) {
						maskColor = new Color(0x00, 0x00, 0x00, alpha);
					} else {
						maskColor = new Color(0x00, 0x00, 0x00, 0xFF);
					}
					alpha = maskColor.getRGB();
					if (alpha == 0) {
						alpha = 0xFFFFFF;
					}
					rgb &= 0xFFFFFF;
					rgb |= alpha;
					data1[i] = rgb;
				}
				
			} 
		}

		return tempImage;
	}
	
	/**
	 * Converts the raster with the given ICC CMYK profile into a TYPE_INT_RGB image, whose colour
	 * model supplies the sRGB target space for ColorConvertOp.
	 */
	public BufferedImage convertCmykToRgb(Raster cmykRaster, ICC_Profile cmykProfile) throws IOException {

		ICC_ColorSpace cmykColorSpace = new ICC_ColorSpace(cmykProfile);

		BufferedImage sourceImage = new BufferedImage(cmykRaster.getWidth(), cmykRaster.getHeight(), BufferedImage.TYPE_INT_RGB);
		WritableRaster targetRaster = sourceImage.getRaster();

		ColorSpace sRgb = sourceImage.getColorModel().getColorSpace();		
		
		ColorConvertOp op = new ColorConvertOp(cmykColorSpace, sRgb, null);
		op.filter(cmykRaster, targetRaster);
		return sourceImage;
} 
	
}
