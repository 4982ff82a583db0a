/*
 * Sorts downloaded files into categories by the lowercase text after the last dot in their name,
 * using one static extension-to-category table that is filled once in the static initializer and
 * afterwards only read. downloadType and downloadFileType both take the suffix from getFilePostfix
 * and run it through the same chain of single-category predicates, returning an enum constant or
 * an integer code. The other static helpers read a file or stream as text, as bytes or as the
 * first line matching a regex. They also write a string to a path, delete a file with its
 * ".download" sibling or a whole directory tree, rename a file, and hand a path to the Android
 * media scanner.
 */
package calvovia.download2;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import calvovia.common.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.regex.Pattern;

public class FileTypeUtils {

	private static final String TAG = "FileTypeUtils";

	/**
	 * Keys are lowercase extensions without the dot, and each key holds exactly one category, so a
	 * suffix can match at most one predicate below.
	 */
	static private HashMap<String, DownloadMimeType> fileTypeMap = new HashMap<String, DownloadMimeType>();

	static {
		// apk
		fileTypeMap.put("apk", DownloadMimeType.APK);

		// audio format
		fileTypeMap.put("mp3", DownloadMimeType.MUSIC);
		fileTypeMap.put("wav", DownloadMimeType.MUSIC);
		fileTypeMap.put("wma", DownloadMimeType.MUSIC);
		fileTypeMap.put("ogg", DownloadMimeType.MUSIC);
		fileTypeMap.put("mod", DownloadMimeType.MUSIC);
		fileTypeMap.put("m4a", DownloadMimeType.MUSIC);
		fileTypeMap.put("st3", DownloadMimeType.MUSIC);
		fileTypeMap.put("ra", DownloadMimeType.MUSIC);
		fileTypeMap.put("rmx", DownloadMimeType.MUSIC);
		fileTypeMap.put("cda", DownloadMimeType.MUSIC);
		fileTypeMap.put("mid", DownloadMimeType.MUSIC);
		fileTypeMap.put("aac", DownloadMimeType.MUSIC);

		// video format
		fileTypeMap.put("3g2", DownloadMimeType.VIDEO);
		fileTypeMap.put("3gp", DownloadMimeType.VIDEO);
		fileTypeMap.put("3gp2", DownloadMimeType.VIDEO);
		fileTypeMap.put("3gpp", DownloadMimeType.VIDEO);
		fileTypeMap.put("amv", DownloadMimeType.VIDEO);
		fileTypeMap.put("asf", DownloadMimeType.VIDEO);
		fileTypeMap.put("avi", DownloadMimeType.VIDEO);
		fileTypeMap.put("divx", DownloadMimeType.VIDEO);
		fileTypeMap.put("drc", DownloadMimeType.VIDEO);
		fileTypeMap.put("dv", DownloadMimeType.VIDEO);
		fileTypeMap.put("f4v", DownloadMimeType.VIDEO);
		fileTypeMap.put("flv", DownloadMimeType.VIDEO);
		fileTypeMap.put("gvi", DownloadMimeType.VIDEO);
		fileTypeMap.put("gxf", DownloadMimeType.VIDEO);
		fileTypeMap.put("iso", DownloadMimeType.VIDEO);
		fileTypeMap.put("ismv", DownloadMimeType.VIDEO);
		fileTypeMap.put("m1v", DownloadMimeType.VIDEO);
		fileTypeMap.put("m2v", DownloadMimeType.VIDEO);
		fileTypeMap.put("m2t", DownloadMimeType.VIDEO);
		fileTypeMap.put("m2ts", DownloadMimeType.VIDEO);
		fileTypeMap.put("m3u8", DownloadMimeType.VIDEO);
		fileTypeMap.put("mkv", DownloadMimeType.VIDEO);
		fileTypeMap.put("mov", DownloadMimeType.VIDEO);
		fileTypeMap.put("mp2", DownloadMimeType.VIDEO);
		// this is actually an mpeg video file
		fileTypeMap.put("mp2v", DownloadMimeType.VIDEO);
		fileTypeMap.put("mp4", DownloadMimeType.VIDEO);
		fileTypeMap.put("mp4v", DownloadMimeType.VIDEO);
		fileTypeMap.put("mpe", DownloadMimeType.VIDEO);
		fileTypeMap.put("mpeg", DownloadMimeType.VIDEO);
		fileTypeMap.put("mpeg1", DownloadMimeType.VIDEO);
		fileTypeMap.put("mpeg2", DownloadMimeType.VIDEO);
		fileTypeMap.put("mpeg4", DownloadMimeType.VIDEO);
		fileTypeMap.put("mpg", DownloadMimeType.VIDEO);
		// this is actually an mpeg video file
		fileTypeMap.put("mpv2", DownloadMimeType.VIDEO);
		fileTypeMap.put("mts", DownloadMimeType.VIDEO);
		fileTypeMap.put("mtv", DownloadMimeType.VIDEO);
		fileTypeMap.put("mxf", DownloadMimeType.VIDEO);
		fileTypeMap.put("mxg", DownloadMimeType.VIDEO);
		fileTypeMap.put("nsv", DownloadMimeType.VIDEO);
		fileTypeMap.put("nut", DownloadMimeType.VIDEO);
		fileTypeMap.put("nuv", DownloadMimeType.VIDEO);
		fileTypeMap.put("ogm", DownloadMimeType.VIDEO);
		fileTypeMap.put("ogv", DownloadMimeType.VIDEO);
		fileTypeMap.put("ogx", DownloadMimeType.VIDEO);
		fileTypeMap.put("ps", DownloadMimeType.VIDEO);
		fileTypeMap.put("rm", DownloadMimeType.VIDEO);
		fileTypeMap.put("rec", DownloadMimeType.VIDEO);
		fileTypeMap.put("rmvb", DownloadMimeType.VIDEO);
		fileTypeMap.put("vro", DownloadMimeType.VIDEO);
		fileTypeMap.put("vob", DownloadMimeType.VIDEO);
		fileTypeMap.put("ts", DownloadMimeType.VIDEO);
		fileTypeMap.put("tts", DownloadMimeType.VIDEO);
		fileTypeMap.put("tod", DownloadMimeType.VIDEO);
		fileTypeMap.put("webm", DownloadMimeType.VIDEO);
		// Windows stuff
		fileTypeMap.put("wm", DownloadMimeType.VIDEO);
		fileTypeMap.put("wmv", DownloadMimeType.VIDEO);
		fileTypeMap.put("wtv", DownloadMimeType.VIDEO);

		// image format
		fileTypeMap.put("bmp", DownloadMimeType.PICTURE);
		fileTypeMap.put("cdr", DownloadMimeType.PICTURE);
		fileTypeMap.put("exif", DownloadMimeType.PICTURE);
		fileTypeMap.put("fpx", DownloadMimeType.PICTURE);
		fileTypeMap.put("gif", DownloadMimeType.PICTURE);
		fileTypeMap.put("jpg", DownloadMimeType.PICTURE);
		fileTypeMap.put("jpeg", DownloadMimeType.PICTURE);
		fileTypeMap.put("png", DownloadMimeType.PICTURE);
		fileTypeMap.put("tiff", DownloadMimeType.PICTURE);
		fileTypeMap.put("tif", DownloadMimeType.PICTURE);
		fileTypeMap.put("svg", DownloadMimeType.PICTURE);
		// also known as Compressed Scalable Vector Graphics
		fileTypeMap.put("svgz", DownloadMimeType.PICTURE);
		fileTypeMap.put("jpe", DownloadMimeType.PICTURE);
		fileTypeMap.put("ico", DownloadMimeType.PICTURE);
		fileTypeMap.put("wbmp", DownloadMimeType.PICTURE);
		fileTypeMap.put("webp", DownloadMimeType.PICTURE);
		fileTypeMap.put("jng", DownloadMimeType.PICTURE);
		fileTypeMap.put("xbm", DownloadMimeType.PICTURE);
		fileTypeMap.put("pgm", DownloadMimeType.PICTURE);
		fileTypeMap.put("ppm", DownloadMimeType.PICTURE);
		fileTypeMap.put("pnm", DownloadMimeType.PICTURE);
		fileTypeMap.put("djv", DownloadMimeType.PICTURE);
		fileTypeMap.put("djvu", DownloadMimeType.PICTURE);

		// add html type
		fileTypeMap.put("htm", DownloadMimeType.HTML);
		fileTypeMap.put("html", DownloadMimeType.HTML);
		fileTypeMap.put("jsp", DownloadMimeType.HTML);
		// Because getFilePostfix returns the whole name when it has no dot, a bare name such as
		// "INDEX" becomes "index" and is classified as HTML through this entry.
		fileTypeMap.put("index", DownloadMimeType.HTML);
		fileTypeMap.put("shtml", DownloadMimeType.HTML);

		// add txt type
		fileTypeMap.put("txt", DownloadMimeType.TXT);
		fileTypeMap.put("cpp", DownloadMimeType.TXT);
		fileTypeMap.put("log", DownloadMimeType.TXT);
		fileTypeMap.put("xml", DownloadMimeType.TXT);
		fileTypeMap.put("css", DownloadMimeType.TXT);
		fileTypeMap.put("uls", DownloadMimeType.TXT);
		fileTypeMap.put("cpp", DownloadMimeType.TXT);
		fileTypeMap.put("cc", DownloadMimeType.TXT);
		fileTypeMap.put("c", DownloadMimeType.TXT);

		// archive type
		fileTypeMap.put("gz", DownloadMimeType.GZIP);
		fileTypeMap.put("rar", DownloadMimeType.RAR);
		fileTypeMap.put("zip", DownloadMimeType.ZIP);

		// other rich text type
		fileTypeMap.put("pdf", DownloadMimeType.PDF);
		fileTypeMap.put("doc", DownloadMimeType.DOC);
		fileTypeMap.put("docx", DownloadMimeType.DOC);
		fileTypeMap.put("xls", DownloadMimeType.XLS);
		fileTypeMap.put("xlsx", DownloadMimeType.XLS);
		fileTypeMap.put("ppt", DownloadMimeType.PPT);
		fileTypeMap.put("pptx", DownloadMimeType.PPT);

		// Vcf type
		fileTypeMap.put("vcf", DownloadMimeType.VCF);
	}

