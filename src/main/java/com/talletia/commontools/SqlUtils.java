/*
 * Builds SQL text and fills JDBC batch parameters from three sources: import rows (tab-split text
 * lines or HSSF spreadsheet rows), bean properties read through introspection, and servlet request
 * parameters. Import templates use {?} for the next row value, {n} for 1-based column n and {#}
 * for the next caller-supplied custom value. The plain getSqlFrom* methods split the template on
 * these markers, while the ForID variants walk it brace by brace. Values pasted into SQL text have
 * single quotes doubled, and the batch methods bind every parameter as a string. The append*
 * helpers return a fragment starting with " and " or an empty string, so they chain after a base
 * clause such as "where 1=1".
 */
package com.talletia.commontools;

import com.talletia.commontools.databatch.dto.ColInfo;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRow;

public class SqlUtils {
	/**
	 * Type codes for the maps passed to the request builders. In the keys map only INT, STR, BTIME
	 * and ETIME have their own branch, and every other code falls to the quoted-string default.
	 * LIKE, INSTR and ININT only change anything in the where map of getSqlFromRequestForUpdate.
	 */
	public static final int INT=0;
	public static final int STR=1;
	public static final int LIKE=2;
	public static final int BTIME=3;
	public static final int ETIME=4;
	
	public static final int INSTR=5;
	public static final int ININT=6;
	
	/**
	 * txt文件填充批量参数
	 */
	public static void addBatchForTxt(PreparedStatement stmt,String[] vals,List<Integer> cols,String[] cus) throws SQLException{
		// v and c are separate cursors into vals and cus, and each advances only when a column of
		// its own type consumes a value. Example: cols [FILE, CUSTOM, FILE], vals ["a","b"] and
		// cus ["x"] bind parameter 1="a", 2="x" and 3="b".
		int v=0;
		int c=0;
		// JDBC parameter indexes are 1-based, so i starts at 1 and the list is read at i-1. A
		// missing value binds an empty string, so every position up to cols.size() is set before
		// addBatch.
		for(int i=1;i<=cols.size();i++){
			if(cols.get(i-1).intValue()==ColInfo.TYPE_FILE){//文件字段
				if(v<vals.length){
					stmt.setString(i, vals[v++]);
				}else{
					stmt.setString(i, "");
				}
			}else if(cols.get(i-1).intValue()==ColInfo.TYPE_CUSTOM){//自定义类型
				if(cus!=null && c<cus.length){
					stmt.setString(i, cus[c++]);
				}else{
					stmt.setString(i, "");
				}
			}else{
				stmt.setString(i, "");
			}
		}
		stmt.addBatch();
	}
	
	/**
	 * txt文件填充批量参数(自定义ID)
	 */
	public static void addBatchTxtForID(PreparedStatement stmt,String[] vals,List<ColInfo> cols,String[] cus) throws SQLException{
		// Each ColInfo carries its own SQL position and source position, so columns can be bound
		// out of order and can reuse a source value. dataIndex is looked up in vals for TYPE_FILE
		// columns and in cus for TYPE_CUSTOM columns.
		for(ColInfo colInfo:cols){
			if(ColInfo.TYPE_FILE==colInfo.getType()){//文件字段
				// A null vals array or an index past its end binds an empty string instead of
				// failing.
				if(vals!=null && colInfo.getDataIndex().intValue()<vals.length){
					stmt.setString(colInfo.getSqlIndex(), vals[colInfo.getDataIndex().intValue()]);
				}else{
					stmt.setString(colInfo.getSqlIndex(), "");
				}
			}else if(ColInfo.TYPE_CUSTOM==colInfo.getType()){//自定义类型
				if(cus!=null && colInfo.getDataIndex().intValue()<cus.length){
					stmt.setString(colInfo.getSqlIndex(), cus[colInfo.getDataIndex().intValue()]);
				}else{
					stmt.setString(colInfo.getSqlIndex(), "");
				}
			}else{
				stmt.setString(colInfo.getSqlIndex(), "");
			}
		}
		stmt.addBatch();
	}
	
	/**
	 * xls文件填充批量参数
	 */
	public static void addBatchForXls(PreparedStatement stmt,HSSFRow row,List<Integer> cols,String[] cus) throws SQLException{
		// Same cursor scheme as addBatchForTxt, but the nth file column reads cell n-1 of the row.
		// There is no length check, because getCellVal returns "" for a cell the row does not
		// define.
		int v=0;
		int c=0;
		for(int i=1;i<=cols.size();i++){
			if(cols.get(i-1).intValue()==ColInfo.TYPE_FILE){//文件字段
				stmt.setString(i, getCellVal(row.getCell((short)v)));v++;
			}else if(cols.get(i-1).intValue()==ColInfo.TYPE_CUSTOM){//自定义类型
				if(cus!=null && c<cus.length){
					stmt.setString(i, cus[c++]);
				}else{
					stmt.setString(i, "");
				}
			}else{
				stmt.setString(i, "");
			}
		}
		stmt.addBatch();
	}
	
