package com.talletia.commontools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Apache FtpServer在127.0.0.1的空闲端口上, 用户主目录为临时文件夹 */
class FTPUtilsTest {

	@TempDir
	static File home;
	static FtpServer server;
	static int port;

	@TempDir
	File local;
	FTPUtils ftp;

	@BeforeAll
	static void startServer() throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("test");
		user.setPassword("test");
		user.setHomeDirectory(home.getAbsolutePath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		server = factory.createServer();
		server.start();
		port = ((DefaultFtpServer) server).getListener("default").getPort();
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	@BeforeEach
	void connect() throws Exception {
		ftp = new FTPUtils();
		ftp.connect("127.0.0.1", port);
		assertTrue(ftp.login("test", "test"));
		ftp.setControlEncoding("UTF-8");
		ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
		ftp.enterLocalPassiveMode();
	}

	@AfterEach
	void disconnect() throws Exception {
		ftp.disconnect();
	}

	/** 文件夹下所有文件的相对路径和内容 */
	static List<String> tree(File root) throws Exception {
		List<String> files = new ArrayList<String>();
		for (File f : new FileDealUtils().filterFileForAll(root, null))
			files.add(root.toURI().relativize(f.toURI()).getPath() + "=" + new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		Collections.sort(files);
		return files;
	}

	/** 建立文件, 内容为其相对路径 */
	static File make(File root, String... paths) throws Exception {
		for (String p : paths) {
			File f = new File(root, p);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), p.getBytes(StandardCharsets.UTF_8));
		}
		return root;
	}

	@Test
	void codesPathsAndCreatesFolders() throws Exception {
		assertEquals("/a/b/c", ftp.getCodingPath("/a//b\\c/"));
		assertEquals("/", ftp.getCodingPath(" "));
		String iso = ftp.decodeToISO("中文");
		assertEquals(new String("中文".getBytes("UTF-8"), "ISO-8859-1"), iso);
		assertEquals("中文", ftp.encodeFromISO(iso));

		assertEquals("/a/b/c", ftp.createDirectorys("/a//b\\c/", true));
		assertTrue(new File(home, "a/b/c").isDirectory());
		assertTrue(ftp.createDirectory("/a/中文"));
		assertTrue(new File(home, "a/中文").isDirectory());
		assertFalse(ftp.createDirectory("/"));
		assertFalse(ftp.delFile("/"));
	}

	@Test
	void uploads() throws Exception {
		File src = make(new File(local, "src"), "a.txt", "中文目录/中文.txt", "中文目录/deep/c.txt");
		File a = new File(src, "a.txt");
		assertTrue(ftp.uploadFile("/up/x/y", a, true, true));
		assertTrue(ftp.uploadFile("/up/z/b.txt", a.getPath()));
		assertTrue(ftp.uploadFile("/up/z/c.txt", a.getPath(), false));
		assertTrue(ftp.uploadFile("/up/z", a.getPath(), true, false));
		assertEquals(Arrays.asList("x/y/a.txt=a.txt", "z/a.txt=a.txt", "z/b.txt=a.txt", "z/c.txt=a.txt"), tree(new File(home, "up")));
		assertFalse(ftp.uploadFile("/up/none.txt", new File(src, "none.txt"), false, true));

		assertTrue(ftp.uploadDirectoryForFile("/one/level", new File(src, "中文目录").getPath()));
		assertEquals(Arrays.asList("中文.txt=中文目录/中文.txt"), tree(new File(home, "one/level")));
		assertTrue(ftp.uploadDirectoryForAll("/all", src.getPath()));
		assertEquals(tree(src), tree(new File(home, "all")));
	}

	@Test
	void downloads() throws Exception {
		File remote = make(new File(home, "down"), "a.txt", "中文目录/中文.txt", "中文目录/deep/c.txt");
		assertTrue(ftp.downloadFile("/down/a.txt", new File(local, "new/a.txt").getPath()));
		assertTrue(ftp.downloadFile("/down/a.txt", new File(local, "b.txt").getPath(), false));
		assertTrue(ftp.downloadFile("/down/中文目录/中文.txt", new File(local, "dir").getPath(), true, true));
		assertEquals(Arrays.asList("b.txt=a.txt", "dir/中文.txt=中文目录/中文.txt", "new/a.txt=a.txt"), tree(local));

		assertTrue(ftp.downloadDirectoryForFile("/down/中文目录", new File(local, "one").getPath()));
		assertEquals(Arrays.asList("中文.txt=中文目录/中文.txt"), tree(new File(local, "one")));
		assertTrue(ftp.downloadDirectoryForAll("/down", new File(local, "all").getPath()));
		assertEquals(tree(remote), tree(new File(local, "all")));
		// 本地写盘失败(磁盘满)不是下载成功
		assertThrows(IOException.class, () -> ftp.downloadFile("/down/a.txt", "/dev/full", false, false));
	}

