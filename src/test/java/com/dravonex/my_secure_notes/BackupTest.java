/*
 * Robolectric tests of backup, restore and sending the database, with notes added through the real
 * screens. Backup is checked by its toast and by the file in the backup folder. Restore is checked
 * by the note count going back down. Sending is checked by reading the database header through the
 * URI the chooser receives. A symbolic link places the test database where the device path would
 * be, and each test starts from a reset state with no earlier backup file.
 */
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
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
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
  /**
   * The folder a device uses for this package's databases; setup links it to Robolectric's own
   * database folder.
   */
  private static final Path DEVICE_DATABASES = Path.of("/data/data/com.dravonex.my_secure_notes/databases");
  private MainMenu menu;

  /** On a device the app's database folder is /data/data/<package>/databases: link it there. */
  @Before
  public void deviceFolders() throws Exception {
    Screens.reset();
    menu = start(MainMenu.class, new Intent());
    File database = menu.getDatabasePath(DbExportImport.DATABASE_NAME);
    // The real database folder is created first so that the link has an existing target.
    database.getParentFile().mkdirs();
    Files.createDirectories(DEVICE_DATABASES.getParent());
    // Removes any link left by an earlier test, because createSymbolicLink throws if the path
    // already exists.
    Files.deleteIfExists(DEVICE_DATABASES);
    Files.createSymbolicLink(DEVICE_DATABASES, database.getParentFile().toPath());
    // Deleting any earlier backup copy means the exists check in the restore test can only pass if
    // this run's backup wrote the file.
    Files.deleteIfExists(new File(DbExportImport.DATABASE_DIRECTORY, DbExportImport.DATABASE_NAME).toPath());
  }

  @After
  public void unlink() throws Exception {
    // Removes the link so the next setup can create it on a free path.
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
    // In a fresh state the gate passes at once, as PasswordTest shows, so Notes opens without a
    // typed password.
    answer(menu, next(menu, GetPassword.class));
    return next(menu, Notes.class);
  }

  @Test
  public void restoreBringsBackTheNotesOfTheBackup() {
    // DoBackup only goes ahead with mounted external storage; without it, backup reports failure,
    // as the last test checks.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    Notes notes = openNotes();
    addNote(notes, "Kept");
    addNote(notes, "Also kept");
    click(menu, R.id.menu_backup);
    assertEquals(text(R.string.backup_ok), toast());
    assertEquals("Backup_MySecureNotes", DbExportImport.DATABASE_DIRECTORY.getName());
    assertTrue(new File(DbExportImport.DATABASE_DIRECTORY, DbExportImport.DATABASE_NAME).exists());

    // A third note added after the backup gives a count of 3, which restore must bring back down
    // to 2.
    addNote(notes, "Added after");
    assertEquals(3, Notes.myNotes.size());
    shadowOf(menu).clickMenuItem(R.id.menu_restore_db);
    assertEquals(text(R.string.restore_ok), toast());
    // Reopening Notes reloads the list, so a count of 2 shows that the backup's two notes replaced
    // the current three.
    openNotes();
    assertEquals(2, Notes.myNotes.size());
  }

  @Test
  public void sendingTheDatabaseHandsItToTheReceiverReadable() throws Exception {
    addNote(openNotes(), "Sent");
    // a device turns this on for apps that target API 24 and later
    StrictMode.class.getMethod("enableDeathOnFileUriExposure").invoke(null);
    try {
      DbExportImport.SendDB(menu);
    } finally {
      StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
    }
    // The stream extra of the started chooser is the URI that the receiving app would open.
    Uri stream = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
    try (InputStream in = menu.getContentResolver().openInputStream(stream)) {
      // Every SQLite database file begins with the 15 bytes "SQLite format 3", so a real database
      // came through and not an empty stream.
      assertEquals("SQLite format 3", new String(in.readNBytes(15), StandardCharsets.US_ASCII));
    }
  }

  @Test
  public void backupNeedsExternalStorageAndRestoreABackup() {
    // Storage is never set to mounted here, so both the button and the menu entry report backup
    // failure. Restore, with no backup file present after setup, reports failure as well.
    click(menu, R.id.menu_backup);
    assertEquals(text(R.string.backup_failed), toast());
    shadowOf(menu).clickMenuItem(R.id.menu_backup_db);
    assertEquals(text(R.string.backup_failed), toast());
    shadowOf(menu).clickMenuItem(R.id.menu_restore_db);
    assertEquals(text(R.string.restore_failed), toast());
  }
}
