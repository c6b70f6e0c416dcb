/*
 * Represents a go-to action as a page number plus a destinationType code, with only the fields
 * that code uses kept non-zero: left/top/zoom, pos or rect. The constructors and setDestination
 * overloads choose the code, and the setDestination overloads also clear the fields the other
 * codes use. prepareActionDict turns the stored fields into a destination array inside a new
 * actionDict. applyActionPropertiesFrom goes the other way: it resolves a parsed destination to a
 * page and converts its coordinates through transformPoint or transformRect. convertDestination
 * converts the coordinates of a destination array the opposite way.
 */
package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.controls.swing.viewer.ScrollBarInfo;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PDFGotoAction extends PDFAction {
	/**
	 * applyActionPropertiesFrom stores 1-based numbers here and uses 0 when the page cannot be
	 * resolved.
	 */
	private int pageNo;
	private double left;
	private double top;
	/**
	 * Held as a percentage: prepareActionDict writes 150 as 1.5, and applyActionPropertiesFrom
	 * turns a read 1.5 into 150.
	 */
	private double zoom;
	/**
	 * Single coordinate used only by destination types 0 to 3.
	 */
	private double pos;
	/**
	 * Selects what prepareActionDict writes after the leading name: types 0 to 3 write pos, 4 and
	 * 5 write nothing, 6 writes the four rect values, and 7 writes left, top and zoom.
	 */
	private int destinationType;
	/**
	 * -1 means no fit was chosen, as after the rect and left/top/zoom setters; otherwise it equals
	 * the destinationType it selected, 0 to 5.
	 */
	private int fit = -1;
	/**
	 * Read only for type 6; the other setDestination overloads set it back to null.
	 */
	private PDFRect rect;

	public synchronized int getDestinationType(){
		return this.destinationType;
	}

	protected PDFGotoAction() {
	}
	
	/**
	 * Creates an action to go to the specified page
	 * (pageNo), and display the page with left value (left),
	 * top value (top) and zoom (zoom) set appropriately
	 */
	public PDFGotoAction (int pageNo, double left, double top, double zoom) {
		this.actionType = PDFActionType.GOTO;
		// Type 7 makes prepareActionDict write left, top and zoom.
		this.destinationType = 7;
		this.pageNo = pageNo;
		this.left = left;
		this.top = top;
		this.zoom = zoom;
	}
	
	/**
	 * applyActionPropertiesFrom calls this with a rectangle destination's four numbers in the x,
	 * y, width and height slots, so width and height hold the second corner; the result is an
	 * origin plus a size measured from the top-left of the cropped page.
	 */
	private PDFRect transformRect(PDFRect rect, PDFPageContent page) {
		double rectX = 0, rectY = 0, rectWidth = 0, rectHeight = 0;
		rectX = rect.x;
		rectY = rect.y;			
		rectWidth = rect.width;
		rectHeight = rect.height;
		
		double newX = 0, newY = 0, newWidth = 0, newHeight = 0;
		double pageHeightInUnits = CoreUtils.convertFromPoints(page.measurementUnit, page.pageHeight);
		double pageWidthInUnits = CoreUtils.convertFromPoints(page.measurementUnit, page.pageWidth);
		// A rotation of 0, 360 or -360 takes the else branch; any other value the switch does not
		// list, such as 450, leaves all four results at 0.
		if(page.rotation % 360 != 0) {
			switch(page.rotation) {
				case 90:
					newX = Math.min(rect.y, rect.height) - page.pageCropLeft;
					newWidth = Math.abs(rect.y - rect.height);
					newHeight = Math.max(rect.x, rect.width) - page.pageCropTop;
					newY = Math.min(rect.x, rect.width) - page.pageCropTop;
					break;
				case 180:
					newX = pageWidthInUnits - rectX;
					newY = pageHeightInUnits - rectHeight;
					newWidth = Math.abs(rectX - rectWidth);
					newHeight = Math.abs(rectY - rectHeight);
					break;
				case 270:
					newX = pageWidthInUnits - rectHeight;
					newY = pageHeightInUnits - rectX;
					newWidth = Math.abs(rectHeight - rectY);
					newHeight = Math.abs(rectWidth - rectX);
					break;
			}
		} else {
			// Example: corners (100,200) and (300,500) on a 792-high page with no crop give x 100,
			// y 792-500=292, width 200 and height 300.
			newX = Math.min(rectX, rectWidth) - page.pageCropLeft;
			newY = page.pageHeight - Math.max(rectY, rectHeight) - page.pageCropTop;
			newWidth = Math.abs(rectX - rectWidth);
			newHeight = Math.abs(rectY - rectHeight);
		}
		return new PDFRect(newX, newY, newWidth, newHeight);
	}
	
	/**
	 * Creates an action to go to the specified page (pageNo)
	 */
	public PDFGotoAction (int pageNo) {
		this.actionType = PDFActionType.GOTO;
		// Type 5 writes no coordinates, only the leading name.
		this.destinationType = 5;
		this.pageNo = pageNo;
	}
	
	
	/**
	 * Returns the left value of the destination specified
	 * for the goto action. This value specifies the
	 * horizontal coordinate of the page to be positioned
	 * at the left edge of the window
	 */
	public synchronized double getLeft() {
		return this.left;
	}
	
	
	/**
	 * Returns the position value of the destination specified
	 * for the goto action. This value specifies the
	 * horizontal or vertical coordinate of the page to be
	 * positioned at the edge of the window
	 */
	public synchronized double getPos() {
		return this.pos;
	}
	
	
	@Override
	protected void prepareActionDict() throws PDFException {
		HashMap map = new HashMap();
		ArrayList params = new ArrayList();
		
		// An unknown code leaves params empty, so the array holds no entries.
		switch(this.destinationType){
			case 0:
				params.add(new PDFName(""));
				params.add(new PDFFloat( (float)this.pos));
				break;
			case 1:
				params.add(new PDFName(""));
				params.add(new PDFFloat( (float)this.pos));
				break;
			case 2:
				params.add(new PDFName(""));
				params.add(new PDFFloat( (float)this.pos));
				break;
			case 3:
				params.add(new PDFName(""));
				params.add(new PDFFloat( (float)this.pos));
				break;
			case 4:
				params.add(new PDFName(""));
				break;
			case 5:
				params.add(new PDFName(""));
				break;
			case 6:
				params.add(new PDFName(""));
				params.add(new PDFFloat( (float)this.rect.x));
				params.add(new PDFFloat( (float)this.rect.height));
				params.add(new PDFFloat( (float)this.rect.width));
				params.add(new PDFFloat( (float)this.rect.y));
				break;
			case 7:
				params.add(new PDFName(""));
				params.add(new PDFFloat( (float)this.left));
				params.add(new PDFFloat( (float)this.top));
				// Zoom is stored as a percentage, so 150 is written as 1.5f.
				params.add(new PDFFloat( (float)(this.zoom/100.0)));
				break;
			default:
				break;
		}
		
		// Three entries are written, one of which holds the params as a PDFArray; the new
		// dictionary replaces any earlier actionDict.
		map.put(new PDFName(""), new PDFName(""));
		map.put(new PDFName(""), new PDFName(""));
		map.put(new PDFName(""), new PDFArray(params));
		actionDict = new PDFDict(map); 
	}
	
	/**
	 * Returns the zoom value of the destination specified
	 * for the goto action
	 */
	public synchronized double getZoom() {
		return this.zoom;
	}
	
	/**
	 * Switches to type 6 and zeroes left, top, zoom and pos and resets fit to -1, so only rect is
	 * left to describe the destination.
	 */
	public synchronized void setDestination(PDFRect rect){
		this.rect = rect;
		this.destinationType = 6;
		this.fit = -1;
		this.left = 0;
		this.top = 0;
		this.zoom = 0;
		this.pos = 0;
	}
	
	public synchronized PDFRect getRect(){
		return this.rect;
	}

	/**
	 * Switches to type 7 and clears pos, fit and rect so they cannot leak into a later
	 * prepareActionDict.
	 */
	public synchronized void setDestination(double left, double top, double zoom){
		this.left = left;
		this.top = top;
		this.zoom = zoom;
		this.destinationType = 7;
		this.fit = -1;
		this.pos = 0;
		this.rect = null;
	}
	
	/**
	 * Creates an action to go to the specified page
	 * (pageNo), and display the page with left value (left),
	 * top value (top), width (width), and height (height)
	 * set appropriately
	 */
	public PDFGotoAction (int pageNo, double x, double y, double width,
			double height) {
		// width and height are stored in the rect's width and height slots unchanged.
		this(pageNo, new PDFRect(x, y, width, height));
	}
	
	
	/**
	 * Accepts fit 0 to 5, each mapping to the destinationType of the same number; any other value
	 * throws PDFException.
	 */
	public synchronized void setDestination(double pos, int fit) throws PDFException{
		this.fit = fit;
		this.pos = pos;
		
		switch(this.fit){
		case 0:
			this.destinationType = 0;
			break;
		case 1:
			this.destinationType = 1;
			break;
		case 2:
			this.destinationType = 2;
			break;
		case 3:
			this.destinationType = 3;
			break;
		case 4:
			this.destinationType = 4;
			break;
		case 5:
			this.destinationType = 5;
			break;
		default:
			throw new PDFException(ExceptionMessages.getString(PDFPageElement.decodeString("")));
		}
		// Clears the fields used by types 6 and 7, because those types ignore pos.
		this.left = 0;
		this.top = 0;
		this.zoom = 0;
		this.rect = null;
	}

	public synchronized void setDestination(double x, double y, double width, double height){
		this.setDestination(new PDFRect(x, y, width, height));
	}
	
	/**
	 * Converts the coordinates of a destination array to the
	 * page's crop box and top-left origin
	 */
	List convertDestination(List args, PDFPageContent page) {
		// Works on a copy, so args itself is never changed; entries not rewritten below pass
		// through as they are.
		ArrayList newArgs = new ArrayList(args);
		// Expects the type name at index 0 with no page entry before it; if index 0 is not a name,
		// the copy is returned unchanged.
		PDFObject destType = (PDFObject) args.get(0);
		if(destType instanceof PDFName) {
			String destTypeString = ((PDFName)destType).getString();
			int destTypeCode = PdfKeyTable.codeOf(destTypeString);
			switch(destTypeCode) {
			case 32:
			{
				double left = ((PDFNumber)(args.get(1))).getVal();
				double top = ((PDFNumber)(args.get(2))).getVal();
				left = left + page.pageCropLeft;
				// Flips y back to bottom-up and undoes the crop: with pageHeight 792 and no crop,
				// a top of 92 becomes 700.
				top = page.pageHeight - top - page.pageCropTop;
				newArgs.set(1, new PDFFloat(left));
				newArgs.set(2, new PDFFloat(top));
			}
			break;
			case 35:
			{
				double top = ((PDFNumber)(args.get(1))).getVal();
				top = page.pageHeight - top - page.pageCropTop;
				newArgs.set(1, new PDFFloat(top));
			}
			break;
			case 36:
			{
				double left = ((PDFNumber)(args.get(1))).getVal();
				// Undoes the crop by adding it back: with pageCropLeft 10, a left of 40 becomes
				// 50.
				left = left + page.pageCropLeft;
				newArgs.set(1, new PDFFloat(left));
			}
			break;
			case 37:
			{
				// Both corners of the rectangle are converted with the same x and y rules as the
				// single-value cases.
				double llx = ((PDFNumber)(args.get(1))).getVal();					
				double lly = ((PDFNumber)(args.get(2))).getVal();					
				double urx = ((PDFNumber)(args.get(3))).getVal();					
				double ury = ((PDFNumber)(args.get(4))).getVal();
				llx = llx + page.pageCropLeft;
				lly = page.pageHeight - lly - page.pageCropTop;
				urx = urx + page.pageCropLeft;
				ury = page.pageHeight - ury - page.pageCropTop;
				newArgs.set(1, new PDFFloat(llx));
				newArgs.set(2, new PDFFloat(lly));
				newArgs.set(3, new PDFFloat(urx));
				newArgs.set(4, new PDFFloat(ury));
			}
			break;
			case 38:
			{
				double top = ((PDFNumber)(args.get(1))).getVal();
				top = page.pageHeight - top - page.pageCropTop;
				newArgs.set(1, new PDFFloat(top));
			}
			break;
			case 39:
			{
				double left = ((PDFNumber)(args.get(1))).getVal();
				left = left + page.pageCropLeft;
				newArgs.set(1, new PDFFloat(left));
			}
			break;
			default:
				break;
			}
		}
		return newArgs;
	}
	
	
	/**
	 * In a PDFStdDocument, sets the page number of the destination
	 * specified for the goto action. The destination
	 * specified must be within the range of pages of
	 * the PDFStdDocument
	 */
	public synchronized void setPageNo (int pageNo) {
		this.pageNo = pageNo;
	}
	
	
	/**
	 * Returns the page number of the destination specified
	 * for the goto action.
	 */
	public synchronized int getPageNo() {
		return this.pageNo;
	}
	
	
	/**
	 * Creates an action to go to the specified page
	 * (pageNo), and display the page with the fit value
	 * set appropriately
	 */
	public PDFGotoAction (int pageNo, int fit) throws PDFException {
		this.actionType = PDFActionType.GOTO;
		// Only fit 4 or 5 is accepted here; anything else throws before pageNo or fit is stored.
		switch(fit){
		case 4:
			this.destinationType = 4;
			break;
		case 5:
			this.destinationType = 5;
			break;
		default: throw new PDFException (
				ExceptionMessages.getString(
						ScrollBarInfo.decodeString("")));
		}
		this.pageNo = pageNo;
		this.fit = fit;
	}
	
	
	/**
	 * Creates an action to go to the specified page
	 * (pageNo), and display the page with the fit value
	 * set appropriately, and a position value (pos) set
	 * appropriately
	 */
	public PDFGotoAction (int pageNo, double pos, int fit) throws PDFException {
		this.actionType = PDFActionType.GOTO;
		// Accepts fit 0 to 5, unlike the two-argument constructor, which accepts only 4 or 5.
		switch(fit){
		case 0:
			this.destinationType = 0;
			break;
		case 1:
			this.destinationType = 1;
			break;
		case 2:
			this.destinationType = 2;
			break;
		case 3:
			this.destinationType = 3;
			break;
		case 4:
			this.destinationType = 4;
			break;
		case 5:
			this.destinationType = 5;
			break;
		default:
			throw new PDFException(ExceptionMessages.getString(PDFPageElement.decodeString("")));
		}
		this.pageNo = pageNo;
		this.fit = fit;
		this.pos = pos;
	}
	
	/**
	 * Same check as the two-argument constructor, then clears every coordinate field because types
	 * 4 and 5 write none.
	 */
	public synchronized void setDestination(int fit) throws PDFException{
		this.fit = fit;
		switch(this.fit){
		case 4:
			this.destinationType = 4;
			break;
		case 5:
			this.destinationType = 5;
			break;
		default: throw new PDFException (
				ExceptionMessages.getString(
						ScrollBarInfo.decodeString("")));
		}
		this.left = 0;
		this.top = 0;
		this.zoom = 0;
		this.pos = 0;
		this.rect = null;
	}

	/**
	 * Creates an action to go to the specified page
	 * (pageNo), and display the page with the location of
	 * the rectangle for a fit set appropriately
	 */
	public PDFGotoAction (int pageNo, PDFRect rect) {
		this.actionType = PDFActionType.GOTO;
		this.destinationType = 6;
		this.pageNo = pageNo;
		this.rect = rect;
	}

	/**
	 * Converts a point from bottom-up page coordinates into top-down coordinates relative to the
	 * page crop, taking the page rotation into account.
	 */
	private Point2D.Double transformPoint(Point2D.Double point, PDFPageContent page) {
		double x = 0, y = 0;
		x = point.x;
		y = point.y;
		double newX = 0, newY = 0;
		double pageHeightInUnits = CoreUtils.convertFromPoints(page.measurementUnit, page.pageHeight);
		double pageWidthInUnits = CoreUtils.convertFromPoints(page.measurementUnit, page.pageWidth);
		if(page.rotation % 360 != 0) {
			switch(page.rotation) {
				case 90:
					newX = point.y - page.pageCropLeft;
					newY = point.x - page.pageCropTop;
					break;
				case 180:
					newX = pageWidthInUnits - x;
					newY = pageHeightInUnits - y;
					break;
				case 270:
					newX = pageWidthInUnits - y;
					newY = pageHeightInUnits - x;
					break;
			}
		} else {
			// Example: with pageCropLeft 10, pageCropTop 0 and pageHeight 792, the point (50,700)
			// becomes (40,92).
			newX = x - page.pageCropLeft;
			newY = page.pageHeight - y - page.pageCropTop;
		}
		return new Point2D.Double(newX, newY);
	}
	
	/**
	 * Returns the top value of the destination specified
	 * for the goto action. This value specifies the
	 * vertical coordinate of the page to be positioned
	 * at the top edge of the window
	 */
	public synchronized double getTop() {
		return this.top;
	}
	
	
	@Override
	protected void applyActionPropertiesFrom(PDFStdDocument doc, PDFDict actionDict) throws IOException, PDFException {
		// With no destination entry, the action still becomes GOTO but with pageNo 0 and no other
		// fields changed.
		PDFObject D = (PDFObject) actionDict.map.get(new PDFName(""));
		PDFArray page = null;
		if(D == null || D instanceof PDFNull){
			this.pageNo = 0;
			this.actionType = PDFActionType.GOTO;
			return;
		}
		else{
			// Follows chains of references until a non-reference appears; the set stops a cycle
			// because add returns false for a reference already seen, which relies on
			// PDFIndirectReference equals and hashCode.
			Set visited = new HashSet();
			while(D instanceof PDFIndirectReference && visited.add(D)){
				D = doc.reader.resolveReference(D);
			}
			if(D instanceof PDFArray){
				page = (PDFArray) D;
			}
		}
		// A resolved object that is not an array, or is an empty array, also yields pageNo 0.
		if(page == null || page.getList() == null || page.getList().isEmpty()){
			this.pageNo = 0;
			this.actionType = PDFActionType.GOTO;
			return;
		}
		ArrayList pageList = (ArrayList) page.getList();
		int pageNo = 0;
		
		if(pageList.get(0) instanceof PDFIndirectReference){
			// A reference at index 2 of pageIndRefNos gives page 3; a reference not in the list
			// gives indexOf -1, so pageNo 0.
			pageNo = doc.pageIndRefNos.indexOf( (PDFIndirectReference) pageList.get(0)) + 1;
		}
		else if(pageList.get(0) instanceof PDFInteger){
			// A page integer is 0-based: 0 gives page 1, and 9 in a 5-page document gives 10,
			// which fails the range check and falls to 0.
			pageNo = ( (PDFInteger) pageList.get(0)).getInt() + 1;
			if (pageNo < 0 || pageNo > doc.getPageCount()){
				pageNo = 0;
			}
		}
		else{
			pageNo = 0;
		}
		PDFObject destType = null;
		// A missing or non-name second entry takes the else branch below, which makes type 7 with
		// zero coordinates.
		destType = (pageList.size() > 1) ? (PDFObject) pageList.get(1) : destType;
		// The page is looked up even when pageNo is 0; the transform calls below read its size,
		// crop and rotation.
		PDFPage pdfPage = doc.pageTree.getPage(pageNo);
		if(destType instanceof PDFName){
			String destTypeString = ((PDFName) destType).getString();
			int destTypeCode = PdfKeyTable.codeOf(destTypeString);
			// Codes map to types as 32 to 7, 33 to 5, 34 to 4, 35 to 0, 36 to 3, 37 to 6, 38 to 1
			// and 39 to 2. Missing or non-numeric operands count as 0, and an unknown code changes
			// no field except actionType.
			switch (destTypeCode) {
			case 32:
				PDFObject left = null, top = null, zoom = null;
				left = (2 < pageList.size()) ? ( (PDFObject) pageList.get(2)) : left;
				top = (3 < pageList.size()) ? ( (PDFObject) pageList.get(3)) : top;
				zoom = (4 < pageList.size()) ? ( (PDFObject) pageList.get(4)) : zoom;
				double leftVal = (left instanceof PDFNumber) ? ( (PDFNumber) left).getVal() : 0;
				double topVal = (top instanceof PDFNumber) ? ( (PDFNumber) top).getVal() : 0;
				// A stored zoom of 1.5 becomes 150 here, matching the percentage prepareActionDict
				// divides by 100.
				double zoomVal = (zoom instanceof PDFNumber) ? ( (PDFNumber) zoom).getVal() * 100 : 0;
				Point2D.Double transformedPoint = transformPoint(new Point2D.Double(leftVal, topVal), pdfPage);
				leftVal = transformedPoint.x;
				topVal = transformedPoint.y;
				this.destinationType = 7;
				this.pageNo = pageNo;
				this.left = leftVal;
				this.top = topVal;
				this.zoom = zoomVal;
				break;
			case 33:
				this.pageNo = pageNo;
				this.fit = 5;
				this.destinationType = 5;
				break;
			case 34:
				this.pageNo = pageNo;
				this.fit = 4;
				this.destinationType = 4; 
				break;
			case 35:
				top = null;
				top = (2 < pageList.size()) ? ( (PDFObject) pageList.get(2)) : top;
				topVal = (top instanceof PDFNumber) ? ( (PDFNumber) top).getVal() : 0;
				// Only the y part of the converted point is kept as pos; the placeholder x of 0 is
				// discarded.
				transformedPoint = transformPoint(new Point2D.Double(0, topVal), pdfPage);
				topVal = transformedPoint.y;
				this.pageNo = pageNo;
				this.fit = 0;
				this.pos = topVal;
				this.destinationType = 0;
				break;
			case 36:
				left = null;
				left = (2 < pageList.size()) ? ( (PDFObject) pageList.get(2)) : left;
				leftVal = (left instanceof PDFNumber) ? ( (PDFNumber) left).getVal() : 0;
				transformedPoint = transformPoint(new Point2D.Double(leftVal, 0), pdfPage);
				leftVal = transformedPoint.x;
				this.pageNo = pageNo;
				this.fit = 3;
				this.pos = leftVal;
				this.destinationType = 3;
				break;
			case 37:
				PDFObject llx, lly, urx, ury;
				llx = lly = urx = ury = null;
				llx = (2 < pageList.size()) ? ( (PDFObject) pageList.get(2)) : llx;
				lly = (3 < pageList.size()) ? ( (PDFObject) pageList.get(3)) : lly;
				urx = (4 < pageList.size()) ? ( (PDFObject) pageList.get(4)) : urx;
				ury = (5 < pageList.size()) ? ( (PDFObject) pageList.get(5)) : ury;
				double llxVal, llyVal, urxVal, uryVal;
				llxVal = llyVal = urxVal = uryVal = 0;
				llxVal = (llx instanceof PDFNumber) ? ( (PDFNumber) llx).getVal() : llxVal;
				llyVal = (lly instanceof PDFNumber) ? ( (PDFNumber) lly).getVal() : llyVal;
				urxVal = (urx instanceof PDFNumber) ? ( (PDFNumber) urx).getVal() : urxVal;
				uryVal = (ury instanceof PDFNumber) ? ( (PDFNumber) ury).getVal() : uryVal;
				this.destinationType = 6;
				this.pageNo = pageNo;
				// The four corners are passed in the rect's x, y, width and height slots;
				// transformRect turns them into an origin and size.
				this.rect = transformRect(new PDFRect(llxVal, llyVal, urxVal, uryVal), pdfPage);
				break;
			case 38:
				top = null;
				top = (2 < pageList.size()) ? ( (PDFObject) pageList.get(2)) : top;
				topVal = (top instanceof PDFNumber) ? ( (PDFNumber) top).getVal() : 0;
				transformedPoint = transformPoint(new Point2D.Double(0, topVal), pdfPage);
				topVal = transformedPoint.y;
				this.pageNo = pageNo;
				this.fit = 1;
				this.pos = topVal;
				this.destinationType = 1;
				break;
			case 39:
				left = null;
				left = (2 < pageList.size()) ? ( (PDFObject) pageList.get(2)) : left;
				leftVal = (left instanceof PDFNumber) ? ( (PDFNumber) left).getVal() : 0;
				transformedPoint = transformPoint(new Point2D.Double(leftVal, 0), pdfPage);
				leftVal = transformedPoint.x;
				this.pageNo = pageNo;
				this.fit = 2;
				this.pos = leftVal;
				this.destinationType = 2;
				break;
			default:
				break;
			}
		}
		else{
			// Treated like a destination with left, top and zoom all 0.
			this.destinationType = 7;
			this.pageNo = pageNo;
			this.left = 0;
			this.top = 0;
			this.zoom = 0;
		}
		this.actionType = PDFActionType.GOTO;
		return;
	}
	
	/**
	 * Sets the code directly, without touching fit or clearing the fields other types use, unlike
	 * the setDestination overloads.
	 */
	protected void setDestinationType(int destinationType){
		this.destinationType = destinationType;
	}



	/**
	 * Retrieves the page fit value of the Goto action
	 */
	public synchronized int getFit(){
		return this.fit;
	}
}
