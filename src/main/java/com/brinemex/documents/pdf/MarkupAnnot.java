/*
 * Adds to the base annotation a popup, three appearance canvases and a map of appearance
 * references, and carries them through the annotation's life. parseAnnotation reads an existing
 * dictionary into these fields and keeps keys it does not handle in extraEntries. set re-targets
 * the popup, the extra entries and the appearances into another document. encode adds the popup to
 * the page's annotation list, and write emits the canvases while recording their byte offsets.
 * clone gives the copy its own popup, canvases, lists and maps through their clone methods or
 * ObjectListCopier.
 */
package com.brinemex.documents.pdf;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

abstract class MarkupAnnot extends PDFAnnot {

    /**
     * Set through setPopup; parseAnnotation fills it from a popup dictionary, and set, encode and
     * clone carry it along with this annotation.
     */
    PDFPopUpAnnot popup;
    PDFFormCanvas normalAppearance;
    PDFFormCanvas rolloverAppearance;
    PDFFormCanvas downAppearance;
    /**
     * Maps names to indirect references of appearance streams; set fills it from the three
     * canvases and stores it in annotDict when it is not empty, and parseAnnotation may replace it
     * with a parsed dictionary's own map.
     */
    HashMap appearanceRefs = new HashMap();
    /**
     * Within this class these lists are only copied in clone, which passes each one, even when
     * null, to ObjectListCopier.
     */
    ArrayList vertices;
    ArrayList children;
    ArrayList replies;
    PDFArray rectArray;
    ArrayList quadPoints;
    ArrayList inkLists;
    ArrayList lineEndings;
    ArrayList markers;
    ArrayList highlights;

    static {
        // If a key in reservedKeys reaches the default branch of parseAnnotation it is dropped
        // instead of being kept in extraEntries, so set rebuilds the popup entry from the popup
        // field.
        reservedKeys.put("Popup", PDFNull.DUMMY);
        reservedKeys.put("", PDFNull.DUMMY);
    }

    MarkupAnnot(PDFRect r, Color c) throws IOException, PDFException {
        super(r, c);
    }

    MarkupAnnot(PDFRect r, int aFlags) throws IOException, PDFException {
        super(r, aFlags);
    }

    MarkupAnnot(PDFRect r, String title, String contents, String subject, int aFlags, Color c)
            throws IOException, PDFException {
        super(r, title, contents, subject, aFlags, c);
    }

    MarkupAnnot(PDFRect r, String title, String contents, String subject) throws IOException, PDFException {
        super(r, title, contents, subject);
    }

    MarkupAnnot(PDFRect r, String title, String contents, String subject, int aFlags) throws IOException, PDFException {
        super(r, title, contents, subject, aFlags);
    }

    MarkupAnnot(PDFRect r, int flag, Color c) throws IOException, PDFException {
        super(r, flag, c);
    }

    MarkupAnnot() {

    }

    MarkupAnnot(PDFRect r, String title, String contents, String subject, Color c) throws IOException, PDFException {
        super(r, title, contents, subject, c);
    }

    public synchronized void setNormalAppearance(PDFFormCanvas normalAppearance) {
        this.normalAppearance = normalAppearance;
    }

    public synchronized PDFPopUpAnnot getPopup() {
        return popup;
    }

    public synchronized void setDownAppearance(PDFFormCanvas downAppearance) {
        this.downAppearance = downAppearance;
    }

    /**
     * Always replaces the popup, and null removes it; only when overridePopUpProperties is true is
     * a non-null popup's parentAnnot pointed back at this annotation, as parseAnnotation does when
     * the popup dictionary has a Parent entry.
     */
    public synchronized void setPopup(PDFPopUpAnnot popup, boolean overridePopUpProperties) {
        this.popup = popup;
        if (popup != null && overridePopUpProperties)
            popup.parentAnnot = this;
    }

