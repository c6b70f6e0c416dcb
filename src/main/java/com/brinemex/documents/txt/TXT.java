package com.brinemex.documents.txt;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.ManualResetEvent;
import com.brinemex.documents.DigitizerSettings;
import com.brinemex.core.dom.IPage;
import com.brinemex.core.dom.Paragraph;
import com.brinemex.core.dom.ParagraphProperties;
import com.brinemex.core.dom.Run;
import com.brinemex.core.dom.RunProperties;
import com.brinemex.core.dom.Section;
import com.brinemex.core.dom.TextItem;
import com.brinemex.documents.CurrentPageCount;
import com.brinemex.documents.DocUtils;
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
import com.brinemex.documents.NeedFileNameEvent;
import com.brinemex.documents.PageLoadedEvent;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.Preferences;
import com.brinemex.documents.WordException;
import com.brinemex.documents.controls.swing.printer.DocumentPrintSettings;
import com.brinemex.documents.enums.FileAccess;
import com.brinemex.documents.enums.FormatKind;
import com.brinemex.documents.office.DocumentPackage;
import com.brinemex.documents.pdf.PDF;
import com.brinemex.documents.txt.parser.TXTParser;
import com.brinemex.documents.word.DOMBuilder;
import com.brinemex.documents.word.FlowBuilder;
import com.brinemex.documents.word.PageFiller;
import com.brinemex.documents.word.ThemeFont;
import com.brinemex.documents.word.WordCurrentPageCount;
import com.brinemex.documents.word.WordDocumentMediator;
import com.brinemex.documents.word.WordHelperFunctions;
import com.brinemex.documents.word.dom.ParagraphTag;
import com.brinemex.documents.word.dom.RunTag;
import com.brinemex.documents.word.dom.TextItemTag;
import com.brinemex.documents.word.layoutengine.WordLayoutEngine;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TXT extends DocumentListenerAdapter implements IDocument {

    private WordDocumentMediator mediator;
    private DocumentInfo documentInfo;
    static final String MIME_TYPE = "text/plain";
    private TXTPreferences preferences;

    static final String[] mimeTypes = {
            "text/plain"
    };

    private WordCurrentPageCount currentPageCount;
    protected ArrayList<DocumentListener> documentListeners;

    private boolean loaded = false;

    private LoadDocumentFutureTask loadTask;

    private ExecutorService executor;

    private String fileName;

    private DocumentPackage documentPackage;

    private volatile PageFiller pageFiller;

    private EncoderSettings encoderSettings;

    static final String EXTENSION = "txt";

    private volatile boolean closed = false;

    private HashMap<String, Object> fontCache;

    private FlowBuilder flowBuilder;

    private TXTParser parser;

    private WordLayoutEngine layoutEngine;

    /**
     * Saves as txt
     *
     * @throws DocumentStudioException
     * @throws IOException
     */
    private void saveToFile(String fileName) throws DocumentStudioException, IOException {
        FileOutputStream fos = new FileOutputStream(fileName);
        try {
            this.save(fos);
            fos.flush();
        } finally {
            fos.close();
        }
    }

    /**
     * Gives the file name
     */
    @Override
    public String getFileName() {
        return fileName;
    }

    /**
     * Get the MIME types supported
     *
     * @return array of MIME types supported
     */
    @Override
    public String[] getSupportedMIMETypes() {
        return mimeTypes;
    }

    /**
     * loadDocument - from file
     *
     * @param path     file name (with full path)
     * @param password password string
     * @throws FormatNotSupportedException  thrown on wrong file format
     * @throws IncorrectPasswordException   on not specifying / specifying a wrong password for a password encrypted document
     *                                      text file can't be encrypted at this moment, so no effect as for now
     * @throws DocumentStudioException
     * @throws IOException
     */
    @Override
    public void loadDocument(String path, String password) throws FormatNotSupportedException, IncorrectPasswordException,
            DocumentStudioException, IOException {
        if (loaded)
            this.closeDocument();
        fileName = path;
        documentPackage = new DocumentPackage(path, FileAccess.READ);
        this.initializeLayout();
    }

    /**
     * check for the MIME type specified
     * <p/>
     * Each MIME type implementation should override this method
     *
     * @param inStream input stream
     * @return always true
     * @throws IOException
     */
    @Override
    public boolean check(InputStream inStream) throws IOException {
        return true;
    }

    /**
     * Add a DocumentListener to the listener list
     *
     * @param listener to be added
     */
    @Override
    public void addDocumentListener(DocumentListener listener) {
        documentListeners.add(listener);

    }

    /**
     * get flowBuilder instance associated with TXT
     */
    @Override
    public DOMBuilder getBuilder() {
        return flowBuilder;
    }

    /**
     * Get the details of the file from InputStream
     * containing the primary MIME type and properties
     * Details include number of pages (if available), secondary MIME type (if available),
     * additional document properties like security features present ... etc.
     *
     * @param inStream   input stream
     * @param password   password string
     * @return returns the FileInfo object containing all the details for the file
     * @throws FileCorruptException
     * @throws DocumentStudioException
     * @throws IOException
     */
    @Override
    public FileInfo getFileInfo(InputStream inStream, String password) throws FileCorruptException,
            DocumentStudioException, IOException {
        // length of the inStream
        long length = getStreamLength(inStream);

        FileInfo fileInfo = new FileInfo(null, inStream, length, getMIMEType(), -1, false, false, false, true);
        return fileInfo;
    }

    /**
     * Get the format kind : paged or flow
     *
     * @return format kind
     */
    @Override
    public FormatKind getFormatKind() {
        return FormatKind.FLOW;
    }

    /**
     * close all streams and reset all parameters
     *
     * @throws IOException
     */
    @Override
    public void closeDocument() throws IOException {
        closed = true;
        if (parser != null) {
            parser.getMainDocumentParser().cancel();
            pageFiller.cancel();
            pageFiller = new PageFiller();
        }
        //cancel from getting more pages
        if (loadTask != null) {
            loadTask.cancel(true);//interrupt page iteration
            loadTask = null;
        }
        if (executor != null) {
            executor.shutdownNow();//Attempts to stop all actively executing tasks
            executor = null;
        }

        fontCache.clear();

        loaded = false;
    }


    /**
     * check if document is loaded
     *
     * @return true if loaded
     */
    @Override
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Get the MIME type for the file extension
     * <p/>
     * Each MIME type implementation should override this method
     *
     * @param fileExt file extension type like "pdf" (without a preceding; or .)
     * @return array of MIME types for the specified file extension
     * if file extension is not supported, null is returned
     */
    @Override
    public String[] getMIMETypesForFileExtension(String fileExt) {
        for (int i = 0; i < supportedExtensions.length; i++) {
            if (supportedExtensions[i].equalsIgnoreCase(fileExt))
                return mimeTypes;
        }
        return null;
    }

    public TXT() {
        fileName = null;
        parser = null;
        this.mediator = new WordDocumentMediator(this);
        documentListeners = new ArrayList<DocumentListener>();
        layoutEngine = null;
        flowBuilder = new FlowBuilder();
        pageFiller = new PageFiller();
        fontCache = new HashMap<String, Object>();
        preferences = new TXTPreferences();
        documentInfo = new DocumentInfo();
        currentPageCount = new WordCurrentPageCount();
        currentPageCount.setPageCount(-1);
        currentPageCount.setFullyLoaded(false);
        documentListeners.add(this);

        flowBuilder.clearSections();
        flowBuilder.getDocItems().clear();
    }

    @Override
    public void pageLoaded(PageLoadedEvent event) throws IOException {
        if (event.getPageNum() == 1) {
            this.flowBuilder.setAbstractNumbers(mediator.getAbstractNumbers());
            this.flowBuilder.setConcreteNumbers(mediator.getConcreteNumbers());
            this.flowBuilder.setStyles(mediator.getWordStyles());
        }

        this.flowBuilder.clearSections();
        this.flowBuilder.getDocItems().clear();
        for (Iterator<Section> it = layoutEngine.getSections().iterator(); it.hasNext(); ) {
            Section section = it.next();
            this.flowBuilder.insertSection(section);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void copyFrom(IDocument document, PageRangeSettings prs) throws DocumentStudioException, IOException {
        copyFrom(document, prs, null);
    }

    /**
     * Get the file extensions for the MIME type specified
     * <p/>
     * Each MIME type implementation should give the file extensions supported for implemented MIME type.
     * For unsupported MIME types, null shall be returned
     *
     * @param MIMEType MIME type
     * @return array of file extensions corresponding to specified MIME type
     */
    @Override
    public String[] getFileExtensionsForMIMEType(String MIMEType) {
        if (MIMEType.toLowerCase().equals(MIME_TYPE))
            return supportedExtensions;
        return null;
    }

    private void initializeLayout() throws WordException {
        Graphics g = null;
        closed = false;
        try {
            //parsing words and creating DOM items
            parser = new TXTParser(documentPackage, mediator);
            parser.getMainDocumentParser().initialize();
            if (closed)
                return;
            
            layoutEngine = new WordLayoutEngine(parser);

            BufferedImage img = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
            g = img.createGraphics();

            JavaAWTGraphicsSurface jaa = new JavaAWTGraphicsSurface(g, this);
            layoutEngine.setGraphicSurface(jaa);

            pageFiller.setLayoutEngine(layoutEngine, this);
            pageFiller.populatePages();
            loaded = true;

        } catch (com.brinemex.core.DocumentStudioException dsex) {
            WordException e = new WordException(ExceptionMessages.getString(ThemeFont.decodeText("")), dsex);
            pageFiller.setLoadException(e);
            throw e;
        } catch (java.io.IOException ioex) {
            WordException e = new WordException(ExceptionMessages.getString(DocumentPrintSettings.decodeText("")), ioex);
            pageFiller.setLoadException(e);
            throw e;
        } finally {
            if (g != null)
                g.dispose();
        }
    }

    public void addLine(String str) {
        if (str.isEmpty())
            return;

        TextItem ti = new TextItem(str, new RunProperties());
        ti.setTag(new TextItemTag(ti));
        Run run = new Run();
        RunTag rTag = new RunTag(run);
        run.setTag(rTag);

        run.add(ti);

        Paragraph para = new Paragraph();
        para.setTag(new ParagraphTag(para));
        para.setParagraphProperties(new ParagraphProperties());
        para.add(run);

        this.flowBuilder.getCurrentSection().add(para);
    }

    @Override
    public HashMap<String, Object> getFontCache() {
        return fontCache;
    }

    @Override
    public IPage getPage(int pageNum, long timeout) throws DocumentStudioException {
        return pageFiller.getPage(pageNum, timeout);
    }

    /**
     * gives the length of the input stream
     *
     * @param inputStream the inputStream
     * @return length of the inputStream
     */
    static long getStreamLength(InputStream inputStream) throws IOException {
        if (inputStream instanceof FileInputStream)
            return ((FileInputStream) inputStream).getChannel().size();
        else
            return inputStream.available();
    }

    /**
     * Get the primary MIME type of this document
     *
     * @return primary MIME type
     */
    @Override
    public String getMIMEType() {
        return MIME_TYPE;
    }

    @Override
    public IPage getPage(int pageNum) throws DocumentStudioException {
        return pageFiller.getPage(pageNum, -1);
    }

    /**
     * Get the details of the file from disk
     * containing the primary MIME type and properties
     * Details include number of pages (if available), secondary MIME type (if available),
     * additional document properties like security features present ... etc.
     *
     * @param fileName   file name (with full path)
     * @param password   password may be null if document is not protected
     * @return returns the FileInfo object containing all details for the file, or null if the file does not exist
     * @throws FileCorruptException
     * @throws DocumentStudioException
     * @throws IOException
     */
    @Override
    public FileInfo getFileInfo(String fileName, String password) throws FileCorruptException,
            DocumentStudioException, IOException {
        File f = new File(fileName);
        if (f.exists()) {
            long length = f.length();
            FileInfo fileInfo = new FileInfo(fileName, null, length, getMIMEType(), -1, false, false, false, false);
            return fileInfo;
        } else
            return null;
    }

    /**
     * The page count is not known in advance
     *
     * @return always -1
     */
    @Override
    public int getPageCount() {
        return -1;
    }

    /**
     * Gives information about the document's current state, in terms of loading pages
     *
     * @return corresponding {@link CurrentPageCount}, never null.
     */
    @Override
    public CurrentPageCount getCurrentPageCount() {
        currentPageCount.setFullyLoaded(loaded);
        if (pageFiller != null)
            currentPageCount.setPageCount(pageFiller.getCount());
        return currentPageCount;
    }

    /**
     * Load text document from the input stream
     * returns immediately and starts loading document in background.
     * These can be used to integrate load and display feature
     * progress can be tracked using the {@link DocumentListener} implemented objects
     *
     * @param stream   input stream
     * @param password password string
     * @throws FormatNotSupportedException  thrown on wrong file format
     * @throws IncorrectPasswordException   on not specifying/specifying a wrong password for a password encrypted document
     * @throws DocumentStudioException      document studio's base exception
     * @throws IOException
     */
    @Override
    public LoadDocumentFutureTask loadDocumentAsync(InputStream stream, String password) throws FormatNotSupportedException,
            IncorrectPasswordException, DocumentStudioException, IOException {


        LoadDocumentCallable loadDocumentCallable = new LoadDocumentCallable(this, null, stream, password);
        this.loadTask = new LoadDocumentFutureTask(this, loadDocumentCallable);
        executor = Executors.newSingleThreadExecutor();
        executor.execute(loadTask);
        return loadTask;
    }

    /**
     * Save the TXT to outputStream
     *
     * @param outputStream output stream
     * @throws DocumentStudioException
     * @throws IOException
     */
    @Override
    public void save(OutputStream outputStream) throws DocumentStudioException, IOException {

        TXTWriter writer = new TXTWriter(this.flowBuilder);
        writer.setEncoderSettings(this.encoderSettings);

        writer.encode(outputStream);
        outputStream.flush();
    }

    /**
     * @return EncoderSettings
     */
    @Override
    public EncoderSettings getEncoderSettings() {
        return this.encoderSettings;
    }

    @Override
    public DocumentListener[] getDocumentListeners() {
        DocumentListener[] listeners = documentListeners.toArray(new DocumentListener[documentListeners.size()]);
        return listeners;
    }

    /**
     * Load text document from the file name supplied
     * returns immediately and starts loading document in background.
     * These can be used to integrate load and display feature
     * progress can be tracked using the {@link DocumentListener} implemented objects
     *
     * @param path     file name (with full path)
     * @param password password string
     * @throws FormatNotSupportedException  thrown on wrong file format
     * @throws IncorrectPasswordException   on not specifying a password / specifying a wrong password for a password encrypted document
     * @throws DocumentStudioException      document studio's base exception
     * @throws IOException
     */
    @Override
    public LoadDocumentFutureTask loadDocumentAsync(String path, String password) throws FormatNotSupportedException,
            IncorrectPasswordException, DocumentStudioException, IOException {
        this.fileName = path;

        LoadDocumentCallable loadDocumentCallable = new LoadDocumentCallable(this, path, null, password);
        loadTask = new LoadDocumentFutureTask(this, loadDocumentCallable);
        executor = Executors.newSingleThreadExecutor();
        executor.execute(loadTask);
        return loadTask;
    }

    /**
     * Copy pages from one document instance to another
     * Note:
     * supports PDF pages and flow format pages
     *
     * @param sourceDocument sourceDocument
     * @param rs             range settings
     * @throws DocumentStudioException
     * @throws IOException
     */
    @Override
    public void copyFrom(IDocument sourceDocument, PageRangeSettings rs,
                         DigitizerSettings ds) throws DocumentStudioException, IOException {
        Vector<Integer> pages = DocUtils.getPageNumbers(rs, sourceDocument.getCurrentPageCount().getPageCount(), true);
        if (pages.isEmpty())
            return;

        if (sourceDocument instanceof PDF) {
            int pNo;
            IPage srcPage;
            for (int i = 0; i < pages.size(); i++) {
                pNo = pages.get(i) - 1;
                srcPage = ((PDF) sourceDocument).getPage(pNo);

                TXTGraphicsWriter graphicsWriter = new TXTGraphicsWriter(this.flowBuilder);
                TXTEncoderSettings encSet = new TXTEncoderSettings();
                encSet.getWriterFormatter().setFileSeparatorsOn(false);
                encSet.getWriterFormatter().setLineBreaksOn(false);
                encSet.getWriterFormatter().setPageBreakLinesOn(false);
                encSet.getWriterFormatter().setPageBreaksOn(false);
                encSet.getWriterFormatter().setParagraphBreaksOn(false);
                graphicsWriter.setEncoderSettings(encSet);

                srcPage.draw(graphicsWriter);
            }
        } else if (sourceDocument.getFormatKind() == FormatKind.FLOW
                && sourceDocument.getBuilder() != null) {
            FlowBuilder sourceBuilder = null;
            sourceBuilder = (FlowBuilder) sourceDocument.getBuilder();
            int pNo;
            for (int i = 0; i < pages.size(); i++) {
                pNo = pages.get(i) - 1;
                WordHelperFunctions.copyPageItems(flowBuilder, sourceBuilder, pNo);
            }
        }
    }

    /**
     * Not supported for text documents.
     *
     * @return always null, implemented to satisfy IDocument contract.
     */
    @Override
    public ManualResetEvent getPagesReadNotifier() {
        return null;
    }

    @Override
    public DocumentListener removeDocumentListener(
            DocumentListener documentListener) {
        if (documentListeners.remove(documentListener)) {
            return documentListener;
        }
        return null;
    }

    /**
     * Load text document from the input stream
     *
     * @param stream   input stream
     * @param password password string
     * @throws FormatNotSupportedException  thrown on wrong file format
     * @throws IncorrectPasswordException   on not specifying / specifying a wrong password for a password encrypted document
     * @throws DocumentStudioException      document studio's base exception
     * @throws IOException
     */
    @Override
    public void loadDocument(InputStream stream, String password) throws FormatNotSupportedException,
            IncorrectPasswordException, DocumentStudioException, IOException {
        if (loaded)
            this.closeDocument();
        documentPackage = new DocumentPackage(stream, FileAccess.READ);

        this.initializeLayout();
    }

    /**
     * {@inheritDoc}
     *
     * @see com.brinemex.documents.IDocument#save(java.lang.String, java.lang.String)
     */
    @Override
    public void save(String dirName, String fileNameWithoutExt) throws DocumentStudioException, IOException {
        String fileName =
                dirName
                        + File.separatorChar + fileNameWithoutExt + ThemeFont.decodeText("") + EXTENSION;
        Iterator<DocumentListener> it = documentListeners.iterator();
        while (it.hasNext()) {
            DocumentListener dl = it.next();
            if (dl == null)
                continue;
            NeedFileNameEvent nfne = new NeedFileNameEvent(this, fileName, this.getMIMEType());
            dl.needFileName(nfne);
            String tempName = nfne.getFileName();
            if (!(CoreUtils.isEmptyString(tempName))) {
                fileName = tempName;
                break;
            }
        }
        this.saveToFile(fileName);
    }

    /**
     * To set the encoder settings
     *
     * @param settings   EncoderSettings
     */
    @Override
    public void setEncoderSettings(EncoderSettings settings) throws com.brinemex.core.DocumentStudioException {
        this.encoderSettings = settings;
    }

    /**
     * return the Preferences instance
     *
     * @return Preferences instance
     */
    @Override
    public Preferences getPreferences() {
        return preferences;
    }

    /**
     * check for a text file; any file is accepted
     *
     * @return always true
     */
    @Override
    public boolean check(String filePath) throws IOException {
        return true;
    }

    /**
     * return the DocumentInfo
     *
     * @return DocumentInfo
     */
    @Override
    public DocumentInfo getDocumentInfo() {
        return this.documentInfo;
    }

    /**
     * Return only the file extensions for this format
     */
    @Override
    public String[] getSupportedFileExtensions() {
        return supportedExtensions;
    }

    static final String[] supportedExtensions =
            new String[]
                    {"", ThemeFont.decodeText(""), DocumentPrintSettings.decodeText(""),
                            ThemeFont.decodeText(""), DocumentPrintSettings.decodeText(""),
                            ThemeFont.decodeText(""), DocumentPrintSettings.decodeText(""),
                            ThemeFont.decodeText(""), DocumentPrintSettings.decodeText(""),
                            ThemeFont.decodeText(""), "", "", DocumentPrintSettings.decodeText(""),
                            ThemeFont.decodeText(""), DocumentPrintSettings.decodeText(""), "",
                            ThemeFont.decodeText(""), DocumentPrintSettings.decodeText(""),
                            ThemeFont.decodeText(""), DocumentPrintSettings.decodeText(""),};
}
