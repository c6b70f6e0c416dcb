/*
 * Names integer codes 0 to 7 for filling, stroking, hiding or clipping text glyphs.
 */
package com.brinemex.documents.pdf;

interface TextRenderMode {
	public static final int FILL = 0, STROKE = 1, FILL_N_STROKE = 2, INVISIBLE = 3, FILL_N_ADD_TO_PATH_FOR_CLIPPING = 4, STROKE_N_ADD_TO_PATH_FOR_CLIPPING = 5, FILL_N_STROKE_N_ADD_TO_PATH_FOR_CLIPPING = 6, ADD_TO_PATH_FOR_CLIPPING = 7;
}
