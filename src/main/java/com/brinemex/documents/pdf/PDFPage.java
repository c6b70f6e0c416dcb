/*
 * Represents one PDF page as an IPage. Width, height, header, footer and margins are stored by the
 * PageAnnotations superclass, and each constructor forwards to it, passing zero for any value it
 * does not take. The draw methods pick a path by surface type: AWT surfaces are painted directly
 * by the owning PDF, text writers get the page's text lines, and any other surface gets a raster
 * image from the owning PDFProDocument. Size setters write through the superclass in points, and
 * getPageSize builds its result once and caches it.
 */
package com.brinemex.documents.pdf;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.PageSize;
import com.brinemex.core.dom.IPage;
import com.brinemex.core.dom.PageMargin;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.core.enums.Orientation;
import com.brinemex.core.graphics.IGraphicsSurface;
import com.brinemex.core.graphics.Rectangle;
import com.brinemex.core.graphics.Size;
import com.brinemex.documents.DocumentEvent;
import com.brinemex.documents.EncoderSettings;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.InsufficientPermissionsException;
import com.brinemex.documents.JavaAWTGraphicsSurface;
import com.brinemex.documents.TXTWriterFormatterSettings;
import com.brinemex.documents.controls.swing.viewer.ScrollBarInfo;
import com.brinemex.documents.txt.TXTEncoderSettings;
import com.brinemex.documents.txt.TXTGraphicsWriter;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;

/**
 * <p>The page definition and properties of PDF document that includes the contents, the page size, and margins.</p>
 * 
 */
public final class PDFPage extends PageAnnotations implements IPage {

	/**
	 * Stays null until the first getPageSize call and is never reassigned after that.
	 */
	private PageSize pageSize;

	/**
	 * Draws only the given rectangle of the page: AWT surfaces get a scaled vector draw into the
	 * rectangle's x, y, width and height, and other surfaces get a rendered image of that region;
	 * any PDFException becomes a DocumentStudioException.
	 */
	@Override
	public void draw(IGraphicsSurface g, Rectangle rectangle)
			throws DocumentStudioException, IOException {
		try {
			if ( g instanceof JavaAWTGraphicsSurface ) {
				JavaAWTGraphicsSurface javaAWTGraphicsSurface = ( JavaAWTGraphicsSurface ) g;
				int pagenum = getPageNum ();
				( ( PDF ) originDoc ).drawScaled ( pagenum,
						javaAWTGraphicsSurface.getGraphics (), rectangle.getX (), rectangle.getY (), rectangle.getWidth (),
						rectangle.getHeight () );
			} else {
				// The region image is placed at the surface origin (0,0), not at the rectangle's x
				// and y.
				BufferedImage img = ( ( PDFProDocument )originDoc ).renderPageRegion ( getPageNum (), rectangle  );
				g.drawImage ( img, 0.0F, 0.0F );
			}
		} catch (PDFException e) {
			throw new DocumentStudioException(ExceptionMessages.getString(ScrollBarInfo.decodeString("")));
		}
	}

	@Override
	public int getRotation() {
		return super.getRotation();
	}
	
	/**
	 * Narrows the superclass width in points to float.
	 */
	public float getPageWidth() {
		return ( float )super.getWidthInPoints ();
	}

	/**
	 * Always sets the width in points, whatever unit the page was built with.
	 */
	void setPageWidth(double pageWidth) throws InsufficientPermissionsException {
		try {
			super.setWidth ( pageWidth, MeasurementUnit.POINTS );
		} catch ( PDFException e ) {
		} catch ( IOException e ) {
		}
	}

	public float getPageHeight() {
		return ( float )super.getHeightInPoints ();
	}
	
	/**
	 * Takes every dimension, all read in the given unit.
	 */
	public PDFPage ( double pageWidth, double pageHeight,
			double pageHeaderHeight, double pageFooterHeight,
			double pageLeftMargin, double pageTopMargin,
			double pageRightMargin, double pageBottomMargin,
			MeasurementUnit pageMeasurementUnit) {
		super ( pageWidth, pageHeight, pageHeaderHeight, pageFooterHeight, pageLeftMargin, pageTopMargin,
				pageRightMargin, pageBottomMargin, pageMeasurementUnit );
	}

	public PDFPage() {
		super ();
	}

	/**
	 * Width and height in points; header, footer and all four margins are zero.
	 */
	public PDFPage ( double pageWidth, double pageHeight ) {
		super ( pageWidth, pageHeight, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, MeasurementUnit.POINTS );
	}

	/**
	 * Same as the two-argument form, but width and height are read in the given unit.
	 */
	public PDFPage ( double pageWidth, double pageHeight, MeasurementUnit pageMeasurementUnit ) {
		super ( pageWidth, pageHeight, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, pageMeasurementUnit );
	}

	/**
	 * Header and footer heights are zero; the margins are read in the given unit.
	 */
	public PDFPage ( double pageWidth, double pageHeight, double pageLeftMargin,
			double pageTopMargin, double pageRightMargin,
			double pageBottomMargin, MeasurementUnit pageMeasurementUnit) {
		super ( pageWidth, pageHeight, 0.0, 0.0, pageLeftMargin, pageTopMargin, pageRightMargin, pageBottomMargin,
				pageMeasurementUnit );
	}

