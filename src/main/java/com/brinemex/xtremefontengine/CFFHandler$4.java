package com.brinemex.xtremefontengine;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;

import net.sf.retrotranslator.runtime.java.io._Writer;

/**
 * Class contains methods and object to read and store Operator
 * and its operand value
 */
class CFFHandler$4 {
	static OffsetBytesTable readIndex(FontReader fontReader) throws IOException{
		return readIndexData(fontReader);
	}

	static TableDirectory readTopDict(FontReader fontReader) throws IOException{
		return readDict(fontReader);
	}
	static NameKey readHeader(FontReader fontReader) throws IOException{
		return readCffHeader(fontReader);
	}

	private CFFHandler$4() {
	}

	/*
	 * Read integer operand
	 */
	private static Integer readIntOperand(FontReader fontReader, int b0) 
	throws IOException{
		if (b0 == 28) {
			int b1 = fontReader.readUnsignedByte();
			int b2 = fontReader.readUnsignedByte();
			return (int) ((short) (b1 << 8 | b2));
		} else if (b0 == 29) {
			int b1 = fontReader.readUnsignedByte();
			int b2 = fontReader.readUnsignedByte();
			int b3 = fontReader.readUnsignedByte();
			int b4 = fontReader.readUnsignedByte();
			return (int) (b1 << 24 | b2 << 16 | b3 << 8 | b4);
		} else if (b0 >= 32 && b0 <= 246) {
			return (b0 - 139);
		} else if (b0 >= 247 && b0 <= 250) {
			int b1 = fontReader.readUnsignedByte();
			return ((b0 - 247) * 256) + b1 + 108;
		} else if (b0 >= 251 && b0 <= 254) {
			int b1 = fontReader.readUnsignedByte();
			return -(((b0 - 251) * 256) + b1) - 108;
		} 
		throw new IllegalArgumentException();
	}

	/*
	 * read Real operand
	 */
	private static Double readRealOperand(FontReader fontReader, int b0)
	throws IOException {
		StringBuffer sb = new StringBuffer();
		boolean eod = false;
		while (!eod) {
			int b = fontReader.readUnsignedByte();
			for (int nibble : new int[] {b / 16, b % 16}) {
				switch (nibble) {
				case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
				case 8: case 9:
					sb.append(nibble);
					break;
				case 10:
					sb.append(XFEException.decodeString(""));
					break;
				case 11:
					sb.append("");
					break;
				case 12:
					sb.append(XFEException.decodeString(""));
					break;
				case 13:
					break;
				case 14:
					sb.append(XFEException.decodeString(""));
					break;
				case 15:
					eod = true;
					break;
				default:
					throw new IllegalArgumentException();
				}
			}
		}
		return Double.valueOf(sb.toString());
	}

	private static Operands readDictEntry(FontReader fontReader)
			throws IOException {
		Operands operand = new Operands();
		int b0;

		while (true) {

			b0 = fontReader.readUnsignedByte();
			if ((b0 >= 0 && b0 <= 21)) { // read operator
				operand.parent = readOperator(fontReader, b0);
				return operand;
			} else if (b0 == 28 || b0 == 29) { // read number as 16-bit and 32-bit integer
				operand.values.add(readIntOperand(fontReader, b0));
			} else if (b0 == 30) {
				operand.values.add(readRealOperand(fontReader, b0));
			} else if ((b0 >= 32 && b0 <= 246) || (b0 >= 247 && b0 <= 254)) {
				operand.values.add(readIntOperand(fontReader, b0));
			} else {
				throw new IllegalArgumentException();
			}
		}
	}

	/*
	 * Reads a table directory and store its entries
	 */
	private static TableDirectory readDict(FontReader fontReader) throws IOException {
		TableDirectory dictIndex = new TableDirectory();

		dictIndex.entries = new ArrayList<Operands>();

		while (fontReader.hasRemaining()) {
			Operands operand = readDictEntry(fontReader);
			dictIndex.entries.add(operand);
		}
		return dictIndex;
	}

	/*
	 * Read an Offset Bytes table
	 */
	private static OffsetBytesTable readIndexData(FontReader fontReader)
	throws IOException {
		OffsetBytesTable index = new OffsetBytesTable();
		index.count = fontReader.readCard16();
		if(index.count==0)
			return index;
		index.dataLength =fontReader.readOffSize();

		index.offsets = new int[index.count+1];

		for (int i = 0; i < index.offsets.length; i++) {
			index.offsets[i] = fontReader.readOffset(index.dataLength);
		}
		int dataLength = index.offsets[(index.offsets.length-1)] - index.offsets[0];
		if (dataLength < 0) {
			throw new IOException();
		}
		int[] buffer = new int[Math.min(dataLength, 4096)];
		int n = 0;
		while (n < dataLength) {
			if (!fontReader.hasRemaining()) {
				throw new EOFException();
			}
			if (n == buffer.length) {
				int newLength = (int) Math.min((long) dataLength, buffer.length * 2L);
				int[] grown = new int[newLength];
				System.arraycopy(buffer, 0, grown, 0, n);
				buffer = grown;
			}
			buffer[n++] = fontReader.readCard8();
		}
		index.data = buffer;
		return index;
	}
	
	/*
	 * Reads a operator from CFF table
	 */	
	private static Operator readOperator(FontReader fontReader, int b0)
			throws IOException {
		IntArrayKey key = readOperatorKey(fontReader, b0);
		return Operator.getOperator(key);
	}

	/*
	 * Reads a operator key from CFF table
	 */
	private static IntArrayKey readOperatorKey(FontReader fontReader, int b0)
	throws IOException {
		if (b0 == 12) {	//2byte operator
			int b1 = fontReader.readUnsignedByte();
			return new IntArrayKey(b0, b1);
		} else {	//1byte operator
			return new IntArrayKey(b0);
		}
	}

	/*
	 * Reads CFF table header
	 */
	private static NameKey readCffHeader(FontReader fontReader) throws IOException {
		NameKey header = new NameKey();

		header.platformId = fontReader.readCard8();
		header.encodingId = fontReader.readCard8();
		header.languageId = fontReader.readCard8();
		header.nameId = fontReader.readOffSize();
		return header;
	}
}
