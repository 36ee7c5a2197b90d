/*
 * Static helpers shared by the rest of the program: assertions that throw through Throw, bit-flag
 * driven time formatting, byte-array and image-header checks, reflective object creation, process
 * launching, Java serialization to disk, OS and JVM probes, and a Swing message box. Most methods
 * stand alone, but several are thin layers over one another: the Assert variants all end in Throw,
 * each DisplayTime overload fills in defaults and ends in the Calendar overload, and RunProc
 * starts its process through ExecuteProcess. ShowMsgBox builds its buttons with GetOptions and
 * OptionValue from the parallel BUTTON_CODES arrays, colors them with ColorComponents, and maps
 * the pressed option back to a BUTTON_ code. The only state is static constants and the
 * garvilia.dir system property, which SetCTCPropertyDir writes and GetCTCoreDirProperty and
 * GetCTCoreDir read. Many overloads take an MCTRACE, cast it to TRACEI and forward, so the TRACEI
 * version holds the logic.
 */
package com.garvilia.util;

import com.garvilia.util.trace.TRACEI;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * The helpers called unqualified here but not defined here (IsStringSet, StrToInt, Split,
 * Formatnn, BytesToStr) come from STRUTIL. OptionValue is a non-static inner class, so GetOptions
 * makes a throwaway BASUTIL instance to create one.
 */
public class BASUTIL extends STRUTIL
{
	private static final String CLASS="BASUTIL";

	// Display options for TimeStamp() and DisplayTime()
	public final static int DATE         = 0x0001; //: Date display

	/**
	 * Each option is a single bit. Callers combine options with | and DisplayTime tests each one
	 * with &, so the order of the flags has no effect.
	 */
	public final static int TIME_HOUR    = 0x0002; //: hours from 0-23 (no AM/PM printout)
	public final static int TIME_MIN     = 0x0004; //: minutes from 0-59
	public final static int TIME_SEC     = 0x0008; //: seconds from 0-59
	/**
	 * The milliseconds field is divided by 10 before printing, so 987 ms prints as 98 and 5 ms
	 * prints as 0.
	 */
	public final static int TIME_MS      = 0x0010; //: 1/100ths of seconds from 0-99
	public final static int TIME_AM_PM   = 0x0020; //: modifies TIME_HOUR to use am/pm
	/**
	 * The year options only take effect together with DATE. With neither year option no year is
	 * printed, and if both are set the four-digit year wins because it is tested first.
	 */
	public final static int DATE_YEAR2   = 0x0040; //: 2 digit year
	public final static int DATE_YEAR4   = 0x0080; //: 4 digit year
	public final static int YEAR_FIRST   = 0x0100; //: Display year first
	/**
	 * TIME covers hours, minutes and seconds only. TIME_MS and TIME_AM_PM must be added
	 * separately.
	 */
	public final static int TIME = TIME_HOUR | TIME_MIN | TIME_SEC;

	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

   /**
    * DurationMSToStr uses these as divisors on long values. MS_PER_DAY (86,400,000) still fits in
    * an int.
    */
   public static final int MS_PER_SECOND = 1000;
   public static final int MS_PER_MINUTE = 60000;
   public static final int MS_PER_HOUR = 3600000;
   public static final int MS_PER_DAY = 86400000;

	/**
	 * This is a system property which points to the garvilia directory.  This
	 * should be set so that the BASUTIL.GetCTCoreDir() method can find the
	 * garvilia directory.  So if the system property is set via:
	 * java -Dctccore.dir=c:\integration\ctccore ...
	 * then BASUTIL.GetCTCoreDir() will return the garvilia directory
	 * c:\integration\ctccore.
	 */
	public static final String GARVILIA_DIR = "garvilia.dir";

	/**
	 * The GARVILIA_DIR constant above is wrapped in "${" & "}" to yield something
	 * like:
	 * ${garvilia.dir}
	 * This variable can be used for logging filenames and PATH variables in
	 * place of the system property.
	 */
	public static final String GARVILIA_DIR_VARIABLE = "${" + GARVILIA_DIR + "}";

	/**
	 * Each signature is stored as an upper-cased hex string. GetImageType upper-cases the hex of
	 * an image's first four bytes and tests it with startsWith, so a two-byte signature matches on
	 * its prefix alone.
	 */
	private static final String IMAGEHEADER_JPG = CONVERT.BytesToHexStr(new byte[] {
			(byte)0xFF,(byte)0xD8}).toUpperCase();

	private static final String IMAGEHEADER_PNG = CONVERT.BytesToHexStr(new byte[] {
			(byte)0x89,               'P',(byte)'N',(byte)'G'}).toUpperCase();

	private static final String IMAGEHEADER_GIF = CONVERT.BytesToHexStr(new byte[] {
			'G','I','F'}).toUpperCase();

	private static final String IMAGEHEADER_BMP = CONVERT.BytesToHexStr(new byte[] {
			'B','M'}).toUpperCase();

	private static final String IMAGEHEADER_TIFF_LITTLEENDIAN = CONVERT.BytesToHexStr(new byte[]
			{
					'M','M',(byte)0x00,0x2A}).toUpperCase();

	private static final String IMAGEHEADER_TIFF_BIGENDIAN = CONVERT.BytesToHexStr(new byte[]
			{
					'I','I',0x2A,(byte)0x00}).toUpperCase();
	

	/**
	 * Uses a null parent, which makes JOptionPane fall back to its default frame. The dialog is
	 * modal, so the call blocks until it is dismissed.
	 */
	public static void AlertMessage(String message)
	{
		AlertMessage(null, message, "Alert");
	}
	
