/*
 * Drives the license row of the setup window. update() reads connection, running and license state
 * from MediaRichSetup and sets the button text, details and OK mark. doButtonPress() lets the user
 * pick a .bin file and hands it to MediaRichSetup.installLicenseFile. An exception inside update()
 * leaves the row in a disabled error state, and every later update() call returns at once.
 */
package com.zenvonor.MediaRich.MRSetup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;

public class LicenseFileConfig extends Config
{
	public LicenseFileConfig(MediaRichSetup mediaRichSetup, Composite composite, Control previousControl)
	{
		super(mediaRichSetup, composite, "License File", true, "", "", previousControl);
		update();
	}

	protected void doButtonPress()
	{
		FileDialog dialog = new FileDialog(mComposite.getShell(), SWT.OPEN);
		dialog.setText("Select the 'license.bin' file you received from Acme Imaging");
		dialog.setFilterPath(System.getProperty("user.home") + "/Desktop");
		dialog.setFileName("license.bin");
		{
			String[] filterExtensions = { "*.bin" };
			dialog.setFilterExtensions(filterExtensions);
			String[] filterNames = {"MediaRich License Files (*.bin)"};
			dialog.setFilterNames(filterNames);
		}
		String fileName = dialog.open();
		
		if (fileName != null)
		{
			try
			{
				// installLicenseFile answers with a status text. Null or empty means the server
				// accepted the license; any other text is thrown here so the same
				// notifyUserOfException path reports it.
				String cookie = mMediaRichSetup.installLicenseFile(fileName);	
				if (cookie != null && cookie.length() > 0)
				{
					throw new Exception("Invalid License File: " + cookie);
				}
			}
			catch (Exception ex)
			{
				notifyUserOfException(ex);	
			}
		}
	}

	protected void update()
	{
		try
		{
			if (mDisabled)
			{
				return;
			}
			StringBuffer licenseStatus = new StringBuffer();
			// The button starts enabled only while the server is not running, and the disconnected
			// branch then turns it off either way.
			setButtonEnabled(!mMediaRichSetup.isMGRunning());
			if (!mMediaRichSetup.isConnected())
			{
				setButtonText("Install a New License File");
				setDetails("Could not connect to the Server");
				setOK(false);
				setButtonEnabled(false);
			}
			else if (mMediaRichSetup.isLicenseInstalled(licenseStatus))
			{
				setButtonText("Install a New License File");
				setDetails("A valid license file is installed");
				setOK(true);
			}
			else
			{
				setButtonText("Install a License File");
				setDetails(licenseStatus.toString());
				setOK(false);
			}
			mComposite.layout();
		}
		catch (Exception ex)
		{
			setButtonText("Install a New License File");
			setDetails(ex.toString());
			setOK(false);
			setButtonEnabled(false);
			mDisabled = true;
		}
	}
}
