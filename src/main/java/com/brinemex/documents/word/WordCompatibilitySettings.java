package com.brinemex.documents.word;

/**
 * Contains methods for setting and retrieving Microsoft Word specific compatibility settings.
 */
public class WordCompatibilitySettings {
	private boolean considerLastRenderedPageBreak;
	
	public WordCompatibilitySettings() {
		considerLastRenderedPageBreak = false;
	}
	
	/**
	 * Retrieves a boolean value indicating whether the lastRenderedPageBreak
	 * element should be considered.
	 */
	public boolean isConsiderLastRenderedPageBreakElement() {
		return considerLastRenderedPageBreak;
	}
	
	/**
	 * Sets a boolean value indicating whether the lastRenderedPageBreak element
	 * should be considered.
	 */
	public void setConsiderLastRenderedPageBreakElement(boolean v) {
		considerLastRenderedPageBreak = v;
	}
}
