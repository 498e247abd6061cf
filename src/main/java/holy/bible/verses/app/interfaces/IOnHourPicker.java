package holy.bible.verses.app.interfaces;

/**
 * Callback that delivers one hour value as an int to its implementer.
 */
public interface IOnHourPicker {
    void onHourPicker(int hour);
}
