/*
 * Carries a password request for one operation on a document: a listener sets the password, may
 * ask for full permission, and may ask to be called again if the attempt fails. attemptCount
 * starts at 1 and has no setter, so only subclasses or same-package code can advance it.
 */
package com.brinemex.documents;

import com.brinemex.documents.enums.Operation;

public class NeedPasswordEvent extends DocumentEvent {

	private static final long serialVersionUID = 1L;

	public NeedPasswordEvent(IDocument document, Operation operation) {
		super(document);
		this.operation = operation;
	}

	public boolean isForceFullPermission() {
		return forceFullPermission;
	}

	public String getPassword() {
		return password;
	}

	public void setForceFullPermission(boolean forceFullPermission) {
		this.forceFullPermission = forceFullPermission;
	}

	public Operation getOperation() {
		return operation;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	public boolean isCallAgainIfUnsuccessful() {
		return callAgainIfUnsuccessful;
	}			
	public int getAttemptCount() {		
		return attemptCount;		
	}	
	public void setCallAgainIfUnsuccessful(boolean value) {				
		callAgainIfUnsuccessful = value;		
	}
	private Operation operation = null;
	private String password = "";
	private boolean forceFullPermission = false;
	protected int attemptCount = 1;	
	private boolean callAgainIfUnsuccessful = false;
	
	
}
