/*
 * Opens a WordprocessingML package and hands out streams for its main document and for the parts
 * related to it. Each constructor lets the base package load the source and then checks the
 * format. The check takes the package's first officeDocument relationship, stores its target as
 * the main document part, and scans that part for an element in the WordprocessingML namespace.
 * The scan reads through getMainDocumentStream, which also records mainDocumentPart, so
 * getMainDocumentPart has a value once construction succeeds on a package with a main document.
 * The styles, numbering, settings, theme and core-properties getters follow the first relationship
 * of their type from the stored main document part, and return null when there is none.
 */
package com.brinemex.documents.docx;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.documents.DocumentInfo;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.OutParameters;
import com.brinemex.documents.WordException;
import com.brinemex.documents.dom.TableCell;
import com.brinemex.documents.enums.FileAccess;
import com.brinemex.documents.ooxml.OOXMLPackage;
import com.brinemex.documents.pdf.PDFPoint;
import com.brinemex.documents.word.WordDocumentInfo;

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
import org.openxml4j.opc.PackageProperties;
import org.openxml4j.opc.PackageRelationship;
import org.openxml4j.opc.TargetMode;
import org.openxml4j.util.Nullable;

class DocxDocumentPackage extends OOXMLPackage {

    /**
     * Wrapper for the main document part; it is replaced by each call to getMainDocumentStream and
     * is null until the first such call.
     */
    private DocxRelationshipPart mainDocumentPart;
    /**
     * Main document part, resolved from the package-level officeDocument relationship during the
     * format check. It stays null when the package has no such relationship, and then every getter
     * that starts from it returns null.
     */
    private PackagePart officeDocumentPart = null;

    public DocxDocumentPackage(InputStream fileStream, FileAccess access)
            throws IllegalArgumentException, IOException, OpenXML4JException, DocumentStudioException {
        super(fileStream, access);
        this.mainDocumentPart = null;
        // Throws InvalidFormatException when a main document exists but has no WordprocessingML
        // element or cannot be read, so any constructed object has either passed that check or has
        // no main document.
        this.checkWordprocessingFormat();
    }

    public DocxDocumentPackage(String fileName, FileAccess access) throws
            FileNotFoundException, IOException, IllegalArgumentException, OpenXML4JException, DocumentStudioException {
        super(fileName, access);
        this.mainDocumentPart = null;
        this.checkWordprocessingFormat();
    }

    public InputStream getCorePropStream() throws InvalidFormatException, IOException {
        if (this.officeDocumentPart != null) {
            // The core-properties relationship is looked up on the main document part, not on the
            // package, and only its first match is used.
            PackageRelationship relationship = this.officeDocumentPart.getRelationshipsByType("http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties").getRelationship(0);
            if (relationship != null) {
                PackagePart part = getRelatedPart(this.officeDocumentPart, relationship);
                // A fresh wrapper is built on every call and only its part's stream is returned,
                // so the wrapper is not kept; the styles, numbering and settings getters work the
                // same way.
                DocxRelationshipPart part2 = new DocxRelationshipPart(this, part);
                part2.setTargetURI(relationship.getTargetURI().toString());
                return part2.getPackagePart().getInputStream();
            }
        }
        return null;
    }

    /**
     * Called only after the format check finds a WordprocessingML element. It is empty here, and
     * because it is package-private and non-final, a subclass in this package can override it to
     * run after verification.
     */
    void onFormatVerified() throws InvalidFormatException, DocumentStudioException, IOException {
    }

    public OutParameters getResourceStream(DocxRelationshipPart docxPackagePart, String fileExtension) throws IOException, InvalidFormatException {
        // The empty id makes the three-argument overload return a null stream and an empty
        // extension without any lookup.
        return getResourceStream(docxPackagePart, fileExtension, "");
    }

