/*
 * Installs and starts the bundled speech-scoring engine. engineInstall compares the version stored
 * in version.ini under GnBInfo.enginePath with the bundled raw version. When they match, the
 * installed engine is loaded at once. When the file can't be read or the versions differ, a
 * temporary version file is written, and the engine zip is copied out and extracted on a
 * background thread. Extraction records the bundled version only on success and then loads the
 * engine on that same thread. The EngineRecognize initialize flag and GnBInfo.isInitializeUTTScore
 * carry the load state between these steps.
 */
package com.mivavan.lib;

import android.content.Context;
import android.util.Log;

import gnb.english.app.smart.R;
import gnb.english.app.smart.interfaces.GnBInfo;
import gnb.english.app.smart.util.CustomParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class EngineSetting
{

	private static final String TAG = "EngineSetting";
	private static final int mFrequency = 16000;
	/**
	 * 1000 * 60 * 8 = 480000 ms, passed to Init as its timeout.
	 */
	private static final int DEF_TIME_OUT = 1000 * 60 * 8;// 8 minutes

	private Context context;
	static final String modelName = android.os.Build.MODEL;
	String ModelName = modelName; 
	/**
	 * Device model name passed to Init; both instance copies start from the static Build.MODEL
	 * value.
	 */
	String selectedModelName = ModelName;
	
	public EngineSetting(Context ctx) {
		context = ctx;
	}
	
	/**
	 * Keys for engineInitialize: install extracts the bundled engine, keep loads what is already
	 * installed.
	 */
	private static final int ENGINE_INSTALL = 0;
	private static final int ENGINE_KEEP = 1;
	
	private void engineInitialize(int key)
	{
		switch (key)
		{
		case ENGINE_INSTALL:
			// The flag is cleared and the temporary version written before the copy starts, so the
			// recorded version stays the temporary one until extraction succeeds.
			EngineRecognize.setEngineInitialize(false);
			versionFile(this.context.getResources().openRawResource(R.raw.engine_version_tmp), "version.ini");
			// rawToFile returns before the copy finishes; extraction and engine loading follow on
			// its own thread.
			rawToFile(this.context.getResources().openRawResource(R.raw.engine), "engine.zip");
			
			break;
		case ENGINE_KEEP:
			setRecognizeInitialize();
			break;
		}
	}
	
	public void setRecognizeInitialize()
	{
		Log.d(TAG,"Engine Loading");
		initializeUTTSCORE();
		Log.d(TAG, "Engine Loaded");
	}
	
	private String InitializeStorage()
	{
		String strResourceRoot = context.getFilesDir().getAbsolutePath();
		return strResourceRoot;
	}
	
	private void initializeUTTSCORE()
	{
		Log.d(TAG,this.InitializeStorage());
		Log.d(TAG,this.selectedModelName);
		Log.d(TAG,android.os.Build.VERSION.RELEASE);
		Log.d(TAG,DEF_TIME_OUT+"");
		// Init runs only while the flag is false; a null result logs and returns early, leaving
		// both the flag and GnBInfo unchanged.
		if(EngineRecognize.isEngineInitialize() == false)
		{
			String ret = EngineRecognize.getUtteranceEvaluation().Init(InitializeStorage(), selectedModelName, android.os.Build.VERSION.RELEASE, DEF_TIME_OUT);
			if (ret == null)
		    {
				Log.d(TAG,"SDCARD 의 GnB 폴더를 확인하세요.");
				return;
		    }
		}
		// Also reached when the engine was already initialized, so the flag ends up true either
		// way.
		EngineRecognize.setEngineInitialize(true);
		final int MAX = 100;
		
		// Waits 101 × 25 ms, about 2.5 seconds, on the calling thread; an interrupt is only
		// printed and the loop goes on.
		for (int i=0; i<=MAX; i++) {
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		GnBInfo.getInstance().isInitializeUTTScore = EngineRecognize.isEngineInitialize();
		
		// If the flag read back is false, the temporary version is written and engineInstall runs
		// again.
		if(!GnBInfo.getInstance().isInitializeUTTScore)
		{
			versionFile(this.context.getResources().openRawResource(R.raw.engine_version_tmp), "version.ini");
			engineInstall();
		}
	}
	
	public void engineInstall()
	{
		GnBInfo.getInstance().isInitializeUTTScore = false;
		// versionFileRead gives "0" when version.ini can't be read, and "0" sends control to a
		// fresh install.
		String installedVersion = versionFileRead(GnBInfo.enginePath+"/version.ini");
		String version = getEngineVersion(this.context.getResources().openRawResource(R.raw.engine_version));
		if(installedVersion.equals("0"))
		{
			engineInitialize(ENGINE_INSTALL);
			return;
		}
		// Both strings are compared after CustomParser.parseInt; equal numbers keep the installed
		// engine, anything else reinstalls.
		if(CustomParser.getInstance().parseInt(installedVersion) == CustomParser.getInstance().parseInt(version))
		{
			engineInitialize(ENGINE_KEEP);
		}else
		{
			engineInitialize(ENGINE_INSTALL);
		}
	}
	
	public void removeEngine(String path)
	{
		// The running engine is finalized before its files are deleted; the flag is then cleared
		// and engineInstall rerun, which installs again once version.ini can no longer be read.
		EngineRecognize.getUtteranceEvaluation().Finalize();
		removeDirectory(new File(path));
		GnBInfo.getInstance().isInitializeUTTScore = false;
		engineInstall();
		
	}
	
	/**
	 * Deletes a directory and everything under it, without finalizing or installing the engine.
	 */
	private void removeDirectory(File file)
	{
		// listFiles returns null for a non-directory or unreadable path, and then nothing is
		// deleted, not even the path itself.
		File[] childFileList = file.listFiles();
		if(childFileList != null)
		{
			for(File childFile : childFileList)
			{
				if (childFile.isDirectory()) {
					removeDirectory(childFile);
				} else {
					childFile.delete();
				}
			}
			// The directory is deleted only after its children, because File.delete fails on a
			// non-empty directory.
			file.delete();
		}
	}
	
	/**
	 * Copies the stream into enginePath/filename, overwriting any existing file, and closes both
	 * streams; errors are only printed and the File is returned regardless.
	 */
	public File versionFile(InputStream is, String filename)
	{
		String path = GnBInfo.enginePath;
		File dir = new File(path);
		if(!dir.exists()) dir.mkdirs();
		
		String destFileName = dir+"/"+filename;
		File rawfile = new File(destFileName);
		
		FileOutputStream fos = null;
		int n;
		byte buf[] = new byte[BUFFER_SIZE];
		try
		{
			fos = new FileOutputStream(rawfile);
			// A read result of 0 or -1 ends the copy.
			while ((n = is.read(buf)) > 0)
			{
				fos.write(buf, 0, n);
			}
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (is != null)
			{
				try
				{
					is.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return rawfile;
	}

	//버전을 알 수 없으면 0 을 리턴
	private String versionFileRead(String filePath)
	{
		File file = new File(filePath);
		InputStream is = null;
		try
		{
			is = new FileInputStream(file);
			InputStreamReader inputStreamReader = new InputStreamReader(is);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			StringBuffer sBuffer = new StringBuffer();

			String line;
			// Lines are joined with no separator, so "12\n" reads as "12".
			while ((line = bufferedReader.readLine()) != null)
			{
				sBuffer.append(line);
			}
			return sBuffer.toString();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return "0";
	}
	
	public String getEngineVersion(InputStream is)
	{
		// Reads the bundled version the same way as versionFileRead, joining lines, and closes the
		// stream.
		StringBuffer sBuffer = null;
		try
		{
			InputStreamReader inputStreamReader = new InputStreamReader(is);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			sBuffer = new StringBuffer();

			String line;
			while ((line = bufferedReader.readLine()) != null)
			{
				sBuffer.append(line);
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return sBuffer.toString();
	}
	
	private static final int BUFFER_SIZE = 2048;
	
	private File rawToFile(InputStream is, String filename)
	{
		// Extraction goes to filesDir/GnB, while the zip itself is written under
		// GnBInfo.enginePath.
		final String out = context.getFilesDir() + "/GnB";
		
		String path = GnBInfo.enginePath;
		File dir = new File(path);
		if(!dir.exists()) dir.mkdirs();
		
		String destFileName = dir+"/"+filename;
		final File rawname = new File(destFileName);
		
		final byte buf[] = new byte[BUFFER_SIZE];
		
		final InputStream ris = is;
		// The copy, unzip and engine load all run on a new thread, so the returned File may not be
		// written yet.
		Runnable run = new Runnable() {
			@Override
			public void run()
			{
				FileOutputStream fos = null;
				int n;
				try
				{
					fos = new FileOutputStream(rawname);
					while ((n = ris.read(buf)) > 0)
					{
						fos.write(buf, 0, n);
					}
				} catch (FileNotFoundException e)
				{
					e.printStackTrace();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (fos != null)
					{
						try
						{
							fos.close();
						} catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					try
					{
						if (ris != null) ris.close();
					} catch (IOException e)
					{
						e.printStackTrace();
					}
					try
					{
						// Unzip sits in finally, so it is tried even when the copy failed.
						unzip(rawname, out, false);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		};
		new Thread(run).start();
		return rawname;
	}
	
	public void unzip(File file,String dirPath, boolean isLowerCase)throws Exception
	{
		ZipInputStream zipfile = null;
		boolean unzipped = false;
		try
		{
			zipfile = new ZipInputStream(new FileInputStream(file));
			ZipEntry entry = null;
			while((entry = zipfile.getNextEntry())!=null)
			{
				// Pauses 100 ms per entry.
				Thread.sleep(100);
				String fullPath = entry.getName();

				if(isLowerCase) fullPath= fullPath.toLowerCase();

				// An entry is extracted only when its path has a slash after the first character.
				// "models/a.bin" is written to dirPath/models/a.bin, while a top-level "a.bin" is
				// skipped.
				if(fullPath.lastIndexOf("/") > 0 ) {

					String subDirName = fullPath.substring(0, fullPath.lastIndexOf("/"));
					File subDir = new File(dirPath + "/" + subDirName);

					if(!subDir.exists()) {
						subDir.mkdirs();
						Log.i("DIRECTORY", "DIRECTORY["+subDir+"]");
					}

					File newFile = new File(dirPath, fullPath);

					if(!entry.isDirectory()){
						Log.i("FILE NAME TO UNZIP", "FILE NAME TO UNZIP["+fullPath+"]");
						unzipEntry(zipfile, newFile);
					}
				}
			}
			unzipped = true;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(zipfile!=null)
			{
				try
				{
					zipfile.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			// The finally block deletes the zip and loads the engine whether or not extraction threw.
			// The bundled version is recorded only when extraction finished, so a failed one keeps
			// the temporary version and the next engineInstall installs again.
			if(file!=null)
			{
				file.delete();
			}
			
			if(unzipped)
				versionFile(this.context.getResources().openRawResource(R.raw.engine_version), "version.ini");
			// Loads the engine on the extracting thread after the zip has been deleted.
			setRecognizeInitialize();
		}
	}
	
	protected static File unzipEntry(ZipInputStream zipfile, File newFile) throws Exception
	{
		FileOutputStream outstream = null;
		try
		{
			outstream = new FileOutputStream(newFile);
			byte[] readbuffer = new byte[BUFFER_SIZE];
			int readlen = 0 ;
			// Reads the current entry until read returns -1 at its end. Failures are printed and
			// rethrown to unzip, which catches them.
			while ((readlen=zipfile.read(readbuffer)) != -1)
			{
				outstream.write(readbuffer, 0, readlen);
			}
			return newFile;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			if(outstream != null)
			{
				try
				{
					outstream.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
}
