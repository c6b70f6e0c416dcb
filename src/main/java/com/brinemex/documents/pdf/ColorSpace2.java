/*
 * Models a PDF color space by turning a color space name or array into a type code, a color space
 * code and a component count, resolving indirect objects through the renderer held in baseDevice.
 * processCIEbasedColorspace dispatches on the array's leading name: ICC-based arrays go to
 * processICCBasedColorSpace, and DeviceN and Separation arrays get a DeviceNColorSpace tint
 * transform. validateColor collects component names into rgbList or cmykList, and
 * translateValidColorsData later uses them to widen image bytes into full 3- or 4-byte pixels.
 * getFunction and getFunctions build function objects and record functionType, which
 * getAltImageBytes reads together with type to choose how indexed image bytes are mapped.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.ooxml.OOXMLPackagePartRelationship;

import java.io.IOException;

/**
 * Base class for the PDF color spaces.
 */
class ColorSpace2 {
	
	/**
	 * Returns whether the indexed data has already been translated.
	 * 
	 * @return
	 */
	protected boolean isIndexedDataTranslated() {
		return this.indexedTranslated;
	}
	
	/**
	 * Sets up this color space from the given color space array.
	 * 
	 * @param colorSpace
	 */
	protected void processCIEbasedColorspace(PDFObject colorSpace, boolean setBase) throws IOException, PDFException
	{		
		// The cast is a precondition: a non-array argument throws ClassCastException rather than
		// being ignored.
		PDFArray colorArray = (PDFArray) colorSpace;
		// Only a name in the first slot is examined; any other first element leaves all state
		// unchanged.
		if( colorArray.getList().get(0) instanceof PDFName )
		{
			if(((PDFName) colorArray.getList().get(0)).getString().equalsIgnoreCase("ICCBased"))
			{
				processICCBasedColorSpace(colorArray,setBase);
			}
			else if(((PDFName)colorArray.getList().get(0)).getString().equalsIgnoreCase("DeviceN"))
			{
				// DeviceN and Separation both build their tint transform from the whole array with
				// the same renderer, so only type tells the two apart.
				type = ColorSpace2.CS_DEVICE_N;
				tintTransform = new DeviceNColorSpace(colorArray, baseDevice);
			}
			else if(((PDFName)colorArray.getList().get(0)).getString().equalsIgnoreCase("Separation"))
			{				
				type =ColorSpace2.CS_SEPERATION;
				tintTransform = new DeviceNColorSpace(colorArray, baseDevice);
			}
			else if( ((PDFName) colorArray.getList().get(0)).getString().equalsIgnoreCase(""))
				{
					// The base name is applied only when setBase is true; otherwise this branch
					// changes nothing.
					if(setBase)
						setBaseColorspaceName("DeviceGray",setBase);							
				}
				else if(((PDFName) colorArray.getList().get(0)).getString().equalsIgnoreCase(""))
				{
									
					if(setBase)
						setBaseColorspaceName("DeviceRGB",setBase);
				}
		}
	}
	
