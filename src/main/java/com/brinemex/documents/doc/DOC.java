/*
 * Loads binary Word (.doc) files behind the IDocument contract: a path or stream is opened as a
 * DOCPackage, DOCParserFactory builds a DOCParser over it, and parseDocument either lays pages out
 * through a WordLayoutEngine feeding the PageFiller or, when layoutMode is false, copies sections
 * straight into the FlowBuilder. Page requests, page counts and load failures all go through the
 * current PageFiller, which closeDocument swaps for a fresh one. The object registers itself as
 * its first DocumentListener, and its pageLoaded callback rebuilds the FlowBuilder's sections from
 * the layout engine. Asynchronous loads run a LoadDocumentFutureTask on a private single-thread
 * executor that closeDocument cancels. Saving and copying always throw DocumentStudioException.
 */
package com.brinemex.documents.doc;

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
import com.brinemex.documents.enums.EngineStatus;
import com.brinemex.documents.enums.FileAccess;
import com.brinemex.documents.enums.FormatKind;
import com.brinemex.documents.office.MainDocumentParser;
import com.brinemex.documents.office.ParserFactory;
import com.brinemex.documents.olessroot.OLESSRootPackagePart;
import com.brinemex.documents.word.DOMBuilder;
import com.brinemex.documents.word.FlowBuilder;
import com.brinemex.documents.word.PageFiller;
import com.brinemex.documents.word.WordCurrentPageCount;
import com.brinemex.documents.word.WordDocumentInfo;
import com.brinemex.documents.word.WordDocumentMediator;
import com.brinemex.documents.word.dom.LayoutEngine;
import com.brinemex.documents.word.layoutengine.ElementExtractor;
import com.brinemex.documents.word.layoutengine.WordLayoutEngine;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Extending DocumentListenerAdapter lets the document take page-loaded notifications through the
 * same listener list as outside listeners.
 */
public class DOC extends DocumentListenerAdapter implements IDocument
{
	private WordDocumentInfo documentInfo;
	private DOCPackage documentPackage = null;
	private WordCurrentPageCount currentPageCount = null;
	/**
	 * Volatile so that the replacement made in closeDocument is visible to threads other than the
	 * one that swapped it; a new instance means a later load starts with no pages.
	 */
	private volatile PageFiller pageFiller = new PageFiller();
    private WordDocumentMediator documentMediator;
    private List<DocumentListener> listeners;
    private DOCParser parser;
    private LayoutEngine layoutEngine;
    /**
     * Volatile so that a caller polling isLoaded on another thread sees the value written by the
     * loading thread.
     */
    private volatile boolean loaded;
    private FlowBuilder flowBuilder;
    private Preferences preferences;
    private EncoderSettings encoderSettings;
    private String fileName;
    /**
     * Set to true in the constructor and nowhere else in this class; it chooses page layout over
     * flat section extraction in parseDocument.
     */
    private boolean layoutMode;
    private InputStream inputStream;
    private ParserFactory parserFactory;
    /**
     * The getters return these arrays directly, so callers share these array instances.
     */
    private static final String[] mimeTypes = { "application/msword" };
    private static final String[] extensions = { ".doc" };
    private static final String mimeType = "application/msword";
    private static final String fileExtension = ".doc";
    private EngineStatus status;
    /**
     * The same map is handed out by getFontCache and cleared in closeDocument.
     */
    private HashMap<String, Object> fontCache;
    /**
     * Holds the main parser only when it is a WordDocTextBuilder; otherwise parseDocument leaves
     * it null.
     */
    private WordDocTextBuilder mainParser;
    private ElementExtractor elementExtractor;
    /**
     * The latest asynchronous load and its executor; each loadDocumentAsync call overwrites both,
     * so cancelAsyncLoad reaches only the most recent one.
     */
    private LoadDocumentFutureTask loadTask;
    private ExecutorService executor;

	@Override
    public CurrentPageCount getCurrentPageCount()
    {
		// The same WordCurrentPageCount object is returned each time, refreshed here with the
		// loaded flag and, if a filler exists, its current page count.
		currentPageCount.setFullyLoaded(loaded);
		if(pageFiller != null)
		{
			currentPageCount.setPageCount(pageFiller.getCount());
		}
		return currentPageCount;
    }

