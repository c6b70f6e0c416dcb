/*
 * Wraps an openxml4j package part and indexes its outgoing relationships as it is built. After the
 * base constructor runs, buildRelationMapping walks the part's relationships: hyperlinks become
 * partless HYPERLINK wrappers, targets found by name become FILE wrappers, and each kept wrapper
 * is stored in partRelationshipsMap under its relationship id with a record added to the list
 * behind relationshipsIT. Because FILE wrappers are DocxPackageParts too, building one recursively
 * maps every part they reach.
 */
package com.brinemex.documents.docx;

import com.brinemex.documents.ooxml.OOXMLPackagePart;

import java.util.ArrayList;
import java.util.Iterator;

import org.openxml4j.exceptions.InvalidFormatException;
import org.openxml4j.opc.PackagePart;
import org.openxml4j.opc.PackageRelationship;
import org.openxml4j.opc.PackageRelationshipCollection;

class DocxPackagePart extends OOXMLPackagePart
{

    protected void buildRelationMapping() throws InvalidFormatException {

        // Partless wrappers, as made for hyperlinks, have nothing to map, which also ends the
        // recursion at them.
        if (this.getPackagePart() == null)
        	return;

        PackageRelationshipCollection relationCollection = this.getPackagePart().getRelationships();

        ArrayList arrayList = new ArrayList();

        DocxPackagePart partObj;

        PackagePart part = null;
        DocxPackagePartRelationship packPartRel;

        DocxPackage api = (DocxPackage) docPackage;

        // Iterate through the collection of relationships and get the related parts
        for (Iterator iter = relationCollection.iterator(); iter.hasNext();)
        {
            PackageRelationship relObj = (PackageRelationship)iter.next();
             partObj = null;
             part = null;

            if(relObj.getRelationshipType().equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/hyperlink")) {
                partObj = new DocxPackagePart(api, null);
                partObj.type = "HYPERLINK";
            }   else   {
                part = docPackage.getPartbyName(relObj.getTargetURI().toString());
                if(part == null) {
                    // Unresolved targets are skipped entirely, appearing in neither the map nor
                    // the relationship list.
                    continue;
                }
                partObj = new DocxPackagePart(api, part);
                partObj.type = "FILE";

            }


            partObj.targetURI = relObj.getTargetURI().toString();

            partRelationshipsMap.put(relObj.getId(), partObj);

            packPartRel = new DocxPackagePartRelationship();
            packPartRel.setId(relObj.getId());
            packPartRel.setRelationshipType(relObj.getRelationshipType());
            packPartRel.setTargetURI(relObj.getTargetURI().toString());
            arrayList.add(packPartRel);


        }


        relationshipsIT = arrayList.iterator();

    }

    /**
     * Wraps the given package part and builds its relationship mapping
     */
    public DocxPackagePart(DocxPackage docxPack, PackagePart part) throws InvalidFormatException
    {
        super(docxPack, part);

        buildRelationMapping();

    }


  
}
