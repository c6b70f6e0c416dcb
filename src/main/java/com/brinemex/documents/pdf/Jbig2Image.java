/*
 * Decodes a JBIG2 image stream into a BufferedImage using the levigo JBIG2 ImageIO reader. The
 * constructor looks in the stream dictionary's looked-up entry for a globals object, which may sit
 * in a dictionary or in an array of dictionaries. constructImage copies the stream bytes and
 * decodes them with or without the resolved globals stream. It then recolors image masks with the
 * fill color. Any failure goes to the base device's render error handler.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.dom.SearchElement;
import com.brinemex.documents.dom.Styles;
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

class Jbig2Image extends ImageDecoder {

	private static final  long serialVersion = 1L;

    /**
     * Null when no globals were found; constructImage uses it to choose between the two decoding
     * overloads.
     */
    PDFObject globalsObject = null;

    @Override
    public BufferedImage constructImage() {
        BufferedImage image = null;
        try {
            super.constructImage();

            // The bytes are copied into an array so the decoder can read from an in-memory stream.
            byte[] imageData = new byte[stream.streamBuffer.capacity()];
            stream.streamBuffer.get(imageData, 0, stream.streamBuffer.capacity());
            ByteArrayInputStream imageStream = new ByteArrayInputStream(imageData);
            ByteArrayInputStream globalStream;
            if(globalsObject != null) {
                // The globals stream is resolved and decompressed before its bytes are copied, so
                // the reader gets decoded segment data.
                PDFStream globalsStream = (PDFStream) resource.baseDevice.getObject(globalsObject);
                globalsStream.decompress();
                byte[] streamData = new byte[globalsStream.streamBuffer.capacity()];
                globalsStream.streamBuffer.get(streamData, 0, streamData.length);
                globalStream = new ByteArrayInputStream(streamData);
                image = getBufferedImage(imageStream, globalStream);
                globalStream.close();
            } else {
                image = getBufferedImage(imageStream);
            }
            imageStream.close();
            // Inline images keep their stream. Other images drop the reference once they are
            // decoded.
            if(! resource.inline) {
                stream = null;
            }
            if(resource.imageMask) {
                byte R = (byte)resource.fillColor.getRed();
                byte G = (byte)resource.fillColor.getGreen();
                byte B = (byte)resource.fillColor.getBlue();
                // A 1-bit palette with alpha interleaved: index 0 is white with alpha 0, so it is
                // transparent, and index 1 is the fill color, opaque. With a red fill, set samples
                // paint red and clear samples show through. The decoded raster is reused, not
                // copied.
                IndexColorModel icm = new IndexColorModel(1, 2,
                        new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0,
                                R, G, B, (byte) 0xFF }, 0, true);
                image = new BufferedImage(icm, image.getRaster(), false, null);
            }
        } catch (Exception e) {
            // The method still returns whatever image was built before the failure, or null if
            // decoding never finished.
            resource.baseDevice.sendRenderError(e);
        }
        return image;
    }

    Jbig2Image(PDFImageResource resource) throws IOException, PDFException {
        super(resource);
        // The entry is resolved through the base device, so a direct object and a referenced one
        // are handled alike.
        PDFObject JBIG2Globals = this.resource.baseDevice.getObject(this.resource.streamDict.getValue(new PDFName("")));
        if(JBIG2Globals != null) {
            PDFDict filterDict = null;
            // In the array form the last dictionary wins, so for [null <<…>>] the second element
            // supplies the globals.
            if(JBIG2Globals instanceof PDFArray) {
                PDFArray obj = ((PDFArray)JBIG2Globals);
                for (int i = 0; i < obj.getList().size(); i++) {
                    if(obj.getList().get(i) instanceof PDFDict) {
                        filterDict = (PDFDict)obj.getList().get(i);
                    }
                }
                if(filterDict != null) {
                    globalsObject = filterDict.getValue(new PDFName(SearchElement.decodeString("")));
                }
            } else if(JBIG2Globals instanceof PDFDict) {
                globalsObject = ((PDFDict)JBIG2Globals).getValue(new PDFName(Styles.decodeString("")));
            }
        }
    }

    public BufferedImage getBufferedImage(InputStream imageInputStream,
            InputStream globalInputStream) throws IOException, PDFException {
        ImageInputStream iis;
        ImageInputStream iisg;
        BufferedImage bufferedImage;

        DefaultInputStreamFactory dIis = new DefaultInputStreamFactory();
        iis = dIis.getInputStream(imageInputStream);
        iisg = dIis.getInputStream(globalInputStream);
        JBIG2ImageReader reader = new JBIG2ImageReader(new JBIG2ImageReaderSpi(), true);
        // The globals must be parsed and attached before read, because page segments can refer to
        // global symbols.
        JBIG2Globals globals = reader.processGlobals(iisg);
        reader.setInput(iis);
        reader.setGlobals(globals);

        JBIG2ReadParam jbig2ReadParam = null;
        // Reads image index 0 with default parameters. Only the page stream is closed here; the
        // caller closes the globals input.
        bufferedImage = reader.read(0, jbig2ReadParam);
        iis.close();
        return bufferedImage;
    }

    public BufferedImage getBufferedImage(InputStream inputStream) throws IOException,
            PDFException {
        ImageInputStream iis;
        BufferedImage bufferedImage;
        DefaultInputStreamFactory dIis = new DefaultInputStreamFactory();
        iis = dIis.getInputStream(inputStream);
        JBIG2ImageReader reader = new JBIG2ImageReader(new JBIG2ImageReaderSpi(), true);
        reader.setInput(iis);

        JBIG2ReadParam jbig2ReadParam = null;
        bufferedImage = reader.read(0, jbig2ReadParam);
        // map sample values 0 and 1 through the two-entry decode array
        if (resource.decodeArray != null && resource.decodeArray.length == 2) {
            WritableRaster raster = bufferedImage.getRaster();
            // The decode values are truncated to int. For [1 0], sample 0 becomes 1 and sample 1
            // becomes 0, which inverts the image. Each pixel is read once, so no pixel is swapped
            // twice.
            double dPixelRepValue = resource.decodeArray[0];
            double dPixelPresenceValue = resource.decodeArray[1];
            int currentPixelValue = 0;
            for (int x = 0;x < bufferedImage.getWidth();x++) {
                for (int y = 0;y < bufferedImage.getHeight();y++) {
                    currentPixelValue = raster.getSample(x, y, 0);
                    if (currentPixelValue == 0) {
                        raster.setSample(x, y, 0, (int)dPixelRepValue);
                    } else if (currentPixelValue == 1) {
                        raster.setSample(x, y, 0, (int)dPixelPresenceValue);
                    }
                }
            }
        }
        iis.close();
        return bufferedImage;
    }
}
