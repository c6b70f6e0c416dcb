/*
 * Indexes font files found on disk and resolves family names and styles to file paths or AWT
 * fonts. Construction scans a user fonts directory and then the operating-system font directories.
 * These fill two tables, each mapping a family name to a sub-family-to-path table, and
 * construction also caches the lowercased family names the graphics environment reports. Lookups
 * search these tables in an order that depends on the operating-system name, falling back through
 * other sub-family keys when the exact style is absent. getJavaFont registers a matching user font
 * file with the graphics environment before building the Font.
 */
package com.brinemex.documents;

import com.brinemex.core.CoreUtils;
import com.brinemex.documents.dom.TableCell;
import com.brinemex.documents.pdf.readers.TtcReader;
import com.brinemex.documentstudio.Framework;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

class FontResolver {

    /**
     * Maps family name to a table of sub-family name to file path; only the first file seen for
     * each family and sub-family pair is stored.
     */
    private Hashtable<String, Hashtable<String, String>> systemFonts = new Hashtable<String, Hashtable<String, String>>();
    private Hashtable<String, Hashtable<String, String>> userFonts = new Hashtable<String, Hashtable<String, String>>();

    /**
     * Chooses directories from the lowercased operating-system name property. One prefix uses a
     * single root from resolveFontRoot, two others use fixed lists, and any other name loads
     * nothing and returns 0.
     */
    private int loadSystemFonts() {
        String[] fontDirs = null;
        String osName = System.getProperty(TtcReader.decodeString(""))
                .toLowerCase();

        if (osName.startsWith(TableCell.decodeString(""))) {
            String fontRoot = resolveFontRoot(osName);

            // Neither the environment nor the external command gave a root, so no system fonts are
            // loaded.
            if (fontRoot == null) {
                return 0;
            }
            fontDirs = new String[] { fontRoot };
        } else if (osName.startsWith(TtcReader.decodeString(""))) {
            fontDirs = getWindowsFontDirs();
        } else if (osName.startsWith(TableCell.decodeString(""))) {
            fontDirs = getUnixFontDirs();
        } else {
            return 0;
        }

        return scanFontDirectories(fontDirs, systemFonts);
    }

    /**
     * Search order depends on the operating-system prefix: for one prefix user fonts win over
     * system fonts, for all others system fonts are searched first. Returns null when neither
     * table matches.
     */
    public String getFontFilePath(String familyName, int style) {
        String fontFilePath = null;
        String osName = System.getProperty(TtcReader.decodeString(""))
                .toLowerCase();

        if (osName.startsWith(TableCell.decodeString(""))) {
            fontFilePath = findFontPath(familyName, style, userFonts);
            if (fontFilePath != null) {
                return fontFilePath;
            }

            fontFilePath = findFontPath(familyName, style, systemFonts);
        } else {
            fontFilePath = findFontPath(familyName, style, systemFonts);
            if (fontFilePath != null) {
                return fontFilePath;
            }

            fontFilePath = findFontPath(familyName, style, userFonts);
        }
        return fontFilePath;
    }

