/*
 * Drives one server tab of the Assistant window against a server that Ui.standIn starts over a new
 * temporary folder, checking logon, the license, options and server rows, the start and stop
 * refresh, and the Logs menu. Each test gets its own folder, server and watchdog Runnable from
 * setUp, while the Display is shared by the whole class. tearDown cancels the watchdog, disposes
 * every shell left open and closes the server, so the next test starts with no windows. Several
 * tests read MediaGenerator.log in the server's folder to check what the server recorded.
 */
package com.zenvonor.MediaRich.MRSetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

/**
 * A tab against the server stand-in, started on a free port.
 */
public class AssistantTabTest
{
	// The rows' images belong to the first display, so the tests share one.
	private static Display sDisplay;

	/**
	 * JUnit creates this folder before each test and deletes it after, so the server folder and
	 * the license file never outlive a test.
	 */
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	/**
	 * The server's folder; log() reads MediaGenerator.log from here, and one test writes that file
	 * directly.
	 */
	private File mFolder;
	private StandInServer mServer;
	/**
	 * Kept so that tearDown can cancel it on the shared display.
	 */
	private Runnable mWatchdog;

	@BeforeClass
	public static void openDisplay()
	{
		sDisplay = new Display();
	}

	@AfterClass
	public static void closeDisplay()
	{
		sDisplay.dispose();
	}

	@Before
	public void setUp() throws Exception
	{
		mFolder = mTemp.newFolder();
		mServer = Ui.standIn(mFolder);
		// The Runnable returned for this 90000 ms budget is cancelled in tearDown.
		mWatchdog = Ui.watchdog(sDisplay, 90000);
	}

	@After
	public void tearDown() throws Exception
	{
		// SWT's timerExec with a negative delay cancels the pending timer for that Runnable, so a
		// watchdog from a finished test can't fire during a later test on the shared display.
		sDisplay.timerExec(-1, mWatchdog);
		// The display outlives each test, so every window the test opened is closed here.
		for (Shell s : sDisplay.getShells())
		{
			s.dispose();
		}
		mServer.close();
	}

	@Test
	public void logonRefusesAnEmptyUsernameAndAWrongPasswordThenShowsTheRows() throws Exception
	{
		// The tab connects to the server by its host:port address.
		Assistant assistant = Ui.assistant(sDisplay, "localhost:" + mServer.getPort());
		// Per the test's name, the expected entries pair with an empty username, a wrong password,
		// and then a logon that raises no box, shown as null.
		List<String> boxes = Ui.logon(assistant, "wrong", "secret");

		assertEquals(Arrays.asList("Invalid Username.", "Authentication failed", null), boxes);
		List<String> labels = texts(assistant.getTabFolder());
		// After logon the tab is expected to hold the three rows by their label texts, plus the
		// version the server reports.
		assertTrue(labels.containsAll(Arrays.asList("License File", "Options Status", "Server Status")));
		assertTrue(labels.contains("Server Version: 1.0"));
	}

	@Test
	public void anUnreachableServerIsACommunicationFailureAndCancelKeepsTheLogonButton() throws Exception
	{
		int port;
		// Binding port 0 takes a free port, and try-with-resources closes it again, so nothing
		// listens on the address used below.
		try (ServerSocket closed = new ServerSocket(0))
		{
			port = closed.getLocalPort();
		}
		Assistant assistant = Ui.assistant(sDisplay, "localhost:" + port);
		final List<String> boxes = new ArrayList<String>();
		// Registered before the logon button is pressed, so the steps are in place when the dialog
		// opens.
		Ui.whenShell(sDisplay, "Login to Test", () -> {
			Shell dialog = Ui.shell(sDisplay, "Login to Test");
			Ui.all(dialog, Text.class).get(0).setText("admin");
			// With nothing listening, OK is expected to yield the Communication failure box;
			// Cancel then leaves the dialog.
			boxes.add(Ui.pressExpectingBox(Ui.button(dialog, "OK")));
			Ui.press(Ui.button(dialog, "Cancel"));
		});
		Ui.press(Ui.button(assistant.getTabFolder(), "Logon to \"Test\""));

		assertEquals(Arrays.asList("Communication failure"), boxes);
		// After the cancelled logon the logon button must still exist and no row Group may have
		// been built.
		assertFalse(Ui.button(assistant.getTabFolder(), "Logon to \"Test\"").isDisposed());
		assertEquals(0, Ui.all(assistant.getTabFolder(), Group.class).size());
	}

