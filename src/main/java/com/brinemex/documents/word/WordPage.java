package com.brinemex.documents.word;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.DocItem;
import com.brinemex.core.dom.Page;
import com.brinemex.core.dom.PageMargin;
import com.brinemex.core.dom.RawPageTextItems;
import com.brinemex.core.graphics.Color;
import com.brinemex.core.graphics.IGraphicsSurface;
import com.brinemex.core.graphics.Point;
import com.brinemex.core.graphics.Rectangle;
import com.brinemex.documents.dom.ConditionalTableStyle;
import com.brinemex.documents.dom.PageText;
import com.brinemex.documents.pdf.PDFTextState;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Use this class to work with a page in a document. Use the methods defined in
 * this class to set the page elements and render the page.
 *
 * @see Page
 *
 */
public class WordPage extends Page {

    private ArrayList<DocItem> elements;

    private RawPageTextItems searchItems;
    public ArrayList<DocItem> pageParagraphs;
    public PageText getPageSearchItems() {
	return pageSearchItems;
    }
    private PageText pageSearchItems;
    public void draw(IGraphicsSurface g, float zoomX, float zoomY) throws DocumentStudioException, IOException {

	draw(g, zoomX, zoomY, true);

    }

    public void setRawElements (ArrayList<DocItem> rawItems){
	  pageParagraphs = rawItems;
    }
    public void draw(IGraphicsSurface g, float zoomX, float zoomY, boolean ReplaceTokensWithData) throws DocumentStudioException, IOException {
	
	     draw(g, zoomX, zoomY, ReplaceTokensWithData, false);
	
    }
   
    public ArrayList<DocItem>  getPageRawElements()
    {
	return pageParagraphs;
    }
    /**
     * Initializes a new instance of the WordPage class.
     */
    public WordPage() {
    }

    @Override
    public void draw(IGraphicsSurface g) throws DocumentStudioException, IOException {

	draw(g, 1, 1, true, false);
	
    }

