package com.brinemex.documents.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.graphics.Dimension;
import com.brinemex.documents.FileInfo;
import com.brinemex.documents.PageRangeSettings;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageTest {

    @TempDir
    Path dir;

    private static BufferedImage picture(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.RED);
        g.fillRect(0, 0, width, height);
        g.dispose();
        return image;
    }

    private File sequence(String format, String name, int frames) throws Exception {
        File file = dir.resolve(name).toFile();
        ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int i = 0; i < frames; i++)
                writer.writeToSequence(new IIOImage(picture(30 + i, 10), null, null), null);
            writer.endWriteSequence();
        }
        writer.dispose();
        return file;
    }

    @Test
    void loadsAPngWithItsPageAndFileInfo() throws Exception {
        File file = dir.resolve("a.png").toFile();
        ImageIO.write(picture(40, 20), "png", file);

        Image image = new Image();
        image.loadDocument(file.getPath(), null);
        assertEquals(1, image.getPageCount());
        assertEquals("image/png", image.getMIMEType());
        Dimension size = image.getPage(0).getPageSize().getPageDimension();
        assertEquals(40, size.getWidth());
        assertEquals(20, size.getHeight());

        FileInfo info = new Image().getFileInfo(file.getPath(), null);
        assertEquals("image/png", info.getMIMEType());
        assertEquals(1, info.getPageCount());
        assertEquals(file.length(), info.getFileSize());
    }

    @Test
    void everyTiffImageIsAPageButAnAnimatedGifIsOne() throws Exception {
        Image tiff = new Image();
        tiff.loadDocument(sequence("tiff", "b.tif", 2).getPath(), null);
        assertEquals(2, tiff.getPageCount());
        assertEquals(31, (int) tiff.getPage(1).getPageSize().getPageDimension().getWidth());

        Image gif = new Image();
        gif.loadDocument(sequence("gif", "c.gif", 3).getPath(), null);
        assertEquals(1, gif.getPageCount());
    }

    @Test
    void convertsPagesToAnImageFile() throws Exception {
        File file = dir.resolve("d.bmp").toFile();
        ImageIO.write(picture(40, 20), "bmp", file);
        Image source = new Image();
        source.loadDocument(file.getPath(), null);

        Image target = new Image();
        ImageEncoderSettings settings = new ImageEncoderSettings();
        settings.setMIMEType("image/png");
        target.setEncoderSettings(settings);
        target.copyFrom(source, new PageRangeSettings());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        target.save(out);

        BufferedImage written = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(40, written.getWidth());
        assertEquals(20, written.getHeight());
        assertEquals(0xFF0000, written.getRGB(20, 10) & 0xFFFFFF);
    }

    @Test
    void pagesAreScaledIntoTheRequestedPageSizeKeepingTheirAspect() throws Exception {
        File file = dir.resolve("e.png").toFile();
        ImageIO.write(picture(40, 20), "png", file);
        Image source = new Image();
        source.loadDocument(file.getPath(), null);

        Image target = new Image();
        ImageEncoderSettings settings = new ImageEncoderSettings();
        settings.setMIMEType("image/png");
        settings.setRelativePageSizePercent(new RelativePageSizePercent(200, 50));
        settings.setPageSizingMode(PageSizingMode.USE_RELATIVE_SIZE);
        settings.setPageScaling(PageScaling.FIT_TO_PAGE_WITH_ASPECT);
        target.setEncoderSettings(settings);
        target.copyFrom(source, new PageRangeSettings());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        target.save(out);

        BufferedImage written = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
        // an 80 x 10 page; the 40 x 20 picture halved to 20 x 10 at its top left
        assertEquals(80, written.getWidth());
        assertEquals(10, written.getHeight());
        assertEquals(0xFF0000, written.getRGB(10, 5) & 0xFFFFFF);
        assertEquals(0xFFFFFF, written.getRGB(60, 5) & 0xFFFFFF);
    }

    @Test
    void compressionQualityOutsideZeroToOneIsRefused() {
        ImageEncoderSettings settings = new ImageEncoderSettings();
        assertThrows(DocumentStudioException.class, () -> settings.setCompressionQuality(1.5f));
    }
}
