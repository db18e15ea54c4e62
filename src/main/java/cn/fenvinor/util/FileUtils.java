/*
 * Reads, writes, copies, deletes and lists files through java.io, mostly turning failures into a
 * null, false or empty result with the stack trace printed. Reads gather bytes in 1024-byte chunks
 * into a ByteArrayOutputStream with a size cap, and writes replace the whole file and sync it to
 * storage. The delete and list helpers walk directories depth-first by recursion.
 */
package cn.fenvinor.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * 读取文本文件信息的最大限制
     */
    private static final long MAX_TEXT_READ_SIZE = 8 * 1_048_576L;

    private FileUtils() {
    }

    /**
     * 读取文本文件
     */
    public static String readText(File file) {
        // Null or missing file gives null, not an empty string.
        if (file == null || !file.exists()) {
            Log.d(TAG, "readText: file not exists: " + file);
            return null;
        }

        try (FileInputStream srcStream = new FileInputStream(file)) {
            ByteArrayOutputStream dstStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int readNum;
            do {
                readNum = srcStream.read(buffer);
                if (readNum == -1) {
                    break;
                }
                dstStream.write(buffer, 0, readNum);
                // The check runs after each chunk, so a file of exactly 8,388,608 bytes passes and
                // one byte more makes the read fail with null.
                if (dstStream.size() > MAX_TEXT_READ_SIZE) {
                    throw new IOException("text length out of limit!");
                }
            } while (true);
            // toString decodes with the platform default charset.
            return dstStream.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 写入文本内容
     */
    public static boolean writeText(String text, File file) {
        // Null or empty text returns false and leaves any existing file untouched.
        if (text == null || text.length() == 0) {
            return false;
        }

        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(text.getBytes(StandardCharsets.UTF_8));
            // sync forces the bytes to storage before true is returned.
            fos.getFD().sync();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 读取原始数据
     */
    public static byte[] readData(File file, int maxSize) {
        if (file == null || !file.exists()) {
            Log.d(TAG, "readData: file not exists: " + file);
            return null;
        }

        try (FileInputStream srcStream = new FileInputStream(file)) {
            ByteArrayOutputStream dstStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int readNum;
            do {
                readNum = srcStream.read(buffer);
                if (readNum == -1) {
                    break;
                }
                // Writes only what still fits: with maxSize 1500 the first chunk adds 1024 and the
                // second only 476, after which the loop stops. A maxSize of 0 gives an empty
                // array, and a negative one makes write throw, which returns null.
                dstStream.write(buffer, 0, Math.min(readNum, maxSize - dstStream.size()));
                if (dstStream.size() >= maxSize) {
                    break;
                }
            } while (true);
            return dstStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 写入原始数据
     */
    public static boolean writeData(byte[] data, File file) {
        // Null or empty data returns false without opening the file.
        if (data == null || data.length == 0) {
            return false;
        }

        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(data);
            fos.getFD().sync();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Null is ignored and a close failure is only printed.
     */
    public static void safeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes children before the directory itself and stops at the first failure, leaving the
     * rest in place; a path that does not exist counts as deleted.
     */
    public static boolean deleteFileOrDir(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                // listFiles gives null when the directory cannot be read; the directory delete is
                // still tried and fails if it is not empty.
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (!deleteFileOrDir(f)) {
                            return false;
                        }
                    }
                }
            }
            return deleteFile(file);
        }
        return true;
    }

    public static boolean deleteFile(File file) {
        try {
            // delete reports failure as false; a SecurityException is turned into false too.
            return file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Empties the directory but keeps it, ignoring entries that fail to delete; a non-directory is
     * left alone.
     */
    public static void clearDir(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFileOrDir(f);
                }
            }
        }
    }

    public static boolean copyFile(String sourcePath, String targetPath) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(sourcePath);
            // An existing target is truncated and overwritten.
            fos = new FileOutputStream(targetPath);
            byte[] buffer = new byte[1024];
            int readNum;
            while ((readNum = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, readNum);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean copyAssets(Context context, String assetsPath, String targetPath) {
        boolean result = false;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = context.getAssets().open(assetsPath);
            fos = new FileOutputStream(targetPath);
            byte[] buffer = new byte[1024];
            int readNum;
            while ((readNum = is.read(buffer)) != -1) {
                fos.write(buffer, 0, readNum);
            }
            // result turns true only after the last chunk is written; only IOException is caught,
            // so other exceptions reach the caller.
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 文件是否存在
     *
     * @return 真实存在返回true,否则返回false
     */
    public static boolean isExists(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // An empty file counts as missing.
        return file.exists() && file.length() > 0;
    }

    public static String getFileSuffix(String filename) {
        if (filename == null) {
            return "";
        }
        int idx = filename.lastIndexOf(".");
        // No dot, or a dot as the last character, gives an empty suffix: archive.tar.gz gives gz,
        // name. gives an empty string.
        if (idx < 0 || idx >= (filename.length() - 1)) {
            return "";
        }
        return filename.substring(idx + 1);
    }

    public static String replaceFileName(String origin, String newPrefix) {
        String suffix;
        if (origin != null && origin.length() > 0) {
            int idx = origin.lastIndexOf(".");
            if (idx != -1) {
                suffix = origin.substring(idx);
            } else {
                suffix = "";
            }
        } else {
            suffix = "";
        }
        // The suffix keeps its dot and the whole result is lowercased: Photo.JPG with img_01 gives
        // img_01.jpg; an origin with no dot gives just the prefix.
        return (newPrefix + suffix).toLowerCase();
    }

    /**
     * 创建目录
     */
    public static File mkdirsIfNotExists(File file) {
        if (!file.exists()) {
            // The mkdirs result is not checked, so the returned File may still not exist.
            file.mkdirs();
        }
        return file;
    }

    public static String mkdirsIfNotExists(String dir) {
        return mkdirsIfNotExists(new File(dir)).getAbsolutePath();
    }

    /**
     * 按最近修改时间排序列出文件
     *
     * @param dir 要列出的目录
     * @return 文件列表
     */
    public static List<File> listFilesSortRecent(File dir) {
        List<File> fileList = new ArrayList<>();
        File[] files = dir.listFiles();

        // An unreadable or empty directory gives an empty list.
        if (files != null && files.length > 0) {
            for (File file : files) {
                // Only top-level files are listed; nothing below a subdirectory is read.
                if (file.isDirectory()) {
                    continue;
                }

                boolean isInserted = false;
                for (int index = 0; index < fileList.size(); index++) {
                    // Insertion goes before the first strictly older entry, so the list stays
                    // newest first and files with equal times keep their listFiles order.
                    if (file.lastModified() > fileList.get(index).lastModified()) {
                        fileList.add(index, file);
                        isInserted = true;
                        break;
                    }
                }
                if (!isInserted) {
                    fileList.add(file);
                }
            }
        }

        return fileList;
    }

    public static List<File> listFiles(File dir, FileFilter filter, boolean isRecursive) {

        List<File> list = new ArrayList<>();
        // In recursive mode the filter also decides which directories are entered, and directories
        // themselves are never added; without recursion whatever the filter accepts is returned,
        // directories included.
        if (isRecursive) {
            listFilesRecursive(dir, filter, list);
        } else {
            File[] files = dir.listFiles(filter);
            if (files != null) {
                Collections.addAll(list, files);
            }
        }
        return list;
    }

    private static void listFilesRecursive(File dir, FileFilter filter, List<File> list) {
        File[] files = dir.listFiles(filter);
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isDirectory()) {
                    listFilesRecursive(file, filter, list);
                } else {
                    list.add(file);
                }
            }
        }
    }
}
