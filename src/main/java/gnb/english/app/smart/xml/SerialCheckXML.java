/*
 * Checks a serial number by parsing the server's XML reply. It first resets the serial fields
 * through InitGnBInfo. From the exp element it stores the first attribute as the error code and
 * the text as the error message, and from the book element the first attribute as the book code
 * and the text as the book name, all in the GnBInfo singleton. It returns the result element's
 * first attribute. Every exception is printed and swallowed, and the stored fields are logged
 * whether or not parsing succeeded.
 */
package gnb.english.app.smart.xml;

import android.util.Log;

import gnb.english.app.smart.interfaces.GnBInfo;
import gnb.english.app.smart.util.InitGnBInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SerialCheckXML {
	static final String TAG = "SerialCheckXML";
	public static SerialCheckXML xml;
	
	public static SerialCheckXML getInstance() {
		if (xml == null)
			xml = new SerialCheckXML();
		return xml;
	}
	
	public String serialCheckXML(HttpEntity httpEntity) {
		// Runs before parsing, so the reset happens even when the reply cannot be read.
		initBookInfoArray();
		
        String msg = "";
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

            factory.setNamespaceAware(true);

            XmlPullParser xmlPullParser = factory.newPullParser();

            xmlPullParser.setInput(httpEntity.getContent(), "euc-kr");
            
            int eventType = xmlPullParser.getEventType();                
            
            while (eventType != XmlPullParser.END_DOCUMENT) {
 
            	switch (eventType) {
                case XmlPullParser.START_DOCUMENT:                        
                        break;
                case XmlPullParser.START_TAG:
                	
                        if (xmlPullParser.getName().equals("result")) {
                        	// Returned to the caller, and stays empty if the reply has no result
                        	// element.
                        	msg = xmlPullParser.getAttributeValue(0);
                        } else if (xmlPullParser.getName().equals("exp")) {
                        	GnBInfo.getInstance().serialErrorCode = xmlPullParser.getAttributeValue(0);
                        	// nextText leaves the parser on the end tag of exp, so the following
                        	// next() moves past it.
                        	GnBInfo.getInstance().serialErrorMsg = xmlPullParser.nextText();
                        } else if (xmlPullParser.getName().equals("book")) {
                        	GnBInfo.getInstance().serialBookCode = xmlPullParser.getAttributeValue(0);
                        	GnBInfo.getInstance().serialBookName = xmlPullParser.nextText();
                        }
                        
                        break;
                }
                        // Advances on every event, including the ones the switch ignores, so the
                        // loop reaches END_DOCUMENT or ends by throwing.
                        eventType = xmlPullParser.next();
            }            

        } catch (XmlPullParserException e) {
                e.printStackTrace();

        } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
        } catch (IOException e) {
                e.printStackTrace();

        } catch (Exception e) {
        	e.printStackTrace();
		}
        
        // Placed after the try, so the log also runs after a failed parse.
        serialCheckInfoLog();
        
		return msg;
	}
	
	private void initBookInfoArray() {
    	InitGnBInfo.getInstance().initSerialInputInfo();
	}
	
	private void serialCheckInfoLog() {
		Log.d(TAG, "-----SERIAL INFO-----");
    	Log.d(TAG, "SERIAL BOOK CODE : " + GnBInfo.getInstance().serialBookCode);
    	Log.d(TAG, "SERIAL BOOK NAME : " + GnBInfo.getInstance().serialBookName);
    	Log.d(TAG, "SERIAL ERROR CODE : " + GnBInfo.getInstance().serialErrorCode);
    	Log.d(TAG, "SERIAL ERROR MSG : " + GnBInfo.getInstance().serialErrorMsg);
    	Log.d(TAG, "----------");
	}
}
