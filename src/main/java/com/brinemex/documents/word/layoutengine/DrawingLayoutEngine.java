/*
 * Places floating drawings on a page and builds the region that text must keep clear of around
 * each one. A caller first sets the shared state: the page number, the current run top and right,
 * and the paragraph top. It then calls positionDrawing, which works out X and then Y and writes
 * them back through setX and setY. initializeDrawingRegion turns the drawing's bounding rectangle,
 * its distances from text and its wrap style into a Path, and stores that Path on the image or
 * text box. Only the parity of pageNumber matters, and it picks the mirrored "inside" and
 * "outside" placements. Y grows downward: 0 is the page top and pageHeight is its bottom edge.
 */
package com.brinemex.documents.word.layoutengine;

import com.brinemex.core.dom.GraphicsWrap;
import com.brinemex.core.dom.IWordDrawing;
import com.brinemex.core.dom.Path;
import com.brinemex.core.dom.Section;
import com.brinemex.core.dom.TextBox;
import com.brinemex.core.dom.WrapThrough;
import com.brinemex.core.dom.WrapTight;
import com.brinemex.core.dom.WrapTopAndBottom;
import com.brinemex.core.enums.DrawingHAlignment;
import com.brinemex.core.enums.DrawingVAlignment;
import com.brinemex.core.graphics.Rectangle;
import com.brinemex.documents.word.dom.WordImage;

public class DrawingLayoutEngine 
{
	/**
	 * Top of the current line; with LINE vertical positioning it is the origin that positionY is
	 * added to.
	 */
	private float currentRunTop; 
	/**
	 * Right edge of the current run; with CHARACTER horizontal positioning it is the anchor X.
	 */
	private float currentRunRight;
	/**
	 * Top of the current paragraph; with PARAGRAPH vertical positioning it is the origin that
	 * positionY is added to.
	 */
	private float currentParaTop;
	

	/**
	 * Only the parity is read, and 0 counts as even; a negative odd value gives -1 from % 2, so it
	 * takes the odd-page branches.
	 */
	private int pageNumber;

    public DrawingLayoutEngine()
    {
    	currentRunTop = 0;
    }
       
