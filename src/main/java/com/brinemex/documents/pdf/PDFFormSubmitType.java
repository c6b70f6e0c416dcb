/*
 * Names the two HTTP request methods, GET and POST, as constants.
 */
package com.brinemex.documents.pdf;

public enum PDFFormSubmitType {
	HTTP_GET,
	HTTP_POST
}
