package com.brinemex.documents.office;

/**
 * <code>DocumentMediator</code> is the shared context handed to the parsers of a document.
 **/
public class DocumentMediator
{

}
