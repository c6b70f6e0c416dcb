/*
 * Contract for PDF security handlers: check a password against a document, then decrypt or encrypt
 * byte arrays per object and generation number.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.IncorrectPasswordException;

import java.io.IOException;

interface EncryptionHandler {

	public void verifyPassword( PDFStdDocument doc, String password)
	throws IOException, PDFException, IncorrectPasswordException;

	public byte[] decrypt(byte[] bytes, int objectNumber, int genNumber,
			boolean isHexString, boolean isForStream, boolean returnOrigIfNoEncryption)
	throws PDFException;

	public byte[] encrypt(byte[] bytes, int objectNumber, int genNumber)
	throws PDFException;

}
