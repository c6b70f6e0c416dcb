package com.brinemex.documents.pdf.fonts;

public abstract class PDFFont implements Cloneable {
}
