/*
 * Opens a word-processing OOXML package, from a stream or a file name, and confirms that it is a
 * Word document before any other use. Each constructor hands the source to the base package and
 * then calls verifyMainDocument, which finds the package-level officeDocument relationship,
 * records its target part and parses that part until it meets an element in the WordprocessingML
 * namespace, throwing if none is found. The stream getters then follow relationships from that
 * recorded main part to the settings, styles, numbering, theme, core-properties and resource
 * parts, wrapping each in a DocxPackagePart and returning its input stream or null. openPackage
 * and isValidDocx reuse the constructor as a validity test.
 */
package com.brinemex.documents.docx;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.documents.DocumentInfo;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.OutParameters;
import com.brinemex.documents.WordException;
import com.brinemex.documents.enums.FileAccess;
import com.brinemex.core.graphics.Size;
import com.brinemex.documents.olessroot.BinaryReader;
import com.brinemex.documents.ooxml.OOXMLPackage;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.openxml4j.exceptions.InvalidFormatException;
import org.openxml4j.exceptions.OpenXML4JException;
import org.openxml4j.opc.PackagePart;
import org.openxml4j.opc.PackageRelationship;
import org.openxml4j.opc.PackageRelationshipCollection;
import org.openxml4j.opc.TargetMode;
import org.openxml4j.util.Nullable;

class DocxPackage extends OOXMLPackage
{
    /**
     * Wrapper around the main document part; null until getMainDocumentStream runs, and replaced
     * by a new wrapper on every call to that method.
     */
    private DocxPackagePart mainDocumentPart = null;
    /**
     * Raw part targeted by the package's first officeDocument relationship; it stays null when
     * there is none, and then every stream getter and getPackagePart return null.
     */
    private PackagePart documentPackagePart = null;

    /// <summary>
    /// Returns the docx package part with the given part name
    /// </summary>
    protected DocxPackagePart getDocxPartbyName(String name) throws InvalidFormatException {
        // Linear scan by exact part-name string; each match is wrapped in a new DocxPackagePart,
        // which also builds that part's relationship map, and null means no part has that name.
        Iterator iter = packageparts_List.iterator();
        while(iter.hasNext()) {
            PackagePart part = (PackagePart) iter.next();
            if(part.getPartName().toString().equals(name)) {
                DocxPackagePart docxPart = new DocxPackagePart(this, part);
                return docxPart;
            }
        }
        return null;
    }

    /**
     * Called once from each constructor; the order inside matters because getMainDocumentStream
     * only returns a stream after documentPackagePart has been set here.
     */
    private void verifyMainDocument() throws OpenXML4JException, DocumentStudioException, IOException {
        PackageRelationshipCollection mainDocPartRels = documentPackage.getRelationshipsByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument");

        // Only the first officeDocument relationship is used; when there is none, nothing is
        // checked, no exception is thrown and onLoaded is not called.
        PackageRelationship rel = mainDocPartRels.getRelationship(0);

        if(rel != null) {
            documentPackagePart = documentPackage.getPart(rel);

            boolean hasWordNamespace = false;
            try {
                InputStream stream = this.getMainDocumentStream();
                XMLInputFactory xmlif = XMLInputFactory.newInstance();
                // Stops the parser from resolving external entities declared in the part's XML.
                xmlif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
                XMLEventReader xmlr = xmlif.createXMLEventReader(stream);

                while(xmlr.hasNext()) {
                    XMLEvent parsedEvent = xmlr.nextEvent();

                    if(parsedEvent.isStartElement()) {
                        StartElement element = parsedEvent.asStartElement();
                        // The first start element in the WordprocessingML main namespace ends the
                        // scan; elements in other namespaces are skipped, so a part whose elements
                        // all use another namespace reaches the end and fails.
                        if(element.getName().getNamespaceURI().equals("http://schemas.openxmlformats.org/wordprocessingml/2006/main"))   {
                            hasWordNamespace = true;
                            break;
                        }

                    }
                }
            }
            catch(Exception e) {
                // Any read or parse error counts the same as a missing Word namespace, so it
                // surfaces as the InvalidFormatException below rather than as the original
                // exception.
                hasWordNamespace = false;
            }

            if(hasWordNamespace == false)   {
                throw new InvalidFormatException(ExceptionMessages.getString(BinaryReader.decodeString("")));
            }

            // Reached only after the namespace check has passed.
            onLoaded();
        }

    }

