/*
 * Wraps one openxml4j PackagePart with its owning OOXMLPackage, a type string, a target URI and a
 * map of related wrappers keyed by string. OOXMLPackage.getPartStream reads through the wrapped
 * part.
 */
package com.brinemex.documents.ooxml;

import java.util.HashMap;
import java.util.Iterator;

import org.openxml4j.opc.PackagePart;

public class OOXMLPackagePart 
{

	protected PackagePart packagePart = null;
	protected String type;
	protected HashMap<String, OOXMLPackagePart> partRelationshipsMap = new HashMap<String, OOXMLPackagePart>();
	protected String targetURI;
	protected OOXMLPackage docPackage = null;
	public void setTargetURI(String targetURI) 
	{
		this.targetURI = targetURI;
	}
	public void setPackagePart(PackagePart packagePart)
	{
		this.packagePart = packagePart;
	}
	public String getType() 
	{
		return type;
	}	
	/**
	 * Nothing in this class assigns this field, so getRelationships returns null unless something
	 * else sets it.
	 */
	protected Iterator<OOXMLPackagePartRelationship> relationshipsIT = null;
	
	public Iterator<OOXMLPackagePartRelationship> getRelationships() 
	{
		return relationshipsIT;
	}

	public PackagePart getPackagePart()
	{
		return packagePart;
	}
	public void setType(String type)
	{
		this.type = type;
	}
	public String getTargetURI() 
	{
		return targetURI;
	}
	public HashMap<String, OOXMLPackagePart> getPartRelationshipsMap() 
	{
		return partRelationshipsMap;
	}
	
	public OOXMLPackagePart(OOXMLPackage docPackage, PackagePart pp)
	{
		setPackagePart(pp);
		this.docPackage = docPackage;
	}
	
}
