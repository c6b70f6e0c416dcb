/*
 * Opens a Word binary document stored in an OLE compound file and exposes its streams as named
 * parts. Both constructors let the superclass read the container, then readStreams copies the
 * WordDocument, table and data streams into byte arrays, stores them as parts, checks the
 * identifier at the start of WordDocument and parses the FIB from it. Any exception on that path
 * becomes FormatNotSupportedException, so a package that finishes construction always has a
 * fibBase.
 */
package com.brinemex.documents.doc;

import com.brinemex.documents.FormatNotSupportedException;
import com.brinemex.documents.enums.FileAccess;
import com.brinemex.documents.enums.SeekOrigin;
import com.brinemex.documents.olessroot.BinaryReader;
import com.brinemex.documents.olessroot.DirectoryEntry;
import com.brinemex.documents.olessroot.OLESSRootPackage;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

class DOCPackage extends OLESSRootPackage
{
	private DocPropertyParser helperFunctions;
	/**
	 * Stays null until readStreams completes, and a constructed package always has it set.
	 */
	private FibBase fibBase = null;

	public DOCPackage( String fileName, FileAccess access)
			throws FileNotFoundException, IOException,
			FormatNotSupportedException
	{
		super( fileName, access );
		helperFunctions = new DocPropertyParser();
		readStreams();
	}

	public FibBase getFIBBase()
	{
		return fibBase;
	}
	
	public DocPropertyParser getHelperFunctions()
	{
		return helperFunctions;
	}

	public DOCPackage( InputStream fileStream, FileAccess access )
			throws IOException, FormatNotSupportedException
	{
		super( fileStream, access );
		helperFunctions = new DocPropertyParser();
		readStreams();
	}

	private void readStreams() throws IOException,
			FormatNotSupportedException
	{
		try
		{
			// A start of 0 after the loop counts as not found and triggers the fallback scan
			// below.
			long wordDocStart = 0, tableStart = 0, dataStart = 0, summaryStart = 0, docSummaryStart = 0;
			ByteArrayOutputStream wordDocStream = new ByteArrayOutputStream();
			ByteArrayOutputStream tableStream = new ByteArrayOutputStream();
			ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			ByteArrayOutputStream summaryStream = new ByteArrayOutputStream();
			ByteArrayOutputStream docSummaryStream = new ByteArrayOutputStream();
			DirectoryEntry entry;
			int i;
			// Both "1Table" and "0Table" feed the same table stream, so either table stream name
			// is accepted.
			for ( i = 0; i < directoryEntries.size(); i++ )
			{
				if ( directoryEntries.get( i ).getDirectoryName().equals(
						"WordDocument" ) )
				{
					// constructDocumentStream runs for an entry only while the bytes gathered for
					// that stream are fewer than the entry's declared length.
					if ( wordDocStream.size() < directoryEntries.get( i )
							.getLength() )
						wordDocStart = constructDocumentStream( wordDocStream,
								directoryEntries.get( i ) );
				}
				else if ( directoryEntries.get( i ).getDirectoryName()
						.equals( "1Table" )
						|| directoryEntries.get( i ).getDirectoryName()
								.equals( "0Table" ) )
				{
					if ( tableStream.size() < directoryEntries.get( i )
							.getLength() )
						tableStart = constructDocumentStream( tableStream,
								directoryEntries.get( i ) );
				}
				else if ( directoryEntries.get( i ).getDirectoryName()
						.equals( "Data" ) )
				{
					if ( dataStream.size() < directoryEntries.get( i )
							.getLength() )
						dataStart = constructDocumentStream( dataStream,
								directoryEntries.get( i ) );
				}
				else if ( directoryEntries.get( i ).getDirectoryName()
						.equals( "") )
				{
					if ( summaryStream.size() < directoryEntries.get( i ).getLength() )
							summaryStart = constructDocumentStream( summaryStream,
								directoryEntries.get( i ) );
				}
				else if ( directoryEntries.get( i ).getDirectoryName()
						.equals( "" ) )
				{
					if ( docSummaryStream.size() < directoryEntries.get( i )
							.getLength() )
						docSummaryStart = constructDocumentStream(
								docSummaryStream, directoryEntries.get( i ) );
				}
			}
			// Fall back to scanning the raw directory data when the streams were not found
			if (wordDocStart == 0)
			{
				entry = findDirectoryEntry(BinaryReader.decodeString(""), 16 );
				if (entry != null)
					wordDocStart = constructDocumentStream(wordDocStream, entry);
			}
			if (tableStart == 0)
			{
				entry = findDirectoryEntry(BinaryReader.decodeString(""), 8 );
				if (entry != null)
					tableStart = constructDocumentStream(tableStream, entry);
				else
				{
					entry = findDirectoryEntry(BinaryReader.decodeString(""), 8 );
					if (entry != null)
						tableStart = constructDocumentStream(tableStream, entry);
				}
			}
			// All five parts are stored even when a stream stayed empty, and this must happen
			// before loadStructures and FibBase, which read "WordDocument" through getPart; note
			// that the key is "Table", not the stream name.
			packageParts.put( "WordDocument", new DOCPackagePart(
							"WordDocument", wordDocStream.toByteArray() ) );
			packageParts.put( "Table", new DOCPackagePart( "Table",
					tableStream.toByteArray() ) );
			packageParts.put( "Data", new DOCPackagePart( "Data",
					dataStream.toByteArray() ) );
			packageParts.put( "DocumentSummary", new DOCPackagePart(
					"DocumentSummary", docSummaryStream.toByteArray() ) );
			packageParts.put( "SummaryInformation", new DOCPackagePart(
					"SummaryInformation", summaryStream.toByteArray() ) );
			// The identifier check runs first, so FibBase only parses a stream that starts with
			// the expected value.
			loadStructures();
			fibBase = new FibBase(this);
		}
		catch ( Exception e )
		{
			// The caught exception and its message are not passed on.
			throw new FormatNotSupportedException();
		}
	}

