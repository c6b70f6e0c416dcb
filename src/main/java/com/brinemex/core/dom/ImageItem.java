package com.brinemex.core.dom;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.graphics.IGraphicsSurface;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * An image held in memory, such as a page image handed to the digitization engine. It starts with
 * the size of the image.
 */
public class ImageItem extends DocItem
{
    private BufferedImage image;

    public ImageItem(BufferedImage image)
    {
        this.image = image;
        if (image != null)
        {
            setWidth(image.getWidth());
            setHeight(image.getHeight());
        }
    }

    public BufferedImage getImage()
    {
        return image;
    }

    @Override
    public void draw(IGraphicsSurface g) throws DocumentStudioException, IOException
    {
        if (g != null && image != null)
            g.drawImage(image, getBoundingRect());
    }

    @Override
    public ImageItem clone()
    {
        ImageItem item = new ImageItem(image);
        assign(this, item);
        return item;
    }
}
