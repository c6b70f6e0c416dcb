package com.brinemex.documents.pdf;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * Writes PDF objects to a file or a stream and formats the numbers written.
 */
public class PDFWriter {
	/** the stream objects are written to */
	protected DataOutputStream dataOpStream;
	/** the file written, null when writing to a stream */
	File file;
	/** strings and streams are encrypted with the encryptor while this is set */
	boolean encryptDocument;
	PDFEncryption encryptor;
	/** object numbers (PDFInteger) of the indirect objects written */
	Hashtable writtenObjs;
	boolean compressStreams;
	boolean writeUncompressed;
	boolean decompressed;
	/** number of the indirect object being written; strings and streams are encrypted with it */
	int currentObjNumber;
	int currentGenNumber;

	protected PDFWriter(File file) throws IOException {
		this.file = file;
		this.dataOpStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
	}

	protected PDFWriter(OutputStream out) {
		this.dataOpStream = new DataOutputStream(out);
	}

	public static PDFWriter fileWriter(String fileName) throws IOException {
		return PDFFileWriter.fileWriter(fileName);
	}

	public static PDFWriter fileWriter(File file) throws IOException {
		return PDFFileWriter.fileWriter(file);
	}

	public static PDFWriter memoryWriter(OutputStream out) {
		return new PDFWriter(out);
	}

	public static PDFWriter streamWriter(OutputStream out) {
		return new PDFWriter(new BufferedOutputStream(out));
	}

	public static PDFWriter fileStreamWriter(OutputStream out) {
		return new PDFWriter(new BufferedOutputStream(out));
	}

	public DataOutputStream getDataOutputStream() {
		return dataOpStream;
	}

	public File getOutputFile() {
		return file;
	}

	/**
	 * Writes the file header for a PDF version ("1.4" ...); returns the bytes written.
	 */
	public synchronized int writeVersionHeader(String version) throws IOException {
		String header = "%PDF-" + version + "\r\n";
		dataOpStream.writeBytes(header);
		// a comment of bytes above 127 marks the file as binary
		byte[] binary = { '%', (byte) 0xE2, (byte) 0xE3, (byte) 0xCF, (byte) 0xD3, '\r', '\n' };
		dataOpStream.write(binary);
		return header.length() + binary.length;
	}

	/**
	 * Writes an object in place, without an object header; returns the bytes written.
	 */
	public synchronized int writeObject(PDFObject object) throws IOException, PDFException {
		return object.write(this);
	}

	/**
	 * Writes an object as an indirect object "n 0 obj ... endobj"; returns the bytes written.
	 * Objects are written with generation 0, as references to them are.
	 */
	protected synchronized int writeIndirectObject(PDFObject object) throws IOException, PDFException {
		currentObjNumber = object.objNumber;
		currentGenNumber = 0;
		String header = Integer.toString(object.objNumber) + " 0 obj\r\n";
		dataOpStream.writeBytes(header);
		int written = header.length();
		written += object.write(this);
		dataOpStream.writeBytes("\r\nendobj\r\n");
		written += 10;
		if (writtenObjs != null) {
			writtenObjs.put(new PDFInteger(object.objNumber), object);
		}
		return written;
	}

	/**
	 * Writes a cross-reference table with the trailer; returns the bytes written.
	 */
	synchronized int writeCrossRef(PDFCrossRefTable table, long startxref, boolean flush)
			throws IOException, PDFException {
		return table.write(this, startxref, flush);
	}

	/**
	 * Writes a cross-reference stream, which starts at the given offset, and the end of file.
	 */
	synchronized int write(PDFCrossRefStream stream, long startxref) throws IOException, PDFException {
		int written = writeIndirectObject(stream);
		String end = "startxref\r\n" + startxref + "\r\n%%EOF\r\n";
		dataOpStream.writeBytes(end);
		written += end.length();
		dataOpStream.flush();
		return written;
	}

	/**
	 * Flushes the output, and closes it when it is a file.
	 */
	public synchronized void dispose() throws IOException {
		if (dataOpStream == null) {
			return;
		}
		dataOpStream.flush();
		if (file != null) {
			dataOpStream.close();
		}
	}

	/**
	 * Formats a number for a content stream or an object: at most four decimals, no exponent.
	 */
	public static String formatNumber(double d) {
		if (Double.isNaN(d) || Double.isInfinite(d)) {
			return "0";
		}
		long scaled = Math.round(d * 10000);
		if (scaled % 10000 == 0) {
			return Long.toString(scaled / 10000);
		}
		StringBuilder sb = new StringBuilder();
		if (scaled < 0) {
			sb.append('-');
			scaled = -scaled;
		}
		sb.append(scaled / 10000).append('.');
		String frac = Long.toString(scaled % 10000);
		for (int i = frac.length(); i < 4; i++) {
			sb.append('0');
		}
		sb.append(frac);
		int end = sb.length();
		while (sb.charAt(end - 1) == '0') {
			end--;
		}
		sb.setLength(end);
		return sb.toString();
	}

	public static String formatFloat(double d) {
		return formatNumber(d);
	}

	public static String format(double d) {
		return formatNumber(d);
	}
}
