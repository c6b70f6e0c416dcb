package com.brinemex.documents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brinemex.documents.image.Image;
import com.brinemex.documentstudio.Framework;

class DocumentManagerTest {

    @Test
    void anImageFileLoadsAsOnePageAndReportsItsFileInfo(@TempDir Path dir) throws Exception {
        File png = dir.resolve("picture.png").toFile();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] signature = { (byte) 0x89, 'P', 'N', 'G' };
        Framework.registerFormatSignature("image/png", 0, signature);
        try {
            DocumentManager manager = new DocumentManager();
            IDocument document = manager.loadDocument(png.getPath(), null, null);
            assertTrue(document instanceof Image);
            assertEquals(1, document.getPageCount());
            document.closeDocument();

            FileInfo info = manager.getFileInfo(png.getPath(), null);
            assertEquals("image/png", info.getMIMEType());
            assertEquals(1, info.getPageCount());
        } finally {
            Framework.unregisterFormatSignature("image/png", 0, signature);
        }
    }
}
