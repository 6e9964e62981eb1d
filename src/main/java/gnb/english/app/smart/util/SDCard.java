/*
 * Folder helpers for the app's content. makeContentFolder creates GnBInfo.dirPath plus the given
 * name, along with any missing parent folders. removeTemp and removeContent delete a path, file or
 * folder, with everything under it.
 */
package gnb.english.app.smart.util;

import gnb.english.app.smart.interfaces.GnBInfo;

import java.io.File;

/**
 * Makes and removes the content folders under GnBInfo.dirPath.
 */
public class SDCard {
	public static SDCard sdCard;

	public static SDCard getInstance(){
		if(sdCard == null){
			sdCard = new SDCard();
		}
		return sdCard;
	}

	public void makeContentFolder(String name){
		new File(GnBInfo.dirPath + name).mkdirs();
	}

	public void removeTemp(String path){
		removeContent(path);
	}

	public void removeContent(String path){
		delete(new File(path));
	}

	/**
	 * Depth first, because File.delete removes only empty folders. A plain file makes listFiles
	 * return null and is deleted directly.
	 */
	private void delete(File file){
		File[] children = file.listFiles();
		if(children != null){
			for(File child : children){
				delete(child);
			}
		}
		file.delete();
	}
}
