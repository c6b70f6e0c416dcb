/*
 * Holds a separate LicenseState for each thread. A thread starts as trial and not valid until
 * setLicense is called, and after clearLicense the next getLicense returns a new default.
 */
package com.brinemex.documentstudio;

class LicenseHolder {

    private final static ThreadLocal<LicenseState> licenses = new ThreadLocal<LicenseState>() {
        @Override
        protected LicenseState initialValue() {
            LicenseState license = new LicenseState();
            license.setTrial(true);
            license.setValid(false);
            return license;
        }
    };

    static LicenseState getLicense() {
        return licenses.get();
    }

    static void setLicense(LicenseState license) {
        licenses.set(license);
    }
    
    static void clearLicense(){
        licenses.remove();
    }
}
