package com.brinemex.documents.pdf;

import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.pdf.filters.PDFCCITT4DecodeFilter;
import com.brinemex.documents.pdf.filters.PDFFilter;
import com.brinemex.documents.pdf.filters.PDFFlateFilter;
import com.brinemex.documents.pdf.readers.TtcReader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * <code>PDFFileAttachment</code> encapsulates a file to be attached
 * as an embedded file, either read from a file path or supplied as a byte array.
 * The embedded file stream data can be retrieved as a byte array.
 */
public final class PDFFileAttachment implements Cloneable {

  int pathStyle = -1;
  boolean volatileFlag;
  boolean absolute;
  String filePath;

  protected String name;
  protected PDFStream fileStream;
  protected PDFDict fsDict;

  private String attachmentDescription = "";

  private byte[] streamData;
  private boolean compressed = true;

  boolean url;
  private Date fileModifiedDate;

  final static int WINDOWS_PATH_STYLE = 1;
  final static int UNIX_PATH_STYLE = 2;
  final static int MAC_PATH_STYLE = 3;

  synchronized void setVolatile(boolean volat) {
    volatileFlag = volat;
  }

  synchronized PDFDict buildDict() {
    HashMap dictMap = new HashMap();
    dictMap.put(new PDFName("Type"), new PDFName(""));
    if (filePath != null) {
      File file = null;
      if (name != null && !name.equals("")) {
        file = new File(name);
      } else {
        file = new File(filePath);
      }
      name = file.getName();
      if (name == null || name.equals("")) {
        dictMap.put(new PDFName(""), getRelativePath());
      } else {
        dictMap.put(new PDFName(""), new PDFString(name));
      }
    }
    if (isUrl()) {
      dictMap.put(new PDFName(""), new PDFName("URL"));
      dictMap.put(new PDFName(""), new PDFString(filePath));
    }
    else if (isVolatile()) {
      dictMap.put(new PDFName(""), PDFBoolean.TRUE);
    }
    return new PDFDict(dictMap);
  }

  synchronized boolean isVolatile() {
    return volatileFlag;
  }

  boolean isAbsolutePath() {
    if (filePath == null) {
      return false;
    }
    else {
      switch (File.separatorChar) {
        case '\\':
          pathStyle = WINDOWS_PATH_STYLE;
          return (filePath.indexOf(':') != -1);

        case '/':
          pathStyle = UNIX_PATH_STYLE;
          return (filePath.charAt(0) == '/');

        case ':':
          pathStyle = MAC_PATH_STYLE;
          return true;

        default:
          return false;
      }

    }
  }

  synchronized void setUrl(boolean url) {
    this.url = url;
  }

  synchronized PDFString getRelativePath() {
    String fPath = "";
    String segmentSeparator = TtcReader.decodeString("");
    String fileSep = File.separator;
    if (fileSep.equals(PDFCCITT4DecodeFilter.decodeString(""))) {
      fileSep = TtcReader.decodeString("");
    }

    String[] subPaths = null;
    switch (pathStyle) {
      case WINDOWS_PATH_STYLE:
        subPaths = filePath.split(fileSep);
        if (absolute) {
          for (int i = 0; i < subPaths.length; i++) {
            if (!subPaths[i].equals("")) {
              // Escape separator occurrences inside the path part
              if (subPaths[i].indexOf(segmentSeparator) != -1 && subPaths[i].indexOf(':') == -1) {
                int separatorIndex = subPaths[i].indexOf(segmentSeparator);
                subPaths[i] = subPaths[i].substring(0, separatorIndex) +
                    PDFCCITT4DecodeFilter.decodeString("") +
                    subPaths[i].substring(separatorIndex, subPaths[i].length());
              }

              if (subPaths[i].endsWith(TtcReader.decodeString(""))){
                fPath = fPath + segmentSeparator +
                        subPaths[i].substring(0,subPaths[i].length() - 1);
              }
              else{
                fPath = fPath + segmentSeparator + subPaths[i];
              }
            }
          }
        }
        else{
          fPath = fPath + segmentSeparator;
          for (int i = 0; i < subPaths.length; i++) {
            if (!subPaths[i].equals("")) {
              // Escape separator occurrences inside the path part
              if (subPaths[i].indexOf(segmentSeparator) != -1 && subPaths[i].indexOf(':') == -1) {
                int separatorIndex = subPaths[i].indexOf(segmentSeparator);
                subPaths[i] = subPaths[i].substring(0, separatorIndex) +
                    PDFCCITT4DecodeFilter.decodeString("") +
                    subPaths[i].substring(separatorIndex, subPaths[i].length());
              }
              fPath = fPath + segmentSeparator + subPaths[i];
            }
          }
        }
        break;

      case UNIX_PATH_STYLE:
        fPath = filePath;
        break;

      case MAC_PATH_STYLE:
        subPaths = filePath.split(fileSep);
        for (int i = 0; i < subPaths.length; i++) {
          if (!subPaths[i].equals("")) {
            // Escape separator occurrences inside the path part
            if (subPaths[i].indexOf(segmentSeparator) != -1) {
              int separatorIndex = subPaths[i].indexOf(segmentSeparator);
              subPaths[i] = subPaths[i].substring(0, separatorIndex) +
                  TtcReader.decodeString("") +
                  subPaths[i].substring(separatorIndex, subPaths[i].length());
            }
            fPath = fPath + segmentSeparator + subPaths[i];
          }
        }
        break;
    }
    return new PDFString(fPath);
  }