    /**
     * Opens the resource the given relationship id points to. The result holds
     * the stream (null for external targets) and the target's extension.
     */
    public OutParameters getResourceStream(DocxRelationshipPart docxPackagePart, String fileExtension, String id) throws IOException, InvalidFormatException {
        // Result layout: params holds the target extension including its dot (for example ".png"
        // from /word/media/image1.png), and result holds the stream.
        int dotIndex;
        InputStream stream = null;
        String str = "";
        // A null part or a blank id yields an empty extension and a null stream. The id itself
        // must not be null, because trim would throw.
        if (docxPackagePart == null || id.trim().isEmpty()) {
            OutParameters parameterResult2 = new OutParameters();
            parameterResult2.params.add(str);
            parameterResult2.result = null;
            return parameterResult2;
        }

        PackageRelationship relationship = docxPackagePart.getPackagePart().getRelationship(id);
        if (relationship != null) {
            // lastIndexOf finds the final dot, so a path like a.b.jpeg gives ".jpeg"; a path with
            // no dot leaves the extension empty.
            dotIndex = relationship.getTargetURI().getPath().lastIndexOf('.');
            if (dotIndex != -1) {
                str = relationship.getTargetURI().getPath().substring(dotIndex);
            }

            // External targets have no part inside the package, so only their extension is
            // returned. An id with no relationship gives an empty extension and a null stream.
            if (relationship.getTargetMode() != TargetMode.EXTERNAL) {
                PackagePart package1 = getRelatedPart(docxPackagePart.getPackagePart(), relationship);
                stream = package1.getInputStream();
            }
        }
        OutParameters parameterResult = new OutParameters();
        parameterResult.params.add(str);
        parameterResult.result = stream;
        return (parameterResult);
    }

    public String getResourceExtension(DocxRelationshipPart docxPackagePart, String resourceName) throws InvalidFormatException {
        String relationID = "";
        // The resource name is either a bare relationship id or a comma-bearing compound whose
        // second split field is the id.
        if (resourceName.contains(",")) {
            String[] values = resourceName.split(PDFPoint.decodeString(""), -1);
            relationID = values[1];
        } else {
            relationID = resourceName;
        }
        // docxPackagePart must not be null here, unlike in getResourceStream, which checks for it
        // first.
        PackageRelationship relationship = docxPackagePart.getPackagePart().getRelationship(relationID);
        if (relationship != null) {
            String path = relationship.getTargetURI().getPath();
            int dotIndex = path.lastIndexOf('.');
            // Returns the extension with its leading dot, or an empty string when the id is
            // unknown or the target path has no dot.
            if (dotIndex != -1) {
                return path.substring(dotIndex);
            }
        }
        return "";
    }

    /**
     * Returns the core properties of the package; a property the package lacks is left empty.
     */
    public DocumentInfo getDocumentInfo() throws InvalidFormatException, DocumentStudioException, IOException {
        // Reads the package-level core properties, not a part reached from the main document.
        PackageProperties properties = this.documentPackage.getPackageProperties();
        WordDocumentInfo info = new WordDocumentInfo();
        info.setTitle(valueOrEmpty(properties.getTitleProperty()));
        info.setSubject(valueOrEmpty(properties.getSubjectProperty()));
        info.setAuthor(valueOrEmpty(properties.getCreatorProperty()));
        info.setKeywords(valueOrEmpty(properties.getKeywordsProperty()));
        info.setComments(valueOrEmpty(properties.getDescriptionProperty()));
        info.setVersion(valueOrEmpty(properties.getVersionProperty()));
        info.setCategory(valueOrEmpty(properties.getCategoryProperty()));
        info.setContentStatus(valueOrEmpty(properties.getContentStatusProperty()));
        info.setIdentifier(valueOrEmpty(properties.getIdentifierProperty()));
        info.setLanguage(valueOrEmpty(properties.getLanguageProperty()));
        info.setRevision(valueOrEmpty(properties.getRevisionProperty()));
        // lastModifiedBy and lastPrinted are assigned as fields directly, while the other values
        // go through setters.
        info.lastModifiedBy = valueOrEmpty(properties.getLastModifiedByProperty());
        // Dates are copied only when present. An absent date keeps whatever the new
        // WordDocumentInfo already holds and is not set to an empty value.
        if (properties.getCreatedProperty().hasValue()) {
            info.setCreatedDate(properties.getCreatedProperty().getValue());
        }
        if (properties.getModifiedProperty().hasValue()) {
            info.setModifiedDate(properties.getModifiedProperty().getValue());
        }
        if (properties.getLastPrintedProperty().hasValue()) {
            info.lastPrinted = properties.getLastPrintedProperty().getValue();
        }
        return info;
    }

