package monetization;

import android.app.Activity;

import config.ActivityConfig;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Stand-in for the ad and billing service, which is outside code. It answers unpaid: a purchase
 * never completes, and only a test's own call to markOwnedForTest makes a product owned.
 */
public class MonetizationManager {

    private final ActivityConfig config;
    private final Consumer<Boolean> adsActiveListener;
    private final InterstitialAds interstitialAds = new InterstitialAds();
    private final Set<String> ownedProducts = new HashSet<>();

    public MonetizationManager(ActivityConfig config, Consumer<Boolean> adsActiveListener) {
        this.config = config;
        this.adsActiveListener = adsActiveListener;
    }

    public InterstitialAds getInterstitialAds() {
        return interstitialAds;
    }

    public void purchase(Activity activity, String productId) {
        // No billing service here: the purchase stays unpaid.
    }

    /**
     * Checks the owned products and tells the screen whether its ads stay.
     */
    public void restorePurchases() {
        adsActiveListener.accept(!ownedProducts.contains(config.getNoAdsProductId()));
    }

    public void markOwnedForTest(String productId) {
        ownedProducts.add(productId);
    }
}