    /**
     * Returns the number of files parsed as fonts, which can exceed the stored entries. For
     * example, two files with family Foo and sub-family Bold count as 2, but the table keeps only
     * the first path.
     */
    private int scanFontDirectories(String[] fontDirs, Hashtable<String, Hashtable<String, String>> fontFiles) {
        int fontCount = 0;
        for (String fontDir : fontDirs) {
            try {
                File dir = new File(fontDir);

                if (!dir.exists() || !dir.isDirectory()) {
                    continue;
                }

                ArrayList<File> dirFiles = new ArrayList<File>();
                // A failure while listing this directory tree is swallowed by the outer catch, so
                // the whole directory is skipped.
                collectFiles(dir, dirFiles);

                for (File file : dirFiles) {
                    try {
                        Font font = null;
                        // The file-name suffix alone picks Type 1 or TrueType parsing; a file that
                        // fails to parse is skipped by the catch below and not counted.
                        if (file.getName()
                                .endsWith(TtcReader.decodeString(""))) {
                            font = Font.createFont(Font.TYPE1_FONT, file);
                        } else {
                            font = Font.createFont(Font.TRUETYPE_FONT, file);
                        }
                        String fontFullName = font.getFontName(Locale.ENGLISH);
                        String fontFamilyName = font.getFamily(Locale.ENGLISH);
                        // The sub-family is what remains of the full name once the family name is
                        // removed, e.g. full name Foo Bold with family Foo gives Bold. An empty
                        // remainder becomes a fixed default key.
                        String fontSubFamilyName = fontFullName.replace(fontFamilyName, "")
                                .trim();
                        if (fontSubFamilyName.isEmpty()) {
                            fontSubFamilyName = TableCell.decodeString("");
                        } else if (fontSubFamilyName.contains(TtcReader.decodeString(""))) {
                            fontSubFamilyName = fontSubFamilyName.replace(TableCell.decodeString(""), "");
                        }

                        Hashtable<String, String> fontTable = fontFiles.get(fontFamilyName);

                        if (fontTable != null) {
                            // needed to keep only the first font with a given family and sub family name
                            if (!fontTable.containsKey(fontSubFamilyName)) {
                                fontTable.put(fontSubFamilyName, file.getPath());
                            }
                        } else {
                            fontTable = new Hashtable<String, String>();
                            fontTable.put(fontSubFamilyName, file.getPath());
                            fontFiles.put(fontFamilyName, fontTable);
                        }
                        fontCount++;
                    } catch (Exception e) {
                        continue;
                    }
                }
            } catch (Throwable t) {
            }
        }
        return fontCount;
    }

    /**
     * Returns the key under which fontFamily is stored: the name as given, or else the name with a
     * fixed substring removed and lowercased. Returns an empty string when the table is empty or
     * neither form matches.
     */
    private String matchFamilyKey(String fontFamily, Hashtable<String, Hashtable<String, String>> fontFiles) {
        String matchKey = "";
        if (!fontFiles.isEmpty()) {
            Hashtable<String, String> fontTable = fontFiles.get(fontFamily);
            if (fontTable != null) {
                matchKey = fontFamily;
            } else {
                fontTable = fontFiles.get(fontFamily.replace(TtcReader.decodeString(""), "")
                        .toLowerCase());
                if (fontTable != null) {
                    matchKey = fontFamily.replace(TtcReader.decodeString(""), "").toLowerCase();
                }
            }
        }
        return matchKey;
    }

    /**
     * Scans the directory the framework reports; an empty setting loads nothing and returns 0.
     */
    private int loadUserFonts() {
        String userFontsDir = Framework.getUserFontsDirectory();
        if (CoreUtils.isEmptyString(userFontsDir)) {
            return 0;
        }

        String[] fontDirs = new String[] { userFontsDir };

        return scanFontDirectories(fontDirs, userFonts);
    }

    /**
     * Builds four candidate directories, the first under the user's home directory; any that do
     * not exist are skipped when scanning.
     */
    private String[] getUnixFontDirs() {
        String userHome = System.getProperty(TableCell.decodeString(""));

        String[] fontDirs = new String[] { userHome + TtcReader.decodeString(""),
                TableCell.decodeString(""), TtcReader.decodeString(""), TableCell.decodeString("") };

        return fontDirs;
    }

