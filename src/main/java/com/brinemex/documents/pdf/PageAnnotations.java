package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.TXTWriterFormatterSettings;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The part of a page that keeps its annotations, its form fields and the page
 * elements handed to it, and what the document asks of a page as a whole.
 */
abstract class PageAnnotations extends PDFPageContent {

	// form fields on the page
	ArrayList fieldList;
	// references to the field dictionaries added to the page
	ArrayList fieldIndRefList;
	// field appearances to draw on the page: stream, position, whether built here
	ArrayList pageAnnotations;
	ArrayList annotRefs;
	// 1: the page has no content to scan
	int status;
	private ArrayList elements;

	PageAnnotations() {
		super();
	}

	PageAnnotations(double pageWidth, double pageHeight, double pageHeaderHeight, double pageFooterHeight,
			double pageLeftMargin, double pageTopMargin, double pageRightMargin, double pageBottomMargin,
			MeasurementUnit pageMeasurementUnit) {
		super(pageWidth, pageHeight, pageHeaderHeight, pageFooterHeight, pageLeftMargin, pageTopMargin,
				pageRightMargin, pageBottomMargin, pageMeasurementUnit);
	}

	PageAnnotations(int pageSize, double pageHeaderHeight, double pageFooterHeight, double pageLeftMargin,
			double pageTopMargin, double pageRightMargin, double pageBottomMargin,
			MeasurementUnit pageMeasurementUnit) {
		super(pageSize, pageHeaderHeight, pageFooterHeight, pageLeftMargin, pageTopMargin, pageRightMargin,
				pageBottomMargin, pageMeasurementUnit);
	}

	@Override
	protected void read(PDFStdDocument doc) throws IOException, PDFException {
		super.read(doc);
		annotRefs = rAnnotList;
		status = isContentEmpty() ? 1 : 0;
		// the fields whose widgets the page holds
		if (fieldList == null)
			fieldList = new ArrayList(PDFFormField.readFields(this));
	}

	boolean isContentEmpty() {
		return (rContentList == null || rContentList.isEmpty())
				&& (contentList == null || contentList.isEmpty())
				&& (contentStream == null || contentStream.size() == 0);
	}

	/**
	 * Returns the number of the page in the document it was read from or added to, or 0.
	 */
	int getPageNum() {
		PDFStdDocument doc = originDoc != null ? originDoc : destineDoc;
		if (doc == null || doc.pageTree == null)
			return 0;
		int count = doc.pageTree.getPageCount();
		for (int i = 1; i <= count; i++) {
			if (doc.pageTree.getPageWithoutPageRead(i) == this)
				return i;
		}
		return 0;
	}

	double getWidth() {
		return CoreUtils.convertFromPoints(measurementUnit, pageWidth);
	}

	double getHeight() {
		return CoreUtils.convertFromPoints(measurementUnit, pageHeight);
	}

	void setWidth(double width, MeasurementUnit unit)
			throws PDFException, InsufficientPermissionsException, IOException {
		setMediaBox(0, 0, CoreUtils.convertToPoints(unit, width), pageHeight, MeasurementUnit.POINTS);
	}

	void setHeight(double height, MeasurementUnit unit)
			throws PDFException, InsufficientPermissionsException, IOException {
		setMediaBox(0, 0, pageWidth, CoreUtils.convertToPoints(unit, height), MeasurementUnit.POINTS);
	}

	/**
	 * Sets the matrix the page content is drawn with.
	 */
	synchronized void transform(double a, double b, double c, double d) {
		String start = "q " + PDFWriter.formatNumber(a) + ' ' + PDFWriter.formatNumber(b) + ' '
				+ PDFWriter.formatNumber(c) + ' ' + PDFWriter.formatNumber(d) + " 0 0 cm\n";
		cmContents = new ArrayList();
		cmContents.add(new PDFStream(new PDFDict(new HashMap()), ByteBuffer.wrap(start.getBytes())));
		cmContents.add(new PDFStream(new PDFDict(new HashMap()), ByteBuffer.wrap("\nQ\n".getBytes())));
	}

	/**
	 * Returns the resource dictionary with its entries resolved in the document the page comes from.
	 */
	PDFDict resolveResources(PDFDict resources) throws IOException, PDFException {
		if (resources == null || originDoc == null || originDoc.reader == null)
			return resources;
		Map resolved = new HashMap();
		for (Iterator it = resources.getMap().entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			resolved.put(entry.getKey(), originDoc.reader.resolveReference((PDFObject) entry.getValue()));
		}
		return new PDFDict(resolved);
	}

