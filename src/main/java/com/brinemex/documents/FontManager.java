/*
 * Finds font files on disk and builds java.awt.Font objects for a requested family and style. The
 * constructor scans a user fonts directory taken from Framework and a set of system font
 * directories chosen by the operating system property; it reads each file with Font.createFont and
 * indexes its path by English family name, then by style name. getFontFilePath and getJavaFont
 * consult the two indexes in an order that depends on that property, and family names missing from
 * both indexes are checked against a lowercased list of families installed in the local
 * GraphicsEnvironment. availableFamilyNames is static, so each new FontManager replaces the list
 * that every instance reads.
 */
package com.brinemex.documents;

import com.brinemex.core.CoreUtils;
import com.brinemex.documents.ooxml.OOXMLPackagePartRelationship;
import com.brinemex.documents.pdf.filters.PDFCCITT4DecodeFilter;
import com.brinemex.documentstudio.Framework;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

class FontManager {
    /**
     * Family name mapped to (style name mapped to file path) for fonts under the user fonts
     * directory; the constructor assigns it before loadAllFonts because loading writes into it.
     */
    private Hashtable<String, Hashtable<String, String>> userFontFiles;
    /**
     * Same shape as userFontFiles for fonts found in the system font directories; it is created at
     * declaration, so it exists before the constructor body runs.
     */
    private Hashtable<String, Hashtable<String, String>> systemFontFiles = new Hashtable<String, Hashtable<String, String>>();

    /**
     * Lowercased family names reported by the local GraphicsEnvironment, used as the last resort
     * in getActualFontFamilyName.
     */
    private static List<String> availableFamilyNames;

    /**
     * Returns the path of the file for the family and style, or null when neither index has it.
     * The os prefix decides which index is searched first, and the first non-null result wins.
     */
    public String getFontFilePath(String fontFamily, int fontStyle) {
        String fontPath = null;
        String os = System.getProperty(OOXMLPackagePartRelationship.decodeString("")).toLowerCase();
        // The lookup order of user and system fonts depends on the operating system
        if (os.startsWith(PDFCCITT4DecodeFilter.decodeString("")) == true) {
            fontPath = findFontFile(fontFamily, fontStyle, userFontFiles);
            if (fontPath != null) {
                return fontPath;
            }
            fontPath = findFontFile(fontFamily, fontStyle, systemFontFiles);
        } else {
            fontPath = findFontFile(fontFamily, fontStyle, systemFontFiles);
            if (fontPath != null) {
                return fontPath;
            }
            fontPath = findFontFile(fontFamily, fontStyle, userFontFiles);
        }
        return fontPath;
    }

    public FontManager() {
        userFontFiles = new Hashtable<String, Hashtable<String, String>>();
        // Loading runs before the family list is built; loading itself never reads
        // availableFamilyNames.
        loadAllFonts();

        availableFamilyNames = new ArrayList<String>();
        GraphicsEnvironment genv = GraphicsEnvironment.getLocalGraphicsEnvironment();
        availableFamilyNames = new ArrayList<String>();
        String[] installedFamilies = genv.getAvailableFontFamilyNames();
        // Names are lowercased so that the contains check in getActualFontFamilyName, which
        // lowercases the request, matches regardless of case.
        for (int i = 0; i < installedFamilies.length; i++) {
            availableFamilyNames.add(installedFamilies[i].toLowerCase());
        }
    }

    /**
     * Returns a name under which the family is known, or an empty string. It tries the system
     * index, then the user index through findFamilyKey, then the installed-family list. On a list
     * hit it returns the caller's spelling: a request for "SERIF" with "serif" installed yields
     * "SERIF".
     */
    public String getActualFontFamilyName(String fontFamily) {

        String actualFontFamily = findFamilyKey(fontFamily, systemFontFiles);
        if (actualFontFamily.isEmpty() == true) {
            actualFontFamily = findFamilyKey(fontFamily, userFontFiles);
            if (actualFontFamily.isEmpty() == true) {
                if (availableFamilyNames.contains(fontFamily.toLowerCase()) == true) {
                    actualFontFamily = fontFamily;
                }
            }
        }
        return actualFontFamily;
    }