    /**
     * If the family is not found directly, the fallback name comes from getActualFontFamilyName,
     * which searches both tables; the lookup itself still uses only fontFiles.
     */
    private String findFontPath(String fontFamily, int style,
                                Hashtable<String, Hashtable<String, String>> fontFiles) {
        if (fontFiles.isEmpty()) {
            return null;
        }

        Hashtable<String, String> fontTable = fontFiles.get(fontFamily);
        if (fontTable == null) {
            String actualFamilyName = getActualFontFamilyName(fontFamily);
            fontTable = fontFiles.get(actualFamilyName);
        }
        if (fontTable == null) {
            return null;
        }

        String key = "";
        // Font.BOLD is 1 and Font.ITALIC is 2, so style 3 takes the first branch, 2 the second, 1
        // the third and 0 the default key.
        if ((style & Font.BOLD) != 0 && (style & Font.ITALIC) != 0) {
            key = TtcReader.decodeString("");
        } else if ((style & Font.ITALIC) != 0) {
            key = "";
        } else if ((style & Font.BOLD) != 0) {
            key = "";
        } else {
            key = TableCell.decodeString("");
        }

        String fontPath = fontTable.get(key);

        if (fontPath != null) {
            return fontPath;
        }

        // When the exact key is absent, each style tries its own chain of other keys in order and
        // stops at the first hit; null comes back only if every key misses.
        if (key.toLowerCase().equals(TtcReader.decodeString(""))) {
            key = "";
            fontPath = fontTable.get(key);
            if (fontPath == null) {
                key = "";
                fontPath = fontTable.get(key);
                if (fontPath == null) {
                    key = TableCell.decodeString("");
                    fontPath = fontTable.get(key);
                }
            }
        } else if (key.toLowerCase().equals(TtcReader.decodeString(""))) {
            key = TableCell.decodeString("");
            fontPath = fontTable.get(key);
            if (fontPath == null) {
                key = "";
                fontPath = fontTable.get(key);
            }
        } else if (key.toLowerCase().equals(TtcReader.decodeString(""))) {
            key = TableCell.decodeString("");
            fontPath = fontTable.get(key);
            if (fontPath == null) {
                key = "";
                fontPath = fontTable.get(key);
            }
        } else {
            key = "";
            fontPath = fontTable.get(key);
            if (fontPath == null) {
                key = "";
                fontPath = fontTable.get(key);
            }
        }
        return fontPath;
    }

    /**
     * A system-table match builds the Font from the stored key. Otherwise a matching user font
     * file is parsed and registered with the local graphics environment before the Font is created
     * by the requested name. With no match, the Font is created by name directly. Throws
     * FontFormatException or IOException when the user file cannot be parsed or read.
     */
    public Font getJavaFont(String fontFamily, int fontStyle, float fontSize)
            throws FontFormatException, IOException {
        Font jf = null;
        String matchKey = matchFamilyKey(fontFamily, systemFonts);
        if (!matchKey.isEmpty()) {
            // first checks system fonts for match...
            jf = new Font(matchKey, fontStyle, (int) fontSize);
        } else {
            // ..then checks user fonts for match
            String filePath = findFontPath(fontFamily, fontStyle, userFonts);
            if (filePath != null) {
                // Uses the same suffix rule as scanning to choose Type 1 or TrueType.
                int type = -1;
                if (filePath.endsWith(TtcReader.decodeString(""))) {
                    type = Font.TYPE1_FONT;
                } else {
                    type = Font.TRUETYPE_FONT;
                }
                GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
                File fontFile = new File(filePath);
                ge.registerFont(Font.createFont(type, fontFile));

                jf = new Font(fontFamily, fontStyle, (int) fontSize);
            } else {
                jf = new Font(fontFamily, fontStyle, (int) fontSize);
            }
        }

        // set the size of the font
        jf = jf.deriveFont(fontSize);

        // The constructors above truncate the size to int, e.g. 10.5 becomes 10, and the
        // deriveFont call restores 10.5.
        return jf;
    }

    /**
     * Static, so each construction replaces the list seen by every instance; names are lowercased
     * for the case-insensitive check in getActualFontFamilyName.
     */
    private static List<String> systemFamilyNames;

