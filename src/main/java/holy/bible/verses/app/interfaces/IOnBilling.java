package holy.bible.verses.app.interfaces;

/**
 * Listener for billing setup, purchase results, already-purchased query results and error
 * messages.
 */
public interface IOnBilling {
    void onBillingInitialized();
    void onPurchase(boolean isAlready);
    void onQueryAlreadyPurchased(boolean isAlready);
    void onError(String message);
}
