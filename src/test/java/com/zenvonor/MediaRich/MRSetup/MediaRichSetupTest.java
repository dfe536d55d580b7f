package com.zenvonor.MediaRich.MRSetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenvonor.util.api.sysmon.Credentials;
import com.zenvonor.util.api.sysmon.MGSysMon;

import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

/**
 * The rules under the tab's rows: the status codes, a refused account and a server that can't be
 * reached.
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
	public void aRefusedAccountIsFalseAndAServerThatCantBeReachedThrows() throws Exception
	{
		StandInServer server = Ui.standIn(mTemp.newFolder());
		MGSysMon sysMon = new MediaRichSetup("localhost:" + server.getPort(), null).getSysMon();
		assertFalse(sysMon.validateCredentials(new Credentials("admin", "Secret")));
		assertFalse(sysMon.validateCredentials(new Credentials("Admin", "secret")));

		server.close();
		try
		{
			sysMon.validateCredentials(new Credentials("admin", "secret"));
			fail("validated without a server");
		}
		catch (IOException expected)
		{
		}
	}
}
