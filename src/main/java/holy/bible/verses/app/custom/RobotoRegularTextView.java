/*
 * A text view that applies the bundled regular-weight Roboto font. Each of the three constructors,
 * used from code or by XML inflation, calls init after the superclass has finished.
 */
package holy.bible.verses.app.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import holy.bible.verses.app.R;

public class RobotoRegularTextView extends androidx.appcompat.widget.AppCompatTextView {

    public RobotoRegularTextView(Context context) {
        super(context);
        init(context);
    }

    public RobotoRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RobotoRegularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Loads the font through ResourcesCompat and sets it as the typeface after construction.
     */
    void init(Context context) {
        setTypeface(ResourcesCompat.getFont(context, R.font.roboto_regular));
    }
}
