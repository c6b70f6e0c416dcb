/*
 * Evaluates a sampled function. The constructor copies the dictionary arrays its comments name
 * domain, range, size, encode and decode, then turns each byte of the decompressed stream into one
 * sample. getAlternateColorValues encodes each input with encodeInput and blends neighbouring
 * samples in interpolateSample; getAltImageBytes applies that to every pixel of an image byte
 * array.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.enums.FontStyle;
import com.brinemex.documents.pdf.filters.PDFFilter;

import java.nio.ByteBuffer;

class SampledFunction extends DecodeRange {
	float encode[];
	int bitsPerSample;
	int order;
	int size[];
	float samples[];
	float decode[];

	public SampledFunction(PDFStream pdfStream) {
		// Get domain
		PDFArray temp = (PDFArray) pdfStream.streamDict.map
				.get(new PDFName(FontStyle.decodeString("")));
		// decodeMax holds the domain as min/max pairs, two entries per input, so d_inputCount is
		// half its length; decodeMin likewise holds the range, two entries per output.
		decodeMax = new float[temp.getList().size()];

		for (int i = 0; i < temp.getList().size(); i++) {
			decodeMax[i] = ((PDFNumber) temp.getList().get(i)).getFloat();
		}

		// Get range
		temp = null;
		if (pdfStream.streamDict.map.containsKey(new PDFName(
				FillTextSettings.decodeString("")))) {
			temp = (PDFArray) pdfStream.streamDict.map.get(new PDFName(
					FontStyle.decodeString("")));

			decodeMin = new float[temp.getList().size()];
		}

		for (int i = 0; i < (temp.getList().size()); i++) {
			decodeMin[i] = ((PDFNumber) temp.getList().get(i)).getFloat();
		}

		// Get size
		temp = (PDFArray) pdfStream.streamDict.map.get(new PDFName(""));

		size = new int[temp.getList().size()];
		for (int i = 0; i < temp.getList().size(); i++) {
			size[i] = ((PDFNumber) temp.getList().get(i)).getInt();
		}

		// Get BitsPerSample
		bitsPerSample = ((PDFInteger) pdfStream.streamDict.map.get(new PDFName(
				FillTextSettings.decodeString("")))).getInt();

		// Get order
		if (pdfStream.streamDict.map.containsKey(new PDFName(FontStyle
				.decodeString("")))) {
			order = ((PDFInteger) pdfStream.streamDict.map.get(new PDFName(
					FillTextSettings.decodeString("")))).getInt();
		} else {
			order = 1;
		}

		// Get Encode
		PDFArray val;
		if (pdfStream.streamDict.map.containsKey(new PDFName(FontStyle
				.decodeString("")))) {
			val = (PDFArray) pdfStream.streamDict.map.get(new PDFName(
					FillTextSettings.decodeString("")));
			encode = new float[val.getList().size()];
			for (int i = 0; i < val.getList().size(); i++) {
				encode[i] = ((PDFNumber) val.getList().get(i)).getFloat();
			}
		} else {
			// Without an explicit array, encode defaults to [0, size[i]-1] for each input; for
			// size {4, 2} it becomes {0, 3, 0, 1}.
			encode = new float[size.length * 2];

			int j1 = 0;
			for (int i = 0; i < encode.length; i++) {
				if ((i % 2) == 0)
					encode[i] = 0.0f;
				else {
					encode[i] = size[j1] - 1;
					j1++;
				}
			}

		}

		// Get Decode
		if (pdfStream.streamDict.map.containsKey(new PDFName(FontStyle
				.decodeString("")))) {
			val = (PDFArray) pdfStream.streamDict.map.get(new PDFName(
					FillTextSettings.decodeString("")));
			decode = new float[val.getList().size()];
			for (int i = 0; i < val.getList().size(); i++) {
				decode[i] = ((PDFNumber) val.getList().get(i)).getFloat();
			}
		} else {
			decode = new float[decodeMin.length];
			decode = decodeMin;
		}
		if (pdfStream.streamDict.map.containsKey(new PDFName("")))
			try {
				PDFFilter.decompress(pdfStream);
			} catch (Exception e) {
				
			}
		ByteBuffer buff = pdfStream.getBuffer();

		// Each byte of the buffer becomes one sample scaled into [0, 1) by dividing by 256, so 255
		// gives about 0.996.
		samples = new float[buff.limit()];

		buff.position(0);
		for (int i = 0; i < buff.limit(); i++) {
			samples[i] = (buff.get() & 0xFF) / 256f;
		}
	}

	protected float[] getAlternateColorValues(float[] arr) {
		float[] result = new float[decodeMin.length / 2];

		int tempSize = d_inputCount();
		int jSize = decodeMin.length / 2; //output

		// With fewer outputs than inputs the input order is reversed before encoding: {a, b, c}
		// becomes {c, b, a}.
		if (jSize < tempSize) {
			float temp[] = new float[arr.length];
			for (int k = 0; k < arr.length; k++)
				temp[temp.length - k - 1] = arr[k];

			arr = temp;
		}

		float val[] = new float[tempSize * 2];
		float e;
		for (int j = 0; j < tempSize; j++) {
			val[j * 2] = arr[j];
			e = encodeInput(val[j * 2], j);
			val[j * 2] = e;
			// Equal counts map input j to output j; otherwise every output is recomputed for each
			// input, so the values left in result come from the last input.
			if (jSize == tempSize)
				result[j] = interpolateSample(val[j * 2], j, jSize, 0);
			else if (tempSize < jSize) {
				for (int i = 0; i < jSize; i++)
					result[i] = interpolateSample(val[j * 2], i, jSize, i);

			} else if (jSize < tempSize) {
				for (int j1 = 0; j1 < jSize; j1++)
					result[j1] = interpolateSample(val[j * 2], j1, jSize, j1);

			}
		}
		return result;
	}

	private int d_inputCount() {
		return decodeMax.length / 2; //input-tot no. of color values
	}

	private float interpolateSample(float val, int arrayVal, int jSize,
			int sample) {
		float result = 0.0f;

		// e1 is the lower grid index and e2 the next one when val has a fraction, with val2
		// weighing e1 and val3 weighing e2: val 2.25 gives 2, 3, 0.75 and 0.25; a whole val makes
		// e2 equal e1.
		int e1 = (int) val;
		int e2 = (int) val;
		float val1 = val - (int) val;
		if (val1 > 0.0f) {
			e2 = (int) val + 1;
		}
		float val2 = e2 - val;
		float val3 = 1 - val2;

		// Samples are stored with jSize values per grid point, so e1 2, jSize 3 and sample 1 read
		// samples[7].
		int index1 = (int) ((e1) * jSize) + sample;
		int index2 = (int) ((e2) * jSize) + sample;

		result = (val2 * samples[index1]) + (val3 * samples[index2]);

		result = interpolate(result, 0.0f, 1.0f, decode[arrayVal * 2],
				decode[(arrayVal * 2) + 1]);

		result = max(result, decodeMin[arrayVal * 2]);

		result = min(result, decodeMin[(arrayVal * 2) + 1]);

		return result;
	}

	protected byte[] getAltImageBytes(byte[] imgByts) {
		float[] arr = new float[decodeMax.length / 2];
		float[] result = new float[decodeMin.length / 2];
		// One output pixel of result.length bytes per arr.length input bytes: 30 bytes with three
		// inputs and one output give 10.
		byte[] val = new byte[(int) ((imgByts.length / arr.length) * result.length)];

		int i = 0;
		for (int k = 0; k < imgByts.length;) {
			for (int m = 0; m < arr.length; m++) {
				arr[m] = (imgByts[k] & 0xFF) / 255f;
				k++;
			}
			result = getAlternateColorValues(arr);

			for (int m = 0; m < result.length; m++) {
				val[i] = (byte) (result[m] * 255);
				i++;
			}
		}

		return val;
	}

	private float encodeInput(float val, int index) {
		float val1;

		// The input is bounded by its domain pair, passed to interpolate with the domain and
		// encode pairs as source and target bounds, then bounded by 0 and size[index]-1 so e1 and
		// e2 in interpolateSample stay within that input's sample count.
		val1 = max(val, decodeMax[index * 2]);

		val1 = min(val1, decodeMax[(index * 2) + 1]);
		val1 = interpolate(val1, decodeMax[index * 2], decodeMax[(index * 2) + 1], encode[index * 2],
				encode[(index * 2) + 1]);
		val1 = max(val1, 0.0f);
		val1 = min(val1, size[index] - 1);
		return val1;
	}
}
