/*
 * Extends the digitizer settings with a digitization mode, which starts as OFF until
 * setDigitizationMode replaces it; getDigitizationMode returns the current value.
 */
package com.brinemex.documents.pdf;

import com.brinemex.core.digitizationengine.DigitizationMode;
import com.brinemex.documents.DigitizerSettings;

public class PDFDigitizerSettings extends DigitizerSettings {
    private DigitizationMode mode = DigitizationMode.OFF;

    public void setDigitizationMode(DigitizationMode mode) {
        this.mode = mode;
    }
    
    public DigitizationMode getDigitizationMode() {
        return mode;
    }
}