    /**
     * Moves this annotation's parts from sourceDoc into targetDoc in order: the popup first, so
     * its dictionary's object number is read after its own set has run and referenced with
     * generation 0, then the extra entries' references, then each appearance, and last the
     * appearance map into annotDict.
     */
    @Override
    protected synchronized void set(PDFStdDocument sourceDoc, PDFStdDocument targetDoc) throws IOException,
            PDFException {
        if (popup != null) {
            popup.set(sourceDoc, targetDoc);
            annotDict.getMap().put(new PDFName("Popup"),
                    new PDFIndirectReference(popup.annotDict.objNumber, 0));
        }
        if (this.extraEntries != null) {
            Set keySet = extraEntries.keySet();
            Iterator keyIterator = keySet.iterator();
            PDFObject key;
            PDFObject value;
            while (keyIterator.hasNext()) {
                key = (PDFObject) keyIterator.next();
                value = (PDFObject) extraEntries.get(key);
                if (value != null) {
                	// Only the references inside each value are updated; the extraEntries map
                	// itself is not rebuilt, and null values are skipped.
                	targetDoc.updateIndirectRefs(sourceDoc, value, true);
                }
            }
        }

        PDFName normal = new PDFName("");
        PDFName rollover = new PDFName("");
        PDFName down = new PDFName("");
        PDFObject obj = null;
        // A canvas attached in code wins: it is set into targetDoc and its object number replaces
        // any parsed reference; without one, a reference that came from parsing is remapped from
        // sourceDoc instead. Rollover and down make the same choice below.
        if (normalAppearance != null) {
            normalAppearance.set(targetDoc);
            appearanceRefs.put(normal, new PDFIndirectReference(normalAppearance.getObjectNumber(),
                    0));
        } else if(appearanceRefs.containsKey(normal)) {
            obj = (PDFObject) appearanceRefs.get(normal);
            targetDoc.updateIndirectRefs(sourceDoc,  obj,  true);
        }
        if (rolloverAppearance != null) {
            rolloverAppearance.set(targetDoc);
            appearanceRefs.put(rollover, new PDFIndirectReference(rolloverAppearance
                    .getObjectNumber(), 0));
        } else if(appearanceRefs.containsKey(rollover)) {
            obj = (PDFObject) appearanceRefs.get(rollover);
            targetDoc.updateIndirectRefs(sourceDoc,  obj,  true);
        }
        if (downAppearance != null) {
            downAppearance.set(targetDoc);
            appearanceRefs.put(down, new PDFIndirectReference(downAppearance.getObjectNumber(),
                    0));
        } else if(appearanceRefs.containsKey(down)) {
            obj = (PDFObject) appearanceRefs.get(down);
            targetDoc.updateIndirectRefs(sourceDoc,  obj,  true);
        }

        // An empty map adds no entry, so an annotation with no canvases and no parsed appearances
        // leaves this part of its dictionary unchanged.
        if (!appearanceRefs.isEmpty()) {
            annotDict.map.put(new PDFName(""), new PDFDict(
                    appearanceRefs));
        }
    }

    /**
     * Returns the rectangle covered by the markup of this annotation.
     */
    synchronized PDFRect getMarkupRect() {
        return getRect();
    }

    public synchronized PDFFormCanvas getDownAppearance() {
        return downAppearance;
    }

    public synchronized PDFFormCanvas getNormalAppearance() {
        return normalAppearance;
    }

    /**
     * After the base encoding, the popup is encoded too and added to the page content's annotation
     * list beside this one; the result returned is this annotation, not the popup.
     */
    @Override
    PDFAnnot encode(PDFPageContent content) throws PDFException {
        super.encode(content);
        if (popup != null) {
            content.annotList.add(popup.encode(content));
        }
        return this;
    }

