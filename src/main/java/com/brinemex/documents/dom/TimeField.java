/*
 * A Field subclass that only passes its document to the Field constructor.
 */
package com.brinemex.documents.dom;

import com.brinemex.documents.IDocument;

public class TimeField extends Field {
	public TimeField(IDocument document) {
		super(document);
	}
}
