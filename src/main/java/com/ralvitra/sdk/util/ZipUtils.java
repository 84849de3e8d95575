/*
 * Extracts a zip stream into a folder, creating parent folders as needed and replacing existing
 * files. Any entry whose path resolves outside the folder is skipped, and a .png or .jpg extension
 * is stripped from file names through CryptoPacketUtil. Read errors inside the loop are logged
 * rather than thrown, and the stream is closed at the end.
 */
package com.ralvitra.sdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
	private static final String TAG = ZipUtils.class.getSimpleName();
	
	public static void unzipFile(String fileName, String targetDirPath) throws IOException{
		
		Log.i(TAG, "unzip file:"+fileName);
		// A missing file throws FileNotFoundException to the caller here, before unzip's own
		// handling applies.
		unzip(new FileInputStream(fileName), targetDirPath);
	}

	public static void unzip(InputStream in, String savePathDir) throws IOException {
		long start = System.currentTimeMillis();
		File outputDir = new File(savePathDir);
		if (!outputDir.exists()) {
			boolean success = outputDir.mkdirs();
			Log.e(TAG, "create zip output folder["+savePathDir+"]:"+success);
		}

		ZipInputStream zin = null;
		try {
			zin = new ZipInputStream(in);
			ZipEntry entry = null;
			while ((entry = zin.getNextEntry()) != null) {
				String filePath = entry.getName();

				// Checked on the raw name and again after stripping, since the stripped name is
				// the path actually written; canonical paths resolve ".." segments.
				if (!isInsideDir(outputDir, new File(savePathDir + File.separator + filePath))) {
					Log.e(TAG, "skip zip entry outside output folder:" + filePath);
					continue;
				}

				// Every parent folder of the entry is created here, so the archive needs no directory
				// entries.
				if (filePath.contains(File.separator)) {
					File newFilePath = new File(savePathDir+File.separator+filePath.substring(0, filePath.lastIndexOf(File.separator)));
					newFilePath.mkdirs();
				}
				if (entry.isDirectory()) {
					// Directory names end with a separator, which is dropped before mkdirs.
					File newDir = new File(savePathDir+File.separator+filePath.substring(0, filePath.length()-1));
					newDir.mkdirs();
				}else {
					filePath = CryptoPacketUtil.stripImageExtension(filePath);
					File newFile = null;
					
					newFile = new File(savePathDir + File.separator + filePath);
					if (!isInsideDir(outputDir, newFile)) {
						Log.e(TAG, "skip zip entry outside output folder:" + filePath);
						continue;
					}

					// createNewFile returns false when the file exists, so the old file is deleted
					// and recreated.
					if (!newFile.createNewFile()) {
						newFile.delete();
						newFile.createNewFile();
					}

			        FileOutputStream fos = new FileOutputStream(newFile);
			        try {
			            byte[] buf = new byte[1024];
			            int n = 0;
			            // read returns -1 at the end of the current entry, so each file gets only
			            // its own bytes.
			            while ((n = zin.read(buf)) > 0) {
			                fos.write(buf, 0, n);
			                fos.flush();
			            }
			        } finally {
			            fos.close();
			        }
				}
			}
			
			Log.i(TAG, "unzip consume time:"+(System.currentTimeMillis()-start)+"ms");
		} catch (FileNotFoundException e) {
			Log.e(TAG, "file unzip failure:file not found");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG, "file unzip failure:file io exception");
			e.printStackTrace();
		} finally {
			if (zin != null) {
				zin.close();
			}
		}
	}

	private static boolean isInsideDir(File dir, File target) throws IOException {
		String base = dir.getCanonicalPath();
		String path = target.getCanonicalPath();
		// The trailing separator stops a sibling such as /out2 from matching base /out.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}
	
}
