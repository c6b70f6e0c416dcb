/*
 * Manages drawing state for one PDF page and writes images, arcs, aligned text and crop-box data
 * into it. Callers pass coordinates in measurementUnit. The methods convert them to points, flip y
 * against pageHeight so top-down input becomes PDF's bottom-up space, add negOffsetX/negOffsetY,
 * and append operator text to contentStream. drawImage registers each image in xObjDict and
 * xObjIndRefDict under its hash code, so an image drawn again is referenced by the name it already
 * has. Some methods swap contentStream out for a while, capture what is drawn as a separate
 * PDFStream in contentList, then restore the page stream.
 */
package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.OutParameters;
import com.brinemex.documents.enums.Operation;
import com.brinemex.documents.olessroot.OLESSRootPackagePart;
import com.brinemex.documents.pdf.graphics.PDFBrush;
import com.brinemex.documents.pdf.graphics.PDFPen;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.HashMap;
import java.util.Random;
import com.brinemex.documents.pdf.fonts.PDFFont;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class FieldLayout extends BookmarkNode implements Usable, Cloneable {

	/**
	 * When this is 1, drawImage takes a separate path for BmpImageDecoder images and writes them
	 * with the DeviceCMYK color space.
	 */
	protected int colorspace = 0;

	/**
	 * Maps a PDFInteger built from an image's hashCode to the image registered on this page.
	 * drawImage creates it on first use.
	 */
	protected PDFDict xObjDict;

	/**
	 * Uses the same keys as xObjDict but maps each one to the PDFName that the content stream uses
	 * for that image. The two maps must be updated together.
	 */
	protected PDFDict xObjIndRefDict;

	/**
	 * drawImage runs the canAddXObject name check on generated image names only when this is
	 * non-null.
	 */
	protected HashMap rResources;

	/**
	 * Static counter, so every instance shares it. It is incremented once for each newly
	 * registered image, which keeps generated names distinct across pages.
	 */
	protected static int imageCount;

	static final boolean ENABLED = true;

	static HashMap fontCache;

	/**
	 * Holds the operator bytes for the page. drawImage creates it when it is null, and the capture
	 * methods replace it for a while.
	 */
	protected PDFByteOutputStream contentStream;

	/**
	 * Page height in points. Coordinates are flipped with pageHeight - y to turn top-down input
	 * into PDF space.
	 */
	protected double pageHeight;

	/**
	 * Offsets in points, added after the y flip to every coordinate written to the stream.
	 */
	protected double negOffsetX;

	protected double negOffsetY;

	/**
	 * The alpha values of the brush fill and pen stroke decide whether drawImage emits a
	 * transparency state. Both are created with defaults in drawImage when null.
	 */
	protected PDFBrush brush;

	protected MeasurementUnit measurementUnit;

	protected PDFPen pen;

	protected synchronized MeasurementUnit getMeasurementUnit() {
		return measurementUnit;
	}

	/**
	 * Writes an image into the page content stream, with its scaling and rotation.
	 */
	protected synchronized void drawImage( PDFImage image, PDFRect bounds,
			PDFRect cropRect, MeasurementUnit inputMsrUnit ) throws IOException, PDFException,
			InsufficientPermissionsException {

		// A permission failure from destineDoc is wrapped in InsufficientPermissionsException, so
		// callers only see the declared exception types. When destineDoc is null, no check is
		// made.
		if ( destineDoc != null ) {
			try {
				destineDoc.checkPermission( Operation.MODIFY_CONTENTS );
			} catch ( DocumentStudioException e ) {
				throw new InsufficientPermissionsException(
						ExceptionMessages.getString( OutParameters.decodeString( "" ) ) +
								ExceptionMessages.getString( Operation.MODIFY_CONTENTS
										.toString() ), e );
			}
		}

		// A null image is rejected before any dictionary or stream is created lazily below.
		if ( image == null ) {
			throw new PDFException( ExceptionMessages.getString( OLESSRootPackagePart.decodeString( "" ) ) );
		}

		if ( xObjDict == null ) {
			xObjDict = new PDFDict( new HashMap() );
		}

		if ( xObjIndRefDict == null ) {
			xObjIndRefDict = new PDFDict( new HashMap() );
		}

		if ( contentStream == null ) {
			contentStream = new PDFByteOutputStream();
		}

		Random random = new Random();
		String imgName = null;

		// The CMYK path edits the object returned by image.clone(). The other branch edits image
		// directly.
		if ( image instanceof BmpImageDecoder && colorspace == 1 ) {

			PDFImage clonedImage = ( PDFImage ) image.clone();
			clonedImage.setWidth( bounds.width );
			clonedImage.setHeight( bounds.height );
			// Example y flip: pageHeight 792, bounds.y 72 pt and negOffsetY 0 give y = 720, the
			// image's top edge in PDF space. The translate further down moves the origin down by
			// the image height.
			double x = CoreUtils.convertToPoints( inputMsrUnit, bounds.x );
			double y = CoreUtils.convertToPoints( inputMsrUnit, bounds.y );
			y = ( pageHeight - y ) + negOffsetY;
			x += negOffsetX;
			// Width and Height are truncated to int, so a width of 100.7 is written as 100.
			clonedImage.streamDict.getMap().put( new PDFName( "Width" ),
					new PDFInteger( ( int ) clonedImage.width ) );
			clonedImage.streamDict.getMap().put( new PDFName( "Height" ),
					new PDFInteger( ( int ) clonedImage.height ) );

			clonedImage.streamDict.getMap().put(
					new PDFName( "BitsPerComponent" ),
					new PDFInteger( clonedImage.bitsPerComp ) );

			// The CMYK buffer is built from inputStream only once and kept in cmykBuffer. Both
			// arms then point streamBuffer at that same buffer.
			if ( ( ( BmpImageDecoder ) clonedImage ).cmykBuffer == null ) {
				( ( BmpImageDecoder ) clonedImage )
						.createStreamBufferForCMYK( ( ( BmpImageDecoder ) clonedImage ).inputStream );
				clonedImage.streamBuffer = ( ( BmpImageDecoder ) clonedImage ).cmykBuffer;
			} else {
				clonedImage.streamBuffer = ( ( BmpImageDecoder ) clonedImage ).cmykBuffer;
			}
			clonedImage.colorSpace = PDFImage.CS_DEVICE_CMYK;
			clonedImage.streamDict.getMap().put( new PDFName( "ColorSpace" ),
					clonedImage.colorSpace );
			// The buffer is rewound so the data is read from its start when written.
			clonedImage.streamBuffer.position( 0 );

			// Images are keyed by hashCode. On a hit, the existing name is reused and nothing new
			// is registered. On a miss, a name is generated and both maps get the entry.
			PDFInteger temp = new PDFInteger( clonedImage.hashCode() );
			PDFImage tempImage1 = xObjDict.getValueAsImage( temp );

			if ( tempImage1 == null ) {

				// The name is built from a prefix, the shared counter, a separator and a random
				// number from 0 to 999998.
				imgName = OutParameters.decodeString( "" ) + Integer.toString( FieldLayout.imageCount++ ) + OLESSRootPackagePart.decodeString( "" ) + random.nextInt( 999999 );

				if ( this.rResources != null ) {
					int i = 0;
					// Each clash appends 95 + i to the name that already grew. A name N becomes
					// N95, then N9596, and so on, until canAddXObject accepts it.
					while ( !canAddXObject( imgName ) ) {
						imgName = imgName + ( 95 + i );
						++i;
					}
				}

				xObjDict.getMap().put( temp, clonedImage );
				xObjIndRefDict.getMap().put( temp, new PDFName( imgName ) );
			} else {
				imgName = ( ( PDFName ) xObjIndRefDict.getValue( temp ) ).getString();
			}

			StringBuffer sb = new StringBuffer();
			sb.append( OutParameters.decodeString( "" ) );

			// Default pen and brush are created here so the alpha checks below never see null.
			if ( this.pen == null ) {
				this.pen = new PDFPen();
			}

			if ( this.brush == null ) {
				this.brush = new PDFBrush();
			}

			// Opaque colors have alpha 255. A transparency state name is inserted only when the
			// stroke or fill alpha is below that.
			if ( pen.strokeColor.getAlpha() < 255 || this.brush.fillColor.getAlpha() < 255 ) {
				sb.append( new StringBuilder()
						.append( ' ' )
						.append(
								getOrAddTransparencyName( pen.strokeColor.getAlpha(),
										this.brush.fillColor.getAlpha() ) )
						.append( ' ' ).append( "" )
						.append( ' ' ).toString() );
			}

			// cropRect is converted in place, so the caller's rectangle is changed. Example: y 100
			// pt and height 50 pt with pageHeight 792 give 692, then 642 after subtracting the
			// height, which is the bottom edge written with x, width and height.
			if ( cropRect != null ) {
				cropRect.x = CoreUtils.convertToPoints( inputMsrUnit, cropRect.x );
				cropRect.y = CoreUtils.convertToPoints( inputMsrUnit, cropRect.y );
				cropRect.y = pageHeight - cropRect.y;
				cropRect.x += negOffsetX;
				cropRect.y += negOffsetY;
				cropRect.height = CoreUtils.convertToPoints( inputMsrUnit, cropRect.height );
				cropRect.width = CoreUtils.convertToPoints( inputMsrUnit, cropRect.width );
				cropRect.y -= cropRect.height;
				sb.append( new StringBuilder()
						.append( PDFWriter.formatNumber( cropRect.x ) )
						.append( ' ' )
						.append( PDFWriter.formatNumber( cropRect.y ) )
						.append( ' ' )
						.append( PDFWriter.formatNumber( cropRect.width ) )
						.append( ' ' )
						.append( PDFWriter.formatNumber( cropRect.height ) )
						.append( ' ' )
						.append( "" )
						.append( ' ' )
						.append( "" )
						.append( ' ' )
						.append( "" )
						.append( ' ' ).toString() );
			}

			// Image height in points: scaledHeight when it is positive, otherwise the intrinsic
			// height. Translating to y - xtemp moves the origin to the image's bottom-left corner.
			double xtemp = clonedImage.scaledHeight <= 0 ? clonedImage.height : CoreUtils
					.convertToPoints( inputMsrUnit, clonedImage.scaledHeight );
			AffineTransform mergedCTM = new AffineTransform( 1, 0, 0, 1, 0, 0 );
			mergedCTM.translate( x, y - xtemp );

			if ( clonedImage.isRotated ) {
				// Rotation is normalized into 0 to 359. For example, -90 stays -90 after % 360 and
				// then becomes 270, while 450 becomes 90.
				clonedImage.rotation = clonedImage.rotation % 360;
				if ( clonedImage.rotation < 0 )
					clonedImage.rotation += 360;

				if ( clonedImage.rotation != 0 ) {

					// The pivot comes from computeAlignedPoint using the image's position of
					// rotation. The rotate call runs after the translate and before the scale.
					PDFPoint point = computeAlignedPoint( clonedImage.getWidth(), clonedImage
							.getHeight(), clonedImage.getPositionOfRotation(), inputMsrUnit );

					double xi = point.getX();

					double yi = point.getY();

					mergedCTM.rotate( Math.toRadians( clonedImage.rotation ), xi, yi );

				}
			}

			// A PDF image fills the unit square, so the matrix is scaled by the target width and
			// height in points. Each falls back to the intrinsic size when the scaled value is not
			// positive.
			float tWidth = clonedImage.scaledWidth <= 0 ? clonedImage.width : ( float ) CoreUtils
					.convertToPoints( inputMsrUnit, clonedImage.scaledWidth );
			float tHeight = clonedImage.scaledHeight <= 0 ? clonedImage.height
					: ( float ) CoreUtils.convertToPoints( inputMsrUnit, clonedImage.scaledHeight );
			mergedCTM.scale( tWidth, tHeight );
			double mat[] = new double[ 6 ];
			mergedCTM.getMatrix( mat );

			// getMatrix returns the six entries in the order a b c d e f, which is the order the
			// content stream matrix operand expects.
			for ( int i = 0; i < mat.length; i++ )
				sb.append( PDFWriter.formatNumber( mat[ i ] ) + OLESSRootPackagePart.decodeString( "" ) );

			sb.append( OutParameters.decodeString( "" ) );
			// The image is invoked by its resource name, which carries the leading slash of a PDF
			// name.
			sb.append( new StringBuilder()
					.append( '/' )
					.append( imgName )
					.append( ' ' )
					.append( "" )
					.append( ' ' ).toString() );
			sb.append( OLESSRootPackagePart.decodeString( "" ) );

			// getBytes() uses the platform default charset.
			this.contentStream.write( sb.toString().getBytes() );
		} else {

			// This path changes the caller's image itself: its size, stream dictionary and buffer
			// position.
			image.setWidth( bounds.width );
			image.setHeight( bounds.height );
			double x = CoreUtils.convertToPoints( inputMsrUnit, bounds.x );
			double y = CoreUtils.convertToPoints( inputMsrUnit, bounds.y );
			y = ( pageHeight - y ) + negOffsetY;
			x += negOffsetX;
			image.streamDict.getMap().put( new PDFName( "Width" ),
					new PDFInteger( ( int ) image.width ) );
			image.streamDict.getMap()
					.put(
							new PDFName( "Height" ),
							new PDFInteger( ( int ) image.height ) );

			image.streamDict.getMap().put(
					new PDFName( "BitsPerComponent" ),
					new PDFInteger( image.bitsPerComp ) );

			// One-bit images are always tagged DeviceGray. All other depths use the image's own
			// colorSpace.
			if ( image.bitsPerComp == 1 ) {
				image.streamDict.getMap().put( new PDFName( "ColorSpace" ),
						new PDFName( "DeviceGray" ) );
			} else {
				image.streamDict.getMap().put( new PDFName( "ColorSpace" ),
						image.colorSpace );
			}

			// The soft mask and the mask are added to the dictionary only when present, under
			// names taken from decodeString.
			if ( image.smask != null )
				image.streamDict.getMap().put( new PDFName( OutParameters.decodeString( "" ) ),
						image.smask );

			if ( image.mask != null )
				image.streamDict.getMap().put( new PDFName( OLESSRootPackagePart.decodeString( "" ) ),
						image.mask );

			// As in the CMYK path, the buffer is rewound before the image is registered or reused.
			image.streamBuffer.position( 0 );

			PDFInteger temp = new PDFInteger( image.hashCode() );
			PDFImage tempImage1 = xObjDict.getValueAsImage( temp );

			if ( tempImage1 == null ) {

				imgName = OutParameters.decodeString( "" ) + Integer.toString( FieldLayout.imageCount++ ) + OLESSRootPackagePart.decodeString( "" ) + random.nextInt( 999999 );

				if ( this.rResources != null ) {
					int i = 0;
					while ( !canAddXObject( imgName ) ) {
						imgName = imgName + ( 95 + i );
						++i;
					}
				}

				xObjDict.getMap().put( temp, image );
				xObjIndRefDict.getMap().put( temp, new PDFName( imgName ) );
			} else {
				imgName = ( ( PDFName ) xObjIndRefDict.getValue( temp ) ).getString();
			}

			StringBuffer sb = new StringBuffer();
			sb.append( OutParameters.decodeString( "" ) );

			if ( this.pen == null ) {
				this.pen = new PDFPen();
			}

			if ( this.brush == null ) {
				this.brush = new PDFBrush();
			}

			if ( pen.strokeColor.getAlpha() < 255 || this.brush.fillColor.getAlpha() < 255 ) {
				sb.append( new StringBuilder()
						.append( ' ' )
						.append(
								getOrAddTransparencyName( pen.strokeColor.getAlpha(),
										this.brush.fillColor.getAlpha() ) )
						.append( ' ' ).append( "" )
						.append( ' ' ).toString() );
			}

			if ( cropRect != null ) {
				cropRect.x = CoreUtils.convertToPoints( inputMsrUnit, cropRect.x );
				cropRect.y = CoreUtils.convertToPoints( inputMsrUnit, cropRect.y );
				cropRect.y = pageHeight - cropRect.y;
				cropRect.x += negOffsetX;
				cropRect.y += negOffsetY;
				cropRect.height = CoreUtils.convertToPoints( inputMsrUnit, cropRect.height );
				cropRect.width = CoreUtils.convertToPoints( inputMsrUnit, cropRect.width );
				cropRect.y -= cropRect.height;
				sb.append( new StringBuilder()
						.append( PDFWriter.formatNumber( cropRect.x ) )
						.append( ' ' )
						.append( PDFWriter.formatNumber( cropRect.y ) )
						.append( ' ' )
						.append( PDFWriter.formatNumber( cropRect.width ) )
						.append( ' ' )
						.append( PDFWriter.formatNumber( cropRect.height ) )
						.append( ' ' )
						.append( "" )
						.append( ' ' )
						.append( "" )
						.append( ' ' )
						.append( "" )
						.append( ' ' ).toString() );
			}

			double xtemp = image.scaledHeight <= 0 ? image.height : CoreUtils.convertToPoints(
					inputMsrUnit, image.scaledHeight );
			AffineTransform mergedCTM = new AffineTransform( 1, 0, 0, 1, 0, 0 );
			mergedCTM.translate( x, y - xtemp );

			if ( image.isRotated ) {
				image.rotation = image.rotation % 360;
				if ( image.rotation < 0 )
					image.rotation += 360;

				if ( image.rotation != 0 ) {
					// rotate about the centre of the image
					double width = CoreUtils.convertToPoints( inputMsrUnit, image.getWidth() );
					double height = CoreUtils.convertToPoints( inputMsrUnit, image.getHeight() );
					mergedCTM.rotate( Math.toRadians( image.rotation ), width / 2, height / 2 );

				}
			}

			float tWidth = image.scaledWidth <= 0 ? image.width : ( float ) CoreUtils
					.convertToPoints( inputMsrUnit, image.scaledWidth );
			float tHeight = image.scaledHeight <= 0 ? image.height : ( float ) CoreUtils
					.convertToPoints( inputMsrUnit, image.scaledHeight );
			mergedCTM.scale( tWidth, tHeight );
			double mat[] = new double[ 6 ];
			mergedCTM.getMatrix( mat );

			for ( int i = 0; i < mat.length; i++ )
				sb.append( PDFWriter.formatNumber( mat[ i ] ) + OLESSRootPackagePart.decodeString( "" ) );

			sb.append( OutParameters.decodeString( "" ) );
			sb.append( new StringBuilder()
					.append( '/' )
					.append( imgName )
					.append( ' ' )
					.append( "" )
					.append( ' ' ).toString() );
			sb.append( OLESSRootPackagePart.decodeString( "" ) );

			this.contentStream.write( sb.toString().getBytes() );
		}
	}

    /**
     * These page geometry fields are in points: the alignment helpers add them together and
     * convert the sums from points to measurementUnit.
     */
    protected double pageLeftMargin;
    protected double pageHeaderHeight;
    boolean embedAllGlyphs;
    protected double pageCropLeft;
    protected double pageCropRight;
    protected double pageRightMargin;
    protected double pageWidth;
    protected double pageCropTop;

    /**
     * left, top, width and height are in measurementUnit. A null or empty source throws
     * PDFException. When updatePageSettings returns null, nothing is drawn.
     */
    void drawImageFromSource(String imageSource, double left, double top, double width, double height) throws IOException, PDFException, InsufficientPermissionsException {
        if (imageSource == null || imageSource.equals(""))
            throw new PDFException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));

        PDFImage image = PDFImage.create(imageSource);

        PDFRect imageRect = updatePageSettings(new PDFRect(left, top, width, height));
        if(imageRect == null)
            return;

        drawImage(image, imageRect, null, measurementUnit);
    }

    /**
     * The Bezier path text is returned without being written to contentStream, so the caller
     * decides where it goes. x, y, width and height bound the ellipse, and xc/yc/xr/yr are its
     * centre and radii.
     */
    protected StringBuffer drawInternalArc(double x, double y, double width, double height, double startAngle, double sweepAngle) throws PDFException, InsufficientPermissionsException, IOException {

        if(destineDoc != null) {
            try {
                destineDoc.checkPermission(Operation.MODIFY_CONTENTS);
            } catch (DocumentStudioException e) {
                throw new InsufficientPermissionsException(
                        ExceptionMessages.getString(OutParameters.decodeString("")) +
                                ExceptionMessages.getString(Operation.MODIFY_CONTENTS.toString()), e);
            }
        }

        // Calculate the end angle in degrees
        double endAngle = startAngle + sweepAngle;

        // Calculate center point and radius
        double xc = x + width / 2;
        double yc = y + height / 2;
        double xr = width / 2;
        double yr = height / 2;

        StringBuffer sbArc = new StringBuffer();

        startAngle += 180; endAngle += 180; // Shift both angles by 180 degrees
        // A negative sweep leaves endAngle below startAngle. Adding 360 until it is not below
        // keeps the segment loop moving forward.
        for (;endAngle < startAngle; endAngle += 360);

        // Emit the arc in segments of at most 90 degrees
        while (endAngle - startAngle > 90) {
            double tempAngle = startAngle + 90;
            sbArc.append(arcToBezier(xc, yc, xr, yr, startAngle, tempAngle));
            startAngle = tempAngle;
        }

        if(startAngle != endAngle)
            sbArc.append(arcToBezier(xc, yc, xr, yr, startAngle, endAngle));

        return sbArc;
    }

    /**
     * width and height are taken in points and the rectangle is returned in measurementUnit.
     * Vertical placement is measured down from the top margin within the header band. Any other
     * alignment code throws PDFException.
     */
    private PDFRect computeAlignedRect(int horizontalAlignment, int verticalAlignment,
                                              double width, double height) throws IOException, PDFException {
        double rectX = 0;
        double rectY = 0;

        // Horizontal: 1 = left, 2 = center, 4 = right
        switch (horizontalAlignment) {
            case 1:
                rectX = pageLeftMargin + pageCropLeft;
                break;
            case 4:
                rectX = pageWidth - pageRightMargin - pageCropRight - width;
                break;
            case 2:
                double contentAreaWidth = pageWidth - pageLeftMargin - pageRightMargin - pageCropLeft
                        - pageCropRight;
                // Example: pageWidth 612, margins 72 each, crops 0 and width 100 give a content
                // width of 468, so x = 184 + 72 = 256.
                rectX = (contentAreaWidth - width) / 2.0 + pageCropLeft + pageLeftMargin;
                break;
            default:
                throw new PDFException(
                        ExceptionMessages
                                .getString(OLESSRootPackagePart
                                        .decodeString("")));
        }
        // Vertical: 16 = top, 32 = middle, 64 = bottom of the header area
        switch (verticalAlignment) {
            case 16:
                rectY = pageTopMargin + pageCropTop;
                break;
            case 64:
                // Bottom alignment puts the rectangle's lower edge on the lower edge of the header
                // band.
                rectY = pageTopMargin + pageHeaderHeight + pageCropTop - height;
                break;
            case 32:
                rectY = pageTopMargin + pageCropTop +
                        (pageHeaderHeight - height) / 2.0;
                break;
            default:
                throw new PDFException(
                        ExceptionMessages
                                .getString(OutParameters
                                        .decodeString("")));
        }

        // Convert to target measurement units
        rectX = CoreUtils.convertFromPoints(measurementUnit, rectX);
        rectY = CoreUtils.convertFromPoints(measurementUnit, rectY);
        width = CoreUtils.convertFromPoints(measurementUnit, width);
        height = CoreUtils.convertFromPoints(measurementUnit, height);

        PDFRect rect = new PDFRect(rectX, rectY, width, height);
        return rect;
    }

    /**
     * The region spans the full page width from rectTop down to the page bottom. Example in
     * points: rectTop 100 and pageHeight 792 give a height of 692. The wrap flag is set from
     * allowTextOverflow.
     */
    void writeWrappedText(String text, PDFFont textFont, double indentLeft,
                          double rectTop, boolean allowTextOverflow) throws
            IOException, PDFException, InsufficientPermissionsException {
        // get page bounds
        PDFRect bounds = new PDFRect(
                0,
                rectTop,
                CoreUtils.convertFromPoints(measurementUnit, pageWidth),
                CoreUtils.convertFromPoints(measurementUnit, pageHeight -
                        CoreUtils.convertToPoints(measurementUnit, rectTop)));

        bounds = updatePageSettings(bounds);
        if(bounds == null)
            return;

        // The wrap and first-line settings are applied to the clone, not to the object
        // getTextFormat() returned.
        PDFTextFormat textFormat = (PDFTextFormat) getTextFormat().clone();

        textFormat.setWrap(allowTextOverflow);
        textFormat.setFirstLinePosition(indentLeft);

        writeText(text, bounds, textFont, textFormat, measurementUnit, true);
    }

	/**
	 * cursorPosY is read in measurementUnit as the top of the text region. cursorPosX is read in
	 * points as the first-line position.
	 */
	protected double cursorPosY;
	/**
	 * Extra content streams for the page. Underlay images are inserted at index 0 and other
	 * captured content is appended.
	 */
	protected ArrayList contentList;
	/**
	 * Maps each transparency state name (PDFName) to its TransparencyState, so equal alpha pairs
	 * share one name.
	 */
	protected HashMap transparentObjs;
	protected double pageCropBottom;
	protected double pageFooterHeight;
	boolean isUnderlay;
	/**
	 * Selects the entry order in getRotatedCropBoxArray: 90, 180 and 270 have their own orders,
	 * and any other value uses the default order.
	 */
	protected int rotation;
	protected PDFFont font;
	protected int underlayStreamCount;
	protected double pageBottomMargin;
	/**
	 * Set to true only while writeTextAtCursor runs its writeText call.
	 */
	protected boolean moveCursor;
	static HashMap sharedObjects;
	static final int ALIGN_CENTER		= 2;//center
	protected double cursorPosX;

	/**
	 * Adds the text label in bounds of the specified rectangle.
	 *
	 * @param str The required text to be added
	 * @param rect The bounding rectangle for text.
	 * @param font The font used for the label
	 */
	synchronized void drawAlignedTextInRect(String str, PDFRect rect, PDFFont font, boolean fitInRectangle, int alignment) throws IOException, PDFException, InsufficientPermissionsException{

		// When updatePageSettings returns null, nothing is written and contentStream is left
		// untouched.
		PDFRect newRect = updatePageSettings(rect);
		// if rectangle to be created is - no rect, don't execute rest of the code, and return.
		if(newRect == null)
			return;

		double absX = CoreUtils.convertToPoints(measurementUnit, newRect.x) + negOffsetX;
		double absY = CoreUtils.convertToPoints(measurementUnit, newRect.y);
		double width = CoreUtils.convertToPoints(measurementUnit, newRect.width);
		double height = CoreUtils.convertToPoints(measurementUnit, newRect.height);

		// Bottom edge in PDF space. Example: pageHeight 792, absY 100 and height 50 give 642 when
		// negOffsetY is 0.
		double newABSY = pageHeight - absY - height + negOffsetY;

		// The page stream is set aside so this label becomes its own PDFStream in contentList. It
		// is put back at the end of the method.
		PDFByteOutputStream fullContent = contentStream;
		contentStream = new PDFByteOutputStream();

		StringBuffer sb = new StringBuffer();
		appendSeparator(sb);

		sb.append(PDFWriter.formatNumber(absX) + ' ' + PDFWriter.formatNumber(newABSY) + ' ' + PDFWriter.formatNumber(width) + ' ' + PDFWriter.formatNumber(height) + OLESSRootPackagePart.decodeString(""));
		contentStream.write(sb.toString().getBytes());

		sb.delete(0, sb.length());

		if(fitInRectangle){
			double oldY = absY;
			fitFontToRect(str, font, rect);
		}

		PDFRect tempRect = new PDFRect(absX, absY, width, height);
		CellTextOptions cellTextOptions = new CellTextOptions();
			cellTextOptions.setWrap(true);
			// Only the first matching bit counts, checked in the order 1, 2, 4. Bit 1 maps to
			// setAlignment(1), bit 2 to 4, and bit 4 to 2, so an alignment of 3 uses 1.
			if ((alignment&1) == 1) {
				cellTextOptions.setAlignment(1);
			} else if ((alignment&2)==2) {
				cellTextOptions.setAlignment(4);
			} else if ((alignment&4)==4) {
				cellTextOptions.setAlignment(2);
			}
			double stringWidth1 = font.getWidth(str, MeasurementUnit.POINTS);
			// Line count is estimated from the total string width. Example: a 600 pt string in a
			// 250 pt wide rect gives ceil(2.4) = 3 lines.
			int numLines = (int)Math.ceil(stringWidth1/tempRect.width);

			double totHeight = numLines * font.getHeight();

			// The vertical shift applies only when the estimated block is shorter than the rect.
			// Example: height 100 and block 36 give +32 with bit 32, or +64 with bit 64.
			if (totHeight < tempRect.height){
				if ((alignment&32)==32){
					tempRect.y += ((tempRect.height-totHeight)/2);
				} else if ((alignment&64)==64) {
					tempRect.y += (tempRect.height - totHeight);
				}
			}
			// tempRect holds top-down point coordinates, so POINTS is passed as the unit rather
			// than measurementUnit.
			writeText(str, tempRect, font, cellTextOptions, MeasurementUnit.POINTS, true);
		appendNewline(sb);
		contentStream.write(sb.toString().getBytes());
			//Convert the content into a PDFStream and add it to the content list
		if(contentList == null)
			contentList = new ArrayList();

		// The buffer is limited to size() and sliced, so the stream holds exactly the bytes
		// written, whatever the length of the array from getBuffer().
		ByteBuffer buf = ByteBuffer.wrap(contentStream.getBuffer());
		buf = (ByteBuffer)buf.limit(contentStream.size());
		buf = buf.slice();

		// Inserting at contentList.size() appends, so labels stay in drawing order after any
		// underlays.
		contentList.add(contentList.size(), new PDFStream(new PDFDict(new HashMap()), buf));
		contentStream = fullContent;
	}


	synchronized void drawImageAligned(PDFImage image, int align, boolean isUnderlay)throws IOException, PDFException, InsufficientPermissionsException {
		this.placeImage(image, align, isUnderlay, true, true);
	}

	PDFRect getCropBox(PDFRect rect) {
		return this.translateRect(rect, measurementUnit);
	}

	/**
	 * Sets the right crop of the page and updates the crop box
	 * @param value The right crop
	 * @param unit The unit of measure
	 * @throws InsufficientPermissionsException
	 * @throws IOException
	 * @throws PDFException
	 */
	void setCropBox(double value, MeasurementUnit unit)throws PDFException, InsufficientPermissionsException, IOException {
		// The value sets only the right crop, converted to points. It must be stored before
		// getRotatedCropBoxArray reads it.
		double crop = value;
		pageCropRight = CoreUtils.convertToPoints(unit, crop);

		List arrayList = this.getRotatedCropBoxArray();
		PDFArray arr = new PDFArray(arrayList);
		// The rebuilt four-number array replaces the dictionary entry before recalculateCropBox
		// runs.
		dict.getMap().put(new PDFName(""), arr);

		recalculateCropBox();
	}

	/**
	 * Draws the image located at the specified path at the specified rectangular bounds
	 * @throws InsufficientPermissionsException
	 *
	 **/

	void drawImageFromPath(String path, PDFRect rect) throws IOException, PDFException, InsufficientPermissionsException{
		PDFImage image;
		// An empty path and a null rect each throw PDFException before the image is created. A
		// null result from updatePageSettings draws nothing.
		if(path == null || path.equals("")){
			throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));
		}
		else{
			if(rect == null){
				throw new PDFException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));
			}
			else{
				image = PDFImage.create(path);
				rect = updatePageSettings(rect);
				// if rectangle to be created is - no rect, don't execute rest of the code, and return.
				if(rect == null)
					return;

				this.drawImage(image, rect, null, this.measurementUnit);
			}
		}
	}

	/**
	 * Returns the font to be used while writing text
	 * @return font, Font to be used for drawing text
	 */
	PDFFont getFont(){
		return font;
	}

	/**
	 * Writes the supplied String at the cursor position.
	 * @param text The required String which is to be written
	 * @param font Font to be used
	 * @throws InsufficientPermissionsException
	 * @throws PDFException
	 * @throws IOException
	 */
	void writeTextAtCursor(String text, PDFFont font)throws IOException, PDFException, InsufficientPermissionsException{
		// The region spans the full page width from cursorPosY to the page bottom. Its height is
		// pageHeight minus cursorPosY in points, converted back to measurementUnit.
		PDFRect cursorRect = new PDFRect(
		0,
		cursorPosY,
		CoreUtils.convertFromPoints(measurementUnit, pageWidth),
		CoreUtils.convertFromPoints(measurementUnit, (pageHeight  - CoreUtils.convertToPoints(measurementUnit, cursorPosY))) // delta y
		);

		PDFRect newCursorRect = null;
		newCursorRect = updatePageSettings(cursorRect);

		// if rectangle to be created is - no rect, don't execute rest of the code, and return.
		if(newCursorRect == null)
			return;

		String str = text;

		double curX = 0;
		curX = cursorPosX;
		CellTextOptions cellTextOptions = (CellTextOptions)this.getTextFormat().clone();
		// cursorPosX is held in points and converted so the first line starts at the cursor's x
		// position.
		cellTextOptions.setFirstLinePosition(CoreUtils.convertFromPoints(measurementUnit, curX));
		this.moveCursor = true;
		writeText(str, newCursorRect, font, cellTextOptions, measurementUnit, true);
		this.moveCursor = false;
	}

	/**
	 * @param x The x coordinate of the left corner
	 * @param y The y coordinate of the left corner
	 * @param width The width of the rectangle
	 * @param height The height of the rectangle
	 * @throws PDFException
	 */
	void setCropRect( double x, double y, double width, double height)throws IOException, PDFException, InsufficientPermissionsException{
		this.drawRectangle( x, y, width, height, false , true);
	}

	/**
	 * Aligns the rectangle for the page margins + page crops
	 * @param horAlign The horizontal alignment
	 * @param verAlign The vertical alignment
	 * @param w width of the rectangle
	 * @param h height of the rectangle
	 * @return A PDFRect which is now aligned
	 */
	private PDFRect computeMarginAlignedRect(int horAlign, int verAlign, double w, double h) throws IOException, PDFException{
		double x = 0;
		double y = 0;

		switch (horAlign) {
			case 1:
				x = pageLeftMargin + pageCropLeft;
				break;
			case 2:
				x = pageWidth - pageLeftMargin - pageRightMargin - pageCropLeft - pageCropRight;
				x = ((x - w) / 2) + pageCropLeft + pageLeftMargin;
				break;
			case 4:
				x = pageWidth - pageRightMargin - pageCropRight - w;
				break;
			default:
				throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));

		}
		switch (verAlign) {
			case 16:
				// Example: pageHeight 792, bottom margin 72, footer 36 and crop 0 give y = 684.
				y = pageHeight - pageBottomMargin -pageFooterHeight- pageCropBottom;
				break;
			case 32:
				y = pageHeight - pageBottomMargin - pageCropBottom - pageFooterHeight/2;
				break;
			case 64:
				y = pageHeight - pageBottomMargin - pageCropBottom - h;
				break;
			default:
				throw new PDFException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));
		}

		x = CoreUtils.convertFromPoints(this.measurementUnit, x);
		y = CoreUtils.convertFromPoints(this.measurementUnit, y);
		w = CoreUtils.convertFromPoints(this.measurementUnit, w);
		h = CoreUtils.convertFromPoints(this.measurementUnit, h);

		PDFRect newRect = new PDFRect(x, y, w, h);
		return newRect;

	}

	/**
       * Draws the image rotated by the given angle at the specified alignment within the crop box
       * @param image The image to be inserted
       * @param alignment The horizontal (low four bits) and vertical (high four bits) alignment
       *
       * @throws InsufficientPermissionsException
       * @throws PDFException
       * @throws IOException
       *
       */
	synchronized void drawImageWithRotation(PDFImage image, int alignment, double angle, boolean isUnderlay) throws IOException, PDFException, InsufficientPermissionsException {
		// A null image returns without error, unlike drawImage, which throws.
		if(image == null)
			return;

		if(isUnderlay)
			this.underlayStreamCount++;

		// The image size is taken in points to position it inside the crop box, ignoring margins.
		double width = image.scaledWidth <= 0.0F ? image.width : CoreUtils.convertToPoints(this.measurementUnit, image.scaledWidth);
		double height = image.scaledHeight <= 0.0F ? image.height : CoreUtils.convertToPoints(this.measurementUnit, image.scaledHeight);

        		double x = 0.0, y = 0.0;
		// Example: alignment 0x21 splits into horizontal 1 (left crop edge) and vertical 32
		// (centred between top and bottom crops).
		int horAlign = alignment & 0x0f;
		int verAlign = alignment & 0xf0;

        		switch(horAlign){
			case 1:{
				x = 0.0;
				x += pageCropLeft;
                			break;
			}
			case 4:{
				x = 0.0;
				x = pageWidth - pageCropRight - width;
                			break;
			}
			case FieldLayout.ALIGN_CENTER:{
				x = 0.0;
				// Example: pageWidth 612, crops 0 and width 100 give x = 256.
				x = (pageWidth - pageCropLeft - pageCropRight - width)/ 2.0 + pageCropLeft;
                			break;
			}
                default:
					throw new PDFException(ExceptionMessages.getString(OutParameters.decodeString("")));
        		}
        
		switch(verAlign){
			case 16:{
				y = 0.0;
				y += pageCropTop;
                			break;
			}
			case 64:{
				y = pageHeight - pageCropBottom - height;
                			break;
			}
			case 32:{
				y = 0.0;
				y = (pageHeight - pageCropTop - pageCropBottom - height)/ 2.0 + pageCropTop;
                			break;
			}
                default:{
				throw new PDFException(ExceptionMessages.getString(OLESSRootPackagePart.decodeString("")));
                }
		}

		// convert x, y back to the current measurement unit
		x = CoreUtils.convertFromPoints(measurementUnit, x);
		y = CoreUtils.convertFromPoints(measurementUnit, y);

        		PDFByteOutputStream fullContent = this.contentStream;
       		// With contentStream set to null, drawImage creates a fresh stream. The image
       		// therefore becomes a separate PDFStream instead of being written into the page
       		// stream.
       		this.contentStream = null;

        		// The angle is stored on the caller's image, so it stays set after this call.
        		image.setRotation(angle);

		// The size is given back in measurementUnit because drawImage converts the bounds with
		// that unit.
		width = image.scaledWidth <= 0.0F ? CoreUtils.convertFromPoints(this.measurementUnit, image.width) : image.scaledWidth;
		height = image.scaledHeight <= 0.0F ? CoreUtils.convertFromPoints(this.measurementUnit, image.height) : image.scaledHeight;
		PDFRect rect = new PDFRect(x,y,width,height);

		try {
			drawImage(image, rect, null, this.measurementUnit);
			if(this.contentList == null)
				this.contentList = new ArrayList();

			ByteBuffer buf = ByteBuffer.wrap(this.contentStream.getBuffer());
			buf = (ByteBuffer)buf.limit(contentStream.size());
			buf = buf.slice();

			// Underlays go to index 0 so they come before all other content streams. All other
			// images are appended.
			contentList.add( isUnderlay ? 0 : contentList.size(), new PDFStream(new PDFDict(new HashMap()), buf) );
		} finally {
			// the page content comes back also when drawing the image fails
			this.contentStream = fullContent;
		}
	}

    	/**
    	 * Existing states are found by a linear scan using equals, so an alpha pair seen before
    	 * reuses its name. New pairs get a name from nextTransparencyName and are stored.
    	 */
    	private String getOrAddTransparencyName(int fAlpha, int sAlpha){
    		
		if(this.transparentObjs == null)
			this.transparentObjs = new HashMap();

		String value = "";
		TransparencyState state = new TransparencyState(fAlpha, sAlpha);
    
		boolean addState = true;
		Iterator val = this.transparentObjs.keySet().iterator();
		while(val.hasNext()){
			PDFName old = (PDFName)val.next();
			TransparencyState oldState = (TransparencyState)this.transparentObjs.get(old);
			if(oldState.equals(state)){
				value = old.getString();
				addState = false;
				break;
			}
		}
		if(addState){
			value = this.nextTransparencyName(state);
			this.transparentObjs.put(new PDFName(value), state);
		}
		// The returned name has a fixed prefix in front of the stored name.
		return OutParameters.decodeString("") + value;
	}
        
	// Crop box entries ordered according to the page rotation
	List getRotatedCropBoxArray(){
		// Example with rotation 0: a 612 by 792 page with every crop 10 gives 10, 10, 602, 782.
		// Each rotation case permutes which crop values come first.
		List arrayList = new ArrayList();
		switch(rotation){
			case 90:{
				arrayList.add(new PDFFloat(pageCropTop));
				arrayList.add(new PDFFloat(pageCropLeft));
				arrayList.add(new PDFFloat(pageHeight - pageCropBottom));
				arrayList.add(new PDFFloat(pageWidth - pageCropRight));
				break;
			}
			case 180:{
				arrayList.add(new PDFFloat(pageCropRight));
				arrayList.add(new PDFFloat(pageCropTop));
				arrayList.add(new PDFFloat(pageWidth - pageCropLeft));
				arrayList.add(new PDFFloat(pageHeight - pageCropBottom));
				break;
			}
			case 270:{
				arrayList.add(new PDFFloat(pageCropBottom));
				arrayList.add(new PDFFloat(pageCropRight));
				arrayList.add(new PDFFloat(pageHeight - pageCropTop));
				arrayList.add(new PDFFloat(pageWidth - pageCropLeft));
				break;
			}
			default: {
				arrayList.add(new PDFFloat(pageCropLeft));
				arrayList.add(new PDFFloat(pageCropBottom));
				arrayList.add(new PDFFloat(pageWidth - pageCropRight));
				arrayList.add(new PDFFloat(pageHeight - pageCropTop));
				break;
			}
		}
		return arrayList;
	}
}
