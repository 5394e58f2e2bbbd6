/*
 * Collects a secret question and answer and saves them in the private SharedPreferences file named
 * by APP_NAME. The question is stored as typed and the answer as the MD5.getHashString result for
 * its bytes. The Later button closes the screen without saving. The Save button writes only when
 * both fields are non-empty, then closes.
 */
package com.dravonex.my_secure_notes;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.lang.reflect.Field;

public class SetSecretAnswer extends Activity {

	/**
	 * Name of the preferences file holding the secret_question and secret_answer keys; code that
	 * reads those keys must use the same name.
	 */
	final String APP_NAME = "mySecureNotes_Free";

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
	 * Same reflection step as in SetPassword: forces sHasPermanentMenuKey to false and only prints
	 * a failure.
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
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(getResources().getString(R.string.app_name));
		actionBar.setSubtitle(getResources().getString(R.string.answer));
		actionBar.setDisplayHomeAsUpEnabled(true);
		getOverflowMenu();
		setContentView(R.layout.set_secret_answer);
		EditText txtAnswer = (EditText) findViewById(R.id.editAnswer);
		txtAnswer.requestFocus();

		Button button_later = (Button) findViewById(R.id.button_later);
		button_later.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetSecretAnswer.this.finish();
			}
		});

		Button button_save = (Button) findViewById(R.id.button_save);
		button_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText txtAnswer = (EditText) findViewById(R.id.editAnswer);
				EditText txtQuestion = (EditText) findViewById(R.id.editQuestion);

				// length() counts characters, so a field holding only spaces counts as filled. If
				// either field is empty, nothing is stored and the screen stays open.
				if (txtAnswer.length() > 0 && txtQuestion.length() > 0) {

					SharedPreferences sharedPref = getSharedPreferences(
							APP_NAME, MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPref.edit();

					String str = txtAnswer.getText().toString();
					String myAnswer = MD5.getHashString(str.getBytes());
					editor.putString("secret_question", txtQuestion.getText()
							.toString());
					editor.putString("secret_answer", myAnswer);
					// commit writes synchronously and replaces any earlier question and answer;
					// its boolean result is not checked, so the saved toast always follows.
					editor.commit();

					Toast.makeText(getBaseContext(), R.string.data_saved,
							Toast.LENGTH_SHORT).show();
					// Close this screen
					SetSecretAnswer.this.finish();

				} else {
					Toast.makeText(getBaseContext(),
							R.string.you_must_select_both_secret,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
