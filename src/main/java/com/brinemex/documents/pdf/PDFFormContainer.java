package com.brinemex.documents.pdf;

import java.io.IOException;
import java.util.List;

/**
 * The form that holds a set of fields, for actions (submit, reset) that name other fields.
 */
interface PDFFormContainer {

	/**
	 * Returns the fields of the form.
	 */
	List getFormFields() throws IOException, PDFException;
}