	@Override
    public void save(String outFilePath, String fileName)
            throws DocumentStudioException, IOException
    {
		// Writing DOC files is not supported, so this overload and the stream overload below
		// always throw.
		throw new DocumentStudioException(
				ExceptionMessages.getString(OLESSRootPackagePart.decodeString(""))); //$NON-NLS-1$

    }

	@Override
    public void save(OutputStream outputStream)
            throws DocumentStudioException, IOException
    {
		throw new DocumentStudioException(
				ExceptionMessages.getString(MainDocumentParser.decodeString(""))); //$NON-NLS-1$
    }

	@Override
    public void pageLoaded(PageLoadedEvent pageLoadedEvent) throws IOException
    {
		// Numbering definitions and styles are copied from the mediator only on page 1; later
		// pages keep what the builder already holds.
		if (pageLoadedEvent.getPageNum() == 1)
		{
			flowBuilder.setAbstractNumbers(documentMediator.getAbstractNumbers());
			flowBuilder.setConcreteNumbers(documentMediator.getConcreteNumbers());
			flowBuilder.setStyles(documentMediator.getWordStyles());
		}
		// The engine's section list is re-read in full on each call, so clearing first stops
		// sections from being inserted twice.
		flowBuilder.clearSections();
		flowBuilder.getDocItems().clear();
		Iterator iter = layoutEngine.getSections().iterator(); 
        while (iter.hasNext())
        {
        	Section section = (Section)iter.next();
            flowBuilder.insertSection(section);
        }
    }

	@Override
    public void closeDocument() throws IOException
    {
		try
        {
			// The async task and executor are stopped before loading is cancelled and state reset,
			// so a running load is not left working on a package that resetState has closed.
			cancelAsyncLoad();
			cancelLoading();
			pageFiller = new PageFiller();
	        // An InterruptedException from cancelLoading is swallowed, so the finally block still
	        // updates the status.
	        resetState();
        }
        catch (InterruptedException e)
        {
        }
		finally
		{
			// only a loaded or failed document moves to CLOSED
			if(status == EngineStatus.LOADED || status == EngineStatus.ERROR)
				status = EngineStatus.CLOSED;
		}
		// Reached only when nothing in the try threw an IOException; the interrupt case falls
		// through to here.
		fontCache.clear();
    }

	/**
	 * Probes the path by opening it as a DOCPackage, which stays in documentPackage. A successful
	 * open of an existing file gives a FileInfo with the file length and the DOC MIME type. A
	 * failure whose message matches the corrupt-file marker becomes FileCorruptException, and any
	 * other failure gives null.
	 */
	@Override
    public FileInfo getFileInfo(String filename, String password)
            throws FileCorruptException, DocumentStudioException, IOException
    {
        boolean rv = false;
		try
		{
			documentPackage = new DOCPackage(filename,
					FileAccess.READ);
			rv = true;
		}
		catch (Exception e)
		{
			// Only a message equal to this marker counts as corruption; every other exception
			// falls through to a null result.
			if (OLESSRootPackagePart.decodeString("").equals(e.getMessage()))
			{
				throw new FileCorruptException(ExceptionMessages
						.getString(MainDocumentParser
								.decodeString("")), e);
			}

			rv = false;
		}

		if (rv)
		{
			File pdoc = new File(filename);
			boolean exists = pdoc.exists();
			// A package that opened but whose path no longer exists also yields null.
			if (exists)
			{
				long length = pdoc.length();
				FileInfo info = new FileInfo(filename, null, length,
						getMIMEType(), -1, false, false, false, true);
				return info;
			}
		}

        return null;
    }

	/**
	 * Stream form of the probe: the same outcomes, except that the length comes from getStreamSize
	 * and the FileInfo carries the stream instead of a name.
	 */
	@Override
    public FileInfo getFileInfo(InputStream inStream, String password)
            throws FileCorruptException, DocumentStudioException, IOException
    {
        boolean rv = false;
		try
		{
			documentPackage = new DOCPackage(inStream, FileAccess.READ);
			rv = true;
		}
		catch (Exception e)
		{
			boolean GNOException =
					MainDocumentParser.decodeString("").equals(e.getMessage());

			if (GNOException)
			{
				throw new FileCorruptException(ExceptionMessages
						.getString(OLESSRootPackagePart.decodeString("")), e);
			}

			rv = false;
		}

		if (rv)
		{
			// For a FileInputStream this is the channel size; for any other stream it is only what
			// available() reports at this point.
			long length = getStreamSize(inStream);
			FileInfo info = new FileInfo(null, inStream, length,
					getMIMEType(), -1, false, false, false, true);
			return info;
		}

        return null;
    }

