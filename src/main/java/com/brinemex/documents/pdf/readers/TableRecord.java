package com.brinemex.documents.pdf.readers;

final class TableRecord {
	int tag;
	int length;
	short weight;
	short style;
}