    public InputStream getMainDocumentStream() throws OpenXML4JException, IOException {
        PackageRelationship relationship;
        PackagePart documentPart;

        // Needs the main document part that the format check stored. The package relationship is
        // looked up again only to record its target URI on the new wrapper.
        if (this.officeDocumentPart != null) {
            relationship = this.documentPackage.getRelationshipsByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument").getRelationship(0);
            if (relationship != null) {
                documentPart = this.officeDocumentPart;
                // Side effect: mainDocumentPart gets a new wrapper on each call, and
                // getMainDocumentPart and DocxImageResource later read it.
                this.mainDocumentPart = new DocxRelationshipPart(this, documentPart);
                this.mainDocumentPart.setTargetURI(relationship.getTargetURI().toString());
                return this.mainDocumentPart.getPackagePart().getInputStream();
            }
        }
        return null;
    }

    public InputStream getStylesStream() throws IOException, InvalidFormatException {
        if (this.officeDocumentPart != null) {
            PackageRelationship relationship = this.officeDocumentPart.getRelationshipsByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles").getRelationship(0);
            if (relationship != null) {
                PackagePart part = getRelatedPart(this.officeDocumentPart, relationship);
                DocxRelationshipPart part2 = new DocxRelationshipPart(this, part);
                part2.setTargetURI(relationship.getTargetURI().toString());
                return part2.getPackagePart().getInputStream();
            }
        }
        return null;
    }

    public InputStream getNumberingStream() throws InvalidFormatException, IOException {
        if (this.officeDocumentPart != null) {
            PackageRelationship relationship = this.officeDocumentPart.getRelationshipsByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/numbering").getRelationship(0);
            if (relationship != null) {
                PackagePart part = getRelatedPart(this.officeDocumentPart, relationship);
                DocxRelationshipPart part2 = new DocxRelationshipPart(this, part);
                part2.setTargetURI(relationship.getTargetURI().toString());
                return part2.getPackagePart().getInputStream();
            }
        }
        return null;
    }

    public InputStream getDocumentSettingsStream() throws InvalidFormatException, IOException {
        if (this.officeDocumentPart != null) {
            PackageRelationship relationship = this.officeDocumentPart.getRelationshipsByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/settings").getRelationship(0);
            if (relationship != null) {
                PackagePart part = getRelatedPart(this.officeDocumentPart, relationship);
                DocxRelationshipPart part2 = new DocxRelationshipPart(this, part);
                part2.setTargetURI(relationship.getTargetURI().toString());
                return part2.getPackagePart().getInputStream();
            }
        }
        return null;
    }

    private void checkWordprocessingFormat() throws OpenXML4JException, DocumentStudioException, IOException {
        // Only the first officeDocument relationship of the package is checked. When there is
        // none, the method returns without error and no part is stored.
        PackageRelationship relationship = this.documentPackage.getRelationshipsByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument").getRelationship(0);
        if (relationship != null) {
            XMLEventReader reader;
            XMLEvent event;
            StartElement element;
            boolean flag = false;
            // This is stored before the scan because getMainDocumentStream returns null while the
            // field is null.
            this.officeDocumentPart = this.documentPackage.getPart(relationship);
            try {
                XMLInputFactory factory = XMLInputFactory.newInstance();
                // the main document is read without DTDs or external entities
                factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                reader = factory.createXMLEventReader(this.getMainDocumentStream());
                // Start elements outside the WordprocessingML namespace are skipped, so the first
                // element in that namespace anywhere in the stream verifies the format. Reaching
                // the end of the stream without one leaves flag false.
                while (reader.hasNext()) {
                    event = reader.nextEvent();
                    if (event.isStartElement()) {
                        element = event.asStartElement();
                        if (!element.getName().getNamespaceURI().equals("http://schemas.openxmlformats.org/wordprocessingml/2006/main")) {
                            continue;
                        }
                        flag = true;
                        break;
                    }
                }
            } catch (Exception exception) {
                // Any exception while reading counts as a failed check and is replaced by the
                // InvalidFormatException below.
                flag = false;
            }
            if (!flag) {
                throw new InvalidFormatException(ExceptionMessages.getString(TableCell.decodeString("")));
            } else {
                this.onFormatVerified();
            }
        }
    }

