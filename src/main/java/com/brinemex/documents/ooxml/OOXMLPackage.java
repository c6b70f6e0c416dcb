/*
 * Opens an Office Open XML package through openxml4j, from a file name or a stream, and caches its
 * part list. Callers can then look parts up by name or follow relationships from one part to
 * another. The file-name constructor lets the superclass set up the inherited fileStream and then
 * opens the package from it. The lookup methods need a package that opened successfully.
 */
package com.brinemex.documents.ooxml;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.documents.enums.FileAccess;
import com.brinemex.documents.office.DocumentPackage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.openxml4j.exceptions.InvalidFormatException;
import org.openxml4j.exceptions.OpenXML4JException;
import org.openxml4j.opc.PackagePart;
import org.openxml4j.opc.PackageRelationship;
import org.openxml4j.opc.PackagingURIHelper;

public class OOXMLPackage extends DocumentPackage 
{
	protected List<PackagePart> packageparts_List;
	protected org.openxml4j.opc.Package documentPackage = null; 
	/**
	 * This is a linear, exact comparison against each part name's string form. It returns null
	 * when no part matches, and it needs packageparts_List to have been filled by openPackage.
	 */
	public PackagePart getPartbyName(String partName)
	{
		for(Iterator<PackagePart> IT=packageparts_List.iterator();IT.hasNext();)
		{
			PackagePart pp = IT.next();
			if(pp.getPartName().toString().equals(partName))
			{
				return pp;
			}
		}
		return null;
	}

	/**
	 * Returns the part a relationship of the given source part points to; the target is resolved
	 * against the source part's name.
	 */
	public PackagePart getRelatedPart(PackagePart sourcePart, PackageRelationship relationship) throws InvalidFormatException
	{
		return documentPackage.getPart(PackagingURIHelper.createPartName(relationship.getTargetURI(), sourcePart));
	}
		
	/**
	 * Returns null for a null wrapper or a wrapper with no underlying part; otherwise it returns
	 * that part's own input stream.
	 */
	public InputStream getPartStream(OOXMLPackagePart pp) throws IOException
	{
		InputStream is = null;
		if(pp==null)
		{
			return null;
		}
		if(pp.getPackagePart()!=null)
			is = pp.getPackagePart().getInputStream();
		return is;
	}
	
	protected boolean docLoaded;
	public OOXMLPackage(String filename, FileAccess access) 
		throws FileNotFoundException, IOException, IllegalArgumentException, OpenXML4JException, DocumentStudioException 
	{
		super(filename, access);
		// docLoaded stays false unless openPackage obtains a package.
		docLoaded = false;
		packageparts_List = null;
		openPackage(fileStream);
	}
	
	public OOXMLPackage(InputStream fileStream, FileAccess access)throws IllegalArgumentException, 
		IOException, OpenXML4JException, DocumentStudioException 
	{
		super(fileStream, access);
		docLoaded = false;
		packageparts_List = null;
		openPackage(fileStream);
}

	private void openPackage(InputStream pkgis) throws IOException, IllegalArgumentException, OpenXML4JException, DocumentStudioException 
	{
		// The part list is fetched once, right after opening, and getPartbyName reuses it.
		documentPackage = org.openxml4j.opc.Package.open(pkgis);
		if(documentPackage!=null)
		{
			packageparts_List = documentPackage.getParts();//retrieve package parts
			docLoaded = true;
		}
	}

	@Override
	public void close() throws IOException
	{
		// After this, documentPackage is null, so getRelatedPart needs a new package before it can
		// be used again.
		documentPackage.close();
		documentPackage = null;
		docLoaded = false;
	}
}