    /**
     * Tables must be filled before any lookup; the scan walks whole directory trees and parses
     * every file.
     */
    public FontResolver() {
        loadAllFonts();

        systemFamilyNames = new ArrayList<String>();
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        systemFamilyNames = new ArrayList<String>();
        String[] fontList = ge.getAvailableFontFamilyNames();
        for (int i = 0; i < fontList.length; i++) {
            systemFamilyNames.add(fontList[i].toLowerCase());
        }
    }

    /**
     * Tries the system table, then the user table, and finally accepts the name as given if the
     * graphics environment lists it, ignoring case. Returns an empty string when all three fail.
     */
    public String getActualFontFamilyName(String familyName) {
        String actualFontFamily = matchFamilyKey(familyName, systemFonts);
        if (actualFontFamily.isEmpty()) {
            actualFontFamily = matchFamilyKey(familyName, userFonts);
            if (actualFontFamily.isEmpty()
                    && systemFamilyNames.contains(familyName.toLowerCase())) {
                actualFontFamily = familyName;
            }
        }
        return actualFontFamily;
    }

    /**
     * Tries a fixed sequence of candidate names and returns the first that resolves, or an empty
     * string if none do.
     */
    public String getFallbackFontFamilyName() {
        String fallbackName = getActualFontFamilyName("");

        if (fallbackName.isEmpty()) {
            fallbackName = getActualFontFamilyName("");
        }
        if (fallbackName.isEmpty()) {
            fallbackName = getActualFontFamilyName("");
        }
        if (fallbackName.isEmpty()) {
            fallbackName = getActualFontFamilyName(TableCell.decodeString(""));
        }

        return fallbackName;
    }

    /**
     * return total of font count
     */
    private int loadAllFonts() {
        // User fonts are scanned before system fonts; the two tables are separate, so this order
        // does not change what either stores.
        int userFontCount = loadUserFonts();
        int systemFontCount = loadSystemFonts();

        int fontCount = systemFontCount + userFontCount;

        return fontCount;
    }

    /**
     * Builds five candidate directories, the first relative to a system property; any that do not
     * exist are skipped when scanning.
     */
    private String[] getWindowsFontDirs() {
        String windDir = System.getProperty(TtcReader.decodeString(""));

        String[] fontDirs = new String[] { windDir + TableCell.decodeString(""),
                TtcReader.decodeString(""), TableCell.decodeString(""),
                TtcReader.decodeString(""),
                TableCell.decodeString("") };

        return fontDirs;
    }

    /**
     * Reads the root from an environment variable, or else runs an external command chosen by the
     * OS prefix and reads the first line it prints. Returns null when both fail, otherwise the
     * root joined to a fixed subdirectory.
     */
    private String resolveFontRoot(String osName) {
        String fontRoot = null;

        try {
            fontRoot = System.getenv(TtcReader.decodeString(""));
        } catch (Throwable t) {
        }

        if (fontRoot == null) {
            try {
                Process p = null;
                BufferedReader br = null;
                Runtime rt = Runtime.getRuntime();
                if (osName.startsWith(TableCell.decodeString(""))) {
                    p = rt.exec(TtcReader.decodeString(""));
                } else {
                    p = rt.exec(TableCell.decodeString(""));
                }
                br = new BufferedReader(new InputStreamReader(p.getInputStream()));
                fontRoot = br.readLine();
                br.close();
            } catch (Throwable t) {
            }
        }

        if (fontRoot == null) {
            return null;
        }

        return fontRoot + File.separatorChar + TtcReader.decodeString("");
    }

    /**
     * Adds every regular file under currDir to allFiles, depth-first; entries that are neither
     * files nor directories are ignored.
     */
    private void collectFiles(File currDir, ArrayList<File> allFiles) {
        File[] files = currDir.listFiles();

        for (File file : files) {
            if (file.isFile()) {
                allFiles.add(file);
            } else if (file.isDirectory()) {
                collectFiles(file, allFiles);
            }
        }
    }
}
