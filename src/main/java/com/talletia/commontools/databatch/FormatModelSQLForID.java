/*
 * Parses a template SQL string containing {…} placeholders into a statement with ? markers, plus
 * one ColInfo per marker. Each ColInfo says whether the marker binds from a file column or a
 * custom value, and at which slot. All parsing happens in the constructor through format_default,
 * which throws SqlModelException on an unmatched brace. getModelSql and getCols then return the
 * stored results.
 */
package com.talletia.commontools.databatch;

import com.talletia.commontools.SqlModelException;
import com.talletia.commontools.databatch.dto.ColInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.math.NumberUtils;

public class FormatModelSQLForID {

	public final static int FORMAT_DEFAULT = 1;
	/**
	 * Replaced by its quote-stripped form during parsing, and the error messages quote that
	 * stripped form.
	 */
	private String usersql = null;
	private String modelSql = null;
	private List<ColInfo> cols = null;
	
	public FormatModelSQLForID(String usersql){
		this.usersql = usersql;
		format_default();
	}
	
	public FormatModelSQLForID(String usersql,int formatType){
		this.usersql = usersql;
		switch(formatType){
			case FORMAT_DEFAULT:
				format_default();
				break;
			default:
				break;
		}
		format_default();
	}
	
	// Replaces each {...} placeholder with "?" and records which data column feeds it
	private void format_default(){
		cols = new ArrayList<ColInfo>();
		char c = '\0';
		// A quote touching a brace, with only spaces between, is dropped. So '{?}' and '  {#}'
		// become {?} and {#}, and they bind as parameters rather than sitting inside string
		// literals.
		usersql = usersql.replaceAll("\\' *\\{", "\\{")
							.replaceAll("\\} *\\'", "\\}");
		boolean find = false;
		int  len = usersql.length();
		StringBuffer sql = new StringBuffer();
		StringBuffer val = new StringBuffer();
		String param = "";
		// sqlIndex is the 1-based position of the next ? marker; fdataIndex and cdataIndex are the
		// next 0-based file and custom slots.
		int sqlIndex = 1;
		int fdataIndex = 0;
		int cdataIndex = 0;
		for (int i = 0; i < len; i++) {
			c = usersql.charAt(i);
			if('{' ==c){
				find = true;
			}else if('}' ==c){
				if(!find){
					throw new SqlModelException("模板SQL格式有误,缺少\"{\"符号"+" [" + usersql + "],错误位置：" + i);
				}
				find = false;
				param = val.toString().trim();
				// An explicit number is 1-based, with values below 1 treated as 1, and it still
				// advances the file counter. For example {?}, {3}, {?} give file slots 0, 2, 2.
				// Digit strings beyond int range make parseInt throw NumberFormatException.
				if (NumberUtils.isDigits(param)) {//数字列
					int index = Integer.parseInt(param);
					if (index < 1) {
						index = 1;
					}
					cols.add(new ColInfo(sqlIndex++, ColInfo.TYPE_FILE, --index));
					fdataIndex++;
				} else if ("#".equals(param)) {//自定义列
					cols.add(new ColInfo(sqlIndex++, ColInfo.TYPE_CUSTOM, cdataIndex++));
				} else if(param.startsWith("#")){//自定义列
					// Every non-digit is stripped, so {# 12 } gives custom slot 11; a # with no
					// digits takes the next sequential custom slot.
					param = param.replaceAll("\\D", "");
					if (NumberUtils.isDigits(param)) {
						int index = Integer.parseInt(param);
						if (index < 1) {
							index = 1;
						}
						cols.add(new ColInfo(sqlIndex++, ColInfo.TYPE_CUSTOM, --index));
						cdataIndex++;
					}else{
						cols.add(new ColInfo(sqlIndex++, ColInfo.TYPE_CUSTOM, cdataIndex++));
					}
				} else {//文件列
					// Any other content, such as ? or ??, takes the next sequential file slot.
					cols.add(new ColInfo(sqlIndex++, ColInfo.TYPE_FILE, fdataIndex++));
				}
				val.setLength(0);
				sql.append("?");
			}else{
				if(find){
					val.append(c);
				}else{
					sql.append(c);
				}
			}
		}
		if(find){
			throw new SqlModelException("模板SQL格式有误,缺少\"}\"符号"+" [" + usersql + "]");
		}
		modelSql = sql.toString();
	}
	
	public List<ColInfo> getCols(){
		return this.cols;
	}
	
	public String getModelSql(){
		return this.modelSql;
	}
	
	/**
	 * Prints each match's bounds and last group while replacing; replaceStr follows
	 * Matcher.appendReplacement rules, so $ and backslash are special.
	 */
	private static String formatSplitTest(String data,String regEx,String replaceStr){
		Pattern p = Pattern.compile(regEx);
	     Matcher m = p.matcher(data);
	     StringBuffer sb = new StringBuffer();
	     while (m.find()) {
	    	 System.out.println(m.end()+"  "+m.start()+"  "+(m.end()-m.start()));
	    	 System.out.println(m.group(m.groupCount()));
	    	 System.out.println("groupCount "+m.groupCount());
	         m.appendReplacement(sb, replaceStr);
	     }
	     m.appendTail(sb);
	     return sb.toString();
	}
	
	public static void main(String[] args) {
		String modelsql = "insert into t12580_ums_basic_lottery (id, recordtime, city, phoneno, brand_name, connectcity, calledno, batchid, subtaskid)" +
		" values (seq_ums_lotteryid.nextval, to_date(" + 
		"'{?}','yyyymm'), " +
		"{?}, " +
		"replace('{?}',' ',''), " +
		"{??}, " +
		"'  { ? } ' ,  ' { ? } ', " +
		"'  {#}', " +
		"'{# 12 }  ')";
		
		FormatModelSQLForID msql = new FormatModelSQLForID(modelsql);
		
		for(ColInfo info : msql.getCols()){
			System.out.println(info.toString());
		}
		
		System.out.println(msql.getModelSql());
		
		System.out.println(formatSplitTest("A999972011021197001.AVL", "(?i)^A99997(\\d{8}).*?.AVL$", "\\0"));
	}
}
