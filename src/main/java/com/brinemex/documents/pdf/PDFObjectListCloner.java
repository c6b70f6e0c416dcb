/*
 * Builds a new list in the same order in which each PDFObject entry is replaced by its clone()
 * result and every other entry is added by reference; a null list gives null.
 */
package com.brinemex.documents.pdf;

import java.util.ArrayList;
import java.util.List;

class PDFObjectListCloner
{
    List cloneObjects(List objects)
    {
        List clone = null;

        if(objects != null)
        {
            clone = new ArrayList();
            int objects_size = objects.size();
            for(int i = 0; i < objects_size; i++)
            {
                Object object = objects.get(i);

                // Handle only PDFObject(s) and add other objects as-is
                if(object instanceof PDFObject)
                {
                    clone.add(((PDFObject) object).clone());
                }
                else
                {
                    clone.add(object);
                }
            }
        }

        return clone;
    }
}
