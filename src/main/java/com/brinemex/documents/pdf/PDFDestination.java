/*
 * Integer codes 0 to 7 identifying PDF destination view types, shared as interface constants.
 */
package com.brinemex.documents.pdf;

public interface PDFDestination
{
	int FITH = 0;
	int FITBH = 1;
	int FITBV = 2;
	int FITV = 3;
	int FITB = 4;
	int FIT = 5;
	int FITR = 6;
	int XYZ = 7;

}