	/**
	 * xls文件填充批量参数(自定义ID)
	 */
	public static void addBatchXlsForID(PreparedStatement stmt,HSSFRow row,List<ColInfo> cols,String[] cus) throws SQLException{
		for(ColInfo colInfo:cols){
			if(ColInfo.TYPE_FILE==colInfo.getType()){//文件字段
				// dataIndex selects the cell directly, so the spreadsheet column order need not
				// match the SQL parameter order.
				stmt.setString(colInfo.getSqlIndex(), getCellVal(row.getCell(colInfo.getDataIndex().shortValue())));
			}else if(ColInfo.TYPE_CUSTOM==colInfo.getType()){//自定义类型
				if(cus!=null && colInfo.getDataIndex().intValue()<cus.length){
					stmt.setString(colInfo.getSqlIndex(), cus[colInfo.getDataIndex().intValue()]);
				}else{
					stmt.setString(colInfo.getSqlIndex(), "");
				}
			}else{
				stmt.setString(colInfo.getSqlIndex(), "");
			}
		}
		stmt.addBatch();
	}
	
	/**
	 * 从txt文件转换SQL
	 */
	public static String getSqlFromTxt(String[] vals,String[] cols,String[] cus,String cusSplitor){
		// cols holds the template pieces between {?} markers, and after piece i the quote-doubled
		// vals[i] is inserted. Inside each piece, custom markers are replaced from cus. c runs
		// across all pieces, so custom values are consumed in template order. Example:
		// "values('{?}','{#}','{?}')" split on {?} with vals ["a","b"] and cus ["x"] gives
		// "values('a','x','b')".
		StringBuffer sql=new StringBuffer();
		int c=0;
		for(int i=0;i<cols.length;i++){
			String col=cols[i];
			if(cusSplitor==null || "".equals(cusSplitor)){
				sql.append(col);
			}else{
				// Limit -1 keeps trailing empty pieces, so a marker at the end of a piece still
				// counts. "a{#}" gives ["a",""] and gets a custom value after "a"; without the
				// limit it would give ["a"] and get none.
				String[] custom=col.split(cusSplitor,-1);
				if(custom.length>1){
					for(int j=0;j<custom.length;j++){
						sql.append(custom[j]);
						if(j<custom.length-1){
							// c advances even when cus is exhausted, so every later custom marker
							// also receives nothing.
							if(cus!=null && c<cus.length){
								sql.append(cus[c]);
							}else{
								sql.append("");
							}c++;
						}
					}
				}else{
					sql.append(col);
				}
			}
			if(i<cols.length-1){
				// A row with fewer fields than markers leaves the remaining gaps empty, and extra
				// fields are ignored.
				if(i<vals.length){
					sql.append(dealSqlMark(vals[i]));
				}else{
					sql.append("");
				}
			}
		}
		return sql.toString();
	}
	
	/**
	 * txt文件导入功能专用:
	 * 根据模板SQL和txt文件每行数据以及自定义参数,生成最终的SQL
	 */
	public static String getSqlFromTxt(String vals,String modelsql,String[] cus){
		// The template split uses -1 so a trailing {?} still yields a gap. The tab split has no
		// limit, so trailing empty fields are dropped, and those gaps become empty through the
		// length check.
		return getSqlFromTxt(vals.split("\t"),modelsql.split("\\{\\?\\}",-1),cus,"\\{\\#\\}");
	}
	
	/**
	 * 将xls文件转换SQL
	 */
	public static String getSqlFromXls(HSSFRow row,String modelsql,String[] cus){
		return getSqlFromXls(row,modelsql.split("\\{\\?\\}",-1),cus,"\\{\\#\\}");
	}
	
	/**
	 * 将xls文件转换SQL
	 */
	public static String getSqlFromXls(HSSFRow row,String[] cols,String[] cus,String cusSplitor){
		// Same assembly as getSqlFromTxt, except the gap after piece i takes cell i of the row. No
		// bound check is needed because a missing cell reads as "".
		StringBuffer sql=new StringBuffer();
		int c=0;
		for(int i=0;i<cols.length;i++){
			String col=cols[i];
			if(cusSplitor==null || "".equals(cusSplitor)){
				sql.append(col);
			}else{
				String[] custom=col.split(cusSplitor,-1);
				if(custom.length>1){
					for(int j=0;j<custom.length;j++){
						sql.append(custom[j]);
						if(j<custom.length-1){
							if(cus!=null && c<cus.length){
								sql.append(cus[c]);
							}else{
								sql.append("");
							}c++;
						}
					}
				}else{
					sql.append(col);
				}
			}
			if(i<cols.length-1){
				sql.append(getCellVal(row.getCell((short)i)).replaceAll("'", "''"));
			}
		}
		return sql.toString();
	}
	
