/*
 * Shows a grid of twenty icon buttons. Tapping one writes its 1-based number and an action flag of
 * 1 into CatEditor's shared preferences and closes the screen, so the choice travels back through
 * preferences and not through an activity result. Cancel closes the screen without writing
 * anything.
 */
package com.dravonex.my_secure_notes;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

public class SelectIcon extends Activity {

	/**
	 * Order matters here: the button at index n stands for icon n + 1, so b1 gives 1 and b20 gives
	 * 20.
	 */
	static final int[] BUTTONS = { R.id.b1, R.id.b2, R.id.b3, R.id.b4,
			R.id.b5, R.id.b6, R.id.b7, R.id.b8, R.id.b9, R.id.b10, R.id.b11,
			R.id.b12, R.id.b13, R.id.b14, R.id.b15, R.id.b16, R.id.b17,
			R.id.b18, R.id.b19, R.id.b20 };

	// hands the icon to CatEditor, which reads it in onResume
	void SaveIcon(int icon_id) {
		SharedPreferences sharedPref = getSharedPreferences(CatEditor.APP_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("action", 1);
		editor.putInt("icon_id", icon_id);
		// commit writes synchronously, so both values are stored before finish returns control to
		// the previous screen.
		editor.commit();
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.select_icon);
		setContentView(R.layout.select_icon);

		for (int n = 0; n < BUTTONS.length; n++) {
			// A fresh final copy is made on each pass so that every listener captures its own
			// number.
			final int icon_id = n + 1;
			findViewById(BUTTONS[n]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SaveIcon(icon_id);
				}
			});
		}

		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
