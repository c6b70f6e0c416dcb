/*
 * Covers turning image files into PDF image data and decoding PDF image data into a BufferedImage.
 * PDFImage.create reads JPEG, BMP, PNG and GIF files into stream bytes, colour space and soft
 * mask. RawImage and PDFImageDecoder build a picture from samples a PDFImageInfo describes, and
 * BmpImageDecoder reads hand-built BMP files. Helpers fill PDFImageInfo fields directly, so each
 * test sets width, height, bits per component and colour space without a parsed document. Further
 * tests reach colour spaces, image info, tiling patterns and text drawing through a page renderer,
 * and timeouts guard inputs that could keep reading from ending.
 */
package com.brinemex.documents.pdf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PDFImageTest {

	@TempDir
	Path dir;

	/**
	 * The file goes into the per-test temporary directory. ImageIO.write returns false when no
	 * writer takes the format, and the assertion turns that into a failure.
	 */
	private File write(BufferedImage image, String format) throws Exception {
		File file = dir.resolve("image." + format).toFile();
		assertTrue(ImageIO.write(image, format, file));
		return file;
	}

	private static BufferedImage red(int type) {
		BufferedImage image = new BufferedImage(3, 2, type);
		for (int y = 0; y < 2; y++)
			for (int x = 0; x < 3; x++)
				image.setRGB(x, y, Color.red.getRGB());
		return image;
	}

	/** a bottom-up BMP with a 40-byte info header, the palette and pixel bytes given as they are stored */
	private File bmp(int width, int height, int bitsPerPixel, byte[] palette, byte... pixels) throws Exception {
		// Pixels start after the 14-byte file header, the 40-byte info header and the palette, so
		// with an 8-byte palette the offset is 62.
		int offset = 14 + 40 + palette.length;
		ByteBuffer file = ByteBuffer.allocate(offset + pixels.length).order(ByteOrder.LITTLE_ENDIAN);
		// Signature, total file size, four reserved zero bytes, then the pixel offset.
		file.put((byte) 'B').put((byte) 'M').putInt(file.capacity()).putInt(0).putInt(offset);
		file.putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) bitsPerPixel);
		// Compression 0, the stored pixel size, two resolution fields, the colour count at 4 bytes
		// per palette entry, and 0 important colours.
		file.putInt(0).putInt(pixels.length).putInt(0).putInt(0).putInt(palette.length / 4).putInt(0);
		file.put(palette).put(pixels);
		// The bit depth is part of the name, so files of different depths written in one test do
		// not overwrite each other.
		File path = dir.resolve("image" + bitsPerPixel + ".bmp").toFile();
		Files.write(path.toPath(), file.array());
		return path;
	}

	private static byte[] bytes(ByteBuffer buffer) {
		// Reading a duplicate from position 0 to its limit returns all the data whatever the
		// buffer's position, and leaves the buffer itself untouched.
		ByteBuffer copy = buffer.duplicate();
		copy.position(0);
		byte[] data = new byte[copy.limit()];
		copy.get(data);
		return data;
	}

	private static RawImage raw(int width, int height, int typeCode, int bitsPerComponent, byte... samples)
			throws Exception {
		// Built with no stream and no renderer, then filled field by field.
		PDFImageInfo info = new PDFImageInfo(null, false, null);
		info.width = width;
		info.height = height;
		info.bitsPerComponent = bitsPerComponent;
		info.colorSpace = new PdfColorSpace(typeCode);
		// Three colour components are set whatever type code is passed in.
		info.colorSpace.colorComponents = 3;
		RawImage image = new RawImage(info);
		// The samples become the data of a stream with an empty dictionary.
		image.source = new PDFStream(new PDFDict(new HashMap()), ByteBuffer.wrap(samples));
		return image;
	}

	/** a decoder of the given 8-bit image, written as a file of the given format, in the given colour space */
	private PDFImageDecoder decoder(BufferedImage image, String format, int typeCode, int colorType) throws Exception {
		PDFImageInfo info = new PDFImageInfo(null, false, null);
		info.width = image.getWidth();
		info.height = image.getHeight();
		info.bitsPerComponent = 8;
		info.colorSpace = new PdfColorSpace(typeCode);
		info.colorSpace.colorType = colorType;
		PDFImageDecoder decoder = new PDFImageDecoder(info);
		// The whole encoded file is the stream data the decoder works from.
		decoder.source = new PDFStream(new PDFDict(new HashMap()),
				ByteBuffer.wrap(Files.readAllBytes(write(image, format).toPath())));
		return decoder;
	}

	/** the page renderer of the given read page, drawing nothing itself (the renderers of the library read system settings this build lacks) */
	private static PageContentRenderer renderer(PDFPage page, PDF pdf) throws Exception {
		return new PageContentRenderer(page, pdf) {
			public void dispose() {}
			public void drawFormXObject(PDFStream form, String name, Map resources) {}
			public void drawImageXObject(PDFStream image, boolean inline) {}
			public void drawInlineImage(byte[] image) {}
			public void endOfPage() {}
			public void sendRenderError(Throwable error) {}
			public void setGraphicsPattern(PDFDict pattern, byte[] cell, PDFTilingPattern tiling) {}
			public void showText(String text, String operator) {}
			public void startProcessing() {}
		};
	}

	@Test
	void everyPixelOfA4BitRgbImageIsRead() throws Exception {
		// two pixels, red then green, filling the three bytes exactly
		BufferedImage image = raw(2, 1, 2, 4, (byte) 0xF0, (byte) 0x00, (byte) 0xF0).constructImage();
		assertEquals(0xFFFF0000, image.getRGB(0, 0));
		assertEquals(0xFF00FF00, image.getRGB(1, 0));
	}

	@Test
	void aColorKeyMaskMakesTheKeyedPixelsTransparent() throws Exception {
		RawImage raw = raw(2, 1, 2, 8, (byte) 0, (byte) 0, (byte) 0, (byte) 255, (byte) 0, (byte) 0);
		// The key array holds a minimum and a maximum per component, all 0, so only the black
		// first pixel falls in range; the red one stays opaque.
		raw.imageInfo.maskImage = new ImageMask(new PDFArray(new int[] { 0, 0, 0, 0, 0, 0 }));
		BufferedImage image = raw.constructImage();
		assertEquals(0, image.getRGB(0, 0) >>> 24);
		assertEquals(0xFFFF0000, image.getRGB(1, 0));
	}

	@Test
	void anAlphaMaskedImageWithShortColorDataKeepsItsPixels() throws Exception {
		// the second pixel lacks its blue sample
		RawImage raw = raw(2, 1, 2, 8, (byte) 255, (byte) 0, (byte) 0, (byte) 0, (byte) 255);
		raw.imageInfo.decodeParams = new PDFDecodeParams(null, null);
		// The alpha buffer has one byte per pixel, both opaque, while the colour data is 5 bytes
		// instead of 2 * 3.
		raw.imageInfo.decodeParams.buffer = ByteBuffer.wrap(new byte[] { (byte) 255, (byte) 255 });
		BufferedImage image = raw.constructImage();
		assertEquals(0xFFFF0000, image.getRGB(0, 0));
		assertEquals(0xFF00FF00, image.getRGB(1, 0));
	}

	@Test
	void jpegDataIsKeptAsItIsWithTheDctFilter() throws Exception {
		File jpeg = write(red(BufferedImage.TYPE_INT_RGB), "jpg");
		PDFImage image = PDFImage.create(jpeg.getPath());
		assertEquals(new PDFName("DCTDecode"), image.streamDict.getValue(new PDFName("Filter")));
		assertEquals(3, image.width, 0);
		assertEquals(2, image.height, 0);
		assertEquals(PDFImage.CS_DEVICE_RGB, image.colorSpace);
		// The JPEG bytes are stored unchanged, so a DCTDecode reader sees the original file.
		assertArrayEquals(Files.readAllBytes(jpeg.toPath()), bytes(image.streamBuffer));
	}

	@Test
	void aBmpIsReadAfterItsSignatureIntoRgbSamples() throws Exception {
		PDFImage image = PDFImage.create(write(red(BufferedImage.TYPE_INT_RGB), "bmp").getPath());
		assertEquals(3, image.width, 0);
		assertEquals(2, image.height, 0);
		byte[] samples = bytes(image.streamBuffer);
		// Three by two pixels at three bytes each make 18 bytes, top-left first, with red being
		// 255, 0, 0.
		assertEquals(3 * 2 * 3, samples.length);
		assertArrayEquals(new byte[] { (byte) 255, 0, 0 }, new byte[] { samples[0], samples[1], samples[2] });
	}

	@Test
	void theAlphaOfAPngBecomesASoftMask() throws Exception {
		BufferedImage argb = red(BufferedImage.TYPE_INT_ARGB);
		// Only pixel 0 is made clear; the soft mask holds one alpha byte per pixel, 6 in all, 0
		// for that pixel and 255 for the next.
		argb.setRGB(0, 0, 0x00FF0000);
		PDFImage image = PDFImage.create(write(argb, "png").getPath());
		assertNotNull(image.smask);
		byte[] alpha = bytes(image.smask.streamBuffer);
		assertEquals(6, alpha.length);
		assertEquals(0, alpha[0]);
		assertEquals((byte) 255, alpha[1]);
	}

	/** a row of 8-bit indices into a red to green palette whose entry 200 is transparent */
	private static BufferedImage indexed(int... indices) {
		byte[] red = new byte[256];
		byte[] green = new byte[256];
		byte[] alpha = new byte[256];
		for (int i = 0; i < 256; i++) {
			red[i] = (byte) i;
			green[i] = (byte) (255 - i);
			alpha[i] = (byte) (i == 200 ? 0 : 255);
		}
		BufferedImage image = new BufferedImage(indices.length, 1, BufferedImage.TYPE_BYTE_INDEXED,
				new IndexColorModel(8, 256, red, green, new byte[256], alpha));
		image.getRaster().setPixels(0, 0, indices.length, 1, indices);
		return image;
	}

	@Test
	void anIndexedImageFileGivesItsHighestPaletteIndexAsAPdfNumber() throws Exception {
		PDFImage image = PDFImage.create(write(indexed(1, 99), "png").getPath());
		// An 8-bit palette has 256 entries, so the highest index is 255 whatever indices the
		// pixels use, and the lookup stream holds 3 bytes per entry.
		assertEquals(new PDFInteger(255), ((PDFArray) image.colorSpace).get(2));
		assertEquals(3 * 256, bytes(image.lookUpStream.streamBuffer).length);
	}

	@Test
	void theTransparentEntryAbove127OfAPaletteImageFileIsClearInItsSoftMask() throws Exception {
		// Index 200 is above 127, where the byte read as signed is negative; the mask must still
		// be opaque for index 1 and clear for index 200.
		PDFImage image = PDFImage.create(write(indexed(1, 200), "gif").getPath());
		assertArrayEquals(new byte[] { (byte) 255, 0 }, bytes(image.smask.streamBuffer));
	}

	@Test
	void aTruncated8BitBmpIsDecodedWithTheMissingPixelsLeftZero() throws Exception {
		// two rows of two pixels and two padding bytes each, but only the bottom row is stored
		File file = bmp(2, 2, 8, new byte[8], (byte) 1, (byte) 1, (byte) 0, (byte) 0);
		FileImageInputStream input = new FileImageInputStream(file);
		try {
			// The decoder takes its input in little-endian order, placed just past the two
			// signature bytes.
			input.setByteOrder(ByteOrder.LITTLE_ENDIAN);
			input.seek(2);
			// The timeout turns a decoder that keeps reading past the end of the short file
			// without stopping into a failure.
			PDFImage image = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> new BmpImageDecoder(input));
			byte[] samples = bytes(image.streamBuffer);
			assertArrayEquals(new byte[] { 0, 0, 1, 1 }, new byte[] { samples[0], samples[1], samples[2], samples[3] });
		} finally {
			input.close();
		}
	}

	@Test
	void eachRowOfAnOddWidth16BitBmpSkipsItsOwnPadding() throws Exception {
		// three 5-5-5 pixels and two padding bytes a row: the bottom row red, the top row green
		byte[] pixels = new byte[16];
		for (int col = 0; col < 3; col++) {
			// Each 5-5-5 pixel is a little-endian short: 0x7C00 sets all red bits and 0x03E0 all
			// green bits, and 31 scaled by 8 gives 248. A row is 6 pixel bytes plus 2 padding
			// bytes.
			pixels[2 * col + 1] = 0x7C;
			pixels[8 + 2 * col] = (byte) 0xE0;
			pixels[8 + 2 * col + 1] = 0x03;
		}
		// Rows come out top first, so samples 0 to 8 are the green top row and samples 9 to 17 the
		// red bottom row.
		byte[] samples = bytes(PDFImage.create(bmp(3, 2, 16, new byte[0], pixels).getPath()).streamBuffer);
		for (int col = 0; col < 3; col++) {
			assertArrayEquals(new byte[] { 0, (byte) 248, 0 }, new byte[] { samples[3 * col], samples[3 * col + 1], samples[3 * col + 2] });
			assertArrayEquals(new byte[] { (byte) 248, 0, 0 }, new byte[] { samples[9 + 3 * col], samples[10 + 3 * col], samples[11 + 3 * col] });
		}
		// 32-bit rows need no padding
		pixels = new byte[24];
		for (int col = 0; col < 3; col++) {
			pixels[4 * col + 2] = (byte) 255;
			pixels[12 + 4 * col + 1] = (byte) 255;
		}
		samples = bytes(PDFImage.create(bmp(3, 2, 32, new byte[0], pixels).getPath()).streamBuffer);
		for (int col = 0; col < 3; col++) {
			assertArrayEquals(new byte[] { 0, (byte) 255, 0 }, new byte[] { samples[3 * col], samples[3 * col + 1], samples[3 * col + 2] });
			assertArrayEquals(new byte[] { (byte) 255, 0, 0 }, new byte[] { samples[9 + 3 * col], samples[10 + 3 * col], samples[11 + 3 * col] });
		}
	}

	@Test
	void aDecodeArrayMapsEveryComponentOfAJpegImage() throws Exception {
		BufferedImage gray = new BufferedImage(8, 8, BufferedImage.TYPE_3BYTE_BGR);
		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 8; x++)
				gray.setRGB(x, y, 0xFF646464);
		PDFImageDecoder decoder = decoder(gray, "jpg", 25, 8);
		// Each pair 1, 0 maps a sample s to 255 - s; the tolerance below absorbs JPEG rounding.
		decoder.imageInfo.decodeArray = new double[] { 1, 0, 1, 0, 1, 0 };
		int[] pixel = decoder.constructImage().getRaster().getPixel(5, 5, (int[]) null);
		// each of the three samples of 100 is inverted to about 155
		for (int c = 0; c < 3; c++)
			assertTrue(Math.abs(pixel[c] - 155) <= 3, "component " + c + " is " + pixel[c]);
	}

	@Test
	void everyPixelOfAnImageWithAGrayAlternateSpaceIsRead() throws Exception {
		BufferedImage gray = new BufferedImage(3, 2, BufferedImage.TYPE_BYTE_GRAY);
		for (int y = 0; y < 2; y++)
			for (int x = 0; x < 3; x++)
				gray.getRaster().setSample(x, y, 0, 200);
		// Samples at opposite corners show that the whole raster is filled, not just its first
		// pixels.
		BufferedImage image = decoder(gray, "png", 23, 13).constructImage();
		assertEquals(200, image.getRaster().getSample(0, 0, 0));
		assertEquals(200, image.getRaster().getSample(2, 1, 0));
	}

	@Test
	void aReadImageWithoutAColorSpaceTakesOneFromItsDataSize() throws Exception {
		PDF pdf = new PDF();
		PDFPage page = new PDFPage(8.5, 11);
		pdf.insertPage(page);
		pdf.reader = PDFReader.memoryReader("%PDF-1.4\n".getBytes("ISO-8859-1"), true);
		page.originDoc = pdf;
		HashMap entries = new HashMap();
		entries.put(new PDFName("Width"), new PDFInteger(3));
		entries.put(new PDFName("Height"), new PDFInteger(2));
		entries.put(new PDFName("BitsPerComponent"), new PDFInteger(8));
		// The dictionary has Width, Height and BitsPerComponent but no ColorSpace, and the data is
		// exactly one byte per pixel.
		PDFStream stream = new PDFStream(new PDFDict(entries), ByteBuffer.wrap(new byte[6]));

		PDFImageInfo info = new PDFImageInfo(stream, false, renderer(page, pdf));

		// six bytes for three by two pixels are grey samples
		assertEquals(1, info.colorSpace.typeCode);
	}

	@Test
	void anImageThatMayNotBeDrawnLeavesThePageContentAsItWas() throws Exception {
		PDF pdf = new PDF();
		PDFPage page = new PDFPage(8.5, 11);
		pdf.insertPage(page);
		page.drawRect(new PDFRect(1, 1, 2, 2));
		// The stream object is kept so the test can check afterwards that the refused draw did not
		// replace it.
		PDFByteOutputStream content = page.contentStream;
		// the page of a read document whose content may not be changed
		page.destineDoc = pdf;
		pdf.fullPermissionGranted = false;
		PDFImage image = PDFImage.create(write(red(BufferedImage.TYPE_INT_RGB), "jpg").getPath());

		assertThrows(InsufficientPermissionsException.class,
				() -> pdf.drawImage(image, 1 | 16, true, 0, true, new PageRangeSettings()));
		assertSame(content, page.contentStream);
	}

	@Test
	void aPatternColorSpaceWhoseBaseIsAReferenceToAReferenceIsRead() throws Exception {
		PDF doc = new PDF();
		// object 5 is a reference to object 6, the name DeviceRGB
		doc.reader = new PDFReader(3) {
			@Override
			PDFObject resolveReference(PDFObject o) {
				// Non-references pass through; 5 yields another reference, to 6, which gives the
				// name, so the base needs two resolutions. The timeout catches a walk that never
				// ends.
				return !(o instanceof PDFIndirectReference) ? o
						: o.objNumber == 5 ? new PDFIndirectReference(6, 0) : new PDFName("DeviceRGB");
			}
		};
		PDFPage page = new PDFPage(8.5, 11);
		page.originDoc = doc;
		PageContentRenderer renderer = renderer(page, doc);
		// A Pattern space array whose second element, the underlying space, is the reference to
		// object 5.
		PDFArray pattern = new PDFArray(new ArrayList(Arrays.asList(new PDFName("Pattern"), new PDFIndirectReference(5, 0))));

		PdfColorSpace space = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> renderer.getViewerColorspace(pattern));
		assertEquals(27, space.typeCode);
	}

	@Test
	void textOf20PointsOrMoreIsDrawnAtItsPositionOnlyOnce() throws Exception {
		BufferedImage image = new BufferedImage(300, 150, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setFont(new Font(Font.DIALOG, Font.PLAIN, 20));
		// White brush and pen on the black starting image, so every non-black pixel is ink from
		// the glyph.
		TextElement text = new TextElement("H", "Dialog", 0, 0, 20, new PDFBrush(Color.white), new PDFPen(Color.white),
				new Point2D.Double(100, 50), 0);
		text.render(g, null);
		g.dispose();

		int lowest = -1, rightmost = -1;
		// Rows are scanned top to bottom, so lowest ends at the last inked row; ink drawn a second
		// time elsewhere would push it or rightmost out of range.
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				if (image.getRGB(x, y) != Color.black.getRGB()) {
					lowest = y;
					rightmost = Math.max(rightmost, x);
				}
		// the letter stands on the baseline at y 50 and starts at x 100
		assertTrue(lowest >= 40 && lowest <= 51, "lowest inked row " + lowest);
		assertTrue(rightmost >= 100 && rightmost < 130, "rightmost inked column " + rightmost);
	}

	@Test
	void aTilingPatternReadsItsBoundingBoxAndMatrixFromTheirNumbers() throws Exception {
		PDFPage page = new PDFPage(8.5, 11);
		page.originDoc = new PDF();
		Map entries = new HashMap();
		entries.put(new PDFName("PaintType"), new PDFInteger(1));
		entries.put(new PDFName("TilingType"), new PDFInteger(1));
		entries.put(new PDFName("BBox"), new PDFArray(new int[] {0, 0, 10, 20}));
		entries.put(new PDFName("Matrix"), new PDFArray(new double[] {2, 0, 0, 2, 5, 7.5}));
		entries.put(new PDFName("XStep"), new PDFInteger(10));
		entries.put(new PDFName("YStep"), new PDFInteger(20));

		// The stream has no data, so only the dictionary is read; the integer BBox and the
		// fractional Matrix must both come out as doubles.
		PDFTilingPattern tiling = new PDFTilingPattern(new PDFStream(new PDFDict(entries), null), page);
		assertArrayEquals(new double[] {0, 0, 10, 20}, tiling.bbox);
		assertArrayEquals(new double[] {2, 0, 0, 2, 5, 7.5}, tiling.matrixValues);
	}

	@Test
	void aTilingPatternWhoseResourcesReferenceLeadsToNoObjectIsReadWithoutResources() throws Exception {
		PDF doc = new PDF();
		// object 7, the pattern's resources, is missing
		doc.reader = new PDFReader(3) {
			@Override
			PDFObject resolveReference(PDFObject o) {
				// Every reference resolves to null, not only object 7.
				return o instanceof PDFIndirectReference ? null : o;
			}
		};
		PDFPage page = new PDFPage(8.5, 11);
		page.originDoc = doc;
		Map entries = new HashMap();
		entries.put(new PDFName("PaintType"), new PDFInteger(1));
		entries.put(new PDFName("TilingType"), new PDFInteger(1));
		entries.put(new PDFName("BBox"), new PDFArray(new int[] {0, 0, 10, 10}));
		entries.put(new PDFName("XStep"), new PDFInteger(10));
		entries.put(new PDFName("YStep"), new PDFInteger(10));
		entries.put(new PDFName("Resources"), new PDFIndirectReference(7, 0));
		PDFStream pattern = new PDFStream(new PDFDict(entries), null);

		PDFTilingPattern tiling = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> new PDFTilingPattern(pattern, page));
		assertEquals(null, tiling.resources);
	}
}