	/**
	 * 将xls文件转换为SQL(自定义ID)
	 */
	public static String getSqlFromXlsForID(HSSFRow row,String modelsql,String[] cus){
		//如果是更新或者删除语句,将SQL分为 where前 和 where后 两个部分
		//后半部分的参数需校验是否已经赋值,如果未赋值 则不执行查询
		modelsql=modelsql.trim();
		// The lowercase copy is used only to detect update/delete and to locate the first "where"
		// anywhere in the text. The substrings are cut from the original, so literal case in the
		// template is kept.
		String lower=modelsql.toLowerCase(),before=null,after=null,val=null;//只用小写判断语句类型和where位置,模板中的固定值保持原样
		if(lower.startsWith("update") || lower.startsWith("delete")){
			int w=lower.indexOf("where");
			// Without a where clause, after becomes an empty string rather than null, so a second
			// pass still runs over nothing.
			if(w<0){w=modelsql.length();}//没有where子句时全部作为前半部分
			before=modelsql.substring(0, w);
			after=modelsql.substring(w);
		}else{
			before=modelsql;
		}
		StringBuffer sql=new StringBuffer();
		// i is the column cursor for non-numeric placeholders. The i++ after the branch chain also
		// runs for numeric {n}. Example: "a='{?}',b='{2}',c='{?}'" with cells x,y,z yields a='x',
		// b='y', c='z'. {2} reads cell 1 and moves i to 2, so the last {?} reads cell 2.
		int i=0,c=0;
		boolean find=true;
		// valid turns true only when the after part is swapped in, which makes every placeholder
		// past "where" mandatory.
		boolean valid=false;//是否为after子句的校验:对于后半段非空则进行以下校验,空则不校验
		while(find){
			// Each iteration consumes text up to the next "{". A "}" in that text means the braces
			// do not pair up, and SqlModelException is thrown.
			int begin=before.indexOf("{");
			if(begin>-1){
				String str=before.substring(0, begin);
				if(str.indexOf("}")>-1){throw new SqlModelException("非标准定义SQL,含有多余的\"}\"符号："+str);}
				sql.append(str);
				before=before.substring(begin+1);
				
				int end=before.indexOf("}");
				if(end>-1){
					// Trimming lets "{ ? }" and "{?}" behave alike.
					String param=before.substring(0, end).trim();
					if(param.indexOf("{")>-1){throw new SqlModelException("非标准定义SQL,含有多余的\"{\"符号："+param);}
					// isDigits requires a non-empty, all-digit string. {0} appends nothing in the
					// set part and throws in the where part.
					if(NumberUtils.isDigits(param)){//列不同位置参数
						int index=Integer.parseInt(param);
						if(index>0){
							// Template columns are 1-based, hence index-1.
							val=getCellVal(row.getCell((short)(index-1)));
							if(valid && StringUtils.isEmpty(val)){
								throw new RuntimeException("where条件后面赋值参数不能为空,位置：{"+index+"}");
							}
							// Row values have their quotes doubled, but custom values are appended
							// as given.
							sql.append(val.replaceAll("'", "''"));
						}else{if(valid){
							throw new RuntimeException("where条件后面赋值参数不能为空,检查附近位置：{"+index+"}");
						}}
					}else if("#".equals(param)){//自定义参数
						// This cancels the i++ below, so {#} does not use up a column position.
						i--;
						if(cus!=null && c<cus.length){
							if(valid && StringUtils.isEmpty(cus[c])){
								throw new RuntimeException("where条件后面赋值参数不能为空,自定义传参位置：{"+param+"} _ "+(c+1));
							}
							sql.append(cus[c]);c++;
						}else{if(valid){
							throw new RuntimeException("where条件后面赋值参数不能为空,检查自定义传参附近位置：{"+param+"} _ "+(c+1));
						}}
					}else{//列自增参数
						val=getCellVal(row.getCell((short)i));
						if(valid && StringUtils.isEmpty(val)){
							throw new RuntimeException("where条件后面赋值参数不能为空,参数位置：{"+param+"} _ "+(i+1));
						}
						sql.append(val.replaceAll("'", "''"));
					}i++;
					// Drops the parameter and its closing brace before the next search.
					before=before.substring(end+1);
					
				}else{find=false;
					// An opening brace with no closing brace aborts the whole conversion.
					throw new SqlModelException("非标准定义SQL,后面缺少\"}\"符号："+before);
				}
			}else{
				// No braces remain, so the rest of the section is copied verbatim. Then the after
				// section, if any, is processed once.
				sql.append(before);
				//before部分 全部遍历完成
				if(after!=null){//是否包含后半部分 如果存在则进行校验
					// after is cleared so the swap happens only once and the loop then ends.
					valid=true;before=after;after=null;
				}else{find=false;}
			}
		}
		return sql.toString();
	}
	
