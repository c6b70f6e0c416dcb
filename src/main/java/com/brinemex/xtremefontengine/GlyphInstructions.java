package com.brinemex.xtremefontengine;

/**
 * Encapsulates instructions.
 * 
 */
final class GlyphInstructions {
	int[] instructions;

	/**
	 * @return Returns the instructions.
	 */
	public int[] getInstructions() {
		return instructions;
	}

	/**
	 * @param instructions
	 *            the instructions to set
	 */
	public void setInstructions(int[] instructions) {
		this.instructions = instructions;
	}
}
