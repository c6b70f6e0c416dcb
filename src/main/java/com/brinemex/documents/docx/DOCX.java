/*
 * Loads a word-processing document package from a path or stream and exposes its pages and flow
 * content through IDocument. Each load opens a DocxDocumentPackage, builds a DocxParser through
 * DocxParserFactory with a new WordDocumentMediator, and hands it to parseDocument. In layout
 * mode, parseDocument sends pages through WordLayoutEngine into a PageFiller; otherwise it
 * extracts sections straight into a FlowBuilder. The object registers itself as a listener, so
 * pageLoaded rebuilds the builder's sections as pages arrive. Loads can also run on a
 * single-thread executor, and closeDocument cancels that work, releases the engine and resets the
 * package, parser and mediator state.
 */
package com.brinemex.documents.docx;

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
import com.brinemex.documents.office.OfficeDocumentParser;
import com.brinemex.documents.office.ParserFactory;
import com.brinemex.documents.pdf.PDFPageElement;
import com.brinemex.documents.word.DOMBuilder;
import com.brinemex.documents.word.FlowBuilder;
import com.brinemex.documents.word.PageFiller;
import com.brinemex.documents.word.WordCurrentPageCount;
import com.brinemex.documents.word.WordDocumentInfo;
import com.brinemex.documents.word.WordDocumentMediator;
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
 * Extends DocumentListenerAdapter so that it can add itself to its own listener list and override
 * only pageLoaded.
 */
public class DOCX extends DocumentListenerAdapter implements IDocument
{	

	/**
	 * Shared static array that getSupportedMIMETypes and getMIMETypesForFileExtension return as
	 * is, so every caller receives the same instance.
	 */
	private static final String[] mimeTypes = new String[]
	{ "" };
	private WordDocumentMediator mediator;
	private ElementExtractor elementExtractor;
	/**
	 * One instance is kept for the life of the object, and getCurrentPageCount refreshes and
	 * returns it rather than building a new one.
	 */
	private volatile WordCurrentPageCount pageCount;
	/**
	 * Handed out through getFontCache for other components to fill, and emptied only by
	 * closeDocument.
	 */
	private HashMap<String, Object> fontCache;
	private static final String defaultKey = ""; //$NON-NLS-1$
	private static final String defaultSeparator = ""; //$NON-NLS-1$
	private ParserFactory parserFactory;
	private String fileName;
	/**
	 * The constructor adds this object to the list, so pageLoaded receives the same events as any
	 * outside listener.
	 */
	private List<DocumentListener> listeners = new ArrayList<DocumentListener>();
	private EncoderSettings encoderSettings;
	private Preferences preferences;
	private static final String[] supportedExtensions = new String[]
	{ "" };
	private DocxDocumentPackage documentPackage;
	private WordLayoutEngine layoutEngine;
	private LoadDocumentFutureTask loadTask;
	/**
	 * Written by loadDocument on whichever thread runs it, including the async executor thread;
	 * volatile makes that write visible to isLoaded and getCurrentPageCount callers on other
	 * threads.
	 */
	private volatile boolean loaded;
	private FlowBuilder flowBuilder;
	
	
	private DocxMainDocumentParser mainParser;
	private InputStream inputStream;
	private ExecutorService executor;
	/**
	 * Goes to LOADING when a load starts, to LOADED or ERROR from parseDocument, and to CLOSED
	 * from closeDocument only when it was LOADED or ERROR.
	 */
	private EngineStatus status;
	/**
	 * Set to true in the constructor; parseDocument uses it to choose between paged layout and
	 * direct section extraction.
	 */
	private boolean layoutMode;

	private WordDocumentInfo documentInfo = new WordDocumentInfo();

	/**
	 * closeDocument replaces it with a fresh instance; volatile lets getPage and getPageCount on
	 * other threads see the replacement.
	 */
	private volatile PageFiller pageFiller;

	private DocxParser docxParser;

	@Override
	public void addDocumentListener(DocumentListener documentListener)
	{
		this.listeners.add(documentListener);
	}

	@Override
	public String getFileName() 
	{
		return this.fileName;
	}

	@Override
	public void save(OutputStream outputStream) 
			   throws DocumentStudioException,
					  IOException
	{
		throw new DocumentStudioException
		(
			ExceptionMessages.getString
			(
				OfficeDocumentParser.decodeString("")
			)
		);
		
	}
	