	public float getCurrentRunTop() 
    {
		return currentRunTop;
	}
	public float getCurrentRunRight() {
		return currentRunRight;
	}
	/**
	 * Works in two modes. With an alignment set, positionY is replaced by an absolute top chosen
	 * from the reference frame and the alignment. With NO_ALIGNMENT, positionY is an offset added
	 * to the frame's origin. Any frame or alignment that no case matches leaves positionY as it
	 * is.
	 */
	private void positionVertically(IWordDrawing drawing, Section s, Rectangle r)
    {
    	float top = drawing.getPositionY();

        if(drawing.getVAlignment() != DrawingVAlignment.NO_ALIGNMENT)
        {
            switch(drawing.getVRelativePosition())
            {                   
                case MARGIN:
                	// MARGIN frame is the band between the top and bottom margins; for example,
                	// with page 792, margins 72 and 72 and height 100, CENTER gives 72 + 648/2 -
                	// 50 = 346.
                	switch(drawing.getVAlignment())
                    {
                        // On even pages INSIDE puts the drawing's bottom on the bottom margin
                        // line, and on odd pages its top on the top margin line; OUTSIDE below is
                        // the mirror image.
                        case INSIDE:
                            //even page
                        	if(pageNumber % 2 == 0)
                        	{
                        		top = s.getPageHeight() - s.getPageMargin().getBottom() - drawing.getHeight();
                        	}
                            else
                            {
                            	top = s.getPageMargin().getTop();
                            }
                        	break;

                        case OUTSIDE:
                        	//even page
                        	if(pageNumber % 2 == 0)
                        	{
                        		top = s.getPageMargin().getTop();
                        	}
                            else
                            {
                            	top = s.getPageHeight() - s.getPageMargin().getBottom() - drawing.getHeight();
                            }
                        	break; 
                        case TOP:
                        	top = s.getPageMargin().getTop();
                            break;
                            
                        case CENTER:
                        	top = s.getPageMargin().getTop() + (s.getPageHeight() - s.getPageMargin().getTop() - s.getPageMargin().getBottom())/2 - drawing.getHeight()/2;
                        	break;
                        	
                        case BOTTOM:
                        	top = s.getPageHeight() - s.getPageMargin().getBottom() - drawing.getHeight();
                        	break;
                    }

                    break;

                // PAGE frame ignores margins and spans 0 to pageHeight; for example, page 792 and
                // height 100 give a CENTER top of 396 - 50 = 346.
                case PAGE:
                	switch(drawing.getVAlignment())
                    {
                        case INSIDE:
                            //even page
                        	if(pageNumber % 2 == 0)
                        	{
                        		top = s.getPageHeight() - drawing.getHeight();
                        	}
                            else
                            {
                            	top = 0;
                            }
                        	break;

                        case OUTSIDE:
                        	//even page
                        	if(pageNumber % 2 == 0)
                        	{
                        		top = 0;
                        	}
                            else
                            {
                            	top = s.getPageHeight() - drawing.getHeight();
                            }
                        	break;
                        case TOP:
                            top = 0;
                            break;
                            
                        case CENTER:
                        	top = s.getPageHeight()/2 - drawing.getHeight()/2;
                        	break;
                        	
                        case BOTTOM:
                        	top = s.getPageHeight() - drawing.getHeight();
                        	break;
                    }
                	break;

                // TOP_MARGIN frame runs from 0 to the top margin; for example, with margin 72 and
                // height 50, BOTTOM gives 22 and CENTER gives 36 - 25 = 11.
                case TOP_MARGIN:
                	switch(drawing.getVAlignment())
                    {
                        case INSIDE:
                            //even page
                        	if(pageNumber % 2 == 0)
                        	{
                        		 top = s.getPageMargin().getTop() - drawing.getHeight();
                        	}
                            else
                            {
                            	 top = 0;
                            }
                        	break;

                        case OUTSIDE:
                        	//even page
                        	if(pageNumber % 2 == 0)
                        	{
                        		 top = 0;
                        	}
                            else
                            {
                            	top = s.getPageMargin().getTop() - drawing.getHeight();
                            }
                        	break;

                        case TOP:
                            top = 0;
                            break;
                            
                        case CENTER:
                        	top = s.getPageMargin().getTop()/2 - drawing.getHeight()/2;
                        	break;
                        	
                        case BOTTOM:
                        	top = s.getPageMargin().getTop() - drawing.getHeight();
                        	break;
                    }
                	break;

                // BOTTOM_MARGIN frame runs from pageHeight - bottom margin to pageHeight; for
                // example, page 792, bottom 72 and height 50 give a CENTER top of 792 - (25 + 36)
                // = 731, which centres the drawing in the band 720..792.
                case BOTTOM_MARGIN:
                	switch(drawing.getVAlignment())
                    {
                        // Even pages put the drawing on the page's bottom edge and odd pages start
                        // it at the margin line; OUTSIDE swaps them.
                        case INSIDE:
                            //even page
                        	if(pageNumber % 2 == 0)
                        	{
                        		top = s.getPageHeight() - drawing.getHeight();
                        	}
                            else
                            {
                            	top = s.getPageHeight() - s.getPageMargin().getBottom();
                            }
                        	break;

                        case OUTSIDE:
                        	//even page
                        	if(pageNumber % 2 == 0)
                        	{
                        		top = s.getPageHeight() - s.getPageMargin().getBottom();
                        	}
                            else
                            {
                            	top = s.getPageHeight() - drawing.getHeight();
                            }
                        	break;

                        case TOP:
                            top = s.getPageHeight() - s.getPageMargin().getBottom();
                            break;
                            
                        case CENTER:
                        	top = s.getPageHeight() - (drawing.getHeight() / 2 + s.getPageMargin().getBottom() / 2);
                        	break;
                        	
                        case BOTTOM:
                        	top = s.getPageHeight() - drawing.getHeight();
                        	break;
                    }
                	break;

                // INSIDE_MARGIN and OUTSIDE_MARGIN share one branch: even pages use the
                // bottom-margin band and odd pages the top-margin band. Only TOP, CENTER and
                // BOTTOM change the value here.
                case INSIDE_MARGIN:
                case OUTSIDE_MARGIN:
                   //even page
                	if(pageNumber % 2 == 0)
                	{
                		switch(drawing.getVAlignment())
                        {
                            case TOP:
                            	top = s.getPageHeight() - s.getPageMargin().getBottom();
                            	break;

                            case CENTER:
                            	top = s.getPageHeight() - (drawing.getHeight() / 2 + s.getPageMargin().getBottom() / 2);
                            	break;

                            case BOTTOM:
                            	top = s.getPageHeight() - drawing.getHeight();
                            	break;
                        }
                	}
                    else
                    {
                    	switch(drawing.getVAlignment())
                        {
                            case TOP:
                            	top = 0;
                            	break;

                            case CENTER:
                            	top = s.getPageMargin().getTop()/2 - drawing.getHeight()/2;
                            	break;

                            case BOTTOM:
                            	top = s.getPageMargin().getTop() - drawing.getHeight();
                            	break;
                        }
                    }
                	break;
            }
        }
        else
        {
        	// Offset mode: positionY is added to the frame's origin. TOP_MARGIN and PAGE start at
        	// 0, so the value is used as it is; frames not listed, such as the inside and outside
        	// margins, also keep the raw positionY.
        	switch(drawing.getVRelativePosition())
            {
                case TOP_MARGIN:
                case PAGE:
                    //Nothing to do here
                    break;

                case MARGIN:
                    top += s.getPageMargin().getTop();
                    break;

                case BOTTOM_MARGIN:
                    top += s.getPageHeight() - s.getPageMargin().getBottom();
                    break;

                case LINE:
                    top += currentRunTop;
                    break;

                case PARAGRAPH:
                    top += currentParaTop;

                    //keep the drawing within the visible area
                    if (top + drawing.getHeight() <= s.getPageHeight() && top < 0)
                    {
                        top = 0;
                    }

                    break;
            }
        }

        drawing.setY(top);
    }
    
