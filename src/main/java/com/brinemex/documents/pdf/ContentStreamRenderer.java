/*
 * Interprets a PDF page content stream. The parser yields one token at a time, and operand tokens
 * are pushed onto a stack. Each operator token maps to an integer that selects a handler, which
 * pops its operands and sends a typed call to the ContentStreamHandler device. A PageProcessor
 * device gets a RedactableContentStream parser, and any other device gets a plain
 * ContentStreamParser. renderContentStream is the entry point because it creates or clears the
 * operand stack that every handler reads. stopRendering can be called from another thread to end
 * the loop early.
 */
package com.brinemex.documents.pdf;

import java.io.IOException;
import java.util.Stack;

class ContentStreamRenderer {
	ContentStreamParser parser;
	ContentStreamHandler device;
	/**
	 * When true, rendering adds no surrounding save/restore of graphics state and sends no
	 * endOfPage. Only the byte-array constructor sets it, so the page constructor leaves it false.
	 */
	boolean skipPageEvents;
	/**
	 * This is volatile so that a stopRendering call from another thread is seen by the token loop,
	 * which then stops after the current operator.
	 */
	volatile boolean 
	running = true;
	/**
	 * When set, inline image data is stepped over instead of being read and sent to the device.
	 */
	boolean skipInlineImageData;
	/**
	 * Holds operand tokens as strings until an operator consumes them. It is created lazily by
	 * renderContentStream and reused on later runs.
	 */
	private Stack operandStack;
	

	
	/**
	 * This constructor sets skipPageEvents, so rendering these bytes emits no page-level save,
	 * restore or endOfPage.
	 */
	public ContentStreamRenderer(ContentStreamHandler exportDevice,byte[] contentBytes) throws IOException, PDFException {
		device = exportDevice;
		skipPageEvents = true;
		if (device instanceof PageProcessor){
			parser = new RedactableContentStream(contentBytes, exportDevice);
		}else{
			parser = new ContentStreamParser(contentBytes, exportDevice);
		}
		
	}
	
	/**
	 * skipPageEvents keeps its default of false here, so rendering wraps the page in save/restore
	 * and ends with endOfPage.
	 */
	public ContentStreamRenderer(ContentStreamHandler exportDevice,PDFPage page) throws IOException, PDFException {
		device = exportDevice;
		if (device instanceof PageProcessor){
			parser = new RedactableContentStream(page, exportDevice);
		}else{
			parser = new ContentStreamParser(page, exportDevice);

		}
	}

	void renderContentStream() {
		// The flag is reset here so that a renderer stopped earlier can run again.
		running = true;
		// An absent or empty stream still ends the page for the device, unless page events are
		// skipped.
		if(parser == null || parser.isContentsEmpty()) {
			if(!skipPageEvents)
			device.endOfPage();
			return;
		}
		// Reusing the stack means operands left over from a previous run must be cleared first.
		if(operandStack == null)
			operandStack = new Stack();
		else
			operandStack.clear();

		if(!skipPageEvents)
		processSaveGraphicsState();
		int op = 0;
		String token = "";
		// If the first read fails, the error is reported and the page is closed without entering
		// the loop.
		try {
			token = parser.readToken();
		} catch (Exception e) {
			device.sendRenderError(e);
			if(!skipPageEvents)
			device.endOfPage();
			return;
		}
		// An empty token marks the end of the stream.
		while(!token.equals("") && running){
			try{
				try {
					// Any exception from an operator is reported and the next token is still read,
					// so one bad operator does not end the page. This covers EmptyStackException
					// when operands are missing and NumberFormatException for a non-numeric
					// operand.
					op = ContentOperators.getOperatorVal(token);
					dispatchOperator(op,token);
				} catch(Exception e ) {
					device.sendRenderError(e);
					// skip any unimplemented operation, so continue the loop
				}
				token = parser.readToken();
			}catch (OutOfMemoryError e) {
				device.sendRenderError(e);
				// catch OOM and end the loop, as the token was not advanced
				token = "";
			}catch (Throwable t) {
				device.sendRenderError(t);
				// catch all other exceptions and end the loop, as the token was not advanced
				token = "";
			}

		}
		// This restore balances the save pushed before the loop.
		if(!skipPageEvents)
		try {
			processRestoreGraphicsState();
		} catch (Exception e) {
			device.sendRenderError(e);
		}
		if(!skipPageEvents)
		device.endOfPage();
		// Rewinds the parser so the same stream can be rendered again.
		parser.reset();
	}

