package com.brinemex.documents.dom;

import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.Run;
import com.brinemex.core.dom.RunProperties;
import com.brinemex.core.dom.TextItem;
import com.brinemex.documents.IDocument;
import com.brinemex.documents.word.dom.RunTag;
import com.brinemex.documents.word.dom.TextItemTag;

import java.util.ArrayList;

/**
 * Represents a field in a document that stores information about whether or not a form check box is checked.
 * 
 * @see FormField
 */
public class CheckBoxField extends FormField
{
    /**
     * Gets the value for to determine whether or not this check box is to be checked by default
     */
    public final boolean getDefaultChecked()
    {
        return defaultChecked;
    }

    /**
     * Sets the value to determine whether or not this check box is to be checked by default.
     * Default value is {@code false}.
     */
    public final void setDefaultChecked(boolean value)
    {
        defaultChecked = value;
        if (!resultBuilt) {
            if (defaultChecked) {
                // check box is chosen
                Run run = new Run();
                RunProperties props = new RunProperties();
                props.setFontName(ConditionalTableStyle.decodeString(""));
                run.setTag(new RunTag(run));
                TextItem textItem = new TextItem(TableCell.decodeString(""), props);
                textItem.setTag(new TextItemTag(textItem));
                setResult(new ArrayList<Run>());
                run.add(textItem);
                getResult().add(run);
            }
            else {
                Run run = new Run();
                RunProperties props = new RunProperties();
                props.setFontName(ConditionalTableStyle.decodeString(""));
                run.setTag(new RunTag(run));
                TextItem textItem = new TextItem(TableCell.decodeString(""), props);
                textItem.setTag(new TextItemTag(textItem));
                setResult(new ArrayList<Run>());
                run.add(textItem);
                getResult().add(run);
            }
        }
    }

    /**
     * Gets the value indicating whether or not the check box is checked
     */
    public final boolean getIsChecked()
    {
        return isChecked;
    }

    /**
     * Sets the value indicating whether or not the check box is checked. For instances of the class {@link CheckBoxField}, 
     * the default value is {@code false}.
     */
    public final void setIsChecked(boolean value)
    {
        isChecked = value;
        if (isChecked) {
            // check box is chosen
            Run run = new Run();
            RunProperties props = new RunProperties();
            props.setFontName(ConditionalTableStyle.decodeString(""));
            run.setTag(new RunTag(run));
            TextItem textItem = new TextItem(TableCell.decodeString(""), props);
            textItem.setTag(new TextItemTag(textItem));
            setResult(new ArrayList<Run>());
            run.add(textItem);
            getResult().add(run);
        }
        else {
            Run run = new Run();
            RunProperties props = new RunProperties();
            props.setFontName(ConditionalTableStyle.decodeString(""));
            run.setTag(new RunTag(run));
            TextItem textItem = new TextItem(TableCell.decodeString(""), props);
            textItem.setTag(new TextItemTag(textItem));
            setResult(new ArrayList<Run>());
            run.add(textItem);
            getResult().add(run);
        }
    }

    /**
     * Initializes a new instance of the {@code CheckBoxField} class and assigns the owner document to it
     * 
     * @param ownerDocument Specifies the document to which this field belongs
     */
    public CheckBoxField(IDocument ownerDocument)
    {
        super(ownerDocument);
    }
    
    /**
     * Creates a clone of this instance
     */
    @Override
    public CheckBoxField clone()
    {
        CheckBoxField ret = new CheckBoxField();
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
        ((CheckBoxField)destObj).defaultChecked = ((CheckBoxField)srcObj).defaultChecked;
        ((CheckBoxField)destObj).isChecked = ((CheckBoxField)srcObj).isChecked;
    }

    /**
     * Initializes a new instance of the {@code CheckBoxField} class
     */
    public CheckBoxField()
    {
        this(null);
    }

    private boolean isChecked;

    private boolean defaultChecked;
    
    private boolean resultBuilt = false;
}
