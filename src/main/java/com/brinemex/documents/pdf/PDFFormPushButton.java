package com.brinemex.documents.pdf;

public class PDFFormPushButton extends ButtonField {
}
