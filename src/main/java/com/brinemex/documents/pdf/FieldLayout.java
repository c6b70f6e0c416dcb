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

class FieldLayout extends BookmarkNode implements Usable, Cloneable {

	protected int colorspace = 0;

	protected PDFDict xObjDict;

	protected PDFDict xObjIndRefDict;

	protected HashMap rResources;

	protected static int imageCount;

	static final boolean ENABLED = true;

	static HashMap fontCache;

	protected PDFByteOutputStream contentStream;

	protected double pageHeight;

	protected double negOffsetX;

	protected double negOffsetY;

	protected PDFBrush brush;

	protected MeasurementUnit measurementUnit;

	protected PDFPen pen;

	protected synchronized MeasurementUnit getMeasurementUnit() {
		return measurementUnit;
	}

	/**
	 * Writes an image into the page content stream, with its scaling and rotation.
	 */
	protected synchronized void drawImage( ImageSource image, PDFRect bounds,
			PDFRect cropRect, MeasurementUnit inputMsrUnit ) throws IOException, PDFException,
			InsufficientPermissionsException {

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

		if ( image instanceof BmpImageDecoder && colorspace == 1 ) {

			ImageSource clonedImage = ( ImageSource ) image.clone();
			clonedImage.setWidth( bounds.width );
			clonedImage.setHeight( bounds.height );
			double x = CoreUtils.convertToPoints( inputMsrUnit, bounds.x );
			double y = CoreUtils.convertToPoints( inputMsrUnit, bounds.y );
			y = ( pageHeight - y ) + negOffsetY;
			x += negOffsetX;
			clonedImage.streamDict.getMap().put( new PDFName( "Width" ),
					new PDFInteger( ( int ) clonedImage.width ) );
			clonedImage.streamDict.getMap().put( new PDFName( "Height" ),
					new PDFInteger( ( int ) clonedImage.height ) );

			clonedImage.streamDict.getMap().put(
					new PDFName( "BitsPerComponent" ),
					new PDFInteger( clonedImage.bitsPerComp ) );

			if ( ( ( BmpImageDecoder ) clonedImage ).cmykBuffer == null ) {
				( ( BmpImageDecoder ) clonedImage )
						.createStreamBufferForCMYK( ( ( BmpImageDecoder ) clonedImage ).inputStream );
				clonedImage.streamBuffer = ( ( BmpImageDecoder ) clonedImage ).cmykBuffer;
			} else {
				clonedImage.streamBuffer = ( ( BmpImageDecoder ) clonedImage ).cmykBuffer;
			}
			clonedImage.colorSpace = ImageSource.CS_DEVICE_CMYK;
			clonedImage.streamDict.getMap().put( new PDFName( "ColorSpace" ),
					clonedImage.colorSpace );
			clonedImage.streamBuffer.position( 0 );

			PDFInteger temp = new PDFInteger( clonedImage.hashCode() );
			ImageSource tempImage1 = xObjDict.getValueAsImage( temp );

			if ( tempImage1 == null ) {

				imgName = OutParameters.decodeString( "" ) + Integer.toString( FieldLayout.imageCount++ ) + OLESSRootPackagePart.decodeString( "" ) + random.nextInt( 999999 );

				if ( this.rResources != null ) {
					int i = 0;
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

			double xtemp = clonedImage.scaledHeight <= 0 ? clonedImage.height : CoreUtils
					.convertToPoints( inputMsrUnit, clonedImage.scaledHeight );
			AffineTransform mergedCTM = new AffineTransform( 1, 0, 0, 1, 0, 0 );
			mergedCTM.translate( x, y - xtemp );

			if ( clonedImage.isRotated ) {
				clonedImage.rotation = clonedImage.rotation % 360;
				if ( clonedImage.rotation < 0 )
					clonedImage.rotation += 360;

				if ( clonedImage.rotation != 0 ) {

					PDFPoint point = computeAlignedPoint( clonedImage.getWidth(), clonedImage
							.getHeight(), clonedImage.getPositionOfRotation(), inputMsrUnit );

					double xi = point.getX();

					double yi = point.getY();

					mergedCTM.rotate( Math.toRadians( clonedImage.rotation ), xi, yi );

				}
			}

			float tWidth = clonedImage.scaledWidth <= 0 ? clonedImage.width : ( float ) CoreUtils
					.convertToPoints( inputMsrUnit, clonedImage.scaledWidth );
			float tHeight = clonedImage.scaledHeight <= 0 ? clonedImage.height
					: ( float ) CoreUtils.convertToPoints( inputMsrUnit, clonedImage.scaledHeight );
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
		} else {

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

			if ( image.bitsPerComp == 1 ) {
				image.streamDict.getMap().put( new PDFName( "ColorSpace" ),
						new PDFName( "DeviceGray" ) );
			} else {
				image.streamDict.getMap().put( new PDFName( "ColorSpace" ),
						image.colorSpace );
			}

			if ( image.smask != null )
				image.streamDict.getMap().put( new PDFName( OutParameters.decodeString( "" ) ),
						image.smask );

			if ( image.mask != null )
				image.streamDict.getMap().put( new PDFName( OLESSRootPackagePart.decodeString( "" ) ),
						image.mask );

			image.streamBuffer.position( 0 );

			PDFInteger temp = new PDFInteger( image.hashCode() );
			ImageSource tempImage1 = xObjDict.getValueAsImage( temp );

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

}