	/**
	 * Sets up this color space from the given ICC based color space array.
	 * <br>
	 * @param colorArray
	 * @throws PDFException =
	 * @throws IOException  =
	 */
	protected void processICCBasedColorSpace(PDFArray colorArray, boolean setBase) throws PDFException, IOException
	{
		// Stays null unless a branch below fills it, and setBaseColorspaceName ignores a null
		// name.
		String alternateSpace=null;
		PDFDict dict = null;
		
		// Only an indirect reference in the second slot is handled; any other second element
		// leaves the state as it was.
		if(colorArray.getList().get(1) instanceof PDFIndirectReference)
		{
			// dict is set only when the resolved object is a stream, so any other result skips
			// both branches below.
			PDFObject obj = baseDevice.getObject((PDFObject)colorArray.getList().get(1)); 
			if( obj instanceof PDFStream )
				dict = ((PDFStream) obj).streamDict;
			
			// The first branch needs a key in the stream dictionary whose resolved value is not an
			// array, meaning the alternate space is given by name.
			if(dict!=null && dict.map.containsKey(new PDFName(PDFPatternGraphicsState.decodeString(""))) && !(baseDevice.getObject((PDFObject)dict.map.get(new PDFName(PDFPatternGraphicsState.decodeString("")))) instanceof PDFArray))
			{
				PDFObject alternate = (PDFObject) dict.map.get(new PDFName(OOXMLPackagePartRelationship.decodeString("")));
					
				// The alternate may be a direct name or an indirect reference that is resolved and
				// cast to a name.
				if( alternate instanceof PDFName ) 										 
					alternateSpace = ((PDFName)dict.map.get(new PDFName(PDFPatternGraphicsState.decodeString("")))).getString();					
				else if( alternate instanceof PDFIndirectReference )
				{					
					alternateSpace = ((PDFName)baseDevice.getObject(alternate)).getString();
				}
				
				
				// Maps the alternate name to a count and an ICC-based code; for example,
				// DeviceCMYK gives 4 components and code 22.
				if(alternateSpace.equals("DeviceRGB"))		
				{
					numComponents = 3;
					colorSpaceCode = ColorSpace2.CS_RGB_ICCBASED;
				}																
				else if(alternateSpace.equals("DeviceCMYK"))
				{
						
					numComponents = 4;
					colorSpaceCode = ColorSpace2.CS_CMYK_ICCBASED;
				}
				else if(alternateSpace.equals("DeviceGray"))
				{
					numComponents = 1;
					colorSpaceCode = ColorSpace2.CS_GREY_ICCBASED;
				}									
			}
			else if(dict!=null && (!dict.map.containsKey(new PDFName(OOXMLPackagePartRelationship.decodeString(""))) || baseDevice.getObject((PDFObject)dict.map.get(new PDFName(OOXMLPackagePartRelationship.decodeString("")))) instanceof PDFArray) && dict.map.containsKey( new PDFName("")))
			{
				// Without a usable alternate, the integer count picks the plain code and fills in
				// an alternate name: 1 gives 7 with DeviceGray, 3 gives 8 and 4 gives 9; any other
				// count leaves numComponents and colorSpaceCode unchanged.
				int ncomponents =((PDFInteger)((PDFInteger)dict.map.get( new PDFName(""))))
							.getInt();
				
				if(ncomponents == 1)		
				{
					numComponents = 1;
					alternateSpace="DeviceGray";
					colorSpaceCode = ColorSpace2.CS_GREY;
				}
				else if(ncomponents ==3)		
				{
					numComponents = 3;
					alternateSpace="DeviceRGB";
					colorSpaceCode = ColorSpace2.CS_RGB;
				}
				else if(ncomponents ==4)		
				{
					numComponents = 4;
					alternateSpace="DeviceCMYK";
					colorSpaceCode = ColorSpace2.CS_CMYK;
				}
			}
			// The resolved alternate name replaces type and numComponents only when setBase is
			// true.
			if(setBase)
				setBaseColorspaceName(alternateSpace,setBase);
		}
	}

