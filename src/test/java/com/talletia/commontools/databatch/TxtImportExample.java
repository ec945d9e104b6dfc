/*
 * Command-line demo that creates sequence seq_example and table t_example in a named in-memory H2
 * database. It imports the text file named by the first argument through an anonymous
 * CommonTxtImport whose hooks do nothing and whose filter accepts every line. It then prints the
 * result, the import parameters, every table row and the log. It fails with an index error before
 * importing anything if no argument is given.
 */
package com.talletia.commontools.databatch;

import com.talletia.commontools.databatch.dto.ImportParam;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

/**
 * 示例: 把参数指定的文本文件导入H2(Oracle模式)内存库, 打印导入参数、表中数据和日志
 */
public class TxtImportExample {

	public static void main(String[] args) throws Exception {
		String url = "jdbc:h2:mem:example;MODE=Oracle;DB_CLOSE_DELAY=-1";
		Connection conn = DriverManager.getConnection(url);
		conn.createStatement().execute("create sequence seq_example");
		// phoneno allows 11 characters and is the primary key, so longer or repeated phone values
		// make their lines fail.
		conn.createStatement().execute("create table t_example (id number, city varchar2(10), "
				+ "phoneno varchar2(11) primary key, batchid varchar2(10))");
		File logFile = File.createTempFile("import", ".log");
		ImportParam importParam = new ImportParam(",", true, 2);
		// Two {?} fill city and phone, spaces are removed from the phone, and {#} takes B001.
		boolean res = new CommonTxtImport() {
			public void importBefore() {}
			public void importAfter() {}
			public void importCommitBatchBefore() {}
			public void importCommitBatchAfter() {}
			public void importReadLine(String line, boolean firstDeal) {}
			public boolean filterAccept(String line) { return true; }
		}.importData(DriverManager.getConnection(url), new File(args[0]), logFile,
				"insert into t_example (id, city, phoneno, batchid) values (seq_example.nextval, '{?}', replace('{?}', ' ', ''), '{#}')",
				new String[]{"B001"}, importParam);
		System.out.println("导入结果: " + res + " " + importParam);
		// Reads through the first connection, which sees the importer's rows because both
		// connections open the same named database.
		ResultSet rs = conn.createStatement().executeQuery("select * from t_example order by id");
		while (rs.next())
			System.out.println(rs.getInt(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4));
		System.out.println("日志:\n" + new String(Files.readAllBytes(logFile.toPath())));
	}
}
