/*
 * Groups page size, margins, orientation and measurement unit. They start as a default PageSize, a
 * margin built from four 1.0 values and two 0.0 values, portrait, and inches. The getters return
 * the held objects themselves, not copies. There is no setter for the unit, so it stays inches.
 */
package com.brinemex.documents;

import com.brinemex.core.PageSize;
import com.brinemex.core.dom.PageMargin;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.core.enums.Orientation;

public class PageSettings {
	private PageSize pageSize = new PageSize();
	private PageMargin pageMargin = new PageMargin(1.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F);
	private Orientation orientation = Orientation.PORTRAIT;
	private MeasurementUnit measurementUnit = MeasurementUnit.INCHES;

	public PageSettings() {
	}

	public final PageSize getPageSize() {
		return pageSize;
	}

	public final Orientation getOrientation() {
		return orientation;
	}

	public final PageMargin getPageMargin() {
		return pageMargin;
	}

	public final void setPageSize(PageSize size) {
		pageSize = size;
	}

	public final void setPageMargin(PageMargin margin) {
		pageMargin = margin;
	}

	public final void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}

	public MeasurementUnit getMeasurementUnit() {
		return measurementUnit;
	}
}