    /**
     * Writes only the appearance canvases, in the order normal, down, rollover: each one's offset
     * is recorded under its object number at the current byte count, which then grows by what the
     * writer reports. The offset array must reach each object number or the store throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    void write(PDFStdDocument destDoc) throws IOException, PDFException {
        // Marked before any canvas is emitted, so the flag is already true if a write below
        // throws.
        written = true;
        int objNum;
        if (normalAppearance != null) {
            objNum = normalAppearance.getObjectNumber();
            destDoc.offset[objNum] = destDoc.bytesWritten;
            destDoc.bytesWritten += destDoc.writer
                    .writeIndirectObject(normalAppearance);
        }
        if (downAppearance != null) {
            objNum = downAppearance.getObjectNumber();
            destDoc.offset[objNum] = destDoc.bytesWritten;
            destDoc.bytesWritten += destDoc.writer
                    .writeIndirectObject(downAppearance);
        }
        if (rolloverAppearance != null) {
            objNum = rolloverAppearance.getObjectNumber();
            destDoc.offset[objNum] = destDoc.bytesWritten;
            destDoc.bytesWritten += destDoc.writer
                    .writeIndirectObject(rolloverAppearance);
        }
    }

    /**
     * Reads an existing annotation dictionary into this object: every entry is resolved through
     * the origin document's reader, PDFNull values are skipped, recognised codes go to setters or
     * fields, and any other key not in reservedKeys is kept in extraEntries for set to carry over.
     * Keys must be PDFName objects and handled values must have the types each branch casts to, or
     * a ClassCastException is thrown.
     */
    @Override
    synchronized void parseAnnotation(PDFDict annotDict,
            PDFPageContent content) throws IOException, PDFException {
        // This entry is removed from the dictionary before the loop, so it is neither parsed nor
        // kept.
        annotDict.map.remove(new PDFName(""));
        PDFObject key, value, oldValue;
        String keyValue;

        // A fresh map drops entries left from any earlier parse.
        extraEntries = new HashMap();
        Map dictMap = annotDict.getMap();
        Set set = dictMap.keySet();
        Iterator iterator = set.iterator();
        int code = -1;

        while (iterator.hasNext()) {
            key = (PDFObject) iterator.next();
            oldValue = (PDFObject) dictMap.get(key);
            value = (PDFObject) content.originDoc.reader
                    .resolveReference(oldValue);
            if (value instanceof PDFNull)
                continue;
            keyValue = ((PDFName) key).getString();
            // Each case below is chosen by the code PdfNameCodes returns for the key's name.
            code = PdfNameCodes.codeOf(keyValue);
            switch (code) {
                case 102:
                    setTitle(((PDFString) value).getString());
                    break;
                case 136:
                    setContents(((PDFString) value).getString());
                    break;
                case 137:
                    setSubject(((PDFString) value).getString());
                    break;
                case 138:
                    setAnnotName(((PDFString) value).getString());
                    break;
                case 139:
                    setFlags(((PDFInteger) value).getInt());
                    break;
                case 140:
                    // A rectangle given in any other form is ignored; rectArray keeps the resolved
                    // array while setRect gets the rectangle readAnnotRect builds from it.
                    if (value instanceof PDFArray) {
                        rectArray = (PDFArray) content.originDoc.reader
                                .resolveReference(value);
                        setRect(readAnnotRect((PDFArray) value, content));
                    }
                    break;
                case 188:
                    ArrayList colorArray = (ArrayList) ((PDFArray) value).getList();
                    // no component: the annotation has no colour
                    if (colorArray.isEmpty())
                        break;
                    // Missing or non-number components stay 0, so two components give red and
                    // green with blue at 0.
                    double r = 0.0f, g = 0.0f, b = 0.0f;
                    if (colorArray.get(0) instanceof PDFNumber)
                        r = ((PDFNumber) colorArray.get(0)).getVal();
                    // one component is a grey level
                    if (colorArray.size() == 1)
                        g = b = r;
                    if (colorArray.size() > 1 && colorArray.get(1) instanceof PDFNumber)
                        g = ((PDFNumber) colorArray.get(1)).getVal();
                    if (colorArray.size() > 2 && colorArray.get(2) instanceof PDFNumber)
                        b = ((PDFNumber) colorArray.get(2)).getVal();
                    // four components are cyan, magenta, yellow and black
                    if (colorArray.size() == 4 && colorArray.get(3) instanceof PDFNumber) {
                        // Example: [0 0.5 0.5 0.2] gives r = 1 - min(1, 0 + 0.2) = 0.8 and g = b =
                        // 1 - min(1, 0.7) = 0.3; each sum is capped at 1 so no result falls below
                        // 0.
                        double k = ((PDFNumber) colorArray.get(3)).getVal();
                        r = 1 - Math.min(1, r + k);
                        g = 1 - Math.min(1, g + k);
                        b = 1 - Math.min(1, b + k);
                    }
                    // Components outside 0 to 1 make the Color constructor throw
                    // IllegalArgumentException.
                    Color c = new Color((float) r, (float) g, (float) b);
                    setColor(c);
                    break;
                case 143:
                    // Only a dictionary is read; inside it, entries are resolved but PDFNull
                    // values are not skipped, and keys with other codes are ignored.
                    if (value instanceof PDFDict) {
                        PDFObject key1, value1, oldValue1;
                        List tempValueList;
                        Object[] keySet1 = null;

                        Map dictMap1 = ((PDFDict) value).getMap();
                        Set set1 = dictMap1.keySet();
                        Iterator iterator1 = set1.iterator();
                        int code1 = -1;

                        while (iterator1.hasNext()) {

                            key1 = (PDFObject) iterator1
                                    .next();
                            oldValue1 = (PDFObject) ((PDFDict) value)
                                    .getMap().get(key1);
                            value1 = (PDFObject) content.originDoc.reader
                                    .resolveReference(oldValue1);

                            String keyValue1 = ((PDFName) key1)
                                    .getString();

                            code1 = PdfNameCodes.codeOf(keyValue1);
                            switch (code1) {
                                // The value must be a name, or the cast fails; a name matching
                                // none of the listed strings gives border style 0.
                                case 96:
                                    String keyValueString = ((PDFName) value1)
                                            .getString();
                                    if (keyValueString.equals("")) {

                                        setBorderStyle(1);
                                    } else if (keyValueString.equals("")) {
                                        setBorderStyle(2);
                                    } else if (keyValueString.equals("")) {
                                        setBorderStyle(3);
                                    } else if (keyValueString.equals("")) {
                                        setBorderStyle(4);
                                    } else {
                                        setBorderStyle(0);
                                    }

                                    break;

                                case 144:
                                    if (value1 instanceof PDFNumber)
                                        setBorderWidth(((PDFNumber) value1).getVal());
                                    break;
                                case 145:
                                    if (value1 instanceof PDFArray) {
                                        PDFArray arr = (PDFArray) value1;
                                        tempValueList = arr.getList();
                                        keySet1 = tempValueList.toArray();
                                        // Each element must be a number and is converted with
                                        // getInt, so for example [3 2] becomes {3, 2}.
                                        int[] dashPrint = new int[keySet1.length];
                                        for (int itrr = 0; itrr < keySet1.length; itrr++) {
                                            dashPrint[itrr] = ((PDFNumber) keySet1[itrr])
                                                    .getInt();
                                        }

                                        setDashPattern(dashPrint);
                                    }

                                    break;
                            }
                        }

                    }
                    break;
                case 109:
                    if (value instanceof PDFDict) {
                        PDFDict temp = (PDFDict) value;
                        // This keeps the parsed dictionary's own map rather than a copy, so later
                        // puts in set also change that dictionary; the map must be a HashMap or
                        // the cast fails.
                        appearanceRefs = (HashMap) temp.map;
                    }
                    break;
                case 142:
                    if (value instanceof PDFDict) {
                        PDFDict temp = (PDFDict) value;
                        // The popup dictionary is parsed into a new popup annotation with the same
                        // content; a Parent key in it makes setPopup link the popup back to this
                        // annotation.
                        PDFPopUpAnnot annot = new PDFPopUpAnnot();
                        annot.parseAnnotation(temp, content);
                        boolean isChild = false;
                        if (temp.map
                                .containsKey(new PDFName("Parent")))
                            isChild = true;
                        setPopup(annot, isChild);
                    }
                    break;
                default:
                    if (reservedKeys.containsKey(keyValue)) {
                        break;
                    }
                    // A resolved value whose objNumber is 0 is kept itself; otherwise the original
                    // dictionary entry is kept, so set can remap it through updateIndirectRefs.
                    extraEntries.put(key, value.objNumber == 0 ? value
                            : oldValue);
                    break;
            }

        }

        // The dictionary is kept with object number 0, and set later writes the popup and
        // appearance entries into it.
        annotDict.setObjectNumber(0);
        this.annotDict = annotDict;
    }

