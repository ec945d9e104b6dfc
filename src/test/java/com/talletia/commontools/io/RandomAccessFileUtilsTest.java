/*
 * Tests RandomAccessFileUtils: start-of-data detection past a UTF-8 byte order mark, line reading
 * from a memory-mapped buffer, and releasing a mapping. Whether a mapping is released is checked
 * through the process map listing under /proc, which exists only on Linux.
 */
package com.talletia.commontools.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RandomAccessFileUtilsTest {

	@TempDir
	File dir;

	File write(String name, byte[] bytes) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), bytes);
		return f;
	}

	MappedByteBuffer map(File f) throws Exception {
		try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
			// Closing the file does not undo the mapping, so the returned buffer stays usable and
			// keeps the file mapped.
			return raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, raf.length());
		}
	}

	static boolean mapped(File f) throws Exception {
		// /proc/self/maps lists each file the current process has mapped, by absolute path.
		return new String(Files.readAllBytes(Paths.get("/proc/self/maps"))).contains(f.getAbsolutePath());
	}

	@Test
	void readsLinesPastBom() throws Exception {
		// EF BB BF is the UTF-8 byte order mark, so reading starts at offset 3; without it, at 0.
		assertEquals(3, RandomAccessFileUtils.getFirstReadposition(write("bom.txt", new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'a'})));
		File f = write("lines.txt", "a\r\nb\nc\rd".getBytes());
		assertEquals(0, RandomAccessFileUtils.getFirstReadposition(f));
		MappedByteBuffer buf = map(f);
		// \r\n, \n and a lone \r each end a line, the unterminated last line "d" is still
		// returned, and after it readLine returns null.
		for (String line : new String[]{"a", "b", "c", "d", null})
			assertEquals(line, RandomAccessFileUtils.readLine(buf, "UTF-8"));
	}

	@Test
	void releasesMappingAndDeletes() throws Exception {
		File f = write("m.txt", "mapped".getBytes());
		MappedByteBuffer buf = map(f);
		assertTrue(mapped(f));
		RandomAccessFileUtils.unmap(buf);
		assertFalse(mapped(f));

		// A fresh mapping is needed because the first one was released by unmap.
		buf = map(f);
		RandomAccessFileUtils.clean(buf);
		assertFalse(mapped(f));
		// Both mappings are released by now, and esuliDelete is expected to report true.
		assertTrue(RandomAccessFileUtils.esuliDelete(f));
	}
}
