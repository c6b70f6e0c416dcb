/*
 * Holds two license flags; a new instance starts both valid and trial until the setters change
 * them.
 */
package com.brinemex.documentstudio;

class LicenseStatus {
	private boolean valid;
	private boolean trial = true;

	public void setTrial(boolean value) {
		this.trial = value;
	}

	public void setValid(boolean value) {
		this.valid = value;
	}

	public boolean isValid() {
		return this.valid;
	}

	public boolean isTrial() {
		return this.trial;
	}

	LicenseStatus() {
		this.valid = true;
	}

}
