package com.brinemex.documents.image;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.PageSize;
import com.brinemex.documents.EncoderSettings;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.PageAlignment;
import com.brinemex.documents.pdf.PDFPageElement;
import com.brinemex.documents.pdf.PDFTextState;

import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;

/**
 * Used to specify the settings required for encoding an Image file in IEncoder.
 */
public class ImageEncoderSettings extends EncoderSettings {
	
	static final String BMP_MIME_TYPE = "image/bmp";
	private PageSizingMode sizingMode;
	private PageSize pageSize;
	private RelativePageSizePercent relativePageSizePercent;
	private PageAlignment alignment;
	private PageScaling scaling;
	/**
	 * Compression quality for compression supported formats.
	 * [ 0, 1 ].
	 * "1" for minimum compression and "0" for maximum.
	 * Default : "1"
	 */
	protected float compressionQuality;
	protected ImageWriteParam imageWriteParam;
	
	/**
	 * Flag turning on or off multi page encoding.
	 */
	protected boolean multiPage;
	
	/**
	 * Returns the PageSizePercent value specifies the whole number value percentages to scale the width and height in relative page size.
	 * 
	 * @return The PageSizePercent value specifies the whole number value percentages.
	 */
	public RelativePageSizePercent getRelativePageSizePercent() {
		return relativePageSizePercent;
	}
	/**
	 * Returns the MIMEType of this ImageEncoderSettings object.
	 * 
	 * @return MIMEType.
	 */
	@Override
	public String getMIMEType() { return MIMEType; }
	/**
	 * Returns ImageWriteParam object for the specified MIME type.
	 * 
	 * @param MIMEType  The MIME type of the output Image file.
	 * 
	 * @return {@link ImageWriteParam}.
	 */
	public static ImageWriteParam getImageWriteParamByMIMEType(String MIMEType) {
		if (MIMEType != null) {
			Iterator writers = ImageIO.getImageWritersByMIMEType(MIMEType);
			if (writers.hasNext()) {
				ImageWriter writer = (ImageWriter) writers.next();
				// Default write parameters specialized for the file format.
				ImageWriteParam writeParam = writer.getDefaultWriteParam();
				writer.dispose();
				return writeParam;
			}
		}
		return null;
	}
	/**
	 * Sets the {@link PageSizingMode}.
	 * 
	 * @param pageSizingMode  {@link PageSizingMode}
	 * 
	 * @see PageSizingMode
	 */
	public void setPageSizingMode(PageSizingMode pageSizingMode) {
		sizingMode = pageSizingMode;
	}

	/**
	 * Returns the {@link PageSize}.
	 * 
	 * @return PageSize.
	 * 
	 * @see PageSize
	 */
	public PageSize getPageSize() { return pageSize; }
	/**
	 * Sets the compression quality for compression supported formats.
	 * "1" for minimum compression and "0" for maximum.
	 * 
	 * @throws DocumentStudioException if the value is outside [ 0, 1 ].
	 */
	public void setCompressionQuality(float compressionQuality) throws DocumentStudioException {
		if (compressionQuality < 0 || compressionQuality > 1) {
			throw new DocumentStudioException(ExceptionMessages
					.getString(PDFTextState.decode("")));
		}
			this.compressionQuality = compressionQuality;
			updateCompressionSettings();			
	}
	
	/**
	 * Sets the PageSizePercent value specifies the whole number value percentages to scale the width and height in relative page size.
	 * 
	 * @param relativePageSizePercent
	 * 
	 * @see RelativePageSizePercent
	 */
	public void setRelativePageSizePercent(RelativePageSizePercent relativePageSizePercent) {
		this.relativePageSizePercent = relativePageSizePercent;
	}
	