    public DocumentInfo getDocumentInfo() {
        return null;
    }

    /**
     * True only when a full DocxPackage, including the namespace check, can be built from the
     * stream in read mode; any exception yields false, and the temporary package is closed at
     * once.
     */
    boolean openPackage(InputStream inStream) throws WordException {

        try {
            DocxPackage docxPackage = new DocxPackage(inStream, FileAccess.READ);
            docxPackage.close();
            return true;
        }
        catch(Exception e) {
            return false;
        }
    }
    

     /**
      * A missing file surfaces as an IOException from the FileInputStream constructor rather than
      * as false, while failures inside openPackage become false, so the stream is closed after
      * both a true and a false result.
      */
     boolean isValidDocx(String filePath) throws WordException, IOException  {
        InputStream stream = new FileInputStream(filePath);
        boolean isValidFile = openPackage(stream);
        stream.close();
        return isValidFile;
    }

    // Returns the value of the nullable string, or an empty string if it has none
    String getStringValue(Nullable<String> value) {
        if(!value.hasValue()) {
            return "";
        }
        return (String) value.getValue();
    }
    
    
    /**
     * After construction this holds the wrapper made during the namespace check, if the package
     * has an officeDocument relationship; later calls to getMainDocumentStream replace it.
     */
    public DocxPackagePart getMainDocumentPart()    {
        return mainDocumentPart;
    }

    /// <summary>
    /// Opens a docx package from a stream
    /// </summary>
    public DocxPackage(InputStream fileStream, FileAccess access) throws IllegalArgumentException, IOException, OpenXML4JException, DocumentStudioException
    {
        super(fileStream, access);
        this.mainDocumentPart = null;
        // Runs after super so the base package is loaded before its relationships are read.
        verifyMainDocument();
    }

    public DocxPackage(String fileName, FileAccess access) throws FileNotFoundException, IOException, IllegalArgumentException, OpenXML4JException, DocumentStudioException
    {
        super(fileName, access);
        this.mainDocumentPart = null;
        verifyMainDocument();
    }

    /// <summary>
    /// Returns the main document part as a stream
    /// </summary>
    public InputStream getMainDocumentStream() throws OpenXML4JException, IOException
    {
        InputStream stream;
        if(documentPackagePart != null) {
            // The relationship is looked up again only for its target URI; the part itself comes
            // from documentPackagePart.
            PackageRelationshipCollection mainDocPartRels = documentPackage.getRelationshipsByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument");

            PackageRelationship rel = mainDocPartRels.getRelationship(0);
            if(rel != null) {
                PackagePart relatedPart = documentPackagePart;
                // Each call builds a new wrapper, with its whole relationship map, and replaces
                // mainDocumentPart, so getMainDocumentPart returns the latest one.
                mainDocumentPart = new DocxPackagePart(this, relatedPart);
                mainDocumentPart.setTargetURI(rel.getTargetURI().toString());
                stream = mainDocumentPart.getPackagePart().getInputStream();
                return stream;
            }
        }
        return null;


    }

    /// <summary>
    /// Returns the document settings part as a stream
    /// </summary>
    public InputStream getDocumentSettingsStream() throws InvalidFormatException, IOException
    {
        DocxPackagePart documentSettings = null;

        InputStream stream;
        if(documentPackagePart != null) {
            // Settings, like styles, numbering, theme and core properties, are found through the
            // main document part's own relationships, taking only the first of the type; null is
            // returned when the type is absent.
            PackageRelationshipCollection mainDocPartRels = documentPackagePart.getRelationshipsByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/settings");

            PackageRelationship rel = mainDocPartRels.getRelationship(0);
            if(rel != null) {
                PackagePart relatedPart = getRelatedPart(documentPackagePart, rel);
                documentSettings = new DocxPackagePart(this, relatedPart);
                documentSettings.setTargetURI(rel.getTargetURI().toString());
                stream = documentSettings.getPackagePart().getInputStream();
                return stream;
            }
        }
        return null;
    }