	/**
	 * The integer from ContentOperators selects a handler. The values routed to processOther only
	 * discard pending operands. Any unrecognised token, including numbers and names, falls to
	 * default and is pushed as an operand.
	 */
	private void dispatchOperator(int op,String token) throws Exception {
		switch(op){
		case 1:
		case 3:
		case 4:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 73:	processOther(); break;
		case 2:	processInlineImage_BI(); break;
		case 6:	processSetCharWidth_d0(); break;
		case 7:	processSetChachedevice_d1(); break;
		case 13:	processBeginText(); break;
		case 14:	processEndText(); break;
		case 15:	processTransformation_Td(); break;
		case 16:	processTransformation_TLeadTD(); break;
		case 17:	processTextMatrix(); break;
		case 18:	processTextLead_TL(); break;
		case 19:	processTransformationMatrix(); break;
		case 20:	processTextRenderMode_Tr(); break;
		case 21:	processTextFont_Tf(); break;
		case 22:	processShowText(token); break;
		case 23:	processShowText(token); break;
		case 24:	processShowText(token); break;
		case 26:	processBrushColor_rg(); break;
		case 27:	processPenColor_RG(); break;
		case 28:	processBrushColor_g(); break;
		case 29:	processPenColor_G(); break;
		case 30:	processPenWidth(); break;
		case 31:	processColorSpace_CS_Stroke(); break;
		case 32:	processColorSpace_cs(); break;
		case 33:	processColorSpace_SC(); break;
		case 34:	processColorSpace_sc_Fill(); break;
		case 35:	processSaveGraphicsState(); break;
		case 36:	processRestoreGraphicsState(); break;
		case 37:	processRectangleTo(); break;
		case 38:	processPath_n(); break;
		case 39:	processPath_h(); break;
		case 40:	processFill(); break;
		case 41:	processFill(); break;
		case 42:	processFillWithEvenOdd(); break;
		case 43:	processMoveTo(); break;
		case 44:	processLineTo(); break;
		case 45:	processXObject(); break;
		case 46:	processFillStrokePathWinding(); break;
		case 47:	processFillStrokePath_b(); break;
		case 48:	processFillStrokePath_Even(); break;
		case 49:	processFillAndStrokeEven(); break;
		case 50:	processTextCharSpace_Tc(); break;
		case 51:	processStroke(token); break;
		case 52:	processStroke(token); break;
		case 53:	processCurveTo_c(); break;
		case 54:	processCurveTo_y(); break;
		case 55:	processCurveTo_v(); break;
		case 56:	processHorzScaling_Tz(); break;
		case 57:	processPenColor_K(); break;
		case 58:	processBrushColor_k(); break;
		case 59:	processColorSpace_SC(); break;
		case 60:	processColorSpace_sc_Fill(); break;
		case 61:	processTransformation_TAsterix(); break;
		case 62:	processWordSpace(); break;
		case 63:	processLineJoinStyle(); break;
		case 64:	processLineCapStyle(); break;
		case 65:	processClippingWinding(); break;
		case 66:	processClippingAlternate(); break;
		case 67:	processDashPattern(); break;
		case 68:	processMiterLimit(); break;
		case 69:	processPathFlatness(); break;
		case 70:	processGraphicalState_gs(); break;
		case 71:	processTextRise_Ts(); break;
		case 72:	processShadingPattern_sh(); break;

		default : 
			// other tokens or unsupported operators ;
			pushToken(token);
		}
	}

