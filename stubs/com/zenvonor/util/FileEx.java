/*
 * Replaces the maker's utility library com.zenvonor.util, which no registry serves: only the
 * members that this project calls.
 */
package com.zenvonor.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A java.io.File that can read itself whole.
 */
public class FileEx extends File
{
	private static final long serialVersionUID = 1L;

	public FileEx(String pathname)
	{
		super(pathname);
	}

	/**
	 * The whole file as bytes.
	 */
	public byte[] readBinary() throws IOException
	{
		return Files.readAllBytes(toPath());
	}
}
