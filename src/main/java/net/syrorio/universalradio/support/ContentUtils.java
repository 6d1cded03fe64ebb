package net.syrorio.universalradio.support;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Misc functions and helpers to handle content related functionalities
 */
public class ContentUtils {

	private final static Map<Locale, String> dateFormats = new HashMap<>();
	
	static {
		dateFormats.put(Locale.CHINA, "yyyy-MM-dd");
		dateFormats.put(Locale.TAIWAN, "yyyy-MM-dd");

		dateFormats.put(Locale.ENGLISH, "MMM d, yyyy");

		dateFormats.put(Locale.GERMAN, "dd.MM.yyyy");
		dateFormats.put(Locale.GERMANY, "dd.MM.yyyy");
	}

	/**
	 * Load a file from assets.
	 *
	 * @param context activity context to access assets
	 * @param asset   path to the file in assets folder
	 * @return contents of file in a string
	 */
	public static String readAsset(Context context, String asset) {

		InputStream input = null;
		// Stays empty when opening or reading fails, so errors yield "" instead of an exception.
		byte[] buffer = new byte[0];

		try {
			// Opening and reading into the byte array
			input = context.getAssets().open(asset);
			// The buffer is sized by available() and filled by a single read.
			buffer = new byte[input.available()];

			input.read(buffer);
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}


		// Decoded with the platform default charset, which is UTF-8 on Android.
		return new String(buffer);
	}

	/**
	 * Extract the host part from the given url.
	 * If the operation fails, the input address is returned as is.
	 *
	 * @param url url for extracting host part
	 * @return host part extracted
	 */
	public static String extractHost(String url) {

		try {
			// null and "" come back unchanged. A relative path such as "live/stream" parses but
			// has no host, so null is returned.
			if (url != null && !url.equals("")) {
				URI uri = new URI(url);
				return uri.getHost();
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		//Unable to extract host part so just return the url as it is
		return url;
	}

	public static Spanned fromHtml(String html) {
		// From N on, FROM_HTML_MODE_LEGACY keeps the behaviour of the single-argument call used
		// below N.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
		} else {
			return Html.fromHtml(html);
		}
	}

	public static boolean isBlank(String value) {
		// Whitespace-only strings also count as blank.
		return value == null || value.trim().equals("");
	}
}