	/**
	 * 将txt文件转换为SQL(自定义ID)
	 */
	public static String getSqlFromTxtForID(String[] vals,String modelsql,String[] cus){
		//如果是更新或者删除语句,将SQL分为 where前 和 where后 两个部分
		//后半部分的参数需校验是否已经赋值,如果未赋值 则不执行查询
		modelsql=modelsql.trim();
		// Same algorithm as getSqlFromXlsForID, but values come from vals, so each lookup needs an
		// explicit bound check.
		String lower=modelsql.toLowerCase(),before=null,after=null,val=null;//只用小写判断语句类型和where位置,模板中的固定值保持原样
		if(lower.startsWith("update") || lower.startsWith("delete")){
			int w=lower.indexOf("where");
			if(w<0){w=modelsql.length();}//没有where子句时全部作为前半部分
			before=modelsql.substring(0, w);
			after=modelsql.substring(w);
		}else{
			before=modelsql;
		}
		StringBuffer sql=new StringBuffer();
		int i=0,c=0;
		boolean find=true;
		boolean valid=false;//是否为after子句的校验:对于后半段非空则进行以下校验,空则不校验
		while(find){
			int begin=before.indexOf("{");
			if(begin>-1){
				String str=before.substring(0, begin);
				if(str.indexOf("}")>-1){throw new SqlModelException("非标准定义SQL,含有多余的\"}\"符号："+str);}
				sql.append(str);
				before=before.substring(begin+1);
				
				int end=before.indexOf("}");
				if(end>-1){
					String param=before.substring(0, end).trim();
					if(param.indexOf("{")>-1){throw new SqlModelException("非标准定义SQL,含有多余的\"{\"符号："+param);}
					if(NumberUtils.isDigits(param)){//列不同位置参数
						int index=Integer.parseInt(param);
						// An out-of-range {n} appends nothing before "where" and throws after it.
						// Example: with 3 fields, {5} is left empty in the set part but throws in
						// the where part.
						if(index>0 && index<=vals.length){
							val=vals[index-1];
							if(valid && StringUtils.isEmpty(val)){
								throw new RuntimeException("where条件后面赋值参数不能为空,位置：{"+index+"}");
							}
							sql.append(val.replaceAll("'", "''"));
						}else{if(valid){
							throw new RuntimeException("where条件后面赋值参数不能为空,检查附近位置：{"+index+"}");
						}}
					}else if("#".equals(param)){//自定义参数
						i--;
						if(cus!=null && c<cus.length){
							if(valid && StringUtils.isEmpty(cus[c])){
								throw new RuntimeException("where条件后面赋值参数不能为空,自定义传参位置：{"+param+"} _ "+(c+1));
							}
							sql.append(cus[c]);c++;
						}else{if(valid){
							throw new RuntimeException("where条件后面赋值参数不能为空,检查自定义传参附近位置：{"+param+"} _ "+(c+1));
						}}
					}else{//列自增参数
						// Non-numeric placeholders beyond the last field are likewise left empty
						// before "where" and rejected after it.
						if(i<vals.length){
							val=vals[i];
							if(valid && StringUtils.isEmpty(val)){
								throw new RuntimeException("where条件后面赋值参数不能为空,参数位置：{"+param+"} _ "+(i+1));
							}
							sql.append(val.replaceAll("'", "''"));
						}else{if(valid){
							throw new RuntimeException("where条件后面赋值参数不能为空,检查附近参数位置：{"+param+"} _ "+(i+1));
						}}
					}i++;
					before=before.substring(end+1);
					
				}else{find=false;
					throw new SqlModelException("非标准定义SQL,后面缺少\"}\"符号："+before);
				}
			}else{
				sql.append(before);
				//before部分 全部遍历完成
				if(after!=null){//是否包含后半部分 如果存在则进行校验
					valid=true;before=after;after=null;
				}else{find=false;}
			}
		}
		return sql.toString();
	}
	
	/**
	 * 获取XLS单元格值
	 */
	public static String getCellVal(HSSFCell cell){
		if(cell==null){
			return "";
		}else{
			switch(cell.getCellType()){
			case HSSFCell.CELL_TYPE_NUMERIC:
				// A numeric cell with a date format is rendered as "yyyy-MM-dd HH:mm:ss", and a
				// new formatter is built on each call.
				if(HSSFDateUtil.isCellDateFormatted(cell)){
					//用于转化为日期格式  
		            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		            return df.format(cell.getDateCellValue());
				}else{
					// Locale.ROOT fixes '.' as the decimal separator. With grouping off and up to
					// 340 fraction digits, 1234567.5 prints "1234567.5" and 42.0 prints "42".
					NumberFormat nf = NumberFormat.getInstance(Locale.ROOT);  
					//设置是否使用分组  
					nf.setGroupingUsed(false);
					nf.setMaximumFractionDigits(340);//不截断小数位
					return nf.format(cell.getNumericCellValue());
				}
			case HSSFCell.CELL_TYPE_STRING:
				return cell.getRichStringCellValue().getString().trim();
			default:
				// Any other cell type falls back to the cell's toString, trimmed.
				return cell.toString().trim();
			}
		}
	}
	
