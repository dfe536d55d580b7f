/*
 * Runs Main.main on the test thread, as the start command would, while a helper thread waits for
 * its Display and then presses Quit. Main's choice of log4j setup depends on whether
 * MRSetupAssistant.log exists in java.io.tmpdir, so each test points that property at a new folder
 * and tearDown restores the old value.
 */
package com.zenvonor.MediaRich.MRSetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest
{
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	/**
	 * Captured when the test instance is made, so tearDown can restore it.
	 */
	private final String mTmpDir = System.getProperty("java.io.tmpdir");

	@After
	public void tearDown()
	{
		System.setProperty("java.io.tmpdir", mTmpDir);
	}

	@Test
	public void startOpensTheWindowWithSavedServersAndQuitEndsIt() throws Exception
	{
		Preferences prefs = Preferences.userNodeForPackage(Assistant.class);
		// Only Alpha is in the saved list, so the first tab is expected to be Alpha.
		prefs.node("servers").removeNode();
		prefs.node("servers").put("Alpha", "alpha.invalid");
		prefs.flush();
		File dir = mTemp.newFolder();
		File log = new File(dir, "MRSetupAssistant.log");
		// With this file present, Main is expected to log to it at DEBUG.
		assertTrue(log.createNewFile());
		System.setProperty("java.io.tmpdir", dir.getPath());

		List<Object> seen = start(true);

		assertEquals(Arrays.asList(Arrays.asList("Servers", "Logs"), true, Arrays.asList("Alpha")), seen);
		Logger root = Logger.getRootLogger();
		assertEquals(Level.DEBUG, root.getLevel());
		// Only the first appender is read; the test expects it to be a FileAppender on this file.
		Appender appender = (Appender) root.getAllAppenders().nextElement();
		assertEquals(log.getAbsolutePath(), ((FileAppender) appender).getFile());
	}

	@Test
	public void withoutTheLogFileLoggingGoesToTheConsoleAtInfo() throws Exception
	{
		System.setProperty("java.io.tmpdir", mTemp.newFolder().getPath());

		start(false);

		Logger root = Logger.getRootLogger();
		assertEquals(Level.INFO, root.getLevel());
		assertTrue(root.getAllAppenders().nextElement() instanceof ConsoleAppender);
	}

	/**
	 * Runs Main as the start command does; once its window is open, reads it (when look is
	 * set) and presses Quit. Returns when Main does.
	 */
	private static List<Object> start(final boolean look) throws InterruptedException
	{
		final List<Object> seen = new ArrayList<Object>();
		// Main creates its Display on this thread, so the helper looks the Display up by this
		// thread.
		final Thread ui = Thread.currentThread();
		Thread helper = new Thread(() -> {
			Display display = null;
			// Polls up to 600 times, 50 ms apart, which is about 30 seconds.
			for (int i = 0; i < 600 && display == null; i++)
			{
				display = Display.findDisplay(ui);
				sleep(50);
			}
			final Display d = display;
			// asyncExec hands the work to the UI thread, which must make every widget call.
			d.asyncExec(() -> {
				Shell shell = d.getShells()[0];
				if (look)
				{
					List<String> menus = new ArrayList<String>();
					for (MenuItem mi : shell.getMenuBar().getItems())
					{
						menus.add(mi.getText());
					}
					seen.add(menus);
					// Records whether the first Label carries an image.
					seen.add(Ui.all(shell, Label.class).get(0).getImage() != null);
					TabFolder tabs = Ui.all(shell, TabFolder.class).get(0);
					seen.add(Arrays.asList(tabs.getItem(0).getText()));
				}
				// Quit is expected to end Main and dispose its Display, which assertNull checks
				// below.
				Ui.press(Ui.button(shell, "Quit"));
			});
		});
		helper.start();
		Main.main(new String[0]);
		// join waits for the helper, so seen is complete when it is returned.
		helper.join();
		assertNull(Display.findDisplay(ui));
		return seen;
	}

	/**
	 * An interrupt just cuts one wait short; the polling loop goes on.
	 */
	private static void sleep(int ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
		}
	}
}
