/*
 * Implements SaveAsImageListener with empty callbacks, so both overloads leave the passed name,
 * path, size and compression buffers exactly as the caller filled them.
 */
package com.brinemex.documents.pdf;

class EmptySaveImageListener implements SaveAsImageListener {
	@Override
	public void onSaveAsImage(final PDF pdfDocument, final int pageNum,
			final StringBuffer imageName,
			final StringBuffer outputPath) {

	}

	public void onSaveAsImage(final PDF pdfDocument, final int pageNum,
			final int[] imageWidth, final int[] imageHeight,
			final float[] compressionLevel, final StringBuffer imageName,
			final StringBuffer outputPath) {
	}
}
