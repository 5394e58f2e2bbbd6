/*
 * Edits one personal-data category: its title and icon, plus fixed_rec and Field2 values carried
 * through unchanged. onCreate makes sure the tables exist, then fills the fields from intent
 * extras, or from defaults for a new record. The icon is chosen in SelectIcon, and the choice
 * comes back through shared preferences: onResume applies icon_id when action is 1 and then resets
 * action to 0. Save inserts or updates through DBHandler_Personal_Data and returns needsRefresh
 * true. Delete asks for confirmation first when the record already exists.
 */
package com.dravonex.my_secure_notes;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.lang.reflect.Field;

public class CatEditor extends Activity {

    /**
     * Id, Icon, fixed_rec and Field2 hold the record's values from the intent until SaveData
     * writes them back.
     */
    int Id,Usage,Action,Icon,fixed_rec;
    String Title,Field2;
    /**
     * Decides whether SaveData inserts or updates, and whether DoDelete asks before deleting.
     */
    public boolean newRecord;
    public ActionBar actionBar;
    boolean dont_save_now;
    DBHandler_Personal_Data myDB;
    public static final String APP_NAME = "my_secure_notes";
    /**
     * Preference keys read in onResume: an action value of 1 means an icon_id is waiting to be
     * applied.
     */
    private static final String ACTION = "action";
    private static final String ICON_ID = "icon_id";

