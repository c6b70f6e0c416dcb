package com.brinemex.documents.pdf;

/**
 * The way a PDF document is encrypted.
 */
public enum PDFEncryptionMethod {
	PASSWORD_ENCRYPTION
}
