/*
 * Image item that records one source, chosen by its constructor: a file name, an input stream or a
 * resource collection. getFile and getImageStream return the file name or stream directly. For a
 * collection they look the image up by name and then by numeric ID, and return it only when the
 * resource's location matches the requested form. Resource names and IDs can only be set to
 * entries the collection already holds. A collection lookup copies the resource's image format
 * into this item, so getImageFormat can change after either getter is called.
 */
package com.brinemex.documents.dom;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.DocItem;
import com.brinemex.core.graphics.IGraphicsSurface;
import com.brinemex.documents.PageLayoutPropertyEditor;
import com.brinemex.documents.enums.ImageFormat;
import com.brinemex.documents.enums.ResourceLoc;

import java.io.IOException;
import java.io.InputStream;

import org.openxml4j.exceptions.InvalidFormatException;

/**
 * Represents an image for display in a document.
 * 
 * The {@code DocImage} class enables you to add an image into a document by specifying either
 * an image file, an image stream or a resource available in a resource collection.
 * 
 */
public class DocImage extends DocItem
{
    /**
     * Creates a clone of the document item
     */
    @Override
    public DocImage clone()
    {
    	return null;
    }

    @Override
    public void assign(DocItem srcItem, DocItem destItem)
    {
        super.assign(srcItem, destItem);
    }

    @Override
    public void draw(IGraphicsSurface g) throws DocumentStudioException, IOException
    {
        super.draw(g);
    }

    public DocImage(ResourceCollection resCollection)
    {
        super();
        // Each constructor first clears every source field and flag, then sets only its own pair,
        // so exactly one of fromFile, fromStream and fromResourceCollection is true afterwards.
        rc = null;
        fileName = "";
        fromFile = false;
        fromResourceCollection = false;
        imageStream = null;
        fromStream = false;
        rc = resCollection;
        fromResourceCollection = true;
    }

    public DocImage(InputStream inputStream)
    {
        super();
        rc = null;
        fileName = "";
        fromFile = false;
        fromResourceCollection = false;
        imageStream = null;
        fromStream = false;
        imageStream = inputStream;
        fromStream = true;
    }

    public DocImage(String fileName)
    {
        super();
        rc = null;
        this.fileName = "";
        fromFile = false;
        fromResourceCollection = false;
        imageStream = null;
        fromStream = false;
        this.fileName = fileName;
        fromFile = true;
    }

    public void setResourceName(String name) throws DocumentStudioException
    {
        // Throws instead of storing when the collection lacks the name or there is no collection,
        // so resourceName only ever holds a name the collection contained when it was set.
        if(rc != null && rc.containsResource(name))
            resourceName = name;
        else
            throw new DocumentStudioException(PageLayoutPropertyEditor.decodeString(""));
    }

    public void setOutputImageFormat(ImageFormat outImageFormat)
    {
        outputImageFormat = outImageFormat;
    }

    public void setKeepAspectRatio(boolean keepAspectRatio) {
        this.keepAspectRatio=keepAspectRatio;

    }

    public String getFile() throws DocumentStudioException, InvalidFormatException
    {
        // A file source returns at once; a stream source matches neither branch and falls through
        // to null.
        if(fromFile)
            return fileName;
        else if(fromResourceCollection)
        {
            Resource res = null;
            ImageResource imgRes;
            // The name is tried before the ID, so an ID set with setResourceID is used only when
            // the current name is not found in the collection.
            if(rc != null && rc.containsResource(resourceName))
                res = rc.getResource(resourceName);
            else if(rc.containsResource(resourceID))
                res = rc.getResource(resourceID);

            if(res != null && (res instanceof ImageResource))
            {
                imgRes = (ImageResource) res;
                imageFormat = imgRes.getImageFormat();
                // A stream-located resource yields null here, though imageFormat was already
                // updated from it above.
                if(imgRes.getResourceLocation() == ResourceLoc.FILE)
                    return imgRes.getResourceFile();
            }
        }
        return null;
    }

    public InputStream getImageStream() throws DocumentStudioException, InvalidFormatException, IOException
    {
        // Returns the stored stream object itself, so every caller reads from the same stream
        // position.
        if(fromStream)
            return imageStream;
        else if(fromResourceCollection)
        {
            Resource res = null;
            ImageResource imgRes;
            InputStream ret = null;
            if(rc.containsResource(resourceName))
                res = rc.getResource(resourceName);
            else if(rc.containsResource(resourceID))
                res = rc.getResource(resourceID);

            if(res != null && (res instanceof ImageResource))
            {
                imgRes = (ImageResource) res;
                // Only stream-located resources produce a stream; a file-located one leaves ret
                // null and imageFormat unchanged.
                if(imgRes.getResourceLocation() == ResourceLoc.STREAM)
                {
                    imageFormat = imgRes.getImageFormat();
                    ret = imgRes.getResourceStream();
                }
            }
            return ret;
        }

        return null;
    }

    public String getResourceName()
    {
        return resourceName;
    }

    public void setResourceID(int id) throws DocumentStudioException
    {
        // Same rule as setResourceName: an ID the collection lacks, or a missing collection,
        // throws and leaves resourceID at its previous value.
        if(rc != null && rc.containsResource(id))
            resourceID = id;
        else
            throw new DocumentStudioException(TableRowProperties.decryptString(""));
    }

    public int getResourceID()
    {
        return resourceID;
    }

    public ImageFormat getImageFormat()
    {
        return imageFormat;
    }

    public void setImageFormat(ImageFormat inImageFormat)
    {
        imageFormat = inImageFormat;
    }

    public float getRotationAngle()
    {
        return rotationAngle;
    }

    public void setRotationAngle(float angle)
    {
        rotationAngle = angle;
    }

    public ImageFormat getOutputImageFormat()
    {
        return outputImageFormat;
    }

    
    public boolean isKeepAspectRatio() {
        return keepAspectRatio;
    }

    public int getzOrder() {
        return zOrder;
    }

    public void setzOrder(int zOrder) {
        this.zOrder = zOrder;
    }

    private boolean fromFile;
    private boolean fromResourceCollection;
    private boolean fromStream;
    private String fileName;
    private int resourceID;
    private String resourceName;
    private InputStream imageStream;

    private ImageFormat imageFormat;
    private ImageFormat outputImageFormat;
    private boolean keepAspectRatio;

    private float rotationAngle;
    private int zOrder;
    /**
     * Protected so subclasses can reach it; null unless the collection constructor received a
     * non-null argument.
     */
    protected ResourceCollection rc;

    {
        // The instance initializer runs before every constructor body, so these defaults are in
        // place for all three constructors.
        resourceID = -1;
        resourceName ="";
    }
}
