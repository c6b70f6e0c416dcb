/*
 * Runs DocumentPrinter against the host's print services. Its printer names must match the
 * javax.print lookup. A loaded text file printed to a file must yield PostScript with the
 * requested copy count, while a listener records the job and page events. A page index past the
 * chosen pages must answer NO_SUCH_PAGE, and printing with nothing loaded must throw. Tests that
 * need a printer are skipped through assumptions when the host has none.
 */
package com.brinemex.documents.controls.swing.printer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.documents.PageRangeSettings;

class DocumentPrinterTest {

    private static PrintService[] printServices() {
        // The two null arguments ask for services of any document flavor and any attribute set.
        return PrintServiceLookup.lookupPrintServices(null, null);
    }

    @Test
    void listsThePrintersOfTheHost() throws Exception {
        PrintService[] services = printServices();
        assumeTrue(services.length > 0, "no printer on this host");
        String[] expected = new String[services.length];
        for (int i = 0; i < services.length; i++) {
            expected[i] = services[i].getName();
        }
        DocumentPrinter printer = new DocumentPrinter();
        // The names must come in the same order as the lookup returns the services.
        assertArrayEquals(expected, printer.getAvailablePrinterNames());
        assertEquals(PrintServiceLookup.lookupDefaultPrintService().getName(), printer.getDefaultPrinterName());
    }

    @Test
    void printsCopiesOfADocumentToAFileThroughANamedPrinter(@TempDir Path dir) throws Exception {
        assumeTrue(printServices().length > 0, "no printer on this host");
        File text = dir.resolve("letter.txt").toFile();
        // Two short ASCII lines fit on one page, which the job page count of 1 asserted below
        // depends on.
        Files.write(text.toPath(), "Dear reader,\r\nthis is printed.\r\n".getBytes(StandardCharsets.US_ASCII));
        File output = dir.resolve("letter.ps").toFile();

        DocumentPrinter printer = new DocumentPrinter();
        final List<String> events = new ArrayList<String>();
        // The adapter lets the listener override only the three callbacks it records; each entry
        // pairs the callback's name with the page count or page number its event carries.
        printer.addPrintListener(new DocumentPrintListenerAdapter() {
            @Override
            public void beginJob(PrinterBeginJobEvent event) {
                events.add("beginJob " + event.getPrintJobPageCount());
            }

            @Override
            public void beginPage(PrinterBeginPageEvent event) {
                events.add("beginPage " + event.getDocumentPageNumber());
            }

            @Override
            public void endJob(PrinterEndJobEvent event) {
                events.add("endJob " + event.getPrintJobPageCount());
            }
        });
        printer.loadDocument(text.getPath(), null);
        // Printing to a file sends the job's output to the named file instead of the device, so
        // the test can read what was produced.
        printer.getPrintSettings().printToFile(true);
        printer.getPrintSettings().setFileName(output.getPath());
        // The last argument asks for 2 copies, which must show up in the PostScript as /NumCopies
        // 2.
        printer.print(printer.getDefaultPrinterName(), new PageRangeSettings(), 2);
        printer.closeDocument();

        // ISO-8859-1 maps each byte to one char, so the output reads back byte for byte whatever
        // it holds.
        String postScript = new String(Files.readAllBytes(output.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(postScript.startsWith("%!PS"));
        assertTrue(postScript.contains("%%Page: 1 1"));
        assertTrue(postScript.contains("/NumCopies 2"));
        assertTrue(events.contains("beginJob 1"));
        assertTrue(events.contains("beginPage 1"));
        // endJob must be the last event recorded, after the page events.
        assertEquals("endJob 1", events.get(events.size() - 1));
    }

    @Test
    void askingForAPagePastThePrintedPagesReportsNoSuchPage() throws Exception {
        DocumentPrinter printer = new DocumentPrinter();
        // pageNumbers is set directly, as a package-private field, to hold one printed page;
        // Printable page indexes start at 0, so index 1 asks for a second page that is not there.
        printer.pageNumbers = new Vector<Integer>();
        printer.pageNumbers.add(1);
        // A null Graphics is enough because the call must return NO_SUCH_PAGE before anything is
        // drawn.
        assertEquals(Printable.NO_SUCH_PAGE, printer.print(null, new PageFormat(), 1));
    }

    @Test
    void printingWithoutADocumentIsRefused() throws Exception {
        DocumentPrinter printer = new DocumentPrinter();
        assertThrows(DocumentStudioException.class, () -> printer.print());
    }
}
