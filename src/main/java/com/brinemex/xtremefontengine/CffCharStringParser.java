/*
 * Turns a glyph's Type 1 or CFF charstring program into a java.awt.geom.GeneralPath.
 * getTwoArrLists stores the font tables in fields, removes the leading skipBytes bytes from the
 * named glyph's charstring, and runs decodeCharString. That method reads numbers through getNumber
 * onto the operands stack. On each operator it moves the pen and appends command names and
 * absolute coordinates to two parallel output lists. Subroutine calls are spliced into the byte
 * buffer in place of the call, with enterSubroutine tracking where nested bodies end, and accented
 * glyphs recurse into decodeCharString once per component. getGeneralPath then replays the two
 * lists, and it depends on both lists staying in step.
 */
package com.brinemex.xtremefontengine;

import java.awt.geom.GeneralPath;
import java.awt.geom.IllegalPathStateException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.sf.retrotranslator.runtime.java.lang._Float;
import net.sf.retrotranslator.runtime.java.util.FormatterClosedException_;

class CffCharStringParser {

	private double flexValue;

	/**
	 * X of the last move made outside curve collection, or of the sbw point. Operator 9 appends it
	 * and then sets it to NO_VALUE. Operator 14 refills it after an accent composition only when
	 * it holds NO_VALUE.
	 */
	private double pendingX;

	/**
	 * Y of the same pending point. Operator 9 appends it but, unlike pendingX, does not clear it.
	 */
	private double pendingY;

	/**
	 * Absolute pen position in font units; path operators add their relative operands to it and
	 * copy the result into the output lists. decodeCharString does not reset it; the constructor
	 * starts it at 0 and sbw or accent composition set it explicitly.
	 */
	private double currentX;

	private double currentY;

	/**
	 * Until this is true, only operator 13 and escaped operator 7 take effect; every other
	 * operator passes without changing anything, and its operands stay on the stack. CFF input
	 * sets it at once because there is no width operator to wait for.
	 */
	private boolean widthParsed;

	/**
	 * Running total of declared stems, one per operand pair of a stem operator. Operators 19 and
	 * 20 use it to skip one mask byte per eight stems, rounded up.
	 */
	private int stemCount;

	/**
	 * Charstring handed to the latest decodeCharString call, before any subroutine splicing; a
	 * recursive accent decode overwrites it.
	 */
	byte[] charString;

	/**
	 * Operand stack: numbers are pushed at operandCount, and most operators empty it by setting
	 * operandCount back to 0. A push onto a full stack throws IOException, so its length limits
	 * how many numbers can precede one operator.
	 */
	double[] operands;

	/**
	 * Capacity used when the CFF path reallocates operands at the start of each decode; the
	 * constructor sets it to 100.
	 */
	int stackSize;

	/**
	 * Count of values on operands. Operators 5, 8, 24, 25 and 26 to 31 derive how many segments to
	 * draw from it.
	 */
	int operandCount;

	/**
	 * Next write slot in coords while curve collection is on; a value of 14 means seven points
	 * have been stored.
	 */
	private int coordIndex;

	/**
	 * Read position into operands for the current operator. It is reset to 0 at each operator and
	 * moved past a leading width value or past each consumed group.
	 */
	int argIndex;

	/**
	 * Scratch buffer for the points of the current curve: six floats normally, and sixteen while
	 * curve collection is on.
	 */
	float[] coords;

	/**
	 * Marks pendingX as already emitted; it equals the -1.0 that the constructor starts with.
	 */
	static final int NO_VALUE = -1;

	/**
	 * Deepest nesting of spliced subroutines; enterSubroutine throws IOException beyond it.
	 */
	private static final int MAX_SUBR_DEPTH = 10;

	/**
	 * Type 1 subroutine bodies, indexed directly by the last number before operator 10 or 29.
	 */
	ArrayList<byte[]> subroutines;

	/**
	 * Count of leading bytes dropped from every charstring and subroutine before decoding. For
	 * non-CFF fonts it comes from the private dictionary or defaults to 4; for CFF it is 0.
	 */
	int skipBytes = 0;

	ArrayList<Float> coordinates;

	ArrayList<String> commandsBuffer;

	ArrayList<Float> coordinateCopy;

	ArrayList<String> commandList;

	/**
	 * Glyph name to raw charstring, used for the requested glyph and for the two component glyphs
	 * of an accent composition.
	 */
	Map<String, byte[]> charStrings;

	Map<String, Object> privateDict;
	
	Map<String, Integer> indexMap = new HashMap<String, Integer>();
	
	/**
	 * CFF local subroutine INDEX, called by operator 10 with a bias.
	 */
	OffsetBytesTable localSubrs;
	
	/**
	 * CFF global subroutine INDEX, called by operator 29 with the same bias rule.
	 */
	OffsetBytesTable globalSubrs;
	
	/**
	 * Selects CFF rules: no width operator in the charstring, biased subroutine numbers, and 16.16
	 * fixed values for number byte 255 in getNumber.
	 */
	public boolean isCFFnCFFCID = false;

	boolean debug = false;

	private boolean pendingFlag;