    /**
     * Tries several candidate family names in turn and returns the first one that
     * getActualFontFamilyName resolves; the result is empty when none resolves.
     */
    public String getFallbackFontFamilyName() {
        String fontFamily = getActualFontFamilyName("") ;
        if(fontFamily.isEmpty() == true) {
            fontFamily = getActualFontFamilyName("") ;   
            if(fontFamily.isEmpty() == true) 
            {
                fontFamily = getActualFontFamilyName("") ; 
                if(fontFamily.isEmpty() == true) 
                {
                    fontFamily = getActualFontFamilyName(PDFCCITT4DecodeFilter.decodeString(""));
                }
            }
        }

        return fontFamily;
    }

    /**
     * A family found in the system index is built directly by name. Otherwise a file from the user
     * index is loaded and registered with the GraphicsEnvironment so that the Font constructor at
     * the next step can resolve the family by name. Failing both, the requested name is passed to
     * the Font constructor unchanged.
     */
    public java.awt.Font getJavaFont(String fontFamily, int fontStyle, float fontHeight) throws java.awt.FontFormatException, java.io.IOException {
        java.awt.Font javaFont = null;
        String actualFontFamily = findFamilyKey(fontFamily, systemFontFiles);
        if (actualFontFamily.isEmpty() == false) {
            javaFont = new java.awt.Font(actualFontFamily, fontStyle, (int) fontHeight);
        } else {
            String fontFileName = findFontFile(fontFamily, fontStyle, userFontFiles);
            if (fontFileName != null) {
                int fontType;
                // Uses the same extension test as loadFontFiles to choose between a Type 1 and a
                // TrueType font.
                if (fontFileName.endsWith(OOXMLPackagePartRelationship.decodeString("")) == true) {
                    fontType = java.awt.Font.TYPE1_FONT;
                } else {
                    fontType = java.awt.Font.TRUETYPE_FONT;
                }

                GraphicsEnvironment graphicsEnvironment  = GraphicsEnvironment.getLocalGraphicsEnvironment(); 
                graphicsEnvironment.registerFont(java.awt.Font.createFont(fontType, new File(fontFileName)));
                javaFont = new java.awt.Font(fontFamily, fontStyle, (int) fontHeight);
            }
            else {
                javaFont = new java.awt.Font(fontFamily, fontStyle, (int) fontHeight); 
            }
        }

        // The constructors take an int size, which truncates the height (10.5 becomes 10);
        // deriveFont restores the exact float height of 10.5.
        javaFont = javaFont.deriveFont(fontHeight);
        return javaFont;
    }
    
    /**
     * Loads user fonts before system fonts and returns the total number of files indexed from
     * both.
     */
    private int loadAllFonts() {
        int userFontCount = loadUserFonts();
        int systemFontCount = loadSystemFonts();

        int fontCount = userFontCount + systemFontCount;

        return fontCount;
    }

    /**
     * Picks the directories by os prefix: one branch resolves a single directory and loads nothing
     * when it cannot be resolved, two branches use fixed directory lists, and any other operating
     * system loads no system fonts and returns 0.
     */
    private int loadSystemFonts() {
        String[] fontDirs = null;
        String os = System.getProperty(PDFCCITT4DecodeFilter.decodeString("")).toLowerCase();
        if (os.startsWith(OOXMLPackagePartRelationship.decodeString("")) == true) {
            String dir = resolveSystemFontDirectory(os);
            if (dir == null) {
                return 0;
            }
            fontDirs = new String[] { dir };
        } else if (os.startsWith(PDFCCITT4DecodeFilter.decodeString(""))) {
            fontDirs = getFontDirectories();
        } else if (os.startsWith(OOXMLPackagePartRelationship.decodeString(""))) {
            fontDirs = getAlternateFontDirectories();
        } else {
            return 0;
        }

        return loadFontFiles(fontDirs, systemFontFiles);
    }

    // Takes the directory from an environment variable, or else from the first output line of a command
    private String resolveSystemFontDirectory(String os) {
        String dir = null;

        // Any Throwable from the environment lookup is swallowed, leaving dir null so that the
        // command fallback runs.
        try {
            dir = System.getenv(OOXMLPackagePartRelationship.decodeString(""));
        } catch (java.lang.Throwable th) {
        }

        if (dir == null) {
            // The command is chosen by os prefix, and only the first line of its standard output
            // is read. Any failure, including the command not existing, leaves dir null, and the
            // method then returns null.
            try {
                Process proc = null;
                Runtime runtime = Runtime.getRuntime();
                if (os.startsWith(PDFCCITT4DecodeFilter.decodeString(""))) {
                    proc = runtime.exec(OOXMLPackagePartRelationship.decodeString(""));
                } else {
                    proc = runtime.exec(PDFCCITT4DecodeFilter.decodeString(""));
                }

                BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                String line = reader.readLine();
                reader.close();
                dir = line;
            } catch (java.lang.Throwable th) {
            }
        }

        if (dir == null) {
            return null;
        }

        // A subdirectory name is appended using the platform separator character.
        return dir + File.separatorChar + OOXMLPackagePartRelationship.decodeString("");
    }

