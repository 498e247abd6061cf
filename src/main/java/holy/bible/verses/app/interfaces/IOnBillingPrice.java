package holy.bible.verses.app.interfaces;

/**
 * Single callback with no arguments, so implementers learn only that the call happened.
 */
public interface IOnBillingPrice {
    void OnBillingPrice();
}