	/**
	 * Interprets one charstring and appends its drawing commands and coordinates to the two lists.
	 * Bytes are read in order: number bytes go onto operands, and operator bytes are dispatched by
	 * code, with 12 as an escape to a second byte. Subroutine calls rewrite the local byte buffer
	 * and len so the body is read inline. Accent operators call this method recursively for each
	 * component glyph into fresh lists, then append those lists here. Operator 14 ends the loop
	 * early.
	 */
	private void decodeCharString(byte[] charStringBytes,
			ArrayList<Float> coordinatesAll, ArrayList<String> commandsAll)
			throws IOException {

		charString = charStringBytes;

		int operator = 0;
		widthParsed = false;
		boolean firstOperator = true;
		boolean pendingFlag = false;
		coordIndex = 0;
		int operatorIndex = -1;
		int currentIndex = 0;
		int savedLength = 0;
		int len = charStringBytes.length;
		int lastNumber = 0;
		argIndex = 0;
		stemCount = 0;
		double minY = 1000000d;
		double maxY = 0.0d;
		double flexPosition = 1000000d;
		boolean inCurve = false;
		// End offsets of the subroutine bodies currently spliced into the buffer, innermost last,
		// with subrDepth of them in use.
		int[] subrEnds = new int[MAX_SUBR_DEPTH];
		int subrDepth = 0;

		// Fresh six-float scratch buffer for this glyph, so points collected by an earlier glyph
		// do not leak in.
		coords = new float[6];
		flexValue = 100000.0;
		if (isCFFnCFFCID){
			operands = new double[stackSize];
			operandCount =0;
			widthParsed = true; //CFF and CFF-CID fonts don't have width in charstring
		}
		// len grows whenever a subroutine body is spliced in. Operator 14 pushes currentIndex past
		// len to stop the loop.
		while (currentIndex < len) {
			// Once reading passes the end of a spliced body, that nesting level is dropped;
			// several levels can end at the same offset.
			while (subrDepth > 0 && currentIndex >= subrEnds[subrDepth - 1]) {
				subrDepth--;
			}
			int b0 = charStringBytes[currentIndex] & 0xFF;
			// Byte 28 and every byte from 32 to 255 start a number; the other bytes from 0 to 31
			// are operators.
			if (b0 > 31 || b0 == 28) { // number...
				// The check runs before getNumber writes, so a full stack throws instead of
				// writing past the array.
				if (operandCount >= operands.length) {
					throw new IOException("Charstring operand stack overflow");
				}
				// savedLength keeps the offset where the last number began. A following subroutine
				// call splices its body in from there, so the subroutine number and the call
				// operator are replaced together.
				savedLength = currentIndex;
				pendingFlag = true;
				currentIndex = getNumber(charStringBytes, currentIndex, operands,
						operandCount, debug);
				// Integer part of the newest operand. It serves as the Type 1 subroutine number
				// and as the 0 to 2 selector for curve collection.
				lastNumber = (int) operands[operandCount];
				operandCount++;
				if (b0 == 28 && debug){
				}
			} else { // command
				operatorIndex++;
				pendingFlag = false;
				// The previous operator is kept so the operator 10 branch can tell whether it
				// directly follows operator 11.
				int savedOperator = operator;
				operator = b0;
				currentIndex++;
				argIndex = 0;
				if (operator == 12) { // escape: the operator is in the next byte
					operator = charStringBytes[currentIndex] & 0xFF;
					currentIndex++;
					if (operator == 7) { // sbw
						double flexReset = 0.0;
						// sbw reads the top three stack values: the top becomes currentX, the next
						// becomes currentY, and the third goes to flexValue. The pending point is
						// set to that position.
						double value = operands[operandCount - 2];
						currentY = value;
						value = operands[operandCount - 1];
						currentX = value;
						pendingX = currentX;
						pendingY = currentY;
						widthParsed = true;
						flexPosition = currentY;
						flexValue = operands[operandCount - 3];
						flexPosition = flexReset;
						operandCount = 0;
					} else if (widthParsed) {
						// Escaped 16 switches curve collection. While collecting with 14 floats
						// stored and a last number of 0, it emits two curves from coords[2..7] and
						// coords[8..13], skipping the first stored point. When not collecting and
						// the last number is 0, 1 or 2, it starts collection into a new 16-float
						// buffer.
						if (operator == 16) {
							if (inCurve && coordIndex == 14 && lastNumber == 0) {
								inCurve = false;
								for (int k = 0; k < 12; k = k + 6) {
									coordinatesAll.add(_Float.valueOf(coords[k + 2]));
									coordinatesAll.add(_Float.valueOf(coords[k + 3]));
									coordinatesAll.add(_Float.valueOf(coords[k + 4]));
									coordinatesAll.add(_Float.valueOf(coords[k + 5]));
									coordinatesAll.add(_Float.valueOf(coords[k + 6]));
									coordinatesAll.add(_Float.valueOf(coords[k + 7]));
									commandsAll.add(XFEException.decodeString(""));
								}
							} else if (!inCurve && (lastNumber >= 0 && lastNumber <= 2)) {
								inCurve = true;
								coordIndex = 0;
								coords = new float[16];
							}
							operandCount = 0;
						} else if (operator == 33) {
							operandCount = 0;
						} else if (operator == 34) { // hflex
							// Uses seven operands to build two curves with the y offset taken only
							// from operands[2]. That offset stays applied through the whole second
							// curve, whose three points all share one y.
							currentX = currentX + operands[0];
							coords[0] = (float) currentX;
							coords[1] = (float) currentY;
							currentX = currentX + operands[1];
							currentY = currentY + operands[2];
							coords[2] = (float) currentX;
							coords[3] = (float) currentY;
							currentX = currentX + operands[3];
							coords[4] = (float) currentX;
							coords[5] = (float) currentY;
							coordinatesAll.add(_Float.valueOf(coords[0]));
							coordinatesAll.add(_Float.valueOf(coords[1]));
							coordinatesAll.add(_Float.valueOf(coords[2]));
							coordinatesAll.add(_Float.valueOf(coords[3]));
							coordinatesAll.add(_Float.valueOf(coords[4]));
							coordinatesAll.add(_Float.valueOf(coords[5]));
							commandsAll.add(XFEException.decodeString(""));
							currentX = currentX + operands[4];
							coords[0] = (float) currentX;
							coords[1] = (float) currentY;
							currentX = currentX + operands[5];
							coords[2] = (float) currentX;
							coords[3] = (float) currentY;
							currentX = currentX + operands[6];
							coords[4] = (float) currentX;
							coords[5] = (float) currentY;
							coordinatesAll.add(_Float.valueOf(coords[0]));
							coordinatesAll.add(_Float.valueOf(coords[1]));
							coordinatesAll.add(_Float.valueOf(coords[2]));
							coordinatesAll.add(_Float.valueOf(coords[3]));
							coordinatesAll.add(_Float.valueOf(coords[4]));
							coordinatesAll.add(_Float.valueOf(coords[5]));
							commandsAll.add(XFEException.decodeString(""));
							operandCount = 0;
						} else if (operator == 35) { // flex
							// The outer loop runs for k = 0 and 6, and each inner pass adds three
							// dx,dy pairs, giving two curves from operands 0 to 11; operand 12 is
							// not read.
							for (int k = 0; k < 12; k = k + 6) {
								for (int p = 0; p < 6; p = p + 2) {
									currentX = currentX + operands[k + p];
									currentY = currentY + operands[k + p + 1];
									coords[p] = (float) currentX;
									coords[p + 1] = (float) currentY;
								}
								coordinatesAll.add(_Float.valueOf(coords[0]));
								coordinatesAll.add(_Float.valueOf(coords[1]));
								coordinatesAll.add(_Float.valueOf(coords[2]));
								coordinatesAll.add(_Float.valueOf(coords[3]));
								coordinatesAll.add(_Float.valueOf(coords[4]));
								coordinatesAll.add(_Float.valueOf(coords[5]));
								commandsAll.add(XFEException.decodeString(""));
							}
							operandCount = 0;
						} else if (operator == 36) { // hflex1
							// Uses nine operands for two curves. y changes at the first two points
							// of the first curve and at the middle point of the second curve; the
							// other points keep the current y.
							currentX = currentX + operands[0];
							currentY = currentY + operands[1];
							coords[0] = (float) currentX;
							coords[1] = (float) currentY;
							currentX = currentX + operands[2];
							currentY = currentY + operands[3];
							coords[2] = (float) currentX;
							coords[3] = (float) currentY;
							currentX = currentX + operands[4];
							coords[4] = (float) currentX;
							coords[5] = (float) currentY;
							coordinatesAll.add(_Float.valueOf(coords[0]));
							coordinatesAll.add(_Float.valueOf(coords[1]));
							coordinatesAll.add(_Float.valueOf(coords[2]));
							coordinatesAll.add(_Float.valueOf(coords[3]));
							coordinatesAll.add(_Float.valueOf(coords[4]));
							coordinatesAll.add(_Float.valueOf(coords[5]));
							commandsAll.add(XFEException.decodeString(""));
							currentX = currentX + operands[5];
							coords[0] = (float) currentX;
							coords[1] = (float) currentY;
							currentX = currentX + operands[6];
							currentY = currentY + operands[7];
							coords[2] = (float) currentX;
							coords[3] = (float) currentY;
							currentX = currentX + operands[8];
							coords[4] = (float) currentX;
							coords[5] = (float) currentY;
							coordinatesAll.add(_Float.valueOf(coords[0]));
							coordinatesAll.add(_Float.valueOf(coords[1]));
							coordinatesAll.add(_Float.valueOf(coords[2]));
							coordinatesAll.add(_Float.valueOf(coords[3]));
							coordinatesAll.add(_Float.valueOf(coords[4]));
							coordinatesAll.add(_Float.valueOf(coords[5]));
							commandsAll.add(XFEException.decodeString(""));
							operandCount = 0;
						} else if (operator == 37) { // flex1
							// The five leading dx,dy pairs are summed to decide the axis of the
							// final operand. For example, sums of 100 and 10 count as horizontal,
							// so the end point gets x plus operands[10] and y back at the start y;
							// otherwise x returns to the start and y moves.
							double sumX = 0.0;
							double sumY = 0.0;
							double startX = currentX;
							double startY = currentY;
							for (int k = 0; k < 10; k = k + 2) {
								sumX = sumX + operands[k];
								sumY = sumY + operands[k + 1];
							}
							boolean horizontal = Math.abs(sumX) > Math.abs(sumY);
							for (int k = 0; k < 6; k = k + 2) {
								currentX = currentX + operands[k];
								currentY = currentY + operands[k + 1];
								coords[k] = (float) currentX;
								coords[k + 1] = (float) currentY;
							}
							coordinatesAll.add(_Float.valueOf(coords[0]));
							coordinatesAll.add(_Float.valueOf(coords[1]));
							coordinatesAll.add(_Float.valueOf(coords[2]));
							coordinatesAll.add(_Float.valueOf(coords[3]));
							coordinatesAll.add(_Float.valueOf(coords[4]));
							coordinatesAll.add(_Float.valueOf(coords[5]));
							commandsAll.add(XFEException.decodeString(""));
							for (int k = 0; k < 4; k = k + 2) {
								currentX = currentX + operands[k + 6];
								currentY = currentY + operands[k + 7];
								coords[k] = (float) currentX;
								coords[k + 1] = (float) currentY;
							}
							if (horizontal) {
								currentX = currentX + operands[10];
								currentY = startY;
							} else {
								currentX = startX;
								currentY = currentY + operands[10];
							}
							coords[4] = (float) currentX;
							coords[5] = (float) currentY;
							coordinatesAll.add(_Float.valueOf(coords[0]));
							coordinatesAll.add(_Float.valueOf(coords[1]));
							coordinatesAll.add(_Float.valueOf(coords[2]));
							coordinatesAll.add(_Float.valueOf(coords[3]));
							coordinatesAll.add(_Float.valueOf(coords[4]));
							coordinatesAll.add(_Float.valueOf(coords[5]));
							commandsAll.add(XFEException.decodeString(""));
							operandCount = 0;
						} else if (operator == 6) { // seac
							String baseAsciiOctalString = "";
							String diaAsciiOctalString = "";
							String baseGlyphName = "";
							String diaGlyphName = "";
							// Operands 1 and 2 give the offset of the second component. Operands 3
							// and 4 are character codes, written in octal as keys into a
							// Properties resource that maps codes to glyph names; code 65, for
							// example, becomes key "101".
							float floatAccentX = (float) operands[argIndex + 1];
							float floatAccentY = (float) operands[argIndex + 2];
							Properties standardStrings = new Properties();
							InputStream in = getClass().getResourceAsStream(XFEException.decodeString(""));
							standardStrings.load(in);

							// An unknown code yields a null name and fails at trim(); a name
							// missing from charStrings fails on the array length.
							baseAsciiOctalString = Integer.toString((int) operands[argIndex + 4], 8);
							diaAsciiOctalString = Integer.toString((int) operands[argIndex + 3], 8);

							baseGlyphName = (String) standardStrings.get(baseAsciiOctalString);
							diaGlyphName = (String) standardStrings.get(diaAsciiOctalString);

							byte[] charStringBytes_base = charStrings.get(baseGlyphName.trim());
							byte[] charStringBytes_dia = charStrings.get(diaGlyphName.trim());
							byte[] tempByteArray_base = charStringBytes_base;
							byte[] tempByteArray_dia = charStringBytes_dia;
							charStringBytes_base = null;
							charStringBytes_base = new byte[tempByteArray_base.length - skipBytes];
							charStringBytes_dia = null;
							charStringBytes_dia = new byte[tempByteArray_dia.length - skipBytes];
							for (int k = 0; k < charStringBytes_dia.length; k++) {
								charStringBytes_dia[k] = tempByteArray_dia[k + skipBytes];//remove leading bytes
							}
							for (int b = 0; b < charStringBytes_base.length; b++) {
								charStringBytes_base[b] = tempByteArray_base[b + skipBytes];//remove leading bytes
							}

							charStringBytes = null;
							charStringBytes = new byte[charStringBytes_base.length + charStringBytes_dia.length];
							// The operand-3 glyph is decoded first, from the current x with y set
							// to 0. The operand-4 glyph is then decoded from the start x plus
							// operands[1], at y operands[2]. The output holds one extra command
							// with a (0,0) pair, then the first glyph's lists, then the second's.
							double startX = currentX;
							currentY = 0.0;
							ArrayList<Float> coordinatesAcc = new ArrayList<Float>();
							ArrayList<String> commandsAcc = new ArrayList<String>();
							decodeCharString(charStringBytes_dia, coordinatesAcc, commandsAcc);
							commandsAll.add(XFEException.decodeString(""));
							coordinatesAll.add(_Float.valueOf(0.0F));
							coordinatesAll.add(_Float.valueOf(0.0F));

							currentX = floatAccentX + startX;
							currentY = floatAccentY;
							ArrayList<Float> coordinatesBase = new ArrayList<Float>();
							ArrayList<String> commandsBase = new ArrayList<String>();
							decodeCharString(charStringBytes_base, coordinatesBase, commandsBase);
							commandsAll.addAll(commandsAcc);
							coordinatesAll.addAll(coordinatesAcc);

							commandsAll.addAll(commandsBase);
							coordinatesAll.addAll(coordinatesBase);
							operandCount = 0;
						} else if (operator == 12) { // div
							// Divides the second value from the top by the top value and leaves
							// the quotient in their place; for example, 10 and 4 become 2.5 with
							// one operand fewer.
							double quotient = operands[operandCount - 2]
									/ operands[operandCount - 1];
							if (operandCount > 0){
								operandCount--;
							}
							operands[operandCount - 1] = quotient;
						} else if (operator == 17) {
							if (operandCount > 0){
								operandCount--;
							}
						} else if (operator == 0) {
							operandCount = 0;
						} else {
							operandCount = 0;
						}
					}
				} else if (operator == 13) { // hsbw
					// hsbw adds the first operand to x and emits one command with the pair (x, 0);
					// the second operand is not read.
					currentX = currentX + operands[0];
					coordinatesAll.add(_Float.valueOf((float) currentX));
					coordinatesAll.add(_Float.valueOf(0.0F));
					commandsAll.add(XFEException.decodeString(""));
					widthParsed = true;
					operandCount = 0;

				} else if(widthParsed && (operator !=0)){

					// Stem hints only add to stemCount: six operands count three stems. Nothing is
					// drawn.
					if ( ((operator == 1) | (operator == 3) | (operator == 18) | (operator == 23)) ) {
						stemCount += operandCount / 2;
						operandCount =0;
					} else if (operator == 4) {
						// While collecting a curve, the moved point is stored in coords instead of
						// being emitted.
						if (inCurve) {

							double dy = operands[argIndex];
							currentY = currentY + dy;

							coords[coordIndex++] = (float) currentX;
							coords[coordIndex++] = (float) currentY;
						} else {
							// On the first operator, two operands mean the first one is a width
							// value, so it is skipped.
							if (firstOperator) {
								if(operandCount == 2) argIndex++;
							}

							currentY = currentY + operands[argIndex];// dy
							coordinatesAll.add(_Float.valueOf((float) currentX));
							coordinatesAll.add(_Float.valueOf((float) currentY));
							commandsAll.add(XFEException.decodeString(""));
							pendingX = currentX;
							pendingY = currentY;
						}
						operandCount = 0;
					} else if (operator == 5) {

						// Draws one line per dx,dy pair; with an odd count, the last operand is
						// left unread.
						for(int p=operandCount/2; p>0; p--){
							currentX = currentX + operands[argIndex];
							currentY = currentY + operands[argIndex+1];

							coordinatesAll.add(_Float.valueOf((float) currentX));
							coordinatesAll.add(_Float.valueOf((float) currentY));
							commandsAll.add(XFEException.decodeString(""));
							argIndex = argIndex + 2;
						}
						operandCount = 0;
					} else if ( ((operator == 6) | (operator == 7)) ) {

						// Alternates the axis on each operand. Operator 6 with a, b, c adds a to
						// x, then b to y, then c to x, giving three lines.
						boolean isX = operator == 6;
						for (int p = 0; p < operandCount; p++) {
							if (isX) {
								currentX = currentX + operands[p];
							} else {
								currentY = currentY + operands[p];
							}
							coordinatesAll.add(_Float.valueOf((float) currentX));
							coordinatesAll.add(_Float.valueOf((float) currentY));
							commandsAll.add(XFEException.decodeString(""));
							isX = !isX;
						}
						operandCount = 0;
					} else if (operator == 8) {
						float[] floatCoords;
						// Draws one curve per group of six relative values, each point building on
						// the one before.
						for (int p = operandCount/6; p > 0; p--) {
							floatCoords = new float[6];
							currentX = currentX + operands[argIndex];
							currentY = currentY + operands[argIndex + 1];

							floatCoords[0] = (float) currentX;
							floatCoords[1] = (float) currentY;

							currentX = currentX + operands[argIndex + 2];
							currentY = currentY + operands[argIndex + 3];

							floatCoords[2] = (float) currentX;
							floatCoords[3] = (float) currentY;

							currentX = currentX + operands[argIndex + 4];
							currentY = currentY + operands[argIndex + 5];

							floatCoords[4] = (float) currentX;
							floatCoords[5] = (float) currentY;

							coordinatesAll.add(_Float.valueOf(floatCoords[0]));
							coordinatesAll.add(_Float.valueOf(floatCoords[1]));
							coordinatesAll.add(_Float.valueOf(floatCoords[2]));
							coordinatesAll.add(_Float.valueOf(floatCoords[3]));
							coordinatesAll.add(_Float.valueOf(floatCoords[4]));
							coordinatesAll.add(_Float.valueOf(floatCoords[5]));
							commandsAll.add(XFEException.decodeString(""));
							argIndex += 6;
						}
						operandCount = 0;
					} else if (operator == 9) {
						// Appends the pending move point once and then marks pendingX as used. If
						// pendingX already holds NO_VALUE, only the y value is appended for the
						// command.
						if (pendingX != NO_VALUE) {
							coordinatesAll.add(_Float.valueOf((float) pendingX));
						}
						coordinatesAll.add(_Float.valueOf((float) pendingY));
						commandsAll.add(XFEException.decodeString(""));
						pendingX = NO_VALUE;

						operandCount = 0;
					} else if ((operator == 10) | (operator == 29)) {
						// In Type 1 input, this form of operator 10 controls curve collection the
						// same way as escaped 16. It applies when the last number is 0 to 2, the
						// previous operator is not 11, and more than five operands are present.
						// Here the two emitted curves come from coords[0..11].
						if (!isCFFnCFFCID && operator == 10 && (lastNumber >= 0 && lastNumber <= 2)
								&& savedOperator != 11 && operandCount > 5) {

							if ((inCurve) && coordIndex == 14 && lastNumber == 0) {
								inCurve = false;
								for (int k = 0; k < 12; k = k + 6) {
									coordinatesAll.add(_Float.valueOf(coords[k]));
									coordinatesAll.add(_Float.valueOf(coords[k + 1]));
									coordinatesAll.add(_Float.valueOf(coords[k + 2]));
									coordinatesAll.add(_Float.valueOf(coords[k + 3]));
									coordinatesAll.add(_Float.valueOf(coords[k + 4]));
									coordinatesAll.add(_Float.valueOf(coords[k + 5]));
									commandsAll.add(XFEException.decodeString(""));
								}

							} else if (!inCurve && (lastNumber >= 0 && lastNumber <= 2)) {
								inCurve = true;
								coordIndex = 0;
								coords = new float[16];
							}
							operandCount = 0;

						} else if (isCFFnCFFCID) {
							OffsetBytesTable sub = null;
							if (operator == 29) {
								sub = globalSubrs;
							} else {
								sub = localSubrs;
							}
							// The bias depends on the subroutine count: below 1240 it is 107,
							// below 33900 it is 1131, and otherwise it is 32768. With 500
							// subroutines, an operand of -107 selects index 0.
							int bias = 0;
							int count = sub == null ? 0 : sub.getCount();
							if(count < 1240) bias = 107;
							else if(count < 33900) bias = 1131;
							else bias = 32768;
							byte[] localsubroutine = null;
							List localbias = null;
							int subIndex = operandCount > 0 ? (int) (bias + operands[operandCount-1]) : -1;
							// An index outside the table, or an empty stack, leaves
							// localsubroutine null, so nothing is spliced.
							if (subIndex >= 0 && subIndex < count) {
								localsubroutine = sub.getBytes(subIndex);
							}
							byte[] rawSubroutine = localsubroutine;
							localsubroutine = null;
							if (rawSubroutine != null && rawSubroutine.length >= skipBytes) {
								localsubroutine = new byte[rawSubroutine.length - skipBytes];
								for (int k = 0; k < localsubroutine.length; k++) {
									localsubroutine[k] = rawSubroutine[k + skipBytes];
								}
							}
							if (localsubroutine != null) {
								// splice the subroutine in place of its number and the call operator
								int available = localsubroutine.length;
								int oldLength = charStringBytes.length;
								int newLength = available + oldLength - 2;
								len = len + available - 2;
								byte[] temp = new byte[newLength];
								System.arraycopy(charStringBytes, 0, temp, 0, savedLength);
								System.arraycopy(localsubroutine, 0, temp, savedLength, available);
								System.arraycopy(charStringBytes, currentIndex,
										temp, savedLength + available,
										oldLength - currentIndex);
								subrDepth = enterSubroutine(subrEnds, subrDepth,
										currentIndex, savedLength, available);
								charStringBytes = temp;
								currentIndex = savedLength;
								// Pops the subroutine number so the body does not see it as one of
								// its own operands.
								if (operandCount > 0){
									operandCount --;
								}
							}
						} else {
							try {
								if (operator == 10) {
									lastNumber += 0;
								} else {
									lastNumber += 0;
								}
								byte[] localsubroutine = null;
								// Type 1 numbers are used unbiased; a number outside the list
								// leaves nothing to splice.
								if (lastNumber >= 0 && lastNumber < subroutines.size()) {
									if (operator == 10) {
										localsubroutine = subroutines.get(lastNumber);
									} else {
										localsubroutine = subroutines.get(lastNumber);
									}
								}
								byte[] rawSubroutine = localsubroutine;
								localsubroutine = null;
								if (rawSubroutine != null && rawSubroutine.length >= skipBytes) {
									localsubroutine = new byte[rawSubroutine.length - skipBytes];
									for (int k = 0; k < localsubroutine.length; k++) {
										localsubroutine[k] = rawSubroutine[k + skipBytes];//remove leading bytes
									}
								}
								if (localsubroutine != null) {
									int available = localsubroutine.length;
									int oldLength = charStringBytes.length;
									int newLength = available + oldLength - 2;
									len = len + available - 2;
									byte[] temp = new byte[newLength];
									System.arraycopy(charStringBytes, 0, temp, 0, savedLength);
									System.arraycopy(localsubroutine, 0, temp, savedLength, available);
									System.arraycopy(charStringBytes, currentIndex,
											temp, savedLength + available,
											oldLength - currentIndex);
									subrDepth = enterSubroutine(subrEnds, subrDepth,
											currentIndex, savedLength, available);
									charStringBytes = temp;
									currentIndex = savedLength;
									if (operandCount > 0){
										operandCount --;
									}
								}
							} catch (NullPointerException e) {}
						}
					} else if (operator == 11) {

					} else if (operator == 14) {
						// Five operands mean a leading width value, which is skipped so four
						// accent operands remain.
						if (operandCount == 5) { // Has CID for BBox?
							operandCount--;
							argIndex++;
						}

						// With four operands, operator 14 composes an accent. The first two
						// operands are offsets from the current point, and the last two are
						// character codes looked up in octal as in the escaped form.
						if (operandCount == 4) {
							String baseAsciiOctalString = "";
							String diaAsciiOctalString = "";
							String baseGlyphName = "";
							String diaGlyphName = "";

							float floatAccentX = (float) (currentX + operands[argIndex]);
							float floatAccentY = (float) (currentY + operands[argIndex + 1]);

							Properties standardStrings = new Properties();
				            InputStream in = getClass().getResourceAsStream(XFEException.decodeString(""));
				            standardStrings.load(in);

				            baseAsciiOctalString = Integer.toString(
				            		(int) operands[argIndex + 3], 8);
				            diaAsciiOctalString = Integer.toString(
				            		(int) operands[argIndex + 2], 8);

				            baseGlyphName = (String) standardStrings.get(baseAsciiOctalString);
				            diaGlyphName = (String) standardStrings.get(diaAsciiOctalString);
				            currentX = 0.0;
				            currentY = 0.0;
				            byte[] charStringBytes_base = charStrings
									.get(baseGlyphName.trim());
							byte[] charStringBytes_dia = charStrings
									.get(diaGlyphName.trim());
							byte[] tempByteArray_base = charStringBytes_base;
							byte[] tempByteArray_dia = charStringBytes_dia;
							charStringBytes_base = null;
							charStringBytes_base = new byte[tempByteArray_base.length
							                               						- skipBytes];
							charStringBytes_dia = null;
							charStringBytes_dia = new byte[tempByteArray_dia.length
							                               					- skipBytes];
							for (int k = 0; k < charStringBytes_dia.length; k++) {
								charStringBytes_dia[k] = tempByteArray_dia[k
								                                           						+ skipBytes];// remove leading bytes
							}
							for (int b = 0; b < charStringBytes_base.length; b++) {
								charStringBytes_base[b] = tempByteArray_base[b
								                                             							+ skipBytes];// remove leading bytes
							}

							charStringBytes = null;
							charStringBytes = new byte[charStringBytes_base.length
							                           						+ charStringBytes_dia.length];
							ArrayList<Float> coordinatesAcc = new ArrayList<Float>();
							ArrayList<String> commandsAcc = new ArrayList<String>();
							decodeCharString(charStringBytes_dia,
									coordinatesAcc, commandsAcc);
							// Two commands are added here but only one coordinate pair, the accent
							// position; the component lists follow.
							commandsAll.add(XFEException.decodeString(""));
							commandsAll.add(XFEException.decodeString(""));

							coordinatesAll.add(_Float.valueOf(floatAccentX));
							coordinatesAll.add(_Float.valueOf(floatAccentY));
							currentX = floatAccentX;
							currentY =  floatAccentY;

							ArrayList<Float> coordinatesBase = new ArrayList<Float>();
							ArrayList<String> commandsBase = new ArrayList<String>();
							decodeCharString(charStringBytes_base,
									coordinatesBase, commandsBase);
							commandsAll.addAll(commandsAcc);
							coordinatesAll.addAll(coordinatesAcc);
							commandsAll.addAll(commandsBase);
							coordinatesAll.addAll(coordinatesBase);

							// The pending point takes the accent position only if nothing else is
							// pending.
							if (pendingX == NO_VALUE) {
								pendingX = currentX;
								pendingY = currentY;
							}

						} else {
							// Without accent operands, operator 14 appends a single command.
							commandsAll.add(XFEException.decodeString(""));
						}
						int end = len;
						currentIndex = end;
						operandCount = 0;
						// Moving past len ends the outer loop, so any bytes after this operator
						// are never read.
						currentIndex = len + 1;
					} else if (operator == 16) {
						operandCount = 0;
					} else if ((operator == 19) | (operator == 20)) {
						// Values left before a hint mask count as implied stems. The mask takes
						// one byte per eight stems, rounded up: 10 stems run the loop for p = 10
						// and 2, skipping two bytes.
						stemCount += operandCount / 2;
						// skip the hint mask bytes
						for (int p = stemCount; p > 0; p = p - 8) {
							currentIndex++;
						}
						operandCount = 0;
					} else if (operator == 21) {
						// Moves by dx = operands[argIndex] and dy = operands[argIndex + 1]. While
						// collecting, the point is stored in coords instead of being emitted.
						if (inCurve) {
							double delta = operands[argIndex + 1];
							currentY = currentY + delta;

							delta = operands[argIndex];
							currentX = currentX + delta;

							coords[coordIndex++] = (float) currentX;
							coords[coordIndex++] = (float) currentY;
						} else {
							// Three operands at the first operator mean a leading width value,
							// which is skipped.
							if (firstOperator) {
								if(operandCount == 3) argIndex++;
							}

							double delta = operands[argIndex + 1];
							currentY = currentY + delta;
							delta = operands[argIndex];
							currentX = currentX + delta;

							coordinatesAll.add(_Float.valueOf((float) currentX));
							coordinatesAll.add(_Float.valueOf((float) currentY));
							commandsAll.add(XFEException.decodeString(""));
							pendingX = currentX;
							pendingY = currentY;
						}
						operandCount = 0;
					} else if (operator == 22) {
						// Horizontal move; while collecting, the point is stored in coords, and
						// otherwise it is emitted and becomes the pending point.
						if (inCurve) {
							double delta = operands[argIndex];
							currentX = currentX + delta;
							coords[coordIndex++] = (float) currentX;
							coords[coordIndex++] = (float) currentY;

						} else {
							if (firstOperator) {
								if(operandCount == 2) argIndex++;
							}
							double delta = operands[argIndex];
							currentX = currentX + delta;
							coordinatesAll.add(_Float.valueOf((float) currentX));
							coordinatesAll.add(_Float.valueOf((float) currentY));
							commandsAll.add(XFEException.decodeString(""));
							pendingX = currentX;
							pendingY = currentY;
						}
						operandCount = 0;
					} else if (operator == 24) {
						float[] values;
						// Draws (n - 2) / 6 curves and then one line from the last two operands;
						// eight operands give one curve followed by one line.
						for (int p = (operandCount - 2) / 6; p > 0; p--) {
							values = new float[6];
							currentX = currentX + operands[argIndex];
							currentY = currentY + operands[argIndex + 1];

							values[0] = (float) currentX;
							values[1] = (float) currentY;

							currentX = currentX + operands[argIndex + 2];
							currentY = currentY + operands[argIndex + 3];

							values[2] = (float) currentX;
							values[3] = (float) currentY;

							currentX = currentX + operands[argIndex + 4];
							currentY = currentY + operands[argIndex + 5];

							values[4] = (float) currentX;
							values[5] = (float) currentY;

							coordinatesAll.add(_Float.valueOf(values[0]));
							coordinatesAll.add(_Float.valueOf(values[1]));
							coordinatesAll.add(_Float.valueOf(values[2]));
							coordinatesAll.add(_Float.valueOf(values[3]));
							coordinatesAll.add(_Float.valueOf(values[4]));
							coordinatesAll.add(_Float.valueOf(values[5]));
							commandsAll.add(XFEException.decodeString(""));
							argIndex += 6;
						}

						currentX = currentX + operands[argIndex];
						currentY = currentY + operands[argIndex + 1];

						coordinatesAll.add(_Float.valueOf((float) currentX));
						coordinatesAll.add(_Float.valueOf((float) currentY));
						commandsAll.add(XFEException.decodeString(""));
						argIndex += 2;
						operandCount = 0;
					} else if (operator == 25) {
						// Draws (n - 6) / 2 lines and then one curve from the last six operands;
						// ten operands give two lines and a curve.
						for (int p = (operandCount - 6) / 2; p > 0; p--) {
							currentX = currentX + operands[argIndex];
							currentY = currentY + operands[argIndex + 1];

							coordinatesAll.add(_Float.valueOf((float) currentX));
							coordinatesAll.add(_Float.valueOf((float) currentY));
							commandsAll.add(XFEException.decodeString(""));
							argIndex +=2;
						}

						float[] values = new float[6];
						currentX = currentX + operands[argIndex];
						currentY = currentY + operands[argIndex + 1];

						values[0] = (float) currentX;
						values[1] = (float) currentY;

						currentX = currentX + operands[argIndex + 2];
						currentY = currentY + operands[argIndex + 3];

						values[2] = (float) currentX;
						values[3] = (float) currentY;

						currentX = currentX + operands[argIndex + 4];
						currentY = currentY + operands[argIndex + 5];

						values[4] = (float) currentX;
						values[5] = (float) currentY;

						coordinatesAll.add(_Float.valueOf(values[0]));
						coordinatesAll.add(_Float.valueOf(values[1]));
						coordinatesAll.add(_Float.valueOf(values[2]));
						coordinatesAll.add(_Float.valueOf(values[3]));
						coordinatesAll.add(_Float.valueOf(values[4]));
						coordinatesAll.add(_Float.valueOf(values[5]));
						commandsAll.add(XFEException.decodeString(""));
						argIndex += 6;
						operandCount = 0;
					} else if ((operator == 26) | (operator == 27)) {
						boolean isVertical = operator == 26;

						// An odd count means the first operand shifts the other axis before the
						// first curve. Operator 27 with five operands adds op0 to y, then builds a
						// curve from op1, op2/op3 and op4 along x.
						if ((operandCount & 1) == 1) {
							if (isVertical) {
								currentX = currentX + operands[0];
							} else {
								currentY = currentY + operands[0];
							}
							argIndex++;
						}
						// Each pass consumes four operands and starts on the operator's own axis.
						while (argIndex < operandCount) {

							if (isVertical) {
								currentY = currentY + operands[argIndex];
							} else {
								currentX = currentX + operands[argIndex];
							}
							coords[0] = (float) currentX;
							coords[1] = (float) currentY;
							currentX = currentX + operands[argIndex + 1];

							currentY = currentY + operands[argIndex + 2];

							coords[2] = (float) currentX;
							coords[3] = (float) currentY;

							if (isVertical) {

								currentY = currentY + operands[argIndex + 3];

							} else {

								currentX = currentX + operands[argIndex + 3];

							}
							coords[4] = (float) currentX;
							coords[5] = (float) currentY;
							argIndex = argIndex + 4;
							coordinatesAll.add(_Float.valueOf(coords[0]));
							coordinatesAll.add(_Float.valueOf(coords[1]));
							coordinatesAll.add(_Float.valueOf(coords[2]));
							coordinatesAll.add(_Float.valueOf(coords[3]));
							coordinatesAll.add(_Float.valueOf(coords[4]));
							coordinatesAll.add(_Float.valueOf(coords[5]));
							commandsAll.add(XFEException.decodeString(""));

						}
						operandCount = 0;
					} else if ((operator == 30) | (operator == 31)) {
						boolean isX = operator == 31;
						// Each pass consumes four operands, and the starting axis flips after
						// every curve. When exactly one operand remains after a group, it is added
						// to the other axis of that curve's end point.
						while (operandCount >= 4) {
							operandCount = operandCount - 4;
							if (isX) {

								currentX = currentX + operands[argIndex];
							} else {
								currentY = currentY + operands[argIndex];
							}
							coords[0] = (float) currentX;
							coords[1] = (float) currentY;
							currentX = currentX + operands[argIndex + 1];

							currentY = currentY + operands[argIndex + 2];

							coords[2] = (float) currentX;
							coords[3] = (float) currentY;

							if (isX) {

								currentY = currentY + operands[argIndex + 3];
								if (operandCount == 1)
									currentX = currentX + operands[argIndex + 4];

							} else {

								currentX = currentX + operands[argIndex + 3];
								if (operandCount == 1)
									currentY = currentY + operands[argIndex + 4];
							}
							coords[4] = (float) currentX;
							coords[5] = (float) currentY;

							coordinatesAll.add(_Float.valueOf(coords[0]));
							coordinatesAll.add(_Float.valueOf(coords[1]));
							coordinatesAll.add(_Float.valueOf(coords[2]));
							coordinatesAll.add(_Float.valueOf(coords[3]));
							coordinatesAll.add(_Float.valueOf(coords[4]));
							coordinatesAll.add(_Float.valueOf(coords[5]));
							commandsAll.add(XFEException.decodeString(""));
							argIndex = argIndex + 4;

							isX = !isX;
						}
						operandCount = 0;
					} else {
						operandCount = 0;

					}
				}
				if (minY > currentY) {
					minY = currentY;
				}
				if (maxY < currentY) {
					maxY = currentY;
				}
				// Any operator other than 19 ends the first-operator window in which a leading
				// width value is skipped.
				if (operator != 19) {
					firstOperator = false;
				}
			}
		}
	}

