package com.brinemex.documents.pdf;

public class PDFFormTextField extends PDFFormField {
}
