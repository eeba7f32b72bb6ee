/*
 * Appends text lines to a log file and also echoes tagged messages to the Android debug log. The
 * constructor deletes a file larger than about 1000 KB, creates it if it is absent, and then
 * writes a dated header. Each writeLine call opens, appends, flushes and closes the file, so every
 * line is on disk without an explicit close. I/O errors are only printed and never thrown.
 */
package com.velsato.ABCInfra;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FileLogger implements Serializable
{
	private File logFile;
	private String logName;
	
	
	
	FileLogger(String name, File file)
	{
	   logFile = file;
	   logName = name;
	   
	   // Start a fresh log once the file grows beyond about 1000 KB
	   if((file.exists()) && (((double)file.length()/1024f)>1000f))
		   file.delete();
	   
	   if(!file.exists())
	   {
		   try
		   {
			 file.createNewFile();  
		   }
		   catch(IOException ie)
		   {
			   ie.printStackTrace();
		   }
	   }
		
	Calendar mCurrentTime = Calendar.getInstance();
	// Twelve-hour clock with an AM/PM marker, formatted in the device's default locale.
	SimpleDateFormat df = new SimpleDateFormat("MMM dd, yyyy hh:mm aa");
	String formattedDate = df.format(mCurrentTime.getTime());
	String encabezado = logName + " Log: " + formattedDate;
	writeLine("Start Log");
	writeLine("====================================================================");
	writeLine(encabezado);
	writeLine("====================================================================");
	
	
	}
	
	public void writeLine(String line)
	   {
		   BufferedWriter writer;
		   
		   try
		   {
			 // The true argument opens the file in append mode, so earlier runs' lines are kept
			 // until the size check discards the file.
			 writer = new BufferedWriter(new FileWriter(logFile,true));
			 try
			 {
				 writer.append(line);
				 writer.newLine();
				 writer.flush();
			 }
			 finally
			 {
				 writer.close();
			 }
		   }
		   catch(IOException ie)
		   {
			   ie.printStackTrace();
		   }
	   }
	
	public void logTagged(String tag, String msg)
	   {
	   Log.d(tag,msg);
	   // Tag and message are also written to the file, joined by " : ".
	   writeLine(tag+" : "+msg);	
	   }

	
}
