package com.brinemex.documents;

import com.brinemex.documents.image.Image;
import com.brinemex.documents.image.ImageEncoderSettings;
import com.brinemex.documentstudio.Framework;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * EncoderSettings provides basic settings for writing a document in various file formats.
 */
public class EncoderSettings {

    /**
     * Stores the MIME type of the encoder.
     */
    protected String MIMEType = "";

    private static HashMap<String, Class<? extends EncoderSettings>> settingsByMIMEType;

    /**
     * Returns the MIME type represented by the encoder.
     * @return MIME type of the encoder.
     */
    public String getMIMEType() {
	return MIMEType;
    }

    /**
     * Returns the MIME types supported by the encoder.
     * @return Array of strings containing the supported MIME types.
     */
    public String[] getSupportedMIMETypes() {
	return new String[0];
    }

    protected void setMIMEType(String MIMEType) {
	this.MIMEType = MIMEType;
    }

    protected EncoderSettings() {

    }

    public static EncoderSettings get(String MIMEType) {
	Class<? extends EncoderSettings> settingsClass = settingsByMIMEType.get(MIMEType);
	if (settingsClass != null) {
	    try {
		EncoderSettings settings = settingsClass.newInstance();
		settings.setMIMEType(MIMEType);
		return settings;
	    } catch (InstantiationException e) {
		// Fall through and return null
	    } catch (IllegalAccessException e) {
		// Fall through and return null
	    }
	} else {
	    Class<?>	docEngine =	Framework.getDocumentEngineForMIMEType(MIMEType);
	    if (docEngine != null) {
		EncoderSettings settings = null;
		if (docEngine.getName().equals("com.brinemex.documents.image.Image") || Image.class.isAssignableFrom(docEngine)) {
		    settings = new ImageEncoderSettings();
		} else {
		    settings = new EncoderSettings();
		}
		settings.setMIMEType(MIMEType);
		return settings;
	    }
	}

	// No encoder settings are available for the MIME type
	return null;
    }

    static {
	// Register default implementations
	settingsByMIMEType = new HashMap<String, Class<? extends EncoderSettings>>();
	ImageEncoderSettings encoderSettings = new ImageEncoderSettings();
	String[] mimeTypes = encoderSettings.getSupportedMIMETypes();
	for (String MIMEType : mimeTypes) {
	    settingsByMIMEType.put(MIMEType.toLowerCase(), ImageEncoderSettings.class);
	}

	// Search for encoders registered via a resource file; a class
	// discovered this way replaces the default registration for its
	// MIME types
	Class<? extends EncoderSettings> encoderSettingsSubclass = null;
	InputStream encSettingsClassesStream = null;
	try {
	    // Get the list of registered encoder settings classes that extend EncoderSettings
	    String encoderListResourceName = PageLayout.decodeString("");
	    encSettingsClassesStream = EncoderSettings.class.getClassLoader().getResourceAsStream(encoderListResourceName);
	    if (encSettingsClassesStream != null) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(encSettingsClassesStream));
		String line = null;
		while ((line = reader.readLine()) != null) {
		    try {
			Class<?> c = Class.forName(line);
			if (!c.isInterface() && EncoderSettings.class.isAssignableFrom(c)) {
			    encoderSettingsSubclass = Class.forName(line).asSubclass(EncoderSettings.class);
			    EncoderSettings encSettings = encoderSettingsSubclass.newInstance();
			    String[] mimeTypeStrings = encSettings.getSupportedMIMETypes();
			    for (String MIMEType : mimeTypeStrings) {
				settingsByMIMEType.put(MIMEType.toLowerCase(), encoderSettingsSubclass);
			    }
			}
		    } catch (java.lang.InstantiationException e) {
			// We'll get this exception if the list
			// included an abstract class,
			// just skip the instantiation attempt.
		    } catch (java.lang.IllegalAccessException e) {
			// We'll get this exception if the class
			// has no accessible constructor,
			// just skip the instantiation attempt.
		    } catch (java.lang.ClassNotFoundException e) {

		    }
		}
	    }
	} catch (IOException e) {

	} finally {
	    if (encSettingsClassesStream != null) {
		try {
		    encSettingsClassesStream.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	}
    }
}
