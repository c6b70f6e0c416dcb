/*
 * Decodes the JPEG bytes held in imageStream.streamBuffer into a BufferedImage for a PDF image
 * resource. constructImage calls decodeByType, which picks a decoding route from the colour space
 * type and code. Most routes copy the buffer into a byte array and try ImageIO, then fall back to
 * decodeWithReflection when ImageIO returns null or throws. Some routes rework the raw samples:
 * inverting them under one decode array, converting YCCK after parseJpegHeader sets
 * colorTransform, or remapping through a decode array or the colour space's alternate bytes.
 * constructImage then applies a colour-key range or a mask image when the resource has a
 * maskStream.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.PageLayout;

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

/*package*/ class JpegImageDecoder extends ImageDecoder {
	
    /**
     * Values for colorTransform; COLOR_TYPE_CMYK is also compared with byte 11 of the first header
     * segment in parseJpegHeader.
     */
    public static final int COLOR_TYPE_RGB = 1;
    public static final int COLOR_TYPE_CMYK = 2;
    public static final int COLOR_TYPE_YCCK = 3;
    
    /**
     * Starts as RGB and is only ever changed to YCCK, by parseJpegHeader; readRasterImage reads it
     * right after that parse, so the parse must come first.
     */
    private int colorTransform = COLOR_TYPE_RGB;

    private static final long ONE = 1;
    
	public final byte readByte(
        String methodName,
        InputStream imageIn,
        String fileEnd) throws IOException {
        // A read result of -1 means end of stream and becomes an IOException whose message is
        // fileEnd; any other value is narrowed to a byte.
        int res = imageIn.read();
        if (res < 0) throw new IOException(fileEnd);
        return (byte) (0xFF & res);
    }
	
	/**
	 * Used when ImageIO cannot decode the stream; gives the reflected decoder's raster, or null
	 * when it yields no image, while its failures surface as PDFException.
	 */
	private WritableRaster getFallbackRaster() throws PDFException {
		WritableRaster raster = null;
		BufferedImage image = decodeWithReflection();
		if (image != null) {
			raster = image.getRaster();
		}
		return raster;
	}

	/**
	 * Uses ImageIO alone, with no reflection fallback; fImg stays null when there is no buffer or
	 * no reader, and that null is what getSoftMaskedImage receives under a soft mask.
	 */
	private BufferedImage readImageMasked() throws IOException {
		BufferedImage fImg = null;
		InputStream  iStream = getStreamInputStream();
		
		if (iStream != null) fImg = ImageIO.read(iStream);
		
		if (resource.smaskInfo != null){
			fImg = getSoftMaskedImage(fImg);
		}
		return fImg;
	}
        
	@Override
	public BufferedImage constructImage(){
		// The base result is overwritten by decodeByType, but it is what the catch block returns
		// if decodeByType throws before assigning.
		BufferedImage fImg = super.constructImage();
		BufferedImage img = null;
		try {
			fImg = decodeByType();
			
			if (resource.maskStream == null ) {
				return fImg;
			}
			
			ImageLoader mask = resource.maskStream;
			// For alpha image generation
			if(mask.image == null) {
				// A mask with neither an image nor key values leaves the decoded image unchanged.
				if(mask.values == null || mask.values.length <=0 ) {
					return fImg;
				}
				
				// Only the first and last entries define the key range; for values {0, 0} the test
				// below becomes 0xFFFFFF <= val <= 0xFFFFFF.
				int startRange = mask.values[0];
				int endRange   = mask.values[mask.values.length-1];
				
				img = new BufferedImage(fImg.getWidth(),fImg.getHeight(), BufferedImage.TYPE_INT_ARGB);
				Graphics2D g = img.createGraphics();
				g.fillRect(0, 0, fImg.getWidth(), fImg.getHeight());
				g.drawImage(fImg, 0,0, fImg.getWidth(), fImg.getHeight(), null);
				g.dispose();
				
				DataBuffer buff = fImg.getRaster().getDataBuffer();
				DataBuffer tmpBuf = img.getRaster().getDataBuffer();
				
				// Only an int-packed source is keyed; for other buffer types the drawn ARGB copy
				// is returned without transparency. Both buffers are indexed with the same i, so
				// each must hold one int per pixel in the same order.
				if(buff instanceof DataBufferInt ) {
					DataBufferInt newBuff = (DataBufferInt)buff;
					DataBufferInt tmpNewBuff = (DataBufferInt)tmpBuf;
					
					int[] buffer = newBuff.getData();
					int[] tmpBuffer = tmpNewBuff.getData();
					
					for(int i=0;i<buffer.length;i++) {
						int val = buffer[i];
						// Key values are compared in inverted form, as 0xFFFFFF minus each end. A
						// match is stored as 0x00FFFFFF, white with alpha 0; any other pixel gets
						// alpha 0xFF.
						if(((0xFFFFFF-startRange) <= val) && (val <= (0xFFFFFF-endRange))) {
							val = 0xFFFFFF; // Make it as transparent
						} else {
							val = 0xFF000000 | buffer[i] ;
						}
						tmpBuffer[i] = val;
					}
				}
				return img;
			}
			
			// Similar to above, with the alpha taken from the mask image
			img = mask.image.constructImage();
			BufferedImage tmpImg = new BufferedImage(img.getWidth(),img.getHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = tmpImg.createGraphics();
			g.drawImage(fImg,0,0,img.getWidth(),img.getHeight(),null);
			g.dispose();
			
			DataBuffer buff1 = tmpImg.getRaster().getDataBuffer();
			DataBuffer buff2 = img.getRaster().getDataBuffer();
			
			// Per-pixel alpha comes from the mask only when the copy is int-packed and the mask is
			// byte-backed; otherwise tmpImg keeps whatever alpha drawing produced.
			if((buff1 instanceof DataBufferInt ) && (buff2 instanceof DataBufferByte)) {
				DataBufferInt buffInt = (DataBufferInt)buff1;
				
				int buffInt1[] = buffInt.getData();
				
				DataBufferByte buffByte = (DataBufferByte)buff2;
				
				byte buffByte1[] = buffByte.getData();
				
				for(int i=0; i<buffInt1.length; i++) {
					int val = buffInt1[i];
					int val2 = buffByte1[i];
					
					// A zero mask byte gives transparent black, whose getRGB is 0 and is swapped
					// for 0x00FFFFFF. Any other byte gives 0xFF000000. Masked-out pixels thus
					// become transparent white, and the rest keep their colour at full opacity.
					Color c = (val2 == 0x00) ?  new Color(0,0,0,0) : new Color(0,0,0,255) ;
					int complement = c.getRGB();
					if(complement == 0x00)
						complement = 0xFFFFFF;
					val &= 0x00FFFFFF;  // clear the alpha byte
					val |= complement;
					
					buffInt1[i] = val;
				}
			}
			return tmpImg;
		}catch(Exception ex) {
			// Any failure is reported to the base device, and the last assigned fImg is returned
			// instead of a masked result.
			resource.baseDevice.sendRenderError(ex);
		}
		return fImg;
	}
	
	/*package*/ 
	JpegImageDecoder(PDFImageResource imgRes) { super(imgRes); }

	
	/**
	 * Reads raw raster samples so the reader applies no colour conversion. The raster may then be
	 * inverted and converted from YCCK, and is finally passed to convertCMYK2RGB.
	 */
	private BufferedImage readRasterImage() throws IOException {
		
        ByteBuffer buffer = imageStream.streamBuffer;
        buffer.position(0);          
        // Copies from position 0 to the limit, which leaves the buffer's position at its limit.
        byte[] imgBytes = new byte[buffer.limit()];
        buffer.get(imgBytes, 0, buffer.limit());
        ByteArrayInputStream is = new ByteArrayInputStream(imgBytes);
                
		// Takes the first reader that can read rasters; if none can, the loop ends on the last
		// reader it tried.
		Iterator readers = ImageIO.getImageReadersByFormatName("");
		ImageReader reader = null;
		while (readers.hasNext()) {
		    reader = (ImageReader) readers.next();
		    if (reader.canReadRaster()) {
		        break;
		    }
		}
		 
		ImageInputStream iis = ImageIO.createImageInputStream(is);
		 
		reader.setInput(iis);
		WritableRaster raster = (WritableRaster) reader.readRaster(0, null);
		
		BufferedImage bi = null;
		// Inversion is only applied for a decode array of [1 0 1 0 1 0 1 0]
        if (resource.decodeArray != null
            && resource.decodeArray.length == 8
            && resource.decodeArray[0] == 1.0
            && resource.decodeArray[1] == 0.0
            && resource.decodeArray[2] == 1.0
            && resource.decodeArray[3] == 0.0
            && resource.decodeArray[4] == 1.0
            && resource.decodeArray[5] == 0.0
            && resource.decodeArray[6] == 1.0
            && resource.decodeArray[7] == 0.0) {
        	//invert the colors
        	invertRaster(raster);
        }
        // The header is parsed from a fresh copy of the buffer, so this does not depend on the
        // reader's stream.
        parseJpegHeader();
        if (colorTransform == COLOR_TYPE_YCCK)
        	convertYcckToCmyk(raster);
        bi = convertCMYK2RGB(raster);
		return bi;
	}
	
	
	/**
	 * Remaps each decoded byte through the decode array, converts the result with the colour
	 * space's alternate bytes and writes three bytes per pixel into a BGR image of the resource's
	 * size.
	 */
	private BufferedImage decodeWithDecodeArray() throws IOException, PDFException {

		BufferedImage img = null;
		WritableRaster raster = null;
		
		InputStream iStream = getStreamInputStream();
		
		try {
			img = ImageIO.read(iStream);
			if (img != null) raster = img.getRaster();
			else raster = getFallbackRaster();
		} catch (PDFException ex) {
			throw ex;
		} catch (Exception ex) {
			raster = getFallbackRaster();
		}
		
		DataBufferByte dataBuff = (DataBufferByte) raster.getDataBuffer();
		
		byte[] inputDataBuff = dataBuff.getData();
		byte[] colorData     = new byte[inputDataBuff.length];

		if (resource.decodeArray != null) {
			
			int pos=0;
			// Decode entries are read in pairs, since k advances twice per pass, and pair k/2
			// covers every (length/2)-th byte from k/2. For [0 1 0 1 0 1] at 8 bits, pair 1 covers
			// bytes 1, 4, 7 and so on, and byte 255 maps to 255/256, about 0.996, stored as 254.
			for(int k=0;k<resource.decodeArray.length;k++) {
				double rMin = resource.decodeArray[k++];
				double rMax = resource.decodeArray[k];
				for(int j=k/2;j < inputDataBuff.length ;j+= resource.decodeArray.length/2) {
					pos = j;
					double d = (rMin + ((inputDataBuff[pos] & 0xFF) * (rMax - rMin) / (Math.pow(2, resource.bitsPerComponent))));
					colorData[j] = (byte)(d*255);
				}
			}
			inputDataBuff = colorData;
			
		}
		byte[] buff = resource.colorSpace.getAltImageBytes(inputDataBuff);
		// Needs at least width*height*3 converted bytes; the product is computed in long, so large
		// sizes cannot overflow.
		checkImageSize(resource.width, resource.height, 3, buff.length);
		
		BufferedImage rgbImg = new BufferedImage(resource.width,resource.height,BufferedImage.TYPE_3BYTE_BGR);
		
		int colorOffset = 0;
		
		// setPixel takes bands in r, g, b order even on a BGR image, so the bytes are consumed
		// three at a time with no reordering.
		for(int y=0;y<resource.height;y++) {
			for(int x=0;x<resource.width;x++) {
				int r = buff[colorOffset] & 0xFF;
				int g = buff[colorOffset+1] & 0xFF;
				int b = buff[colorOffset+2] & 0xFF;
				
				int [] vals = new int[]{r,g,b};
				rgbImg.getRaster().setPixel(x,y,vals);
				colorOffset += 3;
			}
		}
				
		return rgbImg;
	}
	
	/**
	 * Returns a new stream over a copy of the whole buffer from position 0 to the limit, or null
	 * without a buffer; each call copies again, so each caller reads independently.
	 */
	private InputStream getStreamInputStream() {
		InputStream iStream = null;
		
		if(imageStream.streamBuffer != null) {
			ByteBuffer buffer = imageStream.streamBuffer;      
			buffer.position(0); 
			byte[] imgBytes = new byte[buffer.limit()];
			buffer.get(imgBytes, 0, buffer.limit());
			
			iStream = new ByteArrayInputStream(imgBytes);
		} 

		return iStream;
	}
	
	/**
	 * Works like decodeWithDecodeArray without the remapping: the decoded bytes pass through
	 * getAltImageBytes and are stored one byte per pixel as a grey image.
	 */
	private BufferedImage decodeAltImage() throws IOException, PDFException {
		BufferedImage img = null;
		WritableRaster raster = null;
		
		InputStream iStream = getStreamInputStream();
		
		try {
			img = ImageIO.read(iStream);
			if (img != null) raster = img.getRaster();
			else raster = getFallbackRaster();
		} catch (PDFException ex) {
			throw ex;
		} catch (Exception ex) {
			raster = getFallbackRaster();
		}
		DataBufferByte dataBuff = (DataBufferByte) raster.getDataBuffer();
		
		byte[] inputDataBuff = dataBuff.getData();
		
		byte[] buff = resource.colorSpace.getAltImageBytes(inputDataBuff);
		checkImageSize(resource.width, resource.height, 1, buff.length);
		BufferedImage rgbImg = new BufferedImage(resource.width,resource.height,BufferedImage.TYPE_BYTE_GRAY);
		// Copies the first width*height bytes row by row, which checkImageSize has confirmed are
		// present.
		rgbImg.getRaster().setDataElements(0,0,resource.width,resource.height,buff);
		return rgbImg;
	}			
    
	/**
	 * Throws a messageless IOException for non-positive sizes or a short buffer; a 100x50 image
	 * with 3 components needs at least 15000 bytes.
	 */
	private static void checkImageSize(int width, int height, int components, int available)
		throws IOException {
		if (width <= 0 || height <= 0
			|| (long) width * (long) height * (long) components > (long) available) {
			throw new IOException();
		}
	}
	
	private void checkMarker(InputStream imageIn, byte [] SOI, String string)
		throws IOException {
		// Reads exactly SOI.length bytes and throws at end of stream or at the first byte that
		// differs.
		for (int j = 0; j < SOI.length; j++) {
            int res = imageIn.read();
            byte b = (byte) (0xFF & res);
            if (res < 0) throw new IOException();
            if (b != SOI[j]) throw new IOException();
        }
		
		
	}
	
	/**
	 * Reuses the decoded image's buffer as one index byte per pixel and builds an 8-bit
	 * IndexColorModel from the colour space's lookup stream. A 768-byte table with 3 components
	 * gives 256 entries. Any exception yields null.
	 */
	private BufferedImage buildIndexedImage() throws IOException {
		BufferedImage bi = null;
		try {
			ByteBuffer buf = resource.colorSpace.stream.streamBuffer;		
			buf.position(0); 
			
			BufferedImage tImg = readImage();
			// getData returns a copy, so the new raster wraps that copy rather than tImg's own
			// pixels.
			DataBuffer tRaster = tImg.getData().getDataBuffer();
			
			SampleModel sampleModel = new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, resource.width,resource.height,1,resource.width,new int[]{0});
			WritableRaster raster = Raster.createWritableRaster(sampleModel, tRaster, null);
			byte []bData = new byte[buf.limit()];
			buf.get(bData);
        	IndexColorModel icm = new IndexColorModel(8, bData.length/resource.colorSpace.numComponents , bData, 0, false);
        	bi = new BufferedImage(icm, raster, false, null);
		} catch (Exception ex) {
		}
		return bi;
	}
	
	  private byte[] readFully(String methodName, int len, InputStream imageIn, String fileEnd) throws IOException {
			byte [] buf = new byte[len];
			int pos = 0;
			// A single read may return fewer bytes than asked, so the loop continues until len
			// bytes are in; a result below 1 throws with the counts in the message.
			while (pos < len) {
				int res = imageIn.read(buf, pos, len - pos);
				if (res < 1) {
					throw new IOException(fileEnd + PDFPatternGraphicsState.decodeString("") + res + PageLayout.decodeString("") + pos + PDFPatternGraphicsState.decodeString("") + len);
				}
				pos += res;
			}
			return buf;
	  }
	  
	  /**
	   * For each 4-byte pixel, converts the first three bytes from luma and chroma (centred on
	   * 128) to RGB, clamps each to 0–255 and stores 255 minus each, leaving the fourth byte
	   * untouched. For Y=Cb=Cr=128 the RGB is 128,128,128 and the stored bytes are 127.
	   */
	  private void convertYcckToCmyk(WritableRaster raster) {		
			DataBuffer dataBuff = raster.getDataBuffer();	
			if (dataBuff instanceof DataBufferByte) {	
				DataBufferByte dataBuffer = (DataBufferByte) dataBuff;
				byte[] buffer = dataBuffer.getData();
				double _red, _grn, _blu;
				
				for (int j = 0; j < buffer.length; j+=4) {
					double _luma = buffer[j] & 0xFF;
					double _cb   = (buffer[j+1] & 0xFF) - 128;
					double _cr   = (buffer[j+2] & 0xFF) - 128;
					_red = _luma + 1.402 * _cr;
					if (_red < 0.0) _red = 0.0;
					if (_red > 255.0) _red = 255.0;
					_grn = _luma - 0.3441363 * _cb - 0.71413636 * _cr;
					if (_grn < 0.0) _grn = 0.0;
					if (_grn > 255.0) _grn = 255.0;
					_blu = _luma + 1.7718 * _cb;
					if (_blu < 0.0) _blu = 0.0;
					if (_blu > 255.0) _blu = 255.0;
					buffer[j  ] = (byte) (255-_red);
					buffer[j+1] = (byte) (255-_grn);
					buffer[j+2] = (byte) (255-_blu);
				}
			}
	  }
	  
	  /**
	   * Reads raw raster samples and converts them with convertCMYKtoRGB at the resource size;
	   * when validColors is false, the bytes first pass through getAltImageBytes.
	   */
	  private BufferedImage readCmykImage() throws IOException {
		BufferedImage img = null;
        ByteBuffer buffer = imageStream.streamBuffer;
        buffer.position(0);          
        byte[] imgBytes = new byte[buffer.limit()];
        buffer.get(imgBytes, 0, buffer.limit());
        ByteArrayInputStream is = new ByteArrayInputStream(imgBytes);
                
		Iterator readers = ImageIO.getImageReadersByFormatName("");
		ImageReader reader = null;
		while (readers.hasNext()) {
		    reader = (ImageReader) readers.next();
		    if (reader.canReadRaster()) {
		        break;
		    }
		}
		 
		ImageInputStream iis = ImageIO.createImageInputStream(is);
		 
		reader.setInput(iis);
		WritableRaster raster = (WritableRaster) reader.readRaster(0, null);
		DataBufferByte dataBuff = (DataBufferByte) raster.getDataBuffer();
		byte[] inputDataBuff = dataBuff.getData();
		
		byte[] buff = null;
		if (!resource.colorSpace.validColors) {
			buff = resource.colorSpace.getAltImageBytes(inputDataBuff);
			img = convertCMYKtoRGB(ByteBuffer.wrap(buff,0,buff.length),resource.width,resource.height);
		} else {
			img = convertCMYKtoRGB(ByteBuffer.wrap(inputDataBuff,0,inputDataBuff.length),resource.width,resource.height);
		}
		return img;
	}
	  
	 /**
	  * Only the listed type and code pairs assign img; any other pair returns null.
	  */
	 private BufferedImage decodeByType() throws IOException, PDFException {
		BufferedImage img = null;
		int type = resource.colorSpace.type;
		ColorSpace2 cs = (ColorSpace2)resource.colorSpace;
    	int csc = cs.colorSpaceCode;
		
		// Dispatch on the colour space type, then on the colour space code
		switch(type) {
		case 0:
		case 2:
		case 11:
		case 17: {
			img = decodeMasked();
			break;
		}
		case 1:
		case 12:
		case 16: {
			img = readImageMasked();
			break;
		}
		case 3: {
			img = readRasterImage();
			break;
		}
		case 5: {
			img = buildIndexedImage();
			break;
		}
		case 23:
		case 25: {
			switch(csc) {
			case 7:
			case 12:
			case 13:
			case 18:
			case 20: {
				img = decodeAltImage();
				break;
			}
			case 8:
			case 11:
			case 14:
			case 19:
			case 21: {
				img = decodeWithDecodeArray();
				break;
			}
			case 9:
			case 10:
			case 15:
			case 22: {
				img = readCmykImage();
				break;
			}
			}
			break;
		}
		case 24: {
			switch(csc) {
			case 7:
			case 20: {
				img = readImageMasked();
				break;
			}
			case 8:
			case 21: {
				img = decodeMasked();
				break;
			}
			case 9:
			case 22: {
				img = readRasterImage();
				break;
			}
			}
			break;
		}
		} 
		
		return img;
	}

	
	/**
	 * Replaces each byte b with 0xFF - b, so 0 becomes 255 and 200 becomes 55; only byte-backed
	 * rasters are changed.
	 */
	private void invertRaster(WritableRaster raster) {
		DataBuffer dataBuff = raster.getDataBuffer();
		
		if (dataBuff instanceof DataBufferByte) {
			
			DataBufferByte dataBuffer = (DataBufferByte) dataBuff;
			
			byte[] buffer = dataBuffer.getData();
			
			byte whiteByte = (byte) 0xFF;
			
			for (int i = 0; i < buffer.length; i++) {
				byte b = buffer[i];
				b = (byte) (whiteByte - b);
				buffer[i] = b;
			}
		}
	}
	
	/**
	 * Always reads the first two bytes of the array. headerStart 'M' selects big-endian order and
	 * anything else little-endian, so bytes 0x00 0x10 give 16 in big-endian order.
	 */
	private int readUnsignedShort(
	            String methodName, byte[] jpegBytes, int headerStart) throws IOException {

		    int index = 0;
		    
		    if((index + 1) >= jpegBytes.length) throw new IOException();
		    
		    int ch1 = 0xFF & jpegBytes[index + 0];
		    int ch2 = 0xFF & jpegBytes[index + 1];
		    if(headerStart == 'M') 
		    	return (ch1 << 8) | (ch2 << 0);
		    return (ch2 << 8) | (ch1 << 0);
	}
	  
	  // Reads the first marker segment after SOI and checks it for an Adobe or Exif header
	  private void parseJpegHeader() throws IOException {
		// Needs the stream to start with FF D8, then scans byte by byte for the first FF followed
		// by a non-FF byte, which skips FF fill bytes; markbuf starts at zero, so the first pass
		// cannot match.
		InputStream imageIn = getStreamInputStream();
		byte[] SOI = new byte[] {(byte) 0xFF, (byte) 0xd8};
		checkMarker(imageIn, SOI, PageLayout.decodeString(""));
		int headerStart = 'M';
	    byte[] markbuf = new byte[2];
	    while (true) {
	      markbuf[0] = markbuf[1];
	      markbuf[1] = readByte(PDFPatternGraphicsState.decodeString(""), imageIn, PageLayout.decodeString(""));
	      if ((0xFF & markbuf[0]) == 0xFF && (0xFF & markbuf[1]) != 0xFF) break;
	    }
	    // The segment length includes its own two bytes, hence the marklen - 2 bytes of payload
	    // read next.
	    byte[] intbuf = readFully(PDFPatternGraphicsState.decodeString(""), 2, imageIn, PageLayout.decodeString(""));
	    int marklen = readUnsignedShort(PDFPatternGraphicsState.decodeString(""), intbuf, headerStart);
	    byte[] buf = readFully(PageLayout.decodeString(""), marklen - 2, imageIn, PDFPatternGraphicsState.decodeString(""));
	    // With this tag and at least 12 bytes, byte 11 holds the segment's transform value; a
	    // value of 2 marks the samples as YCCK.
	    if (buf.length >= 12 && buf[0] == 'A' && buf[1] == 'd' && buf[2] == 'o' && buf[3] == 'b' && buf[4] == 'e') {
	    	int bitDepth = buf[11] & 0xFF;
	    	if (bitDepth == COLOR_TYPE_CMYK) {
	    		colorTransform = COLOR_TYPE_YCCK;
	    	}
	    }
	    // An Exif-tagged segment of at least 12 bytes also selects YCCK conversion.
	    if (buf.length >= 12 && buf[0] == 'E' && buf[1] == 'x' && buf[2] == 'i' && buf[3] == 'f') {
    		colorTransform = COLOR_TYPE_YCCK;
    	}
	}
	  
      // Fallback decoder, loaded by reflection
      private BufferedImage decodeWithReflection() throws PDFException {
  		BufferedImage img = null;
  		
          try {  	  
        	  // Three classes are looked up by name at run time: one built from the image bytes,
        	  // one that holds it, and one whose static two-argument method makes the result,
        	  // whose no-argument method returns the image.
        	  Class factoryClass = Class.forName(PageLayout.decodeString(""));
        	  Class sourceClass = Class.forName(PDFPatternGraphicsState.decodeString(""));
        	  Class holderClass = Class.forName(PageLayout.decodeString(""));

        	  Class [] longArgClass = new Class[1];
        	  longArgClass[0] = byte[].class;
        	  Object [] longArgs = new Object[1];
        	  //Make a copy of the stream buffer
        	  ByteBuffer buffer = imageStream.streamBuffer;
              buffer.position(0);          
              byte[] imgBytes = new byte[buffer.limit()];
              buffer.get(imgBytes, 0, buffer.limit());
              // The position is reset to 0 so later readers of the shared buffer start at the
              // beginning.
              buffer.position(0);
        	  
        	  //Done copying
        	  longArgs[0] = imgBytes;
        	  Constructor sourceCons = sourceClass.getConstructor(longArgClass);
        	  Object sourceObj = sourceCons.newInstance(longArgs);

        	  Object holderObj = holderClass.newInstance();
        	  
        	  Class [] argClass = new Class[1];
        	  argClass[0] = Object.class;
        	  Method holderMethod = holderClass.getMethod(PDFPatternGraphicsState.decodeString(""), argClass);
        	  Object [] holderArgs = new Object [1];
        	  
        	  holderArgs[0] = sourceObj;
        	  holderMethod.invoke(holderObj, holderArgs);
        	  Class [] factoryArgClass = new Class[2];
        	  factoryArgClass[0] = java.lang.String.class;
        	  factoryArgClass[1] = holderClass;
        	  Object [] factoryArgs = new Object[2];
        	  factoryArgs[0] = PageLayout.decodeString("");
        	  factoryArgs[1] = holderObj;
        	  
        	  Method factoryMethod = factoryClass.getMethod(PDFPatternGraphicsState.decodeString(""), factoryArgClass);
        	  Object resultObj = factoryMethod.invoke(null, factoryArgs);
        	  
        	  Class resultClass = resultObj.getClass();
        	  
        	  Method toImageMethod = resultClass.getMethod(PageLayout.decodeString(""), (Class[]) null);
        	  img = (BufferedImage)toImageMethod.invoke(resultObj, (Object[]) null); 
          } catch(Exception ex) {
              ex.printStackTrace();
              // Every failure, including a missing class, is printed and becomes a PDFException,
              // which callers rethrow rather than retry.
              throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.decodeString("")));
          }
          return img;
      }
      
      /**
       * With a soft mask, decodes through ImageIO or the reflection fallback and applies
       * getSoftMaskedImage; without one, it delegates to readImage.
       */
      private BufferedImage decodeMasked() throws IOException, PDFException {
    	BufferedImage results = null;  
  		if (resource.smaskInfo != null) {
  			BufferedImage fImg = null;
  			InputStream  iStream = getStreamInputStream();
  			
  			try {
  				fImg = ImageIO.read(iStream);
  				if (fImg == null) fImg = decodeWithReflection();
  			} catch (PDFException ex) {
  				throw ex;
  			} catch (Exception ex) {
  				fImg = decodeWithReflection();
  			}

  			results = getSoftMaskedImage(fImg);
  		} else {
  			results = readImage();
  		}
  		return results;	
      }
      
  	/**
  	 * Tries ImageIO first; a null result or any non-PDF exception switches to
  	 * decodeWithReflection, whose PDFException reaches the caller.
  	 */
  	private BufferedImage readImage() throws IOException, PDFException {
		BufferedImage img = null;
		InputStream iStream = getStreamInputStream();

			try {
				img = ImageIO.read(iStream);
				if (img == null) img = decodeWithReflection();
			} catch (PDFException ex) {
				throw ex;
			} catch (Exception ex) {
				img = decodeWithReflection();
			}
			
		return img;
	}
      
}
