/*
 * Renders a CCITT fax-compressed PDF image as a BufferedImage. The constructor reads the stream's
 * parameter dictionary into k, blackIs1, columns and encodedByteAlign, and an inverted decode
 * array pair can flip blackIs1. constructImage calls decodeImage, which loads and decompresses the
 * stream when free memory looks short, builds a PDFCCITTDecodeFilter and a two-entry color model,
 * and then either prepares patch rendering or calls getImage for the full height. getImage pulls
 * decoded bytes from the filter, spreads each bit into one byte per pixel and wraps the buffer in
 * an image.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.pdf.filters.PDFCCITTDecodeFilter;
import com.brinemex.documents.word.ThemeFont;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.util.HashMap;

/**
 * source, patches, patchRendering and streamLoaded are not declared here, so they come from
 * BaseImageRenderer.
 */
class CcittFaxImage extends BaseImageRenderer {

	private static final long serialVersionUID = 1L;

	private PDFCCITTDecodeFilter decoder;

	private IndexColorModel colorModel; 
	
	/**
	 * These are filled by readDecodeParams and passed to the decoder; columns becomes 1728 when a
	 * parameter dictionary is found but gives no nonzero value.
	 */
	int k = 0;
	boolean encodedByteAlign = false;
	boolean blackIs1 = false;
	int columns = 0;

	CcittFaxImage(PDFImageInfo imageInfo)
	{
		super(imageInfo) ;
		// Parameters are read at construction so they are ready before decodeImage builds the
		// decoder.
		this.readDecodeParams(imageInfo.streamDict) ;
	}

	
	@Override
	public BufferedImage constructImage() {
		 BufferedImage image = null;
		try {
			super.constructImage() ;
			// decodeImage returns null in patch mode, so this method can also return null there.
			image = decodeImage();
			// Only non-inline images drop their source; inline images keep it because the stream
			// is loaded only once.
			if (imageInfo.inlineStream == false)
				source = null; // image has already been constructed

		} catch (Exception e1) {
			// Any failure is reported to the page renderer and null is returned instead of
			// rethrowing.
			this.imageInfo.baseDevice.sendRenderError(e1);
		}
		 
		return image;
	}
	
	/**
	 * Each of the 8 bits selects table entry 0 or 1, and the first component of that entry becomes
	 * the output bit. With entries 0 and 1, 0xA5 stays 0xA5; with the entries swapped it becomes
	 * 0x5A.
	 */
	private int applyDecodeMap (int pixel) {
		int retVal = pixel;
		if (imageInfo.colorSpace != null) {
			PdfColorSpace colorSpace = imageInfo.colorSpace;
			int colorType = colorSpace.typeCode;
			PDFStream streamObj = null;
			byte [] map = null;
			boolean foundMap = false;
			IndexedColorSpace indexedCS = null;
			if (colorSpace.streamObject != null) {
				streamObj = colorSpace.streamObject;
				// The whole stream buffer is copied and then rewound, so later readers still start
				// at offset 0.
				map = new byte [streamObj.streamBuffer.capacity()];
				streamObj.streamBuffer.get(map);
				streamObj.streamBuffer.position(0);
				if (colorSpace instanceof IndexedColorSpace) {
					indexedCS = (IndexedColorSpace)colorSpace;
					// The table is used only if its length equals colorComponents*(extraCode+1);
					// for example, 3 components and extraCode 1 need exactly 6 bytes.
					foundMap = this.hasFullBuffer(map, indexedCS);
				}
			}
			
			// Only type codes 4 to 6 with a full table are remapped; every other case returns the
			// pixel unchanged.
			switch (colorType) {
			case 4:
			case 5:
			case 6:
				if (foundMap) {					
					int out = 0;
					// rebuild the byte from the lookup table entry of each bit
					for (int i=7; i>=0; i--) {
						int index = (pixel >> i) & 1;
						
						int value = map[index * indexedCS.colorComponents]; 
						out |= Math.abs(value);
						if (i != 0) {
							out = out << 1;
						}												
					}
					retVal = out;															
				}
			}
		}
		return retVal;
	}	
		
	private boolean hasFullBuffer(byte []map, IndexedColorSpace indexedCS) {
		if (map != null) {
			if (map.length == indexedCS.colorComponents *(indexedCS.extraCode + 1))
				return true;
			else
				return false;
		}
		return false;
	}	

