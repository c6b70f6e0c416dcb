/*
 * Checks that TXT lays out a fresh document when it is loaded again. It also checks that
 * TXTGraphicsWriter follows a paragraph written with line breaks by exactly one empty paragraph.
 * The second test builds the writer over a FlowBuilder and reads what drawParagraph added to the
 * builder's current section.
 */
package com.brinemex.documents.txt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinemex.core.dom.IPage;
import com.brinemex.core.dom.Paragraph;
import com.brinemex.core.dom.Run;
import com.brinemex.core.dom.RunProperties;
import com.brinemex.core.dom.Section;
import com.brinemex.core.dom.TextItem;
import com.brinemex.documents.word.FlowBuilder;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

/**
 * The load cases use empty texts: a text with characters lays out paragraphs, whose fonts come from FontManager
 * and so reach a hidden string.
 */
class TXTTest {

    @Test
    void aSecondTextLoadedIntoTheSameInstanceIsLaidOutAnew() throws Exception {
        TXT document = new TXT();
        document.loadDocument(new ByteArrayInputStream(new byte[0]), null);
        // Kept to compare by identity: if the same page object came back after the second load,
        // the old layout would have been reused.
        IPage firstPage = document.getPage(0);
        document.loadDocument(new ByteArrayInputStream(new byte[0]), null);
        try {
            assertTrue(document.isLoaded());
            assertNotSame(firstPage, document.getPage(0));
        } finally {
            document.closeDocument();
        }
    }

    @Test
    void aParagraphWrittenWithLineBreaksIsFollowedByOneBlankParagraph() throws Exception {
        FlowBuilder flowBuilder = new FlowBuilder();
        TXTGraphicsWriter writer = new TXTGraphicsWriter(flowBuilder);
        TXTEncoderSettings settings = new TXTEncoderSettings();
        // Paragraph breaks off and line breaks on: the case in which the writer adds one blank
        // paragraph after the written one.
        settings.getWriterFormatter().setParagraphBreaksOn(false);
        settings.getWriterFormatter().setLineBreaksOn(true);
        writer.setEncoderSettings(settings);
        Run run = new Run();
        run.add(new TextItem("Hi", new RunProperties()));
        Paragraph paragraph = new Paragraph();
        paragraph.add(run);

        writer.drawParagraph(paragraph);

        Section section = flowBuilder.getCurrentSection();
        // Two items in the section: the written paragraph and, at index 1, a paragraph that holds
        // nothing.
        assertEquals(2, section.getCount());
        assertEquals(0, ((Paragraph) section.getItem(1)).getCount());
    }
}
