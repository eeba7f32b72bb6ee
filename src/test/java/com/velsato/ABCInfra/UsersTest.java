/*
 * Drives the login screen, forgot password, the main menu and the registration, delete-user and
 * account-settings screens under Robolectric, starting each test from the seeded users. Flows are
 * chained the way a user moves: login opens the menu, menu items start child activities that next
 * builds, and returnResult passes a child's result back so the menu can toast or refresh. An SMS
 * result is delivered by broadcasting SMS_SENT with a result code. Options menus are read through
 * onPrepareOptionsMenu. read also serves the other test classes for the log file.
 */
package com.velsato.ABCInfra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/** Start, login, forgot password, the main menu, registration, delete user, account settings. */
public class UsersTest extends AppTest {

	@Test
	public void appStartMakesFoldersLogDeviceIdAndCameraSize() throws Exception {
		// The camera offers three sizes, and after the app starts it has picked 1600 by 1200 among
		// them.
		Camera camera = Camera.open();
		Camera.Parameters offered = camera.getParameters();
		offered.set("picture-size-values", "800x600,1600x1200,1600x960");
		camera.setParameters(offered);
		// Set before onCreate runs again so that the app reads this id.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("359881030314356");
		app().onCreate();
		// onCreate creates the four card folders that the other tests write into.
		for (String folder : new String[] { "ABCApp", "ABCAppOutbox", "ABCAppOutboxOld", "ABCAppTemp" })
			assertTrue(folder, card(folder).isDirectory());
		assertTrue(read(card("ABCApp/ABCLog.txt")).contains("ABC Gate Application Log: "));
		assertEquals("359881030314356", app().getTelephonyDeviceId());
		assertEquals("1.0.3", app().getVersionName());
		assertEquals(1600, Camera.open().getParameters().getPictureSize().width);
		assertEquals(1200, Camera.open().getParameters().getPictureSize().height);
	}

	@Test
	public void loginOpensTheMainMenuWithTheUsersRecord() throws Exception {
		MainMenuActivity menu = login("DemoUser", "1111");
		// The record comes from the database: the seeded DemoUser has password 1111 and camp
		// ABC-001.
		assertEquals(Arrays.asList("DemoUser", "1111", "ABC-001", "2222222222"),
				Arrays.asList(menu.userName, menu.password, menu.campId, menu.mobileNumber));
		String header = menu.infoView.getText().toString();
		// The middle of the header holds the login time, so only its start and end are fixed.
		assertTrue(header, header.startsWith("Welcome, DemoUser\n[Current Login : "));
		assertTrue(header, header.endsWith("]\nCamp ID : ABC-001"));
	}

