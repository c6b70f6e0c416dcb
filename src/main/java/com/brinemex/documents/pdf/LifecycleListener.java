/*
 * Callback interface with load and close hooks; only onLoad may throw PDFException.
 */
package com.brinemex.documents.pdf;

import java.io.IOException;

interface LifecycleListener
{
  void onLoad() throws PDFException, IOException;

  void onClose() throws IOException;
}