    /**
     * The first entry is built from a system property value plus a suffix. Entries that do not
     * exist are skipped later by loadFontFiles.
     */
    private String[] getFontDirectories() {
        String[] fontDirs = new String[] { System.getProperty(OOXMLPackagePartRelationship.decodeString("")) + PDFCCITT4DecodeFilter.decodeString(""), OOXMLPackagePartRelationship.decodeString(""),
                PDFCCITT4DecodeFilter.decodeString(""), OOXMLPackagePartRelationship.decodeString(""), PDFCCITT4DecodeFilter.decodeString("") };
        return fontDirs;
    }

    /**
     * Works like getFontDirectories with a different candidate list; nonexistent entries are
     * skipped when fonts are loaded.
     */
    private String[] getAlternateFontDirectories() {
        String[] fontDirs = new String[] { System.getProperty(PDFCCITT4DecodeFilter.decodeString("")) + OOXMLPackagePartRelationship.decodeString(""), PDFCCITT4DecodeFilter.decodeString(""),
                OOXMLPackagePartRelationship.decodeString(""), PDFCCITT4DecodeFilter.decodeString("") };
        return fontDirs;
    }

    /**
     * When Framework reports no user fonts directory, or an empty one, nothing is indexed and the
     * method returns 0.
     */
    private int loadUserFonts() {
        String fontPath = Framework.getUserFontsDirectory();
        if (CoreUtils.isEmptyString(fontPath) == true) {
            return 0;
        }

        String[] fontDirs = new String[] { fontPath };

        return loadFontFiles(fontDirs, userFontFiles);
    }

    /**
     * Every regular file under each existing directory is tried with createFont, and files that
     * fail to parse are skipped without being counted. Within a family the first file seen for a
     * style is kept, so earlier directories in fontDirs take precedence. The count also includes
     * files whose style was already present.
     */
    private int loadFontFiles(String[] fontDirs, Hashtable<String, Hashtable<String, String>> fontFiles) {
        int numFiles = 0;

        for (String fontDir : fontDirs) {
            try {
                File directory = new File(fontDir);
                if (directory.exists() == true && directory.isDirectory() == true) {
                    ArrayList<File> fontFileList = new ArrayList<File>();
                    collectFontFiles(directory, fontFileList);

                    Iterator<File> iterator = fontFileList.iterator();
                    while(iterator.hasNext()) {
                        File fontFile = iterator.next();
                        try {
                            java.awt.Font javaFont = null;
                            if (fontFile.getName().endsWith(OOXMLPackagePartRelationship.decodeString("")) == true) {
                                javaFont = java.awt.Font.createFont(java.awt.Font.TYPE1_FONT, fontFile);
                            } else {
                                javaFont = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, fontFile);
                            }

                            String fullName = javaFont.getFontName(Locale.ENGLISH);
                            String fontFamily = javaFont.getFamily(Locale.ENGLISH);

                            // The style name is what remains of the full name after removing the family name
                            String styleName = fullName.replace(fontFamily, "").trim();
                            // A non-empty style name has a substring removed when it contains a
                            // given marker; an empty style name is replaced by a fixed default
                            // name, so that plain faces still get a key.
                            if (styleName.isEmpty() == false) {
                                if (styleName.contains(OOXMLPackagePartRelationship.decodeString("")) == true) {
                                    styleName = styleName.replace(PDFCCITT4DecodeFilter.decodeString(""), "");
                                }
                            } else {
                                styleName = PDFCCITT4DecodeFilter.decodeString("");
                            }
                            Hashtable<String, String> styleFiles = fontFiles.get(fontFamily);
                            if (styleFiles != null) {
                                if (styleFiles.containsKey(styleName) == false) {
                                    styleFiles.put(styleName, fontFile.getPath());
                                }
                            } else {
                                styleFiles = new Hashtable<String, String>();
                                styleFiles.put(styleName, fontFile.getPath());
                                fontFiles.put(fontFamily, styleFiles);
                            }
                            ++numFiles;
                        } catch (java.lang.Exception e) {
                        }
                    }
                }
            } catch (java.lang.Throwable th) {
            }
        }

