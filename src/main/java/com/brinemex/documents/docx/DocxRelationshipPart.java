/*
 * Builds, for one package part, a map from each relationship id to a child DocxRelationshipPart,
 * plus an iterator over DocxPartRelationship records that describe those relationships. The
 * constructor runs buildRelationMapping right after the superclass setup. Each child part built
 * there runs its own mapping in its constructor, so the walk descends through every target part
 * that resolves. A hyperlink relationship gets a child with no package part, which ends the
 * descent at that point.
 */
package com.brinemex.documents.docx;

import com.brinemex.documents.ooxml.OOXMLPackagePart;
import com.brinemex.documents.ooxml.OOXMLPackagePartRelationship;

import java.util.ArrayList;

import org.openxml4j.exceptions.InvalidFormatException;
import org.openxml4j.opc.PackagePart;
import org.openxml4j.opc.PackageRelationship;
import org.openxml4j.opc.PackageRelationshipCollection;

class DocxRelationshipPart extends OOXMLPackagePart
{

	protected void buildRelationMapping() throws InvalidFormatException
	{

		// Hyperlink children are created with a null package part, so they return here with
		// neither a map nor an iterator built.
		if (getPackagePart() == null)
			return;
		// maps each relationship id to a part; hyperlinks have no package part
		PackageRelationshipCollection collection = getPackagePart()
				.getRelationships();

		ArrayList<OOXMLPackagePartRelationship> relationshipsList = new ArrayList<OOXMLPackagePartRelationship>();
		DocxDocumentPackage pack = (DocxDocumentPackage) docPackage;
		for (PackageRelationship rel : collection)
		{

			DocxRelationshipPart part = null;
			PackagePart packagePart = null;

			if (rel
					.getRelationshipType()
					.equals(
							"http://schemas.openxmlformats.org/officeDocument/2006/relationships/hyperlink"))
			{
				part = new DocxRelationshipPart(pack, null);
				part.type = "HYPERLINK";
			} else
			{
				// Targets are looked up by the string form of the relationship's target URI.
				packagePart = docPackage.getPartbyName(rel.getTargetURI()
						.toString());
				// An unresolved target is skipped, and the scan goes on with the next
				// relationship.
				if(packagePart == null)
					continue;
				part = new DocxRelationshipPart(pack,packagePart);
				part.type = "FILE";
			}

			part.targetURI = rel.getTargetURI().toString();
			partRelationshipsMap.put(rel.getId(), part);

			DocxPartRelationship partRelationShip = new DocxPartRelationship();
			partRelationShip.setId(rel.getId());
			partRelationShip.setRelationshipType(rel.getRelationshipType());
			partRelationShip.setTargetURI(rel.getTargetURI().toString());

			relationshipsList.add(partRelationShip);

		}
		// Built after the loop, so the iterator lists hyperlinks and resolved targets but not the
		// skipped relationships.
		relationshipsIT = relationshipsList.iterator();
		
	}


	public DocxRelationshipPart(DocxDocumentPackage pack, PackagePart contentPart)
			throws InvalidFormatException
	{
		super(pack, contentPart);
		buildRelationMapping();
	}

}
