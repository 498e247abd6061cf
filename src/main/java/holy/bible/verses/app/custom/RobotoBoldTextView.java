/*
 * A text view that applies the bundled bold Roboto font. Every constructor, whether from code or
 * from XML inflation with or without a style, calls init.
 */
package holy.bible.verses.app.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import holy.bible.verses.app.R;

public class RobotoBoldTextView extends androidx.appcompat.widget.AppCompatTextView {

    public RobotoBoldTextView(Context context) {
        super(context);
        init(context);
    }

    public RobotoBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RobotoBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Loads the font resource through ResourcesCompat, which works on older platform versions too,
     * and sets it as the typeface.
     */
    void init(Context context) {
        setTypeface(ResourcesCompat.getFont(context, R.font.roboto_bold));
    }
}
