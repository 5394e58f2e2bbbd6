/*
 * Drives the personal-data list and its editors through Robolectric the way a user would. Each
 * test starts at the main menu, passes the password gate and lands on the list held in `list`.
 * Records are added through the editor's save menu, and the editor's result is handed back to the
 * list so it reloads before titles are read from its adapter. The tests cover seeded categories,
 * filtering, ordering and search, the title check and the stored form of the data, delete and
 * share, and the category editor with its icon picker. Categories are read from the
 * DBHandler_Personal_Data singleton, which Screens.reset clears before each test.
 */
package com.dravonex.my_secure_notes;

import static com.dravonex.my_secure_notes.Screens.answer;
import static com.dravonex.my_secure_notes.Screens.click;
import static com.dravonex.my_secure_notes.Screens.next;
import static com.dravonex.my_secure_notes.Screens.press;
import static com.dravonex.my_secure_notes.Screens.start;
import static com.dravonex.my_secure_notes.Screens.text;
import static com.dravonex.my_secure_notes.Screens.toast;
import static com.dravonex.my_secure_notes.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PersonalDataTest {
  /**
   * The list screen that every helper reads and writes through; one test replaces it with a
   * freshly started instance.
   */
  private Personal_Data list;

  @Before
  public void openPersonalDataFromTheMainMenu() {
    // Reset must run first so the database singletons and the filter start empty; otherwise
    // records and filters from an earlier test would leak in.
    Screens.reset();
    MainMenu menu = start(MainMenu.class, new Intent());
    click(menu, R.id.btn_personal_data);
    // The menu opens GetPassword first. Its result has to reach the menu before the menu starts
    // Personal_Data, which next then follows.
    answer(menu, next(menu, GetPassword.class));
    list = next(menu, Personal_Data.class);
  }

  private Personal_Data_Editor addNew() {
    // The editor is whatever activity the list started from its add menu item.
    shadowOf(list).clickMenuItem(R.id.add_new);
    return next(list, Personal_Data_Editor.class);
  }

  /**
   * `category` is a spinner position, so 1 picks the second seeded category. The note is always
   * "note of " plus the title, which the row test reads back.
   */
  private void save(Personal_Data_Editor editor, String title, String data, int category) {
    type(editor, R.id.pdata_edit_title, title);
    type(editor, R.id.pdata_edit_data, data);
    type(editor, R.id.pdata_edit_note, "note of " + title);
    ((Spinner) editor.findViewById(R.id.data_category)).setSelection(category);
    shadowOf(editor).clickMenuItem(R.id.menu_save);
    // Without delivering the editor's result, the list would not reload and titles() would miss
    // the new row.
    answer(list, editor);
  }

  /**
   * Both the position and the id passed to the click are the row index.
   */
  private Personal_Data_Editor open(int row) {
    ((ListView) list.findViewById(R.id.pdataList)).performItemClick(null, row, row);
    return next(list, Personal_Data_Editor.class);
  }

  /**
   * Titles come back in adapter order, so assertions on this list check order as well as content.
   */
  private List<String> titles() {
    ListView view = list.findViewById(R.id.pdataList);
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < view.getAdapter().getCount(); i++) {
      titles.add(((MyPersonalData) view.getAdapter().getItem(i)).title);
    }
    return titles;
  }

  private List<String> categories() {
    List<String> titles = new ArrayList<>();
    // Reads the database rather than a spinner, so it sees CatEditor's changes without any screen
    // refresh.
    for (MyPersonalDataCat cat : DBHandler_Personal_Data.getInstance(list).getAllCat()) {
      titles.add(cat.title);
    }
    return titles;
  }

  /**
   * Saved in the order Visa, Laptop, Alarm with categories 1, 3 and 0. The tests below rely on
   * this shape.
   */
  private void addThree() {
    save(addNew(), "Visa", "4111 1111", 1);
    save(addNew(), "Laptop", "hunter2", 3);
    save(addNew(), "Alarm", "1234", 0);
  }

  @Test
  public void listSeedsTheCategoriesCountsAndShowsEachRowsCategory() {
    // All four categories exist before any record is saved, in this order.
    assertEquals(List.of(text(R.string.cat_general), text(R.string.cat_bank), text(R.string.cat_socialnum),
        text(R.string.cat_pcpass)), categories());
    addThree();
    assertEquals("3 records", list.getActionBar().getSubtitle().toString());
    // Rows follow category, not insertion: Alarm (0), Visa (1), Laptop (3).
    assertEquals(List.of("Alarm", "Visa", "Laptop"), titles());

    ListView view = list.findViewById(R.id.pdataList);
    // Row 1 is Visa, saved in category 1, so it shows the bank name, its note and icon2.
    View row = view.getAdapter().getView(1, null, view);
    assertEquals(text(R.string.cat_bank), ((TextView) row.findViewById(R.id.txtCategory)).getText().toString());
    assertEquals("note of Visa", ((TextView) row.findViewById(R.id.txtNote)).getText().toString());
    ImageView icon = row.findViewById(R.id.imgIcon);
    assertEquals(R.drawable.icon2, shadowOf(icon.getDrawable()).getCreatedFromResId());

    // A second list on the same database must not seed the four categories again.
    list = start(Personal_Data.class, new Intent());
    assertEquals(4, categories().size());
  }

  @Test
  public void filterOrderAndSearch() {
    addThree();
    save(addNew(), "Amex", "3782", 1);
    // Visa was saved before Amex, and the bank filter keeps that order until ordering by title
    // swaps them.
    shadowOf(list).clickMenuItem(R.id.cat_bank);
    assertEquals(List.of("Visa", "Amex"), titles());
    shadowOf(list).clickMenuItem(R.id.menu_orderby_title);
    assertEquals(List.of("Amex", "Visa"), titles());
    shadowOf(list).clickMenuItem(R.id.cat_general);
    assertEquals(List.of("Alarm"), titles());
    // The title order chosen earlier outlasts the filter changes, so clearing the filter lists all
    // four alphabetically.
    shadowOf(list).clickMenuItem(R.id.null_filter);
    assertEquals(List.of("Alarm", "Amex", "Laptop", "Visa"), titles());
    shadowOf(list).clickMenuItem(R.id.menu_orderby_category);
    // Within the bank category, Amex still precedes Visa, unlike their insertion order.
    assertEquals(List.of("Alarm", "Amex", "Visa", "Laptop"), titles());

    SearchView search = Screens.searchView(list);
    // "a" matches every title, so the category order stays. "la" then matches "Laptop" as well as
    // "Alarm", so matching ignores case.
    search.setQuery("a", true);
    assertEquals(List.of("Alarm", "Amex", "Visa", "Laptop"), titles());
    search.setQuery("la", true);
    assertEquals(List.of("Alarm", "Laptop"), titles());
    // Clearing the query without submitting it still restores all four rows.
    search.setQuery("", false);
    assertEquals(4, titles().size());
  }

  @Test
  public void editorNeedsATitleSavesEncryptedAndOpensDecryptedInItsCategory() {
    Personal_Data_Editor editor = addNew();
    // Data with no title is refused: a toast appears and the editor stays open.
    type(editor, R.id.pdata_edit_data, "no title");
    shadowOf(editor).clickMenuItem(R.id.menu_save);
    assertEquals(text(R.string.you_must_fill_title), toast());
    assertFalse(editor.isFinishing());
    // Background tasks run inline from here on, so share's task finishes at once. Sharing without
    // a title also keeps the editor open and stores nothing.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    shadowOf(editor).clickMenuItem(R.id.menu_share);
    assertFalse(editor.isFinishing());
    assertEquals(0, DBHandler_Personal_Data.getInstance(list).getPDataCount());

    save(addNew(), "Passport", "X1234567", 2);
    // Empty data and data that already starts with "!EM:" must both come back exactly as typed.
    save(addNew(), "Router", "", 3);
    save(addNew(), "Wifi", "!EM:hello", 3);
    // Index 0 is Passport, the only record in category 2, so it sorts ahead of the two in category
    // 3. Its stored form carries the prefix and not the plain text.
    MyPersonalData stored = Personal_Data.myPersonalDatas.get(0);
    assertTrue(stored.pdata.startsWith("!EM:"));
    assertFalse(stored.pdata.contains("X1234567"));

    editor = open(0);
    assertEquals("X1234567", ((EditText) editor.findViewById(R.id.pdata_edit_data)).getText().toString());
    // The editor restores the stored category as the spinner position.
    assertEquals(2, ((Spinner) editor.findViewById(R.id.data_category)).getSelectedItemPosition());
    editor = open(1);
    assertEquals("", ((EditText) editor.findViewById(R.id.pdata_edit_data)).getText().toString());
    editor = open(2);
    assertEquals("!EM:hello", ((EditText) editor.findViewById(R.id.pdata_edit_data)).getText().toString());
  }

  @Test
  public void deleteAsksThenRemovesAndShareSendsTheData() {
    addThree();
    Personal_Data_Editor editor = open(0);
    // The first delete is cancelled and the editor stays open. The second is confirmed, and
    // handing back the result removes Alarm (row 0).
    shadowOf(editor).clickMenuItem(R.id.menu_delete);
    press(DialogInterface.BUTTON_NEGATIVE);
    assertFalse(editor.isFinishing());
    shadowOf(editor).clickMenuItem(R.id.menu_delete);
    press(DialogInterface.BUTTON_POSITIVE);
    answer(list, editor);
    assertEquals(List.of("Visa", "Laptop"), titles());

    // Row 1 is now Laptop. Its note is edited but not saved, and share sends the data, a blank
    // line and the note as it stands on screen, with the title as subject.
    editor = open(1);
    type(editor, R.id.pdata_edit_note, "new pin");
    Intent chooser = Screens.share(editor);
    // The chooser carries the actual send intent in EXTRA_INTENT.
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("Laptop", send.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("hunter2\n\nnew pin", send.getStringExtra(Intent.EXTRA_TEXT));
  }

  /**
   * Returns the controller rather than the activity so the test can pause and resume CatEditor.
   */
  private ActivityController<CatEditor> catEditor(Personal_Data_Editor from, int button) {
    click(from, button);
    return Robolectric.buildActivity(CatEditor.class, shadowOf(from).getNextStartedActivity()).setup();
  }

  @Test
  public void categoriesAreAddedWithAnIconEditedAndOnlyAUsersOneDeleted() {
    addThree();
    shadowOf(list).clickMenuItem(R.id.add_new);
    // Built as a controller, not through next(), so the editor can be paused and resumed to reload
    // its spinner after category changes.
    ActivityController<Personal_Data_Editor> editor =
        Robolectric.buildActivity(Personal_Data_Editor.class, shadowOf(list).getNextStartedActivity()).setup();
    ActivityController<CatEditor> cat = catEditor(editor.get(), R.id.add_new);
    type(cat.get(), R.id.title, "Cards");
    click(cat.get(), R.id.select_icon);
    SelectIcon icons = next(cat.get(), SelectIcon.class);
    // Choosing b7 finishes the picker. No result is delivered here; pausing and resuming CatEditor
    // is what makes it show icon7.
    click(icons, R.id.b7);
    assertTrue(icons.isFinishing());
    cat.pause().resume();
    ImageView shown = cat.get().findViewById(R.id.my_icon);
    assertEquals(R.drawable.icon7, shadowOf(shown.getDrawable()).getCreatedFromResId());
    shadowOf(cat.get()).clickMenuItem(R.id.menu_save);
    // The new category gets id 4, after the four seeded ones, with icon 7 stored.
    assertEquals(7, DBHandler_Personal_Data.getInstance(list).getPDataCatIcon(4));

    // Resuming reloads the spinner, where "Cards" appears at position 4.
    editor.pause().resume();
    Spinner categories = editor.get().findViewById(R.id.data_category);
    assertEquals("Cards", categories.getAdapter().getItem(4));
    categories.setSelection(4);
    // Idling lets the spinner's selection reach the editor before edit_this opens the selected
    // category.
    ShadowLooper.idleMainLooper();
    cat = catEditor(editor.get(), R.id.edit_this);
    assertEquals("Cards", ((EditText) cat.get().findViewById(R.id.title)).getText().toString());
    type(cat.get(), R.id.title, "Credit cards");
    shadowOf(cat.get()).clickMenuItem(R.id.menu_save);
    // The rename updates category 4 in place rather than adding a category.
    assertEquals("Credit cards", categories().get(4));

    cat = catEditor(editor.get(), R.id.edit_this);
    // Deleting the user's category brings the count back to four and leaves all three records.
    shadowOf(cat.get()).clickMenuItem(R.id.menu_delete);
    press(DialogInterface.BUTTON_POSITIVE);
    assertEquals(4, categories().size());
    assertEquals(3, DBHandler_Personal_Data.getInstance(list).getPDataCount());

    // Bank is a seeded category, so confirming its delete leaves it in place.
    categories.setSelection(1);
    ShadowLooper.idleMainLooper();
    cat = catEditor(editor.get(), R.id.edit_this);
    shadowOf(cat.get()).clickMenuItem(R.id.menu_delete);
    press(DialogInterface.BUTTON_POSITIVE);
    assertEquals(text(R.string.cat_bank), categories().get(1));
  }
}
