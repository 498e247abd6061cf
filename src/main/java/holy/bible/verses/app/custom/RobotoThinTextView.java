/*
 * A text view that applies the bundled thin Roboto font. All three constructors, used from code or
 * by XML inflation with or without a default style, call init.
 */
package holy.bible.verses.app.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import holy.bible.verses.app.R;

public class RobotoThinTextView extends androidx.appcompat.widget.AppCompatTextView {

    public RobotoThinTextView(Context context) {
        super(context);
        init(context);
    }

    public RobotoThinTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RobotoThinTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Loads the thin font resource through ResourcesCompat and sets it as the typeface.
     */
    void init(Context context) {
        setTypeface(ResourcesCompat.getFont(context, R.font.roboto_thin));
    }
}
