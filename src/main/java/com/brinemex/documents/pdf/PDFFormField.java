package com.brinemex.documents.pdf;

public class PDFFormField implements Cloneable {
}
