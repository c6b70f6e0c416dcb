package com.brinemex.documents.pdf;

import com.brinemex.documents.OCRSettings;
import com.brinemex.documents.dom.TableCell;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * <code>PdfColorSpace</code> implements the method for supporting different  color spaces for the PDF file.
 */
class PdfColorSpace {


	/**
	 * Stores the names of the valid RGB or gray color components
	 */
	protected ArrayList rgbList;

	/**
	 * Name of the Colorspace. 
	 * Most commonly used color spaces are predefined, that is DeviceGray, DeviceRGB, and DeviceCMYK. 
	 * The two special color spaces Pattern and Indexed do not occur in the resource dictionary but are used as values of
	 * the ColorSpace entry in an image or shading dictionary.
	 *<P>PDF 1.3 :Other names may be used for additional color spaces that are installed in the PDF viewer. 
	 * These may be CalGray , CalRGB, Lab, ICCBased , Separation , or DeviceN.
	 * While not required to be defined by the PDF Reference, 
	 *implementations must nevertheless reserve the names Indexed, Pattern, and the names of device color spaces.
	 */
	String colorSpaceName;

	/**
	 * Colorspace type integer value. 
	 */
	int colorType;

	/**
	 * Number of color components in the Color space
	 */
	int colorComponents;

	/**
	 * PDFFunction object holds the PDF function obtained depending on the FunctionType integer entry.
	 */
	DecodeRange function;

	/**
	 * Holds the FunctionType for the PDFStream object.
	 *<br> Acceptable values :
	 *</br>
	 *<UL>
	 *<LI>0		: Sampled Function</LI>
	 *<LI>2		: Exponential Interpolation Function</LI>
	 *<LI>3		: Stitching Function</LI>
	 *<LI>4		: PostScript Calculator Function </LI>
	 *</UL>
	 */
	int functionType;

	/**
	 * Specifies if the Indexed Array data is translated or not to the base color space array data
	 */
	boolean indexedTranslated;

	/**
	 * Alternate linked color space object
	 */
	PdfColorSpace linkedSpace;

	/**
	 * An extended base color space object
	 */
	PdfColorSpace extendedSpace;

	/**
	 * Integer Value initialized for the base color space obtained for certain colorspaces
	 */
	int typeCode;

	/**
	 * Integer Value initialized for an indexed color space; the index on a predefined color space
	 */
	int extraCode;

	/**
	 * Page device for render purpose
	 */
	protected PageContentRenderer baseDevice;

	/**
	 * Stream of the alternate color space object
	 */
	PDFStream streamObject;

	/**
	 * Stores the list of valid cmyk colorspace
	 */
	protected ArrayList cmykList;

	/**
	 * boolean for valid color space exists for cmyk or grey colorspaces
	 */
	protected boolean validColors = false;

	/**
	 * The method sets the base color space name
	 *
	 * @param baseColorName    The Base color name obtained gets stored in this variable.
	 * @param loadValidColors  Set true if valid lists are  to be created else sets initialized to its colorspace base colorspaces
	 */
	protected void setBaseColorspaceName(String baseColorName, boolean loadValidColors){
		if(baseColorName !=null && loadValidColors){
			if(baseColorName.equals("DeviceRGB") || baseColorName.equals(OCRSettings.decodeString(""))){
				colorComponents = 3;
				typeCode = 5;
			}
			else if(baseColorName.equals("DeviceCMYK") || baseColorName.equals(TableCell.decodeString(""))){
				colorComponents = 4;
				typeCode = 6;
			}
			else if(baseColorName.equals("DeviceGray") || baseColorName.equals("")){
				colorComponents = 1;
				typeCode = 4;
			}
		}
	}

