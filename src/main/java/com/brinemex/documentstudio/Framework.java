/*
 * Keeps static registries that map MIME types to document engine classes, MIME types to file
 * extensions, extensions to MIME types, and MIME types to an offset and byte signature. A static
 * initializer fills them from engine class names read from a classpath resource followed by a
 * built-in list, and separately picks a digitization engine class from a second resource. The path
 * and stream lookups first try a signature match that the matching engine's check must confirm,
 * then probe the registered engines one by one, with TXT kept as an optional last resort.
 * activate() records licence validity and trial status in static flags and in the calling thread's
 * LicenseHolder state, which isValid and isTrial read.
 */
package com.brinemex.documentstudio;

import com.brinemex.core.digitizationengine.IDigitizationEngine;
import com.brinemex.documents.IDocument;
import com.brinemex.documents.txt.TXT;
import com.brinemex.documents.word.ThemeFont;
import com.brinemex.documents.word.WordCompatibilitySettings;
import com.brinemex.documents.word.parser.NumberParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.SequenceInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.apache.log4j.Logger;

public class Framework {

    private static HashMap<String, String[]> fileExtensionsByMIMEType = new HashMap<String, String[]>(); //Map format: [string mimeType, string[] fileExtensions...]
    /**
     * Filled only by registerDocumentEngine, keyed by MIME types exactly as each engine reports
     * them; a later engine claiming the same MIME type replaces the earlier class.
     */
    private static HashMap<String, Class<? extends IDocument>> documentEnginesByMIMEType = new HashMap<String, Class<? extends IDocument>>(); //Map format: [string mimeType, Class<? implements IDocument> documentEngine]
    /**
     * Keys are lowercased by registerFormatSignature, and each MIME type holds at most one
     * signature, so registering again replaces it.
     */
    private static HashMap<String, Object[]> formatSignatures = new HashMap<String, Object[]>(); //Map format: [string mimeType, [int offset, byte[] signature]]

    private static WordCompatibilitySettings compatibilitySettings = new WordCompatibilitySettings();
    /**
     * Insertion order is kept, so getSupportedFileExtensions lists extensions in registration
     * order; re-putting an existing extension replaces its MIME list but keeps its original
     * position.
     */
    static private LinkedHashMap<String, String[]> mimeTypesByExtension = new LinkedHashMap<String, String[]>(); //Map format: [string extensionWithoutDot, string[] mimeTypes...]

    private static String registrationKey;
    public static final Logger logger = Logger.getLogger(NumberParser.xorDecode(""));

    /**
     * Written only by activate(); volatile so that isValid(false) on any thread sees the latest
     * activation.
     */
    private static volatile boolean activated;
    private static Class<? extends IDigitizationEngine> digitizationEngineClass = null;
    private static String userFontsDirectory = null;
    private static boolean loadUnsupportedFormatAsTXT = true;
    /**
     * Appended after the resource's class names; any that cannot be loaded are skipped by the
     * ClassNotFoundException handler.
     */
    private static final String[] BUILT_IN_ENGINES = {"com.brinemex.documents.pdf.PDF", "com.brinemex.documents.docx.DOCX",
            "com.brinemex.documents.doc.DOC", "com.brinemex.documents.rtf.RTF", "com.brinemex.documents.html.HTML",
            "com.brinemex.documents.image.Image", "com.brinemex.documents.txt.TXT"};

