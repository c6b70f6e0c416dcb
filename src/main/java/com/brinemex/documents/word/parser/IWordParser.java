package com.brinemex.documents.word.parser;

/**
 * Gives access to the settings, theme and numbering parsers of a Word document.
 */
public interface IWordParser
{
    SettingsParser GetSettingsParser();
    ThemeParser getThemeParser();
    /**
     * The numbering parser iterates the document's Number definitions.
     */
    NumberParser getNumberParser();

}