	/**
	 * Operands come off the stack in reverse of their written order. For "1 2 3 4" followed by
	 * this operator, y2=4, x2=3, y1=2 and x1=1.
	 */
	public void processCurveTo_y() {
		float	y2 = Float.parseFloat(popToken()),
		x2 = Float.parseFloat(popToken()),
		y1 = Float.parseFloat(popToken()),
		x1 = Float.parseFloat(popToken());
		device.curveTo_y(x1, y1, x2, y2);

	}

	public void processFillWithEvenOdd() {
		device.fillPathUsingEvenOddRule();

	}

	public void processColorSpace_CS_Stroke() throws IOException, PDFException {
		String cs = popToken();
		device.updateColorSpaceForStroke(cs);
	}

	public void processColorSpace_cs() throws IOException, PDFException{
		String cs = popToken();
		device.updateColorSpaceForFill(cs);
	}

	public void processBrushColor_k() {
		float k = Float.parseFloat(popToken()),
		y = Float.parseFloat(popToken()),
		m = Float.parseFloat(popToken()),
		c = Float.parseFloat(popToken());

		device.updateFillColor_cmyk(c,m,y,k);	

	}

	public void processFillStrokePath_Even() {
		device.closeFillStrokePathUsingEvenOddRule();

	}

	public void processTransformation_TAsterix() {
		device.moveToStartOfNextLine();
	}

	public void processGraphicalState_gs() throws IOException, PDFException {
		String sDict = popToken();

		device.updateFromExtGraphicsStateDict(sDict);
	}

	public void processClippingWinding() {
		device.clipPathUsingNonZeroWindingRule();
	}

	public void processMiterLimit() {
		double miterLimit = Double.parseDouble(popToken());
		device.updateMiterLimit(miterLimit);
	}

	public void processFillStrokePathWinding() {
		device.fillStrokePathUsingNonZeroWindingRule();
	}

	/**
	 * Throws EmptyStackException when an operator has fewer operands than it needs; the render
	 * loop reports this and carries on.
	 */
	public String popToken() {
		return (String)operandStack.pop();
	}

	/**
	 * Takes every pending operand rather than a fixed count, since the number of colour components
	 * varies. Filling the array from the end keeps written order, so stack 0.1 0.2 0.3 gives [0.1,
	 * 0.2, 0.3].
	 */
	public void processColorSpace_sc_Fill() {
		String[] operandArray = new String[operandStack.size()];
		int i = operandStack.size()-1;
		while(!operandStack.isEmpty()){

			operandArray[i--] = popToken();

		}
		device.updateColorSpaceForFill_sc(operandArray);
	}

	public void processXObject() throws IOException, PDFException {
		String name = popToken();
		device.drawXObject(name);

	}

	public void processTextLead_TL() {
		float textLead = Float.parseFloat(popToken());
		device.updateTextLead(textLead);
	}

	/**
	 * Six operands are popped last-first, so their written order is wx wy x1 y1 x2 y2.
	 */
	public void processSetChachedevice_d1() {
		float y2 = Float.parseFloat(popToken()),
		x2 = Float.parseFloat(popToken()),
		y1 = Float.parseFloat(popToken()),
		x1 = Float.parseFloat(popToken()),
		wy = Float.parseFloat(popToken()),
		wx = Float.parseFloat(popToken());

		device.setChachedevice_d1(wx, wy, x1, y1, x2, y2);		
	}

	public void processSaveGraphicsState() {
		device.saveGraphicsState();
	}

	/**
	 * The operator token is passed on so the device can tell apart the text-showing variants that
	 * share this handler. The single popped operand is the raw string or array text.
	 */
	public void processShowText(String token) throws PDFException, IOException {
		String arrStr = popToken();
		device.showText(arrStr,token);
	}




	public void processPathFlatness() {
		float flatness = Float.parseFloat(popToken());
		device.updateFlatness(flatness);
	}

