/*
 * Reads the fixed header of a DWG drawing file through a RandomAccessFile and offers bit-level
 * decoders for the packed fields that follow. The constructor identifies the version from the
 * first six bytes and walks the header fields in order. It then decodes two masked section
 * records, scans ahead for a byte pattern, fills m_Sections from a record table, and checks a CRC
 * that has been folded over every byte read so far. All reads share one file pointer, one running
 * CRC (m_CRC) and one bit buffer (m_Bits/m_BitsLeft). Every raw read or seek clears the bit
 * buffer, so bit-packed and byte-aligned reads must be issued in exactly the order the file stores
 * them.
 */
package pellalor;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Formatter;

public class DwgInputStream {
	/**
	 * Gates most diagnostic printing; readSection, the pattern scan, readCRC, peek, setVariable
	 * and the object stubs print regardless of it.
	 */
	private boolean DEBUG = true;
	private RandomAccessFile m_InputFile;
	/**
	 * Running CRC that readBytes updates on every byte it returns; it starts at zero, so the
	 * constructor's check covers everything from the first byte of the file until initCRC resets
	 * it.
	 */
	private short m_CRC;

	/**
	 * Unread bits of the current byte, kept left-aligned in the low 8 bits so the next bit to
	 * return is always bit 7.
	 */
	private int m_Bits;
	/**
	 * Count of valid bits still in m_Bits; zero forces readBits to fetch a fresh byte, which is
	 * how raw reads and seeks realign to a byte boundary.
	 */
	private int m_BitsLeft;

	private boolean m_R12;
	private boolean m_R13;
	private boolean m_R14;
	private boolean m_R2000;
	private boolean m_R2004;

	private int m_DwgVersion;
	private int m_MainReleaseVersion;
	private int m_CodePage;
	private int m_ImageSeeker;
	private int m_SecurityType;
	private int m_DWGPropertyAddress;
	private int m_VBAProjectAddress;

	private Formatter m_Formatter = new Formatter();

	/**
	 * Inner, non-static class because its message reads position(), m_Bits and m_BitsLeft of the
	 * enclosing reader; unchecked, so header methods throw it without declaring it.
	 */
	private class DwgInputException extends RuntimeException {
		public DwgInputException(String insight) {
			super(String.format("DWG input, file pos %d, bits 0x%08X, bits left %d : ", position(), m_Bits, m_BitsLeft)
					+ insight);
		}
	};

	/**
	 * Shared by all instances and refilled by every constructor call; 108 entries match the 108
	 * bytes unmasked in the constructor's R2004 branch.
	 */
	private static final int m_MagicCode[] = new int[108];

	/**
	 * Compared byte by byte in readSentinel; entries are ints and are cast to byte before
	 * comparing, so values above 0x7F still match.
	 */
	private static final int m_Sentinel[] = { 0x95, 0xA0, 0x4E, 0x28, 0x99, 0x82, 0x1A, 0xE5, 0x5E, 0x41, 0xE0, 0x5F,
			0x9D, 0x3A, 0x4D, 0x00, };
	static class Section {
		int seeker;
		int size;
	}
	/**
	 * Indexed by the record number read in the constructor's record table; a slot stays null until
	 * that record appears, and readObjects and readVariables dereference slots 2 and 0 without a
	 * null check.
	 */
	private Section[] m_Sections = new Section[6];

	/**
	 * Indices into m_Sections; readVariables uses SECTION_HEADER and readObjects uses
	 * SECTION_OBJECTS as the record numbers holding those seekers.
	 */
	private static final int MAX_SECTIONS =6;
	private static final int SECTION_HEADER = 0;
	private static final int SECTION_CLASSES = 1;
	private static final int SECTION_OBJECTS = 2;
	private static final int SECTION_UNKNOW = 3;
	private static final int SECTION_R14DATA = 4;
	private static final int SECTON_R14REC5 = 5;

	private static int m_CRCTable[] = { 0x0000, 0xC0C1, 0xC181, 0x0140, 0xC301, 0x03C0, 0x0280, 0xC241, 0xC601, 0x06C0,
			0x0780, 0xC741, 0x0500, 0xC5C1, 0xC481, 0x0440, 0xCC01, 0x0CC0, 0x0D80, 0xCD41, 0x0F00, 0xCFC1, 0xCE81,
			0x0E40, 0x0A00, 0xCAC1, 0xCB81, 0x0B40, 0xC901, 0x09C0, 0x0880, 0xC841, 0xD801, 0x18C0, 0x1980, 0xD941,
			0x1B00, 0xDBC1, 0xDA81, 0x1A40, 0x1E00, 0xDEC1, 0xDF81, 0x1F40, 0xDD01, 0x1DC0, 0x1C80, 0xDC41, 0x1400,
			0xD4C1, 0xD581, 0x1540, 0xD701, 0x17C0, 0x1680, 0xD641, 0xD201, 0x12C0, 0x1380, 0xD341, 0x1100, 0xD1C1,
			0xD081, 0x1040, 0xF001, 0x30C0, 0x3180, 0xF141, 0x3300, 0xF3C1, 0xF281, 0x3240, 0x3600, 0xF6C1, 0xF781,
			0x3740, 0xF501, 0x35C0, 0x3480, 0xF441, 0x3C00, 0xFCC1, 0xFD81, 0x3D40, 0xFF01, 0x3FC0, 0x3E80, 0xFE41,
			0xFA01, 0x3AC0, 0x3B80, 0xFB41, 0x3900, 0xF9C1, 0xF881, 0x3840, 0x2800, 0xE8C1, 0xE981, 0x2940, 0xEB01,
			0x2BC0, 0x2A80, 0xEA41, 0xEE01, 0x2EC0, 0x2F80, 0xEF41, 0x2D00, 0xEDC1, 0xEC81, 0x2C40, 0xE401, 0x24C0,
			0x2580, 0xE541, 0x2700, 0xE7C1, 0xE681, 0x2640, 0x2200, 0xE2C1, 0xE381, 0x2340, 0xE101, 0x21C0, 0x2080,
			0xE041, 0xA001, 0x60C0, 0x6180, 0xA141, 0x6300, 0xA3C1, 0xA281, 0x6240, 0x6600, 0xA6C1, 0xA781, 0x6740,
			0xA501, 0x65C0, 0x6480, 0xA441, 0x6C00, 0xACC1, 0xAD81, 0x6D40, 0xAF01, 0x6FC0, 0x6E80, 0xAE41, 0xAA01,
			0x6AC0, 0x6B80, 0xAB41, 0x6900, 0xA9C1, 0xA881, 0x6840, 0x7800, 0xB8C1, 0xB981, 0x7940, 0xBB01, 0x7BC0,
			0x7A80, 0xBA41, 0xBE01, 0x7EC0, 0x7F80, 0xBF41, 0x7D00, 0xBDC1, 0xBC81, 0x7C40, 0xB401, 0x74C0, 0x7580,
			0xB541, 0x7700, 0xB7C1, 0xB681, 0x7640, 0x7200, 0xB2C1, 0xB381, 0x7340, 0xB101, 0x71C0, 0x7080, 0xB041,
			0x5000, 0x90C1, 0x9181, 0x5140, 0x9301, 0x53C0, 0x5280, 0x9241, 0x9601, 0x56C0, 0x5780, 0x9741, 0x5500,
			0x95C1, 0x9481, 0x5440, 0x9C01, 0x5CC0, 0x5D80, 0x9D41, 0x5F00, 0x9FC1, 0x9E81, 0x5E40, 0x5A00, 0x9AC1,
			0x9B81, 0x5B40, 0x9901, 0x59C0, 0x5880, 0x9841, 0x8801, 0x48C0, 0x4980, 0x8941, 0x4B00, 0x8BC1, 0x8A81,
			0x4A40, 0x4E00, 0x8EC1, 0x8F81, 0x4F40, 0x8D01, 0x4DC0, 0x4C80, 0x8C41, 0x4400, 0x84C1, 0x8581, 0x4540,
			0x8701, 0x47C0, 0x4680, 0x8641, 0x8201, 0x42C0, 0x4380, 0x8341, 0x4100, 0x81C1, 0x8081, 0x4040 };

