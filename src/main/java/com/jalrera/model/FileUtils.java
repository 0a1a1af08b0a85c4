/*
 * Collects the paths of files whose names end with a suffix, optionally walking subdirectories. It
 * appends into the caller's list and returns that same list.
 */
package com.jalrera.model;

import java.io.File;
import java.util.ArrayList;

/**
 * 本地文件查找
 */
public class FileUtils {

	/**
	 * 把目录下以suffix结尾的文件路径加入list
	 * @param isIterative 是否查找子目录
	 */
	public static ArrayList<String> getFiles(ArrayList<String> list, String path, String suffix, boolean isIterative) {
		File[] files = new File(path).listFiles();
		// listFiles returns null for unreadable or non-directory paths, and the list then comes
		// back unchanged.
		if (files == null) {
			return list;
		}
		for (File f : files) {
			if (f.isFile()) {
				// Only the file name is lowercased, so the suffix must be lowercase to match.
				if (f.getName().toLowerCase().endsWith(suffix)) {
					list.add(f.getAbsolutePath());
				}
			} else if (isIterative && !f.getName().startsWith(".")) {
				getFiles(list, f.getAbsolutePath(), suffix, isIterative);
			}
		}
		return list;
	}
}