	/**
	 * Reads the page content again from the document it comes from.
	 */
	synchronized void refresh() throws PDFException {
		if (originDoc == null || originDoc.reader == null)
			return;
		try {
			read(originDoc);
			isPageRead = true;
		} catch (IOException e) {
			throw new PDFException(e.getMessage());
		}
	}

	/**
	 * Drops the content read from the document; it is read again when the page is used.
	 */
	synchronized void release() {
		if (originDoc == null || originDoc.reader == null)
			return;
		rContentList = null;
		rResources = null;
		isPageRead = false;
	}

	List getTextLines() throws PDFException, IOException, InsufficientPermissionsException {
		return getFormattedTextLines(new TXTWriterFormatterSettings());
	}

	List getFormattedTextLines(TXTWriterFormatterSettings settings)
			throws PDFException, IOException, InsufficientPermissionsException {
		return ((PDFProDocument) originDoc).getTextLines(new PageRangeSettings(Integer.toString(getPageNum())),
				settings);
	}

	List getPageElements(int elementTypes) throws PDFException, IOException, InsufficientPermissionsException {
		return ((PDFProDocument) originDoc).getPageElements(getPageNum(), elementTypes);
	}

	synchronized List getElements() {
		return elements == null ? new ArrayList() : new ArrayList(elements);
	}

	/**
	 * Replaces the page elements of the given types with the given ones.
	 */
	synchronized void applyElements(int elementTypes, List newElements) {
		if (elements == null)
			elements = new ArrayList();
		for (Iterator it = elements.iterator(); it.hasNext();) {
			if ((((PDFPageElement) it.next()).getElementType() & elementTypes) != 0)
				it.remove();
		}
		if (newElements != null)
			elements.addAll(newElements);
	}

	/**
	 * Returns the annotations of the page: those read from the document and those added to it.
	 */
	synchronized List getAnnotList() throws IOException, PDFException {
		return PDFAnnot.readAnnotations(this);
	}

	/**
	 * Returns the annotations whose type is one of the given type flags.
	 */
	synchronized List getAnnotationsOfType(int types) throws IOException, PDFException {
		List list = new ArrayList();
		List annots = getAnnotList();
		for (int i = 0; i < annots.size(); i++) {
			PDFAnnot annot = (PDFAnnot) annots.get(i);
			if ((annot.getType() & types) != 0)
				list.add(annot);
		}
		return list;
	}

	synchronized void setAnnotations(List annots) {
		annotList = annots == null ? null : new ArrayList(annots);
	}

	/**
	 * Adds a copy of each annotation to the page.
	 */
	synchronized void applyAnnotations(List annots) throws PDFException {
		if (annots == null)
			return;
		if (annotList == null)
			annotList = new ArrayList();
		for (int i = 0; i < annots.size(); i++) {
			PDFAnnot copy = (PDFAnnot) ((PDFAnnot) annots.get(i)).clone();
			annotList.add(copy.encode(this));
		}
	}

	static void shiftAnnot(PDFAnnot annot, double dx, double dy) {
		if (annot.rect != null) {
			annot.rect.x += dx;
			annot.rect.y += dy;
		}
	}

	static void shiftFormfield(PDFFormField field, double dx, double dy) {
		if (field.rect != null) {
			field.rect.x += dx;
			field.rect.y += dy;
		}
	}

	synchronized void addFormField(PDFFormField field) {
		if (fieldList == null)
			fieldList = new ArrayList();
		fieldList.add(field);
	}

	/**
	 * Adds each of the given form fields to the page.
	 */
	synchronized void applyFields(List fields, boolean flag) {
		for (int i = 0; i < fields.size(); i++)
			addFormField((PDFFormField) fields.get(i));
	}

	/**
	 * Clears the values of the form fields on the page.
	 */
	synchronized void resetFields() {
		if (fieldList == null)
			return;
		for (int i = 0; i < fieldList.size(); i++)
			((PDFFormField) fieldList.get(i)).setValue(null);
	}

	synchronized List getFormFields() {
		return fieldList == null ? new ArrayList() : new ArrayList(fieldList);
	}

	synchronized List getFormFieldsByName(String name) {
		List list = new ArrayList();
		if (fieldList == null || name == null)
			return list;
		for (int i = 0; i < fieldList.size(); i++) {
			PDFFormField field = (PDFFormField) fieldList.get(i);
			if (name.equals(field.getName()))
				list.add(field);
		}
		return list;
	}

	synchronized List getFormFieldsOfType(int type) {
		List list = new ArrayList();
		if (fieldList == null)
			return list;
		for (int i = 0; i < fieldList.size(); i++) {
			PDFFormField field = (PDFFormField) fieldList.get(i);
			if (field.getType() == type)
				list.add(field);
		}
		return list;
	}
}
