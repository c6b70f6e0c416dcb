package com.brinemex.documents.controls.swing.printer;

import java.util.EventObject;

/**
 * Super class for printer events such as
 * {@link PrinterEndPageEvent} and {@link PrinterRenderErrorEvent}.
 */
public class PrinterEvent extends EventObject {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Encapsulate the printjob data related to the document being printed.
     */
    private PrinterJobInfoEvent jobInfo;
    
    /**
     * Constructs a new printer event.
     * 
     * @param source
     *            the source that fired this event
     * @param jobInfo
     *            the print job info associated with the event
     */
    public PrinterEvent(Object source, PrinterJobInfoEvent jobInfo) {
        super(source);
        this.jobInfo = jobInfo;
    }
    
    /**
     * Get the job information related to the document being printed.
     * 
     * @return the job info event related to the document
     */
    public PrinterJobInfoEvent getJobInfo() {
        return jobInfo;
    }
    
    /**
     * Determines if a {@link PrinterEvent} needs to be cancelled or not.
     */
    private boolean cancel;

    /**
     * Set the cancel property for the event. If the {@code cancel} property is
     * set to {@code true}, then the event will be cancelled.
     * 
     * @param cancel
     *            <code>true</code> to cancel the event<br>
     *            <code>false</code> to allow event
     * @see #isCancel()
     */
    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
    
    /**
     * Gets the current value of the <code>cancel</code> property.
     * 
     * @return the {@code cancel} property
     * @see #setCancel(boolean)
     */
    public boolean isCancel() {
        return cancel;
    }
    
    void setJobInfo(PrinterJobInfoEvent jobInfo) {
        this.jobInfo = jobInfo;
    }
}
