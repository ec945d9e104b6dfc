/*
 * Shared fixture for the import tests: a named in-memory H2 database in Oracle mode, with sequence
 * seq_t and table t rebuilt before each test. It also has helpers that read the table back as text
 * lines and pull row numbers out of an import log.
 */
package com.talletia.commontools.databatch;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** 导入测试共用: H2(Oracle模式)中的表t, 读表和日志 */
abstract class ImportTestBase {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the named database alive between connections, so the importer's
	 * connection and rows() see the same data.
	 */
	static final String URL = "jdbc:h2:mem:imp;MODE=Oracle;DB_CLOSE_DELAY=-1";
	/**
	 * The three {?} take row values in order and {#} takes the batch value; spaces are stripped
	 * from the phone, and phoneno is the primary key, so duplicates fail.
	 */
	static final String SQL = "insert into t (id, city, phoneno, brand_name, batchid) "
			+ "values (seq_t.nextval, '{?}', replace('{?}', ' ', ''), '{?}', '{#}')";
	static final String TOO_LONG = "无锡无锡无锡无锡无锡无锡";

	@TempDir
	File dir;

	@BeforeEach
	void createTable() throws SQLException {
		try (Connection c = DriverManager.getConnection(URL)) {
			// The database outlives each test, so everything is dropped before the objects are
			// recreated.
			c.createStatement().execute("drop all objects");
			c.createStatement().execute("create sequence seq_t");
			c.createStatement().execute("create table t (id number, city varchar2(10), phoneno varchar2(20) primary key, "
					+ "brand_name varchar2(20), batchid varchar2(10))");
		}
	}

	static List<String> rows() throws SQLException {
		List<String> rows = new ArrayList<String>();
		try (Connection c = DriverManager.getConnection(URL)) {
			// Ordering by the sequence id gives insertion order; SQL nulls appear as the text
			// "null".
			ResultSet rs = c.createStatement().executeQuery("select city, phoneno, brand_name, batchid from t order by id");
			while (rs.next())
				rows.add(rs.getString(1) + "," + rs.getString(2) + "," + rs.getString(3) + "," + rs.getString(4));
		}
		return rows;
	}

	static String log(File logFile) throws Exception {
		return new String(Files.readAllBytes(logFile.toPath()), Charset.defaultCharset());
	}

	/** 日志中每条记录的行号 */
	static List<String> logLines(File logFile) throws Exception {
		List<String> nums = new ArrayList<String>();
		// Multiline mode lets ^ match at each line start; group 1 is the row number after a
		// "yyyy-MM-dd HH:mm:ss " timestamp.
		Matcher m = Pattern.compile("(?m)^\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d (\\d+)行: ").matcher(log(logFile));
		while (m.find())
			nums.add(m.group(1));
		return nums;
	}
}
