/*
 * Edits a single note. onCreate reads the note's fields from the intent extras, decodes the stored
 * text with a key built by getPassword, and fills the title, text, priority spinner and date-time
 * views. SaveNote XORs the text with the first 8 characters of that key, Base64-encodes the result
 * behind a 4-character header, and inserts or updates the note through DBHandler_Notes. The save,
 * delete and share paths set a RESULT_OK intent whose needsRefresh extra tells the Notes list
 * whether to reload.
 */
package com.dravonex.my_secure_notes;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.regex.Pattern;

public class Note_Editor extends Activity {

	/**
	 * These are the EncType values encode accepts: 1 writes the user header and 2 the internal
	 * header, while any other value returns the text unchanged.
	 */
	int MY_KEY_FROM_USER = 1;
	int MY_KEY_INTERNAL = 2;

	public int id;
	public String Title;
	public String Note;
	public int Priority;
	public String DateTime;
	public int Deleted;

	/**
	 * These prefixes are written in front of the Base64 text. TryToEncrypt checks only for the
	 * internal one, and decode strips only the user one.
	 */
	public String EncHeaderInt = "!EM:";
	public String EncHeaderUsr = "!eM:";

	/**
	 * When true, SaveNote inserts a new row; when false, it updates the row whose id came in the
	 * extras.
	 */
	public boolean newRecord;
	public boolean dont_save_now;

	DBHandler_Notes db_notes;

	/**
	 * Returns the input unchanged when EncType is 0, or when the text is longer than 4 characters
	 * and starts with the internal header; otherwise it hands the text to encode. For example,
	 * "!EM:abc" passes straight through, so saving text that already carries the header does not
	 * encode it a second time.
	 */
	public String TryToEncrypt(String key, String plainTextStr, int EncType) {
		String EncryptedStr = "";
		boolean isEncrypted = false;

		// A string of exactly 4 characters that equals the header is not treated as encoded,
		// because its length must exceed 4.
		if (plainTextStr.length() > 4) {
			String test = plainTextStr.substring(0, 4);
			if (test.equals(EncHeaderInt)) {
				isEncrypted = true;
			}
		}

		if (!isEncrypted) {
			if (EncType == 0) {
				EncryptedStr = plainTextStr;
			} else {
				EncryptedStr = encode(plainTextStr, key, EncType);
			}
		} else {
			EncryptedStr = plainTextStr;
		}
		return EncryptedStr;
	}

	/**
	 * Reverses encode: it trims the key to 8 characters, drops a leading user header if one is
	 * present, Base64-decodes the rest and XORs it with the key bytes. Malformed Base64 makes
	 * Base64.decode throw, and onCreate catches that.
	 */
	public String decode(String s, String password) {
		String key = password;
		// Both encode and decode cut the key to at most 8 characters, so they use the same key
		// bytes; for example, a 32-character key keeps only its first 8.
		if (key.length() > 8)
			key = key.substring(0, 8);

		String enc = s;

		if (enc.length() > 4) {
			String test = enc.substring(0, 4);
			if (test.equals(EncHeaderUsr)) {
				enc = enc.substring(4, enc.length());
			}
		}

		byte[] decrypted = xorWithKey(Base64.decode(enc, Base64.DEFAULT),
				key.getBytes());

		// Uses the platform default charset, the same one String.getBytes() uses in encode, so the
		// bytes decode back to the original characters.
		s = new String(decrypted);

		return s;
	}

	/**
	 * Produces the header followed by the Base64 of the text XORed with the first 8 key
	 * characters, and picks the header from EncType.
	 */
	public String encode(String s, String password, int EncType) {
		String key = password;
		if (key.length() > 8)
			key = key.substring(0, 8);

		String encryptedString = "";

		if (EncType == MY_KEY_FROM_USER) {
			encryptedString = EncHeaderUsr
					+ base64Encode(xorWithKey(s.getBytes(), key.getBytes()));
		} else if (EncType == MY_KEY_INTERNAL) {
			encryptedString = EncHeaderInt
					+ base64Encode(xorWithKey(s.getBytes(), key.getBytes()));
		} else {
			encryptedString = s;
		}
		return encryptedString;
	}

	/**
	 * Output byte i is input byte i XOR key byte (i mod key length), so the key repeats; with an
	 * 8-byte key, index 8 uses key byte 0 again. Applying the XOR twice with the same key gives
	 * back the input, which is why decode reuses this method. A zero-length key makes the modulo
	 * throw ArithmeticException.
	 */
	private byte[] xorWithKey(byte[] a, byte[] key) {
		byte[] out = new byte[a.length];

		for (int i = 0; i < a.length; i++) {
			out[i] = (byte) (a[i] ^ key[i % key.length]);
		}
		return out;
	}

