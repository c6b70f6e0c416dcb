/*
 * Holds digitization options: which element types to recognize, the digitization mode, OCR
 * settings, image enhancement settings and a skew-correction flag. A new object recognizes TEXT,
 * has mode OFF, fresh OCR and image enhancement settings, and has skew correction off. The OCR and
 * image enhancement objects have no setters, so callers change them in place through the getters.
 */
package com.brinemex.documents;

import com.brinemex.core.digitizationengine.DigitizationMode;
import com.brinemex.core.digitizationengine.ImageEnhancementSettings;
import com.brinemex.core.digitizationengine.RecognizeElementTypes;

public class DigitizerSettings {
	
	private RecognizeElementTypes recognizeElementTypes;
    
	private DigitizationMode digitizationMode = DigitizationMode.OFF;

	
	/**
	 * Created by the constructor and never replaced, so getOCRSettings returns the same instance
	 * each time.
	 */
	private OCRSettings ocrSettings;

	/**
	 * Created when the field is initialized; with no setter, this instance lasts as long as the
	 * settings object.
	 */
	private ImageEnhancementSettings imageEnhancementSettings = new ImageEnhancementSettings();

	/**
	 * Starts false until setSkewCorrectionEnabled is called.
	 */
	private boolean skewCorrectionEnabled;

    /**
     * Sets type of elements to be recognized. Default is TEXT.
     * @param recognizeElementTypes The type of elements to be recognized.
     */
    public void setRecognizeElementTypes(RecognizeElementTypes recognizeElementTypes) {
        // Stores the value without checking it, so a null is kept and returned as is.
        this.recognizeElementTypes = recognizeElementTypes;
    }
    
    /**
     * Retrieves the type of element to be recognized.
     * @return The type of element to be recognized.
     */
    
    public RecognizeElementTypes getRecognizeElementTypes() {
        return recognizeElementTypes;
    }
    
    public void setDigitizationMode(DigitizationMode digitizationMode) {
		this.digitizationMode = digitizationMode;
	}

	/**
	 * Leaves recognizeElementTypes, digitizationMode and ocrSettings non-null; after that, only
	 * the setters can change them.
	 */
	public DigitizerSettings() {
		this.recognizeElementTypes = RecognizeElementTypes.TEXT;
		this.digitizationMode = DigitizationMode.OFF;
		this.recognizeElementTypes = RecognizeElementTypes.TEXT;
		this.ocrSettings = new OCRSettings();
	}
	
	public DigitizationMode getDigitizationMode() {
		return digitizationMode;
	}
	
	public OCRSettings getOCRSettings() {
		return ocrSettings;
	}
    

	public ImageEnhancementSettings getImageEnhancementSettings() {
		return imageEnhancementSettings;
	}

	public boolean isSkewCorrectionEnabled() {
		return skewCorrectionEnabled;
	}

	public void setSkewCorrectionEnabled(boolean skewCorrectionEnabled) {
		this.skewCorrectionEnabled = skewCorrectionEnabled;
	}
}
