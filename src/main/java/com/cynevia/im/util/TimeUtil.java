package com.cynevia.im.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeUtil {
	
	/**
	 * Shared by every UTC conversion below.
	 */
	public static final TimeZone utcTZ = TimeZone.getTimeZone("UTC");
	/**
	 * With "hh" and "a", splitting on spaces gives date, 12-hour time and marker, e.g. "03:45" and
	 * "PM" at indexes 1 and 2.
	 */
	public static final DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");

	public static long toLocalTime(long utcTime, TimeZone defaultTZ) {
		return convertTime(utcTime, utcTZ, defaultTZ);
	}
	
	public static long toUTC(long localTime, TimeZone fromTZ) {
		return convertTime(localTime, fromTZ, utcTZ);
	}
	
	public static long convertTime(long sourceTime, TimeZone src, TimeZone dest) {
		return sourceTime + getOffsetDifference(sourceTime, src, dest);
	}
	
	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}
	
	public static String getCurrentDateAndTime() {
		Calendar cal = Calendar.getInstance();
		// After "-" and ":" are removed this leaves 14 digits: year, month, day, then hour (0-23),
		// minute, second.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
		String currentTimestamp = sdf.format(cal.getTime());
		String converted_date = currentTimestamp.replace("-", "");
		converted_date = converted_date.replace(":", "");
		return converted_date;
	}
	
	public static String displayTime(long milliSeconds) {
		 Calendar calendar = Calendar.getInstance();
		 calendar.setTimeInMillis(milliSeconds);
		 Date dateTime = calendar.getTime();
		 String time = dateFormat.format(dateTime.getTime());
		 String[] temp = time.split(" ");
		 // Keeps only the time and marker, e.g. "03:45 PM", and drops the date.
		 time = temp[1] + " " +temp[2];
		 return time;
		 
	}
	public static String displayDateTime(long milliSeconds) {
		 Calendar calendar = Calendar.getInstance();
		 calendar.setTimeInMillis(milliSeconds);
		 Date dateTime = calendar.getTime();
		 String time = dateFormat.format(dateTime.getTime());
		 String[] temp = time.split(" ");
		 return compareTime(milliSeconds, getCurrentTime()) ? temp[1] + " " +temp[2] : temp[0];
		 
	}

	public static boolean compareTime(long Msecond1, long Msecond2) {
		 Calendar calendar = Calendar.getInstance();
		 Calendar calendar1 = Calendar.getInstance();
		 calendar.setTimeInMillis(Msecond1);
		 calendar1.setTimeInMillis(Msecond2);
		 String time = dateFormat.format(calendar.getTime());
		 String time1 = dateFormat.format(calendar1.getTime());
		 String[] temp = time.split(" ");
		 String[] temp2 = time1.split(" ");
		 // Two instants match when their formatted day/month/year parts are equal, regardless of
		 // time.
		 return temp[0].equals(temp2[0]);
		 
	}
	
	    public static String displayDate(long milliSeconds){
			 Calendar calendar = Calendar.getInstance();
			 calendar.setTimeInMillis(milliSeconds);
			 Date dateTime = calendar.getTime();
			 String time =  dateFormat.format(dateTime.getTime());
			 // keep only the date part of the formatted value
			 return time.split(" ")[0];
	    }
	
	// Returns the difference of the source time zone against the destination time zone in milliseconds
    private static long getOffsetDifference(long milliSeconds, TimeZone source, TimeZone dest) {
        // Every branch below works out to destOffset - sourceOffsett; e.g. source +2h and
        // destination -5h give -7h in milliseconds.
        int sourceOffsett = source.getOffset(milliSeconds);
        int destOffset = dest.getOffset(milliSeconds);

        //If source time zone is GMT+x and destination time zone is GMT+y,
        // then final offset will be (-x+y) i.e -(x-y)
        if (sourceOffsett >= 0) {
            if (destOffset > 0) {
                return -(sourceOffsett - destOffset);
            } else {
                return -(sourceOffsett + Math.abs(destOffset));
            }
        } else {
            //If source time zone is GMT-x and destination time zone is GMT-y,
            // then final offset will be (x-y)
            if (destOffset <= 0) {
                return -(sourceOffsett - destOffset);
            } else {
                //If source time zone is GMT-x and destination time zone is GMT+y,
                // then final offset will be (x+y)
                return Math.abs(sourceOffsett) + destOffset;
            }
        }
    }
    
    public static String convertUnixTimestamp(String value){

    	// Creating date from milliseconds
    	// using Date() constructor
        // Value must be epoch milliseconds; Long.parseLong throws NumberFormatException on text
        // that is not a number.
        Date d = new Date(Long.parseLong(value));
        
        // Formatting Date according to the
        // given format
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        sdf.setTimeZone(TimeZone.getDefault());
        String time =  sdf.format(d);
        
        
        SimpleDateFormat sdfnew = new SimpleDateFormat("MMM dd,yyyy");
        String dateNew =  sdfnew.format(d);
        String today = sdfnew.format(new Date());
        
        // "Today" means the formatted month, day and year match the current ones in the default
        // zone.
        if(dateNew.equals(today)) {
        	return ("last seen today at " + time);
        }
        else {
        	return ("last seen " +time +", "+ dateNew);
        }
    }
    
    public static String convertChatTime(String value){

    	// Creating date from milliseconds
    	// using Date() constructor
        Date d = new Date(Long.parseLong(value));
        
        // Formatting Date according to the
        // given format
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(d);
    }

