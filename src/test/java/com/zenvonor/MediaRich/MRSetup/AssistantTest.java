/*
 * Tests the Assistant window's Servers menu and the server list saved in the user Preferences node
 * for the Assistant class. Before each test, setUp removes the servers child node and the Local
 * Server key and flushes, so each Assistant starts from only what the test puts in mServers. Each
 * test gets a new Display, which is disposed after it. Tabs and menu items are found by their text
 * through tabNames and item.
 */
package com.zenvonor.MediaRich.MRSetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AssistantTest
{
	private Display mDisplay;
	/**
	 * The servers node: tests put display-name to host pairs here before building an Assistant,
	 * and read it back to check what was saved.
	 */
	private Preferences mServers;

	@Before
	public void setUp() throws Exception
	{
		Preferences prefs = Preferences.userNodeForPackage(Assistant.class);
		// removeNode drops the node and all its keys; prefs.node further down makes an empty one
		// again.
		prefs.node("servers").removeNode();
		prefs.remove("Local Server");
		// Flushed so the removals are stored before any Assistant reads the preferences.
		prefs.flush();
		mServers = prefs.node("servers");
		mDisplay = new Display();
		Ui.watchdog(mDisplay, 60000);
	}

	@After
	public void tearDown()
	{
		mDisplay.dispose();
	}

	@Test
	public void monitorANewServerRefusesEmptyHostAndNameInUseThenAddsAndSavesIt() throws Exception
	{
		// Alpha is saved before the Assistant is built, so its tab already exists when the name
		// check runs.
		mServers.put("Alpha", "alpha.invalid");
		Assistant assistant = new Assistant(mDisplay);
		final List<String> boxes = new ArrayList<String>();
		Ui.whenShell(mDisplay, "Monitor A New Server", () -> {
			Shell dialog = Ui.shell(mDisplay, "Monitor A New Server");
			List<Text> fields = Ui.all(dialog, Text.class);
			Button ok = Ui.button(dialog, "OK");
			boxes.add(Ui.pressExpectingBox(ok));
			fields.get(0).setText("beta.invalid");
			// ALPHA is expected to be refused as a name in use, although it differs from Alpha
			// only in case.
			fields.get(1).setText("ALPHA");
			boxes.add(Ui.pressExpectingBox(ok));
			// With the name left empty, OK raises no box and the tab takes the host as its name,
			// as the assertions below show.
			fields.get(1).setText("");
			boxes.add(Ui.pressExpectingBox(ok));
		});
		// Item 0 opens the dialog that whenShell is watching for.
		Ui.press(assistant.getServersMenu().getItem(0));

		assertEquals(Arrays.asList("Invalid Host Name.", "Invalid Display Name", null), boxes);
		assertEquals(Arrays.asList("Alpha", "beta.invalid"), tabNames(assistant));
		assertEquals("beta.invalid", item(assistant.getServersMenu(), "beta.invalid").getText());
		// Saved, so the next start shows it again.
		assistant.getTabFolder().getShell().dispose();
		assertEquals(Arrays.asList("Alpha", "beta.invalid"), tabNames(new Assistant(mDisplay)));
	}

	@Test
	public void stopMonitoringRemovesTheCurrentServerOnlyAfterConfirmation() throws Exception
	{
		mServers.put("Alpha", "alpha.invalid");
		mServers.put("Beta", "beta.invalid");
		Assistant assistant = new Assistant(mDisplay);
		Menu menu = assistant.getServersMenu();
		// Item 1 removes the current server; it is pressed three times below.
		MenuItem remove = menu.getItem(1);

		// Choosing a server's item selects its tab.
		Ui.press(item(menu, "Beta"));
		assertEquals("Beta", assistant.getActiveTab().getTabItem().getText());

		// Cancel on the confirmation keeps both tabs.
		List<String> box = Ui.answerBox(mDisplay, SWT.CANCEL);
		Ui.press(remove);
		assertEquals("Confirm Monitor Change", box.get(0));
		assertEquals(Arrays.asList("Alpha", "Beta"), tabNames(assistant));

		// OK removes Beta's tab, its menu item and its preference key.
		Ui.answerBox(mDisplay, SWT.OK);
		Ui.press(remove);
		assertEquals(Arrays.asList("Alpha"), tabNames(assistant));
		assertNull(item(menu, "Beta"));
		assertNull(mServers.get("Beta", null));

		// A third removal takes Alpha; with no tab left, the Show event is sent by hand so the
		// menu's listener sets the remove item to disabled.
		Ui.answerBox(mDisplay, SWT.OK);
		Ui.press(remove);
		menu.notifyListeners(SWT.Show, new Event());
		assertFalse(remove.getEnabled());
	}

	@Test
	public void aServerListeningOnLocalhostIsSavedAndShownAsLocalServerOnce() throws Exception
	{
		// A socket listening on loopback port 9878 makes the Assistant add and save the Local
		// Server entry with host localhost.
		try (ServerSocket server = new ServerSocket(9878, 1, InetAddress.getLoopbackAddress()))
		{
			Assistant assistant = new Assistant(mDisplay);
			assertEquals("localhost", mServers.get("Local Server", null));
			assertEquals(Arrays.asList("Local Server"), tabNames(assistant));

			// Once the user stops monitoring it, the next start leaves it out.
			assistant.getActiveTab().dispose();
			assistant.getTabFolder().getShell().dispose();
			assertEquals(Arrays.asList(), tabNames(new Assistant(mDisplay)));
		}
	}

	/**
	 * The tab folder's item texts, in tab order.
	 */
	private static List<String> tabNames(Assistant assistant)
	{
		List<String> names = new ArrayList<String>();
		TabFolder tabs = assistant.getTabFolder();
		for (int i = 0; i < tabs.getItemCount(); i++)
		{
			names.add(tabs.getItem(i).getText());
		}
		return names;
	}

	/**
	 * Returns the first item whose text equals text, or null when no item matches.
	 */
	private static MenuItem item(Menu menu, String text)
	{
		for (MenuItem mi : menu.getItems())
		{
			if (text.equals(mi.getText()))
			{
				return mi;
			}
		}
		return null;
	}
}