	private String base64Encode(byte[] in) {
		String b64 = Base64.encodeToString(in, Base64.DEFAULT);
		// Base64.DEFAULT inserts line breaks, and removing them leaves the stored value as one
		// unbroken string after the header.
		b64 = b64.replaceAll("\\s", "");
		return b64;
	}

	/**
	 * For a stored note, a confirm dialog deletes the row by id and returns needsRefresh true. A
	 * new note has no row yet, so the editor just closes with needsRefresh false.
	 */
	void DoDelete() {
		dont_save_now = true;
		if (!newRecord) {

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);

			alertDialogBuilder.setTitle(R.string.menu_delete);
			alertDialogBuilder.setMessage(R.string.are_you_sure);
			alertDialogBuilder.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							db_notes.deleteNote(Note_Editor.this.id);
							Intent resultIntent = new Intent(
									Note_Editor.this, Notes.class);
							resultIntent.putExtra("needsRefresh", true);
							setResult(RESULT_OK, resultIntent);

							finish();
							dialog.dismiss();
						}
					});
			alertDialogBuilder.setNegativeButton(R.string.no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});

			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();

		} else {
			Intent resultIntent = new Intent(Note_Editor.this, Notes.class);
			resultIntent.putExtra("needsRefresh", false);
			setResult(RESULT_OK, resultIntent);

			finish();
		}
	}

	/**
	 * Saves first so the stored note matches what is shared, then runs ShareMyData on a background
	 * thread behind a progress dialog. The argument 2000 only makes args non-null; its value is
	 * never read.
	 */
	void DoShare() {
		SaveNote();
		dont_save_now = true;

		new AsyncTask<Integer, Integer, Boolean>() {

			ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				progressDialog = ProgressDialog.show(Note_Editor.this, "",
						getResources().getString(R.string.please_wait));
			}

			@Override
			protected Boolean doInBackground(final Integer... args) {

				if (args == null) {
					return false;
				} else {
					try {
						ShareMyData();
					} catch (Exception e) {
						// A failure only changes the returned Boolean, and onPostExecute ignores
						// that value and just dismisses the dialog.
						return false;
					}
				}
				return true;
			}

			@Override
			protected void onPostExecute(final Boolean success) {
				progressDialog.dismiss();
			}
		}.execute(2000);
	}

	void DoSave() {

		SaveNote();

		dont_save_now = true;
		finish();
	}

	/**
	 * Sends the title as the subject and the date-time, a blank line and the text as the body,
	 * taken from the edit fields rather than the encoded value. It then closes the editor.
	 */
	private void ShareMyData() {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		EditText txtNoteEditTitle = (EditText) findViewById(R.id.note_edit_title);
		EditText txtNoteEditText = (EditText) findViewById(R.id.note_edit_text);

		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, txtNoteEditTitle.getText().toString());
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, DateTime
				+ "\n\n" + txtNoteEditText.getText().toString());

		startActivity(Intent.createChooser(sharingIntent,
				getString(R.string.please_wait)));

		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public ActionBar actionBar;

	/**
	 * Builds the key from a device id, or the saved new_imei when change_imei is set, followed by
	 * an account name that matches the email pattern, or the saved new_mail when change_mail is
	 * set. The joined string is passed to MD5.getHashString. If any of these inputs changes, the
	 * key changes, and notes saved under the old key no longer decode to their original text.
	 */
	public String getPassword(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String xImei = "";
		if (!settings.getBoolean("change_imei", false)) {
			xImei = tm.getDeviceId();
		} else {
			xImei = settings.getString("new_imei", "000000000000000");
		}

		String possibleEmail = "";
		String gmail = "";
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(context).getAccounts();
		// Each match overwrites the last, so the last matching account wins; if none matches,
		// gmail stays an empty string.
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				possibleEmail = account.name;
				gmail = possibleEmail;
			}
		}

		if (settings.getBoolean("change_mail", false)) {
			// new_mail falls back to the account found above when it has no saved value.
			gmail = settings.getString("new_mail", gmail);
		}

		String password = xImei + gmail;
		byte[] data = password.getBytes();
		return MD5.getHashString(data);
	}

	/**
	 * Does nothing when both the title and the text are empty, so a blank note is never stored and
	 * no result is set.
	 */
	private void SaveNote() {
		String myKey = "";
		String encrypted = "";

		EditText txtNoteEditTitle = (EditText) findViewById(R.id.note_edit_title);
		EditText txtNoteEditText = (EditText) findViewById(R.id.note_edit_text);

		if ((txtNoteEditTitle.length() != 0)
				|| (txtNoteEditText.length() != 0)) {

			// An empty title with some text is replaced by the note's date-time before saving.
			if (txtNoteEditTitle.length() == 0)
				txtNoteEditTitle.setText(DateTime);

			myKey = getPassword(this);

			// Always passes MY_KEY_INTERNAL, so every saved note starts with the internal header.
			encrypted = TryToEncrypt(myKey, txtNoteEditText.getText()
					.toString(), MY_KEY_INTERNAL);

			Spinner note_priority = (Spinner) findViewById(R.id.note_priority);
			// The spinner position is the priority, the same mapping onCreate uses with
			// setSelection; position 0 gets the adapter's highest icon.
			this.Priority = note_priority.getSelectedItemPosition();

			if (newRecord) {
				// SAVE NEW NOTE
				this.Deleted = 0;
				db_notes.addNote(new myNote(0, txtNoteEditTitle.getText()
						.toString(), encrypted, DateTime, Priority, Deleted));

			} else {

				// UPDATE NOTE
				db_notes.updateNote(new myNote(id, txtNoteEditTitle.getText()
						.toString(), encrypted, DateTime, Priority, Deleted));

			}

			// Create intent to deliver some kind of result data
			Intent resultIntent = new Intent(Note_Editor.this, Notes.class);
			// needsRefresh true makes Notes.onActivityResult reload the list.
			resultIntent.putExtra("needsRefresh", true);
			setResult(RESULT_OK, resultIntent);
		}

	}

	/**
	 * Formats the date and the time in the device's locale formats and joins them with a space.
	 */
	String DateToStr(Context context, Date xDate) {
		java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
		java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);
		return dateFormat.format(xDate) + " " + timeFormat.format(xDate);
	}

	/**
	 * Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey to false, so the
	 * action bar shows an overflow menu even when a hardware menu key exists. Any failure is
	 * printed and ignored.
	 */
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
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.editor, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home and back close the editor without saving and without setting a result, so any edits
		// are discarded.
		case android.R.id.home:
			dont_save_now = true;
			finish();
			break;
		case R.id.menu_back:
			dont_save_now = true;
			finish();

			break;
		case R.id.menu_save:
			DoSave();
			break;
		case R.id.menu_delete:
			DoDelete();
			break;
		case R.id.menu_share:
			DoShare();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();
		actionBar.setTitle(getResources().getString(R.string.app_name));
		actionBar.setSubtitle(getResources().getString(R.string.notes));
		actionBar.setDisplayHomeAsUpEnabled(true);

		getOverflowMenu();

		setContentView(R.layout.activity_note_editor);
		setTitle(R.string.app_name);

		// This context is used only to format the date for a new note.
		Context context = getApplication().getBaseContext();

		db_notes = DBHandler_Notes.getInstance(Note_Editor.this);
		SQLiteDatabase db = db_notes.getWritableDatabase();
		DBHandler_Notes.InitDB(db);

		dont_save_now = false;

		newRecord = true;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A missing new_record extra counts as a new note.
			newRecord = extras.getBoolean("new_record", true);
			if (!newRecord) {
				this.id = extras.getInt("id");
				this.DateTime = extras.getString("date_time");
				this.Priority = extras.getInt("priority");
				this.Deleted = extras.getInt("deleted");

			} else {
				this.Deleted = 0;
			}
			this.Title = extras.getString("title");
			this.Note = extras.getString("note");
		} else {
			this.Title = "";
			this.Note = "";
		}

		TextView txtDateTime = (TextView) findViewById(R.id.note_date_time);
		EditText txtNoteEditTitle = (EditText) findViewById(R.id.note_edit_title);
		EditText txtNoteEditText = (EditText) findViewById(R.id.note_edit_text);

		Spinner note_priority = (Spinner) findViewById(R.id.note_priority);

		txtNoteEditTitle.setText(Title);

		if (!newRecord) {
			try {
				String clearText;

				// skip the 4 character header before decoding
				if (Note.length() >= 4) {

					// Stored text of 4 or more characters is assumed to carry a header; shorter
					// text is shown as it is. If decoding throws, the raw stored text is shown
					// instead.
					clearText = decode(Note.substring(4, Note.length()),
							getPassword(this));
				} else {
					clearText = Note;
				}

				txtNoteEditText.setText(clearText);

			} catch (Exception e) {
				e.printStackTrace();
				txtNoteEditText.setText(Note);
			}

		} else {
			// New notes start at priority 2, the middle of the five icon levels, with the current
			// date-time.
			this.Priority = 2;
			this.DateTime = DateToStr(context, new Date());
			txtNoteEditText.setText(Note);
		}

		note_priority.setSelection(Priority);

		txtDateTime.setText(DateTime);

	}
}
