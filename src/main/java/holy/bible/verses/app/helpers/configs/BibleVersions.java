/*
 * Three Bible version identifiers, used by their constant names as written.
 */
package holy.bible.verses.app.helpers.configs;

public enum BibleVersions {
    en_niv,
    en_kjv,
    sp_rvr
}
