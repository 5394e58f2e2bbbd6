/*
 * Lets a user who has forgotten the password set a new one by answering the stored secret
 * question. The question comes from shared preferences, and the typed answer is hashed with MD5
 * and compared with the stored hash. A match opens SetPassword and closes this screen, while a
 * wrong answer only shows a toast and leaves the screen open for another try.
 */
package com.dravonex.my_secure_notes;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class ResetPassword extends Activity {

	// the preferences that SetSecretAnswer writes and GetPassword reads
	final String APP_NAME = "mySecureNotes_Free";

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow, enabled in onCreate, simply closes this screen.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(getResources().getString(R.string.app_name));
			actionBar.setSubtitle(getResources().getString(R.string.reset_password));
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		setContentView(R.layout.reset_password);

		final SharedPreferences pref = getSharedPreferences(APP_NAME, MODE_PRIVATE);
		TextView txtQuestion = (TextView) findViewById(R.id.textQuestion);
		// If no question is stored, the label is left empty.
		txtQuestion.setText(pref.getString(GetPassword.SECRET_QUESTION, ""));

		Button button_reset = (Button) findViewById(R.id.button_reset);
		button_reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText txtAnswer = (EditText) findViewById(R.id.editAnswer);
				String str = txtAnswer.getText().toString();
				// The comparison is between hashes, so only the hash of the answer ever needs
				// storing. When no answer was stored the default is the empty string, which a
				// 32-digit hash does not match.
				String myAnswer = MD5.getHashString(str.getBytes());

				if (myAnswer.equals(pref.getString(GetPassword.SECRET_ANSWER, ""))) {
					startActivity(new Intent(ResetPassword.this, SetPassword.class));
					// Finishing after starting SetPassword means pressing back does not return to
					// the question.
					finish();
				} else {
					Toast.makeText(getBaseContext(), R.string.wrong_answer,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
