package com.brinemex.documents;

import com.brinemex.documents.enums.Operation;

/**
 * ConverterNeedPasswordEvent instance stores the password for the current operation 
 * and the input document details for which the password is needed.
 * It is a subclass of  {@link ConverterEvent}.
 * @event_level Advanced
 * 
 */
@SuppressWarnings("serial")
public class ConverterNeedPasswordEvent extends ConverterEvent {
    private static final long serialVersionUID = 1L;
    private Operation operation = null;
    protected int attemptCount = 1;
    private boolean forceFullPermission = false;
    private boolean callAgainIfUnsuccessful = false;
    private ConverterInputDocumentInfoEvent inputDocumentInfo;
    private String password = "";
    
    /**
     * 
     * @param forceFullPermission Set this to to true to have full permission on 
     * the output file if password present on source files is authenticated as the 
     * owner's password otherwise the permission from source files is applied to the destination file.
     */
    public void setForceFullPermission(boolean forceFullPermission) {
        this.forceFullPermission = forceFullPermission;
    }

    /**
     * 
     * @return Operation type
     */
    public Operation getOperation() {
        return operation;
    }

    /**
     * 
     * @return Attempt count of current operation
     */
    public int getAttemptCount() {
        return attemptCount;
    }

    /**
     * 
     * @param callAgainIfUnsuccessful to make the Converter call again for
     *            input password if the password passed to it is unsuccessful.
     *            By default, this value is set to false.
     * 
     */
    public void setCallAgainIfUnsuccessful(boolean callAgainIfUnsuccessful) {
        this.callAgainIfUnsuccessful = callAgainIfUnsuccessful;
    }

    /**
     * 
     * @return Input document information passed into the event
     */
    public ConverterInputDocumentInfoEvent getInputDocumentInfo() {
        return inputDocumentInfo;
    }
    
    /**
     * 
     * @param source Object that fired the event
     * @param operation {@link Operation}
     * @param jobInfo Object to be passed to event listener representing the
     *            current Converter job
     * @param inputDocumentInfo Input document information object passed to the
     *            event listener
     */
    public ConverterNeedPasswordEvent(Object source, Operation operation,
            ConverterJobInfoEvent jobInfo,
            ConverterInputDocumentInfoEvent inputDocumentInfo) {
        super(source, jobInfo);
        this.operation = operation;
        this.inputDocumentInfo = inputDocumentInfo;
    }

    /**
     * 
     * @return {@code true}, if call again for the password even if the previous
     *         one is unsuccessful, else {@code false}
     */
    public boolean isCallAgainIfUnsuccessful() {
        return callAgainIfUnsuccessful;
    }

    /**
     * A call to this method will return the password for this operation
     * 
     * @return Password for this operation
     */
    public String getPassword() {
        return password;
    }

    /**
     * 
     * @return True if output file has full permission if password on source
     *         files is authenticated as owner's password, else false
     */
    public boolean isForceFullPermission() {
        return forceFullPermission;
    }

    /**
     * 
     * @param password Password for this operation
     */
    public void setPassword(String password) {
        this.password = password;
    }
}
