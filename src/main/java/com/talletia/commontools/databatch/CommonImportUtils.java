package com.talletia.commontools.databatch;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * 导入类公用的工具方法
 */
public class CommonImportUtils {

	public static boolean isEmpty(String str) {
		return StringUtils.isEmpty(str);
	}

	public static boolean isBlank(String str) {
		return StringUtils.isBlank(str);
	}

	public static boolean isNotBlank(String str) {
		return StringUtils.isNotBlank(str);
	}

	/**
	 * 打开日志文件
	 */
	public static FileWriter openFileWriter(File file, boolean append) throws IOException {
		return new FileWriter(file, append);
	}

	/**
	 * 日志行开头的时间, 以空格结尾
	 */
	public static String getCurTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ").format(new Date());
	}
}