	/**
	 * Bean转更新SQL语句
	 * {#}为字段值替换符:例属性值为：name="zhangsan",而特殊SQL定义若为:
	 * "update t set name=''zhangsan'' where idcard='110'",则大括号外的单引号为非源码自动添加的固定单引号,而在括号内的单引号源码无法判定来源,故源码会额外替换为2个单引号,则导出的SQL格式是:"name=''zhangsan'',"
	 * 
	 * @param bean javaBean对象
	 * @param stopClass 属性遍历中止类
	 * @param table 表名
	 * @param blackList 属性黑名单列表,在此列表的属性不进入最终的SQL
	 * @param dataMap 特殊属性对应的SQL语句 可为null,建议填充,key为属性名,常用于加密后的值粘入SQL
	 * @param whereMap 特殊属性对应的SQL语句 可为null,建议填充,key为属性名,常用于略有差异SQL拼接 如时间改<为空和<空串和不等于空等
	 */
	public static String getSqlFromBeanForUpdate(Object bean,Class<?> stopClass,String table,List<String> blackList,Map<String,String> dataMap,Map<String,String> whereMap) throws Exception{
		// Each readable property becomes "name='value'" in the set list, with its value
		// stringified and quotes doubled. A property found in whereMap also becomes "name" plus
		// that map entry, with {#} replaced by the value, joined with " and ". Matched entries are
		// removed from blackList, dataMap and whereMap, so the caller's collections change and
		// need refilling per call. Example: properties id=7 and name="O'Neil", whereMap
		// {id:"='{#}'"} and blackList [id] give "update t set name='O''Neil' where id='7'".
		if(bean==null){
			throw new RuntimeException("转换对象不能为空!");
		}else if(StringUtils.isBlank(table)){
			throw new RuntimeException("更新操作的表名不能为空!");
		}
		if(stopClass==null){
			stopClass=Object.class;
		}
		StringBuffer sql=new StringBuffer();//最终的sql
		StringBuffer colSql=new StringBuffer();//字段赋值部分sql
		StringBuffer whereSql=new StringBuffer();//where部分sql
		// Properties declared in stopClass and its ancestors are excluded. Defaulting to Object
		// drops the "class" property.
		BeanInfo beanInfo = Introspector.getBeanInfo(bean.getClass(), stopClass);
        PropertyDescriptor [] props = beanInfo.getPropertyDescriptors();
        
        sql.append("update ").append(table).append(" set ");
        
        for(PropertyDescriptor p:props){
        	// Write-only properties have no getter and are skipped.
        	if(p.getReadMethod()==null){continue;}
        	String val=getObjectForTrim(p.getReadMethod().invoke(bean)).replaceAll("'", "''");
        	if(whereMap!=null){
	        	String wh=whereMap.get(p.getName());
	        	if(wh!=null){
	        		if(whereSql.length()>0){whereSql.append(" and ");}
	        		// The whereMap entry is appended directly after the property name, so it must
	        		// begin with its own operator.
	        		whereSql.append(p.getName()).append(wh.replaceAll("\\{\\#\\}", val));
	        		whereMap.remove(p.getName());
	        	}
        	}
        	
        	// A blacklisted property is still used for the where clause above, but it is kept out
        	// of the set list.
        	if(blackList!=null && blackList.contains(p.getName())){//属性在黑名单中 跳过该属性 并从黑名单移除
        		blackList.remove(p.getName());
        	}else if(dataMap!=null){//特殊属性的数据
        		String col=dataMap.get(p.getName());
        		if(col!=null){
        			// The dataMap template replaces the whole right side, so quotes are added only
        			// if the template contains them.
        			colSql.append(p.getName()).append("=").append(col.replaceAll("\\{\\#\\}", val)).append(",");
        			dataMap.remove(p.getName());//在dataMap中含有属性名 则优先以dataMap中定义数据为准
        			continue;
        		}
        		colSql.append(p.getName()).append("='").append(val).append("',");
        	}else{
        		colSql.append(p.getName()).append("='").append(val).append("',");
        	}
        }
        // Drops the trailing comma. If no property qualifies, the text ends at "set ".
        if(colSql.toString().endsWith(",")){
        	sql.append(colSql.substring(0,colSql.length()-1));
        }else{
        	sql.append(colSql);
        }
        // The where clause is emitted only when at least one whereMap entry matched a property.
        if(whereSql.length()>0){
        	sql.append(" where ").append(whereSql);
        }
        return sql.toString();
	}
	
	/**
	 * Bean转插入SQL语句
	 * 
	 * @param bean javaBean对象
	 * @param stopClass 属性遍历中止类
	 * @param table 表名
	 * @param blackList 属性黑名单列表,在此列表的属性不进入最终的SQL
	 * @param dataMap 特殊属性对应的SQL语句 可为null,建议填充,key为属性名,常用于加密后的值粘入SQL
	 */
	public static String getSqlFromBeanForInsert(Object bean,Class<?> stopClass,String table,List<String> blackList,Map<String,String> dataMap) throws Exception{
		// Builds column and value lists in the same loop, so they stay aligned. Blacklisted
		// properties are dropped from both, and dataMap entries supply the whole value text with
		// {#} replaced. Matched blackList and dataMap entries are removed from the caller's
		// collections.
		if(bean==null){
			throw new RuntimeException("转换对象不能为空!");
		}else if(StringUtils.isBlank(table)){
			throw new RuntimeException("新增操作的表名不能为空!");
		}
		if(stopClass==null){
			stopClass=Object.class;
		}
		StringBuffer sql=new StringBuffer();//最终的sql
		StringBuffer colSql=new StringBuffer();//字段名部分sql
		StringBuffer valSql=new StringBuffer();//字段值部分sql
		BeanInfo beanInfo = Introspector.getBeanInfo(bean.getClass(), stopClass);
        PropertyDescriptor [] props = beanInfo.getPropertyDescriptors();
        
        sql.append("insert into ").append(table).append(" (");
        
        for(PropertyDescriptor p:props){
        	if(p.getReadMethod()==null){continue;}
        	String val=getObjectForTrim(p.getReadMethod().invoke(bean)).replaceAll("'", "''");
    		
        	if(blackList!=null && blackList.contains(p.getName())){//属性在黑名单中 跳过该属性 并从黑名单移除
        		blackList.remove(p.getName());
        	}else if(dataMap!=null){//特殊属性的数据
        		String col=dataMap.get(p.getName());
        		if(col!=null){
        			colSql.append(p.getName()).append(",");
        			valSql.append(col.replaceAll("\\{\\#\\}", val)).append(",");
        			dataMap.remove(p.getName());//在dataMap中含有属性名 则优先以dataMap中定义数据为准
        			continue;
        		}colSql.append(p.getName()).append(",");
        		valSql.append("'").append(val).append("',");
        	}else{
        		colSql.append(p.getName()).append(",");
        		valSql.append("'").append(val).append("',");
        	}
        }
        // Both lists carry a trailing comma that is stripped before the parentheses close.
        if(colSql.toString().endsWith(",")){
        	sql.append(colSql.substring(0,colSql.length()-1));
        }else{
        	sql.append(colSql);
        }
        sql.append(") values (");
        if(valSql.toString().endsWith(",")){
        	sql.append(valSql.substring(0,valSql.length()-1));
        }else{
        	sql.append(valSql);
        }sql.append(")");
        return sql.toString();
	}
	
	/**
	 * Bean转插入SQL语句
	 * 
	 * @param bean javaBean对象
	 * @param table 表名
	 */
	public static String getSqlFromBeanForInsert(Object bean,String table) throws Exception{
		return getSqlFromBeanForInsert(bean, null, table, null, null);
	}
	
