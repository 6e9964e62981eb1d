/*
 * Parses the server's book list into the shared GnBInfo singleton. booksXML reads the response
 * with a pull parser. The books tag records the count and empties bookInfoArray, each book tag
 * fills the attribute fields, the title tag supplies the text, and the date tag completes a record
 * and appends it. After parsing, bookInfoLog drops two book codes from the list while it logs the
 * rest. The result attribute is returned and also stored in readBookXMLResult; on a parse or read
 * failure that value is "ERROR".
 */
package gnb.english.app.smart.xml;

import android.util.Log;

import gnb.english.app.smart.interfaces.BookInfo;
import gnb.english.app.smart.interfaces.GnBInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BooksXML {

	static final String TAG = "BooksXML";

	/**
	 * Created lazily on the first getInstance call, without any locking.
	 */
	public static BooksXML xml						= null;

	public static BooksXML getInstance() {
		if (xml == null) {
			xml = new BooksXML();
		}
		return xml;
	}

	public String booksXML(HttpEntity httpEntity) {
		XmlPullParserFactory xmlParserFactory = null;
		XmlPullParser xmlParser = null;
		InputStream inStream = null;
		String result = "ERROR";
		String booksResult = "";

		String bookNum = "";
		String bookCode = "";
		String bookSN = "";
		String bookVer = "";
		String bookFlag = "";
		String bookTitle = "";
		String bookDateReg = "";

		try {
			xmlParserFactory = XmlPullParserFactory.newInstance();
			xmlParserFactory.setNamespaceAware(true);
			xmlParser = xmlParserFactory.newPullParser();

			inStream = httpEntity.getContent();
			// The response bytes are decoded as EUC-KR.
			xmlParser.setInput(inStream, "euc-kr");

			int eventType = xmlParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
	            switch (eventType) {
	              case XmlPullParser.START_DOCUMENT: break;
	              case XmlPullParser.END_DOCUMENT: break;
	              
	              case XmlPullParser.START_TAG: {
	            	  // Attributes are read by position, so the server's attribute order is part
	            	  // of the format. For book the order is number, code, serial, version, flag.
	            	  if (xmlParser.getName().equals("result")) {
	            		  Log.i(TAG, "BOOKS RESULT : " + xmlParser.getAttributeValue(0));
	            		  booksResult = xmlParser.getAttributeValue(0);

	            	  } else if (xmlParser.getName().equals("books")) {
	            		  // The list is reset only here, so a response with no books tag leaves
	            		  // the previous list in place.
	            		  GnBInfo.getInstance().booksCount = xmlParser.getAttributeValue(0);

	            		  initBookInfoArray();

	            	  } else if (xmlParser.getName().equals("book")) {
	    				  bookNum = xmlParser.getAttributeValue(0);
	    				  bookCode = xmlParser.getAttributeValue(1);
	    				  bookSN = xmlParser.getAttributeValue(2);
	    				  bookVer = xmlParser.getAttributeValue(3);
	    				  bookFlag = xmlParser.getAttributeValue(4);

	            	  } else if (xmlParser.getName().equals("title")) {
	            		  // nextText moves the parser to the title's end tag, so the next() call
	            		  // below continues after it.
	            		  bookTitle = xmlParser.nextText();
	            		  
	            	  } else if (xmlParser.getName().equals("date")) {
	            		  // The date tag must come after its book and title. It is the only point
	            		  // where a BookInfo is built, and it uses whichever values were read
	            		  // last.
	            		  bookDateReg = xmlParser.getAttributeValue(0);
	            		  GnBInfo.getInstance().bookInfoArray.add(new BookInfo(bookNum, bookCode, bookSN, bookVer, bookFlag, bookTitle, bookDateReg));

	            	  }
	                break;
	              }
	              case XmlPullParser.END_TAG:  break;
	              case XmlPullParser.TEXT: break;
	            }

	            eventType = xmlParser.next();
			}

			bookInfoLog();
			// Reached only when parsing finishes. Any exception jumps to the catch blocks and
			// leaves result as "ERROR".
			result = booksResult;

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		GnBInfo.getInstance().readBookXMLResult = result;
		return result;
	}

	private void initBookInfoArray() {
		Log.i(TAG, "INIT BOOK INFO");
		
		if (GnBInfo.getInstance().bookInfoArray != null) {
			GnBInfo.getInstance().bookInfoArray.clear();
		} else {
			GnBInfo.getInstance().bookInfoArray = new ArrayList<BookInfo>();
		}
	}

	/**
	 * Besides logging, this removes every entry whose code is ATAM01 or ATDT21, so callers see the
	 * list without them.
	 */
	private void bookInfoLog() {
		Log.i(TAG, "-----BOOKS INFO-----");
		Log.i(TAG, "BOOKS COUNT : " + GnBInfo.getInstance().booksCount);
		for (int i = 0; i < GnBInfo.getInstance().bookInfoArray.size(); i++) {
			if (GnBInfo.getInstance().bookInfoArray.get(i).getBookCode().equals("ATAM01")
					|| GnBInfo.getInstance().bookInfoArray.get(i).getBookCode().equals("ATDT21")) {
				GnBInfo.getInstance().bookInfoArray.remove(i);
				// Stepping i back after a removal keeps the element that shifted into slot i from
				// being skipped.
				i--;
				continue;
			}

			Log.i(TAG, "-----[" + GnBInfo.getInstance().bookInfoArray.get(i).getBookTitle() + "] INFO-----");
			Log.i(TAG, "BOOKS NUM : " + GnBInfo.getInstance().bookInfoArray.get(i).getBookNum());
			Log.i(TAG, "BOOKS CODE : " + GnBInfo.getInstance().bookInfoArray.get(i).getBookCode());
			Log.i(TAG, "BOOKS SN : " + GnBInfo.getInstance().bookInfoArray.get(i).getBookSN());
			Log.i(TAG, "BOOKS VER : " + GnBInfo.getInstance().bookInfoArray.get(i).getBookVer());
			Log.i(TAG, "BOOKS FLAG : " + GnBInfo.getInstance().bookInfoArray.get(i).getBookFlag());
			Log.i(TAG, "BOOKS DATE REG : " + GnBInfo.getInstance().bookInfoArray.get(i).getBookDateReg());
			Log.i(TAG, "----------");
		}
	}

}
