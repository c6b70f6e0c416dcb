/*
 * Declares an empty package-private subclass that adds nothing to OOXMLPackagePartRelationship.
 */
package com.brinemex.documents.docx;

import com.brinemex.documents.ooxml.OOXMLPackagePartRelationship;

class DocxPartRelationship extends OOXMLPackagePartRelationship
{
}
