/*
 * Holds the input source of a document together with the requested access mode. The source is
 * either a stream the caller passes in or a buffered stream opened here from a file name. The
 * isStream flag records which one it is. close uses that flag to release only a stream opened
 * here, and then resets all three source fields.
 */
package com.brinemex.documents.office;

import com.brinemex.documents.enums.FileAccess;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class DocumentPackage {
	protected FileAccess access = null;
	protected String fileName = "";
	protected InputStream fileStream = null;
	protected boolean isStream = false;
	
	public boolean isStream() {
		return this.isStream;
	}

	public InputStream getFileStream() {
		return fileStream;
	}

	
	public void setAccess(FileAccess access) {
		this.access = access;
	}

	public String getFileName() {
		return this.fileName;
	}

	public void close() throws IOException {
		//close only the file streams created by Documents, not those passed to us
		if(!this.isStream) {
		    fileStream.close();
		}
		
		this.isStream = false;
		this.fileStream = null;
		this.fileName = "";
	}

	/**
	 * isStream ends up true, which marks fileStream as owned by the caller. fileName keeps its
	 * empty default.
	 */
	public DocumentPackage(InputStream fileStream, FileAccess access) throws IOException {
		super();
		this.isStream = false;
		this.fileStream = fileStream;
		this.isStream = true;
		this.access = access;
	}

	public FileAccess getAccess() {
		return access;
	}



	/**
	 * The file is opened at once, so a missing file fails here with FileNotFoundException.
	 * isStream stays false, so close will close this stream.
	 */
	public DocumentPackage(String fileName, FileAccess access) throws FileNotFoundException, IOException {
		super();
		this.isStream = false;
		this.fileName = fileName;
		fileStream = new BufferedInputStream(new FileInputStream(this.fileName));
		this.access = access;
	}

	public void setFileStream(InputStream fileStream) {
		this.fileStream = fileStream;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setStream(boolean isStream) {
		this.isStream = isStream;
	}



	
	
	
	
}
