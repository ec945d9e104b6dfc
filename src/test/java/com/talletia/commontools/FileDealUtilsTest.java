package com.talletia.commontools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileDealUtilsTest {

	@TempDir
	File dir;

	static List<String> names(List<File> files) {
		String[] names = new String[files.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = files.get(i).getName();
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	@Test
	void filtersFilesByPattern() throws Exception {
		new File(dir, "sub").mkdir();
		for (String name : new String[]{"a.txt", "b.log", "sub/c.txt"})
			new File(dir, name).createNewFile();
		FileDealUtils u = new FileDealUtils();
		assertEquals(Arrays.asList("a.txt"), names(u.filterFile(dir.getPath(), ".*\\.txt")));
		assertEquals(Arrays.asList("a.txt", "b.log"), names(u.filterFile(dir.getPath(), null)));
		assertEquals(Arrays.asList("a.txt", "c.txt"), names(u.filterFileForAll(dir, ".*\\.txt")));
		assertEquals(Arrays.asList("a.txt", "b.log", "c.txt"), names(u.filterFileForAll(dir.getPath(), "")));
	}

	@Test
	void splitsFileByLines() throws Exception {
		File src = new File(dir, "name.TXT");
		Files.write(src.toPath(), "第1行\n2\n3\n4\n5\n".getBytes(StandardCharsets.UTF_8));
		File out = new File(dir, "out");
		assertTrue(new FileDealUtils().splitFile(src, out, 2));
		String[] parts = out.list();
		Arrays.sort(parts);
		assertEquals(Arrays.asList("name_1.txt", "name_2.txt", "name_3.txt"), Arrays.asList(parts));
		assertEquals(Arrays.asList("第1行", "2"), Files.readAllLines(new File(out, "name_1.txt").toPath()));
		assertEquals(Arrays.asList("3", "4"), Files.readAllLines(new File(out, "name_2.txt").toPath()));
		assertEquals(Arrays.asList("5"), Files.readAllLines(new File(out, "name_3.txt").toPath()));

		// 第1个文件写盘失败(磁盘满): 拆分到一半或只有一个文件时都返回false
		File full = new File(dir, "full");
		full.mkdir();
		Files.createSymbolicLink(new File(full, "name_1.txt").toPath(), Paths.get("/dev/full"));
		assertFalse(new FileDealUtils().splitFile(src, full, 2));
		assertFalse(new FileDealUtils().splitFile(src, full, 10));
	}

	@Test
	void findsResourceOnClassPath() {
		assertNotNull(new FileDealUtils().findAsResource("com/talletia/commontools/FileDealUtils.class"));
		assertNull(new FileDealUtils().findAsResource("no/such/resource.txt"));
	}
}