  /**
   * Creates the embedded file stream from the file path or the stream data.
   * @throws PDFException If neither a file path nor stream data is available
   */
  synchronized PDFStream createFileStream() throws IOException, PDFException {
    if (filePath == null || filePath == "") {
      if (streamData == null) {
        throw new PDFException(ExceptionMessages.getString(PDFCCITT4DecodeFilter.decodeString("")));
      }
    }

    if (fileStream != null) {
      return fileStream;
    }

    ByteBuffer byteBuf = null;

    if (filePath != null) {
      File file = new File(filePath);
      setFileModifiedDate(new Date(file.lastModified()));
      BufferedInputStream in = new BufferedInputStream(new FileInputStream(filePath));

      byte[] buffer = new byte[in.available()];
      setStreamData(buffer);
      in.read(buffer);
      in.close();
      byteBuf = ByteBuffer.wrap(buffer);
    }
    else if (streamData != null) {
      filePath = name;
      byteBuf = ByteBuffer.wrap(streamData);
    }

    fileStream = new PDFStream(new PDFDict(new HashMap()), byteBuf);
    if (compressed) {
      PDFFlateFilter.encode(fileStream, 9);
    }
    fileStream.getDictionary().getMap()
        .put(new PDFName("Type"), new PDFName("EmbeddedFile"));
    return fileStream;
  }

   /**
    * Sets the attachment file description
    * @param attachmentDescription The description to be set
    */
  public void setAttachmentDescription(String attachmentDescription) {
    this.attachmentDescription = attachmentDescription;
  }

  /**
   * @param filePath The path of the file to be attached
   */
  PDFFileAttachment(String filePath, boolean url, boolean volatile_) {
    this.filePath = filePath;
    this.url = url;
    this.volatileFlag = volatile_;
    this.absolute = isAbsolutePath();
  }

  /**
   * Constructs PDFFileAttachment with given filePath.
   * @param filePath The path of the file to be attached
   * @param compressAttachmentStream boolean value that can be set to true if the file has to be compressed
   * when it is embedded in the PDF document
   * @exception IOException If the file cannot be read
   * @exception PDFException If no file path is given
   */
  public PDFFileAttachment(String filePath, boolean compressAttachmentStream) throws IOException, PDFException {
    this(filePath, false, false);
    this.compressed = compressAttachmentStream;
    createFileStream();
  }

  synchronized int getPathStyle() {
    return pathStyle;
  }

  /**
   * Constructs PDFFileAttachment with given filePath.
   * The stream will be compressed and the decompressed byte
   * array can be retrived by calling {@link #getStream()}
   * @param filePath The path of the file to be attached
   * @exception IOException If the file cannot be read
   * @exception PDFException If no file path is given
   */
  public PDFFileAttachment(String filePath) throws IOException, PDFException {
    this(filePath, true);
  }

  public void setFileModifiedDate(Date fileModifiedDate) {
    this.fileModifiedDate = fileModifiedDate;
  }

  PDFFileAttachment() {
  }

  public String getFileName() {
    return name;
  }

  /**
   * Constructs PDFFileAttachment with given byte stream and sets the
   * supplied attachmentName as the filename and the stream will be compressed.
   * The decompressed byte-stream can be retrived by calling
   * {@link #getStream()}.
   * @param attachmentName The filename to be set for this attachment.
   * @param byteArray The byte-stream to be attached
   * @exception IOException
   * @exception PDFException If the byte stream is null
   */
  public PDFFileAttachment(String attachmentName, byte[] byteArray) throws IOException, PDFException {
    this(attachmentName, byteArray, true);
  }

  public void setFileName(String fileName) {
    this.name = fileName;
  }

  public Date getFileModifiedDate() {
    return fileModifiedDate;
  }

  synchronized void updateFileName(String filename) {
    if (fsDict != null) {
      if (fsDict.map.containsKey("")) {
        File file = new File(filename);
        fsDict.map.put(new PDFName(""), new PDFString(file.getName()));
      }
    }
    this.name = filename;
  }

