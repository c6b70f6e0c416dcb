package com.brinemex.documents.enums;

public enum FileEncoding {
    UTF_8("UTF-8", new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF });

    private final String fileEncoding;
    private final byte[] byteOrderMark;

    FileEncoding(String fileEncoding, byte[] byteOrderMark) {
        this.fileEncoding = fileEncoding;
        this.byteOrderMark = byteOrderMark;
    }

    /** The charset name of the encoding. */
    public String getFileEncoding() {
        return fileEncoding;
    }

    /** The byte order mark written at the start of a file in this encoding. */
    public byte[] getByteOrderMarkChars() {
        return byteOrderMark.clone();
    }
}