	@Test
	public void loginRefusesWrongOrMissingPasswords() throws Exception {
		LoginActivity login = launch();
		select(login.usernameSpinner, "Admin");
		login.passwordField.setText("9999");
		click(login, "Login");
		// A wrong password shows the Login Error dialog and starts nothing.
		assertEquals("Login Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(login).getNextStartedActivity());

		login.passwordField.setText("");
		// The empty-password check runs when the field loses focus, so focus is given and then
		// taken away.
		login.passwordField.requestFocus();
		login.passwordField.clearFocus();
		assertEquals("Password is mandatory", login.passwordField.getError().toString());
	}

	@Test
	public void aLaterStartKeepsTheAdminsChangedPassword() throws Exception {
		// Launching first lets the app create and seed the user database, which is then changed
		// directly.
		launch();
		UserDatabase users = new UserDatabase(app());
		users.open();
		FormValues admin = new FormValues();
		admin.userName = "Admin";
		admin.password = "5555";
		admin.campId = "ABC-002";
		admin.mobileNumber = "1";
		users.updateUser(admin);
		users.close();
		// login launches the app again, and that start keeps the admin's new password and camp.
		assertEquals("ABC-002", login("Admin", "5555").campId);
	}

	@Test
	public void backAsksBeforeTheLoginScreenEnds() throws Exception {
		LoginActivity login = launch();
		pressBack(login);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		// Back opens a question instead of ending at once, and the negative answer keeps the
		// screen.
		assertEquals("Do you want to exit?", shadowOf(question).getMessage());
		assertFalse(login.isFinishing());
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(login.isFinishing());
		pressBack(login);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(login.isFinishing());
	}

	@Test
	public void memoryCardMissingEndsTheLoginScreen() throws Exception {
		// Set after AppTest mounts the card, so this launch sees no card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		LoginActivity login = launch();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Memory Card Error", shadowOf(error).getTitle());
		// The neutral button of the error dialog ends the screen.
		answer(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(login.isFinishing());
	}

	@Test
	public void forgotPasswordSendsThePasswordBySms() throws Exception {
		ForgotPasswordActivity forgot = openForgotPassword("DemoUser", "2222222222");
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// The password is texted to the mobile number stored for the user.
		assertEquals("2222222222", sms.getDestinationAddress());
		assertEquals("1111", sms.getText());
		// The screen toasts and ends once the radio reports success.
		radioReports(Activity.RESULT_OK);
		assertEquals(forgot.getString(R.string.toast_FPSuccess), toast());
		assertTrue(forgot.isFinishing());
	}

	@Test
	public void forgotPasswordRefusesWhatDoesNotMatch() throws Exception {
		// An empty mobile field gets the mandatory toast; an unknown name and a mobile that
		// doesn't match the user each get their own toast.
		ForgotPasswordActivity forgot = openForgotPassword("DemoUser", "");
		assertEquals(forgot.getString(R.string.toast_manditory), toast());
		submit(forgot, "Nobody", "2222222222");
		assertEquals(forgot.getString(R.string.toast_FPNoUser), toast());
		submit(forgot, "DemoUser", "3333333333");
		assertEquals(forgot.getString(R.string.toast_FPUserMismatch), toast());
	}

	@Test
	public void forgotPasswordToastsEachSmsFailure() throws Exception {
		ForgotPasswordActivity forgot = openForgotPassword("DemoUser", "2222222222");
		int[] codes = { SmsManager.RESULT_ERROR_GENERIC_FAILURE, SmsManager.RESULT_ERROR_NULL_PDU,
				SmsManager.RESULT_ERROR_RADIO_OFF, SmsManager.RESULT_ERROR_NO_SERVICE };
		int[] toasts = { R.string.toast_smsGenericFail, R.string.toast_smsNullPDU,
				R.string.toast_smsRadioOff, R.string.toast_smsNoService };
		for (int i = 0; i < codes.length; i++) {
			// Each failure code gets its own toast, and the screen stays open for another try.
			radioReports(codes[i]);
			assertEquals(forgot.getString(toasts[i]), toast());
		}
		assertFalse(forgot.isFinishing());
	}

	@Test
	public void userMenuOpensIncomingOutgoingAndItsOptions() throws Exception {
		MainMenuActivity menu = login("DemoUser", "1111");
		// A plain user's options menu has two entries.
		assertEquals(Arrays.asList("Account Settings", "Exit"), optionsMenu(menu));
		click(menu, "Incoming");
		IncomingActivity incoming = next(menu, IncomingActivity.class);
		click(menu, "Outgoing");
		// Outgoing is checked through its intent only; both screens get the user's camp and
		// password.
		Intent outgoing = shadowOf(menu).getNextStartedActivity();
		assertEquals(OutgoingActivity.class.getName(), outgoing.getComponent().getClassName());
		assertEquals("ABC-001", incoming.getIntent().getStringExtra("CampID"));
		assertEquals("1111", outgoing.getStringExtra("Password"));

		shadowOf(menu).clickMenuItem(R.id.AccountSettings);
		// Account settings are started for a result, with the stored mobile number.
		Intent settings = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals("2222222222", settings.getStringExtra("MobileNumber"));
		shadowOf(menu).clickMenuItem(R.id.Exit);
		// Exit asks first, and the positive answer ends the menu.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void adminMenuRegistersUploadsAndDeletes() throws Exception {
		MainMenuActivity menu = login("Admin", "1234");
		// For the admin the two main buttons become Register and Upload, and the options menu has
		// four entries.
		assertEquals(Arrays.asList("Register", "Upload", "Delete User", "Exit"), optionsMenu(menu));
		assertEquals("Register", menu.incomingButton.getText().toString());
		assertEquals("Upload", menu.outgoingButton.getText().toString());
		click(menu, "Register");
		// Register uses request code 2 from both the button and the menu, and Delete User uses
		// code 3.
		assertEquals(2, shadowOf(menu).getNextStartedActivityForResult().requestCode);
		shadowOf(menu).clickMenuItem(R.id.Registration);
		assertEquals(2, shadowOf(menu).getNextStartedActivityForResult().requestCode);
		shadowOf(menu).clickMenuItem(R.id.DeleteUser);
		assertEquals(3, shadowOf(menu).getNextStartedActivityForResult().requestCode);

		// A one-byte file in the outbox gives startUpload something to send; with an empty outbox
		// no service starts.
		Files.write(card("ABCAppOutbox/Dec012026101010.zip").toPath(), new byte[] { 1 });
		click(menu, "Upload");
		assertUploadStarted();
		shadowOf(menu).clickMenuItem(R.id.Upload);
		assertUploadStarted();
		// Back on the admin menu asks first and does not finish it, and the positive answer starts
		// an upload.
		pressBack(menu);
		assertFalse(menu.isFinishing());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertUploadStarted();
	}

	@Test
	public void registrationAddsAUserWhoCanLogIn() throws Exception {
		MainMenuActivity menu = login("Admin", "1234");
		RegistrationActivity registration = openRegistration(menu);
		fillRegistration(registration, "Ravi", "0246", "ABC-002", "0987654321");
		click(registration, "Register");
		// The registration screen toasts its own success, and the menu toasts the new name once it
		// gets the result.
		assertEquals(registration.getString(R.string.toast_regSuccess), toast());
		returnResult(menu, registration);
		assertEquals("Ravi is successfully Registered", toast());
		// The new user logs in with the camp and mobile given at registration.
		MainMenuActivity ravi = login("Ravi", "0246");
		assertEquals(Arrays.asList("ABC-002", "0987654321"), Arrays.asList(ravi.campId, ravi.mobileNumber));
	}

	@Test
	public void registrationKeepsTheFormOpenOnAnError() throws Exception {
		MainMenuActivity menu = login("Admin", "1234");
		RegistrationActivity registration = openRegistration(menu);
		// An empty name and a two-digit password each get a field error, plus one mandatory toast.
		fillRegistration(registration, "", "12", "ABC-002", "9876543210");
		click(registration, "Register");
		assertEquals("User Name is mandatory", registration.usernameField.getError().toString());
		assertEquals("Minimum length is 4", registration.passwordField.getError().toString());
		assertEquals(registration.getString(R.string.toast_manditory), toast());

		// A name already in the database is refused and the form stays open.
		fillRegistration(registration, "DemoUser", "2468", "ABC-002", "9876543210");
		click(registration, "Register");
		assertEquals(registration.getString(R.string.toast_regUserExists), toast());
		assertFalse(registration.isFinishing());
	}

	@Test
	public void deleteUserRemovesAllButAdmin() throws Exception {
		MainMenuActivity menu = login("Admin", "1234");
		shadowOf(menu).clickMenuItem(R.id.DeleteUser);
		DeleteUserActivity delete = next(menu, DeleteUserActivity.class);
		// Admin is not offered for deletion, so only DemoUser is listed.
		assertEquals(1, delete.userSpinner.getCount());
		assertEquals("DemoUser", delete.userSpinner.getItemAtPosition(0));
		click(delete, "Delete User");
		returnResult(menu, delete);
		assertEquals("DemoUser is successfully deleted", toast());
		// A new launch lists only Admin, so the deletion reached the database.
		assertEquals(Arrays.asList("Admin"), launch().userList);

		shadowOf(menu).clickMenuItem(R.id.DeleteUser);
		DeleteUserActivity none = next(menu, DeleteUserActivity.class);
		// With no one left, Delete User does nothing and the screen stays open.
		assertEquals(0, none.userSpinner.getCount());
		click(none, "Delete User");
		assertFalse(none.isFinishing());
	}

	@Test
	public void accountSettingsChangePasswordAndMobile() throws Exception {
		MainMenuActivity menu = login("DemoUser", "1111");
		shadowOf(menu).clickMenuItem(R.id.AccountSettings);
		AccountSettingsActivity settings = next(menu, AccountSettingsActivity.class);
		// A two-digit password fails the minimum of four when saved.
		type(settings.passwordField, "12");
		settings.mobileField.requestFocus();
		click(settings, "Save");
		assertEquals("Minimum length is 4", settings.passwordField.getError().toString());
		assertEquals(settings.getString(R.string.toast_manditory), toast());

		// type replaces the text, so the short password is gone.
		type(settings.passwordField, "7777");
		type(settings.mobileField, "4444444444");
		click(settings, "Save");
		assertEquals(settings.getString(R.string.toast_cuSuccess), toast());
		returnResult(menu, settings);
		// The menu refreshes its header from the result and keeps the camp.
		assertTrue(menu.infoView.getText().toString().endsWith("Camp ID : ABC-001"));
		// The next login needs the new password and shows the new mobile.
		assertEquals("4444444444", login("DemoUser", "7777").mobileNumber);
	}

	private static ForgotPasswordActivity openForgotPassword(String user, String mobile) throws Exception {
		LoginActivity login = launch();
		login.forgotPasswordView.performClick();
		ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
		// Submitting at once lets each test check the first toast or SMS.
		submit(forgot, user, mobile);
		return forgot;
	}

	private static void submit(ForgotPasswordActivity forgot, String user, String mobile) {
		forgot.usernameField.setText(user);
		forgot.mobileField.setText(mobile);
		click(forgot, "Submit");
	}

	/** The SMS radio reports the result of the sent message. */
	private static void radioReports(int resultCode) {
		// The result code is the broadcast's initial code, which the app's receiver reads as the
		// SMS outcome.
		app().sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, resultCode, null, null);
		idle();
	}

	private static RegistrationActivity openRegistration(MainMenuActivity menu) {
		// The admin's Register button opens registration.
		click(menu, "Register");
		return next(menu, RegistrationActivity.class);
	}

	private static void fillRegistration(RegistrationActivity registration, String user, String password,
			String camp, String mobile) {
		type(registration.usernameField, user);
		type(registration.passwordField, password);
		// The camp is picked by name; a name not in the list leaves the spinner unchanged.
		select(registration.campSpinner, camp);
		type(registration.mobileField, mobile);
	}

	private static void type(EditText field, String text) {
		// Unlike FormTest's type, this replaces the field's text, so refilling a form starts
		// clean.
		field.requestFocus();
		field.setText(text);
	}

	private static void pressBack(Activity activity) {
		// Both key events are sent, as a real press gives them.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private static List<String> optionsMenu(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		// The menu starts empty, and onPrepareOptionsMenu fills it for the logged-in user, which
		// gives the per-user entries checked above.
		activity.onPrepareOptionsMenu(menu);
		String[] titles = new String[menu.size()];
		for (int i = 0; i < titles.length; i++)
			titles[i] = menu.getItem(i).getTitle().toString();
		return Arrays.asList(titles);
	}

	private static void assertUploadStarted() {
		Intent started = shadowOf(app()).getNextStartedService();
		// Passes only if the next started service is WebServiceUpdateService.
		assertEquals(WebServiceUpdateService.class.getName(), started.getComponent().getClassName());
	}

	static String read(File file) throws Exception {
		// Reads the whole file as UTF-8; FormTest and UploadTest use it for the log.
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
