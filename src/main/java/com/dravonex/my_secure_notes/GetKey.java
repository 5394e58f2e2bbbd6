/*
 * Asks the user for a key, hashes it with MD5.getHashString and leaves the hash in
 * MainMenu.GivenKey before finishing. The caller names itself through the "caller" extra, and only
 * "MainMenu" gets a result intent and the stored key. An empty entry shows a toast and finishes
 * with RESULT_CANCELED, so the caller learns the outcome through its activity result.
 */
package com.dravonex.my_secure_notes;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.lang.reflect.Field;

public class GetKey extends Activity {
	/**
	 * Set from the "caller" extra; stays null when the intent has no extras, and the OK handler
	 * calls equalsIgnoreCase on it.
	 */
	public String ActivityCaller;
	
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

		// Clears ViewConfiguration's private sHasPermanentMenuKey flag by reflection so the action
		// bar shows the overflow menu; any failure is only printed.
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
	    actionBar.setTitle(getResources().getString(R.string.app_name));
	    actionBar.setSubtitle(getResources().getString(R.string.key_required));
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    getOverflowMenu();
		
		setContentView(R.layout.get_key);
		
		Bundle extras = getIntent().getExtras();
		if (extras !=null)
			ActivityCaller= extras.getString("caller");

		Button btnMyOk = (Button) findViewById(R.id.key_button_ok);
		btnMyOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent i = null;
				
				EditText GivenPassword = (EditText) findViewById(R.id.edit_getkey);
				String str=GivenPassword.getText().toString();
				
				// Any non-empty entry ends with RESULT_OK; for callers other than MainMenu the
				// result intent stays null and no key is stored.
				if (str.length()>0){
					if (ActivityCaller.equalsIgnoreCase("MainMenu")) {
						i = new Intent(GetKey.this, MainMenu.class);
						// Only the hash is kept, computed over the string's bytes in the platform
						// default charset.
						MainMenu.GivenKey=MD5.getHashString(str.getBytes());
					}
					
					setResult(RESULT_OK, i);
				} else {
					Toast.makeText(GetKey.this.getBaseContext(), R.string.action_canceled, Toast.LENGTH_SHORT)
							.show();
					setResult(RESULT_CANCELED, i);
				} 
				finish();
			}
		});
	}
}