	public void processPenColor_RG() {
		float b = Float.parseFloat(popToken()),
		g = Float.parseFloat(popToken()),
		r = Float.parseFloat(popToken());
		device.updateStrokeColor_RGB(r,g,b);

	}

	/**
	 * Drains the stack the same way as processColorSpace_sc_Fill, but the result goes to the
	 * stroke colour space.
	 */
	public void processColorSpace_SC() {
		String[] operandArray = new String[operandStack.size()];
		int i = operandStack.size()-1;
		while(!operandStack.isEmpty()){

			operandArray[i--] = popToken();

		}
		device.updateColorSpaceForStroke_SC(operandArray);

	}

	public void processFillStrokePath_b() {
		device.closeFillStrokePathUsingNonZeroWindingRule();

	}

	public void processTransformation_Td() {
		float ty = Float.parseFloat(popToken()),
		tx = Float.parseFloat(popToken());
		device.updateTextPosition(tx,ty);
	}

	public void processRestoreGraphicsState() throws IOException, PDFException{
		device.restoreGraphicsState();
	}

	public void processLineTo() {
		float y = Float.parseFloat(popToken()),
		x = Float.parseFloat(popToken());
		device.lineTo(x,y);

	}

	public void processSetCharWidth_d0() {
		float wy = Float.parseFloat(popToken()),
		wx = Float.parseFloat(popToken());
		device.setCharWidth_d0(wx,wy);	
	}

	public void processClippingAlternate() {
		device.clipPathUsingEvenOddRule();
	}

	public void processPenColor_G() {
		float g = Float.parseFloat(popToken());
		device.updateStrokeColor_GRAY(g);
	}

	public void processPenWidth() {
		double w = Double.parseDouble(popToken());
		device.updatePenWidth(w);
	}

	public void processEndText() {
		device.endText();
	}

	/**
	 * The size is the last operand, so it pops first and the font name comes next. For a name
	 * followed by 12, fontSize is 12 and fontName is the earlier token.
	 */
	public void processTextFont_Tf() throws IOException, PDFException {
		float fontSize = Float.parseFloat(popToken());
		String fontName = popToken();
		device.updateTextFont(fontName, fontSize);
	}

	public void pushToken(String token) {
		operandStack.push(token);
	}

	public void processBrushColor_rg() {
		float b = Float.parseFloat(popToken()),
		g = Float.parseFloat(popToken()),
		r = Float.parseFloat(popToken());
		device.updateFillColor_rgb(r,g,b);
	}

	/**
	 * This only clears the flag. The loop checks it before handling the next token, and
	 * renderContentStream sets it back to true on its next call.
	 */
	void stopRendering() {
		running = false;
	}

	/**
	 * The six values pop from f down to a, which restores the written order a b c d e f.
	 */
	public void processTextMatrix() {
		float f = Float.parseFloat(popToken()),
		e = Float.parseFloat(popToken()),
		d = Float.parseFloat(popToken()),
		c = Float.parseFloat(popToken()),
		b = Float.parseFloat(popToken()),
		a = Float.parseFloat(popToken());

		device.updateTextMatrix(a,b,c,d,e,f);
	}

	/**
	 * In both branches the parser is advanced past the image data before the next token is read.
	 */
	public void processInlineImage_BI() throws IOException, PDFException{
		if (skipInlineImageData){
			parser.skipInlineImageBytes();
		}else{
			byte[] bytes = parser.getInlineImageBytes(); 
			device.drawInlineImage(bytes);
		}
	}

	public void processPath_n() {
		device.clipPath();
	}

	public void processPath_h() {
		device.closePath();
	}

	public void processShadingPattern_sh() {
		String name = popToken();
		device.updateShadingPattern(name);
	}

	/**
	 * The written order is x y width height, so height pops first.
	 */
	public void processRectangleTo() {
		double h = Double.parseDouble(popToken());
		double w = Double.parseDouble(popToken());
		double y = Double.parseDouble(popToken());
		double x = Double.parseDouble(popToken());
		device.rectangleTo(x,y,w,h);

	}

