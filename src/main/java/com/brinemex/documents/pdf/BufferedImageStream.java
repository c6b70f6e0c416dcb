/*
 * Turns an image read through ImageIO into the fields of a PDF image: width, height, bits per
 * component, a color space (DeviceRGB, DeviceGray or an Indexed array with a palette stream), the
 * sample bytes in streamBuffer and, for images with transparency, a soft mask built through
 * createSMaskDict. The constructor rewinds the input and lets loadImageByVersion pick one of two
 * decoders. The decoders differ only in how they split four-sample pixels into alpha and color.
 * Both need a byte-backed raster and an RGB or gray color space, and throw PDFException otherwise.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.dom.TableCell;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageInputStream;

final class BufferedImageStream extends PDFImage {

    /**
     * Source stream, rewound by the constructor and then read once by ImageIO in whichever decoder
     * runs.
     */
    private FileImageInputStream imageInput;

    /**
     * Picks the decoding path by Java version: versions below 1.6 and
     * 1.6 up to update 17 use the legacy alpha channel layout, later
     * versions the reordered one.
     * @throws IOException, PDFException
     */
    private void loadImageByVersion() throws IOException, PDFException {

        String ver = getJavaMajorMinorVersion();
        // The major.minor string, e.g. 1.6, is compared as a double, and only exact equality with
        // 1.6 leads to the update check.
        double verNum = Double.parseDouble(ver);

        if (verNum == 1.6) {
            int verUpdateNum = 0;
            String fullVersion = getJavaVersionWithUpdate();
            // The update number follows the underscore, so 1.6.0_18 gives 18 and takes
            // decodeRaster, while 1.6.0_17 gives 17 and takes decodeLegacy; with no underscore the
            // update stays 0 and the legacy path is used.
            int indexOfUnder = fullVersion.indexOf('_');
            if (indexOfUnder != -1) {
                verUpdateNum = Integer.parseInt(fullVersion.substring(indexOfUnder+1));
            }
            if (verUpdateNum <= 17) {
                decodeLegacy();
            } else {
                decodeRaster();
            }
        } else if (verNum < 1.6) {
            decodeLegacy();
        } else {
            decodeRaster();
        }
    }

    /**
     * Java versions after 1.6 update 17
     * @throws IOException, PDFException
     */
    private void decodeRaster() throws IOException, PDFException {

        BufferedImage image = ImageIO.read(this.imageInput);
        DataBuffer dataBuffer = image.getData().getDataBuffer();
        // Only rasters backed by byte arrays are handled, because every later step reads
        // data[bank][i] as one byte per sample.
        if(!(dataBuffer instanceof DataBufferByte)) {
            throw new PDFException(ExceptionMessages.getString(TableCell.decodeString("")));
        }

        ColorModel colorModel = image.getColorModel();
        ColorSpace imageColorSpace = colorModel.getColorSpace();
        PDFArray indexedSpace = null;
        // The bank arrays hold the raw samples; all later steps read from these.
        byte[][] data = ((DataBufferByte)image.getData().getDataBuffer()).getBankData();

        this.width = image.getWidth();
        this.height = image.getHeight();

        // Palette images become a PDF Indexed color space, and their index bytes are kept as the
        // pixel data.
        if (colorModel instanceof IndexColorModel) {
            IndexColorModel indexModel = (IndexColorModel)colorModel;
            int mapSize = indexModel.getMapSize();
            int componentCount = indexModel.getNumColorComponents();
            this.bitsPerComp = indexModel.getPixelSize();
            // The palette holds componentCount bytes per entry in entry order, e.g. 256 entries of
            // 3 components give 768 bytes.
            byte[] palette = new byte[mapSize * componentCount];
            int[] components = new int[componentCount];
            int paletteIndex = 0;

            for(int entry = 0; entry < mapSize; ++entry) {
                indexModel.getComponents(entry, components, 0);
                for(int component = 0; component < components.length; ++component) {
                    palette[paletteIndex++] = (byte)components[component];
                }
            }
            // Entries follow the Indexed array layout: a name, the base space, the highest index
            // and the lookup stream.
            ArrayList spaceEntries = new ArrayList();
            spaceEntries.add(0, new PDFName(""));
            int colorSpaceType;
            // getType values 5 and 6 are ColorSpace.TYPE_RGB and TYPE_GRAY; any other space is
            // rejected with its name in the message.
            switch(colorSpaceType = imageColorSpace.getType()) {
                case 5:
                    spaceEntries.add(1, CS_DEVICE_RGB);
                    // Added without an index, so it lands at position 2; the highest index is
                    // 2^bitsPerComp - 1, e.g. 8 bits give 255.
                    spaceEntries.add(Integer.valueOf((int)Math.pow(2.0D, (double)this.bitsPerComp) - 1));
                    break;
                case 6:
                    spaceEntries.add(1, CS_DEVICE_GRAY);
                    spaceEntries.add(2, new PDFInteger(1));
                    break;
                default:
                    throw new PDFException(ExceptionMessages.getString(PDFTextFontInfo.decode(""))+imageColorSpace.getName(colorSpaceType)+ExceptionMessages.getString(TableCell.decodeString("")));
            }

            // The palette stream is kept in lookUpStream and also placed in the array at position
            // 3.
            this.lookUpStream = new PDFStream(new PDFDict(new HashMap()), ByteBuffer.wrap(palette));
            spaceEntries.add(3, this.lookUpStream);
            indexedSpace = new PDFArray(spaceEntries);
            this.colorSpace = indexedSpace;
            // Transparency value 2 is Transparency.BITMASK, where each pixel is either fully
            // opaque or fully transparent.
            if(indexModel.hasAlpha() && indexModel.getTransparency() == 2) {
                byte[] maskBytes = new byte[image.getWidth() * image.getHeight()];
                int transparentPixel = indexModel.getTransparentPixel();

                // One mask byte per pixel: 0 where the index, read unsigned from the first bank,
                // equals the transparent index, and 0xFF (-1) elsewhere.
                for(int pixel = 0; pixel < maskBytes.length; ++pixel) {
                    if ((data[0][pixel] & 0xFF) == transparentPixel) {
                        maskBytes[pixel] = 0;
                    } else {
                        maskBytes[pixel] = -1;
                    }
                }
                this.createSMaskDict(image.getWidth(), image.getHeight(), maskBytes);
            }

            PDFByteOutputStream output = new PDFByteOutputStream();

            // Every bank is written one after another, in bank order.
            for(int bank = 0; bank < data.length; ++bank) {
                output.write(data[bank]);
            }

            // The output array can be longer than what was written, so the limit and slice leave a
            // buffer of exactly size() bytes.
            this.streamBuffer = ((ByteBuffer)ByteBuffer.wrap(output.getBuffer()).limit(output.size())).slice();
        } else {
            PDFName deviceSpace = null;
            int colorSpaceType;
            switch(colorSpaceType = imageColorSpace.getType()) {
                case 5:
                    deviceSpace = CS_DEVICE_RGB;
                    break;
                case 6:
                    deviceSpace = CS_DEVICE_GRAY;
                    break;
                default:
                    throw new PDFException(ExceptionMessages.getString(PDFTextFontInfo.decode(""))+imageColorSpace.getName(colorSpaceType)+ExceptionMessages.getString(TableCell.decodeString("")));
            }

            this.colorSpace = deviceSpace;
            // Here pixelSize includes the alpha sample, so e.g. 32 bits over 3 color components
            // plus alpha give 8 bits per component.
            if (colorModel.hasAlpha()) {
                this.bitsPerComp = colorModel.getPixelSize() / (colorModel.getNumColorComponents() + 1);
                byte[] alphaBytes = new byte[(int)(this.width * this.height)];
                int alphaIndex = 0;
                // Color bytes are all samples minus one alpha byte per pixel, e.g. a 2x2 image
                // with 16 samples gives 4 alpha and 12 color bytes.
                int initColorBytesLen = (int)(data[0].length - this.width * this.height);
                byte[] colorBytes = new byte[initColorBytesLen];
                int colorBytesIndex = 0;
                // samples are alpha first, followed by the color components in reverse order
                for(int pixNo = 0; pixNo < data[0].length; ++pixNo) {
                    if (pixNo % 4 == 0) {
                        alphaBytes[alphaIndex++] = data[0][pixNo];
                    } else {
                        // Stops as soon as every color slot is filled.
                        if (colorBytesIndex >= initColorBytesLen) {
                            break;
                        }
                        // Trace for one pixel A,s1,s2,s3 starting at colorBytesIndex k: s1 goes to
                        // k+2, s2 to k+1 and s3 to k, and the index ends at k+3.
                        switch(pixNo % 4) {
                            case 1:
                                colorBytes[colorBytesIndex + 2] = data[0][pixNo];
                                break;
                            case 2:
                                colorBytes[colorBytesIndex] = data[0][pixNo];
                                break;
                            case 3:
                                colorBytes[colorBytesIndex - 2] = data[0][pixNo];
                        }
                        ++colorBytesIndex;
                    }
                }
                // The alpha bytes become the soft mask, and only the color bytes form the image
                // stream.
                this.createSMaskDict(image.getWidth(), image.getHeight(), alphaBytes);
                PDFByteOutputStream colorOutput = new PDFByteOutputStream();
                colorOutput.write(colorBytes);
                this.streamBuffer = ((ByteBuffer)ByteBuffer.wrap(colorOutput.getBuffer()).limit(colorOutput.size())).slice();
            } else {
                // Without alpha every sample is color, e.g. 24 bits over 3 components give 8.
                this.bitsPerComp = colorModel.getPixelSize() / colorModel.getNumColorComponents();
                PDFByteOutputStream output = new PDFByteOutputStream();

                for(int bank = 0; bank < data.length; ++bank) {
                    output.write(data[bank]);
                }

                this.streamBuffer = ((ByteBuffer)ByteBuffer.wrap(output.getBuffer()).limit(output.size())).slice();
            }
        }
    }
    /**
     * Rewinds the input so ImageIO starts at the first byte, then decodes at once, so all image
     * fields are set when the constructor returns.
     */
    BufferedImageStream(FileImageInputStream input) throws IOException, PDFException {
        this.imageInput = input;
        input.seek(0L);
        this.loadImageByVersion();
    }

    /**
     * Same steps as decodeRaster except the alpha split, which here keeps color samples in their
     * read order.
     */
    private void decodeLegacy() throws IOException, PDFException {
        BufferedImage image = ImageIO.read(this.imageInput);
        DataBuffer dataBuffer = image.getData().getDataBuffer();
        if(!(dataBuffer instanceof DataBufferByte)) {
            throw new PDFException(ExceptionMessages.getString(PDFTextFontInfo.decode("")));
        }

        ColorModel colorModel = image.getColorModel();
        ColorSpace imageColorSpace = colorModel.getColorSpace();
        PDFArray indexedSpace = null;
        byte[][] data = ((DataBufferByte)image.getData().getDataBuffer()).getBankData();

        this.width = image.getWidth();
        this.height = image.getHeight();
        if(colorModel instanceof IndexColorModel) {
            IndexColorModel indexModel = (IndexColorModel)colorModel;
            int mapSize = indexModel.getMapSize();
            int componentCount = indexModel.getNumColorComponents();
            this.bitsPerComp = indexModel.getPixelSize();
            byte[] palette = new byte[mapSize * componentCount];
            int[] components = new int[componentCount];
            int paletteIndex = 0;

            for(int entry = 0; entry < mapSize; ++entry) {
                indexModel.getComponents(entry, components, 0);

                for(int component = 0; component < components.length; ++component) {
                    palette[paletteIndex++] = (byte)components[component];
                }
            }

            ArrayList spaceEntries = new ArrayList();
            spaceEntries.add(0, new PDFName(""));
            int colorSpaceType;
            switch(colorSpaceType = imageColorSpace.getType()) {
                case 5:
                    spaceEntries.add(1, CS_DEVICE_RGB);
                    spaceEntries.add(Integer.valueOf((int)Math.pow(2.0D, (double)this.bitsPerComp) - 1));
                    break;
                case 6:
                    spaceEntries.add(1, CS_DEVICE_GRAY);
                    spaceEntries.add(2, new PDFInteger(1));
                    break;
                default:
                    throw new PDFException(ExceptionMessages.getString(TableCell.decodeString(""))+imageColorSpace.getName(colorSpaceType)+ExceptionMessages.getString(PDFTextFontInfo.decode("")));
            }
            this.lookUpStream = new PDFStream(new PDFDict(new HashMap()), ByteBuffer.wrap(palette));
            spaceEntries.add(3, this.lookUpStream);
            indexedSpace = new PDFArray(spaceEntries);
            this.colorSpace = indexedSpace;
            // Same bitmask rule as in decodeRaster: 0 for the transparent index, 0xFF for every
            // other pixel.
            if(indexModel.hasAlpha() && indexModel.getTransparency() == 2) {
                byte[] maskBytes = new byte[image.getWidth() * image.getHeight()];
                int transparentPixel = indexModel.getTransparentPixel();
                for(int pixel = 0; pixel < maskBytes.length; ++pixel) {
                    if ((data[0][pixel] & 0xFF) == transparentPixel) {
                        maskBytes[pixel] = 0;
                    } else {
                        maskBytes[pixel] = -1;
                    }
                }
                this.createSMaskDict(image.getWidth(), image.getHeight(), maskBytes);
            }

            PDFByteOutputStream output = new PDFByteOutputStream();
            for(int bank = 0; bank < data.length; ++bank) {
                output.write(data[bank]);
            }

            this.streamBuffer = ((ByteBuffer)ByteBuffer.wrap(output.getBuffer()).limit(output.size())).slice();
        } else {
            PDFName deviceSpace = null;
            int colorSpaceType;
            switch(colorSpaceType = imageColorSpace.getType()) {
                case 5:
                    deviceSpace = CS_DEVICE_RGB;
                    break;
                case 6:
                    deviceSpace = CS_DEVICE_GRAY;
                    break;
                default:
                    throw new PDFException(ExceptionMessages.getString(TableCell.decodeString(""))+imageColorSpace.getName(colorSpaceType)+ExceptionMessages.getString(PDFTextFontInfo.decode("")));
            }
            this.colorSpace = deviceSpace;
            if (colorModel.hasAlpha()) {
                this.bitsPerComp = colorModel.getPixelSize() / (colorModel.getNumColorComponents() + 1);
                byte[] alphaBytes = new byte[(int)(this.width * this.height)];
                int alphaIndex = 0;
                int initColorBytesLen = (int)(data[0].length - this.width * this.height);
                byte[] colorBytes = new byte[initColorBytesLen];
                int colorBytesIndex = 0;
                // every fourth sample is alpha, the others are color components in order
                for(int sampleInPixel = 1, pixNo = 0; pixNo < data[0].length; ++pixNo) {
                    if (sampleInPixel == 4) {
                        alphaBytes[alphaIndex++] = data[0][pixNo];
                        sampleInPixel = 1;
                    } else {
                        if (colorBytesIndex >= initColorBytesLen) {
                            break;
                        }
                        colorBytes[colorBytesIndex] = data[0][pixNo];
                        ++colorBytesIndex;
                        ++sampleInPixel;
                    }
                }
                // Alpha goes to the soft mask while colorBytes alone become the stream data.
                this.createSMaskDict(image.getWidth(), image.getHeight(), alphaBytes);
                PDFByteOutputStream colorOutput = new PDFByteOutputStream();
                colorOutput.write(colorBytes);
                this.streamBuffer = ((ByteBuffer)ByteBuffer.wrap(colorOutput.getBuffer()).limit(colorOutput.size())).slice();
            } else {
                this.bitsPerComp = colorModel.getPixelSize() / colorModel.getNumColorComponents();
                PDFByteOutputStream output = new PDFByteOutputStream();
                for(int bank = 0; bank < data.length; ++bank) {
                    output.write(data[bank]);
                }
                this.streamBuffer = ((ByteBuffer)ByteBuffer.wrap(output.getBuffer()).limit(output.size())).slice();
            }
        }
    }
}
