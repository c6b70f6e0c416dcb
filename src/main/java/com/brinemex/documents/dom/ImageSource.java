/*
 * Package-private holder describing where an image comes from: an integer ID, a flag for whether
 * it is taken from a resource, and a file name, with no checks tying them together.
 */
package com.brinemex.documents.dom;

class ImageSource
{
    public int getImageID()
    {
        return imageID;
    }

    public void setImageID(int id)
    {
        imageID = id;
    }

    public boolean isFromResource()
    {
        return fromResource;
    }

    public void setFromResource(boolean value)
    {
        fromResource = value;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String value)
    {
        fileName = value;
    }
    
    private int imageID;
    
    private boolean fromResource;
    
    private String fileName;
}
