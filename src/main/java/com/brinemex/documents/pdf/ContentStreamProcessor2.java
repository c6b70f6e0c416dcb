/*
 * Runs a content stream as a loop of tokens. Each token goes through
 * ContentOperators.getOperatorVal. Ids without a case push the token onto operandStack, and the
 * other ids go to a process method that pops its operands and calls the matching G method on
 * device. In page mode the run is wrapped in a save and restore of graphics state and ends with
 * endOfPage. With fromContentBytes set, neither the wrapper nor endOfPage is used. The volatile
 * running flag lets stopProcessing end the loop before the next token.
 */
package com.brinemex.documents.pdf;

import java.io.IOException;
import java.util.Stack;

class ContentStreamProcessor2 {
	/**
	 * Receives every state change and drawing call made by the process methods. It also receives
	 * each error the loop catches.
	 */
	G device;
	ContentStreamParser parser;
	/**
	 * Created or cleared at the start of processContentStream, so pushToken and the pops depend on
	 * that call having run.
	 */
	private Stack operandStack;
	/**
	 * When true, inline image data is skipped in the parser instead of being decoded and drawn.
	 */
	boolean skipInlineImages;
	/**
	 * Set only by the byte-array constructor. It turns off the save and restore wrapper and the
	 * endOfPage calls.
	 */
	boolean fromContentBytes;
	volatile boolean running = true;

	public void processPathFlatness() {
		// Float.parseFloat throws NumberFormatException on a token that is not a number.
		// processContentStream reports it and goes on to the next token.
		float flatVal = Float.parseFloat(popToken());
		device.updateFlatness(flatVal);
	}

	public void processXObject() throws IOException, PDFException {
		String name = popToken();
		device.drawXObject(name);
	}

	public void processColorSpace_CS_Stroke() throws IOException, PDFException {
		String name = popToken();
		device.updateColorSpaceForStroke(name);
	}

	public void processStroke(String opString) {
		device.strokePath(opString);
	}

	public void processColorSpace_SC() {
		// Takes the whole operand stack rather than a fixed count and fills the array from the
		// end, so the colors keep push order. For example, pushes 0.1, 0.2, 0.3 give
		// colors[2]=0.3, then 0.2, then {0.1,0.2,0.3}. An empty stack gives an empty array.
		String[] colors = new String[operandStack.size()];
		int i = operandStack.size() - 1;

		while (!operandStack.isEmpty()) {
			colors[i] = popToken();
			i--;
		}
		device.updateColorSpaceForStroke_SC(colors);
	}

	public void processTransformation_Td() {
		// Operands come off in reverse push order. For "10 20 Td", ty is 20 and tx is 10.
		float ty = Float.parseFloat(popToken());
		float tx = Float.parseFloat(popToken());
		device.updateTextPosition(tx, ty);
	}

	public void processTextRise_Ts() {
		float rise = Float.parseFloat(popToken());
		device.updateTextRise(rise);
	}

	public void processPath_h() {
		device.closePath();
	}

	public void processPenColor_RG() {
		float b = Float.parseFloat(popToken());
		float g = Float.parseFloat(popToken());
		float r = Float.parseFloat(popToken());
		device.updateStrokeColor_RGB(r, g, b);
	}

	public String popToken() {
		// The stack holds only Strings pushed by pushToken. An operator with too few operands gets
		// EmptyStackException, which the loop reports as an ordinary Exception.
		return (String) operandStack.pop();
	}

	public void processTransformationMatrix() {
		// Popped f down to a, so "1 0 0 1 50 100 cm" gives a=1, b=0, c=0, d=1, e=50, f=100.
		float f = Float.parseFloat(popToken());
		float e = Float.parseFloat(popToken());
		float d = Float.parseFloat(popToken());
		float c = Float.parseFloat(popToken());
		float b = Float.parseFloat(popToken());
		float a = Float.parseFloat(popToken());
		device.updateCM(a, b, c, d, e, f);
	}

