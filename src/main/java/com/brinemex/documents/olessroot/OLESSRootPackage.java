/*
 * Parses a compound file that is held fully in memory. Both constructors run readStructure. It
 * reads header fields, builds the FAT from the header's DIFAT slots, reads the miniFAT, and turns
 * the directory sector chain into DirectoryEntry values. It then copies one named entry's chain to
 * serve as the mini stream. constructDocumentStream later rebuilds a stream by following the FAT
 * or the miniFAT, chosen by the entry's size against the cutoff. getPart looks names up in
 * packageParts.
 */
package com.brinemex.documents.olessroot;

import com.brinemex.documents.FormatNotSupportedException;
import com.brinemex.documents.enums.FileAccess;
import com.brinemex.documents.enums.SeekOrigin;
import com.brinemex.documents.office.DocumentPackage;
import com.brinemex.documents.pdf.filters.PDFCCITT4DecodeFilter;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class OLESSRootPackage extends DocumentPackage {
	/**
	 * Indexed by sector id. Each value is the next sector id in the chain, and each FAT sector
	 * contributes 128 four-byte entries.
	 */
	private ArrayList<Long> fat = new ArrayList<Long>();
	private ArrayList<Long> miniFat = new ArrayList<Long>();
	/**
	 * Streams at least this long go through the regular FAT, and shorter ones through the mini
	 * stream.
	 */
	private long miniStreamCutoff = 0;
	private BinaryReader miniStreamReader = null;
	/**
	 * Sector sizes are stored as powers of two, so a sectorShift of 9 means 512-byte sectors.
	 */
	private int sectorShift = 0;
	private int miniSectorShift = 0;
	protected BinaryReader binaryReader = null;
	protected ArrayList<DirectoryEntry> directoryEntries = new ArrayList<DirectoryEntry>();
	protected HashMap<String, OLESSRootPackagePart> packageParts = new HashMap<String, OLESSRootPackagePart>();
	
	
	
	/**
	 * Clears the buffer, then writes whole sectors, so the output can be longer than the entry's
	 * length. The returned value is computed from the start sector only: 512 plus start times the
	 * sector size for regular streams, or start times the mini sector size for small ones.
	 */
	protected long constructDocumentStream(ByteArrayOutputStream byteArrayOutputStream, DirectoryEntry documentDirectoryEntry)
	{
		long offset = 0;
		byteArrayOutputStream.reset();
		if(documentDirectoryEntry.getLength() >= miniStreamCutoff) {
			offset =  512 + documentDirectoryEntry.getStartSector() * (int)Math.pow(2, sectorShift);
			long sectorId = (int)documentDirectoryEntry.getStartSector();
			int chainLength = 0;
			do {
				// The four highest 32-bit ids are markers and end the chain. 0xFFFFFFFE, the
				// end-of-chain marker, is also the loop's exit test.
				if (((sectorId == 0xFFFFFFFFL) || (sectorId == 0xFFFFFFFEL) || (sectorId == 0xFFFFFFFDL) || (sectorId == 0xFFFFFFFCL)))
				{
					break;
				}
				// No chain can be longer than the number of FAT entries, so a cycle stops after at
				// most fat.size() sectors. Out-of-range ids end the read here, while readStructure
				// throws for them.
				if (sectorId < 0 || sectorId >= fat.size() || ++chainLength > fat.size()) {
					break;
				}
				byte[] bytes = new byte[(int)Math.pow(2, sectorShift)];
				// The header occupies the first 512 bytes, so with 512-byte sectors, sector 3
				// starts at 512 + 3 * 512 = 2048.
				binaryReader.seek((int)(512 + sectorId * Math.pow(2, sectorShift)), SeekOrigin.BEGIN);
				bytes = binaryReader.read(bytes, 0, (int)Math.pow(2, sectorShift));

				byteArrayOutputStream.write(bytes, 0, (int)Math.pow(2, sectorShift));
				sectorId = fat.get((int)sectorId);
			}while (sectorId != 0xFFFFFFFEL);
		}

		else{
			// small streams are read from the mini stream
			offset = documentDirectoryEntry.getStartSector() * (int)Math.pow(2, miniSectorShift);
			long sectorId = (int)documentDirectoryEntry.getStartSector();
			int chainLength = 0;
			do {
				if ((sectorId == 4294967295L) || (sectorId == 4294967294L) || (sectorId == 4294967293L) || (sectorId == 4294967292L)) {
					break;
				}
				// The same range and cycle limits apply, measured against the miniFAT.
				if (sectorId < 0 || sectorId >= miniFat.size() || ++chainLength > miniFat.size()) {
					break;
				}
				byte[] bytes = new byte[(int)Math.pow(2, miniSectorShift)];
				// Mini sectors are addressed inside the mini stream buffer, with no header added.
				// With miniSectorShift 6, mini sector 5 starts at byte 320.
				miniStreamReader.seek((int)(sectorId * Math.pow(2, miniSectorShift)), SeekOrigin.BEGIN);
				bytes = miniStreamReader.read(bytes, 0, (int)Math.pow(2, miniSectorShift));

				byteArrayOutputStream.write(bytes, 0, (int)Math.pow(2, miniSectorShift));
				sectorId = miniFat.get((int)sectorId);
			} while (sectorId != 0xFFFFFFFEL);
		}
		return offset;
	}

	public OLESSRootPackage(InputStream fileStream, FileAccess access) throws IOException, FileNotFoundException,
			FormatNotSupportedException {
		super(fileStream, access);
		readStructure();
	}

	public OLESSRootPackage(String fileName, FileAccess access) throws IOException,  FormatNotSupportedException {
		super(fileName, access);
		readStructure();
	}


	/**
	 * Needs fileStream set by the superclass constructor, and reads all of it into binaryReader.
	 * The order matters: FAT first, then miniFAT, directory and mini stream, because each later
	 * step follows chains in the earlier tables.
	 */
	private void readStructure() throws IOException, FormatNotSupportedException {

		binaryReader = new BinaryReader(fileStream);

		// At 0x1E the header holds the two-byte sector shift, followed directly by the mini sector
		// shift.
		binaryReader.seek(0x1E, SeekOrigin.BEGIN);
		sectorShift = (int) binaryReader.getDecimalValue(2);
		miniSectorShift = (int)binaryReader.getDecimalValue(2);
		// A sector larger than the whole file rejects the input before any sector is read.
		if (Math.pow(2, sectorShift) > binaryReader.getLength() || Math.pow(2, miniSectorShift) > binaryReader.getLength())
			throw new FormatNotSupportedException();

		binaryReader.seek(0x2C, SeekOrigin.BEGIN);
		// Header fields read here: the FAT sector count at 0x2C, the cutoff at 0x38, and the first
		// miniFAT sector and the miniFAT sector count at 0x3C.
		int satCount = (int) binaryReader.getDecimalValue(4);
		binaryReader.seek(0x38, SeekOrigin.BEGIN);
		miniStreamCutoff = binaryReader.getDecimalValue(4);
		binaryReader.seek(0x3C, SeekOrigin.BEGIN);
		int minFatStart = (int)binaryReader.getDecimalValue(4);
		int mfatSectorCount = (int)binaryReader.getDecimalValue(4);
		binaryReader.seek(0x4C, SeekOrigin.BEGIN);

		ArrayList<Long> difat = new ArrayList<Long>() ;
		// The header holds 109 four-byte sector ids starting at 0x4C. Only these are read, so a
		// satCount above 109 is rejected just below.
		for (int j = 0; j < 109; j++)
		{
			difat.add(binaryReader.getDecimalValue(4));
		}

		if (satCount < 0 || satCount > difat.size())
			throw new FormatNotSupportedException();

		for (int i = 0; i < satCount; i++)
		{
			long sectorId = difat.get(i);															
			// FAT sectors are located with a fixed 512 bytes per sector. Each one yields 128
			// entries of 4 bytes.
			binaryReader.seek(512 + (sectorId * 0x200), SeekOrigin.BEGIN);
			for (int j = 0; j < 128; j++)
			{
				fat.add(binaryReader.getDecimalValue(4));													
			}

		}

		//read short-sector allocation table
		int j = 0;
		// The miniFAT is read as one contiguous run of mfatSectorCount * 128 entries, not by
		// following the FAT chain. (minFatStart + 1) * 512 equals 512 + minFatStart * 512. A
		// marker such as 0xFFFFFFFE becomes negative as an int, so the read is skipped.
		if (minFatStart >= 0) {
			binaryReader.seek((minFatStart + 1) * 512, SeekOrigin.BEGIN);
			for (; j != (mfatSectorCount * 512) / 4; ++j) {
				miniFat.add(binaryReader.getDecimalValue(4));
			}
		}

		// Offset 0x30 holds the first directory sector.
		binaryReader.seek(0x30, SeekOrigin.BEGIN);
		long dirStart	 = binaryReader.getDecimalValue(4);

		long directorySectorId = dirStart;

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		int directoryChainLength = 0;
		do
		{
			// A bad or cyclic directory chain throws FormatNotSupportedException here, unlike in
			// constructDocumentStream.
			if (directorySectorId < 0 || directorySectorId >= fat.size() || ++directoryChainLength > fat.size())
				throw new FormatNotSupportedException();

			int count = (int)Math.pow(2, sectorShift);
			if (count >= Integer.MAX_VALUE)
				throw new FormatNotSupportedException();

			byte[] bytes = new byte[count];    
			// (id + 1) * sectorSize treats the header as one sector. For 512-byte sectors this is
			// 512 + id * 512.
			binaryReader.seek((long)((directorySectorId + 1) * Math.pow(2, sectorShift)), SeekOrigin.BEGIN);
			bytes = binaryReader.read(bytes, 0, (int)Math.pow(2, sectorShift));

			byteArrayOutputStream.write(bytes, 0, (int)Math.pow(2, sectorShift));
			directorySectorId = fat.get((int)directorySectorId);
		} while (directorySectorId != 0xFFFFFFFEL);
		BinaryReader directoryBinaryReader = new BinaryReader(byteArrayOutputStream.toByteArray());

		// Each directory entry is 128 bytes. A trailing partial entry is ignored.
		int directoryCount = (int)(directoryBinaryReader.getLength() / 128);
		for (int i = 0; i < directoryCount; i++)
		{
			directoryBinaryReader.seek(i * 128, SeekOrigin.BEGIN);
			String name = directoryBinaryReader.getStringValue(64);
		// The name takes 64 bytes, and skipping 52 more reaches offset 116. The start sector is
		// stored there, with the stream size after it at 120.
		directoryBinaryReader.seek(52, SeekOrigin.CURRENT);			
			long startSector = (int)directoryBinaryReader.getDecimalValue(4);
		long streamSize	 = directoryBinaryReader.getDecimalValue(4);															
																				
			// Entries with a zero or 0xFFFFFFFF size are left out. Those kept stay in directory
			// order.
			if (startSector != 0xFFFFFFFFL && streamSize != 0 && streamSize != 0xFFFFFFFFL)
			{
				DirectoryEntry directoryEntry = new DirectoryEntry();
				directoryEntry.setDirectoryName(name);
				directoryEntry.setStartSector(startSector);
				directoryEntry.setLength(streamSize);
				directoryEntries.add(directoryEntry);
			}
		}


		
		ByteArrayOutputStream byteArrayOutputStream1 = new ByteArrayOutputStream();

		// Only the first entry whose name matches has its FAT chain copied, and those bytes become
		// the mini stream for small streams. If no entry matches, miniStreamReader wraps an empty
		// array.
		for (DirectoryEntry De: directoryEntries){

			if (De.getDirectoryName().equals(PDFCCITT4DecodeFilter.decodeString("")))
			{
				long sectorId = De.getStartSector();
				int chainLength = 0;
				do {
					if ((sectorId == 0xFFFFFFFFL) || (sectorId == 0xFFFFFFFEL) || (sectorId == 0xFFFFFFFDL) || (sectorId == 0xFFFFFFFCL)) break;
					// Here a bad or cyclic chain throws instead of stopping quietly.
					if (sectorId < 0 || sectorId >= fat.size() || ++chainLength > fat.size())
						throw new FormatNotSupportedException();
					byte[] bytes = new byte[(int)Math.pow(2, sectorShift)];
					binaryReader.seek((int)(512 + sectorId * Math.pow(2, sectorShift)), SeekOrigin.BEGIN);
					bytes = binaryReader.read(bytes, 0, (int)Math.pow(2, sectorShift));

					byteArrayOutputStream1.write(bytes, 0, (int)Math.pow(2, sectorShift));
					sectorId = fat.get((int)sectorId);
				} while (sectorId != 0xFFFFFFFEL);

				break;
			}
		}
		miniStreamReader = new BinaryReader(byteArrayOutputStream1.toByteArray());

	}

	/**
	 * Returns null when no part is registered under partName.
	 */
	public OLESSRootPackagePart getPart(String partName) {

		if(packageParts.containsKey(partName)){
			return packageParts .get(partName);
		}
		return null;				
	}
	


}
