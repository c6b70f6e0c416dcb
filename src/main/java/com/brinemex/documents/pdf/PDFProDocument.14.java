package com.brinemex.documents.pdf;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.PageRangeSettings;
import com.brinemex.documents.SearchItem;
import com.brinemex.documents.dom.SearchElement;
import com.brinemex.documents.enums.SearchScope;
import com.brinemex.documentstudio.Framework;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class PDFProDocument extends PDFStdDocument implements Serializable
{

    private ByteArrayOutputStream tempBuffer;

    Document xmlDocument;
    protected PDFDict namesDict;
    protected PDFDict embDict;
    private File tempFile;
    static final int DEFAULT_MODE = 0;
    private String overrideValue;
    protected List fileAttachList;
    PdfSignature digitalSignature;
    // viewer preference flags
    private int fieldCount;
    int dpi;
    Document datasetsDocument;
    private RenderErrorListener handler;
    ArrayList attachments;
    boolean appendMode;
    private DataOutputStream outputStream;

    static final int MODE_EDIT = 2;
    boolean attachmentsDisabled = false;
    int currentPage;

    // Searching in Document Properties
    private void searchDocumentProperties(List<SearchItem> searchItems, List<List<PDFSearchElement>> searchResults) throws IOException
    {
        if (Framework.logger.isInfoEnabled())
            Framework.logger.info(SearchElement.decode("") + fileName);
        List lMatchArray = null;

        PDFDocumentInfo objPDFDocumentInfo = (PDFDocumentInfo)getDocumentInfo();

        // variable to represent the search scope. will be passed along to many methods
        SearchScope lSearchScope = SearchScope.DOCUMENT_PROPERTIES;

        String lMetaString = objPDFDocumentInfo.getAuthor();
        lMatchArray = collectMatches(lMetaString, searchItems, lSearchScope);
        addPropertySearchElements(lMetaString, PDFDocumentPropertyName.AUTHOR, lMatchArray, searchResults, searchItems);

        lMetaString = objPDFDocumentInfo.getComments();
        lMatchArray = collectMatches(lMetaString, searchItems, lSearchScope);
        addPropertySearchElements(lMetaString, PDFDocumentPropertyName.COMMENTS, lMatchArray, searchResults, searchItems);

        lMetaString = objPDFDocumentInfo.getCreator();
        lMatchArray = collectMatches(lMetaString, searchItems, lSearchScope);
        addPropertySearchElements(lMetaString, PDFDocumentPropertyName.CREATOR, lMatchArray, searchResults, searchItems);

        lMetaString = objPDFDocumentInfo.getKeywords();
        lMatchArray = collectMatches(lMetaString, searchItems, lSearchScope);
        addPropertySearchElements(lMetaString, PDFDocumentPropertyName.KEYWORDS, lMatchArray, searchResults, searchItems);

        lMetaString = objPDFDocumentInfo.getProducer();
        lMatchArray = collectMatches(lMetaString, searchItems, lSearchScope);
        addPropertySearchElements(lMetaString, PDFDocumentPropertyName.PRODUCER, lMatchArray, searchResults, searchItems);

        lMetaString = objPDFDocumentInfo.getSubject();
        lMatchArray = collectMatches(lMetaString, searchItems, lSearchScope);
        addPropertySearchElements(lMetaString, PDFDocumentPropertyName.SUBJECT, lMatchArray, searchResults, searchItems);

        lMetaString = objPDFDocumentInfo.getTitle();
        lMatchArray = collectMatches(lMetaString, searchItems, lSearchScope);
        addPropertySearchElements(lMetaString, PDFDocumentPropertyName.TITLE, lMatchArray, searchResults, searchItems);
        
        if (Framework.logger.isInfoEnabled())
            Framework.logger.info(PDFPatternGraphicsState.decode("") + fileName);
    }
    // End searching in Document Properties

    void saveWithOwnerPassword(String fileName, PageRangeSettings range, String password, int permission,
                               int encryptionLength, float targetDPI, String overrideString,
                               String incrementUpdateText, int copies)
            throws IOException, PDFException, InsufficientPermissionsException
    {
        overrideValue = overrideString;

        writeWithDpi(fileName, range, password, permission, encryptionLength, targetDPI, incrementUpdateText, copies);
    }

    /**
     * Perform operations specific to this class when loading a document for
     * editing.
     */
    @Override
    protected void parseCatalog() throws IOException, PDFException
    {
        super.parseCatalog();

        Map mapCatalog = catalog.getDict().getMap();
        int prefKeyCode = -1;

        for (Iterator iter = mapCatalog.keySet().iterator(); iter.hasNext();)
        {
            PDFObject key = (PDFObject) iter.next();
            PDFObject valObj = (PDFObject) mapCatalog.get(key);

            PDFObject dereferencedObj;
            try
            {
                dereferencedObj = reader.resolve(valObj);

            }
            catch (PDFException e)
            {
                if (!(e.getMessage().indexOf(SearchElement.decode("")) != -1 && ((PDFName) key).getString().equals(
                    "Metadata")))
                    throw e;

                PDFObject preserveOffset = reader.currentObject;
                reader.currentObject = null;
                dereferencedObj = reader.resolve(valObj);
                reader.currentObject = preserveOffset;
            }

            if (dereferencedObj instanceof PDFNull)
                continue;

            String keyname = ((PDFName) key).getString();

            if (keyname.equals("ViewerPreferences"))
            {
                catalog.pendingKeys.remove(key);

                if (!(dereferencedObj instanceof PDFDict))
                    continue;

                PDFDict viewerPreferences = (PDFDict) dereferencedObj;
                Map mapDict = viewerPreferences.map;

                for (Iterator iterator = mapDict.keySet().iterator(); iterator.hasNext();)
                {
                    PDFName dictKey = (PDFName) iterator.next();
                    PDFObject dictVal = (PDFObject) mapDict.get(dictKey);

                    if (dictVal instanceof PDFBoolean && dictVal.equals(PDFBoolean.TRUE))
                    {
                        String value = dictKey.getString();
                        prefKeyCode = PdfKeyTable.codeOf(value.toUpperCase());
                        switch (prefKeyCode)
                        {
                            case 66:
                                fieldCount |= 0x0001;
                                break;
                            case 67:
                                fieldCount |= 0x0002;
                                break;
                            case 68:
                                fieldCount |= 0x0004;
                                break;
                            case 69:
                                fieldCount |= 0x0008;
                                break;
                            case 70:
                                fieldCount |= 0x0010;
                                break;
                            case 71:
                                fieldCount |= 0x0020;
                                break;
                            default:
                                break;
                        }
                    }
                    else if (dictVal instanceof PDFName)
                    {
                        String value = ((PDFName) dictVal).getString();
                        prefKeyCode = PdfKeyTable.codeOf(value);
                        switch (prefKeyCode)
                        {
                            case 72:
                                fieldCount |= 0x0100;
                                break;
                            case 56:
                                fieldCount |= 0x0200;
                                break;
                            case 57:
                                fieldCount |= 0x0400;
                                break;
                            case 59:
                                fieldCount |= 0x0800;
                                break;
                            case 73:
                                fieldCount |= 0x0040;
                                break;
                            case 74:
                                fieldCount |= 0x0080;
                                break;
                            default:
                                break;
                        }
                    }
                }
                continue;
            }
        }
    }

    /*
     * Removes the collected actions from a PDFBookmark and returns how many were removed
     */
    private int removeBookmarkActions(PDFBookmark bookmark, List<SearchItem> searchItems, String replcaement,
                                      boolean isSilentReplace, boolean isReplaceAll)
    {
        List<PDFAction> allActions = bookmark.getAllActions();
        List<PDFAction> actionsToRemove = new ArrayList<PDFAction>();
        replaceInActions(allActions, actionsToRemove, searchItems, replcaement, isSilentReplace, isReplaceAll, true);
        for (int i = 0; i < actionsToRemove.size(); i++)
            bookmark.removeAction((PDFAction) actionsToRemove.get(i));
        return actionsToRemove.size();
    }

    /**
     * Gets the list of terminal fields from HashMap of all fields
     * @param collectedFields HashMap of all fields
     * @param fieldsToBeCollected keys of the fields to be collected
     * @param value
     * @return ArrayList of normal fields from collectedFields
     * @throws IOException
     * @throws PDFException
     */
    private List collectFormFields(Map collectedFields, List fieldsToBeCollected, FormFieldValue value) throws IOException, PDFException
    {
        PDFFormField field;

        PDFFormField rootField;
        ArrayList retList = new ArrayList();

        for (Iterator iter = collectedFields.keySet().iterator(); iter.hasNext();)
        {
            PDFObject key = (PDFObject) iter.next();
            field = (PDFFormField) collectedFields.get(key);

            rootField = field.parentField;

            if (rootField != null && field.nodeKind == 0 && field.fieldType == 8)
            {
                rootField.addKid(field, this);

                if (!retList.contains(rootField))
                {
                    if (rootField.nodeKind == 1)
                        rootField.fieldType = 3;
                    else
                        rootField.fieldType = field.fieldType;

                    retList.add(rootField);
                }

            }
            else
            {
                if (fieldsToBeCollected.contains(key))
                {
                    retList.add(field);
                }
            }
        }

        return retList;
    }

    @Override
    protected void prepareForDigitalSigning()
    {
        if (digitalSignature == null)
            return;

        outputStream = writer.dataOpStream; // save the original output stream

        tempBuffer = null;
        tempFile = null;

        DataOutputStream tmpDataStream = null;
        try
        {
            tempFile = File.createTempFile(PDFPatternGraphicsState.decode(""), null);
            tmpDataStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tempFile)));
        }
        catch (Throwable t)
        {
            tempFile = null;
            tempBuffer = new ByteArrayOutputStream();
            tmpDataStream = new DataOutputStream(tempBuffer);
        }

        // temporary stream to write remaining objects

        writer.dataOpStream = tmpDataStream;
    }

    void setHandler(RenderErrorListener handler)
    {
        this.handler = handler;
    }
    
    void drawScaled(int pageNumberTobePrinted, Graphics gc, double xOffset, double yOffset, double width, double height) throws IOException, PDFException
    {
        Point2D offset = new Point2D.Double(xOffset, yOffset);

        double xScaleFactor = width / (getPageAt(pageNumberTobePrinted).getWidth());
        double yScaleFactor = height / (getPageAt(pageNumberTobePrinted).getHeight());

        drawPageAt(pageNumberTobePrinted, gc, offset, xScaleFactor, yScaleFactor);
    }

    protected void setListValues(PDFFormField field, Node dataNode)
    {
        Node nodeToBeReplaced = getSubNode(SearchElement.decode(""), dataNode);
        if (nodeToBeReplaced != null && nodeToBeReplaced.getNodeType() != Node.ELEMENT_NODE)
            return;
        dataNode.removeChild(nodeToBeReplaced);

        Node selectedIndexText = xmlDocument.createElement(PDFPatternGraphicsState.decode(""));

        ArrayList value = (ArrayList) ((ChoiceField) field).getDisplayValues();

        for (int i = 0; i < value.size(); i++)
        {
            String fieldValue = (String) value.get(i);

            if (fieldValue != null && !fieldValue.equals(""))
            {
                Node formValue = xmlDocument.createElement("text");
                setNodeValue(formValue, fieldValue);
                selectedIndexText.appendChild(formValue);
            }
        }
        dataNode.appendChild(selectedIndexText);
    }

    protected boolean setNodeValue(Node node, String value)
    {
        if ((node == null) || (value == null))
            return false;

        if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
        {
            node.setNodeValue(value);
            return true;
        }
        else if (node.getNodeType() == Node.ELEMENT_NODE)
        {
            if (node.hasChildNodes())
            {

                NodeList nodeList = node.getChildNodes();
                Node currentNode;

                for (int i = 0; i < nodeList.getLength(); i++)
                {
                    currentNode = nodeList.item(i);
                    setNodeValue(currentNode, value);
                }
            }
            else
            {
                if (datasetsDocument != null)
                    node.appendChild(datasetsDocument.createTextNode(value));

                else if (xmlDocument != null)
                    node.appendChild(xmlDocument.createTextNode(value));
            }
            return true;
        }
        return false;
    }

    private synchronized void applyFieldValue(PDFFormField field, FormFieldValue value) throws IOException, PDFException
    {
        field.cachedValue = null;
        field.status = 2;

        if (field.nodeKind == 0)
        {
            if (!containsObjectRef((IndirectRefRegistry)value, field.ref.objNumber, field.ref.genNumber))
                field.value = findPageForField(field);
            else
                field.value = value;
        } else
        {
            field.value = value;
        }

        field.setValue(field.ref, field.value);

        if (field.kids != null)
        {
            int size = field.kids.size();
            PDFFormField currentField;

            for (int i = 0; i < size; i++)
            {
                currentField = (PDFFormField) field.kids.get(i);
                applyFieldValue(currentField, value);
            }
        }
    }

    void renderPageRange(int pageNumberTobePrinted, Graphics gc, Point2D offset, double xScaleFactor,
                                double yScaleFactor, double horizScale, double verticalScale, double rotation)
            throws IOException, PDFException
    {
        PageRenderer renderer = new PageRenderer(pageNumberTobePrinted, (PDF) this);
        renderer.drawTransformed(gc, offset, xScaleFactor, yScaleFactor, horizScale, verticalScale, rotation);
    }

    public List getAttachments() throws PDFException, IOException
    {
        if (mode != MODE_EDIT) return null;
        List attachments = new ArrayList();
        if (this.attachments == null)
        {
            loadAttachments();
            if (this.attachments == null) return attachments;
            attachments = (List)this.attachments.clone();
        }
        else
        {
            attachments = (List)this.attachments.clone();
        }
        return attachments;
    }

    void attachData(String fileName, byte[] data) throws IOException, PDFException, InsufficientPermissionsException
    {
        attachDataWithFlag(fileName, data, true);
    }

    synchronized boolean notifyLoaded()
    {
        return appendMode;
    }

    private String validateImageFormat(String imageFormat, PageRangeSettings range) throws PDFException
    {
        if(mode == 1)
            throw new PDFException(ExceptionMessages.getString(SearchElement.decode("")));
        boolean foundTypeMatch = false;
        if (imageFormat == null || range == null)
            throw new PDFException(ExceptionMessages.getString(PDFPatternGraphicsState.decode("")));
        if(imageFormat.trim().equals(""))
            throw new PDFException(ExceptionMessages.getString(SearchElement.decode("")));
        // a leading dot is allowed, as in ".png"
        int tempLength = imageFormat.charAt(0);
        if (tempLength == '.')
            imageFormat = imageFormat.substring(1);
        String [] imageFormats = ImageIO.getWriterFormatNames();
        for (int i = 0; i < imageFormats.length; i++)
        {
            if (imageFormats[i].equalsIgnoreCase(imageFormat))
            {
                foundTypeMatch = true;
                break;
            }
        }
        if (!foundTypeMatch)
            throw new PDFException(imageFormat + PDFPatternGraphicsState.decode("") + ExceptionMessages.getString(SearchElement.decode("")));
        return imageFormat;
    }
    protected void setAttribute(Element annotElement, String nameAttr, String value)
    {
        annotElement.setAttribute(nameAttr, value);
    }
    
    void attachDataWithFlag(String fileName, byte[] data, boolean willSieve) throws IOException, PDFException, InsufficientPermissionsException
    {
        PDFFileAttachment fileAttachment = new PDFFileAttachment(fileName, data, willSieve);
        addAttachment(fileAttachment);
    }

    void drawPageAt(int pageNumberTobePrinted, Graphics gc, Point2D offset, double xScaleFactor, double yScaleFactor) throws IOException, PDFException
    {
        PageRenderer renderer = new PageRenderer(pageNumberTobePrinted, (PDF) this);
        renderer.drawWithRotation(gc, offset, xScaleFactor, yScaleFactor);
    }

    protected void setViewPref() throws IOException, PDFException
    {
        if (fieldCount != 0)
        {
            Map childDict = new HashMap();

            if ((fieldCount & 0x0001) != 0)
            {
                childDict.put(new PDFName("HideToolbar"), PDFBoolean.TRUE);
            }
            if ((fieldCount & 0x0002) != 0)
            {
                childDict.put(new PDFName("HideMenubar"), PDFBoolean.TRUE);
            }
            if ((fieldCount & 0x0004) != 0)
            {
                childDict.put(new PDFName("HideWindowUI"), PDFBoolean.TRUE);
            }
            if ((fieldCount & 0x0008) != 0)
            {
                childDict.put(new PDFName("FitWindow"), PDFBoolean.TRUE);
            }
            if ((fieldCount & 0x0010) != 0)
            {
                childDict.put(new PDFName("CenterWindow"), PDFBoolean.TRUE);
            }
            if ((fieldCount & 0x0020) != 0)
            {
                childDict.put(new PDFName("DisplayDocTitle"), PDFBoolean.TRUE);
            }
            if ((fieldCount & 0x0040) != 0)
            {
                childDict.put(new PDFName("Direction"), new PDFName(""));
            }
            else if ((fieldCount & 0x0080) != 0)
            {
                childDict.put(new PDFName("Direction"), new PDFName(""));
            }

            PDFName key = new PDFName("NonFullScreenPageMode");
            if ((fieldCount & 0x0100) != 0)
                childDict.put(key, new PDFName("UseNone"));
            else if ((fieldCount & 0x0800) != 0)
                childDict.put(key, new PDFName("UseOC"));
            else if ((fieldCount & 0x0200) != 0)
                childDict.put(key, new PDFName("UseOutlines"));
            else if ((fieldCount & 0x0400) != 0)
                childDict.put(key, new PDFName("UseThumbs"));

            key = new PDFName("ViewerPreferences");
            catalog.getDict().getMap().put(key, new PDFDict(childDict));

            catalog.pendingKeys.remove(key);
        }
    }

    /**
     * Writes document attachments.
     *
     * @throws IOException
     * @throws PDFException
     */
    protected void writeDocAttachment() throws IOException, PDFException
    {
        if (fileAttachList != null && fileAttachList.size() > 0)
        {
            PDFFileAttachment attachment;

            int attachmentSize = fileAttachList.size();
            for (int ii = 0; ii < attachmentSize; ii++)
            {
                attachment = (PDFFileAttachment) fileAttachList.get(ii);
                attachment.write((PDF) this);
            }

            int objNumber = embDict.getObjectNumber();
            offset[objNumber] = bytesWritten;
            bytesWritten += writer.writeIndirectObject(embDict);

            objNumber = namesDict.getObjectNumber();
            offset[objNumber] = bytesWritten;
            bytesWritten += writer.writeIndirectObject(namesDict);
        }
        else if (attachmentsDisabled)
        {
            int objNumber = namesDict.getObjectNumber();
            offset[objNumber] = bytesWritten;
            bytesWritten += writer.writeIndirectObject(namesDict);
        }
    }

    private String sanitizeFileName(String preferredName)
    {
        String fileName = null;
        boolean preferredNameIsSane = true;
        if (preferredName == null)
            preferredName = "";

        boolean illegalChars = PathPlaceholderResolver.containsIllegalChars(preferredName);
        if (preferredName.trim().equals("") || illegalChars)
            preferredNameIsSane = false;
        if (preferredNameIsSane)
            fileName = preferredName;
        if (!preferredNameIsSane)
        {
            fileName = getFileName2((PDF) this);
            if(fileName == null)
                fileName = "Image" + Math.round(10000 * Math.random());
            else
            {
                int suffixIndex = fileName.lastIndexOf('.');
                if (suffixIndex != -1)
                    fileName = fileName.substring(0, suffixIndex);
            }
            fileName += PDFPatternGraphicsState.decode("");
        }

        return fileName;
    }
}
