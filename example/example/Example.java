/*
 * Runs one of four commands named by the first argument on the file named by the second. info
 * loads the document and prints its MIME type and page count, and convert writes it to the path in
 * the third argument. view opens it in a Swing window, and print sends it to the printer. Bad
 * arguments print a usage or error line and exit with status 2.
 */
package example;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import com.brinemex.documents.DocumentConverter;
import com.brinemex.documents.DocumentManager;
import com.brinemex.documents.IDocument;
import com.brinemex.documents.controls.swing.printer.DocumentPrinter;
import com.brinemex.documents.controls.swing.viewer.DocumentViewer;

/**
 * Example start of the library: {@code info FILE}, {@code convert IN OUT}, {@code view FILE}, {@code print FILE}.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // Every command needs a file, and convert also needs an output path, so "convert a.docx"
        // exits here before args[2] is read.
        if (args.length < 2 || (args[0].equals("convert") && args.length < 3)) {
            System.err.println("usage: info FILE | convert IN OUT | view FILE | print FILE");
            System.exit(2);
        }
        String file = args[1];
        switch (args[0]) {
        case "info":
            DocumentManager manager = new DocumentManager();
            IDocument document = manager.loadDocument(file, null, null);
            System.out.println("format: " + document.getMIMEType());
            System.out.println("pages: " + document.getPageCount());
            document.closeDocument();
            break;
        case "convert":
            new DocumentConverter().convertToFile(file, args[2]);
            System.out.println("wrote " + args[2]);
            break;
        case "view":
            // invokeAndWait builds the window on the Swing event thread and returns only after the
            // load inside it has run; EXIT_ON_CLOSE ends the program when the window closes.
            SwingUtilities.invokeAndWait(() -> {
                JFrame frame = new JFrame(file);
                DocumentViewer viewer = new DocumentViewer();
                frame.getContentPane().add(viewer, BorderLayout.CENTER);
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setSize(900, 1000);
                frame.setVisible(true);
                try {
                    viewer.loadDocument(file, null);
                } catch (Exception e) {
                    // The lambda cannot throw checked exceptions, so a load failure is wrapped;
                    // invokeAndWait then rethrows it to main inside an InvocationTargetException.
                    throw new IllegalStateException(e);
                }
            });
            break;
        case "print":
            DocumentPrinter printer = new DocumentPrinter();
            printer.loadDocument(file, null);
            // The document must be loaded before print, and it is closed only after print returns.
            printer.print();
            printer.closeDocument();
            System.out.println("printed " + file);
            break;
        default:
            // Exits with status 2, as for too few arguments.
            System.err.println("unknown command: " + args[0]);
            System.exit(2);
        }
    }
}
