/*
 * Holds either an int array read from a PDF array of integers, or an image decoder chosen for an
 * image object. The one-argument constructor casts every list item to PDFInteger. The two-argument
 * constructor builds a PDFImageResource with decodeFlag set and picks the decoder from the last
 * filter type.
 */
package com.brinemex.documents.pdf;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

class ImageLoader implements Serializable
{
	private static final long version = 1L;

	int[] values;
	ImageDecoder image;
	
	int width;
	int height;
	int bitsPerComponent;

    ImageLoader(PDFObject obj) {
        List l = ((PDFArray)obj).getList();
        if(l!=null) {
            values = new int[l.size()];
        
            for(int i=0;i<l.size();i++)
                values[i] = ((PDFInteger)l.get(i)).getInt();
        }
    }
	
	ImageLoader(PDFObject obj, ContentStreamRenderer dev) throws IOException, PDFException {
		PDFImageResource param = new PDFImageResource(obj,false,dev);

		int[] filterTypes = param.filterTypes;
		// CcittImage forces blackIs1 on while decoding when this flag is set.
		param.decodeFlag = true;

		// choose the decoder by the last filter
		if(filterTypes[filterTypes.length-1] == 7)
		{
			image = new CcittImage(param);
		}

        else if(filterTypes[filterTypes.length-1] == 6)
        {
            image = new JpegImageDecoder(param);
        }
		
		else if (filterTypes[filterTypes.length-1] == 9)
		{
			image = new Jbig2Image(param);
		}
		
		else
		{
			image = new DefaultImageDrawable(param);
		}
	}
}