	/**
	 * Package, parser and source references are dropped only when a package is open; loaded and
	 * the mediator are reset in every case.
	 */
	private void resetState() throws IOException
    {
		if (documentPackage != null)
        {
            // The package is closed before its reference is dropped, so its underlying resources
            // are released rather than left to the collector.
            documentPackage.close();
        	mainParser = null;
            parser = null;
            documentPackage = null;
            fileName = "";
            inputStream = null;
        }

        loaded = false;
		documentMediator = null;
    }

    /**
     * Called both by closeDocument and by a failed load; the layout engine is closed only if
     * parseDocument got far enough to build one.
     */
    private void cancelLoading() throws InterruptedException
    {
        pageFiller.cancel();
        if (layoutEngine != null)
        {
            layoutEngine.close();
        }
    }

	@Override
    public void copyFrom(IDocument sourceDocument,
            PageRangeSettings pageRangeSettings,
            DigitizerSettings digitizerSettings) throws DocumentStudioException,
            IOException
    {
		// Copying pages from another document is not supported, so both copyFrom overloads always
		// throw.
		throw new DocumentStudioException(
				ExceptionMessages.getString(MainDocumentParser.decodeString(""))); //$NON-NLS-1$

    }

	@Override
    public void copyFrom(IDocument src, PageRangeSettings settings)
            throws DocumentStudioException, IOException
    {
		throw new DocumentStudioException(
				ExceptionMessages.getString(OLESSRootPackagePart.decodeString(""))); //$NON-NLS-1$

    }

	@Override
    public boolean isLoaded()
    {
        return loaded;
    }

	@Override
    public EncoderSettings getEncoderSettings()
    {
        return encoderSettings;
    }

	@Override
    public void addDocumentListener(DocumentListener listener)
    {
        listeners.add(listener);
    }

	@Override
    public DocumentListener[] getDocumentListeners()
    {
        // Returns a snapshot array, so later adds or removes do not change it; it includes this
        // document itself, registered in the constructor.
        DocumentListener[] arr =
                new DocumentListener[listeners.size()];
        arr = listeners.toArray(arr);
        return arr;
    }

	@Override
    public DocumentInfo getDocumentInfo()
    {
        return documentInfo;
    }


	@Override
    public IPage getPage(int index) throws DocumentStudioException
    {
        // Passes -1 as the timeout argument to the filler; the timed overload below forwards the
        // caller's timeout unchanged.
        IPage obj = pageFiller.getPage(index,-1);
      
        return obj;
        
    }

	@Override
    public IPage getPage(int index, long timeout)
            throws DocumentStudioException
    {
        IPage page = pageFiller.getPage(index, timeout);
        return page;
    }

	@Override
    public int getPageCount()
    {
        // Yields 0 when there is no filler.
        if (pageFiller != null)
        {
            return pageFiller.getCount();
        }
        else
        {
            return 0;
        }
    }

	@Override
    public String getMIMEType()
    {
        return mimeType;
    }

	@Override
    public String[] getSupportedMIMETypes()
    {
        return mimeTypes;
    }

	/**
	 * Returns true when the path opens as a DOCPackage and closes it right away, leaving
	 * documentPackage null. IOException is rethrown, and any other Throwable gives false.
	 */
	@Override
    public boolean check(String filePath) throws IOException
    {
        try
        {
			documentPackage = new DOCPackage(filePath,
					FileAccess.READ);
            documentPackage.close();
            documentPackage = null;
            return true;
        }
		catch (IOException e)
		{
			throw e;
		}
        catch (Throwable e)
        {
            return false;
        }
    }

