package com.brinemex.documents;

import java.io.InputStream;
import java.util.Date;

/**
 * A subclass of ConverterEvent
 * @event_level Advanced
 * 
 */
@SuppressWarnings("serial")
public class AddAttachmentEvent extends ConverterEvent {
    private static final long serialVersionUID = 1L;
    private String attachmentFileName;
    private InputStream fileStream;
    private boolean streamInput;
    private boolean existingAttachment;
    private String attachmentDescription;
    private boolean skipAttachment;
    private Date attachmentFileModifiedDate;
    
    public Date getAttachmentFileModifiedDate() {
        return attachmentFileModifiedDate;
    }

    /**
     * @param attachmentFileModificationDate Modified Date of the file attachment
     */
    public void setAttachmentFileModifiedDate(Date attachmentFileModificationDate) {
        this.attachmentFileModifiedDate = attachmentFileModificationDate;
    }

    /**
     * @return attaching file description
     */
    public String getAttachmentDescription() {
        return attachmentDescription;
    }

    /**
     * @param attachmentDescription Attaching file description
     */
    public void setAttachmentDescription(String attachmentDescription) {
        this.attachmentDescription = attachmentDescription;
    }
    
    /**
     * @return returns stream object
     */
    public InputStream getFileStream() {
        return fileStream;
    }

    /**
     * @return boolean value true if attachment is added from inputstream otherwise returns false.
     */
    public boolean isStreamInput() {
		return streamInput;
	}
    
    /**
     * @return attaching file name
     */
    public String getAttachmentFileName() {
        return attachmentFileName;
    }

    /**
     * @param fileName File name of the attachment
     */
    public void setAttachmentFileName(String fileName) {
        this.attachmentFileName = fileName;
    }

    /**
     * @return true if the current attachment is to be skipped
     */
    public boolean isSkipAttachment() {
        return skipAttachment;
    }

    /**
     * @param skip true to skip the current attachment, else false
     */
    public void setSkipAttachment(boolean skip) {
        this.skipAttachment = skip;
    }
    
    /**
     * @param source Object that fired the event
     * @param jobInfo Object passed to the event listener representing the
     *            current Converter job
     * @param fileName file name of the attachment file
     * @param fileStream input stream of the attachment
     * @param isStreamInput true if the attachment is added from an input stream, else false
     */
    public AddAttachmentEvent(Object source, ConverterJobInfoEvent jobInfo, String fileName, InputStream fileStream, boolean isStreamInput,  boolean existingAttachment, String description, Date modificationDate) {
        super(source, jobInfo);
        this.attachmentFileName = fileName;
        this.fileStream = fileStream;
        this.streamInput = isStreamInput;
        this.existingAttachment = existingAttachment;
        this.attachmentDescription = description;
        this.attachmentFileModifiedDate = modificationDate;
    }

    /**
     * @return true if the attachment node already exists in the input document/page
     */
    public boolean isExistingAttachment() {
        return existingAttachment;
    }
}
