/*
 * Keeps the drawing and text state for one page while content-stream callbacks arrive, and turns
 * each callback into Java2D objects. Path operators grow generalPath in y-negated coordinates.
 * Paint operators wrap that path, with cloned pen, brush and cm_matrix, into currPdfViewerShape
 * and start a fresh path, and clip operators turn it into currPdfViewerClip. Colour operands pass
 * through processFillandStroke, which dispatches on the typeCode of the colour space set by
 * readColorSpace, while fonts, patterns and XObjects are found through getResourceDict, which
 * searches resources pushed on miscResourceStack before the page resources. saveGraphicsState and
 * restoreGraphicsState move the mutable fields through GraphicsStateSnapshot objects on
 * graphicalState. The constructors leave graphicalState, pdfPen, pdfBrush and generalPath unset
 * and initGraphicsDefaults creates them, so it has to run before the state, colour and paint
 * callbacks.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.enums.FontStyle;
import com.brinemex.documents.olessroot.DirectoryEntry;
import com.brinemex.documents.pdf.filters.PDFAscii85Filter;
import com.brinemex.documents.pdf.filters.PDFAsciiHexFilter;
import com.brinemex.documents.pdf.filters.PDFFilter;
import com.brinemex.documents.pdf.filters.PDFFlateFilter;
import com.brinemex.documents.pdf.filters.PDFLZWDecoder;
import com.brinemex.documents.pdf.filters.PDFRunLengthFilter;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Shape;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.color.ICC_ProfileGray;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;
import java.util.StringTokenizer;

abstract class PageContentRenderer implements ContentStreamHandler
{
	/**
	 * isTextBegun is set by beginText and cleared by endText. isPathReset is true right after a
	 * paint or clip has swapped in a fresh generalPath, and moveTo clears it. The two clipping
	 * flags are set by the clip operators and consumed by clipPath. isRotatedText records that the
	 * last font size given was negative.
	 */
	protected boolean				isTextBegun , isTextBegun_backup , isClippingNonZero , isClippingEvenOdd ,
									isRotatedText , isCAPenValueChanged = false , isPathReset ,
									iscaBrushValueChanged = false , isTd_used = true , firstTJCharWidthBeforeParan;
	/**
	 * dashPattern and dashPhase keep the dash in the string form that setDashPattern parses, so
	 * each stroke or fill-and-stroke can re-apply it to the current pen. fontResourceName is the
	 * resource name of the current font, still carrying its leading slash.
	 */
	protected String				fontName , dashPattern , fontResourceName , dashPhase;
	/**
	 * Font dictionary of the page resources, resolved on the first font lookup and reused while
	 * miscResourceStack is empty.
	 */
	protected PDFDict 				pageFontDict;
	/**
	 * currentType3CharCode is -1 when no Type3 glyph is being drawn. numOfType3StreamsOccurred
	 * counts nested Type3 glyph streams, so only the outermost one saves and restores the text
	 * matrices.
	 */
	protected int					fontStyle , textRenderMode , currentType3CharCode = -1,
									numOfBI_InsideType3CharStream = 0 , numOfType3StreamsOccurred = 0;
	
	protected Stack<Boolean> 	formXObjectHeirarchyModifiedStack;
	/**
	 * Path under construction, in coordinates whose y the path methods have negated. It is
	 * replaced, not cleared, after each paint or clip, so shapes already handed out keep their
	 * geometry.
	 */
	protected GeneralPath			generalPath;
	protected double				penWidth ,  flatness ;
	protected PDFPage				page;
	protected PDF				document;
	boolean stateFlag;
	protected PDFPen			pdfPen;
	protected PDFBrush			pdfBrush;
	/**
	 * Most recent painted shape, overwritten by every fill or stroke method.
	 */
	protected ShapePaint		currPdfViewerShape;
	protected FontEncodingBase	pdfViewerFont;
	protected FontFacade 			fontProcessorFont;
	/**
	 * Most recent clip, set by clipPath; null when clipPath ran with neither clipping flag set.
	 */
	protected ClipShapeOperation		currPdfViewerClip;
	/**
	 * Set by computePageBox in the constructors and read by initGraphicsDefaults to place the page
	 * origin.
	 */
	private int					pageWidth , pageHeight;
	/**
	 * Stack of GraphicsStateSnapshot objects pushed by saveGraphicsState and popped by
	 * restoreGraphicsState.
	 */
	protected Stack					graphicalState;
	/**
	 * fontSize is kept non-negative, with its sign moved into isRotatedText. TzHorizontalScale
	 * holds a fraction, so 1 means unscaled. CAPenValue and caBrushValue are alpha values clamped
	 * to 0..1 when read from a parameter dictionary.
	 */
	protected float					fontSize , caBrushValue , CAPenValue , TzHorizontalScale = 1 ,
									TcCharSpace , wordSpace , textLead , textRise ;
	/**
	 * Lower-left corner of the region the page is drawn from, chosen by computePageBox.
	 */
	private double originX , originY;
	/**
	 * Colour spaces for fill and stroke operands; while one is null, processFillandStroke
	 * interprets the operands by their count.
	 */
	PdfColorSpace			fillColorSpace , strokeColorSpace;
	/**
	 * matrix is the full current transform used for text. cm_matrix holds only the page origin and
	 * the parts added by updateCM. lastTd_GState is the start of the current text line, which
	 * relative text moves build on. FTRmMatrix follows matrix after every text positioning call.
	 */
	protected AffineTransform		matrix , lastCM_GState = null , transformForTm , lastCM_GState_After_BT = null ,
									cm_matrix , FTRmMatrix , transformAfterType3Text ,
									lastTd_GState = null , pageOriginMatrixJava;	
	/**
	 * Copies taken by storeVariablesBeforeType3Operations and put back by
	 * restoreVariablesAfterType3Operations around Type3 glyph streams.
	 */
	protected AffineTransform		lastCM_GState_backup , lastTd_GState_backup ,
									lastCM_GState_After_BT_backup , FTRmMatrix_backup , transformForTm_backup ,
									cm_matrix_backup;
	protected Font					jFont;
	/**
	 * TJWidthArray holds one adjustment slot per decoded character plus one, filled by the text
	 * extraction methods.
	 */
	protected float					textWidth = 0 , TJWidthArray[];
	/**
	 * Resolution passed to the font processor for both axes, so one pixel equals one point.
	 */
	public static final int		JAVA_DPI = 72;
	protected HashMap				pageResources;
	/**
	 * miscResourceStack holds resource dictionaries pushed for nested content; getResourceDict
	 * searches it from the top down before falling back to the page resources.
	 */
	protected Stack					miscResourceStack, patternGraphicsStateStack;
	/**
	 * patternCtmStack is seeded with an identity transform by initGraphicsDefaults.
	 */
	protected Stack					patternObjectsListStack, patternCellStack, patternCtmStack, FGStateBT_stack;
	protected PDFTilingPattern 			patternCell;
	protected PDFPatternGraphicsState patternGraphicsState;	
	protected String[]				availableFontFamilyNames;
	protected boolean	is_cm_after_BT;
	protected int pageNum;
	Stack pendingStack = null;
	/**
	 * Colour spaces built from arrays, keyed by the array's object number; the map is created on
	 * the first array lookup.
	 */
	Map colorSpaceCache;
	/**
	 * Creates a renderer for the given page.
	 * @param page - PDFPage object
	 * @param document - PDF object
	 * @throws PDFException - PDF Exception
	 * @throws IOException - IO Exception
	 */
	public PageContentRenderer( PDFPage page , PDF document ) throws PDFException , IOException
	{			
		this.document = document;
		this.page = page;		
		// Without page resources, pageResources stays null, and getResourceDict then returns null
		// for any name not found in pushed resources.
		if( page.rResources != null )
			pageResources = page.rResources;
			
		miscResourceStack = new Stack();			
		formXObjectHeirarchyModifiedStack = new Stack();
		patternObjectsListStack = new Stack();
		patternCtmStack = new Stack();
		patternCellStack = new Stack();
		patternGraphicsStateStack = new Stack();
		// One ResourceCache per document is created by whichever renderer starts first, so later
		// renderers reuse the fonts and tiling patterns already built.
		if( this.document.renderResources == null ){
			this.document.renderResources = new ResourceCache();
		}
		// Needs page set above, since it reads MediaBox and CropBox from page.dict and fills
		// pageWidth, pageHeight and the origin that initGraphicsDefaults uses later.
		computePageBox();				 			
	}
	public PageContentRenderer(int pageNumber, PDF document) throws PDFException, IOException {
		// Only this constructor records pageNum; the page-object constructor leaves it at 0.
		pageNum = pageNumber;
		this.document = document;
		page = document.getPageAt(pageNumber);
		if (page.rResources != null)
			pageResources = page.rResources;

		miscResourceStack = new Stack();
		formXObjectHeirarchyModifiedStack = new Stack();
		patternObjectsListStack = new Stack();
		patternCtmStack = new Stack();
		patternCellStack = new Stack();
		patternGraphicsStateStack = new Stack();
		if( this.document.renderResources == null ){
			this.document.renderResources = new ResourceCache();
		}
		computePageBox();
	}

	/**
	 * Records the advance of a Type3 glyph as an x translation of width times size, so a width of
	 * 0.5 at size 12 gives 6. restoreVariablesAfterType3Operations appends it to FTRmMatrix when
	 * the outermost glyph stream ends.
	 */
	protected void storeTextWidthAfterType3Text( double BBoxWidth , double fontSize )
	{
		double tx = BBoxWidth * fontSize ;
		double ty = 0;
		transformAfterType3Text = AffineTransform.getTranslateInstance( tx , ty );		
	}
	
	/**
	 * Creates a PdfColorSpace object from the specified color space object.
	 * Array based color spaces are cached by their object number.
	 * @param colorSpaceObj - color space name or array
	 * @return the viewer color space, or null if it is not recognised
	 * @throws IOException
	 * @throws PDFException
	 */
	protected PdfColorSpace getViewerColorspace( Object colorSpaceObj ) throws IOException, PDFException {
		PdfColorSpace csLevelOne = null;
		// Bare names are wrapped directly and never go into the cache.
		if( colorSpaceObj instanceof PDFName ){
			csLevelOne = new PdfColorSpace( colorSpaceObj, this );
		} else if( colorSpaceObj instanceof PDFArray ) {
			// The map is created on the first array seen, so that first lookup always builds a new
			// space.
			if (colorSpaceCache != null){
				if (colorSpaceObj instanceof PDFArray &&
						colorSpaceCache.containsKey(new Integer(((PDFObject)colorSpaceObj).objNumber )))
				{
					Integer key = new Integer(((PDFObject)colorSpaceObj).objNumber );
					csLevelOne = (PdfColorSpace)colorSpaceCache.get( key );
					return csLevelOne;
				}
			} else {
				colorSpaceCache = new HashMap();
			}
			PDFArray pdfArr = (PDFArray)colorSpaceObj;
			// The first array element must be a name. It selects the colour space class, and the
			// whole array goes to the classes that need its parameters.
			String firstElement = ((PDFName)((pdfArr.getList()).get(0))).getString();
			if( firstElement.equals( "DeviceGray" ) ||
					firstElement.equals( "" ) ) {
				// Device spaces in array form are built from the leading name alone, as in the
				// bare-name case.
				csLevelOne = new PdfColorSpace( (PDFName)(pdfArr.getList().get(0)), this );
			} else if( firstElement.equals( "DeviceRGB" ) ||
					firstElement.equals( FontStyle.decodeString( "" ) ) ) {
				csLevelOne = new PdfColorSpace( (PDFName)(pdfArr.getList().get(0)), this );
			} else if( firstElement.equals( "DeviceCMYK" ) ||
					firstElement.equals( DirectoryEntry.decodeString( "" ) ) ) {
				csLevelOne = new PdfColorSpace( (PDFName)(pdfArr.getList().get(0)), this );
			} else if( firstElement.equals( "Indexed" ) ||
					firstElement.equals( "" ) ) {
				csLevelOne = new IndexedColorSpace( colorSpaceObj, this );
			} else if( firstElement.equals( "ICCBased" ) ) {
				csLevelOne = new ICCBasedColorSpace( colorSpaceObj, this );
			} else if( firstElement.equals( "DeviceN" ) ) {
				csLevelOne = new PDFSeparationColorSpace( colorSpaceObj, this );
			} else if( firstElement.equals( "Separation" ) ) {
				csLevelOne = new ColorSpaceParser( colorSpaceObj, this );
			} else if( firstElement.equals( "" ) ) {
				csLevelOne = new CalRGBSpace( colorSpaceObj, this );
			} else if( firstElement.equals( "" ) ) {
				csLevelOne = new CalGraySpace( colorSpaceObj, this );
			} else if( firstElement.equals( "" ) ) {
				csLevelOne = new LabColorSpace( colorSpaceObj, this );
			} else if( firstElement.equals( "Pattern" ) ) {
				csLevelOne = new PatternColorSpace( colorSpaceObj, this );
			}
			// Direct arrays have object number 0 and are rebuilt on every call. Numbered ones are
			// stored even when no branch matched and csLevelOne is null.
			if ( pdfArr.getObjectNumber() != 0)
			{
				colorSpaceCache.put( new Integer(pdfArr.getObjectNumber()),csLevelOne );
			}
		}
		
		return csLevelOne;
	}
		
	@Override
	public void updateStrokeColor_CMYK( float cyan , float magenta , 
			float yellow , float key)
	{
		// Converts through convertCMYK2RGB; unlike updateStrokeColor_RGB, no pen alpha is
		// attached.
		pdfPen.strokeColor = convertCMYK2RGB( cyan , magenta , yellow , 
				key );
	}
	
	@Override
	public void curveTo_c( float x2 , float y2 , float x3 ,
			float y3 , float x4 , float y4)
	{
		// Operand y values are negated because the page transform built in initGraphicsDefaults
		// expects y-flipped coordinates.
		y2 =  -y2;
		y3 =  -y3;
		y4 = -y4;
		
		// Without a current point, as before any moveTo or right after a paint, the curve is
		// dropped; GeneralPath.curveTo would throw without an initial moveTo.
		if(generalPath.getCurrentPoint() != null)
			generalPath.curveTo(x2 , y2 , x3 , y3 , x4 , y4);
	}
	
	@Override
	public void updateColorSpaceForStroke_SC( String args[])
	{
		// An active stroke pattern is dropped before the operands are applied, so a plain colour
		// takes over; a Pattern space passes through processPattern and may load a new one. The
		// test reads patternGraphicsState, which processPattern and restoreGraphicsState set
		// together with patternCell.
		if( patternCell != null && patternGraphicsState.colorPatternStroke )
		{
			patternCell = null;
			patternGraphicsState = null;
		}
		processFillandStroke(args, false, true);
	}
	
	/**
	 * Resolves the pattern named by the last operand. For a tiling pattern (PatternType 1) it sets
	 * patternCell and a PDFPatternGraphicsState carrying the colour for the painted side. The
	 * colour components come first in q and are read according to csType: 28 takes one gray value,
	 * 29 three RGB values and 30 four CMYK values. For example, args {"0.5", "/P1"} with csType 28
	 * produce a gray of 0.5 for the fill or stroke that uses P1.
	 */
	protected void processPattern(String args[], boolean isFillPath,
			boolean isStroke, PdfColorSpace colorSpace, int csType, Queue q )
	{
		String patternEntryName = null;
		float c1 = 0.0f, m = 0.0f, y = 0.0f, k = 0.0f, red = 0.0f, grn = 0.0f, blu = 0.0f;
		PDFDict patternDict = null , patternDict2 = null;
		Color fillColor_1 = null , strokeColor_1 = null ;		
		PDFObject patternEntry1 , tempObj;
		try
		{
			// The pattern name is the last operand; substring(1) drops its leading slash.
			patternEntryName = args[args.length-1];
			patternEntryName = patternEntryName.substring( 1 );
			patternDict = getResourceDict( new PDFName( "Pattern" ) ,
					new PDFName( patternEntryName ));
			if( patternDict != null )
				tempObj = (PDFDict) getObject( patternDict.getValue( new PDFName ( "Pattern" )));
			else
				tempObj = null;
			patternEntry1 = null ;
			if( tempObj != null )
			{
				// References are resolved repeatedly until the Pattern resource itself is a
				// dictionary.
				while(!(tempObj instanceof PDFDict))
					tempObj = page.originDoc.reader.resolveReference( tempObj );
			
				if( tempObj instanceof PDFDict )
				{
					patternDict2 = (PDFDict)tempObj;
					if( patternDict2.map.get( new PDFName( patternEntryName )) != null )
					{
						patternEntry1 = (PDFObject)patternDict2.map.get(
								new PDFName( patternEntryName ));
						// Only an entry stored as an indirect reference is loaded; a direct entry
						// leaves patternCell as it was.
						if(patternEntry1 instanceof PDFIndirectReference)
						{
							patternEntry1 = page.originDoc.reader.resolveReference(
									patternEntry1);
							// The cache key is rebuilt from the resolved object's original number
							// and generation, so every use of the same pattern object shares one
							// PDFTilingPattern.
							PDFIndirectReference patternEntryRef = 
								new PDFIndirectReference(patternEntry1.originalObjNo, 
										patternEntry1.genNumber);
							if( document.renderResources.containsPattern(patternEntryRef))
							{
								patternCell = document.renderResources.getPattern(patternEntryRef);
							} else{
								patternCell = new PDFTilingPattern(patternEntry1, page);
								document.renderResources.addPattern(patternEntryRef, patternCell);
							}
							int patternType = 0;
							if( patternEntry1 instanceof PDFStream )
							{
								PDFStream patternCellStream = (PDFStream)patternEntry1;
								patternType = ((PDFInteger)patternCellStream.streamDict.getValue( new PDFName( "PatternType" ))).getInt();
							} else if( patternEntry1 instanceof PDFDict )
							{
								PDFDict patternCellDict = (PDFDict)patternEntry1;
								patternType = ((PDFInteger)patternCellDict.getValue( new PDFName( "PatternType" ))).getInt();
							}
							// Only PatternType 1 keeps patternCell; any other type clears it, and
							// the fallback colour below is used.
							if( patternType == 1 ) {
								
								// Exactly one of the two flags is set, matching the side being
								// painted, and only that side's colour is filled in.
								boolean colorPatternFill = false , colorPatternStroke = false;
								if( isFillPath ) {
									colorPatternFill = true;
								} else {
									colorPatternStroke = true;
								}
								
								/*
								 * Only the color of the painted side (fill or stroke) is set.
								 */
								switch( csType )
								{
	    						// args.length includes the pattern name, so each length test
	    						// counts one more than the colour components it reads.
	    						case 28:
	    							if( args.length >= 1 )
	    							{
	    								float Kfactor = Float.parseFloat((String)q.poll());    							
	    								if( isFillPath )
	    									fillColor_1 = new Color( Kfactor , Kfactor ,Kfactor );
	    								else
	    									strokeColor_1 = new Color( Kfactor , Kfactor ,Kfactor );
	    								
	    							}
	    							else
	    							{
										if( isFillPath )
											fillColor_1 = Color.LIGHT_GRAY;
										else
											strokeColor_1 = Color.BLACK;
	    							}	    							
	    							break;
	        						case 29:
	    								if( args.length >= 3 )
						    			{
	    									red = Float.parseFloat( (String) q.poll() );
	    									grn = Float.parseFloat( (String) q.poll() );
	    									blu = Float.parseFloat( (String) q.poll() );
						    				if( isFillPath )
						    					fillColor_1 = new Color( red , grn, blu );
						    				else
						    					strokeColor_1 = new Color( red , grn , blu );
						    			}
						    			else
						    			{
											if( isFillPath )
												fillColor_1 = Color.LIGHT_GRAY;
											else
												strokeColor_1 = Color.BLACK;
						    			}
						    			break;
						    		case 30:
						    			if( args.length >= 4 )
						    			{
						    				c1 = Float.parseFloat( (String) q.poll() );
						    				m = Float.parseFloat( (String) q.poll() );
						    				y = Float.parseFloat( (String) q.poll() );
						    				k = Float.parseFloat( (String) q.poll() );
						    				Color cmykColor = convertCMYK2RGB( c1 , m , y , k );
						    				if( isFillPath )
						    					fillColor_1 = cmykColor;
						    				else
						    					strokeColor_1 = cmykColor;
						    			}	    				
					    				else
					    				{
											if( isFillPath )
												fillColor_1 = Color.LIGHT_GRAY;
											else
												strokeColor_1 = Color.BLACK;
					    				}
						    			break;
						    		default:
						    			if( isFillPath )
						    				fillColor_1 = Color.LIGHT_GRAY;
						    			else
						    				strokeColor_1 = Color.BLACK;
						    			break;
								}
						  	patternGraphicsState = new PDFPatternGraphicsState( colorPatternFill,colorPatternStroke, fillColor_1 , strokeColor_1);
							}
							else
								patternCell = null;
						}
						   
 					}
				}
			}
			// With no tiling pattern loaded, the painted side falls back to a light gray fill or a
			// black stroke.
			if( patternCell == null )
			{
				if( isFillPath )
					pdfBrush.fillColor = Color.LIGHT_GRAY;
				else
					pdfPen.strokeColor = Color.BLACK;
			}
		}
		catch( Exception exp)
		{
			// Any lookup or parse failure is reported through sendRenderError; fields already
			// changed keep their new values.
			sendRenderError( exp );
		}		
	}
	
	@Override
	public void lineTo( float coordX , float coordY)
	{
		// Applies the same y negation and current-point guard as the curve methods.
		coordY = -coordY;
		
		if(generalPath.getCurrentPoint() != null)
			generalPath.lineTo(coordX , coordY);
	}
	
	/**
	 * Builds a FontFacade from the embedded font program of the font resource named pdfName. The
	 * font dictionary is found the way readFont finds it, the descriptor is taken from the first
	 * descendant font when DescendantFonts is present, and getFontStream supplies the bytes. It
	 * returns null when any lookup finds nothing, when no program is embedded, or when the font
	 * processor throws FontException.
	 */
	protected FontFacade createFontProcessorFont( String pdfName , double fontSize , int fontFamily )
	throws IOException , PDFException
	{
		PDFDict fontRes = null,fontRes1 ;		
		PDFObject fontDictRef = null , fontDictObj = null;
		PDFObject descendantEntry , fontDict1;
		PDFDict fontDictContent = null, descendantDict, descriptorDict ;
		PDFArray descendantArray;				
		FontFacade courier = null;
		boolean[] embStatus =  new boolean[ 2 ];		
		
		if( pageFontDict == null )
		{
			PDFDict pageResDict = new PDFDict( pageResources);
			if ( pageResDict != null )
			{
				PDFObject pageResDict1 = pageResDict.getValue( new PDFName( "Font" ) );
				if( pageResDict1 != null )
					pageFontDict = (PDFDict)getObject( pageResDict1);
			}
		}
				
		// The cached page font dictionary is used only at top level; inside pushed resources, the
		// innermost resource dictionary that names this font is searched.
		if( pageFontDict != null && miscResourceStack.isEmpty())
			fontRes1 = pageFontDict;
		else
		{
			fontRes = getResourceDict( new PDFName( "Font" ),
				new PDFName( pdfName.substring( 1 ) ) );
			if( fontRes == null )
				return null;
			fontDict1 = fontRes.getValue( new PDFName( "Font" ) );
			if( fontDict1 == null )
				return null;
			fontRes1 = (PDFDict)getObject( fontDict1);
			
			if( fontRes1 == null )
				return null;
		}
		fontDictRef = fontRes1.getValue( new PDFName( pdfName.substring( 1 ) ));
		if( fontDictRef == null )
			return null;
		fontDictObj = getObject( fontDictRef );
		if( fontDictObj == null || !( fontDictObj instanceof PDFDict ) )
			return null;
		fontDictContent = (PDFDict) fontDictObj;
		
		descendantEntry = fontDictContent.getValue( new PDFName( "DescendantFonts" ) );
		descendantArray = (PDFArray)getObject( descendantEntry );
		// Composite fonts keep their descriptor in the first descendant font rather than in the
		// top-level dictionary.
		if( descendantArray != null && descendantArray.getList().size() > 0 ){
			descendantDict = (PDFDict)getObject( (PDFObject)descendantArray.getList().get(0) );
			descriptorDict = (PDFDict)getObject( descendantDict.getValue( new PDFName(
					"FontDescriptor" ) ));
		} else {
			descriptorDict = (PDFDict)getObject( fontDictContent.getValue( new PDFName( "FontDescriptor" ) ));
		}
		
		courier = null;
		
		byte[] strmBytes = getFontStream( descriptorDict , embStatus );
		if( strmBytes != null ){
			try {
				// A new strategy object is requested each time, so a subclass can supply its own
				// by overriding getFontProcessorStrategy.
				courier = new FontFacade( getFontProcessorStrategy());
				// The base name comes from pdfViewerFont, so pdfViewerFont must already describe
				// this same resource, as it does when changeEncodingForFontProcessorFont calls
				// here.
				courier.createFont( pdfViewerFont.baseFontName, strmBytes, fontSize ,
						JAVA_DPI /*horizDPI*/, JAVA_DPI /*vertDPI*/, fontFamily );
			} catch( FontException fe ){
				return null;
			}
		}
		return courier;
	}	
	
	/**
	 * Starts a subpath and clears isPathReset, so closePath and the close-and-paint methods act on
	 * the new subpath.
	 */
	@Override
	public void moveTo( float coordinateX , float coordinateY)
	{
		coordinateY = - coordinateY ;
		
		generalPath.moveTo( coordinateX , coordinateY);
		isPathReset = false;
	}
	/**
	 * getPathIterator with a flatness limit returns curves as line segments that stay within that
	 * distance of the original. The result is appended to the same path with connect set to true,
	 * joining it to the last point.
	 */
	protected void flattenGeneralPath( double flatness )
    {
    	PathIterator path = generalPath.getPathIterator( null , flatness);

    	generalPath.append( path , true);
    }
	
	/**
	 * Chooses how to draw an XObject stream from its Subtype, compared case-insensitively. One
	 * name draws a form with the given resource map and name, the other draws an image, and any
	 * other subtype is ignored. isImageMask is always passed as false from here.
	 */
	protected void createImage( PDFStream pdfStream , String resourceName , Map resDictMap) throws PDFException , IOException
	{

		boolean isImageMask = false;
		PDFDict streamDict = pdfStream.getDictionary();
		
		Map map = streamDict.getMap();
		Object genValue = map.get( new PDFName( "Subtype" ) );
		PDFName subTypeName = (PDFName)genValue;
		
		if( subTypeName.getString().equalsIgnoreCase( FontStyle.decodeString( "" ) ) )
		{
			drawFormXObject( pdfStream , resourceName , resDictMap );
		}
		else if( subTypeName.getString().equalsIgnoreCase( DirectoryEntry.decodeString( "" ) ) ){
			drawImageXObject( pdfStream , isImageMask );
		}	
	}
	
	
	@Override
	public void updateTextRenderMode( int render )
	{
		textRenderMode = render;
	}
	
	/**
	 * Returns the FontEncodingBase for the font resource pdfName at the given size, building it
	 * with PdfFontLoader only when the document cache has none for that font dictionary entry. A
	 * cached font backed by the font processor is resized in place; if resizing throws
	 * FontException, the font is rebuilt and the cache entry replaced. It returns null when the
	 * resource chain has no such font.
	 */
	protected FontEncodingBase readFont( String pdfName , float fontSize ) throws IOException ,
		PDFException
	{
		PDFDict fontRes = null,fontRes1;
		PdfFontLoader fontCreator;
		FontEncodingBase tempFont;
		PDFObject fontDictEntry = null;
				
		if( pageFontDict == null )
		{
			PDFDict pageResDict = new PDFDict( pageResources);
			if( pageResDict != null )
			{
				PDFObject pageResDict1 = pageResDict.getValue( new PDFName( "Font" ) );
				if( pageResDict1 != null )
					pageFontDict = (PDFDict)getObject( pageResDict1);
			}
		}				
		if( pageFontDict != null && miscResourceStack.isEmpty())
			fontRes1 = pageFontDict;
		else
		{
			fontRes = getResourceDict( new PDFName( "Font" ) ,
				new PDFName( pdfName.substring( 1 ) ) );
			if( fontRes == null )
				return null;
			
			fontDictEntry = fontRes.getValue( new PDFName( "Font" ) );
			if( fontDictEntry == null )
				return null;
			fontRes1 = (PDFDict)getObject( fontDictEntry);
			if( fontRes1 == null )
				return null;
		}
		// The key is the resource name without its slash. The raw entry, reference or not, serves
		// as the cache key.
		fontDictEntry = fontRes1.getValue( new PDFName( pdfName.substring( 1 ) ) );
		if( fontDictEntry == null )
			return null;
		if( ( tempFont = getFontFromPdfResources( fontDictEntry ) ) != null )
		{
			boolean success = true;
			if( tempFont.isFontProcessorFont() )
			{
				FontFacade courier = tempFont.getFontProcessorFont();
				try {
					if( courier != null &&  courier.getFontSize() != fontSize  )
						courier.setFontSize( fontSize );
				} catch( FontException e ) {
					success = false;
				}
			}
			if( success ){
				return tempFont;
			}
			
			// PdfFontLoader receives the fontResourceName field, not pdfName; both callers in this
			// class set that field to the same name before calling.
			fontCreator = new PdfFontLoader( fontResourceName ,
			fontSize , fontDictEntry , page );
			tempFont = fontCreator.createViewerFont();
			addFontToPdfResources( fontDictEntry , tempFont );
		}
		else
		{
			fontCreator = new PdfFontLoader( fontResourceName ,
			fontSize , fontDictEntry , page );
			tempFont = fontCreator.createViewerFont();
			addFontToPdfResources( fontDictEntry , tempFont );
		}
		return tempFont;
	}	
	
	
	@Override
	public void restoreGraphicsState() throws IOException , PDFException
	{
		// A restore without a matching save is ignored.
		if(graphicalState.isEmpty())
			return;
		GraphicsStateSnapshot g = (GraphicsStateSnapshot)graphicalState.pop();
		matrix = g.matrix;
		
		cm_matrix = g.cmMatrix;
		
		pdfBrush = g.brush;
		pdfPen = g.pen;
		
		fontResourceName = g.fontResourceName;
		fontSize = g.fontSize;
		

		// The snapshot keeps only the font's name and size, so the font object is looked up again.
		// A negative saved size turns isRotatedText back on inside readFontAfterGraphicsRestore.
		if (fontResourceName != null) {
			readFontAfterGraphicsRestore(fontResourceName, fontSize);
		}
		
		TcCharSpace = g.charSpace;
		wordSpace = g.wordSpace;
		textLead = g.textLead;
		textRise = g.textRise;
		caBrushValue = g.brushAlpha;
		CAPenValue = g.penAlpha;
		TzHorizontalScale = g.horizontalScale;
		textRenderMode = g.renderMode;
		fillColorSpace = g.fillColorSpace;
		strokeColorSpace = g.strokeColorSpace;
		patternCell = g.patternCell;
		patternGraphicsState = g.patternGraphicsState;
		
		// dashPattern is rebuilt from the restored pen, so the next stroke re-applies the same
		// dash through setDashPattern.
		if( pdfPen.dashArray != null )
			dashPattern = floatArrayToString( pdfPen.dashArray );
		else
			dashPattern = null;
		
		dashPhase = String.valueOf( pdfPen.dashPhase );
		// After a restore, relative text moves start from matrix, unless a text object is open;
		// then the saved line start comes back.
		lastCM_GState = null;
		lastTd_GState = null;
		if( isTextBegun ) 
			lastTd_GState = g.lastTdState;
	}
	
	@Override
	public void updateTextWordSpace(float textWordSpace){
		wordSpace = textWordSpace;		
	}	
	
	@Override
	public void setCharWidth_d0(float glyphWidthX, float glyphWidthY){
		
	}
	/**
	 * Only marks the rule; clipPath applies it to the path when it runs.
	 */
	@Override
	public void clipPathUsingEvenOddRule(){
		isClippingEvenOdd = true;
		
	}
	@Override
	public void updateDashPattern(String dashPattern, String dashPhase){
		setDashPattern(dashPattern, dashPhase);
	}
	
	@Override
	public void updateTextPosition( float tX , float tY)
	{
		tY = -tY;
		AffineTransform atr = AffineTransform.getTranslateInstance(tX,tY);
		if (lastTd_GState != null){
			matrix = (AffineTransform)lastTd_GState.clone();
		} 
		matrix.concatenate(atr);	
		// The new position becomes the line start for the next relative move, and FTRmMatrix is
		// reset to it.
		lastTd_GState = (AffineTransform)matrix.clone();
		isTd_used = false;
		is_cm_after_BT = false;
		FTRmMatrix = (AffineTransform)matrix.clone();
	}
	
	/**
	 * All reference resolution goes through the reader of the page's own document.
	 */
	protected PDFObject getObject( PDFObject inputObject ) throws IOException , PDFException
	{
		return page.originDoc.reader.resolveReference( inputObject );		
	}

	@Override
	public void closePath(){
		// Skipped right after a paint or clip, when generalPath is a fresh empty path on which
		// GeneralPath.closePath would throw for lack of an initial moveTo.
		if( !isPathReset )
		{
    	    generalPath.closePath();
	        isPathReset = false;
		}
	}
	
	/**
	 * Looks up the named parameter dictionary through the resources and copies two numeric entries
	 * into CAPenValue and caBrushValue, clamping each to 0..1, so 1.4 becomes 1.0 and -0.2 becomes
	 * 0.0. Both change flags are cleared first, so after the call they show only which entries
	 * this dictionary supplied.
	 */
	@Override
	public void updateFromExtGraphicsStateDict( String pdfName ) throws IOException , PDFException
	{
		PDFDict extGState = null;
		PDFDict tempObj;
		PDFDict tempPdictObj;
		PDFObject tempPObj;
		PDFNumber gen;
		
		
		// The resource lookup is attempted only when the page has a dictionary.
		if (page.dict != null )
			tempObj = getResourceDict( new PDFName("") , new PDFName( pdfName.substring( 1 ) ));
		else 
			tempObj = null;

		if( tempObj != null )
			extGState = (PDFDict)getObject( tempObj.getValue( new PDFName("") ));
				
		isCAPenValueChanged = false;
		iscaBrushValueChanged = false;
		if( extGState != null)
		{
			tempPdictObj = (PDFDict)getObject( extGState.getValue( new PDFName( pdfName.substring( 1 ))));
			if( tempPdictObj != null )
			{
				tempPObj = (PDFObject)tempPdictObj.getValue( new PDFName( "" ));
				if( tempPObj != null )
				{
					gen = (PDFNumber) tempPObj;
					CAPenValue = (float)gen.getVal();
					if( CAPenValue > 1.0f )
						CAPenValue = 1.0f;
					if( CAPenValue < 0.0f )
						CAPenValue = 0.0f;
					isCAPenValueChanged = true;
				}
				tempPObj = (PDFObject)tempPdictObj.getValue( new PDFName( "" ));
				if( tempPObj != null )
				{	
					gen = (PDFNumber)tempPObj;
					caBrushValue = (float)gen.getVal();
					if( caBrushValue > 1.0f )
						caBrushValue = 1.0f;
					if( caBrushValue < 0.0f )
						caBrushValue = 0.0f;
					iscaBrushValueChanged = true;
					}
			}		
		
		}
	}
	
	/**
	 * Returns a fresh copy of a standard width table chosen from fontName and the bold and italic
	 * flags, so callers may change it. The name is cut at the first comma, or at a second marker
	 * if it has no comma. Everything up to a further marker is then dropped and some characters
	 * are removed before the name is compared, case-insensitively, with the families tested below.
	 * A name that matches none falls back to the Helvetica tables under the same bold and italic
	 * rules; fontName must not be null.
	 */
	protected float[] setTypeOneFontWidth( boolean isBold, boolean isItalic) 
	{
		String fontNaMe = fontName;
		int token;
		float[] ret = null;
		token = fontNaMe.indexOf(",");
		if ( token > 0 ) {
			fontNaMe = fontNaMe.substring(0, token);
		} else {
			token = fontNaMe.indexOf( FontStyle.decodeString( "" ) );
			if ( token > 0 ) {
				fontNaMe = fontNaMe.substring(0, token);
			}
		}
		token = fontNaMe.indexOf( DirectoryEntry.decodeString( "" ));
		if (token > 0) {
			fontNaMe = fontNaMe.substring(token+1);
		}
		fontNaMe = fontNaMe.replaceAll( FontStyle.decodeString( "" ), "");
		int i = 0;
		// Each family group picks one of four tables by the bold and italic flags.
		if ( fontNaMe.equalsIgnoreCase( "Helvetica" ) ||
			 fontNaMe.equalsIgnoreCase( DirectoryEntry.decodeString( "" )) ||
			 fontNaMe.equalsIgnoreCase( FontStyle.decodeString( "" )) ||
			 fontNaMe.toLowerCase().indexOf( DirectoryEntry.decodeString( "" ) )!= -1 ) 
		{
			if ( isBold && isItalic == false ) {
				token = AwtType1Font.helveticaBoldWidths.length;
				ret = new float[token];
				for ( i = 0; i < token; i++) {
					ret[i] = AwtType1Font.helveticaBoldWidths[i];
				}
			}
			else if ( isBold && isItalic ) {
				token = AwtType1Font.helveticaBoldObliqueWidths.length;
				ret = new float[token];
				for ( i = 0; i < token; i++) {
					ret[i] = AwtType1Font.helveticaBoldObliqueWidths[i];
				}
			}
			else if ( (isBold == false) && isItalic ) {
				token = AwtType1Font.helveticaObliqueWidths.length;
				ret = new float[token];
				for ( i = 0; i < token; i++) {
					ret[i] = AwtType1Font.helveticaObliqueWidths[i];
				}
			}
			else if ( isBold == false && isItalic == false ) {
				int size = AwtType1Font.helveticaWidths.length;
				ret = new float[size];
				for ( i = 0; i < size; i++) {
					ret[i] = AwtType1Font.helveticaWidths[i];
				}
			}
		} 
		else if ( fontNaMe.equalsIgnoreCase( FontStyle.decodeString( "" )) ||
				  fontNaMe.equalsIgnoreCase( DirectoryEntry.decodeString( "" )) ||
				  fontNaMe.equalsIgnoreCase( FontStyle.decodeString( "" )) ||
				  fontNaMe.equalsIgnoreCase( DirectoryEntry.decodeString( "" )) ||
				  fontNaMe.equalsIgnoreCase( FontStyle.decodeString( "" ) ) ||
				  fontNaMe.equalsIgnoreCase( DirectoryEntry.decodeString( "" )) ||
				  fontNaMe.toLowerCase().indexOf( FontStyle.decodeString( "" ) ) != -1 ) {
			if ( isBold && isItalic == false ) {
				token = AwtType1Font.timesBoldWidths.length;
				ret = new float[token];
				for ( i = 0; i < token; i++) {
					ret[i] = AwtType1Font.timesBoldWidths[i];
				}
			}
			else if ( isBold && isItalic ) {
				token = AwtType1Font.timesBoldItalicWidths.length;
				ret = new float[token];
				for ( i = 0; i < token; i++) {
					ret[i] = AwtType1Font.timesBoldItalicWidths[i];
				}
			}
			else if ( (isBold == false) && isItalic ) {
				int size = AwtType1Font.timesItalicWidths.length;
				ret = new float[size];
				for ( i = 0; i < size; i++) {
					ret[i] = AwtType1Font.timesItalicWidths[i];
				}
			}
			else if ( isBold == false && isItalic == false ) {
				token = AwtType1Font.timesRomanWidths.length;
				ret = new float[token];
				for ( i = 0; i < token; i++) {
					ret[i] = AwtType1Font.timesRomanWidths[i];
				}
			}
		} 
		else if ( fontNaMe.equalsIgnoreCase( DirectoryEntry.decodeString( "" )) ||
				  fontNaMe.equalsIgnoreCase( FontStyle.decodeString( "" )) ||
				  fontNaMe.equalsIgnoreCase( DirectoryEntry.decodeString( "" )) ||
				  fontNaMe.equalsIgnoreCase( FontStyle.decodeString( "" ) )) {
			/* Fixed pitch font: every glyph is 600 units wide. */
			int size = 315;
			ret = new float[size];
			for ( i = 0; i < size; i++) {
				ret[i] = 600.0f;
			}
		} 
		else if ( fontNaMe.equalsIgnoreCase( DirectoryEntry.decodeString( "" )) ||
				  fontNaMe.equalsIgnoreCase( FontStyle.decodeString( "" ) ) ||
				  fontNaMe.equalsIgnoreCase( DirectoryEntry.decodeString( "" )) ) {
			token = AwtType1Font.zapfDingbatsWidths.length;
		    ret = new float[token];
		    for ( i = 0; i < token; i++) {
		    	ret[i] = AwtType1Font.zapfDingbatsWidths[i]; 
		    }
		}
		else if ( fontNaMe.equalsIgnoreCase( FontStyle.decodeString( "" )) ) {
			int size = AwtType1Font.symbolWidths.length;
			ret = new float[size];
			for ( i = 0; i < size; i++) {
				ret[i] = AwtType1Font.symbolWidths[i];
			}
		}
		else if ( isBold && isItalic == false ) {
			token = AwtType1Font.helveticaBoldWidths.length;
			ret = new float[token];
			for ( i = 0; i < token; i++) {
				ret[i] = AwtType1Font.helveticaBoldWidths[i];
			}
		} 
		else if ( isBold && isItalic ) {
			token = AwtType1Font.helveticaBoldObliqueWidths.length;
			ret = new float[token];
			for ( i = 0; i < token; i++) {
				ret[i] = AwtType1Font.helveticaBoldObliqueWidths[i];
			}
		} 
		else if ( (isBold == false) && isItalic ) {
			int size = AwtType1Font.helveticaObliqueWidths.length;
			ret = new float[size];
			for ( i = 0; i < size; i++) {
				ret[i] = AwtType1Font.helveticaObliqueWidths[i];
			}
		} 
		else {
			int size = AwtType1Font.helveticaWidths.length;
			ret = new float[size];
			for ( i = 0; i < size; i++) {
				ret[i] = AwtType1Font.helveticaWidths[i];
			}
		}
		
		return ret;
	}
		
	/**
	 * Maps a Filter entry to the numeric codes that decompByFilters and processInlineImageStream
	 * use: FlateDecode is 1, LZWDecode 3, RunLengthDecode 4, ASCIIHexDecode 5 and DCTDecode 6,
	 * while 2, 7, 8 and 9 match the other names tested. A single name gives a one-element array,
	 * and an array gives one code per element, so [/FlateDecode /DCTDecode] yields {1, 6}. An
	 * unknown name, or an entry that is neither a name nor an array, gives 0.
	 */
	protected int[] getDecompFilterType( Object obj ) throws IOException , PDFException
	{
		int[] filterArr = { 0 };
		if( obj instanceof PDFName )
		{
			String filterName = ((PDFName)obj).getString();
			if( filterName.equals( "FlateDecode" ) ||
					filterName.equals( "" ))
			{
				return new int[]	{ 1 };
			}
			else if( filterName.equals( "DCTDecode" ) || filterName.equals( "" ))
			{
				return new int[]	{ 6 };
			}
			else if( filterName.equals( "" ) ||
					filterName.equals( "" ))
			{
				return new int[]	{ 2 };
			}
			else if( filterName.equals( "LZWDecode" ) ||
					filterName.equals( DirectoryEntry.decodeString( "" ) ))
			{
				return new int[]	{ 3 };
			}
			else if( filterName.equals( "RunLengthDecode" ) ||
					filterName.equals( "" ))
			{
				return new int[]	{ 4 };
			}
			else if( filterName.equals( "ASCIIHexDecode" ) ||
					filterName.equals( "" ))
			{
				return new int[]	{ 5 };
			}
			else if( filterName.equals( FontStyle.decodeString( "" ) ) ||
					filterName.equals( DirectoryEntry.decodeString( "" ) ))
			{
				return new int[]	{ 7 };
			}
			else if (filterName.equals( FontStyle.decodeString( "" ) ) )
			{
				return new int[]	{ 9 };
			}
			else if (filterName.equals( DirectoryEntry.decodeString( "" ) ))
			{
				return filterArr = new int[]	{ 8 };
			}
		}
		else if( obj instanceof PDFArray )
		{
	    	PDFArray filterArray = (PDFArray)obj;
	    	List filterList = filterArray.getList();
	    	filterArr = new int[filterList.size()];
	    	for( int i = 0 ; i < filterList.size() ; i++ )
	    	{
	    		// Every element must be a name; anything else makes the cast throw.
	    		String filter = ((PDFName)filterList.get( i )).getString();
	    		if( filter.equals( "FlateDecode" ) || filter.equals( "" ))
	    			filterArr[i] = 1;
	    		else if( filter.equals( "LZWDecode" ) ||
	    				filter.equals( FontStyle.decodeString( "" ) ))
	    			filterArr[i] = 3;
	    		else if( filter.equals( "RunLengthDecode" ) ||
	    				filter.equals( "" ))
	    			filterArr[i] = 4;
	    		else if( filter.equals( "DCTDecode" ) ||
	    				filter.equals( "" ))
	    			filterArr[i] = 6;
	    		else if( filter.equals( "" ) ||
	    				filter.equals( "" ))
	    			filterArr[i] = 2;
	    		else if( filter.equals( "ASCIIHexDecode" ) ||
	    				filter.equals( "" ))
	    			filterArr[i] = 5;
	    		else if( filter.equals( DirectoryEntry.decodeString( "" ) ) ||
	    				filter.equals( FontStyle.decodeString( "" ) ))
	    			filterArr[i] = 7;
	    		else if( filter.equals( DirectoryEntry.decodeString( "" ) ))
	    			filterArr[i] = 9;
	    		else if( filter.equals( FontStyle.decodeString( "" ) ))
	    			filterArr[i] = 8;
	    		else
	    			filterArr[i] = 0;
	    	}
		}
		return filterArr;
	}
	
	@Override
	public void updateStrokeColor_GRAY( float gray )
	{
		if(gray > 1.0f)
			gray = 1.0f;
		if(gray < 0.0f)
			gray = 0.0f;
		
		pdfPen.strokeColor = new Color( gray , gray , gray);
	}
	/**
	 * Returns the installed font family whose name, with certain characters removed, equals the
	 * cleaned-up fontName; it returns an empty string when none does. A null or blank name is
	 * replaced by the default family written in the code. The cleanup cuts at a comma or another
	 * marker and drops a prefix ending in a further marker, as setTypeOneFontWidth does.
	 */
	protected String getSimilarFont(String fontName) {
		if (fontName == null || fontName.trim().equals("")) {
			fontName = "Arial Unicode MS";
		}
		String retVal = "";
		int token = 0;
		token = fontName.indexOf(",");
		if (token > 0) {
			fontName = fontName.substring(0, token);
		} else {
			token = fontName.indexOf(DirectoryEntry.decodeString(""));
			if (token > 0) {
				fontName = fontName.substring(0, token);
			}
		}
		token = fontName.indexOf(FontStyle.decodeString(""));
		if (token > 0) {
			fontName = fontName.substring(token + 1);
		}
		fontName = fontName.replaceAll(DirectoryEntry.decodeString(""), "");
		// The family list is fetched from the local GraphicsEnvironment once per renderer and
		// kept.
		if ( availableFontFamilyNames == null )
			availableFontFamilyNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		int length = 0;		
		length = availableFontFamilyNames.length;
		for (int i = 0; i < length; i++) {
			String s1 = availableFontFamilyNames[i];
			String s2 = s1.replaceAll(FontStyle.decodeString(""),
					"");
			// compareTo returns 0 only for an exact, case-sensitive match, and the first match in
			// the list wins.
			int ret = fontName.compareTo(s2);
			if (ret == 0) {
				retVal = s1;
				break;
			}
		}
		return retVal;
	}	
			
	/**
	 * Factory hook that returns a new FontWrapper on each call unless a subclass overrides it.
	 */
	protected FontFace getFontProcessorStrategy(){
			return new FontWrapper();
	}
	/**
	 * Paints the current path with both fill and stroke under the even-odd rule. The pen and brush
	 * are cloned and cm_matrix copied, so later colour or transform changes do not alter the shape
	 * handed to currPdfViewerShape. The path object itself is handed over and replaced with a new
	 * one.
	 */
	@Override
	public void fillStrokePathUsingEvenOddRule()
	{
    	generalPath.setWindingRule(GeneralPath.WIND_EVEN_ODD);
       
		// Re-applies the stored dash string to pdfPen before the pen is cloned into the shape.
		if( dashPattern != null )
		{
			setDashPattern( dashPattern , dashPhase );
		}
		
    		AffineTransform translate_matrix = null;
    		if( cm_matrix != null)
    			translate_matrix = (AffineTransform)cm_matrix.clone();
    		boolean isColorPatternFill = false;
    		boolean isColorPatternStroke = false;
    		
    		// The pattern flags are copied from the current pattern state; both stay false when
    		// there is none.
    		if( patternGraphicsState != null ){
    			isColorPatternFill = patternGraphicsState.colorPatternFill;
    			isColorPatternStroke = patternGraphicsState.colorPatternStroke;
    		}
                
            currPdfViewerShape = new ShapePaint( generalPath ,translate_matrix , (PDFPen)pdfPen.clone() ,
            		(PDFBrush)pdfBrush.clone(), true, true, isColorPatternFill, isColorPatternStroke);       
        	generalPath = new GeneralPath(); 
        	// Marks the path as just reset, so a following closePath is skipped.
        	isPathReset = true;
	}
	
	/**
	 * Callers push a resource dictionary before running nested content and pop it afterwards with
	 * popFromMiscResourceStack; lookups favour the most recent push.
	 */
	protected void pushToMiscResourceStack( Object obj)
	{
		miscResourceStack.push( obj );
	}
	
	/**
	 * The cache is shared by the whole document and keyed by the font dictionary entry.
	 */
	protected FontEncodingBase getFontFromPdfResources( PDFObject dictRef )
	{
		
		return document.renderResources.getFont( dictRef );
	}	

	/**
	 * Same as the even-odd variant, but with the non-zero winding rule.
	 */
	@Override
	public void fillStrokePathUsingNonZeroWindingRule()
	{
    	generalPath.setWindingRule(GeneralPath.WIND_NON_ZERO);
    	if( dashPattern != null )
		{
			setDashPattern( dashPattern , dashPhase );
		}
    		AffineTransform translate_matrix = null;
    		if( cm_matrix != null)
    			translate_matrix = (AffineTransform)cm_matrix.clone();
    		
    		boolean isColorPatternFill = false, isColorPatternStroke = false;
    		if( patternGraphicsState != null ){
    			isColorPatternFill = patternGraphicsState.colorPatternFill;
    			isColorPatternStroke = patternGraphicsState.colorPatternStroke;
    			
    		}
                          
            currPdfViewerShape = new ShapePaint( generalPath ,translate_matrix , (PDFPen)pdfPen.clone() ,
            		(PDFBrush)pdfBrush.clone() , true, true, isColorPatternFill, isColorPatternStroke);       
        	generalPath = new GeneralPath();     
        	isPathReset = true;
	}
	
	@Override
	public void updatePenWidth( double width ){
		pdfPen.width = width;
	}
			
	protected void addFontToPdfResources( PDFObject dictRef , FontEncodingBase tempFont )
	{
		document.renderResources.addFont( dictRef , tempFont );
	}
	/**
	 * Reloads the font after a restore without touching fontResourceName, which
	 * restoreGraphicsState has already set. It differs from updateTextFont in two ways: the
	 * fallback font does not set javaFontFamilyName, and capHeight is always overwritten with the
	 * missing-glyph code.
	 */
	protected void readFontAfterGraphicsRestore (String fontResName, float fontSize)  /* resource name of the font. */
		throws IOException, PDFException {
		
		// A negative size is stored as its magnitude with isRotatedText set, the same encoding
		// that saveGraphicsState writes.
		if (fontSize < 0) {
			isRotatedText = true;
			fontSize = -fontSize;
		} else {
			isRotatedText = false;
		}
		this.fontSize = fontSize;
		pdfViewerFont = null; /* Clear old reference. */
		pdfViewerFont = readFont(fontResName, fontSize);
		// When no font can be read, a plain AWT font stands in at the size truncated to an int, so
		// 11.5 becomes 11. It is described as Helvetica with the matching standard widths.
		if (pdfViewerFont == null) {
			fontProcessorFont = null;
			jFont = new Font("Arial",
					Font.PLAIN, (int) fontSize);
			pdfViewerFont = new AwtType1Font(jFont);
			fontName = "Helvetica";
			pdfViewerFont.baseFontName = "Helvetica";
			((FontEncodingBase)pdfViewerFont).leading = 32; /* Default leading. */
			((FontEncodingBase)pdfViewerFont).fontType = 1;
			((FontEncodingBase)pdfViewerFont).fontMatrix = setTypeOneFontWidth(false, false);
			return;
		} else if (pdfViewerFont.isFontProcessorFont()) {
			jFont = null;
			fontProcessorFont = pdfViewerFont.getFontProcessorFont();
			fontName = fontProcessorFont.getName();
		} else if (pdfViewerFont.descent == 3) {
			fontProcessorFont = null;
			jFont = null;
		} else {
			fontProcessorFont = null;
			String javaFontFamilyName = pdfViewerFont.font.getFontName();
			fontName = javaFontFamilyName;
			((FontEncodingBase)pdfViewerFont).capHeight = pdfViewerFont.font.getMissingGlyphCode();
			int style = 0;	
			// One family name forces italic; otherwise the style follows the font's own bold and
			// italic flags.
			if (javaFontFamilyName.equals(DirectoryEntry.decodeString(""))) {
				style = Font.ITALIC;
			} else {
				if (pdfViewerFont.font.isItalic() && pdfViewerFont.font.isBold()) {
					style = Font.BOLD | Font.ITALIC;
				} else if (pdfViewerFont.font.isItalic()) {
					style = Font.ITALIC;
				} else if (pdfViewerFont.font.isBold()) {
					style = Font.BOLD;
				} else {
					style = Font.PLAIN;
				}
			}
			fontStyle = style;
			jFont = pdfViewerFont.font.deriveFont(style, fontSize);
			pdfViewerFont.font = jFont;
			// Horizontal scaling is applied only to jFont, while pdfViewerFont.font keeps the
			// unscaled derived font; a scale of 0.8 narrows glyphs to 80 percent of their width.
			if (TzHorizontalScale != 1.0) {
				AffineTransform at = AffineTransform.getScaleInstance(
						TzHorizontalScale, 1);
				jFont = jFont.deriveFont(at);
			}
		}
	}
	
	/**
	 * Interpolates between fixed RGB colours at the corners of the CMYK unit cube. Each term's
	 * weight is a product of c or 1-c, m or 1-m, y or 1-y and k or 1-k, and the weights of all
	 * sixteen corners sum to 1. The corner with all four inks at 1 has no term, which leaves
	 * fifteen. For (0,0,0,0) only the first term is non-zero and the result is white. Pure cyan
	 * (1,0,0,0) uses only the ninth term, giving about (0, 0.678, 0.937), and k=1 alone gives
	 * about (0.137, 0.122, 0.125).
	 */
	protected Color convertCMYK2RGB( float c , float m  ,float y , float k )
	{
		float rgb[] = new float[3];
		double K,C,M,Y;
		C = 1.0f - c;
		M = 1.0f - m;
		Y = 1.0f - y;
		K = 1.0f - k;
		double temp = C*M*Y*K;
		/*
		 * First iteration.
		 */
		double red = temp;
		double grn = temp;
		double blu = temp;
					
		/*
		 * Second iteration.
		 */
		temp = C*M*Y*k;
		red += 0.1373*temp;
		grn += 0.1216*temp;
		blu += 0.1255*temp;
					
		/*
		 * Third iteration.
		 */
		temp = C*M*y*K;
		red += temp;
		grn += 0.949*temp;
					
		/*
		 * Fourth iteration.
		 */
		temp = C*M*y*k;
		red += 0.1098*temp;
		grn += 0.102*temp;
				
		/*
		 * Fifth iteration.
		 */
		temp = C*m*Y*K;
		red += 0.9255*temp;
		blu += 0.549*temp;
					
		/*
		 * Sixth iteration.
		 */
		temp = C*m*Y*k;
		red += 0.1412*temp;				
				
		/*
		 * Seventh iteration.
		 */ 
		temp = C*m*y*K;
		red += 0.9294*temp;
		grn += 0.1098*temp;
		blu += 0.1412*temp;
					
		/*
		 * Eigth Iteration.
		 */
		temp = C*m*y*k;
		red += 0.1333*temp;
					
		/*
		 * Ninth iteration.
		 */
		temp = c*M*Y*K;
		grn += 0.6784*temp;
		blu += 0.9373*temp;
					
		/*
		 * Tenth iteration.
		 */
		temp = c*M*Y*k;
		grn += 0.0588*temp;
		blu += 0.1412*temp;
				
		/*
		 * Eleventh iteration.
		 */
		temp = c*M*y*K;
		grn += 0.651*temp;
		blu += 0.3137*temp;					
							
		/*
		 * Twelth iteration.
		 */
		temp = c*M*y*k;
		grn += 0.0745*temp;					

		/*
		 * Thirteenth iternation.
		 */ 
		temp = c*m*Y*K;
		red += 0.1804*temp;
		grn += 0.1922*temp;
		blu += 0.5725*temp;					

		/*
		 * Fourteenth iteration.
		 */
		temp = c*m*Y*k;
		blu += 0.0078*temp;					
					
		/*
		 * Fifteenth iteration.
		 */
		temp = c*m*y*K;
		red += 0.2118*temp;
		grn += 0.2119*temp;
		blu += 0.2235*temp;
				
		// Clip01 keeps each channel in 0..1, which the float Color constructor requires; inputs
		// outside 0..1 make some weights negative and can push the sum out of range.
		rgb[0] = Clip01( red );
		rgb[1] = Clip01( grn );
		rgb[2] = Clip01( blu );
		
				
		Color returnColor = new Color( rgb[0] , rgb[1] , rgb[2] );
		return returnColor;
	}
	
	@Override
	public void updateLineCapStyle( int capStyle)
	{
		// Cap codes 0, 1 and 2 map to butt, round and square; any other code falls back to butt.
		switch(capStyle)
		{
		case 0:
			pdfPen.capStyle = BasicStroke.CAP_BUTT;
			break;
		case 1:
			pdfPen.capStyle = BasicStroke.CAP_ROUND;
			break;
		case 2:
			pdfPen.capStyle = BasicStroke.CAP_SQUARE;
			break;
		default:
			pdfPen.capStyle = BasicStroke.CAP_BUTT;
		}
	}
	
	/**
	 * Sums the numeric values found in a character spacing string.
	 */
	protected float parseCharSpaceString( String charSpaceString )
	{
		StringTokenizer st = new StringTokenizer( charSpaceString , FontStyle.decodeString( "" ) );
		float charSpace = 0f;
		String token;
		while( st.hasMoreTokens() )
		{
			token = st.nextToken();
			try {
				float value = Float.parseFloat( token.trim() );
				charSpace += value;
			} catch( Exception nfe ){				
				token = token.trim();
				String tempStr = "";
				char tempChar = token.charAt( 0 );
				if( Character.isDigit( tempChar ) || tempChar == '-')
					tempStr = tempStr + tempChar;
				if( token.length() > 1 )
				{
					for( int i = 1 ; i < token.length() ; i++)
					{
						tempChar = token.charAt( i );
						if( Character.isDigit( tempChar ))
							tempStr = tempStr + tempChar;
						else
							break;
					}
					if( tempStr.length() > 0 )
						charSpace += Float.parseFloat( tempStr );
				}				
			}
		}
		return charSpace;
	}
	/**
	 * Starting a new glyph also resets the count of inline images seen inside the glyph stream.
	 */
	protected void setCurrentType3CharCode( int code ){
		currentType3CharCode = code;
		numOfBI_InsideType3CharStream = 0;
	}
	
	/**
	 * The pop helpers return null on an empty stack instead of throwing.
	 */
	protected  Object popFromPatternGraphicsStateStack(){
		if( !patternGraphicsStateStack.isEmpty() )
			return patternGraphicsStateStack.pop();
		return null;
	}
	protected Object popFromPatternCellStack(){
		if( !patternCellStack.isEmpty() )
			return patternCellStack.pop();
		return null;
	}
	
	protected Object popFromMiscResourceStack(){
		if( !miscResourceStack.isEmpty() )
			return miscResourceStack.pop();
		return null;
	}
	
	/**
	 * Closes without the isPathReset check that closePath applies.
	 */
	@Override
	public void closeFillStrokePathUsingEvenOddRule(){	
		generalPath.closePath();
		fillStrokePathUsingEvenOddRule();
	}
	
	/**
	 * Expects at least three operands and clamps each to 0..1; unlike updateFillColor_rgb, no
	 * alpha is attached.
	 */
	protected void rgbFillnStroke( boolean isFillPath , String args[])
	{
		float red , grn , blu;
		red = Float.parseFloat( args[0] );
		grn = Float.parseFloat( args[1] );
		blu = Float.parseFloat( args[2] );
		
		if(red > 1.0f)
			red = 1.0f;
		else if(red < 0.0f)
			red = 0.0f;
		
		if(grn > 1.0f)
			grn = 1.0f;
		else if(grn < 0.0f)
			grn = 0.0f;
		
		if(blu > 1.0f)
			blu = 1.0f;
		else if(blu < 0.0f)
			blu = 0.0f;
		
		if(isFillPath)
		{
			pdfBrush.fillColor = new Color( red , grn , blu);
		}
		else
		{
			pdfPen.strokeColor = new Color( red , grn , blu );
		}
	}	

	@Override
	public void updateColorSpaceForStroke( String stokeColorSpaceResName ) throws
	IOException , PDFException
	{
		// Drops the leading slash of the operand before looking the colour space up.
		String csName = stokeColorSpaceResName.substring( 1 );
		strokeColorSpace = readColorSpace( csName );		
	}
	
	@Override
	public void updateStrokeColor_RGB( float red , float grn , float blu) 
	{
		if ( red > 1 )
			red = 1;
		if ( red < 0 )
			red = 0;
		if ( grn > 1 )
			grn = 1;
		if ( grn < 0 )
			grn = 0;
		if ( blu > 1 )
			blu = 1;
		if ( blu < 0 )
			blu = 0;
		
		
		// The pen alpha in force at this moment is baked into the colour, so a later alpha change
		// does not affect it.
		pdfPen.strokeColor = new Color( red , grn , blu , CAPenValue);	
	}
	
	protected Object popFromPatternObjectsListStack(){
		if( !patternObjectsListStack.isEmpty() )
			return patternObjectsListStack.pop();
		return null;
	}
	/**
	 * Resets the graphics state to start values: a 1-unit black pen with butt caps and miter
	 * joins, a black brush and full opacity. It also builds the page transform that matrix and
	 * cm_matrix start from.
	 */
	void initGraphicsDefaults()
	{
		graphicalState = new Stack();
		FGStateBT_stack = new Stack();
		generalPath = new GeneralPath();
		pdfPen = new PDFPen();
		pdfPen.width = 1.0;
		pdfPen.strokeColor = Color.black;
		pdfPen.capStyle = BasicStroke.CAP_BUTT;
		pdfPen.joinStyle = BasicStroke.JOIN_MITER;
		pdfBrush = new PDFBrush();
		pdfBrush.fillColor = Color.black;
		caBrushValue = 1.0f;
		CAPenValue = 1.0f;
		matrix = new AffineTransform();
		cm_matrix =  new AffineTransform();
		FTRmMatrix = new AffineTransform();
		int Ty =  pageHeight;
		int Cx = pageHeight;
		int pageW = pageWidth;
		double x = originX;
		double y = originY;
		
		AffineTransform rotateTx = new AffineTransform();
		AffineTransform tx1 = new AffineTransform();
		
		// Callbacks negate y, and translating by (-x, pageHeight + y) moves that flipped space
		// onto the page. With pageHeight 792, origin (0, 0) and no offsets, a point (72, 72)
		// arrives as (72, -72) and lands at (72, 720).
		double offsetY = page.negOffsetY;
		// When the origin already equals the negative offsets, they are not added a second time.
		if ( x == page.negOffsetX && y == offsetY )
			tx1.concatenate(AffineTransform.getTranslateInstance( 0 - x , Ty + y ));
		else
			tx1.concatenate(AffineTransform.getTranslateInstance( 0 - x + page.negOffsetX , Ty + y + offsetY ));
		pageOriginMatrixJava = (AffineTransform)tx1.clone();
		// Normalises negative rotations, so -90 becomes 270.
		int rotnDeg = (360 + page.rotation)%360;
		// The 90 and 270 turns rotate about a point built from the page height on both axes, and
		// 180 about the page centre. 90 also swaps the origin coordinates when both are
		// non-negative, and 270 uses the page width as the vertical shift.
		if (rotnDeg  == 90){
			rotateTx.rotate(Math.toRadians(90), Cx/2, Cx/2 );
			if ( x >= 0 && y >= 0 ) {
				double temp = x;
				x = y;
				y = temp;
			}
		} else if (rotnDeg  == 180){
			rotateTx.rotate(Math.toRadians(180), pageW/2, Cx/2 );
		} else if (rotnDeg  == 270){
			rotateTx.rotate(Math.toRadians(270), Cx/2 , Cx/2 );
			Ty = pageWidth;
		} else if (rotnDeg % 360 != 0){
			rotateTx.rotate(Math.toRadians(0), pageW/2, Cx/2 );
			Ty = pageWidth;
		}
				
		// concatenate puts this translation before the rotation in point order, so points are
		// moved onto the page first and then turned.
		offsetY = page.negOffsetY;
		if ( x == page.negOffsetX && y == offsetY )
			rotateTx.concatenate(AffineTransform.getTranslateInstance( 0 - x , Ty + y ));
		else
			rotateTx.concatenate(AffineTransform.getTranslateInstance( 0 - x + page.negOffsetX , Ty + y + page.negOffsetY ));		
		// matrix and cm_matrix both start from this page transform, which updateCM and the text
		// methods then build on.
		matrix = rotateTx;
		cm_matrix = (AffineTransform)matrix.clone();
		pageOriginMatrixJava = (AffineTransform)matrix.clone();
		
		patternCtmStack.push( new AffineTransform() );		
	}
	
	/**
	 * Replaces the processor font of the current font with one built for another encoding, passed
	 * to createFontProcessorFont as its fontFamily argument, at the same size. The old font is
	 * disposed first. If no replacement can be built, fontProcessorFont stays null; an IOException
	 * is reported rather than thrown, while a PDFException still propagates.
	 */
	protected void changeEncodingForFontProcessorFont( int encoding ) throws PDFException,
		IOException
	{
		double fontSize = pdfViewerFont.getFontProcessorFont().getFontSize();
		fontProcessorFont = null;
		pdfViewerFont.getFontProcessorFont().dispose();
		FontFacade replFont = null;
		
		try {
			replFont = createFontProcessorFont( pdfViewerFont.fontResourceName , fontSize ,
					encoding );
		} catch( IOException  ioe )
		{
			sendRenderError( ioe );
		}
		
		if( replFont != null )
		{
			pdfViewerFont.fontProcessorFont = replFont;
			fontProcessorFont = pdfViewerFont.fontProcessorFont;
		}		
	}
	
	/**
	 * Goes through moveTo and lineTo so the y negation applies. For x 10, y 20, width 100 and
	 * height 50, the corners are (10, -20), (110, -20), (110, -70) and (10, -70) before the path
	 * is closed.
	 */
	@Override
	public void rectangleTo( double startX , double startY , double width , double height)
	{
		moveTo( (float)startX , (float)startY );
		lineTo( (float)(startX + width) , (float)startY );
		lineTo( (float)(startX + width) , (float)(startY + height) );
		lineTo( (float)startX , (float)(startY + height) );
		generalPath.closePath();	
	}
	
	/**
	 * One operand becomes an equal gray triplet, and three or more use the first three; the values
	 * go to Color without clamping.
	 */
	protected void iccRGBFillandStroke( boolean isFillPath , String args[])
	{
		float  rgb[] = null;
		if( args.length == 1 )
		{
			float gray = Float.parseFloat( args[0] );
			rgb = new float[]{ gray , gray , gray };
		}
		else if( args.length >= 3 )
		{
			float r = Float.parseFloat( args[0] );
			float g = Float.parseFloat( args[ 1 ] );
			float b = Float.parseFloat( args[ 2 ] );
			rgb = new float[]{ r , g , b };
		}
		if( isFillPath )
			pdfBrush.fillColor = new Color( rgb[0] , rgb[1] , rgb[2] );
		else
			pdfPen.strokeColor = new Color( rgb[0] , rgb[1] , rgb[2] );

	}
	
	/**
	 * Turns the current path into currPdfViewerClip using whichever clipping flag was set; if both
	 * were set, the even-odd rule wins because it is applied last. Without a current point nothing
	 * happens, and the flags stay set for the next clipPath.
	 */
	@Override
	public void clipPath()
	{
		if( generalPath.getCurrentPoint() == null )
			return;
    	currPdfViewerClip = null;
    	
    	if( isClippingNonZero )
        {
    		generalPath.setWindingRule( GeneralPath.WIND_NON_ZERO);
    		currPdfViewerClip = new ClipShapeOperation( generalPath );        		
    		isClippingNonZero = false;
        }
        if( isClippingEvenOdd )
        {
        	generalPath.setWindingRule( GeneralPath.WIND_EVEN_ODD );
            currPdfViewerClip = new ClipShapeOperation( generalPath );        		
        	isClippingEvenOdd = false;
        }
        // The clip keeps the old path object, and a new one starts for later operators.
        generalPath = new GeneralPath();               
        isPathReset = true;   	       
	}
	
	/**
	 * Selects the font named fontResName at fontSize. A negative size is stored as its magnitude
	 * with isRotatedText set, readFont supplies the font, and jFont, fontProcessorFont and
	 * fontName are set to match the kind of font it returns. When no font can be read, a plain AWT
	 * font at the size truncated to an int stands in, presented as Helvetica with standard widths.
	 */
	@Override
	public void updateTextFont( String fontResName , float fontSize )
	throws IOException , PDFException
	{
		if (fontSize < 0) {
			isRotatedText = true;
			fontSize = -fontSize;
		} else {
			isRotatedText = false;
		}
		this.fontSize = fontSize;
		fontResourceName = fontResName;
		pdfViewerFont = null;	/* Clear old reference. */
		pdfViewerFont = readFont(fontResourceName, fontSize);
		if (pdfViewerFont == null) {
			fontProcessorFont = null;
			jFont = new Font("Arial",
							 Font.PLAIN, (int)fontSize);
			pdfViewerFont = new AwtType1Font(jFont);
			fontName = "Helvetica";			
			pdfViewerFont.baseFontName = "Helvetica";
			((FontEncodingBase)pdfViewerFont).leading = 32; /* Default leading. */
			((FontEncodingBase)pdfViewerFont).fontType = 1;
			((FontEncodingBase)pdfViewerFont).fontMatrix = setTypeOneFontWidth(false, false);
			pdfViewerFont.javaFontFamilyName = jFont.getFamily();
			return;
		} else if (pdfViewerFont.isFontProcessorFont()) {
			jFont = null;
			fontProcessorFont = pdfViewerFont.getFontProcessorFont();
			fontName = fontProcessorFont.getName();
		} else if (pdfViewerFont.descent == 3) {
			fontProcessorFont = null;
			jFont = null;
		} else {
			fontProcessorFont = null;
			String javaFontFamilyName = pdfViewerFont.font.getFontName();
			fontName = javaFontFamilyName;
			
			// capHeight is filled from the missing-glyph code only when the font has no positive
			// value of its own.
			if (((FontEncodingBase)pdfViewerFont).capHeight <= 0) {
				((FontEncodingBase)pdfViewerFont).capHeight = pdfViewerFont.font.getMissingGlyphCode();
			}

			int style = 0;
			if (javaFontFamilyName.equals(DirectoryEntry.decodeString(""))) {
				style = Font.ITALIC;
			} else {
				if (pdfViewerFont.font.isItalic() && pdfViewerFont.font.isBold()) {
					style = Font.BOLD | Font.ITALIC;
				} else if (pdfViewerFont.font.isItalic()) {
					style = Font.ITALIC;
				} else if (pdfViewerFont.font.isBold()) {
					style = Font.BOLD;
				} else {
					style = Font.PLAIN;
				}
			}
			fontStyle = style;
			jFont = pdfViewerFont.font.deriveFont(style, fontSize);
			pdfViewerFont.font = jFont;		
			if (TzHorizontalScale != 1.0) {
				AffineTransform at = AffineTransform.getScaleInstance(
						TzHorizontalScale, 1);
				jFont = jFont.deriveFont(at);
			}
		}
		
	}
		
	protected float Clip01( double factor )
    {
		if( factor <0.0 )
			return 0.0f;
		else if( factor > 1.0 )
			return 1.0f;
		else return (float) factor;
    }
	
	/**
	 * Clamps gray to 0..1 before building a neutral colour for the painted side.
	 */
	protected void grayFillandStroke( boolean isFillPath , float gray )
	{
		if( gray < 0 )
			gray = 0.0f;
		else if( gray > 1.0f )
			gray = 1.0f;
		if( isFillPath )
			pdfBrush.fillColor = new Color( gray , gray , gray );
		else
			pdfPen.strokeColor = new Color( gray , gray , gray);		
	}
	
	protected void pushToPatternGraphicsStateStack( Object obj )
	{
		patternGraphicsStateStack.push( obj );
	}
	@Override
	public void updateShadingPattern( String shadingPatternName){
		
	}

	@Override
	public void updateTextLead( float lead )
	{
		textLead = lead;
	}
	
	/**
	 * Moves down one leading from the current line start; since y is flipped, a textLead of 14
	 * becomes a translation of (0, 14). Unlike updateTextPosition, it leaves is_cm_after_BT
	 * unchanged.
	 */
	@Override
	public void moveToStartOfNextLine()
	{
		float x = 0;		
		float y = textLead;
		
		AffineTransform temp = AffineTransform.getTranslateInstance(x, y);
		if (lastTd_GState != null){			
			matrix = (AffineTransform)lastTd_GState.clone();
		}
		matrix.concatenate(temp);
		lastTd_GState = (AffineTransform)matrix.clone();
		isTd_used = false;
		FTRmMatrix = (AffineTransform)matrix.clone();
	}
	
	/**
	 * Chooses the image decoder from the last filter code: 6 gets PDFImageDecoder, 7 gets
	 * CcittFaxImage, and anything else gets RawImage.
	 */
	protected BaseImageRenderer processInlineImageStream( PDFStream encodedStream ) throws IOException,
		PDFException	
	{
		PDFImageInfo imgInfo = new PDFImageInfo( encodedStream , true , this);
		int[] filtType = imgInfo.filters;
		if( filtType[filtType.length - 1] == 6 )
			return new PDFImageDecoder( imgInfo );
		else if( filtType[ filtType.length - 1 ] == 7 )
			return new CcittFaxImage( imgInfo ); 
			
		return new RawImage( imgInfo );
	}
			
	@Override
	public void updateFillColor_gray( float gray )
	{
		if(gray > 1.0f)
			gray = 1.0f;
		if(gray < 0.0f)
			gray = 0.0f;
		pdfBrush.fillColor = new Color( gray , gray ,gray );
	}
		
	/**
	 * Applies the filter codes in array order, each stage replacing the stream buffer with its
	 * output, so {5, 1} hex-decodes and then inflates. Code 0 stops the whole chain at that point.
	 * Codes 6 to 9 pass through untouched and leave their data encoded.
	 */
	protected void decompByFilters(int[] filterArr, PDFStream inputStream ) 
		throws IOException, PDFException {
			
			for (int j = 0; j < filterArr.length; j++) {
				switch (filterArr[j]) {
		            case 1 :
		            	PDFFlateFilter.decompress(inputStream);
		            	break;
		            case 3 :
		            	PDFLZWDecoder lzwDecode = new PDFLZWDecoder(
		            			inputStream);
		            	lzwDecode.decompress();
		            	break;
		            case 4 :
		            	inputStream.setBuffer( PDFRunLengthFilter
		            				.decode(inputStream.streamBuffer) );
		            	break;
		        	case 0:
		        		return;
		            case 5 :
				         inputStream.setBuffer( PDFAsciiHexFilter.decode( inputStream.getBuffer() ) );
				         break;
		            case 2:
		            	ByteBuffer ascii85Data = PDFAscii85Filter.decode( inputStream.getBuffer() );
		            	inputStream.setBuffer( ascii85Data );
		            	break;
		            default:
		            	break;
					}
				}
	}
	/**
	 * Streams without a Filter entry are left untouched.
	 */
	protected void decompressStream(PDFStream inputStream) throws IOException,
		PDFException {
		PDFObject pdfO = (PDFObject) inputStream.streamDict.map.get(new PDFName(
		"Filter"));
		if (pdfO != null) {
			int filterArr[] = getDecompFilterType(pdfO);
			decompByFilters(filterArr, inputStream);
		}			
}	
	/**
	 * Extracts the text of an array string of literal and hex strings mixed with numbers, and
	 * fills TJWidthArray with one slot per character plus one. Slot 0 holds a number written
	 * before the first string, and slot i+1 holds a number written right after character i; every
	 * other slot is 0. Numbers between strings are summed by parseCharSpaceString.
	 */
	protected String getTextFromSqrCurly(String strText) throws PDFException {
		String octalStr = "";
		String val = "";
		String returnStr = "";
		String low = strText;
		String spaceStr = "";
		String tempStr = "";
		int bracket = 0;
		boolean isExists = false;
		ArrayList TJWidthList = new ArrayList();
		int count = 0;
		int k = 0;
		k++;
		int end = strText.length()-1;
		StringBuilder tjWidthB = new StringBuilder();
		firstTJCharWidthBeforeParan = false;
		boolean newline = false;
		while (k < end) {
			String widthStrBeforePrenDigit = tjWidthB.toString().trim();
			// Numbers collected before a string opens are summed into one width entry, and
			// firstTJCharWidthBeforeParan records that such a number came first.
			if (low.charAt(k) == '(' || ( low.charAt(k) == '<' && widthStrBeforePrenDigit.length() > 0 )) {
				if (widthStrBeforePrenDigit.length() > 0){
					float cspace = parseCharSpaceString(widthStrBeforePrenDigit);
					TJWidthList.add( new Float( cspace ));
					newline = true;
					firstTJCharWidthBeforeParan = true;
					tjWidthB.delete(0, tjWidthB.length());
				}
				if (low.charAt(k) == '(') {
					bracket++;
					isExists = true;
					/* Nested parentheses are kept as text. */
					if (bracket > 1) {
						tempStr += low.charAt(k);
						count++;
					}
					k++;
				}
				// For '<' the index is not advanced, so the next pass handles the hex string with
				// the width text already cleared.
				continue;
			}
			// Escapes work as follows: \f, \b, \r and \n become control characters; up to three
			// octal digits become one character, so \101 gives 'A'; any other escaped character,
			// such as a parenthesis or backslash, is kept as it is.
			if (low.charAt(k) == '\\') {
				k++;
				if (low.charAt(k) == 'f') {
					tempStr = tempStr + '\f';
				} else if (low.charAt(k) == 'b') {
					tempStr = tempStr + '\b';
				} else if (low.charAt(k) == 'r') {
					tempStr += '\r';
				} else if (low.charAt(k) == 'n') {
					tempStr = tempStr + '\n';
				} else if (low.charAt(k) >= '0' && low.charAt(k) <= '7'){
					int s = k;
					int e = k + 1;
					while (e < low.length() && (e - s < 3)
							&& low.charAt(e) >= '0' && low.charAt(e) <= '7')
						e++;
					int i = Integer.parseInt(low.substring(s, e), 8);
					octalStr = String.valueOf((char) i);
					k = e - 1;
					tempStr += octalStr;
					octalStr = "";

				}else{
					tempStr += low.charAt(k);
				}				 
				val = "";
				k++;
				count++;
				continue;
			}				
						
			else if (low.charAt(k) == ')') {
				k++;
				bracket--;
				if (bracket == 0) {
					String str = FontStyle.decodeString( "" ) + tempStr + DirectoryEntry.decodeString( "" );
					val = getTextFromCurly(str, false);
					if (val.equals(""))
						val = String.valueOf('\uFFFF');							
					count = val.length();
					returnStr += val;
					val = "";
					tempStr = "";
					isExists = false;
					if (low.charAt(k) != ']') {
						if(!newline)
							count++;
						newline = true;
						for (int j = 0; j < count; j++) {
							TJWidthList.add(new Float(0));
						}
						spaceStr = "";
						while (low.charAt(k) != '(' && low.charAt(k) != '<' && k < end) {
							spaceStr+= low.charAt(k);
							k++;
						}
						
						// A number written after the string replaces that string's last zero slot,
						// so it sits in the slot that follows the string's last character.
						if ( !spaceStr.trim().equals("") && !spaceStr.trim().equals( FontStyle.decodeString( "" ) )){
							TJWidthList.remove(TJWidthList.size()-1);
							float charSpace = 0;
							charSpace = parseCharSpaceString(spaceStr); 										
							TJWidthList.add(new Float(charSpace));
							newline = true;
						}
						spaceStr = "";
						count = 0;
						continue;
					} else {
						if ( !newline) {
							newline = true;
							count++;
						}
						for (int j = 0; j < count; j++) {
							TJWidthList.add(new Float( 0 ));
						}
						count = 0;
						continue;
					}
				} else {
					// A closing parenthesis above depth 0 belongs to a nested pair and stays in
					// the text.
					tempStr += low.charAt(k - 1);
					count++;
					continue;
				}
			} else if (low.charAt(k) == '<' && ( ! isExists )) {
				StringBuffer sb = new StringBuffer();
				sb.append(low.charAt(k));
				k++;
				while (low.charAt(k) != '>') {
					sb.append(low.charAt(k));
					k++;
				}				
				sb.append(low.charAt(k));
				val = getTextFromAngle(sb.toString(), false);
				if (val.equals(""))
					val = String.valueOf('\uFFFF');
				count = val.length();
				returnStr += val;
				val = "";
				
				if (low.charAt(k) != ']') {
					k++;
					if(!newline)
						count++;
					newline = true;
					for (int j = 0; j < count; j++) {
						TJWidthList.add(new Float(0));
					}
					spaceStr = "";
					while (low.charAt(k) != '(' && low.charAt(k) != '<' && low.charAt(k) != ']') {
						spaceStr+= low.charAt(k);
						k++;
					}					
					
					if ( !spaceStr.trim().equals("") && !spaceStr.trim().equals( DirectoryEntry.decodeString( "" ) )){
						TJWidthList.remove(TJWidthList.size()-1);
						float charSpace = 0;
						charSpace = parseCharSpaceString(spaceStr);
						
						TJWidthList.add(new Float(charSpace));
						newline = true;
					}
					spaceStr = "";
					count = 0;
					continue;
				} else {
					if ( !newline) {
						newline = true;
						count++;
					}

					for (int j = 0; j < count; j++) {
						TJWidthList.add(new Float( 0 ));
					}
					count = 0;
					continue;
				}
			}
			// Inside a string each character is text; outside one, it is collected as width text
			// for the next string.
			if (isExists) {
				val = val + low.charAt(k);
				tempStr += val;
				val = "";
				count++;
			}
			else
				tjWidthB.append(low.charAt(k));
			k++;
		}
		
		// Characters of a string still open at the end get zero slots as well.
		if (count>0){
			int j = 0;
			for (j = 0; j < count; j++){
				TJWidthList.add( new Float( 0 ));
			}
		}
		
		// An array with numbers but no text yields a single width entry holding their sum.
		if( returnStr.isEmpty() && tjWidthB.length() > 0 )
		{
			String str = tjWidthB.toString().trim();
			float charSpace = parseCharSpaceString( str );
			TJWidthList.add( new Float( charSpace ));
			tjWidthB.delete(0, tjWidthB.length());
		}
		if( TJWidthList != null )
		{
			// The array is one longer than the text, and entries are copied from the list in
			// order.
			int TJWidthArrayLen  = returnStr.length() + 1;
			TJWidthArray = new float[ TJWidthArrayLen ];
			if( TJWidthList.size()> 0 )
			{					
				for( k = 0 ; k < TJWidthArrayLen ; k++)
					TJWidthArray[k] = ((Float)TJWidthList.get( k )).floatValue();
			}
		}		
		return returnStr;
	}
	/**
	 * Dispatches on the first non-blank character: '[' goes to the array parser, '(' to the
	 * literal parser and '<' to the hex parser, the last two also resetting TJWidthArray. Any
	 * other start gives an empty string.
	 */
	protected String getActualtext( String str ) throws PDFException
	{
		String low = str.trim();
		String returnStr = "";
		if( low.charAt( 0 ) == '[' )
		{
			for( int i = 0 ; i < low.length() ; i ++)
			{
				if ( low.charAt(i) == '(' || low.charAt(i) == '<')
					break;
			}			
			returnStr = getTextFromSqrCurly( low );			
		}
		else if( low.charAt( 0 ) == '(' )
		{
			returnStr = getTextFromCurly( low , true );
		}
		else if ( low.charAt(0) == '<' )
		{
			returnStr = getTextFromAngle( low , true );
		}
		return returnStr;
	}
	
	/**
	 * Concatenates a cm matrix [a b c d e f] onto both cm_matrix and matrix after conjugating it
	 * with the y flip, so b, c and f change sign. The y-negated coordinates then transform as the
	 * page coordinates would; 1 0 0 1 50 100 becomes a Java translation by (50, -100).
	 */
	@Override
	public void updateCM(float elmt11, float elmt12, float elmt21, float elmt22, float xCoord, float yCoord) {
		float arg1 = elmt11;
        float arg2 =  -elmt12;
        float arg3 =  -elmt21;
        float arg4 = elmt22;
        float arg5 = xCoord;
        float arg6 = yCoord;
        arg6 = -arg6;
        AffineTransform transform = new AffineTransform(arg1, arg2, arg3, arg4, arg5, arg6);
        
        cm_matrix.concatenate(transform);
        matrix.concatenate(transform);
        // The line start and FTRmMatrix jump to the new matrix, so relative text moves after this
        // call start from it.
        lastCM_GState = (AffineTransform)matrix.clone();
        lastTd_GState = (AffineTransform)matrix.clone();
        if( isTextBegun )
        	is_cm_after_BT = true;
        FTRmMatrix = (AffineTransform)matrix.clone();
    }
 
    /**
     * Measures with g2D's metrics for currFont and puts the previous font back, leaving g2D's font
     * as it was; the width is an integer advance.
     */
    protected int measureStringWidth( String s, Graphics2D g2D, Font currFont ) {
        int width = 0;
        Font prevFont = g2D.getFont();
        g2D.setFont( currFont );
        width += g2D.getFontMetrics().stringWidth( s );
        g2D.setFont( prevFont );
        return width;
    }
    
    @Override
    public void clipPathUsingNonZeroWindingRule(){
		isClippingNonZero = true;
    }
    
	/**
	 * Moves like updateTextPosition and also sets textLead to the negated y operand. Operands (0,
	 * -14) store a leading of 14 and move 14 units down the y-down page, the same step that
	 * moveToStartOfNextLine repeats.
	 */
	@Override
	public void updateTextPositionAndSetLeading(float x_coord, float y_coord) {
		textLead = -y_coord;
		y_coord = textLead;
		AffineTransform atr = AffineTransform.getTranslateInstance(x_coord,
				y_coord);
		if ( lastTd_GState != null)
		matrix = (AffineTransform)lastTd_GState.clone();
		matrix.concatenate(atr);
		lastTd_GState = (AffineTransform)matrix.clone();
		isTd_used = false;
		is_cm_after_BT = false;
		FTRmMatrix = (AffineTransform)matrix.clone();
	}
    protected void pushToPatternCellStack( Object obj )
	{
		patternCellStack.push( obj );
	}
    
    /**
     * When the fill colour space has typeCode 7, the gray value is converted through the ICC
     * profile held in that space's stream, which is rebuilt from the bytes on every call.
     * Otherwise it is treated as device gray and clamped.
     */
    protected void iccGrayFillandStroke( boolean isFillPath , String args[])
	{
		float gray = Float.parseFloat( args[0] );
		float[] rgb = null;
		if( fillColorSpace != null && fillColorSpace.typeCode == 7 ){
			PdfColorSpace iccObj = ( PdfColorSpace ) fillColorSpace;
			ByteBuffer buff = iccObj.streamObject.streamBuffer;			
			byte[] data = new byte[buff.limit()];
			buff.position(0);
			buff.get(data, 0, buff.limit());
			ICC_Profile icc = ICC_ProfileGray.getInstance(data);
			ICC_ColorSpace csSpace = new ICC_ColorSpace( icc );
			rgb = csSpace.toRGB(new float[]{gray});
			if( isFillPath )
				pdfBrush.fillColor = new Color( rgb[0] , rgb[1] , rgb[2] );
			else
				pdfPen.strokeColor = new Color( rgb[0] , rgb[1] , rgb[2] );
		} else
			grayFillandStroke( isFillPath , gray);
	}
	
    
    /**
     * Finds the resource dictionary that defines the named XObject and resolves the XObject map,
     * whether stored directly or by reference, then draws the entry through createImage. A
     * referenced map is written back into the resource map as the resolved dictionary, so later
     * lookups skip the resolution. Only entries stored as indirect references are drawn, and any
     * failure while drawing is rethrown as a PDFException carrying the cause.
     */
    @Override
    public void drawXObject( String strName )	throws IOException , PDFException
	{
    	PDFDict myresource= getResourceDict( new PDFName("XObject"), new PDFName( strName.substring( 1 )) );
    	Map genValue = myresource.getMap();
    	Object resDictEntry = null, resourceDictEntry = genValue.get( new PDFName("XObject"));
		Map xObjMap = null;
		if( resourceDictEntry != null ){
			if (resourceDictEntry instanceof PDFDict) {
				xObjMap = ((PDFDict)resourceDictEntry).map;
				resDictEntry = xObjMap.get(new PDFName(strName
						.substring(1)));
			} else if (resourceDictEntry instanceof PDFIndirectReference) {
				PDFObject value = page.originDoc.reader
						.resolveReference((PDFIndirectReference) resourceDictEntry);
				xObjMap = ((PDFDict)value).map;
				genValue.put(new PDFName("XObject"),
						(PDFDict) value);

				resDictEntry = ((PDFDict)value).getValue(new PDFName(strName
						.substring(1)));
			}
			if (resDictEntry instanceof PDFIndirectReference)
			{
				PDFStream stream = null;
				try {
					PDFObject value = page.originDoc.reader
							.resolveReference((PDFIndirectReference) resDictEntry);
					stream = (PDFStream) value;
					createImage(stream, strName.substring(1), xObjMap);
					return;
				} catch (Exception ex) {
					throw new PDFException(ExceptionMessages
							.getString( FontStyle.decodeString( "" )), ex);
				}
			}
		}
	}
    /**
     * Derives pageWidth, pageHeight and the origin from MediaBox and CropBox. The CropBox is first
     * clipped to the MediaBox. With no CropBox, or a clipped one equal to the MediaBox, the page's
     * own size and the MediaBox corner are used. Otherwise the cropped size and corner are used,
     * with the page's negative offsets set to zero. The 90 and 270 rotations swap width and
     * height.
     */
    private void computePageBox() throws IOException, PDFException {
		PDFArray mediaBoxObj, cropBoxObj;
		double[] mediaBoxRect, cropBoxRect;
		mediaBoxObj = (PDFArray)document.reader.resolveReference((PDFObject)
				page.dict.map.get(new PDFName("MediaBox")));
		cropBoxObj = (PDFArray)document.reader.resolveReference((PDFObject)
				page.dict.map.get(new PDFName("CropBox")));
		mediaBoxRect = page.readRegionBox(mediaBoxObj);
		cropBoxRect = (cropBoxObj != null)?page.readRegionBox(cropBoxObj):null;
		// The crop box is clipped in place, so a CropBox larger than the MediaBox on every side
		// compares equal to it below.
		if (cropBoxObj != null) {
			Rectangle2D.Double mediaRect = new Rectangle2D.Double( mediaBoxRect[0],mediaBoxRect[1],mediaBoxRect[2]-
				mediaBoxRect[0],mediaBoxRect[3] - mediaBoxRect[1]);
			Rectangle2D.Double cropRect  = new Rectangle2D.Double( cropBoxRect[0],cropBoxRect[1],
					cropBoxRect[2] - cropBoxRect[0], cropBoxRect[3] - cropBoxRect[1]);
			Rectangle2D.Double intersection = (Rectangle2D.Double)mediaRect.createIntersection( cropRect);
			cropBoxRect[0] = intersection.x;
			cropBoxRect[1] = intersection.y;
			cropBoxRect[2] = intersection.x + intersection.width;
			cropBoxRect[3] = intersection.y + intersection.height;
		}
		if (cropBoxObj == null || (page.isArraysEqual(mediaBoxRect, cropBoxRect )) ) {
			pageWidth  = (int)Math.ceil(page.getPageWidth());
			pageHeight = (int)Math.ceil(page.getPageHeight());
		    Rectangle2D.Double effectMediaBox  = new Rectangle2D.Double();
		    Rectangle2D.Double effectCropBox   = new Rectangle2D.Double();
			effectMediaBox.setRect(mediaBoxRect[0], mediaBoxRect[1], Math.abs(mediaBoxRect[0] - mediaBoxRect[2]),
					Math.abs(mediaBoxRect[1] - mediaBoxRect[3]));
			effectCropBox.setRect(mediaBoxRect[0], mediaBoxRect[1], Math.abs(mediaBoxRect[0] - mediaBoxRect[2]),
					Math.abs(mediaBoxRect[1] - mediaBoxRect[3]));
			originX = effectMediaBox.getX();
			originY = effectMediaBox.getY();
			// A MediaBox written with reversed corners, such as [612 792 0 0], has x equal to its
			// width and x2 equal to zero; the origin coordinate is then taken as 0.
			if ((mediaBoxRect[2] == 0) && (effectMediaBox.getX() == effectMediaBox.getWidth()))
			{
				originX = 0;
			}
			if ((mediaBoxRect[3] == 0) && (effectMediaBox.getY() == effectMediaBox.getHeight()))
			{
				originY = 0;
			}
		} else {
		    Rectangle2D	mediaBox = new Rectangle2D.Double();
			Rectangle2D cropBox  = new Rectangle2D.Double();
			cropBox.setRect( mediaBoxRect[0], mediaBoxRect[1], Math.abs(mediaBoxRect[0] - mediaBoxRect[2]),
				Math.abs(mediaBoxRect[1] - mediaBoxRect[3]));
			mediaBox.setRect( mediaBoxRect[0], mediaBoxRect[1], Math.abs(mediaBoxRect[0] - mediaBoxRect[2]),
				Math.abs(mediaBoxRect[1] - mediaBoxRect[3]));
			Rectangle2D inter = new Rectangle2D.Double();
			// The crop corners are stored as though they were x, y, width and height, so width
			// minus x below is x2 - x1; [36 36 576 756] gives 540 by 720.
			inter.setRect(cropBoxRect[0], cropBoxRect[1], cropBoxRect[2], cropBoxRect[3]);
			int tempWidth  = (int)Math.abs( inter.getWidth()  - inter.getX());
			int tempHeight = (int)Math.abs( inter.getHeight() - inter.getY());
			int mediaW =  (int)Math.ceil(page.getPageWidth());
			int mediaH = (int)Math.ceil(page.getPageHeight());
		    // When the crop box comes out larger than the media size in both directions, the media
		    // size and corner are used instead.
		    if( tempWidth > mediaW&& 
		       tempHeight > mediaH){
		    	pageWidth = mediaW;
		    	pageHeight = mediaH;
		    	mediaBox = new Rectangle2D.Double();
		    	cropBox = new Rectangle2D.Double();
		        mediaBoxRect = page.readRegionBox(mediaBoxObj);
		        mediaBox.setRect( mediaBoxRect[0], mediaBoxRect[1], Math.abs(mediaBoxRect[0] - mediaBoxRect[2]),
		                Math.abs(mediaBoxRect[1] - mediaBoxRect[3]));
		        cropBox.setRect(mediaBoxRect[0], mediaBoxRect[1], Math.abs(mediaBoxRect[0] - mediaBoxRect[2]),
		                Math.abs(mediaBoxRect[1] - mediaBoxRect[3]));
		        
		        originX = mediaBox.getX();
		        originY = mediaBox.getY();
		    } else {
				pageWidth  = tempWidth;
				pageHeight = tempHeight;
				page.negOffsetX=0;
				page.negOffsetY=0;
				// The smaller of each coordinate pair becomes the origin, which also covers boxes
				// written with reversed corners.
				originX = Math.min(inter.getX(), inter.getWidth());
				originY = Math.min(inter.getY(), inter.getHeight());
		    }
			Rectangle2D.Double newMbox = new Rectangle2D.Double();
			newMbox.setRect(originX, originY, Math.abs( inter.getWidth()  - inter.getX()), 
					Math.abs(inter.getHeight() - inter.getY()));
		    int rotnDeg = (360 + page.rotation)%360;
			// At 90 degrees, width and height swap and the origin is taken from the page's crop
			// values plus the opposite negative offsets; at 270 only the sizes swap.
			if (rotnDeg  == 90) {
              int temp = pageWidth;
              pageWidth = pageHeight;
              pageHeight = temp;
              double temp1 = originX;
              originX = originY;
              originY = temp1;
              originX = page.pageCropLeft + page.negOffsetY;
              originY = page.pageCropTop + page.negOffsetX;
			} else if (rotnDeg  == 270) {
              int temp = pageWidth;
              pageWidth = pageHeight;
              pageHeight = temp;
			}
		}
		
	}
	/**
	 * Finds the innermost resource dictionary whose dictName entry contains the given name,
	 * falling back to the page resources.
	 * @param dictName - Resource Dictionary Name
	 * @param name - Name of the resource to be found
	 * @return the matching resource dictionary, or null if there are no page resources
	 * @throws IOException
	 * @throws PDFException
	 */
	protected PDFDict getResourceDict( PDFName dictName , PDFName name) throws IOException,
			PDFException {
		PDFObject obj;
		PDFDict resObj;
		PDFObject object;
		// At top level the page resources are returned without checking that they contain the
		// name.
		if( miscResourceStack.isEmpty()) {
			if( pageResources != null ){
				return new PDFDict( pageResources);
			} else {
				return null;
			}
		}
		// The search runs from the most recently pushed resources outward, so a form's own
		// resources shadow those of the page or of enclosing forms.
		for ( int resCntr = miscResourceStack.size() - 1 ; resCntr >= 0; resCntr--) {
			obj = (PDFObject) miscResourceStack.get(resCntr);
			resObj = (PDFDict) getObject(obj);
			object = getObject(resObj.getValue(dictName));
			if (object != null && object instanceof PDFDict) {						
				// The resource dictionary itself is returned, not its sub-dictionary, so callers
				// look up dictName again on the result.
				if ( ((PDFDict)object).getMap().containsKey(name)){
					return resObj;
				}
			}
		}
		// When no pushed dictionary defines the name, a PDFDict built from pageResources is
		// returned, whether or not the page defines it.
		if( pageResources != null ){
			return new PDFDict( pageResources);
		} else {
			return null;
		}
	}
	
	@Override
	public void updateLineJoinStyle( int joinStyle)
	{
		switch (joinStyle) {
		case 0:
			pdfPen.joinStyle = BasicStroke.JOIN_MITER;
			break;
		case 1:
			pdfPen.joinStyle = BasicStroke.JOIN_ROUND;
			break;
		case 2:
			pdfPen.joinStyle = BasicStroke.JOIN_BEVEL;
			break;
		default:
			pdfPen.joinStyle = BasicStroke.JOIN_MITER;
		}
	}
	
	/**
	 * Turns the operands of a fill or stroke colour operator into pdfBrush.fillColor or
	 * pdfPen.strokeColor. Without a colour space the operand count decides: one is gray, three RGB
	 * and four CMYK. Otherwise the colour space's typeCode selects the conversion, with colorType
	 * as the base type for the function-based, ICC and pattern cases. A number that does not parse
	 * sets the fallback colours, light gray and black; any other failure is reported through
	 * sendRenderError.
	 */
	protected void processFillandStroke( String args[] , boolean isFillPath , boolean isStroke )
	{
		float c1 = 0.0f , m = 0.0f , y = 0.0f , k = 0.0f;
		float red = 0.0f , grn = 0.0f , blu = 0.0f;
		// The operands sit in a queue, so each case can take them in order with poll.
		Queue q = new LinkedList( Arrays.asList( args ));
		try{
			PdfColorSpace colorSpace = null;
			int csType;		
			if( isFillPath )
				colorSpace = fillColorSpace;
			else
				colorSpace = strokeColorSpace;
			if( colorSpace == null ) {
				if( args.length == 3)
				{
					rgbFillnStroke(isFillPath , args);
				}
				else if( args.length == 4)
				{
					c1 = Float.parseFloat( (String) q.poll() );
					m = Float.parseFloat( (String) q.poll() );
					y = Float.parseFloat( (String) q.poll() );
					k = Float.parseFloat( (String) q.poll() );
					if( isFillPath )
						pdfBrush.fillColor = convertCMYK2RGB( c1 , m , y , k );
					else
						pdfPen.strokeColor = convertCMYK2RGB( c1 , m , y , k );
				}
				else if( args.length == 1 )
				{
					float gray = Float.parseFloat((String)q.poll());
					grayFillandStroke(isFillPath, gray);
				}
				else
				{
					if( isFillPath )
						pdfBrush.fillColor = Color.LIGHT_GRAY;
					else
						pdfPen.strokeColor = Color.BLACK;
				}
				return;
			} else {
				csType = colorSpace.typeCode;
				int baseType = colorSpace.colorType;
				switch( csType ){
					// typeCode 1 uses the first operand as gray without clamping.
					case 1: {
						red = Float.parseFloat( (String) q.poll() );
						if( isFillPath )
							pdfBrush.fillColor = new Color( red , red , red );
						else
							pdfPen.strokeColor = new Color( red , red , red );
						return;						
					}
					case 2: {
						// typeCode 2 accepts a single value as gray as well as three RGB values;
						// other counts leave the colour unchanged.
						if( args.length == 1 )
    					{
							float Kfactor = Float.parseFloat((String)q.poll());    							
								if( isFillPath )
								{									
									pdfBrush.fillColor = new Color( Kfactor , Kfactor ,Kfactor );
								}								
								else
								{									
									pdfPen.strokeColor = new Color( Kfactor , Kfactor ,Kfactor );
								}
    					} else if ( args.length == 3){
    						rgbFillnStroke( isFillPath , args );
    					}
						return;
					}
					case 3:{
						// In typeCode 3 a single operand is used for all four inks, so 0.2 becomes
						// CMYK (0.2, 0.2, 0.2, 0.2).
						if( args.length == 1 )
						{
							float Kfactor = Float.parseFloat((String)q.poll());
							c1 = m = y = k = Kfactor;

							if( isFillPath )
							{
								pdfBrush.fillColor = convertCMYK2RGB( c1 , m , y , k );
							}
							else
							{
								pdfPen.strokeColor = convertCMYK2RGB( c1 , m , y , k );
							}
						}
						else if( args.length == 4 )
						{
							c1 = Float.parseFloat( (String) q.poll() );
							m = Float.parseFloat( (String) q.poll() );
							y = Float.parseFloat( (String) q.poll() );
							k = Float.parseFloat( (String) q.poll() );
							
							if( isFillPath )
								pdfBrush.fillColor = convertCMYK2RGB( c1 , m , y , k );
							else
								pdfPen.strokeColor = convertCMYK2RGB( c1 , m , y , k );
						}
						return;
					}
					case 4:
					case 5:
					case 6:
					 {
						// For the indexed lookup, the palette bytes come from the space's stream,
						// and entry n starts at byte n times the component count. With three
						// components, index 2 reads bytes 6, 7 and 8, each divided by 255; four
						// components are read as CMYK and converted. A fractional index is
						// truncated.
						if( args.length == 1 )
						{
							float index = Float.parseFloat((String)q.poll());
							
							IndexedColorSpace inColorSpace = ( IndexedColorSpace )colorSpace;
							ByteBuffer buff = inColorSpace.streamObject.streamBuffer;
							buff.position( 0 );
							int data[] = new int[buff.capacity()];
							for(int i = 0 ; i < buff.limit() ; i++)
							{
								data[i] = ((int)buff.get()&0xff);
							}
							int IndexMap = (int)index;
							IndexMap = (inColorSpace.colorComponents) * IndexMap; 
							int colorValue[] = new int[inColorSpace.colorComponents];
							
							for(int i = 0 ; i < colorValue.length ; i++)
							{
								colorValue[i] = data[IndexMap + i];
							}
							if (colorValue.length == 1)
							{
								red = grn = blu = colorValue[0]/255.0f; 
							}
							else if( colorValue.length == 3 ){
								red = colorValue[0]/255.0f;
								grn = colorValue[1]/255.0f;
								blu = colorValue[2]/255.0f;
							}else if( colorValue.length == 4 ){
								Color cmykC = convertCMYK2RGB(colorValue[0]/255.0f,colorValue[1]/255.0f, colorValue[2]/255.0f, colorValue[3]/255.0f);
								red = cmykC.getRed()/255.0f;
								grn = cmykC.getGreen()/255.0f;
								blu = cmykC.getBlue()/255.0f;
							}
							
								
							if(isFillPath)
								pdfBrush.fillColor = new Color( red , grn , blu );
							else
								pdfPen.strokeColor = new Color( red , grn , blu );  
						}
						return;
					} // indexed case
					case 16:
					{
						float gray = Float.parseFloat( (String) q.poll());
						grayFillandStroke(isFillPath, gray); 
						return;
					}
					case 17:
						rgbFillnStroke( isFillPath , args );
						return;
					case 23:
					// For these types the operands are mapped through the space's function, and
					// the base type decides how many outputs are read and how.
					case 25:
						switch( baseType )
						{
							case 7:
							case 12:
							case 13:
							case 18:
							// These base types read only the first output and use it as gray; with
							// no function, nothing is set.
							case 20: {
								float altColorValues[] = null;
								float recdColors[] = null;
								if( args.length >0 )
								{
									recdColors = new float[args.length];
									for( int i = 0 ; i < args.length ; i++)
										recdColors[i] = Float.parseFloat( args[i] );
								
									if( colorSpace.function != null ){
										if( colorSpace.function instanceof SampledFunction )
										{
											SampledFunction nasp = (SampledFunction) colorSpace.function;
											altColorValues = nasp.getAlternateColorValues( recdColors );
										}
										else if( colorSpace.function instanceof ExponentialFunction )
										{
											ExponentialFunction ef = (ExponentialFunction)colorSpace.function;
											altColorValues = ef.getAlternateColorValues( recdColors );
										}
										Color col = null;
										if(altColorValues != null)
											col = new Color( altColorValues[0] , altColorValues[0] , altColorValues[0] );
										else
											col = isFillPath ? Color.WHITE : Color.BLACK;
										if( isFillPath )
										{										
											pdfBrush.fillColor = col;										
											return;
										}
										pdfPen.strokeColor = col;
									}
									return;
								}
								return;
							}
							case 8:
							case 11:
							case 14:
							case 19:
							// These base types read three outputs as RGB; with no function, the
							// fill becomes gray and the stroke black.
							case 21: {
								float altColorValues[] = null;
								float recdColors[] = null;
								if( args.length >0 )
								{
									recdColors = new float[args.length];
									if( colorSpace.function != null ){
										for( int i = 0 ; i < args.length ; i++)
											recdColors[i] = Float.parseFloat( args[i] );
										if( colorSpace.function instanceof SampledFunction )
										{
											SampledFunction nasp = (SampledFunction) colorSpace.function;
											altColorValues = nasp.getAlternateColorValues( recdColors );
										}
										else if( colorSpace.function instanceof ExponentialFunction )
										{
											ExponentialFunction ef = (ExponentialFunction)colorSpace.function;
											altColorValues = ef.getAlternateColorValues( recdColors );
										}
										if( isFillPath )
										{
											pdfBrush.fillColor = new Color( altColorValues[0] , altColorValues[1] , altColorValues[2] );
											return;
										}
										pdfPen.strokeColor = new Color( altColorValues[0] , altColorValues[1] , altColorValues[2] );
										return;
									}
									for( int i = 0 ; i < args.length ; i++)
										recdColors[i] = Float.parseFloat( args[i] );
									
									if( isFillPath ){
										pdfBrush.fillColor = Color.GRAY;
										return;
									}
									pdfPen.strokeColor = Color.BLACK;
									return;
								}
								return;
							}
							case 9:
							case 10:
							case 15:
							// These base types read four outputs and convert them as CMYK; when no
							// output is produced, the colour is black.
							case 22: {
								float altColorValues[] = null;
								float recdColors[] = null;
								if( args.length >0 )
								{
									recdColors = new float[args.length];
									for( int i = 0 ; i < args.length ; i++)
										recdColors[i] = Float.parseFloat( args[i] );
									if( colorSpace.function instanceof SampledFunction )
									{
										SampledFunction nasp = (SampledFunction) colorSpace.function;
										altColorValues = nasp.getAlternateColorValues( recdColors );
									}
									else if( colorSpace.function instanceof ExponentialFunction )
									{
										ExponentialFunction ef = (ExponentialFunction)colorSpace.function;
										altColorValues = ef.getAlternateColorValues( recdColors );
									}
									Color col = null;
									if( altColorValues != null )
										col = convertCMYK2RGB( altColorValues[0] , altColorValues[1] , altColorValues[2] , altColorValues[3] );
									else
										col = Color.BLACK;
									if( isFillPath )
									{
										pdfBrush.fillColor = col;
										return;
									}
									pdfPen.strokeColor = col;
									return;
								}
								return;
							}
							// Base type 26 passes the function outputs to the linked Lab space for
							// conversion to RGB.
							case 26: {
								float altColorValues[] = null;
								float recdColors[] = null;
								if( args.length >0 )
								{
									recdColors = new float[args.length];
									for( int i = 0 ; i < args.length ; i++)
										recdColors[i] = Float.parseFloat( args[i] );
									if( colorSpace.function != null ){
										if( colorSpace.function instanceof SampledFunction )
										{
											SampledFunction nasp = (SampledFunction) colorSpace.function;
											altColorValues = nasp.getAlternateColorValues( recdColors );
										}
										else if( colorSpace.function instanceof ExponentialFunction )
										{
											ExponentialFunction ef = (ExponentialFunction)colorSpace.function;
											altColorValues = ef.getAlternateColorValues( recdColors );
										}
									}
									LabColorSpace labBasedCS = ( LabColorSpace )colorSpace.linkedSpace;
									altColorValues = labBasedCS.labToRGB( altColorValues );
									
									if( isFillPath )
									{
										pdfBrush.fillColor = new Color( altColorValues[0] , altColorValues[1] , altColorValues[2] );
										return;
									}
									pdfPen.strokeColor = new Color( altColorValues[0] , altColorValues[1] , altColorValues[2] );
									return;
								}
								return;
							}
							default:
								if( isFillPath )
								{
									pdfBrush.fillColor = Color.LIGHT_GRAY;
									return;
								}
								pdfPen.strokeColor = Color.BLACK;
								return;
						}
					case 24: {
						// typeCode 24 picks the conversion from its base type: gray, RGB, or CMYK
						// with a single operand meaning all four inks. Other base types get the
						// fallback colours.
						switch( baseType )
						{
							case 7:
							case 20:
								iccGrayFillandStroke( isFillPath , args );
								return;
							case 8:
							case 21:
								iccRGBFillandStroke( isFillPath , args );
								return;							
							case 9:
							case 10:
							case 22:
				    				if( args.length == 1 )
									{
										float Kfactor = Float.parseFloat((String)q.poll());
										c1 = m = y = k = Kfactor;

										if( isFillPath )
										{
											pdfBrush.fillColor = convertCMYK2RGB( c1 , m , y , k );
										}
										else
										{
											pdfPen.strokeColor = convertCMYK2RGB( c1 , m , y , k );
										}
				    				}
									else if( args.length == 4 )
										{
											c1 = Float.parseFloat( (String) q.poll() );
											m = Float.parseFloat( (String) q.poll() );
											y = Float.parseFloat( (String) q.poll() );
											k = Float.parseFloat( (String) q.poll() );
											
											if( isFillPath )
												pdfBrush.fillColor = convertCMYK2RGB( c1 , m , y , k );
											else
												pdfPen.strokeColor = convertCMYK2RGB( c1 , m , y , k );
										}							
									return;  
						}
						if( isFillPath )
							pdfBrush.fillColor = Color.LIGHT_GRAY;
						else
							pdfPen.strokeColor = Color.BLACK;
						return;
					} // 24 case
					// A single operand is used for all three Lab components, and three or more use
					// the first three.
					case 26: {
						float labValues[] = null;
						if( args.length == 1 )
						{
							float lightness = Float.parseFloat( (String) q.poll() );
							labValues = new float[]{ lightness , lightness , lightness };
						}
						else if( args.length >= 3 )
						{
							labValues = new float[3];
							labValues[0] = Float.parseFloat( (String) q.poll() );
							labValues[1] = Float.parseFloat( (String) q.poll() );
							labValues[2] = Float.parseFloat( (String) q.poll() );
						}
						if( colorSpace.typeCode == 26 )
						{
							LabColorSpace labBasedCS = ( LabColorSpace )colorSpace;
							float rgbValues[] = labBasedCS.labToRGB( labValues );
							if( isFillPath )
								pdfBrush.fillColor = new Color( rgbValues[0] , rgbValues[1] , rgbValues[2] );
							else
								pdfPen.strokeColor = new Color( rgbValues[0] , rgbValues[1] , rgbValues[2] );
						}
						return;
					}
					// Pattern spaces pass the operands, trailing pattern name included, to
					// processPattern, with the base type selecting how the component values are
					// read.
					case 27: {
						processPattern( args , isFillPath ,isStroke , colorSpace , baseType , q);
						return;
					}
					default:
						if( isFillPath )
							pdfBrush.fillColor = Color.LIGHT_GRAY;
						else
							pdfPen.strokeColor = Color.BLACK;
						return;
    			}// switch(csType)
			}
		}
		catch( NumberFormatException nfe1)
		{
			if( isFillPath )
				pdfBrush.fillColor = Color.LIGHT_GRAY;
			else
				pdfPen.strokeColor = Color.BLACK;
		}
		catch( Exception exp)
		{
			sendRenderError( exp );
		}
	}
	
	/**
	 * Decodes a hex string such as <4142> to text, after removing blanks, tabs and newlines. For
	 * fonts with pending CID mapping and descent 4, the CID handler converts it. Otherwise each
	 * pair of hex digits becomes one character, so <4142> gives "AB", and an odd final digit is
	 * padded with 0, so <414> gives "A@".
	 */
	protected String getTextFromAngle( String str , boolean formTJWidthArray ) throws PDFException {
		String unicodeStr = "";
		String hexString = "";
		int length=0;
		String tempStr = str;
		int i = 0 , j = str.length() - 1;
		String unicodeStr1 = "";
		i++;
		unicodeStr = "";
		unicodeStr1 = "";
		StringBuffer sb = new StringBuffer();
		for( int k = 0 ; k < tempStr.length() ; k++ )
		{
			char temp = tempStr.charAt( k );
			if( temp == ' ' || temp == '\t' || temp == '\n' )
				continue;
			sb.append( temp );
		}
		tempStr = sb.toString();
		
		if (((FontEncodingBase)pdfViewerFont).pendingMapping == true && pdfViewerFont.descent == 4) {
			if ( pdfViewerFont.isFontProcessorFont() ){
				unicodeStr1 = ((CIDFontCMapHandler)pdfViewerFont).getCIDTextForEmbFont( tempStr , true, null);
			} else {
				unicodeStr1 = ((CIDFontCMapHandler)pdfViewerFont).getCIDTextForNonEmbFont( tempStr , true ,null);
			}				
		} else {
			while (i < j && tempStr.charAt(i) != '>') {						  
				hexString += tempStr.charAt(i);
				i++;						   
				if ( tempStr.charAt(i) != '>' ) {
					hexString += tempStr.charAt(i);
				} else {
					hexString += '0';
				}
						   
				int colorHexValue = Integer.parseInt(hexString, 16);
				unicodeStr += (char)colorHexValue;
							
				i++;
				hexString = "";
			}  
			unicodeStr1 = unicodeStr;
	
		}
		length = unicodeStr1.length();
		
		// When asked, TJWidthArray is replaced by a zeroed array one longer than the text.
		if ( formTJWidthArray )
    	{
    	    TJWidthArray = new float[length + 1];    	    
    	}
		
		return unicodeStr1;
	}
		
	/**
	 * Flattens the current path right away with this tolerance; the value is not kept for later
	 * paths.
	 */
	@Override
	public void updateFlatness( float flatness )
	{
		flattenGeneralPath( flatness );
	}
	
	/**
	 * Sets the text matrix absolutely: the new matrix is cm_matrix followed by the given one, with
	 * b, c and f negated for the y flip. Operands 1 0 0 1 72 700 give a translation of (72, -700)
	 * within the cm space. A text object is begun implicitly when none is open, and the result
	 * becomes the new line start.
	 */
	@Override
	public void updateTextMatrix( float m_11 , float m_12 , float m_21 , float m_22 ,
			float t_1 , float t_2 )
	{
		if (!isTextBegun) {
        	beginText();
        }
        m_21 = -m_21;
        m_12 = -m_12;
        is_cm_after_BT = false;
        AffineTransform atr = new AffineTransform(m_11, m_12, m_21, m_22, t_1, -t_2);
		
		if (cm_matrix != null){
			matrix = (AffineTransform)cm_matrix.clone();
		} 
		matrix.concatenate(atr);
		lastTd_GState = (AffineTransform)matrix.clone();
		isTd_used = false;
		FTRmMatrix = (AffineTransform)matrix.clone();
	}

	@Override
	public void updateMiterLimit( double ml )
	{
		pdfPen.miterLimit = ml;
	}
	
	/**
	 * Parses the dash string into pdfPen.dashArray. An empty array, or one made only of zeros,
	 * means a solid line; it also clears the stored strings so later strokes stop re-applying
	 * them. The phase argument is parsed as a double, and a null phase means 0.
	 */
	protected void setDashPattern( String inputDArray , String dashPhase )
	{
		float f[] = stringToFloatArray(inputDArray);
		
		int zeroCounter = 0;
		for( int i = 0 ; i < f.length ; i++)
		{
			if( f[i] == 0.0f )
				zeroCounter++;
		}
		if ( f.length > 0 )
		{
			if ( zeroCounter == f.length)
			{
				pdfPen.dashArray = null;
				this.dashPhase = null;
				dashPattern = null;
			}
			else
				pdfPen.dashArray = f;
		}
		else
		{
			pdfPen.dashArray = null;
			this.dashPhase = null;
			dashPattern = null;
		}
		if ( dashPhase != null )
    			pdfPen.dashPhase = Double.parseDouble(dashPhase);
		else
			pdfPen.dashPhase = 0.0;
	}	
	
	/**
	 * Drops the text matrix by resetting matrix to cm_matrix and clears the line start, so the
	 * next text object starts fresh.
	 */
	@Override
	public void endText()
	{
		lastTd_GState = null;
		textWidth = 0;
		if(cm_matrix != null)
		{
			matrix = (AffineTransform)cm_matrix.clone();
		}		
		isTextBegun = false;
		is_cm_after_BT = false;
		lastCM_GState_After_BT = null;
	}
		
	/**
	 * Inverse of stringToFloatArray: writes the values in brackets with a separator between them.
	 * It returns null for a null array and "[]" for an empty one.
	 */
	protected String floatArrayToString( float dashArrLocal[] )
	{
		if( dashArrLocal == null )
			return null;
		
		if( dashArrLocal.length > 0)
		{
			StringBuffer dashArray = new StringBuffer();
			
			dashArray.append( "[" );
			for( int index = 0 ; index < dashArrLocal.length ; index++ )
			{
				if( index == ( dashArrLocal.length - 1 ) )
					dashArray.append( String.valueOf( dashArrLocal[index] ) );
				else
					dashArray.append( String.valueOf( dashArrLocal[index] ) + DirectoryEntry.decodeString( "" ));
			}
			dashArray.append( "]" );
			return dashArray.toString();
		}
		return "[]";
	}
	
	@Override
	public void updateTextCharSpace( float tCharSpace )
	{
		TcCharSpace = tCharSpace;
	}
	
	/**
	 * Runs before a Type3 glyph stream. Only the outermost call saves the text matrices and
	 * isTextBegun; nested calls just raise the counter. cm_matrix is set to the current matrix so
	 * shapes drawn by the glyph carry the current text position, and isTextBegun is cleared while
	 * the glyph stream runs. Each call must be matched by one call to
	 * restoreVariablesAfterType3Operations.
	 */
	protected void storeVariablesBeforeType3Operations()
	{
		currentType3CharCode = -1;
		numOfBI_InsideType3CharStream = 0;
		
		if( numOfType3StreamsOccurred == 0 )
		{
			lastCM_GState_backup = null;
			lastTd_GState_backup = null;
			lastCM_GState_After_BT_backup = null;
			FTRmMatrix_backup = null;
			transformForTm_backup = null;
			cm_matrix_backup = null;
			
			if( lastCM_GState != null )
				lastCM_GState_backup = (AffineTransform)lastCM_GState.clone();
			if( lastTd_GState != null )
				lastTd_GState_backup = (AffineTransform)lastTd_GState.clone();
			if( lastCM_GState_After_BT != null )
				lastCM_GState_After_BT_backup = (AffineTransform)lastCM_GState_After_BT.clone();
			if( transformForTm != null )
				transformForTm_backup = (AffineTransform)transformForTm.clone();
			if( FTRmMatrix != null )
				FTRmMatrix_backup = (AffineTransform)FTRmMatrix.clone();
			if( cm_matrix != null )
			{
				cm_matrix_backup = (AffineTransform)cm_matrix.clone();
				cm_matrix = (AffineTransform)matrix.clone();
			}		
			isTextBegun_backup = isTextBegun;
			isTextBegun = false;
		}
		numOfType3StreamsOccurred++;
	}
	@Override
	public void closeFillStrokePathUsingNonZeroWindingRule()
	{
    	// Closes only when a path is open and has a current point, then fills and strokes with the
    	// non-zero rule.
    	if( !isPathReset )
    	{
    		if(generalPath.getCurrentPoint() != null){    			
    	    	generalPath.closePath();
    		}
    		isPathReset = false;
    	}
    	fillStrokePathUsingNonZeroWindingRule();	
	}
	
	@Override
	public void curveTo_v( float x2 , float y2 , float x3 ,
			float y3)
	{		
		y2 = -y2;
		y3 = -y3;
		
		if( generalPath.getCurrentPoint() != null )
		{
			// The first control point is the current point, which is already flipped, so only the
			// operands need negating.
			float x1 = (float) generalPath.getCurrentPoint().getX();
			float y1 = (float) generalPath.getCurrentPoint().getY();
			generalPath.curveTo(x1, y1, x2, y2, x3, y3);
		}	
	}
	
	@Override
	public void updateColorSpaceForFill( String fillColorSpaceResName ) throws IOException , PDFException
	{
		String csName = fillColorSpaceResName.substring( 1 );
		fillColorSpace = readColorSpace( csName );
	}
	
	/**
	 * Returns the decoded bytes of the first usable font program among FontFile, FontFile2 and
	 * FontFile3, or null. fontInfo[0] reports whether any of those keys is present, even when its
	 * stream could not be read. fontInfo[1] comes from the FontName prefix test below. A
	 * PDFException while decoding yields null bytes but keeps the flags.
	 */
	protected byte[] getFontStream( PDFDict fontDescriptorDict , boolean[] fontInfo ) throws IOException,
		PDFException
	{
		if( fontDescriptorDict == null )
		{
			fontInfo[0] = false;
			fontInfo[1] = false;
			return null;
		}
		PDFObject pdfO;
		ByteBuffer strmBuffer = null;		
		PDFObject fontFileRef = null, fontFile2Ref  = null, fontFile3Ref = null;
		
		fontFileRef = (PDFObject)fontDescriptorDict.map.get( new PDFName( "FontFile" ));
		fontFile2Ref = (PDFObject)fontDescriptorDict.map.get( new PDFName( "FontFile2" ) );
		fontFile3Ref = (PDFObject)fontDescriptorDict.map.get( new PDFName( "FontFile3" ));
		
		try {
			if( fontFileRef != null && !(fontFileRef instanceof PDFNull) )
				pdfO = getObject( fontFileRef );
			else if( fontFile2Ref != null && !(fontFile2Ref instanceof PDFNull))
				pdfO = getObject( fontFile2Ref );
			else if( fontFile3Ref != null && !(fontFile3Ref instanceof PDFNull))
				pdfO = getObject( fontFile3Ref );
			else pdfO = null;
			if( pdfO instanceof PDFStream )
			{
				PDFStream inputStream = (PDFStream)pdfO;
				PDFFilter.decompress( inputStream);
				strmBuffer = inputStream.streamBuffer;
			}
		} catch( PDFException pe ){
			strmBuffer = null;
		}
		if( fontFileRef != null || fontFile2Ref != null || fontFile3Ref != null )
		{
			fontInfo[0] = true;
				
			PDFName temp1 = (PDFName)getObject( fontDescriptorDict.getValue( new PDFName( "FontName" )));
			if( temp1 != null )
			{
				String temp2 = temp1.getString();
				int plusIndex = temp2.indexOf( '+' );
				String prefix = "";
				if( plusIndex != -1 )
					prefix = temp2.substring( 0 , plusIndex );
				/* A six letter upper case prefix marks a subset font. */
				if( ( plusIndex == 6 ) && ( prefix.equals( prefix.toUpperCase() ) ) )
				{			
					fontInfo[1] = true;
				}
				else
					fontInfo[1] = false;
			}
		}
		else
		{
			fontInfo[0] = false;
			fontInfo[1] = false;
		}
		if( strmBuffer != null )
		{
			// The bytes are copied out from position 0 into a new array, so the result does not
			// share the stream buffer.
			byte strmBytes[] = new byte[strmBuffer.capacity()];
			strmBuffer.position( 0 );
			strmBuffer.get( strmBytes , 0 , strmBuffer.limit() );
			return strmBytes;
		}
		return null;
	}
	
	@Override
	public void updateTextRise( float textRise)
	{
		this.textRise = textRise;
	}
	@Override
	public void fillPathUsingEvenOddRule()
	{
    	generalPath.setWindingRule(GeneralPath.WIND_EVEN_ODD);
    		AffineTransform translate_matrix = null;
    		if( cm_matrix != null)
    			translate_matrix = (AffineTransform)cm_matrix.clone();
    		
    		boolean isColorPatternFill = false, isColorPatternStroke = false;
    		if( patternGraphicsState != null ){
    			isColorPatternFill = patternGraphicsState.colorPatternFill;
    			isColorPatternStroke = patternGraphicsState.colorPatternStroke;
    		}
                
    		currPdfViewerShape = new ShapePaint( generalPath , translate_matrix ,
    				(PDFPen)pdfPen.clone() , (PDFBrush)pdfBrush.clone() ,
    				true , false, isColorPatternFill, isColorPatternStroke );
        	generalPath = new GeneralPath();     
        	isPathReset = true;
	}
	
	/**
	 * Strips the outer brackets, splits the rest at the separator and parses each piece. A piece
	 * that is not a number becomes 0, and "[]" yields a single 0 entry, which setDashPattern
	 * treats as solid.
	 */
	protected float[] stringToFloatArray( String input )
    {
    	String tempSt = input;
        int startIndex = input.indexOf('[');
        if (startIndex != -1)
        {
            tempSt = tempSt.substring( startIndex + 1 );
        }
        startIndex = tempSt.lastIndexOf(']');
        if (startIndex != -1)
        {
            tempSt = tempSt.substring( 0 , startIndex );
        }
        tempSt = tempSt.trim();
        String values[] = tempSt.split( FontStyle.decodeString( "" ) );
        float retArr[] = new float[values.length];
        
        for( int index = 0 ; index < values.length ; index++ )
        {
        	try
        	{
        		retArr[index] = Float.parseFloat( values[index] );
        	}
        	catch( NumberFormatException nfe )
        	{
        		retArr[index] = 0.0f;
        	}
        }
        return retArr;
    }
        
	/**
	 * Pushes a GraphicsStateSnapshot. Matrices, pen and brush are cloned so later changes do not
	 * reach the copy, while the colour spaces and pattern objects are stored as the same
	 * references. The font size is saved negated when isRotatedText is set, and
	 * readFontAfterGraphicsRestore turns it back into the flag. The line start is saved only
	 * inside a text object; afterwards the cm and line-start markers are cleared, so the next
	 * relative text move starts from matrix.
	 */
	@Override
	public void saveGraphicsState()
	{
		GraphicsStateSnapshot g = new GraphicsStateSnapshot();
		
		g.matrix = (AffineTransform)matrix.clone();
		g.cmMatrix = (AffineTransform)cm_matrix.clone();
		
		g.pen = (PDFPen)pdfPen.clone();
		g.brush = (PDFBrush)pdfBrush.clone();
		
		if( fontResourceName != null )
			g.fontResourceName = new String( fontResourceName );

		if( isRotatedText )
			g.fontSize = -fontSize;
		else
			g.fontSize = fontSize;
		
		g.brushAlpha = caBrushValue;
		g.penAlpha = CAPenValue;
		g.charSpace = TcCharSpace; // Character Spacing
		g.wordSpace = wordSpace;
		g.textLead = textLead;
		g.textRise = textRise;
		
		g.renderMode = textRenderMode;
		
		g.horizontalScale = TzHorizontalScale;
	
		g.fillColorSpace = fillColorSpace;
		g.strokeColorSpace = strokeColorSpace;
		g.patternCell = patternCell;
		g.patternGraphicsState = patternGraphicsState;
		if( isTextBegun && lastTd_GState != null)
			g.lastTdState = (AffineTransform)lastTd_GState.clone();
		graphicalState.push( g );
		transformForTm = (AffineTransform)matrix.clone();
		lastCM_GState = null;
		lastTd_GState = null;
	}
			
	/**
	 * Strips the first and last characters of str, the string delimiters. If the font has pending
	 * mapping with descent 4, the inner text goes through the CID handler; otherwise it is
	 * returned as it is.
	 */
	protected String getTextFromCurly( String str , boolean formTJWidthArray )	throws PDFException
	{
		String retStr = "";
		int lth = str.length() - 1;
		String tempStr = "";
		tempStr = str.substring( 1 , lth );
		
		if (((FontEncodingBase)pdfViewerFont).pendingMapping == true && pdfViewerFont.descent == 4) {
			if (pdfViewerFont.isFontProcessorFont()){
				retStr = ((CIDFontCMapHandler)pdfViewerFont).getCIDTextForEmbFont( tempStr , false,null);
			} else {
				retStr = ((CIDFontCMapHandler)pdfViewerFont).getCIDTextForNonEmbFont( tempStr , false,null );
			}
		} else {
			retStr = tempStr;
		}
		if ( formTJWidthArray )
    	{
    	    TJWidthArray = new float[retStr.length() + 1];    	    
    	}
		return retStr;
	}
	
	/**
	 * The operand is a percentage, stored as a fraction: 100 gives 1.0 and 50 gives 0.5. Fonts
	 * already derived keep their old scale until the next font change.
	 */
	@Override
	public void updateTextHorizontalScale(float horzScale) {
		TzHorizontalScale = horzScale;
		TzHorizontalScale = TzHorizontalScale/100;
	}
	
	@Override
	public void updateFillColor_cmyk( float c , float m , float y , float k){
		pdfBrush.fillColor = convertCMYK2RGB( c , m , y , k );
	}

	/**
	 * Returns the glyph outline for str from fontProcessorFont, choosing the lookup by font kind.
	 * Descent 4 works by glyph index, through the CID-to-GID mapping when available; fonts without
	 * unicodeMapEnabled use their encoded strings; the remaining cases go by character or text. A
	 * FontException is not thrown: it sets isFontSubst[0] and leaves the result null, so the
	 * caller can substitute.
	 */
	protected Shape getOutlineUsingFontProcessorFont( String str , double fontSize , double reqsize , boolean[] isFontSubst ) throws PDFException, IOException
	{
		Shape s1 = null;
		isFontSubst[0] = false ;
		if( str.length() == 1 )
		{
			try
			{
				fontProcessorFont.setFontSize( fontSize );
				if( pdfViewerFont.descent == 4 )
				{
					// Character code 0 in a descent 4 font draws nothing. The returned path holds
					// only a move to the scaled advance, so 500 / 1000 * 12 = 6, and a table entry
					// of Integer.MIN_VALUE means the missing width is used instead.
					if( str.charAt( 0 ) == 0 )
					{
						float width = ((FontEncodingBase)pdfViewerFont).missingWidth;
						int code = ((int)str.charAt( 0 ));
						if(((FontEncodingBase)pdfViewerFont).fontMatrix != null && code < ((FontEncodingBase)pdfViewerFont).fontMatrix.length){
							width = ((FontEncodingBase)pdfViewerFont).fontMatrix[code];
							if(width == -2147483648){
								width = ((FontEncodingBase)pdfViewerFont).missingWidth;
							}
						}
						width = (float)((width/reqsize)*fontSize);
						
						GeneralPath dummyShape = new GeneralPath();
						dummyShape.moveTo(width, 0);				
						dummyShape.closePath();
						return dummyShape;
					}
					
					if( pdfViewerFont instanceof CIDFontCMapHandler )
					{
						String s = ((CIDFontCMapHandler)pdfViewerFont).getCIDToGIDMappedText( str );					
						s1 = fontProcessorFont.getShapeForGlyphIndex( fontSize , s.charAt(0) , false );
					}
					else 
						s1 = fontProcessorFont.getShapeForGlyphIndex( fontSize , str.charAt(0) , false );
				}
				else if( ! ((FontEncodingBase)pdfViewerFont).unicodeMapEnabled ) {
					String strArr[] = pdfViewerFont.getEncodedTexForEmbFont( str );
					try{
						s1 = fontProcessorFont.getShapeForStringArray( fontSize , strArr , false , true );
					} catch( FontException fe ){
						// On failure, descent 2 retries with the raw string unless encoding left
						// it unchanged, and descent 1 falls back to one named glyph for control
						// characters below 32; other fonts rethrow.
						if( pdfViewerFont.descent == 2 ){
							StringBuffer strBuff = new StringBuffer();
							for( int sIndex = 0 ; sIndex < strArr.length ; sIndex++ )
								strBuff.append( strArr[sIndex] );
							if( strBuff.toString().equals( str ))
								throw fe;
							s1 = fontProcessorFont.getShapeForStringArray( fontSize , new String[]{str} , false , true );
						}
						else if( pdfViewerFont.descent == 1 )
						{
							if( strArr[0].charAt( 0 ) >= 32 )
								throw fe;
							s1 = fontProcessorFont.getShapeForGlyphName( fontSize , DirectoryEntry.decodeString( "" ) , true );
						}
						else
							throw fe;
					}					
				}
				else if( ((FontEncodingBase)pdfViewerFont).unicodeMapEnabled && ((FontEncodingBase)pdfViewerFont).embedded )
				{
					String strArr[] = pdfViewerFont.getEncodedTextForEmbSymbolicFont( str );
					s1 = fontProcessorFont.getShapeForStringArray( fontSize , strArr , false , true );
				}
				else if( pdfViewerFont.descent == 2 && ((FontEncodingBase)pdfViewerFont).unicodeMapEnabled) {
					s1 = fontProcessorFont.getShapeForChar( fontSize , str.charAt( 0 ) , false );
				}
				else if( pdfViewerFont.descent == 1 && ((FontEncodingBase)pdfViewerFont).unicodeMapEnabled && ( pdfViewerFont.fontType == 1 || pdfViewerFont.fontType == 2 ))
				{					
					String strArr[] = pdfViewerFont.getEncodedTexForEmbFont( str );
					s1 = fontProcessorFont.getShapeForStringArray( fontSize , strArr , false , true );
				}
				else 
					s1 = fontProcessorFont.getShapeForChar( fontSize , str.charAt( 0 ) , false );
				
			}
			catch( FontException fe )
			{
				isFontSubst[0] = true;
			}
		}
		else{
			try{
				fontProcessorFont.setFontSize( fontSize );
				if( pdfViewerFont.descent == 4 )
				{
					// For several characters, the width of code 0, or else the missing width, is
					// scaled the same way and passed along with the text.
					float width = ((FontEncodingBase)pdfViewerFont).missingWidth;
					int code = 0;
					if(((FontEncodingBase)pdfViewerFont).fontMatrix != null && code < ((FontEncodingBase)pdfViewerFont).fontMatrix.length){
							width = ((FontEncodingBase)pdfViewerFont).fontMatrix[code];
					}
					width = (float)((width/reqsize)*fontSize);		
					
					if( pdfViewerFont instanceof CIDFontCMapHandler )
					{
						String s = ((CIDFontCMapHandler)pdfViewerFont).getCIDToGIDMappedText( str );					
						s1 = fontProcessorFont.getShapeForIdentityH_Text( fontSize , s , false , false , width);
					}
					else 
						s1 = fontProcessorFont.getShapeForIdentityH_Text( fontSize , str , false , false , width );					
				}
 				else if( pdfViewerFont.fontType == 1 || pdfViewerFont.fontType == 2 || ((FontEncodingBase)pdfViewerFont).embedded )
				{
					if( ! ((FontEncodingBase)pdfViewerFont).unicodeMapEnabled ) {
						String strArr[] = pdfViewerFont.getEncodedTexForEmbFont( str );
						s1 = fontProcessorFont.getShapeForStringArray( fontSize , strArr , false , true );
					}
					else if( ((FontEncodingBase)pdfViewerFont).unicodeMapEnabled && ((FontEncodingBase)pdfViewerFont).embedded )
					{
						String strArr[] = pdfViewerFont.getEncodedTextForEmbSymbolicFont( str );
						s1 = fontProcessorFont.getShapeForStringArray( fontSize , strArr , false , true );
					}					
					else if( pdfViewerFont.descent == 1 && ((FontEncodingBase)pdfViewerFont).unicodeMapEnabled && ( pdfViewerFont.fontType == 1 || pdfViewerFont.fontType == 2 ))
					{					
						String strArr[] = pdfViewerFont.getEncodedTexForEmbFont( str );
						s1 = fontProcessorFont.getShapeForStringArray( fontSize , strArr , false , true );
					}
					else
						s1 = fontProcessorFont.getShapeForText( fontSize , str , false , false );					
				}
				else 
					s1 = fontProcessorFont.getShapeForText( fontSize , str , false , false );
				
			}
			catch( FontException fe )
			{
				isFontSubst[0] = true; 
			}
		}
		return s1;
	}
	
	@Override
	public void updateColorSpaceForFill_sc( String args[]){
		// Does the same as updateColorSpaceForStroke_SC, for the fill side.
		if( patternCell != null && patternGraphicsState.colorPatternFill )
		{
			patternCell = null;
			patternGraphicsState = null;
		}
		processFillandStroke(args, true, false);
	}
	
	/**
	 * Fills only, with the non-zero rule, using the same cloning and path replacement as the other
	 * paint methods; no dash is re-applied because nothing is stroked.
	 */
	@Override
	public void fillPath()
	{
    	generalPath.setWindingRule(GeneralPath.WIND_NON_ZERO);
    		AffineTransform translate_matrix = null;
    		if( cm_matrix != null)
    			translate_matrix = (AffineTransform)cm_matrix.clone();

    		boolean isColorPatternFill = false, isColorPatternStroke = false;
    		if( patternGraphicsState != null ){
    			isColorPatternFill = patternGraphicsState.colorPatternFill;
    			isColorPatternStroke = patternGraphicsState.colorPatternStroke;
    		}
                
    		currPdfViewerShape = new ShapePaint( generalPath , translate_matrix ,
    				(PDFPen)pdfPen.clone() , (PDFBrush)pdfBrush.clone() ,
    				true , false, isColorPatternFill, isColorPatternStroke);
        	generalPath = new GeneralPath();     
        	isPathReset = true;
	}
	
	protected void pushToPatternObjectsListStack( Object obj )
	{
		patternObjectsListStack.push( obj );
	}

	/**
	 * A text object opened while another is open ends the old one first. transformForTm keeps the
	 * matrix at the start, and the line start is cleared so the first relative move starts from
	 * matrix.
	 */
	@Override
	public void beginText()
	{
        if( isTextBegun )
        {
        	endText();
        }
        transformForTm = (AffineTransform)matrix.clone();
        lastTd_GState  = null;
        textWidth = 0;
        isTextBegun = true; 
        is_cm_after_BT = false;
	}	
			
	/**
	 * Resolves a colour space operand name. The device names and Pattern become plain
	 * PdfColorSpace objects with type codes 2, 1, 3 and 27 and are not looked up in the resources.
	 * Other names are found through the ColorSpace resource dictionary and built by
	 * getViewerColorspace. The result is null when that resource is not a dictionary or lacks the
	 * name.
	 */
	protected PdfColorSpace readColorSpace( String colorSpaceName ) throws PDFException, IOException{
		PdfColorSpace colorSpace = null;
		if( colorSpaceName.equals( "DeviceRGB" ) ||
				colorSpaceName.equals( FontStyle.decodeString( "" ) ) ||
				colorSpaceName.equals( DirectoryEntry.decodeString( "" ) )){
			
			colorSpace = new PdfColorSpace( 2 );
		} else if( colorSpaceName.equals( "DeviceGray" ) ||
				colorSpaceName.equals( FontStyle.decodeString( "" ) ) ||
				colorSpaceName.equals( "" ) ){
			colorSpace = new PdfColorSpace( 1 );			
		} else if( colorSpaceName.equals( "DeviceCMYK" ) ||
				colorSpaceName.equals( DirectoryEntry.decodeString( "" ) ) ||
				colorSpaceName.equals( FontStyle.decodeString( "" ) ) ){
			colorSpace = new PdfColorSpace( 3 );
		} else if( colorSpaceName.equals( "Pattern" ) ) {
			colorSpace = new PdfColorSpace( 27 );
		}
		else {

			HashMap csMap = (HashMap)getResourceDict( new PDFName( "ColorSpace" ) , new PDFName( colorSpaceName )).getMap();
			PDFObject colorSpaceObj = null;
			if( csMap.containsKey( new PDFName( "ColorSpace" ) ) ){
				colorSpaceObj = (PDFObject)csMap.get( new PDFName( "ColorSpace" ));
				while( colorSpaceObj instanceof PDFIndirectReference  )
					colorSpaceObj = page.originDoc.reader.resolveReference( (PDFObject)colorSpaceObj);
				if( colorSpaceObj instanceof PDFDict )
				{
					PDFDict csDict = (PDFDict)colorSpaceObj;
					if( csDict.map.containsKey( new PDFName( colorSpaceName )))
					{
						colorSpaceObj = (PDFObject)csDict.map.get(new PDFName(colorSpaceName));
						while (colorSpaceObj instanceof PDFIndirectReference)
							colorSpaceObj = page.originDoc.reader
									.resolveReference((PDFObject) colorSpaceObj);
						colorSpace = getViewerColorspace(colorSpaceObj);
					}
				}
				else if( colorSpaceObj instanceof PDFName )
				{
					
					
				}
			}
		}
		return colorSpace;
	}
	
	/**
	 * When the outermost glyph stream ends, the saved matrices and isTextBegun come back.
	 * FTRmMatrix is advanced by the glyph width recorded by storeTextWidthAfterType3Text, which is
	 * then cleared so it applies once.
	 */
	protected void restoreVariablesAfterType3Operations()
	{
		numOfType3StreamsOccurred -- ;
		
		if( numOfType3StreamsOccurred == 0 )
		{
			lastCM_GState = lastCM_GState_backup;
			lastTd_GState = lastTd_GState_backup;
			lastCM_GState_After_BT = lastCM_GState_After_BT_backup;
			transformForTm = transformForTm_backup;
			FTRmMatrix = FTRmMatrix_backup;
			cm_matrix = cm_matrix_backup;
			if( transformAfterType3Text != null )
			{
				FTRmMatrix.concatenate( transformAfterType3Text );
				transformAfterType3Text = null;
			}
			isTextBegun = isTextBegun_backup;
		}
		currentType3CharCode = -1;
		numOfBI_InsideType3CharStream = 0;
	}
	
	@Override
	public void setChachedevice_d1( float wX , float wY , float xDim1 ,
			float yDim1 , float xDim2 ,	float yDim2)
	{
		/*
		 * The glyph metrics given here are not used.
		 */
	}
	
	/**
	 * Strokes the path without filling, re-applying the dash and handing over the path as the fill
	 * methods do.
	 */
	@Override
	public void strokePath( String op)
	{
		if(op.equals( "" ) && !isPathReset )
		{
    	    generalPath.closePath();
		    isPathReset = false;
		}
		
		if( dashPattern != null )
		{
			setDashPattern( dashPattern , dashPhase );
		}
		
		AffineTransform translate_matrix = null;
		if( cm_matrix != null)
			translate_matrix = (AffineTransform)cm_matrix.clone();

		boolean isColorPatternFill = false, isColorPatternStroke = false;
		if( patternGraphicsState != null ){
			isColorPatternFill = patternGraphicsState.colorPatternFill;
			isColorPatternStroke = patternGraphicsState.colorPatternStroke;
		}
        
		currPdfViewerShape = new ShapePaint( generalPath , translate_matrix ,
				(PDFPen)pdfPen.clone() , (PDFBrush)pdfBrush.clone() ,
				false , true, isColorPatternFill, isColorPatternStroke );
    	generalPath = new GeneralPath();     
    	isPathReset = true;
	}
	
	@Override
	public void curveTo_y( float x1 , float y1 , float x3 ,
			float y3 )
	{
		y1 = -y1;
		y3 = -y3;
		
		// The second control point coincides with the end point.
		if(generalPath.getCurrentPoint() != null)
			generalPath.curveTo(x1 , y1 , x3 , y3 , x3 , y3);
	}
	
	@Override
	public void updateFillColor_rgb( float red , float grn , float blu)
	{
		if( red > 1.0f)
			red = 1.0f;
		else if( red < 0.0f)
			red = 0.0f;
		
		if( grn > 1.0f)
			grn = 1.0f;
		else if( grn < 0.0f)
			grn = 0.0f;
		
		if( blu > 1.0f)
			blu = 1.0f;
		else if( blu < 0.0f)
			blu = 0.0f;
	
		// The brush alpha in force now is baked into the colour, as updateStrokeColor_RGB does
		// with the pen alpha.
		pdfBrush.fillColor = new Color( red, grn , blu , caBrushValue );
	}
}