	/**
	 * Same probe for a stream: IOException propagates, any other Throwable gives false, and
	 * success leaves documentPackage null.
	 */
	@Override
    public boolean check(InputStream inStream) throws IOException
    {
        try
        {
			documentPackage = new DOCPackage(inStream,
					FileAccess.READ);
        	documentPackage.close();
            documentPackage = null;
            return true;
        }
		catch (IOException e)
		{
			throw e;
		}
        catch (Throwable e)
        {
            return false;
        }
    }

	@Override
    public DocumentListener removeDocumentListener(
            DocumentListener listener)
    {
        // List.remove drops only the first matching entry, so a listener added twice stays
        // registered once after one removal.
        if (listeners.remove(listener))
        {
        	return listener;
        }
        else
        {
            return null;
        }
    }

	@Override
    public Preferences getPreferences()
    {
		return preferences;
    }

	@Override
    public void setEncoderSettings(
            EncoderSettings settings)
            throws DocumentStudioException
    {
		encoderSettings = settings;
    }

	@Override
    public ManualResetEvent getPagesReadNotifier()
    {
	    return null;
    }

	/**
	 * Starts in status CREATED with layout mode on, an empty font cache and no package; the
	 * constructor ends by adding this object to its own listener list.
	 */
	public DOC()
    {
		this.loaded = false;
		this.fileName = "";
		
		documentInfo = new WordDocumentInfo();
		preferences = new Preferences();
		encoderSettings = null;
		listeners = new ArrayList<DocumentListener> ();
        inputStream = null;
		flowBuilder = new FlowBuilder();
		documentMediator = null;
		layoutMode = true;
		parserFactory = new DOCParserFactory ();
		parser = null;
		mainParser = null;
		elementExtractor = null;
        status = EngineStatus.CREATED;
        fontCache = new HashMap<String, Object>();
        currentPageCount = new WordCurrentPageCount();

        // Makes this document the first listener, so its pageLoaded override receives page
        // notifications through the same list that outside listeners use.
        listeners.add(this);
    }

	/**
	 * Synchronous load from a path: it opens the package, parses it, and sets loaded only after
	 * parseDocument returns normally. FormatNotSupportedException and WordException propagate
	 * unchanged, and any other exception becomes a plain FormatNotSupportedException. The password
	 * argument is not read here.
	 */
	@Override
    public void loadDocument(String documentFilePath, final String password)
            throws FormatNotSupportedException, IncorrectPasswordException,
            DocumentStudioException, IOException
    {
        try
        {
            status = EngineStatus.LOADING;
            fileName = documentFilePath;
            documentPackage = new DOCPackage (documentFilePath, FileAccess.READ);
            parseDocument();
            loaded = true;
        }
        catch (FormatNotSupportedException ex)
        {
            loaded = false;
            throw ex;
        }
        catch (WordException ex)
        {
            loaded = false;
            throw ex;
        }
        catch (Exception ex)
        {
            loaded = false;
            throw new FormatNotSupportedException();
        }
        finally
        {
            // Whenever a catch block ran, loaded is still false here, so the filler and any layout
            // engine are cancelled before the exception leaves.
            if (!loaded)
            {
                try
                {
                    cancelLoading();
                }
                catch (InterruptedException ex)
                {
                }
            }
        }
    }

