/*
 * Fetches a notice XML document over HTTP. It collects the first attribute of each open and app
 * element and the text of each description element, in document order. It then maps the first six
 * collected values by position onto the GnBInfo singleton's open flags, version and description
 * list. It returns true only when fetching, parsing, mapping and logging all finish. Any exception
 * makes it return false, possibly after some GnBInfo fields were already set.
 */
package gnb.english.app.smart.xml;

import android.util.Log;

import gnb.english.app.smart.interfaces.GnBInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ServerCheckXML {
	static final String TAG = "ServerCheckXML";
	public static ServerCheckXML xml; 
	
	public static ServerCheckXML getInstance() {
		if (xml == null)
			xml = new ServerCheckXML();
		return xml;
	}
	
	public boolean serverCheckXML() {
		ArrayList<String> dataList = new ArrayList<String>();
		InputStream is = null;
		
		try {
			String url = "http://notify.example/notify/android_notify.xml";
			
            XmlPullParser parser; 

            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
            parserCreator.setNamespaceAware(true);
            parser = parserCreator.newPullParser();
            is = new URL(url).openStream();

            parser.setInput(is, "euc-kr"); 

            int eventType = parser.getEventType();
            // Replaced with an empty list before parsing, so a repeated check does not add to
            // earlier descriptions.
            GnBInfo.getInstance().description = new ArrayList<String>();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) { 
                    case XmlPullParser.START_DOCUMENT: 
                    	break; 
                    case XmlPullParser.START_TAG: 
                    	if (parser.getName().equals("open"))
                    		dataList.add(parser.getAttributeValue(0));

                    	if (parser.getName().equals("app"))
                    		dataList.add(parser.getAttributeValue(0));
                    	
                    	if (parser.getName().equals("description"))
                    		dataList.add(parser.nextText().replaceFirst("다\\.", "다.\r\n"));
                    	
                        break;
                    case XmlPullParser.TEXT: 
                         break; 
                    case XmlPullParser.END_TAG:
                            break;
                } 
                eventType = parser.next(); 
            }
            is.close();
            
            //data check
            serverDataCheck(dataList);
            
            //log
            serverCheckInfoLog();
            return true;
		} catch(Exception e){
			e.printStackTrace();
			return false;
		} finally {
			// Closes the stream on every path, including when an exception is thrown before the
			// close above.
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads by position: values 0, 2 and 4 become serverOpen, appOpen and appVersion, and values
	 * 1, 3 and 5 are appended to description. The document must therefore yield at least six
	 * values in that order. With fewer, get throws IndexOutOfBoundsException, which serverCheckXML
	 * turns into a false result.
	 */
	private void serverDataCheck(ArrayList<String> dataList) {
		//open
		GnBInfo.getInstance().serverOpen = dataList.get(0);
		GnBInfo.getInstance().description.add(dataList.get(1));
		
		//app
		GnBInfo.getInstance().appOpen = dataList.get(2);
		GnBInfo.getInstance().description.add(dataList.get(3));
		
		//version
		GnBInfo.getInstance().appVersion = dataList.get(4);
		GnBInfo.getInstance().description.add(dataList.get(5));
		
		//store
		GnBInfo.getInstance().store = "market://details?id=gnb.english.app.smart";
	}
	
	private void serverCheckInfoLog() {
		Log.i(TAG, "-----SERVER CHECK-----");
		Log.i(TAG, "APP OPEN : " + GnBInfo.getInstance().appOpen);
		// Indexes 0 and 1 are the first two descriptions added by serverDataCheck.
		Log.i(TAG, "DESC : " + GnBInfo.getInstance().description.get(0));
		Log.i(TAG, "APP VERSION : " + GnBInfo.getInstance().appVersion);
		Log.i(TAG, "DESC : " + GnBInfo.getInstance().description.get(1));
		Log.i(TAG, "STORE : " + GnBInfo.getInstance().store);
		Log.i(TAG, "----------");
	}
}
