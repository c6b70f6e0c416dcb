/*
 * A mutable pair of licence flags. A new instance has both flags true, so LicenseHolder's default
 * explicitly sets valid to false.
 */
package com.brinemex.documentstudio;

class LicenseState {

    private boolean trial = true;
    private boolean valid = true;

    public LicenseState() {
    }

    public boolean isTrial() {
        return trial;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean isValid) {
        this.valid = isValid;
    }

    public void setTrial(boolean isTrial) {
        this.trial = isTrial;
    }
}
