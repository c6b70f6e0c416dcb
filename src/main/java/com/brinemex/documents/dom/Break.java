package com.brinemex.documents.dom;

import com.brinemex.core.dom.DocItem;
import com.brinemex.core.enums.BreakType;

/**
 * The {@code Break} class represents a break document item. Break document items defines
 * {@code BreakType} property that represents the type of break provided.
 *
 */
public class Break extends DocItem {

    /**
     * Gets the type of this {@code Break} document item
     */
    public final BreakType getBreakType()
    {
        return breakType;
    }
    
    /**
     * Sets the type of the break for this {@code Break} document item.
     * The default is {@link BreakType#NONE}
     */
    public final void setBreakType(BreakType value)
    {
        breakType = value;
    }
    
    /**
     * Creates a clone of this instance
     */
    @Override
    public DocItem clone()
    {
        Break ret = new Break(this.getBreakType());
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
    public void assign(DocItem srcObj, DocItem destObj) {
        super.assign(srcObj, destObj);
        ((Break)destObj).setBreakApplied(((Break)srcObj).getBreakApplied());
        ((Break)destObj).setBreakType(((Break)srcObj).getBreakType());
    }

    /**
     * Gets the applied status of the current break item
     */
    public final boolean getBreakApplied()
    {
        return breakApplied;
    }
  
    /**
     * Sets the applied status of the current break item
     */
    public final void setBreakApplied(boolean value)
    {
        breakApplied = value;
    }
    
    /**
     * Initializes a new instance of the {@code Break} class with the specified type of this document item
     */
    public Break(BreakType breakType)
    {
        this.breakType = breakType;
    }

    private BreakType breakType = BreakType.NONE;

    private boolean breakApplied;

}
