/*
 * Wraps one MGSysMon connection to the server and gives the setup panels simple queries and
 * actions on it. A daemon thread started by the constructor calls updateStatus every five seconds.
 * That call refreshes the server statistics and the cached license status, then bumps a change
 * counter that callers can poll through getStatusChangedToken. License checks read only the cached
 * text, so they reflect the last poll rather than asking the server directly.
 */
package com.zenvonor.MediaRich.MRSetup;

import com.zenvonor.util.FileEx;
import com.zenvonor.util.api.sysmon.MGSysMon;

import java.io.IOException;

public class MediaRichSetup
{
	// constants
	static final int kLicenseFile_OK = 0;
	static final int kLicenseFile_Error = 1;
	static final int kLicenseFile_Unreadable = 2;
	static final int kLicenseFile_Invalid = 3;
	static final int kLicenseFile_WrongProduct = 4;
	static final int kLicenseFile_WrongVersion = 5;
	static final int kLicenseFile_NotFound = 6;

	static final String kMediaRichRoot = "/Library/MediaRich";
	static final String kLocalPropsPath = "Properties/local.properties";
	static final String kSharedPropsPath = "Properties/global.properties";
	static final String kLicenseFilePath = "Properties/license.bin";
	static final String kMRAdmin = "/Library/MediaRich/Admin/Bin/Tools/MRStartStop";

	static final int kRunning_No = 0;
	static final int kRunning_Startup = 1;
	static final int kRunning_Yes = 2;

	static final int kStatsUpdateInterval = 5 * 1000; // in milliseconds

	// member values

	private volatile int mStatusChangedToken = 0;
	/**
	 * Cached license status: null or empty means a valid license, and any other text is the
	 * problem to show. Until the first poll finishes it holds this placeholder, so
	 * isLicenseInstalled reports false.
	 */
	private String mLicenseStatus = "Contacting MediaRich Server...";

	private MGSysMon mSysMon;

	// -----------------------------------------------------------

	/**
	 * Runnable used by a secondary thread that periodically refreshes the server statistics.
	 */
	class UpdateStats implements Runnable
	{
		public void run()
		{
			// An interrupt is swallowed and the loop carries on. The thread ends only with the
			// JVM, which its daemon status allows.
			while (true)
			{
				try
				{
					Thread.sleep(MediaRichSetup.kStatsUpdateInterval);
					updateStatus();
				}
				catch (InterruptedException e)
				{
					//NOPMD - do nothing
				}
				catch (Exception e)
				{
					System.out.println(e.getMessage());
				}
			}
		}
	}
	
	// -----------------------------------------------------------
	
	MediaRichSetup(String serverURL, Credentializer cred)
	{
		mSysMon = new MGSysMon(serverURL, cred);
		mSysMon.setPrintStackOnException(false);
		
		Thread updateThread = new Thread(new UpdateStats());
		updateThread.setDaemon(true);
		updateThread.start();
	}

	boolean ensureCredentials()
	{
		return mSysMon.ensureCredentials() != null;
	}

	boolean isConnected()
	{
		boolean ok = true;
		try
		{
			ok = (mSysMon.getStatus() != 3);
		}
		catch (Exception e)
		{
			ok = false;
		}
		return ok;
	}

	void updateStatus()
	{
		try
		{
			mSysMon.updateStats();
			mLicenseStatus = mSysMon.checkLicense();
		}
		catch (Exception ex)
		{
			System.out.println(ex.getMessage());
		}
		finally
		{
			// Counted in finally so that even a failed poll changes the token and watchers refresh
			// their display.
			mStatusChangedToken++;
		}
	}

	int getStatusChangedToken()
	{
		return mStatusChangedToken;
	}

	void clearLogFile(boolean isScriptErrorLog, String logName)
	{
		mSysMon.clearLogFile(isScriptErrorLog, logName);
	}
	
	void startStop()
	{
		try
		{
			// Errors from the status query and from the control call are both swallowed here.
			boolean isRunning = getMGRunningState() != kRunning_No;
			mSysMon.controlService(isRunning ? 1 : 0);
		}
		catch(Exception e)
		{
			// do nothing
		}
	}
	
	int getMGRunningState()
	{
		// Only a status of 0 counts as running; every other status maps to kRunning_No.
		return (mSysMon.getStatus() == 0) ? kRunning_Yes : kRunning_No;
	}

	boolean isMGRunning()
	{
		return getMGRunningState() == kRunning_Yes;
	}
	
	boolean isApacheRunning()
	{
		return false;
	}

	String installLicenseFile(String fileName) throws InsufficientPermissionException, IOException,
			IllegalAccessException
	{
		FileEx file = new FileEx(fileName);
		byte[] license = file.readBinary();
		
		return mSysMon.installLicense(license);
	}

	String getInstalledVersion()
	{
		return  mSysMon.getVersion();
	}

	boolean isLicenseInstalled(StringBuffer licenseStatus) throws CorruptPropertiesFileException,
			UnexpectedMediaRichSetupException, IOException, IllegalAccessException, InterruptedException
	{
		if (licenseStatus != null)
		{
			// Appends rather than replaces, so the caller should pass an empty buffer.
			licenseStatus.append(mLicenseStatus);
		}
		return mLicenseStatus == null || mLicenseStatus.length() == 0;
	}

	boolean isLicenseInstalled() throws CorruptPropertiesFileException, UnexpectedMediaRichSetupException,
		IOException, IllegalAccessException, InterruptedException
	{
		return isLicenseInstalled(null);
	}

	String getLogFile(boolean isScriptErrorLog, String logName)
	{
		return mSysMon.getLogFile(isScriptErrorLog, logName);
	}
	
	MGSysMon getSysMon()
	{
		return mSysMon;
	}
}
