package com.brinemex.core.digitizationengine;

import com.brinemex.documents.DigitizerSettings;

/**
 * Preferences of a digitization engine.
 */
public interface IDigitizationEnginePreferences {
    DigitizerSettings getDigitizerSettings();
}
