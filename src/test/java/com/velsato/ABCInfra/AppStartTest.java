package com.velsato.ABCInfra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The app's start in its host: the manifest's launcher opens under Robolectric with
 * ABCInfraApplication. It prints what the login screen shows.
 */
public class AppStartTest extends AppTest {

	@Test
	public void launcherOpensLoginWithSeededUsersAndVersion() throws Exception {
		LoginActivity login = launch();
		assertTrue(login.getApplication() instanceof ABCInfraApplication);
		String[] users = new String[login.usernameSpinner.getCount()];
		for (int i = 0; i < users.length; i++)
			users[i] = login.usernameSpinner.getItemAtPosition(i).toString();
		System.out.println(login.getString(R.string.app_name) + " login screen: users "
				+ Arrays.toString(users) + ", password field, Login button, \""
				+ login.forgotPasswordView.getText() + "\", \"" + login.versionView.getText() + "\"");
		assertEquals(Arrays.asList("Admin", "DemoUser"), Arrays.asList(users));
		assertEquals("Version 1.0.3", login.versionView.getText().toString());
	}
}