	/**
	 * This method expands the image data to RGB or CMYK by placing each
	 * present component at its position.
	 * 
	 * 
	 */
	protected byte[] translateValidColorsData( byte[] imgdata)
	{
		// Null input returns null without touching either list.
		if( imgdata == null) return null;
		
		byte[] decodedBytes = null;
		
		// rgbList takes precedence, so cmykList is used only when no RGB-group name was ever
		// recorded.
		if( rgbList != null)
		{
			// Each flag marks a component present in the data; a duplicate entry sets the same
			// flag again and changes nothing.
			boolean r=false, g=false, b=false; 
			for(int i=0;i<rgbList.size();i++)
			{				
				if( rgbList.get(i).toString().equalsIgnoreCase(PDFPatternGraphicsState.decodeString("")))
					r = true;
				if( rgbList.get(i).toString().equalsIgnoreCase(OOXMLPackagePartRelationship.decodeString("")))
					g=true;
				if( rgbList.get(i).toString().equalsIgnoreCase(PDFPatternGraphicsState.decodeString("")))
					b=true;
			}
			try
			{
				java.io.ByteArrayOutputStream baout = new
						java.io.ByteArrayOutputStream();
				      
				// The buffer is reused for every pixel, so an absent component keeps its initial
				// zero; with only r and b present, input {10,20,30,40} becomes {10,0,20,30,0,40}.
				byte[] newByte = new byte[]{0x00,0x00,0x00};
				
				int i=0;
				while(i<imgdata.length)
				{
					//RGB is the default order
					if( r == true )
						newByte[0]=imgdata[i++];
					
					if(g == true)
						newByte[1]=imgdata[i++];
					
					if(b == true)
						newByte[2]=imgdata[i++];
					
					// Every pass writes exactly 3 bytes, however many input bytes it consumed.
					baout.write(newByte,0,3);
				}
				// Any exception inside this block, such as reading past the end when the length is
				// not a multiple of the present-component count, leaves decodedBytes null.
				decodedBytes = baout.toByteArray();
				baout.close();
			}
			catch(Exception exception)
			{
				
			}  
		}
		else if( cmykList != null)
		{
			boolean c= false, m=false , y=false,k=false; 
						
			// The else-if chain lets each list entry set at most one flag.
			for(int i=0;i<cmykList.size();i++)
			{
				if( cmykList.get(i).toString().equalsIgnoreCase(OOXMLPackagePartRelationship.decodeString("")))
					c = true;
				else if(cmykList.get(i).toString().equalsIgnoreCase(PDFPatternGraphicsState.decodeString("")))
					m = true;
				else if(cmykList.get(i).toString().equalsIgnoreCase(OOXMLPackagePartRelationship.decodeString("")))
					y = true;
				else if(cmykList.get(i).toString().equalsIgnoreCase(PDFPatternGraphicsState.decodeString("")))
					k= true;
			}
	      
			try
			{
					
				java.io.ByteArrayOutputStream baout = new java.io.ByteArrayOutputStream();
				      			
				// Absent C, M and Y stay 0, while an absent K keeps 0x01.
				byte[] newByte = new byte[] { 0x00,0x00,0x00,0x01};
				//CMYK is the default order
				int i=0;
				while(i<imgdata.length)
				{
					if( c == true )
						newByte[0]=imgdata[i++];
					
					if(m == true)
						newByte[1]=imgdata[i++];
					
					if(y == true)
						newByte[2]=imgdata[i++];
					
					if(k==true)					
						newByte[3]=imgdata[i++];
					
					// Every pass writes exactly 4 bytes, so the output length is 4 times the pixel
					// count.
					baout.write(newByte,0,4);
				}
				decodedBytes = baout.toByteArray();
				baout.close();
			}
			catch(Exception exception)
			{				
			}
		}
		return decodedBytes;
	}

	protected int getFunctionType(PDFDict fnDict)
	{
		// Returns -1 when the dictionary lacks the entry, which getFunction then treats as no
		// known function.
		int type = -1;
		if(fnDict.map.containsKey(new PDFName(OOXMLPackagePartRelationship.decodeString(""))))
		{
			PDFInteger fType = (PDFInteger)((PDFDict)fnDict).map.get(new PDFName(PDFPatternGraphicsState.decodeString("")));
							
			type = fType.getInt();
		}
		return type;
	}
	