/*
 * 1000 milisecond = 1 Second
 * 60 Seconds = 1 Minute
 * 60 Minutes = 1Hour
 * 24 Hours =1 Day
 */
public static String milistoMS(long duration) {
    // Zero is allowed; only negative durations throw.
    if (duration >= 0) {
        long days = TimeUnit.MILLISECONDS.toDays(duration);
        long temp = duration - TimeUnit.DAYS.toMillis(days);

        long hrs = TimeUnit.MILLISECONDS.toHours(temp);
        temp -= TimeUnit.HOURS.toMillis(hrs);

        long mins = TimeUnit.MILLISECONDS.toMinutes(temp);
        temp -= TimeUnit.MINUTES.toMillis(mins);

        long sec = TimeUnit.MILLISECONDS.toSeconds(temp);
        // e.g. 90061000 ms gives "1 Days 1 Hours 1 Minutes 1 Seconds".
        return new StringBuilder(64)
                .append(days)
                .append(" Days ")
                .append(hrs)
                .append(" Hours ")
                .append(mins)
                .append(" Minutes ")
                .append(sec)
                .append(" Seconds")
                .toString();
    }
    else {
        throw  new IllegalArgumentException("Duration must be greater than zero!");
    }
}
/**
 * Milliseconds to mm:ss format.
 */
public static String milistoms(long duration) {
    // Days and hours are worked out but never shown, so 3725000 ms (1 h 2 min 5 s) gives "02:05".
    if (duration >= 0) {
        long days = TimeUnit.MILLISECONDS.toDays(duration);
        long temp = duration - TimeUnit.DAYS.toMillis(days);

        long hrs = TimeUnit.MILLISECONDS.toHours(temp);
        temp -= TimeUnit.HOURS.toMillis(hrs);

        long mins = TimeUnit.MILLISECONDS.toMinutes(temp);
        temp -= TimeUnit.MINUTES.toMillis(mins);

        long sec = TimeUnit.MILLISECONDS.toSeconds(temp);
        StringBuilder builder = new StringBuilder(64);

        // Minutes here are always below 60, so padding below 10 keeps two digits.
        if(mins<10) {
        	builder.append("0"+mins);
        } else {
        	builder.append(mins);
        }
        builder.append(":");
        if(sec<10) {
        	builder.append("0"+sec);
        } else {
        	builder.append(sec);
        }
        return builder.toString();
    }
    else {
        throw  new IllegalArgumentException("Duration must be greater than zero!");
    }
}
}
