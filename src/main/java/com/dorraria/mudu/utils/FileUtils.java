/*
 * File helpers for writing text to a path and for measuring or emptying a directory tree
 * recursively.
 */
package com.dorraria.mudu.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileUtils {

    /** 把文本按给定编码写入文件（覆盖），需要时创建上级目录 */
    public static void saveStringToFile(String content, String charset, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Writer writer = null;
        try {
            // Any existing file is truncated; an IOException is only printed, so callers cannot
            // tell a failed write, and the finally block still closes the writer.
            writer = new OutputStreamWriter(new FileOutputStream(file), charset);
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 目录下所有文件的总字节数，目录不存在时为 0 */
    public static long sizeOfDirectory(File directory) {
        long size = 0;
        File[] files = directory.listFiles();
        // listFiles gives null for a missing path, a plain file or an unreadable folder, all
        // counted as 0 bytes.
        if (files == null) {
            return 0;
        }
        for (File f : files) {
            size += f.isDirectory() ? sizeOfDirectory(f) : f.length();
        }
        return size;
    }

    /** 删除目录下的所有内容，保留目录本身 */
    public static void cleanDirectory(File directory) throws IOException {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Children go first, since a directory can only be deleted once empty; the first
                // failed delete throws and leaves the remaining entries in place.
                cleanDirectory(f);
            }
            if (!f.delete()) {
                throw new IOException("Unable to delete " + f);
            }
        }
    }
}
