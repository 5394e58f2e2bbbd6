/*
 * Copies the app's SQLite database file to and from a caller-chosen folder, and can share it with
 * another app through a send intent. DATA_DIRECTORY_DATABASE is built from the data directory and
 * package name and must name the same file DBHandler_Personal_Data opens; both use the name
 * "mySecureAndroid". exportDb and restoreDb both go through copyFile, which overwrites the
 * destination with a byte copy of the source.
 */
package com.dravonex.my_secure_notes;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DbExportImport {
	public static final File DATABASE_DIRECTORY = new File(
			Environment.getExternalStorageDirectory(), "Backup_MySecureNotes");

	public static final String DATABASE_NAME = "mySecureAndroid";
	public static final String PACKAGE_NAME="com.dravonex.my_secure_notes";

	/**
	 * Full path of the live database file, under the package's databases folder.
	 */
	private static final File DATA_DIRECTORY_DATABASE = new File(
			Environment.getDataDirectory() + "/data/"+PACKAGE_NAME+"/databases/" + DATABASE_NAME);

	public static final String TAG = DbExportImport.class.getName();

	
	/**
	 * Shares the URI published by DbFileProvider and grants the receiving app read access to it;
	 * the type is generic binary.
	 */
	protected static void SendDB(Context ctx) {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_SEND);
		i.setType("application/octet-stream");
		i.putExtra(Intent.EXTRA_STREAM, DbFileProvider.DATABASE_URI);
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		ctx.startActivity(i);
	}
	
	/**
	 * Returns false only when an IOException is thrown; the result of mkdirs is ignored, so a
	 * folder that cannot be created surfaces as an IOException from createNewFile or copyFile.
	 */
	protected static boolean exportDb(String myPath) {
		boolean exported=false;
		
		File exportFile = DATA_DIRECTORY_DATABASE;
		
		String filename=DATABASE_NAME;
		File exportDir = new File(myPath);
		File file = new File(exportDir, filename);

		if (!exportDir.exists()) {
			exportDir.mkdirs();
		}
		try {
			file.createNewFile();
			copyFile(exportFile, file);
			exported=true;
			
		} catch (IOException e) {
			exported=false;
			e.printStackTrace();
		}
		
		
		return exported;
	}

	/**
	 * Returns false when myPath holds no file named mySecureAndroid or the copy throws; otherwise
	 * the live database file is overwritten.
	 */
	protected static boolean restoreDb(String myPath) {
		boolean restored = false;
		
		String filename=DATABASE_NAME;
		File exportFile = DATA_DIRECTORY_DATABASE;
		
		File importFile = new File(myPath, filename);

		if (importFile.exists()) {
			try {
				exportFile.createNewFile();
				copyFile(importFile, exportFile);
				restored=true;
			} catch (IOException e) {
				restored=false;
				e.printStackTrace();
			}
		} 
		
		return restored;
	}

	/**
	 * Copies the whole source with one transferTo call, and the finally block closes both channels
	 * even when the copy throws.
	 */
	private static void copyFile(File src, File dst) throws IOException {
		FileChannel inChannel = new FileInputStream(src).getChannel();
		FileChannel outChannel = null;
		try {
			outChannel = new FileOutputStream(dst).getChannel();
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} finally {
			if (inChannel != null)
				inChannel.close();
			if (outChannel != null)
				outChannel.close();
		}
	}

	/**
	 * True only in the MEDIA_MOUNTED state, meaning external storage is present and writable.
	 */
	public static boolean SdIsPresent() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

}
