package com.velsato.ABCInfra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric as a user would: the device has its memory card mounted, and
 * each test starts with an empty card.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void mountMemoryCard() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// On a device the public folders lie on the card itself
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		// UserDatabase keeps the card's path from its first load; each test has a card of its own
		Field path = UserDatabase.class.getDeclaredField("appDirectoryPath");
		path.setAccessible(true);
		path.set(null, new File(Environment.getExternalStorageDirectory(), "ABCApp").getPath());
	}

	static ABCInfraApplication app() {
		return (ABCInfraApplication) RuntimeEnvironment.getApplication();
	}

	static File card(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	/** Starts the manifest's launcher activity. */
	static LoginActivity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app().getPackageName());
		String name = app().getPackageManager().resolveActivity(main, 0).activityInfo.name;
		return (LoginActivity) Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();
	}

	/** Logs in from the launcher and opens the main menu. */
	static MainMenuActivity login(String user, String password) throws Exception {
		LoginActivity login = launch();
		select(login.usernameSpinner, user);
		login.passwordField.setText(password);
		click(login, "Login");
		return next(login, MainMenuActivity.class);
	}

	static void select(Spinner spinner, String item) {
		for (int i = 0; i < spinner.getCount(); i++)
			if (spinner.getItemAtPosition(i).toString().equals(item))
				spinner.setSelection(i);
	}

	/** Taps the view that shows the text. */
	static void click(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null)
			throw new AssertionError("No view shows " + text);
		view.performClick();
		idle();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Opens the activity that the given one started, as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent started = shadowOf(from).getNextStartedActivity();
		if (started == null || !started.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError("Did not start " + type.getSimpleName() + ": " + started);
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** Hands an activity's result back to the one that started it for a result. */
	static void returnResult(Activity from, Activity child) {
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
				shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	/** Taps a button of the dialog shown last. */
	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
