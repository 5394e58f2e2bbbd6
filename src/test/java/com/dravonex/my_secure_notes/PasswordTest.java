/*
 * Robolectric tests of the password gate and the screens around it. A first run with no password
 * passes at once. Changing the password writes its MD5 hash to a file on external storage. A right
 * password gives RESULT_OK and opens the section, and a wrong one gives RESULT_CANCELED. The
 * secret question and answer let a forgotten password be reset. Each test starts from
 * Screens.reset and a fresh MainMenu, and only MD5 hashes are compared against what is stored.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
  private MainMenu menu;

  @Before
  public void newDevice() {
    Screens.reset();
    menu = start(MainMenu.class, new Intent());
  }

  /** Opens the gate from a main menu button; returns it, still open unless it passed at once. */
  private GetPassword gate(int button) {
    click(menu, button);
    return next(menu, GetPassword.class);
  }

  @Test
  public void newUserPassesAtOnceThenChangePasswordSavesIt() throws Exception {
    GetPassword gate = gate(R.id.btn_notes);
    // With no saved password the gate finishes on its own, and the menu then opens Notes.
    assertTrue(gate.isFinishing());
    answer(menu, gate);
    assertEquals(Notes.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

    // The change-password button goes through the same gate before SetPassword opens.
    gate = gate(R.id.menu_pass);
    answer(menu, gate);
    SetPassword set = next(menu, SetPassword.class);
    type(set, R.id.edit_getPassword1, "s3cret");
    type(set, R.id.edit_getPassword2, "s3cret");
    click(set, R.id.set_pass_button_ok);
    assertEquals(text(R.string.password_saved), toast());
    assertTrue(set.isFinishing());
    File saved = new File(Environment.getExternalStorageDirectory(), "mySecureNotes/mySecureNotes.pass");
    // Only the MD5 hex of the new password is written, to mySecureNotes/mySecureNotes.pass under
    // external storage.
    assertEquals(MD5.getHashString("s3cret"), Files.readString(saved.toPath()));

    // Once a password exists, the gate waits for input and does not pass at once.
    assertFalse(gate(R.id.btn_notes).isFinishing());
  }

  @Test
  public void mismatchedPasswordsAreNotSaved() {
    SetPassword set = start(SetPassword.class, new Intent());
    type(set, R.id.edit_getPassword1, "one");
    type(set, R.id.edit_getPassword2, "two");
    click(set, R.id.set_pass_button_ok);
    assertEquals(text(R.string.password_not_match), toast());
    // A mismatch keeps the screen open and writes no file.
    assertFalse(set.isFinishing());
    assertFalse(new File(Environment.getExternalStorageDirectory(), "mySecureNotes/mySecureNotes.pass").exists());
  }

  @Test
  public void rightPasswordOpensTheSectionAndAsksForTheSecretAnswer() {
    Screens.setPassword("s3cret");
    GetPassword gate = gate(R.id.btn_personal_data);
    type(gate, R.id.edit_getPassword, "s3cret");
    click(gate, R.id.pass_button_ok);
    assertEquals(Activity.RESULT_OK, shadowOf(gate).getResultCode());
    // Besides returning RESULT_OK, the gate starts SetSecretAnswer.
    assertEquals(SetSecretAnswer.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
    answer(menu, gate);
    assertEquals(Personal_Data.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

    // the gate lets the same session through without asking again
    assertTrue(gate(R.id.btn_notes).isFinishing());
  }

  @Test
  public void wrongPasswordIsRefusedAndTheSectionStaysClosed() {
    Screens.setPassword("s3cret");
    GetPassword gate = gate(R.id.btn_notes);
    type(gate, R.id.edit_getPassword, "guess");
    click(gate, R.id.pass_button_ok);
    assertEquals(text(R.string.wrong_password), toast());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(gate).getResultCode());
    answer(menu, gate);
    // MainMenu ignores RESULT_CANCELED, so no activity is started.
    assertNull(shadowOf(menu).getNextStartedActivity());
  }

  @Test
  public void secretAnswerNeedsBothFieldsAndKeepsOnlyTheAnswersHash() {
    SetSecretAnswer screen = start(SetSecretAnswer.class, new Intent());
    type(screen, R.id.editAnswer, "Rex");
    click(screen, R.id.button_save);
    // Saving with only an answer is refused, because both the question and the answer are
    // required.
    assertEquals(text(R.string.you_must_select_both_secret), toast());
    assertFalse(screen.isFinishing());

    type(screen, R.id.editQuestion, "First dog?");
    click(screen, R.id.button_save);
    assertEquals(text(R.string.data_saved), toast());
    assertTrue(screen.isFinishing());
    // Only the answer's hash is stored, in the same mySecureNotes_Free preferences that
    // ResetPassword reads.
    assertEquals(MD5.getHashString("Rex"), screen.getSharedPreferences("mySecureNotes_Free", 0).getString(GetPassword.SECRET_ANSWER, ""));
  }

  @Test
  public void theSecretAnswerResetsTheForgottenPassword() {
    Screens.setPassword("s3cret");
    Screens.setSecret("First dog?", "Rex");
    GetPassword gate = gate(R.id.btn_notes);
    View reset = gate.findViewById(R.id.btn_reset_password);
    // The reset button is visible only when a secret is stored; the next test shows the case
    // without one.
    assertEquals(View.VISIBLE, reset.getVisibility());
    reset.performClick();
    ResetPassword screen = next(gate, ResetPassword.class);
    assertEquals("First dog?", ((android.widget.TextView) screen.findViewById(R.id.textQuestion)).getText().toString());

    // A wrong answer shows a toast and leaves the screen open, while the right answer opens
    // SetPassword and closes this screen.
    type(screen, R.id.editAnswer, "Max");
    click(screen, R.id.button_reset);
    assertEquals(text(R.string.wrong_answer), toast());
    assertFalse(screen.isFinishing());

    type(screen, R.id.editAnswer, "Rex");
    click(screen, R.id.button_reset);
    assertTrue(screen.isFinishing());
    assertEquals(SetPassword.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void withoutASecretAnswerThereIsNoReset() {
    Screens.setPassword("s3cret");
    GetPassword gate = gate(R.id.btn_notes);
    assertEquals(View.INVISIBLE, gate.findViewById(R.id.btn_reset_password).getVisibility());
    // Without a secret, a long press on the image starts nothing either.
    gate.findViewById(R.id.imageView1).performLongClick();
    assertNull(shadowOf(gate).getNextStartedActivity());
  }

  @Test
  public void keyEntryKeepsTheKeysHashAndAnEmptyKeyCancels() {
    // GetKey is started with the same caller extra that MainMenu passes to GetPassword.
    Intent ask = new Intent().putExtra("caller", "MainMenu");
    GetKey screen = start(GetKey.class, ask);
    // Pressing OK with an empty key cancels, with a toast and RESULT_CANCELED.
    click(screen, R.id.key_button_ok);
    assertEquals(text(R.string.action_canceled), toast());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

    screen = start(GetKey.class, ask);
    type(screen, R.id.edit_getkey, "k3y");
    click(screen, R.id.key_button_ok);
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    // A given key is kept only as its MD5 hex, in the static MainMenu.GivenKey.
    assertEquals(MD5.getHashString("k3y"), MainMenu.GivenKey);
  }
}
