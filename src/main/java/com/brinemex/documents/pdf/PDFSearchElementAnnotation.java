package com.brinemex.documents.pdf;

/**
 * The class <b>PDFSearchElementAnnotation</b> represents the information about
 * all the annotation elements found in a PDF document.
 * PDFAnnotationPropertyName value denote the annotation element that is found.
 */
public class PDFSearchElementAnnotation extends PDFSearchElement
{
	public PDFAnnotationPropertyName getAnnotationPropertyName()
	{
		return annotationPropertyName;
	}
	void setAnnotationPropertyName(PDFAnnotationPropertyName annotPropertyName)
	{
		this.annotationPropertyName = annotPropertyName;
	}
	private PDFAnnotationPropertyName annotationPropertyName;

	public String getAnnotationPropertyValue()
	{
		return annotationPropertyValue;
	}
	void setAnnotationPropertyValue(String annotPropertyValue)
	{
		this.annotationPropertyValue = annotPropertyValue;
	}
	private String annotationPropertyValue;

	void setAnnotation(PDFAnnot annotation)
	{
		this.annotation = annotation;
	}
	public PDFAnnot getAnnotation()
	{
		return annotation;
	}
	private PDFAnnot annotation;
}
