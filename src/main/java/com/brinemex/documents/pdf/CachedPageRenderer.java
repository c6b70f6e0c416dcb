/*
 * Renders one page either from render items already cached for its page number in the controller
 * or, when none are cached, through processRenderForNonViewer, then calls checkCallerAndMark with
 * any failure ignored.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.ExceptionMessages;
import com.brinemex.core.graphics.Size;

import java.io.IOException;
import java.util.Vector;

class CachedPageRenderer extends PageRenderer {

	private Vector<Object> renderables;
	private PDFDocumentController documentController;

	public CachedPageRenderer(int pageNum, PDF document, PDFDocumentController docController)
			throws IOException, PDFException {
		super(pageNum, document, docController);
		documentController = docController;
	}

	@Override
	protected void startRendering() {
		stopped = false;

		// Cached render items of this page, if any
		renderables = documentController.pageRenderables.get(new Integer(pageNum));

		if (renderables != null) {
			renderItems();
		} else {
			processRenderForNonViewer();
		}

		try
		 {
			checkCallerAndMark();
		 }
		 catch (Exception e)
		 {
				// ignore
		 }
	}

	private void renderItems() {
		Object obj = null;
		int i = 0;
		// i advances only after a successful render; the loop also stops as soon as the document
		// sets renderingAborted.
		while (i < renderables.size() && !document.renderingAborted) {
			obj = renderables.get(i);
			try {
				((RenderableElement) obj).render(graphics, this);
				i++;
			} catch (ClassCastException ce) {
				// The first item that is not a RenderableElement ends rendering of the rest of the
				// list.
				break;
			} catch (OutOfMemoryError oe) {
				handleRenderError(new PDFException(ExceptionMessages
						.getString(Size.decodeString(""))));
				break;
			}
		}
	}
}
