package com.brinemex.documents.pdf;

import com.brinemex.core.enums.MeasurementUnit;

abstract class PageAnnotations extends PDFPageContent {

	PageAnnotations() {
		super();
	}

	PageAnnotations(double pageWidth, double pageHeight, double pageHeaderHeight, double pageFooterHeight,
			double pageLeftMargin, double pageTopMargin, double pageRightMargin, double pageBottomMargin,
			MeasurementUnit pageMeasurementUnit) {
		super(pageWidth, pageHeight, pageHeaderHeight, pageFooterHeight, pageLeftMargin, pageTopMargin,
				pageRightMargin, pageBottomMargin, pageMeasurementUnit);
	}
}
