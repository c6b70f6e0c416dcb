/*
 * Plain mutable holder for a rectangle, two boolean flags, a long and four ints. Each value has
 * its own getter and setter. The setters do no checking, and no value is derived from another.
 */
package com.brinemex.documents.doc;

import com.brinemex.core.graphics.Rectangle;

class FloatingShapeAnchor {
	private boolean fAnchorLock, fBelowText;
	private long lid = 0;
	private int bx = 0, by, wr, wrk;
	private Rectangle rect;

	public final void setRect(Rectangle value) {
		rect = value;
	}

	public final void setFAnchorLock(boolean value) {
		fAnchorLock = value;
	}

	public final void setFBelowText(boolean value) {
		fBelowText = value;
	}

	public final int getBX() {
		return bx;
	}

	public final boolean getFBelowText() {
		return fBelowText;
	}

	public final long getLid() {
		return lid;
	}

	public final void setWR(int value) {
		wr = value;
	}

	public final int getBY() {
		return by;
	}

	public final boolean getFAnchorLock() {
		return fAnchorLock;
	}

	public final int getWRK() {
		return wrk;
	}

	public final void setBY(int value) {
		by = value;
	}

	/**
	 * All numeric fields start at zero and both flags start false. rect stays null until setRect
	 * is called, so getRect can return null.
	 */
	FloatingShapeAnchor() {
		by = 0;
		wr = 0;
		wrk = 0;
		fBelowText = false;
		fAnchorLock = false;
	}

	public final void setLid(long value) {
		lid = value;
	}

	public final int getWR() {
		return wr;
	}

	public final void setWRK(int value) {
		wrk = value;
	}

	public final void setBX(int value) {
		bx = value;
	}

	public final Rectangle getRect() {
		return rect;
	}

}
