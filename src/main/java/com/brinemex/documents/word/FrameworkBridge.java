package com.brinemex.documents.word;

import com.brinemex.documentstudio.Framework;

/**
 * Not intended to be used directly in your programs.<br>
 * Makes the protected checks of the {@code Framework} class reachable
 * within this package.
 * 
 */
final class FrameworkBridge extends Framework {
	/**
	 * Passes the flag to Framework.isTrial unchanged so this package can call it.
	 */
	protected static boolean isTrial(boolean b) {
		return Framework.isTrial(b);
	}

	protected static boolean isValid(boolean b) {
		return Framework.isValid(b);
	}
}