    static {
        InputStream metaDataStream = null;
        try {
            String digitizationEngineClassEnabler = ThemeFont.decodeText("");
            metaDataStream = Framework.class.getClassLoader().getResourceAsStream(digitizationEngineClassEnabler);
            // The leading newline stops the first built-in name from joining a resource line that
            // lacks a final newline, e.g. "x.Y" + "\ncom...PDF" reads as two lines. It also yields
            // an empty line, which Class.forName rejects and the loop skips.
            InputStream builtInEngines = new ByteArrayInputStream(("\n" + String.join("\n", BUILT_IN_ENGINES)).getBytes());
            // Resource engines are read first and built-ins after, so for a MIME type claimed by
            // both, the built-in registration overwrites the earlier one.
            metaDataStream = metaDataStream == null ? builtInEngines : new SequenceInputStream(metaDataStream, builtInEngines);
            if (metaDataStream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(metaDataStream));
                String engineClassName = null;
                Class<?> txtClass = null;
                while ((engineClassName = reader.readLine()) != null) {
                    try {
                        Class<?> engineClass = Class.forName(engineClassName);
                        // TXT is held back and registered after all the others, so its MIME and
                        // extension entries overwrite any earlier engine's entries for the same
                        // keys.
                        if (engineClass.equals(TXT.class)) {
                            txtClass = engineClass;
                        } else {
                            registerDocumentEngine(engineClass);
                        }
                    } catch (ClassNotFoundException e) {
                        //Do nothing so that the next engine can be looked for instead of throwing a RuntimeException here
                    }
                }
                if (txtClass != null) {
                    registerDocumentEngine(txtClass);
                }
            }
        } catch (IOException e) {
            //Ignore document engine inclusion
        } finally {
            if (metaDataStream != null) {
                try {
                    metaDataStream.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }

        metaDataStream = null;
        try {
            // Second classpath resource, one candidate digitization engine class name per line.
            String digitizationEngineClassPath = NumberParser.xorDecode("");
            metaDataStream = Framework.class.getClassLoader().getResourceAsStream(digitizationEngineClassPath);
            if (metaDataStream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(metaDataStream));
                String engineClassName = null;
                while ((engineClassName = reader.readLine()) != null) {
                    Class<?> engineClass = null;
                    try {
                        engineClass = Class.forName(engineClassName);
                        // Every line naming a concrete IDigitizationEngine implementation
                        // overwrites the field, so the last such line wins; the field stays null
                        // if no line qualifies.
                        if (!engineClass.isInterface() && IDigitizationEngine.class.isAssignableFrom(engineClass)) {
                            digitizationEngineClass = Class.forName(engineClassName).asSubclass(IDigitizationEngine.class);
                        }
                    } catch (ClassNotFoundException e) {
                        //Do nothing so that the next engine can be looked for instead of throwing a RuntimeException here
                    } catch (Exception e) {
                        //Do nothing so that the next engine can be looked for instead of throwing a RuntimeException here
                    }
                }
            }
        } catch (IOException e) {
            //Ignore digitization engine inclusion
        } finally {
            if (metaDataStream != null) {
                try {
                    metaDataStream.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }

        // activate() compares the authorization key with registrationKey to decide the trial flag.
        registrationKey = "";
        trial = true;
    }

    /**
     * All state and behaviour are static, so the constructor only allows subclassing.
     */
    protected Framework() {
    }

    public static Class<? extends IDocument> getDocumentEngineForMIMEType(String MIMEType) {
        // The argument is lowercased, so a lookup finds only MIME types that engines registered in
        // lower case; a null argument throws NullPointerException.
        return documentEnginesByMIMEType.get(MIMEType.toLowerCase());
    }

    /**
     * Gives the read limit used for mark(). For a FileInputStream this is the whole channel size,
     * but for any other stream, including a BufferedInputStream wrapping a file, it is
     * available(), which counts only the bytes readable without blocking.
     */
    static long streamLength(InputStream input) throws IOException {
        if (input instanceof FileInputStream) {
            return ((FileInputStream) input).getChannel().size();
        } else {
            return input.available();
        }
    }

    public static String[] getSupportedFileExtensions() {
        String[] supportedExtensions = mimeTypesByExtension.keySet().toArray(new String[0]);
        return supportedExtensions;
    }

    public static String getUserFontsDirectory() {
        return userFontsDirectory;
    }

    public static Class<? extends IDigitizationEngine> getDigitizationEngineClass() {
        return digitizationEngineClass;
    }

    public static String[] getMIMETypesForFileExtension(String fileExtension) {
        // Accepts a file name or a bare extension: "Report.PDF" and "pdf" both look up "pdf".
        fileExtension = getFileExtension(fileExtension);
        String[] mimeTypes = mimeTypesByExtension.get(fileExtension.toLowerCase());
        return mimeTypes;
    }

    public static WordCompatibilitySettings getWordCompatibilitySettings() {
        return compatibilitySettings;
    }

    /**
     * The stream must support mark/reset. Candidates come in HashMap order, so when several
     * signatures match, which one wins is unspecified. For each candidate the stream is marked,
     * then offset bytes are skipped and signature-length bytes are read before the reset. For
     * example, offset 8 with a 4-byte signature compares bytes 8 to 11. Slots not filled by a
     * short read stay 0 and are compared as they are. A zero-length signature matches any stream.
     */
    static Class<? extends IDocument> matchStreamSignature(InputStream inputStream) throws IOException {
        if (!formatSignatures.isEmpty()) {
            Iterator<String> registeredMIMETypes = formatSignatures.keySet().iterator();
            while (registeredMIMETypes.hasNext()) {
                // The mark must be placed before skip/read so that reset() returns to the same
                // start for the next candidate.
                inputStream.mark((int) streamLength(inputStream));
                String candidateMIMEType = registeredMIMETypes.next();
                Object[] registeredSignature = formatSignatures.get(candidateMIMEType);
                int offset = (Integer) registeredSignature[0];
                byte[] signatureBytes = (byte[]) registeredSignature[1];

                byte[] bytesFromStream = new byte[signatureBytes.length];
                inputStream.skip(offset);
                inputStream.read(bytesFromStream, 0, bytesFromStream.length);
                inputStream.reset();

                int i;
                for (i = 0; i < bytesFromStream.length; i++) {
                    if (bytesFromStream[i] != signatureBytes[i]) {
                        break;
                    }
                }
                // i reaches the length only if no byte differed.
                if (i >= bytesFromStream.length) {
                    return documentEnginesByMIMEType.get(candidateMIMEType);
                }
            }
        }

        return null;
    }

    /**
     * With check true the answer comes from the calling thread's LicenseHolder state; with false
     * it comes from the static flag last set by activate() on any thread.
     */
    protected static boolean isValid(boolean check) {
        if (check) {
            return LicenseHolder.getLicense().isValid();
        } else {
            return activated;
        }
    }

    /**
     * Removes whatever signature is registered under the lowercased MIME type.
     */
    public static void unregisterFormatSignature(String MIMEType, int offset, byte[] signatureBytes) {
        synchronized (formatSignatures) {
            formatSignatures.remove(MIMEType.toLowerCase());
        }
    }

    public static boolean isLoadUnsupportedFormatAsTXT() {
        return loadUnsupportedFormatAsTXT;
    }

    /**
     * Works in three stages: a signature match confirmed by that engine's check, then a probe of
     * every non-TXT engine, then TXT if the fallback flag allows. Returns null when no stage
     * matches.
     */
    public static Class<? extends IDocument> lookupDocumentEngineClass(InputStream inputStream) throws IOException {

        InputStream bufferedInputStream = null;
        //The InputStream is converted into a BufferedInputStream as mark and reset is needed to support it
        if ((inputStream instanceof ByteArrayInputStream) || (inputStream instanceof BufferedInputStream)) {
            bufferedInputStream = inputStream;
        } else {
            bufferedInputStream = new BufferedInputStream(inputStream);
        }
        Class<? extends IDocument> registeredEngineForStream = matchStreamSignature(bufferedInputStream);
        if (registeredEngineForStream != null) {
            try {
                IDocument registeredValidEngine = registeredEngineForStream.newInstance();
                boolean matched = registeredValidEngine.check(inputStream);
                if (matched) {
                    return registeredEngineForStream;
                }
            } catch (Exception e) {
                //Ignore and move on with other engines
            }
        }

        Class<? extends IDocument> txtEngine = null;
        Iterator<Class<? extends IDocument>> documentEngineClasses = documentEnginesByMIMEType.values().iterator();
        // The read limit for every probe is one more than the measured length, e.g. available() =
        // 1000 gives mark(1001), so a check that reads all the reported bytes can still reset.
        int mark = (int) streamLength(bufferedInputStream);
        while (documentEngineClasses.hasNext()) {
            Class<? extends IDocument> currentEngineClass = documentEngineClasses.next();
            // TXT is skipped here and tried only after every other engine has declined.
            if (currentEngineClass.equals(TXT.class)) {
                txtEngine = currentEngineClass;
                continue;
            }
            try {
                IDocument candidate = (IDocument) currentEngineClass.newInstance();//TODO: resource contention because new instance from every engine is obtained until one returns true on check(InputStream)
                bufferedInputStream.mark(mark + 1);
                boolean matched = candidate.check(bufferedInputStream);
                if (!matched) {
                    // Rewinding lets the next engine's check start from the beginning of the data.
                    bufferedInputStream.reset();
                } else {
                    try {
                        // The engine has already been chosen, so a failed rewind is ignored.
                        bufferedInputStream.reset();
                    } catch (IOException e) {
                        //Ignore reset failure
                    }
                    return currentEngineClass;
                }
            } catch (Exception e) {
                //Ignore and move on with other engines
            }
        }

        // With the fallback off, or TXT not registered, an unmatched stream yields null.
        if (txtEngine != null && isLoadUnsupportedFormatAsTXT()) {
            try {
                IDocument candidate = (IDocument) txtEngine.newInstance();
                bufferedInputStream.mark(mark + 1);
                if (!candidate.check(bufferedInputStream)) {
                    bufferedInputStream.reset();
                    return null;
                } else {
                    try {
                        bufferedInputStream.reset();
                    } catch (IOException e) {
                        //Ignore reset failure
                    }
                    return txtEngine;
                }
            } catch (Exception e) {
                //Ignore exception
                return null;
            }
        } else {
            return null;
        }
    }

    public static void registerFormatSignature(String MIMEType, int offset, byte[] signatureBytes) {
        synchronized (formatSignatures) {
            formatSignatures.put(MIMEType.toLowerCase(), new Object[]{offset, signatureBytes});
        }
    }

    public static void setUserFontsDirectory(String userFontsDirectory) {
        Framework.userFontsDirectory = userFontsDirectory;
    }

    /**
     * Returns the text after the last dot, lowercased, e.g. "Report.DOCX" gives "docx". With no
     * dot, or a dot as the last character, the whole input is lowercased instead.
     */
    private static String getFileExtension(String fileName) {
        int index = fileName.lastIndexOf('.');
        if (index != -1 && index + 1 < fileName.length()) {
            fileName = fileName.substring(index + 1);
        }
        return fileName.toLowerCase();
    }

    public static Class<? extends IDocument> getDocumentEngineForExtension(String fileExtension) {
        // Only the first MIME type listed for the extension chooses the engine.
        String[] matchedMIMETypes = mimeTypesByExtension.get(getFileExtension(fileExtension));

        if (matchedMIMETypes != null && matchedMIMETypes.length > 0) {
            return documentEnginesByMIMEType.get(matchedMIMETypes[0]);
        } else {
            return null;
        }
    }

    /**
     * Written only by activate(); read by isTrial(false).
     */
    private static volatile boolean trial = true;

    protected static boolean isTrial(boolean check) {
        if (check) {
            return LicenseHolder.getLicense().isTrial();
        } else {
            return trial;
        }
    }

    /**
     * If the extension's signature matches, that engine's check(path) decides. When it rejects the
     * file, every engine, TXT included and regardless of the fallback flag, is probed by path, and
     * the result is returned without trying the stream stages. Only when no signature matched, or
     * an exception escaped, is the file opened and passed to the stream lookup.
     */
    public static Class<? extends IDocument> lookupDocumentEngineClass(String filePath) throws IOException {

        Class<? extends IDocument> registeredEngineForFileExtension = matchFileSignature(filePath);
        if (registeredEngineForFileExtension != null) {
            try {
                IDocument registeredValidEngine = registeredEngineForFileExtension.newInstance();
                boolean matched = registeredValidEngine.check(filePath);
                if (matched) {
                    return registeredEngineForFileExtension;
                } else {
                    Iterator<Class<? extends IDocument>> documentEngineClasses = documentEnginesByMIMEType.values().iterator();
                    while (documentEngineClasses.hasNext()) {
                        Class<? extends IDocument> currentEngineClass = documentEngineClasses.next();
                        try {
                            IDocument candidate = (IDocument) currentEngineClass.newInstance();//TODO: resource contention because new instance from every engine is obtained until one returns true on check(String)
                            matched = candidate.check(filePath);
                            if (matched) {
                                return currentEngineClass;
                            }
                        } catch (Exception e) {
                            //Ignore and move on with other engines
                        }
                    }
                    return null;
                }
            } catch (Exception e) {
                //Ignore and move on with other engines
            }
        }

        InputStream bufferedInputStream = null;
        try {
            // Already buffered, so the stream lookup uses it without wrapping it again; it is
            // closed in finally whatever the outcome.
            bufferedInputStream = new BufferedInputStream(new FileInputStream(filePath));
            Class<? extends IDocument> matchedEngine = lookupDocumentEngineClass(bufferedInputStream);
            return matchedEngine;
        } finally {
            if (bufferedInputStream != null) {
                bufferedInputStream.close();
            }
        }
    }

    public static void activate(String authorizationKey, String productKey) {
        boolean activated = false;
        boolean trial = true;

        if (authorizationKey == null || productKey == null) {
            activated = false;
        }
        if (authorizationKey == "" || productKey == "") {
            activated = false;
        }

        try {

            // Any exception from the key comparison, e.g. for a malformed key, leaves the
            // framework not activated.
            activated = KeyMatcher.keyMatches(authorizationKey, productKey);
        } catch (Exception e) {
            activated = false;
        }
        // Trial is false only for an activated key that equals registrationKey.
        if (activated) {
            trial = authorizationKey.equals(registrationKey);
        } else {
            trial = true;
        }

        // The static flags are visible to every thread.
        Framework.trial = trial;
        Framework.activated = activated;

        // Only the calling thread's LicenseHolder state is replaced. Other threads keep their own
        // state (by default trial and invalid) until they call activate themselves.
        LicenseState state = new LicenseState();
        state.setTrial(trial);
        state.setValid(activated);
        LicenseHolder.setLicense(state);
    }

    /**
     * Uses the extension's first MIME type and that type's signature, reads those bytes from the
     * file, and returns the engine for that MIME type only if every byte matches. It returns null
     * when the extension is unknown, the MIME type has no signature, or the bytes differ.
     */
    static Class<? extends IDocument> matchFileSignature(String fileName) throws IOException {
        Class<? extends IDocument> engineWithMatchingSignature = null;
        String extension = getFileExtension(fileName);
        String[] matchedMIMETypes = mimeTypesByExtension.get(getFileExtension(extension));
        if (matchedMIMETypes == null || matchedMIMETypes.length == 0) { // return null as no matching file signature is found
            return null;
        }
        Object[] registeredSignature = formatSignatures.get(matchedMIMETypes[0]);
        if (registeredSignature == null) {
            return null;
        } else {
            int offset = (Integer) registeredSignature[0];
            byte[] signatureBytes = (byte[]) registeredSignature[1];

            InputStream inputStream = null;
            try {
                byte[] bytesFromStream = new byte[signatureBytes.length];
                // Opened and closed within this call, so the caller's own streams are untouched.
                inputStream = new BufferedInputStream(new FileInputStream(fileName));
                inputStream.mark((int) streamLength(inputStream));
                inputStream.skip(offset);
                inputStream.read(bytesFromStream, 0, bytesFromStream.length);
                inputStream.reset();

                int i;
                for (i = 0; i < bytesFromStream.length; i++) {
                    if (bytesFromStream[i] != signatureBytes[i]) {
                        break;
                    }
                }
                if (i >= bytesFromStream.length) {
                    engineWithMatchingSignature = documentEnginesByMIMEType.get(matchedMIMETypes[0]);
                }
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        }

        return engineWithMatchingSignature;
    }

    public static String[] getSupportedMIMETypes() {
        // HashMap order, so the order of the returned MIME types is unspecified.
        String[] registeredMIMETypes = documentEnginesByMIMEType.keySet().toArray(new String[0]);
        return registeredMIMETypes;
    }

    public static String[] getFileExtensionsForMIMEType(String MIMEType) {
        // The MIME type is not lowercased, so it must match the key exactly as the engine reported
        // it.
        return fileExtensionsByMIMEType.get(MIMEType);
    }

    public static void setLoadUnsupportedFormatAsTXT(boolean loadUnsupportedFormatAsTXT) {
        Framework.loadUnsupportedFormatAsTXT = loadUnsupportedFormatAsTXT;
    }

    /**
     * Instantiates the class through its no-argument constructor and asks it for its MIME types,
     * extensions, and per-extension MIME lists. Any exception drops the engine silently, but
     * entries put before the exception stay in the maps.
     */
    private static void registerDocumentEngine(Class<?> documentEngineClass) {
        try {
            if (!documentEngineClass.isInterface() && IDocument.class.isAssignableFrom(documentEngineClass)) {
                Class<? extends IDocument> engineClass = documentEngineClass.asSubclass(IDocument.class);
                IDocument documentEngineInstance = (IDocument) engineClass.newInstance();
                String[] supportedMIMETypes = documentEngineInstance.getSupportedMIMETypes();
                for (String MIMEType : supportedMIMETypes) {
                    documentEnginesByMIMEType.put(MIMEType, engineClass);

                    String[] engineMIMETypeFileExtensions = documentEngineInstance.getFileExtensionsForMIMEType(MIMEType);
                    fileExtensionsByMIMEType.put(MIMEType, engineMIMETypeFileExtensions);

                    for (String extension : engineMIMETypeFileExtensions) {
                        String[] engineExtensionMIMETypes = documentEngineInstance.getMIMETypesForFileExtension(extension.toLowerCase());
                        // Extension keys are lowercased, matching the lowercased lookups in
                        // getFileExtension.
                        mimeTypesByExtension.put(extension.toLowerCase(), engineExtensionMIMETypes);
                    }
                }
            }
        } catch (Exception e) {
            //Ignore documentEngineClass
        }
    }
}
