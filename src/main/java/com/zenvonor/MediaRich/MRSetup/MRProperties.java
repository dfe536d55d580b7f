/*
 * Holds configuration properties as a tree of maps. Each dot-separated key segment, lower-cased,
 * selects a nested MRProperties table, and the last segment maps to an MGPropertyElement leaf.
 * setProperty and loadProperties fill the tree, and the getters walk it the same way.
 * buildPropertiesString flattens it back into alternating key and value lines for writing.
 * Segments are lower-cased both when stored and when looked up, so keys match case-insensitively.
 */
package com.zenvonor.MediaRich.MRSetup;

import com.zenvonor.util.api.sysmon.MGPropertyElement;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

public class MRProperties extends HashMap
{
	private static final long serialVersionUID = 0L;	// serial version id

	
	public MRProperties()
	{
		this(null);
	}
	
	private MRProperties(String key)
	{
		super();
		this.mKey = key;
	}
	
	/**
	 * Walks or creates one subtable per segment before the last; "local.emailer.smtpServer" lands
	 * as leaf "smtpserver" in table "local", then "emailer". An existing leaf only has its value
	 * replaced, so the original element and its existing() flag stay in the tree.
	 */
	public void setProperty(MGPropertyElement element)
	{
		MRProperties table = this;
		
		String[] entries = element.getKey().split("\\.");
		
		if (entries.length != 1)
		{
			String currentKey = (mKey != null)? mKey + "." : "";
			for (int i = 0; i < entries.length- 1; i++)
			{
				String entry = entries[i].toLowerCase();
				currentKey += entries[i];
				
				MRProperties subTable = (MRProperties)table.get(entry);
				if (subTable == null)
				{
					subTable = new MRProperties(currentKey);
					table.put(entry, subTable);
				}
				table = subTable;
			}
		}
		String key = entries[entries.length- 1].toLowerCase();
		MGPropertyElement val = (MGPropertyElement)table.get(key);
		if (mKey != null)
		{
			element.setKey(mKey + "." + element.getKey());
		}
		if (val != null)
		{
			val.setValue(element.getValue());
		} 
		else
		{
			table.put(key, element);
		}
	}
	
	public void setProperty(String key, String value) throws ClassCastException
	{
		setProperty(new MGPropertyElement(key, value));
	}
	
	/**
	 * Returns null when any table on the path is missing. A segment that names a leaf where a
	 * table is expected, or a final segment that names a table, surfaces as ClassCastException.
	 */
	public MGPropertyElement getPropertyValue(String key) throws ClassCastException
	{
		MGPropertyElement val = null;

		String[] keys = key.split("\\.");
		MRProperties table = this;
		
		for (int i = 0; i < keys.length - 1; i++)
		{
			String table_name = keys[i].toLowerCase();
			table = (MRProperties)table.get(table_name);
			if (table == null)
			{
				return null;
			}
		}
		
		if (table != null)
		{
			String table_name = keys[keys.length-1].toLowerCase();
			val = (MGPropertyElement)table.get(table_name);
		}
		return val;
	}

	public String getPropertyString(String key) throws ClassCastException
	{
		MGPropertyElement propVal = getPropertyValue(key);
		String value = "";
		
		if (propVal != null)
		{
			value = propVal.getValue();
		}
		return value;
	}
	
	/**
	 * An entry whose value is empty counts as absent, the same as a missing key.
	 */
	public boolean propertyExists(String key)
	{
		return getPropertyString(key).length() > 0;
	}
	
	public boolean getPropertyBoolean(String key)
	{
		String s = getPropertyString(key);		
		return (s.equals("1")) || (s.equalsIgnoreCase("true"));
	}

	/**
	 * A missing key yields "" and so a NumberFormatException, not a default value.
	 */
	public int getPropertyInt(String key) throws NumberFormatException
	{
		String s = getPropertyString(key);		
		return Integer.parseInt(s);
	}

	/**
	 * Unlike the other lookups, every segment here must name a table. With create set, missing
	 * tables are added along the way instead of returning null.
	 */
	public MRProperties getPropertyTable(String key, boolean create)
	{
		String[] keys = key.split("\\.");
		MRProperties table = this;
		
		for (int i = 0; i < keys.length; i++)
		{
			MRProperties subTable = (MRProperties)table.get(keys[i].toLowerCase());
			if (subTable == null)
			{
				if (create)
				{
					subTable = new MRProperties();
					table.put(keys[i].toLowerCase(), subTable);
				}
				else
				{
					return null; // key does not exist
				}
			}
				
			table = subTable;
		}
		
		return table;
	}

	//
	// This method removes the currently set property so that the
	// corresponding property will not be written back by the method
	// buildPropertiesString.
	//
	public Object removeProperty(String key)
	{
		//
		// Given "a.b.c" removes "c" from "a.b" if "a.b" exists
		//
		String[] keys = key.split("\\.");
		MRProperties table = this;
		
		for (int i = 0; i < keys.length - 1; i++)
		{
			MRProperties subTable = (MRProperties)table.get(keys[i].toLowerCase());
			if (subTable == null)
			{
				return null;
			}				
			table = subTable;
		}
		
		return table.remove(keys[keys.length -1].toLowerCase());
	}
	

	
	/**
	 * Each element is written as its key line followed by its value line, and nested tables are
	 * written recursively in map order. The first pass decides the header. A table with elements
	 * but none already existing gets the header up front; otherwise the second pass inserts it
	 * before the first new element it meets.
	 */
	public void buildPropertiesString(StringBuffer ret)
	{
		boolean existing = false;
		boolean hasElements = false;
		Iterator iter = this.values().iterator();
		while (iter.hasNext())
		{
			Object obj = iter.next();
			if (obj instanceof MGPropertyElement)
			{
				hasElements = true;
				MGPropertyElement element = (MGPropertyElement)obj;
				if (element.existing())
				{
					existing = true;
					break;
				}
			}
		}
		
		if (hasElements && !existing)
		{
			ret.append("\n# Added by MediaRichSetup\n");
		}
		iter = this.values().iterator();
		while (iter.hasNext())
		{
			Object obj = iter.next();
			if (obj instanceof MGPropertyElement)
			{
				MGPropertyElement element = (MGPropertyElement)obj;
				// One header, before the first element that is not yet in the file.
				if (existing && !element.existing())
				{
					ret.append("\n# Added by MediaRichSetup\n");
					existing = false;
				}
				ret.append(element.getKey() + "\n");
				ret.append(element.getValue() + "\n");
			}
			else
			{
				((MRProperties)obj).buildPropertiesString(ret);
			}			
		}
	}
	
	public void loadProperties(Enumeration props)
	{
		while (props.hasMoreElements())
		{
			MGPropertyElement element = (MGPropertyElement)props.nextElement();
			this.setProperty(element);
		}
	}
	
	private String mKey;
}
