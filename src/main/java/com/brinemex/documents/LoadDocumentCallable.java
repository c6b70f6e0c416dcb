/*
 * Wraps one document load as a Callable for an executor, choosing at construction between the
 * stream and file-name overloads of loadDocument by whether a stream was given. It also carries a
 * standalone character-XOR string decoder.
 */
package com.brinemex.documents;

import java.io.InputStream;
import java.util.concurrent.Callable;

public class LoadDocumentCallable implements Callable<Void> 
{
	public LoadDocumentCallable(IDocument document, final String fileName, final InputStream inputStream, String password)
	{
		this.document = document;
		this.fileName = fileName;
		this.inputStream = inputStream;
		this.password = password;
		this.usesInputStream = inputStream != null;
	}

	@Override
	public Void call() throws Exception 
	{
		try 
		{
			if (usesInputStream)
				document.loadDocument(inputStream, password);
			else
				document.loadDocument(fileName, password);
		} 
		catch (Exception e) 
		{
			// Rethrown unchanged, so a FutureTask running this records the failure and get()
			// reports it.
			throw e;
		}
		return null;
	}

	private String fileName; 
	private String password; 
	private InputStream inputStream;
	private IDocument document;
	private boolean usesInputStream;
	
	
	/**
	 * Walks backwards from the last character, XORing it with 64, the one before with 60, and so
	 * on; the output has the input's length.
	 */
	public static String decodeText(final String encodedText)
	{
		final int length = encodedText.length();
		final char[] srcAs = new char[length];
		final int instMask = 60;
		final int dataMask = 64;
		int index = length - 1;
		// XOR from the end, alternating the two masks
		while (index >= 0)
		{
			srcAs[index] = (char) (encodedText.charAt(index--) ^ dataMask);
			if (index < 0)
			{
				break;
			}

			srcAs[index] = (char) (encodedText.charAt(index--) ^ instMask);
		}
		return new String(srcAs);
	}
}
