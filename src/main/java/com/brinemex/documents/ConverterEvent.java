package com.brinemex.documents;

import java.util.EventObject;

/**
 * Represents event that is fired during stages of Converter job.
 * 
 * This is a subclass of <code>EventObject</code>.
 * @event_level Advanced
 * 
 */
@SuppressWarnings("serial")
public class ConverterEvent extends EventObject {
    
    private static final long serialVersionUID = 1L;

    private ConverterJobInfoEvent jobInfo;
    
    private boolean cancel;

    /**
     * 
     * @return true to cancel job, false otherwise
     */
    public boolean isCancel() {
        return cancel;
    }

    /**
     * 
     * @param cancel true cancels job, false otherwise
     */
    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
    
    /**
     * 
     * @return Object that passed to event listener representing the state of
     *            current Converter job
     */
    public ConverterJobInfoEvent getJobInfo() {
        return jobInfo;
    }
    /**
     * 
     * @param source Object that fired the event
     * @param jobInfo Object to be passed to event listener representing the
     *            current Converter job
     */
    public ConverterEvent(Object source, ConverterJobInfoEvent jobInfo) {
        super(source);
        this.jobInfo = jobInfo;
    }

}
