/*
 * Resolves locations under a hidden per-app folder on external storage and offers helpers that
 * create temporary files there, copy files or whole directories, save bitmaps and read or write
 * text files. The folder name lives in the mutable static APP_TEMP_DIR, which every app-folder
 * path getter reads at call time, so setAppStorageDir must run before paths are requested or
 * earlier results keep pointing at the old folder. The path getters only build File objects; the
 * file-creating helpers call mkdirs first, so callers of the bare getters must create the
 * directories themselves.
 */
package me.garsavio.cyutil.file;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class FileUtils {
	private static final String DataPrefix = "data";
	private static final String DataPostfix = ".dat";
	private static final String ImagePrefix = "image_";
	private static final String ImagePostfix = ".jpg";
	private static final String AudioPrefix = "audio_";
	private static final String AudioPostfix = ".3gp";

	/**
	 * Relative to the external storage root; the leading and trailing slashes let it sit as a
	 * middle path segment.
	 */
	private static String APP_TEMP_DIR = "/.HuaWei/";

	/**
	 * 设置app名
	 */
	public static void setAppStorageDir(String appName) {
		// For appName "demo" this yields "/.demo/", so getTempImagePath later resolves to the
		// external storage root plus /.demo/.image.
		APP_TEMP_DIR = String.format(Locale.getDefault(), "/.%s/", appName);
	}

	public static File getTempLogPath() {
		return new File(new File(Environment.getExternalStorageDirectory(),
				APP_TEMP_DIR), ".log");
	}

	public static File getTempDownloadPath() {
		return new File(new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath(), APP_TEMP_DIR), ".download/");
	}

	public static File getTempAudioPath() {
		return new File(new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath(), APP_TEMP_DIR), ".audio/");
	}

	public static File getTempImagePath() {
		return new File(new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath(), APP_TEMP_DIR), ".image/");
	}

	public static File getTempDataPath() {
		return new File(new File(Environment.getExternalStorageDirectory(),
				APP_TEMP_DIR), ".data");
	}

	/**
	 * Unlike the no-argument form, the subfolder name comes from the caller and gets no dot
	 * prefix, so "cache" gives the app folder plus /cache.
	 */
	public static File getTempDataPath(String dirname) {
		return new File(new File(Environment.getExternalStorageDirectory(),
				APP_TEMP_DIR), dirname);
	}

	public static File getTempCachePath() {
		return new File(new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath(), APP_TEMP_DIR), ".requests/");
	}

	public static File getTempAudioFile() throws IOException {
		File file = getTempAudioPath();
		// The mkdirs result is ignored; if the folder still cannot be made, createTempFile throws
		// IOException. The name is audio_, a generated unique part, then .3gp.
		file.mkdirs();
		return File.createTempFile(
				FileUtils.AudioPrefix,
				FileUtils.AudioPostfix,
				file);
	}

	/**
	 * 在临时图片目录中创建临时图片文件
	 *
	 * @throws IOException
	 */
	public static File getTempImageFile() throws IOException {
		File file = getTempImagePath();
		file.mkdirs();
		return File.createTempFile(
				FileUtils.ImagePrefix, FileUtils.ImagePostfix, file);
	}

	/**
	 * 在DCIM中存入图片
	 */
	public static File getTempImageFileInDCIM() throws IOException {
		// Uses the public DCIM/Camera folder on external storage instead of the app's hidden
		// folder.
		File path = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
		path.mkdirs();
		File file = File.createTempFile(FileUtils.ImagePrefix, FileUtils.ImagePostfix, path);
		return file;
	}

	/**
	 * 在临时数据目录中创建临时数据文件
	 *
	 * @throws IOException
	 */
	public static File getTempDataFile() throws IOException {
		File file = getTempDataPath();
		file.mkdirs();
		return File.createTempFile(FileUtils.DataPrefix, FileUtils.DataPostfix, file);
	}

	public static File getImageFile(String filename) {
		// Returns a fixed-name file without creating it, so an existing file of that name is
		// reused; only the folder is created as a side effect.
		File home = getTempImagePath();
		home.mkdirs();
		return new File(home, filename);
	}

	public static File getAudioFile(String filename) {
		File home = getTempAudioPath();
		home.mkdirs();
		return new File(home, filename);
	}

	public static File getDataFile(String filename) {
		File home = getTempDataPath();
		home.mkdirs();
		return new File(home, filename);
	}

	/**
	 * Overwrites dtFile and streams srFile through a 4096-byte buffer; the loop ends when read
	 * returns 0 or -1. The nested finally blocks close out before in, and in is still closed if
	 * opening dtFile fails.
	 */
	public static void copyfile(File srFile, File dtFile) throws IOException {
		InputStream in = new FileInputStream(srFile);
		try {
			OutputStream out = new FileOutputStream(dtFile);
			try {
				// Transfer bytes from in to out
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * 保存图片文件
	 *
	 * @return 保存文件地址
	 */
	public static String savePic(Bitmap bitmap) {
		// Stays null when the temp image file cannot be created, so callers must check for null.
		String path = null;
		try {
			path = savePic(bitmap, FileUtils.getTempImageFile());
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return path;
	}

	/**
	 * 保存图片文件
	 *
	 * @return 保存文件地址
	 */
	public static String savePic(Bitmap bitmap, String filename) {
		// An existing image with the same name in the image folder is overwritten.
		File file = getImageFile(filename);
		return savePic(bitmap, file);
	}

	/**
	 * 保存图片文件
	 *
	 * @return 保存文件地址
	 */
	public static String savePic(Bitmap bitmap, File file) {
		FileOutputStream fos = null;
		String path = null;
		// A null bitmap skips all I/O and returns null without touching the file.
		if (bitmap != null) {
			try {
				fos = new FileOutputStream(file);
				if (fos != null) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
					fos.flush();
					fos.close();
					// Set only after compress, flush and close succeed, so any exception leaves
					// the null result; the close in finally covers the failure paths.
					path = file.getAbsolutePath();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return path;
	}

	/**
	 * 读取文本文件
	 */
	public static String getStringFromFile(File file) {
		// A null or missing file and any read error all yield this empty string instead of an
		// exception.
		String res = "";
		if (file != null && file.exists()) {
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(file);
				// The buffer is sized from available() and filled by a single read call, and the
				// bytes are decoded with the platform default charset.
				int available = inputStream.available();
				byte[] bytes = new byte[available];
				inputStream.read(bytes);
				res = new String(bytes);
			} catch (IOException e) {
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return res;
	}

	/**
	 * 存放字符串到指定文件，内容为空时删除该文件
	 */
	public static void saveStringToFile(File file, String content) {
		if (file != null) {
			// Null or empty content deletes the file rather than writing a zero-length one; the
			// write path replaces any earlier contents.
			if (TextUtils.isEmpty(content)) {
				if (file.exists()) {
					file.delete();
				}
			} else {
				FileOutputStream outputStream = null;
				try {
					outputStream = new FileOutputStream(file);
					// Encoded with the platform default charset, matching the decoding in
					// getStringFromFile.
					outputStream.write(content.getBytes());
				} catch (IOException e) {
					Log.v("CY_FILE", "saveStringToFile", e);
				} finally {
					if (outputStream != null) {
						try {
							outputStream.close();
						} catch (IOException e) {
							// DO NOTHING
						}
					}
				}
			}
		}
	}

	//文件拷贝
	//要复制的文件目录
	public static boolean copyDirectory(File dirFrom, File dirTo) {
		// Copies only the top-level files; subdirectories are skipped.
		return copyDirectory(dirFrom, dirTo, false);
	}

	//要复制的文件目录
	public static boolean copyDirectory(File dirFrom, File dirTo, boolean isRecursive) {
		// True only when the source is an existing directory with at least one entry and the loop
		// finishes without exception; an empty source gives false.
		boolean res = false;
		if (dirFrom.exists() && dirFrom.isDirectory()) {

			//如果targetDir不存在，则进行创建
			if (!dirTo.exists()) {
				dirTo.mkdirs();
			} else if (!dirTo.isDirectory()) {
				// A plain file occupying the target path is deleted so a directory can be created
				// there.
				dirTo.delete();
				dirTo.mkdirs();
			}

			//列出要复制的文件列表
			String[] file = dirFrom.list();
			if (file != null && file.length != 0) {
				try {
					for (String aFile : file) {
						File srcFile = new File(dirFrom, aFile);
						File dstFile = new File(dirTo, aFile);
						if (srcFile.isDirectory()) {
							if (isRecursive) {
								// The nested call's result is not checked; it catches its own
								// exceptions, so a failure inside a subdirectory neither stops
								// this loop nor changes res.
								copyDirectory(srcFile, dstFile, isRecursive);
							}
						} else {
							copyfile(srcFile, dstFile);
						}
					}

					res = true;

				} catch (Exception e) {
					// An exception stops the loop partway, leaving earlier entries copied and res
					// false.
					e.printStackTrace();
				}
			}
		}
		return res;
	}

}
