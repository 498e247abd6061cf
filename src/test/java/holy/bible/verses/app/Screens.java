package holy.bible.verses.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** Screenshot and text dump of what an activity shows. Needs @GraphicsMode(NATIVE) for real pixels. */
public final class Screens {
  private Screens() {}

  public static File capture(Activity activity, File png) throws IOException {
    return capture(png, activity.getWindow().getDecorView());
  }

  /**
   * Draws (laid out) window decor views into one ARGB bitmap and writes a PNG: the first is the
   * activity's window, each further one (a dialog's window) is drawn over a dimmed copy of it, as a
   * device's window manager would.
   */
  public static File capture(File png, View root, View... dialogs) throws IOException {
    // The root must already be laid out, because createBitmap rejects a zero width or height.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    // Painting white first keeps transparent areas of the window from being written as transparent
    // pixels in the PNG.
    canvas.drawColor(Color.WHITE);
    root.draw(canvas);
    for (View dialog : dialogs) {
      // 0.32 × 255 = 81.6, rounded to 82.
      canvas.drawColor(Color.argb(82, 0, 0, 0)); // the default backgroundDimAmount 0.32
      int[] at = new int[2];
      // A dialog's window draws from its own origin, so shift it to where it sits on screen.
      dialog.getLocationOnScreen(at);
      // save/restore keeps the shift from reaching the next dialog's dim layer.
      canvas.save();
      canvas.translate(at[0], at[1]);
      dialog.draw(canvas);
      canvas.restore();
    }
    png.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(png)) {
      // PNG is lossless, so the quality argument of 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return png;
  }

  /** Visible texts (TextView, Button, EditText hints) in layout order. */
  public static List<String> texts(View view) {
    List<String> out = new ArrayList<>();
    collect(view, out);
    return out;
  }

  private static void collect(View v, List<String> out) {
    // A view that is not visible is skipped together with its whole subtree.
    if (v.getVisibility() != View.VISIBLE) return;
    if (v instanceof TextView) {
      TextView t = (TextView) v;
      CharSequence s = t.getText();
      // The text takes priority; the hint is listed only when the text is null or empty.
      if (s != null && s.length() > 0) out.add(s.toString());
      else if (t.getHint() != null) out.add("[hint] " + t.getHint());
    }
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
    }
  }
}
