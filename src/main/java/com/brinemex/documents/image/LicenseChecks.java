package com.brinemex.documents.image;

import com.brinemex.documentstudio.Framework;

/*
 * Exposes the license checks of Framework to this package.
 */
final class LicenseChecks extends Framework {
	
	protected static boolean isTrial(boolean flag) {
		return Framework.isTrial(flag);
	}

	protected static boolean isValid(boolean flag) {
		return Framework.isValid(flag);
	}

}
