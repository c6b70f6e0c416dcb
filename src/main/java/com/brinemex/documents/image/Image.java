/*
 * Wraps javax.imageio so raster images can be loaded as pages, rasterized from other documents'
 * pages, and written out in any format an installed writer handles. Loading runs through
 * loadPages, which takes the first ImageIO reader for the input, reads each frame into an
 * ImagePage along with any resolution found in its metadata, and appends it to the page list.
 * copyFrom and renderPage both size a new bitmap with computePageLayout, using encoder settings
 * and rendering preferences, and then draw a page into it. Saving goes through saveToDirectory or
 * writeToStream, which let listeners replace the target, and then drawImages, which renders,
 * watermarks and writes the pages with resolution metadata. Static lookup tables of extensions and
 * MIME types are built once, when the class is loaded.
 */
package com.brinemex.documents.image;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.ManualResetEvent;
import com.brinemex.core.PageSize;
import com.brinemex.documents.DigitizerSettings;
import com.brinemex.core.dom.IPage;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.core.enums.ResolutionMode;
import com.brinemex.core.graphics.Color;
import com.brinemex.core.graphics.Dimension;
import com.brinemex.core.graphics.Point;
import com.brinemex.core.graphics.Rectangle;
import com.brinemex.core.graphics.Resolution;
import com.brinemex.documents.CurrentPageCount;
import com.brinemex.documents.DocUtils;
import com.brinemex.documents.DocumentInfo;
import com.brinemex.documents.DocumentListener;
import com.brinemex.documents.EncoderSettings;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.FileInfo;
import com.brinemex.documents.FormatNotSupportedException;
import com.brinemex.documents.IDocument;
import com.brinemex.documents.IncorrectPasswordException;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.InvalidOperationException;
import com.brinemex.documents.JavaAWTGraphicsSurface;
import com.brinemex.documents.LoadDocumentFutureTask;
import com.brinemex.documents.NeedFileNameEvent;
import com.brinemex.documents.NeedOutputStreamEvent;
import com.brinemex.documents.PageAlignment;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.Preferences;
import com.brinemex.documents.dom.ConditionalTableStyle;
import com.brinemex.documents.enums.FormatKind;
import com.brinemex.documents.pdf.PDFTextFontInfo;
import com.brinemex.documents.word.DOMBuilder;
import com.brinemex.documentstudio.Framework;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Image implements IDocument 
{
	/**
	 * Maps each supported MIME type to the file suffixes declared by the reader providers
	 * registered for it. It is filled by initSupportedFormats and read by
	 * getFileExtensionsForMIMEType.
	 */
	private static HashMap<String,String[]> mimeTypeToExtensions;	
	/**
	 * Static, so every instance shares one value. applyWatermark may overwrite it, and
	 * drawWatermarkText draws whatever it holds at that moment.
	 */
	static String watermarkText = "";
	/**
	 * Active encoder settings. They drive output MIME type, page sizing, scaling, alignment,
	 * monochrome output and multi-page writing. They are replaced only through setEncoderSettings,
	 * and loadPages writes the detected MIME type into them.
	 */
	private ImageEncoderSettings encoderSettings;
	private Preferences preferences;
	
	static final String emptyText = "";	
	private DocumentInfo documentInfo;
	/**
	 * Pages in document order. loadPages and copyFrom append to it, closeDocument empties it, and
	 * index 0 is the page drawImages writes first.
	 */
	private ArrayList<ImagePage> pages;
	/**
	 * Lower-cased union of ImageIO reader and writer MIME types, built by collectMimeTypes.
	 */
	static String[] supportedMimeTypes;
	private boolean loaded;
	private String mimeType;
	/**
	 * A single accessor object that is reused. getCurrentPageCount overwrites its values on each
	 * call instead of creating a new one.
	 */
	private PageCountAccessor pageCount;
	/**
	 * Maps each lower-cased supported extension to the MIME types of every reader registered for
	 * that suffix. Lookups are exact, so callers must pass lower-case extensions.
	 */
	private static HashMap<String,String[]> mimeTypesByExtension;
	static final String defaultText = "";		
	/**
	 * Listeners consulted in insertion order when saving. add and remove lock on the list itself.
	 */
	private ArrayList<DocumentListener> documentListeners;
	static String[] supportedFileExtensions;
	/**
	 * Set only by the file-based loadDocument, and holds the bare file name without its directory.
	 */
	private String fileName;
	/**
	 * Handed out through getFontCache for drawing code to share, and cleared by closeDocument.
	 */
	private HashMap<String, Object> fontCache;	
	
	/**
	 * Scans the ImageIO plugin registry once per class load, so the static format tables exist
	 * before any instance is used. Plugins registered later do not appear in them.
	 */
	static
	{
		initSupportedFormats();
	}

	@Override
	public void addDocumentListener(DocumentListener documentListener) 
	{
		// Null listeners are dropped here, so the save loops only skip nulls defensively.
		if( documentListener == null )
			return;
		
		synchronized( documentListeners )
		{
			documentListeners.add( documentListener );
		}
	}

    @Override
    public void closeDocument() throws IOException 
    {
        // Only pages, cached fonts and the loaded flag are reset. Encoder settings, preferences,
        // listeners, fileName and mimeType survive, so the same instance can be reloaded or
        // refilled with identical settings.
        pages.clear();
        fontCache.clear();
        loaded = false;
    }

	@Override
	public void copyFrom(IDocument inputDoc, PageRangeSettings pagesToCopySettings)
	        throws DocumentStudioException, IOException 
	{   
	    // Delegates with no digitizer settings.
	    copyFrom(inputDoc, pagesToCopySettings, null);
	}	    
	
	@Override
	public void copyFrom(IDocument sourceDocument, PageRangeSettings pageRangeSettings, 
	        DigitizerSettings digitizerSettings) throws DocumentStudioException, IOException 
    {
        // DocUtils returns one-based page numbers, checked against the source's current page
        // count. They are converted to zero-based indexes in the loop below.
        Vector pageNumbers = DocUtils.getPageNumbers(pageRangeSettings, 
                sourceDocument.getCurrentPageCount().getPageCount(), true);
        // An empty selection returns before the single-page checks, so selecting nothing never
        // throws.
        if( pageNumbers.isEmpty() )
            return;        
        
        // Single-page output formats accept exactly one page in total. Copying several pages at
        // once, or adding one when a page is already present, is rejected with
        // InvalidOperationException before anything is drawn.
        if (!isMultiPage()) 
        {
            if (pageNumbers.size() > 1)
                throw new InvalidOperationException(ExceptionMessages.getString(ConditionalTableStyle.decodeString("")));
            else if (pages.size() == 1)
                throw new InvalidOperationException(ExceptionMessages.getString(PDFTextFontInfo.decode("")));
        }

        for (int i = 0; i < pageNumbers.size(); i++) 
        {
            // Converts the one-based page number to the zero-based index getPage expects. For
            // example, page 1 becomes index 0.
            int pageNumber = ((Integer) pageNumbers.get(i)).intValue() - 1;

            // The instanceof test also filters out a null page, which is then skipped silently.
            if (sourceDocument.getPage(pageNumber) instanceof IPage) 
            {				
                // Monochrome encoder settings produce a 1-bit bitmap. Everything else is rendered
                // as packed RGB without alpha.
                int type = BufferedImage.TYPE_INT_RGB;
                if (encoderSettings.isMonochrome())
                    type = BufferedImage.TYPE_BYTE_BINARY;

				IPage sourcePage = sourceDocument.getPage(pageNumber);				
				boolean fromImage = sourceDocument instanceof Image;				
                Dimension pageSize = sourcePage.getPageSize().getPageDimension();
                int width = (int) pageSize.getWidth();
                int height = (int) pageSize.getHeight();
                // Pages that are not images are treated as measured at 72 dpi. With 72 dpi output,
                // each page unit then maps to one pixel.
                int dpiX = 72;
                int dpiY = 72;
                                
                // Image pages carry their own source resolution, which replaces the 72 dpi default
                // so the page is rescaled correctly.
                if (sourcePage instanceof ImagePage)
                {                
                    ImagePage page = (ImagePage) sourcePage;
                    dpiX = page.getAppliedDpi().getDpiX();
                    dpiY = page.getAppliedDpi().getDpiY();
                }

				// Both objects start at the source size, and computePageLayout overwrites them.
				// bounds becomes the target rectangle for drawing, and outputDimension becomes the
				// pixel size of the new bitmap.
				Rectangle bounds = new com.brinemex.core.graphics.Rectangle( 
														0, 0, width, height);
				Dimension outputDimension = new Dimension(width, height);				
				computePageLayout(width, height, dpiX, dpiY, fromImage, 
                                                            						bounds, outputDimension);				
				BufferedImage image = new BufferedImage((int) outputDimension.getWidth(), 
                        (int) outputDimension.getHeight(), type);				
				Graphics2D graphics = image.createGraphics();
				// Fills the whole bitmap with the graphics' current colour before drawing, so
				// areas the page does not cover get a uniform background.
				graphics.fillRect(0, 0, (int) outputDimension.getWidth(), 
						(int) outputDimension.getHeight() );
				sourcePage.draw(
						new JavaAWTGraphicsSurface(graphics, this), bounds);								
				graphics.dispose();

				// Records the source resolution, not the output one. setResolutionMetadata writes
				// this value when the rendering mode is USE_SOURCE.
				Resolution appliedDpi = new Resolution(dpiX, dpiY);
				
				ImagePage imagePage = new ImagePage(image, appliedDpi);
				// Marking the page fully loaded makes renderPage skip it at save time, so the
				// bitmap is not laid out a second time.
				imagePage.setFullyLoaded(true);
				pages.add(imagePage);
            }
        }
    }

    @Override
    public CurrentPageCount getCurrentPageCount()
    {
        // Loading is synchronous, so the count is final and is reported as fully loaded whenever
        // this is asked.
        pageCount.setPageCount(pages.size());
        pageCount.setFullyLoaded(true);
        return pageCount;
    }

    @Override
    public int getPageCount() 
    {
        return pages.size();
    }
    
    @Override
    public DocumentInfo getDocumentInfo() 
    {
        return documentInfo;
    }

	@Override
	public HashMap<String, Object> getFontCache() 
	{
		return fontCache;
	}

    @Override
    public String[] getMIMETypesForFileExtension(String fileExtension) 
    {
        return mimeTypesByExtension.get(fileExtension);
    }

    @Override
    public DocumentListener[] getDocumentListeners() 
    {        
        if( this.documentListeners == null )
            return null;
        
        // Returns a snapshot array, so later add or remove calls do not change what the caller
        // holds. No lock is taken while copying.
        DocumentListener[] listeners = new DocumentListener[ 
                                                       this.documentListeners.size() ];
        DocumentListener[] returnListeners = documentListeners.toArray( listeners );
        return returnListeners;
    }

    @Override
    public EncoderSettings getEncoderSettings() 
    {
		return encoderSettings;
	}

	@Override
	public FileInfo getFileInfo(String fileName, String password) 
	        throws DocumentStudioException, IOException 
	{
		// File.length returns 0 for a file that does not exist. The probe below then fails inside
		// readFileInfo and surfaces as DocumentStudioException.
		File file = new File(fileName);
		long fileLength = file.length();
		// Probes with a fresh instance, so this document's pages, MIME type and settings are left
		// untouched.
		Image image = new Image();
		
		return image.readFileInfo(file, fileName, null, fileLength, password, false);
	}	

	@Override
	public FileInfo getFileInfo(InputStream inStream, String password) 
	        throws DocumentStudioException, IOException 
	{
		// The length is only an estimate for non-file streams, as streamLength explains.
		long length = streamLength(inStream);
		Image image = new Image();
		
		// The stream serves both as the ImageIO source and as the stream stored in the FileInfo.
		// The final flag marks the information as coming from a stream.
		return image.readFileInfo(inStream, null, inStream, length, 
		                                                         password, true);
	}

	@Override
	public IPage getPage(int pageIndex, long timeoutInMS) throws InterruptedException,
	        DocumentStudioException, IOException 
	{
        // The timeout is not needed because every page is already in memory once loading returns.
        return getPage(pageIndex);
	}

    @Override
    public IPage getPage(int index) throws DocumentStudioException,
            IOException 
    {
		// The index is zero-based. An index outside the page list raises the ArrayList's
		// IndexOutOfBoundsException.
		return pages.get(index);
	}

	@Override
	public ManualResetEvent getPagesReadNotifier() 
	{
		// There is no background reading, so no notifier is provided.
		return null;
	}

	@Override
	public Preferences getPreferences() 
	{
	    return preferences;
	}
	
	@Override
	public String getFileName()
	{
		return fileName;
	}

	@Override
	public FormatKind getFormatKind() 
	{
		// Reports the multi-page kind only when encoder settings exist and request multi-page
		// output. In every other case it reports a single page.
		if (encoderSettings != null) 
		{
			if (encoderSettings.isMultiPage())
				return FormatKind.WYSIWYG;
			else
				return FormatKind.WYSIWYG_SINGLE_PAGE;
		}		
		return FormatKind.WYSIWYG_SINGLE_PAGE;		
	}

    @Override
    public String[] getSupportedFileExtensions() 
    {
        return supportedFileExtensions;
    }
    
    @Override
    public String[] getFileExtensionsForMIMEType( String MIMEType )
    {
        return mimeTypeToExtensions.get( MIMEType );
    }

	@Override
	public String[] getSupportedMIMETypes() 
	{
		return supportedMimeTypes;
	}

	@Override
	public DOMBuilder getBuilder() 
	{
		// Image documents have no DOM to build.
		return null;
	}

    @Override
    public boolean isLoaded() 
    {
        return loaded;
    }

    @Override
    public String getMIMEType() 
    {
        return mimeType;
    }
    
    @Override
    public boolean check(InputStream inStream) throws IOException 
    {
        // Returns true as soon as ImageIO finds at least one reader for the content.
        return canReadImage(inStream);
    }

	@Override
	public boolean check(String filePath) throws IOException 
	{
	    return canReadImage(new File(filePath));
	}
	   
	@Override
	public DocumentListener removeDocumentListener(
			DocumentListener documentListener) 
	{
		synchronized( documentListeners )
		{
			// Returns the listener that was removed, or null if it was not registered.
			boolean removed = documentListeners.remove( documentListener );
			if( removed )
				return documentListener;
			else
				return null;
		}
	}

	public Image() 
	{
	    // Every collection and settings object is created here, so the instance methods can use
	    // these fields without null checks.
	    this.pages = new ArrayList<ImagePage>();
	    this.mimeType = null;
	    this.preferences = new Preferences(); 
	    this.encoderSettings = new ImageEncoderSettings(); 
	    this.documentListeners = new ArrayList<DocumentListener>();
	    this.fontCache = new HashMap<String, Object>();
	    this.documentInfo = new DocumentInfo();
        this.pageCount = new PageCountAccessor();		
	}

	@Override
	public void save(OutputStream outStream) throws DocumentStudioException, 
	                                       IOException 
	{
        writeToStream(outStream);
	}
	
    @Override
    public void save(String outputFilePath, String fileName) 
            throws IOException, DocumentStudioException 
    {
        saveToDirectory(outputFilePath, fileName);
    }			

	@Override
	public void setEncoderSettings( EncoderSettings encoderSettings)
	        throws DocumentStudioException 
	{
		// Null or a settings object of another document type is rejected. The accepted object is
		// kept by reference, so later changes made to it by the caller take effect.
		if( encoderSettings == null || !(encoderSettings 
		        instanceof ImageEncoderSettings))
		{
			throw new DocumentStudioException(ExceptionMessages.getString(
			        PDFTextFontInfo.decode("")));
		}
		
		this.encoderSettings = (ImageEncoderSettings) encoderSettings;
	}


	
    @Override
    public void loadDocument(String fileName, String password)
            throws FormatNotSupportedException, InsufficientPermissionsException, DocumentStudioException, IOException 
    {
        File file = new File(fileName);
        // Only the bare name is kept. The full path goes to loadPages as a File, which ImageIO
        // opens as a seekable input.
        this.fileName = file.getName();
        // loadPages does not read the password, since ImageIO readers have no password concept.
        loadPages(file, password);
	}

    @Override
    public void loadDocument(InputStream inStream, String password) 
            throws FormatNotSupportedException, InsufficientPermissionsException, DocumentStudioException, IOException 
    {
        // Walks the current call stack and compares each frame, written as class name, separator
        // and method name, with a prefix. If any frame matches, the stream is passed on without
        // being buffered.
        boolean calledFromBuilder = false;
        StackTraceElement[] elements = 
                        new Throwable().getStackTrace();

        for (int i = 0; i < elements.length; i++) 
        {
            String className = elements[i].getClassName() + 
                    PDFTextFontInfo.decode("") + 
                    elements[i].getMethodName();
            if (className.startsWith(""))
            {
                calledFromBuilder = true;
                break;
            }
        }
        /*
         * Streams other than byte array and file streams are first buffered
         * completely into memory.
         */
        if (!calledFromBuilder && !(inStream instanceof ByteArrayInputStream)
                && !(inStream instanceof FileInputStream)) 
        {
            
            // Copies the rest of the stream in 1 KB chunks until read returns -1, so ImageIO gets
            // a complete in-memory source it can seek over. The original stream is not closed
            // here.
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] byteArray = new byte[1024];
            int b = -1;
            while( (b = inStream.read(byteArray)) != -1)
                bout.write(byteArray, 0, b);
            
            bout.flush();            
            inStream = new ByteArrayInputStream(bout.toByteArray());
        }
        // Byte-array and file streams go straight to loadPages, because ImageIO can already read
        // them directly.
        loadPages(inStream, password);
    }

    @Override
    public LoadDocumentFutureTask loadDocumentAsync(String fileName,
            String password) throws FormatNotSupportedException,
            IncorrectPasswordException, DocumentStudioException, IOException 
    {
       // The real load happens synchronously here. Any failure is thrown to the caller before a
       // task is created.
       loadDocument(fileName, password);
       
       // Wraps a no-op Callable so the caller still receives a LoadDocumentFutureTask, matching
       // the asynchronous interface.
       LoadDocumentFutureTask task = new LoadDocumentFutureTask(this, 
               new Callable<Void>() 
               {
               @Override
               public Void call() throws Exception
                       {
                    // Do nothing, since this has already been done by
                    // loadDocument() first
                       return null;
                       }
                   });
               // Runs the task on its own thread and then blocks on get, so the returned task is
               // already complete.
               ExecutorService executor = Executors.newSingleThreadExecutor();
               executor.execute(task);
               
               try 
               {
                   // This is to wait for the task to complete
                   task.get();
               }
               catch( Exception exception )
               {
                   // Ignore all exceptions since loading has already been 
                   // done by loadDocument() first
               }
        // shutdownNow ends the single worker thread, which is idle by now because get has
        // returned.
        executor.shutdownNow();

        return task;
	}

    @Override
    public LoadDocumentFutureTask loadDocumentAsync(InputStream inStream,
            String password) throws FormatNotSupportedException,
            IncorrectPasswordException, DocumentStudioException, IOException 
    {
        // Same pattern as the file overload: a synchronous load, then a completed no-op task.
        loadDocument(inStream, password);
        
        LoadDocumentFutureTask task = new LoadDocumentFutureTask(this, 
                new Callable<Void>() 
                {
                @Override
                public Void call()
                        throws Exception 
                {
                    // Do nothing, since this has already been done by
                    // loadDocument() first
                    return null;
                }
            });
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(task);
        
        try 
        {
            // This is to wait for the task to complete
            task.get();
        }
        catch (Exception exception) 
        {
            // Ignore all exceptions since loading has already been done by
            // loadDocument() first
            }
        executor.shutdownNow();

        return task;
	}
	
	private void applyWatermark(BufferedImage imageRef) 
	{
	    // Uses the same stack-frame test as loadDocument. On a match it sets the shared watermark
	    // text and passes the flag to LicenseChecks. The text is drawn once here, and again when
	    // LicenseChecks reports the check invalid or a trial.
	    boolean isDocStudioUtility = false;
	    StackTraceElement[] elements = new Throwable().getStackTrace();

	    for (int i = 0; i < elements.length; i++) 
	    {
	        String className = elements[i].getClassName()
	                + PDFTextFontInfo.decode("") + elements[i].getMethodName();
	        
	        if (className.startsWith(ConditionalTableStyle.decodeString("")))
	        {
	            isDocStudioUtility = true;
	            String encodedWaterMark = "";
	            watermarkText = encodedWaterMark;
	            break;
	        }
	    }
        drawWatermarkText(imageRef);	    
		if ( !LicenseChecks.isValid(isDocStudioUtility) 
		        || LicenseChecks.isTrial(isDocStudioUtility)) 
		{
			drawWatermarkText(imageRef);			
		}
	}
	
    private boolean canReadImage(Object obj) 
    {
        // Accepts anything ImageIO.createImageInputStream accepts, such as a File or an
        // InputStream. Any failure, including an unsupported input type, is reported as false, and
        // errors while closing the probe stream are ignored.
        ImageInputStream iis = null;
        try 
        {
            iis = ImageIO.createImageInputStream(obj);
            Iterator iterator = ImageIO.getImageReaders(iis);
            if (iterator.hasNext()) 
                return true;
            else
                return false;
        }
        catch (Exception ex) 
        {
        	return false;
        }
        finally 
        {
            if (iis != null) 
            {
                try 
                {
                    iis.close();
                }
                catch (IOException e) 
                {
                    
                }
            }
        }
    }

    /**
     * Computes the output bitmap size and the rectangle the source page is drawn into. The sizing
     * mode sets the pixel size of outputDimension, the scaling mode sets the drawn size, and
     * alignment plus offsets set its position. Source sizes are divided by the source dpi, so that
     * dpi must be non-zero. If the sizing mode matches no case, outputDimension keeps the values
     * the caller passed in.
     */
    private void computePageLayout( double imageWidth, double imageHeight, int srcDpiX,
            int srcDpiY, boolean fromImage, Rectangle imageBounds, Dimension outputDimension ) 
    {
		// Missing settings are replaced by defaults and stored in the field, so later calls see
		// the same defaults.
		if( encoderSettings == null )
			encoderSettings = new ImageEncoderSettings();
		
		// *******************************************************************
		// Compute the size of the bitmap image to be generated as output.
		// *******************************************************************
		
		// Get the page sizing mode from encoder settings.
		PageSizingMode pageSizingMode = encoderSettings.getPageSizingMode();
		// Get the scaling mode from encoder settings				           
		PageScaling scaling = encoderSettings.getPageScaling();
		
		// Get the resolution settings from the rendering settings in preferences.
		
		// Get the horizontal and vertical resolution in dpi.
		int dpiX = getPreferences().getRenderingSettings().getResolution().getDpiX();
		// Starts from the output resolution configured in the rendering preferences.
		int dpiY = getPreferences().getRenderingSettings().getResolution().getDpiY();
		
		// If resolution needs to be computed from source then use that instead.
		boolean useSourceResolution = getPreferences().getRenderingSettings()
		.getResolution().getResolutionMode() == ResolutionMode.USE_SOURCE;
		
		// In USE_SOURCE resolution mode the output dpi equals the source dpi, so USE_SOURCE sizing
		// then reproduces the source's pixel size exactly.
		if( useSourceResolution )
		{
			dpiX = srcDpiX;
			dpiY = srcDpiY;
		}
		
		// Declare the size of the image computed based on source size.
		double usingImageWidth = 0;
		double usingImageHeight = 0;
		
		switch( pageSizingMode )
		{
		case USE_SOURCE:
		{
			// Converts source pixels to inches and then to output pixels. For example, 1000 px at
			// 100 dpi is 10 inches, which becomes 2000 px at 200 dpi.
			usingImageWidth = imageWidth / srcDpiX;
			usingImageWidth = usingImageWidth * dpiX;
			
			usingImageHeight = imageHeight / srcDpiY;
			usingImageHeight = usingImageHeight * dpiY;
			
			outputDimension.setWidth( usingImageWidth );
			outputDimension.setHeight( usingImageHeight );
			
			break;
		}
		case USE_PAGE_SIZE:
		{
			// Uses a fixed page size from the encoder settings, independent of the source's size.
			PageSize pageSize = encoderSettings.getPageSize();
			Dimension pageSizeDim = pageSize.getPageDimension();
			MeasurementUnit units = pageSize.getMeasurementUnit();
			double pageWidth = pageSizeDim.getWidth();
			double pageHeight = pageSizeDim.getHeight();
			
			// Non-pixel units are converted to inches and multiplied by the output dpi. For
			// example, an 8.5 by 11 inch page at 150 dpi becomes 1275 by 1650 px. Pixel units are
			// used as they are.
			if( units != MeasurementUnit.PIXELS )
			{
				pageWidth = CoreUtils.convertValue( pageWidth, units, MeasurementUnit.INCHES );
				pageHeight = CoreUtils.convertValue( pageHeight, units, MeasurementUnit.INCHES );
				
				pageWidth = pageWidth * dpiX;
				pageHeight = pageHeight * dpiY;
			}
			
		    outputDimension.setWidth( pageWidth );
		    outputDimension.setHeight( pageHeight );

			break;
		}
		case USE_RELATIVE_SIZE:
		{
			RelativePageSizePercent percent = encoderSettings.getRelativePageSizePercent();
			float widthPercent  = percent.getPercentX();
			float heightPercent = percent.getPercentY();
			
			// Percentages become fractions, so 50 becomes 0.5.
			widthPercent = widthPercent / 100;
			heightPercent = heightPercent / 100;

			// Same conversion as USE_SOURCE, scaled by the fraction. For example, 1000 px at 100
			// dpi, 50 percent and 200 dpi output gives 10 × 0.5 × 200 = 1000 px.
			usingImageWidth = imageWidth / srcDpiX;
			usingImageWidth = usingImageWidth * widthPercent;
			usingImageWidth = usingImageWidth * dpiX;
			
			usingImageHeight = imageHeight / srcDpiY;
			usingImageHeight = usingImageHeight * heightPercent;
			usingImageHeight = usingImageHeight * dpiY;
			
		    outputDimension.setWidth( usingImageWidth );
		    outputDimension.setHeight( usingImageHeight );

			break;
		}
		}
		
		// Rounds to whole pixels for every sizing mode, because BufferedImage needs integer
		// dimensions. From here on, usingImageWidth and usingImageHeight hold the final output
		// size used by the scaling and alignment code.
		usingImageWidth = (int) Math.round( outputDimension.getWidth() );
		usingImageHeight = (int) Math.round( outputDimension.getHeight() );
		
	    outputDimension.setWidth( usingImageWidth );
	    outputDimension.setHeight( usingImageHeight );

		// *******************************************************************
		// Compute the point on source page from where to draw to the output
		// bitmap image.
		// *******************************************************************
		
		// Declare the width and height of the area to be scaled.
		double usingPageWidth = 0;
		double usingPageHeight = 0;

		switch( scaling )
		{
		// Page is not scaled.
		case NONE:
		{
			// Without scaling, the page is drawn at its physical size at the output dpi. It can be
			// larger than the output bitmap, in which case it is cropped, or smaller, leaving
			// margins.
			usingPageWidth = imageWidth / srcDpiX;
			usingPageWidth = usingPageWidth * dpiX;
			
			usingPageHeight = imageHeight / srcDpiY;
			usingPageHeight = usingPageHeight * dpiY;
			
			break;
		}
		case FIT_TO_PAGE:
		{				
			// Stretches the page to fill the output exactly, which can change its aspect ratio.
			usingPageWidth = usingImageWidth;
			usingPageHeight = usingImageHeight;				
			break;
		}
		case FIT_TO_PAGE_WITH_ASPECT:
		{
			usingPageWidth = usingImageWidth;
			usingPageHeight = usingImageHeight;
			
			// Uses the smaller of the two ratios so the whole page fits. For example, a 1000 by
			// 500 source in an 800 by 800 output gives ratios 0.8 and 1.6, so the page is drawn at
			// 800 by 400.
			double ratioX = usingPageWidth / imageWidth;
			double ratioY = usingPageHeight / imageHeight;
			double ratio = ratioX; 				
			if( ratioY < ratioX )
				ratio = ratioY;				
            usingPageWidth = imageWidth * ratio;
            usingPageHeight = imageHeight * ratio;
                           
		    break;
		}
		}
		
		// Adjust according to the page alignment and offsets.
		// Get the page alignment from encoder settings.
		PageAlignment alignment = encoderSettings.getPageAlignment();
		
		// Based on the horizontal alignment set the page X.
		double pageX = 0;
		// Slack is the output size minus the drawn size. LEFT and TOP use none of it, CENTER uses
		// half, and RIGHT and BOTTOM use all of it. In the 800 by 400 example, vertical centering
		// gives y = 200. A page larger than the output yields negative slack and is cropped on
		// both sides.
		switch( alignment.getHAlignment() )
		{
			case LEFT:
			{
				pageX = 0;
				break;
			}
			case CENTER:
			{
				pageX = usingImageWidth - usingPageWidth;
				pageX = pageX / 2;
				break;
			}
			case RIGHT:
			{
				pageX = usingImageWidth - usingPageWidth;
				break;
			}
		}	
		// The configured offset is added after alignment, in the same pixel space.
		pageX = pageX + alignment.getHorizontalOffset();
		
		// Based on the vertical alignment set the page Y.
		double pageY = 0;
		switch( alignment.getVAlignment() )
		{
			case TOP:
			{
				pageY = 0;
				break;
			}
			case CENTER:
			{
				pageY = usingImageHeight - usingPageHeight;
				pageY = pageY / 2;
				break;
			}
			case BOTTOM:
			{
				pageY = usingImageHeight - usingPageHeight;
				break;
			}
		}
		pageY = pageY + alignment.getVerticalOffset();
				
		// Results are written into the caller's rectangle, narrowed to float.
		imageBounds.setX( (float) pageX );
		imageBounds.setY( (float) pageY );
		imageBounds.setWidth( (float) usingPageWidth );
		imageBounds.setHeight((float) usingPageHeight );
    }

	private void drawWatermarkText(BufferedImage image) 
	{
		// Sizes the watermark so its length is just under 60 percent of the image height, then
		// draws it twice in red. One copy is rotated -90 degrees near the left edge and one is
		// rotated 90 degrees near the right edge, both vertically centred. scaleFactor stays 1
		// throughout, so it does not change any result.
		Graphics2D imageGraphics = image.createGraphics();		
		
		// Create a new font
		float fontSize = 20f;
		Font font = new Font(emptyText, Font.PLAIN,
				(int)fontSize);
		imageGraphics.setFont(font);

		FontMetrics fontMetrices = imageGraphics.getFontMetrics();
		float textWidth = fontMetrices.stringWidth(watermarkText);

		float scaleFactor = 1;
		double imageHeight = image.getHeight();
		double imageWidth = image.getWidth();

		double dia = imageHeight;		
		double maxTextLength = dia * 0.6d;
		
		// Scale the watermark text appropriately
		while (scaleFactor * textWidth < maxTextLength) 
		{
			fontSize += 3;
			font = font.deriveFont(fontSize);
			imageGraphics.setFont(font);
			fontMetrices = imageGraphics.getFontMetrics();
			textWidth = fontMetrices.stringWidth(watermarkText);
		}
		
		// Then shrinks in 3-point steps until the text is below the limit, so the final size is
		// the largest step that fits.
		while (scaleFactor * textWidth >= maxTextLength) 
		{
			fontSize -= 3;
			font = font.deriveFont(fontSize);
			imageGraphics.setFont(font);
			fontMetrices = imageGraphics.getFontMetrics();
			textWidth = fontMetrices.stringWidth(watermarkText);
		}

		// One extra step down leaves a margin below the limit.
		fontSize -= 3;
		font = font.deriveFont(fontSize);

		fontMetrices = imageGraphics.getFontMetrics(font);
		textWidth = fontMetrices.stringWidth(watermarkText);

		// Clamps the size to the range 3 to 100 points, re-measuring the text width after each
		// adjustment.
		if (fontSize < 3) 
		{
			fontSize = 3;
			font = font.deriveFont(fontSize);

			fontMetrices = imageGraphics.getFontMetrics(font);
			textWidth = fontMetrices.stringWidth(watermarkText);
		}

		if (fontSize > 100) 
		{			
			fontSize = 100;
			font = font.deriveFont(fontSize);

			fontMetrices = imageGraphics.getFontMetrics(font);
			textWidth = fontMetrices.stringWidth(watermarkText);
		}

		// The text baseline sits 10 points further in from the edge than the font size.
		float newFontSize = fontSize + 10;
		// For counter clockwise rotation of 90
		float x1 = (newFontSize) * scaleFactor;
		// dia equals the image height, so this is (height + textWidth) / 2. For example, with a
		// height of 1000 and text 580 px long, y1 = 790 and the rotated text spans from 790 up to
		// 210.
		float y1 = (float) dia - (((float) imageHeight - textWidth
				* scaleFactor) / 2);

		com.brinemex.core.graphics.Font gndFont = new com.brinemex.core.graphics.Font(font.getName(), font
				.getSize());			

        JavaAWTGraphicsSurface drawSurface = new JavaAWTGraphicsSurface(
                imageGraphics, this);
        
		Point point = new Point(x1 / scaleFactor, y1 / scaleFactor);
		
		Color gndColor = new Color(255, 0, 0);
		
        drawSurface.drawString(watermarkText, gndFont, gndColor, point, -90d);

		// For clockwise rotation of 90
		float x2 = ((float) imageWidth) - (newFontSize) * scaleFactor;
		float y2 = (float) dia - (((float) imageHeight - textWidth
				* scaleFactor) / 2) - textWidth * scaleFactor;

		point = new Point(x2 / scaleFactor, y2 / scaleFactor);
		drawSurface.drawString(watermarkText, gndFont, gndColor, point, 90d);				

		imageGraphics.dispose();
		// Releases the graphics and any cached resources of the image once both strings are drawn.
		image.flush();
	}
	
    private FileInfo readFileInfo(Object obj, String fileName,
            InputStream inputStream, long fileLength, String password, boolean isFromStream)
            throws DocumentStudioException, IOException 
    {

        // Probes the first ImageIO reader for the input and reports its MIME type and frame count
        // without keeping any pages. The count is taken with a full search, so the reader may scan
        // the whole input.
        FileInfo fileInfo = null;
        String mimeType = null;
        ImageInputStream imageInputStream = null;
        try 
        {
            imageInputStream = ImageIO.createImageInputStream(obj);
                       
            Iterator iterator = ImageIO.getImageReaders(imageInputStream);
            if (iterator.hasNext()) 
            {
                ImageReader reader = (ImageReader) iterator.next();
                if( reader.getOriginatingProvider() != null )
                    mimeType = reader.getOriginatingProvider().getMIMETypes()[0];

                reader.setInput(imageInputStream);
                int numberOfPages = reader.getNumImages(true);
                
                // A multi-frame GIF is counted as a single page, because only its first frame is
                // treated as a page.
                if (numberOfPages > 1) 
                {
                    // Assume this is an animated GIF with multiple frames
                    if (mimeType.toLowerCase().contains("gif"))
                        numberOfPages = 1;
                }

                fileInfo = new FileInfo(fileName, inputStream, fileLength,
                                          mimeType, numberOfPages , false, false,
                                                                  false, isFromStream);
            }
            else 
                fileInfo = new FileInfo(fileName, inputStream, fileLength, mimeType,
		    	                          -1, false, false, false, isFromStream);
        }    
        catch (Exception cause) 
        {
        	// Any failure while probing is wrapped, with the original exception kept as the cause.
        	throw new DocumentStudioException(ExceptionMessages
					.getString(PDFTextFontInfo.decode("")), cause);
        }
        finally 
        {
            if (imageInputStream != null) 
            {
                try 
                {
                    imageInputStream.close();
                }
                catch (IOException ex) 
                {
                }
            }
        }
                                             
        return fileInfo;
    }
    
    static long streamLength(InputStream inStream) throws IOException {
        // For a file stream this is the whole file size, whatever the current position. For other
        // streams it is available(), which the stream may report as less than the remaining
        // length.
        if (inStream instanceof FileInputStream)
            return ((FileInputStream) inStream).getChannel().size();
        else
            return inStream.available();
    }

    static String[] collectFileExtensions() 
    {
        String[] readerFileSuffixes = ImageIO.getReaderFileSuffixes();
        String[] writerFileSuffixes = ImageIO.getWriterFileSuffixes();
        // The HashMap is used as a set. Suffixes are lower-cased, duplicates from readers and
        // writers collapse, and blank entries are skipped. The order of the resulting array is not
        // defined.
        HashMap fileSuffixesMap = new java.util.HashMap(); 	
        
        for (String writerSuffix : writerFileSuffixes) 
        {
        	if (!writerSuffix.trim().equals(""))
        		fileSuffixesMap.put(writerSuffix.toLowerCase(), null);	
        }
        
        for(String readerSuffix : readerFileSuffixes) 
        {
        	if (!readerSuffix.trim().equals(""))
        		fileSuffixesMap.put(readerSuffix.toLowerCase(), null);	
        }
              
        String[] fileSuffixes = (String[])fileSuffixesMap.keySet().toArray(new String[]{});       
        fileSuffixesMap.clear();
        
        return fileSuffixes;
    }

    private void drawImages(Object obj, String mimeType)
            throws IOException, DocumentStudioException 
    {
		// Writes the pages to a File or an OutputStream using the first ImageIO writer for the
		// MIME type. The output stream is flushed and closed at the end. Each page is rendered and
		// watermarked in place, so the stored page image keeps the watermark after saving.
		if (pages.isEmpty())
			return;

		ImagePage imagePage = pages.get(0);
		renderPage(imagePage);
		BufferedImage bufferedImage = imagePage.getImage();
		applyWatermark(bufferedImage);

		ImageWriter writer = null;
		ImageOutputStream imageOutStream = null;
		ImageTypeSpecifier imageType = null;
		Iterator iterator = ImageIO
				.getImageWritersByMIMEType(mimeType);
		if (iterator.hasNext()) 
        {
			writer = (ImageWriter) iterator.next();
			imageOutStream = ImageIO.createImageOutputStream(obj);
			writer.setOutput(imageOutStream);

			// Default metadata is derived from the actual image type and the encoder's write
			// parameters, and then only the resolution is changed.
			imageType = ImageTypeSpecifier.createFromRenderedImage(bufferedImage);
			IIOMetadata metadata = writer.getDefaultImageMetadata(imageType,
					encoderSettings.getImageWriteParam());

			// set resolution in metadata
			setResolutionMetadata(metadata, mimeType, imagePage);

			IIOImage iioImage = new IIOImage(bufferedImage, null, metadata);
            writer.write(null, iioImage, encoderSettings.getImageWriteParam());
            
            // With multi-page output, the remaining pages are appended, because writeInsert with
            // index -1 inserts at the end. In single-page mode, only page 0 is written, even when
            // more pages are loaded.
            if (isMultiPage() && pages.size() > 1) 
            {
                for (int i = 1; i < pages.size(); i++) 
                {
                	imagePage = pages.get(i);

                	renderPage(imagePage);
            		bufferedImage = imagePage.getImage();
					applyWatermark(bufferedImage);

					imageType = ImageTypeSpecifier
							.createFromRenderedImage(bufferedImage);

					metadata = writer.getDefaultImageMetadata(imageType,
							encoderSettings.getImageWriteParam());

					// Set resolution in metadata
					setResolutionMetadata(metadata, mimeType, imagePage);

					iioImage = new IIOImage(bufferedImage, null, metadata);
					writer.writeInsert(-1, iioImage, encoderSettings
							.getImageWriteParam());
				}
			}

			writer.dispose();
			imageOutStream.flush();
			imageOutStream.close();
		}
        else 
        {
        	// No writer for the configured MIME type means nothing can be written, so the call
        	// fails without opening an output stream.
        	throw new DocumentStudioException(ExceptionMessages.getString(
        			ConditionalTableStyle.decodeString("")));           
        }
    }

	static String[] collectMimeTypes() 
    {
        String[] readerMimeTypes = ImageIO.getReaderMIMETypes();
        String[] writerMimeTypes = ImageIO.getWriterMIMETypes();
        // Same de-duplicating set approach as collectFileExtensions, applied to MIME types.
        HashMap mimeTypeMap = new java.util.HashMap();
                
        for (String writerType : writerMimeTypes) 
        {
        	if (!writerType.trim().equals(""))
        		mimeTypeMap.put(writerType.toLowerCase(), null);
        }
                
        for(String readerType : readerMimeTypes) 
        {
        	if (!readerType.trim().equals(""))
        		mimeTypeMap.put(readerType.toLowerCase(), null);
        }
        
        String[] mimeTypes = (String[])mimeTypeMap.keySet().toArray(new String[]{});
        mimeTypeMap.clear();
        
        return mimeTypes;
    }

    private boolean isMultiPage()
    {
    	// Missing encoder settings count as single-page.
    	if (encoderSettings == null )
    	    return false;
    	else if (encoderSettings.isMultiPage())
            return true;
    	else
    	    return false;
    }

    private int countImages(ImageReader imageReader) 
    {
        try
        { 
            // Asking without a search is cheap but may return -1 when the format does not store a
            // count. In that case a full search is allowed.
            int count = imageReader.getNumImages(false);
            if (count != -1)
                  return count;
            else 
            {
                // The count is not known yet, so allow a full search
                try 
                {
                     count = imageReader.getNumImages(true);
                     return count;
                }
                catch( Exception ignore )
                {
                    
                }
                
            // A failed count returns 0, which loadPages treats as unknown and answers by reading
            // frames until one fails.
            return 0;
             
            }
        }
        catch( IOException ioEx )
        {
            return 0;
        }
    }
    
    private void loadPages(Object obj, String password) throws FormatNotSupportedException,
            InsufficientPermissionsException, DocumentStudioException, IOException 
    {
        // Reads every frame from the first matching reader into new ImagePages appended to the
        // existing list. Loading again without closeDocument therefore adds to the pages already
        // present. The document is marked loaded only if at least one page was read.
        ImageInputStream imageInputStream = null;
        try 
        {
            imageInputStream = ImageIO.createImageInputStream(obj);

            Iterator iterator = ImageIO.getImageReaders(imageInputStream);
            if (!iterator.hasNext()) 
            {
                throw new DocumentStudioException(ExceptionMessages.getString(
                        ConditionalTableStyle.decodeString("")));
            }
            ImageReader reader = (ImageReader) iterator.next();
            if( reader.getOriginatingProvider() != null )
            {
                // Storing the detected MIME type in the encoder settings makes a later save write
                // the same format, unless the settings are changed.
                mimeType = reader.getOriginatingProvider().getMIMETypes()[0];
                encoderSettings.setMIMEType(mimeType);
            }            
            reader.setInput(imageInputStream);

            int imageCount = countImages(reader);
            // As in readFileInfo, an animated GIF contributes only its first frame.
            if (imageCount > 1) 
            {
                // Assume this is an animated GIF
                if (mimeType.toLowerCase().contains("gif"))
                    imageCount = 1;
            }
            
            BufferedImage bufferedImage = null;
            ImagePage currentPage = null;
            if( imageCount == 0 )
            {
                    // Read images until the reader fails
                    int imageIndex = 0;
                    // With an unknown count, indexes are read in order until read throws. Any
                    // exception ends the loop instead of failing the load.
                    while(true)
                    {
                       try 
                    {
                           bufferedImage = reader.read(imageIndex);
                    }
                    catch (Exception exception) 
                    {
                           break;
                    }                    
                    // The resolution stays null when the metadata cannot be read. The page is
                    // added anyway.
                    Resolution appliedDpi = null;
                        
                        try 
                        {
                           appliedDpi = readResolution(reader, imageIndex);
                        }
                        catch(IOException ioEx)
                        {
                           // do nothing
                        }
                        
                    currentPage = new ImagePage(bufferedImage, appliedDpi);
                    pages.add(currentPage);
                    imageIndex++;
                    }                                    
            }
            else
            {
             for (int i = 0; i < imageCount; i++) 
                    {                         
                    Resolution appliedDpi = null;
                        
                        try 
                        {
                           appliedDpi = readResolution(reader, i);
                        }
                        catch(IOException ioEx)
                        {
                           // do nothing
                        }

                    // With a known count, a failing read is not caught here. It aborts the load
                    // and is wrapped below.
                    bufferedImage = reader.read(i);
             
                        currentPage = new ImagePage(bufferedImage, appliedDpi);
                        
                        pages.add(currentPage);
                    }
                }
            if (!pages.isEmpty()) 
            {
                loaded = true;                
            }            
        }        
        catch (Exception ex) 
        {
        	// Every exception, including the one thrown when no reader is found, reaches callers
        	// as DocumentStudioException with the original as its cause.
        	throw new DocumentStudioException(ExceptionMessages.getString(
        			PDFTextFontInfo.decode("")), ex);           
        }
        finally
        {
            if (imageInputStream != null)
            {                
                try
                {
                    imageInputStream.close();
                }
                catch (IOException ex)
                {
                }
            }
        }
    }
    
    private Resolution readResolution(ImageReader imageReader, int pageIndex)
            throws IOException
    {
        // Reads the resolution from one frame's metadata tree. The first attribute of the first
        // matching element is taken as millimetres per pixel, since 25.4 mm make an inch. For
        // example, 0.254 gives 100 dpi. If either axis cannot be determined, null is returned.
        int dpiX = -1;
        int dpiY = -1;
        
        IIOMetadata metadata = imageReader.getImageMetadata(pageIndex);
        IIOMetadataNode rootNode =
                (IIOMetadataNode)metadata.getAsTree(ConditionalTableStyle.decodeString(""));
        NodeList nodeList = rootNode.getElementsByTagName(PDFTextFontInfo.decode(""));
        
        if (nodeList.getLength() > 0)
        {
            IIOMetadataNode dimensionNode = (IIOMetadataNode)nodeList.item(0); 
            NamedNodeMap nodeMap = dimensionNode.getAttributes();                
                
            Node nodeAttribute = nodeMap.item(0);                             
            dpiX = Math.round(25.4f/Float.parseFloat(nodeAttribute.getNodeValue()));
        }
        else 
            dpiX = -1;            
        
        // The vertical value is looked up only when the horizontal element exists. Otherwise dpiY
        // stays -1 and the method returns null.
        if (nodeList.getLength() > 0)
        {            
            nodeList = rootNode.getElementsByTagName(ConditionalTableStyle.decodeString(""));            
        
            IIOMetadataNode dimensionNode = (IIOMetadataNode)nodeList.item(0); 
            NamedNodeMap nodeMap = dimensionNode.getAttributes();                
                
            Node nodeAttribute = nodeMap.item(0);                             
            dpiY = Math.round(25.4f/Float.parseFloat(nodeAttribute.getNodeValue()));
        }
        else 
            dpiY = -1;         
        
        if (dpiX == -1 || dpiY == -1)
            return null;
        else
            return new Resolution(dpiX, dpiY);
    }

	private void renderPage(ImagePage imagePage) throws DocumentStudioException,
            IOException
    {
		// Pages built by copyFrom are already laid out and are written as they are.
		if( imagePage.isFullyLoaded())
			return;
		
		int type = BufferedImage.TYPE_INT_RGB;
	    if (encoderSettings.isMonochrome())
	        type = BufferedImage.TYPE_BYTE_BINARY;
	    
	    // Lays out the page's own image at its stored source dpi and replaces the image with the
	    // result. The page therefore needs a non-null applied resolution.
	    boolean fromImage = true;    
	    
        Dimension pageSize = imagePage.getPageSize().getPageDimension();
        int width = (int) pageSize.getWidth();
        int height = (int) pageSize.getHeight();
        
        int dpiX = imagePage.getAppliedDpi().getDpiX();
        int dpiY = imagePage.getAppliedDpi().getDpiY();        
        
        Rectangle imageBounds = new com.brinemex.core.graphics.Rectangle(0, 0, width, height);
        
        Dimension imageDimension = new Dimension( width, height );
        
        computePageLayout(width, height, dpiX, dpiY, fromImage, imageBounds, imageDimension);
        
        BufferedImage bufferedImage = new BufferedImage((int)imageDimension.getWidth(), (int)imageDimension.getHeight(), type);
        
        Graphics2D imageGraphics = bufferedImage.createGraphics();

        // Fills the new bitmap before drawing, as copyFrom does, so uncovered margins share one
        // background colour.
        imageGraphics.fillRect(0, 0, (int)imageDimension.getWidth(), (int)imageDimension.getHeight());
        
        imagePage.draw(new JavaAWTGraphicsSurface(imageGraphics, this), imageBounds);

        imageGraphics.dispose();
        
        // The page's image is replaced, so anything later drawn on it, such as the watermark, goes
        // onto this laid-out bitmap.
        imagePage.setImage(bufferedImage);
     }

	static void initSupportedFormats(){
		supportedFileExtensions = Image.collectFileExtensions();
		supportedMimeTypes = Image.collectMimeTypes();
		mimeTypesByExtension = new HashMap<String,String[]>();
		// A single buffer is reused for every key and cleared after each put, so each map value is
		// its own array.
		ArrayList<String> mimesByExt = new ArrayList<String>();
		Iterator mimeTypeIterator;
		String[] mimesTempArray;

		// Populate the collection of mimetypes associated with every file format extension
		for(int i=0;i<supportedFileExtensions.length;i++)
        {
			// Only readers are consulted, so an extension handled only by a writer maps to an
			// empty array. The same MIME type can appear more than once when several readers
			// declare it.
			mimeTypeIterator = javax.imageio.ImageIO.getImageReadersBySuffix(supportedFileExtensions[i]);
	        while(mimeTypeIterator.hasNext())
	        {
	            ImageReader imageReader = (ImageReader) mimeTypeIterator.next();
	            ImageReaderSpi provider = imageReader.getOriginatingProvider();
	            if(provider != null)
	            {
	               mimesTempArray=provider.getMIMETypes();
	               mimesByExt.addAll(Arrays.asList(mimesTempArray));
	            }
	        }
	        mimeTypesByExtension.put(supportedFileExtensions[i], mimesByExt.toArray(new String[]{}));
	        mimesByExt.clear();
        }	

		// Populate the collection of file extensions associated with every mime type
		mimeTypeToExtensions = new HashMap<String,String[]>();
		ArrayList<String> extensions = new ArrayList<String>();
		// The same construction in reverse, collecting the suffixes declared by the reader
		// providers of each MIME type.
		for( int i=0;i<supportedMimeTypes.length;i++ ) 
        {
			mimeTypeIterator = javax.imageio.ImageIO.getImageReadersByMIMEType(supportedMimeTypes[i]);
	        while(mimeTypeIterator.hasNext()){
	            ImageReader imageReader = (ImageReader) mimeTypeIterator.next();
	            ImageReaderSpi provider = imageReader.getOriginatingProvider();
	            if(provider != null){
	               mimesTempArray=provider.getFileSuffixes();
	               extensions.addAll(Arrays.asList(mimesTempArray));
	            }
	        }    
	        mimeTypeToExtensions.put(supportedMimeTypes[i], extensions.toArray(new String[]{}));
	        extensions.clear();    
        }	
	}
	
	private void setResolutionMetadata(IIOMetadata metadata, String mimeType, 
            ImagePage appliedDpi) throws IIOInvalidTreeException
    {
	    // set resolution in metadata
	    BufferedImage bufferedImage = appliedDpi.getImage();
	    // Chooses the dpi to record in the output metadata. This is the configured rendering
	    // resolution, or the page's source resolution in USE_SOURCE mode. Each MIME branch writes
	    // it in a different metadata form, and a branch whose metadata is read-only or lacks the
	    // expected structure leaves the defaults in place.
	    int dpiX = preferences.getRenderingSettings().getResolution().getDpiX();
        int dpiY = preferences.getRenderingSettings().getResolution().getDpiY();
	    
	    if (preferences.getRenderingSettings().getResolution().getResolutionMode() ==                                                        ResolutionMode.USE_SOURCE)
	    {
	        dpiX = appliedDpi.getAppliedDpi().getDpiX();
	        dpiY = appliedDpi.getAppliedDpi().getDpiY();
	    }

        if (mimeType.equalsIgnoreCase("")) 
        {
            if (!metadata.isReadOnly() && metadata.isStandardMetadataFormatSupported()) 
            {
                double resScaleUnits = 2.54;

                // Dividing by 10 and then by 2.54 is the same as dividing by 25.4. For example,
                // 254 dpi gives 10.0.
                double HorizontalPixelSize = 1.0 * dpiX / 10.0 / resScaleUnits;
                double VerticalPixelSize = 1.0 * dpiY / 10.0 / resScaleUnits;
       
                // Create Dimension node in the metadata tree
                IIOMetadataNode horzPixelSizeChild = new IIOMetadataNode(PDFTextFontInfo.decode(""));
                horzPixelSizeChild.setAttribute(ConditionalTableStyle.decodeString(""), Double
                            .toString(HorizontalPixelSize));
                IIOMetadataNode vertPixelSizeChild = new IIOMetadataNode(PDFTextFontInfo.decode(""));
                vertPixelSizeChild.setAttribute(ConditionalTableStyle.decodeString(""), Double
                            .toString(VerticalPixelSize));
                IIOMetadataNode dimensionChild = new IIOMetadataNode(PDFTextFontInfo.decode(""));
                dimensionChild.appendChild(horzPixelSizeChild);
                dimensionChild.appendChild(vertPixelSizeChild);
                // The node is merged instead of replaced, so the other default metadata entries
                // survive.
                IIOMetadataNode rootNode = new IIOMetadataNode(ConditionalTableStyle.decodeString(""));
                rootNode.appendChild(dimensionChild);
                metadata.mergeTree(PDFTextFontInfo.decode(""), rootNode);
            }
        }
        else if (mimeType.equalsIgnoreCase(""))
        {
            Element root = (Element) metadata.getAsTree(ConditionalTableStyle.decodeString(""));
            if (root != null)
            {
                NodeList pixelSizeList = root.getElementsByTagName(PDFTextFontInfo.decode(""));
                if (pixelSizeList != null)
                {
                    if (pixelSizeList.getLength() > 0)
                    {
                        Element pixelSizeElement = (Element) pixelSizeList.item(0);
                        if (pixelSizeElement != null)
                        {                                                                   
                            // Writes the integer dpi values into the first matching element of the
                            // native tree and sets a third attribute to an empty value. The edited
                            // tree is then written back with setFromTree.
                            pixelSizeElement.setAttribute(ConditionalTableStyle.decodeString(""), Integer.toString(dpiX));
                            pixelSizeElement.setAttribute(PDFTextFontInfo.decode(""), Integer.toString(dpiY));
                                                  
                            pixelSizeElement.setAttribute(ConditionalTableStyle.decodeString(""), "");                   
                            metadata.setFromTree(PDFTextFontInfo.decode(""), root);
                        }
                    }
                }                
            }
        }
        else if (mimeType.equalsIgnoreCase(""))
        {
            // Tags are added through reflection on the metadata's root IFD
            try 
            {
                // Adds tags to the metadata's root directory through reflection, looking classes
                // and methods up by name at run time. Any failure along the way returns silently
                // and leaves the default metadata.
                Class tiffCls = Class.forName(ConditionalTableStyle.decodeString(""));
                Method getRootIFD = tiffCls.getMethod(PDFTextFontInfo.decode(""),
                                                                                       null);
        
                Object ifdObj = getRootIFD.invoke(metadata, null);
        
                Class clsTTF_fac = Class.forName(ConditionalTableStyle.decodeString(""));
                Method getInstanceMethod = clsTTF_fac.getMethod(PDFTextFontInfo.decode(""), null);
        
                Object factory = getInstanceMethod.invoke(null, null);
                Method getTIFFField = clsTTF_fac.getMethod(ConditionalTableStyle.decodeString(""), int.class);
        
                // Looks up three tag definitions by number from the factory's singleton instance.
                Object unitObj = getTIFFField.invoke(factory, new Integer(278));
               
                Object entry = getTIFFField.invoke(factory, new Integer(282));
                Object entry1 = getTIFFField.invoke(factory, new Integer(283));
                
                // Each resolution is passed as a one-element array of numerator and denominator
                // pairs, with dpi as the numerator and 1 as the denominator.
                long[][] units = new long[1][2];
                units[0] = new long[] {dpiX, 1 };
    
                long[][] units1 = new long[1][2];
                units1[0] = new long[] { dpiY, 1 };
                
                Class clsTIFF_Field = Class.forName(PDFTextFontInfo.decode(""));
                Class clsTIFF_Fld = Class
                .forName(ConditionalTableStyle.decodeString(""));
                
                Constructor cons1 = clsTIFF_Fld.getConstructor(clsTIFF_Field, int.class);

                Constructor cons2 = clsTIFF_Fld
                .getConstructor(clsTIFF_Field, int.class, int.class,
                        Object.class);        	            
        
                Class ifdCls = Class.forName(PDFTextFontInfo.decode(""));                
                Method addTag = ifdCls.getMethod(ConditionalTableStyle.decodeString(""), 
                        clsTIFF_Fld);
    
                // The first tag's value is the image height in pixels.
                Object newField1 = cons1.newInstance(unitObj, new Integer(bufferedImage.getHeight()));
    
                addTag.invoke(ifdObj, newField1);
                
                // The arguments 5 and 1 are passed as the field's type code and value count, with
                // the pair arrays as the data.
                Object newField2 = cons2.newInstance(entry, new Integer(5), new Integer(1), units);
                addTag.invoke(ifdObj, newField2);
    
                Object newField3 = cons2.newInstance(entry1, new Integer(5), new Integer(1), units1);
                addTag.invoke(ifdObj, newField3);                    
            }                            
            catch (Exception ex)
            {
                return;
            }
        }
    }

	private void saveToDirectory(String directory, String fileName) 
			                                 throws IOException, 
	                                               DocumentStudioException 
    {
        // With no pages, nothing is written and no listener is asked.
        if (pages.isEmpty())
            return;

        // The default path joins the directory, the file name, a separator string and the first
        // extension registered for the output MIME type.
        String savePath = directory + File.separatorChar + fileName + 
                                     ConditionalTableStyle.decodeString("")
                          + Framework.getFileExtensionsForMIMEType(
                          encoderSettings.getMIMEType())[0];

        Iterator iterator = documentListeners.iterator();
        
        // Listeners are asked in order. The first one that returns a non-empty file name replaces
        // the path, and the rest are not asked.
        while (iterator.hasNext()) 
        {
        	DocumentListener documentListener = (DocumentListener) iterator.next();
        	if (documentListener == null)
        	    continue;
        	
            NeedFileNameEvent needFileNameEvent = new NeedFileNameEvent(
            		this, savePath, encoderSettings.getMIMEType());

            documentListener.needFileName(needFileNameEvent);
            String newFileName = needFileNameEvent.getFileName();
		    if(!CoreUtils.isEmptyString(newFileName)) 
			{
		        savePath = newFileName;
		        break;
		    }
        }
        // Passing a File lets ImageIO create a seekable output stream for that path.
        drawImages(new File(savePath), encoderSettings.getMIMEType());

    }

	private void writeToStream(OutputStream output) 
	        throws DocumentStudioException, IOException
    {
        if (pages.isEmpty())
            return;
        
        Iterator iterator = documentListeners.iterator();

        // The first listener that returns a non-null stream replaces the caller's stream, and the
        // rest are not asked.
        while (iterator.hasNext())
        {
        	DocumentListener documentListener = (DocumentListener) iterator.next();
        	if (documentListener == null)
        	    continue;
            NeedOutputStreamEvent needStreamEvent = new NeedOutputStreamEvent(
            		this, output, encoderSettings.getMIMEType());

            documentListener.needOutputStream(needStreamEvent);
		    if(needStreamEvent.getOutputStream() != null) 
		    {
		        output = needStreamEvent.getOutputStream();
		        break;
		    }
        }

        // A null stream is accepted only if a listener supplies a replacement. Otherwise the save
        // fails before any rendering is done.
        if (output != null) 
            drawImages(output, encoderSettings.getMIMEType());
        else
        {
            throw new DocumentStudioException(ExceptionMessages.getString(
                 ConditionalTableStyle.decodeString("")));    
        }        
    }

}