	@Test
	public void theLicenseRowShowsTheStatusRedAndTheRefusalOfAnInstalledFile() throws Exception
	{
		Assistant assistant = Ui.assistant(sDisplay, "localhost:" + mServer.getPort());
		Ui.logon(assistant, "secret");
		// Group 0 is the license row.
		Group row = Ui.all(assistant.getTabFolder(), Group.class).get(0);
		ImageData indicator = Ui.all(row, Label.class).get(0).getImage().getImageData();
		// The top-left pixel is read through the image's palette; red (255, 0, 0) marks that no
		// license is installed.
		assertEquals(new RGB(255, 0, 0), indicator.palette.getRGB(indicator.getPixel(0, 0)));
		assertEquals("No valid license file is installed", Ui.details(row));

		File license = mTemp.newFile("license.bin");
		// Ten bytes, so the server's log line can be checked for that size.
		Files.write(license.toPath(), "0123456789".getBytes(StandardCharsets.UTF_8));
		// The file chooser's answer and the message box's answer are both set up before the press
		// that opens them.
		Ui.chooseFile(sDisplay, license.getCanonicalPath());
		List<String> box = Ui.answerBox(sDisplay, SWT.OK);
		Ui.press(Ui.button(row, "Install a License File"));

		assertEquals("Invalid License File: This server accepts no license file", box.get(1));
		// 10 is the byte count of "0123456789" written above.
		assertTrue(log().contains("Refused a license file of 10 bytes"));
	}

	@Test
	public void startStaysDisabledWithoutLicenseAndTheRefreshShowsEachChange() throws Exception
	{
		final Assistant assistant = Ui.assistant(sDisplay, "localhost:" + mServer.getPort());
		Ui.logon(assistant, "secret");
		// Group 2 is the server status row.
		final Group row = Ui.all(assistant.getTabFolder(), Group.class).get(2);
		final Button button = Ui.button(row, "Start Server");
		// With no license the start button stays disabled, so the service is started through the
		// setup behind the tab instead.
		assertFalse(button.getEnabled());

		// Behind the licence check: the setup that the tab uses starts the service.
		final MediaRichSetup setup = Ui.setup(assistant.getActiveTab());
		final List<String> seen = new ArrayList<String>();
		setup.startStop();
		// The nested callbacks run once assistant.open() below spins the event loop: the first
		// waits for the running text, records it and stops the service, and the second waits for
		// the stopped text and closes the shell so open() can return.
		Ui.when(sDisplay, () -> Ui.details(row).equals("The Server is running"), () -> {
			// The ", no Stop" suffix is added only when the button is disabled; the expected list
			// has no suffix, so the button must be enabled while the service runs.
			seen.add(Ui.details(row) + (button.getEnabled() ? "" : ", no Stop"));
			setup.startStop();
			Ui.when(sDisplay, () -> Ui.details(row).equals("The Server is not running"), () -> {
				seen.add(Ui.details(row));
				assistant.getTabFolder().getShell().close();
			});
		});
		assistant.open();

		assertEquals(Arrays.asList("The Server is running", "The Server is not running"), seen);
		// (?s) lets .* cross newlines; the log must end with the started line followed by the
		// stopped line.
		assertTrue(log().matches("(?s).*Service started\n.*Service stopped\n"));
	}

	@Test
	public void theLogsMenuShowsAndClearsTheServersLogsOnceLoggedOn() throws Exception
	{
		Assistant assistant = Ui.assistant(sDisplay, "localhost:" + mServer.getPort());
		MenuItem[] items = assistant.getLogsMenu().getMenu().getItems();
		// The first Logs item is disabled until a logon succeeds.
		assertFalse(items[0].getEnabled());
		Ui.logon(assistant, "secret");
		assertTrue(items[0].getEnabled());
		// Written after logon, straight into the server's folder.
		Files.write(new File(mFolder, "MediaGenerator.log").toPath(), "line one\n".getBytes(StandardCharsets.UTF_8));

		Ui.press(items[1]);
		assertEquals("line one\n", Ui.all(Ui.shell(sDisplay, "MediaGenerator.log"), Text.class).get(0).getText());
		Ui.press(items[0]);
		// ScriptErrors.log was never written, so its viewer is expected to show the placeholder
		// text.
		assertEquals("No contents for ScriptErrors.log", Ui.all(Ui.shell(sDisplay, "ScriptErrors.log"), Text.class).get(0).getText());

		// The confirmation's answer is set before items[4] is pressed; index 0 of the recorded box
		// is its title.
		List<String> box = Ui.answerBox(sDisplay, SWT.OK);
		Ui.press(items[4]);
		assertEquals("Confirm Clear Log File", box.get(0));
		// The confirmed clear leaves MediaGenerator.log empty.
		assertEquals("", log());
	}

	/**
	 * Collects the text of each Label under parent, in the order Ui.all lists them.
	 */
	private static List<String> texts(Composite parent)
	{
		List<String> texts = new ArrayList<String>();
		for (Label label : Ui.all(parent, Label.class))
		{
			texts.add(label.getText());
		}
		return texts;
	}

	/**
	 * Reads the server's MediaGenerator.log as UTF-8; it throws if the file does not exist.
	 */
	private String log() throws Exception
	{
		return new String(Files.readAllBytes(new File(mFolder, "MediaGenerator.log").toPath()), StandardCharsets.UTF_8);
	}
}
