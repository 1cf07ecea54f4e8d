/*
 * Tests of the screens reached from login without an account: registration with a texted code, its
 * field checks and agreement link, and a password reset whose new password then logs in. Each test
 * starts the app through host.launch, walks from the login screen, and reads texted codes and
 * created users straight from the stub ApiServer.
 */
package com.android.cd.didiexpress.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.cd.didiexpress.driver.stubs.ApiServer;

import org.junit.Test;

import java.time.Duration;

public class RegistrationTest extends AppTestCase {

	private void openRegistration() {
		host.launch();
		host.waitFor("the login screen", () -> host.top() instanceof LoginActivity);
		host.click(R.id.login_rigest);
		host.top(RegistrationActivity.class);
	}

	/**
	 * The code button starts a 60-second countdown and stays disabled through it; after 61 seconds
	 * it is enabled again and the countdown is hidden. Submitting with the server's code creates
	 * the user with the given email at verify status 1 and opens the verification screen.
	 */
	@Test
	public void registerWithTheTextedCodeCountsDownAndOpensTheVerificationScreen() {
		openRegistration();
		host.type(R.id.rigest_number, "13900000001");
		host.click(R.id.rigest_get_captcha);
		host.waitFor("the countdown", () -> host.view(R.id.rigest_timer_container).getVisibility() == View.VISIBLE);
		assertEquals("60", ((TextView) host.view(R.id.rigest_timer)).getText().toString());
		assertFalse(host.view(R.id.rigest_get_captcha).isEnabled());
		host.advance(Duration.ofSeconds(61));
		assertTrue(host.view(R.id.rigest_get_captcha).isEnabled());
		assertEquals(View.GONE, host.view(R.id.rigest_timer_container).getVisibility());

		host.type(R.id.rigest_password, "password1");
		host.type(R.id.rigest_captcha, ApiServer.smsCode("13900000001"));
		host.type(R.id.rigest_email, "driver@example.com");
		host.click(R.id.rigest_submit);
		host.waitFor("the verification screen", () -> host.top() instanceof AuthenticationActivity);
		ApiServer.User user = ApiServer.user("13900000001");
		assertEquals("driver@example.com", user.email);
		assertEquals(1, user.verify_status);
	}

	/**
	 * A wrong code gets the server's toast; the registration screen stays and no user is created.
	 */
	@Test
	public void wrongCodeShowsTheServersMessage() {
		openRegistration();
		host.type(R.id.rigest_number, "13900000001");
		host.type(R.id.rigest_password, "password1");
		host.type(R.id.rigest_captcha, "000000");
		host.click(R.id.rigest_submit);
		host.waitFor("the server's message", () -> "验证码错误".equals(host.lastToast()));
		host.top(RegistrationActivity.class);
		assertNull(ApiServer.user("13900000001"));
	}

	/**
	 * With phone and code empty, submit sets an error on each field and opens no dialog, so
	 * nothing waits on the server.
	 */
	@Test
	public void emptyPhoneAndCodeShowTheFieldErrors() {
		openRegistration();
		host.type(R.id.rigest_password, "password1");
		host.click(R.id.rigest_submit);
		assertEquals(app.getString(R.string.rigest_number_empty_error), ((EditText) host.view(R.id.rigest_number)).getError().toString());
		assertEquals(app.getString(R.string.rigest_captcha_empty_error), ((EditText) host.view(R.id.rigest_captcha)).getError().toString());
		assertNull(host.dialog());
		host.top(RegistrationActivity.class);
	}

	@Test
	public void agreementLinkOpensTheAgreement() {
		openRegistration();
		host.click(R.id.rigest_protocol);
		host.top(PotocalActivity.class);
		assertEquals(app.getString(R.string.rigest_protocal), ((TextView) host.view(R.id.protocal_context)).getText().toString());
	}

	/**
	 * The user exists at status 2, and the login after the reset is expected to land on the audit
	 * screen. The code is waited for because it arrives only after the request is sent. Success is
	 * shown as a toast back on the login screen.
	 */
	@Test
	public void forgotPasswordSetsANewOneThatLogsIn() {
		ApiServer.addUser("13800000001", "password1", 2);
		host.launch();
		host.waitFor("the login screen", () -> host.top() instanceof LoginActivity);
		host.click(R.id.login_forget_pwd);
		host.top(ForgetPwdActivity.class);
		host.type(R.id.forget_number, "13800000001");
		host.click(R.id.forget_get_captcha);
		host.waitFor("the code", () -> ApiServer.smsCode("13800000001") != null);
		host.type(R.id.forget_captcha, ApiServer.smsCode("13800000001"));
		host.type(R.id.forget_password, "newpass12345");
		host.click(R.id.forget_submit);
		host.waitFor("back on the login screen", () -> host.top() instanceof LoginActivity);
		assertEquals(app.getString(R.string.forget_success), host.lastToast());

		host.type(R.id.login_name, "13800000001");
		host.type(R.id.login_password, "newpass12345");
		host.click(R.id.login_button);
		host.waitFor("the audit screen", () -> host.top() instanceof AuditActivity);
		assertNotNull(DidiApplication.getUID());
	}
}
