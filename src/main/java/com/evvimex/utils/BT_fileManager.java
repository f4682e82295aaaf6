/*
 * maps bare file names to files in the app's cache directory, reads whole streams into byte
 * arrays, and finds drawables either in cached image files or among the app's drawable resources
 * by name. Everything goes through evvimex_appDelegate.getApplication(), so it works only after
 * the Application's onCreate.
 */
package com.evvimex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.evvimex.evvimex_appDelegate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

//files in the app's cache folder, and the app's drawables by name.
public class BT_fileManager {

	public static File getCachedFile(String fileName){
		return new File(evvimex_appDelegate.getApplication().getCacheDir(), fileName);
	}

	public static boolean doesCachedFileExist(String fileName){
		return getCachedFile(fileName).exists();
	}

	public static Drawable getDrawableFromCache(String fileName){
		// decodeFile gives null when the file is missing or is not an image.
		Bitmap bitmap = BitmapFactory.decodeFile(getCachedFile(fileName).getPath());
		return new BitmapDrawable(evvimex_appDelegate.getApplication().getResources(), bitmap);
	}

	public static void saveImageToCache(Bitmap bitmap, String fileName){
		if(bitmap == null){
			BT_debugger.showIt("BT_fileManager: saveImageToCache no image to save as " + fileName);
			return;
		}//end if
		try{
			FileOutputStream out = new FileOutputStream(getCachedFile(fileName));
			// PNG is lossless, so the quality of 100 does not change the output; an existing file
			// of the same name is overwritten.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}catch(Exception e){
			BT_debugger.showIt("BT_fileManager: EXCEPTION saving " + fileName + " to the cache: " + e.toString());
		}//end try
	}

	//all the bytes of a stream, which is closed.
	public static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		// read returns -1 only at the end of the stream, so this collects everything in pieces of
		// up to 4096 bytes, and a stream that never ends keeps it waiting.
		while((count = in.read(buffer)) != -1){
			out.write(buffer, 0, count);
		}//end while
		in.close();
		return out.toByteArray();
	}

	//"cr_user.png" finds the drawable resource cr_user.
	public static Drawable getDrawableByName(String imageName){
		evvimex_appDelegate app = evvimex_appDelegate.getApplication();
		// drops only the last extension: "a.b.png" becomes "a.b", and a name without a dot stays
		// as it is.
		String resourceName = imageName.replaceFirst("\\.[^.]*$", "");
		int resourceId = app.getResources().getIdentifier(resourceName, "drawable", app.getPackageName());
		// getIdentifier returns 0 when no drawable has that name.
		if(resourceId == 0){
			BT_debugger.showIt("BT_fileManager: getDrawableByName no drawable named " + imageName);
			return null;
		}//end if
		return app.getResources().getDrawable(resourceId, null);
	}

}//end BT_fileManager