    /// <summary>
    /// Loads the styles part as a stream
    /// </summary>
    public InputStream getStylesStream() throws IOException, InvalidFormatException
    {
        DocxPackagePart stylesPart = null;

        InputStream stream;
        if(documentPackagePart != null) {
            PackageRelationshipCollection mainDocPartRels = documentPackagePart.getRelationshipsByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles");

            PackageRelationship rel = mainDocPartRels.getRelationship(0);
            if(rel != null) {
                PackagePart relatedPart = getRelatedPart(documentPackagePart, rel);
                stylesPart = new DocxPackagePart(this, relatedPart);
                stylesPart.setTargetURI(rel.getTargetURI().toString());
                stream = stylesPart.getPackagePart().getInputStream();
                return stream;
            }
        }
        return null;
    }

    /// <summary>
    /// Returns the numbering part as a stream
    /// </summary>
    public InputStream getNumberingStream() throws InvalidFormatException, IOException
    {


        DocxPackagePart numberingPart = null;

        InputStream stream;
        if(documentPackagePart != null) {
            PackageRelationshipCollection mainDocPartRels = documentPackagePart.getRelationshipsByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/numbering");

            PackageRelationship rel = mainDocPartRels.getRelationship(0);
            if(rel != null) {
                PackagePart relatedPart = getRelatedPart(documentPackagePart, rel);
                numberingPart = new DocxPackagePart(this, relatedPart);
                numberingPart.setTargetURI(rel.getTargetURI().toString());
                stream = numberingPart.getPackagePart().getInputStream();
                return stream;
            }
        }
        return null;

    }

    /// <summary>
    /// Returns the theme part as a stream
    /// </summary>
    public InputStream getThemeStream() throws IOException, InvalidFormatException
    {


        DocxPackagePart themePart = null;

        InputStream stream;
        if(documentPackagePart != null) {


            PackageRelationshipCollection mainDocPartRels = documentPackagePart.getRelationshipsByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme");

            PackageRelationship rel = mainDocPartRels.getRelationship(0);
            if(rel != null) {
                PackagePart relatedPart = getRelatedPart(documentPackagePart, rel);
                // When the theme relationship exists but its target cannot be resolved, a bundled
                // class-path resource is returned in its place; a missing theme relationship still
                // gives null.
                if(relatedPart != null)    {
                    themePart = new DocxPackagePart(this, relatedPart);
                    themePart.setTargetURI(rel.getTargetURI().toString());
                    stream = themePart.getPackagePart().getInputStream();
                    return stream;
                }   else    {
                    stream = getClass().getClassLoader().getResourceAsStream(BinaryReader.decodeString(""));
                    return stream;
                }


            }
        }
        return null;

    }

    /// <summary>
    /// Returns the resource stream referred by the given relationship id
    /// </summary>
    public OutParameters getResourceStream(DocxPackagePart docxPackagePart, String fileExtension, String id) throws IOException, InvalidFormatException {

        // The result carries the extension in params[0] and the stream in result; for example a
        // relationship targeting /word/media/image1.png gives ".png" and that part's stream.
        InputStream stream = null;
        // The incoming extension is never read; the returned one starts empty and stays empty when
        // the id is blank or the relationship is missing.
        fileExtension = "";

        if((docxPackagePart != null) && (id.trim().isEmpty() != true)) {
            PackageRelationship ref = docxPackagePart.getPackagePart().getRelationship(id);

            if(ref != null) {
                String path = ref.getTargetURI().getPath();
                int index = path.lastIndexOf('.');
                // lastIndexOf finds the final dot of the path, so image.v2.png gives .png and a
                // path with no dot gives an empty string.
                fileExtension = index != -1 ? (ref.getTargetURI().getPath()).substring(index) : "";
                // External targets have no part in the package, so only their extension is
                // reported and result stays null.
                if(ref.getTargetMode() != TargetMode.EXTERNAL ) {
                    PackagePart resPart = getRelatedPart(docxPackagePart.getPackagePart(), ref);
                    stream = resPart.getInputStream();
                }
            }
            OutParameters outParameters = new OutParameters();
            outParameters.params.add(fileExtension);
            outParameters.result = stream;
            return outParameters;
        }
        else   {
            OutParameters outParameters = new OutParameters();
            outParameters.params.add(fileExtension);
            outParameters.result = stream;
            return outParameters;
        }

    }

