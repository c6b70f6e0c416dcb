/*
 * Builds an AcroForm dictionary from a list of form fields and writes it through a FieldWriter.
 * set walks the top-level fields, skipping push buttons, and processFields turns each field into a
 * dictionary: it recurses into children to fill a Kids array, and asks buildFieldValue for the
 * value of leaf fields. set then wraps the result in a dictionary that carries the document
 * version, gives it the next object number and keeps it in acroFormDict. write must run after set:
 * it emits text, then the dictionary as an indirect object, then closing text that holds that
 * object number, ending with %%EOF.
 */
package com.brinemex.documents.pdf;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

class AcroFormWriter implements Usable {

    /**
     * Supplies the output stream and serializes the indirect object in write.
     */
    private FieldWriter writer;

    /**
     * Starts at 1 and advances on each set call, so the first dictionary built gets object number
     * 1 and a second call gets 2.
     */
    private int nextObjectNumber;

    /**
     * Created lazily and never reset, so repeated set calls append to the same top-level field
     * list.
     */
    private ArrayList fields;

    private PDFDict acroFormDict;

    /**
     * A field counts as a parent when its child list is non-empty and does not start with the
     * field itself; otherwise it is a leaf. The new dictionary is added to fieldDicts before it is
     * filled, so the output order matches the walk order.
     */
    protected void processFields( PDFFormField field, ArrayList fieldDicts, PDF pdf )
    {
    	HashMap map = new HashMap();

        PDFDict tmpDict = new PDFDict( map );

        fieldDicts.add( tmpDict );
        
        if ( !field.getChildList().isEmpty() && (field.getChildList().get(0) != field ) )
        {		
            ArrayList kidDicts = new ArrayList();
            
        	PDFArray kids = new PDFArray( kidDicts );

        	// Add the field name only if it is set
        	if ( field.getName() != null )
                map.put( new PDFName( "" ), new PDFTextString( field.getName() ) );
        	
            map.put( new PDFName( "Kids" ), kids );
         
            int count = field.getChildList().size();
            
            for ( int i = 0; i < count; i++ )
            {
            	PDFFormField child = ( PDFFormField ) field.getChildList().get( i );
            	// Skipping the field itself keeps the recursion from looping; each child's
            	// dictionary is appended to the list held by kids, so kidDicts fills in place.
            	if ( child != field )
            		processFields( child, (ArrayList) kids.getList(), pdf );
            }
            
        }
        else
        {
        	// Add the field name only if it is set
        	if ( field.getName() != null )
        		map.put( new PDFName( "" ), new PDFTextString( field.getName() ) );
        	
        	map.put( new PDFName( "" ), buildFieldValue( field ) );
        }
    }
    
    /**
     * A null writer is rejected at once, because write depends on it.
     */
    public AcroFormWriter( FieldWriter writer ) throws PDFException {
        if (writer == null)
            throw new PDFException(PDFTextFontInfo.decode(""));
        
        this.writer = writer;

        nextObjectNumber = 1;
    }
    
    public void set(ArrayList formFields, PDF pdf) {
        
        PDFDict fieldsDict;
        
        if ( fields == null )
        	fields = new ArrayList();
        
		// Push buttons are skipped only at the top level; nested ones still reach processFields.
		for ( int i=0; i<formFields.size(); i++ )
        {
			PDFFormField field =( PDFFormField ) formFields.get( i );
			if ( !(field instanceof PDFFormPushButton ) )
				processFields( field, fields, pdf );
        }
        
        HashMap dict = new HashMap();
        acroFormDict = new PDFDict(dict);
        
        dict.put( new PDFName( "Version" ), new PDFString(pdf.getVersion()) );
        
        HashMap fieldsKey = new HashMap();
        fieldsKey.put( new PDFName( "Fields" ), new PDFArray(fields) );
        fieldsDict = new PDFDict( fieldsKey );
        
        dict.put( new PDFName( PDFRect.unscramble("") ), fieldsDict );
        
        acroFormDict.setObjectNumber( nextObjectNumber++ );
    }
    
    public void write() throws IOException, PDFException {
        
        DataOutputStream out = writer.getOutputStream();
        
        out.writeBytes( PDFTextFontInfo.decode("") );
        out.writeBytes( "" );
                
        // Write the new AcroForm dictionary
        writer.writeIndirectObject( acroFormDict );
        
        // Write rest of the file
        out.writeBytes( PDFRect.unscramble("") );
        // The object number comes from acroFormDict, so set must have run before write.
        out.writeBytes( PDFTextFontInfo.decode("") + acroFormDict.getObjectNumber() + PDFRect.unscramble("") + "\r\n" );
        out.writeBytes("%%EOF");
        
        out.flush();
    }
    
    /**
     * Types outside the switch keep PDFNull. The radio and check box cases treat state 1 as
     * selected, and any other state gives the Off name.
     */
    private PDFObject buildFieldValue( PDFFormField field ) {
        
    	PDFObject fieldValue = new PDFNull();    	
    	
        switch ( field.getType() ) 
        {
        case 2: // text box
        	PDFFormTextField textBox = (PDFFormTextField) field;
        	fieldValue = new PDFString( textBox.getValue() );
            break;
            
        case 3: // radio button
        	PDFFormRadioButton radioButton = ( PDFFormRadioButton ) field;
        	if ( radioButton.getState() == 1 )
        		fieldValue = new PDFName( radioButton.getName() );
        	else
        		fieldValue = new PDFName("Off");
            break;
            
        case 4: // check box
        	PDFFormCheckBox checkBox = (PDFFormCheckBox) field ;
        	if ( checkBox.getState() == 1 )
        	{
        		// A check box whose export value is null or empty falls back to its field name.
        		if ( checkBox.getValue() != null && !checkBox.getValue().equals("") )
        			fieldValue = new PDFName( checkBox.getValue() );
        		else
        			fieldValue = new PDFName( checkBox.getName() );
        	}
        	else  
        		fieldValue = new PDFName( "Off" );
            break;
        	
        case 5: // list box
        	// Example: selected values A and B yield an array of two strings; a null or empty
        	// selection falls back to the single field value.
        	if ( ( ((PDFFormListBox) field).getSelectedItemValues() != null ) && 
        		 ( ((PDFFormListBox) field).getSelectedItemValues().size() >= 1 ) )
        	{
        		ArrayList itemValues = (ArrayList) ((PDFFormListBox) field).getSelectedItemValues();
        		ArrayList strArray = new ArrayList();
        		for ( int i = 0; i < itemValues.size(); i++ )
				{
        			strArray.add(new PDFString( (String) itemValues.get(i), false ));
				}
        		fieldValue = new PDFArray( strArray );    
        	}
        	else 
        		fieldValue = new PDFString( field.getValue() );
            break;        
            
        case 6: // combo box
        	fieldValue = new PDFString( field.getValue() );
            break;
        } // End switch
        
        return fieldValue;
    }
}