    public float getCurrentParaTop() {
		return currentParaTop;
	}
	
    public void setCurrentRunTop(float currentRunTop) 
    {
		this.currentRunTop = currentRunTop;
	}
	
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}
	
	/**
	 * Starts from the bounding rectangle, grown on each side by the drawing's distance from text.
	 * With no wrap object, the path is a single zero-size rectangle. Tight and through wraps add
	 * the bare bounding rectangle, plus a strip out to one edge of the display region for LEFT,
	 * RIGHT or LARGEST. Top-and-bottom covers the full width of the region. Any other wrap type
	 * stretches the grown rectangle to one edge of the region.
	 */
	private Path buildWrapRegion(IWordDrawing d, Rectangle r) 
    {
        float imageRight = 0;
        float xLeft = 0;
        float xRight = 0;
        float yTop = 0;
        float yBottom = 0;

        // For example, a bounding left of 100 with a left distance of 9 gives xLeft 91; the other
        // three edges are grown outward the same way.
        xLeft = d.getBoundingRect().getLeft() - d.getLeftDistFromText();
        yTop = d.getBoundingRect().getTop() - d.getTopDistFromText();
        xRight = d.getBoundingRect().getRight() + d.getRightDistFromText();
        yBottom = d.getBoundingRect().getBottom() + d.getBottomDistFromText();

        Path p = new Path();        
        
        GraphicsWrap wrap = d.getWrap();
        if (null == wrap)
        {
        	//no more text
        	p.addRectangle(new Rectangle(0, 0, 0, 0));
        }
        else if (wrap instanceof WrapTight || wrap instanceof WrapThrough)
        {
            //TODO improve WrapTight implementation
        	Rectangle imageBound = null;
            // Both wrap kinds add the same unpadded bounding rectangle; the text distances are not
            // applied in this branch.
            if (wrap instanceof WrapTight)
            {
                imageRight = d.getBoundingRect().getRight();
                imageBound = new Rectangle(d.getBoundingRect().getLeft(), d.getBoundingRect().getTop(), 
                		d.getBoundingRect().getWidth(), d.getBoundingRect().getHeight());
                p.addRectangle(imageBound);
            }
            else if (wrap instanceof WrapThrough)
            {
            	imageBound =  new Rectangle(d.getBoundingRect().getLeft(), d.getBoundingRect().getTop(), 
                		d.getBoundingRect().getWidth(), d.getBoundingRect().getHeight());
                p.addRectangle(imageBound);
            }
            // LEFT adds a strip from the drawing's right edge to the region's right edge, and
            // RIGHT a strip from the region's left edge to the drawing's left edge. Both strips
            // span the drawing's own top and height, without the distance padding.
            switch(wrap.getWrapText())
            {
                case LEFT:
                    xRight = imageRight;
                    p.addRectangle(new Rectangle(d.getBoundingRect().getRight(), d.getBoundingRect().getTop(), 
                    		r.getRight() - d.getBoundingRect().getRight(), d.getBoundingRect().getHeight()));
                    break;
                case RIGHT:
                    p.addRectangle(new Rectangle(r.getLeft(), d.getBoundingRect().getTop(), 
                    		d.getBoundingRect().getLeft() - r.getLeft(), d.getBoundingRect().getHeight()));
                    break;

                case LARGEST:
                    // Compares the free space on each side and covers the smaller one. For region
                    // 0..600 and drawing 100..250, the left gap is 100 and the right gap 350, so
                    // the else branch adds the strip 0..100. A tie also takes the else branch.
                    if (d.getBoundingRect().getLeft() - r.getLeft() > r.getRight() - d.getBoundingRect().getRight())
                    {
                        xRight = r.getRight();
                        p.addRectangle(new Rectangle(d.getBoundingRect().getRight(), d.getBoundingRect().getTop(), 
                        		r.getRight() - d.getBoundingRect().getRight(), d.getBoundingRect().getHeight()));
                    }
                    else
                    {
                        p.addRectangle(new Rectangle(r.getLeft(), d.getBoundingRect().getTop(), 
                        		d.getBoundingRect().getLeft() - r.getLeft(), d.getBoundingRect().getHeight()));
                    }
                    break;
            }
        }
        else if (wrap instanceof WrapTopAndBottom)
        {
            // Spans the whole display region across the padded vertical extent, so no space is
            // left beside the drawing on either side.
            xLeft = r.getLeft();
            xRight = r.getRight();
            p.addRectangle(new Rectangle(xLeft, yTop, xRight - xLeft, yBottom - yTop));
        }
        else
        {
            // LEFT stretches the padded rectangle to the region's right edge, and RIGHT stretches
            // it to the left edge. Any other value leaves just the padded rectangle.
            switch(wrap.getWrapText())
            {
                case LEFT:
                    xRight = r.getRight();
                    break;
                case RIGHT:
                    xLeft = r.getLeft();
                    break;

                case LARGEST:
                    // As in the tight case, the side with less free space is joined to the
                    // drawing; with region 0..600 and drawing 400..500, the left gap of 400 beats
                    // 100, so xRight becomes 600.
                    if (d.getBoundingRect().getLeft() - r.getLeft() > r.getRight() - d.getBoundingRect().getRight())
                    {
                        xRight = r.getRight();
                    }
                    else
                    {
                        xLeft = r.getLeft();
                    }
                    break;
            }
        	p.addRectangle(new Rectangle(xLeft, yTop, xRight - xLeft, yBottom - yTop));
        }

        return p;
    }
	
	public void setCurrentParaTop(float currentParaTop) {
		this.currentParaTop = currentParaTop;
	}
	
	public void setCurrentRunRight(float currentRunRight) 
	{
		this.currentRunRight = currentRunRight;
	}
	
    /**
     * Mirrors positionVertically along X. An alignment picks an absolute left within the frame;
     * NO_ALIGNMENT adds positionX to the frame's origin. The result is written back with setX.
     */
    private void positionHorizontally(IWordDrawing d, Section s, Rectangle r)
    {
        float left =  d.getPositionX();

        if (d.getHAlignment() != DrawingHAlignment.NO_ALIGNMENT)
        {
        	switch(d.getHRelativePosition())
            {
                // For example, page width 612 and drawing width 200 give a CENTER left of 306 -
                // 100 = 206.
                case PAGE:
                    switch(d.getHAlignment())
                    {
                        case LEFT:
                            left = 0;
                            break;

                        case CENTER:
                            left = s.getPageWidth()/2 - d.getWidth()/2;
                        	break;

                        case RIGHT:
                            left = s.getPageWidth() - d.getWidth();
                            break;
                    }

                    break;
                // LEFT_MARGIN band runs from 0 to the left margin; for example, margin 72 and
                // width 40 give CENTER 36 - 20 = 16 and RIGHT 32.
                case LEFT_MARGIN:
                    switch(d.getHAlignment())
                    {
                        case LEFT:
                            left = 0;
                            break;
                            
                        case CENTER:
                            left = s.getPageMargin().getLeft()/2 - d.getWidth()/2;
                        	break;
                            
                        case RIGHT:
                            left = s.getPageMargin().getLeft() - d.getWidth();
                        	break;
                    }
                    break;
                    
                // RIGHT_MARGIN band runs from pageWidth - right margin to pageWidth; for example,
                // page 612, margin 72 and width 40 give CENTER 612 - (20 + 36) = 556.
                case RIGHT_MARGIN:
                    switch(d.getHAlignment())
                    {
                        case LEFT:
                            left = s.getPageWidth() - s.getPageMargin().getRight();
                            break;

                        case CENTER:
                            left =s.getPageWidth() - (d.getWidth() / 2 + s.getPageMargin().getRight() / 2);
                        	break;

                        case RIGHT:
                            left =s.getPageWidth() - d.getWidth();
                        	break;
                    }
                    break;
                    
                case MARGIN:
                	switch(d.getHAlignment())
                    {
                        case LEFT:
                            left = s.getPageMargin().getLeft();
                            break;

                        case CENTER:
                            // For example, page 612, margins 72 and width 200 give 72 + 468/2 -
                            // 100 = 206.
                            left = s.getPageMargin().getLeft() + (s.getPageWidth() - s.getPageMargin().getLeft() - s.getPageMargin().getRight()) / 2 - d.getWidth() / 2;
                        	break;

                        case RIGHT:
                            left = s.getPageWidth() - s.getPageMargin().getRight() - d.getWidth();
                        	break;
                    }
                    break;
                    
                // COLUMN aligns within the display region r and is then clamped to the page. LEFT
                // is only kept off the right edge. CENTER checks the right edge first, so a
                // drawing wider than the page may end up negative. RIGHT checks 0 first and then
                // the right edge.
                case COLUMN:
                	switch(d.getHAlignment())
                    {
                        case LEFT:
                            left = r.getLeft();
                            if (left + d.getWidth() > s.getPageWidth())
                            {
                                left = s.getPageWidth() - d.getWidth();
                            }
                            break;

                        case CENTER:
                        	 left = r.getLeft() + r.getWidth() / 2 - d.getWidth() / 2;
                        	if (left + d.getWidth() > s.getPageWidth())
                            {
                                left = s.getPageWidth() - d.getWidth();
                            }
                        	else if (left < 0)
                            {
                                left = 0;
                            }	
                        	break;

                        case RIGHT:
                            // For example, region left 300 and width 200 with a drawing 250 wide
                            // give 300 - 50 = 250.
                            left = r.getLeft() + (r.getWidth() - d.getWidth());
                        	if (left  < 0)
                            {
                                left  = 0;
                            }
                        	else if (left + d.getWidth() > s.getPageWidth())
                            {
                                left  = s.getPageWidth() - d.getWidth();
                            }
                        	break;
                    }
                    break;
                    
                // LEFT starts the drawing at the run's right edge, CENTER centres it on that edge,
                // and RIGHT ends it there.
                case CHARACTER:
                	switch(d.getHAlignment())
                    {
                        case LEFT:
                            left = currentRunRight;
                            break;

                        case CENTER:
                        	left = currentRunRight - d.getWidth() / 2;
                        	break;

                        case RIGHT:
                            left = currentRunRight - d.getWidth();
                        	break;
                    }
                	break;
                    
                // Even pages use the left-margin band and odd pages the right-margin band.
                // OUTSIDE_MARGIN below does the reverse for each alignment.
                case INSIDE_MARGIN:
                    switch(d.getHAlignment())
                    {
                        case LEFT:
                            //even page
                        	if(pageNumber % 2 == 0)
                            {
                                left = 0;
                            }
                            else
                            {
                                left = s.getPageWidth() - s.getPageMargin().getRight();
                            }
                        	break;
                            
                        case RIGHT:
                        	//even page
                        	if(pageNumber % 2 == 0)
                            {
                                left = s.getPageMargin().getLeft() - d.getWidth();
                            }
                            else
                            {
                                left = s.getPageWidth() - d.getWidth();
                            }
                        	break;
                            
                        case CENTER:
                        	//even page
                        	if(pageNumber % 2 == 0)
                            {
                                left = s.getPageMargin().getLeft() / 2 - d.getWidth() / 2;
                            }
                            else
                            {
                                left = s.getPageWidth() - (d.getWidth() / 2 + s.getPageMargin().getRight() / 2);
                            }
                        	break;
                    }
                	break;
                    
                case OUTSIDE_MARGIN:
                	switch(d.getHAlignment())
                    {
                        case LEFT:
                            //even page
                        	if(pageNumber % 2 == 0)
                            {
                                left = s.getPageWidth() - s.getPageMargin().getRight();
                            }
                            else
                            {
                                left = 0;
                            }
                        	break;
                            
                        case RIGHT:
                        	//even page
                        	if(pageNumber % 2 == 0)
                            {
                                left = s.getPageWidth() - d.getWidth();
                            }
                            else
                            {
                                left = s.getPageMargin().getLeft() - d.getWidth();
                            }
                        	break;
                            
                        case CENTER:
                        	//even page
                        	if(pageNumber % 2 == 0)
                            {
                                left =s.getPageWidth() - (d.getWidth() / 2 + s.getPageMargin().getRight() / 2);
                            }
                            else
                            {
                                left = s.getPageMargin().getLeft() / 2 - d.getWidth() / 2;
                            }
                        	break;
                    }
                	break;
            }
        }
        else
        {
        	// Offset mode: positionX is added to the frame's origin. LEFT_MARGIN and PAGE start at
        	// 0. COLUMN is clamped only at the page's right edge.
        	switch(d.getHRelativePosition())
            {
                case LEFT_MARGIN:
                case PAGE:
                    //Nothing to do here
                    break;

                case RIGHT_MARGIN:
                    left += s.getPageWidth() - s.getPageMargin().getRight();
                    break;

                case MARGIN:
                    left += s.getPageMargin().getLeft();
                    break;

                case COLUMN:
                    left += r.getLeft();

                    if (left + d.getWidth() > s.getPageWidth())
                    {
                        left = s.getPageWidth() - d.getWidth();
                    }

                    break;
                    
                case CHARACTER:
                    left += currentRunRight;
                    break;
                    
                // The origin is the right-margin line only on odd pages; on even pages it is 0,
                // the left-margin band.
                case INSIDE_MARGIN:
                	//even page
                	if(pageNumber % 2 == 0)
                    {
                       //do nothing;
                    }
                    else
                    {
                        left += s.getPageWidth() - s.getPageMargin().getRight();
                    }
                	break;
                	
                // The reverse of INSIDE_MARGIN: the right-margin origin applies only on even
                // pages.
                case OUTSIDE_MARGIN:
                	//even page
                	if(pageNumber % 2 == 0)
                    {
                        left += s.getPageWidth() - s.getPageMargin().getRight();
                    }
                    else
                    {
                       //do nothing;
                    }
                	break;
            }
        }

        d.setX(left);
    }
    
	
	
	/**
	 * Inline drawings are left untouched. The two passes are independent: neither reads the X or Y
	 * the other writes, so the order does not change the result.
	 */
	public void positionDrawing(IWordDrawing drawing, Section s, Rectangle displayRegion)
    {
        if (!drawing.isInLine())
        {
            positionHorizontally(drawing, s, displayRegion);
            positionVertically(drawing, s, displayRegion);
        }
    }
	
	public int getPageNumber() {
		return pageNumber;
	}
	
	/**
	 * Anything that is not a WordImage is cast to TextBox, so a drawing of another type throws
	 * ClassCastException here.
	 */
	public void initializeDrawingRegion(IWordDrawing drawing, 
        					Section s, Rectangle displayRegion)
    {
        if (drawing instanceof WordImage)
        {
            WordImage image = (WordImage)drawing;

            image.setRegion(buildWrapRegion(drawing, displayRegion));
        }
        else
        {
            TextBox textbox = (TextBox)drawing;
            textbox.setRegion(buildWrapRegion(drawing, displayRegion));
        }
    }
	
}