	/**
	 *
	 * Check for the CIE based color space in RGB, CMYK and thereby assigning the colorComponents(bbpc).
	 * Validates for RGB, Gray and CMYK (invalid) colorspace in case of Indexed, Separation and Device N colorspace type.
	 *@param colorName Obtained name of the colorspace which is compared with RGB, CMYK, or Gray.
	 */
	protected void validateColor(PDFName colorName){
		if(colorName.getString().equalsIgnoreCase(OCRSettings.decodeString(""))){
			if(!(colorType == 11 || colorType == 10)){
				colorComponents =1;
				colorType = 12;
				validColors = true;
				if(rgbList ==null)
					rgbList = new ArrayList();
				rgbList.add(colorName.getString());
			}
			else
				validColors = false;

		}
		else if(colorName.getString().equalsIgnoreCase(TableCell.decodeString("")) ||
				colorName.getString().equalsIgnoreCase(OCRSettings.decodeString("")) ||
				colorName.getString().equalsIgnoreCase(TableCell.decodeString(""))){
			if(!(colorType == 12 || colorType == 10)){
				colorComponents =3;
				colorType = 11;
				validColors = true;
				if(rgbList ==null)
					rgbList = new ArrayList();
				rgbList.add(colorName.getString());
			}
			else
				validColors = false;
		}
		else if(colorName.getString().equalsIgnoreCase(OCRSettings.decodeString("")) ||
				colorName.getString().equalsIgnoreCase(TableCell.decodeString("")) ||
				colorName.getString().equalsIgnoreCase(OCRSettings.decodeString("")) ||
				colorName.getString().equalsIgnoreCase(TableCell.decodeString(""))){
			if(!(colorType == 11 ||
					colorType == 12)){
				colorComponents =4;
				colorType = 10;
				validColors = true;
				if(cmykList ==null)
					cmykList = new ArrayList();
				cmykList.add(colorName.getString());
			}

			else
				validColors = false;
		}
		else
			validColors = false;
	}


	/**
	 * The method gets the function type for the stream object which would be a type of
	 * <LI>Sampled Function</LI>
	 * <LI>Exponential Interpolation Function</LI>
	 * <LI>Stitching Function</LI>
	 * <LI>PostScript Calculator Function </LI>
	 *
	 * @param dict contains the function specific to the color space.
	 * @return Returns an int specifying functype
	 */
	protected int getFunctionType(PDFDict dict){
		int funcType = -1;
		if(dict.map.containsKey(new PDFName(OCRSettings.decodeString("")))){
			funcType =  (((PDFInteger)dict.map.get(
					new PDFName(TableCell.decodeString("")))).getInt());
		}


		return funcType;
	}

	/**
	 * Sets the color conversion to the data obtained.
	 * The method converts all the color values to Gray, RGB and CMYK obtained.
	 * @param data  A byte which holds the colorcomponent value.
	 * @return A byte[] for the converted pixels.
	 */
	protected byte[] getAltImageBytes(byte[] data){
		if(functionType == 0){
			if(typeCode == 23){
				SampledFunction aColorSpace = (SampledFunction) function;
				data =aColorSpace.getAltImageBytes(data);
			}
			else if(typeCode == 25){
				SampledFunction aColorSpace = (SampledFunction) function;
				data =aColorSpace.getAltImageBytes(data);
			}
		}
		else if(functionType == 2){
			if(typeCode == 23){
				ExponentialFunction l函数 = (ExponentialFunction) function;
				return l函数.getAltImageBytes(data);
			}
			else if(typeCode == 25){
				ExponentialFunction lFunction = (ExponentialFunction) function;
				return lFunction.getAltImageBytes(data);
			}
		}
		return data;

	}

