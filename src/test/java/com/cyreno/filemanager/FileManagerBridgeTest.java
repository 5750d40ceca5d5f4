/*
 * Checks that FileManagerBridge.GetExternalStorageDocumentDirectory answers the absolute path of
 * the platform's public pictures directory, which ends in /Pictures, whatever the method's name
 * suggests.
 */
package com.cyreno.filemanager;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileManagerBridgeTest {
	@Test
	public void answersThePublicPicturesPath() {
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath(),
				FileManagerBridge.GetExternalStorageDocumentDirectory());
		assertEquals(true, FileManagerBridge.GetExternalStorageDocumentDirectory().endsWith("/Pictures"));
	}
}
