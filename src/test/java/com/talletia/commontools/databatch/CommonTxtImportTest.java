package com.talletia.commontools.databatch;

import static org.junit.jupiter.api.Assertions.*;

import com.talletia.commontools.SqlModelException;
import com.talletia.commontools.databatch.dto.ImportParam;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CommonTxtImportTest extends ImportTestBase {

	static final String DATA = "city,phoneno,brand\n南京,138 0000 0001,全球通\n苏州,13800000002,动感地带\n"
			+ TOO_LONG + ",13800000003,神州行\n常州,13800000004,全球通\n扬州,13800000002,全球通\n";

	/** 记录回调的导入 */
	static class Imp extends CommonTxtImport {
		int before, after;
		String skip;
		ImportParam stopAfterFirst;

		public void importBefore() { before++; }
		public void importAfter() { after++; }
		public void importCommitBatchBefore() {}
		public void importCommitBatchAfter() {}
		public void importReadLine(String line, boolean firstDeal) {
			if (stopAfterFirst != null)
				stopAfterFirst.setStop(true);
		}
		public boolean filterAccept(String line) { return skip == null || !line.startsWith(skip); }
	}

	File write(String text, String charset) throws Exception {
		File f = new File(dir, "data.txt");
		Files.write(f.toPath(), text.getBytes(charset));
		return f;
	}

	@Test
	void importsFileInBatchesAndLogsFailedRows() throws Exception {
		File logFile = new File(dir, "imp.log");
		ImportParam p = new ImportParam(",", true, 2);
		Imp imp = new Imp();
		assertTrue(imp.importData(DriverManager.getConnection(URL), write(DATA, "UTF-8"), logFile, SQL, new String[]{"B01"}, p));

		assertEquals(Arrays.asList("南京,13800000001,全球通,B01", "苏州,13800000002,动感地带,B01", "常州,13800000004,全球通,B01"), rows());
		assertEquals(3, p.getDataSuc());
		assertEquals(2, p.getDataErr());
		assertEquals(6, p.getCurRead());
		assertEquals(1, imp.before);
		assertEquals(1, imp.after);
		assertEquals(Arrays.asList("4", "6"), logLines(logFile));
		assertTrue(log(logFile).contains("4行: Value too long"));
	}

	@Test
	void filterStopAndBadTemplate() throws Exception {
		ImportParam p = new ImportParam(",", true, 2);
		Imp imp = new Imp();
		imp.skip = "南京";
		assertTrue(imp.importData(DriverManager.getConnection(URL), write(DATA, "UTF-8"), null, SQL, null, p));
		assertEquals(1, p.getFilterNum());
		assertFalse(rows().toString().contains("南京"));

		createTable();
		File logFile = new File(dir, "stop.log");
		p = new ImportParam(",", true, 2);
		imp = new Imp();
		imp.stopAfterFirst = p;
		assertTrue(imp.importData(DriverManager.getConnection(URL), write(DATA, "UTF-8"), logFile, SQL, null, p));
		assertEquals(0, rows().size());
		assertTrue(log(logFile).endsWith("2行: 用户终止操作\r\n"));

		logFile = new File(dir, "err.log");
		p = new ImportParam(",", true, 2);
		assertFalse(new Imp().importData(DriverManager.getConnection(URL), write(DATA, "UTF-8"), logFile,
				"insert into t (city) values ('{?')", null, p));
		assertTrue(p.getException() instanceof SqlModelException);
		assertTrue(log(logFile).contains("0行: 导入异常退出"));
	}

	@Test
	void importsStreamWithDetectedOrGivenCharset() throws Exception {
		String data = "南京,13800000001,全球通\n苏州,13800000002,动感地带\n";
		ImportParam p = new ImportParam(",", false, 2);
		assertTrue(new Imp().importData(DriverManager.getConnection(URL),
				new BufferedInputStream(new ByteArrayInputStream(data.getBytes("GBK"))), null, SQL, null, p));
		assertEquals(Arrays.asList("南京,13800000001,全球通,null", "苏州,13800000002,动感地带,null"), rows());

		createTable();
		p = new ImportParam(",", false, 2);
		assertTrue(new Imp().importData(DriverManager.getConnection(URL),
				new ByteArrayInputStream(data.getBytes("GBK")), "GBK", null, SQL, null, p));
		assertEquals(2, rows().size());
		assertTrue(rows().get(1).startsWith("苏州"));

		createTable();
		p = new ImportParam(",", false, 2);
		assertTrue(new Imp().importData(DriverManager.getConnection(URL), new FileInputStream(write(data, "GBK")), null, SQL, null, p));
		assertEquals(Arrays.asList("南京,13800000001,全球通,null", "苏州,13800000002,动感地带,null"), rows());
	}

	@Test
	void failedRowGoesThroughExceptionTemplate() throws Exception {
		File logFile = new File(dir, "exc.log");
		ImportParam p = new ImportParam(",", true, 2);
		String exc = "insert into t (id, city, phoneno, batchid) values (seq_t.nextval, 'ERR', '{2}', '{#}')";
		assertTrue(new Imp().importData(DriverManager.getConnection(URL),
				write("h\n" + TOO_LONG + ",13800000003,神州行\n", "UTF-8"), logFile, SQL, exc, null, new String[]{"X"}, p));
		assertEquals(Arrays.asList("ERR,13800000003,null,X"), rows());
		assertEquals(1, p.getDataSuc());
		assertEquals(0, p.getDataErr());
		assertTrue(log(logFile).endsWith(",异常已经处理.\r\n"));
	}

	@SuppressWarnings("deprecation")
	@Test
	void oldImport() throws Exception {
		ImportParam p = new ImportParam(",", true, 2);
		assertTrue(new Imp().importData_old(DriverManager.getConnection(URL), write(DATA, "UTF-8"), null, SQL, new String[]{"B01"}, p));
		assertEquals(3, rows().size());
		assertEquals(2, p.getDataErr());
	}
}
