package com.brinemex.documents;

import com.brinemex.core.digitizationengine.DigitizationMode;

/**
 * Settings for digitizing content of input documents in Converter. 
 * The settings include: the digitization mode, 
 * the element type to recognize from a page etc.
 * @event_level Intermediate
 * 
 */
public class ConverterDigitizerSettings extends com.brinemex.documents.DigitizerSettings {
	
	private DigitizationMode digitizationMode = DigitizationMode.OFF;
    
    /**
     * @return <code>DigitizationMode</code> to use for the digitizing of documents
     */
    public DigitizationMode getDigitizationMode() {
        return digitizationMode;
    }

    /**
     * @param digitizationMode the <code>DigitizationMode</code> to use for digitization of documents
     */
    public void setDigitizationMode(DigitizationMode digitizationMode) {
        this.digitizationMode = digitizationMode;
    }
}
