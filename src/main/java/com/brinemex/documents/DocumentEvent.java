/*
 * Base event type for document notifications: it keeps the source IDocument both as the
 * EventObject source and in its own typed field. decodeString walks the input from its last
 * character backward, XOR-ing characters alternately with 85 and then 123, and returns the result.
 */
package com.brinemex.documents;

import java.util.EventObject;

// The base class for all Document-related events like password required, loading progress 
public class DocumentEvent extends EventObject {

    private IDocument document;

	public IDocument getDocument() {
		return document;
	}


	/**
	 * EventObject's constructor rejects a null source, so document must be non-null.
	 */
	public DocumentEvent(IDocument document) {
		super(document);
		this.document = document;
	}

	private static final long serialVersionUID = -4701895341436255546L;
    
    public static String decodeString(String s)
    {
    	int i = 123;
        int u = 85;
        
        int l = s.length();
        char c[] = new char[l];
        
        // The loop's own j-- plus the j-- inside the first assignment handles two characters per
        // pass; the j >= 0 guards stop odd-length input cleanly.
        for (int j = l-1;j >= 0;j--)
        {
        	if(j >= 0) c[j] = (char) (((char) (s.charAt(j--)) ^ u)); else break;
        	if(j >= 0) c[j] = (char) (((char) (s.charAt(j)) ^ i)); else break;
        }
        
        return new String(c);
    }
}