	/**
	 * Starts in CREATED state with layout mode on and no package open; the mediator made here is
	 * replaced by each parse.
	 */
	public DOCX()
	{
		this.documentPackage = null;
		this.parserFactory = new DocxParserFactory();
		this.docxParser = null;
		this.mainParser = null;
		this.pageFiller = new PageFiller();
		this.loaded = false;
		this.layoutMode = true;
		this.encoderSettings = null;
		this.preferences = new Preferences();
		this.flowBuilder = new FlowBuilder();
		this.inputStream = null;
		this.status = EngineStatus.CREATED;
		this.fontCache = new HashMap<String, Object>();
		this.pageCount = new WordCurrentPageCount();
		this.mediator = new WordDocumentMediator(this);
		this.listeners.add(this);
	}

	@Override
	public IPage getPage(int pageIndex) 
				throws DocumentStudioException 
	{
		// Passes -1L as the timeout to PageFiller, which decides what that value means; the
		// two-argument overload passes the caller's timeout instead.
		return this.pageFiller.getPage(pageIndex, -1L);
	}

	@Override
	public boolean isLoaded() 
	{
		return this.loaded;
	}

	@Override
	public FileInfo getFileInfo(String fileName, String password)
			throws FileCorruptException, DocumentStudioException, IOException 
	{
		FileInfo fileInfo = null;
		boolean fileExists = false;
		try
		{
			// Uses the documentPackage field as scratch space and sets it back to null once
			// isValidFile has answered.
			this.documentPackage = new DocxDocumentPackage
			(
				fileName, 
				FileAccess.READ
			);
			fileExists = this.documentPackage.isValidFile(fileName);
			this.documentPackage = null;
		}
		catch(WordException wx)
		{
			// Only a WordException with this exact message becomes a FileCorruptException; any
			// other WordException is swallowed, fileExists stays false, and the method returns
			// null.
			if(wx.getMessage().equals(PDFPageElement.decodeString("")))
			{
				throw new FileCorruptException
				(
					ExceptionMessages.getString
					(
						OfficeDocumentParser.decodeString("")
					), 
					wx
				);
			}
		}
		catch(Exception x)
		{
			// Any other failure surfaces as a bare DocumentStudioException and its cause is
			// dropped.
			throw new DocumentStudioException();
		}
		// A null result means that either validation failed or the path no longer exists on disk.
		if(fileExists)
		{
			File file = new File(fileName);
			if(file.exists())
			{	
				long fileSize = file.length();
					// File-based info sets the name and size and leaves the stream null; the last
					// flag is false here and true in the stream overload.
					fileInfo = new FileInfo
					(
						fileName, 
						null, 
						fileSize,
						this.getMIMEType(),
						-1,
						false,
						false,
						false, 
						false
					);
			}
		}
		return fileInfo;
	}

	@Override
	public int getPageCount() 
	{
		if(this.pageFiller != null)
		{
			return this.pageFiller.getCount();
		}
		else
		{
			return 0;
		}
	}

	@Override
	public void copyFrom(IDocument inputDoc,
						 PageRangeSettings pagesToCopySettings,
						 DigitizerSettings digitizerSettings) 
			   throws DocumentStudioException, 
					  IOException 
	{				
		throw new DocumentStudioException
		(
			ExceptionMessages.getString
			(
				PDFPageElement.decodeString("")	
			)
		);	
		
	}

	@Override
	public DocumentListener removeDocumentListener(
			DocumentListener documentListener) 
	{
		// List.remove drops only the first match, so a listener added twice stays registered once
		// after one removal.
		if(this.listeners.remove(documentListener))
		{
			return documentListener;
		}
		else
		{
			return null;
		}
	}

	@Override
	public String[] getMIMETypesForFileExtension(String fileExtension) 
	{
		// Compares the lower-cased extension with a fixed value and returns the shared mimeTypes
		// array on a match, otherwise null; a null argument throws NullPointerException.
		if(fileExtension.toLowerCase().equals(""))
		{
			return DOCX.mimeTypes;
		}	
		else
		{
			return null;
		}
	}

	@Override
	public boolean check(InputStream inStream) 
		throws IOException 
	{
		// Tests readability by opening and closing a package on the stream. It uses the
		// documentPackage field as scratch, so calling it while a document is loaded replaces that
		// field and leaves it null on success. IOException propagates, while any other Throwable,
		// including Errors, gives false.
		try
		{
			this.documentPackage = new DocxDocumentPackage(inStream, FileAccess.READ);
			this.documentPackage.close();
			this.documentPackage  = null;
		}
		catch(IOException ioex)
		{
			throw ioex;			
		}
		catch(Throwable ex)
		{
			return false;
		}
		return true;
	}

