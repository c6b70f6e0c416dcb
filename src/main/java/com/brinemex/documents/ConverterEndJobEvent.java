package com.brinemex.documents;

/**
 * A subclass of {@link ConverterEvent}.
 * @event_level Advanced
 * 
 */
@SuppressWarnings("serial")
public class ConverterEndJobEvent extends ConverterEvent {
    
    private static final long serialVersionUID = 1L;
    private boolean jobCancelled; 
    
    public ConverterEndJobEvent(Object source, ConverterJobInfoEvent jobInfo,
            boolean jobCancelled) {
        super(source, jobInfo);
        this.jobCancelled = jobCancelled;
    }

    /**
     * 
     * @return <code>true</code> if the job is cancelled before it is
     *         completed;
     *         <code>false</code> otherwise
     */
    public boolean isJobCancelled() {
        return jobCancelled;
    }
}
