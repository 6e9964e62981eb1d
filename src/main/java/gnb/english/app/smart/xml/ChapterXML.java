/*
 * Loads the selected book's chapter layout from its installed XML file into the shared GnBInfo
 * fields. get_xml first resets the chapter info, then parses the file with a DOM parser. It fills
 * one array pair per part element and one set of arrays per chapter element, and finally reads the
 * vocabulary option from the first game element. Parts and chapters are kept as flat lists, and
 * chapterInfoLog uses each part's chapter count to slice the chapter arrays in order. The method
 * returns true only when the whole file was read and logged.
 */
package gnb.english.app.smart.xml;

import android.util.Log;

import gnb.english.app.smart.interfaces.GnBInfo;
import gnb.english.app.smart.util.CustomParser;
import gnb.english.app.smart.util.InitGnBInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ChapterXML {

	private static final String TAG = "ChapterXML";

	public static ChapterXML xml = null;

	public static ChapterXML getInstance() {
		if (xml == null) {
			xml = new ChapterXML();
		}
		return xml;
	}

	public boolean get_xml() {
		InitGnBInfo.getInstance().initChapterListInfo();
		BufferedInputStream bis = null;
		
		try {
			DocumentBuilder b = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// The file sits at dirPath/code/code.xml, inside the folder that the unzip step fills.
			String path = GnBInfo.getInstance().dirPath + GnBInfo.getInstance().selectedBookCode + "/" + GnBInfo.getInstance().selectedBookCode + ".xml";
			File xmlFile = new File(path);
			FileInputStream fis = new FileInputStream(xmlFile);
			bis = new BufferedInputStream(fis);

			Document doc = b.parse(bis);
			Element firstElement = doc.getDocumentElement();

			// part info
			NodeList partItems = firstElement.getElementsByTagName("part");
			GnBInfo.getInstance().partName = new String[partItems.getLength()];
			GnBInfo.getInstance().chapterCount = new String[partItems.getLength()];

			for (int startPartItem = 0; startPartItem < partItems.getLength(); startPartItem++) {
				Node partItem = partItems.item(startPartItem);
				NamedNodeMap partNodeMap = partItem.getAttributes();

				// Attributes are read by index. DOM does not specify the order of a NamedNodeMap,
				// so which value lands in partName and which in chapterCount depends on the
				// parser's ordering.
				Node partNameNode = partNodeMap.item(0);
				GnBInfo.getInstance().partName[startPartItem] = partNameNode.getNodeValue();
				Node partChapterCountNode = partNodeMap.item(1);
				GnBInfo.getInstance().chapterCount[startPartItem] = partChapterCountNode.getNodeValue();
			}

			// chapter info
			NamedNodeMap namedNodeMap;
			NodeList infoItems = firstElement.getElementsByTagName("chapter");

			// The total is stored as a string, like the per-part counts.
			GnBInfo.getInstance().chapterCountTotal = CustomParser.getInstance().parseString(infoItems.getLength());
			GnBInfo.getInstance().chapterNum = new String[infoItems.getLength()];
			GnBInfo.getInstance().chapterName = new String[infoItems.getLength()];
			GnBInfo.getInstance().chapterCode = new String[infoItems.getLength()];
			GnBInfo.getInstance().chapterModeOpt = new String[infoItems.getLength()];
			GnBInfo.getInstance().chapterTUModeOpt = new String[infoItems.getLength()];

			for (int startInfoItem = 0; startInfoItem < infoItems.getLength(); startInfoItem++) {
				Node infoItem = infoItems.item(startInfoItem);
				namedNodeMap = infoItem.getAttributes();

				Node infoNumNode = namedNodeMap.item(0);
				GnBInfo.getInstance().chapterNum[startInfoItem] = infoNumNode.getNodeValue();

				Node infoNameNode = namedNodeMap.item(1);
				GnBInfo.getInstance().chapterName[startInfoItem] = infoNameNode.getNodeValue();

				Node infoCodeNode = namedNodeMap.item(2);
				GnBInfo.getInstance().chapterCode[startInfoItem] = infoCodeNode.getNodeValue();
				// A chapter with fewer than four attributes gets the default mode string "11100".
				// One with fewer than five gets "1" as its TU mode option.
				if (namedNodeMap.getLength() >= 4) {
					Node infoModeOptNode = namedNodeMap.item(3);
					GnBInfo.getInstance().chapterModeOpt[startInfoItem] = infoModeOptNode.getNodeValue();
				} else {
					GnBInfo.getInstance().chapterModeOpt[startInfoItem] = "11100";
				}
				
				if (namedNodeMap.getLength() >= 5) {
					Node infoTUModeOptNode = namedNodeMap.item(4);
					GnBInfo.getInstance().chapterTUModeOpt[startInfoItem] = infoTUModeOptNode.getNodeValue();
				} else {
					GnBInfo.getInstance().chapterTUModeOpt[startInfoItem] = "1";
					
				}
			}
			
			//game
			namedNodeMap = firstElement.getElementsByTagName("game").item(0).getAttributes();
			GnBInfo.getInstance().chapterVocaOpt = namedNodeMap.item(0).getNodeValue();
			
			chapterInfoLog();
			return true;

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bis != null)
					bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	private void chapterInfoLog() {
		Log.d(TAG, "-----CHAPTER INFO-----");

		int chapterCount = 0;

		for (int partCount = 0; partCount < GnBInfo.getInstance().partName.length; partCount++) {
			Log.d(TAG, "=====PART START=====");
			Log.d(TAG, "PART NAME : " + GnBInfo.getInstance().partName[partCount]);
			Log.d(TAG, "CHAPTER COUNT : " + GnBInfo.getInstance().chapterCount[partCount]);

			// Example: part counts "3" and "2" log chapters 0-2 for the first part and 3-4 for the
			// second, because the running offset grows by each part's count.
			for (int i = chapterCount; i < CustomParser.getInstance().parseInt(GnBInfo.getInstance().chapterCount[partCount]) + chapterCount; i++) {
				Log.d(TAG, "-----" + GnBInfo.getInstance().chapterNum[i] + " INFO-----");
				Log.d(TAG, "CHAPTER NAME : " + GnBInfo.getInstance().chapterName[i]);
				Log.d(TAG, "CHAPTER CODE : " + GnBInfo.getInstance().chapterCode[i]);
				Log.d(TAG, "CHAPTER MODE : " + GnBInfo.getInstance().chapterModeOpt[i]);
				Log.d(TAG, "----------");
			}

			chapterCount += CustomParser.getInstance().parseInt(GnBInfo.getInstance().chapterCount[partCount]);

			Log.d(TAG, "=====PART END=====");
		}

	}

}
