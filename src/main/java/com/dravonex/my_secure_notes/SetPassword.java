/*
 * Lets the user type a new password twice and stores it when both entries match. The plain text
 * goes into MainMenu.SavedPassword, and the MD5.getHashString result for its bytes is written to
 * mySecureNotes/mySecureNotes.pass on external storage. onCreate builds the screen and wires the
 * OK button. The button's handler compares the two fields, calls SavePassword, shows a toast with
 * the outcome and closes the screen.
 */
package com.dravonex.my_secure_notes;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;

public class SetPassword extends Activity {

	/**
	 * Returns true only when the storage root is writable and the file is written and closed
	 * without an IOException; any IOException is swallowed and gives false. FileWriter opens
	 * without append, so an existing file is replaced.
	 */
	public boolean SavePassword(String givenPassword){

		boolean myRet = false;
		try {
			File root = Environment.getExternalStorageDirectory();
			if (root.canWrite()) {
				File fileDir = new File(root.getAbsolutePath()
						+ "/mySecureNotes/");
				fileDir.mkdirs();
				File file = new File(fileDir, "mySecureNotes.pass");
				FileWriter filewriter = new FileWriter(file);
				BufferedWriter out = new BufferedWriter(filewriter);
				// The finally block closes the writer even when write throws, and the exception
				// then reaches the outer catch.
				try {
					out.write(MD5.getHashString(givenPassword.getBytes()));
				} finally {
					out.close();
				}
				myRet = true;
			}else{
				myRet = false;
			}

		} catch (IOException e) {

		}
		return myRet;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        // app icon in action bar clicked; close this screen
	        finish();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}

	/**
	 * Sets ViewConfiguration's private static sHasPermanentMenuKey to false through reflection; a
	 * missing or inaccessible field is only printed.
	 */
	private void getOverflowMenu() {

		 try {
		    ViewConfiguration config = ViewConfiguration.get(this);
		    Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
		    if(menuKeyField != null) {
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

		// Show the Up button in the action bar
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(getResources().getString(R.string.app_name));
			actionBar.setSubtitle(getResources().getString(
					R.string.password_required));
			actionBar.setDisplayHomeAsUpEnabled(true);

			// Always show the overflow menu
			getOverflowMenu();
		}
		setContentView(R.layout.set_password);
		EditText Password1 = (EditText) findViewById(R.id.edit_getPassword1);
		Password1.requestFocus();

		Button btnMyOk = (Button) findViewById(R.id.set_pass_button_ok);
		btnMyOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText Password1 = (EditText) findViewById(R.id.edit_getPassword1);
				EditText Password2 = (EditText) findViewById(R.id.edit_getPassword2);
				String password1 = Password1.getText().toString();
				String password2 = Password2.getText().toString();

				// Two empty fields also match, so an empty password passes this check.
				if (password1.equals(password2)) {
					// Set before the file write, so it holds the new value even when SavePassword
					// returns false.
					MainMenu.SavedPassword = password1;
					boolean Saved = SavePassword(password1);
					if (!Saved){
						Toast.makeText(getBaseContext(),
	                            R.string.error_saving_password, Toast.LENGTH_SHORT)
	                            .show();
					}else{
	                    Toast.makeText(getBaseContext(), R.string.password_saved,
	                            Toast.LENGTH_SHORT).show();
					}
					// Runs after either toast, so the screen closes whether or not the file was
					// written; only a mismatch keeps it open.
					SetPassword.this.finish();

				} else {
					Toast.makeText(getBaseContext(),
							R.string.password_not_match, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}
}
