/*
 * Integer codes, one per colour-space kind, are grouped as constants of a package-private
 * interface, so any class in this package can use them or implement the interface to refer to them
 * unqualified.
 */
package com.brinemex.documents.pdf;

interface ColorSpaceType 
{	
	public static final int NONE = 0;
	public static final int GRAY = 1;
	public static final int RGB = 2;
	public static final int CMYK = 3;
	public static final int INDEXED_GRAY = 4;
	public static final int INDEXED_RGB = 5;
	public static final int INDEXED_CMYK = 6;
	public static final int ICC_GRAY = 7;
	public static final int ICC_RGB = 8;
	public static final int ICC_CMYK = 9;
	public static final int DeviceN_AlternateCMYK = 10;
	public static final int DeviceN_AlternateRGB = 11;
	public static final int DeviceN_AlternateGRAY = 12;
	public static final int Separation_GRAY = 13;
	public static final int Separation_RGB = 14;
	public static final int Separation_CMYK = 15;
	public static final int CalGray = 16;
	public static final int CalRGB = 17;
	public static final int Separation_CalGRAY = 18;
	public static final int Separation_CalRGB = 19;
	public static final int ICC_AlternateGRAY = 20;
	public static final int ICC_AlternateRGB = 21;
	public static final int ICC_AlternateCMYK = 22;
	public static final int Separation = 23;
	public static final int ICCBased = 24;
	public static final int DeviceN = 25;
	/**
	 * Codes 26 to 30 are declared out of numeric order, and no code here lies between 31 and 60.
	 */
	public static final int Pattern_DeviceGray = 28;
	public static final int Pattern_DeviceCMYK = 30;
	public static final int Pattern_DeviceRGB = 29; 
	public static final int Pattern = 27;
	public static final int Lab = 26;
	public static final int INDEXED_Separation = 62;
	public static final int INDEXED_DeviceN = 61;
	/**
	 * Shares code 23 with Separation, so both names compare equal and cannot be separate case
	 * labels in one switch.
	 */
	public static final int Separation_ICCBased = Separation;
	
}
