/*
 * Parses an XML reply from an HTTP entity, decoded as EUC-KR. It returns the first attribute of
 * the result element. It also copies the text of the unit, role, applying, time and account
 * elements into the StudyInfo and GnBInfo singletons. Parse and I/O errors are only printed, so
 * the caller gets whatever result value was read before the failure, or an empty string.
 */
package gnb.english.app.smart.xml;

import android.util.Log;

import gnb.english.app.smart.interfaces.GnBInfo;
import gnb.english.app.smart.interfaces.StudyInfo;
import gnb.english.app.smart.util.CustomParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SendStudyInfoXML {
	static final String TAG = "SendStudyInfoXML";
	public static SendStudyInfoXML xml;
	
	/**
	 * Created on the first call and reused afterwards.
	 */
	public static SendStudyInfoXML getInstance() {
		if (xml == null)
			xml = new SendStudyInfoXML();
		return xml;
	}
	
	public String sendStudyInfo(HttpEntity httpEntity) {		
        String msg = "";   		
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = factory.newPullParser();

            xmlPullParser.setInput(httpEntity.getContent(), "euc-kr");
            
            int eventType = xmlPullParser.getEventType();                
            
            while (eventType != XmlPullParser.END_DOCUMENT) {
            	if (eventType == XmlPullParser.START_TAG) {
            		if (xmlPullParser.getName().equals("result")) {
            			// Only the first attribute is read, whatever its name.
            			msg = xmlPullParser.getAttributeValue(0);
            			Log.i(TAG, "STUDY INFO RESULT : " + msg);
            		} else if (xmlPullParser.getName().equals("unit")) {
            			// nextText consumes the element's text and leaves the parser on its end
            			// tag, so the next() at the bottom of the loop moves past that tag.
            			StudyInfo.getInstance().setTu_cnt(xmlPullParser.nextText()) ;
            		} else if (xmlPullParser.getName().equals("role")) {
            			StudyInfo.getInstance().setRole_cnt(xmlPullParser.nextText()) ;
            		} else if (xmlPullParser.getName().equals("applying")) {
            			StudyInfo.getInstance().setApl_cnt(xmlPullParser.nextText()) ;
            		} else if (xmlPullParser.getName().equals("time")) {
            			// The time text is turned into a number by CustomParser before it is
            			// stored.
            			StudyInfo.getInstance().setStudy_time(CustomParser.getInstance().parseInt(xmlPullParser.nextText())) ;
            		} else if (xmlPullParser.getName().equals("account")) {
            			GnBInfo.getInstance().studyInfoAccount = xmlPullParser.nextText();
            		}
            	}
            	eventType = xmlPullParser.next();
            }            
        } catch (XmlPullParserException e) {
                e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
        } catch (IOException e) {
                e.printStackTrace();
        }        
		// Empty when no result element was seen, or when parsing failed before reaching it.
		return msg;
	}
}