    /**
     * Runs after onCreate and again on every return from SelectIcon. For example, with action=1
     * and icon_id=7, Icon becomes 7 and icon7 is shown. Resetting action to 0 with commit stops
     * the same choice from being reapplied on later resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // restore preferences
        SharedPreferences sharedPref = getSharedPreferences(APP_NAME, MODE_PRIVATE);
        Action = sharedPref.getInt(ACTION, 0);
        if (Action==1) {
            Icon = sharedPref.getInt(ICON_ID, 1);
            ChangeImg(Icon);
            // reset action
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(ACTION,0);
            editor.commit();
        }
    }

    /**
     * An existing record is deleted by Id only after the user confirms, and the caller gets
     * needsRefresh true. A new record was never stored, so the activity just finishes with
     * needsRefresh false.
     */
    void DoDelete() {
        // delete data
        dont_save_now=true;
        if (!newRecord) {
            AlertDialog.Builder builder = new AlertDialog.Builder( this );
            builder.setTitle( R.string.menu_delete);
            builder.setMessage( R.string.are_you_sure );
            builder.setPositiveButton(R.string.yes, new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    myDB.deletePDataCat(Id);
                    // back to personal data editor
                    Intent resultIntent = new Intent(CatEditor.this, Personal_Data_Editor.class);
                    resultIntent.putExtra("needsRefresh",true);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.no,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            // back to personal data editor
            Intent resultIntent = new Intent(CatEditor.this, Personal_Data_Editor.class);
            resultIntent.putExtra("needsRefresh",false);
            setResult(RESULT_OK, resultIntent);
            finish();
        }

    }

    /**
     * SaveData sets the activity result before finish, so the caller receives needsRefresh.
     */
    void DoSave() {
        // Save data
        SaveData();
        dont_save_now=true;
        finish();
    }

    /**
     * Any NumberFormatException, whether from null, empty, non-numeric or out-of-range text, gives
     * 0. For example, "12" gives 12 and "abc" gives 0.
     */
    int StrToInt(String myStr) {
        int myNum=0;
        try {
            myNum = Integer.parseInt(myStr);
        } catch(NumberFormatException nfe) {
        }
        return myNum;
    }

    /**
     * The title is read from the field at save time, so edits made after onCreate are kept. A new
     * record is added with Id 0 and keeps Icon -1 if no icon was ever chosen.
     */
    private void SaveData() {
        EditText title = (EditText) (findViewById(R.id.title));
        Title = title.getText().toString();
        if (newRecord) {
            myDB.addPDataCat(new MyPersonalDataCat(0,
                    Title,Icon,fixed_rec,Field2));
        } else {
            myDB.updatePDataCat(new MyPersonalDataCat(
                    Id,
                    Title,Icon,fixed_rec,Field2));
        }

        // back to list
        Intent resultIntent = new Intent(CatEditor.this, Personal_Data_Editor.class);
        resultIntent.putExtra("needsRefresh",true);
        setResult(RESULT_OK, resultIntent);
    }





    /**
     * Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey field to false, so
     * the action bar shows its overflow menu even on devices with a menu key. Any failure, such as
     * the field not existing, is printed and ignored.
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.editor_simple2, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Both the Up button and menu_back leave without writing anything to the database.
            case android.R.id.home:
                dont_save_now = true;
                finish();
                return true;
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
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Only ids 1 to 20 have their own drawable; any other value, including the -1 set for new
     * records, shows icon1.
     */
    void ChangeImg(int icon_id) {
        ImageView my_icon = (ImageView) findViewById(R.id.my_icon);
        switch (icon_id) {
            case 1:  my_icon.setImageResource(R.drawable.icon1);  break;
            case 2:  my_icon.setImageResource(R.drawable.icon2);  break;
            case 3:  my_icon.setImageResource(R.drawable.icon3);  break;
            case 4:  my_icon.setImageResource(R.drawable.icon4);  break;
            case 5:  my_icon.setImageResource(R.drawable.icon5);  break;
            case 6:  my_icon.setImageResource(R.drawable.icon6);  break;
            case 7:  my_icon.setImageResource(R.drawable.icon7);  break;
            case 8:  my_icon.setImageResource(R.drawable.icon8);  break;
            case 9:  my_icon.setImageResource(R.drawable.icon9);  break;
            case 10: my_icon.setImageResource(R.drawable.icon10); break;
            case 11: my_icon.setImageResource(R.drawable.icon11); break;
            case 12: my_icon.setImageResource(R.drawable.icon12); break;
            case 13: my_icon.setImageResource(R.drawable.icon13); break;
            case 14: my_icon.setImageResource(R.drawable.icon14); break;
            case 15: my_icon.setImageResource(R.drawable.icon15); break;
            case 16: my_icon.setImageResource(R.drawable.icon16); break;
            case 17: my_icon.setImageResource(R.drawable.icon17); break;
            case 18: my_icon.setImageResource(R.drawable.icon18); break;
            case 19: my_icon.setImageResource(R.drawable.icon19); break;
            case 20: my_icon.setImageResource(R.drawable.icon20); break;
            default: my_icon.setImageResource(R.drawable.icon1);
        }
    }

    /**
     * The overflow change is applied before setContentView. The tables are created before any add,
     * update or delete can run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Show the Up button in the action bar.
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(getResources().getString(R.string.app_name));
        actionBar.setDisplayHomeAsUpEnabled(true);
        // force the overflow menu even on devices with a menu key
        getOverflowMenu();
        setContentView(R.layout.activity_cat_editor);
        setTitle(R.string.app_name);

        // read from my database
        myDB = DBHandler_Personal_Data.getInstance(this);
        // create tables if needs
        SQLiteDatabase db = myDB.getWritableDatabase();
        DBHandler_Personal_Data.InitDB(db);

        // initialize variables
        dont_save_now =false;
        newRecord=true;
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // The flag defaults to true, so extras that lack new_record still start a new record,
            // and the stored fields are then not read.
            newRecord = extras.getBoolean("new_record",true);
            if (newRecord==false) {
                Id = extras.getInt("Id");
                Icon = extras.getInt("Icon");
                Title = extras.getString("Title");
                fixed_rec = extras.getInt("fixed_rec");
                Field2 = extras.getString("Field2");
            }
        }
        if (newRecord) {
            // initialize variables
            Icon = -1;
            Title = "";
            fixed_rec=0;
            Field2 = "";
        }

        // display data
        ChangeImg(Icon);
        EditText title = (EditText) (findViewById(R.id.title));
        title.setText(Title);

        final Button select_icon = (Button) findViewById(R.id.select_icon);
        select_icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Started without a result request; the chosen icon arrives through preferences in
                // onResume.
                Intent i = new Intent(CatEditor.this, SelectIcon.class);
                startActivity(i);
            }
        });
    }
}
