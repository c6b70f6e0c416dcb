/*
 * Loads an HTML document into the Word layout pipeline: loading opens a DocumentPackage, a fresh
 * HTMLParser and mediator parse it, a WordLayoutEngine drawing on an offscreen Graphics lays it
 * out, and a PageFiller populates the pages that getPage and the page counts read. The instance
 * registers itself as a listener, so each page-loaded event refreshes the FlowBuilder from the
 * engine's sections. Reloading or closing cancels the parser, page filler and any async task and
 * replaces the page filler. The volatile loaded and cancelled flags coordinate with loads running
 * on an executor thread. Copying and saving throw.
 */
package com.brinemex.documents.html;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.ManualResetEvent;
import com.brinemex.documents.DigitizerSettings;
import com.brinemex.core.dom.IPage;
import com.brinemex.core.dom.Section;
import com.brinemex.documents.CurrentPageCount;
import com.brinemex.documents.DocumentInfo;
import com.brinemex.documents.DocumentListener;
import com.brinemex.documents.DocumentListenerAdapter;
import com.brinemex.documents.EncoderSettings;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.FileCorruptException;
import com.brinemex.documents.FileInfo;
import com.brinemex.documents.FormatNotSupportedException;
import com.brinemex.documents.IDocument;
import com.brinemex.documents.IncorrectPasswordException;
import com.brinemex.documents.JavaAWTGraphicsSurface;
import com.brinemex.documents.LoadDocumentCallable;
import com.brinemex.documents.LoadDocumentFutureTask;
import com.brinemex.documents.PageLoadedEvent;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.Preferences;
import com.brinemex.documents.WordException;
import com.brinemex.documents.enums.FileAccess;
import com.brinemex.documents.enums.FormatKind;
import com.brinemex.documents.html.parser.HTMLParser;
import com.brinemex.documents.office.DocumentPackage;
import com.brinemex.documents.pdf.filters.PDFCCITT4DecodeFilter;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.word.DOMBuilder;
import com.brinemex.documents.word.FlowBuilder;
import com.brinemex.documents.word.PageFiller;
import com.brinemex.documents.word.WordCurrentPageCount;
import com.brinemex.documents.word.WordDocumentInfo;
import com.brinemex.documents.word.layoutengine.WordLayoutEngine;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HTML extends DocumentListenerAdapter implements IDocument
{
    private String fileName = null;
    /**
     * Starts with this instance, added by the constructor, so its own pageLoaded handler is among
     * the returned listeners.
     */
    private List<com.brinemex.documents.DocumentListener> listeners = new ArrayList<com.brinemex.documents.DocumentListener>();
    private WordDocumentInfo documentInfo = new WordDocumentInfo();
    /**
     * Replaced by layoutDocument on every load, so pageLoaded reads numbering and styles from the
     * mediator of the latest parse.
     */
    private HTMLDocumentMediator mediator = new HTMLDocumentMediator(this);
    private HTMLParser parser = null;
    private WordLayoutEngine layoutEngine = null;
    /**
     * Volatile because closeDocument swaps in a new PageFiller while another thread may be loading
     * or reading pages.
     */
    private volatile PageFiller pageFiller = new PageFiller();
    private FlowBuilder flowBuilder = new FlowBuilder();
    /**
     * Handed out live by getFontCache and emptied by closeDocument.
     */
    private HashMap<String, Object> fontCache = new HashMap<String, Object>();
    private WordCurrentPageCount pageCount = new WordCurrentPageCount();
    private Preferences preferences = new Preferences();
    private EncoderSettings encoderSettings = null;
    private static final String MIME_TYPE = "text/html";
    private static final String[] MIME_TYPES = new String[]{MIME_TYPE};
    private static final String HTML_EXTENSION = ".html";
    private static final String[] SUPPORTED_EXTENSIONS = new String[]{HTML_EXTENSION};
    private ExecutorService executor;
    /**
     * Set true only when populatePages returns without error; read across the caller and the
     * executor thread.
     */
    private volatile boolean loaded = false;
    /**
     * Raised by closeDocument so a layout that has finished initializing stops before building the
     * layout engine.
     */
    private volatile boolean cancelled = false;
    private LoadDocumentFutureTask futureTask;
    private DocumentPackage documentPackage;

    @Override
    public DocumentInfo getDocumentInfo()
    {
        return documentInfo;
    }

    @Override
    public int getPageCount()
    {
        if (pageFiller != null)
            return pageFiller.getCount();

        return 0;
    }

    public HTML()
    {
        listeners.add(this);
    }

    @Override
    public void loadDocument(InputStream inStream, String password) throws FormatNotSupportedException, IncorrectPasswordException, DocumentStudioException, IOException
    {
        // A loaded document is closed first so its parser, page filler and async task are
        // cancelled before the new package replaces them.
        if (loaded)
            closeDocument();

        documentPackage = new DocumentPackage(inStream, FileAccess.READ);
        layoutDocument();
    }

    private void layoutDocument() throws IOException, DocumentStudioException
    {
        Graphics g = null;
        // Cleared here because closeDocument leaves it true; without this a reload would stop
        // right after parsing.
        cancelled = false;
        try
        {
            mediator = new HTMLDocumentMediator(this);
            parser = new HTMLParser(documentPackage, mediator);
            parser.getMainDocumentParser().initialize();

            // A close during initialize returns here without setting loaded, so the document
            // reports as not loaded.
            if (cancelled)
                return;

            layoutEngine = new WordLayoutEngine(parser);

            // The image exists only to supply a Graphics for the engine's surface; that Graphics
            // is disposed in the finally block whether layout succeeds or throws.
            BufferedImage bufImage = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
            g = bufImage.createGraphics();
            JavaAWTGraphicsSurface graphics = new JavaAWTGraphicsSurface(g, this);
            layoutEngine.setGraphicSurface(graphics);

            // populatePages must follow setLayoutEngine, which hands the filler the engine and
            // this document.
            pageFiller.setLayoutEngine(layoutEngine, this);
            pageFiller.populatePages();
            loaded = true;
        }
        catch (DocumentStudioException e)
        {
            // Parse and layout failures are wrapped, recorded on the page filler as well as
            // rethrown to the caller.
            WordException wordException = new WordException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")), e);
            pageFiller.setLoadException(wordException);
            throw wordException;
        }
        catch (IOException e)
        {
            WordException wordException = new WordException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")), e);
            pageFiller.setLoadException(wordException);
            throw wordException;
        }
        finally
        {
            if (g != null)
            {
                g.dispose();
            }
        }
    }

    @Override
    public DocumentListener[] getDocumentListeners()
    {
        // Returns a snapshot array, so later add or remove calls don't change an array already
        // handed out.
        DocumentListener[] dls = listeners.toArray(new DocumentListener[listeners.size()]);
        return dls;
    }

    @Override
    public DocumentListener removeDocumentListener(DocumentListener documentListener)
    {
        // List.remove drops only the first matching entry; null means the listener was not
        // registered.
        if (listeners.remove(documentListener))
            return documentListener;
        else
            return null;
    }

    @Override
    public void setEncoderSettings(EncoderSettings encoderSettings) throws DocumentStudioException 
    {
        this.encoderSettings = encoderSettings;
    }

    @Override
    public void pageLoaded(PageLoadedEvent event) throws IOException
    {
        // Numbering and styles are taken from the mediator only when page 1 loads; later events
        // keep what was set then.
        if (event.getPageNum() == 1)
        {
            flowBuilder.setAbstractNumbers(mediator.getAbstractNumbers());
            flowBuilder.setConcreteNumbers(mediator.getConcreteNumbers());
            flowBuilder.setStyles(mediator.getWordStyles());
        }

        // Sections and doc items are cleared and rebuilt from every section the layout engine
        // currently holds, so each event replaces rather than appends.
        flowBuilder.clearSections();
        flowBuilder.getDocItems().clear();
        
        Iterator<Section> secIterator = layoutEngine.getSections().iterator();
        while (secIterator.hasNext())
        {
            Section section = (Section) secIterator.next();
            flowBuilder.insertSection(section);
        }
    }

    @Override
    public IPage getPage(int pageIndex) throws DocumentStudioException
    {
        return pageFiller.getPage(pageIndex, -1);
    }

    @Override
    public CurrentPageCount getCurrentPageCount()
    {
        // Updates and returns the same WordCurrentPageCount object on every call, so callers
        // holding an earlier result see it change.
        pageCount.setFullyLoaded(loaded);
        if (pageFiller != null)
            pageCount.setPageCount(pageFiller.getCount());

        return pageCount;
    }

    @Override
    public void closeDocument() throws IOException
    {
        // Set before cancelling so a layoutDocument still inside initialize returns at its
        // cancelled check.
        cancelled = true;
        parser.getMainDocumentParser().cancel();
        pageFiller.cancel();
        // The next load then populates a PageFiller that was never cancelled.
        pageFiller = new PageFiller();
        if (futureTask != null)
        {
            // cancel(true) interrupts the loader thread if running, and shutdownNow stops the
            // executor created by loadDocumentAsync.
            futureTask.cancel(true);
            futureTask = null;
        }
        if (executor != null)
        {
            executor.shutdownNow();
            executor = null;
        }
        fontCache.clear();
        loaded = false;
    }

    @Override
    public boolean isLoaded()
    {
        return loaded;
    }

    @Override
    public String[] getMIMETypesForFileExtension(String fileExt)
    {
        // Case-insensitive and exact, including the leading dot: ".HTML" matches, while "html" or
        // ".htm" returns null.
        if (fileExt.toLowerCase().equals(HTML_EXTENSION))
            return MIME_TYPES;
        else
            return null;
    }

    @Override
    public EncoderSettings getEncoderSettings()
    {
        return encoderSettings;
    }

    /**
     * FileChannel.size gives the whole file's length whatever the stream position; other streams
     * report available(), only the bytes readable without blocking.
     */
    static long getStreamSize(InputStream is) throws IOException
    {
        if (is instanceof FileInputStream)
		{
			FileChannel fc = ((FileInputStream) is).getChannel();
			return fc.size();
		}
		else
			return is.available();
    }

    @Override
    public boolean check(String fileName) throws IOException
    {
        // The stream is closed in finally even when check throws.
        FileInputStream fis = new FileInputStream(fileName);
        try
        {
            return check(fis);
        }
        finally
        {
            fis.close();
        }
    }

    @Override
    public HashMap<String, Object> getFontCache()
    {
        return fontCache;
    }

    @Override
    public String getFileName()
    {
        return fileName;
    }

    @Override
    public String getMIMEType()
    {
        return MIME_TYPE;
    }

    @Override
    public void copyFrom(IDocument srcDocument, PageRangeSettings pageRangeSettings) throws DocumentStudioException, IOException
    {
        // Copying into an HTML document isn't supported; both copyFrom overloads and both save
        // overloads always throw.
        throw new DocumentStudioException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
    }

    @Override
    public void addDocumentListener(com.brinemex.documents.DocumentListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public ManualResetEvent getPagesReadNotifier()
    {
        // No notifier is offered; callers get null.
        return null;
    }

    @Override
    public com.brinemex.documents.Preferences getPreferences()
    {
        return preferences;
    }

    @Override
    public IPage getPage(int pageIndex, long timeoutInMS) throws DocumentStudioException
    {
        return pageFiller.getPage(pageIndex, timeoutInMS);
    }

    @Override
    public String[] getSupportedFileExtensions()
    {
        return SUPPORTED_EXTENSIONS;
    }

    @Override
    public FileInfo getFileInfo(InputStream fis, String password) throws FileCorruptException, DocumentStudioException, IOException
    {
        // check reads up to 64 bytes from the stream before its size is taken, and the FileInfo is
        // built from that same stream.
        boolean fileCorrect = check(fis);
        if (fileCorrect)
        {
            long streamSize = getStreamSize(fis);
            FileInfo fi = new FileInfo(null, fis, streamSize, getMIMEType(), -1, false, false, false, true);
            return fi;
        }
        return null;
    }

    @Override
    public String[] getFileExtensionsForMIMEType(String mimeType)
    {
        if (mimeType.toLowerCase().equals(MIME_TYPE))
            return SUPPORTED_EXTENSIONS;
        else
            return null;
    }

    @Override
    public LoadDocumentFutureTask loadDocumentAsync(String fileName, String password) throws FormatNotSupportedException, IncorrectPasswordException, DocumentStudioException, IOException
    {
        this.fileName = fileName;
        // The callable gets the file name and a null stream; the stream overload passes the
        // reverse.
        LoadDocumentCallable callable = new LoadDocumentCallable(this, fileName, null, password);
        futureTask = new LoadDocumentFutureTask(this, callable);
        // Each async load creates its own single-thread executor, which closeDocument shuts down.
        executor = Executors.newSingleThreadExecutor();
        executor.execute(futureTask);
        return futureTask;
    }

    @Override
    public void copyFrom(IDocument document, PageRangeSettings pageRangeSettings, DigitizerSettings digitizerSettings) throws DocumentStudioException, IOException
    {
        throw new DocumentStudioException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
    }

    @Override
    public void save(OutputStream os) throws DocumentStudioException, IOException
    {
        throw new DocumentStudioException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
    }

    @Override
    public DOMBuilder getBuilder()
    {
        return flowBuilder;
    }

    @Override
    public boolean check(InputStream is) throws IOException
    {
        byte[] bytes = new byte[65];
        // At most 64 bytes are read into the 65-byte buffer, and a short read leaves the remaining
        // bytes zero; new String decodes them with the platform default charset before lowercasing
        // for a case-insensitive marker search.
        is.read(bytes, 0, 64);
        String str = new String(bytes).toLowerCase();
        if (str.contains(PDFCCITT4DecodeFilter.decodeString("")))
            return true;
        else
            return false;
    }

    @Override
    public FormatKind getFormatKind()
    {
        return FormatKind.FLOW;
    }

    @Override
    public void save(String outputDir, String baseFileName) throws DocumentStudioException, IOException
    {
        throw new DocumentStudioException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
    }

    @Override
    public LoadDocumentFutureTask loadDocumentAsync(InputStream inStream, String password) throws FormatNotSupportedException, IncorrectPasswordException, DocumentStudioException, IOException
    {
        LoadDocumentCallable callable = new LoadDocumentCallable(this, null, inStream, password);
        futureTask = new LoadDocumentFutureTask(this, callable);
        executor = Executors.newSingleThreadExecutor();
        executor.execute(futureTask);
        return futureTask;
    }

    @Override
    public FileInfo getFileInfo(String fileName, String password) throws FileCorruptException, DocumentStudioException, IOException
    {
        // Null is returned when check finds no marker or the path no longer exists; otherwise the
        // size comes from File.length.
        boolean fileCorrect = check(fileName);
        if (fileCorrect)
        {
            File file = new File(fileName);
            if (file.exists())
            {
                long streamSize = file.length();
                FileInfo fi = new FileInfo(fileName, null, streamSize, getMIMEType(), -1, false, false, false, false);
                return fi;
            }
        }
        return null;
    }

    @Override
    public String[] getSupportedMIMETypes()
    {
        return MIME_TYPES;
    }

    @Override
    public void loadDocument(String fileName, String password) throws IOException, DocumentStudioException
    {
        if (loaded)
            closeDocument();

        this.fileName = fileName;
        // Unlike the stream overload, this one records fileName, which getFileName returns.
        documentPackage = new DocumentPackage(fileName, FileAccess.READ);
        layoutDocument();
    }
}