	/**
	 * Sets the page size.
	 * 
	 * @param pageSize  The {@link PageSize}
	 * 
	 * @see PageSize
	 */
	public void setPageSize(PageSize pageSize) {
		this.pageSize = pageSize;
	}
	/**
	 * Initializes ImageEncoderSettings with default parameters.
	 */
	public ImageEncoderSettings() {
		MIMEType = BMP_MIME_TYPE;
		sizingMode = PageSizingMode.USE_SOURCE;
		pageSize = new PageSize();
		relativePageSizePercent = new RelativePageSizePercent();
		alignment = new PageAlignment();
		scaling = PageScaling.NONE;
		compressionQuality = 1f;
	}	
	/**
	 * @return The PageSize mode
	 * 
	 * @see PageSizingMode
	 */
	public PageSizingMode getPageSizingMode() { return sizingMode; }
	/**
	 * Sets the MIME type of the output Image file format. See {@link #getSupportedMIMETypes()}.
	 * 
	 * @see #getSupportedMIMETypes()
	 */
	@Override
	public void setMIMEType(String MIMEType) { this.MIMEType = MIMEType; }
	/**
	 * Sets the {@link PageAlignment} of the output Image file page.
	 */
	public void setPageAlignment(PageAlignment pageAlignment) {
		alignment = pageAlignment;
	}
	/**
	 * Returns an array of supported MIME types for {@link ImageEncoderSettings}.
	 * 
	 * @return string array of supported MIME types.
	 */
	@Override
	public String[] getSupportedMIMETypes() { return Image.supportedMimeTypes; }
	/**
	 * @return PageAlignment
	 * 
	 * @see PageAlignment
	 */
	public PageAlignment getPageAlignment() { return alignment; }


	/**
	 * Returns the current setting of {@link ImageWriteParam}.
	 * 
	 * @return ImageWriteParam
	 */
	public ImageWriteParam getImageWriteParam() {
		return imageWriteParam;
	}

	/**
	 * Returns the current setting of compression quality for compression supported formats.
	 * [ 0, 1 ].
	 * "1" for minimum compression and "0" for maximum.
	 * 
	 * @return CompressionQuality
	 */
	public float getCompressionQuality() {
		return compressionQuality;
	}

	/**
	 * Sets {@link ImageWriteParam} parameters.
	 * 
	 * @param imageWriteParam  the {@link ImageWriteParam}
	 * 
	 * @see ImageWriteParam
	 */
	public void setImageWriteParam(ImageWriteParam imageWriteParam) {
		this.imageWriteParam = imageWriteParam;
	}

	/**
	 * Specifies whether to encode into multiple page image or a single page image.
	 * 
	 * @return Flag about multi page setting.
	 */
	public boolean isMultiPage() {
		return multiPage;
	}
	
	protected void updateCompressionSettings() {
		if (imageWriteParam == null) {
			imageWriteParam = getImageWriteParamByMIMEType(MIMEType);
		}
		if (imageWriteParam != null && imageWriteParam.canWriteCompressed()) {
			try {
				imageWriteParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				imageWriteParam.setCompressionType(imageWriteParam
						.getCompressionTypes()[0]);
				imageWriteParam.setCompressionQuality(compressionQuality);
			} catch (Exception exception) {
				// ignored
			}
		}
	}
	/**
	 * Sets the page scaling.
	 * 
	 * @param pageScaling  the {@link PageScaling}
	 * 
	 * @see PageScaling
	 */
	public void setPageScaling(PageScaling pageScaling) {
		scaling = pageScaling;
	}
	/**
	 * @return the PageScaling
	 * 
	 * @see PageScaling
	 */
	public PageScaling getPageScaling() { return scaling; }
	
	/**
	 * @return whether the compression type is a monochrome compression.
	 */
	public boolean isMonochrome() {
		if (imageWriteParam == null) return false;
		if (imageWriteParam.canWriteCompressed()) {
			String compressionType = imageWriteParam.getCompressionType();
			if (compressionType != null && compressionType.toLowerCase().startsWith(PDFPageElement.decodeString(""))) return true;
		}
		return false;
	}
}
