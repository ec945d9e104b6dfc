/*
 * Checked exception carrying only a message; the package-private constructor limits creation to
 * this package.
 */
package com.talletia.commontools.smartupload;

/**
 * 文件上传异常类
 */
public class SmartUploadException extends Exception {
	SmartUploadException(String desc) {
		super(desc);
	}
}
