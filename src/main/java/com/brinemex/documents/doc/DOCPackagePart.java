/*
 * Passes a part name and its raw byte stream unchanged to the root package part base.
 */
package com.brinemex.documents.doc;

import com.brinemex.documents.olessroot.OLESSRootPackagePart;

public class DOCPackagePart extends OLESSRootPackagePart {

	public DOCPackagePart(String name, byte[] stream) {
		super(name, stream);
	}

}
