/*
 * File-extension constants; ImagesExtension lists several extensions in one comma-separated
 * string.
 */
package com.brinemex.documents.controls.swing.viewer;

public class ViewerConsts {
    public static final String PDFExtension = ".pdf";
    public static final String DOCXExtension = "";
    public static final String ImagesExtension = ".jpg, .jpeg, .tiff, .png, .bmp";
}
