/*
 * Clickable text span that carries an address and routes clicks instead of opening the address
 * itself. On click, the span first asks the clicked view, if it is a LinkClickHandler. If the view
 * is not a handler, or returns false, the span walks the view's Context chain for a LinkListener.
 * After a click it also clears the selection in the text, and it draws links in a medium
 * sans-serif font with no underline.
 */
package net.syrorio.universalradio.text;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

/**
 * Subclass of ClickableSpan that searches for and notifies a LinkListener.
 */
public class LinkSpan extends ClickableSpan {

	/**
	 * Created once and shared by every instance rather than built on each draw.
	 */
	private static final Typeface mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);


	private final String url;

	public LinkSpan(String url) {
		super();
		this.url = url;
	}

	/**
	 * The address this span links to, for the handler or listener that receives the click.
	 */
	public String getUrl() {
		return url;
	}

	@Deprecated
	private LinkListener findLinkListener(Context context) {
		// Walks down through ContextWrapper base contexts, for example from a themed wrapper to
		// the Activity beneath it. It stops at the first LinkListener, or returns null at the
		// first context that is not a wrapper.
		do {
			if (context instanceof LinkListener) {
				return (LinkListener) context;
			}
			if (!(context instanceof ContextWrapper)) {
				return null;
			}
			context = ((ContextWrapper) context).getBaseContext();
		} while(true);
	}

	/**
	 * Returns true only if a handler reported that it handled the click, or a listener was found
	 * and notified.
	 */
	private boolean dispatchClick(View v) {
		boolean dispatched = false;

		if (v instanceof LinkClickHandler) {
			dispatched = ((LinkClickHandler) v).handleLinkClick(this);
		}

		if (!dispatched) {
			LinkListener listener = findLinkListener(v.getContext());

			if (listener != null) {
				listener.onLinkClicked(this);
				dispatched = true;
			}
		}
		return dispatched;
	}

	@Override
	public void onClick(View view) {
		if (dispatchClick(view)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// Cancels the view's other queued input events, such as a pending click or long
				// press on the same TextView, so a handled link click is not also processed as one
				// of those.
				view.cancelPendingInputEvents();
			}
		} else {
			Log.w(LinkSpan.class.getSimpleName(), "Dropping click event. No listener attached.");
		}

		// Reset the selection of the clicked text
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();

			if (text instanceof Spannable) {
				// Collapses the selection to the start of the text so the clicked link does not
				// stay highlighted.
				Selection.setSelection((Spannable) text, 0);
			}
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);

		// The parent call applies the link color. Only the underline is then removed, and the
		// typeface swapped.
		ds.setUnderlineText(false);
		ds.setTypeface(mediumTypeface);
	}

	@Deprecated
	public interface LinkListener {
		void onLinkClicked(LinkSpan span);
	}

	public interface LinkClickHandler {
		boolean handleLinkClick(LinkSpan span);
	}
}
