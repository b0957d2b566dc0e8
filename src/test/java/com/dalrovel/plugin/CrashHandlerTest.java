/*
 * Drives CrashHandler across two simulated process starts. The first launch writes game-log
 * sections and then either throws on a worker thread or leaves a dump file in the breakpad folder.
 * The second launch calls init again, and the test waits for that folder to empty before checking
 * what reached the local FTP server. Each test gets its own server on a temporary folder and
 * restores the default uncaught-exception handler afterwards, since init installs its own.
 */
package com.dalrovel.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.dalrovel.GameHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Crash reports as the game drives them: CrashHandler.init at each start, the game log calls during
 * play, a crash, then the upload on the next start (a fresh process: GameHost.launch).
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest
{
	@Rule
	public TemporaryFolder m_Home = new TemporaryFolder();

	private Thread.UncaughtExceptionHandler m_PrevHandler;
	private CrashFtpServer m_Ftp;

	@Before
	public void setUp() throws Exception
	{
		m_PrevHandler = Thread.getDefaultUncaughtExceptionHandler();
		// A fresh server per test keeps earlier uploads out of sent(), which expects exactly one
		// matching file.
		m_Ftp = new CrashFtpServer(m_Home.getRoot());
	}

	@After
	public void tearDown()
	{
		// Puts back the handler from before the test, so a handler set by CrashHandler.init or by
		// the test does not catch the crashes of later tests.
		Thread.setDefaultUncaughtExceptionHandler(m_PrevHandler);
		m_Ftp.stop();
	}

	@Test
	public void crashIsUploadedOnTheNextStart() throws Exception
	{
		Activity ac = GameHost.launch().get();
		CrashHandler.init(ac);
		File playerLog = new File(ac.getFilesDir(), "player.log");
		Files.write(playerLog.toPath(), "last frames".getBytes(StandardCharsets.UTF_8));
		CrashHandler.log_GameStart("acc42", "char7", "s1", "Server One", "");
		CrashHandler.includeFile("PlayerLog", playerLog.getAbsolutePath());
		// testCrash throws on its own thread, so the exception goes to the default handler instead
		// of failing the test; join waits until that handler has written the report.
		Thread game = new Thread(CrashHandler::testCrash);
		game.start();
		game.join();

		File dir = ac.getExternalFilesDir("breakpad");
		CrashHandler.init(GameHost.launch().get());
		// The upload runs in the background after init, so the test runs the looper for up to 30
		// seconds until every file has left the folder.
		assertTrue(GameHost.waitFor(() -> dir.list().length == 0, 30000));

		File zip = sent(".zip");
		// The zip name carries the account given to log_GameStart.
		assertTrue(zip.getName(), zip.getName().contains("_acc42_"));
		String log = text(new File(zip.getPath() + ".log"));
		assertTrue(log, log.contains("crashtype: UncaughtException") && log.contains("ArrayIndexOutOfBoundsException"));
		// A TreeSet sorts the entry names, so the check does not depend on zip order; player.log
		// comes from includeFile under the file's own name.
		assertEquals("[crash.log, crash_game.log, player.log]", entries(zip).toString());
	}

	// Without shared storage there is no crash folder: the crash still reaches the default handler.
	@Test
	public void crashWithoutSharedStorageReachesTheDefaultHandler() throws Exception
	{
		Activity ac = GameHost.launch().get();
		// A one-element array lets the lambda hand the exception back to the test.
		Throwable[] seen = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((t, ex) -> seen[0] = ex);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
		CrashHandler.init(ac);
		Thread game = new Thread(CrashHandler::testCrash);
		game.start();
		game.join();
		assertTrue(String.valueOf(seen[0]), seen[0] instanceof ArrayIndexOutOfBoundsException);
	}

	@Test
	public void startWithoutCrashSendsNothingAndClearsTheFolder()
	{
		Activity ac = GameHost.launch().get();
		CrashHandler.init(ac);
		CrashHandler.setGLInfo("GL ES 3.2");
		File dir = ac.getExternalFilesDir("breakpad");
		assertTrue(new File(dir, "crash_game.log").isFile());

		CrashHandler.init(GameHost.launch().get());
		// The second start finds no crash and empties the folder, crash_game.log included, without
		// uploading. The expected log lines must match CrashHandler's messages character for
		// character.
		assertEquals(0, dir.list().length);
		String log = GameHost.logs("CrashHandler");
		assertTrue(log, log.contains("CrashReport not exist") && !log.contains("start backbround upload"));
	}

	// A native crash that leaves only a dump: crash.log is written from the game log's sections.
	@Test
	public void dumpIsSentWithTheGameLogSectionsReadBack() throws Exception
	{
		Activity ac = GameHost.launch().get();
		CrashHandler.init(ac);
		CrashHandler.log_GameStart("acc9", "char1", "s2", "Server Two", "");
		CrashHandler.setGLInfo("Mali-G78");
		CrashHandler.setRedirectInfo("tw", "1.2.3", "45", "login.local", "7000", "p9");
		File dir = ac.getExternalFilesDir("breakpad");
		// Only the file's name matters here; the test never reads its bytes back.
		Files.write(new File(dir, "native1.dmp").toPath(), new byte[] { 1, 2, 3 });

		CrashHandler.init(GameHost.launch().get());
		assertTrue(GameHost.waitFor(() -> dir.list().length == 0, 30000));

		File zip = sent(".zip");
		String log = text(new File(zip.getPath() + ".log"));
		assertTrue(log, log.contains("Account:acc9") && log.contains("GLInfo: Mali-G78")
				&& log.contains("RedirectTag: tw") && log.contains("RedirectLogin: login.local") && log.contains("RedirectPatch: p9"));
		assertEquals("[crash.log, crash_game.log, native1.dmp]", entries(zip).toString());
	}

	// The native library recorded the crash in crash.log beside its dump: that log is sent as written.
	@Test
	public void nativeCrashLogIsSentWithItsCallStack() throws Exception
	{
		Activity ac = GameHost.launch().get();
		CrashHandler.init(ac);
		CrashHandler.nativeCrash("#00 pc 0001f00 libgame.so");
		File dir = ac.getExternalFilesDir("breakpad");
		Files.write(new File(dir, "native2.dmp").toPath(), new byte[] { 4, 5 });

		CrashHandler.init(GameHost.launch().get());
		assertTrue(GameHost.waitFor(() -> dir.list().length == 0, 30000));
		String log = text(new File(sent(".zip").getPath() + ".log"));
		assertTrue(log, log.contains("crashtype: NativeCrash") && log.contains("#00 pc 0001f00 libgame.so"));
	}

	private File sent(String suffix)
	{
		// Matches by suffix, since each zip has its log beside it as name.zip and name.zip.log.
		File[] files = m_Ftp.reportDir().listFiles((d, name) -> name.endsWith(suffix));
		assertTrue(files != null && files.length == 1);
		return files[0];
	}

	private static String text(File f) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private static Set<String> entries(File zip) throws Exception
	{
		Set<String> names = new TreeSet<>();
		try (ZipFile z = new ZipFile(zip))
		{
			for (ZipEntry e : java.util.Collections.list(z.entries()))
				names.add(e.getName());
		}
		return names;
	}
}