    public synchronized void setRolloverAppearance(PDFFormCanvas rolloverAppearance) {
        this.rolloverAppearance = rolloverAppearance;
    }

    public synchronized PDFFormCanvas getRolloverAppearance() {
        return rolloverAppearance;
    }

    /**
     * Starts from the base clone and replaces the popup, lists, canvases, maps and dictionary with
     * copies; the two HashMaps are cloned shallowly, so their keys and values stay shared with the
     * original.
     */
    @Override
    protected Object clone() {
        MarkupAnnot copy = (MarkupAnnot) super.clone();
        if (popup != null) {
            copy.popup = (PDFPopUpAnnot) this.popup
                    .clone();
            // A popup that pointed at the original now points at the copy, so the copy's popup
            // does not refer back to this annotation.
            if (popup.parentAnnot != null)
                copy.popup.parentAnnot = copy;
        }
        ObjectListCopier copier = new ObjectListCopier();
        copy.replies = (ArrayList) copier.copyObjects(replies);
        copy.children = (ArrayList) copier.copyObjects(children);
        copy.quadPoints = (ArrayList) copier.copyObjects(quadPoints);
        copy.vertices = (ArrayList) copier.copyObjects(vertices);
        copy.inkLists = (ArrayList) copier.copyObjects(inkLists);
        copy.lineEndings = (ArrayList) copier
                .copyObjects(lineEndings);
        copy.highlights = (ArrayList) copier.copyObjects(highlights);
        copy.markers = (ArrayList) copier.copyObjects(markers);

        if (normalAppearance != null)
            copy.normalAppearance = (PDFFormCanvas) this.normalAppearance
                    .clone();
        if (rolloverAppearance != null)
            copy.rolloverAppearance = (PDFFormCanvas) this.rolloverAppearance
                    .clone();
        if (downAppearance != null)
            copy.downAppearance = (PDFFormCanvas) this.downAppearance.clone();

        if (extraEntries != null)
            copy.extraEntries = (HashMap) extraEntries.clone();

        if (appearanceRefs != null)
            copy.appearanceRefs = (HashMap) appearanceRefs.clone();

        if (annotDict != null)
            copy.annotDict = (PDFDict) annotDict.clone();

        return copy;
    }

}
