/*
 * Caches decoded rendering resources keyed by PDF object: fonts by any PDFObject, images and
 * tiling patterns by indirect reference, each in its own Hashtable. Callers check with the
 * contains methods and then get or add. dispose calls FontEncodingBase.dispose on each cached font
 * before emptying all three tables, while removeImageResources empties only the images.
 */
package com.brinemex.documents.pdf;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;

class ResourceCache {

	private Hashtable fonts;

	private Hashtable images;

	private Hashtable patternCells;

	public ResourceCache() {
		fonts = new Hashtable();
		images = new Hashtable();
		patternCells = new Hashtable();
	}

	public BufferedImage getImage(PDFIndirectReference iRefObj) {
		BufferedImage image = (BufferedImage) images.get(iRefObj);
		return image;
	}

	public void addImage(PDFIndirectReference iRefObj, BufferedImage image) {
		// Hashtable rejects null keys and values, so adding with a null reference or a null image
		// throws NullPointerException.
		images.put(iRefObj, image);
	}

	public FontEncodingBase getFont(PDFObject obj) {
		return (FontEncodingBase) fonts.get(obj);
	}

	public void addPattern(PDFIndirectReference iRefObj, PDFTilingPattern patCell) {
		patternCells.put(iRefObj, patCell);
	}

	public PDFTilingPattern getPattern(PDFIndirectReference iRefObj) {
		PDFTilingPattern patCell = (PDFTilingPattern) patternCells.get(iRefObj);
		return patCell;
	}

	protected void removeImageResources() {		
		clearImages();
		
	}

	public void addFont(PDFObject obj, FontEncodingBase font) {
		fonts.put(obj, font);
	}

	public boolean containsFont(PDFObject obj) {
		return fonts.containsKey(obj);
	}

	/**
	 * Disposes every font value before clearing the table, so no cached font is dropped without
	 * dispose being called. The clear happens after the loop, so the key set is never modified
	 * during iteration. An IOException from any font stops the loop, and the table is then left
	 * uncleared.
	 */
	private void disposeFonts() throws IOException {
		if ((fonts != null) && (fonts.isEmpty() == false)) {
			Iterator it = fonts.keySet().iterator();
			while (it.hasNext()) {
				Object key = it.next();
				Object value = fonts.get(key);
				if (value instanceof FontEncodingBase) {
					FontEncodingBase font = (FontEncodingBase) value;
					font.dispose();
				}
			}
			fonts.clear();
		}
	}

	private void clearImages() {
		if ((images != null) && (images.isEmpty() == false)) {
			images.clear();
		}
	}

	private void clearPatterns() {
		if ((patternCells != null) && (patternCells.isEmpty() == false)) {
			patternCells.clear();
		}
	}

	public void dispose() throws IOException {
		disposeFonts();
		clearImages();
		clearPatterns();
	}

	boolean containsPattern(PDFIndirectReference iRef) {
		return patternCells.containsKey(iRef);
	}

	boolean containsImage(PDFIndirectReference iRef) {
		return images.containsKey(iRef);
	}

}