	/**
	 * Records a newly spliced body and returns the new depth. Each open outer end shifts by the
	 * body length minus the bytes the call took. An outer end of 30, with the call at 5 to 6
	 * (callEnd 7) and a 10-byte body, becomes 30 - 7 + 5 + 10 = 38, and the new end is 15.
	 */
	private static int enterSubroutine(int[] subrEnds, int subrDepth,
			int callEnd, int spliceStart, int length) throws IOException {
		// Nesting deeper than the array throws IOException, so a subroutine that keeps calling
		// itself cannot splice forever.
		if (subrDepth >= subrEnds.length) {
			throw new IOException("Charstring subroutine nesting too deep");
		}
		for (int i = 0; i < subrDepth; i++) {
			subrEnds[i] = subrEnds[i] - callEnd + spliceStart + length;
		}
		subrEnds[subrDepth] = spliceStart + length;
		return subrDepth + 1;
	}

	/*
	 * Form the char string from the parts stored in the hashtables/arraylists.
	 * It takes as arguments the identifying name of the character to be
	 * rendered; and the output buffers. The output buffers need to exist before
	 * this method is called.
	 */

	public int getTwoArrLists(ArrayList<Float> arrListCoordinates,
			ArrayList<String> arrListCommands, String character,
			Map<String, byte[]> charStringsDict, ArrayList<byte[]> subroutineDict, boolean isCFFnCFFCID,
			Map<String, Object> privateDict, OffsetBytesTable localSubr, OffsetBytesTable globalSubr)
			throws XFEException, IOException {

		// Tables are stored in fields before the null checks, so a call that throws on a null list
		// still replaces them.
		this.privateDict = privateDict;
		localSubrs = localSubr;
		globalSubrs = globalSubr;
                // Outside CFF, the private dictionary can set the leading byte count; the default
                // is 4.
                if(!isCFFnCFFCID){
                if (this.privateDict.containsKey(XFEException.decodeString(""))) {
			skipBytes = (Integer) this.privateDict.get(XFEException.decodeString(""));
		} else {
			skipBytes = 4;
		}
                }
		subroutines = subroutineDict;
		charStrings = charStringsDict;
		this.isCFFnCFFCID = isCFFnCFFCID;
		// CFF charstrings have no leading bytes to drop, whatever the private dictionary holds.
		if(this.isCFFnCFFCID)
		skipBytes = 0;

		if (arrListCoordinates == null) {
			throw new NullPointerException();
		}
		if (arrListCommands == null) {
			throw new NullPointerException();

		}

		// The name is trimmed before lookup; a name with no charstring throws XFEException.
		byte[] tempCharString = charStringsDict.get(character.trim());

		if (tempCharString == null) {
			throw new XFEException(
					ExceptionMessages2
							.getString(XFEException.decodeString("")
							+ character.trim()));
		}
		// Decode it into the buffers.
		byte[] tempCharStringBytes = tempCharString;

		// The charstring must be at least skipBytes long, because the copy drops exactly that many
		// leading bytes.
		tempCharString = null;
		tempCharString = new byte[tempCharStringBytes.length - skipBytes];
		for (int i = 0; i < tempCharString.length; i++) {
			tempCharString[i] = tempCharStringBytes[i + skipBytes];//remove leading bytes
		}

		decodeCharString(tempCharString, arrListCoordinates, arrListCommands);

		// Returns the number of command entries, which is also the number of steps getGeneralPath
		// will take.
		int arrListSize = arrListCommands.size();

		return arrListSize;
	}

