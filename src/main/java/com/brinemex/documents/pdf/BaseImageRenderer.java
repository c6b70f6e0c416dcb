package com.brinemex.documents.pdf;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * An image of a page, drawn into the unit square of the current transform.
 * The subclasses build the java image from the samples of the image stream
 * (raw samples, DCT, CCITT, JBIG2 ...).
 */
abstract class BaseImageRenderer extends PDFRenderable
{
	PDFImageInfo imageInfo;

	/** the image stream, decoded by all its filters but the image's own one */
	PDFStream source;

	/** how the samples are read; set by the subclass */
	int mode;

	/** the image built, kept to draw it again */
	private BufferedImage renderedImage;

	/** set when source was loaded again by the subclass */
	boolean streamLoaded;

	/**
	 * With patchRendering an image too big for the memory left may be built
	 * as patches, strips of rows drawn one below the other.
	 */
	boolean patchRendering;
	BufferedImage[] patches;

	BaseImageRenderer(PDFImageInfo imageInfo)
	{
		this.imageInfo = imageInfo;
	}

	/**
	 * Loads the image stream into source; the subclasses build the image from
	 * it.
	 */
	public BufferedImage constructImage()
	{
		if (source == null)
		{
			try
			{
				PDFStream stream;
				if (imageInfo.inlineStream)
					stream = imageInfo.stream;
				else
					stream = (PDFStream) imageInfo.baseDevice.getObject(imageInfo.streamRef);
				if (stream != null)
				{
					source = (PDFStream) stream.clone();
					imageInfo.baseDevice.decompByFilters(imageInfo.filters, source);
				}
			}
			catch (IOException e)
			{
				imageInfo.baseDevice.sendRenderError(e);
			}
			catch (PDFException e)
			{
				imageInfo.baseDevice.sendRenderError(e);
			}
		}
		return null;
	}

	/** image of the first rows of the samples */
	protected BufferedImage getImage(int rows)
	{
		return null;
	}

	/** builds the image as patches of the given number of rows */
	void createImageHeightToPatches(int rowsPerPatch)
	{
		int height = imageInfo.height;
		int count = (height + rowsPerPatch - 1) / rowsPerPatch;
		patches = new BufferedImage[count];
		for (int i = 0; i < count; i++)
		{
			patches[i] = getImage(Math.min(rowsPerPatch, height - i * rowsPerPatch));
		}
	}

	/** converts a raster of CMYK samples into an RGB image */
	protected BufferedImage convertCMYK2RGB(WritableRaster raster)
	{
		int w = raster.getWidth(), h = raster.getHeight();
		BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int[] cmyk = new int[4];
		for (int y = 0; y < h; y++)
		{
			for (int x = 0; x < w; x++)
			{
				raster.getPixel(x, y, cmyk);
				rgb.setRGB(x, y, cmykToRGB(cmyk[0], cmyk[1], cmyk[2], cmyk[3]));
			}
		}
		return rgb;
	}

