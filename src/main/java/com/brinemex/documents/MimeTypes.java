package com.brinemex.documents;

/**
 * <p>
 * Class MimeTypes
 * </p>
 * MIME type constants for document and image formats
 */
public class MimeTypes
{
    /**
     * The PDF MIME type
     */
    public static final String PDF = "application/pdf";

    /**
     * The RTF MIME type
     */
    public static final String RTF = "application/rtf";

    /**
     * The DOC MIME type
     */
    public static final String DOC = "application/msword";

    /**
     * The DOCX MIME type
     */
    public static final String DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";

    /**
     * The WMF MIME type
     */
    public static final String WMF = "";

    /**
     * The EMF MIME type
     */
    public static final String EMF = "";

    /**
     * The HTML MIME type
     */
    public static final String HTML = "text/html";

    /**
     * The TXT MIME type
     */
    public static final String TXT = "text/plain";

    /**
     * The ICO MIME type
     */
    public static final String ICO = "image/x-icon";

    /**
     * The PNG MIME type
     */
    public static final String PNG = "image/png";

    /**
    * The BMP MIME type
    */
    public static final String BMP = "image/bmp";
    /**
    * The GIF MIME type
    */
    public static final String GIF = "image/gif";
    /**
    * The JPG MIME type
    */
    public static final String JPG = "image/jpeg";
    /**
    * The JPEG MIME type
    */
    public static final String JPEG = "image/jpeg";
    /**
     * The TIFF MIME type
    */
    public static final String TIFF = "image/tiff";
    /**
     * The XPS MIME type
    */
    public static final String XPS = "application/vnd.ms-xpsdocument"; 
}
