/*
 * Stores and reads SDK files under SdkConfig.baseDir on external storage, and provides one writer
 * into app-private internal storage. Folder arguments are relative to baseDir, with null meaning
 * baseDir itself, and most readers first check that external storage is mounted, returning null
 * when it is not. HttpRequestManager passes downloaded bodies to saveToSdCard or
 * saveToPrivateFile. Pictures stored that way are read back by loadBitmap, which decodes them
 * downsampled by file size and keeps them in BitmapCache under path plus file name.
 */
package com.ralvitra.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.ralvitra.sdk.request.ApiRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class SdCardFileStore {
    private static final String logTag = SdCardFileStore.class.getSimpleName();

    /**
     * Uses mkdir, which creates only the last folder level, so this fails unless baseDir's parent
     * already exists.
     */
    public static boolean ensureRootDir() {
        if (!isSdCardMounted()) {
            Log.e(logTag, "sd卡不存在", true);
            return false;
        }

        File f = new File(SdkConfig.baseDir);
        if (f.isDirectory()) {
            return true;
        }
        if (f.mkdir()) {
            return true;
        } else {
            Log.e(logTag, "创建sdk文件根目录失败", true);
            return false;
        }
    }
    
    /**
     * A read-only mount reports a different state, so it counts as not mounted.
     */
    public static boolean isSdCardMounted() {
    	String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    // The folder path under baseDir; a null path means baseDir itself.
    private static String dirOf(String path) {
        return path == null ? SdkConfig.baseDir : SdkConfig.baseDir + File.separator + path;
    }

    /**
     * Tries three names in the folder: the exact name, the name after
     * CryptoPacketUtil.stripImageExtension, and that stripped name with ".png" added. The third is
     * skipped when the name already contains ".png". Unlike most methods here, this does not check
     * the mount state.
     */
    public static boolean fileExists(String path, String fileName) {
        if (fileName == null) {
            return false;
        }
        String dir = dirOf(path);
        File f = new File(dir, fileName);
        if (f.exists()) {
            return true;
        }
        String strippedName = CryptoPacketUtil.stripImageExtension(fileName);
        File f2 = new File(dir, strippedName);
        if (f2.exists()) {
            return true;
        }

        if(!fileName.contains(".png")){
    		String pngName = strippedName+".png";
    		File f3 = new File(dir, pngName);
            if (f3.exists()) {
                return true;
            }
    	}
        return false;
    }

    /**
     * Unlike fileExists, this looks up the exact name only, with no extension fallbacks. A null
     * path means baseDir itself, as in fileExists.
     */
    public static File getFile(String path, String fileName) {
        if (!isSdCardMounted()) {
            return null;
        }
        File f = new File(dirOf(path), fileName);
        if (f.exists()) {
            return f;
        }
        return null;
    }

    /**
     * Returns null when storage is unmounted or no name variant exists, and "" when reading fails.
     * If fileExists matched only a fallback name, opening the exact name fails and the result is
     * "".
     */
    public static String readTextFile(String path, String fileName) {
        if (!isSdCardMounted()) {
            return null;
        }
        if (!fileExists(path, fileName)) {
            return null;
        }
        FileInputStream in = null;
        String result = "";
        try {
            in = new FileInputStream(dirOf(path)
                    + File.separator + fileName);
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            // The bytes are decoded as UTF-8 regardless of how the file was written.
            result = EncodingUtils.getString(buffer, "UTF-8");
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * The caller owns the returned stream and must close it. If only a fallback name exists,
     * opening the exact name throws FileNotFoundException.
     */
    public static FileInputStream openFile(String path, String fileName) throws FileNotFoundException {
        if (!isSdCardMounted()) {
            return null;
        }
        if (!fileExists(path, fileName)) {
            return null;
        }
        return new FileInputStream(dirOf(path)
                + File.separator + fileName);
    }

    /**
     * Writes to app-private internal storage, replacing any file of that name. It needs
     * SdkSession's context to be set first. The stream is copied one byte at a time and is not
     * closed here; the output file is closed even when the copy fails.
     */
    public static void saveToPrivateFile(String filename, InputStream in) throws IOException {
        Context c = SdkSession.getInstance().getContext();
        FileOutputStream fos = c.openFileOutput(filename, Context.MODE_PRIVATE);

        int ch;
        try {
            ch = in.read();
            while (ch != -1) {
                fos.write(ch);
                ch = in.read();
            }
        } finally {
            fos.close();
        }
    }

    /**
     * Save file to SD card.
     * 
     * @param total response total length of the requested resources
     * @param in response stream
     * @param request 提供文件名和存放路径的请求，路径为null表示存放到根目录
     * @throws IOException
     */
    public static void saveToSdCard(long total, InputStream in, ApiRequest request)
            throws IOException {
        String filePath;
        String path = SdkConfig.baseDir + File.separator;
        // A null image folder stores the file directly in baseDir; otherwise missing folders are
        // created with mkdirs.
        if (request.getImageDir() == null) {
            filePath = path + request.getFileName();
        } else {
            File file = new File(path + request.getImageDir());
            if (!(file.isDirectory() || file.mkdirs())) {
                Log.i(logTag, "Create folder failed!" + request.getImageDir());
                // When the folder cannot be created, this returns without reading the stream or
                // raising an error, and the caller still reports the file name.
                return;
            }
            filePath = path + request.getImageDir() + File.separator
                    + request.getFileName();
        }
        File target = new File(filePath);
        // A name such as "../x" resolves outside baseDir after canonicalisation and is rejected
        // with an IOException, which performRequest turns into an error code.
        if (!isInsideDir(new File(SdkConfig.baseDir), target)) {
            throw new IOException("Invalid file name: " + request.getFileName());
        }
        FileOutputStream fos = new FileOutputStream(target);

        byte[] buff = new byte[512]; 
        long progress = 0L;
        int prog = 0;
        int len = -1;
        int oldProg = 0;
        // An unknown length of -1 is replaced with 10000 so the division has a positive
        // denominator; progress can then pass 100, for example 20000 bytes read gives 200.
        if (total == -1) {
            total = 10000L;
        }
        // 数据拷贝
        try {
            while ((len = in.read(buff)) != -1) {
                if (null != request) {
                    progress += len;
                    // Percent of total read so far. With total 2048, each 512-byte read gives 25,
                    // 50, 75 and 100; a value is reported only when it exceeds the last reported
                    // one by more than 5.
                    prog = (int) ((progress / ((float) total)) * 100);

                    if ((prog - oldProg) > 5) {
                        request.onProgress(prog);
                        oldProg = prog;
                    }
                }
                fos.write(buff, 0, len);
            }
        } catch (IOException e) {
            // On a read or write failure the partial file is closed and deleted before the
            // exception is rethrown.
            fos.close();
            target.delete();
            throw e;
        }
        fos.close();
    }

    /**
     * Adding a trailing separator stops a base of /sdk from matching a target such as /sdk2/x.
     */
    private static boolean isInsideDir(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Returns null whenever loadBitmap cannot produce a bitmap.
     */
    public static Drawable loadDrawable(String path, String fileName) {
        Bitmap bitmap = loadBitmap(path, fileName);
        return bitmap == null ? null : SdCardFileStore.toDrawable(bitmap);
    }

    public static Drawable toDrawable(Bitmap bitmap) {
        return new BitmapDrawable(SdkSession.getInstance().getContext()
                .getResources(), bitmap);
    }

    public static Bitmap loadBitmap(String path, String fileName) {
        if (fileName == null) {
            return null;
        }
        // The cache key is path and file name joined with no separator, so ("img", "a.png") gives
        // "imga.png", and a null path gives "nulla.png".
        Bitmap bitmap = BitmapCache.getInstance().get(path + fileName);
        if (bitmap == null) {
            File f = SdCardFileStore.getFile(path, fileName);
            if (f == null) {
                return null;
            }
            // Only successful decodes are cached, so a file that fails to decode is read again on
            // the next call.
            bitmap = decodeFile(f);
            if (bitmap != null) {
                BitmapCache.getInstance().put(bitmap, path + fileName);
            }
        }
        return bitmap;
    }

    /**
     * Returns null when the file cannot be opened or BitmapFactory cannot decode it.
     */
    private static Bitmap decodeFile(File f) {
        Bitmap b = null;
        BitmapFactory.Options opts = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            opts = sampleOptionsFor(f.length());
            b = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, opts);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return b;
    }

    /**
     * Chooses a sample size from the file length in bytes: below 200 KiB uses 1, below 300 KiB
     * uses 2, below 800 KiB uses 4, below 1 MiB uses 6, and anything larger uses 8. For example,
     * 256000 bytes gives 2.
     */
    private static BitmapFactory.Options sampleOptionsFor(long length) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        if (length < (200 * 1024)) {
            option.inSampleSize = 1;
        } else if (length < (300 * 1024)) {
            option.inSampleSize = 2;
        } else if (length < (800 * 1024)) {
            option.inSampleSize = 4;
        } else if (length < (1024 * 1024)) {
            option.inSampleSize = 6;
        } else {
            option.inSampleSize = 8;
        }
        return option;
    }

    /**
     * Counts every entry below the given folder, but not the folder itself; a plain file or an
     * unreadable folder gives 0. A folder holding 2 files and a subfolder with 3 files gives 6
     * when folders are counted and 5 when they are not.
     */
    public static long countFiles(File file, boolean isCountDir) {
        File[] listFiles = file.listFiles();
        if (listFiles == null) {
            return 0;
        }

        long cnt = listFiles.length;
        for (int i = 0; i < listFiles.length; i++) {
            if (listFiles[i].isDirectory()) {
                cnt += countFiles(listFiles[i], isCountDir);
                if (!isCountDir) {
                    // The subfolder was already included in listFiles.length, so it is subtracted
                    // when folders are not counted.
                    cnt--;
                }
            }
        }
        return cnt;
    }

}
