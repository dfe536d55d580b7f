/*
 * Starts the setup assistant. When MRSetupAssistant.log already exists in the temp directory and
 * is writable, logging goes there at debug level; otherwise it goes to the console at info level.
 * Any failure while setting up logging ends the program before the window opens.
 */
package com.zenvonor.MediaRich.MRSetup;

import com.zenvonor.util.FileEx;
import com.zenvonor.util.Logger;

import org.apache.log4j.Level;
import org.eclipse.swt.widgets.Display;

public class Main
{
	public static void main(String[] args)
	{
		try
		{
			Logger.configViaJFig();

			FileEx f = new FileEx(System.getProperty("java.io.tmpdir", "/tmp") + "/MRSetupAssistant.log");
			if (f.isFile() && f.canWrite())
			{
				Logger.getRootLogger().setLevel(Level.DEBUG);
				Logger.appendDests(f.getAbsolutePath());
			}
			else
			{
				Logger.getRootLogger().setLevel(Level.INFO);
				Logger.appendDests("console");
			}
		}
		catch (Exception ex)
		{
			return;
		}

		Display display = new Display();
		Assistant assistant = new Assistant(display);
		assistant.open();
		display.dispose();
	}
}
