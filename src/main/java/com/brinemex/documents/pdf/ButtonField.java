package com.brinemex.documents.pdf;

public class ButtonField extends PDFFormField {
}
