package com.brinemex.documents;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.documents.office.StylesParser;
import com.brinemex.documentstudio.Framework;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Document create and save related settings and events.
 */

public class DocumentManager
{

	private ExecutorService executor = Executors.newCachedThreadPool();
	
	/**
	 * This method returns the appropriate IDocument engine that can in turn be
	 * used to load the specified document file. The file format is determined
	 * through the specified input document file name's extension or the top
	 * header of the opened file.
	 * 
	 * @param fileName
	 *            Full path of the document file to load.
	 * @param password
	 *            Password to open and read the document.
	 * @param documentListeners
	 *            List of document listeners to be added.
	 * @return Document engine instance.
	 * @throws FormatNotSupportedException
	 * @throws IncorrectPasswordException
	 * @throws IOException
	 * @throws DocumentStudioException
	 */
	public IDocument loadDocument(String fileName, String password, ArrayList<DocumentListener> documentListeners) throws FormatNotSupportedException, IncorrectPasswordException, DocumentStudioException, IOException {
		Class docClass = Framework.lookupDocumentEngineClass(fileName);
		IDocument document = null;
		if (docClass != null) {
			try {
				document = (IDocument) docClass.newInstance();
			} catch (Exception e) {
				throw new DocumentStudioException(docClass + ExceptionMessages.getString(StylesParser.decodeString("")));
			}
			//add listeners
			if (documentListeners!=null) {
				for (int i = 0; i < documentListeners.size(); i++) {
					document.addDocumentListener(documentListeners.get(i));
				}
			}
			try {
				document.loadDocument(fileName, password);
			} catch (DocumentStudioException dse) {
				document.closeDocument();
				throw dse;
			} catch (IOException ioe) {
				document.closeDocument();
				throw ioe;
			}
			return (document);
		} else
		{
			throw new FormatNotSupportedException(ExceptionMessages.getString(DocumentEvent.decodeString("")));
		}
	}
	
	/**
	 * Fetches information about the Document file.
	 * 
	 * @return An <code>FileInfo</code> object representing information about
	 *         the file. Different format objects will have different
	 *         information.
	 * @param inputStream Input stream of the file to open
	 * @param password Password of the file to open
	 */
	public FileInfo getFileInfo(InputStream inputStream, String password) throws FileCorruptException, DocumentStudioException, IOException 
	{
		InputStream bufferedInputStream;
		if (!(inputStream instanceof ByteArrayInputStream) && !(inputStream instanceof FileInputStream))
		{	
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int bytesRead = 0;
			
			while ((bytesRead = inputStream.read(buffer)) != -1)
			{
			        output.write(buffer, 0, bytesRead);
			}

			output.flush();
			
			inputStream = new ByteArrayInputStream(output.toByteArray());
			output = null;
		}
		
		if (!(inputStream instanceof ByteArrayInputStream) && !(inputStream instanceof BufferedInputStream))
			bufferedInputStream = new BufferedInputStream(inputStream);
		else
			bufferedInputStream = inputStream;
		
		Class docClass = Framework.lookupDocumentEngineClass(bufferedInputStream);
		IDocument document = null;
		if (docClass != null) {
			try {
				document = (IDocument) docClass.newInstance();
			} catch (Exception e) {
				throw new DocumentStudioException(docClass + ExceptionMessages.getString(StylesParser.decodeString("")));
			}
			return document.getFileInfo(bufferedInputStream, password);
		} else 
		{
			throw new FormatNotSupportedException(ExceptionMessages.getString(DocumentEvent.decodeString("")));
		}
	}
	
	/**
	 * This method returns the appropriate IDocument engine that can in turn be
	 * used to load the specified document file. The file format is determined
	 * through its top header.
	 * 
	 * @param inputStream Input document stream to load.
	 * @param password Password to open and read the document.
	 * @param documentListeners List of listeners as specified by the user.
	 * @return Document engine instance.
	 * @throws FormatNotSupportedException
	 * @throws IncorrectPasswordException
	 * @throws IOException
	 * @throws DocumentStudioException
	 */
	public IDocument loadDocument(InputStream inputStream, String password, ArrayList<DocumentListener> documentListeners) throws FormatNotSupportedException, IncorrectPasswordException, DocumentStudioException, IOException 
	{
		InputStream bufferedInputStream;
		if (!(inputStream instanceof ByteArrayInputStream) && !(inputStream instanceof FileInputStream))
		{	
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int bytesRead = 0;
			
			while ((bytesRead = inputStream.read(buffer)) != -1)
			{
			        output.write(buffer, 0, bytesRead);
			}

			output.flush();
			
			inputStream = new ByteArrayInputStream(output.toByteArray());
			output = null;
		}
		
		if (!(inputStream instanceof ByteArrayInputStream) && !(inputStream instanceof BufferedInputStream))
			bufferedInputStream = new BufferedInputStream(inputStream);
		else
			bufferedInputStream = inputStream;
		
		Class docClass = Framework.lookupDocumentEngineClass(bufferedInputStream);
		IDocument document = null;
		if (docClass != null) {
			try {
				document = (IDocument) docClass.newInstance();
			} catch (Exception e) {
				throw new DocumentStudioException(docClass + ExceptionMessages.getString(StylesParser.decodeString("")));
			}
			//add listeners
			if (documentListeners!=null) {
				for (int i = 0; i < documentListeners.size(); i++) {
					document.addDocumentListener(documentListeners.get(i));
				}
			}
			try {
				document.loadDocument(bufferedInputStream, password);
			} catch (DocumentStudioException dse) {
				document.closeDocument();
				throw dse;
			} catch (IOException ioe) {
				document.closeDocument();
				throw ioe;
			}
			return (document);
		} else
		{
			throw new FormatNotSupportedException(ExceptionMessages.getString(DocumentEvent.decodeString("")));
		}
	}
	