	/**
	 * The int is handed to the superclass as a size code; all other dimensions are zero, in
	 * points.
	 */
	public PDFPage ( int pageSize ) {
		super ( pageSize, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, MeasurementUnit.POINTS );
	}

	/**
	 * Size code plus margins, with zero header and footer heights.
	 */
	public PDFPage ( int pageSize, double pageLeftMargin, double pageTopMargin,
			double pageRightMargin, double pageBottomMargin,
			MeasurementUnit pageMeasurementUnit) {
		super ( pageSize, 0.0, 0.0, pageLeftMargin, pageTopMargin, pageRightMargin, pageBottomMargin,
				pageMeasurementUnit );
	}

	@Override
	public MeasurementUnit getMeasurementUnit() {
		return super.getMeasurementUnit ();
	}

	/**
	 * Sets the height in points, whatever unit the page was built with.
	 */
	void setPageHeight(double pageHeight)
			throws InsufficientPermissionsException {
		try {
			super.setHeight ( pageHeight, MeasurementUnit.POINTS );
		} catch ( PDFException e ) {
		} catch ( IOException e ) {
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {
		return ( PDFPage ) super.clone ();
	}

	/**
	 * Size code with header, footer and margins, all read in the given unit.
	 */
	public PDFPage ( int pageSize, double pageHeaderHeight,
			double pageFooterHeight, double pageLeftMargin, double pageTopMargin,
			double pageRightMargin, double pageBottomMargin, 
			MeasurementUnit pageMeasurementUnit) {
		super ( pageSize, pageHeaderHeight, pageFooterHeight, pageLeftMargin, pageTopMargin, pageRightMargin,
				pageBottomMargin, pageMeasurementUnit );
	}

	public PageMargin getPageMargins() {
		//TODO: Just a placeholder implementation.
		return new PageMargin ( 0.0F, 0.0F ); 
	}

	void setPageMargins(PageMargin pageMargins) {
		//TODO: Just a placeholder...
		return; 
	}

	public Orientation getOrientation() {
		//TODO: Just a placeholder implementation.
		return null;
	}

	/**
	 * Built on the first call from the width and height in points at that moment; later calls
	 * return the same cached object.
	 */
	@Override
	public PageSize getPageSize() {
		if (pageSize == null) {
			pageSize = new PageSize ();
			pageSize.setCustomPageDimension
				(( float )super.getWidthInPoints (), ( float )super.getHeightInPoints (), 
				MeasurementUnit.POINTS);
		}
		return this.pageSize;
	}

	public void draw(IGraphicsSurface g, float scaleX, float scaleY)
			throws DocumentStudioException, IOException {
		// TODO Just a place-holder

	}

	public void draw(IGraphicsSurface g, float scaleX, float scaleY,
			boolean renderInteractiveElements)
			throws DocumentStudioException, IOException {
		// TODO Just a place-holder

	}

	public void draw(IGraphicsSurface g, float scaleX, float scaleY,
			boolean renderInteractiveElements, boolean isBackgroundRendering)
			throws DocumentStudioException, IOException {
		// TODO Just a place-holder

	}

	/**
	 * Draws the whole page: AWT surfaces get a vector draw, text writers receive one drawString
	 * call per text line, and all other surfaces get a full-page raster placed at (0,0).
	 */
	@Override
    public void draw (IGraphicsSurface g) throws DocumentStudioException, IOException {
        try { 		 
			if (g instanceof JavaAWTGraphicsSurface) {
				JavaAWTGraphicsSurface javaAWTGraphicsSurface = (JavaAWTGraphicsSurface) g;
				int pagenum = getPageNum();
				 ((PDF)originDoc).drawPage (pagenum,javaAWTGraphicsSurface.getGraphics());
			} else if (g instanceof TXTGraphicsWriter) {	
				TXTGraphicsWriter writer = ((TXTGraphicsWriter)g);
				EncoderSettings writerEncoderSettings = writer.getEncoderSettings();
				TXTWriterFormatterSettings writerFormatter = null ;
				// Only TXTEncoderSettings can supply a formatter; with any other settings, or
				// none, the formatter stays null.
				if ( writerEncoderSettings != null && writerEncoderSettings instanceof TXTEncoderSettings ) {
					TXTEncoderSettings textEncoderSettings = (TXTEncoderSettings)writerEncoderSettings;
					writerFormatter = textEncoderSettings.getWriterFormatter();
				} 
				
				//Print the contents of the page to text.
				List lines = null;
				
				// With no formatter the raw text lines are written; otherwise the formatter shapes
				// them first.
				if(writerFormatter == null) {
					lines = getTextLines();
				} else {
					
					lines = getFormattedTextLines(writerFormatter);	
				}
				
				// Each list entry is cast to String and written in list order.
				for (int i = 0; i < lines.size(); i++) {
					writer.drawString ( ( String ) lines.get ( i ), null, null );		
				}
			}else{
				BufferedImage img = ( ( PDFProDocument )originDoc ).renderPage ( getPageNum() );
				g.drawImage ( img, 0.0F, 0.0F );
			}
		} catch (PDFException e) {
			throw new DocumentStudioException(ExceptionMessages.getString(DocumentEvent.decodeString("")));
		}
	}
	
	/**
	 * Width is set before height; both values from the Size are taken as points.
	 */
	void setPageSize(Size pageSize) throws InsufficientPermissionsException {
		setPageWidth (pageSize.getWidth ());
		setPageHeight (pageSize.getHeight ());
	}
}
