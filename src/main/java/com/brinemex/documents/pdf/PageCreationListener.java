package com.brinemex.documents.pdf;

/**
 * <p>
 * The PageCreationListener interface is implemented for listening to auto page creation
 * events, raised when pages of a loaded document are created on demand.
 * </p>
 */

interface PageCreationListener
{
	Object[] onAutoPageCreation(PDF ppdf, int pageNumber);
}
