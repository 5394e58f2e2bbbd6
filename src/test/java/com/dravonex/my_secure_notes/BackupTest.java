package com.dravonex.my_secure_notes;

import static com.dravonex.my_secure_notes.Screens.answer;
import static com.dravonex.my_secure_notes.Screens.click;
import static com.dravonex.my_secure_notes.Screens.next;
import static com.dravonex.my_secure_notes.Screens.start;
import static com.dravonex.my_secure_notes.Screens.text;
import static com.dravonex.my_secure_notes.Screens.toast;
import static com.dravonex.my_secure_notes.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
  private static final Path DEVICE_DATABASES = Path.of("/data/data/com.dravonex.my_secure_notes/databases");
  private MainMenu menu;

  /** On a device the app's database folder is /data/data/<package>/databases: link it there. */
  @Before
  public void deviceFolders() throws Exception {
    Screens.reset();
    menu = start(MainMenu.class, new Intent());
    File database = menu.getDatabasePath(DbExportImport.DATABASE_NAME);
    database.getParentFile().mkdirs();
    Files.createDirectories(DEVICE_DATABASES.getParent());
    Files.deleteIfExists(DEVICE_DATABASES);
    Files.createSymbolicLink(DEVICE_DATABASES, database.getParentFile().toPath());
    Files.deleteIfExists(new File(DbExportImport.DATABASE_DIRECTORY, DbExportImport.DATABASE_NAME).toPath());
  }

  @After
  public void unlink() throws Exception {
    Files.deleteIfExists(DEVICE_DATABASES);
  }

  private void addNote(Notes notes, String title) {
    shadowOf(notes).clickMenuItem(R.id.add_new);
    Note_Editor editor = next(notes, Note_Editor.class);
    type(editor, R.id.note_edit_title, title);
    shadowOf(editor).clickMenuItem(R.id.menu_save);
    answer(notes, editor);
  }

  private Notes openNotes() {
    click(menu, R.id.btn_notes);
    answer(menu, next(menu, GetPassword.class));
    return next(menu, Notes.class);
  }

  @Test
  public void restoreBringsBackTheNotesOfTheBackup() {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    Notes notes = openNotes();
    addNote(notes, "Kept");
    addNote(notes, "Also kept");
    click(menu, R.id.menu_backup);
    assertEquals(text(R.string.backup_ok), toast());
    assertEquals("Backup_MySecureNotes", DbExportImport.DATABASE_DIRECTORY.getName());
    assertTrue(new File(DbExportImport.DATABASE_DIRECTORY, DbExportImport.DATABASE_NAME).exists());

    addNote(notes, "Added after");
    assertEquals(3, Notes.myNotes.size());
    shadowOf(menu).clickMenuItem(R.id.menu_restore_db);
    assertEquals(text(R.string.restore_ok), toast());
    openNotes();
    assertEquals(2, Notes.myNotes.size());
  }

  @Test
  public void backupNeedsExternalStorageAndRestoreABackup() {
    click(menu, R.id.menu_backup);
    assertEquals(text(R.string.backup_failed), toast());
    shadowOf(menu).clickMenuItem(R.id.menu_backup_db);
    assertEquals(text(R.string.backup_failed), toast());
    shadowOf(menu).clickMenuItem(R.id.menu_restore_db);
    assertEquals(text(R.string.restore_failed), toast());
  }
}
