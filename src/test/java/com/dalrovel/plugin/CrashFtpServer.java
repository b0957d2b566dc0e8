/*
 * Starts an in-process FTP server for the crash-report tests. The constructor builds one user with
 * write permission from the app's string resources, roots it at the given folder, binds a listener
 * and starts serving at once; stop shuts it down. Tests create one server per test and read
 * uploads back through reportDir.
 */
package com.dalrovel.plugin;

import android.content.res.Resources;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

/**
 * Test helper: the crash-report server, Apache FtpServer on 127.0.0.1 at the port CrashHandler
 * uses (21), with the user, password and report folder of the settings, files kept under home.
 */
final class CrashFtpServer
{
	private final FtpServer m_Server;
	private final File m_Home;

	CrashFtpServer(File home) throws FtpException
	{
		m_Home = home;
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Only one server can hold this port at a time, so each instance must be stopped before
		// the next is made.
		listener.setPort(21);
		BaseUser user = new BaseUser();
		user.setName(setting("crash_ftp_user"));
		user.setPassword(setting("crash_ftp_pwd"));
		user.setHomeDirectory(home.getAbsolutePath());
		// WritePermission lets the user upload files.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		users.save(user);
		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", listener.createListener());
		factory.setUserManager(users);
		m_Server = factory.createServer();
		m_Server.start();
	}

	/** The folder the reports arrive in. */
	File reportDir()
	{
		return new File(m_Home, setting("crash_report_dir"));
	}

	void stop()
	{
		m_Server.stop();
	}

	private static String setting(String name)
	{
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// getIdentifier returns 0 for an unknown name, and getString then throws
		// Resources.NotFoundException.
		return res.getString(res.getIdentifier(name, "string", RuntimeEnvironment.getApplication().getPackageName()));
	}
}
