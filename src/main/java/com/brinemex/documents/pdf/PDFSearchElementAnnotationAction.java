package com.brinemex.documents.pdf;

/**
 * The class <b>PDFSearchElementAnnotationAction</b> represents the information about
 * all the annotation actions found in a PDF document. PDFActionType value denotes the annotation action element that is found.
 */
public class PDFSearchElementAnnotationAction extends PDFSearchElement
{
	public PDFActionType getAnnotationActionType()
	{
		return this.annotationActionType;
	}
	private PDFActionType annotationActionType;

	void setAnnotationActionType(PDFActionType actionType)
	{
		this.annotationActionType = actionType;
	}

	public String getAnnotationActionValue()
	{
		return this.annotationActionValue;
	}

	void setAnnotationActionValue(String actionValue)
	{
		this.annotationActionValue = actionValue;
	}
	private String annotationActionValue;

	void setAnnotation(PDFAnnot annotation)
	{
		this.annotation = annotation;
	}
	public PDFAnnot getAnnotation()
	{
		return this.annotation;
	}
	private PDFAnnot annotation;

	/**
	 * Gets the action.
	 * @return the PDFAction object
	 */
	public PDFAction getAnnotationAction()
        {
		return this.annotationAction;
	}
	void setAnnotationAction(PDFAction annotationAction)
        {
		this.annotationAction = annotationAction;
	}
	private PDFAction annotationAction;

}