	public void processRectangleTo() {
		double height = Double.parseDouble(popToken());
		double width = Double.parseDouble(popToken());
		double y = Double.parseDouble(popToken());
		double x = Double.parseDouble(popToken());
		device.rectangleTo(x, y, width, height);
	}

	public void processCurveTo_y() {
		// The pop order is c1y, c1x, x2, y2. With pushes p1 p2 p3 p4 the call gets (y2,x2,c1x,c1y)
		// = (p1,p2,p3,p4), so device sees the operands in push order.
		float c1y = Float.parseFloat(popToken());
		float c1x = Float.parseFloat(popToken());
		float x2 = Float.parseFloat(popToken());
		float y2 = Float.parseFloat(popToken());
		device.curveTo_y(y2, x2, c1x, c1y);
	}

	// -------------------------------------------------------------------------
	// Parse Content stream.
	// -------------------------------------------------------------------------
	void processContentStream() {
		// Reset so a stopProcessing call from an earlier run does not stop this one at once.
		running = true;
		// A null parser or empty contents skip all parsing and only end the page in page mode.
		if(parser != null && !parser.isContentsEmpty()) {
			// An empty token is the end-of-stream signal for the loop below.
			String token = "";
			int operator = 0;

			if (operandStack == null) {
				operandStack = new Stack();
			} else {
				operandStack.clear();
			}

			if (!fromContentBytes) {
				// Saving state here and restoring it after the loop keeps the stream's unbalanced
				// state changes from reaching what follows.
				processSaveGraphicsState();
			}

			try {
				// If even the first read fails, the error is reported and the page ended, without
				// the restore or parser.reset that a full pass gets.
				token = parser.readToken();
			} catch (Exception e1) {
				device.sendRenderError(e1);
				if(!fromContentBytes) {
					device.endOfPage();
				}
				return;
			}

			// Process the full content stream.
			while (!token.equals("") && running) {
				try {
					// The inner catch reports any Exception from a single operator, such as a bad
					// number or a missing operand, and parsing goes on with the next token.
					try {
						// Translate token to a operator ID.
						operator = ContentOperators.getOperatorVal(token);

						dispatchOperator(operator, token);

					} catch (Exception e) {
						device.sendRenderError(e);
					}
					// The read is outside the inner try, so an Exception from readToken reaches
					// the Throwable handler and ends the loop.
					token = parser.readToken();
				} catch (OutOfMemoryError e) {// Don't rethrow this
					device.sendRenderError(e);
					token = ""; // the token was not advanced: end the loop
				} catch (Throwable e) {
					device.sendRenderError(e);
					token = ""; // the token was not advanced: end the loop
				}
			}

			if (!fromContentBytes) {
				try {
					processRestoreGraphicsState();
				} catch (Exception e) {
					device.sendRenderError(e);
				}
			}
			if(!fromContentBytes) {
				device.endOfPage();
			}
			// Runs after every completed pass in both modes.
			parser.reset();
		} else {
			if(!fromContentBytes) {
				device.endOfPage();
			}
		}
	}

	public void processWordSpace() {
		float wordSpace = Float.parseFloat(popToken());
		device.updateTextWordSpace(wordSpace);
	}

	public void processTextRenderMode_Tr() {
		// parseInt rejects decimal tokens such as "1.0", and the loop then reports the operator as
		// an error.
		int mode = Integer.parseInt(popToken());
		device.updateTextRenderMode(mode);
	}

	public void processShadingPattern_sh() {
		String shName = popToken();
		device.updateShadingPattern(shName);
	}

	public void processTextLead_TL() {
		float leading = Float.parseFloat(popToken());
		device.updateTextLead(leading);
	}

	public void processCurveTo_v() {
		float y = Float.parseFloat(popToken());
		float x = Float.parseFloat(popToken());
		float c2y = Float.parseFloat(popToken());
		float c2x = Float.parseFloat(popToken());
		device.curveTo_v(c2x, c2y, x, y);
	}

	public void processColorSpace_cs() throws IOException, PDFException {
		String name = popToken();
		device.updateColorSpaceForFill(name);
	}

	public void processFill() {
		device.fillPath();
	}

