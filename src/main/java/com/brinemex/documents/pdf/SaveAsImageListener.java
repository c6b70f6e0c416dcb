package com.brinemex.documents.pdf;

interface SaveAsImageListener {
	/**
	 * Notified when a page in the PDF is being saved as image.
	 * @param pdf PDF object being saved as image.
	 * @param currentPageNum page number of the page being saved as image.
	 * @param outputFolder folder to which image is being saved.
	 * @param filename filename of the image that is getting generated.
	 */
	public void onSaveAsImage(PDF pdf, int currentPageNum, StringBuffer outputFolder, StringBuffer filename);
}