  /**
   * Writes the file specification and the file stream if available to the given document
   * @param doc PDF
   * @throws PDFException
   */
  public void write(PDF doc) throws IOException, PDFException {
    if (fsDict != null) {
      int index = fsDict.objNumber;
      doc.offset[index] = doc.bytesWritten;
      doc.bytesWritten += doc.writer.writeIndirectObject(fsDict);
    }
    if (fileStream != null) {
      int index = fileStream.objNumber;
      doc.offset[index] = doc.bytesWritten;
      if (compressed) {
        doc.bytesWritten += doc.writer.writeIndirectObject(fileStream);
      }
      else {
        doc.writer.writeUncompressed = true;
        doc.bytesWritten += doc.writer.writeIndirectObject(fileStream);
        doc.writer.writeUncompressed = false;
      }
    }
  }

  /**
   * Keeps the bytes of the embedded file stream read by {@link #applyPropertiesFrom(PDFDict, PDF)}.
   */
  synchronized void load() {
    if (streamData == null) {
      cacheStreamBytes();
    }
  }

  private void cacheStreamBytes() {
    if (fileStream != null) {
      byte[] sData = new byte[fileStream.getBuffer().limit()];
      fileStream.getBuffer().position(0);
      fileStream.getBuffer().get(sData);
      this.streamData = sData;
    }
  }

  synchronized boolean isUrl() {
    return url;
  }

  synchronized void setStreamData(byte[] b) {
    if (this.fileStream != null) {
      ByteBuffer buff = ByteBuffer.wrap(b);
      this.fileStream.setBuffer(buff);
    }
    this.streamData = b;
  }

  /**
   * Returns a copy of the byte-stream of the attached file.
   * @return byte[]
   */
  public byte[] getStream() {
    byte[] ret = new byte[streamData.length];
    for (int i = 0; i < streamData.length; i++) {
      ret[i] = streamData[i];
    }
    return ret;
  }

  /**
   * Constructs PDFFileAttachment with given byte stream and sets the
   * supplied attachmentName as the filename. The decompressed byte-stream
   * can be retrieved by calling {@link #getStream()}.
   * @param attachmentName The filename to be set for this attachment.
   * @param byteArray The byte-stream to be attached
   * @param compressAttachmentStream boolean value that can be set to true if the file has
   * to be compressed when it is embedded in the PDF document.
   * @exception IOException
   * @exception PDFException If the byte stream is null
   */
  public PDFFileAttachment(String attachmentName, byte[] byteArray, boolean compressAttachmentStream)
      throws IOException, PDFException {
    attachmentDescription = "";
    this.name = attachmentName;
    streamData = byteArray;
    compressed = compressAttachmentStream;
    createFileStream();
    pathStyle = -1;
    this.absolute = isAbsolutePath();
  }

  @Override
  public Object clone() {
    Object ret = null;
    try {
      ret = super.clone();
      PDFFileAttachment fa = (PDFFileAttachment) ret;
      if (fileStream != null) {
        fa.fileStream = (PDFStream) this.fileStream.clone();
      }
    }
    catch (CloneNotSupportedException e) {}

    return ret;
  }

  /**
   * Getter for attachmentDescription
   * @return Returns the attachmentDescription.
   */
  public String getAttachmentDescription() {
    return attachmentDescription;
  }


  synchronized boolean isAbsolute() {
    return absolute;
  }

  synchronized String getName() {
    return name;
  }

  /**
   * @param d The file specification dictionary
   * @param doc The document the dictionary belongs to
   * @throws IOException
   * @throws PDFException
   */
  protected void applyPropertiesFrom(PDFDict d, PDF doc) throws IOException, PDFException {
    PDFObject key, val;
    HashMap dictMap = (HashMap) d.map;
    Iterator it = dictMap.keySet().iterator();
    while (it.hasNext()) {
      key = (PDFObject) (it.next());
      val = (PDFObject) dictMap.get(key);
      val = (doc.reader != null) ? doc.reader.resolveReference(val) : val;
      if (val instanceof PDFNull) continue;
      String keyName = ( (PDFName) key).getString();
      if (keyName.equals("")) {
        PDFDict embeddedFiles = (PDFDict) val;
        if (embeddedFiles.map.containsKey(new PDFName("")) && doc.reader != null) {
          PDFObject co = doc.reader.resolveReference( (PDFObject) embeddedFiles.map.get(new PDFName("")));
          PDFStream s = (PDFStream) co;
          if (s != null) {
            this.fileStream = s;
            if (this.fileStream.getFilters() != null){
                compressed = true;
            }
            else {
                compressed = false;
            }
            // Extract the file
            PDFFilter.decompress(fileStream);
            cacheStreamBytes();
            // removing the compression setting
            fileStream.streamDict.map.remove(new PDFName("Filter"));
          }
        }
      }
      else if (keyName.equals("")) {
        PDFString path = (PDFString) val;
        filePath = path.getString();
        File file = new File(filePath);
        name = file.getName();
      }
      else if (keyName.equals("Desc")) {
        PDFString p = (PDFString) val;
        attachmentDescription = p.getString();
      }
    }
  }

}