	public void processHorzScaling_Tz() {
		float tz = Float.parseFloat(popToken());
		device.updateTextHorizontalScale(tz);
	}

	public void processOther() {
		// Drops all pending operands for ids that take no action, so their operands cannot feed
		// the next operator.
		operandStack.clear();
	}

	public void processBrushColor_k() {
		float k = Float.parseFloat(popToken());
		float y = Float.parseFloat(popToken());
		float m = Float.parseFloat(popToken());
		float c = Float.parseFloat(popToken());
		device.updateFillColor_cmyk(c, m, y, k);
	}

	public void processBeginText() {
		device.beginText();
	}

	public void processRestoreGraphicsState() throws IOException, PDFException {
		device.restoreGraphicsState();
	}

	private void dispatchOperator(int operator, String token) throws Exception {
		// Several ids share one handler: 22 to 24 for text, 40 and 41 for fill, 51 and 52 for
		// stroke, 33 and 59, 34 and 60. Text and stroke get the raw token so device can tell the
		// variants apart.
		switch (operator) {
		case 1:
		case 3:
		case 4:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 73:
			processOther();
			break;
		case 2:
			processInlineImage_BI();
			break;
		case 6:
			processSetCharWidth_d0();
			break;
		case 7:
			processSetChachedevice_d1();
			break;
		case 13:
			processBeginText();
			break;
		case 14:
			processEndText();
			break;
		case 15:
			processTransformation_Td();
			break;
		case 16:
			processTransformation_TLeadTD();
			break;
		case 17:
			processTextMatrix();
			break;
		case 18:
			processTextLead_TL();
			break;
		case 19:
			processTransformationMatrix();
			break;
		case 20:
			processTextRenderMode_Tr();
			break;
		case 21:
			processTextFont_Tf();
			break;
		case 22:
			processShowText(token);
			break;
		case 23:
			processShowText(token);
			break;
		case 24:
			processShowText(token);
			break;
		case 26:
			processBrushColor_rg();
			break;
		case 27:
			processPenColor_RG();
			break;
		case 28:
			processBrushColor_g();
			break;
		case 29:
			processPenColor_G();
			break;
		case 30:
			processPenWidth();
			break;
		case 31:
			processColorSpace_CS_Stroke();
			break;
		case 32:
			processColorSpace_cs();
			break;
		case 33:
			processColorSpace_SC();
			break;
		case 34:
			processColorSpace_sc_Fill();
			break;
		case 35:
			processSaveGraphicsState();
			break;
		case 36:
			processRestoreGraphicsState();
			break;
		case 37:
			processRectangleTo();
			break;
		case 38:
			processPath_n();
			break;
		case 39:
			processPath_h();
			break;
		case 40:
			processFill();
			break;
		case 41:
			processFill();
			break;
		case 42:
			processFillWithEvenOdd();
			break;
		case 43:
			processMoveTo();
			break;
		case 44:
			processLineTo();
			break;
		case 45:
			processXObject();
			break;
		case 46:
			processFillStrokePathWinding();
			break;
		case 47:
			processFillStrokePath_b();
			break;
		case 48:
			processFillStrokePath_Even();
			break;
		case 49:
			processFillAndStrokeEven();
			break;
		case 50:
			processTextCharSpace_Tc();
			break;
		case 51:
			processStroke(token);
			break;
		case 52:
			processStroke(token);
			break;
		case 53:
			processCurveTo_c();
			break;
		case 54:
			processCurveTo_y();
			break;
		case 55:
			processCurveTo_v();
			break;
		case 56:
			processHorzScaling_Tz();
			break;
		case 57:
			processPenColor_K();
			break;
		case 58:
			processBrushColor_k();
			break;
		case 59:
			processColorSpace_SC();
			break;
		case 60:
			processColorSpace_sc_Fill();
			break;
		case 61:
			processTransformation_TAsterix();
			break;
		case 62:
			processWordSpace();
			break;
		case 63:
			processLineJoinStyle();
			break;
		case 64:
			processLineCapStyle();
			break;
		case 65:
			processClippingWinding();
			break;
		case 66:
			processClippingAlternate();
			break;
		case 67:
			processDashPattern();
			break;
		case 68:
			processMiterLimit();
			break;
		case 69:
			processPathFlatness();
			break;
		case 70:
			processGraphicalState_gs();
			break;
		case 71:
			processTextRise_Ts();
			break;
		case 72:
			processShadingPattern_sh();
			break;
		default:
			// Not an operator: keep it as an operand.
			pushToken(token);
			break;
		}
	}

