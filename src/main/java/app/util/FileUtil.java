/*
 * Keeps the app's working directory paths in static fields and creates, clears, moves and sizes
 * files under them. initDirs() must run first: it points the path fields at an appname folder
 * under the application cache directory, creates the folders and removes a leftover apk.
 * resetCacheDirs() and createTempDir() then rely on those paths. initExternalDirs() separately
 * prepares a folder named after the app on external storage. FileSizeUtil sums file sizes
 * recursively and formats them with B, KB, MB or GB units.
 */
package app.util;

import android.os.Environment;
import android.util.Log;

import app.MyApplication;
import core.config.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileUtil {
    public static String cachePath;
    private static String externalBaseDir;
    /**
     * These initial values are replaced once initDirs() runs, so read the paths only after that
     * call.
     */
    public static String baseDir = cachePath;
    public static String logDir = baseDir + "Log/";
    public static String apkPath = baseDir + "app.apk";
    public static String tempDir = baseDir + "temp/";
    public static String imageCacheDir = baseDir + "imageCache/";
    public static String userDir = baseDir + "usr/";
    public static String downloadDir = baseDir + "download/";

    public static void initExternalDirs() {
        //外部储存
        externalBaseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppConfig.getInstance().getAppName() + "/";
        // createDir uses mkdirs, so missing parent folders are created too, and its result is not
        // checked.
        createDir(externalBaseDir);
    }

    /**
     * 在context.getCacheDir()下建立应用所需的目录
     */
    public static void initDirs(String appname) {
        cachePath = MyApplication.getInstance().getCacheDir().getAbsolutePath();

        // Example: cache dir /c and appname demo give baseDir /c/demo/, logDir /c/demo/Log/ and
        // apkPath /c/demo/demo.apk.
        baseDir = cachePath + "/" + appname + "/";
        logDir = baseDir + "Log/";
        apkPath = baseDir + appname + ".apk";
        imageCacheDir = baseDir + "img/";
        userDir = baseDir + "usr/";
        tempDir = baseDir + "temp/";
        downloadDir=baseDir+"download/";
        // 创建目录
        createDir(baseDir);
        createDir(logDir);
        createDir(userDir);
        createDir(imageCacheDir);
        createDir(tempDir);
        createDir(downloadDir);
        // Removes an apk left at apkPath from an earlier run; deleteFileOrDir returns quietly when
        // none exists.
        deleteFileOrDir(apkPath);
    }

    /**
     * Returns the File whether or not creation worked, so the caller must check exists() if it
     * matters.
     */
    public static File createDir(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
    /**
     * 重置/清空一些缓存目录
     */
    public static void resetCacheDirs() {
        // 清空
        deleteFileOrDirChecked(imageCacheDir);
        deleteFileOrDirChecked(tempDir);
        // 重建
        createDir(imageCacheDir);
        // The cleared directories themselves survive the delete, so createDir is a no-op unless
        // they were missing. createTempDir uses mkdir, which needs baseDir to exist already.
        createTempDir();
    }

    /**
     * 建立文件暂存目录
     */
    public static void createTempDir() {
        File dir = new File(tempDir);
        if (!dir.exists()) { // 如果不存在，则创建目录
            dir.mkdir();
        }
    }

    /**
     * 删除文件或者目录下的文件
     *
     * @param strFileName 文件或者目录的路径名，目录下的文件会递归删除
     */
    public static void deleteFileOrDir(String strFileName) {
        // Only files are deleted: directories, including the one passed in, are emptied
        // recursively but left in place.
        File file = new File(strFileName);

        // 判断目录或文件是否存在
        if (!file.exists()) { // 不存在则返回
            return;
        }

        if (file.isFile()) {    // 判断是否为文件
            file.delete();
        } else if (file.isDirectory()) {    // 目录
            String[] filelist = file.list();

            for (int i = 0; i < filelist.length; i++) {
                File delfile = new File(file, filelist[i]);
                if (!delfile.exists()) {    // 文件若不存在，继续删除下一个
                    continue;
                }

                if (delfile.isFile()) { // 文件
                    delfile.delete(); // 删除
                } else if (delfile.isDirectory()) { // 目录
                    deleteFileOrDir(delfile.getPath());   // 递归
                }
            }
        }
    }

    /**
     * 同deleteFileOrDir，总是返回true
     */
    public static boolean deleteFileOrDirChecked(String strFileName) {
        // Walks the tree exactly like deleteFileOrDir and ignores every delete() result, so true
        // does not mean anything was removed.
        File file = new File(strFileName);

        // 判断目录或文件是否存在
        if (!file.exists()) { // 不存在返回 true
            return true;
        }

        if (file.isFile()) {    // 判断是否为文件
            file.delete();
        } else if (file.isDirectory()) {    // 目录
            String[] filelist = file.list();

            for (int i = 0; i < filelist.length; i++) {
                File delfile = new File(file, filelist[i]);

                if (!delfile.exists()) {    // 文件若不存在，继续删除下一个
                    continue;
                }
                if (delfile.isFile()) { // 文件
                    delfile.delete(); // 删除
                } else if (delfile.isDirectory()) { // 目录
                    deleteFileOrDirChecked(delfile.getPath());    // 递归
                }
            }
        }
        return true;
    }

    /**
     * 如果文件大小为0，删除这个文件
     *
     * @return 文件是否仍存在
     */
    public static boolean deleteIfEmpty(String strFileName) {
        // Returns false both when the file was missing and when it was empty and got deleted; true
        // means a non-empty file, or one that delete() could not remove.
        File file = new File(strFileName);
        if (file.exists()) {
            if (file.length() == 0) {
                file.delete();
            }
        }
        return file.exists();
    }

    /**
     * 将srcFile移动到dstPath目录下，不改变文件名
     *
     * @param srcFile 移动的文件
     * @param dstPath 目标目录
     * @return 是否移动成功
     */
    public static boolean moveFile(String srcFile, String dstPath) {
        File file = new File(srcFile);
        File dstDir = new File(dstPath);
        // Keeps the file name and returns renameTo's result. dstPath must already be an existing
        // directory, because nothing here creates it.
        return file.renameTo(new File(dstDir, file.getName()));
    }


    public static class FileSizeUtil {

        /**
         * 获取文件或目录的大小，并格式化
         */
        public static String getFormattedSize(String filePath) {
            // 得到文件
            File file = new File(filePath);
            // If sizing throws, size is still 0 and the result is "0B".
            long size = 0;
            try {
                if (file.isDirectory()) { // 目录
                    size = getDirSize(file);
                } else { // 单个文件
                    size = getSingleFileSize(file);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("获取文件大小", "获取失败!");
            }
            // 把大小格式化
            return formatSize(size);
        }

        /**
         * 获取一个文件大小
         *
         * @return 以字节为单位
         * @throws IOException
         */
        private static long getSingleFileSize(File file) throws IOException {
            long size = 0;
            // The size comes from available() on a freshly opened stream, that is, the bytes
            // readable from the start. The finally block closes the stream even if available()
            // throws.
            if (file.exists()) {
                FileInputStream fis = null;
                // 读取单个文件的大小
                fis = new FileInputStream(file);
                try {
                    size = fis.available();
                } finally {
                    fis.close();
                }

            } else { // 文件不存在，创建一个空文件
                // A missing path is created as an empty file, so sizing a nonexistent path leaves
                // that file behind and reports 0.
                file.createNewFile();
                Log.e("获取文件大小", "文件不存在!");
            }
            return size;
        }

        /**
         * 循环获取所有文件的大小
         *
         * @throws IOException
         */
        private static long getDirSize(File dir) throws IOException {
            long size = 0;
            // Sums all files below dir, at any depth.
            File[] flist = dir.listFiles();
            // An IOException from any nested file aborts the whole sum, and getFormattedSize then
            // reports 0B.
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) { // 递归目录
                    size = size + getDirSize(flist[i]);
                } else { // 单个文件
                    size = size + getSingleFileSize(flist[i]);
                }
            }
            return size;
        }

        /**
         * 格式化文件大小
         *
         * @param byteSize 字节为单位
         * @return String 带有B、KB..的格式
         */
        private static String formatSize(long byteSize) {
            //保留两位小数
            DecimalFormat df = new DecimalFormat("#.00");
            String fileSizeString = "0B";

            // Zero is handled first because the "#.00" pattern would print ".00B" for it.
            if (byteSize == 0) return fileSizeString;

            // Units are powers of 1024 with two decimals: 512 gives "512.00B", 1536 gives
            // 1536/1024 = "1.50KB", and 1048576 gives "1.00MB".
            if (byteSize < 1024) { // 小于1024B，单位转B
                fileSizeString = df.format((double) byteSize) + "B";
            } else if (byteSize < 1048576) { // 小于1024*1024,也就是1M，单位转KB
                fileSizeString = df.format((double) byteSize / 1024) + "KB";
            } else if (byteSize < 1073741824) { // 小于1024*1024*1024也就是1G,单位转MB
                fileSizeString = df.format((double) byteSize / 1048576) + "MB";
            } else { // 其他的单位转GB
                fileSizeString = df.format((double) byteSize / 1073741824) + "GB";
            }
            return fileSizeString;
        }
    }
}
