package com.brinemex.documents.dom;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.documents.OCRSettings;
import com.brinemex.core.graphics.Font;

import java.util.HashMap;
import java.util.Iterator;

/** <p>Represents a collection of <see cref="Resource"/> objects.</p> 
 */
public class ResourceCollection
{
    /** <p>Creates an instance of <see cref="ResourceCollection"/> class.</p> 
    */
    private static Object lock = new Object();

    public ResourceCollection()
    {
        resourcesByName = new HashMap<String, Resource>();
        synchronized(lock)
        {
                        resourceID++;
        }
         
    }// of ResourceCollection
    
    /** Checks whether the collection contains a <see cref="Resource"/> object with the specified numeric id.
    *   
    * @param resourceID ID of the resource to be searched in the collection
    *  
    */
    public boolean containsResource(int resourceID)
    {
        return resourcesById.containsKey(resourceID);
    }
    
    /** Attempts to retrieve the <see cref="Resource"/> object with the specified name from the collection.
    *   
    * @param resName Name of the resource to be retreived
    *  
    */

    public Resource getResource(String resName) throws DocumentStudioException
    {
        Resource resource;
        if (!resourcesByName.containsKey(resName)) {
            throw new DocumentStudioException(OCRSettings.decodeString(""));
        }
        else
        {
            resource = resourcesByName.get(resName);
        }
        return resource;
    }// of GetResource

    /** Returns an <see cref="Iterator"/> object that iterates through the collection
    * 
    * @return An <see cref="Iterator"/> object to navigate through the collection
    *  
    */

    public final Iterator<Resource> GetEnumerator()
    {
        return resourcesById.values().iterator();
    }// of GetEnumerator

    HashMap<String, Resource> resourcesByName;
    HashMap<Integer, Resource> resourcesById = new HashMap<Integer, Resource>();
    public static int resourceID=-1;
    
    /** Checks whether the <see cref="ResourceCollection"/> contains a <see cref="Resource"/> object with the specified name.
    * 
    * @param resourceName Name of the <see cref="Resource"/> to be searched in the collection
    * 
    * @return A <see cref="bool"/> value indicating if the collection contains a <see cref="Resource"/> object 
    * with the specified name
    *  
    */

    public boolean containsResource(String resourceName)
    {
        return resourcesByName.containsKey(resourceName);
    }// of Contains

    /** Adds a <see cref="Resource"/> object to the collection.
     * 
     * @param r <see cref="Resource"/> object to be added to the collection
     *  
     */

    public void addResource(Resource r)
    {
        if (r == null)
        {
            return;
        }
        synchronized (lock)
        {
            if (containsResource(r.getResourceName()))
            {   
                return;
            }
            if (containsResource(r.getResourceID())) 
            {
                return;
            }
            resourcesById.put(r.getResourceID(), r);
            if (!r.getResourceName().equals(""))
            {
                resourcesByName.put(r.getResourceName(), r);
            }
        }//synchronized
    }
    
        
        /** 
         * Removes the <see cref="Resource"/> object from the collection with the specified id.
         * @param id ID of the resource to be removed.
         * @return A <see cref="bool"/> value indicating whether the <see cref="Resource"/> 
         * object with the ID was been deleted.
         */
        
    public boolean removeResource(int id)
    {
        Resource r;
        if (resourcesById.containsKey(id))
        {
            synchronized(lock)
            {
                r = resourcesById.get(id);
                resourcesByName.remove(r.getResourceName());
                resourcesById.remove(id);
            }
            return true;
        }
        else
            return false;
    }
    
    
    public boolean removeResource(String resourceName)
    {
        Resource r;
        if (resourcesByName.containsKey(resourceName))
        {
            synchronized(lock)
            {
                r = resourcesByName.get(resourceName);
                resourcesById.remove(r.getResourceID());
                resourcesByName.remove(resourceName);
            }
            return true;
        }
        else
            return false;
    }
    
    /** 
     * Retrieves the <see cref="Resource"/> object with the specified numeric id.
     * @param resID An integer specifying the numeric id of the <see cref="Resource"/> to be retrieved.
     * @return The retrieved <see cref="Resource"/> object.
     */

    public Resource getResource(int resID)
    throws DocumentStudioException
    {
        Resource r;
        if (!resourcesById.containsKey(resID))
        {
            throw new DocumentStudioException(Font.decodeString(""));
        }
        else 
        {
            r = resourcesById.get(resID);
        }
        return r;
    }

    /** 
    * Removes all <see cref="Resource"/> objects from the collection. 
    *  
    */

    public void clear()
    {
        synchronized (lock)
        {
            resourcesById.clear();
            resourcesByName.clear();
        }
    }


}// of ResourceCollection
