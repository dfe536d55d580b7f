package com.zenvonor.MediaRich.MRSetup;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/**
 * Runs in a JVM of its own, whose preferences folder can't be made, so that every flush fails.
 */
public class AssistantPreferencesStoreTest
{
	@Test
	public void theWindowOpensWhenThePreferencesCanNotBeSaved() throws Exception
	{
		File notAFolder = File.createTempFile("prefs", ".file");
		notAFolder.deleteOnExit();
		System.setProperty("java.util.prefs.userRoot", notAFolder.getPath());
		Display display = new Display();
		try
		{
			Assistant assistant = new Assistant(display);
			assertEquals(0, assistant.getTabFolder().getItemCount());
		}
		finally
		{
			display.dispose();
		}
	}
}
