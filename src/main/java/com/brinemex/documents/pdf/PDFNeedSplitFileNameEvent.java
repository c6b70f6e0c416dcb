package com.brinemex.documents.pdf;

import com.brinemex.documents.NeedFileNameEvent;

/**
 * The file name a split is about to write to; a listener may replace it or cancel the split.
 */
public class PDFNeedSplitFileNameEvent extends NeedFileNameEvent {

	private static final long serialVersionUID = 1L;

	private boolean cancel;

	public PDFNeedSplitFileNameEvent(PDF document, String fileName) {
		super(document, fileName, "application/pdf");
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
