/*
 * Contract for building a document's styles and exposing its default paragraph and run styles.
 */
package com.brinemex.documents.word.parser;

import com.brinemex.core.dom.ParagraphProperties;
import com.brinemex.core.dom.RunProperties;

public interface IWordStylesParser
{
    ParagraphProperties getDocDefaultParagraphStyle();
    void constructAllDocumentStyles();
    RunProperties getDocDefaultRunStyle();
}