	/**
	 * Bean转插入SQL语句
	 * 
	 * @param bean javaBean对象
	 * @param table 表名
	 * @param blackList 属性黑名单列表,在此列表的属性不进入最终的SQL
	 */
	public static String getSqlFromBeanForInsert(Object bean,String table,List<String> blackList) throws Exception{
		return getSqlFromBeanForInsert(bean, null, table, blackList, null);
	}
	
	/**
	 * null转为空串,其余取toString值
	 */
	public static String getObjectForTrim(Object obj){
		// null becomes "", and any other value becomes its toString result.
		return obj==null?"":obj.toString();
	}
	
	/**
	 * 生成数字前面传参动态字段sql
	 */
	public static String appendInt(String name,String value){
		// Only all-digit values add a condition. appendInt("age","30") gives " and age=30", while
		// "-3" or "1.5" gives "".
		if(NumberUtils.isDigits(value)){
			return new StringBuilder(" and ").append(name).append("=").append(value).toString();
		}
		return "";
	}
	
	/**
	 * 生成数字前面不传参则固定字段sql
	 */
	public static String appendIntFix(String name,String value){
		return appendIntFix(name, value, false);
	}
	
	/**
	 * 生成数字前面不传参则固定字段sql
	 * 
	 * @param toNull 是否取空（为null,为false则取空串）
	 */
	public static String appendIntFix(String name,String value,boolean toNull){
		// The condition is always emitted. A non-digit value turns into name='' or, with toNull,
		// name is null.
		if(NumberUtils.isDigits(value)){
			return new StringBuilder(" and ").append(name).append("=").append(value).toString();
		}return new StringBuilder(" and ").append(name).append(toNull?" is null":"=''").toString();
	}
	
	/**
	 * 生成字符串前面传参动态字段sql
	 */
	public static String appendString(String name,String value){
		if(StringUtils.isBlank(value)){
			return "";
		}
		// The value is inserted as given. getSqlFromRequestForUpdate doubles its quotes before
		// calling.
		return new StringBuilder(" and ").append(name).append("='").append(value).append("'").toString();
	}
	
	/**
	 * 生成字符串前面不传参则固定字段sql
	 */
	public static String appendStringFix(String name,String value){
		return appendStringFix(name, value, false);
	}
	
	/**
	 * 生成字符串前面不传参则固定字段sql
	 * 
	 * @param toNull 是否取空（为null,为false则取空串）
	 */
	public static String appendStringFix(String name,String value,boolean toNull){
		if(StringUtils.isBlank(value)){
			return new StringBuilder(" and ").append(name).append(toNull?" is null":"=''").toString();
		}
		return new StringBuilder(" and ").append(name).append("='").append(value).append("'").toString();
	}
	
	
	public static String appendLike(String name,String value){
		if(StringUtils.isBlank(value)){
			return "";
		}
		// Wraps the value in % on both sides for a substring match.
		return new StringBuilder(" and ").append(name).append(" like'%").append(value).append("%'").toString();
	}
	
	public static String appendBtime(String name,String value){
		if(StringUtils.isBlank(value)){
			return "";
		}
		// The value must match the yyyy-mm-dd hh24:mi:ss mask given to to_date.
		return new StringBuilder(" and ").append(name).append(">=to_date('").append(value).append("','yyyy-mm-dd hh24:mi:ss')").toString();
	}
	
	public static String appendEtime(String name,String value){
		if(StringUtils.isBlank(value)){
			return "";
		}
		return new StringBuilder(" and ").append(name).append("<=to_date('").append(value).append("','yyyy-mm-dd hh24:mi:ss')").toString();
	}
	
	public static String appendBtimeFix(String name,String value){
		if(StringUtils.isBlank(value)){
			// A blank value still emits the condition, with an empty to_date string.
			return new StringBuilder(" and ").append(name).append(">=to_date('','yyyy-mm-dd hh24:mi:ss')").toString();
		}
		return new StringBuilder(" and ").append(name).append(">=to_date('").append(value).append("','yyyy-mm-dd hh24:mi:ss')").toString();
	}
	
	public static String appendEtimeFix(String name,String value){
		if(StringUtils.isBlank(value)){
			return new StringBuilder(" and ").append(name).append("<=to_date('','yyyy-mm-dd hh24:mi:ss')").toString();
		}
		return new StringBuilder(" and ").append(name).append("<=to_date('").append(value).append("','yyyy-mm-dd hh24:mi:ss')").toString();
	}
	
	/**
	 * 生成In动态字段sql(字符型数据)
	 */
	public static String appendInForString(String name,String value){
		if(StringUtils.isBlank(value)){
			return "";
		}
		// Spaces are removed, entries are split on commas, blanks are dropped, and each entry is
		// quoted. Example: "a, b,,c" gives " and name in ('a','b','c')". An input with no usable
		// entries gives "".
		String[] vs = value.replaceAll(" ", "").split(",");
		StringBuilder temp_value=new StringBuilder();
		for(String str:vs){
			if(!StringUtils.isBlank(str)){
				temp_value.append("'").append(dealSqlMark(str)).append("',");
			}
		}if(temp_value.length()>0){
			temp_value.deleteCharAt(temp_value.length()-1);
			return new StringBuilder(" and ").append(name).append(" in (").append(temp_value).append(")").toString();
		}return "";
	}
	