	/**
	 * Starts with a 100-slot operand stack, the pen at the origin, and the pending point at -1.0,
	 * which equals NO_VALUE.
	 */
	CffCharStringParser() {
    		stackSize = 100;
		operands = new double[stackSize];
		operandCount = 0;
		pendingX = -1.0;
		pendingY = -1.0;
		currentX = 0.0;
		currentY = 0.0;
		coordIndex = 0;//coords
		argIndex = 0;
		stemCount = 0;
		widthParsed = false;
		coordinates = new ArrayList<Float>();
		commandsBuffer = new ArrayList<String>();
		coordinateCopy = new ArrayList<Float>();
		commandList = new ArrayList<String>();
	}


/**
 * Reads the operand that starts at the given position, stores it in
 * {@code values[valuePointer]} and returns the position after it. An operator
 * byte stores 0 and leaves the position unchanged.
 *
 * @param fontDataAsArray Char string, used to decode number value.
 * @param pos	Offset into char string.
 */
    public final int getNumber(byte[] fontDataAsArray, int pos, double[] values,
			int valuePointer, boolean debug) {
		double iResult = 0.0;
		int result = (fontDataAsArray[pos]) & 0xFF;
		// Bytes below 28 and byte 31 are operators; for them nothing is read, 0 is stored, and pos
		// comes back unchanged.
		if (!(result < 28 | result == 31)) {
			if (result == 28) {
				// The high byte is not masked, so the two bytes form a signed 16-bit value: 0xFF,
				// 0x38 gives -256 + 56 = -200.
				iResult = (fontDataAsArray[pos + 1] << 8) + (fontDataAsArray[pos + 2] & 0xFF);
				pos = pos + 3;
			} else if (result == 255) { // fixed point
				// For CFF, the four bytes are a 16.16 fixed value. The integer part is turned into
				// its magnitude and the result is negated when the high byte is negative: 00 02 80
				// 00 gives 2.5, and FF FE 00 00 gives -2.0.
				if (isCFFnCFFCID){
					int one = ((fontDataAsArray[pos + 1] & 0xFF) << 8) + (fontDataAsArray[pos + 2] & 0xFF);
					if(one > 32768) one  = 65536 - one;
					double result2 = one;
					double fraction = ((fontDataAsArray[pos + 3] & 0xFF) << 8) + (fontDataAsArray[pos + 4] & 0xFF);
					iResult = result2 + ( fraction / 65536.0);
					if(fontDataAsArray[pos + 1] < 0)iResult = -iResult;
				}else
					iResult = ((fontDataAsArray[pos + 1] & 0xFF) << 24)
						+ ((fontDataAsArray[pos + 2] & 0xFF) << 16)
						+ ((fontDataAsArray[pos + 3] & 0xFF) << 8) + (fontDataAsArray[pos + 4] & 0xFF);
				pos = pos + 5;
			} else if (result == 29) {
				// Four bytes form a big-endian 32-bit int; shifting the top byte into bit 31 makes
				// the result signed.
				iResult = ((fontDataAsArray[pos + 1] & 0xFF) << 24)
					+ ((fontDataAsArray[pos + 2] & 0xFF) << 16)
					+ ((fontDataAsArray[pos + 3] & 0xFF) << 8) + (fontDataAsArray[pos + 4] & 0xFF);
				pos = pos + 5;
			}
			else if (result == 30) { // real number in nibbles
				// Reading stops at a nibble of 15 or at 64 characters. Each nibble selects a
				// character from a lookup string, and a nibble of 12 also adds '-'. Text that
				// Double.valueOf cannot parse throws NumberFormatException.
				char[] str = new char[65];
				pos++;
				int digits = 0;

				while (digits < 64) {
					int nibble = fontDataAsArray[pos++] & 0xFF;
					int high = (nibble >> 4) & 15;
					int low = nibble & 15;
					if (high == 15)
						break;
					str[digits++] = XFEException.decodeString("").charAt(high);
					if (digits == 64)
						break;
					if (high == 12) {
						str[digits++] = '-';
					}
					if (digits == 64 || low == 15){
						break;
					}
					str[digits++] = XFEException.decodeString("").charAt(low);
					if (digits == 64)
						break;
					if (low == 12) {
						str[digits++] = '-';
					}
				}

				iResult = Double.valueOf(new String(str, 0, digits));
			} else if (result < 247) {
                // One-byte form covering -107 to 107: byte 139 gives 0 and byte 32 gives -107.
                iResult = result - 139;
                pos++;
            } else if (result < 251) {
                // Two-byte positive form covering 108 to 1131: 247, 0 gives 108 and 250, 255 gives
                // 768 + 255 + 108 = 1131.
                iResult = ((result - 247) << 8) + (fontDataAsArray[pos + 1] & 0xFF) + 108;
				pos = pos + 2;
            } else {
            // Two-byte negative form, the mirror of the previous one, covering -108 to -1131.
            iResult = -((result - 251) << 8) - (fontDataAsArray[pos + 1] & 0xFF) - 108;
            pos = pos + 2;
            }
		}
		values[valuePointer] = iResult;
		return pos;
	}

