/*
 * Pairs a run index with a character index; public fields are also exposed through getters and
 * setters.
 */
package com.brinemex.documents.dom;

class TextPosition
{
	
	public int charIndex;
	public int runIndex;
	
	public void setCharIndex(int charIndex) 
	{
		this.charIndex = charIndex;
	}
	
	public int getRunIndex() {
		return runIndex;
	}
	public int getCharIndex() {
		return charIndex;
	}
	public void setRunIndex(int runIndex) {
		this.runIndex = runIndex;
	}
	
}
