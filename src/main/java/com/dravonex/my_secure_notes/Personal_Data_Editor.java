/*
 * Edits one personal-data record (title, category, encrypted data field and note) and writes it
 * through DBHandler_Personal_Data. onCreate fills the form from intent extras, decoding the stored
 * data with a key that getPassword builds from device and account details. Save, share and delete
 * each set a result intent with "needsRefresh" so the calling list knows whether to reload. The
 * data field is XORed with the first 8 characters of the key, Base64-encoded and given a
 * 4-character header that marks which kind of key was used; decode reverses these steps.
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
import android.util.Base64;
import android.util.Patterns;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Personal_Data_Editor extends Activity {

	/**
	 * Copies of the record passed in extras; only set when an existing record is opened.
	 */
	public String Title;
	public String Note;
	public String PData;

	/**
	 * Spinner position of the chosen category, also used as the category id when saving and when
	 * opening the category editor.
	 */
	public int Category;
	public int id;

	public ActionBar actionBar;

	public boolean newRecord;
	public boolean dont_save_now;

	Context context;

	DBHandler_Personal_Data db_Personal_Data;
	ArrayList<MyPersonalDataCat> catList;

	public String EncHeaderInt = "!EM:"; // internal Encryption sign
	public String EncHeaderUsr = "!eM:"; // user key Encryption sign

	/**
	 * Values for encode's addSign argument; they choose which header goes in front of the encoded
	 * text.
	 */
	int MY_KEY_FROM_USER = 1;
	int MY_KEY_INTERNAL = 2;

	/**
	 * For an existing record, asks for confirmation before deleting. A new record has nothing
	 * stored, so it just closes and reports needsRefresh false.
	 */
	void DoDelete() {
		dont_save_now = true;
		if (!newRecord) {

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(R.string.menu_delete);

			alertDialog.setMessage(R.string.are_you_sure);
			alertDialog.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							db_Personal_Data.deletePData(id);
							Intent resultIntent = new Intent(
									Personal_Data_Editor.this,
									Personal_Data.class);
							resultIntent.putExtra("needsRefresh", true);
							setResult(Activity.RESULT_OK, resultIntent);
							finish();
							dialog.dismiss();
						}
					});
			alertDialog.setNegativeButton(R.string.no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			AlertDialog alert = alertDialog.create();
			alert.show();
		} else {

			Intent resultIntent = new Intent(this, Personal_Data.class);
			resultIntent.putExtra("needsRefresh", false);
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
		}
	}

	/**
	 * SaveData shows its own message when the title is empty, so on failure the screen stays open.
	 */
	void DoSave() {
		if (!SaveData())
			return;
		dont_save_now = true;
		finish();
	}

	/**
	 * Saves first; if that fails nothing is shared. The share itself runs from the AsyncTask while
	 * a progress dialog is shown.
	 */
	void DoShare() {
		if (!SaveData())
			return;
		dont_save_now = true;

		new AsyncTask<Integer, Integer, Boolean>() {
			ProgressDialog progressDialog;
			@Override
			protected void onPreExecute() {
				progressDialog = ProgressDialog
						.show(Personal_Data_Editor.this, "",
								getResources()
										.getString(R.string.please_wait));
			}

			@Override
			protected Boolean doInBackground(Integer... params) {
				boolean ok;
				if (params == null) {
					ok = false;
				} else {
					try {
						ShareMyData();
					} catch (Exception e) {
						return false;
					}
					ok = true;
				}
				return ok;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				progressDialog.dismiss();
			}
		}.execute(2000);
	}

	/**
	 * The subject is the title; the text is the data field as shown on screen (decoded), a blank
	 * line, then the note. The activity finishes after starting the chooser.
	 */
	private void ShareMyData() {
		Intent sharingIntent = new Intent(
				android.content.Intent.ACTION_SEND);

		EditText txtPDataEditTitle = (EditText) findViewById(R.id.pdata_edit_title);
		EditText txtPDataEditData = (EditText) findViewById(R.id.pdata_edit_data);
		EditText txtPDataEditNote = (EditText) findViewById(R.id.pdata_edit_note);

		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				txtPDataEditTitle.getText().toString());
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, txtPDataEditData.getText().toString() +"\n\n"+ txtPDataEditNote.getText().toString());
		startActivity(Intent.createChooser(sharingIntent, getString(R.string.please_wait)));

		finish();
	}

	/**
	 * A string that already starts with the internal header is returned unchanged, so saving an
	 * untouched encoded value does not encode it twice. Example: a 7-character "!EM:" plus three
	 * characters is kept; any string of 4 characters or fewer is always encoded.
	 */
	public String TryToEncrypt(String password, String str, int addSign) {
		String EncryptedStr;
		if (str.length() > 4) {
			if (str.substring(0, 4).equals(this.EncHeaderInt)) {
				EncryptedStr = str;
			} else {
				EncryptedStr = encode(str, password, addSign);
			}
		} else {
			EncryptedStr = encode(str, password, addSign);
		}
		return EncryptedStr;
	}

	/**
	 * Only the first 8 characters of the key are used, matching encode. The user-key header is
	 * stripped if present; the rest must be Base64 or Base64.decode throws, which onCreate
	 * catches.
	 */
	public String decode(String encrypted, String key) {
		String newKey = key;
		if (key.length() > 8) {
			newKey = key.substring(0, 8);
		}
		String newEncrypted = encrypted;
		if (encrypted.length() > 4) {
			if (encrypted.substring(0, 4).equals(this.EncHeaderUsr)) {
				newEncrypted = encrypted.substring(4, encrypted.length());
			}
		}
		return new String(xorWithKey(Base64.decode(newEncrypted, Base64.DEFAULT),
			newKey.getBytes()));
	}

	/**
	 * With an addSign other than MY_KEY_FROM_USER or MY_KEY_INTERNAL the text is returned
	 * unchanged, without any header.
	 */
	public String encode(String text, String key, int addSign) {
		String encryptedString = text;
		String newKey = key;
		if (key.length() > 8) {
			newKey = key.substring(0, 8);
		}

		if (addSign == this.MY_KEY_FROM_USER) {
			encryptedString = this.EncHeaderUsr + base64Encode(xorWithKey(text.getBytes(), newKey.getBytes()));
		} else if (addSign == this.MY_KEY_INTERNAL) {
			encryptedString = this.EncHeaderInt + base64Encode(xorWithKey(text.getBytes(), newKey.getBytes()));
		}

		return encryptedString;
	}

	/**
	 * The key repeats over the data: with 10 data bytes and an 8-byte key, bytes 8 and 9 use key
	 * bytes 0 and 1. Applying it twice with the same key restores the input, which is why decode
	 * calls it too.
	 */
	private byte[] xorWithKey(byte[] data, byte[] key) {
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			out[i] = (byte) (data[i] ^ key[i % key.length]);
		}
		return out;
	}

	private String base64Encode(byte[] bytes) {
		// Base64.DEFAULT inserts line breaks in long output; removing all whitespace keeps the
		// stored value on one line.
		return Base64.encodeToString(bytes, Base64.DEFAULT).replaceAll("\\s", "");
	}

	protected void onPause() {
		super.onPause();

	}

	/**
	 * Rebuilds the spinner from the database each time; running from onResume means categories
	 * added in CatEditor show up on return. Spinner positions follow the order returned by
	 * getAllCat.
	 */
	void LoadCat() {

		Spinner my_category = (Spinner) findViewById(R.id.data_category);
		catList = db_Personal_Data.getAllCat();

		List<String> spinnerArray = new ArrayList<String>();

		for (int i = 0; i < catList.size(); i++) {
			spinnerArray.add(catList.get(i).title);
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, spinnerArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		my_category.setAdapter(adapter);
		my_category.setSelection(Category);
	}

	protected void onResume() {
		super.onResume();
		LoadCat();
	}

	/**
	 * The key is an MD5 hash of the device id (or a replacement from preferences) concatenated
	 * with an account name. If several accounts look like email addresses, the last one wins; the
	 * "change_mail" setting overrides it. Changing any of these inputs changes the key, and data
	 * saved under the old key will not decode.
	 */
	public String getPassword(Context context) {

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);

		String imei = "";
		String possibleEmail = "";

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		if (!settings.getBoolean("change_imei", false)) {// IMEI
			imei = tm.getDeviceId();
		} else {
			imei = settings.getString("new_imei", "000000000000000");
		}

		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(context).getAccounts();
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				possibleEmail = account.name;
			}
		}
		if (settings.getBoolean("change_mail", false)) {
			possibleEmail = settings.getString("new_mail", possibleEmail);
		}

		return MD5.getHashString((imei + possibleEmail).getBytes());

	}

	private boolean SaveData() {

		EditText txtPDataEditTitle = (EditText) findViewById(R.id.pdata_edit_title);

		if (txtPDataEditTitle.length() > 0) {

			Spinner my_category = (Spinner) findViewById(R.id.data_category);

			// Takes the current spinner position, overriding any value set by the selection
			// listener.
			Category = my_category.getSelectedItemPosition();

			EditText txtPDataEditData = (EditText) findViewById(R.id.pdata_edit_data);
			EditText txtPDataEditNote = (EditText) findViewById(R.id.pdata_edit_note);

			// Only the data field is encoded; title and note are stored as plain text.
			String data = TryToEncrypt(getPassword(this), txtPDataEditData.getText().toString(), MY_KEY_INTERNAL);


			// A new record is passed id 0; an existing one keeps the id from the extras so
			// updatePData targets it.
			if (newRecord) {
				db_Personal_Data.addPData(new MyPersonalData(0, Category, txtPDataEditTitle
						.getText().toString(), data, txtPDataEditNote.getText()
						.toString(), ""));
			} else {
				db_Personal_Data.updatePData(new MyPersonalData(id, Category,
						txtPDataEditTitle.getText().toString(), data,
						txtPDataEditNote.getText().toString(), ""));
			}
			Intent resultIntent = new Intent(this, Personal_Data.class);
			resultIntent.putExtra("needsRefresh", true);
			setResult(Activity.RESULT_OK, resultIntent);
			return true;

		} else {
			Toast.makeText(this, R.string.you_must_fill_title,
					Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
		ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_categories, menu);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.editor, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			// Falls through to the return true after the switch.
			case android.R.id.home:
				dont_save_now = true;
				finish();
				break;

			case R.id.menu_back:
				dont_save_now = true;
				finish();
				return true;
			case R.id.menu_save:
				DoSave();
				return true;
			case R.id.menu_delete:
				DoDelete();
				return true;
			case R.id.menu_share:
				DoShare();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}


	/**
	 * Uses reflection to set the hidden ViewConfiguration field sHasPermanentMenuKey to false, so
	 * the action bar shows an overflow button even on devices with a menu key. If the field does
	 * not exist, the exception is only printed.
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

	// loads activity and UI etc
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();
		actionBar.setTitle(getResources().getString(R.string.app_name));
		actionBar.setSubtitle(getResources().getString(
			  R.string.personal_data));
		actionBar.setDisplayHomeAsUpEnabled(true);

		getOverflowMenu();

		setContentView(R.layout.activity_personal__data__editor);

		context = getApplication().getBaseContext();

		catList = new ArrayList<MyPersonalDataCat>();

		newRecord = true;
		dont_save_now = false;

		db_Personal_Data = DBHandler_Personal_Data.getInstance(this);
		SQLiteDatabase db = db_Personal_Data.getWritableDatabase();
		// Opens a writable database and runs InitDB before any record or category is read.
		DBHandler_Personal_Data.InitDB(db);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {

			// With no extras, or no "new_record" key, the screen opens as a new, empty record.
			newRecord = extras.getBoolean("new_record", true);

			if (!newRecord) {

				id = extras.getInt("id");
				Category = extras.getInt("category");
				PData = extras.getString("pdata");
				Title = extras.getString("title");
				Note = extras.getString("note");

			}
		}
		EditText txtPDataEditTitle = (EditText) findViewById(R.id.pdata_edit_title);
		EditText txtPDataEditData = (EditText) findViewById(R.id.pdata_edit_data);
		EditText txtPDataEditNote = (EditText) findViewById(R.id.pdata_edit_note);
		if (!newRecord) {
			txtPDataEditTitle.setText(Title);
			txtPDataEditNote.setText(Note);

			Spinner my_category = (Spinner) findViewById(R.id.data_category);
			my_category.setSelection(Category);

			String data;
			try {
				// The first 4 characters are taken as the header and always removed before
				// decoding, whatever they are. If decoding throws, the stored text is shown as it
				// is.
				if (PData.length() >= 4) {
					data = decode(PData.substring(4, PData.length()), getPassword(this));
				} else {
					data = PData;
				}
				txtPDataEditData.setText(data);
			} catch (Exception e) {
				e.printStackTrace();
				txtPDataEditData.setText(PData);
			}

		} else {
			txtPDataEditTitle.setText("");
			txtPDataEditData.setText("");
			txtPDataEditNote.setText("");
		}

		Spinner my_category = (Spinner) findViewById(R.id.data_category);
		my_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			protected Adapter initializedAdapter = null;

			// The first callback after a new adapter is installed only records that adapter, so
			// the automatic selection made when the spinner loads does not overwrite Category.
			// Later picks by the user update it.
			@Override
			public void onItemSelected(AdapterView<?> parentView,
				View selectedItemView, int position, long id) {
				if (initializedAdapter != parentView.getAdapter()) {
					initializedAdapter = parentView.getAdapter();
				} else {
					Category = position;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});
		// Opens CatEditor to create a category; the spinner reloads in onResume when this screen
		// returns.
		Button add_new = (Button) findViewById(R.id.add_new);
		add_new.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Personal_Data_Editor.this,
					CatEditor.class);
				i.putExtra("new_record", true);

				startActivity(i);
			}
		});

		Button edit_this = (Button) findViewById(R.id.edit_this);
		edit_this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Looks the category up by the current spinner position and passes its fields to
				// CatEditor for editing.
				MyPersonalDataCat cat = db_Personal_Data
					  .getPDataCat(Category);

				Intent i = new Intent(Personal_Data_Editor.this,
					CatEditor.class);
				i.putExtra("new_record", false);
				i.putExtra("Id", Category);
				i.putExtra("Icon", cat.icon);
				i.putExtra("Title", cat.title);
				i.putExtra("fixed_rec", cat.fixed_rec);
				i.putExtra("Field2", cat.field2);
				startActivity(i);
			}
		});
	}
}
