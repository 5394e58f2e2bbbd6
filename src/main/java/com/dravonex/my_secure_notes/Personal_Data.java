/*
 * Lists personal data records from the DBHandler_Personal_Data singleton and opens an editor for
 * new or tapped records. onCreate seeds default categories when the pdatacat table is empty, then
 * calls UpdateMyList. UpdateMyList loads the records, sets the record count as the subtitle and
 * installs a fresh PDataAdapter. Menu filters, sort orders and the editor's result all reload
 * through UpdateMyList, while the search view reloads the list with a query string.
 */
package com.dravonex.my_secure_notes;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import java.lang.reflect.Field;
import java.util.ArrayList;

@SuppressLint("SetJavaScriptEnabled")
public class Personal_Data extends Activity implements AdapterView.OnItemClickListener {
  /**
   * Static, so it is shared by every instance of this activity. It is replaced with a new list on
   * every load rather than cleared, so each load also creates a new adapter.
   */
  static ArrayList<MyPersonalData> myPersonalDatas = new ArrayList<MyPersonalData>();
  /**
   * Count of header rows ahead of the data; list positions are offset by it, so with UseHeader 1,
   * position 3 reads record 2.
   */
  public int UseHeader = 0;
  public int SavedPos;
  public int ScrollPos;
  public View header;
  public String orderBy;
  public boolean multiSelect;
  PDataAdapter pdataAdapter;
  ActionBar actionBar;
  DBHandler_Personal_Data db_Personal_Data;

  /**
   * True only when an active network exists and is connected or connecting; a null NetworkInfo
   * means no active network.
   */
  public boolean isOnline() {
    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    return netInfo != null && netInfo.isConnectedOrConnecting();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.list_pdata, menu);

    SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
    SearchView searchView = (SearchView) menu.findItem(R.id.action_search)
        .getActionView();
    searchView.setSearchableInfo(searchManager
        .getSearchableInfo(getComponentName()));

    SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

      @Override
      public boolean onQueryTextChange(String newText) {
        // Typing alone does not filter the list. Only clearing the text reloads it, with every
        // record, by passing the empty query string.
        if (newText.length() == 0) {
          myPersonalDatas = db_Personal_Data.getAllPData("");

          ListView pdataListView = (ListView) findViewById(R.id.pdataList);

          pdataAdapter = new PDataAdapter(Personal_Data.this, R.layout.list_row_pdata, myPersonalDatas);
          pdataListView.setAdapter(pdataAdapter);
        }
        return true;
      }

