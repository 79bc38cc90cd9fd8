/*
 * Runs an external command and collects its standard output as text; readLogcat uses it to dump
 * the last 500 logcat lines tagged DEBUG in threadtime format.
 */
package com.nordaren.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ShellUtils
{
	
	/**
	 * 通过shell命令行执行command命令
	 * 
	 * @param cmd	// 执行的shell命令
	 * @returns { String }
	 */
	public static String exec2 (String[] cmd)
	{		
		String out = "";
		Process process = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;
		String s = System.getProperty("line.separator");
		
		try
		{		
			// Only standard output is read; if the process fails to start, the method returns "".
			process = Runtime.getRuntime().exec(cmd);
			inputStreamReader = new InputStreamReader(process.getInputStream());
			bufferedReader = new BufferedReader(inputStreamReader);		
			String line = "";
			while ((line = bufferedReader.readLine()) != null)
			{
				// The separator is added before each line, so lines "a" and "b" become "\na\nb" on
				// Unix-like systems, and no output gives "".
				out += s;
				out += line;			
			}
		}
		
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if (inputStreamReader != null)
				{
					inputStreamReader.close();
				}
				
				if (bufferedReader != null)
				{
					bufferedReader.close();
				}
				
				if (process != null)
				{
					// destroy runs once reading reaches end of stream or fails, and ends the
					// process if it is still running.
					process.destroy();
				}				
			}
			catch (Exception e2)
			{
				e2.printStackTrace();
			}
		}		
		return out;
	}
	
	public static String readLogcat ()
	{
		// -d dumps the log and exits instead of streaming, so the read loop ends; -s with DEBUG:*
		// silences every other tag.
		String[] cmd = { "logcat", "-d", "-t", "500", "-v", "threadtime", "-s", "DEBUG:*" };
		return exec2(cmd);
	}
}
