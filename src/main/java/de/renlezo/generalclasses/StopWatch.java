/*
 * Measures wall-clock time between start and stop in milliseconds and formats it as hours,
 * minutes, seconds and milliseconds. getElapsed reports zero until stop has run after start.
 */
package de.renlezo.generalclasses;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class StopWatch{
	long startTime = 0L;
	long elapsedTime = 0L;
	
	
	public void start(){
		this.startTime = System.currentTimeMillis();
	}
	
	public void stop(){
		// abs keeps the duration non-negative if the system clock moved backwards.
		this.elapsedTime = Math.abs(System.currentTimeMillis() - this.startTime);
	}
	
	private static String formatDuration(long time) {
		int diffDays = 0;
		int diffHours = 0;
		int diffMinutes = 0;
		int diffSeconds = 0;
		int diffMilliSeconds = 0;

		// Peels off days, hours, minutes and seconds in turn. For example, 90061001 ms gives "01
		// days, 01:01:01.001", and the day prefix appears only for a day or more.
		diffDays = (int) (time / (24 * 60 * 60 * 1000));
		time = time - (diffDays * 24L * 60 * 60 * 1000);
		diffHours = (int) (time / (60 * 60 * 1000));
		time = time - (diffHours * 60 * 60 * 1000);
		diffMinutes = (int) (time / (60 * 1000));
		time = time - (diffMinutes * 60 * 1000);
		diffSeconds = (int) (time / (1000));
		time = time - (diffSeconds * 1000);
		diffMilliSeconds = (int) (time);
		
		String result = String.format("%02d:%02d:%02d.%03d", diffHours, diffMinutes, diffSeconds, diffMilliSeconds);

		if (diffDays > 0) {
			result = String.format("%02d days, ", diffDays) + result;
		}
		return result;
	}
	
	public static String getCurrentTime(){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss.SSS");
		String result = simpleDateFormat.format(new Date(System.currentTimeMillis()));
		return result;
	}
	
	public String getElapsed(){
		return formatDuration(this.elapsedTime);
	}
	
}
