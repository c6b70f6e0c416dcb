package com.brinemex.documents.pdf;

import com.brinemex.documents.RenderingSettings;

/**
 * The class <b>PDFRenderingSettings</b>  represents PDF rendering settings. It is inherited from the class com.brinemex.documents.RenderingSettings}.
 * These settings are applied to all PDF pages in current and future rendering until instance of {com.brinemex.documents.pdf.PDFRenderingSettings}
 * class is changed using {com.brinemex.documents.pdf.PDFStdDocument#setRenderingSettings} method or till another instance of
 * {com.brinemex.documents.pdf.PDFRenderingSettings}
 * class is set via {com.brinemex.documents.pdf.PDFStdDocument#setRenderingSettings} method or till the instance of {com.brinemex.documents.pdf.PDFRenderingSettings}
 * class and it's properties are changed.
 * <br/>The class also provides rendering properties specific to PDF only.
 * 
 */
public class PDFRenderingSettings extends RenderingSettings
{

    /**
     * Sets form field rendering on or off. The form fields would be drawn using form field data stored in the document.
     *
     * @param 	isFormFieldsRenderingOn true to set the rendering on and false to switch off
     */
    public void setFormFieldsRenderingOn( boolean isFormFieldsRenderingOn )
    {
        this.isFormFieldsRenderingOn = isFormFieldsRenderingOn;
    }
    private boolean isFormFieldsRenderingOn = true;
    
    /**
     * Returns if form field rendering is on.
     *
     * @return true if form field rendering is on
     */
    public boolean isFormFieldsRenderingOn()
    {
		return isFormFieldsRenderingOn;
	}


	private FontNotFoundListener renderingState;

    
    /**
     * Sets whether the field appearances in the annotations of form overrides
     * should be discarded during rendering. If the value is true, field appearances in the form are 
     * discarded and the values of form fields are used to generate
     * new field appearances.<br/>
     * Default value is true.
     * @param isOverrideFieldAppearancesOn true if field appearance should be discarded
     */
    public void setOverrideFieldAppearancesOn(boolean isOverrideFieldAppearancesOn)
    {
        this.isOverrideFieldAppearancesOn = isOverrideFieldAppearancesOn;
    }

    /**
     * Gets whether the field appearances in the annotations of form overrides
     * should be discarded during rendering.
     * @return true if field appearance should be discarded
     */
    public boolean isOverrideFieldAppearancesOn()
    {
        return isOverrideFieldAppearancesOn;
    }
    private boolean isOverrideFieldAppearancesOn = true;

    public PDFRenderingSettings()
    {
    	super();
    	isAnnotationsRenderingOn = true;
    }

    public void setAnnotationsRenderingOn(boolean isRenderAnnotationsOn)
	{
		isAnnotationsRenderingOn = isRenderAnnotationsOn;
	}

	/**
     * Returns if annotation rendering is on.
     *
     * @return true if annotation rendering is on
     */
    public boolean isAnnotationsRenderingOn()
    {
		return isAnnotationsRenderingOn;
	}
    private boolean isAnnotationsRenderingOn;

	void setRenderingState(FontNotFoundListener rs)
	{
		renderingState = rs;
	}
	FontNotFoundListener getRenderingState()
	{
		return renderingState;
	}

}