	private void readDecodeParams(PDFDict streamDict) {
		HashMap imgfilterParams = (HashMap) streamDict.map;

		// locate DecodeParms or its abbreviated version
		Object filterParamList = null;
		if (imgfilterParams.containsKey(new PDFName("DecodeParms")))
			filterParamList = imgfilterParams.get(new PDFName("DecodeParms"));
		else if (imgfilterParams.containsKey(new PDFName("")))
			filterParamList = imgfilterParams.get(new PDFName(""));

		// if valid, take the parameter dictionary (the last one in an array)

		if (filterParamList != null) {
			PDFDict filterParamDictionary = null;
			// In an array, the last PDFDict wins; for example, [null, dictA, dictB] gives dictB.
			if (filterParamList instanceof PDFArray) {
				PDFArray filterArray = (PDFArray) filterParamList;
				for (int i = 0; i < ((PDFArray) filterParamList).getList().size(); i++) {
					Object object = filterArray.getList().get(i);
					if (object instanceof PDFDict) 	// DecodeParms is array 
						filterParamDictionary = (PDFDict) filterArray.getList().get(i);	// DecodeParmsArray[index]								
				}
			} else {
				if (filterParamList instanceof PDFDict) 
					filterParamDictionary = (PDFDict) filterParamList;
				else if (filterParamList instanceof PDFIndirectReference) {
					PDFIndirectReference ref = (PDFIndirectReference)filterParamList;
					try {
						// If resolving fails, the stack trace is printed and all parameters keep
						// their defaults.
						filterParamDictionary = (PDFDict) imageInfo.baseDevice.getObject(ref);
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (PDFException e1) {
						e1.printStackTrace();
					}
				}
			}

			// now if a valid compression parameter dictionary has been found 
			if (filterParamDictionary != null) {

				if (filterParamDictionary.map.containsKey(new PDFName("")) && filterParamDictionary.getMap().get(new PDFName("")) != null) {
					PDFObject KObject = (PDFObject) filterParamDictionary.getMap().get(new PDFName(""));
					// k may be stored directly or through an indirect reference; both resolve to a
					// PDFInteger.
					if (KObject instanceof PDFIndirectReference)
						try {
							k = ((PDFInteger)imageInfo.baseDevice.getObject(KObject)).getInt();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (PDFException e) {
							e.printStackTrace();
						}
					else
						k = ((PDFInteger)KObject).getInt();

				}

				if (filterParamDictionary.map.containsKey(new PDFName(ThemeFont.decodeText("")))) {
					blackIs1 = ((PDFBoolean)filterParamDictionary.map.get(new PDFName(PDFPatternGraphicsState.decodeString("")))).getBooleanValue();
				}

				// get Columns filter parameter, if valid
				// Definition: The number of columns used to represent the data in each row.
				if (filterParamDictionary.map.containsKey(new PDFName("Columns"))) {// key is 'Columns'
					PDFObject columnsObject = (PDFObject) filterParamDictionary.map.get(new PDFName("Columns"));
					if (columnsObject instanceof PDFIndirectReference)
						try {
							columns = ((PDFInteger)imageInfo.baseDevice.getObject(columnsObject)).getInt();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (PDFException e) {
							e.printStackTrace();
						}
					else
						columns = ((PDFInteger)columnsObject).getInt();
				}

				if (columns==0) 		// if not set
					columns = 1728;	// this is default

				if (filterParamDictionary.map.containsKey(new PDFName(ThemeFont.decodeText("")))) {
					encodedByteAlign = ((PDFBoolean)filterParamDictionary.map.get(new PDFName(PDFPatternGraphicsState.decodeString("")))).getBooleanValue();
				}
			}
		}

		// each inverted pair in the decode array flips the black/white mapping
		if (imageInfo.decodeArray != null) {
			// Pairs are read two at a time; [1 0] flips the flag, two inverted pairs cancel out,
			// and an odd trailing value is ignored.
			for (int i = 0; i + 1 < imageInfo.decodeArray.length; i += 2) {
				double d1 = imageInfo.decodeArray[i];
				double d2 = imageInfo.decodeArray[i + 1];
				if (d1 > d2) {
					if (blackIs1) 
						blackIs1 = false;
					else 
						blackIs1 = true;
				}

			}
		}
	}


	@Override
	protected BufferedImage getImage(int height) {
		// Here k is the write index into out and shadows the field k; l is the column within the
		// current row.
		int k=0, l=0;
		// Rejects products that overflow an int; for example, 50000x50000 is 2.5e9.
		if (this.imageInfo.width <= 0 || height <= 0
				|| (long) this.imageInfo.width * (long) height > Integer.MAX_VALUE) {
			throw new IllegalArgumentException("Invalid image dimensions: " + this.imageInfo.width + "x" + height);
		}
		// Each pixel takes one byte holding 0 or 1, which indexes the color model.
		byte out[] = new byte[this.imageInfo.width*height];
		
		int j=0;
		boolean eof = false;
		byte t[] = new byte[8]; // one byte per pixel bit
		outer:
			while (j<height && !eof) { 
				l=0;
				while (l < this.imageInfo.width) {
					int c = decoder.getChar();
					c = applyDecodeMap(c); // apply color space lookup, if available
					// At end of data, every remaining row stays 0.
					if (c == -1) {
						eof = true;
						break outer;
					}						
					// Bits are unpacked most significant first; 0xA5 becomes 1,0,1,0,0,1,0,1.
					t[0]= (byte)((int)(c & 0x80)>>7); //1000 0000
					t[1]= (byte)((int)(c & 0x40)>>6); //0100 0000
					t[2]= (byte)((int)(c & 0x20)>>5); //0010 0000
					t[3]= (byte)((int)(c & 0x10)>>4); //0001 0000
					t[4]= (byte)((int)(c & 0x08)>>3); //0000 1000
					t[5]= (byte)((int)(c & 0x04)>>2); //0000 0100
					t[6]= (byte)((int)(c & 0x02)>>1); //0000 0010
					t[7]= (byte)((int) (c & 0x01));   //0000 0001

					// This handles the last byte of a row. With width 10, the first byte copies 8
					// pixels and the second copies 2, dropping its other 6 padding bits.
					if (l+8 >= this.imageInfo.width) {
						System.arraycopy(t, 0, out, k, (this.imageInfo.width-l));
						k += (this.imageInfo.width-l); 
						break;
					} else {
						System.arraycopy(t, 0, out, k, 8);
						l += 8; 
						k += 8;
					}

				}
				j++;
			}

		// This is a single-band byte model with mask 255 and a scanline stride equal to the width.
		SampleModel sampleModel = new SinglePixelPackedSampleModel(DataBuffer.TYPE_BYTE, this.imageInfo.width, height, this.imageInfo.width, new int[]{255});

		DataBufferByte dbb = new DataBufferByte(out, out.length);

		WritableRaster raster = Raster.createWritableRaster(sampleModel, dbb, null);
		BufferedImage image = null;
		// for 1-bit images without a mask color, create the image directly without the color model
		if (this.imageInfo.inlineStream && this.imageInfo.bitsPerComponent == 1 && this.imageInfo.imageMask == false) { 
			image = new BufferedImage(this.imageInfo.width, height, BufferedImage.TYPE_BYTE_BINARY);
			image.setData(raster);
		}
		else {
			// Relies on the colorModel set by decodeImage before getImage is called.
			image = new BufferedImage(this.colorModel, raster, false, null);
		}

		return image;          
	}
	
	private BufferedImage decodeImage() throws PDFException, IOException {

		BufferedImage image = null;
		
		long total = Runtime.getRuntime().freeMemory();
		// Free bytes are compared with width*height, the size of the buffer getImage would
		// allocate.
		boolean hasSpace = total > (long) this.imageInfo.width * (long) this.imageInfo.height;
		
		if (hasSpace == false) {
			PDFIndirectReference indImage = this.imageInfo.streamRef;
			PageContentRenderer device = this.imageInfo.baseDevice;
			// A referenced stream is resolved and decompressed on every call, while an inline
			// stream is done only once, guarded by streamLoaded.
			if (indImage != null) {
				source = (PDFStream) device.page.originDoc.reader.resolveReference(indImage);
				device.decompByFilters(this.imageInfo.filters, source);
			} else if (this.imageInfo.inlineStream == true && streamLoaded == false) {
				source = this.imageInfo.stream;
				streamLoaded = true;
				device.decompByFilters(this.imageInfo.filters, source);
			}
		}

		// The image's inverted flag forces blackIs1, overriding the dictionary and the decode
		// array.
		if (this.imageInfo.inverted)
			this.blackIs1 = true;
		
		// The buffer is rewound so the decoder reads from the first byte.
		source.streamBuffer.position(0);
		decoder = new PDFCCITTDecodeFilter(source.streamBuffer, this.k, false, this.encodedByteAlign, this.columns, this.imageInfo.height, true, this.blackIs1);
		
		colorModel =null;
		
		// With an imageMask, index 0 is the opaque fill color and index 1 is fully transparent
		// white; without one, index 0 is black and index 1 is white.
		if (this.imageInfo.imageMask) { // mask color plus a transparent entry
			
			byte red =	(byte) this.imageInfo.fillColor.getRed();
			byte green = (byte) this.imageInfo.fillColor.getGreen();
			byte blue = (byte) this.imageInfo.fillColor.getBlue();
			
			colorModel = new IndexColorModel(8, 2,
					new byte[]{red, green, blue, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte) 0xff, 0}, 0, true);
		}
		else 
			colorModel = new IndexColorModel(8, 2, new byte[]{0, 0, 0, (byte)0xFF, (byte)0xFF, (byte)0xFF}, 0, false);

		
		if (patchRendering && hasSpace == false) {
			// do not construct full image
			if (this.patches == null) {
				// The patch height is a third of free memory divided by the width; 3,000,000 bytes
				// at width 2000 gives 500 rows, falling back to a half and then to 1.
				int h = (int)(total / 3L / this.imageInfo.width);
				if (h <= 0) {
					h = (int)( total / 2L / this.imageInfo.width);
					if (h <= 0) {
						h = 1;
					}
				}
				this.createImageHeightToPatches(h); // compute the image patches
			}

		} else
			
			image = this.getImage(this.imageInfo.height);

		return image;
	}
}