	/**
	 * Replays the command list in order, with counter2 walking the flat coordinate list. Each x
	 * becomes x / unit * fontSize, and each y is scaled the same way and negated. With unit 1000
	 * and fontSize 12, a coordinate of 500 becomes x 6.0 or y -6.0. Unrecognized commands consume
	 * no coordinates, so the list must hold exactly the pairs and sextets the matching commands
	 * expect.
	 */
	public GeneralPath getGeneralPath(String character, float fontSize,
	     ArrayList<Float> coordinatesAll, ArrayList<String> commandsAll, float fntUnit)
					{

					Type1Handler type1Handler = new Type1Handler();
					float unit = fntUnit;
		    		int commSize = commandsAll.size();
		    		GeneralPath gp = new GeneralPath();
		    		int counter2 = 0;
		    		int prevCountVal3 = 0;

		    		for(int count = 0; count < commSize; count++){
		    			String temp = commandsAll.get(count);

		    			if(temp.equals(XFEException.decodeString(""))){
		    				// This move uses only x and places the point on the baseline, but it
		    				// still consumes a full pair.
		    				gp.moveTo((coordinatesAll.get(counter2)/unit) * fontSize, 0);
		    				counter2 = counter2 + 2;

		    			}else if(temp.equals(XFEException.decodeString(""))){
		    				// From the second move of this kind onward, the previous subpath is
		    				// closed before moving.
		    				if(prevCountVal3 >= 1){
		    					gp.closePath();
		    					gp.moveTo((coordinatesAll.get(counter2)/unit) * fontSize, ((coordinatesAll.get(counter2+1))/unit)*fontSize*(-1));
				    			counter2 = counter2 + 2;
		    				}else{
		    					gp.moveTo((coordinatesAll.get(counter2)/unit) * fontSize, ((coordinatesAll.get(counter2+1))/unit)*fontSize*(-1));
				    			counter2 = counter2 + 2;
		    				}
		    				prevCountVal3++;

		    			}else if(temp.equals(XFEException.decodeString(""))){
		    				// Without a current point, the line is skipped but its pair is still
		    				// consumed, which keeps counter2 aligned.
		    				if(gp.getCurrentPoint() != null){
		    					gp.lineTo((coordinatesAll.get(counter2)/unit) * fontSize, ((coordinatesAll.get(counter2+1))/unit)*fontSize*(-1));
		    				}
			    			counter2 = counter2 + 2;

		    			}else if(temp.equals(XFEException.decodeString(""))){
		    				// Without a current point, the curve is skipped but its six values are
		    				// still consumed.
		    				if(gp.getCurrentPoint() != null){
		    					gp.curveTo((coordinatesAll.get(counter2)/unit) * fontSize, ((coordinatesAll.get(counter2+1))/unit)*fontSize*(-1), (coordinatesAll.get(counter2+2)/unit) * fontSize, ((coordinatesAll.get(counter2+3))/unit)*fontSize*(-1), (coordinatesAll.get(counter2+4)/unit) * fontSize, ((coordinatesAll.get(counter2+5))/unit)*fontSize*(-1));
		    				}
			    			counter2 = counter2 + 6;

		    			}else if(temp.equals(XFEException.decodeString(""))){
			    			// This command draws nothing and only consumes its pair.
			    			counter2 = counter2 + 2;

		    			}else if(temp.equals(XFEException.decodeString(""))){
		    				// An IllegalPathStateException from closePath, such as one thrown on a
		    				// path with no segments yet, is caught and ignored.
		    				try{
			    				gp.closePath();
			    			}catch (IllegalPathStateException e) {
							}
		    			}else if(temp.equals(XFEException.decodeString(""))){
			    			gp.closePath();
		    			}
		    		}

					return gp;
					}
}