	public void processFillAndStrokeEven() {
		device.fillStrokePathUsingEvenOddRule();

	}

	public void processLineJoinStyle() {
		int lineJoin = Integer.parseInt(popToken());
		device.updateLineJoinStyle(lineJoin);

	}

	/**
	 * The phase pops first, then the dash array. Both go to the device as raw token text without
	 * parsing.
	 */
	public void processDashPattern() {
		String dashPhase = popToken(),
		dashArray = popToken();
		device.updateDashPattern(dashArray,dashPhase);
	}

	public void processLineCapStyle() {
		int lineCap = Integer.parseInt(popToken());
		device.updateLineCapStyle(lineCap);
	}	

	public void processTextCharSpace_Tc() {
		float textCharSpace = Float.parseFloat(popToken());
		device.updateTextCharSpace(textCharSpace);
	}

	/**
	 * The operator token is forwarded because both stroke variants share this method.
	 */
	public void processStroke(String token) {
		device.strokePath(token);

	}

	public void processCurveTo_c() {
		float y3 = Float.parseFloat(popToken()),
		x3 = Float.parseFloat(popToken()),
		y2 = Float.parseFloat(popToken()),
		x2 = Float.parseFloat(popToken()),
		y1 = Float.parseFloat(popToken()),
		x1 = Float.parseFloat(popToken());
		
		device.curveTo_c(x1, y1, x2, y2, x3, y3);

	}

	/**
	 * Takes only four operands, which the device receives as the second control point and the end
	 * point.
	 */
	public void processCurveTo_v() {
		float		y3 = Float.parseFloat(popToken()),
		x3 = Float.parseFloat(popToken()),
		y2 = Float.parseFloat(popToken()),
		x2 = Float.parseFloat(popToken());
		
		device.curveTo_v(x2, y2, x3, y3);
	}

	public void processFill() {
		device.fillPath();

	}

	public void processHorzScaling_Tz() {
		float textHScaling = Float.parseFloat(popToken());
		device.updateTextHorizontalScale(textHScaling);
	}

	public void processPenColor_K() {
		float k = Float.parseFloat(popToken()),
		y = Float.parseFloat(popToken()),
		m = Float.parseFloat(popToken()),
		c = Float.parseFloat(popToken());
		device.updateStrokeColor_CMYK(c,m,y,k);

	}

	public void processBrushColor_g() {
		float g = Float.parseFloat(popToken());
		device.updateFillColor_gray(g);
	}

	public void processTextRenderMode_Tr() {
		int textRenderMode = Integer.parseInt(popToken());
		device.updateTextRenderMode(textRenderMode);
	}

	public void processTextRise_Ts() {
		float textRise = Float.parseFloat(popToken());
		device.updateTextRise(textRise);

	}

	public void processWordSpace() {
		float wordSpace = Float.parseFloat(popToken());
		device.updateTextWordSpace(wordSpace);
	}

	/**
	 * Discards all pending operands for the operators mapped here.
	 */
	public void processOther() {
		operandStack.clear();
	}

	public void processBeginText() {
		device.beginText();

	}

	public void processTransformation_TLeadTD() {
		float		ty = Float.parseFloat(popToken()),
		tx = Float.parseFloat(popToken());
		device.updateTextPositionAndSetLeading(tx,ty);
	}

	public void processTransformationMatrix() {
		float f = Float.parseFloat(popToken()),
		e = Float.parseFloat(popToken()),
		d = Float.parseFloat(popToken()),
		c = Float.parseFloat(popToken()),
		b = Float.parseFloat(popToken()),
		a = Float.parseFloat(popToken());
		device.updateCM(a,b,c,d,e,f);	
	}

	public void processMoveTo() {
		float y = Float.parseFloat(popToken()),
		x = Float.parseFloat(popToken());
		device.moveTo(x,y);

	}
}
