/*
 * Sends SDK log messages to Android logcat and can also append them to a text file. Each level has
 * a two-argument form that forwards to a three-argument form with toFile set to true. That form
 * checks the shared static level set by setLogLevel, prints to logcat, and then calls
 * writeFileToSD when both the global LOG2FILE switch and toFile are on. The file is either a
 * caller-chosen path from setLogFile or a per-day file that createLogFile picks under
 * SdkConfig.logDir and replaces when the date string changes.
 */
package com.ralvitra.sdk.util;

import android.os.Environment;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;

/**
 * 日志工具类
 */
public class Log {
	private static final String TAG = Log.class.getSimpleName();
	/**
	 * Only the Throwable overload of e reads this flag; the level and file switches do not apply
	 * there.
	 */
	private static boolean DEBUG = true;
	/**
	 * createLogFile clears this when external storage is not mounted. After that no level writes
	 * to any file until setLog2File(true) is called again.
	 */
	private static boolean LOG2FILE = true;
	private static RalvitraSDKConstant.LOG_LEVEL logLevel = RalvitraSDKConstant.LOG_LEVEL.LOG_LEVEL_ALL;
	private static File file;
	/**
	 * This is set together with file only after the chosen path exists, so writeFileToSD skips the
	 * daily file selection for a custom path.
	 */
	private static boolean isCustomedFile = false;

	public static void init(){
	}
	
	
	public static void i(String TAG, String msg)
	{
		i(TAG, msg, true);
	}
	
	public static void setLogLevel(RalvitraSDKConstant.LOG_LEVEL log_level)
	{
		logLevel = log_level;
	}
	
	public static void setLog2File(boolean flag)
	{
		LOG2FILE = flag;
	}
	
	/**
	 * A null path is ignored. If creating a missing file fails, the previous target and mode stay
	 * as they were.
	 */
	public static void setLogFile(String logFilePath)
	{
		if (logFilePath != null)
		{
			File logFile = new File(logFilePath);
			if (!logFile.exists())
			{
				android.util.Log.d(TAG, "Create mathtalksdk log file:" + logFile);
				try
				{
					logFile.createNewFile();
					file = logFile;
					isCustomedFile = true;
				}
				catch (Exception e)
				{
					android.util.Log.e(TAG, "Error on create mathtalksdk log file:" + e.getMessage());
					e.printStackTrace();
				}
			}
			else
			{
				file = logFile;
				isCustomedFile = true;
			}
		}
	}
	
	public static void i(String TAG, String msg, boolean toFile)
	{
		// Each level lists the settings under which it is emitted: i and v only at LOG_LEVEL_ALL,
		// d and w at ALL or WARNING, and e at ALL, WARNING or ERROR. Any other level drops the
		// message here.
		switch(logLevel)
		{
		case LOG_LEVEL_ALL:
			if (msg == null)
			{
				android.util.Log.i(TAG, "null");
			}
			else
			{
				android.util.Log.i(TAG, msg);
			}
			// A null message still reaches writeFileToSD, which then writes the line without the
			// message field.
			if (LOG2FILE && toFile)
			{
				writeFileToSD(TAG, msg);
			}
			break;
		default:
			break;
		}
	}
	
	
	public static void w(String TAG, String msg)
	{
		w(TAG, msg, true);
	}
	
	public static void w(String TAG, String msg, boolean toFile)
	{
		switch(logLevel)
		{
		case LOG_LEVEL_ALL:
		case LOG_LEVEL_WARNING:
			if (msg == null)
			{
				android.util.Log.w(TAG, "null");
			}
			else
			{
				android.util.Log.w(TAG, msg);
			}
			if (LOG2FILE && toFile)
			{
				writeFileToSD(TAG, msg);
			}
			break;
		default:
			break;
		}
	}
	
	public static void v(String TAG, String msg)
	{
		v(TAG, msg, true);
	}
	
	public static void v(String TAG, String msg, boolean toFile)
	{
		switch(logLevel)
		{
		case LOG_LEVEL_ALL:
			if (msg == null)
			{
				android.util.Log.v(TAG, "null");
			}
			else
			{
				android.util.Log.v(TAG, msg);
			}
			if (LOG2FILE && toFile)
			{
				writeFileToSD(TAG, msg);
			}
			break;
		default:
			break;
		}
	}
	
	public static void e(String TAG, String msg)
	{
		e(TAG, msg, true);
	}
	
