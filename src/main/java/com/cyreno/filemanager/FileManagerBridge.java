/*
 * Returns the absolute path of the shared public Pictures directory on external storage and logs
 * each call at error level.
 */
package com.cyreno.filemanager;

import android.os.Environment;
import android.util.Log;

public class FileManagerBridge
{
	public static String GetExternalStorageDocumentDirectory()
	{	
		Log.e("FileManagerBridge", "GetExternalStorageDocumentDirectory called");
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
	}
}
