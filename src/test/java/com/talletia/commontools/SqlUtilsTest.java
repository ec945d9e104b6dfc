package com.talletia.commontools;

import static org.junit.jupiter.api.Assertions.*;

import com.talletia.commontools.databatch.FormatModelSQLForID;
import com.talletia.commontools.databatch.dto.ColInfo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class SqlUtilsTest {

	static final String INSERT = "insert into s values ('{?}', '{?}', '{#}')";
	static final String[] CUS = {"c"};
	Connection conn;

	@BeforeEach
	void createTable() throws Exception {
		conn = DriverManager.getConnection("jdbc:h2:mem:;MODE=Oracle");
		conn.createStatement().execute("create table s (a varchar2(20), b varchar2(20), c varchar2(20))");
	}

	List<String> run(String sql) throws Exception {
		if (sql != null)
			conn.createStatement().execute(sql);
		List<String> rows = new ArrayList<String>();
		ResultSet rs = conn.createStatement().executeQuery("select * from s");
		while (rs.next())
			rows.add(rs.getString(1) + "," + rs.getString(2) + "," + rs.getString(3));
		conn.createStatement().execute("delete from s");
		return rows;
	}

	static HSSFRow row(Object... vals) {
		HSSFRow row = new HSSFWorkbook().createSheet().createRow(0);
		for (int i = 0; i < vals.length; i++) {
			if (vals[i] instanceof Double)
				row.createCell(i).setCellValue((Double) vals[i]);
			else
				row.createCell(i).setCellValue((String) vals[i]);
		}
		return row;
	}

	@Test
	void formatsTemplatePlaceholders() {
		FormatModelSQLForID f = new FormatModelSQLForID("insert into s values ('{?}', { 2 }, '{#}', {#3})");
		assertEquals("insert into s values (?, ?, ?, ?)", f.getModelSql());
		assertEquals("[ColInfo [sqlIndex=1, type=1, dataIndex=0], ColInfo [sqlIndex=2, type=1, dataIndex=1], "
				+ "ColInfo [sqlIndex=3, type=2, dataIndex=0], ColInfo [sqlIndex=4, type=2, dataIndex=2]]", f.getCols().toString());
		assertThrows(SqlModelException.class, () -> new FormatModelSQLForID("insert into s values (?})"));
	}

	@Test
	void sqlForIdFromLineAndRow() throws Exception {
		String model = "insert into s values ('{?}', '{2}', '{#}')";
		assertEquals(Arrays.asList("O'Neil,x,c"), run(SqlUtils.getSqlFromTxtForID(new String[]{"O'Neil", "x"}, model, CUS)));
		assertEquals(Arrays.asList("O'Neil,12,c"), run(SqlUtils.getSqlFromXlsForID(row("O'Neil", 12d), model, CUS)));

		String update = "update s set b='{2}' where a='{1}'";
		assertThrows(RuntimeException.class, () -> SqlUtils.getSqlFromTxtForID(new String[]{"", "y"}, update, null));
		assertThrows(RuntimeException.class, () -> SqlUtils.getSqlFromXlsForID(row("", "y"), update, null));
		// 模板中的固定值不改大小写
		assertEquals(Arrays.asList("O'Neil,ABC,c"), run(SqlUtils.getSqlFromTxtForID(new String[]{"O'Neil"}, "INSERT INTO s VALUES ('{?}', 'ABC', '{#}')", CUS)));
		assertEquals(Arrays.asList("x,ABC,c"), run(SqlUtils.getSqlFromXlsForID(row("x"), "INSERT INTO s VALUES ('{?}', 'ABC', '{#}')", CUS)));
	}

	@Test
	void sqlAndBatchFromLineAndRow() throws Exception {
		assertEquals(Arrays.asList("a,b,c"), run(SqlUtils.getSqlFromTxt("a\tb", INSERT, CUS)));
		assertEquals(Arrays.asList("a,3.5,c"), run(SqlUtils.getSqlFromXls(row("a", 3.5d), INSERT, CUS)));
		assertEquals(Arrays.asList("O'Neil,b,c"), run(SqlUtils.getSqlFromTxt("O'Neil\tb", INSERT, CUS)));
		assertEquals("1.23456", SqlUtils.getCellVal(row(1.23456d).getCell(0)));
		// 模板以占位符结尾
		assertEquals("delete from s where a=1", SqlUtils.getSqlFromTxt("1", "delete from s where a={?}", null));
		assertEquals("delete from s where a=c", SqlUtils.getSqlFromXls(row(), "delete from s where a={#}", CUS));

		PreparedStatement ps = conn.prepareStatement("insert into s values (?, ?, ?)");
		SqlUtils.addBatchForTxt(ps, new String[]{"a", "b"}, Arrays.asList(ColInfo.TYPE_FILE, ColInfo.TYPE_CUSTOM, ColInfo.TYPE_FILE), CUS);
		SqlUtils.addBatchForXls(ps, row("x", 2d), Arrays.asList(ColInfo.TYPE_FILE, ColInfo.TYPE_FILE, ColInfo.TYPE_CUSTOM), CUS);
		ps.executeBatch();
		assertEquals(Arrays.asList("a,c,b", "x,2,c"), run(null));
	}

	static class User {
		public String getName() { return "O'Neil"; }
		public int getAge() { return 30; }
		public String getPwd() { return "secret"; }
	}

	@Test
	void sqlFromBean() throws Exception {
		User u = new User();
		assertEquals("insert into s (age,name,pwd) values ('30','O''Neil','secret')", SqlUtils.getSqlFromBeanForInsert(u, "s"));
		assertEquals("insert into s (age,name) values ('30','O''Neil')",
				SqlUtils.getSqlFromBeanForInsert(u, "s", new ArrayList<String>(Arrays.asList("pwd"))));
		Map<String, String> data = new HashMap<String, String>();
		data.put("name", "upper('{#}')");
		assertEquals("insert into s (age,name) values ('30',upper('O''Neil'))",
				SqlUtils.getSqlFromBeanForInsert(u, null, "s", new ArrayList<String>(Arrays.asList("pwd")), data));

		data.put("name", "upper('{#}')");
		Map<String, String> where = new HashMap<String, String>();
		where.put("pwd", "='{#}'");
		assertEquals("update s set age='30',name=upper('O''Neil') where pwd='secret'",
				SqlUtils.getSqlFromBeanForUpdate(u, null, "s", new ArrayList<String>(Arrays.asList("pwd")), data, where));
	}

	@Test
	void sqlFromRequest() {
		MockHttpServletRequest req = new MockHttpServletRequest();
		req.addParameter("id", "5");
		req.addParameter("name", "O'Neil");
		req.addParameter("btime", "2026-12-10 10:00:00");
		req.addParameter("city", "南京");
		req.addParameter("kw", "abc");
		req.addParameter("codes", "a,b'");
		req.addParameter("ids", "1,x,3");
		Map<String, Integer> keys = new LinkedHashMap<String, Integer>();
		keys.put("id", SqlUtils.INT);
		keys.put("name", SqlUtils.STR);
		keys.put("btime", SqlUtils.BTIME);
		assertEquals("insert into t (id,name,btime) values (5,'O''Neil',to_date('2026-12-10 10:00:00','yyyy-mm-dd hh24:mi:ss'))",
				SqlUtils.getSqlFromRequestForInsert(req, keys, "t"));

		Map<String, Integer> where = new LinkedHashMap<String, Integer>();
		where.put("city", SqlUtils.STR);
		where.put("title^kw", SqlUtils.LIKE);
		where.put("code^codes", SqlUtils.INSTR);
		where.put("id^ids", SqlUtils.ININT);
		assertEquals("update t set id=5,name='O''Neil',btime=to_date('2026-12-10 10:00:00','yyyy-mm-dd hh24:mi:ss') where 1=1"
				+ " and city='南京' and title like'%abc%' and code in ('a','b''') and id in (1,3)",
				SqlUtils.getSqlFromRequestForUpdate(req, keys, where, "t"));
	}

	@Test
	void fragments() {
		assertEquals("", SqlUtils.appendInt("a", "x"));
		assertEquals(" and a=5", SqlUtils.appendInt("a", "5"));
		assertEquals(" and a=''", SqlUtils.appendIntFix("a", ""));
		assertEquals(" and a is null", SqlUtils.appendIntFix("a", null, true));
		assertEquals("", SqlUtils.appendString("a", " "));
		assertEquals(" and a='x'", SqlUtils.appendString("a", "x"));
		assertEquals(" and a=''", SqlUtils.appendStringFix("a", null));
		assertEquals("", SqlUtils.appendLike("a", ""));
		assertEquals("", SqlUtils.appendBtime("t", ""));
		assertEquals(" and t<=to_date('2026-12-10','yyyy-mm-dd hh24:mi:ss')", SqlUtils.appendEtime("t", "2026-12-10"));
		assertEquals(" and t>=to_date('','yyyy-mm-dd hh24:mi:ss')", SqlUtils.appendBtimeFix("t", ""));
		assertEquals(" and t<=to_date('','yyyy-mm-dd hh24:mi:ss')", SqlUtils.appendEtimeFix("t", null));
		assertEquals(" and id in (1,2)", SqlUtils.appendInForInt("id", "1, x,2"));
		assertEquals(" and c in ('a','b''')", SqlUtils.appendInForString("c", "a,b'"));
		assertEquals(" and instr(',a,b,',','||c||',')>0", SqlUtils.appendInstr("c", "a,,b"));
		assertEquals(" and instr(',O''N,',','||c||',')>0", SqlUtils.appendInstr("c", "O'N"));
		assertEquals("O''N", SqlUtils.dealSqlMark("O'N"));
		assertEquals("'a', 'b''', ", SqlUtils.insertStr(false, "a", "b'"));
		assertEquals("1, null", SqlUtils.insertInt(true, " 1 ", ""));
		assertEquals("to_date('2026-12-10','yyyy-mm-dd hh24:mi:ss')", SqlUtils.insertTime(true, "2026-12-10"));
		assertEquals("", SqlUtils.getObjectForTrim(null));
	}
}