	public static void e(String TAG, String msg, boolean toFile)
	{
		switch(logLevel)
		{
		case LOG_LEVEL_ALL:
		case LOG_LEVEL_WARNING:
		case LOG_LEVEL_ERROR:
			if (msg == null)
			{
				android.util.Log.e(TAG, "null");
			}
			else
			{
				android.util.Log.e(TAG, msg);
			}
			if (LOG2FILE && toFile)
			{
				writeFileToSD(TAG, msg);
			}
			break;
		default:
			break;
		}
	}
	
	public static void e(String tag, String msg, Throwable tr)
	{
		// This ignores logLevel and LOG2FILE, so the stack trace goes only to logcat.
		if (DEBUG) android.util.Log.e(tag, msg, tr);
	}
	
	public static void d(String TAG, String msg)
	{
		d(TAG, msg, true);
	}
	
	public static void d(String TAG, String msg, boolean toFile)
	{
		switch(logLevel)
		{
		case LOG_LEVEL_ALL:
		case LOG_LEVEL_WARNING:
			if (msg == null)
			{
				android.util.Log.d(TAG, "null");
			}
			else
			{
				android.util.Log.d(TAG, msg);
			}
			if (LOG2FILE && toFile)
			{
				writeFileToSD(TAG, msg);
			}
			break;
		default:
			break;
		}
	}
	
	
	@SuppressWarnings("unused")
	private static void writeFileToSD(String TAG, String msg)
	{
		// Builds one line as timestamp, tab, tag, tab, message and CRLF.
		StringBuffer sb = new StringBuffer();
		Calendar cal = Calendar.getInstance();
		StringBuffer sb2 = new StringBuffer();
		sb2.append(cal.get(Calendar.YEAR));
		sb2.append("-");
		// Calendar months start at zero, hence the +1. Month, day and hour are not padded while
		// minutes and seconds are, so 9 h 5 min 7 s prints as "9:05:07".
		sb2.append((cal.get(Calendar.MONTH) + 1));
		sb2.append("-");
		sb2.append(cal.get(Calendar.DAY_OF_MONTH));
		sb2.append(" ");
		sb2.append(cal.get(Calendar.HOUR_OF_DAY));
		sb2.append(":");
		sb2.append(cal.get(Calendar.MINUTE) < 10 ? "0" + cal.get(Calendar.MINUTE) : cal.get(Calendar.MINUTE));
		sb2.append(":");
		sb2.append(cal.get(Calendar.SECOND) < 10 ? "0" + cal.get(Calendar.SECOND) : cal.get(Calendar.SECOND));
		
		if (msg == null)
		{
			sb.append(sb2).append("\t").append(TAG).append("\r\n");
		}
		else
		{
			sb.append(sb2).append("\t").append(TAG).append("\t").append(msg).append("\r\n");
		}
		
		try
		{
			// Without a custom file, createLogFile runs before every write so that the target
			// follows the current date.
			if (!isCustomedFile || (isCustomedFile && file == null))
			{
				createLogFile();
			}
			if (file != null)
			{
				// The file is reopened, positioned at its current length and closed for every
				// message, so each line is appended. getBytes uses the platform default charset,
				// and any I/O error is only printed, after the file is closed.
				RandomAccessFile randomFile = new RandomAccessFile(file, "rw");
				try
				{
					long filelength = file.length();
					randomFile.seek(filelength);
					randomFile.write(sb.toString().getBytes());
				}
				finally
				{
					randomFile.close();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private static void createLogFile()
	{
		// Turning LOG2FILE off does not stop this call; the directory and file are still
		// attempted.
		if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			android.util.Log.e(TAG, "SD card is not avaiable/writeable right now.");
			LOG2FILE = false;
		}
		File logPath = new File(SdkConfig.logDir);
		if (!logPath.exists())
		{
			android.util.Log.d(TAG, "Create log path:" + SdkConfig.logDir);
			logPath.mkdirs();
		}
		
		String dateStr =  CryptoPacketUtil.formatDate(System.currentTimeMillis(), "yyyyMMdd");
		String logFileName = "log" + dateStr + ".txt";
		
		// Start a new file when the date has changed
		if (file != null)
		{
			// A current file whose name lacks today's date string is replaced by a new one; a file
			// from the same day is kept.
			if (file.getName().indexOf(dateStr) == -1)
			{
				file = new File(SdkConfig.logDir + File.separator + logFileName);
			}
		}
		else
		{
			file = new File(SdkConfig.logDir + File.separator + logFileName);
		}
		// A createNewFile failure is only printed; writeFileToSD then opens the path in "rw" mode,
		// which also creates the file if the directory exists.
		if (!file.exists())
		{
			android.util.Log.d(TAG, "Create log file:" + logFileName);
			try
			{
				file.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
