/*
 * Writes timestamped lines to one text file per day under GnBInfo.logPath, prunes files older than
 * three days, and packs the log directory into a zip in GnBInfo.dirPath whose name deleteZipFile
 * later reuses. All methods but deleteFiles are static.
 */
package gnb.english.app.smart.util;

import gnb.english.app.smart.interfaces.GnBInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LocalLog {
	static final String TAG = "Log Util";

	private static final SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
	private static final SimpleDateFormat formatter_log = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.getDefault());
	private static final SimpleDateFormat formatter_logName = new SimpleDateFormat(
			"yyyyMMddHHmm", Locale.getDefault());

	/**
	 * Shared by appendLog and makeZip, each of which sets it to the current time right before
	 * formatting.
	 */
	private static final Date date = new Date();

	// Log Directory
	private static final String directoryPath = GnBInfo.getInstance().logPath + "/";
	
	/**
	 * Set by makeZip and read by deleteZipFile, so makeZip must run first for the delete to target
	 * a zip.
	 */
	public static String zipFileName = "";

	public static void removeOldLog() {
		int diffDay = 0;

		Calendar calendar_t = Calendar.getInstance();
		long todayTime = calendar_t.getTimeInMillis();
		long fileTime = 0;
		Calendar calendar_f = Calendar.getInstance();

		String directory = GnBInfo.getInstance().logPath + "/";

		File dir = new File(directory);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}

		for (int i = 0; i < files.length; i++) {
			fileTime = files[i].lastModified();
			calendar_f.setTime(new Date(fileTime));

			// Age in whole days by integer division of the millisecond gap by 86400000, the
			// milliseconds in a day; a file 3.9 days old gives 3 and stays, one 4 days old gives 4
			// and is removed.
			diffDay = (int) ((todayTime - calendar_f.getTimeInMillis()) / 86400000);

			if (diffDay > 3) {
				if (files[i].exists()) {
					appendLog(TAG + " - Remove 3 Days Old Log");

					files[i].delete();
				}
			}

		}

	}

	/**
	 * LOG
	 */
	public static void appendLog(String strContent) {
		// Log Directory Path 설정, 설정된 Directory가 없으면 생성
		String directory = GnBInfo.getInstance().logPath;

		File dir = new File(directory);
		if (dir.exists() == false) {
			dir.mkdirs();
		}

		// 날짜 생성
		date.setTime(System.currentTimeMillis());
		String strCurrentDate = formatter.format(date);
		String strCurrentDate_log = formatter_log.format(date);
		String strData = strCurrentDate + " : " + strContent;

		// 로그파일명 생성
		String _file_name = dir + "/" + strCurrentDate_log + ".txt";

		File file = new File(_file_name);

		BufferedWriter bufWriter = null;
		try {
			// BufferWriter, 글쓰기
			bufWriter = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(file, true),
							"euc-kr"));
			bufWriter.write(strData);
			bufWriter.write("\n");
			bufWriter.flush();
			bufWriter.close();
		} catch (IOException ioexception) {
			try {
				if (bufWriter != null)
					bufWriter.close();
			} catch (IOException e) {
			}
		}
	}
	
	/*
	 * 생성된 Zip 파일 삭제  
	 *
	 */
	public static void deleteZipFile() {

		String zipFilePath = GnBInfo.getInstance().dirPath + zipFileName;

		if (new File(zipFilePath).delete()) {
			appendLog("Delete LogFile.Zip");
		} else {
			appendLog("Can't Delete LogFile.zip");

		}
	}
	
	/*
	 * Zip확장자를 가진 파일 모두 삭제  
	 *
	 */
	public void deleteFiles() {
		// An instance method, unlike the rest, because ExtentionFilter is an inner class that
		// needs an enclosing LocalLog.
		final String path = GnBInfo.getInstance().dirPath; 
		
        // 배열에 zip 확장자를 가진 파일만 저장
        final String[] list; 
        ExtentionFilter extFilter = new ExtentionFilter(".zip");		
        File f = new File(path);
	    list = f.list(extFilter);
	    
	    if(list.length==0) {

	    }
	    else {
		    for(int i=0; i< list.length; i++) {
		    	// 저장된 확장자 zip만 삭제함
		    	
		    	String filePath = GnBInfo.getInstance().dirPath + list[i];
		    	
		    	File deleteFile = new File(filePath);
		    	
		    	boolean deleteResult = deleteFile.delete();
		    	
		    	String result;
		    	if(deleteResult) {
		    		result = "delete complete";
		    	}
		    	else {
		    		result = "delete fail";
		    	}
		    	
		    	appendLog("Log zip file delete : "+ result);
		    }
	    }
	    
    }
	
    // 해당 확장자를 가진 파일만 배열에 저장하기 위해 내부 클래스 정의
    class ExtentionFilter implements FilenameFilter {
      private String extension;
      
      public ExtentionFilter(String extension) {          
        this.extension = extension;
      }
      
      public boolean accept(File dir, String name) {
        return name.endsWith(extension);
      }
    }
	
	

	// LOG파일 압축 함수
	public static void makeZip() {
		// zip파일명 시간 생성

		date.setTime(System.currentTimeMillis());
		String strCurrentDate = formatter_logName.format(date);

		// Named as id_yyyyMMddHHmm.zip; two calls in the same minute produce the same name and the
		// second overwrites the first.
		zipFileName = GnBInfo.getInstance().id + "_" + strCurrentDate + ".zip";

		String[] s;

		// 압축 경로 설정
		String zipDirPath = directoryPath;

		File f = new File(zipDirPath);
		s = f.list();

		// When the directory can't be read or written nothing is zipped, yet zipFileName has
		// already changed.
		if (f.canRead() && f.canWrite()) {
			int keepLen = zipDirPath.length();
			int numfiles = s.length;
			String filename = "";
			if (zipDirPath.charAt(keepLen - 1) != '/') {
				zipDirPath = zipDirPath + "/";
			}

			try {
				// 압축결과가 담길 zip 파일 경로 설정
				String zipPath = GnBInfo.getInstance().dirPath + "/" + zipFileName;
				FileOutputStream dest = new FileOutputStream(zipPath);
				BufferedOutputStream buff = new BufferedOutputStream(dest, 2048);
				ZipOutputStream out = new ZipOutputStream(buff);

				try {
					for (int i = 0; i < numfiles; i++) {
						filename = zipDirPath + s[i];
						// Each top-level entry starts with an empty parent, so files sit at the
						// zip root and folders recurse.
						zip_folder("", new File(filename), out);
					}
				} finally {
					// Closing the ZipOutputStream writes the zip's central directory and closes
					// the buffered and file streams under it.
					out.close();
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// zip 파일 만드는 함수
	private static void zip_folder(String fparent, File fn, ZipOutputStream out)
			throws IOException {

		int BUFFER_SIZE = 2048;
		// 입출력시 버퍼사이즈
		byte data[] = new byte[BUFFER_SIZE];
		int count;

		String fname = GnBInfo.getInstance().logPath + "/";

		if (fn.isFile()) {

			out.putNextEntry(new ZipEntry(fparent + fn.getName()));
			// 폴더 내에 파일들을 압축화

			BufferedInputStream origin = new BufferedInputStream(
					new FileInputStream(fn));
			try {
				while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
					out.write(data, 0, count);
				}
				out.flush();
				out.closeEntry();
			} finally {
				origin.close();
			}

		} else if (fn.isDirectory()) {
			// 디렉토리 명을 가져온다.
			String p = fn.getPath().replace(fname, "");
			p = p.substring(0, p.length() - fn.getName().length());
			// 빈 디렉토리 추가

			ZipEntry entry = new ZipEntry(p + fn.getName() + "/");
			out.putNextEntry(entry);
			String[] lists = fn.list();

			if (lists != null) {
				int len = lists.length;
				for (int i = 0; i < len; i++) {
					// Children take this folder's entry name as parent, so nested files keep their
					// relative path inside the zip.
					zip_folder(entry.getName(),
							new File(fn.getPath() + "/" + lists[i]),
							out);
					// 하위 항목 재귀 압축
				}
			}

		}
	}

}
