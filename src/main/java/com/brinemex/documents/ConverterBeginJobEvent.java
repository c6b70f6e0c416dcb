package com.brinemex.documents;

/**
 * A subclass of {@link ConverterEvent}.
 * @event_level Advanced
 * 
 */
@SuppressWarnings("serial")
public class ConverterBeginJobEvent extends ConverterEvent {

    private static final long serialVersionUID = 1L;

    public ConverterBeginJobEvent(Object source, ConverterJobInfoEvent jobInfo) {
        super(source, jobInfo);
    }

}