	/**
	 * Stops page filling before closing the layout engine; the layoutEngine field itself is not
	 * cleared here.
	 */
	private void releaseResources() throws InterruptedException
	{
		this.pageFiller.cancel();
		if (this.layoutEngine != null)
		{
			this.layoutEngine.close();
		}
	}
	
	@Override
	public String[] getSupportedMIMETypes() 
	{
		return DOCX.mimeTypes;
	}

	@Override
	public void save(String outputDir, String baseFileName)
			throws DocumentStudioException, 
				   IOException 
	{
		throw new DocumentStudioException
		(
			ExceptionMessages.getString
			(
				OfficeDocumentParser.decodeString("")
			)
		);		
	}

	/**
	 * A FileInputStream reports the whole file size through its channel, whatever its read
	 * position. Other streams report available(): for example, a 5000-byte ByteArrayInputStream
	 * that has already had 1000 bytes read returns 4000.
	 */
	static long getStreamLength(InputStream inputStream) 
		throws IOException 
	{
		if(inputStream instanceof FileInputStream)
		{
			FileInputStream fis = (FileInputStream)inputStream;

			return fis.getChannel().size();
		}
		else
		{
			return inputStream.available();
		}
	}

	@Override
	public void loadDocument(String fileName, String password)
			throws FormatNotSupportedException, 
				   IncorrectPasswordException,
				   DocumentStudioException, 
				   IOException 
	{
	
		// Unlike the stream overload, this does not close an already loaded document first; status
		// becomes LOADING before any work starts.
		this.status = EngineStatus.LOADING;
		try
		{
			this.fileName = fileName;
			this.documentPackage = new DocxDocumentPackage(fileName, FileAccess.READ);
			parseDocument();
			loaded = true;	
		}
		catch (FormatNotSupportedException ifx) 
		{
			loaded = false;
			throw ifx;
		}
		catch(WordException dsx)
		{
			loaded = false;
			throw dsx;
		}
		catch(DocumentStudioException dsx)
		{
			loaded = false;
			throw dsx;
		}
		catch(Exception ex)
		{
			// Any unexpected exception is reported as a FormatNotSupportedException and its cause
			// is dropped.
			loaded = false;
			throw new FormatNotSupportedException();
		}
		finally
		{
			// On any failure, page filling is stopped and the engine closed; an interruption
			// during that cleanup is ignored, so the original exception still propagates.
			if(!loaded)
			{
				try
				{
					this.releaseResources();
				}
				catch (InterruptedException ex) 
				{
					;
				}
			}
		}
	}

	@Override
	public String getMIMEType() 
	{
		return "";
	}

	@Override
	public String[] getFileExtensionsForMIMEType(String MIMEType) 
	{
		// Matches the lower-cased MIME type against a fixed value and returns the shared
		// supportedExtensions array on a match, otherwise null.
		if(MIMEType.toLowerCase().equals(""))
		{
			return DOCX.supportedExtensions;
		}	
		else
		{
			return null;
		}
	}

	/**
	 * Closes the package and clears the parsers, file name and stream only when a package is open.
	 * loaded and mediator are cleared in every case, so pageLoaded needs parseDocument to create a
	 * new mediator before the next page event.
	 */
	private void resetState() throws IOException 
	{
		if(this.documentPackage != null)
		{
			this.documentPackage.close();
			this.mainParser = null;
			this.docxParser = null;
			this.documentPackage = null;
			this.fileName = "";
			this.inputStream = null;
		}
		this.loaded = false;
		this.mediator = null;
	}

	/**
	 * cancel(true) interrupts the loading thread if it is running, and shutdownNow stops the
	 * executor; both references are then cleared, so the next loadDocumentAsync starts fresh.
	 */
	private void cancelAsyncLoad()
	{
		if(this.loadTask != null)
		{
			this.loadTask.cancel(true);
		}
		if(this.executor != null)
		{
			this.executor.shutdownNow();
		}
		this.executor = null;
		this.loadTask = null;
	}
	
