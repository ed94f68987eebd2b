/*
 * Empties a directory tree and formats byte counts for display.
 */
package cn.lanrorel.zkb.utils;

import java.io.File;
import java.util.Locale;

/**
 * 缓存清理
 */
public class DataCleanManager {

	/**
	 * 删除目录下的文件（含子目录中的），目录本身保留
	 */
	public static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				if (item.isDirectory()) {
					deleteFilesByDirectory(item);
				}
				// Subdirectories are emptied first because File.delete fails on a non-empty
				// directory. The top directory itself is never deleted.
				item.delete();
			}
		}
	}

	/**
	 * 格式化大小（字节）
	 */
	public static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			// Each step divides by 1024: 512 gives "512B", 1536 gives "1.50KB" and 1048576 gives
			// "1.00MB". Locale.US keeps the decimal separator a dot.
			return (long) size + "B";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			return String.format(Locale.US, "%.2fKB", kiloByte);
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return String.format(Locale.US, "%.2fMB", megaByte);
		}
		return String.format(Locale.US, "%.2fGB", gigaByte);
	}

}
