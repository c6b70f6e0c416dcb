/*
 * Callback that receives the sending object and the Throwable it reports.
 */
package com.brinemex.documents.pdf;

interface RenderErrorListener {
	public void onRenderError(Object sender, Throwable exceptionOrError);
}
