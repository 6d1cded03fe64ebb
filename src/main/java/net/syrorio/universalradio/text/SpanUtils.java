/*
 * Swaps one span object for another over the same range of a Spannable.
 */
package net.syrorio.universalradio.text;

import android.text.Spannable;

/**
 * Span related utility functions.
 */
public class SpanUtils {

	public static void replaceSpan(Spannable spannable, Object replace, Object with) {
		int start = spannable.getSpanStart(replace);
		int end = spannable.getSpanEnd(replace);

		spannable.removeSpan(replace);
		// replace must already be attached, or start and end are -1 and setSpan fails. Flags 0
		// means the default span flags are used.
		spannable.setSpan(with, start, end, 0);
	}
}