    @Override
    public void loadDocument(InputStream inputStream, final String password)
            throws FormatNotSupportedException, IncorrectPasswordException,
            DocumentStudioException, IOException
    {
        // A document that is already loaded is closed first, so its package, filler and async task
        // are released before the new load.
        if(loaded)
        	closeDocument();
        
        status = EngineStatus.LOADING;
        
        boolean nonCopiedStream = false;
		// Walks the current call stack; if any frame's class-and-method text starts with the
		// DocumentManager class name, the stream is used as given.
		StackTraceElement[] elements = new Throwable().getStackTrace();
		for (int i = 0; i < elements.length; ++i)
		{
			String strTrack = elements[i].getClassName() + OLESSRootPackagePart.decodeString("") + elements[i].getMethodName();
			if (strTrack.startsWith("com.brinemex.documents.DocumentManager"))
			{
				nonCopiedStream = true;
				break;
			}
		}
	        
		// Unless a DocumentManager frame was found, any stream that is neither a
		// ByteArrayInputStream nor a FileInputStream is read fully into memory. For example, a
		// 2500-byte stream is drained in reads of 1024, 1024 and 452 bytes and replaced by a
		// ByteArrayInputStream over those bytes.
		if(!nonCopiedStream && !(
				inputStream instanceof ByteArrayInputStream || inputStream instanceof FileInputStream
				)
			)
		{
			// Copy input stream to byte array stream
			ByteArrayOutputStream baos = new ByteArrayOutputStream ();
			byte[] chars = new byte[1024];
			int len = 0;
			while ((len = inputStream.read(chars)) != -1)
				baos.write(chars, 0, len);
			baos.flush();
			ByteArrayInputStream bais = new ByteArrayInputStream (baos.toByteArray());
			inputStream = bais;
			
			// Closing a ByteArrayInputStream has no effect, so the stream stays readable for
			// DOCPackage.
			bais.close();
		}

        // A null stream gets here only when the copy was skipped, because the copy step reads from
        // the stream; the method then returns with the status still LOADING.
        if (inputStream == null)
        {
            return;
        }

        // Stores the stream actually used, which is the in-memory copy when one was made.
        this.inputStream = inputStream;

        try
        {
        	// A stream has no file name, so getFileName reports this value for stream loads.
        	fileName = "";
        	
            documentPackage = new DOCPackage(inputStream, FileAccess.READ);
            
            parseDocument();
            loaded = true;
        }
        catch (FormatNotSupportedException ex)
        {
            loaded = false;
            throw ex;
        }
        catch (WordException ex)
        {
            loaded = false;
            throw ex;
        }
        catch (Exception ex)
        {
            loaded = false;
            throw new FormatNotSupportedException();
        }
        finally
        {
            if (!loaded)
            {
                try
                {
                    cancelLoading();
                }
                catch (InterruptedException ex)
                {
                }
            }
        }
    }

	@Override
    public String[] getSupportedFileExtensions()
    {
		return extensions;
    }

	@Override
    public String[] getFileExtensionsForMIMEType(String mimeType)
    {
		String[] returnValue = null;
		// The argument is lower-cased before the comparison, so "Application/MSWord" matches too;
		// any other type gives null.
		if (mimeType.toLowerCase().equals(DOC.mimeType))
		{
			returnValue = extensions;
		}
		return returnValue;
    }

	@Override
    public String[] getMIMETypesForFileExtension(String fileExtension)
    {
		String[] returnValue = null;
		// Case-insensitive in the same way, so ".DOC" maps to the MIME type list and anything else
		// gives null.
		if (fileExtension.toLowerCase().equals(DOC.fileExtension))
		{
			returnValue = mimeTypes;
		}
		return returnValue;
    }

	@Override
    public DOMBuilder getBuilder()
    {
        return flowBuilder;
    }

