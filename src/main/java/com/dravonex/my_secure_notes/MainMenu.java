/*
 * Main screen of the app. Every protected section first passes through GetPassword, started for a
 * result under a request code, and onActivityResult opens the matching screen only when that
 * result is RESULT_OK. Backup and restore call DbExportImport directly and report the outcome in a
 * toast. The static SavedPassword and GivenKey fields are state shared with other screens, and
 * GetKey writes GivenKey.
 */
package com.dravonex.my_secure_notes;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import java.lang.reflect.Field;

public class MainMenu extends Activity {

	// hash that GetPassword falls back to when no password file exists
	public static String SavedPassword = "813c8b9e66b904d2c1be80ff5c2d2785";
	/**
	 * Holds the MD5 hex of the key typed in GetKey, and stays empty until one is given.
	 */
	public static String GivenKey = "";

	/**
	 * Request codes passed to AskPassword; onActivityResult maps each one back to the screen it
	 * unlocks and ignores any other code.
	 */
	static final int OPEN_NOTES = 1;
	static final int OPEN_PERSONAL_DATA = 2;
	static final int CHANGE_PASSWORD = 3;

	void AskPassword(int requestCode) {
		Intent i = new Intent(this, GetPassword.class);
		// The "caller" extra tells GetPassword which screen started it.
		i.putExtra("caller", "MainMenu");
		startActivityForResult(i, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A refused or cancelled password, meaning any result other than RESULT_OK, opens nothing,
		// so the section stays closed.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case OPEN_NOTES:
			startActivity(new Intent(this, Notes.class));
			break;
		case OPEN_PERSONAL_DATA:
			startActivity(new Intent(this, Personal_Data.class));
			break;
		case CHANGE_PASSWORD:
			startActivity(new Intent(this, SetPassword.class));
			break;
		}
	}

	void DoBackup() {
		// Short-circuit evaluation: without external storage, exportDb is never attempted and the
		// backup is reported as failed.
		boolean ok = DbExportImport.SdIsPresent()
				&& DbExportImport.exportDb(DbExportImport.DATABASE_DIRECTORY.getAbsolutePath());
		Toast.makeText(getBaseContext(), ok ? R.string.backup_ok : R.string.backup_failed,
				Toast.LENGTH_SHORT).show();
	}

	void DoRestore() {
		// Restore does not check storage first and relies only on the result from restoreDb.
		boolean ok = DbExportImport.restoreDb(DbExportImport.DATABASE_DIRECTORY.getAbsolutePath());
		Toast.makeText(getBaseContext(), ok ? R.string.restore_ok : R.string.restore_failed,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// These menu items mirror the buttons in onCreate: changing the password goes through the
		// gate, while backup, restore and settings do not.
		case R.id.menu_change_pass:
			AskPassword(CHANGE_PASSWORD);
			return true;
		case R.id.menu_backup_db:
			DoBackup();
			return true;
		case R.id.menu_restore_db:
			DoRestore();
			return true;
		case R.id.menu_settings:
			startActivity(new Intent(this, Preferences.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// Forces the overflow menu even on devices with a hardware menu key
	private void getOverflowMenu() {

		try {
			// Clears the private framework flag that records whether the device has a hardware
			// menu key. Any reflection failure is only logged, and the default menu behaviour then
			// remains.
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		// The overflow change only runs when there is an action bar to host it.
		if (actionBar != null) {
			actionBar.setTitle(getResources().getString(R.string.app_name));
			getOverflowMenu();
		}
		// The layout has to be set before the findViewById calls below, otherwise they return
		// null.
		setContentView(R.layout.main_menu);

		findViewById(R.id.btn_notes).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AskPassword(OPEN_NOTES);
			}
		});
		findViewById(R.id.btn_personal_data).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AskPassword(OPEN_PERSONAL_DATA);
			}
		});
		findViewById(R.id.menu_pass).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AskPassword(CHANGE_PASSWORD);
			}
		});
		findViewById(R.id.menu_backup).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DoBackup();
			}
		});
		// Settings opens without asking for the password.
		findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainMenu.this, Preferences.class));
			}
		});
		findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Exit only finishes this activity.
				finish();
			}
		});
	}
}
