/*
 * Callback given a document, a field name, a StringBuffer and a boolean array to fill.
 */
package com.brinemex.documents.pdf;

interface RenameFieldListener {         
    
    public void onRenameField( PDF pdf, String fieldName, StringBuffer newFieldName, boolean[] proceed );   
                                            
}
