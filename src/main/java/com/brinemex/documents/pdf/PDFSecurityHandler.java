/*
 * Contract for password checking and per-object byte encryption and decryption.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.IncorrectPasswordException;

import java.io.IOException;

interface PDFSecurityHandler {
	void verifyPassword(PDFStdDocument pdfStdDocument, String password)
			throws IOException, PDFException, IncorrectPasswordException;

	byte[] encrypt(byte[] message, int objectID, int generation)
			throws PDFException;

	/**
	 * The flags say whether the bytes are stream data and whether strings and metadata are
	 * encrypted.
	 */
	byte[] decrypt(byte[] message, int objectID, int generation,
			boolean isStream, boolean isStringEncrypted,
			boolean isMetaDataEncrypted) throws PDFException;
}
