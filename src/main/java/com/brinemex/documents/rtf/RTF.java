/*
 * Reads an RTF document and lays it out into pages. Input is wrapped in a read-only
 * DocumentPackage and parsed by a factory-built parser that feeds the mediator. The result is laid
 * out on an off-screen graphics surface and handed to a PageFiller, which builds the pages and
 * answers page and count queries. The instance registers itself as a listener, so each pageLoaded
 * event rebuilds the FlowBuilder's sections from the layout engine. Loading again closes the
 * current document first, async loads run on a single-thread executor that closeDocument shuts
 * down, and save and copyFrom always throw.
 */
package com.brinemex.documents.rtf;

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
import com.brinemex.documents.OCRSettings;
import com.brinemex.documents.OutParameters;
import com.brinemex.documents.PageLoadedEvent;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.Preferences;
import com.brinemex.documents.WordException;
import com.brinemex.documents.enums.FileAccess;
import com.brinemex.documents.enums.FormatKind;
import com.brinemex.documents.office.DocumentPackage;
import com.brinemex.documents.rtf.parser.RTFParser;
import com.brinemex.documents.rtf.parser.RTFParserFactory;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("restriction")
public class RTF extends DocumentListenerAdapter
    implements IDocument{
  private String documentFileName;
  /**
   * Input package the parser reads from; it is separate from documentPackage, which is the
   * FlowBuilder handed out by getBuilder.
   */
  private DocumentPackage documentPackage2;   
  private volatile boolean loaded = false;
  /**
   * Set by closeDocument and checked right after parser initialization, so a close during parsing
   * stops before layout; volatile so a loader thread sees it.
   */
  private volatile boolean closing = false;
  private List<DocumentListener> listeners;
  static private final String emptyKey = "";    
  /**
   * Returned as the MIME type and compared against lowercased extension and MIME arguments.
   */
  static private final String blankText = "";
  private ExecutorService executor;
  private RTFParser parser;
  private static final String[] mimeTypes = {""};
  private static final String[] fileExtensions = {""};
  private LoadDocumentFutureTask loadTask;
  private WordDocumentInfo documentInfo; 
  /**
   * Volatile because closeDocument swaps in a fresh PageFiller, possibly while a loader thread is
   * using the old one.
   */
  private volatile PageFiller pageFiller;  
  
  private WordLayoutEngine layoutEngine;
  private HashMap<String, Object> fontCache;  
  private Preferences preferences;
  private EncoderSettings encoderSettings;  
  private WordCurrentPageCount currentPageCount;
  private RTFDocumentMediator mediator;
  private FlowBuilder documentPackage;
      
  @Override
  public String[] getSupportedFileExtensions() {
    return fileExtensions;
  }    
  
  @Override
  public String[] getSupportedMIMETypes() {
    return mimeTypes;
  }
  
  @Override
  public String getFileName() {
    return documentFileName;
  }
  
  /**
   * A FileInputStream reports its whole file size through its channel, whatever the read position;
   * any other stream reports only available(), the bytes readable without blocking.
   */
  static long streamSize(InputStream in) throws IOException {
    if (in instanceof FileInputStream) {
      return ((FileInputStream)in).getChannel().size();    
    } else {
      return in.available();
    }
  }

  /**
   * Synchronous load: closes a loaded document, records the name, opens the package for reading,
   * then parses and lays out on the calling thread.
   */
  @Override
  public void loadDocument(String url, String password) throws IOException, 
      DocumentStudioException {
    if (loaded)
      closeDocument();
    
    this.documentFileName = url;
    documentPackage2 = new DocumentPackage(url, FileAccess.READ);
    parseAndLayout();      
  }

  @Override
  public void loadDocument(InputStream inputStream, String password)
      throws FormatNotSupportedException, IncorrectPasswordException,
      DocumentStudioException, IOException {
    if(loaded)
      closeDocument();
    
    // Unlike the URL variant, this leaves documentFileName as it was.
    documentPackage2 = new DocumentPackage(inputStream, FileAccess.READ);
      
    parseAndLayout();      
  }
  
  /**
   * Shared by both load paths; loaded becomes true only after every page has been populated
   * without error.
   */
  private void parseAndLayout() throws IOException, DocumentStudioException {
    Graphics g = null;
    // Cleared first so that an earlier closeDocument does not abort this new load.
    closing = false;
    try {      
      // The mediator is passed in so that parsed tables, styles and numbering collect there for
      // pageLoaded to read later.
      parser = RTFParserFactory.getInstance().createParser(documentPackage2, mediator);
      parser.getMainDocumentParser().initialize();
      // A close during initialize ends the load here, with loaded still false and no layout built.
      if (closing) { 
        return;
      }
      layoutEngine = new WordLayoutEngine(parser);      
      // The image exists only to supply a Graphics for the layout engine's surface; it is disposed
      // in the finally block.
      BufferedImage bufImg = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);        
      g = bufImg.createGraphics();
      JavaAWTGraphicsSurface jGraphics = new JavaAWTGraphicsSurface(g, this);
      layoutEngine.setGraphicSurface(jGraphics);       
      pageFiller.setLayoutEngine(layoutEngine, this);
      pageFiller.populatePages();
      loaded = true;
    } catch (DocumentStudioException de){
      // Both failure kinds are wrapped in a WordException, stored on the page filler as its load
      // exception, then rethrown.
      WordException e = new WordException(ExceptionMessages.getString(OCRSettings.decodeString("")), de);
      pageFiller.setLoadException(e); 
      throw e;
    } catch (IOException ioe) {
      WordException e = new WordException(ExceptionMessages.getString(OutParameters.decodeString("")), ioe);
      pageFiller.setLoadException(e); 
      throw e;
    } finally {
        // Runs on success, failure and the early return alike, so the Graphics is always released
        // once created.
        if (g != null)
            g.dispose();
    }
  }
    
  /**
   * check consumes up to 64 bytes before the size is taken, so for a non-file stream the size
   * counts only what remains; a 1000-byte in-memory stream with all bytes available reports 936.
   * Returns null when the content is not recognized.
   */
  @Override
  public FileInfo getFileInfo(InputStream in, String password) 
      throws FileCorruptException, DocumentStudioException, IOException {
    boolean bValidDoc = check(in);
    if (bValidDoc) {
      long size = streamSize(in);
      return new FileInfo(null, in, size, getMIMEType(), -1, false, false, 
          false, true);
    } 
    return null;
  }
  
  /**
   * check opens and closes the file itself; null is returned if the content is not recognized or
   * the path does not exist.
   */
  @Override
  public FileInfo getFileInfo(String url, String password)
      throws FileCorruptException, DocumentStudioException, IOException {    
    boolean b =  this.check(url);
    if (b) {
      File file = new File(url);
      if (file.exists()) {
        long size = file.length();
        return new FileInfo(url, null, size, this.getMIMEType(), -1, false, 
            false, false, false);
      }
    }
    return null;
  }
 
  /**
   * Runs the same load through LoadDocumentCallable on a new single-thread executor per call; the
   * returned task is also kept so closeDocument can cancel it.
   */
  @Override
  public LoadDocumentFutureTask loadDocumentAsync(String url, String password)
      throws FormatNotSupportedException, IncorrectPasswordException,
      DocumentStudioException, IOException {
    this.documentFileName = url;
    LoadDocumentCallable loadCallable = new LoadDocumentCallable
        (this, url, null, password);
    loadTask = new LoadDocumentFutureTask(this, loadCallable);
    executor = Executors.newSingleThreadExecutor();
    executor.execute(loadTask);
    return loadTask;
  }

  @Override
  public LoadDocumentFutureTask loadDocumentAsync(InputStream inputStream,
      String password) throws FormatNotSupportedException,
      IncorrectPasswordException, DocumentStudioException, IOException {
    LoadDocumentCallable loadCallable = new LoadDocumentCallable
        (this, null, inputStream, password);
    
    loadTask = new LoadDocumentFutureTask(this, loadCallable);
    executor = Executors.newSingleThreadExecutor();
    executor.execute(loadTask);
    return loadTask;
  }

  /**
   * Saving is not supported; both overloads throw.
   */
  @Override
  public void save(String outputDirPath, String emptyKey)
      throws DocumentStudioException, IOException {
    throw new DocumentStudioException(ExceptionMessages.
        getString(OutParameters.decodeString("")));
    
  }

  @Override
  public void save(OutputStream oStream) throws DocumentStudioException, IOException {
    throw new DocumentStudioException(ExceptionMessages.
        getString(OutParameters.decodeString("")));   
  }
  
  /**
   * Copying is not supported; both overloads throw.
   */
  @Override
  public void copyFrom(IDocument sourceDoc,
      PageRangeSettings pageRangeSettings, DigitizerSettings digitizerSettings)
      throws DocumentStudioException, IOException {
    throw new DocumentStudioException(ExceptionMessages.
        getString(OCRSettings.decodeString("")));
  }

  @Override
  public void copyFrom(IDocument sourceDoc,
      PageRangeSettings pageRangeSettings) throws DocumentStudioException,
      IOException {
    throw new DocumentStudioException(ExceptionMessages.
        getString(OutParameters.decodeString("")));   
  }

  @Override
  public boolean isLoaded() {
    return loaded;
  }

  /**
   * Expects a parser from an earlier load. The closing flag is set before anything else so a parse
   * still in progress stops, then parsing and page filling are cancelled and a fresh PageFiller
   * replaces the old one.
   */
  @Override
  public void closeDocument() throws IOException {
    closing = true;
    parser.getMainDocumentParser().cancel();
    pageFiller.cancel();
    pageFiller = new PageFiller();
    if (loadTask != null) {
      // Cancels with interruption, then shutdownNow interrupts the executor's thread as well.
      loadTask.cancel(true);
      loadTask = null;
    }
    if (executor != null) {
      executor.shutdownNow();
      executor = null;
    }
    fontCache.clear();
    
    loaded = false; 
  }
  
  /**
   * Called for each page that finishes loading, since the constructor registers this document as a
   * listener.
   */
  @Override
  public void pageLoaded(PageLoadedEvent pageLoadedEvent) throws IOException {
    // Numbering definitions and styles are copied from the mediator once, when page 1 arrives.
    if (pageLoadedEvent.getPageNum() == 1) {
        documentPackage.setAbstractNumbers(mediator.getAbstractNumbers());
        documentPackage.setConcreteNumbers(mediator.getConcreteNumbers());
        documentPackage.setStyles(mediator.getWordStyles());
    }
    
    // The builder is emptied and refilled from every section the layout engine holds, so after
    // each event it mirrors the whole layout so far rather than adding only the new page.
    documentPackage.clearSections();
    documentPackage.getDocItems().clear();
    
    for(Object s : layoutEngine.getSections()) {             
      // Elements of the engine's section list are cast to Section; any other type would throw
      // ClassCastException.
      Section sec = (Section) s;
      documentPackage.insertSection(sec);
    }
  }
    

  @Override
  public IPage getPage(int pageNum) throws DocumentStudioException{
    return pageFiller.getPage(pageNum, -1L);
  }
  
  @Override
  public void addDocumentListener(DocumentListener docListener) {
    listeners.add(docListener);
  }

  @Override
  public DocumentListener removeDocumentListener(DocumentListener docListener) {
    // List.remove takes out the first equal entry; the listener is returned only if one was
    // removed.
    boolean b = listeners.remove(docListener);
    if (b) {
      return docListener;
    }
    return null;
  }

  @Override
  public DocumentListener[] getDocumentListeners() {
    // Returns a fresh array copy, which includes this document itself.
    DocumentListener[] docListArr = new DocumentListener[listeners.size()];
    docListArr = (DocumentListener[]) listeners.toArray(docListArr); 
    return docListArr;
  }
  
  @Override
  public String getMIMEType() {    
    return blankText;
  }

  @Override
  public String[] getMIMETypesForFileExtension(String fileExtension) {   
    // Only the argument is lowercased before the comparison.
    if (fileExtension.toLowerCase().equals(blankText)) {
      return mimeTypes;
    }
    return null;
  }
  
  @Override
  public String[] getFileExtensionsForMIMEType(String MIMEType) {   
    if (MIMEType.toLowerCase().equals(blankText)) {
      return fileExtensions;
    }
    return null;
  }
    
  @Override
  public FormatKind getFormatKind() {
    return FormatKind.FLOW;
  }

  @Override
  public boolean check(String strImageFilePath) throws IOException {
    FileInputStream fileInputStream= new FileInputStream(strImageFilePath);
    // The stream is closed in finally even when check throws.
    try {
      return check(fileInputStream);
    } finally {
      fileInputStream.close();
    }
  }

  @Override
  public boolean check(InputStream inputStream) throws IOException {
    // Reads at most 64 bytes, decodes them with the platform default charset, lowercases them and
    // looks for a marker; the stream is left advanced past whatever was read.
    byte[] inputBytes = new byte[65];        
    inputStream.read(inputBytes, 0, 64);
    String input = new String(inputBytes).toLowerCase();
    if (input.contains(OCRSettings.decodeString(""))) {
      return true; 
    }
    return false;
  }
  
  @Override
  public DocumentInfo getDocumentInfo(){
    return documentInfo;
  }

  @Override
  public int getPageCount() {
    // Zero when no page filler exists.
    if (pageFiller != null) {
      return pageFiller.getCount();
    }
    else return 0;  
  }

  @Override
  public CurrentPageCount getCurrentPageCount() {
    // One shared WordCurrentPageCount is updated in place, so callers all hold the same object.
    currentPageCount.setFullyLoaded(loaded);     
    if (pageFiller != null) {
      currentPageCount.setPageCount(pageFiller.getCount());
    }
    return currentPageCount;      
  }    

  @Override
  public ManualResetEvent getPagesReadNotifier() {
    // No notifier is offered; callers get null.
    return null;
  }

  @Override
  public IPage getPage(int pageNum, long timeout)
      throws DocumentStudioException {
    return pageFiller.getPage(pageNum, timeout);
  }
  
  @Override
  public EncoderSettings getEncoderSettings() {
    return encoderSettings;
}

  @Override
  public void setEncoderSettings(EncoderSettings settings)
      throws DocumentStudioException {
    encoderSettings = settings;
  }

  @Override
  public Preferences getPreferences() {
    return preferences;
  }

  /**
   * The mediator is built with this document, and the document adds itself as the first listener
   * so page events reach pageLoaded.
   */
  public RTF() {
    documentFileName = null; 
    listeners = new ArrayList<DocumentListener>();
    documentInfo = new WordDocumentInfo();
    mediator = new RTFDocumentMediator(this);
    parser = null;
    layoutEngine = null;
    pageFiller = new PageFiller();
    documentPackage = new FlowBuilder();
    fontCache = new HashMap<String, Object>();
    preferences = new Preferences();
    encoderSettings = null;
    currentPageCount = new WordCurrentPageCount();
    listeners.add(this);
  }
  
  @Override
  public HashMap<String, Object> getFontCache(){
      // Shared mutable map, emptied by closeDocument.
      return fontCache;
  }
  
  @Override
  public DOMBuilder getBuilder() {    
    return documentPackage;
  }

}
