/*
 * Tests the .xls importer against the H2 table from ImportTestBase, using a workbook built in
 * memory with a header row and three data rows. The workbook reaches the importer as a file, as a
 * stream and through the older importData_old. The checks cover the rows inserted, the success and
 * error counts in ImportParam, and the row numbers written to the log. The last data row's city is
 * too long for its column, so each import is expected to count exactly one failure.
 */
package com.talletia.commontools.databatch;

import static org.junit.jupiter.api.Assertions.*;

import com.talletia.commontools.databatch.dto.ImportParam;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.DriverManager;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;

class CommonXlsImportTest extends ImportTestBase {

	/**
	 * Every hook is empty and the filter accepts every row, so only the base class's import logic
	 * is exercised.
	 */
	static class Imp extends CommonXlsImport {
		public void importBefore() {}
		public void importAfter() {}
		public void importCommitBatchBefore() {}
		public void importCommitBatchAfter() {}
		public void importReadLine(HSSFRow row, boolean firstDeal) {}
		public boolean filterAccept(HSSFRow row) { return true; }
	}

	/** 表头一行, 然后: 字符串/数字/日期, 字符串/小数/字符串, 过长的字符串 */
	static byte[] xls() throws Exception {
		HSSFWorkbook book = new HSSFWorkbook();
		HSSFSheet sheet = book.createSheet();
		sheet.createRow(0).createCell(0).setCellValue("city");
		HSSFRow row = sheet.createRow(1);
		row.createCell(0).setCellValue("南京");
		row.createCell(1).setCellValue(12);
		HSSFCellStyle date = book.createCellStyle();
		// POI stores the date as a number; this style is what lets the expected row show it as
		// "2026-12-10 14:30:00".
		date.setDataFormat(book.createDataFormat().getFormat("yyyy-mm-dd hh:mm:ss"));
		row.createCell(2).setCellValue(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-10 14:30:00"));
		row.getCell(2).setCellStyle(date);
		row = sheet.createRow(2);
		row.createCell(0).setCellValue("苏州");
		row.createCell(1).setCellValue(3.5);
		row.createCell(2).setCellValue("动感地带");
		row = sheet.createRow(3);
		row.createCell(0).setCellValue(TOO_LONG);
		row.createCell(1).setCellValue(7);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		book.write(out);
		return out.toByteArray();
	}

	@Test
	void importsCellsFromFileAndStream() throws Exception {
		File xls = new File(dir, "data.xls");
		try (FileOutputStream out = new FileOutputStream(xls)) {
			out.write(xls());
		}
		File logFile = new File(dir, "xls.log");
		ImportParam p = new ImportParam(true, 2);
		assertTrue(new Imp().importData(DriverManager.getConnection(URL), xls, logFile, SQL, new String[]{"B01"}, p));
		// The {?} placeholders take cells in order, so 12 becomes the phone and the date the
		// brand; whole numbers come back without a decimal part, while 3.5 keeps it.
		assertEquals(Arrays.asList("南京,12,2026-12-10 14:30:00,B01", "苏州,3.5,动感地带,B01"), rows());
		assertEquals(2, p.getDataSuc());
		assertEquals(1, p.getDataErr());
		// The failed row is sheet index 3, logged as 4, so log numbering is 1-based and counts the
		// header.
		assertEquals(Arrays.asList("4"), logLines(logFile));

		// @BeforeEach ran only once for this method, so the table is cleared by hand before the
		// second import.
		createTable();
		p = new ImportParam(true, 2);
		// This import passes a null log file and null batch values, yet it still inserts both good
		// rows.
		assertTrue(new Imp().importData(DriverManager.getConnection(URL), new ByteArrayInputStream(xls()), null, SQL, null, p));
		assertEquals(2, rows().size());
	}

	@Test
	void failedRowGoesThroughExceptionTemplate() throws Exception {
		File logFile = new File(dir, "exc.log");
		ImportParam p = new ImportParam(true, 5);
		// When the normal insert fails, this template runs instead; {2} yields 7, the second cell
		// of the failed row, and {#} yields X.
		String exc = "insert into t (id, city, phoneno, batchid) values (seq_t.nextval, 'ERR', '{2}', '{#}')";
		assertTrue(new Imp().importData(DriverManager.getConnection(URL), new ByteArrayInputStream(xls()), logFile,
				SQL, exc, null, new String[]{"X"}, p));
		assertEquals("ERR,7,null,X", rows().get(2));
		// The row rescued by the template counts as a success: 2 plain inserts plus 1 rescued
		// insert gives 3.
		assertEquals(3, p.getDataSuc());
		assertTrue(log(logFile).endsWith(",异常已经处理.\r\n"));
	}

	@SuppressWarnings("deprecation")
	@Test
	void oldImport() throws Exception {
		ImportParam p = new ImportParam(true, 2);
		assertTrue(new Imp().importData_old(DriverManager.getConnection(URL), new ByteArrayInputStream(xls()), null, SQL, null, p));
		assertEquals(2, rows().size());
		assertEquals(1, p.getDataErr());
	}
}
