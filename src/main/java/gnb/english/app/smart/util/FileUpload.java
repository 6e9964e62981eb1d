/*
 * Reads a whole file into memory in 1024-byte chunks and returns its contents as Base64 text. If
 * the file cannot be opened, or an IOException occurs while reading, the result is an empty
 * string.
 */
package gnb.english.app.smart.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.codec.binary.Base64;

public class FileUpload {
	
	public static String fileToBinary(File file)
	{
		String result = new String();
		ByteArrayOutputStream bbos = new ByteArrayOutputStream();
		FileInputStream fis = null;
		try{
			fis = new FileInputStream(file);
		} catch( FileNotFoundException e)
		{
			Log.d("FileUpLoad", "File not Found");
		}
		if( fis == null){
			return result;
		}
		byte[] buf = new byte[1024];
		
		try {
			while( true) {
				int read = fis.read(buf);
				if( read == -1)	{
					break;
				}
				bbos.write(buf, 0, read);
			}
			
			byte[] fileArray = bbos.toByteArray();
			// Base64 output is ASCII, so building the String with the default charset keeps the
			// encoded text unchanged.
			result = new String(base64Enc(fileArray));

			fis.close();
			bbos.close();	
		} catch( IOException e)
		{
            Log.d("FileUpLoad", "IOException");
			try {
				fis.close();
			} catch( IOException e2) {
			}
         }
		
		return result;
	}

	public static byte[] base64Enc(byte[] file){
		return Base64.encodeBase64(file);
	}

}
