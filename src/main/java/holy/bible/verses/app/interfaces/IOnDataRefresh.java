package holy.bible.verses.app.interfaces;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Callback that delivers a list of strings together with a list of string-to-string maps.
 */
public interface IOnDataRefresh {
    void OnDataRefresh(ArrayList<String> list, ArrayList<HashMap<String, String>> arrayList);
}