	/**
	 * This method records the given color component name and updates the
	 * component count and color space code. The colors are marked invalid
	 * if the name does not fit the components recorded so far.
	 * 
	 * @param colorName
	 */
	protected void validateColor(PDFName colorName)
	{
		// The three name groups set codes 12 (one component), 11 (three) and 10 (four); a name
		// from one group after another group was recorded marks the colors invalid and returns.
		// For example, code 11 followed by a four-component name fails the check below.
		if(colorName.getString().equalsIgnoreCase(OOXMLPackagePartRelationship.decodeString("")))
		{
			if( (colorSpaceCode == 11) || 
					(colorSpaceCode == 10) ){
				validColors = false;
				return;
			}
			
			numComponents = 1;
			colorSpaceCode = 12;
			validColors = true;
			
			if( rgbList == null )
			{
				rgbList = new java.util.ArrayList();
			}
			// Names are appended in call order and duplicates are kept; this one-component group
			// also uses rgbList.
			rgbList.add( colorName.getString());
		}
		else if( colorName.getString().equalsIgnoreCase(PDFPatternGraphicsState.decodeString("")) || 
				colorName.getString().equalsIgnoreCase(OOXMLPackagePartRelationship.decodeString("")) || 
				colorName.getString().equalsIgnoreCase(PDFPatternGraphicsState.decodeString("")) )
		{
			if( (colorSpaceCode == 12) || 
					(colorSpaceCode == 10)	) 
			{								
				validColors = false;
				return;
			}
			
			
			numComponents = 3;
			colorSpaceCode = 11;
			validColors = true;
			if( rgbList == null )
			{
				rgbList = new java.util.ArrayList();
			}
			rgbList.add( colorName.getString());
		}
		else if( colorName.getString().equalsIgnoreCase(OOXMLPackagePartRelationship.decodeString("")) || 
				colorName.getString().equalsIgnoreCase(PDFPatternGraphicsState.decodeString("")) || 
				colorName.getString().equalsIgnoreCase(OOXMLPackagePartRelationship.decodeString("")) ||
				colorName.getString().equalsIgnoreCase(PDFPatternGraphicsState.decodeString("")))
		{
			if( (colorSpaceCode == 12) || 
					(colorSpaceCode == 11) ) 
			{								
				validColors = false;
				return;
			}
			
			numComponents = 4;
			colorSpaceCode = 10;
			validColors = true;
			if( cmykList == null )
				cmykList = new java.util.ArrayList();
			cmykList.add( colorName.getString());
		}
		else
			validColors = false;
	}
	
	
	/** Device color spaces */
	public static final int CS_DEVICE_GRAY = 1;
	public static final int CS_DEVICE_RGB = 2;
	public static final int CS_DEVICE_CMYK = 3;
	
	/** Indexed with DeviceRGB*/
	public static final int CS_INDEXED_RGB = 23;
	/** Indexed with other color spaces*/
	public static final int CS_INDEXED_CS = 25;
	
	/** ICC Based*/
	public static final int CS_RGB_ICCBASED = 21;
	/** RGB Based*/
	public static final int CS_RGB = 8;
	
	/**Grey Based*/
	public static final int CS_GREY_ICCBASED = 20;
	public static final int CS_GREY = 7;
	
	/**CMYK Based*/
	public static final int CS_CMYK = 9;
	public static final int CS_CMYK_ICCBASED = 22;
	
	public static final int CS_DEVICE_N = 61;
	public static final int CS_SEPERATION = 62;
	/**
	 * Set by the process methods and validateColor; validateColor uses 10, 11 and 12, which differ
	 * from the CS_ constants.
	 */
	int numComponents,colorSpaceCode;
	ColorSpace2 parentSpace;
	
	/**
	 * Holds a CS_ constant, or 4, 5 or 6 when set by setBaseColorspaceName.
	 */
	int type;
	protected boolean validColors = false;
	/**
	 * Raw lists of component name strings, filled by validateColor and read by
	 * translateValidColorsData.
	 */
	protected java.util.ArrayList rgbList,cmykList;
	PDFStream stream;
	
	PDFFunction function;
	/**
	 * Set only for DeviceN and Separation arrays.
	 */
	ColorSpace2 tintTransform;
	int mode;
	protected ContentStreamRenderer baseDevice;
	
	/**
	 * Stays -1 until getFunction runs, then holds the type of the last function read.
	 */
	int functionType = -1;
	
	String baseColorSpaceName=null;
	
	boolean indexedTranslated=false;
	
	ColorSpace2()
	{
	}
	
