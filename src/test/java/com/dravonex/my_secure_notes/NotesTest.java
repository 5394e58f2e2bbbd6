/*
 * Robolectric tests of the notes list and editor. Each test starts from a reset state, with Notes
 * opened from the main menu through the password gate, and notes are created through the editor's
 * save menu. The tests check the record count in the subtitle, sorting by title and priority and
 * that the sort choice is kept, title search, that stored text carries the "!EM:" prefix and is
 * decoded on open, deletion after confirmation, and sharing through a chooser.
 */
package com.dravonex.my_secure_notes;

import static com.dravonex.my_secure_notes.Screens.answer;
import static com.dravonex.my_secure_notes.Screens.click;
import static com.dravonex.my_secure_notes.Screens.next;
import static com.dravonex.my_secure_notes.Screens.press;
import static com.dravonex.my_secure_notes.Screens.start;
import static com.dravonex.my_secure_notes.Screens.text;
import static com.dravonex.my_secure_notes.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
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
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {
  /**
   * The list under test; it is reassigned when a test restarts Notes.
   */
  private Notes notes;

  @Before
  public void openNotesFromTheMainMenu() {
    Screens.reset();
    MainMenu menu = start(MainMenu.class, new Intent());
    click(menu, R.id.btn_notes);
    answer(menu, next(menu, GetPassword.class));
    notes = next(menu, Notes.class);
  }

  private Note_Editor addNew() {
    shadowOf(notes).clickMenuItem(R.id.add_new);
    return next(notes, Note_Editor.class);
  }

  /**
   * priority is a spinner position, not a level, and a new editor starts at position 2, as the
   * encryption test checks.
   */
  private void save(Note_Editor editor, String title, String text, int priority) {
    type(editor, R.id.note_edit_title, title);
    type(editor, R.id.note_edit_text, text);
    ((Spinner) editor.findViewById(R.id.note_priority)).setSelection(priority);
    shadowOf(editor).clickMenuItem(R.id.menu_save);
    // Saving must finish the editor straight away.
    assertTrue(editor.isFinishing());
    answer(notes, editor);
  }

  /**
   * Clicks a row by its position, so callers sort the list first to know which note each row
   * holds.
   */
  private Note_Editor open(int row) {
    ListView list = notes.findViewById(R.id.NoteList);
    list.performItemClick(null, row, row);
    return next(notes, Note_Editor.class);
  }

  private List<String> titles() {
    ListView list = notes.findViewById(R.id.NoteList);
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      // Reads each adapter item as a myNote and collects its title in display order.
      titles.add(((myNote) list.getAdapter().getItem(i)).title);
    }
    return titles;
  }

  private String subtitle() {
    return notes.getActionBar().getSubtitle().toString();
  }

  @Test
  public void listCountsSortsAndKeepsTheChosenOrder() {
    save(addNew(), "Car", "oil change", 3);
    save(addNew(), "Alarm", "code 1234", 2);
    save(addNew(), "Bank", "branch", 0);
    // The subtitle uses the plural for several records; the delete test checks the singular.
    assertEquals("3 records", subtitle());

    shadowOf(notes).clickMenuItem(R.id.menu_orderby_title);
    assertEquals(List.of("Alarm", "Bank", "Car"), titles());
    shadowOf(notes).clickMenuItem(R.id.menu_orderby_priority);
    // Priority order is ascending by spinner position: Bank at 0, Alarm at 2, Car at 3.
    assertEquals(List.of("Bank", "Alarm", "Car"), titles());
    ListView list = notes.findViewById(R.id.NoteList);
    ImageView icon = list.getAdapter().getView(0, null, list).findViewById(R.id.imgIcon);
    // The top row, which has position 0, shows the level5 drawable.
    assertEquals(R.drawable.level5, shadowOf(icon.getDrawable()).getCreatedFromResId());

    // A freshly started Notes still shows priority order, so the last sort choice outlives the
    // activity.
    notes = start(Notes.class, new Intent());
    assertEquals(List.of("Bank", "Alarm", "Car"), titles());
  }

  @Test
  public void searchFindsTitlesAndAnEmptiedQueryShowsAllAgain() {
    save(addNew(), "Bank card", "pin", 2);
    save(addNew(), "Car", "plate", 2);
    save(addNew(), "Bank safe", "key", 2);
    SearchView search = Screens.searchView(notes);

    // The search is case-insensitive on titles: "bank" matches both titles that start with "Bank"
    // but not "Car".
    search.setQuery("bank", true);
    assertEquals(2, titles().size());
    assertTrue(titles().containsAll(List.of("Bank card", "Bank safe")));
    // Clearing the query without submitting it brings all three notes back.
    search.setQuery("", false);
    assertEquals(3, titles().size());
  }

  @Test
  public void editorSavesTheTextEncryptedAndOpensItDecrypted() {
    Note_Editor editor = addNew();
    // A new editor fills in the current date and time, and this becomes the title when the title
    // is left empty.
    String date = ((TextView) editor.findViewById(R.id.note_date_time)).getText().toString();
    assertFalse(date.isEmpty());
    assertEquals(2, ((Spinner) editor.findViewById(R.id.note_priority)).getSelectedItemPosition());
    save(editor, "", "meet at 9", 1);
    save(addNew(), "Title only", "", 4);

    // Notes.myNotes is the static list behind the screen. Its first entry here is the untitled
    // note, whose title came from that date.
    myNote stored = Notes.myNotes.get(0);
    assertEquals(date, stored.title);
    // The stored text starts with "!EM:" and does not contain the plain words, so the encoded form
    // is what gets saved.
    assertTrue(stored.note.startsWith("!EM:"));
    assertFalse(stored.note.contains("meet at 9"));

    // Priority order puts position 1 before position 4, so row 0 is the date-titled note and row 1
    // is the title-only note.
    shadowOf(notes).clickMenuItem(R.id.menu_orderby_priority);
    editor = open(0);
    assertEquals("meet at 9", ((EditText) editor.findViewById(R.id.note_edit_text)).getText().toString());
    assertEquals(1, ((Spinner) editor.findViewById(R.id.note_priority)).getSelectedItemPosition());
    editor = open(1);
    // An empty text stays empty through saving and reopening.
    assertEquals("", ((EditText) editor.findViewById(R.id.note_edit_text)).getText().toString());
  }

  @Test
  public void aTextThatDoesNotDecodeOpensAsStoredAndSavesBackUnchanged() {
    // Text that already starts with "!EM:" but does not decode is shown as stored when opened, and
    // saving it again leaves it unchanged.
    save(addNew(), "Raw", "!EM:hello", 2);
    Note_Editor editor = open(0);
    assertEquals("!EM:hello", ((EditText) editor.findViewById(R.id.note_edit_text)).getText().toString());
    shadowOf(editor).clickMenuItem(R.id.menu_save);
    answer(notes, editor);
    assertEquals("!EM:hello", Notes.myNotes.get(0).note);
  }

  @Test
  public void encryptionLeavesAnAlreadyEncryptedTextAsItIs() {
    Note_Editor editor = addNew();
    // getPassword returns the key that the editor encrypts with.
    String key = editor.getPassword(editor);
    String once = editor.TryToEncrypt(key, "pin 4321", 2);
    assertNotEquals("pin 4321", once);
    // Encrypting text that already has the prefix returns it unchanged, so saving twice does not
    // encrypt it twice.
    assertEquals(once, editor.TryToEncrypt(key, once, 2));
    // decode takes the text after the 4-character "!EM:" prefix. A different key, here the hash of
    // another string, must not give back the plain text.
    assertEquals("pin 4321", editor.decode(once.substring(4), key));
    assertNotEquals("pin 4321", editor.decode(once.substring(4), MD5.getHashString("another device")));
  }

  @Test
  public void anEmptyNoteIsNotSaved() {
    Note_Editor editor = addNew();
    // Saving with neither title nor text still closes the editor but writes no row.
    shadowOf(editor).clickMenuItem(R.id.menu_save);
    assertTrue(editor.isFinishing());
    assertEquals(0, DBHandler_Notes.getInstance(notes).getNotesCount());
  }

  @Test
  public void deleteAsksThenRemovesTheNote() {
    save(addNew(), "Keep", "a", 2);
    save(addNew(), "Drop", "b", 2);
    shadowOf(notes).clickMenuItem(R.id.menu_orderby_title);
    Note_Editor editor = open(0);
    shadowOf(editor).clickMenuItem(R.id.menu_delete);
    // The negative button keeps both the editor and the note; only the positive button deletes the
    // note and finishes the editor.
    press(DialogInterface.BUTTON_NEGATIVE);
    assertFalse(editor.isFinishing());

    shadowOf(editor).clickMenuItem(R.id.menu_delete);
    press(DialogInterface.BUTTON_POSITIVE);
    assertTrue(editor.isFinishing());
    answer(notes, editor);
    assertEquals(List.of("Keep"), titles());
    assertEquals("1 record", subtitle());
  }

  @Test
  public void shareSendsTheTitleAndTextThroughAChooser() {
    save(addNew(), "Wifi", "pass: abc", 2);
    save(addNew(), "Door", "code: 42", 2);
    shadowOf(notes).clickMenuItem(R.id.menu_orderby_title);
    // In title order, Door is row 0 and Wifi is row 1.
    Note_Editor editor = open(1);
    Intent chooser = Screens.share(editor);
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("Wifi", send.getStringExtra(Intent.EXTRA_SUBJECT));
    // The title becomes the subject, and the text ends the body after a blank line. What comes
    // before it is not checked.
    assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n\npass: abc"));
  }
}
