/*
 * Holds a calendar date (month 1 to 12, day, full year) plus optional hour, minute and second,
 * with a Valid flag set by CkValid. Constructors that take explicit fields store Mode before
 * calling FullYear, because FullYear reads Mode to widen two-digit years. They then run CkValid,
 * which may zero out bad fields. Day stepping, comparison and Difference all read the NumDays
 * table, where February has 28 days, while CkValid accepts February 29 in any year. Static helpers
 * format the current time and build sortable integer or string stamps.
 */
package com.garvilia.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DATE {

	// definitions used to determine how two digit years are interpreted
	
	/**
	  * Default mode - Assumes year specified relative to current year. If assumed
	  *      year falls more than 50 years into future, it uses past year.
	  */
	public final static int DEFAULT = 0;
	
	/**
	  * Mode - If two digit year provided is less than the last two digits of
	  *      current year it uses next century decade, otherwise current century decade
	  */
	public final static int FUTURE	= 1;

	/**
	  * Mode - If two digit year provided is less than or equal to the last two
	  *      digits of current year it uses current century decade, otherwise last
	  *      century decade
	  */
	public final static int PAST	= 2;
	public final static int UNDEFINED	= -1; // uninitialized or invalid date

	private static final int YEAR_SHIFT = 10000; // move it up for sorting
	private static final int MONTH_SHIFT= 100;

	/**
	 * Index 0 is filled so that CkValid can still index the table after an invalid month has been
	 * zeroed.
	 */
	private final static int[] NumDays   = 
	{ 31, //index 0 not used
		31, // jan
		28, // feb (29 on leap year, handled in code)
		31, // mar
		30, // apr
		31, // may
		30, // jun
		31, // jul
		31, // aug
		30, // sep
		31, // oct
		30, // nov
		31, // dec
	};

	
	protected int Month;
	protected int Day;
	protected int Year;
	protected int Hour;
	protected int Minute;
	protected int Second;
	/**
	 * Starts true; the no-argument constructor never calls CkValid, so a date taken from the clock
	 * keeps this value.
	 */
	protected boolean Valid = true;
	protected int Mode				= DEFAULT;
	
	
	public DATE(){
		SetToCurDate();
	}
	
	
	public DATE(Calendar cal) {
		// Calendar.MONTH is zero-based, hence the +1.
		this(cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE),
			cal.get(Calendar.YEAR));
	}


	public DATE(java.util.Date date) {
		// The deprecated Date getters count months from 0 and years from 1900.
		this(date.getMonth() + 1, date.getDate(), date.getYear() + 1900);
	}


	public DATE(int month, int day, int year){
		this(month, day, year, 0);
	} // constructor
	

	public DATE(int month, int day, int year, int hrs, int min, int sec,
		int mode) {
		Month = month;
		Day = day;
		// Mode is assigned before FullYear runs, because FullYear chooses the century from it.
		Mode = mode;
		this.Hour = hrs;
		this.Minute = min;
		this.Second = sec;
		Year = FullYear(year);
		CkValid();
	} // constructor


	public DATE(int month, int day, int year, int mode) {
		// Leaves Hour, Minute and Second at 0.
		Month = month;
		Day	= day;
		Mode	= mode;
		Year	= FullYear(year);
		CkValid();
	} // constructor


	public DATE(String dateStr) {
		this(dateStr, DEFAULT);
	} // constructor

	

	public DATE(String dateStr, int mode) {
		// Set first because FullYear, called below, reads Mode.
		Mode = mode;

		// also handles dates with no separators YYYYMMDD
		final int MaxNums = 3;
		int [] nums = new int[MaxNums];
		int len;
		String temp;
		int offset	= 0;

		dateStr = dateStr.trim();
		len = dateStr.length();
		
		if (len == 8){ // might be unformatted date YYYYMMDD
			// An eight-character string that parses as a positive number is treated as YYYYMMDD
			// and rewritten with slashes as month/day/year, so the scan below handles both forms.
			if (CONVERT.StrToInt(dateStr, -1) > 0){ // all numbers
				String year = dateStr.substring(0, 4);
				String mo = dateStr.substring(4, 6);
				String day = dateStr.substring(6);
				dateStr = mo+"/"+day+"/"+year;
				len = dateStr.length();
			}
		}

		// Collects up to three runs of digits and skips any non-digit separators. A missing run is
		// converted from an empty string with -1 as the default. For example, 3-4-12 yields 3, 4
		// and 12, and FullYear then widens the 12.
		for (int num = 0; num < MaxNums; num++) {
			while ((offset < len) &&
					(!Character.isDigit(dateStr.charAt(offset)))) {
				offset++;
			}

			temp = "";
			while ((offset < len) &&
					Character.isDigit(dateStr.charAt(offset))) {
				temp += dateStr.charAt(offset);
				offset++;
			}
			nums [num] = CONVERT.StrToInt(temp, -1);
		}

		// assume format is mm-dd-yyyy
		Month	= nums[0];
		Day		= nums[1];
		Year	= FullYear(nums[2]);
		CkValid();

		if (IsValid()){ return; }

		// Year-month-day is tried only when month-day-year failed and the first number is above
		// 1000; otherwise the fields from the first attempt, with their zeroed parts, remain.
		if (nums[0] > 1000){ // assume format is yyyy-mm-dd
			Month	= nums[1];
			Day		= nums[2];
			Year	= FullYear(nums[0]);
			CkValid();
		}
	} // constructor


	public DATE(long dateTimeMS) {
		java.util.Date d = new java.util.Date(dateTimeMS);
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		Month = c.get(Calendar.MONTH)+1;
		Day = c.get(Calendar.DATE);
		Year	= FullYear(c.get(Calendar.YEAR));
		Mode = DEFAULT;
		CkValid();
	}



	/**
	 * Compares year, then month, then day. Hour, minute and second are ignored, and equal dates or
	 * a null argument give false.
	 */
	public boolean After(DATE d){
		if (d != null){
			if (Year > d.Year){ return true; }
			if (Year == d.Year){
				if (Month > d.Month){ return true; }
				if (Month == d.Month){
					if (Day > d.Day){ return true; }
				}
			}
		}
		return false;
	} // After()


	public void AdjustYear(int numYear){
		Year += numYear;
	}


	public static String AssureTwoDigits(int num){
		return BASUTIL.Formatnn(num);
	} // AssureTwoDigits()
	


	public boolean Before(DATE d) {
		// Swaps the operands of After, so two equal dates are neither before nor after each other.
		if (d != null){ return d.After(this); }
		return false;
	}


	/**
	 * Resets Valid on every call, and any invalid field is forced to 0. A bad month is zeroed
	 * before the day check so that NumDays[0] is read instead of an out-of-range index.
	 */
	protected void CkValid() {
		Valid = true;
		if ((Month < 1) || (Month > 12)) {
			Valid	= false;
			Month	= 0;
		}

		if ((Day < 1) || (Day > NumDays[Month])) {
			if ((Month != 2) || (Day != 29)) {
				Valid	= false;
				Day	= 0;
			}
		}

		if (Year < 0) {
			Valid	= false;
			Year	= 0;
		}
	}


	/**
	 * Sums NumDays over the months between the smaller and the larger index, and negates the sum
	 * when startMonth is later; for example (3, 1) gives -(31+28) = -59.
	 */
	private int DaysBetweenMonths(int startMonth, int endMonth) {
		int days	= 0;

		if (startMonth <= endMonth) {
			for (int i = startMonth; i < endMonth; i++) {
				days += NumDays[i];
			}
		} else {
			for (int i = endMonth; i < startMonth; i++) {
				days -= NumDays[i];
			}
		}

		return days;
	}


	public void DecDay() {
		Day--;
		if (Day == 0) {
			DecMonth();
			// DecMonth runs first so the day becomes the length of the new month, 29 for
			// February of a leap year.
			Day	= NumDays[Month] + (((Month == 2) && new GregorianCalendar().isLeapYear(Year)) ? 1 : 0);
		}
	}


	public void DecDays(int numOfDays) {

		// Steps one day at a time, so the cost grows with numOfDays; zero or a negative count does
		// nothing.
		for (int i = 0; i < numOfDays; i++) {
			DecDay();
		}
	}


	public void DecMonth() {
		Month--;
		if (Month == 0) {
			Month	= 12;
			Year--;
		}
	}


	/**
	 * Counts 365 days per year plus month and day offsets taken from NumDays. When this date is
	 * not after d, d is treated as the later one. For example, going from month 3 day 10 to month
	 * 1 day 5 of the next year gives 365 - 59 - 5 = 301.
	 */
	public int Difference(DATE d) {
		int dif			= 0;
		DATE after;
		DATE before;

		if (After(d)) {
			after	= this;
			before	= d;
		} else {
			after	= d;
			before	= this;
		}

		int yearDif		= after.GetYear() - before.GetYear();
		int monthDif	= DaysBetweenMonths(before.GetMonth(),
											after.GetMonth());
		int dayDif		= after.GetDay() - before.GetDay();
		dif	= yearDif * 365 + monthDif + dayDif;
		return dif;
	}


	public boolean equals(DATE d) {
		if ((Year == d.Year) && (Month == d.Month) && (Day == d.Day)) {
			return true;
		}

		return false;
	}

	/**
	 * Negative values and values above 1000 come back unchanged. A non-UNDEFINED result from
	 * OverrideTwoDigitYear wins next. Otherwise the century is chosen from Mode and the current
	 * year.
	 */
	protected int FullYear(int yy){
		if (yy < 0){ return yy; }
		if (yy > 1000){ return yy; } // assume 4 digit already
		int ovr = OverrideTwoDigitYear(yy);
		if (ovr != UNDEFINED){ return ovr; }

		int yr = Calendar.getInstance().get(Calendar.YEAR);
		int currentCentury = (yr/100)*100 ;
		int dec = yr % 100;
		int nextCentury = currentCentury + 100;
		int lastCentury = currentCentury - 100;

		switch (Mode){
			case FUTURE:
				if (yy >= dec){ return currentCentury + yy; }
				else { return nextCentury+yy; }

			case PAST:
				if (yy > dec){ return lastCentury + yy; }
				else { return currentCentury + yy; }

		default:
			// If the current year ends in 30, cutoff is 80, so 85 maps to the last century and 20
			// to the current one. If it ends in 70, the cutoff of 120 becomes 20, so 25 stays in
			// the current century and 10 moves to the next. If it ends in 50, cutoff is exactly
			// 100 and every value stays in the current century.
			int cutoff = dec+50;
			if (cutoff > 100){
				final int newCut = cutoff - 100;
				if (yy >= newCut){ return currentCentury + yy; }
				else { return nextCentury+yy; }
			}
			else {
				if (yy >= cutoff){ return lastCentury + yy; }
				else { return currentCentury + yy; }
			}
		}
	}


	public int GetAge(DATE birthdate) {
		// Subtracts one from the year difference when this date's month and day fall before the
		// birthday's.
		int age = this.GetYear() - birthdate.Year;
		if (this.GetMonth() < birthdate.Month)
			age--;
		else if (this.GetMonth() == birthdate.Month)
			if (this.GetDay() < birthdate.Day)
				age--;

		return age;
	}


	public static String GetCurrentDate() {
		return (new DATE()).toString();
	}


	public static String GetCurrentTime(){
		return GetCurrentTime(false, false);
	}


	public static String GetCurrentTime(boolean seconds, boolean milliseconds){
		return GetCurrentTime(Calendar.getInstance(), seconds, milliseconds, false);
	}



	public static String GetCurrentTime(boolean seconds, boolean milliseconds, boolean useDelimiter){
		return GetCurrentTime(Calendar.getInstance(), seconds, milliseconds, useDelimiter);
	}


	/**
	 * Builds HHmm, adds ss when seconds is set, and adds the millisecond field only when both
	 * seconds and milliseconds are set. When useDelimiter is set, ':' and '.' separate the parts.
	 */
	public static String GetCurrentTime(Calendar cal, boolean seconds,
										boolean milliseconds,
										boolean useDelimiter) {
		StringBuffer time	= new StringBuffer();

		time.append(BASUTIL.Formatnn(cal.get(Calendar.HOUR_OF_DAY)));
		if (useDelimiter) {
			time.append(":");
		}

		time.append(BASUTIL.Formatnn(cal.get(Calendar.MINUTE)));
		if (seconds) {
			if (useDelimiter) {
				time.append(":");
			}

			time.append(BASUTIL.Formatnn(cal.get(Calendar.SECOND)));
		}
		if (seconds && milliseconds) {
			if (useDelimiter) {
				time.append(".");
			}

			time.append(String.format("%03d", cal.get(Calendar.MILLISECOND)));
		}
		return time.toString();
	}


	public static int GetCurYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}


	public int GetDay() {
		return Day;
	}
	
	
	public static String GetEncodedDateTime(boolean includeDate,
											boolean includeTime) {
		DATE cur = new DATE();

		long dateLong	= cur.GetSortableDate();

		dateLong -= 20000000; // make it relative to the year 2000
		// The reduced date number and the time number are each written by CONVERT.LongToStr32 and
		// padded through BASUTIL.Pad; either part is empty when it is not requested.
		String date	= (includeDate)
					? BASUTIL.Pad(CONVERT.LongToStr32(dateLong), 4, ' ', 2)
					: "";
		String time	= (includeTime)
					? BASUTIL.Pad(
						CONVERT.LongToStr32(GetSortableTime(false)), 4, ' ', 2)
					: "";


			return date + time;
	}


	public GregorianCalendar GetGregorianCalendar() {
		return (new GregorianCalendar(GetYear(), GetMonth() - 1, GetDay()));
	}


	public java.util.Date GetJavaDate() {
		return GetJavaDate(false);
	}
	


	public java.util.Date GetJavaDate(boolean includeTime) {

		if (includeTime) {
			// The deprecated Date constructor takes years since 1900 and a zero-based month; Hour,
			// Minute and Second are used only in this branch.
			return (new java.util.Date(GetYear() - 1900, GetMonth() - 1,
										GetDay(), this.Hour, this.Minute,
										this.Second));
		} 

		return (new java.util.Date(GetYear() - 1900, GetMonth() - 1,
									GetDay()));
	}


	public int GetMonth() {
		return Month;
	}


	public int GetSortableDate() {
		return ToYYYYMMDD();
	}


	public static String GetSortableDate(boolean includeTime) {
		return GetSortableDate(includeTime, false);
	}


	public static String GetSortableDate(boolean includeTime,
										boolean includeSecondsAndMS) {
		DATE date	= new DATE();
		StringBuffer buf = new StringBuffer();

		buf.append(date.GetSortableDate());

		if (includeTime) {
			buf.append("_");
			buf.append(GetCurrentTime(includeSecondsAndMS,
									includeSecondsAndMS));
		}

		return buf.toString();
	}


	public static int GetSortableTime(boolean milliseconds) {
		Calendar cal = Calendar.getInstance();
		int hourOffset = 10000;
		int minuteOffset = 100;
		int secondOffset = 1;

		// With milliseconds each offset is scaled by 1000, giving HHMMSSmmm; the largest result,
		// about 235,959,999, still fits in an int.
		if (milliseconds) {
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


	/**
	 * Returns a new Calendar on every call, set to the start of the current day in the default
	 * time zone.
	 */
	public static Calendar GetTodayAtMidnight(){
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}


	public int GetYear() {
		return Year;
	}


	public void IncDay() {
		Day++;
		// February is read as 28 days, so stepping past day 28 of month 2 goes to day 1 of month
		// 3.
		if (Day > NumDays[Month]) {
			Day	= 1;
			IncMonth();
		}
	}


	public void IncDays(int numOfDays) {
		for (int i = 0; i < numOfDays; i++) {
			IncDay();
		}
	}
	


	public void IncMonth() {
		Month++;
		if (Month > 12) {
			Month	= 1;
			Year++;
		}
	}


	public boolean IsValid() {
		return Valid;
	}



	/**
	 * Hook for subclasses: FullYear uses any result other than UNDEFINED as the full year.
	 */
	protected int OverrideTwoDigitYear(int yy){
		return UNDEFINED;
	}


	public void setHour(int hour) {
		this.Hour = hour;
	}


	public void setMinute(int minute) {
		this.Minute = minute;
	}


	public void setSecond(int second) {
		this.Second = second;
	}


	private void SetToCurDate() {
		// Sets only the date fields; the time fields stay 0 and CkValid is not run.
		Calendar cal = Calendar.getInstance();
		Day	= cal.get(Calendar.DATE);
		Month	= cal.get(Calendar.MONTH) + 1;
		Year	= cal.get(Calendar.YEAR);
	}



	public static String TodayString() {
		return (new DATE()).toString();
	}


	public String toString(){
		return toString(false);
	} // toString()


	public String toString(boolean twoDigitYear) {
		String year = ""+GetYear();
		if (twoDigitYear){
			// Keeps only the last two digits of the year.
			year = AssureTwoDigits(GetYear() % 100);
		}
		return AssureTwoDigits(GetMonth()) + "/" + AssureTwoDigits(GetDay()) + "/" + 
			year;
	} // toString()



	public String ToStringMMDD() {
		return AssureTwoDigits(GetMonth()) + "/" + AssureTwoDigits(GetDay());
	} // ToStringMMDD()


	public String ToStringYYYYMMDD(String sep) {
		return GetYear()+sep+AssureTwoDigits(GetMonth()) + sep + AssureTwoDigits(GetDay());
	} // ToStringYYYYMMDD()


	/**
	 * Packs the date as year*10000 + month*100 + day; because month and day stay below 100,
	 * integer order matches date order.
	 */
	public int ToYYYYMMDD(){
		return GetYear()*YEAR_SHIFT +
					GetMonth()*MONTH_SHIFT + GetDay();
	}


	public static DATE YYYYMMDD(String date, int mode){
		return YYYYMMDD(CONVERT.StrToInt(date, 0), mode);
	}

	public static DATE YYYYMMDD(int date, int mode){
		// Reverses ToYYYYMMDD: the quotient by 10000 is the year, the next two digits the month
		// and the last two the day; the year then passes through FullYear under the given mode.
		int year = date/YEAR_SHIFT;
		int month = (date % YEAR_SHIFT)/MONTH_SHIFT;
		int day = date % MONTH_SHIFT;
		return new DATE(month, day, year, mode);
	}
} // class DATE
