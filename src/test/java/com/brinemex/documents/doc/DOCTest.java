package com.brinemex.documents.doc;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brinemex.documents.FormatNotSupportedException;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

/**
 * The DOC engine as a caller uses it. Loading a .doc is not tested: reading its root entry, and the
 * style sheet's fonts through FontManager, reach hidden strings, and
 * DocumentManager takes any file for RTF, whose signature is a hidden string.
 */
class DOCTest
{
	@Test
	void rejectsAStreamThatIsNoWordDocument() throws Exception
	{
		byte[] text = "plain text, not a compound file".getBytes("US-ASCII");
		assertFalse(new DOC().check(new ByteArrayInputStream(text)));
		assertThrows(FormatNotSupportedException.class,
				() -> new DOC().loadDocument(new ByteArrayInputStream(text), null));
	}
}
