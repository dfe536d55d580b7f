/*
 * Checks how OptionsConfig.ConfigInfo reads and writes the FTP, email and virtual file system
 * options. Each test writes local.properties in the server's folder and builds a ConfigInfo from
 * it through read; to save, it calls the private writeProperties by reflection and reads the file
 * back with text. The properties text alternates key lines and value lines.
 */
package com.zenvonor.MediaRich.MRSetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

/**
 * The rules of the options that the Configure... dialog edits, read from and saved to the server
 * stand-in.
 */
public class ConfigInfoTest
{
	/**
	 * Key prefixes for the FTP table and for the virtual file system entries.
	 */
	static final String kFtp = "local.filesystem.fsnet.ftp.";
	static final String kVfs = "local.virtualfilesystem.";

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private Display mDisplay;
	private StandInServer mServer;
	private File mLocal;
	private OptionsConfig mConfig;

	@Before
	public void setUp() throws Exception
	{
		File folder = mTemp.newFolder();
		mServer = Ui.standIn(folder);
		mLocal = new File(folder, "local.properties");
		mDisplay = new Display();
		// mConfig is the outer instance from which each ConfigInfo is built with mConfig.new.
		mConfig = new OptionsConfig(Ui.loggedOn(mServer), new Shell(mDisplay), null);
	}

	@After
	public void tearDown() throws Exception
	{
		mDisplay.dispose();
		mServer.close();
	}

	@Test
	public void ftpCountsAsEnabledOnlyWithFtpASpecifierAndNotDisabled() throws Exception
	{
		// FTP counts as enabled with the ftp flag true or 1 and specifier ftp; a flag of 0, an
		// empty specifier or disabled set to 1 each turns it off.
		assertTrue(read(kFtp + "ftp\ntrue\n" + kFtp + "specifier\nftp\n").isFtpEnabled());
		assertFalse(read(kFtp + "ftp\n0\n" + kFtp + "specifier\nftp\n").isFtpEnabled());
		assertFalse(read(kFtp + "ftp\n1\n" + kFtp + "specifier\n\n").isFtpEnabled());
		OptionsConfig.ConfigInfo info = read(kFtp + "ftp\n1\n" + kFtp + "specifier\nftp\n" + kFtp + "disabled\n1\n");
		assertFalse(info.isFtpEnabled());

		// Disabling with no FTP table writes no FTP keys.
		info = read("local.emailer.smtpServer\nsmtp.example\n");
		info.setFtpEnabled(false);
		save(info);
		// No key or value in the saved file contains ftp.
		assertFalse(text().contains("ftp"));
	}

	@Test
	public void emailDataIsKeptOnlyWithBothFields() throws Exception
	{
		OptionsConfig.ConfigInfo info = read("local.emailer.smtpServer\nsmtp.example\n");
		assertFalse(info.isEmailerConfigured());
		// A call with either field empty leaves both the stored host and the sender unchanged.
		info.setEmailData("mail.example", "");
		info.setEmailData("", "media@example");
		assertEquals("smtp.example", info.getSmtpServer());
		assertEquals("", info.getFromAddress());
		info.setEmailData("mail.example", "media@example");
		assertTrue(info.isEmailerConfigured());
	}

	@Test
	public void aDroppedVfsIsBlankedAndLeftOutAndSentinelAndWritableSurviveASave() throws Exception
	{
		// Two entries, a and b, each with a path.
		OptionsConfig.ConfigInfo info = read(kVfs + "a.path\n/srv/a\n" + kVfs + "b.path\n/srv/b\n");
		assertEquals(2, info.countVfsEntries());
		info.getVfsList().removeIf(vfs -> vfs.getName().equals("b"));
		OptionsConfig.VfsInfo a = info.getVfsList().get(0);
		a.setSentinel(false);
		a.setWritable(false);
		// updateVfsList is called after the list is edited and before saving.
		info.updateVfsList();
		save(info);

		// b is written back with an empty value rather than dropped from the file, and on the next
		// read it is not counted.
		assertTrue(text().contains(kVfs + "b.path\n\n"));
		// Reads again from the saved file.
		info = mConfig.new ConfigInfo(false);
		assertEquals(1, info.countVfsEntries());
		a = info.getVfsList().get(0);
		assertEquals("a", a.getName());
		assertFalse(a.getSentinel());
		assertFalse(a.getWritable());
	}

	// The options as the dialog reads them, with these properties on the server.
	private OptionsConfig.ConfigInfo read(String properties) throws Exception
	{
		Files.write(mLocal.toPath(), properties.getBytes(StandardCharsets.UTF_8));
		return mConfig.new ConfigInfo(false);
	}

	// Writes the options to the server, as OK in the dialog does.
	private static void save(OptionsConfig.ConfigInfo info) throws Exception
	{
		// writeProperties is private, so it is looked up and opened by reflection; invoke wraps
		// anything it throws in an InvocationTargetException.
		Method write = OptionsConfig.ConfigInfo.class.getDeclaredMethod("writeProperties");
		write.setAccessible(true);
		write.invoke(info);
	}

	private String text() throws Exception
	{
		// The saved file, decoded as UTF-8.
		return new String(Files.readAllBytes(mLocal.toPath()), StandardCharsets.UTF_8);
	}
}