    @Override
    public void close() throws IOException {
        super.close();
    }

    protected DocxRelationshipPart getDocxPartbyName(String name) throws InvalidFormatException {
        // A linear scan over the package's part list: the first part whose name string matches
        // exactly wins, and each match gets a new wrapper.
        Iterator iterator = this.packageparts_List.iterator();
        while (iterator.hasNext()) {
            PackagePart part = (PackagePart) iterator.next();
            if (part.getPartName().toString().equals(name)) {
                DocxRelationshipPart part2 = new DocxRelationshipPart(this, part);
                return part2;
            }
        }
        return null;
    }

    public DocxRelationshipPart getMainDocumentPart() {
        return this.mainDocumentPart;
    }

    public InputStream getThemeStream() throws IOException, InvalidFormatException {
        if (this.officeDocumentPart != null) {
            PackageRelationship relationship = this.officeDocumentPart.getRelationshipsByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme").getRelationship(0);
            if (relationship != null) {
                PackagePart part = getRelatedPart(this.officeDocumentPart, relationship);
                if (part != null) {
                    DocxRelationshipPart part2 = new DocxRelationshipPart(this, part);
                    part2.setTargetURI(relationship.getTargetURI().toString());
                    return part2.getPackagePart().getInputStream();
                }
                // When the theme relationship exists but its part does not resolve, a class-path
                // resource named by PDFPoint.decodeString is returned instead. With no theme
                // relationship, the method returns null.
                InputStream resourceAsStream = this.getClass().getClassLoader().getResourceAsStream(PDFPoint.decodeString(""));
                return resourceAsStream;
            }
        }
        return null;
    }

    public DocxRelationshipPart getPackagePart(String id) throws InvalidFormatException {
        // An empty id returns null, and a null id would throw here.
        if (id.isEmpty()) {
            return null;
        }
        if (this.officeDocumentPart != null) {
            DocxRelationshipPart part2 = null;
            // Ids are resolved against the main document part's relationships, not the package's.
            PackageRelationship relationship = this.officeDocumentPart.getRelationship(id);
            if (relationship != null) {
                PackagePart part = null;
                part = getRelatedPart(officeDocumentPart, relationship);
                part2 = new DocxRelationshipPart(this, part);
                part2.setTargetURI(relationship.getTargetURI().toString());
                return part2;
            }
        }
        return null;
    }

    boolean openPackage(InputStream stream)
            throws WordException {
        try {
            // Builds a throwaway read-only package so that the constructor's format check runs.
            // Any exception from loading or checking gives false instead of propagating.
            OOXMLPackage package1 = new DocxDocumentPackage(stream, FileAccess.READ);
            package1.close();
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    boolean isValidFile(String filePath)
            throws WordException, IOException {
        // A missing file throws FileNotFoundException to the caller rather than giving false.
        // openPackage catches every Exception, so close is reached once the stream is open.
        FileInputStream stream = new FileInputStream(filePath);
        boolean flag = openPackage(stream);
        stream.close();
        return flag;
    }

    String valueOrEmpty(Nullable<String> nullvalue) {
        // nullvalue itself must be non-null; only an absent value maps to the empty string.
        if (!nullvalue.hasValue()) {
            return "";
        }
        return (String) nullvalue.getValue();
    }

}
