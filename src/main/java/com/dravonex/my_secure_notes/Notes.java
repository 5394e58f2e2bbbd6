/*
 * Lists the stored notes, opens Note_Editor for a new or tapped note, and reloads when the editor
 * reports a change. onCreate opens the database, restores the sort order saved under notes_idx in
 * local_settings and calls UpdateMyList. UpdateMyList reloads the static myNotes from
 * DBHandler_Notes, shows the count in the subtitle and attaches a fresh NoteAdapter. The sort menu
 * items and the search box replace the list as well. DoNoteEditor passes the chosen note's fields
 * as extras under request code 1, which onActivityResult handles.
 */
package com.dravonex.my_secure_notes;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;

import java.lang.reflect.Field;
import java.util.ArrayList;

@SuppressLint("SetJavaScriptEnabled")
public class Notes extends Activity implements AdapterView.OnItemClickListener {

    /**
     * This static list is replaced whole on every reload, and list positions minus UseHeader index
     * into it.
     */
    static ArrayList<myNote> myNotes = new ArrayList<myNote>();
    /**
     * UseHeader is the number of list rows ahead of the first note. DoNoteEditor subtracts it and
     * onItemClick ignores lower positions; at 0 positions map directly.
     */
    public int UseHeader = 0;
    public int SavedPos;
    public int ScrollPos;
    ActionBar actionBar;
    public CheckBox note_checkbox;
    public boolean multiSelect;
    public String orderBy;
    DBHandler_Notes db_notes;
    NoteAdapter noteAdapter;

    /**
     * Returns true only when an active network exists and is connected or connecting; with no
     * active network it returns false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home: {
                finish();
                break;
            }

            case R.id.menu_back: {
                finish();
                break;
            }

            // Each sort item stores a new order and then reloads, so the list is fetched again in
            // that order.
            case R.id.menu_orderby_priority: {
                DBHandler_Notes.setOrderbyPriority(Notes.this);
                UpdateMyList();
                break;
            }

            case R.id.menu_orderby_title: {
                DBHandler_Notes.setOrderbyTitle(Notes.this);
                UpdateMyList();
                break;
            }

            case R.id.menu_orderby_date: {
                DBHandler_Notes.setOrderbyDate(Notes.this);
                UpdateMyList();
                break;
            }

            case R.id.add_new: {
                DoNoteEditor(0, true);
                break;
            }

            default: {
                return super.onOptionsItemSelected(item);
            }
        }

        return true;

    }

    private void getOverflowMenu() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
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

        actionBar = getActionBar();
        actionBar.setTitle(getResources().getString(R.string.notes));
        actionBar.setSubtitle("");

        actionBar.setDisplayHomeAsUpEnabled(true);
        getOverflowMenu();

        setContentView(R.layout.activity_notes);

        multiSelect = false;

        db_notes = DBHandler_Notes.getInstance(Notes.this);
        SQLiteDatabase db = db_notes.getWritableDatabase();
        DBHandler_Notes.InitDB(db);

        SharedPreferences myPrefs = getSharedPreferences("local_settings", MODE_PRIVATE);
        String Config = myPrefs.getString("notes_idx", "");

        DBHandler_Notes.setOrderby(Config);
        UpdateMyList();
    }

    /**
     * Passing an empty filter loads every note. The singular resource is used only for exactly one
     * note, so counts such as 0 or 5 use the plural.
     */
    public void UpdateMyList() {

        myNotes = db_notes.getAllNotes("");
        ListView listView = (ListView) findViewById(R.id.NoteList);
        int myCount = myNotes.size();
        if (myCount == 1)
            actionBar.setSubtitle("1 " + getResources().getString(R.string.records1));
        else
            actionBar.setSubtitle(String.valueOf(myCount) + " " + getResources().getString(R.string.records));

        // multiSelect is set false in onCreate, so single choice applies unless it is changed.
        if (multiSelect) {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        } else {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        // A new adapter is built because myNotes now refers to a new list, and the old adapter
        // still holds the previous one.
        noteAdapter = new NoteAdapter(this, R.layout.list_row_notes, myNotes);
        listView.setAdapter(noteAdapter);
        listView.setOnItemClickListener(this);

        // Scrolls the rebuilt list to ScrollPos.
        listView.setSelection(ScrollPos);
    }

    /**
     * Handles only request code 1 from DoNoteEditor. The list reloads only on RESULT_OK with
     * needsRefresh true; editor exits that never call setResult come back as RESULT_CANCELED and
     * leave the list as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 1: {
                if (resultCode == RESULT_OK) {
                    boolean needsRefresh = data.getBooleanExtra("needsRefresh", false);
                    if (needsRefresh == true) {
                        UpdateMyList();
                    }
                }
                break;
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.list_notes, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));

        SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {

            // Only an emptied query reloads; typing does not filter as you go, since filtering
            // waits for submit.
            @Override
            public boolean onQueryTextChange(String newText) {
                // an emptied query shows all notes again
                if (newText.length() == 0) {
                    myNotes = db_notes.getAllNotes("");
                    ListView listView = (ListView) findViewById(R.id.NoteList);
                    noteAdapter = new NoteAdapter(Notes.this, R.layout.list_row_notes, myNotes);
                    listView.setAdapter(noteAdapter);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query goes to getAllNotes as its filter. Unlike UpdateMyList, this leaves
                // the subtitle count and the choice mode unchanged.
                myNotes = db_notes.getAllNotes(query);
                ListView listView = (ListView) findViewById(R.id.NoteList);
                noteAdapter = new NoteAdapter(Notes.this, R.layout.list_row_notes, myNotes);
                listView.setAdapter(noteAdapter);

                return true;
            }

        };
        searchView.setOnQueryTextListener(textChangeListener);

        return true;
    }

    /**
     * Subtracting UseHeader turns the list position into an index into myNotes. The note text is
     * sent still encoded, and the editor decodes it; a new record sends only the flag.
     */
    public void DoNoteEditor(int pos, boolean newRecord) {
        Intent intent = new Intent(this, Note_Editor.class);
        intent.putExtra("new_record", newRecord);

        if (!newRecord) {
            intent.putExtra("date_time", myNotes.get(pos - UseHeader).datetime);
            intent.putExtra("title", myNotes.get(pos - UseHeader).title);
            intent.putExtra("note", myNotes.get(pos - UseHeader).note);
            intent.putExtra("id", myNotes.get(pos - UseHeader).id);
            intent.putExtra("priority", myNotes.get(pos - UseHeader).priority);
            intent.putExtra("deleted", myNotes.get(pos - UseHeader).deleted);

        }

        startActivityForResult(intent, 1);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {

        // Same as pos >= UseHeader; with UseHeader at 0, every row opens the editor.
        if (pos > (this.UseHeader - 1)) {

            this.SavedPos = pos;

            DoNoteEditor(pos, false);
        }
    }

}