	/**
	 * The getAlternateColorSpaceName method returns the name of the alternate color
	 * space of the given color space.
	 * @param alternateColorSpace = color space name or array.
	 * 
	 * @return
	*/
	protected  PDFName getAlternateColorSpaceName( PDFObject alternateColorSpace) 
				throws IOException, PDFException
	{
		// Null is returned for anything that is neither a name nor an array, and for arrays of
		// other sizes.
		PDFName aName = null;
		
		if( alternateColorSpace instanceof PDFName )
		{
			aName = (PDFName)alternateColorSpace;
		}
		else if( alternateColorSpace instanceof PDFArray )
		{
			PDFArray aArray = (PDFArray)alternateColorSpace;
			// A one-element array must hold a name, or the cast throws.
			if( aArray.getList().size() == 1 )
			{
				aName = (PDFName)aArray.getList().get( 0 );
			}
			else if( aArray.getList().size() == 2 )
			{
				// With a reference in the second slot, the resolved dictionary, or a stream's
				// dictionary, provides the name; a stream is also kept in the stream field.
				if( aArray.getList().get( 1 ) instanceof PDFIndirectReference )
				{
					alternateColorSpace = baseDevice.getObject( 
							(PDFObject)aArray.getList().get( 1 ) );
					if( alternateColorSpace instanceof PDFDict )
					{
						if( ((PDFDict)alternateColorSpace).map.containsKey( new PDFName( 
								OOXMLPackagePartRelationship.decodeString("") ) ) )
						{
							aName = (PDFName)((PDFDict)alternateColorSpace).map.get(
									new PDFName( PDFPatternGraphicsState.decodeString("") ) );
						}
					}
					else if( alternateColorSpace instanceof PDFStream )
					{
						stream = (PDFStream)alternateColorSpace;
					if( ((PDFStream)alternateColorSpace).streamDict.map.containsKey( new PDFName(
								OOXMLPackagePartRelationship.decodeString("") ) ) )
						{
							aName = (PDFName)((PDFStream)alternateColorSpace).streamDict.map.get(
									new PDFName( PDFPatternGraphicsState.decodeString("") ) );
						}
					}
				}
				else if( aArray.getList().get( 0 ) instanceof PDFName )
				{
					aName = (PDFName)aArray.getList().get( 0 );
				}
			}
		}
		return aName;
	}
	
	/**
	 * 
	 * @param _type = the color space type
	 */
	ColorSpace2( int _type )
	{
		type = _type;
	}

	/**
	 * This method maps the given image bytes through the function of this
	 * color space for indexed color spaces.
	 * 
	 * @param baImage
	 * @return
	 */
	protected byte[] getAltImageBytes( byte[] baImage)
	{
		// Only function types 0 and 2 combined with type 23 or 25 map the bytes; any other
		// combination returns the input array itself.
		if(functionType == 0)
		{
			if( type == ColorSpace2.CS_INDEXED_RGB )
			{
				SampledFunction samplefunc = (SampledFunction)function;
				return samplefunc.getAltImageBytes( baImage );
			}
			else if( type == ColorSpace2.CS_INDEXED_CS )
			{
				SampledFunction samplefunc = (SampledFunction)function;
				return samplefunc.getAltImageBytes( baImage );
			}
		}
		else if( functionType == 2)
		{
			if( type == ColorSpace2.CS_INDEXED_RGB )
			{
				ExponentialFunction expfunc = (ExponentialFunction)function;
				return expfunc.getAltImageBytes( baImage );
			}
			else if( type == ColorSpace2.CS_INDEXED_CS )
			{
				ExponentialFunction expfunc = (ExponentialFunction)function;
				return expfunc.getAltImageBytes( baImage );
			}
		}
		return baImage;
	}

	/**
	 * This method returns the function based on the function type of the given
	 * type of the given PDFObject.
	 * @param fnObject
	 * @return
	 * @throws PDFException
	 * @throws IOException
	 */
	protected PDFFunction getFunction( PDFObject fnObject) throws PDFException, IOException
	{
		// Resolving first lets the function be given directly or by reference.
		fnObject = (PDFObject)baseDevice.getObject(fnObject);
		PDFFunction pFunc = null;
		// A stream yields only a sampled function (type 0), and a dictionary yields type 2 or 3;
		// anything else returns null, though functionType is still updated.
		if( fnObject instanceof PDFStream )
		{
			PDFStream fnStream = (PDFStream)fnObject;
			functionType = getFunctionType( fnStream.streamDict );
			if(functionType == 0)
			{
				pFunc = new SampledFunction((PDFStream)fnObject);
			}
		}
		else if( fnObject instanceof PDFDict )
		{
			PDFDict fnDict = (PDFDict)fnObject;
			functionType = getFunctionType( fnDict );
			if( functionType == 2 )
				pFunc = new ExponentialFunction( (PDFDict)fnObject );
			else if( functionType == 3 )
			{
				// The sub-functions are built before the stitching function and passed to it.
				pFunc = new PDFStitchingFunction( fnDict, getFunctions( fnDict ));
				functionType = 3; // reading the sub-functions left their own type here
			}
		}
		return pFunc;
	}
	