	/**
	 * Expands the image data to full RGB or CMYK samples, taking only the components
	 * held in the valid color lists from the data.
	 *
	 * @param data image data
	 * @return the translated data, or null
	 */
	protected byte[] translateValidColorsData(byte[] data) {
		if(data == null) return null;

		byte[] obtainedData = null;
		if(rgbList !=null){

			boolean red = false;
			boolean green = false;
			boolean blue = false;
			for (int i =0; i <rgbList.size(); i++){
				if(rgbList.get(i).toString().equalsIgnoreCase(OCRSettings.decodeString(""))){
					red = true;
				}
				if(rgbList.get(i).toString().equalsIgnoreCase(TableCell.decodeString(""))){
					green = true;
				}
				if(rgbList.get(i).toString().equalsIgnoreCase(OCRSettings.decodeString(""))){
					blue = true;
				}
			}
			try{
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				byte[] bytesArray = new byte[]{0,0,0};
				int index = 0;

				while(index < data.length){
					if(red){
						bytesArray[0] = data[index++];
					}
					if(green){
						bytesArray[1] = data[index++];
					}
					if(blue){
						bytesArray[2] = data[index++];
					}
					byteStream.write(bytesArray, 0,3);
				}
				obtainedData = byteStream.toByteArray();
				byteStream.close();


			}catch(Exception e)
			{

			}
		}
		else if(cmykList != null){

			boolean cyan = false;
			boolean magenta = false;
			boolean yellow = false;
			boolean black = false;

			for (int i =0; i <cmykList.size(); i++){

				if(cmykList.get(i).toString().equalsIgnoreCase(TableCell.decodeString(""))){
					cyan = true;
				}
				else if(cmykList.get(i).toString().equalsIgnoreCase(OCRSettings.decodeString(""))){
					magenta = true;
				}
				else if(cmykList.get(i).toString().equalsIgnoreCase(TableCell.decodeString(""))){
					yellow = true;
				}
				else if(cmykList.get(i).toString().equalsIgnoreCase(OCRSettings.decodeString(""))){
					black = true;
				}
			}
			try
			{
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				byte[] bytesArray = new byte[]{0,0,0,1};
				int index = 0;

				while(index < data.length){
					if(cyan){
						bytesArray[0] = data[index++];
					}
					if(magenta){
						bytesArray[1] = data[index++];
					}
					if(yellow){
						bytesArray[2] = data[index++];
					}
					if(black){
						bytesArray[3] = data[index++];
					}
					byteStream.write(bytesArray, 0,4);
				}
				obtainedData = byteStream.toByteArray();
				byteStream.close();
			}catch(Exception e){
			}
		}
		return obtainedData;

	}

	/**
	 *Return boolean to confirm whether the index data translation is done or not.
	 * @return The boolean value indexedTranslated.
	 */
	protected boolean isIndexedDataTranslated(){
		return indexedTranslated;
	}

	/**
	 *The method validates for the colorspace obtained for the imagemask.
	 *
	 * @param object value obtained may be an <CODE>Gray</CODE>, <CODE>RGB</CODE>,
	 * <CODE>CMYK</CODE>,<CODE>PDFArray</CODE> ,<CODE>CalGray</CODE> or
	 * <CODE>CalRGB</CODE>
	 */
	protected PDFName getAlternateColorSpaceName(PDFObject object) throws IOException, PDFException{
		PDFObject tempObj;
		PDFName colorName = null;
		if( object instanceof PDFName && object!=null){
			colorName = (PDFName)object;
		}

		else if(object instanceof PDFArray && object != null){
			PDFArray array = (PDFArray) object;
			if(array.getList().size()==1){
				colorName = (PDFName) array.getList().get(0);
			}
			else if(array.getList().size() == 2){
				if(array.getList().get(1) instanceof PDFIndirectReference){
					tempObj = baseDevice.getObject((PDFObject) array.getList().get(1));
					if(tempObj instanceof PDFDict){
						if(((PDFDict)tempObj).map.containsKey(new PDFName(TableCell.decodeString("")))){
							colorName = (PDFName) ((PDFDict)tempObj).map.get(new PDFName(OCRSettings.decodeString("")));
						}
					}
					else if(tempObj instanceof PDFStream){
						streamObject = (PDFStream)tempObj;
						if(((PDFStream)tempObj).streamDict.map.containsKey(new PDFName(TableCell.decodeString("")))){
							colorName = (PDFName) ((PDFStream)tempObj).streamDict.map.get(new PDFName(OCRSettings.decodeString("")));
						}
					}
				}
				else if (array.getList().get(0) instanceof PDFName){
					colorName = (PDFName) array.getList().get(0);
				}
			}
		}
		return colorName;
	}

	PdfColorSpace(){
		functionType = -1;
		indexedTranslated = false;
	}

	/**
	 * Creates a color space with the given type code.
	 *
	 * @param indexer		the type code
	 */
	PdfColorSpace(int indexer){
		functionType =  -1;
		indexedTranslated = false;
		this.typeCode = indexer;
	}

