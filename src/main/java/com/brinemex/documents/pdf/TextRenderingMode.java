/*
 * Integer codes 0 to 7 for PDF text rendering modes: fill, stroke, both or invisible, and the
 * first three again with the glyph outlines added to the clipping path, plus clipping only.
 */
package com.brinemex.documents.pdf;

interface TextRenderingMode {

	public static final int FILL_N_STROKE_N_ADD_TO_PATH_FOR_CLIPPING = 6;
	public static final int FILL_N_ADD_TO_PATH_FOR_CLIPPING = 4;
	public static final int ADD_TO_PATH_FOR_CLIPPING = 7;
	public static final int STROKE_N_ADD_TO_PATH_FOR_CLIPPING = 5;
	public static final int INVISIBLE = 3;
	public static final int FILL_N_STROKE = 2;
	public static final int STROKE = 1;
	public static final int FILL = 0;

}
