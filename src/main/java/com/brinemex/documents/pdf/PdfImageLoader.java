/*
 * Reads one raster image from a file stream with ImageIO and converts it into the colour space,
 * bit depth, pixel data and optional soft mask held in the fields inherited from PDFImage. The
 * constructor rewinds the stream and decodes at once, so a new instance is already filled.
 * decodeImage picks one of two nearly identical decoders by the running Java version. They differ
 * only for colour images with alpha, where they disagree on which byte of each four-byte pixel
 * holds alpha and on the order of the colour bytes.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.PageLayout;
import com.brinemex.documents.word.dom.LayoutEngine;

import java.awt.Transparency;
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

final class PdfImageLoader extends PDFImage {
    
    /**
     * Source of the encoded image, read once by whichever decoder runs, starting from the position
     * set in the constructor.
     */
    private FileImageInputStream imageStream;
    
    /**
     * Compares the major.minor version as a double: below 1.6 goes legacy, above it goes modern,
     * and exactly 1.6 is split by update number. For example 1.6.0_20 parses update 20 and goes
     * modern, while 1.6.0_17, or a string with no underscore (update stays 0), goes legacy.
     */
    private void decodeImage() throws IOException, PDFException {
        String strJavaVersion
                = getJavaMajorMinorVersion();
        double actualJavaVersion = Double.parseDouble(strJavaVersion);

        if (actualJavaVersion == 1.6) {
            int updateNum = 0;
            String strJavaVerWithUpdate
                    = getJavaVersionWithUpdate();
            // Everything after the first underscore must be digits, otherwise Integer.parseInt
            // throws NumberFormatException and no image is decoded.
            int uIndex = strJavaVerWithUpdate.indexOf('_');
            if (uIndex != -1) {
                updateNum = Integer.parseInt(strJavaVerWithUpdate.substring(uIndex + 1));
            }
            if (updateNum <= 17) {
                decodeImageLegacy();
            } else {
                decodeImageModern();
            }
        } else if (actualJavaVersion < 1.6) {
            this.decodeImageLegacy();
        } else {
            this.decodeImageModern();
        }
    }

    /**
     * Needs a byte-backed raster and an RGB or gray colour space, otherwise it throws
     * PDFException. It sets width, height, bitsPerComp, colorSpace and streamBuffer, plus
     * lookUpStream for indexed images and a soft mask when it finds transparency.
     */
    private void decodeImageLegacy() throws IOException, PDFException {
        BufferedImage bi = ImageIO.read(imageStream);
        int bpc;
        // The buffer type is checked first so that the DataBufferByte cast below cannot fail.
        DataBuffer db = bi.getData().getDataBuffer();
        if (!(db instanceof DataBufferByte)) {
            throw new PDFException(ExceptionMessages.getString(PageLayout.decodeString("")));
        }
        ColorModel cm = bi.getColorModel();
        ColorSpace cs = cm.getColorSpace();
        DataBufferByte dbByte = (DataBufferByte) (bi.getData().getDataBuffer());
        byte bankData[][] = dbByte.getBankData();
        width = bi.getWidth();
        height = bi.getHeight();
        // Each sample of an indexed image is a palette index, so bitsPerComp takes the whole pixel
        // size. The palette is flattened entry by entry, with each entry's components in order,
        // into mapSize * numComponents bytes; a 16-entry RGB palette gives 48 bytes.
        if (cm instanceof IndexColorModel) { //Indexed color
            IndexColorModel ICM = (IndexColorModel) cm;
            int mapSize = ICM.getMapSize();
            int numComponents = ICM.getNumColorComponents();
            bpc = ICM.getPixelSize();
            bitsPerComp = bpc;
            byte palette[] = new byte[mapSize * numComponents];
            int[] components = new int[numComponents];
            int i = 0;
            for (int m = 0; m < mapSize; m++) {
                ICM.getComponents(m, components, 0);
                for (int l = 0; l < components.length; l++) {
                    palette[i] = (byte) components[l];
                    i++;
                }
            }
            // The colour-space array is built by position: 0 a name, 1 the base space, 2 the
            // highest index value, 3 the palette stream. RGB palettes use mapSize - 1 there (15
            // for 16 entries), while gray palettes always use 1.
            ArrayList dictList = new ArrayList();
            dictList.add(0, new PDFName(""));
            switch (cs.getType()) {
                case ColorSpace.TYPE_RGB:
                    dictList.add(1, CS_DEVICE_RGB);
                    dictList.add(2, new PDFInteger(mapSize - 1));
                    break;
                case ColorSpace.TYPE_GRAY:
                    dictList.add(1, CS_DEVICE_GRAY);
                    dictList.add(2, new PDFInteger(1));
                    break;
                default:
                    throw new PDFException(ExceptionMessages.getString(LayoutEngine.decodeString("")) + cs.getName(cs.getType()) + ExceptionMessages.getString(PageLayout.decodeString("")));
            }
            lookUpStream = new PDFStream(new PDFDict(new HashMap()), ByteBuffer.wrap(palette));
            dictList.add(3, lookUpStream);
            colorSpace = new PDFArray(dictList);

            // Only bitmask transparency makes a mask. Each pixel's byte in bank 0 is compared with
            // the transparent index, giving 0 for transparent and 0xff otherwise, so a 10x10 image
            // gets a 100-byte mask.
            if (ICM.hasAlpha() && ICM.getTransparency() == Transparency.BITMASK) {
                byte mask[] = new byte[bi.getWidth() * bi.getHeight()];
                int transparentPixel = ICM.getTransparentPixel();
                for (i = 0; i < mask.length; i++) {
                    if ((bankData[0][i] & 0xff) == transparentPixel) {
                        mask[i] = 0;
                    } else {
                        mask[i] = (byte) 0xff;
                    }
                }
                createSMaskDict(bi.getWidth(), bi.getHeight(), mask);
            }
            // The pixel indices are copied unchanged, all banks in order, as the image data.
            PDFByteOutputStream byteStream = new PDFByteOutputStream();
            for (int k = 0; k < bankData.length; k++) {
                byteStream.write(bankData[k]);
            }
            // limit(size()) exposes only the bytes actually written from the backing array, and
            // slice() makes that range a buffer starting at position 0.
            streamBuffer = ((ByteBuffer) ByteBuffer.wrap(byteStream.getBuffer()).limit(byteStream.size())).slice();
        } else {
            // Direct colour maps straight to the device RGB or gray space, and any other colour
            // space type is rejected with its name in the message.
            switch (cs.getType()) {
                case ColorSpace.TYPE_RGB:
                    colorSpace = CS_DEVICE_RGB;
                    break;
                case ColorSpace.TYPE_GRAY:
                    colorSpace = CS_DEVICE_GRAY;
                    break;
                default:
                    throw new PDFException(ExceptionMessages.getString(LayoutEngine.decodeString("")) + cs.getName(cs.getType()) + ExceptionMessages.getString(PageLayout.decodeString("")));
            }
            if (cm.hasAlpha()) {
                // With alpha, the pixel size is split over the colour components plus one, e.g. 32
                // / (3 + 1) = 8.
                bitsPerComp = cm.getPixelSize() / (cm.getNumColorComponents() + 1);
                byte mask[] = new byte[(int) (width * height)];
                int maskIndex = 0;
                // The colour array is the whole bank minus one alpha byte per pixel: a 2x2 image
                // at four bytes per pixel has 16 bytes, so 4 go to the mask and 12 to colours.
                byte colours[] = new byte[(int) (bankData[0].length - (width * height))];
                int colourIndex = 0;
                // alphaCheck counts the place within each four-byte group, starting at 1. The
                // first three bytes are colour and the fourth is alpha, then it resets; the loop
                // stops once colours is full.
                int alphaCheck = 1;
                for (int i = 0; i < bankData[0].length; i++) {
                    if (alphaCheck == 4) {
                        mask[maskIndex] = bankData[0][i];
                        maskIndex++;
                        alphaCheck = 1;
                    } else {
                        if (colourIndex < colours.length) {
                            colours[colourIndex] = bankData[0][i];
                            colourIndex++;
                            alphaCheck++;
                        } else {
                            break;
                        }
                    }
                }
                createSMaskDict(bi.getWidth(), bi.getHeight(), mask);
                PDFByteOutputStream byteStream = new PDFByteOutputStream();
                byteStream.write(colours);
                streamBuffer = ((ByteBuffer) ByteBuffer.wrap(byteStream.getBuffer()).limit(byteStream.size())).slice();
            } else {
                // Without alpha, a 24-bit RGB pixel gives 24 / 3 = 8 bits per component, and all
                // banks are copied unchanged.
                bitsPerComp = cm.getPixelSize() / cm.getNumColorComponents();
                PDFByteOutputStream byteStream = new PDFByteOutputStream();
                for (int k = 0; k < bankData.length; k++) {
                    byteStream.write(bankData[k]);
                }
                streamBuffer = ((ByteBuffer) ByteBuffer.wrap(byteStream.getBuffer()).limit(byteStream.size())).slice();
            }
        }
    }

    /**
     * Rewinds to the start so decoding does not depend on where the caller left the stream, then
     * decodes at once, so decoding errors escape from the constructor.
     */
    PdfImageLoader(FileImageInputStream imageStream) throws IOException, PDFException {
        this.imageStream = imageStream;
        imageStream.seek(0);
        decodeImage();
    }

    /**
     * Same as decodeImageLegacy except in the alpha branch, where alpha is the first byte of each
     * four-byte pixel.
     */
    private void decodeImageModern() throws IOException, PDFException {
        BufferedImage bi = ImageIO.read(imageStream);
        int bpc;
        DataBuffer db = bi.getData().getDataBuffer();
        if (!(db instanceof DataBufferByte)) {
            throw new PDFException(ExceptionMessages.getString(LayoutEngine.decodeString("")));
        }
        ColorModel cm = bi.getColorModel();
        ColorSpace cs = cm.getColorSpace();
        DataBufferByte dbByte = (DataBufferByte) (bi.getData().getDataBuffer());
        byte bankData[][] = dbByte.getBankData();
        width = bi.getWidth();
        height = bi.getHeight();
        if (cm instanceof IndexColorModel) { //Indexed color
            IndexColorModel ICM = (IndexColorModel) cm;
            int mapSize = ICM.getMapSize();
            int numComponents = ICM.getNumColorComponents();
            bpc = ICM.getPixelSize();
            bitsPerComp = bpc;
            byte palette[] = new byte[mapSize * numComponents];
            int[] components = new int[numComponents];
            int i = 0;
            for (int m = 0; m < mapSize; m++) {
                ICM.getComponents(m, components, 0);
                for (int l = 0; l < components.length; l++) {
                    palette[i] = (byte) components[l];
                    i++;
                }
            }
            ArrayList dictList = new ArrayList();
            dictList.add(0, new PDFName(""));
            switch (cs.getType()) {
                case ColorSpace.TYPE_RGB:
                    dictList.add(1, CS_DEVICE_RGB);
                    dictList.add(2, new PDFInteger(mapSize - 1));
                    break;
                case ColorSpace.TYPE_GRAY:
                    dictList.add(1, CS_DEVICE_GRAY);
                    dictList.add(2, new PDFInteger(1));
                    break;
                default:
                    throw new PDFException(ExceptionMessages.getString(PageLayout.decodeString("")) + cs.getName(cs.getType()) + ExceptionMessages.getString(LayoutEngine.decodeString("")));
            }
            lookUpStream = new PDFStream(new PDFDict(new HashMap()), ByteBuffer.wrap(palette));
            dictList.add(3, lookUpStream);
            colorSpace = new PDFArray(dictList);

            if (ICM.hasAlpha() && ICM.getTransparency() == Transparency.BITMASK) {
                byte mask[] = new byte[bi.getWidth() * bi.getHeight()];
                int transparentPixel = ICM.getTransparentPixel();
                for (i = 0; i < mask.length; i++) {
                    if ((bankData[0][i] & 0xff) == transparentPixel) {
                        mask[i] = 0;
                    } else {
                        mask[i] = (byte) 0xff;
                    }
                }
                createSMaskDict(bi.getWidth(), bi.getHeight(), mask);
            }
            PDFByteOutputStream byteStream = new PDFByteOutputStream();
            for (int k = 0; k < bankData.length; k++) {
                byteStream.write(bankData[k]);
            }
            streamBuffer = ((ByteBuffer) ByteBuffer.wrap(byteStream.getBuffer()).limit(byteStream.size())).slice();
        } else {
            switch (cs.getType()) {
                case ColorSpace.TYPE_RGB:
                    colorSpace = CS_DEVICE_RGB;
                    break;
                case ColorSpace.TYPE_GRAY:
                    colorSpace = CS_DEVICE_GRAY;
                    break;
                default:
                    throw new PDFException(ExceptionMessages.getString(PageLayout.decodeString("")) + cs.getName(cs.getType()) + ExceptionMessages.getString(LayoutEngine.decodeString("")));
            }
            if (cm.hasAlpha()) {
                bitsPerComp = cm.getPixelSize() / (cm.getNumColorComponents() + 1);
                byte mask[] = new byte[(int) (width * height)];
                int maskIndex = 0;
                byte colours[] = new byte[(int) (bankData[0].length - (width * height))];
                int colourIndex = 0;
                // Bytes where i % 4 == 0 go to the mask. For the first pixel, i=1 (colourIndex 0)
                // writes colours[2], i=2 (colourIndex 1) writes colours[1] and i=3 (colourIndex 2)
                // writes colours[0]. colourIndex moves up by one per byte, while the remainder
                // chooses the slot.
                for (int i = 0; i < bankData[0].length; i++) {
                    if (i % 4 == 0) {
                        mask[maskIndex] = bankData[0][i];
                        maskIndex++;
                    } else {
                        if (colourIndex < colours.length) {
                            // reverse the order of the three colour bytes in each pixel
                            switch (i % 4) {
                                case 1:
                                    colours[colourIndex + 2] = bankData[0][i];
                                    break;
                                case 2:
                                    colours[colourIndex] = bankData[0][i];
                                    break;
                                case 3:
                                    colours[colourIndex - 2] = bankData[0][i];
                                    break;

                            }
                            colourIndex++;
                        } else {
                            break;
                        }
                    }
                }
                createSMaskDict(bi.getWidth(), bi.getHeight(), mask);
                PDFByteOutputStream byteStream = new PDFByteOutputStream();
                byteStream.write(colours);
                streamBuffer = ((ByteBuffer) ByteBuffer.wrap(byteStream.getBuffer()).limit(byteStream.size())).slice();
            } else {
                bitsPerComp = cm.getPixelSize() / cm.getNumColorComponents();
                PDFByteOutputStream byteStream = new PDFByteOutputStream();
                for (int k = 0; k < bankData.length; k++) {
                    byteStream.write(bankData[k]);
                }
                streamBuffer = ((ByteBuffer) ByteBuffer.wrap(byteStream.getBuffer()).limit(byteStream.size())).slice();
            }
        }
    }
}
