/*
 * Deletes a file if it exists and ignores whether the delete succeeds.
 */
package com.selterel.utils;

import java.io.File;

/**
 * 文件操作
 */
public class FileUtil {

	/**
	 * 删除文件
	 */
	public static void deleteFile(File file) {
		if (file.exists()) {
			file.delete();
		}
	}
}
