package com.brinemex.documents.pdf;

/**
 * The encryption algorithm and key length of a password-protected PDF document.
 */
public enum PDFEncryptionLevel {
	RC4_40BIT, RC4_128BIT, AES_128BIT, AES_256BIT
}
