/*
 * fetches a URL's body in one blocking call, can write the raw bytes to the cache folder, and
 * returns them decoded as UTF-8.
 */
package com.evvimex.utils;

import java.io.FileOutputStream;
import java.net.URL;

//downloads a URL's text by GET; an empty string when the download fails.
public class BT_downloader {

	private String downloadURL = "";
	private String saveAsFileName = "";

	public BT_downloader(String downloadURL){
		this.downloadURL = downloadURL;
	}

	//when set, the downloaded text is saved under this name in the app's cache.
	public void setSaveAsFileName(String saveAsFileName){
		this.saveAsFileName = saveAsFileName;
	}

	public String downloadTextData(){
		BT_debugger.showIt("BT_downloader: downloading " + downloadURL);
		try{
			// blocks until the whole body has arrived; an HTTP error status or a refused
			// connection throws here and ends in the empty result.
			byte[] data = BT_fileManager.readStream(new URL(downloadURL).openStream());
			if(saveAsFileName.length() > 0){
				// the bytes are saved before they are decoded, replacing any cached file of that
				// name.
				FileOutputStream file = new FileOutputStream(BT_fileManager.getCachedFile(saveAsFileName));
				file.write(data);
				file.close();
			}//end if
			return new String(data, "UTF-8");
		}catch(Exception e){
			BT_debugger.showIt("BT_downloader: EXCEPTION downloading " + downloadURL + ": " + e.toString());
			return "";
		}//end try
	}

}//end BT_downloader
