/*
 * A Field subtype with no members of its own; its constructor just passes the document to Field.
 */
package com.brinemex.documents.dom;

import com.brinemex.documents.IDocument;

public class MergeRecField extends Field
{
	public MergeRecField(IDocument document)
	{
        super(document);
	}
}
