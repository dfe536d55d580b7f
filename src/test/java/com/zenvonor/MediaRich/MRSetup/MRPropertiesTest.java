/*
 * Tests MRProperties lookups, removal and the text it writes, the last by sending that text
 * through a server's MGSysMon and reading it back. Keys are dotted paths compared without regard
 * to case. A later setProperty whose key differs only in case replaces the value but keeps the
 * first key's spelling, as the first test checks.
 */
package com.zenvonor.MediaRich.MRSetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenvonor.util.api.sysmon.MGPropertyElement;
import com.zenvonor.util.api.sysmon.MGSysMon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MRPropertiesTest
{
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	@Test
	public void lookupsIgnoreCaseAndGoThroughTheTables()
	{
		MRProperties props = new MRProperties();
		props.setProperty("Local.Emailer.smtpServer", "smtp.example");
		props.setProperty("local.EMAILER.smtpserver", "mail.example");
		props.setProperty("local.ftp.disabled", "TRUE");

		assertEquals("mail.example", props.getPropertyString("LOCAL.emailer.SMTPSERVER"));
		assertEquals("Local.Emailer.smtpServer", props.getPropertyValue("local.emailer.smtpserver").getKey());
		// A missing key reads as an empty string through getPropertyString, but as null through
		// getPropertyValue.
		assertEquals("", props.getPropertyString("local.emailer.fromAddress"));
		assertNull(props.getPropertyValue("remote.emailer.smtpServer"));
		assertTrue(props.getPropertyTable("local.Emailer", false).propertyExists("SMTPServer"));
		// TRUE counts as true, and a missing key counts as false.
		assertTrue(props.getPropertyBoolean("local.ftp.disabled"));
		assertFalse(props.getPropertyBoolean("local.ftp.ftp"));
		// Passing true creates the missing table, so the later lookup with false finds it.
		assertNull(props.getPropertyTable("local.mailer", false));
		assertNotNull(props.getPropertyTable("local.mailer", true));
		assertNotNull(props.getPropertyTable("local.mailer", false));
	}

	@Test
	public void aRemovedPropertyIsNotWrittenBack()
	{
		MRProperties props = new MRProperties();
		props.setProperty("local.a.x", "1");
		props.setProperty("local.a.y", "2");

		// removeProperty ignores case and returns the removed element; the missing key on the next
		// line returns null.
		assertEquals("1", ((MGPropertyElement) props.removeProperty("LOCAL.A.X")).getValue());
		assertNull(props.removeProperty("local.b.x"));
		StringBuffer text = new StringBuffer();
		props.buildPropertiesString(text);
		assertFalse(text.toString().contains("local.a.x"));
		// Each key and its value are written on lines of their own.
		assertTrue(text.toString().contains("local.a.y\n2\n"));
	}

	@Test
	public void theWrittenTextReadsBackFromTheServerAndAMaskPicksKeys() throws Exception
	{
		MGSysMon sysMon = Ui.loggedOn(Ui.standIn(mTemp.newFolder())).getSysMon();
		MRProperties props = new MRProperties();
		props.setProperty("local.emailer.smtpServer", "smtp.example");
		// An empty value is written and read back as empty, not dropped.
		props.setProperty("local.virtualfilesystem.gone.path", "");
		props.setProperty("top", "level");
		StringBuffer text = new StringBuffer();
		props.buildPropertiesString(text);
		sysMon.setProperties(text.toString(), false, true);

		MRProperties read = new MRProperties();
		read.loadProperties(sysMon.getProperties(false, true, null));
		assertEquals("smtp.example", read.getPropertyString("local.emailer.smtpServer"));
		assertEquals("", read.getPropertyValue("local.virtualfilesystem.gone.path").getValue());
		assertTrue(read.getPropertyValue("top").existing());
		// The mask holds two patterns joined by a comma, and both the emailer key and top match;
		// keys() sorts them.
		assertEquals(Arrays.asList("local.emailer.smtpServer", "top"), keys(sysMon.getProperties(false, true, "^local.emailer\\.,^top")));
		// With the first two flags swapped, none of the keys written above come back.
		assertEquals(0, keys(sysMon.getProperties(true, false, null)).size());
	}

	/**
	 * Collects each element's key and sorts them in natural order, so the assertions don't depend
	 * on enumeration order.
	 */
	private static List<String> keys(Enumeration elements)
	{
		List<String> keys = new ArrayList<String>();
		while (elements.hasMoreElements())
		{
			keys.add(((MGPropertyElement) elements.nextElement()).getKey());
		}
		keys.sort(null);
		return keys;
	}
}
