/*
 * Rebuilds image rows from an LZW decoder by undoing PNG prediction (predictor 10 or above, with a
 * per-row tag byte) or TIFF horizontal prediction (predictor 2), one row at a time into values.
 * readChar and lookChar serve bytes from that row and call readNextLine to decode the next one
 * once pos reaches bufferLength. The first bytesPerPixel slots of values are never written by row
 * decoding, so they stay zero and act as the left neighbour of the first pixel.
 */
package com.brinemex.documents.pdf.filters;

import com.brinemex.documents.pdf.FillTextSettings;
import com.brinemex.documents.txt.TXTReaderFormatterSettings;

/**
 * Applies PNG and TIFF predictors to data read from an LZW decoder.
 *
 */
/* package */class PredictorReader
{
	PDFLZWDecoder decoder;
	int pos;
	int predictor;
	/**
	 * bufferLength is the packed byte length of one row plus bytesPerPixel leading slots.
	 */
	int width, components, bitsPerComponent, bufferLength;
	/**
	 * Before a row is decoded, values still holds the previous row, which the up, average and
	 * Paeth cases read in place.
	 */
	int[] values;
	boolean eof = false;
	int bytesPerPixel, samplesPerRow;
	private static int endOfInput = -1;

	public boolean readNextLine()
	{
		int predictor;
		// Holds previous-row bytes for the last few columns, so index bytesPerPixel is the up-left
		// byte that Paeth needs.
		int[] upLeftBuf = new int[Math.max(bytesPerPixel, components) + 1];
		int inBitOffset, outBitOffset, col, c;

		if (decoder == null)
		{
			System.out.println(PDFCCITT4DecodeFilter.decodeString(""));
		}

		if (this.predictor >= 10)
		{
			// get a prediction number out of the stream
			if ((predictor = decoder.readRawChar()) == endOfInput)
			{
				return false;
			}
			// Maps the PNG tag 0 to 4 onto the case labels 10 to 14; for example, tag 4 becomes
			// 14, which selects Paeth.
			predictor += 10;
		} else
		{
			// no stream prediction: use predictor for all rows
			predictor = this.predictor;
		}

		// PNG prediction setup
		for (c = 0; c < bytesPerPixel + 1; ++c)
		{
			upLeftBuf[c] = 0;
		}

		col = bytesPerPixel;
		while (col < bufferLength)
		{

			// PNG up-left-average-paeth predictor
			for (c = bytesPerPixel; c > 0; --c)
			{
				upLeftBuf[c] = upLeftBuf[c - 1];
			}
			// Saves the previous-row byte before it is overwritten, so after each shift
			// upLeftBuf[bytesPerPixel] lies bytesPerPixel columns back.
			upLeftBuf[0] = values[col];
			if ((c = decoder.readRawChar()) == endOfInput)
			{
				eof = true;
				// Stopping here leaves the rest of the row as the previous row's bytes; eof then
				// makes readChar report end of input.
				if (col > bytesPerPixel)
				{
					break;
				}
			}
			switch (predictor)
			{
			case 10: // no predictor
			default:
				values[col] = c;
				break;
			case 11: // sub
				values[col] = values[col - bytesPerPixel] + c;
				break;
			case 12: // up
				values[col] = values[col] + c;
				break;
			case 13: // average
				values[col] = ((values[col - bytesPerPixel] + values[col]) >> 1)
						+ c;
				break;
			case 14: // Paeth
				int a = values[col - bytesPerPixel];
				int b = values[col];
				int cxx = upLeftBuf[bytesPerPixel];
				// Example: with a=10, b=20 and cxx=15, p is 15, pa and pb are 5 and pc is 0, so
				// the up-left byte is chosen.
				int p = a + b - cxx;
				int pa = p - a;
				if (pa < 0)
				{
					pa = -pa;
				}
				int pb = p - b;
				if (pb < 0)
				{
					pb = -pb;
				}
				int pc = p - cxx;
				if (pc < 0)
				{
					pc = -pc;
				}
				if (pa <= pb && pa <= pc)
				{
					values[col] = a + c;
				} else if (pb <= pc)
				{
					values[col] = b + c;
				} else
				{
					values[col] = cxx + c;
				}
				break;
			}
			// Masking makes every sum wrap modulo 256.
			values[col] &= 0xFF;
			++col;
		}

		// horizontal prediction
		if (this.predictor == 2)
		{
			if (bitsPerComponent == 1)
			{
				long inBuf = (long) values[bytesPerPixel - 1];
				for (col = bytesPerPixel; col < bufferLength; col += 8)
				{
					inBuf = (inBuf << 8) | (long) values[col];
					values[col] = (values[col] ^ (int) (inBuf >> components));
				}
			} else if (bitsPerComponent == 8)
			{
				for (col = bytesPerPixel; col < bufferLength; ++col)
				{
					values[col] = values[col] + values[col - components];
				}
			} else
			{
				// zero the first pixel in the buf
				for (c = 0; c < components + 1; ++c)
				{
					upLeftBuf[c] = 0;
				}

				// For other depths, each sample is unpacked, added to its component's running sum
				// in upLeftBuf and repacked; for example, bpc 4 gives bitMask 15.
				long bitMask = (1 << bitsPerComponent) - 1;
				inBitOffset = outBitOffset = 0;
				long inBuf = 0;
				long outBuf = 0;
				int j = bytesPerPixel;
				int k = bytesPerPixel;
				for (int i = 0; i < width; ++i)
				{
					for (c = 0; c < components; ++c)
					{
						if (inBitOffset < bitsPerComponent)
						{
							inBuf = (inBuf << 8) | (values[j] & 0xff);
							++j;
							inBitOffset += 8;
						}
						upLeftBuf[c] = (int) ((upLeftBuf[c] + (inBuf >> (inBitOffset - bitsPerComponent))) & bitMask);
						inBitOffset -= bitsPerComponent;

						outBuf = (outBuf << bitsPerComponent) | upLeftBuf[c];
						outBitOffset += bitsPerComponent;
						if (outBitOffset >= 8)
						{
							values[k] = (int) (outBuf >> (outBitOffset - 8));
							++k;
							outBitOffset -= 8;
						}
					}
				}
				if (outBitOffset > 0)
				{
					values[k] = (int) ((outBuf << (8 - outBitOffset)) + (inBuf & ((1 << (8 - outBitOffset)) - 1)));
				}
			}

		}
		pos = bytesPerPixel;
		return true;
	}

	public int readChar()
	{
		if (pos >= bufferLength)
		{
			if (!readNextLine())
			{
				return endOfInput;
			}
		}
		if (eof)
		{
			++pos;
			return endOfInput;
		}
		return values[pos++];
	}

	public int lookChar()
	{
		if (pos >= bufferLength)
		{
			if (!readNextLine())
			{
				return endOfInput;
			}
		}
		return values[pos + 1];
	}

	public PredictorReader(PDFLZWDecoder pdfLZWDecoder, int predictor,
			int components, int width, int bpc)
	{
		super();
		this.decoder = pdfLZWDecoder;
		this.predictor = predictor;
		this.width = width;
		this.components = components;
		this.bitsPerComponent = bpc;
		if (width <= 0 || components <= 0 || bpc <= 0)
		{
			System.out.println(TXTReaderFormatterSettings.decodeText(""));
		}
		samplesPerRow = width * components;

		// Example: components 3, bpc 8 and width 10 give bytesPerPixel 3 and bufferLength 33.
		bytesPerPixel = (components * bpc + 7) >> 3;
		bufferLength = ((samplesPerRow * bpc + 7) >> 3) + bytesPerPixel;
		long pixelBits = (long) components * bpc;
		// Recomputes the sizes in long so that an int overflow leaves bufferLength at 0 and no
		// array is allocated.
		if (pixelBits > Integer.MAX_VALUE
				|| (((long) width * pixelBits + 7) >> 3)
						+ ((pixelBits + 7) >> 3) > Integer.MAX_VALUE)
		{
			bufferLength = 0;
		}
		if (bufferLength <= 0)
		{
			System.out.println(PDFCCITT4DecodeFilter.decodeString(""));
		} else
		{
			try
			{
				values = new int[bufferLength];
			} catch (OutOfMemoryError e)
			{
				e.printStackTrace();
			}
		}
		// Starting at bufferLength makes the first read decode a row.
		pos = bufferLength;

	}

}
