/*
 * Holds a calendar date as separate month, day and four-digit year fields, with optional hour,
 * minute and second, and converts it to and from strings, YYYYMMDD integers, Calendar and
 * java.util.Date. Constructors that take input pass the year through FullYear, which widens
 * two-digit years according to Mode, and then call CkValid, which records validity in Valid and
 * zeroes any field that is out of range. Day arithmetic, Difference and validation all read the
 * month-length table NumDays, which is indexed by month number. Static helpers format the current
 * date and time as sortable or delimited strings and numbers.
 */
package com.garvilia.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
  DATE is a class for handling calendar dates.
 */
public class DATE 
   {
   // Variables:
   
   private static final int NumDays[] =  {31,31,28,31,30,31,30,31,31,30,31,30,31};

   /**
    * Modes for FullYear. DEFAULT puts a two-digit year within about 50 years of the current year,
    * FUTURE never before the current year, and PAST never after it.
    */
   public static final int DEFAULT = 0;
   public static final int FUTURE = 1;
   public static final int PAST = 2;
   /**
    * Returned by OverrideTwoDigitYear when it has no override, which makes FullYear fall back to
    * Mode.
    */
   public static final int UNDEFINED = -1;

   /**
    * Multipliers that pack year, month and day into one int, as in 2024*10000 + 3*100 + 15 =
    * 20240315.
    */
   private static final int YEAR_SHIFT = 10000;
   private static final int MONTH_SHIFT = 100;

   protected int Month;
   protected int Day;
   protected int Year;
   /**
    * Time fields are set only by the seven-argument constructor and the setters, and stay 0
    * otherwise. Only GetJavaDate(true) reads them; they take no part in comparison or validation.
    */
   protected int Hour;
   protected int Minute;
   protected int Second;

   /**
    * Starts true so the no-argument constructor, which never calls CkValid, yields a valid date;
    * CkValid overwrites it.
    */
   protected boolean Valid = true;
   /**
    * Read by FullYear, so constructors that accept a two-digit year assign it before calling
    * FullYear.
    */
   protected int Mode = DEFAULT;
   
   // Methods:
   
   /** Constructor */
   public DATE()
      {
      // Takes the current date from the default Calendar. No validation runs, so Valid keeps its
      // initial true.
      SetToCurDate();
      }
      
   /** Constructor */
   public DATE(Calendar cal)
      {
      // Calendar months start at 0, hence the +1.
      this(
         cal.get(Calendar.MONTH)+1, 
         cal.get(Calendar.DAY_OF_MONTH), 
         cal.get(Calendar.YEAR));
      }
   
   /** Constructor */
   public DATE(Date date)
      {
      // java.util.Date counts months from 0 and years from 1900, so both are shifted to calendar
      // values.
      this(date.getMonth()+1, date.getDate(), date.getYear()+1900);
      }

   /** Constructor */
   public DATE(int month, int day, int year)
      {
      this (month, day, year, DEFAULT);
      }

   /** Constructor */
   public DATE(int month, int day, int year, int hrs, int min, int sec, int mode)
      {
      Month = month;
      Day = day;
      Mode = mode;
      Hour = hrs;
      Minute = min;
      Second = sec;

      // Year is widened only after Mode is stored, since FullYear depends on it; CkValid does not
      // check the time fields.
      Year = FullYear(year);
      CkValid();
      }

   /** Constructor */
   public DATE(int month, int day, int year, int mode)
      {
      Month = month;
      Day = day;
      Mode = mode;

      Year = FullYear(year);
      CkValid();
      }

   /** Constructor */
   public DATE(String dateStr)
      {
      this(dateStr, DEFAULT);
      }
   
   /** Constructor */
   public DATE(String dateStr, int mode)
      {
      // Mode is assigned first because FullYear below reads it.
      Mode = mode;

      final int MaxNums = 3;
      int nums[] = new int[MaxNums];
      int len;
      int offset = 0;

      dateStr = dateStr.trim();
      len = dateStr.length();

      // An eight-character all-digit string is taken as YYYYMMDD and rewritten as MM/DD/YYYY, so
      // the general parser below reads it in month, day, year order; for example 20240315 becomes
      // 03/15/2024.
      if (len == 8 && CONVERT.StrToInt(dateStr, -1) > 0)
         {
         String year = dateStr.substring(0, 4);
         String mo = dateStr.substring(4, 6);
         String day = dateStr.substring(6);
         dateStr = mo + "/" + day + "/" + year;
         len = 10;
         }

      // Extracts up to three runs of digits and skips any non-digit separators, so 3/15/24,
      // 3-15-2024 and 03.15.2024 all give 3, 15 and a year. A missing run is converted with the
      // fallback -1 passed to StrToInt.
      for (int num = 0; num < MaxNums; num++)
         {
         for ( ; offset < len && !Character.isDigit(dateStr.charAt(offset)); offset++)
            {}
         String temp = "";
         for ( ; offset < len && Character.isDigit(dateStr.charAt(offset)); offset++)
            {
            temp += dateStr.charAt(offset);
            }

         nums[num] = CONVERT.StrToInt(temp, -1);
         }
      Month = nums[0];
      Day = nums[1];
      // The numbers are first read as month, day, year. A negative year passes through FullYear
      // unchanged and then fails CkValid.
      Year = FullYear(nums[2]);
      CkValid();

      if (IsValid())
         {
         return;
         }

      // When the first number looks like a four-digit year, the fields are reread as year, month,
      // day. For 2024-03-15 the first pass sets Month to 2024 and fails; the second pass gives
      // 03/15/2024. CkValid resets Valid to true before checking, so the earlier failure does not
      // carry over.
      if (nums[0] > 1000)
         {
         Month = nums[1];
         Day = nums[2];
         Year = FullYear(nums[0]);
         CkValid();
         }
      }

   /** Constructor */
   public DATE(long dateTimeMS)
      {
      java.util.Date d = new java.util.Date(dateTimeMS);
      Calendar c = Calendar.getInstance();
      c.setTime(d);
      Month = c.get(Calendar.MONTH)+1;
      Day = c.get(Calendar.DAY_OF_MONTH);
      // The year from Calendar already has four digits, so FullYear returns it unchanged and the
      // Mode assigned afterwards has no effect on it.
      Year = FullYear(c.get(Calendar.YEAR));
      Mode = DEFAULT;
      CkValid();
      }

   /** Is this DATE after d? */
   public boolean After(DATE d)
      {
      if (d != null)
         {
         // Compares year, then month, then day. Equal dates are not After, and a null argument
         // gives false.
         if (Year > d.Year)
            {
            return true;
            }
         if (Year == d.Year)
            {
            if (Month > d.Month)
               {
               return true;
               }
            if (Month == d.Month && Day > d.Day)
               {
               return true;
               }
            }
         }
      return false;
      }

   /** Adjust the date forward or backward "numYear" years.  */
   public void AdjustYear(int numYear)
      {
      // Only Year changes; CkValid is not called again.
      Year += numYear;
      }
   
   /** Assure that the passed integer is two digits.  */
   public static String AssureTwoDigits(int num)
      {
      return BASUTIL.Formatnn(num);
      }

   /** Is "this" DATE before d? */
   public boolean Before(DATE d)
      {
      if (d != null)
         {
         // Swaps the operands so the ordering logic lives only in After; equal dates give false
         // either way.
         return d.After(this);
         }
      return false;
      }
      
   /** Verify that this object represents a valid calendar date. */
   protected void CkValid()
      {
      // Month
      Valid = true;
      // Resetting an out-of-range month to 0 keeps the NumDays lookup below inside the table,
      // whose entry 0 is 31.
      if (Month < 1 || Month > 12)
         {
         Valid = false;
         Month = 0;
         }

      // Day
      if (Day < 1 || Day > NumDays[Month])
         {
         // The table holds 28 for February, so day 29 is accepted only here, when the month is 2
         // and the year is a leap year; otherwise the day is zeroed.
         if (!IsLeapYear(Year) || Month != 2 || Day != 29)
            {
            Valid = false;
            Day = 0;
            }
         }
         
      // Year
      if (Year < 1753 || Year > 9999)
         {
         Valid = false;
         Year = 0; 
         }
      }

   /**
    * Signed day count of the whole months from startMonth up to, but not including, endMonth,
    * taken from the table. When startMonth is later, the months endMonth through startMonth-1 are
    * subtracted instead, so (11, 2) returns -273.
    */
   private int DaysBetweenMonths(int startMonth, int endMonth)
      {
      int days = 0;
      
      if (startMonth <= endMonth)
         {
         for (int i = startMonth; i < endMonth; i++)
            {
            days += NumDays[i];
            }
         }
      else
         {
         for (int i = endMonth; i < startMonth; i++)
            {
            days -= NumDays[i];
            }         
         }

      return days;
      }
      
   /** Decrement the day (properly handles changes to month and year). */
   public void DecDay()
      {
      // When the day drops to 0, the month is moved back first, so Day takes the length of the new
      // month, 29 for February of a leap year. DecMonth also rolls January back to December of the
      // prior year.
      Day--;
      if (Day == 0)
         {
         DecMonth();
         Day = NumDays[Month] + (Month == 2 && IsLeapYear(Year) ? 1 : 0);
         }
      }

   /** Decrement the date by "numOfDays" days (properly handles changes to month and year). */
   public void DecDays(int numOfDays)
      {
      // Steps one day at a time, so the cost grows with numOfDays; a zero or negative count leaves
      // the date unchanged.
      for (int i = 0; i < numOfDays; i++)
         {
         DecDay();
         }
      }

   /** Decrement the month. */
   public void DecMonth()
      {
      Month--;
      if (Month == 0)
         {
         Month = 12;
         Year--;
         }
      }

   /** Difference between two dates in days (ignoring leap years). */
   public int Difference(DATE d)
      {
      int dif = 0;
      DATE after;
      DATE before;

      if (After(d))
         {
         after = this;
         before = d;
         }
      else
         {
         after = d;
         before = this;
         }
         
      // After ordering the two dates, counts 365 days per year of difference, plus the signed
      // month span, plus the day difference. For 11/20/2023 to 02/05/2024 this is 365 + (-273) +
      // (5 - 20) = 77.
      int yearDif = after.GetYear() - before.GetYear();
      int monthDif = DaysBetweenMonths(before.GetMonth(), after.GetMonth());
      int dayDif = after.GetDay() - before.GetDay();

      dif = yearDif * 365 + monthDif + dayDif;

      return dif;
      }      
      
   /** Determine if two DATE objects are the same. */
   public boolean equals(DATE d)
      {
      // Compares only year, month and day; the time fields and Valid are ignored.
      if (Year == d.Year && Month == d.Month && Day == d.Day)
         {
         return true;
         }
      return false;
      }

   /** Given a year, "yy", in 2 digit or "yyyy" format return the 4 digit "yyyy" format.  If mode==DEFAULT:
      
          If the current year is yyyy, then the valid range for two digits formatted years
          is: yy-50 to yy+49.
       */
   protected int FullYear(int yy)
      {
      // Negative values, such as the parser's -1 fallback, pass through untouched, and values
      // above 1000 are taken as full years.
      if (yy < 0)
         {
         return yy;
         }
      if (yy > 1000)
         {
         return yy;
         }

      // A subclass can supply its own century rule through OverrideTwoDigitYear; Mode is consulted
      // only when it declines.
      int ovr = OverrideTwoDigitYear(yy);
      if (ovr != UNDEFINED)
         {
         return ovr;
         }

      int yr = Calendar.getInstance().get(Calendar.YEAR);

      int currentCentury = yr/100*100;
      int dec = yr%100;
      int nextCentury = currentCentury + 100;
      int lastCentury = currentCentury - 100;

      switch (Mode)
         {
         // With the current year 2024 (dec 24), FUTURE maps 30 to 2030 and 10 to 2110.
         case FUTURE:
            if (yy >= dec)
               {
               return currentCentury + yy;
               }
            else
               {
               return nextCentury + yy;
               }
         // In 2024, PAST maps 30 to 1930, 10 to 2010 and 24 to 2024, so the result never exceeds
         // the current year.
         case PAST:
            if (yy > dec)
               {
               return lastCentury + yy;
               }
            else
               {
               return currentCentury + yy;
               }
         default:
            {
            // DEFAULT centres a 100-year window on the current year. In 2024 the cutoff is 74, so
            // 74..99 become 1974..1999 and 0..73 become 2000..2073. When dec is above 50, say 60,
            // the cutoff wraps to 10, so 10..99 become 2010..2099 and 0..9 become 2100..2109.
            int cutoff = dec + 50;
            if (cutoff > 100)
               {
               cutoff -= 100;
               if (yy >= cutoff)
                  {
                  return currentCentury + yy;
                  }
               else
                  {
                  return nextCentury + yy;
                  }
               }
            else
               {
               if (yy >= cutoff)
                  {
                  return lastCentury + yy;
                  }
               else
                  {
                  return currentCentury + yy;
                  }
               }
            }
         }
      }

   /** Get the age in whole years, as of this date, of someone born on birthdate.  */
   public int GetAge(DATE birthdate)
      {   
      // Subtracts the years, then takes one off if this date's month and day fall before the
      // birthday. For a birthdate of 06/15/2000 and this date 06/14/2024 the result is 23.
      int age = GetYear() - birthdate.Year; 
      if (GetMonth() < birthdate.Month) 
         {
         age--;
         }
      else if (GetMonth() == birthdate.Month && GetDay() < birthdate.Day) 
         {
         age--;
         }
      return age;
      }

   /** Returns the current date. */
   public static String GetCurrentDate()
      {
      return new DATE().toString();
      }

   /**
   Gets the current time in the HHMM format.
    */
   public static String GetCurrentTime()
     {
     return GetCurrentTime(false, false);
     }

   /**
   Gets the current time without delimiters.  The time is HHMM; if seconds is "true" the 
   seconds follow, and if milliseconds is "true" as well the milliseconds follow them.
    */
   public static String GetCurrentTime(boolean seconds, boolean milliseconds)
     {
     return GetCurrentTime(Calendar.getInstance(), seconds, milliseconds, false);
     }

   /**
   Gets the current time.  The time is HHMM; if seconds is "true" the seconds follow, and if 
   milliseconds is "true" as well the milliseconds follow them.  If useDelimiter is "true", 
   the parts are separated as HH:MM:SS.mmm.
    */
   public static String GetCurrentTime(boolean seconds, boolean milliseconds, boolean useDelimiter)
     {
     return GetCurrentTime(Calendar.getInstance(), seconds, milliseconds, useDelimiter);
     }

   /**
   Gets the time of the passed Calendar.  The time is HHMM; if seconds is "true" the seconds 
   follow, and if milliseconds is "true" as well the milliseconds follow them.  If useDelimiter 
   is "true", the parts are separated as HH:MM:SS.mmm.
    */
   public static String GetCurrentTime
      (
      Calendar cal,
      boolean seconds, 
      boolean milliseconds,
      boolean useDelimiter
      )
     {
     // Builds HH and MM from the 24-hour clock, then adds seconds only when requested;
     // milliseconds are appended only when seconds are too. At 14:05:09 with seconds and delimiter
     // the result is 14:05:09, and without the delimiter it is 140509.
     StringBuffer time = new StringBuffer();

     time.append(AssureTwoDigits(cal.get(Calendar.HOUR_OF_DAY)));
     if (useDelimiter)
        {
        time.append(":");
        }

     time.append(AssureTwoDigits(cal.get(Calendar.MINUTE)));
     if (seconds)
        {
        if (useDelimiter)
           {
           time.append(":");
           }
         time.append(AssureTwoDigits(cal.get(Calendar.SECOND)));
        }

     if (seconds && milliseconds)
        {
        if (useDelimiter)
           {
           time.append(".");
           }
         time.append(String.format("%03d", cal.get(Calendar.MILLISECOND)));
        }
     
     return time.toString();
     }

   /** Get the current year. */
   public static int GetCurYear()
      {
      return Calendar.getInstance().get(Calendar.YEAR);
      }
   
   /** Get the day. */
   public int GetDay()
      {
      return Day;
      }
           
   /**
    * Builds a short code for the current date and time. The YYYYMMDD number minus 20000000
    * (20240315 becomes 240315) is converted with LongToStr32, the HHMMSS time is converted the
    * same way, and each is padded to four characters. Either part is empty when its flag is false.
    */
   public static String GetEncodedDateTime(boolean includeDate, boolean includeTime)
      {
      DATE cur = new DATE();
      long dateLong = cur.GetSortableDate();

      // Get the date and compress it down to fit into a smaller field. 
      // To do that, subtract 20000000 to reduce the range of dates and then convert to a base 32 string.
      dateLong -= 20000000;
      String date = includeDate? BASUTIL.Pad(CONVERT.LongToStr32(dateLong), 4, ' ', 2): "";

      String time = includeTime? BASUTIL.Pad(CONVERT.LongToStr32(GetSortableTime(false)), 4, ' ', 2): "";
      return date + time;
      }
      
   /** Get a GregorianCalendar object. */
   public GregorianCalendar GetGregorianCalendar()
      {
      // Calendar months are zero-based, so one is subtracted.
      return new GregorianCalendar(GetYear(), GetMonth()-1, GetDay());
      }
      
   /** Get the date as a java.util.Date. */
   public Date GetJavaDate()
      {
      return GetJavaDate(false);
      }

   /** Get the date as a java.util.Date. */
   public Date GetJavaDate(boolean includeTime)
      {
      if (includeTime)
         {
         // The java.util.Date constructor takes years since 1900 and zero-based months.
         return (new Date(GetYear()-1900, GetMonth()-1, GetDay(), Hour, Minute, Second));
         }
      return (new Date(GetYear()-1900, GetMonth()-1, GetDay()));
      }

   /** Get the month. */
   public int GetMonth()
      {
      return Month;
      }

   /** Gets the 8 digit date of the DATE object. */
   public int GetSortableDate()
      {
      return ToYYYYMMDD();
      }

   /** Returns the current date in "YYYYMMDD" format. */
   public static String GetSortableDate(boolean includeTime)
      {
      return GetSortableDate(includeTime, false);
      }

   /** Returns the current date in YYYYMMDD format.  If includeTime is true, "_" and the 
      current time (see GetCurrentTime()) follow the date.  IncludeSecondsAndMS 
      is useful only when includeTime is true. */
   public static String GetSortableDate(boolean includeTime, boolean includeSecondsAndMS)
     {
     // The date and the time come from separate clock reads. The result is, for example,
     // 20240315_1405, or, with seconds and milliseconds, 20240315_140509 followed by the
     // milliseconds.
     DATE date = new DATE();
     StringBuffer buf = new StringBuffer();
     buf.append(date.GetSortableDate());
     if (includeTime)
        {
        buf.append("_");
        buf.append(GetCurrentTime(includeSecondsAndMS, includeSecondsAndMS));
        }
     return buf.toString();
     }

   /**
   Gets the current time as a whole number, HHMMSS.  If milliseconds is set to "true", 
   the number is HHMMSSmmm.  
    */
   public static int GetSortableTime(boolean milliseconds)
     {
     Calendar cal = Calendar.getInstance();
     // Each part is scaled so the fields do not overlap; with milliseconds every offset grows by
     // 1000 to leave room for three more digits. At 14:05:09.123 this gives 140509, or 140509123,
     // and the largest value, 235959999, fits in an int.
     int hourOffset = 10000;
     int minuteOffset = 100;
     int secondOffset = 1;
     if (milliseconds)
        {
        hourOffset *= 1000;
        minuteOffset *= 1000;
        secondOffset *= 1000;
        }
     int time = 0;
     int hour = cal.get(Calendar.HOUR_OF_DAY) * hourOffset;
     int minute = cal.get(Calendar.MINUTE) * minuteOffset;
     int second = cal.get(Calendar.SECOND) * secondOffset;
     int milli = milliseconds ? cal.get(Calendar.MILLISECOND) : 0;
     
     time = hour + minute + second + milli;
     return time;
     }

   /** Gets a Calendar set to today at the time 00:00:00:000.
    */
   public static Calendar GetTodayAtMidnight()
     {
     // Uses the default time zone and locale of Calendar.getInstance, with every time-of-day field
     // cleared.
     Calendar cal = Calendar.getInstance();
     cal.set(Calendar.HOUR_OF_DAY, 0);
     cal.set(Calendar.MINUTE, 0);
     cal.set(Calendar.SECOND, 0);
     cal.set(Calendar.MILLISECOND, 0);
     return cal;
     }

   /** Get the year. */
   public int GetYear()
      {
      return Year;
      }

   /** Increment the day (properly handles changes to month and year). */
   public void IncDay()
      {
      Day++;
      // Once the day passes the table length for the month, it wraps to 1 and IncMonth advances
      // the month, rolling December into January of the next year.
      if (Day > NumDays[Month])
         {
         Day = 1;
         IncMonth();
         }
      }

   /** Increment the date "numOfDays" days (properly handles changes to month and year). */
   public void IncDays(int numOfDays)
      {
      for (int i = 0; i < numOfDays; i++)
         {
         IncDay();
         }
      }

   /** Increment the month. */
   public void IncMonth()
      {
      Month++;
      if (Month > 12)
         {
         Month = 1;
         Year++;
         }
      }
      
   /** Is the year a leap year? */      
   public boolean IsLeapYear(int year)
      {
      
      boolean result = false;

      // Divisible by 4 makes a leap year, except century years, which must also be divisible by
      // 400; 2024 and 2000 are leap years, 1900 is not.
      if (year % 4 != 0)
         result = false;
      else if (year % 400 == 0)
         result = true;
      else if (year % 100 == 0)
         result = false;
      else
         result = true;

      return result;
      }

   /** Is the date valid. */
   public boolean IsValid()
     {
     return Valid;
     }

   /** Override 2 digit year, return -1 for no override. */
   protected int OverrideTwoDigitYear(int yy)
     {
     // Returns UNDEFINED, so FullYear uses Mode; a subclass can return a full year to replace that
     // rule.
     return -1;
     }
   
   /** Set the hour. */
   public void setHour(int hour)
      {
      Hour = hour;
      }
   
   /** Set the minute. */
   public void setMinute(int minute)
      {
      Minute = minute;
      }

   /** Set the second. */
   public void setSecond(int second)
      {
      Second = second;
      }
   
   /** Set the DATE to today's date. */
   private void SetToCurDate()
      {
      Calendar cal = Calendar.getInstance();
      Day = cal.get(Calendar.DAY_OF_MONTH);
      Month = cal.get(Calendar.MONTH)+1;
      Year = cal.get(Calendar.YEAR);
      }
      
   public static String TodayString()
      {
      return new DATE().toString();
      }

   /** toString */
   @Override
   public String toString()
      {
      return toString(false);
      }
   
   /** Returns a string representation of the date in the form "mm/dd/yyyy".  If twoDigitYear
       is "true", the year is formatted as a 2 digit number: "mm/dd/yy". */
   public String toString(boolean twoDigitYear)
      {
      // With twoDigitYear only the last two digits of the year are kept, so 2024 prints as 24.
      String year = GetYear()+"";
      if (twoDigitYear) 
         {
         year = AssureTwoDigits(GetYear() % 100); 
         }
      return AssureTwoDigits(GetMonth()) + '/' + AssureTwoDigits(GetDay()) + '/' + year;
      }
   
   /** Returns a string representation of the date in the form "mm/dd". */
   public String ToStringMMDD()
      {
      return AssureTwoDigits(GetMonth()) + '/' + AssureTwoDigits(GetDay());
      }
      
   /** Returns a string representation of the date in the form "yyyy", "mm", "dd" joined by sep. */
   public String ToStringYYYYMMDD(String sep)
      {
      return GetYear() + sep + AssureTwoDigits(GetMonth()) + sep + AssureTwoDigits(GetDay());
      }
      
   /** Returns a string representation of the date in the form "mmddyyyy" */
   public String ToStringMMDDYYYY()
      {
      return AssureTwoDigits(GetMonth()) + AssureTwoDigits(GetDay()) + GetYear();
      }

   /** Returns an integer in YYYYMMDD format. */
   public int ToYYYYMMDD()
      {
      return GetYear() * YEAR_SHIFT + GetMonth() * MONTH_SHIFT + GetDay();
      }      

   /** DATE from YYYYMMDD */
   public static DATE YYYYMMDD(String date, int mode)
      {
      // 0 is passed as StrToInt's fallback; a value of 0 unpacks to month 0 and day 0, which
      // CkValid marks invalid.
      return YYYYMMDD(CONVERT.StrToInt(date, 0), mode);
      }
      
   /** DATE from YYYYMMDD */
   public static DATE YYYYMMDD(int date, int mode)
      {
      // 20240315 / 10000 = 2024, (20240315 % 10000) / 100 = 3 and 20240315 % 100 = 15. The
      // constructor then applies FullYear and CkValid with the given mode.
      int year = date / YEAR_SHIFT;
      int month = (date % YEAR_SHIFT) / MONTH_SHIFT;
      int day = date % MONTH_SHIFT;
      
      return (new DATE(month, day, year, mode));
      }
   }
