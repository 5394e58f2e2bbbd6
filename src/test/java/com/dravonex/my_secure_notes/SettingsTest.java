/*
 * Checks settings by setting preferences on the real Preferences screen opened from the main menu,
 * then revisiting other screens to see the effect. One test hides the reset button on the password
 * gate and checks that a long press on the image still starts ResetPassword. The other saves a
 * note under a substitute IMEI and mail, then changes the device's own IMEI and account. The note
 * still opens while the substitutes are on, and turning the IMEI substitute off yields different
 * text and a different password.
 */
package com.dravonex.my_secure_notes;

import static com.dravonex.my_secure_notes.Screens.answer;
import static com.dravonex.my_secure_notes.Screens.click;
import static com.dravonex.my_secure_notes.Screens.next;
import static com.dravonex.my_secure_notes.Screens.start;
import static com.dravonex.my_secure_notes.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
  /**
   * Kept so the tests can open further sections after the settings screen.
   */
  private MainMenu menu;
  private Preferences settings;

  @Before
  public void openSettingsFromTheMainMenu() {
    Screens.reset();
    menu = start(MainMenu.class, new Intent());
    click(menu, R.id.btn_settings);
    settings = next(menu, Preferences.class);
  }

  /**
   * Setting the checkbox directly saves the value without needing a click.
   */
  private void turn(String key, boolean on) {
    ((CheckBoxPreference) settings.findPreference(key)).setChecked(on);
  }

  /**
   * Passes the gate by handing GetPassword's result back to the menu, then follows the screen the
   * menu starts next.
   */
  private <T extends android.app.Activity> T section(int button, Class<T> screen) {
    click(menu, button);
    answer(menu, next(menu, GetPassword.class));
    return next(menu, screen);
  }

  @Test
  public void hideResetButtonHidesItButTheLongPressStillResets() {
    // With a secret answer and a password set, the gate shows the reset button.
    Screens.setSecret("First dog?", "Rex");
    Screens.setPassword("s3cret");
    click(menu, R.id.btn_notes);
    assertEquals(View.VISIBLE, next(menu, GetPassword.class).findViewById(R.id.btn_reset_password).getVisibility());

    // Hiding makes the button INVISIBLE, not GONE.
    turn("hide_reset_button", true);
    click(menu, R.id.btn_notes);
    GetPassword gate = next(menu, GetPassword.class);
    assertEquals(View.INVISIBLE, gate.findViewById(R.id.btn_reset_password).getVisibility());
    // A long press on imageView1 still reaches ResetPassword while the button is hidden.
    gate.findViewById(R.id.imageView1).performLongClick();
    assertEquals(ResetPassword.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void anotherImeiAndMailOpenWhatAnotherDeviceSavedWithTheSame() {
    // The note below is saved while both substitutes are on.
    turn("change_imei", true);
    ((EditTextPreference) settings.findPreference("new_imei")).setText("356938035643809");
    turn("change_mail", true);
    ((EditTextPreference) settings.findPreference("new_mail")).setText("me@example.com");
    Notes notes = section(R.id.btn_notes, Notes.class);
    shadowOf(notes).clickMenuItem(R.id.add_new);
    Note_Editor editor = next(notes, Note_Editor.class);
    type(editor, R.id.note_edit_title, "Bank");
    type(editor, R.id.note_edit_text, "pin 1234");
    shadowOf(editor).clickMenuItem(R.id.menu_save);
    answer(notes, editor);

    // the same settings on a device with its own IMEI and account
    Context context = menu.getApplicationContext();
    // The device's IMEI and account change after saving. With the substitutes on, the note still
    // opens as saved, and a blank Personal_Data_Editor derives the same password.
    shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("490154203237518");
    shadowOf(AccountManager.get(context)).addAccount(new Account("other@example.com", "com.google"));
    ListView list = notes.findViewById(R.id.NoteList);
    list.performItemClick(null, 0, 0);
    editor = next(notes, Note_Editor.class);
    assertEquals("pin 1234", ((EditText) editor.findViewById(R.id.note_edit_text)).getText().toString());
    Personal_Data_Editor dataEditor = start(Personal_Data_Editor.class, new Intent());
    assertEquals(editor.getPassword(editor), dataEditor.getPassword(dataEditor));

    // With the IMEI substitute off, the same note no longer reads as saved.
    turn("change_imei", false);
    list.performItemClick(null, 0, 0);
    editor = next(notes, Note_Editor.class);
    assertNotEquals("pin 1234", ((EditText) editor.findViewById(R.id.note_edit_text)).getText().toString());
    // The password is then not the hash of the substitute IMEI followed by the substitute mail.
    assertNotEquals(editor.getPassword(editor), MD5.getHashString("356938035643809me@example.com"));
  }
}
