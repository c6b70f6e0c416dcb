package com.brinemex.xtremefontengine;

class IntPair {
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return getClass().getName() + XFEException.decodeString("") + secondValue + XFEException.decodeString("") + firstValue + "";
	}

	/**
	 * Sets the first value.
	 */
	static int setFirstValue(IntPair instance, int value) {
		return instance.firstValue = value;
	}

	/**
	 * Gets the second value.
	 *
	 * @return the second value
	 */
	int getSecondValue() {
		return secondValue;
	}

	/**
	 * Sets the second value.
	 */
	static int setSecondValue(IntPair instance, int value) {
		return instance.secondValue = value;
	}

	/**
	 * Gets the first value.
	 *
	 * @return the first value
	 */
	int getFirstValue() {
		return firstValue;
	}

	/** The first value. */
	private int firstValue;

	/** The second value. */
	private int secondValue;
}