	@Override
	public CurrentPageCount getCurrentPageCount() 
	{
		// Updates the shared pageCount object on each call, so anyone holding it sees values as of
		// the most recent call here.
		this.pageCount.setFullyLoaded(this.loaded);
		if(this.pageFiller != null)
		{
			this.pageCount.setPageCount(this.pageFiller.getCount());
		}
		return this.pageCount;
	}

	@Override
	public DocumentListener[] getDocumentListeners() 
	{
		// Returns a snapshot array, which later additions or removals do not change; it includes
		// this object itself.
		DocumentListener[] listenerArray = this.listeners.toArray
		(
			new DocumentListener[this.listeners.size()]
		);
		return listenerArray;
	}

	@Override
	public LoadDocumentFutureTask loadDocumentAsync(String fileName,
			String password) throws FormatNotSupportedException,
			IncorrectPasswordException, DocumentStudioException, IOException 
	{
		// Runs the load on a new single-thread executor through LoadDocumentCallable, which
		// receives this object and the file name. Status is set to LOADING only after submission,
		// so the task may already be running by then.
		LoadDocumentCallable loadDocumentCallable = new LoadDocumentCallable(this, fileName, null, password);
		loadTask = new LoadDocumentFutureTask(this, loadDocumentCallable);
		executor = Executors.newSingleThreadExecutor();
		executor.execute(loadTask);
		status = EngineStatus.LOADING;
		return loadTask;
	}

	@Override
	public void copyFrom(IDocument sourceDocument, PageRangeSettings pageRangeSettings) 
			   throws DocumentStudioException,
					  IOException 
	{
		throw new DocumentStudioException
		(
			ExceptionMessages.getString
			(
				PDFPageElement.decodeString("")	
			)
		);
	}

	@Override
	public FileInfo getFileInfo(InputStream inStream, String password)
			throws FileCorruptException, DocumentStudioException, IOException 
	{
		FileInfo fileInfo = null;
		boolean fileExists = false;
		try
		{
			this.documentPackage = new DocxDocumentPackage(inStream, FileAccess.READ);
			// After the package is built on the stream, openPackage is called on that same stream,
			// and its boolean result decides whether any info is built.
			fileExists = this.documentPackage.openPackage(inStream);
			this.documentPackage = null;
		}
		catch(WordException wx)
		{
			// Follows the same rule as the path overload: only this exact message becomes a
			// FileCorruptException, and other WordExceptions give a null result.
			if(wx.getMessage().equals(OfficeDocumentParser.decodeString("")))
			{
				throw new FileCorruptException
				(
					ExceptionMessages.getString
					(
						PDFPageElement.decodeString("")
					), 
					wx
				);
			}
		}
		catch(Exception x)
		{
			throw new DocumentStudioException();
		}
		if(fileExists)
		{	
			// For streams that are not file streams, the size is whatever available() reports
			// after the package has been opened on the stream.
			long fileSize = DOCX.getStreamLength(inStream);
			// Stream-based info leaves the name null, keeps the stream, and sets the last flag to
			// true.
			fileInfo = new FileInfo
			(
				null, 
				inStream, 
				fileSize,
				this.getMIMEType(),
				-1,
				false,
				false,
				false,
				true
			);
		}
		return fileInfo;		
	}

	@Override
	public DOMBuilder getBuilder() 
	{
		return this.flowBuilder;
	}

	@Override
	public boolean check(String filePath) 
		throws IOException 
	{
		try
		{
			this.documentPackage = new DocxDocumentPackage(filePath, FileAccess.READ);
			this.documentPackage.close();
			this.documentPackage = null;
		}
		catch(IOException ioex)
		{
			throw ioex;
		}
		catch(Throwable ex)
		{
			return false;
		}
		return true;
	}

	@Override
	public ManualResetEvent getPagesReadNotifier() {
		return null;
	}

	@Override
	public FormatKind getFormatKind() {
		return FormatKind.FLOW;
	}

	@Override
	public String[] getSupportedFileExtensions() {
		return DOCX.supportedExtensions;
	}

	@Override
	public DocumentInfo getDocumentInfo() {
		return this.documentInfo;
	}