	/**
	 * 取最后一个"."之后的部分并转为小写
	 * @param fileName
	 * @return
	 */
	private static String getFilePostfix(String fileName) {
		// With no dot, lastIndexOf gives -1, so the substring starts at 0 and the whole name is
		// used. "a.tar.GZ" gives "gz", "file." gives "" (no entry, so UNKNOWN), and a dot only in
		// a directory, as in "dir.v2/readme", gives "v2/readme". A null name throws
		// NullPointerException.
		return fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
	}


	/**
	 * Since each key maps to a single category, the order of the branches never changes the
	 * result. For example, "Movie.MKV" becomes "mkv", which matches only isVideo and returns
	 * VIDEO. Any suffix missing from the table falls through to UNKNOWN.
	 */
	public static DownloadMimeType downloadType(final String fileName) {
		String mime = getFilePostfix(fileName);
		if (isAPK(mime)) {
			return DownloadMimeType.APK;
		} else if (isPicture(mime)) {
			return DownloadMimeType.PICTURE;
		} else if (isMusic(mime)) {
			return DownloadMimeType.MUSIC;
		} else if (isVideo(mime)) {
			return DownloadMimeType.VIDEO;
		} else if (isTxt(mime)) {
			return DownloadMimeType.TXT;
		} else if (isHtml(mime)) {
			return DownloadMimeType.HTML;
		} else if (isZip(mime)) {
			return DownloadMimeType.ZIP;
		} else if (isGZip(mime)) {
			return DownloadMimeType.GZIP;
		} else if (isRar(mime)) {
			return DownloadMimeType.RAR;
		} else if (isPdf(mime)) {
			return DownloadMimeType.PDF;
		} else if (isDoc(mime)) {
			return DownloadMimeType.DOC;
		} else if (isExcel(mime)) {
			return DownloadMimeType.XLS;
		} else if (isPpt(mime)) {
			return DownloadMimeType.PPT;
		} else if (isVcf(mime)) {
			return DownloadMimeType.VCF;
		}
		return DownloadMimeType.UNKNOWN;
	}

