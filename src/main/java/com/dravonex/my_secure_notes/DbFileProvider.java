/*
 * Exposes the app's private database file to other apps as a read-only stream behind a content
 * URI. openFile always opens the database named by DbExportImport read-only, whatever URI or mode
 * is passed in. The query, insert, delete and update methods change nothing and report no rows,
 * and getType labels every stream as generic binary.
 */
package com.dravonex.my_secure_notes;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

// Lets the app that SendDB's chooser picks read the private database, by a content URI and a read grant
public class DbFileProvider extends ContentProvider {
	/**
	 * The authority is the package name plus ".db" and the path is the database name; this
	 * authority has to match the provider's registration for the URI to resolve.
	 */
	public static final Uri DATABASE_URI = Uri.parse("content://"
			+ DbExportImport.PACKAGE_NAME + ".db/" + DbExportImport.DATABASE_NAME);

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// getDatabasePath resolves the file inside the app's own databases folder; if that file is
		// absent, open throws FileNotFoundException to the reader.
		return ParcelFileDescriptor.open(getContext().getDatabasePath(DbExportImport.DATABASE_NAME),
				ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return "application/octet-stream";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
