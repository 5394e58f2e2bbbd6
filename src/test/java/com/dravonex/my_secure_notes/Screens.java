/*
 * Static helpers shared by the Robolectric tests. They start activities, follow the intent a
 * screen started, fill and click views, press dialog buttons and deliver results. reset clears
 * static state through reflection and must run before a test's first screen. next and answer work
 * as a pair: next builds the screen another screen started, and once that screen has finished,
 * answer passes its result code and data back.
 */
package com.dravonex.my_secure_notes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.SearchView;
import java.lang.reflect.Field;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Walks the app's screens as a user does: start, type, click, and hand a screen's result back. */
final class Screens {
  /**
   * Holds only static helpers and is never instantiated.
   */
  private Screens() {}

  /** Statics outlive a test: the app starts each test as it starts on a new device. */
  static void reset() {
    // A fixed stored password and an empty given key put the password gate in the same state at
    // the start of every test.
    MainMenu.SavedPassword = "813c8b9e66b904d2c1be80ff5c2d2785";
    MainMenu.GivenKey = "";
    // Nulling the singletons forces fresh database handlers, and myFilter goes back to -1, so a
    // filter chosen in one test does not carry into the next.
    setStatic(DBHandler_Notes.class, "mInstance", null);
    setStatic(DBHandler_Personal_Data.class, "mInstance", null);
    setStatic(DBHandler_Personal_Data.class, "myFilter", -1);
  }

  /**
   * Reflection reaches private statics. A missing field fails the test with an AssertionError
   * instead of being ignored.
   */
  private static void setStatic(Class<?> owner, String name, Object value) {
    try {
      Field field = owner.getDeclaredField(name);
      field.setAccessible(true);
      field.set(null, value);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  static <T extends Activity> T start(Class<T> screen, Intent intent) {
    // setup runs create, start and resume, so the views exist by the time the activity is
    // returned.
    return Robolectric.buildActivity(screen, intent).setup().get();
  }

  /** Starts the screen that `from` asked for last, which must be `screen`. */
  static <T extends Activity> T next(Activity from, Class<T> screen) {
    // getNextStartedActivity consumes the intent, so the following call sees the next one. A
    // different screen fails on the compared class names.
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertEquals(screen.getName(), intent.getComponent().getClassName());
    return start(screen, intent);
  }

  static void setPassword(String password) {
    // Both password fields get the same value so the confirmation matches.
    SetPassword screen = start(SetPassword.class, new Intent());
    type(screen, R.id.edit_getPassword1, password);
    type(screen, R.id.edit_getPassword2, password);
    click(screen, R.id.set_pass_button_ok);
  }

  static void setSecret(String question, String answer) {
    SetSecretAnswer screen = start(SetSecretAnswer.class, new Intent());
    type(screen, R.id.editQuestion, question);
    type(screen, R.id.editAnswer, answer);
    click(screen, R.id.button_save);
  }

  /** Shares from an editor, running its background task at once; returns the chooser it started. */
  static Intent share(Activity editor) {
    // The executor override runs the AsyncTask on the calling thread. Idling the main looper then
    // runs whatever the task posted, after which the editor must be finishing.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    shadowOf(editor).clickMenuItem(R.id.menu_share);
    ShadowLooper.idleMainLooper();
    assertEquals(true, editor.isFinishing());
    return shadowOf(editor).getNextStartedActivity();
  }

  /** Hands the finished screen's result back to the screen that started it for a result. */
  static void answer(Activity caller, Activity finished) {
    ShadowActivity result = shadowOf(finished);
    // The finished screen's own intent identifies which pending request this result answers.
    shadowOf(caller).receiveResult(finished.getIntent(), result.getResultCode(), result.getResultIntent());
  }

  /** The options menu's search box (Robolectric builds no options menu of its own for an action bar). */
  static SearchView searchView(Activity screen) {
    // The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to fill.
    Menu menu = new PopupMenu(screen, screen.getWindow().getDecorView()).getMenu();
    screen.onCreateOptionsMenu(menu);
    return (SearchView) menu.findItem(R.id.action_search).getActionView();
  }

  static void type(Activity screen, int id, String text) {
    ((EditText) screen.findViewById(id)).setText(text);
  }

  static void click(Activity screen, int id) {
    screen.findViewById(id).performClick();
  }

  /** Presses a button of the dialog that shows last (DialogInterface.BUTTON_POSITIVE or _NEGATIVE). */
  static void press(int button) {
    // Idling runs whatever the click posted, so the test sees its effects right away.
    ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    ShadowLooper.idleMainLooper();
  }

  static String toast() {
    return ShadowToast.getTextOfLatestToast();
  }

  static String text(int id) {
    return RuntimeEnvironment.getApplication().getString(id);
  }
}
