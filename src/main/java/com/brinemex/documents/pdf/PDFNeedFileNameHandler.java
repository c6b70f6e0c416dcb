package com.brinemex.documents.pdf;

import com.brinemex.documents.NeedFileNameEvent;

/**
 * Handler set with setOnNeedFileName: gives the name of a file the document is to write.
 */
public interface PDFNeedFileNameHandler {

	void needFileName(NeedFileNameEvent event);
}
