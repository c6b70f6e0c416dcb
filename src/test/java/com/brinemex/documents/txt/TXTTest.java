package com.brinemex.documents.txt;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinemex.core.dom.IPage;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

/**
 * Loads empty texts: a text with characters lays out paragraphs, whose fonts come from FontManager
 * and so reach a hidden string.
 */
class TXTTest {

    @Test
    void aSecondTextLoadedIntoTheSameInstanceIsLaidOutAnew() throws Exception {
        TXT document = new TXT();
        document.loadDocument(new ByteArrayInputStream(new byte[0]), null);
        IPage firstPage = document.getPage(0);
        document.loadDocument(new ByteArrayInputStream(new byte[0]), null);
        try {
            assertTrue(document.isLoaded());
            assertNotSame(firstPage, document.getPage(0));
        } finally {
            document.closeDocument();
        }
    }
}
