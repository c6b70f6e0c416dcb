/*
 * Builds the pixel data for one PDF image stream from its dictionary and bytes. The constructor
 * reads the size, bit depth and optional decode array. When a Filter is present, it branches on
 * the last filter code the renderer reports. For code 6 it decodes the bytes into a raster, trying
 * ImageIO first and then classes loaded by reflection. For code 9 it hands the stream to a
 * Jbig2Image decoder, and for any other code, or no filter, it keeps the decompressed bytes. On
 * the byte paths, a present decode array remaps the samples in place before they are stored in
 * imageData.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.office.MainDocumentParser;
import com.brinemex.documents.txt.TXTReaderFormatterSettings;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

/** Image data read from a PDF image stream */
class ImageXObject implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Read from the dictionary's Width entry; stays 0 when the constructor is given something
     * other than a PDFStream.
     */
    int width;

    int height;

    /**
     * Holds the decoded raster bytes, the copied and remapped stream bytes, or the stream's own
     * buffer when there is neither a filter nor a decode array; stays null on the Jbig2Image path.
     */
    ByteBuffer imageData;

    /**
     * Set only on the filter code 9 path; otherwise null.
     */
    ImageDecoder decoder;

    /**
     * Bits per sample, used by applyDecodeArray to derive the largest sample value.
     */
    int bitsPerComponent;

    /**
     * Numbers from the dictionary array read at construction; null when that entry is absent, and
     * only the first two entries are used when remapping samples.
     */
    float[] decodeArray;


    /** Tries to decode the image through classes loaded by reflection */
    private BufferedImage decodeImage(ByteArrayInputStream bis) throws PDFException
    {
        BufferedImage bufImage = null;
        try
        {
            // The three class names and the method names below come from decoded strings, so the
            // classes that answer are fixed only at run time; a missing class or method lands in
            // the catch below.
            Class<?> factoryClass =
                    Class.forName(MainDocumentParser.decodeString(""));//$NON-NLS-1$
            Class<?> inputClass =
                    Class.forName(TXTReaderFormatterSettings.decodeText(""));//$NON-NLS-1$
            Class<?> paramClass =
                    Class.forName(MainDocumentParser.decodeString(""));//$NON-NLS-1$

            Class<?>[] argTypClass = new Class[1];
            argTypClass[0] = byte[].class;

            Object[] argObj = new Object[1];
            // read from the start, the stream may already have been consumed
            bis.reset();
            // Nothing marks this stream here, so reset returns to offset 0 and available() is the
            // full byte count; the second reset leaves the stream at the start again for the
            // caller.
            byte[] byteArray = new byte[bis.available()];
            bis.read(byteArray);
            bis.reset();
            argObj[0] = byteArray;

            Class noPartypes[] = new Class[] {};

            Object[] noPara = new Object[] {};
            // The input object is built through its constructor that takes a byte array, and the
            // parameter object through its public no-argument constructor.
            Constructor con = inputClass.getConstructor(argTypClass);
            Object input = con.newInstance(argObj);

            Object params = paramClass.newInstance();
            // The parameter object receives the input object through a one-argument method
            // declared to take Object.
            Method method =
                    paramClass.getMethod(
                            TXTReaderFormatterSettings.decodeText(""), new Class[] {Object.class});

            Object[] arg = {input};
            method.invoke(params, arg);
            argTypClass = new Class[2];
            argTypClass[0] = String.class;
            argTypClass[1] = paramClass;

            arg = new Object[2];
            arg[0] = MainDocumentParser.decodeString(""); //$NON-NLS-1$
            arg[1] = params;

            // A static method on the factory class, taking a String and the parameter object,
            // produces the decoded object; a no-argument method on that object then yields the
            // BufferedImage.
            method = factoryClass.getMethod(TXTReaderFormatterSettings.decodeText(""), argTypClass);

            Object decoded = method.invoke(null, arg);

            Class decodedClass = decoded.getClass();

            method = decodedClass.getMethod(MainDocumentParser.decodeString(""), noPartypes); //$NON-NLS-1$

            bufImage = (BufferedImage) method.invoke(decoded, noPara);

        }
        catch (Exception ne)
        {
            // Every reflective failure is printed and rethrown as a PDFException, so a null result
            // comes back only when the final method itself returns null.
            ne.printStackTrace();
            throw new PDFException(
                    ExceptionMessages.getString(TXTReaderFormatterSettings.decodeText("")));//$NON-NLS-1$
        }
        return bufImage;
    }


    ImageXObject(PDFObject imgObj, ContentStreamRenderer renderer) throws PDFException, IOException
    {
        // A null or non-stream object leaves every field at its default, so imageData and decoder
        // both stay null.
        if (imgObj == null || !(imgObj instanceof PDFStream))
        {
            return;
        }
        PDFStream imgStream = (PDFStream) imgObj;

        // Width, Height and BitsPerComponent are cast straight to PDFNumber, so each must be
        // present as a number.
        width =
                ((PDFNumber) imgStream.streamDict.getValue(new PDFName("Width")))
                        .getInt();
        height =
                ((PDFNumber) imgStream.streamDict.getValue(new PDFName("Height")))
                        .getInt();
        bitsPerComponent =
                ((PDFNumber) imgStream.streamDict
                        .getValue(new PDFName("BitsPerComponent"))).getInt();
        PDFArray array =
                (PDFArray) imgStream.streamDict.getValue(new PDFName(
                        MainDocumentParser.decodeString("")));//$NON-NLS-1$
        if (array != null)
        {
            // Each array entry is narrowed from the number's double value to float.
            decodeArray = new float[array.getList().size()];
            for (int i = 0; i < array.getList().size(); i++)
            {
                decodeArray[i] = (float) ((PDFNumber) array.getList().get(i)).getVal();
            }
        }

        if (imgStream.streamDict.getValue(new PDFName("Filter")) != null)
        {

            PDFObject filter =
                    (PDFObject) imgStream.streamDict
                            .getValue(new PDFName("Filter"));

            if (filter != null)
            {
                // Only the last code in the returned filter chain selects the branch, while
                // decompByFilters runs the whole chain on the stream in both branches.
                int[] filterType = renderer.getDecompFilterType(filter);
                // filters are typically array
                // for now the last filter gives the pixel image
                // if the filter array gives DCT filter as the last element then the stream buffer
                // is holding the bytedata in the JPEG representation, not in the
                // Red,Green,Blue(RGB) representation
                // returning the image object; one can obtain the raster data for the BufferedImage
                // object
                if (filterType[filterType.length - 1] == 6)
                {
                    renderer.decompByFilters(filterType, imgStream);

                    // Copies limit() bytes from the buffer's current position, which assumes the
                    // decompressed buffer sits at position 0.
                    byte[] b = new byte[(int) imgStream.streamBuffer.limit()];
                    imgStream.streamBuffer.get(b, 0, b.length);

                    ByteArrayInputStream bis = new ByteArrayInputStream(b);

                    BufferedImage image = null;
                    WritableRaster r = null;

                    try
                    {
                        // ImageIO.read consumes the stream, which is why decodeImage resets it
                        // before reading.
                        image = ImageIO.read(bis);

                        if (image == null)
                        {
                            r = readRaster(bis);
                        }
                        // to obtain the raster, avoiding the jpeg color model
                        else
                        {
                            r = image.getRaster();
                        }
                    }
                    catch (PDFException e)
                    {
                        // A PDFException from the reflective path is rethrown here so the generic
                        // catch below does not run that same path a second time.
                        throw e;
                    }
                    catch (Exception e)
                    {
                        // try reading the raster from the ByteArrayInputStream
                        r = readRaster(bis);
                    }

                    // The cast requires a raster backed by bytes; bank 0 is taken as the pixel
                    // data and remapped in place.
                    DataBuffer db = r.getDataBuffer();
                    DataBufferByte db1 = (DataBufferByte) db;
                    byte[] dby = db1.getData(0);

                    if (decodeArray != null)
                    {
                        applyDecodeArray(dby);
                    }

                    imageData = ByteBuffer.wrap(dby, 0, dby.length);

                }
                else
                {

                    // Other codes decompress first; the result either feeds a Jbig2Image decoder
                    // for code 9 or is copied out as raw samples.
                    renderer.decompByFilters(filterType, imgStream);
                    if (filterType[filterType.length - 1] == 9)
                    {
                        PDFImageResource imgRes =
                                new PDFImageResource(imgObj, false, renderer);
                        decoder = new Jbig2Image(imgRes);
                    }
                    else
                    {
                        byte[] b = new byte[(int) imgStream.streamBuffer.limit()];
                        imgStream.streamBuffer.get(b, 0, b.length);

                        if (decodeArray != null)
                        {
                            applyDecodeArray(b);
                        }
                        imageData = ByteBuffer.wrap(b, 0, b.length);
                    }
                }

            }
        }
        else
        {

            if (decodeArray != null)
            {
                // A copy is made so the decode mapping leaves the stream's own buffer unchanged.
                byte[] b = new byte[(int) imgStream.streamBuffer.limit()];
                imgStream.streamBuffer.get(b, 0, b.length);
                applyDecodeArray(b);
                imageData = ByteBuffer.wrap(b, 0, b.length);
            }
            else
            {
                // avoid image getting copied to a new stream object again
                imageData = imgStream.streamBuffer;
            }
        }

    }


    // maps each sample through the decode array; the range 0 to 1 leaves the pixels unchanged
    private void applyDecodeArray(byte[] b)
    {
        if (decodeArray == null)
        {
            return;
        }
        // For 8 bits per component maxVal is 255.
        int maxVal = (int) (Math.pow(2, bitsPerComponent) - 1);
        int decodeRangeMin = (int) decodeArray[0] / maxVal;
        int decodeRangeMax = (int) decodeArray[1] / maxVal;

        if (decodeRangeMin == 0 && decodeRangeMax == 1)
        {
            return;
        }
        // Each byte is one sample c and becomes (d0 + c*(d1-d0)/maxVal)*maxVal in float
        // arithmetic, then narrowed to a byte. With 8 bits and decode [1, 0], c = 200 gives (1 -
        // 0.784)*255 = 55, the inverted value. x and y both step with i, so samples are rewritten
        // in place.
        int x = 0, y = 0, c;
        for (int i = 0; i < b.length; i++, x++)
        {
            c = b[x] & 0xFF;
            c =
                    (int) ((decodeArray[0] + (c * (decodeArray[1] - decodeArray[0]) / maxVal)) * maxVal);
            b[y++] = (byte) c;
        }
        imageData = ByteBuffer.wrap(b, 0, b.length);

    }


    private WritableRaster readRaster(ByteArrayInputStream bis) throws PDFException
    {
        // Returns null only when decodeImage yields a null image; a lookup failure surfaces as its
        // PDFException instead.
        BufferedImage bufImage = decodeImage(bis);
        if (bufImage != null)
        {
            return bufImage.getRaster();
        }
        return null;
    }
}
