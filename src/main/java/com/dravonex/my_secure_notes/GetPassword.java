/*
 * Password gate that compares an MD5 hash of the typed password with a hash read from a file on
 * external storage, falling back to DefaultPassword when that file is missing or unreadable. A
 * successful login stores the hash in MainMenu.SavedPassword, which lets a later launch finish at
 * once while it still matches the file. If no secret answer is stored in the "mySecureNotes_Free"
 * preferences, a successful login also opens SetSecretAnswer. Once an answer exists, the reset
 * button, unless hidden by the hide_reset_button setting, or a long press on the image opens
 * ResetPassword. Results reach the caller as RESULT_OK or RESULT_CANCELED.
 */
package com.dravonex.my_secure_notes;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

public class GetPassword extends Activity {

	public String ActivityCaller;
	
	/**
	 * Name of the private preferences file that holds the secret answer.
	 */
	final String APP_NAME = "mySecureNotes_Free";
	public static final String SECRET_QUESTION = "secret_question";
	public static final String SECRET_ANSWER ="secret_answer"; 
	
	/**
	 * Hash ReadSavedPassword returns when the password file is missing or a read fails.
	 */
	public String DefaultPassword="813c8b9e66b904d2c1be80ff5c2d2785";
	
	/**
	 * True only when a secret answer is stored; DoPassReset does nothing while it is false.
	 */
	public boolean CanReset=false;

	
	/**
	 * Reads only the first line of mySecureNotes.pass; an empty file makes readLine return null,
	 * which matches no typed password.
	 */
	public String ReadSavedPassword(){
		File root = Environment.getExternalStorageDirectory();
		String savedMD5Password;
		  
		try {
		    FileInputStream fi = new FileInputStream(root.getAbsolutePath() + "/mySecureNotes/mySecureNotes.pass");
		    DataInputStream in = new DataInputStream(fi);
		    BufferedReader br = new BufferedReader(new InputStreamReader(in));
		    try {
				savedMD5Password = br.readLine();
			} catch (IOException e) {
				savedMD5Password = DefaultPassword;
			} finally {
				// Closing the reader also closes the streams it wraps.
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		} catch (FileNotFoundException e) {
			savedMD5Password = DefaultPassword;
		}
		  
		return savedMD5Password;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // Respond to the action bar's Up/Home button
	        case android.R.id.home:
	            finish();
	            return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	// Forces the overflow menu even on devices with a hardware menu key
	private void getOverflowMenu() {

		try {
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
		if (actionBar != null){
		    actionBar.setTitle(getResources().getString(R.string.app_name));
		    actionBar.setSubtitle(getResources().getString(R.string.password_required));
		    actionBar.setDisplayHomeAsUpEnabled(true);
		    getOverflowMenu();
		}
		setContentView(R.layout.get_password);
		
		Bundle extras = getIntent().getExtras();
		if (extras !=null)
			ActivityCaller= extras.getString("caller");
		
		//if password is the same....do it quickly
		String savedMD5Password=ReadSavedPassword();
		// Skips the prompt when the hash from an earlier login matches the file, ignoring case;
		// the rest of onCreate still runs because finish() only schedules the close.
		if (MainMenu.SavedPassword.equalsIgnoreCase(savedMD5Password)){
			Intent i = null;
			if (ActivityCaller.equalsIgnoreCase("MainMenu"))
				i = new Intent(GetPassword.this, MainMenu.class);
			
			setResult(RESULT_OK, i);
			finish(); //close this activity
		}
		
		
		Button btnMyOk = (Button) findViewById(R.id.pass_button_ok);
		btnMyOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent i = null;
				if (ActivityCaller.equalsIgnoreCase("MainMenu"))
					i = new Intent(GetPassword.this, MainMenu.class);
				
				EditText GivenPassword = (EditText) findViewById(R.id.edit_getPassword);
				
				//Compare passwords
				String savedMD5Password=ReadSavedPassword();
				
				String str=GivenPassword.getText().toString();
				// The typed hash is compared case-sensitively, unlike the quick check above.
				String GivenMD5Password=MD5.getHashString(str.getBytes());
				
				
				if (GivenMD5Password.equals(savedMD5Password)) {
					// Kept so the next onCreate can skip the prompt.
					MainMenu.SavedPassword = GivenMD5Password;

					//Check to see if secret question has been set
					SharedPreferences pref = getSharedPreferences(APP_NAME, MODE_PRIVATE);
					String savedSecretAnswer = pref.getString(SECRET_ANSWER, "");
					
					// SetSecretAnswer is started while this activity still finishes with
					// RESULT_OK.
					if (savedSecretAnswer.length()==0){
						Intent i2 = new Intent(GetPassword.this, SetSecretAnswer.class);
				    	startActivity(i2);
					}
					
					setResult(RESULT_OK, i);
				} else {
					Toast.makeText(GetPassword.this.getBaseContext(), R.string.wrong_password, Toast.LENGTH_SHORT).show();
					setResult(RESULT_CANCELED, i);
				} 
				
				finish();
			}
		});

		//Check to see if secret question has been set
		SharedPreferences pref = getSharedPreferences(APP_NAME, MODE_PRIVATE);
		String savedSecretAnswer = pref.getString(SECRET_ANSWER, "");
		
		// Default preferences, separate from the APP_NAME file, hold the hide_reset_button option.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		Button btn_reset_password = (Button) findViewById(R.id.btn_reset_password);

		// No stored answer hides the button and turns reset off; with an answer, reset stays
		// possible even when the setting hides the button.
		if (savedSecretAnswer.length()==0){
			CanReset=false;
			btn_reset_password.setVisibility(View.INVISIBLE);
		} else {
			CanReset=true;
			if (settings.getBoolean("hide_reset_button", false)) {
				btn_reset_password.setVisibility(View.INVISIBLE);
			} else
				btn_reset_password.setVisibility(View.VISIBLE);
			}

		btn_reset_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DoPassReset();
			}
		});

		// A long press on the image reaches DoPassReset even when the button is hidden; CanReset
		// still decides.
		ImageView imageView = (ImageView) findViewById(R.id.imageView1);
		imageView.setOnLongClickListener(new View.OnLongClickListener() {
		    @Override
		    public boolean onLongClick(final View arg0) {
		       DoPassReset();
		        return true;
		    }
		});
	}

	/**
	 * Returns RESULT_CANCELED to the caller, then opens ResetPassword and closes this activity.
	 */
	private void DoPassReset() {
		if (CanReset) {
			Intent i = null;

			if (ActivityCaller.equalsIgnoreCase("MainMenu"))
				i = new Intent(this, MainMenu.class);

			setResult(RESULT_CANCELED, i);

			Intent i2 = new Intent(this, ResetPassword.class);
			startActivity(i2);
			finish();
		}
	}
}
