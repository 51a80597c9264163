/*
 * Holds a start and end time that must be at least 30 minutes apart, built either from two
 * Calendar values or from two "HH:mm" strings. The class is immutable, and toString renders it
 * back as "HH:mm-HH:mm".
 */
package nu.bi.binuproxy;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class TimeRange
{
	public final Calendar start;
	public final Calendar end;

	public TimeRange(Calendar start, Calendar end) throws IllegalArgumentException 
	{
		// The gap is measured in milliseconds, so 30 minutes is 1,800,000 ms. For example, 09:00
		// to 09:29 throws, while 09:00 to 09:30 is accepted.
		if(end.getTimeInMillis() - start.getTimeInMillis() < 1000 * 60 * 30)
			throw new IllegalArgumentException("end time must be at least 30 minutes after start time");
		
		this.start = start;
		this.end = end;
	}

	@Override
	public String toString() 
	{
		DateFormat df = new SimpleDateFormat("HH:mm", Locale.US);
		StringBuilder builder = new StringBuilder();
		builder.append(df.format(start.getTime())).append("-").append(df.format(end.getTime()));
				
		return builder.toString();
	}
	
	public TimeRange(String start, String end) throws IllegalArgumentException 
	{
		DateFormat df = new SimpleDateFormat("HH:mm", Locale.US);
		
		Calendar startCal = Calendar.getInstance();
		Calendar endCal = Calendar.getInstance();
		try 
		{
			// The pattern has no date part, so both parsed values fall on the same epoch day. A
			// range that crosses midnight, such as "23:00" to "01:00", therefore ends before it
			// starts and is rejected.
			startCal.setTime(df.parse(start));
			endCal.setTime(df.parse(end));
			
			if(endCal.getTimeInMillis() - startCal.getTimeInMillis() < 1000 * 60 * 30)
				throw new IllegalArgumentException("end time must be at least 30 minutes after start time");
			
			this.start = startCal;
			this.end = endCal;
		} 
		catch (ParseException e) 
		{
			throw new IllegalArgumentException(e);
		}
	}
}
