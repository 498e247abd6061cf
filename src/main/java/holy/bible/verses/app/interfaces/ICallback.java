/*
 * Generic callback that passes any number of values of type T at once as a varargs array.
 */
package holy.bible.verses.app.interfaces;

public interface ICallback<T> {
    void onCallback(T... objects);
}
