/*
 * Empties a directory tree given by path but keeps the top directory itself.
 */
package com.garretor.citicfuturecity.utils;

import java.io.File;

/**
 * 缓存清理
 */
public class DataCleanManager {

    /**
     * 删除文件夹下的文件（含子文件夹里的），文件夹本身保留；路径为空或不存在时不做处理
     */
    public static void cleanCustomCache(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return;
        }
        deleteFilesByDirectory(new File(filePath));
    }

    private static void deleteFilesByDirectory(File directory) {
        // Missing paths and plain files are ignored, so a file path deletes nothing.
        if (directory == null || !directory.isDirectory()) {
            return;
        }
        File[] files = directory.listFiles();
        // listFiles returns null on an I/O error or when access is denied.
        if (files == null) {
            return;
        }
        for (File item : files) {
            if (item.isDirectory()) {
                // Children are emptied first because File.delete fails on a non-empty directory.
                // Failed deletions are not reported.
                deleteFilesByDirectory(item);
            }
            item.delete();
        }
    }
}
