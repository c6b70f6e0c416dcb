package com.brinemex.documents.word;

import com.brinemex.documents.DocumentInfo;

import java.util.Date;

/**
 * 
 * Contains Microsoft Word document information such as
 * title, subject, author, keywords, creator, producer, created date, modified date, description,
 * content status, category, identifcation string,
 * language, comments, revision, version and status.
 * 
 * 
 */
public class WordDocumentInfo extends DocumentInfo {

    private String contentStatus;
    public String lastModifiedBy;
    public Date lastPrinted;
    private String category;
    private String identifier;
    private String language;
    private String revision;

    /**
     * Retrieves the language of the document.
     *
     * @return the language of the document.
     */
    public final String getLanguage() {
        return language;
    }

    public WordDocumentInfo() {
	super();
        category = "";
        contentStatus = "";
        identifier = "";
        language = "";
        lastModifiedBy = "";
        lastPrinted = new java.util.Date();
        revision = "";
    }

    /**
     * Sets the content status of the document
     *
     * @param value of the document.
     */
    public final void setContentStatus(String value) {
        contentStatus = value;
    }

    /**
     * Retrieves the content status of the document
     *
     * @return status of the document.
     */
    public final String getContentStatus() {
        return contentStatus;
    }

    /**
     * Sets the identifier of the document
     *
     * @param value of the document.
     */
    public final void setIdentifier(String value) {
        identifier = value;
    }

    /**
     * Sets the language of the document
     *
     * @param value of the document.
     */
    public final void setLanguage(String value) {
        language = value;
    }

    /**
     * Retrieves the category of the document
     *
     * @return category the document.
     */
    public final String getCategory() {
        return category;
    }

    /**
     * Sets the revision of the document
     *
     * @param revision of the document.
     */
    public void setRevision(String revision) {this.revision = revision;}

    /**
     * Copies all the members of the source object into the destination object.
     * @param source DocumentInfo to copy from.
     * @param dest DocumentInfo to which the source must be copied.
     */
    @Override
    public void assign(DocumentInfo source, DocumentInfo dest) {
	super.assign(source, dest);
        WordDocumentInfo ds = (WordDocumentInfo) dest;
        WordDocumentInfo ss = (WordDocumentInfo) source;
        ds.setLanguage(ss.getLanguage());
        ds.setCategory(ss.getCategory());
        ds.setContentStatus(ss.getContentStatus());
        ds.setIdentifier(ss.getIdentifier());
        ds.lastModifiedBy = ss.getLastModifiedBy();
        ds.lastPrinted = ss.getLastPrinted();
        ds.setRevision(ss.getRevision());
    }

    /**
     * Returns a copy of this object.
     * @return returns a copy of this object.
     */
    @Override
    public WordDocumentInfo clone() {
        WordDocumentInfo newDocInfo = new WordDocumentInfo();
        assign(this,newDocInfo);
        return newDocInfo;
    }

    /**
     * Retrieves the user who last modified the document
     *
     * @return last modifying user of the document.
     */
    public final String getLastModifiedBy() {
	return lastModifiedBy;
    }

    /**
     * Sets the category of the document
     *
     * @param value of the document.
     */
    public final void setCategory(String value) {
	category = value;
    }

    /**
     * Retrieves the identifier of the document
     *
     * @return identifier of the document.
     */
    public final String getIdentifier() {
	return identifier;
    }

    /**
     * Retrieves the last print date of the document
     *
     * @return last print date of the document.
     */
    public final Date getLastPrinted() {
	return lastPrinted;
    }

    /**
     * Retrieves the revision of the document
     *
     * @return revision of the document.
     */
    public String getRevision() {
	return revision;
    }
}
