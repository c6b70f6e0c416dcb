/*
 * Exposes the PDF document type on top of PDFProDocument. A static initializer registers the
 * format with Framework once, when the class is loaded, and package constants give the MIME type
 * and extension in single and array form. Each overridden accessor delegates to the superclass,
 * and most of them hold the instance lock so that property reads and writes on one document are
 * serialized. The exception is getPageLayout, which reads the pageLayoutValue field itself, under
 * the same lock that setPageLayout takes.
 */
package com.brinemex.documents.pdf;

import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documentstudio.Framework;

import java.awt.Color;
import java.io.IOException;
import java.io.Serializable;

public class PDF extends PDFProDocument implements Serializable
{
	private static final long FORMAT_VERSION = 1L;
	
    /**
     * Runs once per class loader, before the first instance or static member is used, so the
     * format is known to Framework as soon as the class is touched.
     */
    static
    {
        Framework.registerFormatSignature("application/pdf", 0, "".getBytes());
    }
    static final String MIME_TYPE = "application/pdf";
    static final String FILE_EXTENSION = "pdf";
    /**
     * Same values as the single-valued constants, wrapped for callers that accept several
     * extensions or MIME types.
     */
    static final String[] FILE_EXTENSIONS = {"pdf"};
    static final String[] MIME_TYPES = {"application/pdf"};

    @Override
    synchronized void setPageLayout(PDFPageLayout pdfPageLayout) throws PDFException, InsufficientPermissionsException, IOException {
		super.setPageLayout(pdfPageLayout);
	}

	@Override
	public boolean isOverrideFieldAppearanceStreams() {
		return super.isOverrideFieldAppearanceStreams();
	}

	@Override
	synchronized void setStrokeColor(Color color) {
		super.setStrokeColor(color);
	}

	@Override
	synchronized void setDirty(boolean dirty) {
		super.setDirty(dirty);
	}

	@Override
	boolean isWrapping() {
		return super.isWrapping();
	}

	@Override
	public synchronized void setOverrideFieldAppearanceStreams(
			boolean overrideFieldAppearanceStreams) {
		super.setOverrideFieldAppearanceStreams(overrideFieldAppearanceStreams);
	}

	@Override
	synchronized boolean isDirty() {
		return super.isDirty();
	}

	@Override
	synchronized Color getStrokeColor() {
		return super.getStrokeColor();
	}

	@Override
	public synchronized PDFPageLayout getPageLayout() {
		// Returns the field directly instead of calling the superclass getter, so it reflects
		// whatever setPageLayout stored in pageLayoutValue.
		return pageLayoutValue;
	}

	@Override
	public synchronized void setMeasurementUnit(MeasurementUnit measurementUnit) {
		super.setMeasurementUnit(measurementUnit);
	}

	@Override
	void setModified(boolean dirty) {
		super.setModified(dirty);
	}

	@Override
	synchronized Color getFillColor() {
		return super.getFillColor();
	}

	@Override
	synchronized void setFillColor(Color color) {
		super.setFillColor(color);
	}

	@Override
	public synchronized String getVersion() {
		return super.getVersion();
	}

	@Override
	public synchronized boolean isOpenAfterSave() {
		return super.isOpenAfterSave();
	}

	@Override
	public synchronized void setOpenAfterSave(boolean openAfterSaveValue) {
		super.setOpenAfterSave(openAfterSaveValue);
	}

	@Override
	public synchronized PDFPageMode getPageMode() {
		return super.getPageMode();
	}

	@Override
	synchronized void setPageMode(PDFPageMode pageModeValue)
			throws PDFException, InsufficientPermissionsException, IOException {
		super.setPageMode(pageModeValue);		                                        
	}

	@Override
	public synchronized MeasurementUnit getMeasurementUnit() {
		return super.getMeasurementUnit();
	}

	@Override
	public synchronized void setVersion(String pdfVersion) {
		super.setVersion(pdfVersion);
	}
        
}
