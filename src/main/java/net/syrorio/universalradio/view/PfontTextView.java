/*
 * Adds no behaviour of its own. The three constructors forward to AppCompatTextView, so the view
 * can be built in code or inflated from XML, with or without a default style.
 */
package net.syrorio.universalradio.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view used for dialog titles.
 */
public class PfontTextView extends AppCompatTextView {

    public PfontTextView(Context context) {
        super(context);
    }

    public PfontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PfontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
