/*
 * Covers the small text and navigation helpers: LinkSpan click routing and drawing,
 * SpanUtils.replaceSpan, ContentUtils, TimeUtils and Navigator.navigateTo. HandlerView and
 * ListenerContext are doubles that count calls. With them the tests check that a click is first
 * offered to a view that implements LinkClickHandler. The click must reach a LinkListener, found
 * through a ContextWrapper around the view's context, only when the view declines.
 */
package net.syrorio.universalradio.text;

import static org.junit.Assert.*;
import static net.syrorio.universalradio.support.ContentUtils.*;
import static net.syrorio.universalradio.support.TimeUtils.*;
import static org.robolectric.Shadows.shadowOf;
import static support.RadioTestSupport.app;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.Selection;
import android.text.SpannableString;
import android.text.TextPaint;
import android.widget.TextView;
import com.seldedex.activity.VisualizerViewActivity;
import java.nio.file.Files;
import java.nio.file.Paths;
import net.syrorio.universalradio.support.Navigator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import support.RadioTestSupport;

@RunWith(RobolectricTestRunner.class)
public class TextHelpersTest {

    /**
     * Counts how often it is asked and answers with accept; true means the click is handled, so
     * the context listener must not hear it.
     */
    static class HandlerView extends TextView implements LinkSpan.LinkClickHandler {
        int asked;
        boolean accept;

        HandlerView(Context context) {
            super(context);
        }

        @Override
        public boolean handleLinkClick(LinkSpan span) {
            asked++;
            return accept;
        }
    }

    /**
     * Used as the base of a second ContextWrapper, so the listener must be found through a wrapped
     * context and not only as the view's direct context.
     */
    static class ListenerContext extends ContextWrapper implements LinkSpan.LinkListener {
        int heard;
        String url;

        ListenerContext(Context base) {
            super(base);
        }

        @Override
        public void onLinkClicked(LinkSpan span) {
            heard++;
            url = span.getUrl();
        }
    }

    @Test
    public void linkClickGoesToTheViewThenToTheContextListener() {
        ListenerContext listener = new ListenerContext(app());
        HandlerView view = new HandlerView(new ContextWrapper(listener));
        view.accept = true;
        LinkSpan span = new LinkSpan("u");
        span.onClick(view);
        assertEquals(1, view.asked);
        assertEquals(0, listener.heard);
        view.accept = false;
        span.onClick(view);
        assertEquals(2, view.asked);
        assertEquals(1, listener.heard);
        assertEquals("u", listener.url);
    }

    @Test
    public void linkClickWithoutListenerStillResetsSelection() {
        // The view declines the click because accept is false, and its context, the application,
        // is no LinkListener. The click must still collapse the 2..5 selection to position 0.
        HandlerView view = new HandlerView(app());
        view.setText(new SpannableString("hello world"), TextView.BufferType.SPANNABLE);
        Selection.setSelection((SpannableString) view.getText(), 2, 5);
        new LinkSpan("u").onClick(view);
        assertEquals(0, Selection.getSelectionStart(view.getText()));
    }

    @Test
    public void linkIsDrawnWithoutUnderlineInMediumFace() {
        TextPaint paint = new TextPaint();
        new LinkSpan("u").updateDrawState(paint);
        assertFalse(paint.isUnderlineText());
        // mediumTypeface is a static field of LinkSpan read by reflection; assertSame needs the
        // very same Typeface object, not an equal one.
        assertSame(RadioTestSupport.get(LinkSpan.class, "mediumTypeface"), paint.getTypeface());
    }

    @Test
    public void replaceSpanKeepsStartAndEnd() {
        SpannableString text = new SpannableString("hello world");
        Object old = new Object(), with = new Object();
        // Flags 0 are enough here; the check is that the new span takes over positions 6 and 11
        // from the old one.
        text.setSpan(old, 6, 11, 0);
        SpanUtils.replaceSpan(text, old, with);
        assertEquals(6, text.getSpanStart(with));
        assertEquals(11, text.getSpanEnd(with));
    }

    @Test
    public void contentHelpers() throws Exception {
        // Compared with the file on disk, so the test must run with the project root as working
        // directory. A missing asset gives an empty string, not an exception.
        assertEquals(Files.readString(Paths.get("src/main/assets/permissions.html")),
                readAsset(app(), "permissions.html"));
        assertEquals("", readAsset(app(), "missing.html"));
        // extractHost drops the scheme, port and path. Empty input gives empty, while null and a
        // scheme-less path give null. A URL with a space in its host is expected back whole.
        assertEquals("radio.example", extractHost("http://radio.example:8000/live"));
        assertEquals("", extractHost(""));
        assertNull(extractHost(null));
        assertNull(extractHost("live/stream"));
        assertEquals("http://bad host/", extractHost("http://bad host/"));
        assertEquals("Hi & you", fromHtml("<b>Hi</b> &amp; you").toString());
        assertTrue(isBlank(null) && isBlank(" \t"));
        assertFalse(isBlank(" a "));
    }

    @Test
    public void clockFormatsWrapAt24Hours() {
        // 3725 s is 1 h 2 min 5 s. 90000 s is 25 h, so 93725 s shows 02:02:05 because whole days
        // are dropped.
        assertEquals("01:02:05", formatClock(3725));
        assertEquals("01 02 05", formatSpaced(3725));
        assertEquals("02:02:05", formatClock(90000 + 3725));
    }

    @Test
    public void navigateToFinishesTheSourceOnlyWhenAsked() {
        // With false the source must keep running; with true it must be finishing after the target
        // activity starts.
        Activity source = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.getInstance().navigateTo(source, VisualizerViewActivity.class, false);
        assertEquals(VisualizerViewActivity.class.getName(),
                shadowOf(source).getNextStartedActivity().getComponent().getClassName());
        assertFalse(source.isFinishing());
        Navigator.getInstance().navigateTo(source, VisualizerViewActivity.class, true);
        assertTrue(source.isFinishing());
    }
}
