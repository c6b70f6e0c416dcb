package com.brinemex.xtremefontengine;

/**
 * Encapsulates instructions.
 * 
 */
final class GlyphInstructions {
	int[] instructions;

	public int[] getInstructions() {
		return instructions;
	}

	public void setInstructions(int[] instructions) {
		this.instructions = instructions;
	}

}
