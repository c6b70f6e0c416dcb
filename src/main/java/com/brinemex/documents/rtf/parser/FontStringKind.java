/*
 * Lists three kinds of font string: default, alternative and file.
 */
package com.brinemex.documents.rtf.parser;

enum FontStringKind {
	DEFAULT, ALTERNATIVE, FILE
}