	/**
	 * This method returns the appropriate IDocument engine that can in turn be
	 * used to load the specified document file asynchronously. The file format is determined
	 * through its top header.
	 * 
	 * @param inputStream Input document stream to load.
	 * @param password Password to open and read the document.
	 * @param documentListeners List of listeners as specified by the user.
	 * @return Task that loads the document.
	 * @throws FormatNotSupportedException
	 * @throws IncorrectPasswordException
	 * @throws IOException
	 * @throws DocumentStudioException
	 */
	public LoadDocumentFutureTask loadDocumentAsync(InputStream inputStream, String password, ArrayList<DocumentListener> documentListeners) throws FormatNotSupportedException, IncorrectPasswordException, DocumentStudioException, IOException 
	{
		InputStream bufferedInputStream;
		if (!(inputStream instanceof ByteArrayInputStream) && !(inputStream instanceof FileInputStream))
		{	
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int bytesRead = 0;
			
			while ((bytesRead = inputStream.read(buffer)) != -1)
			{
			        output.write(buffer, 0, bytesRead);
			}

			output.flush();
			
			inputStream = new ByteArrayInputStream(output.toByteArray());
			output = null;
		}
		
		if (!(inputStream instanceof ByteArrayInputStream) && !(inputStream instanceof BufferedInputStream))
			bufferedInputStream = new BufferedInputStream(inputStream);
		else
			bufferedInputStream = inputStream;
		
		Class docClass = Framework.lookupDocumentEngineClass(bufferedInputStream);
		IDocument document = null;
		if (docClass != null) {
			try {
				document = (IDocument) docClass.newInstance();
			} catch (Exception e) {
				throw new DocumentStudioException(docClass + ExceptionMessages.getString(StylesParser.decodeString("")));
			}
			//add listeners
			if (documentListeners!=null) 
			{
				for (int i = 0; i < documentListeners.size(); i++) 
				{
					document.addDocumentListener(documentListeners.get(i));
				}
			}
			LoadDocumentFutureTask future = document.loadDocumentAsync(bufferedInputStream, password);
			return future;
		} else
		{
			throw new FormatNotSupportedException(ExceptionMessages.getString(DocumentEvent.decodeString("")));
		}
	}
	
	/**
	 * Disposes all the other related threads, if there are any active.
	 * 
	 * @throws DocumentStudioException
	 * @throws IOException
	 */
	public void dispose() throws DocumentStudioException, IOException 
	{
		executor.shutdownNow();
	}
	
	/**
	 * This method returns the appropriate IDocument engine that can in turn be
	 * used to load the specified document file asynchronously.
	 * The file format is determined through the specified input document file
	 * name's extension or the top header of the opened file.
	 * 
	 * @param fileName
	 *            Full path of the document file to load.
	 * @param password
	 *            Password to open and read the document.
	 * @param documentListeners
	 *            List of document listeners to be added.
	 * @return Task that loads the document.
	 * @throws FormatNotSupportedException
	 * @throws IncorrectPasswordException
	 * @throws IOException
	 * @throws DocumentStudioException
	 */
	public LoadDocumentFutureTask loadDocumentAsync(String fileName, String password, ArrayList<DocumentListener> documentListeners) throws FormatNotSupportedException, IncorrectPasswordException, DocumentStudioException, IOException
	{
		Class docClass = Framework.lookupDocumentEngineClass(fileName);
		IDocument document = null;
		if (docClass != null) 
		{
			try 
			{
				document = (IDocument) docClass.newInstance();
			} 
			catch (Exception e) 
			{
				throw new DocumentStudioException(docClass + ExceptionMessages.getString(StylesParser.decodeString("")));
			}
			//add listeners
			if (documentListeners!=null) 
			{
				for (int i = 0; i < documentListeners.size(); i++) 
				{
					document.addDocumentListener(documentListeners.get(i));
				}
			}
			LoadDocumentFutureTask future = document.loadDocumentAsync(fileName, password);
			return future;
		} 
		else 
		{
			throw new FormatNotSupportedException(ExceptionMessages.getString(DocumentEvent.decodeString("")));
		}
	}
	
	/**
	 * Fetches information about the Document file.
	 * 
	 * @return An <code>FileInfo</code> object representing information about
	 *         the file. Different format objects will have different
	 *         information.
	 * @param fileName
	 *            Filename of the file to open
	 * @param password
	 *            Password of the file to open
	 * @throws IOException
	 * @throws FormatNotSupportedException
	 * @throws DocumentStudioException
	 */
	public FileInfo getFileInfo(String fileName, String password)
			throws FileCorruptException, DocumentStudioException, IOException
			{
		Class docClass = Framework.lookupDocumentEngineClass(fileName);
		IDocument document = null;
		if (docClass != null) {
			try {
				document = (IDocument) docClass.newInstance();
			} catch (Exception e) {
				throw new DocumentStudioException(docClass + ExceptionMessages.getString(StylesParser.decodeString("")));
			}
			return document.getFileInfo(fileName, password);
		} else
			throw new FormatNotSupportedException(ExceptionMessages.getString(DocumentEvent.decodeString("")));
			}
}
