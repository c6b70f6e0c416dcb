package com.brinemex.documents.pdf;

public class ChoiceField extends PDFFormField {
}
