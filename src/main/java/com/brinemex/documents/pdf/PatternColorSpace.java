/*
 * Color space that, after the base constructor runs, scans an array form for a Pattern name. When
 * it finds one, it sets typeCode to 27 and picks colorType 28, 29 or 30 from a DeviceGray,
 * DeviceRGB or DeviceCMYK second element.
 */
package com.brinemex.documents.pdf;

import java.io.IOException;

class PatternColorSpace extends PdfColorSpace {

	/**
	 * Get the underlying color type color space
	 * @param colorSpaceObject
	 * @throws IOException, PDFException
	 */
	private void resolveColorSpace(Object colorSpaceObject) throws IOException, PDFException {
		if ( colorSpaceObject instanceof PDFArray ) {
			PDFArray array = (PDFArray) colorSpaceObject;
			for ( int j = 0; j < array.getList().size(); j++ ) {
				PDFObject mainObject = (PDFObject) array.getList().get( j ); 
				// Follows chains of indirect references until a direct object or null remains.
				while  ( mainObject instanceof PDFIndirectReference ) {
					mainObject = baseDevice.getObject( mainObject );
				}
				if ( ( mainObject != null ) && ( mainObject instanceof PDFName ) && ( ( (PDFName) mainObject ).getString().equals("Pattern") )  ) {
					typeCode = 27;
					// Only the second element is checked. An unknown name lets the scan continue,
					// a known one ends it, and a second element that is not a direct name leaves
					// colorType unchanged.
					if ( (array.getList().size() > 1) && ( array.getList().get(1) instanceof PDFName ) ) {
						PDFName name = ( PDFName ) array.getList().get(1);
						if ( name.getString().equals( "DeviceGray" ) )
							colorType = 28;
						else if ( name.getString().equals( "DeviceRGB" ) )
							colorType = 29;
						else if ( name.getString().equals( "DeviceCMYK" ) )
							colorType = 30;
						else
							continue;
						break;
					}
				}
			}
		}
		
	}
	
	PatternColorSpace( Object colorSpaceObject, PageContentRenderer baseRenderer ) throws IOException, PDFException {
		super( colorSpaceObject, baseRenderer );
		resolveColorSpace( colorSpaceObject );
	}

}