    /**
     * Initializes a new instance of the WordPage class with the specified page
     * dimensions and page margins.
     *
     * @param pageWidth a value specifying the width of the page. For example,
     * to create an instance of the WordPage class of A4 size page, use a value
     * of 595 (which is the A4 paper width).
     * @param pageHeight a value specifying the height of the page. For example,
     * to create an instance of the WordPage class of A4 size page, use a value
     * of 842 (which is the A4 paper height).
     * @param leftMargin specifies the size of the page's left-margin.
     * @param topMargin specifies the size of the page's top-margin.
     * @param rightMargin specifies the size of the page's right-margin.
     * @param bottomMargin specifies the size of the page's bottom-margin.
     */
    public WordPage(float pageWidth, float pageHeight, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {

	super(pageWidth, pageHeight, leftMargin, topMargin, rightMargin, bottomMargin);

    }

    @Override
    public WordPage clone() {

	WordPage item = new WordPage();

	assign(this, item);

	return item;

    }

    /**
     * Initializes a new instance of the WordPage class with the specified page
     * dimensions.
     *
     * @param pageWidth a value specifying the width of the page. For example,
     * to create an instance of the WordPage class of A4 size page, use a value
     * of 595 (which is the A4 paper width).
     * @param pageHeight a value specifying the height of the page. For example,
     * to create an instance of the WordPage class of A4 size page, use a value
     * of 842 (which is the A4 paper height).
     */
    public WordPage(float pageWidth, float pageHeight) {

	super(pageWidth, pageHeight);

    }

    public ArrayList<DocItem> getPageElements() {

	return elements;
    }

    public RawPageTextItems getWordPageSearchItems() {

	return searchItems;
    }

    public void setPageElements(ArrayList<DocItem> pageElements) {

	elements = pageElements;
    }

    
    static final String javaTrialText = "Examplesoft Doc Suite Java Trial";
    static final String starDocsTrialText = "Examplesoft Cloud Docs Trial";
    static String watermarkText = "Examplesoft Doc Suite Java Trial";

    private void drawWatermark(IGraphicsSurface g , Rectangle pageRec) {

	BufferedImage cur = new BufferedImage(10, 10, java.awt.image.BufferedImage.TYPE_INT_RGB);
	java.awt.Graphics2D m = cur.createGraphics();
	float currentfontsize = 20;
	// and a default font
	java.awt.Font defaultfont = new java.awt.Font("Arial", java.awt.Font.PLAIN, (int)currentfontsize);
	m.setFont(defaultfont);

	float currenttextwidth = m.getFontMetrics().stringWidth(watermarkText);
	double angle = 1.0;
	//to find the optimal font size
	//first we check if the current textlen is below 75%
	double currentbaseline = pageRec.getHeight();
	double pagewidth = pageRec.getWidth();
	double pageheight = currentbaseline;

	float mm = 3;

	double threshold = currentbaseline * .75;
	while (currenttextwidth * angle < threshold) {
	    currentfontsize += 3;
	    defaultfont = defaultfont.deriveFont(currentfontsize);
	    m.setFont(defaultfont);
	    currenttextwidth = m.getFontMetrics().stringWidth(watermarkText);
	}

	//shrink until the text is below 75% again
	while (currenttextwidth * angle >= threshold) {
	    currentfontsize -= 3;
	    defaultfont = defaultfont.deriveFont(currentfontsize);
	    m.setFont(defaultfont);
	    currenttextwidth = m.getFontMetrics().stringWidth(watermarkText);
	};

	// now we are below 75%
	//we remove three points from the font size.

	currentfontsize--;
	currentfontsize--;
	currentfontsize--;
	defaultfont = defaultfont.deriveFont(currentfontsize);

	currenttextwidth = m.getFontMetrics(defaultfont).stringWidth(watermarkText);

	if (currentfontsize < mm) {
	    currentfontsize = mm;
	    defaultfont = defaultfont.deriveFont(currentfontsize);

	    currenttextwidth = m.getFontMetrics(defaultfont).stringWidth(watermarkText);

	}

	//left margin
	float x = (currentfontsize + 10.0F) * (float) angle + currentfontsize;
	float y = (float) pageheight - ((float) currentbaseline - currenttextwidth * (float) angle) / 2.0F;
	  
	com.brinemex.core.graphics.Font customFont = new  com.brinemex.core.graphics.Font(defaultfont.getName(), defaultfont.getSize());
	g.drawString(watermarkText, customFont, new Color(255, 0, 0), new Point((float) (x / angle), (float) (y / angle)), -90);
	//right margin
	x = (float) pagewidth - (currentfontsize + 10.0F) * (float) angle - currentfontsize;
	y = (float) pageheight - ((float) currentbaseline - currenttextwidth * (float) angle) / 2.0F - currenttextwidth * (float) angle;
	g.drawString(watermarkText, customFont, new Color(255, 0, 0), new Point((float) (x / angle), (float) (y / angle)), 90);
	
	m.dispose();
	cur.flush();

    }

    // Walks the call stack to find the caller and draws the trial watermark when required.
    private void drawTrialWatermark(IGraphicsSurface g, Rectangle pageRec) {

      boolean isTrialLicense = false;
	
	Throwable throwable = new Throwable();
	StackTraceElement[] stackTrace = throwable.getStackTrace();
	
	int index = 0;
	String stackItem = null;
	while (index < stackTrace.length)
	{
		stackItem = stackTrace[index].getClassName() + PDFTextState.decode("") + stackTrace[index].getMethodName();
	    if (stackItem.equals(ConditionalTableStyle.decodeString("")) == true)
	    {
	         index = index + 1;
	         if (index < stackTrace.length)
	         {
	              stackItem = stackTrace[index].getClassName() + PDFTextState.decode("") + stackTrace[index].getMethodName();
	              while (stackItem.equals(ConditionalTableStyle.decodeString("")) == true)
	              {
	                   index = index + 1;
	                   stackItem = stackTrace[index].getClassName() + PDFTextState.decode("") + stackTrace[index].getMethodName();
	              }

	              if (stackItem.startsWith(ConditionalTableStyle.decodeString("")) == false || 
	                  stackItem.startsWith(PDFTextState.decode("")) || 
	                  stackItem.startsWith(ConditionalTableStyle.decodeString("")))
	              {
	                   if (stackItem.startsWith(PDFTextState.decode("")))
	                   {
	                        isTrialLicense = true;
	                        watermarkText = starDocsTrialText;
	                   }
	                   if (stackItem.startsWith(ConditionalTableStyle.decodeString("")) == false)
	                        drawWatermark(g, pageRec);
	                   if (FrameworkGuard.isValid(isTrialLicense) == false || FrameworkGuard.isTrial(isTrialLicense) == true)
	                        drawWatermark(g, pageRec);
	              }
	         }
	         break;
	    }
	    index = index + 1;
	}


}	


   
    public void setWordPageSearchItems(RawPageTextItems value) {

	searchItems = value;

    }

    
    /**
     * A convenient method that allows you to paint a page of a document
     * directly on a graphics surface at a specified rectangle with dimension
     * <c ppubs="true">Rectangle(X,Y,Width,Height)</c>
     
     * @param g graphics surface on which the page is drawn.
     * @param rectangle rectangle specifying where the page should be rendered on the graphics surface.
     */
    @Override
    public void draw(IGraphicsSurface g, Rectangle rectangle) throws DocumentStudioException, IOException {

	float zoomX = (float) (rectangle.getWidth()) / (float) pageWidth;
	float zoomY = (float) (rectangle.getHeight()) / (float) pageHeight;

	g.scaleGraphics(zoomX, zoomY);

	draw(g);

    }

   

    public void draw(IGraphicsSurface g, float zoomX, float zoomY, boolean ReplaceTokensWithData, boolean refreshPageText) throws DocumentStudioException, IOException {

	   
	    g.scaleGraphics(zoomX, zoomY);

	    g.startDrawing();

	    for (int i = 0; i < elements.size(); i++) {

		elements.get(i).draw(g);

	    }

	    drawTrialWatermark(g, new Rectangle((int) x , (int) y , (int) (pageWidth * zoomX), (int) (pageHeight * zoomY))); 

	    g.endDrawing();
	
    }

    /**
     * Initializes a new instance of the WordPage class with the specified page
     * dimensions and a PageMargin object.
     *
     * @param pageWidth a value specifying the width of the page. For example,
     * to create an instance of the WordPage class of A4 size page, use a value
     * of 595 (which is the A4 paper width).
     * @param pageHeight a value specifying the height of the page. For example,
     * to create an instance of the WordPage class of A4 size page, use a value
     * of 842 (which is the A4 paper height).
     * @param pageMargin a PageMargin object that defines the margins of a page.
     */
    public WordPage(float pageWidth, float pageHeight, PageMargin pageMargin) {

	super(pageWidth, pageHeight, pageMargin);

    }

    @Override
    public void assign(DocItem skelIn, DocItem skelOut) {

	super.assign(skelIn, skelOut);

	WordPage out = (WordPage) skelOut;

	WordPage in = (WordPage) skelIn;

	out.elements = new ArrayList<DocItem>();

	for (DocItem item : in.getPageElements()) {

	    out.elements.add(item.clone());

	}

	out.pageParagraphs = new ArrayList<DocItem>();

	for (DocItem item : in.getPageRawElements()) {

	   out.pageParagraphs.add(item.clone());

	}
    }

}