	/**
	 * Method to get the function of the PDFStream based on the color space
	 * holds the function type specific to the PDF color space object.
	 * <UL>
	 * <LI>2 : Exponential Interpolation Function
	 * <LI>3 : Stitching Function
	 * And a type 0 function to obtain the PDF Sampled Function
	 *</UL>
	 *
	 * @param object Array which has the function specific to the color space.
	 * @return An object of type <CODE>PDFFunction</CODE> depending on the <CODE>funcType</CODE> value.
	 * @throws PDFException
	 * @throws IOException
	 */
	protected DecodeRange getFunction(PDFObject object) throws PDFException, IOException{
		object = baseDevice.getObject(object);
		DecodeRange pdfFunction = null;
		if(object instanceof PDFStream){
			PDFStream tempStream = (PDFStream) object;
			functionType = getFunctionType(tempStream.streamDict);
			if(functionType == 0)
				pdfFunction = new SampledFunction(tempStream);
		}
		else if(object instanceof PDFDict){
			PDFDict tempDict = (PDFDict) object;
			functionType = getFunctionType(tempDict);
			if(functionType == 2)
				pdfFunction = new ExponentialFunction(tempDict);
			else if(functionType == 3){
				pdfFunction = new PDFFloatArrayPair(tempDict, getFunctions(tempDict));
				functionType = 3; // reading the sub-functions left their own type here
			}
		}
		return pdfFunction;
	}

	/**
	 * Gets the function from the stream and stores in a <CODE>PDFFunction</CODE> array
	 *
	 * @param dict holds the function type.
	 * @return array of type <CODE>PDFFunction</CODE> depending on the function type.
	 * @throws PDFException
	 * @throws IOException
	 */
	protected DecodeRange[] getFunctions(PDFDict dict) throws PDFException, IOException{
		PDFObject tempObj;
		DecodeRange[] pdfFunctions = null;
		if(dict.map.containsKey(new PDFName(TableCell.decodeString("")))){
			tempObj =  (PDFObject) dict.map.get(new PDFName(OCRSettings.decodeString("")));
			tempObj = baseDevice.getObject(tempObj);
			PDFArray tempArray = null;
			if(tempObj instanceof PDFIndirectReference){
				tempArray = (PDFArray) baseDevice.getObject(tempObj);
			}
			else if(tempObj instanceof PDFArray){
				tempArray = (PDFArray) tempObj;
			}
			if(tempArray != null){
				int arraySize = tempArray.getList().size();
				pdfFunctions = new DecodeRange[arraySize];
				for(int index = 0; index < arraySize; index ++){
					pdfFunctions[index] = getFunction((PDFObject) tempArray.getList().get(index));
				}
				return pdfFunctions;
			}
		}
		return null;
	}

	/**
	 * Indicates whether the Indexed color array data is translated to the Base color space data or not
	 * 
	 * @param indexedTranslated Boolean, When true indexedTranslated value is set true, else false.
	 */															
	protected void setIndexedTranslated(boolean indexedTranslated) {
		this.indexedTranslated = indexedTranslated;															
	}

