/*
 * Stands in for the photo upload FTP server DidiApis.FTP_SERVER names: Apache FtpServer on loopback,
 * user "ftp" with an empty password and write permission, home a temp folder holding user_upload/.
 */
package com.android.cd.didiexpress.driver.stubs;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.ftpserver.ftplet.UserManager;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FtpStandIn {

	private static FtpServer server;
	private static File uploadDir;
	private static int port;

	private FtpStandIn() {
	}

	/** Starts the one FTP server of this JVM (later calls return its port) and sets didi.ftp.host and didi.ftp.port. */
	public static synchronized int start() throws Exception {
		if (server == null) {
			File home = Files.createTempDirectory("didi-ftp").toFile();
			uploadDir = new File(home, "user_upload");
			uploadDir.mkdirs();
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
			FtpServerFactory factory = new FtpServerFactory();
			ListenerFactory listener = new ListenerFactory();
			listener.setServerAddress("127.0.0.1");
			listener.setPort(port);
			DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
			data.setPassiveAddress("127.0.0.1");
			listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
			Listener l = listener.createListener();
			factory.addListener("default", l);
			UserManager users = new PropertiesUserManagerFactory().createUserManager();
			BaseUser user = new BaseUser();
			user.setName("ftp");
			user.setPassword("");
			user.setHomeDirectory(home.getAbsolutePath());
			user.setAuthorities(Collections.singletonList(new WritePermission()));
			users.save(user);
			factory.setUserManager(users);
			server = factory.createServer();
			server.start();
		}
		System.setProperty("didi.ftp.host", "127.0.0.1");
		System.setProperty("didi.ftp.port", String.valueOf(port));
		return port;
	}

	/** The user_upload folder, or null before start(). */
	public static synchronized File uploadDir() {
		return uploadDir;
	}

	/** Names of the uploaded files. */
	public static synchronized List<String> uploadedNames() {
		List<String> names = new ArrayList<>();
		if (uploadDir != null)
			for (File f : uploadDir.listFiles())
				names.add(f.getName());
		Collections.sort(names);
		return names;
	}

	/** The bytes of an uploaded file, or null. */
	public static synchronized byte[] uploaded(String name) throws IOException {
		File f = uploadDir == null ? null : new File(uploadDir, name);
		return f != null && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	/** Deletes the uploaded files. */
	public static synchronized void reset() {
		if (uploadDir != null)
			for (File f : uploadDir.listFiles())
				f.delete();
	}

	/** Stops the server (a run's end). */
	public static synchronized void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}
}
