/*
 * Replaces the maker's utility library com.zenvonor.util, which no registry serves: only the
 * members that this project calls. log4j does the work.
 */
package com.zenvonor.util;

import java.io.IOException;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.LogManager;
import org.apache.log4j.PatternLayout;

/**
 * Sets up log4j's root logger and its destinations.
 */
public class Logger
{
	static final String kPattern = "%d{ISO8601} %-5p [%t] %c - %m%n";

	/**
	 * Starts log4j afresh: no appenders and the default levels, until appendDests adds some.
	 */
	public static void configViaJFig()
	{
		LogManager.resetConfiguration();
	}

	public static org.apache.log4j.Logger getRootLogger()
	{
		return org.apache.log4j.Logger.getRootLogger();
	}

	/**
	 * "console" adds a console appender; anything else is the path of a file to append to.
	 */
	public static void appendDests(String dest) throws IOException
	{
		Layout layout = new PatternLayout(kPattern);
		if (dest.equals("console"))
		{
			getRootLogger().addAppender(new ConsoleAppender(layout));
		}
		else
		{
			getRootLogger().addAppender(new FileAppender(layout, dest, true));
		}
	}
}