      @Override
      public boolean onQueryTextSubmit(String query) {
        // Submitting loads the records for the query and swaps in a new adapter; the subtitle
        // count set by UpdateMyList stays as it was.
        myPersonalDatas = db_Personal_Data.getAllPData(query);

        ListView pdataListView = (ListView) findViewById(R.id.pdataList);

        pdataAdapter = new PDataAdapter(Personal_Data.this, R.layout.list_row_pdata, myPersonalDatas);
        pdataListView.setAdapter(pdataAdapter);

        return true;
      }
    };
    searchView.setOnQueryTextListener(queryTextListener);

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    switch (item.getItemId()) {
      case R.id.add_new:
        // The position 0 is ignored here, because DoPDataEditor reads the list only when newRecord
        // is false.
        DoPDataEditor(0, true);
        break;

      case R.id.cat_general:
        // The filter and ordering setters are static calls on the handler class. Each one is
        // followed by UpdateMyList, so the list is reloaded from the handler after the change.
        DBHandler_Personal_Data.setFilterGeneral();
        UpdateMyList();
        break;

      case R.id.cat_bank:
        DBHandler_Personal_Data.setFilterBank();
        UpdateMyList();
        break;

      case R.id.cat_socialnum:
        DBHandler_Personal_Data.setFilterSocialNum();
        UpdateMyList();
        break;

      case R.id.cat_pcpass:
        DBHandler_Personal_Data.setFilterPCPass();
        UpdateMyList();
        break;

      case android.R.id.home:
      case R.id.menu_back:
        finish();
        break;

      case R.id.menu_orderby_title:
        DBHandler_Personal_Data.setOrderbyTitle();
        UpdateMyList();
        break;

      case R.id.menu_orderby_category:
        DBHandler_Personal_Data.setOrderbyCategory();
        UpdateMyList();
        break;

      case R.id.null_filter:
        DBHandler_Personal_Data.setFilterNull();
        UpdateMyList();
        break;

      default:
        result = super.onOptionsItemSelected(item);
        break;
    }

    return result;
  }

  // Forces the overflow menu to show even on devices with a hardware menu key.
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

    actionBar = getActionBar();

    actionBar.setTitle(getResources().getString(R.string.personal_data));
    actionBar.setSubtitle("");
    actionBar.setDisplayHomeAsUpEnabled(true);

    getOverflowMenu();

    setContentView(R.layout.activity_personal_data);

    multiSelect = false;

    db_Personal_Data = DBHandler_Personal_Data.getInstance(this);
    SQLiteDatabase db = db_Personal_Data.getWritableDatabase();

    DBHandler_Personal_Data.InitDB(db);

    // The category table is checked by counting the rows it returns. The four default categories
    // are inserted only when it has none, so later launches do not add them again.
    String countQuery = "SELECT  * FROM pdatacat";
    Cursor cursor = db.rawQuery(countQuery, null);
    int x = cursor.getCount();
    cursor.close();

    if (x == 0) {
      db_Personal_Data.addPDataCat(new MyPersonalDataCat(0, getResources().getString(R.string.cat_general), 1, 1, ""));
      db_Personal_Data.addPDataCat(new MyPersonalDataCat(0, getResources().getString(R.string.cat_bank), 2, 1, ""));
      db_Personal_Data.addPDataCat(new MyPersonalDataCat(0, getResources().getString(R.string.cat_socialnum), 3, 1, ""));
      db_Personal_Data.addPDataCat(new MyPersonalDataCat(0, getResources().getString(R.string.cat_pcpass), 4, 1, ""));
    }

    UpdateMyList();
  }

  public void UpdateMyList() {
    myPersonalDatas = db_Personal_Data.getAllPData("");

    ListView pdataListView = (ListView) findViewById(R.id.pdataList);

    int myCount = myPersonalDatas.size();

    String mySubtitle;

    // Exactly one record uses the singular string. Zero and every other count use the plural, so 0
    // records give "0 " followed by the records string.
    if (myCount == 1) {
      mySubtitle = "1 " + getResources().getString(R.string.records1);
    } else {
      mySubtitle = myCount
          + " " + getResources().getString(R.string.records);
    }

    actionBar.setSubtitle(mySubtitle);

    if (multiSelect) {
      pdataListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    } else {
      pdataListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    // The adapter is rebuilt because myPersonalDatas now refers to a new list object, and an old
    // adapter would still read the previous one.
    pdataAdapter = new PDataAdapter(this, R.layout.list_row_pdata, myPersonalDatas);
    pdataListView.setAdapter(pdataAdapter);

    pdataListView.setOnItemClickListener(this);
    pdataListView.setSelection(ScrollPos);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
      // Request code 1 is the one DoPDataEditor passes to startActivityForResult. The list reloads
      // only on RESULT_OK with needsRefresh true, and a missing extra counts as false.
      case 1:
        if (resultCode == Activity.RESULT_OK) {
          boolean needsRefresh = data.getBooleanExtra("needsRefresh", false);
          if (needsRefresh) {
            UpdateMyList();
          }
        }
        break;
    }
  }

  /**
   * pos is a ListView position, and subtracting UseHeader turns it into an index into
   * myPersonalDatas. For an existing record, the editor receives the record's category, title,
   * pdata, note and id.
   */
  public void DoPDataEditor(int pos, boolean newRecord) {

    Intent i = new Intent(this, Personal_Data_Editor.class);
    i.putExtra("new_record", newRecord);
    if (!newRecord) {
      i.putExtra("category", myPersonalDatas.get(pos - UseHeader).category);
      i.putExtra("title", myPersonalDatas.get(pos - UseHeader).title);
      i.putExtra("pdata", myPersonalDatas.get(pos - UseHeader).pdata);
      i.putExtra("note", myPersonalDatas.get(pos - UseHeader).note);
      i.putExtra("id", myPersonalDatas.get(pos - UseHeader).id);
    }
    startActivityForResult(i, 1);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
    // Header rows are skipped: with UseHeader 0 every position passes, and with UseHeader 1 only
    // position 0 is ignored.
    if (pos > (UseHeader - 1)) {
      SavedPos = pos;
      DoPDataEditor(pos, false);
    }
  }
}
