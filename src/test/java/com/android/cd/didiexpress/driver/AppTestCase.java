package com.android.cd.didiexpress.driver;

import android.app.Application;

import com.android.cd.didiexpress.driver.start.Host;
import com.android.cd.didiexpress.driver.stubs.ApiServer;
import com.android.cd.didiexpress.driver.stubs.FtpStandIn;
import com.android.cd.didiexpress.driver.stubs.WeatherStandIn;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app under its host against the server stand-ins, each test from a fresh process state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Robolectric gives every test its own application object, so this is read again for each
	 * test.
	 */
	protected final Application app = RuntimeEnvironment.getApplication();
	protected Host host;

	@Before
	public void startStandIns() throws Exception {
		ApiServer.start();
		FtpStandIn.start();
		WeatherStandIn.start();
		ApiServer.reset();
		FtpStandIn.reset();
		WeatherStandIn.reset();
		// Robolectric keeps static fields between tests; a new process would start without them.
		DidiApplication.setUID(null);
		DidiApplication.setLogin(false);
		DidiApplication.setInfo(null);
		host = new Host(System.out);
		// This is bound after the host is built so that server pushes reach this test's host.
		ApiServer.setPushSink(host::push);
	}

	/** Launches the app and logs in through the login screen as the driver would. */
	protected void logIn(String phone, String password) {
		host.launch();
		host.waitFor("the login screen", () -> host.top() instanceof LoginActivity);
		host.type(R.id.login_name, phone);
		host.type(R.id.login_password, password);
		host.click(R.id.login_button);
		// The wait also ends while the login screen stays, once its dialog is gone, so failed
		// logins return here too.
		host.waitFor("leaving the login screen", () -> !(host.top() instanceof LoginActivity) || host.dialog() == null);
	}
}
