/*
 * Drives MediaRichSetup directly against a server from Ui.standIn, without any window. getStatus
 * is read after each updateStatus: the test expects 1 while connected with the service stopped, 0
 * once startStop starts it, and 3 after the server is closed, when isConnected and isMGRunning are
 * both false.
 */
package com.zenvonor.MediaRich.MRSetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

/**
 * The rules under the tab's rows: the status codes, a server that can't be reached and a refused
 * request.
 */
public class MediaRichSetupTest
{
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	@Test
	public void theStatusFollowsTheServiceAndIsThreeOnceTheServerIsGone() throws Exception
	{
		StandInServer server = Ui.standIn(mTemp.newFolder());
		MediaRichSetup setup = Ui.loggedOn(server);

		setup.updateStatus();
		assertEquals(1, setup.getSysMon().getStatus());
		assertTrue(setup.isConnected());
		assertFalse(setup.isMGRunning());
		setup.startStop();
		setup.updateStatus();
		assertEquals(0, setup.getSysMon().getStatus());
		assertTrue(setup.isMGRunning());

		server.close();
		setup.updateStatus();
		assertEquals(3, setup.getSysMon().getStatus());
		assertFalse(setup.isConnected());
		assertFalse(setup.isMGRunning());
	}

	@Test
	public void aRefusedRequestIsARefusalNotALostConnection() throws Exception
	{
		StandInServer server = Ui.standIn(mTemp.newFolder());
		MediaRichSetup setup = Ui.loggedOn(server);
		setup.updateStatus();
		// Another client changes the account, so this one's requests are refused.
		Ui.loggedOn(server).getSysMon().setCredentials("boss", "other");

		try
		{
			setup.getSysMon().checkLicense();
			fail("answered with a changed account");
		}
		catch (SecurityException expected)
		{
		}
		setup.updateStatus();
		assertEquals(1, setup.getSysMon().getStatus());
		assertTrue(setup.isConnected());
	}
}
