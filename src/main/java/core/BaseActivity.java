package core;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import config.ActivityConfig;

import monetization.MonetizationManager;

/**
 * A screen with fragments and ads: it creates the monetization manager from createConfig() and,
 * once the views exist, shows or hides the ads as the no-ads product is owned or not.
 */
public abstract class BaseActivity extends FragmentActivity {

    private MonetizationManager monetizationManager;
    private boolean stateSaved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createConfig runs inside a subclass's super.onCreate, so it can't rely on state that
        // subclass sets afterwards.
        monetizationManager = new MonetizationManager(createConfig(), this::onAdsActiveChanged);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // In onPostCreate, after the subclass's onCreate has set its views, so onAdsShown and
        // onAdsHidden can reach them.
        monetizationManager.restorePurchases();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A restarted screen can commit fragments again.
        stateSaved = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    /**
     * False once the state is saved: a fragment transaction committed then would be lost.
     */
    public boolean canCommitFragments() {
        return !stateSaved;
    }

    public MonetizationManager getMonetizationManager() {
        return monetizationManager;
    }

    private void onAdsActiveChanged(boolean adsActive) {
        if (adsActive) {
            onAdsShown();
        } else {
            onAdsHidden();
        }
    }

    public abstract ActivityConfig createConfig();

    public abstract void onAdsShown();

    public abstract void onAdsHidden();
}
