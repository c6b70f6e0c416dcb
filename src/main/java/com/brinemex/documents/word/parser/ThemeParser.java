/*
 * Abstract access to a theme's major and minor font lists.
 */
package com.brinemex.documents.word.parser;

import com.brinemex.documents.word.ThemeFont;

public abstract class ThemeParser
{
    public abstract Iterable<ThemeFont> getMajorThemeFonts();
    public abstract Iterable<ThemeFont> getMinorThemeFonts();
}