	/**
	 * The getFunctions method returns an array of the functions listed in the
	 * given dictionary, or null if it has none.
	 * 
	 * @return
	 */
	protected PDFFunction[] getFunctions( PDFDict obj) throws PDFException, IOException
	{
		PDFObject funcObject;
		PDFFunction[] functions = null;
		PDFObject refObject;
		// Returns null when the dictionary has no such entry.
		if( obj.map.containsKey( new PDFName( OOXMLPackagePartRelationship.decodeString("") ) ) )
		{
			funcObject = (PDFObject)obj.map.get( new PDFName( PDFPatternGraphicsState.decodeString("") ) );
			refObject = (PDFObject)baseDevice.getObject( funcObject );
			PDFArray ref = null;
			// A second resolution handles a reference that itself resolves to another reference.
			if( refObject instanceof PDFIndirectReference )
				ref = (PDFArray)baseDevice.getObject( refObject );
			else if( refObject instanceof PDFArray )
				ref = (PDFArray)refObject;
			
			if( ref != null )
			{
				// The array matches the list length, and entries are null where getFunction
				// recognizes no function.
				functions = new PDFFunction[ ref.getList().size() ];				
				for( int i =0; i<ref.getList().size(); i++ )
				{
					functions[i] = getFunction((PDFObject)ref.getList().get( i));
				}
			}
		}
		else
			return null;
		return functions;		
	}
	
	
	/**
	 * Despite the parameter name, this only stores the flag that isIndexedDataTranslated reports.
	 */
	protected void setIndexedTranslated( boolean setBase )
	{
		indexedTranslated = setBase;
	}
	
	/**
	 * Only a name is classified here; arrays are left to the process methods, and an unknown name
	 * leaves type and numComponents at 0.
	 */
	ColorSpace2( Object colorSpace, ContentStreamRenderer device ) throws IOException, PDFException
	{
		baseDevice = device;
		if( colorSpace != null && colorSpace instanceof PDFName )
		{
			String name = ((PDFName)colorSpace).getString();
			if( name.equals("DeviceGray") || name.equals("") )
			{
				numComponents = 1;
				type = ColorSpace2.CS_DEVICE_GRAY;
			}
			else if( name.equals("DeviceRGB") || name.equals(OOXMLPackagePartRelationship.decodeString("")) )
			{
				numComponents = 3;
				type = ColorSpace2.CS_DEVICE_RGB;
			}
			else if( name.equals("DeviceCMYK") || name.equals(PDFPatternGraphicsState.decodeString("")) )
			{
				numComponents = 4;
				type = ColorSpace2.CS_DEVICE_CMYK;
			}
		}
	}
	
	
	/**
	 * Sets the component count and type from the given base color space name.
	 * <br>
	 * @param name =
	 * @param setBase =
	 */
	protected void setBaseColorspaceName( String name,boolean setBase)
	{
		// A null name or a false setBase leaves the state unchanged; the base types used are 4 for
		// gray, 5 for RGB and 6 for CMYK.
		if(name != null)
		{
		if(setBase)
		{
			if(name.equals("DeviceRGB") || name.equals(OOXMLPackagePartRelationship.decodeString("")))
			{
				numComponents = 3;
				type = 5;
			}
			else if(name.equals("DeviceCMYK") || name.equals(PDFPatternGraphicsState.decodeString("")))
			{
				numComponents = 4;
				type = 6;
			}
			else if(name.equals("DeviceGray") || name.equals(""))
			{
				numComponents = 1;
				type = 4;
			}								
		 }
	   }
	}
}
