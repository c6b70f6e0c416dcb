package com.brinemex.xtremefontengine;

import net.sf.retrotranslator.runtime.java.lang._String;

/**
 * <p>
 * <b>XtremeFontEngine</b> holds the global state of the font engine,
 * such as whether the library is enabled for the current caller.
 * </p>
 */
public final class XtremeFontEngine {

	static boolean enabled;
	private static boolean callerFlagged;
	private static String prefix;
	private static boolean checked;

	static {
		enabled = true;
		callerFlagged = false;
		prefix = "";
	}
	
	// Disables the engine once any class on the call stack matches the checked name prefix.
	static void checkCallerStack() {
		if (isCallerFlagged() == true)
			return;
		StackTraceElement[] stacks = new Throwable().getStackTrace();
		for (int i = 0; i < stacks.length; i++) {
			String clsName = stacks[i].getClassName();
			if (clsName.startsWith(XFEException.decodeString(""))) {
				callerFlagged = true;
				enabled = false;
			}
		}
	}

	static boolean isCallerFlagged() {
		return callerFlagged;
	}
	
	static boolean isEnabled() {
		return enabled;
	}

	private XtremeFontEngine() {}

}