	/** converts 8-bit CMYK samples into an RGB image */
	protected BufferedImage convertCMYKtoRGB(ByteBuffer buf, int width, int height)
	{
		BufferedImage rgb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		buf.position(0);
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width && buf.remaining() >= 4; x++)
			{
				rgb.setRGB(x, y, cmykToRGB(buf.get() & 0xFF, buf.get() & 0xFF, buf.get() & 0xFF, buf.get() & 0xFF));
			}
		}
		return rgb;
	}

	/** converts 4-bit CMYK samples (two to a byte) into an RGB image */
	protected BufferedImage convert4BPCCMYKtoRGB(ByteBuffer buf, int width, int height)
	{
		BufferedImage rgb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int rowBytes = (width * 4 * 4 + 7) / 8;
		int[] c = new int[4];
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				for (int i = 0; i < 4; i++)
				{
					int nibble = (x * 4 + i);
					int index = y * rowBytes + nibble / 2;
					int b = index < buf.limit() ? buf.get(index) & 0xFF : 0;
					c[i] = ((nibble % 2 == 0) ? b >> 4 : b & 0x0F) * 17;
				}
				rgb.setRGB(x, y, cmykToRGB(c[0], c[1], c[2], c[3]));
			}
		}
		return rgb;
	}

	private static int cmykToRGB(int c, int m, int y, int k)
	{
		int r = 255 - Math.min(255, c + k);
		int g = 255 - Math.min(255, m + k);
		int b = 255 - Math.min(255, y + k);
		return (r << 16) | (g << 8) | b;
	}

	protected BufferedImage getIndexedBufferedImage()
	{
		return indexedImage(false);
	}

	protected BufferedImage getIndexedCMYKBufferedImage()
	{
		return indexedImage(true);
	}

	protected BufferedImage get4BPCIndexedCMYKBufferedImage()
	{
		return indexedImage(true);
	}

	/**
	 * Builds the image of an Indexed colour space: the samples are indexes
	 * into the palette (RGB, gray or CMYK entries) of the colour space.
	 */
	private BufferedImage indexedImage(boolean cmyk)
	{
		PdfColorSpace cs = imageInfo.colorSpace;
		int bpc = imageInfo.bitsPerComponent;
		if (bpc != 1 && bpc != 2 && bpc != 4 && bpc != 8)
			bpc = 8;
		int entries = Math.min(cs.extraCode + 1, 1 << bpc);
		int components = cmyk ? 4 : Math.max(1, cs.colorComponents);
		ByteBuffer palette = cs.streamObject == null ? ByteBuffer.allocate(0) : cs.streamObject.streamBuffer;
		byte[] r = new byte[entries], g = new byte[entries], b = new byte[entries];
		for (int i = 0; i < entries; i++)
		{
			int[] c = new int[components];
			for (int j = 0; j < components; j++)
			{
				int index = i * components + j;
				c[j] = index < palette.limit() ? palette.get(index) & 0xFF : 0;
			}
			int rgb;
			if (cmyk)
				rgb = cmykToRGB(c[0], c[1], c[2], c[3]);
			else if (components >= 3)
				rgb = (c[0] << 16) | (c[1] << 8) | c[2];
			else
				rgb = (c[0] << 16) | (c[0] << 8) | c[0];
			r[i] = (byte) (rgb >> 16);
			g[i] = (byte) (rgb >> 8);
			b[i] = (byte) rgb;
		}
		IndexColorModel model = new IndexColorModel(bpc, entries, r, g, b);
		int w = imageInfo.width, h = imageInfo.height;
		BufferedImage img = new BufferedImage(w, h, bpc == 8 ? BufferedImage.TYPE_BYTE_INDEXED
				: BufferedImage.TYPE_BYTE_BINARY, model);
		WritableRaster raster = img.getRaster();
		ByteBuffer data = source.streamBuffer;
		int rowBytes = (w * bpc + 7) / 8;
		int mask = (1 << bpc) - 1;
		for (int y = 0; y < h; y++)
		{
			for (int x = 0; x < w; x++)
			{
				int bit = x * bpc;
				int index = y * rowBytes + bit / 8;
				int value = index < data.limit() ? ((data.get(index) & 0xFF) >> (8 - bpc - bit % 8)) & mask : 0;
				raster.setSample(x, y, 0, Math.min(value, entries - 1));
			}
		}
		return img;
	}

	/**
	 * Gives an image the alpha channel of its soft mask (or stencil mask).
	 */
	protected BufferedImage getSoftMaskedImage(BufferedImage img)
	{
		if (img == null || imageInfo.maskImage == null || imageInfo.maskImage.image == null)
			return img;
		BufferedImage alpha = imageInfo.maskImage.image.constructImage();
		if (alpha == null)
			return img;
		int w = img.getWidth(), h = img.getHeight();
		BufferedImage output = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Raster alphaRaster = alpha.getRaster();
		for (int y = 0; y < h; y++)
		{
			int ay = Math.min(alpha.getHeight() - 1, y * alpha.getHeight() / h);
			for (int x = 0; x < w; x++)
			{
				int ax = Math.min(alpha.getWidth() - 1, x * alpha.getWidth() / w);
				int a = alphaRaster.getNumBands() == 1 ? alphaRaster.getSample(ax, ay, 0)
						: new Color(alpha.getRGB(ax, ay)).getRed();
				if (alpha.getColorModel().getPixelSize() == 1)
					a = a == 0 ? 0 : 255;
				output.setRGB(x, y, (img.getRGB(x, y) & 0x00FFFFFF) | (a << 24));
			}
		}
		return output;
	}

	/**
	 * Draws the image into the unit square of the current transform (whose
	 * y axis points down: the square runs from y = -1 to 0).
	 */
	@Override
	protected void render(Graphics2D g, PageRenderer pageRenderer)
	{
		if (imageInfo.imageMask && pageRenderer.currentColor != null)
		{
			// a stencil mask drawn again paints in the colour set just before it
			if (!pageRenderer.currentColor.equals(imageInfo.fillColor))
			{
				imageInfo.fillColor = pageRenderer.currentColor;
				renderedImage = null;
			}
			pageRenderer.currentColor = null;
		}
		if (renderedImage == null)
			renderedImage = constructImage();
		Composite composite = g.getComposite();
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, pageRenderer.lineWidth));
		if (renderedImage == null && patches != null)
		{
			// each patch is a strip of rows of the unit square
			double top = -1;
			for (int i = 0; i < patches.length; i++)
			{
				if (patches[i] == null)
					continue;
				double h = (double) patches[i].getHeight() / imageInfo.height;
				g.drawImage(patches[i], new AffineTransform(1.0 / patches[i].getWidth(), 0, 0,
						h / patches[i].getHeight(), 0, top), null);
				top += h;
			}
		}
		if (renderedImage == null)
		{
			g.setComposite(composite);
			return;
		}
		AffineTransform at = new AffineTransform(1.0 / renderedImage.getWidth(), 0, 0,
				1.0 / renderedImage.getHeight(), 0, -1);
		g.drawImage(renderedImage, at, null);
		g.setComposite(composite);
	}
}