        return numFiles;
    }
    
    
    /**
     * Walks the tree depth-first and adds every regular file whatever its extension; non-font
     * files are dropped later when createFont fails on them.
     */
    private void collectFontFiles(File file, ArrayList<File> fontFileList) {
        for(File f : file.listFiles()) {
            if(f.isFile()) {
                fontFileList.add(f);
            } else if(f.isDirectory()) {
                collectFontFiles(f, fontFileList);
            }
        }
    }

    /**
     * Returns null when the index is empty, or when the family is missing both under the given
     * name and under the name from getActualFontFamilyName. The BOLD and ITALIC bits select one of
     * four style names. The exact style is tried first, then a chain of related styles, and null
     * is returned when none is present.
     */
    private String findFontFile(String fontFamily, int fontStyle, Hashtable<String, Hashtable<String, String>> fontFiles) {
        if (fontFiles.isEmpty() == true) {
            return null;
        }

        Hashtable<String, String> styleFiles = fontFiles.get(fontFamily);
        if (styleFiles == null) {
            String actualFontFamily = getActualFontFamilyName(fontFamily);
            styleFiles = fontFiles.get(actualFontFamily);
        }
        
        if (styleFiles == null) {
            return null;
        }

        String fontFileName = null;
        String fontStyleName = "";
        // For example, Font.BOLD|Font.ITALIC (3) takes this first branch, Font.ITALIC (2) takes
        // the second, Font.BOLD (1) takes the third and Font.PLAIN (0) takes the last.
        if (((fontStyle & java.awt.Font.BOLD) != 0) && ((fontStyle & java.awt.Font.ITALIC) != 0)) {
            fontStyleName = OOXMLPackagePartRelationship.decodeString("");
        } else if ((fontStyle & java.awt.Font.ITALIC) != 0) {
            fontStyleName = "";
        } else if ((fontStyle & java.awt.Font.BOLD) != 0) {
            fontStyleName = "";
        } else {
            fontStyleName = PDFCCITT4DecodeFilter.decodeString("");
        }

        fontFileName = styleFiles.get(fontStyleName);
        if (fontFileName != null) {
            return fontFileName;
        }

        // The exact style is missing, try related styles
        if (fontStyleName.toLowerCase().equals(OOXMLPackagePartRelationship.decodeString("")) == true) {
            fontStyleName = "";
            fontFileName = styleFiles.get(fontStyleName);
            if (fontFileName == null) {
                fontStyleName = "";
                fontFileName = styleFiles.get(fontStyleName);
                if (fontFileName == null) {
                    fontStyleName = PDFCCITT4DecodeFilter.decodeString("");
                    fontFileName = styleFiles.get(fontStyleName);
                }
            }
        } else if (fontStyleName.toLowerCase().equals(OOXMLPackagePartRelationship.decodeString("")) == true) {
            fontStyleName = PDFCCITT4DecodeFilter.decodeString("");
            fontFileName = styleFiles.get(fontStyleName);
            if (fontFileName == null) {
                fontStyleName = "";
                fontFileName = styleFiles.get(fontStyleName);
            }
        } else if (fontStyleName.toLowerCase().equals(OOXMLPackagePartRelationship.decodeString(""))) {
            fontStyleName = PDFCCITT4DecodeFilter.decodeString("");
            fontFileName = styleFiles.get(fontStyleName);
            if (fontFileName == null) {
                fontStyleName = "";
                fontFileName = styleFiles.get(fontStyleName);
            }
        } else {
            fontStyleName = "";
            fontFileName = styleFiles.get(fontStyleName);
            if (fontFileName == null) {
                fontStyleName = "";
                fontFileName = styleFiles.get(fontStyleName);
            }
        }

        return fontFileName;
    }

    /**
     * Returns fontFamily when the index has it as a key, either exactly or after removing a
     * substring and lowercasing; otherwise returns an empty string. Both hits return the caller's
     * spelling, not the altered key.
     */
    private String findFamilyKey(String fontFamily, Hashtable<String, Hashtable<String, String>> fontFiles) {
        String actualFontFamily = "";
        if (fontFiles.isEmpty() == false) {
            Hashtable<String, String> styleFiles = fontFiles.get(fontFamily);
            if (styleFiles != null) {
                actualFontFamily = fontFamily;
            } else {
                styleFiles = fontFiles.get(fontFamily.replace(OOXMLPackagePartRelationship.decodeString(""), "").toLowerCase());
                if (styleFiles != null) {
                    actualFontFamily = fontFamily;
                }
            }
        }

        return actualFontFamily;
    }
}