    /**
     * Each parse starts with a new FlowBuilder and mediator, builds a DOCParser through the
     * factory, loads document properties into the builder and initialises the main text parser. It
     * then lays out pages or extracts sections, depending on layoutMode.
     */
    private void parseDocument() throws WordException
    {
    	Graphics g = null;
        try
        {
            flowBuilder = new FlowBuilder();
            flowBuilder.getDocItems().clear();
            flowBuilder.getSections().clear();
            documentMediator = new WordDocumentMediator(this);
            
        	parser = (DOCParser) parserFactory.createParser(documentPackage, documentMediator);
        	Object mainParser1 = parser.getMainDocumentParser();
        	// A main parser of any other type leaves mainParser null; the next line then fails,
        	// and the catch below turns that failure into a WordException.
        	mainParser = mainParser1 instanceof WordDocTextBuilder ? (WordDocTextBuilder)mainParser1 : null;
        
        	flowBuilder.setDocInfo(mainParser.getDocumentProperties());
	    		mainParser.initialize();
                
        	if( layoutMode == true )
	    	{	    		 
	    		
                layoutEngine = new WordLayoutEngine(parser);    
                
                // The graphics context of this 612 by 792 RGB image is given to the layout engine
                // through JavaAWTGraphicsSurface and disposed in the finally block once parsing
                // returns.
                BufferedImage bi = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
                g = bi.createGraphics();
                JavaAWTGraphicsSurface canvas = new JavaAWTGraphicsSurface(g, this);
                
                ((WordLayoutEngine) layoutEngine).setGraphicSurface(canvas);
                
	    		// The filler is bound to the new engine before populatePages, and getPage,
	    		// getPageCount and pageLoaded then work from what the filler and engine produce.
	    		pageFiller.setLayoutEngine(layoutEngine, this);
	    		pageFiller.populatePages();
	    	}
	    	else
	    	{
	    		// Without layout, every section from the main parser goes through an
	    		// ElementExtractor, with a buffer count of -1 and its fill event set before
	    		// populateElements runs. The sections are then added to the builder in the same
	    		// order, followed by the mediator's styles.
	    		ArrayList<Section> sections = new ArrayList<Section>();

        		Iterator iter = mainParser.sections().iterator();
        		while (iter.hasNext())
        		{
        			Section s = (Section)iter.next();
        			sections.add(s);
        		}
        		
        		elementExtractor = new ElementExtractor(parser);
        		
        		elementExtractor.setSections(sections);
        		
              elementExtractor.setBufferCount(-1);
                
        		elementExtractor.getFillEvent().set();
                
        		elementExtractor.populateElements();
                
                iter = sections.iterator();
                while (iter.hasNext())
                {
                    Section s = (Section)iter.next();
                    ((ArrayList) flowBuilder.getDocItems()).add(s);
                    flowBuilder.insertSection(s);
                }
                ((FlowBuilder)flowBuilder).setStyles(documentMediator.getWordStyles());
                
	    	}
        }
        catch (Exception ex)
        {
            // The WordException that is thrown is also stored in the filler, so the cause reaches
            // both the caller and the filler.
            status = EngineStatus.ERROR;
            WordException doce =
                    new WordException(
                    		ExceptionMessages.getString(MainDocumentParser.decodeString("")), //$NON-NLS-1$
                                    ex);
			pageFiller.setLoadException(doce);
            throw doce;
        }
        finally
        {
        	// Runs on success and on failure, so the image's graphics context is always released
        	// once layout setup has ended.
        	if (g != null)
        		g.dispose();
        }
    }

	/**
	 * A FileInputStream reports its whole file size whatever its position, while other streams
	 * report only available() bytes; for example, a 5000-byte ByteArrayInputStream with 1000 bytes
	 * already read gives 4000.
	 */
	static long getStreamSize(InputStream inputStream) throws IOException
	{
		if (inputStream instanceof FileInputStream)
		{
			return ((FileInputStream)inputStream).getChannel().size ();
		}
		else
			return inputStream.available();
	}

	@Override
    public String getFileName()
    {
	    return fileName;
    }

	@Override
    public FormatKind getFormatKind()
    {
		return FormatKind.FLOW;
    }

	@Override
	public HashMap<String, Object> getFontCache()
	{
		return fontCache;
	}

	/**
	 * Wraps the stream (with no file name) in a LoadDocumentCallable and LoadDocumentFutureTask
	 * and runs it on a new single-thread executor. Status is set to LOADING after the task is
	 * submitted, and the task is returned so the caller can wait on it or cancel it.
	 */
	@Override
	public LoadDocumentFutureTask loadDocumentAsync(InputStream inStream, String password) throws FormatNotSupportedException, IncorrectPasswordException, DocumentStudioException, IOException
	{
		LoadDocumentCallable doc = new LoadDocumentCallable(this, null, inStream, password);
		loadTask = new LoadDocumentFutureTask(this, doc);
		executor = Executors.newSingleThreadExecutor();
		executor.execute(loadTask);
		status = EngineStatus.LOADING;
		return loadTask;
	}

	@Override
	public LoadDocumentFutureTask loadDocumentAsync(String fileName, String password) throws FormatNotSupportedException, IncorrectPasswordException, DocumentStudioException, IOException
	{
		// Same as the stream variant, but the callable gets the file name and a null stream.
		LoadDocumentCallable doc = new LoadDocumentCallable(this, fileName, null, password);
		loadTask = new LoadDocumentFutureTask(this, doc);
		executor = Executors.newSingleThreadExecutor();
		executor.execute(loadTask);
		status = EngineStatus.LOADING;
		return loadTask;
	}

	private void cancelAsyncLoad()
	{
		if(loadTask != null)
			loadTask.cancel(true);
		if(executor != null)
			executor.shutdownNow();
		// Clearing both references makes a second call do nothing.
		executor = null;
		loadTask = null;
	}
}
