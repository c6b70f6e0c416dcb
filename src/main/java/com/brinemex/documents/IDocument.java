package com.brinemex.documents;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.ManualResetEvent;
import com.brinemex.core.dom.IPage;
import com.brinemex.documents.enums.FormatKind;
import com.brinemex.documents.word.DOMBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Common interface for using document functionality.
 * 
 */
public interface IDocument {

	/**
	 * Saves the document to an outStream supplied.
	 * 
	 * @param outStream	Stream for saving the document to
	 */
	public void save(OutputStream outStream) throws DocumentStudioException,
			IOException;

	/**
	 * Saves the document to a file whose name is supplied.
	 * 
	 * @param fileName	Name of the file where the document should be saved
	 * @param documentOpenPassword	Password that would be needed to open the document
	 */
	public void save(String fileName, String documentOpenPassword)
			throws DocumentStudioException, IOException;

	/**
	 * Loads the document from a file.
	 * 
	 * @param fileName	Name of the file whose content is to be loaded
	 * @param password	Password needed to open the document, null if the 
	 * 					document does not require a password for opening it
	 */
	public void loadDocument(String fileName, String password)
			throws FormatNotSupportedException, IncorrectPasswordException,
			DocumentStudioException, IOException;

	/**
	 * Loads the document from an input stream.
	 * 
	 * @param inputStream	Stream of the file whose content is to be loaded
	 * @param password	Password needed to open the document, null if the 
	 * 					document does not require a password for opening it
	 */
	public void loadDocument(InputStream inputStream, String password)
			throws FormatNotSupportedException, IncorrectPasswordException,
			DocumentStudioException, IOException;

	/**
	 * Closes this document and releases any resources associated with it.
	 *
	 */
	public void closeDocument() throws IOException;

	/**
	 * Returns a string array containing MIME types that this document can load or save to.
	 * 
	 * @return	String array containing MIME types
	 */
	public String[] getSupportedMIMETypes();

	/**
	 * Returns a string array containing file extensions that this document 
	 * can load or save to.
	 * 
	 * @return String array containing file extensions
	 */
	public String[] getSupportedFileExtensions();

	/**
	 * Returns MIME types for the specified file extension.
	 * 
	 * @param fileExt
	 *            File extension for which MIME types are to be returned
	 * @return String array containing MIME types
	 */
	public String[] getMIMETypesForFileExtension(String fileExt);

	/**
	 * Returns file extensions for the MIME type specified.
	 * 
	 * @param mimeType
	 *            MIME type for which the file extensions are to be returned
	 * @return String array containing file extensions
	 */
	public String[] getFileExtensionsForMIMEType(String mimeType);

	/**
	 * Checks if a file is a valid document from which this document can load.
	 * 
	 * @param fileName	Name of the file
	 * @return	true if the file is a valid document, false otherwise
	 */
	public boolean check(String fileName) throws IOException;

	/**
	 * Checks if a stream holds a valid document from which this document can load.
	 * 
	 * @param inputStream	InputStream object for the file
	 * @return	true if the file is a valid document, false otherwise
	 */
	public boolean check(InputStream inputStream) throws IOException;

	/**
	 * Gets information about the file like MIME type, no. of pages,
	 * whether encrypted, etc.
	 * 
	 * @param inputStream	InputStream object for the file
	 * @param password	Password needed to open the document, null if the 
	 * 					document does not require a password for opening it
	 * @return	FileInfo object containing the info about the file
	 */
	public FileInfo getFileInfo(InputStream inputStream, String password)
			throws FileCorruptException, DocumentStudioException, IOException;

	/**
	 * Gets information about the file like MIME type, no. of pages,
	 * whether encrypted, etc.
	 * 
	 * @param fileName	Name of the file
	 * @param password	Password needed to open the document, null if the 
	 * 					document does not require a password for opening it
	 * @return	FileInfo object containing the info about the file specified
	 */
	public FileInfo getFileInfo(String fileName, String password)
			throws FileCorruptException, DocumentStudioException, IOException;

	/**
	 * Returns the name of the file of this document.
	 * 
	 * @return	Name of the file
	 */
	public String getFileName();

	/**
	 * Gets preferences for different operations.
	 * 
	 * @return	Preferences object
	 */
	public Preferences getPreferences();

	/**
	 * Gets encoder settings used by this document.
	 * 
	 * @return	The currently set EncoderSettings object
	 */
	public EncoderSettings getEncoderSettings();

