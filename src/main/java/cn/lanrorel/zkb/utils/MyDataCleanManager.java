/*
 * Adds up the size of every file in a directory tree and formats the total through
 * DataCleanManager.getFormatSize.
 */
package cn.lanrorel.zkb.utils;

import java.io.File;

/**
 * 缓存大小
 */
public class MyDataCleanManager {

	/**
	 * 目录（含子目录）中文件的总大小，已格式化
	 */
	public static String getCacheSize(File file) throws Exception {
		return DataCleanManager.getFormatSize(getFolderSize(file));
	}

	private static long getFolderSize(File file) {
		long size = 0;
		File[] files = file.listFiles();
		// listFiles returns null for a plain file or an unreadable directory, which then adds 0.
		// Only regular files add their length.
		if (files != null) {
			for (File item : files) {
				if (item.isDirectory()) {
					size += getFolderSize(item);
				} else {
					size += item.length();
				}
			}
		}
		return size;
	}

}
