/*
 * Tests the Options Status row and the Configure... dialog on a logged-on tab, with
 * local.properties seeded from kProperties before the Assistant is built. Each test queues its
 * dialog steps through whenOptions before pressing Configure..., since they must run while the
 * dialog is open. refresh then updates the status and the tab so the row text and button state can
 * be checked. The second test checks the account change by connecting a new MediaRichSetup.
 */
package com.zenvonor.MediaRich.MRSetup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvonor.util.api.sysmon.Credentials;
import com.zenvonor.util.api.sysmon.MGSysMon;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

/**
 * The Options Status row and its Configure... dialog against the server stand-in.
 */
public class OptionsConfigTest
{
	/**
	 * Seeds FTP enabled with specifier ftp, a comment line, both email fields and one VFS named
	 * old.
	 */
	static final String kProperties = "local.filesystem.fsnet.ftp.ftp\n1\nlocal.filesystem.fsnet.ftp.specifier\nftp\n\n"
		+ "# mail\nlocal.emailer.smtpServer\nsmtp.example\nlocal.emailer.fromAddress\nmedia@example\n"
		+ "local.virtualfilesystem.old.path\n/srv/old\n";

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private Display mDisplay;
	private File mLocal;
	private StandInServer mServer;
	private Assistant mAssistant;
	private Button mConfigure;

	@Before
	public void setUp() throws Exception
	{
		File folder = mTemp.newFolder();
		mServer = Ui.standIn(folder);
		mLocal = new File(folder, "local.properties");
		// Written before logon, so the first read of the options sees it.
		Files.write(mLocal.toPath(), kProperties.getBytes(StandardCharsets.UTF_8));
		mDisplay = new Display();
		Ui.watchdog(mDisplay, 90000);
		mAssistant = Ui.assistant(mDisplay, "localhost:" + mServer.getPort());
		Ui.logon(mAssistant, "secret");
		// The options row's button that opens the dialog.
		mConfigure = Ui.button(mAssistant.getTabFolder(), "Configure...");
	}

	@After
	public void tearDown() throws Exception
	{
		mDisplay.dispose();
		mServer.close();
	}

	@Test
	public void configureWritesTheOptionsAndTheRowAndTheDialogShowWhatWasSaved() throws Exception
	{
		// Group 1 is the options row.
		Group row = Ui.all(mAssistant.getTabFolder(), Group.class).get(1);
		// Follows from kProperties: FTP flag 1 with specifier ftp, both email fields set, and one
		// VFS entry.
		assertEquals("FTP is Enabled  -  Email is Configured  -  1 Virtual Directories are defined", Ui.details(row));
		final List<Object> seen = new ArrayList<Object>();
		whenOptions(dialog -> {
			// SWT's setSelection fires no selection event, so both radio buttons are set by hand.
			Ui.button(dialog, "Enabled").setSelection(false);
			Ui.button(dialog, "Disabled").setSelection(true);
			// A host without a sender is not kept.
			Ui.all(dialog, Text.class).get(0).setText("mail.example");
			Ui.all(dialog, Text.class).get(1).setText("");
			// Registered before New VFS is pressed, so the editor's steps run once it opens.
			Ui.whenShell(mDisplay, "Edit VFS", () -> {
				Shell vfs = Ui.shell(mDisplay, "Edit VFS");
				List<Text> fields = Ui.all(vfs, Text.class);
				// An empty name, then a name with no path, are each expected to be refused with a
				// message before the entry is accepted.
				fields.get(0).setText("");
				seen.add(Ui.pressExpectingMessage(Ui.button(vfs, "OK")));
				fields.get(0).setText("new");
				seen.add(Ui.pressExpectingMessage(Ui.button(vfs, "OK")));
				fields.get(1).setText("/srv/new");
				// Writable is cleared; Sentinel keeps the state it opens with.
				Ui.button(vfs, "Writable").setSelection(false);
				Ui.press(Ui.button(vfs, "OK"));
			});
			Ui.press(Ui.button(dialog, "New VFS"));
			VfsTableViewer viewer = Ui.all(dialog, VfsTableViewer.class).get(0);
			// Selecting mData.get(0) and pressing Remove drops old, which the reopened dialog
			// confirms by showing new first.
			viewer.mTableViewer.setSelection(new StructuredSelection(viewer.mData.get(0)));
			Ui.press(Ui.button(dialog, "Remove"));
			Ui.press(Ui.button(dialog, "OK"));
		});
		Ui.press(mConfigure);
		assertEquals(Arrays.asList("The name of a VFS may not be blank", "The path of a VFS may not be blank"), seen);

		refresh();
		// Email stays Configured because a host without a sender was not kept.
		assertEquals("FTP is Disabled  -  Email is Configured  -  1 Virtual Directories are defined", Ui.details(row));

		// Opened again it shows what was saved; Cancel writes nothing.
		byte[] saved = Files.readAllBytes(mLocal.toPath());
		seen.clear();
		whenOptions(dialog -> {
			seen.add(Ui.button(dialog, "Disabled").getSelection());
			seen.add(Ui.all(dialog, Text.class).get(0).getText());
			VfsTableViewer viewer = Ui.all(dialog, VfsTableViewer.class).get(0);
			viewer.mTableViewer.setSelection(new StructuredSelection(viewer.mData.get(0)));
			Ui.whenShell(mDisplay, "Edit VFS", () -> {
				Shell vfs = Ui.shell(mDisplay, "Edit VFS");
				Text name = Ui.all(vfs, Text.class).get(0);
				// The name of an existing entry is expected not to be editable.
				seen.addAll(Arrays.asList(name.getText(), name.getEditable()));
				// Expected Sentinel true and Writable false, as saved above.
				seen.add(Ui.button(vfs, "Sentinel").getSelection());
				seen.add(Ui.button(vfs, "Writable").getSelection());
				Ui.press(Ui.button(vfs, "Cancel"));
			});
			Ui.press(Ui.button(dialog, "Edit"));
			// Changed and then cancelled, so the saved Disabled state must survive.
			Ui.button(dialog, "Enabled").setSelection(true);
			Ui.press(Ui.button(dialog, "Cancel"));
		});
		Ui.press(mConfigure);
		assertEquals(Arrays.asList(true, "smtp.example", "new", false, true, false), seen);
		assertArrayEquals(saved, Files.readAllBytes(mLocal.toPath()));

		// Configure is for a stopped service only.
		assertTrue(mConfigure.getEnabled());
		// Starting the service through the tab's setup and refreshing is expected to disable
		// Configure.
		Ui.setup(mAssistant.getActiveTab()).startStop();
		refresh();
		assertFalse(mConfigure.getEnabled());
	}