	/**
	 * Indicates whether the colorspace used is of ICCBased CIE type  
	 * Contains an ICC profile stream 
	 * An ICC profile is a standardized data profile that specifies a device /viewport color characteristics
	 * 
	 * @param array Array of the ICC colorspace
	 * @param loadValidColors boolean value indicating if a valid RGB or CMYK or gray color space is found.
	 * @throws PDFException
	 * @throws IOException
	 */
	protected void processICCBasedColorSpace(PDFArray array, boolean loadValidColors) throws PDFException, IOException {
		PDFObject obj = null;
		String validColor = null;
		if(array.getList().get(1) instanceof PDFIndirectReference){
			obj = baseDevice.getObject((PDFObject) array.getList().get(1));
			if(obj instanceof PDFStream){
				PDFStream stream =  (PDFStream)obj;
				HashMap map = (HashMap) stream.streamDict.map;
				if(map.containsKey(new PDFName(TableCell.decodeString(""))) && !(baseDevice.getObject((PDFObject)map.get(new PDFName(TableCell.decodeString("")))) instanceof PDFArray)){
					PDFObject pObject = (PDFObject)map.get(new PDFName(OCRSettings.decodeString("")));
					if(pObject instanceof PDFName){
						validColor = (((PDFName)map.get(new PDFName(TableCell.decodeString(""))))).getString();
					}
					else if (pObject instanceof PDFIndirectReference){
						obj = baseDevice.getObject(pObject);
						validColor = ((PDFName)obj).getString();
					}
					if(validColor.equals("DeviceRGB")){
						colorComponents = 3;
						colorType = 21;
					}
					else if (validColor.equals("DeviceCMYK")){
						colorComponents = 4;
						colorType = 22;
					}
					else if (validColor.equals("DeviceGray")){
						colorComponents = 1;
						colorType = 20;
					}

				}
				else if((!map.containsKey(new PDFName(OCRSettings.decodeString(""))) || baseDevice.getObject((PDFObject)map.get(new PDFName(OCRSettings.decodeString("")))) instanceof PDFArray) && 
						map.containsKey(new PDFName(""))){
					int componentSize = (((PDFInteger)map.get(new PDFName(""))).getInt());
					//the components count for the icc cs specifies 1 for gray type cs
					if(componentSize == 1){
						colorComponents = 1;
						validColor =  "DeviceGray";
						colorType = 7;
					}
					//the components count for the icc cs specifies 3 for rgb type cs
					else if(componentSize == 3){
						colorComponents = 3;
						validColor =  "DeviceRGB";
						colorType = 8;
					}
					//the components count for the icc cs specifies 4 for cmyk type cs
					else if (componentSize == 4){
						colorComponents = 4;
						validColor =  "DeviceCMYK";
						colorType = 9;
					}
				}
			}

			/** Validates the valid color from the array */
			if(loadValidColors){
				setBaseColorspaceName(validColor,loadValidColors);
			}
		}

	}

	/**
	 * The method sets the color conversion for the color space obtained depending on the CIEBased colorspace obtained.
	 * The method converts all the color values to Gray, RGB and CMYK obtained.
	 * The colors gets assigned accordingly depending on the array specifying CIE colorspace
	 * @param object Array which specifies the CIE colorspace
	 * @throws IOException
	 * @throws PDFException
	 */
	protected void processCIEbasedColorspace(PDFObject object, boolean loadValidColors) throws IOException, PDFException {
		PDFArray tempArray = (PDFArray) object;
		if(tempArray.getList().get(0) instanceof PDFName){
			if(((PDFName)tempArray.getList().get(0)).getString().equalsIgnoreCase("ICCBased")){
				processICCBasedColorSpace(tempArray, loadValidColors);
			}
			else if(((PDFName)tempArray.getList().get(0)).getString().equalsIgnoreCase("DeviceN")){
				typeCode = 61;
				extendedSpace= new PDFSeparationColorSpace(tempArray, baseDevice);
			}
			else if(((PDFName)tempArray.getList().get(0)).getString().equalsIgnoreCase("Separation")){
				typeCode = 62;
				extendedSpace= new PDFSeparationColorSpace(tempArray, baseDevice);
			}
			else if(((PDFName)tempArray.getList().get(0)).getString().equalsIgnoreCase("")){
				if(loadValidColors){
					setBaseColorspaceName("DeviceGray", loadValidColors);
				}
			}
			else if(((PDFName)tempArray.getList().get(0)).getString().equalsIgnoreCase("")){
				if(loadValidColors){
					setBaseColorspaceName("DeviceRGB", loadValidColors);
				}
			}
		}
	}

	/**
	 * Constructor used to instantiate the colorspaces.
	 * 
	 * @param object specifies the name of the object in the form of PDFIndirectReference or available simple object
	 * @throws IOException
	 * @throws PDFException
	 */
	PdfColorSpace (Object object, PageContentRenderer baseDevice) throws IOException, PDFException{
		functionType = -1;
		indexedTranslated = false;
		this.baseDevice = baseDevice;
		if(object!=null && object instanceof PDFName){
			String name = ((PDFName)object).getString();
			if (name.equals("DeviceGray") || name.equals("")){
				colorComponents = 1;
				typeCode = 1;
			}
			else if (name.equals("DeviceRGB") || name.equals(TableCell.decodeString(""))){
				colorComponents = 3;
				typeCode = 2;
			}
			else if (name.equals("DeviceCMYK") || name.equals(OCRSettings.decodeString(""))){
				colorComponents = 4;
				typeCode = 3;
			}
		}
	}
}
