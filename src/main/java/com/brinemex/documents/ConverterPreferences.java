/*
 * Builds one EncoderSettings per MIME type reported by Framework.getSupportedMIMETypes when the
 * object is constructed, and also creates one ConverterDigitizerSettings. The getters return these
 * same objects, so changes made through them stay in these preferences.
 */
package com.brinemex.documents;

import com.brinemex.documentstudio.Framework;

import java.util.HashMap;

public class ConverterPreferences extends Preferences {
    /**
     * Keys are MIME type strings exactly as the framework returns them, so a lookup matches only
     * an identical string.
     */
    HashMap<String, EncoderSettings> encoderSettingsMap = new HashMap<String, EncoderSettings>();
    private ConverterDigitizerSettings digitizerSettings;

    public EncoderSettings getEncoderSettings(String MIMEType) {
		// Returns null for a MIME type that was not in the supported list.
		return encoderSettingsMap.get(MIMEType);
	}

	public ConverterPreferences() {
        String[] supportedMimeTypes = Framework.getSupportedMIMETypes();
        for (String mimeType : supportedMimeTypes) {
            EncoderSettings encoderSettings = EncoderSettings.get(mimeType);
            encoderSettingsMap.put(mimeType, encoderSettings);
        }
        digitizerSettings = new ConverterDigitizerSettings();
    }

    public ConverterDigitizerSettings getDigitizerSettings() {
        return digitizerSettings;
    }

    /**
     * 
     * @return  all EncoderSettings objects
     */
    public EncoderSettings[] getAllEncoderSettings() {
        // The array order follows HashMap iteration, not the order of the supported types.
        return encoderSettingsMap.values().toArray(new EncoderSettings[0]);
    }
}