    public  OutParameters getResourceStream(DocxPackagePart docxPackagePart, String fileExtension) throws IOException, InvalidFormatException
    {
    // Passes a blank id, so the result always holds an empty extension and a null stream.
    return getResourceStream(docxPackagePart, fileExtension, "");
    }

    /// <summary>
    /// Returns the file extension of the resource referred by the given resource name
    /// </summary>
    public String getResourceExtension(DocxPackagePart docxPackagePart, String resourceName) throws InvalidFormatException
    {
        String relName = "";

        // A name containing a comma is split and its second field taken as the relationship id;
        // otherwise the whole name is the id.
        if(resourceName.contains(String.valueOf(','))) {
            String[] relVal = resourceName.split(Size.decodeString(""), -1);
            relName = relVal[1];
        }   else    {
            relName = resourceName;
        }

        PackagePart pak = docxPackagePart.getPackagePart();
        // Lookup is by relationship id on the given part, so a name that is not one of its ids
        // yields an empty extension.
        PackageRelationship rel = pak.getRelationship(relName);

        if(rel != null) {
            String path = rel.getTargetURI().getPath();

            // For a target path of /word/media/image2.jpeg the last dot gives .jpeg.
            int index = path.lastIndexOf('.');
            if(index != -1)    {
                return path.substring(index);
            }
        }

        return "";

    }

    /// <summary>
    /// Returns the core file properties specification part as a stream
    /// </summary>
    public InputStream getCorePropStream() throws InvalidFormatException, IOException
    {
        DocxPackagePart corePropPart = null;
        InputStream stream;

        if(documentPackagePart != null) {
            PackageRelationshipCollection mainDocPartRels = documentPackagePart.getRelationshipsByType("http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties");

            PackageRelationship rel = mainDocPartRels.getRelationship(0);

            if(rel != null) {
                PackagePart relatedPart = getRelatedPart(documentPackagePart, rel);
                corePropPart = new DocxPackagePart(this, relatedPart);
                corePropPart.setTargetURI(rel.getTargetURI().toString());
                stream = corePropPart.getPackagePart().getInputStream();
                return stream;
            }
        }
        return null;

    }

    /// <summary>
    /// Closes the package
    /// </summary>
    @Override
    public void close() throws IOException
    {

        super.close();


    }

    public DocxPackagePart getPackagePart(String id) throws InvalidFormatException    {
        // Resolves a relationship id of the main document part into a wrapped part carrying that
        // relationship's target URI; an empty id, no main part or an unknown id gives null.
        if((id.isEmpty() != true) && (documentPackagePart != null)) {
            PackageRelationship docRel = documentPackagePart.getRelationship(id);
            if(docRel != null) {

                DocxPackagePart docPackPart = null;
                PackagePart relPart = null;

                relPart = getRelatedPart(documentPackagePart, docRel);

                docPackPart = new DocxPackagePart(this, relPart);
                docPackPart.setTargetURI(docRel.getTargetURI().toString());
                return docPackPart;
            }   else {
                return null;
            }
        }   else {
            return null;
        }

    }

    /**
     * Empty here, so loading ends with the namespace check unless an override adds work;
     * verifyMainDocument calls it as its last step.
     */
    void onLoaded() throws InvalidFormatException, DocumentStudioException, IOException {
    }

}
