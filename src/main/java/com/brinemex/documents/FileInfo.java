package com.brinemex.documents;

import com.brinemex.documents.office.OfficeDocumentParser;
import com.brinemex.documents.pdf.PDFPatternGraphicsState;

import java.io.InputStream;

/**
 * Information about a file.
 * 
 */

public class FileInfo {
	/** Name of the file. */
	private String fileName;
	/** True, if this object holds info about a file specified using a stream, false otherwise. */
	private boolean streamInput;
	/** Input stream object */
	private InputStream inputStream;
	/** Size of the input file in bytes. */
	private long fileSize;
	/** MIME type of the document */
	private String mimeType;
	/** total number of pages in the document */
	private int pageCount;
	/** True, if the document is encrypted, false otherwise. */
	private boolean encrypted;
	/** True, if the document's document open password is required, false otherwise. */
	private boolean openPasswordRequired;
	/** True, if the supplied document open password is correct, false otherwise. */
	private boolean suppliedPasswordCorrect;
	
	/**
	 * Decodes a string by XOR-ing its characters from the end, alternating between two keys.
	 */
	public static String decodeString(String val) {
		int n = 4 << 3, last = 5 << 4 ^ 3;
		int ll = val.length(), t = ll - 1;
		char[] chars = val.toCharArray(), ch = new char[ll];
		while(t >= 0){
			ch[t--] = (char)(chars[t+1] ^ last);
			if(t < 0) break;
			ch[t--] = (char)(chars[t+1] ^ n);
		}
		return new String(ch);
	}
	
	public FileInfo(String fileName, InputStream inputStream, long fileSize, String MIMEType, int pageCount, boolean encrypted, boolean openPasswordRequired, boolean suppliedPasswordCorrect, boolean streamInput) {
		this.fileName = fileName;
		this.inputStream = inputStream;
		this.fileSize = fileSize;
		this.mimeType = MIMEType;
		this.pageCount = pageCount;
		this.encrypted = encrypted;
		this.openPasswordRequired = openPasswordRequired;
		this.suppliedPasswordCorrect = suppliedPasswordCorrect;
		this.streamInput = streamInput;
	}
	
	/**
	 * Returns the name of the file.
	 * 
	 * @return  Name of the file
	 */
	public String getFileName() {
		return this.fileName;
	}
	
	/**
	 * Returns the InputStream object for the file.
	 * 
	 * @return  InputStream object for the file
	 */
	public InputStream getInputStream() {
		return this.inputStream;
	}
	
	/**
	 * Returns if the document's document open password is required to load it.
	 * 
	 * @return  true if the document's document open password is required to load it, false otherwise
	 */
	public boolean isOpenPasswordRequired() {
		return this.openPasswordRequired;
	}
	
	/**
	 * Returns if the document is encrypted.
	 * 
	 * @return  true if the document is encrypted, false otherwise
	 */
	public boolean isEncrypted() {
		return this.encrypted;
	}
	
	/**
	 * Returns if the supplied document open password is correct.
	 * 
	 * @return  true if the supplied document open password is correct, false otherwise
	 */
	public boolean isSuppliedPasswordCorrect() {
		return this.suppliedPasswordCorrect;
	}
	
	/**
	 * Returns the total number of pages in the file.
	 * 
	 * @return  total number of pages in the file
	 */
	public int getPageCount() {
		return this.pageCount;
	}
	
	/**
	 * MIME type of the file.
	 * 
	 * @return MIME type of the file
	 */
	public String getMIMEType() {
		return this.mimeType;
	}
	
	@Override
	public String toString() {
		String fileStats = "";
		fileStats += OfficeDocumentParser.decodeString("") + this.streamInput + PDFPatternGraphicsState.decodeString("") + OfficeDocumentParser.decodeString("") + this.fileName + PDFPatternGraphicsState.decodeString("") + OfficeDocumentParser.decodeString("") + this.fileSize + PDFPatternGraphicsState.decodeString("") + OfficeDocumentParser.decodeString("") + this.mimeType + PDFPatternGraphicsState.decodeString("") + OfficeDocumentParser.decodeString("") + this.pageCount + PDFPatternGraphicsState.decodeString("") + OfficeDocumentParser.decodeString("") + this.encrypted + PDFPatternGraphicsState.decodeString("") + OfficeDocumentParser.decodeString("") + this.openPasswordRequired + PDFPatternGraphicsState.decodeString("") + OfficeDocumentParser.decodeString("") + this.suppliedPasswordCorrect + PDFPatternGraphicsState.decodeString("");
		return fileStats;
	}
	
	/**
	 * Returns true if this object holds info about a file specified using a stream, false otherwise.
	 * 
	 * @return  True if this object holds info about a file specified using a stream, false otherwise
	 */
	public boolean isStreamInput() {
		return streamInput;
	}
	
	
	/**
	 * Returns size of the file.
	 * 
	 * @return  size of the file in bytes
	 */
	public long getFileSize() {
		return this.fileSize;
	}
}
