/*
 * Checks that TXTMainDocumentParser.readText picks the charset from a leading byte order mark and
 * leaves the mark out of the text. FF FE gives UTF-16LE, FE FF gives UTF-16BE and EF BB BF gives
 * UTF-8. The last case has no mark and still decodes as UTF-8.
 */
package com.brinemex.documents.txt.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class TXTMainDocumentParserTest {

    @Test
    void byteOrderMarksChooseTheEncoding() throws Exception {
        byte[] utf16le = { (byte) 0xFF, (byte) 0xFE, 'H', 0, 'i', 0 };
        assertEquals("Hi", TXTMainDocumentParser.readText(new ByteArrayInputStream(utf16le)));
        byte[] utf16be = { (byte) 0xFE, (byte) 0xFF, 0, 'H', 0, 'i' };
        assertEquals("Hi", TXTMainDocumentParser.readText(new ByteArrayInputStream(utf16be)));
        byte[] utf8 = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, (byte) 0xC3, (byte) 0xA9 };
        assertEquals("\u00E9", TXTMainDocumentParser.readText(new ByteArrayInputStream(utf8)));
        assertEquals("\u00E9", TXTMainDocumentParser.readText(
                new ByteArrayInputStream("\u00E9".getBytes(StandardCharsets.UTF_8))));
    }
}