	/**
	 * Table-driven 16-bit CRC over bytes[offset..offset+len). Each step indexes the table with the
	 * low byte of crc XOR the input byte and XORs the entry into crc shifted right by 8. For
	 * example, crc 0 and byte 0x01 give crc = m_CRCTable[1]. len of zero returns crc unchanged.
	 */
	private static short crc8(short crc, byte[] bytes, int offset, int len) {
		while (len-- > 0) {
			byte c = bytes[offset++];
			byte i = (byte) ((crc ^ c) & 0xff);
			// The & 0xff removes the sign extension that >> gives on a negative short, so only the
			// former high byte moves down.
			crc = (short) ((crc >> 8) & 0xff);
			crc ^= (short) m_CRCTable[(i & 0xff)];
		}
		return crc;
	}

	/**
	 * Reads exactly len bytes or throws EOFException from readFully, and folds them into m_CRC.
	 * Every byte reader here funnels through this method, so nothing read escapes the CRC.
	 */
	private byte[] readBytes(int len) throws IOException {
		int offset = 0;
		byte[] bytes = new byte[len];
		m_InputFile.readFully(bytes);
		m_CRC = crc8(m_CRC, bytes, 0, len);
		return bytes;
	}

	/**
	 * Assembles a little-endian 32-bit value from data[offset..offset+3]; masking each byte with
	 * 0xFF stops sign extension, so {0x78,0x56,0x34,0x12} gives 0x12345678.
	 */
	private int parseLong(byte[] data, int offset) {
		int i = (((data[offset + 3]) & 0xFF) << 24) + (((data[offset + 2]) & 0xFF) << 16)
				+ (((data[offset + 1]) & 0xFF) << 8) + (((data[offset + 0]) & 0xFF) << 0);
		return i;
	}
	private void readSection() throws IOException {
		// A section record is 32 bytes masked with a repeating 4-byte key; the first
		// four little-endian longs are section type, size, section size and start offset.
		byte[] data = new byte[32];
		// Byte i is XORed with key[i % 4], so the key repeats every four bytes across all 32
		// bytes.
		int[] key = { 0x41, 0x64, 0x53, 0x6B };
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) readRawByte();
			if (i < 32)
				data[i] = (byte) (data[i] ^ key[i % 4]);
			System.out.printf("%02X ", data[i] & 0xff);
		}
		// The four parsed values are only printed and not stored; what later code relies on is
		// that the call consumes exactly 32 bytes.
		int sectiontype = parseLong(data, 0);

		int size = parseLong(data, 4);

		int sectionsize = parseLong(data, 8);

		int startoffset = parseLong(data, 12);
		System.out.println();
		System.out.println("sectiontype " + sectiontype);
		System.out.println("size        " + size);
		System.out.println("sectionsize " + sectionsize);
		System.out.println("startoffset " + startoffset);
	}

	/**
	 * Parses the file header in the fixed order it is stored, leaves the file pointer after the
	 * trailing sentinel, and throws DwgInputException on an unknown version, a non-zero pad byte,
	 * a duplicate section record, a CRC mismatch or a wrong sentinel.
	 */
	public DwgInputStream(RandomAccessFile in) throws IOException {
		{
			int i;
			int v = 1;
			// Each step sets v = v * 0x343FD + 0x269EC3, with int overflow wrapping, and keeps
			// bits 16 to 23 as the mask byte; v starts at 1, so the 108 bytes are identical on
			// every run.
			for (i = 0; i < m_MagicCode.length; i++) {
				v *= 0x343FD;
				v += 0x269EC3;
				m_MagicCode[i] = (byte) (v >> 16);
			}
		}
		m_InputFile = in;
		m_Bits = 0;
		m_BitsLeft = 0;
		// The six version bytes go through readBytes, so they are part of the CRC checked at the
		// end; new String uses the platform default charset.
		String first6 = new String(readBytes(6));
		if ("AC1013".equals(first6))
			m_R13 = true;
		if ("AC1014".equals(first6))
			m_R14 = true;
		if ("AC1015".equals(first6))
			m_R2000 = true;
		if ("AC1018".equals(first6))
			m_R2004 = true;
		// Exactly one flag is set by the comparisons above, so any other six-byte prefix ends
		// construction here.
		if (!m_R12 && !m_R13 && !m_R14 && !m_R2000 && !m_R2004)
			throw new DwgInputException("Unsupported DWG format, file begins with " + first6);
		if (DEBUG)
			System.out.println("DWG-VERSION STRING: " + first6);
		// Skips bytes 6 to 12, so the image seeker is the little-endian long at offsets 13 to 16.
		readBytes(7);
		m_ImageSeeker = readRawLong();

		if (m_R2004) {
			m_DwgVersion = readRawByte();
			m_MainReleaseVersion = readRawByte();
			if (DEBUG)
				System.out.println("DWG VERSION : " + m_DwgVersion);
			if (DEBUG)
				System.out.println("MAIN RELEASE : " + m_MainReleaseVersion);
		} else {
			// Non-R2004 files have the same two bytes at offsets 17 and 18, skipped so the code
			// page is read at offset 19 in both branches.
			readBytes(2);
		}

		m_CodePage = readRawShort();
		if (DEBUG)
			System.out.println("DWGCODEPAGE: " + m_CodePage);

		if (m_R2004) {
			// R2004 fields continue from offset 21: three zero bytes, four longs (24 to 39), the
			// long 0x80 (40 to 43) and 84 zero bytes (44 to 127); any other value throws.
			for (int i = 0; i < 3; i++) {
				if (0 != readRawByte())
					throw new DwgInputException("Was expecting 0x00");
			}
			m_SecurityType = readRawLong();
			readRawLong(); // Unknow long
			m_DWGPropertyAddress = readRawLong();
			m_VBAProjectAddress = readRawLong();
			if (0x80 != readRawLong())
				throw new DwgInputException("Was expecting 0x00000080");
			for (int i = 0; i < 84; i++)
				if (0 != readRawByte())
					throw new DwgInputException("Was expecting 0x00");

			// The 108 bytes from offset 128 are XORed with m_MagicCode and only printed; they
			// still advance the pointer and feed the CRC.
			byte[] crypted = new byte[108];
			for (int i = 0; i < crypted.length; i++) {
				crypted[i] = (byte) (readRawByte() ^ m_MagicCode[i]);
				if (DEBUG)
					System.out.printf("%02X : %02X %c\n", i, crypted[i], crypted[i] & 0xff);
			}

		}
		// These 27 bytes are skipped for every version, after the code page or after the masked
		// R2004 block.
		for (int i = 0; i < 27; i++)
			readRawByte();
		// Two 32-byte masked records are consumed back to back; see readSection.
		readSection();
		readSection();

		System.out.printf("pos %06X\n", position());

		int[] sentinel = { 0x8D, 0xA1, 0xC4, 0xB8, 0xC4, 0xA9, 0xF8, 0xC5, 0xC0, 0xDC, 0xF4, 0x5F, 0xE7, 0xCF, 0xB6,
				0x8A };

		// Reads exactly 1 MiB whatever it finds, counting consecutive matches against the 16-byte
		// pattern and printing the index each time all 16 match; a file too short for this throws
		// EOFException from readFully.
		int si = 0;
		for (int i = 0; i < (1024 * 1024); i++) {
			int b = readRawByte();
			if (b == sentinel[si]) {
				if (++si >= sentinel.length) {
					System.out.println("found sentinel at " + i);
					si = 0;
				}
			} else
				si = 0;
		}

		// Record table: a long count, then per record a record-number byte, a seeker long and a
		// size long, 9 bytes each.
		int n = readRawLong();
		if (DEBUG)
			System.out.println("Number of records: " + n);
		for (int i = 0; i < n; i++) {
			int recno = readRawByte();
			// Numbers 0 to 5 fill m_Sections; a number seen twice throws, and larger numbers are
			// only reported.
			if (recno >= 0 && recno < m_Sections.length) {
				if (m_Sections[recno] != null) {
					throw new DwgInputException("Double defined section record no " + recno);
				} else {
					m_Sections[recno] = new Section();
					m_Sections[recno].seeker = readRawLong();
					m_Sections[recno].size = readRawLong();
					if (DEBUG)
						System.out.printf("recno %d 0x%06X %d\n", recno, m_Sections[recno].seeker,
								m_Sections[recno].size);
				}
			} else
				System.out.println("Invalid section record no " + recno);
		}

		// Snapshot taken before reading the stored CRC, because readRawShort itself updates m_CRC
		// and would otherwise include its own bytes.
		int calcCRC = m_CRC & 0xFFFF;
		int fileCRC = readRawShort();

		// The stored value is XORed with a constant chosen by the record count before comparing;
		// for n = 5 a stored 0x1234 becomes 0x1234 ^ 0x3CC4 = 0x2EF0. Counts other than 3 to 6 are
		// compared unchanged.
		if (n == 3)
			fileCRC ^= 0xA598;
		if (n == 4)
			fileCRC ^= 0x8101;
		if (n == 5)
			fileCRC ^= 0x3CC4;
		if (n == 6)
			fileCRC ^= 0x8461;

		if (DEBUG)
			System.out.printf("file crc 0x%04X calc crc 0x%04X\n", fileCRC, calcCRC);
		if (fileCRC != calcCRC)
			throw new DwgInputException(String.format("CRC error, file read 0x%04X calculated 0x%04X", fileCRC, calcCRC));

		readSentinel();

	}

	/**
	 * Reads 16 bytes and throws at the first index that differs from m_Sentinel; the bytes go
	 * through readBytes, so they also update m_CRC.
	 */
	public void readSentinel() throws IOException {
		byte[] sentinel = readBytes(16);
		for (int i = 0; i < 16; i++) {
			if (sentinel[i] != (byte) m_Sentinel[i]) {
				throw new DwgInputException(
						String.format("Sentinel miss match at %d got 0x%02X was expecting 0x%02X", i, sentinel[i], m_Sentinel[i]));
			}
		}
		if (DEBUG) {
			System.out.printf("sentinel ");
			for (byte b : sentinel)
				System.out.printf(" 0x%02X", b);
			System.out.println();
		}
	}

	/**
	 * Returns the next bits bits MSB-first, crossing byte boundaries. For example, with m_Bits =
	 * 0xB4 (10110100) and 8 bits left, readBits(3) returns 5 (101), leaves m_Bits = 0xA0 and 5
	 * bits left. For more than 32 bits only the last 32 read survive in r; bits of zero returns 0
	 * and reads nothing.
	 */
	public int readBits(int bits) throws IOException {
		int rb = bits;
		int r = 0;
		while (bits > 0) {
			if (m_BitsLeft == 0) {
				m_Bits = readRawByte();
				if (m_Bits < 0)
					throw new EOFException();
				m_BitsLeft = 8;
			}
			// Takes as many bits as the current byte still holds, up to the amount requested, then
			// shifts them out of m_Bits so the next ones move into bit 7.
			int n = Math.min(m_BitsLeft, bits);
			r = (r << n) | (m_Bits >> (8 - n));
			m_Bits = (m_Bits << n) & 0xFF;
			m_BitsLeft -= n;
			bits -= n;
		}
		return r;
	}

	/**
	 * Unlike readRawByte it leaves m_Bits and m_BitsLeft untouched, so a partially consumed byte
	 * stays pending and its bits come back on the next readBits after this whole byte.
	 */
	private char readRawChar() throws IOException {
		int bty = ((int) readBytes(1)[0]) & 0xFF;
		return (char) bty;
	}

	/**
	 * Clears the bit buffer first, so any unread bits of the current byte are dropped and the
	 * value is always the next whole byte in the file, 0 to 255.
	 */
	private int readRawByte() throws IOException {
		m_BitsLeft = 0;
		int bty = ((int) readBytes(1)[0]) & 0xFF;
		return bty;
	}

	/**
	 * Clearing m_BitsLeft makes the next readBits fetch a fresh byte at the new position rather
	 * than finish bits from the old one.
	 */
	private void seek(long x) throws IOException {
		m_InputFile.seek(x);
		m_BitsLeft = 0;
	}

	/**
	 * Returns -1 instead of throwing so it can be used inside DwgInputException's constructor and
	 * in loop conditions.
	 */
	private long position() {
		try {
			return m_InputFile.getFilePointer();
		} catch (IOException e) {
			return -1;
		}
	}

	/**
	 * Little-endian from whole bytes, byte i shifted by 8*i; bytes 0x80 0x00 0x00 0x00 give 0x80.
	 */
	private long readLitleEndianRaw(int n) throws IOException {
		long v = 0;
		for (int i = 0; i < n; i++) {
			v |= ((long) readRawByte() << (i * 8));
		}
		return v;
	}

	/**
	 * Same byte order as the raw variant, but each byte comes from readBits(8), so the value may
	 * start at any bit position.
	 */
	private long readLitleEndian(int n) throws IOException {
		long v = 0;
		for (int i = 0; i < n; i++)
			v |= ((long) readBits(8) << (i * 8));
		return v;
	}

	/**
	 * Bytes 0 to n-1 come from the stream and the higher bytes from the bit pattern of dflt. With
	 * n = 4 and dflt 1.0 (0x3FF0000000000000), the result is 0x3FF00000 in the top half followed
	 * by the four bytes read.
	 */
	private long readLitleEndian(int n, double dflt) throws IOException {
		long d = Double.doubleToLongBits(dflt);
		long v = 0;
		for (int i = 0; i < 8; i++) {
			int b;
			if (i < (n))
				b = readBits(8);
			else
				b = (int) ((d >> (i * 8)) & 0xFF);
			v |= ((long) b << (i * 8));
		}
		return v;
	}

	/**
	 * Consumes exactly one bit; 1 is true and 0 is false.
	 */
	public boolean readBitBoolean() throws IOException {
		if (readBits(1) != 0)
			return true;
		else
			return false;
	}

	/**
	 * Read an optimized 16-bit integer. The special values {@code 0x0000} and
	 * {@code 0x0100} are used for optimization.
	 *
	 * <pre>
	 *   00 : read the next 16 bits as a short.
	 *   01 : unsigned char follows.
	 *   10 : the value is 0.
	 *   11 : the value is 256.
	 * </pre>
	 *
	 * @return the optimized short
	 */
	public int readBitShort() throws IOException {
		int code = readBits(2);
		switch (code) {
		case 0:
			// Two bytes little-endian, not sign-extended: 0x34 then 0x12 give 0x1234, and 0xFF
			// 0xFF gives 65535.
			return (int) readLitleEndian(2);
		case 1:
			return (int) readBits(8);
		case 2:
			return 0;
		case 3:
			return 0x100;
		default:
			throw new DwgInputException("Never happens.");
		}
	}

	/**
	 * Read an optimized 32-bit integer. The special value {@code 0} is used for
	 * optimization.
	 *
	 * <pre>
	 *   00 : read the next 32 bits as a long.
	 *   01 : unsigned char follows.
	 *   10 : the value is 0.
	 *   11 : not supported.
	 * </pre>
	 *
	 * @return the optimized integer
	 */
	public int readBitLong() throws IOException {
		int code = readBits(2);
		switch (code) {
		case 0:
			// The cast to int keeps all 32 bits, so values with the top bit set come back
			// negative.
			return (int) readLitleEndian(4);
		case 1:
			return (int) readBits(8);
		case 2:
			return 0;
		// Code 3 reaches this default and throws DwgInputException.
		default:
			throw new DwgInputException("Never happens.");
		}
	}

	/**
	 * Read an optimized double. The special values {@code 1.0} and {@code 0.0} are
	 * used for optimization.
	 *
	 * <pre>
	 *   {@code 00} : the double will follow uncompressed, 8 bytes
	 *   {@code 01} : the double "1.0"
	 *   {@code 10} : the double "0.0"
	 *   {@code 11} : not supported.
	 * </pre>
	 *
	 * @return the optimized double
	 */
	public double readBitDouble() throws IOException {
		int code = readBits(2);
		switch (code) {
		case 0:
			return Double.longBitsToDouble(readLitleEndian(8));
		case 1:
			return 1.0;
		case 2:
			return 0.0;
		default:
			// Reached by code 3.
			throw new DwgInputException("Never happens.");
		}
	}

	/**
	 * High byte first, the opposite of readLitleEndian(2); bytes 0x01 0x2C give 300.
	 */
	public int readBigEndianShort() throws IOException {
		return (readBits(8) << 8) | readBits(8);
	}

	/**
	 * Variable-length signed integer from whole bytes: a set bit 7 means another byte follows and
	 * carries 7 value bits; the final byte carries 6 value bits plus a sign in bit 6. Bytes 0x82
	 * 0x01 give 2 | (1 << 7) = 130, and the single byte 0x41 gives -1.
	 */
	public int readModularChars() throws IOException {
		// Dropping pending bits makes the first readBits(8) start at a byte boundary.
		m_BitsLeft = 0;
		int v = 0;
		int i = 0;
		int chr;
		do {
			chr = readBits(8);
			int bv;
			if ((chr & 0x80) != 0)
				bv = chr & 0x7F;
			else
				bv = chr & 0x3F;
			v |= (bv << (7 * i));
			i++;
		} while ((chr & 0x80) != 0);
		// Only the final byte's bit 6 decides the sign, and the magnitude is negated as a whole.
		if ((chr & 0x40) != 0)
			v = -v;
		return v;
	}
	/**
	 * Same scheme as readModularChars with 16-bit little-endian units: bit 15 means continue with
	 * 15 value bits, and the last unit gives 14 value bits plus a sign in bit 14. A single unit
	 * 0x4005 gives -5.
	 */
	public int readModularShorts() throws IOException {
		m_BitsLeft = 0;
		int v = 0;
		int i = 0;
		int shrt;
		do {
			shrt = (int)readLitleEndian(2);
			int bv;
			if ((shrt & 0x8000) != 0)
				bv = shrt & 0x7FFF;
			else
				bv = shrt & 0x3FFF;
			v |= (bv << (15 * i));
			i++;
		} while ((shrt & 0x8000) != 0);
		if ((shrt & 0x4000) != 0)
			v = -v;
		return v;
	}

	/**
	 * All three raw readers reset the bit buffer and read whole little-endian bytes from the next
	 * byte boundary.
	 */
	public double readRawDouble() throws IOException {
		m_BitsLeft = 0;
		return Double.longBitsToDouble(readLitleEndianRaw(8));
	}

	public int readRawLong() throws IOException {
		m_BitsLeft = 0;
		return (int) readLitleEndianRaw(4);
	}

	public int readRawShort() throws IOException {
		m_BitsLeft = 0;
		return (int) readLitleEndianRaw(2);
	}

	/**
	 * Read a double coded relative to a default value.
	 *
	 * <pre>
	 *   00 : the default value.
	 *   01 : 4 bytes follow, the remaining bytes are taken from the default.
	 *   10 : 6 bytes follow, the remaining bytes are taken from the default.
	 *   11 : the full 8 byte double follows.
	 * </pre>
	 *
	 * @param dflt the default value
	 * @return the double
	 * @throws IOException
	 */
	public double readBitDoubleWithDefault(double dflt) throws IOException {
		int code = readBits(2);
		switch (code) {
		case 0:
			return dflt;
		case 1:
			// Only the low 4 (or 6) bytes come from the stream and the rest from dflt, so the read
			// keeps the sign, exponent and top mantissa bits of the default.
			return Double.longBitsToDouble(readLitleEndian(4, dflt));
		case 2:
			return Double.longBitsToDouble(readLitleEndian(6, dflt));
		case 3:
			return Double.longBitsToDouble(readLitleEndian(8));
		default:
			throw new DwgInputException("Never happens.");
		}
	}

	/**
	 * Length is a bit-short, then that many bytes through readBits, so the text need not be
	 * byte-aligned; a length of 0 returns an empty string. Bytes decode with the platform default
	 * charset.
	 */
	public String readTextString() throws IOException {
		int n = readBitShort();
		byte[] text = new byte[n];
		for (int i = 0; i < n; i++)
			text[i] = (byte) readBits(8);
		return new String(text);
	}

	/**
	 * Layout is a 4-bit code, a 4-bit byte count, then that many bytes MSB-first: bits 0101 0010
	 * then 0x01 0x2C give {5, 2, 300}. The three values are returned boxed in that order.
	 */
	public Object[] readHandle() throws IOException {
		int code = readBits(4);
		int counter = readBits(4);
		int handle = readBits(8 * counter);
		return new Object[] { code, counter, handle };
	}

	/**
	 * The value is cast to short; crc8 masks it, so a value such as 0xC0C1 that turns negative
	 * still works.
	 */
	public void initCRC(int iv) {
		m_CRC = (short) iv;
	}

	/**
	 * Reads two stored CRC bytes and only prints them beside m_CRC; nothing is compared and
	 * nothing is thrown.
	 */
	public void readCRC() throws IOException {
		int crc = readRawShort();
		System.out.printf("read CRC: 0x%04X\n", crc);
		System.out.printf("calc CRC: 0x%04X\n", (short) m_CRC);
	}

	/**
	 * Prints the next eight bytes and seeks back; the bytes pass through readRawByte, so m_CRC
	 * changes and the bit buffer is cleared even though the pointer is restored.
	 */
	public void peek() throws IOException {

		long fp = m_InputFile.getFilePointer();
		System.out.printf("peek 0x%06X: ", fp);

		for (int i = 0; i < 8; i++) {
			System.out.printf("0x%02X ", readRawByte());
		}
		System.out.println();
		m_InputFile.seek(fp);
	}

	/**
	 * Consumes extended-data blocks until a bit-short size of 0. Each block has a handle and then
	 * code bytes whose payloads are subtracted from size until it reaches zero or below. It
	 * returns null in every case, and an unknown code prints a message and stops early, leaving
	 * the pointer inside the block.
	 */
	public Object readExtendedData() throws IOException {
		int size;
		while ((size = readBitShort()) != 0) {
			@SuppressWarnings("unused")
			Object[] handle = readHandle();
			while (size > 0) {
				// readRawByte clears the bit buffer, so the first code byte after the bit-packed
				// handle begins at the next whole byte.
				int cb = readRawByte();
				size--;
				// Code 0 takes 1 length byte, 2 code-page bytes and len bytes; with the code byte
				// that is len + 4 in total. The size-- above already covers the code byte.
				if (cb == 0) {
					int len = readRawByte();
					readRawShort(); // Skip code page
					for (int i = 0; i < len; i++)
						readRawByte();
					size -= len + 3;
				} else if (cb == 1) {
					System.out.printf("invalid EEX code byte: 0x1\n");
					return null;
				} else if (cb == 2) {
					int chr = readRawByte();
					if (chr != 0 && chr != 1) {
						System.out.printf("Unexpected EEX char: 0x%02x", chr);
						return null;
					}
					size--;
				} else if (cb == 3 || cb == 5) {
					// Codes 3 and 5 each take a fixed 8-byte payload, as codes 10 to 13 take three
					// raw doubles (24 bytes).
					for (int i = 0; i < 8; i++)
						readRawByte(); // Skip layer/handle
					size -= 8;
				} else if (cb == 4) {
					int len = readRawByte();
					for (int i = 0; i < len; i++)
						readRawByte(); // Skip arbitrary data
					size -= len + 1;
				} else if (cb >= 10 && cb <= 13) {
					readRawDouble(); // Skip xyz coordiate
					readRawDouble();
					readRawDouble();
					size -= 24;
				} else if (cb >= 40 && cb <= 42) {
					readRawDouble(); // Skip x/y scale or distance
					size -= 8;
				} else if (cb == 70) {
					readRawShort(); // Skip int16 value
					size -= 2;
				} else if (cb == 71) {
					readRawLong(); // Skip int32 value
					size -= 4;
				} else {
					System.out.printf("Unexpected code byte: 0x%02x\n", cb);
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Each of these stubs only prints its name and reads nothing, so after readObject's common
	 * header the pointer is simply restored.
	 */
	private void readLine() {
		System.out.println("readLine()");
	}

	private void readArc() {
		System.out.println("readArc()");
	}

	private void readCircle() {
		System.out.println("readCircle()");
	}

	private void readPolyline() {
		System.out.println("readPolyline()");
	}

	private void readText() {
		System.out.println("readText()");
	}

	private void readEllipse() {
		System.out.println("readEllispe()");
	}

	private void readLayer() {
		System.out.println("readLayer()");
	}

	private void readLType() {
		System.out.println("readLType()");
	}

	private void readBlock() {
		System.out.println("readBlock()");
	}

	private void readEndblock() {
		System.out.println("readEndblock()");
	}

	private void readSeqend() {
		System.out.println("readSeqend()");
	}

	private void readInsert() {
		System.out.println("readInsert()");
	}

	private void readVertex2d() {
		System.out.println("readVertex2d()");
	}

	/**
	 * Saves the current position, seeks to the absolute offset, reads a modular-short size, a
	 * bit-short type, an extra raw long for R2000, a handle and extended data, then dispatches on
	 * type. Types without a case are ignored.
	 */
	private void readObject(int offset) throws IOException {
		long at = position();
		int size;
		seek(offset);
		size = readModularShorts();
		int type = readBitShort();
		if (m_R2000) {
			// This raw read drops any bits left from readBitShort, so the long starts at the next
			// whole byte.
			int bitsize = readRawLong();
		}
		readHandle();
		Object extended = readExtendedData();
		switch (type) {
		case 1:
			readText();
			break;
		case 15:
			readPolyline();
			break;
		case 17:
			readArc();
			break;
		case 18:
			readCircle();
			break;
		case 19:
			readLine();
			break;
		case 35:
			readEllipse();
			break;
		case 4:
			readBlock();
			break;
		case 5:
			readEndblock();
			break;
		case 6:
			readSeqend();
			break;
		case 7:
			readInsert();
			break;
		case 10:
			readVertex2d();
			break;
		case 51:
			readLayer();
			break;
		case 57:
			readLType();
			break;
		}
		// Restores the saved position so readObjects continues reading its offset list; seek also
		// clears the bit buffer.
		seek(at);
	}

	/**
	 * Requires the constructor to have filled m_Sections[SECTION_OBJECTS]. The section is a run of
	 * blocks, each with a big-endian size, pairs of modular-char deltas and a trailing CRC. A size
	 * of 2 or less ends the loop.
	 */
	public void readObjects() throws IOException {
		int size;
		seek(this.m_Sections[SECTION_OBJECTS].seeker);
		this.peek();
		// The block size counts the two CRC bytes, so size - 2 bytes of delta pairs precede
		// readCRC.
		while ((size = readBigEndianShort()) > 2) {
			// The CRC restarts at zero for each block.
			initCRC(0);
			int _last_handle = 0;
			int _last_loc = 0;
			long start = position();
			// Position is measured against the block start, so each pair's length depends on how
			// many bytes its two modular chars took.
			while ((position() - start) < (size - 2)) {
				int _hoffset, _foffset;
				_hoffset = readModularChars();
				_foffset = readModularChars();
				// Both values are running sums: deltas 100 then 20 give offsets 100 and 120. Only
				// _last_loc is used, as the absolute file offset passed to readObject.
				_last_handle += _hoffset;
				_last_loc += _foffset;
				readObject(_last_loc);
			}
			readCRC();
		}
	}

	/**
	 * Prints the name and each argument separated by spaces. A lone Object[] from readHandle is
	 * passed as the varargs array itself, so a handle prints as its three values.
	 */
	private void setVariable(String name, Object... args) {
		System.out.print("Variable " + name + " ");
		for (Object x : args)
			System.out.print(x + " ");
		System.out.println();
	}

	/**
	 * Requires m_Sections[SECTION_HEADER]. Fields are packed bit by bit with no tags, so every
	 * call below must match the file order exactly. A version guard added, dropped or reordered
	 * misaligns every field after it.
	 */
	private void readVariables() throws IOException {
		seek(this.m_Sections[SECTION_HEADER].seeker);
		readSentinel();
		// Reset right after the sentinel, so the header CRC covers the bytes that follow, starting
		// with the size long.
		initCRC(0xc0c1); // Initialize CRC
		// Read and ignored; the reads that follow are driven by the field list, not by this size.
		int headSize = readRawLong();
		setVariable("VAL1", readBitDouble());
		setVariable("VAL2", readBitDouble());
		setVariable("VAL3", readBitDouble());
		setVariable("VAL4", readBitDouble());
		setVariable("STRING1", readTextString());
		setVariable("STRING2", readTextString());
		setVariable("STRING3", readTextString());
		setVariable("STRING4", readTextString());
		setVariable("LONG1", readBitLong());
		setVariable("LONG2", readBitLong());
		if (m_R13 || m_R14)
			setVariable("SHORT1", readBitShort());
		setVariable("HANDLE1", readHandle());
		setVariable("DIMASO", readBitBoolean());
		setVariable("DIMSHO", readBitBoolean());
		if (m_R13 || m_R14)
			setVariable("DIMSAV", readBitBoolean());
		setVariable("PLINEGEN", readBitBoolean());
		setVariable("ORTHOMODE", readBitBoolean());
		setVariable("REGENMODE", readBitBoolean());
		setVariable("FILLMODE", readBitBoolean());
		setVariable("QTEXTMODE", readBitBoolean());
		setVariable("PSLTSCALE", readBitBoolean());
		setVariable("LIMCHECK", readBitBoolean());
		if (m_R13 || m_R14)
			setVariable("BLIPMODE", readBitBoolean());
		setVariable("USER_TIMER", readBitBoolean());
		setVariable("SKPOLY", readBitBoolean());
		setVariable("ANGDIR", readBitBoolean());
		setVariable("SPLFRAME", readBitBoolean());
		if (m_R13 || m_R14) {
			setVariable("ATTREQ", readBitBoolean());
			setVariable("ATTDIA", readBitBoolean());
		}
		setVariable("MIRRTEXT", readBitBoolean());
		setVariable("WORLDVIEW", readBitBoolean());
		if (m_R13 || m_R14)
			setVariable("WIREFRAME", readBitBoolean());
		setVariable("TILEMODE", readBitBoolean());
		setVariable("PLIMCHECK", readBitBoolean());
		setVariable("VISRETAIN", readBitBoolean());
		if (m_R13 || m_R14)
			setVariable("DELOBJ", readBitBoolean());
		setVariable("DISPSILH", readBitBoolean());
		setVariable("PELLISE", readBitBoolean());
		// Guards differ per field, such as R14 or R2000 here and R13 alone below, so each flag
		// combination yields a different bit layout.
		if (m_R14 || m_R2000)
			setVariable("PROXYGRAPH", readBitShort());
		if (m_R13)
			setVariable("SAVEIMAGES", readBitShort());
		if (m_R13 || m_R14)
			setVariable("DRAGMODE", readBitShort());
		setVariable("TREEDEPTH", readBitShort());
		setVariable("LUNITS", readBitShort());
		setVariable("LUPREC", readBitShort());
		setVariable("AUNITS", readBitShort());
		setVariable("AUPREC", readBitShort());
		if (m_R13 || m_R14)
			setVariable("OSMODE", readBitShort());
		setVariable("ATTMODE", readBitShort());
		if (m_R13 || m_R14)
			setVariable("COORDS", readBitShort());
		setVariable("PDMODE", readBitShort());
		if (m_R13 || m_R14)
			setVariable("PICKSTYLE", readBitShort());
		setVariable("USERI1", readBitShort());
		setVariable("USERI2", readBitShort());
		setVariable("USERI3", readBitShort());
		setVariable("USERI4", readBitShort());
		setVariable("USERI5", readBitShort());
		setVariable("SPLINESEGS", readBitShort());
		setVariable("SURFU", readBitShort());
		setVariable("SURFV", readBitShort());
		setVariable("SURFTYPE", readBitShort());
		setVariable("SURFTAB1", readBitShort());
		setVariable("SURFTAB2", readBitShort());
		setVariable("SPLINETYPE", readBitShort());
		setVariable("SHADEDGE", readBitShort());
		setVariable("SHADEDIF", readBitShort());
		setVariable("UNITMODE", readBitShort());
		setVariable("MAXACTVP", readBitShort());
		setVariable("ISOLINES", readBitShort());
		setVariable("CMLJUST", readBitShort());
		setVariable("TEXTQLTY", readBitShort());
		setVariable("LTSCALE", readBitDouble());
		setVariable("TEXTSIZE", readBitDouble());
		setVariable("TRACEWID", readBitDouble());
		setVariable("SKETCHINC", readBitDouble());
		setVariable("FILLETRAD", readBitDouble());
		setVariable("THICKNESS", readBitDouble());
		setVariable("ANGBASE", readBitDouble());
		setVariable("PDSIZE", readBitDouble());
		setVariable("PLINEWID", readBitDouble());
		setVariable("USERR1", readBitDouble());
		setVariable("USERR2", readBitDouble());
		setVariable("USERR3", readBitDouble());
		setVariable("USERR4", readBitDouble());
		setVariable("USERR5", readBitDouble());
		setVariable("CHAMFERA", readBitDouble());
		setVariable("CHAMFERB", readBitDouble());
		setVariable("CHAMFERC", readBitDouble());
		setVariable("CHAMFERD", readBitDouble());
		setVariable("FACETRES", readBitDouble());
		setVariable("CMLSCALE", readBitDouble());
		setVariable("CELTSCALE", readBitDouble());
		setVariable("MENUNAME", readTextString());
		// Each of these four variables is two bit-longs read in sequence and printed together.
		setVariable("TDCREATE", readBitLong(), readBitLong());
		setVariable("TDUPDATE", readBitLong(), readBitLong());
		setVariable("TDINDWG", readBitLong(), readBitLong());
		setVariable("TDUSRTIMER", readBitLong(), readBitLong());
		setVariable("CECOLOR", readBitShort());
		setVariable("HANDSEED", readHandle());
		setVariable("CLAYER", readHandle());
		setVariable("TEXTSTYLE", readHandle());
		setVariable("CELTYPE", readHandle());
		setVariable("DIMSTYLE", readHandle());
		setVariable("CMLSTYLE", readHandle());
		if (m_R2000) {
			setVariable("PSVPSCALE", readBitDouble());
		}
		setVariable("PSPACE_INSBASE", readBitDouble(), readBitDouble(), readBitDouble());
		setVariable("PSPACE_EXTMIN", readBitDouble(), readBitDouble(), readBitDouble());
		setVariable("PSPACE_EXTMAX", readBitDouble(), readBitDouble(), readBitDouble());
		// Limits are read as 8 plain little-endian bytes each through the bit reader, not as
		// bit-doubles, so no 2-bit code precedes them.
		setVariable("PSPACE_LIMMIN", Double.longBitsToDouble(readLitleEndian(8)), Double.longBitsToDouble(readLitleEndian(8)));
		setVariable("PSPACE_LIMMAX", Double.longBitsToDouble(readLitleEndian(8)), Double.longBitsToDouble(readLitleEndian(8)));
		setVariable("PSPACE_ELEVATION", readBitDouble());
		setVariable("PSPACE_UCSORG", readBitDouble(), readBitDouble(), readBitDouble());
		setVariable("PSPACE_UCSXDIR", readBitDouble(), readBitDouble(), readBitDouble());
		setVariable("PSPACE_UCSYDIR", readBitDouble(), readBitDouble(), readBitDouble());
		setVariable("PSPACE_UCSNAME", readHandle());
		if (m_R2000) {
			setVariable("PSPACE_PUCSBASE", readHandle());
			setVariable("PSPACE_PUCSORTHOVIEW", readBitShort());
			setVariable("PSPACE_PUCSORTHOREF", readHandle());
			setVariable("PSPACE_PUCSORGTOP", readBitDouble(), readBitDouble(), readBitDouble());
			setVariable("PSPACE_PUCSORGBOTTOM", readBitDouble(), readBitDouble(), readBitDouble());
			setVariable("PSPACE_PUCSORGLEFT", readBitDouble(), readBitDouble(), readBitDouble());
			setVariable("PSPACE_PUCSORGRIGHT", readBitDouble(), readBitDouble(), readBitDouble());
			setVariable("PSPACE_PUCSORGFRONT", readBitDouble(), readBitDouble(), readBitDouble());
			setVariable("PSPACE_PUCSORGBACK", readBitDouble(), readBitDouble(), readBitDouble());
		}
		setVariable("MSPACE_INSBASE", readBitDouble(), readBitDouble(), readBitDouble());
		setVariable("MSPACE_EXTMIN", readBitDouble(), readBitDouble(), readBitDouble());
		setVariable("MSPACE_EXTMAX", readBitDouble(), readBitDouble(), readBitDouble());
		setVariable("MSPACE_LIMMIN", Double.longBitsToDouble(readLitleEndian(8)), Double.longBitsToDouble(readLitleEndian(8)));
		setVariable("MSPACE_LIMMAX", Double.longBitsToDouble(readLitleEndian(8)), Double.longBitsToDouble(readLitleEndian(8)));
		setVariable("MSPACE_ELEVATION", readBitDouble());
		setVariable("MSPACE_UCSORG", readBitDouble(), readBitDouble(), readBitDouble());
		setVariable("MSPACE_UCSXDIR", readBitDouble(), readBitDouble(), readBitDouble());
		setVariable("MSPACE_UCSYDIR", readBitDouble(), readBitDouble(), readBitDouble());
		setVariable("MSPACE_UCSNAME", readHandle());
		if (m_R2000) {
			setVariable("UCSBASE", readHandle());
			setVariable("UCSORTHOVIEW", readBitShort());
			setVariable("UCSORTHOREF", readHandle());
			setVariable("UCSORGTOP", readBitDouble(), readBitDouble(), readBitDouble());
			setVariable("UCSORGBOTTOM", readBitDouble(), readBitDouble(), readBitDouble());
			setVariable("UCSORGLEFT", readBitDouble(), readBitDouble(), readBitDouble());
			setVariable("UCSORGRIGHT", readBitDouble(), readBitDouble(), readBitDouble());
			setVariable("UCSORGFRONT", readBitDouble(), readBitDouble(), readBitDouble());
			setVariable("UCSORGBACK", readBitDouble(), readBitDouble(), readBitDouble());
			setVariable("DIMPOST", readTextString());
			setVariable("DIMAPOST", readTextString());
		}
		if (m_R13 || m_R14) {
			setVariable("DIMTOL", readBitBoolean());
			setVariable("DIMLIM", readBitBoolean());
			setVariable("DIMTIH", readBitBoolean());
			setVariable("DIMTOH", readBitBoolean());
			setVariable("DIMSE1", readBitBoolean());
			setVariable("DIMSE2", readBitBoolean());
			setVariable("DIMALT", readBitBoolean());
			setVariable("DIMTOFL", readBitBoolean());
			setVariable("DIMSAH", readBitBoolean());
			setVariable("DIMTIX", readBitBoolean());
			setVariable("DIMSOXD", readBitBoolean());
			// readRawChar takes the next whole byte while keeping the bits still pending, so the
			// surrounding bit-booleans continue from the old bit position.
			setVariable("DIMALTD", readRawChar());
			setVariable("DIMZIN", readRawChar());
			setVariable("DIMSD1", readBitBoolean());
			setVariable("DIMSD2", readBitBoolean());
			setVariable("DIMTOLJ", readRawChar());
			setVariable("DIMJUST", readRawChar());
			setVariable("DIMFINT", readRawChar());
			setVariable("DIMUPT", readBitBoolean());
			setVariable("DIMTZIN", readRawChar());
			setVariable("DIMMALTZ", readRawChar());
			setVariable("DIMMALTTZ", readRawChar());
			setVariable("DIMTAD", readRawChar());
			setVariable("DIMUNIT", readBitShort());
			setVariable("DIMAUNIT", readBitShort());
			setVariable("DIMDEC", readBitShort());
			setVariable("DIMTDEC", readBitShort());
			setVariable("DIMALTU", readBitShort());
			setVariable("DIMALTTD", readBitShort());
			setVariable("DIMTXSTY", readHandle());
		}
		setVariable("DIMSCALE", readBitDouble());
		setVariable("DIMASZ", readBitDouble());
		setVariable("DIMEXO", readBitDouble());
		setVariable("DIMDLI", readBitDouble());
		setVariable("DIMEXE", readBitDouble());
		setVariable("DIMAND", readBitDouble());
		setVariable("DIMDLE", readBitDouble());
		setVariable("DIMTP", readBitDouble());
		setVariable("DIMTM", readBitDouble());
		if (m_R2000) {
			setVariable("DIMTOL", readBitBoolean());
			setVariable("DIMLIM", readBitBoolean());
			setVariable("DIMTIH", readBitBoolean());
			setVariable("DIMTOH", readBitBoolean());
			setVariable("DIMSE1", readBitBoolean());
			setVariable("DIMSE2", readBitBoolean());
			setVariable("DIMTAD", readBitShort());
			setVariable("DIMZIN", readBitShort());
			setVariable("DIMAZIN", readBitShort());
		}
		setVariable("DIMTXT", readBitDouble());
		setVariable("DIMCEN", readBitDouble());
		setVariable("DIMSZ", readBitDouble());
		setVariable("DIMALTF", readBitDouble());
		setVariable("DIMLFAC", readBitDouble());
		setVariable("DIMTVP", readBitDouble());
		setVariable("DIMTFAC", readBitDouble());
		setVariable("DIMGAP", readBitDouble());
		if (m_R13 || m_R14) {
			setVariable("DIMPOST", readTextString());
			setVariable("DIMAPOST", readTextString());
			setVariable("DIMBLK", readTextString());
			setVariable("DIMBLK1", readTextString());
			setVariable("DIMBLK2", readTextString());
		}
		if (m_R2000) {
			setVariable("DIMALTRND", readBitDouble());
			setVariable("DIMALT", readBitBoolean());
			setVariable("DIMALTD", readBitShort());
			setVariable("DIMTOFL", readBitBoolean());
			setVariable("DIMSAH", readBitBoolean());
			setVariable("DIMTIX", readBitBoolean());
			setVariable("DIMSOXD", readBitBoolean());
		}
		setVariable("DIMCLRD", readBitShort());
		setVariable("DIMCLRE", readBitShort());
		setVariable("DIMCLRT", readBitShort());
		if (m_R2000) {
			setVariable("DIMADEC", readBitShort());
			setVariable("DIMEC", readBitShort());
			setVariable("DIMTDEC", readBitShort());
			setVariable("DIMALTU", readBitShort());
			setVariable("DIMALTTD", readBitShort());
			setVariable("DIMAUNIT", readBitShort());
			setVariable("DIMFRAC", readBitShort());
			setVariable("DIMLUNIT", readBitShort());
			setVariable("DIMDSEP", readBitShort());
			setVariable("DIMTMOVE", readBitShort());
			setVariable("DIMJUST", readBitShort());
			setVariable("DIMSD1", readBitBoolean());
			setVariable("DIMSD2", readBitBoolean());
			setVariable("DIMTOLJ", readBitShort());
			setVariable("DIMTZIN", readBitShort());
			setVariable("DIMALTZ", readBitShort());
			setVariable("DIMALTTZ", readBitShort());
			setVariable("DIMUPT", readBitBoolean());
			setVariable("DIMFIT", readBitShort());
			setVariable("DIMTXTSTY", readHandle());
			setVariable("DIMLDRBLK", readHandle());
			setVariable("DIMBLK", readHandle());
			setVariable("DIMBLK1", readHandle());
			setVariable("DIMBLK2", readHandle());
			setVariable("DIMLWD", readBitShort());
			setVariable("DIMLWE", readBitShort());
		}
		setVariable("BLOCK_CONTROL_OBJECT", readHandle());
		setVariable("LAYER_CONTROL_OBJECT", readHandle());
		setVariable("STYLE_CONTROL_OBJECT", readHandle());
		setVariable("LINETYPE_CONTROL_OBJECT", readHandle());
		setVariable("VIEW_CONTROL_OBJECT", readHandle());
		setVariable("UCS_CONTROL_OBJECT", readHandle());
		setVariable("VPORT_CONTROL_OBJECT", readHandle());
		setVariable("APPID_CONTROL_OBJECT", readHandle());
		setVariable("DIMSTYLE_CONTROL_OBJECT", readHandle());
		setVariable("VIEWPORT_ENTITY_HEADER", readHandle());
		setVariable("ACAD_GROUP_DICTIONARY", readHandle());
		setVariable("ACAD_MLINE_DICTIONARY", readHandle());
		setVariable("NAMED_OBJECT_DICTONARY", readHandle());
		if (m_R2000) {
			setVariable("UKNOW2000_1", readBitShort());
			setVariable("UKNOW2000_2", readBitShort());
			setVariable("HYPERLINKBASE", readTextString());
			setVariable("STYLSHEET", readTextString());
			setVariable("DICTIONARY_LAYOUTS", readHandle());
			setVariable("DICTIONARY_PLOTSETTINGS", readHandle());
			setVariable("DICTIONARY_PLOTSTYLES", readHandle());
			setVariable("R2000_FLAGS", readBitLong());
			setVariable("INSUNITS", readBitShort());
			setVariable("CEPSNTYPE", readBitShort());
			setVariable("CPSNID", readHandle());
			setVariable("FINGERPRINTGUID", readTextString());
			setVariable("VERSIONGUID", readTextString());
		}
		setVariable("PAPER_BLOCK_RECORD", readHandle());
		setVariable("MODEL_BLOCK_RECORD", readHandle());
		setVariable("LTYPE_BYLAYER", readHandle());
		setVariable("LTYPE_BYBLOCK", readHandle());
		setVariable("LTYPE_CONTINUOUS", readHandle());
		// The stored CRC is printed but not checked, then the closing sentinel must match or
		// readSentinel throws.
		readCRC();
		readSentinel();
	}

	/**
	 * Only constructs the reader, which parses and prints the file header; any failure, including
	 * an unsupported version or CRC mismatch, is printed as a stack trace.
	 */
	public static void main(String[] args) {
		try {
			new DwgInputStream(new RandomAccessFile(args.length > 0 ? args[0] : "/Users/example/drawings/sample.dwg", "r"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
