/*
 * Replaces the system monitor client of the maker's utility library, which no registry serves:
 * only the members that this project calls.
 */
package com.zenvonor.util.api.sysmon;

/**
 * One property of the server: a key and its value.
 */
public class MGPropertyElement
{
	private String mKey;
	private String mValue;

	// True for an element read from the server.
	boolean mExisting = false;

	public MGPropertyElement(String key, String value)
	{
		mKey = key;
		mValue = value;
	}

	public String getKey()
	{
		return mKey;
	}

	public void setKey(String key)
	{
		mKey = key;
	}

	public String getValue()
	{
		return mValue;
	}

	public void setValue(String value)
	{
		mValue = value;
	}

	/**
	 * True for an element read from the server, false for one made here.
	 */
	public boolean existing()
	{
		return mExisting;
	}
}