	/**
	 * 生成In动态字段sql(数字型数据)
	 */
	public static String appendInForInt(String name,String value){
		if(StringUtils.isBlank(value)){
			return "";
		}
		String[] vs = value.replaceAll(" ", "").split(",");
		StringBuilder temp_value=new StringBuilder();
		for(String str:vs){
			// Entries failing NumberUtils.isNumber are dropped, so "1,x,3" gives " and name in
			// (1,3)".
			if(NumberUtils.isNumber(str)){//仅接受数字,防止拼入非数字内容
				temp_value.append(str).append(",");
			}
		}if(temp_value.length()>0){
			temp_value.deleteCharAt(temp_value.length()-1);
			return new StringBuilder(" and ").append(name).append(" in (").append(temp_value).append(")").toString();
		}return "";
	}
	
	/**
	 * 生成instr动态字段sql(字符型数据)
	 */
	public static String appendInstr(String name,String value){
		if(StringUtils.isBlank(value)){
			return "";
		}
		String[] vs = value.replaceAll(" ", "").split(",");
		StringBuilder temp_value=new StringBuilder();
		for(String str:vs){
			if(!StringUtils.isBlank(str)){
				temp_value.append(dealSqlMark(str)).append(",");
			}
		}if(temp_value.length()>0){
			// The list is wrapped in commas on both ends, and the column is compared as
			// ','||name||','. This means "1" matches ",1," but not ",11,". Example: "a,b" gives "
			// and instr(',a,b,',','||name||',')>0".
			temp_value.insert(0, ",");
			return new StringBuilder(" and instr('").append(temp_value).append("',','||").append(name).append("||',')>0").toString();
		}return "";
	}
	
	/**
	 * 特殊字符单引号''化
	 */
	public static String dealSqlMark(String str){
		// null becomes "".
		if(str!=null){
			return str.replaceAll("'", "''");
		}return "";
	}
	
	/**
	 * 将请求中的参数转换为insert(新增)sql,属于简单sql:仅插入表单参数数据,同时字段名必须与表单参数名一致**重点**
	 *  字段类型见本类常量定义:如INT为0,STR为1
	 * @param request
	 * @param keys
	 * @param table
	 * @return
	 */
	public static String getSqlFromRequestForInsert(HttpServletRequest request,
			Map<String, Integer> keys, String table) {
		// Each map key can list several comma-separated parameter names that share one type code.
		// A missing parameter becomes "" through dealSqlMark, and an INT that is not a number
		// becomes ''. Column order follows the map's iteration order.
		if(request==null || keys==null || keys.size()==0 || StringUtils.isBlank(table)){return "";}
		
		StringBuilder keySql=new StringBuilder();
		StringBuilder valSql=new StringBuilder();
		for(Entry<String, Integer> entry:keys.entrySet()){
			if(StringUtils.isBlank(entry.getKey())){continue;}
			String[] names = entry.getKey().replaceAll(" ", "").split(",");
			for(String key:names){
				String val = dealSqlMark(request.getParameter(key));
				keySql.append(key).append(",");
				switch(entry.getValue()){
				case INT:
					valSql.append(NumberUtils.isNumber(val)?val:"''").append(",");
					break;
				case STR:
					valSql.append("'").append(val).append("',");
					break;
				case BTIME:
				case ETIME:
					valSql.append("to_date('").append(val).append("','yyyy-mm-dd hh24:mi:ss'),");
					break;
				default:valSql.append("'").append(val).append("',");
				}
			}
		}
		
		// Every key was blank, so there is nothing to insert.
		if(keySql.length()==0){return "";}
		
		StringBuilder sql = new StringBuilder();
		// deleteCharAt removes the trailing comma from each list.
		sql.append("insert into ").append(table).append(" (")
			.append(keySql.deleteCharAt(keySql.length()-1))
			.append(")").append(" values (").append(valSql.deleteCharAt(valSql.length()-1)).append(")");
		return sql.toString();
	}
	
