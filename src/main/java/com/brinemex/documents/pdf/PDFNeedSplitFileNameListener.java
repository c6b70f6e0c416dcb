package com.brinemex.documents.pdf;

import java.util.EventListener;

/**
 * Told of each file a split is about to write; it may give another file name or cancel the split.
 */
public interface PDFNeedSplitFileNameListener extends EventListener {

	void needSplitFileName(PDFNeedSplitFileNameEvent event);
}
