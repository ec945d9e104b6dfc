package com.talletia.commontools.charset;

import static org.junit.jupiter.api.Assertions.*;

import com.talletia.commontools.charset.unicode.UnicodeReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CharsetUtilTest {

	@TempDir
	File dir;

	File write(byte[] bytes) throws Exception {
		File f = File.createTempFile("text", ".txt", dir);
		Files.write(f.toPath(), bytes);
		return f;
	}

	String detect(String text, String charset) throws Exception {
		return new CharsetUtil().getCharsetName(write(text.getBytes(charset)), 2048);
	}

	@Test
	void detectsCharsetOfFile() throws Exception {
		assertEquals("UTF-8", detect("plain text, 123\r\n", "US-ASCII"));
		assertEquals("UTF-8", detect("中文编码测试，第一行\n第二行", "UTF-8"));
		assertEquals("GB2312", detect("简体中文测试，这是一段文字。\n", "GB2312"));
		assertEquals("GBK", detect("我們的繁體中文測試", "GBK"));
		assertEquals("Big5", detect("繁體中文測試", "Big5"));
		assertEquals("UTF-16LE", detect("\uFEFF中文", "UTF-16LE"));
		// 缓冲大小不大于0时按4096探测, cpdetector也读4096字节
		File latin = write("Caf\u00e9 cr\u00e8me br\u00fbl\u00e9e, na\u00efve fa\u00e7ade".getBytes("ISO-8859-1"));
		assertEquals(new CharsetUtil().getCharsetName(latin, 4096), new CharsetUtil().getCharsetName(latin, 0));
		assertNotNull(new CharsetUtil().getCharset(latin, 0));
	}

	@Test
	void readerSkipsBom() throws Exception {
		File f = write("\uFEFF第一行\n第二行".getBytes("UTF-8"));
		try (BufferedReader br = new BufferedReader(new UnicodeReader(new FileInputStream(f), "GBK"))) {
			assertEquals("第一行", br.readLine());
			assertEquals("第二行", br.readLine());
		}
	}
}