	@Override
	public void pageLoaded(PageLoadedEvent event) 
		throws IOException 
	{
		// Numbering definitions and styles are copied from the mediator only on the first page
		// event; later events reuse them.
		if(event.getPageNum() == 1)
		{
			this.flowBuilder.setAbstractNumbers(this.mediator.getAbstractNumbers());
			this.flowBuilder.setConcreteNumbers(this.mediator.getConcreteNumbers());
			this.flowBuilder.setStyles(this.mediator.getWordStyles());
		}
		// Each event clears the old sections and doc items and then reinserts everything the
		// layout engine holds so far, so no section is added twice. For example, after page 3 the
		// builder holds exactly layoutEngine.getSections() as of that event.
		this.flowBuilder.clearSections();
		this.flowBuilder.getDocItems().clear();
		for(Section section : this.layoutEngine.getSections())
		{
			this.flowBuilder.insertSection(section);
		}
	}

	@Override
	public void loadDocument(InputStream inStream, String password)
			throws FormatNotSupportedException,
				   IncorrectPasswordException,
				   DocumentStudioException, 
				   IOException 
	{
		// A document that is already loaded is closed first, which cancels any async load and
		// resets state.
		if(this.loaded)
		{
			this.closeDocument();
		}
		this.status = EngineStatus.LOADING;
		// Look through the call stack for a matching caller; if none is found,
		// streams other than byte-array or file streams are buffered in memory.
		boolean isCallingMethodLoadDocumentByteArray = false;
		Throwable t = new Throwable(); 
		StackTraceElement[] elements = t.getStackTrace(); 
		for (int i = 0; i < elements.length; i++)
		{ 
			String callingMethod = elements[i].getClassName() + 
							OfficeDocumentParser.decodeString("") + 
						   	elements[i].getMethodName(); 
			if(callingMethod.startsWith("")) //$NON-NLS-1$
			{ 
				isCallingMethodLoadDocumentByteArray = true; 
				break; 
			} 
		} 
		if(!isCallingMethodLoadDocumentByteArray)
		{
			if
			(		
				(!(inStream instanceof ByteArrayInputStream)) && 
				(!(inStream instanceof FileInputStream))
			) 
			{
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int bytesRead;
				while((bytesRead = inStream.read(buf)) != -1)
				{
					outputStream.write(buf, 0, bytesRead);
				}
				outputStream.flush();
				ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(outputStream.toByteArray());
				inStream = byteArrayInputStream;
				// Closing a ByteArrayInputStream has no effect, so the buffered copy stays
				// readable for the package.
				byteArrayInputStream.close();
			}
		}
		if(inStream == null)
		{
			return;
		}
		this.inputStream = inStream;
		try
		{
			
				// Stream loads have no file name, and getFileName returns this value afterwards.
				this.fileName = "";
			
			this.documentPackage = new DocxDocumentPackage(this.inputStream, FileAccess.READ);
			// Uses the same error mapping and failure cleanup as the path overload.
			parseDocument();
			this.loaded = true;
		}
		catch (FormatNotSupportedException ifx) 
		{
			this.loaded  = false;
			throw ifx;
		}
		catch(WordException dsx)
		{
			this.loaded = false ;
			throw dsx;
		}
		catch(DocumentStudioException dsx)
		{
			this.loaded = false ;
			throw dsx;
		}
		catch(Exception ex)
		{
			this.loaded = false;
			throw new FormatNotSupportedException();
		}
		finally
		{
			if(!loaded)
			{
				try
				{
					this.releaseResources();
				}
				catch (InterruptedException ex) 
				{
					;
				}
			}
		}
	}

	@Override
	public IPage getPage(int pageIndex, long timeoutInMS) 
					throws DocumentStudioException 
	{
		return this.pageFiller.getPage(pageIndex, timeoutInMS);
	}

	@Override
	public void setEncoderSettings(EncoderSettings encoderSettings) 
	{
		this.encoderSettings = encoderSettings;
	}

	@Override
	public void closeDocument() 
		throws IOException 
	{
		try
		{
			// The order is: cancel any async load, stop page filling and close the engine, install
			// an empty PageFiller, then close the package and clear state.
			this.cancelAsyncLoad();
			this.releaseResources();
			this.pageFiller = new PageFiller();
			this.resetState();
		}
		catch(InterruptedException ix)
		{
			// If releasing is interrupted, the new PageFiller and resetState are skipped, so the
			// package stays open; the status and font cache are still updated.
			if((status == EngineStatus.LOADED) || (status == EngineStatus.ERROR))
			{
				status = EngineStatus.CLOSED;
			}
			this.fontCache.clear();
			return;
		}
		finally
		{
			// Only LOADED or ERROR turn into CLOSED; for example, closing during an async load
			// leaves the status at LOADING.
			if((status == EngineStatus.LOADED) || (status == EngineStatus.ERROR))
			{
				status = EngineStatus.CLOSED;
			}
		}
		this.fontCache.clear();
	}

