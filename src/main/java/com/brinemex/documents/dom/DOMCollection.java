package com.brinemex.documents.dom;

import com.brinemex.core.dom.DocItem;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Provides a generic way of storing document objects.
 * 
 */
public class DOMCollection implements java.lang.Iterable<DocItem>{
    
    /**
     * Initializes a new instance of the {@code DOMCollection} class 
     * with provided item type
     * 
     * @param collectionItemType Item template for the {@code DOMCollection} to create
     */
    public DOMCollection(Class collectionItemType) 
    {
        if (collectionItemType != null)
            itemType = collectionItemType;
    }

    /**
     * Inserts the {@code DocItem} at the end of this collection
     * 
     * @param item Specifies the {@code DocItem} to insert
     */
    public final void insert(DocItem item) {
        if (this.itemType.isAssignableFrom(item.getClass()))
            items.add(item);
    }

    /**
     * Inserts the {@code DocItem} at a specified index in this collection
     * 
     * @param index Specifies the position of collection item where new item 
     * is to be inserted
     * 
     * @param item Specifies the {@code DocItem} to insert
     */
    public final void insertAt(int index, DocItem item) {
        if (this.itemType.isAssignableFrom(item.getClass()))    
            items.add(index, item);
    }

    /**
     * Removes the given {@code DocItem} from this collection
     * 
     * @param item Specifies the {@code DocItem} to remove
     */
    public final void remove(DocItem item) {
        try {
            if (this.itemType.isAssignableFrom(item.getClass()))    {
                items.remove(item);
                item.setMarkForDelete(true);
            }
        }
        catch(RuntimeException re) {
            throw re;
        }
    }

    /**
     * Removes the {@code DocItem} at a specified index of this collection
     * 
     * @param index Specifies the position of collection item to remove
     */
    public final void removeAt(int index) 
    {
        try
        {
            items.remove(index);
        }
        catch(RuntimeException re) {
            throw re;
        }
    }

    /**
     * Gets the number of items in this collection
     */
    public final int getCount() 
    {
        return items.size();
    }

    /**
     * Returns an iterator over all the items in this collection.  
     * 
     * @return An iterator over the elements in the collection
     */
    @Override
    public Iterator<DocItem> iterator() 
    {
        return items.iterator();
    }

    private ArrayList<DocItem> items = new ArrayList<DocItem>();

    private Class itemType = null;
}
