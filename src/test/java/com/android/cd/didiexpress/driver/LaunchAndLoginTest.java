/*
 * Covers launch routing and login. A first launch shows LoginActivity; after a login the account's
 * verify status picks the next screen (2 and 3 to AuditActivity, 5 to AuditFailedActivity in these
 * tests). A successful login stores phone and password in default preferences and sets the UID,
 * which lets a later launch skip the login screen. A rejected login shows the server's message as
 * a toast and leaves the stored account alone.
 */
package com.android.cd.didiexpress.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.android.cd.didiexpress.driver.stubs.ApiServer;

import org.junit.Test;

public class LaunchAndLoginTest extends AppTestCase {

	@Test
	public void firstLaunchGoesToLogin() {
		host.launch();
		host.waitFor("the login screen", () -> host.top() instanceof LoginActivity);
	}

	@Test
	public void loginStoresTheAccountAndRoutesAPendingAuditToTheAuditScreen() {
		ApiServer.User user = ApiServer.addUser("13800000001", "password1", 2);
		logIn("13800000001", "password1");
		host.waitFor("the audit screen", () -> host.top() instanceof AuditActivity);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
		// The password is stored as typed, and the UID is the server's numeric user id as a
		// string.
		assertEquals("13800000001", sp.getString("user_phone", null));
		assertEquals("password1", sp.getString("user_password", null));
		assertEquals(String.valueOf(user.id), DidiApplication.getUID());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		// The status does not matter here; the server rejects the password and its message becomes
		// the toast.
		ApiServer.addUser("13800000001", "password1", 4);
		logIn("13800000001", "password2");
		host.waitFor("the server's message", () -> "密码错误".equals(host.lastToast()));
		host.top(LoginActivity.class);
	}

	@Test
	public void failedLoginKeepsTheStoredAccount() {
		ApiServer.addUser("13800000001", "password1", 2);
		logIn("13800000001", "password1");
		host.waitFor("the audit screen", () -> host.top() instanceof AuditActivity);
		// The audit screen's button returns to login, where the second attempt uses a wrong
		// password.
		host.click(R.id.alert_button);
		host.type(R.id.login_password, "password2");
		host.click(R.id.login_button);
		host.waitFor("the server's message", () -> "密码错误".equals(host.lastToast()));
		// The stored password is still the one from the earlier successful login.
		assertEquals("password1", PreferenceManager.getDefaultSharedPreferences(app).getString("user_password", null));
	}

	@Test
	public void emptyPasswordShowsTheFieldError() {
		host.launch();
		host.waitFor("the login screen", () -> host.top() instanceof LoginActivity);
		host.type(R.id.login_name, "13800000001");
		host.click(R.id.login_button);
		// An empty password is caught before any request: the field shows an error, no dialog
		// opens and the screen stays.
		assertNotNull(((EditText) host.view(R.id.login_password)).getError());
		assertNull(host.dialog());
		host.top(LoginActivity.class);
	}

	@Test
	public void sixteenCharacterPasswordLogsIn() {
		// A 16-character password must pass whatever length check the login screen applies.
		ApiServer.addUser("13800000001", "password12345678", 3);
		logIn("13800000001", "password12345678");
		host.waitFor("the audit screen", () -> host.top() instanceof AuditActivity);
	}

	@Test
	public void secondLaunchWithTheStoredLoginSkipsTheLoginScreen() {
		ApiServer.addUser("13800000001", "password1", 2);
		logIn("13800000001", "password1");
		host.waitFor("the audit screen", () -> host.top() instanceof AuditActivity);
		// After every screen is closed, the second launch must reach AuditActivity from the stored
		// account, without typing.
		host.closeAll();
		host.launch();
		host.waitFor("the audit screen", () -> host.top() instanceof AuditActivity);
	}

	@Test
	public void auditPendingButtonReturnsToLogin() {
		ApiServer.addUser("13800000001", "password1", 2);
		logIn("13800000001", "password1");
		host.waitFor("the audit screen", () -> host.top() instanceof AuditActivity);
		host.click(R.id.alert_button);
		host.waitFor("the login screen", () -> host.top() instanceof LoginActivity);
	}

	@Test
	public void auditFailedScreenShowsTheRemark() {
		ApiServer.addUser("13800000001", "password1", 5);
		ApiServer.setVerifyStatus("13800000001", 5, "驾驶证照片不清晰");
		logIn("13800000001", "password1");
		host.waitFor("the audit-failed screen", () -> host.top() instanceof AuditFailedActivity);
		// The remark set with status 5 appears inside the failed screen's alert text.
		assertTrue(((TextView) host.view(R.id.alert_text)).getText().toString().contains("驾驶证照片不清晰"));
	}
}