	@Override
	public Preferences getPreferences() 
	{
		return this.preferences;
	}

	/**
	 * Each call builds a new FlowBuilder and mediator, creates the parser through the factory, and
	 * reads document properties before initializing the main parser. It then either lays out pages
	 * or extracts sections. Any exception sets status to ERROR and is wrapped as a WordException.
	 */
	private void parseDocument() throws WordException 
	{
		Graphics graphics  = null;
		try 
		{	
			this.flowBuilder = new FlowBuilder();
			this.flowBuilder.getDocItems().clear();
			this.flowBuilder.getSections().clear();
			this.mediator = new WordDocumentMediator(this);
			// These casts need the factory to return a DocxParser whose main parser is a
			// DocxMainDocumentParser, as DocxParserFactory does.
			docxParser = (DocxParser)parserFactory.createParser(documentPackage, this.mediator);
			mainParser = (DocxMainDocumentParser)docxParser.getMainDocumentParser();
			this.documentInfo = mainParser.getDocumentProperties();
			this.flowBuilder.setDocInfo(this.documentInfo);
			mainParser.initialize();
			if(this.layoutMode)
			{
				this.layoutEngine = new WordLayoutEngine(docxParser);
				// The image serves only as the source of an AWT Graphics for the layout surface;
				// the finally block disposes that Graphics on success or failure.
				BufferedImage image = new BufferedImage
				(
					612, 
					792, 
					BufferedImage.TYPE_INT_RGB
				);
				graphics = image.createGraphics();
				JavaAWTGraphicsSurface javaAWTGraphicsSurface = 
					new JavaAWTGraphicsSurface
					(
						graphics, 
						this
					);
				layoutEngine.setGraphicSurface(javaAWTGraphicsSurface);
				// The PageFiller receives the engine and this document before populatePages runs,
				// and status becomes LOADED only after populatePages returns.
				this.pageFiller.setLayoutEngine(this.layoutEngine, this);
				this.pageFiller.populatePages();
				this.status = EngineStatus.LOADED;
			}
			else
			{
				ArrayList<Section> sections = new ArrayList<Section>();
				List<Section> lSections = mainParser.sections();
				for(Section section : lSections)
				{
					sections.add(section);
				}		
				elementExtractor = new ElementExtractor(this.docxParser);
				elementExtractor.setSections(sections);
				elementExtractor.setBufferCount(-1);
				elementExtractor.getFillEvent().set();	
				elementExtractor.populateElements();
				// Each extracted section is added to the builder both as a doc item and through
				// insertSection.
				Iterator<Section> itr = sections.iterator();
				while(itr.hasNext())
				{
					Section section = itr.next();
					this.flowBuilder.getDocItems().add(section);
					this.flowBuilder.insertSection(section);
				}
				this.flowBuilder.setStyles(this.mediator.getWordStyles());
			}
		}
		catch (Exception ex) 
		{
			this.status = EngineStatus.ERROR;
			WordException wx = new WordException
			(
				ExceptionMessages.getString
				(
					PDFPageElement.decodeString("")
				), 
				ex
			);
			// The wrapped exception is stored on the current PageFiller and then rethrown to the
			// loader.
			pageFiller.setLoadException(wx);
			throw wx;
		}
		finally
		{
			if(graphics != null)
			{
				graphics.dispose();
			}
		}
	}

	@Override
	public LoadDocumentFutureTask loadDocumentAsync(InputStream inStream,
			String password) throws FormatNotSupportedException,
			IncorrectPasswordException, DocumentStudioException, IOException 
	{
		// Same as the path overload, except that the callable receives a null file name and the
		// stream.
		LoadDocumentCallable loadDocumentCallable = new LoadDocumentCallable(this, null, inStream, password);
		loadTask = new LoadDocumentFutureTask(this, loadDocumentCallable);
		executor = Executors.newSingleThreadExecutor();
		executor.execute(loadTask);
		status = EngineStatus.LOADING;
		return loadTask;
	}

	@Override
	public HashMap<String, Object> getFontCache() {
		return this.fontCache;
	}

	@Override
	public EncoderSettings getEncoderSettings() 
	{
		return this.encoderSettings;
	}
}
