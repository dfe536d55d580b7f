/*
 * Shows a status row summarizing FTP, email and virtual directory settings, and opens an editing
 * dialog from its button. ConfigInfo pulls the server's properties through MGSysMon into an
 * MRProperties tree, exposes typed getters and setters over known keys, and writes the whole tree
 * back through setProperties. VfsInfo models one virtual directory parsed from keys of the form
 * local.virtualfilesystem.<name>.<attribute>. update() builds a fresh quick-read ConfigInfo for
 * the summary text. doConfig() reads everything, lets the dialog edit it, and writes it back only
 * when the dialog reports completion.
 */
package com.zenvonor.MediaRich.MRSetup;

import com.zenvonor.util.api.sysmon.MGPropertyElement;
import com.zenvonor.util.api.sysmon.MGSysMon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class OptionsConfig extends Config
{

	static class VfsInfo implements Comparable
	{
		/**
		 * Each leaf in a directory's table is fed through setProperty, so the name comes from the
		 * element keys. A nested table here fails the cast with ClassCastException.
		 */
		VfsInfo(MRProperties props)
		{
			for (Object obj : props.values())
			{
				// every value of a virtual directory table is expected to be a property element
				MGPropertyElement elem = (MGPropertyElement) obj;
				this.setProperty(elem);
			}
		}

		VfsInfo(String name)
		{
			mName = name;
		}

		void setProperty(MGPropertyElement elem)
		{
			Pattern p;
			Matcher m;
			// Group 1 is the directory name and group 2 the attribute;
			// "local.virtualfilesystem.images.path" gives name "images" and attribute "path". The
			// prefix must match case-sensitively while attribute names do not, and unrecognised
			// attributes are dropped without notice.
			p = Pattern.compile("^local\\.virtualfilesystem\\.([^.]+)\\.(.*)");
			m = p.matcher(elem.getKey());
			if (m.matches())
			{
				mName = m.group(1);
				String attribute = m.group(2);
				if (attribute.equalsIgnoreCase("path"))
				{
					mPath = elem.getValue();
				}
				else if (attribute.equalsIgnoreCase("sentinel"))
				{
					String value = elem.getValue();
					// Only "1" or any casing of "true" sets the flag; anything else, including an
					// empty value, clears it.
					mSentinel = "1".equals(value) || "true".equalsIgnoreCase(value);
				}
				else if (attribute.equalsIgnoreCase("writable"))
				{
					String value = elem.getValue();
					mWritable = "1".equals(value) || "true".equalsIgnoreCase(value);
				}
			}
			else
			{
				System.out.println("Called VfsInfo.setProperty with bad value");
			}
		}

		void setName(String name)
		{
			mName = name;
		}

		String getName()
		{
			return mName;
		}

		String getPath()
		{
			return mPath;
		}

		void setPath(String path)
		{
			mPath = path;
		}

		boolean getSentinel()
		{
			return mSentinel;
		}

		boolean getWritable()
		{
			return mWritable;
		}

		void setSentinel(boolean sentinel)
		{
			mSentinel = sentinel;
		}

		void setWritable(boolean writable)
		{
			mWritable = writable;
		}

		/**
		 * Orders by name only, which the sorts in updateVfsList rely on.
		 */
		public int compareTo(Object obj)
		{
			VfsInfo vfsInfo = (VfsInfo) obj;
			return mName.compareTo(vfsInfo.mName);
		}

		private String mName = "";
		private String mPath = "";
		/**
		 * New directories default to sentinel and writable when no such attribute is read.
		 */
		private boolean mSentinel = true;
		private boolean mWritable = true;
	}

	class ConfigInfo
	{
		// Mailer keys
		private static final String KEY_MAILER = "local.emailer";
		private static final String KEY_MAILER_FROM_ADDRESS = "local.emailer.fromAddress";
		private static final String KEY_MAILER_SMTP_SERVER = "local.emailer.smtpServer";

		// ftp keys
		private static final String KEY_FTP_TABLE = "local.filesystem.fsnet.ftp";
		private static final String KEY_FTP_FTP = KEY_FTP_TABLE + ".ftp";
		private static final String KEY_FTP_SPECIFIER = KEY_FTP_TABLE + ".specifier";
		private static final String KEY_FTP_DISABLED = KEY_FTP_TABLE + ".disabled";

		// virtualfilesystem keys
		private static final String KEY_VFS = "local.virtualfilesystem";

		public ConfigInfo(boolean quickRead)
		{
			mProps = new MRProperties();
			readProperties(quickRead);
		}

		public String getSmtpServer()
		{
			MGPropertyElement elem = mProps.getPropertyValue(KEY_MAILER_SMTP_SERVER);
			return elem == null ? "" : elem.getValue();
		}

		/**
		 * Both values must be non-empty; otherwise neither is written and the current settings
		 * stay.
		 */
		public void setEmailData(String mailServer, String emailaddress)
		{
			if (mailServer.length() != 0 && emailaddress.length() != 0)
			{
				mProps.setProperty(KEY_MAILER_SMTP_SERVER, mailServer);
				mProps.setProperty(KEY_MAILER_FROM_ADDRESS, emailaddress);
			}
		}

		public String getFromAddress()
		{
			MGPropertyElement elem = mProps.getPropertyValue(KEY_MAILER_FROM_ADDRESS);
			return elem == null ? "" : elem.getValue();
		}

		public boolean isFtpEnabled()
		{
			boolean ret = false;
			MRProperties prop = mProps.getPropertyTable(KEY_FTP_TABLE, false);
			if (prop != null)
			{
				// Enabled needs ftp true, a non-empty specifier and disabled not true; a missing
				// table means disabled.
				ret = prop.getPropertyBoolean("ftp") && prop.propertyExists("specifier") && !prop.getPropertyBoolean("disabled");
			}
			return ret;
		}

		public void setFtpEnabled(boolean enable)
		{
			if (enable)
			{
				mProps.setProperty(KEY_FTP_FTP, "1");
				mProps.setProperty(KEY_FTP_SPECIFIER, "ftp");
				mProps.setProperty(KEY_FTP_DISABLED, "0");
			}
			else
			{
				// Disabling only marks an existing FTP table, so no FTP keys are created when none
				// were configured.
				MRProperties prop = mProps.getPropertyTable(KEY_FTP_TABLE, false);
				if (prop != null)
				{
					mProps.setProperty(KEY_FTP_DISABLED, "1");
				}
			}
		}

		public boolean isEmailerConfigured()
		{
			boolean ret = false;
			MRProperties prop = mProps.getPropertyTable(KEY_MAILER, false);
			if (prop != null)
			{
				ret = prop.propertyExists("smtpServer") && prop.propertyExists("fromAddress");
			}

			return ret;
		}

		public int countVfsEntries()
		{
			ArrayList<VfsInfo> vec = getVfsList();
			int ret = 0;
			if (vec != null)
			{
				ret = vec.size();
			}
			return ret;
		}

		public ArrayList<VfsInfo> getVfsList()
		{
			return mVfsList;
		}

		/**
		 * Writes every entry of mVfsList into the properties, then blanks each directory still
		 * present in the properties but no longer listed by name, setting its path to empty and
		 * sentinel to false. An empty path makes makeVfsList skip that directory, so it drops out
		 * of later lists while its keys remain for writing back.
		 */
		public void updateVfsList()
		{
			ArrayList<VfsInfo> vec = mVfsList;
			ArrayList<VfsInfo> list = makeVfsList();

			// sort the original lists
			Collections.sort(list);
			// Both lists are sorted in place, which also reorders mVfsList itself.
			Collections.sort(vec);

			// go through the original list
			// fixing up what is expected to be there
			for (int i = 0; i < vec.size(); i++)
			{
				VfsInfo info = vec.get(i);
				String st = KEY_VFS + "." + info.mName;
				mProps.setProperty(st + ".path", info.mPath);
				mProps.setProperty(st + ".sentinel", info.getSentinel() ? "true" : "false");
				mProps.setProperty(st + ".writable", info.getWritable() ? "true" : "false");
			}

			// go through the new list
			// if any of the items are not in the modified list
			// make sure to have a blank item for it as well
			for (int i = 0; i < list.size(); i++)
			{
				VfsInfo info = list.get(i);
				boolean found = false;
				for (int j = 0; j < vec.size(); j++)
				{
					VfsInfo other = vec.get(j);
					if (info.mName.equals(other.mName))
					{
						found = true;
						break;
					}
				}
				if (!found)
				{
					String st = KEY_VFS + "." + info.mName;
					mProps.setProperty(st + ".path", "");
					mProps.setProperty(st + ".sentinel", "false");

				}
			}
		}

		/**
		 * Builds one VfsInfo per subtable under local.virtualfilesystem and keeps only those with
		 * a non-empty path. Leaves sitting directly in that table are skipped.
		 */
		private ArrayList<VfsInfo> makeVfsList()
		{
			ArrayList<VfsInfo> list = new ArrayList<VfsInfo>();
			MRProperties prop = mProps.getPropertyTable(KEY_VFS, false);
			if (prop != null)
			{
				Iterator<Object> iter = prop.values().iterator();
				while (iter.hasNext())
				{
					Object obj = iter.next();
					if (!(obj instanceof MRProperties))
						continue;
					prop = (MRProperties) obj;
					VfsInfo info = new VfsInfo(prop);
					if (!info.mPath.equals(""))
					{
						list.add(info);
					}
				}
			}
			return list;
		}

		/**
		 * Serializes the whole tree, including entries that were read but not changed, and sends
		 * it to the server in one call.
		 */
		private void writeProperties()
		{
			StringBuffer sb = new StringBuffer();
			mProps.buildPropertiesString(sb);
			mMediaRichSetup.getSysMon().setProperties(sb.toString(), false, true);
		}

		/*
		 * Only call this method at the beginning. Otherwise, previous changes that have not been written will be lost.
		 */
		private void readProperties(boolean quickRead)
		{
			MGSysMon mon = mMediaRichSetup.getSysMon();
			String mask = null;
			if (quickRead)
			{
				// properties that we care about
				mask = "^local.filesystem\\.fsnet\\.ftp\\.,^local.emailer\\.,^local.virtualfilesystem\\.";
			}

			// read relevant properties
			Enumeration props = mon.getProperties(false, true, mask);
			// When the monitor returns nothing, mVfsList stays null and countVfsEntries reports 0.
			if (props != null)
			{
				mProps.loadProperties(props);

				// read the virtual file system entries
				mVfsList = makeVfsList();
			}
		}

		private MRProperties mProps;

		ArrayList<VfsInfo> mVfsList = null;
	};

	public OptionsConfig(MediaRichSetup mediaRichSetup, Composite composite, Control previousControl)
	{
		super(mediaRichSetup, composite, "Options Status", false, "Configure...", "Blech", previousControl);
		update();
	}

	protected void doButtonPress()
	{
		doConfig();
	}

	protected void update()
	{
		try
		{
			if (mDisabled)
			{
				return;
			}
			if (!mMediaRichSetup.isConnected())
			{
				setDetails("Could not connect to the Server");
				setOK(false);
				setButtonEnabled(false);
			}
			else
			{
				setDetails(makeDetails());
				setOK(true);
				// Editing is offered only while connected and while the server is not running.
				setButtonEnabled(!mMediaRichSetup.isMGRunning());
			}
			mComposite.layout();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			setDetails(ex.toString());
			setOK(false);
			setButtonEnabled(false);
			mDisabled = true;
		}
	}

	private String makeDetails()
	{
		ConfigInfo cInfo;
		String detailsMsg = "";

		try
		{
			// A failure to read the properties yields a fixed message, and update() still marks
			// the row OK.
			cInfo = new ConfigInfo(true);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			return "Could not contact the System Monitor";
		}

		detailsMsg += "FTP is " + (cInfo.isFtpEnabled() ? "Enabled" : "Disabled");
		detailsMsg += "  -  ";
		detailsMsg += "Email is " + (cInfo.isEmailerConfigured() ? "Configured" : "Unconfigured");
		detailsMsg += "  -  ";
		// A result reads like "FTP is Enabled  -  Email is Unconfigured  -  2 Virtual Directories
		// are defined".
		detailsMsg += Integer.toString(cInfo.countVfsEntries()) + " Virtual Directories are defined";

		return detailsMsg;
	}

	private void doConfig()
	{
		ConfigInfo cInfo;
		OptionsConfigDialog optDialog;
		boolean completed;
		try
		{
			cInfo = new ConfigInfo(false);
			optDialog = new OptionsConfigDialog(mComposite.getShell());
			completed = optDialog.open(cInfo, mMediaRichSetup);
			if (completed)
			{
				// Re-applying the current state rewrites all three FTP keys when enabled, or just
				// the disabled flag when a table exists. This way the written properties hold a
				// consistent FTP block.
				cInfo.setFtpEnabled(cInfo.isFtpEnabled()); // automatically update FTP if it's enabled or disabled
				cInfo.writeProperties();
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
}
