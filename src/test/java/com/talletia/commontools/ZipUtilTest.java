package com.talletia.commontools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipUtilTest {

	@TempDir
	File dir;

	File zip(String... entries) throws Exception {
		File f = new File(dir, "test.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
			for (String e : entries) {
				out.putNextEntry(new ZipEntry(e));
				if (!e.endsWith("/"))
					out.write(("内容 " + e).getBytes("UTF-8"));
			}
		}
		return f;
	}

	@Test
	void unzipsIntoFolderAndRefusesEntriesOutsideIt() throws Exception {
		File target = new File(dir, "out");
		ZipUtil.unzip(zip("empty/", "dir/sub/a.txt").getPath(), target.getPath());
		assertTrue(new File(target, "empty").isDirectory());
		assertEquals("内容 dir/sub/a.txt", new String(Files.readAllBytes(new File(target, "dir/sub/a.txt").toPath()), "UTF-8"));

		assertThrows(IOException.class, () -> ZipUtil.unzip(zip("../evil.txt").getPath(), target.getPath()));
		assertFalse(new File(dir, "evil.txt").exists());
	}
}