	/**
	 * 按文件后缀返回整数类型编号, 未识别时返回14
	 * 
	 * @see #downloadType(String)
	 * @param requestFileName
	 * @return
	 */
	public static int downloadFileType(final String requestFileName) {
		// The codes are APK 1, PICTURE 2, MUSIC 3, VIDEO 4, TXT 5, HTML 6, ZIP 7, GZIP 8, RAR 9,
		// XLS 10, DOC 11, PPT 12, PDF 13, UNKNOWN 14 and VCF 15. They do not follow the enum's
		// declaration order, so they cannot be obtained from ordinal(). For example, "report.docx"
		// returns 11.
		String mime = getFilePostfix(requestFileName);
		if (isAPK(mime)) {
			return 1;
		} else if (isPicture(mime)) {
			return 2;
		} else if (isMusic(mime)) {
			return 3;
		} else if (isVideo(mime)) {
			return 4;
		} else if (isTxt(mime)) {
			return 5;
		} else if (isHtml(mime)) {
			return 6;
		} else if (isZip(mime)) {
			return 7;
		} else if (isGZip(mime)) {
			return 8;
		} else if (isRar(mime)) {
			return 9;
		} else if (isPdf(mime)) {
			return 13;
		} else if (isDoc(mime)) {
			return 11;
		} else if (isExcel(mime)) {
			return 10;
		} else if (isPpt(mime)) {
			return 12;
		} else if (isVcf(mime)) {
			return 15;
		}
		return 14;
	}

