/*
 * Extracts the selected book's downloaded zip from the Temp folder into the install directory and
 * reports progress through CustomProgress. startUnzip first counts the entries. If the shared
 * install status is UNZIP_READY, it switches the status to UNZIPING and calls itself to extract
 * from a fresh stream. resolveEntry checks each entry path before anything is written, and the
 * shared installCancel flag is polled between entries and between buffer reads. Both counters live
 * on the instance and are reset only after a run that reaches the end.
 */
package gnb.english.app.smart.util;

import gnb.english.app.smart.interfaces.GnBInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnZip {

	private int totalFileCount = 0;
	private int unzipFileCount = 0;
	
	public void startUnzip() {
		String zipPath = GnBInfo.getInstance().dirPath + "Temp/" + GnBInfo.getInstance().selectedBookCode + ".zip";

		CustomProgress.getInstance().setNotice("설치 준비중입니다.");
		CustomProgress.getInstance().setStatus("50%");
		CustomProgress.getInstance().setProgress(50);

		try {
			FileInputStream fileInputStream = new FileInputStream(zipPath);
			BufferedInputStream bis = new BufferedInputStream(fileInputStream);
			ZipInputStream zis = new ZipInputStream(bis);
			ZipEntry ze;
			// The count is nonzero on the recursive call, so that call goes straight to
			// extraction.
			if (totalFileCount == 0) {
				// first pass only counts the entries, then restarts to extract them
				while ((ze = zis.getNextEntry()) != null) {
					totalFileCount++;
				}

				if (GnBInfo.getInstance().currentInstallStatus.equals("UNZIP_READY")) {
					GnBInfo.getInstance().currentInstallStatus = "UNZIPING";
					// The counting pass used up the stream, so it is closed here and the recursive
					// call opens a new one.
					zis.close();
					startUnzip();
					return;
				}
			
			}
			
			// Setting installCancel stops the work after the current entry or buffer. The steps
			// after the loop still remove Temp and set UNZIP_COMPLETE.
			while (!GnBInfo.getInstance().installCancel && (ze = zis.getNextEntry()) != null) {
				unzipFileCount++;
				final int BUFFER = 4096;

				String filePath = GnBInfo.getInstance().dirPath + GnBInfo.getInstance().selectedBookCode;
				File bookDir = new File(filePath);
				if (!bookDir.isDirectory()) {
					bookDir.mkdirs();
				}

				// Entry names are resolved against dirPath itself, not against the book folder
				// created just above.
				File unzipFile = resolveEntry(GnBInfo.getInstance().dirPath, ze.getName());

				if (ze.isDirectory()) {
					unzipFile.mkdirs();
				} else {
					byte[] buffer = new byte[BUFFER];
					int size;

					FileOutputStream fout = new FileOutputStream(unzipFile);
					BufferedOutputStream bufferOut = new BufferedOutputStream(fout, BUFFER);

					while (!GnBInfo.getInstance().installCancel && (size = zis.read(buffer, 0, BUFFER)) != -1) {
						bufferOut.write(buffer, 0, size);
					}
					bufferOut.flush();
					bufferOut.close();
				}
				
				CustomProgress.getInstance().setNotice("설치 중입니다.");
				CustomProgress.getInstance().setStatus(getPersent(unzipFileCount, totalFileCount) + "%");
				CustomProgress.getInstance().setProgress(getPersent(unzipFileCount, totalFileCount));
			}
		
			zis.close();

			SDCard.getInstance().removeTemp(GnBInfo.getInstance().dirPath + "Temp");
			GnBInfo.getInstance().currentInstallStatus = "UNZIP_COMPLETE";
			
			CustomProgress.getInstance().setNotice("설치가 완료 되었습니다.");
			CustomProgress.getInstance().setStatus("100%");
			CustomProgress.getInstance().setProgress(100);
			
			totalFileCount = 0;
			unzipFileCount = 0;
			
		} catch (FileNotFoundException e) {
			GnBInfo.getInstance().currentInstallStatus = "UNZIP_FAIL";
			e.printStackTrace();
		} catch (IOException e) {
			GnBInfo.getInstance().currentInstallStatus = "UNZIP_FAIL";
			e.printStackTrace();
		}

	}
	
	// entries must resolve to a location inside the install directory
	private File resolveEntry(String basePath, String entryName) throws IOException {
		// Both paths are canonicalised, so ".." segments and links are resolved before the
		// comparison.
		File base = new File(basePath.length() == 0 ? "." : basePath).getCanonicalFile();
		File target = new File(basePath + entryName).getCanonicalFile();
		// The trailing separator stops a sibling such as "/data/books2" from passing as a location
		// inside "/data/books".
		String prefix = base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator;
		if (!target.equals(base) && !target.getPath().startsWith(prefix)) {
			throw new IOException("Zip entry outside of target directory: " + entryName);
		}
		return target;
	}

	// extraction progress is mapped onto the 50-100% range
	private int getPersent(long current, int total) {
		// Example: 3 of 12 entries gives 3/12*100 = 25. Halved, that is 12.5, which rounds to 13,
		// giving 63 percent. When all entries are done the result is 100.
		return 50 + (int) Math.round(((double) current / total * 100) / 2);
	}

}
