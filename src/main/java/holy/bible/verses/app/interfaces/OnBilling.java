package holy.bible.verses.app.interfaces;

/**
 * Empty implementation of IOnBilling that is not abstract, so it can be used as it stands or
 * subclassed to override only some callbacks.
 */
public class OnBilling implements IOnBilling{
    @Override
    public void onBillingInitialized() {

    }

    @Override
    public void onPurchase(boolean isAlready) {

    }

    @Override
    public void onQueryAlreadyPurchased(boolean isAlready) {

    }

    @Override
    public void onError(String message) {

    }
}
