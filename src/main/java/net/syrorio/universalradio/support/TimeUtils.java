package net.syrorio.universalradio.support;

import java.util.Locale;

/**
 * Utilities related to time.
 */
public class TimeUtils {

	/**
	 * Hours within a day: total seconds divided by 3600, then wrapped by 24. For example, 3725
	 * gives 1 and 90000 gives 1.
	 */
	public static int getHours(long totalSeconds) {
		return (int) ((totalSeconds / 3600) % 24);
	}

	/**
	 * Minutes within the hour: for example, 3725 seconds gives 62 minutes, which wraps to 2.
	 */
	public static int getMinutes(long totalSeconds) {
		return (int) ((totalSeconds / 60) % 60);
	}

	/**
	 * Builds a zero-padded clock string with the US locale so the digits stay ASCII. For example,
	 * 3725 gives "01:02:05", and hours past a day wrap.
	 */
	public static String formatClock(long totalSeconds) {
		int currentHour = (int) ((totalSeconds / 3600) % 24);
		int currentMinute = (int) ((totalSeconds / 60) % 60);
		int currentSeconds = (int) totalSeconds % 60;

		return String.format(Locale.US, "%02d:%02d:%02d", currentHour, currentMinute, currentSeconds);
	}

	/**
	 * Same fields as formatClock, separated by spaces. For example, 3725 gives "01 02 05".
	 */
	public static String formatSpaced(long totalSeconds) {
		int currentHour = (int) ((totalSeconds / 3600) % 24);
		int currentMinute = (int) ((totalSeconds / 60) % 60);
		int currentSeconds = (int) totalSeconds % 60;

		return String.format(Locale.US, "%02d %02d %02d", currentHour, currentMinute, currentSeconds);
	}

}