	@Test
	void moves() throws Exception {
		File remote = make(new File(home, "mv"), "a.txt", "ren/b.txt", "ren/中文.txt", "cut/c.txt", "cut/sub/d.txt");
		assertTrue(ftp.downloadFileForRenameFtp("/mv/a.txt", local.getPath(), true, true, "/mv/a.done"));
		assertTrue(new File(local, "a.txt").isFile());
		assertTrue(new File(remote, "a.done").isFile());
		assertFalse(new File(remote, "a.txt").exists());

		assertTrue(ftp.downloadAndRenameDirectoryForFile("/mv/ren", new File(local, "ren").getPath(), ".bak"));
		assertEquals(Arrays.asList("b.txt.bak", "中文.txt.bak"), Arrays.asList(sorted(new File(remote, "ren").list())));
		assertEquals(2, new File(local, "ren").list().length);

		assertTrue(ftp.cutRemoteDirectoryForFile("/mv/cut/sub", new File(local, "sub").getPath()));
		assertEquals(0, new File(remote, "cut/sub").list().length);
		make(remote, "cut/sub/d.txt");
		assertTrue(ftp.cutRemoteDirectoryForAll("/mv/cut", new File(local, "cut").getPath()));
		assertEquals(Arrays.asList("c.txt=cut/c.txt", "sub/d.txt=cut/sub/d.txt"), tree(new File(local, "cut")));
		assertEquals(0, new File(remote, "cut").list().length);

		// 下载失败或本地写盘失败时不更名远程文件
		make(remote, "dir/x.txt", "y.txt");
		assertFalse(ftp.downloadFileForRenameFtp("/mv/dir", local.getPath(), true, true, "/mv/dir.done"));
		assertThrows(IOException.class, () -> ftp.downloadFileForRenameFtp("/mv/y.txt", "/dev/full", false, false, "/mv/y.done"));
		assertEquals(Arrays.asList("a.done", "cut", "dir", "ren", "y.txt"), Arrays.asList(sorted(remote.list())));
	}

	/** 失效的链接0.txt下载失败, 列在它后面的文件和子文件夹(s)仍要处理 */
	@Test
	void goesOnAfterAFailedFile() throws Exception {
		File remote = make(new File(home, "bad"), "d1/b.txt", "d2/s/c.txt", "r/b.txt", "c1/b.txt", "c2/s/c.txt");
		for (String link : new String[]{"d1/0.txt", "d2/0/0.txt", "r/0.txt", "c1/0.txt", "c2/0/0.txt"}) {
			new File(remote, link).getParentFile().mkdirs();
			Files.createSymbolicLink(new File(remote, link).toPath(), new File(remote, "none").toPath());
		}
		assertFalse(ftp.downloadDirectoryForFile("/bad/d1", new File(local, "d1").getPath()));
		assertFalse(ftp.downloadDirectoryForAll("/bad/d2", new File(local, "d2").getPath()));
		assertFalse(ftp.downloadAndRenameDirectoryForFile("/bad/r", new File(local, "r").getPath(), ".bak"));
		assertFalse(ftp.cutRemoteDirectoryForFile("/bad/c1", new File(local, "c1").getPath()));
		assertFalse(ftp.cutRemoteDirectoryForAll("/bad/c2", new File(local, "c2").getPath()));
		for (String f : new String[]{"d1/b.txt", "d2/s/c.txt", "r/b.txt", "c1/b.txt", "c2/s/c.txt"})
			assertTrue(new File(local, f).isFile(), f);
		assertEquals(Arrays.asList("0.txt", "b.txt.bak"), Arrays.asList(sorted(new File(remote, "r").list())));
		assertEquals(Arrays.asList("0.txt"), Arrays.asList(new File(remote, "c1").list()));
		assertEquals(Arrays.asList("0"), Arrays.asList(new File(remote, "c2").list()));
	}

	static String[] sorted(String[] names) {
		Arrays.sort(names);
		return names;
	}

	@Test
	void deletes() throws Exception {
		File remote = make(new File(home, "del"), "a.txt", "b/b.txt", "b/c/c.txt", "e/e.txt", "f/f.txt", "f/g/g.txt");
		new File(remote, "empty").mkdir();
		assertTrue(ftp.delFile("/del/a.txt"));
		assertFalse(new File(remote, "a.txt").exists());
		assertTrue(ftp.delDirectory("/del/empty"));
		assertFalse(ftp.delDirectory("/del/b"));

		assertTrue(ftp.clearDirectoryForFile("/del/b"));
		assertEquals(Arrays.asList("c"), Arrays.asList(new File(remote, "b").list()));
		assertTrue(ftp.clearDirectoryForAll("/del/b"));
		assertEquals(0, new File(remote, "b").list().length);

		ftp.clearFTPFileForLocalFilesInfo("/del", make(new File(local, "loc"), "f/f.txt", "f/g/g.txt"));
		assertEquals(Arrays.asList("b", "e"), Arrays.asList(sorted(remote.list())));
	}
}
