package gnb.english.app.smart.util;

import android.util.Log;

import gnb.english.app.smart.interfaces.GnBInfo;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class Download {

	private String downloadURL = "http://contents.example/contents_095/";										// 다운로드 할 경로 		
	
	private int progressDuration = 0;										// 진행도
	
	private int downloadCount = 0;
	private long downloadSize = 0;
	
	public void startDownload()
	{
		SDCard.getInstance().makeContentFolder("Temp");			// Temp 폴더 생성 
		download();																		// 다운로드 시작
	}
	
	private int getPersent(long count, int progress) // 다운로드는 전체 진행의 50%에 해당
	{		
		if (progress <= 0) return 0;											// no content length (-1): the size is unknown
		return (int)Math.round((double)count / progress * 100.0 / 2.0);
	}	
	
	private void download()
	{
		Log.d("DOWNLOAD", "DOWNLOAD START");
		
		/*
		 *  설치상태를 다운로드 중 상태로 변환
		 */
		GnBInfo.getInstance().currentInstallStatus = "DOWNLOADING";
		
		
		/*
		 다운로드 시작
		 */
		BufferedInputStream bis = null;
		OutputStream fos = null;
		try
		{
			URL url = new URL(downloadURL+GnBInfo.getInstance().selectedBookCode+".zip");
			URLConnection urlConnection = url.openConnection();
			urlConnection.setReadTimeout(7000);
			urlConnection.setConnectTimeout(7000);
			
			urlConnection.connect();
			
			progressDuration = urlConnection.getContentLength();
						
			bis = new BufferedInputStream(urlConnection.getInputStream());					
			String path = GnBInfo.dirPath + "/Temp/" + GnBInfo.getInstance().selectedBookCode + ".zip";
			
			fos = new FileOutputStream(path);
			byte[] buffer = new byte[1024];
			
			while (!(GnBInfo.getInstance().installCancel) && ((downloadCount = bis.read(buffer)) != -1)) 
			{
				downloadSize += downloadCount;
				fos.write(buffer, 0, downloadCount);
				
				/*
				 * 다운로드 분류 : 50%
				 * 
				 */
				CustomProgress.getInstance().setNotice("\ub2e4\uc6b4\ub85c\ub4dc \uc911\uc785\ub2c8\ub2e4."); 							
				CustomProgress.getInstance().setStatus(getPersent(downloadSize, progressDuration) + "%");
				CustomProgress.getInstance().setProgress(getPersent(downloadSize, progressDuration));
			}			
			
			fos.flush();
			fos.close();
			bis.close();
			
			// A download stopped by the install cancel is neither complete nor ready to unzip.
			if (GnBInfo.getInstance().installCancel)
				return;
			
			/*
			 * 다운로드 완료
			 */
			GnBInfo.getInstance().currentInstallStatus = "DOWN_COMPLETE";
			
			CustomProgress.getInstance().setNotice("\ub2e4\uc6b4\ub85c\ub4dc\uac00 \uc644\ub8cc \ub418\uc5c8\uc2b5\ub2c8\ub2e4."); 							// 다운로드 완료
			CustomProgress.getInstance().setStatus(50+"%");
			CustomProgress.getInstance().setProgress(50);
			
			progressDuration = 0;
			downloadCount = 0;
			downloadSize = 0;	
			
			/*
			 *  설치 설태를 압축해제준비 상태로 변경
			 */
			GnBInfo.getInstance().currentInstallStatus = "UNZIP_READY";
			
		} catch (Exception e)
		{
			try
			{
				if (fos != null) fos.close();
			} catch (Exception ex) { }
			try
			{
				if (bis != null) bis.close();
			} catch (Exception ex) { }
			
			/*
			 * 다운로드 실패
			 */
			GnBInfo.getInstance().currentInstallStatus = "DOWN_FAIL";
			
			if(downloadSize != progressDuration)	
			{
				/*
				 * 다운로드 중에 예외가 발생한 경우 설치 작업을 취소함 
				 */
				CustomProgress.getInstance().exceptionCancelEvent();	
			}
			e.getStackTrace();
			e.printStackTrace();
			
		}
	}
}
