/*
 * Holds per-component decode minimums and maximums, plus linear interpolation and clamping helpers
 * that cap or raise a value to a bound.
 */
package com.brinemex.documents.pdf;

class DecodeRange {
	int count;
	float decodeMin[];
	float decodeMax[];
	float interpolate(float x, float x1, float x2, float y1, float y2) {
		return y1 + ((y2 - y1)*(x - x1))/(x2 - x1);
	}

	float min(float decode, float max) {
		return decode > max ? max : decode;
	}

	float max(float decode, float min) {
		return decode < min ? min : decode;
	}

	public DecodeRange() {}
}