	public void processPenWidth() {
		double width = Double.parseDouble(popToken());
		device.updatePenWidth(width);
	}

	public void processColorSpace_sc_Fill() {
		String[] colors = new String[operandStack.size()];
		// Mirrors processColorSpace_SC and keeps push order for the fill components.
		int i = operandStack.size() - 1;

		while (!operandStack.isEmpty()) {
			colors[i] = popToken();
			i--;
		}
		device.updateColorSpaceForFill_sc(colors);
	}

	public void processFillAndStrokeEven() {
		device.fillStrokePathUsingEvenOddRule();
	}

	public void processFillWithEvenOdd() {
		device.fillPathUsingEvenOddRule();
	}

	public void processClippingAlternate() {
		device.clipPathUsingEvenOddRule();
	}

	public void processTransformation_TLeadTD() {
		float ty = Float.parseFloat(popToken());
		float tx = Float.parseFloat(popToken());
		device.updateTextPositionAndSetLeading(tx, ty);
	}

	public void processTransformation_TAsterix() {
		device.moveToStartOfNextLine();
	}

	void stopProcessing() {
		running = false;
	}

	public void processInlineImage_BI() throws IOException, PDFException {
		byte[] imageBytes = null;
		// Skipping still moves the parser past the image data, so the tokens after it are read in
		// step.
		if(skipInlineImages) {
			parser.skipInlineImageBytes();
		} else {
			imageBytes = parser.getInlineImageBytes();
			device.drawInlineImage(imageBytes);
		}
	}

	public void processClippingWinding() {
		device.clipPathUsingNonZeroWindingRule();
	}

	public void processLineJoinStyle() {
		int joinStyle = Integer.parseInt(popToken());
		device.updateLineJoinStyle(joinStyle);
	}

	public void processFillStrokePath_Even() {
		device.closeFillStrokePathUsingEvenOddRule();
	}

	public void processShowText(String txtOperator) throws PDFException, IOException {
		// Only one operand is taken, so the text argument must reach the stack as a single token.
		String text = popToken();
		device.showText(text, txtOperator);
	}

	public void processCurveTo_c() {
		// Popped in reverse, so "1 2 3 4 5 6 c" gives x1=1, y1=2, x2=3, y2=4, x3=5, y3=6.
		float y3 = Float.parseFloat(popToken());
		float x3 = Float.parseFloat(popToken());
		float y2 = Float.parseFloat(popToken());
		float x2 = Float.parseFloat(popToken());
		float y1 = Float.parseFloat(popToken());
		float x1 = Float.parseFloat(popToken());
		device.curveTo_c(x1, y1, x2, y2, x3, y3);
	}

	public void processSetChachedevice_d1() {
		// Same six-operand reverse pop as processCurveTo_c. The first two pushed operands become x
		// and y.
		float d6 = Float.parseFloat(popToken());
		float d5 = Float.parseFloat(popToken());
		float d4 = Float.parseFloat(popToken());
		float d3 = Float.parseFloat(popToken());
		float y = Float.parseFloat(popToken());
		float x = Float.parseFloat(popToken());
		device.setChachedevice_d1(x, y, d3, d4, d5, d6);
	}

	public void processFillStrokePath_b() {
		device.closeFillStrokePathUsingNonZeroWindingRule();
	}

	public void processMiterLimit() {
		double limit = Double.parseDouble(popToken());
		device.updateMiterLimit(limit);
	}

	public void processTextCharSpace_Tc() {
		float charSpace = Float.parseFloat(popToken());
		device.updateTextCharSpace(charSpace);
	}

