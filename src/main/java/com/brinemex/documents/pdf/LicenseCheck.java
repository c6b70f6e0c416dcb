package com.brinemex.documents.pdf;

import com.brinemex.documentstudio.Framework;

final class LicenseCheck extends Framework{

	// calls for package level methods in superclass Framework
	protected static boolean isValid(boolean set) {
		boolean result = Framework.isValid(set);
		return result;
	}
	
	protected static boolean isTrial(boolean set) {
		boolean result = Framework.isTrial(set);
		return result;
	}
}
