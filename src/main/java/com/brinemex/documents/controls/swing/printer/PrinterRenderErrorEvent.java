/*
 * Printer event that carries only the source and print job info, adding nothing else.
 */
package com.brinemex.documents.controls.swing.printer;

public class PrinterRenderErrorEvent extends PrinterEvent {
    
    private static final long serialVersionUID = 1L;

    public PrinterRenderErrorEvent(Object source, PrinterJobInfoEvent jobInfo) {
        super(source, jobInfo);
    }
}
