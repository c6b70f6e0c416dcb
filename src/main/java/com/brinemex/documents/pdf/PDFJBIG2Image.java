/*
 * Turns a JBIG2-encoded image stream into a BufferedImage using the JBIG2 ImageIO reader. The
 * constructor finds a decode-parameters dictionary in the image's stream dictionary and keeps one
 * entry from it as globalsObject. constructImage then copies the source stream into memory and
 * decodes it with or without that globals stream. For stencil masks it recolours the one-bit
 * result with the fill colour. Any exception is reported to the base device instead of being
 * thrown.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.OCRSettings;
import com.brinemex.documents.office.OfficeDocumentParser;
import com.levigo.jbig2.JBIG2Globals;
import com.levigo.jbig2.JBIG2ImageReader;
import com.levigo.jbig2.JBIG2ImageReaderSpi;
import com.levigo.jbig2.JBIG2ReadParam;
import com.levigo.jbig2.io.DefaultInputStreamFactory;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.stream.ImageInputStream;

class PDFJBIG2Image extends BaseImageRenderer {             

	PDFObject globalsObject = null;	
	private static final long FORMAT_VERSION = 1L;

	/**
	 * Reads image index 0 with default parameters. When the decode array has exactly two entries,
	 * a sample of 0 is replaced by (int) decodeArray[0] and a sample of 1 by (int) decodeArray[1];
	 * for example, [1, 0] inverts the bitmap.
	 */
	public BufferedImage getBufferedImage( InputStream inputStream ) throws IOException, PDFException {

		DefaultInputStreamFactory dis = new DefaultInputStreamFactory();
		ImageInputStream iis = dis.getInputStream(inputStream);

		JBIG2ImageReader reader = new JBIG2ImageReader(new JBIG2ImageReaderSpi());
		reader.setInput(iis);                
		JBIG2ReadParam param = null ;
		BufferedImage image = reader.read(0, param);

		//Map the 0 and 1 samples to the values of the decode array
		if( imageInfo.decodeArray!= null && imageInfo.decodeArray.length == 2 ) {
			WritableRaster r = image.getRaster();
			double zeroVal = imageInfo.decodeArray[0], oneVal = imageInfo.decodeArray[1];
			int sample = 0;

			// Each pixel is read once before it is written, so a swapping decode array such as [1,
			// 0] cannot flip a value back.
			for(int w=0; w<image.getWidth(); w++) {
				for(int h=0; h<image.getHeight(); h++) {
					sample = r.getSample(w, h, 0);
					if (sample == 0) {
						r.setSample(w, h, 0, (int)zeroVal) ;                        
					} else if( sample == 1 ) {
						r.setSample(w, h, 0, (int)oneVal) ;
					}
				}
			}
		}

		// Closes only the image input stream; the caller closes the underlying byte stream.
		iis.close();
		return image;
	}    

	public BufferedImage getBufferedImage(InputStream inputStream, 
			InputStream globalsStream) throws IOException, PDFException {

		DefaultInputStreamFactory dis = new DefaultInputStreamFactory();
		ImageInputStream iis = dis.getInputStream(inputStream);
		ImageInputStream gis = dis.getInputStream(globalsStream);

		//Get the JBIG2 globals information if any
		JBIG2ImageReader reader = new JBIG2ImageReader(new JBIG2ImageReaderSpi());
		// The globals have to be parsed and attached to the reader before read, because the page
		// segments may refer to symbols defined in them.
		JBIG2Globals globals = reader.processGlobals(gis);

		//Pass the JBIG2 globals into image reader
		reader.setInput(iis);
		reader.setGlobals(globals);

		JBIG2ReadParam param = null ;
		BufferedImage image = reader.read(0, param);

		iis.close();
		return image;
	}

	@Override
	public BufferedImage constructImage() {

		BufferedImage image = null ;

		try {
			super.constructImage();           

			// The buffer is copied into a byte array so it can be wrapped as an InputStream for
			// the reader.
			byte byteDataArray[] = new byte[source.streamBuffer.capacity()];
			source.streamBuffer.get(byteDataArray, 0, source.streamBuffer.capacity()); 
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteDataArray);                         

			if( globalsObject!= null ) {

				//Get the globals stream
				PDFStream globalsStream = (PDFStream)imageInfo.baseDevice.getObject(globalsObject);                
				globalsStream.decompress();                                

				byte globalsDataArray[] = new byte[globalsStream.streamBuffer.capacity()];
				globalsStream.streamBuffer.get(globalsDataArray, 0, globalsDataArray.length); 
				ByteArrayInputStream globalsInputStream = new ByteArrayInputStream(globalsDataArray);

				image = getBufferedImage(byteArrayInputStream, globalsInputStream);                    
				globalsInputStream.close();
			} else {
				image = getBufferedImage(byteArrayInputStream);                
			}

			byteArrayInputStream.close();

			//Release the memory used by the stream if it is not an inline stream
			if ( imageInfo.inlineStream == false ) {
				source = null ;
			}

			//Apply the fill colour if the image is a stencil mask
			if ( imageInfo.imageMask ) {
				//Create a new indexmodel for a 1 bit unipacked source image
				byte fillColorRed = (byte)imageInfo.fillColor.getRed() ;     
				byte fillColorGreen = (byte)imageInfo.fillColor.getGreen() ;
				byte fillColorBlue = (byte)imageInfo.fillColor.getBlue() ;

				// Entry 0 is white with alpha 0 and entry 1 is the fill colour with full alpha, so
				// 0 samples stay transparent and 1 samples are painted.
				IndexColorModel colormodel = new IndexColorModel(
						1,   // number of bits each pixel occupies
						2,   // number of entries in the color map
						new byte[] {(byte) 0xff, (byte) 0xff, (byte) 0xff, 0, fillColorRed, fillColorGreen, fillColorBlue, (byte) 0xff },   // color component array
						0, // starting offset in the color component array
						true         // indicates whether alpha values are contained in the cmap array
						);        

				// The new image reuses the decoded raster; only the colour model changes, so no
				// pixel data is copied.
				image = new BufferedImage(colormodel, image.getRaster(), false, null) ;
			}

		} catch ( Exception ex ) {                
			// Returns whatever image had been built so far, or null if decoding itself failed.
			imageInfo.baseDevice.sendRenderError(ex);
		}
		return image ;
	}

	PDFJBIG2Image (PDFImageInfo info) throws IOException, PDFException {
		super(info);
		// The decode parameters may be a single dictionary or an array of them.
		PDFObject decodeParmsObject = this.imageInfo.baseDevice.getObject( this.imageInfo.streamDict.getValue( new PDFName( "" ) ) );

		if( decodeParmsObject != null ) {
			PDFDict decodeParmsDict = null;

			if( decodeParmsObject instanceof PDFArray ) {
				PDFArray decodeParmsArray = (PDFArray)decodeParmsObject;		
				// When the array holds several dictionaries, the last one wins, because each match
				// overwrites decodeParmsDict.
				for(int i=0; i < decodeParmsArray.getList().size() ; i++) {
					if( decodeParmsArray.getList().get(i) instanceof PDFDict ) {
						decodeParmsDict = (PDFDict)decodeParmsArray.getList().get( i );					
					}
				}          

				globalsObject = decodeParmsDict.getValue(new PDFName(OfficeDocumentParser.decodeString("")));					
			} else if( decodeParmsObject instanceof PDFDict ) {
				decodeParmsDict = (PDFDict)decodeParmsObject;
				globalsObject = decodeParmsDict.getValue(new PDFName(OCRSettings.decodeString("")));
			}
		}	
	}                
}