	/**
	 * 将请求中的参数转换为update(更新)sql,属于简单sql:仅更新表单所提供参数的字段,同时字段名必须与表单参数名一致**重点**
	 * 字段类型见本类常量定义:如INT为0,STR为1
	 * 
	 * @param request
	 * @param keys
	 * @param where
	 * @param table
	 * @return
	 */
	public static String getSqlFromRequestForUpdate(HttpServletRequest request,
			Map<String, Integer> keys, Map<String, Integer> where, String table) {
		// Builds the set list from keys the same way as the insert builder. Each where entry may
		// be written as "column^param" to read a different request parameter. Example:
		// "uid^userId" compares column uid with parameter userId, and "a^b^c" uses column a and
		// parameter c.
		if(request==null || keys==null || keys.size()==0 || StringUtils.isBlank(table)){return "";}
		
		StringBuilder kvSql=new StringBuilder();
		for(Entry<String, Integer> entry:keys.entrySet()){
			if(StringUtils.isBlank(entry.getKey())){continue;}
			String[] names = entry.getKey().replaceAll(" ", "").split(",");
			for(String key:names){
				String val = dealSqlMark(request.getParameter(key));
				switch(entry.getValue()){
				case INT:
					kvSql.append(key).append("=").append(NumberUtils.isNumber(val)?val:"''").append(",");
					break;
				case STR:
					kvSql.append(key).append("='").append(val).append("',");
					break;
				case BTIME:case ETIME:
					kvSql.append(key).append("=to_date('").append(val).append("','yyyy-mm-dd hh24:mi:ss'),");
					break;
				default:kvSql.append(key).append("='").append(val).append("',");
				}
			}
		}
		
		if(kvSql.length()==0){return "";}
		StringBuilder sql = new StringBuilder();
		sql.append("update ").append(table).append(" set ");
		sql.append(kvSql.deleteCharAt(kvSql.length()-1));
		
		// "where 1=1" lets every appended fragment start with " and". With an empty where map it
		// is the only condition.
		sql.append(" where 1=1");
		
		if(where!=null && where.size()>0){
			for(Entry<String, Integer> entry:where.entrySet()){
				if(StringUtils.isBlank(entry.getKey())){continue;}
				String[] names = entry.getKey().replaceAll(" ", "").split(",");
				for(String k:names){
					String[] ks = k.split("\\^");
					String key=ks[0];//key
					String val = dealSqlMark(request.getParameter(ks[ks.length-1]));//value
					switch(entry.getValue()){
					case INT:
						// The Fix helpers always emit a condition, so an absent parameter becomes
						// col='' instead of being dropped. LIKE and ININT drop it instead.
						sql.append(appendIntFix(key, val));
						break;
					case STR:
						sql.append(appendStringFix(key, val));
						break;
					case LIKE:
						sql.append(appendLike(key, val));
						break;
					case BTIME:
						sql.append(appendBtimeFix(key, val));
						break;
					case ETIME:
						sql.append(appendEtimeFix(key, val));
						break;
					case INSTR:
						// The raw parameter is passed because appendInForString doubles quotes
						// itself. Passing val would double them twice.
						sql.append(appendInForString(key, request.getParameter(ks[ks.length-1])));
						break;
					case ININT:
						sql.append(appendInForInt(key, val));
						break;
					default:sql.append(appendStringFix(key, val));
					}
				}
			}
		}
		return sql.toString();
	}
	
	/**
	 * 用于insert into values ('','',...)语句的values部分 其中单引号''化 空串返回''
	 * 
	 * @param isEnd 是否为最后一项
	 * @param strs 传入的字符串列表
	 */
	public static String insertStr(boolean isEnd, String... strs){
		// Each value is trimmed, quoted and quote-doubled. isEnd only controls the trailing
		// separator. Example: insertStr(false,"a"," b'c") gives "'a', 'b''c', ". A null or empty
		// array gives "''" regardless of isEnd.
		if(strs==null || strs.length==0){
			return "''";
		}
		StringBuffer s=new StringBuffer();
		for(int i=0,len=strs.length;i<len;i++){
			s.append("'").append(dealSqlMark(StringUtils.trimToEmpty(strs[i]))).append("'");
			if(i<len-1){
				s.append(", ");
			}else if(!isEnd){
				s.append(", ");
			}
		}
		return s.toString();
	}
	
	/**
	 * 用于insert into values (,,,...)语句的values部分 控制为null或者去掉头尾空格，为空串则返回null
	 * 
	 * @param isEnd 是否为最后一项
	 * @param strs 传入的字符串列表
	 */
	public static String insertInt(boolean isEnd, String... strs){
		if(strs==null || strs.length==0){
			return "null";
		}
		StringBuffer s=new StringBuffer();
		for(int i=0,len=strs.length;i<len;i++){
			// trimToNull turns blank input into null, which StringBuffer appends as the text null.
			// Example: insertInt(true,"5"," ") gives "5, null".
			s.append(StringUtils.trimToNull(strs[i]));
			if(i<len-1){
				s.append(", ");
			}else if(!isEnd){
				s.append(", ");
			}
		}
		return s.toString();
	}
	
	/**
	 * 用于insert into values (to_date('','yyyy-mm-dd hh24:mi:ss'),...)语句的values部分 控制为''时间格式
	 * 
	 * @param isEnd 是否为最后一项
	 * @param strs 传入的字符串列表
	 */
	public static String insertTime(boolean isEnd, String... strs){
		if(strs==null || strs.length==0){
			return "to_date('','yyyy-mm-dd hh24:mi:ss')";
		}
		StringBuffer s=new StringBuffer();
		for(int i=0,len=strs.length;i<len;i++){
			// Same scheme as insertStr, with each value wrapped in to_date using the yyyy-mm-dd
			// hh24:mi:ss mask.
			s.append("to_date('").append(dealSqlMark(StringUtils.trimToEmpty(strs[i]))).append("','yyyy-mm-dd hh24:mi:ss')");
			if(i<len-1){
				s.append(", ");
			}else if(!isEnd){
				s.append(", ");
			}
		}
		return s.toString();
	}
	
	/**
	 * Runs getSqlFromTxtForID on a sample tab-separated row and an update template that mixes {?}
	 * with numbered placeholders, then prints the result.
	 */
	public static void main(String[] args) throws Exception{
		String valss="tset\t195\t125802006";
		String modelsql="update t12580_ums_lvyou set opname = ' { ? } '"
				+ ", ocname = '{?}', apname =  ' { 1 } ' ,acname = '{5}',jdnames = '{?}',xingcheng = '{?}',jiaotong = '{?}',zhusu = '{?}',prdname = '{?}',price = '{?}',myprice = '{?}',jtbz = '{?}',zsbz = '{?}',ycbz = '{?}',baoxian = '{?}', ctime = sysdate where lvname='{3}'";
		String[] cus={"yyyy-mm-dd hh24:mi:ss","247"};
		String[] val=valss.split("\t");
		System.out.println(getSqlFromTxtForID(val, modelsql, cus));
	}
}
