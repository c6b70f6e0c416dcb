package com.brinemex.documents.dom;

import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.Run;
import com.brinemex.core.dom.TextItem;
import com.brinemex.documents.IDocument;

import java.util.ArrayList;

/**
 * Represents a field in a document that stores information about user-defined options
 * for a form drop down list box.
 * 
 * @see FormField
 */
public class DropDownListField extends FormField
{
    /**
     * Gets the index of this field result item selected from the entries collection
     */
    public final int getResultIndex()
    {
        return resultIndex;
    }

    /**
     * Sets the index of this field result item selected from the entries collection
     */
    public final void setResultIndex(int value)
    {
        userSelected = true;
        resultIndex = value;
        if (entries != null && resultIndex < entries.size()) {
            Run run = new Run();
            TextItem textItem = new TextItem();
            textItem.setText(entries.get(resultIndex));
            setResult(new ArrayList<Run>());
            run.add(textItem);
            getResult().add(run);
        }
    }

    /**
     * Gets the index of the list item among the list of entries that is set as default entry
     */
    public final int getDefaultIndex()
    {
        return defaultIndex;
    }

    /**
     * Sets the index of the list item among the list of entries that is to be set as the field value by default
     */
    public final void setDefaultIndex(int value)
    {
        defaultIndex = value;
        if (!userSelected && defaultIndex < entries.size()) {
            Run run = new Run();
            TextItem textItem = new TextItem();
            textItem.setText(entries.get(defaultIndex));
            setResult(new ArrayList<Run>());
            run.add(textItem);
            getResult().add(run);
        }
    }

    /**
     * Gets the list of entries for the dropdown list
     */
    public final ArrayList<String> getEntries()
    {
        return entries;
    }

    /**
     * Sets the list of entries for the dropdown list
     */
    public final void setEntries(ArrayList<String> value)
    {
        if (entries != value) {
            entries = value;
            int i = Math.max(0, defaultIndex);
            if (i < entries.size()) {
                Run run = new Run();
                TextItem textItem = new TextItem();
                textItem.setText(entries.get(i));
                setResult(new ArrayList<Run>());
                run.add(textItem);
                getResult().add(run);
            }
        }
    }

    /**
     * Construct the field with given owner document
     * 
     * @param ownerDocument Document which would contain the field.
     */
    public DropDownListField(IDocument ownerDocument)
    {
        super(ownerDocument);
        resultIndex = -1;
    }
    
    /**
     * Creates a clone of this instance
     */
    @Override
    public DropDownListField clone()
    {
        DropDownListField ret = new DropDownListField();
        this.assign(this, ret);
        return ret;
    }

    /**
     * Assigns the members of the specified source instance to the members of the specified 
     * destination instance
     * 
     * @param srcObj Specifies the source instance
     * @param destObj Specifies the destination instance
     */
    @Override
    public void assign(DocItem srcObj, DocItem destObj)
    {
        super.assign(srcObj, destObj);
        ((DropDownListField)destObj).defaultIndex = ((DropDownListField)srcObj).defaultIndex;
        ((DropDownListField)destObj).setResultIndex(((DropDownListField)srcObj).resultIndex);
        if (((DropDownListField) srcObj).getEntries() != null) {
            if (((DropDownListField) destObj).entries == null)
                ((DropDownListField) destObj).entries = new ArrayList<String>();
            ((DropDownListField) destObj).getResult().clear();
            
            for (String entry : ((DropDownListField) srcObj).entries)
                ((DropDownListField) destObj).entries.add(entry);
        }
    }

    /**
     * Initializes a new instance of the {@code DropDownListField} class
     */
    public DropDownListField()
    {
        this(null);
    }
    
    private int defaultIndex = -1;

    private int resultIndex;

    private ArrayList<String> entries;
    
    private boolean userSelected = false;
}
