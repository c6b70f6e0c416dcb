package com.brinemex.xtremefontengine;

// used in CompositeGlyph class
class CharDelta {
	/**
	 * @param deltaX the deltaX to set
	 */
	public void setDeltaX(int deltaX) {
		DeltaX = deltaX;
	}
	public int getDeltaX() {
		return DeltaX;
	}
	/**
	 * @param deltaY the deltaY to set
	 */
	public void setDeltaY(int deltaY) {
		DeltaY = deltaY;
	}
	public String getChar() {
		return Char;
	}
	public int getDeltaY() {
		return DeltaY;
	}
	/**
	 * @param char1 the char1 to set
	 */
	public void setChar(String char1) {
		Char = char1;
	}
	
	public int DeltaX;
	public int DeltaY;
	public String Char;
	}
