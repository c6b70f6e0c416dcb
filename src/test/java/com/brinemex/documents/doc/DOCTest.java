package com.brinemex.documents.doc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinemex.documents.DocumentConverter;
import com.brinemex.documents.DocumentManager;
import com.brinemex.documents.FormatNotSupportedException;
import com.brinemex.documents.IDocument;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loads and converts sample.doc (see WordDocTextBuilderTest) the way a caller does. */
class DOCTest
{
	@TempDir
	Path dir;

	private Path sample() throws Exception
	{
		Path file = dir.resolve("sample.doc");
		try (InputStream in = DOCTest.class.getResourceAsStream("sample.doc"))
		{
			Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}

	@Test
	void loadsADocIntoPages() throws Exception
	{
		IDocument document = new DocumentManager().loadDocument(sample().toString(), null, null);
		try
		{
			assertTrue(document instanceof DOC);
			assertEquals(1, document.getPageCount());
			assertNotNull(document.getPage(0));
		}
		finally
		{
			document.closeDocument();
		}
	}

	@Test
	void convertsADocToPdf() throws Exception
	{
		Path pdf = dir.resolve("sample.pdf");
		new DocumentConverter().convertToFile(sample().toString(), pdf.toString());
		byte[] bytes = Files.readAllBytes(pdf);
		assertEquals("%PDF", new String(bytes, 0, 4, "US-ASCII"));
	}

	@Test
	void rejectsAStreamThatIsNoWordDocument() throws Exception
	{
		byte[] text = "plain text, not a compound file".getBytes("US-ASCII");
		assertFalse(new DOC().check(new ByteArrayInputStream(text)));
		assertThrows(FormatNotSupportedException.class,
				() -> new DOC().loadDocument(new ByteArrayInputStream(text), null));
	}
}