	public void processLineTo() {
		float y = Float.parseFloat(popToken());
		float x = Float.parseFloat(popToken());
		device.lineTo(x, y);
	}

	public void processPath_n() {
		device.clipPath();
	}

	public void processDashPattern() {
		// The phase is pushed last, so it comes off first. The array operand passes on as one
		// unparsed string.
		String phase = popToken();
		String array = popToken();
		device.updateDashPattern(array, phase);
	}

	public void processFillStrokePathWinding() {
		device.fillStrokePathUsingNonZeroWindingRule();
	}

	public void processTextMatrix() {
		// Same order as processTransformationMatrix: the last operand pushed becomes textMatrix_f.
		float textMatrix_f = Float.parseFloat(popToken());
		float textMatrix_e = Float.parseFloat(popToken());
		float textMatrix_d = Float.parseFloat(popToken());
		float textMatrix_c = Float.parseFloat(popToken());
		float textMatrix_b = Float.parseFloat(popToken());
		float textMatrix_a = Float.parseFloat(popToken());
		device.updateTextMatrix(textMatrix_a, textMatrix_b, textMatrix_c, textMatrix_d, textMatrix_e, textMatrix_f);
	}

	public void processMoveTo() {
		float y = Float.parseFloat(popToken());
		float x = Float.parseFloat(popToken());
		device.moveTo(x, y);
	}

	public void processSaveGraphicsState() {
		device.saveGraphicsState();
	}

	public void processGraphicalState_gs() throws IOException, PDFException {
		String name = popToken();
		device.updateFromExtGraphicsStateDict(name);
	}

	public void processBrushColor_rg() {
		float b = Float.parseFloat(popToken());
		float g = Float.parseFloat(popToken());
		float r = Float.parseFloat(popToken());
		device.updateFillColor_rgb(r, g, b);
	}

	public void processLineCapStyle() {
		int capStyle = Integer.parseInt(popToken());
		device.updateLineCapStyle(capStyle);
	}

	public void processPenColor_G() {
		float gray = Float.parseFloat(popToken());
		device.updateStrokeColor_GRAY(gray);
	}

	public ContentStreamProcessor2(G device, PDFPage page) throws IOException, PDFException {
		this.device = device;

		// A PageProcessor device gets a RedactingContentParser, and every other device gets a
		// plain ContentStreamParser.
		if(this.device instanceof PageProcessor) {
			parser = new RedactingContentParser(page,this.device);
		} else {
			parser = new ContentStreamParser(page,this.device);
		}
	}

	public void pushToken(String token) {
		// Fails if processContentStream has not yet created operandStack.
		this.operandStack.push(token);
	}

	public ContentStreamProcessor2(G device,byte[] contentBytes) throws IOException, PDFException {
		this.device = device;
		// Set before the parser is built, so every run from this instance skips the page wrapper
		// and endOfPage.
		this.fromContentBytes = true;
		if(this.device instanceof PageProcessor) {
			parser = new RedactingContentParser(contentBytes,this.device);
		} else {
			parser = new ContentStreamParser(contentBytes,this.device);
		}
	}

	public void processSetCharWidth_d0() {
		float y = Float.parseFloat(popToken());
		float x = Float.parseFloat(popToken());
		device.setCharWidth_d0(x, y);
	}

	public void processPenColor_K() {
		float k = Float.parseFloat(popToken());
		float y = Float.parseFloat(popToken());
		float m = Float.parseFloat(popToken());
		float c = Float.parseFloat(popToken());
		device.updateStrokeColor_CMYK(c, m, y, k);
	}

	public void processTextFont_Tf() throws IOException, PDFException {
		// The size is pushed after the name, so it is popped first.
		float size = Float.parseFloat(popToken());
		String name = popToken();
		device.updateTextFont(name, size);
	}

	public void processBrushColor_g() {
		float gray = Float.parseFloat(popToken());
		device.updateFillColor_gray(gray);
	}

	public void processEndText() {
		device.endText();
	}
}
