/*
 * Holds a document's descriptive metadata (author, creator, subject, keywords, title, comments,
 * version, created and modified dates) as plain fields behind getters and setters. clone builds a
 * new instance and fills it through assign, so copying depends on every property going through its
 * setter.
 */
package com.brinemex.documents;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.documents.pdf.PDFException;

import java.io.IOException;
import java.util.Date;

/**
 * This class represents the document information.
 */
public class DocumentInfo
{
	private String author = "";
	private String creator = "";
    /**
     * Has no initializer here; the constructor sets it to an empty string, as it does title,
     * version and comments.
     */
    private String keywords;
    private String subject = "";
    /**
     * Package-private, like the two dates, so same-package code can read or write it without the
     * setter.
     */
    String version;
	private String title;
	private String comments;
	Date modifiedDate;
	Date createdDate;

	
	
	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}

	
	

	public void setKeywords(String keywords) throws DocumentStudioException,
			IOException
	{
			this.keywords = keywords;
	}
	
	/**
	 * Copies all nine properties from source to dest through the setters. A checked
	 * DocumentStudioException or IOException from any setter is swallowed, leaving dest with only
	 * the properties set before the throw.
	 */
	public void assign(DocumentInfo source,DocumentInfo dest)
	{	
			try
			{
				dest.setAuthor(source.getAuthor());
				dest.setSubject(source.getSubject());
				dest.setCreator(source.getCreator());
				dest.setKeywords(source.getKeywords());
				dest.setTitle(source.getTitle());
				dest.setComments(source.getComments());
				dest.setVersion(source.getVersion());
				dest.setModifiedDate(source.getModifiedDate());
				dest.setCreatedDate(source.getCreatedDate());
			} 
			catch (DocumentStudioException e){} 
			catch (IOException e){}
	}

	public void setAuthor(String author) throws DocumentStudioException,
			IOException
	{
			this.author = author;
	}

	public String getComments() {
		return comments;
	}

	
	
	
	public String getCreator() {
		return creator;
	}

	public String getTitle() {
		return title;
	}
	
	
	/**
	 * Does not call super.clone, so no Cloneable is needed. Strings and Date references are copied
	 * as they are, so the copy shares the same Date objects.
	 */
	@Override
	public DocumentInfo clone()
	{ 	
			DocumentInfo destination = new DocumentInfo();
			
			this.assign(this, destination);
		
		return destination;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public String getAuthor() {
		return author;
	}

	public void setCreator(String creator) throws DocumentStudioException,
			IOException
	{
			this.creator = creator;
	}
	

	/**
	 * Sets the modification date of the Document. 
	 * 
	 * @param modified
	 *            The modification date.
	 * 
	 * @throws PDFException
	 * @throws InsufficientPermissionsException
	 * @throws IOException
	 */
	public void setModifiedDate(Date modified) throws PDFException, InsufficientPermissionsException,
	IOException
	{
		this.modifiedDate = modified;
	}
	
	/**
	 * String properties start as empty strings and both dates start as null.
	 */
	public DocumentInfo()
	{
		keywords = "";
		title = "";

		modifiedDate = null;
		createdDate = null;
		version = "";
		comments = "";
	}

	public String getKeywords() {
		return keywords;
	}
	

	/**
	 * This class always reports false.
	 */
	public boolean isEncrypted()
	{
		return false;
	}

	public void setTitle(String title) throws DocumentStudioException,
			IOException
	{
			this.title = title;
	}

	public void setSubject(String subject) throws DocumentStudioException,
			IOException
	{
			this.subject = subject;
	}
	
	public void setComments(String comments) throws DocumentStudioException,
			IOException {
			this.comments =  comments ;
	}

	public void setCreatedDate(Date created) {
		this.createdDate = created;
				
	}

	public String getSubject() {
		return subject;
	}

}
