/*
 * Constants naming four text properties: contents, subject, title and attachment name.
 */
package com.brinemex.documents.pdf;

public enum PDFAnnotationPropertyName {
	CONTENTS,
	SUBJECT,
	TITLE,
	ATTACHMENT_NAME
}
