/*
 * Holds a go-to action aimed at a page in another PDF file: the file path, a one-based page
 * number, a new-window flag and one destination. destinationType codes the kind of destination: 0
 * to 5 follow the fit value, 6 is a rectangle, and 7 is left, top and zoom. Constructors and the
 * setDestination overloads pick the kind and zero the fields of the other kinds.
 * applyActionPropertiesFrom fills the same fields from a parsed action dictionary, and
 * prepareActionDict writes them back into actionDict as a destination array.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.html.parser.HTMLLength;
import com.brinemex.documents.office.StylesParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class PDFRemoteGotoAction extends PDFAction
{
	/**
	 * PDF file path
	 */
	private String pdfFilePath;

	/**
	 * page number to open
	 */
	private int pageNo = 1;
	
	/**
	 * left position
	 */
	public synchronized double getLeft() { return left ; }
	private double left ;

	/**
	 * top position
	 */
	public synchronized double getTop() { return top ; }
	private double top ;

	/**
	 * zoom value in percent
	 */
	public synchronized double getZoom() { return zoom ; }
	/**
	 * Zoom is held in percent: parsing multiplies the stored factor by 100 and writing divides by
	 * 100, so 1.5 in the file is 150 here.
	 */
	private double zoom ;

	/**
	 * open in a new window
	 */
	public synchronized boolean isNewWindow() { return newWindow ; }
	private boolean newWindow;

	public synchronized void setNewWindow(boolean newWindow) { this.newWindow = newWindow ; }

	/**
	 * Uses kind 5 with fit left at -1, so prepareActionDict writes the page and a name but no
	 * position.
	 */
	public PDFRemoteGotoAction(String pdfFilePath, int pageNo, boolean newWindow)
	{
		this.actionType = PDFActionType.REMOTE_GOTO ;
		this.destinationType = 5;

		this.pageNo = pageNo;
		this.pdfFilePath = pdfFilePath;
		this.newWindow = newWindow;
	}

	public PDFRemoteGotoAction(String pdfFilePath, int pageNo, double pos, int fit, boolean newWindow) throws PDFException
	{
		this.actionType = PDFActionType.REMOTE_GOTO ;

		// Only fit values 0 to 5 are accepted, and destinationType takes the same value; any other
		// value throws before any field but actionType is set.
		if(fit == 0)
		{
			this.destinationType = 0;
		}
		else if(fit == 1)
		{
			this.destinationType = 1;
		}
		else if(fit == 2)
		{
			this.destinationType = 2;
		}
		else if(fit == 3)
		{
			this.destinationType = 3;
		}
		else if(fit == 4)
		{
			this.destinationType = 4;
		}
		else if(fit == 5)
		{
			this.destinationType = 5;
		}
		else
		{
			throw new PDFException(ExceptionMessages.getString(StylesParser.decodeString(""))) ;
		}

		this.pageNo = pageNo;
		this.pos = pos;
		this.fit = fit;
		this.pdfFilePath = pdfFilePath;
		this.newWindow = newWindow;
	}

	public PDFRemoteGotoAction(String pdfFilePath, int pageNo, int fit, boolean newWindow) throws PDFException
	{
		this.actionType = PDFActionType.REMOTE_GOTO ;

		// Only fits 4 and 5 are allowed here, the two kinds for which prepareActionDict writes no
		// position value.
		if(fit == 4)
		{
			this.destinationType = 4;
		}
		else if(fit == 5)
		{
			this.destinationType = 5;
		}
		else
		{
			throw new PDFException(ExceptionMessages.getString(HTMLLength.decryptString(""))) ;
		}

		this.pageNo = pageNo;
		this.fit = fit;
		this.pdfFilePath = pdfFilePath;
		this.newWindow = newWindow;
	}

	public PDFRemoteGotoAction(String pdfFilePath, int pageNo, double left, double top, double zoom, boolean newWindow)
	{
		this.actionType = PDFActionType.REMOTE_GOTO ;
		// Kind 7 stores left, top and zoom; fit stays -1 and rect stays null.
		this.destinationType = 7;

		this.pageNo = pageNo;
		this.pdfFilePath = pdfFilePath;
		this.newWindow = newWindow;

		this.left = left;
		this.top = top;
		this.zoom = zoom;
	}

	public PDFRemoteGotoAction(String pdfFilePath, int pageNo, PDFRect rect, boolean newWindow)
	{
		this.actionType = PDFActionType.REMOTE_GOTO ;
		this.destinationType = 6;

		this.pageNo = pageNo;
		this.rect = rect;
		this.pdfFilePath = pdfFilePath;
		this.newWindow = newWindow;
	}
	
	public PDFRemoteGotoAction(String pdfFilePath, int pageNo, double x, double y, double w, double h, boolean newWindow)
	{
		// Width and height go through PDFRect, which stores their absolute values.
		this(pdfFilePath, pageNo, new PDFRect(x,y,w,h), newWindow);
	}


	protected PDFRemoteGotoAction()
	{
	}

	public synchronized int getPageNo() { return(this.pageNo) ; }
	public synchronized PDFRect getRect() { return(rect) ; }
	public synchronized String getPdfFilePath() { return pdfFilePath ; }
	public synchronized double getPos() { return(this.pos) ; }
	public synchronized void setPageNo(int pn)
	{
		this.pageNo = pn;
	}

	public synchronized void setPdfFilePath(String pf)
	{
		this.pdfFilePath = pf ;
	}

	/**
	 * Sets a fit destination with a position value
	 */
	public synchronized void setDestination(double pos, int fit) throws PDFException
	{
		// fit and pos are assigned before the check, so a rejected fit leaves them changed while
		// destinationType and the other fields keep their old values.
		this.fit = fit ;
		this.pos = pos ;

		if(fit == 0)
		{
			this.destinationType = 0;
		}
		else if(fit == 1)
		{
			this.destinationType = 1;
		}
		else if(fit == 2)
		{
			this.destinationType = 2;
		}
		else if(fit == 3)
		{
			this.destinationType = 3;
		}
		else if(fit == 4)
		{
			this.destinationType = 4;
		}
		else if(fit == 5)
		{
			this.destinationType = 5;
		}
		else
		{
			throw new PDFException(ExceptionMessages.getString(StylesParser.decodeString(""))) ;
		}

		// reset all other properties
		left = 0.0 ;
		top = 0.0 ;
		zoom = 0.0 ;
		// With rect null and the others zero, only the fields of the current kind carry values,
		// which is all prepareActionDict reads.
		this.rect = null ;
	}

	/**
	 * Sets a fit destination without a position value
	 */
	public synchronized void setDestination(int fit) throws PDFException
	{
		this.fit = fit ;

		if(fit == 4)
		{
			this.destinationType = 4;
		}
		else if(fit == 5)
		{
			this.destinationType = 5;
		}
		else
		{
			throw new PDFException(ExceptionMessages.getString(HTMLLength.decryptString(""))) ;
		}

		// reset all other properties
		left = 0.0 ;
		top = 0.0 ;
		zoom = 0.0 ;
		// pos is cleared as well, since kinds 4 and 5 write no position.
		pos = 0.0 ;
		this.rect = null ;
	}

	/**
	 * Sets a destination with left, top and zoom
	 */
	public synchronized void setDestination(double left, double top, double zoom)
	{
		this.left = left ;
		this.top = top ;
		this.zoom = zoom ;

		// Kind 7 is written as a name followed by left, top and zoom divided by 100.
		this.destinationType = 7;

		// reset all other properties
		fit = -1 ;
		pos = 0.0 ;
		this.rect = null ;
	}

	
	/**
	 * Sets a rectangle destination
	 */
	public synchronized void setDestination(PDFRect r)
	{
		this.rect = r ;
		// Kind 6 writes the rectangle as x, height, width, y, the same order
		// applyActionPropertiesFrom reads it in.
		this.destinationType = 6;

		// reset all other properties
		fit = -1 ;
		left = 0.0 ;
		top = 0.0 ;
		zoom = 0.0 ;
		pos = 0.0 ;
	}
	
	public synchronized void setDestination(double x, double y, double w, double h)
	{
		// Delegates so that the other destination fields are reset the same way.
		this.setDestination(new PDFRect(x,y,w,h));
	}
	
	private double pos ;
	/**
	 * Stays -1 until a fit kind is chosen, and the rectangle and left/top/zoom setters put it back
	 * to -1.
	 */
	private int fit = -1 ;
	private PDFRect rect;
	
	/**
	 * To get the Fit of the dest
	 */
	public synchronized int getFit() { return(this.fit) ; }
	
	// "Destination Type" for this remote goto action
	private int destinationType;
	public synchronized int getDestinationType() { return(this.destinationType) ; }
	protected void setDestinationType(int destType) { this.destinationType = destType; }

	@Override
	protected void applyActionPropertiesFrom(PDFStdDocument parser, PDFDict actionDict) throws IOException, PDFException
	{
		// extract File Spec
		PDFObject filespec = parser.reader.resolveReference((PDFObject)(actionDict.map.get(new PDFName(""))));
		// The file spec may be a dictionary, whose string entry is taken, or a bare string;
		// anything else leaves the path empty.
		PDFString f = null;
		if(filespec instanceof PDFDict){
			f = (PDFString) ((PDFDict)filespec).map.get(new PDFName(""));
		}
		else if(filespec instanceof PDFString) {
			f = (PDFString) filespec;
		}
		String filePath = "";
		if(f != null){
			filePath = f.getString();
		}
		
		// extract newWindow flag
		PDFBoolean newW = (PDFBoolean)(actionDict.map.get(new PDFName("")));
		// A missing new-window entry means false.
		boolean newWindow = false;
		if(newW != null){
			newWindow = newW.getBooleanValue();
		}

		// extract destination array
		PDFArray destArr = (PDFArray)(actionDict.map.get(new PDFName("")));
		@SuppressWarnings("unchecked")
		ArrayList<PDFObject> destinations = (ArrayList<PDFObject>)(destArr.getList());

		// extract page no (zero based)
		int pageNo = 2;
		// The first array entry is stored here plus one, so 3 becomes page 4.
		if(destinations.get(0) != null) pageNo = ((PDFInteger)(destinations.get(0))).getInt() + 1;
		
		// extract destination type
		double left = 0.0;
		double top = 0.0;
		double zoom = 0.0;

		// The second entry selects the kind: a name is mapped through PdfKeyTable.codeOf to cases
		// 32 to 39, and any other object falls back to kind 7 with left, top and zoom at 0.0.
		PDFObject fit = (PDFObject)(destinations.get(1));
		if (fit instanceof PDFName)
		{
			String fitString = ((PDFName)fit).getString();
			// An unmatched code reaches default, which assigns no destination fields, so they keep
			// their prior values.
			switch (PdfKeyTable.codeOf(fitString))
			{
				case 32:
				{
					// left, top and zoom
					PDFObject posNum = null;
					PDFObject zoomNum = null;
					PDFObject topNum = null;

					// Missing or non-number entries leave left, top or zoom at 0.0; for example
					// [3, name coded 32, 72, 720, 1.5] gives page 4, left 72, top 720, zoom 150.
					if (2 < destinations.size())
					{
						posNum = destinations.get(2);
						if (3 < destinations.size()) topNum = destinations.get(3);
						if (4 < destinations.size()) zoomNum = destinations.get(4);
					}

					if(posNum instanceof PDFNumber) { left = ((PDFNumber)posNum).getVal() ; }
					if(topNum instanceof PDFNumber){ top = ((PDFNumber)topNum).getVal(); }
					if(zoomNum instanceof PDFNumber){ zoom = (((PDFNumber)zoomNum).getVal()) * 100; }

					this.destinationType = 7;
					this.pageNo = pageNo;
					this.pdfFilePath = filePath;
					this.newWindow = newWindow;
					this.left = left;
					this.top = top;
					this.zoom = zoom;
					
					break;
				}
				case 33:
				{
					// no params for this dest type
					this.pageNo = pageNo;
					// Codes 33 and 34 carry no numbers and map to fit 5 and fit 4, with the same
					// destinationType.
					this.fit = 5;
					this.destinationType = 5;
					this.pdfFilePath = filePath;
					this.newWindow = newWindow;

					break;
				}
				case 34:
				{
					// no params for this dest type
					this.pageNo = pageNo;
					this.fit = 4;
					this.pdfFilePath = filePath;
					this.newWindow = newWindow;
					this.destinationType = 4;

					break;
				}
				case 35:
				{
					// Codes 35, 36, 38 and 39 each read one optional number at index 2 as pos and
					// map to fit 0, 3, 1 and 2; a missing value gives 0.0.
					PDFObject  numObj = null;
					double pos = 0.0;
					if (2<destinations.size())
					{
						numObj=destinations.get(2);
					}
					if(numObj instanceof PDFNumber ) { pos = ((PDFNumber)numObj).getVal() ; }

					this.pageNo = pageNo;
					this.fit=0;
					this.pos=pos;
					this.pdfFilePath = filePath;
					this.newWindow = newWindow;
					this.destinationType = 0;
					
					break;
				}
				case 36:
				{
					PDFObject  numObj = null;
					double pos = 0.0;
					if (2<destinations.size())
					{
						numObj=destinations.get(2);
					}
					if(numObj instanceof PDFNumber) { pos = ((PDFNumber)numObj).getVal() ; }

					this.pageNo = pageNo;
					this.fit=3;
					this.pos=pos;
					this.pdfFilePath = filePath;
					this.newWindow = newWindow;
					this.destinationType = 3;
					
					break;
				}
				case 37:
				{
					// rectangle
					PDFObject posNum = null;
					PDFObject heightNum = null;
					PDFObject widthNum = null;
					PDFObject topNum = null;

					// Reads x, height, width and y from indices 2 to 5 in that order, the order
					// prepareActionDict writes them in; the nesting stops at the first missing
					// index, leaving the later values at 0.0.
					if (2<destinations.size())
					{
						posNum=destinations.get(2);
						if (3<destinations.size())
						{
							heightNum=destinations.get(3);
							if (4<destinations.size())
							{
								widthNum=destinations.get(4);
								if (5<destinations.size())
									topNum=destinations.get(5);
							}
						}
					}

					double height = 0.0, width = 0.0, x = 0.0, y = 0.0;
					if(posNum instanceof PDFNumber) { x=((PDFNumber)posNum).getVal(); }
					if(heightNum instanceof PDFNumber){ height  = (((PDFNumber)heightNum).getVal()); }
					if(widthNum instanceof PDFNumber){ width  = (((PDFNumber)widthNum).getVal()); }
					if(topNum instanceof PDFNumber) { y = ((PDFNumber)topNum).getVal() ; }
					
					this.destinationType = 6;

					this.pageNo = pageNo;
					this.rect = new PDFRect(x,y,width,height);
					this.pdfFilePath = filePath;
					this.newWindow = newWindow;
					
					break;
				}
				case 38:
				{
					PDFObject  numObj = null;
					double pos = 0.0;
					if (2<destinations.size())
					{
						numObj=destinations.get(2);
					}

					if(numObj instanceof PDFNumber){ pos = ((PDFNumber)numObj).getVal() ; }

					this.pageNo = pageNo;
					this.fit=1;
					this.pos=pos;
					this.pdfFilePath = filePath;
					this.newWindow = newWindow;
					this.destinationType = 1;

					break;
				}
				case 39:
				{
					PDFObject  numObj = null;
					double pos = 0.0;
					if (2<destinations.size())
					{
						numObj=destinations.get(2);
					}

					if(numObj instanceof PDFNumber){ pos = ((PDFNumber)numObj).getVal() ; }

					this.pageNo = pageNo;
					this.fit=2;
					this.pos=pos;
					this.pdfFilePath = filePath;
					this.newWindow = newWindow;
					this.destinationType = 2;

					break;
				}
				default:
					break;
			}
		}
		else
		{
			this.destinationType = 7;
			this.pageNo = pageNo;
			this.pdfFilePath = filePath;
			this.newWindow = newWindow;
			this.left = left;
			this.top = top;
			this.zoom = zoom;
		}

		actionType = PDFActionType.REMOTE_GOTO ;
	}

	@Override
	protected void prepareActionDict() throws PDFException
	{
		HashMap<PDFName, PDFObject> map = new HashMap<PDFName, PDFObject>() ;
		ArrayList<PDFObject> a = new ArrayList<PDFObject>() ;
		// The page is written zero-based, undoing the plus one applied when parsing.
		a.add(new PDFInteger(pageNo - 1)) ;

		// Each kind appends a name followed by its parameters: one pos for 0 to 3, none for 4 and
		// 5, four rectangle values for 6, and left, top and zoom for 7; an unknown kind leaves
		// only the page in the array.
		switch(destinationType)
		{
			case 0 :
				a.add(new PDFName("")) ;
				// Doubles are narrowed to float for PDFFloat, so large or very precise values can
				// lose digits.
				a.add(new PDFFloat((float)pos)) ;
				break ;
			case 1 :
				a.add(new PDFName("")) ;
				a.add(new PDFFloat((float)pos)) ;
				break ;
			case 2 :
				a.add(new PDFName("")) ;
				a.add(new PDFFloat((float)pos)) ;
				break ;
			case 3 :
				a.add(new PDFName("")) ;
				a.add(new PDFFloat((float)pos)) ;
				break ;
			case 4 :
				a.add(new PDFName("")) ;
				break ;
			case 5 :
				a.add(new PDFName("")) ;
				break ;
			case 6 :
				a.add(new PDFName("")) ;
				// rect is dereferenced here, so kind 6 needs a non-null rect.
				a.add(new PDFFloat((float)rect.x));
				a.add(new PDFFloat((float)rect.height));
				a.add(new PDFFloat((float)rect.width)); 
				a.add(new PDFFloat((float)rect.y)); 
				break;
			case 7 :
				a.add(new PDFName("")) ;
				a.add(new PDFFloat((float)left)) ;
				a.add(new PDFFloat((float)top)) ;
				a.add(new PDFFloat((float)(zoom / 100))) ;
				break ;
			default :
				break ;
		}

		// prepare A (action) dictionary
		map.put(new PDFName(""), new PDFName("")) ;
		map.put(new PDFName(""), new PDFName("")) ;
		map.put(new PDFName(""), new PDFString(this.pdfFilePath, false)) ;
		map.put(new PDFName(""), new PDFArray(a)) ;
		map.put(new PDFName(""), new PDFBoolean(this.newWindow)) ;
		// actionDict is replaced by a new dictionary holding only these five entries.
		actionDict = new PDFDict(map) ;
	}


}