	/**
	 * HashMap.get returns null for an unmapped suffix, and null compared with a constant is false,
	 * so unknown suffixes fail every predicate without throwing.
	 */
	private static boolean isAPK(String mime) {
		return fileTypeMap.get(mime) == DownloadMimeType.APK;
	}

	private static boolean isPicture(String mime) {
		return fileTypeMap.get(mime) == DownloadMimeType.PICTURE;
	}

	private static boolean isTxt(String mime) {
		return fileTypeMap.get(mime) == DownloadMimeType.TXT;
	}

	private static boolean isMusic(String mime) {
		return fileTypeMap.get(mime) == DownloadMimeType.MUSIC;
	}

	private static boolean isVideo(String mime) {
		return fileTypeMap.get(mime) == DownloadMimeType.VIDEO;
	}

	private static boolean isHtml(String mime) {
		return fileTypeMap.get(mime) == DownloadMimeType.HTML;
	}

	private static boolean isZip(String mime) {
		return fileTypeMap.get(mime) == DownloadMimeType.ZIP;
	}

	private static boolean isGZip(String mime) {
		return fileTypeMap.get(mime) == DownloadMimeType.GZIP;
	}

	private static boolean isRar(String mime) {
		return fileTypeMap.get(mime) == DownloadMimeType.RAR;
	}

	private static boolean isPdf(String mime) {
		return fileTypeMap.get(mime) == DownloadMimeType.PDF;
	}

	private static boolean isPpt(String mime) {
		return fileTypeMap.get(mime) == DownloadMimeType.PPT;

	}

	private static boolean isDoc(String mime) {
		return fileTypeMap.get(mime) == DownloadMimeType.DOC;
	}

	private static boolean isExcel(String mime) {
		return fileTypeMap.get(mime) == DownloadMimeType.XLS;
	}

