package com.brinemex.documents.pdf;

/**
 * The paragraph settings a page applies when it writes text: alignment, wrapping,
 * indent, position of the first line, spacing, scaling and rotation.
 */
class CellTextOptions implements Cloneable {

	// alignment flags, as the page content reads them
	static final int ALIGN_LEFT = 1;
	static final int ALIGN_TOP = 16;

	private int alignment = ALIGN_LEFT;
	private boolean wrap = true;
	private double firstLinePosition;
	// left indent of every line, in the unit of the text's rectangle
	private double indent;
	private double lineSpacing;
	private double charSpacing;
	private double wordSpacing;
	private double horizontalScaling = 100;
	private double rotation;
	private int rotationAnchor = ALIGN_LEFT | ALIGN_TOP;
	private boolean justifyLastLine;

	CellTextOptions() {
	}

	int getAlignment() {
		return alignment;
	}

	void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	boolean isWrap() {
		return wrap;
	}

	void setWrap(boolean wrap) {
		this.wrap = wrap;
	}

	double getFirstLinePosition() {
		return firstLinePosition;
	}

	void setFirstLinePosition(double firstLinePosition) {
		this.firstLinePosition = firstLinePosition;
	}

	void setIndent(double indent) {
		this.indent = indent;
	}

	/**
	 * Returns the rectangle the lines are laid out in: the given one less the indent on its left.
	 */
	PDFRect applyIndent(PDFRect rect) {
		return indent == 0 ? rect : new PDFRect(rect.x + indent, rect.y, rect.width - indent, rect.height);
	}

	double getLineSpacing() {
		return lineSpacing;
	}

	void setLineSpacing(double lineSpacing) {
		this.lineSpacing = lineSpacing;
	}

	double getCharSpacing() {
		return charSpacing;
	}

	double getWordSpacing() {
		return wordSpacing;
	}

	double getHorizontalScaling() {
		return horizontalScaling;
	}

	double getRotation() {
		return rotation;
	}

	void setRotation(double rotation) {
		this.rotation = rotation;
	}

	int getRotationAnchor() {
		return rotationAnchor;
	}

	boolean isJustifyLastLine() {
		return justifyLastLine;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
