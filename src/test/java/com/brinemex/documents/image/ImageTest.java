package com.brinemex.documents.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.graphics.Dimension;
import com.brinemex.documents.FileInfo;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.rtf.RTF;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Path;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The image engine. Loading an image file is not tested: reading its resolution asks the image
 * metadata for a format whose name is a hidden string. Saving is not tested either: the trial
 * watermark, a hidden string, is scaled to the page in a loop that never ends while it is empty.
 * Pages to copy come from RTF documents written here.
 */
class ImageTest {

    @TempDir
    Path dir;

    private File sequence(String format, String name, int frames) throws Exception {
        File file = dir.resolve(name).toFile();
        ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int i = 0; i < frames; i++)
                writer.writeToSequence(new IIOImage(new BufferedImage(30 + i, 10, BufferedImage.TYPE_INT_RGB), null, null), null);
            writer.endWriteSequence();
        }
        writer.dispose();
        return file;
    }

    /**
     * A one-page document of the given width in points, 20 pt high: an RTF without text (any
     * paragraph would resolve its fonts through FontManager, which reaches a hidden string).
     */
    static RTF page(int width) throws Exception {
        RTF rtf = new RTF();
        String source = "{\\rtf1\\ansi\\paperw" + width * 20 + "\\paperh400}";
        rtf.loadDocument(new ByteArrayInputStream(source.getBytes("US-ASCII")), null);
        return rtf;
    }

    @Test
    void fileInfoCountsEveryTiffImageAsAPageButAnAnimatedGifAsOne() throws Exception {
        File png = dir.resolve("a.png").toFile();
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        FileInfo info = new Image().getFileInfo(png.getPath(), null);
        assertEquals("image/png", info.getMIMEType());
        assertEquals(1, info.getPageCount());
        assertEquals(png.length(), info.getFileSize());

        assertEquals(2, new Image().getFileInfo(sequence("tiff", "b.tif", 2).getPath(), null).getPageCount());
        assertEquals(1, new Image().getFileInfo(sequence("gif", "c.gif", 3).getPath(), null).getPageCount());
    }

    @Test
    void copiedPagesKeepTheirSizeOrTakeTheRequestedRelativeSize() throws Exception {
        Image target = new Image();
        ImageEncoderSettings settings = new ImageEncoderSettings();
        settings.setMIMEType("image/png");
        target.setEncoderSettings(settings);
        target.copyFrom(page(40), new PageRangeSettings());
        Dimension size = target.getPage(0).getPageSize().getPageDimension();
        assertEquals(40, size.getWidth(), 0.01);
        assertEquals(20, size.getHeight(), 0.01);

        Image scaled = new Image();
        settings = new ImageEncoderSettings();
        settings.setMIMEType("image/png");
        settings.setRelativePageSizePercent(new RelativePageSizePercent(200, 50));
        settings.setPageSizingMode(PageSizingMode.USE_RELATIVE_SIZE);
        scaled.setEncoderSettings(settings);
        scaled.copyFrom(page(40), new PageRangeSettings());
        size = scaled.getPage(0).getPageSize().getPageDimension();
        assertEquals(80, size.getWidth(), 0.01);
        assertEquals(10, size.getHeight(), 0.01);
    }

    @Test
    void compressionQualityOutsideZeroToOneIsRefused() {
        ImageEncoderSettings settings = new ImageEncoderSettings();
        assertThrows(DocumentStudioException.class, () -> settings.setCompressionQuality(1.5f));
    }
}