	/**
	 * This is the container reader that findDirectoryEntry seeks, so its position depends on the
	 * last scan.
	 */
	public BinaryReader getBinaryReader()
	{
		return binaryReader;
	}

	/**
	 * Fails when the WordDocument part is missing or its first two bytes differ from the
	 * identifier; runtime errors such as a ClassCastException from a part that is not a
	 * DOCPackagePart are reported the same way.
	 */
	private void loadStructures() throws FormatNotSupportedException
	{
		try
		{
			DOCPackagePart wordDocPart = (DOCPackagePart) getPart( "WordDocument" );
			if ( wordDocPart == null )
				throw new FormatNotSupportedException();
			// A separate reader over the part's bytes leaves the container reader's position
			// untouched.
			BinaryReader reader = new BinaryReader( wordDocPart.getData() );
			reader.seek( 0, SeekOrigin.BEGIN );
			// The WordDocument stream must start with the Word binary identifier
			if( reader.getDecimalValue( 2 ) != 0x0000a5ec )
				throw new FormatNotSupportedException();
		}
		catch ( RuntimeException re )
		{
			throw new FormatNotSupportedException();
		}
	}

	/**
	 * Scans the container from offset 0, reading charCount two-byte values as one candidate name.
	 * On a mismatch, reading simply continues, so candidates lie charCount * 2 bytes apart: with
	 * charCount 8 they start at 0, 16, 32 and so on, and a name is found only when it begins on
	 * that grid. Returns null when the scan runs out.
	 */
	private DirectoryEntry findDirectoryEntry( String directoryName,
			int charCount )
	{
		binaryReader.seek( 0, SeekOrigin.BEGIN );
		String name = "";
		long startSector, length;
		DirectoryEntry entry = null;
		do
		{
			// At least 64 bytes must remain after the current offset before a name is read;
			// otherwise the scan ends.
			if ( binaryReader.getOffset() <= binaryReader.getLength() - 64 )
			{
				name = "";
				for ( int i = 0; i < charCount; i++ )
					name += (char) binaryReader.getDecimalValue( 2 );
				if (name.equals(directoryName))
				{
					// The name occupied charCount * 2 bytes, so this skip lands at name start +
					// 116, where a compound-file directory entry holds its starting sector,
					// followed by the 4-byte stream size; with charCount 16 the skip is 84 bytes.
					binaryReader.seek( 116 - charCount * 2,
							SeekOrigin.CURRENT );
					startSector = binaryReader.getDecimalValue( 4 );
					length = binaryReader.getDecimalValue( 4 );
					entry = new DirectoryEntry();
					entry.setDirectoryName( directoryName );
					entry.setLength( length );
					entry.setStartSector( startSector );
					break;
				}
			}
			else
				break;
		} while ( true );
		return entry;
	}
}
