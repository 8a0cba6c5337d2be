/*
 * Static helpers, plus two instance methods, for file work: writing streams and byte arrays to
 * files, deleting files, taking the name after the last slash of a path, and building directories
 * under the external storage root. readData is the shared copy loop behind getBytes and both save
 * methods, and it closes both the input and the output stream. Most failures are printed and
 * swallowed. Callers then see a null, a false or a zero, or a File that may not hold the data.
 */
package cn.nornevo.duoxin.util;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * 将输入流的流保存到本地
	 * 
	 * @param is
	 * @param savePath
	 * @return
	 * @throws IOException
	 */
	public static final boolean saveInputStreamfromFile(InputStream is, File savePath) throws IOException {
		// Returns false without touching the disk when either argument is null.
		if (is == null || savePath == null) {
			return false;
		}
		// Missing parent directories are created first so that opening the output stream can
		// succeed.
		if (!savePath.getParentFile().exists()) {
			savePath.getParentFile().mkdirs();
		}
		// The data is copied in chunks of up to 1024 bytes, and each chunk is flushed as it is
		// written.
		BufferedInputStream bis = new BufferedInputStream(is);
		FileOutputStream fis = new FileOutputStream(savePath);
		BufferedOutputStream bos = new BufferedOutputStream(fis);
		int len = 0;
		byte[] bytes = new byte[1024];
		while ((len = bis.read(bytes)) != -1) {
			bos.write(bytes, 0, len);
			bos.flush();
		}
		// Closes every stream, including the caller's input stream, so the caller must not reuse
		// it.
		bos.close();
		fis.close();
		bis.close();
		is.close();
		return true;
	}

	/**
	 * 删除文件
	 * 
	 * @param file
	 */
	public static void deleFile(File file) {
		// Only regular files are deleted; directories and missing paths are left alone.
		if (file.isFile()) {
			file.delete();
		}
	}

	/**
	 * 文件名解析
	 * 
	 * @param fileUrl
	 * @return
	 */
	public static String parseFileName(String fileUrl) {
		String fileName = "";
		// When Utils.isEmpty reports the URL as empty, the empty string is returned.
		if (Utils.isEmpty(fileUrl)) {
			return fileName;
		}
		// With no slash, lastIndexOf gives -1, so the start is 0 and the whole string is returned;
		// "a/b/c.jpg" gives "c.jpg".
		int letterIndex = fileUrl.lastIndexOf("/") + 1;
		fileName = fileUrl.substring(letterIndex, fileUrl.length());
		return fileName;
	}

	/**
	 * 根据byte[]和输出存储路径转换成文件
	 * 
	 * @param data
	 * @param outputFileName
	 */
	public static File getFileFromBytes(byte[] data, String outputFileName) {
		// Errors are printed, not thrown. The returned File may exist without holding the data,
		// and it is null only when the File itself could not be built.
		File ret = null;
		BufferedOutputStream bufOut = null;
		try {

			ret = new File(outputFileName);
			// The file is created first when missing, then it is overwritten from the start.
			if (!ret.exists()) {
				ret.createNewFile();
			}
			bufOut = new BufferedOutputStream(new FileOutputStream(ret));
			bufOut.write(data);
			bufOut.flush();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bufOut != null) {
				try {
					bufOut.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * Reports what available() returns on a freshly opened stream, or 0 when the file cannot be
	 * opened.
	 */
	public static long getSize(File f) {
		long s = 0;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		try {
			if (fis != null) {
				s = fis.available();
				fis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * 拷贝文件到指定的路径
	 * 
	 * @param s
	 *            源文件
	 * @param t
	 *            目的文件
	 * @return 拷贝失败时为false
	 */
	public boolean fileCopy(File s, File t) {
		// Copies one byte at a time and flushes after each one. Returns true when the loop ends
		// and false when any open, read or write fails.
		FileInputStream fi = null;
		FileOutputStream fo = null;
		try {
			// Creates the target when it is missing; opening the output stream then truncates it.
			t.createNewFile();
			fi = new FileInputStream(s);
			fo = new FileOutputStream(t);
			int len;
			while ((len = fi.read()) != -1) {
				fo.write(len);
				fo.flush();
			}
			return true;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The finally block closes both streams even after the early return of true.
			if (fi != null) {
				try {
					fi.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			if (fo != null) {
				try {
					fo.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * 递归创建文件夹
	 * 
	 * @param file
	 *            目录
	 */
	public void createDirectory(File file) {
		// mkdirs also creates any missing parent directories.
		if (!file.exists()) {
			file.mkdirs();
		}
		return;
	}

	/**
	 * 删除单个文件
	 * 
	 * @param file
	 *            被删除的文件
	 */
	public static void deleFil(File file) {
		if (file.isFile()) {
			file.delete();
		}
		return;
	}

	/**
	 * 取得下载文件的临时存放目录
	 */
	public static String getTempFileDir() {
		// Returns null when external storage is not mounted, and no directory is created then.
		String sPath = null;
		String sdPath = getSDRootPath();

		if ((sdPath != null)) {
			// The root path has no trailing slash, so this gives root/duoxin/temp/ with a trailing
			// slash.
			sPath = sdPath + "/duoxin/temp/";
			File file = new File(sPath);

			if (!file.exists()) {
				file.mkdirs();
			}
		}
		return sPath;
	}

	/**
	 * 获取SD卡的根目录
	 * 
	 * @param
	 * @return
	 */
	public static String getSDRootPath(Context context) {
		// Same check as the no-argument version, but it also shows a toast when storage is not
		// mounted.
		boolean mSdcardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		String pathString = null;
		if (mSdcardExist) {
			pathString = Environment.getExternalStorageDirectory().toString();
		} else {
			Toast.makeText(context, "SD不存在，请检查SD卡", Toast.LENGTH_SHORT).show();
		}
		return pathString;
	}

	/**
	 * 获取SD卡的根目录
	 * 
	 * @param
	 * @return
	 */
	public static String getSDRootPath() {
		// Returns null unless the storage state is exactly MEDIA_MOUNTED.
		boolean mSdcardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (mSdcardExist) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	/**
	 * 从InputStream中获取byte[]
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 */
	public static byte[] getBytes(InputStream is) throws IOException {

		// A null stream gives null, not an empty array.
		byte[] bytes = null;
		if (is != null) {

			ByteArrayOutputStream out = new ByteArrayOutputStream();

			readData(is, out);

			bytes = out.toByteArray();
		}
		return bytes;
	}

	/**
	 * 将InputStream中的数据写入到指定的路径path中
	 * 
	 * @param is
	 * @param path
	 * @throws IOException
	 */
	public static void save(InputStream is, String path) throws IOException {

		// Does nothing when either argument is null; otherwise it creates or truncates the file at
		// path. readData closes both streams.
		if (is != null && path != null) {

			FileOutputStream out = new FileOutputStream(path);

			readData(is, out);
		}

	}

	/**
	 * 将InputStream中的数据写入到指定的路径path中
	 * 
	 * @param is
	 * @param path
	 * @throws IOException
	 */
	public static void save(InputStream is, File path) throws IOException {

		if (is != null && path != null) {

			FileOutputStream out = new FileOutputStream(path);

			readData(is, out);
		}

	}

	public static void readData(InputStream is, OutputStream out)
			throws IOException {
		// Copies in chunks of up to 1024 bytes until end of stream. It does nothing if either
		// stream is null.
		if (is != null && out != null) {

			BufferedInputStream in = new BufferedInputStream(is);

			int len = 0;
			byte[] bytes = new byte[1024];
			while ((len = in.read(bytes)) != -1) {
				out.write(bytes, 0, len);

			}
			// Closes the output, the buffered wrapper and the caller's input stream, so callers
			// must not reuse any of them.
			out.close();
			in.close();
			is.close();

		}
	}

	/**
	 * 取得下载文件的目录
	 */
	public static String getDownFileDir() {
		// Same as getTempFileDir but under root/duoxin/files/. Returns null when storage is not
		// mounted.
		String sPath = null;
		String sdPath = getSDRootPath();

		if ((sdPath != null)) {
			sPath = sdPath + "/duoxin/files/";
			File file = new File(sPath);

			if (!file.exists()) {
				file.mkdirs();
			}
		}
		return sPath;
	}

	/**
	 * 获取单个图片的名字
	 * 
	 * @param path
	 * @return
	 */
	public static String getImageName(String path) {
		// Same slicing as parseFileName but with no empty check, so a null path throws a
		// NullPointerException.
		int letterIndex = path.lastIndexOf("/") + 1;
		path = path.substring(letterIndex, path.length());
		return path;
	}

	/**
	 * 根据byte[]和输出存储路径转换成文件
	 * 
	 * @param data
	 * @param outputFileName
	 */
	public static File fileFromBytes(byte[] data, String outputFileName) {
		// Unlike getFileFromBytes, it does not create the file beforehand. The buffered data is
		// written out when bufOut is closed in the finally block.
		File ret = null;
		BufferedOutputStream bufOut = null;
		try {

			ret = new File(outputFileName);
			FileOutputStream fstream = new FileOutputStream(ret);
			bufOut = new BufferedOutputStream(fstream);
			bufOut.write(data);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bufOut != null) {
				try {
					bufOut.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return ret;
	}

}