	private static boolean isVcf(String mime) {
		return fileTypeMap.get(mime) == DownloadMimeType.VCF;
	}

	public static boolean isRecognizable(String url) {
		return DownloadMimeType.UNKNOWN != FileTypeUtils.downloadType(url);
	}




	/**
	 * Unlike downloadType, this does no extraction or lowercasing. The argument must already be a
	 * bare lowercase suffix: "mp4" gives true, while "MP4" and ".mp4" give false.
	 */
	public static boolean isVideoFile(String postfix) {
		return fileTypeMap.get(postfix) == DownloadMimeType.VIDEO;
	}


	/**
	 * 从文件读取字符串
	 * @param file
	 * @return
	 */
	public static String readFile(File file) {
		// The stream opened here is closed in finally, because the InputStream overload never
		// closes what it reads. A missing file prints a stack trace and returns null.
		String rst = null;
		FileInputStream is = null;
		try {
			is = new FileInputStream(file);
			rst = FileTypeUtils.readFile(is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return rst;
	}

	/**
	 * 从输入流读取内容
	 * @param is
	 * @return
	 */
	public static String readFile(InputStream is) {
		// readLine strips line terminators and nothing is added back, so "a\nb" is returned as
		// "ab". Bytes are decoded with the platform default charset. A null stream or an
		// IOException gives null, while an empty stream gives "". The stream is left open for the
		// caller.
		String rst = null;
		if (is == null) {
			return rst;
		}
		try {
			StringBuilder sb = new StringBuilder();
			String line = null;
			if (is != null) {
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
			}
			rst = sb.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rst;
	}

	/**
	 * 读取整个文件内容, 文件大小超过maxSize(或超出int范围)或读取失败时返回空数组
	 * @param file
	 * @param maxSize 允许读取的最大字节大小
	 * @return
	 */
	public static  byte[] readFile(File file, int maxSize) {
		RandomAccessFile fa = null;
		// Every failure path returns this empty array. An empty file also yields a zero-length
		// array, so a caller cannot tell it apart from an error.
		byte[] rst = new byte[0];
		try {
			fa = new RandomAccessFile(file, "r");
			long length = fa.length();
			// Casting to int truncates large lengths. A 3,221,225,472-byte file becomes
			// -1,073,741,824, which differs from length and is rejected. Throwing here routes both
			// rejections into the catch below, leaving rst empty.
			int size = (int) length;
			if ((size != length) || size > maxSize) {//size溢出, 或需要读取的超限
				throw new IOException("too large size");
			}
			byte[] buff = new byte[size];
			fa.readFully(buff);
			rst = buff;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fa != null) {
				try {
					fa.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return rst;
	}

	/**
	 * 读文件获取指定pattern
	 * @param file
	 * @param reg
	 * @return
	 */
	public static  String findPatternInFile(File file, String reg) {
		// This overload only opens and closes the stream around the InputStream version. A missing
		// file prints a stack trace and returns null.
		String rst = null;

		FileInputStream is = null;
		try {
			is = new FileInputStream(file);
			rst = FileTypeUtils.findPatternInFile(is, reg);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return rst;
	}

	/**
	 * 在输入流中获取指定pattern的字符串
	 * @param is
	 * @param reg
	 * @return
	 */
	public static  String findPatternInFile(InputStream is, String reg) {
		// Pattern.compile runs before any reading, so an invalid regex throws
		// PatternSyntaxException to the caller and is not caught below. find() matches anywhere in
		// a line, and the whole first matching line is returned. For example, reg "version=\\d+"
		// on the line "app version=3" returns "app version=3". The result is null if no line
		// matches, and the stream is not closed.
		String rst = null;

		if (is == null) {
			return null;
		}
		Pattern p = Pattern.compile(reg);
		try {
			String line = null;
			if (is != null) {
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);

				while ((line = br.readLine()) != null) {
					if (p.matcher(line).find()) {
						rst = line;
						break;
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rst;
	}

	/**
	 * 获取文件扩展名
	 * @param f
	 * @return
	 */
	public static  String getFileExtension(File f) {
		// Unlike getFilePostfix, the result keeps the leading dot and the original case. A dot
		// counts only if it comes after the last '/' or '\\'. "dir/b.txt" gives ".txt", "dir.x/b"
		// gives "", and "dir/.hidden" gives ".hidden".
		String name = f.toString();
		// .a/b.txt
		int idxPos = name.lastIndexOf('.');
		int idxSep = name.lastIndexOf('/');
		int idxSep2 = name.lastIndexOf('\\');
		if (idxSep < idxSep2) {
			idxSep = idxSep2;
		}
		return idxPos > idxSep ? name.substring(idxPos) : "";
	}

	/**
	 * 将字符串写入文件中
	 * @param strFileName
	 * @param strContent
	 * @return
	 */
	public static  boolean writeFile(String strFileName, String strContent) {
		// FileOutputStream truncates an existing file, and getBytes encodes with the platform
		// default charset. done becomes true only after the write and the first close succeed. Any
		// exception, including NullPointerException from a null content string, leaves it false.
		boolean done = false;
		FileOutputStream fos = null;
		try {
			byte[] b = strContent.getBytes();
			fos = new FileOutputStream(new File(strFileName));
			fos.write(b);
			fos.close();
			done = true;
		} catch (Exception e) {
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
		return done;
	}

	/**
	 * The sibling with ".download" appended is removed first, so "/sd/a.apk" also deletes
	 * "/sd/a.apk.download". The results of delete are ignored, so the caller cannot learn whether
	 * either file remains.
	 */
	public static  void deleteFile(String filePath) {
		File file = new File(filePath);
		File tmpFile = new File(filePath + ".download");
		if (tmpFile.exists()) {
			tmpFile.delete();
		}
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Returns File.renameTo's boolean unchanged, so a failed rename shows up as false rather than
	 * as an exception.
	 */
	public static  boolean renameTo(File src, File dst) {
		return src.renameTo(dst);
	}

	/**
	 * 删除文件或目录下的全部内容, bDeleteRoot为true时同时删除该目录本身
	 * @param rootPath
	 * @param bDeleteRoot
	 */
	public static void deleteFiles(String rootPath, boolean bDeleteRoot) {
		if (rootPath == null) {
			LogUtil.w(TAG,"File path error");
			return;
		}
		File file = new File(rootPath);
		deleteFiles(file, bDeleteRoot);
	}

	/**
	 * Files are deleted directly. Each child of a directory is handled recursively with true, so
	 * nested directories are emptied and then removed, while the root is kept unless bDeleteRoot
	 * is set. For example, deleteFiles(cacheDir, false) empties cacheDir but leaves it in place.
	 * If listFiles returns null, the children are skipped. Delete results are ignored, so a
	 * directory that could not be emptied stays behind.
	 */
	public static void deleteFiles(File file, boolean bDeleteRoot) {
		if (file == null || !file.exists()) {
			LogUtil.w(TAG,"File not exist!");
			return;
		}
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File files[] = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					deleteFiles(files[i], true);
				}
			}
			if (bDeleteRoot) {
				file.delete();
			}
		}
	}

	/**
	 * 系统媒体库扫描文件
	 * @param context
	 * @param fileName ：文件路径
	 */
	public static  void notifyMediaScan(Context context, String fileName) {
		// Passing null MIME types lets the scanner work out the type itself. Because the
		// completion listener is empty, the call is fire-and-forget and the caller gets no signal
		// when scanning ends.
		String[] paths = new String[] { fileName };
		try {
			MediaScannerConnection.scanFile(context, paths, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * downloadFileType maps these same categories to integers that do not match their ordinal
	 * positions.
	 */
	public enum DownloadMimeType {
		MUSIC, VIDEO, PICTURE, APK, TXT, HTML, GZIP, RAR, ZIP, PDF, PPT, DOC, XLS, VCF, UNKNOWN;
	}

}
