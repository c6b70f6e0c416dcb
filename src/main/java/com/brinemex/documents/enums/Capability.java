package com.brinemex.documents.enums;

public class Capability
{
    public static final int TEXT = 0;
    public static final int IMAGE = 1;
    public static final int DRAWING = 2;
    /** Paragraph formatting */
    public static final int PARAGRAPH = 4;
    /** Paragraph formatting and table formatting */
    public static final int TABLE = 8;
    /** To check whether the document supports page colum formatting */
    public static final int COLUMN = 16;
    /** Header formatting */
    public static final int HEADER = 32;
    /** Footer formatting */
    public static final int FOOTER = 64;
}