	/**
	 * Shows a warning-style modal dialog that blocks the calling thread until the user closes it.
	 */
	public static void AlertMessage(Component parent, String message, String title)
	{
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.WARNING_MESSAGE);
	}
	
	/**
	 * An empty startSequence yields true, a sequence longer than the array yields false, and the
	 * same array passed twice short-circuits to true. A null argument throws NullPointerException
	 * when its length is read.
	 */
	public static boolean ArrayStartsWith(byte[] array, byte[] startSequence)
	{
		boolean startsWith = false;
		if(array.length >= startSequence.length)
		{
			if(array == startSequence)
				startsWith = true;
			else
			{
				startsWith = true;
				for(int i=0; i<startSequence.length; i++)
				{
					if(array[i] != startSequence[i])
					{
						startsWith = false;
						break;
					}
				}
			}
		}
	
		return startsWith;
	}
	
	/**
	 * A failed condition throws a RuntimeException whose message starts with "Assert failed: ", so
	 * the message always carries that prefix.
	 */
	public static void Assert(boolean condition, String errMsg)
	{
		if(!condition)
			Throw("Assert failed: " + errMsg);
	}

	/**
	 * A null list fails at the first Assert. Otherwise the index must lie in 0..size-1, so index 3
	 * on a list of 3 fails.
	 */
	public static void AssertInBounds(List list, int index, String errMsg)
	{
		Assert(list != null, errMsg);
		if(!IsInBounds(list, index))
			Throw("Assert failed: " + errMsg);
	}
	
	/**
	 * Any object that is not an array fails here, because IsInBounds turns Array.getLength's
	 * IllegalArgumentException into false.
	 */
	public static void AssertInBounds(Object array, int index, String errMsg)
	{
		Assert(array != null, errMsg);
		if(!IsInBounds(array, index))
			Throw("Assert failed: " + errMsg);
	}

	/**
	 * Membership is an exact int match found by the linear scan in GetIndexInSet.
	 */
	public static void AssertInSet(int val, int[] validValues, String errMessage)
	{
		boolean found = IsInSet(val, validValues);
		Assert(found, errMessage);
	}
	
	/**
	 * A null val passes only if validValues holds a null entry, as IsInSet shows.
	 */
	public static void AssertInSet(String val, String[] validValues, boolean caseSensitive, String errMessage)	
	{
		boolean found = IsInSet(val, validValues, caseSensitive);
		Assert(found, errMessage);
	}
	
	/**
	 * Both bounds are inclusive: 5 passes for the range 1..5, while 0 and 6 fail.
	 */
	public static void AssertRange(int val, int min, int max, String errMessage)
	{
		Assert(IsInRange(val, min, max), errMessage);
	}
	
	/**
	 * Assert that the Object argument has been set.
	 */
	public static void AssertReq(Object requiredObject, String objectName)
	{
		// Builds a message that names the missing reference, then forces an assertion failure.
		if(requiredObject == null)
		{
			String errMessage = "Required reference is null: " + objectName;
			Assert(false, errMessage);
		}
	}
	/**
	 * Assert that the String argument has been set.
	 */
	public static void AssertString(String requiredString, String errMsg)
	{
		Assert(IsStringSet(requiredString), errMsg);
	}

	/**
	 * Sounds the default toolkit's system beep.
	 */
	public static void Beep() { Toolkit.getDefaultToolkit().beep(); }

	public static boolean CheckCoroutineAvailable(MCTRACE mc)
	{
		return CheckCoroutineAvailable((TRACEI)mc);
	}
	/**
	 * Probes for an optional native library by loading the class named in the code and
	 * constructing it with two String arguments. Any Throwable, including linkage errors from
	 * missing native code, counts as unavailable. Both outcomes are logged through mc.Info, so mc
	 * must not be null.
	 */
	public static boolean CheckCoroutineAvailable(TRACEI mc)
	{
		boolean coroutineAvailable = false;
		try
		{
			Class cls = Class.forName("com.neva.Coroutine");
			Class[] parameterTypes = { String.class, String.class };
			Object[] params = { "USER32", "OpenClipboard" };
			Constructor con = cls.getConstructor(parameterTypes);
			Object obj = con.newInstance(params);
			mc.Info("Coroutine Available.");
			coroutineAvailable = true;
		}
		catch(Throwable th)
		{
			mc.Info("Coroutine not installed on this machine: " + th);
		}
		return coroutineAvailable;
	}

	/**
	 * Passes no SYSACCESS and no trace, so the dialog keeps the default colors.
	 */
	public static boolean ConfirmMessage(Component parent, String message, String title)
	{
		return ConfirmMessage(parent, message, title, null, null);
	}
	public static boolean ConfirmMessage(Component parent, String message, String title, SYSACCESS sys, MCTRACE mc)
	{
		// Only a press of Yes gives true. No, or closing the window (which makes ShowMsgBox return
		// BUTTON_None), gives false.
		boolean ok = false;
		int ret = ShowMsgBox(JOptionPane.INFORMATION_MESSAGE, title, -1, message, BASUTIL.BUTTON_YesNo, null, parent, sys, mc);
		if(ret == BASUTIL.BUTTON_Yes)
			ok = true;
		return ok;
	}
	
	/**
	 * Makes a shallow copy of min(source.length, dest.length) elements. A shorter dest truncates
	 * the copy, a longer dest keeps its tail unchanged, and a null dest becomes a new array the
	 * size of source. The array written to is returned.
	 */
	public static Object[] CopyArray(Object[] source, Object[] dest)
	{
		if(dest == null)
			dest = new Object[source.length];
		int maxLength = Math.min(source.length, dest.length);
		for(int i=0; i<maxLength; i++)
			dest[i] = source[i];
		return dest;
	}
	
	/**
	 * Same rules as the Object version. GetImageType uses it to take an image's first four bytes,
	 * padding with zeros when fewer are given.
	 */
	public static byte[] CopyArray(byte[] source, byte[] dest)
	{
		if(dest == null)
			dest = new byte[source.length];
		int maxLength = Math.min(source.length, dest.length);
		for(int i=0; i<maxLength; i++)
			dest[i] = source[i];
		return dest;
	}
	
	/**
	 * Copies every key the source lists and returns how many keys there were. Each value is read
	 * with a null default, so a listed key with no value is written as null.
	 */
	public static int CopyParamStorage(PARAMACCESS source, PARAMSTORAGE copy)
	{
		String[] params = source.GetParameterList();
		for(int i=0; i<params.length; i++)
		{
			String paramKey = params[i];
			String paramValue = source.GetParameter(paramKey, null);
			copy.SetParameter(paramKey, paramValue);
		}
		return params.length;
	}

	/**
	 * Instead of color each component in a container manually we can use this method
	 * to set the foreground and background colors recursively for all components 
	 * including components in other containers (for SCFRAME or scrollpanes)
	 * A SCTEXTFIELD always gets black text on a white background.
	 */
	public static void ColorComponents(Container c, Color foreColor, Color backColor, MCTRACE mc)
	{
		// Walks the whole component tree depth-first. Each child is colored first and then, if it
		// is a Container, descended into.
		Component[] comps = c.getComponents();
		for(int i=0; i<comps.length; i++)
		{
			Component comp = comps[i];
			mc.Trace("BASUTIL.ColorComponents comp:" + comp);
			// An SCTEXTFIELD is forced to black on white. The Container test below is separate
			// from this one, so its children still receive the caller's colors.
			if(comp instanceof SCTEXTFIELD)
			{
				comp.setBackground(Color.WHITE);
				comp.setForeground(Color.BLACK);
			}
			else
			{
				comp.setBackground(backColor);
				comp.setForeground(foreColor);
			}
			if(comp instanceof Container)
				ColorComponents((Container)comp, foreColor, backColor, mc);
		}
	}

	/**
    * We can use this method to dynamically instantiate and install a
    * customized object rather than using a standard implementation compiled
    * with the source.
    *
    * @param iniClassNameKey
    *            is used to read the class-name from the application's INI
    *            file. If the class-name cannot be found then the default class
    *            will be used instead.
    * @param defaultClassName
    *            if the iniClassNameKey is not found then createObject will use
    *            the defaultClassName string.
    * @param parameterTypes
    *            Is an array of the Class objects of any additional parameters
    *            to be passed to the constructor.
    * @param parameterArgs
    *            Is an array of objects to be passed to the invocation method.
    *            If no parameterArgs are to be passed then the parameterTypes
    *            parameter should be null.
    * @param traceStackOnError
    *            Normally if there is an exception encountered during
    *            construction of this object an error will be traced but the
    *            stack will not. Set this parameter to true in order to show
    *            the stack trace in the logs.
    * @return The object that is created based on the data in the INI file,
    *            or null if it could not be created.
    */

   public static Object CreateObject(String iniClassNameKey,
         String defaultClassName, Class[] parameterTypes,
         Object[] parameterArgs, boolean traceStackOnError, MCTRACE mc)
   {
      // Returns null whenever creation fails or no class name can be resolved, so callers must
      // check the result.
      Object createdObject = null;
      PARAMACCESS sys = mc.GetSys();
      // A null type or argument array counts as zero entries. Reflection treats null as an empty
      // array, so passing both as null selects the no-argument constructor.
      int paramCount = (parameterTypes != null) ? parameterTypes.length : 0;
      int argCount = (parameterArgs != null) ? parameterArgs.length : 0;
      // A trace with no SYSACCESS throws here, before any INI lookup.
      AssertReq(sys, "MC's SYSACCESS");

      // Mismatched counts throw rather than let reflection fail. For example, two types with one
      // argument stops here.
      Assert(paramCount == argCount,
            "Param count (" + paramCount + ") does not match arg count ("
                  + argCount + ")");

      // An INI key that is set overrides the default class, but only when the INI file holds a
      // value for it. An unset key always uses the default.
      String fullClassName = defaultClassName;
      if (IsStringSet(iniClassNameKey))
         fullClassName = sys.GetParameter(iniClassNameKey, defaultClassName);

      String info = " ( " + fullClassName + " ) INI key ( " + iniClassNameKey
            + " ) Default Class ( " + defaultClassName + " )";
      mc.TraceCall("CreateObject:" + info);

      // An empty resolved name skips creation and returns null.
      if (IsStringSet(fullClassName))
      {
         try
         {
            Class cls = Class.forName(fullClassName);
            Constructor constructor = cls.getConstructor(parameterTypes);
            createdObject = constructor.newInstance(parameterArgs);
         }
         catch (Throwable th)
         {
            // Any Throwable ends creation with null: an unknown class, no public constructor for
            // the given types, or an exception from the constructor. The stack trace is logged
            // only on request.
            if (traceStackOnError)
               mc.TraceError("Exception encountered: " + info, th);
            else
               mc.TraceError("Exception encountered: " + info + " " + th);
         }
      }

      return (createdObject);

   }

	/**
	 * Format the current time, or the given time in milliseconds, using the
	 * display options above.  The date, time and millisecond separators
	 * default to "/", ":" and ".".
	 */
	public static String DisplayTime(int options) 
	{ 
		// The DisplayTime overloads fill in the current time, "/" for dates, ":" for times and "."
		// before hundredths, and all end in the Calendar version.
		return DisplayTime(GetCurTimeMS(), options);
	}
	public static String DisplayTime(long timeMS, int options) 
	{ 
		return DisplayTime(timeMS, options, "/", ":");
	}
	public static String DisplayTime(int options, String dateSep, String timeSep)
	{
		return DisplayTime(GetCurTimeMS(), options, dateSep, timeSep);
	}
	public static String DisplayTime(long timeMS, int options, String dateSep, String timeSep)
	{
		return DisplayTime(timeMS, options, dateSep, timeSep, ".");
	}
	public static String DisplayTime(long timeMS, int options, String dateSep, String timeSep, String msSep)
	{
		Date date = new Date(timeMS);
		// GregorianCalendar() uses the default time zone and locale, so the same timeMS prints
		// differently on hosts with different zones.
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(date);
		return DisplayTime(cal, options, dateSep, timeSep, msSep);
	}
	/**
	 * Format a Calendar using the display options above and the given
	 * date, time and millisecond separators.
	 */
	public static String DisplayTime(Calendar cal, int options, String dateSep, String timeSep, String msSep) 
	{ 
		// Fields are appended in the order date, hour, minute, second, hundredths, then the AM/PM
		// suffix.
		StringBuffer buf = new StringBuffer(18);
		if((options & DATE) != 0)
		{
			// Calendar.MONTH counts from zero, so the first month prints as 1.
			int mm = cal.get(Calendar.MONTH) + 1 ;
			int dd = cal.get(Calendar.DATE);
			int year = cal.get(Calendar.YEAR);
			String yearStr = null;
			if((options & DATE_YEAR4) != 0)
				yearStr = ""+year;
			else if((options & DATE_YEAR2) != 0)
			{
				// A two-digit year keeps only the last two digits, for example 2005 % 100 = 5,
				// which is then passed to Formatnn.
				year = year % 100;
				yearStr = Formatnn( year );
			}
			buf.append(Formatnn( mm ) + dateSep + Formatnn( dd ));
			if(yearStr != null)
			{
				// With YEAR_FIRST the year is inserted at the front (year, sep, month, sep, day).
				// Otherwise it goes last (month, sep, day, sep, year).
				if((options & YEAR_FIRST) != 0)
					buf.insert(0, yearStr + dateSep);
				else
					buf.append(dateSep + yearStr);
			}
			// The space after the date is added only when an hour, minute or second is requested.
			// With TIME_MS alone, msSep follows the date directly.
			if((options & TIME) != 0)
				buf.append(' ');
		}
		boolean am_pm = (options & TIME_AM_PM) != 0;
		String am_pm_Str = "";
		if((options & TIME_HOUR) != 0)
		{
			int h = cal.get(Calendar.HOUR_OF_DAY);
			// Traced with TIME_AM_PM: hour 0 becomes 12 AM, hour 11 stays 11 AM, hour 12 becomes 0
			// and then 12 PM, and hour 23 becomes 11 PM.
			if(am_pm)
			{
				if(h < 12)
					am_pm_Str = " AM";
				else
				{
					h -= 12;
					am_pm_Str = " PM";
				}
				if(h == 0)
					h = 12;
			}
			buf.append(Formatnn( h ));
		}
		if((options & TIME_MIN) != 0)
		{
			int m = cal.get(Calendar.MINUTE) ;
			// A separator is written only when something already precedes it, so TIME_MIN alone
			// starts with the minutes.
			if(buf.length() > 0)
				buf.append(timeSep);
			buf.append(Formatnn(m));
		}
		if((options & TIME_SEC) != 0)
		{
			int s = cal.get(Calendar.SECOND);
			if(buf.length() > 0)
				buf.append(timeSep);
			buf.append(Formatnn( s ));
		}
		if((options & TIME_MS) != 0)
		{
			int ms = cal.get(Calendar.MILLISECOND);
			if(buf.length() > 0)
				buf.append(msSep);
			// Prints hundredths of a second followed by a space character.
			buf.append(Formatnn(ms/10) + ' ');
		}
		// The AM/PM suffix is empty unless TIME_AM_PM and TIME_HOUR are both set.
		buf.append(am_pm_Str);
		String ret = buf.toString();
		return ret;
	}

	public static String DurationMSToStr(long durationMS)
	{
		// Peels off whole days, hours, minutes and seconds in turn. For 90,061,000 ms: days 1
		// leaves 3,661,000, hours 1 leaves 61,000, minutes 1 leaves 1,000, seconds 1. The result
		// is "1d 1:" followed by the minutes and seconds as formatted by Formatnn.
		long days = durationMS / MS_PER_DAY;
		durationMS -= days * MS_PER_DAY;
		long hours = durationMS / MS_PER_HOUR;
		durationMS -= hours * MS_PER_HOUR;
		long minutes = durationMS / MS_PER_MINUTE;
		durationMS -= minutes * MS_PER_MINUTE;
		long seconds = durationMS / MS_PER_SECOND;

		String millisecondsStr = "";
		String daysStr = "";
		// The day part appears only when days > 0. Hours are concatenated without padding, and
		// leftover milliseconds below one second are dropped.
		if(days > 0)
			daysStr = days+"d ";
		String minutesStr = Formatnn((int)minutes);
		String secondsStr = Formatnn((int)seconds);
		String result = daysStr+hours+':'+minutesStr+':'+secondsStr+millisecondsStr;
		return result;
	}
	
	/**
	 * Formats the elapsed time between startTimeMS and now in the style of DurationMSToStr.
	 */
	public static String DurationSince(long startTimeMS)
	{
		long elapsedDurationMS = GetTimeDiff(startTimeMS);
		String durationStr = DurationMSToStr(elapsedDurationMS);
		return durationStr;
	}

	/**
	 * Two null arrays compare as unequal here, unlike EqualsWithNullCheck. Otherwise the lengths
	 * and then every byte must match.
	 */
	public static boolean Equals(byte[] firstArray, byte[] secondArray)
	{
		if((firstArray == null) || (secondArray == null))
			return false;
		else
		{
			if(firstArray.length != secondArray.length)
				return false;

			for(int i=0; i<firstArray.length; i++)
			{
				if(firstArray[i] != secondArray[i])
					return false;
			}

			return true;
		}
	}
	
	/**
	 * Two nulls are equal. A null and a non-null are not, in either order, since obj1.equals(null)
	 * decides when obj1 is set.
	 */
	public static boolean EqualsWithNullCheck(Object obj1, Object obj2)
	{
		if(obj1 == null)
		{
			if(obj2 == null)
				return true;
			else
				return false;
		}
		else
		{
			return obj1.equals(obj2);
		}
	}

	public static Process ExecuteProcess(String[] args, String directory, MCTRACE mc)
	{
		return ExecuteProcess(args, directory, (TRACEI)mc);
	}
	/**
	 * Starts the process without waiting for it and returns it. On an IOException from start it
	 * logs through mc.Error and returns null. A null directory leaves ProcessBuilder's default,
	 * the current working directory.
	 */
	public static Process ExecuteProcess(String[] args, String directory, TRACEI mc)
	{
		Process p = null;
		try
		{
			// Nothing reads the process's output and errors, so they are dropped: left in pipes,
			// a full pipe stops the process and a pipe closed when this program ends kills it.
			ProcessBuilder pb = new ProcessBuilder(args).redirectOutput(ProcessBuilder.Redirect.DISCARD)
				.redirectError(ProcessBuilder.Redirect.DISCARD);
			if(directory == null)
				p = pb.start();
			else
			{
				File dir = null;
				if(directory != null)
					dir = new File(directory);
				p = pb.directory(dir).start();
			}
		}
		catch(IOException e)
		{
			mc.Error("Exception encountered:", e);
		}
		return p;
	}

	/**
	 * Looks up NetworkInterface by reflection. Returns null when the class is missing, when there
	 * are no interfaces, or when enumeration fails. Otherwise it returns "Network interfaces:"
	 * followed by one "\n  ip=name (displayName)" line per address.
	 */
	public static String GetAllLocalIPs()
	{
		StringBuffer results = null;
		Class networkInterfaceClass = null;
		try
		{
			networkInterfaceClass = Class.forName("java.net.NetworkInterface");
		}
		catch(Exception e)
		{
		}
		if(networkInterfaceClass != null)
		{
			try
			{
				Method getNetworkInterfaces = networkInterfaceClass.getMethod("getNetworkInterfaces", null);
				Enumeration interfaces = (Enumeration)getNetworkInterfaces.invoke(null, null);
				if(interfaces != null)
				{
					Method getInetAddresses = networkInterfaceClass.getMethod("getInetAddresses", null);
					Method getName = networkInterfaceClass.getMethod("getName", null);
					Method getDisplayName = networkInterfaceClass.getMethod("getDisplayName", null);

					while(interfaces.hasMoreElements())
					{
						// The header is created on the first interface, so an interface without
						// addresses still makes the result non-null.
						if(results == null)
							results = new StringBuffer("Network interfaces:");
						Object networkInterface = interfaces.nextElement();
						String name = (String)getName.invoke(networkInterface, null);
						String displayName = (String)getDisplayName.invoke(networkInterface, null);
						Enumeration inetAddresses = (Enumeration)getInetAddresses.invoke(networkInterface, null);
						if(inetAddresses != null)
						{
							while(inetAddresses.hasMoreElements())
							{
								InetAddress inetAddress = (InetAddress)inetAddresses.nextElement();
								String ip = inetAddress.getHostAddress();
								results.append("\n  " + ip + "=" + name + " (" + displayName + ")");
							}
						}
					}
				}
			}
			catch(Exception e)
			{
				MCTRACE.DebugTrace("Failed to get local IPs (requires 1.4+):", e);
			}
		}
		String ret = null;
		if(results != null)
			ret = results.toString();
		return ret;
	}

	/**
	 * Returns a Vector with one String[] per live thread. Element 0 holds "name prio=N state=S"
	 * and the following elements hold one stack frame each. Returns null if the reflective calls
	 * fail or there are no threads.
	 */
	public static Vector GetAllThreadStacks()
	{
		Vector traces = null;
		try
		{
			Method getAllStackTraces = Thread.class.getMethod("getAllStackTraces", null);
			Object map = getAllStackTraces.invoke(null, null);
			Method keySet = map.getClass().getMethod("keySet", null);
			Object set = keySet.invoke(map, null);
			// Looked up on the public interface: the key set's own class is not public.
			Method toArray = java.util.Set.class.getMethod("toArray", null);
			Object[] threads = (Object[])toArray.invoke(set, null);
			for(int i=0; i<threads.length; i++)
			{
				Thread t = (Thread)threads[i];
				// Methods are looked up on the map's runtime class, and invoke passes the Thread
				// itself as the key.
				Method get = map.getClass().getMethod("get", new Class[] {Object.class});
				Object stackTraceElements[] = (Object[])get.invoke(map, new Object[] {t});

				String[] ret = new String[1+stackTraceElements.length];
				Method getState = Thread.class.getMethod("getState", null);
				String description = (t.getName() + " prio=" + t.getPriority() + " state=" + getState.invoke(t, null));
				ret[0] = description;

				for(int j=0; j<stackTraceElements.length; j++)
				{
					 Object stackTraceElement = stackTraceElements[j];
					 ret[j+1] = stackTraceElement.toString();
				}
				if(traces == null)
					traces = new Vector();
				traces.addElement(ret);
			}
		}
		catch(Exception e)
		{
			MCTRACE.DebugTrace("Can't get stack traces:", e);
		}
		return traces;
	}

	/**
	 * Produces "Thread dump: count=N", then for each thread a numbered line "i: description"
	 * counted from 1, followed by its frames, each on a tab-indented line. Returns null when
	 * GetAllThreadStacks returns null.
	 */
	public static String GetAllThreadStacksStr()
	{
		String result = null;

		Vector stackTraces = GetAllThreadStacks();
		if(stackTraces != null)
		{
			StringBuffer buf = new StringBuffer();
			buf.append("Thread dump: count="+stackTraces.size());
			for(int i=0; i<stackTraces.size(); i++)
			{
				String[] element = (String[])stackTraces.elementAt(i);
				for(int j=0; j<element.length; j++)
				{
					buf.append('\n');
					if(j==0)
					{
						String threadDescription = element[j];
						buf.append((i+1)+": ");
						buf.append(threadDescription);
					}
					else
					{
						String stackElement = element[j];
						buf.append('\t');
						buf.append(stackElement);
					}
				}
			}
			result = buf.toString();
		}
		return result;
	}

	public static String GetArrayContents(Object[] array, MCTRACE mc) { return GetArrayContents(array, (TRACEI)mc); }
	/**
	 * Lists each element as "index:\tvalue", joined with "\n" by STRINGCOLLECTION. A null array
	 * throws NullPointerException when its length is read.
	 */
	public static String GetArrayContents(Object[] array, TRACEI mc) 
	{
		STRINGCOLLECTION strs = new STRINGCOLLECTION(mc);
		for(int i=0; i < array.length; i++)
		{
			String str = i + ":\t" + array[i];
			strs.AddItem(str);
		}
		return strs.GetListing("\n", false);
	}
	
	public static String GetComputerName(MCTRACE mc) { return GetComputerName((TRACEI)mc); }
	/**
	 * Returns "" when the local host name cannot be resolved. The failure is logged only when mc
	 * is given, so mc may be null.
	 */
	public static String GetComputerName(TRACEI mc)
	{
		String computerName = "";
		try
		{
			computerName = InetAddress.getLocalHost().getHostName();
		}
		catch(Exception e)
		{
			if(mc != null)
				mc.Info("Unable to get the Computer name.", e);
		}
		return computerName;
	}

	/**
	 * Returns the garvilia directory as specified by the system property:
	 * "garvilia.dir".
	 * This routine may not fail but may return null if there is no
	 * system property set for "garvilia.dir".
	 */
	public static DIRCMDS GetCTCoreDir(MCTRACE mc) { return GetCTCoreDir((TRACEI)mc); }
	/**
	 * Returns null when garvilia.dir is not set. Otherwise the path is handed to
	 * DIRCMDS.GetDirCreated.
	 */
	public static DIRCMDS GetCTCoreDir(TRACEI mc)
	{
		DIRCMDS dir = null;
		String path = GetCTCoreDirProperty();
		if(path != null)
			dir = DIRCMDS.GetDirCreated(path, mc);
		return dir;
	}

	/**
	 * Returns the garvilia directory as specified by the system property:
	 * "garvilia.dir".
	 * This routine may not fail but may return null if there is no
	 * system property set for "garvilia.dir".
	 */
	public static String GetCTCoreDirProperty()
	{
		String path = System.getProperty(GARVILIA_DIR);
		return path;
	}

	public static long GetCurTime() { return GetCurTimeMS(); }
	/**
	 * Get the current time in either seconds or milliseconds based on the
	 * boolean parameter.
	 */
	public static long GetCurTime(boolean inSeconds)
	{
		if(inSeconds) return GetCurTimeSecs();
		return GetCurTimeMS();
	}
	public static long GetCurTimeMS() {

		long cur = System.currentTimeMillis();
		return cur;

	}
	public static long GetCurTimeSecs() { return GetCurTimeMS() / 1000; }

	/**
	 * Depth-first search that returns the first JButton in component order, descending into nested
	 * containers. The loop stops as soon as one is found, so later siblings are not visited.
	 */
	private static JButton GetDefaultButton(Container c, MCTRACE mc)
	{
		JButton defaultBtn = null;
		Component[] comps = c.getComponents();
		for(int i=0; (i<comps.length) && (defaultBtn == null); i++)
		{
			Component comp = comps[i];
			if(comp instanceof JButton)
				defaultBtn = (JButton)comp;
			else if(comp instanceof Container)
				defaultBtn = GetDefaultButton((Container)comp, mc);
		}
		return defaultBtn;
	}

	/**
	 * Based on a Date String and optional Time String, construct and return
	 * a GregorianCalendar object.
	 * The date string is parsed by DATE and the optional time
	 * string must be in the HH:MM:SS format.
	 */
	public static GregorianCalendar GetGregorianCalendar(String dateString, String timeString)
	{
		// hour, min and sec stay -1 unless a time string is given. That -1 later selects the
		// date-only constructor.
		GregorianCalendar cal = null;
		int hour = -1;
		int min  = -1;
		int sec  = -1;

		DATE date = new DATE(dateString);
		int day = date.GetDay();
		// Calendar months count from zero, so the month from DATE is lowered by one before use.
		int month = date.GetMonth()-1;
		int year = date.GetYear();

		if(IsStringSet(timeString))
		{
			// A time such as "13:45:30.250" splits into three parts. Two parts, such as "13:45",
			// fails the Assert.
			String[] timeComponents = Split(timeString, ':');
			Assert(timeComponents.length == 3,
				"Invalid time format.  String does not have 3 components: ( " + timeString + " )");

			// Any fractional part of the seconds is cut off, so ".250" is dropped and milliseconds
			// stay 0.
			int milliPos = timeComponents[2].indexOf(".");
			if(milliPos != -1)
			{
				timeComponents[2] = timeComponents[2].substring(0, milliPos);
			}

			// A part that does not parse becomes -1 and fails the Assert below.
			hour = StrToInt(timeComponents[0], -1);
			min  = StrToInt(timeComponents[1], -1);
			sec  = StrToInt(timeComponents[2], -1);

			Assert((hour != -1) && (min != -1) && (sec != -1),
				"Unable to parse time string ( "+timeString+" )");
		}

		// Without a time string (hour is -1), a date-only calendar (midnight) is built. Otherwise hour,
		// minute and second are used.
		if(hour != -1)
			cal = new GregorianCalendar(year, month, day, hour, min, sec);
		else
			cal = new GregorianCalendar(year, month, day);

		return cal;
	}

	public static String GetHashtableContents(Hashtable table)
	{
		return GetHashtableContents(table, "");
	}
	/**
	 * Writes dbgID or "Table contents:" as a header, then one "key=value" line per entry, each
	 * ending in '\n'. Entries follow the Hashtable's enumeration order, which is not sorted.
	 */
	public static String GetHashtableContents(Hashtable table, String dbgID)
	{
		StringBuffer buf = new StringBuffer();
		if(dbgID != null && dbgID.length() > 0)
			buf.append(dbgID);
		else
			buf.append("Table contents:");
		buf.append('\n');
      Enumeration enumeration = table.keys();
      while(enumeration.hasMoreElements())
      {
         Object key = enumeration.nextElement();
         buf.append(key);
         buf.append("=");
         buf.append(table.get(key));
         buf.append('\n');
      }

      return buf.toString();
   }


	public static int GetImageType(String fileName, String directory, MCTRACE mc) { return GetImageType(fileName, directory, (TRACEI)mc); }
	/**
	 * Read the header of the given file and return its image type code:
	 * <PRE>
	 * Code   Format
	 * _____________________
	 * 1      JPEG
	 * 2      BMP
	 * 3      GIF
	 * 4      PNG
	 * 5      TIFF
	 * 6      unknown
	 * </PRE>
	 */
	public static int GetImageType(String fileName, String directory, TRACEI mc)
	{
		// Returns the unknown code 6 when the directory does not exist or the read fails. Both
		// cases are logged through mc.Error, so mc must be set.
		int imageType = 6;

		DIRCMDS dircmds = DIRCMDS.GetDirIfExists(directory, mc);
		if(dircmds != null)
		{
			byte[] header = new byte[4];
			// Reads up to four bytes from offset 0. A file shorter than four bytes leaves zeros in
			// the remaining slots. A return of -1 or less is treated as a failed read.
			int ret = dircmds.ReadFileBytes(header, fileName, 0L, "Determining image format...");
			if(ret > -1)
				imageType = GetImageType(header);
			else
				mc.Error("Couldn't read file bytes for image " + fileName + " in directory " + directory);
		}
		else
			mc.Error("Error, directory does not exist: " + directory);
		return imageType;
	}
	/**
	 * Determine the image type code from the leading bytes of an image:
	 * <PRE>
	 * Code   Format
	 * _____________________
	 * 1      JPEG
	 * 2      BMP
	 * 3      GIF
	 * 4      PNG
	 * 5      TIFF
	 * 6      unknown
	 * </PRE>
	 */
	public static int GetImageType(byte[] imageBytes)
	{
		int imageType = 6;

		byte[] header = new byte[4];
		// Input shorter than four bytes is padded with zeros and extra bytes are ignored. A null
		// array throws when CopyArray reads its length.
		CopyArray(imageBytes, header);
		String magicNumber = CONVERT.BytesToHexStr(header).toUpperCase();
		// The tests run in a fixed order and the first matching signature decides the code.
		if(magicNumber.startsWith(IMAGEHEADER_JPG))
			imageType = 1;
		else if(magicNumber.startsWith(IMAGEHEADER_PNG))
			imageType = 4;
		else if(magicNumber.startsWith(IMAGEHEADER_GIF))
			imageType = 3;
		else if(magicNumber.startsWith(IMAGEHEADER_BMP))
			imageType = 2;
		else if(magicNumber.startsWith(IMAGEHEADER_TIFF_BIGENDIAN) || magicNumber.startsWith(IMAGEHEADER_TIFF_LITTLEENDIAN))
			imageType = 5;
		else
			imageType = 6;

		return imageType;
	}

	public static Object GetObjectFromDisk(String path, String filename, MCTRACE mc) { return GetObjectFromDisk(path, filename, (TRACEI)mc); }
	public static Object GetObjectFromDisk(String path, String filename, TRACEI mc)
	{
		return GetObjectFromDisk(new File(path, filename), mc);
	}
	public static Object GetObjectFromDisk(File file, MCTRACE mc) { return GetObjectFromDisk(file, (TRACEI)mc); }
	/**
	 * Every failure is logged through mc.Info and ends in null: a missing file, a stream that
	 * cannot be opened, an unknown class, or a read error. A file that holds a serialized null
	 * also gives null.
	 */
	public static Object GetObjectFromDisk(File file, TRACEI mc)
	{
		String fName = "BASUTIL.GetObjectFromDisk";
		Object objFromDisk = null;
		FileInputStream fin = null;
		try 
		{
			fin = new FileInputStream(file);
		} 
		catch(FileNotFoundException e) 
		{
			mc.Info("File not found: " + e + ".");
		}
		if(fin != null)
		{
			ObjectInputStream ins = null;
			try 
			{
				// The ObjectInputStream constructor reads the stream header right away, so an
				// empty or non-serialized file fails here rather than at readObject.
				ins = new ObjectInputStream(fin);
			} 
			catch (IOException e) 
			{
				mc.Info("BASUTIL.GetObjectFromDisk: Failed to read ( "+file+" )", e);
			}
			if(ins != null)
			{
				try 
				{
					objFromDisk = ins.readObject();
				} 
				catch (ClassNotFoundException e) 
				{
					mc.Info("BASUTIL.GetObjectFromDisk: Failed to read ( "+file+" )", e);
				} 
				catch (IOException e) 
				{
					mc.Info("BASUTIL.GetObjectFromDisk: Failed to read ( "+file+" )", e);
				}
				try 
				{
					// Closes the object stream first and the file stream second. Each close is
					// attempted even if reading failed, and a failed close does not change the
					// result.
					ins.close();
				} 
				catch (IOException e) 
				{
					mc.Info("BASUTIL.GetObjectFromDisk: Failure closing ins:", e);
				}
			}
			try 
			{
				fin.close();
			} 
			catch (IOException e) 
			{
				mc.Info("BASUTIL.GetObjectFromDisk: Failure closing fin:", e);
			}
		}
		return objFromDisk;
	}
	
	/**
	 * Scans the button tables in index order and makes one OptionValue for each bit present in
	 * options. BUTTON_YesNo (12) therefore yields Yes then No, whatever order the caller combined
	 * them in.
	 */
	private static Object[] GetOptions(int options, MCTRACE mc)
	{
		BASUTIL   basutil = new BASUTIL();
		Vector    optionValues = new Vector();
		boolean   confirm = false;

		if(mc != null) mc.Trace("BASUTIL.GetOptions BUTTON_CODES_VALUE.length:"+BUTTON_CODES_VALUE.length);
		for(int i=0; i<BUTTON_CODES_VALUE.length; i++)
		{
			int code = BUTTON_CODES_VALUE[i];
			if(mc != null) mc.Trace("BASUTIL.GetOptions code["+i+"]:"+code);
			// Index 0 has code 0, and options & 0 is never > 0, so "None" is never offered as a
			// button.
			if((options & code) > 0)
			{
				OptionValue value = basutil.new OptionValue(i);
				optionValues.add(value);
				if(mc != null) mc.Trace("BASUTIL.GetOptions value["+i+"]:"+value);
				// confirm is set when a Yes button is among the options.
				confirm |= (code == BUTTON_Yes);
			}
		}
		if(mc != null) mc.Trace("BASUTIL.GetOptions confirm:"+confirm);
		OptionValue[] values = new OptionValue[optionValues.size()];
		optionValues.toArray(values);
		// Returns a pair: element 0 is the OptionValue[] and element 1 is a Boolean holding
		// confirm.
		return (new Object[] { values, new Boolean(confirm)});
	}
	/**
	 * Returns the "os.name" system property, or an empty string if it is not set.
	 */
	public static String GetOSName() { return System.getProperty("os.name",""); }
		

	/**
	 * Get the resize ratio for an image with a particular width, and
	 * height and ensure it will be displayed within a maxWidth and maxHeight.
	 */
	public static float GetResizeRatio(float imgWidth, float imgHeight,
			float maxWidth, float maxHeight)
	{
		// Never enlarges an image: the ratio stays 1 when the image already fits. For 800x600 into
		// 400x400, heightRatio is 0.667 and widthRatio is 0.5, both below 1, so min gives 0.5 and
		// a 400x300 result. For 300x600 into 400x400, widthRatio is 1.33, so heightRatio 0.667 is
		// used.
		float ratio = 1;
		if((imgWidth > maxWidth) || (imgHeight > maxHeight))
		{
			float heightRatio = maxHeight/imgHeight;
			float widthRatio = maxWidth/imgWidth;
			if((heightRatio < 1) && (widthRatio < 1))
				ratio =  Math.min(heightRatio,widthRatio);
			else if(widthRatio < 1 )
				ratio = widthRatio;
			else
				ratio = heightRatio;
		}
		return ratio;
	}
	public static Dimension GetScreenSize()
	{
		// On Windows, other than Windows CE, the height is reduced by 28 for the taskbar. The
		// width is unchanged.
		Dimension size = GetTrueScreenSize();
		if(IsOSWindows() && !IsOSWindowsCE()) // leave 28 pixels for the Windows taskbar
			size.height -= 28;
		return size;
	}

	public static long GetTimeDiff(long startTimeMS) {
		return GetCurTimeMS() - startTimeMS; }
	/**
	 * Get a time in milliseconds for the Year, Month (0 based),
	 * Day of month, hour (0 based) and minute provided.
	 */
	public static long GetTimeInMS(int year, int month, int day, int hour, int minute)
	{
		// clear() zeroes every field, so seconds and milliseconds are 0. The result is that exact
		// minute in the default time zone.
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month, day, hour, minute);
		Date date = cal.getTime();
		long ms = date.getTime();
		return ms;
	}
	/**
	 * Returns the screen size from the default toolkit, or -1 x -1 if it
	 * cannot be determined.
	 */
	public static Dimension GetTrueScreenSize()
	{
		// Any Throwable, such as a headless environment, leaves the -1 x -1 default.
		Dimension d = new Dimension(-1,-1);
		try
		{ d = Toolkit.getDefaultToolkit().getScreenSize(); }
		catch (Throwable e) {}
		return d;
	}

	public static String GetSystemFileSep()
	{
		// Falls back to "/" when the property is missing or reading it throws.
		String fileSep = "/";
		try
		{
			fileSep = System.getProperty("file.separator", "/");
		}
		catch(Exception e)
		{
			fileSep = "/";
		} 
		return fileSep;
	}
	public static String GetUserHome()
	{
		// Returns null when user.home is unset or reading it throws.
		String val = null;
		try
		{
			val = System.getProperty("user.home", null);
		}
		catch(Exception e)
		{
		} 
		return val;
	}
	public static String GetUserName()
	{
		// Returns null when user.name is unset or reading it throws.
		String val = null;
		try
		{
			val = System.getProperty("user.name", null);
		}
		catch(Exception e)
		{
		} 
		return val;
	}
	public static String GetVectorContents(Vector vect, String dbgID)
	{
		// Writes dbgID, or "Vector contents:" when it is not set, then each element on its own
		// line. Unlike GetHashtableContents, there is no trailing newline.
		StringBuffer buf = new StringBuffer();
		if(IsStringSet(dbgID))
			buf.append(dbgID);
		else
			buf.append("Vector contents:");
		int size = vect.size();
		for(int i=0; i<size; i++)
		{
			buf.append('\n');
			buf.append(vect.elementAt(i));
		}
		return buf.toString();
	}
	public static String GetVectorContents(VECTOR vect, String dbgID)
	{
		// Same format as the java.util.Vector overload, here using the program's own VECTOR type.
		StringBuffer buf = new StringBuffer();
		if(IsStringSet(dbgID))
			buf.append(dbgID);
		else
			buf.append("Vector contents:");
		int size = vect.size();
		for(int i=0; i<size; i++)
		{
			buf.append('\n');
			buf.append(vect.elementAt(i));
		}
		return buf.toString();
	}
	/**
	 * Desired pattern:
	 * try
	 * {
	 *   // Do some stuff here with at the risk of run-time problems
	 * }
	 * catch(Throwable th)
	 * {
	 *   BASUTIL.HandleRethrows(th);
	 *   [handle other exceptions in whatever manner is appropriate]
	 * }
	 */
	public static void HandleRethrows(Throwable th)
	{
		// Rethrows errors the JVM cannot recover from, such as OutOfMemoryError, and ThreadDeath,
		// so a broad catch(Throwable) does not swallow them. Every other Throwable returns
		// normally for the caller to handle.
		if(th instanceof VirtualMachineError)
		{
			System.out.println("Rethrowing JVM error from thread: " + Thread.currentThread().getName());
			throw (VirtualMachineError) th;
		}
		else if(th instanceof ThreadDeath)
			throw (ThreadDeath) th;
	}
	
	public static boolean IsGUIPlatform()
	{
		// Only os.name values containing "Windows" or "Mac" count as GUI platforms, so Linux
		// returns false.
		boolean isGuiAllowed = false;
		if(IsOSWindows() || IsOSMac())
			isGuiAllowed = true;
	
		return isGuiAllowed;
	}

	public static boolean IsInBounds(List list, int index)
	{
		// A null list, a negative index or an index equal to size gives false.
		if(list != null && (index >= 0) && (index < list.size()) )
			return true;
		return false;
	}
	
	public static boolean IsInBounds(Object array, int index)
	{ 
		boolean isInBounds = false;
		try
		{
			// Array.getLength throws IllegalArgumentException for a non-array, which becomes
			// false.
			isInBounds = ((array != null) && (index >= 0) && (index < Array.getLength(array)));
		}
		catch(IllegalArgumentException e)
		{
			// ignore, return false
		}		
		return isInBounds;
	}
	
	public static boolean IsInRange(int val, int min, int max)
	{
		// Both ends are inclusive.
		if((val >= min) && (val <= max))
			return true;
		return false;
	}
	
	public static boolean IsInSet(int val, int[] validValues)
	{
		boolean found = (GetIndexInSet(val, validValues) >= 0);
		return found;
	}
	
	public static boolean IsInSet(String val, String[] validValues, boolean caseSensitive)	
	{
		boolean found = false;
		// The scan stops at the first match. A null val matches only a null entry, while a
		// non-null val never matches a null entry.
		for(int i=0; (i<validValues.length) && !found; i++)
		{
			String cur = validValues[i];
			if(val == null)
				found = (cur == null);
			else
			{
				if(caseSensitive)
					found = val.equals(cur);
				else
					found = val.equalsIgnoreCase(cur);
			}
		}
		return found;
	}

	/**
	 * Each OS test checks for a substring of os.name. GetOSName returns "" when the property is
	 * unset, which makes every test false.
	 */
	public static boolean IsOSLinux()
	{
		if(GetOSName().indexOf("Linux") >= 0)
			return true;
		else return false;
	}

	public static boolean IsOSMac()
	{
		if(GetOSName().indexOf("Mac") >= 0)
			return true;
		else return false;
	}
	public static boolean IsOSNT() 
	{ 
		String winPlatform = GetOSName();
		// Any os.name containing "NT" matches, which includes names such as "Windows NT".
		if(winPlatform.indexOf("NT") != -1) return true; 
		else return false;
	}
	/**
	 * This method will return true if the Windows OS is NT family and higher.
	 */
	public static boolean IsOSNTBase() 
	{ 
		String winPlatform = GetOSName();
		// True when os.name contains any of the listed substrings. A name missing from the list
		// returns false.
		if(
			winPlatform.indexOf("NT") != -1     ||
			winPlatform.indexOf("2000") != -1   || 
			winPlatform.indexOf("2003") != -1   ||
			winPlatform.indexOf("2008") != -1   ||
			winPlatform.indexOf("2012") != -1   ||
			winPlatform.indexOf("XP") != -1     || 
			winPlatform.indexOf("Vista") != -1  ||
			winPlatform.indexOf("Windows 7") != -1 ||
			winPlatform.indexOf("Windows 8") != -1 ||
			winPlatform.indexOf("Windows 10") != -1 ) return true;
		else return false;
	}

	public static boolean IsOSWin98() 
	{ 
		String winPlatform = GetOSName();
		// Matches any os.name containing "98".
		if(winPlatform.indexOf("98") != -1) return true; 
		else return false;
	}
	public static boolean IsOSWindows() 
	{ 
		if(GetOSName().indexOf("Windows") >= 0)
			return true;
		else return false;
	}
	
	public static boolean IsOSWindowsCE()
	{ 
		if(GetOSName().indexOf("Windows CE") >= 0)
			return true;
		else return false;
	}
	
	public static boolean IsOSWindowsVista() 
	{ 
		if((GetOSName().indexOf("Windows Vista") >= 0) || (GetOSName().indexOf("Windows Vista") >= 0))
			return true;
		else return false;
	}
	/**
	 * @return true if the given KeyEvent matches that of a paste operation 
	 */
	public static boolean IsPaste(KeyEvent e) 
	{
		// The modifiers must match exactly, so Ctrl+Alt+V is not a paste, while Ctrl+V and
		// Ctrl+Shift+V are.
		int modifiers = e.getModifiers();
		int key = e.getKeyCode();
	
		// Matches Ctrl+V, Ctrl+Shift+V or key code 65487 (VK_PASTE).
		if ((key == KeyEvent.VK_V) && (modifiers == KeyEvent.CTRL_MASK || modifiers == (KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK)) || key == 65487)
		{
			return true;
		}
	
		return false;
	}
	
	/**
	 * Compares position by position, so the order of the values matters: {1,2} and {2,1} are
	 * unequal. A null array throws when its length is read.
	 */
	public static boolean IsSetEqual(int[] set1, int[] set2)
	{
		boolean equal;
		if(set1.length == set2.length)
		{
			equal = true;
			int i=0; 
			while((i<set1.length) && equal)
				equal &= (set1[i] == set2[i++]);
		}
		else
			equal = false;
		return equal;
	}

	public static boolean IsVMMicrosoft()
	{
		// Tests the java.vendor property for a substring.
		if(System.getProperty("java.vendor", "").indexOf("Microsoft") >= 0) return true;
		else return false;
	}
	public static boolean IsVMNetscape()
	{
		return (System.getProperty("java.vendor", "").indexOf("Netscape") >= 0);
	}
	/**
	 * Based on an int value 'val' and an array 'validValues', return the array
	 * index of the value within the array.  If the given value does not exist
	 * within the list, -1 is returned.
	 */
	public static int GetIndexInSet(int val, int[] validValues)
	{
		// Returns the index of the first match only, so for {4,7,4} and 4 the result is 0.
		int idx = -1;
		for(int i=0; i<validValues.length; i++)
		{
			if(val == validValues[i])
			{
				idx = i;
				break;
			}
		}
		return idx;
	}

	public static String GetJavaVersion()
	{
		// Returns "?" when java.version is unset.
		return System.getProperty("java.version", "?");
	}

	public static boolean IsMinimumJavaVersion(int majorMinimumVersion, int minorMinimumVersion)
	{
		return IsMinimumJavaVersion(majorMinimumVersion, minorMinimumVersion, 0);
	}
	/**
	 * "1.8.0_202" parses to major 1, minor 8, sub 0. "17.0.2" gives 17, 0, 2. "21" becomes "21.0"
	 * and gives 21, 0, 0. The sub-minor version falls back to 0 when it does not parse.
	 */
	public static boolean IsMinimumJavaVersion(int majorMinimumVersion, int minorMinimumVersion, int subMinorMinimumVersion)
	{
		String theVersion = GetJavaVersion();
		int majorVersion = -1;
		int minorVersion = -1;
		int subMinorVersion = 0;

		// A version such as "21" names its major version alone; its minor version is 0.
		if(theVersion.indexOf(".") == -1)
			theVersion += ".0";
		// Parse version string by looking for the next periods
		int nextPeriod = theVersion.indexOf(".");
		majorVersion = STRUTIL.StrToInt(theVersion.substring(0, nextPeriod), -1);

		// Continue parsing for the minor version
		theVersion = theVersion.substring(nextPeriod+1);
		nextPeriod = theVersion.indexOf(".");
		if(nextPeriod > 0)
		{
			minorVersion = STRUTIL.StrToInt(theVersion.substring(0, nextPeriod), -1);
			
			// Continue parsing for the sub minor version; this can end
			// with a period or "_" followed by an update version.
			theVersion = theVersion.substring(nextPeriod + 1);
			
			nextPeriod = theVersion.indexOf(".");
			// The update version itself is not parsed.
			if(nextPeriod == -1)
				nextPeriod = theVersion.indexOf("_");
			if(nextPeriod > 0 )
			{
				theVersion = theVersion.substring(0, nextPeriod);
			}
			subMinorVersion = STRUTIL.StrToInt(theVersion, 0);
			
		}
		else
		{
			// There is no period after the minor version.
			if(theVersion.length() > 0)
			{
				// Sub minor version will remain 0.
				minorVersion = STRUTIL.StrToInt(theVersion, -1);
			}
		}
		// Compares major, then minor, then sub-minor. Version 1.8.0 meets a minimum of (1,7), and
		// version 17.0.2 fails a minimum of (17,0,3). A major or minor version that cannot be
		// parsed gives false.
		if((majorVersion != -1) && (minorVersion != -1))
		{
			if(majorVersion > majorMinimumVersion)
				return true;
			else if(majorVersion == majorMinimumVersion)
			{
				if(minorVersion > minorMinimumVersion)
					return true;
				else if(minorVersion == minorMinimumVersion)
				{
					if(subMinorVersion >= subMinorMinimumVersion)
						return true;
					else
						return false;
				}
				else
					return false;
			}
			else
				return false;
		}
		else
		{
			// Essentially an error
			MCTRACE.DebugTrace("BASUTIL.IsMinimumJavaVersion: nonvalid version:" +
				minorVersion+"/"+majorVersion);
			return false;
		}
	}

	/**
	 * Only ASCII letters count, so accented letters return false.
	 */
	public static final boolean KeyIsAlpha(char key)
	{
		if(key >= 'A' && key <= 'Z')
			return true;
		if(key >= 'a' && key <= 'z')
			return true;
		return false;
	}

	public static final boolean KeyIsNumber(char key)
	{
		// Only the ASCII digits '0' through '9' count.
		if(key >= '0' && key <= '9')
			return true;
		return false;
	}
	public static BufferedImage LoadBufferedImage(byte[] bytes, String dbgID)
	{
		// Returns null when ImageIO has no reader for the bytes or the read throws. The
		// IOException is printed to standard error instead of being logged.
		BufferedImage bufferedImage = null;

		ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
		try
		{
			bufferedImage = ImageIO.read(inputStream);
			inputStream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return bufferedImage;
	}
	
	public static Image LoadImage(byte[] bytes, Component component, String dbgID)
	{
		// Toolkit.createImage loads lazily, so the overload below blocks until loading ends.
		Image image = Toolkit.getDefaultToolkit().createImage(bytes);
		image = BASUTIL.LoadImage(image, component, dbgID);
		return image;
	}

	public static Image LoadImage(Image image, Component component, String dbgID)
	{
		if(image != null)
		{
			// MediaTracker needs a component. A bare Canvas stands in when none is given.
			MediaTracker tracker = new MediaTracker(component != null ? component : new Canvas());
			tracker.addImage(image,0);
			try
			{
				// Waits up to 300,000 ms, that is five minutes. An interrupt ends the wait early,
				// and that is not reported.
				tracker.waitForAll(300000);
			}
			catch(InterruptedException e){ }
			int imageWidth = image.getWidth(null);
			int imageHeight = image.getHeight(null);
			// Returns null when the size is still unknown (-1) or the tracker recorded an error.
			// Otherwise it returns the loaded image.
			if(imageWidth >=0 && imageHeight >= 0 && !tracker.isErrorAny())
			{
			}
			else
			{
				image = null;
			}
		}

		return image;
	}


	public static String MemoryInfo()
	{
		Runtime r = Runtime.getRuntime();

		// Scale factor: report in megabytes
		long mod = 1024*1024;
		String modDesc = "MB";

		long free = r.freeMemory();
		long total = r.totalMemory();
		long used = total - free;

		// Scale-down to management units, divide down
		free /= mod;
		total /= mod;
		used /= mod;

		// maxMemory and availableProcessors are looked up reflectively
		long max = -1;
		int numProcessors = 0;
		try
		{
			Method maxMemory = Runtime.class.getMethod("maxMemory", null);
			Method availableProcessors = Runtime.class.getMethod("availableProcessors", null);
                        
                        max           = ((Long) maxMemory.invoke(r, null)).longValue();
			numProcessors = ((Integer) availableProcessors.invoke(r, null)).intValue();
                        
			// Scale-down to management units, divide down
			max /= mod;
		}
		catch(Exception e)
		{
			// Ignore, must be a pre-1.4 jvm
		}

		// Integer division truncates, so every figure gets 1 added. Used memory of 1,572,864 bytes
		// (1.5 MB) divides to 1 and is shown as 2. An exact 2 MB is shown as 3.
		if(mod > 1)
		{
			// Round up after scaling down
			free++;
			total++;
			used++;
			max++;
		}

		DecimalFormat formatter = new DecimalFormat();
		String info = "JVM Memory: " +
			 formatter.format(used)  + modDesc +" used/" +
			 formatter.format(total) + modDesc +" total";
		if(max != -1)
			info += " (" + formatter.format(max) + modDesc +" JVM max)";
		// The processor count is left out when it is 0. "processor" takes an "s" only when there
		// is more than one.
		if(numProcessors != 0)
			info += " (" + numProcessors + " processor" + (numProcessors>1 ? "s" : "") + ')';
		return info;
	}

	public static String readClassPathResource(String resourceName, Class clazz, TRACEI log)
	{
		log.Debug("Loading resource={} relative to={}.", resourceName, clazz);
		// Class.getResourceAsStream resolves a name without a leading "/" relative to clazz's
		// package. A missing resource gives a null stream, and readInputStreamAsString then
		// returns null.
		InputStream stream = clazz.getResourceAsStream(resourceName);
		return readInputStreamAsString(stream, log);
	}
	public static String readClassPathResource(String resourceName, TRACEI log)
	{
		// Resolves resources relative to BASUTIL's own package.
		return readClassPathResource(resourceName, BASUTIL.class, log);
	}

	public static BUFFER readInputStreamAsBUFFER(InputStream inputStream, TRACEI log)
	{
		// Reads in 10,240-byte chunks until end of stream and appends each chunk to the BUFFER.
		// The stream is not closed here. A read failure is logged and rethrown as a
		// RuntimeException, so a partly filled buffer is never returned.
		BUFFER buffer = new BUFFER(10240);
		byte[] readBuf = new byte[buffer.Data.length];
		while(true)
		{
			int read;
			try
			{
				read = inputStream.read(readBuf);
			}
			catch(IOException e)
			{
				String err = "Trouble reading from stream: " + e.getLocalizedMessage();
				log.Error(err, e);
				throw new RuntimeException(err);
			}
			if(read == -1)
				break;
			buffer.Append(readBuf, read, log);
		}
		return buffer;
	}
	public static String readInputStreamAsString(InputStream inputStream, TRACEI log)
	{
		String fileContents = null;
		// A null stream gives null. Otherwise the bytes read are converted with BytesToStr up to
		// buffer.Len.
		if(inputStream != null)
		{
			BUFFER buffer = readInputStreamAsBUFFER(inputStream, log);
			fileContents = BytesToStr(buffer.Data, buffer.Len);
		}
		return fileContents;
	}

	/**
	 * Resize a fully loaded image so that it fits within maxWidth and
	 * maxHeight, keeping its aspect ratio.
	 */
	public static BufferedImage ResizeImage(Image image, float maxWidth, float maxHeight, MCTRACE mc)
	{
		float imgWidth = image.getWidth(null);
		float imgHeight =  image.getHeight(null);
		// An image whose size is still unknown, or zero, fails here. That is why callers load it
		// fully first, as with LoadImage.
		Assert((imgWidth > 0) && (imgHeight > 0),
			"Image width/height must be greater than 0 to be resized. Is the image fully loaded?");
		float ratio = GetResizeRatio(imgWidth, imgHeight, maxWidth, maxHeight);
		// Casting truncates: 800x600 at ratio 0.5 gives 400x300, and a fractional width such as
		// 400.7 becomes 400.
		int thumbWidth = (int)(imgWidth*ratio);
		int thumbHeight = (int)(imgHeight*ratio);
		// TYPE_INT_RGB has no alpha channel, so transparent areas of the source are drawn as
		// opaque.
		BufferedImage thumbImage = new BufferedImage(thumbWidth,
                                             thumbHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics2D = thumbImage.createGraphics();
		graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                             RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		graphics2D.drawImage(image, 0, 0, thumbWidth, thumbHeight, null);
		graphics2D.dispose();
		return thumbImage;
	}

	public static int RunProc(String fullPath, boolean waitToFinish, MCTRACE mc) { return RunProc(fullPath, waitToFinish, (TRACEI)mc); }
	public static int RunProc(String fullPath, boolean waitToFinish, TRACEI mc)
	{
		return RunProc(new String[] { fullPath }, waitToFinish, mc);
	}
	public static int RunProc(String[] args, boolean waitToFinish, MCTRACE mc) { return RunProc(args, waitToFinish, (TRACEI)mc); }
	public static int RunProc(String[] args, boolean waitToFinish, TRACEI mc)
	{
		// Without a directory the process starts in the current working directory, and its
		// arguments are traced.
		return RunProc(args, waitToFinish, null, true, mc);
	}
	public static int RunProc(String[] args, boolean waitToFinish, String directory, MCTRACE mc) { return RunProc(args, waitToFinish, directory, (TRACEI)mc); }
	public static int RunProc(String[] args, boolean waitToFinish, String directory, TRACEI mc)
	{
		return RunProc(args, waitToFinish, directory, true, mc);
	}
	public static int RunProc(String[] args, boolean waitToFinish, String directory, boolean traceArgs, MCTRACE mc) { return RunProc(args, waitToFinish, directory, traceArgs, (TRACEI)mc); }
	public static int RunProc(String[] args, boolean waitToFinish, String directory, boolean traceArgs, TRACEI mc)
	{
		// Returns the exit code when waiting, 0 when the process started but was not waited for,
		// and -1 when the arguments are empty, the start fails, or the wait is interrupted.
		int rslt = -1;

		mc.Info("RunProc(" + ((args != null && args.length > 0) ? args[0] : null) + ")");
		if(traceArgs && args != null)
		{
			for(int i=0; i<args.length; i++)
				mc.Info("  arg "+i+": "+args[i]);
		}

		// Basic checks
		boolean tmpSuccess = ((args != null) && args.length > 0);
		if(!tmpSuccess)
			mc.Info("Given arguments may not be null or 0-length");
		else
		{
			// Otherwise, just do it
			String err = null;
			Exception e = null;

			try
			{
				Process p = ExecuteProcess(args, directory, mc);

				// A null process means ExecuteProcess already logged the start failure, so rslt
				// stays -1.
				if(p != null)
				{
					if(waitToFinish)
					{
						// Blocks until the process ends. Its output goes nowhere (see
						// ExecuteProcess), so the wait cannot stall on a full pipe.
						p.waitFor();
						rslt = p.exitValue();
					}
					else
						rslt = 0; // no way to know, start worked, thats all
				}
			}
			catch(SecurityException se)
			{
				err = "Security Exception";
				e = se;
			}
			catch(InterruptedException ie)
			{
				err = "Interrupted Exception";
				e = ie;
			}
			if(err != null)
			{
				String proc = args[0];
				mc.Info("Error starting ( " + proc + " ): " + err, e);
			}
		}

		return rslt;
	}

	public static void SetCTCPropertyDir(DIRCMDS dir, boolean onlySetIfValueIsNotSet)
	{
		boolean setProperty = true;
		if(onlySetIfValueIsNotSet)
		{
			// With onlySetIfValueIsNotSet, an unset or empty property is overwritten, while a
			// non-empty one is kept.
			setProperty = IsStringSet(System.getProperty(GARVILIA_DIR)) == false;
		}
		if(setProperty)
		{
			// Stores the directory path in the garvilia.dir system property that
			// GetCTCoreDirProperty reads. When onlySetIfValueIsNotSet is true, an existing
			// non-empty value is kept.
			System.setProperty(GARVILIA_DIR, dir.GetDirPath());
		}
	}

	/**
	 * Set a particular class field based on the String value provided and the
	 * type of field.
	 */
	public static boolean SetFieldAccordingToType(Object instance, Field field,
			String val, MCTRACE mc)
	{return SetFieldAccordingToType(instance, field, val, (TRACEI)mc); }
	public static boolean SetFieldAccordingToType(Object instance, Field field,
			String val, TRACEI mc)
	{
		// Handles boolean/Boolean, String and int/Integer fields. Any other type is logged and
		// gives false. A String that does not parse as an int stores -1.
		boolean fieldSet = true;
		try
		{
			Class fieldType = field.getType();
			if((fieldType == boolean.class) || (fieldType == Boolean.class))
			{
				boolean bool = CONVERT.StrToBool(val);
				field.set(instance, new Boolean(bool));
			}
			else if(fieldType == String.class)
				field.set(instance, val);
			else if((fieldType == int.class)|| (fieldType == Integer.class))
			{
				int it = CONVERT.StrToInt(val, -1);
				field.set(instance, new Integer(it));
			}
			else
			{
				mc.Info("Unhandled field type: " + fieldType);
				fieldSet = false;
			}
		}
		catch(IllegalAccessException e)
		{
			mc.Error("Exception encountered name ( " + field.getName() +
				" ) val( " + val + " ):", e);
			fieldSet = false;
		}
		return fieldSet;
	}
	public static int ShowMsgBox(int msgType, String title, int code, String msg, int options, String helpLnk, Component parent, SYSACCESS sys, MCTRACE mc)
	{
		if(mc!=null) mc.Trace("BASUTIL.ShowMsgBox  IsNightMode:"+(sys != null && sys.IsNightMode()));
		// Without sys both color strings stay empty, and the pane is not recolored below.
		String fore = (sys != null) ? sys.GetParameter("TalonMainFGColor", "") : "";
		String back = (sys != null) ? sys.GetParameter("TalonMainBGColor", "") : "";
		// Night mode swaps the configured foreground and background colors.
		if(sys != null && sys.IsNightMode())
		{
			fore = sys.GetParameter("TalonMainBGColor", "");
			back = sys.GetParameter("TalonMainFGColor", "");
		}

		Color backColor = CONVERT.HexStringToColor(back);
		Color foreColor = CONVERT.HexStringToColor(fore);
		if(mc!=null) mc.Trace("BASUTIL.ShowMsgBox foreColor:"+foreColor+" backColor:"+backColor);
		int ret = BUTTON_None; // Returned if no button was selected
		
		// 'Create' the message
		String fullMsg = msg;
		
		Object[] opts = GetOptions(options, mc);
		OptionValue[] values = (OptionValue[])opts[0];
		// DEFAULT_OPTION together with an explicit options array makes JOptionPane show one button
		// per OptionValue, labeled with its toString.
		JOptionPane pane =
			new JOptionPane(fullMsg, msgType, JOptionPane.DEFAULT_OPTION,
				null,
				values, null);

		if(IsStringSet(fore)||IsStringSet(back))
		{
		 ColorComponents(pane, foreColor, backColor, mc);
		 pane.setBackground(backColor);
		 pane.setForeground(foreColor);
		}

		// The first button in the pane becomes the dialog's default, so Enter presses it. With
		// BUTTON_YesNo that is Yes.
		JButton defaultBtn = GetDefaultButton(pane, mc);
		if(mc!=null) mc.Trace("BASUTIL.ShowMsgBox defaultBtn:"+defaultBtn);

		JDialog dialog = pane.createDialog(parent, title);
		
		dialog.setBackground(backColor);
		dialog.setForeground(foreColor);
		if(defaultBtn != null)
			dialog.getRootPane().setDefaultButton(defaultBtn);
		// The dialog from createDialog is modal, so this call blocks until a button is pressed or
		// the window is closed.
		dialog.setVisible(true);
		dialog.dispose();

		int selIdx = -1;
		// The value is the OptionValue object that was pressed, or null or an Integer when the
		// window was closed.
		Object selectedValue = pane.getValue();
		if(mc!=null) mc.Trace("BASUTIL.ShowMsgBox selectedValue:"+selectedValue);
		if(values == null)
		{
			if(selectedValue instanceof Integer)
				selIdx = ((Integer)selectedValue).intValue();
		}
		
		else
		{
			int maxCounter = values.length;
			// OptionValue does not override equals, so this identity match finds the exact object
			// JOptionPane returned.
			for(int counter = 0; (counter < maxCounter) && (selIdx == -1); counter++)
				if(values[counter].equals(selectedValue))
					selIdx = counter;
		}
		// A closed window leaves selIdx at -1, so the result stays BUTTON_None.
		if(selIdx >= 0 && selIdx < values.length)
		{
			OptionValue optionValue = values[selIdx];
			ret = optionValue.BtnCode;
		}
		if(mc!=null) mc.Trace("BASUTIL.ShowMsgBox ret:"+ret);
		return ret;
	}

	/**
	 * Sleep for a given period of time in milliseconds
	 */
	public static void SleepFor(long ms)
	{
		// An interrupt ends the sleep early without notice, and a negative ms returns at once
		// because the exception is swallowed.
		try { Thread.sleep(ms); } catch(Exception e) { }
	}

	public static int StartFile(String filename, String dirPath, MCTRACE mc) { return StartFile(filename, dirPath, (TRACEI)mc); }
	public static int StartFile(String filename, String dirPath, TRACEI mc)
	{
		String[] executeStr = null;
		boolean usedGenericOpen = false;

		// Only when os.name matches neither Windows test is the file opened through
		// java.awt.Desktop. Windows goes through cmd's start command.
		if(!BASUTIL.IsOSNTBase() && !BASUTIL.IsOSWindows())
		{
			// Outside Windows, open the file through java.awt.Desktop
			mc.Info("Trying to open via java.awt.Desktop: filename="+filename+", dir="+dirPath);
			try
			{
				Class cls = Class.forName("java.awt.Desktop");
				Method getDesktop = cls.getMethod("getDesktop", null);
				Object desktop = getDesktop.invoke(null, null);
				
				Method open = cls.getMethod("open", new Class[] { File.class });
				File file = new File(dirPath, filename);
				open.invoke(desktop, new Object[] { file });

				mc.Info("Opened the file!");
				usedGenericOpen = true; // avoid calling RunProc
			}
			catch(Exception e)
			{
				mc.Error("Trouble in StartFile:", e);
			}
		}
		else
		{
			if(IsStringSet(dirPath))
			{
				// start treats its first quoted argument as a window title. The empty "" title
				// keeps the quoted filename from being taken as the title, and cd /d also switches
				// the drive.
				executeStr =
					new String[] { "cmd", "/c", "cd", "/d", dirPath, "&&", "start", "\"\"", "\""+filename+"\""};
			}
			else
			{
				executeStr =
					new String[] { "cmd", "/c", "start", filename };
			}
		}

		// Returns RunProc's result without waiting (0 once started, -1 on failure) on Windows, 0
		// after a Desktop open, and -2 when the Desktop open failed.
		int ret;
		if(executeStr != null)
			ret = RunProc(executeStr, false, mc);
		else
		{
			if(usedGenericOpen)
			{
				// Assume the best, and not actually have a process handle
				ret = 0;
			}
			else
			{
				// Something didn't work, but we were unable to determine for sure
				ret = -2;
			}
		}

		return ret;
	}

	/**
	 * Request a garbage collection, then yield, tracing how long it took.
	 */
	public static void StartGC(MCTRACE mc) { StartGC((TRACEI)mc); }
	/**
	 * Traces how long the request took. System.gc is only a request, so the time does not prove
	 * that a collection ran.
	 */
	public static void StartGC(TRACEI mc)
	{
		mc.Info("StartGC()");
		long start = GetCurTimeMS();
		StartGC();
		mc.Info("StartGC done. took: " + (GetTimeDiff(start)) + "ms");
	}
	public static void StartGC()
	{
		System.gc();
		Thread.yield();
	}

	public static String SysInfo()
	{
		return SysInfo(true);
	}
	/**
	 * Builds a multi-line report of memory, network interfaces, Java and user properties, and
	 * every system property, optionally with the screen size. A failure while reading properties
	 * appends a note instead of throwing.
	 */
	public static String SysInfo(boolean includeScreenSize)
	{
		// Under a Netscape VM it first asks for the property-read privilege. Failures are traced
		// or ignored, and the report is built either way.
		if(IsVMNetscape())
		{
			try
			{
				// Do what we can to get enough info.
				String requestedPrivilege = "UniversalPropertyRead";
				Class privilegeManagerClass = Class.forName("netscape.security.PrivilegeManager");
				Method enablePrivilege = 
				 privilegeManagerClass.getMethod("enablePrivilege", new Class[] { String.class });
				enablePrivilege.invoke(null, new String[] { requestedPrivilege });
			}
			catch(InvocationTargetException e)
			{
			  Throwable targetException = e.getTargetException();
				MCTRACE.DebugTrace("Netscape security exception", targetException);
			}
			catch(ClassNotFoundException e)
			{
				// ignore, don't sweat it
			}
			catch(Exception e)
			{
				MCTRACE.DebugTrace("Unexpected security exception", e);
			}
		}

		String info = "";
		info += "\nSSL version: ";
		info += "Domestic SSL";
		if(includeScreenSize)
		{
			Dimension d = GetTrueScreenSize();
			info += "\nScreen Size: " + d.width+" x "+d.height;
		}
		info += "\n" + MemoryInfo();
		String ipList = GetAllLocalIPs();
		info += "\n";
		if(ipList != null)
			info += ipList;
		else
			info += "[Network interface info unavailable]";
	
		try
		{
			info += "\n";
			info += "\nJava vendor: " + System.getProperty("java.vendor", "?");
			info += ", version: "+GetJavaVersion();
			info += "\nUser name: " + System.getProperty("user.name","?");
			info += "\nGarviLia dir: " + GetCTCoreDirProperty();
			info += "\nCurrent working dir: " + System.getProperty("user.dir","?");
			info += "\nUser home dir: " + GetUserHome();
		
			info += "\n\n";
			info += GetHashtableContents(System.getProperties(),  "*** All system properties:");
			info += "*** End system properties.";
		}
		catch(Exception e)
		{
			info += "\nUnable to determine all system properties.";
		}
		return info;
	}

	/**
	 * Every Assert variant ends here, so all assertion failures are unchecked RuntimeExceptions.
	 */
	public static void Throw(String msg) { throw new RuntimeException(msg); }

	/**
	 * Gives month, day, hh:mm:ss and hundredths with no year. The variant below adds a four-digit
	 * year after the day.
	 */
	public static String TimeStamp() { return DisplayTime(DATE | TIME_HOUR | TIME_MIN | TIME_SEC | TIME_MS); }
	public static String TimeStampWithYear() { return DisplayTime(DATE_YEAR4 | DATE | TIME_HOUR | TIME_MIN | TIME_SEC | TIME_MS); }

	public static boolean WriteObjectToDisk(String path, String filename, Object object, MCTRACE mc) { return WriteObjectToDisk(path, filename, object, (TRACEI)mc); }
	public static boolean WriteObjectToDisk(String path, String filename, Object object, TRACEI mc)
	{
		return WriteObjectToDisk(new File(path, filename), object, mc);
	}
	public static boolean WriteObjectToDisk(File file, Object object, MCTRACE mc) { return WriteObjectToDisk(file, object, (TRACEI)mc); }
	/**
	 * Returns true only when writeObject and flush succeed. A failed close is logged but does not
	 * change the result, and any other Throwable is logged and gives false. An existing file is
	 * overwritten.
	 */
	public static boolean WriteObjectToDisk(File file, Object object, TRACEI mc)
	{
		String fName = "BASUTIL.WriteObjectToDisk";
		boolean writtenOK = false;
		try
		{
			FileOutputStream fout = null;
			try
			{
				fout = new FileOutputStream(file);
			}
			catch(IOException e)
			{
				mc.Info(fName+": Failed to create file stream:", e);
			}
			if(fout!=null)
			{
				ObjectOutputStream outs = null;
				try
				{
					outs = new ObjectOutputStream(fout);
				}
				catch(IOException e)
				{
					mc.Info(fName+": Failed to create object stream:", e);
				}
				if(outs!=null)
				{
					try
					{
						outs.writeObject(object);
						outs.flush();
						writtenOK = true;
					}
					catch(IOException e)
					{
						mc.Info(fName+": Failed to write object:", e);
					}
					try
					{
						outs.close();
					}
					catch(IOException e)
					{
						mc.Info(fName+": Failure closing outs:", e);
					}
				}
				try
				{
					fout.close();
				}
				catch(IOException e)
				{
					mc.Info(fName+": Failure closing fout:", e);
				}
			}
		}
		catch(Throwable e)
		{
			mc.Info(fName+": Throwable:", e);
		}
		return writtenOK;
	}

	/**
	 * Pairs a button code with its label, both taken from the parallel BUTTON_CODES arrays at the
	 * same index. toString supplies the button text JOptionPane shows.
	 */
	public class OptionValue
	{
		private int BtnCode;
		private String Display;

		public OptionValue(int idx)
		{
			this.BtnCode = BASUTIL.BUTTON_CODES_VALUE[idx];
			this.Display = BASUTIL.BUTTON_CODES_DISPLAY[idx];
		}
		@Override
		public String toString() { return this.Display; }
	}

	/**
	 * The codes are single bits so they can be combined with |. GetOptions tests each one with &.
	 */
	public static final int BUTTON_None   = 0;
	public static final int BUTTON_OK     = 1;
	public static final int BUTTON_Cancel = 2;
	public static final int BUTTON_Yes    = 4;
	public static final int BUTTON_No     = 8;
	public static final int BUTTON_Retry = 16;
	public static final int BUTTON_Exit  = 32;
	public static final int BUTTON_Wait  = 64;

	// Method of specifying combos of buttons
	public static final int BUTTON_OkCancel        = BUTTON_OK | BUTTON_Cancel;
	public static final int BUTTON_RetryCancel     = BUTTON_Retry | BUTTON_Cancel;
	public static final int BUTTON_RetryWaitCancel = BUTTON_Retry | BUTTON_Wait | BUTTON_Cancel;
	public static final int BUTTON_YesNo           = BUTTON_Yes | BUTTON_No;

	/**
	 * These two arrays run in parallel: index i holds a code and its label. They must keep the
	 * same length and order, and each value here must match its BUTTON_ constant, because
	 * OptionValue reads both arrays by one index.
	 */
	public static final int[]    BUTTON_CODES_VALUE   = new int[]   {0,              1,          2,              4,           8,          16,           32,            64        };
	public static final String[] BUTTON_CODES_DISPLAY = new String[]{"None",        "OK",       "Cancel",      "Yes",		"No",		"Retry",       "Exit",		"Wait"		};
}