	@Test
	public void setUsernamePasswordRefusesBlanksAndAMismatchThenChangesTheAccount() throws Exception
	{
		final List<String> seen = new ArrayList<String>();
		whenOptions(dialog -> {
			Ui.whenShell(mDisplay, "Edit Username/Password", () -> {
				Shell editor = Ui.shell(mDisplay, "Edit Username/Password");
				List<Text> fields = Ui.all(editor, Text.class);
				Button ok = Ui.button(editor, "OK");
				// With all fields empty the username is refused first.
				seen.add(Ui.pressExpectingMessage(ok));
				fields.get(0).setText("boss");
				seen.add(Ui.pressExpectingMessage(ok));
				// Fields 1 and 2 are the password and its confirmation; they differ here, so the
				// mismatch message is expected.
				fields.get(1).setText("new1");
				fields.get(2).setText("new2");
				seen.add(Ui.pressExpectingMessage(ok));
				fields.get(2).setText("new1");
				// Matching passwords yield no message, and the account changes even though the
				// Options dialog is then cancelled.
				seen.add(Ui.pressExpectingMessage(ok));
			});
			Ui.press(Ui.button(dialog, "Set Username/Password"));
			Ui.press(Ui.button(dialog, "Cancel"));
		});
		Ui.press(mConfigure);

		assertEquals(Arrays.asList("The Username may not be blank", "The Password may not be blank",
			"The passwords entered did not match", null), seen);
		// A new setup, built with null as its second argument, checks credentials on the server:
		// the old pair fails and the new one passes.
		MGSysMon next = new MediaRichSetup("localhost:" + mServer.getPort(), null).getSysMon();
		assertFalse(next.validateCredentials(new Credentials("admin", "secret")));
		assertTrue(next.validateCredentials(new Credentials("boss", "new1")));
	}

	// Runs action on the Configure... dialog once it is open.
	private void whenOptions(final java.util.function.Consumer<Shell> action)
	{
		// options() is looked up again when the action runs, so the action gets the shell that is
		// open at that moment.
		Ui.when(mDisplay, () -> options() != null, () -> action.accept(options()));
	}

	/**
	 * Returns the visible, undisposed shell that holds the Set Username/Password button, which
	 * marks the Configure... dialog, or null while it isn't open.
	 */
	private Shell options()
	{
		for (Shell s : mDisplay.getShells())
		{
			if (!s.isDisposed() && s.isVisible() && Ui.button(s, "Set Username/Password") != null)
			{
				return s;
			}
		}
		return null;
	}

	// A status refresh, as the refresh thread and the main window's timer make it.
	private void refresh() throws Exception
	{
		// The status is fetched from the server first, and the tab is updated from it after.
		Ui.setup(mAssistant.getActiveTab()).updateStatus();
		mAssistant.getActiveTab().update();
	}
}
