package config;

/**
 * What a screen tells the monetization manager: the product that removes its ads.
 */
public class ActivityConfig {

    private final String noAdsProductId;

    /**
     * The id is kept as given; null is not checked.
     */
    public ActivityConfig(String noAdsProductId) {
        this.noAdsProductId = noAdsProductId;
    }

    public String getNoAdsProductId() {
        return noAdsProductId;
    }
}