	/**
	 * Sets encoder settings to be used by this document.
	 * 
	 * @param encSettings	The EncoderSettings to be applied
	 */
	public void setEncoderSettings(EncoderSettings encSettings)
			throws DocumentStudioException;

	/**
	 * Returns the page of this document at the specified index.
	 * 
	 * @param pageIndex	Index of the page
	 * @return	The page at the specified index
	 */
	public IPage getPage(int pageIndex) throws DocumentStudioException,
			IOException;

	/**
	 * Returns the page of this document at the specified index, waiting
	 * at most the specified time.
	 * 
	 * @param pageIndex	Index of the page
	 * @param timeoutSeconds	Time to wait for the page
	 * @return	The page at the specified index
	 */
	public IPage getPage(int pageIndex, long timeoutSeconds)
			throws DocumentStudioException, InterruptedException, IOException;

	/**
	 * Returns no. of pages present in the document.
	 * 
	 * @return	Number of pages in this document
	 */
	public int getPageCount();

	/**
	 * Adds a document listener to this document.
	 * 
	 * @param listener	The document listener to be added
	 */
	public void addDocumentListener(DocumentListener listener);

	/**
	 * Removes the specified document listener from this document.
	 * 
	 * @param listener	The document listener to be removed
	 * @return	The removed document listener
	 */
	public DocumentListener removeDocumentListener(DocumentListener listener);

	/**
	 * Returns array of document listeners added to this document.
	 * 
	 * @return	Array of document listeners of this document
	 */

	public DocumentListener[] getDocumentListeners();

	/**
	 * Returns file format this document uses.
	 * 
	 * @return Constant in FormatKind indicating the format of this document
	 */
	public FormatKind getFormatKind();

	/**
	 * Returns the MIME type of the loaded document.
	 * 
	 * @return	MIME type of the document
	 */
	public String getMIMEType();

	/**
	 * Get detailed information about the document.
	 * 
	 * @return DocumentInfo object containing details about the document
	 */
	public DocumentInfo getDocumentInfo();

	/**
	 * Gets a ManualResetEvent object corresponding to number of pages read.
	 * 
	 * @return	The ManualResetEvent object corresponding to the number of pages read.
	 */
	ManualResetEvent getPagesReadNotifier();

	/**
	 * Retrieves a CurrentPageCount object with the number of pages handled so far.
	 *
	 * @return The CurrentPageCount object
	 */
	CurrentPageCount getCurrentPageCount();
	
	/**
	 * Asynchronously loads the document from a file.
	 * 
	 * @param fileName	Name of the file whose content is to be loaded
	 * @param password	Password needed to open the document, null if the 
	 * 					document does not require a password for opening it
	 * @return LoadDocumentFutureTask object for controlling and getting results of loading
	 */
	LoadDocumentFutureTask loadDocumentAsync(
			String fileName, 
			String password)
	throws 
		FormatNotSupportedException, 
		IncorrectPasswordException,
		DocumentStudioException,
		IOException;
	
	/**
	 * Asynchronously loads the document from an input stream.
	 * 
	 * @param inputStream	Stream of the file whose content is to be loaded
	 * @param password	Password needed to open the document, null if the 
	 * 					document does not require a password for opening it
	 * @return LoadDocumentFutureTask object for controlling and getting results of loading
	 */
	LoadDocumentFutureTask loadDocumentAsync(
			InputStream inputStream, 
			String password)
	throws 
		FormatNotSupportedException, 
		IncorrectPasswordException,
		DocumentStudioException,
		IOException;

	/**
	 * Checks if a document is loaded in this object.
	 * @return true if a document is currently loaded, false otherwise
	 */
	public boolean isLoaded();

	/**
	 * Copies pages of another document into this document.
	 *
	 * @param doc	Document object whose content is to be copied
	 * @param pRSettings	Settings specifying which pages are to be copied
	 */
	public void copyFrom(IDocument doc, PageRangeSettings pRSettings)
			throws DocumentStudioException, IOException;

	/**
	 * Copies pages of another document into this document using the
	 * specified digitizer settings.
	 * 
	 * @param doc	Document object whose content is to be copied
	 * @param pRSettings	Settings specifying which pages are to be copied
	 * @param parts	Digitizer settings used for copying
	 */
	public void copyFrom(IDocument doc, PageRangeSettings pRSettings,
			com.brinemex.documents.DigitizerSettings parts) throws DocumentStudioException, IOException;

	/**
	 * @return DOMBuilder object
	 */
	DOMBuilder getBuilder();
	
	/**
	 * @return HashMap object
	 */
	public HashMap<String, Object> getFontCache();
	
}
