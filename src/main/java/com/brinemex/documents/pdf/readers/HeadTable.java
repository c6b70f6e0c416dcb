package com.brinemex.documents.pdf.readers;

/**
 * This is a TrueType head structure.
 */

final class HeadTable
{
	// table version number
    int fontVersion;
	// a revision for the font
    int fontRevision;
	// set to 0x5F0F3CF5 
    int magicNumber;
    // bit 0 - baseline for font at y=0;
    // bit 1 - left sidebearing at x=0;
    // bit 2 - instructions may depend on point size;
    // bit 3 - force ppem to integer values for all internal scaler math; may use fractional ppem sizes if this bit is clear;
    // bit 4 - instructions may alter advance width (the advance widths might not scale linearly);
    // bit 5 - not used but reserved; should be set to 0;
    // bit 6 - font data is 'lossless' as a results of having been subjected to optimizing transformation and/or compression;
    // bit 7 - font converted (produce compatible metrics)
    // bit 8 - font optimized for ClearType
    // bit 9 - last resort font; if set, indicates that the glyphs encoded in the cmap subtables are simply generic symbolic representations of code point ranges and don't truly represent support for those code points. If unset, indicates that the glyphs encoded in the cmap subtables represent proper support for those code points. 
    // bits 10-15 - reserved, should be set to 0
    short flags;
	// should be 11..16384
    short unitsPerEm;
	// border styles, with bit0 bold, bit1 italic
    short macStyle;
	// 0 for short offsets, 1 for long
    short indexToLocFormat;

    // constructor
    HeadTable()
    {
    }
}
