/*
 * Thin package-local bridge that forwards license validity and trial checks, with their caller
 * flag, to the Framework base class.
 */
package com.brinemex.documents.txt;

import com.brinemex.documentstudio.Framework;

final class LicenseValidator extends Framework {
	
	protected static boolean isValid(boolean starDocsCall) {
		
		return Framework.isValid(starDocsCall);
	}

	protected static boolean isTrial(boolean starDocsCall) {
		return Framework.isTrial(starDocsCall);
	}

}
